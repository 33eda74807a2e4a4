/*
 * Serves the server administration endpoints under /server/v1.0. They read and set the levels of
 * the two device loggers, read and replace server properties, and list local IPv4 and IPv6
 * addresses with a wildcard entry. They also report start time, uptime and database size, return
 * release info and init logs, and send a test email. Each handler keeps no state of its own and
 * works on process-wide singletons on each call, so the handlers need no call order.
 */
package com.selvevio.client_server.server.restApi.controller.nmp;

import com.selvevio.ReleaseInfo;
import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.client_server.server.ServerSettings;
import com.selvevio.client_server.server.restApi.model.nmp.ServerStatusDto;
import com.selvevio.eventManager.ServerInitLog;
import com.selvevio.eventManager.ServerInitLogs;
import com.selvevio.log.NmpLogManager;
import com.selvevio.network.EmailDelivery;

import java.io.File;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

import io.swagger.annotations.ApiOperation;

@RestController
@RequestMapping("/server/v1.0")
public class ServerController {
	
	@GetMapping("/logging")
    public Map<String, String> getLoggingParams(){
        // the same two loggers that /logging/{devicePoll}/{deviceDiscovery} sets
        Map<String, String> params = new HashMap<>();
        params.put("devicePoll", getLoggerLevelName(NmpLogManager.DefaultLogger.DevicePoll.name()));
        params.put("deviceDiscovery", getLoggerLevelName(NmpLogManager.DefaultLogger.DeviceDiscovery.name()));
        return params;
    }

    /**
     * A logger without its own level reports the level it inherits from its parents.
     */
    private String getLoggerLevelName(String loggerName) {
        // Looks the logger up in the JDK LogManager first and falls back to NmpLogManager, so a
        // logger registered with either one is found.
        Logger logger = LogManager.getLogManager().getLogger(loggerName);
        if (logger == null)
            logger = NmpLogManager.getLogManager().getLogger(loggerName);
        // Example: if DevicePoll has no level of its own and its parent, the root logger, is at
        // WARNING, the loop stops at the root and "WARNING" is returned; INFO comes back only when
        // no logger in the chain has a level.
        while (logger != null && logger.getLevel() == null)
            logger = logger.getParent();
        return logger != null ? logger.getLevel().getName() : Level.INFO.getName();
    }

	/**
	 * Level names come in as path segments, so GET /logging/FINE/INFO sets DevicePoll to FINE and
	 * DeviceDiscovery to INFO.
	 */
	@GetMapping("/logging/{devicePoll}/{deviceDiscovery}")
    public void changeLoggingSettings(@PathVariable String devicePoll, @PathVariable String deviceDiscovery){

        NmpLogManager.getLogManager().setLoggerLevel(NmpLogManager.DefaultLogger.DeviceDiscovery.name(), deviceDiscovery);
        NmpLogManager.getLogManager().setLoggerLevel(NmpLogManager.DefaultLogger.DevicePoll.name(), devicePoll);
    }

    @GetMapping(value = "/server_configuration", produces = "application/json;charset=UTF-8")
    @ResponseBody
    public Properties server_configuration(HttpServletResponse res) {
        Properties conf = ServerSettings.getServerSettingsInstance().getConfiguration();
        return conf;
    }

    @PostMapping("/server_configuration")
    public boolean changeConfiguration(@RequestBody Map<String, String> attributes) {

        // Properties rejects null values, so an attribute sent as JSON null raises
        // NullPointerException here; the boolean returned is whatever setProperties reports.
        Properties properties = new Properties();
        for (Map.Entry<String, String> entry : attributes.entrySet()) {
            properties.setProperty(entry.getKey(), entry.getValue());
        }
        return ServerSettings.getServerSettingsInstance().setProperties(properties);
    }

    /**
     * This path uses an underscore and returns only the SBM flag; the full ReleaseInfo object is
     * served at /release-info.
     */
    @GetMapping("/release_info")
    public boolean isSbm() {
    	return ReleaseInfo.getReleaseInfo().isSBM();
    }

	@GetMapping("/server_configuration/ipV4interfaces")
	public List<String> getIpv4Interfaces() {
		ArrayList<NetworkInterface> nets_list = null;
		List<String> nets_list_string = new ArrayList<>();

		try
		{
			// If listing the interfaces throws SocketException, the catch leaves the list empty
			// and it is returned without the wildcard entry.
			Enumeration<NetworkInterface> nets=NetworkInterface.getNetworkInterfaces();
			nets_list = Collections.list(nets);
			if(nets_list != null) {
				for(NetworkInterface netint : nets_list) {
					Enumeration <InetAddress> inetAddresses = netint.getInetAddresses();

					for(InetAddress inetAddress : Collections.list(inetAddresses)) {
						if(inetAddress instanceof Inet4Address)
							nets_list_string.add(inetAddress.toString().replaceAll("/", ""));
					}
				}
				// The wildcard address is appended once, after all interface addresses.
				nets_list_string.add("0.0.0.0");
				return nets_list_string;
			}
		} catch (java.net.SocketException e) {
		}
		return nets_list_string;
	}

	@GetMapping("/server_configuration/ipV6interfaces")
	public List<String> getIpv6Interfaces() {
		ArrayList<NetworkInterface> nets_list = null;
		List<String> nets_list_string = new ArrayList<>();

		try
		{
			Enumeration<NetworkInterface> nets=NetworkInterface.getNetworkInterfaces();
			nets_list = Collections.list(nets);
			if(nets_list != null) {
				for(NetworkInterface netint : nets_list) {
					Enumeration <InetAddress> inetAddresses = netint.getInetAddresses();
					for(InetAddress inetAddress : Collections.list(inetAddresses)) {
						if(inetAddress instanceof Inet6Address) {
							// A scoped address carries a zone after "%". The index is taken on the
							// unstripped string, whose leading "/" shifts it by one, hence the -1:
							// "/fe80::1%lo" has "%" at 8, and "fe80::1%lo".substring(0, 7) gives
							// "fe80::1".
							if(inetAddress.toString().indexOf("%") != -1)
								nets_list_string.add(inetAddress.toString().replaceAll("/", "").substring(0, inetAddress.toString().indexOf("%") - 1));
							else
								nets_list_string.add(inetAddress.toString().replaceAll("/", ""));
						}
					}
				}
				nets_list_string.add("0:0:0:0:0:0:0:0");
				return nets_list_string;
			}
		} catch (SocketException e) {
		}
		return nets_list_string;
	}

	@GetMapping("/server-init-logs")
    public List<ServerInitLog> getServerLogs() {
		ServerInitLogs serverLogs = ServerInitLogs.getServerInitLogs();
	return serverLogs.getServerInitLogsList();
	}

	@GetMapping("/server-status")
	public ServerStatusDto getServerStatus() {
		ServerStatusDto serverStatusDto = new ServerStatusDto();
		serverStatusDto.setServerStartTime(ServerSettings.getServerSettingsInstance().getServerStartTimeStamp());
		serverStatusDto.setServerUptime(ServerSettings.getServerSettingsInstance().getServerUptime());
		// The database size is the total size of the files under appDataPath + "/database", turned
		// into text by humanReadableByteCount.
		serverStatusDto.setServerDatabaseSize(ApplicationLogic.humanReadableByteCount(FileUtils.sizeOfDirectory(
				new File(ApplicationLogic.getApplicationLogicInstance().getAppDataPath()+"/database")), true));
		return serverStatusDto;
	}

	@GetMapping("/events-severity-style")
	@ApiOperation("Get event severity style")
	public String getEventSeverityStyle()
	{
		// SYSLOG or ITU, as EventsConfig reads it on the server
		return ServerSettings.getServerSettingsInstance().getConfiguration().getProperty("eventsSeverityStyle", "SYSLOG");
	}


	@PostMapping("/send-test-email")
	@ApiOperation("Send test email")
	public void sendTestEmail(@RequestBody Map<String, String> map, HttpServletResponse response){
		// The SMTP settings under test (smtpAddr, smtpUser, smtpPass, smtpAuthReq, smtpEncrypt,
		// smtpPort, smtpMail, smtpRec1..3) are taken over before the mail is sent, as the
		// desktop client's test button does.
		if (map != null)
			ApplicationLogic.getApplicationLogicInstance().getApplicationConfigData().putAll(map);
		EmailDelivery ed = EmailDelivery.getEmailDelivery(false);
		ed.setupEmailDelivery();
		String error = ed.sendMessageNow("Message from NMP Server", "Test message from NMP...");
		// sendMessageNow returns null on success and an error text otherwise; that text becomes
		// the message of a 400 response, and the settings merged above stay in the configuration
		// either way.
		if (error != null) {
			try {
				response.sendError(HttpServletResponse.SC_BAD_REQUEST, error);
			} catch (IOException e) {
				// If the error response cannot be written, the IOException is only logged and the
				// handler returns normally.
				NmpLogManager.getLogManager().debugLog(e);
			}
		} else {
			response.setStatus(HttpServletResponse.SC_OK);
		}
	}
	
	@GetMapping("/release-info")
	@ApiOperation("Get release info")
	public ReleaseInfo getReleaseInfo()
	{
		return ReleaseInfo.getReleaseInfo();
	}
}
