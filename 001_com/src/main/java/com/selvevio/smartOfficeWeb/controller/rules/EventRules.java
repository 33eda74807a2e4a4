package com.selvevio.smartOfficeWeb.controller.rules;

import ch.maxant.rules.CompileException;
import ch.maxant.rules.DuplicateNameException;
import ch.maxant.rules.ParseException;
import ch.maxant.rules.Rule;

import com.selvevio.eventManager.EventsConfig;
import com.selvevio.eventManager.activeAlarms.controller.ActiveAlarmsController;
import com.selvevio.eventManager.activeAlarms.controller.AlarmCategoryController;
import com.selvevio.eventManager.activeAlarms.model.AlarmCategory;
import com.selvevio.eventManager.repository.controller.EventsController;
import com.selvevio.eventManager.repository.model.Events;
import com.selvevio.log.NmpLogManager;
import com.selvevio.smartOffice.model.smartOfficeModel.DataPoint;
import com.selvevio.smartOfficeWeb.model.rules.RuleEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The event rules of the smart building: keeps the rules engine (RulesManager) in step with the
 * stored rules and checks each data point value change against it. When active rules match a data
 * point, the one with the highest priority raises a rule event and an active alarm for the point
 * (once, while the alarm stands); when none matches any more, the point's alarm is cancelled.
 * <p>
 * A rule's outcome is JSON with an "eventAction" object. Besides "alarmCategory" (read by the
 * event filters) it may give the event's "severity" (a severity name or id, WARNING when absent),
 * "message" (the rule name when absent), "requireAck" (true when absent) and "actions" (names of
 * EventsController.Action: SEND_SYSLOG, SEND_SNMP_TRAP, SEND_EMAIL).
 */
public class EventRules {

	/** Event type of rule events, the type under which their cancellation is logged too. */
	static final int RULE_EVENT_TYPE = 32;

	/**
	 * Created on first call to getEventRules and kept for the life of the class.
	 */
	private static EventRules eventRules = null;

	private final RulesManager rulesManager = new RulesManager();
	/**
	 * True once the engine holds the rules. A failed load leaves it false, so the next
	 * ensureEngine call tries again.
	 */
	private boolean engineReady = false;

	private EventRules() {
	}

	public static synchronized EventRules getEventRules() {
		if (eventRules == null) {
			eventRules = new EventRules();
		}
		return eventRules;
	}

	/**
	 * A load error is only logged. Callers go on with an engine that may be empty until a later
	 * call loads it.
	 */
	private synchronized void ensureEngine() {
		if (!engineReady) {
			try {
				rulesManager.initRulesEngine();
				engineReady = true;
			} catch (DuplicateNameException | CompileException | ParseException e) {
				NmpLogManager.getLogManager().debugLog(e);
			}
		}
	}

	public synchronized RuleEntity addNewRule(String name, String expression, String outcome, int priority,
			String namespace, String description, String jsonStructure, String ruleEditorJSON, String eventEditorJSON,
			Boolean ruleActiveMode) throws DuplicateNameException, CompileException, ParseException {
		// The engine is loaded before the add. A successful add then marks it ready even if that
		// load failed.
		ensureEngine();
		RuleEntity rule = rulesManager.addNewRule(name, expression, outcome, priority, namespace, description,
				jsonStructure, ruleEditorJSON, eventEditorJSON, ruleActiveMode);
		engineReady = true;
		return rule;
	}

	/**
	 * The alarms the rule raised before are dropped, as its condition may have changed.
	 */
	public synchronized RuleEntity updateRule(long ruleEntityID, String name, String expression, String outcome,
			int priority, String namespace, String description, String jsonStructure, String ruleEditorJSON,
			String eventEditorJSON, Boolean ruleActiveMode) throws DuplicateNameException, CompileException, ParseException {
		RuleEntity rule = rulesManager.updateRule(ruleEntityID, name, expression, outcome, priority, namespace,
				description, jsonStructure, ruleEditorJSON, eventEditorJSON, ruleActiveMode);
		engineReady = true;
		// Runs only after a successful update, because an exception from updateRule skips it.
		ActiveAlarmsController.getInstance().removeRuleAlarms(ruleEntityID);
		return rule;
	}

	public synchronized boolean removeRule(long ruleEntityID) throws DuplicateNameException, CompileException, ParseException {
		// The rule's alarms are removed first, so they are gone even when removing the rule then
		// throws.
		ActiveAlarmsController.getInstance().removeRuleAlarms(ruleEntityID);
		boolean removed = rulesManager.removeRule(ruleEntityID);
		engineReady = true;
		return removed;
	}

	/**
	 * Checks the data point's current value against the active rules.
	 */
	public void checkEventRules(DataPoint dp) {
		ensureEngine();
		try {
			List<Rule> matching = rulesManager.findMatchingRules(dp);
			// No matching rule, whether null or empty, means the point is back to normal, so its
			// standing alarm is cancelled.
			if (matching == null || matching.isEmpty()) {
				ActiveAlarmsController.getInstance().cancelActiveAlarmIfExists(dp);
				return;
			}
			RuleEntity rule = rulesManager.findRuleWithHighestPriority(dp);
			// An alarm for this point and rule already stands, so nothing is raised again until it
			// is cancelled.
			if (rule == null || ActiveAlarmsController.getInstance().checkIfAlarmExists(dp.getId(), rule.getRuleEntityID())) {
				return;
			}
			raiseRuleEvent(dp, rule);
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
		}
	}

	private void raiseRuleEvent(DataPoint dp, RuleEntity rule) {
		JSONObject eventAction = new JSONObject();
		// Only outcomes that start with "{" after trimming are parsed. Any other outcome, e.g. ""
		// or plain text, gets every default.
		if (rule.getOutcome() != null && rule.getOutcome().trim().startsWith("{")) {
			JSONObject outcome = new JSONObject(rule.getOutcome());
			if (outcome.optJSONObject("eventAction") != null) {
				eventAction = outcome.getJSONObject("eventAction");
			}
		}
		long severity = severityOf(eventAction.opt("severity"));
		String message = eventAction.optString("message", rule.getName());
		boolean requireAck = eventAction.optBoolean("requireAck", true);
		List<EventsController.Action> actions = new ArrayList<>();
		JSONArray actionNames = eventAction.optJSONArray("actions");
		if (actionNames != null) {
			for (int i = 0; i < actionNames.length(); i++) {
				// valueOf is case-sensitive. "send_email" or an unknown name throws, and no event
				// is raised.
				actions.add(EventsController.Action.valueOf(actionNames.getString(i)));
			}
		}
		// the active alarms are filtered, searched and sorted by category name; "Other" stands for none
		String categoryName = "Other";
		JSONObject category = eventAction.optJSONObject("alarmCategory");
		if (category != null) {
			AlarmCategory found = AlarmCategoryController.getAlarmCategoryController()
					.getAlarmCategory(category.optLong("alarmCategoryID", -1));
			if (found != null) {
				categoryName = found.getCategoryName();
			}
		}
		// The event is created first, because the alarm stores its event id.
		Events event = EventsController.getEventsController().newEvent(rule.getRuleEntityID(), dp.getId(),
				EventsConfig.Relevance.NEGATIVE.getId(), severity, requireAck, message, actions, EventsConfig.Source.RULE,
				rule.getName(), true, RULE_EVENT_TYPE, null);
		ActiveAlarmsController.getInstance().addNewAlarm(dp.getId(), rule.getRuleEntityID(), event.getEVENT_ID(), actions,
				categoryName);
	}

	/**
	 * A Number gives its long value, e.g. 3.7 gives 3. A non-empty string is upper-cased and read
	 * as a name, e.g. "warning" gives WARNING's id. An id must be a JSON number, because "2" is
	 * read as a name and throws. Null, "" and other types give WARNING.
	 */
	static long severityOf(Object value) {
		if (value instanceof Number) {
			return ((Number) value).longValue();
		}
		if (value instanceof String && !((String) value).isEmpty()) {
			return EventsConfig.Severity.valueOf(((String) value).toUpperCase()).getId();
		}
		return EventsConfig.Severity.WARNING.getId();
	}
}
