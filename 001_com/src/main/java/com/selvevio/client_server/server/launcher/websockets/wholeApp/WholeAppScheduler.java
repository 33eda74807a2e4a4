/*
 * Runs a Quartz scheduler that pushes licence-mismatch messages to WholeApp clients while the
 * licence is violated. checkLicenceAndUpdateApps is called on every WholeApp client message. Only
 * the first call while inactive starts the scheduler, checks the licence and, if it is violated,
 * schedules WholeAppExecutor every fifteen minutes. shutdownScheduler, called by the executor once
 * no clients remain, clears the flag so a later client starts the cycle again.
 */
package com.selvevio.client_server.server.launcher.websockets.wholeApp;

import com.selvevio.licenseManager.v2.Nmpv2LicenseManager;
import com.selvevio.log.NmpLogManager;

import java.util.Date;

import org.quartz.CronScheduleBuilder;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SchedulerFactory;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.impl.StdSchedulerFactory;

public class WholeAppScheduler {

	/**
	 * Set to true by checkLicenceAndUpdateApps and back to false only by shutdownScheduler.
	 */
	private boolean isTaskActive = false;

	private Scheduler scheduler;

	static WholeAppScheduler licenceScheduler;

	public boolean isTaskActive() {
		return isTaskActive;
	}

	public void setTaskActive(boolean isTaskActive) {
		this.isTaskActive = isTaskActive;
	}

	public static WholeAppScheduler getScheduleInstance() {
		if (licenceScheduler == null) {
			licenceScheduler = new WholeAppScheduler();
		}
		return licenceScheduler;
	}

	public void init() {
		try {
			// A shut-down Quartz scheduler cannot be restarted, so each activation gets a
			// scheduler again from a new factory.
			SchedulerFactory schedFact = new org.quartz.impl.StdSchedulerFactory();
			scheduler = schedFact.getScheduler();
			scheduler.start();
		} catch (SchedulerException e) {
			NmpLogManager.getLogManager().debugLog(e);

		}

	}

	public void shutdownScheduler() {
		try {
			setTaskActive(false);
			if (scheduler != null) {
				scheduler.shutdown();
			}
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
		}
	}

	public void checkLicenceAndUpdateApps() {
		// The flag is set whether or not the licence turns out to be violated, so later calls skip
		// both init and the check until shutdownScheduler runs.
		if (!isTaskActive()) {
			init();
			setTaskActive(true);
			boolean licenceMissmatch = Nmpv2LicenseManager.getLicenseManager().isLicenseViolated();
			if (licenceMissmatch) {
				updateAboutSoftOutOfMaintenance();
			}
		}
	}

	public void updateAboutSoftOutOfMaintenance() {
		try {
			String key = "outOfMaintenanceUpdatePerEach15mins";
			// The cron expression fires at second 0 of minutes 0, 15, 30 and 45 of every hour.
			// With do-nothing misfire handling, missed fires are skipped rather than run late.
			Trigger trigger = TriggerBuilder.newTrigger().withIdentity(key + "Trigger").startAt(new Date())
					.withSchedule(CronScheduleBuilder.cronSchedule("0 0/15 * * * ?")
							.withMisfireHandlingInstructionDoNothing())
					.build();
			JobDetail job = JobBuilder.newJob(WholeAppExecutor.class).withIdentity(key + "Job").build();
			// The job and trigger names are fixed, so scheduling them again on a scheduler that
			// already holds them throws; that exception is caught and logged.
			if (scheduler != null && !scheduler.isShutdown()) {
				scheduler.scheduleJob(job, trigger);
			}
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
		}
	}

}
