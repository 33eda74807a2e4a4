package com.selvevio.client_server.server.restApi.controller;

import com.selvevio.client_server.server.ServerSettings;
import com.selvevio.smartOfficeWeb.controller.buildingCustomization.GlobalConfigController;
import com.selvevio.smartOfficeWeb.model.buildingCustomization.BuildingConfigurationBuildingConfigModel;
import com.selvevio.smartOfficeWeb.model.buildingCustomization.BuildingConfigurationGlobalConfigModel;

import java.util.Properties;

import org.json.JSONObject;

/**
 * Stores the global and the per-building configuration of the building customization page and
 * the web client's look and feel (language and theme, kept in the server settings). Each update
 * answers the configuration as it stands afterwards. Lazily created singleton.
 */
public class GlobalConfigurationRestApiController {

    private static final String LANGUAGE = "web_language";
    private static final String THEME = "web_theme";

    private static GlobalConfigurationRestApiController globalConfigurationRestApiController = null;

    private GlobalConfigurationRestApiController() {
    }

    public static GlobalConfigurationRestApiController getGlobalConfigurationRestApiController() {
        if (globalConfigurationRestApiController == null) {
            globalConfigurationRestApiController = new GlobalConfigurationRestApiController();
        }
        return globalConfigurationRestApiController;
    }

    /**
     * Each call works through a new GlobalConfigController. The answer is built after the write
     * for the context user, so it shows the stored state.
     */
    public String updateGlobalConfig(BuildingConfigurationGlobalConfigModel model, String contextUser) {
        GlobalConfigController controller = new GlobalConfigController();
        controller.updateGlobalConfig(model);
        return controller.buildGlobalConfiguration(contextUser);
    }

    public String updateBuildingConfig(BuildingConfigurationBuildingConfigModel model, String contextUser) {
        GlobalConfigController controller = new GlobalConfigController();
        controller.updateBuildingConfig(model);
        return controller.buildGlobalConfiguration(contextUser);
    }

    public String updateLookAndFeelParams(String language, String theme) {
        // saved with the server settings, so the choice outlives a server restart
        Properties params = new Properties();
        // A null language or theme makes Properties throw NullPointerException, so nothing is
        // saved.
        params.setProperty(LANGUAGE, language);
        params.setProperty(THEME, theme);
        // Only these two keys are handed over. Whether other stored settings are kept depends on
        // setProperties.
        ServerSettings.getServerSettingsInstance().setProperties(params);
        return getLookAndFeelParams();
    }

    /**
     * {"language": ..., "theme": ...}, each "" while not set.
     */
    public String getLookAndFeelParams() {
        JSONObject params = new JSONObject();
        // Read from the live configuration on each call, so a change made by
        // updateLookAndFeelParams shows at once.
        params.put("language", ServerSettings.getServerSettingsInstance().getConfiguration().getProperty(LANGUAGE, ""));
        params.put("theme", ServerSettings.getServerSettingsInstance().getConfiguration().getProperty(THEME, ""));
        return params.toString();
    }
}
