/*
 * Rebuilds the back-references from managed devices to services, and gathers the devices a service
 * reaches. The fill method clears both lists on every device of the logic tree, then walks each
 * top-level service depth-first. Each device is looked up by the part's IP address, and parts
 * whose address is not in the list are skipped. Every walk gets its own identity map, so a looping
 * or repeated part service is visited once per walk.
 */
package com.selvevio.tools.services.logic;

import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceList.DevicesList;
import com.selvevio.tools.services.logic.objects.ActiveDeviceObject;
import com.selvevio.tools.services.logic.objects.ServiceObject;

import java.util.ArrayList;
import java.util.IdentityHashMap;

/**
 * Links the managed devices to the services they take part in: a device's parentServices lists
 * the services naming it directly, parentServiceInService the services reaching it through a
 * service used as their part.
 */
public class PairServiceDevice {

	/**
	 * Clearing comes first, so a device no longer reached by any service ends with both lists
	 * null. A null services argument leaves the lists in that cleared state.
	 */
	public static synchronized void fillDeviceObjectsServicesListFromServices(ArrayList<ServiceObject> services) {
		DevicesList devicesList = DevicesList.getDevicesListInstance();
		if (devicesList.getLogicTree() == null || devicesList.getLogicTree().getDevicesList() == null) {
			return;
		}
		for (DeviceObject device : devicesList.getLogicTree().getDevicesList().values()) {
			device.parentServices = null;
			device.parentServiceInService = null;
		}
		if (services == null) {
			return;
		}
		for (ServiceObject service : services) {
			// The seen map is new for each top-level service, so a part service shared by two
			// owners is walked for both. For example, if A contains B and B names device D, then
			// D.parentServiceInService gets A. B, as a listed service itself, puts B into
			// D.parentServices.
			pair(service, service, true, new IdentityHashMap<ServiceObject, Boolean>());
		}
	}

	/** All managed devices of a service, those of its part services included. */
	public static ArrayList<DeviceObject> getServiceDevices(ServiceObject service) {
		ArrayList<DeviceObject> devices = new ArrayList<DeviceObject>();
		collect(service, devices, new IdentityHashMap<ServiceObject, Boolean>());
		return devices;
	}

	/**
	 * put returns the previous value, so a non-null result means the service was already visited.
	 * contains keeps each device once, in first-found order.
	 */
	private static void collect(ServiceObject service, ArrayList<DeviceObject> devices, IdentityHashMap<ServiceObject, Boolean> seen) {
		if (service == null || seen.put(service, Boolean.TRUE) != null) {
			return;
		}
		for (Object part : service.getServiceParts()) {
			if (part instanceof ActiveDeviceObject) {
				DeviceObject device = DevicesList.getDevicesListInstance().getDeviceObject(((ActiveDeviceObject) part).getIpAddress());
				if (device != null && !devices.contains(device)) {
					devices.add(device);
				}
			} else if (part instanceof ServiceObject) {
				collect((ServiceObject) part, devices, seen);
			}
		}
	}

	private static void pair(ServiceObject owner, ServiceObject service, boolean direct, IdentityHashMap<ServiceObject, Boolean> seen) {
		// a service may not contain itself, but a stored loop must not hang the pairing
		if (seen.put(service, Boolean.TRUE) != null) {
			return;
		}
		for (Object part : service.getServiceParts()) {
			if (part instanceof ActiveDeviceObject) {
				DeviceObject device = DevicesList.getDevicesListInstance().getDeviceObject(((ActiveDeviceObject) part).getIpAddress());
				if (device == null) {
					continue;
				}
				// direct is true only for the owner's own parts. Every recursive call passes
				// false, so devices found at depth two or deeper all land in
				// parentServiceInService.
				if (direct) {
					if (device.parentServices == null) {
						device.parentServices = new ArrayList<ServiceObject>();
					}
					// The contains check keeps the owner once even when a service lists the same
					// IP address twice.
					if (!device.parentServices.contains(owner)) {
						device.parentServices.add(owner);
					}
				} else {
					if (device.parentServiceInService == null) {
						device.parentServiceInService = new ArrayList<ServiceObject>();
					}
					if (!device.parentServiceInService.contains(owner)) {
						device.parentServiceInService.add(owner);
					}
				}
			} else if (part instanceof ServiceObject) {
				pair(owner, (ServiceObject) part, false, seen);
			}
		}
	}
}
