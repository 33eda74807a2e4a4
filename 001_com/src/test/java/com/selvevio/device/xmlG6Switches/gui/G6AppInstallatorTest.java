package com.selvevio.device.xmlG6Switches.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.selvevio.client_server.server.launcher.TestServerDatabase;
import com.selvevio.deviceDataBeans.DeviceObject;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.jupiter.api.Test;

/** The application installation of a G6 switch waits for the device's installation log. */
class G6AppInstallatorTest {

	/** A switch that gives no log within the ten tries leaves the outcome open (no status), not failed. */
	@Test
	void aSwitchThatGivesNoInstallationLogLeavesTheOutcomeOpen() throws Exception {
		DeviceObject device = new DeviceObject("127.0.0.1");
		// nothing listens on this port: the log can't be read
		device.setHttpsCommunicationPort(TestServerDatabase.freePort());
		G6AppInstallator installator = new G6AppInstallator();
		Field inProgress = G6AppInstallator.class.getDeclaredField("inProgress");
		inProgress.setAccessible(true);
		inProgress.setBoolean(installator, true);
		Method status = G6AppInstallator.class.getDeclaredMethod("appInstallationStatus", DeviceObject.class);
		status.setAccessible(true);

		int outcome = (int) status.invoke(installator, device);

		Field noStatus = G6AppInstallator.class.getDeclaredField("EXECUTED_NO_STATUS");
		noStatus.setAccessible(true);
		assertEquals(noStatus.getInt(installator), outcome);
	}
}
