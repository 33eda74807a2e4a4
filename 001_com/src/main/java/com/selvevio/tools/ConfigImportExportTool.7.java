/*
 * Imports saved configuration files into each device of a prepared node list, optionally applying
 * them to the devices, and reports per-device progress in an SWT status table. The work runs on a
 * background thread that walks childDeviceNodesList in order. For each node it picks an import
 * routine by device type and file extension, then records a status code and message in
 * statusItemList and messageItemList. Table and progress-bar updates are posted to the UI thread
 * with asyncExec, and a final syncExec re-enables the path, category, import and filter controls.
 * The widgets, the node list and tableItemList must all be set before importConfigurationFiles is
 * called, because the code dereferences them directly.
 */
package com.selvevio.tools;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.device.converter.ConverterAdditionalActions;
import com.selvevio.device.msSwitches.Switch;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceList.DevicesLogicTree;
import com.selvevio.deviceOperationLogic.DeviceTypeAndStatus;
import com.selvevio.gui.GuiApplicationMain;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class ConfigImportExportTool {

	/**
	 * Supplies the application data path for the default folder and the resource bundle used for
	 * the status messages.
	 */
	private ApplicationLogic al = null;

	/**
	 * When true, the given path is one configuration file used for every device. When false, the
	 * path is a folder and each device's file is looked up by its address.
	 */
	private boolean specificConfigurationFileMode = true;
	/**
	 * Passed negated to the converter import as its last argument, so single-device mode sends
	 * false there.
	 */
	private boolean singleDevice = false;

	// status table
	private Table statusTable = null;
	/**
	 * Its maximum is set to the node count, and its selection is advanced to j + 1 after node j is
	 * finished.
	 */
	private ProgressBar progressBar = null;

	// Device filters
	private Button showAllFilter = null;
	/**
	 * The three filter buttons are only re-enabled here, at the end of a run.
	 */
	private Button showErrFilter = null;
	private Button showImpFilter = null;

	// table item list for easier access
	private HashMap<DevicesLogicTree.TreeNode, TableItem> tableItemList = null;
	/**
	 * Status codes per node: 0 imported, 1 error (the default), 2 import not supported for this
	 * device type.
	 */
	private HashMap<DevicesLogicTree.TreeNode, Integer> statusItemList = null;
	/**
	 * Text shown in column 2 of the node's table row: "ok", a bundle message, or a session
	 * response text.
	 */
	private HashMap<DevicesLogicTree.TreeNode, String> messageItemList = null;
	/**
	 * Processing order of the import. Index j into this list also identifies the row in
	 * tableItemList.
	 */
	private ArrayList<DevicesLogicTree.TreeNode> childDeviceNodesList = null;

	// path selection button
	private Button selectPathButton = null;

	// knopf liste alle kategorie auswahl buttons
	private Button selectAllCategoriesBt = null;
	private Button categoryPortSettingsBt = null;
	private Button categoryDeviceSettingsBt = null;
	private Button categoryPoeBt = null;
	private Button categoryQosBt = null;
	private Button categoryVlanBt = null;
	private Button categorySnmpBt = null;
	/**
	 * Read only by the XML import path. At the end of a run it is re-enabled unconditionally,
	 * unlike the other category buttons.
	 */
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
	/**
	 * The LACP and MSP1000 selections, like the SNMP engine ID option, are passed only to the XML
	 * import and apply routines.
	 */
	private Button categoryMsp1000Bt = null;

	// import button
	private Button importAndApplyButton = null;
	/**
	 * The only control whose re-enable step also checks for null, so it may be absent.
	 */
	private Button importIntoEditorButton = null;

	/**
	 * Starts the import thread and returns at once, without waiting for the devices. If path is
	 * null in specific-file mode, or the file or folder does not exist, no thread starts. The
	 * controls are re-enabled only at the end of the thread, so in those cases this method does
	 * not re-enable them. When apply is true, the imported settings are also written to the
	 * devices.
	 */
	private void importConfigurationFiles(boolean apply, String path, Shell parentShell) {

		// reset item list
		statusItemList = new HashMap<DevicesLogicTree.TreeNode, Integer>();
		// Both maps are replaced on every call, so results from an earlier run are dropped.
		// tableItemList and childDeviceNodesList are kept as they are.
		messageItemList = new HashMap<DevicesLogicTree.TreeNode, String>();

		// you can choose a specific configuration file to import or select a folder
		// that contains all necessary configuration files
		if (path == null && !specificConfigurationFileMode) {
			// if there is no path given we consider the default one
			path = this.al.getAppDataPath() + "/DeviceConfigurationFiles";
		}

		// check if a path is set
		if (path != null) {

			// Depending on the mode, this is either the single configuration file or the folder
			// that is searched once per device.
			final File configuration = new File(path);

			// set progress bar size
			if (this.progressBar != null && !this.progressBar.isDisposed()) {
				// The maximum is set before the existence check, so it changes even when no import
				// follows.
				this.progressBar.setMaximum(this.childDeviceNodesList.size());
			}

			// check if the file exists
			if (configuration.exists()) {

				// read all the selected categories checkboxes
				final boolean portSet = this.categoryPortSettingsBt.getSelection();
				// All checkbox states are read here, on the calling thread, because SWT widgets
				// may only be queried from the UI thread. The worker thread uses these final
				// copies instead.
				final boolean deviceSet = this.categoryDeviceSettingsBt.getSelection();
				final boolean poeSet = this.categoryPoeBt.getSelection();
				final boolean prioSet = this.categoryQosBt.getSelection();
				final boolean vlanSet = this.categoryVlanBt.getSelection();
				final boolean snmpSet = this.categorySnmpBt.getSelection();
				final boolean pacSet = this.categoryPortAccessControlBt.getSelection();
				final boolean radiusSet = this.categoryRadiusBt.getSelection();
				final boolean syslogSet = this.categorySyslogBt.getSelection();
				final boolean stpSet = this.categoryStpBt.getSelection();
				final boolean igmpSet = this.categoryIgmpBt.getSelection();
				final boolean userInterfacesSet = this.categoryUserInterfacesBt.getSelection();
				final boolean cdpSet = this.categoryCdpBt.getSelection();
				final boolean rtcSet = this.categoryRtcBt.getSelection();
				final boolean lacpSet = this.categoryLacpBt.getSelection();
				final boolean  msp1000Set = this.categoryMsp1000Bt.getSelection();
				// The option to overwrite the SNMP engine ID is read separately from the SNMP
				// category and reaches only the XML import.
				final boolean snmp_overwriteG6SnmpEngineId = this.categorySnmp_overwriteG6SnmpEngineIdBt.getSelection();

				// handle thread
				Thread t = new Thread(new Runnable() {
					@Override
					public void run() {

						// used counters
						int[] statusOkCounter = {0};
						// One-element arrays let the anonymous Runnable classes change these
						// counts, since captured locals must be effectively final.
						int[] statusErrorCounter = {0};
						int[] statusImpossibleCounter = {0};

						// create a file name filter that will be used to search for each ip address
						// specific file
						FileNameFilter fileNameFilter = new FileNameFilter();

						// handle the imported configuration file for each selected device
						for (int i = 0; i < ConfigImportExportTool.this.childDeviceNodesList.size(); i++) {

							// This final copy of i is captured by the UI runnables. They run
							// later, when i has already moved on.
							final int j = i;

							// A fresh flag is made for each node. The else branch sets it directly
							// when the import button is missing or disposed, which ends the loop
							// at once.
							final boolean[] stopLoop = {false};
							if (ConfigImportExportTool.this.importAndApplyButton != null && !ConfigImportExportTool.this.importAndApplyButton.isDisposed()) {
								ConfigImportExportTool.this.importAndApplyButton.getDisplay().asyncExec(new Runnable() {
									@Override
									public void run() {
										// Flags a stop when the import button has been disposed,
										// or when it is enabled again while this run is going.
										if (ConfigImportExportTool.this.importAndApplyButton.isDisposed() || !ConfigImportExportTool.this.importAndApplyButton.isDisposed() && ConfigImportExportTool.this.importAndApplyButton.isEnabled()) {
											stopLoop[0] = true;
										}
									}
								});
							} else {
								stopLoop[0] = true;
							}

							// check if thread was stopped
							if (stopLoop[0]) {
								break;
							}

							// check parent shell
							if (parentShell == null) {
								// A null shell ends the loop at the first node. It also skips the
								// final re-enable step, which needs the shell's display.
								break;
							}

							// set item to inProgress
							if (ConfigImportExportTool.this.progressBar != null && !ConfigImportExportTool.this.progressBar.isDisposed()) {
								ConfigImportExportTool.this.progressBar.getDisplay().asyncExec(new Runnable() {
									@Override
									public void run() {

										// check if still visible
										if (ConfigImportExportTool.this.statusTable.isDisposed() || ConfigImportExportTool.this.statusTable.getItemCount() <= j) {
											// Skips the update when the table is gone or has fewer
											// rows than j + 1. Example: with 3 rows, index j = 3
											// is ignored.
											return;
										}

										TableItem ti = ConfigImportExportTool.this.tableItemList.get(ConfigImportExportTool.this.childDeviceNodesList.get(j));
										if (ti != null && !ti.isDisposed()) {
											// Column 2 holds the status text. It is overwritten
											// later with the final message for this node.
											ti.setText(2, "In progress. Please wait...");
											// scroll to table item
											if (!ConfigImportExportTool.this.statusTable.isDisposed()) {
												ConfigImportExportTool.this.statusTable.showItem(ti);
											}

											// pack columns
											for (TableColumn tc : ConfigImportExportTool.this.statusTable.getColumns()) {
												// Columns are repacked after each text change so the
												// longer status text fits.
												tc.pack();
											}
										}
									}
								});
							}

							// get device object from tree node
							DeviceObject device = ConfigImportExportTool.this.childDeviceNodesList.get(i).getDeviceObject();

							// Defaults to status 1 (error) with the generic bundle error message.
							// Only a successful import sets 0, and only unsupported device types
							// set 2.
							int[] importStatus = {1};

							String[] importMessage = {ConfigImportExportTool.this.al.bundle.getString("global.error")};

							// devices without object or with status 0 or 2 count as errors
							if (device == null || device.getDeviceStatus() == 2 || device.getDeviceStatus() == 0) {
								// Devices that are absent or have status 0 or 2 are not contacted.
								// They keep status 1 and the generic error message.
								statusErrorCounter[0]++;
								// error
							} else {

								// imported configuration import ability based on device type is checked
								// later

								// get ip address of the device
								String ipAddress = device.getDeviceAddress();

								// only these device types support a configuration import
								if (device.getDeviceType() == 100 && device.checkDeviceUdpDataFrame("M")
										|| device.getDeviceType() == DeviceTypeAndStatus.LMMP_DEVICE && device.checkDeviceUdpDataFrame("Y")
										|| device.getDeviceType() == 110 && device.checkDeviceUdpDataFrame("Y")
										|| device.getDeviceType() == 112 || device.getDeviceType() == 113
										|| (device.getDeviceType() == DeviceTypeAndStatus.UDP_CONV_24_NEW || device.getDeviceType() == DeviceTypeAndStatus.UDP_CONV_12_NEW) && device.checkDeviceUdpDataFrame("C0")
										|| device.getDeviceType() == DeviceTypeAndStatus.SNMP_CONV_24_NEW || device.getDeviceType() == DeviceTypeAndStatus.SNMP_CONV_12_NEW) {

									// determine configuration filenames
									// for each device we search for a matching configuration file
									File[] filesList = null;

									// in specific configuration file mode we can set the filesList list
									// beforehand to the one file the user selects
									if (!ConfigImportExportTool.this.specificConfigurationFileMode) {

										// the file name filter needs the ip address without division symbol
										fileNameFilter.setIpAddress(ipAddress.replaceAll(":", "_"));

										// search for matching filename in the folder
										filesList = configuration.listFiles(fileNameFilter);

									} else {
										// Folder mode replaces each ":" in the address with "_"
										// (for example "fe80::1" becomes "fe80__1") and lists the
										// matching files. Exactly one existing match is needed. In
										// specific-file mode this one file is offered to every
										// device, but its extension must still fit the device's
										// type.
										filesList = new File[]{configuration};
									}

									// check all importable files
									if (filesList != null && filesList.length == 1 && filesList[0] != null && filesList[0].exists()) {

										// Stays false when the file extension does not match the
										// device's branch. The device then counts as an error and
										// keeps the generic message.
										boolean importTest = false;

										// now check if the import file is valid for the selected device, to avoid overwrites from other devices
										if (device.getDeviceType() == 100 && device.checkDeviceUdpDataFrame("M")) {

											// session status is used for secured device configurations
											int sessionStatus = -1;

											// The extension test uses indexOf, so it matches
											// anywhere in the name. A ".bmscf" name does not
											// contain ".mscf" and falls through to the binary
											// branch.
											String fileName = filesList[0].getName();
											if (fileName.indexOf(".mscf") != -1) {

												// Text switch configurations are imported without a
												// device-type check, unlike the binary format below.
												importTest = importSwitchConfiguration(device, filesList[0].getAbsolutePath(), portSet, deviceSet, poeSet, prioSet, vlanSet, snmpSet, pacSet, radiusSet, syslogSet, stpSet, igmpSet, userInterfacesSet, cdpSet, rtcSet);

												// now directly apply the imported configuration to
												// devices
												if (apply) {
													// A return of -1 means the apply session succeeded.
													// Any other code marks the node as failed, even
													// after a good import, and shows the resolved
													// response text. Apply runs here even when the
													// import returned false.
													sessionStatus = applyConfiguration(device, portSet, deviceSet, poeSet, prioSet, vlanSet, snmpSet, pacSet, radiusSet, syslogSet, stpSet, igmpSet, userInterfacesSet,
															cdpSet, rtcSet);

													if (sessionStatus != -1) {
														importTest = false;
														importMessage[0] = Switch.resolveSecuredSessionResponseCode(sessionStatus);
													}
												}

											} else if (fileName.indexOf(".bmscf") != -1) {

												boolean importPossible = true;

												// get type of configuration file
												int switchCfgType = getMsSwitchConfigurationFileType(filesList[0].getAbsolutePath());

												// check versus selected device type
												int devType = Switch.getSwitchType(device.getUdpData("M", "ARTNO"));
												// The device type is derived from the article number
												// in the device's "M" data frame. It must equal the
												// type stored in the binary file, otherwise nothing
												// is written.
												if (devType != switchCfgType) {
													importPossible = false;
												}

												if (importPossible) {
													importTest = importBinarySwitchConfiguration(false, true, device, filesList[0].getAbsolutePath(), portSet, deviceSet, poeSet, prioSet, vlanSet, snmpSet, pacSet, radiusSet,
															syslogSet, stpSet, igmpSet, userInterfacesSet, cdpSet, rtcSet);

													// now directly apply the imported configuration to
													// devices
													if (apply) {
														sessionStatus = applyConfiguration(device, portSet, deviceSet, poeSet, prioSet, vlanSet, snmpSet, pacSet, radiusSet, syslogSet, stpSet, igmpSet, userInterfacesSet,
																cdpSet, rtcSet);

														if (sessionStatus != -1) {
															importTest = false;
															importMessage[0] = Switch.resolveSecuredSessionResponseCode(sessionStatus);
														}
													}
												} else {
													importTest = false;
													// Reported when the binary file was made for a
													// different switch type. importTest stays false, so
													// the status is 1.
													importMessage[0] = ConfigImportExportTool.this.al.bundle.getString("info.txt961");
												}
											}
										} else if (device.getDeviceType() == 110 && device.checkDeviceUdpDataFrame("Y") || device.getDeviceType() == DeviceTypeAndStatus.LMMP_DEVICE && device.checkDeviceUdpDataFrame("Y")) {

											String fileName = filesList[0].getName();
											if (fileName.indexOf(".xml") != -1) {

												// Only this XML path receives the LACP, MSP1000 and
												// SNMP engine ID options.
												importTest = importXMLSwitchConfiguration(false, true, device, filesList[0].getAbsolutePath(), portSet, deviceSet, poeSet, prioSet, vlanSet, snmpSet, pacSet, radiusSet, syslogSet,
														stpSet, igmpSet, userInterfacesSet, cdpSet, rtcSet, lacpSet, msp1000Set,snmp_overwriteG6SnmpEngineId);

												// now directly apply the imported configuration to
												// devices
												if (apply && importTest) {

													// XML settings are applied only after a successful
													// import. A false result from the apply step turns
													// the node into an error but keeps the generic
													// message.
													boolean sessionStatus = applyXmlConfiguration(device, null, portSet, deviceSet, poeSet, prioSet, vlanSet, snmpSet, pacSet, radiusSet, syslogSet, stpSet, igmpSet, userInterfacesSet,
															cdpSet, rtcSet, lacpSet, msp1000Set);

													if (!sessionStatus) {
														importTest = false;
													}
												}
											}
										} else if (device.getDeviceType() == 112) {
											String fileName = filesList[0].getName();
											if (fileName.indexOf(".yml") != -1) {
												// The ".yml" file is passed through as a whole. No
												// category selections are used for this device type.
												importTest = importG7DeviceConfiguration(device, filesList[0].getAbsolutePath());
											}
										} else if (device.getDeviceType() == 113) {
											String fileName = filesList[0].getName();
											if (fileName.indexOf(".g6s") != -1) {
												// As for type 112, only a ".g6s" file is accepted,
												// and category selections are not passed on.
												importTest = importG6sDeviceConfiguration(device, filesList[0].getAbsolutePath());
											}
										} else if ((device.getDeviceType() == DeviceTypeAndStatus.UDP_CONV_24_NEW || device.getDeviceType() == DeviceTypeAndStatus.UDP_CONV_12_NEW) && device.checkDeviceUdpDataFrame("C0")) {

											String fileName = filesList[0].getName();
											if (fileName.indexOf(".bmpccf") != -1) {
												importTest = importBinarySwitchConfiguration(false, true, device, filesList[0].getAbsolutePath(), portSet, deviceSet, poeSet, prioSet, vlanSet, snmpSet, pacSet, radiusSet, syslogSet,
														stpSet, igmpSet, userInterfacesSet, cdpSet, rtcSet);

												// now directly apply the imported configuration to devices
												if (apply) {
													// The result of applyConfiguration is discarded
													// here, so a converter of this kind is marked ok
													// whenever its import succeeds.
													applyConfiguration(device, portSet, deviceSet, poeSet, prioSet, vlanSet, snmpSet, pacSet, radiusSet, syslogSet, stpSet, igmpSet, userInterfacesSet, cdpSet, rtcSet);
												}
											}
										} else if (device.getDeviceType() == DeviceTypeAndStatus.SNMP_CONV_24_NEW || device.getDeviceType() == DeviceTypeAndStatus.SNMP_CONV_12_NEW) {

											String fileName = filesList[0].getName();
											if (fileName.indexOf(".mpccf") != -1) {
												// For these converters the import routine is handed
												// the apply flag and decides itself whether to write
												// to the device.
												importTest = (new ConverterAdditionalActions()).importConverterConfiguration(device, filesList[0].getAbsolutePath(), apply, !ConfigImportExportTool.this.singleDevice);
											}
										}

										// Only a true result yields status 0 and the fixed text
										// "ok". Every other path leaves status 1 and increments
										// the error count.
										if (importTest) {
											importStatus[0] = 0;
											importMessage[0] = "ok";
											statusOkCounter[0]++;
										} else {
											statusErrorCounter[0]++;
										}
									} else {
										// Covers a missing file, zero matches and several matches
										// in folder mode. Example: two files containing the same
										// address give length 2 and this message.
										importMessage[0] = "cfg file not found";
										statusErrorCounter[0]++;
									}
								} else {
									// Device types outside the supported list get status 2 and the
									// bundle message, and are shown in orange.
									importStatus[0] = 2;
									importMessage[0] = ConfigImportExportTool.this.al.bundle.getString("info.txt1110");
									statusImpossibleCounter[0]++;
								}
							}

							// Both maps are written from the worker thread once per node, before
							// that node's UI update is queued.
							ConfigImportExportTool.this.statusItemList.put(ConfigImportExportTool.this.childDeviceNodesList.get(i), importStatus[0]);
							ConfigImportExportTool.this.messageItemList.put(ConfigImportExportTool.this.childDeviceNodesList.get(i), importMessage[0]);

							// periodically update table
							if (ConfigImportExportTool.this.progressBar != null && !ConfigImportExportTool.this.progressBar.isDisposed()) {
								ConfigImportExportTool.this.progressBar.getDisplay().asyncExec(new Runnable() {
									@Override
									public void run() {
										if (!ConfigImportExportTool.this.progressBar.isDisposed()) {
											// Advances the bar to the count of finished nodes. For
											// example, after the third node (j = 2) the selection
											// is 3 out of the node count.
											ConfigImportExportTool.this.progressBar.setSelection(j + 1);
										}

										// check if still visible
										if (ConfigImportExportTool.this.statusTable.isDisposed() || ConfigImportExportTool.this.statusTable.getItemCount() <= j) {
											return;
										}

										TableItem ti = ConfigImportExportTool.this.tableItemList.get(ConfigImportExportTool.this.childDeviceNodesList.get(j));
										if (ti != null && !ti.isDisposed()) {
											ti.setText(2, importMessage[0]);

											// The background colour of column 2 follows the status
											// code: green for 0, red for 1, orange for 2.
											if (importStatus[0] == 0) {
												ti.setBackground(2, GuiApplicationMain.cPastelLightGreen);
											} else if (importStatus[0] == 1) {
												ti.setBackground(2, GuiApplicationMain.cPastelLightRed);
											} else if (importStatus[0] == 2) {
												ti.setBackground(2, GuiApplicationMain.cPastelLightOrange);
											}

											// scroll to table item
											if (!ConfigImportExportTool.this.statusTable.isDisposed()) {
												ConfigImportExportTool.this.statusTable.showItem(ti);
											}

											// pack columns
											for (TableColumn tc : ConfigImportExportTool.this.statusTable.getColumns()) {
												tc.pack();
											}
										}
									}
								});
							}
						}

						// syncExec makes the worker wait until all controls are re-enabled before
						// the thread ends.
						if (parentShell != null && !parentShell.isDisposed()) {
							parentShell.getDisplay().syncExec(new Runnable() {
								@Override
								public void run() {
									if (!ConfigImportExportTool.this.selectPathButton.isDisposed()) {
										ConfigImportExportTool.this.selectPathButton.setEnabled(true);
									}
									if (!ConfigImportExportTool.this.selectAllCategoriesBt.isDisposed()) {
										ConfigImportExportTool.this.selectAllCategoriesBt.setEnabled(true);
									}
									if (!ConfigImportExportTool.this.categoryPortSettingsBt.isDisposed()) {
										// Each category box is enabled only when "select all" is
										// unchecked, which keeps the individual choices locked
										// while all categories are selected.
										ConfigImportExportTool.this.categoryPortSettingsBt.setEnabled(!ConfigImportExportTool.this.selectAllCategoriesBt.getSelection());
									}
									if (!ConfigImportExportTool.this.categoryDeviceSettingsBt.isDisposed()) {
										ConfigImportExportTool.this.categoryDeviceSettingsBt.setEnabled(!ConfigImportExportTool.this.selectAllCategoriesBt.getSelection());
									}
									if (!ConfigImportExportTool.this.categoryPoeBt.isDisposed()) {
										ConfigImportExportTool.this.categoryPoeBt.setEnabled(!ConfigImportExportTool.this.selectAllCategoriesBt.getSelection());
									}
									if (!ConfigImportExportTool.this.categoryQosBt.isDisposed()) {
										ConfigImportExportTool.this.categoryQosBt.setEnabled(!ConfigImportExportTool.this.selectAllCategoriesBt.getSelection());
									}
									if (!ConfigImportExportTool.this.categoryVlanBt.isDisposed()) {
										ConfigImportExportTool.this.categoryVlanBt.setEnabled(!ConfigImportExportTool.this.selectAllCategoriesBt.getSelection());
									}
									if (!ConfigImportExportTool.this.categorySnmpBt.isDisposed()) {
										ConfigImportExportTool.this.categorySnmpBt.setEnabled(!ConfigImportExportTool.this.selectAllCategoriesBt.getSelection());
									}
									if (!ConfigImportExportTool.this.categorySnmp_overwriteG6SnmpEngineIdBt.isDisposed()) {
										// The SNMP engine ID option is enabled regardless of the
										// "select all" state.
										ConfigImportExportTool.this.categorySnmp_overwriteG6SnmpEngineIdBt.setEnabled(true);
									}
									if (!ConfigImportExportTool.this.categoryPortAccessControlBt.isDisposed()) {
										ConfigImportExportTool.this.categoryPortAccessControlBt.setEnabled(!ConfigImportExportTool.this.selectAllCategoriesBt.getSelection());
									}
									if (!ConfigImportExportTool.this.categoryRadiusBt.isDisposed()) {
										ConfigImportExportTool.this.categoryRadiusBt.setEnabled(!ConfigImportExportTool.this.selectAllCategoriesBt.getSelection());
									}
									if (!ConfigImportExportTool.this.categorySyslogBt.isDisposed()) {
										ConfigImportExportTool.this.categorySyslogBt.setEnabled(!ConfigImportExportTool.this.selectAllCategoriesBt.getSelection());
									}
									if (!ConfigImportExportTool.this.categoryStpBt.isDisposed()) {
										ConfigImportExportTool.this.categoryStpBt.setEnabled(!ConfigImportExportTool.this.selectAllCategoriesBt.getSelection());
									}
									if (!ConfigImportExportTool.this.categoryIgmpBt.isDisposed()) {
										ConfigImportExportTool.this.categoryIgmpBt.setEnabled(!ConfigImportExportTool.this.selectAllCategoriesBt.getSelection());
									}
									if (!ConfigImportExportTool.this.categoryUserInterfacesBt.isDisposed()) {
										ConfigImportExportTool.this.categoryUserInterfacesBt.setEnabled(!ConfigImportExportTool.this.selectAllCategoriesBt.getSelection());
									}
									if (!ConfigImportExportTool.this.categoryCdpBt.isDisposed()) {
										ConfigImportExportTool.this.categoryCdpBt.setEnabled(!ConfigImportExportTool.this.selectAllCategoriesBt.getSelection());
									}
									if (!ConfigImportExportTool.this.categoryRtcBt.isDisposed()) {
										ConfigImportExportTool.this.categoryRtcBt.setEnabled(!ConfigImportExportTool.this.selectAllCategoriesBt.getSelection());
									}
									if (!ConfigImportExportTool.this.categoryLacpBt.isDisposed()) {
										ConfigImportExportTool.this.categoryLacpBt.setEnabled(!ConfigImportExportTool.this.selectAllCategoriesBt.getSelection());
									}
									if (!ConfigImportExportTool.this.categoryMsp1000Bt.isDisposed()) {
										ConfigImportExportTool.this.categoryMsp1000Bt.setEnabled(!ConfigImportExportTool.this.selectAllCategoriesBt.getSelection());
									}
									if (!ConfigImportExportTool.this.importAndApplyButton.isDisposed()) {
										ConfigImportExportTool.this.importAndApplyButton.setEnabled(true);
									}
									if (ConfigImportExportTool.this.importIntoEditorButton != null && !ConfigImportExportTool.this.importIntoEditorButton.isDisposed()) {
										ConfigImportExportTool.this.importIntoEditorButton.setEnabled(true);
									}

									if (!ConfigImportExportTool.this.showAllFilter.isDisposed()) {
										ConfigImportExportTool.this.showAllFilter.setEnabled(true);
									}
									if (!ConfigImportExportTool.this.showErrFilter.isDisposed()) {
										ConfigImportExportTool.this.showErrFilter.setEnabled(true);
									}
									if (!ConfigImportExportTool.this.showImpFilter.isDisposed()) {
										ConfigImportExportTool.this.showImpFilter.setEnabled(true);
									}
								}
							});
						}

					}
				});
				// The thread is started and the method returns. All results arrive later through
				// the UI updates and the two maps.
				t.start();
			}
		}
	}

}
