/*
 * Builds the right-click context menu for a device-tree node of an XML-based switch. It adds
 * cascades and push items whose listeners start device actions, windows and tools. Most items get
 * their enabled state once, while the menu is built, from the device status and type, the user's
 * rights (edit rights in client mode, admin login otherwise) and the license mode. The two
 * factory-reset actions run on a new thread: each polls the "files" data, checks the
 * "files_config" frame, logs a user event, reads the factory-default folder from that XML, fires
 * the reset and then opens a progress window through the display thread. In production mode,
 * reboot, both resets and the LED test are added a second time at top level.
 */
package com.selvevio.device.xmlG6Switches.gui;

import com.selvevio.eventManager.EventsConfig;
import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.client_server.client.ClientLoginManager;
import com.selvevio.device.xmlG6Switches.utilities.G6Actions;
import com.selvevio.device.xmlG6Switches.utilities.XmlHandler;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceList.DevicesList;
import com.selvevio.deviceList.DevicesLogicTree;
import com.selvevio.deviceOperationLogic.DeviceHttpGetSetData;
import com.selvevio.deviceOperationLogic.DeviceTypeAndStatus;
import com.selvevio.eventManager.EventManager;
import com.selvevio.gui.GuiApplicationMain;
import com.selvevio.gui.MsgBox;
import com.selvevio.licenseManager.v2.Nmpv2LicenseManager;
import com.selvevio.log.NmpLogManager;
import com.selvevio.tools.ConfigImportExportTool;
import com.selvevio.tools.TextEditor;
import com.selvevio.tools.switchPassChanger.Window;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

public class G6SwitchMenu {
    /**
     * Set from the singleton on each getMenu call; the anonymous listeners read it through the
     * enclosing instance when they run, not when they are created.
     */
    private ApplicationLogic al = null;

    /**
     * Appends items to treeMenu in display order and uses parentShell as the parent for new menus
     * and windows. The tree node must carry a device object, because its status is read below
     * before any null check.
     */
    public void getMenu(final DevicesLogicTree.TreeNode treeNode, Menu treeMenu, final Shell parentShell) {

        // Final so the anonymous listeners and worker threads can capture it; every action below
        // targets this one device.
        final DeviceObject device = treeNode.getDeviceObject();

        al = ApplicationLogic.getApplicationLogicInstance();
        MenuItem menuItem = null;
        Menu settingsSubMenu = null;

        /* Display switch parameters */
        menuItem = new MenuItem(treeMenu, SWT.CASCADE);
        menuItem.setText(al.bundle.getString("popup.dev.txt2"));
        // XMLGui_Menu fills this cascade item; the settings items further down are appended only
        // if it attached a menu to the item.
        new XMLGui_Menu().displayMenu(treeNode.getDeviceObject(), parentShell, menuItem);
        if (device.getDeviceStatus() == DeviceTypeAndStatus.STATUS_OK & device.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_XML) {
            menuItem.setEnabled(true);
        } else {
            menuItem.setEnabled(false);
        }
        /* Settings submenu */
        settingsSubMenu = menuItem.getMenu();

        /* Separator */
        new MenuItem(treeMenu, SWT.SEPARATOR);
        /* Settings submenu items */
        if (settingsSubMenu != null) {
            MenuItem resetDeviceSubmenuItem = null;
            /* -apply configuration - reboot */
            resetDeviceSubmenuItem = new MenuItem(settingsSubMenu, SWT.PUSH);
            resetDeviceSubmenuItem.setText(al.bundle.getString("rebootDevice.presentConfiguration"));
            resetDeviceSubmenuItem.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    // Runs on the UI thread with a new G6Actions for each click; no state is kept
                    // between clicks.
                    new G6Actions(device).fireAction_reboot_device();
                }
            });
            /* - reset G6 switch not including IP-Adress */
            MenuItem factoryResetDeviceSubmenuItem = new MenuItem(settingsSubMenu, SWT.PUSH);
            factoryResetDeviceSubmenuItem.setText(al.bundle.getString("info.txt363_2"));

            factoryResetDeviceSubmenuItem.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    // A worker thread keeps the HTTP polling and the reset off the UI thread, so
                    // the menu closes at once.
                    new Thread(new Runnable() {
                        public void run() {
                            try {
                                DeviceHttpGetSetData getter = new DeviceHttpGetSetData(device);
                                // The poll must come first so that the check and the XML read
                                // below see fresh "files" data.
                                getter.poolSpecifiedData("files");
                                // If the frame is not valid, the thread ends silently: no event is
                                // logged and no message is shown.
                                if (!device.checkDeviceXmlDataFrame("files_config")) {
                                	return;
                                }
                                
                                // The event is logged before the reset is fired, so it is recorded
                                // even if the reset call throws afterwards.
                                EventManager.getEventManager().userDeviceEvent(EventManager.getCurrentUserName(), device,EventsConfig.TYPE_DEVICE_CONFIG_SEND,"Factory reset (IP address not changed)", false);
                                // treeNode.getDeviceObject() is the same object as device. The
                                // folder comes from the polled "files_config" XML via the StAX
                                // lookup and is passed unchanged to the reset.
                                String factory_folder = XmlHandler.getXmlHandlerInstance().getValue_stax(treeNode.getDeviceObject(), "files_config",XmlHandler.xpath_config_files_configuration_factory_default_folder);
                                new G6Actions(device).fireNmpAction_reset_to_factory_defaults_without_ip(factory_folder);

                                // open window with reset countdown and progress bar:
                                parentShell.getDisplay().syncExec(new Runnable() {
                                    public void run() {
                                        new G6ActionProgressTester(parentShell, device, "files.configuration.restore_from_folder").displayActionProgressWindow(false);
									}
								});
                            }
                            catch (Exception e) {
                                // Any failure in the chain is only written to the debug log; the
                                // user gets no dialog.
                                NmpLogManager.getLogManager().debugLog(e);
                            }
                        }
                    }).start();
                }
            });
            /* - reset G6 switch including IP-Adress */
            factoryResetDeviceSubmenuItem = new MenuItem(settingsSubMenu, SWT.PUSH);
            factoryResetDeviceSubmenuItem.setText(al.bundle.getString("info.txt363_1"));
            factoryResetDeviceSubmenuItem.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    new Thread(new Runnable() {
                        public void run() {
                            try {
                                DeviceHttpGetSetData getter = new DeviceHttpGetSetData(device);
                                getter.poolSpecifiedData("files");
                                if (!device.checkDeviceXmlDataFrame("files_config")) {
                                	return;
                                }
                                
                                // Same sequence as the reset above; only the event text and the
                                // G6Actions call (with_ip instead of without_ip) differ.
                                EventManager.getEventManager().userDeviceEvent(EventManager.getCurrentUserName(), device,EventsConfig.TYPE_DEVICE_CONFIG_SEND,"Factory reset (IP address changed)", false);
                                String factory_folder = XmlHandler.getXmlHandlerInstance().getValue_stax(treeNode.getDeviceObject(), "files_config",XmlHandler.xpath_config_files_configuration_factory_default_folder);
                                new G6Actions(device).fireNmpAction_reset_to_factory_defaults_with_ip(factory_folder);

                                // open window with reset countdown and progress bar:
                                parentShell.getDisplay().syncExec(new Runnable() {
                                    public void run() {
                                        new G6ActionProgressTester(parentShell, device, "files.configuration.restore_from_folder").displayActionProgressWindow(false);
									}
								});
                            }
                            catch (Exception e) {
                                NmpLogManager.getLogManager().debugLog(e);
                            }
                        }
                    }).start();
                }
            });
            /* Separator */
            new MenuItem(settingsSubMenu, SWT.SEPARATOR);
            MenuItem ledTestSubmenuItem = new MenuItem(settingsSubMenu, SWT.PUSH);
            // The label is built from a fixed "LED " prefix plus a bundle string.
            ledTestSubmenuItem.setText("LED " + al.bundle.getString("info.txt1072"));
            ledTestSubmenuItem.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    new G6Actions(device).fireAction_led_test();
                }
            });
            // Re-attaches the menu that displayMenu already attached, so the item keeps the
            // extended submenu.
            menuItem.setMenu(settingsSubMenu);
            /* Enabled only with edit rights and a reachable device */
            menuItem.setEnabled((al.nmpClientMode ? ClientLoginManager.getInstance().getDeviceDataEditRights() : al.getAdminLoggedStatus()) && device != null && device.getDeviceStatus() == DeviceTypeAndStatus.STATUS_OK);


            /* In production mode, reboot, reset and LED test are also offered in the top level menu */
            if (Nmpv2LicenseManager.getLicenseManager().isModeProduction()) {
                /* Separator */
                new MenuItem(treeMenu, SWT.SEPARATOR);

                resetDeviceSubmenuItem = new MenuItem(treeMenu, SWT.PUSH);
                resetDeviceSubmenuItem.setText(al.bundle.getString("rebootDevice.presentConfiguration"));
                resetDeviceSubmenuItem.addSelectionListener(new SelectionAdapter() {
                    @Override
                    public void widgetSelected(SelectionEvent e) {
                        new G6Actions(device).fireAction_reboot_device();
                    }
                });

                factoryResetDeviceSubmenuItem = new MenuItem(treeMenu, SWT.PUSH);
                factoryResetDeviceSubmenuItem.setText(al.bundle.getString("info.txt363_2"));
                factoryResetDeviceSubmenuItem.addSelectionListener(new SelectionAdapter() {
                    @Override
                    public void widgetSelected(SelectionEvent e) {
                        new Thread(new Runnable() {
                            public void run() {
                                try {
                                    // The inner catch logs every exception from the sequence, so
                                    // the outer catch has nothing left to handle.
                                    try {
                                        DeviceHttpGetSetData getter = new DeviceHttpGetSetData(device);
                                        getter.poolSpecifiedData("files");
                                        if (!device.checkDeviceXmlDataFrame("files_config")) {
                                        	return;
                                        }
                                        
                                        EventManager.getEventManager().userDeviceEvent(EventManager.getCurrentUserName(), device,EventsConfig.TYPE_DEVICE_CONFIG_SEND,"Factory reset (IP address not changed)", false);
                                        String factory_folder = XmlHandler.getXmlHandlerInstance().getValue_stax(treeNode.getDeviceObject(), "files_config",XmlHandler.xpath_config_files_configuration_factory_default_folder);
                                        new G6Actions(device).fireNmpAction_reset_to_factory_defaults_without_ip(factory_folder);

                                        // open window with reset countdown and progress bar:
                                        parentShell.getDisplay().syncExec(new Runnable() {
                                            public void run() {
                                                new G6ActionProgressTester(parentShell, device, "files.configuration.restore_from_folder").displayActionProgressWindow(false);
											}
										});
                                    }
                                    catch (Exception e) {
                                        NmpLogManager.getLogManager().debugLog(e);
                                    }
                                }
                                catch (Exception e) {
                                    NmpLogManager.getLogManager().debugLog(e);
                                }
                            }
                        }).start();
                    }
                });
                /* - reset G6 switch including IP-Adress */

                factoryResetDeviceSubmenuItem = new MenuItem(treeMenu, SWT.PUSH);
                factoryResetDeviceSubmenuItem.setText(al.bundle.getString("info.txt363_1"));
                factoryResetDeviceSubmenuItem.addSelectionListener(new SelectionAdapter() {
                    @Override
                    public void widgetSelected(SelectionEvent e) {
                        new Thread(new Runnable() {
                            public void run() {
                                try {
                                    try {
                                        DeviceHttpGetSetData getter = new DeviceHttpGetSetData(device);
                                        getter.poolSpecifiedData("files");
                                        if (!device.checkDeviceXmlDataFrame("files_config")) {
                                        	return;
                                        }
                                        
                                        EventManager.getEventManager().userDeviceEvent(EventManager.getCurrentUserName(), device,EventsConfig.TYPE_DEVICE_CONFIG_SEND,"Factory reset (IP address changed)", false);
                                        String factory_folder = XmlHandler.getXmlHandlerInstance().getValue_stax(treeNode.getDeviceObject(), "files_config",XmlHandler.xpath_config_files_configuration_factory_default_folder);
                                        new G6Actions(device).fireNmpAction_reset_to_factory_defaults_with_ip(factory_folder);

                                        // open window with reset countdown and progress bar:
                                        parentShell.getDisplay().syncExec(new Runnable() {
                                            public void run() {
                                                new G6ActionProgressTester(parentShell, device, "files.configuration.restore_from_folder").displayActionProgressWindow(false);
											}
										});
                                    }
                                    catch (Exception e) {
                                        NmpLogManager.getLogManager().debugLog(e);
                                    }
                                }
                                catch (Exception e) {
                                    NmpLogManager.getLogManager().debugLog(e);
                                }
                            }
                        }).start();
                    }
                });
                /* Separator */
                new MenuItem(treeMenu, SWT.SEPARATOR);

                ledTestSubmenuItem = new MenuItem(treeMenu, SWT.PUSH);
                ledTestSubmenuItem.setText("LED " + al.bundle.getString("info.txt1072"));
                ledTestSubmenuItem.addSelectionListener(new SelectionAdapter() {
                    @Override
                    public void widgetSelected(SelectionEvent e) {
                        new G6Actions(device).fireAction_led_test();
                    }
                });
                // Closes the production-mode block with a separator before the import/export
                // cascade.
                new MenuItem(treeMenu, SWT.SEPARATOR);
            }

        }
        /* Configuration import/export submenu */
        menuItem = new MenuItem(treeMenu, SWT.CASCADE);
        menuItem.setText(al.bundle.getString("popup.dev.txt15"));
        // Submenus are built with parentShell as their parent, unlike the parameters submenu,
        // which displayMenu supplies.
        Menu configExImMenu = new Menu(parentShell, SWT.DROP_DOWN);
        /* -Import-Export */
        MenuItem configExImItem = new MenuItem(configExImMenu, SWT.PUSH);
        configExImItem.setText(al.bundle.getString("popup.dev.txt16"));
        configExImItem.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // The first constructor argument is true here and false for the import item below;
                // the second is true in both.
                new ConfigImportExportTool(true, true, parentShell, (DevicesLogicTree.TreeNode) device.getTreeNode());
            }
        });
        /* Separator */
        new MenuItem(configExImMenu, SWT.SEPARATOR);
        /* Import */
        MenuItem configImTypeItem = new MenuItem(configExImMenu, SWT.PUSH);
        configImTypeItem.setText(al.bundle.getString("popup.dev.txt17"));
        configImTypeItem.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                new ConfigImportExportTool(false, true, parentShell, (DevicesLogicTree.TreeNode) device.getTreeNode());
            }
        });
        menuItem.setMenu(configExImMenu);
        // Looser than the other items: any status except STATUS_UNAVAILABLE is enough, so a device
        // in a non-OK state can still be used for import and export.
        menuItem.setEnabled((al.nmpClientMode ? ClientLoginManager.getInstance().getDeviceDataEditRights() : al.getAdminLoggedStatus()) && device != null && device.getDeviceStatus() != DeviceTypeAndStatus.STATUS_UNAVAILABLE);

        /* CLI script submenu */
        menuItem = new MenuItem(treeMenu, SWT.CASCADE);
        menuItem.setText(al.bundle.getString("info.txt1139"));
        Menu masterConfigMenu = new Menu(parentShell, SWT.DROP_DOWN);

        MenuItem applyCliMenuItem = new MenuItem(masterConfigMenu, SWT.PUSH);
        applyCliMenuItem.setText(al.bundle.getString("command.applyCliScript"));
        applyCliMenuItem.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Receives the whole tree node rather than only the device.
                new G6CliScriptExecutor(treeNode).openGui(parentShell);
            }
        });
        // Applying a script needs edit rights and an OK device; the cascade itself stays enabled
        // even when this item is not.
        applyCliMenuItem.setEnabled((al.nmpClientMode ? ClientLoginManager.getInstance().getDeviceDataEditRights() : al.getAdminLoggedStatus()) && device != null && device.getDeviceStatus() == DeviceTypeAndStatus.STATUS_OK);

        MenuItem generateCliMenuItem = new MenuItem(masterConfigMenu, SWT.PUSH);
        generateCliMenuItem.setText(al.bundle.getString("command.generateCliScript"));
        generateCliMenuItem.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                new ConfigCliScriptsWindow(parentShell, device).display();
            }
        });
        // Generating a script checks only the device status, so users without edit rights can use
        // it.
        generateCliMenuItem.setEnabled(device != null && device.getDeviceStatus() == DeviceTypeAndStatus.STATUS_OK);

        MenuItem editScriptMenuItem = new MenuItem(masterConfigMenu, SWT.PUSH);
        // Fixed English text rather than a bundle key. The item is never disabled, and the editor
        // is opened without the device.
        editScriptMenuItem.setText("Edit CLI Script file");
        editScriptMenuItem.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                new TextEditor(parentShell);
            }
        });
        menuItem.setMenu(masterConfigMenu);

        /* Update Firmware */
        menuItem = new MenuItem(treeMenu, SWT.PUSH);
        menuItem.setText(al.bundle.getString("popup.dev.txt22"));

        menuItem.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                boolean test = true;
                /* Update of the firmware starting window do not open if window of the same type is already opened */
                if (GuiApplicationMain.firmwareUpdateInProgress) return;
                /* In client mode, check edit rights and whether the device list is locked */
                if (al.nmpClientMode) {
                    test = ClientLoginManager.getInstance().getDeviceListEditRights() && (!DevicesList.getDevicesListInstance().isDeviceListLocked());
                }
                /* Show window */
                if (test == true) {
                    new G6SwitchUpdateFirmwareWindow(parentShell, treeNode.getNodeTreeItem(), false);
                } else {
                    String message = al.bundle.getString("info.txt1149");
                    // The text and title come from the bundle keys, with a warning icon and an OK
                    // button.
                    MsgBox.displayBox(parentShell, SWT.OK | SWT.ICON_WARNING, al.bundle.getString("info.txt1150"), message);
                }
            }
        });
        // Besides rights and an OK status, the four GIGA10 device types are excluded, so the item
        // is disabled for them whatever the user's rights.
        menuItem.setEnabled((al.nmpClientMode ? ClientLoginManager.getInstance().getDeviceDataEditRights() : al.getAdminLoggedStatus()) && device != null && device.getDeviceStatus() == DeviceTypeAndStatus.STATUS_OK && device.getDeviceType() != DeviceTypeAndStatus.GIGA10_SMALL && device.getDeviceType() != DeviceTypeAndStatus.GIGA10_SMALL_8SLOT && device.getDeviceType() != DeviceTypeAndStatus.GIGA10_BIG_6HU && device.getDeviceType() != DeviceTypeAndStatus.GIGA10_BIG_7HU);

        /* Password change */
        menuItem = new MenuItem(treeMenu, SWT.PUSH);
        menuItem.setText(al.bundle.getString("info.txt725"));

        menuItem.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                new Window(parentShell, device);
            }
        });
        // In standalone mode the standard license variant also blocks password change; in client
        // mode only device-data edit rights count.
        menuItem.setEnabled((al.nmpClientMode ? ClientLoginManager.getInstance().getDeviceDataEditRights() : (al.getAdminLoggedStatus() && !Nmpv2LicenseManager.getLicenseManager().isStandardVariant())) && device != null && device.getDeviceStatus() == DeviceTypeAndStatus.STATUS_OK);
        // On the standard variant the disabled item gets the "pro" image, but only if that image
        // was loaded.
        if (Nmpv2LicenseManager.getLicenseManager().isStandardVariant() && GuiApplicationMain.getGuiApplicationMainInstance().appImages.get("pro") != null) {
            menuItem.setImage(GuiApplicationMain.getGuiApplicationMainInstance().appImages.get("pro"));
        }

        /* Applications */
        MenuItem menuItemTmp = new MenuItem(treeMenu, SWT.CASCADE);
        menuItemTmp.setText("Applications");
        // The apps cascade is filled in the same way as the parameters cascade.
        new XMLGui_Menu().displayMenu_Apps(treeNode.getDeviceObject(), parentShell, menuItemTmp);
        // Depends only on status and type; no rights check is applied here.
        if (device.getDeviceStatus() == DeviceTypeAndStatus.STATUS_OK && device.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_XML) {
            menuItemTmp.setEnabled(true);
        } else {
            menuItemTmp.setEnabled(false);
        }

        menuItemTmp = new MenuItem(treeMenu, SWT.PUSH);
        menuItemTmp.setText("Install/Uninstall applications");
        menuItemTmp.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // A new G6Apps is created on each click and given the shell only when init runs.
                new G6Apps(device).init(parentShell);
            }
        });
        // Installing or uninstalling applications needs the same rights as editing device data,
        // and an OK device.
        menuItemTmp.setEnabled((al.nmpClientMode ? ClientLoginManager.getInstance().getDeviceDataEditRights() : al.getAdminLoggedStatus()) && device != null && device.getDeviceStatus() == DeviceTypeAndStatus.STATUS_OK);
    }
}
