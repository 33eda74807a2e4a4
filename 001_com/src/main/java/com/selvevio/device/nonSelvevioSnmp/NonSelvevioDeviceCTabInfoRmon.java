/*
 * Builds an "RMON" tab in the given tab folder that shows one table row per RMON ethernet
 * statistics entry found in the device's SNMP value map. Each map key that starts with the
 * entry-index OID gives a row index, and every other column value is looked up by joining a
 * per-column OID prefix with that index. Rows are inserted in ascending numeric index order.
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

public class NonSelvevioDeviceCTabInfoRmon 
{	
    public NonSelvevioDeviceCTabInfoRmon()
    {}
    
	
    public void createTextInfo(DeviceObject device, CTabFolder cTabFolder, Font textInfoFont)
    {
        ApplicationLogic al = ApplicationLogic.getApplicationLogicInstance();

        CTabItem cTabFolderItem = new CTabItem(cTabFolder, 0);
        cTabFolderItem.setText("RMON");
        
		Table ifTable = new Table(cTabFolder, SWT.FULL_SELECTION | SWT.SINGLE);
		ifTable.setLinesVisible(true);
		ifTable.setHeaderVisible(true);
		ifTable.setBackground(ifTable.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		if(textInfoFont != null)
			ifTable.setFont(textInfoFont);
		
		// Column headers and titleIds are parallel arrays; entry j of each describes table column
		// j, so both must keep the same length and order.
		String[] title = {"Index", "etherStatsDataSource", "DropEvents", "Octets",  "Pkts", "BroadcastPkts", "MulticastPkts", 
				"CRCAlignErrors", "UndersizePkts", "OversizePkts", "Fragments", "Jabbers", "Collisions", "Pkts64Octets", "Pkts65to127Octets", 
				"Pkts128to255Octets", "Pkts256to5111Octets", "Pkts512to1023Octets", "Pkts1024to1518Octets" };
		
		String[] titleIds = {
				".1.3.6.1.2.1.16.1.1.1.1.", ".1.3.6.1.2.1.16.1.1.1.2.", ".1.3.6.1.2.1.16.1.1.1.3.", ".1.3.6.1.2.1.16.1.1.1.4.", ".1.3.6.1.2.1.16.1.1.1.5.",
				".1.3.6.1.2.1.16.1.1.1.6.", ".1.3.6.1.2.1.16.1.1.1.7.", ".1.3.6.1.2.1.16.1.1.1.8.", ".1.3.6.1.2.1.16.1.1.1.9.", ".1.3.6.1.2.1.16.1.1.1.10.",
				".1.3.6.1.2.1.16.1.1.1.11.", ".1.3.6.1.2.1.16.1.1.1.12.", ".1.3.6.1.2.1.16.1.1.1.13.", ".1.3.6.1.2.1.16.1.1.1.14.", ".1.3.6.1.2.1.16.1.1.1.15.",
				".1.3.6.1.2.1.16.1.1.1.16.", ".1.3.6.1.2.1.16.1.1.1.17.", ".1.3.6.1.2.1.16.1.1.1.18.", ".1.3.6.1.2.1.16.1.1.1.19."};
		
		for(int i = 0; i < title.length; i++)
		{
			TableColumn tc = new TableColumn(ifTable, SWT.LEFT);
			tc.setText(title[i]);
		}

		// With no SNMP map the tab still appears, showing only headers.
		if(device.getDeviceHashMapDataSNMP() != null)
		{
	    	Iterator<String> keysIterator = device.getDeviceHashMapDataSNMP().keySet().iterator();
	    	
	    	while(keysIterator.hasNext())
	    	{
	    		String oid = keysIterator.next();
	    					
				//create a separate table-row for each RMON statistics entry
				if(oid.startsWith(".1.3.6.1.2.1.16.1.1.1.1."))
				{
			    	try
					{
			    		// The text after the index-column prefix becomes the row key used for
			    		// every other column lookup.
			    		String statIndex = oid.replaceAll(".1.3.6.1.2.1.16.1.1.1.1.", "");
	    				// A suffix that isn't an integer throws before any row is made, so that
	    				// key is logged and skipped.
	    				int statIndexInt = Integer.parseInt(statIndex);

	    				//ADD in sorted order...
	    				int idx = 0;
	    				// Each row's data holds its parsed index, so counting rows with an index
	    				// less than or equal to the new one gives the insert position; rows 1, 3,
	    				// 7 and new index 5 give idx 2, and equal indexes go after existing ones.
	    				for(TableItem tmp : ifTable.getItems())
	    				{
							int tiIndex = (Integer) tmp.getData();
	    		    		if(statIndexInt >= tiIndex)
	    		    			idx++;
	    		    		else
	    		    			break;
	    				}
	    				
	    		    	TableItem ti = new TableItem(ifTable, 0, idx);
						ti.setText(0, statIndex);
						ti.setData(statIndexInt);
						
						// Starts at 1 because column 0 was already filled from the key itself.
						for(int j=1; j < titleIds.length; j++)
						{
							if(device.getDeviceHashMapDataSNMP().containsKey(titleIds[j] + statIndex))
							{
								
								// A data source pointing at an interface index is shown with an
								// "ifIndex" prefix, plus that interface's .1.3.6.1.2.1.2.2.1.2
								// value in parentheses when the map has it.
								if(j==1 && device.getDeviceHashMapDataSNMP().get(titleIds[j] + statIndex).startsWith("1.3.6.1.2.1.2.2.1.1."))
								{
									String ifIndex = device.getDeviceHashMapDataSNMP().get(titleIds[j] + statIndex).replaceFirst("1.3.6.1.2.1.2.2.1.1.", "");
									ti.setText(j, device.getDeviceHashMapDataSNMP().get(titleIds[j] + statIndex).replaceFirst("1.3.6.1.2.1.2.2.1.1", "ifIndex") +
											(device.getDeviceHashMapDataSNMP().containsKey(".1.3.6.1.2.1.2.2.1.2." + ifIndex) ? 
													" (" + device.getDeviceHashMapDataSNMP().get(".1.3.6.1.2.1.2.2.1.2." + ifIndex) + ")" : ""));
								}
								else
									ti.setText(j, device.getDeviceHashMapDataSNMP().get(titleIds[j] + statIndex));
							}
							else
								ti.setText(j, al.bundle.getString("info.txt68"));
						}
					}
					catch(Exception e)
					{
						NmpLogManager.getLogManager().debugLog(e);
					}
				}
			}
		}

		// Packing after all rows are added sizes each column to its widest header or cell.
		for(int i=0; i < ifTable.getColumnCount(); i++)
		{
			ifTable.getColumn(i).pack();
		}
		
        cTabFolderItem.setControl(ifTable);
    }
}
