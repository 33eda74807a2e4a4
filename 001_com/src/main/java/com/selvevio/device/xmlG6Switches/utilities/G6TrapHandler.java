package com.selvevio.device.xmlG6Switches.utilities;

import com.selvevio.ReleaseInfo;
import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.eventManager.EventManager;
import com.selvevio.eventManager.EventsConfig;
import com.selvevio.log.NmpLogManager;
import com.selvevio.networkAdministration.controller.activeAlarms.ActiveAlarmsController;
import com.selvevio.smartOffice.controller.SmartOfficeSnmpTrapHandler;
import com.selvevio.tools.gis_system.GisDataHandler;
import com.selvevio.tools.gis_system.gpx.beans.Waypoint;

import org.snmp4j.smi.VariableBinding;

/**
 * <p>
 * <b>Title:</b> G6TrapHandler
 * </p>
 * 
 * <p>
 * <b>Description:</b> Class to handle traps sent by G6 switches.</p>
 *
 */
public class G6TrapHandler {

	private static G6TrapHandler g6TrapHandler = null;

	private G6TrapHandler() {
	}

	/**
	 * Get the singleton instance
	 * 
	 * @return G6TrapHandler singleton instance
	 */
	public static G6TrapHandler getG6TrapHandlerInstance() {
		// Created on the first request; every later call returns that same instance.
		if (g6TrapHandler == null) {
			g6TrapHandler = new G6TrapHandler();
		}
		return g6TrapHandler;
	}

	/**
	 * This method handles the traps sent by the switch if running in server
	 * mode.
	 *
	 * @param device reference to IDeviceObject object
	 * @param vbsTab reference to VariableBinding array object
	 */
	public void handleSnmpTrap(DeviceObject device, VariableBinding[] vbsTab) {
		// A missing device or binding list ends handling before anything is read.
		if (device == null || vbsTab == null)
			return;

		// The "" defaults let the equals checks and the OTDR text search below run without null
		// tests. eventGroup stays null when its binding is absent, and every branch below requires
		// it to be non-null.
		String trapType = "";
		String eventGroup = null;
		String messageString = "";

		for (VariableBinding variableBinding : vbsTab) {
			// This OID is the standard SNMPv2 snmpTrapOID.0 binding, which carries the trap
			// identifier. If an OID occurs more than once, the last binding wins.
			if (variableBinding.getOid().toString().equals("1.3.6.1.6.3.1.1.4.1.0")) {
				trapType = variableBinding.getVariable().toString();
			} else if (variableBinding.getOid().toString().equals("1.3.6.1.4.1.3181.10.6.1.2.2")) {
				eventGroup = variableBinding.getVariable().toString();
			} else if (variableBinding.getOid().toString().equals("1.3.6.1.4.1.3181.10.6.1.2.10")) {
				messageString = variableBinding.toValueString();
			}
		}

		// Outside server mode a trap is read but nothing is done with it.
		if (ApplicationLogic.getApplicationLogicInstance().nmpServerMode) {
			// traps of alarm related event groups
			if (eventGroup != null && (eventGroup.equals("5") || eventGroup.equals("10") || eventGroup.equals("11")
					|| eventGroup.equals("12") || eventGroup.equals("13") || eventGroup.equals("17")
					|| eventGroup.equals("22") || eventGroup.equals("24") || eventGroup.equals("26"))) {

				// update active alarms controller with new alarm
				ActiveAlarmsController.getActiveAlarmsController().processTrapMessage(device, vbsTab);
			}

			// filter traps of interest
			if (eventGroup != null && eventGroup.equals("13")) {

				// Group 13 traps have already been passed to the active alarms controller above.
				// Only trap 125 gets the extra OTDR handling.
				if (trapType.equals("1.3.6.1.4.1.3181.10.6.1.1.125")) {
					// handle the trap '125 OTDR measurement trap'
					handleOtdrMeasurementSnmpTrap(device, messageString);
				}
				// The alarm update above has run by this point, so these returns only stop further
				// trap-specific handling.
				return;
			} else if (ReleaseInfo.getReleaseInfo().isSBM() && eventGroup != null && eventGroup.equals("29")) {

				if (trapType.equals("1.3.6.1.4.1.3181.10.6.1.1.108")) {
					// handle the Smart Director trap '108'
					handleSmartDirectorSnmpTrap(device.getDeviceAddress());
				}
				return;
			}
		}
	}

	/**
	 * This method handles trap log entries of the switch if running in server
	 * mode.
	 *
	 * @param EVENT_SRC switch source id
	 * @param EVENT_TYPE switch event id
	 * @param EVENT_SRC_ID switch device ip address
	 * @param EVENT_MESSAGE switch message string
	 */
	public void handleSnmpTrapLog(int EVENT_SRC, int EVENT_TYPE, String EVENT_SRC_ID, String EVENT_MESSAGE) {

		// filter traps of interest
		if (ApplicationLogic.getApplicationLogicInstance().nmpServerMode && ReleaseInfo.getReleaseInfo().isSBM()
				&& EVENT_SRC == EventsConfig.Source.SMART_DIRECTOR.getId()) {

			// Event type 22 from the Smart Director source goes to the same handler as trap 108,
			// keyed by the device address string.
			if (EVENT_TYPE == EventsConfig.TYPE_SMARTOFFICE_SNMP_TRAP) {
				// handle the Smart Director trap log entry
				handleSmartDirectorSnmpTrap(EVENT_SRC_ID);
			}
			return;
		}
	}

	/**
	 * Handle the Smart Director trap.
	 *
	 * @param EVENT_SRC_ID switch device ip address
	 */
	private void handleSmartDirectorSnmpTrap(String EVENT_SRC_ID) {
		SmartOfficeSnmpTrapHandler.getSmartOfficeSnmpTrapHandler().handleTrap(EVENT_SRC_ID);
	}

	/**
	 * Handle the trap '125 OTDR measurement trap'.
	 *
	 * @param device
	 *            DeviceObject
	 * @param messageString
	 *            trap message string
	 */
	private void handleOtdrMeasurementSnmpTrap(DeviceObject device, String messageString) {

		String distanceString = null;

		// The distance is the text between the marker and ". Prev data". For example, "connector
		// at 1250.5. Prev data" gives "1250.5". The connector marker is checked first. The order
		// test keeps substring start before end, and indexOf uses the first occurrence of each
		// marker.
		if (messageString.contains("connector at ") && messageString.contains(". Prev data")
				&& messageString.indexOf("connector at ") < messageString.indexOf(". Prev data")) {

			distanceString = messageString.substring(messageString.indexOf("connector at ") + "connector at ".length(),
					messageString.indexOf(". Prev data"));

		} else if (messageString.contains("break at ") && messageString.contains(". Prev data")
				&& messageString.indexOf("break at ") < messageString.indexOf(". Prev data")) {

			distanceString = messageString.substring(messageString.indexOf("break at ") + "break at ".length(),
					messageString.indexOf(". Prev data"));
		}

		if (distanceString != null && ApplicationLogic.getApplicationLogicInstance().nmpServerMode) {

			try {
				// Double.parseDouble accepts surrounding spaces, but units or other text throw.
				// That exception is caught below.
				double dblValue = Double.parseDouble(distanceString);

				// Only values above -1 are used, so 0 and fractional distances pass.
				if (dblValue > -1) {

					double distance = dblValue;

					// search for a GIS location near to the error point
					GisDataHandler gisDataHandler = GisDataHandler.get();
					// Any exception from the lookup or from reading its result lands in the catch
					// below, and then no event is written.
					Waypoint errorPoint = gisDataHandler.getFailurePoint(distance, device.getDeviceAddress());

					String errorMessage = "FiberMonitor - error position: "
							+ gisDataHandler.getFormattedLocationInDegree(errorPoint.getLatitude(), errorPoint.getLongitude())
							+ " (Latitude = " + errorPoint.getLatitude() + ", Longitude = " + errorPoint.getLongitude() + ")";

					// add a trap log entry
					EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_STATUS_ERROR,
							errorMessage, true);
				}

			} catch (Exception e) {
				// A failure here is only debug-logged, and the trap produces no event.
				NmpLogManager.getLogManager().debugLog(e);
			}
		}
	}
}
