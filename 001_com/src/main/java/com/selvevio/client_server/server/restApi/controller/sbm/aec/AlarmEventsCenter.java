/*
 * Serves alarm and event statistics under /sbm/aec/ as an amount in JSON, as bar-chart JSON or as
 * a CSV download. Every amount and chart endpoint builds a FiltersWrapper the same way:
 * createFilters fills in the dates, the source and acknowledge filters, and the data point and
 * source ids of the selected node. createAlarmsFilters or createEventsFilters then adds severity
 * and rule ids. The result goes to fetchFilteredEventsAsJson for a count or to createEventsChart
 * for a chart. The CSV endpoint builds its export arguments directly and does not use
 * FiltersWrapper. The controllers it calls are reached through static getters, and failures end as
 * a null body, mostly with status 404.
 */
package com.selvevio.client_server.server.restApi.controller.sbm.aec;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.selvevio.applicationLogic.controller.UsersController;
import com.selvevio.applicationLogic.model.Users;
import com.selvevio.client_server.server.restApi.exceptions.CustomException;
import com.selvevio.eventManager.EventsAmounts;
import com.selvevio.eventManager.repository.controller.EventsController;
import com.selvevio.eventManager.repository.model.FiltersWrapper;
import com.selvevio.log.NmpLogManager;
import com.selvevio.smartOffice.controller.SmartOfficeModelController;
import com.selvevio.smartOffice.model.smartOfficeModel.SmartOfficeNode;
import com.selvevio.smartOfficeWeb.controller.chart.EventsChartsController;
import com.selvevio.smartOfficeWeb.controller.chart.creator.ChartCreator;

import java.io.IOException;
import java.io.PipedInputStream;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import javax.json.Json;
import javax.json.JsonObjectBuilder;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.core.io.Resource;
import org.springframework.format.annotation.DateTimeFormat;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

import io.swagger.annotations.ApiOperation;

/**
 * Because this is a RestController, each String returned by a handler is written as the response
 * body rather than resolved as a view name, and a null return leaves the body empty.
 */
@RestController
@RequestMapping("/sbm/aec/")
public class AlarmEventsCenter {
	protected static final String EventsAmounts = null;

	/**
	 * Counts the alarms that match the filters, with no chart category key, and answers with one
	 * amount. DATE_FROM and DATE_TO default to an empty string, so they reach createFilters as
	 * null and become epoch-to-now.
	 */
	@GetMapping(value = "amount/history-filtered-alarms")
	@ApiOperation("Get history filtered alarms")
	public String getHistoryFilteredAlarms(HttpServletResponse response,
			@RequestParam(name = "DATE_FROM", required = false, defaultValue = "") @DateTimeFormat(pattern = "dd.MM.yyyy HH:mm:ss") Calendar dateFrom,
			@RequestParam(name = "DATE_TO", required = false, defaultValue = "") @DateTimeFormat(pattern = "dd.MM.yyyy HH:mm:ss") Calendar dateTo,
			@RequestParam(name = "SEARCH", required = false, defaultValue = "") String search,
			@RequestParam(name = "SEV", required = false, defaultValue = "") Long[] severity,
			@RequestParam(name = "SRC", required = false, defaultValue = "") Integer[] source,
			@RequestParam(name = "DP_CLASSES", required = false, defaultValue = "") String[] dpClassesNames,
			@RequestParam(name = "CATEGORY", required = false, defaultValue = "") Long[] categories,
			@RequestParam(name = "ACK", required = false, defaultValue = "") Integer[] acknowledge,
			@RequestParam(name = "SELECTED_NODE", required = false, defaultValue = "-1") Long selectedNode,
			@RequestParam(name = "SHOW_UNASSIGNED") boolean showUnassigned) {
		// A null chart category key means the node's data point and source ids are gathered
		// without a category.
		FiltersWrapper filters = createAlarmsFilters(dateFrom, dateTo, severity, source, dpClassesNames, categories,
				acknowledge, null, selectedNode, showUnassigned);
		// the search text matches the events' source ids
		if (search != null && !search.isEmpty())
			filters.setSrcId(search);
		// Only the amount endpoints set this flag before fetching. The chart endpoints hand their
		// filters on without it.
		filters.setAmountsOnly(true);
		return fetchFilteredEventsAsJson(response, filters);
	}

	/**
	 * Counts events rather than alarms. Unlike the alarm count, both dates are required here, and
	 * there is no free-text search.
	 */
	@GetMapping(value = "amount/history-filtered-events")
	@ApiOperation("Get history filtered events")
	public String getHistoryFilteredEvents(HttpServletResponse response,
			@RequestParam(name = "DATE_FROM", required = true) @DateTimeFormat(pattern = "dd.MM.yyyy HH:mm:ss") Calendar dateFrom,
			@RequestParam(name = "DATE_TO", required = true) @DateTimeFormat(pattern = "dd.MM.yyyy HH:mm:ss") Calendar dateTo,
			@RequestParam(name = "TIME_FRAME_VAL", required = true) String timeFrameVal,
			@RequestParam(name = "SEV", required = false, defaultValue = "") Long[] severity,
			@RequestParam(name = "REL", required = false, defaultValue = "") Integer[] relevance,
			@RequestParam(name = "SRC", required = false, defaultValue = "") Integer[] source,
			@RequestParam(name = "ACK", required = false, defaultValue = "") Integer[] acknowledge,
			@RequestParam(name = "TYPES", required = false, defaultValue = "") Integer[] eventsTypes,
			@RequestParam(name = "CHART_INTERVAL") int chartInterval,
			@RequestParam(name = "CHART_LABEL") String chartLabel,
			@RequestParam(name = "CATEGORY", required = false, defaultValue = "") Long[] categories,
			@RequestParam(name = "SELECTED_NODE", required = false, defaultValue = "-1") Long selectedNode,
			@RequestParam(name = "SHOW_UNASSIGNED") boolean showUnassigned) {
		// TIME_FRAME_VAL only names the span; the client sends its dates with it.
		FiltersWrapper filters = createEventsFilters(dateFrom, dateTo, severity, relevance, source, acknowledge,
				eventsTypes, categories, null, selectedNode, showUnassigned);
		// Set before fetching, as in the alarm count.
		filters.setAmountsOnly(true);
		return fetchFilteredEventsAsJson(response, filters);
	}

	/**
	 * Builds the alarm chart. The optional CHART_CATEGORY_KEY goes into the filters and narrows
	 * which data point and source ids are collected for the node.
	 */
	@GetMapping(value = "filtered-alarms-chart")
	@ApiOperation("Get filtered alarms chart")
	public String getFilteredAlarmsChart(HttpServletResponse response,
			@RequestParam(name = "DATE_FROM", required = false, defaultValue = "") @DateTimeFormat(pattern = "dd.MM.yyyy HH:mm:ss") Calendar dateFrom,
			@RequestParam(name = "DATE_TO", required = false, defaultValue = "") @DateTimeFormat(pattern = "dd.MM.yyyy HH:mm:ss") Calendar dateTo,
			@RequestParam(name = "SEV", required = false, defaultValue = "") Long[] severity,
			@RequestParam(name = "SRC", required = false, defaultValue = "") Integer[] source,
			@RequestParam(name = "DP_CLASSES", required = false, defaultValue = "") String[] dpClassesNames,
			@RequestParam(name = "CATEGORY", required = false, defaultValue = "") Long[] categories,
			@RequestParam(name = "ACK", required = false, defaultValue = "") Integer[] acknowledge,
			@RequestParam(name = "CHART_CATEGORY_KEY", required = false) String chartCategoryKey,
			@RequestParam(name = "CHART_INTERVAL") int chartInterval,
			@RequestParam("CHART_LABEL") String chartLabel,
			@RequestParam(name = "SELECTED_NODE", required = false, defaultValue = "-1") Long selectedNode,
			@RequestParam(name = "SHOW_UNASSIGNED") boolean showUnassigned) {
		// Same alarm filters as the amount endpoint, except that the chart category key is passed
		// instead of null.
		FiltersWrapper filters = createAlarmsFilters(dateFrom, dateTo, severity, source, dpClassesNames, categories,
				acknowledge, chartCategoryKey, selectedNode, showUnassigned);
		// The label and interval go only to the chart builder, not into the filters.
		return createEventsChart(response, filters, chartLabel, chartInterval);
	}

	/**
	 * Builds the event chart. Its dates are required, and relevance and event types filter it in
	 * addition to what the alarm chart uses.
	 */
	@GetMapping(value = "filtered-events-chart")
	@ApiOperation("Get filtered events chart")
	public String getFilteredEventsChart(HttpServletResponse response,
			@RequestParam(name = "DATE_FROM", required = true) @DateTimeFormat(pattern = "dd.MM.yyyy HH:mm:ss") Calendar dateFrom,
			@RequestParam(name = "DATE_TO", required = true) @DateTimeFormat(pattern = "dd.MM.yyyy HH:mm:ss") Calendar dateTo,
			@RequestParam(name = "TIME_FRAME_VAL", required = true) String timeFrameVal,
			@RequestParam(name = "SEV", required = false, defaultValue = "") Long[] severity,
			@RequestParam(name = "REL", required = false, defaultValue = "") Integer[] relevance,
			@RequestParam(name = "SRC", required = false, defaultValue = "") Integer[] source,
			@RequestParam(name = "ACK", required = false, defaultValue = "") Integer[] acknowledge,
			@RequestParam(name = "TYPES", required = false, defaultValue = "") Integer[] eventsTypes,
			@RequestParam(name = "CHART_CATEGORY_KEY", required = false) String chartCategoryKey,
			@RequestParam(name = "CHART_INTERVAL") int chartInterval,
			@RequestParam(name = "CHART_LABEL") String chartLabel,
			@RequestParam(name = "CATEGORY", required = false, defaultValue = "") Long[] categories,
			@RequestParam(name = "SELECTED_NODE", required = false, defaultValue = "-1") Long selectedNode,
			@RequestParam(name = "SHOW_UNASSIGNED") boolean showUnassigned) {
		// Unlike the alarm chart, this path passes no data point class names.
		FiltersWrapper filters = createEventsFilters(dateFrom, dateTo, severity, relevance, source, acknowledge,
				eventsTypes, categories, chartCategoryKey, selectedNode, showUnassigned);
		return createEventsChart(response, filters, chartLabel, chartInterval);
	}

	/**
	 * Filters for alarms: only alarm severities, the rules of the chosen alarm categories, and the
	 * data points of the selected node limited to the chosen data point classes. Missing dates
	 * cover the whole history up to now.
	 */
	private FiltersWrapper createAlarmsFilters(Calendar dateFrom, Calendar dateTo, Long[] severity, Integer[] source,
			String[] dpClassesNames, Long[] categories, Integer[] acknowledge, String chartCategoryKey,
			Long selectedNode, boolean showUnassigned) {
		// Passes sourceEvents=false and the requested data point classes, so the data point ids
		// are collected the alarm way.
		FiltersWrapper filters = createFilters(dateFrom, dateTo, source, acknowledge, chartCategoryKey, selectedNode,
				showUnassigned, dpClassesNames, false);
		// The raw severity array is not used directly. It is first turned into alarm severities,
		// whereas createEventsFilters sets the array unchanged.
		filters.setSeverity(EventsController.getEventsController().prepareAlarmsSeverity(severity));
		// A null CATEGORY becomes an empty list, so the rule ids are always looked up and set for
		// alarms, even when no category is chosen.
		filters.setRulesIds(EventsController.getEventsController()
				.getRulesIdsForEventsByCategoryIds(Arrays.asList(categories != null ? categories : new Long[0])));
		return filters;
	}

	/**
	 * Filters for events of the selected node and its devices. Alarm categories narrow them only
	 * when some are chosen.
	 */
	private FiltersWrapper createEventsFilters(Calendar dateFrom, Calendar dateTo, Long[] severity,
			Integer[] relevance, Integer[] source, Integer[] acknowledge, Integer[] eventsTypes, Long[] categories,
			String chartCategoryKey, Long selectedNode, boolean showUnassigned) {
		// Passes sourceEvents=true and an empty class array, so the event path never asks for data
		// points by class.
		FiltersWrapper filters = createFilters(dateFrom, dateTo, source, acknowledge, chartCategoryKey, selectedNode,
				showUnassigned, new String[0], true);
		// Severity, relevance and types are stored exactly as requested, and may be empty arrays.
		filters.setSeverity(severity);
		filters.setRelevance(relevance);
		filters.setEventsTypes(eventsTypes);
		// With no categories, setRulesIds is never called, so the rule ids keep whatever a new
		// FiltersWrapper starts with. This differs from the alarm path, which always sets them.
		if (categories != null && categories.length > 0)
			filters.setRulesIds(EventsController.getEventsController()
					.getRulesIdsForEventsByCategoryIds(Arrays.asList(categories)));
		return filters;
	}

	/**
	 * Shared base for both filter builders. It holds every filter that depends on the dates and
	 * the node, and the callers add severity and rule ids afterwards.
	 */
	private FiltersWrapper createFilters(Calendar dateFrom, Calendar dateTo, Integer[] source, Integer[] acknowledge,
			String chartCategoryKey, Long selectedNode, boolean showUnassigned, String[] dpClassesNames,
			boolean sourceEvents) {
		// SELECTED_NODE defaults to -1. Whatever the lookup returns, even for -1, is used both as
		// the node filter and as input for the id lists below.
		SmartOfficeNode foundNode = SmartOfficeModelController.getSmartOfficeModelController().findNodeById(selectedNode);
		FiltersWrapper filters = new FiltersWrapper();
		// A missing start date becomes time 0 (the Unix epoch), so the range covers the whole
		// history.
		filters.setFrom(dateFrom != null ? dateFrom.getTime() : new Timestamp(0));
		// A missing end date becomes the moment of the request.
		filters.setTo(dateTo != null ? dateTo.getTime() : Calendar.getInstance().getTime());
		filters.setSource(source);
		filters.setAcknowledge(acknowledge);
		filters.setChartCategoryKey(chartCategoryKey);
		filters.setSelectedNode(foundNode);
		filters.setShowUnassigned(showUnassigned);
		filters.setDpClassesNames(dpClassesNames);
		// The data point ids depend on the node, the unassigned flag, the class names, the
		// alarm/event mode and the category key. The final argument is always false on this path.
		filters.setDpsIds(EventsChartsController.getEventsChartsController().getDpsIds(foundNode, showUnassigned,
				dpClassesNames, sourceEvents, chartCategoryKey, false));
		// The source ids are derived only from the node and the chart category key.
		filters.setSrcIds(EventsChartsController.getEventsChartsController().getSrcIds(foundNode, chartCategoryKey));
		return filters;
	}

	/**
	 * One bar chart with a line per value of the chart category, or a single line of all filtered
	 * events when no category is given.
	 */
	private String createEventsChart(HttpServletResponse response, FiltersWrapper filters, String chartLabel,
			int chartInterval) {
		// Fetches the filtered amounts already shaped as chart data, then lets ChartCreator turn
		// them into a JSON array using the label and the interval.
		try {
			ArrayNode chart = new ChartCreator().createEventsCharts(chartLabel,
					EventsChartsController.getEventsChartsController().fetchFilteredEventsAmountsAndPrepareChartData(filters),
					chartInterval);
			// A null chart is reported as 404 with an empty body, the same way as an exception
			// below.
			if (chart == null) {
				response.setStatus(HttpServletResponse.SC_NOT_FOUND);
				return null;
			}
			return chart.toString();
		} catch (Exception e) {
			// Any failure while fetching or building is only logged at debug level. The client
			// sees just 404.
			NmpLogManager.getLogManager().debugLog(e);
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
			return null;
		}
	}

	/**
	 * Streams the filtered events or alarms as a file. FETCH_ALARMS switches between the two
	 * modes. The response is sent as application/octet-stream.
	 */
	@ResponseBody
	@GetMapping(value = "filtered-events-csv", produces = "application/json;charset=UTF-8")
	public ResponseEntity<Resource> getEventsCSVFile(HttpServletResponse response,
			@RequestParam(name = "DATE_FROM", required = false, defaultValue = "") @DateTimeFormat(pattern = "dd.MM.yyyy HH:mm:ss") Calendar from,
			@RequestParam(name = "DATE_TO", required = false, defaultValue = "") @DateTimeFormat(pattern = "dd.MM.yyyy HH:mm:ss") Calendar to,
			@RequestParam(name = "PAGE", required = false, defaultValue = "1") int page,
			@RequestParam(name = "ROWS", required = false, defaultValue = "20") int rows,
			@RequestParam(name = "SEARCH", required = false, defaultValue = "") String search,
			@RequestParam(name = "SORT", required = false, defaultValue = "") String sortBy,
			@RequestParam(name = "SEV", required = false, defaultValue = "") Long[] severity,
			@RequestParam(name = "REL", required = false, defaultValue = "") ArrayList<Integer> relevance,
			@RequestParam(name = "SRC", required = false, defaultValue = "") ArrayList<Integer> source,
			@RequestParam(name = "ACK", required = false, defaultValue = "") ArrayList<Integer> acknowledge,
			@RequestParam(name = "VISIBLE_COLUMNS", required = false, defaultValue = "") ArrayList<String> visibleColumns,
			@RequestParam(name = "SEARCH_BY_COLUMNS", required = false, defaultValue = "") List<String> searchByColumns,
			@RequestParam(name = "DP_ID", required = false, defaultValue = "0") long dpId,
			@RequestParam(name = "SCHEDULE_TASK_ID", required = false, defaultValue = "0") long scheduleTaskId,
			@RequestParam(name = "TYPES", required = false, defaultValue = "") Integer[] eventsTypes,
			@RequestParam(name = "SELECTED_NODE", required = false, defaultValue = "-1") Long selectedNode,
			@RequestParam(name = "SHOW_UNASSIGNED", required = false, defaultValue = "false") boolean showUnassigned,
			@RequestParam(name = "CATEGORY", required = false, defaultValue = "") Long[] categories,
			@RequestParam(name = "FETCH_ALARMS", required = false, defaultValue = "false") boolean fetchAlarms,
			@RequestParam(name = "DP_CLASSES", required = false, defaultValue = "") String[] dpClassesNames) {

		// convert to SQL Timestamp
		Timestamp timestampFrom = new Timestamp(from != null ? from.getTimeInMillis() : 0);
		// A missing end date means now, and a missing start date means time 0, as in
		// createFilters.
		Timestamp timestampTo = new Timestamp(to != null ? to.getTimeInMillis() : System.currentTimeMillis());

		// This stays null unless FETCH_ALARMS is set or alarm categories are chosen, and the null
		// is passed on to the export as is.
		List<Long> rulesIds = null;
		// Kept null here, so the data point and source ids below are not narrowed by a chart
		// category.
		String chartCategoryKey = null;

		// Looks up the node for -1 as well, which is the default when no node is chosen.
		SmartOfficeNode foundNode = SmartOfficeModelController.getSmartOfficeModelController().findNodeById(selectedNode);
		// The sourceEvents flag is !fetchAlarms. This matches the chart paths: false for alarms
		// and true for events.
		List<Long> dpsIds =
				EventsChartsController.getEventsChartsController()
										.getDpsIds(foundNode, showUnassigned, dpClassesNames, !fetchAlarms,
												chartCategoryKey, false);
		// Source ids for the node, gathered without a chart category.
		List<String> srcIds = EventsChartsController.getEventsChartsController().getSrcIds(foundNode, chartCategoryKey);

		// Copied into an ArrayList, so the event path can pass a list that can be changed.
		List<Long> severityList = new ArrayList<>(Arrays.asList(severity));
		// Alarm mode replaces three filters. The rule ids come from the categories. Severities are
		// mapped to alarm severities, as in createAlarmsFilters. Relevance is emptied.
		if (fetchAlarms) {
			rulesIds = EventsController.getEventsController()
										.getRulesIdsForEventsByCategoryIds(Arrays.asList(categories));
			severityList =
					Arrays.asList(
							EventsController.getEventsController().prepareAlarmsSeverity(severity));
			// Any REL values in the request are dropped, so relevance never filters an alarm
			// export.
			relevance = new ArrayList<>();
		} else if (categories != null && categories.length > 0) {
			// events are narrowed by the rules of the chosen alarm categories, as in their list
			rulesIds = EventsController.getEventsController()
										.getRulesIdsForEventsByCategoryIds(Arrays.asList(categories));
		}
		// A location is included only when a real node is selected. With the default -1, it is
		// false.
		boolean withLocation = selectedNode != -1;

		// Event types apply only to event exports. In alarm mode they are replaced by null.
		PipedInputStream stream = EventsController.getEventsController()
												.exportEventsToCSVPiped(timestampFrom, timestampTo,
														relevance, severityList, source, search,
														acknowledge, sortBy, visibleColumns, dpsIds, srcIds, rulesIds,
														withLocation, fetchAlarms, fetchAlarms ? null : eventsTypes);
		try {
			// Reads the pipe to its end, which blocks until the writing side is closed. The whole
			// file is therefore held in memory before the response is built.
			byte[] content = IOUtils.toByteArray(stream);
			ByteArrayResource resource = new ByteArrayResource(content);

			// The content length is taken from the buffered bytes, so the client learns the exact
			// file size.
			return ResponseEntity.ok()
									.contentLength(resource.contentLength())
									.contentType(MediaType.APPLICATION_OCTET_STREAM)
									.body(resource);

		} catch (IOException e) {
			// An IO failure is only logged. The method returns null without setting a status,
			// unlike the JSON endpoints, which set 404.
			NmpLogManager.getLogManager().debugLog(e);
			return null;
		}
	}

	/**
	 * Shared by both amount endpoints. It requires a logged-in user that the login name can
	 * resolve, then returns only the count.
	 */
	public String fetchFilteredEventsAsJson(HttpServletResponse response, FiltersWrapper filters) {
		try {
			// Spring Security's getAuthentication() can return null. The NullPointerException that
			// follows is caught below like any other failure.
			Users user = UsersController.getUserByLogin(SecurityContextHolder.getContext().getAuthentication().getName());
			if (user == null) {
				// Thrown inside the try block, so the catch below turns it into 404 with an empty
				// body. The status carried by the exception itself is never used.
				throw new CustomException(HttpStatus.NOT_FOUND);
			}

			// The second argument is always null on this path.
			EventsAmounts eventsHelpObj = EventsController.getEventsController().getFilteredEventsAmountForChart(filters, null);

			JsonObjectBuilder jsonObjectBuilder = Json.createObjectBuilder();
			// The reply holds this single field. For example, 42 matching events give
			// {"filteredAmount":42}.
			jsonObjectBuilder.add("filteredAmount", eventsHelpObj.getFilteredAmount());
			return jsonObjectBuilder.build().toString();

		} catch (Exception e) {
			// Every exception, whether an unknown user, a missing login or a failed query, ends
			// the same way: status 404 and a null body.
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
			return null;
		}
	}
}
