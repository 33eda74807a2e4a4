/*
 * Builds the Telnet/Web management window from three scalar OIDs under the device's SNMP subtree.
 * For each it reads the cached value and shows a control: a Telnet check box, then HTTP and HTTPS
 * radio buttons. Each control gets its OID and integer type attached with setData, and all three
 * are registered together through addSnmpWidgetsList. No device-type check is made, so every
 * device gets the three controls.
 */
package com.selvevio.device.switch_UTEPO.config;

import com.selvevio.device.switch_UTEPO.tools.UtepoHelper;
import com.selvevio.deviceDataBeans.DeviceObject;

import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Widget;

public class Utepo_SystemManagementUserInterfaces extends Utepo_ConfigurationWindow{

	
	public Utepo_SystemManagementUserInterfaces(DeviceObject device, String windowTitle) {
		super(device, windowTitle);
	}

	@Override
	protected void createWindowContent() {
		final HashMap<String, String> data = this.device.getDeviceHashMapDataSNMP();
		this.contentComposite.setLayout(new GridLayout(1, false));
		
		ArrayList<Widget> snmpWidgetsList = new ArrayList<Widget>();
		Label l;
		String oid;
		boolean selected;
		
		Group grp = createSingleObjectsGroup("Telnet/Web");
		
		l = new Label(grp, SWT.NONE);
		l.setText("Telnet");
		l.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		// The three OIDs differ only in their tail: .4.4.1.0 for Telnet, .4.5.1.0 for HTTP,
		// .4.6.1.0 for HTTPS.
		oid = ".1.3.6.1.4.1.3181.10.120."+UtepoHelper.getSnmpOID(this.device)+".4.4.1.0";
		// A control is selected only when the cached value is exactly "1". A missing entry
		// defaults to "-1", which, like any other value, leaves it clear.
		selected = data.getOrDefault(oid, "-1").equals("1");
		Button bt = new Button(grp, SWT.CHECK);
		bt.setSelection(selected);
		bt.setLayoutData(new GridData());
		bt.setData("oid", oid);
		bt.setData("type", "i");
		snmpWidgetsList.add(bt);
		
		l = new Label(grp, SWT.NONE);
		l.setText("HTTP");
		l.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		oid = ".1.3.6.1.4.1.3181.10.120."+UtepoHelper.getSnmpOID(this.device)+".4.5.1.0";
		selected = data.getOrDefault(oid, "-1").equals("1");
		// HTTP and HTTPS are SWT radio buttons under the same parent group, so selecting one
		// clears the other; the Telnet check box stays independent.
		bt = new Button(grp, SWT.RADIO);
		bt.setSelection(selected);
		bt.setLayoutData(new GridData());
		bt.setData("oid", oid);
		bt.setData("type", "i");
		snmpWidgetsList.add(bt);
		
		l = new Label(grp, SWT.NONE);
		l.setText("HTTPS");
		l.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		oid = ".1.3.6.1.4.1.3181.10.120."+UtepoHelper.getSnmpOID(this.device)+".4.6.1.0";
		selected = data.getOrDefault(oid, "-1").equals("1");
		bt = new Button(grp, SWT.RADIO);
		bt.setSelection(selected);
		bt.setLayoutData(new GridData());
		bt.setData("oid", oid);
		bt.setData("type", "i");
		snmpWidgetsList.add(bt);
		
		this.addSnmpWidgetsList(snmpWidgetsList);
	}

	@Override
	protected void applyAction() {

		
	}
}
