/*
 * A widget subtype stored in the Widget hierarchy that adds an entity name and a rows-per-page
 * count, and extends the base widget's JSON with both.
 */
package com.selvevio.smartOfficeWeb.model.dashboards.widgets;

import com.selvevio.smartOfficeWeb.model.dashboards.Widget;

import javax.json.Json;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;
import javax.persistence.Entity;

/**
 * Table widget listing the entries of one entity (for example alarms or events), a page of rows at a time.
 */
@Entity
public class WidgetTable extends Widget {
	private String entityName;
	private int rowsPerPage;

	public WidgetTable() {
	}

	@Override
	public JsonObject getAsJsonObject() {
		// A null from the base is passed on, and the card then leaves this widget out.
		JsonObject jsonObject = super.getAsJsonObject();
		if (jsonObject == null) {
			return null;
		}
		JsonObjectBuilder jsonObjectBuilder = Json.createObjectBuilder();
		// A JsonObject can't be changed, so its entries are copied into a new builder before the
		// extra keys go in.
		jsonObject.forEach(jsonObjectBuilder::add);
		// Left out when null, as JsonObjectBuilder rejects null values.
		if (this.entityName != null) {
			jsonObjectBuilder.add("entityName", this.entityName);
		}
		// Always written; an unset value is 0.
		jsonObjectBuilder.add("rowsPerPage", this.rowsPerPage);
		return jsonObjectBuilder.build();
	}

	public String getEntityName() {
		return entityName;
	}

	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}

	public int getRowsPerPage() {
		return rowsPerPage;
	}

	public void setRowsPerPage(int rowsPerPage) {
		this.rowsPerPage = rowsPerPage;
	}
}
