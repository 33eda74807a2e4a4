package com.selvevio.client_server.beans;

import com.selvevio.tools.deviceStatusGenerator.SwitchDataGenerator;
import com.selvevio.tools.scheduler.FirmwareUpdateTask;
import com.selvevio.tools.scheduler.ScheduledTask;

/**
 * Remote interface of the ServerScheduler EJB: the NMP Server's task scheduler as seen by an NMP
 * Client.
 */
public interface ServerScheduler {

	void addNewScheduledTask(ScheduledTask scheduledTask);

	/**
	 * The file name is resolved in the server's FTP folder, not on the client.
	 */
	void addNewScheduledFirmwareUpdateTask(FirmwareUpdateTask firmwareUpdateTask, String serverFirmwareFileName);

	void editTask(ScheduledTask scheduledTask);

	SwitchDataGenerator getSwitchDataGeneratorTask();
}
