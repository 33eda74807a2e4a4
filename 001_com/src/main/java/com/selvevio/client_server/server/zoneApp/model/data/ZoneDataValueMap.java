/*
 * Persists one row of a zone data entry's value map in the APP schema and gives it to the web
 * client as JSON. Each row belongs to one ZoneData through the zone_data_id column, so many rows
 * can share one entry. The JSON form carries only the row's own id, key and value, never the
 * owning entry.
 */
package com.selvevio.client_server.server.zoneApp.model.data;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.selvevio.client_server.server.zoneApp.model.ZoneData;

import javax.json.Json;
import javax.json.JsonObject;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

/**
 * One entry of a zone data entry's value map: a data point value (mapKey) and what the zone view
 * shows for it (mapValue).
 */
@Entity
@Table(schema = "APP")
@NamedQueries({
		// Both queries read every value map row in the table, whatever entry it belongs to; the
		// first orders them by id.
		@NamedQuery(name = "getZoneDataValues", query = "select v from ZoneDataValueMap v order by v.valueMapID"),
		@NamedQuery(name = "getZoneDataValue", query = "select v from ZoneDataValueMap v WHERE v.valueMapID = :id") })
public class ZoneDataValueMap {

	// The database assigns the id on insert, so a row that has not been persisted yet still has a
	// null id.
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long valueMapID;

	private String mapKey;
	private String mapValue;

	// This side owns the link: the zone_data_id foreign key lives in this table.
	@ManyToOne
	@JoinColumn(name = "zone_data_id")
	private ZoneData zoneData;

	public Long getValueMapID() {
		return valueMapID;
	}

	public void setValueMapID(Long valueMapID) {
		this.valueMapID = valueMapID;
	}

	public String getMapKey() {
		return mapKey;
	}

	public void setMapKey(String mapKey) {
		this.mapKey = mapKey;
	}

	public String getMapValue() {
		return mapValue;
	}

	public void setMapValue(String mapValue) {
		this.mapValue = mapValue;
	}

	// Hidden from Jackson, so JSON of a map row never embeds its owning entry.
	@JsonIgnore
	public ZoneData getZoneData() {
		return zoneData;
	}

	@JsonIgnore
	public void setZoneData(ZoneData zoneData) {
		this.zoneData = zoneData;
	}

	// Null fields get defaults so the client always sees all three keys, e.g. a row not yet saved
	// gives valueMapID -1 and an unset mapValue gives "".
	@JsonIgnore
	public JsonObject getAsJsonObject() {
		return Json.createObjectBuilder()
				.add("valueMapID", valueMapID != null ? valueMapID : -1)
				.add("mapKey", mapKey != null ? mapKey : "")
				.add("mapValue", mapValue != null ? mapValue : "")
				.build();
	}
}
