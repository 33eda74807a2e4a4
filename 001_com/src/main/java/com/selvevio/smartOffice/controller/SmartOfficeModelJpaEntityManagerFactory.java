package com.selvevio.smartOffice.controller;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.client_server.client.ClientCommands;
import com.selvevio.client_server.client.ServerConfigurations;
import com.selvevio.client_server.server.ServerSettings;
import com.selvevio.client_server.server.launcher.DerbyDb;

import java.util.HashMap;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.FlushModeType;
import javax.persistence.Persistence;

/**
 * This Class instantiate the Entity Manager Factory, with it we can get for
 * example the entity manager and the query factory. It is used singleton
 * pattern in non thread safe mode.
 */
public class SmartOfficeModelJpaEntityManagerFactory
{
	private static SmartOfficeModelJpaEntityManagerFactory smartOfficeEntityManager = null;
	
	private Map<String,String> properties=null;

	private EntityManagerFactory emfactory=null;

	/**
	 * The common entity manager.
	 */
	private EntityManager entitymanager=null;


	/**
	 * Constructor of the entity manager builder.
	 */
	private SmartOfficeModelJpaEntityManagerFactory( )
	{  
		properties= new HashMap<String, String>();

		properties.put("javax.persistence.jdbc.driver", "org.apache.derby.jdbc.ClientDriver");

		properties.put("javax.persistence.jdbc.user", DerbyDb.getDbUser());

		properties.put("javax.persistence.jdbc.password", DerbyDb.getDbPassword());
		
		properties.put("eclipselink.weaving", "static");

		properties.put("eclipselink.logging.level", "WARNING");
		
		// In client mode the schema is never created or extended, so only a standalone or server
		// instance alters tables.
		properties.put("eclipselink.ddl-generation", ApplicationLogic.getApplicationLogicInstance().nmpClientMode?"none":"create-or-extend-tables");
		
		properties.put("eclipselink.ddl-generation.output-mode", "database");		
		
		properties.put("eclipselink.jdbc.fetch-size", "256");
		
		properties.put("eclipselink.jdbc.batch-writing", "JDBC");
		properties.put("eclipselink.jdbc.batch-writing.size", "500");
		
		setConnectionURLProperty();
		
	     emfactory = Persistence.createEntityManagerFactory("EclipseLinkJpa", properties);

	     try {
	    	 entitymanager = emfactory.createEntityManager();
	     } catch (RuntimeException e) {
	    	 // a unit that could not log in is closed: EclipseLink would keep it, and the next factory would fail too
	    	 emfactory.close();
	    	 throw e;
	     }

	     // With COMMIT, pending changes are flushed at commit. Queries run inside a transaction
	     // may not see changes that have not been flushed yet.
	     entitymanager.setFlushMode(FlushModeType.COMMIT);
	}


	/**
	 * @return the SmartTopologyEntityManagerFactory
	 */
	public static SmartOfficeModelJpaEntityManagerFactory getSmartTopologyEntityManagerFactory( )
	{    
		if (smartOfficeEntityManager==null) 
			smartOfficeEntityManager = new SmartOfficeModelJpaEntityManagerFactory();

		// This runs on every lookup, but it only refreshes the properties map. The live factory
		// keeps its old URL until reloadEclipseLink() builds a new one.
		smartOfficeEntityManager.setConnectionURLProperty();
		
		return smartOfficeEntityManager;
	}
	
	/**
	 * Closes and recreates the Entity Manager Factory and the common Entity Manager.
	 */
	public void reloadEclipseLink( )
	{
		// The old manager and factory are closed before new ones are built from the refreshed
		// properties.
		close();
		setConnectionURLProperty();
		
		emfactory = Persistence.createEntityManagerFactory("EclipseLinkJpa", properties);

		try {
			entitymanager = emfactory.createEntityManager();
		} catch (RuntimeException e) {
			// a unit that could not log in is closed: EclipseLink would keep it, and the next factory would fail too
			emfactory.close();
			throw e;
		}

		entitymanager.setFlushMode(FlushModeType.COMMIT);
	}

	private void setConnectionURLProperty( )
	{
		String databaseAddress="127.0.0.1";
		String databasePort="4002";
		
		if (ApplicationLogic.getApplicationLogicInstance().nmpClientMode)
		{
			databaseAddress=ClientCommands.getClientCommands().getNmps_ip_address();
			
			databasePort=""+ServerConfigurations.dbPort;
		}
		else if (ApplicationLogic.getApplicationLogicInstance().nmpServerMode)
		{
			databaseAddress=ServerSettings.getServerSettingsInstance().getConfiguration()
					.getProperty("clientServerCommunicationInterface", "127.0.0.1");
			
			databasePort=ServerSettings.getServerSettingsInstance().getConfiguration()
					.getProperty("dbPort", "4002");
		}
		
		properties.put("javax.persistence.jdbc.url", "jdbc:derby://"+databaseAddress+":"+databasePort+"/nmp_server_db");

		// The password is read again each time, so a changed password applies on the next reload.
		properties.put("javax.persistence.jdbc.password", DerbyDb.getDbPassword());
	}

	/**
	 * This function returns the common Entity Manager.
	 * 
	 * @return the entityManager
	 */
	public EntityManager getCommonEntityManager( )
	{
		return entitymanager;
	}

	/**
	 * This function returns a newly created local Entity Manager.
	 * 
	 * @return the entityManager
	 */
	public EntityManager getLocalEntityManager( )
	{
		// Every call creates a new manager that this class does not keep. close() never closes it,
		// so the caller has to.
		EntityManager entitymanager = emfactory.createEntityManager();

		return entitymanager;
	}

	/**
	 * Close the Entity Manager and Entity Manager Factory.
	 */
	public void close( )
	{
		// after a failed reload both are closed already, and closing them again would throw
		if (entitymanager.isOpen())
			entitymanager.close();

		if (emfactory.isOpen())
			emfactory.close();
	}
}
