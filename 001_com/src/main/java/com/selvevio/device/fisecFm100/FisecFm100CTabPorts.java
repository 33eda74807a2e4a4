/*
 * Builds a "Port Table" tab listing one row per port index found in the device's SNMP value map,
 * keeping rows ordered by numeric index as they are added. Each key under the first port-column
 * prefix yields a row. Its remaining columns are looked up by the same index under the other
 * prefixes, with a localized placeholder where a value is missing.
 */
package com.selvevio.device.fisecFm100;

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

/**
 * Tab showing the port table of the device.
 */
public class FisecFm100CTabPorts 
{


	
	
	public void createTextInfo(DeviceObject device, CTabFolder cTabFolder, Font textInfoFont)
	{
		
		final ApplicationLogic al = ApplicationLogic.getApplicationLogicInstance();
		
	    final CTabItem cTabFolderItem = new CTabItem(cTabFolder, SWT.NONE);
		cTabFolderItem.setText("Port Table");
		
		final Table ifTable = new Table(cTabFolder, SWT.SINGLE | SWT.FULL_SELECTION);
		ifTable.setLinesVisible(true);
		ifTable.setHeaderVisible(true);
		ifTable.setBackground(ifTable.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		if(textInfoFont != null) ifTable.setFont(textInfoFont);

		String[] labels = new String[] {"Index", "AdminState", "Name", "ID String"};
		// keys[0] is empty because column 0 shows the index itself, which is why the column loop
		// starts at 1.
		String[] keys = new String[] {"", ".1.3.6.1.4.1.27418.1.1.2.2.1.2.", ".1.3.6.1.4.1.27418.1.1.2.2.1.3.", ".1.3.6.1.4.1.27418.1.1.2.2.1.4."};
			
		for(int i = 0; i < labels.length; i++)
		{
			final TableColumn tc = new TableColumn(ifTable, SWT.LEFT);
			tc.setText(labels[i]);
		}
		
		if(device.getDeviceHashMapDataSNMP() != null)
		{
			Iterator <String> keysIterator = device.getDeviceHashMapDataSNMP().keySet().iterator();
			while(keysIterator.hasNext())
			{		
					String oid = keysIterator.next();
					if(oid.startsWith(".1.3.6.1.4.1.27418.1.1.2.2.1.2."))
					{
						try 
						{
							String ifIndex = oid.replaceAll(".1.3.6.1.4.1.27418.1.1.2.2.1.2.", "");
							// A non-numeric suffix throws here, before any row exists, so the key
							// is only logged and skipped.
							int ifIndexInt = Integer.parseInt(ifIndex);
							
							//insert the row so that the table stays sorted by index
							int idx = 0;
							// Scans for the first row with a larger index, so equal indices go
							// after it. For example, rows 1, 3, 4 and a new index 2 give idx 1,
							// inserting between 1 and 3.
							for(TableItem tmp : ifTable.getItems())
							{
								// Every row gets Integer data when created, so this cast holds.
								int tiIndex = (Integer) tmp.getData();
								
								if(ifIndexInt < tiIndex) break;
								
								idx++;
							}
							
							final TableItem ti = new TableItem(ifTable, SWT.NONE, idx);
							ti.setText(0, ifIndex);
							ti.setData(ifIndexInt);
							for(int j = 1; j < keys.length; j++)
							{
								if(device.getDeviceHashMapDataSNMP().containsKey(keys[j] + ifIndex))
								{	
									//hier weitere OIDs, welche in bestimmter Form dargestellt werden sollen behandeln...
									
									ti.setText(j, SelvevioMibDataResolver.fisecFm100DataResolver(
											device.getDeviceHashMapDataSNMP().get(keys[j] + ifIndex), keys[j] + ifIndex));
									
								}
								else
								{
									ti.setText(j, al.bundle.getString("info.txt68"));
								}
							}
						} 
						catch (Exception e) 
						{
							NmpLogManager.getLogManager().debugLog(e); //outer exception	
						}
					}			
			}
		}
		
		for(int i = 0; i < ifTable.getColumnCount(); i++)
		{
			// Columns are sized after all rows are in, so widths fit the longest text.
			ifTable.getColumn(i).pack();
		}
	
		cTabFolderItem.setControl(ifTable);	   
	}
}
