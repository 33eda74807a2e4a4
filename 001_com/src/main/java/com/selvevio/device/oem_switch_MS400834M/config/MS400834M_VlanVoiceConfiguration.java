/*
 * Builds a device settings window for the voice VLAN table and the per-port voice settings, fills
 * it from the device's cached SNMP map, and turns edits back into SNMP set requests.
 * createWindowContent lays out one table row per existing row index through insertEntry, then 28
 * port rows of combos, and each widget carries its OID under the "oid" key. Add Entry and each
 * row's Delete button send their own row-status set on a background thread, then go back to the UI
 * thread to add or rebuild rows. applyAction later walks the widget lists and hands three
 * OID-to-value maps to sendSnmpSetRequest.
 */
package com.selvevio.device.oem_switch_MS400834M.config;

import com.selvevio.eventManager.EventsConfig;
import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceOperationLogic.DeviceGetSetDataSNMP;
import com.selvevio.eventManager.EventManager;
import com.selvevio.gui.GuiDisplay;
import com.selvevio.gui.MsgBox;
import com.selvevio.log.NmpLogManager;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * MS400834M Voice VLAN Configuration window
 * 
 */
public class MS400834M_VlanVoiceConfiguration extends MS400834M_ConfigurationWindow {
	
	public MS400834M_VlanVoiceConfiguration(DeviceObject device,String windowName) {
		super(device, windowName);
	}

	/**
	 * These five lists are parallel: index k in each belongs to the same table row. Every add, clear
	 * and dispose must keep them aligned.
	 */
	private ArrayList<Text> txtVlanList = null;
	/**
	 * Like the other row lists, this one is filled only by insertEntry, which adds one element to
	 * each of the five lists per call.
	 */
	private ArrayList<Text> txtAgingTimeList = null;
	private ArrayList<Combo> cbTrafficList = null;
	/**
	 * Each element is one row's array of 28 check boxes, entry x standing for port x+1, and all 28
	 * carry the same member-mask OID for that row.
	 */
	private ArrayList<Button[]> btPortList = null;
	private ArrayList<Button> btDeleteList = null;
	
	/**
	 * Unlike the row lists, these three hold exactly 28 combos each, index k for port k+1, created
	 * once in createWindowContent and read by applyAction.
	 */
	private ArrayList<Combo> cbPortModeList = null;
	private ArrayList<Combo> cbPortSecurityList = null;
	private ArrayList<Combo> cbPortDiscoveryProtocolList = null;
	
	@Override
	public void createWindowContent() {
		HashMap<String, String> data = device.getDeviceHashMapDataSNMP();
				
		contentComposite.setLayout(new GridLayout(1, false));
	
		// 32 columns fit one table row exactly: VLAN ID, aging time, traffic, 28 port check boxes
		// and Delete. insertEntry must create its widgets in that order, or rows shift across grid
		// lines.
		GridLayout gl = new GridLayout(32, false);
		gl.horizontalSpacing = 15;
		Group grpVoiceVLANConfiguration = new Group(contentComposite, SWT.NONE);
		grpVoiceVLANConfiguration.setText("Voice VLAN Configuration");
		grpVoiceVLANConfiguration.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		grpVoiceVLANConfiguration.setLayout(gl);
	
			Label l = new Label(grpVoiceVLANConfiguration, SWT.NONE);
			l.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false, 1, 1));
			l.setText("VLAN ID");
			l = new Label(grpVoiceVLANConfiguration, SWT.NONE);
			l.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false, 1, 1));
			l.setText("Aging Time (10 - 10000000)");
			l = new Label(grpVoiceVLANConfiguration, SWT.NONE);	
			l.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false, 1, 1));
			l.setText("Traffic");
			for (int i=0;i<28;i++) {
				l = new Label(grpVoiceVLANConfiguration, SWT.NONE);
				l.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, false, false, 1, 1));
				l.setText("P"+(i+1));
			}
			l = new Label(grpVoiceVLANConfiguration, SWT.NONE);	
			l.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false, 1, 1));
			l.setText("Delete");
			Label separator = new Label(grpVoiceVLANConfiguration, SWT.SEPARATOR | SWT.HORIZONTAL);
			separator.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false, 32, 1));		
				
			// The lists are created before the first insertEntry call, because insertEntry appends
			// to them.
			txtVlanList = new ArrayList<Text>();
			txtAgingTimeList = new ArrayList<Text>();
			cbTrafficList = new ArrayList<Combo>();
			btPortList = new ArrayList<Button[]>();
			btDeleteList = new ArrayList<Button>();
		
			// Rows are read with the row indices present in the VLAN ID column.
			for (int i : getRowIndices(data, ".1.3.6.1.4.1.3181.16.5.1.10.6.1.1.1.2.")) {
				insertEntry(grpVoiceVLANConfiguration, i, data, false);
			}
		
		
		Button btAddEntry = new Button(contentComposite, SWT.PUSH);
		btAddEntry.setText("Add Entry");
		btAddEntry.setLayoutData(new GridData(GridData.END, GridData.BEGINNING, true, false));
		btAddEntry.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The new row takes the index after the highest row index listed.
				addEntry(grpVoiceVLANConfiguration, getNextRowIndex(btDeleteList), data);
			}
		});
		
		
		
		
		
		// Four columns: the port number label, then the mode, security and discovery protocol
		// combos.
		gl = new GridLayout(4, false);
		gl.horizontalSpacing = 15;
		Group grpVoiceVLANPortConfiguration = new Group(contentComposite, SWT.NONE);
		grpVoiceVLANPortConfiguration.setText("Port Configuration");
		grpVoiceVLANPortConfiguration.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		grpVoiceVLANPortConfiguration.setLayout(gl);		
		
			l = new Label(grpVoiceVLANPortConfiguration, SWT.NONE);
			l.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false, 1, 1));
			l.setText("Port");
			l = new Label(grpVoiceVLANPortConfiguration, SWT.NONE);
			l.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false, 1, 1));
			l.setText("Mode");
			l = new Label(grpVoiceVLANPortConfiguration, SWT.NONE);	
			l.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false, 1, 1));
			l.setText("Security");	
			l = new Label(grpVoiceVLANPortConfiguration, SWT.NONE);	
			l.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false, 1, 1));
			l.setText("Discovery Protocol");	
			
			separator = new Label(grpVoiceVLANPortConfiguration, SWT.SEPARATOR | SWT.HORIZONTAL);
			separator.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false, 4, 1));	
			
			
			cbPortModeList = new ArrayList<Combo>();
			cbPortSecurityList = new ArrayList<Combo>();
			cbPortDiscoveryProtocolList = new ArrayList<Combo>();
			
		// Ports are numbered 1 to 28, and the number is the last OID arc of each per-port column.
		for (int i=1;i<=28;i++) {
			l = new Label(grpVoiceVLANPortConfiguration, SWT.NONE);	
			l.setText(i+"");
			
			Combo cbPortMode = new Combo(grpVoiceVLANPortConfiguration, SWT.READ_ONLY);
			cbPortMode.setData("oid", ".1.3.6.1.4.1.3181.16.5.1.10.6.2.1.1.2."+i);
			cbPortMode.add("Auto");
			cbPortMode.add("Forced");
			// The device value 1 maps to Auto and 2 to Forced, and a missing or other value shows
			// Auto. applyAction adds one back to the index, so Forced is sent as i2.
			if (data.getOrDefault(cbPortMode.getData("oid"), "1").equals("1")) cbPortMode.select(0);
			else if (data.getOrDefault(cbPortMode.getData("oid"), "1").equals("2")) cbPortMode.select(1);
			else cbPortMode.select(0);
			cbPortModeList.add(cbPortMode);
			
			Combo cbPortSecurity = new Combo(grpVoiceVLANPortConfiguration, SWT.READ_ONLY);
			cbPortSecurity.setData("oid", ".1.3.6.1.4.1.3181.16.5.1.10.6.2.1.1.3."+i);
			cbPortSecurity.add("Disabled");
			cbPortSecurity.add("Enabled");
			// The security value is the combo index itself: 0 is Disabled, 1 is Enabled, and
			// anything else shows Disabled.
			if (data.getOrDefault(cbPortSecurity.getData("oid"), "0").equals("0")) cbPortSecurity.select(0);
			else if (data.getOrDefault(cbPortSecurity.getData("oid"), "0").equals("1")) cbPortSecurity.select(1);
			else cbPortSecurity.select(0);
			cbPortSecurityList.add(cbPortSecurity);
			
			Combo cbPortDiscoveryProtocol = new Combo(grpVoiceVLANPortConfiguration, SWT.READ_ONLY);
			cbPortDiscoveryProtocol.setData("oid", ".1.3.6.1.4.1.3181.16.5.1.10.6.2.1.1.4."+i);
			cbPortDiscoveryProtocol.add("OUI");
			cbPortDiscoveryProtocol.add("LLDP");
			cbPortDiscoveryProtocol.add("Both");
			cbPortDiscoveryProtocol.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false));	
			// The values 0, 1 and 2 are the indices of OUI, LLDP and Both; any other value shows
			// OUI.
			if (data.getOrDefault(cbPortDiscoveryProtocol.getData("oid"), "0").equals("0")) cbPortDiscoveryProtocol.select(0);
			else if (data.getOrDefault(cbPortDiscoveryProtocol.getData("oid"), "0").equals("1")) cbPortDiscoveryProtocol.select(1);
			else if (data.getOrDefault(cbPortDiscoveryProtocol.getData("oid"), "0").equals("2")) cbPortDiscoveryProtocol.select(2);
			else cbPortDiscoveryProtocol.select(0);
			cbPortDiscoveryProtocolList.add(cbPortDiscoveryProtocol);
		}
		
		
	}
	
	/**
	 * Appends the 32 widgets of one table row for row index i and adds each one to its list. With
	 * createNew false, a row whose status column (.6) equals 1, which is also the default when
	 * absent, is shown read-only; createNew true leaves every field editable. Values missing from
	 * data give a blank VLAN and aging time, traffic 0 and no ports.
	 */
	private void insertEntry(final Group grp, final int i, final HashMap<String, String> data, boolean createNew) {
		GridData gd = new GridData();
		gd.widthHint = 30;
		Text txtVlan = new Text(grp, SWT.BORDER);
		txtVlan.setLayoutData(gd);		
		txtVlan.setData("oid", ".1.3.6.1.4.1.3181.16.5.1.10.6.1.1.1.2."+i);
		txtVlan.setText(data.getOrDefault(txtVlan.getData("oid"), ""));
		txtVlan.setEnabled(createNew||!data.getOrDefault(".1.3.6.1.4.1.3181.16.5.1.10.6.1.1.1.6."+i, "1").equals("1"));
		txtVlanList.add(txtVlan);
		
		gd = new GridData();
		gd.widthHint = 30;
		Text txtAgingTime = new Text(grp, SWT.BORDER);
		txtAgingTime.setLayoutData(gd);
		txtAgingTime.setData("oid", ".1.3.6.1.4.1.3181.16.5.1.10.6.1.1.1.3."+i);
		txtAgingTime.setText(data.getOrDefault(txtAgingTime.getData("oid"), ""));
		txtAgingTime.setEnabled(createNew||!data.getOrDefault(".1.3.6.1.4.1.3181.16.5.1.10.6.1.1.1.6."+i, "1").equals("1"));
		txtAgingTimeList.add(txtAgingTime);
		
		Combo cbTraffic = new Combo(grp, SWT.READ_ONLY);
		cbTraffic.setLayoutData(gd);	
		cbTraffic.setData("oid", ".1.3.6.1.4.1.3181.16.5.1.10.6.1.1.1.4."+i);
		
		// Eight items for levels 0 to 7, so the stored number is also the combo index.
		for (int x=0;x<=7;x++) {
			if (x==0) cbTraffic.add("0 (Low)");
			else if (x==7) cbTraffic.add("7 (High)");
			else cbTraffic.add(x+"");
		}
		// A value that does not parse as a number falls back to level 0.
		try {
			cbTraffic.select(Integer.parseInt(data.getOrDefault(cbTraffic.getData("oid"), "0")));
		} catch (Exception ex) {
			cbTraffic.select(0);
		}
		cbTraffic.setEnabled(createNew||!data.getOrDefault(".1.3.6.1.4.1.3181.16.5.1.10.6.1.1.1.6."+i, "1").equals("1"));
		cbTrafficList.add(cbTraffic);
		
		
		// The member mask is read as four colon-separated hex octets. An absent value defaults to
		// all zeros, and any other octet count leaves every port unchecked.
		String[] portMembers = data.getOrDefault(".1.3.6.1.4.1.3181.16.5.1.10.6.1.1.1.5."+i, "00:00:00:00").split(":");
		
		Button[] btPort = new Button[28];
		for (int x=0;x<28;x++) {
			btPort[x] = new Button(grp, SWT.CHECK);
			btPort[x].setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, false, false));
			btPort[x].setSelection(false);
			btPort[x].setData("oid", ".1.3.6.1.4.1.3181.16.5.1.10.6.1.1.1.5."+i);	
			try {
				// port bitmask: the last octet holds ports 1-8
				if (portMembers.length == 4) {
					String tmpStr = null;
					// Octet 3 covers x 0-7, octet 2 covers 8-15, octet 1 covers 16-23 and octet 0
					// covers 24-27. Example: "00:00:01:05" checks P1 and P3 (bits 0 and 2 of 0x05)
					// and P9 (bit 0 of 0x01, for x=8).
					if (x<8) tmpStr = portMembers[3];
					else if (x<16) tmpStr = portMembers[2];
					else if (x<24) tmpStr = portMembers[1];
					else if (x<32) tmpStr = portMembers[0];
					btPort[x].setSelection(((Integer.parseInt(tmpStr, 16) >> (x%8))&1) == 1);
				}
			} catch (Exception ex) {
				// An octet that is not valid hex leaves that port unchecked.
				btPort[x].setSelection(false);
			}
		}
		
		btPortList.add(btPort);
	
		final Button btDelete = new Button(grp, SWT.PUSH);
		btDelete.setText("Delete");
		btDelete.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, false, false));		
		btDelete.setData("oid", ".1.3.6.1.4.1.3181.16.5.1.10.6.1.1.1.6."+i);	
		// val records the row status for applyAction: 5 for a row just created through Add Entry,
		// otherwise the device's status, defaulting to 1.
		btDelete.setData("val", createNew?"5":data.getOrDefault(btDelete.getData("oid"), "1"));
		btDelete.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The button is disabled so the row cannot be deleted twice while the request
				// runs; it is enabled again only on failure.
				btDelete.setEnabled(false);
				final HashMap<String, String> data = new HashMap<String, String>();
				data.put(btDelete.getData("oid").toString(), "i6"); // delete entry
				
				// SNMP calls run off the UI thread, and widgets are touched only inside syncExec.
				Thread t = new Thread(new Runnable() {
		        	@Override
					public void run() {
		        		DeviceGetSetDataSNMP snmp_op = new DeviceGetSetDataSNMP(device);
		        		boolean test = snmp_op.setSELVEVIODeviceData(data, device.getSnmpVersionNo());
		        		if (test) {
		        			try {
		        				// After a successful set, the thread waits one second before
		        				// polling the table, so the rebuild below reads the refreshed map.
		        				// A polling error is only logged, and the rebuild still runs.
		        				Thread.sleep(1000);
		        				snmp_op.pollSnmpTableData("1.3.6.1.4.1.3181.16.5.1.10.6.1.1");
		        			} catch (Exception ex) {
		        				NmpLogManager.getLogManager().debugLog(ex);
		        			}	
		        		}
		        		final boolean testFin = test;
	        			// If the display has been disposed, no message or rebuild happens.
	        			if (!GuiDisplay.getDisplayInstance().isDisposed()) {
	    					GuiDisplay.getDisplayInstance().syncExec(new Runnable() {
	    						public void run() {
	    							if (testFin) {
	    								MsgBox.displayBox(grp.getShell(), SWT.ICON_INFORMATION	, "Voice VLAN Configuration", "Voice VLAN Configuration entry deleted!");
	    								EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_CONFIG_ACCEPTED, ApplicationLogic.getApplicationLogicInstance().bundle.getString("msg.txt37")+" "+ApplicationLogic.getApplicationLogicInstance().bundle.getString("msg.txt40")+" [Voice VLAN Configuration entry deleted!]", false);
	    				        		
	    								// All rows are disposed and rebuilt from the polled table
	    								// with the row indices present. The lists are cleared first
	    								// because insertEntry appends to them.
	    								for(int i=0;i<txtVlanList.size();i++) {
	    									txtVlanList.get(i).dispose();
	    									txtAgingTimeList.get(i).dispose();
	    									cbTrafficList.get(i).dispose();
	    									for(Button b : btPortList.get(i)) b.dispose();
	    									btDeleteList.get(i).dispose();
	    								}
	    								
	    								grp.pack();
	    								grp.layout();
	    								txtVlanList.clear();
	    								txtAgingTimeList.clear();
	    								cbTrafficList.clear();
	    								btPortList.clear();
	    								btDeleteList.clear();
	    								
	    								contentComposite.layout();
	    								contentComposite.pack();
	    								
	    								for (int i : getRowIndices(device.getDeviceHashMapDataSNMP(), ".1.3.6.1.4.1.3181.16.5.1.10.6.1.1.1.2.")) {
	    									insertEntry(grp, i, device.getDeviceHashMapDataSNMP(), false);
	    								}
	    								
	    								contentComposite.layout();
	    								contentComposite.pack();
	    							} else {
	    								MsgBox.displayBox(grp.getShell(), SWT.ICON_ERROR	, "Voice VLAN Configuration", "Voice VLAN Configuration entry not deleted!");
	    								EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_CONFIG_ERROR, ApplicationLogic.getApplicationLogicInstance().bundle.getString("msg.txt37")+" "+ApplicationLogic.getApplicationLogicInstance().bundle.getString("msg.txt41")+" [Voice VLAN Configuration entry not deleted!]", false);
	    								// The button is enabled again so the delete can be
	    								// retried.
	    								btDelete.setEnabled(true);
	    							}
	    						}
	    					});
	        			}
					}
				});
				t.start();
			}
		});
		
		btDeleteList.add(btDelete);
	}
	
	/**
	 * Creates row i on the device by setting its status column to 5 on a background thread. On
	 * success, it appends an editable row built from the data snapshot taken when the window was
	 * created. That row's val becomes 5, so the next applyAction sends status 1 for it.
	 */
	private void addEntry(final Group grp, final int i, final HashMap<String, String> data) {
		Thread t = new Thread(new Runnable() {
			public void run() {
				DeviceGetSetDataSNMP sender = new DeviceGetSetDataSNMP(device);
				final HashMap<String, String> createRow = new HashMap<String, String>();
				createRow.put(".1.3.6.1.4.1.3181.16.5.1.10.6.1.1.1.6."+i, "i5"); //creates entry, activated on apply
				final boolean test = sender.setSELVEVIODeviceData(createRow, device.getSnmpVersionNo());
				
				// syncExec waits until the runnable has run on the UI thread, and the result of
				// the set decides which branch runs.
				contentComposite.getDisplay().syncExec(new Runnable() {
					public void run() {
						if (test) {							
							insertEntry(grp, i, data, true);
							grp.layout();
							grp.pack();
							contentComposite.layout();
							contentComposite.pack();
							// Laying out and packing the shell grows the window to fit the extra
							// row.
							contentComposite.getShell().layout();	
							contentComposite.getShell().pack();
							MsgBox.displayBox(contentComposite.getShell(), SWT.ICON_INFORMATION ,contentComposite.getShell().getText(), "Entry created.");
						} else {
							MsgBox.displayBox(contentComposite.getShell(), SWT.ICON_ERROR ,contentComposite.getShell().getText(), "Entry not created.");
						}
					}
				});
			};
		});
		
		t.start();
	}
	
	/**
	 * Builds three maps and passes them in this order, with the table OID, to sendSnmpSetRequest:
	 * data1 holds row column values, data2 sets status 1 for each row whose val is not 1, and
	 * data3 holds all 28 port settings.
	 */
	@Override
	public void applyAction() {
		
		HashMap<String, String> data1 = new HashMap<String, String>();

		for(int i=0;i<txtVlanList.size();i++) {
			if(!btDeleteList.get(i).getSelection()) {
				Text txtVlan = txtVlanList.get(i);
				// Only enabled fields are sent, so rows shown read-only send no VLAN, aging or
				// traffic values, while the port mask below is sent for every row written.
				if(txtVlan.isEnabled()) {
					data1.put(txtVlan.getData("oid").toString(), "i"+txtVlan.getText());
				} 

					
				Text txtAgingTime = txtAgingTimeList.get(i);
				if(txtAgingTime.isEnabled()) {
					data1.put(txtAgingTime.getData("oid").toString(), "i"+txtAgingTime.getText());
				}
				

				Combo cbTraffic = cbTrafficList.get(i);
				// The traffic index equals the level, so "7 (High)" sends i7.
				if(cbTraffic.isEnabled()) data1.put(cbTraffic.getData("oid").toString(), "i"+cbTraffic.getSelectionIndex());
					
				
				Button[] portMembers = btPortList.get(i);
				// Bit x stands for port x+1. With only 28 ports, toByteArray returns at most 4
				// bytes, so the copy fits into bytes.
				BitSet bs = new BitSet(32);
				for(int x=0;x<28;x++) {
					boolean selected = portMembers[x].getSelection();
					if (selected) bs.set(x);

				}
				
				byte[] bytes = new byte[4];
				// toByteArray is little-endian, so byte 0 holds ports 1-8. It drops trailing zero
				// bytes, and those stay 0 in bytes.
				byte[] tmp = bs.toByteArray();
				for(int x=0;x<tmp.length;x++) {
					bytes[x] =tmp[x];
				}
				
				String data = "";
				for (int x=0;x<4;x++) {
					// Bytes are written highest first, to match the octet order insertEntry reads.
					// Example: P1, P3 and P9 give bits 0, 2 and 8, bytes {05,01,00,00} and the
					// string 0:0:1:5, because toHexString does not pad; no ports gives 0:0:0:0.
					data += Integer.toHexString(bytes[3-x] & 0xFF) + (x<3?":":"");
				}
				
				data1.put(portMembers[0].getData("oid").toString(), "x"+data);
			}
		}
		
		HashMap<String, String> data2 = new HashMap<String, String>();
		for(Button btDelete : btDeleteList) {
			String val = btDelete.getData("val").toString();
			// Rows already at status 1 are left out. New rows (5) and any other status get i1,
			// which the comment in addEntry describes as activating the entry.
			if(!val.equals("1")) data2.put(btDelete.getData("oid").toString(), "i1");	
		}
		
		HashMap<String, String> data3 = new HashMap<String, String>();
		// All 28 ports are sent on every apply, whether or not they changed. The mode index is
		// shifted by one to the device values 1 and 2, while security and discovery send the index
		// as is.
		for (int i=0;i<28;i++) {
			Combo cbPortMode = cbPortModeList.get(i);
			data3.put(cbPortMode.getData("oid").toString(), "i"+(cbPortMode.getSelectionIndex()+1));
			
			Combo cbPortSecurity = cbPortSecurityList.get(i);
			data3.put(cbPortSecurity.getData("oid").toString(), "i"+cbPortSecurity.getSelectionIndex());
			
			Combo cbPortDiscoveryProtocol = cbPortDiscoveryProtocolList.get(i);
			data3.put(cbPortDiscoveryProtocol.getData("oid").toString(), "i"+cbPortDiscoveryProtocol.getSelectionIndex());
		}
		
		sendSnmpSetRequest(new String[]{"1.3.6.1.4.1.3181.16.5.1.10.6.1.1"}, data1, data2,data3);	
	}
}
