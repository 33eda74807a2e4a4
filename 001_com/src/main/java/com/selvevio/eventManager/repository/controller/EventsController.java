/*
 * Stores, filters and deletes events, and sends new ones on to their recipients. It builds JPA
 * criteria queries that filter events by time window, severity, relevance, source, type,
 * acknowledge state, rules, data points and free-text search. These queries serve table pages,
 * chart counts and top-source lists. newEvent persists an event, hands it to the syslog, SNMP trap
 * or email recipients chosen by Action, and can push updates to the websocket controllers. CSV
 * export instead builds a native SQL WHERE and ORDER BY fragment, which a background thread passes
 * to DatabaseControl while the caller reads the rows from a pipe. Acknowledge, update and delete
 * run their own transactions on the common entity manager, and both delete methods record an audit
 * event of their own.
 */
package com.selvevio.eventManager.repository.controller;

import com.selvevio.applicationLogic.controller.UsersController;
import com.selvevio.applicationLogic.model.Users;
import com.selvevio.client_server.server.launcher.websockets.alarmsEventsCenter.AECServletController;
import com.selvevio.client_server.server.launcher.websockets.dashboards.DashboardsServletController;
import com.selvevio.client_server.server.launcher.websockets.wholeApp.WholeAppServletController;
import com.selvevio.eventManager.EventManager;
import com.selvevio.eventManager.EventRecipient;
import com.selvevio.eventManager.EventsAmounts;
import com.selvevio.eventManager.EventsConfig;
import com.selvevio.eventManager.repository.model.Events;
import com.selvevio.eventManager.repository.model.FiltersWrapper;
import com.selvevio.log.NmpLogManager;
import com.selvevio.smartOffice.controller.SmartOfficeModelController;
import com.selvevio.smartOffice.controller.SmartOfficeModelJpaEntityManagerFactory;
import com.selvevio.smartOffice.model.smartOfficeModel.DataPoint;
import com.selvevio.smartOffice.model.smartOfficeModel.DataPointMqttTopic;
import com.selvevio.smartOffice.model.smartOfficeModel.DataPointSmartDirectorActor;
import com.selvevio.smartOffice.model.smartOfficeModel.DataPointSmartDirectorActorGroup;
import com.selvevio.smartOffice.model.smartOfficeModel.DataPointSmartDirectorSensor;
import com.selvevio.smartOffice.model.smartOfficeModel.DataPointSmartDirectorSensorGroup;
import com.selvevio.smartOffice.model.smartOfficeModel.DeviceNode;
import com.selvevio.smartOffice.model.smartOfficeModel.SmartOfficeNode;
import com.selvevio.smartOfficeWeb.controller.rules.RulesController;
import com.selvevio.smartOfficeWeb.model.rules.RuleEntity;

import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;
import javax.persistence.EntityTransaction;
import javax.persistence.TypedQuery;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Expression;
import javax.persistence.criteria.Order;
import javax.persistence.criteria.Path;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;
import javax.persistence.criteria.Selection;

import org.apache.commons.lang.time.DateUtils;
import org.json.JSONObject;

/**
 * Singleton; obtain the instance through getEventsController, whose first call also sets the
 * static entity manager factory.
 */
public class EventsController {
	
	/**
	 * Each action ties a numeric id to the event recipient it is sent to, and to the notify flag
	 * that newEvent passes on as that recipient's mode.
	 */
	public enum Action{
		SEND_SYSLOG(1, EventManager.EVENT_RECIPIENT_SYSLOG_SERVER_ID, EventsConfig.NOTIFY_SYSLOG_ENABLED),
		SEND_SNMP_TRAP(2, EventManager.EVENT_RECIPIENT_SNMPTRAP_ID, EventsConfig.NOTIFY_SNMPTRAP_ENABLED),
		SEND_EMAIL(3, EventManager.EVENT_RECIPIENT_EMAIL_ID, EventsConfig.NOTIFY_EMAIL_ENABLED);
		
		private final int id;
		private final String recipient_id;
		private final long recipient_mode;
                
		private Action(int id, String recipient_id, long recipient_mode) {
			this.id = id;
			this.recipient_id= recipient_id;
			this.recipient_mode= recipient_mode;
		}

		public int getId() { return id; }
        
		/**
		 * Maps the ids 1, 2 and 3 back to actions; any other id gives null, so callers must check
		 * the result before using it.
		 */
		public static Action getActionById(int id) {
			switch(id) {
	            case 1: return Action.SEND_SYSLOG;
	            case 2: return Action.SEND_SNMP_TRAP;
	            case 3: return Action.SEND_EMAIL;
	        }
	        return null;
	    }

		public String getRecipintId() {
			return recipient_id;
		}

		public long getRecipientMode() {
			return recipient_mode;
		}
	};
	
	// Link to database
    private static SmartOfficeModelJpaEntityManagerFactory jpaEntityManagerFactory = null;

    /**
     * The single instance handed out by getEventsController; the private constructor also assigns
     * the static factory above.
     */
    private static EventsController eventsJpaController = null;
    
	/**
	 * Codes for the fetchEventTarget argument of getFilteredEvents: 0 only reads the page, 1 first
	 * acknowledges every filtered event, 2 first deletes them. They are instance fields, so
	 * callers read them from the singleton.
	 */
	public int FETCH_EVENTS=0;
	public int FETCH_EVENTS_FOR_ACK=1;
	public int FETCH_EVENTS_FOR_DELETE=2;

    
	/**
	 * Standard singleton object constructor
	 */
    private EventsController(){
        super();
        // Assigned here rather than at the field declaration, so the factory is only obtained when
        // the singleton is first built.
        jpaEntityManagerFactory = SmartOfficeModelJpaEntityManagerFactory.getSmartTopologyEntityManagerFactory();
    }
    
    /**
     * Access to EventsController singleton
     * @return
     */
    public static EventsController getEventsController(){    
        // The first call builds the instance; every later call returns that same object.
        if (eventsJpaController==null)
            eventsJpaController = new EventsController();
        return eventsJpaController;
    }
    
    /**
     * The transaction comes from the shared common entity manager, the same one the acknowledge,
     * update and delete methods below use.
     */
    public EntityTransaction getEntityTransaction(){
        EntityManager entitymanager = jpaEntityManagerFactory.getCommonEntityManager();
        return entitymanager.getTransaction();
    }
    
    // for amounts chart
	public synchronized EventsAmounts getFilteredEventsAmountForChart(FiltersWrapper filters, Object categoryValue) {
		// Counts the filtered events for one chart bucket and, unless amountsOnly is set, also
		// returns them. All filters are ANDed together. When chartCategoryKey names one of the
		// filtered columns, that column's filter is replaced by the single categoryValue, so the
		// count covers only that category. The method is synchronized and uses the local entity
		// manager.
		EntityManager entityManager = jpaEntityManagerFactory.getLocalEntityManager();
		CriteriaBuilder cb = entityManager.getCriteriaBuilder();
		CriteriaQuery<Events> cq = cb.createQuery(Events.class);
		Root<Events> root = cq.from(Events.class);
		Path<Date> dateEntryPath = root.get("EVENT_TIME");	
		List<Predicate> predicates = new ArrayList<Predicate>();
		// When the upper bound falls on today, only the lower bound is applied, so events logged
		// later today are still counted; on any other day both ends apply inclusively through
		// between.
		boolean sameDayToday = DateUtils.isSameDay(filters.to, new Date());
		if(sameDayToday) {
			predicates.add(cb.greaterThanOrEqualTo(dateEntryPath, filters.from));
		} else {
			predicates.add(cb.between(dateEntryPath, filters.from, filters.to));
		}
				
		if(filters.severity!=null && filters.severity.length>0)
		{
			Path<Long> pathSeverity = root.get("EVENT_SEVERITY");
			List<Long> elementsSeverity = Arrays.asList(filters.severity);
			// Narrowing only happens when the severity filter itself is non-empty, and
			// categoryValue must then be a Long or the cast throws. Example: severity {3, 4, 6}
			// with key EVENT_SEVERITY and categoryValue 4 gives EVENT_SEVERITY IN (4).
			if(filters.chartCategoryKey!=null && filters.chartCategoryKey.equals("EVENT_SEVERITY")) {
				elementsSeverity = new ArrayList<Long>();
				elementsSeverity.add((Long)categoryValue);
			} 
			Predicate predicateSeverity = pathSeverity.in(elementsSeverity);
			predicates.add(predicateSeverity);
		}
		
		if(filters.relevance!=null && filters.relevance.length>0)
		{
			Path<Integer> pathRelevance = root.get("EVENT_RELEVANCE");
			List<Integer> elementsRelevance = Arrays.asList(filters.relevance);
			// Same narrowing as for severity, but here and for source and type the category value
			// must be an Integer.
			if(filters.chartCategoryKey!=null && filters.chartCategoryKey.equals("EVENT_RELEVANCE")) {
				elementsRelevance = new ArrayList<Integer>();
				elementsRelevance.add((Integer)categoryValue);
			} 
			Predicate predicateRelevance = pathRelevance.in(elementsRelevance);
			predicates.add(predicateRelevance);
		}
		
		if(filters.source!=null && filters.source.length>0)
		{
			Path<Integer> pathEventSource = root.get("EVENT_SRC");
			List<Integer> elementsSource = Arrays.asList(filters.source);
			if(filters.chartCategoryKey!=null && filters.chartCategoryKey.equals("EVENT_SRC")) {
				elementsSource = new ArrayList<Integer>();
				elementsSource.add((Integer)categoryValue);
			} 
			Predicate predicateEventSource = pathEventSource.in(elementsSource);
			predicates.add(predicateEventSource);
		}
		
		if(filters.eventsTypes!=null && filters.eventsTypes.length>0)
		{
			Path<Integer> pathEventTypes = root.get("EVENT_TYPE");
			List<Integer> elementsEventsTypes = Arrays.asList(filters.eventsTypes);
			if(filters.chartCategoryKey!=null && filters.chartCategoryKey.equals("EVENT_TYPE")) {
				elementsEventsTypes = new ArrayList<Integer>();
				elementsEventsTypes.add((Integer)categoryValue);
			} 
			
			Predicate predicateEventsTypes = pathEventTypes.in(elementsEventsTypes);
			predicates.add(predicateEventsTypes);
		}
		
		if(filters.acknowledge!=null && filters.acknowledge.length>0)
		{
			Path<Integer> pathAcknowledge = root.get("EVENT_ACK_TIME");
			List<Integer> elementsAcknowledge = Arrays.asList(filters.acknowledge);
			// Exactly two values mean both acknowledged and unacknowledged, so no predicate is
			// added. With one value, 1 keeps events whose ack time is set and 0 keeps those still
			// open.
			if(elementsAcknowledge.size()!=2) {
				
				if(elementsAcknowledge.contains(1)) {
					Predicate predicateAcknowledge = pathAcknowledge.isNotNull();
					predicates.add(predicateAcknowledge);
				}
				
				if(elementsAcknowledge.contains(0)) {
					Predicate predicateAcknowledge = pathAcknowledge.isNull();
					predicates.add(predicateAcknowledge);
				}
			}
		}
		
		if(filters.rulesIds != null && !filters.rulesIds.isEmpty()) {
			Path<Long> pathRules = root.get("RULE_ID");
			if(filters.chartCategoryKey!=null && filters.chartCategoryKey.equals("RULE_ID")) {
				// This assigns a new list to the caller's filters object, so after the call
				// filters.rulesIds holds only the category rule id; the data point branch below
				// does the same with the dps ids.
				filters.rulesIds = new ArrayList<Long>();
				filters.rulesIds.add((Long)categoryValue);
			} 
			
			Predicate predicateRules = pathRules.in(filters.rulesIds);
			predicates.add(predicateRules);
		}
			
		// Data point ids, source id text and source id lists are ORed together, and the group is
		// then ANDed with the other filters, so an event passes if it satisfies any one of them.
		ArrayList<Predicate> predicatesSearch = new ArrayList<Predicate>();
		if(filters.getDpsIds() != null && !filters.getDpsIds().isEmpty()) {
			Path<Integer> pathDPs = root.get("DATAPOINT_ID");
			if(filters.chartCategoryKey!=null && filters.chartCategoryKey.equals("DATAPOINT_ID")) {
				filters.setDpsIds(new ArrayList<Long>());
				filters.getDpsIds().add((Long)categoryValue);
			} 
			predicatesSearch.add(pathDPs.in(filters.getDpsIds()));
		}
		
		if(filters.getSrcId() != null) {
			Path<String> pathEventSourceId = root.get("EVENT_SRC_ID");
			// Case-insensitive substring match: a srcId of 10.0 becomes LIKE %10.0% on the
			// upper-cased column.
			predicatesSearch.add(cb.like(cb.upper(pathEventSourceId), new StringBuilder("%").append(filters.getSrcId().toUpperCase()).append("%").toString()));	
		}
		
		if(filters.getSrcIds() != null && !filters.getSrcIds().isEmpty()) {
			Path<Integer> pathDPs = root.get("EVENT_SRC_ID");
			predicatesSearch.add(pathDPs.in(filters.getSrcIds()));
		}
		
		if(!predicatesSearch.isEmpty()) {
			Predicate[] arr = new Predicate[predicatesSearch.size()]; 
			arr = predicatesSearch.toArray(arr);
			Predicate predicateSearch = cb.or(arr);
			predicates.add(predicateSearch);
		}
		
		// The count query reuses the same root and predicates as the select, so both apply
		// identical filters.
		CriteriaQuery<Long> countQuery = cb.createQuery(Long.class); // for amount of filtered events 
		countQuery.where(predicates.toArray(new Predicate[0]));
		countQuery.select(cb.count(root));		
		
		List<Events> events = null;
		long totalEventsAmount = 0;
		// In amounts-only mode the event list stays null and the unfiltered total stays 0; only
		// the filtered count is queried.
		if(!filters.isAmountsOnly()) {
			List<Order> orderList = new ArrayList<Order>();
			orderList.add(cb.asc(root.get("EVENT_TIME")));
			cq.orderBy(orderList);
			cq.where(predicates.toArray(new Predicate[0]));
			cq.select(root);
			TypedQuery<Events> typedQuery = entityManager.createQuery(cq);
			events = typedQuery.getResultList();
			
			// Total over the whole table, ignoring every filter.
			totalEventsAmount = (Long) entityManager.createQuery("SELECT COUNT(e) FROM Events e").getSingleResult();			
		}
		
		long filteredAmount = entityManager.createQuery(countQuery).getSingleResult();
		return new EventsAmounts(totalEventsAmount,filteredAmount, events);
	}
    
	// for table
    public EventsAmounts getFilteredEvents(Date from, Date to, 
    		String sortColumnName, String sortDirection,
    		Long[] severity, Integer[] relevance, Integer[] source, Integer[] acknowledge, String searchText, int firstResult, int maxResult, 
    		int fetchEventTarget, List<String> searchByColumns, long dpId, int userId, Integer[] eventsTypes,
    		long scheduleTaskId, List<Long> rulesIds, List<Long> dpsIds
    		) {
        // Builds one criteria query for the events table view, with every filter ANDed. Any
        // exception is logged and the method returns null, so callers must handle a null result.
        try {
        	EntityManager entityManager = jpaEntityManagerFactory.getLocalEntityManager();
        	CriteriaBuilder cb = entityManager.getCriteriaBuilder();
        	CriteriaQuery<Events> cq = cb.createQuery(Events.class);
        	Root<Events> root = cq.from(Events.class);
        	Path<Date> dateEntryPath = root.get("EVENT_TIME");
			
        	List<Predicate> predicates = new ArrayList<Predicate>();
        	// Same date rule as the chart query: an upper bound on today leaves the range
        	// open-ended.
        	boolean sameDayToday = DateUtils.isSameDay(to, new Date());
        	if(sameDayToday) {
        		predicates.add(cb.greaterThanOrEqualTo(dateEntryPath, from));
        	} else {
        		predicates.add(cb.between(dateEntryPath, from, to));
        	}
    		
    		if(severity!=null && severity.length>0)
    		{
    			Path<Long> pathSeverity = root.get("EVENT_SEVERITY");
    			List<Long> elementsSeverity = Arrays.asList(severity);
    			Predicate predicateSeverity = pathSeverity.in(elementsSeverity);
    			predicates.add(predicateSeverity);
    		}
    		
    		if(relevance!=null && relevance.length>0)
    		{
    			Path<Integer> pathRelevance = root.get("EVENT_RELEVANCE");
    			List<Integer> elementsRelevance = Arrays.asList(relevance);
    			Predicate predicateRelevance = pathRelevance.in(elementsRelevance);
    			predicates.add(predicateRelevance);
    		}
    		
    		if(source!=null && source.length>0)
    		{
    			Path<Integer> pathEventSource = root.get("EVENT_SRC");
    			List<Integer> elementsSource = Arrays.asList(source);
    			Predicate predicateEventSource = pathEventSource.in(elementsSource);
    			predicates.add(predicateEventSource);
    		}
    		
    		if(eventsTypes!=null && eventsTypes.length>0)
    		{
    			Path<Integer> pathRelevance = root.get("EVENT_TYPE");
    			List<Integer> elementsRelevance = Arrays.asList(eventsTypes);
    			Predicate predicateRelevance = pathRelevance.in(elementsRelevance);
    			predicates.add(predicateRelevance);
    		}
    		
    		if(acknowledge!=null && acknowledge.length>0)
    		{
    			Path<Integer> pathAcknowledge = root.get("EVENT_ACK_TIME");
    			List<Integer> elementsAcknowledge = Arrays.asList(acknowledge);
    			// Same acknowledge rule as the chart query: two values add nothing, one value
    			// selects set or null ack time.
    			if(elementsAcknowledge.size()!=2) {
    				
    				if(elementsAcknowledge.contains(1)) {
    					Predicate predicateAcknowledge = pathAcknowledge.isNotNull();
    					predicates.add(predicateAcknowledge);
    				}
    				
    				if(elementsAcknowledge.contains(0)) {
    					Predicate predicateAcknowledge = pathAcknowledge.isNull();
    					predicates.add(predicateAcknowledge);
    				}
    			}
    		}
    		
    		if(rulesIds != null && !rulesIds.isEmpty()) {
    			Path<Integer> pathRules = root.get("RULE_ID");
    			Predicate predicateRules = pathRules.in(rulesIds);
    			predicates.add(predicateRules);
    		}
    		
    		if(dpsIds != null && !dpsIds.isEmpty()) {
    			Path<Integer> pathDPs = root.get("DATAPOINT_ID");
    			Predicate predicateDPs = pathDPs.in(dpsIds);
    			predicates.add(predicateDPs);
    		}
    		
    		ArrayList<Predicate> predicatesSearch = new ArrayList<Predicate>();
    		// Free-text search ORs LIKE matches on message, source id and ack user with IN checks
    		// on the source, severity, relevance and rule ids whose names contain the text. For
    		// example, the text err matches messages containing ERR and also any severity whose
    		// name contains err. The helpers return a -1 placeholder when no name matches, so each
    		// IN list holds at least one element.
    		if(searchText!=null && !searchText.equals("")) 
    		{	
    			Path<String> pathEventSourceId = root.get("EVENT_SRC_ID");
    			Path<String> pathEventMssg = root.get("EVENT_MESSAGE");
    			Path<String> pathAckUserId = root.get("EVENT_ACK_USER_ID");
    			
    			Path<String> pathEventSource = root.get("EVENT_SRC");
    			Path<String> pathEventRelevance = root.get("EVENT_RELEVANCE");
    			Path<String> pathEventSeverity = root.get("EVENT_SEVERITY");
    			Path<String> pathRuleId = root.get("RULE_ID");
    			
    			List<Integer> src = getSourceIdsFromSearchingText(searchText);
    			List<Long> sev = getSeverityIdsFromSearchingText(searchText);
    			List<Long> rel = getRelevanceIdsFromSearchingText(searchText);
    			List<Long> rules = getRulesIdsFromSearchingText(searchText);
    			
    			predicatesSearch.add(cb.like(cb.upper(pathEventMssg), new StringBuilder("%").append(searchText.toUpperCase()).append("%").toString()));
    			predicatesSearch.add(cb.like(cb.upper(pathEventSourceId), new StringBuilder("%").append(searchText.toUpperCase()).append("%").toString()));
    			predicatesSearch.add(cb.like(cb.upper(pathAckUserId), new StringBuilder("%").append(searchText.toUpperCase()).append("%").toString()));
    			
    			predicatesSearch.add(pathEventSource.in(src));
    			predicatesSearch.add(pathEventSeverity.in(sev));
    			predicatesSearch.add(pathEventRelevance.in(rel));
    			predicatesSearch.add(pathRuleId.in(rules));
    			
    			if(!predicatesSearch.isEmpty()) {
    				Predicate[] arr = new Predicate[predicatesSearch.size()]; 
    				arr = predicatesSearch.toArray(arr);
    				Predicate predicateSearch = cb.or(arr);
    				predicates.add(predicateSearch);
    			}
    			
    		}
    		
    		// The list is reused for the column search, whose conditions are ANDed rather than
    		// ORed.
    		predicatesSearch.clear();
    		if(searchByColumns!=null && searchByColumns.size()>0) {
    			// The data point or schedule task restriction only applies when column filters are
    			// given; dpId takes precedence when both are non-zero.
    			if(dpId != 0) {
    				Long[] dataPointId = new Long[1];
        			dataPointId[0] = dpId;
        			
        			List<Long> foundIds =  Arrays.asList(dataPointId);
        			predicatesSearch.add(root.get("DATAPOINT_ID").in(foundIds));
    			} else if (scheduleTaskId != 0){
    				Long[] taskId = new Long[1];
    				taskId[0] = scheduleTaskId;
    				List<Long> foundIds =  Arrays.asList(taskId);
        			predicatesSearch.add(root.get("SCHEDULE_TASK_ID").in(foundIds));
    			}
    			// add search columns predicates
    			searchByColumns.forEach((e) -> {
    				
    				// Each entry has the form COLUMN=text, for example EVENT_MESSAGE=door. Entries
    				// without exactly one '=', or with nothing after it, are skipped, and
    				// unrecognised column names add nothing.
    				String[] splittedText = e.split("=");
    				if(splittedText.length==2) {
    					String columnName = splittedText[0];
    					String searchingText = splittedText[1];
    					// EVENT_SRC_ID is checked apart from the else-if chain below; a single
    					// name can match only one of them.
    					if (columnName.equals("EVENT_SRC_ID")) {
    						predicatesSearch.add(cb.like(cb.upper(root.get(columnName)), new StringBuilder("%").append(searchingText.toUpperCase()).append("%").toString()));	
    	    			}
    					
    	    			if (columnName.equals("EVENT_MESSAGE")) {
    	    				predicatesSearch.add(cb.like(cb.upper(root.get(columnName)), new StringBuilder("%").append(searchingText.toUpperCase()).append("%").toString()));
    	    			}	
    	    			else if (columnName.equals("EVENT_ACK_USER_ID")) {
    	    				predicatesSearch.add(cb.like(cb.upper(root.get(columnName)), new StringBuilder("%").append(searchingText.toUpperCase()).append("%").toString())); 
    	    			}	
    	    			else if (columnName.equals("RULE_ID")) {
    	    				// These columns are matched through display names: the text selects
    	    				// the rule, relevance, severity or source ids whose names contain it.
    	    				List<Long> foundIds =  getRulesIdsFromSearchingText(searchingText);
    	    				predicatesSearch.add(root.get(columnName).in(foundIds));
    	    			}	
    	    			else if (columnName.equals("EVENT_RELEVANCE")) {
    	    				List<Long> foundIds =  getRelevanceIdsFromSearchingText(searchingText);
    	    				predicatesSearch.add(root.get(columnName).in(foundIds));
    	    			}
    	    			else if (columnName.equals("EVENT_SEVERITY")) {
    	    				List<Long> foundIds =  getSeverityIdsFromSearchingText(searchingText);
    	    				predicatesSearch.add(root.get(columnName).in(foundIds));
    	    			}
    	    			else if (columnName.equals("EVENT_SRC")) {
    	    				List<Integer> src =  getSourceIdsFromSearchingText(searchingText);
    	    				predicatesSearch.add(root.get(columnName).in(src));
    	    			}
    					
    					
    				}
    				
    			
    				
    			});
    			if(!predicatesSearch.isEmpty()) {
    				Predicate[] arr = new Predicate[predicatesSearch.size()]; 
    				arr = predicatesSearch.toArray(arr);
    				Predicate predicateSearch = cb.and(arr);
    				predicates.add(predicateSearch);
    			}
    		}
    		
    		List<Order> orderList = new ArrayList<Order>();
    		// sortDirection must be non-null when a sort column is given, and any value other than
    		// ASCENDING or DESCENDING leaves the query unsorted. A column name that is not an
    		// Events attribute makes root.get throw, and the catch below then returns null.
    		if(sortColumnName!=null && !sortColumnName.equals("")) {
    			 
    			Path<Object> sortByColumn = root.get(sortColumnName);
    			if(sortDirection.equals("ASCENDING")) { // ASCENDING or DESCENDING, must be uppercase
    				orderList.add(cb.asc(sortByColumn)); 
    			} else if(!sortColumnName.equals("") && sortDirection.equals("DESCENDING")){
    				orderList.add(cb.desc(sortByColumn));
    			}
    		}
    		
    		long totalEventsAmount = 0;
    		List<Events> events = null;
        	cq.select(root);
        	cq.where(predicates.toArray(new Predicate[0]));
        	cq.orderBy(orderList);
        	TypedQuery<Events> typedQuery = entityManager.createQuery(cq);
        	// The unfiltered total is read before the acknowledge or delete step below.
        	totalEventsAmount = (Long) entityManager.createQuery("SELECT COUNT(e) FROM Events e").getSingleResult();
        	
    		// Acknowledge and delete act on every filtered event regardless of paging, since the
    		// limits are set only afterwards. Each acknowledgement runs its own transaction
    		// through updateEvent.
    		if(fetchEventTarget==FETCH_EVENTS_FOR_ACK) { // for acknowledge
				events = typedQuery.getResultList();
				events.forEach((ev) -> {
	            	acknowledgeEvent(ev);
	            });
    		} else if(fetchEventTarget==FETCH_EVENTS_FOR_DELETE) {
    			deleteEvents(typedQuery.getResultList(), userId);
			} 
    		
    		// A value of -1 in either argument disables paging and returns all matches.
    		if(firstResult!=-1 && maxResult!=-1) {
        		typedQuery.setFirstResult(firstResult);
        		typedQuery.setMaxResults(maxResult);
        	}                	
        	
        	// The page query and the filtered count both run after the acknowledge or delete step.
        	events = typedQuery.getResultList();
        	CriteriaQuery<Long> countQuery = cb.createQuery(Long.class); // for amount of filtered events 
    		countQuery.where(predicates.toArray(new Predicate[0]));
    		countQuery.select(cb.count(root));		
    		long filteredAmount = entityManager.createQuery(countQuery).getSingleResult();

			return new EventsAmounts(totalEventsAmount,filteredAmount,events );
        }catch (Exception e) {
        	NmpLogManager.getLogManager().debugLog(e);
        }
        return null;
    }
    
    public Events getEventById(long eventId){
        // Uses the common entity manager; getSingleResult throws when no event has that id.
        EntityManager entityManager = jpaEntityManagerFactory.getCommonEntityManager();
    	CriteriaBuilder cb = entityManager.getCriteriaBuilder();
    	CriteriaQuery<Events> cq = cb.createQuery(Events.class);
    	Root<Events> root = cq.from(Events.class);
    	cq.where(cb.equal(root.get("EVENT_ID"), eventId));
    	TypedQuery<Events> q = entityManager.createQuery(cq);
    	return q.getSingleResult();
    }
    
    /**
     * Tells the alarms-events websocket clients to refresh, updates the app-wide events amount and
     * passes the new event to the dashboards.
     */
    private void actualizeSockets(Events event) {
    	AECServletController.getInstance().updateWebSocketClients(AECServletController.CLIENT_EVENTS);
    	WholeAppServletController.getInstance().updateEventsAmount();
    	DashboardsServletController.getInstance().updateAboutNewEvent(event);
    }
    
     /**
      * Creates new event, stores it in the database and passes it to the recipients of the given actions
      * @param ruleId
      * @param dataPointId
      * @param newEventEntryRelevance
      * @param newEventSeverity
      * @param isRequireAck
      * @param newEventMssg
      * @param actions - SYSLOG, SNMP_TRAP or EMAIL
      * @param source
      * @param sourceId
      * @param shouldActualizeSockets
      * @param eventType
      * @param scheduleTaskId
      * @return
      */
     public synchronized Events newEvent(Long ruleId, Long dataPointId, long newEventEntryRelevance, 
    		 long newEventSeverity, boolean isRequireAck, String newEventMssg, List<Action> actions, 
    		 EventsConfig.Source source, String sourceId, boolean shouldActualizeSockets, int eventType,
    		 Long scheduleTaskId) {
         	
            // Source fields are always set. Schedule task, rule and data point ids are stored only
            // when non-null and non-zero, so 0 means no link.
            Events event = new Events();
            // source
            event.setEVENT_SRC(source.getId());
            event.setEVENT_SRC_ID(sourceId);
            
            if(scheduleTaskId!= null && scheduleTaskId != 0) {
            	event.setSCHEDULE_TASK_ID(scheduleTaskId);
            }
            
            //  connection to rule, if it exists
            if(ruleId != null && ruleId != 0) {
            	event.setRULE_ID(ruleId);
            }
            
            // connection to DP id
            if(dataPointId !=null && dataPointId != 0) {
            	 event.setDATAPOINT_ID(dataPointId);
            }
           
            // relevance
            event.setEVENT_RELEVANCE(newEventEntryRelevance);
            
            // severity
            event.setEVENT_SEVERITY(newEventSeverity);
            
            // message
            event.setEVENT_MESSAGE(newEventMssg);
           
            event.setEVENT_TIME(new Date());
            
            event.setEVENT_TYPE(eventType);
            // An event that needs no acknowledgement is stored as already acknowledged by SYSTEM
            // at its own creation time, so it never counts as unacknowledged.
            if(!isRequireAck) {
            	event.setEVENT_ACK_TIME(event.getEVENT_TIME());
            	event.setEVENT_ACK_USER_ID(EventsConfig.Source.SYSTEM.toString());
            }
            EntityManager entityManager = jpaEntityManagerFactory.getLocalEntityManager();
            EntityTransaction entityTransaction = entityManager.getTransaction();
            // A transaction already open on this entity manager is reused instead of begun again,
            // and it is committed here as well.
            if (!entityTransaction.isActive()) {
                entityTransaction.begin();
            }
            entityManager.persist(event);
            entityManager.flush();
            // If the transaction was marked rollback-only it is rolled back instead of committed;
            // the event object is still passed to the recipients and returned below.
            if (entityTransaction.getRollbackOnly()) {
                entityTransaction.rollback();
            } else {
                entityTransaction.commit();
            }
                   
            
            if(actions!=null)
            {
            	// Each recipient is looked up by the action's recipient id and skipped when none
            	// is registered. The stored numeric fields are converted back to enums for the
            	// call, and the action's notify flag is passed as the mode.
            	for(Action action : actions)
            	{
            		EventRecipient recipient = EventManager.getEventManager().getEventRecipient(action.getRecipintId());
            		if(recipient!=null)
                    {
                        recipient.event(event.getEVENT_TIME().getTime(), 
                        		EventsConfig.Source.valueOf(event.getEVENT_SRC()), 
                        		event.getEVENT_SRC_ID(), 
                        		event.getEVENT_TYPE(), 
                        		EventsConfig.Relevance.valueOf(event.getEVENT_RELEVANCE()), 
                        		EventsConfig.Severity.valueOf(event.getEVENT_SEVERITY()), 
                        		action.getRecipientMode(), 
                        		event.getEVENT_MESSAGE());
                    }          		
            	}
            }
            
            // Callers such as the delete methods pass false, so their audit events are stored
            // without pushing to clients.
            if(shouldActualizeSockets)
            	actualizeSockets(event);
           
            return event;
     }
  
     /**
      * returns all possible for this event type destinations, where the event should be sent
      * @return
      */
     public List<Action> getActionsForSpecificEventType(long event_mode) {
    	 	// The severity is taken from the bits kept by the 0xf0 mask of the mode, and a
    	 	// DISABLED severity gives an empty list. Otherwise each notify flag whose bits are all
    	 	// set in the mode adds its action, in the order email, SNMP trap, syslog.
    	 	List<Action> actions = new ArrayList<EventsController.Action>();
    	 	long event_severity_id = (event_mode & 0xf0L);
    	 	EventsConfig.Severity event_severity = EventsConfig.Severity.valueOf(event_severity_id);
    	 	 
    	 	if(event_severity!=EventsConfig.Severity.DISABLED && (event_mode & EventsConfig.NOTIFY_EMAIL_ENABLED) == EventsConfig.NOTIFY_EMAIL_ENABLED) {
    	 		actions.add(Action.SEND_EMAIL);
    	 	}
    	 	
    	 	if(event_severity!=EventsConfig.Severity.DISABLED && (event_mode & EventsConfig.NOTIFY_SNMPTRAP_ENABLED) == EventsConfig.NOTIFY_SNMPTRAP_ENABLED) {
	 			actions.add(Action.SEND_SNMP_TRAP);
	 		}
    	 	
    	 	if(event_severity!=EventsConfig.Severity.DISABLED && (event_mode & EventsConfig.NOTIFY_SYSLOG_ENABLED) == EventsConfig.NOTIFY_SYSLOG_ENABLED) {
	 			actions.add(Action.SEND_SYSLOG);
	 		}
    	 	return actions;
     }


     /**
      * Exports only filtered events to csv
      * @param from filter
      * @param to filter
      * @param relevanceIds
      * @param severityIds
      * @param sourceIds
      * @param searchText
      * @param acknowledgeIds
      * @param sortBy - column name and direction separated by a comma
      * @param visibleColumns
      * @param dpsIds
      * @param srcIds
      * @param rulesIds
      * @param withLocation
      * @param fetchAlarms
      * @param eventsTypes
      * @return
      */
     public PipedInputStream exportEventsToCSVPiped(Timestamp from, Timestamp to,
    		 List<Integer> relevanceIds, List<Long> severityIds, List<Integer> sourceIds,
    		 String searchText, List<Integer> acknowledgeIds,  String sortBy,
    		 ArrayList<String> visibleColumns, List<Long> dpsIds, List<String> srcIds, List<Long> rulesIds, boolean withLocation, boolean fetchAlarms, Integer[] eventsTypes) { 
		        // Builds the native WHERE and ORDER BY text first, then starts the streaming
		        // export. The returned stream is filled by a background thread.
		        String SELECT_WHERE = createNativeQueryString(from, to, relevanceIds, severityIds, sourceIds, searchText, acknowledgeIds, sortBy, visibleColumns, dpsIds, srcIds, rulesIds, withLocation, fetchAlarms, eventsTypes);
		        return createResource(SELECT_WHERE, visibleColumns, eventsTypes);
	}
     
     /**
      * Comma-joins the values as written, for numeric IN lists: [3, 5] becomes 3,5. An empty list
      * gives an empty string, so callers check for emptiness first.
      */
     public String joinArrayToINQuery(List<?> idsList) {
 		String elements = idsList.stream().map(i -> i+"").collect(Collectors.joining(","));
 		return elements;
 	}
     
     /**
      * Quotes each value and doubles embedded single quotes: [a, b'c] becomes 'a','b''c'.
      */
     public String joinArrayToINQueryString(List<?> idsList) {
  		String elements = idsList.stream().map(i -> "'"+String.valueOf(i).replace("'", "''")+"'").collect(Collectors.joining(","));
  		return elements;
  	}
     
     public String createNativeQueryString(Timestamp from, Timestamp to,
    		 List<Integer> relevanceIds, List<Long> severityIds, List<Integer> sourceIds,
    		 String searchText, List<Integer> acknowledgeIds, String sortBy,
    		 ArrayList<String> visibleColumns, List<Long> dpsIds, List<String> srcIds, List<Long> rulesIds, boolean withLocation, boolean fetchAlarms, Integer[] eventsTypes) {
    	
    	// The text starts with WHERE and grows one clause at a time. Each later clause is joined
    	// with AND, and OR is used only inside bracketed groups.
    	String SELECT_WHERE_TMP = "WHERE";
		// Date filter
		if(visibleColumns.contains("EVENT_TIME") && from!=null && to!=null) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String x = sdf.format(from.getTime());
		    String y = sdf.format(to.getTime());
			SELECT_WHERE_TMP += " EVENT_TIME > '" + x + "' AND"; 
			SELECT_WHERE_TMP += " EVENT_TIME < '" + y + "'"; 
		}
		
		// relevance
		if(visibleColumns.contains("EVENT_RELEVANCE") && relevanceIds!=null && relevanceIds.size()>0) {
			
			if(!SELECT_WHERE_TMP.equals("")) {
				SELECT_WHERE_TMP += " AND"; 
			}
			// Example: relevanceIds [1, 3] appends EVENT_RELEVANCE IN (1, 3).
			SELECT_WHERE_TMP += " EVENT_RELEVANCE IN ("; 
			for (int i = 0; i < relevanceIds.size(); i++) {
				SELECT_WHERE_TMP += relevanceIds.get(i);
				if (i<relevanceIds.size()-1) {
					SELECT_WHERE_TMP += ", ";
				}
			}
			SELECT_WHERE_TMP += ")"; 
		}
		
		// severity
		if(visibleColumns.contains("EVENT_SEVERITY") && severityIds!=null && severityIds.size()>0) {
			
			if(!SELECT_WHERE_TMP.equals("")) {
				SELECT_WHERE_TMP += " AND"; 
			}
			SELECT_WHERE_TMP += " EVENT_SEVERITY IN ("; 
			for (int i = 0; i < severityIds.size(); i++) {
				SELECT_WHERE_TMP += severityIds.get(i);
				if (i<severityIds.size()-1) {
					SELECT_WHERE_TMP += ", ";
				}
			}
			SELECT_WHERE_TMP += ")"; 
		}
		
		// source
		if(visibleColumns.contains("EVENT_SRC") && sourceIds!=null && sourceIds.size()>0) {
			
			if(!SELECT_WHERE_TMP.equals("")) {
				SELECT_WHERE_TMP += " AND"; 
			}
			SELECT_WHERE_TMP += " EVENT_SRC IN ("; 
			for (int i = 0; i < sourceIds.size(); i++) {
				SELECT_WHERE_TMP += sourceIds.get(i);
				if (i<sourceIds.size()-1) {
					SELECT_WHERE_TMP += ", ";
				}
			}
			SELECT_WHERE_TMP += ")"; 
		}
		
		// search
		if(!searchText.equals("")){
			String queryIn = "";
			// single quotes are doubled so the text stays inside the SQL literal
			String searchLiteral = searchText.toLowerCase().replace("'", "''");
			if(!SELECT_WHERE_TMP.equals("")) {
				SELECT_WHERE_TMP += " AND"; 
			}
			// the search terms are joined by OR inside brackets, so the other filters still apply
			SELECT_WHERE_TMP += " (LOWER(EVENT_SRC_ID) LIKE '" + "%" + searchLiteral + "%" + "'";
			
			if(!SELECT_WHERE_TMP.equals("")) {
				SELECT_WHERE_TMP += " OR"; 
			}
			SELECT_WHERE_TMP += " LOWER(EVENT_MESSAGE) LIKE '" + "%" + searchLiteral + "%" + "'";
			
			if(!SELECT_WHERE_TMP.equals("")) {
				SELECT_WHERE_TMP += " OR"; 
			}
			SELECT_WHERE_TMP += " LOWER(EVENT_ACK_USER_ID) LIKE '" + "%" + searchLiteral + "%" + "'";
			
			// Name matches use the raw search text. Because the helpers return -1 when nothing
			// matches, each of these IN parts is added whenever search text is present.
			List<Integer> src = getSourceIdsFromSearchingText(searchText);
			if(!src.isEmpty()) {
				queryIn = joinArrayToINQuery(src);
				if(!SELECT_WHERE_TMP.equals("")) {
					SELECT_WHERE_TMP += " OR"; 
				}
				SELECT_WHERE_TMP += " EVENT_SRC IN "+"("+queryIn+")";
			}
			
			List<Long> sev = getSeverityIdsFromSearchingText(searchText);
			if(!sev.isEmpty()) {
				queryIn = joinArrayToINQuery(sev);
				if(!SELECT_WHERE_TMP.equals("")) {
					SELECT_WHERE_TMP += " OR"; 
				}
				SELECT_WHERE_TMP += " EVENT_SEVERITY IN "+"("+queryIn+")";
			}
			
			List<Long> rel = getRelevanceIdsFromSearchingText(searchText);
			if(!rel.isEmpty()) {
				queryIn = joinArrayToINQuery(rel);
				if(!SELECT_WHERE_TMP.equals("")) {
					SELECT_WHERE_TMP += " OR"; 
				}
				SELECT_WHERE_TMP += " EVENT_RELEVANCE IN "+"("+queryIn+")";
			}
			
			List<Long> rules = getRulesIdsFromSearchingText(searchText);
			if(!rules.isEmpty()) {
				queryIn = joinArrayToINQuery(rules);
				if(!SELECT_WHERE_TMP.equals("")) {
					SELECT_WHERE_TMP += " OR"; 
				}
				SELECT_WHERE_TMP += " RULE_ID IN "+"("+queryIn+")";
			}	
			SELECT_WHERE_TMP += ")";
		}
		
		// acknowledge
		if(acknowledgeIds != null && !acknowledgeIds.isEmpty()) {
			// Only a single value filters; with both 0 and 1 selected, every event passes.
			if(acknowledgeIds.size()==1) {
				if(!SELECT_WHERE_TMP.equals("")) {
					SELECT_WHERE_TMP += " AND"; 
				}
				if(acknowledgeIds.get(0)==1) {
					SELECT_WHERE_TMP += " EVENT_ACK_TIME IS NOT NULL"; 
				} else {
					SELECT_WHERE_TMP += " EVENT_ACK_TIME IS NULL";
				}
			}
		}
		
		
		// rules
		if(rulesIds != null && !rulesIds.isEmpty()) {
			// Example: rulesIds [7, 9] gives RULE_ID IN (7,9).
			String in = rulesIds!= null && !rulesIds.isEmpty()? joinArrayToINQuery(rulesIds): "''";
			if(!SELECT_WHERE_TMP.equals("")) {
				SELECT_WHERE_TMP += " AND"; 
			}
			SELECT_WHERE_TMP += " RULE_ID IN "+"("+in+")";
		}
		
		// dp ids or src ids
		if(withLocation) {
			// For events, a row matches when either its data point or its source id is in the
			// given lists, grouped in brackets; for alarms only data points count. Empty lists
			// become -1 and '' so each IN stays syntactically valid.
			if(!fetchAlarms) {
				String in = dpsIds!= null && !dpsIds.isEmpty()? joinArrayToINQuery(dpsIds): "-1";
				if(!SELECT_WHERE_TMP.equals("")) {
					SELECT_WHERE_TMP += " AND ("; 
				}
				SELECT_WHERE_TMP += " DATAPOINT_ID IN "+"("+in+")";
				
				in = srcIds != null && !srcIds.isEmpty() ? joinArrayToINQueryString(srcIds): "''";
				if(!SELECT_WHERE_TMP.equals("")) {
					SELECT_WHERE_TMP += " OR"; 
				}
				SELECT_WHERE_TMP += " EVENT_SRC_ID IN "+"("+in+")"+")";
			} else {
				String in = dpsIds!= null && !dpsIds.isEmpty()? joinArrayToINQuery(dpsIds): "-1";
				if(!SELECT_WHERE_TMP.equals("")) {
					SELECT_WHERE_TMP += " AND"; 
				}
				SELECT_WHERE_TMP += " DATAPOINT_ID IN "+"("+in+")";
			}
		}
		
		// event types: one parameter each, set by the export in this order
		if(eventsTypes != null && eventsTypes.length > 0) {
			if(!SELECT_WHERE_TMP.equals("")) {
				SELECT_WHERE_TMP += " AND"; 
			}
			// Example: three event types give EVENT_TYPE IN (?, ?, ?).
			SELECT_WHERE_TMP += " EVENT_TYPE IN (" + String.join(", ", Collections.nCopies(eventsTypes.length, "?")) + ")";
		}
		
		String sortColumnName = "";
		String sortDirection = "";
		if(sortBy!=null && !sortBy.equals(""))
		{
	    	if(sortBy!=null) {
                // A sortBy of EVENT_TIME,DESCENDING gives ORDER BY EVENT_TIME DESC. Any value
                // without exactly one comma leaves the column empty.
                String[] sortValues = sortBy.split(",");
                if(sortValues.length==2) {
	                	sortColumnName = sortValues[0];
	                	sortDirection = sortValues[1];
	                }
                }	    	
	    	if(sortDirection.equals("ASCENDING")) {
	    		sortDirection = "ASC";
	    	} else if(sortDirection.equals("DESCENDING")){
	    		sortDirection = "DESC";
	    	} else {
	    		sortDirection = "";
	    	}
	    	// Only a name that is an attribute of the Events entity is written into the SQL;
	    	// otherwise no ORDER BY is added. An unknown direction writes just the column, so the
	    	// database's default direction applies.
	    	if(isEventsColumn(sortColumnName)) {
	    		SELECT_WHERE_TMP +=  " ORDER BY " + sortColumnName + " " + sortDirection;
	    	}
		}
		return SELECT_WHERE_TMP;
	}
     
     /**
      * Checks the name against the JPA metamodel attribute names of Events, so the test follows
      * the entity's attribute names.
      */
     private boolean isEventsColumn(String columnName) {
    	EntityManager entityManager = jpaEntityManagerFactory.getLocalEntityManager();
    	return entityManager.getMetamodel().entity(Events.class).getAttributes().stream()
    			.anyMatch(attribute -> attribute.getName().equals(columnName));
     }
     
     /**
      * Connects a piped pair, then starts a writer thread that runs the export into the output end
      * and closes it, which ends the reader's stream. The input end is returned at once, and reads
      * from it block until the thread writes. A failure while setting up the pipe is logged and
      * gives null.
      */
     private PipedInputStream createResource(String SELECT_WHERE, ArrayList<String> visibleColumns, Integer[] eventsTypes) {
    	try {
    		final PipedOutputStream out;
    		PipedInputStream in = new PipedInputStream();
    		out = new PipedOutputStream(in);
    		Thread uploadThread = new Thread(new Runnable() {
    			public void run() {
                    try {
                    	DatabaseControl db = DatabaseControl.getDatabaseInstance();
						db.exportFilteredEventsPiped(SELECT_WHERE, out, visibleColumns, eventsTypes);
	                    out.flush();
	                    out.close();
					} catch (IOException e) {
						NmpLogManager.getLogManager().debugLog(e);
					}
				   
    			}
    		});
    		uploadThread.start();
    		return in;			
    	}
    	catch (Exception e) {
    		NmpLogManager.getLogManager().debugLog(e);
    	}
        return null;
    }
    
	/**
	 * Runs a JPQL IN on the common entity manager; ids with no stored event are simply absent from
	 * the result.
	 */
	public List<Events> getEventsByIds(List<Long> eventsIds) {
        EntityManager entityManager = jpaEntityManagerFactory.getCommonEntityManager();
        List<Events> events = entityManager.createQuery("SELECT e FROM Events e WHERE e.EVENT_ID IN :ids")
                .setParameter("ids", eventsIds)
                .getResultList();
        return events;
	}
     
	/**
	 * Deletes multiple selected events from the database
	 * @param eventsIds
	 * @param userId
	 */
    public void deleteSelectedEvents(List<Long> eventsIds, int userId) {
    	// Nothing happens for an unknown user. The count is taken before removal and written into
    	// an audit event of type 32, attributed to the user's full name. That event needs no
    	// acknowledgement, has no actions and does not update sockets.
    	Users user = UsersController.getUserById(userId);
    	if(user!=null) {
    		EntityManager entityManager = jpaEntityManagerFactory.getCommonEntityManager();
    		List<Events> events = entityManager.createQuery("SELECT e FROM Events e WHERE e.EVENT_ID IN :ids")
    	                .setParameter("ids", eventsIds)
    	                .getResultList();
    		int eventsSize = events.size();
    		
    		entityManager.getTransaction().begin();
    		events.forEach((event)-> {
    			entityManager.remove(event);
    		});
    		entityManager.flush();
    		
    		String userName = user.getName() + " " + user.getSurname();
    		String message = "User removed " + eventsSize + " events from database";
    		newEvent(null, null, EventsConfig.Relevance.INFO.getId(), EventsConfig.Severity.INFO.getId(),
    				false, message, null, EventsConfig.Source.SYSTEM, userName, false, 32, null);
    		// Commits only when the transaction is still open after the audit event has been
    		// stored.
    		if (entityManager.getTransaction().isActive()) {
    			entityManager.getTransaction().commit();
    			}
    	}
    }

     /**
      * Sets time of acknowledge to now and user to String from EventsConfig.Source
      * @param event
      */
     public void acknowledgeEvent(Events event) {
    	 // The acknowledgement is attributed to the generic USER source string, not to a named
    	 // user, and is saved at once in its own transaction.
    	 event.setEVENT_ACK_TIME(new Date());
    	 event.setEVENT_ACK_USER_ID(EventsConfig.Source.USER.toString());
    	 updateEvent(event);
     }
     
     public void deleteEvents(List<Events> events, int userId) {
    	 // Same flow as deleteSelectedEvents, but it works on entities already loaded by a query
    	 // instead of on ids.
    	 Users user = UsersController.getUserById(userId);
    	 if(user!=null) {
    		 EntityManager entityManager = jpaEntityManagerFactory.getCommonEntityManager();
    		 entityManager.getTransaction().begin();
    		 int eventsSize = events.size();
    		 // the filtered events come from a local entity manager, so they are merged here first
    		 events.forEach((event)-> {
    			 entityManager.remove(entityManager.contains(event) ? event : entityManager.merge(event));
    		 });
    		 entityManager.flush();
    		 String userName = user.getName() + " " + user.getSurname();
    		 String message = "User removed " + eventsSize + " events from database";
    		 newEvent(null, null, EventsConfig.Relevance.INFO.getId(), EventsConfig.Severity.INFO.getId(),
    				 false, message, null, EventsConfig.Source.SYSTEM, userName, false, 32, null);
    		 if (entityManager.getTransaction().isActive()) {
    			 entityManager.getTransaction().commit();
    		 }
    	 }
     }
    
    public void updateEvent(Events event){
        // Under JPA, begin() throws when a transaction is already active on that manager, so this
        // must not be called while another transaction is open on the common entity manager.
        EntityManager entitymanager = jpaEntityManagerFactory.getCommonEntityManager();
        entitymanager.getTransaction().begin();
        entitymanager.merge(event);
        entitymanager.flush();
        entitymanager.getTransaction().commit();
    }
    
    /**
     * Matches the text as a case-insensitive substring of the enum constant names; for example, in
     * matches any name containing IN. With no match the list is a single -1, and an empty text
     * matches every name.
     */
    private List<Long> getRelevanceIdsFromSearchingText(String text) {
    	List<Long> ids=new ArrayList<Long>();
    	
    	List<EventsConfig.Relevance> relevanceList = Arrays.asList(EventsConfig.Relevance.values());
    	List<EventsConfig.Relevance> matchingObject = relevanceList.stream().filter(p -> p.name().toLowerCase().contains(text.toLowerCase())).collect(Collectors.toList());
    	if(!matchingObject.isEmpty()) {
    		ids = matchingObject.stream().map(e -> e.getId()).collect(Collectors.toList());
    	} else {
    		Long[] emptyArray = new Long[1];
    		emptyArray[0] = (long) -1;
    		ids =  Arrays.asList(emptyArray);
    	}
    	
    	return ids;
    }
    
    /**
     * Same matching as for relevance, on source names, returning Integer ids.
     */
    private List<Integer> getSourceIdsFromSearchingText(String text) {
    	List<Integer> ids=new ArrayList<Integer>();
    	
    	List<EventsConfig.Source> sourceList = Arrays.asList(EventsConfig.Source.values());
    	List<EventsConfig.Source> matchingObject = sourceList.stream().filter(p -> p.name().toLowerCase().contains(text.toLowerCase())).collect(Collectors.toList());
    	if(!matchingObject.isEmpty()) {
    		ids = matchingObject.stream().map(e -> e.getId()).collect(Collectors.toList());
    	} else {
    		Integer[] emptyArray = new Integer[1];
    		emptyArray[0] = -1;
    		ids =  Arrays.asList(emptyArray);
    	}
    	
    	return ids;
    }
    
    /**
     * Same matching as for relevance, on severity names.
     */
    private List<Long> getSeverityIdsFromSearchingText(String text) {
    	List<Long> ids=new ArrayList<Long>();
    	List<EventsConfig.Severity> severityList = Arrays.asList(EventsConfig.Severity.values());
    	List<EventsConfig.Severity> matchingObject = severityList.stream().filter(p -> p.name().toLowerCase().contains(text.toLowerCase())).collect(Collectors.toList());
    	if(!matchingObject.isEmpty()) {
    		ids = matchingObject.stream().map(e -> e.getId()).collect(Collectors.toList());
    	} else {
    		Long[] emptyArray = new Long[1];
    		emptyArray[0] = (long) -1;
    		ids =  Arrays.asList(emptyArray);
    	}
    	
    	return ids;
    }
    
    /**
     * Matches rule names from the full rule list, which is loaded on each call, and returns the
     * ids found or a single -1.
     */
    private List<Long> getRulesIdsFromSearchingText(String text){
    	List<Long> ids=new ArrayList<Long>();
    	List<RuleEntity> rulesList = RulesController.getRulesController().getAllRules();
    	List<RuleEntity> matchingObjects = rulesList.stream().filter(rule -> rule.getName().toLowerCase().contains(text.toLowerCase())).collect(Collectors.toList());
    	if(!matchingObjects.isEmpty()) {
    		ids = matchingObjects.stream().map(e -> e.getRuleEntityID()).collect(Collectors.toList());
    	} else {
    		Long[] emptyArray = new Long[1];
    		emptyArray[0] = (long) -1;
    		ids =  Arrays.asList(emptyArray);
    	}
    	
    	return ids;
    }

	/**
	 * Group types are tested first; any data point type not listed gives an empty string.
	 */
	public String describeDatapointInEventMessage(DataPoint dp) {
		String fromDev = "";
		if(dp instanceof DataPointSmartDirectorActorGroup  || dp instanceof DataPointSmartDirectorSensorGroup){
			fromDev += "Datapoint Group: " + dp.getName();
		} else if(dp instanceof DataPointSmartDirectorSensor){ 
			DataPointSmartDirectorSensor copy = (DataPointSmartDirectorSensor) dp;
			fromDev += "Device: " + copy.getDevice() + "; Instance: " + copy.getInstance() + "; Attribute: " + copy.getAttribute().toString();
		} else if(dp instanceof DataPointSmartDirectorActor){
			DataPointSmartDirectorActor copy = (DataPointSmartDirectorActor) dp;
			fromDev += "Device: " + copy.getDevice() + "; Instance: " + copy.getInstance() + "; Attribute: " + copy.getAttribute().toString();
		} else if(dp instanceof DataPointMqttTopic) {
			DataPointMqttTopic obj = (DataPointMqttTopic) dp;
			fromDev += "Datapoint MQTT at topic: " + obj.getDataPath();
		}
		return fromDev;
	}

	/**
	 * Counts events whose acknowledge time is null, with no other filter.
	 */
	public long getUnacknowledgedEventsAmount() {
		EntityManager entityManager = jpaEntityManagerFactory.getLocalEntityManager();
		CriteriaBuilder cb = entityManager.getCriteriaBuilder();
		List<Predicate> predicates = new ArrayList<Predicate>();
		CriteriaQuery<Long> cq = cb.createQuery(Long.class);
		Root<Events> root = cq.from(Events.class);
		
		Path<Integer> pathAcknowledge = root.get("EVENT_ACK_TIME");
	
		Predicate predicateAcknowledge = pathAcknowledge.isNull();
		predicates.add(predicateAcknowledge);
		
		cq.where(predicates.toArray(new Predicate[0]));
		cq.select(cb.count(root));		
		long filteredAmount = entityManager.createQuery(cq).getSingleResult();
		
		return filteredAmount;
	}

	/**
	 * Returns one id per event that has a data point, so an id appears once for each of its
	 * events.
	 */
	public List<Long> getDpsIdsFromEvents() {
        EntityManager entityManager = jpaEntityManagerFactory.getCommonEntityManager();
        List<Events> events = entityManager.createQuery("SELECT e FROM Events e WHERE e.DATAPOINT_ID IS NOT NULL").getResultList();
        List<Long> ids = events.stream().map(event -> event.getDATAPOINT_ID()).collect(Collectors.toList());
		return ids;
	}

	/**
	 * Returns null when there are no rules or when anything throws, and every rule id when
	 * categoryIds is empty.
	 */
	public List<Long> getRulesIdsForEventsByCategoryIds(List<Long> categoryIds) {
		List<Long> foundRulesIds = null;
		try {
			List<RuleEntity> rules = RulesController.getRulesController().getAllRules();
			if(!rules.isEmpty()) {
				if(categoryIds.isEmpty()) {
					foundRulesIds = rules.stream().map(rule -> rule.getRuleEntityID()).collect(Collectors.toList());
				} else {
					foundRulesIds = rules.stream().map(rule -> {
						String outcome = rule.getOutcome();
						// Reads eventAction.alarmCategory.alarmCategoryID from the rule outcome
						// JSON. With org.json a missing eventAction key throws, and the catch then
						// turns the whole result into null.
						JSONObject jsonResult = new JSONObject(outcome);
						JSONObject eventAction = (JSONObject) jsonResult.get("eventAction");
						JSONObject joac = null;
						long fakeId = -100;
						// A one-element array lets the lambda assign the id. The -100 marker stays
						// when the rule has no category or when the id is neither an Integer nor a
						// String.
						Long[] alarmCategoryID = new Long[1];
						alarmCategoryID[0] = fakeId;
						if(eventAction.has("alarmCategory")) {
							if(eventAction.get("alarmCategory")!=null) {
								joac = (JSONObject)eventAction.get("alarmCategory");
								Object categoryIdObject = joac.get("alarmCategoryID");
								if(categoryIdObject instanceof Integer) {
									String valueAsString = categoryIdObject + "";
									alarmCategoryID[0] = Long.parseLong(valueAsString);
		                    	} else if(categoryIdObject instanceof String) {
		                    		alarmCategoryID[0] = Long.parseLong((String)categoryIdObject);
		                    	}
							}
						}
						// Rules that do not match map to null and are filtered out after
						// collecting.
						if(alarmCategoryID[0]!=fakeId) {
							if(categoryIds.stream().anyMatch(e1 -> e1.longValue()==alarmCategoryID[0].longValue())) {
								return rule.getRuleEntityID();
							}
						}
						
						return null;
					}).collect(Collectors.toList())
					  .stream().filter(e1 -> e1!=null).collect(Collectors.toList());
				}
				
			}
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
		}
		return foundRulesIds;
	}

	/**
	 * Drops NOTICE and INFO from the given severities; with none given, it returns every other
	 * severity. Example: INFO and ERROR in gives ERROR out.
	 */
	public Long[] prepareAlarmsSeverity(Long[] severity) {
		List<Long> alarmsSeverity = new ArrayList<Long>();
		if(severity!=null && severity.length>0) {
			for(Long sev : severity) {
				if(EventsConfig.Severity.NOTICE.getId()!=sev.longValue() &&
						EventsConfig.Severity.INFO.getId()!=sev.longValue()) {
					alarmsSeverity.add(sev);
				}
			}
		} else { //take all
			List<EventsConfig.Severity> allSeverityValues = Arrays.asList(EventsConfig.Severity.values());
			allSeverityValues.forEach(sev -> {//not positive types are alarm severities
				if(EventsConfig.Severity.NOTICE.getId()!=sev.getId() &&
						EventsConfig.Severity.INFO.getId()!=sev.getId()) {
					alarmsSeverity.add(Long.valueOf(sev.getId()));
				}
			});
		}
		Long[] arr = new Long[alarmsSeverity.size()]; 
		arr = alarmsSeverity.toArray(arr);
		return arr;
	}

	/**
	 * Collects the IP addresses of the devices under the node, which the model controller adds to
	 * the passed list; a null node gives an empty list.
	 */
	public List<String> getSrcIds(SmartOfficeNode selectedNode, String chartCategoryKey) {
		List<String> srcIds = new ArrayList<String>();
		if(selectedNode!=null) {
			List<DeviceNode> devices = new ArrayList<DeviceNode>();
			SmartOfficeModelController.getSmartOfficeModelController().getDevicesOfSelectedNode(selectedNode, devices);
			srcIds = devices.stream().map(dev -> dev.getDeviceIpAddress()).collect(Collectors.toList());
		} 
		return srcIds;
	}
	
	/**
	 * NOTICE and INFO are the severities treated as positive; prepareAlarmsSeverity excludes the
	 * same two.
	 */
	public List<Long> getPositiveSeverityValues(){
		return Arrays.asList(new Long[] { EventsConfig.Severity.NOTICE.getId(), EventsConfig.Severity.INFO.getId()});
	}
	
	/**
	 * A fixed list of the severities counted as negative.
	 */
	public Long[] getNegativeSeverityValues() {
		return new Long[] { EventsConfig.Severity.DISABLED.getId(), EventsConfig.Severity.WARNING.getId(), 
				EventsConfig.Severity.ERROR.getId(), EventsConfig.Severity.CRITICAL.getId(), 
				EventsConfig.Severity.ALERT.getId(), EventsConfig.Severity.EMERGENCY.getId(), EventsConfig.Severity.DEBUG.getId()};
	}

	/**
	 * Returns the ten source ids with the most matching events, highest count first; each row
	 * holds the source id and its count. filters.getSource() must not be null, since its array is
	 * always put into an IN predicate.
	 */
	public List<Object[]> getDistinctTasksIds(FiltersWrapper filters) {
		String srcIdColName = "EVENT_SRC_ID";
		EntityManager entityManager = jpaEntityManagerFactory.getLocalEntityManager();
		CriteriaBuilder cb = entityManager.getCriteriaBuilder();
		CriteriaQuery<Object[]> cq = cb.createQuery(Object[].class);
		List<Predicate> predicates = new ArrayList<Predicate>();	
		List<Order> orderList = new ArrayList<Order>();
		
		Root<Events> root = cq.from(Events.class);
		
		Path<Date> dateEntryPath = root.get("EVENT_TIME");
		// Same open-ended rule as the other queries when the range ends today.
		boolean sameDayToday = DateUtils.isSameDay(filters.to, new Date());
    	if(sameDayToday) {
    		predicates.add(cb.greaterThanOrEqualTo(dateEntryPath, filters.from));
    	} else {
    		predicates.add(cb.between(dateEntryPath, filters.from, filters.to));
    	}

    	Path<Integer> pathEventSource = root.get("EVENT_SRC");
		predicates.add(pathEventSource.in(Arrays.asList(filters.getSource())));
		
		if(filters.getSeverity()!=null && filters.getSeverity().length>0)
		{
			Path<Long> pathSeverity = root.get("EVENT_SEVERITY");
			predicates.add(pathSeverity.in(Arrays.asList(filters.getSeverity())));
		}
		
		if(filters.getSrcId() != null) {
			Path<String> pathEventSourceId = root.get(srcIdColName);
			predicates.add(cb.like(cb.upper(pathEventSourceId), new StringBuilder("%").append(filters.getSrcId().toUpperCase()).append("%").toString()));	
		}
		
		Expression<Long> count = cb.count(root.get(srcIdColName));
		orderList.add(cb.desc(count));
		cq.multiselect(new Selection[] { root.get(srcIdColName), count.alias("COUNT") });
		cq.where(predicates.toArray(new Predicate[0]));
		cq.groupBy(new Expression[] { root.get(srcIdColName) });
		cq.orderBy(orderList).distinct(true);
		
		TypedQuery<Object[]> typedQuery = entityManager.createQuery(cq);
		typedQuery.setFirstResult(0);
		typedQuery.setMaxResults(10);
		
		List<Object[]> results = typedQuery.getResultList();
		return results;
	}
	

	/**
	 * @return the number of days the range covers (at least 1); the chart interval of a custom
	 *         range is the requested interval times this
	 */
	public int getChartInterval(java.util.Calendar from, java.util.Calendar to) {
		// Counts whole days, rounded down: 36 hours gives 1 and 72 hours gives 3, while any
		// shorter or reversed range gives 1.
		long days = (to.getTimeInMillis() - from.getTimeInMillis()) / DateUtils.MILLIS_PER_DAY;
		return (int) Math.max(1, days);
	}

	/**
	 * The chart of schedule events (successful and failed tasks) for the filters, as the JSON the
	 * web charts take. The other filters, when given, narrow the events: severities, relevances,
	 * sources, acknowledge state, search text in the source id, event types, rules and data points;
	 * sorting and paging do not apply to a chart.
	 */
	public String getFilteredEventsByChartTypesAndUserId(FiltersWrapper filters, String sortColumnName, String sortDirection,
			Long[] severity, Integer[] relevance, Integer[] source, Integer[] acknowledge, String searchText, int firstResult,
			int maxResult, int chartInterval, String chartLabel, List<String> searchByColumns, Integer[] eventsTypes,
			List<Long> rulesIds, int fetchEventTarget, List<Long> dpsIds, String chartCategoryKey, Integer userId) {
		// Only non-null arguments overwrite the filters, and the search text is stored as the
		// source id filter.
		if (severity != null) filters.setSeverity(severity);
		if (relevance != null) filters.setRelevance(relevance);
		if (source != null) filters.setSource(source);
		if (acknowledge != null) filters.setAcknowledge(acknowledge);
		if (searchText != null) filters.setSrcId(searchText);
		if (eventsTypes != null) filters.setEventsTypes(eventsTypes);
		if (rulesIds != null) filters.setRulesIds(rulesIds);
		if (dpsIds != null) filters.setDpsIds(dpsIds);
		if (chartCategoryKey != null) filters.setChartCategoryKey(chartCategoryKey);
		// The schedules chart controller builds the data from the filters, and ChartCreator shapes
		// it with the label and interval; a null chart gives null.
		com.fasterxml.jackson.databind.node.ArrayNode chart = new com.selvevio.smartOfficeWeb.controller.chart.creator.ChartCreator()
				.createEventsCharts(chartLabel, com.selvevio.smartOfficeWeb.controller.chart.SchedulesChartsController
						.getSchedulesChartsController().createSchedulesChart(filters), chartInterval);
		return chart != null ? chart.toString() : null;
	}

	/**
	 * Acknowledges, in the user's name, every schedule event not yet acknowledged, so the failed
	 * tasks count starts again from zero.
	 */
	public synchronized void resetAllScheduleFailtures(Integer userId) {
		// Without a known user, the acknowledgement is attributed to the USER source string.
		Users user = userId != null ? UsersController.getUserById(userId) : null;
		String ackUser = user != null ? user.getName() + " " + user.getSurname() : EventsConfig.Source.USER.toString();
		EntityManager entityManager = jpaEntityManagerFactory.getCommonEntityManager();
		List<Events> open = entityManager
				.createQuery("SELECT e FROM Events e WHERE e.EVENT_SRC = :src AND e.EVENT_ACK_TIME IS NULL", Events.class)
				.setParameter("src", EventsConfig.Source.SCHEDULE.getId()).getResultList();
		// Returns before opening a transaction when no event is open. Otherwise every event gets
		// the same timestamp, taken once.
		if (open.isEmpty()) {
			return;
		}
		Date now = new Date();
		entityManager.getTransaction().begin();
		for (Events event : open) {
			event.setEVENT_ACK_TIME(now);
			event.setEVENT_ACK_USER_ID(ackUser);
			entityManager.merge(event);
		}
		entityManager.getTransaction().commit();
	}
}
