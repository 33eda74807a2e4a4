/*
 * Builds a switch's status and configuration tabs by creating one object per topic and handing
 * each the shared tab folder, through createPanel or, for LLDP, createTextInfo. Every object gets
 * the same device, which is stored at construction, and all are created in the written order
 * during one createStatusPanels call. Four device types (MS400980M, MS657308PMX, MS400981M,
 * MS400990M) also get the MAC address table, link aggregation, 802.1P QoS and loopback protect
 * panels, while every other type gets only the unconditional ones.
 */
package com.selvevio.device.switch_UTEPO.status;

import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceOperationLogic.DeviceTypeAndStatus;

import org.eclipse.swt.custom.CTabFolder;

public class Utepo_StatusPanelFactory {

	
	 /**
	  * The device whose type selects the optional panels; it is also passed to each panel. It is
	  * not null-checked, so a null device fails at the first getDeviceType call at the latest.
	  */
	 private DeviceObject device;
	    /**
	     * The parent folder that every panel is created into; it is set once and reused for each
	     * call.
	     */
	    private CTabFolder cTabFolder;
	    
	    

	    
	    public Utepo_StatusPanelFactory(DeviceObject device, CTabFolder cTabFolder) {
	 		this.device = device;
	        this.cTabFolder = cTabFolder;
	    }
	    
	   
	    /**
	     * The four-model check is repeated before each optional panel. For MS400990M this makes
	     * thirteen creation calls, and any other type gets nine.
	     */
	    public void createStatusPanels() {
	            new Utepo_SystemStateSystemStatus(device, "System Information").createPanel(cTabFolder);
	            new Utepo_SystemStateTrafficStatistics(device, "Traffic Statistics").createPanel(cTabFolder);
	            if (device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400980M || device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS657308PMX  
	                || device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400981M || device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400990M) {
	            	// The MAC table comes between traffic statistics and port setting, and only
	            	// for the four listed models.
	            	new Utepo_SystemStateMACAddressTable(device, "MAC Address Table").createPanel(cTabFolder);
	            }
	            new Utepo_PortConfigurationPortSetting(device, "Port Setting").createPanel(cTabFolder);
	            new Utepo_PortConfigurationRateLimit(device, "Rate Limit").createPanel(cTabFolder);
	            new Utepo_PortConfigurationStormControl(device, "Storm Control").createPanel(cTabFolder);
	            new Utepo_PortConfigurationPortIsolation(device, "Port Isolation").createPanel(cTabFolder);
	            new Utepo_PortConfigurationPoESetting(device, "PoE Setting").createPanel(cTabFolder);
	           
	            
	            if (device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400980M || device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS657308PMX
	                || device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400981M || device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400990M) {
	            	 new Utepo_EthernetSwitchLinkAggregation(device, "Link Aggregation").createPanel(cTabFolder);
	            }
	          
	            new Utepo_EthernetSwitch8021QVLAN(device, "802.1Q VLAN").createPanel(cTabFolder);
	            
	            if (device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400980M || device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS657308PMX
	                || device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400981M || device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400990M) {
	            	 new Utepo_EthernetSwitch8021PQoS(device, "802.1P QoS").createPanel(cTabFolder);
	            }
	            // The LLDP object takes no constructor arguments; the device, the folder and a
	            // null third argument go to createTextInfo instead.
	            new Utepo_PortConfigurationLldpConfiguration().createTextInfo(device, cTabFolder, null);

	       
	            
	            if (device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400980M || device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS657308PMX
	                || device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400981M || device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400990M) {
	            	 // Loopback protect is the last creation call, again only for the four models.
	            	 new Utepo_ReliabilityLoopbackProtect(device, "Loopback Protect").createPanel(cTabFolder);
	            }
	            
	    }
}
