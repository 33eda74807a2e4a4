/*
 * Persists a named room template that owns its view panels and icons, and renders the whole
 * template as a Jackson JSON tree. Panels and icons are child entities that point back through
 * their own parentTemplate field. Both lists load eagerly with the template, and every persist,
 * merge or delete cascades to them. getAsJsonObjectNode writes the template's keys, then each
 * panel, then each icon, handing one mapper down to every child.
 */
package com.selvevio.smartOfficeWeb.model.buildingStatus;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.LinkedList;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;

@Entity
@NamedQuery(name="RoomTemplate.findAll", query = "select n from RoomTemplate n order by n.id")
public class RoomTemplate {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    private String name;

    /**
     * Removing an icon from this list deletes that row when the template is saved, because of
     * orphanRemoval; the panel list below behaves the same way.
     */
    @OneToMany(fetch= FetchType.EAGER,cascade= CascadeType.ALL,orphanRemoval=true,mappedBy="parentTemplate")
    private LinkedList<RoomPanelIcon> icons;

    @OneToMany(fetch = FetchType.EAGER,cascade = CascadeType.ALL, orphanRemoval = true,mappedBy="parentTemplate")
    private LinkedList<RoomViewPanel> panels;

    public LinkedList<RoomPanelIcon> getIcons() {
        return icons;
    }

    public String getName() {
        return name;
    }

    public void setIcons(LinkedList<RoomPanelIcon> icons) {
        this.icons = icons;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public LinkedList<RoomViewPanel> getPanels() {
        return panels;
    }

    public void setPanels(LinkedList<RoomViewPanel> panels) {
        this.panels = panels;
    }

    public JsonNode getAsJsonObjectNode(ObjectMapper mapper){

        // A null mapper is allowed: a new one is created, and that same instance is passed to
        // every panel and icon.
        ObjectMapper mapperRef = mapper == null ? new ObjectMapper() : mapper;

        ObjectNode object = mapperRef.createObjectNode();

        // An unsaved template has no id, so the key is left out rather than written as null.
        if(id!=null){
            object.put("id", id);
        }
        object.put("name",name);
        ArrayNode jArrPanels = mapperRef.createArrayNode();
        // A null list still yields an empty "panels" array, as the icon list does below, so the
        // output always has both keys.
        if(panels!=null){
            panels.forEach(
                    panel->{
                        jArrPanels.add(panel.getAsJsonObjectNode(mapperRef));
                    }
            );
        }
        object.set("panels",jArrPanels);
        ArrayNode jArrIcons = mapperRef.createArrayNode();
        if(icons!=null){
            icons.forEach(
                    icon->{
                        jArrIcons.add(icon.getAsJsonObjectNode(mapperRef));
                    }
            );
        }
        object.set("icons",jArrIcons);
        // JSON Ausgabe
        return object;
    }
}
