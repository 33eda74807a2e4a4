/*
 * Two tests run on a Derby database that TestServerDatabase starts in the temporary server folder,
 * each stopping it again in its finally block. The first hands devices to the
 * SmartOfficeController poll and then asks HistoryDBController, over a DbConnector connection,
 * which addresses got a director history row. The second builds nested maps of hourly and daily
 * rows keyed by details id and then by timestamp, inserts them in one call and counts the stored
 * rows with plain SQL.
 */
package com.selvevio.smartOffice.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvevio.client_server.dbConnection.DbConnector;
import com.selvevio.client_server.server.launcher.DerbyDb;
import com.selvevio.client_server.server.launcher.TestServerDatabase;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceDataBeans.ModBusDeviceObject;
import com.selvevio.smartOffice.controller.smartStatistics.HistoryDBController;
import com.selvevio.smartOffice.model.smartStatistics.HistoryDataDaily;
import com.selvevio.smartOffice.model.smartStatistics.HistoryDataHourly;
import com.selvevio.smartOffice.model.smartStatistics.StatisticDB;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.time.LocalDateTime;
import java.util.HashMap;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SmartOfficeControllerStatisticsTest {

	/**
	 * The field is static, so JUnit makes one folder for the whole class and both tests start the
	 * database on that same folder.
	 */
	@TempDir
	static Path serverFolder;

	/**
	 * The server's poll hands a director on to the statistics (an unreachable one gets its row and
	 * OFFLINE), a modbus controller not.
	 */
	@Test
	void serverPollRegistersOnlyDirectorsInTheStatistics() throws Exception {
		// Started before the try, so the finally block only stops a database that did start.
		DerbyDb db = TestServerDatabase.start(serverFolder);
		try {
			// status 2 counts as a director and is not contacted (192.0.2.0/24 is a documentation range)
			DeviceObject director = new DeviceObject("192.0.2.10");
			director.setDeviceStatus(2, false);
			// The assertions below read the history mode and the history id that this call leaves
			// on the device object.
			SmartOfficeController.getSmartOfficeController().updateSmartDeviceStatus(director);

			assertEquals(StatisticDB.DirectorMode.OFFLINE, director.directorHistoryMode);
			// a modbus controller is a smart device as well, but logs no director histories
			DeviceObject modbusController = new ModBusDeviceObject("192.0.2.20", 502, 0, "controller");
			SmartOfficeController.getSmartOfficeController().updateSmartDeviceStatus(modbusController);
			// The try-with-resources closes the connection before the finally block stops the
			// database under it.
			try (Connection c = DbConnector.getDbConnectorInstance().getDbConnection()) {
				// The row found for the director's address must be the very row whose id the poll
				// stored on the object.
				assertEquals(director.directorHistoryId, HistoryDBController.getDirectorHistoryId(c, "192.0.2.10"));
				// The lookup gives -1 for an address with no row, which is what the modbus
				// controller's address must give.
				assertEquals(-1, HistoryDBController.getDirectorHistoryId(c, "192.0.2.20"));
			}
		} finally {
			db.stopNmpServerDatabase();
		}
	}

	/** A sync with exactly 1000 new hourly rows stores all of them. */
	@Test
	void aThousandHourlyRowsAreAllInserted() throws Exception {
		DerbyDb db = TestServerDatabase.start(serverFolder);
		try (Connection c = DbConnector.getDbConnectorInstance().getDbConnection()) {
			// Creates the statistics tables first, so both the insert and the COUNT query find the
			// hourly table.
			StatisticDB.createTables(c);
			HashMap<LocalDateTime, HistoryDataHourly> hours = new HashMap<>();
			// Each pass adds one more hour to the same start, so all 1000 keys differ and the map
			// really holds 1000 entries; a repeated key would replace an entry and the count would
			// drop.
			for (int i = 0; i < 1000; i++)
				hours.put(LocalDateTime.of(2020, 1, 1, 0, 0).plusHours(i), new HistoryDataHourly(1, 2, 3, 1));
			HashMap<Integer, HashMap<LocalDateTime, HistoryDataHourly>> hourly = new HashMap<>();
			// Details id 4711 is the HISTORYDETAILS_ID that the count query below filters on.
			hourly.put(4711, hours);
			HashMap<Integer, HashMap<LocalDateTime, HistoryDataDaily>> daily = new HashMap<>();
			// The same id gets an entry in the daily map, but with no daily rows in it.
			daily.put(4711, new HashMap<>());

			HistoryDBController.insertHourlyDailyData(c, hourly, daily);

			// Filtering on id 4711 keeps rows stored under any other id out of the count.
			try (ResultSet rs = c.createStatement().executeQuery("SELECT COUNT(*) FROM HISTORYDATAHOURLY WHERE HISTORYDETAILS_ID=4711")) {
				assertTrue(rs.next());
				assertEquals(1000, rs.getInt(1));
			}
		} finally {
			db.stopNmpServerDatabase();
		}
	}
}
