package com.selvevio.client_server.server.launcher.websockets.dashboards;

import com.selvevio.smartOffice.model.smartOfficeModel.SmartOfficeNode;
import com.selvevio.smartOfficeWeb.model.dashboards.Dashboard;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.jetty.websocket.api.Session;
import org.eclipse.jetty.websocket.api.WebSocketAdapter;

/**
 * One instance per websocket connection. It registers itself with the controller singleton on
 * connect and removes itself on close.
 */
public class DashboardsSocket extends WebSocketAdapter
{
    private Session session;
    private Long dashboardId;
    private Dashboard dashboard;
    /**
     * Null until set. The controller then skips data-point updates for this client.
     */
    private List<Long> usedDataPointsIds;
    /**
     * These flags are set only by the controller's component check. They decide whether alarm and
     * event notices are sent to this client.
     */
    private boolean anyComponentWithAlarms;
    private boolean anyComponentWithEvents;
    private int refreshInterval;
    private SmartOfficeNode soNode;
    private ConcurrentHashMap<String, Integer> executionCounter;
    
    @Override
    public void onWebSocketConnect(Session sess)
    {
        super.onWebSocketConnect(sess);
        this.setSession(sess);
        DashboardsServletController.getInstance().addClient(this);
    }
    
    @Override
    public void onWebSocketText(String message)
    {
        super.onWebSocketText(message);
    }
    
    @Override
    public void onWebSocketClose(int statusCode,String reason)
    {
        super.onWebSocketClose(statusCode,reason);
        // Without this removal the controller would keep the socket and visit it on every
        // broadcast.
        DashboardsServletController.getInstance().removeClient(this);
    }
    
    @Override
    public void onWebSocketError(Throwable cause)
    {
        super.onWebSocketError(cause);
        // Errors are only printed here. Removal from the controller happens only in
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
