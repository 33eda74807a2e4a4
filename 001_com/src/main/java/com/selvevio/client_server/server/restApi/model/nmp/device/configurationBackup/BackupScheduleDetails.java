/*
 * A mutable schedule bean. An instance that is never filled in has a null start date, periodicTask
 * false and a rate of 0.
 */
package com.selvevio.client_server.server.restApi.model.nmp.device.configurationBackup;

import java.util.Date;

/**
 * When a scheduled configuration backup starts, whether it repeats and every how many days.
 */
public class BackupScheduleDetails {
    /**
     * The getter returns the same Date object this field holds, so a caller that changes that Date
     * also moves this schedule's start.
     */
    private Date date;
    private boolean periodicTask;
    /**
     * This is a primitive long. Nothing here rejects a value of zero or below.
     */
    private long executionRate;
    private String description;

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public boolean isPeriodicTask() {
        return periodicTask;
    }

    public void setPeriodicTask(boolean periodicTask) {
        this.periodicTask = periodicTask;
    }

    public long getExecutionRate() {
        return executionRate;
    }

    public void setExecutionRate(long executionRate) {
        this.executionRate = executionRate;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
