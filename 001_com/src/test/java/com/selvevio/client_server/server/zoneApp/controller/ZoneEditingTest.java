/*
 * Starts a server database in a temporary folder, initializes the smart office controller and
 * calls SbmZonesApiRestController directly, with Zone objects parsed by a Jackson mapper built
 * with Spring's defaults. A zone is added, read back from getZones as JSON, edited in that JSON
 * and sent to updateZone, and the stored result is checked, including the value map row count in
 * ZoneJpaController. The test then checks that a zone with an over-long title is refused while a
 * later zone is still stored. It also calls the private shape method by reflection and checks that
 * a temporary negative id maps to the stored shape's id. The database is stopped in finally even
 * when an assertion fails.
 */
package com.selvevio.client_server.server.zoneApp.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.selvevio.client_server.server.launcher.DerbyDb;
import com.selvevio.client_server.server.launcher.TestServerDatabase;
import com.selvevio.client_server.server.restApi.zonesController.SbmZonesApiRestController;
import com.selvevio.client_server.server.zoneApp.model.Zone;
import com.selvevio.client_server.server.zoneApp.shape.ShapesWrapper;
import com.selvevio.smartOffice.controller.SmartOfficeController;

import java.lang.reflect.Method;
import java.nio.file.Path;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.http.converter.json.Jackson2ObjectMapperBuilder;

/**
 * The zones view's requests, with their JSON bodies read as Spring MVC reads them: a zone is
 * added, sent back edited (title, value map, one entry replaced) and stored as edited; shapes are
 * added with the web client's temporary ids.
 */
class ZoneEditingTest {

	@TempDir
	static Path serverFolder;

	@Test
	void zoneIsAddedEditedAndGetsShapes() throws Exception {
		DerbyDb db = TestServerDatabase.start(serverFolder);
		try {
			SmartOfficeController.getSmartOfficeController().init();
			// Spring's builder does not treat unknown JSON properties as an error, so the JSON
			// that getZones returns can be parsed back into a Zone unchanged.
			ObjectMapper mapper = Jackson2ObjectMapperBuilder.json().build();
			SbmZonesApiRestController zones = new SbmZonesApiRestController();

			zones.addZone(mapper.readValue("{\"zoneTitle\":\"Hall\",\"zoneType\":\"climate\",\"data\":[{\"classType\":\"sensor\","
					+ "\"dataName\":\"T\",\"ctrlID\":\"127.0.0.1\",\"dataMode\":\"READ\",\"dataType\":\"t\",\"dataSubType\":\"s\","
					+ "\"dataValueType\":\"value\",\"viewIndex\":0,\"device\":\"d1\",\"instance\":\"1\",\"dpClassName\":\"Temperature\","
					+ "\"zoneDataValues\":[{\"mapKey\":\"0\",\"mapValue\":\"off\"}],"
					+ "\"zoneComponent\":{\"componentType\":\"gauge\",\"componentConfig\":\"{}\"}}]}", Zone.class), null, null);
			// getZones answers a JSON array string; the zone just added is the only one, so it
			// sits at index 0.
			JSONObject zone = new JSONArray(zones.getZones(null, null)).getJSONObject(0);
			assertEquals("off", zone.getJSONArray("data").getJSONObject(0).getJSONArray("zoneDataValues").getJSONObject(0).getString("mapValue"));

			zone.put("zoneTitle", "Hall 2");
			JSONObject sensor = zone.getJSONArray("data").getJSONObject(0);
			sensor.getJSONArray("zoneDataValues").getJSONObject(0).put("mapValue", "OFF");
			// The actor is built from the sensor's serialized text, so editing it leaves the
			// sensor object untouched.
			JSONObject actor = new JSONObject(sensor.toString()).put("classType", "actor").put("dataName", "A");
			actor.remove("dataID");
			// The data array now holds the edited sensor, which still has its dataID, and the
			// actor without one; the assertions below expect both to be stored.
			zone.put("data", new JSONArray().put(sensor).put(actor));
			// The zone id is taken from the JSON that getZones returned, not from the addZone
			// call.
			zones.updateZone(zone.getLong("zoneID"), mapper.readValue(zone.toString(), Zone.class), null, null);

			JSONObject edited = new JSONArray(zones.getZones(null, null)).getJSONObject(0);
			assertEquals("Hall 2", edited.getString("zoneTitle"));
			assertEquals(2, edited.getJSONArray("data").length());
			assertEquals("OFF", edited.getJSONArray("data").getJSONObject(0).getJSONArray("zoneDataValues").getJSONObject(0).getString("mapValue"));
			assertEquals("actor", edited.getJSONArray("data").getJSONObject(1).getString("classType"));
			// the replaced value map row is gone, the new entry's copy is stored
			assertEquals(2, ZoneJpaController.getSbmJpaController().getAllZoneDataValues().size());

			// a zone whose title is longer than its column is not stored; the next zone still is
			assertNull(zones.addZone(mapper.readValue("{\"zoneTitle\":\"" + "H".repeat(300) + "\",\"zoneType\":\"climate\",\"data\":[]}", Zone.class), null, null));
			assertNotNull(zones.addZone(mapper.readValue("{\"zoneTitle\":\"Lobby\",\"zoneType\":\"climate\",\"data\":[]}", Zone.class), null, null));
			// Two zones: the edited one and the later zone; the zone with the 300-character title
			// is not counted.
			assertEquals(2, new JSONArray(zones.getZones(null, null)).length());

			// The method is private, so it is looked up with its exact parameter types, and
			// setAccessible lets the test call it.
			Method addAndEdit = SbmZonesApiRestController.class.getDeclaredMethod("addNewShapesEditOldShapes", ShapesWrapper.class, String.class);
			addAndEdit.setAccessible(true);
			// The answer is a JSON object keyed by each temporary id, here "-5", whose value is
			// the id the stored shape received.
			JSONObject newIds = new JSONObject((String) addAndEdit.invoke(zones, mapper.readValue(
					"{\"shapes\":[{\"id\":-5,\"name\":\"S\",\"location\":\"7\",\"shapeRef\":\"M0 0\"}],\"shapesRemoved\":[]}", ShapesWrapper.class), "7"));
			JSONObject shape = new JSONArray(zones.getShapes(null)).getJSONObject(0);
			// The stored id is read as an int and turned into a string to match the value stored
			// under "-5".
			assertEquals(String.valueOf(shape.getInt("id")), newIds.getString("-5"));
			assertEquals("M0 0", shape.getString("shapeRef"));
		} finally {
			db.stopNmpServerDatabase();
			// Clearing derby.system.home after the database stops keeps this folder from reaching
			// later tests in the same JVM.
			System.clearProperty("derby.system.home");
		}
	}
}
