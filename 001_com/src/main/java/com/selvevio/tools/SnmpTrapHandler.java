package com.selvevio.tools;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.client_server.server.DataCollector;
import com.selvevio.device.fisecFm100.FisecFm100TrapHandler;
import com.selvevio.device.xmlG6Switches.utilities.G6TrapHandler;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceList.DevicesList;
import com.selvevio.deviceOperationLogic.DeviceTypeAndStatus;
import com.selvevio.gui.GuiActions;

import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.VariableBinding;

/**
 * Brings the devices list up to date after SNMP messages from a managed device: a trap means the
 * device's data changed, and an NMP beacon means an unreachable device is back. Either way the
 * device is polled again. Traps of G6 switches and FiSec FM100 fibre monitors also go to their
 * device's trap handler.
 */
public class SnmpTrapHandler {

	private static SnmpTrapHandler instance = null;

	public static synchronized SnmpTrapHandler getInstance() {
		if (instance == null) {
			instance = new SnmpTrapHandler();
		}
		return instance;
	}

	/** A beacon from a device not known to be up makes it polled at once. */
	public void handleBeacon(String address) {
		DeviceObject device = DevicesList.getDevicesListInstance().getDeviceObject(address);
		// Only a device with no status, or one marked unavailable, is polled on a beacon. Devices
		// already up get no extra poll.
		if (device != null && (device.getDeviceStatus() == DeviceTypeAndStatus.STATUS_UNAVAILABLE
				|| device.getDeviceStatus() == DeviceTypeAndStatus.STATUS_NO_STATUS)) {
			poll(device);
		}
	}

	/** A trap from a reachable managed device makes its data read again. */
	public void handleSnmpTrap(String address, VariableBinding[] vbsTab) {
		DeviceObject device = DevicesList.getDevicesListInstance().getDeviceObject(address);
		// G6 traps also feed the active alarms, the OTDR fault position and the Smart Director (server mode)
		G6TrapHandler.getG6TrapHandlerInstance().handleSnmpTrap(device, vbsTab);
		// a FiSec FM100 trap (its OID in the snmpTrapOID.0 binding) reports the fibre fault position
		if (device != null && vbsTab != null && device.getDeviceType() != -1 && device.getDeviceType() == DeviceTypeAndStatus.FISEC_FM_100) {
			for (VariableBinding vb : vbsTab) {
				// The handler runs once for each snmpTrapOID binding found, and takes that
				// binding's value as text.
				if (vb.getOid().equals(SnmpConstants.snmpTrapOID)) {
					new FisecFm100TrapHandler(device, vb.getVariable().toString()).handleTrap();
				}
			}
		}
		// The poll queue is checked only in client mode. In server mode queued is always false, so
		// every qualifying trap requests a poll.
		boolean queued = !ApplicationLogic.getApplicationLogicInstance().nmpServerMode && GuiActions.getGuiActionsInstance().isAtThePollQueue(address);
		// Only reachable devices are polled on a trap. Unreachable ones wait for a beacon.
		if (device != null && vbsTab != null && device.getDeviceStatus() == DeviceTypeAndStatus.STATUS_OK && !queued) {
			poll(device);
		}
	}

	private void poll(DeviceObject device) {
		// In server mode the DataCollector polls the device. In client mode the GUI's poll request
		// does.
		if (ApplicationLogic.getApplicationLogicInstance().nmpServerMode) {
			DataCollector.getDataCollector().pollRequest(device);
		} else {
			GuiActions.getGuiActionsInstance().devicePollRequest(device, true, false);
		}
	}
}
