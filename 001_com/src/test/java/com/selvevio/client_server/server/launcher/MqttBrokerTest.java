package com.selvevio.client_server.server.launcher;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.client_server.server.ServerSettings;
import com.selvevio.smartOffice.controller.SmartOfficeModelController;
import com.selvevio.smartOffice.model.smartOfficeModel.DataPointMqttTopic;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MqttBrokerTest {

	@TempDir
	static Path serverFolder;


	/**
	 * A device publishing on a data point's topic at the server's broker sets the data point's value, and a value
	 * written to the data point is published on that topic, where the device listens (on a server without InfluxDB
	 * settings, the data point keeping its history); the broker keeps the value of a retained topic.
	 */
	@Test
	void deviceValueReachesItsDataPointAndAWrittenValueReachesTheDevice() throws Exception {
		ApplicationLogic al = ApplicationLogic.getApplicationLogicInstance();
		al.nmpServerMode = true;
		al.setStaticAppPath(serverFolder.toString());
		al.setAppDataPath(serverFolder.toString());
		int dbPort = TestServerDatabase.freePort();
		int mqttPort = TestServerDatabase.freePort();
		DerbyDb db = DerbyDb.derbyInstance();
		assertTrue(db.startNmpServerDatabase("127.0.0.1", dbPort));
		ServerSettings.getServerSettingsInstance().getConfiguration().setProperty("dbPort", "" + dbPort);
		// the broker keeps its store in ./data
		Path brokerStore = Path.of("data");
		boolean brokerStoreExisted = Files.exists(brokerStore);
		MqttBroker broker = MqttBroker.getMqttBrokerInstance();
		org.eclipse.paho.client.mqttv3.MqttClient device = null;
		org.eclipse.paho.client.mqttv3.MqttClient panel = null;
		try {
			SmartOfficeModelController model = SmartOfficeModelController.getSmartOfficeModelController();
			assertTrue(model.init());
			DataPointMqttTopic lamp = new DataPointMqttTopic();
			lamp.setName("Hall lamp");
			lamp.setReadWrite(true);
			lamp.setSaveHistory(true);
			lamp.setMqtt_topic("building/hall/lamp");
			model.persistDatapoints(List.of(lamp));
			assertTrue(broker.start_ipv4("127.0.0.1", mqttPort));

			device = new org.eclipse.paho.client.mqttv3.MqttClient("tcp://127.0.0.1:" + mqttPort, "hall-lamp", null);
			device.connect();
			device.publish("building/hall/lamp", "1".getBytes(UTF_8), 1, false);
			DataPointMqttTopic stored = model.findDataPointByMqttTopic("building/hall/lamp");
			for (int i = 0; i < 50 && !"1".equals(stored.getValue()); i++)
				Thread.sleep(100);
			assertEquals("1", stored.getValue());

			BlockingQueue<String> received = new LinkedBlockingQueue<>();
			device.subscribe("building/hall/lamp", 1, (topic, message) -> received.add(topic + "=" + new String(message.getPayload(), UTF_8)));
			assertTrue(stored.writeValue("0", false, "admin"));
			assertEquals("building/hall/lamp=0", received.poll(5, TimeUnit.SECONDS));
			assertEquals("0", stored.getValue());

			// a value of a retained topic also reaches a device that subscribes after it was written
			stored.setMqtt_retained(true);
			assertTrue(stored.writeValue("1", false, "admin"));
			panel = new org.eclipse.paho.client.mqttv3.MqttClient("tcp://127.0.0.1:" + mqttPort, "hall-panel", null);
			panel.connect();
			BlockingQueue<String> receivedLater = new LinkedBlockingQueue<>();
			panel.subscribe("building/hall/lamp", 1, (topic, message) -> receivedLater.add(topic + "=" + new String(message.getPayload(), UTF_8)));
			assertEquals("building/hall/lamp=1", receivedLater.poll(5, TimeUnit.SECONDS));
		} finally {
			for (org.eclipse.paho.client.mqttv3.MqttClient client : new org.eclipse.paho.client.mqttv3.MqttClient[] { device, panel }) {
				if (client != null && client.isConnected())
					client.disconnect();
				if (client != null)
					client.close();
			}
			broker.stop();
			db.stopNmpServerDatabase();
			if (!brokerStoreExisted && Files.exists(brokerStore)) {
				try (Stream<Path> files = Files.walk(brokerStore)) {
					files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
				}
			}
		}
	}

	/** A value written while neither the broker nor the MQTT client runs reaches no one: the write fails. */
	@Test
	void aWrittenValueThatNoOneCanSendIsRefused() {
		DataPointMqttTopic lamp = new DataPointMqttTopic();
		lamp.setMqtt_topic("building/hall/lamp");
		assertFalse(lamp.writeValue("1", false, "admin"));
		assertNull(lamp.getValue());
	}
}
