/*
 * Keeps one Quartz job per global summary chart; each job fires every hour to run
 * GlobalDataExecutor with the chart's id. A lazily created singleton owns a separately named
 * scheduler, started in init. initGlobalChartsFromDB schedules a job for every stored chart, and
 * updateScheduleTaskJob removes a chart's jobs by group before adding a new one. Jobs are keyed by
 * chart name plus id, in group "Group_Job_<id>", with triggers in "Group_<id>".
 */
package com.selvevio.taskExecutorService.globalData;

import com.selvevio.log.NmpLogManager;
import com.selvevio.smartOfficeWeb.controller.chart.ChartsEntityController;
import com.selvevio.smartOfficeWeb.model.chart.global.GlobalSummaryChart;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.quartz.CronScheduleBuilder;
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

public class GlobalDataScheduler {

	private static GlobalDataScheduler globalDataScheduler = null;
	private Scheduler scheduler;

	private GlobalDataScheduler() {
		super();
		init();
	}

	public static GlobalDataScheduler getScheduleInstance() {
		if (globalDataScheduler == null) {
			globalDataScheduler = new GlobalDataScheduler();
			System.out.println("------------------------------SCHEDULES GLOBAL CHARTS---------------------------");
		}
		return globalDataScheduler;
	}

	public void initGlobalChartsFromDB() {
		
		// When a job key already exists, for example after a second call, Quartz's scheduleJob
		// throws, and addGlobalChartJob logs it.
		List<GlobalSummaryChart> globalChartModels = ChartsEntityController.getChartsController().getAllGlobalSummaryChartModels();
		
		if(globalChartModels!=null) {
			globalChartModels.forEach(model->{
				addGlobalChartJob(model);
			});
		}	
	}
	
	private void init() {
		try {
			// A scheduler of its own: the default one is shared with the eco dashboards' scheduler,
			// which shuts it down when its last client leaves.
			Properties props = new Properties();
			props.setProperty(StdSchedulerFactory.PROP_SCHED_INSTANCE_NAME, "GlobalDataScheduler");
			// Allows up to ten chart jobs to run at once.
			props.setProperty("org.quartz.threadPool.threadCount", "10");
			SchedulerFactory schedFact = new StdSchedulerFactory(props);
			scheduler = schedFact.getScheduler();
			scheduler.start();

		} catch (SchedulerException e) {
			NmpLogManager.getLogManager().debugLog(e);
		}

	}

	public boolean deleteGlobalChartTask(GlobalSummaryChart globalModel) throws SchedulerException {
		
		// The group comes from the id's int value, so id 42 gives "Group_Job_42", the same group
		// addGlobalChartJob uses.
		long id = globalModel.getGlobalSummaryChartID().intValue();
		
		String group = "Group_Job_"+id;
	    Set<JobKey> jobKeys= scheduler.getJobKeys(GroupMatcher.jobGroupEquals(group)) ;

	    List<JobKey> targetList = new ArrayList<>(jobKeys);

	    // Quartz removes each job's triggers along with it. updateScheduleTaskJob re-adds the job
	    // only when this returns true.
	    return scheduler.deleteJobs(targetList);
	}

	/**
	 * Returns false on every path, so callers can't use the result to tell whether the job was
	 * replaced.
	 */
	public boolean updateScheduleTaskJob(GlobalSummaryChart globalModel) {
		
		try {
			if(deleteGlobalChartTask(globalModel)) {
				addGlobalChartJob(globalModel);
			}
			
		} catch (SchedulerException e) {
			NmpLogManager.getLogManager().debugLog(e);
		}
		
		return false;
	}
	
	public boolean addGlobalChartJob(GlobalSummaryChart globalModel) {
			
		try {
			
			String key = globalModel.getName()+"_"+globalModel.getGlobalSummaryChartID();
			long id = globalModel.getGlobalSummaryChartID().intValue();
			String groupKey = "Group_"+id;
			String groupKeyJob = "Group_Job_"+id;
			
			//fires at the start of every hour
			Trigger trigger = TriggerBuilder.newTrigger().withIdentity(key+"Trigger", groupKey).startAt(new Date())
					.withSchedule(CronScheduleBuilder.cronSchedule("0 0 * * * ? *").withMisfireHandlingInstructionDoNothing())
					.build();			

			// One job and one trigger are made per chart; the job and trigger names share the key
			// "name_id" and differ in suffix and group.
			JobDetail job = JobBuilder.newJob(GlobalDataExecutor.class).withIdentity(key + "Job", groupKeyJob).build();

			// The executor reads this with getLongValue.
			job.getJobDataMap().put("globalSummaryChartID", globalModel.getGlobalSummaryChartID());

			// When the scheduler is null or shut down, the job is dropped without restarting the
			// scheduler; this method also returns false in all cases.
			if (scheduler != null && !scheduler.isShutdown()) {
				scheduler.scheduleJob(job, trigger);

			}		
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
		}
		
		return false;
	}
	
	
	/**
	 * Does nothing if the singleton was never created. After shutdown, addGlobalChartJob skips
	 * scheduling.
	 */
	public static void shutdownScheduler() {
		try {
			if (globalDataScheduler != null)
				globalDataScheduler.scheduler.shutdown();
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
