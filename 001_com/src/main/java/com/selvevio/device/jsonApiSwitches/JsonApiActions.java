/*
 * Runs maintenance operations on a managed switch through its JSON API. These operations are
 * reboot, saving and resetting the configuration, LED test, exporting the running configuration
 * and importing a configuration. Most operations take two steps. First a GET on an API URL returns
 * a document whose "_meta" object describes an action, and then executeAction turns that
 * description into a PUT, POST or DELETE. When the application runs in nmpClientMode, configImport
 * and executeAction pass the work to a remote side through ClientCommands instead of contacting
 * the device. Before uploading, configImport overwrites selected network and identity values in
 * the given configuration with the values currently read from the device, so those settings keep
 * the device's present values.
 */
package com.selvevio.device.jsonApiSwitches;

import com.selvevio.eventManager.EventsConfig;
import com.selvevio.deviceOperationLogic.DeviceTypeAndStatus;
import com.fasterxml.jackson.core.JsonPointer;
import com.fasterxml.jackson.core.io.JsonStringEncoder;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.yaml.YAMLGenerator;
import com.fasterxml.jackson.dataformat.yaml.YAMLMapper;
import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.client_server.client.ClientCommands;
import com.selvevio.device.jsonApiSwitches.g6s.G6sJsonApiActions;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceOperationLogic.JsonApiCommunicationController;
import com.selvevio.deviceOperationLogic.JsonApiResponseData;
import com.selvevio.eventManager.EventManager;
import com.selvevio.log.NmpLogManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.logging.Logger;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.ArrayUtils;

///////////////////////////////////////////////////////////////////////////////
/**
 *  This class implements operations on a device.
 */
public class JsonApiActions {

    /**
     * Shared by every instance. Progress is logged at fine or finest, and failures at severe.
     */
    public static Logger loggerDeviceCommunication = NmpLogManager.getLogManager().getLogger(NmpLogManager.DefaultLogger.DeviceCommunication);

    /**
     * The device that every operation targets, set only by the constructor. It is protected so
     * subclasses such as G6sJsonApiActions can read it.
     */
    protected DeviceObject device = null;

    /**
     * Chooses the implementation from the device type: G7 gets this base class and G6s gets
     * G6sJsonApiActions. Any other type returns null, so callers must check the result before
     * calling a method on it.
     */
    public static JsonApiActions getJsonApiActions(DeviceObject device) {
        if (device.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_G7) {
            return new JsonApiActions(device);
        } else if (device.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_G6s) {
            return new G6sJsonApiActions(device);
        }
        return null;
    }

    /**
     * The device must not be null, because every operation dereferences it for logging before
     * doing anything else.
     */
    public JsonApiActions(DeviceObject device) {
        this.device = device;
    }

    /*
     This method reboot device
     */
    public boolean rebootDevice() {
        // status stays false unless the action response is valid. Exceptions are logged through
        // debugLog and also leave it false.
        boolean status = false;
        loggerDeviceCommunication.fine(device.getDeviceAddressx());
        JsonApiCommunicationController jsonApiCommunicationController = new JsonApiCommunicationController(device);
        // The GET response carries the "_meta" block that tells how to trigger the reboot. If this
        // request fails or is invalid, no action is sent and false is returned.
        JsonApiResponseData responseDataGet = jsonApiCommunicationController.getData(jsonApiCommunicationController.staticJsonApiUrls.api_url_reboot_device, true);
        if ((responseDataGet != null) && responseDataGet.isValid()) {
            try {
                JsonNode jsonNode = JsonHandler.getJsonHandler().resourceToJson(responseDataGet.getData());
                if ((jsonNode != null) && jsonNode.has("_meta")) {
                    // No has() check is made on the action key here. If the key is absent, get
                    // returns null, executeAction then yields null, and status stays false.
                    JsonNode metaJsonNode = jsonNode.get("_meta").get(jsonApiCommunicationController.staticJsonApiUrls.action_reboot_device);
                    // The explicit body with "CONFIRM" replaces any default body given in the
                    // metadata.
                    JsonApiResponseData responseData = executeAction(jsonApiCommunicationController.staticJsonApiUrls.api_url_reboot_device, jsonApiCommunicationController.staticJsonApiUrls.action_reboot_device, metaJsonNode, "{\"rebootDevice\":\"CONFIRM\"}");
                    status = (responseData != null) && responseData.isValid();
                    if (status) {
                        loggerDeviceCommunication.fine(device.getDeviceAddressx() + ": executed");
                    } else {
                        loggerDeviceCommunication.severe(device.getDeviceAddressx() + ": not executed");
                    }
                }
            } catch (Exception e) {
                NmpLogManager.getLogManager().debugLog(e);
            }
        }
        return status;
    }

    /*
     This method save configuration on device
     */
    public boolean saveConfig() {
        // Same two-step flow as rebootDevice: GET the save URL, read the action metadata, then
        // execute it.
        boolean status = false;
        loggerDeviceCommunication.fine(device.getDeviceAddressx());
        JsonApiCommunicationController jsonApiCommunicationController = new JsonApiCommunicationController(device);
        JsonApiResponseData responseDataGet = jsonApiCommunicationController.getData(jsonApiCommunicationController.staticJsonApiUrls.api_url_config_save, true);
        if ((responseDataGet != null) && responseDataGet.isValid()) {
            try {
                JsonNode jsonNode = JsonHandler.getJsonHandler().resourceToJson(responseDataGet.getData());
                // Both "_meta" and the save action key must be present. Otherwise the method
                // returns false without logging anything beyond the first fine entry.
                if ((jsonNode != null) && jsonNode.has("_meta") && jsonNode.get("_meta").has(jsonApiCommunicationController.staticJsonApiUrls.action_config_save)) {
                    JsonNode metaJsonNode = jsonNode.get("_meta").get(jsonApiCommunicationController.staticJsonApiUrls.action_config_save);
                    // Passing "{}" gives an empty JSON object as body, so the default body from
                    // the metadata is never used here.
                    JsonApiResponseData responseData = executeAction(jsonApiCommunicationController.staticJsonApiUrls.api_url_config_save, jsonApiCommunicationController.staticJsonApiUrls.action_config_save, metaJsonNode, "{}");
                    status = (responseData != null) && responseData.isValid();
                    if (status) {
                        loggerDeviceCommunication.fine(device.getDeviceAddressx() + ": executed");
                    } else {
                        loggerDeviceCommunication.severe(device.getDeviceAddressx() + ": not executed");
                    }
                }
            } catch (Exception e) {
                NmpLogManager.getLogManager().debugLog(e);
            }
        }
        return status;
    }

    /*
     This method reset device to factory default values using the given mode
     */
    public boolean factoryResetDevice(String mode) {
        // The mode string goes into the request body as it is, with no checking or escaping by
        // this method.
        boolean status = false;
        loggerDeviceCommunication.fine(device.getDeviceAddressx() + ": mode = " + mode);
        JsonApiCommunicationController jsonApiCommunicationController = new JsonApiCommunicationController(device);
        JsonApiResponseData responseDataGet = jsonApiCommunicationController.getData(jsonApiCommunicationController.staticJsonApiUrls.api_url_maintenance_configuration_reset, true);
        if ((responseDataGet != null) && responseDataGet.isValid()) {
            try {
                JsonNode jsonNode = JsonHandler.getJsonHandler().resourceToJson(responseDataGet.getData());
                if ((jsonNode != null) && jsonNode.has("_meta")
                        && jsonNode.get("_meta").has(jsonApiCommunicationController.staticJsonApiUrls.action_configuration_reset)) {
                    JsonNode metaJsonNode = jsonNode.get("_meta").get(jsonApiCommunicationController.staticJsonApiUrls.action_configuration_reset);
                    // The body is built by string concatenation. A mode of abc becomes {"mode":
                    // "abc"}, which executeAction parses back into a JSON object before sending.
                    JsonApiResponseData responseData = executeAction(jsonApiCommunicationController.staticJsonApiUrls.api_url_maintenance_configuration_reset, jsonApiCommunicationController.staticJsonApiUrls.action_configuration_reset, metaJsonNode, "{\"mode\": \"" + mode + "\"}");
                    status = (responseData != null) && responseData.isValid();
                    if (status) {
                        loggerDeviceCommunication.fine(device.getDeviceAddressx() + ": executed");
                    } else {
                        loggerDeviceCommunication.severe(device.getDeviceAddressx() + ": not executed");
                    }
                } else {
                    // Unlike rebootDevice and saveConfig, a missing "_meta" or action entry is
                    // logged at severe here.
                    loggerDeviceCommunication.severe(device.getDeviceAddressx() + ": not executed" + ", no meta or missin action entry " + jsonApiCommunicationController.staticJsonApiUrls.action_configuration_reset);
                }
            } catch (Exception e) {
                NmpLogManager.getLogManager().debugLog(e);
            }
        }
        return status;
    }

    /*
     This method send led test
     */
    public boolean ledTest() {
        // Same flow as the other actions, but with no body of its own.
        boolean status = false;
        loggerDeviceCommunication.fine(device.getDeviceAddressx());
        JsonApiCommunicationController jsonApiCommunicationController = new JsonApiCommunicationController(device);
        JsonApiResponseData responseDataGet = jsonApiCommunicationController.getData(jsonApiCommunicationController.staticJsonApiUrls.api_url_led_test, true);
        if ((responseDataGet != null) && responseDataGet.isValid()) {
            try {
                JsonNode jsonNode = JsonHandler.getJsonHandler().resourceToJson(responseDataGet.getData());
                if ((jsonNode != null) && jsonNode.has("_meta")
                        && jsonNode.get("_meta").has(jsonApiCommunicationController.staticJsonApiUrls.action_led_test)) {
                    JsonNode metaJsonNode = jsonNode.get("_meta").get(jsonApiCommunicationController.staticJsonApiUrls.action_led_test);
                    // The three-argument executeAction passes a null body, so the request body is
                    // the "body" object taken from the action metadata.
                    JsonApiResponseData responseData = executeAction(jsonApiCommunicationController.staticJsonApiUrls.api_url_led_test, jsonApiCommunicationController.staticJsonApiUrls.action_led_test, metaJsonNode);
                    status = (responseData != null) && responseData.isValid();
                    if (status) {
                        loggerDeviceCommunication.fine(device.getDeviceAddressx() + ": executed");
                    } else {
                        loggerDeviceCommunication.severe(device.getDeviceAddressx() + ": not executed");
                    }
                }
            } catch (Exception e) {
                NmpLogManager.getLogManager().debugLog(e);
            }
        }
        return status;
    }

    /**
    This method reads the running configuration from the device and returns the text data
     */
    public byte[] configExport() {
        // config stays null on every failure path, so a null return means nothing usable was read.
        byte[] config = null;
        loggerDeviceCommunication.fine(device.getDeviceAddressx());
        JsonApiCommunicationController jsonApiCommunicationController = new JsonApiCommunicationController(device);
        // The GET on the systemconfig show URL returns the metadata for the action that produces
        // the configuration text.
        JsonApiResponseData responseDataGet = jsonApiCommunicationController.getData(jsonApiCommunicationController.staticJsonApiUrls.api_url_maintenance_systemconfig_show, true);
        if ((responseDataGet != null) && responseDataGet.isValid()) {
            try {
                JsonNode jsonNode = JsonHandler.getJsonHandler().resourceToJson(responseDataGet.getData());
                if ((jsonNode != null) && jsonNode.has("_meta") && jsonNode.get("_meta").has(jsonApiCommunicationController.staticJsonApiUrls.action_maintenance_systemconfig_show_configuration)) {
                    JsonNode metaJsonNode = jsonNode.get("_meta").get(jsonApiCommunicationController.staticJsonApiUrls.action_maintenance_systemconfig_show_configuration);
                    // The body selects the running configuration, of type
                    // SYSTEM_ALL_CONFIG_RUNNING, as the data to return.
                    JsonApiResponseData responseData = executeAction(jsonApiCommunicationController.staticJsonApiUrls.api_url_maintenance_systemconfig_show, jsonApiCommunicationController.staticJsonApiUrls.action_maintenance_systemconfig_show_configuration, metaJsonNode, "{\"type\": \"SYSTEM_ALL_CONFIG_RUNNING\"}");
                    if (responseData.isValid()) {
                        // The action's response is itself JSON. The configuration text sits under
                        // a single key, which is read as text.
                        JsonNode configDataJsonNode = JsonHandler.getJsonHandler().resourceToJson(responseData.getData());
                        if ((configDataJsonNode != null) && configDataJsonNode.has(jsonApiCommunicationController.staticJsonApiUrls.key_maintenance_systemconfig_show_data)) {
                            String data = configDataJsonNode.get(jsonApiCommunicationController.staticJsonApiUrls.key_maintenance_systemconfig_show_data).asText();
                            // getBytes uses the platform default charset, so the byte encoding of
                            // non-ASCII text depends on the host running this code.
                            config = data.getBytes();
                            if (config == null) {
                                loggerDeviceCommunication.severe(device.getDeviceAddressx() + ": response code = " + responseData.getResponseCode() + ", data length = " + ((responseData.getData() != null) ? responseData.getData().length : "null"));
                            } else {
                                loggerDeviceCommunication.fine(device.getDeviceAddressx() + ": config data length = " + config.length);
                            }
                        }
                    } else {
                        loggerDeviceCommunication.severe(device.getDeviceAddressx() + ": response code = " + responseData.getResponseCode() + ", data length = " + ((responseData.getData() != null) ? responseData.getData().length : "null"));
                    }
                } else {
                    // Reached when the GET succeeded but its document lacks "_meta" or the show
                    // action entry. It logs the GET's response code and data length.
                    loggerDeviceCommunication.severe(device.getDeviceAddressx() + ": no action meta info : response code = " + responseDataGet.getResponseCode() + ", data length = " + ((responseDataGet.getData() != null) ? responseDataGet.getData().length : "null"));
                }
            } catch (Exception e) {
                // Here exceptions are logged only by message, not through debugLog as in the other
                // action methods.
                loggerDeviceCommunication.severe(device.getDeviceAddressx() + ": " + e.getMessage());
            }
        } else {
            // Covers both a null response and an invalid one. Each missing piece is printed as
            // "null" so the log line is always built.
            loggerDeviceCommunication.severe(device.getDeviceAddressx() + ": response code = " + ((responseDataGet != null) ? responseDataGet.getResponseCode() : "null") + ", data length = " + ((responseDataGet != null && responseDataGet.getData() != null) ? responseDataGet.getData().length : "null"));
        }
        return config;
    }

    /**
     This method export the configuration to file
     */
    public boolean configExportToFile(String path) {
        // Returns true only when configExport produced bytes and they were written without an
        // exception.
        boolean test = false;
        try {
            byte[] yaml_config = configExport();
            if (yaml_config != null) {
                // FileOutputStream opened this way truncates any existing file at path, so an
                // earlier export at the same path is replaced.
                FileOutputStream outputWriter = new FileOutputStream(path);
                outputWriter.write(yaml_config);
                outputWriter.flush();
                outputWriter.close();
                test = true;
            }
        } catch (Exception e) {
            NmpLogManager.getLogManager().debugLog(e);
        }
        return test;
    }

    /**
    This method send configuration to device
     */
    public boolean configImport(byte[] config_bytes, boolean autoReboot) {
        // test is the single result for every branch and is logged at the end. It becomes true
        // only when an upload or remote import reports success.
        loggerDeviceCommunication.fine("import configuration for device = " + device.getDeviceAddressx());
        boolean test = false;
        // In client mode the raw bytes and the autoReboot flag go to the remote side unchanged. No
        // values are replaced locally.
        if (ApplicationLogic.getApplicationLogicInstance().nmpClientMode) {
            try {
                test = ClientCommands.getClientCommands().getRemoteDevice().jsonApiConfigImport(device.getDeviceAddressx(), config_bytes, autoReboot);
            } catch (Exception e) {
                loggerDeviceCommunication.severe(device.getDeviceAddressx() + ": " + e.getMessage());
            }
        } else {
            // G6s devices take a configuration of key=value text lines. Every other device type
            // falls to the YAML branch below, labelled G7.
            if (device.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_G6s) {
                try {
                    loggerDeviceCommunication.fine("send configuration to device = " + device.getDeviceAddressx());
                    // paths, api_json_paths and api_key_path are parallel arrays and must keep the
                    // same length and order. Index i names a configuration key, the API URL whose
                    // document holds its current value, and the JSON pointer within that document.
                    // For example, index 1 maps "network.lan.ipaddr" to /mainip/address in
                    // /api/v1/system/ipaddress/ipv4/configuration.
                    String[] paths = {
                        "network.lan.cnproto",
                        "network.lan.ipaddr",
                        "network.lan.netmask",
                        "network.lan.gateway",
                        "network.lan.dns",
                        "network.lan.macaddr",
                        "network.@alias[0].ipaddr",
                        "network.@alias[0].netmask",
                        "network.@alias[0].gateway",
                        "network.@alias[0].dns",
                        "network.globals.ula_prefix",
                        "network.lan6.proto",
                        "network.lan6.en",
                        "network.lan6.raen",
                        "network.lan.ip6addr",
                        "system.system.hostname",
                        "system.custom.info",
                        "snmpd.@system[0].sysDescr",
                        "snmpd.@system[0].sysName",
                        "snmpd.@system[0].sysLocation"
                    };
                    // API URL to fetch for each entry of paths. Several entries repeat the same
                    // URL, and that document is fetched again for each matching line.
                    String[] api_json_paths = {
                        "/api/v1/system/ipaddress/ipv4/configuration",
                        "/api/v1/system/ipaddress/ipv4/configuration",
                        "/api/v1/system/ipaddress/ipv4/configuration",
                        "/api/v1/system/ipaddress/ipv4/configuration",
                        "/api/v1/system/ipaddress/ipv4/configuration",
                        "/api/v1/system/hardware/configuration",
                        "/api/v1/system/ipaddress/ipv4/configuration",
                        "/api/v1/system/ipaddress/ipv4/configuration",
                        "/api/v1/system/ipaddress/ipv4/configuration",
                        "/api/v1/system/ipaddress/ipv4/configuration",
                        "/api/v1/system/ipaddress/ipv6/configuration",
                        "/api/v1/system/ipaddress/ipv6/configuration",
                        "/api/v1/system/ipaddress/ipv6/configuration",
                        "/api/v1/system/ipaddress/ipv6/configuration",
                        "/api/v1/system/ipaddress/ipv6/configuration",
                        "/api/v1/system/ipaddress/hostname",
                        "/api/v1/system/configuration",
                        "/api/v1/userinterface/snmp/configuration",
                        "/api/v1/userinterface/snmp/configuration",
                        "/api/v1/userinterface/snmp/configuration"
                    };
                    // JSON pointer into the fetched document for each entry of paths. At index 5,
                    // "network.lan.macaddr" is read from /macAddress in the hardware
                    // configuration.
                    String[] api_key_path = {
                        "/mainip/dhcpClient",
                        "/mainip/address",
                        "/mainip/mask",
                        "/mainip/gw",
                        "/mainip/dns",
                        "/macAddress",
                        "/secondip/address",
                        "/secondip/mask",
                        "/secondip/gw",
                        "/secondip/dns",
                        "/ipv6Prefix",
                        "/dhcpv6Client",
                        "/ipV6En",
                        "/icmpAddrEn",
                        "/staticIpv6",
                        "/hostname",
                        "/customInfo",
                        "/sysDescr",
                        "/sysName",
                        "/sysLocation"
                    };
                    // Turns false if any listed key cannot be resolved on the device. In that case
                    // nothing is uploaded and the method returns false.
                    boolean valueReplaceTest = true;
                    // iterate over file line by line
                    int pathIdx;
                    // Scanner decodes the bytes with the platform default charset.
                    ByteArrayInputStream bais = new ByteArrayInputStream(config_bytes);
                    Scanner scanner = new Scanner(bais);
                    StringBuilder buffer = new StringBuilder();
                    // hasNext looks for a further token, so any whitespace-only lines after the
                    // last non-blank line are not read and are dropped from the output.
                    while (scanner.hasNext()) {
                        String line = scanner.nextLine();
                        // Only lines that split into exactly two parts are rewritten. "a=b=c"
                        // gives three parts and "key=" gives one, because trailing empty strings
                        // are removed, so such lines are copied unchanged.
                        String[] keyVal = line.split("=");
                        // compare path with predefined paths
                        pathIdx = ArrayUtils.indexOf(paths, keyVal[0]);
                        if (((keyVal.length == 2)) && (pathIdx != -1)) {
                            // replace value for path if found in the predefined values
                            // get current json node
                            JsonNode jsonNode = JsonHandler.getJsonHandler().getDeviceJsonNode(device, api_json_paths[pathIdx]);
                            if (jsonNode != null) {
                                // check quotation marks 
                                boolean qm = false;
                                // Remembers whether the file value was wrapped in single quotes,
                                // so the rewritten line keeps the same form.
                                if (keyVal[1].startsWith("'") && keyVal[1].endsWith("'")) {
                                    qm = true; // use quotation marks in replacement value
                                }
                                String newValue, oldValue = keyVal[1].substring(1, keyVal[1].length() - 1); // old value or default value
                                newValue = oldValue; // put default value if no current value from device can be found
                                JsonNode metaJsonNode = JsonHandler.getJsonHandler().getMetaJsonNode(jsonNode);
                                // Looks up the metadata for this key, which may describe it as an
                                // enum with readable option texts.
                                JsonNode keyMetaJsonNode = JsonHandler.getJsonHandler().getMetaJsonNode(metaJsonNode, api_key_path[pathIdx]);
                                JsonPointer pointer = JsonPointer.compile(api_key_path[pathIdx]);
                                JsonNode jsonNodeAtPointer = jsonNode.at(pointer);
                                if (jsonNodeAtPointer != null && !jsonNodeAtPointer.isMissingNode()) {
                                    String currentValue = jsonNodeAtPointer.asText();
                                    // For enum fields the device value is used as a field name
                                    // inside enumOptions. If the device reports 2 and enumOptions
                                    // has a field "2", that field's text is written instead of 2.
                                    // If no such field exists, the raw value is kept.
                                    if (keyMetaJsonNode.has("type") && keyMetaJsonNode.get("type").asText().equals("enum") && keyMetaJsonNode.has("enumOptions")) {
                                        JsonPointer enumOptionPointer = JsonPointer.compile("/enumOptions/" + currentValue);
                                        JsonNode enumOptionJsonNodeAtPointer = keyMetaJsonNode.at(enumOptionPointer);
                                        if (enumOptionJsonNodeAtPointer != null && !enumOptionJsonNodeAtPointer.isMissingNode()) {
                                            currentValue = enumOptionJsonNodeAtPointer.asText();
                                        }
                                    }
                                    // asText on a JSON null node yields the string "null". That
                                    // case, like a null string, falls back to the value from the
                                    // file.
                                    newValue = ((currentValue != null) && !currentValue.equals("null")) ? currentValue : oldValue; // put old/default value if current value from device is empty or null
                                    loggerDeviceCommunication.finest("replacing " + keyVal[0] + " value at config for device = " + device.getDeviceAddressx() + ", config value = " + oldValue + " replaced with current device vlaue = " + newValue + ((currentValue == null || currentValue.equals("null")) ? " (current was empty or null)" : "") + " @ " + pointer);
                                } else {
                                    // The line is still rebuilt from the file value, but
                                    // valueReplaceTest turns false, so the file is never uploaded.
                                    loggerDeviceCommunication.severe("JSON Node not found at pointer: device = " + device.getDeviceAddressx() + ", api_path = " + api_json_paths[pathIdx] + ", pointer = " + pointer.toString());
                                    valueReplaceTest = false;
                                }
                                line = keyVal[0] + "=" + ((qm) ? "'" : "") + newValue + ((qm) ? "'" : "");
                            } else {
                                loggerDeviceCommunication.severe("JSON Node not found: device = " + device.getDeviceAddressx() + ", api_path = " + api_json_paths[pathIdx]);
                                valueReplaceTest = false;
                            }
                        }
                        buffer.append(line);
                        // The separator is added only between lines, so the result has no trailing
                        // newline and every line ends in \n, whatever separator the input used.
                        if (scanner.hasNext()) {
                            buffer.append("\n");
                        }
                    }
                    scanner.close();
                    bais.close();
                    // check replacement
                    if (valueReplaceTest) {
                        // create temp file and write buffer content to the file
                        loggerDeviceCommunication.fine("send configuration to device = " + device.getDeviceAddressx());
                        // The millisecond time in the prefix and createTempFile's own random part
                        // give each upload a separate file in the system temp directory.
                        File tempCfgFile = File.createTempFile("config_" + System.currentTimeMillis(), ".g6s");
                        PrintWriter printer = new PrintWriter(tempCfgFile);
                        printer.print(buffer);
                        printer.close();
                        // import config file to device
                        JsonApiCommunicationController controller = new JsonApiCommunicationController(device);
                        HashMap<String, String> params = new HashMap<>();
                        // The auto-reboot flag is sent as the string "true" or "false" under the
                        // parameter key that StaticJsonApiUrls gives for this device.
                        params.put(StaticJsonApiUrls.getStaticJsonApiUrls(device).api_action_key_auto_reboot, autoReboot ? "true" : "false");
                        // Uploads the rewritten file under the form file name "startup-config",
                        // using the URL, HTTP method and form key from the controller's static URL
                        // set.
                        JsonApiResponseData responseData = controller.uploadFile(
                                controller.staticJsonApiUrls.api_url_maintenance_systemconfig_import_local,
                                controller.staticJsonApiUrls.file_upload_http_method,
                                tempCfgFile,
                                controller.staticJsonApiUrls.file_upload_form_data_key,
                                "startup-config",
                                params);
                        // Success requires a non-null, valid upload response. The temporary file
                        // is deleted afterwards in either case.
                        test = responseData != null && responseData.isValid();
                        // delete temp file
                        tempCfgFile.delete();
                    } else {
                        test = false;
                        loggerDeviceCommunication.severe("could not replace some values at config for device = " + device.getDeviceAddressx());
                    }
                } catch (Exception e) {
                    // Any exception in the G6s branch, from parsing, fetching, file handling or
                    // upload, leaves test false and is logged twice: with its stack through
                    // debugLog and by message at severe.
                    NmpLogManager.getLogManager().debugLog(e);
                    loggerDeviceCommunication.severe(device.getDeviceAddressx() + ": error = " + e.getMessage());
                }
            } else // G7
             {
                // The YAMLMapper reads the file into nested maps and later writes the modified
                // maps back with the same settings, so output has no "---" marker and as few
                // quotes as possible.
                try {
                    // create a YAML object mapper, configured to not use YAML document-start marker (---), and minimize quotes of scalar types
                    final ObjectMapper objectMapper = new YAMLMapper()
                            .disable(YAMLGenerator.Feature.WRITE_DOC_START_MARKER)
                            .enable(YAMLGenerator.Feature.MINIMIZE_QUOTES);
                    // read YAML-formatted file and store into a HashMap
                    final Map<String, Object> configYmlAll = objectMapper.readValue(
                            config_bytes,
                            new TypeReference<Map<String, Object>>() {
                    });
                    // initialize arrays to refer YAML/JSON value
                    String[] paths = {
                        "/device/ip/config/v4/dhcpMode",
                        "/device/ip/config/v4/static/",
                        "/device/ip/config/v6/autoConfigurationEnabled",
                        "/device/ip/config/v6/icmpAutoAddressEnabled",
                        "/device/ip/config/v6/static/ipAddress",
                        "/device/ip/config/v6/v6Enabled",
                        "/device/ip/hostname",
                        "/device/ip/domainName",
                        "/device/system/",
                        "/device/factory/customInfo",
                        "/management/snmp/snmpEngineID",
                        "/management/snmp/sysLocation",
                        "/management/snmp/sysName",
                        "/management/snmp/trapEngineID"
                    };
                    // Parallel to paths, giving the API URL whose document holds the current
                    // values. A path ending in "/" means every key of that YAML map is replaced.
                    // Any other path means only its last segment is replaced. For example,
                    // "/device/ip/hostname" reads /hostname from /api/v1/ip/basic.
                    String[] api_paths = {
                        "/api/v1/ip/v4/configuration",
                        "/api/v1/ip/v4/configuration",
                        "/api/v1/ip/v6/configuration",
                        "/api/v1/ip/v6/configuration",
                        "/api/v1/ip/v6/configuration",
                        "/api/v1/ip/v6/configuration",
                        "/api/v1/ip/basic",
                        "/api/v1/ip/basic",
                        "/api/v1/system/information/factory",
                        "/api/v1/system/information/factory",
                        "/api/v1/ui/snmp/configuration",
                        "/api/v1/ui/snmp/configuration",
                        "/api/v1/ui/snmp/configuration",
                        "/api/v1/ui/snmp/configuration"
                    };
                    // Turns false if any value cannot be replaced. Then the modified YAML is not
                    // uploaded and the method returns false.
                    boolean valueReplaceTest = true;
                    // iterate through the arrays
                    for (int id = 0; id < paths.length; id++) {
                        // Each index is handled independently. A failure at one index marks the
                        // whole import as failed but the loop still checks the remaining entries.
                        String path = paths[id];
                        String api_path = api_paths[id];
                        // get current json node
                        JsonNode jsonNode = JsonHandler.getJsonHandler().getDeviceJsonNode(device, api_path);
                        // A null document for the API URL means none of this entry's keys can be
                        // checked, so the upload is blocked.
                        if (jsonNode != null) {
                            // if the path in YAML ends with /, replace all the values under that 'map'
                            // else replace only the value pointed by the path
                            boolean singleValue = !path.endsWith("/");
                            // calculatedPath is the YAML map to walk to. "/device/ip/hostname"
                            // gives "/device/ip" with key hostname, and "/device/system/" gives
                            // "/device/system" with all of that map's keys.
                            String calculatedPath = null;
                            if (singleValue) {
                                calculatedPath = path.substring(0, path.lastIndexOf("/"));
                            } else {
                                calculatedPath = path.substring(0, path.length() - 1);
                            }
                            // split the path value to an array of keys 
                            String[] pathArray = calculatedPath.split("/");
                            // initialize YAML hashmap
                            Map<String, Object> configYml = configYmlAll;
                            // An empty array whose only use is to give toArray its element type.
                            String[] keys = {};
                            // start with rootindex = 1 because first element is always ''
                            for (int i = 1; i < pathArray.length; i++) {
                                // Index 0 of the split is the empty string before the leading "/".
                                // If a segment is absent, the walk stays at the current map and
                                // goes on with the next segment.
                                if (configYml.containsKey(pathArray[i])) {
                                    // Each found segment is assumed to hold a nested map. Since
                                    // configYml refers to the nested maps themselves, the later
                                    // put calls change configYmlAll, which is what gets written
                                    // out.
                                    configYml = (Map) configYml.get(pathArray[i]);
                                }
                            }
                            // A null here means a found segment held no value. That entry is
                            // logged and blocks the upload.
                            if (configYml != null) {
                                // if singleValue only the last path element is the key
                                // else all keys are needed
                                if (singleValue) {
                                    // For a single value, only the last path segment is replaced,
                                    // even if the file has more keys in that map.
                                    keys = new String[]{path.substring(path.lastIndexOf("/") + 1)};
                                } else {
                                    // toArray with a zero-length array returns a new array sized
                                    // to the key set, taken before any put in the loop below.
                                    keys = configYml.keySet().toArray(keys);
                                }
                                // iterate through the keyset and replace values at configYml at each key
                                for (String key : keys) {
                                    // calculate json pointer based on key
                                    JsonPointer pointer = JsonPointer.compile("/" + key);
                                    // check if json contains any value for this pointer
                                    JsonNode currentValueNode = jsonNode.at(pointer);
                                    // JsonNode.at returns a missing node rather than null for an
                                    // absent pointer, so a key the device lacks reaches the final
                                    // else below and blocks the upload.
                                    if (currentValueNode != null) {
                                        // Only boolean and textual device values are copied. A
                                        // number, object, array or missing node goes to the else
                                        // branch, and valueReplaceTest turns false.
                                        if (currentValueNode.isBoolean()) {
                                            // Booleans are stored as Boolean, so the YAML writer
                                            // emits true or false rather than a quoted string.
                                            boolean currentValueBoolean = currentValueNode.asBoolean();
                                            loggerDeviceCommunication.finest("replacing " + key + " value at YAML for device = " + device.getDeviceAddressx() + ", yaml value = " + configYml.get(key) + " replaced with current device vlaue = " + currentValueBoolean + " @ " + pointer);
                                            // replace configYml's value
                                            configYml.put(key, currentValueBoolean);
                                        } else if (currentValueNode.isTextual()) {
                                            String currentValue = currentValueNode.asText();
                                            // Unlike the G6s branch, a "null" or null device value
                                            // becomes an empty string rather than keeping the
                                            // file's value.
                                            String newValue = ((currentValue != null) && !currentValue.equals("null")) ? currentValue : ""; // put empty value if current value from device is empty or null
                                            loggerDeviceCommunication.finest("replacing " + key + " value at YAML for device = " + device.getDeviceAddressx() + ", yaml value = " + configYml.get(key) + " replaced with current device vlaue = " + newValue + ((currentValue == null || currentValue.equals("null")) ? " (current was empty or null)" : "") + " @ " + pointer);
                                            // replace configYml's value
                                            configYml.put(key, newValue);
                                        } else {
                                            loggerDeviceCommunication.warning("could not replace " + key + " value at YAML for device = " + device.getDeviceAddressx() + ", yaml value = " + configYml.get(key) + ", json pointer = " + pointer.toString() + ", node at pointer = " + currentValueNode.toString());
                                            valueReplaceTest = false;
                                        }
                                    } else {
                                        loggerDeviceCommunication.severe("JSON Node not found at pointer: device = " + device.getDeviceAddressx() + ", api_path = " + api_path + ", pointer = " + pointer.toString());
                                        valueReplaceTest = false;
                                    }
                                }
                            } else {
                                loggerDeviceCommunication.severe("YAML Node not found: device = " + device.getDeviceAddressx() + ", yaml_path = " + calculatedPath);
                                valueReplaceTest = false;
                            }
                        } else {
                            loggerDeviceCommunication.severe("JSON Node not found: device = " + device.getDeviceAddressx() + ", api_path = " + api_path);
                            valueReplaceTest = false;
                        }
                    }
                    // The whole modified map tree is written, including keys that were never
                    // replaced, so any other settings in the file are sent as they were read.
                    if (valueReplaceTest) {
                        // create temp file and write the YAML content to the file
                        loggerDeviceCommunication.fine("send YAML configuration to device = " + device.getDeviceAddressx());
                        // The ".cfg" temporary file is only the local carrier. The upload below
                        // names it after the device address with ".yml".
                        File tempYamlFile = File.createTempFile("config_" + System.currentTimeMillis(), ".cfg");
                        objectMapper.writeValue(tempYamlFile, configYmlAll);
                        // import yaml file to device
                        JsonApiCommunicationController controller = new JsonApiCommunicationController(device);
                        HashMap<String, String> params = new HashMap<>();
                        params.put(StaticJsonApiUrls.getStaticJsonApiUrls(device).api_action_key_auto_reboot, autoReboot ? "true" : "false");
                        JsonApiResponseData responseData = controller.uploadFile(
                                controller.staticJsonApiUrls.api_url_maintenance_systemconfig_import_local,
                                controller.staticJsonApiUrls.file_upload_http_method,
                                tempYamlFile,
                                controller.staticJsonApiUrls.file_upload_form_data_key,
                                device.getDeviceAddressx() + ".yml",
                                params);
                        // Success requires a non-null, valid upload response. The temporary file
                        // is deleted afterwards in either case.
                        test = responseData != null && responseData.isValid();
                        // delete temp file
                        tempYamlFile.delete();
                    } else {
                        test = false;
                        loggerDeviceCommunication.severe("could not replace some values at YAML config for device = " + device.getDeviceAddressx());
                    }
                } catch (Exception e) {
                    // Any exception in the YAML branch, such as a parse error or a non-map value
                    // met while walking a path, leaves test false.
                    NmpLogManager.getLogManager().debugLog(e);
                    loggerDeviceCommunication.severe(device.getDeviceAddressx() + ": error = " + e.getMessage());
                }
            }
        }
        // A single result log for all three routes: client mode, G6s and YAML.
        if (test) {
            loggerDeviceCommunication.fine("Configuration has been sent to device = " + device.getDeviceAddressx());
        } else {
            loggerDeviceCommunication.severe("Configuration has not been sent to device = " + device.getDeviceAddressx());
        }
        return test;
    }

    /**
     This method imports the configuration from file
     */
    public boolean configImportFromFile(String path, boolean autoReboot) {
        // Reads the whole file into memory and delegates to configImport. A read failure is logged
        // and returns false without contacting the device.
        boolean test = false;
        try {
            byte[] yaml_config = FileUtils.readFileToByteArray(new File(path));
            loggerDeviceCommunication.fine("load configuration file for device = " + device.getDeviceAddressx() + ", file = " + path);
            test = configImport(yaml_config, autoReboot);
        } catch (Exception e) {
            NmpLogManager.getLogManager().debugLog(e);
            loggerDeviceCommunication.severe(device.getDeviceAddressx() + ": path = " + path + ", error = " + e.getMessage());
        }
        return test;
    }

    /**
     * calls function 'executeAction' with null as 'body' parameter
     */
    public JsonApiResponseData executeAction(String action_url, String action, JsonNode actionMetaJsonNode) {
        // A null body makes the four-argument form send the "body" object from the action
        // metadata.
        return executeAction(action_url, action, actionMetaJsonNode, null);
    }

    /**
     * executes the PUT/POST/DELETE request described by the action meta info. if there is no body it gets body from _meta
     */
    public JsonApiResponseData executeAction(String action_url, String action, JsonNode actionMetaJsonNode, String body) {
        // Returns null on every failure, including client-mode exceptions, an unsupported method
        // and missing metadata. Callers test for null before isValid.
        JsonApiResponseData responseDataAction = null;
        // In client mode the metadata is sent as a JSON string with the body to the remote side. A
        // null actionMetaJsonNode makes toString throw, which is caught and logged.
        if (ApplicationLogic.getApplicationLogicInstance().nmpClientMode) {
            try {
                // remote execution
                responseDataAction = ClientCommands.getClientCommands().getRemoteDevice().executeJsonApiAction(device.getDeviceAddressx(), action_url, action, actionMetaJsonNode.toString(), body);
            } catch (Exception e) {
                loggerDeviceCommunication.severe("(" + action_url + ":" + action + ((body != null) ? ":" + body : "") + ") " + device.getDeviceAddressx() + ": " + e.getMessage());
            }
        } else {
            loggerDeviceCommunication.fine("(" + action_url + ":" + action + ((body != null) ? ":" + body : "") + ") " + device.getDeviceAddressx());
            JsonApiCommunicationController g7CommunicationController = new JsonApiCommunicationController(device);
            try {
                // Metadata must have type "action", an object "body", a "method" and a "url". The
                // body check applies even when the caller supplies its own body.
                if ((actionMetaJsonNode != null) && actionMetaJsonNode.has("type") && actionMetaJsonNode.get("type").asText().equals("action") && actionMetaJsonNode.has("body") && actionMetaJsonNode.get("body").isObject() && actionMetaJsonNode.has("method") && actionMetaJsonNode.has("url")) {
                    JsonNode bodyObjectNode = null;
                    if (body == null) {
                        bodyObjectNode = actionMetaJsonNode.get("body");
                    } else {
                        // The caller's body text is parsed into JSON here. If parsing gives null,
                        // the request is not sent and "no body to send" is logged.
                        bodyObjectNode = JsonHandler.getJsonHandler().resourceToJson(body.getBytes());
                    }
                    if (bodyObjectNode != null) {
                        String method = actionMetaJsonNode.get("method").asText();
                        // The request goes to the metadata's url, not to action_url. Locally,
                        // action_url and action appear only in log messages.
                        String url = actionMetaJsonNode.get("url").asText();
                        // Method matching ignores case. Any method other than PUT, POST or DELETE,
                        // for example GET, is logged as unsupported and leaves the result null.
                        if (method.equalsIgnoreCase("put")) {
                            responseDataAction = g7CommunicationController.putData(url, bodyObjectNode);
                        } else if (method.equalsIgnoreCase("post")) {
                            responseDataAction = g7CommunicationController.postData(url, bodyObjectNode);
                        } else if (method.equalsIgnoreCase("delete")) {
                            responseDataAction = g7CommunicationController.deleteData(url, bodyObjectNode);
                        } else {
                            loggerDeviceCommunication.severe("(" + action_url + ":" + action + ((body != null) ? ":" + body : "") + ") " + device.getDeviceAddressx() + ": unsupported method");
                        }
                    } else {
                        loggerDeviceCommunication.severe("(" + action_url + ":" + action + ((body != null) ? ":" + body : "") + ") " + device.getDeviceAddressx() + ": no body to send");
                    }
                } else {
                    loggerDeviceCommunication.severe("(" + action_url + ":" + action + ((body != null) ? ":" + body : "") + ") " + device.getDeviceAddressx() + ": no sufficient meta info");
                }
            } catch (Exception e) {
                loggerDeviceCommunication.severe("(" + action_url + ":" + action + ((body != null) ? ":" + body : "") + ") " + device.getDeviceAddressx() + e.getMessage());
            }
        }
        return responseDataAction;
    }

    /**
     * Puts the json data with the new value to the device and saves the
     * configuration if the put succeeded.
     *
     * @param apiUrl: url which is used to get/put the data. example:
     * /api/v1/security/password
     * @param json: json data in which "$value" is replaced by the new value
     * @param newValue : new value for the field to be set
     * @return true if the put and the save succeeded
     */
    public boolean putAndSaveConfig(String apiUrl, String json, String newValue) {
        // test ends up true only when both the PUT and the follow-up saveConfig succeed.
        boolean test = false;
        JsonApiCommunicationController g7CommunicationController = new JsonApiCommunicationController(device);

        // quoteAsString escapes characters for use inside a JSON string but adds no surrounding
        // quotes, so the template must already quote $value. For example, {"name":"$value"} with
        // a"b becomes {"name":"a\"b"}. Every occurrence of $value is replaced.
        JsonApiResponseData responseData = g7CommunicationController.putData(apiUrl, json.replace("$value", new String(JsonStringEncoder.getInstance().quoteAsString(newValue))));
        boolean applyTest = responseData != null && responseData.isValid();
        if (applyTest) {
            // The configuration is saved only after the PUT is accepted. If the save fails, the
            // PUT has still been applied on the device but the method reports failure.
            applyTest = saveConfig();
        }
        test = applyTest;
        if (applyTest) {
            // On success an accepted event is raised with a localized message naming the API
            // section taken from apiUrl. The controller is then asked to poll apiUrl again.
            EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_CONFIG_ACCEPTED, ApplicationLogic.getApplicationLogicInstance().bundle.getString("msg.txt37") + " " + ApplicationLogic.getApplicationLogicInstance().bundle.getString("msg.txt40") + " [" + JsonHandler.getNameFromApiUrl(apiUrl) + "]", false);
            g7CommunicationController.pollJson(apiUrl);
        } else {
            // The error event covers both a rejected PUT and a failed save, without saying which
            // one failed.
            EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_CONFIG_ERROR, ApplicationLogic.getApplicationLogicInstance().bundle.getString("msg.txt37") + " " + ApplicationLogic.getApplicationLogicInstance().bundle.getString("msg.txt41") + " [" + JsonHandler.getNameFromApiUrl(apiUrl) + "]", false);
        }
        return test;
    } 
}
