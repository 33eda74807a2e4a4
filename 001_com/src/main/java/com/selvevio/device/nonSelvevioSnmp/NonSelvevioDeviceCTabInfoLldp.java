/*
 * Builds an "LLDP" tab with a table that has one row for each device SNMP key starting with the
 * first LLDP column prefix. The part of the key after that prefix becomes the row index, and the
 * index is appended to the other prefixes to look up the remaining cells in the same device map.
 * Missing cells get localized placeholder text. The management address column is filled from the
 * first key found under a separate prefix that carries the row index. Each column header gets its
 * own instance of the nested sort listener.
 */
package com.selvevio.device.nonSelvevioSnmp;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.applicationLogic.SelvevioMibDataResolver;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceOperationLogic.DeviceTypeAndStatus;
import com.selvevio.gui.GuiDisplay;
import com.selvevio.log.NmpLogManager;

import java.text.Collator;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Locale;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class NonSelvevioDeviceCTabInfoLldp {
	
	public void createTextInfo(DeviceObject device, CTabFolder cTabFolder, Font textInfoFont){
		ApplicationLogic al = ApplicationLogic.getApplicationLogicInstance();
		
		CTabItem cTabFolderItem = new CTabItem( cTabFolder, SWT.NONE );
		cTabFolderItem.setText("LLDP");

		//table
		Table lldpTable = new Table(cTabFolder, SWT.SINGLE|SWT.FULL_SELECTION  );
		lldpTable.setLinesVisible (true);
		lldpTable.setHeaderVisible (true);
		lldpTable.setBackground(lldpTable.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		if(textInfoFont != null)
			lldpTable.setFont(textInfoFont);
		
		String[] labels = {"Index", "lldpRemLocalPortNum", "lldpRemChassisIdSubtype", "lldpRemChassisId", "lldpRemPortIdSubtype", "lldpRemPortId", "lldpRemPortDesc", "lldpRemSysName", "lldpRemSysDesc", "lldpRemSysCapSupported", "lldpRemSysCapEnabled", "MgntAddress"};
		// Parallel to labels by position; the "IDX" and "IP" entries are never used as lookup
		// prefixes.
		String[] keys = {"IDX", "IDX", ".1.0.8802.1.1.2.1.4.1.1.4.", ".1.0.8802.1.1.2.1.4.1.1.5.", ".1.0.8802.1.1.2.1.4.1.1.6.", ".1.0.8802.1.1.2.1.4.1.1.7.", ".1.0.8802.1.1.2.1.4.1.1.8.", ".1.0.8802.1.1.2.1.4.1.1.9.", ".1.0.8802.1.1.2.1.4.1.1.10.", ".1.0.8802.1.1.2.1.4.1.1.11.", ".1.0.8802.1.1.2.1.4.1.1.12.", "IP"};
		
		for (int i=0; i<labels.length; i++) {
			TableColumn column = new TableColumn (lldpTable, SWT.LEFT);
			column.setText (labels [i]);
			// getListener returns a fresh instance, so each column keeps its own direction state
			// in updown.
			column.addListener(SWT.Selection, new SortListenerFactory().getListener());
		}
		
		if(device.getDeviceHashMapDataSNMP()!=null){
			int rowCounter = 0;
			Iterator<String> keysIterator = device.getDeviceHashMapDataSNMP().keySet().iterator();
			while (keysIterator.hasNext()) {
				String oid = keysIterator.next();
				if(oid.startsWith(".1.0.8802.1.1.2.1.4.1.1.4.")){
					try {
						// Removing the prefix leaves the row index, e.g. a key ending in
						// ".1.1.4.0.3.1" gives "0.3.1".
						String index = oid.replaceAll(".1.0.8802.1.1.2.1.4.1.1.4.", "");
						TableItem item = new TableItem (lldpTable, SWT.NONE);
						
						// Rows alternate white and gray in the order keys come from the map;
						// rowCounter advances only for rows that finish without an exception.
						if(rowCounter%2==0)item.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_WHITE));
						else item.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GRAY));
						
						item.setText (0, index);
						item.setData(index);
						// For a three-part index such as "0.3.1", the middle part "3" is shown as
						// the local port number; any other shape leaves that cell empty.
						if(index.split("\\.").length == 3)
							item.setText (1, index.split("\\.")[1]);
						
						// Stops before the last key, so "IP" is never looked up; column 11 is set
						// only by the address search below.
						for(int j=2; j<keys.length-1; j++){
							if(device.getDeviceHashMapDataSNMP().containsKey(keys[j] + index))
								item.setText(j, SelvevioMibDataResolver.rfcMibDataResolver(device.getDeviceHashMapDataSNMP().get(keys[j] + index), keys[j] + index));
							else
								item.setText(j, al.bundle.getString("info.txt68"));
							
							// Tied to j==2 so the address search runs once per row rather than
							// once per column.
							if(j==2){
								// management address: only the first matching entry is used
								Iterator<String> i = device.getDeviceHashMapDataSNMP().keySet().iterator();
								while (i.hasNext()){
									String s = i.next();
									if(s.startsWith(".1.0.8802.1.1.2.1.4.2.1.3." + index + ".1.")){
										String tmp[] = s.replaceAll(".1.0.8802.1.1.2.1.4.2.1.3." + index + ".1.", "").split("\\.");
										if(tmp != null && tmp.length == 5 && tmp[0].equals("4")){
											if(device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_MS653410MX)
												item.setText(11, tmp[1]+"."+tmp[2]+"."+tmp[3]+"."+tmp[4]);
											else
												item.setText(11, tmp[4]+"."+tmp[3]+"."+tmp[2]+"."+tmp[1]);
										}else if(tmp != null && tmp.length >= 1){
											// Other shapes drop the first part and join the rest
											// with dots, so "6.1.2" becomes "1.2".
											String address = "";
											for(int k=1; k<tmp.length; k++){
												address += tmp[k] + (k==tmp.length-1?"":".");
											}
											item.setText(11, address);
										}
										break;
									}
								}
							}
						}
						
						rowCounter++;
					} catch (Exception e) {
						// A failing row is logged and skipped; an item already added stays in the
						// table with whatever cells were set.
						NmpLogManager.getLogManager().debugLog(e);
					}
				}
			}
		}
			
		//size columns to their content
		for(int c = 0; c < lldpTable.getColumnCount(); c++){
			// Packing after all rows exist lets each width fit its longest text.
			lldpTable.getColumn (c).pack ();
		}
		
		cTabFolderItem.setControl(lldpTable);
	}
	
	/**
	 * Column click listener that reorders the table rows by the clicked column.
	 */
	private final class SortListenerFactory implements org.eclipse.swt.widgets.Listener {
        
        private Collator col = Collator.getInstance( Locale.getDefault() );
        
		private SortListenerFactory() {
		}
        
		public Listener getListener() {
			return new SortListenerFactory();
		}
	       
		// column index to determine which column to sort
		private int colIndex = 0;
	
		// 1 = up, -1 = down
		private int updown = -1;
	
		// compares numerically if possible, otherwise as text
		private Comparator<TableItem> strComparator = new Comparator<TableItem>() {
			// Both texts must parse as integers for a numeric compare, so "9" sorts before "10";
			// if either fails, the locale collator compares them as text. Multiplying by updown
			// reverses the order.
			public int compare(TableItem t1, TableItem t2) {
				String v1 = t1.getText(colIndex);
				String v2 = t2.getText(colIndex);
				try{
					int vi1 = Integer.parseInt(v1);
					int vi2 = Integer.parseInt(v2);
					return Integer.compare(vi1 , vi2) * updown;
				}catch(Exception e){
					return col.compare( v1, v2 ) * updown;
				}
			}
		};
	
		public void handleEvent(Event e) {
			TableColumn currentColumn = (TableColumn) e.widget;
			Table table = currentColumn.getParent();
	
			// Clicking the current sort column again flips updown and the header arrow; a
			// different column keeps updown as it was and only becomes the sort column.
			if (e.detail == SWT.NONE) {
				int sortDirection = table.getSortDirection();
				int newSortDirection = sortDirection == SWT.UP ? SWT.DOWN
						: SWT.UP;
				
				if (currentColumn == table.getSortColumn()) {
					updown = (updown == 1) ? -1 : 1;
					table.setSortDirection(newSortDirection);
				} else {
					table.setSortDirection(sortDirection);
				}
	
				table.setSortColumn(currentColumn);
			}
	
			colIndex = searchColumnIndex(currentColumn);
			// Redraw is paused while items are replaced so the table repaints once.
			table.setRedraw(false);
	
			// Sorted as an array, then rebuilt: each new item is inserted at position i, ahead of
			// all old items, gets the old item's texts and an alternating background, and then the
			// old item is disposed.
			TableItem[] items = table.getItems();
			Arrays.sort(items, strComparator);
	
			table.setItemCount(items.length);
			
			for (int i = 0; i < items.length; i++) {
				TableItem item = new TableItem(table, SWT.NONE, i);
				item.setText(getData(items[i]));
				if(i%2==0)item.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_WHITE));
				else item.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GRAY));
				items[i].dispose();
			}
	
			table.setRedraw(true);
		}
	
		private String[] getData(TableItem t) {
			Table table = t.getParent();
			int colCount = table.getColumnCount();
			String[] s = new String[colCount];
			for (int i = 0; i < colCount; i++) {
				s[i] = t.getText(i);
			}
			return s;
		}
	
		/**
		 * Returns 0 if the column is not found among the table's columns.
		 */
		private int searchColumnIndex(TableColumn currentColumn) {
			Table table = currentColumn.getParent();
			int in = 0;
			for (int i = 0; i < table.getColumnCount(); i++) {
				if (table.getColumn(i) == currentColumn)
					in = i;
			}
			return in;
		}
    }
}
