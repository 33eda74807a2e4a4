package com.selvevio.client_server.server.fias.client;

import com.selvevio.client_server.server.ServerSettings;
import com.selvevio.eventManager.EventManager;
import com.selvevio.eventManager.EventsConfig;
import com.selvevio.eventManager.ServerInitLogs;

/**
 * <p>
 * The manager of the FIAS client (POS->FIAS commands).
 * </p>
 *
 */
public class FiasClientManager
{
	/** instance of the FiasClientManager*/
	private static FiasClientManager  fiasClientManager = null;
	
	/**
	 * <p>Returns the current {@link FiasClientManager} instance.</p>
	 * @return The current {@link FiasClientManager} instance
	 */
	public static FiasClientManager  getFiasClientManager()
	{
		// Created on the first call and reused afterwards.
		if( fiasClientManager==null )
			fiasClientManager = new FiasClientManager();
		return fiasClientManager;
	}
	
	/** The instance of this fias client*/
	private FiasClient  fiasClient = null;
	
	/**
	 * <p>Creates a new instance of the {@link FiasClientManager}</p>
	 */
	private FiasClientManager(){}
	
	/**
	 * <p>Starts the Fias Client.</p>
	 * @return True if the FIAS client connected successfully.
	 */
	public boolean startFiasClient()
	{
		ServerInitLogs.getServerInitLogs().addMessage(EventsConfig.Relevance.INFO, EventsConfig.Severity.NOTICE,  "FIAS Client: starting...");
		
		boolean  fiasStatus;
		// initialize, listen and start link check
		fiasClient = new FiasClient( this );
		// Defaults apply when the settings lack the keys.
		fiasClient.setFiasServerName(  ServerSettings.getServerSettingsInstance().getConfiguration().getProperty("fiasServerName", "0.0.0.0") );
		// A non-numeric port makes parseInt throw NumberFormatException out of this method before
		// any client connects.
		fiasClient.setFiasServerPort( Integer.parseInt(ServerSettings.getServerSettingsInstance().getConfiguration().getProperty("fiasServerPort", "0")) );
		fiasStatus = fiasClient.init();
		if( fiasStatus )
		{
			fiasClient.listen();
			fiasClient.startLinkCheck(); // heartbeat....
			
			ServerInitLogs.getServerInitLogs().addMessage(EventsConfig.Relevance.POSITIVE, EventsConfig.Severity.INFO,  "FIAS Client: started");
			
			return true;
		}
		else
		{
			// Started even on failure, so the heartbeat retries init every 30 s and starts
			// listening once it connects.
			fiasClient.startLinkCheck(); // heartbeat....
			
			ServerInitLogs.getServerInitLogs().addMessage(EventsConfig.Relevance.NEGATIVE, EventsConfig.Severity.ERROR,  "FIAS Client: not started");
			return false;
		}
	}
	
	/**
	 * <p>Stops the Fias Client, if it is running.</p>
	 */
	public void stopFiasClient()
	{
		if (fiasClient != null) 
		{
			ServerInitLogs.getServerInitLogs().addMessage(EventsConfig.Relevance.INFO, EventsConfig.Severity.NOTICE,  "FIAS Client: stop");
			fiasClient.stop();
		}
	}
	
	/**
	 * <p>Reloads the Fias Client.</p>
	 * 
	 * @return False if the FIAS client is enabled but could not be started, otherwise true.
	 */
	public boolean reload()
	{
		// Stays true when the client is disabled, since only a failed start counts as failure.
		boolean  status = true;
		
		// stop the FIAS client
		stopFiasClient();
		
		// start the FIAS client
		ServerSettings  configuration = ServerSettings.getServerSettingsInstance();
		String  fiasClientEnabled = configuration.getConfiguration().getProperty("fiasClientEnabled", "false");
		// Case-sensitive: only the exact string "true" enables the client.
		if( fiasClientEnabled.equals("true") )
		{
			status = startFiasClient();
		}
		
		return status;
	}
	
	/**
	 * <p>Synchronize the database of the Fias client.</p>
	 */
	public void forceDatabaseSync()
	{
		if( fiasClient!=null )
			fiasClient.databaseSync();
	}
	
	/**
	 * <p>Returns the connection status of the Fias client.</p>
	 * 
	 * @return Connection status of hotel FIAS server
	 */
	public boolean isConnected()
	{
		// False as well before any client has been created.
		if( fiasClient!=null && fiasClient.isConnected() )
			return true;
		
		return false;
	}
	
	/** the last FIAS connection status*/
	private boolean  lastFiasConnectionStatus = false;
	
	/**
	 * Broadcasts a Smart Office Fias Event if the Fias Client Status has changed
	 */
	public void broadcastFiasClientStatus()
	{
		boolean  isConnected = this.isConnected();
		// XOR is true only on a state change: last false and now true fires event 23, last true
		// and now false fires event 26, repeated equal states fire nothing.
		boolean  statusChanged = lastFiasConnectionStatus ^ isConnected;
		lastFiasConnectionStatus = isConnected;
		if( statusChanged )
		{
			EventManager.getEventManager().event(
				EventsConfig.Source.SMART_OFFICE,
				"FiasClient",
				(isConnected?23:26),
				EventManager.getEventManager().getEventConfiguration((isConnected?23:26)),
				"FIAS Client "+(isConnected?"connected...":"disconnected..."),
				true );
		}
	}
}
