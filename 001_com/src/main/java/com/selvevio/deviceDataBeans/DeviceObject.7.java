package com.selvevio.deviceDataBeans;

import com.fasterxml.jackson.databind.JsonNode;
import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.device.converter.ConverterMibDataResolver;
import com.selvevio.device.jsonApiSwitches.JsonHandler;
import com.selvevio.device.modular10GSystem.Modular10GSystemAdditionlActions;
import com.selvevio.device.switch_UTEPO.tools.UtepoHelper;
import com.selvevio.device.xmlG6Switches.utilities.XmlHandler;
import com.selvevio.deviceOperationLogic.DeviceTypeAndStatus;
import com.selvevio.interfaces.AccumulatedDbLogSource;
import com.selvevio.log.NmpLogManager;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Holds one device's address, type code, description and raw SNMP values. It also caches display
 * fields derived from them by setCachedValues.
 */
public class DeviceObject implements DeviceTypeAndStatus, Serializable, AccumulatedDbLogSource {

    private String deviceAddress;
    /**
     * -1 is excluded from the SNMP branch below. Codes under 100 are read over SNMP, and higher
     * codes select the UDP, XML or JSON sources.
     */
    private int deviceType;
    private String deviceDescription;
    private HashMap<String, String> deviceHashMapDataSNMP;

    /**
     * Cached fields start as "" so readers see an empty text instead of null until a branch fills
     * them.
     */
    private String mask = "";
    private String gateway = "";
    private String dhcp_mode = "";
    private String mac = "";
    private String article_no = "";
    private String serial_no = "";
    private String hw_ver = "";
    private String inv_str = "";
    private String firmware_ver = "";
    private String contact = "";
    private String location = "";
    /**
     * uptime, temperature and hostname are transient, so Java serialization does not write them.
     * After deserialization they hold null, not "", because field initializers do not run for a
     * Serializable class. They stay null until setCachedValues assigns them, and some branches
     * below never touch them.
     */
    private transient String uptime = "";
    private transient String temperature = "";
    private transient String hostname = "";

    /**
     * Fills the cached device fields (description, location, contact, MAC, versions, article
     * and serial numbers, addressing, uptime and temperature) from the data source that
     * matches the device type.
     */
    private void setCachedValues() {

        // Each UDP frame ("M", "L", "G") is checked on its own. Fields fed by a frame that is
        // absent keep their previous values instead of being cleared.
        if (deviceType == 100) {
            // **********************************************************
            // UDP Section
            // **********************************************************
            if (checkDeviceUdpDataFrame("M")) {
                deviceDescription = getUdpData("M", "UDS");
                this.location = getUdpData("M", "LOCATION");
                this.contact = getUdpData("M", "CONTACT");

                this.inv_str = getUdpData("L", "IS");
                this.mac = getUdpData("M", "MAC");
                this.firmware_ver = getUdpData("M", "SREV");
                this.article_no = getUdpData("M", "ARTNO");
                this.serial_no = getUdpData("M", "SERNO");
                this.gateway = getUdpData("M", "GATE");
                this.mask = getUdpData("M", "MASK");
                // Only "1" counts as DHCP on. Any other value, including an empty one, is shown as
                // "off".
                this.dhcp_mode = getUdpData("M", "DHCP").equals("1") ? "on" : "off";
                this.temperature = getUdpData("M", "TEMP");
            }

            // The "L" frame supplies only the hardware version in this branch.
            if (checkDeviceUdpDataFrame("L")) {
                this.hw_ver = getUdpData("L", "HWS");
            }

            // The "G" frame supplies only the uptime, stored unformatted.
            if (checkDeviceUdpDataFrame("G")) {
                this.uptime = getUdpData("G", "UPT");
            }
        } else if (deviceType == 110 && checkDeviceUdpDataFrame("Y")
                || deviceType == DeviceTypeAndStatus.LMMP_DEVICE && checkDeviceUdpDataFrame("Y")) {
            // Reached only for type 110 or LMMP devices that also have a "Y" UDP frame. && binds
            // tighter than ||, so the "Y" check applies to both alternatives. A type-110 device
            // without that frame falls through every branch and keeps its old values.
            try {
                // **********************************************************
                // XML Section
                // **********************************************************
                if (checkDeviceXmlDataFrame("snmp_config")) {

                    String value = XmlHandler.getXmlHandlerInstance().getValue_stax(this, "snmp_config",
                            XmlHandler.xpath_config_snmp_device_info_sys_location);
                    // A value absent from the XML is stored as "" so callers never see null.
                    this.location = value != null ? value : "";

                    value = XmlHandler.getXmlHandlerInstance().getValue_stax(this, "snmp_config",
                            XmlHandler.xpath_config_snmp_device_info_sys_contact);
                    this.contact = value != null ? value : "";
                }

                if (checkDeviceXmlDataFrame("system_config")) {
                    String value = XmlHandler.getXmlHandlerInstance().getValue_stax(this, "system_config",
                            XmlHandler.xpath_config_system_inventory);
                    this.inv_str = value != null ? value : "";

                    value = XmlHandler.getXmlHandlerInstance().getValue_stax(this, "snmp_config",
                            XmlHandler.xpath_config_snmp_device_info_sys_name);
                    this.deviceDescription = value != null ? value : "";

                }

                if (checkDeviceXmlDataFrame("system_status")) {
                    String value = XmlHandler.getXmlHandlerInstance().getValue_stax(this, "system_status",
                            XmlHandler.xpath_status_system_uptime);
                    // The XML uptime is a number of seconds, for example 3725 for 1 h 2 min 5 s. A
                    // non-numeric value makes Long.parseLong throw, which jumps to the catch
                    // below. Temperature, hostname and all the "Y" frame fields after this point
                    // are then left unchanged for this call.
                    this.uptime = value != null ? ApplicationLogic.formatSecondsIntoHHMMSS(Long.parseLong(value)) : "";

                    value = XmlHandler.getXmlHandlerInstance().getValue_stax(this, "system_status",
                            XmlHandler.xpath_status_system_temperature);
                    this.temperature = value != null ? value : "";
                }

                if (checkDeviceXmlDataFrame("ip_config")) {
                    String value = XmlHandler.getXmlHandlerInstance().getValue_stax(this, "ip_config",
                            XmlHandler.xpath_config_ip_hostname);
                    this.hostname = value != null ? value : "";
                }
                // **********************************************************
                // UDP Section
                // **********************************************************
                this.mac = getUdpData("Y", "MAC");
                this.hw_ver = getUdpData("Y", "HWVER");
                this.firmware_ver = getUdpData("Y", "FWVER");
                this.article_no = getUdpData("Y", "ARTNO");
                this.serial_no = getUdpData("Y", "SERNO");
                this.gateway = getUdpData("Y", "GATE");
                this.mask = getUdpData("Y", "MASK");

                // Maps the numeric DHCP code to text: "0" off, "1" on, "2" on with script. Any
                // other code is shown as "?" rather than guessed.
                String dhcpMode = getUdpData("Y", "DHCP");
                switch ( dhcpMode ) {
                    case "0":
                        this.dhcp_mode = "off";
                        break;
                    case "1":
                        this.dhcp_mode = "on";
                        break;
                    case "2":
                        this.dhcp_mode = "on with script";
                        break;
                    default:
                        this.dhcp_mode = "?";
                        break;
                }

            } catch (Exception ex) {
                // fall back to the name from the UDP frame
                this.deviceDescription = getUdpData("Y", "NAME");
            }

            // Placed after the try/catch so the ring data is refreshed even when reading the XML
            // frames failed.
            setG6_ring_data();
        }
        /** Switch with JSON resources */
        else if (deviceType == 112) {
            // Each JSON resource is read only when its frame is present. jsonNode is reused for
            // every resource, so each block must test it for null again.
            try {
                JsonNode jsonNode = null;

                if (checkDeviceJsonDataFrame("/api/v1/system/information/factory")) {
                    jsonNode = JsonHandler.getJsonHandler().resourceToJson(
                            getDeviceJsonByteArray("/api/v1/system/information/factory"));

                    // resourceToJson may yield null. The resource is then skipped and its fields
                    // keep their previous values.
                    if (jsonNode != null) {
                        // Jackson's get returns null for a missing field, and asText on that null
                        // throws. The outer catch then only logs, so one missing key skips every
                        // later field of this device type for this call.
                        this.article_no = jsonNode.get("articleNumber").asText();
                        this.mac = jsonNode.get("deviceMAC").asText();
                        this.serial_no = jsonNode.get("serialNumber").asText();
                        this.hw_ver = jsonNode.get("hardwareVersion").asText();
                        this.inv_str = jsonNode.get("inventory").asText();
                    }
                }

                if (checkDeviceJsonDataFrame("/api/v1/system/information/system-status")) {
                    jsonNode = JsonHandler.getJsonHandler().resourceToJson(
                            getDeviceJsonByteArray("/api/v1/system/information/system-status"));

                    if (jsonNode != null) {
                        this.temperature = jsonNode.get("temperature").asText();
                        // Uptime is shown formatted when formatting succeeds. If
                        // formatSecondsIntoHHMMSS throws, the raw text of the same field is stored
                        // instead.
                        try {
                            this.uptime = ApplicationLogic
                                    .formatSecondsIntoHHMMSS(jsonNode.get("uptime").asLong());
                        } catch (Exception ex) {
                            this.uptime = jsonNode.get("uptime").asText();
                        }
                    }
                }

                if (checkDeviceJsonDataFrame("/api/v1/system/information/firmware")) {
                    jsonNode = JsonHandler.getJsonHandler().resourceToJson(
                            getDeviceJsonByteArray("/api/v1/system/information/firmware"));

                    if (jsonNode != null) {
                        this.firmware_ver = jsonNode.get("runningVersion").asText();
                    }
                }

                if (checkDeviceJsonDataFrame("/api/v1/ip/v4/status")) {
                    jsonNode = JsonHandler.getJsonHandler().resourceToJson(
                            getDeviceJsonByteArray("/api/v1/ip/v4/status"));

                    if (jsonNode != null) {
                        // Gateway and mask come from the status resource, so they reflect the
                        // values currently in use. The DHCP mode below comes from the
                        // configuration resource.
                        this.gateway = jsonNode.get("dynamicGateway").asText();
                        this.mask = jsonNode.get("dynamicSubnetMask").asText();
                    }
                }

                if (checkDeviceJsonDataFrame("/api/v1/ip/v4/configuration")) {
                    jsonNode = JsonHandler.getJsonHandler().resourceToJson(
                            getDeviceJsonByteArray("/api/v1/ip/v4/configuration"));

                    if (jsonNode != null) {
                        // The dhcpMode text is stored exactly as the device sends it, without the
                        // on/off mapping the other branches apply.
                        this.dhcp_mode = jsonNode.get("dhcpMode").asText();
                    }
                }

                if (checkDeviceJsonDataFrame("/api/v1/ip/basic")) {
                    jsonNode = JsonHandler.getJsonHandler().resourceToJson(
                            getDeviceJsonByteArray("/api/v1/ip/basic"));

                    if (jsonNode != null) {
                        this.hostname = jsonNode.get("hostname").asText();
                    }
                }

                // Read last in this branch, so the SNMP sysName here overrides any earlier
                // description.
                if (checkDeviceJsonDataFrame("/api/v1/ui/snmp/configuration")) {
                    jsonNode = JsonHandler.getJsonHandler().resourceToJson(
                            getDeviceJsonByteArray("/api/v1/ui/snmp/configuration"));

                    if (jsonNode != null) {
                        this.location = jsonNode.get("sysLocation").asText();
                        this.contact = jsonNode.get("sysContact").asText();
                        this.deviceDescription = jsonNode.get("sysName").asText();
                    }
                }

            } catch (Exception ex) {
                // Failures are only logged at debug level. Fields set before the exception stay
                // set, and later ones keep their previous values.
                NmpLogManager.getLogManager().debugLog(ex);
            }
        }
        /** Device with JSON resources */
        else if (deviceType == 113) {
            // Same pattern as type 112, but with this device's resource paths and field names. A
            // missing field or frame leaves the affected values unchanged.
            try {
                JsonNode jsonNode = null;

                if (checkDeviceJsonDataFrame("/api/v1/system/information")) {
                    jsonNode = JsonHandler.getJsonHandler()
                            .resourceToJson(getDeviceJsonByteArray("/api/v1/system/information"));

                    if (jsonNode != null) {
                        this.article_no = jsonNode.get("article").asText();
                        this.serial_no = jsonNode.get("serialNumber").asText();
                        this.temperature = jsonNode.get("cpuTemperature").asText();
                        // Uptime and temperature are stored as the device sends them; nothing here
                        // formats them.
                        this.uptime = jsonNode.get("upTime").asText();
                        this.firmware_ver = jsonNode.get("softwareVersion").asText();
                    }
                }

                if (checkDeviceJsonDataFrame("/api/v1/system/hardware/configuration")) {
                    jsonNode = JsonHandler.getJsonHandler()
                            .resourceToJson(getDeviceJsonByteArray("/api/v1/system/hardware/configuration"));

                    if (jsonNode != null) {
                        this.mac = jsonNode.get("macAddress").asText();
                    }
                }

                if (checkDeviceJsonDataFrame("/api/v1/system/configuration")) {
                    jsonNode = JsonHandler.getJsonHandler()
                            .resourceToJson(getDeviceJsonByteArray("/api/v1/system/configuration"));

                    if (jsonNode != null) {
                        this.inv_str = jsonNode.get("inventory").asText();
                    }
                }

                if (checkDeviceJsonDataFrame("/api/v1/userinterface/snmp/configuration")) {
                    jsonNode = JsonHandler.getJsonHandler()
                            .resourceToJson(getDeviceJsonByteArray("/api/v1/userinterface/snmp/configuration"));

                    if (jsonNode != null) {
                        this.deviceDescription = jsonNode.get("sysName").asText();
                        this.location = jsonNode.get("sysLocation").asText();
                        this.contact = jsonNode.get("sysContact").asText();
                    }
                }

                if (checkDeviceJsonDataFrame("/api/v1/system/ipaddress/hostname")) {
                    jsonNode = JsonHandler.getJsonHandler()
                            .resourceToJson(getDeviceJsonByteArray("/api/v1/system/ipaddress/hostname"));

                    if (jsonNode != null) {
                        this.hostname = jsonNode.get("hostname").asText();
                    }
                }

                if (checkDeviceJsonDataFrame("/api/v1/system/ipaddress/ipv4/configuration")) {
                    jsonNode = JsonHandler.getJsonHandler()
                            .resourceToJson(getDeviceJsonByteArray("/api/v1/system/ipaddress/ipv4/configuration"));

                    // The IPv4 settings are nested under "mainip". Without that member, DHCP mode,
                    // gateway and mask all keep their previous values.
                    if (jsonNode != null && jsonNode.has("mainip")) {
                        jsonNode = jsonNode.get("mainip");

                        if (jsonNode != null) {
                            // dhcpClient is stored as raw text, like dhcpMode for type 112.
                            this.dhcp_mode = jsonNode.get("dhcpClient").asText();
                            this.gateway = jsonNode.get("gw").asText();
                            this.mask = jsonNode.get("mask").asText();
                        }

                    }
                }

            } catch (Exception ex) {
                NmpLogManager.getLogManager().debugLog(ex);
            }
        } else if ((deviceType == DeviceTypeAndStatus.UDP_CONV_12_NEW
                || deviceType == DeviceTypeAndStatus.UDP_CONV_24_NEW) && checkDeviceUdpDataFrame("C0")) {
            // Parentheses make the "C0" frame check apply to both converter types. Unlike the "M"
            // frame, this frame also carries uptime.
            this.deviceDescription = getUdpData("C0", "NAME");
            this.location = getUdpData("C0", "LOCATION");
            this.contact = getUdpData("C0", "CONTACT");

            this.mac = getUdpData("C0", "MAC");
            this.firmware_ver = getUdpData("C0", "SREV");
            this.article_no = getUdpData("C0", "ARTNO");
            this.serial_no = getUdpData("C0", "SERNO");
            this.gateway = getUdpData("C0", "GATE");
            this.mask = getUdpData("C0", "MASK");
            this.uptime = getUdpData("C0", "UPT");
            // As in the "M" frame, only "1" means DHCP on.
            this.dhcp_mode = getUdpData("C0", "DHCP").equals("1") ? "on" : "off";
        } else if (deviceType != -1 && deviceType < 100) {
            // Most lookups below use this map. Some sections call getDeviceHashMapDataSNMP() on
            // this object instead, so those sections depend on that map being filled as well.
            HashMap<String, String> hashMapData = DeviceDataStorage.getDeviceDataContainer()
                    .getDeviceDataStorageEntry(deviceAddress).getDeviceHashMapDataSNMP();

            // With no SNMP data at all, every cached field keeps its previous value.
            if (hashMapData != null) {

                // The new converters report name, location and contact under symbolic keys. All
                // other SNMP types use the MIB-II OIDs sysName (.1.3.6.1.2.1.1.5.0), sysLocation
                // (.1.6.0) and sysContact (.1.4.0). A missing or null entry gives "".
                if (deviceType == DeviceTypeAndStatus.SNMP_CONV_12_NEW
                        || deviceType == DeviceTypeAndStatus.SNMP_CONV_24_NEW) {
                    // take device description and location
                    if (hashMapData != null && hashMapData.containsKey("deviceName.0")
                            && hashMapData.get("deviceName.0") != null)
                        deviceDescription = (String) hashMapData.get("deviceName.0");
                    else
                        deviceDescription = "";

                    if (hashMapData != null && hashMapData.containsKey("deviceLocation.0")
                            && hashMapData.get("deviceLocation.0") != null)
                        this.location = (String) hashMapData.get("deviceLocation.0");
                    else
                        this.location = "";

                    if (hashMapData != null && hashMapData.containsKey("deviceContact.0")
                            && hashMapData.get("deviceContact.0") != null)
                        this.contact = (String) hashMapData.get("deviceContact.0");
                    else
                        this.contact = "";
                } else {
                    // take device description and location
                    if (hashMapData != null && hashMapData.containsKey(".1.3.6.1.2.1.1.5.0")
                            && hashMapData.get(".1.3.6.1.2.1.1.5.0") != null)
                        deviceDescription = (String) hashMapData.get(".1.3.6.1.2.1.1.5.0");
                    else
                        deviceDescription = "";

                    if (hashMapData != null && hashMapData.containsKey(".1.3.6.1.2.1.1.6.0")
                            && hashMapData.get(".1.3.6.1.2.1.1.6.0") != null)
                        this.location = (String) hashMapData.get(".1.3.6.1.2.1.1.6.0");
                    else
                        this.location = "";

                    if (hashMapData != null && hashMapData.containsKey(".1.3.6.1.2.1.1.4.0")
                            && hashMapData.get(".1.3.6.1.2.1.1.4.0") != null)
                        this.contact = (String) hashMapData.get(".1.3.6.1.2.1.1.4.0");
                    else
                        this.contact = "";
                }

                // SNMP devices supply no inventory string, so a "-" placeholder is shown for every
                // SNMP type.
                this.inv_str = "-";

                // MAC source per type. An absent or null entry gives "", except for the 10G/100G
                // family and for unlisted types, which show "-".
                if (deviceType == DeviceTypeAndStatus.SNMP_SWITCH_MS453522M) {
                    if (hashMapData != null && hashMapData.containsKey("ms453522mHostMacAddress.0")
                            && hashMapData.get("ms453522mHostMacAddress.0") != null)
                        this.mac = hashMapData.get("ms453522mHostMacAddress.0");
                    else
                        this.mac = "";
                } else if (deviceType == DeviceTypeAndStatus.SNMP_CONV_24_NEW
                        || deviceType == DeviceTypeAndStatus.SNMP_CONV_12_NEW) {
                    if (hashMapData != null && hashMapData.containsKey("agentMacAddress.0")
                            && hashMapData.get("agentMacAddress.0") != null)
                        this.mac = hashMapData.get("agentMacAddress.0");
                    else
                        this.mac = "";
                } else if (deviceType == DeviceTypeAndStatus.SNMP_CONV_24_OLD
                        || deviceType == DeviceTypeAndStatus.SNMP_CONV_12_OLD) {
                    // .1.3.6.1.2.1.2.2.1.6.2 is the MIB-II ifPhysAddress of interface index 2.
                    if (hashMapData != null && hashMapData.containsKey(".1.3.6.1.2.1.2.2.1.6.2")
                            && hashMapData.get(".1.3.6.1.2.1.2.2.1.6.2") != null)
                        this.mac = hashMapData.get(".1.3.6.1.2.1.2.2.1.6.2");
                    else
                        this.mac = "";
                } else if (deviceType == DeviceTypeAndStatus.SNMP_SWITCH_EXPERT_16TX
                        || deviceType == DeviceTypeAndStatus.SNMP_SWITCH_EXPERT_6TX
                        || deviceType == DeviceTypeAndStatus.SNMP_SWITCH_EXPERT_8TX
                        || deviceType == DeviceTypeAndStatus.SNMP_SWITCH_EXPERT_8TX_OLD) {
                    if (hashMapData != null && hashMapData.containsKey("swMacAddress.1")
                            && hashMapData.get("swMacAddress.1") != null)
                        this.mac = hashMapData.get("swMacAddress.1");
                    else
                        this.mac = "";
                } else if (deviceType == DeviceTypeAndStatus.SNMP_2 || deviceType == DeviceTypeAndStatus.SNMP_3
                        || deviceType == DeviceTypeAndStatus.SNMP_14 || deviceType == DeviceTypeAndStatus.SNMP_28) {
                    if (hashMapData != null && hashMapData.containsKey(".1.3.6.1.2.1.2.2.1.6.2")
                            && hashMapData.get(".1.3.6.1.2.1.2.2.1.6.2") != null)
                        this.mac = hashMapData.get(".1.3.6.1.2.1.2.2.1.6.2");
                    else
                        this.mac = "";
                } else if (deviceType == DeviceTypeAndStatus.CWDM_8) {
                    if (hashMapData != null && hashMapData.containsKey(".1.3.6.1.2.1.2.2.1.6.2")
                            && hashMapData.get(".1.3.6.1.2.1.2.2.1.6.2") != null)
                        this.mac = hashMapData.get(".1.3.6.1.2.1.2.2.1.6.2");
                    else
                        this.mac = "";
                } else if (deviceType == DeviceTypeAndStatus.GIGA10_BIG_6HU
                        || deviceType == DeviceTypeAndStatus.GIGA10_BIG_7HU
                        || deviceType == DeviceTypeAndStatus.GIGA10_SMALL
                        || deviceType == DeviceTypeAndStatus.GIGA10_SMALL_8SLOT
                        || deviceType == DeviceTypeAndStatus.GIGA100_1HU) {
                    if (hashMapData != null && hashMapData.containsKey(".1.3.6.1.2.1.2.2.1.6.2")
                            && hashMapData.get(".1.3.6.1.2.1.2.2.1.6.2") != null)
                        this.mac = hashMapData.get(".1.3.6.1.2.1.2.2.1.6.2");
                    else
                        this.mac = "-";
                } else if (deviceType == DeviceTypeAndStatus.IP_MUX_1 || deviceType == DeviceTypeAndStatus.IP_MUX_4) {
                    if (hashMapData != null && hashMapData.containsKey("MAC")
                            && hashMapData.get("MAC") != null)
                        this.mac = hashMapData.get("MAC");
                    else
                        this.mac = "";
                } else if (deviceType == DeviceTypeAndStatus.GTDM_MUX_2 || deviceType == DeviceTypeAndStatus.GTDM_MUX_4
                        || deviceType == DeviceTypeAndStatus.GTDM_MUX_8) {
                    if (hashMapData != null && hashMapData.containsKey("MAC")
                            && hashMapData.get("MAC") != null)
                        this.mac = hashMapData.get("MAC");
                    else
                        this.mac = "";
                } else if (deviceType == DeviceTypeAndStatus.SNMP_SWITCH_MS653410MX) {
                    if (hashMapData != null && hashMapData.containsKey(".1.3.6.1.4.1.3181.1.20.2.12.0")
                            && hashMapData.get(".1.3.6.1.4.1.3181.1.20.2.12.0") != null)
                        this.mac = hashMapData.get(".1.3.6.1.4.1.3181.1.20.2.12.0");
                    else
                        this.mac = "";
                } else if (deviceType == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS657308PMX) {
                    // These switches deliver the value as hex. It passes through
                    // UtepoHelper.convertHexToString with ":" as the separator before it is
                    // stored.
                    if (hashMapData != null && hashMapData.containsKey(".1.3.6.1.4.1.3181.10.120.5.2.1.2.0")
                            && hashMapData.get(".1.3.6.1.4.1.3181.10.120.5.2.1.2.0") != null)
                        this.mac = UtepoHelper.convertHexToString(
                                hashMapData.get(".1.3.6.1.4.1.3181.10.120.5.2.1.2.0"), ":");
                    else
                        this.mac = "";
                } else if (deviceType == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_L2_IND_8x1G_RJ_2x1G_SFP) {
                    if (hashMapData != null && hashMapData.containsKey(".1.3.6.1.4.1.3181.10.120.6.2.1.2.0")
                            && hashMapData.get(".1.3.6.1.4.1.3181.10.120.6.2.1.2.0") != null)
                        this.mac = UtepoHelper.convertHexToString(
                                hashMapData.get(".1.3.6.1.4.1.3181.10.120.6.2.1.2.0"), ":");
                    else
                        this.mac = "";
                } else if (deviceType == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_L2_DESK_8x1G_RJ_2x1G_SFP) {
                    if (hashMapData != null && hashMapData.containsKey(".1.3.6.1.4.1.3181.10.120.4.2.1.2.0")
                            && hashMapData.get(".1.3.6.1.4.1.3181.10.120.4.2.1.2.0") != null)
                        this.mac = UtepoHelper.convertHexToString(
                                hashMapData.get(".1.3.6.1.4.1.3181.10.120.4.2.1.2.0"), ":");
                    else
                        this.mac = "";
                } else if (deviceType == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400981M) {
                    if (hashMapData != null && hashMapData.containsKey(".1.3.6.1.4.1.3181.10.120.2.2.1.2.0")
                            && hashMapData.get(".1.3.6.1.4.1.3181.10.120.2.2.1.2.0") != null)
                        this.mac = UtepoHelper.convertHexToString(
                                hashMapData.get(".1.3.6.1.4.1.3181.10.120.2.2.1.2.0"), ":");
                    else
                        this.mac = "";
                } else if (deviceType == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400990M) {
                    if (hashMapData != null && hashMapData.containsKey(".1.3.6.1.4.1.3181.10.120.5.2.1.2.0")
                            && hashMapData.get(".1.3.6.1.4.1.3181.10.120.5.2.1.2.0") != null)
                        this.mac = UtepoHelper.convertHexToString(
                                hashMapData.get(".1.3.6.1.4.1.3181.10.120.5.2.1.2.0"), ":");
                    else
                        this.mac = "";
                } else if (deviceType == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400980M) {
                    if (hashMapData != null && hashMapData.containsKey(".1.3.6.1.4.1.3181.10.120.1.2.1.2.0")
                            && hashMapData.get(".1.3.6.1.4.1.3181.10.120.1.2.1.2.0") != null)
                        this.mac = UtepoHelper.convertHexToString(
                                hashMapData.get(".1.3.6.1.4.1.3181.10.120.1.2.1.2.0"), ":");
                    else
                        this.mac = "";
                } else {
                    // SNMP types without a known MAC source show "-".
                    this.mac = "-";
                }
                // **********************************************************************************************//

                if (deviceType == DeviceTypeAndStatus.SNMP_SWITCH_MS453522M) {
                    this.hw_ver = "-";
                } else if (deviceType == DeviceTypeAndStatus.SNMP_SWITCH_EXPERT_16TX
                        || deviceType == DeviceTypeAndStatus.SNMP_SWITCH_EXPERT_6TX
                        || deviceType == DeviceTypeAndStatus.SNMP_SWITCH_EXPERT_8TX
                        || deviceType == DeviceTypeAndStatus.SNMP_SWITCH_EXPERT_8TX_OLD) {
                    this.hw_ver = "-";
                } else if (deviceType == DeviceTypeAndStatus.SNMP_2 || deviceType == DeviceTypeAndStatus.SNMP_3
                        || deviceType == DeviceTypeAndStatus.SNMP_14 || deviceType == DeviceTypeAndStatus.SNMP_28) {
                    this.hw_ver = "-";
                } else if (deviceType == DeviceTypeAndStatus.GIGA10_BIG_6HU
                        || deviceType == DeviceTypeAndStatus.GIGA10_BIG_7HU
                        || deviceType == DeviceTypeAndStatus.GIGA10_SMALL
                        || deviceType == DeviceTypeAndStatus.GIGA10_SMALL_8SLOT
                        || deviceType == DeviceTypeAndStatus.GIGA100_1HU) {
                    // The hardware inventory under entOid ".7.6.1.0" is one multi-line text block.
                    // Part number and serial number are both cut out of it by searching for their
                    // labels.
                    if (getDeviceHashMapDataSNMP() != null
                            && getDeviceHashMapDataSNMP()
                                    .containsKey(".1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid
                                            + ".7.6.1.0")) {
                        // The vendor name is rewritten in its three casings before the label
                        // search. replaceAll treats its first argument as a regular expression,
                        // which is harmless here because these words contain no metacharacters.
                        String hwInv = getDeviceHashMapDataSNMP()
                                .get(".1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".7.6.1.0")
                                .replaceAll("ekinops", "SELVEVIO").replaceAll("Ekinops", "SELVEVIO")
                                .replaceAll("EKINOPS", "SELVEVIO");

                        if (hwInv != null) {
                            // search 'Part Number'
                            String start_search = "Part Number";
                            int start = hwInv.indexOf(start_search);
                            if (start != -1) {
                                // Keeps the text between the end of the label and the next newline
                                // after it. The label's line must end in '\n'. Otherwise indexOf
                                // returns -1 and substring throws an exception that nothing in
                                // this branch catches.
                                hwInv = hwInv.substring(start + start_search.length(),
                                        hwInv.indexOf("\n", start + start_search.length()));
                                // Strips every colon and every space, including those inside the
                                // value. For example, "Part Number : Rev A 12\n" yields "RevA12",
                                // not "Rev A 12".
                                hwInv = hwInv.replaceAll(":", "").replaceAll(" ", "");
                                this.hw_ver = hwInv;
                            } else
                                this.hw_ver = "-";
                        } else
                            this.hw_ver = "-";
                    } else
                        this.hw_ver = "-";
                } else if (deviceType == DeviceTypeAndStatus.SNMP_CONV_24_OLD
                        || deviceType == DeviceTypeAndStatus.SNMP_CONV_12_OLD) {
                    this.hw_ver = "-";
                } else if (deviceType == DeviceTypeAndStatus.SNMP_CONV_24_NEW
                        || deviceType == DeviceTypeAndStatus.SNMP_CONV_12_NEW) {
                    this.hw_ver = "-";
                } else if (deviceType == DeviceTypeAndStatus.CWDM_8) {
                    this.hw_ver = "-";
                } else if (deviceType == DeviceTypeAndStatus.IP_MUX_1 || deviceType == DeviceTypeAndStatus.IP_MUX_4) {
                    this.hw_ver = "-";
                } else if (deviceType == DeviceTypeAndStatus.GTDM_MUX_2 || deviceType == DeviceTypeAndStatus.GTDM_MUX_4
                        || deviceType == DeviceTypeAndStatus.GTDM_MUX_8) {
                    this.hw_ver = "-";
                } else if (deviceType == DeviceTypeAndStatus.SNMP_SWITCH_MS653410MX) {
                    if (hashMapData != null && hashMapData.containsKey(".1.3.6.1.4.1.3181.1.20.2.11.1.0")
                            && hashMapData.get(".1.3.6.1.4.1.3181.1.20.2.11.1.0") != null)
                        this.hw_ver = hashMapData.get(".1.3.6.1.4.1.3181.1.20.2.11.1.0");
                    else
                        this.hw_ver = "";
                } else if (deviceType == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS657308PMX) {
                    if (hashMapData != null && hashMapData.containsKey(".1.3.6.1.4.1.3181.10.120.5.2.1.4.0")
                            && hashMapData.get(".1.3.6.1.4.1.3181.10.120.5.2.1.4.0") != null)
                        this.hw_ver = UtepoHelper.convertHexToString(
                                hashMapData.get(".1.3.6.1.4.1.3181.10.120.5.2.1.4.0"), ":");
                    else
                        this.hw_ver = "";
                } else if (deviceType == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_L2_IND_8x1G_RJ_2x1G_SFP) {
                    if (hashMapData != null && hashMapData.containsKey(".1.3.6.1.4.1.3181.10.120.6.2.1.4.0")
                            && hashMapData.get(".1.3.6.1.4.1.3181.10.120.6.2.1.4.0") != null)
                        this.hw_ver = UtepoHelper.convertHexToString(
                                hashMapData.get(".1.3.6.1.4.1.3181.10.120.6.2.1.4.0"), ":");
                    else
                        this.hw_ver = "";
                } else if (deviceType == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_L2_DESK_8x1G_RJ_2x1G_SFP) {
                    if (hashMapData != null && hashMapData.containsKey(".1.3.6.1.4.1.3181.10.120.4.2.1.4.0")
                            && hashMapData.get(".1.3.6.1.4.1.3181.10.120.4.2.1.4.0") != null)
                        this.hw_ver =
                                UtepoHelper.convertHexToString(hashMapData.get(".1.3.6.1.4.1.3181.10.120.4.2.1.4.0"), ":");
                    else
                        this.hw_ver = "";
                } else if (deviceType == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400980M) {
                    if (hashMapData != null && hashMapData.containsKey(".1.3.6.1.4.1.3181.10.120.1.2.1.4.0")
                            && hashMapData.get(".1.3.6.1.4.1.3181.10.120.1.2.1.4.0") != null)
                        this.hw_ver = UtepoHelper.convertHexToString(
                                hashMapData.get(".1.3.6.1.4.1.3181.10.120.1.2.1.4.0"), ":");
                    else
                        this.hw_ver = "";
                } else if (deviceType == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400990M
                        || deviceType == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400981M) {
                    if (hashMapData != null && hashMapData.containsKey(".1.3.6.1.4.1.3181.10.120.5.2.1.4.0")
                            && hashMapData.get(".1.3.6.1.4.1.3181.10.120.5.2.1.4.0") != null)
                        this.hw_ver = UtepoHelper.convertHexToString(
                                hashMapData.get(".1.3.6.1.4.1.3181.10.120.5.2.1.4.0"), ":");
                    else
                        this.hw_ver = "";
                }
                // **********************************************************************************************//

                if (deviceType == DeviceTypeAndStatus.SNMP_SWITCH_MS453522M) {
                    if (hashMapData != null && hashMapData.containsKey("ms453522mFirmwareVersion.0")
                            && hashMapData.get("ms453522mFirmwareVersion.0") != null)
                        this.firmware_ver = hashMapData.get("ms453522mFirmwareVersion.0");
                    else
                        this.firmware_ver = "";
                } else if (deviceType == DeviceTypeAndStatus.SNMP_SWITCH_EXPERT_16TX
                        || deviceType == DeviceTypeAndStatus.SNMP_SWITCH_EXPERT_6TX
                        || deviceType == DeviceTypeAndStatus.SNMP_SWITCH_EXPERT_8TX
                        || deviceType == DeviceTypeAndStatus.SNMP_SWITCH_EXPERT_8TX_OLD) {
                    if (hashMapData != null && hashMapData.containsKey("swFwVer.1")
                            && hashMapData.get("swFwVer.1") != null)
                        this.firmware_ver = hashMapData.get("swFwVer.1");
                    else
                        this.firmware_ver = "";
                } else if (deviceType == DeviceTypeAndStatus.SNMP_2 || deviceType == DeviceTypeAndStatus.SNMP_3
                        || deviceType == DeviceTypeAndStatus.SNMP_14 || deviceType == DeviceTypeAndStatus.SNMP_28) {
                    if (hashMapData != null && hashMapData.containsKey("agentVersion.0")
                            && hashMapData.get("agentVersion.0") != null)
                        this.firmware_ver = hashMapData.get("agentVersion.0");
                    else
                        this.firmware_ver = "";
                } else if (deviceType == DeviceTypeAndStatus.GIGA10_BIG_6HU
                        || deviceType == DeviceTypeAndStatus.GIGA10_BIG_7HU
                        || deviceType == DeviceTypeAndStatus.GIGA10_SMALL
                        || deviceType == DeviceTypeAndStatus.GIGA10_SMALL_8SLOT
                        || deviceType == DeviceTypeAndStatus.GIGA100_1HU) {
                    // Firmware comes from a second inventory block, ".7.6.2.0", labelled "Active
                    // Release Name". A missing block or label gives "" here, while the hardware
                    // and serial lookups give "-".
                    if (getDeviceHashMapDataSNMP() != null
                            && getDeviceHashMapDataSNMP()
                                    .containsKey(".1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid
                                            + ".7.6.2.0")) {
                        String swInv = getDeviceHashMapDataSNMP()
                                .get(".1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".7.6.2.0")
                                .replaceAll("ekinops", "SELVEVIO").replaceAll("Ekinops", "SELVEVIO")
                                .replaceAll("EKINOPS", "SELVEVIO");
                        if (swInv != null) {
                            // search 'Active Release Name'
                            String start_search = "Active Release Name";
                            int start = swInv.indexOf(start_search);
                            if (start != -1) {
                                // Same cut as for the part number: from after the label to the
                                // next '\n', then colons and spaces are removed. For example,
                                // "Active Release Name: 5.2 b3\n" gives "5.2b3".
                                swInv = swInv.substring(start + start_search.length(),
                                        swInv.indexOf("\n", start + start_search.length()));
                                swInv = swInv.replaceAll(":", "").replaceAll(" ", "");
                                this.firmware_ver = swInv;
                            } else
                                this.firmware_ver = "";
                        } else
                            this.firmware_ver = "";
                    } else
                        this.firmware_ver = "";
                } else if (deviceType == DeviceTypeAndStatus.IP_MUX_1 || deviceType == DeviceTypeAndStatus.IP_MUX_4) {
                    if (hashMapData != null && hashMapData.containsKey("unitSoftwareRevision.0")
                            && hashMapData.get("unitSoftwareRevision.0") != null)
                        this.firmware_ver = hashMapData.get("unitSoftwareRevision.0");
                    else
                        this.firmware_ver = "";
                } else if (deviceType == DeviceTypeAndStatus.GTDM_MUX_2 || deviceType == DeviceTypeAndStatus.GTDM_MUX_4
                        || deviceType == DeviceTypeAndStatus.GTDM_MUX_8) {
                    if (hashMapData != null && hashMapData.containsKey("gtdmDeviceSoftwareRevision.0")
                            && hashMapData.get("gtdmDeviceSoftwareRevision.0") != null)
                        this.firmware_ver = hashMapData.get("gtdmDeviceSoftwareRevision.0");
                    else
                        this.firmware_ver = "";
                } else if (deviceType == DeviceTypeAndStatus.SNMP_CONV_24_NEW
                        || deviceType == DeviceTypeAndStatus.SNMP_CONV_12_NEW) {
                    // Converter firmware values go through ConverterMibDataResolver together with
                    // their key name before display.
                    if (hashMapData != null && hashMapData.containsKey("agentFirmware.0")
                            && hashMapData.get("agentFirmware.0") != null)
                        this.firmware_ver = ConverterMibDataResolver
                                .multiPortConverterDataResolver(hashMapData.get("agentFirmware.0"), "agentFirmware.0");
                    else
                        this.firmware_ver = "";
                } else if (deviceType == DeviceTypeAndStatus.SNMP_CONV_24_OLD
                        || deviceType == DeviceTypeAndStatus.SNMP_CONV_12_OLD) {
                    if (hashMapData != null && hashMapData.containsKey("agentVersion.0")
                            && hashMapData.get("agentVersion.0") != null)
                        this.firmware_ver = ConverterMibDataResolver
                                .multiPortConverterDataResolver(hashMapData.get("agentVersion.0"), "agentVersion.0");
                    else
                        this.firmware_ver = "";
                } else if (deviceType == DeviceTypeAndStatus.CWDM_8) {
                    if (hashMapData != null && hashMapData.containsKey("agentFirmware.0")
                            && hashMapData.get("agentFirmware.0") != null)
                        this.firmware_ver = hashMapData.get("agentFirmware.0");
                    else
                        this.firmware_ver = "";
                } else if (deviceType == DeviceTypeAndStatus.SNMP_SWITCH_MS653410MX) {
                    if (hashMapData != null && hashMapData.containsKey(".1.3.6.1.4.1.3181.1.20.2.4.0")
                            && hashMapData.get(".1.3.6.1.4.1.3181.1.20.2.4.0") != null)
                        this.firmware_ver = hashMapData.get(".1.3.6.1.4.1.3181.1.20.2.4.0");
                    else
                        this.firmware_ver = "";
                } else if (deviceType == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS657308PMX) {
                    if (hashMapData != null && hashMapData.containsKey(".1.3.6.1.4.1.3181.10.120.5.2.1.3.0")
                            && hashMapData.get(".1.3.6.1.4.1.3181.10.120.5.2.1.3.0") != null)
                        this.firmware_ver = UtepoHelper.convertHexToString(
                                hashMapData.get(".1.3.6.1.4.1.3181.10.120.5.2.1.3.0"), ":");
                    else
                        this.firmware_ver = "";
                } else if (deviceType == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_L2_IND_8x1G_RJ_2x1G_SFP) {
                    if (hashMapData != null && hashMapData.containsKey(".1.3.6.1.4.1.3181.10.120.6.2.1.3.0")
                            && hashMapData.get(".1.3.6.1.4.1.3181.10.120.6.2.1.3.0") != null)
                        this.firmware_ver = UtepoHelper.convertHexToString(
                                hashMapData.get(".1.3.6.1.4.1.3181.10.120.6.2.1.3.0"), ":");
                    else
                        this.firmware_ver = "";
                } else if (deviceType == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_L2_DESK_8x1G_RJ_2x1G_SFP) {
                    if (hashMapData != null && hashMapData.containsKey(".1.3.6.1.4.1.3181.10.120.4.2.1.3.0")
                            && hashMapData.get(".1.3.6.1.4.1.3181.10.120.4.2.1.3.0") != null)
                        this.firmware_ver = UtepoHelper.convertHexToString(
                                hashMapData.get(".1.3.6.1.4.1.3181.10.120.4.2.1.3.0"), ":");
                    else
                        this.firmware_ver = "";
                } else if (deviceType == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400980M) {
                    if (hashMapData != null && hashMapData.containsKey(".1.3.6.1.4.1.3181.10.120.1.2.1.3.0")
                            && hashMapData.get(".1.3.6.1.4.1.3181.10.120.1.2.1.3.0") != null)
                        this.firmware_ver = UtepoHelper.convertHexToString(
                                hashMapData.get(".1.3.6.1.4.1.3181.10.120.1.2.1.3.0"), ":");
                    else
                        this.firmware_ver = "";
                } else if (deviceType == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400990M
                        || deviceType == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400981M) {
                    if (hashMapData != null && hashMapData.containsKey(".1.3.6.1.4.1.3181.10.120.5.2.1.3.0")
                            && hashMapData.get(".1.3.6.1.4.1.3181.10.120.5.2.1.3.0") != null)
                        this.firmware_ver = UtepoHelper.convertHexToString(
                                hashMapData.get(".1.3.6.1.4.1.3181.10.120.5.2.1.3.0"), ":");
                    else
                        this.firmware_ver = "";
                }
                // **********************************************************************************************//
                if (deviceType == DeviceTypeAndStatus.SNMP_SWITCH_MS453522M) {
                    this.article_no = "MS453522M";
                } else if (deviceType == DeviceTypeAndStatus.SNMP_SWITCH_EXPERT_16TX
                        || deviceType == DeviceTypeAndStatus.SNMP_SWITCH_EXPERT_6TX
                        || deviceType == DeviceTypeAndStatus.SNMP_SWITCH_EXPERT_8TX
                        || deviceType == DeviceTypeAndStatus.SNMP_SWITCH_EXPERT_8TX_OLD) {
                    String art_no = "unknown";
                    // The exact type code selects the article number. A code outside 70 to 73
                    // leaves "unknown".
                    switch ( getDeviceType() ) {
                        case 70:
                            art_no = "MS651310M";
                            break;
                        case 71:
                            art_no = "MS651220PM-48";
                            break;
                        case 72:
                            art_no = "MS651230M";
                            break;
                        case 73:
                            art_no = "MS655166PM-48";
                            break;
                    }
                    this.article_no = art_no;
                } else if (deviceType == DeviceTypeAndStatus.SNMP_2 || deviceType == DeviceTypeAndStatus.SNMP_3
                        || deviceType == DeviceTypeAndStatus.SNMP_14 || deviceType == DeviceTypeAndStatus.SNMP_28) {
                    if (hashMapData != null && hashMapData.containsKey("agentArtNo.0")
                            && hashMapData.get("agentArtNo.0") != null)
                        this.article_no = hashMapData.get("agentArtNo.0");
                    else
                        this.article_no = "";
                } else if (deviceType == DeviceTypeAndStatus.GIGA10_BIG_6HU
                        || deviceType == DeviceTypeAndStatus.GIGA10_BIG_7HU
                        || deviceType == DeviceTypeAndStatus.GIGA10_SMALL
                        || deviceType == DeviceTypeAndStatus.GIGA10_SMALL_8SLOT
                        || deviceType == DeviceTypeAndStatus.GIGA100_1HU) {
                    this.article_no = "MS430520M";
                } else if (deviceType == DeviceTypeAndStatus.IP_MUX_1 || deviceType == DeviceTypeAndStatus.IP_MUX_4) {
                    if (hashMapData != null && hashMapData.containsKey("ARTNO") && hashMapData.get("ARTNO") != null)
                        this.article_no = hashMapData.get("ARTNO");
                    else
                        this.article_no = "";
                } else if (deviceType == DeviceTypeAndStatus.GTDM_MUX_2 || deviceType == DeviceTypeAndStatus.GTDM_MUX_4
                        || deviceType == DeviceTypeAndStatus.GTDM_MUX_8) {
                    if (hashMapData != null && hashMapData.containsKey("ARTNO") && hashMapData.get("ARTNO") != null)
                        this.article_no = hashMapData.get("ARTNO");
                    else
                        this.article_no = "";
                } else if (deviceType == DeviceTypeAndStatus.SNMP_CONV_24_NEW
                        || deviceType == DeviceTypeAndStatus.SNMP_CONV_12_NEW) {
                    if (hashMapData != null && hashMapData.containsKey("deviceArtNo.0")
                            && hashMapData.get("deviceArtNo.0") != null)
                        this.article_no = hashMapData.get("deviceArtNo.0");
                    else
                        this.article_no = "";
                } else if (deviceType == DeviceTypeAndStatus.SNMP_CONV_24_OLD
                        || deviceType == DeviceTypeAndStatus.SNMP_CONV_12_OLD) {
                    if (hashMapData != null && hashMapData.containsKey("deviceArtNo.1")
                            && hashMapData.get("deviceArtNo.1") != null)
                        this.article_no = hashMapData.get("deviceArtNo.1");
                    else
                        this.article_no = "";
                } else if (deviceType == DeviceTypeAndStatus.CWDM_8) {
                    if (hashMapData != null && hashMapData.containsKey("deviceArtNo.1")
                            && hashMapData.get("deviceArtNo.1") != null)
                        this.article_no = hashMapData.get("deviceArtNo.1");
                    else
                        this.article_no = "";
                } else if (deviceType == DeviceTypeAndStatus.SNMP_SWITCH_MS653410MX) {
                    this.article_no = "MS653410MX";
                } else if (deviceType == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS657308PMX) {
                    this.article_no = "MS657308PMX";
                } else if (deviceType == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400981M) {
                    this.article_no = "MS657308PMX";
                } else if (deviceType == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400990M) {
                    this.article_no = "MS400990M";
                } else if (deviceType == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400980M) {
                    this.article_no = "MS400980M";
                } else if (deviceType == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_L2_IND_8x1G_RJ_2x1G_SFP) {
                    this.article_no = "MS657409PMX";
                } else if (deviceType == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_L2_DESK_8x1G_RJ_2x1G_SFP) {
                    this.article_no = "MS453536PM";
                }
                // **********************************************************************************************//

                if (deviceType == DeviceTypeAndStatus.SNMP_SWITCH_MS453522M) {
                    if (hashMapData != null && hashMapData.containsKey("ms453522mSerialNumber.0")
                            && hashMapData.get("ms453522mSerialNumber.0") != null)
                        this.serial_no = hashMapData.get("ms453522mSerialNumber.0");
                    else
                        this.serial_no = "";
                } else if (deviceType == DeviceTypeAndStatus.SNMP_SWITCH_EXPERT_16TX
                        || deviceType == DeviceTypeAndStatus.SNMP_SWITCH_EXPERT_6TX
                        || deviceType == DeviceTypeAndStatus.SNMP_SWITCH_EXPERT_8TX
                        || deviceType == DeviceTypeAndStatus.SNMP_SWITCH_EXPERT_8TX_OLD) {
                    this.serial_no = "";
                } else if (deviceType == DeviceTypeAndStatus.SNMP_2 || deviceType == DeviceTypeAndStatus.SNMP_3
                        || deviceType == DeviceTypeAndStatus.SNMP_14 || deviceType == DeviceTypeAndStatus.SNMP_28) {
                    if (hashMapData != null && hashMapData.containsKey("agentSerNo.0")
                            && hashMapData.get("agentSerNo.0") != null)
                        this.serial_no = hashMapData.get("agentSerNo.0");
                    else
                        this.serial_no = "";
                } else if (deviceType == DeviceTypeAndStatus.GIGA10_BIG_6HU
                        || deviceType == DeviceTypeAndStatus.GIGA10_BIG_7HU
                        || deviceType == DeviceTypeAndStatus.GIGA10_SMALL
                        || deviceType == DeviceTypeAndStatus.GIGA10_SMALL_8SLOT
                        || deviceType == DeviceTypeAndStatus.GIGA100_1HU) {
                    if (getDeviceHashMapDataSNMP() != null
                            && getDeviceHashMapDataSNMP()
                                    .containsKey(".1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid
                                            + ".7.6.1.0")) {
                        String hwInv = getDeviceHashMapDataSNMP()
                                .get(".1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".7.6.1.0")
                                .replaceAll("ekinops", "SELVEVIO").replaceAll("Ekinops", "SELVEVIO")
                                .replaceAll("EKINOPS", "SELVEVIO");
                        if (hwInv != null) {
                            // search 'Serial Number'
                            String start_search = "Serial Number";
                            int start = hwInv.indexOf(start_search);
                            if (start != -1) {
                                // Serial number uses the same hardware block and cut as the part
                                // number, with the label "Serial Number". A missing label gives
                                // "-".
                                hwInv = hwInv.substring(start + start_search.length(),
                                        hwInv.indexOf("\n", start + start_search.length()));
                                hwInv = hwInv.replaceAll(":", "").replaceAll(" ", "");
                                this.serial_no = hwInv;
                            } else
                                this.serial_no = "-";
                        } else
                            this.serial_no = "-";
                    } else
                        this.serial_no = "-";
                } else if (deviceType == DeviceTypeAndStatus.IP_MUX_1 || deviceType == DeviceTypeAndStatus.IP_MUX_4) {
                    if (hashMapData != null && hashMapData.containsKey("unitSerialNumber.0")
                            && hashMapData.get("unitSerialNumber.0") != null)
                        this.serial_no = hashMapData.get("unitSerialNumber.0");
                    else
                        this.serial_no = "";
                } else if (deviceType == DeviceTypeAndStatus.GTDM_MUX_2 || deviceType == DeviceTypeAndStatus.GTDM_MUX_4
                        || deviceType == DeviceTypeAndStatus.GTDM_MUX_8) {
                    if (hashMapData != null && hashMapData.containsKey("gtdmDeviceSerialNumber.0")
                            && hashMapData.get("gtdmDeviceSerialNumber.0") != null)
                        this.serial_no = hashMapData.get("gtdmDeviceSerialNumber.0");
                    else
                        this.serial_no = "";
                } else if (deviceType == DeviceTypeAndStatus.SNMP_CONV_24_NEW
                        || deviceType == DeviceTypeAndStatus.SNMP_CONV_12_NEW) {
                    if (hashMapData != null && hashMapData.containsKey("deviceSerNo.0")
                            && hashMapData.get("deviceSerNo.0") != null)
                        this.serial_no = hashMapData.get("deviceSerNo.0");
                    else
                        this.serial_no = "";
                } else if (deviceType == DeviceTypeAndStatus.SNMP_CONV_24_OLD
                        || deviceType == DeviceTypeAndStatus.SNMP_CONV_12_OLD) {
                    if (hashMapData != null && hashMapData.containsKey("deviceSerNo.1")
                            && hashMapData.get("deviceSerNo.1") != null)
                        this.serial_no = hashMapData.get("deviceSerNo.1");
                    else
                        this.serial_no = "";
                } else if (deviceType == DeviceTypeAndStatus.CWDM_8) {
                    if (hashMapData != null && hashMapData.containsKey("deviceSerNo.1")
                            && hashMapData.get("deviceSerNo.1") != null)
                        this.serial_no = hashMapData.get("deviceSerNo.1");
                    else
                        this.serial_no = "";
                } else if (deviceType == DeviceTypeAndStatus.SNMP_SWITCH_MS653410MX) {
                    // Only containsKey is checked, so a key present with a null value stores null.
                    // A missing key gives "-".
                    String serialNumber = getDeviceHashMapDataSNMP().containsKey(".1.3.6.1.4.1.3181.1.20.217.1.7.0.1")
                            ? getDeviceHashMapDataSNMP().get(".1.3.6.1.4.1.3181.1.20.217.1.7.0.1") : "-";
                    this.serial_no = serialNumber;
                }
                // **********************************************************************************************//

                if (deviceType == DeviceTypeAndStatus.SNMP_SWITCH_MS453522M) {
                    if (hashMapData != null && hashMapData.containsKey("ms453522mDefaultGateway.0")
                            && hashMapData.get("ms453522mDefaultGateway.0") != null)
                        this.gateway = hashMapData.get("ms453522mDefaultGateway.0");
                    else
                        this.gateway = "";
                } else if (deviceType == DeviceTypeAndStatus.SNMP_SWITCH_EXPERT_16TX
                        || deviceType == DeviceTypeAndStatus.SNMP_SWITCH_EXPERT_6TX
                        || deviceType == DeviceTypeAndStatus.SNMP_SWITCH_EXPERT_8TX
                        || deviceType == DeviceTypeAndStatus.SNMP_SWITCH_EXPERT_8TX_OLD) {
                    if (hashMapData != null && hashMapData.containsKey("swIpCfgGateway.1")
                            && hashMapData.get("swIpCfgGateway.1") != null)
                        this.gateway = hashMapData.get("swIpCfgGateway.1");
                    else
                        this.gateway = "";
                } else if (deviceType == DeviceTypeAndStatus.SNMP_2 || deviceType == DeviceTypeAndStatus.SNMP_3
                        || deviceType == DeviceTypeAndStatus.SNMP_14 || deviceType == DeviceTypeAndStatus.SNMP_28) {
                    if (hashMapData != null && hashMapData.containsKey("GATE") && hashMapData.get("GATE") != null)
                        this.gateway = hashMapData.get("GATE");
                    else
                        this.gateway = "";
                } else if (deviceType == DeviceTypeAndStatus.GIGA10_BIG_6HU
                        || deviceType == DeviceTypeAndStatus.GIGA10_BIG_7HU
                        || deviceType == DeviceTypeAndStatus.GIGA10_SMALL
                        || deviceType == DeviceTypeAndStatus.GIGA10_SMALL_8SLOT
                        || deviceType == DeviceTypeAndStatus.GIGA100_1HU) {
                    if (hashMapData != null && hashMapData
                            .containsKey(".1.3.6.1.4.1.20044.7.1.1.5.1.2.0")
                            && hashMapData.get(".1.3.6.1.4.1.20044.7.1.1.5.1.2.0") != null)
                        this.gateway = hashMapData.get(".1.3.6.1.4.1.20044.7.1.1.5.1.2.0");
                    else
                        this.gateway = "-";
                } else if (deviceType == DeviceTypeAndStatus.SNMP_CONV_24_NEW
                        || deviceType == DeviceTypeAndStatus.SNMP_CONV_12_NEW) {
                    if (hashMapData != null && hashMapData.containsKey("agentGateway.0")
                            && hashMapData.get("agentGateway.0") != null)
                        this.gateway = hashMapData.get("agentGateway.0");
                    else
                        this.gateway = "";
                } else if (deviceType == DeviceTypeAndStatus.SNMP_CONV_24_OLD
                        || deviceType == DeviceTypeAndStatus.SNMP_CONV_12_OLD) {
                    if (hashMapData != null && hashMapData.containsKey("agentGateway.0")
                            && hashMapData.get("agentGateway.0") != null)
                        this.gateway = hashMapData.get("agentGateway.0");
                    else
                        this.gateway = "";
                } else if (deviceType == DeviceTypeAndStatus.GTDM_MUX_2 || deviceType == DeviceTypeAndStatus.GTDM_MUX_4
                        || deviceType == DeviceTypeAndStatus.GTDM_MUX_8) {
                    if (hashMapData != null && hashMapData.containsKey("GATE") && hashMapData.get("GATE") != null)
                        this.gateway = hashMapData.get("GATE");
                    else
                        this.gateway = "";
                } else if (deviceType == DeviceTypeAndStatus.IP_MUX_1 || deviceType == DeviceTypeAndStatus.IP_MUX_4) {
                    if (hashMapData != null && hashMapData.containsKey("GATE") && hashMapData.get("GATE") != null)
                        this.gateway = hashMapData.get("GATE");
                    else
                        this.gateway = "";
                } else if (deviceType == DeviceTypeAndStatus.CWDM_8) {
                    if (hashMapData != null && hashMapData.containsKey("agentGateway.0")
                            && hashMapData.get("agentGateway.0") != null)
                        this.gateway = hashMapData.get("agentGateway.0");
                    else
                        this.gateway = "";
                } else if (deviceType == DeviceTypeAndStatus.SNMP_SWITCH_MS653410MX) {
                    // the gateway is kept unchanged if no matching OID is found
                    String key = null;
                    // Takes the first key that starts with this prefix in HashMap iteration order.
                    // That order is unspecified, so if several matching OIDs are present, which
                    // one supplies the gateway is not fixed.
                    for ( Iterator<String> oidsiter = getDeviceHashMapDataSNMP().keySet().iterator(); oidsiter.hasNext(); ) {
                        String oid = oidsiter.next();
                        if (oid.startsWith(".1.3.6.1.4.1.3181.1.20.26.17.1.1.4.")) {
                            key = oid;
                            break;
                        }
                    }
                    // If no key matched, the gateway keeps its previous value.
                    if (key != null) {
                        this.gateway = getDeviceHashMapDataSNMP().containsKey(key)
                                ? getDeviceHashMapDataSNMP().get(key) : "-";
                    }
                }
                // **********************************************************************************************//

                if (deviceType == DeviceTypeAndStatus.SNMP_SWITCH_MS453522M) {
                    if (hashMapData != null && hashMapData.containsKey("ms453522mNetMask.0")
                            && hashMapData.get("ms453522mNetMask.0") != null)
                        this.mask = hashMapData.get("ms453522mNetMask.0");
                    else
                        this.mask = "";
                } else if (deviceType == DeviceTypeAndStatus.SNMP_SWITCH_EXPERT_16TX
                        || deviceType == DeviceTypeAndStatus.SNMP_SWITCH_EXPERT_6TX
                        || deviceType == DeviceTypeAndStatus.SNMP_SWITCH_EXPERT_8TX
                        || deviceType == DeviceTypeAndStatus.SNMP_SWITCH_EXPERT_8TX_OLD) {
                    if (hashMapData != null && hashMapData.containsKey("swIpCfgSubMask.1")
                            && hashMapData.get("swIpCfgSubMask.1") != null)
                        this.mask = hashMapData.get("swIpCfgSubMask.1");
                    else
                        this.mask = "";
                } else if (deviceType == DeviceTypeAndStatus.SNMP_2 || deviceType == DeviceTypeAndStatus.SNMP_3
                        || deviceType == DeviceTypeAndStatus.SNMP_14 || deviceType == DeviceTypeAndStatus.SNMP_28) {
                    if (hashMapData != null && hashMapData.containsKey("MASK") && hashMapData.get("MASK") != null)
                        this.mask = hashMapData.get("MASK");
                    else
                        this.mask = "";
                } else if (deviceType == DeviceTypeAndStatus.GIGA10_BIG_6HU
                        || deviceType == DeviceTypeAndStatus.GIGA10_BIG_7HU
                        || deviceType == DeviceTypeAndStatus.GIGA10_SMALL
                        || deviceType == DeviceTypeAndStatus.GIGA10_SMALL_8SLOT
                        || deviceType == DeviceTypeAndStatus.GIGA100_1HU) {
                    if (hashMapData != null
                            && hashMapData.containsKey(".1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid
                                    + ".7.1.1.4.0")
                            && hashMapData.get(".1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid
                                    + ".7.1.1.4.0") != null)
                        this.mask = hashMapData.get(".1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid
                                + ".7.1.1.4.0");
                    else
                        this.mask = "";
                } else if (deviceType == DeviceTypeAndStatus.SNMP_CONV_24_NEW
                        || deviceType == DeviceTypeAndStatus.SNMP_CONV_12_NEW) {
                    if (hashMapData != null && hashMapData.containsKey("agentSubnetMask.0")
                            && hashMapData.get("agentSubnetMask.0") != null)
                        this.mask = hashMapData.get("agentSubnetMask.0");
                    else
                        this.mask = "";
                } else if (deviceType == DeviceTypeAndStatus.SNMP_CONV_24_OLD
                        || deviceType == DeviceTypeAndStatus.SNMP_CONV_12_OLD) {
                    if (hashMapData != null && hashMapData.containsKey("agentSubnetMask.0")
                            && hashMapData.get("agentSubnetMask.0") != null)
                        this.mask = hashMapData.get("agentSubnetMask.0");
                    else
                        this.mask = "";
                } else if (deviceType == DeviceTypeAndStatus.GTDM_MUX_2 || deviceType == DeviceTypeAndStatus.GTDM_MUX_4
                        || deviceType == DeviceTypeAndStatus.GTDM_MUX_8) {
                    if (hashMapData != null && hashMapData.containsKey("MASK") && hashMapData.get("MASK") != null)
                        this.mask = hashMapData.get("MASK");
                    else
                        this.mask = "";
                } else if (deviceType == DeviceTypeAndStatus.IP_MUX_1 || deviceType == DeviceTypeAndStatus.IP_MUX_4) {
                    if (hashMapData != null && hashMapData.containsKey("MASK") && hashMapData.get("MASK") != null)
                        this.mask = hashMapData.get("MASK");
                    else
                        this.mask = "";
                } else if (deviceType == DeviceTypeAndStatus.CWDM_8) {
                    if (hashMapData != null && hashMapData.containsKey("agentSubnetMask.0")
                            && hashMapData.get("agentSubnetMask.0") != null)
                        this.mask = hashMapData.get("agentSubnetMask.0");
                    else
                        this.mask = "";
                } else if (deviceType == DeviceTypeAndStatus.SNMP_SWITCH_MS653410MX) {
                    this.mask = getDeviceHashMapDataSNMP()
                            .containsKey(".1.3.6.1.4.1.3181.1.20.26.1.1.3." + deviceAddress)
                                    ? getDeviceHashMapDataSNMP()
                                            .get(".1.3.6.1.4.1.3181.1.20.26.1.1.3." + deviceAddress)
                                    : "-";
                }
                // **********************************************************************************************//
                if (deviceType == DeviceTypeAndStatus.SNMP_SWITCH_MS453522M) {
                    this.uptime = getDeviceHashMapDataSNMP().containsKey(".1.3.6.1.2.1.1.3.0")
                            ? getDeviceHashMapDataSNMP().get(".1.3.6.1.2.1.1.3.0") : "-";
                } else if (deviceType == DeviceTypeAndStatus.SNMP_SWITCH_EXPERT_16TX
                        || deviceType == DeviceTypeAndStatus.SNMP_SWITCH_EXPERT_6TX
                        || deviceType == DeviceTypeAndStatus.SNMP_SWITCH_EXPERT_8TX
                        || deviceType == DeviceTypeAndStatus.SNMP_SWITCH_EXPERT_8TX_OLD) {
                    this.uptime = getDeviceHashMapDataSNMP().containsKey(".1.3.6.1.2.1.1.3.0")
                            ? getDeviceHashMapDataSNMP().get(".1.3.6.1.2.1.1.3.0") : "-";
                } else if (deviceType == DeviceTypeAndStatus.SNMP_2 || deviceType == DeviceTypeAndStatus.SNMP_3
                        || deviceType == DeviceTypeAndStatus.SNMP_14 || deviceType == DeviceTypeAndStatus.SNMP_28) {
                    this.uptime = getDeviceHashMapDataSNMP().containsKey(".1.3.6.1.2.1.1.3.0")
                            ? getDeviceHashMapDataSNMP().get(".1.3.6.1.2.1.1.3.0") : "-";
                } else if (deviceType == DeviceTypeAndStatus.GIGA10_BIG_6HU
                        || deviceType == DeviceTypeAndStatus.GIGA10_BIG_7HU
                        || deviceType == DeviceTypeAndStatus.GIGA10_SMALL
                        || deviceType == DeviceTypeAndStatus.GIGA10_SMALL_8SLOT
                        || deviceType == DeviceTypeAndStatus.GIGA100_1HU) {
                    this.uptime = getDeviceHashMapDataSNMP().containsKey(".1.3.6.1.2.1.1.3.0")
                            ? getDeviceHashMapDataSNMP().get(".1.3.6.1.2.1.1.3.0") : "-";
                } else if (deviceType == DeviceTypeAndStatus.SNMP_CONV_24_NEW
                        || deviceType == DeviceTypeAndStatus.SNMP_CONV_12_NEW) {
                    // The new converters report uptime under their own key instead of sysUpTime.
                    this.uptime = getDeviceHashMapDataSNMP().containsKey("deviceUpTime.0")
                            ? getDeviceHashMapDataSNMP().get("deviceUpTime.0") : "-";
                } else if (deviceType == DeviceTypeAndStatus.SNMP_CONV_24_OLD
                        || deviceType == DeviceTypeAndStatus.SNMP_CONV_12_OLD) {
                    this.uptime = getDeviceHashMapDataSNMP().containsKey(".1.3.6.1.2.1.1.3.0")
                            ? getDeviceHashMapDataSNMP().get(".1.3.6.1.2.1.1.3.0") : "-";
                } else if (deviceType == DeviceTypeAndStatus.GTDM_MUX_2 || deviceType == DeviceTypeAndStatus.GTDM_MUX_4
                        || deviceType == DeviceTypeAndStatus.GTDM_MUX_8) {
                    this.uptime = getDeviceHashMapDataSNMP().containsKey(".1.3.6.1.2.1.1.3.0")
                            ? getDeviceHashMapDataSNMP().get(".1.3.6.1.2.1.1.3.0") : "-";
                } else if (deviceType == DeviceTypeAndStatus.IP_MUX_1 || deviceType == DeviceTypeAndStatus.IP_MUX_4) {
                    this.uptime = getDeviceHashMapDataSNMP().containsKey(".1.3.6.1.2.1.1.3.0")
                            ? getDeviceHashMapDataSNMP().get(".1.3.6.1.2.1.1.3.0") : "-";
                } else if (deviceType == DeviceTypeAndStatus.CWDM_8) {
                    this.uptime = getDeviceHashMapDataSNMP().containsKey(".1.3.6.1.2.1.1.3.0")
                            ? getDeviceHashMapDataSNMP().get(".1.3.6.1.2.1.1.3.0") : "-";
                } else if (deviceType == DeviceTypeAndStatus.SNMP_SWITCH_MS653410MX) {
                    this.uptime = getDeviceHashMapDataSNMP().containsKey(".1.3.6.1.2.1.1.3.0")
                            ? getDeviceHashMapDataSNMP().get(".1.3.6.1.2.1.1.3.0") : "-";
                } else if (deviceType == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS657308PMX) {
                    this.uptime = getDeviceHashMapDataSNMP().containsKey(".1.3.6.1.2.1.1.3.0")
                            ? getDeviceHashMapDataSNMP().get(".1.3.6.1.2.1.1.3.0") : "-";
                } else if (deviceType == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_L2_IND_8x1G_RJ_2x1G_SFP) {
                    this.uptime = getDeviceHashMapDataSNMP().containsKey(".1.3.6.1.2.1.1.3.0")
                            ? getDeviceHashMapDataSNMP().get(".1.3.6.1.2.1.1.3.0") : "-";
                } else if (deviceType == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_L2_DESK_8x1G_RJ_2x1G_SFP) {
                    this.uptime = getDeviceHashMapDataSNMP().containsKey(".1.3.6.1.2.1.1.3.0")
                            ? getDeviceHashMapDataSNMP().get(".1.3.6.1.2.1.1.3.0") : "-";
                } else if (deviceType == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400981M) {
                    this.uptime = getDeviceHashMapDataSNMP().containsKey(".1.3.6.1.2.1.1.3.0")
                            ? getDeviceHashMapDataSNMP().get(".1.3.6.1.2.1.1.3.0") : "-";
                } else if (deviceType == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400990M) {
                    this.uptime = getDeviceHashMapDataSNMP().containsKey(".1.3.6.1.2.1.1.3.0")
                            ? getDeviceHashMapDataSNMP().get(".1.3.6.1.2.1.1.3.0") : "-";
                } else if (deviceType == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400980M) {
                    this.uptime = getDeviceHashMapDataSNMP().containsKey(".1.3.6.1.2.1.1.3.0")
                            ? getDeviceHashMapDataSNMP().get(".1.3.6.1.2.1.1.3.0") : "-";
                }
                // **********************************************************************************************//

                if (deviceType == DeviceTypeAndStatus.SNMP_SWITCH_MS453522M) {
                    // For these types "1" means DHCP on and any other present value means off. A
                    // missing key gives "unknown". Only containsKey is tested, so a key mapped to
                    // null throws here.
                    this.dhcp_mode = getDeviceHashMapDataSNMP().containsKey("ms453522mDhcpSetting.0")
                            ? (getDeviceHashMapDataSNMP().get("ms453522mDhcpSetting.0").equals("1") ? "on" : "off")
                            : "unknown";
                } else if (deviceType == DeviceTypeAndStatus.SNMP_SWITCH_EXPERT_16TX
                        || deviceType == DeviceTypeAndStatus.SNMP_SWITCH_EXPERT_6TX
                        || deviceType == DeviceTypeAndStatus.SNMP_SWITCH_EXPERT_8TX
                        || deviceType == DeviceTypeAndStatus.SNMP_SWITCH_EXPERT_8TX_OLD) {
                    this.dhcp_mode = getDeviceHashMapDataSNMP().containsKey("swIpCfgDHCPStatus.1")
                            ? (getDeviceHashMapDataSNMP().get("swIpCfgDHCPStatus.1").equals("1") ? "on" : "off")
                            : "unknown";
                } else if (deviceType == DeviceTypeAndStatus.SNMP_2 || deviceType == DeviceTypeAndStatus.SNMP_3
                        || deviceType == DeviceTypeAndStatus.SNMP_14 || deviceType == DeviceTypeAndStatus.SNMP_28) {
                    // No DHCP source is read for these types, so DHCP is always shown as off.
                    this.dhcp_mode = "off";
                } else if (deviceType == DeviceTypeAndStatus.GIGA10_BIG_6HU
                        || deviceType == DeviceTypeAndStatus.GIGA10_BIG_7HU
                        || deviceType == DeviceTypeAndStatus.GIGA10_SMALL
                        || deviceType == DeviceTypeAndStatus.GIGA10_SMALL_8SLOT
                        || deviceType == DeviceTypeAndStatus.GIGA100_1HU) {
                    // In this family, "2" means DHCP on and any other value means off. A missing
                    // key gives "unknown".
                    this.dhcp_mode = getDeviceHashMapDataSNMP().containsKey(".1.3.6.1.4.1."
                            + Modular10GSystemAdditionlActions.entOid + ".7.1.1.3.0")
                                    ? (getDeviceHashMapDataSNMP()
                                            .get(".1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid
                                                    + ".7.1.1.3.0")
                                            .equals("2") ? "on" : "off")
                                    : "unknown";
                } else if (deviceType == DeviceTypeAndStatus.SNMP_CONV_24_NEW
                        || deviceType == DeviceTypeAndStatus.SNMP_CONV_12_NEW) {
                    this.dhcp_mode = getDeviceHashMapDataSNMP().containsKey("agentIpMode.0")
                            ? (getDeviceHashMapDataSNMP().get("agentIpMode.0").equals("1") ? "on" : "off")
                            : "unknown";
                } else if (deviceType == DeviceTypeAndStatus.SNMP_CONV_24_OLD
                        || deviceType == DeviceTypeAndStatus.SNMP_CONV_12_OLD) {
                    this.dhcp_mode = "off";
                } else if (deviceType == DeviceTypeAndStatus.GTDM_MUX_2 || deviceType == DeviceTypeAndStatus.GTDM_MUX_4
                        || deviceType == DeviceTypeAndStatus.GTDM_MUX_8) {
                    // The raw DHCP value from the map is shown as is, without mapping to on/off.
                    this.dhcp_mode = getDeviceHashMapDataSNMP().containsKey("DHCP")
                            ? getDeviceHashMapDataSNMP().get("DHCP") : "unknown";
                } else if (deviceType == DeviceTypeAndStatus.IP_MUX_1 || deviceType == DeviceTypeAndStatus.IP_MUX_4) {
                    this.dhcp_mode = getDeviceHashMapDataSNMP().containsKey("DHCP")
                            ? getDeviceHashMapDataSNMP().get("DHCP") : "unknown";
                } else if (deviceType == DeviceTypeAndStatus.CWDM_8) {
                    this.dhcp_mode = "off";
                } else if (deviceType == DeviceTypeAndStatus.SNMP_SWITCH_MS653410MX) {
                    // Uses the same address-suffixed OID layout as the mask. Only "2" means DHCP
                    // on, every other value means off, and a missing key gives "-".
                    this.dhcp_mode = getDeviceHashMapDataSNMP()
                            .containsKey(".1.3.6.1.4.1.3181.1.20.26.1.1.10." + deviceAddress)
                                    ? (getDeviceHashMapDataSNMP()
                                            .get(".1.3.6.1.4.1.3181.1.20.26.1.1.10." + deviceAddress)
                                            .equals("2") ? "on" : "off")
                                    : "-";
                }
                // **********************************************************************************************//
                if (deviceType == DeviceTypeAndStatus.SNMP_SWITCH_MS653410MX) {
                    this.hostname = getDeviceHashMapDataSNMP().containsKey(".1.3.6.1.2.1.1.5.0")
                            ? getDeviceHashMapDataSNMP().get(".1.3.6.1.2.1.1.5.0") : "-";
                } else if (deviceType == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS657308PMX) {
                    this.hostname = getDeviceHashMapDataSNMP().containsKey(".1.3.6.1.2.1.1.5.0")
                            ? getDeviceHashMapDataSNMP().get(".1.3.6.1.2.1.1.5.0") : "-";
                } else if (deviceType == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_L2_IND_8x1G_RJ_2x1G_SFP) {
                    this.hostname = getDeviceHashMapDataSNMP().containsKey(".1.3.6.1.2.1.1.5.0")
                            ? getDeviceHashMapDataSNMP().get(".1.3.6.1.2.1.1.5.0") : "-";
                } else if (deviceType == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_L2_DESK_8x1G_RJ_2x1G_SFP) {
                    this.hostname = getDeviceHashMapDataSNMP().containsKey(".1.3.6.1.2.1.1.5.0")
                            ? getDeviceHashMapDataSNMP().get(".1.3.6.1.2.1.1.5.0") : "-";
                } else if (deviceType == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400981M) {
                    this.hostname = getDeviceHashMapDataSNMP().containsKey(".1.3.6.1.2.1.1.5.0")
                            ? getDeviceHashMapDataSNMP().get(".1.3.6.1.2.1.1.5.0") : "-";
                } else if (deviceType == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400990M) {
                    this.hostname = getDeviceHashMapDataSNMP().containsKey(".1.3.6.1.2.1.1.5.0")
                            ? getDeviceHashMapDataSNMP().get(".1.3.6.1.2.1.1.5.0") : "-";
                } else if (deviceType == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400980M) {
                    this.hostname = getDeviceHashMapDataSNMP().containsKey(".1.3.6.1.2.1.1.5.0")
                            ? getDeviceHashMapDataSNMP().get(".1.3.6.1.2.1.1.5.0") : "-";
                }
                // **********************************************************************************************//
                if (deviceType == DeviceTypeAndStatus.SNMP_SWITCH_MS653410MX) {
                    // Temperature is filled only for this switch type, from one fixed OID. A
                    // missing key gives "-".
                    this.temperature = getDeviceHashMapDataSNMP().containsKey(".1.3.6.1.4.1.3181.1.20.83.2.1.1.1.4.68420482")
                            ? getDeviceHashMapDataSNMP().get(".1.3.6.1.4.1.3181.1.20.83.2.1.1.1.4.68420482") : "-";
                }
            }
        }

    }

}
