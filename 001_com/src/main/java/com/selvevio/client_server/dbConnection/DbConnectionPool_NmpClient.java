/*
 * Builds a DBCP pooled DataSource over Derby's network client driver, pointed at the remote
 * nmp_server_db on the host and port taken from the client settings. The constructor fixes the
 * driver, URL and credentials, and the pool exists only after setUp runs. setUp must therefore be
 * called before getConnectionPool returns anything or printStatus can print.
 */
package com.selvevio.client_server.dbConnection;

import com.selvevio.client_server.client.ClientCommands;
import com.selvevio.client_server.client.ServerConfigurations;
import com.selvevio.client_server.server.launcher.DerbyDb;

import javax.sql.DataSource;

import org.apache.commons.dbcp.ConnectionFactory;
import org.apache.commons.dbcp.DriverManagerConnectionFactory;
import org.apache.commons.dbcp.PoolableConnectionFactory;
import org.apache.commons.dbcp.PoolingDataSource;
import org.apache.commons.pool.impl.GenericObjectPool;

public class DbConnectionPool_NmpClient {

	private String DRIVER = null;
	private String URL = null;
	private String USERNAME = null;
	private String PASSWORD = null;
	private GenericObjectPool connectionPool = null;

	public DbConnectionPool_NmpClient() {
		DRIVER = "org.apache.derby.jdbc.ClientDriver";
		// The host address is read once here, so a later change to the client's server address
		// needs a new instance.
		URL = "jdbc:derby://"+ClientCommands.getClientCommands().getNmps_ip_address()+":"+ServerConfigurations.dbPort+"/nmp_server_db";
		USERNAME = DerbyDb.getDbUser();
		PASSWORD = DerbyDb.getDbPassword();
	}

	public DataSource setUp() throws Exception {
		Class.forName(DRIVER);

		connectionPool = new GenericObjectPool();
		// At most 15 connections may be borrowed at once; other pool settings keep the library
		// defaults.
		connectionPool.setMaxActive(15);
		ConnectionFactory cf = new DriverManagerConnectionFactory(URL, USERNAME, PASSWORD);
		// registers itself as the pool's object factory
		new PoolableConnectionFactory(cf,connectionPool,null,null,false,true);
		return new PoolingDataSource(connectionPool);
	}

	public GenericObjectPool getConnectionPool() {
		return connectionPool;
	}

	public void printStatus() {
		System.out.println("Max   : " + getConnectionPool().getMaxActive()  + "; " + "Active: " + getConnectionPool().getNumActive() + "; " + "Idle  : " + getConnectionPool().getNumIdle());
	}

}
