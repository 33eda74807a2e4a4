package com.selvevio.tools.scheduler;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.client_server.dbConnection.DbConnector;
import com.selvevio.log.NmpLogManager;
import com.selvevio.tools.deviceStatusGenerator.SwitchDataGenerator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class Scheduler {

	// ##################################################################
	// fields

	private static Scheduler scheduler;

	private ArrayList<ScheduledTask> taskList;
	private java.util.Timer schedulerTimer;

	// ##################################################################
	// constructors

	private Scheduler() {
		// All tasks share this one timer thread, so a long-running task delays the ones due after
		// it.
		this.schedulerTimer = new Timer("Scheduler Timer");
		this.taskList = new ArrayList<ScheduledTask>();
	}

	public static Scheduler getScheduler() {
		if (scheduler == null) {
			scheduler = new Scheduler();
		}
		return scheduler;
	}

	public static void stopScheduler() {
		if (scheduler != null) {
			// Each task's TimerTask is cancelled before the Timer itself. The Timer is then
			// cancelled and nulled, so a second call skips this step.
			scheduler.stopTaskTimers();
		}
		if (scheduler != null && scheduler.schedulerTimer != null) {
			scheduler.schedulerTimer.cancel();
			scheduler.schedulerTimer = null;
		}
	}

	// ##################################################################
	// public methods

	/**
	 * add a scheduled task
	 * 
	 * @param scheduledTask
	 */
	public void addTask(ScheduledTask scheduledTask) {
		// add the new task to the list
		this.taskList.add(scheduledTask);
		// init a TimerTask
		TimerTask timerTask = scheduledTask.initTimerTask();
		// Save task list
		this.saveScheduledTaskList();

		// schedule the task with TimerTask and with the period of the
		// specified task
		if (null != scheduledTask.getStartTime()) {
			// The list is saved before scheduling. A task without a start time is kept and saved
			// but never put on the timer.
			if (scheduledTask.isPeriodical() == true) {
				this.schedulerTimer.scheduleAtFixedRate(timerTask,
						scheduledTask.getStartTime().getTime(),
						scheduledTask.getPeriod());
			} else {
				this.schedulerTimer.schedule(timerTask, scheduledTask
						.getStartTime().getTime());
			}
		}
	}

	/**
	 * reinitialize the task's timer
	 * 
	 * @param scheduledTask
	 */
	public void reInitTimerTask(ScheduledTask scheduledTask) {
		scheduledTask.cancelTimerTask();
		// A java.util.TimerTask can be scheduled only once, so a fresh one is built after
		// cancelling the old one. This needs a non-null start time.
		TimerTask timerTask = scheduledTask.initTimerTask();
		if (scheduledTask.isPeriodical() == true)
			this.schedulerTimer.scheduleAtFixedRate(timerTask, scheduledTask
					.getStartTime().getTime(), scheduledTask.getPeriod());
		else
			this.schedulerTimer.schedule(timerTask, scheduledTask
					.getStartTime().getTime());
	}

	/**
	 * change properties of a well known task
	 * 
	 * @param scheduledTmpTask
	 */
	public void editTimerTask(ScheduledTask scheduledTmpTask) {
		// get the task by the Id from params
		long tmpId = scheduledTmpTask.getTaskId();
		for (ScheduledTask scheduledTask : this.taskList) {
			if (scheduledTask.getTaskId() == tmpId) {
				// cancel old TimerTask
				scheduledTask.cancelTimerTask();
				// set new task params
				scheduledTask.setName(scheduledTmpTask.getName());
				// The task id is kept. Every other common property is copied from the incoming
				// task.
				scheduledTask.setStartTime(scheduledTmpTask.getStartTime());
				scheduledTask.setPeriodical(scheduledTmpTask.isPeriodical());
				scheduledTask.setPeriod(scheduledTmpTask.getPeriod());
				scheduledTask.setStatus(scheduledTmpTask.getStatus());
				// The incoming task must be of the same subclass as the stored one, or the casts
				// below throw ClassCastException.
				if (scheduledTask instanceof FirmwareUpdateTask) {
					if (((FirmwareUpdateTask) scheduledTmpTask).getFileName() != null) {
						File ftpFolder = new File(ApplicationLogic
								.getApplicationLogicInstance().getAppDataPath()
								+ "/FTP");
						File newFirmwareFile = new File(ApplicationLogic
								.getApplicationLogicInstance().getAppDataPath()
								+ "/FTP/"
								+ ((FirmwareUpdateTask) scheduledTmpTask)
										.getFileName());
						// The firmware file is switched only if the new name resolves to an
						// existing file inside the FTP folder. Only then is the previous file
						// deleted from disk.
						if (newFirmwareFile.exists()
								&& isInsideFolder(ftpFolder, newFirmwareFile)) {
							if (((FirmwareUpdateTask) scheduledTask)
									.getFirmwareFilePath() != null
									&& ((FirmwareUpdateTask) scheduledTask)
											.getFirmwareFilePath().exists()
									&& !((FirmwareUpdateTask) scheduledTask)
											.getFirmwareFilePath().getAbsoluteFile()
											.equals(newFirmwareFile.getAbsoluteFile())) {
								((FirmwareUpdateTask) scheduledTask)
										.getFirmwareFilePath().delete();
							}
							((FirmwareUpdateTask) scheduledTask)
									.setFirmwareFilePath(newFirmwareFile);
							((FirmwareUpdateTask) scheduledTask)
									.setFileName(((FirmwareUpdateTask) scheduledTmpTask)
											.getFileName());
							((FirmwareUpdateTask) scheduledTask)
									.setOriginalFileName(((FirmwareUpdateTask) scheduledTmpTask)
											.getOriginalFileName());
						}
					}
				} else if (scheduledTask instanceof ConfigurationBackupTask) {
					((ConfigurationBackupTask) scheduledTask)
							.setOverWriteCfg(((ConfigurationBackupTask) scheduledTmpTask)
									.isOverWriteCfg());
				} else if (scheduledTask instanceof RmaIpRangeScanTask) {
					((RmaIpRangeScanTask) scheduledTask)
							.setIpScanRanges(((RmaIpRangeScanTask) scheduledTmpTask)
									.getIpScanRanges());
				} else if (scheduledTask instanceof SwitchDataGenerator){
					
					((SwitchDataGenerator) scheduledTask)
					.setFileName(((SwitchDataGenerator) scheduledTmpTask).getFileName());
					
					((SwitchDataGenerator) scheduledTask)
					.setFilePath(((SwitchDataGenerator) scheduledTmpTask).getFilePath());
					
					((SwitchDataGenerator) scheduledTask)
					.setOverWriteLastFile(((SwitchDataGenerator) scheduledTmpTask).isOverWriteLastFile());
					
					((SwitchDataGenerator) scheduledTask)
					.setIpList(((SwitchDataGenerator) scheduledTmpTask).getIpList());
				}
				// init a TimerTask
				TimerTask timerTask = scheduledTask.initTimerTask();

				// schedule the task with TimerTask and with the period of the
				// specified task
				if (scheduledTask.isPeriodical()) {
					this.schedulerTimer.scheduleAtFixedRate(timerTask,
							scheduledTask.getStartTime().getTime(),
							scheduledTask.getPeriod());
				} else {
					// For a one-shot task, Timer.schedule runs immediately if the start time is
					// already past.
					this.schedulerTimer.schedule(timerTask, scheduledTask
							.getStartTime().getTime());
				}
				// Save task list
				this.saveScheduledTaskList();
				// Stops at the first task with a matching id.
				break;
			}
		}
	}

	/**
	 * remove a scheduled task
	 * 
	 * @param scheduledTask
	 */
	public void removeTask(ScheduledTask scheduledTask) {
		// Relies on ScheduledTask equality. If the task is not in the list, nothing is cancelled
		// or saved.
		if (this.taskList.contains(scheduledTask)) {
			// cancel scheduled timer task
			scheduledTask.cancelTimerTask();
			// remove task from list
			this.taskList.remove(scheduledTask);
			// Save task list
			this.saveScheduledTaskList();
		}
	}

	/**
	 * remove a scheduled task
	 * 
	 * @param scheduledTaskId
	 */
	public void removeTask(long scheduledTaskId) {
		for (ScheduledTask task : this.taskList) {
			if (task.getTaskId() == scheduledTaskId) {
				// In server mode, the uploaded firmware file is deleted together with its task.
				if (task instanceof FirmwareUpdateTask) {
					// remove parent file
					if (ApplicationLogic.getApplicationLogicInstance().nmpServerMode)
						if (((FirmwareUpdateTask) task)
								.getFirmwareFilePath() != null
								&& ((FirmwareUpdateTask) task)
										.getFirmwareFilePath().exists()) {
							((FirmwareUpdateTask) task)
									.getFirmwareFilePath().delete();
						}
				}
				// cancel scheduled timer task
				task.cancelTimerTask();
				// remove task from list
				this.taskList.remove(task);
				// Save task list
				this.saveScheduledTaskList();
				// Leaving the loop right after remove avoids a ConcurrentModificationException
				// from the for-each iterator.
				break;
			}
		}
	}

	/**
	 * cancel a running scheduled task
	 * 
	 * @param scheduledTask
	 */
	public void cancelTask(ScheduledTask scheduledTask) {
		// cancel scheduled timer task
		scheduledTask.cancelTimerTask();
		// set canceled status
		scheduledTask.setStatus(ScheduledTask.TASK_STATUS_CANCELED);
		// Save task list
		this.saveScheduledTaskList();
	}

	/**
	 * get a reference to the task list
	 * 
	 * @return tasklist
	 */
	public ArrayList<ScheduledTask> getTaskList() {
		// This is the live list, not a copy. Changes made through it reach disk or the database
		// only on the next save.
		return this.taskList;
	}

	/**
	 * get the first RMA IP range scan task in the task list, or null
	 */
	public RmaIpRangeScanTask getRmaIpRangeScanTask() {
		RmaIpRangeScanTask rmaIprangeScanTask = null;

		if (this.taskList != null) {
			for (ScheduledTask scheduledTask : this.taskList) {
				if (scheduledTask instanceof RmaIpRangeScanTask) {
					rmaIprangeScanTask = (RmaIpRangeScanTask) scheduledTask;
					break;
				}
			}
		}

		return rmaIprangeScanTask;
	}
	/**
	 * get the first switch data generator task in the task list, or null
	 */
	public SwitchDataGenerator getSwitchDataGeneratorTask() {
		SwitchDataGenerator task = null;
		
		if (this.taskList != null) {
			for (ScheduledTask scheduledTask : this.taskList) {
				if (scheduledTask instanceof SwitchDataGenerator) {
					task = (SwitchDataGenerator) scheduledTask;
					break;
				}
			}
		}

		return task;
	}
	/**
	 * test if there are any running or waiting tasks in the scheduler
	 * 
	 * @return boolean
	 */
	public boolean anyWaitingTasks() {
		boolean test = false;
		for (ScheduledTask task : this.taskList) {
			if (task.getStatus() == ScheduledTask.TASK_STATUS_WAITING
					|| task.getStatus() == ScheduledTask.TASK_STATUS_RUNNING) {
				// Only waiting and running tasks count. Canceled, finished and not-started tasks
				// do not.
				test = true;
				break;
			}
		}
		return test;
	}

	/**
	 * save task list object
	 * 
	 */
	public void saveScheduledTaskList() {
		// In server mode the list goes to both the database and the file. The file is written in
		// every mode.
		if (ApplicationLogic.getApplicationLogicInstance().nmpServerMode) {
			this.saveTaskListIntoDb();
		}

		try {
			String path = ApplicationLogic.getApplicationLogicInstance()
					.getAppDataPath()
					+ "/scheduler.nmp";
			FileOutputStream fos = new FileOutputStream(path);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(this.taskList);
			oos.close();
			fos.close();
		} catch (Exception e) {
			// Write failures are only logged, so the caller cannot tell that nothing was stored.
			NmpLogManager.getLogManager().debugLog(e);
		}
	}

	/**
	 * load task list object
	 * 
	 */
	public void loadScheduledTaskList() {
		boolean taskListLoaded = false;
		if (ApplicationLogic.getApplicationLogicInstance().nmpServerMode) {
			taskListLoaded = this.loadTaskListFromDb();
		}

		// The file is used when not in server mode, or when the database gave no connection, no
		// row, or an error.
		if (!taskListLoaded) {
			try {
				String path = ApplicationLogic.getApplicationLogicInstance()
						.getAppDataPath()
						+ "/scheduler.nmp";
				File file = new File(path);
				if (file.exists()) {
					FileInputStream fis = new FileInputStream(file);
					ObjectInputStream ois = new ObjectInputStream(fis);
					Object o = ois.readObject();
					fis.close();
					ois.close();
					if (o != null) {
						// If the stored object is not an ArrayList, the current list and its
						// timers stay unchanged.
						if (o instanceof ArrayList<?>) {
							this.taskList = (ArrayList<ScheduledTask>) o;
							// Timers are set up only after the loaded list has replaced the old
							// one.
							this.initTaskTimers();
						}
					}
				}
			} catch (Exception e) {
				NmpLogManager.getLogManager().debugLog(e);
			}
		}
	}

	/**
	 * stop all timer tasks
	 * 
	 */
	public void stopTaskTimers() {
		if (0 < this.taskList.size()) {
			for (ScheduledTask scheduledTask : this.taskList) {
				scheduledTask.cancelTimerTask();
			}
		}
	}

	// ##################################################################
	// private methods

	private static boolean isInsideFolder(File folder, File file) {
		try {
			// The trailing separator keeps a sibling such as "FTP2" from matching the "FTP"
			// prefix. Canonical paths resolve ".." and symbolic links before the comparison.
			String base = folder.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			// A path that cannot be resolved counts as outside, so the firmware file is not
			// replaced.
			return false;
		}
	}

	private void initTaskTimers() {
		if (0 < this.taskList.size()) {

			ArrayList<ScheduledTask> corruptedTasks = new ArrayList<ScheduledTask>();

			for (ScheduledTask scheduledTask : this.taskList) {
				try {

					// restore timer for task
					int currentStatus = scheduledTask.getStatus();
					// init a TimerTask
					TimerTask timerTask = null;

					Date startDate = scheduledTask.getStartTime().getTime();
					Date nowDate = Calendar.getInstance().getTime();
					// schedule the task with TimerTask and with the period of
					// the
					// specified task
					if (scheduledTask.isPeriodical() == true) {
						// advance the start date by whole periods until it is
						// no longer in the past
						int comparision = startDate.compareTo(nowDate);
						// Without this, scheduleAtFixedRate with a past first time would run every
						// missed period back to back to catch up. Example: start 08:00, period 1
						// h, now 10:30 gives 09:00, 10:00 and then 11:00 as the first run.
						while (comparision < 0) {
							Calendar cal = Calendar.getInstance();
							cal.setTimeInMillis(startDate.getTime()
									+ scheduledTask.getPeriod());
							startDate = cal.getTime();
							comparision = startDate.compareTo(Calendar
									.getInstance().getTime());
						}
						timerTask = scheduledTask.initTimerTask();
						// Schedule the timer task to run at the desired
						// date/time
						this.schedulerTimer.scheduleAtFixedRate(timerTask,
								startDate, scheduledTask.getPeriod());
					} else if (scheduledTask.isPeriodical() == false
							&& currentStatus != ScheduledTask.TASK_STATUS_FINISHED) {
						int comparision = startDate.compareTo(nowDate);
						if (comparision > 0) {
							timerTask = scheduledTask.initTimerTask();
							this.schedulerTimer.schedule(timerTask,
									scheduledTask.getStartTime().getTime());
						} else {
							scheduledTask
									.setStatus(ScheduledTask.TASK_STATUS_NOT_STARTED);
						}
					}

				} catch (Exception e) {
					// Corrupted tasks are only collected here. They are removed after the loop,
					// because removing them from the list while iterating would throw
					// ConcurrentModificationException.
					corruptedTasks.add(scheduledTask);
					NmpLogManager.getLogManager().debugLog(e);
					NmpLogManager
							.getLogManager()
							.getDebugLogger()
							.severe(
									"Corrupted scheduled timer task will be removed: "
											+ scheduledTask);
				}
			}

			for (ScheduledTask scheduledTask : corruptedTasks) {
				// remove scheduled task
				if (this.taskList.contains(scheduledTask)) {
					// cancel scheduled timer task
					scheduledTask.cancelTimerTask();
					// remove task from list
					this.taskList.remove(scheduledTask);
				}
			}
			corruptedTasks = null;
		}
	}
	
	/**
	 *  start single task immediately regardless of its scheduled time
	 */
	public void startTaskNow(long taskId){
		for (ScheduledTask task : this.taskList) {
			if (task.getTaskId() == taskId) {
				// The task is run directly, with no change to its timer schedule.
				task.startTask();
				break;
			}
		}
	}

	// ##################################################################
	// database methods

	private final String CONFIG_ID_TL = "TL";

	private boolean loadTaskListFromDb() {
		// get database connection from the database connector
		Connection connection = DbConnector.getDbConnectorInstance()
				.getDbConnection();
		// If connection is successful continue
		if (connection != null) {
			try {
				Statement s;
				// Read task list from database
				boolean loadTest = false;
				// get statement
				s = connection.createStatement();
				ResultSet rs = s
						.executeQuery("SELECT CONFIG FROM server_config WHERE CONFIG_ID = '"
								+ this.CONFIG_ID_TL + "'");
				// If a task list exists then restore it
				if (rs.next()) {
					byte[] buf = rs.getBytes(1);
					ObjectInput in = new ObjectInputStream(
							new ByteArrayInputStream(buf));
					Object taskListObject = in.readObject();
					in.close();
					if (null != taskListObject) {
						if (taskListObject instanceof ArrayList<?>) {
							this.taskList = (ArrayList<ScheduledTask>) taskListObject;
							this.initTaskTimers();
							// True only when a stored row was read back as an ArrayList. Every
							// other outcome lets the caller fall back to the file.
							loadTest = true;
						}
					}
				}
				rs.close();
				// close statement
				s.close();
				// close connection
				connection.close();
				return loadTest;
			} catch (Exception e) {
				NmpLogManager.getLogManager().debugLog(e);
				return false;
			}
		} else
			return false;
	}

	private void saveTaskListIntoDb() {
		// get database connection from the database connector
		Connection connection = DbConnector.getDbConnectorInstance()
				.getDbConnection();
		// If connection is successful continue
		if (connection != null) {
			try {
				// Convert object to byte array
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				ObjectOutput out = new ObjectOutputStream(bos);
				out.writeObject(this.taskList);
				out.close();
				byte[] buf = bos.toByteArray();

				Statement s;
				// get statement
				s = connection.createStatement();
				// This query only decides between UPDATE and INSERT, so exactly one row holds the
				// list under CONFIG_ID "TL".
				ResultSet rs = s
						.executeQuery("SELECT CONFIG FROM server_config WHERE CONFIG_ID = '"
								+ this.CONFIG_ID_TL + "'");
				PreparedStatement ps = null;
				// If a task list entry exists then update it
				if (rs.next()) {
					// fill up update statement
					s.close();
					rs.close();
					ps = connection
							.prepareStatement("UPDATE server_config SET CONFIG = ? WHERE CONFIG_ID = ?");
					ps.setObject(1, buf);
					ps.setString(2, this.CONFIG_ID_TL);
					ps.executeUpdate();
					ps.close();
				} else {
					// fill up insert statement
					s.close();
					rs.close();
					ps = connection
							.prepareStatement("INSERT INTO server_config (CONFIG_ID, CONFIG) VALUES (?, ?)");
					ps.setString(1, this.CONFIG_ID_TL);
					ps.setObject(2, buf);
					ps.executeUpdate();
					ps.close();
				}
				// close connection
				connection.close();

			} catch (Exception e) {
				NmpLogManager.getLogManager().debugLog(e);
			} finally {
				try {
					// closing the connection also releases its open statements
					connection.close();
				} catch (Exception e) {
					NmpLogManager.getLogManager().debugLog(e);
				}
			}
		}
	}

	// ##################################################################

}
