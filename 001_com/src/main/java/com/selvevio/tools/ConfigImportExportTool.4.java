package com.selvevio.tools;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.client_server.client.ClientCommands;
import com.selvevio.client_server.client.ClientLoginManager;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceList.DeviceConfigurationLoadSave;
import com.selvevio.deviceList.DevicesLogicTree;
import com.selvevio.deviceOperationLogic.DeviceTypeAndStatus;
import com.selvevio.gui.GuiApplicationMain;
import com.selvevio.gui.MsgBox;
import java.util.ArrayList;
import java.util.HashMap;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * Tool window for exporting device configurations through the NMP Server. A background thread does
 * the work and reports back into these SWT widgets and the per-node maps.
 */
public class ConfigImportExportTool {

	//provides main access to all back-end functions
	private ApplicationLogic al = null;

	//status table for export and import of configuration
	private Table statusTable = null;
	//progress bar for export and import
	private ProgressBar progressBar = null;
	//status label
	private Label statusLabel = null;

	//show all devices filter button --> status
	private Button showAllFilter = null;
	//show devices with error only filter button --> status
	private Button showErrFilter = null;
	//show only devices with impossible status filter
	private Button showImpFilter = null;

	//the lists for fast access to table items, status and messages in threads
	private HashMap<DevicesLogicTree.TreeNode, TableItem> tableItemList = null;
	/**
	 * Per-node result code: 0 = ok, 1 = error, 2 = impossible. These match the green, red and
	 * orange cell colors set during export.
	 */
	private HashMap<DevicesLogicTree.TreeNode, Integer> statusItemList = null;
	private HashMap<DevicesLogicTree.TreeNode, String> messageItemList = null;
	private HashMap<DevicesLogicTree.TreeNode, String> messageDetailedItemList = null;
	
	//list for child device nodes
	private ArrayList<DevicesLogicTree.TreeNode> childDeviceNodesList = null;
	
	//export configuration files button
	private Button exportButton = null;
	//schedule export configuration files button
	private Button scheduleExportButton = null;
	
	//overwrite configuration in database button
	private Button btOverwriteDbConfiguration = null;
	
	//configuration name field
	private Text txtConfigurationId = null;
	
	
	/**
	 * method is started when export configurations button is clicked
	 * @param parentShell - shell which calls export configuration files
	 */
	private void exportConfigurationFiles_ClientServer(final Shell parentShell) {

		//initialize status and message lists
		statusItemList = new HashMap<DevicesLogicTree.TreeNode, Integer>();
		// All three result maps are replaced at every export start, so no result from an earlier
		// run remains.
		messageItemList = new HashMap<DevicesLogicTree.TreeNode, String>();
		messageDetailedItemList = new HashMap<DevicesLogicTree.TreeNode, String>();
		
		//set number of devices on progress bar
		if (progressBar != null && !progressBar.isDisposed()) {
			// The maximum is the node count. With 10 nodes, the bar shows 10 of 10 after the last
			// device, because the selection is set to j+1.
			progressBar.setMaximum(childDeviceNodesList.size());
		}
		
		//read configuration options before thread is started
		final boolean overWrite = btOverwriteDbConfiguration.getSelection();
		// Both options are read here on the UI thread, because SWT widgets cannot be read from the
		// export thread. The thread uses only these final copies.
		final String cfg_name = txtConfigurationId.getText();
				
		//start thread
		Thread backupThread = new Thread(new Runnable() {

			// Exports the devices one by one in list order. Every widget change is posted to the
			// UI thread with asyncExec.
			public void run() {

				//counter for the number of devices with status ok, error and impossible status
				final int[] statusOkCounter = new int[1], statusErrorCounter = new int[1], statusImpossibleCounter = new int[1];

				//stop loop with dispose of export button
				final boolean[] stopLoop = new boolean[1];

				for (int i=0; i<childDeviceNodesList.size(); i++) {

					if (exportButton != null && !exportButton.isDisposed()) {
						exportButton.getDisplay().syncExec(new Runnable() {

							// A disposed export button, or one enabled again, is the cancel signal
							// for this loop.
							public void run() {

								//check if button is disposed or enabled again --> stop loop to cancel export
								if (exportButton.isDisposed() || (!exportButton.isDisposed() && exportButton.isEnabled())) {
									stopLoop[0] = true;
								}
							}
						});
					} else {
						// With no usable export button, the loop ends before the next device.
						stopLoop[0] = true;
					}

					if (stopLoop[0] == true || parentShell == null) {
						
						//stop the for-loop
						break;
					}
					
					//get current node and device object
					final int j = i;
					// A null device falls through to the error branch below.
					DeviceObject device = childDeviceNodesList.get(i).getDeviceObject();

					//set error status (1), message and default detailed message; 0 = ok, 2 = impossible
					final int[] exportStatus = {1};
					// Defaults are error values. Only a recognised success, overwrite or
					// not-possible result below replaces them.
					final String[] exportMessage = {al.bundle.getString("global.error")};
					final String[] exportDetailedMessage = {al.bundle.getString("cfgExpImp_detStatus_error")};

					//check that device is neither offline nor unknown
					if (device != null && device.getDeviceStatus() != 2 && device.getDeviceStatus() != 0) {

						//check if model includes support for configuration files
						if (device.getDeviceType() == 112
								|| device.getDeviceType() == 113
								|| (device.getDeviceType() == 100 && device.checkDeviceUdpDataFrame("M"))
								|| (device.getDeviceType() == 110 && device.checkDeviceUdpDataFrame("Y"))
								|| device.getDeviceType() == DeviceTypeAndStatus.SNMP_CONV_24_NEW
								|| device.getDeviceType() == DeviceTypeAndStatus.SNMP_CONV_12_NEW
								|| device.getDeviceType() == DeviceTypeAndStatus.LMMP_DEVICE) {

                            //begin with exporting configuration via NMP Server
                            int exportTest = DeviceConfigurationLoadSave.STATUS_BACKUP_ERROR;

                            // Every branch makes the same call with the same arguments. The
                            // branches differ only in which devices reach the call.
                            try {

                                if (device.getDeviceType() == 100 && device.checkDeviceUdpDataFrame("M")) {

									//start exporting configuration via NMP Server
									exportTest = ClientCommands.getClientCommands().getDeviceConfigurationOperations().
											exportSingleDeviceConfiguration(
													cfg_name, 
                                                    device.getDeviceAddress(),
                                                    ClientLoginManager.getInstance().getUser(),
													overWrite);

								} else if (device.getDeviceType() == 110 && device.checkDeviceUdpDataFrame("Y")
										|| (device.getDeviceType() == DeviceTypeAndStatus.LMMP_DEVICE) && device.checkDeviceUdpDataFrame("Y")) {

									//start exporting configuration via NMP Server
									exportTest = ClientCommands.getClientCommands().getDeviceConfigurationOperations().
											exportSingleDeviceConfiguration(
													cfg_name, 
                                                    device.getDeviceAddress(),
                                                    ClientLoginManager.getInstance().getUser(),
													overWrite);

								} else if (device.getDeviceType() == 112) {

									//start exporting configuration via NMP Server
									exportTest = ClientCommands.getClientCommands().getDeviceConfigurationOperations().
											exportSingleDeviceConfiguration(
													cfg_name, 
                                                    device.getDeviceAddress(),
                                                    ClientLoginManager.getInstance().getUser(), 
													overWrite);

								} else if (device.getDeviceType() == 113) {

									//start exporting configuration via NMP Server
									exportTest = ClientCommands.getClientCommands().getDeviceConfigurationOperations().
											exportSingleDeviceConfiguration(
													cfg_name, 
                                                    device.getDeviceAddress(),
                                                    ClientLoginManager.getInstance().getUser(), 
													overWrite);

								} else if (device.getDeviceType() == DeviceTypeAndStatus.LMMP_DEVICE) {

									//start exporting configuration via NMP Server
									exportTest = ClientCommands.getClientCommands().getDeviceConfigurationOperations().
											exportSingleDeviceConfiguration(
													cfg_name, 
                                                    device.getDeviceAddress(),
                                                    ClientLoginManager.getInstance().getUser(), 
													overWrite);
								} else if (device.getDeviceType() == DeviceTypeAndStatus.SNMP_CONV_24_NEW || device.getDeviceType() == DeviceTypeAndStatus.SNMP_CONV_12_NEW) {
									
									exportTest = ClientCommands.getClientCommands().getDeviceConfigurationOperations().
											exportSingleDeviceConfiguration(
													cfg_name, 
                                                    device.getDeviceAddress(),
                                                    ClientLoginManager.getInstance().getUser(), 
													overWrite);
								}

							} catch (Exception e) {
								
								// After an exception, exportTest keeps STATUS_BACKUP_ERROR, so the
								// device is counted and shown as an error.
								MsgBox.displayBox(parentShell, 8, 
										"NMP Client", 
										"NMP Client-Server connection error.\nRestart NMP Client and check NMP Server status.");
							}

							//check status and get ACK (okay or error)
							if (exportTest == DeviceConfigurationLoadSave.STATUS_BACKUP_OK) {
								
								// Plain success counts as ok (status 0).
								exportStatus[0] = 0;
								exportMessage[0] = "ok";
								exportDetailedMessage[0] = al.bundle.getString("cfgExpImp_detStatus_ok");
								statusOkCounter[0]++;
								
							} else if (exportTest == DeviceConfigurationLoadSave.STATUS_BACKUP_OVERWTITTEN) {

								// Overwriting an existing stored configuration still counts as ok
								// (status 0).
								exportStatus[0] = 0;
								exportMessage[0] = al.bundle.getString("cfgExpImp_overwritten");
								exportDetailedMessage[0] = al.bundle.getString("cfgExpImp_detStatus_overwritten");
								statusOkCounter[0]++;
								
							} else if (exportTest == DeviceConfigurationLoadSave.STATUS_BACKUP_NOT_OVERWTITTEN) {

								// Leaving the stored configuration unchanged also counts as ok
								// (status 0).
								exportStatus[0] = 0;
								exportMessage[0] = al.bundle.getString("cfgExpImp_not_overwritten");
								exportDetailedMessage[0] = al.bundle.getString("cfgExpImp_detStatus_not_overwritten");
								statusOkCounter[0]++;
								
							} else if (exportTest == DeviceConfigurationLoadSave.STATUS_BACKUP_NOT_POSSIBLE) {

								// The server's not-possible answer is shown as impossible (status
								// 2), not as an error.
								exportStatus[0] = 2;
								exportMessage[0] = al.bundle.getString("info.txt1110");
								exportDetailedMessage[0] = al.bundle.getString("cfgExpImp_detStatus_not_possible");
								statusImpossibleCounter[0]++;
								
							} else {
								// Any other return code keeps the error defaults.
								statusErrorCounter[0]++;
							}
						} else {

							//set impossible status
							exportStatus[0] = 2;
							// A model without configuration file support is reported as
							// impossible, not as an error.
							exportMessage[0] = al.bundle.getString("info.txt1110");
							exportDetailedMessage[0] = al.bundle.getString("cfgExpImp_detStatus_not_possible");
							statusImpossibleCounter[0]++;
						}
					} else {
						// A null, offline or unknown device keeps the error defaults.
						statusErrorCounter[0]++;
					}

					//set status and message in list
					statusItemList.put(childDeviceNodesList.get(i), exportStatus[0]);
					// Results are stored per node before the row update is queued.
					messageItemList.put(childDeviceNodesList.get(i), exportMessage[0]);
					messageDetailedItemList.put(childDeviceNodesList.get(i), exportDetailedMessage[0]);

					//update progress bar and status table entry
					if (progressBar != null && !progressBar.isDisposed()) {
						// The status and message arrays are created fresh in each iteration. So
						// each queued runnable shows its own device's values, even if it runs
						// after later iterations.
						progressBar.getDisplay().asyncExec(new Runnable() {

							public void run() {

								if (!progressBar.isDisposed()) {
									// j is zero-based. After the first device (j=0), the bar shows
									// 1.
									progressBar.setSelection(j+1);
								}

								// The row is looked up by node, not by index. The item count check
								// skips the update if the table has fewer rows than this position.
								if (!statusTable.isDisposed() && statusTable.getItemCount() > j) {
									TableItem ti = tableItemList.get(childDeviceNodesList.get(j));
									if (ti != null && !ti.isDisposed()) {
										// Column 2 holds the short message and column 3 the
										// detailed one. Only column 2 is colored.
										ti.setText(2, exportMessage[0]);
										ti.setText(3, exportDetailedMessage[0]);
										if (exportStatus[0] == 0) {
											ti.setBackground(2, GuiApplicationMain.cPastelLightGreen);
										} else if (exportStatus[0] == 1) {
											ti.setBackground(2, GuiApplicationMain.cPastelLightRed);
										} else if (exportStatus[0] == 2) {
											ti.setBackground(2, GuiApplicationMain.cPastelLightOrange);
										}

										if (!statusTable.isDisposed()) {
											statusTable.showItem(ti);
										}
									}
								}
							}
						});
					}
				}

				//display number of status ok, impossible and error devices
				if (!parentShell.isDisposed()) {
					// Runs once, after the loop finishes or is cancelled. On cancel, the three
					// counters add up to fewer than the number of nodes.
					parentShell.getDisplay().asyncExec(new Runnable() {
						public void run() {

							//enable overwrite button
							if (!btOverwriteDbConfiguration.isDisposed()) {
								btOverwriteDbConfiguration.setEnabled(true);
							}

							//enable name field
							if (!txtConfigurationId.isDisposed()) {
								txtConfigurationId.setEnabled(true);
							}

							//update status label
							if (!statusLabel.isDisposed()) {

								// Example label: "Status: Error -> 1, <impossible text> -> 2, ok
								// -> 7".
								statusLabel.setText(al.bundle.getString("global.status")
										+ ": "
										+ al.bundle.getString("global.error") + " -> "
										+ statusErrorCounter[0] + ", "
										+ al.bundle.getString("info.txt1110") + " -> "
										+ statusImpossibleCounter[0] + ", " +
										"ok -> "
										+ statusOkCounter[0]
										);
							}

							//enable export buttons and filter buttons
							if (!exportButton.isDisposed()) {
								// Enabling the export button is also the loop's cancel signal.
								// That is harmless here, because the loop has already ended.
								exportButton.setEnabled(true);
							}
							if (!scheduleExportButton.isDisposed()) {
								scheduleExportButton.setEnabled(true);
							}

							if (!showAllFilter.isDisposed()) {
								showAllFilter.setEnabled(true);
							}
							if (!showErrFilter.isDisposed()) {
								showErrFilter.setEnabled(true);
							}
							if (!showImpFilter.isDisposed()) {
								showImpFilter.setEnabled(true);
							}
						}
					});
				}
			}
		});
		// The method returns at once. Results appear only through the queued UI updates.
		backupThread.start();
	}
	
	//select all categories button
	private Button selectAllCategoriesBt = null;
	
	//category port settings button
	private Button categoryPortSettingsBt = null;
	
	//category device settings button
	private Button categoryDeviceSettingsBt = null;
	
	//category poe button
	private Button categoryPoeBt = null;
	
	//category qos button
	private Button categoryQosBt = null;
	
	//category vlan button
	private Button categoryVlanBt = null;
	
	//category snmp button
	private Button categorySnmpBt = null;
	
	//category snmp overwrite g6 snmp engine id button
	private Button categorySnmp_overwriteG6SnmpEngineIdBt = null;
	
	//category snmp overwrite g6 snmp engine id label
	private Label categorySnmp_overwriteG6SnmpEngineIdLbl = null;
	
	//category port access control button
	private Button categoryPortAccessControlBt = null;
	
	//category radius button
	private Button categoryRadiusBt = null;
	
	//category syslog button
	private Button categorySyslogBt = null;
	
	//category stp button
	private Button categoryStpBt = null;
	
	//category igmp button
	private Button categoryIgmpBt = null;
	
	//category user interfaces button
	private Button categoryUserInterfacesBt = null;
	
	//category CDP button
	private Button categoryCdpBt = null;
	
	//category RTC button
	private Button categoryRtcBt = null;
	
	//category LACP button
	private Button categoryLacpBt = null;
	
	//category MSP 1000 button
	private Button categoryMsp1000Bt = null;
}
