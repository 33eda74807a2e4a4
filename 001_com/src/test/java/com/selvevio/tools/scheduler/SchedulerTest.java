package com.selvevio.tools.scheduler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvevio.applicationLogic.ApplicationLogic;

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
			start.add(Calendar.YEAR, 1);
			task.setStartTime(start);
			task.setPeriodical(true);
			task.setPeriod(2 * 86400000L);
			task.setOverWriteCfg(true);
			scheduler.addTask(task);

			scheduler.loadScheduledTaskList();

			assertEquals(1, scheduler.getTaskList().size());
			ConfigurationBackupTask restored = (ConfigurationBackupTask) scheduler.getTaskList().get(0);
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
}
