/*
 * Serves one client's data-point feed. The client sends a room id as text and gets back that
 * room's data points as JSON, and the socket then moves its monitored ids from the old room to the
 * new one. The socket sits in ServerWebSockets.dpsSockets from connect to close. Each id list it
 * registers with ServerWebSockets is released on the next room change or on close.
 */
package com.selvevio.client_server.server.launcher.websockets.dataPoints;

import com.selvevio.smartOffice.model.smartOfficeModel.DataPoint;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jetty.websocket.api.Session;
import org.eclipse.jetty.websocket.api.WebSocketAdapter;

public class DataPointsSocket extends WebSocketAdapter {

    private Session session;
    private Integer selectedRoomId;
    private List<Long> dpsIds;

    @Override
    public void onWebSocketConnect(Session sess) {
        super.onWebSocketConnect(sess);
        this.session = sess;
        // -1 stands until the first room message arrives. The empty list means a close before any
        // message passes nothing to the decrement and remove calls.
        this.selectedRoomId = -1;
        this.dpsIds = new ArrayList<>();
        ServerWebSockets.dpsSockets.add(this);
        System.out.println("dataPoints web socket connected: " + sess);
    }

    @Override
    public void onWebSocketText(String dpsMessage) {
        super.onWebSocketText(dpsMessage);
        // the message carries the id of the selected room
        this.selectedRoomId = Integer.parseInt(dpsMessage);
        List<DataPoint> roomDataPoints = DataPointDAO.findDataPoints(this.selectedRoomId);
        // then send the data points
        this.session.getRemote().sendStringByFuture(ServerWebSockets.dpsToJSON(roomDataPoints));
        // stop monitoring the data points of the previously selected room
        ServerWebSockets.decrementQueriesIntervalMAP(this.dpsIds);
        ServerWebSockets.removeDpsToQuery(this.dpsIds);
        // and start to monitor the value of those data points
        this.dpsIds = roomDataPoints.stream()
                .map(dp -> dp.getId())
                .collect(Collectors.toList());
        // Registering the new list means the next room change or close releases exactly these ids.
        ServerWebSockets.launchInitialDpsHistoryQuery(this, this.dpsIds);
        ServerWebSockets.addDpsToQuery(this.dpsIds);
        ServerWebSockets.incrementQueriesIntervalMAP(this.dpsIds);
    }

    @Override
    public void onWebSocketClose(int statusCode, String reason) {
        super.onWebSocketClose(statusCode, reason);
        ServerWebSockets.dpsSockets.remove(this);
        // reset queriesIntervalsMAP values
        ServerWebSockets.decrementQueriesIntervalMAP(dpsIds);
        ServerWebSockets.removeDpsToQuery(dpsIds);
        System.out.println("dataPoints Socket Closed: [" + statusCode + "] " + reason);
    }

    @Override
    public void onWebSocketError(Throwable cause) {
        super.onWebSocketError(cause);
        cause.printStackTrace(System.err);
    }


    public Session getSession() {
        return this.session;
    }

    public void setSession(Session session) {
        this.session = session;
    }

    public Integer getSelectedRoomId() {
        return selectedRoomId;
    }

    public void setSelectedRoomId(Integer selectedRoomId) {
        this.selectedRoomId = selectedRoomId;
    }

    public List<Long> getDpsIds() {
        return dpsIds;
    }

    public void setDpsIds(List<Long> dpsIds) {
        this.dpsIds = dpsIds;
    }
}
