/*
 * Builds the port isolation panel as a single three-column port table (port, name, isolation type)
 * under entry path .3.4.1.1 after the device segment. Rows are counted by UtepoHelper.getIfNumber.
 * Unlike the sibling panels it does not check the device type, so every device gets the same
 * table.
 */
package com.selvevio.device.switch_UTEPO.status;

import com.selvevio.device.switch_UTEPO.tools.UtepoHelper;
import com.selvevio.deviceDataBeans.DeviceObject;

import org.eclipse.swt.widgets.Composite;

public class Utepo_PortConfigurationPortIsolation  extends Utepo_StatusPanel {

  public  Utepo_PortConfigurationPortIsolation(DeviceObject deviceObject, String deviceIpAddress) 	{	
	  super(deviceObject, deviceIpAddress);
  }

  protected void createPanelContent(DeviceObject deviceObject, Composite parent) {
	  
	  String groupName="";

		String tableEntryOid=".1.3.6.1.4.1.3181.10.120."+UtepoHelper.getSnmpOID(deviceObject)+".3.4.1.1";

		int startingIndex=2;

		String[] keyValueNames={"Port","Port Name","Isolation Type"};
		
		UtepoHelper.SNMP_OBJECT_TYPE[] dataTypesArray=new UtepoHelper.SNMP_OBJECT_TYPE[]{UtepoHelper.SNMP_OBJECT_TYPE.INTEGER, UtepoHelper.SNMP_OBJECT_TYPE.DISPLAYSTRING, UtepoHelper.SNMP_OBJECT_TYPE.INTEGER};
		
		createPortTable(groupName, tableEntryOid, startingIndex, 
				keyValueNames, UtepoHelper.getIfNumber(deviceObject),dataTypesArray);
	  
	
  }  
  


}
