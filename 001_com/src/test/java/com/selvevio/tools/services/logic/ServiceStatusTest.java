package com.selvevio.tools.services.logic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvevio.client_server.beans.DeviceListExchangeBean;
import com.selvevio.client_server.server.launcher.DerbyDb;
import com.selvevio.client_server.server.launcher.TestServerDatabase;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceList.DevicesList;
import com.selvevio.deviceList.DevicesLogicTree;
import com.selvevio.deviceOperationLogic.DeviceTypeAndStatus;
import com.selvevio.tools.services.logic.objects.ActiveDeviceObject;
import com.selvevio.tools.services.logic.objects.ServiceObject;
import com.selvevio.tools.services.view.ServicesMainTab.ServiceMode;
import com.selvevio.tools.services.view.ServicesMainTab.ServiceStatus;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The server's service states: a client saves its device list with a service over one of its
 * devices, and the service's status then follows what the polls find for that device.
 */
class ServiceStatusTest {

	/**
	 * Static, so the database folder lasts the whole class.
	 */
	@TempDir
	static Path serverFolder;

	@Test
	void aServiceAClientSavedFollowsItsDevicesPolledStatus() throws Exception {
		DerbyDb db = TestServerDatabase.start(serverFolder);
		try {
			// the device list and services as a client sends them
			DevicesLogicTree tree = new DevicesLogicTree();
			tree.addTreeRootNode("Line", false).addChildNode("127.0.0.2", true).setDeviceObject(new DeviceObject("127.0.0.2"), false);
			ServicesLogic services = new ServicesLogic();
			ServiceObject service = new ServiceObject();
			service.setName("Line 1");
			service.setMode(ServiceMode.ACTIVE);
			// The service part names the device by its address. The other three fields are left
			// empty.
			service.getServiceParts().add(new ActiveDeviceObject("127.0.0.2", "", "", ""));
			services.getArrayServices().add(service);
			// Stores the tree and the services as sent by the client "Test User".
			new DeviceListExchangeBean().setDeviceListLogicTree("Test User", tree, services);

			// as DataCollector does after each poll
			DeviceObject polled = DevicesList.getDevicesListInstance().getDeviceObject("127.0.0.2");
			polled.setDeviceStatus(DeviceTypeAndStatus.STATUS_UNAVAILABLE, false);
			VerifyServiceDevice.verifyDeviceInParentServices(polled);
			// The status is read from the test's own object, so the server is expected to keep
			// that object, not a copy.
			assertEquals(ServiceStatus.ERROR, service.getStatus());

			polled.setDeviceStatus(DeviceTypeAndStatus.STATUS_OK, false);
			VerifyServiceDevice.verifyDeviceInParentServices(polled);
			assertEquals(ServiceStatus.OK, service.getStatus());
		} finally {
			// Empties the shared device list so later tests do not see 127.0.0.2.
			DevicesList.getDevicesListInstance().setLogicTree(new DevicesLogicTree());
			db.stopNmpServerDatabase();
		}
	}
}
