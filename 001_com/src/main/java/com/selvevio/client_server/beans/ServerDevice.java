/*
 * Declares the device calls a client makes on the server, most keyed by a device address string:
 * status and data reads, polling, UDP, SNMP and telnet configuration, G6 XML resource and app
 * transfers, alarm handling and JSON API requests. Results come back as maps, byte arrays,
 * primitives or the shared G6XmlResponse and JsonApiResponseData types.
 */
package com.selvevio.client_server.beans;

import com.selvevio.device.xmlG6Switches.utilities.G6XmlResponse;
import com.selvevio.deviceOperationLogic.JsonApiResponseData;
import com.selvevio.lmmpProcessor.LmmpMsg;
import com.selvevio.network.JsonApiHttpClient;
import com.selvevio.networkAdministration.controller.activeAlarms.ActiveAlarm;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Remote interface of the ServerDeviceBean EJB: the methods that clients call on it.
 */
public interface ServerDevice {

	/**
	 * The caller passes the timestamp of its previous poll. Values are typed Object, so the caller
	 * must know the type behind each key.
	 */
	HashMap<String, Object> getAccumulatedDeviceData(String deviceAddress, long previousPollTimestamp);

	int[] getRemoteDeviceStatus(String deviceIpAddress);

	boolean isRemoteDeviceAccessible(String deviceIpAddress);

	byte[] getRemoteDeviceUdpMFrame(String deviceIpAddress);

	/**
	 * The data maps differ by source in their value type: UDP and XML data come as raw bytes per
	 * key, SNMP data as strings.
	 */
	HashMap<String, byte[]> getRemoteUdpDeviceDataMap(String deviceIpAddress);

	HashMap<String, byte[]> getRemoteXmlDeviceDataMap(String deviceIpAddress);

	byte[] getRemoteXmlDeviceData(String deviceIpAddress, String xml_id, boolean status);

	HashMap<String, String> getRemoteSnmpDeviceDataMap(String deviceIpAddress);

	/**
	 * Four nested Integer-keyed levels end in LmmpMsg values, so reaching one message takes four
	 * keys.
	 */
	HashMap<Integer, HashMap<Integer, HashMap<Integer, HashMap<Integer, LmmpMsg>>>> getRemoteTeraMileDeviceDataMap(String deviceIpAddress);

	HashMap<String, Integer> getRemoteTeraMileDeviceUnitSubtypeData(String deviceIpAddress);

	HashMap<String, String> getRemoteDevicePortDescriptionMap(String deviceIpAddress);

	HashMap<Integer, ArrayList<Boolean>> getRemoteDevicePortLinkAlarms(String deviceIpAddress);

	HashMap<Integer, Long> getRemoteDevicePortUsageMap(String deviceIpAddress);

	boolean pollRemoteDevice(String deviceIpAddress, boolean forcePoll, boolean groupPoll);

	/**
	 * Takes both a configuration data frame and a send frame under one frame id and returns an
	 * int. checkDeviceUdpDataSend instead takes an int selector and a replaceFrame flag.
	 */
	int sendDeviceUdpConfiguration(String deviceAddress, String frameId, byte[] configurationDataFrame, byte[] configurationSendFrame);

	boolean checkDeviceUdpDataSend(String deviceAddress, int what, boolean replaceFrame);

	boolean sendDeviceSnmpConfiguration(String deviceAddress, HashMap<String, String> data, int snmpVersion);

	ArrayList<String> changeDeviceTelnetPasswords(String deviceIpAddress, String currentAdminPass, String newAdminPass, String newUserPass, String newPublicPass);

	int getSwitchSecuredSessionUserLevel(String deviceIpAddress);

	boolean isSwitchSecuredSessionRequired(String deviceIpAddress);

	void logDeviceStatistics(String deviceIpAddress);

	boolean sendNewMsp1000PlatformIpConfiguration(String ipAddress, String macAddress);

	G6XmlResponse uploadXmlResourceData(String deviceIpAddress, int port, String resourceName, byte[] resource, String destination_dir);

	/**
	 * Same as the upload above, but with a second byte array, resource_short, passed beside
	 * resource.
	 */
	G6XmlResponse uploadShortXmlResourceData(String deviceIpAddress, int port, String resourceName, byte[] resource, byte[] resource_short, String destination_dir);

	byte[] downloadXmlResourceData(String deviceIpAddress, int port, String resourceName, boolean statusResource);

	byte[] downloadXmlTemplateData(String deviceIpAddress, int port, String resourceName, boolean isStatusResource);

	G6XmlResponse fireG6DeviceAction(String deviceIpAddress, HashMap<String, String> actionParameters);

	G6XmlResponse fireG6DeviceAction_cgiprgeti(String deviceIpAddress, HashMap<String, String> actionParameters);

	byte[] downloadLogTextFile(String deviceIpAddress, int port, String resourceName);

	byte[] downloadLogHistoryTextFile(String deviceIpAddress, int port, String resourceName);

	byte[] downloadCliScriptFile(String deviceIpAddress, int port, String resourceName);

	byte[] downloadScriptLogsTextFile(String deviceIpAddress, int port, String resourceName);

	byte[] downloadAppIcon(String deviceIpAddress, int port, boolean installed, String app_fname, String app_iname);

	byte[] getListOfApps(String deviceIpAddress, int port);

	boolean uploadAppFile(String deviceIpAddress, String appFileName);

	G6XmlResponse uploadCliScriptResourceData(String deviceIpAddress, int port, String resourceName, byte[] resource);

	/**
	 * Unlike the calls around them, the template lookups take group names and versions and no
	 * device address.
	 */
	byte[] getXmlConfigurationTemplate(String group_name, String version_tool, String version_group);

	byte[] getXmlStatusTemplate(String group_name, String version);

	int checkScannedDeviceType(String ipAddress, int timeOut, int ret);

	boolean removeGISFailurePoint(String addrIP);

	String getDeviceInfo(String deviceIp);

	boolean writeModbusDataPointRegister(String userName, String deviceIpAddress, long dataPointId, double newValue);

	ArrayList<ActiveAlarm> getActiveAlarmsList(String deviceIpAddress);

	/**
	 * An alarm is named by its timestamp, event group, object source, port id, object id and
	 * status subcode, all passed separately.
	 */
	boolean removeActiveAlarm(String deviceAddress, long timestamp, int eventGroup, int objSource, int objPortId, int objObjectId, int portStatusSubcode);

	boolean jsonApiConfigImport(String deviceIpAddress, byte[] config_bytes, boolean autoReboot);

	JsonApiResponseData postJsonApiData(String deviceIpAddress, String api_url, String postData);

	JsonApiResponseData putJsonApiData(String deviceIpAddress, String api_url, String putData);

	/**
	 * Unlike the other JSON API calls, the caller picks the HTTP method here and sends the file as
	 * bytes with its form-data key, file name and extra parameters.
	 */
	JsonApiResponseData uploadJsonApiFile(String deviceIpAddress, String api_url, JsonApiHttpClient.HttpMethod method, byte[] fileBytes, String formDataKey, String fileName, HashMap<String, String> params);

	JsonApiResponseData deleteJsonApiData(String deviceIpAddress, String api_url, String deleteData);

	JsonApiResponseData getJsonApiData(String deviceIpAddress, String api_url, boolean withMeta);

	/**
	 * Takes the action URL, the action name, a JSON node passed as a string, and a mode string.
	 */
	JsonApiResponseData executeJsonApiAction(String deviceIpAddress, String action_url, String action, String actionMetaJsonNodeString, String mode);
}
