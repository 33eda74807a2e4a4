/*
 * Persists the GUI component that shows one zone data entry in the zones view, and sends its id,
 * type and stored settings to the web client as JSON. The server keeps componentConfig as an
 * opaque text and does not parse it. Each component points at exactly one ZoneData through the
 * zone_data_id column.
 */
package com.selvevio.client_server.server.zoneApp.model.guiComponents;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.selvevio.client_server.server.zoneApp.model.ZoneData;

import javax.json.Json;
import javax.json.JsonObject;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToOne;
import javax.persistence.Table;

/**
 * The GUI component that shows a zone data entry in the zones view: its kind (componentType) and
 * its settings as the web client stores them (componentConfig, a JSON text).
 */
@Entity
@Table(schema = "APP")
@NamedQueries({
		// The first query lists every component ordered by id; the second fetches one by the id
		// passed as the "id" parameter.
		@NamedQuery(name = "getZoneComponents", query = "select c from ZoneComponent c order by c.zoneComponentID"),
		@NamedQuery(name = "getZoneComponent", query = "select c from ZoneComponent c WHERE c.zoneComponentID = :id") })
public class ZoneComponent {

	// Filled by the database on insert; null until the component is persisted.
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long zoneComponentID;

	private String componentType;

	// Stored as a large object, so the settings text is not cut to the default column length.
	@Lob
	private String componentConfig;

	// One-to-one link; this table holds the zone_data_id foreign key.
	@OneToOne
	@JoinColumn(name = "zone_data_id")
	private ZoneData zoneData;

	public Long getZoneComponentID() {
		return zoneComponentID;
	}

	public void setZoneComponentID(Long zoneComponentID) {
		this.zoneComponentID = zoneComponentID;
	}

	public String getComponentType() {
		return componentType;
	}

	public void setComponentType(String componentType) {
		this.componentType = componentType;
	}

	public String getComponentConfig() {
		return componentConfig;
	}

	public void setComponentConfig(String componentConfig) {
		this.componentConfig = componentConfig;
	}

	// Kept out of Jackson output, so a component's JSON never contains its zone data entry.
	@JsonIgnore
	public ZoneData getZoneData() {
		return zoneData;
	}

	@JsonIgnore
	public void setZoneData(ZoneData zoneData) {
		this.zoneData = zoneData;
	}

	// Missing values are replaced so each key is always present: an unsaved component reports
	// zoneComponentID -1, and a null type or config becomes "".
	@JsonIgnore
	public JsonObject getAsJsonObject() {
		return Json.createObjectBuilder()
				.add("zoneComponentID", zoneComponentID != null ? zoneComponentID : -1)
				.add("componentType", componentType != null ? componentType : "")
				.add("componentConfig", componentConfig != null ? componentConfig : "")
				.build();
	}
}
