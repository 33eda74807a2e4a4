/*
 * Writes event notifications to the event-manager logger as semicolon-separated lines. event()
 * handles only events that EventManager reports as auto-acknowledged, while eventAck() writes an
 * acknowledgement line with the acknowledging user and time, or "NO ACK". Both methods apply the
 * same "logType" setting from the application config: "1" logs every event, "2" logs only the SNMP
 * trap and syslog types and error messages, and any other value logs nothing. For events from a
 * device, the device name from DevicesList is added after the source id. register() adds this
 * recipient to EventManager, and unregister() only switches the logger off.
 */
package com.selvevio.eventManager;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.deviceList.DevicesList;
import com.selvevio.log.NmpLogManager;

import java.text.SimpleDateFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

public class EventRecipient_NmpLogFile extends EventRecipient
{
	/**
	 * Taken from NmpLogManager in the constructor; each write checks it for null first.
	 */
	private Logger logger = null;
	/**
	 * Day-first pattern with a 24-hour clock, used for both the event time and the acknowledge
	 * time.
	 */
	private SimpleDateFormat formatterDate = null;
	
	public EventRecipient_NmpLogFile(String recipient_id)
	{
		super(recipient_id);
		formatterDate = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
		logger = NmpLogManager.getLogManager().getEventManagerLogger();
	}
	@Override
	public void event(long timestamp, EventsConfig.Source event_source,
			String source_id, int event_type, EventsConfig.Relevance event_relevance,
			EventsConfig.Severity event_severity, long event_mode, String event_text)
	{
		//only auto acknowledged messages are written here
		if(!(EventManager.getEventManager().isAutoAckMessage(event_type, event_severity)))
			return;
		//log type "1": every message
		//log type "2": only selected event types and error messages
		if( (ApplicationLogic.getApplicationLogicInstance().getApplicationConfigData().get("logType").equals("1")) 
				|| 
				(ApplicationLogic.getApplicationLogicInstance().getApplicationConfigData().get("logType").equals("2"))
				&& (     event_type == EventsConfig.TYPE_SMARTOFFICE_SNMP_TRAP 
						|| 
						event_type == EventsConfig.TYPE_DEVICE_SNMP_TRAP
						|| 
						event_type == EventsConfig.TYPE_DEVICE_SYSLOG
						||
						EventManager.getEventManager().isErrorMessage(event_type)
					)
				)
		{
			// DateFormat.format accepts the long timestamp as a Number of epoch milliseconds. The
			// line's fields are: event time; ack text; relevance; severity; source; source id with
			// optional device name; event type; and optionally the text.
			String msg = formatterDate.format(timestamp) + ";";
			// The system counts as the acknowledger here, so the ack time is the event time
			// itself.
			msg += "(ACK by System) " + formatterDate.format(timestamp) + ";";
			msg += event_relevance.toString() + ";";
			msg += event_severity.toString() + ";";
			msg += event_source.toString() + ";";
			try
			{
				// The device entry is checked twice, for presence and for a non-null object,
				// before its name is read. Any exception in this lookup is swallowed, so the line
				// is still written with the bare source id.
				if(event_source == EventsConfig.Source.DEVICE && DevicesList.getDevicesListInstance().containsDevice(source_id) && DevicesList.getDevicesListInstance().getDeviceObject(source_id) != null)
				{
					String deviceName = DevicesList.getDevicesListInstance().getDeviceObject(source_id).getDeviceName();
					//remove all LINE BREAKs
					deviceName = deviceName.replaceAll("(\r\n|\n)", "");
					//replace any remaining line feeds with spaces
					deviceName = deviceName.replace('\n', ' ');
					//if deviceName contains only spaces, then not put "( )" after the source id
					source_id += (deviceName.replaceAll(" ", "").equals("") ? "" : " (" + deviceName + ")");
				}
			} catch (Exception e) { //continue with the plain source_id instead of the device name
			}
			// For a device with a non-blank name, this gives e.g. "dev7 (Printer)". A name made
			// only of spaces leaves just "dev7".
			msg += source_id + ";";
			msg += EventsConfig.getEventTypeString(event_type);
			// With no text the line ends at the event type, with no trailing semicolon.
			if(event_text != null)
				msg += ";" + event_text;
			if(logger != null)
				logger.info(msg);
		}
	}
	/**
	 * Unlike event(), this method has no auto-acknowledge check, so every event that passes the
	 * logType filter is written.
	 */
	public void eventAck(long timestamp, long ackTimestamp, String ackUser, EventsConfig.Source event_source,
			String source_id, int event_type, EventsConfig.Relevance event_relevance,
			EventsConfig.Severity event_severity, String event_text)
	{
		//log type "1": every message
		//log type "2": only selected event types and error messages
		if( (ApplicationLogic.getApplicationLogicInstance().getApplicationConfigData().get("logType").equals("1")) 
				|| 
				(ApplicationLogic.getApplicationLogicInstance().getApplicationConfigData().get("logType").equals("2"))
				&& (     event_type == EventsConfig.TYPE_SMARTOFFICE_SNMP_TRAP 
						|| 
						event_type == EventsConfig.TYPE_DEVICE_SNMP_TRAP
						|| 
						event_type == EventsConfig.TYPE_DEVICE_SYSLOG
						||
						EventManager.getEventManager().isErrorMessage(event_type)
					)
				)
		{
			String msg = formatterDate.format(timestamp) + ";";
			// A null ackUser writes "NO ACK", and ackTimestamp is then ignored. Otherwise, for
			// user "admin", the field reads "(ACK by admin) " followed by the formatted
			// ackTimestamp.
			msg += ((ackUser != null) ? ("(ACK by " + ackUser + ") " + formatterDate.format(ackTimestamp)) : ("NO ACK")) + ";";
			msg += event_relevance.toString() + ";";
			msg += event_severity.toString() + ";";
			msg += event_source.toString() + ";";
			try
			{
				if(event_source == EventsConfig.Source.DEVICE && DevicesList.getDevicesListInstance().containsDevice(source_id) && DevicesList.getDevicesListInstance().getDeviceObject(source_id) != null)
				{
					// The name is appended as it is here, without the line-break removal that
					// event() does.
					String deviceName = DevicesList.getDevicesListInstance().getDeviceObject(source_id).getDeviceName();
					//if deviceName contains only spaces, then not put "( )" after the source id
					source_id += (deviceName.replaceAll(" ", "").equals("") ? "" : " (" + deviceName + ")");
				}
			} catch (Exception e) {} //continue with the plain source_id instead of the device name
			msg += source_id + ";";
			msg += EventsConfig.getEventTypeString(event_type);
			if(event_text != null)
				msg += ";" + event_text;
			if(logger != null)
				logger.info(msg);
		}
	}
	@Override
	public void register()
	{
		// Registers under the id given to the constructor.
		EventManager.getEventManager().registerRecipient(this.recipient_id, this);
	}
	@Override
	public void unregister()
	{
		// Only sets the logger level to OFF, so later logger.info calls record nothing.
		// EventManager is not called, so this recipient stays registered.
		if(logger != null)
			logger.setLevel(Level.OFF);
	}
}
