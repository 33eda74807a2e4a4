package com.selvevio.client_server.beans;

import com.selvevio.eventManager.EventsConfig;

import java.util.HashMap;

/**
 * Remote interface of the RemoteEventManager EJB: events raised by an NMP Client and event
 * acknowledgement and deletion in the NMP Server's event database.
 */
public interface RemoteEventManager {

	void remoteEvent(EventsConfig.Source eventSource, String sourceId, int eventType, String eventText);

	/**
	 * Null when the server has no standard database event recipient.
	 */
	HashMap<Integer, Long> getEventCounters(String searchIn);

	/**
	 * Does nothing when the server has no database event recipient.
	 */
	void ackEvents(Long[] eventIds, String user);

	void ackFilteredEvents(String updateWhere, String user);

	void deleteFilteredEvents(String query, String user);
}
