package com.selvevio.tools;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The "unused device" rule of the NMP client's finder, on the poll times the server reports. */
class UnusedDeviceFinderTest {

	/**
	 * One day in milliseconds: 86,400,000.
	 */
	private static final long DAY = 24L * 60L * 60L * 1000L;
	/**
	 * 1000 days in ms, so that NOW - 100 * DAY is still positive.
	 */
	private static final long NOW = 1_000L * DAY;

	@Test
	void silentPolledDevicesAreUnusedOthersAreNot() {
		// Made 100 days ago, well before the 30-day period. A time of -1 below stands for never.
		long created = NOW - 100 * DAY;
		// polled, last answer 31 days ago / never answered: unused at 30 days
		assertTrue(UnusedDeviceFinder.isUnused(NOW - 1000, NOW - 31 * DAY, created, 30, NOW));
		assertTrue(UnusedDeviceFinder.isUnused(NOW - 1000, -1, created, 30, NOW));
		// answered 29 days ago: in use
		assertFalse(UnusedDeviceFinder.isUnused(NOW - 1000, NOW - 29 * DAY, created, 30, NOW));
		// never polled: nothing known, not listed
		assertFalse(UnusedDeviceFinder.isUnused(-1, -1, created, 30, NOW));
		// added within the period: too new to count
		assertFalse(UnusedDeviceFinder.isUnused(NOW - 1000, -1, NOW - 2 * DAY, 30, NOW));
	}
}
