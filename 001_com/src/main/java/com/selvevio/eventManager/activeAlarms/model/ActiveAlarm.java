/*
 * Links one data point id to a rule and an event, and renders them as JSON. The rule and event are
 * either looked up by id through the singleton controllers or passed in directly. The data point
 * itself is never stored: it is fetched by id from the model root each time it is needed.
 */
package com.selvevio.eventManager.activeAlarms.model;

import com.selvevio.eventManager.repository.controller.EventsController;
import com.selvevio.eventManager.repository.model.Events;
import com.selvevio.log.NmpLogManager;
import com.selvevio.smartOffice.controller.SmartOfficeModelController;
import com.selvevio.smartOffice.model.smartOfficeModel.DataPoint;
import com.selvevio.smartOffice.model.smartOfficeModel.DataPointMqttTopic;
import com.selvevio.smartOfficeWeb.controller.rules.RulesController;
import com.selvevio.smartOfficeWeb.model.rules.RuleEntity;

import java.util.List;

import javax.json.Json;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;

public class ActiveAlarm {
	private long dpId;
	private long ruleId;
	private long eventId;
	private List<EventsController.Action> actions;
	private Events event;
	private RuleEntity rule;
	private String alarmCategory;
	

	/**
	 * Both lookups share one try block, so an exception leaves the event null, or the rule null,
	 * and is silently dropped. An exception from the event lookup also skips the rule lookup. Any
	 * missing part is then left out of the JSON.
	 */
	public ActiveAlarm(long dpId, long ruleId, long eventId, List<EventsController.Action> actions,String alarmCategory) {
		this.dpId = dpId;
		this.ruleId = ruleId;
		this.eventId = eventId;
		this.actions = actions;
		setAlarmCategory(alarmCategory);
		try {
		this.event = EventsController.getEventsController().getEventById(eventId);
		this.rule = RulesController.getRulesController().getRuleEntity(ruleId);
		}catch(Exception e) {}
	}
	
	/**
	 * The ids are read from the objects given, so rule and event must be non-null. Actions and
	 * alarm category stay null here.
	 */
	public ActiveAlarm(int dpId, RuleEntity rule, Events event) {
		this.dpId = dpId;
		this.event = event;
		this.rule=rule;
		this.ruleId=rule.getRuleEntityID();
		this.eventId=event.getEVENT_ID();
	}

	public long getDpId() {
		return dpId;
	}

	public long getRuleId() {
		return ruleId;
	}
	
	public void setDpId(int dpId) {
		this.dpId = dpId;
	}
	
	public void setRuleId(Long ruleId) {
		this.ruleId = ruleId;
	}
	
	public long getEventId() {
		return eventId;
	}

	public void setEventId(long eventId) {
		this.eventId = eventId;
	}
	
	public List<EventsController.Action> getActions() {
		return actions;
	}
	
	public void setActions(List<EventsController.Action> actions) {
		this.actions = actions;
	}
	
	/**
	 * Keys are added only for parts that exist. Any exception is logged at debug level and turns
	 * the whole result into null.
	 */
	public JsonObject getAsJsonObject() {
		try {
			JsonObjectBuilder jsonObjectBuilder = Json.createObjectBuilder();

			RuleEntity rule = getRule();
			if (rule != null) {
				jsonObjectBuilder.add("rule", rule.getAsJsonObject());
			}
			if (alarmCategory != null) {
				jsonObjectBuilder.add("alarmCategory", alarmCategory);
			}
			
			DataPoint dataPoint = getDataPoint();
			if (dataPoint != null) {
				jsonObjectBuilder.add("dataPoint", dataPoint.getAsJsonObject());
				// An MQTT topic with no parent device uses its context path. Any other data point
				// takes its parent node's location path, so a parentless data point of another
				// kind throws and yields null.
				if(dataPoint.getParentDeviceNode() == null && dataPoint instanceof DataPointMqttTopic) {
					DataPointMqttTopic obj = (DataPointMqttTopic)dataPoint;
					jsonObjectBuilder.add("locationPath", obj.getContextPath());
				} else {
					jsonObjectBuilder.add("locationPath", dataPoint.getParentDeviceNode().getNodeLocationPath());
				}
			}

			Events event = getEvent();
			if (event != null) {
				jsonObjectBuilder.add("event", event.getAsJsonObject());
			}
			
			return jsonObjectBuilder.build();
		} catch(Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
			return null;
		}

	}
	
	/**
	 * This lookup runs on every call, so the result follows the current model.
	 */
	public DataPoint getDataPoint() {
		return SmartOfficeModelController.getSmartOfficeModelController().getRoot().getDataPointById(dpId);
		
	}

	public RuleEntity getRule() {
		return this.rule;
	}

	public Events getEvent() {
		return this.event;
	}
	
	public void setEvent(Events event) {
		this.event=event;
	}
	
	public void setRule(RuleEntity rule) {
		this.rule=rule;
	}
	
	public String getAlarmCategory() {
		return alarmCategory;
	}

	public void setAlarmCategory(String alarmCategory) {
		this.alarmCategory = alarmCategory;
	}
	
}
