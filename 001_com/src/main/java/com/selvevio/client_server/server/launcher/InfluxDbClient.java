package com.selvevio.client_server.server.launcher;

import com.selvevio.client_server.server.ServerSettings;
import com.selvevio.smartOffice.model.smartOfficeModel.DataPoint;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.influxdb.InfluxDB;
import org.influxdb.InfluxDBException;
import org.influxdb.InfluxDBFactory;
import org.influxdb.dto.Point;
import org.influxdb.dto.Pong;
import org.influxdb.dto.Query;
import org.influxdb.dto.QueryResult;
import org.influxdb.dto.QueryResult.Result;

/**
 * Holds the InfluxDB connection as a singleton. When replicationMode is "slave" or no databaseUrl is
 * set no connection is made, and isConnected and checkAuthorization report true.
 */
public class InfluxDbClient {

	private static InfluxDbClient 	influxDbClient;
	private String 					dbUrl = "";
	private String					dbUser = "";
	private String					dbPassword = "";
	private String					dbName = "";
	private boolean					isInfluxDbUsed;
	private InfluxDB				influxDB;
	
	private InfluxDbClient () {
		this.loadConfiguration();
		if (isInfluxDbUsed) {
			this.connect();
		}
	}
	
	private void loadConfiguration () {
		ServerSettings configuration = ServerSettings.getServerSettingsInstance();
		// Only the exact value "slave" turns InfluxDB off. A missing key counts as master. Without a
		// databaseUrl InfluxDB is not set up (the server then does not connect it either).
		this.isInfluxDbUsed = !configuration.getConfiguration().getProperty ("replicationMode", "master").equals ("slave")
				&& configuration.getConfiguration().getProperty ("databaseUrl") != null;
		if (isInfluxDbUsed) {
			// Plain http from host and port. A missing property becomes the text "null" in the
			// URL.
			this.dbUrl = "http://" + configuration.getConfiguration().getProperty ("databaseUrl") + ":" + configuration.getConfiguration().getProperty ("databasePort");
			this.dbUser = configuration.getConfiguration().getProperty ("databaseUsername");
			this.dbPassword = configuration.getConfiguration().getProperty ("databasePassword");
			this.dbName = configuration.getConfiguration().getProperty ("databaseName");
		}		
	}
	
	public static InfluxDbClient getInfluxDbClient () {
		if (influxDbClient == null) {
			influxDbClient = new InfluxDbClient ();
		}
		return InfluxDbClient.influxDbClient;
	}
	
	public boolean connect () {
		if ((this.influxDB == null) && (this.isInfluxDbUsed)) {
			this.influxDB = InfluxDBFactory.connect (this.dbUrl, this.dbUser, this.dbPassword);
		}		
		return this.isConnected();
	}
	
	public void disconnect () {
		// Clears the static instance, so the next getInfluxDbClient call builds a new one from the
		// current settings.
		if (influxDbClient != null) {
			influxDbClient.influxDB = null;
			influxDbClient = null;
		}	
	}
	
	public boolean reload () {
		this.disconnect();
		influxDbClient = new InfluxDbClient();
		return this.influxDbClient.connect();
	}
	
	public boolean isConnected () {
		if (!isInfluxDbUsed) {
			return true;
		}
		if (this.influxDB != null) {
			Pong response = this.influxDB.ping();
			// A version of "unknown" is treated as unreachable.
			if ((response != null) && (!response.getVersion().equalsIgnoreCase ("unknown"))) {
				return true;
			}
		}	
		return false;
	}
	
	public boolean checkAuthorization () {
		if (this.isConnected()) {
			try {
				// Rights are probed by running CREATE and then DROP for dbName, the DROP only when
				// the database did not exist before. Only an InfluxDBException counts as missing rights.
				boolean existedBefore = this.isDbExists();
				Query query = new Query ("CREATE DATABASE " + this.dbName);
				this.influxDB.query (query);
				if (!existedBefore) {
					query = new Query ("DROP DATABASE " + this.dbName);
					this.influxDB.query (query);
				}
			}	
			catch (InfluxDBException e) {
				return false;
			}
		}
		// Also true when not connected.
		return true;
	}
	
	public boolean isDbExists () {
		boolean isDbExists = false;
		if (this.isConnected()) {
			Query query = new Query ("SHOW DATABASES");
			QueryResult qRes = this.influxDB.query (query);
			Result result = qRes.getResults().get (0);
			try {
				// Each row of the result holds one database name
				for (List<Object> row : result.getSeries().get(0).getValues()) {
					if (this.dbName.equals (row.get(0))) {
						isDbExists = true;
						break;
					}
				}
			}
			catch (Exception e) {}
		}		
		return isDbExists;
	}
	
	public boolean isInfluxDbUsed () {
		return this.isInfluxDbUsed;
	}
	
	public void write (DataPoint dataPoint) {
		Point point = Point.measurement (dataPoint.getMetricFamily().toString())
			    .time (dataPoint.getTime(), TimeUnit.MILLISECONDS)
			    .tag ("buildingId", Long.toString (dataPoint.getBuildingId()))		
			    .addField ("value", dataPoint.getValue())
			    .build();
		if (dataPoint.isAecEmulated()) {
			// AEC-emulated points go to the "moa" retention policy, and all others to the database
			// default.
			this.influxDB.write (this.dbName, "moa", point);
		}
		else {
			this.influxDB.write (this.dbName, null, point);
		}
	}
}
