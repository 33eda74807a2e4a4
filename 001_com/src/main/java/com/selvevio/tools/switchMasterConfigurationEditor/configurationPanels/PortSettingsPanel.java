/*
 * Provides an SWT editor panel for a switch's per-port settings, its traffic segmentation matrix
 * and its loop protection options, all read from and written to the UDP data frames of a
 * DeviceObject. The constructor builds the grid and pairs each editable value with a "change"
 * checkbox tagged with a frame id ("FID") and a key list ("KID"). fillConfigurationData copies
 * device values into the controls and saveConfiguration writes them back. fillChangesMap and
 * saveChangesMap mirror the change checkboxes into a shared nested map keyed by panel name, then
 * frame id, then key. Selection listeners keep the row and select-all checkboxes consistent, and
 * dispose, savePanel and the apply button all save both the map and the device data.
 */
package com.selvevio.tools.switchMasterConfigurationEditor.configurationPanels;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.device.msSwitches.Switch;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.tools.switchMasterConfigurationEditor.SwitchMasterConfigurationEditor;
import com.selvevio.tools.switchMasterConfigurationEditor.SwitchMasterConfigurationSender;

import java.util.HashMap;

import org.apache.commons.lang.ArrayUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;

/**
 * One instance owns one tab's controls; every array field below is created in the constructor and
 * stays null when the device reports no ports.
 */
public class PortSettingsPanel implements SettingsPanel{
	/**
	 * Device whose UDP data is shown at construction and written by saveConfiguration; reloadPanel
	 * can swap it for another object.
	 */
	private DeviceObject masterDevice = null;
	/**
	 * Shared change map of panel name to frame id to key to TRUE; saveChangesMap stores only TRUE
	 * entries and removes the keys of unchecked boxes.
	 */
	private HashMap<String, HashMap<String, HashMap<String, Boolean>>> masterConfigurationChanges = null;
	/**
	 * Key of this panel's entry in masterConfigurationChanges.
	 */
	private String panelName = null;
	
	/**
	 * Change checkboxes of the loop protection group: index 0 tags "LPG", index 1 tags "LPI",
	 * index 2 tags every "LPP" port key.
	 */
	private Button[] btChangeAdditional = null;
	/**
	 * Per port, 11 change checkboxes; index j lines up with the j-th value control after the port
	 * label, from alias (0) to port role (10).
	 */
	private Button[][] selectRowElement = null;
	/**
	 * Alias fields, indexed by port number minus one like every per-port array below.
	 */
	private Text[] aliasText = null;
	
	/**
	 * Per-port value controls, each array sized portCount; disabled ones are skipped by
	 * saveConfiguration, except the speed and duplex combos.
	 */
	private Button[] statusSettingsButton = null;
	private Button[] autoNegSettingsButton = null;
	private Button[] advertiseGigabitSettingsButton = null;
	private Combo[] speedSettingsCombo = null;
	private Combo[] duplexSettingsCombo = null;
	private Combo[] flowCtrlSettingsCombo = null;
	private Button[] autoMdiSettingsButton = null;
	private Combo[] mdiMdixSettingsCombo = null;
	private Button[] fefSettingsButton = null;
	private Combo[] portRoleCombo = null;
	
	/**
	 * Traffic segmentation cells as [source port - 1][destination port - 1]; diagonal cells are
	 * created but disabled.
	 */
	private Button[][] tsSettingsButton = null;
	/**
	 * Change checkboxes with the same shape as tsSettingsButton, one per matrix cell.
	 */
	private Button[][] selectRowElementTsSettings = null;
	
	/**
	 * Loop protection controls, enabled only when the device's "L" frame has SF2_23 equal to "1".
	 */
	private Button enLoopProtectionBt = null;
	private Text testIntervalTxt = null;
	private Button[] loopProtctionEnPortBt = null;
	
	/**
	 * Parsed from the "U" frame's PVIDX key, 0 when that frame is missing or the value is not an
	 * integer; port roles need at least 3, traffic segmentation at least 2.
	 */
	private int pvidx = 0;

	/**
	 * Builds the whole panel inside a ScrolledComposite on mainControl and then loads the master
	 * device's values. When the port count is 0, only the empty scrolled area is created. When
	 * disablePanelActions is true, the apply button is left out.
	 */
	public PortSettingsPanel(String panelName, Composite mainControl, DeviceObject orginalDevice, DeviceObject masterDevice, HashMap<String, HashMap<String, HashMap<String, Boolean>>> masterConfigurationChanges
			, boolean disablePanelActions) {
		
		this.panelName = panelName;		
		this.masterDevice = masterDevice;
		this.masterConfigurationChanges = masterConfigurationChanges;
		
		
		// mainControl gets one column: the scrolled settings area on top and, when ports exist,
		// the action panel below it.
		mainControl.setLayout(new GridLayout(1, true));
		ScrolledComposite scrolledComposite = new ScrolledComposite (mainControl, SWT.V_SCROLL | SWT.H_SCROLL);
		scrolledComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		final Composite parentControl = new Composite(scrolledComposite, SWT.NONE);


		Label l;
		
		
		// The article number decides the port count and is passed to every Switch helper that
		// decides which controls are enabled.
		String articleNumber = masterDevice.getUdpData("M", "ARTNO");
		String firmwareVersion = masterDevice.getUdpData("M", "SREV");
		final int portCount = Switch.getPortCount(articleNumber);
		// Without a "U" frame the index text is "0", so pvidx ends at 0 and the features that
		// depend on the "U" frame stay disabled.
		String tmpIndex = (masterDevice.checkDeviceUdpDataFrame("U") ? masterDevice.getUdpData("U", "PVIDX") : "0");
		
		pvidx = 0;
		// A value that does not parse leaves pvidx at 0 instead of aborting the panel.
		try {
			pvidx = Integer.parseInt(tmpIndex);
		} catch (Exception e) {
			//do nothing
		}
		
		// Everything below needs at least one port; with none, the field arrays stay null.
		if (portCount > 0) {
			ApplicationLogic al = ApplicationLogic.getApplicationLogicInstance();
			// Twelve columns: a port row is a change-checkbox row (row select plus 11 element
			// boxes) followed by a value row (port label plus 11 value controls).
			GridLayout parentControlLayout = new GridLayout();
			parentControlLayout.numColumns = 12;
			parentControlLayout.makeColumnsEqualWidth = false;
			parentControlLayout.horizontalSpacing = 0;
			parentControlLayout.verticalSpacing = 8;
			parentControl.setLayout(parentControlLayout);		
			
			
			// Header texts for the value row: port label, alias, status, autoneg, advertise
			// gigabit, speed, duplex, flow control, MDI/MDIX, FEF and port role, which is 11 texts
			// for 12 columns.
			String[] labels = new String[] {
					al.bundle.getString("info.txt151"), 
					al.bundle.getString("info.txt243"), 
					al.bundle.getString("global.status"), 
					al.bundle.getString("info.txt107"), 
					al.bundle.getString("info.txt261"), 
					al.bundle.getString("info.txt105"), 
					al.bundle.getString("info.txt106"), 
					al.bundle.getString("info.txt260"), 
					"MDI/MDIX", 
					"FEF", 
					al.bundle.getString("info.txt487")};
			for (int i = 0; i < labels.length; i++) {
				GridData grpGd = new GridData();
				grpGd.grabExcessHorizontalSpace = true;
				grpGd.horizontalAlignment = GridData.CENTER;
				// The "MDI/MDIX" header spans both the auto-MDI checkbox and the MDI/MDIX combo,
				// bringing the header row to 12 columns.
				if (i == 8) {
					grpGd.horizontalSpan = 2;
				}
				l = new Label(parentControl, SWT.NONE);
				l.setText(labels[i]);
				l.setLayoutData(grpGd);
			}

			// A separator spanning all 12 columns splits the header from the first port.
			GridData grpGd = new GridData();
			grpGd.grabExcessHorizontalSpace = true;
			grpGd.horizontalAlignment = SWT.FILL;
			grpGd.horizontalSpan = 12;
			l = new Label(parentControl, SWT.SEPARATOR | SWT.HORIZONTAL);
			l.setLayoutData(grpGd);
			
			
			// A one-element final array lets the anonymous listeners below refer to the select-all
			// button, which is only created later in the action panel.
			final Button[] selectAllParameters = new Button[1];
			// Row-select checkboxes, one per port, placed in the first column of each change row.
			final Button[] selectRow = new Button[portCount];
			
			// Eleven change checkboxes per port, one over each value control in the row below.
			selectRowElement = new Button[portCount][11];
			
			// Row-select checkboxes and per-cell change checkboxes for the traffic segmentation
			// matrix.
			final Button[] selectRowTs = new Button[portCount];
			selectRowElementTsSettings = new Button[portCount][portCount];
			
			aliasText = new Text[portCount];
			statusSettingsButton = new Button[portCount];
			autoNegSettingsButton = new Button[portCount];
			advertiseGigabitSettingsButton = new Button[portCount];
			speedSettingsCombo = new Combo[portCount];
			duplexSettingsCombo = new Combo[portCount];
			flowCtrlSettingsCombo = new Combo[portCount];
			autoMdiSettingsButton = new Button[portCount];
			mdiMdixSettingsCombo = new Combo[portCount];
			fefSettingsButton = new Button[portCount];
			portRoleCombo = new Combo[portCount];
			
			// Ports are numbered from 1, so every array access uses i - 1.
			for (int i = 1; i <= portCount; i++) {
				// A final copy of the port number for the listeners, which run after the loop has
				// finished.
				final int portNoFin = i;
				
				
				grpGd = new GridData();
				grpGd.horizontalAlignment = SWT.FILL;
				grpGd.grabExcessHorizontalSpace = true;
				selectRow[i - 1] = new Button(parentControl, SWT.CHECK);
				
				selectRow[i - 1].setText(al.bundle.getString("info.txt1145") + "    ");
				selectRow[i - 1].setLayoutData(grpGd);
				selectRow[i - 1].setBackground(parentControl.getDisplay().getSystemColor(SWT.COLOR_GRAY));
				selectRow[i - 1].setForeground(parentControl.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
				
				// The 11 element checkboxes fill columns 2 to 12 of the change row, directly above
				// alias through port role.
				for (int j = 0; j < 11; j++) {
					grpGd = new GridData();
					grpGd.horizontalAlignment = SWT.FILL;
					grpGd.grabExcessHorizontalSpace = true;
					selectRowElement[i - 1][j] = new Button(parentControl, SWT.CHECK);
					selectRowElement[i - 1][j].setText(al.bundle.getString("info.txt1140") + "    ");
					selectRowElement[i - 1][j].setLayoutData(grpGd);
					selectRowElement[i - 1][j].setBackground(parentControl.getDisplay().getSystemColor(SWT.COLOR_GRAY));
					selectRowElement[i - 1][j].setForeground(parentControl.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
					
					// The listener also runs when fillChangesMap calls notifyListeners while
					// restoring saved selections.
					selectRowElement[i - 1][j].addSelectionListener(new SelectionAdapter() {
						@Override
						public void widgetSelected(SelectionEvent e) {
							// When a box is checked, every port's row checkbox is recomputed as
							// the AND of its 11 elements, not just this port's row.
							if(((Button)e.widget).getSelection()) {
								int rowCounter = 0;
								for (Button[] row : selectRowElement) {
									boolean selection  = true;
									for (Button button : row) {
										selection &= button.getSelection();
									}
									selectRow[rowCounter++].setSelection(selection);
								}
								// Select-all becomes the AND of all port row boxes, all
								// segmentation row boxes and the three loop protection change
								// boxes.
								boolean selection  = true;
								for (Button button : selectRow) {
									selection &= button.getSelection();
								}
								for (Button button : selectRowTs) {
									selection &= button.getSelection();
								}
								for (Button button : btChangeAdditional) {
									selection &= button.getSelection();
								}
								selectAllParameters[0].setSelection(selection);
							}
							else  {
								// Unchecking one element makes both ANDs false, so only this row's
								// box and select-all need clearing.
								selectRow[portNoFin - 1].setSelection(false);
								selectAllParameters[0].setSelection(false);
							}
						}
					});
				}
				
				// Checking or unchecking a row copies its state to all 11 elements with
				// setSelection, which does not fire their listeners, and then recomputes
				// select-all.
				selectRow[i - 1].addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						for (Button button : selectRowElement[portNoFin - 1]) {
							button.setSelection(selectRow[portNoFin - 1].getSelection());
						}
						boolean selection  = true;
						for (Button button : selectRow) {
							selection &= button.getSelection();
						}
						for (Button button : selectRowTs) {
							selection &= button.getSelection();
						}
						for (Button button : btChangeAdditional) {
							selection &= button.getSelection();
						}
						selectAllParameters[0].setSelection(selection);
					}
				});
				
				
				
				grpGd = new GridData();
				l = new Label(parentControl, SWT.NONE);
				// The port label shows the number followed by the connector from Switch, as in "3
				// [" + connector + "]".
				l.setText(i + " [" + Switch.getPortConnector(articleNumber, i) + "]");
				l.setLayoutData(grpGd);
								
				grpGd = new GridData();
				grpGd.widthHint = 130;
				aliasText[i - 1] = new Text(parentControl, SWT.BORDER);
				// The alias is limited to 21 characters. Its enable state comes from Switch and
				// also decides whether saveConfiguration writes it.
				aliasText[i - 1].setTextLimit(21);
				aliasText[i - 1].setLayoutData(grpGd);
				aliasText[i - 1].setEnabled(Switch.enablePortAliasText(masterDevice));
				
				//Update change table
				selectRowElement[i - 1][0].setData("FID", "U");
				// Each change checkbox carries the frame id and keys that saveChangesMap and
				// fillChangesMap use; the alias key is "PA" plus the port number, for example
				// "PA3".
				selectRowElement[i - 1][0].setData("KID", new String[]{"PA" + i});
				
				
				grpGd = new GridData();
				statusSettingsButton[i - 1] = new Button(parentControl, SWT.CHECK);
				statusSettingsButton[i - 1].setText(al.bundle.getString("global.enable"));
				statusSettingsButton[i - 1].setLayoutData(grpGd);
				statusSettingsButton[i - 1].setEnabled(Switch.enablePortStatusButton(articleNumber, i));
				
				//Update change table
				selectRowElement[i - 1][1].setData("FID", "M");
				// Ports 1 to 8 use "PS" and higher ports use "EPS", each followed by
				// Switch.getPortBit; saveConfiguration builds the same keys.
				selectRowElement[i - 1][1].setData("KID", i <= 8 ? new String[]{"PS" + Switch.getPortBit(articleNumber, i)} : new String[]{"EPS" + Switch.getPortBit(articleNumber, i)});
				
				
				grpGd = new GridData();
				autoNegSettingsButton[i - 1] = new Button(parentControl, SWT.CHECK);
				autoNegSettingsButton[i - 1].setText(al.bundle.getString("global.enable"));
				autoNegSettingsButton[i - 1].setLayoutData(grpGd);
				// Autoneg is enabled if Switch allows it or if the port's speed list contains
				// "1000"; otherwise it is forced unchecked and disabled.
				if (Switch.enablePortAutonegotiationButton(articleNumber, i)
						|| ArrayUtils.contains(Switch.getPortSpeed(articleNumber, i, masterDevice), "1000")) {
					autoNegSettingsButton[i - 1].setEnabled(true);
				}
				else {
					autoNegSettingsButton[i - 1].setSelection(false);
					autoNegSettingsButton[i - 1].setEnabled(false);
				}
				
				//Update change table
				selectRowElement[i - 1][2].setData("FID", "M");
				// The same split as status: "AN" plus the bit for ports up to 8, "EAN" plus the
				// bit above.
				selectRowElement[i - 1][2].setData("KID", i <= 8 ? new String[]{"AN" + Switch.getPortBit(articleNumber, i)} : new String[]{"EAN" + Switch.getPortBit(articleNumber, i)});	
				
				
				grpGd = new GridData();
				grpGd.horizontalAlignment = GridData.CENTER;
				advertiseGigabitSettingsButton[i - 1] = new Button(parentControl, SWT.CHECK);
				advertiseGigabitSettingsButton[i - 1].setText(al.bundle.getString("info.txt668"));
				advertiseGigabitSettingsButton[i - 1].setLayoutData(grpGd);
				// Advertise gigabit is enabled from the device, article number, port and firmware
				// revision; its change key is "AGF" plus the port number.
				advertiseGigabitSettingsButton[i - 1].setEnabled(Switch.enablePortAdvertiseGigabitButton(masterDevice, articleNumber, i, firmwareVersion));
				
				//Update change table
				selectRowElement[i - 1][3].setData("FID", "U");
				selectRowElement[i - 1][3].setData("KID", new String[]{"AGF" + i});
				
				
				grpGd = new GridData();
				grpGd.widthHint = 60;
				speedSettingsCombo[i - 1] = new Combo(parentControl, SWT.BORDER | SWT.READ_ONLY);
				speedSettingsCombo[i - 1].setLayoutData(grpGd);
				speedSettingsCombo[i - 1].setItems(Switch.getPortSpeed(articleNumber, i, masterDevice));
				// The speed combo is enabled only if Switch allows it, and then only while autoneg
				// is unchecked; a disabled autoneg box does not block it. For example, allowed
				// with autoneg enabled and checked gives disabled, and allowed with autoneg
				// disabled gives enabled.
				speedSettingsCombo[i - 1].setEnabled((Switch.enablePortSpeedCombo(articleNumber, i) ? (autoNegSettingsButton[i - 1].isEnabled() ? !autoNegSettingsButton[i - 1].getSelection() : true) : false));
				// Index 0 is a placeholder until fillConfigurationData selects the device value.
				speedSettingsCombo[i - 1].select(0);
				
				//Update change table
				selectRowElement[i - 1][4].setData("FID", "M");
				// One change checkbox covers both speed keys, "SS"/"GSS" for ports up to 8 or
				// "ESS"/"GESS" above, because saveConfiguration always writes both.
				selectRowElement[i - 1][4].setData("KID", i <= 8 ? new String[]{"SS" + Switch.getPortBit(articleNumber, i), "GSS" + Switch.getPortBit(articleNumber, i)} : new String[]{"ESS" + Switch.getPortBit(articleNumber, i), "GESS" + Switch.getPortBit(articleNumber, i)});
				
				
				grpGd = new GridData();
				grpGd.widthHint = 60;
				duplexSettingsCombo[i - 1] = new Combo(parentControl, SWT.BORDER | SWT.READ_ONLY);
				duplexSettingsCombo[i - 1].setLayoutData(grpGd);
				// saveConfiguration writes the selection index as the value, so HDX must stay at
				// index 0 and FDX at index 1.
				duplexSettingsCombo[i - 1].setItems(new String[]{"HDX", "FDX"});
				// Uses the same enable formula as speed, with the duplex permission from Switch.
				duplexSettingsCombo[i - 1].setEnabled((Switch.enablePortDuplexCombo(articleNumber, i) ? (autoNegSettingsButton[i - 1].isEnabled() ? !autoNegSettingsButton[i - 1].getSelection() : true) : false));
				duplexSettingsCombo[i - 1].select(0);
				
				//Update change table
				selectRowElement[i - 1][5].setData("FID", "M");
				selectRowElement[i - 1][5].setData("KID", i <= 8 ? new String[]{"DUS" + Switch.getPortBit(articleNumber, i)} : new String[]{"EDUS" + Switch.getPortBit(articleNumber, i)});
				
				
				// Toggling autoneg re-enables speed and duplex only when it is unchecked and
				// Switch still allows each combo.
				autoNegSettingsButton[i - 1].addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						speedSettingsCombo[portNoFin - 1].setEnabled((!autoNegSettingsButton[portNoFin - 1].getSelection() & Switch.enablePortSpeedCombo(articleNumber, portNoFin)));
						duplexSettingsCombo[portNoFin - 1].setEnabled((!autoNegSettingsButton[portNoFin - 1].getSelection() & Switch.enablePortDuplexCombo(articleNumber, portNoFin)));
					}
				});
				
				
				grpGd = new GridData();
				grpGd.horizontalAlignment = GridData.CENTER;
				flowCtrlSettingsCombo[i - 1] = new Combo(parentControl, SWT.BORDER | SWT.READ_ONLY);
				flowCtrlSettingsCombo[i - 1].setLayoutData(grpGd);
				// Flow control has two items; saveConfiguration writes "1" for index 0 and "0" for
				// index 1.
				flowCtrlSettingsCombo[i - 1].setItems(new String[]{al.bundle.getString("info.txt668"), al.bundle.getString("info.txt669")});
				flowCtrlSettingsCombo[i - 1].select(0); 
				if (Switch.enablePortFlowCtrlCombo(masterDevice)) {
					flowCtrlSettingsCombo[i - 1].setEnabled(true);
				}
				 else {
					// With no items the combo has no selection, and because it is disabled,
					// saveConfiguration skips it.
					flowCtrlSettingsCombo[i - 1].removeAll();
					flowCtrlSettingsCombo[i - 1].setEnabled(false);
				}
				
				//Update change table
				selectRowElement[i - 1][6].setData("FID", "U");
				// The flow control change key is "FCSEF" plus the port number in the "U" frame.
				selectRowElement[i - 1][6].setData("KID", new String[]{"FCSEF" + i});
				
				
				grpGd = new GridData();
				autoMdiSettingsButton[i - 1] = new Button(parentControl, SWT.CHECK);
				autoMdiSettingsButton[i - 1].setText(al.bundle.getString("global.enable"));
				autoMdiSettingsButton[i - 1].setLayoutData(grpGd);
				// Auto MDI and the MDI/MDIX combo share one Switch test; when it fails, the box is
				// forced unchecked and disabled.
				if (Switch.enablePortAutoMdiButtonAndCombo(articleNumber, i)) {
					autoMdiSettingsButton[i - 1].setEnabled(true);
				}
				else {
					autoMdiSettingsButton[i - 1].setSelection(false);
					autoMdiSettingsButton[i - 1].setEnabled(false);
				}
				
				//Update change table
				selectRowElement[i - 1][7].setData("FID", "M");
				// Ports above 8 get an empty key list, so both change-map methods skip this
				// checkbox through their kid.length > 0 test.
				selectRowElement[i - 1][7].setData("KID", i <= 8 ? new String[]{"AC" + Switch.getPortBit(articleNumber, i)} : new String[]{});
				
				
				grpGd = new GridData();
				grpGd.widthHint = 65;
				mdiMdixSettingsCombo[i - 1] = new Combo(parentControl, SWT.BORDER | SWT.READ_ONLY);
				mdiMdixSettingsCombo[i - 1].setLayoutData(grpGd);
				// Index 0 (MDI) is saved as "1" and index 1 (MDIX) as "0".
				mdiMdixSettingsCombo[i - 1].setItems(new String[]{"MDI", "MDIX"});
				mdiMdixSettingsCombo[i - 1].select(0);
				if (Switch.enablePortAutoMdiButtonAndCombo(articleNumber, i)) {
					// The combo is usable only while auto MDI is unchecked.
					mdiMdixSettingsCombo[i - 1].setEnabled(!autoMdiSettingsButton[i - 1].getSelection());
				}
				else {
					// When the port does not support auto MDI, the combo is emptied and disabled,
					// so saveConfiguration skips it.
					mdiMdixSettingsCombo[i - 1].removeAll();
					mdiMdixSettingsCombo[i - 1].setEnabled(false);
				}
				
				//Update change table
				selectRowElement[i - 1][8].setData("FID", "M");
				// The same rule as auto MDI: "MDI" plus the bit for ports up to 8, and no keys
				// above.
				selectRowElement[i - 1][8].setData("KID", i <= 8 ? new String[]{"MDI" + Switch.getPortBit(articleNumber, i)} : new String[]{});
				
				
				// Toggling auto MDI enables the combo only when it is unchecked and Switch allows
				// MDI settings for the port.
				autoMdiSettingsButton[i - 1].addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						mdiMdixSettingsCombo[portNoFin - 1].setEnabled((!autoMdiSettingsButton[portNoFin - 1].getSelection() & Switch.enablePortAutoMdiButtonAndCombo(articleNumber, portNoFin)));
					}
				});
				
				
				grpGd = new GridData();
				grpGd.horizontalAlignment = GridData.CENTER;
				fefSettingsButton[i - 1] = new Button(parentControl, SWT.CHECK);
				fefSettingsButton[i - 1].setLayoutData(grpGd);
				// FEF enablement depends on the device, article number and port; its change key is
				// "FEFSEF" plus the port number.
				fefSettingsButton[i - 1].setEnabled(Switch.enablePortFefButton(masterDevice, articleNumber, i));
				
				//Update change table
				selectRowElement[i - 1][9].setData("FID", "U");
				selectRowElement[i - 1][9].setData("KID", new String[]{"FEFSEF" + i});
				
				
				grpGd = new GridData();
				grpGd.horizontalAlignment = GridData.CENTER;
				portRoleCombo[i - 1] = new Combo(parentControl, SWT.BORDER | SWT.READ_ONLY);
				portRoleCombo[i - 1].setLayoutData(grpGd);
				// "User" is index 0 and "Network" index 1; saveConfiguration turns them into the
				// pair PR<port>_0/PR<port>_1.
				portRoleCombo[i - 1].setItems(new String[]{"User", "Network"});
				portRoleCombo[i - 1].select(0);
				// A port role needs a "U" frame and pvidx of at least 3.
				portRoleCombo[i - 1].setEnabled(masterDevice.checkDeviceUdpDataFrame("U") && pvidx >= 3);
				
				//Update change table
				selectRowElement[i - 1][10].setData("FID", "U");
				// One checkbox covers both role keys; for port 2 these are "PR2_0" and "PR2_1".
				selectRowElement[i - 1][10].setData("KID", new String[]{"PR" + i + "_" + 0, "PR" + i + "_" + 1});				

			}
			//Update change table
			btChangeAdditional = new Button[3];
			
			l = new Label(parentControl, SWT.SEPARATOR | SWT.HORIZONTAL);
			l.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 12, 1));
			
			boolean enableControls = false;
			// Traffic segmentation is editable only with a "U" frame, pvidx of at least 2, an "L"
			// frame and SF2_21 equal to "1"; fillConfigurationData and saveConfiguration test the
			// same condition.
			if (masterDevice.checkDeviceUdpDataFrame("U") && pvidx >= 2 && masterDevice.checkDeviceUdpDataFrame("L") && masterDevice.getUdpData("L", "SF2_21").equals("1")) {
				enableControls = true;
			}
			
			final Group grpPort = new Group(parentControl, SWT.NONE);
			grpPort.setText(al.bundle.getString("portSettings.traficSegmentation"));
			grpPort.setLayoutData(new GridData(GridData.CENTER, SWT.BEGINNING, false, false, 12, 1));
			GridLayout grpPortLayout = new GridLayout();
			// One column for the row-select checkbox or source label, plus one column per
			// destination port.
			grpPortLayout.numColumns = portCount + 1;
			grpPortLayout.makeColumnsEqualWidth = true;
			grpPortLayout.horizontalSpacing = 0;
			grpPortLayout.verticalSpacing = 8;
			grpPort.setLayout(grpPortLayout);		
			
			l = new Label(grpPort, SWT.NONE);
			l.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, true, false));
			l.setText(al.bundle.getString("info.txt151"));
			l = new Label(grpPort, SWT.NONE);
			// The destination heading spans all portCount destination columns.
			l.setLayoutData(new GridData(GridData.CENTER, SWT.BEGINNING, true, false, portCount, 1));
			l.setText(al.bundle.getString("portSettings.selectedDestinationPorts"));
			
			tsSettingsButton = new Button[portCount][portCount];
			
			// Each source port adds two grid rows: its row-select checkbox with portCount change
			// checkboxes, then its label with portCount destination checkboxes.
			for (int i = 1; i <= portCount; i++) {
				final int portNoFin = i;
				
				grpGd = new GridData();
				grpGd.horizontalAlignment = SWT.FILL;
				grpGd.grabExcessHorizontalSpace = true;
				selectRowTs[i - 1] = new Button(grpPort, SWT.CHECK);
				
				selectRowTs[i - 1].setText(al.bundle.getString("info.txt1145") + "    ");
				selectRowTs[i - 1].setLayoutData(grpGd);
				selectRowTs[i - 1].setBackground(grpPort.getDisplay().getSystemColor(SWT.COLOR_GRAY));
				selectRowTs[i - 1].setForeground(grpPort.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
				
				for (int x = 0; x < portCount; x++) {
					grpGd = new GridData();
					grpGd.horizontalAlignment = SWT.FILL;
					grpGd.grabExcessHorizontalSpace = true;
					selectRowElementTsSettings[i - 1][x] = new Button(grpPort, SWT.CHECK);
					selectRowElementTsSettings[i - 1][x].setText(al.bundle.getString("info.txt1140") + "    ");
					selectRowElementTsSettings[i - 1][x].setLayoutData(grpGd);
					selectRowElementTsSettings[i - 1][x].setBackground(grpPort.getDisplay().getSystemColor(SWT.COLOR_GRAY));
					selectRowElementTsSettings[i - 1][x].setForeground(grpPort.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
				
					// Uses the same recompute logic as the port change boxes, but rebuilds the
					// segmentation row boxes from selectRowElementTsSettings.
					selectRowElementTsSettings[i - 1][x].addSelectionListener(new SelectionAdapter() {
						@Override
						public void widgetSelected(SelectionEvent e) {
							if(((Button)e.widget).getSelection()) {
								int rowCounter = 0;					
								for (Button[] row : selectRowElementTsSettings) {
									boolean selection  = true;
									for (Button button : row) {
										selection &= button.getSelection();
									}
									selectRowTs[rowCounter++].setSelection(selection);
								}
								boolean selection  = true;
								for (Button button : selectRow) {
									selection &= button.getSelection();
								}
								for (Button button : selectRowTs) {
									selection &= button.getSelection();
								}
								for (Button button : btChangeAdditional) {
									selection &= button.getSelection();
								}
								selectAllParameters[0].setSelection(selection);
							}
							else  {
								selectRowTs[portNoFin - 1].setSelection(false);
								selectAllParameters[0].setSelection(false);
							}
						}
					});
				}
				
				// A segmentation row box copies its state to that source's change cells and then
				// recomputes select-all.
				selectRowTs[i - 1].addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						for (Button button : selectRowElementTsSettings[portNoFin - 1]) {
							button.setSelection(selectRowTs[portNoFin - 1].getSelection());
						}
						boolean selection  = true;
						for (Button button : selectRow) {
							selection &= button.getSelection();
						}
						for (Button button : selectRowTs) {
							selection &= button.getSelection();
						}
						for (Button button : btChangeAdditional) {
							selection &= button.getSelection();
						}
						selectAllParameters[0].setSelection(selection);
					}
				});
				
				// Column 0 holds the source port label, so j runs to portCount inclusive and cell
				// j maps to index j - 1.
				for (int j = 0; j <= portCount; j++) {
					if (j == 0) {
						l = new Label(grpPort, SWT.NONE);
						l.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, true, false));
						l.setText(i + "");
					}
					else {
						tsSettingsButton[i - 1][j - 1] = new Button(grpPort, SWT.CHECK);
						tsSettingsButton[i - 1][j - 1].setText(j + "");
						tsSettingsButton[i - 1][j - 1].setLayoutData(new GridData(GridData.CENTER, SWT.BEGINNING, true, false));
						// The cell where the source equals the destination stays disabled, and the
						// whole matrix is disabled when the segmentation condition fails.
						tsSettingsButton[i - 1][j - 1].setEnabled((i != j) & enableControls);
					
						//Update change table
						selectRowElementTsSettings[i - 1][j - 1].setData("FID", "U");
						// The destination in the key is zero-based: source 2 and destination 3
						// give "SPM2_2".
						selectRowElementTsSettings[i - 1][j - 1].setData("KID", new String[]{"SPM" + i + "_" + (j - 1)});
					}
				}
			}
			
			loopProtctionEnPortBt = new Button[portCount];
			
			enableControls = false;
			// Loop protection needs an "L" frame with SF2_23 equal to "1"; a missing frame leaves
			// all its controls disabled.
			if (masterDevice.checkDeviceUdpDataFrame("L") && masterDevice.getUdpData("L", "SF2_23").equals("1")) {
				enableControls = true;
			}
			
			final Group grpPort2 = new Group(parentControl, SWT.NONE);
			grpPort2.setLayoutData(new GridData(GridData.CENTER, SWT.BEGINNING, false, false, 12, 1));
			
			grpPort2.setText(al.bundle.getString("loopProtection"));
			grpPortLayout = new GridLayout();
			// Three columns per line: caption, value control and its change checkbox.
			grpPortLayout.numColumns = 3;
			grpPortLayout.makeColumnsEqualWidth = true;
			grpPortLayout.horizontalSpacing = 10;
			grpPortLayout.verticalSpacing = 8;
			grpPort2.setLayout(grpPortLayout);		
			
			l = new Label(grpPort2, SWT.NONE);
			l.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, true, false));
			l.setText(al.bundle.getString("loopProtection"));
			enLoopProtectionBt = new Button(grpPort2, SWT.CHECK);
			enLoopProtectionBt.setText(al.bundle.getString("global.enable"));
			enLoopProtectionBt.setLayoutData(new GridData(GridData.CENTER, SWT.BEGINNING, true, false));
			enLoopProtectionBt.setEnabled(enableControls);
			
			btChangeAdditional[0] = new Button(grpPort2, SWT.CHECK);
			btChangeAdditional[0].setText(al.bundle.getString("info.txt1140") + "    ");
			btChangeAdditional[0].setLayoutData(grpGd);
			btChangeAdditional[0].setBackground(grpPort2.getDisplay().getSystemColor(SWT.COLOR_GRAY));
			btChangeAdditional[0].setForeground(grpPort2.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
			
			//Update change table
			btChangeAdditional[0].setData("FID", "L");
			// The global enable change box tags key "LPG" in the "L" frame.
			btChangeAdditional[0].setData("KID", new String[]{"LPG"});
			
			// This box has no row of its own, so unchecking it only clears select-all; checking it
			// still recomputes all segmentation rows and select-all.
			btChangeAdditional[0].addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					if(((Button)e.widget).getSelection()) {
						int rowCounter = 0;					
						for (Button[] row : selectRowElementTsSettings) {
							boolean selection  = true;
							for (Button button : row) {
								selection &= button.getSelection();
							}
							selectRowTs[rowCounter++].setSelection(selection);
						}
						boolean selection  = true;
						for (Button button : selectRow) {
							selection &= button.getSelection();
						}
						for (Button button : selectRowTs) {
							selection &= button.getSelection();
						}
						for (Button button : btChangeAdditional) {
							selection &= button.getSelection();
						}
						selectAllParameters[0].setSelection(selection);
					}
					else  {
						selectAllParameters[0].setSelection(false);
					}
				}
			});
			
			l = new Label(grpPort2, SWT.NONE);
			l.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, true, false));
			l.setText(al.bundle.getString("testInterval") + " (ms) [100....65535]");
			GridData gd = new GridData(GridData.CENTER, SWT.BEGINNING, true, false);
			gd.widthHint = 70;
			testIntervalTxt = new Text(grpPort2, SWT.BORDER);
			testIntervalTxt.setLayoutData(gd);
			testIntervalTxt.setEnabled(enableControls);
			
			btChangeAdditional[1] = new Button(grpPort2, SWT.CHECK);
			btChangeAdditional[1].setText(al.bundle.getString("info.txt1140") + "    ");
			btChangeAdditional[1].setLayoutData(grpGd);
			btChangeAdditional[1].setBackground(grpPort2.getDisplay().getSystemColor(SWT.COLOR_GRAY));
			btChangeAdditional[1].setForeground(grpPort2.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
			
			//Update change table
			btChangeAdditional[1].setData("FID", "L");
			// The interval change box tags key "LPI"; saveConfiguration writes the text field as
			// entered.
			btChangeAdditional[1].setData("KID", new String[]{"LPI"});
			
			btChangeAdditional[1].addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					if(((Button)e.widget).getSelection()) {
						int rowCounter = 0;					
						for (Button[] row : selectRowElementTsSettings) {
							boolean selection  = true;
							for (Button button : row) {
								selection &= button.getSelection();
							}
							selectRowTs[rowCounter++].setSelection(selection);
						}
						boolean selection  = true;
						for (Button button : selectRow) {
							selection &= button.getSelection();
						}
						for (Button button : selectRowTs) {
							selection &= button.getSelection();
						}
						for (Button button : btChangeAdditional) {
							selection &= button.getSelection();
						}
						selectAllParameters[0].setSelection(selection);
					}
					else  {
						selectAllParameters[0].setSelection(false);
					}
				}
			});
			
			l = new Label(grpPort2, SWT.NONE);
			l.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, true, false));
			l.setText(al.bundle.getString("loopProtection.portSettings"));
			Composite c = new Composite(grpPort2, SWT.NONE);
			// The per-port loop protection checkboxes sit in one nested composite with an
			// equal-width column per port.
			c.setLayout(new GridLayout(portCount, true));
			c.setLayoutData(new GridData(GridData.CENTER, SWT.BEGINNING, false, false));
			// Collects "LPP1" to "LPPn" so that a single change checkbox marks every port's loop
			// protection key.
			String[] kid_array = new String[portCount];
			for (int i = 0; i < portCount; i++) {
				loopProtctionEnPortBt[i] = new Button(c, SWT.CHECK);
				loopProtctionEnPortBt[i].setText((i + 1) + "");
				loopProtctionEnPortBt[i].setEnabled(enableControls);
				
				//Update change table
				kid_array[i] = "LPP" + (i + 1);				
			}
			
			btChangeAdditional[2] = new Button(grpPort2, SWT.CHECK);
			btChangeAdditional[2].setText(al.bundle.getString("info.txt1140") + "    ");
			btChangeAdditional[2].setLayoutData(grpGd);
			btChangeAdditional[2].setBackground(grpPort2.getDisplay().getSystemColor(SWT.COLOR_GRAY));
			btChangeAdditional[2].setForeground(grpPort2.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
			
			//Update change table
			btChangeAdditional[2].setData("FID", "L");
			// btChangeAdditional[2] carries all per-port keys; fillChangesMap checks it if any one
			// of them is marked in the map.
			btChangeAdditional[2].setData("KID", kid_array);
			
			btChangeAdditional[2].addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					if(((Button)e.widget).getSelection()) {
						int rowCounter = 0;					
						for (Button[] row : selectRowElementTsSettings) {
							boolean selection  = true;
							for (Button button : row) {
								selection &= button.getSelection();
							}
							selectRowTs[rowCounter++].setSelection(selection);
						}
						boolean selection  = true;
						for (Button button : selectRow) {
							selection &= button.getSelection();
						}
						for (Button button : selectRowTs) {
							selection &= button.getSelection();
						}
						for (Button button : btChangeAdditional) {
							selection &= button.getSelection();
						}
						selectAllParameters[0].setSelection(selection);
					}
					else  {
						selectAllParameters[0].setSelection(false);
					}
				}
			});
			
			
			// The content must be packed to its preferred size before it is handed to the scrolled
			// composite.
			parentControl.pack();
			scrolledComposite.setContent(parentControl);
			// Triples the vertical scroll step.
			scrolledComposite.getVerticalBar().setIncrement (scrolledComposite.getVerticalBar().getIncrement() * 3);
			// Every Activate event gives focus to the scrolled composite itself.
			scrolledComposite.addListener(SWT.Activate, new Listener() {
				public void handleEvent(Event e) {
					((ScrolledComposite)e.widget).setFocus();
				}				
			});
			
			//create action elements
			Composite panelAction = new Composite(mainControl, SWT.NONE);
			GridData gd_tblPortSettings2 = new GridData(GridData.FILL, GridData.FILL, true, false, 12, 1);
			panelAction.setLayoutData(gd_tblPortSettings2);
			GridLayout layout_panelAction = new GridLayout(1, true);
			panelAction.setLayout(layout_panelAction);
			
			l = new Label(panelAction, SWT.SEPARATOR | SWT.HORIZONTAL);
			l.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false, 12, 1));
			
			// The real select-all button fills the shared array slot; any listener above fired
			// before this point would dereference null.
			selectAllParameters[0] = new Button(panelAction, SWT.CHECK);
			selectAllParameters[0].setText(al.bundle.getString("info.txt1146"));
			selectAllParameters[0].setForeground(parentControl.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
			selectAllParameters[0].setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, false, false));
			// Select-all pushes its state to every element and row checkbox of both sections and
			// to the loop protection change boxes, without firing their listeners.
			selectAllParameters[0].addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					for (Button[] buttonArray : selectRowElement) {
						for (Button button : buttonArray) {
							button.setSelection(((Button)e.widget).getSelection());
						}
					}
					for (Button button : selectRow) {
						button.setSelection(((Button)e.widget).getSelection());
					}
					for (Button[] buttonArray : selectRowElementTsSettings) {
						for (Button button : buttonArray) {
							button.setSelection(((Button)e.widget).getSelection());
						}
					}
					for (Button button : selectRowTs) {
						button.setSelection(((Button)e.widget).getSelection());
					}
					for (Button button : btChangeAdditional) {
						button.setSelection(((Button)e.widget).getSelection());
					}
				}
			});
			
			l = new Label(panelAction, SWT.SEPARATOR | SWT.HORIZONTAL);
			l.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));
			
			c = new Composite(panelAction, SWT.NONE);
			c.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, false, false));
			// Two columns when the apply button is omitted, three otherwise.
			c.setLayout(new GridLayout((disablePanelActions ? 2 : 3), true));
			
			Button clearConfigurationButton = new Button(c, SWT.PUSH);
			clearConfigurationButton.setText(al.bundle.getString("info.txt721"));
			clearConfigurationButton.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));
			// Resets the controls to defaults without touching the device, then unchecks
			// select-all and fires it so every change checkbox is cleared too.
			clearConfigurationButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					clearConfigurationData(masterDevice, portCount);
					selectAllParameters[0].setSelection(false);
					selectAllParameters[0].notifyListeners(SWT.Selection, null);
					
				}
			});

			Button orginalConfigurationButton = new Button(c, SWT.PUSH);
			orginalConfigurationButton.setText(al.bundle.getString("info.txt1141"));
			orginalConfigurationButton.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));
			// Reloads the value controls from the unmodified device passed to the constructor;
			// change checkboxes keep their state.
			orginalConfigurationButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					fillConfigurationData(orginalDevice, portCount);
				}
			});
			
			if (!disablePanelActions) {
				Button applyChangesButton = new Button(c, SWT.PUSH);
				applyChangesButton.setText(al.bundle.getString("info.txt1142"));
				applyChangesButton.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));
				applyChangesButton.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						// test turns false only when the reduced-speed gigabit limit is exceeded,
						// and it blocks both saving and sending.
						boolean test = true;
						// On reduced-speed devices, ports 1 to 4 are counted. A port adds one if
						// autoneg is checked and advertise gigabit is enabled and checked, and one
						// more if its enabled speed combo shows "1000". For example, ports 1 and 2
						// advertising gigabit give 2, and port 3 fixed at 1000 makes 3, which
						// exceeds 2 and stops the apply.
						if (Switch.isPortReducedSpeedDevice(masterDevice)) {
							int gigaPortsCounter = 0;
							for (int i = 0; i < 4; i++) {
								if (autoNegSettingsButton[i].getSelection() && advertiseGigabitSettingsButton[i].isEnabled() && advertiseGigabitSettingsButton[i].getSelection()) {
									gigaPortsCounter++;
								}
								if (speedSettingsCombo[i].isEnabled() && speedSettingsCombo[i].getText().equals("1000")) {
									gigaPortsCounter++;
								}
								if (gigaPortsCounter > 2) {
									test = false;
									break;
								}
							}
						}
						if (!test) {
							MessageBox mb = new MessageBox(parentControl.getShell(), SWT.ICON_WARNING);
							mb.setText(al.bundle.getString("info.txt1061"));
							mb.setMessage(al.bundle.getString("info.txt960"));
							mb.open();
						} else if (anyChangesSelected(btChangeAdditional, selectRowElement, selectRowElementTsSettings)) {
							saveChangesMap(panelName, btChangeAdditional, selectRowElement, selectRowElementTsSettings, masterConfigurationChanges);
							saveConfiguration(masterDevice);
							new SwitchMasterConfigurationSender(parentControl.getShell(), panelName, masterDevice, masterConfigurationChanges);
						}
						else {
							MessageBox mb = new MessageBox(parentControl.getShell(), SWT.ICON_WARNING);
							mb.setText(al.bundle.getString("info.txt1061"));
							mb.setMessage(al.bundle.getString("info.txt1129"));
							mb.open();
						}
						
					}
				});
			}
		

			// Values are loaded before the change map is restored, and both happen after
			// select-all exists, because fillChangesMap fires listeners that set it.
			fillConfigurationData(masterDevice, portCount);
			fillChangesMap(panelName, btChangeAdditional, selectRowElement, selectRowElementTsSettings, masterConfigurationChanges);
			// On dispose, the tab icon shows whether any change is marked, and then the marks and
			// values are saved so they survive rebuilding the panel.
			parentControl.addDisposeListener(new DisposeListener() {
				@Override
				public void widgetDisposed(DisposeEvent e) {
					// The tab item is read from mainControl's "TabItem" data; when it is missing
					// or disposed, only the saves run.
					TabItem tabItem = (TabItem)mainControl.getData("TabItem");
					if (tabItem != null && !tabItem.isDisposed()) {
						if (anyChangesSelected(btChangeAdditional, selectRowElement, selectRowElementTsSettings)) {
							tabItem.setImage(SwitchMasterConfigurationEditor.update_indicator);
						}
						else {
							tabItem.setImage(SwitchMasterConfigurationEditor.update_indicator_disabled);
						}
					}
					saveChangesMap(panelName, btChangeAdditional, selectRowElement, selectRowElementTsSettings, masterConfigurationChanges);
					saveConfiguration(masterDevice);
				}
			});
		}
	}
	
	/**
	 * Returns true if any element checkbox of the three groups is selected; row and select-all
	 * boxes are not consulted. The breaks only stop scanning the current group once a selection is
	 * found.
	 */
	private boolean anyChangesSelected(Button[] selectAdditional, Button[][] selectRowElement, Button[][] selectRowElementTs ) {
		boolean change = false;
		for (Button button : selectAdditional) {
			if (button.getSelection()) {
				change = true;
				break;
			}
		}
		for (Button[] row : selectRowElement) {
			for (Button button : row) {
				if (button.getSelection()) {
					change = true;
					break;
				}
			}
			if (change) {
				break;
			}
		}
		for (Button[] row : selectRowElementTs) {
			for (Button button : row) {
				if (button.getSelection()) {
					change = true;
					break;
				}
			}
			if (change) {
				break;
			}
		}
		return change;
	}
	
	/**
	 * For each tagged checkbox with a frame id and non-empty keys, checks it when any of its keys
	 * maps to TRUE under its frame in this panel's entry, then fires Selection so row and
	 * select-all boxes follow. A box with two matching keys, such as the role pair, is checked and
	 * fired twice. It does nothing when the map has no entry for this panel.
	 */
	private void fillChangesMap(String panelName, Button[] selectAdditional, Button[][] selectRowElement, Button[][] selectRowElementTs, HashMap<String, HashMap<String, HashMap<String, Boolean>>> masterConfigurationChanges ) {
		//restore the change selections from the change map:
		HashMap<String, HashMap<String, Boolean>> panelChanges = null;
		
		if (masterConfigurationChanges.containsKey(panelName)) {
			panelChanges = masterConfigurationChanges.get(panelName);
		}
		if (panelChanges != null) {
			for (Button button : selectAdditional) {
				String fid = (String)button.getData("FID");
				String[] kid = (String[])button.getData("KID");
				if (fid != null && kid != null && kid.length > 0 && panelChanges.containsKey(fid)) {
					HashMap<String, Boolean> frameChanges = panelChanges.get(fid);
					for (String key : kid) {
						if (frameChanges.containsKey(key) && frameChanges.get(key)) {
							//update change settings
							button.setSelection(true);
							button.notifyListeners(SWT.Selection, null);
						}
					}
				}
			}
			for (Button[] row : selectRowElement) {
				for (Button button : row) {
					String fid = (String)button.getData("FID");
					String[] kid = (String[])button.getData("KID");
					if (fid != null && kid != null && kid.length > 0 && panelChanges.containsKey(fid)) {
						HashMap<String, Boolean> frameChanges = panelChanges.get(fid);
						for (String key : kid) {
							if (frameChanges.containsKey(key) && frameChanges.get(key)) {
								//update change settings
								button.setSelection(true);
								button.notifyListeners(SWT.Selection, null);
							}
						}
					}
				}
			}
			for (Button[] row : selectRowElementTs) {
				for (Button button : row) {
					String fid = (String)button.getData("FID");
					String[] kid = (String[])button.getData("KID");
					if (fid != null && kid != null && kid.length > 0 && panelChanges.containsKey(fid)) {
						HashMap<String, Boolean> frameChanges = panelChanges.get(fid);
						for (String key : kid) {
							if (frameChanges.containsKey(key) && frameChanges.get(key)) {
								//update change settings
								button.setSelection(true);
								button.notifyListeners(SWT.Selection, null);
							}
						}
					}
				}
			}
		}
	}
	

	/**
	 * Copies one device's values into the controls. Combo values not found among the items fall
	 * back to index 0, and speed and duplex enable states are recomputed with the constructor's
	 * formula. The port-role and matrix tests use the pvidx field read from the master device in
	 * the constructor, even when device is another object.
	 */
	private void fillConfigurationData(DeviceObject device, int portCount) {
		String articleNumber = device.getUdpData("M", "ARTNO");
		
		for (int i = 1; i <= portCount; i++) {
			aliasText[i - 1].setText(Switch.getPortAlias_Settings(device, i));
			statusSettingsButton[i - 1].setSelection(Switch.getPortStatus_Settings(device, articleNumber, i));
			// Autoneg is loaded only on ports where the autoneg box is enabled. The enable state
			// of speed and duplex follows the same test.
			if (autoNegSettingsButton[i - 1].isEnabled()) {
				autoNegSettingsButton[i - 1].setSelection(Switch.getPortAutoNegotiation_Settings(device, articleNumber, i));
			}
			advertiseGigabitSettingsButton[i - 1].setSelection(Switch.getPortAdvertiseGigabit_Settings(device, i));
			// The device's speed text is looked up in the combo items: a value found at index 1
			// selects 1, and a value not in the list selects 0.
			speedSettingsCombo[i - 1].select(speedSettingsCombo[i - 1].indexOf(Switch.getPortSpeed_Settings(device, articleNumber, i)) != -1 
					? speedSettingsCombo[i - 1].indexOf(Switch.getPortSpeed_Settings(device, articleNumber, i)) : 0);
			speedSettingsCombo[i - 1].setEnabled((Switch.enablePortSpeedCombo(articleNumber, i) ? (autoNegSettingsButton[i - 1].isEnabled() ? !autoNegSettingsButton[i - 1].getSelection() : true) : false));
			duplexSettingsCombo[i - 1].select(duplexSettingsCombo[i - 1].indexOf(Switch.getPortDuplex_Settings(device, articleNumber, i))  != -1 
					? duplexSettingsCombo[i - 1].indexOf(Switch.getPortDuplex_Settings(device, articleNumber, i)) : 0);
			duplexSettingsCombo[i - 1].setEnabled((Switch.enablePortDuplexCombo(articleNumber, i) ? (autoNegSettingsButton[i - 1].isEnabled() ? !autoNegSettingsButton[i - 1].getSelection() : true) : false));
			if (Switch.enablePortFlowCtrlCombo(device)) {
				// Switch returns the flow control index directly; the combo is left alone when
				// flow control is unsupported and the combo is empty.
				flowCtrlSettingsCombo[i - 1].select(Switch.getPortFlowCtrl_Settings(device, articleNumber, i));
			}
			if (Switch.enablePortAutoMdiButtonAndCombo(articleNumber, i)) {
				autoMdiSettingsButton[i - 1].setSelection(Switch.getPortAutoMdi_Settings(device, articleNumber, i));
			}
			if (Switch.enablePortAutoMdiButtonAndCombo(articleNumber, i)) {
				mdiMdixSettingsCombo[i - 1].select(mdiMdixSettingsCombo[i - 1].indexOf(Switch.getPortMdiMdix_Settings(device, articleNumber, i)) != -1 
						? mdiMdixSettingsCombo[i - 1].indexOf(Switch.getPortMdiMdix_Settings(device, articleNumber, i)) : 0);
				mdiMdixSettingsCombo[i - 1].setEnabled(!autoMdiSettingsButton[i - 1].getSelection());
			}
			fefSettingsButton[i - 1].setSelection(Switch.getPortFef_Settings(device, i));
			// Port role: when PR<port>_0 is "1", User wins; else when PR<port>_1 is "1", Network;
			// else User. Without the "U" frame or pvidx of at least 3, the combo is reset and
			// disabled.
			if (device.checkDeviceUdpDataFrame("U") && pvidx >= 3) {
				if (device.getUdpData("U", "PR" + i + "_" + 0).equals("1")) {
					portRoleCombo[i - 1].select(0);
				}
				else if (device.getUdpData("U", "PR" + i + "_" + 1).equals("1")) {
					portRoleCombo[i - 1].select(1);
				}
				else {
					portRoleCombo[i - 1].select(0);
				}
				portRoleCombo[i - 1].setEnabled(true);
			}
			else {
				portRoleCombo[i - 1].select(0);
				portRoleCombo[i - 1].setEnabled(false);
			}			
		}
		
		// The matrix is loaded only under the condition that enabled it; j = 0 is skipped because
		// that column holds the label.
		if (device.checkDeviceUdpDataFrame("U") && pvidx >= 2 && device.checkDeviceUdpDataFrame("L") && device.getUdpData("L", "SF2_21").equals("1")) {
			for (int i = 1; i <= portCount; i++) {
				for (int j = 0; j <= portCount; j++) {
					if (j != 0) {
						tsSettingsButton[i - 1][j - 1].setSelection(device.getUdpData("U", "SPM" + i + "_" + (j - 1)).equals("1"));
					}
				}
			}
		}
		
		if (device.checkDeviceUdpDataFrame("L") && device.getUdpData("L", "SF2_23").equals("1")) {
			// Any LPG value other than "0" counts as enabled, while each LPP key must be exactly
			// "1".
			enLoopProtectionBt.setSelection(!device.getUdpData("L", "LPG").equals("0"));
			testIntervalTxt.setText(device.getUdpData("L", "LPI"));
			for (int i = 0; i < portCount; i++) {
				loopProtctionEnPortBt[i].setSelection(device.getUdpData("L", "LPP" + (i + 1)).equals("1"));
			}
		}
	}
	
	/**
	 * Resets every control to a default state without writing to the device. Disabled autoneg and
	 * auto-MDI boxes are left as they are, while the matrix and loop protection controls are
	 * cleared whether or not they are enabled.
	 */
	private void clearConfigurationData(DeviceObject masterDevice, int portCount) {
		String articleNumber = masterDevice.getUdpData("M", "ARTNO");
		
		for (int i = 1; i <= portCount; i++) {
			aliasText[i - 1].setText("");
			statusSettingsButton[i - 1].setSelection(false);
			if (autoNegSettingsButton[i - 1].isEnabled()) {
				autoNegSettingsButton[i - 1].setSelection(false);
			}
			advertiseGigabitSettingsButton[i - 1].setSelection(false);
			speedSettingsCombo[i - 1].select(0);
			// The enable states are recomputed because autoneg may have just been unchecked.
			speedSettingsCombo[i - 1].setEnabled((Switch.enablePortSpeedCombo(articleNumber, i) ? (autoNegSettingsButton[i - 1].isEnabled() ? !autoNegSettingsButton[i - 1].getSelection() : true) : false));
			duplexSettingsCombo[i - 1].select(0);
			duplexSettingsCombo[i - 1].setEnabled((Switch.enablePortDuplexCombo(articleNumber, i) ? (autoNegSettingsButton[i - 1].isEnabled() ? !autoNegSettingsButton[i - 1].getSelection() : true) : false));
			if (Switch.enablePortFlowCtrlCombo(masterDevice)) {
				flowCtrlSettingsCombo[i - 1].select(0);
			}
			if (Switch.enablePortAutoMdiButtonAndCombo(articleNumber, i)) {
				autoMdiSettingsButton[i - 1].setSelection(false);
			}
			if (Switch.enablePortAutoMdiButtonAndCombo(articleNumber, i)) {
				mdiMdixSettingsCombo[i - 1].select(0);
				mdiMdixSettingsCombo[i - 1].setEnabled(!autoMdiSettingsButton[i - 1].getSelection());
			}
			fefSettingsButton[i - 1].setSelection(false);
			if (masterDevice.checkDeviceUdpDataFrame("U") && pvidx >= 3) {
				portRoleCombo[i - 1].select(0);
				portRoleCombo[i - 1].setEnabled(true);
			}
			else {
				portRoleCombo[i - 1].select(0);
				portRoleCombo[i - 1].setEnabled(false);
			}			
		}
		
		for (int i = 1; i <= portCount; i++) {
			for (int j = 0; j <= portCount; j++) {
				if (j != 0) {
					tsSettingsButton[i - 1][j - 1].setSelection(false);
				}
			}
		}
		
		enLoopProtectionBt.setSelection(false);
		// The interval default is "1000", unlike the other fields, which are emptied or unchecked.
		testIntervalTxt.setText("1000");
		for (int i = 0; i < portCount; i++) {
			loopProtctionEnPortBt[i].setSelection(false);
		}
	}
	
	/**
	 * Ensures this panel has an entry, then for each tagged checkbox removes its keys from the
	 * frame map (creating the map if absent) and re-adds them as TRUE if the box is checked.
	 * Afterwards the map holds exactly the keys of the checked boxes; keys from other sources in
	 * the same frame maps are left untouched.
	 */
	private void saveChangesMap(String panelName, Button[] btChangeAdditional, Button[][] selectRowElement, Button[][] selectRowElementTs, HashMap<String, HashMap<String, HashMap<String, Boolean>>> masterConfigurationChanges) {
		HashMap<String, HashMap<String, Boolean>> panelChanges = null;
		
		if (masterConfigurationChanges.containsKey(panelName)) {
			panelChanges = masterConfigurationChanges.get(panelName);
		}
		else {
			// create new panelChanges
			panelChanges = new HashMap<String, HashMap<String,Boolean>>();
			masterConfigurationChanges.put(panelName, panelChanges);
		}
		for (Button button : btChangeAdditional) {
			
			String fid = (String)button.getData("FID");
			String[] kid = (String[])button.getData("KID");
			
			// Checkboxes with empty key lists, the auto MDI and MDI boxes above port 8, neither
			// create frame maps nor change them.
			if (fid != null && kid != null && kid.length > 0) {
				HashMap<String, Boolean> frameChanges = null;
				if (panelChanges.containsKey(fid)) {
					frameChanges = panelChanges.get(fid);
					for (String key : kid) {
						frameChanges.remove(key);
					}
				}
				else {
					frameChanges = new HashMap<String, Boolean>();
					panelChanges.put(fid, frameChanges);
				}
				if (button.getSelection()) {
					for (String key : kid) {
						frameChanges.put(key, true);
					}
				}
			}
		}
		
		for (Button[] row : selectRowElement) {
			for (Button button : row) {
				String fid = (String)button.getData("FID");
				String[] kid = (String[])button.getData("KID");
				if (fid != null && kid != null && kid.length > 0) {
					HashMap<String, Boolean> frameChanges = null;
					if (panelChanges.containsKey(fid)) {
						frameChanges = panelChanges.get(fid);
						for (String key : kid) {
							frameChanges.remove(key);
						}
					}
					else {
						frameChanges = new HashMap<String, Boolean>();
						panelChanges.put(fid, frameChanges);
					}
					if (button.getSelection()) {
						for (String key : kid) {
							frameChanges.put(key, true);
						}
					}
				}
			}
		}
		
		for (Button[] row : selectRowElementTs) {
			for (Button button : row) {
				String fid = (String)button.getData("FID");
				String[] kid = (String[])button.getData("KID");
				if (fid != null && kid != null && kid.length > 0) {
					HashMap<String, Boolean> frameChanges = null;
					if (panelChanges.containsKey(fid)) {
						frameChanges = panelChanges.get(fid);
						for (String key : kid) {
							frameChanges.remove(key);
						}
					}
					else {
						frameChanges = new HashMap<String, Boolean>();
						panelChanges.put(fid, frameChanges);
					}
					if (button.getSelection()) {
						for (String key : kid) {
							frameChanges.put(key, true);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Writes control values into the device's frames. The port count comes again from the device's
	 * article number, and most writes are skipped when the control is disabled or its frame is
	 * missing. It reads the per-port arrays without null checks, so it relies on the constructor
	 * having built them.
	 */
	private void saveConfiguration(DeviceObject masterDevice) {
		String articleNumber = masterDevice.getUdpData("M", "ARTNO");
		int portCount = Switch.getPortCount(articleNumber);
		
		for (int i = 1; i <= portCount; i++) {
			String dataKey = "PA";
			// Aliases are written only when the "U" frame exists and the field is enabled.
			if (masterDevice.checkDeviceUdpDataFrame("U") && aliasText[i - 1].isEnabled()) {
				masterDevice.setDeviceUdpData("U", dataKey + i, aliasText[i - 1].getText());
			}
			dataKey = (i <= 8 ? "PS" : "EPS");
			if (statusSettingsButton[i - 1].isEnabled()) {
				masterDevice.setDeviceUdpData("M", dataKey + Switch.getPortBit(articleNumber, i), (statusSettingsButton[i - 1].getSelection() ? "1" : "0"));
			}
			dataKey = (i <= 8 ? "AN" : "EAN");
			if (autoNegSettingsButton[i - 1].isEnabled()) {
				masterDevice.setDeviceUdpData("M", dataKey + Switch.getPortBit(articleNumber, i), (autoNegSettingsButton[i - 1].getSelection() ? "1" : "0"));
			}
			dataKey = "AGF";
			if (masterDevice.checkDeviceUdpDataFrame("U") && advertiseGigabitSettingsButton[i - 1].isEnabled()) {
				masterDevice.setDeviceUdpData("U", dataKey + i, (advertiseGigabitSettingsButton[i - 1].getSelection() ? "1" : "0"));
			}
			dataKey = (i <= 8 ? "SS" : "ESS");
			String dataKey2 = (i <= 8 ? "GSS" : "GESS");
			// Speed becomes two keys: "10" gives SS=0 and GSS=0, "100" gives 1 and 0, "1000" gives
			// 0 and 1. Any other text, including an empty combo, writes neither key.
			if (speedSettingsCombo[i - 1].getText().equals("10")) {
				masterDevice.setDeviceUdpData("M", dataKey + Switch.getPortBit(articleNumber, i), "0");
				masterDevice.setDeviceUdpData("M", dataKey2 + Switch.getPortBit(articleNumber, i), "0");
			}
			else if (speedSettingsCombo[i - 1].getText().equals("100")) {
				masterDevice.setDeviceUdpData("M", dataKey + Switch.getPortBit(articleNumber, i), "1");
				masterDevice.setDeviceUdpData("M", dataKey2 + Switch.getPortBit(articleNumber, i), "0");
			}
			else if (speedSettingsCombo[i - 1].getText().equals("1000")){
				masterDevice.setDeviceUdpData("M", dataKey + Switch.getPortBit(articleNumber, i), "0");
				masterDevice.setDeviceUdpData("M", dataKey2 + Switch.getPortBit(articleNumber, i), "1");
			}
			dataKey = (i <= 8 ? "DUS" : "EDUS");
			// Duplex is written even when its combo is disabled, as the selection index: 0 for
			// HDX, 1 for FDX.
			masterDevice.setDeviceUdpData("M", dataKey + Switch.getPortBit(articleNumber, i), duplexSettingsCombo[i - 1].getSelectionIndex() + "");
			dataKey = "FCSEF";
			if (masterDevice.checkDeviceUdpDataFrame("U") && flowCtrlSettingsCombo[i - 1].isEnabled()) {
				masterDevice.setDeviceUdpData("U", dataKey + i, (flowCtrlSettingsCombo[i - 1].getSelectionIndex() == 0 ? "1" : "0"));
			}
			// Auto MDI and MDI keys exist only for ports up to 8, matching their empty change key
			// lists above.
			if (i <= 8) {
				dataKey = "AC";
				if (autoMdiSettingsButton[i - 1].isEnabled()) {
					masterDevice.setDeviceUdpData("M", dataKey + Switch.getPortBit(articleNumber, i), (autoMdiSettingsButton[i - 1].getSelection() ? "1" : "0"));
				}
				dataKey = "MDI";
				if (mdiMdixSettingsCombo[i - 1].isEnabled()) {
					masterDevice.setDeviceUdpData("M", dataKey + Switch.getPortBit(articleNumber, i), (mdiMdixSettingsCombo[i - 1].getSelectionIndex() == 0 ? "1" : "0"));
				}
			}
			dataKey = "FEFSEF";
			if (masterDevice.checkDeviceUdpDataFrame("U") && fefSettingsButton[i - 1].isEnabled()) {
				masterDevice.setDeviceUdpData("U", dataKey + i, (fefSettingsButton[i - 1].getSelection() ? "1" : "0"));
			}
			dataKey = "PR";
			// Role writes both keys so exactly one of PR<port>_0 and PR<port>_1 is "1"; with no
			// selection nothing is written.
			if (masterDevice.checkDeviceUdpDataFrame("U") && pvidx >= 3 && portRoleCombo[i - 1].isEnabled()) {
				if (portRoleCombo[i - 1].getSelectionIndex() == 0) {
					masterDevice.setDeviceUdpData("U", dataKey + i + "_" + 0, "1");
					masterDevice.setDeviceUdpData("U", dataKey + i + "_" + 1, "0");
				}
				else if (portRoleCombo[i - 1].getSelectionIndex() == 1) {
					masterDevice.setDeviceUdpData("U", dataKey + i + "_" + 0, "0");
					masterDevice.setDeviceUdpData("U", dataKey + i + "_" + 1, "1");
				}
			}
		}
		
		// A local pvidx is parsed again from the device being saved and hides the field; only the
		// matrix write below uses it, while the role write above uses the field.
		String tmpIndex = (masterDevice.checkDeviceUdpDataFrame("U") ? masterDevice.getUdpData("U", "PVIDX") : "0");
		int pvidx = 0;
		try {
			pvidx = Integer.parseInt(tmpIndex);
		} catch (Exception e) {
			//do nothing
		}
		// Each cell is written as "SPM" + source + "_" + zero-based destination, so cell [1][2]
		// becomes "SPM2_2".
		if (masterDevice.checkDeviceUdpDataFrame("U") && pvidx >= 2 && masterDevice.checkDeviceUdpDataFrame("L") && masterDevice.getUdpData("L", "SF2_21").equals("1") && tsSettingsButton != null) {
			for (int i = 0; i < tsSettingsButton.length; i++) {
				for (int j = 0; j < tsSettingsButton[i].length; j++) {
					if (tsSettingsButton[i][j] != null) {
						masterDevice.setDeviceUdpData("U", "SPM" + (i + 1) + "_" + j, (tsSettingsButton[i][j].getSelection() ? "1" : "0"));
					}
				}
			}
		}
		
		// Loop protection is written under the same "L" frame and SF2_23 test that enabled its
		// controls; LPI is stored as the raw text.
		if (masterDevice.checkDeviceUdpDataFrame("L") && masterDevice.getUdpData("L", "SF2_23").equals("1")) {
			masterDevice.setDeviceUdpData("L", "LPG", enLoopProtectionBt.getSelection() ? "1" : "0");
			masterDevice.setDeviceUdpData("L", "LPI", testIntervalTxt.getText());
			for (int i = 0; i < portCount; i++) {
				masterDevice.setDeviceUdpData("L", "LPP" + (i + 1), loopProtctionEnPortBt[i].getSelection() ? "1" : "0");
			}
		}	
	}




	/**
	 * Runs the same pair of saves as the dispose listener: change marks first, then control values
	 * into the device.
	 */
	@Override
	public void savePanel() {
		saveChangesMap(panelName, btChangeAdditional, selectRowElement, selectRowElementTsSettings, masterConfigurationChanges);
		saveConfiguration(masterDevice);
		
	}




	/**
	 * Only replaces the references; controls are not reloaded and change boxes are not re-read, so
	 * the next save writes the current controls into the new device and map.
	 */
	@Override
	public void reloadPanel(DeviceObject masterDevice, HashMap<String, HashMap<String, HashMap<String, Boolean>>> masterConfigurationChanges) {
		this.masterDevice = masterDevice;
		this.masterConfigurationChanges = masterConfigurationChanges;
	}

	
}
