/*
 * A widget subtype stored in the Widget hierarchy that adds a location and a units setting, and
 * extends the base widget's JSON with them.
 */
package com.selvevio.smartOfficeWeb.model.dashboards.widgets;

import com.selvevio.smartOfficeWeb.model.dashboards.Widget;

import javax.json.Json;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;
import javax.persistence.Entity;

/**
 * Weather widget for one place, in metric or imperial units.
 */
@Entity
public class WidgetWeather extends Widget {
	private String location;
	/**
	 * Held as free text; nothing here limits it to a set of values.
	 */
	private String units;

	public WidgetWeather() {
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
		// Each key is left out when its value is null, as JsonObjectBuilder rejects nulls.
		if (this.location != null) {
			jsonObjectBuilder.add("location", this.location);
		}
		if (this.units != null) {
			jsonObjectBuilder.add("units", this.units);
		}
		return jsonObjectBuilder.build();
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getUnits() {
		return units;
	}

	public void setUnits(String units) {
		this.units = units;
	}
}
