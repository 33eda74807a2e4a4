package com.selvevio.gui;
import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.client_server.client.ClientLoginManager;
import com.selvevio.device.converter.ConverterMenu;
import com.selvevio.device.converter.ConverterUpdateFirmwareWindow_New;
import com.selvevio.device.desktopSwitch_MS453490M.SwitchDeskMS453490MMenu;
import com.selvevio.device.desktopSwitch_MS453522M.SwitchDeskMenu;
import com.selvevio.device.expertLineSwitches.SwitchExpertMenu;
import com.selvevio.device.fisecFm100.FisecFm100Menu;
import com.selvevio.device.gbeTdmMux.TdmMuxDeviceSettingsWindow;
import com.selvevio.device.gbeTdmMux.TdmMuxEthernetSettingsWindow;
import com.selvevio.device.gbeTdmMux.TdmMuxInterfacesSettingsWindow;
import com.selvevio.device.gbeTdmMux.TdmMuxUplinkSettingsWindow;
import com.selvevio.device.gbeTdmMux.TdmMuxVlanSettingsWindow;
import com.selvevio.device.ipMux.IpMuxFirmwareUpdateWindow;
import com.selvevio.device.ipMux.IpMuxMenu;
import com.selvevio.device.jsonApiSwitches.JsonApiSwitchFirmwareUpdateInit;
import com.selvevio.device.jsonApiSwitches.g6s.G6sSwitchMenu;
import com.selvevio.device.jsonApiSwitches.g7.G7SwitchCliScriptExecutor;
import com.selvevio.device.jsonApiSwitches.g7.G7SwitchMenu;
import com.selvevio.device.modbus.ModBusDeviceMenu;
import com.selvevio.device.modular10GSystem.Modular10GSystemMenu;
import com.selvevio.device.modular3Switch.Modular3SwitchMenu;
import com.selvevio.device.modularSystem.LinkAlarmWindow_ModularSystem;
import com.selvevio.device.msSwitches.SwitchMenu;
import com.selvevio.device.msSwitches.SwitchUpdateFirmwareWindow;
import com.selvevio.device.nonSelvevioSnmp.NonSelvevioDeviceMenu;
import com.selvevio.device.oem_switch_MS400834M.MS400834M_Menu;
import com.selvevio.device.raman.RamanMenu;
import com.selvevio.device.scalance.ScalanceMenu;
import com.selvevio.device.switch_MS653410MX.MS653410MX_Menu;
import com.selvevio.device.switch_UTEPO.UTEPO_Menu;
import com.selvevio.device.teraMileChassis.LmmpConfigurator;
import com.selvevio.device.teraMileChassis.TeraMileSystemMenu;
import com.selvevio.device.xmlG6Switches.gui.G6AppInstallator;
import com.selvevio.device.xmlG6Switches.gui.G6CliScriptExecutor;
import com.selvevio.device.xmlG6Switches.gui.G6SwitchMenu;
import com.selvevio.device.xmlG6Switches.gui.G6SwitchUpdateFirmwareWindow;
import com.selvevio.device.xmlG6Switches.utilities.XmlHandler;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceDataBeans.ModBusDeviceObject;
import com.selvevio.deviceList.AclView;
import com.selvevio.deviceList.DevicesList;
import com.selvevio.deviceList.DevicesLogicTree.MapLink;
import com.selvevio.deviceList.DevicesLogicTree.OffMapConnection;
import com.selvevio.deviceList.DevicesLogicTree.TreeNode;
import com.selvevio.deviceOperationLogic.DeviceTypeAndStatus;
import com.selvevio.eventManager.EventManager;
import com.selvevio.eventManager.EventRecipient_NmpClientGuiLogger;
import com.selvevio.htmlTemp.AgentSnmpSettingsHtml;
import com.selvevio.licenseManager.v2.Nmpv2LicenseManager;
import com.selvevio.lmmpProcessor.Lmmp;
import com.selvevio.lmmpProcessor.LmmpProcessor;
import com.selvevio.tools.ConfigImportExportTool;
import com.selvevio.tools.DeviceResetter;
import com.selvevio.tools.TextEditor;
import com.selvevio.tools.UnusedDeviceFinder;
import com.selvevio.tools.g6RescueTool.G6RescueTool;
import com.selvevio.tools.historyCharts.HistoryCharts;
import com.selvevio.tools.production.ProductionToolsConfigurator;
import com.selvevio.tools.production.cfgScriptExecutor.Production_CfgScriptExecutor;
import java.util.ArrayList;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

// Device tree of the GUI. This code builds the popup context menu of the tree with entries for
// devices, groups, multi selections and LMMP modules.
public class DevicesGuiTree {
	private ApplicationLogic al = null;
	
	/**
	 * Must be set before addTreeMenu runs, because the popup menu's shell is taken from this tree.
	 */
	private Tree guiTree = null;
	
	/**
	 * Builds the tree's popup menu. The items are not created here but each time the menu opens,
	 * so rights, lock state and device status are read at that moment. mapMenu and
	 * statisticTableMenu decide which map items and clipboard items appear. menuType is passed
	 * unchanged as the SWT style of the menu. When parentNode is null, the content depends on the
	 * current tree selection instead. stackedUnitNode is only used by the map removal item.
	 */
	public Menu addTreeMenu(boolean mapMenu, boolean statisticTableMenu, int menuType, final TreeNode parentNode, final TreeNode stackedUnitNode) {
		final Menu treeMenu = new Menu (guiTree.getShell(), menuType);
		
		// Every show rebuilds the whole item list from scratch. Items therefore never carry state
		// from an earlier opening, except what the model objects themselves hold.
		treeMenu.addMenuListener(new MenuAdapter () {
			public void menuShown(MenuEvent e) {
			  	MenuItem newItem;				
  				
				// clear menu items
				MenuItem[] items = treeMenu.getItems();
				// The previous items must be disposed first. Without this, each opening would
				// append a second full copy of the menu.
				for (int i=0; i<items.length; i++) {
					items[i].dispose();
				}		  			  				
  				
				// check if parent node is available. If not, then display multi selection, module or all device nodes menu.
				if (parentNode != null) {
					// A one-element array, because deleteTreeItems takes an array of items. The
					// final local lets the delete, rename, sort and rebuild listeners below reach
					// the node's item.
					final TreeItem[] ti = {parentNode.getNodeTreeItem()};
					// These final aliases let the anonymous listeners below capture the menu and
					// the node.
					final Menu o = treeMenu;
					final TreeNode treeNode = parentNode;			          
			
					// Only managed device nodes that have a device object get the device menu. A
					// device node failing any of these tests also fails the group test below, so
					// no items are added for it.
					if (treeNode != null && treeNode.isDevice() && treeNode.getDeviceObject() != null && treeNode.getDeviceObject().isManaged()) {	
						
						MenuItem menuItemPoll = new MenuItem(o, SWT.PUSH);
						// The text after the tab is only shown as the key hint; this item sets no
						// accelerator of its own.
						menuItemPoll.setText(al.bundle.getString("popup.dev.txt1")+"\t [F5]");
						// The icon is optional. A missing image key leaves a text-only item
						// instead of failing.
						if (GuiApplicationMain.getGuiApplicationMainInstance().appImages.get("poll_selected_small") != null) menuItemPoll.setImage(GuiApplicationMain.getGuiApplicationMainInstance().appImages.get("poll_selected_small"));
						menuItemPoll.addSelectionListener(new SelectionAdapter() {
			  				public void widgetSelected(SelectionEvent e) {
			  					GuiActions.getGuiActionsInstance().devicePollRequest(treeNode.getDeviceObject(), true, false);
			  				}
			  			});
						// enable/disable poll depending on device status
						menuItemPoll.setEnabled(treeNode.getDeviceObject().getDeviceStatus() == 3 || 
												treeNode.getDeviceObject().getDeviceStatus() == 8 || 
												treeNode.getDeviceObject().getDeviceStatus() == 2 || 
												treeNode.getDeviceObject().getDeviceStatus() == 0);					
						
						// Type -1 skips only the type-specific block. The history, external
						// program, naming, deletion, map and alarm items further down are still
						// added for such a device.
						if (treeNode.getDeviceObject().getDeviceType() != -1) { // only for devices different than not determined
							new MenuItem (o, SWT.SEPARATOR);

							// initiate menu for specific device type 
							if (treeNode.getDeviceObject().getDeviceType() == DeviceTypeAndStatus.SNMP_NON_SELVEVIO) {						
								// third party SNMP device
								new NonSelvevioDeviceMenu().getMenu(treeNode.getDeviceObject(), o, o.getShell());
							} else if (treeNode.getDeviceObject().getDeviceType() == DeviceTypeAndStatus.SCALANCE || 
									   treeNode.getDeviceObject().getDeviceType() == DeviceTypeAndStatus.SCALANCE_XM408_4C_L3 || 
									   treeNode.getDeviceObject().getDeviceType() == DeviceTypeAndStatus.SCALANCE_XM408_8C_L3 || 
									   treeNode.getDeviceObject().getDeviceType() == DeviceTypeAndStatus.SCALANCE_XM408_4C || 
									   treeNode.getDeviceObject().getDeviceType() == DeviceTypeAndStatus.SCALANCE_XM408_8C) {						 
								// Scalance device
								new ScalanceMenu().getMenu(treeNode.getDeviceObject(), o, o.getShell());				
							} else if (treeNode.getDeviceObject().getDeviceType() == DeviceTypeAndStatus.FISEC_FM_100) {						 
								// Fisec FM100
								new FisecFm100Menu().getMenu(treeNode.getDeviceObject(), o, o.getShell());				
							} else if (treeNode.getDeviceObject().getDeviceType() > 1 && treeNode.getDeviceObject().getDeviceType() < 30) {						 
								// SNMP device
								final MenuItem menuItem = new MenuItem(o, SWT.CASCADE);
								// This branch is reached for types above 1 and below 30 that none
								// of the checks above matched. Those earlier constants take
								// precedence even if their values lie in the same range, so the
								// order of the checks matters.
								menuItem.setText(al.bundle.getString("popup.dev.txt2"));
								final Menu m = new Menu(o.getShell(), SWT.DROP_DOWN); 
								// This is only an alias of the main popup menu. The listeners use
								// it to find the parent shell for the windows they open.
								final Menu snmpSubmenu = o; // parent menu
								MenuItem snmpSubmenuItem = new MenuItem(m, SWT.PUSH);						
								snmpSubmenuItem.setText("SNMP "+al.bundle.getString("popup.dev.txt2"));
								snmpSubmenuItem.addSelectionListener(new SelectionAdapter() {
									public void widgetSelected(SelectionEvent e) {							
										new AgentSnmpSettingsHtml(o.getShell(), o.getDisplay(), treeNode.getDeviceObject()).start();
									}
								});	
								// The separator is assigned and then immediately replaced. After
								// the next line snmpSubmenuItem refers to the link alarm item, so
								// the enable rule further down affects only that item.
								snmpSubmenuItem = new MenuItem(m, SWT.SEPARATOR);	
								snmpSubmenuItem = new MenuItem(m, SWT.PUSH);											
								snmpSubmenuItem.setText(al.bundle.getString("info.txt985"));
								snmpSubmenuItem.addSelectionListener(new SelectionAdapter() {
									public void widgetSelected(SelectionEvent e) {							
										new LinkAlarmWindow_ModularSystem().displayModuleLinkAlarm(snmpSubmenu.getShell(), treeNode.getDeviceObject());
									}
								});
								// The link alarm entry is enabled only for SNMP_14 and SNMP_28. In
								// client mode it also needs device data rights and an unlocked
								// device list; in local mode it needs the admin login.
								if (treeNode.getDeviceObject().getDeviceType() == DeviceTypeAndStatus.SNMP_14 || treeNode.getDeviceObject().getDeviceType() == DeviceTypeAndStatus.SNMP_28) {
									snmpSubmenuItem.setEnabled(al.nmpClientMode ? ClientLoginManager.getInstance().getDeviceDataEditRights()&& !DevicesList.getDevicesListInstance().isDeviceListLocked() : al.getAdminLoggedStatus());	
								} else {
									snmpSubmenuItem.setEnabled(false);	
								}

								menuItem.setMenu(m);						
								// While the cascade is disabled, none of its sub-items can be
								// reached, whatever their own enabled state is. Enabling requires
								// edit rights (client) or admin login (local) and a device status
								// of 3.
								menuItem.setEnabled((al.nmpClientMode ? ClientLoginManager.getInstance().getDeviceDataEditRights() : al.getAdminLoggedStatus()) && treeNode.getDeviceObject().getDeviceStatus() == 3);

								// standard firmware update for SNMP devices
								if (!al.nmpClientMode) {
									final MenuItem firmwareUpdateMenuItem = new MenuItem(o, SWT.PUSH);						
									firmwareUpdateMenuItem.setText(al.bundle.getString("popup.dev.txt22"));
									firmwareUpdateMenuItem.addSelectionListener(new SelectionAdapter() {
										public void widgetSelected(SelectionEvent e) {
							                FileDialog fd = new FileDialog(snmpSubmenu.getShell(), SWT.OPEN | SWT.SINGLE);
								            fd.setText(al.bundle.getString("popup.dev.txt22"));
								            // The single "*" pattern places no restriction on the
								            // file name.
								            String[] filterExt = { "*" };
								            fd.setFilterExtensions(filterExt);
								            // FileDialog.open returns null when the user cancels,
								            // and no update is started in that case.
								            String selected = fd.open();

								            // updateSnmpAgentFirmware works on an array of
								            // devices, so the one device is wrapped in a
								            // single-element array.
								            DeviceObject devicesTab[] = new DeviceObject[1];
											devicesTab[0] = treeNode.getDeviceObject();
											if (selected != null) {
												 GuiActions.getGuiActionsInstance().updateSnmpAgentFirmware(snmpSubmenu.getShell(), devicesTab, selected);
											}				
										}
									});	
									firmwareUpdateMenuItem.setEnabled((al.nmpClientMode ? ClientLoginManager.getInstance().getDeviceDataEditRights() : al.getAdminLoggedStatus()) && treeNode.getDeviceObject().getDeviceStatus() == 3);
								}							
							} else if (treeNode.getDeviceObject().getDeviceType() == DeviceTypeAndStatus.SNMP_CONV_24_OLD || // SNMP Converters - old and new
										 treeNode.getDeviceObject().getDeviceType() == DeviceTypeAndStatus.SNMP_CONV_12_OLD || 
										 treeNode.getDeviceObject().getDeviceType() == DeviceTypeAndStatus.SNMP_CONV_24_NEW || 
										 treeNode.getDeviceObject().getDeviceType() == DeviceTypeAndStatus.SNMP_CONV_12_NEW || 
										 treeNode.getDeviceObject().getDeviceType() == DeviceTypeAndStatus.UDP_CONV_24_NEW || // UDP Converters
										 treeNode.getDeviceObject().getDeviceType() == DeviceTypeAndStatus.UDP_CONV_12_NEW) {
								// converter menu
								new ConverterMenu().getMenu(treeNode.getDeviceObject(), o, o.getShell()); 
							} else if (treeNode.getDeviceObject().getDeviceType() == DeviceTypeAndStatus.IP_MUX_1 || // IP Muxes
									     treeNode.getDeviceObject().getDeviceType() == DeviceTypeAndStatus.IP_MUX_4) {						
				
								// IP MUX
								new IpMuxMenu().getMenu(treeNode.getDeviceObject(), o, o.getShell());						
							} else if (treeNode.getDeviceObject().getDeviceType() == DeviceTypeAndStatus.GTDM_MUX_2 || // TDM Muxes
							  	         treeNode.getDeviceObject().getDeviceType() == DeviceTypeAndStatus.GTDM_MUX_4 || 
							  	         treeNode.getDeviceObject().getDeviceType() == DeviceTypeAndStatus.GTDM_MUX_8) {						
			
								// TDM MUX
								final MenuItem menuItem = new MenuItem(o, SWT.CASCADE);
								menuItem.setText(al.bundle.getString("popup.dev.txt2"));
								final Menu m = new Menu(o.getShell(), SWT.DROP_DOWN); 
								// Same alias as in the SNMP branch: the parent menu, used only for
								// its shell.
								final Menu snmpSubmenu = o; // parent menu
								MenuItem snmpSubmenuItem = new MenuItem(m, SWT.PUSH);									
								snmpSubmenuItem.setText(al.bundle.getString("popup.dev.txt26"));							
								snmpSubmenuItem.addSelectionListener(new SelectionAdapter() {
									public void widgetSelected(SelectionEvent e) {							
										new TdmMuxDeviceSettingsWindow().displayTdmMuxDeviceWindow(snmpSubmenu.getShell(), treeNode.getDeviceObject());
									}
								});
																
								snmpSubmenuItem = new MenuItem(m, SWT.PUSH);									
								snmpSubmenuItem.setText(al.bundle.getString("info.txt295"));							
								snmpSubmenuItem.addSelectionListener(new SelectionAdapter() {
									public void widgetSelected(SelectionEvent e) {							
										new TdmMuxInterfacesSettingsWindow().displayTdmMuxInterfacesWindow(snmpSubmenu.getShell(), treeNode.getDeviceObject());
									}
								});
									
								snmpSubmenuItem = new MenuItem(m, SWT.PUSH);										
								snmpSubmenuItem.setText(al.bundle.getString("info.txt296"));							
								snmpSubmenuItem.addSelectionListener(new SelectionAdapter() {
									public void widgetSelected(SelectionEvent e) {							
										new TdmMuxEthernetSettingsWindow().displayTdmMuxEthernetWindow(snmpSubmenu.getShell(), treeNode.getDeviceObject());
									}
								});
									
								snmpSubmenuItem = new MenuItem(m, SWT.PUSH);										
								// This label is a fixed string, unlike the neighbouring entries,
								// which are taken from the resource bundle.
								snmpSubmenuItem.setText("Vlan");							
								snmpSubmenuItem.addSelectionListener(new SelectionAdapter() {
									public void widgetSelected(SelectionEvent e) {							
										new TdmMuxVlanSettingsWindow().displayTdmMuxVlanWindow(snmpSubmenu.getShell(), treeNode.getDeviceObject());
									}
								});
									
								snmpSubmenuItem = new MenuItem(m, SWT.PUSH);										
								snmpSubmenuItem.setText(al.bundle.getString("info.txt297"));							
								snmpSubmenuItem.addSelectionListener(new SelectionAdapter() {
									public void widgetSelected(SelectionEvent e) {							
										new TdmMuxUplinkSettingsWindow().displayTdmMuxUplinkWindow(snmpSubmenu.getShell(), treeNode.getDeviceObject());
									}
								});
																
								menuItem.setMenu(m);	
								// This uses the same enable rule as the SNMP cascade: edit rights
								// or admin login, plus device status 3.
								menuItem.setEnabled((al.nmpClientMode ? ClientLoginManager.getInstance().getDeviceDataEditRights() : al.getAdminLoggedStatus()) && treeNode.getDeviceObject().getDeviceStatus() == 3);
									
								// As with the SNMP devices, the TDM mux firmware update appears
								// only in local mode.
								if (!al.nmpClientMode) {
									// standard firmware update
									final MenuItem firmwareUpdateMenuItem = new MenuItem(o, SWT.PUSH);						
									firmwareUpdateMenuItem.setText(al.bundle.getString("popup.dev.txt22"));
									firmwareUpdateMenuItem.addSelectionListener(new SelectionAdapter() {
										public void widgetSelected(SelectionEvent e) {
											// TDM muxes are updated through the IP mux firmware
											// window.
											new IpMuxFirmwareUpdateWindow().updateFirmwareMux(o.getShell(), treeNode.getDeviceObject());
										}
									});	
									firmwareUpdateMenuItem.setEnabled((al.nmpClientMode ? ClientLoginManager.getInstance().getDeviceDataEditRights() : al.getAdminLoggedStatus()) && treeNode.getDeviceObject().getDeviceStatus() == 3);
								}
							} else if (treeNode.getDeviceObject().getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_MS453522M) {						 
								// desk line switch with SNMP agent
								new SwitchDeskMenu().getMenu(treeNode.getDeviceObject(), o, o.getShell()); 					
							} else if (treeNode.getDeviceObject().getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_MS453490M) {						 
								// MS453490M desk line switch with SNMP agent
								new SwitchDeskMS453490MMenu().getMenu(treeNode.getDeviceObject(), o, o.getShell()); 					
							} else if (treeNode.getDeviceObject().getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_MS400834M) {						 
								new MS400834M_Menu().getMenu(treeNode.getDeviceObject(), o, o.getShell()); 
							} else if (treeNode.getDeviceObject().getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_MS653410MX) {						 
								// Unlike most device menus, this one and the UTEPO menu also
								// receive the tree node, not only the device object.
								new MS653410MX_Menu().getMenu(treeNode, treeNode.getDeviceObject(), o, o.getShell()); 
							} else if (treeNode.getDeviceObject().getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400980M || 
								  	   treeNode.getDeviceObject().getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS657308PMX ||
								  	   treeNode.getDeviceObject().getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_L2_IND_8x1G_RJ_2x1G_SFP ||
								  	   treeNode.getDeviceObject().getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_L2_DESK_8x1G_RJ_2x1G_SFP ||
								  	   treeNode.getDeviceObject().getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400981M || 
								  	   treeNode.getDeviceObject().getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400990M) {						 
								new UTEPO_Menu().getMenu(treeNode, treeNode.getDeviceObject(), o, o.getShell()); 
							} else if (treeNode.getDeviceObject().getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_EXPERT_8TX_OLD || 
								  	   treeNode.getDeviceObject().getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_EXPERT_8TX || 
								  	   treeNode.getDeviceObject().getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_EXPERT_6TX ||
								  	   treeNode.getDeviceObject().getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_EXPERT_16TX) {						 
								new SwitchExpertMenu().getMenu(treeNode.getDeviceObject(), o, o.getShell()); 	
							} else if (treeNode.getDeviceObject().getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_MODULAR_3) {						 
								new Modular3SwitchMenu().getMenu(treeNode.getDeviceObject(), o, o.getShell()); 
							}  else if (treeNode.getDeviceObject().getDeviceType() == DeviceTypeAndStatus.GIGA10_SMALL || 
							  	        treeNode.getDeviceObject().getDeviceType() == DeviceTypeAndStatus.GIGA10_SMALL_8SLOT ||
							  	        treeNode.getDeviceObject().getDeviceType() == DeviceTypeAndStatus.GIGA10_BIG_6HU || 
							  	        treeNode.getDeviceObject().getDeviceType() == DeviceTypeAndStatus.GIGA10_BIG_7HU ||
							  	        treeNode.getDeviceObject().getDeviceType() == DeviceTypeAndStatus.GIGA100_1HU) {						 
								new Modular10GSystemMenu().getMenu(treeNode.getDeviceObject(), o, o.getShell()); 
							} else if (treeNode.getDeviceObject().getDeviceType() == DeviceTypeAndStatus.RAMAN) {										
								new RamanMenu().getMenu(treeNode.getDeviceObject(), o, o.getShell());	
							} else if (treeNode.getDeviceObject().getDeviceType() == 100) {									
								// Types 100, 110, 112 and 113 are matched as bare literals. 110 is
								// tested again in the history condition and in the web interface
								// protocol choice below, so a change to these values has to be
								// made in every place.
								new SwitchMenu().getMenu(treeNode, o, o.getShell());	
							} else if (treeNode.getDeviceObject().getDeviceType() == 110) {	
								// The type 110 menu builder receives the tree node rather than the
								// device object, as do the builders for 100, 112, 113 and LMMP
								// devices.
								new G6SwitchMenu().getMenu(treeNode, o, o.getShell());	
							} else if (treeNode.getDeviceObject().getDeviceType() == 112) {	
								new G7SwitchMenu().getMenu(treeNode, o, o.getShell());	
							} else if (treeNode.getDeviceObject().getDeviceType() == 113) {	
								new G6sSwitchMenu().getMenu(treeNode, o, o.getShell());	
							} else if (treeNode.getDeviceObject().getDeviceType() == DeviceTypeAndStatus.LMMP_DEVICE) {									
								new TeraMileSystemMenu().getMenu(treeNode, o, o.getShell());	
							} else if (treeNode.getDeviceObject() instanceof ModBusDeviceObject) {									
								new ModBusDeviceMenu().getMenu(treeNode.getDeviceObject(), o, o.getShell());	
							}
						}
					
						// device history (client mode only)
						if (al.nmpClientMode && (treeNode.getDeviceObject().getDeviceType() == -1 || treeNode.getDeviceObject().getDeviceType() == 100 || treeNode.getDeviceObject().getDeviceType() == 110)) {
							// menuItem is reused first for the separator and then for each history
							// sub-item.
							MenuItem menuItem;
							
							menuItem = new MenuItem (o, SWT.SEPARATOR);
								
								final MenuItem historyMenuItem = new MenuItem(o, SWT.CASCADE);
								historyMenuItem.setText(al.bundle.getString("command.deviceHistory"));
								final Menu historySubmenu = new Menu(o.getShell(), SWT.DROP_DOWN);  
								menuItem = new MenuItem(historySubmenu, SWT.PUSH);												
								menuItem.setText(al.bundle.getString("command.deviceHistoryCharts"));
								menuItem.addSelectionListener(new SelectionAdapter() {
						  			public void widgetSelected(SelectionEvent selectionevent) {
						  				// Each click creates a fresh HistoryCharts object for the
						  				// device; no instance is kept between clicks.
						  				HistoryCharts hc = new HistoryCharts(o.getShell(), treeNode.getDeviceObject());
						  				hc.showHistory(); 
						  			}
								});		
								menuItem = new MenuItem(historySubmenu, SWT.PUSH);		
								menuItem.setText(al.bundle.getString("command.deviceHistoryClear"));
													
								menuItem.addSelectionListener(new SelectionAdapter() {
						  			public void widgetSelected(SelectionEvent selectionevent) {
						  				HistoryCharts hc = new HistoryCharts(o.getShell(), treeNode.getDeviceObject());
						  				hc.clearDeviceHistory();
						  			}
								});				
								historyMenuItem.setMenu(historySubmenu);
						}		
						
						// From here on the items are added for every managed device, whatever its
						// type.
						MenuItem menuItem = new MenuItem (o, SWT.SEPARATOR);
						// start external programs					
						menuItem = new MenuItem (o, SWT.PUSH);
						menuItem.setText(al.bundle.getString("info.txt801"));
						menuItem.addSelectionListener(new SelectionAdapter() {
				  			public void widgetSelected(SelectionEvent selectionevent) {	
				  				boolean ipV6 = al.isValidIPv6(treeNode.getDeviceObject().getDeviceAddress()); 
				  				String address = (ipV6 ? "[" : "")+treeNode.getDeviceObject().getDeviceAddress()+(ipV6 ? "]" : "");
				  				// HTTPS is chosen only for type 110, or for an LMMP device whose
				  				// UDP data frame check with "Y" passes, and then only when the
				  				// stored web protocol value equals "2". Every other case opens
				  				// plain http.
				  				if (treeNode.getDeviceObject().getDeviceType() == 110 || (treeNode.getDeviceObject().getDeviceType() == DeviceTypeAndStatus.LMMP_DEVICE && treeNode.getDeviceObject().checkDeviceUdpDataFrame("Y"))) { 
				  					if (XmlHandler.getXmlHandlerInstance().getValue_stax(treeNode.getDeviceObject(), "web_config", XmlHandler.xpath_config_web_protocol).equals("2")) {
				  						Program.launch("https://"+address);
				  					} else {
				  						Program.launch("http://"+address);
				  					}
				  				} else {
				  					Program.launch("http://"+address);
				  				}
							}
						});
						menuItem = new MenuItem (o, SWT.SEPARATOR);
						menuItem = new MenuItem (o, SWT.PUSH);
						menuItem.setText("SSH");
						menuItem.addSelectionListener(new SelectionAdapter() {
				  			public void widgetSelected(SelectionEvent selectionevent) {
				  				// The OS name is matched by substrings that leave out the first
				  				// letter, so both capitalised and lower-case spellings match. On
				  				// any OS that matches neither test, nothing is launched and no
				  				// message appears.
				  				String os_string = System.getProperty("os.name");
				  				try {
				  					if (os_string.indexOf("indows") != -1) {
				  						// The PuTTY path is relative, so it is looked up from the
				  						// process working directory. On Windows no user name is
				  						// placed before the "@", while the Linux branch inserts
				  						// the stored secured session user name.
				  						String[] command = {"./putty/putty.exe", "-ssh", "@"+treeNode.getDeviceObject().getDeviceAddress()};		
			    	            		Runtime.getRuntime().exec(command);
				  					} else if (os_string.indexOf("inux") != -1 || os_string.indexOf("nix") != -1) {
				  						// ssh and its target are passed to xterm -e as one string,
				  						// so the terminal stays open for as long as the session
				  						// runs.
				  						String[] command = {"xterm", "-e", "ssh "+treeNode.getDeviceObject().getSecuredSessionUserNameG6()+"@"+treeNode.getDeviceObject().getDeviceAddress()};		
				  						Runtime.getRuntime().exec(command);
				  					}	
				  				} catch (Exception e) {
				  					String message = al.bundle.getString("info.txt986");
				  					if (os_string.indexOf("indows") != -1) {
				  						message = al.bundle.getString("info.txt987");
				  					} else if (os_string.indexOf("inux") != -1 || os_string.indexOf("nix") != -1) {
				  						message = al.bundle.getString("info.txt988");
				  					}
				  					// The error box is parented to the tree's shell, not to the
				  					// popup menu's shell.
				  					MessageBox mb = new MessageBox(guiTree.getShell(), SWT.ICON_ERROR);
									mb.setText(al.bundle.getString("info.txt989"));
									mb.setMessage(message);
									mb.open();
				  				}
				  			}
						});
						menuItem = new MenuItem (o, SWT.PUSH);
						menuItem.setText("Telnet");
						menuItem.addSelectionListener(new SelectionAdapter() {
				  			public void widgetSelected(SelectionEvent selectionevent) {
				  				String os_string = System.getProperty("os.name");
				  				try {
				  					if (os_string.indexOf("indows") != -1) {
				  						// Telnet works like SSH: PuTTY with a relative path on
				  						// Windows, and an xterm running the command on Linux or
				  						// Unix.
				  						String[] command = {"./putty/putty.exe", "-telnet", "@"+treeNode.getDeviceObject().getDeviceAddress()};		
			    	            		Runtime.getRuntime().exec(command);
				  					} else if (os_string.indexOf("inux") != -1 || os_string.indexOf("nix") != -1) {
				  						// The telnet command gets the address only, with no user
				  						// part.
				  						String[] command = {"xterm", "-e", "telnet "+treeNode.getDeviceObject().getDeviceAddress()};		
			    	            		Runtime.getRuntime().exec(command);
				  					}
				  				} catch (Exception e) {
				  					String message = al.bundle.getString("info.txt986");
				  					if (os_string.indexOf("indows") != -1) {
				  						message = al.bundle.getString("info.txt987");
				  					} else if (os_string.indexOf("inux") != -1 || os_string.indexOf("nix") != -1) {
				  						message = al.bundle.getString("info.txt988");
				  					}
				  					MessageBox mb = new MessageBox(guiTree.getShell(), SWT.ICON_ERROR);
									mb.setText(al.bundle.getString("info.txt989"));
									mb.setMessage(message);
									mb.open();
		    	    			}			    	    			
				  			}
						});
						menuItem = new MenuItem (o, SWT.PUSH);
						menuItem.setText("Ping");
						menuItem.addSelectionListener(new SelectionAdapter() {
				  			public void widgetSelected(SelectionEvent selectionevent) {
				  				String os_string = System.getProperty("os.name");
				  				try {
				  					if (os_string.indexOf("indows") != -1) {
				  						// "start" is a built-in command of cmd.exe, so it has to
				  						// be run through "cmd.exe /C". It opens a separate console
				  						// window, and "-t" keeps pinging until that window is
				  						// closed.
				  						String[] command = {"cmd.exe", "/C", "start", "ping", "-t", treeNode.getDeviceObject().getDeviceAddress()};
			    	            		Runtime.getRuntime().exec(command);
				  					} else if (os_string.indexOf("inux") != -1 || os_string.indexOf("nix") != -1) {
				  						// Here ping runs with no count, so it continues until the
				  						// xterm is closed.
				  						String[] command = {"xterm", "-e", "ping "+treeNode.getDeviceObject().getDeviceAddress()};		
			    	            		Runtime.getRuntime().exec(command);
				  					}
				  				} catch (Exception e) {
				  					// The default failure text for ping is info.txt990, while SSH
				  					// and Telnet use info.txt986. The OS-specific texts are shared
				  					// by all three.
				  					String message = al.bundle.getString("info.txt990");
				  					if (os_string.indexOf("indows") != -1) {
				  						message = al.bundle.getString("info.txt987");
				  					} else if (os_string.indexOf("inux") != -1 || os_string.indexOf("nix") != -1) {
				  						message = al.bundle.getString("info.txt988");
				  					}
				  					MessageBox mb = new MessageBox(guiTree.getShell(), SWT.ICON_ERROR);
									mb.setText(al.bundle.getString("info.txt989"));
									mb.setMessage(message);
									mb.open();
				  				}
				  			}
						});
						menuItem = new MenuItem (o, SWT.SEPARATOR);
							
						// communication parameters (not for MODBUS devices)
						if (!(treeNode.getDeviceObject() instanceof ModBusDeviceObject)) {
							menuItem = new MenuItem (o, SWT.PUSH);
							menuItem.setText(al.bundle.getString("main.menu.allDev.comm"));
							menuItem.addSelectionListener(new SelectionAdapter() {
					  			public void widgetSelected(SelectionEvent selectionevent) {
					  				GuiActions.getGuiActionsInstance().displayDeviceCommunicationParametersWindow(o.getShell(), treeNode);
					  			}
							});
							// In client mode this needs device list rights and an unlocked list.
							// In local mode it is always enabled, unlike the device data items,
							// which require the admin login.
							menuItem.setEnabled(al.nmpClientMode ? ClientLoginManager.getInstance().getDeviceListEditRights()&& !DevicesList.getDevicesListInstance().isDeviceListLocked() : true);
						}
						menuItem = new MenuItem (o, SWT.PUSH);
						menuItem.setText(al.bundle.getString("info.txt708")+"\t [F2]");
						menuItem.addSelectionListener(new SelectionAdapter() {
				  			public void widgetSelected(SelectionEvent selectionevent) {
				  				GuiActions.getGuiActionsInstance().displayDeviceNameWindow(o.getShell(), treeNode.getDeviceObject());
				  			}
						});
						menuItem.setEnabled(al.nmpClientMode ? ClientLoginManager.getInstance().getDeviceListEditRights()&& !DevicesList.getDevicesListInstance().isDeviceListLocked() : true);
			  				
						menuItem = new MenuItem (o, SWT.SEPARATOR);
			  			// Copy, cut and paste appear only in the tree's own menu, not in the map
			  			// menu or the statistics table menu.
			  			if (!mapMenu && !statisticTableMenu) {
					 		newItem = new MenuItem (treeMenu, SWT.PUSH);
					 		newItem.setText(al.bundle.getString("main.menu.copy")+"\t [CTRL+c]");
					 		newItem.addSelectionListener(new SelectionAdapter() {
					 			public void widgetSelected(SelectionEvent selectionevent) {
					 				// The clipboard items send a synthetic key-down event, so the
					 				// existing keyboard handlers do the actual work. keyCode 99 is
					 				// the character code of 'c', matching the [CTRL+c] label.
					 				Event ev = new Event();
					 				ev.stateMask = SWT.CTRL;
					 				ev.keyCode = 99;
					 				// Copy goes to the statistics table when that table exists, is
					 				// not disposed and has focus. Otherwise it goes to the tree.
					 				// Cut and paste below always go to the tree.
					 				if (GuiApplicationMain.getGuiApplicationMainInstance().statisticsTable != null && !GuiApplicationMain.getGuiApplicationMainInstance().statisticsTable.isDisposed() && GuiApplicationMain.getGuiApplicationMainInstance().statisticsTable.isFocusControl()) {
					 					GuiApplicationMain.getGuiApplicationMainInstance().statisticsTable.notifyListeners(SWT.KeyDown, ev);
					 				} else {
					 					getGuiTree().notifyListeners(SWT.KeyDown, ev);
					 				}
					 			}
					 		});
					 		newItem = new MenuItem (treeMenu, SWT.PUSH);
					 		newItem.setText(al.bundle.getString("main.menu.cut")+"\t [CTRL+x]");					
					 		newItem.addSelectionListener(new SelectionAdapter() {
					 			public void widgetSelected(SelectionEvent selectionevent) {
					 				Event ev = new Event();
					 				ev.stateMask = SWT.CTRL;
					 				// 120 is the character code of 'x', matching the [CTRL+x]
					 				// label.
					 				ev.keyCode = 120;
					 				getGuiTree().notifyListeners(SWT.KeyDown, ev);
			    	    			}
					 		});
					 		newItem = new MenuItem (treeMenu, SWT.PUSH);
					 		newItem.setText(al.bundle.getString("main.menu.paste")+"\t [CTRL+v]");					
					 		newItem.addSelectionListener(new SelectionAdapter() {
					 			public void widgetSelected(SelectionEvent selectionevent) {
					 				Event ev = new Event();
					 				ev.stateMask = SWT.CTRL;
					 				// 118 is the character code of 'v', matching the [CTRL+v]
					 				// label.
					 				ev.keyCode = 118;
					 				getGuiTree().notifyListeners(SWT.KeyDown, ev);
			    	    			}
					 		});
			  			}
			  			// From here on the device items are added to o. o and treeMenu refer to
			  			// the same menu, so the order of the items is not affected.
			  			newItem = new MenuItem (o, SWT.PUSH);
			  			newItem.setText(al.bundle.getString("popup.dev.txt24")+"\t [DEL]");					
			  			newItem.addSelectionListener(new SelectionAdapter() {
				  			public void widgetSelected(SelectionEvent selectionevent) {
				  				// YES deletes this item only. YES_TO_ALL passes true as the second
				  				// argument, which the dialog text ties to deleting all copies of
				  				// the device.
				  				int response = MsgBox.displayYesToAllQuestionBox(guiTree.getShell(), "", al.bundle.getString("info.txt253")+"\n"+al.bundle.getString("deleteDevices.deleteAllCopies"));
				  				if (response == MsgBox.YES || response == MsgBox.YES_TO_ALL) {
				  					// ti holds only this node's tree item, captured when the menu
				  					// was shown. It does not hold the current selection.
				  					deleteTreeItems(ti, response == MsgBox.YES_TO_ALL, true);						  	    				
				  				}
				  			}
			  			});
			  			// Deletion is always enabled in local mode. In client mode it needs list
			  			// rights and an unlocked list.
			  			newItem.setEnabled(al.nmpClientMode ? ClientLoginManager.getInstance().getDeviceListEditRights()&& !DevicesList.getDevicesListInstance().isDeviceListLocked() : true);
			  			new MenuItem (o, SWT.SEPARATOR);	
				  			
			  			// All map items depend on tm being non-null. Without it the map entries,
			  			// and their separators, are left out.
			  			if (GuiApplicationMain.getGuiApplicationMainInstance().tm != null) {
				  			// move to map action
				  			newItem = new MenuItem (o, SWT.PUSH);
				  			// From the tree, this item marks the device on the map. From the map
				  			// menu, the same item selects the device in the tree instead.
				  			newItem.setText(mapMenu ? al.bundle.getString("info.txt1151") : al.bundle.getString("info.txt802"));
				  			newItem.addSelectionListener(new SelectionAdapter() {
				  				public void widgetSelected(SelectionEvent e) {
				  					if (!mapMenu) { // check if already on map
				  						// A device without a map location cannot be marked, so the
				  						// user gets an information box instead.
				  						if (treeNode.getMapElementLocation() != null) {
				  							GuiApplicationMain.getGuiApplicationMainInstance().tm.setAnimatedMark(treeNode);
				  						} else {
				  							MessageBox mb = new MessageBox(o.getShell(), SWT.ICON_INFORMATION);
				  							mb.setMessage(al.bundle.getString("info.txt803"));
				  							mb.open();
				  						}
				  					} else {
				  						selectTreeNode(treeNode);
				  					}
				  				}
				  			});
				  			new MenuItem (o, SWT.SEPARATOR);	
			  			}
			  				
			  			if (mapMenu && GuiApplicationMain.getGuiApplicationMainInstance().tm != null) {
			  				newItem = new MenuItem (o, SWT.CASCADE);
			  				newItem.setText("Add link anchor");
			  				final Menu linkListMenu = new Menu (o.getShell(), SWT.DROP_DOWN);
			  				// A null link list leaves the cascade disabled and without a submenu.
			  				// An empty list gives an enabled cascade with an empty submenu.
			  				ArrayList<MapLink> links = parentNode.getConnectedLinks();
			  				if (links != null) {
				  				for (int i=0; i<links.size(); i++) {
				  					final MapLink link = links.get(i);
				  					// The remote end is whichever end of the link is not this
				  					// node. If the start equals this node, the end is used; in
				  					// every other case the start is used.
				  					final Object remote = link.getStart().equals(parentNode) ? link.getEnd() : link.getStart();
				  					MenuItem linkAnchorMenuItem = new MenuItem (linkListMenu, SWT.PUSH);
				  					// Any remote end that is not a TreeNode is cast to
				  					// OffMapConnection, so a link end must be one of these two
				  					// types.
				  					linkAnchorMenuItem.setText("Link to "+(remote instanceof TreeNode ? ((TreeNode)remote).getTreeNodeName() : ((OffMapConnection)remote).getName()));
				  					linkAnchorMenuItem.addSelectionListener(new SelectionAdapter() {
				  						public void widgetSelected(SelectionEvent e) {
				  			  				GuiApplicationMain.getGuiApplicationMainInstance().tm.addLinkAnchor(link, parentNode, remote);
				  			  			  }
				  					});			  					  
				  				}
				  				newItem.setMenu(linkListMenu);
					  			newItem.setEnabled(al.nmpClientMode ? ClientLoginManager.getInstance().getDeviceListEditRights()&& !DevicesList.getDevicesListInstance().isDeviceListLocked() : true);
			  				} else {
			  					newItem.setEnabled(false);
			  				}
				  			new MenuItem (o, SWT.SEPARATOR);	
			  			}				
			  			
			  			if (mapMenu && GuiApplicationMain.getGuiApplicationMainInstance().tm != null) {
			  				// remove device from map
			  				newItem = new MenuItem (o, SWT.PUSH);
			  				newItem.setText(al.bundle.getString("info.txt991"));
			  				newItem.addSelectionListener(new SelectionAdapter() {
			  					public void widgetSelected(SelectionEvent e) {
			  						// When flag 4 is set on the node and a stack unit node was
			  						// passed, the stack unit's map element is removed instead of
			  						// the node's own element.
			  						if (parentNode.getFlag(4) && stackedUnitNode != null && stackedUnitNode.isStackUnitDevice()) {
			  							GuiApplicationMain.getGuiApplicationMainInstance().tm.deleteMapElement(stackedUnitNode, true);
			  						} else {
			  							GuiApplicationMain.getGuiApplicationMainInstance().tm.deleteMapElement(parentNode, true);
			  						}                          
			  					}
			  				});
			  				newItem.setEnabled(al.nmpClientMode ? ClientLoginManager.getInstance().getDeviceListEditRights()&& !DevicesList.getDevicesListInstance().isDeviceListLocked() : true);
			  				new MenuItem (o, SWT.SEPARATOR);	
			  			}
				
			  			// set device global confirmation state
			  			newItem = new MenuItem (o, SWT.CHECK);
			  			newItem.setText(al.bundle.getString("info.txt656")+" ("+al.bundle.getString("info.txt937")+")");
			  			newItem.addSelectionListener(new SelectionAdapter() {
			  				public void widgetSelected(SelectionEvent event) {
			  					treeNode.getDeviceObject().setGlobalAlarmConfirmed(((MenuItem) event.widget).getSelection());
			  					((MenuItem) event.widget).setSelection(treeNode.getDeviceObject().isGlobalAlarmConfirmed());
			  					// Confirming removes the device from the alarm list. Clearing the
			  					// confirmation does not add the device back here.
			  					if (treeNode.getDeviceObject().isGlobalAlarmConfirmed()) {
			  						removeFromAlarmList(treeNode.getDeviceObject());
			  					}
			  					// The tree nodes are refreshed after every change so that the new
			  					// confirmation state is displayed.
			  					treeNode.getDeviceObject().refreshTreeNodes(false, true);
			  				}
			  			});		
			  			newItem.setEnabled(al.nmpClientMode ? ClientLoginManager.getInstance().getDeviceListEditRights()&& !DevicesList.getDevicesListInstance().isDeviceListLocked() : true);
			  			newItem.setSelection(treeNode.getDeviceObject().isGlobalAlarmConfirmed());
			  			new MenuItem (o, SWT.SEPARATOR);
			  			
			  			if (al.nmpClientMode) { // device log window interface
				  			newItem = new MenuItem (treeMenu, SWT.PUSH);
				  			newItem.setText(al.bundle.getString("command.showDevLog"));
				  			newItem.addSelectionListener(new SelectionAdapter() {
					  			public void widgetSelected(SelectionEvent selectionevent) {
					  				EventRecipient_NmpClientGuiLogger guiLogger = (EventRecipient_NmpClientGuiLogger) EventManager.getEventManager().getEventRecipient(EventManager.EVENT_RECIPIENT_STANDARD_GUI_TABLE_ID);
					  			    if (guiLogger != null && guiLogger instanceof EventRecipient_NmpClientGuiLogger) {
					  			    	// The log is filtered by the device address, and then the
					  			    	// log view is brought into focus.
					  			    	guiLogger.applyExternalDeviceFilter(treeNode.getDeviceObject().getDeviceAddress()); // filter log by device address
					  			    	guiLogger.focusLogRecipient(true);
					  			    }
					  			}
				  			});	
				  			newItem.setSelection(treeNode.getDeviceObject().isGlobalAlarmConfirmed());
			  			}
			  			
				    	// Production tools are offered only in local mode, and only when the
				    	// license is in production mode.
				    	if (!al.nmpClientMode) { // local mode else do not show
			    			if (Nmpv2LicenseManager.getLicenseManager().isModeProduction()) {
				  				new MenuItem (treeMenu, SWT.SEPARATOR);
					  			new MenuItem (treeMenu, SWT.SEPARATOR);
				  				MenuItem productionToolsMenuItem_CfgScriptExecutor = new MenuItem (treeMenu, SWT.PUSH);
				  				// As with the other key hints, [F6] is label text only; this item
				  				// sets no accelerator.
				  				productionToolsMenuItem_CfgScriptExecutor.setText("ProductionTool - CfgScriptExecutor"+"\t [F6]");
				  				productionToolsMenuItem_CfgScriptExecutor.addSelectionListener(new SelectionAdapter() {
				  					public void widgetSelected(SelectionEvent selectionevent) {
				  						new Production_CfgScriptExecutor(treeMenu.getShell()).startProcedure(treeNode.getDeviceObject());
				  	    			}
				  				});	
				  				MenuItem productionToolsConfiguratorMenuItem = new MenuItem (treeMenu, SWT.PUSH);
				  				productionToolsConfiguratorMenuItem.setText("ProductionTool - Configuration");
				  				productionToolsConfiguratorMenuItem.addSelectionListener(new SelectionAdapter() {
				  					public void widgetSelected(SelectionEvent selectionevent) {
				  	    				new ProductionToolsConfigurator().openConfigurator(treeMenu.getShell());
				  	    			}
				  				});	
				  				new MenuItem (treeMenu, SWT.SEPARATOR);
				  				new MenuItem (treeMenu, SWT.SEPARATOR);
				  				MenuItem g6RescueTool = new MenuItem (treeMenu, SWT.PUSH);
				  				g6RescueTool.setText("G6/PLM Rescue Tool");
				  				g6RescueTool.addSelectionListener(new SelectionAdapter() {
				  					public void widgetSelected(SelectionEvent selectionevent) {
				  	    				new G6RescueTool().initGui(treeMenu.getShell(), treeNode); 
				  	    			}
				  				});			  				
			    			}	
				    	} // local mode else do not show
					} else if (treeNode != null && !treeNode.isDevice()) {
					MenuItem menuItem;
						
					menuItem = new MenuItem (treeMenu, SWT.PUSH);
	    			menuItem.setText(al.bundle.getString("popup.grp.txt1")+"\t [F5]");
	    			if (GuiApplicationMain.getGuiApplicationMainInstance().appImages.get("poll_selected_small") != null) menuItem.setImage(GuiApplicationMain.getGuiApplicationMainInstance().appImages.get("poll_selected_small"));
	    			menuItem.addSelectionListener(new SelectionAdapter() {
	    				public void widgetSelected(SelectionEvent e) {
	    					// Group polling takes a list of nodes, so the single group is wrapped
	    					// in a new list.
	    					ArrayList<TreeNode> treeNodes = new ArrayList<TreeNode>();
	    					treeNodes.add(treeNode);
	    					GuiActions.getGuiActionsInstance().startGroupPolling(treeNodes);
	    				}
	    			});
					menuItem = new MenuItem (treeMenu, SWT.SEPARATOR);		
					if (!treeNode.getFlag(1) && !treeNode.getFlag(2)) { // skip stack and ring groups
						// export / import of group configuration
						menuItem = new MenuItem (treeMenu, SWT.CASCADE);
						menuItem.setText(al.bundle.getString("popup.dev.txt15"));
						// Configuration export and import need device data rights in client mode
						// (the list lock is not checked) or the admin login in local mode.
						menuItem.setEnabled(al.nmpClientMode ? ClientLoginManager.getInstance().getDeviceDataEditRights() : al.getAdminLoggedStatus());
						final Menu configExImMenu = new Menu (treeMenu.getShell(), SWT.DROP_DOWN);
						menuItem.setMenu(configExImMenu);
						MenuItem configExImItem = new MenuItem (configExImMenu, SWT.PUSH);
						configExImItem.setText(al.bundle.getString("popup.dev.txt16"));
						configExImItem.addSelectionListener(new SelectionAdapter() {
				  			public void widgetSelected(SelectionEvent selectionevent) {
				  				new ConfigImportExportTool(true, false, guiTree.getShell(), treeNode);
				  			}
						});	
						new MenuItem (configExImMenu, SWT.SEPARATOR);
						MenuItem configImTypeItem = new MenuItem (configExImMenu, SWT.PUSH);
						configImTypeItem.setText(al.bundle.getString("popup.dev.txt17"));
						configImTypeItem.addSelectionListener(new SelectionAdapter() {
				  			public void widgetSelected(SelectionEvent selectionevent) {
				  				new ConfigImportExportTool(false, false, guiTree.getShell(), treeNode);
				  			}
						});	
						configImTypeItem = new MenuItem (configExImMenu, SWT.PUSH);
						configImTypeItem.setText(al.bundle.getString("info.txt806"));
						configImTypeItem.addSelectionListener(new SelectionAdapter() {
				  			public void widgetSelected(SelectionEvent selectionevent) {
				  				new ConfigImportExportTool(false, true, guiTree.getShell(), treeNode);
				  			}
						});	
						menuItem = new MenuItem (treeMenu, SWT.CASCADE);
						menuItem.setText(al.bundle.getString("info.txt1139"));
						final Menu masterConfigMenu = new Menu (treeMenu.getShell(), SWT.DROP_DOWN);
						MenuItem applyCliMenuItem = new MenuItem (masterConfigMenu, SWT.PUSH);
						// The [G7] and [G6] prefixes tell the two script executors apart. Both
						// receive the group node, not a list of devices.
						applyCliMenuItem.setText("[G7] "+al.bundle.getString("command.applyCliScript")); // apply on G7 switches of group
						applyCliMenuItem.addSelectionListener(new SelectionAdapter() {
				  			public void widgetSelected(SelectionEvent selectionevent) {
				  				new G7SwitchCliScriptExecutor(treeNode).openGui(treeMenu.getShell());
				  			}
						});	
						applyCliMenuItem.setEnabled((al.nmpClientMode ? ClientLoginManager.getInstance().getDeviceDataEditRights() : al.getAdminLoggedStatus()));
						applyCliMenuItem = new MenuItem (masterConfigMenu, SWT.PUSH);
						applyCliMenuItem.setText("[G6] "+al.bundle.getString("command.applyCliScript")); // apply on G6 switches of group
						applyCliMenuItem.addSelectionListener(new SelectionAdapter() {
				  			public void widgetSelected(SelectionEvent selectionevent) {
				  				new G6CliScriptExecutor(treeNode).openGui(treeMenu.getShell());
				  			}
						});	
						applyCliMenuItem.setEnabled((al.nmpClientMode ? ClientLoginManager.getInstance().getDeviceDataEditRights() : al.getAdminLoggedStatus()));
						MenuItem editScriptMenuItem = new MenuItem (masterConfigMenu, SWT.PUSH);
						editScriptMenuItem.setText(al.bundle.getString("command.editCliScript"));
						editScriptMenuItem.addSelectionListener(new SelectionAdapter() {
				  			public void widgetSelected(SelectionEvent selectionevent) {
				  				new TextEditor(treeMenu.getShell());
				  			}
						});	
						menuItem.setMenu(masterConfigMenu);
						// update group devices
						menuItem = new MenuItem (treeMenu, SWT.CASCADE);
		        		menuItem.setText(al.bundle.getString("popup.dev.txt22"));
		        		// The whole group firmware update cascade shares one enable rule. Each
		        		// update item additionally checks list rights and the lock when clicked.
		        		menuItem.setEnabled(al.nmpClientMode ? ClientLoginManager.getInstance().getDeviceDataEditRights() : al.getAdminLoggedStatus());
		        		Menu grpDevUpdateMenu = new Menu (treeMenu.getShell(), SWT.DROP_DOWN);
		        		menuItem.setMenu(grpDevUpdateMenu);
		        		MenuItem msSwitchG7UpdateItem = new MenuItem (grpDevUpdateMenu, SWT.PUSH);
		        		msSwitchG7UpdateItem.setText(al.bundle.getString("deviceFamily.msG7Switches"));
		        		msSwitchG7UpdateItem.addSelectionListener(new SelectionAdapter() {
		        			public void widgetSelected(SelectionEvent e) {
		        				// While any firmware update is running, a click on these items
		        				// does nothing and shows no message.
		        				if (!GuiApplicationMain.firmwareUpdateInProgress) {
		        					boolean test = al.nmpClientMode ? ClientLoginManager.getInstance().getDeviceListEditRights()&& !DevicesList.getDevicesListInstance().isDeviceListLocked() : true;
		        					if (test) {
		        						// The update targets the first currently selected tree
		        						// item, not the group this menu was built for, so at least
		        						// one item must be selected. 112 and 113 are the same
		        						// literal types that open the G7 and G6s switch menus
		        						// above.
		        						new JsonApiSwitchFirmwareUpdateInit(treeMenu.getShell(), DevicesGuiTree.getDevicesTreeInstance().getGuiTree().getSelection()[0], true, 112);
		        					} else {
		        						String message = al.bundle.getString("info.txt1149");
		        						MsgBox.displayBox(treeMenu.getShell(), 40, al.bundle.getString("info.txt1150"), message);
		        					}
		        				}
		        			}
		        		});	
		        		MenuItem msSwitchG6sUpdateItem = new MenuItem (grpDevUpdateMenu, SWT.PUSH);
		        		msSwitchG6sUpdateItem.setText(al.bundle.getString("deviceFamily.msG6sSwitches"));
		        		msSwitchG6sUpdateItem.addSelectionListener(new SelectionAdapter() {
		        			public void widgetSelected(SelectionEvent e) {
		        				if (!GuiApplicationMain.firmwareUpdateInProgress) {
		        					boolean test = al.nmpClientMode ? ClientLoginManager.getInstance().getDeviceListEditRights()&& !DevicesList.getDevicesListInstance().isDeviceListLocked() : true;
		        					if (test) {
		        						// This uses the same selection rule as the G7 update, but
		        						// passes 113.
		        						new JsonApiSwitchFirmwareUpdateInit(treeMenu.getShell(), DevicesGuiTree.getDevicesTreeInstance().getGuiTree().getSelection()[0], true, 113);
		        					} else {
		        						String message = al.bundle.getString("info.txt1149");
		        						MsgBox.displayBox(treeMenu.getShell(), 40, al.bundle.getString("info.txt1150"), message);
		        					}
		        				}
		        			}
		        		});	
		        		MenuItem msSwitchG6UpdateItem = new MenuItem (grpDevUpdateMenu, SWT.PUSH);
		        		msSwitchG6UpdateItem.setText(al.bundle.getString("deviceFamily.msG6Switches"));
		        		msSwitchG6UpdateItem.addSelectionListener(new SelectionAdapter() {
		        			public void widgetSelected(SelectionEvent e) {
		        				if (!GuiApplicationMain.firmwareUpdateInProgress) {
		        					boolean test = al.nmpClientMode ? ClientLoginManager.getInstance().getDeviceListEditRights()&& !DevicesList.getDevicesListInstance().isDeviceListLocked() : true;
		        					if (test) {
		        						// The G6 and G5 windows get the selected item and true,
		        						// but no type value.
		        						new G6SwitchUpdateFirmwareWindow(treeMenu.getShell(), DevicesGuiTree.getDevicesTreeInstance().getGuiTree().getSelection()[0], true);
		        					} else {
		        						String message = al.bundle.getString("info.txt1149");
		        						MsgBox.displayBox(treeMenu.getShell(), 40, al.bundle.getString("info.txt1150"), message);
		        					}
		        				}
		        			}
		        		});
		        		MenuItem msSwitchUpdateItem = new MenuItem (grpDevUpdateMenu, SWT.PUSH);
		        		msSwitchUpdateItem.setText(al.bundle.getString("deviceFamily.msG5Switches"));
		        		msSwitchUpdateItem.addSelectionListener(new SelectionAdapter() {
		        			public void widgetSelected(SelectionEvent e) {
		        				if (!GuiApplicationMain.firmwareUpdateInProgress) {
		        					boolean test = al.nmpClientMode ? ClientLoginManager.getInstance().getDeviceListEditRights()&& !DevicesList.getDevicesListInstance().isDeviceListLocked() : true;
		        					if (test) {
		        						new SwitchUpdateFirmwareWindow(treeMenu.getShell(), DevicesGuiTree.getDevicesTreeInstance().getGuiTree().getSelection()[0], true);
		        					} else {
		        						String message = al.bundle.getString("info.txt1149");
		        						MsgBox.displayBox(treeMenu.getShell(), 40, al.bundle.getString("info.txt1150"), message);
		        					}
		        				}
		        			}
		        		});	
		        		MenuItem msMpcUpdateItem = new MenuItem (grpDevUpdateMenu, SWT.PUSH);
		        		msMpcUpdateItem.setText(al.bundle.getString("deviceFamily.mpConverters"));
		        		msMpcUpdateItem.addSelectionListener(new SelectionAdapter() {
		        			public void widgetSelected(SelectionEvent e) {
		        				if (!GuiApplicationMain.firmwareUpdateInProgress) {
		        					boolean test = al.nmpClientMode ? ClientLoginManager.getInstance().getDeviceListEditRights()&& !DevicesList.getDevicesListInstance().isDeviceListLocked() : true;
		        					if (test) {
		        						// The converter update window also acts on the first
		        						// selected tree item.
		        						new ConverterUpdateFirmwareWindow_New(treeMenu.getShell(), DevicesGuiTree.getDevicesTreeInstance().getGuiTree().getSelection()[0], true);
		        					} else {
		        						String message = al.bundle.getString("info.txt1149");
		        						MsgBox.displayBox(treeMenu.getShell(), 40, al.bundle.getString("info.txt1150"), message);
		        					}
		        				}
		        			}
		        		});		        		
		        		MenuItem g6AppInstaller = new MenuItem (treeMenu, SWT.PUSH);
		        		g6AppInstaller.setText("Applications installer");
		        		g6AppInstaller.addSelectionListener(new SelectionAdapter() {
		        			public void widgetSelected(SelectionEvent selectionevent) {
		        				new G6AppInstallator(treeNode).openGui(treeMenu.getShell());
		        			}
		        		});	
		        		menuItem = new MenuItem (treeMenu, SWT.SEPARATOR);
		        		MenuItem resetter = new MenuItem (treeMenu, SWT.PUSH);
		        		resetter.setText(al.bundle.getString("command.resetSwitches"));
		        		resetter.addSelectionListener(new SelectionAdapter() {
		        			public void widgetSelected(SelectionEvent selectionevent) {
		        				new DeviceResetter(treeNode).reset();
		        			}
		        		});	
						menuItem = new MenuItem (treeMenu, SWT.SEPARATOR);
				  		// add new device
				  		menuItem = new MenuItem (treeMenu, SWT.PUSH);
						menuItem.setText(al.bundle.getString("main.menu.add.addNew"));
			  			if (GuiApplicationMain.getGuiApplicationMainInstance().appImages.get("add_device_small") != null) menuItem.setImage(GuiApplicationMain.getGuiApplicationMainInstance().appImages.get("add_device_small"));
			  			menuItem.addSelectionListener(new SelectionAdapter() {
			  				public void widgetSelected(SelectionEvent e) {
			  					GuiActions.getGuiActionsInstance().displayAddNewDeviceWindow(treeMenu.getShell());
			  				}
			  			});
			  			// In client mode, adding a device also requires read-write access on this
			  			// group. The same rule applies to adding a group, to the clipboard items,
			  			// to deletion and to renaming here.
			  			menuItem.setEnabled(al.nmpClientMode ? ClientLoginManager.getInstance().getDeviceListEditRights()&& !DevicesList.getDevicesListInstance().isDeviceListLocked()&&treeNode.getAccessMode()==AclView.ACCESS_MODE_READ_WRITE : true);
				  			
			  			menuItem = new MenuItem (treeMenu, SWT.PUSH);
			  			menuItem.setText(al.bundle.getString("popup.grp.txt3"));
			  			if (GuiApplicationMain.getGuiApplicationMainInstance().appImages.get("add_group_small") != null) menuItem.setImage(GuiApplicationMain.getGuiApplicationMainInstance().appImages.get("add_group_small"));
			  			menuItem.addSelectionListener(new SelectionAdapter() {
			  				public void widgetSelected(SelectionEvent e) {
			  		 			// The new group is created with the fixed name "new group", and
			  		 			// the rename step is opened for it straight away.
			  		 			changeTreeItemDescription(addTreeGroup("new group"));
			  		 		}
			  		 	});
			  			menuItem.setEnabled(al.nmpClientMode ? ClientLoginManager.getInstance().getDeviceListEditRights()&& !DevicesList.getDevicesListInstance().isDeviceListLocked()&&treeNode.getAccessMode()==AclView.ACCESS_MODE_READ_WRITE : true);
					  		
				  		new MenuItem (treeMenu, SWT.SEPARATOR);
					}
			  			
		  			// The group clipboard items follow the same rule as for devices: they are left
		  			// out of the map and statistics table menus.
		  			if (!mapMenu && !statisticTableMenu) {
				  		menuItem = new MenuItem (treeMenu, SWT.PUSH);
				  		menuItem.setText(al.bundle.getString("main.menu.copy")+"\t [CTRL+c]");
				  		menuItem.addSelectionListener(new SelectionAdapter() {
				  			public void widgetSelected(SelectionEvent selectionevent) {
				  				Event ev = new Event();
				  				ev.stateMask = SWT.CTRL;
				  				ev.keyCode = 99;
				  				if (GuiApplicationMain.getGuiApplicationMainInstance().statisticsTable != null && !GuiApplicationMain.getGuiApplicationMainInstance().statisticsTable.isDisposed() && GuiApplicationMain.getGuiApplicationMainInstance().statisticsTable.isFocusControl()) {
				  					GuiApplicationMain.getGuiApplicationMainInstance().statisticsTable.notifyListeners(SWT.KeyDown, ev);
				  				} else {
				  					getGuiTree().notifyListeners(SWT.KeyDown, ev);
				  				}
				  			}
				  		});
				  		menuItem.setEnabled(al.nmpClientMode ? ClientLoginManager.getInstance().getDeviceListEditRights()&& !DevicesList.getDevicesListInstance().isDeviceListLocked()&&treeNode.getAccessMode()==AclView.ACCESS_MODE_READ_WRITE : true);
				  		menuItem = new MenuItem (treeMenu, SWT.PUSH);
				  		menuItem.setText(al.bundle.getString("main.menu.cut")+"\t [CTRL+x]");
				  		menuItem.addSelectionListener(new SelectionAdapter() {
				  			public void widgetSelected(SelectionEvent selectionevent) {
				  				Event ev = new Event();
				  				ev.stateMask = SWT.CTRL;
				  				ev.keyCode = 120;
				  				getGuiTree().notifyListeners(SWT.KeyDown, ev);
				  			}
				  		});
				  		menuItem.setEnabled(al.nmpClientMode ? ClientLoginManager.getInstance().getDeviceListEditRights()&& !DevicesList.getDevicesListInstance().isDeviceListLocked()&&treeNode.getAccessMode()==AclView.ACCESS_MODE_READ_WRITE : true);					
				  		menuItem = new MenuItem (treeMenu, SWT.PUSH);
				  		menuItem.setText(al.bundle.getString("main.menu.paste")+"\t [CTRL+v]");
				  		menuItem.addSelectionListener(new SelectionAdapter() {
				  			public void widgetSelected(SelectionEvent selectionevent) {
				  				Event ev = new Event();
				  				ev.stateMask = SWT.CTRL;
				  				ev.keyCode = 118;
				  				getGuiTree().notifyListeners(SWT.KeyDown, ev);
				  			}
				  		});
				  		menuItem.setEnabled(al.nmpClientMode ? ClientLoginManager.getInstance().getDeviceListEditRights()&& !DevicesList.getDevicesListInstance().isDeviceListLocked()&&treeNode.getAccessMode()==AclView.ACCESS_MODE_READ_WRITE : true);
		  			}
		  				
		  			menuItem = new MenuItem (treeMenu, SWT.PUSH);
		  			menuItem.setText(al.bundle.getString("popup.grp.txt5")+"\t [DEL]");
		  			menuItem.addSelectionListener(new SelectionAdapter() {
			  			public void widgetSelected(SelectionEvent selectionevent) {
			  				int response = MsgBox.displayYesToAllQuestionBox(guiTree.getShell(), "", al.bundle.getString("info.txt253")+"\n"+al.bundle.getString("deleteDevices.deleteAllCopies"));
			  				if (response == MsgBox.YES || response == MsgBox.YES_TO_ALL) {
			  					deleteTreeItems(ti, response == MsgBox.YES_TO_ALL, true);						  	    				
			  				}
			  			}
		  			});
		  			menuItem.setEnabled(al.nmpClientMode ? ClientLoginManager.getInstance().getDeviceListEditRights()&& !DevicesList.getDevicesListInstance().isDeviceListLocked()&&treeNode.getAccessMode()==AclView.ACCESS_MODE_READ_WRITE : true);
		  				
		  			menuItem = new MenuItem (treeMenu, SWT.SEPARATOR);
		  			// Renaming is not offered for groups that have flag 1 or flag 2 set. The same
		  			// two flags gate the ring grouping item below.
		  			if (!treeNode.getFlag(1) && !treeNode.getFlag(2)) { // skip stack and ring groups
		  				menuItem = new MenuItem (treeMenu, SWT.PUSH);
		  				menuItem.setText(al.bundle.getString("popup.grp.txt2")+"\t [F2]");
		  				menuItem.addSelectionListener(new SelectionAdapter() {
			  				public void widgetSelected(SelectionEvent selectionevent) {
			  					// The rename acts on the tree item captured when the menu was
			  					// shown.
			  					changeTreeItemDescription(ti[0]);
			  				}
		  				});
		  				menuItem.setEnabled(al.nmpClientMode ? ClientLoginManager.getInstance().getDeviceListEditRights()&& !DevicesList.getDevicesListInstance().isDeviceListLocked()&&treeNode.getAccessMode()==AclView.ACCESS_MODE_READ_WRITE : true);
			  				
		  				menuItem = new MenuItem (treeMenu, SWT.SEPARATOR);
		  			}
			  			
		  			menuItem = new MenuItem (treeMenu, SWT.PUSH);
		  			menuItem.setText(al.bundle.getString("main.menu.allDev.comm"));
		  			menuItem.addSelectionListener(new SelectionAdapter() {
		  				public void widgetSelected(SelectionEvent selectionevent) {
		  					GuiActions.getGuiActionsInstance().displayDeviceCommunicationParametersWindow(treeMenu.getShell(), treeNode);
		  			  	}
		  			});
					menuItem.setEnabled(al.nmpClientMode ? ClientLoginManager.getInstance().getDeviceListEditRights()&& !DevicesList.getDevicesListInstance().isDeviceListLocked() : true);
			  			
		  			menuItem = new MenuItem (treeMenu, SWT.SEPARATOR);
		  			// open web interface of all child devices
		  			menuItem = new MenuItem (treeMenu, SWT.PUSH);
		  			menuItem.setText(al.bundle.getString("info.txt801_1"));
		  			menuItem.addSelectionListener(new SelectionAdapter() {
		  				public void widgetSelected(SelectionEvent selectionevent) {
		  					ArrayList<TreeNode> childDeviceNodesList = new ArrayList<TreeNode>();
		  					// The child devices are collected into the list passed in, which
		  					// starts empty for every click.
		  					treeNode.getChildDeviceNodesList(childDeviceNodesList);
		  					for (int i=0; i<childDeviceNodesList.size(); i++) {
		  						// The node name is used as the host, always over plain http and
		  						// without IPv6 brackets. One browser launch is made per child
		  						// device.
		  						Program.launch("http://"+childDeviceNodesList.get(i).getTreeNodeName());
		  					}
		  					childDeviceNodesList.clear();
		  					childDeviceNodesList = null;
		  			  	}
		  			});
			  			
		  			menuItem = new MenuItem (treeMenu, SWT.SEPARATOR);	
		  			if (!treeNode.getFlag(1) && !treeNode.getFlag(2)) { 
		  				// group ring devices
		  				menuItem = new MenuItem (treeMenu, SWT.PUSH);
		  				menuItem.setText(al.bundle.getString("popup.grp.txt6"));
		  				menuItem.addSelectionListener(new SelectionAdapter() {
			  				public void widgetSelected(SelectionEvent selectionevent) {
			  					groupRingDevices();
			  				}
		  				});
		  				menuItem.setEnabled(al.nmpClientMode ? ClientLoginManager.getInstance().getDeviceListEditRights()&& !DevicesList.getDevicesListInstance().isDeviceListLocked() : true);
		  			}
			  			menuItem = new MenuItem (treeMenu, SWT.PUSH);
			  			menuItem.setText(al.bundle.getString("info.txt936"));
			  			menuItem.addSelectionListener(new SelectionAdapter() {
			  				public void widgetSelected(SelectionEvent selectionevent) {
			  					groupNotAvailableDevices();
							}
			  			});
			  			menuItem.setEnabled(al.nmpClientMode ? ClientLoginManager.getInstance().getDeviceListEditRights()&& !DevicesList.getDevicesListInstance().isDeviceListLocked() : true);				  			
			  				
			  			new MenuItem (treeMenu, SWT.SEPARATOR);	
			  			
			  			// This removes the whole group element from the map. It appears only in
			  			// the map menu and only when tm exists.
			  			if (mapMenu &&(GuiApplicationMain.getGuiApplicationMainInstance().tm != null)) {
			  				// remove group from map
			  				newItem = new MenuItem (o, SWT.CHECK);
			  				newItem.setText(al.bundle.getString("info.txt991"));
			  				newItem.addSelectionListener(new SelectionAdapter() {
			  					public void widgetSelected(SelectionEvent e) {
			  						GuiApplicationMain.getGuiApplicationMainInstance().tm.deleteMapElement(treeNode, true);
			  					}
			  				});
			  				newItem.setEnabled(al.nmpClientMode ? ClientLoginManager.getInstance().getDeviceListEditRights()&& !DevicesList.getDevicesListInstance().isDeviceListLocked() : true);
			  				new MenuItem (o, SWT.SEPARATOR);	
			  			}			        		  
			  					  			
					  	// delete confirmed device(s) action
					  	menuItem = new MenuItem (treeMenu, SWT.PUSH);
					  	menuItem.setText(al.bundle.getString("info.txt938"));
					  	menuItem.addSelectionListener(new SelectionAdapter() {
					  		public void widgetSelected(SelectionEvent e) {    
					  			// This acts on the whole device list, not only on this group.
					  			DevicesList.getDevicesListInstance().deleteConfirmedAlarms();							  				
					  		}
					  	});	
					  	menuItem.setEnabled(al.nmpClientMode ? ClientLoginManager.getInstance().getDeviceListEditRights()&& !DevicesList.getDevicesListInstance().isDeviceListLocked() : true);
				  		
				  		menuItem = new MenuItem (treeMenu, SWT.SEPARATOR);
				  		// sort device list
				  		menuItem = new MenuItem (treeMenu, SWT.PUSH);
				  		menuItem.setText(al.bundle.getString("info.txt807"));
				  		menuItem.addSelectionListener(new SelectionAdapter() {
				  			public void widgetSelected(SelectionEvent selectionevent) {
				  				// The sort acts on this group's nodes only, and then only this
				  				// group's tree item is redrawn.
				  				treeNode.sortTreeNodes(true);
				  				refreshTree(ti[0]);
				  			}
				  		});
				  			
				  		menuItem = new MenuItem (treeMenu, SWT.PUSH);
				  		menuItem.setText(al.bundle.getString("info.txt808"));
				  		menuItem.addSelectionListener(new SelectionAdapter() {
				  			public void widgetSelected(SelectionEvent selectionevent) {
				  				treeNode.sortTreeNodes(false);
				  				refreshTree(ti[0]);
				  			}
				  		});
					  		
					  	menuItem = new MenuItem (treeMenu, SWT.PUSH);
					  	menuItem.setText(al.bundle.getString("info.txt1210"));
					  	menuItem.addSelectionListener(new SelectionAdapter() {
					  		public void widgetSelected(SelectionEvent e) {    
					 		   // The rebuild receives both the captured tree item and the node, so
					 		   // the two have to belong together.
					 		   rebuildTreeStructure(ti[0], treeNode);							  				
					  		}
					  	});	
					  	menuItem.setEnabled(al.nmpClientMode ? ClientLoginManager.getInstance().getDeviceListEditRights()&& !DevicesList.getDevicesListInstance().isDeviceListLocked() : true);
					  	
					  	// client mode - find unused devices window action
				  		if (al.nmpClientMode) {
				  			menuItem = new MenuItem (treeMenu, SWT.PUSH);
				  			menuItem.setText(al.bundle.getString("tool.findUnusedDevices"));
				  			menuItem.addSelectionListener(new SelectionAdapter() {
					  			public void widgetSelected(SelectionEvent selectionevent) {
					  				// UnusedDeviceFinder.udf is static. While one finder window
					  				// exists, further clicks do nothing.
					  				if (UnusedDeviceFinder.udf == null) { // allow only one instance
					  					new UnusedDeviceFinder(treeNode).displayToolWindow(guiTree.getShell());		 					  				
					  				}
					  			}
				  			});	
				  			// Both branches of this ternary give true, so the item is always
				  			// enabled.
				  			menuItem.setEnabled(al.nmpClientMode ? true : true);
				  		}  		
				  			
				    	if (!al.nmpClientMode) { // local mode check add-on
				    		if (Nmpv2LicenseManager.getLicenseManager().isModeProduction()) {
				  				new MenuItem (treeMenu, SWT.SEPARATOR);
					  			new MenuItem (treeMenu, SWT.SEPARATOR);
					  			MenuItem g6RescueTool = new MenuItem (treeMenu, SWT.PUSH);
					  			g6RescueTool.setText("G6/PLM Rescue Tool");
					  			g6RescueTool.addSelectionListener(new SelectionAdapter() {
					  				public void widgetSelected(SelectionEvent selectionevent) {
					  					new G6RescueTool().initGui(treeMenu.getShell(), treeNode);
					  				}
					  			});	
			    			}	
				    	}
					}
				} else if (parentNode == null && guiTree.getSelectionCount() > 1) {
					// group actions - multi selection
					TreeItem[] selectedItems = guiTree.getSelection();
					MenuItem menuItem;
					if (selectedItems!= null && selectedItems.length > 1) {
						final ArrayList<TreeNode> selectedDeviceNodes = new ArrayList<TreeNode>(); // multi tree node selection - list of devices
						// The device list is collected once, when the menu is shown. Poll,
						// scripts, firmware update and reset use this snapshot, even if the
						// selection changes later.
						for(final TreeItem treeItem : selectedItems) {
							if (treeItem != null && !treeItem.isDisposed() && treeItem.getData("node") != null) {
								final TreeNode treeNode = (TreeNode) treeItem.getData("node");
								// Device nodes without a device object are skipped. The contains
								// check keeps each device only once, even if it is selected
								// directly and also through its group. For example, selecting
								// device A and a group holding A and B gives [A, B].
								if (treeNode.isDevice() && treeNode.getDeviceObject() != null && !selectedDeviceNodes.contains(treeNode)) { // add single device as tree node user selection
									selectedDeviceNodes.add(treeNode);
								} else if (!treeNode.isDevice()) { // add devices embedded in group
									ArrayList<TreeNode> childNodes = new ArrayList<TreeNode>();
									// A selected group adds every child device the group reports,
									// through the same contains check.
									treeNode.getChildDeviceNodesList(childNodes);
									for (TreeNode childNode : childNodes) { 
										if (childNode.isDevice() && childNode.getDeviceObject() != null && !selectedDeviceNodes.contains(childNode)) {
											selectedDeviceNodes.add(childNode);
										}
									}
								}
							}
						}
					
				  		// group-action: group-poll
				  		menuItem = new MenuItem (treeMenu, SWT.PUSH);
				  		menuItem.setText(al.bundle.getString("poll.all")+"\t [F5]");
    					if (GuiApplicationMain.getGuiApplicationMainInstance().appImages.get("poll_selected_small") != null) menuItem.setImage(GuiApplicationMain.getGuiApplicationMainInstance().appImages.get("poll_selected_small"));				    					
				  		menuItem.addSelectionListener(new SelectionAdapter() {
				  			public void widgetSelected(SelectionEvent e) {
				  				GuiActions.getGuiActionsInstance().startGroupPolling(selectedDeviceNodes);
				  			}
				  		});

				  		if (!mapMenu && !statisticTableMenu) {
				  			new MenuItem (treeMenu, SWT.SEPARATOR);					
				  			// group-action: cut & paste (use event functionality)
						  	MenuItem copyMenuItem = new MenuItem (treeMenu, SWT.PUSH);
						  	copyMenuItem.setText(al.bundle.getString("main.menu.copy")+"\t [CTRL+c]");
						  	copyMenuItem.addSelectionListener(new SelectionAdapter() {
						  		public void widgetSelected(SelectionEvent e) {
						  			Event ev = new Event();
					  				ev.stateMask = SWT.CTRL;
					  				ev.keyCode = 99;
					  				if (GuiApplicationMain.getGuiApplicationMainInstance().statisticsTable != null && !GuiApplicationMain.getGuiApplicationMainInstance().statisticsTable.isDisposed() && GuiApplicationMain.getGuiApplicationMainInstance().statisticsTable.isFocusControl()) {
					  					GuiApplicationMain.getGuiApplicationMainInstance().statisticsTable.notifyListeners(SWT.KeyDown, ev);
					  				} else {
					  					getGuiTree().notifyListeners(SWT.KeyDown, ev);
					  				}
						  		}
						  	});
						  	MenuItem cutMenuItem = new MenuItem (treeMenu, SWT.PUSH);
						  	cutMenuItem.setText(al.bundle.getString("main.menu.cut")+"\t [CTRL+x]");
						  	cutMenuItem.addSelectionListener(new SelectionAdapter() {
						  		public void widgetSelected(SelectionEvent e) {
						  			Event ev = new Event();
					  				ev.stateMask = SWT.CTRL;
					  				ev.keyCode = 120;
					  				getGuiTree().notifyListeners(SWT.KeyDown, ev);
						  		}
						  	});
						  	MenuItem pasteMenuItem = new MenuItem (treeMenu, SWT.PUSH);
						  	pasteMenuItem.setText(al.bundle.getString("main.menu.paste")+"\t [CTRL+v]");
						  	pasteMenuItem.addSelectionListener(new SelectionAdapter() {
						  		public void widgetSelected(SelectionEvent e) {
						  			Event ev = new Event();
					  				ev.stateMask = SWT.CTRL;
					  				ev.keyCode = 118;
					  				getGuiTree().notifyListeners(SWT.KeyDown, ev);
						  		}
						  	});
				  			// group-action: delete
						  	MenuItem deleteMenuItem = new MenuItem (treeMenu, SWT.PUSH);
						  	// Unlike the snapshot items, deletion reads the current selection at
						  	// click time, and it rechecks rights at click time too.
						  	deleteMenuItem.setText(al.bundle.getString("main.menu.del")+"\t [DEL]");
						  	deleteMenuItem.addSelectionListener(new SelectionAdapter() {
						  		public void widgetSelected(SelectionEvent selectionevent) {	
						  			// In local mode, multi deletion requires the admin login,
						  			// while single device deletion is always enabled in local
						  			// mode.
						  			boolean doIt = al.nmpClientMode ? ClientLoginManager.getInstance().getDeviceListEditRights()&& !DevicesList.getDevicesListInstance().isDeviceListLocked() : al.getAdminLoggedStatus();
					  				if (doIt) {
						  				TreeItem[] ti = guiTree.getSelection();
						  				if (ti != null && ti.length >= 1) {
						  		  			int response = MsgBox.displayYesToAllQuestionBox(guiTree.getShell(), "", al.bundle.getString("info.txt253")+"\n"+al.bundle.getString("deleteDevices.deleteAllCopies"));
						  		  			if (response == MsgBox.YES || response == MsgBox.YES_TO_ALL) {
						  		  				deleteTreeItems(ti, response == MsgBox.YES_TO_ALL, true);						  	    				
						  		  			}
						  				}
					  	    		} else {
					  	    			// The message text is chosen from the client list rights,
					  	    			// even when the refusal came from the local admin check.
					  	    			String message = ClientLoginManager.getInstance().getDeviceListEditRights() ? al.bundle.getString("info.txt1149") : al.bundle.getString("info.txt1148");
					  	    			MsgBox.displayBox(guiTree.getShell(), 40, al.bundle.getString("info.txt1150"), message);
					  	    		}
					  			}
						  	});
				  		}

						menuItem = new MenuItem (treeMenu, SWT.SEPARATOR);
			  			menuItem = new MenuItem (treeMenu, SWT.CASCADE);
			  			menuItem.setText(al.bundle.getString("info.txt1139"));
						final Menu masterConfigMenu = new Menu (treeMenu.getShell(), SWT.DROP_DOWN);
						
						// [G6]
						MenuItem applyCliMenuItem = new MenuItem (masterConfigMenu, SWT.PUSH);
						// This runs the G6 script executor on the selected devices. Unlike the
						// group menu, the label has no [G6] prefix.
						applyCliMenuItem.setText(al.bundle.getString("command.applyCliScript")); // apply on the multi-selected devices
						applyCliMenuItem.addSelectionListener(new SelectionAdapter() {
				  			public void widgetSelected(SelectionEvent selectionevent) {
				  				new G6CliScriptExecutor(selectedDeviceNodes).openGui(treeMenu.getShell());
				  			}
						});	
						applyCliMenuItem.setEnabled((al.nmpClientMode ? ClientLoginManager.getInstance().getDeviceDataEditRights() : al.getAdminLoggedStatus()));
						menuItem.setMenu(masterConfigMenu);
						
						menuItem = new MenuItem (treeMenu, SWT.SEPARATOR);
						MenuItem firmweareUpdateMenuItem = new MenuItem (treeMenu, SWT.PUSH);
						firmweareUpdateMenuItem.setText(al.bundle.getString("popup.dev.txt22"));
						firmweareUpdateMenuItem.addSelectionListener(new SelectionAdapter() {
							public void widgetSelected(SelectionEvent selectionevent) {
								// The firmware update receives the device snapshot from menu-show
								// time, including devices taken from selected groups.
								GuiActions.getGuiActionsInstance().updateSelectedTreeNodesFirmware(selectedDeviceNodes);
							}
						});	
						firmweareUpdateMenuItem.setEnabled((al.nmpClientMode ? ClientLoginManager.getInstance().getDeviceDataEditRights() : al.getAdminLoggedStatus()));

						menuItem = new MenuItem (treeMenu, SWT.SEPARATOR);	
			    		MenuItem resetter = new MenuItem (treeMenu, SWT.PUSH);
			    		resetter.setText(al.bundle.getString("command.resetSwitches"));
			    		resetter.addSelectionListener(new SelectionAdapter() {
			    			public void widgetSelected(SelectionEvent selectionevent) {
			    				// The resetter receives the same snapshot of devices.
			    				new DeviceResetter(selectedDeviceNodes).reset();
			    			}
			    		});	
			    		resetter.setEnabled((al.nmpClientMode ? ClientLoginManager.getInstance().getDeviceDataEditRights() : al.getAdminLoggedStatus()));
					}
				} else {
					// single selected item that belongs to a parent device (LMMP rack / module), otherwise default menu
					TreeItem[] selectedItems = guiTree.getSelection();
					// Only items that carry a parent device node can get the module menu. All
					// other single or empty selections get the default menu.
					if (selectedItems != null && selectedItems.length == 1 && selectedItems[0] != null && !selectedItems[0].isDisposed() && selectedItems[0].getData("parentDeviceNode") != null) {
						TreeItem selectedTreeItem = selectedItems[0];
	                    TreeNode parentDeviceNode = (TreeNode) selectedTreeItem.getData("parentDeviceNode");
	                    // Rack items and items that carry no slot id get no entries at all. Only
	                    // items with a slot id and no rack id are handled as modules.
	                    boolean isRack = selectedTreeItem.getData("rackId") != null;
	                    boolean isModule = selectedTreeItem.getData("slotId") != null;
	                    
	                    DeviceObject device = parentDeviceNode.getDeviceObject();
	                    if (!isRack && isModule) { // add module specific menu entries
	                            int nodeId = -1;
	                            if (selectedTreeItem.getData("nodeId") != null) {
	                            	nodeId = ((Integer) selectedTreeItem.getData("nodeId")).intValue();
	                            } else if (selectedTreeItem.getData("parentNodeId") != null) {
	                            	// The item's own node id wins over its parent's node id. If
	                            	// neither is set, the id stays -1.
	                            	nodeId = ((Integer) selectedTreeItem.getData("parentNodeId")).intValue();
	                            }
	                            int rackId = -1;
	                            if (selectedTreeItem.getData("rackId") != null) {
	                            	rackId = ((Integer) selectedTreeItem.getData("rackId")).intValue();
	                            } else if (selectedTreeItem.getData("parentRackId") != null) {
	                            	// Module items have no rackId here, so the rack always comes
	                            	// from parentRackId, or stays -1.
	                            	rackId = ((Integer) selectedTreeItem.getData("parentRackId")).intValue();
	                            }
	                            int slotId = -1;
	                            if (selectedTreeItem.getData("slotId") != null) slotId = ((Integer) selectedTreeItem.getData("slotId")).intValue();
	                            int moduleType = -1;
	                            // This branch always has a slot id. Every module item must
	                            // therefore carry moduleType data, or unboxing the Integer fails.
	                            if (slotId != -1) moduleType = ((Integer) selectedTreeItem.getData("moduleType")).intValue();
	                    
	                            LmmpProcessor lmmpProcessor = Lmmp.lmmpInstance().getLmmpProcessor(device);
	                            // Without an LMMP processor for the device, no module entries are
	                            // added.
	                            if (lmmpProcessor != null) {
	                            	// An existing configurator of the processor is reused as it
	                            	// is. The ids collected from this item apply only when a new
	                            	// configurator has to be created.
	                            	LmmpConfigurator deviceLmmpConfigurator = lmmpProcessor.getCurrentLmmpConfigurator() == null ? new LmmpConfigurator(GuiApplicationMain.getGuiApplicationMainInstance().glanw.cTabFolderText, Lmmp.lmmpInstance().getLmmpProcessor(device), nodeId, rackId, slotId, moduleType, device, false) : lmmpProcessor.getCurrentLmmpConfigurator(); 
	                            	if (deviceLmmpConfigurator != null) deviceLmmpConfigurator.initModuleMenu(treeMenu);
	                            }
	                    }
					} else { // default context menu
						MenuItem menuItem;
			    			
				  		// group-action: group-poll
				  		menuItem = new MenuItem (treeMenu, SWT.PUSH);
				  		menuItem.setText(al.bundle.getString("poll.all")+"\t [F5]");
    					if (GuiApplicationMain.getGuiApplicationMainInstance().appImages.get("poll_selected_small") != null) menuItem.setImage(GuiApplicationMain.getGuiApplicationMainInstance().appImages.get("poll_selected_small"));				    					
				  		menuItem.addSelectionListener(new SelectionAdapter() {
				  			public void widgetSelected(SelectionEvent e) {
				  				// Polling starts from all root nodes of the logic tree.
				  				GuiActions.getGuiActionsInstance().startGroupPolling(DevicesList.getDevicesListInstance().getLogicTree().getTreeRootNodesList());
				  			}
				  		});	
				  			
				  		menuItem = new MenuItem (treeMenu, SWT.SEPARATOR);					
			  			menuItem = new MenuItem (treeMenu, SWT.PUSH);
		  				menuItem.setText(al.bundle.getString("main.menu.allDev.comm"));
		  				menuItem.addSelectionListener(new SelectionAdapter() {
		  					public void widgetSelected(SelectionEvent selectionevent) {
		  						// Passing null opens the communication parameters window without a
		  						// specific node.
		  						GuiActions.getGuiActionsInstance().displayDeviceCommunicationParametersWindow(treeMenu.getShell(), null);
		  					}
		  				});	
		  				menuItem.setEnabled(al.nmpClientMode ? ClientLoginManager.getInstance().getDeviceListEditRights()&& !DevicesList.getDevicesListInstance().isDeviceListLocked() : true);
		  			
		  				menuItem = new MenuItem (treeMenu, SWT.SEPARATOR);
		  				// open web interface of all devices
		  				menuItem = new MenuItem (treeMenu, SWT.PUSH);
		  				menuItem.setText(al.bundle.getString("info.txt801_1"));
		  				menuItem.addSelectionListener(new SelectionAdapter() {
		  					public void widgetSelected(SelectionEvent selectionevent) {
		  						ArrayList<TreeNode> childDeviceNodesList = new ArrayList<TreeNode>();
		  						DevicesList.getDevicesListInstance().getLogicTree().getChildDeviceNodesList(childDeviceNodesList);
		  						for (int i=0; i<childDeviceNodesList.size(); i++) {
		  							// As with groups, the node name is used as the host, over
		  							// plain http.
		  							Program.launch("http://"+childDeviceNodesList.get(i).getTreeNodeName());
		  						}
		  						childDeviceNodesList.clear();
		  						childDeviceNodesList = null;
		  				  	}
		  				});		
		  					
		  				menuItem = new MenuItem (treeMenu, SWT.SEPARATOR);
			  			menuItem = new MenuItem (treeMenu, SWT.PUSH);
			  		 	menuItem.setText(al.bundle.getString("popup.grp.txt6"));
			  		 	menuItem.addSelectionListener(new SelectionAdapter() {
				  			public void widgetSelected(SelectionEvent selectionevent) {
				  				groupRingDevices();
				  	    	}
			  			});
			  			menuItem.setEnabled(al.nmpClientMode ? ClientLoginManager.getInstance().getDeviceListEditRights()&& !DevicesList.getDevicesListInstance().isDeviceListLocked() : true);
			  		 	menuItem = new MenuItem (treeMenu, SWT.PUSH);
				  		menuItem.setText(al.bundle.getString("info.txt936"));
				  		menuItem.addSelectionListener(new SelectionAdapter() {
				  			public void widgetSelected(SelectionEvent selectionevent) {
				  				groupNotAvailableDevices();
							}
				  		});	
				  		menuItem.setEnabled(al.nmpClientMode ? ClientLoginManager.getInstance().getDeviceListEditRights()&& !DevicesList.getDevicesListInstance().isDeviceListLocked() : true);		
				  			
				  		new MenuItem (treeMenu, SWT.SEPARATOR);	
		  			
				  		menuItem = new MenuItem (treeMenu, SWT.PUSH);
				  		menuItem.setText(al.bundle.getString("info.txt938"));
				  		menuItem.addSelectionListener(new SelectionAdapter() {
				  			public void widgetSelected(SelectionEvent selectionevent) {
				  				DevicesList.getDevicesListInstance().deleteConfirmedAlarms();
				  			}
				  		});	
				  		menuItem.setEnabled(al.nmpClientMode ? ClientLoginManager.getInstance().getDeviceListEditRights()&& !DevicesList.getDevicesListInstance().isDeviceListLocked() : true);
				  		
				  		new MenuItem (treeMenu, SWT.SEPARATOR);
				  		// sort device list
				  		menuItem = new MenuItem (treeMenu, SWT.PUSH);
				  		menuItem.setText(al.bundle.getString("info.txt807"));
				  		menuItem.addSelectionListener(new SelectionAdapter() {
				  			public void widgetSelected(SelectionEvent selectionevent) {
				  				DevicesList.getDevicesListInstance().getLogicTree().sortTree(true);
				  				// Passing null redraws the whole tree after sorting.
				  				refreshTree(null);
				  			}
				  		});
				  			
				  		menuItem = new MenuItem (treeMenu, SWT.PUSH);
				  		menuItem.setText(al.bundle.getString("info.txt808"));
				  		menuItem.addSelectionListener(new SelectionAdapter() {
				  			public void widgetSelected(SelectionEvent selectionevent) {
				  				DevicesList.getDevicesListInstance().getLogicTree().sortTree(false);
				  				refreshTree(null);
				  			}
				  		});	
		  			
				  		// client mode - find unused devices window action
				  		if (al.nmpClientMode) {
				  			menuItem = new MenuItem (treeMenu, SWT.PUSH);
				  			menuItem.setText(al.bundle.getString("tool.findUnusedDevices"));
				  			menuItem.addSelectionListener(new SelectionAdapter() {
					  			public void widgetSelected(SelectionEvent selectionevent) {
					  				if (UnusedDeviceFinder.udf == null) { // allow only one instance
					  					// The finder is started without a node here, unlike the
					  					// group version, which passes its group node.
					  					new UnusedDeviceFinder(null).displayToolWindow(guiTree.getShell());		
					  				}
					  			}
				  			});	
				  			menuItem.setEnabled(al.nmpClientMode ? true : true);
				  		}  		
			  		}
				}
			}
		});
		
		// The returned menu is still empty; its items are only created when the menu is shown.
		return treeMenu;
	}
	
}
