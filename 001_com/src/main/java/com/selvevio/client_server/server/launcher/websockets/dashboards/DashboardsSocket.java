/*
 * A Jetty websocket endpoint with one instance per dashboard connection, holding that client's
 * dashboard state for DashboardsServletController to read. Connecting registers the instance with
 * the controller and closing unregisters it. A text message selects the dashboard, node and
 * refresh interval, recomputes the client's alarm/event flags and data point ids, and echoes the
 * accepted values.
 */
package com.selvevio.client_server.server.launcher.websockets.dashboards;

import com.selvevio.log.NmpLogManager;
import com.selvevio.smartOffice.controller.SmartOfficeModelController;
import com.selvevio.smartOffice.model.smartOfficeModel.SmartOfficeNode;
import com.selvevio.smartOfficeWeb.controller.dashboards.DashboardController;
import com.selvevio.smartOfficeWeb.model.dashboards.Dashboard;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.jetty.websocket.api.Session;
import org.eclipse.jetty.websocket.api.WebSocketAdapter;
import org.json.JSONObject;

public class DashboardsSocket extends WebSocketAdapter
{
    private Session session;
    /**
     * Set from every message carrying a dashboardId, even when no dashboard with that id exists.
     */
    private Long dashboardId;
    private Dashboard dashboard;
    /**
     * Stays null until a matching dashboard is selected, and is replaced by the controller on each
     * selection.
     */
    private List<Long> usedDataPointsIds;
    /**
     * Set by the controller's widget scan; it decides whether alarm broadcasts reach this client.
     */
    private boolean anyComponentWithAlarms;
    /**
     * Set by the controller's widget scan; it decides whether event broadcasts reach this client.
     */
    private boolean anyComponentWithEvents;
    /**
     * Stays 0 until a message sets it, and is echoed back to the client.
     */
    private int refreshInterval;
    private SmartOfficeNode soNode;
    /**
     * Created on the first text message and kept across later messages.
     */
    private ConcurrentHashMap<String, Integer> executionCounter;
    
    @Override
    public void onWebSocketConnect(Session sess)
    {
        super.onWebSocketConnect(sess);
        this.setSession(sess);
        // The session is stored before the client is registered, so a broadcast can reach it as
        // soon as it is in the list.
        DashboardsServletController.getInstance().addClient(this);
    }
    
    @Override
    public void onWebSocketText(String message)
    {
        super.onWebSocketText(message);
        // The client names the dashboard it shows, the node it shows it for and its refresh interval
        // in seconds, e.g. {"dashboardId":1,"nodeId":11,"refreshInterval":30}, and from then on gets
        // the updates the dashboard's widgets need; the values taken are sent back to confirm them.
        try {
            JSONObject obj = new JSONObject(message);
            DashboardsServletController ctrl = DashboardsServletController.getInstance();
            if (obj.has("dashboardId")) {
                long id = obj.getLong("dashboardId");
                List<Dashboard> dashboards = DashboardController.getDashboardController().getDashboards();
                // The id is stored before the lookup. An unknown id therefore still counts as
                // selected while the dashboard stays null and the flags and ids keep their earlier
                // values.
                this.setSelectedDashboardId(id);
                this.setDashboard(dashboards == null ? null
                        : dashboards.stream().filter(d -> d.getId() == id).findFirst().orElse(null));
                // Both scans read the dashboard's cards, so they run only when a dashboard was
                // found.
                if (this.dashboard != null) {
                    ctrl.checkComponentsIfWillNeedInfoAboutEventsAlarmsUpdate(this.dashboard, this);
                    ctrl.setDpsIdsByDpsDefsOnStart(this.dashboard, this);
                }
            }
            if (obj.has("nodeId"))
                this.setSoNode(SmartOfficeModelController.getSmartOfficeModelController().findNodeById(obj.getLong("nodeId")));
            if (obj.has("refreshInterval"))
                this.setRefreshInterval(obj.getInt("refreshInterval"));
            if (this.executionCounter == null)
                this.setExecutionCounter(new ConcurrentHashMap<String, Integer>());
            // the eco dashboard's power charts are recalculated every 5 seconds while it is shown
            if (ctrl.isEcoDashboardClient(this))
                ChartsUpdateScheduler.getScheduleInstance().launchSchedulerToUpdateEcoDashboardCharts();
            // JSONObject.NULL makes a missing dashboard or node come out as JSON null rather than
            // dropping the key.
            this.session.getRemote().sendString(new JSONObject().put("dashboardId", this.dashboard != null ? this.dashboard.getId() : JSONObject.NULL)
                    .put("nodeId", this.soNode != null ? this.soNode.getId() : JSONObject.NULL)
                    .put("refreshInterval", this.refreshInterval).toString());
        } catch (Exception e) {
            NmpLogManager.getLogManager().debugLog(e);
        }
    }
    
    @Override
    public void onWebSocketClose(int statusCode,String reason)
    {
        super.onWebSocketClose(statusCode,reason);
        // Removing the client stops further broadcasts to this closed session.
        DashboardsServletController.getInstance().removeClient(this);
    }
    
    @Override
    public void onWebSocketError(Throwable cause)
    {
        super.onWebSocketError(cause);
        // Errors are only printed. Removal from the client list happens only through
        // onWebSocketClose.
        cause.printStackTrace(System.err);
    }
    
	public Session getSession() {
		return session;
	}

	public void setSession(Session session) {
		this.session = session;
	}
	
	public Long getSelectedDashboardId() {
		return dashboardId;
	}

	public void setSelectedDashboardId(Long dashboardId) {
		this.dashboardId = dashboardId;
	}

	public List<Long> getUsedDataPointsIds() {
		return usedDataPointsIds;
	}

	public void setUsedDataPointsIds(List<Long> usedDataPointsIds) {
		this.usedDataPointsIds = usedDataPointsIds;
	}

	public boolean isAnyComponentWithAlarms() {
		return anyComponentWithAlarms;
	}

	public void setAnyComponentWithAlarms(boolean anyComponentWithAlarms) {
		this.anyComponentWithAlarms = anyComponentWithAlarms;
	}

	public boolean isAnyComponentWithEvents() {
		return anyComponentWithEvents;
	}

	public void setAnyComponentWithEvents(boolean anyComponentWIthEvents) {
		this.anyComponentWithEvents = anyComponentWIthEvents;
	}

	public Dashboard getDashboard() {
		return dashboard;
	}

	public void setDashboard(Dashboard dashboard) {
		this.dashboard = dashboard;
	}

	public SmartOfficeNode getSoNode() {
		return soNode;
	}

	public void setSoNode(SmartOfficeNode node) {
		this.soNode = node;
	}

	public int getRefreshInterval() {
		return refreshInterval;
	}

	public void setRefreshInterval(int refreshInterval) {
		this.refreshInterval = refreshInterval;
	}
	
	public ConcurrentHashMap<String, Integer> getExecutionCounter() {
		return executionCounter;
	}

	public void setExecutionCounter(ConcurrentHashMap<String, Integer> executionCounter) {
		this.executionCounter = executionCounter;
	}
	
}
