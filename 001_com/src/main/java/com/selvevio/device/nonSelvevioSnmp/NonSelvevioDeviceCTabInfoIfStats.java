/*
 * Builds an "IfStats" tab whose table lists per-interface SNMP counters taken from the device's
 * stored SNMP map. Each map key under the interface-index column prefix becomes one row, inserted
 * where it keeps the rows in ascending index order. The other columns are filled by appending that
 * index to each column prefix in keys. Nothing is queried from the device here; only values
 * already stored are shown.
 */
package com.selvevio.device.nonSelvevioSnmp;

import com.selvevio.applicationLogic.ApplicationLogic;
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

public class NonSelvevioDeviceCTabInfoIfStats
{
	//------------------------------------------------------------------------------------------------------------------
	public void createTextInfo(DeviceObject device, CTabFolder cTabFolder, Font textInfoFont)
	{
		ApplicationLogic al = ApplicationLogic.getApplicationLogicInstance();
		//---
		CTabItem cTabFolderItem = new CTabItem(cTabFolder, SWT.NONE);
		cTabFolderItem.setText("IfStats");
		//---
		final Table ifTable = new Table(cTabFolder, SWT.SINGLE | SWT.FULL_SELECTION);
		ifTable.setLinesVisible(true);
		ifTable.setHeaderVisible(true);
		ifTable.setBackground(ifTable.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		if(textInfoFont != null)
		{
			ifTable.setFont(textInfoFont);
		}
		//---
		String[] labels = {"Index",
						   al.bundle.getString("config.txt16"),
						   "InOctets",
						   "InUcastPkts",
						   "InNUcastPkts",
						   "InDiscards",
						   "InErrors",
						   "InUnknownProtos",
						   "OutOctets",
						   "OutUcastPkts",
						   "OutNUcastPkts",
						   "OutDiscards",
						   "OutErrors",
						   "OutQLen"};
		// Column OID prefixes, parallel to labels; a cell's key is prefix plus interface index,
		// e.g. ".1.3.6.1.2.1.2.2.1.10." + "3" for the InOctets of interface 3. Column 0 shows only
		// the index itself.
		String[] keys = {".1.3.6.1.2.1.2.2.1.1.",
						 ".1.3.6.1.2.1.2.2.1.2.",
						 ".1.3.6.1.2.1.2.2.1.10.",
						 ".1.3.6.1.2.1.2.2.1.11.",
						 ".1.3.6.1.2.1.2.2.1.12.",
						 ".1.3.6.1.2.1.2.2.1.13.",
						 ".1.3.6.1.2.1.2.2.1.14.",
						 ".1.3.6.1.2.1.2.2.1.15.",
						 ".1.3.6.1.2.1.2.2.1.16.",
						 ".1.3.6.1.2.1.2.2.1.17.",
						 ".1.3.6.1.2.1.2.2.1.18.",
						 ".1.3.6.1.2.1.2.2.1.19.",
						 ".1.3.6.1.2.1.2.2.1.20.",
						 ".1.3.6.1.2.1.2.2.1.21."};
		for(int i=0;i<labels.length;i++)
		{
			TableColumn tc = new TableColumn(ifTable, SWT.LEFT);
			tc.setText(labels[i]);
		}
		//---
		if(device.getDeviceHashMapDataSNMP() != null)
		{
			// With no SNMP map stored, the table keeps just its headers.
			Iterator<String> keysIterator = device.getDeviceHashMapDataSNMP().keySet().iterator();
			while(keysIterator.hasNext())
			{
				String oid = keysIterator.next();
				if(oid.startsWith(".1.3.6.1.2.1.2.2.1.1."))
				{
					try
					{
						String ifIndex = oid.replaceAll(".1.3.6.1.2.1.2.2.1.1.", "");
						int ifIndexInt = Integer.parseInt(ifIndex);
						//--- keep rows sorted by interface index
						int idx = 0;
						// The insertion point is the number of rows whose index is not larger, so
						// keys can arrive in any order: with rows 1, 3, 10 a new index 5 goes in
						// at position 2. Every row holds its Integer index as data, set below,
						// which this scan casts back.
						for(TableItem tmp : ifTable.getItems())
						{
							int tiIndex = (Integer)tmp.getData();
							if(ifIndexInt < tiIndex)
							{
								break;
							}
							idx++;
						}
						//---
						TableItem ti = new TableItem(ifTable, SWT.NONE, idx);
						ti.setText(0, ifIndex);
						ti.setData(ifIndexInt);
						for(int j=1;j<keys.length;j++)
						{
							// A missing OID gives an empty cell rather than leaving the column
							// unset.
							if(device.getDeviceHashMapDataSNMP().containsKey(keys[j] + ifIndex))
								ti.setText(j, device.getDeviceHashMapDataSNMP().get(keys[j] + ifIndex));
							else
								ti.setText(j, "");
						}
					}
					catch (Exception e)
					{
						// A non-numeric index throws before the row is created, so that key is
						// logged and skipped.
						NmpLogManager.getLogManager().debugLog(e);
					}
				}
			}
		}
		// Packing after all rows are in sizes each column to its widest text.
		for(int i=0;i<ifTable.getColumnCount();i++)
		{
			ifTable.getColumn(i).pack();
		}
		cTabFolderItem.setControl(ifTable);
	}
}
