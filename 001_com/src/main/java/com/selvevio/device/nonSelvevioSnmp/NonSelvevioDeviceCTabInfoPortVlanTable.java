/*
 * Builds a "Port VLAN Table" tab with one row for each device SNMP key under the first port VLAN
 * column prefix. The part of the key after the prefix is the interface index. Rows stay in
 * ascending index order as they are inserted, and each row's data holds its index as an Integer.
 * The other cells are looked up in the same device map by appending the index to each prefix. A
 * VLAN mode cell comes from VlanUtils.
 */
package com.selvevio.device.nonSelvevioSnmp;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.applicationLogic.SelvevioMibDataResolver;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.log.NmpLogManager;

import java.util.Iterator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class NonSelvevioDeviceCTabInfoPortVlanTable {

	public void createTextInfo(DeviceObject device, CTabFolder cTabFolder, Font textInfoFont){
		ApplicationLogic al = ApplicationLogic.getApplicationLogicInstance();
		
		CTabItem cTabFolderItem = new CTabItem( cTabFolder, SWT.NONE );
		cTabFolderItem.setText("Port VLAN Table");		
		
		//table
		Table ifTable = new Table(cTabFolder, SWT.SINGLE|SWT.FULL_SELECTION  );
		ifTable.setLinesVisible (true);
		ifTable.setHeaderVisible (true);
		ifTable.setBackground(ifTable.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		if(textInfoFont != null)
			ifTable.setFont(textInfoFont);
		
		String[] labels = {"IfIndex", al.bundle.getString("config.txt16"), "Mode", "PVID", "AcceptableFrameTypes", "IngressFiltering", "GvrpStatus"};
		// Lines up with labels by position; only entries from position 3 on are used as lookup
		// prefixes.
		String[] keys = {"IDX", "DESC", "VLAN_MODE", ".1.3.6.1.2.1.17.7.1.4.5.1.1.", ".1.3.6.1.2.1.17.7.1.4.5.1.2.", ".1.3.6.1.2.1.17.7.1.4.5.1.3.", ".1.3.6.1.2.1.17.7.1.4.5.1.4."};
		
		for (int i=0; i<labels.length; i++) {
			TableColumn column = new TableColumn (ifTable, SWT.LEFT);
			column.setText (labels [i]);
		}
		
		if(device.getDeviceHashMapDataSNMP()!=null){
			Iterator<String> keysIterator = device.getDeviceHashMapDataSNMP().keySet().iterator();
			while (keysIterator.hasNext()) {
				String oid = keysIterator.next();
				if(oid.startsWith(".1.3.6.1.2.1.17.7.1.4.5.1.1.")){
					try {
						String ifIndex = oid.replaceAll(".1.3.6.1.2.1.17.7.1.4.5.1.1.", "");
						// A non-numeric suffix throws here, before any item is created, so that
						// key adds no row.
						int ifIndexInt = Integer.parseInt(ifIndex);
						// keep rows sorted by interface index
						int idx = 0;
						// Finds the first row with a larger index: with rows 1, 3, 5, a new index
						// 4 gets position 2. An equal index goes after its match.
						for(TableItem tmp : ifTable.getItems()){
							int tiIndex = (int) tmp.getData();
							if(ifIndexInt < tiIndex){
								break;
							}
							idx++;
						}
						TableItem item = new TableItem (ifTable, SWT.NONE,idx);
						item.setText (0, ifIndex);
						item.setData(ifIndexInt);
						
						// The description cell stays empty when the map has no value for this
						// index.
						if(device.getDeviceHashMapDataSNMP().containsKey(".1.3.6.1.2.1.2.2.1.2." + ifIndex))
							item.setText(1, device.getDeviceHashMapDataSNMP().get(".1.3.6.1.2.1.2.2.1.2." + ifIndex));
						
						// A new VlanUtils is built for each row from the same device.
						VlanUtils vlanUtils = new VlanUtils(device);
						item.setText(2, VlanUtils.getVlanModeString(vlanUtils.getPortVlanMode(ifIndexInt)));
						
						// Missing values show as an empty string here, unlike the placeholder text
						// used in the other tabs.
						for(int j=3; j<keys.length; j++){
							if(device.getDeviceHashMapDataSNMP().containsKey(keys[j] + ifIndex))
								item.setText(j, SelvevioMibDataResolver.rfcMibDataResolver(device.getDeviceHashMapDataSNMP().get(keys[j] + ifIndex), keys[j] + ifIndex));
							else
								item.setText(j, "");
						}
						
					} catch (Exception e) {
						// A failed row is logged at debug level and the loop goes on with the next
						// key.
						NmpLogManager.getLogManager().debugLog(e);
					}
				}
			}
		}
			
		//size columns to their content
		for(int c = 0; c < ifTable.getColumnCount(); c++){
			ifTable.getColumn (c).pack ();
		}
		
		cTabFolderItem.setControl(ifTable);
	}
}
