/*
 * Fills the inherited StaticJsonApiUrls fields with the G6s switch's REST paths, action names,
 * reset mode strings and JSON keys. Most paths are built by prefixing api_url_root_item, so that
 * field has to be assigned before them in the constructor. The static detection path can be read
 * without creating an instance.
 */
package com.selvevio.device.jsonApiSwitches.g6s;

import com.selvevio.device.jsonApiSwitches.StaticJsonApiUrls;
import com.selvevio.network.JsonApiHttpClient;

public class G6sStaticJsonApiUrls extends StaticJsonApiUrls{

	/**
	 * Static, so it is readable without constructing the class. It is written out in full rather
	 * than built from api_url_root_item.
	 */
	public static String	api_url_detection	= "/api/v1/system/information";



	public G6sStaticJsonApiUrls(){
		api_url_login						= "/api/v1/login";
		// Set before every path below, because each concatenation reads its value at that moment.
		api_url_root_item	= "/api/v1";
		
		action_reboot_device				= "restartDevice";
		api_url_reboot_device				= api_url_root_item + "/maintenance/maintenance/restart";

		
		action_config_save			= "saveEntry";
		api_url_config_save			= api_url_root_item + "/maintenance/configuration/save";
		
		
		action_configuration_reset					= "resetEntry";
		// The switch menu passes one of these four mode strings to factoryResetDevice.
		mode_configuration_reset_keep_all		= "FACTORY_DEFAULT_KEEP_ALL";
		mode_configuration_reset_keep_user		= "FACTORY_DEFAULT_KEEP_USER_ACCOUNTS"; 
		mode_configuration_reset_keep_network		= "FACTORY_DEFAULT_KEEP_NETWORK_CONFIGS"; 
		mode_configuration_reset_reset_all		= "FACTORY_DEFAULT_RESET_ALL";  
		api_url_maintenance_configuration_reset		= api_url_root_item + "/maintenance/configuration/reset";		
		
		
		action_led_test					= "ledTestEntry";
		api_url_led_test				= api_url_root_item + "/system/hardware/ledTest";

		
		action_maintenance_systemconfig_show_configuration			= "configEntry";
		api_url_maintenance_systemconfig_show						= api_url_root_item + "/maintenance/configuration/show";

		key_maintenance_systemconfig_show_data						= "data";
		
		api_url_maintenance_systemconfig_import_local				= api_url_root_item + "/upload/uploadConfig";
		api_url_maintenance_cliscript_run_scriptFile_local			= api_url_root_item + "/maintenance/cliscript/run-scriptFile-local";
		
		// Full paths of the endpoints whose replies are expected to be long.
		actions_with_long_response									= new String[]{api_url_root_item + "/maintenance/configuration/show_status", api_url_root_item + "/maintenance/configuration/show_configuration"};
		api_url_maintenance_firmware_upgrade_ftp					= api_url_root_item + "/maintenance/maintenance/upgrade";
		api_url_maintenance_firmware_upgrade_local					= api_url_root_item + "/upload/uploadFirmware";


		
		
		// Same path as the FTP firmware upgrade. The key below names the running-version field
		// read from it.
		api_url_system_firmware_data				= api_url_root_item + "/maintenance/maintenance/upgrade";
		key_system_firmware_data_runningVersion	= "runningVersion";
		
		
		api_action_key_auto_reboot					= "autoReboot";
		
		mode_no_dhcp					= "IPV4_DHCP_MODE_STATIC";
		
		api_url_sys_name					= api_url_root_item + "/userinterface/snmp/configuration";
		// Template body in which $value marks where the system name goes.
		api_key_sys_name_json_body		= "{\"sysName\": \"$value\"}";
		
		// Config and firmware uploads use POST, with the file sent under the form field named
		// file.
		file_upload_http_method			= JsonApiHttpClient.HttpMethod.POST;
		file_upload_form_data_key			= "file";

	}

}
