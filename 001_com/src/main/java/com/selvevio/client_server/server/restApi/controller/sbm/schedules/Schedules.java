/*
 * Serves the schedule summary REST endpoints for the signed-in user. They return task counts, an
 * events chart over a date range or a named interval, and a reset of failed tasks. Each request
 * finds the current user by the login name in the Spring Security context and passes that user's
 * id to the events controller. The counts are built in getAmountsOfTasks, which both the amounts
 * endpoint and the reset endpoint share. The chart endpoint first settles its interval and its
 * date window, then turns them into a FiltersWrapper for the events query.
 */
package com.selvevio.client_server.server.restApi.controller.sbm.schedules;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.selvevio.applicationLogic.controller.UsersController;
import com.selvevio.applicationLogic.model.Users;
import com.selvevio.eventManager.EventsAmounts;
import com.selvevio.eventManager.EventsConfig;
import com.selvevio.eventManager.repository.controller.EventsController;
import com.selvevio.eventManager.repository.model.FiltersWrapper;
import com.selvevio.smartOfficeWeb.controller.scheduler.ScheduleEntityController;
import com.selvevio.smartOfficeWeb.model.scheduler.ScheduleTask;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletResponse;

import org.springframework.format.annotation.DateTimeFormat;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

import io.swagger.annotations.ApiOperation;

@RestController
@RequestMapping("/sbm/schedules/")
public class Schedules {

	/**
	 * One mapper for all requests; here it only creates the result object node.
	 */
	private ObjectMapper mapper = new ObjectMapper();
	
	/**
	 * The counts come from two places. The task list from the schedule controller gives the total,
	 * and history tasks count as disabled. The events query with the schedule source gives the
	 * failed count. For example, 10 tasks of which 3 are history tasks give totalTasks 10,
	 * disabledTasks 3 and enabledTasks 7. The result is returned as a compact JSON string.
	 */
	private String getAmountsOfTasks(Date from, Date to) {
		List<ScheduleTask> tasks = ScheduleEntityController.getScheduleEntityController().getAllScheduleTasks(null);
		List<ScheduleTask> inactiveTasks = tasks.stream().filter(task -> task.isHistoryTask()).collect(Collectors.toList());
		// The user is looked up by the authenticated login name, and that user's id is passed to
		// the events query.
		Users user = UsersController.getUserByLogin(SecurityContextHolder.getContext().getAuthentication().getName());
		//get failed tasks 
		EventsAmounts events = EventsController.getEventsController().getFilteredEvents(from, to, null, null, null,
						null, new Integer[] { EventsConfig.Source.SCHEDULE.getId() },new Integer[] { 0 }, null, -1, -1,
						EventsController.getEventsController().FETCH_EVENTS, null, -1L, user.getId() , null, -1L, null, null);
		
		ObjectNode object = mapper.createObjectNode();
		object.put("totalTasks", tasks.size());
		object.put("disabledTasks", inactiveTasks.size());
		// Enabled is derived as the difference, so enabledTasks plus disabledTasks always equals
		// totalTasks.
		object.put("enabledTasks",  tasks.size()-inactiveTasks.size());
		// This count comes from the events query for the date window, not from the task list
		// above.
		object.put("failedTasks", events.getFilteredAmount());
				
		return object.toString();
		
	}

	/**
	 * The chart filter sets only the schedule source, the from/to window and the chart type as
	 * category key, and it sets srcId to null.
	 */
	private FiltersWrapper getScheduleEventsFilters(Date from, Date to, String chartType) {
		FiltersWrapper scheduleEventsFilters = new FiltersWrapper();
		scheduleEventsFilters.setSource(new Integer[] { EventsConfig.Source.SCHEDULE.getId()});
		scheduleEventsFilters.setFrom(from);
		scheduleEventsFilters.setTo(to);
		scheduleEventsFilters.setChartCategoryKey(chartType);
		scheduleEventsFilters.setSrcId(null);
		return scheduleEventsFilters;
	}

	/**
	 * Both dates are required and parsed with the pattern dd.MM.yyyy HH:mm:ss.
	 */
	@GetMapping("tasks-amounts")
	@ApiOperation("Get tasks amounts")
	public String getTasksAmounts(HttpServletResponse response,
					@RequestParam(name = "date-from", required = true)@DateTimeFormat(pattern = "dd.MM.yyyy HH:mm:ss") Calendar dateFrom,
					@RequestParam(name = "date-to", required = true)@DateTimeFormat(pattern = "dd.MM.yyyy HH:mm:ss") Calendar dateTo) {
		return getAmountsOfTasks(dateFrom.getTime(), dateTo.getTime());
	}
	
	@GetMapping("tasks-amounts-chart")
	@ApiOperation("Get filtered alarms chart")
	public String getFilteredAlarmsChart( HttpServletResponse response, 
					@RequestParam(name = "date-from", required = true, defaultValue = "")@DateTimeFormat(pattern = "dd.MM.yyyy HH:mm:ss") Calendar dateFrom,
					@RequestParam(name = "date-to", required = true, defaultValue = "")@DateTimeFormat(pattern = "dd.MM.yyyy HH:mm:ss") Calendar dateTo,
					@RequestParam(name = "chart-type", required = true) String chartType,
					@RequestParam(name = "CHART_INTERVAL", required = false, defaultValue = "1") int chartInterval,
					@RequestParam(name = "CHART_LABEL", required = false, defaultValue = "AMOUNT") String chartLabel) {
	        
		// For the four named intervals the raw CHART_INTERVAL is used. For any other chart type it
		// is multiplied by the controller's interval for the given range: if getChartInterval
		// returns 4 and CHART_INTERVAL is 2, the chart uses 8.
		int appendChartInterval = chartInterval;
		    	// These checks ignore case, but the switch below matches case exactly. A named
		    	// interval written in other casing therefore skips both the multiplication and the
		    	// date replacement, and keeps the request dates.
		    	if (dateFrom != null && dateTo != null && !chartType.equalsIgnoreCase(EventsConfig.CustomIntervals.LAST_12_HOURS)
		        		&& !chartType.equalsIgnoreCase(EventsConfig.CustomIntervals.LAST_24_HOURS)
		        		&& !chartType.equalsIgnoreCase(EventsConfig.CustomIntervals.TODAY)
		        		&& !chartType.equalsIgnoreCase(EventsConfig.CustomIntervals.YESTERDAY)) {
		        	// The interval comes from the caller's dates, before the switch can replace
		        	// them.
		        	appendChartInterval = EventsController.getEventsController().getChartInterval(dateFrom, dateTo) * chartInterval;
		        }
	
	    	// A named interval discards the request dates and rebuilds the window from the current
	    	// time.
	    	switch(chartType) {
	        case EventsConfig.CustomIntervals.LAST_12_HOURS:
	        	dateFrom = Calendar.getInstance();
	        	dateTo = Calendar.getInstance();
	        	// For example, a request at 15:00 gets a window from 03:00 to 15:00 the same day.
	        	dateFrom.add(Calendar.HOUR_OF_DAY, -12);
	            break;
	        case EventsConfig.CustomIntervals.LAST_24_HOURS:
	        	dateFrom = Calendar.getInstance();
	        	dateTo = Calendar.getInstance();
	        	dateFrom.add(Calendar.HOUR_OF_DAY, -24);
	            break;
	        case EventsConfig.CustomIntervals.TODAY:
	        	dateFrom = Calendar.getInstance();
	        	dateTo = Calendar.getInstance();
	        	// TODAY runs from 00:00:01 to 23:59:59 of the current day; the milliseconds keep
	        	// their current value because only these fields are set.
	        	dateFrom.set(Calendar.HOUR_OF_DAY,0);
	        	dateFrom.set(Calendar.MINUTE,0);
	        	dateFrom.set(Calendar.SECOND,1);
	        	dateTo.set(Calendar.HOUR_OF_DAY,23);
	        	dateTo.set(Calendar.MINUTE,59);
	        	dateTo.set(Calendar.SECOND,59);

	            break;
	        case EventsConfig.CustomIntervals.YESTERDAY:
	        	dateFrom = Calendar.getInstance();
	        	dateTo = Calendar.getInstance();
	        	dateFrom.set(Calendar.HOUR_OF_DAY,0);
	        	dateFrom.set(Calendar.MINUTE,0);
	        	dateFrom.set(Calendar.SECOND,1);
	        	dateTo.set(Calendar.HOUR_OF_DAY,23);
	        	dateTo.set(Calendar.MINUTE,59);
	        	dateTo.set(Calendar.SECOND,59);
	        	// The times are set first and then both ends move back one day, so YESTERDAY
	        	// covers the previous day from 00:00:01 to 23:59:59. Calendar.add carries across
	        	// month and year boundaries.
	        	dateFrom.add(Calendar.DAY_OF_MONTH, -1);
	        	dateTo.add(Calendar.DAY_OF_MONTH, -1);
	            break;
	    }
	        
		// The chart type is also passed on as the category key of the filter.
		FiltersWrapper filtersWrapper =  getScheduleEventsFilters(dateFrom.getTime(), dateTo.getTime(), chartType);
		Users user = UsersController.getUserByLogin(SecurityContextHolder.getContext().getAuthentication().getName());
		// The JSON built by the events controller is returned unchanged.
		String json = EventsController.getEventsController().getFilteredEventsByChartTypesAndUserId(filtersWrapper, null, null, null, null, null, null, 
                 null, -1, -1,  appendChartInterval, chartLabel, null, null, null, -1, null, null, user.getId());
	    
		return json;
	}

	@PutMapping("reset-failed-tasks")
	@ApiOperation("Reset failed tasks")
	public String resetFailedTasks(HttpServletResponse response,
					@RequestParam(name = "date-from", required = false, defaultValue = "")@DateTimeFormat(pattern = "dd.MM.yyyy HH:mm:ss") Calendar dateFrom,
					@RequestParam(name = "date-to", required = false, defaultValue = "")@DateTimeFormat(pattern = "dd.MM.yyyy HH:mm:ss") Calendar dateTo) {
		// Dates only limit the returned amounts and can be omitted
		
		Users user = UsersController.getUserByLogin(SecurityContextHolder.getContext().getAuthentication().getName());

		// Reset all failed schedule tasks
		EventsController.getEventsController().resetAllScheduleFailtures(user.getId());
		// The reset runs before counting, so failedTasks shows the state after the reset. Dates
		// that are left out reach the query as null.
		return getAmountsOfTasks(dateFrom != null ? dateFrom.getTime() : null, dateTo != null ? dateTo.getTime() : null);
	}
}
