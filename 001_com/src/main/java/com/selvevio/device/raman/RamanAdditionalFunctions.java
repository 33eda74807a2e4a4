/*
 * Turns raw SNMP value strings of the Raman device into readable text and sends three one-shot
 * commands to such a device. resolveMibData picks a case by the exact OID string, including its
 * leading dot. Enumerated states become words, one bit field becomes a list of labels through
 * getBitValue, and tenth-unit integers become decimals with a unit. Each command method sets one
 * or two integer objects on a worker thread. It posts a user event on the UI thread before the
 * send, and a device error event afterwards only if a set failed.
 */
package com.selvevio.device.raman;

import com.selvevio.eventManager.EventsConfig;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceOperationLogic.DeviceGetSetDataSNMP;
import com.selvevio.deviceOperationLogic.DeviceSelvevioUdpGetSetData;
import com.selvevio.eventManager.EventManager;
import com.selvevio.gui.GuiDisplay;

import java.util.HashMap;

public class RamanAdditionalFunctions {

	/**
	 * Returns the display text for one OID and its raw value. A key outside every case returns
	 * mibData unchanged. A listed key whose value matches no label, or fails to parse as an int,
	 * returns an empty string, so pump status "3" gives "".
	 */
	public static String resolveMibData(String key, String mibData) {
		String data = "";
		/**
		 * pump status = 1.3.6.1.4.1.22468.1.3.2.0 | 1.3.6.1.4.1.22468.10.3.2.0
		 */
		if ( key.equals(".1.3.6.1.4.1.22468.1.3.2.0") || key.equals(".1.3.6.1.4.1.22468.10.3.2.0")) {
			// Any value other than "1" or "2" leaves the result empty.
			if ( mibData.equals("1") ) 
				data = "pumps shut down";
			else if ( mibData.equals("2") )
				data = "pumps active";
		}
		/**
		 * presence flag = 1.3.6.1.4.1.22468.1.3.3.0
		 */
		else if ( key.equals(".1.3.6.1.4.1.22468.1.3.3.0") ) {
			if ( mibData.equals("1") )
				data = "exists";
			else if ( mibData.equals("2") )
				data = "not exists";
		}
		/**
		 * ALS/APR shutdown reasons as bit field = 1.3.6.1.4.1.22468.1.3.7.0
		 */
		else if ( key.equals(".1.3.6.1.4.1.22468.1.3.7.0") ) {
			// Only the exact string "0" gives the no-shutdown text, with its leading space; any
			// other value is read bit by bit.
			if ( mibData.equals("0") )
				data = " no ALS/APR shutdown";
			else {
				// Each set bit appends its label plus a trailing space, in bit order 1, 2, 3, 5,
				// 7, 8, while bits 0, 4 and 6 add nothing. For "6" (binary 110) bits 1 and 2 are
				// set, giving "OSC Band Loss Transient OSC Band Loss ". A non-numeric value sets
				// no bit and leaves the text empty.
				data = ( getBitValue(mibData, 1) ? (data += "OSC Band Loss Transient ") : data );
				data = ( getBitValue(mibData, 2) ? (data += "OSC Band Loss ") : data );
				data = ( getBitValue(mibData, 3) ? (data += "OSC Loss ") : data );
				data = ( getBitValue(mibData, 5) ? (data += "Back reflection Transient ") : data );
				data = ( getBitValue(mibData, 7) ? (data += "High Back Reflection ") : data );
				data = ( getBitValue(mibData, 8) ? (data += "INPUT LOSS ") : data );
			}
		}
		/**
		 * power feed A/B connection = 1.3.6.1.4.1.22468.1.3.11.0|1.3.6.1.4.1.22468.10.3.11.0
		 */
		else if ( key.equals(".1.3.6.1.4.1.22468.1.3.11.0") || key.equals(".1.3.6.1.4.1.22468.10.3.11.0") ) {
			// Value 0 means both feeds and 1 or 2 names the single connected feed; any other value
			// gives an empty string.
			if ( mibData.equals("0") )
				data = "Both A & B are connected";
			else if ( mibData.equals("1") )
				data = "only A connected";
			else if ( mibData.equals("2") )
				data = "only B connected";
		}
		/**
		 * dBm values
		 */
		else if ( key.equals(".1.3.6.1.4.1.22468.1.3.20.0") || 
				key.equals(".1.3.6.1.4.1.22468.1.3.21.0") ||
				key.equals(".1.3.6.1.4.1.22468.1.3.22.0") ||
				key.equals(".1.3.6.1.4.1.22468.1.3.23.0") ||
				key.equals(".1.3.6.1.4.1.22468.1.3.24.0") ||
				key.equals(".1.3.6.1.4.1.22468.1.3.25.0") ||
				key.equals(".1.3.6.1.4.1.22468.1.3.26.0") ||
				key.equals(".1.3.6.1.4.1.22468.1.3.27.0") ||
				key.equals(".1.3.6.1.4.1.22468.1.3.28.0") ||
				key.equals(".1.3.6.1.4.1.22468.1.3.30.0") ||
				key.equals(".1.3.6.1.4.1.22468.1.3.31.0") ||
				key.equals(".1.3.6.1.4.1.22468.1.3.32.0") ||
				key.equals(".1.3.6.1.4.1.22468.1.3.35.0") ||
				key.equals(".1.3.6.1.4.1.22468.1.3.38.0") ||
				key.equals(".1.3.6.1.4.1.22468.1.3.41.0") ||
				key.equals(".1.3.6.1.4.1.22468.10.3.20.0") ||
				key.equals(".1.3.6.1.4.1.22468.10.3.21.0") ||
				key.equals(".1.3.6.1.4.1.22468.10.3.22.0") ||
				key.equals(".1.3.6.1.4.1.22468.10.3.23.0") ||
				key.equals(".1.3.6.1.4.1.22468.10.3.25.0")) {
			try {
				int deciDbm = Integer.parseInt(mibData);
				// The device value is in tenths of a dBm: "-35" becomes -3.5f and the text "-3.5
				// dBm". Dividing by 10f keeps the fraction that integer division would drop.
				data = (deciDbm / 10f) + " dBm";
			} catch (NumberFormatException e) {
			}
		}
		/**
		 * degrees Celsius values
		 */
		else if ( key.equals(".1.3.6.1.4.1.22468.1.3.34.0") || key.equals(".1.3.6.1.4.1.22468.1.3.37.0") || 
				key.equals(".1.3.6.1.4.1.22468.1.3.40.0") || key.equals(".1.3.6.1.4.1.22468.1.3.43.0") || 
				key.equals(".1.3.6.1.4.1.22468.1.3.51.0") || key.equals(".1.3.6.1.4.1.22468.1.3.50.0") ||
				key.equals(".1.3.6.1.4.1.22468.10.3.27.0") || key.equals(".1.3.6.1.4.1.22468.10.3.30.0") || 
				key.equals(".1.3.6.1.4.1.22468.10.3.40.0") || key.equals(".1.3.6.1.4.1.22468.10.3.41.0") ) {
			try {
				int deciCel = Integer.parseInt(mibData);
				// The same tenths scaling, in degrees Celsius: "254" gives "25.4 C".
				data = (deciCel / 10f) + " C";
			} catch (NumberFormatException e) {
			}
		}
		/**
		 * decimW values
		 */
		else if ( key.equals(".1.3.6.1.4.1.22468.1.2.3.1.0") ||
				key.equals(".1.3.6.1.4.1.22468.1.2.3.2.0") ||
				key.equals(".1.3.6.1.4.1.22468.1.2.5.0") || 
				key.equals(".1.3.6.1.4.1.22468.1.2.22.0")) {
			try {
				int decimW = Integer.parseInt(mibData);
				// Tenths scaling with no unit appended: "57" gives "5.7".
				data = (decimW / 10f) + "";
			} catch (NumberFormatException e) {
			}
		} else data = mibData;
		return data;
	}
	
	/**
	 * Tests bit bitNo (0 = least significant) of the decimal number string.
	 */
	private static boolean getBitValue(String number, int bitNo) {
		try {
			int tempNo = Integer.parseInt(number);
			// The index 15 - bitNo counts from the right end of the 16-character string expected
			// from fillToX, so bit 0 is its last character. For "6", padded to end in 0110, bit 1
			// sits at index 14 and is '1'.
			String snmpObjValBin = DeviceSelvevioUdpGetSetData.fillToX(Integer.toBinaryString(tempNo), 16);
			if (snmpObjValBin.charAt(15 - bitNo) == '1') {
				return true;
			} else return false;
		} catch (NumberFormatException e) {
			// A non-numeric string counts as every bit clear.
			return false;
		}
	}

	/**
	 * Sends the pump restart command as one integer set of 1 on a worker thread. The version
	 * argument is the fixed value 1, not the device.getSnmpVersionNo() passed by the switch
	 * window.
	 */
	public void ramanPumpsRestart(final DeviceObject device) {
		final HashMap<String, String> data = new HashMap<String, String>();
		data.put(".1.3.6.1.4.1.22468.1.4.1.0", "i1");
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				// The user event is posted through syncExec, which blocks the worker until the
				// event runs, so it is recorded before the set is sent.
				if (!GuiDisplay.getDisplayInstance().isDisposed())
					GuiDisplay.getDisplayInstance().syncExec(new Runnable() {
						@Override
						public void run() {
							EventManager.getEventManager().userDeviceEvent(EventManager.getCurrentUserName(), device, EventsConfig.TYPE_DEVICE_CONFIG_SEND, "Raman pumps restart...", false);
						}
					});
				boolean test;
				DeviceGetSetDataSNMP sender = new DeviceGetSetDataSNMP(device);
				test = sender.setSELVEVIODeviceData(data, 1);
				final boolean finTest = test;
				if (!GuiDisplay.getDisplayInstance().isDisposed())
					GuiDisplay.getDisplayInstance().syncExec(new Runnable() {
						@Override
						public void run() {
							// Only a failed set is reported; a successful one adds no event after
							// the send.
							if (!finTest)
								EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_CONFIG_ERROR, "Error during raman pumps restart operation...", false);
						}
					});
			}
		});
		t.start();
	}

	/**
	 * Factory reset is two sets in order: the reset object, then the same object that
	 * ramanColdRestart sets. The second set runs only if the first succeeded, so a failed reset
	 * sends no restart.
	 */
	public void ramanResetToFactory(final DeviceObject device) {
		final HashMap<String, String> data = new HashMap<String, String>();
		data.put(".1.3.6.1.4.1.22468.1.4.2.0", "i1");
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				if (!GuiDisplay.getDisplayInstance().isDisposed())
					GuiDisplay.getDisplayInstance().syncExec(new Runnable() {
						@Override
						public void run() {
							EventManager.getEventManager().userDeviceEvent(EventManager.getCurrentUserName(), device, EventsConfig.TYPE_DEVICE_CONFIG_SEND, "Raman reset to factory defaults...",
									false);
						}
					});
				boolean test;
				DeviceGetSetDataSNMP sender = new DeviceGetSetDataSNMP(device);
				test = sender.setSELVEVIODeviceData(data, 1);
				if (test) {
					// The map is cleared and reused, so the second set carries only the restart
					// object.
					data.clear();
					data.put(".1.3.6.1.4.1.22468.1.5.5.0", "i1");
					test = sender.setSELVEVIODeviceData(data, 1);
				}
				// testFin is false when either step failed, and both failures share one error
				// message.
				final boolean testFin = test;
				if (!GuiDisplay.getDisplayInstance().isDisposed())
					GuiDisplay.getDisplayInstance().syncExec(new Runnable() {
						@Override
						public void run() {
							if (!testFin)
								EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_CONFIG_ERROR, "Error during raman reset to factory defaults operation...", false);
						}
					});
			}
		});
		t.start();
	}

	/**
	 * Sets the single object that ramanResetToFactory sends as its second step, with no preceding
	 * reset.
	 */
	public void ramanColdRestart(final DeviceObject device) {
		final HashMap<String, String> data = new HashMap<String, String>();
		data.put(".1.3.6.1.4.1.22468.1.5.5.0", "i1");
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				if (!GuiDisplay.getDisplayInstance().isDisposed())
					GuiDisplay.getDisplayInstance().syncExec(new Runnable() {
						@Override
						public void run() {
							EventManager.getEventManager().userDeviceEvent(EventManager.getCurrentUserName(), device, EventsConfig.TYPE_DEVICE_CONFIG_SEND, "Raman cold restart...", false);
						}
					});
				boolean test;
				DeviceGetSetDataSNMP sender = new DeviceGetSetDataSNMP(device);
				test = sender.setSELVEVIODeviceData(data, 1);
				final boolean finTest = test;
				if (!GuiDisplay.getDisplayInstance().isDisposed())
					GuiDisplay.getDisplayInstance().syncExec(new Runnable() {
						@Override
						public void run() {
							if (!finTest)
								EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_CONFIG_ERROR, "Error during raman cold restart operation...", false);
						}
					});
			}
		});
		t.start();
	}
}
