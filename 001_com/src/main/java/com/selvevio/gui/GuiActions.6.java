package com.selvevio.gui;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.client_server.client.ClientLoginManager;
import com.selvevio.device.converter.ConverterUpdateFirmwareProcedure_New;
import com.selvevio.device.jsonApiSwitches.JsonApiSwitchFirmwareUpdateProcedure;
import com.selvevio.device.msSwitches.SwitchUpdateFirmwareProcedure;
import com.selvevio.device.xmlG6Switches.gui.G6SwitchUpdateFirmwareProcedure;
import com.selvevio.deviceList.DevicesList;
import com.selvevio.deviceList.DevicesLogicTree;
import com.selvevio.deviceOperationLogic.DeviceTypeAndStatus;
import java.util.ArrayList;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * GUI actions. Among others, this handles starting a firmware update for the
 * currently selected device tree nodes, including the dialog that lets the
 * user choose the push and pull methods.
 */
public class GuiActions {

	private ApplicationLogic al = ApplicationLogic.getApplicationLogicInstance();

	//=================================================================================
	/**
	 * This method updates all the selected device tree nodes.
	 * 
	 * It shows a settings window to let the user enter/choose the settings for the procedure.
	 * 
	 * After this, the procedure is started for the selected device tree nodes.
	 * 
	 * @param selectedTreeNodes This <code>ArrayList</code> of type
	 *            <code>DevicesLogicTree.TreeNode</code> contains all the selected
	 *            elements in the device display list that should be updated.
	 */
	public void updateSelectedTreeNodesFirmware(
			ArrayList<DevicesLogicTree.TreeNode> selectedTreeNodes) {
		// A null or empty selection, or an update already in progress, makes this method return
		// without any message.
		if (selectedTreeNodes != null && selectedTreeNodes.size() > 0
				&& !GuiApplicationMain.firmwareUpdateInProgress) {
			boolean test = true;
			// Outside NMP-client mode the check stays true. In client mode the user needs device
			// list edit rights and the list must not be locked.
			if (al.nmpClientMode) {
				/*
				 * NMP-Client mode - may we edit anything right now?
				 */
				test = ClientLoginManager.getInstance().getDeviceListEditRights()
						&& !DevicesList.getDevicesListInstance().isDeviceListLocked();
			}
			/* start operation? */
			if (test) {
				/* determine selected device type */
				/*
				 * Hint: The user shall be able to choose any combination of selected devices
				 * that have the same device type; ip addresses only will be passed to the
				 * methods, depending on the device type
				 */
				ArrayList<String> updateIpAddresses = new ArrayList<String>();
				boolean deviceTypeTest = true;
				boolean g6Device = false;
				boolean g7Device = false;
				// Kept in a one-element array so the update button's listener can read the type
				// chosen here.
				int[] selectedDeviceType = new int[] { -1 };
				for (DevicesLogicTree.TreeNode treeNode : selectedTreeNodes) {
					if (treeNode != null) {
						// Only device types 100, 110 and 112 and the two converter types are
						// collected. Other nodes are skipped and do not count as a type mismatch.
						if (treeNode.isDevice() && treeNode.getDeviceObject() != null && treeNode
								.getDeviceObject().getDeviceType() != -1 && (treeNode
										.getDeviceObject().getDeviceType() == 100
										|| treeNode.getDeviceObject()
												.getDeviceType() == 110
										|| treeNode.getDeviceObject()
												.getDeviceType() == DeviceTypeAndStatus.SNMP_CONV_24_NEW
										|| treeNode.getDeviceObject()
												.getDeviceType() == DeviceTypeAndStatus.SNMP_CONV_12_NEW
										|| treeNode.getDeviceObject()
												.getDeviceType() == 112)) {
							/* device type: same/different? */
							if (selectedDeviceType[0] == -1)
								selectedDeviceType[0] = treeNode.getDeviceObject().getDeviceType();
							// Once a node of another accepted type appears, this stays false. That
							// node is not added, the loop breaks, and a warning is shown instead
							// of the dialog.
							deviceTypeTest &= selectedDeviceType[0] == treeNode.getDeviceObject()
									.getDeviceType();
							if (deviceTypeTest) {
								updateIpAddresses.add(treeNode.getDeviceObject().getDeviceAddress());
								// These flags are overwritten for each node. Since every collected
								// node has the same type, the last values match the first.
								g6Device = treeNode.getDeviceObject()
										.getDeviceType() == 110;
								g7Device = treeNode.getDeviceObject()
										.getDeviceType() == 112;
							}
						}
					}
					if (!deviceTypeTest)
						break;
				}

				// If no node qualified, this is still true. The dialog opens with type -1 and an
				// empty address list, and the update button then starts no procedure.
				if (deviceTypeTest) {

					/* get shortcut to al */
					final ApplicationLogic al = ApplicationLogic.getApplicationLogicInstance();

					/*
					 * A new shell will be opened to choose the settings for the procedure.
					 */
					final Shell shell = new Shell(
							GuiApplicationMain.getGuiApplicationMainInstance().getApplicationShell(),
							SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM);
					shell.setImage(GuiApplicationMain.getGuiApplicationMainInstance()
							.getApplicationShell().getImage());

					shell.setText(al.bundle.getString("popup.dev.txt22"));

					GridLayout shGl = new GridLayout();
					shGl.numColumns = 1;

					GridData shGd = new GridData();
					shGd.grabExcessHorizontalSpace = true;
					shGd.horizontalAlignment = GridData.FILL;

					Group grp = new Group(shell, SWT.NONE);
					grp.setText(al.bundle.getString("info.txt700"));
					grp.setLayoutData(shGd);

					GridLayout grpGl = new GridLayout();
					grpGl.numColumns = 1;
					grpGl.makeColumnsEqualWidth = false;

					Label l = new Label(grp, SWT.NONE);
					l.setText(al.bundle.getString("firmwareUpdateProcedure.pushMethod"));
					l.setForeground(l.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
					l.setLayoutData(new GridData());

					new Label(grp, SWT.SEPARATOR | SWT.HORIZONTAL)
							.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));

					GridData grpGd = new GridData();
					final Button btOneByOne = new Button(grp, SWT.RADIO);
					btOneByOne.setText(al.bundle.getString("info.txt701"));
					btOneByOne.setLayoutData(grpGd);
					btOneByOne.setSelection(true);

					grpGd = new GridData();
					final Button btMulti = new Button(grp, SWT.RADIO);
					btMulti.setText(al.bundle.getString("info.txt702"));
					btMulti.setLayoutData(grpGd);

					grp.setLayout(grpGl);

					// One-element arrays let the listeners reach buttons that exist only for G6 or
					// G7 devices. For other types they stay null.
					final Button[] btExternalFtpServer = new Button[1];
					final Button[] btHttps = new Button[1];
					final Button[] btFtp = new Button[1];
					if (g6Device) {
						l = new Label(grp, SWT.NONE);
						l.setText(al.bundle.getString("firmwareUpdateProcedure.pullMethod"));
						l.setForeground(l.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
						l.setLayoutData(new GridData());

						new Label(grp, SWT.SEPARATOR | SWT.HORIZONTAL)
								.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));

						btExternalFtpServer[0] = new Button(grp, SWT.RADIO);
						btExternalFtpServer[0]
								.setText(al.bundle.getString("firmwareUpdateProcedure.useExternalFtpServer"));
						btExternalFtpServer[0].setLayoutData(new GridData());

						shGd = new GridData();
						shGd.grabExcessHorizontalSpace = true;
						shGd.horizontalAlignment = GridData.FILL;

						// FTP and HTTPS get their own group. SWT radio buttons sharing a parent
						// exclude each other, so this keeps them apart from the push method
						// radios.
						grp = new Group(shell, SWT.NONE);
						grp.setText("HTTPS/FTP");
						grp.setLayoutData(shGd);

						grpGl = new GridLayout();
						grpGl.numColumns = 2;
						grpGl.makeColumnsEqualWidth = false;

						grpGd = new GridData();
						btFtp[0] = new Button(grp, SWT.RADIO);
						btFtp[0].setText("FTP");
						btFtp[0].setLayoutData(grpGd);
						btFtp[0].setSelection(true);

						grpGd = new GridData();
						btHttps[0] = new Button(grp, SWT.RADIO);
						btHttps[0].setText(
								"HTTPS (" + al.bundle.getString("encryptedTransfer") + ")");
						btHttps[0].setLayoutData(grpGd);

						grp.setLayout(grpGl);

						// external ftp server
						btExternalFtpServer[0].addSelectionListener(new SelectionAdapter() {
							public void widgetSelected(SelectionEvent e) {
								// An external FTP server forces FTP and locks the protocol choice.
								// Clearing it unlocks both buttons and resets the choice to FTP.
								if (btExternalFtpServer[0].getSelection()) {
									btFtp[0].setEnabled(false);
									btFtp[0].setSelection(true);
									btHttps[0].setEnabled(false);
									btHttps[0].setSelection(false);
								} else {
									btFtp[0].setEnabled(true);
									btFtp[0].setSelection(true);
									btHttps[0].setEnabled(true);
									btHttps[0].setSelection(false);
								}
							}
						});
					} else if (g7Device) {
						l = new Label(grp, SWT.NONE);
						l.setText(al.bundle.getString("firmwareUpdateProcedure.pullMethod"));
						l.setForeground(l.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
						l.setLayoutData(new GridData());

						new Label(grp, SWT.SEPARATOR | SWT.HORIZONTAL)
								.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));

						btExternalFtpServer[0] = new Button(grp, SWT.RADIO);
						btExternalFtpServer[0]
								.setText(al.bundle.getString("firmwareUpdateProcedure.useExternalFtpServer"));
						btExternalFtpServer[0].setLayoutData(new GridData());
					}

					/* button group */
					shGd = new GridData();
					shGd.grabExcessHorizontalSpace = true;
					shGd.horizontalAlignment = GridData.FILL;
					grp = new Group(shell, SWT.NONE);
					grp.setLayoutData(shGd);

					grpGl = new GridLayout();
					grpGl.numColumns = 2;
					grpGl.makeColumnsEqualWidth = true;

					/* FORWARD */
					grpGd = new GridData();
					grpGd.grabExcessHorizontalSpace = true;
					grpGd.horizontalAlignment = GridData.FILL;
					final Button btUpdate = new Button(grp, SWT.PUSH);
					btUpdate.setText(al.bundle.getString("popup.dev.txt22"));
					btUpdate.setLayoutData(grpGd);
					btUpdate.addSelectionListener(new SelectionAdapter() {
						public void widgetSelected(SelectionEvent e) {
							/* multi thread mode? */
							boolean multiThread = btMulti.getSelection();
							// All selections are read before the shell is closed, because closing
							// disposes the dialog's buttons. HTTPS defaults to true and external
							// FTP to false when their buttons were not created. Only the G6
							// procedure takes the HTTPS flag.
							boolean https = true;
							if (btHttps[0] != null && !btHttps[0].isDisposed()) {
								https = btHttps[0].getSelection();
							}
							boolean externalFtp = false;
							if (btExternalFtpServer[0] != null && !btExternalFtpServer[0].isDisposed()) {
								externalFtp = btExternalFtpServer[0].getSelection();
							}

							/* close window */
							shell.close();

							/* device type 100: switches */
							if (selectedDeviceType[0] == 100) {
								// The procedure is started after the dialog has closed, using the
								// addresses collected for the single selected type.
								new SwitchUpdateFirmwareProcedure(updateIpAddresses, multiThread,
										GuiApplicationMain.getGuiApplicationMainInstance()
												.getApplicationShell(),
										null, null, null);

							}
							/* G6 devices */
							else if (selectedDeviceType[0] == 110) {
								new G6SwitchUpdateFirmwareProcedure(updateIpAddresses, externalFtp, https,
										multiThread, GuiApplicationMain.getGuiApplicationMainInstance()
												.getApplicationShell(),
										null, null, null, null, null, null, null, null, null, true, null);

							}
							/* G7 devices */
							else if (selectedDeviceType[0] == 112) {
								new JsonApiSwitchFirmwareUpdateProcedure(updateIpAddresses, externalFtp, multiThread,
										GuiApplicationMain.getGuiApplicationMainInstance()
												.getApplicationShell(),
										null, null, null, null, false, null, null, null, null, null, null);
							}
							/* Converter Devices */
							else if (selectedDeviceType[0] == DeviceTypeAndStatus.SNMP_CONV_12_NEW
									|| selectedDeviceType[0] == DeviceTypeAndStatus.SNMP_CONV_24_NEW) {
								new ConverterUpdateFirmwareProcedure_New(updateIpAddresses, multiThread,
										GuiApplicationMain.getGuiApplicationMainInstance()
												.getApplicationShell(),
										null, null, null);
							}
						}
					});

					/* CLOSE */
					grpGd = new GridData();
					grpGd.grabExcessHorizontalSpace = true;
					grpGd.horizontalAlignment = GridData.FILL;
					final Button btClose = new Button(grp, SWT.PUSH);
					btClose.setText(al.bundle.getString("global.buttonClose"));
					btClose.setLayoutData(grpGd);
					btClose.addSelectionListener(new SelectionAdapter() {
						public void widgetSelected(SelectionEvent e) {
							/* close window */
							shell.close();
						}
					});

					grp.setLayout(grpGl);

					shell.setLayout(shGl);
					shell.pack();
					// Opening does not block, so this method returns at once. The update starts
					// only from the update button's listener.
					shell.open();

				} else {
					String msg = al.bundle.getString("updateFirmware.differentDeviceTypesWarning");
					MsgBox.displayBox(
							GuiApplicationMain.getGuiApplicationMainInstance().getApplicationShell(),
							SWT.ICON_WARNING | SWT.OK, al.bundle.getString("popup.dev.txt22"), msg);
				}

			} // client mode - no edit rights or device list locked
			else {
				/* message */
				String message = al.bundle.getString("info.txt1149");
				MsgBox.displayBox(
						GuiApplicationMain.getGuiApplicationMainInstance().getApplicationShell(),
						SWT.ICON_WARNING | SWT.OK, al.bundle.getString("info.txt1150"), message);
			}
		}
	}

}
