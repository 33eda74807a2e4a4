/*
 * Icon-with-value widget that pairs a title and a value, each with its own text source, font
 * styling and data-point definitions, and adds an icon. The title and the value reuse the
 * embeddable ValueSourceData and FontData types, so attribute overrides give each copy its own
 * column names in the shared widget table. getAsJsonObject extends the base widget JSON with
 * whichever parts are present. It builds the nested icon and font objects itself and lets the text
 * sources and data-point definitions serialise themselves.
 */
package com.selvevio.smartOfficeWeb.model.dashboards.widgets;

import com.selvevio.smartOffice.model.smartOfficeModel.DataPointDefinition;
import com.selvevio.smartOfficeWeb.model.dashboards.Widget;
import com.selvevio.smartOfficeWeb.model.dashboards.widgets.utils.FontData;
import com.selvevio.smartOfficeWeb.model.dashboards.widgets.utils.IconData;
import com.selvevio.smartOfficeWeb.model.dashboards.widgets.utils.ValueSourceData;

import java.util.ArrayList;
import java.util.List;

import javax.json.Json;
import javax.json.JsonArrayBuilder;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;
import javax.persistence.AttributeOverride;
import javax.persistence.AttributeOverrides;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Embedded;
import javax.persistence.Entity;

@Entity
public class WidgetIconValue extends Widget {

	 /**
	  * Both ValueSourceData fields embed the same attributes, so without these overrides both
	  * would map to columns such as text. The title_ prefix keeps them apart, so text is stored in
	  * title_text.
	  */
	 @AttributeOverrides({
	        @AttributeOverride(
	                name="text",
	                column=@Column(name="title_text")
	        ),
	        @AttributeOverride(
	                name="entityValue",
	                column=@Column(name="title_entityValue")
	        ),
	        @AttributeOverride(
	                name="entityName",
	                column=@Column(name="title_entityName")
	        ),
	        @AttributeOverride(
	                name="entityValueType",
	                column=@Column(name = "title_entityValueType")
	        ),
	        @AttributeOverride(
	                name="dpsIds",
	                column=@Column(name = "title_dpsIds")
	        )
	})
	@Embedded
	private ValueSourceData titleData;
	/**
	 * The title font gets the same treatment with the prefix title_font_, so fontSize is stored in
	 * title_font_fontSize.
	 */
	@AttributeOverrides({
        @AttributeOverride(
                name="bold",
                column=@Column(name="title_font_bold")
        ),
        @AttributeOverride(
                name="italics",
                column=@Column(name="title_font_italics")
        ),
        @AttributeOverride(
                name="underline",
                column=@Column(name="title_font_underline")
        ),
        @AttributeOverride(
                name="fontSize",
                column=@Column(name = "title_font_fontSize")
        )
	})
	@Embedded
	private FontData titleFontData;
	
	
	/**
	 * Value counterpart of the title overrides, using the prefix value_ so its columns never clash
	 * with the title_ ones. Each name listed must match a persistent attribute of ValueSourceData
	 * for its override to take effect.
	 */
	@AttributeOverrides({
        @AttributeOverride(
                name="text",
                column=@Column(name="value_text")
        ),
        @AttributeOverride(
                name="entityValue",
                column=@Column(name="value_entityValue")
        ),
        @AttributeOverride(
                name="entityName",
                column=@Column(name="value_entityName")
        ),
        @AttributeOverride(
                name="entityValueType",
                column=@Column(name = "value_entityValueType")
        ),
        @AttributeOverride(
                name="dpsIds",
                column=@Column(name = "value_dpsIds")
        )
	})
	@Embedded
	private ValueSourceData valueData;
	/**
	 * Value font columns use the prefix value_font_, so bold is stored in value_font_bold.
	 */
	@AttributeOverrides({
        @AttributeOverride(
                name="bold",
                column=@Column(name="value_font_bold")
        ),
        @AttributeOverride(
                name="italics",
                column=@Column(name="value_font_italics")
        ),
        @AttributeOverride(
                name="underline",
                column=@Column(name="value_font_underline")
        ),
        @AttributeOverride(
                name="fontSize",
                column=@Column(name = "value_font_fontSize")
        )
	})
	@Embedded
	private FontData valueFontData;
	
	// icon data
	@Embedded
	private IconData iconData;

    /**
     * Data-point definitions for the title. They are serialised only when the list is non-null.
     */
    @ElementCollection
	private List<DataPointDefinition> titleDpsDefs = new ArrayList<>();
    
    /**
     * Data-point definitions for the value. getAsJsonObject iterates this list without a null
     * check, so it has to stay non-null.
     */
    @ElementCollection
	private List<DataPointDefinition> valueDpsDefs = new ArrayList<>();
	
    /**
     * Optional template id, written to JSON only when it is set.
     */
    private String predefinedWidgetId;
    
	public WidgetIconValue(){
	}

	/**
	 * Each optional part is added only when it is non-null, so a widget with no icon has no
	 * iconData key instead of a null entry. Nothing here catches exceptions, so a failure in a
	 * nested serialiser or a null value given to the builder reaches the caller.
	 */
	@Override
	public JsonObject getAsJsonObject() {
		JsonObjectBuilder jsonObjectBuilder = Json.createObjectBuilder();
		JsonObject jsonObject = super.getAsJsonObject();
		jsonObject.forEach((entryName, entryValue) -> {
			jsonObjectBuilder.add(entryName, entryValue);
		});
		// titleData and valueData serialise themselves; this method does not look at their fields.
		if (this.titleData != null) {
			jsonObjectBuilder.add("titleData", this.titleData.getAsJsonObject());
		}
		if (this.valueData != null) {
			jsonObjectBuilder.add("valueData", this.valueData.getAsJsonObject());
		}
		
		
		// The icon becomes {name, prefix, width, height}. If name or prefix returns a null object,
		// add throws.
		if (this.iconData != null) {
			JsonObjectBuilder jsonObjectBuilder2 = Json.createObjectBuilder();

			jsonObjectBuilder2.add("name", this.iconData.getName());
			jsonObjectBuilder2.add("prefix", this.iconData.getPrefix());
			jsonObjectBuilder2.add("width", this.iconData.getWidth());
			jsonObjectBuilder2.add("height", this.iconData.getHeight());

			jsonObjectBuilder.add("iconData", jsonObjectBuilder2.build());
		}
		
		// The title font becomes {fontSize, bold, italics, underline}.
		if (this.titleFontData != null) {
			JsonObjectBuilder jsonObjectBuilder2 = Json.createObjectBuilder();

			jsonObjectBuilder2.add("fontSize", this.titleFontData.getFontSize());
			jsonObjectBuilder2.add("bold", this.titleFontData.isBold());
			jsonObjectBuilder2.add("italics", this.titleFontData.isItalics());
			jsonObjectBuilder2.add("underline", this.titleFontData.isUnderline());

			jsonObjectBuilder.add("titleFontData", jsonObjectBuilder2.build());
		}
		
		// Same four keys as titleFontData, read from valueFontData.
		if (this.valueFontData != null) {
			JsonObjectBuilder jsonObjectBuilder2 = Json.createObjectBuilder();

			jsonObjectBuilder2.add("fontSize", this.valueFontData.getFontSize());
			jsonObjectBuilder2.add("bold", this.valueFontData.isBold());
			jsonObjectBuilder2.add("italics", this.valueFontData.isItalics());
			jsonObjectBuilder2.add("underline", this.valueFontData.isUnderline());

			jsonObjectBuilder.add("valueFontData", jsonObjectBuilder2.build());
		}
		
		if(this.predefinedWidgetId !=null) {
			jsonObjectBuilder.add("predefinedWidgetId", this.predefinedWidgetId);
		}
		
		// titleDpsDefs is written only when it is non-null. valueDpsDefs below always produces a
		// key, at least an empty array.
		if(this.getTitleDpsDefs() != null) {
			JsonArrayBuilder jA = Json.createArrayBuilder();
			this.getTitleDpsDefs().forEach(e -> jA.add(e.getAsJsonObjectBuilder()));
			jsonObjectBuilder.add("titleDpsDefs", jA);
		}
		
		JsonArrayBuilder jA = Json.createArrayBuilder();
		this.getValueDpsDefs().forEach(e -> jA.add(e.getAsJsonObjectBuilder()));

		jsonObjectBuilder.add("valueDpsDefs", jA);
		return jsonObjectBuilder.build();
	}

	public ValueSourceData getTitleData() {
		return titleData;
	}

	public ValueSourceData getValueData() {
		return valueData;
	}

	public void setTitleData(ValueSourceData titleData) {
		this.titleData = titleData;
	}

	public void setValueData(ValueSourceData valueData) {
		this.valueData = valueData;
	}

	public IconData getIconData() {
		return iconData;
	}

	public void setIconData(IconData iconData) {
		this.iconData = iconData;
	}

	public FontData getValueFontData() {
		return valueFontData;
	}

	public void setValueFontData(FontData valueFontData) {
		this.valueFontData = valueFontData;
	}

	public FontData getTitleFontData() {
		return titleFontData;
	}

	public void setTitleFontData(FontData titleFontData) {
		this.titleFontData = titleFontData;
	}

	/**
	 * Alias that forwards to setValueDpsDefs. Under default Jackson bean rules it exposes a second
	 * writable property, dpsDefsValue, for the same list.
	 */
	public void setDpsDefsValue(List<DataPointDefinition> dpsDefsValue) {
		this.setValueDpsDefs(dpsDefsValue);
	}

	public List<DataPointDefinition> getTitleDpsDefs() {
		return titleDpsDefs;
	}

	public void setTitleDpsDefs(List<DataPointDefinition> titleDpsDefs) {
		this.titleDpsDefs = titleDpsDefs;
	}

	public List<DataPointDefinition> getValueDpsDefs() {
		return valueDpsDefs;
	}

	public void setValueDpsDefs(List<DataPointDefinition> valueDpsDefs) {
		this.valueDpsDefs = valueDpsDefs;
	}

	public String getPredefinedWidgetId() {
		return predefinedWidgetId;
	}

	public void setPredefinedWidgetId(String predefinedWidgetId) {
		this.predefinedWidgetId = predefinedWidgetId;
	}
	
	
	
}
