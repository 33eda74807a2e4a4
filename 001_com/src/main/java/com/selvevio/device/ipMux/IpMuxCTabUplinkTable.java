/*
 * Builds a tab in the given CTabFolder holding a table of the device's uplink ports, with one row
 * per port and cells filled from the device's SNMP value map. The port count is read from
 * "mpdhoipNumUplinkPorts.0". Each present value is passed through
 * SelvevioMibDataResolver.ipMuxTdmMuxDataResolver, and each absent key gets a localized
 * placeholder. Columns are sized after the rows are filled, and the table then becomes the tab's
 * control.
 */
package com.selvevio.device.ipMux;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.applicationLogic.SelvevioMibDataResolver;
import com.selvevio.deviceDataBeans.DeviceObject;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class IpMuxCTabUplinkTable{
  public void createTextInfo(DeviceObject device,CTabFolder cTabFolder,Font textInfoFont){
    ApplicationLogic al= ApplicationLogic.getApplicationLogicInstance();
    CTabItem cTabFolderItem= new CTabItem(cTabFolder,SWT.NONE);
     cTabFolderItem.setText(al.bundle.getString("info.txt274"));

     // SINGLE with FULL_SELECTION lets only one row be selected at a time and highlights the whole
     // row.
     Table modulesTable= new Table(cTabFolder, SWT.SINGLE | SWT.FULL_SELECTION);
     modulesTable.setLinesVisible(true);
     modulesTable.setHeaderVisible(true);
     modulesTable.setBackground(modulesTable.getDisplay().getSystemColor(SWT.COLOR_WHITE));

     // With a null font the table keeps its default font.
     if(textInfoFont != null){
          modulesTable.setFont(textInfoFont);
      }

    //set the columns
     String[] columns= new String[]{"No.","Description","Connector","Mode","Signal type","Signal status","Signal trap"};
       for(int i=0;i<columns.length;i++){
             TableColumn tc= new TableColumn(modulesTable, SWT.LEFT);
			 tc.setText(columns[i]);
	   }
    
     // Two ports are assumed when the key is absent or its value is not an integer; a zero or
     // negative count gives no rows.
     int numInterfaces = 2;
     try{
    	 if(device.getDeviceHashMapDataSNMP().containsKey("mpdhoipNumUplinkPorts.0"))
    		 numInterfaces = Integer.parseInt(device.getDeviceHashMapDataSNMP().get("mpdhoipNumUplinkPorts.0"));
     }catch (NumberFormatException nfe){
    	 numInterfaces = 2;
     }
     //set the rows
	  String[] keys = new String[] {"uplNum.0.","uplDescription.0.","uplConnector.0.","uplMode.0.","uplsignalType.0.","uplsignalStatus.0.","uplsignalTrap.0."};
      // Ports are numbered from 1, so the keys end in 1..numInterfaces.
      for(int i=1; i <= numInterfaces;i++){
	 	TableItem ti = new TableItem(modulesTable,SWT.NONE);
	 	for (int j=0;j < keys.length;j++){
	 		String add = i+"";
	 		// Columns 4 and up (signal type, status, trap) carry an extra ".1": for port 2 the
	 		// keys are "uplNum.0.2" but "uplsignalType.0.2.1".
	 		if(j >= 4)
	 			add = i+".1";

	 		if(device.getDeviceHashMapDataSNMP().containsKey(keys[j]+add)){
	 	      ti.setText(j,SelvevioMibDataResolver.ipMuxTdmMuxDataResolver(device.getDeviceHashMapDataSNMP().get(keys[j]+add),keys[j]+add,device.getDeviceType()));
	 		}else{
	 		  ti.setText(j,ApplicationLogic.getApplicationLogicInstance().bundle.getString("info.txt23"));
	 		}

	 	}
	 }

     // Packing runs after the rows exist, so each column fits its widest cell as well as its
     // header.
     for(int i=0;i < modulesTable.getColumnCount();i++){
        modulesTable.getColumn(i).pack();
     }

     cTabFolderItem.setControl(modulesTable);

  }
}
