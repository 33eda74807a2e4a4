/*
 * Holds one scheduled task as a set of plain get/set properties. These are its name, description
 * and folder category, the pallett level and data id it applies to, and its start and end values.
 * It also holds the data point definitions it acts on, a parent definition id, the first,
 * previous, next and end execution times, the user name and a history flag. No method checks or
 * links the fields, so keeping them consistent is up to the caller.
 */
package com.selvevio.client_server.server.restApi.model.sbm.scheduler;

import com.selvevio.client_server.server.restApi.model.sbm.tree.FolderCategory;
import com.selvevio.client_server.server.restApi.model.sbm.tree.RoomAutomationPallett;
import com.selvevio.smartOffice.model.smartOfficeModel.DataPointDefinition;

import java.util.Date;
import java.util.List;

public class ScheduleTaskShape {

    /**
     * The id is a Long and stays null until set, unlike the int ids below, which read as 0 when
     * never set.
     */
    private Long scheduleTaskID;

    private String taskName;

    private String taskDescription;

    private FolderCategory taskCategory;

    private RoomAutomationPallett pallett;

    private int pallettDataId;

    /**
     * Both values are held as plain strings; this class does no parsing or range check on them.
     */
    private String valueStart;

    private String valueEnd;

    /**
     * The setter stores the given list itself and the getter returns that same list, so a change
     * made through either reference is seen through both.
     */
    private List<DataPointDefinition> definitionsDps;

    private int parentDefinitionID;

    /**
     * Date objects are mutable and are stored and returned as they are, so a caller that changes a
     * returned Date also changes this task's value.
     */
    private Date firstExecution;

    private Date previousExecution;

    private Date nextExecution;

    private Date endExecition;

    private String userName;

    private boolean historyTask;

    /**
     * Creates a task with every reference field null, the int ids at 0 and the history flag false,
     * ready to be filled through the setters.
     */
    public ScheduleTaskShape() {
    }

    public Long getScheduleTaskID() {
        return scheduleTaskID;
    }

    public void setScheduleTaskID(Long scheduleTaskID) {
        this.scheduleTaskID = scheduleTaskID;
    }

    public String getTaskName() {
        return taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public String getTaskDescription() {
        return taskDescription;
    }

    public void setTaskDescription(String taskDescription) {
        this.taskDescription = taskDescription;
    }

    public FolderCategory getTaskCategory() {
        return taskCategory;
    }

    public void setTaskCategory(FolderCategory taskCategory) {
        this.taskCategory = taskCategory;
    }

    public RoomAutomationPallett getPallett() {
        return pallett;
    }

    public void setPallett(RoomAutomationPallett pallett) {
        this.pallett = pallett;
    }

    public int getPallettDataId() {
        return pallettDataId;
    }

    public void setPallettDataId(int pallettDataId) {
        this.pallettDataId = pallettDataId;
    }

    public String getValueStart() {
        return valueStart;
    }
    public void setValueStart(String valueStart) {
        this.valueStart = valueStart;
    }

    public String getValueEnd() {
        return valueEnd;
    }

    public void setValueEnd(String valueEnd) {
        this.valueEnd = valueEnd;
    }

    public List<DataPointDefinition> getDefinitionsDps() {
        return definitionsDps;
    }

    public void setDefinitionsDps(List<DataPointDefinition> definitionsDps) {
        this.definitionsDps = definitionsDps;
    }

    public int getParentDefinitionID() {
        return parentDefinitionID;
    }

    public void setParentDefinitionID(int parentDefinitionID) {
        this.parentDefinitionID = parentDefinitionID;
    }

    public Date getFirstExecution() {
        return firstExecution;
    }

    public void setFirstExecution(Date firstExecution) {
        this.firstExecution = firstExecution;
    }

    public Date getPreviousExecution() {
        return previousExecution;
    }

    public void setPreviousExecution(Date previousExecution) {
        this.previousExecution = previousExecution;
    }

    public Date getNextExecution() {
        return nextExecution;
    }

    public void setNextExecution(Date nextExecution) {
        this.nextExecution = nextExecution;
    }

    public Date getEndExecition() {
        return endExecition;
    }

    public void setEndExecition(Date endExecition) {
        this.endExecition = endExecition;
    }

    public boolean isHistoryTask() {
        return historyTask;
    }

    public void setHistoryTask(boolean historyTask) {
        this.historyTask = historyTask;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

}
