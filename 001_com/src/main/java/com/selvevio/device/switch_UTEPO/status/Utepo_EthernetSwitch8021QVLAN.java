/*
 * Builds the 802.1Q VLAN status panel by choosing a port-table layout from the device type and
 * passing it to createPortTable, inherited from Utepo_StatusPanel. Two device families are
 * recognised. They share the same six columns and value types and differ only in the table entry
 * suffix (.4.2.1.1 versus .5.1.1.1), which is appended after the per-device segment from
 * UtepoHelper.getSnmpOID. A device of any other type gets no table.
 */
package com.selvevio.device.switch_UTEPO.status;

import com.selvevio.device.switch_UTEPO.tools.UtepoHelper;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceOperationLogic.DeviceTypeAndStatus;

import org.eclipse.swt.widgets.Composite;

/**
 * 802.1Q VLAN 
 *
 */
public class Utepo_EthernetSwitch8021QVLAN  extends Utepo_StatusPanel {

	public Utepo_EthernetSwitch8021QVLAN(DeviceObject deviceObject, String deviceIpAddress) {
		super(deviceObject, deviceIpAddress);

	}

	protected void createPanelContent(DeviceObject deviceObject, Composite parent) {

		// Device types are compared with ==, so only these four constants match here; any other
		// type falls through to the else-if below.
		if((deviceObject.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400980M) ||
				(deviceObject.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS657308PMX)||
				(deviceObject.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400981M)||
				(deviceObject.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400990M))	{

			String groupName="";      

			// The OID is built as fixed prefix + device segment + entry path, with no trailing
			// dot; for a segment "7" it would read ".1.3.6.1.4.1.3181.10.120.7.4.2.1.1".
			String tableEntryOid=".1.3.6.1.4.1.3181.10.120."+UtepoHelper.getSnmpOID(deviceObject)	+".4.2.1.1";

			int startingIndex=2;

			// Headers and dataTypesArray are parallel: entry i of each describes the same column,
			// so both must keep six entries in the same order.
			String[] keyValueNames={"Port","Port Mark", "Link Type", "PVID", "vlan-allowed", "vlan-untagged"};

			UtepoHelper.SNMP_OBJECT_TYPE[] dataTypesArray=new UtepoHelper.SNMP_OBJECT_TYPE[]{UtepoHelper.SNMP_OBJECT_TYPE.INTEGER, UtepoHelper.SNMP_OBJECT_TYPE.DISPLAYSTRING,
					UtepoHelper.SNMP_OBJECT_TYPE.INTEGER, UtepoHelper.SNMP_OBJECT_TYPE.INTEGER,
					UtepoHelper.SNMP_OBJECT_TYPE.DISPLAYSTRING, UtepoHelper.SNMP_OBJECT_TYPE.DISPLAYSTRING};

			// The row count comes from UtepoHelper.getIfNumber for this device; startingIndex 2
			// and the empty group name are passed through unchanged.
			createPortTable(groupName, tableEntryOid, startingIndex,
					keyValueNames, UtepoHelper.getIfNumber(deviceObject), dataTypesArray );
		}
		else if ((deviceObject.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_L2_IND_8x1G_RJ_2x1G_SFP)||	
				(deviceObject.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_L2_DESK_8x1G_RJ_2x1G_SFP) )
		{

			String groupName="";      

			String tableEntryOid=".1.3.6.1.4.1.3181.10.120."+UtepoHelper.getSnmpOID(deviceObject)+".5.1.1.1";

			int startingIndex=2;

			String[] keyValueNames={"Port","Port Mark", "Link Type", "PVID", "vlan-allowed", "vlan-untagged"};

			UtepoHelper.SNMP_OBJECT_TYPE[] dataTypesArray=new UtepoHelper.SNMP_OBJECT_TYPE[]{UtepoHelper.SNMP_OBJECT_TYPE.INTEGER, UtepoHelper.SNMP_OBJECT_TYPE.DISPLAYSTRING,
					UtepoHelper.SNMP_OBJECT_TYPE.INTEGER, UtepoHelper.SNMP_OBJECT_TYPE.INTEGER,
					UtepoHelper.SNMP_OBJECT_TYPE.DISPLAYSTRING, UtepoHelper.SNMP_OBJECT_TYPE.DISPLAYSTRING};

			createPortTable(groupName, tableEntryOid, startingIndex,
					keyValueNames, UtepoHelper.getIfNumber(deviceObject), dataTypesArray );

		}
	}

}
