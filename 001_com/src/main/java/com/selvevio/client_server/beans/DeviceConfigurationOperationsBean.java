/*
 * Stateless remote EJB that finds devices by address in the DevicesList singleton. Backup writing
 * and restoring go to a new DeviceConfigurationLoadSave on each call, and RMA uploads go to
 * RmaConfigurator. changeDeviceIpAddress holds the only device protocol logic here. It handles
 * UDP-managed switches and two SNMP converter types: it sends the new IP settings, blocks for tens
 * of seconds, and finds the device again, by MAC address after a DHCP change. It then re-keys the
 * device list entry.
 */
package com.selvevio.client_server.beans;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.client_server.server.userManager.UserData;
import com.selvevio.client_server.server.userManager.UserManager;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceList.DeviceConfigurationLoadSave;
import com.selvevio.deviceList.DevicesList;
import com.selvevio.deviceOperationLogic.DeviceGetSetDataSNMP;
import com.selvevio.deviceOperationLogic.DeviceSelvevioUdpGetSetData;
import com.selvevio.deviceOperationLogic.DeviceTypeAndStatus;
import com.selvevio.gui.GuiActions;
import com.selvevio.tools.rmaExchanger.RmaConfigurator;

import java.util.ArrayList;
import java.util.HashMap;

import javax.ejb.Remote;
import javax.ejb.Stateless;

/**
 * Server side of the NMP Client's device configuration tools: configuration backups stored in the
 * server database are written, restored and, for an RMA exchange, moved to the replacement device.
 */
@Stateless
@Remote
public class DeviceConfigurationOperationsBean implements DeviceConfigurationOperations {

	/**
	 * Wraps the device in a one-element list because DeviceConfigurationLoadSave works on lists.
	 * An unknown address gives an empty list, which the callers turn into a failure.
	 */
	private static ArrayList<DeviceObject> deviceAsList(String deviceAddress) {
		ArrayList<DeviceObject> deviceList = new ArrayList<DeviceObject>();
		DeviceObject device = DevicesList.getDevicesListInstance().getDeviceObject(deviceAddress);
		if (device != null) {
			deviceList.add(device);
		}
		return deviceList;
	}

	/**
	 * A null user name gives null user data and skips the UserManager lookup.
	 */
	private static UserData getUserData(String user) {
		return user != null ? UserManager.getUserManager().getUserData(user) : null;
	}

	@Override
	public boolean isDeviceAccessible(String deviceAddress) {
		DeviceObject device = DevicesList.getDevicesListInstance().getDeviceObject(deviceAddress);
		// An address missing from the device list counts as not accessible, and no device is
		// contacted.
		return device != null && device.isAccesible(5);
	}

	/**
	 * @return a DeviceConfigurationLoadSave STATUS_BACKUP_* code
	 */
	@Override
	public int exportSingleDeviceConfiguration(String configName, String deviceAddress, String user, boolean overwrite) {
		// With no device, the export stops with the error status before any backup is written.
		ArrayList<DeviceObject> deviceList = deviceAsList(deviceAddress);
		if (deviceList.isEmpty()) {
			return DeviceConfigurationLoadSave.STATUS_BACKUP_ERROR;
		}
		return new DeviceConfigurationLoadSave().writeDeviceConfig(configName, DeviceConfigurationLoadSave.MODE_BACKUP_MANUAL, deviceList, overwrite, getUserData(user));
	}

	/**
	 * Restores the backup with the id configId, or with -1 the device's own backup named
	 * configName, into the device and applies it.
	 */
	@Override
	public boolean importSingleDeviceConfiguration(int configId, String configName, String deviceAddress, String user, boolean replaceName,
			boolean portSet, boolean deviceSet, boolean poeSet, boolean prioSet, boolean vlanSet, boolean snmpSet, boolean pacSet,
			boolean radiusSet, boolean syslogSet, boolean stpSet, boolean igmpSet, boolean userInterfacesSet, boolean cdpSet,
			boolean rtcSet, boolean lacpSet, boolean msp1000Set, boolean snmpOverwriteG6SnmpEngineId) {
		ArrayList<DeviceObject> deviceList = deviceAsList(deviceAddress);
		if (deviceList.isEmpty()) {
			return false;
		}
		return new DeviceConfigurationLoadSave().readDeviceConfig(deviceList, true, getUserData(user), configId, configName, replaceName,
				portSet, deviceSet, poeSet, prioSet, vlanSet, snmpSet, pacSet, radiusSet, syslogSet, stpSet, igmpSet, userInterfacesSet,
				cdpSet, rtcSet, lacpSet, msp1000Set, snmpOverwriteG6SnmpEngineId);
	}

	/**
	 * @return {DHCP, address, mask, gateway} of the newest backup of the device with this MAC
	 *         address, or null
	 */
	@Override
	public String[] searchDeviceConfiguration(String deviceToSearch) {
		return new DeviceConfigurationLoadSave().searchMacDeviceConfiguration(deviceToSearch);
	}

	/**
	 * Uploads the newest backup stored for the old device's address to the replacement device
	 * (all frames but the IP settings, which applyRmaConfiguration sends last).
	 */
	@Override
	public boolean importAndSaveRmaDeviceConfig(String deviceAddress, String user, String configurationIp) {
		DeviceObject device = DevicesList.getDevicesListInstance().getDeviceObject(deviceAddress);
		// A null backup returns false before RmaConfigurator is called.
		HashMap<String, ?> deviceConfig = new DeviceConfigurationLoadSave().getDeviceConfig(device, configurationIp);
		return deviceConfig != null && new RmaConfigurator().saveConfigurationAtDevice(device, deviceConfig);
	}

	/**
	 * Restores the newest backup stored for configurationIp into the device.
	 */
	@Override
	public boolean importLastSingleDeviceConfigurationByIp(String deviceAddress, String user, String configurationIp,
			boolean portSet, boolean deviceSet, boolean poeSet, boolean prioSet, boolean vlanSet, boolean snmpSet, boolean pacSet,
			boolean radiusSet, boolean syslogSet, boolean stpSet, boolean igmpSet, boolean userInterfacesSet, boolean cdpSet,
			boolean rtcSet, boolean lacpSet, boolean msp1000Set, boolean snmpOverwriteG6SnmpEngineId, boolean apply) {
		ArrayList<DeviceObject> deviceList = deviceAsList(deviceAddress);
		DeviceConfigurationLoadSave loadSave = new DeviceConfigurationLoadSave();
		// The backup id is looked up before the device check. -1 means no backup is stored for
		// configurationIp, and either failure returns false.
		int configId = loadSave.getLastCfgIdByIp(configurationIp);
		if (deviceList.isEmpty() || configId == -1) {
			return false;
		}
		// The backup is chosen by id, so no name is passed and replaceName is false. The apply
		// flag is passed through in the place where importSingleDeviceConfiguration always passes
		// true.
		return loadSave.readDeviceConfig(deviceList, apply, getUserData(user), configId, null, false,
				portSet, deviceSet, poeSet, prioSet, vlanSet, snmpSet, pacSet, radiusSet, syslogSet, stpSet, igmpSet, userInterfacesSet,
				cdpSet, rtcSet, lacpSet, msp1000Set, snmpOverwriteG6SnmpEngineId);
	}

	/**
	 * Sends the stored IP settings {DHCP, address, mask, gateway} to the device, waits for it to
	 * come back and moves its device list entry to the new address (found by its MAC address when
	 * DHCP is on).
	 *
	 * @return true once the device answers at its new address
	 */
	@Override
	public boolean changeDeviceIpAddress(String deviceAddress, String[] ipConfiguration) {
		DeviceObject device = DevicesList.getDevicesListInstance().getDeviceObject(deviceAddress);
		if (device == null) {
			return false;
		}
		// ipConfiguration needs at least four elements in the order DHCP flag, address, mask,
		// gateway; only "1" at index 0 turns DHCP on. With DHCP, newAddress starts as the sent
		// address and is replaced by the address where the device is found.
		String newAddress = ipConfiguration[1];
		boolean dhcp = ipConfiguration[0].equals("1");
		boolean detected = false;
		if (device.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_UDP) {
			// The MAC address is read before the new settings are sent, because after a DHCP
			// change it is the only way to recognise the switch.
			String macAddress = device.getUdpData("M", "MAC");
			device.setDeviceUdpData("M", "DHCP", ipConfiguration[0]);
			device.setDeviceUdpData("M", "IP", ipConfiguration[1]);
			device.setDeviceUdpData("M", "MASK", ipConfiguration[2]);
			device.setDeviceUdpData("M", "GATE", ipConfiguration[3]);
			new DeviceSelvevioUdpGetSetData(device).sendIpSettings(device);
			// Blocks the calling thread for 40 s before any check is made.
			sleep(40000);
			if (dhcp) {
				// The new DHCP address is unknown, so a fresh discovery runs. Its "new" and then
				// "old" result maps are searched for a UDP switch whose hardware frame reports the
				// saved MAC address.
				HashMap<String, HashMap<String, DeviceObject>> discoveryResults = ApplicationLogic.getApplicationLogicInstance().autoDiscoverySelvevioSwitch();
				for (String key : new String[] { "new", "old" }) {
					HashMap<String, DeviceObject> devices = discoveryResults.get(key);
					// Once the switch is detected, the remaining map is skipped; the break below
					// only leaves the inner loop.
					if (devices == null || detected) {
						continue;
					}
					for (String ip : devices.keySet()) {
						DeviceObject found = devices.get(ip);
						found.checkDeviceType();
						if (found.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_UDP) {
							byte[] mFrame = new DeviceSelvevioUdpGetSetData(found, 2, 5).getHardwareSwitchInfo();
							if (mFrame != null && new DeviceSelvevioUdpGetSetData(found).getDataFrom_HARDWARE_M_frame("MAC", mFrame).equals(macAddress)) {
								newAddress = ip;
								// A matching MAC is not enough. detected becomes true only if a
								// clone of the device at the found address answers a type check.
								detected = new DeviceSelvevioUdpGetSetData(found.cloneDeviceObject(newAddress), 4, 5).checkDeviceType(-1) != -1;
								break;
							}
						}
					}
				}
			} else {
				// With a static address the target is known, so only a type check against a clone
				// at that address is made. The original object keeps its old address until it is
				// moved below.
				detected = new DeviceSelvevioUdpGetSetData(device.cloneDeviceObject(newAddress), 4, 5).checkDeviceType(-1) != -1;
			}
		} else if (device.getDeviceType() == DeviceTypeAndStatus.SNMP_CONV_12_NEW || device.getDeviceType() == DeviceTypeAndStatus.SNMP_CONV_24_NEW) {
			// Kept for the DHCP search below; if it is null, that search cannot match any device.
			String macAddress = device.getDeviceHashMapDataSNMP().get("agentMacAddress.0");
			HashMap<String, String> data = new HashMap<String, String>();
			if (dhcp) {
				data.put(".1.3.6.1.4.1.3181.3.10.2.3.0", "i1");
			} else {
				data.put(".1.3.6.1.4.1.3181.3.10.2.3.0", "i2");
				data.put(".1.3.6.1.4.1.3181.3.10.2.4.0", "a" + ipConfiguration[1]);
				data.put(".1.3.6.1.4.1.3181.3.10.2.5.0", "a" + ipConfiguration[2]);
				data.put(".1.3.6.1.4.1.3181.3.10.2.6.0", "a" + ipConfiguration[3]);
			}
			DeviceGetSetDataSNMP sender = new DeviceGetSetDataSNMP(device);
			// At this point detected only means the SNMP set succeeded; the DHCP branch below
			// narrows it further.
			detected = sender.setSELVEVIODeviceData(data, 1);
			if (detected) {
				// the new IP settings take effect when they are activated
				HashMap<String, String> activate = new HashMap<String, String>();
				activate.put(".1.3.6.1.4.1.3181.3.10.2.7.0", "i1");
				// Waits 1 s before the activation set and 20 s after it. The activation set's own
				// result is not checked.
				sleep(1000);
				sender.setSELVEVIODeviceData(activate, 1);
				sleep(20000);
			}
			if (detected && dhcp) {
				// With DHCP, detected is cleared and becomes true again only when discovery finds
				// a converter of either type whose MAC object equals the saved agentMacAddress.0
				// value. Both maps are searched even after a match, so a match in "old" replaces
				// one found in "new".
				detected = false;
				HashMap<String, HashMap<String, DeviceObject>> discoveryResults = ApplicationLogic.getApplicationLogicInstance().autoDiscoverySnmp(false);
				for (String key : new String[] { "new", "old" }) {
					HashMap<String, DeviceObject> devices = discoveryResults.get(key);
					if (devices == null) {
						continue;
					}
					for (String ip : devices.keySet()) {
						DeviceObject found = devices.get(ip);
						found.checkDeviceType();
						if ((found.getDeviceType() == DeviceTypeAndStatus.SNMP_CONV_12_NEW || found.getDeviceType() == DeviceTypeAndStatus.SNMP_CONV_24_NEW)
								&& macAddress != null && macAddress.equals(new DeviceGetSetDataSNMP(found).getSingleSnmpOid("1.3.6.1.4.1.3181.3.10.2.2.0"))) {
							newAddress = ip;
							detected = true;
							break;
						}
					}
				}
			}
		}
		// Device types other than the two handled branches leave detected false, so the call
		// returns false without sending anything.
		if (detected) {
			// If another entry already exists at the new address, that entry is polled and this
			// device stays under the old key. Otherwise the same object gets the new address, is
			// put under the new key and is then removed from the old key.
			if (DevicesList.getDevicesListInstance().containsDevice(newAddress)) {
				GuiActions.getGuiActionsInstance().devicePollAction(DevicesList.getDevicesListInstance().getDeviceObject(newAddress), true, false);
			} else {
				device.setDeviceAddress(newAddress);
				DevicesList.getDevicesListInstance().getLogicTree().getDevicesList().put(newAddress, device);
				DevicesList.getDevicesListInstance().getLogicTree().getDevicesList().remove(deviceAddress);
				GuiActions.getGuiActionsInstance().devicePollAction(device, true, false);
			}
		}
		return detected;
	}

	/**
	 * Sends the IP settings of the newest backup stored for the old device's address to the
	 * replacement device, with its new name when one is given.
	 */
	@Override
	public boolean applyRmaConfiguration(String deviceName, String deviceAddress, String configurationIp, String user) {
		DeviceObject device = DevicesList.getDevicesListInstance().getDeviceObject(deviceAddress);
		// Looks up the backup the same way as importAndSaveRmaDeviceConfig, so both RMA steps work
		// from the newest stored configuration for configurationIp.
		HashMap<String, ?> deviceConfig = new DeviceConfigurationLoadSave().getDeviceConfig(device, configurationIp);
		return deviceConfig != null && new RmaConfigurator().applyConfigurationAtDevice(device, deviceConfig, deviceName);
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// Restores the interrupt flag so code further up can still see the interruption; the
			// caller then continues as if the wait had ended.
			Thread.currentThread().interrupt();
		}
	}
}
