package com.selvevio.client_server.server.launcher;

import com.selvevio.client_server.server.ServerSettings;

import java.util.Properties;

/**
 * Connection parameters of the server's parts, read from the server settings each time they are
 * asked for, so a reload picks up changed settings.
 */
public class ConfigParams {

	/** The MQTT broker's addresses and port, and the topics the server's MQTT client uses. */
	public static class MqttParams {
		private final Properties settings;

		private MqttParams(Properties settings) {
			this.settings = settings;
		}

		/** IPv4 address the broker listens on and the client connects to (default: the client-server interface). */
		public String getIpv4() {
			return settings.getProperty("mqttIpv4Address", settings.getProperty("clientServerCommunicationInterface", "127.0.0.1"));
		}

		public String getIpv6() {
			return settings.getProperty("mqttIpv6Address", settings.getProperty("deviceInterfaceAddressV6", "0:0:0:0:0:0:0:1"));
		}

		public int getPort() {
			try {
				// A non-numeric mqttPort such as "18x3" gives 1883 instead of failing; " 8883 " is
				// trimmed first.
				return Integer.parseInt(settings.getProperty("mqttPort", "1883").trim());
			} catch (NumberFormatException e) {
				return 1883;
			}
		}

		public boolean isTls() {
			// Only the exact lowercase "true" enables TLS; "TRUE" or " true" do not.
			return settings.getProperty("mqttTls", "false").equals("true");
		}

		/** Topic filter of the beacons' reports. */
		public String getBeaconsTopic() {
			return settings.getProperty("mqttBeaconsTopic", "beacons/reports/#");
		}

		/** Topic under which the server publishes. */
		public String getPublicationTopic() {
			return settings.getProperty("mqttPublicationTopic", "nmp");
		}
	}

	public static MqttParams Mqtt() {
		// The getters read the wrapped settings on every call rather than keeping their values.
		return new MqttParams(ServerSettings.getServerSettingsInstance().getConfiguration());
	}
}
