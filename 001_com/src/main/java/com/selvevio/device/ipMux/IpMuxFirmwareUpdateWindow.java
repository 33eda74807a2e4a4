package com.selvevio.device.ipMux;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.gui.GuiActions;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Firmware update of an IP or TDM mux: the user picks the firmware file and the mux is updated
 * the way the other SNMP agents are (GuiActions.updateSnmpAgentFirmware, with its progress
 * window). Cancelling the file dialog starts nothing.
 */
public class IpMuxFirmwareUpdateWindow {

	public void updateFirmwareMux(Shell parentShell, DeviceObject device) {
		FileDialog fd = new FileDialog(parentShell, SWT.OPEN | SWT.SINGLE);
		fd.setText(ApplicationLogic.getApplicationLogicInstance().bundle.getString("popup.dev.txt22") + " - " + device.getDeviceAddress());
		// The "*" filter lists every file.
		fd.setFilterExtensions(new String[] { "*" });
		String selected = fd.open();
		// open returns null when the dialog is cancelled, and then no update starts.
		if (selected != null) {
			GuiActions.getGuiActionsInstance().updateSnmpAgentFirmware(parentShell, new DeviceObject[] { device }, selected);
		}
	}
}
