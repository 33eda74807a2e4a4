/*
 * Builds the client/server import screen of a device configuration tool: a mode-dependent panel, a
 * grid of import category checkboxes, and a button bar that starts the import or closes the
 * window. In specific-file mode the user picks a stored configuration backup as the source;
 * otherwise the panel offers a configuration ID text field. The panel and button bar share state
 * through fields: widgets created in createImportModeDependentPanel_ClientServer are read and
 * disabled by the import button's listener. Before either builder runs, al, dependentPanel and
 * buttonBar must be set, and toolShell and the three filter buttons must exist before the import
 * button is clicked.
 */
package com.selvevio.tools;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.deviceList.DevicesLogicTree;
import com.selvevio.deviceOperationLogic.DeviceTypeAndStatus;
import com.selvevio.gui.NmpClientDeviceConfigurationsViewer;
import java.util.ArrayList;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ConfigImportExportTool {
	
	private ApplicationLogic al = null;
	
	/**
	 * When true, the user chooses a source backup through a path button; when false, a
	 * configuration ID text field is shown instead.
	 */
	private boolean specificConfigurationFileMode = true;
	
	/**
	 * When false, an extra IP category checkbox is added to the grid; it is always disabled and
	 * kept in no field, so nothing reads it.
	 */
	private boolean singleDevice = false;
	
	private Shell toolShell = null;
	
	private Composite dependentPanel = null;
	private Composite buttonBar = null;
	
	private Button showAllFilter = null;
	private Button showErrFilter = null;
	private Button showImpFilter = null;
	
	/**
	 * Target device nodes. The SNMP checkbox listener loops over this list without a null check,
	 * so it must be non-null before that checkbox can fire.
	 */
	private ArrayList<DevicesLogicTree.TreeNode> childDeviceNodesList = null;
	
	private Button selectPathButton = null;
	
	private Button closeButton = null;
	
	/**
	 * Only created when specificConfigurationFileMode is false; it stays null in file mode, which
	 * is why the import listener checks it before disabling it.
	 */
	private Text txtConfigurationId = null;
	
	private Button selectAllCategoriesBt = null;
	
	private Button categoryPortSettingsBt = null;
	private Button categoryDeviceSettingsBt = null;
	
	private Button categoryPoeBt = null;
	private Button categoryQosBt = null;
	private Button categoryVlanBt = null;
	private Button categorySnmpBt = null;
	/**
	 * Extra SNMP option with its separator on the next field; both are shown only while SNMP is
	 * selected and at least one target device passes the check in the SNMP listener.
	 */
	private Button categorySnmp_overwriteG6SnmpEngineIdBt = null;
	private Label categorySnmp_overwriteG6SnmpEngineIdLbl = null;
	private Button categoryPortAccessControlBt = null;
	private Button categoryRadiusBt = null;
	private Button categorySyslogBt = null;
	private Button categoryStpBt = null;
	private Button categoryIgmpBt = null;
	private Button categoryUserInterfacesBt = null;
	private Button categoryCdpBt = null;
	private Button categoryRtcBt = null;
	private Button categoryLacpBt = null;
	private Button categoryMsp1000Bt = null;
	
	private Button importAndApplyButton = null;
	
	/**
	 * Source backup chosen through the path button. It stays null until a choice is made and is
	 * reset to null when the dialog returns nothing, and the import button refuses to run in file
	 * mode while it is null.
	 */
	private NmpClientDeviceConfigurationsViewer.SelectedConfigurationBackup masterConfigurationFile = null;
	
	
	
	
	/**
	 * Fills dependentPanel in one pass: the source selector for the current mode, a separator, the
	 * category grid, then the SNMP extra option, wiring each listener to the shared fields.
	 */
	private void createImportModeDependentPanel_ClientServer() {
		
		// Zero margins so the panel's content lines up with the edges of its parent.
		GridLayout gl = new GridLayout(2, false);
		gl.marginBottom = 0;
		gl.marginTop = 0;
		gl.marginLeft = 0;
		gl.marginRight = 0;
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		this.dependentPanel.setLayout(gl);
		
		if (this.specificConfigurationFileMode) {
			this.selectPathButton = new Button(this.dependentPanel, SWT.PUSH);
			this.selectPathButton.setText(this.al.bundle.getString("deviceConfigTool.selectConfigToImport"));
			this.selectPathButton.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, true, false, 2, 1));
			
			final Label pathLabel = new Label(this.dependentPanel, SWT.NONE);
			pathLabel.setText(this.al.bundle.getString("deviceConfigTool.configImportFrom") + ": ");
			pathLabel.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false, false, 2, 1));
			
			this.selectPathButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					
					// The dialog's result always replaces the previous choice, so cancelling
					// clears an earlier selection instead of keeping it.
					masterConfigurationFile = new NmpClientDeviceConfigurationsViewer(true).openToolWindow(dependentPanel.getShell(), null);
					
					if (masterConfigurationFile != null) {
						
						pathLabel.setText(al.bundle.getString("deviceConfigTool.configImportFrom") + ": " + 
								masterConfigurationFile.cfg_name + 
								" (@" + masterConfigurationFile.dev_ip + ")");
						
						// pack resizes the label to fit its new text; without it a longer name
						// would be clipped.
						pathLabel.pack();
					}
					
					else {
						// Back to the bare prefix so the label never names a backup that is no
						// longer selected.
						pathLabel.setText(al.bundle.getString("deviceConfigTool.configImportFrom") + ": ");
						pathLabel.pack();
					}
				}
			});
		}
		
		else {
			final Label pathLabel = new Label(this.dependentPanel, SWT.NONE);
			pathLabel.setText(this.al.bundle.getString("deviceConfigTool.message1"));
			pathLabel.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false, false, 2, 1));
			
			Label l = new Label(this.dependentPanel, SWT.NONE);
			l.setText("Configuration ID");
			l.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false, false, 1, 1));
			
			GridData gd = new GridData(SWT.BEGINNING, GridData.CENTER, false, false, 1, 1);
			gd.widthHint = 150;
			this.txtConfigurationId = new Text(this.dependentPanel, SWT.BORDER);
			this.txtConfigurationId.setText("");
			// The field accepts at most 255 characters.
			this.txtConfigurationId.setTextLimit(255);
			this.txtConfigurationId.setLayoutData(gd);
		}
		
		Label o = new Label(this.dependentPanel, SWT.HORIZONTAL | SWT.SEPARATOR);
		o.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 2, 1));
		
		// Kept in a local variable so the converter case further down can shrink the category grid
		// through its heightHint.
		GridData importCategoryContainerGridData = new GridData(SWT.FILL, GridData.CENTER, true, false, 2, 1);
		Composite importCategoryContainerComposite = new Composite(this.dependentPanel, SWT.NONE);
		importCategoryContainerComposite.setLayoutData(importCategoryContainerGridData);
		// Four columns: category checkboxes flow left to right, four per row, and full-width items
		// span all four.
		importCategoryContainerComposite.setLayout(new GridLayout(4, false));
		
		this.selectAllCategoriesBt = new Button(importCategoryContainerComposite, SWT.CHECK);
		this.selectAllCategoriesBt.setText(this.al.bundle.getString("info.txt553"));
		this.selectAllCategoriesBt.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false, false, 4, 0));
		
		Label l = new Label(importCategoryContainerComposite, SWT.NONE);
		l.setText(this.al.bundle.getString("info.txt1116"));
		l.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false, false, 4, 0));
		
		if (!this.singleDevice) { // for now the IP settings option is deactivated
			Button categoryIpSettingsBt = new Button(importCategoryContainerComposite, SWT.CHECK);
			categoryIpSettingsBt.setText("IP");
			categoryIpSettingsBt.setLayoutData(new GridData());
			categoryIpSettingsBt.setEnabled(false);
		}
		
		this.categoryPortSettingsBt = new Button(importCategoryContainerComposite, SWT.CHECK);
		this.categoryPortSettingsBt.setText(this.al.bundle.getString("info.txt142"));
		this.categoryPortSettingsBt.setLayoutData(new GridData());
		
		this.categoryDeviceSettingsBt = new Button(importCategoryContainerComposite, SWT.CHECK);
		this.categoryDeviceSettingsBt.setText(this.al.bundle.getString("popup.dev.txt26") + " (User information, SFP, Ring)");
		this.categoryDeviceSettingsBt.setLayoutData(new GridData());
		
		this.categoryPoeBt = new Button(importCategoryContainerComposite, SWT.CHECK);
		this.categoryPoeBt.setText("PoE");
		this.categoryPoeBt.setLayoutData(new GridData());
		
		this.categoryQosBt = new Button(importCategoryContainerComposite, SWT.CHECK);
		this.categoryQosBt.setText("QoS");
		this.categoryQosBt.setLayoutData(new GridData());
		
		this.categoryVlanBt = new Button(importCategoryContainerComposite, SWT.CHECK);
		this.categoryVlanBt.setText("VLAN");
		this.categoryVlanBt.setLayoutData(new GridData());
		
		this.categorySnmpBt = new Button(importCategoryContainerComposite, SWT.CHECK);
		this.categorySnmpBt.setText("SNMP");
		this.categorySnmpBt.setLayoutData(new GridData());
		// setSelection elsewhere does not fire this listener by itself, so select-all calls
		// notifyListeners to rerun it.
		this.categorySnmpBt.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				
				// Set when at least one target qualifies for the extra SNMP option. A node
				// qualifies if its device type is 110, or if it is an LMMP device whose
				// checkDeviceUdpDataFrame("Y") returns true; the loop stops at the first match.
				boolean anyG6orNm3 = false;
				for (DevicesLogicTree.TreeNode devNode : childDeviceNodesList) {
					// Null nodes, non-device nodes and nodes without a device object are skipped,
					// not treated as failures.
					if (devNode != null && devNode.isDevice() && devNode.getDeviceObject() != null) {
						if (devNode.getDeviceObject().getDeviceType() == 110) {
							anyG6orNm3 = true;
							break;
						}
						else if (devNode.getDeviceObject().getDeviceType() == DeviceTypeAndStatus.LMMP_DEVICE && devNode.getDeviceObject().checkDeviceUdpDataFrame("Y")) {
							anyG6orNm3 = true;
							break;
						}
					}
				}
				
				// Both visibility calls use the same condition. For example, unticking SNMP hides
				// the option even when a qualifying device exists.
				categorySnmp_overwriteG6SnmpEngineIdLbl.setVisible(anyG6orNm3 && categorySnmpBt.getSelection());
				// Cleared on every toggle, so the option never stays selected while hidden or
				// after SNMP is switched off and on again.
				categorySnmp_overwriteG6SnmpEngineIdBt.setSelection(false);
				categorySnmp_overwriteG6SnmpEngineIdBt.setVisible(anyG6orNm3 && categorySnmpBt.getSelection());
			}
		});
		
		this.categoryPortAccessControlBt = new Button(importCategoryContainerComposite, SWT.CHECK);
		this.categoryPortAccessControlBt.setText(this.al.bundle.getString("popup.dev.txt11"));
		this.categoryPortAccessControlBt.setLayoutData(new GridData());
		
		this.categoryRadiusBt = new Button(importCategoryContainerComposite, SWT.CHECK);
		this.categoryRadiusBt.setText("RADIUS");
		this.categoryRadiusBt.setLayoutData(new GridData());
		
		this.categorySyslogBt = new Button(importCategoryContainerComposite, SWT.CHECK);
		this.categorySyslogBt.setText("Syslog/Logging/Events");
		this.categorySyslogBt.setLayoutData(new GridData());
		
		this.categoryStpBt = new Button(importCategoryContainerComposite, SWT.CHECK);
		this.categoryStpBt.setText("STP");
		this.categoryStpBt.setLayoutData(new GridData());
		
		this.categoryIgmpBt = new Button(importCategoryContainerComposite, SWT.CHECK);
		this.categoryIgmpBt.setText("Multicast Snooping");
		this.categoryIgmpBt.setLayoutData(new GridData());
		
		this.categoryUserInterfacesBt = new Button(importCategoryContainerComposite, SWT.CHECK);
		this.categoryUserInterfacesBt.setText(this.al.bundle.getString("info.txt255") + " (Access, CLI, Web, Files)");
		this.categoryUserInterfacesBt.setLayoutData(new GridData());
		
		this.categoryCdpBt = new Button(importCategoryContainerComposite, SWT.CHECK);
		this.categoryCdpBt.setText("CDP/LLDP");
		this.categoryCdpBt.setLayoutData(new GridData());
		
		this.categoryRtcBt = new Button(importCategoryContainerComposite, SWT.CHECK);
		this.categoryRtcBt.setText("RTC");
		this.categoryRtcBt.setLayoutData(new GridData());
		
		this.categoryLacpBt = new Button(importCategoryContainerComposite, SWT.CHECK);
		this.categoryLacpBt.setText("LACP");
		this.categoryLacpBt.setLayoutData(new GridData());
		
		this.categoryMsp1000Bt = new Button(importCategoryContainerComposite, SWT.CHECK);
		this.categoryMsp1000Bt.setText("MSP1000");
		this.categoryMsp1000Bt.setLayoutData(new GridData());
		
		// Mirrors the select-all state onto every category checkbox and disables them while it is
		// ticked, so single categories can't be changed while all are selected.
		this.selectAllCategoriesBt.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				
				categoryPortSettingsBt.setSelection(((Button) e.widget).getSelection());
				categoryDeviceSettingsBt.setSelection(((Button) e.widget).getSelection());
				categoryPoeBt.setSelection(((Button) e.widget).getSelection());
				categoryQosBt.setSelection(((Button) e.widget).getSelection());
				categoryVlanBt.setSelection(((Button) e.widget).getSelection());
				categorySnmpBt.setSelection(((Button) e.widget).getSelection());
				// Programmatic setSelection fires no selection event in SWT, so the SNMP listener
				// is triggered by hand to update the extra option's visibility.
				categorySnmpBt.notifyListeners(SWT.Selection, null);
				categoryPortAccessControlBt.setSelection(((Button) e.widget).getSelection());
				categoryRadiusBt.setSelection(((Button) e.widget).getSelection());
				categorySyslogBt.setSelection(((Button) e.widget).getSelection());
				categoryStpBt.setSelection(((Button) e.widget).getSelection());
				categoryIgmpBt.setSelection(((Button) e.widget).getSelection());
				categoryUserInterfacesBt.setSelection(((Button) e.widget).getSelection());
				categoryCdpBt.setSelection(((Button) e.widget).getSelection());
				categoryRtcBt.setSelection(((Button) e.widget).getSelection());
				categoryLacpBt.setSelection(((Button) e.widget).getSelection());
				categoryMsp1000Bt.setSelection(((Button) e.widget).getSelection());
				
				categoryPortSettingsBt.setEnabled(!((Button) e.widget).getSelection());
				categoryDeviceSettingsBt.setEnabled(!((Button) e.widget).getSelection());
				categoryPoeBt.setEnabled(!((Button) e.widget).getSelection());
				categoryQosBt.setEnabled(!((Button) e.widget).getSelection());
				categoryVlanBt.setEnabled(!((Button) e.widget).getSelection());
				categorySnmpBt.setEnabled(!((Button) e.widget).getSelection());
				categoryPortAccessControlBt.setEnabled(!((Button) e.widget).getSelection());
				categoryRadiusBt.setEnabled(!((Button) e.widget).getSelection());
				categorySyslogBt.setEnabled(!((Button) e.widget).getSelection());
				categoryStpBt.setEnabled(!((Button) e.widget).getSelection());
				categoryIgmpBt.setEnabled(!((Button) e.widget).getSelection());
				categoryUserInterfacesBt.setEnabled(!((Button) e.widget).getSelection());
				categoryCdpBt.setEnabled(!((Button) e.widget).getSelection());
				categoryRtcBt.setEnabled(!((Button) e.widget).getSelection());
				categoryLacpBt.setEnabled(!((Button) e.widget).getSelection());
				categoryMsp1000Bt.setEnabled(!((Button) e.widget).getSelection());
			}
		});
		
		// in case this is a converter, just select all categories by default and hide the category panel
		if (this.specificConfigurationFileMode && this.childDeviceNodesList != null && this.childDeviceNodesList.size() == 1 && this.childDeviceNodesList.get(0) != null) {
			if (this.childDeviceNodesList.get(0).isDevice() && this.childDeviceNodesList.get(0).getDeviceObject() != null) {
				if (this.childDeviceNodesList.get(0).getDeviceObject().getDeviceType() == DeviceTypeAndStatus.SNMP_CONV_12_NEW 
						|| this.childDeviceNodesList.get(0).getDeviceObject().getDeviceType() == DeviceTypeAndStatus.SNMP_CONV_24_NEW 
						|| this.childDeviceNodesList.get(0).getDeviceObject().getDeviceType() == DeviceTypeAndStatus.UDP_CONV_12_NEW 
						|| this.childDeviceNodesList.get(0).getDeviceObject().getDeviceType() == DeviceTypeAndStatus.UDP_CONV_24_NEW) {
					this.selectAllCategoriesBt.setSelection(true);
					importCategoryContainerGridData.heightHint = 0;
					// The new height hint only takes effect once the panel is laid out again.
					this.dependentPanel.layout();
				}
			}
		}
		
		// Created after the category checkboxes, so with four columns and a span of four each sits
		// on its own full-width row below the grid. It must be assigned before the SNMP listener
		// can run, because that listener uses it directly.
		this.categorySnmp_overwriteG6SnmpEngineIdLbl = new Label(importCategoryContainerComposite,SWT.HORIZONTAL | SWT.SEPARATOR);
		this.categorySnmp_overwriteG6SnmpEngineIdLbl.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 4, 0));
		// Starts out matching the SNMP checkbox; the SNMP listener keeps it in step afterwards.
		this.categorySnmp_overwriteG6SnmpEngineIdLbl.setVisible(this.categorySnmpBt.getSelection());
		
		this.categorySnmp_overwriteG6SnmpEngineIdBt = new Button(importCategoryContainerComposite, SWT.CHECK);
		this.categorySnmp_overwriteG6SnmpEngineIdBt.setText("[G6/NM3] " + this.al.bundle.getString("overwriteSnmpEngineIdWithTargetMacAddress"));
		this.categorySnmp_overwriteG6SnmpEngineIdBt.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false, false, 4, 0));
		this.categorySnmp_overwriteG6SnmpEngineIdBt.setVisible(this.categorySnmpBt.getSelection());
	}
	
	
	
	
	/**
	 * Fills buttonBar with one column, so import-and-apply and close stack vertically at full
	 * width.
	 */
	private void createImportModeButtonBar_ClientServer() {
		
		GridLayout gl = new GridLayout(1, true);
		gl.marginBottom = 0;
		gl.marginTop = 0;
		gl.marginLeft = 0;
		gl.marginRight = 0;
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		this.buttonBar.setLayout(gl);
		
		this.importAndApplyButton = new Button(this.buttonBar, SWT.PUSH);
		this.importAndApplyButton.setText(this.al.bundle.getString("info.txt854"));
		this.importAndApplyButton.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
		this.importAndApplyButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				
				// Each failed check adds a "- message" line, so the user sees every problem at
				// once in a single error box.
				boolean test = true;
				String message = "";
				
				// anyImportCategorySelected decides whether at least one category counts as
				// chosen; the source backup is only required in file mode.
				if (!anyImportCategorySelected()) {
					test = false;
					message = message + "- " + al.bundle.getString("info.txt939") + "\n";
				}
				if (specificConfigurationFileMode && masterConfigurationFile == null) {
					test = false;
					message = message + "- " + al.bundle.getString("info.txt1114") + "\n";
				}
				
				if (test) {
					
					// Every input is locked before the import starts, so the category choice,
					// source and filters can't change while it runs. The import button itself is
					// disabled too, so it can't be started twice.
					selectAllCategoriesBt.setEnabled(false);
					categoryPortSettingsBt.setEnabled(false);
					categoryDeviceSettingsBt.setEnabled(false);
					categoryPoeBt.setEnabled(false);
					categoryQosBt.setEnabled(false);
					categoryVlanBt.setEnabled(false);
					categorySnmpBt.setEnabled(false);
					categorySnmp_overwriteG6SnmpEngineIdBt.setEnabled(false);
					categoryPortAccessControlBt.setEnabled(false);
					categoryRadiusBt.setEnabled(false);
					categorySyslogBt.setEnabled(false);
					categoryStpBt.setEnabled(false);
					categoryIgmpBt.setEnabled(false);
					categoryUserInterfacesBt.setEnabled(false);
					categoryCdpBt.setEnabled(false);
					categoryRtcBt.setEnabled(false);
					categoryLacpBt.setEnabled(false);
					categoryMsp1000Bt.setEnabled(false);
					
					importAndApplyButton.setEnabled(false);
					
					// The filter buttons are never created here, so they must already exist when
					// the button is clicked or this fails.
					showAllFilter.setEnabled(false);
					showErrFilter.setEnabled(false);
					showImpFilter.setEnabled(false);
					
					// The ID field only exists in configuration ID mode, and it is skipped if
					// already disposed.
					if (txtConfigurationId != null && !txtConfigurationId.isDisposed()) {
						txtConfigurationId.setEnabled(false);
					}
					
					// Starts the import with true and the tool's shell. The disabled widgets are
					// not re-enabled in this listener.
					importConfigurationFiles_ClientServer(true,toolShell);
				}
				
				else {
					// Modal error box on the tool's shell listing every collected message; nothing
					// is disabled or imported in this case.
					MessageBox mb = new MessageBox(toolShell, SWT.ICON_ERROR);
					mb.setText(al.bundle.getString("global.error"));
					mb.setMessage(message);
					mb.open();
				}
			}
		});
		
		this.closeButton = new Button(this.buttonBar, SWT.PUSH);
		this.closeButton.setText(this.al.bundle.getString("global.buttonClose"));
		this.closeButton.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 1, 1));
		this.closeButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Closing the shell ends the tool window; no confirmation is asked here, even
				// while an import is in progress.
				toolShell.close();
			}
		});
	}
}
