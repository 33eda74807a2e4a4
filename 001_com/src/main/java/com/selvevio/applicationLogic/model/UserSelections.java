/*
 * JPA entity with a generated id and one column-choice map for each of three tables: alarms,
 * events and devices summary. Each map is stored whole in a large-object column, and getters and
 * setters hand the maps over by reference.
 */
package com.selvevio.applicationLogic.model;

import java.util.LinkedHashMap;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Table;

/**
 * A user's table column choices in the web applications: for each table the columns in their
 * order, each with its visibility.
 */
@Entity
@Table(name = "UserSelections", schema = "APP")
public class UserSelections {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer id;

	/**
	 * Integer keys identify columns, the map's insertion order is the column order, and each
	 * Boolean is that column's visibility. A LinkedHashMap is needed because it keeps that order
	 * across storing and loading.
	 */
	@Lob
	private LinkedHashMap<Integer, Boolean> alarmsTableColumnsSelectionAEC;

	@Lob
	private LinkedHashMap<Integer, Boolean> eventsTableColumnsSelectionAEC;

	@Lob
	private LinkedHashMap<Integer, Boolean> devicesSummaryTableColumnsSelection;

	/**
	 * Returns the entity's own map rather than a copy, so a caller that changes it changes the
	 * entity's state.
	 */
	public LinkedHashMap<Integer, Boolean> getAlarmsTableColumnsSelectionAEC() {
		return alarmsTableColumnsSelectionAEC;
	}

	/**
	 * Keeps the given map by reference; null is accepted and stored as is.
	 */
	public void setAlarmsTableColumnsSelectionAEC(LinkedHashMap<Integer, Boolean> selection) {
		this.alarmsTableColumnsSelectionAEC = selection;
	}

	public LinkedHashMap<Integer, Boolean> getEventsTableColumnsSelectionAEC() {
		return eventsTableColumnsSelectionAEC;
	}

	public void setEventsTableColumnsSelectionAEC(LinkedHashMap<Integer, Boolean> selection) {
		this.eventsTableColumnsSelectionAEC = selection;
	}

	public LinkedHashMap<Integer, Boolean> getDevicesSummaryTableColumnsSelection() {
		return devicesSummaryTableColumnsSelection;
	}

	public void setDevicesSummaryTableColumnsSelection(LinkedHashMap<Integer, Boolean> selection) {
		this.devicesSummaryTableColumnsSelection = selection;
	}
}
