package com.selvevio.taskExecutorService;

import com.selvevio.log.NmpLogManager;
import com.selvevio.smartOffice.controller.SmartOfficeModelController;
import com.selvevio.smartOffice.model.smartOfficeModel.DataPoint;
import com.selvevio.smartOfficeWeb.controller.rules.EventRules;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * One-shot job of QuartzRuleScheduler: when the delay of a rule has passed, the data point
 * ("dpID" in the job data) is checked against the event rules again with its value of that
 * moment, so a rule raises its event only if its condition still holds.
 */
public class EventRulesExecutor implements Job {

	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {
		try {
			// A missing or non-numeric "dpID" throws here, and the catch below handles it.
			long dpId = context.getJobDetail().getJobDataMap().getLong("dpID");
			DataPoint dp = SmartOfficeModelController.getSmartOfficeModelController().findDataPointById(dpId);
			// The data point may have been removed during the delay. In that case no rule is
			// checked.
			if (dp != null) {
				EventRules.getEventRules().checkEventRules(dp);
			}
		} catch (Exception e) {
			// Errors are only logged and never turned into a JobExecutionException, so Quartz
			// counts the run as finished.
			NmpLogManager.getLogManager().debugLog(e);
		}
	}
}
