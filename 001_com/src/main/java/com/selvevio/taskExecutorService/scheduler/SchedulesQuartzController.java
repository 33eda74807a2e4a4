/*
 * Schedules stored schedule tasks on one shared Quartz scheduler by turning each sub-definition of
 * a task's parent definition into a job and a trigger. addScheduleTaskJob is the entry point. It
 * converts stored start and end dates to zoned times, then passes repeating sub-definitions to
 * generateScheduleRepeatJob (cron or calendar-interval triggers) and one-off ones to
 * generateScheduleSingleJob (a single firing). Both may update the task's execution fields and
 * save it before scheduling a SchedulesExecutor job. Triggers go in group "Group_<taskId>" and
 * jobs in "Group_Job_<taskId>", so findNextExecutionDate reads the first group and
 * deleteScheduleTaskJob clears the second; updates delete before re-adding because the job keys
 * are reused.
 */
package com.selvevio.taskExecutorService.scheduler;

import com.selvevio.log.NmpLogManager;
import com.selvevio.smartOfficeWeb.controller.scheduler.ScheduleEntityController;
import com.selvevio.smartOfficeWeb.controller.scheduler.ScheduleHelperEntityBuilder;
import com.selvevio.smartOfficeWeb.helpers.EndsValue;
import com.selvevio.smartOfficeWeb.helpers.RecurrentType;
import com.selvevio.smartOfficeWeb.helpers.ScheduleWeekdays;
import com.selvevio.smartOfficeWeb.model.scheduler.ScheduleDefinition;
import com.selvevio.smartOfficeWeb.model.scheduler.ScheduleSubDefinition;
import com.selvevio.smartOfficeWeb.model.scheduler.ScheduleTask;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import org.quartz.CalendarIntervalScheduleBuilder;
import org.quartz.CronScheduleBuilder;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.ScheduleBuilder;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SchedulerFactory;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.TriggerKey;
import org.quartz.TriggerUtils;
import org.quartz.impl.StdSchedulerFactory;
import org.quartz.impl.calendar.BaseCalendar;
import org.quartz.impl.matchers.GroupMatcher;
import org.quartz.spi.OperableTrigger;

public class SchedulesQuartzController {

  /**
   * Created lazily by getScheduleInstance; shutdownScheduler reaches the scheduler through it.
   */
  private static SchedulesQuartzController scheduleQuartzController = null;

  /**
   * Set by init and replaceable through setScheduler; every scheduling, lookup and delete in this
   * class goes through it.
   */
  private Scheduler scheduler;

  /**
   * Constructor -> Start Scheduler
   */
  private SchedulesQuartzController() {
    this.init();
  }


  /**
   * Singleton
   *
   * @return ScheduleQuartzController
   */
  public static SchedulesQuartzController getScheduleInstance() {
    // The constructor starts the scheduler, so the first call here also starts Quartz; later calls
    // return the same instance.
    if (scheduleQuartzController == null) {
      scheduleQuartzController = new SchedulesQuartzController();

      System.out.println("------------------------------SCHEDULES QUARTZ---------------------------");
    }
    return scheduleQuartzController;
  }

  public void initTasksFromDB() {
    // Each task returned is passed to addScheduleTaskJob; a null list schedules nothing.
    List<ScheduleTask> scheduleTasks = ScheduleEntityController.getScheduleEntityController()
        .getAllScheduleTasks(null);
    if (scheduleTasks != null) {
      scheduleTasks.forEach(task -> addScheduleTaskJob(task));
    }

  }

  /**
   * Minute-precision pattern used only by testTask to print the next fire time in the
   * sub-definition's zone.
   */
  DateTimeFormatter testFormat = DateTimeFormatter
      .ofPattern("yyyy-MM-dd'T'HH:mm");

  /**
   * Create Scheduler
   */
  private void init() {
    try {
      // A failure here is only logged and leaves scheduler unset; deleteScheduleTaskJob calls init
      // again when it finds the scheduler null or shut down.
      SchedulerFactory schedFact = new StdSchedulerFactory();
      scheduler = schedFact.getScheduler();
      scheduler.start();
    } catch (SchedulerException e) {
      NmpLogManager.getLogManager().debugLog(e);
    }

  }

  boolean test = true;

  private void testTask(String cronTask, Trigger trigger, ScheduleSubDefinition subDefinition,
      String triggerGroup) {
    // Prints the trigger's identity and times to standard output; it runs just before scheduleJob,
    // so the fire times come from the built trigger rather than from the scheduler.
    System.out.println("*");
    System.out.println("*");
    System.out.println(
        "-----------------------SUB DEFINITION NAME: " + subDefinition.getSubDefName()
            + " --------------------");
    System.out.println(
        "-----------------------SUB DEFINITION ID: " + subDefinition.getScheduleSubDefinitionID()
            + " --------------------");
    System.out.println(
        "-----------------------TRIGGER KEY: " + trigger.getKey() + " --------------------");
    System.out.println(
        "-----------------------TRIGGER GROUP: " + triggerGroup + " --------------------");
    System.out.println(" --- CRON EXPRESSION --- : " + cronTask);
    System.out.println("TRIGGER -- Start Time: " + trigger.getStartTime());
    System.out.println("TRIGGER -- Final fire time: " + trigger.getFinalFireTime());
    System.out.println("TRIGGER -- Next fire time after: " + trigger.getFireTimeAfter(new Date()));
    // The same next fire time is printed again as wall-clock time in the sub-definition's zone,
    // together with its offset.
    ZonedDateTime zonedFireTime = toZoneDateTime(trigger.getFireTimeAfter(new Date()),
        subDefinition.getZone());
    if (zonedFireTime != null) {
      System.out.println(
          "Format time:" + zonedFireTime.toLocalDateTime().format(testFormat) + ","
              + " Zoned offset: " + zonedFireTime.getOffset());
    }
    System.out.println("TRIGGER -- End time: " + trigger.getEndTime());
    System.out.println("*");
    System.out.println("*");
    System.out.println("*");
  }

  /**
   * This methode finds the next execution date of a task via its Triggers
   *
   * @param task ScheduleTask
   * @return Date
   */
  public Date findNextExecutionDate(ScheduleTask task) {
    try {
      // This is the trigger group, not the job group, so the lookup reads the triggers that
      // addScheduleTaskJob created for this task.
      String group = "Group_" + task.getScheduleTaskID().longValue();
      // A one-element array lets the lambda below update the running minimum.
      Date[] nextDate = new Date[1];
      Set<TriggerKey> triggerKeys = scheduler
          .getTriggerKeys(GroupMatcher.triggerGroupEquals(group));
      triggerKeys.forEach(tKey -> {
        try {
          Trigger t = scheduler.getTrigger(tKey);
          // Keeps the earliest next fire time after now across the group's triggers; once a date
          // is held, a trigger with no later firing (null) is skipped. With triggers next firing
          // at 09:00 and 08:00 the result is 08:00, and an empty group or any failure gives null.
          Date triggerNextTime = t.getFireTimeAfter(new Date());
          if (nextDate[0] == null) {
            nextDate[0] = triggerNextTime;
          } else if (triggerNextTime != null) {
            if (nextDate[0].after(triggerNextTime)) {
              nextDate[0] = triggerNextTime;
            }
          }
        } catch (SchedulerException e) {
          NmpLogManager.getLogManager().debugLog(e);
        }
      });
      return nextDate[0];
    } catch (Exception e) {
      NmpLogManager.getLogManager().debugLog(e);
    }
    return null;
  }

  /**
   * Set zone for ZonedDateTime
   *
   * @param d    Date
   * @param zone String
   * @return ZonedDateTime
   */
  private ZonedDateTime toZoneDateTime(Date d, String zone) {
    if (d == null) {
      return null;
    }
    // The calendar reads the date's wall-clock fields in the JVM default time zone, and those same
    // fields are then attached to the given zone, so the instant can shift: 14:30:45 read in the
    // default zone becomes 14:30:00 in the target zone. Seconds and nanos are dropped, and
    // ZoneId.of throws for an unknown zone id.
    Calendar c = new GregorianCalendar();
    c.setTime(d);
    ZoneId zoneId = ZoneId.of(zone);
    return ZonedDateTime.of(c.get(Calendar.YEAR),
        c.get(Calendar.MONTH) + 1, //January = 0
        c.get(Calendar.DAY_OF_MONTH),
        c.get(Calendar.HOUR_OF_DAY),
        c.get(Calendar.MINUTE),
        0,
        0,
        zoneId);
  }

  /**
   * Map a weekday number to its cron day-of-week name
   *
   * @param val Integer
   * @return String
   */
  private String getMonthNameByInt(Integer val) {
    // Values 0 to 6 map to Monday through Sunday, and any other value yields an empty string; a
    // null val throws NullPointerException on unboxing.
    if (val == 0) {
      return "MON";
    } else if (val == 1) {
      return "TUE";
    } else if (val == 2) {
      return "WED";
    } else if (val == 3) {
      return "THU";
    } else if (val == 4) {
      return "FRI";
    } else if (val == 5) {
      return "SAT";
    } else if (val == 6) {
      return "SUN";
    } else {
      return "";
    }

  }

  /**
   * Build quartz cron expression
   *
   * @param zdt            ZonedDateTime
   * @param recurrentType  RecurrentType
   * @param subDefinition  ScheduleSubDefinition
   * @return String cronExpression
   */
  private String buildCronExpression(ZonedDateTime zdt, RecurrentType recurrentType,
      ScheduleSubDefinition subDefinition) {

    // Cron fields are seconds, minutes, hours, day-of-month, month, day-of-week and year; seconds
    // are fixed at 0, and minutes and hours come from the zoned event time.
    String withScheduleStartTime =
        "0" + " " + zdt.getMinute() + " " + zdt
            .getHour() + " ";
    StringBuilder cronBuilder = new StringBuilder();

    cronBuilder.append(withScheduleStartTime);

    // Quartz needs "?" in exactly one of day-of-month and day-of-week, so each branch fills one of
    // them and leaves the other as "?". Daily with count 2 at 14:30 gives "0 30 14 1/2 * ? *",
    // which is only logged: daily triggers use a calendar interval instead.
    if (recurrentType == RecurrentType.Daily) {
      cronBuilder.append(
          "1/" + subDefinition.getEveryDayCount() + " " + "*" + " " + "?" + " " + "*");
    } else if (recurrentType == RecurrentType.Weekly) {
      // Weekly leaves day-of-month as "?" and lists day names, trimming the trailing comma:
      // weekday values 0 and 4 at 09:15 give "0 15 9 ? * MON,FRI *".
      cronBuilder.append("?" + " " + "*" + " ");
      String weekdays = "";
      for (ScheduleWeekdays weekDay : subDefinition.getWeekdays()) {
        weekdays += getMonthNameByInt(weekDay.getValue()) + ",";
      }

      if (weekdays.endsWith(",")) {
        weekdays = weekdays.substring(0, weekdays.length() - 1);
      }

      cronBuilder.append(weekdays);
      cronBuilder.append(" ");
      cronBuilder.append("*");
    } else if (recurrentType == RecurrentType.Monthly) {
      // Monthly on the 15th with count 3 and a February or November start gives
      // "0 30 14 15 2/3 ? *", meaning every third month counted from the start month.
      cronBuilder.append(zdt.getDayOfMonth());
      // The formula picks the first month in 1..count that falls on the start month's cycle: a May
      // start with count 3 gives (4 % 3) + 1 = 2, so "2/3". A count of 0 throws
      // ArithmeticException, which the caller logs.
      cronBuilder.append(" " + ((zdt.getMonthValue() - 1) % subDefinition.getEveryMonthCount() + 1)
          + "/" + subDefinition.getEveryMonthCount() + " " + "?" + " " + "*");
    } else if (recurrentType == RecurrentType.Yearly) {
      // Yearly takes both day and month from the event time: the 15th of March at 14:30 gives "0
      // 30 14 15 3 ? *".
      cronBuilder.append(
          zdt.getDayOfMonth() + " " + zdt.getMonthValue() + " ?" + " " + "*");
    }
    return cronBuilder.toString();
  }

  /**
   * Extract RepeatOptions and handle correct variation for JobBuilder
   *
   * @param subDefinition ScheduleSubDefinition
   * @param scheduleTask  ScheduleTask
   * @param zonedEventDate ZonedDateTime
   * @param isStartDate    boolean - check whether event is startDate
   * @return false
   */
  private boolean generateScheduleRepeatJob(ScheduleSubDefinition subDefinition,
      ScheduleTask scheduleTask,
      ZonedDateTime zonedEventDate,
      boolean isStartDate) {
    try {
      long taskId = scheduleTask.getScheduleTaskID();
      // Start and end jobs of one sub-definition differ only by this prefix, giving the keys
      // "Start_<task>-<sub>" and "End_<task>-<sub>".
      String prefix = isStartDate ? "Start_" : "End_";
      String groupKey = "Group_" + taskId;

      String key = prefix + taskId + "-" + subDefinition.getScheduleSubDefinitionID();
      String groupKeyJob = "Group_Job_" + taskId;

      // Built for every type so that testTask can print it, although the daily branch below does
      // not use it.
      String cronTask = buildCronExpression(zonedEventDate, subDefinition.getRecurrentType(),
          subDefinition);
      Trigger trigger = null;

      Date out = Date.from(zonedEventDate.toInstant());
      TimeZone timeZone = TimeZone.getTimeZone(zonedEventDate.getZone().getId());
      ScheduleBuilder<? extends Trigger> scheduleBuilder;
      if (subDefinition.getRecurrentType() == RecurrentType.Daily) {
        // A calendar interval keeps counting days from the start date across month ends.
        scheduleBuilder = CalendarIntervalScheduleBuilder.calendarIntervalSchedule()
            .withIntervalInDays(subDefinition.getEveryDayCount())
            .inTimeZone(timeZone).preserveHourOfDayAcrossDaylightSavings(true)
            .withMisfireHandlingInstructionDoNothing();
      } else {
        scheduleBuilder = CronScheduleBuilder.cronSchedule(cronTask)
            .withMisfireHandlingInstructionDoNothing().inTimeZone(timeZone);
      }
      // This first trigger only serves as input to the end-time computation for EndsValue.After.
      trigger = TriggerBuilder.newTrigger()
          .withIdentity(key + "Trigger", groupKey).startAt(out).withSchedule(scheduleBuilder)
          .build();

      Date endAt = null;

      if (subDefinition.getEndsValue() != EndsValue.Never) {
        if (subDefinition.getEndsValue() == EndsValue.On) {
          // EndsValue.On sends the stored end-on date through the same zone conversion as the
          // start, so its seconds are dropped too.
          ZonedDateTime zonedEnd = toZoneDateTime(subDefinition.getEndsOn(),
              subDefinition.getZone());
          endAt = Date.from(zonedEnd.toInstant());
        } else if (subDefinition.getEndsValue() == EndsValue.After) {
          // Returns an end time that lets the trigger fire the given number of times. For example,
          // every 2 days with 3 occurrences fires at the start, at the start plus 2 days and at
          // the start plus 4 days.
          endAt = TriggerUtils
              .computeEndTimeToAllowParticularNumberOfFirings(
                  (OperableTrigger) trigger,
                  new BaseCalendar(timeZone),
                  subDefinition.getEndsAfterOccurences());
        }
      }
      // Triggers are immutable once built, so the end time is set by rebuilding from the same
      // schedule builder, as getTriggerBuilder would drop a calendar interval's time zone. endAt
      // stays null for EndsValue.Never, which leaves the trigger unbounded.
      trigger = TriggerBuilder.newTrigger().withIdentity(key + "Trigger", groupKey).startAt(out)
          .endAt(endAt).withSchedule(scheduleBuilder).build();

      JobDetail job = JobBuilder.newJob(SchedulesExecutor.class)
          .withIdentity(key + "Job", groupKeyJob).build();

      // The job data carries the task id and whether this job belongs to the end event.
      job.getJobDataMap().put("taskID", taskId);
      job.getJobDataMap().put("isEndValue", !isStartDate);

      boolean isNeedUpdateObject = false;

      // Runs for the end job of a sub-definition with an end date, or for the only job when there
      // is none. With a bounded trigger it stores finalDate and resets the task's run fields. When
      // that bound already lies in the past, it saves the task as history and returns without
      // scheduling.
      if ((!isStartDate && subDefinition.isHasEndDate()) ||
          (!subDefinition.isHasEndDate())) {
        if (endAt != null) {
          boolean neverFireTask = endAt.before(new Date());
          job.getJobDataMap().put("finalDate", endAt);
          scheduleTask.setFirstExecution(out);
          scheduleTask.setPreviousExecution(null);
          scheduleTask.setEndExecution(endAt);
          scheduleTask.setHistoryTask(neverFireTask);
          isNeedUpdateObject = true;
          if (neverFireTask) {
            return false;
          }
        }
      }

      // A start job without an end date records the first execution and the end bound, clears the
      // previous execution and the history flag; the block after it sets the first execution for
      // start jobs that do have an end date.
      if (!subDefinition.isHasEndDate() && isStartDate) {
        scheduleTask.setFirstExecution(out);
        scheduleTask.setPreviousExecution(null);
        scheduleTask.setEndExecution(endAt);
        scheduleTask.setHistoryTask(false);
        isNeedUpdateObject = true;
      }

      if ((subDefinition.isHasEndDate() && isStartDate)
          || (!subDefinition.isHasEndDate())) {
        scheduleTask.setFirstExecution(out);
        isNeedUpdateObject = true;
      }

      // The task is saved once, after all field changes and before the job reaches Quartz, so a
      // later scheduling failure leaves the saved fields in place.
      if (isNeedUpdateObject) {
        ScheduleHelperEntityBuilder.getScheduleEntityController().updateScheduleTask(scheduleTask);
      }
      testTask(cronTask, trigger, subDefinition, groupKey);

      // Quartz rejects a job whose key already exists, so adding the same task twice throws here
      // and is only logged; updateScheduleTaskJob deletes first to avoid that.
      scheduler.scheduleJob(job, trigger);
    } catch (Exception e) {
      NmpLogManager.getLogManager().debugLog(e);
    }
    // The result is false on every path, and callers do not use it.
    return false;
  }

  /**
   * Create Job and Trigger for single Events
   *
   * @param subDefinition ScheduleSubDefinition
   * @param scheduleTask ScheduleTask
   * @param ldt LocalDateTime
   * @param isStartDate boolean
   * @return false
   */
  private boolean generateScheduleSingleJob(ScheduleSubDefinition subDefinition,
      ScheduleTask scheduleTask,
      LocalDateTime ldt,
      boolean isStartDate) {
    try {
      long taskId = scheduleTask.getScheduleTaskID();
      String prefix = isStartDate ? "Start_" : "End_";

      String key = prefix + taskId + "-" + subDefinition.getScheduleSubDefinitionID();

      String groupKey = "Group_" + taskId;
      String groupKeyJob = "Group_Job_" + taskId;

      // The local date-time is placed back into the sub-definition's zone, and a trigger with no
      // schedule fires once at that instant.
      ZoneId zoneId = ZoneId.of(subDefinition.getZone());
      Date out = Date.from(ldt.atZone(zoneId).toInstant());

      Trigger trigger = TriggerBuilder.newTrigger()
          .withIdentity(key + "Trigger", groupKey).startAt(out)
          .build();

      boolean isFinalExecute = false;

      boolean isNeedUpdateObject = false;

      // The job is marked final when it is the end event, or the start event of a sub-definition
      // with no end, which is the last firing that sub-definition produces. In that case the
      // task's end execution becomes this job's own time.
      if ((!isStartDate && subDefinition.isHasEndDate()) ||
          (!subDefinition.isHasEndDate())) {
        isFinalExecute = true;
        scheduleTask.setPreviousExecution(null);
        scheduleTask.setEndExecution(out);
        scheduleTask.setHistoryTask(false);
        isNeedUpdateObject = true;
      }

      if ((subDefinition.isHasEndDate() && isStartDate)
          || (!subDefinition.isHasEndDate())) {
        scheduleTask.setFirstExecution(out);
        isNeedUpdateObject = true;
      }

      if (isNeedUpdateObject) {
        ScheduleHelperEntityBuilder.getScheduleEntityController().updateScheduleTask(scheduleTask);
      }
      // Job key and group follow the same scheme as repeating jobs, so deleteScheduleTaskJob
      // removes both kinds.
      JobDetail job = JobBuilder.newJob(SchedulesExecutor.class)
          .withIdentity(key + "Job", groupKeyJob).build();

      job.getJobDataMap().put("taskID", taskId);
      job.getJobDataMap().put("isEndValue", !isStartDate);
      job.getJobDataMap().put("isFinalExecute", isFinalExecute);

      testTask("NOT DEFINED", trigger, subDefinition, groupKey);

      scheduler.scheduleJob(job, trigger);
    } catch (Exception e) {
      NmpLogManager.getLogManager().debugLog(e);
    }
    return false;
  }

  /**
   * Delete all jobs and remove them from Group
   *
   * @param scheduleTask ScheduleTask
   * @return boolean isAllJobsDeletetd
   * @throws SchedulerException Scheduler exceptions
   */
  public boolean deleteScheduleTaskJob(ScheduleTask scheduleTask) throws SchedulerException {
    // Restarts the scheduler when it is missing or has been shut down by shutdownScheduler.
    if (scheduler == null || scheduler.isShutdown()) {
      init();
    }
    String group = "Group_Job_" + scheduleTask.getScheduleTaskID().longValue();
    Set<JobKey> jobKeys = scheduler.getJobKeys(GroupMatcher.jobGroupEquals(group));
    List<JobKey> targetList = new ArrayList<>(jobKeys);
    // Deleting a Quartz job also removes its triggers, so the task's "Group_<id>" triggers go as
    // well. The result tells whether every listed job was found and removed.
    return scheduler.deleteJobs(targetList);
  }


  /**
   * Delete/Update/Insert Job
   *
   * @param scheduleTask ScheduleTask
   * @return boolean
   */
  public boolean updateScheduleTaskJob(ScheduleTask scheduleTask) {
    try {
      // Re-adding happens only when the delete reports success; scheduling errors during the add
      // are logged inside addScheduleTaskJob.
      if (deleteScheduleTaskJob(scheduleTask)) {
        addScheduleTaskJob(scheduleTask);
      }
    } catch (SchedulerException e) {
      NmpLogManager.getLogManager().debugLog(e);
    }
    return false;
  }

  /**
   * Find all ScheduleTasks connected with this definition -
   * For update fireTime-Job after definition change
   *
   * @param definition ScheduleDefinition
   */
  public void findAndUpdateDefinitionTasks(ScheduleDefinition definition) {
    // Each task of the definition is deleted and rescheduled in turn, and scheduler errors are
    // caught per task inside updateScheduleTaskJob.
    definition.getScheduleTasks().forEach(task -> updateScheduleTaskJob(task));
  }

  /**
   * Find all ScheduleTasks connected with this definition and delete it
   *
   * @param definition ScheduleDefinition
   */
  public void findAndDeleteDefinitionTasks(ScheduleDefinition definition) {
    // Each delete is wrapped on its own, so a scheduler error on one task is logged and the loop
    // goes on.
    definition.getScheduleTasks().forEach(task -> {
      try {
        deleteScheduleTaskJob(task);
      } catch (SchedulerException e) {
        NmpLogManager.getLogManager().debugLog(e);
      }
    });
  }

  /**
   * Find all definitions in ScheduleTask. Define and create Trigger(Job) for each definition
   *
   * @param scheduleTask ScheduleTask
   * @return boolean
   */
  public boolean addScheduleTaskJob(ScheduleTask scheduleTask) {
    try {
      // A task without a parent definition gets no jobs.
      ScheduleDefinition scheduleDefinition = scheduleTask.getParentDefinition();

      if (scheduleDefinition == null) {
        return false;
      }
      List<ScheduleSubDefinition> listOfScheduleDefinitions = scheduleDefinition.getDefinitions();

      // Each sub-definition yields a job for its start and, when it has an end date, one for its
      // end. Because the catch sits outside forEach, an exception from one sub-definition stops
      // the ones after it.
      listOfScheduleDefinitions.forEach(subDefinition -> {
        ZonedDateTime zoneEventStart = toZoneDateTime(subDefinition.getDateTimeStart(),
            subDefinition.getZone());
        boolean hasEndDate = subDefinition.isHasEndDate();
        // Repeating jobs are created even when the start lies in the past, whereas one-off start
        // and end jobs are created only for times still ahead of now.
        if (subDefinition.isRepeat()) {
          generateScheduleRepeatJob(subDefinition,
              scheduleTask,
              zoneEventStart,
              true);
          if (hasEndDate) {
            // The end job repeats on the same rule but is anchored at the end date-time, so its
            // cron time of day comes from the end.
            ZonedDateTime zoneEventEnd = toZoneDateTime(subDefinition.getDateTimeEnd(),
                subDefinition.getZone());
            generateScheduleRepeatJob(subDefinition,
                scheduleTask,
                zoneEventEnd,
                false);
          }
        } else {
          if (zoneEventStart.isAfter(ZonedDateTime.now())) {

            generateScheduleSingleJob(subDefinition,
                scheduleTask,
                zoneEventStart.toLocalDateTime(),
                true);
          }
          if (hasEndDate) {
            // detect ENDEVENT
            ZonedDateTime zoneEventEnd = toZoneDateTime(subDefinition.getDateTimeEnd(),
                subDefinition.getZone());
            if (zoneEventEnd.isAfter(ZonedDateTime.now())) {
              generateScheduleSingleJob(subDefinition,
                  scheduleTask,
                  zoneEventEnd.toLocalDateTime(),
                  false);
            }
          }
        }
      });
    } catch (Exception e) {
      NmpLogManager.getLogManager().debugLog(e);
    }

    return false;
  }

  public static void shutdownScheduler() {
    try {
      // Only a scheduler reached through the singleton is shut down; a later deleteScheduleTaskJob
      // finds it shut down and calls init again.
      if (scheduleQuartzController != null) {
        scheduleQuartzController.scheduler.shutdown();
      }
    } catch (SchedulerException e) {
      NmpLogManager.getLogManager().debugLog(e);
    }

  }

  /**
   *
   * @return Scheduler
   */
  public Scheduler getScheduler() {
    return scheduler;
  }

  /**
   *
   * @param scheduler Scheduler
   */
  public void setScheduler(Scheduler scheduler) {
    // Replaces the scheduler used by every method and by shutdownScheduler; init runs again only
    // if a delete later finds the new one null or shut down.
    this.scheduler = scheduler;
  }
}
