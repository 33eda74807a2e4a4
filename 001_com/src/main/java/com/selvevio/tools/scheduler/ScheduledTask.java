package com.selvevio.tools.scheduler;

import com.selvevio.eventManager.EventsConfig;
import com.selvevio.eventManager.EventManager;

import java.io.Serializable;
import java.util.Calendar;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A task the Scheduler runs once at its start time, or every period from it. The task list is
 * serialized to disk, to the database and between NMP Client and Server, so only the timer task
 * is transient.
 */
public abstract class ScheduledTask implements Serializable {

	private static final long serialVersionUID = 1L;

	// task types
	public static final int TASK_FIRMWARE_UPDATE = 1;
	public static final int TASK_CONFIGURATION_BACKUP = 2;
	public static final int TASK_RMA_IP_RANGE_SCAN = 3;
	public static final int TASK_GENERATE_STATUS = 4;

	// task states
	public static final int TASK_STATUS_NOT_STARTED = 0;
	public static final int TASK_STATUS_WAITING = 1;
	public static final int TASK_STATUS_RUNNING = 2;
	public static final int TASK_STATUS_FINISHED = 3;
	public static final int TASK_STATUS_CANCELED = 4;

	/**
	 * Static, so it is not serialized; it only orders ids made in this process.
	 */
	private static final AtomicLong lastId = new AtomicLong();

	private long taskId;
	private String name = null;
	private Calendar startTime = null;
	private boolean periodical = false;
	/**
	 * One day in milliseconds: 24 × 3600 × 1000 = 86,400,000.
	 */
	private long period = 24 * 3600 * 1000L;
	private int status = TASK_STATUS_NOT_STARTED;
	private int type = 0;

	/** The scheduled timer entry; a TimerTask runs only once, so it is rebuilt on each schedule. */
	protected transient TimerTask timerTask = null;

	public ScheduledTask() {
		// ids stay unique within this process even when two tasks are created in the same millisecond
		this.taskId = lastId.updateAndGet(last -> Math.max(last + 1, System.currentTimeMillis()));
	}

	/** Builds the TimerTask the Scheduler puts on its timer. */
	public abstract TimerTask initTimerTask();

	/** Runs the task at once on the calling thread. */
	public abstract void startTask();

	/**
	 * A second call does nothing. The field is cleared so the cancelled TimerTask is not reused.
	 */
	public void cancelTimerTask() {
		if (this.timerTask != null) {
			this.timerTask.cancel();
			this.timerTask = null;
		}
	}

	/** Posts a task's result text as a system event, which the event recipients pass on. */
	public void sendTaskStatusNotification(String notification) {
		// A null text posts nothing.
		if (notification != null) {
			EventManager.getEventManager().systemEvent(EventsConfig.TYPE_SYSTEM_INFO, notification);
		}
	}

	public String getPeriodText() {
		// Whole days only, rounded down: a 36-hour period (129,600,000 ms) shows "1 day(s)".
		return this.periodical ? (this.period / 86400000L) + " day(s)" : "-";
	}

	public long getTaskId() {
		return taskId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Calendar getStartTime() {
		return startTime;
	}

	/**
	 * Stores the Calendar itself; ConfigurationBackupTask advances it in place.
	 */
	public void setStartTime(Calendar startTime) {
		this.startTime = startTime;
	}

	public boolean isPeriodical() {
		return periodical;
	}

	public void setPeriodical(boolean periodical) {
		this.periodical = periodical;
	}

	public long getPeriod() {
		return period;
	}

	public void setPeriod(long period) {
		this.period = period;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/** Tasks that crossed the client-server link are copies; the id tells them apart. */
	@Override
	public boolean equals(Object o) {
		return o instanceof ScheduledTask && ((ScheduledTask) o).taskId == this.taskId;
	}

	@Override
	public int hashCode() {
		// Hashes the id only, matching equals.
		return Long.hashCode(taskId);
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[" + taskId + ", " + name + "]";
	}
}
