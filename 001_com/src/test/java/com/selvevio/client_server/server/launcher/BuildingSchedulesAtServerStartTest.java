/*
 * Checks that a schedule stored in the building model becomes a Quartz job when the NMP server
 * starts. The task is stored while the test database runs, and the database is then stopped. The
 * full server start brings up the schedulers, which must hold one job for the task and report the
 * next Wednesday 07:30 as its next run. storeScheduleTask persists a definition, its single
 * sub-definition and a task in one transaction.
 */
package com.selvevio.client_server.server.launcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvevio.client_server.server.ServerSettings;
import com.selvevio.smartOffice.controller.SmartOfficeModelController;
import com.selvevio.smartOffice.controller.SmartOfficeModelJpaEntityManagerFactory;
import com.selvevio.smartOfficeWeb.helpers.RecurrentType;
import com.selvevio.smartOfficeWeb.helpers.ScheduleWeekdays;
import com.selvevio.smartOfficeWeb.model.scheduler.ScheduleDefinition;
import com.selvevio.smartOfficeWeb.model.scheduler.ScheduleSubDefinition;
import com.selvevio.smartOfficeWeb.model.scheduler.ScheduleTask;
import com.selvevio.taskExecutorService.scheduler.SchedulesQuartzController;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.DayOfWeek;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.temporal.TemporalAdjusters;
import java.util.Comparator;
import java.util.Date;
import java.util.stream.Stream;

import javax.persistence.EntityManager;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.quartz.impl.matchers.GroupMatcher;

public class BuildingSchedulesAtServerStartTest {

	@TempDir
	static Path serverFolder;


	/**
	 * A weekly schedule task stored in the building model is a Quartz job once the server's schedulers start, due
	 * at the next Wednesday 07:30 its definition names.
	 */
	@Test
	void storedScheduleTaskIsScheduledAtTheServersStart() throws Exception {
		DerbyDb db = TestServerDatabase.start(serverFolder);
		// The port that TestServerDatabase chose is read back so the server starts on the same
		// database.
		int dbPort = Integer.parseInt(ServerSettings.getServerSettingsInstance().getConfiguration().getProperty("dbPort"));
		// The model must initialise before the entity manager is used to store the task.
		assertTrue(SmartOfficeModelController.getSmartOfficeModelController().init());
		ScheduleSubDefinition weekly = new ScheduleSubDefinition();
		weekly.setSubDefName("Wednesday morning");
		weekly.setZone(ZoneId.systemDefault().getId());
		// Only the time of day and the weekday matter for the next run; the start date lies in the
		// past.
		weekly.setDateTimeStart(Date.from(LocalDateTime.of(2020, 1, 1, 7, 30).atZone(ZoneId.systemDefault()).toInstant()));
		weekly.setRepeat(true);
		weekly.setRecurrentType(RecurrentType.Weekly);
		weekly.getWeekdays().add(ScheduleWeekdays.Wednesday);
		ScheduleTask task = storeScheduleTask("Office hours", weekly, "Lights on");
		// The task is already committed, so the server started below finds it in the database on
		// dbPort.
		db.stopNmpServerDatabase();

		// the SNMP agent stays off; the broker keeps its store in ./data, removed after
		ServerSettings.getServerSettingsInstance().getConfiguration().setProperty("snmpAgent", "disable");
		Path brokerStore = Path.of("data");
		boolean brokerStoreExisted = Files.exists(brokerStore);
		NmpServer server = NmpServer.getNmpServerInstance();
		// Two freshly chosen free ports, "ftp" credentials and the database port from above.
		server.startNmpServer(false, "127.0.0.1", "127.0.0.1", false, 0, false, TestServerDatabase.freePort(), TestServerDatabase.freePort(), "ftp", "ftp",
				dbPort, false, 0, null, null, 0);
		try {
			// The start messages serve as the failure message.
			assertTrue(server.getStartMessages().contains("Schedulers: started"), server.getStartMessages().toString());
			SchedulesQuartzController schedules = SchedulesQuartzController.getScheduleInstance();
			// The job group is named "Group_Job_" plus the task's id, and exactly one job must be
			// in it.
			assertEquals(1, schedules.getScheduler().getJobKeys(GroupMatcher.jobGroupEquals("Group_Job_" + task.getScheduleTaskID())).size());
			LocalDateTime now = LocalDateTime.now();
			// Expected next run: on a Monday at 10:00 this gives Wednesday 07:30 of the same week.
			// On a Wednesday at 08:00, nextOrSame gives 07:30 today, which is not after now, so a
			// week is added.
			LocalDateTime next = now.toLocalDate().atTime(7, 30).with(TemporalAdjusters.nextOrSame(DayOfWeek.WEDNESDAY));
			if (!next.isAfter(now))
				next = next.plusWeeks(1);
			assertEquals(Date.from(next.atZone(ZoneId.systemDefault()).toInstant()), schedules.findNextExecutionDate(task));
		} finally {
			server.stopNmpServer();
			// The store is removed only if this test created it; reverse order deletes files
			// before their folders.
			if (!brokerStoreExisted && Files.exists(brokerStore)) {
				try (Stream<Path> files = Files.walk(brokerStore)) {
					files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
				}
			}
		}
	}

	/** Stores, in the building model, a task of a new schedule definition that holds the one sub-definition. */
	public static ScheduleTask storeScheduleTask(String definitionName, ScheduleSubDefinition subDefinition, String taskName) {
		ScheduleDefinition definition = new ScheduleDefinition();
		definition.setName(definitionName);
		// Both sides of the definition's link to its sub-definition are set before anything is
		// persisted.
		subDefinition.setParentDefinition(definition);
		definition.getDefinitions().add(subDefinition);
		ScheduleTask task = new ScheduleTask();
		task.setTaskName(taskName);
		task.setParentDefinition(definition);
		EntityManager em = SmartOfficeModelJpaEntityManagerFactory.getSmartTopologyEntityManagerFactory().getLocalEntityManager();
		// The definition and the task are persisted in one transaction, the definition first.
		em.getTransaction().begin();
		em.persist(definition);
		em.persist(task);
		em.getTransaction().commit();
		// The returned task is the instance that was persisted; its id names the job group.
		em.close();
		return task;
	}
}
