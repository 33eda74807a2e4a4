/*
 * JPA entity for a single density plot point. It holds string coordinates, the id of a related
 * data point and a reference to its owning plot, and it is the owning side of that relation.
 * getAsJsonObjectBuilder writes the point id, coordinates and data point id. It then looks up the
 * data point through the shared SmartOfficeModelController and nests that point's JSON when the
 * lookup finds one. Any exception, such as unboxing an id that is still null, is logged and yields
 * null.
 */
package com.selvevio.smartOfficeWeb.model.densityPlots;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.selvevio.log.NmpLogManager;
import com.selvevio.smartOffice.controller.SmartOfficeModelController;
import com.selvevio.smartOffice.model.smartOfficeModel.DataPoint;

import javax.json.Json;
import javax.json.JsonObjectBuilder;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

@Entity
public class DensityPlotPoint {

    @Id
    @GeneratedValue(strategy=GenerationType.IDENTITY)
    private Long densityPlotPointId;

    /**
     * This join column is what links the point to its plot; DensityPlot's list reflects it only
     * when this field is set.
     */
    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name="parent_density_plot_id")
    private DensityPlot parentDensityPlot;

    /**
     * Coordinates are kept as strings and written to JSON unchanged, so any numeric parsing
     * happens on the consumer's side.
     */
    private String px;

    private String py;

    private Long dpId;

    public DensityPlotPoint() {}

    public Long getDensityPlotPointId() {
        return densityPlotPointId;
    }

    public void setDensityPlotPointId(Long densityPlotPointId) {
        this.densityPlotPointId = densityPlotPointId;
    }

    public String getPx() {
        return px;
    }

    public void setPx(String px) {
        this.px = px;
    }

    public String getPy() {
        return py;
    }

    public void setPy(String py) {
        this.py = py;
    }

    public Long getDpId() {
        return dpId;
    }

    public void setDpId(Long dpId) {
        this.dpId = dpId;
    }

    public DensityPlot getParentDensityPlot() {
        return parentDensityPlot;
    }

    public void setParentDensityPlot(DensityPlot parentDensityPlot) {
        this.parentDensityPlot = parentDensityPlot;
    }

    @JsonIgnore
    public JsonObjectBuilder getAsJsonObjectBuilder() {
        try {
            JsonObjectBuilder jsonObjectBuilder = Json.createObjectBuilder();

            // The id is generated by the database on insert, so before persisting it is null.
            // longValue then throws, and the method returns null.
            jsonObjectBuilder.add("id", densityPlotPointId.longValue());
            jsonObjectBuilder.add("px", px);
            jsonObjectBuilder.add("py", py);
            // A null dpId fails the same way, so every point needs a data point id to serialize.
            jsonObjectBuilder.add("dpId", dpId.longValue());
            // One lookup runs per point, so serializing a plot with n points performs n lookups.
            DataPoint dp = SmartOfficeModelController.getSmartOfficeModelController().findDataPointById(dpId);
            // When no data point matches, the "dp" key is simply omitted and the other keys are
            // kept.
            if(dp != null){
                jsonObjectBuilder.add("dp", dp.getAsJsonObjectBuilder());
            }
            return jsonObjectBuilder;
        }
        catch (Exception e){
            NmpLogManager.getLogManager().debugLog(e);

            return null;
        }
    }
}
