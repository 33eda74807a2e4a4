/*
 * Works on the singleton Quartz scheduler of GlobalDataScheduler without a database, reading the
 * trigger and job back under keys built from the chart's name and id. The other scheduler is
 * started and stopped between adding the job and checking it, and the global scheduler is shut
 * down in finally.
 */
package com.selvevio.taskExecutorService.globalData;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvevio.client_server.server.launcher.websockets.dashboards.ChartsUpdateScheduler;
import com.selvevio.smartOfficeWeb.model.chart.global.GlobalSummaryChart;

import java.util.Calendar;

import org.junit.jupiter.api.Test;
import org.quartz.Scheduler;
import org.quartz.Trigger;
import org.quartz.TriggerKey;
import org.quartz.impl.matchers.GroupMatcher;

/**
 * The hourly job of a global summary chart keeps running when the eco dashboards' scheduler
 * starts and, with its last client gone, shuts down; removing the chart removes its job.
 */
class GlobalDataSchedulerTest {

	@Test
	void hourlyChartJobOutlivesTheEcoDashboardSchedulerAndGoesWithItsChart() throws Exception {
		GlobalSummaryChart chart = new GlobalSummaryChart();
		// Id 7 and the name build the keys read below: the trigger "Global Power Consumption -
		// B1_7Trigger" in group "Group_7", and the job group "Group_Job_7".
		chart.setGlobalSummaryChartID(7L);
		chart.setName("Global Power Consumption - B1");
		GlobalDataScheduler globalData = GlobalDataScheduler.getScheduleInstance();
		try {
			globalData.addGlobalChartJob(chart);

			// Starting and then stopping the other scheduler must leave the global scheduler and
			// its trigger untouched.
			ChartsUpdateScheduler.getScheduleInstance().init();
			ChartsUpdateScheduler.getScheduleInstance().shutdownScheduler();

			Scheduler scheduler = globalData.getScheduler();
			assertFalse(scheduler.isShutdown());
			Trigger trigger = scheduler.getTrigger(TriggerKey.triggerKey("Global Power Consumption - B1_7Trigger", "Group_7"));
			assertNotNull(trigger);
			Calendar next = Calendar.getInstance();
			next.setTime(trigger.getNextFireTime());
			// Minute 0 and second 0: the next firing falls exactly on the hour.
			assertEquals(0, next.get(Calendar.MINUTE));
			assertEquals(0, next.get(Calendar.SECOND));

			assertTrue(globalData.deleteGlobalChartTask(chart));
			// Deleting the chart's task leaves no job in the chart's job group.
			assertTrue(scheduler.getJobKeys(GroupMatcher.jobGroupEquals("Group_Job_7")).isEmpty());
		} finally {
			// The scheduler is a static singleton, so shutting it down here keeps it from
			// outliving the test.
			GlobalDataScheduler.shutdownScheduler();
		}
	}
}
