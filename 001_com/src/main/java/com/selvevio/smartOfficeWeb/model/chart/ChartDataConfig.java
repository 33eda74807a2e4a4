/*
 * Persists how one data series is drawn in a chart, in the APP schema, and exports it as a JSON-P
 * object. Each row belongs to one Chart through the parent_chart_id column, which is loaded
 * eagerly. The named queries list all rows by generated key, and fetch the one row whose generated
 * key equals the :id parameter.
 */
package com.selvevio.smartOfficeWeb.model.chart;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.selvevio.log.NmpLogManager;

import javax.json.Json;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

@Entity
@Table(schema = "APP")
@NamedQueries(value = {
        @NamedQuery(name = "getChartDataConfigObjects",query = "select n from ChartDataConfig as n order by n.chartDataConfigID"),
        @NamedQuery(name = "getChartDataConfigObject", query = "select n from ChartDataConfig n WHERE n.chartDataConfigID = :id")
})
public class ChartDataConfig {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long chartDataConfigID;

    // A value separate from the generated key above; this is what the JSON exports as "id", while
    // the generated key is never written out.
    private Long id;

    private String name;
    private String lineType;
    private String chartType;
    private String color;
    private String interpolation;
    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "parent_chart_id")
    private Chart parentChart;

    public Long getChartDataConfigID() {
        return chartDataConfigID;
    }

    public void setChartDataConfigID(Long chartDataConfigID) {
        this.chartDataConfigID = chartDataConfigID;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLineType() {
        return lineType;
    }

    public void setLineType(String lineType) {
        this.lineType = lineType;
    }

    public String getChartType() {
        return chartType;
    }

    public void setChartType(String chartType) {
        this.chartType = chartType;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getInterpolation() {
        return interpolation;
    }

    public void setInterpolation(String interpolation) {
        this.interpolation = interpolation;
    }

    public Chart getParentChart() {
        return parentChart;
    }

    public void setParentChart(Chart parentChart) {
        this.parentChart = parentChart;
    }

    // @JsonIgnore keeps Jackson from treating this getter as a property when the entity itself is
    // serialized; a row not yet saved has no generated key and yields null.
    @JsonIgnore
    public JsonObject getAsJsonObject(){
        try{
            if(chartDataConfigID == null)
                return null;
            JsonObjectBuilder jsonObjectBuilder = Json.createObjectBuilder();
            // JSON-P accepts no nulls here. A null id fails when it is unboxed to long, and a null
            // string makes add throw. So any unset field ends in the catch, is logged at debug
            // level, and the method returns null. The parent chart is not exported.
            jsonObjectBuilder.add("id",id);
            jsonObjectBuilder.add("name",name);
            jsonObjectBuilder.add("lineType",lineType);
            jsonObjectBuilder.add("chartType",chartType);
            jsonObjectBuilder.add("color", color);
            jsonObjectBuilder.add("interpolation",interpolation);
            return jsonObjectBuilder.build();
        }catch (Exception e){
            NmpLogManager.getLogManager().debugLog(e);
        }
        return null;
    }
}
