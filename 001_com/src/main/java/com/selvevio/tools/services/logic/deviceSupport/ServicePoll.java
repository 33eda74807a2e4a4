package com.selvevio.tools.services.logic.deviceSupport;

import com.selvevio.gui.GuiActions;
import com.selvevio.tools.services.logic.PairServiceDevice;
import com.selvevio.tools.services.logic.objects.ServiceObject;

/** Polls the managed devices of a service now, so its status is brought up to date. */
public class ServicePoll {

	/**
	 * Includes the devices of part services. A null service does nothing. Addresses missing from
	 * the devices list are not polled.
	 */
	public static void pollServiceDevices(ServiceObject service) {
		if (service != null) {
			GuiActions.getGuiActionsInstance().startDevicePolling(PairServiceDevice.getServiceDevices(service));
		}
	}
}
