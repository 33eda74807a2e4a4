/*
 * Quartz job fired by the scheduler's fifteen-minute trigger. While any login still has registered
 * sockets, it pushes a licence-mismatch message to every app client. Once none remain, it shuts
 * the scheduler down, which also ends this job.
 */
package com.selvevio.client_server.server.launcher.websockets.wholeApp;

import java.util.List;
import java.util.Map;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class WholeAppExecutor implements Job {

	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {

		WholeAppServletController ctrl = WholeAppServletController.getInstance();
		Map<String, List<WholeAppSocket>> clients = ctrl.getUsersSockets();
		if (clients.isEmpty()) {
			WholeAppScheduler.getScheduleInstance().shutdownScheduler();
		} else {
			ctrl.updateAllApps(ctrl.licenceMissmatchJSON());
		}
	}
}
