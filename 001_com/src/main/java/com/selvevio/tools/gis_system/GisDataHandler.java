package com.selvevio.tools.gis_system;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.tools.gis_system.gpx.GPXParser;
import com.selvevio.tools.gis_system.gpx.beans.Waypoint;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Places fibre failures on the map: a fibre monitor reports how far along its fibre a fault lies,
 * and the fibre's route, a GPX file named after the monitor's address in the application data's
 * GIS folder, gives the geographic point. The last failure point of each monitor is kept until
 * removed.
 */
public class GisDataHandler {

	/**
	 * Mean earth radius, used by the haversine formula.
	 */
	private static final double EARTH_RADIUS_M = 6371008.8;
	private static GisDataHandler instance = null;

	/**
	 * Holds one entry per device address. A new failure replaces the previous one.
	 */
	private final ConcurrentHashMap<String, Waypoint> failurePoints = new ConcurrentHashMap<String, Waypoint>();

	/**
	 * Created lazily. Synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized GisDataHandler get() {
		if (instance == null) {
			instance = new GisDataHandler();
		}
		return instance;
	}

	/** The route file of a device: GIS/&lt;address, ':' as '_'&gt;.gpx */
	public File getRouteFile(String deviceAddress) {
		// Example: address "fe80::1" gives GIS/fe80__1.gpx.
		return new File(ApplicationLogic.getApplicationLogicInstance().getAppDataPath() + "/GIS/" + deviceAddress.replace(':', '_') + ".gpx");
	}

	/**
	 * The point distance metres along the device's route from its start (the route's end when the
	 * route is shorter); it becomes the device's current failure point.
	 */
	public Waypoint getFailurePoint(double distance, String deviceAddress) throws Exception {
		File routeFile = getRouteFile(deviceAddress);
		if (!routeFile.exists()) {
			throw new FileNotFoundException("No GIS route for " + deviceAddress + ": " + routeFile);
		}
		ArrayList<Waypoint> route = new GPXParser().parsePath(routeFile);
		// Because of this check, pointAlong always gets at least one point.
		if (route.isEmpty()) {
			throw new IllegalStateException("GIS route without points: " + routeFile);
		}
		Waypoint point = pointAlong(route, distance);
		// The point is stored only after it was found. Errors leave the previous point in place.
		failurePoints.put(deviceAddress, point);
		return point;
	}

	static Waypoint pointAlong(ArrayList<Waypoint> route, double distance) {
		// A negative distance counts as 0, which gives the start of the route.
		double left = Math.max(0, distance);
		for (int i = 1; i < route.size(); i++) {
			Waypoint a = route.get(i - 1), b = route.get(i);
			double leg = distanceMeters(a, b);
			// Zero-length legs (repeated points) are skipped, so f never divides by zero.
			// Interpolation is linear in degrees: for a 100 m leg with 25 m left, f is 0.25.
			if (leg > 0 && left <= leg) {
				double f = left / leg;
				return new Waypoint(a.getLatitude() + f * (b.getLatitude() - a.getLatitude()),
						a.getLongitude() + f * (b.getLongitude() - a.getLongitude()), "Failure point");
			}
			left -= leg;
		}
		// A distance beyond the route's length, or a one-point route, gives the last point.
		Waypoint last = route.get(route.size() - 1);
		return new Waypoint(last.getLatitude(), last.getLongitude(), "Failure point");
	}

	/** Great-circle (haversine) distance in metres. */
	static double distanceMeters(Waypoint a, Waypoint b) {
		double lat1 = Math.toRadians(a.getLatitude()), lat2 = Math.toRadians(b.getLatitude());
		double dLat = lat2 - lat1, dLon = Math.toRadians(b.getLongitude() - a.getLongitude());
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		// The min keeps asin's argument at most 1 when rounding pushes h slightly above 1.
		return 2 * EARTH_RADIUS_M * Math.asin(Math.min(1, Math.sqrt(h)));
	}

	/** Forgets the device's failure point; false when it had none. */
	public boolean removeFailurePoint(String deviceAddress) {
		return failurePoints.remove(deviceAddress) != null;
	}

	/** For example 52°31'12.34"N 13°24'36.00"E */
	public String getFormattedLocationInDegree(double latitude, double longitude) {
		return toDegrees(latitude, latitude >= 0 ? 'N' : 'S') + " " + toDegrees(longitude, longitude >= 0 ? 'E' : 'W');
	}

	private static String toDegrees(double value, char hemisphere) {
		double abs = Math.abs(value);
		// Works on the absolute value, and the sign becomes the hemisphere letter. Example: 52.52
		// gives 52°, 31.2' and then 12.00".
		int degrees = (int) abs;
		double minutesFull = (abs - degrees) * 60;
		int minutes = (int) minutesFull;
		double seconds = (minutesFull - minutes) * 60;
		// Locale.ROOT keeps a decimal point whatever the user's locale is.
		return String.format(Locale.ROOT, "%d°%02d'%05.2f\"%c", degrees, minutes, seconds, hemisphere);
	}
}
