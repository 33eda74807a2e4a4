/*
 * Checks Scheduler's persistence through its singleton. A task added with addTask comes back from
 * loadScheduledTaskList as a new object with the same settings. removeTask keeps it out of the
 * next load, and an edit must not remove a firmware file the task still uses. Each test points the
 * app data path at a temporary folder first and stops the scheduler in finally.
 */
package com.selvevio.tools.scheduler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvevio.applicationLogic.ApplicationLogic;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The scheduler keeps its tasks in scheduler.nmp and restores them, settings and timers, from it. */
class SchedulerTest {

	@Test
	void savedBackupTaskIsRestoredAndRemoved(@TempDir Path dataDir) {
		ApplicationLogic.getApplicationLogicInstance().setAppDataPath(dataDir.toString());
		Scheduler scheduler = Scheduler.getScheduler();
		try {
			ConfigurationBackupTask task = new ConfigurationBackupTask();
			task.setName("nightly backup");
			task.setIpList(new ArrayList<String>(Arrays.asList("192.0.2.10")));
			Calendar start = Calendar.getInstance();
			// Starting a year ahead keeps the task waiting, so its timer does not fire during the
			// test.
			start.add(Calendar.YEAR, 1);
			task.setStartTime(start);
			task.setPeriodical(true);
			// 2 × 86,400,000 ms is two days, which getPeriodText shows as "2 day(s)".
			task.setPeriod(2 * 86400000L);
			task.setOverWriteCfg(true);
			scheduler.addTask(task);

			scheduler.loadScheduledTaskList();

			assertEquals(1, scheduler.getTaskList().size());
			ConfigurationBackupTask restored = (ConfigurationBackupTask) scheduler.getTaskList().get(0);
			// A different object with the same id shows the list was rebuilt by the load, not kept
			// in memory.
			assertNotSame(task, restored);
			assertEquals(task.getTaskId(), restored.getTaskId());
			assertEquals(Arrays.asList("192.0.2.10"), restored.getIpList());
			assertTrue(restored.isOverWriteCfg());
			assertEquals("2 day(s)", restored.getPeriodText());
			assertEquals(ScheduledTask.TASK_STATUS_WAITING, restored.getStatus());

			scheduler.removeTask(restored.getTaskId());
			scheduler.loadScheduledTaskList();
			assertTrue(scheduler.getTaskList().isEmpty());
		} finally {
			Scheduler.stopScheduler();
		}
	}

	@Test
	void editingFirmwareTaskWithSameFileKeepsTheFile(@TempDir Path dataDir) throws Exception {
		ApplicationLogic.getApplicationLogicInstance().setAppDataPath(dataDir.toString());
		// The firmware file lies in the FTP folder of the data path, where the task refers to it.
		File firmware = dataDir.resolve("FTP").resolve("1_fw.bin").toFile();
		firmware.getParentFile().mkdirs();
		Files.write(firmware.toPath(), new byte[] { 1 });
		// stopScheduler leaves the singleton without a timer, so each test starts a fresh one
		Field instance = Scheduler.class.getDeclaredField("scheduler");
		instance.setAccessible(true);
		// A null static field lets the next getScheduler call create the instance anew.
		instance.set(null, null);
		Scheduler scheduler = Scheduler.getScheduler();
		try {
			FirmwareUpdateTask task = new FirmwareUpdateTask();
			task.setName("firmware update");
			Calendar start = Calendar.getInstance();
			start.add(Calendar.YEAR, 1);
			task.setStartTime(start);
			task.setFirmwareFilePath(firmware);
			task.setFileName(firmware.getName());
			scheduler.addTask(task);

			// an edit that keeps the firmware file, e.g. only a new start time
			scheduler.editTimerTask(task);

			// Editing with the same file must not delete the file the task points to.
			assertTrue(firmware.exists());
		} finally {
			Scheduler.stopScheduler();
			// The field is cleared again so later tests do not get this stopped instance.
			instance.set(null, null);
		}
	}
}
