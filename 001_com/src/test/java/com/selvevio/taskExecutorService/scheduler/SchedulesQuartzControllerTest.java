package com.selvevio.taskExecutorService.scheduler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvevio.client_server.server.launcher.BuildingSchedulesAtServerStartTest;
import com.selvevio.client_server.server.launcher.DerbyDb;
import com.selvevio.client_server.server.launcher.TestServerDatabase;
import com.selvevio.client_server.server.launcher.websockets.dashboards.ChartsUpdateScheduler;
import com.selvevio.smartOffice.controller.SmartOfficeModelController;
import com.selvevio.smartOfficeWeb.helpers.RecurrentType;
import com.selvevio.smartOfficeWeb.model.scheduler.ScheduleSubDefinition;
import com.selvevio.smartOfficeWeb.model.scheduler.ScheduleTask;

import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SchedulesQuartzControllerTest {

	@TempDir
	static Path serverFolder;

	/**
	 * A schedule repeating every third month from a start in February fires in February, May, August and November:
	 * next in one of them, within three months; it stays scheduled when the eco dashboards' chart updates stop.
	 */
	@Test
	void monthlyScheduleRepeatsFromItsStartMonth() throws Exception {
		DerbyDb db = TestServerDatabase.start(serverFolder);
		try {
			assertTrue(SmartOfficeModelController.getSmartOfficeModelController().init());
			ScheduleSubDefinition quarterly = new ScheduleSubDefinition();
			quarterly.setSubDefName("Every third month");
			quarterly.setZone(ZoneId.systemDefault().getId());
			quarterly.setDateTimeStart(Date.from(LocalDateTime.of(2020, 2, 15, 7, 30).atZone(ZoneId.systemDefault()).toInstant()));
			quarterly.setRepeat(true);
			quarterly.setRecurrentType(RecurrentType.Monthly);
			quarterly.setEveryMonthCount(3);
			ScheduleTask task = BuildingSchedulesAtServerStartTest.storeScheduleTask("Quarterly", quarterly, "Filter check");

			SchedulesQuartzController schedules = SchedulesQuartzController.getScheduleInstance();
			schedules.addScheduleTaskJob(task);
			LocalDateTime next = LocalDateTime.ofInstant(schedules.findNextExecutionDate(task).toInstant(), ZoneId.systemDefault());
			assertEquals(2, next.getMonthValue() % 3, next.toString());
			assertTrue(next.isBefore(LocalDateTime.now().plusMonths(3)), next.toString());

			// the eco dashboards' chart updates stop when their last web client leaves; the schedules go on
			ChartsUpdateScheduler charts = ChartsUpdateScheduler.getScheduleInstance();
			charts.init();
			charts.shutdownScheduler();
			assertEquals(next, LocalDateTime.ofInstant(schedules.findNextExecutionDate(task).toInstant(), ZoneId.systemDefault()));
		} finally {
			SchedulesQuartzController.shutdownScheduler();
			db.stopNmpServerDatabase();
		}
	}
}
