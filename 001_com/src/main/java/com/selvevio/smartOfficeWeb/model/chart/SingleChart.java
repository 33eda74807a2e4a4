/*
 * Holds one chart series with its display settings and data points, and renders them as a Jackson
 * object node.
 */
package com.selvevio.smartOfficeWeb.model.chart;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.selvevio.log.NmpLogManager;

public class SingleChart {

    String id;
    String name;
    String location;
    String dpClassName;
    String chartType;
    String lineType;
    String interpolation;
    String unit;
    String color;
    long dpID;
    /**
     * Placed under the "data" key as given.
     */
    ArrayNode data;

    public SingleChart(String id, String name, String location, String dpClassName, String chartType, String lineType, String interpolation, String unit, String color, long dpID, ArrayNode data) {
        this.id = id;
        this.name = name;
        this.location = location;
        this.dpClassName = dpClassName;
        this.chartType = chartType;
        this.lineType = lineType;
        this.interpolation = interpolation;
        this.unit = unit;
        this.color = color;
        this.dpID = dpID;
        this.data = data;
    }

    /**
     * Builds with a new mapper on each call; without an id the result is an empty object, and a
     * null string field is written as JSON null.
     */
    public ObjectNode getAsJsonObjectBuilder() {
        ObjectMapper mapper = new ObjectMapper();
        ObjectNode sc = mapper.createObjectNode();
        try{
            if(id==null)
                return sc;

            // Chained puts return the same node; if one throws, the catch logs it and the partly
            // filled node is returned rather than null.
            sc.put("id",id).put("name",name).put("location",location)
                    .put("dpClassName",dpClassName).put("chartType",chartType)
                    .put("lineType",lineType).put("interpolation",interpolation)
                    .put("unit",unit).put("color",color).put("dpID",dpID)
                    .set("data",data);
            return sc;
        } catch (Exception e) {
            NmpLogManager.getLogManager().debugLog(e);
        }
        return sc;
    }
}
