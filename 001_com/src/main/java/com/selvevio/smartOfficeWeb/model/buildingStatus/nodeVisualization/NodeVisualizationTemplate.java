/*
 * Persists a visualization template tied to a tree node type and turns it into a Jackson JSON
 * tree. The template holds a file name, an owner, a last change time, a template kind and a list
 * of SVG groups. The groups are child entities mapped through their parentTemplate field; they are
 * loaded eagerly and cascaded, and orphans are removed. getAsJsonObjectNode fills the scalar keys
 * first, putting defaults in for a missing owner, time or kind. It then appends each group's own
 * node, built with the same mapper.
 */
package com.selvevio.smartOfficeWeb.model.buildingStatus.nodeVisualization;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.selvevio.client_server.server.restApi.model.sbm.tree.TreeNodeType;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToMany;

@Entity
public class NodeVisualizationTemplate {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private String name;
    private String fileName;
    private TreeNodeType nodeType;
    private String userName;
    private Timestamp lastUpdate;
    private VisualizationTemplateType templateType;
    /**
     * Primitive, so it reads 0 until set and is always written to the JSON as a number.
     */
    private int individualNodeId;
    /**
     * Starts as an empty list, so a fresh template serializes with an empty "svgGroups" array.
     */
    @OneToMany(fetch = FetchType.EAGER,cascade = CascadeType.ALL, orphanRemoval = true,mappedBy="parentTemplate")
    private List<VisualizationGroup> svgGroups = new ArrayList<>();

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

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public List<VisualizationGroup> getSvgGroups() {
        return svgGroups;
    }

    public void setSvgGroups(List<VisualizationGroup> svgGroups) {
        this.svgGroups = svgGroups;
    }

    public TreeNodeType getNodeType() {
        return nodeType;
    }

    public void setNodeType(TreeNodeType nodeType) {
        this.nodeType = nodeType;
    }
    public Timestamp getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(Timestamp lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
    /**
     * Instant.toString gives ISO-8601 text in UTC ending in Z; a null time gives an empty string
     * instead.
     */
    private String parseToLocalServerTime(Timestamp d){
        if(d==null) return "";
        return d.toInstant().toString();
    }

    public int getIndividualNodeId() {
        return individualNodeId;
    }

    public void setIndividualNodeId(int individualNodeId) {
        this.individualNodeId = individualNodeId;
    }

    public VisualizationTemplateType getTemplateType() {
        return templateType;
    }

    public void setTemplateType(VisualizationTemplateType templateType) {
        this.templateType = templateType;
    }

    public ObjectNode getAsJsonObjectNode(ObjectMapper mapper){
        ObjectMapper mapperRef = mapper == null ? new ObjectMapper() : mapper;
        ObjectNode object = mapperRef.createObjectNode();
        // Jackson writes a null Long as JSON null, so an unsaved template gets "id": null.
        object.put("id",getId());
        object.put("name",getName());
        object.put("fileName",getFileName());
        object.put("nodeType",getNodeType().toString());
        object.put("lastUpdate",parseToLocalServerTime(lastUpdate));
        object.put("userName",userName!=null?userName:"");
        // name() is used, so the value is the constant name such as "ROOMTEMPLATE", not the
        // camel-case getValue() text; a missing kind falls back to ROOMTEMPLATE.
        object.put("templateType",templateType!=null?templateType.name(): VisualizationTemplateType.ROOMTEMPLATE.name());
        object.put("individualNodeId",individualNodeId);
        ArrayNode array = mapperRef.createArrayNode();
        // Groups are written in list order, each built with the same mapper.
        svgGroups.forEach(
                p->{
                    array.add(p.getAsJsonObjectNode(mapperRef));
                }
        );
        object.set("svgGroups",array);
        return object;
    }
}
