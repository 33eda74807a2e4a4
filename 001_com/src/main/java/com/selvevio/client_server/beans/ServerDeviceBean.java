/*
 * Exposes device monitoring and control to remote clients as a stateless EJB. Most methods look up
 * a DeviceObject in the shared DevicesList singleton by address, then either return data already
 * cached on that object by polling, or build a fresh protocol helper (UDP, SNMP, HTTP, telnet,
 * JSON API, G6 actions) for a one-off exchange with the device. The bean keeps no fields of its
 * own; shared state lives in singletons such as DevicesList, DataCollector, XmlTemplateCache and
 * ActiveAlarmsController. Exceptions are mostly caught and turned into the same null, false, -1, 0
 * or "Server device does not exist!" result used for an unknown address, so callers cannot tell
 * the two cases apart.
 */
package com.selvevio.client_server.beans;

import com.fasterxml.jackson.databind.JsonNode;
import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.client_server.server.DataCollector;
import com.selvevio.device.jsonApiSwitches.JsonApiActions;
import com.selvevio.device.jsonApiSwitches.JsonHandler;
import com.selvevio.device.teraMileChassis.utilities.Msp1000IpOperations;
import com.selvevio.device.xmlG6Switches.gui.G6AppInstallator;
import com.selvevio.device.xmlG6Switches.utilities.G6Actions;
import com.selvevio.device.xmlG6Switches.utilities.G6XmlResponse;
import com.selvevio.device.xmlG6Switches.utilities.XmlTemplateCache;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceDataBeans.ModBusDeviceObject;
import com.selvevio.deviceList.DevicesList;
import com.selvevio.deviceOperationLogic.DeviceGetSetDataSNMP;
import com.selvevio.deviceOperationLogic.DeviceHttpGetSetData;
import com.selvevio.deviceOperationLogic.DeviceSelvevioUdpGetSetData;
import com.selvevio.deviceOperationLogic.DeviceTypeAndStatus;
import com.selvevio.deviceOperationLogic.JsonApiCommunicationController;
import com.selvevio.deviceOperationLogic.JsonApiResponseData;
import com.selvevio.lmmpProcessor.LmmpMsg;
import com.selvevio.log.NmpLogManager;
import com.selvevio.network.JsonApiHttpClient;
import com.selvevio.network.TelnetOperations;
import com.selvevio.networkAdministration.controller.activeAlarms.ActiveAlarm;
import com.selvevio.networkAdministration.controller.activeAlarms.ActiveAlarmsController;
import com.selvevio.tools.gis_system.GisDataHandler;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.logging.Logger;

import javax.ejb.Remote;
import javax.ejb.Stateless;

import org.apache.commons.io.IOUtils;

/**
 * Implementation of {@link ServerDevice} interface
 */
@Stateless
@Remote
public class ServerDeviceBean implements ServerDevice {

	// **************** Device info
	// methods ********************************

	@SuppressWarnings("unchecked")
	@Override
	public HashMap<String, Object> getAccumulatedDeviceData(String deviceAddress, long previousPollTimestamp) {
		// Builds one map that bundles everything a client needs to redraw a device after a poll,
		// keyed by fixed strings such as "status", "poll_info", "udp_map" or "snmp_map". Returns
		// null for an unknown address or any exception. The previousPollTimestamp argument is not
		// read here.
		HashMap<String, Object> data;
		try {
			// get device object...
			DeviceObject requestedDevice = DevicesList.getDevicesListInstance().getDeviceObject(deviceAddress);
			if (requestedDevice == null) {
				return null;
			}
			// A new map is built on every call, so the caller gets a fresh container, while the
			// per-protocol maps put into it are whatever the DeviceObject getters return.
			data = new HashMap<String, Object>();
			// add device status (type, status, userAlarm, managed) & poll data
			int[] deviceStatus = new int[4];
			// Layout of "status": index 0 type, 1 status, 2 additional user alarm status, 3
			// managed flag as 1 or 0. For example, a managed device gives {type, status, alarm,
			// 1}.
			deviceStatus[0] = requestedDevice.getDeviceType();
			deviceStatus[1] = requestedDevice.getDeviceStatus();
			deviceStatus[2] = requestedDevice.getDeviceAdditionalUserAlarmStatus();
			deviceStatus[3] = requestedDevice.isManaged() ? 1 : 0;
			data.put("status", deviceStatus);
			// Layout of "poll_info": index 0 last poll time, 1 last response time, 2
			// advancedCounter, all as longs.
			long[] poll_info = new long[3];
			poll_info[0] = requestedDevice.lastPollTimestamp;
			poll_info[1] = requestedDevice.lastResponseTimestamp;
			poll_info[2] = requestedDevice.advancedCounter;
			data.put("poll_info", poll_info);
			// Protocol data is only attached when the type is known (not -1) and the status is 0x3
			// or 0x8. In any other case the map holds just "status" and "poll_info".
			if (requestedDevice != null && requestedDevice.getDeviceType() != -1
					&& (requestedDevice.getDeviceStatus() == 0x3 || requestedDevice.getDeviceStatus() == 0x8)) {
				// add device data (socket type, socket data, port desc, port
				// alarms)
				if (requestedDevice instanceof ModBusDeviceObject) {
					// The instanceof test comes first, so a ModBusDeviceObject always takes this
					// branch whatever its type code, and it gets only register data plus the port
					// maps below.
					data.put("modbus_data", ((ModBusDeviceObject) requestedDevice).getModBusRegistersData());
				} else if (requestedDevice.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_UDP) {
					// UDP switches also report whether a secured session is required, under
					// "flag_ssr", as a Boolean.
					data.put("udp_map", requestedDevice.getDeviceUdpDataMap());
					data.put("flag_ssr", requestedDevice.isSecuredSessionRequired());
				} else if (requestedDevice.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_XML || requestedDevice.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_XML_UNAUTHORIZED) {
					data.put("udp_map", requestedDevice.getDeviceUdpDataMap());
					data.put("xml_map", requestedDevice.getDeviceXmlDataMap());
				} else if (requestedDevice.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_G7 || requestedDevice.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_G6s) {
					data.put("json_map", requestedDevice.getDeviceJsonDataMap());
				} else if (requestedDevice.getDeviceType() == DeviceTypeAndStatus.LMMP_DEVICE) {
					// LMMP devices carry four maps: the nested LMMP message tree, unit subtypes,
					// and both UDP and XML frame maps. The key is spelled "llmp_map" and clients
					// must read it with that exact spelling.
					data.put("llmp_map", requestedDevice.getTeraMileDeviceData());
					data.put("llmp_subtype_map", requestedDevice.getLmmpDeviceUnitSubtypeData());
					data.put("udp_map", requestedDevice.getDeviceUdpDataMap());
					data.put("xml_map", requestedDevice.getDeviceXmlDataMap());
				} else if (requestedDevice.getDeviceType() == DeviceTypeAndStatus.SNMP_CONV_12_NEW
						|| requestedDevice.getDeviceType() == DeviceTypeAndStatus.SNMP_CONV_24_NEW) {
					data.put("udp_map", requestedDevice.getDeviceUdpDataMap());
					data.put("snmp_map", requestedDevice.getDeviceHashMapDataSNMP());
				} else {
					// Any type not matched above falls back to SNMP data only.
					data.put("snmp_map", requestedDevice.getDeviceHashMapDataSNMP());
				}
				// Port descriptions and port link alarms are added for every protocol branch,
				// including ModBus.
				data.put("port_desc_map", requestedDevice.getDevicePortDescHashMapDataSNMP());
				data.put("port_alarms_map", requestedDevice.getDevicePortLinkAlarms());

				// Port usage sits in its own try, so a failure there drops only "port_usage_map"
				// and the rest of the map is still returned.
				try {
					data.put("port_usage_map", requestedDevice.getPortUsageMap());
				} catch (Exception e) {
				}
			}
			return data;
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public int[] getRemoteDeviceStatus(String deviceIpAddress) {
		try {
			// get device object...
			DeviceObject requestedDevice = DevicesList.getDevicesListInstance().getDeviceObject(deviceIpAddress);
			if (requestedDevice == null) {
				return null;
			}
			// Same first three values, in the same order, as the "status" array of
			// getAccumulatedDeviceData, without the managed flag.
			int[] deviceStatus = new int[3];
			deviceStatus[0] = requestedDevice.getDeviceType();
			deviceStatus[1] = requestedDevice.getDeviceStatus();
			deviceStatus[2] = requestedDevice.getDeviceAdditionalUserAlarmStatus();
			return deviceStatus;
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public boolean isRemoteDeviceAccessible(String deviceIpAddress) {
		try {
			// get device object...
			DeviceObject requestedDevice = DevicesList.getDevicesListInstance().getDeviceObject(deviceIpAddress);
			if (requestedDevice == null) {
				return false;
			}
			// Accessibility is decided by the DeviceObject itself; the fixed argument 5 is passed
			// through unchanged.
			return requestedDevice.isAccesible(5);
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public byte[] getRemoteDeviceUdpMFrame(String deviceIpAddress) {
		try {
			// get device object...
			DeviceObject requestedDevice = DevicesList.getDevicesListInstance().getDeviceObject(deviceIpAddress);
			if (requestedDevice == null) {
				return null;
			}
			byte[] m_frame = null;
			// Unlike the cached getters, this talks to the switch live: it opens a secured session
			// with arguments -1 and false, reads the hardware info frame, then closes the session.
			DeviceSelvevioUdpGetSetData udpOp = new DeviceSelvevioUdpGetSetData(requestedDevice);
			udpOp.startSecuredSession(-1, false);
			m_frame = udpOp.getHardwareSwitchInfo();
			udpOp.closeSecuredSession();
			return m_frame;
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public HashMap<String, byte[]> getRemoteUdpDeviceDataMap(String deviceIpAddress) {
		try {
			// get device object...
			DeviceObject requestedDevice = DevicesList.getDevicesListInstance().getDeviceObject(deviceIpAddress);
			if (requestedDevice == null) {
				return null;
			}
			return requestedDevice.getDeviceUdpDataMap();
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public HashMap<String, byte[]> getRemoteXmlDeviceDataMap(String deviceIpAddress) {
		try {
			// get device object...
			DeviceObject requestedDevice = DevicesList.getDevicesListInstance().getDeviceObject(deviceIpAddress);
			if (requestedDevice == null) {
				return null;
			}
			return requestedDevice.getDeviceXmlDataMap();
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public byte[] getRemoteXmlDeviceData(String deviceIpAddress, String xml_id, boolean status) {
		try {
			// get device object...
			DeviceObject requestedDevice = DevicesList.getDevicesListInstance().getDeviceObject(deviceIpAddress);
			if (requestedDevice == null) {
				return null;
			}
			// The cache key is the id plus a suffix chosen by the flag. For example, xml_id "port"
			// with status true reads "port_status", and with false reads "port_config".
			return requestedDevice.getDeviceXmlByteArray(xml_id + (status ? "_status" : "_config"));
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public HashMap<String, String> getRemoteSnmpDeviceDataMap(String deviceIpAddress) {
		try {
			// get device object...
			DeviceObject requestedDevice = DevicesList.getDevicesListInstance().getDeviceObject(deviceIpAddress);
			if (requestedDevice == null) {
				return null;
			}
			return requestedDevice.getDeviceHashMapDataSNMP();
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public HashMap<Integer, HashMap<Integer, HashMap<Integer, HashMap<Integer, LmmpMsg>>>> getRemoteTeraMileDeviceDataMap(
			String deviceIpAddress) {
		try {
			// get device object...
			DeviceObject requestedDevice = DevicesList.getDevicesListInstance().getDeviceObject(deviceIpAddress);
			if (requestedDevice == null) {
				return null;
			}
			return requestedDevice.getTeraMileDeviceData();
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public HashMap<String, Integer> getRemoteTeraMileDeviceUnitSubtypeData(String deviceIpAddress) {
		try {
			// get device object...
			DeviceObject requestedDevice = DevicesList.getDevicesListInstance().getDeviceObject(deviceIpAddress);
			if (requestedDevice == null) {
				return null;
			}
			return requestedDevice.getLmmpDeviceUnitSubtypeData();
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public HashMap<String, String> getRemoteDevicePortDescriptionMap(String deviceIpAddress) {
		try {
			// get device object...
			DeviceObject requestedDevice = DevicesList.getDevicesListInstance().getDeviceObject(deviceIpAddress);
			if (requestedDevice == null) {
				return null;
			}
			return requestedDevice.getDevicePortDescHashMapDataSNMP();
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public HashMap<Integer, ArrayList<Boolean>> getRemoteDevicePortLinkAlarms(String deviceIpAddress) {
		try {
			// get device object...
			DeviceObject requestedDevice = DevicesList.getDevicesListInstance().getDeviceObject(deviceIpAddress);
			if (requestedDevice == null) {
				return null;
			}
			return requestedDevice.getDevicePortLinkAlarms();
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public HashMap<Integer, Long> getRemoteDevicePortUsageMap(String deviceIpAddress) {
		try {
			// get device object...
			DeviceObject requestedDevice = DevicesList.getDevicesListInstance().getDeviceObject(deviceIpAddress);
			if (requestedDevice == null) {
				return null;
			}
			return requestedDevice.getPortUsageMap();
		} catch (Exception e) {
			return null;
		}
	}

	// **************** POLL Device method *******************************

	@Override
	public boolean pollRemoteDevice(String deviceIpAddress, boolean forcePoll, boolean groupPoll) {
		// The DevicePoll logger records every request at info level and records the decision at
		// finest level, so a poll can be traced when that level is enabled.
		Logger loggerDevicePoll = NmpLogManager.getLogManager().getLogger(NmpLogManager.DefaultLogger.DevicePoll);
		try {
			loggerDevicePoll.info(deviceIpAddress + " (forcePoll = " + forcePoll + " , groupPoll = " + groupPoll + ")");
			// get device object...
			DeviceObject requestedDevice = DevicesList.getDevicesListInstance().getDeviceObject(deviceIpAddress);
			if (requestedDevice != null) {
				// Milliseconds since the last poll started, taken from the timestamp the
				// DeviceObject keeps.
				long pollDiff = System.currentTimeMillis() - requestedDevice.lastPollTimestamp;
				// A forced poll is always queued. A group poll is queued only if at least 300000
				// ms (5 minutes) have passed. For example, forcePoll false, groupPoll true and a
				// last poll 200 s ago skips; 400 s ago queues. A call with both flags false never
				// queues.
				if (forcePoll || (pollDiff >= (5 * 60 * 1000) && groupPoll)) {
					// send pollDevice request
					loggerDevicePoll.finest(deviceIpAddress + " (send request to DataCollector)");
					DataCollector.getDataCollector().pollRequest(requestedDevice);
				} else {
					loggerDevicePoll.finest(deviceIpAddress + " (polled less then 5 minutes ago)");
				}
				// True means the device is known, not that a poll was queued; a skipped poll also
				// returns true.
				return true;
			} else {
				loggerDevicePoll.warning(deviceIpAddress + " not at the server list");
				return false;
			}
		} catch (Exception e) {
			loggerDevicePoll.severe(e.getMessage());
			return false;
		}
	}

	@Override
	public int sendDeviceUdpConfiguration(String deviceAddress, String frameId, byte[] configurationDataFrame,
			byte[] configurationSendFrame) {
		try {
			int sessionStatus = -1;
			// The device must be both listed and resolve to a non-null object before anything is
			// sent; otherwise the initial -1 is returned.
			if (DevicesList.getDevicesListInstance().containsDevice(deviceAddress) && DevicesList.getDevicesListInstance().getDeviceObject(deviceAddress) != null) {
				// get device with defined network address
				DeviceObject device = DevicesList.getDevicesListInstance().getDeviceObject(deviceAddress);
				// save configuration frame data to server device object
				if (frameId != null && configurationDataFrame != null && device.checkDeviceUdpDataFrame(frameId))
					device.setDeviceUdpDataFrame(frameId, configurationDataFrame, false);
				// send configuration frame to switch

				sessionStatus = new DeviceSelvevioUdpGetSetData(device).sendDeviceFrameSettings(frameId, configurationSendFrame);
			}

			// The session status comes straight from the UDP helper; -1 also covers an unknown
			// device and any exception, which is logged through debugLog.
			return sessionStatus;
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
			return -1;
		}

	}

	@Override
	public boolean checkDeviceUdpDataSend(String deviceAddress, int what, boolean replaceFrame) {
		try {
			// get device object...
			DeviceObject requestedDevice = DevicesList.getDevicesListInstance().getDeviceObject(deviceAddress);
			if (requestedDevice == null) {
				return false;
			}
			// The check itself is done by ApplicationLogic; this method only resolves the device
			// and maps a missing device or exception to false.
			boolean status = ApplicationLogic.getApplicationLogicInstance().checkSwitchDataSend(requestedDevice, what, replaceFrame);
			return status;
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public boolean sendDeviceSnmpConfiguration(String deviceAddress, HashMap<String, String> data, int snmpVersion) {
		try {
			// get device object...
			DeviceObject requestedDevice = DevicesList.getDevicesListInstance().getDeviceObject(deviceAddress);
			if (requestedDevice == null) {
				return false;
			}
			DeviceGetSetDataSNMP sender = new DeviceGetSetDataSNMP(requestedDevice);
			// A new SNMP helper is built per call and sends the whole map at the requested SNMP
			// version; its boolean result is returned as is.
			boolean status = sender.setSELVEVIODeviceData(data, snmpVersion);
			return status;
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public ArrayList<String> changeDeviceTelnetPasswords(String deviceIpAddress, String currentAdminPass,
			String newAdminPass, String newUserPass, String newPublicPass) {
		try {
			// Results are human-readable lines, each prefixed with the device address, and they
			// are returned even on failure so the caller can show what happened step by step.
			ArrayList<String> results = new ArrayList<String>();
			// Held in a one-element array so the prompt can be replaced below once the device's
			// own prompt is known; the value starts as "Console#". It is also used as a regular
			// expression in replaceAll to strip the prompt from replies.
			String[] prompt = { "Console#" };
			// get device object...
			DeviceObject requestedDevice = DevicesList.getDevicesListInstance().getDeviceObject(deviceIpAddress);
			// Only UDP switches and the two new SNMP converter types with status 0x3 are handled;
			// anything else, including an unknown address, yields a single "Device not available"
			// line.
			if (requestedDevice == null
					|| (requestedDevice.getDeviceType() != DeviceTypeAndStatus.SWITCH_SELVEVIO_UDP && requestedDevice.getDeviceType() != DeviceTypeAndStatus.SNMP_CONV_12_NEW
							&& requestedDevice.getDeviceType() != DeviceTypeAndStatus.SNMP_CONV_24_NEW)
					|| requestedDevice.getDeviceStatus() != 0x3) {
				results.add(deviceIpAddress + " : Device not available");
				return results;
			}
			try {
				TelnetOperations telnet = new TelnetOperations();
				// The connect banner is recorded first, with the prompt and line breaks turned
				// into spaces.
				String message = telnet.connect(deviceIpAddress);
				results.add(deviceIpAddress + " : " + message.replaceAll(prompt[0], "").replace('\n', ' ').replace('\r', ' '));
				// If no connection was made, the list holds only the banner line and nothing is
				// sent.
				if (telnet.getConnection()) {
					if (requestedDevice.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_UDP) {
						// UDP switches may report their console prompt in UDP frame "M", field
						// "CONSP"; an empty value keeps the default. The two converter branches
						// below leave the default in place.
						String tmp = requestedDevice.getUdpData("M", "CONSP");
						if (!tmp.equals(""))
							prompt[0] = tmp;
					} else if (requestedDevice.getDeviceType() == DeviceTypeAndStatus.SNMP_CONV_12_NEW) {
					} else if (requestedDevice.getDeviceType() == DeviceTypeAndStatus.SNMP_CONV_24_NEW) {
					}
					telnet.setTelnetPrompt(prompt[0]);
					// Login uses the current admin password; the second argument is the text that
					// marks a failed login.
					boolean loginTest = telnet.loginUserSwitch(currentAdminPass, "login incorrect!");
					if (loginTest) {
						// An empty new password means leave that account unchanged, so no command
						// is sent for it.
						if (!(newAdminPass.equals(""))) {
							String message1 = telnet.sendCommand("set password admin " + newAdminPass);
							if (message1 != null) {
								// Each reply is cleaned for display: the prompt is removed, CR,
								// LF, ESC and '[' become spaces, and the leftover "1m", "0m" and
								// "10m" text is removed.
								results.add(deviceIpAddress + " : "
										+ message1.replaceAll(prompt[0], "").replace('\n', ' ').replace('\r', ' ')
												.replace((char) 27, ' ').replace('[', ' ').replaceAll("1m", "")
												.replaceAll("0m", "").replaceAll("10m", ""));
							}
						}
						if (!(newUserPass.equals(""))) {
							String message2 = telnet.sendCommand("set password user " + newUserPass);
							if (message2 != null) {
								results.add(deviceIpAddress + " : "
										+ message2.replaceAll(prompt[0], "").replace('\n', ' ').replace('\r', ' ')
												.replace((char) 27, ' ').replace('[', ' ').replaceAll("1m", "")
												.replaceAll("0m", "").replaceAll("10m", ""));
							}
						}
						if (!(newPublicPass.equals(""))) {
							String message2 = telnet.sendCommand("set password public " + newPublicPass);
							if (message2 != null) {
								results.add(deviceIpAddress + " : "
										+ message2.replaceAll(prompt[0], "").replace('\n', ' ').replace('\r', ' ')
												.replace((char) 27, ' ').replace('[', ' ').replaceAll("1m", "")
												.replaceAll("0m", "").replaceAll("10m", ""));
							}
						}
						// "save settings" is sent only when at least one password command was
						// sent, so a call with three empty passwords just logs in and out.
						if (!(newAdminPass.equals("")) || !(newUserPass.equals("")) || !(newPublicPass.equals(""))) {
							String message3 = telnet.sendCommand("save settings");
							if (message3 != null) {
								results.add(deviceIpAddress + " : "
										+ message3.replaceAll(prompt[0], "").replace('\n', ' ').replace('\r', ' ')
												.replace((char) 27, ' ').replace('[', ' ').replaceAll("1m", "")
												.replaceAll("0m", "").replaceAll("10m", ""));
							}
						}
						// Logout and disconnect happen only on a successful login.
						telnet.sendCommand("logout");
						telnet.disconnect();
					} else {
						results.add(deviceIpAddress + " : admin password incorrect - not logged in");
					}
				}
				return results;
			} catch (Exception e) {
				// A failure during the telnet exchange keeps the lines gathered so far and adds an
				// "error" line; only a failure before the list exists returns null.
				results.add(deviceIpAddress + " : error");
				return results;
			}
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public int getSwitchSecuredSessionUserLevel(String deviceIpAddress) {
		try {
			// get device object...
			DeviceObject requestedDevice = DevicesList.getDevicesListInstance().getDeviceObject(deviceIpAddress);
			if (requestedDevice == null) {
				return 0;
			}
			// Zero is returned both for an unknown device and on any exception.
			return requestedDevice.getSecuredSessionUserLevel();
		} catch (Exception e) {
			return 0;
		}
	}

	@Override
	public boolean isSwitchSecuredSessionRequired(String deviceIpAddress) {
		try {
			// get device object...
			DeviceObject requestedDevice = DevicesList.getDevicesListInstance().getDeviceObject(deviceIpAddress);
			if (requestedDevice == null) {
				return false;
			}
			return requestedDevice.isSecuredSessionRequired();
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public void logDeviceStatistics(String deviceIpAddress) {
		try {
			// get device object...
			DeviceObject requestedDevice = DevicesList.getDevicesListInstance().getDeviceObject(deviceIpAddress);
			if (requestedDevice != null) {
				// Statistics are saved through the DataCollector with a null second argument; an
				// unknown device or any error is silently ignored, since the method returns
				// nothing.
				DataCollector.getDataCollector().saveDeviceStats(requestedDevice, null);
			}
		} catch (Exception e) {
		}
	}

	// **************** IP net config *******************************
	@Override
	public boolean sendNewMsp1000PlatformIpConfiguration(String ipAddress, String macAddress) {
		try {
			// No device lookup here; the platform is addressed directly by IP and MAC, and any
			// exception becomes false.
			return new Msp1000IpOperations().sendIpConfiguration(ipAddress, macAddress);
		} catch (Exception e) {
			return false;
		}
	}

	// **************** G6 XML interface *******************************
	@Override
	public G6XmlResponse uploadXmlResourceData(String deviceIpAddress, int port, String resourceName, byte[] resource, String destination_dir) {
		G6XmlResponse g6XmlResponse;
		try {
			// The response object is created up front so that every exit path, including an
			// unknown device, returns a non-null G6XmlResponse carrying a message.
			g6XmlResponse = new G6XmlResponse();
			// get device object...
			DeviceObject requestedDevice = DevicesList.getDevicesListInstance().getDeviceObject(deviceIpAddress);
			if (requestedDevice == null) {
				g6XmlResponse.setResponseMessage("Server device does not exist!");
				return g6XmlResponse;
			}
			try {
				DeviceHttpGetSetData deviceHttpGetSetData = new DeviceHttpGetSetData(requestedDevice);
				// The upload goes to the address stored on the DeviceObject, not the caller's
				// string; the port argument is not passed on.
				g6XmlResponse = deviceHttpGetSetData.uploadResource(requestedDevice.getDeviceAddress(), resourceName, resource, destination_dir);
				// After the upload call returns, the uploaded bytes are cached as the device's
				// "<name>_config" frame so later reads reflect the new configuration. If the
				// upload throws, the cache is left as it was and the exception message goes into
				// the response.
				requestedDevice.setDeviceXmlByteDataFrame(resourceName + "_config", resource, false);
				return g6XmlResponse;
			} catch (Exception e) {
				NmpLogManager.getLogManager().debugLog(e);
				g6XmlResponse.setResponseMessage(e.getMessage());
				return g6XmlResponse;
			}
		} catch (Exception e) {
			// The outer catch reports the same message as an unknown device, whatever the
			// exception was.
			g6XmlResponse = new G6XmlResponse();
			g6XmlResponse.setResponseMessage("Server device does not exist!");
			return g6XmlResponse;
		}
	}

	@Override
	public G6XmlResponse uploadShortXmlResourceData(String deviceIpAddress, int port, String resourceName, byte[] resource, byte[] resource_short,
			String destination_dir) {
		G6XmlResponse g6XmlResponse;
		try {
			g6XmlResponse = new G6XmlResponse();
			// get device object...
			DeviceObject requestedDevice = DevicesList.getDevicesListInstance().getDeviceObject(deviceIpAddress);
			if (requestedDevice == null) {
				g6XmlResponse.setResponseMessage("Server device does not exist!");
				return g6XmlResponse;
			}
			try {
				DeviceHttpGetSetData deviceHttpGetSetData = new DeviceHttpGetSetData(requestedDevice);
				// Both the full and the short resource are handed to the HTTP helper, but only the
				// full resource is cached below.
				g6XmlResponse = deviceHttpGetSetData.uploadShortXmlConfig(requestedDevice.getDeviceAddress(), resourceName, resource, resource_short,
						destination_dir);
				requestedDevice.setDeviceXmlByteDataFrame(resourceName + "_config", resource, false);
				return g6XmlResponse;
			} catch (Exception e) {
				NmpLogManager.getLogManager().debugLog(e);
				g6XmlResponse.setResponseMessage(e.getMessage());
				return g6XmlResponse;
			}
		} catch (Exception e) {
			g6XmlResponse = new G6XmlResponse();
			g6XmlResponse.setResponseMessage("Server device does not exist!");
			return g6XmlResponse;
		}
	}

	@Override
	public byte[] downloadXmlResourceData(String deviceIpAddress, int port, String resourceName, boolean statusResource) {
		try {
			// get device object...
			DeviceObject requestedDevice = DevicesList.getDevicesListInstance().getDeviceObject(deviceIpAddress);
			if (requestedDevice == null) {
				return null;
			}
			try {
				DeviceHttpGetSetData deviceHttpGetSetData = new DeviceHttpGetSetData(requestedDevice);
				// The flag picks the status or config resource, and a non-null result is also
				// cached under "<name>_status" or "<name>_config". A null download leaves the
				// cache unchanged and is returned as null.
				if (statusResource) {
					byte[] xmlData_Status = deviceHttpGetSetData.downloadDeviceStatusResource(requestedDevice.getDeviceAddress(), resourceName);
					if (xmlData_Status != null) {
						requestedDevice.setDeviceXmlByteDataFrame(resourceName + "_status", xmlData_Status, false);
					}
					return xmlData_Status;
				} else {
					byte[] xmlData_Config = deviceHttpGetSetData.downloadDeviceConfigResource(requestedDevice.getDeviceAddress(), resourceName);
					if (xmlData_Config != null) {
						requestedDevice.setDeviceXmlByteDataFrame(resourceName + "_config", xmlData_Config, false);
					}
					return xmlData_Config;
				}
			} catch (Exception e) {
				NmpLogManager.getLogManager().debugLog(e);
				return null;
			}
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public byte[] downloadXmlTemplateData(String deviceIpAddress, int port, String resourceName, boolean isStatusResource) {
		try {
			// get device object...
			DeviceObject requestedDevice = DevicesList.getDevicesListInstance().getDeviceObject(deviceIpAddress);
			if (requestedDevice == null) {
				return null;
			}
			try {
				DeviceHttpGetSetData deviceHttpGetSetData = new DeviceHttpGetSetData(requestedDevice);
				if (isStatusResource) {
					// Templates are fetched live and are not cached on the device object, unlike
					// the resources above.
					return deviceHttpGetSetData.downloadDeviceStatusTemplate(requestedDevice.getDeviceAddress(), resourceName);
				} else {
					return deviceHttpGetSetData.downloadDeviceConfigTemplate(requestedDevice.getDeviceAddress(), resourceName);
				}
			} catch (Exception e) {
				NmpLogManager.getLogManager().debugLog(e);
				return null;
			}
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public G6XmlResponse fireG6DeviceAction(String deviceIpAddress, HashMap<String, String> actionParameters) {
		G6XmlResponse g6XmlResponse;
		try {
			g6XmlResponse = new G6XmlResponse();
			// get device object...
			DeviceObject requestedDevice = DevicesList.getDevicesListInstance().getDeviceObject(deviceIpAddress);
			if (requestedDevice != null) {
				// Action parameters go unchanged to a fresh G6Actions for this device, and its
				// response replaces the pre-built one.
				g6XmlResponse = new G6Actions(requestedDevice).fireAction(actionParameters);
			} else {
				g6XmlResponse.setResponseMessage("Server device does not exist!");
			}
			return g6XmlResponse;
		} catch (Exception e) {
			g6XmlResponse = new G6XmlResponse();
			g6XmlResponse.setResponseMessage("Server device does not exist!");
			return g6XmlResponse;
		}
	}

	@Override
	public G6XmlResponse fireG6DeviceAction_cgiprgeti(String deviceIpAddress, HashMap<String, String> actionParameters) {
		G6XmlResponse g6XmlResponse;
		try {
			g6XmlResponse = new G6XmlResponse();
			// get device object...
			DeviceObject requestedDevice = DevicesList.getDevicesListInstance().getDeviceObject(deviceIpAddress);
			if (requestedDevice != null) {
				// Same flow as fireG6DeviceAction, but routed to the cgiprgeti variant of the
				// action.
				g6XmlResponse = new G6Actions(requestedDevice).fireAction_cgiprgeti(actionParameters);
			} else {
				g6XmlResponse.setResponseMessage("Server device does not exist!");
			}
			return g6XmlResponse;
		} catch (Exception e) {
			g6XmlResponse = new G6XmlResponse();
			g6XmlResponse.setResponseMessage("Server device does not exist!");
			return g6XmlResponse;
		}
	}

	@Override
	public byte[] downloadLogTextFile(String deviceIpAddress, int port, String resourceName) {
		try {
			// get device object...
			DeviceObject requestedDevice = DevicesList.getDevicesListInstance().getDeviceObject(deviceIpAddress);
			if (requestedDevice == null) {
				return null;
			}
			try {
				DeviceHttpGetSetData deviceHttpGetSetData = new DeviceHttpGetSetData(requestedDevice);
				// These log and script downloads pass the caller's address string to the helper,
				// not getDeviceAddress(); the device lookup only confirms the address is known.
				return deviceHttpGetSetData.downloadLogTextFile(deviceIpAddress, resourceName);
			} catch (Exception e) {
				NmpLogManager.getLogManager().debugLog(e);
				return null;
			}
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public byte[] downloadLogHistoryTextFile(String deviceIpAddress, int port, String resourceName) {
		try {
			// get device object...
			DeviceObject requestedDevice = DevicesList.getDevicesListInstance().getDeviceObject(deviceIpAddress);
			if (requestedDevice == null) {
				return null;
			}
			try {
				DeviceHttpGetSetData deviceHttpGetSetData = new DeviceHttpGetSetData(requestedDevice);
				return deviceHttpGetSetData.downloadLogHistoryTextFile(deviceIpAddress, resourceName);
			} catch (Exception e) {
				NmpLogManager.getLogManager().debugLog(e);
				return null;
			}
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public byte[] downloadCliScriptFile(String deviceIpAddress, int port, String resourceName) {
		try {
			// get device object...
			DeviceObject requestedDevice = DevicesList.getDevicesListInstance().getDeviceObject(deviceIpAddress);
			if (requestedDevice == null) {
				return null;
			}
			try {
				DeviceHttpGetSetData deviceHttpGetSetData = new DeviceHttpGetSetData(requestedDevice);
				return deviceHttpGetSetData.downloadCliScriptFile(deviceIpAddress, resourceName);
			} catch (Exception e) {
				NmpLogManager.getLogManager().debugLog(e);
				return null;
			}
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public byte[] downloadScriptLogsTextFile(String deviceIpAddress, int port, String resourceName) {
		try {
			// get device object...
			DeviceObject requestedDevice = DevicesList.getDevicesListInstance().getDeviceObject(deviceIpAddress);
			if (requestedDevice == null) {
				return null;
			}
			try {
				DeviceHttpGetSetData deviceHttpGetSetData = new DeviceHttpGetSetData(requestedDevice);
				return deviceHttpGetSetData.downloadScriptLogsTextFile(deviceIpAddress, resourceName);
			} catch (Exception e) {
				NmpLogManager.getLogManager().debugLog(e);
				return null;
			}
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public byte[] downloadAppIcon(String deviceIpAddress, int port, boolean installed, String app_fname, String app_iname) {
		try {
			// get device object...
			DeviceObject requestedDevice = DevicesList.getDevicesListInstance().getDeviceObject(deviceIpAddress);
			if (requestedDevice == null) {
				return null;
			}
			try {
				DeviceHttpGetSetData deviceHttpGetSetData = new DeviceHttpGetSetData(requestedDevice);
				return deviceHttpGetSetData.downloadAppIcon(deviceIpAddress, installed, app_fname, app_iname);
			} catch (Exception e) {
				NmpLogManager.getLogManager().debugLog(e);
				return null;
			}
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public byte[] getListOfApps(String deviceIpAddress, int port) {
		try {
			// get device object...
			DeviceObject requestedDevice = DevicesList.getDevicesListInstance().getDeviceObject(deviceIpAddress);
			if (requestedDevice == null) {
				return null;
			}
			try {
				DeviceHttpGetSetData deviceHttpGetSetData = new DeviceHttpGetSetData(requestedDevice);
				// Returns the raw app list bytes as the helper gives them; parsing is left to the
				// caller.
				return deviceHttpGetSetData.downloadAppsList(deviceIpAddress);
			} catch (Exception e) {
				NmpLogManager.getLogManager().debugLog(e);
				return null;
			}
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public boolean uploadAppFile(String deviceIpAddress, String appFileName) {
		try {
			// get device object...
			DeviceObject requestedDevice = DevicesList.getDevicesListInstance().getDeviceObject(deviceIpAddress);
			if (requestedDevice == null) {
				return false;
			}
			// App files may only come from the FTP folder under the application data path.
			File ftpDir = new File(ApplicationLogic.getApplicationLogicInstance().getAppDataPath() + "/FTP/");
			File appFile = new File(ApplicationLogic.getApplicationLogicInstance().getAppDataPath() + "/FTP/" + appFileName);
			// The file must resolve inside that folder and exist. A name such as "../x.app"
			// resolves outside the folder and is refused with false before any upload.
			if (appFile == null || !isInsideDirectory(ftpDir, appFile) || !appFile.exists())
				return false;
			G6AppInstallator appInstallator = new G6AppInstallator();
			// The installer reports success through its ActionResult; only that flag is returned,
			// not any message.
			G6AppInstallator.ActionResult test = appInstallator.appFileUploadAction(requestedDevice, appFile);
			return test.isActionResult();
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
			return false;
		}
	}

	/**
	 * Compares canonical paths, so "..", "." and symbolic links are resolved before the check.
	 * getCanonicalPath may throw IOException, which callers treat as failure.
	 */
	private static boolean isInsideDirectory(File baseDir, File file) throws java.io.IOException {
		String basePath = baseDir.getCanonicalPath();
		// A trailing separator is appended so a sibling folder with a longer name does not match.
		// For example, base "/data/FTP" becomes "/data/FTP/", and "/data/FTPX/a" then fails the
		// startsWith test.
		if (!basePath.endsWith(File.separator))
			basePath += File.separator;
		return file.getCanonicalPath().startsWith(basePath);
	}

	@Override
	public G6XmlResponse uploadCliScriptResourceData(String deviceIpAddress, int port, String resourceName, byte[] resource) {
		G6XmlResponse g6XmlResponse;
		try {
			g6XmlResponse = new G6XmlResponse();
			// get device object...
			DeviceObject requestedDevice = DevicesList.getDevicesListInstance().getDeviceObject(deviceIpAddress);
			if (requestedDevice == null) {
				g6XmlResponse.setResponseMessage("Server device does not exist!");
				return g6XmlResponse;
			}
			try {
				DeviceHttpGetSetData deviceHttpGetSetData = new DeviceHttpGetSetData(requestedDevice);
				// CLI script uploads are sent to the device only; nothing is cached on the
				// DeviceObject.
				g6XmlResponse = deviceHttpGetSetData.uploadCliScriptFile(requestedDevice.getDeviceAddress(), resourceName, resource);
				return g6XmlResponse;
			} catch (Exception e) {
				NmpLogManager.getLogManager().debugLog(e);
				g6XmlResponse.setResponseMessage(e.getMessage());
				return g6XmlResponse;
			}
		} catch (Exception e) {
			g6XmlResponse = new G6XmlResponse();
			g6XmlResponse.setResponseMessage("Server device does not exist!");
			return g6XmlResponse;
		}
	}

	@Override
	public byte[] getXmlConfigurationTemplate(String group_name, String version_tool, String version_group) {
		// Reads only the shared template cache, with no device contact; the false flag is passed
		// to the existence check, and null means no such template.
		if (XmlTemplateCache.getXmlTemplateCache().containsConfigTemplate(group_name, version_tool, version_group, false))
			return XmlTemplateCache.getXmlTemplateCache().getConfigTemplate(group_name, version_tool, version_group);
		return null;
	}

	@Override
	public byte[] getXmlStatusTemplate(String group_name, String version) {
		// Same pattern as the configuration template, keyed by group name and a single version.
		if (XmlTemplateCache.getXmlTemplateCache().containsStatusTemplate(group_name, version, false))
			return XmlTemplateCache.getXmlTemplateCache().getStatusTemplate(group_name, version);
		return null;
	}

	// **************** Utility Methods *******************************

	@Override
	public int checkScannedDeviceType(String ipAddress, int timeOut, int ret) {
		try {
			// -1 is the result for a broadcast address, for any exception, and is also passed
			// through when the type check itself yields it.
			int type = -1;
			DeviceObject tmpDevice = null;
			// broadcast addresses of the local interfaces are never checked
			ArrayList<String> bsList = new ArrayList<String>();
			// Collects the broadcast address of every non-loopback local interface. Addresses
			// without a broadcast, such as IPv6 ones, are skipped.
			for (Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces(); interfaces.hasMoreElements();) {
				NetworkInterface networkInterface = interfaces.nextElement();
				if (networkInterface.isLoopback())
					continue; // skip loopback interfaces
				for (InterfaceAddress interfaceAddress : networkInterface.getInterfaceAddresses()) {
					if (interfaceAddress == null)
						continue;
					InetAddress broadcast = interfaceAddress.getBroadcast(); // Broadcast
																				// address
					if (broadcast == null)
						continue;
					bsList.add(broadcast.toString().substring(1));
				}
			}
			if (!bsList.contains(ipAddress)) {
				// A throwaway DeviceObject is built just to probe the type with the given timeout
				// and ret values; this method does not add it to DevicesList.
				tmpDevice = new DeviceObject(ipAddress);
				type = tmpDevice.checkDeviceType(timeOut, ret);
				return type;
			}
			return -1;
		} catch (Exception e) {
			return -1;
		}
	}

	@Override
	public boolean removeGISFailurePoint(String addrIP) {
		// Passed straight to the GIS handler with no device lookup or exception handling, so
		// errors reach the caller.
		return GisDataHandler.get().removeFailurePoint(addrIP);
	}

	@Override
	public String getDeviceInfo(String deviceIp) {
		// Builds a plain-text diagnostic dump; an address that is not valid IPv4 yields an empty
		// string.
		String input = deviceIp;
		String data = "";
		if (ApplicationLogic.getApplicationLogicInstance().isValidIPv4(input)) {
			data += "SERVER DEVICE INFO: " + input + "\n";
			if (DevicesList.getDevicesListInstance().containsDevice(input)) {
				DeviceObject device = DevicesList.getDevicesListInstance().getDeviceObject(input);
				data += "Device: " + device.getDeviceAddressx() + "\n";
				data += "Last Poll: " + device.lastPollTime + "\n";
				data += "Last Response: " + device.lastResponseTime + "\n";
				// One Calendar is reused for all three timestamps, each time reset with
				// setTimeInMillis before formatting, so every line shows the raw millisecond value
				// next to a readable date.
				Calendar c = Calendar.getInstance();
				c.setTimeInMillis(device.lastPollTimestamp);
				data += "Last Poll Timestamp: " + device.lastPollTimestamp + " (" + c.getTime().toString() + ")" + "\n";
				c.setTimeInMillis(device.lastResponseTimestamp);
				data += "Last Response Timestamp: " + device.lastResponseTimestamp + " (" + c.getTime().toString() + ")" + "\n";
				c.setTimeInMillis(device.advancedCounter);
				// advancedCounter is formatted as a date like the two timestamps above.
				data += "Next Pool Timestamp: " + device.advancedCounter + " (" + c.getTime().toString() + ")" + "\n";
				data += "Status: " + device.getDeviceStatus() + "\n";
				data += "Type: " + device.getDeviceType() + "\n";
				data += "Data UDP: " + device.getDeviceUdpDataMap() + "\n";
				data += "Data SNMP: " + device.getDeviceHashMapDataSNMP() + "\n";
				data += "Data XML: " + device.getDeviceXmlDataMap() + "\n";
				// Queue membership and queue details come from the DataCollector, not from the
				// device object.
				data += "IsAtTheQueue: " + DataCollector.getDataCollector().isAtThePollQueue(deviceIp) + "\n";
				data += "QueueInfo: " + DataCollector.getDataCollector().queueInfo() + "\n";
			} else {
				data += "Device not at the list...." + "\n";
			}
		}
		return data;
	}

	// **************** ModBus device interface ******************************

	@Override
	public boolean writeModbusDataPointRegister(String userName, String deviceIpAddress, long dataPointId, double newValue) {
		try {
			// get device object...
			DeviceObject requestedDevice = DevicesList.getDevicesListInstance().getDeviceObject(deviceIpAddress);
			// Only ModBus devices accept register writes; any other device type, or an unknown
			// address, returns false.
			if (requestedDevice == null || !(requestedDevice instanceof ModBusDeviceObject)) {
				return false;
			}
			// The user name goes along with the write to the ModBus object, together with the data
			// point id and new value.
			return ((ModBusDeviceObject) requestedDevice).writeModbusDataPointRegister(userName, dataPointId, newValue);
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
			return false;
		}
	}

	// **************** Active alarms interface ***************************

	@Override
	public ArrayList<ActiveAlarm> getActiveAlarmsList(String deviceIpAddress) {
		try {
			// get device object...
			DeviceObject requestedDevice = DevicesList.getDevicesListInstance().getDeviceObject(deviceIpAddress);
			if (requestedDevice == null) {
				return null;
			}
			// The list comes from the device object; null means the device is unknown or an
			// exception occurred.
			return requestedDevice.getActiveAlarmsList();
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public boolean removeActiveAlarm(String deviceAddress, long timestamp, int eventGroup, int objSource, int objPortId, int objObjectId,
			int portStatusSubcode) {
		try {
			// get device object...
			DeviceObject requestedDevice = DevicesList.getDevicesListInstance().getDeviceObject(deviceAddress);
			if (requestedDevice == null) {
				return false;
			}
			// The lookup only confirms the device is known; removal is done by the shared alarms
			// controller, which matches the alarm by address, timestamp and the five event fields.
			return ActiveAlarmsController.getActiveAlarmsController().removeActiveAlarm(deviceAddress, timestamp, eventGroup, objSource, objPortId,
					objObjectId, portStatusSubcode);
		} catch (Exception e) {
			return false;
		}
	}

	// **************** JSON API interface ***************************

	@Override
	public boolean jsonApiConfigImport(String deviceIpAddress, byte[] config_bytes, boolean autoReboot) {
		try {
			// get device object...
			DeviceObject requestedDevice = DevicesList.getDevicesListInstance().getDeviceObject(deviceIpAddress);
			if (requestedDevice == null) {
				return false;
			}
			// JsonApiActions is obtained per device, and the import passes the reboot flag through
			// unchanged.
			boolean test = JsonApiActions.getJsonApiActions(requestedDevice).configImport(config_bytes, autoReboot);
			return test;
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public JsonApiResponseData postJsonApiData(String deviceIpAddress, String api_url, String postData) {
		try {
			// get device object...
			DeviceObject requestedDevice = DevicesList.getDevicesListInstance().getDeviceObject(deviceIpAddress);
			if (requestedDevice == null) {
				return null;
			}
			// A new communication controller is built for each request; the API URL and body are
			// passed through unchanged, and null covers both an unknown device and any exception.
			JsonApiResponseData responseData = new JsonApiCommunicationController(requestedDevice).postData(api_url, postData);
			return responseData;
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public JsonApiResponseData putJsonApiData(String deviceIpAddress, String api_url, String putData) {
		try {
			// get device object...
			DeviceObject requestedDevice = DevicesList.getDevicesListInstance().getDeviceObject(deviceIpAddress);
			if (requestedDevice == null) {
				return null;
			}
			JsonApiResponseData responseData = new JsonApiCommunicationController(requestedDevice).putData(api_url, putData);
			return responseData;
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public JsonApiResponseData uploadJsonApiFile(String deviceIpAddress, String api_url, JsonApiHttpClient.HttpMethod method, byte[] fileBytes, String formDataKey,
			String fileName, HashMap<String, String> params) {
		try {
			// get device object...
			DeviceObject requestedDevice = DevicesList.getDevicesListInstance().getDeviceObject(deviceIpAddress);
			if (requestedDevice == null) {
				return null;
			}
			// The controller uploads from a File, so the bytes are first copied into a temporary
			// "firmware_<millis>*.img" file.
			ByteArrayInputStream bais = new ByteArrayInputStream(fileBytes);
			File tempFvFile = File.createTempFile("firmware_" + System.currentTimeMillis(), ".img");
			FileOutputStream out = new FileOutputStream(tempFvFile);
			IOUtils.copy(bais, out);
			JsonApiResponseData responseData = new JsonApiCommunicationController(requestedDevice).uploadFile(api_url, method, tempFvFile, formDataKey,
					fileName, params);
			// The streams are closed and the temporary file is deleted only after the upload call
			// returns.
			bais.close();
			out.close();
			tempFvFile.delete();
			return responseData;
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public JsonApiResponseData deleteJsonApiData(String deviceIpAddress, String api_url, String deleteData) {
		try {
			// get device object...
			DeviceObject requestedDevice = DevicesList.getDevicesListInstance().getDeviceObject(deviceIpAddress);
			if (requestedDevice == null) {
				return null;
			}
			JsonApiResponseData responseData = new JsonApiCommunicationController(requestedDevice).deleteData(api_url, deleteData);
			return responseData;
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public JsonApiResponseData getJsonApiData(String deviceIpAddress, String api_url, boolean withMeta) {
		try {
			// get device object...
			DeviceObject requestedDevice = DevicesList.getDevicesListInstance().getDeviceObject(deviceIpAddress);
			if (requestedDevice == null) {
				return null;
			}
			JsonApiResponseData responseData = new JsonApiCommunicationController(requestedDevice).getData(api_url, withMeta);
			return responseData;
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public JsonApiResponseData executeJsonApiAction(String deviceIpAddress, String action_url, String action, String actionMetaJsonNodeString,
			String mode) {
		try {
			// get device object...
			DeviceObject requestedDevice = DevicesList.getDevicesListInstance().getDeviceObject(deviceIpAddress);
			if (requestedDevice == null) {
				return null;
			}
			// The action metadata arrives as a JSON string and is turned into bytes with the
			// platform default charset, then parsed into a JsonNode before the action runs.
			JsonNode actionMetaJsonNode = JsonHandler.getJsonHandler().resourceToJson(actionMetaJsonNodeString.getBytes());
			JsonApiResponseData responseData = JsonApiActions.getJsonApiActions(requestedDevice).executeAction(action_url, action, actionMetaJsonNode,
					mode);
			return responseData;
		} catch (Exception e) {
			return null;
		}
	}

}
