package com.selvevio.client_server.server.launcher.websockets.dataPoints;

/**
 * Sends a data point's new state to the data point web sockets that show its room.
 */
public class DataPointsServletController {

	private static DataPointsServletController instance;

	private DataPointsServletController() {
	}

	public static synchronized DataPointsServletController getInstance() {
		if (instance == null)
			instance = new DataPointsServletController();
		return instance;
	}

	/** message: the data point's JSON; roomId: its room (null when it has none); dpId: its id. */
	public void updateWebSocketClients(String message, Integer roomId, long dpId) {
		// Returns before looking at any socket when no data point page watches this id.
		if (!ServerWebSockets.isDpQueried(dpId))
			return;
		for (DataPointsSocket socket : ServerWebSockets.dpsSockets) {
			// A socket gets the message when it watches the id or shows the data point's room.
			// Closed sessions are skipped but stay in the list.
			if (socket.getSession() != null && socket.getSession().isOpen()
					&& (socket.getDpsIds().contains(dpId) || (roomId != null && roomId.equals(socket.getSelectedRoomId()))))
				socket.getSession().getRemote().sendStringByFuture(message);
		}
	}
}
