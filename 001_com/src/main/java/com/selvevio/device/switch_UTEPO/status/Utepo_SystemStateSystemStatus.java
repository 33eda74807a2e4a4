/*
 * Fills the system-information tab with label/value grids whose values are read from SNMP objects,
 * and picks the grids and OID bases by device type. Each OID base joins a fixed prefix,
 * UtepoHelper.getSnmpOID(device) and a branch suffix. createLabelValueGrid receives that base with
 * a label list and a same-length list of SNMP value types. The models MS400980M, MS657308PMX,
 * MS400981M and MS400990M get system, memory and CPU grids, and the two L2 eight-port types get
 * system and time grids. Any other type gets no grid.
 */
package com.selvevio.device.switch_UTEPO.status;

import com.selvevio.device.switch_UTEPO.tools.UtepoHelper;
import com.selvevio.device.switch_UTEPO.tools.UtepoHelper.SNMP_OBJECT_TYPE;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceOperationLogic.DeviceTypeAndStatus;

import org.eclipse.swt.widgets.Composite;

public class Utepo_SystemStateSystemStatus extends Utepo_StatusPanel{

	/**
	 * Passes the device and the tab text unchanged to the base panel.
	 */
	public Utepo_SystemStateSystemStatus(DeviceObject device, String text) {
		super(device, text);
	}

	@Override
	protected void createPanelContent(DeviceObject device, Composite mainComposite) {

	
		 if (device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400980M || device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS657308PMX  
	                || device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400981M ||device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400990M ) {

			 String[] labelNames = {"Device Name",  "MAC Address", "Firmware Version", "Hardware Version", "System Time", "Up Time"};
			 // There is one type per label, matched by position: all six are HEXSTRING except Up
			 // Time, which is TIMETICKS.
			 UtepoHelper.SNMP_OBJECT_TYPE[] labelValues = {SNMP_OBJECT_TYPE.HEXSTRING, SNMP_OBJECT_TYPE.HEXSTRING,SNMP_OBJECT_TYPE.HEXSTRING,SNMP_OBJECT_TYPE.HEXSTRING,SNMP_OBJECT_TYPE.HEXSTRING, SNMP_OBJECT_TYPE.TIMETICKS};
			 String snmpObjectOID = ".1.3.6.1.4.1.3181.10.120." + UtepoHelper.getSnmpOID(device) + ".2.1.";
	         createLabelValueGrid("System State", snmpObjectOID, labelNames, labelValues);
	         
	     	labelNames = new String[] {"Memory Total", "Memory Used", "Memory Free", "Buffer"};
	    	labelValues = new SNMP_OBJECT_TYPE[] {SNMP_OBJECT_TYPE.HEXSTRING, SNMP_OBJECT_TYPE.HEXSTRING, SNMP_OBJECT_TYPE.HEXSTRING, SNMP_OBJECT_TYPE.HEXSTRING};		
	    	// The memory and CPU bases extend the system base with .7. and .8. If getSnmpOID
	    	// returned X, this line yields .1.3.6.1.4.1.3181.10.120.X.2.1.7.
	    	snmpObjectOID = ".1.3.6.1.4.1.3181.10.120." + UtepoHelper.getSnmpOID(device) + ".2.1.7.";
	        createLabelValueGrid("Memory Information", snmpObjectOID, labelNames, labelValues);
	        
	    	labelNames = new String[] {"Microprocessor", "System Frequency", "System Feature", "System Description"};
	    	labelValues = new SNMP_OBJECT_TYPE[] {SNMP_OBJECT_TYPE.HEXSTRING, SNMP_OBJECT_TYPE.HEXSTRING, SNMP_OBJECT_TYPE.HEXSTRING, SNMP_OBJECT_TYPE.HEXSTRING};		
	    	snmpObjectOID = ".1.3.6.1.4.1.3181.10.120." + UtepoHelper.getSnmpOID(device) + ".2.1.8.";
	        createLabelValueGrid("CPU Information", snmpObjectOID, labelNames, labelValues);
	                 
           
	    }else if (device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_L2_IND_8x1G_RJ_2x1G_SFP 
	    		|| device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_L2_DESK_8x1G_RJ_2x1G_SFP) {
	    	
	    	
	    	  String[] labelNames = {"Device Name", "Contact Information", "Contact Address", "MAC Address", "Hardware Version", "Firmware Version"};
			   UtepoHelper.SNMP_OBJECT_TYPE[] labelValues = {SNMP_OBJECT_TYPE.HEXSTRING, SNMP_OBJECT_TYPE.HEXSTRING,SNMP_OBJECT_TYPE.HEXSTRING,SNMP_OBJECT_TYPE.HEXSTRING,SNMP_OBJECT_TYPE.HEXSTRING, SNMP_OBJECT_TYPE.HEXSTRING};
	  		   // For these types the system grid reads the .2.2. branch and .2.1. holds the time
	  		   // grid, which is the reverse of the branch above, where .2.1. serves system state.
	  		   String snmpObjectOID = ".1.3.6.1.4.1.3181.10.120." + UtepoHelper.getSnmpOID(device) + ".2.2.";
		       createLabelValueGrid("System State", snmpObjectOID, labelNames, labelValues);	    
	  		   
	           labelNames = new String[] {"World Time Zone", "Auto adjust DST", "Time source", "NTP Server", "System Time", "Up Time" };
			   // Time zone, DST adjustment and time source are read as INTEGER, NTP server and
			   // system time as HEXSTRING, and up time as TIMETICKS.
			   labelValues = new SNMP_OBJECT_TYPE[] {SNMP_OBJECT_TYPE.INTEGER, SNMP_OBJECT_TYPE.INTEGER, SNMP_OBJECT_TYPE.INTEGER, SNMP_OBJECT_TYPE.HEXSTRING,SNMP_OBJECT_TYPE.HEXSTRING,SNMP_OBJECT_TYPE.TIMETICKS};
			   snmpObjectOID = ".1.3.6.1.4.1.3181.10.120." + UtepoHelper.getSnmpOID(device) + ".2.1.";
	           createLabelValueGrid("Time", snmpObjectOID, labelNames, labelValues);
	    }
	
	}
}
