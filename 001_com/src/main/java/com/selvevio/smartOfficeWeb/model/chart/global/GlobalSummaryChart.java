/*
 * Persists a summary chart definition in the APP schema and exports it as JSON. The definition
 * holds a folder category, a pallet with its pallet data id, a chart class and type, an owner, a
 * version and a list of data point definitions. Two exporters produce the same keys, one with
 * JSON-P and one with Jackson, and each asks every definition for its own node in the matching
 * library. Owner and version are stored but appear in neither export.
 */
package com.selvevio.smartOfficeWeb.model.chart.global;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.selvevio.client_server.server.restApi.model.sbm.tree.FolderCategory;
import com.selvevio.client_server.server.restApi.model.sbm.tree.RoomAutomationPallett;
import com.selvevio.log.NmpLogManager;
import com.selvevio.smartOffice.model.smartOfficeModel.DataPointDefinition;

import java.util.List;

import javax.json.Json;
import javax.json.JsonArrayBuilder;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

/**
 * The first named query lists all charts by generated key; the second returns the one whose key
 * equals the :id parameter.
 */
@Entity
@Table(schema = "APP")
@NamedQueries(value = {
        @NamedQuery(name = "getGlobalSummaryChartsObject", query = "select n from GlobalSummaryChart as n order by n.globalSummaryChartID"),
        @NamedQuery(name = "getGlobalSummaryChartObject", query = "select n from GlobalSummaryChart n WHERE n.globalSummaryChartID = :id")
})
public class GlobalSummaryChart {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long globalSummaryChartID;

    private String name;

    private FolderCategory folderCategory;

    private RoomAutomationPallett pallett;

    // Primitive, so it defaults to 0 and is always exported as a number.
    private int pallettDataId;

    private String chartClass;
    private String chartType;
    private String userName;

    private String version;

    // The definitions are kept in a collection table linked to this row, not as separate entities
    // with their own ids.
    @ElementCollection
    private List<DataPointDefinition> definitionsDps;

    public Long getGlobalSummaryChartID() {
        return globalSummaryChartID;
    }

    public void setGlobalSummaryChartID(Long globalSummaryChartID) {
        this.globalSummaryChartID = globalSummaryChartID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public FolderCategory getFolderCategory() {
        return folderCategory;
    }

    public void setFolderCategory(FolderCategory folderCategory) {
        this.folderCategory = folderCategory;
    }

    public RoomAutomationPallett getPallett() {
        return pallett;
    }

    public void setPallett(RoomAutomationPallett pallett) {
        this.pallett = pallett;
    }

    public int getPallettDataId() {
        return pallettDataId;
    }

    public void setPallettDataId(int pallettDataId) {
        this.pallettDataId = pallettDataId;
    }

    public List<DataPointDefinition> getDefinitionsDps() {
        return definitionsDps;
    }

    public void setDefinitionsDps(List<DataPointDefinition> definitionsDps) {
        this.definitionsDps = definitionsDps;
    }

    public String getChartClass() {
        return chartClass;
    }

    public void setChartClass(String chartClass) {
        this.chartClass = chartClass;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getChartType() {
        return chartType;
    }


    public void setChartType(String chartType) {
        this.chartType = chartType;
    }

    // @JsonIgnore keeps this exporter out of Jackson's own serialization of the entity; an unsaved
    // chart has no key and yields null.
    @JsonIgnore
    public JsonObject getAsJsonObject(){
        try{
            if(globalSummaryChartID == null)
                return null;
            JsonObjectBuilder jsonObjectBuilder = Json.createObjectBuilder();
            jsonObjectBuilder.add("globalSummaryChartID",globalSummaryChartID);
            jsonObjectBuilder.add("name",name);
            // name() fails on a null category or pallet, and JSON-P add throws on a null name,
            // class or type. Each such case is logged at debug level, and the method returns null
            // instead of a partial object.
            jsonObjectBuilder.add("folderCategory",folderCategory.name());
            jsonObjectBuilder.add("pallett",pallett.name());
            jsonObjectBuilder.add("pallettDataId", pallettDataId);
            jsonObjectBuilder.add("chartClass", chartClass);
            jsonObjectBuilder.add("chartType", chartType);


            JsonArrayBuilder jsonArrayBuilder = Json.createArrayBuilder();
            // A null definitions list still yields an empty "definitions" array.
            if(definitionsDps != null )
                definitionsDps.stream().forEach(
                        d -> {
                            jsonArrayBuilder.add(d.getAsJsonObjectBuilder());
                        }
                );
            jsonObjectBuilder.add("definitions",jsonArrayBuilder);
            return jsonObjectBuilder.build();
        }catch (Exception e){
            NmpLogManager.getLogManager().debugLog(e);
        }
        return null;
    }
    @JsonIgnore
    public ObjectNode getAsJsonNode(ObjectMapper mapper){
        try{
            // Same checks as the JSON-P variant, but the mapper must be non-null: a null mapper
            // throws inside the try, so the result is null.
            if(globalSummaryChartID == null)
                return null;
            ObjectNode jsonObjectBuilder = mapper.createObjectNode();
            jsonObjectBuilder.put("globalSummaryChartID",globalSummaryChartID);
            // Unlike the JSON-P variant, Jackson writes null strings as JSON null, so a missing
            // name, class or type does not abort the export; a null category or pallet still does.
            jsonObjectBuilder.put("name",name);
            jsonObjectBuilder.put("folderCategory",folderCategory.name());
            jsonObjectBuilder.put("pallett",pallett.name());
            jsonObjectBuilder.put("pallettDataId", pallettDataId);
            jsonObjectBuilder.put("chartClass", chartClass);
            jsonObjectBuilder.put("chartType", chartType);


            ArrayNode definitions = mapper.createArrayNode();
            if(definitionsDps != null )
                definitionsDps.stream().forEach(
                        d -> {
                            // Each definition builds its node with the same mapper, in list order.
                            definitions.add(d.getAsJsonNodeBuilder(mapper));
                        }
                );
            jsonObjectBuilder.set("definitions",definitions);
            return jsonObjectBuilder;
        }catch (Exception e){
            NmpLogManager.getLogManager().debugLog(e);
        }
        return null;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
