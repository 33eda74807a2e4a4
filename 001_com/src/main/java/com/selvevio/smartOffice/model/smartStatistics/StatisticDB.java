package com.selvevio.smartOffice.model.smartStatistics;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * The statistics database of the smart directors' histories (tables DirectorHistory,
 * HistoryDetails, HistoryDataTemporary, HistoryDataHourly and HistoryDataDaily).
 */
public final class StatisticDB {

	/** Table name and its definition, in the order they are created. */
	private static final String[][] TABLES = {
			{ "DIRECTORHISTORY", "CREATE TABLE APP.DirectorHistory (ID INT NOT NULL GENERATED ALWAYS AS IDENTITY, DIRECTOR_IP VARCHAR(64) NOT NULL, PRIMARY KEY (ID))" },
			{ "HISTORYDETAILS", "CREATE TABLE APP.HistoryDetails (ID INT NOT NULL GENERATED ALWAYS AS IDENTITY, DIRECTOR_ID INT NOT NULL, HISTORY_NAME VARCHAR(128) NOT NULL, "
					+ "DOTSTRING VARCHAR(255), UNIT VARCHAR(32), HISTORY_START TIMESTAMP, LAST_UPDATE TIMESTAMP, MODE INT, PRIMARY KEY (ID))" },
			{ "HISTORYDATATEMPORARY", "CREATE TABLE APP.HistoryDataTemporary (HISTORYDETAILS_ID INT NOT NULL, TIME TIMESTAMP NOT NULL, VALUE REAL, PRIMARY KEY (HISTORYDETAILS_ID, TIME))" },
			{ "HISTORYDATAHOURLY", "CREATE TABLE APP.HistoryDataHourly (HISTORYDETAILS_ID INT NOT NULL, TIME TIMESTAMP NOT NULL, MIN_VAL REAL, MAX_VAL REAL, SUM_VAL DOUBLE, "
					+ "COUNT_SAMPLES INT, PRIMARY KEY (HISTORYDETAILS_ID, TIME))" },
			{ "HISTORYDATADAILY", "CREATE TABLE APP.HistoryDataDaily (HISTORYDETAILS_ID INT NOT NULL, DATE DATE NOT NULL, MIN_VAL REAL, MAX_VAL REAL, SUM_VAL DOUBLE, "
					+ "COUNT_SAMPLES INT, PRIMARY KEY (HISTORYDETAILS_ID, DATE))" } };

	/**
	 * Sync state of a director or one of its histories. Stored as the ordinal in
	 * HistoryDetails.MODE, so the order of the constants must not change.
	 */
	public enum DirectorMode {
		/** Not synced yet: all stored data and the history files are loaded on the next sync. */
		NEW,
		/** Synced: only the newest samples from the status XML are merged. */
		ONLINE,
		/** Unreachable or without history: the next successful sync reloads everything. */
		OFFLINE
	}

	private StatisticDB() {
	}

	/**
	 * Creates the statistics tables that the database does not have yet.
	 */
	public static synchronized void createTables(Connection connection) throws SQLException {
		// Tables are created in array order. A failure throws and leaves the later tables for the
		// next call.
		for (String[] table : TABLES) {
			// Unquoted names in the CREATE statements are stored in upper case, so the lookup uses
			// that form. An existing table is left as it is, even if its columns differ.
			try (ResultSet tables = connection.getMetaData().getTables(null, "APP", table[0], null)) {
				if (tables.next())
					continue;
			}
			try (Statement statement = connection.createStatement()) {
				statement.executeUpdate(table[1]);
			}
		}
	}
}
