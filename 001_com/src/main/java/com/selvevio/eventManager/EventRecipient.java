package com.selvevio.eventManager;

/**
 * A receiver of the events the EventManager hands out (log file, GUI table, database, e-mail,
 * syslog server, SNMP traps). Each recipient is registered under its id.
 */
public abstract class EventRecipient {

	/** the id the recipient is registered under */
	protected String recipient_id;

	/**
	 * The event manager registers recipients under this id, so it should be unique among
	 * recipients.
	 */
	public EventRecipient(String recipient_id) {
		this.recipient_id = recipient_id;
	}

	public String getRecipient_id() {
		return recipient_id;
	}

	/** Receives one event. */
	public abstract void event(long timestamp, EventsConfig.Source event_source, String source_id, int event_type,
			EventsConfig.Relevance event_relevance, EventsConfig.Severity event_severity, long event_mode, String event_text);

	/** Registers the recipient at the event manager. */
	public void register() {
		// Registering alone enables no notification type. The shown recipients each check their
		// flag in event_mode themselves.
		EventManager.getEventManager().registerRecipient(recipient_id, this);
	}

	/** Releases what the recipient holds; called by the event manager when it is removed. */
	public abstract void unregister();
}
