/*
 * Builds an "Events" tab whose table lists event rows and alarm rows from the device's SNMP value
 * map, then sorts them newest first. createTextInfo walks every map key once. Keys under the
 * event-time prefix become event rows, and keys under the alarm prefix become alarm rows. Each row
 * stores its parsed time as epoch milliseconds under "time" and, for event rows, its index suffix
 * under "idx". The first column's selection listener reads that data to reorder rows, and it is
 * fired once at the end so the tab opens sorted.
 */
package com.selvevio.device.fisecFm100;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.applicationLogic.SelvevioMibDataResolver;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.log.NmpLogManager;

import java.util.Calendar;
import java.util.Iterator;
import java.util.TimeZone;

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
 * Tab showing the events and alarms of the device as a table.
 */
public class FisecFm100CTabEvents 
{


	
	
	public void createTextInfo(DeviceObject device, CTabFolder cTabFolder, Font textInfoFont)
	{
		
		final ApplicationLogic al = ApplicationLogic.getApplicationLogicInstance();
		
	    final CTabItem cTabFolderItem = new CTabItem(cTabFolder, SWT.NONE);
		cTabFolderItem.setText("Events");
		
		final Table ifTable = new Table(cTabFolder, SWT.SINGLE | SWT.FULL_SELECTION);
		ifTable.setLinesVisible(true);
		ifTable.setHeaderVisible(true);
		ifTable.setBackground(ifTable.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		if(textInfoFont != null) ifTable.setFont(textInfoFont);

		String[] labels = new String[] {"Event time", "Notification", "Source ID", "Severity"};
		// Prefixes for the first three columns of event rows, then the prefix for the severity of
		// alarm rows; each full key is a prefix plus the row's index suffix.
		String[] keys = new String[] {
				".1.3.6.1.4.1.27418.1.1.4.2.1.2.", 
				".1.3.6.1.4.1.27418.1.1.4.2.1.3.", 
				".1.3.6.1.4.1.27418.1.1.4.2.1.4.",
				".1.3.6.1.4.1.27418.1.1.1.1.1.3."
			};
		
		
		for(int i = 0; i < labels.length; i++)
		{
			final TableColumn tc = new TableColumn(ifTable, SWT.LEFT);
			tc.setText(labels[i]);
			
			if(i == 0) //automatically sort event times decreasing:
			{
				// Insertion-style reorder: each row i is copied in front of the first earlier row
				// j it should precede, and the original is disposed, so the row count stays the
				// same. A larger time goes first, and equal times fall back to the larger numeric
				// "idx". Rows without "time" are neither moved nor used as targets. For example,
				// with times 5, 9, row 1 is copied to position 0, giving 9, 5.
				tc.addListener(SWT.Selection, new Listener() {
					@Override
					public void handleEvent(Event e) {
						
						TableItem[] items = ifTable.getItems();
						for(int i=1; i < items.length; i++)
					    {
					      if(items[i].getData("time") == null) continue;
					      long value1 = (Long) items[i].getData("time");
					      for(int j=0; j < i; j++)
					      {
					       if(items[j].getData("time") == null) continue;
					       long value2 = (Long) items[j].getData("time");
					        if( (value1 == value2) &&
					            (items[i].getData("idx") != null) &&
					            (items[j].getData("idx") != null) )
					        {
					        	    
					        	try
					        	{
					        		// A non-numeric "idx" throws and is ignored, so that pair
					        		// keeps its order.
					        		int val1 = Integer.parseInt((String) items[i].getData("idx"));
					        		int val2 = Integer.parseInt((String) items[j].getData("idx"));
					        		
					        		if(val1 > val2)
					        		{
					        			final String[] values = {items[i].getText(0), items[i].getText(1), items[i].getText(2), items[i].getText(3)};
								          
							            TableItem item = new TableItem(ifTable, SWT.NONE, j);
							            item.setText(values);
							            item.setData("time", items[i].getData("time")); //the same as items[j]...
							            
							            if(items[i].getData("idx") != null) item.setData("idx", items[i].getData("idx"));
							            items[i].dispose();
							                				    
							            
							            // Refetched because the insert shifted positions and
							            // disposed items[i]; later passes must see the new order.
							            items = ifTable.getItems();
							            
							            break;
					        		}
					        	}
					        	catch (Exception e2) 
								{
									
								}
					          }
					          else
					          {
					            // Also reached with equal times when an "idx" is missing; then
					            // this test is false and the row stays where it is.
					            if(value1 > value2)
					            {
						            
						            final String[] values = {items[i].getText(0), items[i].getText(1), items[i].getText(2), items[i].getText(3)};
						            
						            TableItem item = new TableItem(ifTable, SWT.NONE, j);
						            item.setText(values);
						            item.setData("time", items[i].getData("time"));
						            
						            if(items[i].getData("idx") != null) item.setData("idx", items[i].getData("idx"));
						            items[i].dispose();
						                				    
						            
						            items = ifTable.getItems();
						            
						            break;
					            }
					          }
					      }
				       }						
						
					}
				});
			}
		}
		
		if(device.getDeviceHashMapDataSNMP() != null)
		{
			Iterator <String> keysIterator = device.getDeviceHashMapDataSNMP().keySet().iterator();
			while(keysIterator.hasNext())
			{		
					String oid = keysIterator.next();
					if(oid.startsWith(".1.3.6.1.4.1.27418.1.1.4.2.1.2."))
					{
						try 
						{
							String ifIndex = oid.replaceAll(".1.3.6.1.4.1.27418.1.1.4.2.1.2.", "");
							final TableItem ti = new TableItem(ifTable, SWT.NONE);
							ti.setData("idx", ifIndex);
							// Only columns 0 to 2 are filled; keys[3] is used by alarm rows, so
							// Severity stays empty for event rows.
							for(int j = 0; j < 3; j++)
							{
								if(device.getDeviceHashMapDataSNMP().containsKey(keys[j] + ifIndex))
								{									
									ti.setText(j, SelvevioMibDataResolver.fisecFm100DataResolver(
											device.getDeviceHashMapDataSNMP().get(keys[j] + ifIndex), keys[j] + ifIndex));
									
									if(j == 0)
									{
										try 
										{
											// The value is read as colon-separated hex fields:
											// fields 0 and 1 concatenated give the year, then
											// month, day, hour, minute, second and millisecond.
											// For example, a month field "0C" is 12, minus 1 for
											// Calendar gives 11. Fewer than eight fields or a
											// non-hex field leaves the row without "time", so the
											// sort skips it.
											String[] tmp = device.getDeviceHashMapDataSNMP().get(keys[j] + ifIndex).split(":");
											if( (tmp != null) &&
												(tmp.length >= 8))
											{
												// UTC keeps the stored epoch milliseconds
												// independent of the local time zone.
												Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
												calendar.set(
														Integer.parseInt(tmp[0] + tmp[1], 16), 
														Integer.parseInt(tmp[2], 16) - 1, 
														Integer.parseInt(tmp[3], 16), 
														Integer.parseInt(tmp[4], 16), 
														Integer.parseInt(tmp[5], 16), 
														Integer.parseInt(tmp[6], 16));
												calendar.set(Calendar.MILLISECOND, Integer.parseInt(tmp[7], 16));
												ti.setData("time", calendar.getTime().getTime());
											}
										} 
										catch (Exception e) 
										{
											
										}
									}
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
					else if(oid.startsWith(".1.3.6.1.4.1.27418.1.1.1.1.1.4."))
					{
						try 
						{
							
							String index = oid.replaceAll(".1.3.6.1.4.1.27418.1.1.1.1.1.4.", "");
							// The suffix holds the source and then the type, e.g. "1.5" gives
							// alarmSrc 1 and alarmType 5; a suffix with one part leaves both at
							// -1.
							String indexes[] = oid.replaceAll(".1.3.6.1.4.1.27418.1.1.1.1.1.4.", "").split("\\.");
							int alarmSrc = -1;
							int alarmType = -1;
							if((indexes != null) &&
							   (indexes.length >= 2))
							{
								alarmSrc = Integer.parseInt(indexes[0]);
								alarmType = Integer.parseInt(indexes[1]);
							}
							
							final TableItem ti = new TableItem(ifTable, SWT.NONE);
							// Alarm rows carry "time" but no "idx", so alarms with equal times are
							// not reordered among themselves.
							ti.setText(0, SelvevioMibDataResolver.fisecFm100DataResolver(
									device.getDeviceHashMapDataSNMP().get(oid), oid));
							
							try 
							{
								String[] tmp = device.getDeviceHashMapDataSNMP().get(oid).split(":");
								if( (tmp != null) &&
									(tmp.length >= 8))
								{
									Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
									calendar.set(
											Integer.parseInt(tmp[0] + tmp[1], 16), 
											Integer.parseInt(tmp[2], 16) - 1, 
											Integer.parseInt(tmp[3], 16), 
											Integer.parseInt(tmp[4], 16), 
											Integer.parseInt(tmp[5], 16), 
											Integer.parseInt(tmp[6], 16));
									ti.setData("time", calendar.getTime().getTime());
								}
							} 
							catch (Exception e) 
							{
								
							}
							
							
							if(alarmType != -1)
							{
								// The notification text comes from resolving a trap OID built from
								// the alarm type against the Notification column prefix.
								String data = SelvevioMibDataResolver.fisecFm100DataResolver(
										"1.3.6.1.4.1.27418.1.1.0." + alarmType, ".1.3.6.1.4.1.27418.1.1.4.2.1.3");
								ti.setText(1, data);
							}
							
							// Other source numbers leave Source ID blank.
							if(alarmSrc == 0) ti.setText(2, "System");
							else if(alarmSrc == 1) ti.setText(2, "Port 1");
							
							if(device.getDeviceHashMapDataSNMP().containsKey(".1.3.6.1.4.1.27418.1.1.1.1.1.3." + index))
							{
									ti.setText(3, SelvevioMibDataResolver.fisecFm100DataResolver(
										device.getDeviceHashMapDataSNMP().get(".1.3.6.1.4.1.27418.1.1.1.1.1.3." + index), 
										".1.3.6.1.4.1.27418.1.1.1.1.1.3." + index));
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
			ifTable.getColumn(i).pack();
			// A null event runs the sort once, after all rows are in and the columns are sized.
			if(i == 0) ifTable.getColumn(i).notifyListeners (SWT.Selection, null); //automatically sort event times decreasing:
		}
	
		cTabFolderItem.setControl(ifTable);	   
	}
}
