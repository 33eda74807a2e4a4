/*
 * Persists a shape drawn on a location's map and sends it to the web client as JSON. The fields
 * hold how the shape is drawn: its colours, whether it is locked, its offset on the map and its
 * outline text. The database assigns the id on insert. getAsJsonObject fills every field that is
 * unset with a default, so the client never receives a null.
 */
package com.selvevio.client_server.server.zoneApp.shape;

import com.fasterxml.jackson.annotation.JsonIgnore;

import javax.json.Json;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

/**
 * A shape drawn on a location's map in the zones view, to which zones are assigned. shapeRef
 * holds the drawn outline as the web client gives it. Equality is identity: the REST controller
 * keys new shapes by object while their ids change on insert.
 */
@Entity
@Table(schema = "APP")
@NamedQueries({ @NamedQuery(name = "getShapes", query = "select s from Shape s order by s.id") })
public class Shape {

	// Null until inserted; getAsJsonObject then reports -1.
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer id;

	private String name;
	private String location;
	private String bgColor;
	private String borderColor;
	// A Boolean, so it can be null; the JSON form treats null as false.
	private Boolean locked;
	private Double mapOffsetX;
	private Double mapOffsetY;

	// Stored as a large object because an outline's text can exceed a normal column.
	@Lob
	private String shapeRef;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getBgColor() {
		return bgColor;
	}

	public void setBgColor(String bgColor) {
		this.bgColor = bgColor;
	}

	public String getBorderColor() {
		return borderColor;
	}

	public void setBorderColor(String borderColor) {
		this.borderColor = borderColor;
	}

	public Boolean getLocked() {
		return locked;
	}

	public void setLocked(Boolean locked) {
		this.locked = locked;
	}

	public Double getMapOffsetX() {
		return mapOffsetX;
	}

	public void setMapOffsetX(Double mapOffsetX) {
		this.mapOffsetX = mapOffsetX;
	}

	public Double getMapOffsetY() {
		return mapOffsetY;
	}

	public void setMapOffsetY(Double mapOffsetY) {
		this.mapOffsetY = mapOffsetY;
	}

	public String getShapeRef() {
		return shapeRef;
	}

	public void setShapeRef(String shapeRef) {
		this.shapeRef = shapeRef;
	}

	// Builds a new object each call from the current field values; Jackson does not use it.
	@JsonIgnore
	public JsonObject getAsJsonObject() {
		JsonObjectBuilder builder = Json.createObjectBuilder();
		builder.add("id", id != null ? id : -1);
		builder.add("name", name != null ? name : "");
		builder.add("location", location != null ? location : "");
		builder.add("bgColor", bgColor != null ? bgColor : "");
		builder.add("borderColor", borderColor != null ? borderColor : "");
		// Gives true only when locked is set and true; null and false both give false.
		builder.add("locked", locked != null && locked);
		// A null offset is sent as 0, so an unplaced shape is drawn with no offset; a set offset
		// such as 12.5 is sent unchanged.
		builder.add("mapOffsetX", mapOffsetX != null ? mapOffsetX : 0);
		builder.add("mapOffsetY", mapOffsetY != null ? mapOffsetY : 0);
		builder.add("shapeRef", shapeRef != null ? shapeRef : "");
		return builder.build();
	}
}
