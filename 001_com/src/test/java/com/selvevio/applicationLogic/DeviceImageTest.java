/*
 * Saves a device carrying a name, a device type and a per-port link alarm map to an image file in
 * a JUnit temporary folder. It then loads that file through the same ApplicationLogic singleton
 * and checks that the loaded device is flagged virtual and carries the saved name, type and alarm
 * map.
 */
package com.selvevio.applicationLogic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvevio.deviceDataBeans.DeviceObject;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A device saved as an image file opens again as a virtual device with the saved device's data. */
class DeviceImageTest {

	@Test
	void aSavedDeviceImageOpensAsAVirtualDevice(@TempDir Path dir) {
		ApplicationLogic al = ApplicationLogic.getApplicationLogicInstance();
		DeviceObject device = new DeviceObject("127.0.0.1", "public", "private", 1, 1, "", "", "", "Hall switch", false, 60);
		device.setDeviceType(100);
		HashMap<Integer, ArrayList<Boolean>> linkAlarms = new HashMap<>();
		// One entry, port key 1 with two flags; assertEquals compares the maps by equals, so the
		// loaded map must hold the same key and the same flags in the same order.
		linkAlarms.put(1, new ArrayList<>(List.of(true, false)));
		device.setDevicePortLinkAlarms(linkAlarms);
		// JUnit deletes the temporary folder after the test, so the image file does not outlive
		// the run.
		String path = dir.resolve("hall.img").toString();
		al.saveDeviceImage(path, device);

		DeviceObject image = al.loadDeviceImage(path);
		assertTrue(image.virtualDevice);
		assertEquals("Hall switch", image.getDeviceName());
		assertEquals(100, image.getDeviceType());
		assertEquals(linkAlarms, image.getDevicePortLinkAlarms());
	}
}
