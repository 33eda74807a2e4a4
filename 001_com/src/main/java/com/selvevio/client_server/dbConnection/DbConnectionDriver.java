package com.selvevio.client_server.dbConnection;

import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Enumeration;

/**
 * Loads the JDBC driver of the NMP database and stops it again: stopConnectionPool shuts the
 * Derby engine down, closeConnections then takes the driver off the DriverManager.
 */
public class DbConnectionDriver {

	private final String driverClassName;
	private final String urlPrefix;
	private final String user;
	private final String password;

	/**
	 * @param driverClassName JDBC driver class, loaded (and so registered) here
	 * @param urlPrefix JDBC URL prefix, e.g. "jdbc:"
	 */
	public DbConnectionDriver(String driverClassName, String urlPrefix, String user, String password) throws ClassNotFoundException {
		this.driverClassName = driverClassName;
		this.urlPrefix = urlPrefix;
		this.user = user;
		this.password = password;
		Class.forName(driverClassName);
	}

	/**
	 * Shuts the Derby engine down, which closes every open database and connection. Derby reports
	 * a clean shutdown as SQL state XJ015.
	 */
	public void stopConnectionPool() {
		try {
			// No database name plus shutdown=true stops the whole Derby engine, e.g. prefix
			// "jdbc:" gives "jdbc:derby:;shutdown=true". A successful shutdown throws, so close()
			// is normally not reached.
			DriverManager.getConnection(urlPrefix + "derby:;shutdown=true", user, password).close();
		} catch (SQLException e) {
			// Any other SQL state is a real failure and is printed.
			if (!"XJ015".equals(e.getSQLState())) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Deregisters the driver loaded by the constructor from the DriverManager.
	 */
	public void closeConnections() {
		Enumeration<Driver> drivers = DriverManager.getDrivers();
		while (drivers.hasMoreElements()) {
			Driver d = drivers.nextElement();
			// Matched by class name, so drivers of other databases stay registered.
			if (d.getClass().getName().equals(driverClassName)) {
				try {
					// This must follow stopConnectionPool: once the driver is deregistered, the
					// shutdown URL finds no suitable driver.
					DriverManager.deregisterDriver(d);
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
