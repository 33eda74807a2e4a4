/*
 * A widget subtype stored in the Widget hierarchy that adds an image file name and a title, and
 * extends the base widget's JSON with them.
 */
package com.selvevio.smartOfficeWeb.model.dashboards.widgets;

import com.selvevio.smartOfficeWeb.model.dashboards.Widget;

import javax.json.Json;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;
import javax.persistence.Entity;

/**
 * Widget showing an uploaded image, named by its file in the dashboard widget images folder.
 */
@Entity
public class WidgetImage extends Widget {
	/**
	 * Only the file's name is stored, not its content.
	 */
	private String fileName;
	private String title;

	public WidgetImage() {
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
		if (this.fileName != null) {
			jsonObjectBuilder.add("fileName", this.fileName);
		}
		if (this.title != null) {
			jsonObjectBuilder.add("title", this.title);
		}
		return jsonObjectBuilder.build();
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
