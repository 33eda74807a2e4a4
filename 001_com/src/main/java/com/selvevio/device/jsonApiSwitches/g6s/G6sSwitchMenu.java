/*
 * Builds the right-click tree menu for a G6s switch node: a Settings cascade, a configuration
 * import/export cascade and a firmware update item. Settings first holds the JSON-driven settings
 * entries, then reboot, four factory-reset variants and an LED test. Each of these actions calls
 * the device's JsonApiActions and shows an error dialog titled with the device address when the
 * call returns false. Each top-level item is enabled according to edit rights (client mode) or
 * admin login (standalone), together with the device status. All widgets and dialogs are created
 * here, so getMenu runs on the SWT UI thread.
 */
package com.selvevio.device.jsonApiSwitches.g6s;

import com.selvevio.deviceOperationLogic.DeviceTypeAndStatus;
import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.client_server.client.ClientLoginManager;
import com.selvevio.device.jsonApiSwitches.JsonApiActions;
import com.selvevio.device.jsonApiSwitches.JsonApiSwitchFirmwareUpdateInit;
import com.selvevio.device.jsonApiSwitches.StaticJsonApiUrls;
import com.selvevio.device.jsonApiSwitches.jsonGui.JsonGui_Menu;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceList.DevicesList;
import com.selvevio.deviceList.DevicesLogicTree;
import com.selvevio.gui.GuiApplicationMain;
import com.selvevio.gui.MsgBox;
import com.selvevio.tools.ConfigImportExportTool;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

public class G6sSwitchMenu {


	/**
	 * Fetched again on every getMenu call. The firmware listener reads it later, when it is
	 * clicked.
	 */
	private ApplicationLogic al = null;

	public void getMenu(final DevicesLogicTree.TreeNode treeNode, Menu treeMenu, final Shell parentShell) {

		final DeviceObject device = treeNode.getDeviceObject();
		// Resolved once and captured by the reset listeners, so all four reset modes come from the
		// same URL set.
		final StaticJsonApiUrls staticJsonApiUrls = StaticJsonApiUrls.getStaticJsonApiUrls(device);
		
		al = ApplicationLogic.getApplicationLogicInstance();

		// Settings
		MenuItem menuItem = new MenuItem(treeMenu, SWT.CASCADE);
		menuItem.setText(al.bundle.getString("popup.dev.txt2"));
		Menu settingsSubMenu = new Menu(parentShell, SWT.DROP_DOWN);
		menuItem.setMenu(settingsSubMenu);
		// A later setEnabled call on this same item replaces this value. That call checks rights
		// and status instead of the device type.
		menuItem.setEnabled(((device.getDeviceStatus()==DeviceTypeAndStatus.STATUS_OK)&(device.getDeviceType()==DeviceTypeAndStatus.SWITCH_SELVEVIO_G6s)));
		
		new MenuItem(treeMenu, SWT.SEPARATOR);


		// settingsSubMenu was constructed just above, so this branch always runs.
		if(settingsSubMenu != null) {

			// The JSON-driven settings entries come first. The fixed maintenance actions follow
			// after a separator.
			JsonGui_Menu jsonMenu = new JsonGui_Menu();
			jsonMenu.createSettingsMenu(device, settingsSubMenu);

			new MenuItem(settingsSubMenu, SWT.SEPARATOR);			
			MenuItem resetDeviceSubmenuItem = new MenuItem(settingsSubMenu, SWT.PUSH);
			
			resetDeviceSubmenuItem.setText(al.bundle.getString("rebootDevice.presentConfiguration"));

			resetDeviceSubmenuItem.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(final SelectionEvent e) {
					// Nothing is sent unless the user confirms the dialog.
					boolean confirmation = MessageDialog.openConfirm(parentShell, "Confirm", "Are You sure?");
		    		if(confirmation) {
						boolean test = JsonApiActions.getJsonApiActions(device).rebootDevice();
		    			
		    			if(!test){
		    				MessageDialog.openError(parentShell, device.getDeviceAddressx(), "Action execution error!");
		    			}
		    		}
				}
			});
			

			MenuItem factoryResetDeviceSubmenuItem = new MenuItem(settingsSubMenu, SWT.PUSH);
			
			factoryResetDeviceSubmenuItem.setText("Reset To Factory Default (Keep All)");

			factoryResetDeviceSubmenuItem.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(final SelectionEvent e) {
					boolean confirmation = MessageDialog.openConfirm(parentShell, "Confirm", "Are You sure?");
					
		    		if(confirmation) {
		    			// Keep-all mode. The mode string is read from the captured URL set when
		    			// the item is clicked.
		    			boolean test = JsonApiActions.getJsonApiActions(device).factoryResetDevice(staticJsonApiUrls.mode_configuration_reset_keep_all);
		    			
		    			if(!test){
		    				MessageDialog.openError(parentShell, device.getDeviceAddressx(), "Action execution error!");
		    			}
		    		}
				}
			});



			// The variable is reused for each further reset item. Reassigning it does not affect
			// items already added, because each listener reads only its own mode field.
			factoryResetDeviceSubmenuItem = new MenuItem(settingsSubMenu, SWT.PUSH);
			
			factoryResetDeviceSubmenuItem.setText("Reset To Factory Default (Keep Network)");

			factoryResetDeviceSubmenuItem.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(final SelectionEvent e) {
					boolean confirmation = MessageDialog.openConfirm(parentShell, "Confirm", "Are You sure?");
					
		    		if(confirmation) {
		    			boolean test = JsonApiActions.getJsonApiActions(device).factoryResetDevice(staticJsonApiUrls.mode_configuration_reset_keep_network);
		    			
		    			if(!test){
		    				MessageDialog.openError(parentShell, device.getDeviceAddressx(), "Action execution error!");
		    			}
		    		}
				}
			});


			factoryResetDeviceSubmenuItem = new MenuItem(settingsSubMenu, SWT.PUSH);
			
			factoryResetDeviceSubmenuItem.setText("Reset To Factory Default (Keep User)");

			factoryResetDeviceSubmenuItem.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(final SelectionEvent e) {
					boolean confirmation = MessageDialog.openConfirm(parentShell, "Confirm", "Are You sure?");
					
		    		if(confirmation) {
		    			boolean test = JsonApiActions.getJsonApiActions(device).factoryResetDevice(staticJsonApiUrls.mode_configuration_reset_keep_user);
		    			if(!test){
		    				MessageDialog.openError(parentShell, device.getDeviceAddressx(), "Action execution error!");
		    			}
		    		}
				}
			});


			factoryResetDeviceSubmenuItem = new MenuItem(settingsSubMenu, SWT.PUSH);
			
			factoryResetDeviceSubmenuItem.setText("Reset To Factory Default (Reset All)");

			factoryResetDeviceSubmenuItem.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(final SelectionEvent e) {
					boolean confirmation = MessageDialog.openConfirm(parentShell, "Confirm", "Are You sure?");
					
		    		if(confirmation) {
		    			boolean test = JsonApiActions.getJsonApiActions(device).factoryResetDevice(staticJsonApiUrls.mode_configuration_reset_reset_all);
		    			
		    			if(!test){
		    				MessageDialog.openError(parentShell, device.getDeviceAddressx(), "Action execution error!");
		    			}
		    		}
				}
			});


			new MenuItem(settingsSubMenu, SWT.SEPARATOR);			
			MenuItem ledTestSubmenuItem = new MenuItem(settingsSubMenu, SWT.PUSH);
			ledTestSubmenuItem.setText("LED "+al.bundle.getString("info.txt1072"));

			ledTestSubmenuItem.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(final SelectionEvent e) {
					// Unlike the reboot and reset items, the LED test asks for no confirmation.
					boolean test = JsonApiActions.getJsonApiActions(device).ledTest();
					
	    			if(!test){
	    				MessageDialog.openError(parentShell, device.getDeviceAddressx(), "Action execution error!");
	    			}
				}
			});
			

			menuItem.setMenu(settingsSubMenu);
			// In client mode the data edit right granted by the login manager decides. Otherwise
			// admin login decides. In both cases the device must also be STATUS_OK.
			menuItem.setEnabled((al.nmpClientMode ? ClientLoginManager.getInstance().getDeviceDataEditRights() : al.getAdminLoggedStatus()) && (device!=null) && (device.getDeviceStatus() == DeviceTypeAndStatus.STATUS_OK));
		}

		// Configuration Im/Export
		menuItem = new MenuItem(treeMenu, SWT.CASCADE);
		menuItem.setText(al.bundle.getString("popup.dev.txt15"));
		Menu configExImMenu = new Menu(parentShell, SWT.DROP_DOWN);
		MenuItem configExImItem = new MenuItem(configExImMenu, SWT.PUSH);
		configExImItem.setText(al.bundle.getString("popup.dev.txt16"));
		configExImItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				// The two entries differ only in the first constructor flag (true here, false
				// below). Both act on the device's own tree node.
				new ConfigImportExportTool(true, true, parentShell, (DevicesLogicTree.TreeNode)device.getTreeNode());
			}
		});					
		new MenuItem(configExImMenu, SWT.SEPARATOR);
		MenuItem configImTypeItem = new MenuItem(configExImMenu, SWT.PUSH);
		configImTypeItem.setText(al.bundle.getString("popup.dev.txt17"));
		configImTypeItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				new ConfigImportExportTool(false, true, parentShell, (DevicesLogicTree.TreeNode)device.getTreeNode());
			}
		});
		menuItem.setMenu(configExImMenu);
		// Unlike the other items, this one is enabled for any status except STATUS_UNAVAILABLE.
		menuItem.setEnabled((al.nmpClientMode ? ClientLoginManager.getInstance().getDeviceDataEditRights() : al.getAdminLoggedStatus()) && (device!=null) && (device.getDeviceStatus() != DeviceTypeAndStatus.STATUS_UNAVAILABLE));


		// Firmware update
		menuItem = new MenuItem(treeMenu, SWT.PUSH);
		menuItem.setText(al.bundle.getString("popup.dev.txt22"));
		menuItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
	    		// Clicks do nothing while the global firmwareUpdateInProgress flag is set.
	    		if(!GuiApplicationMain.firmwareUpdateInProgress){
	    			boolean test = true;
	    			if(al.nmpClientMode){	    				
	    				// In client mode the device list edit right is required and the shared
	    				// device list must not be locked. Standalone mode skips this check and
	    				// goes straight to the update.
	    				test = ClientLoginManager.getInstance().getDeviceListEditRights() && (!DevicesList.getDevicesListInstance().isDeviceListLocked());
	    			}
	    			
	    			if(test){
	    				new JsonApiSwitchFirmwareUpdateInit(parentShell, treeNode.getNodeTreeItem(), false, 113);
	    			} else {
		    			String message = al.bundle.getString("info.txt1149");
		    			MsgBox.displayBox(parentShell, SWT.ICON_WARNING | SWT.OK, al.bundle.getString("info.txt1150"), message);		    					
	    			}
		    	}				
			}
		});			
		// Same enablement rule as the Settings cascade.
		menuItem.setEnabled((al.nmpClientMode ? ClientLoginManager.getInstance().getDeviceDataEditRights() : al.getAdminLoggedStatus()) && (device!=null) && (device.getDeviceStatus() == DeviceTypeAndStatus.STATUS_OK));
	}

	
}
