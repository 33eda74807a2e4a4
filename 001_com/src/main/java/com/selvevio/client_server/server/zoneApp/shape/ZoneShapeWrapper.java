package com.selvevio.client_server.server.zoneApp.shape;

import java.util.ArrayList;
import java.util.List;

/**
 * Request body of the zones view's "assign shape to zones": the ids of the zones to assign to
 * the shape and of those to take off it.
 */
public class ZoneShapeWrapper {

	/**
	 * Both lists start empty, so a request body that leaves out a key gives an empty list rather
	 * than null.
	 */
	private List<Integer> zonesAssigned = new ArrayList<>();
	private List<Integer> zonesRemoved = new ArrayList<>();

	public List<Integer> getZonesAssigned() {
		return zonesAssigned;
	}

	public void setZonesAssigned(List<Integer> zonesAssigned) {
		this.zonesAssigned = zonesAssigned;
	}

	public List<Integer> getZonesRemoved() {
		return zonesRemoved;
	}

	public void setZonesRemoved(List<Integer> zonesRemoved) {
		this.zonesRemoved = zonesRemoved;
	}
}
