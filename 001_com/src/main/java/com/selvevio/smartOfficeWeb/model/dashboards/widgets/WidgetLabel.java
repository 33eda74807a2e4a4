/*
 * A widget subtype stored in the Widget hierarchy that holds a text, an embedded font and a list
 * of data point definitions. getAsJsonObject extends the base widget's JSON with the text, a
 * nested "fontData" object and a "dpsDefs" array built by each definition itself.
 */
package com.selvevio.smartOfficeWeb.model.dashboards.widgets;

import com.selvevio.smartOffice.model.smartOfficeModel.DataPointDefinition;
import com.selvevio.smartOfficeWeb.model.dashboards.Widget;
import com.selvevio.smartOfficeWeb.model.dashboards.widgets.utils.FontData;

import java.util.ArrayList;
import java.util.List;

import javax.json.Json;
import javax.json.JsonArrayBuilder;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;
import javax.persistence.ElementCollection;
import javax.persistence.Embedded;
import javax.persistence.Entity;

/**
 * Label widget: a text in a font, optionally fed by the data points that match its definitions
 * (the dashboards socket sends their value changes to the clients showing the label).
 */
@Entity
public class WidgetLabel extends Widget {

	/**
	 * May be null; it is written as "".
	 */
	private String text;

	/**
	 * Embedded, so the font's fields are columns of this widget's row.
	 */
	@Embedded
	private FontData fontData;

	/**
	 * Uses the JPA default fetch, which for an element collection is lazy, unlike the eager
	 * definitions of a visualization group; getAsJsonObject reads every entry, so the collection
	 * must be loadable when it runs.
	 */
	@ElementCollection
	private List<DataPointDefinition> dpsDefs = new ArrayList<>();

	public WidgetLabel() {
	}

	@Override
	public JsonObject getAsJsonObject() {
		// A null from the base is passed on, and the card then leaves this widget out.
		JsonObject jsonObject = super.getAsJsonObject();
		if (jsonObject == null) {
			return null;
		}
		JsonObjectBuilder jsonObjectBuilder = Json.createObjectBuilder();
		// The base's entries are copied into a new builder, since a built JsonObject can't take
		// more keys.
		jsonObject.forEach(jsonObjectBuilder::add);
		jsonObjectBuilder.add("text", this.text != null ? this.text : "");
		// Without font data the "fontData" key is missing altogether.
		if (this.fontData != null) {
			JsonObjectBuilder font = Json.createObjectBuilder();
			font.add("fontSize", this.fontData.getFontSize());
			font.add("bold", this.fontData.isBold());
			font.add("italics", this.fontData.isItalics());
			font.add("underline", this.fontData.isUnderline());
			jsonObjectBuilder.add("fontData", font);
		}
		// "dpsDefs" is always written, as an empty array when the list is null or empty.
		JsonArrayBuilder defs = Json.createArrayBuilder();
		if (this.dpsDefs != null) {
			this.dpsDefs.forEach(e -> defs.add(e.getAsJsonObjectBuilder()));
		}
		jsonObjectBuilder.add("dpsDefs", defs);
		return jsonObjectBuilder.build();
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public FontData getFontData() {
		return fontData;
	}

	public void setFontData(FontData fontData) {
		this.fontData = fontData;
	}

	public List<DataPointDefinition> getDpsDefs() {
		return dpsDefs;
	}

	public void setDpsDefs(List<DataPointDefinition> dpsDefs) {
		this.dpsDefs = dpsDefs;
	}
}
