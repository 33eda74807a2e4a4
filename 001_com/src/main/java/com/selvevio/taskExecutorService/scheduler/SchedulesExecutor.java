/*
 * Runs as a Quartz job that applies a scheduled task's start or end value to the matching writable
 * data points, then records the result on the task and raises a scheduler event. execute loads the
 * task by the taskID in the merged job data and collects the read-write data points of the task's
 * pallet. findMatchedDps narrows them to the task's definitions, and checkValue bounds-checks each
 * one before it is written. One success flag and one message are accumulated across all writes.
 * They decide the task status, whether the task becomes history, and whether the event is positive
 * or negative.
 */
package com.selvevio.taskExecutorService.scheduler;

import com.selvevio.client_server.server.restApi.model.sbm.tree.FolderCategory;
import com.selvevio.client_server.server.restApi.model.sbm.tree.RoomAutomationPallett;
import com.selvevio.eventManager.EventManager;
import com.selvevio.eventManager.EventsConfig;
import com.selvevio.eventManager.repository.controller.EventsController;
import com.selvevio.log.NmpLogManager;
import com.selvevio.smartOffice.model.smartOfficeModel.DataPoint;
import com.selvevio.smartOffice.model.smartOfficeModel.DataPointDefinition;
import com.selvevio.smartOffice.model.smartOfficeModel.DataPointMqttTopic;
import com.selvevio.smartOffice.model.smartOfficeModel.DataPointSmartDirectorActor;
import com.selvevio.smartOffice.model.smartOfficeModel.DataPointSmartDirectorActorGroup;
import com.selvevio.smartOfficeWeb.controller.common.DataPointPalletFilter;
import com.selvevio.smartOfficeWeb.controller.scheduler.ScheduleEntityController;
import com.selvevio.smartOfficeWeb.controller.scheduler.ScheduleHelperEntityBuilder;
import com.selvevio.smartOfficeWeb.model.scheduler.ScheduleTask;

import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * Has no fields, so all per-firing state lives in locals of execute.
 */
public class SchedulesExecutor implements Job {

    /**
     * Returns false when the value falls outside the data point's bounds or cannot be parsed; a
     * bound of exactly 0.0 counts as no limit on that side. Example: min 10, max 100 and "5" gives
     * false, "150" gives false and "50" gives true. With both bounds 0.0 nothing is parsed, so a
     * non-numeric value such as "AUTO" still passes.
     */
    private boolean checkValue(DataPoint dp, String value) {

        try {
            // A zero minimum skips the lower check entirely, which means a real lower limit of 0
            // can't be enforced.
            if (dp.getMinValue() == 0.0) {
            } else if (dp.getMinValue() > Double.parseDouble(value)) {
                return false;
            }

            //MAX VALUE
            if (dp.getMaxValue() == 0.0) {
            } else if (dp.getMaxValue() < Double.parseDouble(value)) {
                return false;
            }
        } catch (Exception e) {
            // Any parse failure, such as "abc" against a non-zero bound, is logged at debug level
            // and treated as out of range.
            NmpLogManager.getLogManager().debugLog(e);
            return false;
        }

        return true;
    }

    /**
     * For each definition, in order, scans every data point and appends all that match, so a point
     * matching two definitions is added twice. A definition whose type is not one of the three
     * handled strings contributes nothing.
     */
    private List<DataPoint> findMatchedDps(List<DataPoint> allDps, List<DataPointDefinition> definitionsDps) {

        List<DataPoint> dps = new ArrayList<>();
        definitionsDps.forEach(
                (definitiondp) -> {
                    String dptype = definitiondp.getDataPointType();

                    List<DataPoint> founddps = allDps.stream()
                            .filter(dp -> {

                                // Group definitions match on name plus data point class name, and
                                // only against actor group instances.
                                if (Objects.equals(dptype, "actor_group_status")) {

                                    if (dp instanceof DataPointSmartDirectorActorGroup) {
                                        if (!(Objects.equals(dp.getName(), definitiondp.getName()) && Objects.equals(dp.getDataPointClassName().getName(), definitiondp.getDpClassName()))) {
                                            return false;
                                        }
                                        return true;
                                    }
                                    return false;
                                }

                                // Actor definitions ignore the name and match on device, instance
                                // and class name instead.
                                if (Objects.equals(dptype, "actor")) {
                                    if (dp instanceof DataPointSmartDirectorActor) {
                                        DataPointSmartDirectorActor dpA = (DataPointSmartDirectorActor) dp;
                                        if (!(Objects.equals(dpA.getDevice(), definitiondp.getDevice()) &&
                                                Objects.equals(dpA.getInstance(), definitiondp.getInstance()) && Objects.equals(dpA.getDataPointClassName().getName(), definitiondp.getDpClassName()))) {
                                            return false;
                                        }
                                        return true;
                                    }
                                    return false;
                                }

                                // MQTT topic definitions match on name and topic string only; no
                                // class name is compared.
                                if (Objects.equals(dptype, "mqtt_topic")) {
                                    if (dp instanceof DataPointMqttTopic) {
                                        DataPointMqttTopic dpA = (DataPointMqttTopic) dp;
                                        if (!(Objects.equals(dp.getName(),
                                                definitiondp.getName()) &&
                                                Objects.equals(dpA.getMqtt_topic(), definitiondp.getMqttTopic()))) {
                                            return false;
                                        }
                                        return true;
                                    }
                                    return false;
                                }
                                return false;
                            }).collect(Collectors.toList());

                    dps.addAll(founddps);
                }
        );

        return dps;
    }

    /**
     * Job data keys read are taskID, isEndValue, isFinalExecute and finalDate; the last three
     * default to false or null when absent.
     */
    @Override
    public void execute(JobExecutionContext context) throws JobExecutionException {

        System.out.println("TASK EXECUTE!");
        long taskID = context.getMergedJobDataMap().getLong("taskID");
        ScheduleTask task = ScheduleEntityController.getScheduleEntityController().getScheduleTask(taskID);
        boolean isEndValue = context.getMergedJobDataMap().getBoolean("isEndValue");
        // One-element arrays let the forEach lambda below update values that must be effectively
        // final.
        final boolean[] status = {true};
        final String[] errorMessage = {""};

        // Tasks in the building technics category write nothing, so status stays true and the run
        // is reported as a success.
        if (task.getTaskCategory() != FolderCategory.FolderBuildingTechnicsNode) {
            RoomAutomationPallett pallett = task.getPallett();
            int pallettID = task.getPallettDataId();

            DataPointPalletFilter dppf = new DataPointPalletFilter(pallett, pallettID, task.getUserName());
            List<DataPoint> allDps = dppf.findPalletDps();

            ArrayList<DataPoint> editableDps = (ArrayList<DataPoint>) allDps.stream().filter(dp -> {
                return dp.isReadWrite();
            }).collect(Collectors.toList());
            // Only read-write points are matched, so a definition naming a read-only point is
            // silently skipped rather than failing the run.
            List<DataPoint> dpsToSetValues = findMatchedDps(editableDps, task.getDefinitionsDps());
            // The same job class serves both ends of a scheduled window; isEndValue picks which
            // stored value to send.
            String value = isEndValue ? task.getValueEnd() : task.getValueStart();
            dpsToSetValues.forEach((dp) -> {
                if (dp != null) {
                    if (dp.getParentDeviceNode() != null) {
                        System.out.println("-_-_-_ IP ADDR: " + dp.getParentDeviceNode().getDeviceIpAddress() + "-_-_- SETTING VALUE FOR: " + "ID: " + dp.getId() + " -_-_-_- NAME: " + dp.getName() + " -_-_-_-_- Value: " + value + "-_-_-_-_-_-_");
                    }
                    boolean s1 = checkValue(dp, value);
                    if (s1) {
                        // Only actors and actor groups are written; a matched MQTT topic point
                        // passes the check but changes neither the device nor the status.
                        if (dp instanceof DataPointSmartDirectorActor) {
                            try {
                                boolean statusSet = ((DataPointSmartDirectorActor) dp).writeValue(value, false, EventsConfig.Source.SYSTEM.toString());
                                // Non-short-circuit & keeps status false once any earlier write
                                // has failed.
                                status[0] = status[0] & s1 & statusSet;
                            } catch (NumberFormatException e) {
                                errorMessage[0] = "Cannot parse value to double";
                                NmpLogManager.getLogManager().debugLog(e);
                                // Failure from a write is flagged while the loop goes on with the
                                // remaining points.
                                status[0] &= false;
                            }
                        }
                        if (dp instanceof DataPointSmartDirectorActorGroup) {
                            boolean statusSet = false;
                            // The literal "AUTO" is sent to the group as an empty string.
                            if (value.equals("AUTO")) {
                                statusSet = ((DataPointSmartDirectorActorGroup) dp).writeValue("", false, EventsConfig.Source.SYSTEM.toString());
                            } else {
                                statusSet = ((DataPointSmartDirectorActorGroup) dp).writeValue(value, false, EventsConfig.Source.SYSTEM.toString());
                            }
                            status[0] = status[0] & s1 & statusSet;
                        }
                    } else {
                        // Only the last failure's message survives; a failed write with no message
                        // leaves it empty, which selects the generic device text below.
                        errorMessage[0] = "Wrong value";
                        status[0] = false;
                    }
                }
            });
        }
        // Success gives a fixed text; failure uses the recorded message, or the generic device
        // hint when none was set.
        String message = status[0] ? "Datapoints values have been changed" : (errorMessage[0].equals("") ? "There was a problem setting the value on the device. Make sure the device is working properly." : errorMessage[0]);
        boolean isFinalExecute = context.getMergedJobDataMap().getBoolean("isFinalExecute");
        Date finalDate = context.getMergedJobDataMap().get("finalDate") != null ? (Date) context.getMergedJobDataMap().get("finalDate") : null;
        // A trigger marked as final moves the task to history whatever the outcome.
        if (isFinalExecute) {
            task.setHistoryTask(true);
        }

        // The final date and the fire time are truncated to whole minutes before comparison. For
        // example, 10:30:45.200 and 10:30:05 both become 10:30:00.000 and match, so the task
        // becomes history.
        if (finalDate != null) {
            GregorianCalendar c1 = new GregorianCalendar();
            c1.setTime(finalDate);
            c1.set(GregorianCalendar.SECOND, 0);
            c1.set(GregorianCalendar.MILLISECOND, 0);

            Date d1 = context.getFireTime();
            GregorianCalendar c2 = new GregorianCalendar();
            c2.setTime(d1);
            c2.set(GregorianCalendar.SECOND, 0);
            c2.set(GregorianCalendar.MILLISECOND, 0);

            boolean isSame = c1.equals(c2);
            if (isSame) {
                task.setHistoryTask(true);
            }
        }

        // The fire time, status and any history flag are saved in one update before events are
        // raised.
        task.setPreviousExecution(context.getFireTime());
        task.setTaskStatus(status[0] ? "success" : "failed");
        ScheduleHelperEntityBuilder.getScheduleEntityController().updateScheduleTask(task);

        // Emit events
        List<EventsController.Action> lA = EventsController.getEventsController().getActionsForSpecificEventType(EventManager.getEventManager().getEventConfiguration(EventsConfig.TYPE_SCHEDULER_EVENT));
        // The success and failure events differ only in relevance and severity; both carry the
        // message, the task name and its ID.
        if (status[0]) {
            EventsController.getEventsController().newEvent(null, null,
                    EventsConfig.Relevance.POSITIVE.getId(),
                    EventsConfig.Severity.INFO.getId(), false, message, lA,
                    EventsConfig.Source.SCHEDULE, task.getTaskName(), true,
                    33, task.getScheduleTaskID());
        } else {
            EventsController.getEventsController().newEvent(null, null,
                    EventsConfig.Relevance.NEGATIVE.getId(),
                    EventsConfig.Severity.ERROR.getId(), false, message, lA,
                    EventsConfig.Source.SCHEDULE, task.getTaskName(), true,
                    33, task.getScheduleTaskID());
        }

        // Logs the outcome to standard output, including the task ID.
        System.out.println("TASK ID: " + taskID + ", " + "EXECUTE FINISHED : STATUS: " + status[0] + ", Message : " + message);
    }
}
