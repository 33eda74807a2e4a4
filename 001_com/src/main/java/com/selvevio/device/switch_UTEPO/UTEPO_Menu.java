/*
 * Builds the right-click menu entries for one device node in the device tree by appending six
 * cascade items to the given tree menu: a settings submenu, then backup, restore, firmware update,
 * reload and factory default submenus. The settings submenu is built from top to bottom, and the
 * device type decides which sections get entries. Each enabled entry opens a configuration window
 * for the same device on the parent shell. Each of the five maintenance submenus offers three
 * scopes: the node's device alone, the matching devices under the node's parent, or the matching
 * devices in the whole device list. The chosen list is passed to a tool handler that opens its own
 * window. Whether each cascade can be used is decided once, when the menu is built, from the login
 * mode, the rights and the device status.
 */
package com.selvevio.device.switch_UTEPO;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.client_server.client.ClientLoginManager;
import com.selvevio.device.nonSelvevioSnmp.NonSelvevioDeviceSettingsWindow;
import com.selvevio.device.switch_UTEPO.config.Utepo_EthernetSwitch8021PQoS;
import com.selvevio.device.switch_UTEPO.config.Utepo_EthernetSwitch8021QVLAN;
import com.selvevio.device.switch_UTEPO.config.Utepo_EthernetSwitchLinkAggregation;
import com.selvevio.device.switch_UTEPO.config.Utepo_EthernetSwitchWrr;
import com.selvevio.device.switch_UTEPO.config.Utepo_IpServiceDhcpSnooping;
import com.selvevio.device.switch_UTEPO.config.Utepo_IpSetting;
import com.selvevio.device.switch_UTEPO.config.Utepo_PortConfigurationLldpConfiguration;
import com.selvevio.device.switch_UTEPO.config.Utepo_PortConfigurationPoESetting;
import com.selvevio.device.switch_UTEPO.config.Utepo_PortConfigurationPortIsolation;
import com.selvevio.device.switch_UTEPO.config.Utepo_PortConfigurationPortSettings;
import com.selvevio.device.switch_UTEPO.config.Utepo_PortConfigurationRateLimit;
import com.selvevio.device.switch_UTEPO.config.Utepo_PortConfigurationStormControl;
import com.selvevio.device.switch_UTEPO.config.Utepo_ReliabilityLoopbackProtect;
import com.selvevio.device.switch_UTEPO.config.Utepo_ReliabilityRapidSpanningTree;
import com.selvevio.device.switch_UTEPO.config.Utepo_SecurityConfiguration8021xAuthentication;
import com.selvevio.device.switch_UTEPO.config.Utepo_SecurityConfigurationAAA;
import com.selvevio.device.switch_UTEPO.config.Utepo_SecurityConfigurationDynamicAddress;
import com.selvevio.device.switch_UTEPO.config.Utepo_SystemManagementUserInterfaces;
import com.selvevio.device.switch_UTEPO.config.Utepo_SystemManagementUserSetting;
import com.selvevio.device.switch_UTEPO.config.Utepo_SystemTimeSetting;
import com.selvevio.device.switch_UTEPO.tools.ConfigurationFileHandler;
import com.selvevio.device.switch_UTEPO.tools.FactoryDefaultConfigurationHandler;
import com.selvevio.device.switch_UTEPO.tools.FirmwareFileHandler;
import com.selvevio.device.switch_UTEPO.tools.ReloadHandler;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceList.DevicesList;
import com.selvevio.deviceList.DevicesLogicTree.TreeNode;
import com.selvevio.deviceOperationLogic.DeviceTypeAndStatus;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

/**
 * Has no fields, so each getMenu call builds a fresh set of items and listeners that capture only
 * that call's own arguments.
 */
public class UTEPO_Menu {

	/**
	 * Adds items to treeMenu, which the caller owns and shows, and returns nothing. device is read
	 * for its type while the menu is built, so callers must pass a non-null device. treeNode,
	 * device and parentShell are final, and treeMenu must stay effectively final, because the
	 * anonymous listeners below capture them and use them when clicked, long after this method
	 * returns.
	 */
	public void getMenu(final TreeNode treeNode, final DeviceObject device, Menu treeMenu, final Shell parentShell) {
		
		ApplicationLogic al;
		// One variable is reused for every push item. Listeners therefore read the clicked widget
		// from the event, never from this variable, which by click time holds the last item
		// created.
		MenuItem item;
		
		// Shared application instance that supplies the resource bundle, the client-mode flag and
		// the admin login status used for labels and enable rules below.
		al = ApplicationLogic.getApplicationLogicInstance();
		
		// A CASCADE item shows a submenu only after setMenu links one to it, which is done after
		// all settings entries have been added.
		MenuItem settingsMenu = new MenuItem(treeMenu, SWT.CASCADE);
		// Only this label and the first settings entry come from the localized bundle. Every other
		// label in this method is a fixed English string.
		settingsMenu.setText(al.bundle.getString("popup.dev.txt2"));
		
		// Drop-down menus are created on parentShell, not on treeMenu. The parent item and the
		// menu are linked afterwards with setMenu.
		final Menu settingsSubmenu = new Menu (parentShell, SWT.DROP_DOWN);
		item = new MenuItem (settingsSubmenu, SWT.PUSH);
		item.setText (al.bundle.getString("popup.dev.txt26"));
		item.addSelectionListener (new SelectionAdapter () {
			public void widgetSelected (SelectionEvent e) {
				// Offered for every device type. It opens the general settings through
				// NonSelvevioDeviceSettingsWindow rather than through one of the config windows of
				// this package.
				NonSelvevioDeviceSettingsWindow gbeDesk = new NonSelvevioDeviceSettingsWindow();
				gbeDesk.displayGbEDeskSwitchDeviceWindow(parentShell, device); 
			} 
		} );
		// This separator divides the general entry from the first section heading for every type.
		new MenuItem (settingsSubmenu, SWT.SEPARATOR);
		// Only the L2 industrial and L2 desktop types get this System Configuraton section. All
		// other types go straight to the Port Configuraton heading below.
		if (device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_L2_IND_8x1G_RJ_2x1G_SFP
			|| device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_L2_DESK_8x1G_RJ_2x1G_SFP) {
			
			// disabled items act as section headings
			item = new MenuItem (settingsSubmenu, SWT.PUSH);
			item.setText ("System Configuraton");
			item.setEnabled (false);
			// Each section follows the same pattern: a disabled heading, a separator, its entries,
			// then a closing separator. Keep this pattern when adding a section so the layout
			// stays consistent.
			new MenuItem (settingsSubmenu, SWT.SEPARATOR);
			
			item = new MenuItem (settingsSubmenu, SWT.PUSH);
			item.setText ("IP Setting");
			item.addSelectionListener (new SelectionAdapter () {
				public void widgetSelected (SelectionEvent e) {
					// The clicked item's own label is passed to the window constructor, so
					// changing the menu text also changes the string the window receives. The
					// window is then opened on parentShell.
					Utepo_IpSetting win = new Utepo_IpSetting (device, ((MenuItem)e.widget).getText());
					win.openWindow(parentShell);
				} 
			} );

			item = new MenuItem (settingsSubmenu, SWT.PUSH);
			item.setText ("Time Setting");
			item.addSelectionListener (new SelectionAdapter () {
				public void widgetSelected (SelectionEvent e) {
					// Same pattern as IP Setting: the window is built from the device and the item
					// label, then opened on parentShell.
					Utepo_SystemTimeSetting win = new Utepo_SystemTimeSetting (device, ((MenuItem)e.widget).getText());
					win.openWindow(parentShell);
				} 
			} );
			
			new MenuItem (settingsSubmenu, SWT.SEPARATOR);
		}
		
		// This heading is added for every type, so Port Setting, Rate Limit, Storm Control, LLDP
		// and PoE always appear regardless of model.
		item = new MenuItem (settingsSubmenu, SWT.PUSH);
		item.setText ("Port Configuraton");
		item.setEnabled (false);
		new MenuItem (settingsSubmenu, SWT.SEPARATOR);
		
		item = new MenuItem (settingsSubmenu, SWT.PUSH);
		item.setText ("Port Setting");
		item.addSelectionListener (new SelectionAdapter () {
			public void widgetSelected (SelectionEvent e) {
				// Each click builds a new window object, so no state is kept between two openings
				// of the same entry.
				Utepo_PortConfigurationPortSettings win = new Utepo_PortConfigurationPortSettings (device, ((MenuItem)e.widget).getText());
				win.openWindow(parentShell);
			} 
		} );
		
		item = new MenuItem (settingsSubmenu, SWT.PUSH);
		item.setText ("Rate Limit");
		item.addSelectionListener (new SelectionAdapter () {
			public void widgetSelected (SelectionEvent e) {
				Utepo_PortConfigurationRateLimit win = new Utepo_PortConfigurationRateLimit (device, ((MenuItem)e.widget).getText());	
				win.openWindow(parentShell);
			} 
		} );
		
		item = new MenuItem (settingsSubmenu, SWT.PUSH);
		item.setText ("Storm Control");
		item.addSelectionListener (new SelectionAdapter () {
			public void widgetSelected (SelectionEvent e) {
				Utepo_PortConfigurationStormControl win = new Utepo_PortConfigurationStormControl (device, ((MenuItem)e.widget).getText());
				win.openWindow(parentShell);
			} 
		} );
		
		// This four-model check (MS400980M, MS657308PMX, MS400981M, MS400990M) appears again
		// before each optional block. A model added to this group must be added to every copy. The
		// L2 types fail it, so for them Port Isolation is left out.
		if (device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400980M
			|| device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS657308PMX
			|| device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400981M
				|| device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400990M){
			
			item = new MenuItem (settingsSubmenu, SWT.PUSH);
			item.setText ("Port Isolation");
			item.addSelectionListener (new SelectionAdapter () {
				public void widgetSelected (SelectionEvent e) {
					Utepo_PortConfigurationPortIsolation win = new Utepo_PortConfigurationPortIsolation (device, ((MenuItem)e.widget).getText());	
					win.openWindow(parentShell);
				} 
			} );
		}
		
		item = new MenuItem (settingsSubmenu, SWT.PUSH);
		item.setText ("LLDP Configuration");
		item.addSelectionListener (new SelectionAdapter () {
			public void widgetSelected (SelectionEvent e) {
				// LLDP uses a different entry point. A no-argument instance receives the shell and
				// the device through displayConfigWindow, so the item label is not passed.
				new Utepo_PortConfigurationLldpConfiguration().displayConfigWindow(parentShell, device);
			} 
		} );

		item = new MenuItem (settingsSubmenu, SWT.PUSH);
		item.setText ("PoE Setting");
		item.addSelectionListener (new SelectionAdapter () {
			public void widgetSelected (SelectionEvent e) {
				Utepo_PortConfigurationPoESetting win = new Utepo_PortConfigurationPoESetting (device, ((MenuItem)e.widget).getText());	
				win.openWindow(parentShell);
			} 
		} );
		// Closes the Port Configuraton section before the Ethernet Switch heading.
		new MenuItem (settingsSubmenu, SWT.SEPARATOR);
		
		item = new MenuItem (settingsSubmenu, SWT.PUSH);
		item.setText ("Ethernet Switch");
		item.setEnabled (false);
		new MenuItem (settingsSubmenu, SWT.SEPARATOR);
		
		// For the four models, Link Aggregation comes before 802.1Q VLAN. For the L2 types the
		// section starts directly with VLAN.
		if (device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400980M
			|| device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS657308PMX
			|| device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400981M
			|| device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400990M){
			
			item = new MenuItem (settingsSubmenu, SWT.PUSH);
			item.setText ("Link Aggregation");
			item.addSelectionListener (new SelectionAdapter () {
				public void widgetSelected (SelectionEvent e) {
					Utepo_EthernetSwitchLinkAggregation win = new Utepo_EthernetSwitchLinkAggregation (device, ((MenuItem)e.widget).getText());
					win.openWindow(parentShell);
				} 
			} );
			// Link Aggregation is created for the four models and then disabled. It therefore
			// appears greyed out, and SWT does not deliver selection events to it from this menu.
			item.setEnabled (false);
		}
		
		// 802.1Q VLAN is added for every type, so the Ethernet Switch section is never empty.
		item = new MenuItem (settingsSubmenu, SWT.PUSH);
		item.setText ("802.1Q VLAN");
		item.addSelectionListener (new SelectionAdapter () {
			public void widgetSelected (SelectionEvent e) {
				Utepo_EthernetSwitch8021QVLAN win = new Utepo_EthernetSwitch8021QVLAN (device, ((MenuItem)e.widget).getText());	
				win.openWindow(parentShell);
			} 
		} );
		
		// QoS and WRR are added only for the four models and come after VLAN in the menu.
		if (device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400980M
			|| device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS657308PMX
			|| device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400981M
			|| device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400990M){
			
			item = new MenuItem (settingsSubmenu, SWT.PUSH);
			item.setText ("802.1P QoS");
			item.addSelectionListener (new SelectionAdapter () {
				public void widgetSelected (SelectionEvent e) {
					Utepo_EthernetSwitch8021PQoS win = new Utepo_EthernetSwitch8021PQoS (device, ((MenuItem)e.widget).getText());	
					win.openWindow(parentShell);
				} 
			} );
			
			item = new MenuItem (settingsSubmenu, SWT.PUSH);
			item.setText ("WRR");
			item.addSelectionListener (new SelectionAdapter () {
				public void widgetSelected (SelectionEvent e) {
					Utepo_EthernetSwitchWrr win = new Utepo_EthernetSwitchWrr (device, ((MenuItem)e.widget).getText());
					win.openWindow(parentShell);
				} 
			} );
		}
		// Closes the Ethernet Switch section whether or not the optional entries were added.
		new MenuItem (settingsSubmenu, SWT.SEPARATOR);
		
		item = new MenuItem (settingsSubmenu, SWT.PUSH);
		item.setText ("IP Service");
		item.setEnabled (false);
		new MenuItem (settingsSubmenu, SWT.SEPARATOR);
		
		// Example: for an L2 desktop device this check fails. The IP Service heading is then
		// followed only by its own separator and the closing one below, leaving a heading with no
		// entries.
		if (device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400980M
			|| device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS657308PMX
			|| device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400981M
			|| device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400990M){
			
			item = new MenuItem (settingsSubmenu, SWT.PUSH);
			item.setText ("DHCP Snooping");
			item.addSelectionListener (new SelectionAdapter () {
				public void widgetSelected (SelectionEvent e) {
					Utepo_IpServiceDhcpSnooping win = new Utepo_IpServiceDhcpSnooping (device, ((MenuItem)e.widget).getText());	
					win.openWindow(parentShell);
				} 
			} );
		}
		new MenuItem (settingsSubmenu, SWT.SEPARATOR);
		
		item = new MenuItem (settingsSubmenu, SWT.PUSH);
		item.setText ("Security Configuration");
		item.setEnabled (false);
		new MenuItem (settingsSubmenu, SWT.SEPARATOR);
		
		// The four types are listed in a different order here, but the set is the same as in the
		// other checks, so the result matches them.
		if (device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS657308PMX
			|| device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400980M
			|| device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400981M
			|| device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400990M){
			
			item = new MenuItem (settingsSubmenu, SWT.PUSH);
			item.setText ("802.1x Authentication");
			item.addSelectionListener (new SelectionAdapter () {
				public void widgetSelected (SelectionEvent e) {
					// Each of these three security entries opens its own window for the same
					// device and passes its own label.
					Utepo_SecurityConfiguration8021xAuthentication win = new Utepo_SecurityConfiguration8021xAuthentication (device, ((MenuItem)e.widget).getText());	
					win.openWindow(parentShell);
				} 
			} );
			
			item = new MenuItem (settingsSubmenu, SWT.PUSH);
			item.setText ("AAA");
			item.addSelectionListener (new SelectionAdapter () {
				public void widgetSelected (SelectionEvent e) {
					Utepo_SecurityConfigurationAAA win = new Utepo_SecurityConfigurationAAA (device, ((MenuItem)e.widget).getText());	
					win.openWindow(parentShell);
				} 
			} );
			
			item = new MenuItem (settingsSubmenu, SWT.PUSH);
			item.setText ("Dynamic Address");
			item.addSelectionListener (new SelectionAdapter () {
				public void widgetSelected (SelectionEvent e) {
					Utepo_SecurityConfigurationDynamicAddress win = new Utepo_SecurityConfigurationDynamicAddress (device, ((MenuItem)e.widget).getText());	
					win.openWindow(parentShell);
				} 
			} );
		}
		new MenuItem (settingsSubmenu, SWT.SEPARATOR);
		
		item = new MenuItem (settingsSubmenu, SWT.PUSH);
		item.setText ("Reliability");
		item.setEnabled (false);
		new MenuItem (settingsSubmenu, SWT.SEPARATOR);
		
		// Rapid Spanning Tree and Loopback Protect exist only for the four models. Other types get
		// the Reliability heading alone.
		if (device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400980M
			|| device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS657308PMX
			|| device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400981M
			|| device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400990M){
			
			item = new MenuItem (settingsSubmenu, SWT.PUSH);
			item.setText ("Rapid Spanning Tree");
			item.addSelectionListener (new SelectionAdapter () {
				public void widgetSelected (SelectionEvent e) {
					Utepo_ReliabilityRapidSpanningTree win = new Utepo_ReliabilityRapidSpanningTree (device, ((MenuItem)e.widget).getText());
					win.openWindow(parentShell);
				} 
			} );
			
			item = new MenuItem (settingsSubmenu, SWT.PUSH);
			item.setText ("Loopback Protect");
			item.addSelectionListener (new SelectionAdapter () {
				public void widgetSelected (SelectionEvent e) {
					Utepo_ReliabilityLoopbackProtect win = new Utepo_ReliabilityLoopbackProtect (device, ((MenuItem)e.widget).getText());
					win.openWindow(parentShell);
				} 
			} );
		}
		new MenuItem (settingsSubmenu, SWT.SEPARATOR);
		
		item = new MenuItem (settingsSubmenu, SWT.PUSH);
		item.setText ("System Management");
		item.setEnabled (false);
		new MenuItem (settingsSubmenu, SWT.SEPARATOR);
		
		// The System Management block is the last part of the settings submenu. No closing
		// separator follows it, so the submenu ends with its last entry or with the heading's
		// separator.
		if (device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400980M
			|| device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS657308PMX
			|| device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400981M
			|| device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400990M){
			
			item = new MenuItem (settingsSubmenu, SWT.PUSH);
			item.setText ("User Interfaces");
			item.addSelectionListener (new SelectionAdapter () {
				public void widgetSelected (SelectionEvent e) {
					Utepo_SystemManagementUserInterfaces win = new Utepo_SystemManagementUserInterfaces (device, ((MenuItem)e.widget).getText());	
					win.openWindow(parentShell);
				} 
			} );

			item = new MenuItem (settingsSubmenu, SWT.PUSH);
			item.setText ("User Settings");
			item.addSelectionListener (new SelectionAdapter () {
				public void widgetSelected (SelectionEvent e) {
					Utepo_SystemManagementUserSetting win = new Utepo_SystemManagementUserSetting (device, ((MenuItem)e.widget).getText());	
					win.openWindow(parentShell);
				} 
			} );
		}
		
		// Links the fully built submenu to its cascade item. Entries added after this line would
		// still appear, because the menu object is shared, not copied.
		settingsMenu.setMenu(settingsSubmenu);
		// In client mode the edit rights come from ClientLoginManager; otherwise the admin login
		// status is used. Both cases also require a non-null device whose status is STATUS_OK.
		// Example: client mode with edit rights false disables the whole settings cascade even
		// when the status is STATUS_OK.
		settingsMenu.setEnabled((al.nmpClientMode ? ClientLoginManager.getInstance().getDeviceDataEditRights() : al.getAdminLoggedStatus()) && device != null && device.getDeviceStatus() == DeviceTypeAndStatus.STATUS_OK);
		
		
		// Backup cascade. Its three entries differ only in how they build the device list given to
		// ConfigurationFileHandler in backup mode.
		MenuItem backupFirmwareMenu = new MenuItem(treeMenu, SWT.CASCADE);
		backupFirmwareMenu.setText("Backup configuration");
		final Menu backupCfgSubmenu = new Menu (parentShell, SWT.DROP_DOWN);
		
			item = new MenuItem (backupCfgSubmenu, SWT.PUSH);
			item.setText ("This device only");
			item.addSelectionListener (new SelectionAdapter () {
				public void widgetSelected (SelectionEvent e) {
					// "This device only" wraps the node's device in a one-element list without
					// checking its type, unlike the group and all-devices scopes.
					ArrayList<DeviceObject> list = new ArrayList<DeviceObject>();
					list.add(device);
					// treeMenu.getShell() is read at click time, so the tool window's parent is
					// the shell of the tree menu, not necessarily parentShell.
					new ConfigurationFileHandler(ConfigurationFileHandler.MODE_BACKUP, list).openToolWindow(treeMenu.getShell());
				}
			} );
		
			item = new MenuItem (backupCfgSubmenu, SWT.PUSH);
			item.setText ("Devices from this group");
			item.addSelectionListener (new SelectionAdapter () {
				public void widgetSelected (SelectionEvent e) {
					// The list is filled by getChildDeviceNodesList as an out parameter, starting
					// from the parent of this node. It is read when clicked, so it reflects the
					// tree at that moment, not when the menu was built.
					ArrayList <TreeNode> childDeviceNodeList = new ArrayList <TreeNode> ();
					treeNode.getParentTreeNode().getChildDeviceNodesList(childDeviceNodeList);
					ArrayList<DeviceObject> updList = new ArrayList<DeviceObject>();
					for (TreeNode devNode : childDeviceNodeList){
						// Nodes with no device object are skipped. Only the four models and the
						// two L2 types are kept, so other device types in the same group are left
						// out of the batch.
						if (devNode.getDeviceObject() != null && (devNode.getDeviceObject().getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS657308PMX
							|| devNode.getDeviceObject().getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_L2_IND_8x1G_RJ_2x1G_SFP
							|| devNode.getDeviceObject().getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_L2_DESK_8x1G_RJ_2x1G_SFP
							|| devNode.getDeviceObject().getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400981M
							|| devNode.getDeviceObject().getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400990M
							|| devNode.getDeviceObject().getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400980M))
						{
							updList.add(devNode.getDeviceObject());
						}
					}
					// The filtered list can be empty if the group holds no matching devices. It is
					// passed to the handler unchanged.
					new ConfigurationFileHandler(ConfigurationFileHandler.MODE_BACKUP, updList).openToolWindow(treeMenu.getShell());
				}
			} );
		
			item = new MenuItem (backupCfgSubmenu, SWT.PUSH);
			item.setText ("All devices");
			item.addSelectionListener (new SelectionAdapter () {
				public void widgetSelected (SelectionEvent e) {
					// Reads every value of the logic tree's device map through the DevicesList
					// singleton at click time. Devices added after the menu was built are
					// therefore included. Null values are skipped by the check below.
					Collection <DeviceObject> devicesCollection = DevicesList.getDevicesListInstance().getLogicTree().getDevicesList().values();
					ArrayList<DeviceObject> updList = new ArrayList<DeviceObject>();
					for (DeviceObject dev : devicesCollection){
						// Same six-type filter as the group scope. Keep all twenty copies in this
						// method in step when a model is added.
						if (dev != null && (dev.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS657308PMX
							|| dev.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_L2_IND_8x1G_RJ_2x1G_SFP
							|| dev.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_L2_DESK_8x1G_RJ_2x1G_SFP
							|| dev.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400981M
							|| dev.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400990M
							|| dev.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400980M))
						{
							updList.add(dev);
						}
					}
					new ConfigurationFileHandler(ConfigurationFileHandler.MODE_BACKUP, updList).openToolWindow(treeMenu.getShell());
				}
			} );
		
		backupFirmwareMenu.setMenu(backupCfgSubmenu);

		// Unlike the other five cascades, backup is enabled without checking edit rights or admin
		// login. Only a non-null device with STATUS_OK is required.
		backupFirmwareMenu.setEnabled(device != null && device.getDeviceStatus() == DeviceTypeAndStatus.STATUS_OK);
	
		// Restore cascade. It builds the same three lists as backup but opens
		// ConfigurationFileHandler in restore mode.
		MenuItem restoreFirmwareMenu = new MenuItem(treeMenu, SWT.CASCADE);
		restoreFirmwareMenu.setText("Restore configuration");
		final Menu restoreCfgSubmenu = new Menu (parentShell, SWT.DROP_DOWN);
		
			item = new MenuItem (restoreCfgSubmenu, SWT.PUSH);
			item.setText ("This device only");
			item.addSelectionListener (new SelectionAdapter () {
				public void widgetSelected (SelectionEvent e) {
					ArrayList<DeviceObject> list = new ArrayList<DeviceObject>();
					list.add(device);
					// Only the mode constant differs from the matching backup entry. The handler's
					// mode decides the direction of the transfer.
					new ConfigurationFileHandler(ConfigurationFileHandler.MODE_RESTORE, list).openToolWindow(treeMenu.getShell());
				}
			} );
		
			item = new MenuItem (restoreCfgSubmenu, SWT.PUSH);
			item.setText ("Devices from this group");
			item.addSelectionListener (new SelectionAdapter () {
				public void widgetSelected (SelectionEvent e) {
					ArrayList <TreeNode> childDeviceNodeList = new ArrayList <TreeNode> ();
					// Same parent-group collection as backup, so the restore batch covers exactly
					// the devices the group backup would cover.
					treeNode.getParentTreeNode().getChildDeviceNodesList(childDeviceNodeList);
					ArrayList<DeviceObject> updList = new ArrayList<DeviceObject>();
						for (TreeNode devNode : childDeviceNodeList){
							if (devNode.getDeviceObject() != null && (devNode.getDeviceObject().getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS657308PMX
								|| devNode.getDeviceObject().getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_L2_IND_8x1G_RJ_2x1G_SFP
								|| devNode.getDeviceObject().getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_L2_DESK_8x1G_RJ_2x1G_SFP
								|| devNode.getDeviceObject().getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400981M
								|| devNode.getDeviceObject().getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400990M
								|| devNode.getDeviceObject().getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400980M))
							{
								updList.add(devNode.getDeviceObject());
							}
						}
					new ConfigurationFileHandler(ConfigurationFileHandler.MODE_RESTORE, updList).openToolWindow(treeMenu.getShell());
				}
			} );
		
			item = new MenuItem (restoreCfgSubmenu, SWT.PUSH);
			item.setText ("All devices");
			item.addSelectionListener (new SelectionAdapter () {
				public void widgetSelected (SelectionEvent e) {
					Collection <DeviceObject> devicesCollection = DevicesList.getDevicesListInstance().getLogicTree().getDevicesList().values();
					ArrayList<DeviceObject> updList = new ArrayList<DeviceObject>();
					for (DeviceObject dev : devicesCollection){
						if (dev != null && (dev.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS657308PMX
							|| dev.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_L2_IND_8x1G_RJ_2x1G_SFP
							|| dev.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_L2_DESK_8x1G_RJ_2x1G_SFP
							|| dev.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400981M
							|| dev.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400990M
							|| dev.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400980M))
						{
							updList.add(dev);
						}
					}
					// The all-devices restore list is filtered the same way as the backup list.
					// Nodes outside the six types are never included.
					new ConfigurationFileHandler(ConfigurationFileHandler.MODE_RESTORE, updList).openToolWindow(treeMenu.getShell());
				}
			} );
		
		restoreFirmwareMenu.setMenu(restoreCfgSubmenu);
		
		// Restore is gated by rights as well as device status, so a user who may back up can still
		// see restore disabled.
		restoreFirmwareMenu.setEnabled((al.nmpClientMode ? ClientLoginManager.getInstance().getDeviceDataEditRights() : al.getAdminLoggedStatus()) && device != null && device.getDeviceStatus() == DeviceTypeAndStatus.STATUS_OK);

		// Firmware update cascade. FirmwareFileHandler receives only the device list and takes no
		// mode constant.
		MenuItem firmwareUpdateMenu = new MenuItem(treeMenu, SWT.CASCADE);
		firmwareUpdateMenu.setText("Firmware update");
		final Menu updateFirmwareSubmenu = new Menu (parentShell, SWT.DROP_DOWN);
		
			item = new MenuItem (updateFirmwareSubmenu, SWT.PUSH);
			item.setText ("This device only");
			item.addSelectionListener (new SelectionAdapter () {
				public void widgetSelected (SelectionEvent e) {
					ArrayList<DeviceObject> list = new ArrayList<DeviceObject>();
					list.add(device);
					new FirmwareFileHandler(list).openToolWindow(treeMenu.getShell());
				}
			} );
		
			item = new MenuItem (updateFirmwareSubmenu, SWT.PUSH);
			item.setText ("Devices from this group");
			item.addSelectionListener (new SelectionAdapter () {
				public void widgetSelected (SelectionEvent e) {
					ArrayList <TreeNode> childDeviceNodeList = new ArrayList <TreeNode> ();
					// The group list is rebuilt on every click, so repeated clicks do not
					// accumulate entries from earlier selections.
					treeNode.getParentTreeNode().getChildDeviceNodesList(childDeviceNodeList);
					ArrayList<DeviceObject> updList = new ArrayList<DeviceObject>();
					for (TreeNode devNode : childDeviceNodeList){
						if (devNode.getDeviceObject() != null && (devNode.getDeviceObject().getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS657308PMX
							|| devNode.getDeviceObject().getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_L2_IND_8x1G_RJ_2x1G_SFP
							|| devNode.getDeviceObject().getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_L2_DESK_8x1G_RJ_2x1G_SFP
							|| devNode.getDeviceObject().getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400981M
							|| devNode.getDeviceObject().getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400990M
							|| devNode.getDeviceObject().getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400980M))
						{
							updList.add(devNode.getDeviceObject());
						}
					}
					new FirmwareFileHandler(updList).openToolWindow(treeMenu.getShell());
				}
			} );
		
			item = new MenuItem (updateFirmwareSubmenu, SWT.PUSH);
			item.setText ("All devices");
			item.addSelectionListener (new SelectionAdapter () {
				public void widgetSelected (SelectionEvent e) {
					Collection <DeviceObject> devicesCollection = DevicesList.getDevicesListInstance().getLogicTree().getDevicesList().values();
					ArrayList<DeviceObject> updList = new ArrayList<DeviceObject>();
					for (DeviceObject dev : devicesCollection){
						if (dev != null && (dev.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS657308PMX
							|| dev.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_L2_IND_8x1G_RJ_2x1G_SFP
							|| dev.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_L2_DESK_8x1G_RJ_2x1G_SFP
							|| dev.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400981M
							|| dev.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400990M
							|| dev.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400980M))
						{
							updList.add(dev);
						}
					}
					new FirmwareFileHandler(updList).openToolWindow(treeMenu.getShell());
				}
			} );
		
		firmwareUpdateMenu.setMenu(updateFirmwareSubmenu);
		
		// Uses the same rights, null and status test as the settings cascade.
		firmwareUpdateMenu.setEnabled((al.nmpClientMode ? ClientLoginManager.getInstance().getDeviceDataEditRights() : al.getAdminLoggedStatus()) && device != null && device.getDeviceStatus() == DeviceTypeAndStatus.STATUS_OK);
	
		// Reload cascade. Its three scopes feed ReloadHandler with the same kinds of lists as the
		// other tools.
		MenuItem rebootMenu = new MenuItem(treeMenu, SWT.CASCADE);
		rebootMenu.setText("Reload");
		final Menu rebootSubMenu = new Menu (parentShell, SWT.DROP_DOWN);
			
			item = new MenuItem (rebootSubMenu, SWT.PUSH);
			item.setText ("This device only");
			item.addSelectionListener (new SelectionAdapter () {
				public void widgetSelected (SelectionEvent e) {
					ArrayList<DeviceObject> list = new ArrayList<DeviceObject>();
					list.add(device);
					new ReloadHandler(list).openToolWindow(treeMenu.getShell());
				}
			} );
		
			item = new MenuItem (rebootSubMenu, SWT.PUSH);
			item.setText ("Devices from this group");
			item.addSelectionListener (new SelectionAdapter () {
				public void widgetSelected (SelectionEvent e) {
					ArrayList <TreeNode> childDeviceNodeList = new ArrayList <TreeNode> ();
					// Collects the sibling device nodes of this node through its parent, then
					// filters them to the six types.
					treeNode.getParentTreeNode().getChildDeviceNodesList(childDeviceNodeList);
					ArrayList<DeviceObject> updList = new ArrayList<DeviceObject>();
						for (TreeNode devNode : childDeviceNodeList){
							if (devNode.getDeviceObject() != null && (devNode.getDeviceObject().getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS657308PMX
								|| devNode.getDeviceObject().getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_L2_IND_8x1G_RJ_2x1G_SFP
								|| devNode.getDeviceObject().getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_L2_DESK_8x1G_RJ_2x1G_SFP
								|| devNode.getDeviceObject().getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400981M
								|| devNode.getDeviceObject().getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400990M
								|| devNode.getDeviceObject().getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400980M))
							{
								updList.add(devNode.getDeviceObject());
							}
						}
					new ReloadHandler(updList).openToolWindow(treeMenu.getShell());
				}
			} );
		
			item = new MenuItem (rebootSubMenu, SWT.PUSH);
			item.setText ("All devices");
			item.addSelectionListener (new SelectionAdapter () {
				public void widgetSelected (SelectionEvent e) {
					Collection <DeviceObject> devicesCollection = DevicesList.getDevicesListInstance().getLogicTree().getDevicesList().values();
					ArrayList<DeviceObject> updList = new ArrayList<DeviceObject>();
					for (DeviceObject dev : devicesCollection){
						// Any device not of the six types, even if it is listed, is left out of a
						// reload of all devices.
						if (dev != null && (dev.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS657308PMX
							|| dev.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_L2_IND_8x1G_RJ_2x1G_SFP
							|| dev.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_L2_DESK_8x1G_RJ_2x1G_SFP
							|| dev.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400981M
							|| dev.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400990M
							|| dev.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400980M)){
							updList.add(dev);
						}
					}
					new ReloadHandler(updList).openToolWindow(treeMenu.getShell());
				}
			} );
			
		rebootMenu.setMenu(rebootSubMenu);
		
		// Gated like the other tools: rights from the login mode, plus a non-null device with
		// STATUS_OK.
		rebootMenu.setEnabled((al.nmpClientMode ? ClientLoginManager.getInstance().getDeviceDataEditRights() : al.getAdminLoggedStatus()) && device != null && device.getDeviceStatus() == DeviceTypeAndStatus.STATUS_OK);
		
		// Factory default cascade. masteCfg is the cascade item and masteCfgSubmenu holds its
		// three scope entries.
		MenuItem masteCfg = new MenuItem(treeMenu, SWT.CASCADE);
		masteCfg.setText("Factory default settings");
		final Menu masteCfgSubmenu = new Menu (parentShell, SWT.DROP_DOWN);
		
			item = new MenuItem (masteCfgSubmenu, SWT.PUSH);
			item.setText ("This device only");
			item.addSelectionListener (new SelectionAdapter () {
				public void widgetSelected (SelectionEvent e) {
					ArrayList<DeviceObject> list = new ArrayList<DeviceObject>();
					list.add(device);
					// Passes just this device, unfiltered, to FactoryDefaultConfigurationHandler,
					// which opens its own window on the tree menu's shell.
					new FactoryDefaultConfigurationHandler(list).openToolWindow(treeMenu.getShell());
				}
			} );
		
			item = new MenuItem (masteCfgSubmenu, SWT.PUSH);
			item.setText ("Devices from this group");
			item.addSelectionListener (new SelectionAdapter () {
				public void widgetSelected (SelectionEvent e) {
					ArrayList <TreeNode> childDeviceNodeList = new ArrayList <TreeNode> ();
					// Collects the group's device nodes at click time, in the same way as the
					// other four tools.
					treeNode.getParentTreeNode().getChildDeviceNodesList(childDeviceNodeList);
					ArrayList<DeviceObject> updList = new ArrayList<DeviceObject>();
						for (TreeNode devNode : childDeviceNodeList){
							if (devNode.getDeviceObject() != null && (devNode.getDeviceObject().getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS657308PMX
								|| devNode.getDeviceObject().getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_L2_IND_8x1G_RJ_2x1G_SFP
								|| devNode.getDeviceObject().getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_L2_DESK_8x1G_RJ_2x1G_SFP
								|| devNode.getDeviceObject().getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400981M
								|| devNode.getDeviceObject().getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400990M
								|| devNode.getDeviceObject().getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400980M))
							{
								updList.add(devNode.getDeviceObject());
							}
						}
					new FactoryDefaultConfigurationHandler(updList).openToolWindow(treeMenu.getShell());
				}
			} );
		
		
			item = new MenuItem (masteCfgSubmenu, SWT.PUSH);
			item.setText ("All devices");
			item.addSelectionListener (new SelectionAdapter () {
				public void widgetSelected (SelectionEvent e) {
					Collection <DeviceObject> devicesCollection = DevicesList.getDevicesListInstance().getLogicTree().getDevicesList().values();
					ArrayList<DeviceObject> updList = new ArrayList<DeviceObject>();
					for (DeviceObject dev : devicesCollection){
						if (dev != null && (dev.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS657308PMX
							|| dev.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_L2_IND_8x1G_RJ_2x1G_SFP
							|| dev.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_L2_DESK_8x1G_RJ_2x1G_SFP
							|| dev.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400981M
							|| dev.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400990M
							|| dev.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400980M))
						{
							updList.add(dev);
						}
					}
					// The all-devices list for factory defaults uses the same six-type filter as
					// the other tools.
					new FactoryDefaultConfigurationHandler(updList).openToolWindow(treeMenu.getShell());
				}
			} );
		
		masteCfg.setMenu(masteCfgSubmenu);
		
		// The last cascade is gated like restore, firmware and reload. Since all six cascades are
		// appended in this order, their position in treeMenu follows this order too.
		masteCfg.setEnabled((al.nmpClientMode ? ClientLoginManager.getInstance().getDeviceDataEditRights() : al.getAdminLoggedStatus()) && device != null && device.getDeviceStatus() == DeviceTypeAndStatus.STATUS_OK);
	}
}
