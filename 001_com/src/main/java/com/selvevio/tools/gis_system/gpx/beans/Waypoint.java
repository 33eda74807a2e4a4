package com.selvevio.tools.gis_system.gpx.beans;

/** A point of a GPX file: a waypoint, or a point of a route or track. */
public class Waypoint {

	private Double latitude;
	private Double longitude;
	private String name;

	/**
	 * Latitude and longitude are in decimal degrees; name may be null. There are no setters.
	 */
	public Waypoint(Double latitude, Double longitude, String name) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.name = name;
	}

	public Double getLatitude() {
		return latitude;
	}

	public Double getLongitude() {
		return longitude;
	}

	public String getName() {
		return name;
	}
}
