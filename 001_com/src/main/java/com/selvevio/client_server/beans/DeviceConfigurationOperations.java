/*
 * Remote business interface implemented by DeviceConfigurationOperationsBean. Most methods take a
 * device by its address in the server's device list and report success as a boolean; the export
 * returns a status code and the search returns IP settings. The long runs of boolean flags choose
 * which configuration parts are restored. The RMA exchange is importAndSaveRmaDeviceConfig
 * followed by applyRmaConfiguration.
 */
package com.selvevio.client_server.beans;

/**
 * Remote interface of the DeviceConfigurationOperations EJB: device configuration backup, restore
 * and RMA exchange done by the NMP Server for an NMP Client.
 */
public interface DeviceConfigurationOperations {

	boolean isDeviceAccessible(String deviceAddress);

	int exportSingleDeviceConfiguration(String configName, String deviceAddress, String user, boolean overwrite);

	boolean importSingleDeviceConfiguration(int configId, String configName, String deviceAddress, String user, boolean replaceName,
			boolean portSet, boolean deviceSet, boolean poeSet, boolean prioSet, boolean vlanSet, boolean snmpSet, boolean pacSet,
			boolean radiusSet, boolean syslogSet, boolean stpSet, boolean igmpSet, boolean userInterfacesSet, boolean cdpSet,
			boolean rtcSet, boolean lacpSet, boolean msp1000Set, boolean snmpOverwriteG6SnmpEngineId);

	String[] searchDeviceConfiguration(String deviceToSearch);

	boolean importAndSaveRmaDeviceConfig(String deviceAddress, String user, String configurationIp);

	boolean importLastSingleDeviceConfigurationByIp(String deviceAddress, String user, String configurationIp,
			boolean portSet, boolean deviceSet, boolean poeSet, boolean prioSet, boolean vlanSet, boolean snmpSet, boolean pacSet,
			boolean radiusSet, boolean syslogSet, boolean stpSet, boolean igmpSet, boolean userInterfacesSet, boolean cdpSet,
			boolean rtcSet, boolean lacpSet, boolean msp1000Set, boolean snmpOverwriteG6SnmpEngineId, boolean apply);

	boolean changeDeviceIpAddress(String deviceAddress, String[] ipConfiguration);

	boolean applyRmaConfiguration(String deviceName, String deviceAddress, String configurationIp, String user);
}
