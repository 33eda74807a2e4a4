/*
 * Persists a saved custom chart in the APP schema and writes it as javax.json for the client. Two
 * named queries read either all charts ordered by id or one chart by its :id parameter. The lines
 * are a one-to-many relation loaded eagerly and cascaded, so saving or deleting a chart saves or
 * deletes its lines, and a line taken out of the list loses its row. getAsJsonObject asks each
 * line for its own JSON and keeps only the lines that answer non-null.
 */
package com.selvevio.smartOfficeWeb.model.chart;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.List;

import javax.json.Json;
import javax.json.JsonArrayBuilder;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;
import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.Table;

/**
 * A saved custom chart: its name, type, chart group (-1 for none), axis and option switches and
 * the data point lines it draws. The lines own the foreign key (ChartDataConfig.parentChart).
 */
@Entity
@Table(schema = "APP")
@NamedQueries(value = {
        @NamedQuery(name = "getChartsObject", query = "select n from Chart as n order by n.chartID"),
        @NamedQuery(name = "getChartObject", query = "select n from Chart n WHERE n.chartID = :id")
})
public class Chart {

    // Filled by the identity column on insert; null for a chart that was never saved.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long chartID;

    private String name;
    private String chartType;
    // A primitive, so an unset group is stored as -1 and never as null.
    private long groupID = -1;
    private boolean groupAxisByAttribute;
    private boolean useDefaultChartOptions;

    // mappedBy leaves the foreign key to each line's parentChart, so a line added here is linked
    // only once its parentChart points at this chart.
    @OneToMany(fetch = FetchType.EAGER, cascade = CascadeType.ALL, orphanRemoval = true, mappedBy = "parentChart")
    private List<ChartDataConfig> chartDataConfig = new ArrayList<>();

    public Long getChartID() {
        return chartID;
    }

    public void setChartID(Long chartID) {
        this.chartID = chartID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getChartType() {
        return chartType;
    }

    public void setChartType(String chartType) {
        this.chartType = chartType;
    }

    public long getGroupID() {
        return groupID;
    }

    public void setGroupID(long groupID) {
        this.groupID = groupID;
    }

    public boolean getGroupAxisByAttribute() {
        return groupAxisByAttribute;
    }

    public void setGroupAxisByAttribute(boolean groupAxisByAttribute) {
        this.groupAxisByAttribute = groupAxisByAttribute;
    }

    public boolean getUseDefaultChartOptions() {
        return useDefaultChartOptions;
    }

    public void setUseDefaultChartOptions(boolean useDefaultChartOptions) {
        this.useDefaultChartOptions = useDefaultChartOptions;
    }

    public List<ChartDataConfig> getChartDataConfig() {
        return chartDataConfig;
    }

    public void setChartDataConfig(List<ChartDataConfig> chartDataConfig) {
        this.chartDataConfig = chartDataConfig;
    }

    /**
     * The saved chart with its lines; lines that can't be written (unsaved or incomplete) are left
     * out.
     */
    @JsonIgnore
    public JsonObject getAsJsonObject() {
        JsonObjectBuilder builder = Json.createObjectBuilder();
        // The id is added as a long, and unboxing a null id would throw, so an unsaved chart
        // simply has no "chartID" key.
        if (chartID != null) {
            builder.add("chartID", chartID);
        }
        // A null name or type becomes "" because JsonObjectBuilder rejects null values.
        builder.add("name", name != null ? name : "");
        builder.add("chartType", chartType != null ? chartType : "");
        builder.add("groupID", groupID);
        builder.add("groupAxisByAttribute", groupAxisByAttribute);
        builder.add("useDefaultChartOptions", useDefaultChartOptions);
        JsonArrayBuilder lines = Json.createArrayBuilder();
        if (chartDataConfig != null) {
            for (ChartDataConfig cdc : chartDataConfig) {
                // A line that returns null is skipped, so with three lines of which one is
                // incomplete the array holds two entries.
                JsonObject line = cdc.getAsJsonObject();
                if (line != null) {
                    lines.add(line);
                }
            }
        }
        // The key is always written, as an empty array when the list is null or empty.
        builder.add("chartDataConfig", lines);
        return builder.build();
    }
}
