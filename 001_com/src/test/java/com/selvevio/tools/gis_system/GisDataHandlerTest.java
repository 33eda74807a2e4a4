/*
 * Checks how GisDataHandler places a fault distance on a route. The route is read from a GPX file
 * named after the device, under GIS in the app data path set first. The same handler is then used
 * to check removeFailurePoint and the degree formatter.
 */
package com.selvevio.tools.gis_system;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.tools.gis_system.gpx.beans.Waypoint;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A fibre monitor's fault distance becomes a point on the fibre's GPX route, as the trap handlers report it. */
class GisDataHandlerTest {

	@Test
	void faultDistanceIsPlacedOnTheRoute(@TempDir Path dataDir) throws Exception {
		ApplicationLogic.getApplicationLogicInstance().setAppDataPath(dataDir.toString());
		Files.createDirectories(dataDir.resolve("GIS"));
		// two legs along the equator, 0.01 degree (about 1112 m) each
		Files.write(dataDir.resolve("GIS/192.0.2.20.gpx"), ("<?xml version=\"1.0\"?><gpx version=\"1.1\" xmlns=\"http://www.topografix.com/GPX/1/1\">"
				+ "<trk><trkseg><trkpt lat=\"0\" lon=\"0\"/><trkpt lat=\"0\" lon=\"0.01\"/><trkpt lat=\"0\" lon=\"0.02\"/></trkseg></trk></gpx>").getBytes("UTF-8"));
		GisDataHandler gis = GisDataHandler.get();

		// 1667.9 m passes the first leg of about 1112 m and ends about halfway into the second
		// leg, so the point lands at longitude 0.015.
		Waypoint fault = gis.getFailurePoint(1667.9, "192.0.2.20");
		assertEquals(0.0, fault.getLatitude(), 1e-9);
		assertEquals(0.015, fault.getLongitude(), 1e-5);
		// 5000 m is beyond the route's end at about 2224 m, so the last track point is returned.
		assertEquals(0.02, gis.getFailurePoint(5000, "192.0.2.20").getLongitude(), 1e-9);
		// No GPX file exists for this device, so the call must throw.
		assertThrows(Exception.class, () -> gis.getFailurePoint(10, "192.0.2.21"));

		assertTrue(gis.removeFailurePoint("192.0.2.20"));
		// The second removal finds nothing left and returns false.
		assertFalse(gis.removeFailurePoint("192.0.2.20"));
		// 52.52 gives 52°, then 0.52×60 = 31.2 gives 31', then 0.2×60 = 12". The negative
		// longitude takes W with 13°24'36".
		assertEquals("52°31'12.00\"N 13°24'36.00\"W", gis.getFormattedLocationInDegree(52.52, -13.41));
	}
}
