package com.selvevio.tools.switchDhcpAutoconfig;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.tools.switchMasterConfigurationEditor.SwitchMasterConfigurationEditor;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Master configurations for DHCP autoconfig: a switch's master configuration gets the firmware
 * its requestors must run, and is stored in the DHCP autoconfig folder, where SwitchDhcpAutoconfig
 * looks up the file a requesting switch names.
 */
public class DhcpAutoconfigMasterConfiguration {

	/** Starts from a master configuration saved for a switch, anywhere. */
	public void openConfigurationCreator(Shell parentShell) {
		openEditor(parentShell, null);
	}

	/** Edits a configuration of the DHCP autoconfig folder. */
	public void openConfigurationEditor(Shell parentShell) {
		File folder = new File(ApplicationLogic.getApplicationLogicInstance().getAppDataPath() + "/FTP/DHCPAutoconfigFiles/");
		// The folder is created so the dialog can start in it. The result is ignored because it is
		// false when the folder already exists.
		folder.mkdirs();
		openEditor(parentShell, folder.getAbsolutePath());
	}

	private void openEditor(Shell parentShell, String folder) {
		FileDialog fd = new FileDialog(parentShell, SWT.OPEN);
		fd.setText(ApplicationLogic.getApplicationLogicInstance().bundle.getString("info.txt1120"));
		fd.setFilterExtensions(new String[] { "*.nmpmc" });
		// The creator passes no folder, so the dialog starts where the platform chooses.
		if (folder != null) {
			fd.setFilterPath(folder);
		}
		String path = fd.open();
		// The path is null when the user cancels the dialog.
		if (path != null) {
			new SwitchMasterConfigurationEditor(parentShell, path, true);
		}
	}
}
