/*
 * Starts the database, initialises the building model, stores an MQTT data point and an alarm
 * category, and adds a rule through EventRules. Two values are then fed to MqttMessageProcessor as
 * if they came from the broker, and the active alarms are read after each one.
 */
package com.selvevio.smartOfficeWeb.controller.rules;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvevio.client_server.server.launcher.DerbyDb;
import com.selvevio.client_server.server.launcher.TestServerDatabase;
import com.selvevio.client_server.server.launcher.MqttMessageProcessor;
import com.selvevio.eventManager.activeAlarms.controller.ActiveAlarmsController;
import com.selvevio.eventManager.activeAlarms.controller.AlarmCategoryController;
import com.selvevio.eventManager.activeAlarms.model.ActiveAlarm;
import com.selvevio.eventManager.activeAlarms.model.AlarmCategory;
import com.selvevio.smartOffice.controller.SmartOfficeModelController;
import com.selvevio.smartOffice.model.smartOfficeModel.DataPoint;
import com.selvevio.smartOffice.model.smartOfficeModel.DataPointMqttTopic;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EventRulesTest {

	@TempDir
	static Path serverFolder;

	/**
	 * A rule stored through the rules API fires on an MQTT value of its data point: the alarm stands in the rule's
	 * category (as the alarms filter selects it) until a value the rule no longer matches cancels it.
	 */
	@Test
	void mqttValueMatchingARuleRaisesAnAlarmInItsCategoryUntilTheValueLeavesIt() throws Exception {
		DerbyDb db = TestServerDatabase.start(serverFolder);
		try {
			SmartOfficeModelController model = SmartOfficeModelController.getSmartOfficeModelController();
			// The model must be initialised before data points can be persisted through it.
			assertTrue(model.init());
			DataPointMqttTopic temperature = new DataPointMqttTopic();
			temperature.setName("Server room");
			// The incoming messages below are sent on this same topic, which is how they reach the
			// data point.
			temperature.setMqtt_topic("building/serverroom/temperature");
			model.persistDatapoints(List.of(temperature));
			AlarmCategory overheat = new AlarmCategory();
			overheat.setCategoryName("Overheat");
			// The category id is read right after this call to build the rule's action, so the add
			// must already have given the category its id.
			AlarmCategoryController.getAlarmCategoryController().addAlarmCategory(overheat);

			// The condition compares input.value with the string '40': the payload "40" matches it
			// and "25" does not. The action's JSON names the category by its id.
			EventRules.getEventRules().addNewRule("Too hot", "input.value == '40'",
					"{\"eventAction\":{\"alarmCategory\":{\"alarmCategoryID\":" + overheat.getAlarmCategoryID() + "}}}", 1,
					"rooms", "server room too hot", "{}", null, null, true);

			MqttMessageProcessor.processIncomingMqttMessage(MqttMessageProcessor.MQTT_MESSAGE_SRC.BROKER,
					"building/serverroom/temperature", "40");
			// Filters on the category name Overheat only, with paging from 0 and at most 10
			// alarms.
			List<ActiveAlarm> overheated = ActiveAlarmsController.getInstance().getFilteredActiveAlarms(null, null, "", "",
					new Long[0], new Integer[0], new String[0], new String[] { "Overheat" }, "", 0, 10, false).getActiveAlarms();
			assertEquals(1, overheated.size());
			DataPoint alarmed = overheated.get(0).getDataPoint();
			assertEquals("building/serverroom/temperature", alarmed.getDataPath());
			assertEquals("Too hot", overheated.get(0).getRule().getName());

			MqttMessageProcessor.processIncomingMqttMessage(MqttMessageProcessor.MQTT_MESSAGE_SRC.BROKER,
					"building/serverroom/temperature", "25");
			// After the value 25 no rule matches, so the alarm is cancelled and no active alarm
			// remains at all.
			assertEquals(0, ActiveAlarmsController.getInstance().getActiveAlarmsAmount());
		} finally {
			db.stopNmpServerDatabase();
		}
	}
}
