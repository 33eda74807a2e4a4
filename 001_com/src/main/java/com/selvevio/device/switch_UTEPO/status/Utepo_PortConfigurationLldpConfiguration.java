/*
 * Adds an "LLDP" tab holding a table of remote LLDP neighbours read from the device's cached SNMP
 * map. createTextInfo first creates the columns. It then scans the map for keys under the
 * lldpRemChassisIdSubtype prefix and takes the rest of each key as a row index. Every other column
 * is looked up by appending that index to the column's OID prefix. Each column header gets its own
 * SortListenerFactory, so the sort column index and direction sign are kept per column. Clicking a
 * header sorts the rows and rebuilds them in the new order with fresh alternating colours.
 */
package com.selvevio.device.switch_UTEPO.status;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.applicationLogic.SelvevioMibDataResolver;
import com.selvevio.deviceDataBeans.DeviceObject;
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

/**
 * 
 *        lldpRemoteTable       = .1.0.8802.1.1.2.1.4.1.1
 *        lldpManAddrTable      = .1.0.8802.1.1.2.1.4.2.1
 *        
 *        <b>remote neighbors:</b><br>  
 *        lldpRemLocalPortNum   = .1.0.8802.1.1.2.1.4.1.1.2.<br>
 *        lldpRemChassisIdSubtype=.1.0.8802.1.1.2.1.4.1.1.4.<br>
 *        lldpRemChassisId      = .1.0.8802.1.1.2.1.4.1.1.5.<br>
 *        lldpRemPortIdSubtype  = .1.0.8802.1.1.2.1.4.1.1.6.<br>
 *        lldpRemPortId         = .1.0.8802.1.1.2.1.4.1.1.7.<br>
 *        lldpRemPortDesc       = .1.0.8802.1.1.2.1.4.1.1.8.<br>
 *        lldpRemSysName        = .1.0.8802.1.1.2.1.4.1.1.9.<br>
 *        lldpRemSysDesc        = .1.0.8802.1.1.2.1.4.1.1.10.<br>
 *        lldpRemSysCapSupported= .1.0.8802.1.1.2.1.4.1.1.11.<br>
 *        lldpRemSysCapEnabled  = .1.0.8802.1.1.2.1.4.1.1.12.<br>
 *   <br>
 */
public class Utepo_PortConfigurationLldpConfiguration {

	public void createTextInfo(DeviceObject deviceObject, CTabFolder cTabFolder, Font infoTextFont) {
		ApplicationLogic appLogic = ApplicationLogic.getApplicationLogicInstance();

		CTabItem cTabFolderItem = new CTabItem(cTabFolder, SWT.NONE);
		cTabFolderItem.setText("LLDP");
		//create table
		final Table lldpTable = new Table(cTabFolder, SWT.SINGLE | SWT.FULL_SELECTION);
		lldpTable.setLinesVisible (true);
		lldpTable.setHeaderVisible (true);

		lldpTable.setBackground(lldpTable.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		if (infoTextFont != null) {
			lldpTable.setFont(infoTextFont);
		}
		// keyValueNames and keys are parallel: column j shows the value stored under keys[j] + row
		// index. keys[0] is never used as an OID, because the fill loop starts at 1 and column 0
		// gets the index itself.
		String[] keyValueNames={"Index",
				"lldpRemLocalPortNum","lldpRemChassisIdSubtype","lldpRemChassisId","lldpRemPortIdSubtype","lldpRemPortId","lldpRemPortDesc","lldpRemSysName","lldpRemSysDesc","lldpRemSysCapSupported", "lldpRemSysCapEnabled", 
		"MgntAddress"};
		String[] keys={"IDX",
				".1.0.8802.1.1.2.1.4.1.1.2.", ".1.0.8802.1.1.2.1.4.1.1.4.",".1.0.8802.1.1.2.1.4.1.1.5.",
				".1.0.8802.1.1.2.1.4.1.1.6.",	".1.0.8802.1.1.2.1.4.1.1.7.",".1.0.8802.1.1.2.1.4.1.1.8.",
				".1.0.8802.1.1.2.1.4.1.1.9.",	".1.0.8802.1.1.2.1.4.1.1.10.",".1.0.8802.1.1.2.1.4.1.1.11.",".1.0.8802.1.1.2.1.4.1.1.12.",".1.0.8802.1.1.2.1.4.2.1.2."
		};

		for(int i=0; i<keyValueNames.length; i++)		{							
			TableColumn tc=new TableColumn(lldpTable, SWT.LEFT);
			tc.setText(keyValueNames[i]);
			// getListener returns a new instance, so each column gets separate colIndex and updown
			// fields rather than sharing one sorter.
			tc.addListener(SWT.Selection, (new SortListenerFactory()).getListener());	    		
		}	


		// Without an SNMP map the table keeps only its headers.
		if(deviceObject.getDeviceHashMapDataSNMP()!=null)		{

			Iterator<String> i = deviceObject.getDeviceHashMapDataSNMP().keySet().iterator();
			int rowCounter=0;

			while( i.hasNext()){
				String key = i.next();
				// A row is created only for neighbours that have a chassis-ID-subtype entry. Rows
				// appear in the key set's iteration order until a header is clicked.
				if(key.startsWith(".1.0.8802.1.1.2.1.4.1.1.4.")){
					try{
						// For key ".1.0.8802.1.1.2.1.4.1.1.4.0.3.1" the remainder "0.3.1" becomes
						// the row index, shown in column 0 and stored as the item's data.
						String index_entry=key.replaceAll(".1.0.8802.1.1.2.1.4.1.1.4.", ""); //LldpRemTimeMark = OID

						final TableItem ti = new TableItem (lldpTable, SWT.NONE);

						// Even rows are white and odd rows gray; rowCounter only advances for rows
						// filled without an exception.
						if(rowCounter%2 ==0){
							ti.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_WHITE));
						}else{
							ti.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GRAY));
						}
						ti.setText(0,index_entry);
						ti.setData(index_entry);
						for(int j=1; j<keys.length; j++)		{		

							// Present values are passed with their full OID to rfcMibDataResolver
							// for formatting. Missing cells get the localized text under
							// info.txt68 instead of staying blank. The last key is in the
							// management address table but is looked up with the same index
							// suffix.
							if(deviceObject.getDeviceHashMapDataSNMP().containsKey(keys[j]+index_entry))	{
								ti.setText(j, SelvevioMibDataResolver.rfcMibDataResolver(deviceObject.getDeviceHashMapDataSNMP().get(keys[j]+index_entry),keys[j]+index_entry));
							}
							else	{
								ti.setText(j, appLogic.bundle.getString("info.txt68"));
							}			
						}
						rowCounter++;
					}catch (Exception e) {
						NmpLogManager.getLogManager().debugLog(e);
					}
				}
			}
		}

		// Columns are packed after the rows exist, so each width fits its content.
		for(int i=0; i<lldpTable.getColumnCount(); i++)		{		
			lldpTable.getColumn(i).pack();
		}

		cTabFolderItem.setControl(lldpTable);

	}
	final class SortListenerFactory implements Listener {

		private Collator col = Collator.getInstance(Locale.getDefault());

		public SortListenerFactory() {
		}

		public Listener getListener(){
			return new SortListenerFactory();
		}

		/**
		 * Index of the column whose text the comparator reads; it is set from the clicked header
		 * before each sort.
		 */
		private int colIndex = 0;

		/**
		 * Multiplier applied to every comparison, where -1 reverses natural order. It starts at -1
		 * and is flipped only on a repeat click, so the first sort on a column puts the largest
		 * value first.
		 */
		private int updown = -1;

		private Comparator<TableItem> strComparator = new Comparator<TableItem>() {

			// Compares numerically when both cells parse as int, which puts "9" before "10". If
			// either cell does not parse, it falls back to the locale collator, which would put
			// "10" before "9".
			public int compare(TableItem t1, TableItem t2) {

				String v1 = t1.getText(colIndex);
				String v2 = t2.getText(colIndex);
				try {
					int vi1 = Integer.parseInt(v1);
					int vi2 = Integer.parseInt(v2);
					return Integer.compare(vi1, vi2)*updown;
				}
				catch (Exception e) {
					return col.compare(v1, v2)*updown;
				}
			}
		};

		public void handleEvent(Event e) {

			TableColumn currentColumn = (TableColumn)e.widget;
			Table table = currentColumn.getParent();


			// Direction changes only when the same header is clicked again: a repeat click flips
			// updown and the arrow. Switching to another column keeps the current arrow direction
			// and uses that column's own updown.
			if (e.detail == SWT.NONE) {
				int sortDirection = table.getSortDirection();
				int newSortDirection = (sortDirection == SWT.UP) ? SWT.DOWN : SWT.UP;
				if (currentColumn == table.getSortColumn()) {
					updown = (updown == 1)? -1 : 1;
					table.setSortDirection(newSortDirection);
				}
				else {
					table.setSortDirection(sortDirection);
				}
				table.setSortColumn(currentColumn);
			}

			colIndex = searchColumnIndex(currentColumn);

			// Redraw is suspended while rows are replaced, so the table repaints once at the end.
			table.setRedraw(false);

			TableItem[] items = table.getItems();
			Arrays.sort(items, strComparator);
			table.setItemCount(items.length);
			// Each sorted row is copied into a new item inserted at position i, and the old item
			// is then disposed. After the loop the table holds only the new items, in sorted order
			// and with striping that matches. Only the texts are copied; the data set when the row
			// was created is not carried over.
			for (int i=0; i<items.length; i++) {
				TableItem item = new TableItem(table, SWT.NONE, i);
				item.setText(getData(items[i]));
				if(i%2==0){
					item.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_WHITE));
				}else{
					item.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GRAY));
				}
				items[i].dispose();
			}
			table.setRedraw(true);
		}

		private String[] getData(TableItem t) {
			Table table = t.getParent();
			int colCount = table.getColumnCount();
			String[] s = new String[colCount];
			for (int i=0; i<colCount; i++) {
				s[i] = t.getText(i);
			}
			return s;
		}

		private int searchColumnIndex(TableColumn currentColumn) {
			Table table = currentColumn.getParent();
			int in = 0;
			// Linear scan that returns the position of the clicked column, or 0 if it is not
			// found.
			for (int i=0; i<table.getColumnCount(); i++) {
				if (table.getColumn(i) == currentColumn) {
					in = i;
				}
			}
			return in;
		}
	}
}
