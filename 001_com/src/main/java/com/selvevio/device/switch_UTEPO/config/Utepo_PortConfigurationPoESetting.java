/*
 * Builds the PoE page of a Utepo configuration window from the device's cached SNMP values, keyed
 * by OID. The device type picks an extra OID segment, so one layout fits several switch models.
 * Each editable widget carries its OID, plus a value type or value map, and is handed to the base
 * window in lists through addSnmpWidgetsList. There are two parts: three switch-wide power fields,
 * then one table row per PoE port. applyAction has an empty body here.
 */
package com.selvevio.device.switch_UTEPO.config;

import com.selvevio.device.switch_UTEPO.tools.UtepoHelper;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceOperationLogic.DeviceTypeAndStatus;

import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

/**
 * This class provides access to the configuration page of the Switch UTEPO PoE settings.
 */
public class Utepo_PortConfigurationPoESetting extends Utepo_ConfigurationWindow
{
	/**
	 * constructor for PoE setting page
	 * @param device - the associated device object for which the window 
	 * 			should be generated
	 * @param name - the name of the window
	 */
	public Utepo_PortConfigurationPoESetting( DeviceObject device, String name )
	{
		super( device, name );
	}
	
	/**
	 * generates window content
	 */
	@Override
	protected void createWindowContent()
	{
		// This is the device's map of OID to value; any OID not in it is shown as "-".
		HashMap<String, String> data = device.getDeviceHashMapDataSNMP();
		contentComposite.setLayout( new GridLayout( 1, false ) );
		Group grp;
		
		ArrayList<Widget> snmpWidgetsList = new ArrayList<Widget>(); // All the widgets for this page
		
		grp =createSingleObjectsGroup("Power setting");
		
		Label l = new Label( grp, SWT.NONE );
		l.setText( "Power provided" );
		l.setLayoutData( new GridData( SWT.BEGINNING, SWT.CENTER, false, false ) );

		// Only the two listed model groups get a segment; any other device type keeps the empty
		// string, so its OIDs end straight after the UtepoHelper part.
		String deviceSepcific = "";
		if(DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400980M == device.getDeviceType() || 
				DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS657308PMX == device.getDeviceType() ||
				DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400981M == device.getDeviceType() ||
				DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400990M == device.getDeviceType())
		{
			deviceSepcific = ".3.5.1";
		}
		else if(DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_L2_IND_8x1G_RJ_2x1G_SFP == device.getDeviceType() ||
				DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_L2_DESK_8x1G_RJ_2x1G_SFP == device.getDeviceType())
		{
			deviceSepcific = ".4.1.1";
		}
			
		// For an MS400980M the OID is ".1.3.6.1.4.1.3181.10.120." + getSnmpOID(device) + ".3.5.1"
		// + ".1.0". The next two fields change only the ".1.0" ending, to ".2.0" and ".3.0".
		String oid = ".1.3.6.1.4.1.3181.10.120."+UtepoHelper.getSnmpOID(device) + deviceSepcific + ".1.0";
		Text txt = new Text( grp, SWT.BORDER );
		txt.setText( data.getOrDefault(oid, "-") );
		GridData gd = new GridData( SWT.BEGINNING, SWT.CENTER, false, false );
		gd.widthHint = 70;
		txt.setLayoutData( gd );
		// The full OID and the "i" type tag are stored on the widget itself; this method keeps no
		// other record of which field maps to which variable.
		txt.setData( "oid", oid );
		txt.setData( "type", "i" );
		snmpWidgetsList.add( txt );
		
		l = new Label( grp, SWT.NONE );
		l.setText( "Overload limit" );
		l.setLayoutData( new GridData( SWT.BEGINNING, SWT.CENTER, false, false ) );
		oid = ".1.3.6.1.4.1.3181.10.120."+UtepoHelper.getSnmpOID(device) + deviceSepcific + ".2.0";
		txt = new Text( grp, SWT.BORDER );
		txt.setText( data.getOrDefault(oid, "-") );
		gd = new GridData( SWT.BEGINNING, SWT.CENTER, false, false );
		gd.widthHint = 70;
		txt.setLayoutData( gd );
		txt.setData( "oid", oid );
		txt.setData( "type", "i" );
		snmpWidgetsList.add( txt );
		
		l = new Label( grp, SWT.NONE );
		l.setText( "Reserved rate" );
		l.setLayoutData( new GridData( SWT.BEGINNING, SWT.CENTER, false, false ) );
		oid = ".1.3.6.1.4.1.3181.10.120."+UtepoHelper.getSnmpOID(device) + deviceSepcific + ".3.0";
		txt = new Text( grp, SWT.BORDER );
		txt.setText( data.getOrDefault(oid, "-") );
		gd = new GridData( SWT.BEGINNING, SWT.CENTER, false, false );
		gd.widthHint = 70;
		txt.setLayoutData( gd );
		txt.setData( "oid", oid );
		txt.setData( "type", "i" );
		snmpWidgetsList.add( txt );
		
		// The three power fields are registered here as one list, separate from the port table
		// lists below.
		addSnmpWidgetsList(snmpWidgetsList);

		// The table segment is the scalar segment without its last part: ".3.5" instead of
		// ".3.5.1" and ".4.1" instead of ".4.1.1". ".3.2.1" is then appended to form the entry
		// OID.
		deviceSepcific = "";
		if(DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400980M == device.getDeviceType() || 
				DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS657308PMX == device.getDeviceType() ||
				DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400981M == device.getDeviceType() ||
				DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400990M == device.getDeviceType())
		{
			deviceSepcific = ".3.5";
		}
		else if(DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_L2_IND_8x1G_RJ_2x1G_SFP == device.getDeviceType() ||
				DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_L2_DESK_8x1G_RJ_2x1G_SFP == device.getDeviceType())
		{
			deviceSepcific = ".4.1";
		}
			
		String tableEntryOid = ".1.3.6.1.4.1.3181.10.120."+UtepoHelper.getSnmpOID(device) + deviceSepcific + ".3.2.1";
		String[] tableHeaders = {"Port","Port Mark","Power Limit [0-30W]","Priority","PoE Status"};
		grp =createTableGroup("Port Control",tableHeaders);
		ArrayList<Widget> snmpWidgetsListPortSettings = new ArrayList<Widget>(); // All the widgets for port settings
		ArrayList<Widget> snmpWidgetsListPortSettingsOnOff = new ArrayList<Widget>(); // All the widgets for port settings On/Off
		// Row count comes from getPoeIfNumber; if it is zero, only the table headers appear.
		int tableLength = UtepoHelper.getPoeIfNumber(device);
		for(int i = 0; i < tableLength; i++)
		{
			int colIdx = 1;
			int rowIdx = i+1;
			// colIdx is post-incremented, so each OID is entry + "." + column + "." + row. For row
			// 2 this gives tableEntryOid + ".1.2", then ".2.2", and so on.
			oid = tableEntryOid + "." + colIdx++ + "." + rowIdx;
			l = new Label( grp, SWT.NONE );
			l.setText( String.valueOf(rowIdx) );
			l.setLayoutData( new GridData( SWT.BEGINNING, SWT.CENTER, false, false ) );
			// The port cell shows the row number, not a device value, and is not added to any
			// widget list.
			l.setData( "oid", oid );
			
			oid = tableEntryOid + "." + colIdx++ + "." + rowIdx;
			l = new Label( grp, SWT.NONE );
			l.setText( data.getOrDefault(oid, "-") );
			l.setLayoutData( new GridData( SWT.BEGINNING, SWT.CENTER, false, false ) );
			l.setData( "oid", oid );
			
			// The power limit field uses column 4; column 3 gets no widget.
			oid = tableEntryOid + "." + colIdx++ + "." + rowIdx;
			oid = tableEntryOid + "." + colIdx++ + "." + rowIdx;
			txt = new Text( grp, SWT.BORDER );
			txt.setText( data.getOrDefault(oid, "-") );
			gd = new GridData( SWT.BEGINNING, SWT.CENTER, false, false );
			gd.widthHint = 70;
			txt.setLayoutData( gd );
			txt.setData( "oid", oid );
			txt.setData( "type", "i" );
			snmpWidgetsListPortSettings.add( txt );
			
			String[] values = new String[] { "low", "middle", "high" };
			// The null valuesMap is passed to findIntValueIndex and also stored on the combo. A
			// missing value is looked up as "-1".
			int[] valuesMap =  null;
			
			// Column 5 holds the priority, offered as low, middle or high.
			oid = tableEntryOid + "." + colIdx++ + "." + rowIdx;
			int selectIdx  = UtepoHelper.findIntValueIndex(data.getOrDefault(oid, "-1"), valuesMap);
			
			Combo combo = new Combo( grp, SWT.READ_ONLY );
			combo.setItems( values );
			combo.setData( "valuesMap", valuesMap );
			combo.select( selectIdx );
			combo.setLayoutData( new GridData( SWT.BEGINNING, SWT.CENTER, false, false ) );
			combo.setData( "oid", oid );
			snmpWidgetsListPortSettings.add( combo );
			
			values = new String[] { "off", "on" };
			valuesMap =  null;
			
			// Column 6 holds the PoE on/off status, and its combo goes to its own list.
			oid = tableEntryOid + "." + colIdx++ + "." + rowIdx;
			selectIdx  = UtepoHelper.findIntValueIndex(data.getOrDefault(oid, "-1"), valuesMap);
			
			combo = new Combo( grp, SWT.READ_ONLY );
			combo.setItems( values );
			combo.setData( "valuesMap", valuesMap );
			combo.select( selectIdx );
			combo.setLayoutData( new GridData( SWT.BEGINNING, SWT.CENTER, false, false ) );
			combo.setData( "oid", oid );
			snmpWidgetsListPortSettingsOnOff.add( combo );
		}
		// The on/off combos and the other port widgets are passed as two separate lists, with the
		// on/off list first.
		addSnmpWidgetsList(snmpWidgetsListPortSettingsOnOff);
		addSnmpWidgetsList(snmpWidgetsListPortSettings);
	}

	@Override
	protected void applyAction() {
	}
}
