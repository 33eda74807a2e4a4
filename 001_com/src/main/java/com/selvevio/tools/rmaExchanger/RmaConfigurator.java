/*
 * Runs a modal SWT dialog that copies a saved configuration from a replaced device onto a
 * replacement device from the RMA list, found by its MAC address. The Search button looks up the
 * old device's configuration, through server commands in client mode or as exactly one matching
 * file in a local folder otherwise, and stores the result in ipCfg or filesList. The Reconfigure
 * button, first enabled by a successful search, pushes that configuration to the new device,
 * waits, and either restores the old IP settings or opens a manual IP window. After that, a switch
 * is sent its M frame. Both buttons run their work on a background thread while the UI thread
 * pumps events until a done flag is set. The fields carry state from the search to the
 * reconfiguration and between its stages.
 */
package com.selvevio.tools.rmaExchanger;

import com.selvevio.eventManager.EventsConfig;
import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.client_server.client.ClientCommands;
import com.selvevio.client_server.client.ClientLoginManager;
import com.selvevio.device.converter.ConverterAdditionalActions;
import com.selvevio.device.converter.ConverterWindowIpSettings;
import com.selvevio.device.msSwitches.Switch;
import com.selvevio.device.msSwitches.SwitchApplyIpWindow;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceList.DevicesList;
import com.selvevio.deviceList.DevicesLogicTree;
import com.selvevio.deviceOperationLogic.DeviceGetSetDataSNMP;
import com.selvevio.deviceOperationLogic.DeviceSelvevioUdpGetSetData;
import com.selvevio.deviceOperationLogic.DeviceTypeAndStatus;
import com.selvevio.eventManager.EventManager;
import com.selvevio.gui.DevicesGuiTree;
import com.selvevio.gui.GuiActions;
import com.selvevio.gui.MsgBox;
import com.selvevio.log.NmpLogManager;
import com.selvevio.tools.ConfigImportExportTool;

import java.io.File;
import java.io.FilenameFilter;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;

public class RmaConfigurator {
	/**
	 * Set once in the constructor from getApplicationLogicInstance. It supplies the resource
	 * bundle, the nmpClientMode flag, the app data path and the discovery calls used below.
	 */
	private ApplicationLogic al = null;
	
	public RmaConfigurator() {
		this.al = ApplicationLogic.getApplicationLogicInstance();
	}
	
	/**
	 * Created by displayWindow. The worker threads check isDisposed on it before starting and
	 * after their UI loop ends, so closing the dialog mid-task stops further widget updates.
	 */
	private Shell toolShell = null;
	/**
	 * Client-mode search result, null when nothing was found. Element 0 is compared with "1" to
	 * skip the old-address probe, element 1 is shown and used as the old device IP, and the whole
	 * array is passed to the server when the IP is changed automatically.
	 */
	private String [] ipCfg = null;
	/**
	 * Standalone-mode folder scanned by the search. It defaults to DeviceConfigurationFiles under
	 * the app data path and is replaced when a folder is picked in the directory dialog.
	 */
	private File configurationsDir = null;	
	/**
	 * Files matched by the last standalone search. Reconfigure is enabled only when exactly one
	 * file matched, and the reconfiguration always reads filesList[0].
	 */
	private File [] filesList = null;
	/**
	 * The searched text, kept as the address the replacement device takes over in standalone mode
	 * and probed later to see whether the old device still answers.
	 */
	private String oldDeviceIpAddress = null;
	/**
	 * This field and the two below hold the old configuration's gateway, mask and DHCP mode. For
	 * switches they come from the file's M frame, and for SNMP converters from the imported data,
	 * with the device's own values as fallback.
	 */
	private String oldDeviceGate = null;
	private String oldDeviceMask = null;
	/**
	 * Compared with "1": that value skips the old-address probe and makes changeDeviceIpAddress
	 * request DHCP instead of a static address.
	 */
	private String oldDeviceDhcp = null;
	
	/**
	 * Builds the dialog, attaches the handlers and then runs its own event loop, so the call
	 * returns only after the dialog has been disposed.
	 */
	public void displayWindow(final Shell parentShell) {
		this.toolShell = new Shell(parentShell, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL | SWT.TOOL);
		this.toolShell.setText(this.al.bundle.getString("info.txt1173"));
		this.toolShell.setLayout(new GridLayout(3, false));
		
		// A one-element array lets the anonymous handlers reach the button, which stays null in
		// client mode. Each use below checks for null first.
		final Button [] btConfigurationsDir = new Button[1];
	
		// Client mode searches through server commands, so the local folder chooser and its label
		// are built only in standalone mode.
		if(!this.al.nmpClientMode) {
			this.configurationsDir = new File(this.al.getAppDataPath() + "/DeviceConfigurationFiles");
			// Used only for the path shown in the label; the File itself is built with a forward
			// slash.
			String fileSeparator = System.getProperty("file.separator");
			
			btConfigurationsDir[0] = new Button(this.toolShell, SWT.PUSH);
			btConfigurationsDir[0].setText(this.al.bundle.getString("info.txt1182"));
			btConfigurationsDir[0].setLayoutData(new GridData());
			
			final Label labelConfigurationsDir = new Label(this.toolShell, SWT.NONE);
			labelConfigurationsDir.setText(this.al.bundle.getString("global.default") + ": " + this.al.pathLengthShortener(this.al.getAppDataPath() + fileSeparator + "DeviceConfigurationFiles", 60));
			labelConfigurationsDir.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 2, 1));
			
			btConfigurationsDir[0].addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					DirectoryDialog dd = new DirectoryDialog(toolShell);
					dd.setText(al.bundle.getString("info.txt830"));
					dd.setMessage(al.bundle.getString("info.txt805"));
					dd.setFilterPath(al.getAppDataPath() + "/DeviceConfigurationFiles");
					String dir = dd.open();
					// A cancelled dialog returns null and leaves the previous folder in place.
					if(dir != null) {
						configurationsDir = new File(dir);
						labelConfigurationsDir.setText(al.pathLengthShortener(dir, 60));
						labelConfigurationsDir.pack();
					}
				}
			});
			
			Label sep = new Label(this.toolShell, SWT.SEPARATOR | SWT.HORIZONTAL);
			sep.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 3, 1));
		}
		
		Label l = new Label(this.toolShell, SWT.NONE);
		l.setText(this.al.nmpClientMode ? this.al.bundle.getString("info.txt1183") : this.al.bundle.getString("info.txt1184"));
		l.setLayoutData(new GridData());
		
		GridData gd = new GridData();
		gd.widthHint = 200;
		
		final Text oldDevice = new Text(this.toolShell, SWT.BORDER);
		// Client mode prefills the same prefix as the new-device MAC field. Standalone starts
		// empty because the text is matched against file names as an address.
		oldDevice.setText(this.al.nmpClientMode ? "00-60-A7-" : "");
		oldDevice.setLayoutData(gd);
		
		final Button btSearchConfiguration = new Button(this.toolShell, SWT.PUSH);
		btSearchConfiguration.setText(this.al.bundle.getString("info.txt720"));
		btSearchConfiguration.setLayoutData(new GridData());
		
		final Label cfgFoundLabel = new Label(this.toolShell, SWT.NONE);
		cfgFoundLabel.setText(this.al.bundle.getString("info.txt1185"));
		cfgFoundLabel.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 3, 1));
		
		Label sep = new Label(this.toolShell, SWT.SEPARATOR | SWT.HORIZONTAL);
		sep.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 3, 1));
		
		l = new Label(this.toolShell, SWT.NONE);
		l.setText(this.al.bundle.getString("rmaReconfigurator.reconfigureIpAddressManually"));
		l.setLayoutData(new GridData());
		
		final Button btReconfigureIpAddressManually = new Button(this.toolShell, SWT.CHECK);
		btReconfigureIpAddressManually.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, true, false, 2, 1));
		// The checkbox, the new-device field and Reconfigure stay disabled until a search
		// succeeds.
		btReconfigureIpAddressManually.setEnabled(false);
		
		l = new Label(this.toolShell, SWT.NONE);
		l.setText(this.al.bundle.getString("info.txt1186"));
		l.setLayoutData(new GridData());
		
		gd = new GridData();
		gd.widthHint = 200;
		
		final Text newDevice = new Text(this.toolShell, SWT.BORDER);
		newDevice.setText("00-60-A7-");
		newDevice.setLayoutData(gd);
		newDevice.setEnabled(false);
		
		final Button btReconfigure = new Button(this.toolShell, SWT.PUSH);
		btReconfigure.setText(this.al.bundle.getString("info.txt1187"));
		btReconfigure.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, true, false));
		btReconfigure.setEnabled(false);
		
		sep = new Label(this.toolShell, SWT.SEPARATOR | SWT.HORIZONTAL);
		sep.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 3, 1));
		
		final Button btClose = new Button(this.toolShell, SWT.PUSH);
		btClose.setText(this.al.bundle.getString("global.buttonClose"));
		btClose.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, true, false, 3, 1));
		
		btClose.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Disposing the shell ends the event loop at the end of displayWindow and lets it
				// return.
				toolShell.close();
			}
		});
		
		btSearchConfiguration.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Read and uppercased on the UI thread before any thread starts, because SWT
				// widgets may only be accessed from the UI thread.
				final String oldDeviceToSearch = oldDevice.getText().toUpperCase();
				// BusyIndicator.showWhile runs this on the UI thread with a busy cursor. The
				// actual lookup runs on a separate thread while this runnable dispatches events,
				// so the dialog keeps repainting.
				Runnable longJob = new Runnable() {
					// Written by the worker thread as its last step and polled by the UI loop
					// below.
					boolean done = false;
					
					public void run() {
						// Every input and the Close button are disabled so that no second search
						// or reconfiguration can start while the worker runs.
						if(btConfigurationsDir[0] != null) {
							btConfigurationsDir[0].setEnabled(false);
						}						
						oldDevice.setEnabled(false);
						btSearchConfiguration.setEnabled(false);
						newDevice.setEnabled(false);
						btReconfigureIpAddressManually.setEnabled(false);
						btReconfigure.setEnabled(false);
						btClose.setEnabled(false);
						cfgFoundLabel.setText(al.bundle.getString("rmaTool.message1"));
						cfgFoundLabel.pack();
						
						Thread thread = new Thread(new Runnable() {
							public void run() {
								if(toolShell.isDisposed()) {
									return;
								}
								
								FileNameFilter fileNameFilter = null;
								
								if(al.nmpClientMode) {
									try {
										// A failed server call shows a connection warning. The
										// outer catch discards any exception thrown while showing
										// that warning.
										try {
											ipCfg = ClientCommands.getClientCommands().getDeviceConfigurationOperations().searchDeviceConfiguration(oldDeviceToSearch);
										} catch(Exception e1) {
											MsgBox.displayBox(toolShell, SWT.ICON_WARNING, "NMP Client", "NMP Client-Server connection error.\nRestart NMP Client and check NMP Server status."); 
										}
									} catch(Exception e1) {
									}
								} else {
									// Lists only the files whose names fit the searched address,
									// using the rule in FileNameFilter. A missing folder skips the
									// listing.
									if(configurationsDir != null && configurationsDir.exists()) {
										fileNameFilter = new FileNameFilter();
										fileNameFilter.setIpAddress(oldDeviceToSearch);
										filesList = configurationsDir.listFiles(fileNameFilter);
										// Kept so that the reconfiguration can restore this
										// address on the new device.
										oldDeviceIpAddress = oldDeviceToSearch;
									}
								}
								done = true;
								// Waking the display takes the UI thread out of sleep so it sees
								// done without waiting for another event.
								toolShell.getDisplay().wake();
							}
						});
						
						thread.start();
						// Nested event loop that keeps dispatching UI events until the worker
						// finishes or the dialog is closed.
						while(!done) {
							if(toolShell.isDisposed()) {
								break;
							}
							if(!toolShell.getDisplay().readAndDispatch()) {
								toolShell.getDisplay().sleep();
							}
						}
						
						// If the dialog was closed during the search, no widget may be touched, so
						// the runnable returns.
						if(toolShell.isDisposed()) {
							return;
						}
						
						if(btConfigurationsDir[0] != null) {
							btConfigurationsDir[0].setEnabled(true);
						}						
						oldDevice.setEnabled(true);
						btSearchConfiguration.setEnabled(true);
						btClose.setEnabled(true);
						
						// In client mode, "found" means the server returned an array; its element
						// 1 is shown as the old IP.
						if(al.nmpClientMode) {
							String info = null;
							if(ipCfg == null) {
								info = "not found";
							} else {
								info = "found (old device IP address: " + ipCfg[1] + ")";
							}
							
							cfgFoundLabel.setText(al.bundle.getString("info.txt1185") + ": " + info);
							if(ipCfg != null) {
								newDevice.setEnabled(true);
								btReconfigureIpAddressManually.setEnabled(true);
								btReconfigure.setEnabled(true);
							}
						} else {
							String info = null;
							// In standalone mode, a match counts only when exactly one file fits.
							// No file and several files, such as two configurations saved for the
							// same address, both read as "not found".
							if(filesList == null) {
								info = "not found";
							} else if(filesList.length != 1){
								info = "not found";
							} else {
								info = "found";
							}
							
							cfgFoundLabel.setText(al.bundle.getString("info.txt1185") + ": " + info);
							if(filesList != null && filesList.length == 1) {
								newDevice.setEnabled(true);
								btReconfigureIpAddressManually.setEnabled(true);
								btReconfigure.setEnabled(true);
							}
						}
						
						cfgFoundLabel.pack();
					}
					
				};
				BusyIndicator.showWhile(toolShell.getDisplay(), longJob);
			}
		});
		
		btReconfigure.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				Runnable longJob = new Runnable() {
					boolean done = false;
					// Shared by the worker and its nested runnable. cfgApplyTest ends up holding
					// the result of the last configuration step, and ipApplyTest the result of the
					// IP step.
					boolean cfgApplyTest = false;
					boolean oldIpAccessible = false;
					boolean ipApplyTest = false;
					
					public void run() {
						// Widget values are read here on the UI thread because the worker thread
						// may not access widgets.
						final String newDeviceMac = newDevice.getText().toUpperCase(); 
						
						if(btConfigurationsDir[0] != null) {
							btConfigurationsDir[0].setEnabled(false);
						}						
						oldDevice.setEnabled(false);
						btSearchConfiguration.setEnabled(false);
						newDevice.setEnabled(false);
						btReconfigureIpAddressManually.setEnabled(false);
						btReconfigure.setEnabled(false);
						btClose.setEnabled(false);
						
						// The checkbox state is captured before it is disabled, so the worker sees
						// what the user chose.
						final boolean reconfigureIpManually = btReconfigureIpAddressManually.getSelection();
						
						Thread t = new Thread(new Runnable() {
							public void run() {
								if(toolShell.isDisposed()) {
									return;
								}
								
								try {
									DeviceObject rmaDeviceTmp = null;
									// The children of the root returned by getRootNodeWithFlag(3)
									// are scanned; the message below calls this the RMA List. The
									// first device with status OK whose MAC equals the entered
									// text is used.
									DevicesLogicTree.TreeNode rma = DevicesList.getDevicesListInstance().getLogicTree().getRootNodeWithFlag(3);
									if(rma != null) {
										ArrayList<DevicesLogicTree.TreeNode> rmaItems = new ArrayList<DevicesLogicTree.TreeNode>();
										rma.getChildDeviceNodesList(rmaItems);
										for(final DevicesLogicTree.TreeNode node : rmaItems) {
											if(node != null && node.isDevice() && node.getDeviceObject() != null && node.getDeviceObject().getDeviceStatus() == DeviceTypeAndStatus.STATUS_OK) {
												// Switches are matched through the MAC value in
												// their M frame, and only when that frame is
												// present.
												if(node.getDeviceObject().getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_UDP && node.getDeviceObject().checkDeviceUdpDataFrame("M") && node.getDeviceObject().getUdpData("M", "MAC").equals(newDeviceMac)) {
													rmaDeviceTmp = node.getDeviceObject();
													break;
												} else if((node.getDeviceObject().getDeviceType() == DeviceTypeAndStatus.UDP_CONV_12_NEW || node.getDeviceObject().getDeviceType() == DeviceTypeAndStatus.UDP_CONV_24_NEW) && node.getDeviceObject().checkDeviceUdpDataFrame("C0") && node.getDeviceObject().getUdpData("C0", "MAC").equals(newDeviceMac)) {
													rmaDeviceTmp = node.getDeviceObject();
													break;
												} else if((node.getDeviceObject().getDeviceType() == DeviceTypeAndStatus.SNMP_CONV_12_NEW || node.getDeviceObject().getDeviceType() == DeviceTypeAndStatus.SNMP_CONV_24_NEW) && node.getDeviceObject().getDeviceHashMapDataSNMP() != null) {
													String macAddess = node.getDeviceObject().getDeviceHashMapDataSNMP().get("agentMacAddress.0");
													if(macAddess != null && (macAddess.toUpperCase().equals(newDeviceMac) || macAddess.toUpperCase().replaceAll(":", "-").equals(newDeviceMac))) {
														rmaDeviceTmp = node.getDeviceObject();
														break;
													}
												}
											}
										}
									}
									
									// In standalone mode this holds the switch's binary frames,
									// reused at the end to send the M frame.
									HashMap<String, byte[]> deviceConfig = null;
									
									if(rmaDeviceTmp == null) {
										MsgBox.displayBox(toolShell, SWT.ICON_INFORMATION | SWT.OK, "RMA configuration", "RMA device with entered MAC address is not available at the RMA List");
									} else {
										final DeviceObject rmaDevice = rmaDeviceTmp;
										if(al.nmpClientMode) {
											try {
												// Client mode delegates to the server, with a
												// different call for switches and for SNMP
												// converters. Other device types leave cfgApplyTest
												// false.
												if(rmaDevice.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_UDP) {
													cfgApplyTest = ClientCommands.getClientCommands().getDeviceConfigurationOperations().importAndSaveRmaDeviceConfig(rmaDevice.getDeviceAddress(), ClientLoginManager.getInstance().getUser(), ipCfg[1]);
												} else if(rmaDevice.getDeviceType() == DeviceTypeAndStatus.SNMP_CONV_12_NEW || rmaDevice.getDeviceType() == DeviceTypeAndStatus.SNMP_CONV_24_NEW) {
													cfgApplyTest = ClientCommands.getClientCommands().getDeviceConfigurationOperations().importLastSingleDeviceConfigurationByIp(rmaDevice.getDeviceAddress(), ClientLoginManager.getInstance().getUser(), ipCfg[1], true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, false, true);
												}
											} catch(Exception e1) {
												MsgBox.displayBox(toolShell, SWT.ICON_WARNING, "NMP Client", "NMP Client-Server connection error.\nRestart NMP Client and check NMP Server status."); 
											}
										} else {
											if(rmaDevice.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_UDP) {
												ConfigImportExportTool cfgImport = new ConfigImportExportTool();
												// The file is read into frames keyed by name. The
												// old gateway, mask and DHCP mode are taken from the
												// M frame, and saveConfigurationAtDevice sends the
												// other frames.
												deviceConfig = cfgImport.getBinaryConfiguration(filesList[0].getAbsolutePath());
												if(deviceConfig != null) {
													DeviceSelvevioUdpGetSetData setter = new DeviceSelvevioUdpGetSetData(rmaDevice);
													oldDeviceGate = setter.getDataFrom_HARDWARE_M_frame("GATE", deviceConfig.get("M"));
													oldDeviceMask = setter.getDataFrom_HARDWARE_M_frame("MASK", deviceConfig.get("M"));
													oldDeviceDhcp = setter.getDataFrom_HARDWARE_M_frame("DHCP", deviceConfig.get("M"));
													cfgApplyTest = saveConfigurationAtDevice(rmaDevice, deviceConfig);
												} else {
													cfgApplyTest = false;
												}
											} else if(rmaDevice.getDeviceType() == DeviceTypeAndStatus.SNMP_CONV_12_NEW || rmaDevice.getDeviceType() == DeviceTypeAndStatus.SNMP_CONV_24_NEW) {
												boolean importTest = new ConverterAdditionalActions().importConverterConfiguration(rmaDevice, filesList[0].getAbsolutePath(), true, false);
												if(importTest) {
													// The import may leave CONFIG_ entries in the
													// converter's SNMP data; where one is absent, the
													// device's current gateway, mask or DHCP mode is
													// used.
													oldDeviceGate = rmaDevice.getDeviceHashMapDataSNMP() != null && rmaDevice.getDeviceHashMapDataSNMP().containsKey("CONFIG_GATE") ? rmaDevice.getDeviceHashMapDataSNMP().get("CONFIG_GATE") : rmaDevice.getDeviceGatewayAddress();
													oldDeviceMask = rmaDevice.getDeviceHashMapDataSNMP() != null && rmaDevice.getDeviceHashMapDataSNMP().containsKey("CONFIG_MASK") ? rmaDevice.getDeviceHashMapDataSNMP().get("CONFIG_MASK") : rmaDevice.getDeviceSubnetMask();
													// The DHCP fallback maps the device mode "on" to "1"
													// and any other mode to "2", the same values checked
													// below.
													oldDeviceDhcp = rmaDevice.getDeviceHashMapDataSNMP() != null && rmaDevice.getDeviceHashMapDataSNMP().containsKey("CONFIG_DHCP") ? rmaDevice.getDeviceHashMapDataSNMP().get("CONFIG_DHCP") : rmaDevice.getDeviceDhcpMode().equals("on") ? "1" : "2";
													cfgApplyTest = true;
												} else {
													cfgApplyTest = false;
												}
											}
										}
										
										// After a successful configuration push, waits 30 s for a
										// switch or 60 s for an SNMP converter before probing the
										// old address.
										if(cfgApplyTest) {
											try {
												if(rmaDevice.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_UDP) {
													Thread.sleep(30000);
												} else if(rmaDevice.getDeviceType() == DeviceTypeAndStatus.SNMP_CONV_12_NEW || rmaDevice.getDeviceType() == DeviceTypeAndStatus.SNMP_CONV_24_NEW) {
													Thread.sleep(60000);
												}
											} catch(InterruptedException e1) {
											}
											
											if(al.nmpClientMode) {
												// When the stored DHCP mode is "1" the old address
												// is not probed, so oldIpAccessible stays false and
												// the automatic IP path runs unless manual mode was
												// chosen.
												if(!ipCfg[0].equals("1")) {
													try {
														oldIpAccessible = ClientCommands.getClientCommands().getDeviceConfigurationOperations().isDeviceAccessible(ipCfg[1]);
													} catch(Exception e1) {
														MsgBox.displayBox(toolShell, SWT.ICON_WARNING, "NMP Client", "NMP Client-Server connection error.\nRestart NMP Client and check NMP Server status."); 
													}
												}
											} else {
												if(!oldDeviceDhcp.equals("1")) {
													try {
														// isReachable is tried first with a 5000 ms timeout.
														// If it fails, a temporary DeviceObject probes the
														// address with checkDeviceType, and any exception
														// counts as not reachable.
														oldIpAccessible = InetAddress.getByName(oldDeviceIpAddress).isReachable(5000);
														if(!oldIpAccessible) {
															DeviceObject tmpDev = new DeviceObject(oldDeviceIpAddress);
															tmpDev.checkDeviceType();
															oldIpAccessible = tmpDev.deviceAccessible;
														}
													} catch(Exception e1) {
														oldIpAccessible = false;
													}
												}
											}
											
											// One-element arrays let the UI runnable hand back the
											// address and name chosen in the switch IP window.
											// They start as the old address and no name.
											final String [] newIpAddress = {al.nmpClientMode ? ipCfg[1] : oldDeviceIpAddress};
											final String [] newDeviceName = new String[1];
											
											// If the old address still answers, copying it would
											// clash with that device, so the user sets the IP by
											// hand. The same happens when the checkbox was ticked.
											if(oldIpAccessible || reconfigureIpManually) {
												if(!toolShell.isDisposed()) {
													if(oldIpAccessible) {
														MsgBox.displayBox(toolShell, SWT.ICON_WARNING | SWT.OK, "RMA configuration", "Old device ip address is still accessibe. Configure device ip settings manually.");
													}
													
													// syncExec runs the IP window on the UI thread and
													// blocks this worker until the window has closed.
													toolShell.getDisplay().syncExec(new Runnable() {
														public void run() {
															if(rmaDevice.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_UDP) {
																String [] returnData = new SwitchApplyIpWindow().displayApplyIpToSwitchWindow(toolShell, rmaDevice, true);
																if(returnData != null && returnData.length == 2) {
																	newIpAddress[0] = returnData[0];
																	newDeviceName[0] = returnData[1];
																}
															} else if(rmaDevice.getDeviceType() == DeviceTypeAndStatus.SNMP_CONV_12_NEW || rmaDevice.getDeviceType() == DeviceTypeAndStatus.SNMP_CONV_24_NEW) {
																new ConverterWindowIpSettings().conwerterIpSettingsWindow(toolShell, rmaDevice, rmaDevice.getDeviceHashMapDataSNMP(), true);
															}
														}
													});
													
													// Waits 80 s for a switch or 30 s for a converter
													// after the window closes, then marks the IP step as
													// applied.
													try {
														if(rmaDevice.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_UDP) {
															Thread.sleep(80000);
														} else if(rmaDevice.getDeviceType() == DeviceTypeAndStatus.SNMP_CONV_12_NEW || rmaDevice.getDeviceType() == DeviceTypeAndStatus.SNMP_CONV_24_NEW) {
															Thread.sleep(30000);
														}
													} catch(InterruptedException e1) {
														NmpLogManager.getLogManager().debugLog(e1);
													}
													
													ipApplyTest = true;
												}
											} else {
												if(al.nmpClientMode) {
													try {
														// The server receives the whole search result and
														// applies the old IP settings itself.
														ipApplyTest = ClientCommands.getClientCommands().getDeviceConfigurationOperations().changeDeviceIpAddress(rmaDevice.getDeviceAddress(), ipCfg);
													} catch(Exception e1) {
														MsgBox.displayBox(toolShell, SWT.ICON_WARNING, "NMP Client", "NMP Client-Server connection error.\nRestart NMP Client and check NMP Server status."); 
													}
												} else {
													// The order DHCP, IP, mask, gateway is the order
													// changeDeviceIpAddress reads from the array.
													String [] newIpSettings = {oldDeviceDhcp, oldDeviceIpAddress, oldDeviceMask, oldDeviceGate};
													ipApplyTest = changeDeviceIpAddress(rmaDevice.getDeviceAddress(), newIpSettings);												
												}
											}
											
											// The M frame holds the IP settings and was skipped by
											// saveConfigurationAtDevice, so switches get it only
											// after the IP step. Converters finish here.
											if(ipApplyTest && rmaDevice.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_UDP) {
												// On the automatic path this is the old address.
												// Otherwise it is the address from the window, which
												// is still the old address if the window returned
												// nothing.
												String newDevAddress = (!oldIpAccessible && !reconfigureIpManually) ? (al.nmpClientMode ? ipCfg[1] : oldDeviceIpAddress) : newIpAddress[0]; 
												
												if(al.nmpClientMode) {
													cfgApplyTest = ClientCommands.getClientCommands().getDeviceConfigurationOperations().applyRmaConfiguration(newDeviceName[0], newDevAddress, ipCfg[1], ClientLoginManager.getInstance().getUser());
												} else {
													if(deviceConfig != null) {
														cfgApplyTest = applyConfigurationAtDevice(rmaDevice, deviceConfig, newDeviceName[0]);
													} else {
														cfgApplyTest = false;
													}
												}
											}
											
											// Success needs both flags. When both failed, the
											// configuration error is reported because that branch
											// is checked first.
											if(cfgApplyTest && ipApplyTest) {
												EventManager.getEventManager().deviceEvent(rmaDevice, EventsConfig.TYPE_DEVICE_CONFIG_ACCEPTED, "RMA configurator: RMA device reconfigured!", false);
												MsgBox.displayBox(toolShell, SWT.ICON_INFORMATION | SWT.OK, "RMA configuration", "RMA device reconfigured!");												
											} else if(!cfgApplyTest) {
												EventManager.getEventManager().deviceEvent(rmaDevice, EventsConfig.TYPE_DEVICE_CONFIG_ERROR, "RMA configurator: Configuration not applied!", false);
												MsgBox.displayBox(toolShell, SWT.ICON_ERROR | SWT.OK, "RMA configuration", "RMA configurator: Configuration not applied!");
											} else if(!ipApplyTest) {
												EventManager.getEventManager().deviceEvent(rmaDevice, EventsConfig.TYPE_DEVICE_CONFIG_ERROR, "RMA configurator: IP settings not applied!", false);
												MsgBox.displayBox(toolShell, SWT.ICON_ERROR | SWT.OK, "RMA configuration", "IP settings not applied!");
											}
										} else {
											// The configuration push failed, so the IP step was
											// never attempted.
											EventManager.getEventManager().deviceEvent(rmaDevice, EventsConfig.TYPE_DEVICE_CONFIG_ERROR, "RMA configurator: Configuration not applied!", false);
											MsgBox.displayBox(toolShell, SWT.ICON_ERROR | SWT.OK, "RMA configuration", "RMA configurator: Configuration not applied!");
										}						
									}
								} catch(Exception e1) {
									// Any exception is logged, and done is still set below so that
									// the UI loop ends.
									NmpLogManager.getLogManager().debugLog(e1);
								}
								
								done = true;
								toolShell.getDisplay().wake();
							}
						});
						
						t.start();
						while(!done) {
							if(toolShell.isDisposed()) {
								break;
							}
							if(!toolShell.getDisplay().readAndDispatch()) {
								toolShell.getDisplay().sleep();
							}
						}
						
						if(toolShell.isDisposed()) {
							return;
						}
						
						if(btConfigurationsDir[0] != null) {
							btConfigurationsDir[0].setEnabled(true);
						}						
						oldDevice.setEnabled(true);
						btSearchConfiguration.setEnabled(true);
						// Unlike the search, every input is re-enabled here, so another attempt
						// reuses the previous search result.
						newDevice.setEnabled(true);
						btReconfigureIpAddressManually.setEnabled(true);
						btReconfigure.setEnabled(true);
						btClose.setEnabled(true);
					}
					
				};
				BusyIndicator.showWhile(toolShell.getDisplay(), longJob);
			}
		});
		
		this.toolShell.pack();
		this.toolShell.open();
		
		// Modal loop that blocks displayWindow until the dialog is disposed.
		while(!this.toolShell.isDisposed()) {
			if(!this.toolShell.getDisplay().readAndDispatch()) {
				this.toolShell.getDisplay().sleep();
			}
		}
	}
	
	/**
	 * Sends IP settings in the order DHCP, IP, mask, gateway to a device from the device list,
	 * then finds it again and moves its list entry to the new address. A switch returns true only
	 * if it is detected again; a converter returns whether the SNMP settings set succeeded.
	 * Devices of any other type, or a missing device, give false.
	 */
	private boolean changeDeviceIpAddress(String currenDeviceAddress, String [] newIpSettings) {
		System.out.println("RMA -> Changing device address: " + currenDeviceAddress + " to: DHCP = " + newIpSettings[0] + ", IP = " + newIpSettings[1] + ", MASK = " + newIpSettings[2] + ", GATE = " + newIpSettings[3]);
		DeviceObject device = DevicesList.getDevicesListInstance().getDeviceObject(currenDeviceAddress);
		
		if(device != null && device.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_UDP) {
			// The MAC is captured before the change so the switch can still be recognised when
			// DHCP gives it an unknown address.
			String macAddress = device.getUdpData("M", "MAC");
			
			// The settings are written into the device's cached M frame and sent from there. The
			// log message expects a device reset, and the thread pauses before probing.
			device.setDeviceUdpData("M", "DHCP", newIpSettings[0]);
			device.setDeviceUdpData("M", "IP", newIpSettings[1]);
			device.setDeviceUdpData("M", "MASK", newIpSettings[2]);
			device.setDeviceUdpData("M", "GATE", newIpSettings[3]);
			
			String newAddress = newIpSettings[1];
			new DeviceSelvevioUdpGetSetData(device).sendIpSettings(device);
			
			System.out.println("RMA -> Changing device address: new IP configuration sent, waiting 20 seconds for a device reset");
			try {
				Thread.sleep(40000);
			} catch (InterruptedException e) {}
			int detectedType = -1;
			
			// With DHCP "1" the new address is unknown, so switch discovery runs. Each switch
			// found is asked for its hardware M frame, and the one whose MAC equals the captured
			// MAC supplies the new address. "new" results are searched before "old".
			if(newIpSettings[0].equals("1")) {
				HashMap<String, HashMap<String, DeviceObject>> discoveryResults = ApplicationLogic.getApplicationLogicInstance().autoDiscoverySelvevioSwitch();
				System.out.println("RMA -> Changing device address: discovery results: " + discoveryResults);
				
				for(String key : new String[]{"new", "old"}) { 
					boolean found = false;
					HashMap<String, DeviceObject> devices = discoveryResults.get(key);
					
					if(devices != null && devices.size() > 0) {
						for(Object ip : devices.keySet().toArray()) {
							DeviceObject tmp = devices.get(ip);
							tmp.checkDeviceType();
							if(tmp.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_UDP) {
								byte [] mFrame = new DeviceSelvevioUdpGetSetData(tmp, 2, 5).getHardwareSwitchInfo();
								if(mFrame != null && new DeviceSelvevioUdpGetSetData(tmp).getDataFrom_HARDWARE_M_frame("MAC", mFrame).equals(macAddress)) {
									found = true;
									newAddress = (String) ip;
									// The device type is probed on a clone at the discovered
									// address. The result stays -1 if no discovered switch
									// matched.
									detectedType = new DeviceSelvevioUdpGetSetData(tmp.cloneDeviceObject(newAddress), 4, 5).checkDeviceType(-1);
									break;
								}
							}
						}
					}
					
					if(found) {
						System.out.println("RMA -> Changing device address: checking device (with new DHCP IP) availability and type -> " + detectedType + " with new IP = " + newAddress);
						break;
					}
				}
			} else {
				// With a static address, the clone at the requested address is probed directly.
				detectedType = new DeviceSelvevioUdpGetSetData(device.cloneDeviceObject(newAddress), 4, 5).checkDeviceType(-1);
				System.out.println("RMA -> Changing device address: checking device (with new static IP) availability and type -> " + detectedType + " with new IP = " + newAddress);
			}
			
			// A type of -1 means the device did not answer at its new address.
			if(detectedType != -1) {
				// If the new address is already listed, that entry is kept and polled, and the
				// tree items for this device's node copies are deleted on the UI thread.
				if(DevicesList.getDevicesListInstance().containsDevice(newAddress)) {
					DeviceObject oldDevice = DevicesList.getDevicesListInstance().getDeviceObject(newAddress);
					GuiActions.getGuiActionsInstance().devicePollAction(oldDevice, true, false);
					final ArrayList<Object> copies = device.getAllNodeCopies();
					if(copies != null) {
						toolShell.getDisplay().syncExec(new Runnable() {
							@SuppressWarnings("unchecked")
							public void run() {
								int size = copies.size();
								for(int x = 0; x < size; x++) {
									final TreeItem nodeTreeItem = ((DevicesLogicTree.TreeNode) copies.get(0)).getNodeTreeItem();
									DevicesGuiTree.getDevicesTreeInstance().deleteTreeItems(new TreeItem [] {nodeTreeItem}, false, true);
								}
							}
						});
					}				
				} else {
					// Otherwise the same object is moved: its address changes, its tree nodes
					// refresh, and the list key moves from the old to the new address. Putting
					// before removing keeps the device in the map throughout.
					device.setDeviceAddress(newAddress);
					device.refreshTreeNodes(true, true);
					DevicesList.getDevicesListInstance().getLogicTree().getDevicesList().put(newAddress, device);
					DevicesList.getDevicesListInstance().getLogicTree().getDevicesList().remove(currenDeviceAddress);
					GuiActions.getGuiActionsInstance().devicePollAction(device, true, false);
				}
				System.out.println("RMA -> Changing device address: device with new IP configuration detected");
				return true;
			} else {
				System.out.println("RMA -> Changing device address: device with new IP configuration not detected");
				return false;
			}
		} else if(device != null && (device.getDeviceType() == DeviceTypeAndStatus.SNMP_CONV_12_NEW || device.getDeviceType() == DeviceTypeAndStatus.SNMP_CONV_24_NEW)) {
			// As with switches, the MAC is captured first to find the converter again after a DHCP
			// change.
			String macAddress = device.getDeviceHashMapDataSNMP().get("agentMacAddress.0");
			HashMap<String, String> data = new HashMap<String, String>();
			String newAddress = newIpSettings[1];
			
			// DHCP "1" sets only the mode OID to "i1". Any other value sets it to "i2" and adds
			// the IP, mask and gateway OIDs, each prefixed with "a".
			if(newIpSettings[0].equals("1")) {
				data.put(".1.3.6.1.4.1.3181.3.10.2.3.0", "i1");
			} else {
				data.put(".1.3.6.1.4.1.3181.3.10.2.3.0", "i2");
				data.put(".1.3.6.1.4.1.3181.3.10.2.4.0", "a" + newIpSettings[1]);
				data.put(".1.3.6.1.4.1.3181.3.10.2.5.0", "a" + newIpSettings[2]);
				data.put(".1.3.6.1.4.1.3181.3.10.2.6.0", "a" + newIpSettings[3]);
			}
			
			try {
				Thread.sleep(2000);
			} catch(InterruptedException e1) {
			}
			
			DeviceGetSetDataSNMP sender = new DeviceGetSetDataSNMP(device);
			boolean test = sender.setSELVEVIODeviceData(data, 1);
					
			// The follow-up OID is set to "i1" only after the settings were accepted, followed by
			// a 20 s wait. Its own result does not change the return value.
			if(test) {
				HashMap<String, String> data2 = new HashMap<String, String>();
				data2.put(".1.3.6.1.4.1.3181.3.10.2.7.0", "i1");
				
				try {
					Thread.sleep(1000);
				} catch(InterruptedException e1) {
				}
				
				sender.setSELVEVIODeviceData(data2, 1);
				try {
					Thread.sleep(20000);
				} catch(InterruptedException e1) {
				}
			}
			
			// For DHCP, SNMP discovery runs and each converter found is asked for its MAC OID. The
			// first match gives the new address. If none matches, newAddress stays
			// newIpSettings[1].
			if(test && newIpSettings[0].equals("1")) {
				HashMap<String, HashMap<String, DeviceObject>> discoveryResults = ApplicationLogic.getApplicationLogicInstance().autoDiscoverySnmp(false);
				for(String key : new String[]{"new", "old"}) { 
					boolean found = false;
					HashMap<String, DeviceObject> devices = discoveryResults.get(key);
					
					if(devices != null && devices.size() > 0) {
						for(Object ip : devices.keySet().toArray()) {
							DeviceObject tmp = devices.get(ip);
							tmp.checkDeviceType();
							if(tmp.getDeviceType() == DeviceTypeAndStatus.SNMP_CONV_12_NEW || tmp.getDeviceType() == DeviceTypeAndStatus.SNMP_CONV_24_NEW) {
								String newIpMac = new DeviceGetSetDataSNMP(tmp).getSingleSnmpOid("1.3.6.1.4.1.3181.3.10.2.2.0");
								if(newIpMac != null && newIpMac.equals(macAddress)) {
									found = true;
									newAddress = (String) ip;
									break;
								}
							}
						}
					}
					
					if(found) {
						break;
					}
				}
			}
			
			// Same list update as for switches: an existing entry at the new address is polled and
			// this device's tree items are removed, otherwise the object is rekeyed.
			if(test) {
				if(DevicesList.getDevicesListInstance().containsDevice(newAddress)) {
					DeviceObject oldDevice = DevicesList.getDevicesListInstance().getDeviceObject(newAddress);
					GuiActions.getGuiActionsInstance().devicePollAction(oldDevice, true, false);
					final ArrayList<Object> copies = device.getAllNodeCopies();
					if(copies != null) {
						toolShell.getDisplay().syncExec(new Runnable() {
							@SuppressWarnings("unchecked")
							public void run() {
								int size = copies.size();
								for(int x = 0; x < size; x++) {
									final TreeItem nodeTreeItem = ((DevicesLogicTree.TreeNode) copies.get(0)).getNodeTreeItem();
									DevicesGuiTree.getDevicesTreeInstance().deleteTreeItems(new TreeItem [] {nodeTreeItem}, false, true);
								}
							}
						});
					}				
				} else {
					device.setDeviceAddress(newAddress);
					device.refreshTreeNodes(true, true);
					DevicesList.getDevicesListInstance().getLogicTree().getDevicesList().put(newAddress, device);
					DevicesList.getDevicesListInstance().getLogicTree().getDevicesList().remove(currenDeviceAddress);
					GuiActions.getGuiActionsInstance().devicePollAction(device, true, false);
				}
			}
			return test;
		} else {
			System.out.println("RMA -> Changing device address failed, device not available at the device list");
			return false;
		}
	}
	
	/**
	 * Sends every stored frame except M and G in sorted key order, then G with the save flag set.
	 * It returns true only if every send returned -1. Once a send returns another status, the
	 * ternary keeps that first status and skips the remaining sends. For keys B, G, M, W: B is
	 * sent, then a 30 s pause; G and M are skipped in the loop; W goes out as four parts; then G
	 * is sent last.
	 */
	public boolean saveConfigurationAtDevice(DeviceObject device, HashMap<String, ?> deviceConfig) {
		if(device.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_UDP) {
			System.out.println("RMA -> UDP frames: correct device type detected");
			DeviceSelvevioUdpGetSetData deviceAction = new DeviceSelvevioUdpGetSetData(device);
			Object [] keySet = deviceConfig.keySet().toArray();
			Arrays.sort(keySet);
			System.out.println("RMA -> UDP frames: device config = " + deviceConfig);
						
			int sessionStatus = -1;
			for(int x = 0; x < keySet.length; x++) {
				if(!keySet[x].toString().equals("M") && !keySet[x].toString().equals("G")) {
					System.out.println("RMA -> UDP frames: sending " + keySet[x].toString() + " frame");
					
					// Frames that the device does not already have are skipped without affecting
					// the result.
					if(!keySet[x].toString().equals("W") && device.checkDeviceUdpDataFrame(keySet[x].toString())) {
						device.setDeviceUdpDataFrame(keySet[x].toString(), (byte[]) deviceConfig.get(keySet[x]), true);
						sessionStatus = sessionStatus == -1 ? deviceAction.sendDeviceFrameSettings(keySet[x].toString(), device.getDeviceUdpDataSendFrame(keySet[x].toString())) : sessionStatus;
						// A 30 s pause follows the B frame before the next frame is sent.
						if(keySet[x].toString().equals("B")) {
							try {
								Thread.sleep(30000);
							} catch(InterruptedException e) {
							}
						}
					} else if(keySet[x].toString().equals("W") && device.checkDeviceUdpDataFrame(keySet[x].toString())) {
						// The W frame is loaded once, then its four send frames, W0 to W3, are
						// each sent under the name W.
						device.setDeviceUdpDataFrame(keySet[x].toString(), (byte[]) deviceConfig.get(keySet[x]), true);
						for(int xx = 0; xx < 4; xx++) {
							sessionStatus = sessionStatus == -1 ? deviceAction.sendDeviceFrameSettings("W", device.getDeviceUdpDataSendFrame("W" + xx)) : sessionStatus;
						}
					}
				} else {
					System.out.println("RMA -> UDP frames: " + keySet[x].toString() + " frame ommited");
				}
			}
			
			// Without a G frame in both the file and the device, the result is false even if the
			// other frames were sent.
			if(deviceConfig.containsKey("G") && device.checkDeviceUdpDataFrame("G")) {
				device.setDeviceUdpDataFrame("G", (byte[]) deviceConfig.get("G"), true);
				byte [] b = device.getDeviceUdpDataSendFrame("G");
				// save settings flag
				b[98] = 8;
				sessionStatus = sessionStatus == -1 ? deviceAction.sendDeviceFrameSettings("G", b) : sessionStatus;
				System.out.println("RMA -> UDP frames: G frame with save settings flag sent");
				
				// Any status other than -1 becomes an access-error event carrying the decoded
				// response code.
				if(sessionStatus != -1) {
					EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_ACCESS_ERROR, "RMA configurator: " + Switch.resolveSecuredSessionResponseCode(sessionStatus), false);
					return false;
				} else {
					return true;
				}
			} else {
				System.out.println("RMA -> UDP frames: G frame not found");
				return false;
			}
		} else {
			System.out.println("RMA -> UDP frames: wrong device type");
			return false;
		}
	}
	
	/**
	 * Loads the stored M frame into the device, replaces UDS with the new name if one was given,
	 * and sends it. A status of -1 means success, anything else raises an access-error event and
	 * returns false. Non-switch devices and a missing M frame return false.
	 */
	public boolean applyConfigurationAtDevice(DeviceObject device, HashMap<String, ?> deviceConfig, String newDeviceName) {
		System.out.println("RMA -> M frame: sending M frame");
		
		if(device.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_UDP) {
			System.out.println("RMA -> M frame: correct device type detected");
			DeviceSelvevioUdpGetSetData deviceAction = new DeviceSelvevioUdpGetSetData(device);
			
			if(deviceConfig.containsKey("M") && device.checkDeviceUdpDataFrame("M")) {
				System.out.println("RMA -> M frame: M frame sent");
				
				device.setDeviceUdpDataFrame("M", (byte[]) deviceConfig.get("M"), true);
				// Names made only of spaces are ignored, so "   " keeps the stored name.
				if(newDeviceName != null && !newDeviceName.replaceAll(" ", "").equals("")) {
					device.setDeviceUdpData("M", "UDS", newDeviceName);
				}
				int sessionStatus = deviceAction.sendDeviceFrameSettings("M", device.getDeviceUdpDataSendFrame("M"));
				
				if(sessionStatus != -1) {
					EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_ACCESS_ERROR, "RMA configurator: " + Switch.resolveSecuredSessionResponseCode(sessionStatus), false);
					return false;
				} else {
					return true;
				}
			} else {
				System.out.println("RMA -> M frame: M frame not found");
				return false;
			}
		} else {
			System.out.println("RMA -> M frame: wrong device type");
			return false;
		}
	}
	
	private class FileNameFilter implements FilenameFilter {
		private String oldMsSwitchCfgFormatExtension = ".mscf";
		private String newMsSwitchCfgFormatExtension = ".bmscf";
		private String mpcCfgExtension = ".mpccf";
		private String ipAddress = "0.0.0.0";
		
		public FileNameFilter() {}
		
		public void setIpAddress(String ipAddress) {
			this.ipAddress = ipAddress;
		}
		
		public boolean accept(File dir, String name) {
			if((!name.startsWith(this.ipAddress + ".") && !name.startsWith(this.ipAddress + "_") && !name.contains("_" + this.ipAddress + ".")) || (!name.endsWith(this.oldMsSwitchCfgFormatExtension) && !name.endsWith(this.newMsSwitchCfgFormatExtension) && !name.endsWith(this.mpcCfgExtension))) {
				return false;
			} else {
				return true;
			}
		}
	}
}
