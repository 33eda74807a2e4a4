package com.selvevio.TMv2;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceList.DevicesList;
import com.selvevio.deviceOperationLogic.DeviceTypeAndStatus;
import com.selvevio.gui.GuiDisplay;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.eclipse.swt.graphics.Image;

public class TopologyManager {

	private static Image mapIcon=null, mapIconGray=null, offMapNotLinkedIcon=null, offMapLinkedIcon=null, deviceIcon=null, deviceRmIcon=null, openUpIcon=null;
	
	static {
		// Each icon is loaded once per class. A missing resource leaves its field null. An
		// IOException from close skips every icon after it, leaving those null too.
		try
		{
			InputStream is;
			
			is=TopologyManager.class.getResourceAsStream("/images/topology_manager/default.gif");
			if (is!=null) {
				deviceIcon=new Image(GuiDisplay.getDisplayInstance(), is);
				is.close();
			}
			
			is=TopologyManager.class.getResourceAsStream("/images/topology_manager/default_rm.gif");
			if (is!=null) {
				deviceRmIcon=new Image(GuiDisplay.getDisplayInstance(), is);
				is.close();
			}
	
			is=TopologyManager.class.getResourceAsStream("/images/topology_manager/map_icon.gif");
			if (is!=null) {
				mapIcon=new Image(GuiDisplay.getDisplayInstance(), is);
				is.close();
			}
	
			is=TopologyManager.class.getResourceAsStream("/images/topology_manager/map_icon_gray.gif");
			if (is!=null) {
				mapIconGray=new Image(GuiDisplay.getDisplayInstance(), is);
				is.close();
			}
	
			is=TopologyManager.class.getResourceAsStream("/images/topology_manager/off_map.png");
			if (is!=null) {
				offMapNotLinkedIcon=new Image(GuiDisplay.getDisplayInstance(), is);
				is.close();
			}
			
			is=TopologyManager.class.getResourceAsStream("/images/topology_manager/off_map_linked.png");
			if (is!=null) {
				offMapLinkedIcon=new Image(GuiDisplay.getDisplayInstance(), is);
				is.close();
			}
				
			is=TopologyManager.class.getResourceAsStream("/images/topology_manager/open_up.gif");
			if (is!=null) {
				openUpIcon=new Image(GuiDisplay.getDisplayInstance(), is);
				is.close();
			}
		}
		catch (IOException e) {}
	
	}

	private boolean vlanMode = false;
	
	private int showVlan=-1;
	
	/**
	 * Resolves string port identifier to zero-based absolute port index for the specific device type. 
	 */
	private int resolvePortId(String sourceDeviceIp, String sourceTopologyPortId)
	{
		// Stray CR/LF would break both the device lookup by IP and the number parsing. Both
		// arguments must be non-null.
		sourceDeviceIp = sourceDeviceIp.replaceAll("\n", "").replaceAll("\r", "");
		sourceTopologyPortId = sourceTopologyPortId.replaceAll("\n", "").replaceAll("\r", "");

		// Port ids of the form "Port N"
		if (sourceTopologyPortId.contains("Port") && DevicesList.getDevicesListInstance().getDeviceObject(sourceDeviceIp) != null && DevicesList.getDevicesListInstance().getDeviceObject(sourceDeviceIp).getDeviceType() == 100)
		{
			try
			{
				// "Port 3" gives 2. The "Port" prefix is only honoured for type 100.
				return Integer.parseInt(sourceTopologyPortId.replaceAll("Port", "").replaceAll(" ", "")) - 1;
			}
			catch (Exception excp)
			{
				return -1;
			}
		}
		else if (sourceTopologyPortId.matches("\\d+/\\d+") && DevicesList.getDevicesListInstance().containsDevice(sourceDeviceIp) && DevicesList.getDevicesListInstance().getDeviceObject(sourceDeviceIp) != null && DevicesList.getDevicesListInstance().getDeviceObject(sourceDeviceIp).getDeviceType() == 110)
		{
			int portIdx;
			String[] tmp = sourceTopologyPortId.split("/");

			if (tmp.length == 2)
				{
					try
					{
						int moduleNo = Integer.parseInt(tmp[0]);
						portIdx = Integer.parseInt(tmp[1]);

						if (moduleNo < 3)
							{
								// Module 1 is one-based ("1/4" gives 3) and module 2 keeps its
								// number ("2/4" gives 4). Module 0 or a negative module gives -1.
								switch (moduleNo)
									{
										case 1:
											portIdx = portIdx - 1;
											break;
										case 2:
											break; // nothing changes
										default:
											return -1;
									}
							}
						else if (moduleNo >= 3)
							{
								// each further module adds six ports
								portIdx = portIdx + (moduleNo - 2) * 6;
							}
					}
					catch (Exception e)
					{
						return -1;
					}
				}
				else
					return -1;
			return portIdx;
		}
		else if (sourceTopologyPortId.matches("^.*\\d+/\\d+.*$") && DevicesList.getDevicesListInstance().containsDevice(sourceDeviceIp) && DevicesList.getDevicesListInstance().getDeviceObject(sourceDeviceIp) != null && (DevicesList.getDevicesListInstance().getDeviceObject(sourceDeviceIp).getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400980M ||
			DevicesList.getDevicesListInstance().getDeviceObject(sourceDeviceIp).getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400981M ||
			DevicesList.getDevicesListInstance().getDeviceObject(sourceDeviceIp).getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS657308PMX ||
			DevicesList.getDevicesListInstance().getDeviceObject(sourceDeviceIp).getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_L2_IND_8x1G_RJ_2x1G_SFP ||
			DevicesList.getDevicesListInstance().getDeviceObject(sourceDeviceIp).getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_L2_DESK_8x1G_RJ_2x1G_SFP ||
			DevicesList.getDevicesListInstance().getDeviceObject(sourceDeviceIp).getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400990M))
		{
			int portIdx;
			// Port ids that contain a "module/port" pair somewhere in the text
			Pattern pattern = Pattern.compile("^.*(\\d+/\\d+).*$");
			Matcher matcher = pattern.matcher(sourceTopologyPortId);
			
			if (matcher.matches())
			{
				sourceTopologyPortId = matcher.group(1);
				String[] tmp = sourceTopologyPortId.split("/");
				
				if (tmp.length == 2)
				{
					try
					{
						int moduleNo = Integer.parseInt(tmp[0]);
						portIdx = Integer.parseInt(tmp[1]);

						if (moduleNo == 0)
							portIdx = portIdx - 1;
						else
							portIdx = portIdx - 1;
					}
					catch (Exception e)
					{
						return -1;
					}
				}
				else
					return -1;
				return portIdx;
			}
			else
			{
				return -1;
			}
		}
		else if (DevicesList.getDevicesListInstance().containsDevice(sourceDeviceIp) && DevicesList.getDevicesListInstance().getDeviceObject(sourceDeviceIp) != null && (DevicesList.getDevicesListInstance().getDeviceObject(sourceDeviceIp).getDeviceType() == DeviceTypeAndStatus.SNMP_NON_SELVEVIO || DevicesList.getDevicesListInstance().getDeviceObject(sourceDeviceIp).getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_MS653410MX))
			{
				DeviceObject remoteDevice = DevicesList.getDevicesListInstance().getDeviceObject(sourceDeviceIp);
				
				if (remoteDevice.getDeviceHashMapDataSNMP() != null)
				{
					try
					{
						// Look for the port index in the LLDP mib
						Iterator<String> keysIterator = remoteDevice.getDeviceHashMapDataSNMP().keySet().iterator();
						String oid;

						while (keysIterator.hasNext())
						{
							oid = keysIterator.next();
							
							if (oid.startsWith(".1.0.8802.1.1.2.1.3.7.1.3."))
							{
								if (remoteDevice.getDeviceHashMapDataSNMP().get(oid).equals(sourceTopologyPortId))
								{
									// found the port id
									int portIndex = Integer.parseInt(oid.replace(".1.0.8802.1.1.2.1.3.7.1.3.", ""));
									return portIndex - 1;									
								}
							}
						}
					}
					catch (Exception e)
					{
						return -1;
					}
				}
			}
		else
		{
				// port is only a single number
				try
				{
					int portNo = Integer.parseInt(sourceTopologyPortId);
					
					return portNo - 1;
				}
				catch (Exception excp)
				{
					return -1;
				}
			}

		// Reached only from the LLDP branch, when there is no SNMP data or no entry's value equals
		// the port id.
		return -1;
	}

	public void setVlanMode(boolean vlanMode) {
		this.vlanMode = vlanMode;
	}

	public void setShowVlan(int vlan) {
		this.showVlan = vlan;
	}
}
