/*
 * Builds schedule chart data: a map from a "Successive" category and a "Negative" category to
 * lists of ChartHistoryModel points, chosen by the filter's chart category key. For
 * TOP_PROCESSED_TASKS it fetches distinct task rows and starts one thread per row running
 * ScheduleTasksWorker. Each worker queries that task's positive and negative event counts and
 * appends them to shared lists, while the caller waits on a CountDownLatch sized to the row count.
 * For ALL_PROCESSED_TASKS it splits the filtered events by positive severity and hands each half
 * to EventsChartsController for per-time-frame amounts.
 */
package com.selvevio.smartOfficeWeb.controller.chart;

import com.selvevio.client_server.server.restApi.controller.sbm.aec.ChartCategoryItemWrapper;
import com.selvevio.eventManager.EventsAmounts;
import com.selvevio.eventManager.EventsConfig;
import com.selvevio.eventManager.repository.controller.EventsController;
import com.selvevio.eventManager.repository.model.Events;
import com.selvevio.eventManager.repository.model.FiltersWrapper;
import com.selvevio.log.NmpLogManager;
import com.selvevio.smartOfficeWeb.model.chart.ChartHistoryModel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.stream.Collectors;

public class SchedulesChartsController {
	/**
	 * Single shared instance, created lazily on the first call to getSchedulesChartsController.
	 */
	private static SchedulesChartsController schedulesChartsController = null;

	private SchedulesChartsController() {
	}

	public static SchedulesChartsController getSchedulesChartsController() {
		if (schedulesChartsController == null)
			schedulesChartsController = new SchedulesChartsController();

		return schedulesChartsController;
	}

	/**
	 * Matched against the filter's chart category key; these are instance fields, so they are read
	 * through the singleton getter.
	 */
	public final String TOP_PROCESSED_TASKS = "TOP_PROCESSED_TASKS";
	public final String ALL_PROCESSED_TASKS = "ALL_PROCESSED_TASKS";

	// Worker that counts the positive and negative events of one task
	public class ScheduleTasksWorker implements Runnable {
		private FiltersWrapper filters;
		private CountDownLatch countDownLatch;
		/**
		 * One row from getDistinctTasksIds: index 0 holds the task source id, turned into a string
		 * to filter on.
		 */
		private Object[] result;
		private List<ChartHistoryModel> negativeAmountsData;
		private List<ChartHistoryModel> positiveAmountsData;

		public ScheduleTasksWorker(CountDownLatch countDownLatch, FiltersWrapper filters, Object[] result,
				List<ChartHistoryModel> positiveAmountsData, List<ChartHistoryModel> negativeAmountsData) {
			this.result = result;
			this.filters = filters;
			this.countDownLatch = countDownLatch;
			this.positiveAmountsData = positiveAmountsData;
			this.negativeAmountsData = negativeAmountsData;
		}

		@Override
		public void run() {

			try {
				// A row with a null id adds no point to either list, so the lists can end up
				// shorter than the number of rows.
				if (result[0] != null) {
					String tasksSrcId = result[0] + "";

					// get positive event amounts of the task
					FiltersWrapper positiveFilters = filters.clone();
					// The clone keeps the filters object shared by every worker unchanged while
					// this worker narrows it to NOTICE and INFO severities for one task.
					positiveFilters.setSeverity(new Long[] { EventsConfig.Severity.NOTICE.getId(),
							EventsConfig.Severity.INFO.getId() });
					positiveFilters.setSrcId(tasksSrcId);
					List<Object[]> taskPositiveEventsAmount = EventsController.getEventsController()
							.getDistinctTasksIds(positiveFilters);
					// The count comes from the first row's second column, and an empty result
					// means 0. For example, a result of [["42", 7L]] gives 7.
					long positiveAmount = !taskPositiveEventsAmount.isEmpty()
							? (long) taskPositiveEventsAmount.get(0)[1]
							: 0L;
					positiveAmountsData.add(new ChartHistoryModel(-1L, tasksSrcId, positiveAmount));

					// get negative event amounts of the task
					FiltersWrapper negativeFilters = filters.clone();
					// Negative severities come from EventsController rather than from a fixed
					// list.
					negativeFilters.setSeverity(EventsController.getEventsController().getNegativeSeverityValues());
					negativeFilters.setSrcId(tasksSrcId);
					List<Object[]> taskNegativeEventsAmount = EventsController.getEventsController()
							.getDistinctTasksIds(negativeFilters);
					long negativeAmount = !taskNegativeEventsAmount.isEmpty()
							? (long) taskNegativeEventsAmount.get(0)[1]
							: 0L;

					negativeAmountsData.add(new ChartHistoryModel(-1L, tasksSrcId, negativeAmount));
				}

			} catch (CloneNotSupportedException e) {
				// A clone failure is only logged. If the second clone fails, the positive point
				// has already been added, so the negative list misses this task.
				NmpLogManager.getLogManager().debugLog(e);
			} finally {
				// Counting down sits in finally so that any failure or a row with a null id
				// still releases the waiting caller.
				countDownLatch.countDown();
			}
		}
	}

	public ConcurrentHashMap<ChartCategoryItemWrapper, List<ChartHistoryModel>> createSchedulesChart(
			FiltersWrapper scheduleEventsFilters) {
		// Declare returned object
		ConcurrentHashMap<ChartCategoryItemWrapper, List<ChartHistoryModel>> chartData = new ConcurrentHashMap<ChartCategoryItemWrapper, List<ChartHistoryModel>>();

		// Get the amount of all the filtered events
		EventsAmounts eventsData = EventsController.getEventsController()
				.getFilteredEventsAmountForChart(scheduleEventsFilters, null);

		// Get the positive severity Ids
		List<Long> positiveSevValues = EventsController.getEventsController().getPositiveSeverityValues();

		// Build chart content
		if (scheduleEventsFilters.getChartCategoryKey()
				.equals(getSchedulesChartsController().TOP_PROCESSED_TASKS)) {

			// Get the distinct task ids
			List<Object[]> top10results = EventsController.getEventsController()
					.getDistinctTasksIds(scheduleEventsFilters);
			// One countdown per row, and each worker counts down exactly once. With zero rows,
			// await returns at once and both lists stay empty.
			CountDownLatch countDownLatch = new CountDownLatch(top10results.size());
			// Copy-on-write lists allow concurrent adds from the workers. Points appear in the
			// order workers finish, not in row order.
			List<ChartHistoryModel> positiveAmountsData = new CopyOnWriteArrayList<>();
			List<ChartHistoryModel> negativeAmountsData = new CopyOnWriteArrayList<>();

			// Create one worker per task
			List<Thread> workers = top10results.stream()
					.map(result -> new Thread(new ScheduleTasksWorker(countDownLatch, scheduleEventsFilters, result,
							positiveAmountsData, negativeAmountsData)))
					.collect(Collectors.toList());

			// Positive task amounts category
			ChartCategoryItemWrapper taskPositiveEventsLavel = new ChartCategoryItemWrapper("tasks_amounts_succ",
					"tasks_amounts_succ", "Successive", "#358357");
			// The lists are put into the map before the workers start and are filled in place, so
			// the map is complete once await returns.
			chartData.put(taskPositiveEventsLavel, positiveAmountsData);
			// Negative task amounts category
			ChartCategoryItemWrapper taskNegativeEventsLabel = new ChartCategoryItemWrapper("tasks_amounts_neg",
					"tasks_amounts_neg", "Negative", "#dd725a");
			chartData.put(taskNegativeEventsLabel, negativeAmountsData);

			// Start workers
			try {
				workers.forEach(worker -> {
					if (worker != null)
						worker.start();
				});
				// Blocks until every worker has counted down. If interrupted, the interruption is
				// logged and the map is returned with whatever points were added so far.
				countDownLatch.await();
			} catch (InterruptedException e) {
				NmpLogManager.getLogManager().debugLog(e);
			}

		} else if (scheduleEventsFilters.getChartCategoryKey()
				.equals(getSchedulesChartsController().ALL_PROCESSED_TASKS)) {

			// Keeps the events whose severity is in the positive list. The negative branch below
			// takes the exact complement, so each filtered event is counted in one category only.
			List<Events> positiveSev = eventsData.getFilteredEvents().stream()
					.filter(event -> positiveSevValues.contains(event.getEVENT_SEVERITY()))
					.collect(Collectors.toList());
			// Both the total and the filtered amount are set to the size of the sublist.
			EventsAmounts eventsDataPositive = new EventsAmounts((long) positiveSev.size(), (long) positiveSev.size(),
					positiveSev);
			ArrayList<ChartHistoryModel> historyData = EventsChartsController.getEventsChartsController()
					.processAmountPerTimeFrame(scheduleEventsFilters, eventsDataPositive);
			chartData.put(new ChartCategoryItemWrapper("tasks_amounts_succ", "tasks_amounts_succ", "Successive",
					"#358357"), historyData);

			List<Events> negativeSev = eventsData.getFilteredEvents().stream()
					.filter(event -> !positiveSevValues.contains(event.getEVENT_SEVERITY()))
					.collect(Collectors.toList());
			EventsAmounts eventsDataNegative = new EventsAmounts((long) negativeSev.size(), (long) negativeSev.size(),
					negativeSev);
			historyData = EventsChartsController.getEventsChartsController()
					.processAmountPerTimeFrame(scheduleEventsFilters, eventsDataNegative);
			chartData.put(new ChartCategoryItemWrapper("tasks_amounts_neg", "tasks_amounts_neg", "Negative", "#dd725a"),
					historyData);
		}
		// Empty when the chart category key matches neither constant.
		return chartData;
	}

}
