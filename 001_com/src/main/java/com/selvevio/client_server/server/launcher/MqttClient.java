package com.selvevio.client_server.server.launcher;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttMessage;

public class MqttClient implements MqttCallback {
	private static Logger logger = null;
	private static MqttClient mqttClient = null;
	private MqttAsyncClient client;

	private MqttClient() {
		logger = Logger.getLogger(this.getClass().getName());
		logger.setLevel(Level.FINE);
	}

	public static MqttClient getInstance() {
		if (mqttClient == null)
			mqttClient = new MqttClient();
		return mqttClient;
	}

	public boolean start() {
		// start the client
		try {
			// broker address, with or without TLS
			String serverUri = (ConfigParams.Mqtt().isTls() ? "ssl://" : "tcp://")
					+ ConfigParams.Mqtt().getIpv4() + ":" + ConfigParams.Mqtt().getPort();
			client = new MqttAsyncClient(serverUri, MqttAsyncClient.generateClientId());

			// configuration
			MqttConnectOptions options = new MqttConnectOptions();

			// set callback
			client.setCallback(this);

			options.setCleanSession(true);
			options.setConnectionTimeout(60);
			options.setKeepAliveInterval(5);

			// no username and password
			options.setUserName("");
			options.setPassword(("").toCharArray());

			// set the TLS or not
			if (ConfigParams.Mqtt().isTls()) {

				Properties ssl_props = new Properties();
				ssl_props.setProperty("com.ibm.ssl.contextProvider", "SunJSSE");
				ssl_props.setProperty("com.ibm.ssl.keyStore",
						"C:\\certificat\\keystore.jks");
				ssl_props.setProperty("com.ibm.ssl.keyStorePassword",
						"<KEYSTORE_PASSWORD>");
				ssl_props.setProperty("com.ibm.ssl.keyStoreType", "JKS");
				ssl_props.setProperty("com.ibm.ssl.trustStore",
						"C:\\certificat\\keystore.jks");
				ssl_props.setProperty("com.ibm.ssl.trustStorePassword",
						"<TRUSTSTORE_PASSWORD>");
				ssl_props.setProperty("com.ibm.ssl.trustStoreType", "JKS");

				options.setSSLProperties(ssl_props);
			}

			// start the connection
			client.connect(options).waitForCompletion();

			// connection ok now subscribe topics
			subscribe_topics();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	private void subscribe_topics() {
		try {

			// Subscribe to beacons reports
			client.subscribe(ConfigParams.Mqtt().getBeaconsTopic(), 1);

		} catch (Exception e) {
		}
	}

	public void subscribe_topic(String topic) {
		try {
			// Subscribe to the topic reports
			client.subscribe(topic+"/reports/#", 1);
		} catch (Exception e) {
		}
	}

	public void unsubscribe_topic(String topic) {
		try {
			// Unsubscribe from the topic reports
			client.unsubscribe(topic+"/reports/#");
		} catch (Exception e) {
		}
	}


	public void stop() {
		try {
			// the asynchronous disconnect must be done before close, else the client's threads stay
			client.disconnect().waitForCompletion();
		} catch (MqttException e) {
		}
		try {
			client.close();
		} catch (MqttException e) {
		}
	}

	public boolean reload() {
		this.stop();
		return start();
	}

	@Override
	public void connectionLost(Throwable cause) {

		Logger.getLogger(this.getClass().getName()).severe(
				"Lost MQTT connection for : " + cause.getMessage());

		// reconnect to the broker
		reload();
	}

	@Override
	public void deliveryComplete(IMqttDeliveryToken token) {
	}

	@Override
	public void messageArrived(String topic, MqttMessage message)
			throws Exception {
	}

	public boolean publishMessage(String payload, String sub_topic,
			boolean retained) {

		// create message payload
		byte[] bs = payload.getBytes();

		// publish message on the topic
		MqttMessage msg = new MqttMessage(bs);

		// A retained message goes with QoS 1, as a broker may drop a retained message of QoS 0
		msg.setQos((retained ? 1 : 0));
		msg.setRetained(retained);
		try {
			// publish message
			if (client.isConnected()) {
				client.publish(ConfigParams.Mqtt().getPublicationTopic() + "/"
						+ sub_topic, msg);
				return true;
			}
		} catch (Exception e) {
		}
		return false;
	}
}
