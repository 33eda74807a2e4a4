/*
 * Holds one alarm's identity, severity, counters and display texts. It is built through create()
 * and then filled by the chained identity setters, each of which returns the same instance. The
 * five identity integers drive compareTo through one shared static comparator, while the static
 * compareBy factories give separate orderings by time, count, severity or a display text. After
 * creation, only the count, the last-seen time, the active flag and the display texts change; the
 * first-seen time stays fixed.
 */
package com.selvevio.networkAdministration.controller.activeAlarms;

import java.io.Serializable;
import java.util.Comparator;

/**
 * An alarm a device (G6 switch, MSP1000 chassis, 10G system) currently reports, built from its
 * traps or polled alarm tables. An alarm is identified by event group, source object, port, object
 * id and port status subcode (compareTo == 0 means the same alarm); raising it again counts it and
 * updates the last-seen time, clearing it marks it inactive. Kept per device in DeviceObject.
 */
public class ActiveAlarm implements Serializable, Comparable<ActiveAlarm> {

	private static final long serialVersionUID = 1L;

	/**
	 * Identity fields start at -1, so a part that is never set still takes part in compareTo as
	 * -1, and two alarms that both leave it unset match on it.
	 */
	private int eventGroup = -1;
	private int objSource = -1;
	private int objPortId = -1;
	private int objObjectId = -1;
	private int portStatusSubcode = -1;
	/**
	 * Severity is not part of the identity, so the same alarm raised with another severity still
	 * compares as 0.
	 */
	private long eventSeverity;

	/**
	 * Fixed at construction and without a setter, so compareByFirstSeenTimestamp orders alarms by
	 * when each instance was created.
	 */
	private final long firstSeenTimestamp;
	private long lastSeenTimestamp;
	private int count = 1;
	private boolean active = true;

	private String deviceIpAddress = "";
	private String deviceName = "";
	private String module = "";
	private String port = "";
	private String portAlias = "";
	private String description = "";

	/**
	 * Reachable only through create(); both timestamps take the same clock reading, so a new alarm
	 * has equal first and last seen times.
	 */
	private ActiveAlarm() {
		firstSeenTimestamp = System.currentTimeMillis();
		lastSeenTimestamp = firstSeenTimestamp;
	}

	/** @return a new active alarm, first and last seen now, counted once */
	public static ActiveAlarm create() {
		return new ActiveAlarm();
	}

	// identification (builder style)
	public ActiveAlarm setEventGroup(int eventGroup) {
		this.eventGroup = eventGroup;
		return this;
	}

	public ActiveAlarm setObjSource(int objSource) {
		this.objSource = objSource;
		return this;
	}

	public ActiveAlarm setObjPortId(int objPortId) {
		this.objPortId = objPortId;
		return this;
	}

	public ActiveAlarm setObjObjectId(int objObjectId) {
		this.objObjectId = objObjectId;
		return this;
	}

	public ActiveAlarm setPortStatusSubcode(int portStatusSubcode) {
		this.portStatusSubcode = portStatusSubcode;
		return this;
	}

	public ActiveAlarm setEventSeverity(long eventSeverity) {
		this.eventSeverity = eventSeverity;
		return this;
	}

	public int getEventGroup() {
		return eventGroup;
	}

	public int getObjSource() {
		return objSource;
	}

	public int getObjPortId() {
		return objPortId;
	}

	public int getObjObjectId() {
		return objObjectId;
	}

	public int getPortStatusSubcode() {
		return portStatusSubcode;
	}

	public long getEventSeverity() {
		return eventSeverity;
	}

	// state
	public long getFirstSeenTimestamp() {
		return firstSeenTimestamp;
	}

	public long getLastSeenTimestamp() {
		return lastSeenTimestamp;
	}

	/** Marks the alarm as seen now. */
	public void setLastSeenTimestamp() {
		// Takes no argument: the time is always read from the clock here, so callers cannot record
		// an earlier or later time.
		lastSeenTimestamp = System.currentTimeMillis();
	}

	public int getCount() {
		return count;
	}

	public void increaseCount() {
		count++;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	// display
	public String getDeviceIpAddress() {
		return deviceIpAddress;
	}

	public void setDeviceIpAddress(String deviceIpAddress) {
		this.deviceIpAddress = deviceIpAddress;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getModule() {
		return module;
	}

	public void setModule(String module) {
		this.module = module;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public String getPortAlias() {
		return portAlias;
	}

	public void setPortAlias(String portAlias) {
		this.portAlias = portAlias;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/** Orders by the identifying fields; 0 means the same alarm. */
	@Override
	public int compareTo(ActiveAlarm o) {
		// equals and hashCode are not overridden, so only sorted collections or explicit compareTo
		// checks treat two instances with the same identity as one alarm.
		return IDENTITY.compare(this, o);
	}

	/**
	 * Compares field by field in this order, each field deciding only on a tie of the earlier
	 * ones: groups 2 and 3 are ordered by group alone, whereas two alarms in group 2 with sources
	 * 5 and 7 are ordered by source.
	 */
	private static final Comparator<ActiveAlarm> IDENTITY = Comparator.comparingInt(ActiveAlarm::getEventGroup)
			.thenComparingInt(ActiveAlarm::getObjSource)
			.thenComparingInt(ActiveAlarm::getObjPortId)
			.thenComparingInt(ActiveAlarm::getObjObjectId)
			.thenComparingInt(ActiveAlarm::getPortStatusSubcode);

	private static Comparator<ActiveAlarm> byText(java.util.function.Function<ActiveAlarm, String> f) {
		// Texts compare ignoring case, so "Port1" and "port1" tie, and a null text stored through
		// a display setter sorts before any string instead of throwing.
		return Comparator.comparing(f, Comparator.nullsFirst(String.CASE_INSENSITIVE_ORDER));
	}

	/**
	 * Every factory returns an ascending comparator; calling reversed() on it gives newest,
	 * highest or last-in-text order first.
	 */
	public static Comparator<ActiveAlarm> compareByFirstSeenTimestamp() {
		return Comparator.comparingLong(ActiveAlarm::getFirstSeenTimestamp);
	}

	public static Comparator<ActiveAlarm> compareByLastSeenTimestamp() {
		return Comparator.comparingLong(ActiveAlarm::getLastSeenTimestamp);
	}

	public static Comparator<ActiveAlarm> compareByCount() {
		return Comparator.comparingInt(ActiveAlarm::getCount);
	}

	public static Comparator<ActiveAlarm> compareByDeviceIpAddress() {
		return byText(ActiveAlarm::getDeviceIpAddress);
	}

	public static Comparator<ActiveAlarm> compareByDeviceName() {
		return byText(ActiveAlarm::getDeviceName);
	}

	/**
	 * Orders by the raw severity number, ascending, independent of the identity order.
	 */
	public static Comparator<ActiveAlarm> compareBySeverity() {
		return Comparator.comparingLong(ActiveAlarm::getEventSeverity);
	}

	public static Comparator<ActiveAlarm> compareByModule() {
		return byText(ActiveAlarm::getModule);
	}

	public static Comparator<ActiveAlarm> compareByPort() {
		return byText(ActiveAlarm::getPort);
	}

	public static Comparator<ActiveAlarm> compareByPortAlias() {
		return byText(ActiveAlarm::getPortAlias);
	}

	public static Comparator<ActiveAlarm> compareByDescription() {
		return byText(ActiveAlarm::getDescription);
	}
}
