/*
 * Drives DevicesController directly against the shared device list, with a new DeviceService and
 * DeviceHelpers and null for the other constructor arguments. A device at a documentation-range
 * address is added under a root group, then updated and deleted. Updating it once it is gone must
 * throw CustomException.
 */
package com.selvevio.client_server.server.restApi.controller.nmp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvevio.client_server.server.restApi.exceptions.CustomException;
import com.selvevio.client_server.server.restApi.model.nmp.device.DeviceModel;
import com.selvevio.client_server.server.restApi.services.DeviceHelpers;
import com.selvevio.client_server.server.restApi.services.DeviceService;
import com.selvevio.deviceList.DevicesList;
import com.selvevio.deviceList.DevicesLogicTree.TreeNode;

import org.junit.jupiter.api.Test;

/** POST, PUT and DELETE /device of the REST API on the server's device list (no device is contacted). */
class DevicesControllerDeviceTest {

	@Test
	void deviceIsAddedChangedAndDeleted() {
		DevicesController controller = new DevicesController(null, null, new DeviceService(), new DeviceHelpers(), null);
		TreeNode group = DevicesList.getDevicesListInstance().getLogicTree().addTreeRootNode("REST devices", false);
		// The group's id is set to the parent id that addNewDevice receives, so the device goes
		// under this group.
		group.setId("rest-devices");
		DeviceModel model = new DeviceModel();
		model.setIpAddress("192.0.2.77");
		model.setSnmpGetCommunityString("public");
		controller.addNewDevice(model, "rest-devices");

		model.setSnmpGetCommunityString("monitor");
		model.setFtpLogin("backup");
		DeviceModel changed = controller.updateDevice(model);
		assertEquals("monitor", changed.getSnmpGetCommunityString());
		assertEquals("backup", DevicesList.getDevicesListInstance().getDeviceObject("192.0.2.77").getFtpLogin());

		controller.deleteDevice(model);
		assertNull(DevicesList.getDevicesListInstance().getDeviceObject("192.0.2.77"));
		// After the delete, a null child list and an empty one both count as the group having no
		// devices.
		assertTrue(group.getChildNodes() == null || group.getChildNodes().isEmpty());
		// a device that is not listed is refused
		assertThrows(CustomException.class, () -> controller.updateDevice(model));
	}
}
