/*
 * Builds and runs a modal dialog that adds, removes or changes one VLAN entry on every switch
 * under a selected tree node. The user picks a group in the device tree, an operation, a VID, an
 * enable flag and eleven port-membership checkboxes. Send copies those widget states into final
 * locals and starts a worker thread. For each device the thread picks one of 16 VLAN slots, writes
 * the slot fields into the device's "V" data, sends the frame and logs the result. The worker
 * reaches the table, progress bar and controls only through syncExec, while the Filter and Save
 * buttons read the table on the UI thread.
 */
package com.selvevio.device.msSwitches;

import com.selvevio.deviceOperationLogic.DeviceTypeAndStatus;
import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceList.DevicesList;
import com.selvevio.deviceList.DevicesLogicTree;
import com.selvevio.deviceOperationLogic.DeviceSelvevioUdpGetSetData;
import com.selvevio.gui.GuiActions;
import com.selvevio.gui.GuiDisplay;
import com.selvevio.log.NmpLogManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.io.Writer;
import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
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
 * Holds no fields, so each call to displayVlanSettingsWindow builds an independent dialog whose
 * state lives in the method's locals and the listeners that capture them.
 */
public class SwitchAllVlanChange {

	/**
	 * Blocks the caller in its own readAndDispatch loop until the dialog shell is disposed, so it
	 * must be called on the UI thread that owns parentShell.
	 */
	public void displayVlanSettingsWindow(final Shell parentShell) {
		final ApplicationLogic al = ApplicationLogic.getApplicationLogicInstance();

		// One-element final arrays let anonymous listeners defined earlier reach the log table,
		// progress bar and worker thread that are only created or assigned later in this method.
		final Table tableLog[] = new Table[1];
		final ProgressBar progressBar[] = new ProgressBar[1];
		final Thread thread[] = new Thread[1];

		// APPLICATION_MODAL blocks input to the other application windows while the dialog is
		// open.
		final Shell shell = new Shell(parentShell, SWT.DIALOG_TRIM
				| SWT.APPLICATION_MODAL);
		shell.setText("VLAN - " + al.bundle.getString("info.txt630"));
		// Places the dialog 300 pixels left of the parent's horizontal centre and 20 pixels below
		// the parent's top edge, e.g. a parent at x=100 that is 800 wide gives x=200.
		shell.setLocation(parentShell.getLocation().x
				+ parentShell.getSize().x / 2 - 300,
				parentShell.getLocation().y + 20);
		shell.setImage(parentShell.getImage());
		GridLayout shellGl = new GridLayout();
		shellGl.numColumns = 2;
		shellGl.makeColumnsEqualWidth = true;
		shellGl.marginHeight = 5;
		shellGl.marginWidth = 5;
		shellGl.horizontalSpacing = 5;

		Label label = new Label(shell, SWT.NONE);
		label.setText(al.bundle.getString("switchPasswordChanger.infoMessage"));
		label.setLayoutData(new GridData(GridData.BEGINNING, GridData.BEGINNING,
				true, false, 2, 1));

		GridData shellGd = new GridData();
		shellGd.horizontalAlignment = GridData.FILL;
		shellGd.grabExcessHorizontalSpace = true;
		shellGd.horizontalSpan = 2;
		shellGd.heightHint = 100;
		Group groupTree = new Group(shell, SWT.NONE);
		groupTree.setLayoutData(shellGd);
		groupTree.setLayout(new FillLayout());
		// SINGLE selection matters because Send expands exactly one selected node into its device
		// list and ignores the tree when nothing or more than one item is selected.
		final Tree nmpTree = new Tree(groupTree, SWT.BORDER | SWT.SINGLE);
		GuiActions.getGuiActionsInstance().createGroupsTree(
				DevicesList.getDevicesListInstance().getLogicTree()
						.getTreeRootNodesList(), nmpTree);

		shellGd = new GridData();
		shellGd.grabExcessHorizontalSpace = true;
		shellGd.horizontalAlignment = GridData.FILL;
		shellGd.horizontalSpan = 2;
		final Group grpOperation = new Group(shell, SWT.NONE);
		grpOperation.setLayoutData(shellGd);
		grpOperation.setLayout(new RowLayout(SWT.VERTICAL));
		// Exactly one of these three radio buttons is selected, starting with Add; the Send
		// handler and the checkbox listeners read them to decide how slots are searched and how
		// clicks behave.
		final Button btOpAddNew = new Button(grpOperation, SWT.RADIO);
		btOpAddNew.setText(al.bundle.getString("info.txt631"));
		btOpAddNew.setSelection(true);
		final Button btOpRemove = new Button(grpOperation, SWT.RADIO);
		btOpRemove.setText(al.bundle.getString("info.txt632"));

		final Button btOpChange = new Button(grpOperation, SWT.RADIO);
		btOpChange.setText(al.bundle.getString("info.txt633"));

		shellGd = new GridData();
		shellGd.grabExcessVerticalSpace = true;
		shellGd.verticalAlignment = GridData.FILL;
		shellGd.grabExcessHorizontalSpace = true;
		shellGd.horizontalAlignment = GridData.FILL;
		shellGd.horizontalSpan = 2;
		final Group grpVlanTab = new Group(shell, SWT.NONE);
		grpVlanTab.setText("VLAN " + al.bundle.getString("info.txt197"));
		grpVlanTab.setLayoutData(shellGd);

		GridLayout vlanTableGl = new GridLayout();
		vlanTableGl.makeColumnsEqualWidth = false;
		vlanTableGl.numColumns = 2;
		vlanTableGl.marginHeight = 5;
		vlanTableGl.marginWidth = 5;
		grpVlanTab.setLayout(vlanTableGl);

		GridData helpTabGd = new GridData();
		helpTabGd.grabExcessHorizontalSpace = true;
		helpTabGd.horizontalAlignment = GridData.FILL;
		helpTabGd.horizontalSpan = 2;
		Composite cHelp = new Composite(grpVlanTab, SWT.NONE);
		cHelp.setLayoutData(helpTabGd);
		cHelp.setLayout(new RowLayout(SWT.HORIZONTAL));

		// Three sample checkboxes in the states checked, unchecked, and checked plus grayed form a
		// legend for the three meanings the real checkboxes can take.
		Button helpButton = new Button(cHelp, SWT.CHECK);
		helpButton.setSelection(true);
		helpButton.setText("= " + al.bundle.getString("info.txt634"));

		helpButton = new Button(cHelp, SWT.CHECK);
		helpButton.setSelection(false);
		helpButton.setText("= " + al.bundle.getString("info.txt635"));

		helpButton = new Button(cHelp, SWT.CHECK);
		helpButton.setSelection(true);
		helpButton.setGrayed(true);
		helpButton.setText("= " + al.bundle.getString("info.txt636"));
		// Disabling the composite keeps the legend checkboxes from being clicked, so their sample
		// states stay fixed.
		cHelp.setEnabled(false);

		helpTabGd = new GridData();
		helpTabGd.grabExcessHorizontalSpace = true;
		helpTabGd.horizontalAlignment = GridData.FILL;
		helpTabGd.horizontalSpan = 2;
		Label horizontalLine = new Label(grpVlanTab, SWT.HORIZONTAL
				| SWT.SEPARATOR);
		horizontalLine.setLayoutData(helpTabGd);

		GridData vlanTabGd = new GridData();
		vlanTabGd.grabExcessVerticalSpace = true;
		vlanTabGd.verticalAlignment = GridData.FILL;

		Group grpFiltVlan = new Group(grpVlanTab, SWT.NONE);
		grpFiltVlan.setText(al.bundle.getString("info.txt198"));
		grpFiltVlan.setLayoutData(vlanTabGd);

		GridLayout filtVlanGl = new GridLayout();
		filtVlanGl.numColumns = 2;
		filtVlanGl.makeColumnsEqualWidth = false;
		filtVlanGl.horizontalSpacing = 10;
		filtVlanGl.marginHeight = 5;
		filtVlanGl.marginWidth = 5;
		grpFiltVlan.setLayout(filtVlanGl);

		GridData filtVlanGd = new GridData();
		label = new Label(grpFiltVlan, SWT.NONE);
		label.setText(al.bundle.getString("global.enable"));
		label.setLayoutData(filtVlanGd);
		filtVlanGd = new GridData();
		filtVlanGd.widthHint = 30;
		filtVlanGd.horizontalAlignment = GridData.CENTER;
		label = new Label(grpFiltVlan, SWT.NONE);
		label.setText("VID");
		label.setLayoutData(filtVlanGd);

		final ArrayList<Button> btFilVlanList = new ArrayList<Button>();
		final ArrayList<Text> txtFilVlanList = new ArrayList<Text>();

		filtVlanGd = new GridData();
		filtVlanGd.heightHint = 23;
		filtVlanGd.horizontalAlignment = GridData.CENTER;
		filtVlanGd.grabExcessHorizontalSpace = true;
		final Button btFilVlan = new Button(grpFiltVlan, SWT.CHECK);
		btFilVlan.setLayoutData(filtVlanGd);
		btFilVlanList.add(btFilVlan);
		// Gives the checkbox three states in Change mode: a checked box clicked becomes checked
		// and grayed, a grayed box clicked becomes unchecked, and an unchecked box clicked becomes
		// checked. In Add mode it toggles between checked and unchecked only, and in Remove mode
		// every click forces it back to unchecked.
		btFilVlan.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (btOpRemove.getSelection() == false) {
					if (((Button) e.widget).getSelection() == true) {
						((Button) e.widget).setGrayed(false);
					} else if (!((Button) e.widget).getSelection()
							&& !((Button) e.widget).getGrayed()
							&& btOpChange.getSelection()) {
						((Button) e.widget).setGrayed(true);
						((Button) e.widget).setSelection(true);
					} else if (!((Button) e.widget).getSelection()
							&& ((Button) e.widget).getGrayed()) {
						((Button) e.widget).setGrayed(false);
						((Button) e.widget).setSelection(false);
					}
				} else {
					((Button) e.widget).setGrayed(false);
					((Button) e.widget).setSelection(false);
				}
			}
		});
		filtVlanGd = new GridData();
		filtVlanGd.widthHint = 30;
		final Text txtFilVlan = new Text(grpFiltVlan, SWT.BORDER);
		txtFilVlan.setLayoutData(filtVlanGd);
		// Accepts VIDs 0 to 4095; a number outside that range or any non-numeric text shows an
		// error box and resets the field to "0".
		txtFilVlan.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				try {
					int vid = Integer.parseInt(txtFilVlan.getText());
					if (vid > 4095 || vid < 0) {
						MessageBox mb = new MessageBox(shell,
								SWT.ICON_ERROR);
						mb.setText(al.bundle.getString("global.error"));
						mb.setMessage(al.bundle.getString("info.txt199"));
						mb.open();
						// This setText fires modifyText again with "0", which passes the check, so
						// the second call stores "0" as the "VID" data.
						txtFilVlan.setText("0");
					}
					txtFilVlan.setData("VID", txtFilVlan.getText());
				} catch (NumberFormatException ne) {
					// An empty field is tolerated while typing, since parseInt fails on it; Send
					// turns a blank field into "0" before reading it.
					if (!txtFilVlan.getText().equals("")) {
						MessageBox mb = new MessageBox(shell,
								SWT.ICON_ERROR);
						mb.setText(al.bundle.getString("global.error"));
						mb.setMessage(al.bundle.getString("info.txt199"));
						mb.open();
						txtFilVlan.setText("0");
					}
				}
			}
		});
		// Setting the text after the listener is attached runs the validation once, so the "VID"
		// data starts out as "0".
		txtFilVlan.setText("0");
		txtFilVlanList.add(txtFilVlan);
		grpFiltVlan.pack();

		vlanTabGd = new GridData();
		vlanTabGd.grabExcessVerticalSpace = true;
		vlanTabGd.verticalAlignment = GridData.FILL;

		Group grpVlanMemb = new Group(grpVlanTab, SWT.NONE);
		grpVlanMemb.setText(al.bundle.getString("info.txt200"));
		grpVlanMemb.setLayoutData(vlanTabGd);

		GridLayout vlanMembGl = new GridLayout();
		vlanMembGl.makeColumnsEqualWidth = false;
		vlanMembGl.marginHeight = 5;
		vlanMembGl.marginWidth = 5;
		vlanMembGl.numColumns = 11;
		grpVlanMemb.setLayout(vlanMembGl);

		// Ten numbered header labels plus the label below fill the eleven columns of the
		// membership grid, one above each checkbox created next.
		for (int i = 1; i <= 10; i++) {
			GridData vlanMembGd = new GridData();
			vlanMembGd.grabExcessHorizontalSpace = true;
			vlanMembGd.horizontalAlignment = GridData.CENTER;
			label = new Label(grpVlanMemb, SWT.CENTER);
			label.setText(i + "");
			label.setLayoutData(vlanMembGd);
		}

		GridData vlanMembGd = new GridData();
		vlanMembGd.grabExcessHorizontalSpace = true;
		vlanMembGd.horizontalAlignment = GridData.CENTER;
		label = new Label(grpVlanMemb, SWT.NONE);
		label.setText(al.bundle.getString("info.txt201"));
		label.setLayoutData(vlanMembGd);

		ArrayList<Button[]> btMembList = new ArrayList<Button[]>();
		// Indices 0 to 9 belong to the checkboxes under the labels 1 to 10, and Send maps index
		// portNo - 1 to switch port portNo; index 10 is the last column, which Send maps to port
		// 0.
		final Button btMemb[] = new Button[11];
		for (int i = 1; i <= 11; i++) {
			vlanMembGd = new GridData();
			vlanMembGd.grabExcessHorizontalSpace = true;
			vlanMembGd.horizontalAlignment = GridData.CENTER;
			vlanMembGd.heightHint = 23;
			btMemb[i - 1] = new Button(grpVlanMemb, SWT.CHECK);
			btMemb[i - 1].setLayoutData(vlanMembGd);
			// Same three-state rule as the enable checkbox, so a grayed membership box means that
			// this port's bit is left unchanged on the devices.
			btMemb[i - 1].addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					if (btOpRemove.getSelection() == false) {
						if (((Button) e.widget).getSelection() == true) {
							((Button) e.widget).setGrayed(false);
						} else if (!((Button) e.widget).getSelection()
								&& !((Button) e.widget).getGrayed()
								&& btOpChange.getSelection()) {
							((Button) e.widget).setGrayed(true);
							((Button) e.widget).setSelection(true);
						} else if (!((Button) e.widget).getSelection()
								&& ((Button) e.widget).getGrayed()) {
							((Button) e.widget).setGrayed(false);
							((Button) e.widget).setSelection(false);
						}
					} else {
						((Button) e.widget).setGrayed(false);
						((Button) e.widget).setSelection(false);
					}
				}
			});
		}
		btMembList.add(btMemb);

		grpVlanTab.pack();

		// Switching to Add removes the gray "keep" state from every membership box while keeping
		// their check marks, and checks the enable box, because the tri-state listener produces
		// gray only in Change mode.
		btOpAddNew.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				for (Button button : btMemb) {
					button.setGrayed(false);
				}
				btFilVlan.setGrayed(false);
				btFilVlan.setSelection(true);
			}
		});
		// Switching to Remove clears every checkbox, so Send writes "0" to the slot's enable flag
		// and to every membership bit, and the VID is written as "0".
		btOpRemove.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				for (Button button : btMemb) {
					button.setGrayed(false);
					button.setSelection(false);
				}
				btFilVlan.setGrayed(false);
				btFilVlan.setSelection(false);
			}
		});

		shellGd = new GridData();
		shellGd.grabExcessVerticalSpace = true;
		shellGd.horizontalAlignment = GridData.FILL;
		shellGd.horizontalSpan = 2;
		final Group grpAction = new Group(shell, SWT.NONE);
		grpAction.setLayoutData(shellGd);

		GridLayout actionGl = new GridLayout();
		actionGl.numColumns = 2;
		actionGl.makeColumnsEqualWidth = true;
		actionGl.horizontalSpacing = 15;
		actionGl.marginHeight = 5;
		actionGl.marginWidth = 5;
		grpAction.setLayout(actionGl);

		GridData actionGd = new GridData();
		actionGd.grabExcessHorizontalSpace = true;
		actionGd.horizontalAlignment = GridData.FILL;
		final Button btSend = new Button(grpAction, SWT.PUSH);
		btSend.setText(al.bundle.getString("bt.1"));
		btSend.setLayoutData(actionGd);

		actionGd = new GridData();
		actionGd.grabExcessHorizontalSpace = true;
		actionGd.horizontalAlignment = GridData.FILL;
		final Button btClose = new Button(grpAction, SWT.PUSH);
		btClose.setText(al.bundle.getString("global.buttonClose"));
		btClose.setLayoutData(actionGd);

		// Parallel lists of log texts and colours, same index for the same row, filled by the
		// Filter button from the table and cleared by each Send so that the next Filter click
		// copies the new run.
		final ArrayList<String> msgAll = new ArrayList<String>();
		final ArrayList<Color> colorAll = new ArrayList<Color>();
		btSend.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The replaceAll check also catches text made only of spaces; the validator
				// rejects such text as non-numeric and resets it, so here it mainly covers an
				// empty field.
				if (txtFilVlan.getText().replaceAll(" ", "").equals("")) {
					txtFilVlan.setText("0");
				}
				// Disabling the inputs and Send stops a second run from starting and stops the
				// settings from changing while the worker uses its copies.
				groupTree.setEnabled(false);
				grpOperation.setEnabled(false);
				grpFiltVlan.setEnabled(false);
				grpVlanMemb.setEnabled(false);
				btSend.setEnabled(false);
				// The Close button's label doubles as the running flag: its listener compares the
				// label with this text to decide between stopping the worker and closing the
				// dialog.
				btClose.setText(al.bundle.getString("info.txt205"));
				// Each Send starts with an empty log and a progress bar at zero.
				tableLog[0].clearAll();
				tableLog[0].removeAll();
				progressBar[0].setSelection(0);
				msgAll.clear();
				colorAll.clear();

				// Widget state is copied into final locals here on the UI thread, because SWT
				// throws if the worker thread reads widgets directly.
				final boolean addNewVlan = btOpAddNew.getSelection();
				final boolean btFilVlanSelection = btFilVlan.getSelection();
				// A grayed enable box means keep the device's current VF value; this flag is true
				// even if the box is grayed and unchecked.
				final boolean btFilVlanSave = btFilVlan.getGrayed();
				final String txtFilVid = txtFilVlan.getText();
				// Remove writes VID "0" into the matched slot, while Add and Change write the
				// typed VID; txtFilVid, the typed value, is still what the slot search compares
				// against.
				final String txtFilVidSet[] = new String[1];
				if (btOpRemove.getSelection()) {
					txtFilVidSet[0] = "0";
				} else {
					txtFilVidSet[0] = txtFilVlan.getText();
				}
				final boolean btMembSelection[] = new boolean[11];
				final boolean btMembSave[] = new boolean[11];
				for (int i = 0; i < btMemb.length; i++) {
					if (btMemb[i].getSelection()) {
						btMembSelection[i] = true;
					} else {
						btMembSelection[i] = false;
					}
					// A membership bit is kept only when its box is both checked and grayed, which
					// is the third state of the tri-state rule.
					if (btMemb[i].getSelection() && btMemb[i].getGrayed()) {
						btMembSave[i] = true;
					} else {
						btMembSave[i] = false;
					}
				}

				final ArrayList<DevicesLogicTree.TreeNode> childDeviceNodesList = new ArrayList<DevicesLogicTree.TreeNode>();
				// Only a single, undisposed tree item carrying a "node" data object is expanded;
				// otherwise the device list stays empty and the worker just resets the controls.
				if (nmpTree.getSelection() != null
						&& nmpTree.getSelectionCount() == 1
						&& nmpTree.getSelection()[0] != null
						&& !nmpTree.getSelection()[0].isDisposed()
						&& nmpTree.getSelection()[0].getData("node") != null) {
					((DevicesLogicTree.TreeNode) nmpTree.getSelection()[0].getData("node"))
							.getChildDeviceNodesList(childDeviceNodesList);
				}
				// Runs the per-device loop off the UI thread so that the 4-second waits and
				// network sends do not freeze the dialog.
				thread[0] = new Thread(new Runnable() {
					@Override
					public void run() {
						final int progressBarMaxValue[] = new int[1];
						progressBarMaxValue[0] = childDeviceNodesList.size();
						// syncExec waits until the UI thread has set the maximum, so the
						// increments below never run ahead of it; with zero devices the maximum is
						// 0.
						progressBar[0].getDisplay().syncExec(new Runnable() {
							@Override
							public void run() {
								progressBar[0].setMaximum(progressBarMaxValue[0]);
							}
						});
						for (int x = 0; x < childDeviceNodesList.size(); x++) {
							final DeviceObject device = childDeviceNodesList
									.get(x).getDeviceObject();
							// Nodes without a device object are skipped without a log row or a
							// progress step, so the bar may not reach its maximum.
							if (device != null) {
								if (device.getDeviceStatus() == DeviceTypeAndStatus.STATUS_OK) {
									String articleNumber = device.getUdpData(
											"M", "ARTNO");
									// The article number read from the device's "M" data decides
									// how many ports are written and how each port maps to a
									// membership bit.
									int portCount = Switch
											.getPortCount(articleNumber);
									int vlanIndex = -1;
									// An array is used so that the log runnable created later,
									// which must capture a final variable, can read the result of
									// the search.
									final boolean existAndEnabled[] = new boolean[1];
									if (addNewVlan) {
										int firstDisabledVlanIndex = -1;
										int firstDisabledVlanIndexWithNoPortmembership = -1;
										// Does the VLAN already exist and is it
										// enabled ?
										for (int i = 1; i <= 16; i++) {
											// A slot counts as an existing match only when its VF
											// flag is "1" and its VID string equals the typed text
											// exactly, so "010" does not match "10".
											if (device
													.getUdpData("V",
															"VF" + i)
													.equals("1")
													&& device
															.getUdpData("V",
																	"VID" + i)
															.equals(txtFilVid)) {
												existAndEnabled[0] = true;
												break;
											}
										}
										// Search for a free VLAN slot
										// Free VLAN slot means it is disabled
										// and its port membership contains only
										// zero values
										if (existAndEnabled[0] == false) {
											// Only reached when no enabled slot already carries
											// the VID; a match leaves vlanIndex at -1, which is
											// later logged as its own error.
											for (int i = 1; i <= 16; i++) {
												if (device
														.getUdpData(
																"V",
																"VF"
																		+ i)
														.equals("0")) {
													// Remembers the first disabled slot as a fallback in
													// case no disabled slot has all of its membership
													// bits cleared.
													if (firstDisabledVlanIndex == -1) {
														firstDisabledVlanIndex = i;
													}
													boolean portMembers = false;
													// Checks keys 1 to portCount + 1 directly, without
													// the port-to-bit mapping; with portCount 8 it reads
													// PMVi_1 to PMVi_9 and stops at the first value that
													// is not "0".
													for (int j = 1; j <= (portCount + 1); j++) {
														if (!device
																.getUdpData(
																		"V",
																		"PMV"
																				+ i
																				+ "_"
																				+ j)
																.equals("0")) {
															portMembers = true;
															break;
														}
													}
													if (portMembers == false
															&& firstDisabledVlanIndexWithNoPortmembership == -1) {
														firstDisabledVlanIndexWithNoPortmembership = i;
													}

													// Once a fully empty disabled slot is found, the
													// fallback has always been found too, so the scan
													// can stop early.
													if (firstDisabledVlanIndex != -1
															&& firstDisabledVlanIndexWithNoPortmembership != -1) {
														break;
													}
												}
											}
										}
										// Prefers an empty disabled slot. Example: slots 2 and 5
										// are disabled, slot 2 has PMV2_3 = "1" and slot 5 has
										// only zeros, so vlanIndex becomes 5; if slot 5 also had a
										// member, vlanIndex would be 2.
										if (firstDisabledVlanIndexWithNoPortmembership <= 16
												&& firstDisabledVlanIndexWithNoPortmembership != -1) {
											vlanIndex = firstDisabledVlanIndexWithNoPortmembership;
										} else if (firstDisabledVlanIndex <= 16
												&& firstDisabledVlanIndex != -1) {
											vlanIndex = firstDisabledVlanIndex;
										}
									} else {
										// Change and Remove take the first slot whose VID equals
										// the typed text, whether that slot is enabled or not.
										for (int i = 1; i <= 16; i++) {
											if (device
													.getUdpData("V",
															"VID" + i)
													.equals(txtFilVid)) {
												vlanIndex = i;
												break;
											}
										}
									}

									// A slot index from 1 to 16 means a write can go ahead; -1
									// means no slot fitted, and the branch at the end logs why.
									if (vlanIndex != -1) {
										String setData = "";
										// VF is skipped when the enable box is grayed; otherwise
										// it becomes "1" or "0" from the box's check mark.
										if (btFilVlanSave == false) {
											setData = btFilVlanSelection ? "1"
													: "0";
											device.setDeviceUdpData("V",
													"VF" + vlanIndex, setData);
										}
										// The VID is always written, even when every other field
										// is kept.
										device.setDeviceUdpData("V",
												"VID" + vlanIndex,
												txtFilVidSet[0]);
										// portNo - 1 selects among the first ten membership boxes,
										// so this loop relies on the switch reporting at most ten
										// ports.
										for (int portNo = 1; portNo <= portCount; portNo++) {
											// Bit numbers below 8 go to PMV keys, higher ones to
											// EPMV keys with 8 subtracted; for slot 3, bit 5
											// becomes PMV3_5 and bit 10 becomes EPMV3_2.
											if (Switch
													.getPortVlanMemberBitNo(
															articleNumber,
															portNo) < 8) {
												if (btMembSave[portNo - 1] == false) {
													device.setDeviceUdpData(
															"V",
															"PMV"
																	+ vlanIndex
																	+ "_"
																	+ Switch.getPortVlanMemberBitNo(
																			articleNumber,
																			portNo),
															btMembSelection[portNo - 1] ? "1"
																	: "0");
												}
											} else {
												if (btMembSave[portNo - 1] == false) {
													device.setDeviceUdpData(
															"V",
															"EPMV"
																	+ vlanIndex
																	+ "_"
																	+ (Switch
																			.getPortVlanMemberBitNo(
																					articleNumber,
																					portNo) - 8),
															btMembSelection[portNo - 1] ? "1"
																	: "0");
												}
											}
										}
										// the last checkbox is mapped to port 0
										if (Switch
												.getPortVlanMemberBitNo(
														articleNumber, 0) < 8) {
											// Box index 10 follows the same PMV or EPMV split,
											// using the bit number returned for port 0.
											if (btMembSave[10] == false) {
												device.setDeviceUdpData(
														"V",
														"PMV"
																+ vlanIndex
																+ "_"
																+ Switch.getPortVlanMemberBitNo(
																		articleNumber,
																		0),
														btMembSelection[10] ? "1"
																: "0");
											}
										} else {
											if (btMembSave[10] == false) {
												device.setDeviceUdpData(
														"V",
														"EPMV"
																+ vlanIndex
																+ "_"
																+ (Switch
																		.getPortVlanMemberBitNo(
																				articleNumber,
																				0) - 8),
														btMembSelection[10] ? "1"
																: "0");
											}
										}
										// This green row is added before any send, so it records
										// that the values were set locally; the rows added after
										// the send report its outcome.
										tableLog[0].getDisplay().syncExec(
												new Runnable() {
													@Override
													public void run() {
														TableItem item = new TableItem(
																tableLog[0],
																SWT.NONE);
														item.setForeground(tableLog[0]
																.getDisplay()
																.getSystemColor(
																		SWT.COLOR_DARK_GREEN));
														item.setText(device
																.getDeviceAddress()
																+ ": "
																+ al.bundle
																		.getString("msg.txt32"));
													}
												});
										// Only the "V" frame built from the edited device data is
										// sent first; the returned code selects the branch below.
										DeviceSelvevioUdpGetSetData sender = new DeviceSelvevioUdpGetSetData(
												device);
										int returnCode = sender
												.sendDeviceFrameSettings("V",
														device.getDeviceUdpDataSendFrame("V"));
										// fall back to the "M" frame if
										// sending the "V" frame fails
										returnCode = returnCode == -1 ? sender
												.sendDeviceFrameSettings("M",
														device.getDeviceUdpDataSendFrame("M"))
												: returnCode;
										// A code of -1 from both sends leads to the verification
										// path; any other code is reported in red through
										// resolveSecuredSessionResponseCode.
										if (returnCode == -1) {
											try {
												// Waits 4 seconds before the check below; if the
												// sleep is interrupted the interruption is logged
												// and the check runs at once.
												Thread.sleep(4000);
											} catch (Exception e1) {
												NmpLogManager.getLogManager()
														.debugLog(e1);
											}
											// The boolean returned here alone chooses the green or
											// red result row for this device.
											final boolean status = al
													.checkSwitchDataSend(device,
															4,
															true);
											tableLog[0].getDisplay().syncExec(
													new Runnable() {
														@Override
														public void run() {
															TableItem item = new TableItem(
																	tableLog[0],
																	SWT.NONE);
															if (status) {
																item.setForeground(tableLog[0]
																		.getDisplay()
																		.getSystemColor(
																				SWT.COLOR_DARK_GREEN));
																item.setText(device
																		.getDeviceAddress()
																		+ ": "
																		+ al.bundle
																				.getString("msg.txt37")
																		+ " "
																		+ al.bundle
																				.getString("msg.txt40"));
															} else {
																item.setForeground(tableLog[0]
																		.getDisplay()
																		.getSystemColor(
																				SWT.COLOR_RED));
																item.setText(device
																		.getDeviceAddress()
																		+ ": "
																		+ al.bundle
																				.getString("msg.txt37")
																		+ "  "
																		+ al.bundle
																				.getString("msg.txt41"));
															}
														}
													});
										} else {
											// Copied into a final local so that the log runnable
											// can capture it.
											final int returnCodeFin = returnCode;
											tableLog[0].getDisplay().syncExec(
													new Runnable() {
														@Override
														public void run() {
															TableItem item = new TableItem(
																	tableLog[0],
																	SWT.NONE);
															item.setForeground(tableLog[0]
																	.getDisplay()
																	.getSystemColor(
																			SWT.COLOR_RED));
															item.setText(device
																	.getDeviceAddress()
																	+ ": "
																	+ Switch.resolveSecuredSessionResponseCode(returnCodeFin));
														}
													});
										}
									} else {
										// The message depends on the failed case: Add with no free
										// slot, Add where the VID already exists and is enabled,
										// or Change/Remove with no slot holding that VID.
										tableLog[0].getDisplay().syncExec(
												new Runnable() {
													@Override
													public void run() {
														TableItem item = new TableItem(
																tableLog[0],
																SWT.NONE);
														if (addNewVlan) {
															if (existAndEnabled[0] == false) {
																item.setForeground(tableLog[0]
																		.getDisplay()
																		.getSystemColor(
																				SWT.COLOR_RED));
																item.setText(device
																		.getDeviceAddress()
																		+ ": "
																		+ al.bundle
																				.getString("info.txt637"));
															} else {
																item.setForeground(tableLog[0]
																		.getDisplay()
																		.getSystemColor(
																				SWT.COLOR_RED));
																item.setText(device
																		.getDeviceAddress()
																		+ ": "
																		+ al.bundle
																				.getString("info.txt638"));
															}
														} else {
															item.setForeground(tableLog[0]
																	.getDisplay()
																	.getSystemColor(
																			SWT.COLOR_RED));
															item.setText(device
																	.getDeviceAddress()
																	+ ": "
																	+ al.bundle
																			.getString("info.txt639"));
														}
													}
												});
									}
								} else {
									// Devices whose status is not STATUS_OK are logged red and
									// left untouched, with no data written or sent.
									tableLog[0].getDisplay().syncExec(
											new Runnable() {
												@Override
												public void run() {
													TableItem item = new TableItem(
															tableLog[0],
															SWT.NONE);
													item.setForeground(tableLog[0]
															.getDisplay()
															.getSystemColor(
																	SWT.COLOR_RED));
													item.setText(device
															.getDeviceAddress()
															+ ": "
															+ al.bundle
																	.getString("info.txt640"));
												}
											});
								}
								// Counts every non-null device, whether it succeeded, failed or
								// was skipped for its status.
								tableLog[0].getDisplay().syncExec(
										new Runnable() {
											@Override
											public void run() {
												progressBar[0]
														.setSelection(progressBar[0]
																.getSelection() + 1);
											}
										});
							}
						}
						// Restores the controls and the Close label once every device has been
						// handled, so Send is ready for the next run.
						groupTree.getDisplay().syncExec(new Runnable() {
							@Override
							public void run() {
								groupTree.setEnabled(true);
								grpOperation.setEnabled(true);
								grpFiltVlan.setEnabled(true);
								grpVlanMemb.setEnabled(true);
								btSend.setEnabled(true);
								btClose.setText(al.bundle
										.getString("global.buttonClose"));
							}
						});
					}
				});
				// The thread's reference is kept in thread[0] so that Close and the shell listener
				// can stop it or test whether it is alive.
				thread[0].start();
			}
		});
		// The label set by Send tells this handler whether a run is in progress, which is also the
		// only time thread[0] has been assigned.
		btClose.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (btClose.getText().equals(al.bundle.getString("info.txt205"))) {
					// Stops the worker wherever it is, so a device may have had its values set
					// locally without a send; the controls are then restored here instead of by
					// the worker.
					thread[0].stop();
					groupTree.setEnabled(true);
					grpOperation.setEnabled(true);
					grpFiltVlan.setEnabled(true);
					grpVlanMemb.setEnabled(true);
					btSend.setEnabled(true);
					btClose.setText(al.bundle.getString("global.buttonClose"));
				} else {
					// Closing raises shellClosed below, which lets the dialog go because no run is
					// in progress.
					shell.close();
				}
			}
		});

		shellGd = new GridData();
		shellGd.horizontalAlignment = GridData.FILL;
		shellGd.grabExcessHorizontalSpace = true;
		shellGd.horizontalSpan = 2;
		// Created after the Send listener that uses it, which works because the listener reads
		// progressBar[0] only when it is clicked.
		progressBar[0] = new ProgressBar(shell, SWT.SMOOTH | SWT.HORIZONTAL
				| SWT.BORDER);
		progressBar[0].setMinimum(0);
		progressBar[0].setLayoutData(shellGd);

		shellGd = new GridData();
		shellGd.horizontalAlignment = GridData.FILL;
		shellGd.grabExcessHorizontalSpace = true;
		shellGd.horizontalSpan = 2;
		shellGd.heightHint = 100;
		// A header-less single-column table serves as the run log; each row's foreground colour
		// marks success in dark green or failure in red.
		tableLog[0] = new Table(shell, SWT.BORDER);
		tableLog[0].setHeaderVisible(false);
		tableLog[0].setLayoutData(shellGd);
		tableLog[0].setLinesVisible(false);

		shellGd = new GridData();
		shellGd.horizontalAlignment = GridData.FILL;
		shellGd.grabExcessHorizontalSpace = true;
		final Button filterMessages = new Button(shell, SWT.PUSH);
		filterMessages.setText(al.bundle.getString("info.txt641"));
		filterMessages.setLayoutData(shellGd);
		// The "show" value of 1 means the next click shows only red rows and 0 means it shows all
		// rows; the value is not reset by Send.
		filterMessages.setData("show", 1);
		filterMessages.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The table is copied into msgAll and colorAll only on the first click after a
				// Send, while msgAll is empty. Later clicks redraw from that copy.
				if (msgAll.size() == 0) {
					for (TableItem item : tableLog[0].getItems()) {
						msgAll.add(item.getText());
						colorAll.add(item.getForeground());
					}
				}
				tableLog[0].clearAll();
				tableLog[0].removeAll();
				// After drawing, the flag and the label are switched so that the next click does
				// the opposite.
				if ((Integer) ((Button) e.widget).getData("show") == 1) {
					for (int i = 0; i < msgAll.size(); i++) {
						// Colours are compared with the system red, so only rows logged in
						// SWT.COLOR_RED are kept and the dark green rows are dropped.
						if (colorAll.get(i).equals(
								GuiDisplay.getDisplayInstance()
										.getSystemColor(SWT.COLOR_RED))) {
							TableItem item = new TableItem(tableLog[0],
									SWT.NONE);
							item.setText(msgAll.get(i));
							item.setForeground(colorAll.get(i));
						}
					}
					((Button) e.widget).setData("show", 0);
					((Button) e.widget).setText(al.bundle
							.getString("info.txt1062"));
				} else {
					for (int i = 0; i < msgAll.size(); i++) {
						TableItem item = new TableItem(tableLog[0], SWT.NONE);
						item.setText(msgAll.get(i));
						item.setForeground(colorAll.get(i));
					}
					((Button) e.widget).setData("show", 1);
					((Button) e.widget).setText(al.bundle
							.getString("info.txt1063"));
				}
			}
		});

		shellGd = new GridData();
		shellGd.horizontalAlignment = GridData.FILL;
		shellGd.grabExcessHorizontalSpace = true;
		final Button saveMessages = new Button(shell, SWT.PUSH);
		saveMessages.setText(al.bundle.getString("info.txt642"));
		saveMessages.setLayoutData(shellGd);
		// Saves what the table shows at that moment, so after filtering only the red rows are
		// written; an empty table opens no dialog.
		saveMessages.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (tableLog[0].getItemCount() != 0) {
					FileDialog fd = new FileDialog(shell, SWT.SAVE);
					fd.setFileName("VLAN_log.txt");
					fd.setFilterExtensions(new String[] { ".txt" });
					String path = fd.open();
					if (path != null) {
						File logFile = new File(path);
						try {
							// The "rw" mode creates the file if it does not exist and keeps
							// existing contents.
							RandomAccessFile raf = new RandomAccessFile(logFile,
									"rw");
							Writer writer = new OutputStreamWriter(
									new FileOutputStream(raf.getFD()));
							// Moving the shared file pointer to the end makes the writer append
							// after earlier logs; the stream writes through raf's descriptor and
							// so starts at this position.
							raf.seek(raf.length());
							for (int i = 0; i < tableLog[0].getItemCount(); i++) {
								// Each row becomes one line ending in "\n", written with the
								// platform's default charset, and each line is flushed as soon as
								// it is written.
								writer.write(tableLog[0].getItem(i).getText()
										+ "\n");
								writer.flush();
							}
							raf.close();
						} catch (FileNotFoundException ee) {
						} catch (IOException ee) {
						}
					}
				}
			}
		});

		// The layout is set only now, after all children and their GridData exist, and pack sizes
		// the shell to their preferred sizes.
		shell.setLayout(shellGl);
		shell.pack();
		// Catches every close, by the title bar or by Close, so that a running worker can be
		// stopped before the dialog goes away.
		shell.addShellListener(new ShellAdapter() {
			@Override
			public void shellClosed(ShellEvent e) {
				if (thread[0] != null && thread[0].isAlive()) {
					MessageBox mb = new MessageBox(shell, SWT.ICON_QUESTION
							| SWT.YES | SWT.NO);
					mb.setMessage(al.bundle.getString("info.txt643"));
					int response = mb.open();
					if (response == SWT.YES) {
						thread[0].stop();
						e.doit = true;
					} else {
						// Setting doit to false vetoes the close and leaves both the dialog and
						// the worker running.
						e.doit = false;
					}
				} else {
					e.doit = true;
				}
			}
		});
		shell.open();
		// A local event loop keeps the method from returning until the shell is disposed, while
		// still dispatching the syncExec calls from the worker.
		while (!shell.isDisposed()) {
			if (!shell.getDisplay().readAndDispatch())
				shell.getDisplay().sleep();
		}
	}
}
