/*
 * Persists a named chart group in the APP schema, read through the named queries for all groups
 * ordered by id or for one group by :id, and writes it as a javax.json object for the client.
 */
package com.selvevio.smartOfficeWeb.model.chart;

import com.fasterxml.jackson.annotation.JsonIgnore;

import javax.json.Json;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

/**
 * A named group of custom charts; charts name it by Chart.groupID.
 */
@Entity
@Table(schema = "APP")
@NamedQueries(value = {
        @NamedQuery(name = "getChartGroups", query = "select n from ChartGroup as n order by n.groupID"),
        @NamedQuery(name = "getChartGroup", query = "select n from ChartGroup n WHERE n.groupID = :id")
})
public class ChartGroup {

    // Filled by the identity column on insert; null until the group is saved.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long groupID;

    private String groupName;

    public Long getGroupID() {
        return groupID;
    }

    public void setGroupID(Long groupID) {
        this.groupID = groupID;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    @JsonIgnore
    public JsonObject getAsJsonObject() {
        JsonObjectBuilder builder = Json.createObjectBuilder();
        // Left out for an unsaved group, since unboxing a null id into add would throw.
        if (groupID != null) {
            builder.add("groupID", groupID);
        }
        // A null name is written as "" because JsonObjectBuilder rejects null values.
        builder.add("groupName", groupName != null ? groupName : "");
        return builder.build();
    }
}
