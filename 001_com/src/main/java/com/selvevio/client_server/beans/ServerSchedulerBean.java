package com.selvevio.client_server.beans;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.tools.deviceStatusGenerator.SwitchDataGenerator;
import com.selvevio.tools.scheduler.FirmwareUpdateTask;
import com.selvevio.tools.scheduler.ScheduledTask;
import com.selvevio.tools.scheduler.Scheduler;

import java.io.File;

import javax.ejb.Remote;
import javax.ejb.Stateless;

/**
 * Server side of the NMP Client's task scheduling: tasks made in a client run in the NMP
 * Server's scheduler.
 */
@Stateless
@Remote
public class ServerSchedulerBean implements ServerScheduler {

	@Override
	public void addNewScheduledTask(ScheduledTask scheduledTask) {
		Scheduler.getScheduler().addTask(scheduledTask);
	}

	/**
	 * The client uploaded the firmware file to the server's FTP folder; the task updates from
	 * that file.
	 */
	@Override
	public void addNewScheduledFirmwareUpdateTask(FirmwareUpdateTask firmwareUpdateTask, String serverFirmwareFileName) {
		// E.g. name "fw.bin" gives <appData>/FTP/fw.bin; the task gets this path before the
		// scheduler receives it.
		firmwareUpdateTask.setFirmwareFilePath(new File(ApplicationLogic.getApplicationLogicInstance().getAppDataPath() + "/FTP/" + serverFirmwareFileName));
		Scheduler.getScheduler().addTask(firmwareUpdateTask);
	}

	@Override
	public void editTask(ScheduledTask scheduledTask) {
		Scheduler.getScheduler().editTimerTask(scheduledTask);
	}

	@Override
	public SwitchDataGenerator getSwitchDataGeneratorTask() {
		return Scheduler.getScheduler().getSwitchDataGeneratorTask();
	}
}
