/*
 * A widget subtype stored in the Widget hierarchy that embeds icon data and adds it as a nested
 * "iconData" object to the base widget's JSON.
 */
package com.selvevio.smartOfficeWeb.model.dashboards.widgets;

import com.selvevio.smartOfficeWeb.model.dashboards.Widget;
import com.selvevio.smartOfficeWeb.model.dashboards.widgets.utils.IconData;

import javax.json.Json;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;
import javax.persistence.Embedded;
import javax.persistence.Entity;

/**
 * Widget showing a single icon.
 */
@Entity
public class WidgetIcon extends Widget {

	/**
	 * Embedded, so the icon's fields are columns of this widget's row.
	 */
	@Embedded
	private IconData iconData;

	public WidgetIcon() {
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
		// Without icon data the "iconData" key is missing altogether rather than empty.
		if (this.iconData != null) {
			JsonObjectBuilder icon = Json.createObjectBuilder();
			// Null name or prefix become "", as JsonObjectBuilder rejects null values.
			icon.add("name", this.iconData.getName() != null ? this.iconData.getName() : "");
			icon.add("prefix", this.iconData.getPrefix() != null ? this.iconData.getPrefix() : "");
			icon.add("width", this.iconData.getWidth());
			icon.add("height", this.iconData.getHeight());
			jsonObjectBuilder.add("iconData", icon);
		}
		return jsonObjectBuilder.build();
	}

	public IconData getIconData() {
		return iconData;
	}

	public void setIconData(IconData iconData) {
		this.iconData = iconData;
	}
}
