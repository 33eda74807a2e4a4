package com.selvevio.client_server.server.launcher.websockets.dataPoints;

import com.selvevio.client_server.server.launcher.websockets.deviceAction.DeviceActionSocket;
import com.selvevio.client_server.server.launcher.websockets.deviceDiscovery.DeviceDiscoverySocket;
import com.selvevio.client_server.server.launcher.websockets.devices.DevicesSocket;
import com.selvevio.smartOffice.model.smartOfficeModel.DataPoint;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.json.Json;
import javax.json.JsonArrayBuilder;

/**
 * The open web sockets of the devices, device action, device discovery and data point pages, and
 * the data points the data point pages watch: for each watched data point the number of sockets
 * watching it.
 */
public class ServerWebSockets {

	/**
	 * These lists are the same objects that the devices, device action and device discovery
	 * controllers use as their client lists.
	 */
	public static final List<DevicesSocket> devicesSockets = new CopyOnWriteArrayList<>();
	public static final List<DeviceActionSocket> deviceActionSockets = new CopyOnWriteArrayList<>();
	public static final List<DeviceDiscoverySocket> deviceDiscoverySockets = new CopyOnWriteArrayList<>();
	public static final List<DataPointsSocket> dpsSockets = new CopyOnWriteArrayList<>();

	/** Data point id -> number of sockets watching it. */
	private static final Map<Long, Integer> queriesIntervalMAP = new ConcurrentHashMap<>();
	/** Ids of the data points whose changes are sent to the data point sockets. */
	private static final Set<Long> dpsToQuery = ConcurrentHashMap.newKeySet();

	/** The data points as a JSON array of their JSON objects. */
	public static String dpsToJSON(List<DataPoint> dataPoints) {
		JsonArrayBuilder array = Json.createArrayBuilder();
		for (DataPoint dp : dataPoints)
			array.add(dp.getAsJsonObject());
		return array.build().toString();
	}

	/** Sends the socket the current state of each of the data points. */
	public static void launchInitialDpsHistoryQuery(DataPointsSocket socket, List<Long> dpsIds) {
		// Expects the socket's session to be set already.
		for (DataPoint dp : DataPointDAO.findDataPointsByIds(dpsIds))
			socket.getSession().getRemote().sendStringByFuture(dp.getAsJsonObject().toString());
	}

	/**
	 * Adds the ids whatever their counts are; removeDpsToQuery is the only place they leave the
	 * set.
	 */
	public static void addDpsToQuery(List<Long> dpsIds) {
		dpsToQuery.addAll(dpsIds);
	}

	/** Stops sending changes of the data points that no socket watches any more. */
	public static void removeDpsToQuery(List<Long> dpsIds) {
		// Only ids with no count left are removed, so call decrementQueriesIntervalMAP first. With
		// two sockets on id 5, the count drops from 2 to 1 and id 5 stays.
		for (Long id : dpsIds)
			if (!queriesIntervalMAP.containsKey(id))
				dpsToQuery.remove(id);
	}

	public static void incrementQueriesIntervalMAP(List<Long> dpsIds) {
		for (Long id : dpsIds)
			queriesIntervalMAP.merge(id, 1, Integer::sum);
	}

	public static void decrementQueriesIntervalMAP(List<Long> dpsIds) {
		// A count of 1 is removed instead of set to 0, so the map never holds zero and containsKey
		// means at least one watcher.
		for (Long id : dpsIds)
			queriesIntervalMAP.computeIfPresent(id, (k, count) -> count > 1 ? count - 1 : null);
	}

	/** true when a data point socket watches the data point. */
	public static boolean isDpQueried(long dpId) {
		// Reads the set, not the counts.
		return dpsToQuery.contains(dpId);
	}
}
