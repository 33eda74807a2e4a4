/*
 * Writes and deletes rows in the DataPointHistory table over one JDBC connection held by a lazily
 * created single instance. The connection comes from DbConnector: the local connection in server
 * mode (nmpServerMode) and the remote one otherwise. An insert that fails, or finds no connection,
 * only triggers reInitDbConnection, so that value is lost and only later calls benefit from the
 * new connection.
 */
package com.selvevio.smartOffice.controller;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.client_server.dbConnection.DbConnector;
import com.selvevio.log.NmpLogManager;

import java.sql.Connection;
import java.sql.Statement;
import java.sql.Timestamp;

public class DataPointHistoryController {

	/**
	 * Single shared instance, created on the first getHistoryInstance call.
	 */
	private static DataPointHistoryController dataPointHistoryController = null;

	/**
	 * If getting the connection throws, the error is logged and dbConnection stays null; later
	 * inserts and deletes then reconnect.
	 */
	private DataPointHistoryController() {
		try {
			if (ApplicationLogic.getApplicationLogicInstance().nmpServerMode) {
				this.dbConnection = DbConnector.getDbConnectorInstance().getDbConnection();
			} else {
				this.dbConnection = DbConnector.getDbConnectorInstance().getRemoteDbConnection();
			}
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
		}
	}

	public static DataPointHistoryController getHistoryInstance() {
		if (dataPointHistoryController == null) {
			dataPointHistoryController = new DataPointHistoryController();
		}
		return dataPointHistoryController;
	}

	private Connection dbConnection = null;

	/**
	 * Each row stores the id, the current wall-clock time as Entry_time, and the value. If the
	 * connection is missing or the statement throws, the value is dropped and only a reconnect is
	 * attempted.
	 */
	public void insertHistoryValues(long id, double value) {
		if (this.dbConnection != null) {
			try {
				Statement s = dbConnection.createStatement();
				final String Query = "INSERT INTO " + "DataPointHistory" + " (" + "DP_ID" + ", " + "Entry_time" + ", "
						+ "Value" + ") VALUES (" + id + "," + "'" + new Timestamp(System.currentTimeMillis()) + "'" + ","
						+ value + ")";
				s.executeUpdate(Query);
				s.close();

			} catch (Exception e) {
				reInitDbConnection();
			}
		} else {
			reInitDbConnection();
		}
	}

	/**
	 * Removes every history row for this data point id. It reconnects first when the connection is
	 * null or closed, and a failure of the delete itself is only logged.
	 */
	public void deleteHistory(long id) {
		// check the dbConnection
		try {
			if (dbConnection == null || dbConnection.isClosed()) {
				reInitDbConnection();
			}

		} catch (Exception e) {

		}
		if (dbConnection != null) {

			try {

				Statement s1 = dbConnection.createStatement();
				final String Query1 = "DELETE FROM DataPointHistory WHERE DP_ID = " + id;
				s1.executeUpdate(Query1);
				s1.close();

			} catch (Exception e) {
				NmpLogManager.getLogManager().debugLog(e);
			}

		} else {
			reInitDbConnection();
		}

	}

	/**
	 * Set while a reconnect runs, so a nested call returns at once instead of starting a second
	 * one.
	 */
	private boolean reInitInProgress = false;

	private void reInitDbConnection() {
		if (reInitInProgress)
			return;
		else
			reInitInProgress = true;

		try {
			// The old connection is closed before it is replaced. Close errors are ignored so that
			// a new connection is still requested.
			if (dbConnection != null) {
				dbConnection.close();
				dbConnection = null;
			}
		} catch (Exception e) {
		}
		try {
			if (ApplicationLogic.getApplicationLogicInstance().nmpServerMode) {
				this.dbConnection = DbConnector.getDbConnectorInstance().getDbConnection();
			} else {
				this.dbConnection = DbConnector.getDbConnectorInstance().getRemoteDbConnection();
			}
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
		}
		// Cleared even when getting the connection failed, so a later call can try again.
		reInitInProgress = false;
	}

}
