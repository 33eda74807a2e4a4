/*
 * Builds the PoE status panel from three sections passed to methods inherited from
 * Utepo_StatusPanel: a "Power setting" label/value grid, a "Power status" grid and a "Port status
 * and control" port table. Two device families are handled with the same labels and value types.
 * They differ only in their OID roots, .3.5.x for the first family and .4.1.x for the second.
 * Other device types get no content. The table's row count comes from UtepoHelper.getPoeIfNumber
 * rather than the general interface count.
 */
package com.selvevio.device.switch_UTEPO.status;

import com.selvevio.device.switch_UTEPO.tools.UtepoHelper;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceOperationLogic.DeviceTypeAndStatus;

import org.eclipse.swt.widgets.Composite;

public class Utepo_PortConfigurationPoESetting  extends Utepo_StatusPanel {

  public  Utepo_PortConfigurationPoESetting(DeviceObject deviceObject, String deviceIpAddress) 	{	
	  super(deviceObject, deviceIpAddress);
  }

  protected void createPanelContent(DeviceObject deviceObject, Composite parent) {
	  if((deviceObject.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400980M) ||
			  (deviceObject.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS657308PMX)||
			  (deviceObject.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400981M)||
			  (deviceObject.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400990M))	{
		  
		  // Three labels and three types, paired by position. The grid OIDs end in a dot, unlike
		  // the table entry OID further down.
		  String[] keyValueNames={"Power provided [W]","Overload limit [%]","Reserved rate [%]"};
		    
		    UtepoHelper.SNMP_OBJECT_TYPE[] dataTypesArray=new UtepoHelper.SNMP_OBJECT_TYPE[]{UtepoHelper.SNMP_OBJECT_TYPE.INTEGER, UtepoHelper.SNMP_OBJECT_TYPE.INTEGER, UtepoHelper.SNMP_OBJECT_TYPE.INTEGER};
			
		      String mibTreeSnmpOid=".1.3.6.1.4.1.3181.10.120."+UtepoHelper.getSnmpOID(deviceObject)+".3.5.1.";
		      
		      createLabelValueGrid("Power setting", mibTreeSnmpOid, keyValueNames, dataTypesArray);     
		      
		      
		      String[] keyValueNames2={"Consumed [W]","Remaining [W]","Reserved [W]","Provided [W]"};
		      
			    // dataTypesArray is reassigned for each section, so every grid or table call must
			    // receive the array built just before it. The first three status values are read
			    // as HEXSTRING and Provided as INTEGER.
			    dataTypesArray=new UtepoHelper.SNMP_OBJECT_TYPE[]{UtepoHelper.SNMP_OBJECT_TYPE.HEXSTRING, UtepoHelper.SNMP_OBJECT_TYPE.HEXSTRING,
			    		UtepoHelper.SNMP_OBJECT_TYPE.HEXSTRING, UtepoHelper.SNMP_OBJECT_TYPE.INTEGER};
				
			
			    mibTreeSnmpOid=".1.3.6.1.4.1.3181.10.120."+UtepoHelper.getSnmpOID(deviceObject)+".3.5.2.";
			    
			    createLabelValueGrid("Power status", mibTreeSnmpOid, keyValueNames2, dataTypesArray);
			    
			    String groupName="Port status and control";   

				String tableEntryOid=".1.3.6.1.4.1.3181.10.120."+UtepoHelper.getSnmpOID(deviceObject)+".3.5.3.2.1";

				int startingIndex=2;

				// Six headers match the six types below; Consumed is read as HEXSTRING, like the
				// power values in the status grid.
				String[] keyValueNames3={"Port","Port mark","Consumed [W]","Power limit [W]","Priority","Port status"};
				
				dataTypesArray=new UtepoHelper.SNMP_OBJECT_TYPE[]{UtepoHelper.SNMP_OBJECT_TYPE.INTEGER, UtepoHelper.SNMP_OBJECT_TYPE.DISPLAYSTRING, 
						    	UtepoHelper.SNMP_OBJECT_TYPE.HEXSTRING,UtepoHelper.SNMP_OBJECT_TYPE.INTEGER,UtepoHelper.SNMP_OBJECT_TYPE.INTEGER,UtepoHelper.SNMP_OBJECT_TYPE.INTEGER};
				
				// The row count is taken from getPoeIfNumber, not from the getIfNumber used by the
				// other port tables in this package.
				createPortTable(groupName, tableEntryOid, startingIndex, 
						keyValueNames3, UtepoHelper.getPoeIfNumber(deviceObject),dataTypesArray);
	      
	  }
	  else if ((deviceObject.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_L2_IND_8x1G_RJ_2x1G_SFP)||	
				(deviceObject.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_L2_DESK_8x1G_RJ_2x1G_SFP) )
	   {

		  String[] keyValueNames={"Power provided [W]","Overload limit [%]","Reserved rate [%]"};
		    
		    UtepoHelper.SNMP_OBJECT_TYPE[] dataTypesArray=new UtepoHelper.SNMP_OBJECT_TYPE[]{UtepoHelper.SNMP_OBJECT_TYPE.INTEGER, UtepoHelper.SNMP_OBJECT_TYPE.INTEGER, UtepoHelper.SNMP_OBJECT_TYPE.INTEGER};
			
		      // Same structure as the first branch, with the section roots moved to .4.1.1.,
		      // .4.1.2. and .4.1.3.2.1.
		      String mibTreeSnmpOid=".1.3.6.1.4.1.3181.10.120."+UtepoHelper.getSnmpOID(deviceObject)+".4.1.1.";
		      
		      createLabelValueGrid("Power setting", mibTreeSnmpOid, keyValueNames, dataTypesArray);    
		      
		      
		      
		      
		      String[] keyValueNames2={"Consumed [W]","Remaining [W]","Reserved [W]","Provided [W]"};
		      
			    dataTypesArray=new UtepoHelper.SNMP_OBJECT_TYPE[]{UtepoHelper.SNMP_OBJECT_TYPE.HEXSTRING, UtepoHelper.SNMP_OBJECT_TYPE.HEXSTRING,
			    		UtepoHelper.SNMP_OBJECT_TYPE.HEXSTRING, UtepoHelper.SNMP_OBJECT_TYPE.INTEGER};
			
			    mibTreeSnmpOid=".1.3.6.1.4.1.3181.10.120."+UtepoHelper.getSnmpOID(deviceObject)+".4.1.2.";
			    
			    createLabelValueGrid("Power status", mibTreeSnmpOid, keyValueNames2, dataTypesArray);
			    
			    
			    
			    String groupName="Port status and control";   

				String tableEntryOid=".1.3.6.1.4.1.3181.10.120."+UtepoHelper.getSnmpOID(deviceObject)+".4.1.3.2.1";

				int startingIndex=2;

				String[] keyValueNames3={"Port","Port mark","Consumed [W]","Power limit [W]","Priority","Port status"};
				
				dataTypesArray=new UtepoHelper.SNMP_OBJECT_TYPE[]{UtepoHelper.SNMP_OBJECT_TYPE.INTEGER, UtepoHelper.SNMP_OBJECT_TYPE.DISPLAYSTRING, 
						    	UtepoHelper.SNMP_OBJECT_TYPE.HEXSTRING,UtepoHelper.SNMP_OBJECT_TYPE.INTEGER,UtepoHelper.SNMP_OBJECT_TYPE.INTEGER,UtepoHelper.SNMP_OBJECT_TYPE.INTEGER};
				
				createPortTable(groupName, tableEntryOid, startingIndex, 
						keyValueNames3, UtepoHelper.getPoeIfNumber(deviceObject),dataTypesArray);	    
			
	    }
  }  
  


}
