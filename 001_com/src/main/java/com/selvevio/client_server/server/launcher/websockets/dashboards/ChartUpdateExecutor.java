/*
 * Quartz job that pushes computed values for one global summary chart, whose ID comes from the job
 * data map, to each eco-dashboard client showing that chart's node. Each client holds a seconds
 * counter per chart ID. The first time a client is seen, a value is sent at once. On later runs
 * the counter either grows by 5 or, once it reaches the client's refresh interval, a new value is
 * sent and the counter is reset to 5. Values come from GlobalDataExecutor and go out through
 * DashboardsServletController.updateClient.
 */
package com.selvevio.client_server.server.launcher.websockets.dashboards;

import com.selvevio.log.NmpLogManager;
import com.selvevio.smartOffice.model.smartOfficeModel.dataPointClass.DataPointClass;
import com.selvevio.smartOfficeWeb.controller.chart.ChartsEntityController;
import com.selvevio.smartOfficeWeb.model.chart.global.GlobalSummaryChart;
import com.selvevio.taskExecutorService.globalData.GlobalDataExecutor;

import java.util.Calendar;
import java.util.Date;
import java.util.DoubleSummaryStatistics;
import java.util.List;
import java.util.stream.Collectors;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * Quartz job run every 5 seconds for one global summary chart. Each run adds 5 to every matching
 * client's counter and pushes a new value to the client once its refresh interval is reached.
 */
public class ChartUpdateExecutor implements Job {

	private double calculateValue(GlobalSummaryChart globalModel, Date rangeTime, 
			boolean isPowerConsumptionPerHours, boolean isElectricalPowerPerHours)
	{
		// -255 marks no value: it is returned for chart classes other than the two handled ones
		// and when no electrical power values exist. Values 2.0, 4.0 and 6.0, for example, average
		// to 4.0.
		double value = -255;
		GlobalDataExecutor gde = new GlobalDataExecutor();
		if (isPowerConsumptionPerHours)
		{
			value = gde.calculatePowerConsumption(globalModel.getPallettDataId(), rangeTime);
		}
		else if (isElectricalPowerPerHours)
		{
			List<Double> values = gde.findElectricalPowerValues(globalModel.getPallettDataId(), rangeTime);
			if(!values.isEmpty())
			{
				DoubleSummaryStatistics stats = values.stream().mapToDouble((x) -> x).summaryStatistics();
				value = stats.getAverage();
			}
		}
		return value;
	}
	
	private String createMessage(String chartId, double value)
	{
		// For chartId "12" and value 3.5 this gives "value=3.5&chartId=12".
		return new StringBuilder("value=").append(value).append("&chartId=").append(chartId).toString();
	}
	
	private Date getStartTime(boolean firstTime, int secondsInterval)
	{
		// First run: 30 seconds past the start of the current hour, e.g. 14:47:12 gives 14:00:30,
		// and secondsInterval is ignored. Later runs: now minus the interval, e.g. 60 gives one
		// minute ago.
		if(firstTime)
		{
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 30);
			cal.set(Calendar.MILLISECOND, 0);
			return cal.getTime();
		}
		else 
		{
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.SECOND, -secondsInterval);
			return cal.getTime();
		}
	}
	
	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {
		
		DashboardsServletController ctrl = DashboardsServletController.getInstance();
		List<DashboardsSocket> ecoDashboardClients = ctrl.getClients().stream().filter(client -> ctrl.isEcoDashboardClient(client)).collect(Collectors.toList());
		if(ecoDashboardClients.isEmpty())
		{
			// shutdown scheduler
			ChartsUpdateScheduler.getScheduleInstance().shutdownScheduler();
			return;
		}
		
		// The chart ID is passed in the job data map under this key.
		long globalSummaryChartID = context.getMergedJobDataMap().getLongValue("globalSummaryChartID");
		GlobalSummaryChart globalModel =  ChartsEntityController.getChartsController().getGlobalSummaryChartModel(globalSummaryChartID);
		
		List<DashboardsSocket> clientsWithSelectedNodeOfThatChart = ecoDashboardClients.stream().filter(client -> ctrl.isNodeOfChartEcoDashboard(client, globalModel.getPallettDataId())).collect(Collectors.toList());
		if(clientsWithSelectedNodeOfThatChart.isEmpty())
		{
			return;// no client for this chart at the moment.
		}

		boolean isPowerConsumptionPerHours = globalModel.getChartClass().equals(DataPointClass.DataPointClassName.PowerConsumption.toString());
		boolean isElectricalPowerPerHours = globalModel.getChartClass().equals(DataPointClass.DataPointClassName.ElectricalPower.toString());
		String chartId = Long.toString(globalSummaryChartID);
		try {
			clientsWithSelectedNodeOfThatChart.forEach(client -> {
				// Trace with refresh interval 15: run 1 sets the counter to 5 and sends, runs 2
				// and 3 raise it to 10 and 15, and run 4 sends and resets it to 5. Values
				// therefore go out every 15 seconds.
				if(client.getExecutionCounter().get(chartId) == null)
				{// first execution of chart for client
					client.getExecutionCounter().put(chartId, 5); // set new client counter for this chart
					double value = calculateValue(globalModel, getStartTime(true, -1), isPowerConsumptionPerHours, isElectricalPowerPerHours);
					// Negative results, including -255, are not sent; the counter was already set,
					// so the next attempt waits a full interval.
					if(value != -255 && value >=0)
					{
						ctrl.updateClient(client, ctrl.GLOBAL_DATA_CALCULATION_UPDATE + "_" + createMessage(chartId, value));
					}
				}
				else if(client.getExecutionCounter().get(chartId) >= client.getRefreshInterval()){
					client.getExecutionCounter().put(chartId, 5); // reset client counter
					double value = calculateValue(globalModel, getStartTime(false, client.getRefreshInterval()), isPowerConsumptionPerHours, isElectricalPowerPerHours);
					if(value != -255 && value >=0)
					{
						ctrl.updateClient(client, ctrl.GLOBAL_DATA_CALCULATION_UPDATE + "_" + createMessage(chartId, value));
					}
				} else { // add 5 seconds to execution counter of the client
					client.getExecutionCounter().put(chartId, client.getExecutionCounter().get(chartId)+5);
				}
			});
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
		}
		
	}

}
