/*
 * Modal SWT dialog that changes switch passwords, either on one device passed in or on every
 * device under one selected tree node. Pressing Apply validates the fields and collects the target
 * nodes. It then starts a worker thread that walks them: XML-type devices get a password action,
 * while UDP and converter types are handled by the server in client mode or over a local telnet
 * session. Each result is posted to the UI thread with syncExec, added to the log table and
 * written to log.txt under the application data path. While the worker runs, the Apply button
 * turns into an abort button that sets the shared breakProcess flag, which the worker checks after
 * each device.
 */
package com.selvevio.tools.switchPassChanger;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.client_server.beans.ServerDevice;
import com.selvevio.client_server.client.ClientCommands;
import com.selvevio.device.xmlG6Switches.utilities.G6Actions;
import com.selvevio.device.xmlG6Switches.utilities.G6XmlResponse;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceList.DevicesList;
import com.selvevio.deviceList.DevicesLogicTree;
import com.selvevio.deviceOperationLogic.DeviceTypeAndStatus;
import com.selvevio.gui.GuiActions;
import com.selvevio.gui.MsgBox;
import com.selvevio.log.NmpLogManager;
import com.selvevio.network.TelnetOperations;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;

/**
 * The constructor runs its own event loop, so a caller gets control back only after this dialog's
 * shell is disposed.
 */
public class Window {

	/**
	 * Every syncExec runnable posted by the worker checks isDisposed on this shell before it
	 * touches any widget.
	 */
	private Shell sShell = null;

	/**
	 * The form lives in container, and container is the content of this scrolled composite, so a
	 * form taller than the shell can be scrolled.
	 */
	private ScrolledComposite sc = null;
	private Composite container = null;
	private Group groupInfo = null;
	/**
	 * Reused by createUdpGroup and createXmlGroup, so after construction it refers to the XML
	 * group, which is built last.
	 */
	private Group group = null;
	/**
	 * Created only when no device was passed in, and Apply reads it only in that case.
	 */
	private Tree nmpTree = null;
	/**
	 * Current admin password, used for the telnet login and sent to the server in client mode; XML
	 * devices do not use it.
	 */
	private Text textCurrPass = null;
	private Text textNewAdmin = null;
	private Text textNewAdminRetype = null;
	private Text textNewUser = null;
	private Text textNewUserRetype = null;
	private Text textNewPublic = null;
	private Text textNewPublicRetype = null;
	/**
	 * The two G6 fields are used only for devices of the XML switch type.
	 */
	private Text textNewG6Admin = null;
	private Text textNewG6AdminRetype = null;
	private Button buttonOk = null;
	private Button buttonExit = null;
	/**
	 * Gets one row per logged event and one separator row after each UDP or converter device that
	 * was processed.
	 */
	private Table tableLog = null;
	private ProgressBar progressBar = null;

	private ApplicationLogic al;

	private DeviceObject device = null;

	/**
	 * Set by the UI thread when the user confirms an abort. The worker reads it after each device
	 * and clears it before leaving the loop.
	 */
	private boolean breakProcess = false;

	/**
	 * Holds the most recent worker and is replaced each time Apply starts a run.
	 */
	private Thread thread = null;

	/**
	 * A null device means the targets are picked from the tree. The shell is built and opened,
	 * then the event loop runs until it is disposed.
	 */
	public Window(Shell parentShell, DeviceObject device) {
		al = ApplicationLogic.getApplicationLogicInstance();
		this.device = device;
		createSShell(parentShell);
		sShell.open();
		Display display = sShell.getDisplay();
		while (!sShell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}

	/**
	 * Builds, in order, the info text, the optional tree, the UDP group, the XML group and the log
	 * table inside the scrolled container, then puts the progress bar and the two buttons straight
	 * on the shell.
	 */
	private void createSShell(Shell parentShell) {
		if (parentShell != null) {
			// With a parent, the dialog takes the parent's icon; APPLICATION_MODAL blocks input to
			// the application's other windows while it is open.
			sShell = new Shell(parentShell, SWT.APPLICATION_MODAL | SWT.TITLE | SWT.RESIZE);
			sShell.setImage(parentShell.getImage());
		} else {
			sShell = new Shell(SWT.APPLICATION_MODAL | SWT.TITLE | SWT.RESIZE);
		}
		// The title gets " - " and the device address only in single-device mode.
		sShell.setText(al.bundle.getString("info.txt725")
				+ ((device != null) ? " - " + device.getDeviceAddress() : ""));

		// Two equal columns let Apply and Close share the bottom row, while the other rows span
		// both columns.
		sShell.setLayout(new GridLayout(2, true));

		sc = new ScrolledComposite(sShell, SWT.H_SCROLL | SWT.V_SCROLL);
		sc.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		container = new Composite(sc, SWT.NONE);
		GridLayout gl = new GridLayout(2, true);
		// Zero margins keep the form flush with the edges of the scrolled composite.
		gl.marginWidth = 0;
		gl.marginTop = 0;
		gl.marginRight = 0;
		gl.marginLeft = 0;
		gl.marginHeight = 0;
		gl.marginBottom = 0;
		container.setLayout(gl);

		createInfo();
		if (device == null) {
			createTreeGroup();
		}
		createUdpGroup();
		createXmlGroup();
		GridData gd = new GridData(SWT.FILL, SWT.BEGINNING, true, false, 2, 1);
		gd.heightHint = 100;
		tableLog = new Table(container, SWT.BORDER);
		tableLog.setHeaderVisible(false);
		tableLog.setLayoutData(gd);
		tableLog.setLinesVisible(false);

		// The container is packed before it is handed to the scrolled composite, which shows its
		// content at the size the content already has.
		container.pack();
		sc.setContent(container);

		progressBar = new ProgressBar(sShell, SWT.BORDER);
		progressBar.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, 2, 1));

		buttonOk = new Button(sShell, SWT.NONE);
		buttonOk.setText(al.bundle.getString("global.buttonApply"));
		buttonOk.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
		// One listener serves two roles, told apart by the button's current text. The Apply label
		// starts a run; any other label, such as the one set while the worker runs, asks whether
		// to abort.
		buttonOk.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (buttonOk.getText().equals(al.bundle.getString("global.buttonApply"))) {
					breakProcess = false;
					final SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");

					// Warns and stops when the G6 field is blank and either the current password
					// is blank or all three new UDP passwords are blank. Blank means empty after
					// removing spaces; for example "   " counts as blank. The values read below
					// keep their spaces.
					if ((textCurrPass.getText().replaceAll(" ", "").equals("")
							|| (textNewAdmin.getText().replaceAll(" ", "").equals("")
									&& textNewUser.getText().replaceAll(" ", "").equals("")
									&& textNewPublic.getText().replaceAll(" ", "").equals("")))
									&& textNewG6Admin.getText().replaceAll(" ", "").equals("")) {
						final MessageBox mb = new MessageBox(sShell, SWT.ICON_WARNING);
						mb.setMessage(al.bundle.getString("info.txt726_10") + ".\n" + al.bundle.getString("info.txt726_11") + ".");
						mb.open();
						return;
					}

					// A one-element array lets the worker replace the default prompt while the
					// variable itself stays final.
					final String[] prompt = new String[] {"Console#"};

					// Field values are copied here, on the UI thread, into finals that the worker
					// thread can read.
					final String currentAdmin = textCurrPass.getText();
					final String newAdmin = textNewAdmin.getText();
					final String newUsr = textNewUser.getText();
					final String newPublic = textNewPublic.getText();

					final String newAdminRetyped = textNewAdminRetype.getText();
					final String newUsrRetyped = textNewUserRetype.getText();
					final String newPublicRetyped = textNewPublicRetype.getText();

					final String newG6Admin = textNewG6Admin.getText();
					final String newG6AdminRetyped = textNewG6AdminRetype.getText();

					// All four retype pairs must match exactly, spaces included; otherwise the
					// else branch lists each mismatch.
					if (newAdmin.equals(newAdminRetyped) && newUsr.equals(newUsrRetyped) && newPublic.equals(newPublicRetyped)
							&& newG6Admin.equals(newG6AdminRetyped)) {
						final ArrayList<DevicesLogicTree.TreeNode> childDeviceNodesList = new ArrayList<DevicesLogicTree.TreeNode>();
						// ############ Device tree ### start
						if (device == null) {
							// Needs exactly one live selected item that carries a node. Otherwise
							// the list stays empty and the worker runs with zero devices: the
							// progress maximum is 0, the loop is skipped and the finished message
							// appears at once.
							if (nmpTree.getSelection() != null && nmpTree.getSelectionCount() == 1
									&& nmpTree.getSelection()[0] != null && !nmpTree.getSelection()[0].isDisposed()
									&& nmpTree.getSelection()[0].getData("node") != null) {
								((DevicesLogicTree.TreeNode) nmpTree.getSelection()[0].getData("node"))
								.getChildDeviceNodesList(childDeviceNodesList);
							}
						} else {
							// In single-device mode the only target is that device's own tree
							// node.
							childDeviceNodesList.add((DevicesLogicTree.TreeNode) device.getTreeNode());
						}
						// #### tree ### end

						thread = new Thread() {
							public void run() {
								// Disable buttons and fields
								Display.getDefault().syncExec(new Runnable() {
									public void run() {
										buttonOk.setText(al.bundle.getString("info.txt205"));
										buttonExit.setEnabled(false);
										textCurrPass.setEnabled(false);
										textNewAdmin.setEnabled(false);
										textNewAdminRetype.setEnabled(false);
										textNewUser.setEnabled(false);
										textNewUserRetype.setEnabled(false);
										progressBar.setMaximum(childDeviceNodesList.size());
										progressBar.setSelection(0);
									}
								});

								// A node without a device object is skipped, but the progress bar
								// still advances for it.
								for (int i = 0; i < childDeviceNodesList.size(); i++) {
									final DeviceObject devObject = childDeviceNodesList.get(i).getDeviceObject();
									if (devObject != null) {
										final String switchAddress = devObject.getDeviceAddress();
										// True when the device is not one of the three UDP or
										// converter types, or when its status is not OK. Inside,
										// an XML switch with OK status takes the G6 path and
										// anything else is logged as unavailable. For example, a
										// UDP switch whose status is not OK gets the "not
										// available" row.
										if (!((devObject.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_UDP)
												|| (devObject.getDeviceType() == DeviceTypeAndStatus.SNMP_CONV_12_NEW)
												|| (devObject.getDeviceType() == DeviceTypeAndStatus.SNMP_CONV_24_NEW))
												|| (devObject.getDeviceStatus() != DeviceTypeAndStatus.STATUS_OK)) {
											if ((devObject.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_XML)
													&& (devObject.getDeviceStatus() == DeviceTypeAndStatus.STATUS_OK)) {

												// When the G6 password is blank, XML devices are
												// passed over with no log row.
												if (!newG6Admin.equals("")) {

													// The four keyed parameters form the action request,
													// and p3 fixes the account to admin.
													HashMap<String, String> parameters = new HashMap<String, String>();

													parameters.put("p1", "iaction");
													parameters.put("p2", "access.user.enter_password");
													parameters.put("p3", "admin");
													parameters.put("p4", newG6Admin);

													G6Actions action = new G6Actions(devObject);
													final G6XmlResponse response = action.fireAction(parameters);

													// a response code equal to the password length counts as success
													if (response.getResponseCode() == newG6Admin.length()) {
														// The success test compares the response code with
														// the password length. For example, "secret9" is 7
														// characters, so a code of 7 counts as changed and
														// the new password is stored on the device object.
														// Any other code counts as not changed and logs the
														// response message.
														devObject.setSecuredSessionUserPasswordG6(newG6Admin);
													}

													// The table row and the file line repeat the same
													// success test, but only the table row carries the
													// timestamp.
													Display.getDefault().syncExec(new Runnable() {
														public void run() {
															if (!sShell.isDisposed()) {
																final TableItem ti = new TableItem(tableLog, 0);
																ti.setText(formatter.format(System.currentTimeMillis()) + " - " + switchAddress + " : "
																		+ ((response.getResponseCode() == newG6Admin.length()) ? "Password changed" : new StringBuilder(
																				"Password not chnaged: ")
																				.append(response.getResponseMessage()).toString()));
																tableLog.showItem(ti);
																Logic.WriteToFile(
																		new StringBuilder(String.valueOf(switchAddress))
																		.append(" : ")
																		.append((response.getResponseCode() == newG6Admin.length()) ? "Password changed"
																				: new StringBuilder("Password not chnaged: ").append(response
																						.getResponseMessage()).toString()).toString(),
																						new StringBuilder(String.valueOf(ApplicationLogic
																								.getApplicationLogicInstance().getAppDataPath())).append("/log.txt")
																								.toString());
															}
														}
													});
												}
											} else {
												// Devices that are neither supported nor OK get a
												// single row and no separator.
												Display.getDefault().syncExec(new Runnable() {
													public void run() {
														if (!sShell.isDisposed()) {
															final TableItem ti = new TableItem(tableLog, 0);
															ti.setText(formatter.format(System.currentTimeMillis()) + " - " + switchAddress
																	+ " : device not available or not supported by this tool");
															Logic.WriteToFile(switchAddress + " : device not available or not supported by this tool",
																	new StringBuilder(String.valueOf(ApplicationLogic.getApplicationLogicInstance().getAppDataPath()))
															.append("/log.txt").toString());
															tableLog.showItem(ti);
														}
													}
												});
											}
										} else {
											// A supported device with OK status first gets a
											// "Processing..." row, then the server or telnet path
											// runs, then a separator row is added.
											Display.getDefault().syncExec(new Runnable() {
												public void run() {
													if (!sShell.isDisposed()) {
														final TableItem ti = new TableItem(tableLog, 0);
														ti.setText(formatter.format(System.currentTimeMillis()) + " - " + switchAddress + " : Processing...");
														tableLog.showItem(ti);
														Logic.WriteToFile(switchAddress + " : Processing...", new StringBuilder(String.valueOf(ApplicationLogic
																.getApplicationLogicInstance().getAppDataPath())).append("/log.txt").toString());
													}
												}
											});
											// In client mode the whole change is delegated to the
											// server. Its result lines are logged as returned, and
											// a null result counts as failure. A missing remote
											// device logs nothing further, and an exception is logged
											// as a failure. The separator row is still added.
											if (al.nmpClientMode) {
												// Shared by the null-result case and the exception
												// case, so both log the same failure row.
												final Runnable passwordsNotChanged = new Runnable() {
													public void run() {
														if (!sShell.isDisposed()) {
															final TableItem ti = new TableItem(tableLog, 0);
															ti.setText(formatter.format(System.currentTimeMillis()) + " - " + switchAddress+ " : error, passwords not changed");
															Logic.WriteToFile(switchAddress+ " : error, passwords not changed", new StringBuilder(String.valueOf(ApplicationLogic
																	.getApplicationLogicInstance().getAppDataPath())).append("/log.txt").toString());
															tableLog.showItem(ti);
														}
													}
												};
												try {
													// The server call carries the current password and
													// the three new UDP passwords; the G6 password is
													// not part of it.
													ServerDevice remoteDevice = ClientCommands.getClientCommands().getRemoteDevice();
													if (remoteDevice != null) {
														final ArrayList<String> results = remoteDevice.changeDeviceTelnetPasswords(switchAddress, currentAdmin,
																newAdmin, newUsr, newPublic);
														if (results != null) {
															Display.getDefault().syncExec(new Runnable() {
																public void run() {
																	if (!sShell.isDisposed()) {
																		// Each message returned by the server becomes its
																		// own row with the current timestamp.
																		for (String message : results) {
																			final TableItem ti = new TableItem(tableLog, 0);
																			ti.setText(formatter.format(System.currentTimeMillis()) + " - " + message);
																			Logic.WriteToFile(message, new StringBuilder(String.valueOf(ApplicationLogic
																					.getApplicationLogicInstance().getAppDataPath())).append("/log.txt").toString());
																			tableLog.showItem(ti);
																		}
																	}
																}
															});
														} else {
															Display.getDefault().syncExec(passwordsNotChanged);
														}
													}
												} catch (Exception e1) {
													NmpLogManager.getLogManager().debugLog(e1);
													// The exception goes to the debug log before the
													// failure row is shown.
													Display.getDefault().syncExec(passwordsNotChanged);
												}
											} else {
												try {
													final TelnetOperations telnet = new TelnetOperations();
													// A non-null connect message is logged with the
													// prompt text removed and CR and LF turned into
													// spaces; a null message adds no row.
													final String message = telnet.connect(switchAddress);
													Display.getDefault().syncExec(new Runnable() {
														public void run() {
															if (!sShell.isDisposed() && message != null) {
																final TableItem ti = new TableItem(tableLog, 0);
																ti.setText(formatter.format(System.currentTimeMillis()) + " - " +
																		switchAddress + " : " + (message.replaceAll(prompt[0], "").replace('\n',' ').replace('\r',' ')));
																tableLog.showItem(ti);
																Logic.WriteToFile(switchAddress + " : " + (message.replaceAll(prompt[0], "").replace('\n',' ').replace('\r',' ')),
																		new StringBuilder(String.valueOf(ApplicationLogic.getApplicationLogicInstance().getAppDataPath())).append("/log.txt").toString());
															}
														}
													});
													// If no connection was made, nothing more is logged
													// for this device apart from the connect message and
													// the separator.
													if (telnet.getConnection()) {
														// A UDP switch can supply its own console prompt
														// through its UDP data; an empty value keeps the
														// current one. Because prompt[0] is shared across
														// loop iterations, a prompt read here stays in
														// effect for later devices in the same run.
														if (devObject.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_UDP) {
															String tmp = devObject.getUdpData("M", "CONSP");
															if (!tmp.equals("")) {
																prompt[0] = tmp;
															}
														} else if (devObject.getDeviceType() == DeviceTypeAndStatus.SNMP_CONV_12_NEW) {
														} else if (devObject.getDeviceType() == DeviceTypeAndStatus.SNMP_CONV_24_NEW) {
														}
														telnet.setTelnetPrompt(prompt[0]);

														// Logs in with the current admin password. A false
														// result skips every command and logs an
														// incorrect-password row instead.
														final boolean loginTest = telnet.loginUserSwitch(currentAdmin, "login incorrect!");

														if (loginTest) {
															// Each non-blank new password sends one "set
															// password" command for its account, and a blank
															// field skips that account.
															if (!newAdmin.equals("")) {
																final String message1 = telnet.sendCommand("set password admin " + newAdmin);
																Display.getDefault().syncExec(new Runnable() {
																	public void run() {
																		if (!sShell.isDisposed() && message1 != null) {
																			final TableItem ti = new TableItem(tableLog, 0);
																			ti.setText(formatter.format(System.currentTimeMillis()) + " - " +
																					switchAddress + " : " + (message1.replaceAll(prompt[0], "").replace('\n',' ').replace('\r',' ').replace('\u001b',' ').replace('[',' ').replaceAll("1m","").replaceAll("0m","").replaceAll("10m","")));
																			tableLog.showItem(ti);
																			Logic.WriteToFile(switchAddress + " : " + (message1.replaceAll(prompt[0], "").replace('\n',' ').replace('\r',' ').replace('\u001b',' ').replace('[',' ').replaceAll("1m","").replaceAll("0m","").replaceAll("10m","")),
																					new StringBuilder(String.valueOf(ApplicationLogic.getApplicationLogicInstance().getAppDataPath())).append("/log.txt").toString());
																		}
																	}
																});
															}
															if (!newUsr.equals("")) {
																final String message2 = telnet.sendCommand("set password user " + newUsr);
																Display.getDefault().syncExec(new Runnable() {
																	public void run() {
																		if (!sShell.isDisposed() && message2 != null) {
																			final TableItem ti = new TableItem(tableLog, 0);
																			ti.setText(formatter.format(System.currentTimeMillis()) + " - " +
																					switchAddress + " : " + (message2.replaceAll(prompt[0], "").replace('\n',' ').replace('\r',' ').replace('\u001b',' ').replace('[',' ').replaceAll("1m","").replaceAll("0m","").replaceAll("10m","")));
																			tableLog.showItem(ti);
																			Logic.WriteToFile(switchAddress + " : " + (message2.replaceAll(prompt[0], "").replace('\n',' ').replace('\r',' ').replace('\u001b',' ').replace('[',' ').replaceAll("1m","").replaceAll("0m","").replaceAll("10m","")),
																					new StringBuilder(String.valueOf(ApplicationLogic.getApplicationLogicInstance().getAppDataPath())).append("/log.txt").toString());
																		}
																	}
																});
															}
															if (!newPublic.equals("")) {
																final String message2 = telnet.sendCommand("set password public " + newPublic);
																Display.getDefault().syncExec(new Runnable() {
																	public void run() {
																		if (!sShell.isDisposed() && message2 != null) {
																			final TableItem ti = new TableItem(tableLog, 0);
																			ti.setText(formatter.format(System.currentTimeMillis()) + " - " +
																					switchAddress + " : " + (message2.replaceAll(prompt[0], "").replace('\n',' ').replace('\r',' ').replace('\u001b',' ').replace('[',' ').replaceAll("1m","").replaceAll("0m","").replaceAll("10m","")));
																			tableLog.showItem(ti);
																			Logic.WriteToFile(switchAddress + " : " + (message2.replaceAll(prompt[0], "").replace('\n',' ').replace('\r',' ').replace('\u001b',' ').replace('[',' ').replaceAll("1m","").replaceAll("0m","").replaceAll("10m","")),
																					new StringBuilder(String.valueOf(ApplicationLogic.getApplicationLogicInstance().getAppDataPath())).append("/log.txt").toString());
																		}
																	}
																});
															}
															// "save settings" is sent once, and only when at
															// least one of the three UDP passwords was sent.
															if (!newAdmin.equals("") || !newUsr.equals("") || !newPublic.equals("")) {
																final String message3 = telnet.sendCommand("save settings");
																Display.getDefault().syncExec(new Runnable() {
																	public void run() {
																		if (!sShell.isDisposed() && message3 != null) {
																			final TableItem ti = new TableItem(tableLog, 0);
																			ti.setText(formatter.format(System.currentTimeMillis()) + " - " +
																					switchAddress + " : " + (message3.replaceAll(prompt[0], "").replace('\n',' ').replace('\r',' ').replace('\u001b',' ').replace('[',' ').replaceAll("1m","").replaceAll("0m","").replaceAll("10m","")));
																			tableLog.showItem(ti);
																			Logic.WriteToFile(switchAddress + " : " + (message3.replaceAll(prompt[0], "").replace('\n',' ').replace('\r',' ').replace('\u001b',' ').replace('[',' ').replaceAll("1m","").replaceAll("0m","").replaceAll("10m","")),
																					new StringBuilder(String.valueOf(ApplicationLogic.getApplicationLogicInstance().getAppDataPath())).append("/log.txt").toString());
																		}
																	}
																});
															}
															// Ends the session after the commands on the
															// successful-login path.
															telnet.sendCommand("logout");
															telnet.disconnect();
														} else {
															Display.getDefault().syncExec(new Runnable() {
																public void run() {
																	if (!sShell.isDisposed()) {
																		final TableItem ti = new TableItem(tableLog, 0);
																		ti.setText(formatter.format(System.currentTimeMillis()) + " - " + switchAddress
																				+ " : admin password incorrect - not logged in");
																		Logic.WriteToFile(switchAddress + " : admin password incorrect - not logged in",
																				new StringBuilder(String.valueOf(ApplicationLogic.getApplicationLogicInstance().getAppDataPath()))
																		.append("/log.txt").toString());
																		tableLog.showItem(ti);
																	}
																}
															});
														}
													}
												} catch (Exception e1) {
													// A telnet exception goes only to the debug log,
													// with no table row; the separator below is still
													// added.
													NmpLogManager.getLogManager().debugLog(e1);
												}
											}
											// The separator closes the block of rows for a device
											// that was processed.
											Display.getDefault().syncExec(new Runnable() {
												public void run() {
													if (!sShell.isDisposed()) {
														final TableItem ti = new TableItem(tableLog, SWT.SEPARATOR);
														tableLog.showItem(ti);
													}
												}
											});
										}
									}
									// Runs for every node, skipped ones included, so a full run
									// ends with the selection at the maximum.
									Display.getDefault().syncExec(new Runnable() {
										public void run() {
											if (!sShell.isDisposed()) {
												progressBar.setSelection(progressBar.getSelection() + 1);
											}
										}
									});
									// The abort check runs between devices, so the current device
									// always finishes first; clearing the flag lets the next run
									// start without it.
									if (breakProcess) {
										breakProcess = false;
										break;
									}
								}
								// Enable buttons and fields
								Display.getDefault().syncExec(new Runnable() {
									public void run() {
										if (!sShell.isDisposed()) {
											buttonOk.setText(al.bundle.getString("global.buttonApply"));
											buttonOk.setEnabled(true);
											buttonExit.setEnabled(true);
											textCurrPass.setEnabled(true);
											textNewAdmin.setEnabled(true);
											textNewUser.setEnabled(true);
											textNewAdminRetype.setEnabled(true);
											textNewUserRetype.setEnabled(true);
											progressBar.setSelection(progressBar.getMaximum());
											MessageBox mb = new MessageBox(sShell, SWT.ICON_INFORMATION);
											mb.setMessage(al.bundle.getString("info.txt726_9") + " " + ApplicationLogic.getApplicationLogicInstance().getAppDataPath()
											+ "\\log.txt");
											mb.open();
										}
									}
								});
							}
						};
						thread.start();
					} else {
						// Adds one line for each mismatched pair; a mismatch in either the admin
						// pair or the G6 pair adds the same line.
						String message = al.bundle.getString("message.editPassword");
						if (!newAdmin.equals(newAdminRetyped) || !newG6Admin.equals(newG6AdminRetyped)) {
							message += "\n - " + al.bundle.getString("config.txt39");
						}
						if (!newUsr.equals(newUsrRetyped)) {
							message += "\n - " + al.bundle.getString("config.txt40");
						}
						if (!newPublic.equals(newPublicRetyped)) {
							message += "\n - " + al.bundle.getString("retypeError.publicPasswordsDifferent");
						}
						MessageBox mb = new MessageBox(sShell, SWT.ICON_WARNING);
						mb.setMessage(message);
						mb.open();
					}
				} else {
					// Confirming with YES only sets the flag, and the worker stops once the device
					// it is working on is done.
					int response = MsgBox.displayBox(sShell, SWT.ICON_QUESTION | SWT.YES | SWT.NO, al.bundle.getString("info.txt725"),
							al.bundle.getString("devicePasswordChanger.abortTaskQuestion"));
					if (response == SWT.YES) {
						breakProcess = true;
					}
				}
			}
		});

		buttonExit = new Button(sShell, SWT.NONE);
		buttonExit.setText(al.bundle.getString("global.buttonClose"));
		buttonExit.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
		buttonExit.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Closing disposes the shell, which ends the event loop in the constructor.
				sShell.close();
			}
		});

		// With a parent, the dialog lines up with the parent's left edge and sits 20 pixels from
		// the top of the screen.
		if (parentShell != null)
			sShell.setLocation(parentShell.getLocation().x, 20);
		// When no computed size is available, the shell is packed to its preferred size.
		Point windowSize = GuiActions.calculateWindowSize(sShell);
		if (windowSize == null)
			sShell.pack();
		else
			sShell.setSize(windowSize);
	}

	/**
	 * Tree mode adds two more localized sentences to the info text.
	 */
	private void createInfo() {
		groupInfo = new Group(container, SWT.NONE);
		groupInfo.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, 2, 1));
		groupInfo.setLayout(new FillLayout());
		Label l = new Label(groupInfo, SWT.NONE);
		if (device == null) {
			l
			.setText(al.bundle.getString("info.txt726_1") + " (" + al.bundle.getString("info.txt726_2") + ").\n"
					+ al.bundle.getString("info.txt726_3") + "\n" + al.bundle.getString("info.txt726_4") + " "
					+ al.bundle.getString("info.txt726_5"));
		} else {
			l.setText(al.bundle.getString("info.txt726_1") + " (" + al.bundle.getString("info.txt726_2") + ").\n"
					+ al.bundle.getString("info.txt726_3"));
		}
	}

	/**
	 * A single-selection tree filled from the root nodes of the shared device list's logic tree.
	 */
	private void createTreeGroup() {
		GridData gd = new GridData(SWT.FILL, SWT.BEGINNING, true, false, 2, 1);
		gd.heightHint = 150;
		nmpTree = new Tree(container, SWT.SINGLE | SWT.BORDER);
		nmpTree.setLayoutData(gd);
		GuiActions.getGuiActionsInstance().createGroupsTree(
				DevicesList.getDevicesListInstance().getLogicTree().getTreeRootNodesList(),
					nmpTree);
	}

	/**
	 * Four equal columns hold two label and field pairs, the new G6 admin password and its retype,
	 * on one row.
	 */
	private void createXmlGroup() {
		GridLayout grpGl = new GridLayout(4, true);
		grpGl.horizontalSpacing = 15;

		group = new Group(container, SWT.NONE);
		group.setLayout(grpGl);
		group.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, 2, 1));
		group.setText(al.bundle.getString("deviceFamily.msG6Switches"));

		Label label;

		label = new Label(group, SWT.NONE);
		label.setText(al.bundle.getString("info.txt726_7") + ":");
		GridData gd = new GridData();
		gd.widthHint = 180;
		textNewG6Admin = new Text(group, SWT.BORDER | SWT.PASSWORD);
		textNewG6Admin.setLayoutData(gd);

		label = new Label(group, SWT.NONE);
		label.setText(al.bundle.getString("config.txt3") + ":");
		gd = new GridData();
		gd.widthHint = 180;
		textNewG6AdminRetype = new Text(group, SWT.BORDER | SWT.PASSWORD);
		textNewG6AdminRetype.setLayoutData(gd);
	}

	/**
	 * Builds the UDP group in a four-column grid: the current password on the first row, then the
	 * admin, user and public pairs, each new field beside its retype field.
	 */
	private void createUdpGroup() {
		GridLayout grpGl = new GridLayout(4, true);
		grpGl.horizontalSpacing = 15;

		group = new Group(container, SWT.NONE);
		group.setLayout(grpGl);
		group.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, 2, 1));
		group.setText(al.bundle.getString("deviceFamily.msG5Switches"));

		Label label;

		label = new Label(group, SWT.NONE);
		label.setText(al.bundle.getString("info.txt726_6") + ":");
		GridData gd = new GridData();
		gd.widthHint = 180;
		// Spanning three columns leaves the current-password field alone on its row, so each new
		// password starts a new row next to its retype field.
		gd.horizontalSpan = 3;
		textCurrPass = new Text(group, SWT.BORDER | SWT.PASSWORD);
		textCurrPass.setLayoutData(gd);

		label = new Label(group, SWT.NONE);
		label.setText(al.bundle.getString("info.txt726_7") + ":");
		gd = new GridData();
		gd.widthHint = 180;
		textNewAdmin = new Text(group, SWT.BORDER | SWT.PASSWORD);
		textNewAdmin.setLayoutData(gd);

		label = new Label(group, SWT.NONE);
		label.setText(al.bundle.getString("config.txt3") + ":");
		gd = new GridData();
		gd.widthHint = 180;
		textNewAdminRetype = new Text(group, SWT.BORDER | SWT.PASSWORD);
		textNewAdminRetype.setLayoutData(gd);

		label = new Label(group, SWT.NONE);
		label.setText(al.bundle.getString("info.txt726_8") + ":");
		gd = new GridData();
		gd.widthHint = 180;
		textNewUser = new Text(group, SWT.BORDER | SWT.PASSWORD);
		textNewUser.setLayoutData(gd);

		label = new Label(group, SWT.NONE);
		label.setText(al.bundle.getString("config.txt5") + ":");
		gd = new GridData();
		gd.widthHint = 180;
		textNewUserRetype = new Text(group, SWT.BORDER | SWT.PASSWORD);
		textNewUserRetype.setLayoutData(gd);

		label = new Label(group, SWT.NONE);
		label.setText(al.bundle.getString("password.newPublicPassword") + ":");
		gd = new GridData();
		gd.widthHint = 180;
		textNewPublic = new Text(group, SWT.BORDER | SWT.PASSWORD);
		textNewPublic.setLayoutData(gd);

		label = new Label(group, SWT.NONE);
		label.setText(al.bundle.getString("password.newPublicPasswordRetype") + ":");
		gd = new GridData();
		gd.widthHint = 180;
		textNewPublicRetype = new Text(group, SWT.BORDER | SWT.PASSWORD);
		textNewPublicRetype.setLayoutData(gd);
	}

}
