/*
 * Holds one time entry of a schedule as a JPA row in the APP schema, linked to its
 * ScheduleDefinition through parentDefinition, which owns that relation. The start, end, repeat
 * and end-rule fields are plain values with defaults, passed through accessors without checks. The
 * code enforces no agreement between the flags (hasEndDate, repeat, endsValue) and the values they
 * govern, so keeping them consistent is up to the callers.
 */
package com.selvevio.smartOfficeWeb.model.scheduler;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.selvevio.smartOfficeWeb.helpers.EndsValue;
import com.selvevio.smartOfficeWeb.helpers.RecurrentType;
import com.selvevio.smartOfficeWeb.helpers.ScheduleWeekdays;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * One time entry of a schedule definition: a start (and optional end) time in a time zone, either
 * once or repeating (daily every n days, weekly on weekdays, monthly every n months, yearly) until
 * it ends never, on a date or after a number of occurrences.
 */
@Entity
@Table(schema = "APP")
public class ScheduleSubDefinition {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long scheduleSubDefinitionID;

	private String subDefName;

	/**
	 * These fields hold instants only, and the zone is stored beside them because a Date carries
	 * no time zone of its own.
	 */
	private Date dateTimeStart;
	private Date dateTimeEnd;
	private boolean hasEndDate;
	/** Time zone id, for example "Europe/Berlin". */
	private String zone;

	private boolean repeat;
	/**
	 * The constant name is stored, so renaming a RecurrentType constant leaves existing rows
	 * unmappable, while reordering the constants does no harm.
	 */
	@Enumerated(EnumType.STRING)
	private RecurrentType recurrentType;
	/**
	 * Both counts start at 1, so an entry built without setting them steps by one day or one
	 * month.
	 */
	private int everyDayCount = 1;
	private int everyMonthCount = 1;
	/**
	 * The weekdays live in a separate collection table that is loaded with the entry, and the
	 * following annotation stores each element by its constant name.
	 */
	@ElementCollection(fetch = FetchType.EAGER)
	@Enumerated(EnumType.STRING)
	private List<ScheduleWeekdays> weekdays = new ArrayList<>();

	/**
	 * The end rule starts as Never, so an entry ends only once a caller picks another value.
	 * endsOn stays null and endsAfterOccurences stays 0 until they are set.
	 */
	@Enumerated(EnumType.STRING)
	private EndsValue endsValue = EndsValue.Never;
	private Date endsOn;
	private int endsAfterOccurences;

	/**
	 * Hidden from JSON because the parent's definitions list holds this entry again, and following
	 * both directions would recurse without end.
	 */
	@JsonIgnore
	@ManyToOne
	private ScheduleDefinition parentDefinition;

	public Long getScheduleSubDefinitionID() { return scheduleSubDefinitionID; }

	public void setScheduleSubDefinitionID(Long scheduleSubDefinitionID) { this.scheduleSubDefinitionID = scheduleSubDefinitionID; }

	public String getSubDefName() { return subDefName; }

	public void setSubDefName(String subDefName) { this.subDefName = subDefName; }

	public Date getDateTimeStart() { return dateTimeStart; }

	public void setDateTimeStart(Date dateTimeStart) { this.dateTimeStart = dateTimeStart; }

	public Date getDateTimeEnd() { return dateTimeEnd; }

	public void setDateTimeEnd(Date dateTimeEnd) { this.dateTimeEnd = dateTimeEnd; }

	public boolean isHasEndDate() { return hasEndDate; }

	public void setHasEndDate(boolean hasEndDate) { this.hasEndDate = hasEndDate; }

	public String getZone() { return zone; }

	public void setZone(String zone) { this.zone = zone; }

	public boolean isRepeat() { return repeat; }

	public void setRepeat(boolean repeat) { this.repeat = repeat; }

	public RecurrentType getRecurrentType() { return recurrentType; }

	public void setRecurrentType(RecurrentType recurrentType) { this.recurrentType = recurrentType; }

	public int getEveryDayCount() { return everyDayCount; }

	public void setEveryDayCount(int everyDayCount) { this.everyDayCount = everyDayCount; }

	public int getEveryMonthCount() { return everyMonthCount; }

	public void setEveryMonthCount(int everyMonthCount) { this.everyMonthCount = everyMonthCount; }

	public List<ScheduleWeekdays> getWeekdays() { return weekdays; }

	public void setWeekdays(List<ScheduleWeekdays> weekdays) { this.weekdays = weekdays; }

	public EndsValue getEndsValue() { return endsValue; }

	public void setEndsValue(EndsValue endsValue) { this.endsValue = endsValue; }

	public Date getEndsOn() { return endsOn; }

	public void setEndsOn(Date endsOn) { this.endsOn = endsOn; }

	public int getEndsAfterOccurences() { return endsAfterOccurences; }

	public void setEndsAfterOccurences(int endsAfterOccurences) { this.endsAfterOccurences = endsAfterOccurences; }

	public ScheduleDefinition getParentDefinition() { return parentDefinition; }

	public void setParentDefinition(ScheduleDefinition parentDefinition) { this.parentDefinition = parentDefinition; }
}
