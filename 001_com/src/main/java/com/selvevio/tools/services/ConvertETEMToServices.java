/*
 * Moves each channel of the device list's logic tree into the services list. Each channel becomes
 * an ACTIVE-mode service whose parts follow the channel's connections in order, and the channel is
 * then deleted from the tree. Names are made unique against every service already present,
 * including services added earlier in the same run. The loop walks a copy of the channel list
 * because each pass deletes a channel from the tree.
 */
package com.selvevio.tools.services;

import com.selvevio.deviceList.DevicesList;
import com.selvevio.deviceList.DevicesLogicTree;
import com.selvevio.tools.services.logic.objects.ActiveDeviceObject;
import com.selvevio.tools.services.logic.objects.PassiveDeviceObject;
import com.selvevio.tools.services.logic.objects.ServiceObject;
import com.selvevio.tools.services.view.ServicesMainTab.ServiceMode;

import java.util.ArrayList;

/**
 * Turns the channels of the ETEM device list (DevicesLogicTree channels: ordered device
 * connections) into services, once: each converted channel leaves the tree.
 */
public class ConvertETEMToServices {

	/**
	 * The lock is on the class, so a second caller waits and then finds only the channels the
	 * first call did not delete.
	 */
	public static synchronized void convert() {
		DevicesLogicTree tree = DevicesList.getDevicesListInstance().getLogicTree();
		// With no tree or no channels, the method returns before reading the services list.
		if (tree == null || tree.getChannels() == null || tree.getChannels().isEmpty()) {
			return;
		}
		ArrayList<ServiceObject> services = ServicesLogicHandler.getInstance().getArrayServices();
		// A copy is iterated because tree.deleteChannel at the end of each pass changes the tree's
		// own channel collection.
		for (DevicesLogicTree.Channel channel : new ArrayList<DevicesLogicTree.Channel>(tree.getChannels())) {
			ServiceObject service = new ServiceObject();
			// A null channel name falls back to "Channel". Two unnamed channels therefore become
			// "Channel" and "Channel (2)".
			service.setName(uniqueName(services, channel.getChannelName() != null ? channel.getChannelName() : "Channel"));
			service.setDescription(channel.getChannelDescription() != null ? channel.getChannelDescription() : "");
			service.setMode(ServiceMode.ACTIVE);
			if (channel.getConnections() != null) {
				for (DevicesLogicTree.ChannelConnection connection : channel.getConnections()) {
					String note = connection.getNote() != null ? connection.getNote() : "";
					String ip = connection.getDeviceIp() != null ? connection.getDeviceIp() : "";
					// Third-party and passive connections become PassiveDeviceObject parts, with
					// the IP as name, the module art as type and "Port n" as location. A negative
					// module or port number means none: module 3 and port 5 give ":3" and "5", and
					// port -1 gives "".
					if (connection.isActiveDevice() && !connection.isThirdPartyDevice()) {
						service.getServiceParts().add(new ActiveDeviceObject(ip,
								connection.getModuleNo() >= 0 ? ":" + connection.getModuleNo() : "",
								connection.getPortNo() >= 0 ? String.valueOf(connection.getPortNo()) : "", note));
					} else {
						service.getServiceParts().add(new PassiveDeviceObject(ip,
								connection.getModuleArt() != null ? connection.getModuleArt() : "",
								connection.getPortNo() >= 0 ? "Port " + connection.getPortNo() : "", note));
					}
				}
			}
			// The service is added before the next channel is named, so uniqueName already sees
			// it.
			services.add(service);
			tree.deleteChannel(channel);
		}
	}

	/**
	 * Tries the bare name, then "name (2)", "name (3)" and so on until one is free. If "A" and "A
	 * (2)" exist, the result is "A (3)".
	 */
	private static String uniqueName(ArrayList<ServiceObject> services, String name) {
		String candidate = name;
		for (int i = 2; nameUsed(services, candidate); i++) {
			candidate = name + " (" + i + ")";
		}
		return candidate;
	}

	private static boolean nameUsed(ArrayList<ServiceObject> services, String name) {
		for (ServiceObject service : services) {
			if (service.getName().equals(name)) {
				return true;
			}
		}
		return false;
	}
}
