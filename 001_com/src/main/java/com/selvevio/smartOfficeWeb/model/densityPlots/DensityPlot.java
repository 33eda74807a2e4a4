/*
 * JPA entity for a named, located density plot that owns a list of points and an embedded display
 * configuration. The point list is mapped by the parent field on DensityPlotPoint and cascades
 * every operation with orphan removal, so points are saved and deleted with their plot.
 * getAsJsonObjectBuilder emits the id, the configuration (falling back to built-in defaults when
 * none is embedded), an array built from each point's own builder, and the location and name. Any
 * exception raised during that assembly is logged and turns the whole result into null.
 */
package com.selvevio.smartOfficeWeb.model.densityPlots;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.selvevio.log.NmpLogManager;

import java.util.ArrayList;
import java.util.List;

import javax.json.Json;
import javax.json.JsonArrayBuilder;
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

@Entity
@NamedQueries({
        // getDensityPlotsObject lists every plot in id order; getDensityPlotObject needs an :id
        // parameter bound before it runs.
        @NamedQuery(name="getDensityPlotsObject", query="select n from DensityPlot as n order by n.id"),
        @NamedQuery(name="getDensityPlotObject", query="select n from DensityPlot n WHERE n.id = :id")
})
public class DensityPlot {
    @Id
    @GeneratedValue(strategy=GenerationType.IDENTITY)
    private long id;

    // DensityPlotPoint.parentDensityPlot owns the relation, so a point added here must also get
    // its parent set or its join column stays empty. Removing a point from this list deletes it on
    // flush. EAGER loading means the points are present when the JSON method iterates them.
    @OneToMany(fetch = FetchType.EAGER, cascade = CascadeType.ALL, orphanRemoval = true, mappedBy = "parentDensityPlot")
    private List<DensityPlotPoint> points = new ArrayList<>();

    // Stored as columns of this entity's own table because the type is embeddable; the JSON method
    // treats a null value as "use defaults".
    private DensityPlotPointConfiguration densityPlotPointConfiguration;

    private String location;

    private String name;

    // No-argument constructor required by JPA for instantiating loaded rows.
    public DensityPlot() {

    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public List<DensityPlotPoint> getPoints() {
        return points;
    }

    public void setPoints(List<DensityPlotPoint> points) {
        this.points = points;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public DensityPlotPointConfiguration getDensityPlotPointConfiguration() {
        return densityPlotPointConfiguration;
    }

    public void setDensityPlotPointConfiguration(DensityPlotPointConfiguration densityPlotPointConfiguration) {
        this.densityPlotPointConfiguration = densityPlotPointConfiguration;
    }

    @JsonIgnore
    public JsonObjectBuilder getAsJsonObjectBuilder() {
        // One try block wraps the entire build, so a failure anywhere, in a point or a field,
        // discards everything built so far.
        try {
                JsonObjectBuilder jsonObjectBuilder = Json.createObjectBuilder();

            jsonObjectBuilder.add("id", id);

            JsonArrayBuilder jsonArrayBuilder = Json.createArrayBuilder();
            // A null list yields an empty "points" array rather than an error.
            if(points != null ) {
                points.forEach(point -> {
                    // If a point's builder comes back null, adding it throws NullPointerException,
                    // which lands in the catch, so the whole plot serializes as null.
                    jsonArrayBuilder.add(point.getAsJsonObjectBuilder());
                });
            }

            JsonObjectBuilder jsonArrayBuilderConfigPoint = Json.createObjectBuilder();
            // The ternary mixes a float with a double literal, so the result is promoted to
            // double. A stored 0.9f is therefore written as 0.8999999761581421, while the default
            // path writes exactly 0.9. A present configuration is used as-is, so unset offsets
            // come out as 0.
            jsonArrayBuilderConfigPoint.add("fGradientOffset", (densityPlotPointConfiguration!= null) ?  (densityPlotPointConfiguration.getfGradientOffset()) : 0.9 );
            jsonArrayBuilderConfigPoint.add("sGradientOffset", (densityPlotPointConfiguration!= null) ? (densityPlotPointConfiguration.getsGradientOffset()) : 0.5);
            jsonArrayBuilderConfigPoint.add("tGradientOffset", (densityPlotPointConfiguration!= null) ?  (densityPlotPointConfiguration.gettGradientOffset()) : 0.1);

            // Default colors apply only when no configuration exists. A configuration with a null
            // color makes add throw, so the method returns null.
            jsonArrayBuilderConfigPoint.add("fColor", (densityPlotPointConfiguration!= null) ? (densityPlotPointConfiguration.getfColor()) : "#D32F2F");
            jsonArrayBuilderConfigPoint.add("sColor", (densityPlotPointConfiguration!= null) ? (densityPlotPointConfiguration.getsColor()) : "#76FF03");
            jsonArrayBuilderConfigPoint.add("tColor", (densityPlotPointConfiguration!= null) ? (densityPlotPointConfiguration.gettColor()) : "#1E88E5");

            // Both branches are int here, so the radius is written as an integer; the default is
            // 100.
            jsonArrayBuilderConfigPoint.add("radius", (densityPlotPointConfiguration!= null) ? (densityPlotPointConfiguration.getRadius() ) : 100);
            jsonObjectBuilder.add("densityPlotPointConfiguration", jsonArrayBuilderConfigPoint);
            jsonObjectBuilder.add("points", jsonArrayBuilder);

            // A null location or name makes add throw, so the method returns null.
            jsonObjectBuilder.add("location", location);

            jsonObjectBuilder.add("name", name);
            jsonObjectBuilder.add("name", name);

            return jsonObjectBuilder;
        }
        catch (Exception e){
            // Callers receive null on any failure and must check for it.
            NmpLogManager.getLogManager().debugLog(e);

            return null;
        }
    }
}
