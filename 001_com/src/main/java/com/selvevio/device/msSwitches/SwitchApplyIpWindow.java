/*
 * Shows a modal SWT dialog filled from the device's cached M-frame values (DHCP, IP, MASK, GATE
 * and, with setName, UDS), checks the static IPv4 values, writes the edits back into that cache
 * and sends them to the switch. A changed name goes out first as a whole M frame. If that send
 * fails, the cached name is restored and an access error is logged, but the IP settings are still
 * sent. The method runs the display's event loop itself, so it returns only after the shell is
 * closed, with the pair set by the Apply handler or null.
 */
package com.selvevio.device.msSwitches;

import com.selvevio.eventManager.EventsConfig;
import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceOperationLogic.DeviceSelvevioUdpGetSetData;
import com.selvevio.eventManager.EventManager;

import org.apache.commons.validator.routines.InetAddressValidator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Modal window that applies IP settings (M frame DHCP, IP, MASK, GATE) and, with setName, the
 * device name (UDS) to an MS switch. The name goes out in the M frame, the IP settings with
 * sendIpSettings, as the RMA configurator sends them.
 */
public class SwitchApplyIpWindow {

	/**
	 * Blocks until the window is closed.
	 *
	 * @return {new IP address, device name} once applied, null when the window was closed
	 */
	public String[] displayApplyIpToSwitchWindow(Shell parentShell, final DeviceObject device, final boolean setName) {
		final ApplicationLogic al = ApplicationLogic.getApplicationLogicInstance();
		// A one-slot holder, because the anonymous Apply listener cannot assign a local variable.
		// It stays null when the Close button or the title bar closes the shell.
		final String[][] result = new String[1][];
		final Shell shell = new Shell(parentShell, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM);
		shell.setText("IP " + al.bundle.getString("popup.dev.txt2") + " - " + device.getDeviceAddress());
		shell.setImage(parentShell.getImage());
		shell.setLayout(new GridLayout(2, false));

		final Button btDhcp = new Button(shell, SWT.CHECK);
		btDhcp.setText("DHCP");
		btDhcp.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 2, 1));
		btDhcp.setSelection(device.getUdpData("M", "DHCP").equals("1"));
		final Text txtIp = field(shell, al.bundle.getString("ipReq.ip"), device.getUdpData("M", "IP"));
		final Text txtMask = field(shell, "Subnet mask", device.getUdpData("M", "MASK"));
		final Text txtGate = field(shell, "Gateway", device.getUdpData("M", "GATE"));
		final Text txtName = setName ? field(shell, al.bundle.getString("info.txt708"), device.getUdpData("M", "UDS")) : null;
		btDhcp.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				txtIp.setEnabled(!btDhcp.getSelection());
				txtMask.setEnabled(!btDhcp.getSelection());
				txtGate.setEnabled(!btDhcp.getSelection());
			}
		});
		// Fires the listener once by hand so the three address fields start disabled when the
		// cached DHCP value is "1".
		btDhcp.notifyListeners(SWT.Selection, null);

		Button btApply = new Button(shell, SWT.PUSH);
		btApply.setText(al.bundle.getString("bt.1"));
		btApply.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		btApply.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				InetAddressValidator validator = InetAddressValidator.getInstance();
				// Validation is skipped while DHCP is checked. Otherwise all three trimmed values
				// must be dotted IPv4 addresses, so a gateway left empty blocks Apply.
				if (!btDhcp.getSelection() && !(validator.isValidInet4Address(txtIp.getText().trim())
						&& validator.isValidInet4Address(txtMask.getText().trim()) && validator.isValidInet4Address(txtGate.getText().trim()))) {
					MessageBox mb = new MessageBox(shell, SWT.ICON_WARNING);
					mb.setText(shell.getText());
					mb.setMessage("Invalid IP address, subnet mask or gateway.");
					mb.open();
					return;
				}
				DeviceSelvevioUdpGetSetData sender = new DeviceSelvevioUdpGetSetData(device);
				EventManager.getEventManager().userDeviceEvent(EventManager.getCurrentUserName(), device, EventsConfig.TYPE_DEVICE_CONFIG_SEND,
						al.bundle.getString("msg.txt36") + " [IP " + al.bundle.getString("popup.dev.txt2") + "]", false);
				// name starts as the cached UDS. It becomes the typed text only after a successful
				// send, so the returned name is the old one after a failure.
				String name = device.getUdpData("M", "UDS");
				if (txtName != null && !txtName.getText().equals(name)) {
					device.setDeviceUdpData("M", "UDS", txtName.getText());
					int returnCode = sender.sendDeviceFrameSettings("M", device.getDeviceUdpDataSendFrame("M"));
					// A return of -1 counts as sent. Any other code puts the previous UDS back
					// into the cache and logs it through resolveSecuredSessionResponseCode.
					if (returnCode == -1) {
						name = txtName.getText();
					} else {
						device.setDeviceUdpData("M", "UDS", name);
						EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_ACCESS_ERROR, Switch.resolveSecuredSessionResponseCode(returnCode), false);
					}
				}
				// The DHCP flag is always written. The static fields are written only with DHCP
				// off, so with DHCP on the cached IP, MASK and GATE stay as they were.
				device.setDeviceUdpData("M", "DHCP", btDhcp.getSelection() ? "1" : "0");
				if (!btDhcp.getSelection()) {
					device.setDeviceUdpData("M", "IP", txtIp.getText().trim());
					device.setDeviceUdpData("M", "MASK", txtMask.getText().trim());
					device.setDeviceUdpData("M", "GATE", txtGate.getText().trim());
				}
				// Runs after the M-frame values above have been set on the device it is given.
				sender.sendIpSettings(device);
				result[0] = new String[] { btDhcp.getSelection() ? device.getDeviceAddress() : txtIp.getText().trim(), name };
				shell.close();
			}
		});
		Button btClose = new Button(shell, SWT.PUSH);
		btClose.setText(al.bundle.getString("global.buttonClose"));
		btClose.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		btClose.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				shell.close();
			}
		});

		shell.pack();
		shell.open();
		while (!shell.isDisposed()) {
			if (!shell.getDisplay().readAndDispatch()) {
				shell.getDisplay().sleep();
			}
		}
		return result[0];
	}

	/**
	 * Adds a label and a text field as one row of the two-column grid, with the field 150 pixels
	 * wide before packing.
	 */
	private static Text field(Shell shell, String label, String value) {
		new Label(shell, SWT.NONE).setText(label + ":");
		Text txt = new Text(shell, SWT.BORDER);
		GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gd.widthHint = 150;
		txt.setLayoutData(gd);
		txt.setText(value);
		return txt;
	}
}
