package com.selvevio.tools.switchMasterConfigurationEditor.configurationPanels;

import com.selvevio.deviceDataBeans.DeviceObject;

import java.util.HashMap;

/**
 * One category panel of the switch master configuration editor.
 */
public interface SettingsPanel {

	/** Records the panel's changes and writes its values to the master device. */
	void savePanel();

	/** Binds the panel to another master device and its change map. */
	void reloadPanel(DeviceObject masterDevice, HashMap<String, HashMap<String, HashMap<String, Boolean>>> masterConfigurationChanges);
}
