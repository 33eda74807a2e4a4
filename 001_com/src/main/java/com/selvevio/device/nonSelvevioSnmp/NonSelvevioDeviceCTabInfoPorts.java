/*
 * Builds a ports tab with one row for each device SNMP key under the first interface column
 * prefix, ordered by the numeric index taken from the part of the key after the prefix. Each other
 * cell is found by appending that index to its column prefix and is resolved through
 * SelvevioMibDataResolver. Localized placeholder text fills cells the map lacks. The two status
 * cells are also colored from the raw value.
 */
package com.selvevio.device.nonSelvevioSnmp;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.applicationLogic.SelvevioMibDataResolver;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.gui.GuiApplicationMain;
import com.selvevio.log.NmpLogManager;

import java.util.Iterator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class NonSelvevioDeviceCTabInfoPorts {

	public void createTextInfo(DeviceObject device, CTabFolder cTabFolder, Font textInfoFont){
		ApplicationLogic al = ApplicationLogic.getApplicationLogicInstance();
		
		CTabItem cTabFolderItem = new CTabItem( cTabFolder, SWT.NONE );
		cTabFolderItem.setText(al.bundle.getString("info.txt276")); 
		
		//table
		Table ifTable = new Table(cTabFolder, SWT.SINGLE|SWT.FULL_SELECTION  );
		ifTable.setLinesVisible (true);
		ifTable.setHeaderVisible (true);
		ifTable.setBackground(ifTable.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		if(textInfoFont != null)
			ifTable.setFont(textInfoFont);
		
		String[] labels = {"Index", al.bundle.getString("config.txt16"), al.bundle.getString("info.txt282"), "Mtu", al.bundle.getString("info.txt105"), "PhysAddress", "Admin status", "Oper status", "Last change"};
		// Parallel to labels; keys[0] only selects the rows, since column 0 shows the index
		// itself.
		String[] keys = {".1.3.6.1.2.1.2.2.1.1.",".1.3.6.1.2.1.2.2.1.2.",".1.3.6.1.2.1.2.2.1.3.",".1.3.6.1.2.1.2.2.1.4.", ".1.3.6.1.2.1.2.2.1.5.",".1.3.6.1.2.1.2.2.1.6.",".1.3.6.1.2.1.2.2.1.7.",".1.3.6.1.2.1.2.2.1.8.",".1.3.6.1.2.1.2.2.1.9."};
		
		for (int i=0; i<labels.length; i++) {
			TableColumn column = new TableColumn (ifTable, SWT.LEFT);
			column.setText (labels [i]);
		}
		
		if(device.getDeviceHashMapDataSNMP()!=null){
			Iterator<String> keysIterator = device.getDeviceHashMapDataSNMP().keySet().iterator();
			while (keysIterator.hasNext()) {
				String oid = keysIterator.next();
				if(oid.startsWith(".1.3.6.1.2.1.2.2.1.1.")){
					try {
						String ifIndex = oid.replaceAll(".1.3.6.1.2.1.2.2.1.1.", "");
						// A non-numeric suffix throws before any item is created, so that key adds
						// no row.
						int ifIndexInt = Integer.parseInt(ifIndex);
						// keep rows sorted by interface index
						int idx = 0;
						// Same sorted insertion as in the VLAN tab: with rows 2 and 7, a new index
						// 5 gets position 1.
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
						
						// Starts at 1 because column 0 already holds the index.
						for(int j=1; j<keys.length; j++){
							if(device.getDeviceHashMapDataSNMP().containsKey(keys[j] + ifIndex)){
								item.setText(j, SelvevioMibDataResolver.rfcMibDataResolver(device.getDeviceHashMapDataSNMP().get(keys[j] + ifIndex), keys[j] + ifIndex));
								// admin/oper status: 1 = up, 2 = down
								if (j==6 || j==7){
									// Color follows the raw map value, not the resolved text: "1"
									// gives green, "2" gives red, and any other value keeps the
									// default background.
									if (device.getDeviceHashMapDataSNMP().get(keys[j] + ifIndex).equals("1")) item.setBackground(j, GuiApplicationMain.cPastelLightGreen);
									else if (device.getDeviceHashMapDataSNMP().get(keys[j] + ifIndex).equals("2")) item.setBackground(j, GuiApplicationMain.cPastelLightRed);
								}
							}else
								item.setText(j, al.bundle.getString("info.txt68"));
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
		for(int i = 0; i < ifTable.getColumnCount(); i++){
			ifTable.getColumn (i).pack ();
		}
		
		// The table becomes the tab's content only after all rows and widths are set.
		cTabFolderItem.setControl(ifTable);
	}
}
