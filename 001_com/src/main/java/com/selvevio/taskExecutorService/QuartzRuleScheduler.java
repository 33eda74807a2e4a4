/*
 * Schedules one-shot Quartz jobs that run EventRulesExecutor on a list of rules for a data point,
 * and removes such jobs either by data point id or by rule name. A lazily created singleton holds
 * one scheduler, taken from the default StdSchedulerFactory and started in init. Each job stores
 * its "rules" and "dpID" in the job data map, and the two removal methods read them back from
 * there. If either removal method finds the scheduler null or shut down, it calls init again and
 * deletes nothing.
 */
package com.selvevio.taskExecutorService;

import ch.maxant.rules.Rule;

import com.selvevio.log.NmpLogManager;
import com.selvevio.smartOffice.model.smartOfficeModel.DataPoint;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.time.DateUtils;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SchedulerFactory;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.impl.StdSchedulerFactory;
import org.quartz.impl.matchers.GroupMatcher;

public class QuartzRuleScheduler {
	
	private static QuartzRuleScheduler quartzRuleScheduler = null;
	private Scheduler scheduler;
	
	private QuartzRuleScheduler() {
		super();
		init();
	}

	/**
	 * The first call builds the instance, and the constructor's init starts the scheduler; every
	 * later call returns that same instance.
	 */
	public static QuartzRuleScheduler getScheduleInstance() {
		if(quartzRuleScheduler == null) {		
			quartzRuleScheduler = new QuartzRuleScheduler();
			System.out.println("------------------------------RULES SCHEDULER---------------------------");
		}
		return quartzRuleScheduler;
	}
	
	private void init() {
		try {
			// If this fails, the exception is only logged and scheduler keeps its previous value,
			// which is null on first creation.
			SchedulerFactory schedFact = new StdSchedulerFactory();			
			scheduler = schedFact.getScheduler();
			scheduler.start();
		} catch (SchedulerException e) {
			NmpLogManager.getLogManager().debugLog(e);
		}
	} 
	
	
	public void initTasksFromDB() {
	}
		
	public void addRuleTask(long name, int time, List<Rule>rules){
		// This is an arithmetic sum, not a string join: data point 7 at 1000 ms gives job name
		// 1007, and its trigger is "1007Trigger".
		long nameJob = name+System.currentTimeMillis();
		Trigger trigger = null;
		//fire once after the given number of minutes
		trigger = TriggerBuilder.newTrigger()
				 .withIdentity(nameJob+"Trigger", "group2")
				 .startAt(DateUtils.addMinutes(new Date(), time))
		         .build();
	
		try {
			if(trigger!=null) {
			JobDetail jobStart = JobBuilder.newJob(EventRulesExecutor.class)		
					.withIdentity(Long.toString(nameJob), "group2")
					.build();
				
			// dpID is autoboxed to Long, which is what the Long.equals test in checkActiveRuleTask
			// needs to match.
			jobStart.getJobDataMap().put("rules", rules);
			jobStart.getJobDataMap().put("dpID", name);
			scheduler.scheduleJob(jobStart, trigger);
			}	
		
		} catch (SchedulerException e) {			
			NmpLogManager.getLogManager().debugLog(e);
		}
	}

	/**
	 * Deletes every job in "group2" whose "dpID" is the data point id, or does nothing if there is none.
	 * If the scheduler is null or shut down, it restarts it instead of deleting.
	 */
	public void checkActiveRuleTask(DataPoint dp) throws SchedulerException {
		if (scheduler != null && !scheduler.isShutdown()) {
			for (JobKey jobK : scheduler.getJobKeys(GroupMatcher.jobGroupEquals("group2"))) {
				JobDetail jd = scheduler.getJobDetail(jobK);
				// A stored value of any other numeric type, for example an Integer 7, would not
				// equal Long 7 and would be left in place.
				if (jd != null && Long.valueOf(dp.getId()).equals(jd.getJobDataMap().get("dpID")))
					scheduler.deleteJob(jobK);
			}
		
		}else
			init();
		
	}
	
	/**
	 * Scans every job group, not only "group2". It deletes each job whose "rules" list holds at
	 * least one rule with exactly this name.
	 */
	public void checkIfSchedulerRuleInQueAndDeleteJob(long ruleId, String name) throws SchedulerException {
		if (scheduler != null && !scheduler.isShutdown()) {
			for (String groupName : scheduler.getJobGroupNames()) {
				for (JobKey jobKey : scheduler
						.getJobKeys(GroupMatcher.jobGroupEquals(groupName))) {
					try {
						JobDetail jd = scheduler.getJobDetail(jobKey);
						// A job with no detail or a non-list value throws here; the catch below
						// logs it and the scan moves on to the next job.
						List<Rule> rules = (List<Rule>) jd.getJobDataMap()
								.get("rules");
						if (rules != null) {
							List<Rule> foundRules = rules.stream()
									.filter(f -> f.getName().equals(name))
									.collect(Collectors.toList());
							if (!foundRules.isEmpty()) {
								scheduler.deleteJob(jobKey);
							}
						}
					} catch (Exception e) {
						NmpLogManager.getLogManager().debugLog(e);
					}
				}

			}
		}else
			init();
			
	}
	
	/**
	 * Does nothing if no instance was ever created. After shutdown, the removal methods call init
	 * again.
	 */
	public static void shutdownScheduler() {
		try {
			if (quartzRuleScheduler != null)
				quartzRuleScheduler.scheduler.shutdown();
		} catch (SchedulerException e) {
			NmpLogManager.getLogManager().debugLog(e);
		}
	}

	public Scheduler getScheduler() {
		return scheduler;
	}

	public void setScheduler(Scheduler scheduler) {
		this.scheduler = scheduler;
	}
	
}
