/*
 * Routes MQTT messages between topics and the smart office data point model. An incoming message
 * updates the data point registered for that exact topic. Failing that, its topic is split into
 * path segments that select a SmartDirector device's hotel room status, actor, sensor or group
 * data points. An outgoing message goes through the remote client interface in client mode;
 * otherwise it is published through the broker, the MQTT client or both, chosen by the message
 * source. Both methods are static and share only the MQTT logger.
 */
package com.selvevio.client_server.server.launcher;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.client_server.client.ClientCommands;
import com.selvevio.eventManager.EventManager;
import com.selvevio.log.NmpLogManager;
import com.selvevio.smartOffice.controller.SmartOfficeModelController;
import com.selvevio.smartOffice.model.smartOfficeModel.DataPoint;
import com.selvevio.smartOffice.model.smartOfficeModel.DataPointMqttTopic;
import com.selvevio.smartOffice.model.smartOfficeModel.DataPointSmartDirectorActor;
import com.selvevio.smartOffice.model.smartOfficeModel.DataPointSmartDirectorActorGroup;
import com.selvevio.smartOffice.model.smartOfficeModel.DataPointSmartDirectorHotelRoomStatus;
import com.selvevio.smartOffice.model.smartOfficeModel.DataPointSmartDirectorSensor;
import com.selvevio.smartOffice.model.smartOfficeModel.DataPointSmartDirectorSensorGroup;
import com.selvevio.smartOffice.model.smartOfficeModel.DeviceNode;
import com.selvevio.smartOffice.model.smartOfficeModel.SmartDirectorNode;

import java.util.List;
import java.util.logging.Logger;

public class MqttMessageProcessor {
    /**
     * Tells which side a message came from. For outgoing messages BROKER and CLIENT each select
     * one publish path, while UNKNOWN selects both.
     */
    public enum MQTT_MESSAGE_SRC { UNKNOWN, BROKER, CLIENT }

    private static Logger logger = NmpLogManager.getLogManager().getLogger(NmpLogManager.DefaultLogger.MqttLogger);

    /**
     * Gives no result to the caller. A message whose topic matches neither a registered MQTT topic
     * data point nor a recognised SmartDirector path is dropped silently. setValue failures in the
     * actor, sensor and group branches are only debug-logged.
     */
    public static void processIncomingMqttMessage(MQTT_MESSAGE_SRC msg_src, String topic, String payload) {
        logger.finest("process incoming mqtt (topic = "+topic+", value = "+payload+")");
        // evaluate the data point with the mqtt topic

        DataPoint dpMqtt = SmartOfficeModelController.getSmartOfficeModelController().findDataPointByMqttTopic(topic);
        // An exact topic match is used only when it is a DataPointMqttTopic; a match of any other
        // data point type falls through to the path parsing below.
        if (dpMqtt != null && dpMqtt instanceof DataPointMqttTopic) {
            // update the values with the mqtt message content
            dpMqtt.setValue(payload);
            ((DataPointMqttTopic)dpMqtt).mqtt_msg_src = msg_src; // set the source how this data point was updated
            logger.info("["+(dpMqtt.getName() != null ? dpMqtt.getName() : "")+"] update DataPointMqttTopic (topic = " + topic + ", value = " + payload + ")");
        }
        else {
            // try to analyze the topic name in order to update the SmartDirector data points
            String [] topic_split = topic.split("/");
            if (topic_split != null) {
                String ip, smart_office, grp, name, instance, attribute;
                ip = topic_split.length >= 1 ? topic_split[0] : null;
                smart_office = topic_split.length >= 2 ? topic_split[1] : null;
                grp = topic_split.length >= 3 ? topic_split[2] : null;
                name = topic_split.length >= 4 ? topic_split[3] : null;
                instance = (grp != null && (grp.equals("actor") || grp.equals("sensor"))) ? (topic_split.length >= 5 ? topic_split[4] : null) : null;
                attribute = (grp != null) ? (grp.equals("actor") || grp.equals("sensor") ? (topic_split.length >= 6 ? topic_split[5] : null) : (topic_split.length >= 5 ? topic_split[4] : null)) : null;
                // The first segment must pass the IPv4 check and the second must equal SmartOffice
                // ignoring case; any other topic is ignored.
                if(ip != null && ApplicationLogic.getApplicationLogicInstance().isValidIPv4(ip) && smart_office != null && smart_office.equalsIgnoreCase("SmartOffice")) {
                    if (grp != null) {
                        // Processing continues only if exactly one device node has this IP and it
                        // is a SmartDirectorNode. No match, or several matches, drops the message.
                        List<DeviceNode> devNode = SmartOfficeModelController.getSmartOfficeModelController().getSmartDeviceNodesByIp(ip);
                        // all plugged smartDirector objects with the given IP address
                        if (devNode != null && devNode.size() == 1 && devNode.get(0) instanceof SmartDirectorNode) {
                            SmartDirectorNode smartDirector = (SmartDirectorNode) devNode.get(0);
                            // check objects
                            if (grp.toLowerCase().equals("guest_request")) {
                                DataPointSmartDirectorHotelRoomStatus dp = smartDirector.getDataPointHotelRoomStatus();
                                if (dp != null) {
                                    // Payload '1' sets dnd true and mur false, and '2' sets mur
                                    // true and dnd false. Any other payload, for example '0', sets
                                    // both false.
                                    dp.setDnd(payload.equals("1"));
                                    dp.setMur(payload.equals("2"));
                                    logger.info("[guest_request] update DataPointSmartDirectorHotelRoomStatus (value = " + payload + ")");
                                }
                            }
                            else if (grp.toLowerCase().equals("request_checkout")) {
                                // ignore...
                            }
                            else if (grp.toLowerCase().equals("health_monitor")) {
                                // ignore...
                            }
                            else if (grp.toLowerCase().equals("actorgroup")) {
                                // request DataPoint with 'name' and update it
                                if (name == null)
                                    return;
                                // Group data points are looked up by name alone; when the lookup
                                // yields null, the message is dropped.
                                DataPointSmartDirectorActorGroup dp = smartDirector.getDataPointActorGroupStatusByName(name);
                                if (dp != null) {
                                    try {
                                        dp.setValue(payload);
                                        logger.info("["+name+"] update DataPointSmartDirectorActorGroup (value = " + payload + ")");
                                    }
                                    catch(Exception e) {
                                        NmpLogManager.getLogManager().debugLog(e);
                                    }
                                }
                            }
                            else if (grp.toLowerCase().equals("actor")) {
                                // request DataPoint with 'name' and 'instance' and update it
                                if (name == null || instance == null || attribute == null)
                                    return;
                                // The attribute segment must map to a DataPoint.Attribute; when
                                // fromString yields null, processing ends.
                                DataPoint.Attribute attr = DataPoint.Attribute.fromString(attribute);
                                if (attr == null)
                                    return;
                                // An actor data point is found only by name, instance and
                                // attribute together.
                                DataPointSmartDirectorActor dp = smartDirector.getDataPointActorStatus(name, instance, attr);
                                if (dp != null) {
                                    try {
                                        dp.setValue(payload);
                                        logger.info("["+name+"] update DataPointSmartDirectorActor (value = " + payload + ")");
                                    }
                                    catch(Exception e) {
                                        NmpLogManager.getLogManager().debugLog(e);
                                    }
                                }
                            }
                            else if (grp.toLowerCase().equals("sensorgroup")) {
                                // request DataPoint with 'name' and update it
                                if (name == null)
                                    return;
                                DataPointSmartDirectorSensorGroup dp = smartDirector.getDataPointSensorGroupStatusByName(name);
                                if (dp != null) {
                                    try {
                                        dp.setValue(payload);
                                        logger.info("["+name+"] update DataPointSmartDirectorSensorGroup (value = " + payload + ")");
                                    }
                                    catch(Exception e) {
                                        NmpLogManager.getLogManager().debugLog(e);
                                    }
                                }
                            }
                            else if (grp.toLowerCase().equals("sensor")) {
                                // request DataPoint with 'name' and 'instance' and update it
                                if (name == null || instance == null || attribute == null)
                                    return;
                                // Same parsing and lookup as the actor branch, against the sensor
                                // data points.
                                DataPoint.Attribute attr = DataPoint.Attribute.fromString(attribute);
                                if (attr == null)
                                    return;
                                DataPointSmartDirectorSensor dp = smartDirector.getDataPointSensorStatus(name, instance, attr);
                                if (dp != null) {
                                    try {
                                        dp.setValue(payload);
                                        logger.info("["+name+"] update DataPointSmartDirectorSensor (value = " + payload + ")");
                                    }
                                    catch(Exception e) {
                                        NmpLogManager.getLogManager().debugLog(e);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns true when at least one send path reports success. In client mode the payload goes to
     * the remote interface with the data point id and the current user name, and msg_src is not
     * consulted. Otherwise the message is published locally. dataPoint is read only on the client
     * mode path.
     */
    public static boolean processOutgoingMqttMessage(DataPoint dataPoint, MQTT_MESSAGE_SRC msg_src, String topic, String payload, boolean retained) {
        logger.finest("process outgoing mqtt message (topic = " + topic + ", value = " + payload + ")");

        boolean status = false;
        if (ApplicationLogic.getApplicationLogicInstance().nmpClientMode) {
            status = ClientCommands.getClientCommands().getSmartOfficeRemoteInterface().writeMqttDataPoint(dataPoint.getId(), payload, EventManager.getCurrentUserName());
        }
        else {
            // UNKNOWN passes both tests, so it is published through both the broker and the MQTT
            // client. The |= keeps status true if either send succeeds: broker true and client
            // false give true.
            if ((msg_src == MQTT_MESSAGE_SRC.BROKER) || (msg_src == MQTT_MESSAGE_SRC.UNKNOWN)) {
                logger.info("publish via MqttBroker (topic = " + topic + ", value = " + payload + ")");
                status |= MqttBroker.getMqttBrokerInstance().publishMessage(payload, topic, retained);
            }
            if ((msg_src == MQTT_MESSAGE_SRC.CLIENT) || (msg_src == MQTT_MESSAGE_SRC.UNKNOWN)) {
                logger.info("publish via MqttClient (topic = " + topic + ", value = " + payload + ")");
                status |= MqttClient.getInstance().publishMessage(payload, topic, retained);
            }
        }
        // False here means every chosen path failed, or in client mode that the remote write
        // returned false.
        if (!status)
            logger.severe("mqtt message not sent (topic = "+topic+", value = "+payload+")");

        return(status);
    }


}
