package com.selvevio.device.msSwitches;

import com.selvevio.eventManager.EventsConfig;
import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.eventManager.EventManager;
import com.selvevio.network.UdpDatagramOperations;

/**
 * Actions on a UDP (G4/G5) MS switch, type 100, that go beyond reading and writing its frames.
 * The UDP protocol's actions are the protected members of UdpDatagramOperations, which this class
 * extends to reach them.
 */
public class SwitchAdditionalActions extends UdpDatagramOperations {

	private final DeviceObject device;

	public SwitchAdditionalActions(DeviceObject device) {
		super();
		this.device = device;
	}

	/**
	 * Reboots the switch without asking: records the user event, as DeviceResetter does for the
	 * other switch families, then sends the UDP reset frame. The switch keeps the IP address,
	 * gateway and mask of its M frame, which the frame carries.
	 */
	public void deviceResetAction_silent() {
		// Without a device nothing is recorded and no reset frame is sent.
		if (device == null) {
			return;
		}
		// The user event is recorded before the reset frame goes out, so the log holds the request
		// whether or not the switch answers.
		EventManager.getEventManager().userDeviceEvent(EventManager.getCurrentUserName(), device, EventsConfig.TYPE_DEVICE_CONFIG_SEND,
				ApplicationLogic.getApplicationLogicInstance().bundle.getString("msg.txt25"), false);
		resetSwitch(device);
	}
}
