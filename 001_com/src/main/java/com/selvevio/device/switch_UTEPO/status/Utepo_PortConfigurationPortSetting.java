/*
 * Builds the port setting panel as one port table passed to the inherited createPortTable. Both
 * recognised device families read the same table entry OID, .3.1.2.1 after the device segment, but
 * declare different columns. The first family has seven columns and the second has nine, adding an
 * Idx column and a port type. Other device types get no table.
 */
package com.selvevio.device.switch_UTEPO.status;

import com.selvevio.device.switch_UTEPO.tools.UtepoHelper;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceOperationLogic.DeviceTypeAndStatus;

import org.eclipse.swt.widgets.Composite;

public class Utepo_PortConfigurationPortSetting  extends Utepo_StatusPanel {

  public  Utepo_PortConfigurationPortSetting(DeviceObject deviceObject, String deviceIpAddress) 	{	
	  super(deviceObject, deviceIpAddress);
  }

  protected void createPanelContent(DeviceObject deviceObject, Composite parent) {
	  if((deviceObject.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400980M) ||
			  (deviceObject.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS657308PMX)||
			  (deviceObject.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400981M)||
			  (deviceObject.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400990M))	{

				String groupName="";      

				String tableEntryOid=".1.3.6.1.4.1.3181.10.120."+UtepoHelper.getSnmpOID(deviceObject)	+".3.1.2.1";

				int startingIndex=2;

				// Seven headers paired by position with seven types: Port as integer, Port Mark
				// and Current Status as display strings, the remaining settings as integers.
				String[] keyValueNames={"Port","Port Mark", "Current Status", "Port Speed", "Port Duplex", "Traffic Control", "Port State"};

				UtepoHelper.SNMP_OBJECT_TYPE[] dataTypesArray=new UtepoHelper.SNMP_OBJECT_TYPE[]{UtepoHelper.SNMP_OBJECT_TYPE.INTEGER, UtepoHelper.SNMP_OBJECT_TYPE.DISPLAYSTRING,
						UtepoHelper.SNMP_OBJECT_TYPE.DISPLAYSTRING, UtepoHelper.SNMP_OBJECT_TYPE.INTEGER,
						UtepoHelper.SNMP_OBJECT_TYPE.INTEGER, UtepoHelper.SNMP_OBJECT_TYPE.INTEGER, UtepoHelper.SNMP_OBJECT_TYPE.INTEGER};

				createPortTable(groupName, tableEntryOid, startingIndex,
						keyValueNames, UtepoHelper.getIfNumber(deviceObject), dataTypesArray );

	  }
  else if ((deviceObject.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_L2_IND_8x1G_RJ_2x1G_SFP)||	
		(deviceObject.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_L2_DESK_8x1G_RJ_2x1G_SFP) ){

			String groupName="";      

			String tableEntryOid=".1.3.6.1.4.1.3181.10.120."+UtepoHelper.getSnmpOID(deviceObject)+".3.1.2.1";

			int startingIndex=2;

			// Nine headers and nine types, where Port is read as a display string rather than an
			// integer. A column added or removed here must be changed at the same position in the
			// types array.
			String[] keyValueNames={"Idx","Port","Port Description","Current Status","Port Type","Port Speed","Port Duplex","Flow Control","Port State"};

			UtepoHelper.SNMP_OBJECT_TYPE[] dataTypesArray=new UtepoHelper.SNMP_OBJECT_TYPE[]{UtepoHelper.SNMP_OBJECT_TYPE.INTEGER, UtepoHelper.SNMP_OBJECT_TYPE.DISPLAYSTRING, UtepoHelper.SNMP_OBJECT_TYPE.DISPLAYSTRING,
					UtepoHelper.SNMP_OBJECT_TYPE.DISPLAYSTRING, UtepoHelper.SNMP_OBJECT_TYPE.INTEGER,
					UtepoHelper.SNMP_OBJECT_TYPE.INTEGER, UtepoHelper.SNMP_OBJECT_TYPE.INTEGER, UtepoHelper.SNMP_OBJECT_TYPE.INTEGER, UtepoHelper.SNMP_OBJECT_TYPE.INTEGER};

			// The row count again comes from UtepoHelper.getIfNumber, and startingIndex 2 is
			// passed as in the first branch.
			createPortTable(groupName, tableEntryOid, startingIndex,
					keyValueNames, UtepoHelper.getIfNumber(deviceObject), dataTypesArray );

					    
			
	    }
  }  
  


}
