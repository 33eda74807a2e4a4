/*
 * Keeps the in-memory list of active alarms, each tying a data point, a rule and an event. Adding
 * or removing an alarm also sets or clears the data point's active-alarm flag. After most changes,
 * three websocket controllers are pushed updates through actualizeSockets().
 * getFilteredActiveAlarms builds a paged view for clients: it filters by time, severity, source,
 * data point class, category and free text, then sorts, can acknowledge the matches, and finally
 * cuts a page. Lookups scan the list in insertion order and return the first match or null. The
 * controller is a lazily created singleton.
 */
package com.selvevio.eventManager.activeAlarms.controller;

import com.selvevio.client_server.server.launcher.websockets.alarmsEventsCenter.AECServletController;
import com.selvevio.client_server.server.launcher.websockets.dashboards.DashboardsServletController;
import com.selvevio.client_server.server.launcher.websockets.wholeApp.WholeAppServletController;
import com.selvevio.eventManager.EventsConfig;
import com.selvevio.eventManager.activeAlarms.model.ActiveAlarm;
import com.selvevio.eventManager.activeAlarms.model.AlarmsAmounts;
import com.selvevio.eventManager.repository.controller.EventsController;
import com.selvevio.eventManager.repository.model.Events;
import com.selvevio.smartOffice.model.smartOfficeModel.DataPoint;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.apache.commons.lang.time.DateUtils;

public class ActiveAlarmsController
{
    /**
     * Created on the first getInstance() call.
     */
    private static ActiveAlarmsController     instance;
    /**
     * Iterating a CopyOnWriteArrayList works on a snapshot, so streams here see a fixed list while
     * alarms are added or removed. setAlarms and clearAlarms replace this list, and after that the
     * list has whatever type they supply.
     */
    private List<ActiveAlarm>                 alarms = new CopyOnWriteArrayList<>();

    private ActiveAlarmsController()
    {
    }

    public static ActiveAlarmsController getInstance()
    {
        if (instance == null)
        {
            instance = new ActiveAlarmsController();
        }
        return instance;
    }

    //////////////////////////////////////////////////////////////////////////////////////////////

    public ActiveAlarm getAlarmByDpId(long dpId)
    {
        // A data point can have alarms from several rules, and this returns the one added first.
        ActiveAlarm activeAlarm = alarms.stream().filter(alarm -> alarm.getDpId() == dpId).findFirst().orElse(null);
        return activeAlarm;
    }

    public ActiveAlarm getAlarmByRuleId(long ruleId)
    {
        ActiveAlarm activeAlarm = alarms.stream().filter(alarm -> alarm.getRuleId() == ruleId).findFirst().orElse(null);
        return activeAlarm;
    }

    public ActiveAlarm getAlarmByEventId(long eventId)
    {
        ActiveAlarm activeAlarm = alarms.stream().filter(alarm -> alarm.getEventId() == eventId).findFirst().orElse(null);
        return activeAlarm;
    }

    /**
     * Pushes three updates: the alarm list to the alarms/events center clients, the alarm count to
     * the whole-app clients, and a new-alarm notice to the dashboards.
     */
    private void actualizeSockets()
    {
        AECServletController.getInstance().updateWebSocketClients(AECServletController.CLIENT_ALARMS);
        WholeAppServletController.getInstance().updateAlarmsAmount();
        DashboardsServletController.getInstance().updateAboutNewAlarm();
    }

    public void addNewAlarm(long dpId, Long ruleId, long eventId, List<EventsController.Action> actions,
            String alarmCategory)
    {
        ActiveAlarm alarm = new ActiveAlarm(dpId, ruleId, eventId, actions, alarmCategory);
        // The data point is flagged before the alarm becomes visible in the list.
        alarm.getDataPoint().setActiveAlarm(true);
        // No duplicate check is made here; checkIfAlarmExists is the separate test for a data
        // point and rule pair.
        alarms.add(alarm);
        actualizeSockets();
    }

    public void removeRuleAlarms(long ruleId)
    {
        // The matches are collected into their own list before any removal. Each one is removed
        // without a socket update, and then a single update is sent, even when nothing matched.
        List<ActiveAlarm> newAlarms = alarms.stream().filter(f -> f.getRuleId() == ruleId).collect(Collectors.toList());
        newAlarms.forEach(f -> removeAlarm(f, false));

        actualizeSockets();
    }

    public boolean checkIfAlarmExists(long dpId, long ruleId)
    {
        // True only if one alarm matches both the data point and the rule.
        ActiveAlarm activeAlarm = alarms.stream().filter(alarm -> alarm.getDpId() == dpId && alarm.getRuleId() == ruleId)
                .findFirst().orElse(null);
        if(activeAlarm == null)
        {
            return false;
        }
        return true;
    }

    public void removeAlarm(ActiveAlarm alarm, boolean updateSocket)
    {
        // An alarm not in the list is ignored: no flag change and no socket update.
        if (alarms.contains(alarm))
        {
            alarm.getDataPoint().setActiveAlarm(false);
            alarms.remove(alarm);
            if(updateSocket)
            {
                actualizeSockets();
            }
        }
    }

    public void cancelActiveAlarmIfExists(DataPoint dp)
    {
        // Only the first alarm for the data point is cancelled.
        ActiveAlarm activeAlarm = this.getAlarmByDpId(dp.getId());
        if (activeAlarm != null)
        {
            boolean updateWS = true;
            // Records a positive, info-level event from the rule source, with the message
            // "[Canceled]: " followed by the original alarm message. It reuses the alarm's actions
            // and rule name and asks for a websocket update.
            EventsController.getEventsController().newEvent(activeAlarm.getRuleId(), activeAlarm.getDpId(), EventsConfig.Relevance.POSITIVE.getId(),
                            EventsConfig.Severity.INFO.getId(), false, "[Canceled]: " + activeAlarm.getEvent().getEVENT_MESSAGE(),
                            activeAlarm.getActions(), EventsConfig.Source.RULE, activeAlarm.getRule().getName(), updateWS, 32, null);
            // Runs after the event is logged, while the alarm's rule and event data are still
            // reachable through it.
            this.removeAlarm(activeAlarm, updateWS);
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////////

    public List<ActiveAlarm> getAlarms()
    {
        // Returns the stored list itself, so changes made by a caller change the controller's
        // state.
        return alarms;
    }

    public void setAlarms(List<ActiveAlarm> alarms)
    {
        this.alarms = alarms;
    }

    public void acknowledgeAlarm(ActiveAlarm alarm)
    {
        // The removal, with its socket update, happens even if the event cannot be found
        // afterwards.
        this.removeAlarm(alarm, true);
        Events event = EventsController.getEventsController().getEventById(alarm.getEventId());
        if(event != null)
        {
            // Stamps the acknowledgement with the current time and the USER source name as the
            // user id.
            event.setEVENT_ACK_TIME(new Date());
            event.setEVENT_ACK_USER_ID(EventsConfig.Source.USER.toString());
        }
    }

    public void clearAlarms()
    {
        // Data point flags are left as they are, and no socket update is sent.
        alarms = new ArrayList<>();
    }

    public AlarmsAmounts getFilteredActiveAlarms(Date from, Date to, String sortColumnName, String sortDirection, Long[] severity, Integer[] source,
            String[] dpClassesNames, String[] categories, String searchingText, int firstResult, int maxResult, boolean isNeedToAcknowledge)
    {
        // Until a filter step runs, this is the stored list itself, so with no filters the sorting
        // below reorders the stored alarms.
        List<ActiveAlarm> filteredAlarms = alarms;

        if (from != null && to != null)
        {
            // If "to" falls on today, only the lower bound is applied, so alarms up to now are
            // kept. Otherwise both bounds apply, and both are exclusive. Alarms without an event
            // are dropped in either case.
            final boolean sameDayToday = DateUtils.isSameDay(to, new Date());
            //@formatter:off
            filteredAlarms = filteredAlarms.stream().map(alarm -> 
            {
                // If current day, just get the Alarms after the start date,
                // If specified day, get all Alarms between two specified dates
                if (sameDayToday)
                {
                    // Mapping non-matches to null and filtering nulls out afterwards works as a
                    // plain filter.
                    if(alarm.getEvent() != null && alarm.getEvent().getEVENT_TIME().after(from))
                    {
                        return alarm;
                    }
                }
                else if(alarm.getEvent() != null && alarm.getEvent().getEVENT_TIME().after(from) && alarm.getEvent().getEVENT_TIME().before(to))
                {
                    return alarm;
                }
                return null;
            }).filter(alarm -> alarm != null).collect(Collectors.toList());
            //@formatter:on
        }

        // An empty array turns this filter off. Each array must be non-null, because its length is
        // read.
        if (severity.length > 0)
        {
            filteredAlarms = filteredAlarms.stream().filter(alarm -> Arrays.asList(severity).contains(alarm.getEvent().getEVENT_SEVERITY())).collect(Collectors.toList());
        }
        if (source.length > 0)
        {
            filteredAlarms = filteredAlarms.stream().filter(alarm -> Arrays.asList(source).contains(alarm.getEvent().getEVENT_SRC())).collect(Collectors.toList());
        }
        if (dpClassesNames.length > 0)
        {
            // Compares the enum name of the data point's class with the given names.
            filteredAlarms = filteredAlarms.stream().filter(alarm -> Arrays.asList(dpClassesNames).contains(alarm.getDataPoint().getDataPointClassName().name())).collect(Collectors.toList());
        }
        if (categories.length > 0)
        {
            filteredAlarms = filteredAlarms.stream().filter(alarm -> Arrays.asList(categories).contains(alarm.getAlarmCategory())).collect(Collectors.toList());
        }

        // Event and ack times are searched in this day-first text form, so typing "14:05" matches
        // alarms from that minute.
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
        // An empty string turns the search off. Otherwise it is a case-insensitive substring
        // match, and an alarm is kept if any one of the listed fields contains the text.
        if (!searchingText.equals(""))
        {
            //@formatter:off
            filteredAlarms = filteredAlarms.stream().filter(alarm -> 
                   alarm.getEvent().getEVENT_SRC_ID().toLowerCase().contains(searchingText.toLowerCase())
                || alarm.getDataPoint().getParentDeviceNode().getLabel().toLowerCase().contains(searchingText.toLowerCase()) 
                || alarm.getDataPoint().getParentDeviceNode().getNodeLocationPath().toLowerCase().contains(searchingText.toLowerCase())
                || alarm.getEvent().getEVENT_MESSAGE().toLowerCase().contains(searchingText.toLowerCase())
                || alarm.getAlarmCategory().toLowerCase().contains(searchingText.toLowerCase())
                || alarm.getDataPoint().getAttribute().name().toLowerCase().contains(searchingText.toLowerCase())
                || EventsConfig.Source.valueOf(alarm.getEvent().getEVENT_SRC()).name().toLowerCase().contains(searchingText.toLowerCase())
                || EventsConfig.Severity.valueOf(alarm.getEvent().getEVENT_SEVERITY()).name().toLowerCase().contains(searchingText.toLowerCase())
                || (alarm.getEvent().getEVENT_ACK_USER_ID() != null && alarm.getEvent().getEVENT_ACK_USER_ID().toLowerCase().contains(searchingText.toLowerCase()))
                || (alarm.getEvent().getEVENT_ACK_TIME() != null && sdf.format(alarm.getEvent().getEVENT_ACK_TIME()).contains(searchingText.toLowerCase()))
                || sdf.format(alarm.getEvent().getEVENT_TIME()).contains(searchingText.toLowerCase())
                || EventsConfig.Severity.valueOf(alarm.getEvent().getEVENT_SEVERITY()).name().contains(searchingText.toLowerCase())
                || alarm.getDataPoint().getStateName().toLowerCase().contains(searchingText.toLowerCase())
                || alarm.getRule().getName().toLowerCase().contains(searchingText.toLowerCase())
            ).collect(Collectors.toList());
            //@formatter:on

        }

        // An empty column name keeps the current order. An unknown column name, or a direction
        // other than "ASCENDING" or "DESCENDING", also leaves the order unchanged.
        if (!sortColumnName.equals(""))
        {
            if (sortDirection.equals("ASCENDING"))
            {
                if (sortColumnName.equals("ALARM_TIME"))
                {
                    Collections.sort(filteredAlarms, (o1, o2) -> o1.getEvent().getEVENT_TIME().compareTo(o2.getEvent().getEVENT_TIME()));
                }
                else if (sortColumnName.equals("ALARM_SEVERITY"))
                {
                    Collections.sort(filteredAlarms, (o1, o2) -> Long.valueOf(o1.getEvent().getEVENT_SEVERITY()).compareTo(Long.valueOf(o2.getEvent().getEVENT_SEVERITY())));
                }
                else if (sortColumnName.equals("ALARM_SRC"))
                {
                    // The source is compared by its numeric value, not by name.
                    Collections.sort(filteredAlarms, (o1, o2) -> Integer.valueOf(o1.getEvent().getEVENT_SRC()).compareTo(Integer.valueOf(o2.getEvent().getEVENT_SRC())));
                }
                else if (sortColumnName.equals("ALARM_SRC_ID"))
                {
                    Collections.sort(filteredAlarms, (o1, o2) -> o1.getEvent().getEVENT_SRC_ID().compareTo(o2.getEvent().getEVENT_SRC_ID()));
                }
                else if (sortColumnName.equals("ALARM_DEVICE_NAME"))
                {
                    Collections.sort(filteredAlarms, (o1, o2) -> o1.getDataPoint().getParentDeviceNode().getLabel().compareTo(o2.getDataPoint().getParentDeviceNode().getLabel()));
                }
                else if (sortColumnName.equals("ALARM_DESCRIPTION"))
                {
                    Collections.sort(filteredAlarms, (o1, o2) -> o1.getEvent().getEVENT_MESSAGE().compareTo(o2.getEvent().getEVENT_MESSAGE()));
                }
                else if (sortColumnName.equals("ALARM_STATE"))
                {
                    Collections.sort(filteredAlarms, (o1, o2) -> o1.getDataPoint().getStateName().compareTo(o2.getDataPoint().getStateName()));
                }
                else if (sortColumnName.equals("ALARM_ATTRIBUTE"))
                {
                    // Attributes are enums, so they sort by declaration order, not alphabetically.
                    Collections.sort(filteredAlarms, (o1, o2) -> o1.getDataPoint().getAttribute().compareTo(o2.getDataPoint().getAttribute()));
                }
                else if (sortColumnName.equals("ALARM_LOCATION"))
                {
                    Collections.sort(filteredAlarms, (o1, o2) -> o1.getDataPoint().getParentDeviceNode().getNodeLocationPath().compareTo(o2.getDataPoint().getParentDeviceNode().getNodeLocationPath()));
                }
                else if (sortColumnName.equals("ALARM_CATEGORY"))
                {
                    Collections.sort(filteredAlarms, (o1, o2) -> o1.getAlarmCategory().compareTo(o2.getAlarmCategory()));
                }
                else if (sortColumnName.equals("ALARM_ACK_TIME"))
                {
                    // Alarms not yet acknowledged, whose ack time is null, come first in ascending
                    // order.
                    Collections.sort(filteredAlarms, Comparator.comparing((ActiveAlarm o) -> o.getEvent().getEVENT_ACK_TIME(), Comparator.nullsFirst(Comparator.naturalOrder())));
                }
                else if (sortColumnName.equals("ALARM_ACK_USER_ID"))
                {
                    Collections.sort(filteredAlarms, Comparator.comparing((ActiveAlarm o) -> o.getEvent().getEVENT_ACK_USER_ID(), Comparator.nullsFirst(Comparator.naturalOrder())));
                }
            }
            else if (!sortColumnName.equals("")  && sortDirection.equals("DESCENDING"))
            {
                // Each comparator swaps o1 and o2 to reverse the ascending order.
                if (sortColumnName.equals("ALARM_TIME"))
                {
                    Collections.sort(filteredAlarms, (o1, o2) -> o2.getEvent().getEVENT_TIME().compareTo(o1.getEvent().getEVENT_TIME()));
                }
                else if (sortColumnName.equals("ALARM_SEVERITY"))
                {
                    Collections.sort(filteredAlarms, (o1, o2) -> Long.valueOf(o2.getEvent().getEVENT_SEVERITY()).compareTo(Long.valueOf(o1.getEvent().getEVENT_SEVERITY())));
                }
                else if (sortColumnName.equals("ALARM_SRC"))
                {
                    Collections.sort(filteredAlarms, (o1, o2) -> Integer.valueOf(o2.getEvent().getEVENT_SRC()).compareTo(Integer.valueOf(o1.getEvent().getEVENT_SRC())));
                }
                else if (sortColumnName.equals("ALARM_SRC_ID"))
                {
                    Collections.sort(filteredAlarms, (o1, o2) -> o2.getEvent().getEVENT_SRC_ID().compareTo(o1.getEvent().getEVENT_SRC_ID()));
                }
                else if (sortColumnName.equals("ALARM_DEVICE_NAME"))
                {
                    Collections.sort(filteredAlarms, (o1, o2) -> o2.getDataPoint().getParentDeviceNode().getLabel().compareTo(o1.getDataPoint().getParentDeviceNode().getLabel()));
                }
                else if (sortColumnName.equals("ALARM_DESCRIPTION"))
                {
                    Collections.sort(filteredAlarms, (o1, o2) -> o2.getEvent().getEVENT_MESSAGE().compareTo(o1.getEvent().getEVENT_MESSAGE()));
                }
                else if (sortColumnName.equals("ALARM_STATE"))
                {
                    Collections.sort(filteredAlarms, (o1, o2) -> o2.getDataPoint().getStateName().compareTo(o1.getDataPoint().getStateName()));
                }
                else if (sortColumnName.equals("ALARM_ATTRIBUTE"))
                {
                    Collections.sort(filteredAlarms, (o1, o2) -> o2.getDataPoint().getAttribute().compareTo(o1.getDataPoint().getAttribute()));
                }
                else if (sortColumnName.equals("ALARM_LOCATION"))
                {
                    Collections.sort(filteredAlarms, (o1, o2) -> o2.getDataPoint().getParentDeviceNode().getNodeLocationPath().compareTo(o1.getDataPoint().getParentDeviceNode().getNodeLocationPath()));
                }
                else if (sortColumnName.equals("ALARM_CATEGORY"))
                {
                    Collections.sort(filteredAlarms, (o1, o2) -> o2.getAlarmCategory().compareTo(o1.getAlarmCategory()));
                }
                else if (sortColumnName.equals("ALARM_ACK_TIME"))
                {
                    // In descending order, alarms not yet acknowledged go last.
                    Collections.sort(filteredAlarms, Comparator.comparing((ActiveAlarm o) -> o.getEvent().getEVENT_ACK_TIME(), Comparator.nullsLast(Comparator.reverseOrder())));
                }
                else if (sortColumnName.equals("ALARM_ACK_USER_ID"))
                {
                    Collections.sort(filteredAlarms, Comparator.comparing((ActiveAlarm o) -> o.getEvent().getEVENT_ACK_USER_ID(), Comparator.nullsLast(Comparator.reverseOrder())));
                }
            }
        }

        // The total counts every stored alarm, and the filtered count is taken before paging.
        long totalAlarmsSize = alarms.size();
        long filteredAlarmsSize = filteredAlarms.size();

        // Acknowledge the events of all filtered alarms
        if (isNeedToAcknowledge)
        {
            // Every filtered alarm is acknowledged, not just the page returned, and this happens
            // before paging.
            filteredAlarms.forEach(al -> EventsController.getEventsController().acknowledgeEvent(al.getEvent()));
        }

        // With 45 filtered alarms, firstResult 20 and maxResult 10, this returns positions 21 to
        // 30. Both values must be non-negative, since Stream.skip and Stream.limit reject negative
        // values.
        filteredAlarms = filteredAlarms.stream().skip(firstResult).limit(maxResult).collect(Collectors.toList());
        AlarmsAmounts alarmsCount = new AlarmsAmounts(totalAlarmsSize, filteredAlarmsSize, filteredAlarms);

        return alarmsCount;
    }

    public int getActiveAlarmsAmount()
    {
        // Counts all stored alarms, with no filters applied.
        return alarms.size();
    }
}
