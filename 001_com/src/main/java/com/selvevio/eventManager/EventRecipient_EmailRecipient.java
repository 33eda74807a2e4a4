package com.selvevio.eventManager;

import com.selvevio.network.EmailDelivery;

import java.text.SimpleDateFormat;

/**
 * Queues an e-mail notification for each event whose configuration has the e-mail flag
 * (EventsConfig.NOTIFY_EMAIL_ENABLED); EmailDelivery sends the queue.
 */
public class EventRecipient_EmailRecipient extends EventRecipient {

	private final SimpleDateFormat formatterDate = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");

	public EventRecipient_EmailRecipient(String recipient_id) {
		super(recipient_id);
	}

	@Override
	public void event(long timestamp, EventsConfig.Source event_source, String source_id, int event_type,
			EventsConfig.Relevance event_relevance, EventsConfig.Severity event_severity, long event_mode, String event_text) {
		if ((event_mode & EventsConfig.NOTIFY_EMAIL_ENABLED) == 0) {
			return;
		}
		String line;
		// SimpleDateFormat is not thread-safe. The lock lets event() run on several threads at
		// once.
		synchronized (formatterDate) {
			line = formatterDate.format(timestamp);
		}
		// One line, separated by semicolons: date, relevance, severity, source, source id and
		// type. The text is appended only when not null.
		line += ";" + event_relevance + ";" + event_severity + ";" + event_source + ";" + source_id + ";"
				+ EventsConfig.getEventTypeString(event_type) + (event_text != null ? ";" + event_text : "");
		EmailDelivery.getEmailDelivery(false).addMessage(line);
	}

	@Override
	public void unregister() {
		// queued notifications stay with EmailDelivery, which sends them at its next run
	}
}
