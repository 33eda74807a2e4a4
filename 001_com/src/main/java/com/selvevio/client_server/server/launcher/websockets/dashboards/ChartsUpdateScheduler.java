/*
 * Lazily created singleton that owns a separate Quartz scheduler. It runs one ChartUpdateExecutor
 * job every 5 seconds for each global summary chart of class PowerConsumption or ElectricalPower.
 * isEcoDashboardsTaskActive stops launchSchedulerToUpdateEcoDashboardCharts from initialising and
 * scheduling twice. shutdownScheduler clears that flag and stops the scheduler, so the next launch
 * calls init again and reschedules every qualifying chart.
 */
package com.selvevio.client_server.server.launcher.websockets.dashboards;

import com.selvevio.log.NmpLogManager;
import com.selvevio.smartOffice.model.smartOfficeModel.dataPointClass.DataPointClass;
import com.selvevio.smartOfficeWeb.controller.chart.ChartsEntityController;
import com.selvevio.smartOfficeWeb.model.chart.global.GlobalSummaryChart;

import java.util.Date;
import java.util.List;
import java.util.Properties;

import org.quartz.CronScheduleBuilder;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SchedulerFactory;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.impl.StdSchedulerFactory;

public class ChartsUpdateScheduler {
	
	private Scheduler scheduler;
    private boolean isEcoDashboardsTaskActive = false; 
	static ChartsUpdateScheduler chartsUpdateExecutor;

	public static ChartsUpdateScheduler getScheduleInstance() {
			
		if(chartsUpdateExecutor==null) {
			chartsUpdateExecutor = new ChartsUpdateScheduler();
		}
		return chartsUpdateExecutor;
	}
	
	public void init() {
		try {
			// A scheduler of its own: shutdownScheduler would otherwise stop the default one, which
			// runs the building schedules and rules.
			Properties props = new Properties();
			props.setProperty(StdSchedulerFactory.PROP_SCHED_INSTANCE_NAME, "ChartsUpdateScheduler");
			// Ten worker threads, so at most ten chart jobs run at the same time.
			props.setProperty("org.quartz.threadPool.threadCount", "10");
			SchedulerFactory schedFact = new StdSchedulerFactory(props);
			// If this fails, scheduler keeps its previous value, and updateEcoDashboardChart skips
			// scheduling when it is null or shut down.
			scheduler = schedFact.getScheduler();
			scheduler.start();
		}catch(SchedulerException e) {
		    NmpLogManager.getLogManager().debugLog(e);
		}
	}
	
    public void shutdownScheduler() {
        // The flag is cleared first, so even a failed shutdown lets the next launch run init.
        setEcoDashboardsTaskActive(false);
        try {
            if(scheduler != null)
            {
                scheduler.shutdown();
            }
        } catch (Exception e) {
            NmpLogManager.getLogManager().debugLog(e);
        }
    }
		
	public void launchSchedulerToUpdateEcoDashboardCharts() {
	    if(!isEcoDashboardsTaskActive)
	    {
	        init();
            setEcoDashboardsTaskActive(true);
            
	        List<GlobalSummaryChart> charts = ChartsEntityController.getChartsController().getAllGlobalSummaryChartModels();
	        charts.forEach(globalModel ->
            {
                boolean isPowerConsumptionPerHours = globalModel.getChartClass().equals(DataPointClass.DataPointClassName.PowerConsumption.toString());
                boolean isElectricalPowerPerHours = globalModel.getChartClass().equals(DataPointClass.DataPointClassName.ElectricalPower.toString());
                // Only these two classes are scheduled, matching the two branches of
                // ChartUpdateExecutor.calculateValue.
                if(isPowerConsumptionPerHours || isElectricalPowerPerHours)
                {
                    updateEcoDashboardChart(globalModel);
                }
            });
	    }
	}
	
	public boolean updateEcoDashboardChart(GlobalSummaryChart globalModel) {
		try {
			// Name "Energy" and ID 7 give key "Energy_7_perEach5s", trigger
			// "Energy_7_perEach5sTrigger" and job "Energy_7_perEach5sJob"; a null name becomes
			// "null".
			String key = new StringBuilder(String.valueOf(globalModel.getName())).append("_").append(globalModel.getGlobalSummaryChartID()).append("_perEach5s").toString();
			// The cron fires at seconds 0, 5, ..., 55 of every minute; with do-nothing misfire
			// handling, missed fires are skipped rather than run late.
			Trigger trigger = TriggerBuilder.newTrigger().withIdentity(new StringBuilder(String.valueOf(key)).append("Trigger").toString())
			        .startAt(new Date()).withSchedule(CronScheduleBuilder.cronSchedule("0/5 * * * * ? *").withMisfireHandlingInstructionDoNothing()).build();

			JobDetail job = JobBuilder.newJob(ChartUpdateExecutor.class)
					.withIdentity(new StringBuilder(String.valueOf(key)).append("Job").toString()).build();
			// ChartUpdateExecutor reads this entry with getLongValue under the same key.
			job.getJobDataMap().put("globalSummaryChartID", globalModel.getGlobalSummaryChartID());
			if(scheduler !=null && !scheduler.isShutdown()) {
			    scheduler.scheduleJob(job, trigger);
			}
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
		}
		return false;
	}
	
	public boolean isEcoDashboardsTaskActive() {
		return isEcoDashboardsTaskActive;
	}
	
	public void setEcoDashboardsTaskActive(boolean isEcoDashboardsTaskActive) {
		this.isEcoDashboardsTaskActive = isEcoDashboardsTaskActive;
	}
}
