/*
 * Stores a scheduled task as a JPA row in the APP schema. Its parentDefinition column ties it to
 * the ScheduleDefinition whose times drive it, and that definition's scheduleTasks list is filled
 * from this column. The remaining fields are plain values passed through accessors without checks:
 * what the task writes (valueStart, valueEnd), where it writes them (pallett, pallettDataId,
 * definitionsDps), for whom (userName), and its run record (execution dates, status and history
 * flag).
 */
package com.selvevio.smartOfficeWeb.model.scheduler;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.selvevio.client_server.server.restApi.model.sbm.tree.FolderCategory;
import com.selvevio.client_server.server.restApi.model.sbm.tree.RoomAutomationPallett;
import com.selvevio.smartOffice.model.smartOfficeModel.DataPointDefinition;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * A scheduled task: on each start time of its schedule definition it writes valueStart (and on
 * each end time valueEnd) to the read/write data points of its pallet (building, floor, room, room
 * type) that match its data point definitions, as seen by the user who made it. It records its
 * executions, last status and whether it has run out (history task).
 */
@Entity
@Table(schema = "APP")
public class ScheduleTask {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long scheduleTaskID;

	private String taskName;
	private String userName;
	/**
	 * taskCategory and pallett carry no mapping annotation, so JPA stores them with its default
	 * mapping for their types.
	 */
	private FolderCategory taskCategory;
	private RoomAutomationPallett pallett;
	/**
	 * This is an int, so an id that was never set reads as 0 rather than null.
	 */
	private int pallettDataId;

	/**
	 * The definitions are kept in a separate collection table and loaded with the task, so reading
	 * a task also brings all of its data point definitions.
	 */
	@ElementCollection(fetch = FetchType.EAGER)
	private List<DataPointDefinition> definitionsDps = new ArrayList<>();

	/**
	 * Both values are kept as text whatever type the target data points hold; nothing in this
	 * class parses or checks them.
	 */
	private String valueStart;
	private String valueEnd;

	/**
	 * These dates are null until set. Nothing in this class updates them, so the code that runs
	 * the task has to record them itself.
	 */
	private Date firstExecution;
	private Date previousExecution;
	private Date endExecution;
	/**
	 * taskStatus is free text with no fixed set of values here, and historyTask starts as false.
	 */
	private String taskStatus;
	private boolean historyTask;

	/**
	 * This side owns the relation, so its column decides which definition the task belongs to. The
	 * field is hidden from JSON because the definition's task list holds this task again. Eager
	 * loading brings the definition, with its entries and tasks, whenever a task is read.
	 */
	@JsonIgnore
	@ManyToOne(fetch = FetchType.EAGER)
	private ScheduleDefinition parentDefinition;

	public Long getScheduleTaskID() { return scheduleTaskID; }

	public void setScheduleTaskID(Long scheduleTaskID) { this.scheduleTaskID = scheduleTaskID; }

	public String getTaskName() { return taskName; }

	public void setTaskName(String taskName) { this.taskName = taskName; }

	public String getUserName() { return userName; }

	public void setUserName(String userName) { this.userName = userName; }

	public FolderCategory getTaskCategory() { return taskCategory; }

	public void setTaskCategory(FolderCategory taskCategory) { this.taskCategory = taskCategory; }

	public RoomAutomationPallett getPallett() { return pallett; }

	public void setPallett(RoomAutomationPallett pallett) { this.pallett = pallett; }

	public int getPallettDataId() { return pallettDataId; }

	public void setPallettDataId(int pallettDataId) { this.pallettDataId = pallettDataId; }

	public List<DataPointDefinition> getDefinitionsDps() { return definitionsDps; }

	public void setDefinitionsDps(List<DataPointDefinition> definitionsDps) { this.definitionsDps = definitionsDps; }

	public String getValueStart() { return valueStart; }

	public void setValueStart(String valueStart) { this.valueStart = valueStart; }

	public String getValueEnd() { return valueEnd; }

	public void setValueEnd(String valueEnd) { this.valueEnd = valueEnd; }

	public Date getFirstExecution() { return firstExecution; }

	public void setFirstExecution(Date firstExecution) { this.firstExecution = firstExecution; }

	public Date getPreviousExecution() { return previousExecution; }

	public void setPreviousExecution(Date previousExecution) { this.previousExecution = previousExecution; }

	public Date getEndExecution() { return endExecution; }

	public void setEndExecution(Date endExecution) { this.endExecution = endExecution; }

	public String getTaskStatus() { return taskStatus; }

	public void setTaskStatus(String taskStatus) { this.taskStatus = taskStatus; }

	public boolean isHistoryTask() { return historyTask; }

	public void setHistoryTask(boolean historyTask) { this.historyTask = historyTask; }

	public ScheduleDefinition getParentDefinition() { return parentDefinition; }

	public void setParentDefinition(ScheduleDefinition parentDefinition) { this.parentDefinition = parentDefinition; }
}
