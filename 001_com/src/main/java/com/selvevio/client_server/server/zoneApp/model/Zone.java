/*
 * JPA entity for a zone, stored in the APP schema, that owns its data entries and refers to one
 * shape. Entries are loaded eagerly with the zone and are saved or deleted with it.
 * getAsJsonObject() turns the zone and its entries into a JSON object.
 */
package com.selvevio.client_server.server.zoneApp.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.selvevio.client_server.server.zoneApp.shape.Shape;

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
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.Table;

/**
 * A zone of the zones view: a titled group of zone data entries (sensors, actors, groups, Smart
 * Director functions), optionally drawn as a shape on a location's map.
 */
@Entity
@Table(schema = "APP")
@NamedQueries({
		// Lists every zone ordered by id, which gives a fixed order for the same rows.
		@NamedQuery(name = "getZonesObject", query = "select z from Zone z order by z.zoneID"),
		@NamedQuery(name = "getZoneObject", query = "select z from Zone z WHERE z.zoneID = :id") })
public class Zone {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long zoneID;

	private String zoneTitle;
	private String zoneSubTitle;
	private String zoneType;

	// The parentZone field of each entry holds the foreign key, so an entry must have its parent
	// zone set to be linked. Removing an entry from this list deletes its row through orphan
	// removal.
	@OneToMany(fetch = FetchType.EAGER, cascade = { CascadeType.ALL }, orphanRemoval = true, mappedBy = "parentZone")
	private List<ZoneData> data = new ArrayList<>();

	// No cascade: the shape is not saved or deleted with the zone, so it must already be
	// persisted. Several zones may share one shape.
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "shape_id")
	private Shape shape;

	public Long getZoneID() {
		return zoneID;
	}

	public void setZoneID(Long zoneID) {
		this.zoneID = zoneID;
	}

	public String getZoneTitle() {
		return zoneTitle;
	}

	public void setZoneTitle(String zoneTitle) {
		this.zoneTitle = zoneTitle;
	}

	public String getZoneSubTitle() {
		return zoneSubTitle;
	}

	public void setZoneSubTitle(String zoneSubTitle) {
		this.zoneSubTitle = zoneSubTitle;
	}

	public String getZoneType() {
		return zoneType;
	}

	public void setZoneType(String zoneType) {
		this.zoneType = zoneType;
	}

	public List<ZoneData> getData() {
		return data;
	}

	public void setData(List<ZoneData> data) {
		this.data = data;
	}

	public Shape getShape() {
		return shape;
	}

	public void setShape(Shape shape) {
		this.shape = shape;
	}

	/**
	 * @return the zone with its data entries (those that give JSON, i.e. persisted ones) and the id
	 *         of its shape, or -1 without one
	 */
	@JsonIgnore
	public JsonObject getAsJsonObject() {
		JsonObjectBuilder jsonObjectBuilder = Json.createObjectBuilder();
		// An unsaved zone has no id, and the key is then left out rather than sent as null.
		if (zoneID != null) {
			jsonObjectBuilder.add("zoneID", zoneID);
		}
		// Null texts become empty strings because the JSON builder rejects null values.
		jsonObjectBuilder.add("zoneTitle", zoneTitle != null ? zoneTitle : "");
		jsonObjectBuilder.add("zoneSubTitle", zoneSubTitle != null ? zoneSubTitle : "");
		jsonObjectBuilder.add("zoneType", zoneType != null ? zoneType : "");
		// A shape without an id counts as none. For example, a shape with id 7 gives shapeID 7,
		// while no shape or an unsaved one gives -1.
		jsonObjectBuilder.add("shapeID", shape != null && shape.getId() != null ? shape.getId() : -1);
		JsonArrayBuilder dataBuilder = Json.createArrayBuilder();
		if (data != null) {
			for (ZoneData zoneData : data) {
				JsonObject zoneDataJson = zoneData.getAsJsonObject();
				if (zoneDataJson != null) {
					dataBuilder.add(zoneDataJson);
				}
			}
		}
		jsonObjectBuilder.add("data", dataBuilder);
		return jsonObjectBuilder.build();
	}
}
