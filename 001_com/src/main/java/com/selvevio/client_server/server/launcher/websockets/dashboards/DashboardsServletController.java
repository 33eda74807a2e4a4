/*
 * Keeps the shared list of connected dashboard websocket clients and pushes plain text notices to
 * the clients whose dashboard needs them. Each DashboardsSocket adds itself on connect and removes
 * itself on close. When it selects a dashboard,
 * checkComponentsIfWillNeedInfoAboutEventsAlarmsUpdate and setDpsIdsByDpsDefsOnStart store
 * per-client alarm/event flags and data point ids on it. The update methods then filter clients by
 * that stored state and send through updateClient. Every update method does nothing unless the
 * application logic instance is in nmpServerMode.
 */
package com.selvevio.client_server.server.launcher.websockets.dashboards;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.eventManager.EventsConfig;
import com.selvevio.eventManager.repository.model.Events;
import com.selvevio.smartOffice.controller.SmartOfficeModelController;
import com.selvevio.smartOffice.model.smartOfficeModel.DataPoint;
import com.selvevio.smartOffice.model.smartOfficeModel.DataPointDefinition;
import com.selvevio.smartOfficeWeb.model.dashboards.Dashboard;
import com.selvevio.smartOfficeWeb.model.dashboards.Widget;
import com.selvevio.smartOfficeWeb.model.dashboards.widgets.WidgetActivityList;
import com.selvevio.smartOfficeWeb.model.dashboards.widgets.WidgetIconValue;
import com.selvevio.smartOfficeWeb.model.dashboards.widgets.WidgetLabel;
import com.selvevio.smartOfficeWeb.model.dashboards.widgets.WidgetTable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

public class DashboardsServletController {
	/**
	 * These constants are sent verbatim as websocket text, so the browser side must match them
	 * exactly.
	 */
	private final String NEW_EVENT="NEW_EVENT";
	private final String NEW_ALARM="NEW_ALARM";
	private final String NEW_EVENT_SCHEDULES ="NEW_EVENT_SCHEDULES";
	/**
	 * Public so that callers can pass them as the type to updateEcoDashboardGlobalCharts, which
	 * only forwards these two values.
	 */
	public final String GLOBAL_DATA_CALCULATION="GLOBAL_DATA_CALCULATION";
	public final String GLOBAL_DATA_CALCULATION_UPDATE="GLOBAL_DATA_CALCULATION_UPDATE";
	private final String ENTITY_NAME_ALARMS="ALARMS";
	private final String ENTITY_NAME_EVENTS="EVENTS";
	/**
	 * Created on the first getInstance call and shared by every socket afterwards.
	 */
	private static DashboardsServletController instance;
	
	/**
	 * A copy-on-write list: forEach walks a snapshot, so sockets that connect or close during a
	 * broadcast do not disturb the running loop.
	 */
	private List<DashboardsSocket> clients = new CopyOnWriteArrayList<>();
	
	private DashboardsServletController() {
		
	}
	
	public static DashboardsServletController getInstance() {
		if (instance == null) {
			instance = new DashboardsServletController();
		}
		return instance;
	}

	public List<DashboardsSocket> getClients() {
		return clients;
	}

	public void addClient(DashboardsSocket client) {
		this.clients.add(client);
	}
	
	public void removeClient(DashboardsSocket client) {
		if (this.clients.contains(client)) {
			this.clients.remove(client);
		}
	}
	
	/**
	 * Sends only to clients that have a selected dashboard id and whose used ids contain
	 * dataPointId. For example, a client with ids [5, 7] gets the message for data point 7 but not
	 * for 6. contains compares with equals, so boxed Long values match by value.
	 */
	public void updateWebSocketClients(String message, Long dataPointId) {
		if (!ApplicationLogic.getApplicationLogicInstance().nmpServerMode) return;
		this.clients.forEach(client -> {
			Long dashboardId = client.getSelectedDashboardId();
			if (dashboardId != null) {
				List<Long> dpsIds = client.getUsedDataPointsIds();
				if (dpsIds != null && dpsIds.contains(dataPointId)) {
					updateClient(client, message);
				}
			}		
		});
	}
	
	public void updateAboutNewEvent(Events event) {
		if (!ApplicationLogic.getApplicationLogicInstance().nmpServerMode) return;
		this.clients.forEach(client -> {
			if (client.isAnyComponentWithEvents()) {
				// predefined dashboard 3 is only notified about schedule events
				if (client.getDashboard() != null) {
					if (client.getDashboard().isPredefined() 
						&& client.getDashboard().getPredefinedId() == 3) {
						if (EventsConfig.Source.SCHEDULE.getId() == event.getEVENT_SRC()) updateClient(client, NEW_EVENT_SCHEDULES);
						// This return leaves only the lambda for this client. So predefined
						// dashboard 3 never gets NEW_EVENT, and it gets NEW_EVENT_SCHEDULES only
						// for schedule-source events.
						return;
					}
				}	
				updateClient(client, NEW_EVENT);
			}		
		});
	}
	
	public void updateAboutNewAlarm() {
		if (!ApplicationLogic.getApplicationLogicInstance().nmpServerMode) return;
		this.clients.forEach(client -> {
			if (client.isAnyComponentWithAlarms()) {
				updateClient(client, NEW_ALARM);
			}		
		});
	}
	
	/**
	 * Predefined dashboard id 1 counts as the eco dashboard. A custom dashboard, or no dashboard
	 * at all, yields false.
	 */
	public boolean isEcoDashboardClient(DashboardsSocket client) {
		if (client.getDashboard() != null) {
			// predefined eco dashboard
			if (client.getDashboard().isPredefined() 
				&& client.getDashboard().getPredefinedId() == 1) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * True when chartNodeId is the client's node itself or one of its direct children. For
	 * example, with node 4 and children 8 and 9, chart node 9 gives true and 12 gives false. With
	 * no node it is false.
	 */
	public boolean isNodeOfChartEcoDashboard (DashboardsSocket client, int chartNodeId) {
		if (client.getSoNode() == null) return false;
		
		List<Integer> ids = client.getSoNode().getChildren().stream()
				.map(el -> el.getId()).collect(Collectors.toList());
		
		if (client.getSoNode().getId() != chartNodeId 
			&& (ids.isEmpty() || !ids.contains(chartNodeId))) return false;
		
		return true;
	}
	
	public void updateEcoDashboardGlobalCharts(String type, String message) {
		if (!ApplicationLogic.getApplicationLogicInstance().nmpServerMode) return;
		this.clients.forEach(client -> {
			if (type.equals(GLOBAL_DATA_CALCULATION) 
					|| type.equals(GLOBAL_DATA_CALCULATION_UPDATE)) {
				if (isEcoDashboardClient(client)) {
					// The type and message are joined with an underscore, for example
					// "GLOBAL_DATA_CALCULATION_UPDATE_" followed by the message. Any other type
					// sends nothing.
					updateClient(client, (type + "_" + message));
				}
			}
		});
	}
	
	/**
	 * Missing or closed sessions are skipped silently. An IOException is only printed, so one
	 * failing client does not stop a broadcast loop over the others.
	 */
	public void updateClient(DashboardsSocket socket, String message) {
		if (socket.getSession() != null && socket.getSession().isOpen()) {
			try {
				socket.getSession().getRemote().sendString(message);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Marks the client for alarm or event notices when any table widget ("dd_wdg_table") or
	 * activity widget ("dd_wdg_timeline_activity") has entity name ALARMS or EVENTS. The casts
	 * assume that widgets with those keys are of those classes. Flags are only ever set to true
	 * here.
	 */
	public void checkComponentsIfWillNeedInfoAboutEventsAlarmsUpdate(Dashboard dd, DashboardsSocket client) {
		if (!dd.getCards().isEmpty()) {
			dd.getCards().forEach(card -> {
				if (!card.getWidgets().isEmpty()) {
					// Once both flags are set there is nothing left to find. This return skips the
					// rest of the current card only, so later cards exit here too.
					if (client.isAnyComponentWithAlarms() && client.isAnyComponentWithEvents()) return;
					List<Widget> tables = card.getWidgets().stream()
							.filter(w -> w.getWidgetKey().equals("dd_wdg_table"))
							.collect(Collectors.toList());
					if (!tables.isEmpty()) {
						Widget foundAlarm = tables.stream().filter(t -> {
							return ((WidgetTable)t).getEntityName().equals(ENTITY_NAME_ALARMS);
						}).findAny().orElse(null);
						if (foundAlarm != null) client.setAnyComponentWithAlarms(true);
						Widget foundEvent = tables.stream().filter(t -> {
							return ((WidgetTable)t).getEntityName().equals(ENTITY_NAME_EVENTS);
						}).findAny().orElse(null);
						if (foundEvent != null) client.setAnyComponentWithEvents(true);
					}
					List<Widget> lists = card.getWidgets().stream()
							.filter(w -> w.getWidgetKey().equals("dd_wdg_timeline_activity"))
							.collect(Collectors.toList());
					if (!lists.isEmpty()) {
						Widget foundAlarm = lists.stream().filter(t -> {
							return ((WidgetActivityList)t).getEntityName().equals(ENTITY_NAME_ALARMS);
						}).findAny().orElse(null);
						if (foundAlarm != null) client.setAnyComponentWithAlarms(true);
						Widget foundEvent = lists.stream().filter(t -> {
							return ((WidgetActivityList)t).getEntityName().equals(ENTITY_NAME_EVENTS);
						}).findAny().orElse(null);
						if (foundEvent != null) client.setAnyComponentWithEvents(true);
					}
				}
			});
		}
	}
	
	/**
	 * Rebuilds the client's data point id list from its label widgets and icon-value widgets.
	 * Those ids later decide which data point updates updateWebSocketClients forwards to the
	 * client.
	 */
	public void setDpsIdsByDpsDefsOnStart(Dashboard dd, DashboardsSocket client) {
		if (client.getUsedDataPointsIds() != null) {
			client.getUsedDataPointsIds().clear();
		}		
		List<DataPointDefinition> dpsDefs = new ArrayList<DataPointDefinition>();
		if (!dd.getCards().isEmpty()) {
			dd.getCards().forEach(card -> {
				if (!card.getWidgets().isEmpty()) {
					List<Widget> iconValues = card.getWidgets().stream()
							.filter(w -> w.getWidgetKey().equals("dd_wdg_icon_value"))
							.collect(Collectors.toList());
					if (!iconValues.isEmpty()) {
						iconValues.stream().forEach(icv -> {
							WidgetIconValue copy = (WidgetIconValue)icv;
							// Title definitions win: an icon value with non-empty title
							// definitions contributes none of its value definitions.
							if (copy.getTitleDpsDefs() != null && !copy.getTitleDpsDefs().isEmpty()) {
								dpsDefs.addAll(copy.getTitleDpsDefs());
							} else if (copy.getValueDpsDefs() != null && !copy.getValueDpsDefs().isEmpty()) {
								dpsDefs.addAll(copy.getValueDpsDefs());
							}
						});
					}
					
					List<Widget> labels = card.getWidgets().stream()
							.filter(w -> w.getWidgetKey().equals("dd_wdg_label"))
							.collect(Collectors.toList());
					if (!labels.isEmpty()) {
						labels.stream().forEach(label -> {
							WidgetLabel copy = (WidgetLabel)label;
							if (copy.getDpsDefs() != null && !copy.getDpsDefs().isEmpty()) {
								dpsDefs.addAll(copy.getDpsDefs());
							}
						});
					}
				}
			});
		}
		// The collected definitions are matched against all known data points. Only the matched
		// points' ids are kept, replacing the previous list object.
		ArrayList<DataPoint> dps = SmartOfficeModelController.getSmartOfficeModelController().getDataPointsAll();
		List<DataPoint> matchedDps = SmartOfficeModelController.getSmartOfficeModelController().findMatchedDps(dps, dpsDefs);
		List<Long> ids = matchedDps.stream().map(dp -> dp.getId()).collect(Collectors.toList());
		client.setUsedDataPointsIds(ids);
	}
}
