package com.selvevio.device.xmlG6Switches.utilities;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.client_server.beans.ServerDevice;
import com.selvevio.client_server.client.ClientCommands;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceOperationLogic.DeviceHttpGetSetData;
import com.selvevio.log.NmpLogManager;
import com.selvevio.network.HttpClient;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Logger;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;

/**
 * Actions sent to a G6 switch. An action is a set of parameters p1, p2, ... : p1 is "action" (or
 * "iaction" for an indexed one), p2 the dotted path of the action in the device's XML tree (for
 * example "files.scripts.execute"), p3 (and p4 for an indexed one) its argument. The device writes
 * the run of an action into a script log named by that path, which G6ActionProgressTester reads.
 * In NMP client mode the actions are forwarded to the server, which sends them to the device.
 */
public class G6Actions {

	private static Logger loggerDeviceCommunication = NmpLogManager.getLogManager().getLogger(NmpLogManager.DefaultLogger.DeviceCommunication);

	private DeviceObject device = null;

	public G6Actions(DeviceObject device) {
		this.device = device;
	}

	/**
	 * Sends an action to the device; the device's answer is in the response message. Failures are
	 * returned as a negative response whose message tells the reason.
	 */
	public G6XmlResponse fireAction(HashMap<String, String> parameters) {
		return send(parameters, false);
	}

	/**
	 * Same as fireAction, through the device's prgeti interface, which sets a value by its path
	 * parts and index (p1..p7), as used for manual_set_value actions.
	 */
	public G6XmlResponse fireAction_cgiprgeti(HashMap<String, String> parameters) {
		return send(parameters, true);
	}

	private G6XmlResponse send(HashMap<String, String> parameters, boolean cgiprgeti) {
		G6XmlResponse response = new G6XmlResponse();
		try {
			if (ApplicationLogic.getApplicationLogicInstance().nmpClientMode == false) {
				HttpClient httpClient = HttpClient.getHttpClientInstace();
				if (cgiprgeti)
					response = httpClient.fireAction_cgiprgeti(device.getSecuredSessionUserNameG6(), device.getDeviceAddress(), device.getHttpsCommunicationPort(), parameters, device.loginLevel);
				else
					response = httpClient.fireAction(device.getSecuredSessionUserNameG6(), device.getDeviceAddress(), device.getHttpsCommunicationPort(), parameters, device.loginLevel);
			} else {
				ServerDevice serverDeviceBean = ClientCommands.getClientCommands().getRemoteDevice();
				if (serverDeviceBean != null) {
					response = cgiprgeti ? serverDeviceBean.fireG6DeviceAction_cgiprgeti(device.getDeviceAddress(), parameters)
							: serverDeviceBean.fireG6DeviceAction(device.getDeviceAddress(), parameters);
				} else
					response.setResponseMessage("Client-Server communication error!");
			}
		} catch (Exception e) {
			loggerDeviceCommunication.severe(device.getDeviceAddress() + ": action " + parameters + ": " + e.getMessage());
			response = new G6XmlResponse();
			response.setResponseMessage(e.getMessage());
		}
		if (response == null) {
			response = new G6XmlResponse();
			response.setResponseMessage("No response from device!");
		}
		return response;
	}

	/** Sends p1="action", p2=actionPath, p3=argument and tells whether the device accepted it. */
	private boolean action(String actionPath, String argument) {
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("p1", "action");
		parameters.put("p2", actionPath);
		// the device expects an argument; an empty one goes as a single space
		parameters.put("p3", (argument == null || argument.equals("")) ? " " : argument);
		return fireAction(parameters).isPositiveResponse();
	}

	public boolean fireAction_reboot_device() {
		return action("system.reboot_device", null);
	}

	public boolean fireAction_led_test() {
		return action("hardware.led_test", null);
	}

	public boolean fireAction_install_software_update(String fileName) {
		return action("files.firmware.install_software_update", fileName);
	}

	public boolean fireAction_delete_firmware_file(String fileName) {
		return action("files.firmware.delete_file", fileName);
	}

	/** Saves the configuration submitted to the device into the folder ("running" for the active one). */
	public boolean fireAction_commit_config(String folder) {
		return action("files.configuration.commit_config", folder);
	}

	/** Copies the active configuration into the folder. */
	public boolean fireAction_backup_to_folder(String folder) {
		return action("files.configuration.backup_to_folder", folder);
	}

	/** Makes the configuration of the folder the active one. */
	public boolean fireAction_restore_from_folder(String folder) {
		return action("files.configuration.restore_from_folder", folder);
	}

	/** Lets the device write CLI scripts that turn one configuration folder into the other. */
	public boolean fireAction_compare_configuration(String folder1, String folder2) {
		return action("files.configuration.compare_configuration", folder1 + " " + folder2);
	}

	/**
	 * Factory reset that changes the IP address too: the factory default folder becomes the active
	 * configuration.
	 */
	public boolean fireNmpAction_reset_to_factory_defaults_with_ip(String factory_folder) {
		return fireAction_restore_from_folder(factory_folder);
	}

	/**
	 * Factory reset that keeps the IP address: the device's present IP configuration is put into the
	 * factory default folder first, then that folder becomes the active configuration.
	 */
	public boolean fireNmpAction_reset_to_factory_defaults_without_ip(String factory_folder) {
		try {
			if (device.checkDeviceXmlDataFrame("ip_config")) {
				G6XmlResponse response = new DeviceHttpGetSetData(device).uploadResource(device.getDeviceAddress(), "ip", device.getDeviceXmlByteArray("ip_config"), factory_folder);
				if (response == null || !response.isPositiveResponse()) {
					loggerDeviceCommunication.severe(device.getDeviceAddress() + ": IP configuration not kept for factory reset"
							+ (response != null ? " (" + response.getResponseMessage() + ")" : ""));
					return false;
				}
			}
		} catch (Exception e) {
			loggerDeviceCommunication.severe(device.getDeviceAddress() + ": " + e.getMessage());
			return false;
		}
		return fireAction_restore_from_folder(factory_folder);
	}

	public boolean fireAction_execute_cli_script(String scriptName) {
		return action("files.scripts.execute", scriptName);
	}

	public boolean fireAction_delete_cli_script(String scriptName) {
		return action("files.scripts.delete", scriptName);
	}

	public boolean fireAction_copy_cli_script(String scriptName, String newName) {
		return action("files.scripts.copy", scriptName + " " + newName);
	}

	/** parameter: "script -u user:password protocol://server/" */
	public boolean fireAction_script_upload_to_server(String parameter) {
		return action("files.scripts.upload_to_server", parameter);
	}

	/** parameter: "protocol://user:password@server/script" */
	public boolean fireAction_script_download_from_server(String parameter) {
		return action("files.scripts.download_from_server", parameter);
	}

	/** The device writes the list into the "files.history.list_files" script log. */
	public boolean fireAction_list_log_history_files() {
		return action("files.history.list_files", null);
	}

	public boolean fireAction_install_app(String appFileName) {
		return action("files.apps.install", appFileName);
	}

	public boolean fireAction_deinstall_app(String appName) {
		return action("files.apps.deinstall", appName);
	}

	/** CLI scripts on the device, each with "scrlist" (name), "size" and "time". */
	public ArrayList<HashMap<String, String>> fireAction_list_cli_scripts() {
		return readFilesStatusList("scrlist");
	}

	/** Configuration folders on the device, each with "folderlist" (name). */
	public ArrayList<HashMap<String, String>> fireAction_list_cfg_folders() {
		return readFilesStatusList("folderlist");
	}

	/**
	 * Reads the "files" status of the device and returns each entry (struct) that holds a par named
	 * key, as par name to value. Returns null when the status cannot be read.
	 */
	private ArrayList<HashMap<String, String>> readFilesStatusList(String key) {
		try {
			byte[] data = new DeviceHttpGetSetData(device).downloadDeviceStatusResource(device.getDeviceAddress(), "files_status");
			if (data == null)
				return null;
			SAXBuilder builder = new SAXBuilder();
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			Document document = builder.build(new ByteArrayInputStream(data));
			ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
			for (Element element : document.getRootElement().getDescendants(org.jdom2.filter.Filters.element())) {
				HashMap<String, String> entry = null;
				for (Element par : element.getChildren("par")) {
					if (key.equals(par.getAttributeValue("name"))) {
						entry = new HashMap<String, String>();
						break;
					}
				}
				if (entry != null) {
					for (Element par : element.getChildren("par"))
						if (par.getAttributeValue("name") != null)
							entry.put(par.getAttributeValue("name"), par.getTextTrim());
					if (!entry.get(key).equals(""))
						list.add(entry);
				}
			}
			return list;
		} catch (Exception e) {
			loggerDeviceCommunication.severe(device.getDeviceAddress() + ": list " + key + ": " + e.getMessage());
			return null;
		}
	}
}
