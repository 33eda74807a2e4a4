/*
 * Builds the converter entries of a device's tree popup menu and wires each entry to the window or
 * device command it starts. A cascade settings item is always added; old SNMP converters get a
 * short submenu, while the four new SNMP/UDP converter types get the full settings submenu plus a
 * nested reset submenu. New types also get save and load configuration items. A firmware update
 * item follows, with different rules in standalone and client mode. Each of these items is enabled
 * only when the user has edit rights (client mode) or admin status (standalone) and the device
 * status is OK.
 */
package com.selvevio.device.converter;

import com.selvevio.eventManager.EventsConfig;
import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.client_server.client.ClientLoginManager;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceList.DevicesList;
import com.selvevio.deviceList.DevicesLogicTree;
import com.selvevio.deviceOperationLogic.DeviceGetSetDataSNMP;
import com.selvevio.deviceOperationLogic.DeviceSelvevioUdpGetSetData;
import com.selvevio.deviceOperationLogic.DeviceTypeAndStatus;
import com.selvevio.eventManager.EventManager;
import com.selvevio.gui.DevicesGuiTree;
import com.selvevio.gui.GuiActions;
import com.selvevio.gui.GuiApplicationMain;
import com.selvevio.gui.MsgBox;
import com.selvevio.htmlTemp.AgentSnmpSettingsHtml;
import com.selvevio.log.NmpLogManager;
import com.selvevio.tools.ConfigImportExportTool;

import java.util.HashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

/**
 * Holds no state; every call to getMenu appends fresh items to the given menu, so the caller owns
 * that menu and disposes of it.
 */
public class ConverterMenu {
	
	/**
	 * GET MENU FOR CONVERTER
	 * 
	 * @param device
	 * @param treeMenu
	 * @param parentShell
	 */
	public void getMenu(final DeviceObject device , final Menu treeMenu, final Shell parentShell){
		// The listeners capture this final reference and use it for localized text and the
		// client-mode flag.
		final ApplicationLogic al = ApplicationLogic.getApplicationLogicInstance();
		
		// Added for every device type. Types that match neither branch below keep this cascade
		// item with no submenu attached.
		MenuItem menuItem = new MenuItem(treeMenu, SWT.CASCADE);
		menuItem.setText(al.bundle.getString("popup.dev.txt2"));
		
		// Old SNMP converters get only the SNMP agent settings and port description entries.
		if (device.getDeviceType() == DeviceTypeAndStatus.SNMP_CONV_24_OLD ||
			device.getDeviceType() == DeviceTypeAndStatus.SNMP_CONV_12_OLD){
			
			final Menu settingsSubmenu = new Menu(parentShell,SWT.DROP_DOWN);
			
			MenuItem submenuItem = new MenuItem(settingsSubmenu, SWT.PUSH);
			submenuItem.setText("SNMP "+al.bundle.getString("popup.dev.txt2"));
			submenuItem.addSelectionListener(new SelectionAdapter() {
				// The HTML-based settings window gets both the shell and its display.
				public void widgetSelected(SelectionEvent event) {
					//deviceSettingsSNMP
					new AgentSnmpSettingsHtml(parentShell, parentShell.getDisplay(), device).start();
				}
			});
			
			submenuItem = new MenuItem(settingsSubmenu, SWT.PUSH);
			submenuItem.setText(al.bundle.getString("popup.dev.txt3"));
			submenuItem.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent event) {
					//"Port description settings"
					new ConverterWindowPortDescriptionSettings().displayConverterPortDescriptionSettinsWindow(parentShell, device);
				}
			});
			
			// The submenu is attached only after it is filled. Without this call the cascade item
			// shows no children.
			menuItem.setMenu(settingsSubmenu);
		}
		else{
			// Only positive type codes are checked against the new converter types. Zero or
			// negative types fall through with a bare cascade item.
			if (device.getDeviceType()>0){
				if (device.getDeviceType() == DeviceTypeAndStatus.SNMP_CONV_24_NEW ||
					device.getDeviceType() == DeviceTypeAndStatus.SNMP_CONV_12_NEW ||	
					device.getDeviceType() == DeviceTypeAndStatus.UDP_CONV_24_NEW ||	
					device.getDeviceType() == DeviceTypeAndStatus.UDP_CONV_12_NEW){
					
					// The four window entries below (IP, SNMP, SysLog, channel) all receive the
					// device's SNMP data map. The settings window at the top receives only the
					// device.
					final Menu settingsSubmenu = new Menu(parentShell,SWT.DROP_DOWN);
					
					//Settings
					MenuItem submenuItem = new MenuItem(settingsSubmenu, SWT.PUSH);
					submenuItem.setText(al.bundle.getString("popup.dev.txt26"));
					submenuItem.addSelectionListener(new SelectionAdapter() {
						public void widgetSelected(SelectionEvent event) {
							new ConverterWindowDeviceSettingsWindow().displayWindow(parentShell, device);
						}
					});
									
					submenuItem = new MenuItem(settingsSubmenu, SWT.PUSH);
					submenuItem.setText("IP "+al.bundle.getString("popup.dev.txt2"));
					submenuItem.addSelectionListener(new SelectionAdapter() {
						public void widgetSelected(SelectionEvent event) {
							// The IP window alone takes a fourth argument, passed here as false.
							new ConverterWindowIpSettings().conwerterIpSettingsWindow(parentShell, device, device.getDeviceHashMapDataSNMP(),false);
						}
					});
					
					submenuItem = new MenuItem(settingsSubmenu, SWT.PUSH);
					submenuItem.setText("SNMP "+al.bundle.getString("popup.dev.txt2"));
					submenuItem.addSelectionListener(new SelectionAdapter() {
						public void widgetSelected(SelectionEvent event) {
							new ConverterWindowSnmpSettings().conwerterSnmpSettingsWindow(parentShell, device, device.getDeviceHashMapDataSNMP());
						}
					});
					
					submenuItem = new MenuItem(settingsSubmenu, SWT.PUSH);
					submenuItem.setText("SysLog "+al.bundle.getString("popup.dev.txt2"));
					submenuItem.addSelectionListener(new SelectionAdapter() {
						public void widgetSelected(SelectionEvent event) {
							new ConverterWindowSyslogSettings().conwerterSyslogSettingsWindow(parentShell, device, device.getDeviceHashMapDataSNMP());
						}
					});
					
					//"Channel settings"
					submenuItem = new MenuItem(settingsSubmenu, SWT.PUSH);
					submenuItem.setText(al.bundle.getString("info.txt142"));
					submenuItem.addSelectionListener(new SelectionAdapter() {
						public void widgetSelected(SelectionEvent event) {
							new ConverterWindowChannelSettings().conwerterChannelSettingsWindow(parentShell, device, device.getDeviceHashMapDataSNMP());
						}
					});
					
					// A separator sets the reset actions apart from the settings windows.
					new MenuItem(settingsSubmenu, SWT.SEPARATOR);
					//RESET
					submenuItem = new MenuItem(settingsSubmenu, SWT.CASCADE);
					submenuItem.setText(al.bundle.getString("popup.dev.txt14"));
										
					// Both reset entries go into this nested menu, which is hung on the reset
					// cascade further down.
					final Menu resetSubmenu = new Menu(parentShell,SWT.DROP_DOWN);
					
				    MenuItem resetSubItem = new MenuItem(resetSubmenu, SWT.PUSH);
				    resetSubItem.setText(al.bundle.getString("info.txt236"));
					resetSubItem.addSelectionListener(new SelectionAdapter() {
						public void widgetSelected(SelectionEvent event) {
														
							// The transport is chosen at click time from the device type. The two
							// UDP types use the UDP sender, and the SNMP new types build an SNMP
							// set instead.
							final boolean udp = 
								device.getDeviceType() == DeviceTypeAndStatus.UDP_CONV_12_NEW ||
								device.getDeviceType() == DeviceTypeAndStatus.UDP_CONV_24_NEW;
							
							if(udp){
								// The UDP reset is called directly in the listener, not on a new
								// thread as the SNMP branch does.
								final DeviceSelvevioUdpGetSetData sender = new DeviceSelvevioUdpGetSetData(device);
								sender.resetConverter();
							}
							else{
								// The map has one entry, an OID mapped to the value string "i1",
								// and goes to setSELVEVIODeviceData with the argument 1.
								final HashMap<String, String> data = new HashMap<String, String>();
								data.put(".1.3.6.1.4.1.3181.3.10.2.7.0", "i1");
								(new Thread(new Runnable(){
									@Override
									public void run() {
										// The user event is recorded before the SNMP set runs,
										// with the localized menu label as its text. It is
										// recorded even if the send later fails.
										EventManager.getEventManager().userDeviceEvent(EventManager.getCurrentUserName(), device, EventsConfig.TYPE_DEVICE_CONFIG_SEND, al.bundle.getString("info.txt236"), false);
										// The sender is built and used on the worker thread, so
										// the SNMP exchange does not block the UI thread.
										DeviceGetSetDataSNMP sender = new DeviceGetSetDataSNMP(device);							
										sender.setSELVEVIODeviceData(data, 1);
									}
								})).start();
							}
						}
					});
					
					//"Factory reset"
					resetSubItem = new MenuItem(resetSubmenu, SWT.PUSH);
					resetSubItem.setText(al.bundle.getString("info.txt237"));
					resetSubItem.addSelectionListener(new SelectionAdapter() {
						public void widgetSelected(SelectionEvent event) {
							
							final boolean udp = 
								device.getDeviceType() == DeviceTypeAndStatus.UDP_CONV_12_NEW ||
								device.getDeviceType() == DeviceTypeAndStatus.UDP_CONV_24_NEW;
							
							if(udp){
								final DeviceSelvevioUdpGetSetData sender = new DeviceSelvevioUdpGetSetData(device);
								sender.factoryResetConverter();
							}
							else{
								final HashMap<String, String> data = new HashMap<String, String>();
								// The factory reset first writes a different OID from the one the
								// plain reset uses.
								data.put(".1.3.6.1.4.1.3181.3.10.2.8.0", "i1");
								(new Thread(new Runnable(){
									@Override
									public void run() {							
										EventManager.getEventManager().userDeviceEvent(EventManager.getCurrentUserName(), device, EventsConfig.TYPE_DEVICE_CONFIG_SEND, al.bundle.getString("info.txt237"), false);
										DeviceGetSetDataSNMP sender = new DeviceGetSetDataSNMP(device);							
										sender.setSELVEVIODeviceData(data, 1);
										
										try {
											// Waits 500 ms between the two writes. If interrupted,
											// the wait ends early, the exception is only
											// debug-logged, and the second write still runs.
											Thread.sleep(500);
										} catch (InterruptedException e) {
											NmpLogManager.getLogManager().debugLog(e);
										}
										
										// The same map object is reused. Clearing it means the
										// second call sends only the reset OID, not both entries.
										data.clear();
										// This is the same OID and value as the plain reset, so a
										// factory reset is the factory OID followed by the plain
										// reset OID.
										data.put(".1.3.6.1.4.1.3181.3.10.2.7.0", "i1");
										sender.setSELVEVIODeviceData(data, 1);
									}
								})).start();
							}
						}
					});
					
					// The reset cascade now owns the reset submenu, and it sits inside the
					// settings submenu.
					submenuItem.setMenu(resetSubmenu);
										
					// The same enable rule runs after this point for every device type. Even a
					// cascade item without a submenu becomes greyed out when rights are missing or
					// the status is not OK.
					menuItem.setMenu(settingsSubmenu);
				}
			}
		}		
		
		//EDIT RIGHTS - for permission
		menuItem.setEnabled(
				(al.nmpClientMode? 
						ClientLoginManager.getInstance().getDeviceDataEditRights():al.getAdminLoggedStatus()) &&
						device != null && device.getDeviceStatus() == DeviceTypeAndStatus.STATUS_OK);
						
		/**###############################################################################################################
		 * IMPORT/EXPORT SETTINGS (for NEW UDP/SNMP CONVERTER)
		 */
		if (device.getDeviceType() == DeviceTypeAndStatus.SNMP_CONV_12_NEW ||
				device.getDeviceType() == DeviceTypeAndStatus.SNMP_CONV_24_NEW ||
				device.getDeviceType() == DeviceTypeAndStatus.UDP_CONV_12_NEW ||
				device.getDeviceType() == DeviceTypeAndStatus.UDP_CONV_24_NEW){
			
			// Save and load configuration appear only for the four new converter types. Both pass
			// the device's tree node, cast to the logic-tree node type.
			menuItem = new MenuItem(treeMenu, SWT.PUSH);
			menuItem.setText(al.bundle.getString("popup.dev.txt16"));
			menuItem.addSelectionListener(new SelectionAdapter() {
				// The first constructor argument is true here for saving and false in the load
				// item below; the second is true in both.
				public void widgetSelected(SelectionEvent event) {
				      //save settings
					  new ConfigImportExportTool(true, true, parentShell, (DevicesLogicTree.TreeNode)device.getTreeNode());
				}
			});
			
			//EDIT RIGHTS - for permission
			menuItem.setEnabled(
					(al.nmpClientMode? 
							ClientLoginManager.getInstance().getDeviceDataEditRights():al.getAdminLoggedStatus()) &&
							device != null && device.getDeviceStatus() == DeviceTypeAndStatus.STATUS_OK);
			
			menuItem = new MenuItem(treeMenu, SWT.PUSH);
			menuItem.setText(al.bundle.getString("popup.dev.txt17"));
			menuItem.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent event) {
				      //load settings
					  new ConfigImportExportTool(false, true, parentShell, (DevicesLogicTree.TreeNode)device.getTreeNode());
				}
			});
			
			//EDIT RIGHTS - for permission
			menuItem.setEnabled(
					(al.nmpClientMode? 
							ClientLoginManager.getInstance().getDeviceDataEditRights():al.getAdminLoggedStatus()) &&
							device != null && device.getDeviceStatus() == DeviceTypeAndStatus.STATUS_OK);
		}
		
		/**###############################################################################################################
		 * FIRMWARE UPDATE
		 */
		if (!al.nmpClientMode){
			// In standalone mode the firmware item is added for every device type. A click on a
			// type outside both branches below does nothing.
			menuItem = new MenuItem(treeMenu, SWT.PUSH);
			menuItem.setText(al.bundle.getString("popup.dev.txt22"));
			menuItem.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent event) {
					// The global in-progress flag makes a click ignored while another firmware
					// update is running.
					if (!GuiApplicationMain.firmwareUpdateInProgress){
						// Old agents take a file chosen here. New converters open their own update
						// window for the first selected tree item instead of the device argument.
						if (device.getDeviceType() == DeviceTypeAndStatus.SNMP_CONV_12_OLD ||
								device.getDeviceType() == DeviceTypeAndStatus.SNMP_CONV_24_OLD){
							//for CONVERTER AGENT
							FileDialog fd = new FileDialog(parentShell, SWT.OPEN | SWT.SINGLE);
							fd.setText(al.bundle.getString("popup.dev.txt22"));
							// A single "*" filter lets any file be picked, whatever its extension.
							final String[] filterExt = { "*" };
							fd.setFilterExtensions(filterExt);
							// open returns null when the dialog is cancelled, and the check below
							// then skips the update.
							String selected = fd.open();
										
							// The update action takes an array of devices, so the single device is
							// wrapped in a one-element array.
							DeviceObject[] devicesTab = {device};
							if (selected!=null){
								GuiActions.getGuiActionsInstance().updateSnmpAgentFirmware(parentShell, devicesTab, selected);
							}
						}
						else if (device.getDeviceType() == DeviceTypeAndStatus.SNMP_CONV_12_NEW ||
								device.getDeviceType() == DeviceTypeAndStatus.SNMP_CONV_24_NEW ||
								device.getDeviceType() == DeviceTypeAndStatus.UDP_CONV_12_NEW ||
								device.getDeviceType() == DeviceTypeAndStatus.UDP_CONV_24_NEW){
							//for SELVEVIO CONVERTER 
							new ConverterUpdateFirmwareWindow_New(parentShell,
									DevicesGuiTree.getDevicesTreeInstance().getGuiTree().getSelection()[0], false);
						}
					}
				}
			});
			
			//EDIT RIGHTS - for permission
			menuItem.setEnabled(
					(al.nmpClientMode? 
							ClientLoginManager.getInstance().getDeviceDataEditRights():al.getAdminLoggedStatus()) &&
							device != null && device.getDeviceStatus() == DeviceTypeAndStatus.STATUS_OK);
		}
		else if (al.nmpClientMode){
			// In client mode only the four new converter types get a firmware item.
			if (device.getDeviceType() == DeviceTypeAndStatus.SNMP_CONV_12_NEW ||
					device.getDeviceType() == DeviceTypeAndStatus.SNMP_CONV_24_NEW ||
					device.getDeviceType() == DeviceTypeAndStatus.UDP_CONV_12_NEW ||
					device.getDeviceType() == DeviceTypeAndStatus.UDP_CONV_24_NEW){
				
				menuItem = new MenuItem(treeMenu, SWT.PUSH);
				menuItem.setText(al.bundle.getString("popup.dev.txt22"));
				menuItem.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent event) {
						if (!GuiApplicationMain.firmwareUpdateInProgress){									
							// On top of the enable rule, a click also needs device-list edit
							// rights and an unlocked device list.
							boolean test = true;
							if (al.nmpClientMode){
								test = ClientLoginManager.getInstance().getDeviceListEditRights() && !DevicesList.getDevicesListInstance().isDeviceListLocked();
							}			 			
							
							if (test){
								new ConverterUpdateFirmwareWindow_New(parentShell,
										DevicesGuiTree.getDevicesTreeInstance().getGuiTree().getSelection()[0], false);
							}
							else{
								// When that check fails, a warning box with localized title and
								// text is shown and no update window opens.
								final String message = al.bundle.getString("info.txt1149");
								MsgBox.displayBox(parentShell, SWT.ICON_WARNING | SWT.OK,al.bundle.getString("info.txt1150"), message);
							}
						}
					}
				});
				
				//EDIT RIGHTS - for permission
				menuItem.setEnabled(
						(al.nmpClientMode? 
								ClientLoginManager.getInstance().getDeviceDataEditRights():al.getAdminLoggedStatus()) &&
								device != null && device.getDeviceStatus() == DeviceTypeAndStatus.STATUS_OK);
			}
		}		
	}
}
