/*
 * JPA entity for one row of the events table. Its accessors read and write the columns directly.
 * getAsJsonObject turns a row into a display-ready JSON object: it formats the dates, gives
 * relevance, severity and source as names, keeps the numeric relevance and severity beside them,
 * and replaces the rule id with the rule's name from RulesController. toString gives a one-line
 * dump for logging.
 */
package com.selvevio.eventManager.repository.model;

import com.selvevio.eventManager.EventsConfig;
import com.selvevio.log.NmpLogManager;
import com.selvevio.smartOfficeWeb.controller.rules.RulesController;
import com.selvevio.smartOfficeWeb.model.rules.RuleEntity;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.json.Json;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;
import javax.persistence.Cacheable;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

import org.eclipse.persistence.annotations.Index;

// the events table is also written through JDBC (EventRecipient_Database: accumulation, acknowledge, delete), so
// events are read from the database, not from a shared cache
@Entity
@Cacheable(false)
@Index(columnNames = { "EVENT_TIME", "EVENT_RELEVANCE", "EVENT_SEVERITY", "EVENT_SRC", "EVENT_SRC_ID", "EVENT_TYPE" })
public class Events {
	
	// The database assigns this through an identity column on insert, so a new instance holds the
	// primitive default 0 until it is persisted.
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private long EVENT_ID;
	@Index
	private Date EVENT_TIME;
	@Index
	private long EVENT_RELEVANCE;
	@Index
	private long EVENT_SEVERITY;
	@Index
	private int EVENT_SRC;
	@Index
	private String EVENT_SRC_ID;
	@Index
	private int EVENT_TYPE;
	// This is a boxed Long, unlike the other ids, so the column can be null; getAsJsonObject
	// checks for that before looking up the rule.
	@Index
	private Long RULE_ID;
	@Index
	private long DATAPOINT_ID;
	@Index
	private long SCHEDULE_TASK_ID;
	private Date EVENT_ACK_TIME;
	private String EVENT_ACK_USER_ID;
	private String EVENT_MESSAGE;
	
	public long getEVENT_ID() {
		return EVENT_ID;
	}
	
	public String getEVENT_ACK_USER_ID()
	{
		// A null user id is returned as an empty string, so the JSON value is a string even for
		// events not yet acknowledged.
		return (EVENT_ACK_USER_ID!=null?EVENT_ACK_USER_ID:"");
	}
	public long getEVENT_RELEVANCE() {
		return EVENT_RELEVANCE;
	}
	
	public long getEVENT_SEVERITY() {
		return EVENT_SEVERITY;
	}

	public int getEVENT_SRC() {
		return EVENT_SRC;
	}

	public String getEVENT_SRC_ID() {
		return EVENT_SRC_ID;
	}

	public int getEVENT_TYPE() {
		return EVENT_TYPE;
	}

	public String getEVENT_MESSAGE() {
		return EVENT_MESSAGE;
	}
	
	
	public void setEVENT_ID(long eVENT_ID) {
		EVENT_ID = eVENT_ID;
	}
	
	
	public void setEVENT_ACK_USER_ID(String eVENT_ACK_USER_ID) {
		EVENT_ACK_USER_ID = eVENT_ACK_USER_ID;
	}
	public void setEVENT_RELEVANCE(long eVENT_RELEVANCE) {
		EVENT_RELEVANCE = eVENT_RELEVANCE;
	}
	public void setEVENT_SEVERITY(long eVENT_SEVERITY) {
		EVENT_SEVERITY = eVENT_SEVERITY;
	}
	public void setEVENT_SRC(int eVENT_SRC) {
		EVENT_SRC = eVENT_SRC;
	}
	public void setEVENT_SRC_ID(String eVENT_SRC_ID) {
		EVENT_SRC_ID = eVENT_SRC_ID;
	}
	public void setEVENT_TYPE(int eVENT_TYPE) {
		EVENT_TYPE = eVENT_TYPE;
	}
	public void setEVENT_MESSAGE(String eVENT_MESSAGE) {
		EVENT_MESSAGE = eVENT_MESSAGE;
	}
	
	
	public JsonObject getAsJsonObject()
	{
		try{
			
			// A new formatter is made on each call because SimpleDateFormat holds mutable state
			// and must not be shared between threads; it uses the JVM's default time zone.
			SimpleDateFormat ddFormatter = new SimpleDateFormat ("dd.MM.yyyy HH:mm:ss");
			
			JsonObjectBuilder jsonObjectBuilder=		Json.createObjectBuilder();
			jsonObjectBuilder.add("EVENT_ID", 		getEVENT_ID());
			// Null times become "" instead of being left out, so the EVENT_TIME and EVENT_ACK_TIME
			// keys are always present.
			jsonObjectBuilder.add("EVENT_TIME", 	EVENT_TIME!=null?ddFormatter.format(EVENT_TIME):"");				
			jsonObjectBuilder.add("EVENT_ACK_TIME", EVENT_ACK_TIME!=null?ddFormatter.format(EVENT_ACK_TIME):"");		
			jsonObjectBuilder.add("EVENT_ACK_USER_ID", 		getEVENT_ACK_USER_ID());
			// Relevance is written twice: as the text of EventsConfig.Relevance.valueOf, where
			// concatenating with "" turns a null result into "null", and as the raw number under
			// EVENT_RELEVANCE_ID.
			jsonObjectBuilder.add("EVENT_RELEVANCE",EventsConfig.Relevance.valueOf(getEVENT_RELEVANCE())+"");
			jsonObjectBuilder.add("EVENT_RELEVANCE_ID", 		getEVENT_RELEVANCE());
			jsonObjectBuilder.add("EVENT_SEVERITY", EventsConfig.Severity.valueOf(getEVENT_SEVERITY())+"");
			jsonObjectBuilder.add("EVENT_SEVERITY_ID", 		getEVENT_SEVERITY());
			// Only the source name is added; the numeric source code is not in the JSON.
			jsonObjectBuilder.add("EVENT_SRC", EventsConfig.Source.valueOf(getEVENT_SRC())+"");					
			jsonObjectBuilder.add("EVENT_SRC_ID", 	getEVENT_SRC_ID());
			jsonObjectBuilder.add("EVENT_TYPE", 	getEVENT_TYPE());
			jsonObjectBuilder.add("EVENT_MESSAGE", 	getEVENT_MESSAGE());
			jsonObjectBuilder.add("DATAPOINT_ID", 	DATAPOINT_ID);
			jsonObjectBuilder.add("SCHEDULE_TASK_ID", 	SCHEDULE_TASK_ID);
			
			// RULE_ID holds the rule's name, not its number. It is "-" when the event has no rule
			// id or when the controller returns no entity for it.
			String ruleName = "-";
			if(RULE_ID!=null) {
				RuleEntity ruleE = RulesController.getRulesController().getRuleEntity(RULE_ID);
				if(ruleE!=null) ruleName=ruleE.getName();
			}
			jsonObjectBuilder.add("RULE_ID", 	ruleName);

			return jsonObjectBuilder.build();
		}catch(Exception exc)
		{
			// Any exception while building, such as add rejecting a null String value, is logged
			// at debug level, and the method then returns null, so callers must handle a null
			// result.
			NmpLogManager.getLogManager().debugLog(exc);
		}
		return null;
	}

	public Date getEVENT_ACK_TIME() {
		return EVENT_ACK_TIME;
	}

	public void setEVENT_ACK_TIME(Date eVENT_ACK_TIME) {
		EVENT_ACK_TIME = eVENT_ACK_TIME;
	}

	public Date getEVENT_TIME() {
		return EVENT_TIME;
	}

	public void setEVENT_TIME(Date eVENT_TIME) {
		EVENT_TIME = eVENT_TIME;
	}

	public Long getRULE_ID() {
		return RULE_ID;
	}

	public void setRULE_ID(Long rULE_ID) {
		RULE_ID = rULE_ID;
	}

	// SCHEDULE_TASK_ID is not part of this string.
	@Override
	public String toString() {
		return "Events [EVENT_ID=" + EVENT_ID + ", EVENT_TIME=" + EVENT_TIME + ", EVENT_RELEVANCE=" + EVENT_RELEVANCE
				+ ", EVENT_SEVERITY=" + EVENT_SEVERITY + ", EVENT_SRC=" + EVENT_SRC + ", EVENT_SRC_ID=" + EVENT_SRC_ID
				+ ", EVENT_TYPE=" + EVENT_TYPE + ", RULE_ID=" + RULE_ID + ", DATAPOINT_ID=" + getDATAPOINT_ID()
				+ ", EVENT_ACK_TIME=" + EVENT_ACK_TIME + ", EVENT_ACK_USER_ID=" + EVENT_ACK_USER_ID
				+ ", EVENT_MESSAGE=" + EVENT_MESSAGE + "]";
	}

	public long getDATAPOINT_ID() {
		return DATAPOINT_ID;
	}

	public void setDATAPOINT_ID(long dATAPOINT_ID) {
		DATAPOINT_ID = dATAPOINT_ID;
	}

	public long getSCHEDULE_TASK_ID() {
		return SCHEDULE_TASK_ID;
	}

	public void setSCHEDULE_TASK_ID(long sCHEDULE_TASK_ID) {
		SCHEDULE_TASK_ID = sCHEDULE_TASK_ID;
	}
	
}
