/*
 * Imports a chosen stored configuration into every device node in childDeviceNodesList, one after
 * another, on a background thread through the client-server command layer. It writes each device's
 * result into status and message maps and shows the progress in an SWT table and progress bar. The
 * worker thread changes widgets only through the Display's asyncExec or syncExec. Before a run,
 * the category buttons, the import button, childDeviceNodesList and tableItemList must already be
 * set, and the import button must be disabled while it runs, because an enabled button stops the
 * loop. A nested filename filter picks configuration files by device IP address and extension.
 */
package com.selvevio.tools;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.client_server.client.ClientCommands;
import com.selvevio.client_server.client.ClientLoginManager;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceList.DeviceConfigurationLoadSave;
import com.selvevio.deviceList.DevicesLogicTree;
import com.selvevio.deviceOperationLogic.DeviceTypeAndStatus;
import com.selvevio.gui.GuiActions;
import com.selvevio.gui.GuiApplicationMain;
import com.selvevio.gui.MsgBox;
import com.selvevio.gui.NmpClientDeviceConfigurationsViewer;
import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.HashMap;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class ConfigImportExportTool {

	/**
	 * Supplies al.bundle, which gives the localized error and "impossible" messages shown in the
	 * status column.
	 */
	private ApplicationLogic al = null;
	
	private Table statusTable = null;
	private ProgressBar progressBar = null;
	private Button showAllFilter = null;
	private Button showErrFilter = null;
	private Button showImpFilter = null;

	/**
	 * Finds the table row for each device node, so a result can be written to the right row
	 * whichever order the rows are in.
	 */
	private HashMap<DevicesLogicTree.TreeNode, TableItem> tableItemList = null;
	/**
	 * Holds the per-device result code: 0 for success, 1 for error and 2 for an unsupported device
	 * type; the same codes pick the green, red and orange row background.
	 */
	private HashMap<DevicesLogicTree.TreeNode, Integer> statusItemList = null;
	private HashMap<DevicesLogicTree.TreeNode, String> messageItemList = null;
	/**
	 * The order of this list sets the processing order; index j matches progress bar selection j+1
	 * and the table row-count check.
	 */
	private ArrayList<DevicesLogicTree.TreeNode> childDeviceNodesList = null;
	/**
	 * A blank entry selects the scheduled backup name; a null or disposed field makes the
	 * configuration name null.
	 */
	private Text txtConfigurationId = null;
	
	private Button selectAllCategoriesBt = null;
	private Button categoryPortSettingsBt = null;
	private Button categoryDeviceSettingsBt = null;
	private Button categoryPoeBt = null;
	private Button categoryQosBt = null;
	private Button categoryVlanBt = null;
	private Button categorySnmpBt = null;
	private Button categorySnmp_overwriteG6SnmpEngineIdBt = null;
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
	 * The import calls send its id, or -1 when no master backup is selected.
	 */
	private NmpClientDeviceConfigurationsViewer.SelectedConfigurationBackup masterConfigurationFile = null;
	
	/**
	 * Reads the UI state on the calling thread, then hands the per-device imports to a new thread
	 * and returns at once. After the loop ends, whether it finished or was stopped, the controls
	 * are enabled again.
	 */
	private void importConfigurationFiles_ClientServer(final boolean apply, final Shell parentShell){

		// New maps on each run keep the results of an earlier run out of the new one.
		statusItemList = new HashMap<>();
		messageItemList = new HashMap<>();
		
		// Single-element arrays let the anonymous Runnable add to these counters, since captured
		// locals must be effectively final.
		final int[] statusOkCounter = new int[1];
		final int[] statusErrorCounter = new int[1];
		final int[] statusImpossibleCounter = new int[1];
		
		// The maximum equals the node count, and each device then sets selection j+1, so with 5
		// devices the bar is full after the fifth.
		if(progressBar != null && !progressBar.isDisposed()) progressBar.setMaximum(childDeviceNodesList.size());
		
		// Example: "  " becomes "" after removing spaces, so the scheduled backup name is used;
		// "cfg 1" is passed on unchanged, with its space, because spaces are removed only for the
		// emptiness test.
		final String specifigConfigName = txtConfigurationId != null && !txtConfigurationId.isDisposed() ? txtConfigurationId.getText().replaceAll(" ", "").equals("") ? DeviceConfigurationLoadSave.SCHEDULED_BACKUP_CFG_NAME : txtConfigurationId.getText() : null; 

		boolean portSet, deviceSet, poeSet, prioSet, vlanSet, snmpSet, pacSet, radiusSet, syslogSet, stpSet, igmpSet, userInterfacesSet, cdpSet, rtcSet, lacpSet, msp1000Set, snmp_overwriteG6SnmpEngineId;
		// The selections are read here, on the calling thread, because SWT widgets may only be
		// queried on the UI thread; the worker thread uses these copies.
		portSet = categoryPortSettingsBt.getSelection();
		deviceSet = categoryDeviceSettingsBt.getSelection();
		poeSet = categoryPoeBt.getSelection();
		prioSet = categoryQosBt.getSelection();
		vlanSet = categoryVlanBt.getSelection();
		snmpSet = categorySnmpBt.getSelection();
		pacSet = categoryPortAccessControlBt.getSelection();
		radiusSet = categoryRadiusBt.getSelection();
		syslogSet = categorySyslogBt.getSelection();
		stpSet = categoryStpBt.getSelection();
		igmpSet = categoryIgmpBt.getSelection();
		userInterfacesSet = categoryUserInterfacesBt.getSelection();
		cdpSet = categoryCdpBt.getSelection();
		rtcSet = categoryRtcBt.getSelection();
		lacpSet = categoryLacpBt.getSelection();
		msp1000Set = categoryMsp1000Bt.getSelection();
		snmp_overwriteG6SnmpEngineId = categorySnmp_overwriteG6SnmpEngineIdBt.getSelection();
		
		// The network imports and device polls run here so the UI thread stays responsive.
		new Thread(new Runnable() {

			@Override
			public void run() {

				for(int i=0;i<childDeviceNodesList.size();i++){
					
					// The flag is new for each iteration; the queued UI check sets it when the
					// import button is disposed or enabled again, and it is set directly when the
					// button is null or already disposed.
					final boolean[] stopLoop = new boolean[1]; 
					
					if(importAndApplyButton != null && !importAndApplyButton.isDisposed()) {
						importAndApplyButton.getDisplay().asyncExec(new Runnable() {

							@Override
							public void run() {

								//Stop when the button is gone or enabled again
								if(importAndApplyButton.isDisposed() || (!importAndApplyButton.isDisposed() && importAndApplyButton.isEnabled())){
									stopLoop[0] = true;
								}
							}
						});
					} else stopLoop[0] = true;
					
					
					// A null parentShell ends the loop before any device is processed.
					if(stopLoop[0] || parentShell == null) break;	//Stop loop
					
					// j is an effectively final copy of i for the UI callbacks, which run later.
					final int j = i;
					final DeviceObject dO = childDeviceNodesList.get(i).getDeviceObject();
					boolean importTest = false;

					// These defaults are error code 1 and the generic error text; they change only
					// on success or for an unsupported type.
					final int[] importStatus = new int[]{1};
					final String[] importMessage = new String[]{al.bundle.getString("global.error")};

					// A missing device object or device status 0 or 2 counts as an error with no
					// import attempted.
					if(dO == null || dO.getDeviceStatus() == 2 || dO.getDeviceStatus() == 0){
						statusErrorCounter[0]++;
					} else {

						String ipAddress = dO.getDeviceAddress();
						// Type codes 112, 113 and both new SNMP converter types are always
						// eligible; type 110 and LMMP need the UDP data frame check with "Y", and
						// type 100 needs it with "M". Every other type goes to the orange
						// "impossible" branch.
						if(dO.getDeviceType() == 112 || dO.getDeviceType() == 113 
								|| (dO.getDeviceType() == 110 && dO.checkDeviceUdpDataFrame("Y"))
								|| (dO.getDeviceType() == DeviceTypeAndStatus.LMMP_DEVICE && dO.checkDeviceUdpDataFrame("Y"))
								|| (dO.getDeviceType() == 100 && dO.checkDeviceUdpDataFrame("M"))
								|| dO.getDeviceType() == DeviceTypeAndStatus.SNMP_CONV_24_NEW || dO.getDeviceType() == DeviceTypeAndStatus.SNMP_CONV_12_NEW){
							
							if(statusTable != null && !statusTable.isDisposed()) {
								// Marks the row as in progress before the blocking import call, so
								// the user sees which device is being worked on.
								statusTable.getDisplay().asyncExec(new Runnable() {

									@Override
									public void run() {
										//Set status message
										if(!statusTable.isDisposed() && statusTable.getItemCount() > j){
											TableItem ti = tableItemList.get(childDeviceNodesList.get(j));
											if(ti != null && !ti.isDisposed()){
												ti.setText(2, "In progress, please wait....");
												if(!statusTable.isDisposed()) statusTable.showItem(ti);
											}
										}
									}
								});
							}

							try{
								// Every branch makes the same import call and then polls the
								// device; the type-100 and new SNMP converter branches pass false
								// in place of the engine-id overwrite selection.
								if(dO.getDeviceType() == 100 && dO.checkDeviceUdpDataFrame("M")){
									importTest = ClientCommands.getClientCommands().getDeviceConfigurationOperations().importSingleDeviceConfiguration((masterConfigurationFile != null ? masterConfigurationFile.id : -1), specifigConfigName, ipAddress, ClientLoginManager.getInstance().getUser(), false, portSet, deviceSet, poeSet, prioSet, vlanSet, snmpSet, pacSet, radiusSet, syslogSet, stpSet, igmpSet, userInterfacesSet, cdpSet, rtcSet, lacpSet, msp1000Set, false);
									GuiActions.getGuiActionsInstance().devicePollAction(dO, false, false);
								} else if((dO.getDeviceType() == 110 && dO.checkDeviceUdpDataFrame("Y"))|| (dO.getDeviceType() == DeviceTypeAndStatus.LMMP_DEVICE && dO.checkDeviceUdpDataFrame("Y"))){
									importTest = ClientCommands.getClientCommands().getDeviceConfigurationOperations().importSingleDeviceConfiguration((masterConfigurationFile != null ? masterConfigurationFile.id : -1), specifigConfigName, ipAddress, ClientLoginManager.getInstance().getUser(), false, portSet, deviceSet, poeSet, prioSet, vlanSet, snmpSet, pacSet, radiusSet, syslogSet, stpSet, igmpSet, userInterfacesSet, cdpSet, rtcSet, lacpSet, msp1000Set, snmp_overwriteG6SnmpEngineId);
									GuiActions.getGuiActionsInstance().devicePollAction(dO, false, false);
								} else if(dO.getDeviceType() == 112){

									importTest = ClientCommands.getClientCommands().getDeviceConfigurationOperations().importSingleDeviceConfiguration((masterConfigurationFile != null ? masterConfigurationFile.id : -1), specifigConfigName, ipAddress, ClientLoginManager.getInstance().getUser(), false, portSet, deviceSet, poeSet, prioSet, vlanSet, snmpSet, pacSet, radiusSet, syslogSet, stpSet, igmpSet, userInterfacesSet, cdpSet, rtcSet, lacpSet, msp1000Set, snmp_overwriteG6SnmpEngineId);
									GuiActions.getGuiActionsInstance().devicePollAction(dO, false, false);
								} else if(dO.getDeviceType() == 113){
									
									importTest = ClientCommands.getClientCommands().getDeviceConfigurationOperations().importSingleDeviceConfiguration((masterConfigurationFile != null ? masterConfigurationFile.id : -1), specifigConfigName, ipAddress, ClientLoginManager.getInstance().getUser(), false, portSet, deviceSet, poeSet, prioSet, vlanSet, snmpSet, pacSet, radiusSet, syslogSet, stpSet, igmpSet, userInterfacesSet, cdpSet, rtcSet, lacpSet, msp1000Set, snmp_overwriteG6SnmpEngineId);
									GuiActions.getGuiActionsInstance().devicePollAction(dO, false, false);
								} else if(dO.getDeviceType() == DeviceTypeAndStatus.SNMP_CONV_24_NEW || dO.getDeviceType() == DeviceTypeAndStatus.SNMP_CONV_12_NEW){
									
									importTest = ClientCommands.getClientCommands().getDeviceConfigurationOperations().importSingleDeviceConfiguration((masterConfigurationFile != null ? masterConfigurationFile.id : -1), specifigConfigName, ipAddress, ClientLoginManager.getInstance().getUser(), false, portSet, deviceSet, poeSet, prioSet, vlanSet, snmpSet, pacSet, radiusSet, syslogSet, stpSet, igmpSet, userInterfacesSet, cdpSet, rtcSet, lacpSet, msp1000Set, false);
									GuiActions.getGuiActionsInstance().devicePollAction(dO, false, false);
								}
							} catch(Exception E){
								MsgBox.displayBox(parentShell, 8, "NMP Client", "NMP Client-Server connection error.\nRestart NMP Client and check NMP Server status.");
							}
							// Only a true result from the server turns the row green with the
							// message "ok".
							if(importTest) {
								importStatus[0] = 0;
								importMessage[0] = "ok";
								statusOkCounter[0]++;
							} else statusErrorCounter[0]++;
						} else {
							// Unsupported devices get code 2 with a localized explanation and are
							// counted apart from errors.
							importStatus[0] = 2;
							statusImpossibleCounter[0]++;
							importMessage[0] = al.bundle.getString("info.txt1110");
						}
					}

					// Entries are written from the worker thread once each device has been
					// handled, including failed and unsupported ones.
					statusItemList.put(childDeviceNodesList.get(i), importStatus[0]);
					messageItemList.put(childDeviceNodesList.get(i), importMessage[0]);
					
					if(progressBar != null && !progressBar.isDisposed()) {
						progressBar.getDisplay().asyncExec(new Runnable() {

							@Override
							public void run() {

								// Selection j+1 records how many devices are done, because j is
								// zero-based.
								if(!progressBar.isDisposed()) progressBar.setSelection(j+1);
								
								//Set status message
								if(!statusTable.isDisposed() && statusTable.getItemCount() > j){
									TableItem ti = tableItemList.get(childDeviceNodesList.get(j));
									if(ti != null && !ti.isDisposed()){
										ti.setText(2, importMessage[0]);
										// The colour of column 2 follows the status code set
										// above.
										if(importStatus[0] == 0) ti.setBackground(2, GuiApplicationMain.cPastelLightGreen);
										else if(importStatus[0] == 1) ti.setBackground(2, GuiApplicationMain.cPastelLightRed); 
										else if(importStatus[0] == 2) ti.setBackground(2, GuiApplicationMain.cPastelLightOrange);
										if(!statusTable.isDisposed()) statusTable.showItem(ti);
									}
								}
							}
						});
					}
				}

				// syncExec waits until the widgets are enabled again before the worker thread
				// ends.
				if(parentShell != null && !parentShell.isDisposed()){
					parentShell.getDisplay().syncExec(new Runnable() {

						@Override
						public void run() {
							if(!selectAllCategoriesBt.isDisposed()) selectAllCategoriesBt.setEnabled(true);
							// Each category button is enabled only while "select all" is
							// unchecked.
							if(!categoryPortSettingsBt.isDisposed()) categoryPortSettingsBt.setEnabled(!selectAllCategoriesBt.getSelection());
							if(!categoryDeviceSettingsBt.isDisposed()) categoryDeviceSettingsBt.setEnabled(!selectAllCategoriesBt.getSelection());
							if(!categoryPoeBt.isDisposed()) categoryPoeBt.setEnabled(!selectAllCategoriesBt.getSelection());
							if(!categoryQosBt.isDisposed()) categoryQosBt.setEnabled(!selectAllCategoriesBt.getSelection());
							if(!categoryVlanBt.isDisposed()) categoryVlanBt.setEnabled(!selectAllCategoriesBt.getSelection());
							if(!categorySnmpBt.isDisposed()) categorySnmpBt.setEnabled(!selectAllCategoriesBt.getSelection());
							if(!categoryPortAccessControlBt.isDisposed()) categoryPortAccessControlBt.setEnabled(!selectAllCategoriesBt.getSelection());
							if(!categoryRadiusBt.isDisposed()) categoryRadiusBt.setEnabled(!selectAllCategoriesBt.getSelection());
							if(!categorySyslogBt.isDisposed()) categorySyslogBt.setEnabled(!selectAllCategoriesBt.getSelection());
							if(!categoryStpBt.isDisposed()) categoryStpBt.setEnabled(!selectAllCategoriesBt.getSelection());
							if(!categoryIgmpBt.isDisposed()) categoryIgmpBt.setEnabled(!selectAllCategoriesBt.getSelection());
							if(!categoryUserInterfacesBt.isDisposed()) categoryUserInterfacesBt.setEnabled(!selectAllCategoriesBt.getSelection());
							if(!categoryCdpBt.isDisposed()) categoryCdpBt.setEnabled(!selectAllCategoriesBt.getSelection());
							if(!categoryRtcBt.isDisposed()) categoryRtcBt.setEnabled(!selectAllCategoriesBt.getSelection());
							if(!categoryLacpBt.isDisposed()) categoryLacpBt.setEnabled(!selectAllCategoriesBt.getSelection());
							if(!categoryMsp1000Bt.isDisposed()) categoryMsp1000Bt.setEnabled(!selectAllCategoriesBt.getSelection());
							// Once enabled again, the import button also ends any later loop pass,
							// because the stop check looks for an enabled button.
							if(!importAndApplyButton.isDisposed()) importAndApplyButton.setEnabled(true);
							if(!showAllFilter.isDisposed()) showAllFilter.setEnabled(true);
							if(!showErrFilter.isDisposed()) showErrFilter.setEnabled(true);
							if(!showImpFilter.isDisposed()) showImpFilter.setEnabled(true);
							if(txtConfigurationId != null && !txtConfigurationId.isDisposed()) txtConfigurationId.setEnabled(true);
						}
					});
				}
			}
		}).start();
	}
	
	//FilenameFilter implementation - file extension
	private class FileNameFilter implements FilenameFilter{

		/**
		 * Only names ending in one of these seven extensions are accepted.
		 */
		private String oldMsSwitchCfgFormatExtension = ".mscf";
		private String newMsSwitchCfgFormatExtension = ".bmscf";
		private String mpcCfgExtension = ".mpccf";
		private String newMpcCfgExtension = ".bmpccf";
		private String xmlG6Devices = ".xml";
		private String ymlG7Devices = ".yml";
		private String cfgG6sDevices = ".g6s";
		
		private String ipAddress = "0.0.0.0";
				
		public FileNameFilter() {
		}
		
		public void setIpAddress(String ipAddress){
			this.ipAddress = ipAddress;
		}
		
		@Override
		public boolean accept(File dir, String name) {
			//Check if file is a supported configuration file
			
			if((name.startsWith(ipAddress + ".") || name.startsWith(ipAddress + "_") || name.contains("_" + ipAddress + ".")) && (name.endsWith(cfgG6sDevices) || name.endsWith(ymlG7Devices) || name.endsWith(xmlG6Devices) || name.endsWith(oldMsSwitchCfgFormatExtension) || name.endsWith(newMsSwitchCfgFormatExtension) || name.endsWith(mpcCfgExtension) || name.endsWith(newMpcCfgExtension))) return true;
			
			// A name that fails either the address test or the extension test is rejected.
			return false;
		}
	};

}
