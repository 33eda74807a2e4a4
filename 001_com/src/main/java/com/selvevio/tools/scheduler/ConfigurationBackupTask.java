package com.selvevio.tools.scheduler;

import com.selvevio.eventManager.EventsConfig;
import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.eventManager.EventManager;
import com.selvevio.gui.GuiDisplay;
import com.selvevio.log.NmpLogManager;
import com.selvevio.tools.ConfigImportExportTool;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimerTask;

/**
 * Scheduled, optionally periodical, backup of the configurations of a list of devices. The
 * NMP Server stores the backups through its configuration store; a standalone NMP writes one file
 * a device into the backup folder, named after fileNameType.
 */
public class ConfigurationBackupTask extends ScheduledTask {

	private static final long serialVersionUID = 1L;

	/**
	 * setIpList keeps the caller's list itself, so later changes to that list reach this task.
	 */
	private ArrayList<String> ipList = new ArrayList<String>();
	private boolean overWriteCfg = false;
	private String cfgBackupPath = null;
	/** 0 IP, 1 IP_Name, 2 Name_IP, 3 Prefix_IP */
	private int fileNameType = 0;
	private String userPrefix = null;

	@Override
	public TimerTask initTimerTask() {
		setStatus(TASK_STATUS_WAITING);
		timerTask = new TimerTask() {
			@Override
			public void run() {
				startTask();
				// The start time moves one period on only after the backup has run. For example,
				// 02:00 with the default one-day period becomes 02:00 of the next day.
				if (isPeriodical()) {
					// keep the shown start time on the next run
					Calendar startTime = getStartTime();
					startTime.setTimeInMillis(startTime.getTimeInMillis() + getPeriod());
					setStartTime(startTime);
				}
			}
		};
		return timerTask;
	}

	@Override
	public void startTask() {
		final ApplicationLogic al = ApplicationLogic.getApplicationLogicInstance();
		EventManager.getEventManager().systemEvent(EventsConfig.TYPE_SYSTEM_INFO, al.bundle.getString("info.txt705") + " - " + getName() + " (Configuration Backup)");
		setStatus(TASK_STATUS_RUNNING);
		try {
			// The server has no display, so the tool runs without a window on the timer thread.
			if (al.nmpServerMode) {
				new ConfigImportExportTool(this, false);
			} else {
				// the backup window is built on the display thread
				GuiDisplay.getDisplayInstance().syncExec(new Runnable() {
					public void run() {
						new ConfigImportExportTool(ConfigurationBackupTask.this, true);
					}
				});
			}
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
			EventManager.getEventManager().systemEvent(EventsConfig.TYPE_SYSTEM_ERROR, al.bundle.getString("info.txt704") + " - " + getName() + " (" + e.getMessage() + ")");
		}
		// A periodical task goes back to waiting for its next run.
		setStatus(isPeriodical() ? TASK_STATUS_WAITING : TASK_STATUS_FINISHED);
	}

	public ArrayList<String> getIpList() {
		return ipList;
	}

	public void setIpList(ArrayList<String> ipList) {
		this.ipList = ipList;
	}

	public boolean isOverWriteCfg() {
		return overWriteCfg;
	}

	public void setOverWriteCfg(boolean overWriteCfg) {
		this.overWriteCfg = overWriteCfg;
	}

	public String getCfgBackupPath() {
		return cfgBackupPath;
	}

	public void setCfgBackupPath(String cfgBackupPath) {
		this.cfgBackupPath = cfgBackupPath;
	}

	public int getFileNameType() {
		return fileNameType;
	}

	public void setFileNameType(int fileNameType) {
		this.fileNameType = fileNameType;
	}

	public String getUserPrefix() {
		return userPrefix;
	}

	public void setUserPrefix(String userPrefix) {
		this.userPrefix = userPrefix;
	}
}
