/*
 * Starts a test Derby database in a temporary folder, initialises the model controller singleton
 * and stores three data points. It then calls findFilteredDataPoints with three parameter sets.
 * The page size must follow the requested rows while the filtered amount counts every match, a
 * custom sort column must set the order, and a room-type filter that matches no rooms must give
 * null. The database is stopped in finally.
 */
package com.selvevio.smartOffice.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvevio.client_server.server.launcher.DerbyDb;
import com.selvevio.client_server.server.launcher.TestServerDatabase;
import com.selvevio.smartOffice.model.smartOfficeModel.DataPoint;
import com.selvevio.smartOffice.model.smartOfficeModel.DataPointFilterModel;
import com.selvevio.smartOffice.model.smartOfficeModel.DataPointFilterParams;
import com.selvevio.smartOffice.model.smartOfficeModel.DataPointMqttTopic;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The web's data point list: a page of the filtered data points, with the amount of all that match. */
class DataPointFilterTest {

	/**
	 * Static, so JUnit gives every test in this class one shared folder.
	 */
	@TempDir
	static Path serverFolder;

	@Test
	void aPageSortedByACustomColumnOrSearchedCountsAllMatchesInOrder() throws Exception {
		DerbyDb db = TestServerDatabase.start(serverFolder);
		try {
			SmartOfficeModelController model = SmartOfficeModelController.getSmartOfficeModelController();
			// The controller must be initialised against the started database before data points
			// can be persisted.
			assertTrue(model.init());
			List<DataPoint> dps = new ArrayList<>();
			for (int i = 1; i <= 3; i++) {
				DataPointMqttTopic dp = new DataPointMqttTopic();
				dp.setName("lamp " + i);
				dp.setMqtt_topic("hall/lamp " + i);
				// The minimum falls as i rises (lamp 1 → 3, lamp 2 → 2, lamp 3 → 1), so an
				// ascending sort on it puts lamp 3 first.
				dp.setMinValue(4 - i);
				dp.setMaxValue(10);
				dps.add(dp);
			}
			model.persistDatapoints(dps);

			DataPointFilterParams sorted = new DataPointFilterParams();
			sorted.setRows(2);
			// The sort string gives the column, the direction and the custom marker, separated by
			// commas.
			sorted.setSort("value_range_min,ASCENDING,custom");
			DataPointFilterModel page = model.findFilteredDataPoints(sorted, null);
			assertEquals(2, page.getFilteredDps().size());
			assertEquals(3, page.getFilteredAmount());
			assertEquals("lamp 3", page.getFilteredDps().get(0).getName());

			DataPointFilterParams searched = new DataPointFilterParams();
			searched.setRows(2);
			searched.setSearch("lamp");
			// All three names contain "lamp", so the search matches 3 while the page still holds
			// only 2.
			page = model.findFilteredDataPoints(searched, null);
			assertEquals(2, page.getFilteredDps().size());
			assertEquals(3, page.getFilteredAmount());

			// a room type that no room has yet: the room filter finds no ids, and no data point is selected
			DataPointFilterParams ofARoomType = new DataPointFilterParams();
			ofARoomType.setRoomType(5);
			assertNull(model.findFilteredDataPoints(ofARoomType, null));
		} finally {
			db.stopNmpServerDatabase();
		}
	}
}
