/*
 * Fills the endpoint paths, action names, reset-mode values and JSON keys inherited from
 * StaticJsonApiUrls with the values used for G7 devices. Every instance value is assigned in the
 * constructor, so an instance carries the complete G7 set as soon as it is built. The one static
 * field, the detection path, can be read without creating an instance.
 */
package com.selvevio.device.jsonApiSwitches.g7;

import com.selvevio.device.jsonApiSwitches.StaticJsonApiUrls;
import com.selvevio.network.JsonApiHttpClient;

/**
 * Class contains API paths for G7 devices
 * 
 *
 */
public class G7StaticJsonApiUrls extends StaticJsonApiUrls
{
    /**
     * Static and kept outside the constructor, so it can be read with no instance of this class at
     * hand.
     */
    public static String api_url_detection = "/api/v1/device/factory/info";
    
    /**
     * Each assignment sets a field inherited from StaticJsonApiUrls, so code holding the base type
     * reads these G7 values.
     */
    public G7StaticJsonApiUrls()
    {
        api_url_login = "/api/v1/login";
        
        api_url_root_item = "/api/v1";
        
        action_reboot_device = "rebootDevice";
        api_url_reboot_device = "/api/v1/maintenance/reboot";
        
        action_config_save = "save";
        api_url_config_save = "/api/v1/maintenance/systemconfig/save";
        
        action_configuration_reset = "forceFactoryDefault";
        // The four reset modes are what G7SwitchMenu passes to factoryResetDevice, one per reset
        // menu item.
        mode_configuration_reset_keep_all = "FACTORY_DEFAULT_KEEP_ALL";
        mode_configuration_reset_keep_user = "FACTORY_DEFAULT_KEEP_USER_ACCOUNTS";
        mode_configuration_reset_keep_network = "FACTORY_DEFAULT_KEEP_NETWORK_CONFIGS";
        mode_configuration_reset_reset_all = "FACTORY_DEFAULT_RESET_ALL";
        api_url_maintenance_configuration_reset = "/api/v1/maintenance/systemconfig/reset";
        
        action_led_test = "test";
        api_url_led_test = "/api/v1/system/hardware/led-test";
        
        action_maintenance_systemconfig_show_configuration = "configuration";
        api_url_maintenance_systemconfig_show = "/api/v1/maintenance/systemconfig/show";
        key_maintenance_systemconfig_show_data = "data";
        
        api_url_maintenance_systemconfig_import_local = "/api/v1/maintenance/systemconfig/import-export-import-local";
        
        api_url_maintenance_cliscript_run_scriptFile_local = "/api/v1/maintenance/cliscript/run-scriptFile-local";
        
        // The whole array is assigned here, replacing whatever the field held before rather than
        // adding to it.
        actions_with_long_response = new String[] {
            "/api/v1/maintenance/systemconfig/show-status",
            "/api/v1/maintenance/systemconfig/show-configuration",
            "/api/v1/maintenance/systemconfig/compare"
        };
        
        api_url_maintenance_firmware_upgrade_ftp = "/api/v1/maintenance/firmware/current-upgrade";
        api_url_maintenance_firmware_upgrade_local = "/api/v1/maintenance/firmware/current-upgrade-local";
        
        api_url_system_firmware_data = "/api/v1/system/information/firmware";
        key_system_firmware_data_runningVersion = "runningVersion";
        
        api_action_key_auto_reboot = "autoReboot";
        
        mode_no_dhcp = "IPV4_DHCP_MODE_DISABLED";
        
        api_url_sys_name = "/api/v1/ui/snmp/configuration";
        // Body template in which the literal token $value stands where the name goes.
        api_key_sys_name_json_body = "{\"sysName\": \"$value\"}";
        
        // File uploads use HTTP PUT, and the file travels under the form-data key path.
        file_upload_http_method = JsonApiHttpClient.HttpMethod.PUT;
        file_upload_form_data_key = "path";
    }
}
