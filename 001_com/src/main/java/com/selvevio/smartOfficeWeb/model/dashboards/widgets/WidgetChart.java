/*
 * Chart widget that can reference a custom chart and a global summary chart by id, and that
 * carries a list of data-point definitions. Its JSON starts from the base widget fields. It then
 * looks up the referenced chart models through ChartsEntityController and adds their chart type,
 * plus the group id for a custom chart.
 */
package com.selvevio.smartOfficeWeb.model.dashboards.widgets;

import com.selvevio.smartOffice.model.smartOfficeModel.DataPointDefinition;
import com.selvevio.smartOfficeWeb.controller.chart.ChartsEntityController;
import com.selvevio.smartOfficeWeb.model.chart.Chart;
import com.selvevio.smartOfficeWeb.model.chart.global.GlobalSummaryChart;
import com.selvevio.smartOfficeWeb.model.dashboards.Widget;

import java.util.ArrayList;
import java.util.List;

import javax.json.Json;
import javax.json.JsonArrayBuilder;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;

@Entity
public class WidgetChart extends Widget {

	/**
	 * Reachable through its getter and setter but not written by getAsJsonObject; only dpsDefs is
	 * serialised.
	 */
	private List<Long> dpsIds;

	//"linear" "global" ... "by name
	private String chartSource;
	// id of chart ( custom chart from custom  chart page or global chart with complex logic)
	private long customChartId;
	// id of global filters data
	private long globalChartId;
	
	/**
	 * Written to JSON only when it is non-null.
	 */
	private String chartClass;

	//id of predefined template
	private String predefinedWidgetId;
	
    /**
     * Kept in a collection table owned by this widget. It starts as an empty list because
     * getAsJsonObject iterates it without a null check, so setDpsDefs must not be given null.
     */
    @ElementCollection
	private List<DataPointDefinition> dpsDefs = new ArrayList<>();
	
	public WidgetChart() {

	}

	/**
	 * This override has no try/catch, unlike the base method. A null chartSource makes the builder
	 * throw, and so does an exception from a chart lookup, and both reach the caller.
	 */
	@Override
	public JsonObject getAsJsonObject() {
		JsonObjectBuilder jsonObjectBuilder = Json.createObjectBuilder();
		JsonObject jsonObject = super.getAsJsonObject();
		// JsonObject is immutable, so the base result is copied entry by entry into a new builder
		// before the chart keys are added.
		jsonObject.forEach((entryName, entryValue) -> {
			jsonObjectBuilder.add(entryName, entryValue);
		});

		jsonObjectBuilder.add("chartSource", this.chartSource);
		// Both 0 and -1 mean no linked custom chart. With customChartId 12, "customChartId":12 is
		// added, and the type and group id follow only if getChartModel(12) finds a model;
		// otherwise only the id is written.
		if (this.customChartId != 0 && this.customChartId != -1) {
			jsonObjectBuilder.add("customChartId", this.customChartId);
			Chart model = ChartsEntityController.getChartsController().getChartModel(this.customChartId);
			if (model != null) {
				jsonObjectBuilder.add("customChartType", model.getChartType());
				jsonObjectBuilder.add("customChartGroupId", model.getGroupID());
			}
		}
		if (this.getChartClass() != null) {
			jsonObjectBuilder.add("chartClass", this.getChartClass()); // global
																		// or
																		// multi
																		// axis
																		// linear
		}
		// The global chart uses the same 0/-1 rule, and its model contributes only
		// globalChartType.
		if (this.globalChartId != 0 && this.globalChartId != -1) {
			jsonObjectBuilder.add("globalChartId", this.globalChartId);
			GlobalSummaryChart model = ChartsEntityController.getChartsController()
					.getGlobalSummaryChartModel(this.globalChartId);
			if (model != null) {
				jsonObjectBuilder.add("globalChartType", model.getChartType());
			}
		}
		if (this.predefinedWidgetId != null) {
			jsonObjectBuilder.add("predefinedWidgetId", this.predefinedWidgetId);
		}
		
		JsonArrayBuilder jA = Json.createArrayBuilder();
		// Each definition adds its own builder, so an empty list still gives "dpsDefs":[].
		this.dpsDefs.forEach(e -> jA.add(e.getAsJsonObjectBuilder()));
		
		jsonObjectBuilder.add("dpsDefs", jA);
		
		return jsonObjectBuilder.build();
	}

	public String getChartSource() {
		return chartSource;
	}

	public void setChartSource(String chartSource) {
		this.chartSource = chartSource;
	}

	public List<Long> getDpsIds() {
		return dpsIds;
	}

	public void setDpsIds(List<Long> dpsIds) {
		this.dpsIds = dpsIds;
	}

	public long getCustomChartId() {
		return customChartId;
	}

	public void setCustomChartId(long customChartId) {
		this.customChartId = customChartId;
	}

	public long getGlobalChartId() {
		return globalChartId;
	}

	public void setGlobalChartId(long globalChartId) {
		this.globalChartId = globalChartId;
	}

	/**
	 * @return the chartClass
	 */
	public String getChartClass() {
		return chartClass;
	}

	/**
	 * @param chartClass the chartClass to set
	 */
	public void setChartClass(String chartClass) {
		this.chartClass = chartClass;
	}

	public List<DataPointDefinition> getDpsDefs() {
		return dpsDefs;
	}

	public void setDpsDefs(List<DataPointDefinition> dpsDefs) {
		this.dpsDefs = dpsDefs;
	}

	public String getPredefinedWidgetId() {
		return predefinedWidgetId;
	}

	public void setPredefinedWidgetId(String predefinedWidgetId) {
		this.predefinedWidgetId = predefinedWidgetId;
	}
	
	
	
}
