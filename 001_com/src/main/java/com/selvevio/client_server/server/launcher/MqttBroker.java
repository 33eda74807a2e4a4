/*
 * Runs an embedded Moquette MQTT broker as a single shared object, with one server instance for an
 * IPv4 address and one for an IPv6 address. Each start method first checks that the port can be
 * bound. It then starts its server from an in-memory property set and registers a listener that
 * passes each intercepted publish to MqttMessageProcessor, tagged as coming from the broker. The
 * reload methods stop one server and start it again with address and port from ConfigParams.
 * publishMessage sends a message into every running server.
 */
package com.selvevio.client_server.server.launcher;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import io.moquette.interception.AbstractInterceptHandler;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttPublishMessage;
import io.netty.handler.codec.mqtt.MqttQoS;
import io.moquette.interception.messages.InterceptPublishMessage;
import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;

public final class MqttBroker {
    /**
     * Static, and only assigned inside the start methods, so a start call must run before the
     * listener or testPort log anything.
     */
    private static Logger logger = null;

    /**
     * Created on the first getMqttBrokerInstance call; every later call returns this same object.
     */
    private static MqttBroker mqttBroker = null;

    /**
     * Null means this broker is stopped; the start, stop and publish methods test for null to
     * decide what to do.
     */
    private Server server_ipv4 = null;

    private Server server_ipv6 = null;

    /**
     * Moquette interceptor; one new instance is registered per started server.
     */
    private class MqttPublisherListener extends AbstractInterceptHandler {

        @Override
        public String getID() {
            return "MqttBroker.MqttPublisherListener";
        }

        @Override
        public void onPublish(InterceptPublishMessage msg) {
            // The payload arrives as a Netty buffer and is decoded as UTF-8 text before it is
            // printed and forwarded.
            final String decodedPayload = msg.getPayload().toString(UTF_8);

            System.out.println(msg.getTopicName() + " | " + decodedPayload);
            // the values published to the broker update the data points of their topics
            MqttMessageProcessor.processIncomingMqttMessage(MqttMessageProcessor.MQTT_MESSAGE_SRC.BROKER, msg.getTopicName(), decodedPayload);
        }

        @Override
        public void onSessionLoopError(Throwable error) {
            logger.severe("MQTT session error: " + error.getMessage());
        }
    }

    private MqttBroker() {
        this.server_ipv4 = null;
        this.server_ipv6 = null;
    }

    public static MqttBroker getMqttBrokerInstance() {
        if (mqttBroker == null) MqttBroker.mqttBroker = new MqttBroker();
        return MqttBroker.mqttBroker;
    }

    // ipv4
    public boolean start_ipv4(String ipv4_address, int port) {
        logger = Logger.getLogger(this.getClass().getName());
        logger.setLevel(Level.FINE);
        // Starts only if this server is not running and the port is free, so a second start call
        // without a stop returns false and changes nothing.
        if (server_ipv4 == null && testPort(ipv4_address, port)) {
            // Starting Broker IPV4
            this.server_ipv4 = new Server();
            final Properties classPathConfig = new Properties();
            classPathConfig.setProperty("port", String.valueOf(port));
            classPathConfig.setProperty("host", ipv4_address);
            // These properties are wrapped in a MemoryConfig, so no configuration file is read for
            // host and port.
            classPathConfig.setProperty("password_file", "");

            List<MqttPublisherListener> userHandlers = Arrays.asList(new MqttPublisherListener());
            try {
                this.server_ipv4.startServer(new MemoryConfig(classPathConfig), userHandlers);
                logger.info("Moquette mqtt broker IPV4 started on " + ipv4_address + ":" + port);
            } catch (IOException exception) {
                logger.severe(exception.getMessage());
                // Resetting the field to null lets a later start or reload try again.
                this.server_ipv4 = null;
                return false;
            }
        } else return false;
        return true;
    }

    // ipv6
    public boolean start_ipv6(String ipv6_address, int port) {
        logger = Logger.getLogger(this.getClass().getName());
        logger.setLevel(Level.FINE);
        // Same guard as for IPv4: an already running server or a port that cannot be bound returns
        // false.
        if (server_ipv6 == null && testPort(ipv6_address, port)) {
            // Starting Broker IPV6
            this.server_ipv6 = new Server();
            final Properties classPathConfig = new Properties();
            classPathConfig.setProperty("port", String.valueOf(port));
            // address oUd iPV6 only!
            classPathConfig.setProperty("host", ipv6_address);
            classPathConfig.setProperty("password_file", "");

            List<MqttPublisherListener> userHandlers = Arrays.asList(new MqttPublisherListener());

            try {
                this.server_ipv6.startServer(new MemoryConfig(classPathConfig), userHandlers);
                logger.info("Moquette mqtt broker IPV6 started on [" + ipv6_address + "]:" + port);
            } catch (IOException exception) {
                logger.severe(exception.getMessage());
                this.server_ipv6 = null;
                return false;
            }
        } else
            return false;
        return true;
    }

    /**
     * Each half only acts on a server that is running, so calling stop twice is harmless.
     */
    public void stop() {
        this.stop_ipv4();
        this.stop_ipv6();
    }

    private void stop_ipv6() {
        if (this.server_ipv6 != null) {
            this.server_ipv6.stopServer();
            this.server_ipv6 = null;
        }
    }

    private void stop_ipv4() {
        if (this.server_ipv4 != null) {
            this.server_ipv4.stopServer();
            this.server_ipv4 = null;
        }
    }

    public boolean reload_ipv4() {
        // stop
        stop_ipv4();
        // stop_ipv4 clears the field first; without that, the null guard in start_ipv4 would make
        // the reload return false.
        return this.start_ipv4(ConfigParams.Mqtt().getIpv4(), ConfigParams.Mqtt().getPort());
    }

    public boolean reload_ipv6() {
        // stop
        stop_ipv6();
        return this.start_ipv6(ConfigParams.Mqtt().getIpv6(), ConfigParams.Mqtt().getPort());
    }

    private boolean testPort(String interfaceAddress, int port) {
        // Binding with backlog 0 on the given address tests that the port is free. The
        // try-with-resources block releases the socket before Moquette binds it. getByName is the
        // static InetAddress method, so IPv6 literals resolve too.
        try (ServerSocket ss = new ServerSocket(port, 0, Inet4Address.getByName(interfaceAddress))) {
            ss.close();
            return true;
        } catch (final Exception exception) {
            logger.log(Level.SEVERE, exception.getMessage());
        }
        return false;
    }

    public boolean publishMessage(String payload, String topic, boolean retained) {
        // A retained message goes with QoS 1: the broker keeps no retained message of QoS 0.
        if (this.server_ipv4 != null) {
            // With retained true the message goes with QoS 1 (AT_LEAST_ONCE); with false it goes
            // with QoS 0 (AT_MOST_ONCE).
            MqttPublishMessage message = MqttMessageBuilders.publish().topicName(topic).retained(retained).qos((retained ? MqttQoS.AT_LEAST_ONCE : MqttQoS.AT_MOST_ONCE)).payload(Unpooled.copiedBuffer(payload,
                    UTF_8)).build();
            // The string "MqttBroker" is passed to Moquette as the client id of this internal
            // publish.
            this.server_ipv4.internalPublish(message, "MqttBroker");
        }
        if (this.server_ipv6 != null) {
            MqttPublishMessage message = MqttMessageBuilders.publish().topicName(topic).retained(retained).qos((retained ? MqttQoS.AT_LEAST_ONCE : MqttQoS.AT_MOST_ONCE)).payload(Unpooled.copiedBuffer(payload,
                    UTF_8)).build();
            this.server_ipv6.internalPublish(message, "MqttBroker");
        }
        // True if at least one server received the message; false when neither runs, in which case
        // nothing was sent.
        return this.server_ipv4 != null || this.server_ipv6 != null;
    }
}
