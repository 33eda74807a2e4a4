/*
 * Builds the series for an events chart, either one line of total event counts over time or one
 * line per value of a chosen category (severity, source, room or device).
 * fetchFilteredEventsAmountsAndPrepareChartData is the entry point: it resolves the category
 * values through createChartCategoryWrapper, starts one EventsWorker thread per value with its own
 * cloned filters, and waits on a CountDownLatch. Workers for rooms and devices only store their
 * counts in a shared map, and after the wait the ten largest become series. Workers for any other
 * value write their series straight into the shared ConcurrentHashMap. processAmountPerTimeFrame
 * turns each result into daily or hourly points, and fillChartData chooses the line name and
 * colour.
 */
package com.selvevio.smartOfficeWeb.controller.chart;

import com.selvevio.client_server.server.restApi.controller.sbm.aec.ChartCategoryItemWrapper;
import com.selvevio.client_server.server.restApi.controller.sbm.aec.ChartCategoryWrapper;
import com.selvevio.eventManager.EventsAmounts;
import com.selvevio.eventManager.EventsConfig.Relevance;
import com.selvevio.eventManager.EventsConfig.Severity;
import com.selvevio.eventManager.EventsConfig.Source;
import com.selvevio.eventManager.repository.controller.AlarmEventColorController;
import com.selvevio.eventManager.repository.controller.EventsController;
import com.selvevio.eventManager.repository.model.AlarmEventColorConfiguration;
import com.selvevio.eventManager.repository.model.FiltersWrapper;
import com.selvevio.log.NmpLogManager;
import com.selvevio.smartOffice.controller.SmartOfficeModelController;
import com.selvevio.smartOffice.model.smartOfficeModel.DataPointFilterModel;
import com.selvevio.smartOffice.model.smartOfficeModel.DataPointFilterParams;
import com.selvevio.smartOffice.model.smartOfficeModel.DeviceNode;
import com.selvevio.smartOffice.model.smartOfficeModel.RoomNode;
import com.selvevio.smartOffice.model.smartOfficeModel.SmartOfficeNode;
import com.selvevio.smartOfficeWeb.model.chart.ChartHistoryModel;

import java.sql.Date;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

public class EventsChartsController {
	
	/**
	 * Single shared instance, created on the first call of getEventsChartsController.
	 */
	private static EventsChartsController eventsChartsController = null;
	private final String SCK_SEVERITY = "EVENT_SEVERITY"; // for chart category key
	/**
	 * These keys are matched against FiltersWrapper.chartCategoryKey, both in the switch of
	 * createChartCategoryWrapper and in isCategoryRoomsOrDevices. They must stay compile-time
	 * constants to be usable as case labels.
	 */
	private final String SCK_SOURCE = "EVENT_SRC";
	private final String SCK_SOURCE_ROOMS = "EVENT_SOURCE_ROOMS";
	private final String SCK_SOURCE_DEVICES = "EVENT_SOURCE_DEVICES";
	
	/**
	 * Colours picked by a series' index (valueIndex). Room and device series are capped at ten, so
	 * their indices 0 to 9 always fall within these eleven entries.
	 */
	private final List<String> defaultRandomColors = 
			Arrays.asList("#a562dd", "#529AF3", "#81f1d1", 
					"#358357", "#58dd58", "#fff58e", 
					"#d1bb35", "#dd725a", "#ad0d81", 
					"#f4cbba", "#ff4040");
	
	private EventsChartsController() { }
	
    public static EventsChartsController getEventsChartsController() {
        if (eventsChartsController == null) {
            eventsChartsController = new EventsChartsController();
        }
        return eventsChartsController;
    }
    
    /**
     * Maps each severity id to its configured colour; the keys are the same ids that
     * createChartCategoryWrapper puts in the values map. Severity.valueOf(severity.getId()) only
     * works when getId returns the constant's own name, otherwise valueOf throws
     * IllegalArgumentException.
     */
    public Map<Object, String> getSeverityLineColor(AlarmEventColorConfiguration aecColorConfiguration) {
    	Map<Object, String> idsColors = new HashMap<>();
		for (Severity severity : Severity.values()) {
			switch (Severity.valueOf(severity.getId())) {
				case DISABLED:
					idsColors.put(severity.getId(), aecColorConfiguration.getDisabledSeverityColor());
					break;
				case DEBUG:
					idsColors.put(severity.getId(), aecColorConfiguration.getDebugSeverityColor());
					break;
				case INFO:
					idsColors.put(severity.getId(), aecColorConfiguration.getInformationSeverityColor());
					break;
				case NOTICE:
					idsColors.put(severity.getId(), aecColorConfiguration.getNoticeSeverityColor());
					break;
				case WARNING:
					idsColors.put(severity.getId(), aecColorConfiguration.getWarningSeverityColor());
					break;
				case ERROR:
					idsColors.put(severity.getId(), aecColorConfiguration.getErrorSeverityColor());
					break;
				case CRITICAL:
					idsColors.put(severity.getId(), aecColorConfiguration.getCriticalSeverityColor());
					break;
				case ALERT:
					idsColors.put(severity.getId(), aecColorConfiguration.getAlertSeverityColor());
					break;
				case EMERGENCY:
					idsColors.put(severity.getId(), aecColorConfiguration.getEmergencySeverityColor());
					break;
				default:
					break;
			}
		}
        return idsColors;
    }
    
    /**
     * Same id-to-colour mapping for the three named relevance constants; any other constant falls
     * to default and gets no entry.
     */
    public Map<Object, String> getImpactLineColors(AlarmEventColorConfiguration aecColorConfiguration) {
    	Map<Object, String> idsColors = new HashMap<>();
		for (Relevance rel : Relevance.values()) {
			switch (Relevance.valueOf(rel.getId())) {
				case POSITIVE:
					idsColors.put(rel.getId(), aecColorConfiguration.getPositiveRelevanceColor());
					break;
				case NEGATIVE:
					idsColors.put(rel.getId(), aecColorConfiguration.getNegativeRelevanceColor());
					break;
				case INFO:
					idsColors.put(rel.getId(), aecColorConfiguration.getInformationRelevanceColor());
					break;
				default:
					break;
			}
		}
        return idsColors;
    }
    
    /**
     * A value with no entry in the map comes back as the text "null", because String.valueOf(null)
     * is used rather than a fallback.
     */
    public String getNameOfSpecificCategoryColumn(Object columnValue, Map<Object, Object> valuesMap) {
    	Object categoryColumnName = valuesMap.get(columnValue);
    	return String.valueOf(categoryColumnName);
    }
    
    /**
     * Returns the category descriptor whose category values drive one worker each. For an unknown
     * key the holder stays empty and null is returned.
     */
    public ChartCategoryWrapper createChartCategoryWrapper(String chartCategoryKey, FiltersWrapper filters) {
    	AlarmEventColorConfiguration aecColorsRef = AlarmEventColorController.getLookAndFeelConfigurationController().getAlarmEventColorConfiguration();
    	// Falls back to a default colour configuration so the colour getters below can still be
    	// called.
    	if (aecColorsRef == null)
    		aecColorsRef = new AlarmEventColorConfiguration();
    	
        // A single-element holder, so the wrapper can be assigned inside the switch and returned
        // after it.
        final ChartCategoryWrapper[] chartCategory = new ChartCategoryWrapper[1];
        final HashMap<Object, Object> valuesMap = new HashMap<>();
        
        switch (chartCategoryKey) {
        
        	case SCK_SEVERITY:
        		for (Severity severity: Severity.values()) 
        			valuesMap.put(severity.getId(), severity);
        		// The category values are the severities selected in the filters, and valuesMap
        		// maps each id to its enum constant. fillChartData later turns that constant into
        		// the line name.
        		chartCategory[0] = new ChartCategoryWrapper(chartCategoryKey, filters.severity, valuesMap);
        		
        		// Only the severity category gets per-column colours; every other category leaves
        		// them unset, so fillChartData uses the palette instead.
        		Map<Object, String> severityColors = getSeverityLineColor(aecColorsRef);
        		chartCategory[0].setColumnsColors(severityColors);
        		break;
            
        	case SCK_SOURCE:
        		for (Source src : Source.values())
        			valuesMap.put(src.getId(), src);
        		chartCategory[0] = new ChartCategoryWrapper(chartCategoryKey, filters.source, valuesMap);
        		break;
        		
        	case SCK_SOURCE_ROOMS:
        		// Rooms under the selected node are written back into the filters, so the room
        		// list itself becomes the category values. With no selected node the list is
        		// empty.
        		List<RoomNode> rooms = new ArrayList<>();
        		SmartOfficeNode node = filters.getSelectedNode();
        		if (node != null)
        	        getRoomsOfSelectedNodeNoUserFiltered(node, rooms);
        		filters.setRooms(rooms.toArray(new RoomNode[rooms.size()]));
        		chartCategory[0] = new ChartCategoryWrapper(chartCategoryKey, filters.getRooms(), valuesMap);
        		break;
        		
        	case SCK_SOURCE_DEVICES:
        		List<DeviceNode> devices = new ArrayList<>();
        		SmartOfficeNode node2 = filters.getSelectedNode();
        		if (node2 != null)
                    SmartOfficeModelController.getSmartOfficeModelController().getDevicesOfSelectedNode(filters.getSelectedNode(), devices);
        		filters.setDevices(devices.toArray(new DeviceNode[devices.size()]));
        		chartCategory[0] = new ChartCategoryWrapper(chartCategoryKey, filters.getDevices(), valuesMap);
        		break;
        		
        	// create more cases for other potential category fields
                
            default:
                break;
        }
         
        return chartCategory[0];
    }

    /**
     * Buckets the filtered events by calendar day in the system zone when the range spans three or
     * more days, otherwise by hour. Example: from the 1st at 10:00 to the 5th gives daysBetween 4,
     * so five daily points (1st to 5th inclusive). The points are added in HashMap iteration
     * order, not in time order.
     */
    public ArrayList<ChartHistoryModel> processAmountPerTimeFrame(FiltersWrapper filters, EventsAmounts eventsData) {
    	final ArrayList<ChartHistoryModel> historyData = new ArrayList<>();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        
        final ZoneId defaultZone = ZoneId.systemDefault();
        final LocalDate startDate = filters.from.toInstant().atZone(defaultZone).toLocalDate();
        final LocalDate endDate = filters.to.toInstant().atZone(defaultZone).toLocalDate();
        // Counts whole days between the two dates at midnight, so the times of day are ignored;
        // the 1st at 23:00 to the 2nd at 01:00 counts as 1.
        long daysBetween = Duration.between(startDate.atStartOfDay(), endDate.atStartOfDay()).toDays();

        LocalDate currentdate = null;
        List<LocalDate> timeRange = new LinkedList<>();
		// Each event is compared with every day in the range, so the work grows with the number of
		// events times the number of days.
		if (daysBetween >= 3) { // Create historyData for each day
			HashMap<LocalDate, Long> amountPerDay = new HashMap<>();
			currentdate = startDate;
			while (currentdate.isBefore(endDate) || currentdate.isEqual(endDate)) {
				timeRange.add(currentdate);
				amountPerDay.put(currentdate, 0L);
				currentdate = currentdate.plusDays(1);
			} // count events per day
			eventsData.getFilteredEvents().stream().forEach(event -> {
				timeRange.forEach(day -> {
					if (day.isEqual(event.getEVENT_TIME().toInstant().atZone(defaultZone).toLocalDate()))
						amountPerDay.put(day, amountPerDay.get(day) + 1);
				});
			});
			// The label is the date at midnight, for example "2020-03-01 00:00:00", because
			// Date.valueOf gives the start of that day.
			amountPerDay.forEach((e1, e2) -> historyData.add(new ChartHistoryModel((long) -1, sdf.format(Date.valueOf(e1)), (long) e2)));
		} else { // Create historyData for each hour
			HashMap<LocalDateTime, Long> amountPerHour = new HashMap<>();
			// Hourly buckets start at the exact from time and step one hour while still at or
			// before the to time. From 09:30 to 11:45 gives buckets 09:30, 10:30 and 11:30.
			LocalDateTime currentdate2 = filters.from.toInstant().atZone(defaultZone).toLocalDateTime();
			LocalDateTime endDate2 = filters.to.toInstant().atZone(defaultZone).toLocalDateTime();
			List<LocalDateTime> timeRange2 = new LinkedList<>();
			while (currentdate2.isBefore(endDate2) || currentdate2.isEqual(endDate2)) {
				timeRange2.add(currentdate2);
				amountPerHour.put(currentdate2, 0L);
				currentdate2 = currentdate2.plusHours(1);
			} // count events per hour
			eventsData.getFilteredEvents().stream().forEach(event -> {
				timeRange2.forEach(date -> {
					LocalDateTime lcdt = event.getEVENT_TIME().toInstant().atZone(defaultZone).toLocalDateTime();
					// Only the date and hour of day are compared, so an event at 10:05 is counted
					// in the 10:30 bucket of the example above.
					if (date.toLocalDate().isEqual(lcdt.toLocalDate()) && date.getHour() == lcdt.getHour())
						amountPerHour.put(date, amountPerHour.get(date) + 1);
				});
			});
			// The label keeps the bucket's own minutes and seconds, such as "... 10:30:00".
			amountPerHour.forEach((e1, e2) -> historyData.add(new ChartHistoryModel((long) -1, sdf.format(Timestamp.valueOf(e1)), (long) e2)));
		}
        return historyData;
    }
    
     
    /**
     * Turns one category value's counts into a single series in chartData; a null eventsData adds
     * nothing. It is called from worker threads for ordinary values and from the caller's thread
     * for the top rooms and devices, which is why chartData is concurrent.
     */
    public void fillChartData(ChartCategoryWrapper chartCategory, Object categoryValue, 
    		FiltersWrapper filters, EventsAmounts eventsData, 
    		ConcurrentHashMap<ChartCategoryItemWrapper, List<ChartHistoryModel>> chartData, 
    		int valueIndex) {
    	if (eventsData != null) {
    		ArrayList<ChartHistoryModel> historyData = processAmountPerTimeFrame(filters, eventsData);
    		String lineName, chartColor;
    		if (chartCategory == null) {
    			// Without a category there is one series under the key "Events_amounts", using
    			// palette entry valueIndex.
    			lineName = "Events amount";
    			chartColor = defaultRandomColors.get(valueIndex);
    		} else if (categoryValue instanceof RoomNode) {
    			lineName = "Room " + ((RoomNode) categoryValue).getLabel();
    			chartColor = defaultRandomColors.get(valueIndex);
    		} else if (categoryValue instanceof DeviceNode) {
    			DeviceNode device = ((DeviceNode) categoryValue);
    			lineName = device.getLabel() + " (" + device.getDeviceIpAddress() + ")";
    			chartColor = defaultRandomColors.get(valueIndex);
    		} else {
    			// Other values are named through the category's values map, for example a severity
    			// id resolves to its enum constant's text. With column colours set, a value
    			// missing from the colour map gets a null colour.
    			lineName = getNameOfSpecificCategoryColumn(categoryValue, chartCategory.getValuesMap());
    			if (chartCategory.getColumnsColors() != null)
    				chartColor = chartCategory.getColumnsColors().get(categoryValue);
    			else 
    				chartColor = defaultRandomColors.get(valueIndex);
    		}
    		String key = chartCategory != null ? chartCategory.getCategoryKey() : "Events_amounts";
            chartData.put(
            		new ChartCategoryItemWrapper(key, categoryValue, lineName, chartColor),
            		historyData);
    	}
    }
    
    /**
     * Returns an empty map when the category has no values. With no category key it returns a
     * single total series.
     */
    public ConcurrentHashMap<ChartCategoryItemWrapper, List<ChartHistoryModel>> fetchFilteredEventsAmountsAndPrepareChartData(FiltersWrapper filters) {
        ConcurrentHashMap<ChartCategoryItemWrapper, List<ChartHistoryModel>> chartData = new ConcurrentHashMap<>();
    	if (filters.chartCategoryKey != null) {
    		ChartCategoryWrapper chartCategory = createChartCategoryWrapper(filters.chartCategoryKey, filters);
			if (chartCategory.getCategoryValues() != null) {				
            	// The latch counts one per category value. Each worker counts down in a finally
            	// block, so the wait below also ends when a worker's query throws.
            	CountDownLatch countDownLatch = new CountDownLatch(chartCategory.getCategoryValues().length);
            	ConcurrentHashMap<Object, EventsAmounts> roomsEventsAmounts = new ConcurrentHashMap<>();
            	List<Object> categoryValues = Arrays.asList(chartCategory.getCategoryValues());
            	AtomicInteger iter = new AtomicInteger(0);
            	List<Thread> workers = categoryValues.stream().map(categoryValue -> {
            		// The index is taken in stream order and becomes the worker's palette index.
            		int index = iter.getAndIncrement();
            		try {
						// Each worker gets its own clone because run() overwrites srcId and dpsIds
						// on the filters it holds.
						FiltersWrapper copy = filters.clone();
						return new Thread(new EventsWorker(countDownLatch, copy, chartCategory, categoryValue, chartData, roomsEventsAmounts, index));
					} catch (CloneNotSupportedException e1) {
						NmpLogManager.getLogManager().debugLog(e1);
						return null;
					}
            	}).collect(Collectors.toList());
            	
            	try {
            		workers.forEach(worker -> {if (worker != null) worker.start();});
            		// Blocks until every worker has counted down. On interruption the exception is
            		// logged and the method continues with whatever the workers have filled in so
            		// far.
            		countDownLatch.await();
            	} catch (InterruptedException e) { 
                	NmpLogManager.getLogManager().debugLog(e);
            	}
            	
            	// Room and device workers only stored their counts. Here they are sorted by
            	// filtered amount, largest first, cut to ten, and then made into series on this
            	// thread. The ten map to palette indices 0 to 9 in HashMap iteration order, not in
            	// rank order.
            	if (filters.chartCategoryKey.equals(SCK_SOURCE_DEVICES) || filters.chartCategoryKey.equals(SCK_SOURCE_ROOMS)) {
            		HashMap<Object, EventsAmounts> sourceWithTop10Amounts = 
            				roomsEventsAmounts.entrySet().stream()
	    					.sorted(Comparator.comparingLong((Map.Entry<Object, EventsAmounts> e) -> e.getValue().getFilteredAmount()).reversed())
	    					.limit(10)
	    					.collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue, 
	    							(left, right) -> left, HashMap::new));
            		AtomicInteger iterator = new AtomicInteger(0);
            		sourceWithTop10Amounts.forEach((categoryValue, eventsData) -> {
	            		int index = iterator.getAndIncrement();
	            		fillChartData(chartCategory, categoryValue, filters, eventsData, chartData, index);
	            	});
            	}
			}
    	} else {
    		// No category: a single query with a null category value, drawn with the first palette
    		// colour.
    		EventsAmounts eventsData = EventsController.getEventsController().getFilteredEventsAmountForChart(filters, null);
    		fillChartData(null, null, filters, eventsData, chartData, 0);
    	}
    	return chartData;
    }
    
	/**
	 * Inner (non-static) class so that run() can use the outer instance's getDpsIds and
	 * fillChartData.
	 */
	public class EventsWorker implements Runnable {
		
		private Object categoryValue;
		private FiltersWrapper filters;
		private CountDownLatch countDownLatch;
		private ChartCategoryWrapper chartCategory;
		/**
		 * Shared with the caller; it receives counts for room and device values only.
		 */
		private ConcurrentHashMap<Object, EventsAmounts> roomsEventsAmounts;
		private ConcurrentHashMap<ChartCategoryItemWrapper, List<ChartHistoryModel>> chartData;
		private int valueIndex;
		
		public EventsWorker(
				CountDownLatch countDownLatch, FiltersWrapper filters, 
				ChartCategoryWrapper chartCategory, Object categoryValue, 
				ConcurrentHashMap<ChartCategoryItemWrapper, List<ChartHistoryModel>> chartData, 
				ConcurrentHashMap<Object, EventsAmounts> roomsEventsAmounts, int valueIndex) {
			
			this.filters = filters;
			this.chartData = chartData;
			this.chartCategory = chartCategory;
			this.categoryValue = categoryValue;
			this.countDownLatch = countDownLatch;
			this.roomsEventsAmounts = roomsEventsAmounts;
			this.valueIndex = valueIndex;
		}
		
		@Override
		public void run() {
			try {
			// A room takes the IP address of its assigned smart director as the source id when it
			// has one. Its data points include all descendants, because directChildOnly is false.
			if (categoryValue instanceof RoomNode) {
				RoomNode node = (RoomNode) categoryValue;
				if (node.getAssignedSmartDirector() != null)
					filters.setSrcId(node.getAssignedSmartDirector().getDeviceIpAddress());
				// A null category key is passed so that the rooms/devices exclusion in getDpsIds
				// does not apply and the lookup actually runs.
				List<Long> dpsIds = getDpsIds(node, filters.isShowUnassigned(), filters.dpClassesNames, true, null, false);
				filters.setDpsIds(dpsIds);
				EventsAmounts eventsData = EventsController.getEventsController().getFilteredEventsAmountForChart(filters, categoryValue);
				roomsEventsAmounts.put(node, eventsData);
			} else if (categoryValue instanceof DeviceNode) {
				DeviceNode node = (DeviceNode) categoryValue;
				filters.setSrcId(node.getDeviceIpAddress());
				// Unlike a room, a device limits its data points to its direct children.
				List<Long> dpsIds = getDpsIds(node, filters.isShowUnassigned(), filters.dpClassesNames, true, null, true);
				filters.setDpsIds(dpsIds);
				EventsAmounts eventsData = EventsController.getEventsController().getFilteredEventsAmountForChart(filters, categoryValue);
				roomsEventsAmounts.put(node, eventsData);
			} else {
        		EventsAmounts eventsData = EventsController.getEventsController().getFilteredEventsAmountForChart(filters, categoryValue);
        		fillChartData(chartCategory, categoryValue, filters, eventsData, chartData, valueIndex);
			}
			} finally {
				countDownLatch.countDown();
			}
		}
	}
	
	/**
	 * Collects rooms under a node. A room node is added itself without looking inside it. For any
	 * other node, room children are added and non-room children are searched recursively, so rooms
	 * nested inside rooms are never reached. It returns the same list it was given.
	 */
	private List<RoomNode> getRoomsOfSelectedNodeNoUserFiltered(SmartOfficeNode node, List<RoomNode> rooms) {
		if (node instanceof RoomNode) {
			rooms.add((RoomNode) node);
		} else {
			if (node.getChildren() != null) {
	            for (SmartOfficeNode smartOfficeNode : node.getChildren()) {
	            	if ((smartOfficeNode instanceof RoomNode))
	            		rooms.add((RoomNode) smartOfficeNode);
	                else
	                    getRoomsOfSelectedNodeNoUserFiltered(smartOfficeNode, rooms);
	            }
	            return rooms;
			}
		}
		return rooms;
	}
	
    /**
     * Resolves the IDs of data points under a building node. It returns an empty list when the
     * category is rooms or devices, when sourceEvents is true and there is no node, or when the
     * model finds nothing.
     */
    public List<Long> getDpsIds(SmartOfficeNode selectedNode, boolean showUnassigned, 
    		String[] dpClassesNames, boolean sourceEvents, String chartCategoryKey, boolean directChildOnly) {
    	List<Long> dpsIds = new ArrayList<>();
    	boolean isRoomsOrDevices = isCategoryRoomsOrDevices(chartCategoryKey);
    	if (!isRoomsOrDevices && ((sourceEvents && selectedNode != null) || !sourceEvents)) {
            DataPointFilterParams dpFilters = new DataPointFilterParams();
            // "-1" is used as the structure id only when the node is null, which can happen here
            // only with sourceEvents false.
            dpFilters.setBuildingStructureID((selectedNode != null) ? selectedNode.getId() + "" : "-1");
            dpFilters.setShowUnassigned(showUnassigned);
            // A null dpClassesNames makes Arrays.asList throw a NullPointerException.
            dpFilters.setDpClassName(Arrays.asList(dpClassesNames));
    		// All rows are requested, so the page and row values set below are filter settings
    		// that still have to be passed.
    		dpFilters.setIsAllRows(true);
    		dpFilters.setIsGroupOnly(false);
    		dpFilters.setIsSaveHistory(false);
    		dpFilters.setDirectChildOnly(directChildOnly);
    		dpFilters.setPage(1);
    		dpFilters.setRows(15);
    		dpFilters.setSearch("");
    		dpFilters.setSort("All");
    		List<Integer> devices = new ArrayList<>();
    		// Device IDs under the structure are found first, and the data point search is then
    		// narrowed to those devices.
    		devices = SmartOfficeModelController.getSmartOfficeModelController().findDevicesIdsByBuildingStructure(dpFilters);
            DataPointFilterModel dpfm = SmartOfficeModelController.getSmartOfficeModelController().findFilteredDataPoints(dpFilters, devices);
            if (dpfm != null) {
            	dpsIds = dpfm.getFilteredDps().stream()
            			.map(dp -> dp.getId())
            			.collect(Collectors.toList());
            }
    	}
    	return dpsIds;
    }

    /**
     * Returns the IP addresses of the devices under the node. The list is empty with no node or
     * with a rooms or devices category, because in that case each worker sets its own srcId.
     */
    public List<String> getSrcIds(SmartOfficeNode selectedNode, String chartCategoryKey) {
    	List<String> srcIds = new ArrayList<>();	
    	boolean isRoomsOrDevices = isCategoryRoomsOrDevices(chartCategoryKey);
    	if (selectedNode != null && !isRoomsOrDevices) {
    		List<DeviceNode> devices = new ArrayList<>();
    		SmartOfficeModelController.getSmartOfficeModelController().getDevicesOfSelectedNode(selectedNode, devices);
    		srcIds = devices.stream()
    				.map(dev -> dev.getDeviceIpAddress())
    				.collect(Collectors.toList());
    	}
    	return srcIds;
    }
    
    /**
     * A null key is treated as neither rooms nor devices.
     */
    public boolean isCategoryRoomsOrDevices(String chartCategoryKey) {
    	if (chartCategoryKey != null && (chartCategoryKey.equals(SCK_SOURCE_ROOMS) || chartCategoryKey.equals(SCK_SOURCE_DEVICES)))
    		return true;
    	return false;
    }

}
