/*
 * Runs one syslog receiver on a configured host and port and passes each received message to the
 * event manager. The singleton's constructor reads host and port from the server settings.
 * startServer builds a UDP config, attaches a RecorderHandler and creates a threaded server;
 * stopServer detaches the handlers and destroys that server. reload stops any running server and
 * starts it again only when the "syslogServer" property equals "enable". The three server fields
 * are set together on start and cleared together on stop, so a null syslogServer means nothing is
 * running.
 */
package com.selvevio.client_server.server.syslog;

import com.selvevio.client_server.server.ServerSettings;
import com.selvevio.client_server.server.syslog.syslog4j.server.SyslogServer;
import com.selvevio.client_server.server.syslog.syslog4j.server.SyslogServerConfigIF;
import com.selvevio.client_server.server.syslog.syslog4j.server.SyslogServerEventIF;
import com.selvevio.client_server.server.syslog.syslog4j.server.SyslogServerIF;
import com.selvevio.client_server.server.syslog.syslog4j.server.SyslogServerSessionlessEventHandlerIF;
import com.selvevio.client_server.server.syslog.syslog4j.server.impl.net.udp.UDPNetSyslogServerConfig;
import com.selvevio.client_server.server.syslog.syslog4j.util.SyslogUtility;
import com.selvevio.eventManager.EventManager;
import com.selvevio.eventManager.EventsConfig;
import com.selvevio.eventManager.ServerInitLogs;
import com.selvevio.log.NmpLogManager;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.List;

public final class SyslogServerManager {
	private String host = "127.0.0.1";
	/**
	 * Nothing in this class reassigns protocol, so checkConfig and createThreadedInstance always
	 * receive "udp".
	 */
	private String protocol = "udp";
	private int port = 514;
	private SyslogServerIF syslogServer = null;
	private SyslogServerConfigIF syslogServerConfig = null;
	protected RecorderHandler recorderEventHandler = null;

	/**
	 * volatile makes the double-checked locking in getInstance work: another thread cannot see a
	 * reference to a half-built manager.
	 */
	private static volatile SyslogServerManager instance = null;
	
	private SyslogServerManager(){
		loadSettings();
	}
	
	public static  SyslogServerManager getInstance(){
		if (instance == null) {
			synchronized (SyslogServerManager.class) {
				// The second check inside the lock stops two threads that both passed the outer
				// check from each building a manager.
				if (instance == null) {
					instance = new SyslogServerManager();
				}
			}
		}
		return instance;
	}
	
	private void loadSettings(){
		host = ServerSettings.getServerSettingsInstance().getConfiguration().getProperty("deviceInterfaceAddress", "127.0.0.1");
		try {
			// A non-numeric value such as "abc" makes parseInt throw, so the port falls back to
			// 514. The range is not checked here: 70000 parses and is only rejected later by
			// checkConfig.
			port = Integer.parseInt(ServerSettings.getServerSettingsInstance().getConfiguration().getProperty("syslogServerUdpPort", "514"));
		} catch (Exception e) {
			port = 514;
		}
	}
	
	//Start Server to receive syslog events via UDP port.
	public boolean startServer(){
		// A second call without stopServer in between finds syslogServer set, logs the error and
		// returns false.
		if((syslogServer == null) && (checkConfig(protocol, port))){
			ServerInitLogs.getServerInitLogs().addMessage(EventsConfig.Relevance.INFO, EventsConfig.Severity.NOTICE, "Syslog Server: starting...");
			recorderEventHandler = new RecorderHandler();
			syslogServerConfig = new UDPNetSyslogServerConfig();
			syslogServerConfig.setHost(host);
			syslogServerConfig.setPort(port);
			syslogServerConfig.addEventHandler(recorderEventHandler);
			syslogServer = SyslogServer.createThreadedInstance(protocol, syslogServerConfig);
			ServerInitLogs.getServerInitLogs().addMessage(EventsConfig.Relevance.POSITIVE, EventsConfig.Severity.INFO, "Syslog Server: started");
			return true;
		}else{
			ServerInitLogs.getServerInitLogs().addMessage(EventsConfig.Relevance.NEGATIVE, EventsConfig.Severity.ERROR, "Syslog Server: not started (already running or wrong configuration)");
			return false;
		}
	}
	
	public void stopServer(){
		if (syslogServer != null) {
			ServerInitLogs.getServerInitLogs().addMessage(EventsConfig.Relevance.INFO, EventsConfig.Severity.NOTICE, "Syslog Server: stop");
			// Clearing all three fields afterwards lets a later startServer pass its null check
			// again.
			syslogServerConfig.removeAllEventHandlers();
			SyslogServer.destroyInstance(syslogServer);
			recorderEventHandler = null;
			syslogServerConfig = null;
			syslogServer = null;
		}
	}
	
	public boolean reload() {
		// status stays true when the property is absent or not "enable", so a disabled server
		// counts as a successful reload. In that case the settings are not reread.
		boolean status = true;
		stopServer();
		ServerSettings configuration = ServerSettings.getServerSettingsInstance();
		if(configuration.getConfiguration().getProperty("syslogServer", "disable").equals("enable")){
			loadSettings();
			status = startServer();
		}
		return status;
	}
	
	private boolean checkConfig(String protocol, int port){
		// Port 0 and negative ports fail here, while 65535 is still accepted.
		if(port>0 && port <= 65535){
			if(protocol.equals("udp") || protocol.equals("tcp")){
				return true;
			}
		}
		return false;
	}
	
	protected class RecorderHandler implements SyslogServerSessionlessEventHandlerIF {
        private static final long serialVersionUID = 7364480542656523264L;
        
        public List<String> getRecordedEvents() {
        	return null;
        }

        @Override
		public void initialize(SyslogServerIF syslogServer) {
            //do nothing
        }
        
        public Object sessionOpened(SyslogServerIF syslogServer, SocketAddress socketAddress) {
            //do nothing
            return null;
        }
        
        public void sessionClosed(Object session, SyslogServerIF syslogServer, SocketAddress socketAddress, boolean timeout) {
            //do nothing
        }
        
        @Override
		public void destroy(SyslogServerIF syslogServer) {
            //do nothing
        }
        
        @Override
		public void event(SyslogServerIF syslogServer, SocketAddress socketAddress, SyslogServerEventIF event) {
        	InetSocketAddress addr = (InetSocketAddress) socketAddress;
            String ipAddress = addr.getAddress().getHostAddress();
            // The numeric facility is scaled to syslog's facility × 8 form before lookup, e.g.
            // facility 3 becomes 24.
            String event_text = "[Facility: " + SyslogUtility.getFacilityString(event.getFacility() * 8) + "] " + event.getMessage();
        	EventManager.getEventManager().syslogEvent(ipAddress, event.getLevel(), event_text);
        }
        
        @Override
		public void exception(SyslogServerIF syslogServer, SocketAddress socketAddress, Exception exception) {
            // Receive errors only reach the debug log; they are not rethrown or passed to the
            // event manager.
            NmpLogManager.getLogManager().debugLog(exception);
        }
    }
}
