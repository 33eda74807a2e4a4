package com.selvevio.device.converter;

import com.selvevio.eventManager.EventsConfig;
import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.client_server.beans.DeviceConfigurationOperationsBean;
import com.selvevio.client_server.client.ClientCommands;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.eventManager.EventManager;
import com.selvevio.log.NmpLogManager;

import java.util.HashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * IP settings of a new SNMP converter: DHCP or static address, mask and gateway. Applying hands
 * them to changeDeviceIpAddress of the device configuration operations (through the server in
 * client mode), which writes the agent's IP objects, activates them and finds the converter
 * again at its new address. For an RMA exchange the window proposes the settings of the restored
 * configuration (CONFIG_* entries) instead of the device's own.
 */
public class ConverterWindowIpSettings {

	/** Blocks until the window is closed; the change itself runs in the background. */
	public void conwerterIpSettingsWindow(Shell parentShell, final DeviceObject device, HashMap<String, String> data, boolean rma) {
		final ConverterSettingsShell window = new ConverterSettingsShell(parentShell, device, "IP " + ApplicationLogic.getApplicationLogicInstance().bundle.getString("popup.dev.txt2"));
		// In an RMA exchange each CONFIG_ entry, where present, overrides the device's own value
		// on its own. Null data falls back to the device's values.
		String mode = rma && data != null && data.containsKey("CONFIG_DHCP") ? data.get("CONFIG_DHCP")
				: ConverterAdditionalActions.value(data, "agentIpMode.0", ConverterAdditionalActions.OID_IP_MODE);
		String ip = rma && data != null && data.containsKey("CONFIG_IP") ? data.get("CONFIG_IP")
				: ConverterAdditionalActions.value(data, "agentIpAddress.0", ConverterAdditionalActions.OID_IP);
		String mask = rma && data != null && data.containsKey("CONFIG_MASK") ? data.get("CONFIG_MASK")
				: ConverterAdditionalActions.value(data, "agentSubnetMask.0", ConverterAdditionalActions.OID_MASK);
		String gate = rma && data != null && data.containsKey("CONFIG_GATE") ? data.get("CONFIG_GATE")
				: ConverterAdditionalActions.value(data, "agentGateway.0", ConverterAdditionalActions.OID_GATE);

		final Button btDhcp = new Button(window.shell, SWT.CHECK);
		btDhcp.setText("DHCP");
		btDhcp.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 2, 1));
		// Mode "1" means DHCP (Apply sends "1" or "2"). Any other value, null included, leaves the
		// box unchecked.
		btDhcp.setSelection("1".equals(mode));
		// Without a reported IP the device's current address is proposed.
		final Text txtIp = window.field("IP address", ip != null ? ip : device.getDeviceAddress(), true);
		final Text txtMask = window.field("Subnet mask", mask, true);
		final Text txtGate = window.field("Gateway", gate, true);
		btDhcp.addListener(SWT.Selection, e -> {
			txtIp.setEnabled(!btDhcp.getSelection());
			txtMask.setEnabled(!btDhcp.getSelection());
			txtGate.setEnabled(!btDhcp.getSelection());
		});
		// Fired once so the address fields start enabled or disabled to match the initial box
		// state.
		btDhcp.notifyListeners(SWT.Selection, null);

		window.open(() -> {
			// Order is mode, IP, mask, gateway. With DHCP the disabled fields' text is still sent.
			final String[] ipConfiguration = { btDhcp.getSelection() ? "1" : "2", txtIp.getText().trim(), txtMask.getText().trim(), txtGate.getText().trim() };
			// Read here, before the change, because the converter is addressed and found again
			// from its current address.
			final String address = device.getDeviceAddress();
			final String what = "Converter IP settings (" + (ipConfiguration[0].equals("1") ? "DHCP" : ipConfiguration[1]) + ")";
			EventManager.getEventManager().userDeviceEvent(EventManager.getCurrentUserName(), device, EventsConfig.TYPE_DEVICE_CONFIG_SEND, what, false);
			// Runs off the UI thread because the change includes finding the converter at its new
			// address. Any exception counts as failure.
			new Thread(() -> {
				boolean ok;
				try {
					// In client mode the change goes through the server's configuration
					// operations; otherwise it runs locally.
					ok = window.al.nmpClientMode
							? ClientCommands.getClientCommands().getDeviceConfigurationOperations().changeDeviceIpAddress(address, ipConfiguration)
							: new DeviceConfigurationOperationsBean().changeDeviceIpAddress(address, ipConfiguration);
				} catch (Exception ex) {
					NmpLogManager.getLogManager().debugLog(ex);
					ok = false;
				}
				EventManager.getEventManager().deviceEvent(device, ok ? 8 : 9, what + (ok ? " - OK" : " - device not found at its new address"), false);
			}).start();
			// The window closes without waiting; the outcome is only the logged event 8 or 9.
			window.shell.close();
		});
	}
}
