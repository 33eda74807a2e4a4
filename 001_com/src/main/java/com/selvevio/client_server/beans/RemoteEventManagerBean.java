/*
 * Stateless bean in which each call fetches the event manager singleton again. The four database
 * calls go through one lookup helper and do nothing when it yields null; in that case the counter
 * call returns null.
 */
package com.selvevio.client_server.beans;

import com.selvevio.eventManager.EventManager;
import com.selvevio.eventManager.EventRecipient_Database;
import com.selvevio.eventManager.EventsConfig;

import java.util.HashMap;

import javax.ejb.Remote;
import javax.ejb.Stateless;

/**
 * Server side of the NMP Client's event log: events raised by a client enter the server's event
 * manager; counting, acknowledging and deleting work on the server's event database recipient.
 */
@Stateless
@Remote
public class RemoteEventManagerBean implements RemoteEventManager {

	private EventRecipient_Database getDatabaseRecipient() {
		// The recipient registered under the standard database id is cast to the database type,
		// and callers treat a null result as no database.
		return (EventRecipient_Database) EventManager.getEventManager().getEventRecipient(EventManager.EVENT_RECIPIENT_STANDARD_DB_ID);
	}

	@Override
	public void remoteEvent(EventsConfig.Source eventSource, String sourceId, int eventType, String eventText) {
		EventManager eventManager = EventManager.getEventManager();
		// The event configuration is looked up on the same manager by the same event type, then
		// passed along with the client's source, id and text.
		eventManager.event(eventSource, sourceId, eventType, eventManager.getEventConfiguration(eventType), eventText, true);
	}

	@Override
	public HashMap<Integer, Long> getEventCounters(String searchIn) {
		EventRecipient_Database database = getDatabaseRecipient();
		return database != null ? database.getEventCounters(searchIn) : null;
	}

	@Override
	public void ackEvents(Long[] eventIds, String user) {
		EventRecipient_Database database = getDatabaseRecipient();
		if (database != null) {
			database.ackEvents(eventIds, user);
		}
	}

	@Override
	public void ackFilteredEvents(String updateWhere, String user) {
		EventRecipient_Database database = getDatabaseRecipient();
		if (database != null) {
			database.ackFilteredEvents(updateWhere, user);
		}
	}

	@Override
	public void deleteFilteredEvents(String query, String user) {
		EventRecipient_Database database = getDatabaseRecipient();
		if (database != null) {
			database.deleteFilteredEvents(query, user);
		}
	}
}
