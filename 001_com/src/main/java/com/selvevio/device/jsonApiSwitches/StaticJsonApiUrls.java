/*
 * Holds a switch model's JSON API paths, action names, reset mode values and response keys as
 * public fields, plus the HTTP method and form field used for file uploads. No field gets a value
 * in this class, so each stays null until it is set elsewhere. The factory returns a new
 * model-specific instance for G7 and G6s device types and null for any other device type, so
 * callers must check the result.
 */
package com.selvevio.device.jsonApiSwitches;

import com.selvevio.deviceOperationLogic.DeviceTypeAndStatus;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.network.JsonApiHttpClient;

public class StaticJsonApiUrls {

	// api's - dynamic items
	public String api_url_login;
	public String api_url_root_item;
	public String action_reboot_device; // device
	public String api_url_reboot_device; // device
	public String action_config_save; // device
	public String api_url_config_save; // device
	
	public String action_configuration_reset; // device
	public String mode_configuration_reset_keep_all; // device
	public String mode_configuration_reset_keep_user; // device
	public String mode_configuration_reset_keep_network; // device
	public String mode_configuration_reset_reset_all; // device
	public String api_url_maintenance_configuration_reset; // device
	
	public String action_led_test; // device
	public String api_url_led_test; // device
	
	public String action_maintenance_systemconfig_show_configuration; // device
	public String api_url_maintenance_systemconfig_show; // device
	public String key_maintenance_systemconfig_show_data; // device
	public String api_url_maintenance_systemconfig_import_local; // device
	
	public String api_url_maintenance_cliscript_run_scriptFile_local; // device
	
	/**
	 * Action names kept as an array, null until assigned.
	 */
	public String actions_with_long_response[];
	
	// Action: ugrade via FTP
	public String api_url_maintenance_firmware_upgrade_ftp; // device
	
	// Action: ugrade local file
	public String api_url_maintenance_firmware_upgrade_local; // device
	
	public String api_url_system_firmware_data; // device
	public String key_system_firmware_data_runningVersion; // device
	
	public String api_action_key_auto_reboot;
	
	public String mode_no_dhcp;

	public String api_url_sys_name; // device
	public String api_key_sys_name_json_body; // device


	/**
	 * Together with the next field, this gives the HTTP method and the form-data field name used
	 * to send a file.
	 */
	public JsonApiHttpClient.HttpMethod file_upload_http_method;
	public String file_upload_form_data_key;

	
	 
	/**
	 * The device type is compared by identity against the two constants, and each call builds a
	 * fresh object.
	 */
	public static StaticJsonApiUrls getStaticJsonApiUrls(DeviceObject device) {
		if(device.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_G7) { // g7
			return new com.selvevio.device.jsonApiSwitches.g7.G7StaticJsonApiUrls();
		} else if (device.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_G6s){ // g6s
			return new com.selvevio.device.jsonApiSwitches.g6s.G6sStaticJsonApiUrls();
		} else {
			// Null for every device type other than G7 and G6s.
			return null; 
		}		
	}
	
	

}
