package com.selvevio.tools.services.logic;

import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceList.DevicesList;
import com.selvevio.deviceOperationLogic.DeviceTypeAndStatus;
import com.selvevio.eventManager.EventManager;
import com.selvevio.eventManager.EventsConfig;
import com.selvevio.tools.services.ServicesLogicHandler;
import com.selvevio.tools.services.logic.objects.ActiveDeviceObject;
import com.selvevio.tools.services.logic.objects.ServiceObject;
import com.selvevio.tools.services.view.ServicesMainTab.ServiceMode;
import com.selvevio.tools.services.view.ServicesMainTab.ServiceStatus;

import java.util.ArrayList;
import java.util.IdentityHashMap;

/**
 * Works out the status of the services a device takes part in whenever the device's status is
 * read, and reports each change of a service's status as a service event.
 */
public class VerifyServiceDevice {

	/** Re-checks every service the device is part of, directly or through a part service. */
	public static void verifyDeviceInParentServices(DeviceObject device) {
		if (device == null) {
			return;
		}
		// A service can be in both lists. The second check finds its status unchanged and logs no
		// second event.
		ArrayList<ServiceObject> services = new ArrayList<ServiceObject>();
		if (device.parentServices != null) {
			services.addAll(device.parentServices);
		}
		if (device.parentServiceInService != null) {
			services.addAll(device.parentServiceInService);
		}
		boolean changed = false;
		for (ServiceObject service : services) {
			// |= keeps checking every service after the first change; the GUI is refreshed once at
			// the end.
			changed |= verifyService(service);
		}
		if (changed) {
			ServicesLogicHandler.getInstance().refreshServicesGUI();
		}
	}

	/** Sets the service's status from its parts; returns true and logs an event when it changed. */
	public static boolean verifyService(ServiceObject service) {
		// Each check starts with a fresh seen set.
		ServiceStatus newStatus = getServiceStatus(service, new IdentityHashMap<ServiceObject, Boolean>());
		// null: no device state known yet (all polling), the last status stands
		if (newStatus == null || newStatus == service.getStatus()) {
			return false;
		}
		service.setStatus(newStatus);
		// The status is stored in every mode, but events are logged only for active services.
		// Deactivating a service sets UNDEFINED silently.
		if (service.getMode() == ServiceMode.ACTIVE) {
			EventManager.getEventManager().serviceEvent(service.getName(),
					newStatus == ServiceStatus.ERROR ? EventsConfig.TYPE_DEVICE_SERVICE_ERROR : EventsConfig.TYPE_DEVICE_SERVICE_INFO,
					"Service " + service.getName() + " status: " + newStatus, true);
		}
		return true;
	}

	/** Logs a change a user made to a service, as an error or an info event. */
	public static void writeEventUser(ServiceObject service, String text, boolean error) {
		if (service == null) {
			return;
		}
		EventManager.getEventManager().serviceEvent(service.getName(),
				error ? EventsConfig.TYPE_DEVICE_SERVICE_ERROR : EventsConfig.TYPE_DEVICE_SERVICE_INFO,
				EventManager.getCurrentUserName() + ": " + text, false);
	}

	/**
	 * An inactive service is UNDEFINED. Otherwise: ERROR when a device is unreachable or a part
	 * service has an error, WARNING when a device raises a user alarm, is not managed or a part
	 * service warns, OK when at least one device answered OK, else null (not known yet).
	 */
	static ServiceStatus getServiceStatus(ServiceObject service, IdentityHashMap<ServiceObject, Boolean> seen) {
		if (service.getMode() != ServiceMode.ACTIVE) {
			return ServiceStatus.UNDEFINED;
		}
		// A service met again in the same walk, through a loop or a second use, adds nothing.
		if (seen.put(service, Boolean.TRUE) != null) {
			return null;
		}
		boolean error = false, warning = false, ok = false;
		for (Object part : service.getServiceParts()) {
			ServiceStatus partStatus = null;
			if (part instanceof ActiveDeviceObject) {
				DeviceObject device = DevicesList.getDevicesListInstance().getDeviceObject(((ActiveDeviceObject) part).getIpAddress());
				// An address missing from the devices list counts as WARNING.
				partStatus = device == null ? ServiceStatus.WARNING : getDeviceStatus(device.getDeviceStatus());
			} else if (part instanceof ServiceObject) {
				// An inactive part service gives UNDEFINED, which sets no flag, so it is ignored.
				partStatus = getServiceStatus((ServiceObject) part, seen);
			}
			error |= partStatus == ServiceStatus.ERROR;
			warning |= partStatus == ServiceStatus.WARNING;
			ok |= partStatus == ServiceStatus.OK;
		}
		// ERROR beats WARNING, which beats OK. Example: one OK device and one unreachable device
		// give ERROR. Passive devices, cables and user information give null and are not counted.
		return error ? ServiceStatus.ERROR : warning ? ServiceStatus.WARNING : ok ? ServiceStatus.OK : null;
	}

	private static ServiceStatus getDeviceStatus(int deviceStatus) {
		switch (deviceStatus) {
		case DeviceTypeAndStatus.STATUS_UNAVAILABLE:
			return ServiceStatus.ERROR;
		case DeviceTypeAndStatus.STATUS_USER_ALARM:
			return ServiceStatus.WARNING;
		case DeviceTypeAndStatus.STATUS_OK:
		case DeviceTypeAndStatus.STATUS_OK_UNAUTHORIZED:
			return ServiceStatus.OK;
		default:
			// polling, resetting, updating: the device's state is not known yet
			return null;
		}
	}
}
