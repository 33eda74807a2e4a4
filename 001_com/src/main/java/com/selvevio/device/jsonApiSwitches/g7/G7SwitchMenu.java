/*
 * Adds the G7 entries to a device's tree context menu: a Settings cascade with the JSON-driven
 * settings items plus reboot, four factory-reset variants and an LED test, then a backup cascade
 * for configuration export and import, a CLI script cascade and a firmware update item. Each
 * item's enabled state is worked out once, when the menu is built, from the device status and from
 * either ClientLoginManager edit rights (in nmpClientMode) or the local admin login. The actions
 * run later, from selection listeners, through JsonApiActions, ConfigImportExportTool,
 * G7SwitchCliScriptExecutor, TextEditor and JsonApiSwitchFirmwareUpdateInit. The reset items take
 * their mode strings from the device's StaticJsonApiUrls.
 */
package com.selvevio.device.jsonApiSwitches.g7;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.client_server.client.ClientLoginManager;
import com.selvevio.device.jsonApiSwitches.JsonApiActions;
import com.selvevio.device.jsonApiSwitches.JsonApiSwitchFirmwareUpdateInit;
import com.selvevio.device.jsonApiSwitches.StaticJsonApiUrls;
import com.selvevio.device.jsonApiSwitches.jsonGui.JsonGui_Menu;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceList.DevicesList;
import com.selvevio.deviceList.DevicesLogicTree;
import com.selvevio.deviceOperationLogic.DeviceTypeAndStatus;
import com.selvevio.gui.GuiApplicationMain;
import com.selvevio.gui.MsgBox;
import com.selvevio.tools.ConfigImportExportTool;
import com.selvevio.tools.TextEditor;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

/**
 * Builds the tree context menu for G7 devices
 * 
 *
 */
public class G7SwitchMenu
{
    /**
     * Application Logic singleton instance as a variable
     * for easy access.
     */
    private ApplicationLogic al = null;
    
    /**
     * Appends items to treeMenu in a fixed order. The anonymous listeners capture device,
     * treeNode, parentShell and staticJsonApiUrls, so when they fire later they act on the device
     * this menu was built for.
     */
    public void getMenu(final DevicesLogicTree.TreeNode treeNode, Menu treeMenu, final Shell parentShell)
    {
        final DeviceObject device = treeNode.getDeviceObject();
        
        // Resolved once per menu build, so all four reset listeners read their mode strings from
        // the same instance.
        final StaticJsonApiUrls staticJsonApiUrls = StaticJsonApiUrls.getStaticJsonApiUrls(device);
        
        // Fetched on every call and kept in the field; the listeners read al when they fire, not a
        // copy taken here.
        al = ApplicationLogic.getApplicationLogicInstance();
        
        //Settings
        MenuItem menuItem = new MenuItem(treeMenu, SWT.CASCADE);
        // Settings cascade; its label and most other labels come from the resource bundle.
        menuItem.setText(al.bundle.getString("popup.dev.txt2"));

        Menu settingsSubMenu = new Menu(parentShell, SWT.DROP_DOWN);
        menuItem.setMenu(settingsSubMenu);

        // This enabled state is provisional. It is set again once the submenu is filled, and that
        // later check tests rights and status but not the device type. The single & is the
        // non-short-circuit boolean and, which gives the same result as && for two boolean
        // operands.
        menuItem.setEnabled(device.getDeviceStatus() == DeviceTypeAndStatus.STATUS_OK & device.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_G7);

        new MenuItem(treeMenu, SWT.SEPARATOR);

        // settingsSubMenu was just created with new, so this branch always runs.
        if(settingsSubMenu != null)
        {
            JsonGui_Menu jsonMenu = new JsonGui_Menu();
            // JsonGui_Menu adds the settings items first, so the maintenance actions below appear
            // after them, behind a separator.
            jsonMenu.createSettingsMenu(device, settingsSubMenu);
            
            new MenuItem(settingsSubMenu, SWT.SEPARATOR);
            
            //Reboot device MenuItem with SelectionListener
            final MenuItem resetDeviceSubmenuItem = new MenuItem(settingsSubMenu, SWT.PUSH);
            resetDeviceSubmenuItem.setText(al.bundle.getString("rebootDevice.presentConfiguration"));
            resetDeviceSubmenuItem.addSelectionListener(new SelectionAdapter()
            {
                @Override
                public void widgetSelected(SelectionEvent e)
                {
                    //get confirmation
                    boolean confirmation = MessageDialog.openConfirm(parentShell, "Confirm", "Are You sure?");
                    
                    if(confirmation)
                    {
                        //execute the action
                        boolean test = JsonApiActions.getJsonApiActions(device).rebootDevice();
                        
                        //show mesage if action not executed
                        if(test == false)
                        {
                            // The device address is used as the error dialog's title.
                            MessageDialog.openError(parentShell, device.getDeviceAddressx(), "Action execution error!");
                        }
                    }
                }
            });
            
            //Reset to factory default with mode KEEP_ALL MenuItem with SelectionListener
            final MenuItem factoryResetDeviceSubmenuItem = new MenuItem(settingsSubMenu, SWT.PUSH);
            // The four reset items differ only in this label and in the mode string they pass to
            // factoryResetDevice. Each asks for the same confirmation first.
            factoryResetDeviceSubmenuItem.setText("Reset To Factory Default (Keep All)");
            factoryResetDeviceSubmenuItem.addSelectionListener(new SelectionAdapter()
            {
                @Override
                public void widgetSelected(SelectionEvent e)
                {
                    //get confirmation
                    boolean confirmation = MessageDialog.openConfirm(parentShell, "Confirm", "Are You sure?");
                    
                    if(confirmation)
                    {
                        //execute the action
                        boolean test = JsonApiActions.getJsonApiActions(device).factoryResetDevice(staticJsonApiUrls.mode_configuration_reset_keep_all);
                        
                        //show message if action not executed
                        if(test == false)
                        {
                            MessageDialog.openError(parentShell, device.getDeviceAddressx(), "Action execution error!");
                        }
                    }
                }
            });
            
            //Reset to factory default with mode KEEP_NETWORK MenuItem with SelectionListener
            final MenuItem factoryResetDeviceSubmenuItem2 = new MenuItem(settingsSubMenu, SWT.PUSH);
            factoryResetDeviceSubmenuItem2.setText("Reset To Factory Default (Keep Network)");
            factoryResetDeviceSubmenuItem2.addSelectionListener(new SelectionAdapter()
            {
                @Override
                public void widgetSelected(SelectionEvent e)
                {
                    //get confirmation
                    boolean confirmation = MessageDialog.openConfirm(parentShell, "Confirm", "Are You sure?");
                    
                    if(confirmation)
                    {
                        //execute the action
                        boolean test = JsonApiActions.getJsonApiActions(device).factoryResetDevice(staticJsonApiUrls.mode_configuration_reset_keep_network);
                        
                        //show message if action not executed
                        if(test == false)
                        {
                            MessageDialog.openError(parentShell, device.getDeviceAddressx(), "Action execution error!");
                        }
                    }
                }
            });
            
            //Reset to factory default with mode KEEP_USER MenuItem with SelectionListener
            final MenuItem factoryResetDeviceSubmenuItem3 = new MenuItem(settingsSubMenu, SWT.PUSH);
            factoryResetDeviceSubmenuItem3.setText("Reset To Factory Default (Keep User)");
            factoryResetDeviceSubmenuItem3.addSelectionListener(new SelectionAdapter()
            {
                @Override
                public void widgetSelected(SelectionEvent e)
                {
                    //get confirmation
                    boolean confirmation = MessageDialog.openConfirm(parentShell, "Confirm", "Are You sure?");
                    
                    if(confirmation)
                    {
                        //execute the action
                        boolean test = JsonApiActions.getJsonApiActions(device).factoryResetDevice(staticJsonApiUrls.mode_configuration_reset_keep_user);
                        
                        //show message if action not executed
                        if(test == false)
                        {
                            MessageDialog.openError(parentShell, device.getDeviceAddressx(), "Action execution error!");
                        }
                    }
                }
            });
            
            //Reset to factory default with mode RESET_ALL MenuItem with SelectionListener
            final MenuItem factoryResetDeviceSubmenuItem4 = new MenuItem(settingsSubMenu, SWT.PUSH);
            factoryResetDeviceSubmenuItem4.setText("Reset To Factory Default (Reset All)");
            factoryResetDeviceSubmenuItem4.addSelectionListener(new SelectionAdapter()
            {
                @Override
                public void widgetSelected(SelectionEvent e)
                {
                    //get confirmation
                    boolean confirmation = MessageDialog.openConfirm(parentShell, "Confirm", "Are You sure?");
                    
                    if(confirmation)
                    {
                        //execute the action
                        boolean test = JsonApiActions.getJsonApiActions(device).factoryResetDevice(staticJsonApiUrls.mode_configuration_reset_reset_all);
                        
                        //show message if action not executed
                        if(test == false)
                        {
                            MessageDialog.openError(parentShell, device.getDeviceAddressx(), "Action execution error!");
                        }
                    }
                }
            });
            
            new MenuItem(settingsSubMenu, SWT.SEPARATOR);
            
            //LED test MenuItem with SelectionListener
            final MenuItem ledTestSubmenuItem = new MenuItem(settingsSubMenu, SWT.PUSH);
            // Label is the literal "LED " joined to a bundle text.
            ledTestSubmenuItem.setText("LED " + al.bundle.getString("info.txt1072"));
            ledTestSubmenuItem.addSelectionListener(new SelectionAdapter()
            {
                @Override
                public void widgetSelected(SelectionEvent e)
                {
                    //execute the action
                    boolean test = JsonApiActions.getJsonApiActions(device).ledTest();
                    
                    //show mesage if action not executed
                    if(test == false)
                    {
                        MessageDialog.openError(parentShell, device.getDeviceAddressx(), "Action execution error!");
                    }
                }
            });
            
            //Set Settings>SM7/DM7... menu items enable/disable
            menuItem.setMenu(settingsSubMenu);
            // Final enabled state for the Settings cascade. In client mode the data edit right
            // from ClientLoginManager decides, otherwise the local admin login does, and in both
            // cases the device must be STATUS_OK. This overwrites the type-based value set when
            // the item was created.
            menuItem.setEnabled( (al.nmpClientMode ? ClientLoginManager.getInstance().getDeviceDataEditRights() : al.getAdminLoggedStatus()) && (device != null && device.getDeviceStatus() == DeviceTypeAndStatus.STATUS_OK));
        }
        
        //Settings - DM7/SM7 Backup Configuration:
        menuItem = new MenuItem(treeMenu, SWT.CASCADE);
        // Backup cascade for configuration export and import.
        menuItem.setText(al.bundle.getString("popup.dev.txt15"));

        Menu configExImMenu = new Menu(parentShell, SWT.DROP_DOWN);

        //Settings - SM7 Export To File:
        MenuItem configExImItem = new MenuItem(configExImMenu, SWT.PUSH);
        configExImItem.setText(al.bundle.getString("popup.dev.txt16"));
        configExImItem.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                // The two backup items differ only in the first constructor argument: true here,
                // false in the next item. Both pass true as the second argument and the tree node
                // taken from the device.
                new ConfigImportExportTool(true, true, parentShell, (DevicesLogicTree.TreeNode) device.getTreeNode());
            }
        });

        new MenuItem(configExImMenu, SWT.SEPARATOR);

        configExImItem = new MenuItem(configExImMenu, SWT.PUSH);
        configExImItem.setText(al.bundle.getString("popup.dev.txt17"));
        configExImItem.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                new ConfigImportExportTool(false, true, parentShell, (DevicesLogicTree.TreeNode) device.getTreeNode());
            }
        });

        //Set Settings - DM7/SM7 Backup Configuration menu items enable/disable
        menuItem.setMenu(configExImMenu);
        // Looser status test than the other items: any status except STATUS_UNAVAILABLE enables
        // backup, so a device that is not STATUS_OK can still be backed up or restored.
        menuItem.setEnabled((al.nmpClientMode ? ClientLoginManager.getInstance().getDeviceDataEditRights() : al.getAdminLoggedStatus()) && (device != null && device.getDeviceStatus() != DeviceTypeAndStatus.STATUS_UNAVAILABLE));
        
        menuItem = new MenuItem(treeMenu, SWT.CASCADE);
        // CLI script cascade.
        menuItem.setText(al.bundle.getString("info.txt1139"));
        
        Menu masterConfigMenu = new Menu(parentShell, SWT.DROP_DOWN);

        MenuItem APPLY_CLI_SCRIPT = new MenuItem(masterConfigMenu, SWT.PUSH);
        APPLY_CLI_SCRIPT.setText(al.bundle.getString("command.applyCliScript"));
        APPLY_CLI_SCRIPT.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                // Opens the script runner for this tree node, with parentShell as its owner.
                new G7SwitchCliScriptExecutor(treeNode).openGui(parentShell);
            }
        });
        // Only this item in the cascade is gated on rights and STATUS_OK. The edit item and the
        // cascade itself get no setEnabled call, so they stay enabled.
        APPLY_CLI_SCRIPT.setEnabled((al.nmpClientMode ? ClientLoginManager.getInstance().getDeviceDataEditRights() : al.getAdminLoggedStatus()) && (device != null && device.getDeviceStatus() == DeviceTypeAndStatus.STATUS_OK));
        
        MenuItem EDIT_CLI_SCRIPT = new MenuItem(masterConfigMenu, SWT.PUSH);
        EDIT_CLI_SCRIPT.setText("Edit CLI Script file");
        EDIT_CLI_SCRIPT.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                // The editor opens with no reference to the device or the node.
                new TextEditor(parentShell);
            }
        });
        
        menuItem.setMenu(masterConfigMenu);
        //Settings - SM7 Update Software:
        menuItem = new MenuItem(treeMenu, SWT.PUSH);
        // Plain push item, not a cascade. Besides the usual rights and STATUS_OK checks, its
        // enabled state is false for the four GIGA10 device types.
        menuItem.setText(al.bundle.getString("popup.dev.txt22"));
        menuItem.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                //if firmware update not in progress on other devices
                if (GuiApplicationMain.firmwareUpdateInProgress == false)
                {
                    //Check if we have rights to upload firmware
                    boolean test = true; //firmware update rights check
                    // Outside client mode the rights check stays true. In client mode the user
                    // needs device list edit rights, and the device list must not be locked. If
                    // another firmware update is already in progress, the outer check makes
                    // selection do nothing, with no message.
                    if (al.nmpClientMode)
                    {
                        //checks if no other users are blocking device list editing and that
                        //we are not blocking editing of the device list
                        test = ClientLoginManager.getInstance().getDeviceListEditRights()
                            && !DevicesList.getDevicesListInstance().isDeviceListLocked();
                    }
                    
                    //if we are allowed to update the firmware
                    if (test)
                    {
                        // Starts the firmware update on this node's tree item; it is reached only
                        // when no update is running and the rights check passed.
                        new JsonApiSwitchFirmwareUpdateInit(parentShell, treeNode.getNodeTreeItem(), false, 112);
                    }
                    else //no rights or the device list is locked
                    {
                        String message = al.bundle.getString("info.txt1149");
                        // Warning shown when rights are missing or the list is locked; both its
                        // title and its text come from the bundle.
                        MsgBox.displayBox(parentShell, SWT.ICON_WARNING | SWT.OK, al.bundle.getString("info.txt1150"), message);
                    }
                }
            }
        });
        
        //Set Settings>SM7 menu items enable/disable
        menuItem.setEnabled((al.nmpClientMode ? ClientLoginManager.getInstance().getDeviceDataEditRights() : al.getAdminLoggedStatus())
            && (device != null && device.getDeviceStatus() == DeviceTypeAndStatus.STATUS_OK)
            && (device.getDeviceType() != DeviceTypeAndStatus.GIGA10_SMALL && 
                device.getDeviceType() != DeviceTypeAndStatus.GIGA10_SMALL_8SLOT && 
                device.getDeviceType() != DeviceTypeAndStatus.GIGA10_BIG_6HU && 
                device.getDeviceType() != DeviceTypeAndStatus.GIGA10_BIG_7HU));
    }
}
