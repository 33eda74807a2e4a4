/*
 * Builds the edit form for one ActiveDeviceObject. It has an editable combo of device addresses,
 * plus module, port and note fields laid out by ChooserComposite. verfifyAndGetWarnString checks
 * the typed address against the devices list. getServicePart builds a new part from the current
 * field values.
 */
package com.selvevio.tools.services.view.service.composites;

import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceList.DevicesList;
import com.selvevio.tools.helpers.SwtHelper.FieldType;
import com.selvevio.tools.helpers.SwtHelper.Mode;
import com.selvevio.tools.services.logic.objects.ActiveDeviceObject;

import java.util.TreeSet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/** A managed device as part of a service: picked by IP address from the devices list. */
public class ActiveDeviceComposite extends Composite {

	private final Combo cmbIp;
	private final Text txtModule, txtPort, txtNote;

	public ActiveDeviceComposite(Composite parent, Mode mode, ActiveDeviceObject device) {
		super(parent, SWT.NONE);
		ChooserComposite.initPart(this, "Active device");
		new Label(this, SWT.NONE).setText("IP address: ");
		cmbIp = new Combo(this, SWT.DROP_DOWN);
		GridData gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		gd.widthHint = 120;
		cmbIp.setLayoutData(gd);
		TreeSet<String> addresses = new TreeSet<String>();
		if (DevicesList.getDevicesListInstance().getLogicTree() != null) {
			for (DeviceObject d : DevicesList.getDevicesListInstance().getLogicTree().getDevicesList().values()) {
				addresses.add(d.getDeviceAddress());
			}
		}
		cmbIp.setItems(addresses.toArray(new String[0]));
		cmbIp.setText(device != null ? device.getIpAddress() : "");
		// The stored module starts with ":". It is stripped for display and added back in
		// getServicePart, so ":3" shows as "3" and is saved again as ":3".
		txtModule = ChooserComposite.addField(this, "Module: ", device != null ? device.getModuleDetials().replaceFirst("^:", "") : "", FieldType.STRINGNULL, null);
		txtPort = ChooserComposite.addField(this, "Port: ", device != null ? device.getPort() : "", FieldType.STRINGNULL, null);
		txtNote = ChooserComposite.addField(this, "Note: ", device != null ? device.getNote() : "", FieldType.STRINGNULL, null);
		ChooserComposite.finishPart(this, mode);
	}

	public String verfifyAndGetWarnString() {
		String ip = cmbIp.getText().trim();
		if (ip.isEmpty()) {
			return "Active device: the IP address can't be empty";
		}
		// The combo accepts free text, so a typed address is refused unless its trimmed form is
		// found in the devices list.
		if (DevicesList.getDevicesListInstance().getDeviceObject(ip) == null) {
			return "Active device: " + ip + " is not in the device list";
		}
		return null;
	}

	public ActiveDeviceObject getServicePart() {
		String module = txtModule.getText().trim();
		// Always a new object: IP, module and port are trimmed, the note is kept exactly as typed,
		// and an empty module stays empty rather than becoming ":".
		return new ActiveDeviceObject(cmbIp.getText().trim(), module.isEmpty() ? "" : ":" + module, txtPort.getText().trim(), txtNote.getText());
	}
}
