/*
 * Builds an SWT panel for editing a device's syslog settings: a global enable, one row per server
 * (alias, enable, IP, UDP port, facility) and an event-by-server filter grid. Beside each value
 * sits a small "change" checkbox that marks which device keys the user wants sent. The constructor
 * sizes everything from the device's server count, builds the widgets, loads values from the
 * master device and restores earlier change marks from the shared change map. Values flow back to
 * the master device and marks flow back to the change map on save, on apply and when the panel is
 * disposed. The apply button then hands both to the configuration sender.
 */
package com.selvevio.tools.switchMasterConfigurationEditor.configurationPanels;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.tools.switchMasterConfigurationEditor.SwitchMasterConfigurationEditor;
import com.selvevio.tools.switchMasterConfigurationEditor.SwitchMasterConfigurationSender;

import java.util.HashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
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

public class SyslogSettingsPanel implements SettingsPanel {

	/**
	 * Number of syslog servers shown. The constructor overwrites it from the device before any
	 * per-server array is sized, and keeps 4 only when that value is not a number.
	 */
	private int srvCount = 4;

	private DeviceObject masterDevice = null;
	/**
	 * Shared change marks keyed panel name, then frame id (every button here uses "D"), then
	 * device key, mapping to true. Keys that are not selected are removed rather than stored as
	 * false.
	 */
	private HashMap<String, HashMap<String, HashMap<String, Boolean>>> masterConfigurationChanges = null;
	private String panelName = null;

	/**
	 * Extra change checkboxes outside the per-row grids. It holds only the global-enable change
	 * box, assigned near the end of the constructor. The listeners read this field when they fire,
	 * not when they are created.
	 */
	private Button btChangeAdditional[] = null;
	/**
	 * Change checkboxes for the server settings, indexed [server - 1][column]. Columns 0 to 4 map
	 * to alias, enable, IP, port and facility.
	 */
	private Button selectRowSettingsElement[][] = null;
	/**
	 * Per-event "select row" checkboxes, indexed like the events array. An entry stays null for
	 * every event row that is not displayed.
	 */
	private Button selectRowFilt[] = null;
	/**
	 * Per-cell change checkboxes for the filter grid, indexed [event][server - 1]. Each row array
	 * is always allocated, but its buttons stay null for hidden events, which is why readers
	 * null-check each button.
	 */
	private Button selectRowFilterElement[][] = null;
	private ApplicationLogic al = null;

	/**
	 * Global syslog enable checkbox, read and written under key "SGE".
	 */
	private Button btEn = null;

	/**
	 * These first allocations use the initial count of 4. The constructor replaces them with
	 * arrays sized to the device's count before filling them.
	 */
	private Text txtAlias[] = new Text[srvCount];
	private Text txtIp[] = new Text[srvCount];
	private Button btEnable[] = new Button[srvCount];
	private Text txtPort[] = new Text[srvCount];
	private Combo cbFacility[] = new Combo[srvCount];

	/**
	 * Event filter value checkboxes, shaped like selectRowFilterElement and null for hidden
	 * events. Their state is written to "EEHL" keys only when the device reports "SF2_10" as "1".
	 */
	private Button eventsConfigurationBt[][] = null;

	/**
	 * Only swaps the device and change-map references used by later saves. It does not refill any
	 * widget from the new objects.
	 */
	@Override
	public void reloadPanel(DeviceObject masterDevice, HashMap<String, HashMap<String, HashMap<String, Boolean>>> masterConfigurationChanges) {
		this.masterDevice = masterDevice;
		this.masterConfigurationChanges = masterConfigurationChanges;
	}

	/**
	 * Stores the change marks first and then writes the widget values into the current master
	 * device, the same pair of steps run by apply and dispose.
	 */
	@Override
	public void savePanel() {
		//Save changes map
		saveChangesMap(panelName, btChangeAdditional, selectRowSettingsElement, selectRowFilterElement, masterConfigurationChanges);
		//Save configuration
		saveConfiguration(masterDevice);
	}

	/**
	 * Parameter orginalDevice is used only by the reload-original button. The constructor ends by
	 * filling widgets from masterDevice and then restoring marks from the change map. That order
	 * matters because restoring marks fires selection listeners that read the row and select-all
	 * boxes, which must already exist.
	 */
	public SyslogSettingsPanel(String panelName, Composite mainControl, DeviceObject orginalDevice, DeviceObject masterDevice, 
			HashMap<String, HashMap<String, HashMap<String, Boolean>>> masterConfigurationChanges, boolean disablePanelActions) {
		// The server count must be known before any array or row is built. For example, "8" yields
		// eight server rows and nine filter columns.
		try {srvCount = Integer.parseInt(masterDevice.getUdpData("D", "SGU"));} catch(NumberFormatException nfe) {}
		this.panelName = panelName;
		this.masterDevice = masterDevice;
		this.masterConfigurationChanges = masterConfigurationChanges;
		// Shared application logic, used here for resource-bundle text and IPv4 validation.
		al = ApplicationLogic.getApplicationLogicInstance(); //ApplicationLogic class instance

		mainControl.setLayout(new GridLayout(1, true));
		// The settings content scrolls inside mainControl, while the action bar added later sits
		// below it outside the scroll area.
		final ScrolledComposite scrolledComposite = new ScrolledComposite(mainControl, SWT.H_SCROLL | SWT.V_SCROLL);
		scrolledComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		final Composite parentControl = new Composite(scrolledComposite, SWT.NONE);

		/* add components to the parent composite*/
		/* create all elements */
		final Button[] selectAllParameters = new Button[1]; 
		// The one-element selectAllParameters array just above lets anonymous listeners refer to
		// the select-all button before it is created near the end of the constructor.
		// selectRowSett holds one "select row" box per server and stays local, because only
		// listeners and the select-all handler use it.
		final Button[] selectRowSett = new Button[srvCount];
		// Five change boxes per server, one for each editable column.
		selectRowSettingsElement = new Button[srvCount][5];
		/* Shell composite  - MainShellGroup*/
		GridLayout shellGl = new GridLayout();
		shellGl.numColumns = 1;
		shellGl.marginHeight = 5;
		shellGl.marginWidth = 5;
		shellGl.horizontalSpacing = 5;
		shellGl.makeColumnsEqualWidth = false;
		parentControl.setLayout(shellGl);
		GridData shellGd = new GridData();
		shellGd.grabExcessVerticalSpace = false;
		shellGd.grabExcessHorizontalSpace = true;
		shellGd.horizontalAlignment = SWT.FILL;
		// First group: a label, the global enable box and its change box, laid out in three
		// columns.
		Group grp = new Group(parentControl, SWT.NONE);
		grp.setText(al.bundle.getString("info.txt178"));
		grp.setLayoutData(shellGd);
		GridLayout grpGl = new GridLayout();
		grpGl.numColumns = 3;
		grpGl.marginHeight = 5;
		grpGl.marginWidth = 5;
		grpGl.horizontalSpacing = 5;
		grpGl.makeColumnsEqualWidth = false;
		grp.setLayout(grpGl);
		GridData grpGd = new GridData();
		grpGd.grabExcessVerticalSpace = false;
		grpGd.grabExcessHorizontalSpace = false;
		grpGd.horizontalAlignment = SWT.BEGINNING;
		Label label = new Label(grp, SWT.NONE);
		label.setText(al.bundle.getString("info.txt248"));
		label.setLayoutData(grpGd);
		grpGd = new GridData();
		grpGd.grabExcessVerticalSpace = false;
		grpGd.grabExcessHorizontalSpace = true;
		grpGd.horizontalAlignment = GridData.CENTER;
		btEn = new Button(grp, SWT.CHECK);
		btEn.setLayoutData(grpGd);
		Button btChangeEn = new Button(grp, SWT.CHECK);
		btChangeEn.setText(al.bundle.getString("info.txt1140"));
		btChangeEn.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, true, false));
		btChangeEn.setForeground(parentControl.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
		// Tags the box with frame id and device keys. Every save, fill and anyChangesSelected call
		// finds a box's keys through these two data entries.
		btChangeEn.setData("FID", "D"); 
		btChangeEn.setData("KID", new String[] {"SGE"});
		// When this box is checked, select-all becomes checked only if every non-null change box
		// in the panel is checked. Unchecking it always unchecks select-all.
		btChangeEn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if(((Button) e.widget).getSelection()) {
					boolean selection = true;
					// Null check because the array field may hold unset entries. At event time it
					// holds the one enable change box.
					for(Button btChangeAdd : btChangeAdditional) {
						if(btChangeAdd != null) {
							selection &= btChangeAdd.getSelection();
						}
					}
					for(Button[] selectRowSettElementSetting : selectRowSettingsElement) {
						for(Button selectRowSettElementSett : selectRowSettElementSetting) {
							selection &= selectRowSettElementSett.getSelection();
						}
					}
					for(Button[] selectRowFilterElementEvent : selectRowFilterElement) {
						if(selectRowFilterElementEvent != null) {
							for(Button selectRowSettElementSett : selectRowFilterElementEvent) {
								if(selectRowSettElementSett != null) selection &= selectRowSettElementSett.getSelection();
							}
						}
					}
					selectAllParameters[0].setSelection(selection);
				} else {
					selectAllParameters[0].setSelection(false);
				}
			}
		});
		/* Server settings group */
		shellGd = new GridData();
		shellGd.grabExcessVerticalSpace = false;
		shellGd.grabExcessHorizontalSpace = true;
		shellGd.horizontalAlignment = SWT.FILL;
		grp = new Group(parentControl, SWT.NONE);
		grp.setText("Syslog Server "+al.bundle.getString("main.menu.appSett.sett"));
		grp.setLayoutData(shellGd);
		grpGl = new GridLayout();
		// Six columns, so that each server takes two grid rows. The first row holds the row box
		// and the five element change boxes. The second holds the number label and the five
		// inputs, so each change box sits above its input.
		grpGl.numColumns = 6;
		grpGl.marginHeight = 5;
		grpGl.marginWidth = 5;
		grpGl.horizontalSpacing = 0;
		grpGl.verticalSpacing = 7;
		grpGl.makeColumnsEqualWidth = false;
		grp.setLayout(grpGl);
		//labels
		for(String labelStr : new String[]{"No.", al.bundle.getString("info.txt243"), al.bundle.getString("info.txt244"), "IP", "UDP Port", al.bundle.getString("info.txt249")}) {
			grpGd = new GridData();
			grpGd.grabExcessVerticalSpace = false;
			grpGd.grabExcessHorizontalSpace = true;
			grpGd.horizontalAlignment = SWT.FILL;
			label = new Label(grp, SWT.NONE);
			label.setText(labelStr);
			label.setLayoutData(grpGd);
		}
		/* parameters composite */
		txtAlias = new Text[srvCount];
		txtIp = new Text[srvCount];
		btEnable = new Button[srvCount];
		txtPort = new Text[srvCount];
		cbFacility = new Combo[srvCount];
		// Servers are numbered from 1 here, so both the widget indexes and the device keys use
		// srvIndex-1 and srvIndex. For example, server 3 reads key "SSA3" into txtAlias[2].
		for(int srvIndex = 1; srvIndex <= srvCount; srvIndex++) {
			// Final copy of the loop index, so that the listeners can capture it.
			final int iFin = srvIndex;
			grpGd = new GridData();
			grpGd.horizontalSpan = 6;
			grpGd.grabExcessVerticalSpace = false;
			grpGd.grabExcessHorizontalSpace = true;
			grpGd.horizontalAlignment = SWT.FILL;
			// Separator spanning all six columns to divide servers.
			label = new Label(grp, SWT.SEPARATOR | SWT.HORIZONTAL);
			label.setLayoutData(grpGd);
			//Change selected button
			selectRowSett[srvIndex-1] = new Button(grp, SWT.CHECK);
			selectRowSett[srvIndex-1].setText(al.bundle.getString("info.txt1145"));
			selectRowSett[srvIndex-1].setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
			selectRowSett[srvIndex-1].setForeground(parentControl.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
			selectRowSett[srvIndex-1].setBackground(parentControl.getDisplay().getSystemColor(SWT.COLOR_GRAY));
			// Copies its own state to the five element boxes of its server, then runs the same
			// select-all recomputation as the global change box.
			selectRowSett[srvIndex-1].addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					for(Button btChangeAdd : selectRowSettingsElement[iFin-1]) {
						btChangeAdd.setSelection(((Button) e.widget).getSelection());
					}
					if(((Button) e.widget).getSelection()) {
						boolean selection = true;
						for(Button btChangeAdd : btChangeAdditional) {
							if(btChangeAdd != null) {
								selection &= btChangeAdd.getSelection();
							}
						}
						for(Button[] selectRowSettElementSetting : selectRowSettingsElement) {
							for(Button selectRowSettElementSett : selectRowSettElementSetting) {
								selection &= selectRowSettElementSett.getSelection();
							}
						}
						for(Button[] selectRowFilterElementEvent : selectRowFilterElement) {
							if(selectRowFilterElementEvent != null) {
								for(Button selectRowSettElementSett : selectRowFilterElementEvent) {
									if(selectRowSettElementSett != null) {
										selection &= selectRowSettElementSett.getSelection();
									}
								}
							}
						}
						selectAllParameters[0].setSelection(selection);
					} else {
						selectAllParameters[0].setSelection(false);
					}
				}
			});
			// The five element boxes are created here but tagged with their keys further down,
			// next to the inputs they mark.
			for(int i = 0; i < 5; i++) {
				selectRowSettingsElement[srvIndex-1][i] = new Button(grp, SWT.CHECK);
				selectRowSettingsElement[srvIndex-1][i].setText(al.bundle.getString("info.txt1140"));
				selectRowSettingsElement[srvIndex-1][i].setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
				selectRowSettingsElement[srvIndex-1][i].setForeground(parentControl.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
				selectRowSettingsElement[srvIndex-1][i].setBackground(parentControl.getDisplay().getSystemColor(SWT.COLOR_GRAY));
				// When an element box is checked, this recomputes select-all and also every
				// server's row box, each as the AND of its five boxes. When unchecked, it clears
				// select-all and only this server's row box.
				selectRowSettingsElement[srvIndex-1][i].addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						if(((Button) e.widget).getSelection()) {
							boolean selection = true;
							for(Button btChangeAdd : btChangeAdditional) {
								if(btChangeAdd != null) {
									selection &= btChangeAdd.getSelection();
								}
							}
							// The row counter j2 follows selectRowSettingsElement row by row,
							// because selectRowSett has the same length and order.
							int j2 = 0;
							for(Button[] selectRowSettElementSetting : selectRowSettingsElement) {
								boolean selectionRow = true;
								for(Button selectRowSettElementSett : selectRowSettElementSetting) {
									selection &= selectRowSettElementSett.getSelection();
									selectionRow &= selectRowSettElementSett.getSelection();
								}
								selectRowSett[j2].setSelection(selectionRow);
								j2++;
							}
							for(Button[] selectRowFilterElementEvent : selectRowFilterElement) {
								if(selectRowFilterElementEvent != null) {
									for(Button selectRowSettElementSett : selectRowFilterElementEvent) {
										if(selectRowSettElementSett != null) {
											selection &= selectRowSettElementSett.getSelection();
										}
									}
								}
							}
							selectAllParameters[0].setSelection(selection);
						} else {
							selectAllParameters[0].setSelection(false);
							selectRowSett[iFin-1].setSelection(false);
						}
					}
				});
			}
			grpGd = new GridData();
			grpGd.grabExcessVerticalSpace = true;
			grpGd.grabExcessHorizontalSpace = true;
			grpGd.horizontalAlignment = SWT.FILL;
			grpGd.verticalAlignment = GridData.CENTER;
			label = new Label(grp, SWT.CENTER);
			label.setText(srvIndex+".");
			label.setLayoutData(grpGd);
			//ALIAS
			grpGd = new GridData();
			grpGd.grabExcessHorizontalSpace = true;
			grpGd.horizontalAlignment = SWT.FILL;
			grpGd.widthHint = 110;
			txtAlias[srvIndex-1] = new Text(grp, SWT.BORDER);
			// Alias input is limited to 16 characters.
			txtAlias[srvIndex-1].setTextLimit(16);
			txtAlias[srvIndex-1].setLayoutData(grpGd);
			// Element 0 marks the alias. For server 2 the key is "SSA2". The enable, IP, port and
			// facility boxes follow with "SSE_E", "SSI", "SSP" and "SSE_F" plus the same number.
			selectRowSettingsElement[srvIndex-1][0].setData("FID", "D"); 
			selectRowSettingsElement[srvIndex-1][0].setData("KID", new String[] {"SSA"+(srvIndex)});
			//ENABLE
			grpGd = new GridData();
			grpGd.grabExcessVerticalSpace = false;
			grpGd.grabExcessHorizontalSpace = true;
			grpGd.horizontalAlignment = GridData.CENTER;
			btEnable[srvIndex-1] = new Button(grp, SWT.CHECK);
			btEnable[srvIndex-1].setLayoutData(grpGd);
			selectRowSettingsElement[srvIndex-1][1].setData("FID", "D"); 
			selectRowSettingsElement[srvIndex-1][1].setData("KID", new String[] {"SSE_E"+(srvIndex)});
			//IP
			grpGd = new GridData();
			grpGd.grabExcessHorizontalSpace = true;
			grpGd.horizontalAlignment = SWT.FILL;
			grpGd.widthHint = 100;
			txtIp[srvIndex-1] = new Text(grp, SWT.BORDER);
			txtIp[srvIndex-1].setLayoutData(grpGd);
			selectRowSettingsElement[srvIndex-1][2].setData("FID", "D"); 
			selectRowSettingsElement[srvIndex-1][2].setData("KID", new String[] {"SSI"+(srvIndex)});
			//PORT
			grpGd = new GridData();
			grpGd.grabExcessVerticalSpace = false;
			grpGd.grabExcessHorizontalSpace = true;
			grpGd.horizontalAlignment = SWT.FILL;
			grpGd.minimumWidth = 20;
			txtPort[srvIndex-1] = new Text(grp, SWT.BORDER);
			txtPort[srvIndex-1].setToolTipText("0...65535");
			// Runs on every text change, including programmatic setText from fill and clear. A
			// value outside 0 to 65535 is reset to "0". Text that does not parse, including an
			// empty field, shows an error box and then resets to "0". Resetting to "0" fires this
			// listener again, but "0" passes, so it stops there.
			txtPort[srvIndex-1].addModifyListener(new ModifyListener() {
				@Override
				public void modifyText(ModifyEvent e) {
					String txt = txtPort[iFin-1].getText();
					try {
						// For example, "70000" becomes "0", while "514" is left as typed.
						if(Integer.parseInt(txt) < 0 || Integer.parseInt(txt) > 65535) txtPort[iFin-1].setText("0");
					} catch(NumberFormatException nfe) {
						MessageBox mb = new MessageBox(parentControl.getShell(), SWT.ICON_ERROR);
						mb.setText(al.bundle.getString("global.error"));
						mb.setMessage(al.bundle.getString("info.txt182"));
						mb.open();
						txtPort[iFin-1].setText("0");
					}
				}
			});
			txtPort[srvIndex-1].setLayoutData(grpGd);
			selectRowSettingsElement[srvIndex-1][3].setData("FID", "D"); 
			selectRowSettingsElement[srvIndex-1][3].setData("KID", new String[] {"SSP"+(srvIndex)});
			//Facility
			grpGd = new GridData();
			grpGd.grabExcessHorizontalSpace = true;
			grpGd.horizontalAlignment = SWT.FILL;
			grpGd.widthHint = 130;
			// Read-only combo whose selection index is the facility number saved to the device, so
			// the item order must match the numbers in the labels.
			cbFacility[srvIndex-1] = new Combo(grp, SWT.READ_ONLY | SWT.BORDER);
			cbFacility[srvIndex-1].add("0: kernel message");
			cbFacility[srvIndex-1].add("1: user-level message");
			cbFacility[srvIndex-1].add("2: mail system");
			cbFacility[srvIndex-1].add("3: system deamon");
			cbFacility[srvIndex-1].add("4: security message");
			cbFacility[srvIndex-1].add("5: syslogd message");
			cbFacility[srvIndex-1].add("6: line printer subsystem");
			cbFacility[srvIndex-1].add("7: network news subsystem");
			cbFacility[srvIndex-1].add("8: UUCP subsystem");
			cbFacility[srvIndex-1].add("9: clock deamon");
			cbFacility[srvIndex-1].add("10: security message");
			cbFacility[srvIndex-1].add("11: FTP deamon");
			cbFacility[srvIndex-1].add("12: NTP subsystem");
			cbFacility[srvIndex-1].add("13: log audit");
			cbFacility[srvIndex-1].add("14: log alert");
			cbFacility[srvIndex-1].add("15: clock deamon");
			cbFacility[srvIndex-1].add("16: local use 0");
			cbFacility[srvIndex-1].add("17: local use 1");
			cbFacility[srvIndex-1].add("18: local use 2");
			cbFacility[srvIndex-1].add("19: local use 3");
			cbFacility[srvIndex-1].add("20: local use 4");
			cbFacility[srvIndex-1].add("21: local use 5");
			cbFacility[srvIndex-1].add("22: local use 6");
			cbFacility[srvIndex-1].add("23: local use 7");
			// Default facility 0 until fillConfigurationData sets the device's value.
			cbFacility[srvIndex-1].select(0);
			cbFacility[srvIndex-1].setLayoutData(grpGd);
			selectRowSettingsElement[srvIndex-1][4].setData("FID", "D"); 
			selectRowSettingsElement[srvIndex-1][4].setData("KID", new String[] {"SSE_F"+(srvIndex)});
		}

		/* filter composite*/
		shellGd = new GridData();
		shellGd.grabExcessVerticalSpace = false;
		shellGd.grabExcessHorizontalSpace = true;
		shellGd.horizontalAlignment = SWT.FILL;
		grp = new Group(parentControl, SWT.NONE);
		grp.setLayoutData(shellGd);
		grp.setText(al.bundle.getString("info.txt508"));
		grpGl = new GridLayout();
		// One column for the event name and row box, plus one per server. Four servers give five
		// columns.
		grpGl.numColumns = srvCount + 1;
		grpGl.marginHeight = 5;
		grpGl.marginWidth = 5;
		grpGl.horizontalSpacing = 0;
		grpGl.makeColumnsEqualWidth = false;
		grp.setLayout(grpGl);
		// Header row: index 0 titles the event column, and each later index labels a server
		// starting at 1.
		for(int srvIndex = 0; srvIndex < srvCount+1; srvIndex++) {
			grpGd = new GridData();
			grpGd.grabExcessVerticalSpace = false;
			grpGd.grabExcessHorizontalSpace = true;
			grpGd.horizontalAlignment = SWT.FILL;
			label = new Label(grp, SWT.NONE);
			if(srvIndex == 0) label.setText(al.bundle.getString("info.txt347"));
			else label.setText(al.bundle.getString("info.txt168")+" "+srvIndex);
			label.setLayoutData(grpGd);
		}
		label = new Label(grp, SWT.HORIZONTAL | SWT.SEPARATOR);
		// Separator spanning every column of the filter grid.
		label.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, srvCount + 1, 1));
		//Event filters (index 12 is unused and never displayed)
		String events[] = {"Reset", "Link change", "Config change", "Login/Logout", "Firmware update", "Power redundancy", "Port Access Control", "Temperature", "Ring", "SFP", "PoE", "RTC", null, "Loop protection"};
		// Parallel to events. Entries fixed at true always show their row, while the others show
		// only when the named device flag is "1". Rows with false get no widgets at all.
		boolean[] rowDisplay = {true, true, true, true, true, masterDevice.getUdpData("L", "SF1_13").equals("1"), masterDevice.getUdpData("L", "SF1_21").equals("1"), 
				true, masterDevice.getUdpData("L", "SF1_5").equals("1"), masterDevice.getUdpData("L", "SF1_28").equals("1"),
				masterDevice.getUdpData("L", "SF1_14").equals("1"), masterDevice.getUdpData("L", "SF2_4").equals("1"), false, masterDevice.getUdpData("L", "SF2_23").equals("1")};
		// These three arrays are sized to all events, including hidden ones, so that the event
		// index stays the array index.
		selectRowFilt = new Button[events.length];
		selectRowFilterElement = new Button[events.length][srvCount];
		eventsConfigurationBt = new Button[events.length][srvCount];
		for(int evIndex = 0; evIndex < events.length; evIndex++) {
			final int iFin = evIndex;
			// Hidden rows skip creating widgets, which is the source of the null entries the other
			// methods check for.
			if(rowDisplay[evIndex]) {
				//Change selected button
				selectRowFilt[evIndex] = new Button(grp, SWT.CHECK);
				selectRowFilt[evIndex].setText(al.bundle.getString("info.txt1145"));
				selectRowFilt[evIndex].setLayoutData(new GridData(SWT.FILL, GridData.CENTER, false, false));
				selectRowFilt[evIndex].setForeground(parentControl.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
				selectRowFilt[evIndex].setBackground(parentControl.getDisplay().getSystemColor(SWT.COLOR_GRAY));
				selectRowFilt[evIndex].addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						// Copies this row box's state to every server cell of the event. On a
						// visible row, all of these cells are non-null.
						for(Button btChangeAdd : selectRowFilterElement[iFin]) {
							btChangeAdd.setSelection(((Button) e.widget).getSelection());
						}
						if(((Button) e.widget).getSelection()) {
							boolean selection = true;
							for(Button btChangeAdd : btChangeAdditional) {
								if(btChangeAdd != null) {
									selection &= btChangeAdd.getSelection();
								}
							}
							for(Button[] selectRowSettElementSetting : selectRowSettingsElement) {
								for(Button selectRowSettElementSett : selectRowSettElementSetting) {
									selection &= selectRowSettElementSett.getSelection();
								}
							}
							for(Button[] selectRowFilterElementEvent : selectRowFilterElement) {
								if(selectRowFilterElementEvent != null) {
									for(Button selectRowSettElementSett : selectRowFilterElementEvent) {
										if(selectRowSettElementSett != null) selection &= selectRowSettElementSett.getSelection();
									}
								}
							}
							selectAllParameters[0].setSelection(selection);
						} else {
							selectAllParameters[0].setSelection(false);
						}
					}
				});
				for(int srvIndex = 0; srvIndex < srvCount; srvIndex++) {
					selectRowFilterElement[evIndex][srvIndex] = new Button(grp, SWT.CHECK);
					selectRowFilterElement[evIndex][srvIndex].setText(al.bundle.getString("info.txt1140"));
					selectRowFilterElement[evIndex][srvIndex].setLayoutData(new GridData(SWT.FILL, GridData.CENTER, false, false));
					selectRowFilterElement[evIndex][srvIndex].setForeground(parentControl.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
					selectRowFilterElement[evIndex][srvIndex].setBackground(parentControl.getDisplay().getSystemColor(SWT.COLOR_GRAY));
					selectRowFilterElement[evIndex][srvIndex].setData("FID", "D"); 
					// Filter keys use the 0-based server index. For example, the second server
					// (index 1) and event "Ring" (index 8) give "EEHL1_8", the same key read into
					// eventsConfigurationBt below.
					selectRowFilterElement[evIndex][srvIndex].setData("KID", new String[] {"EEHL"+srvIndex+"_"+evIndex});
					selectRowFilterElement[evIndex][srvIndex].addSelectionListener(new SelectionAdapter() {
						@Override
						public void widgetSelected(SelectionEvent e) {
							if(((Button) e.widget).getSelection()) {
								boolean selection = true;
								for(Button btChangeAdd : btChangeAdditional) {
									if(btChangeAdd != null) {
										selection &= btChangeAdd.getSelection();
									}
								}
								for(Button[] selectRowSettElementSetting : selectRowSettingsElement) {
									for(Button selectRowSettElementSett : selectRowSettElementSetting) {
										selection &= selectRowSettElementSett.getSelection();
									}
								}
								// j counts every event row, including hidden ones, so that it
								// stays aligned with selectRowFilt. For that reason it is
								// incremented outside the null check.
								int j = 0;
								for(Button[] selectRowFilterElementEvent : selectRowFilterElement) {
									if(selectRowFilterElementEvent != null) {
										boolean selectionRow = true;
										for(Button selectRowSettElementSett : selectRowFilterElementEvent) {
											if(selectRowSettElementSett != null) {
												selection &= selectRowSettElementSett.getSelection();
												selectionRow &= selectRowSettElementSett.getSelection();
											}
										}
										// Hidden events have no row box, so the null check skips
										// them.
										if(selectRowFilt[j] != null) selectRowFilt[j].setSelection(selectionRow);
									}
									j++;
								}
								selectAllParameters[0].setSelection(selection);
							} else {
								selectAllParameters[0].setSelection(false);
								selectRowFilt[iFin].setSelection(false);
							}
						}
					});
				}
				grpGd = new GridData();
				grpGd.grabExcessVerticalSpace = false;
				grpGd.grabExcessHorizontalSpace = true;
				grpGd.horizontalAlignment = SWT.FILL;
				label = new Label(grp, SWT.NONE);
				label.setText(events[evIndex]);
				label.setLayoutData(grpGd);
				for(int srvIndex = 0; srvIndex < srvCount; srvIndex++) {
					grpGd = new GridData();
					grpGd.horizontalAlignment = GridData.CENTER;
					eventsConfigurationBt[evIndex][srvIndex] = new Button(grp, SWT.CHECK);
					eventsConfigurationBt[evIndex][srvIndex].setLayoutData(grpGd);
					// Filter checkboxes are editable only when the device reports "SF2_10" as "1".
					// saveConfiguration writes them under the same condition.
					eventsConfigurationBt[evIndex][srvIndex].setEnabled(masterDevice.getUdpData("L", "SF2_10").equals("1"));
					// Initial state comes straight from the master device here.
					// fillConfigurationData does not reload it.
					eventsConfigurationBt[evIndex][srvIndex].setSelection(masterDevice.getUdpData("D", "EEHL"+srvIndex+"_"+evIndex).equals("1"));
				}
			}
		}

		// Packing sizes the content before it is set on the scrolled composite, which scrolls over
		// that computed size.
		parentControl.pack();
		scrolledComposite.setContent(parentControl);
		// Triples the vertical scroll step.
		scrolledComposite.getVerticalBar().setIncrement(scrolledComposite.getVerticalBar().getIncrement() * 3);
		// Gives focus to the scrolled composite whenever it receives an Activate event.
		scrolledComposite.addListener(SWT.Activate, new Listener() {
			@Override
			public void handleEvent(final Event e) {
				((ScrolledComposite)e.widget).setFocus();
			}
		});

		/* Panel actions composite */
		Composite panelAction = new Composite(mainControl, SWT.NONE);
		panelAction.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		panelAction.setLayout(new GridLayout(1, true));

		/* add components to actions composite */
		btChangeAdditional = new Button[] {btChangeEn};
		//Label
		new Label(panelAction, SWT.HORIZONTAL | SWT.SEPARATOR).setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
		//Select all
		selectAllParameters[0] = new Button(panelAction, SWT.CHECK);
		selectAllParameters[0].setText(al.bundle.getString("info.txt1146"));
		selectAllParameters[0].setForeground(parentControl.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
		selectAllParameters[0].setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, true, false));
		selectAllParameters[0].addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				for(Button btChangeAdd : btChangeAdditional) {
					if(btChangeAdd != null) {
						btChangeAdd.setSelection(((Button) e.widget).getSelection());
					}
				}
				for(Button selectRowSetting : selectRowSett) {
					selectRowSetting.setSelection(((Button) e.widget).getSelection());
				}
				for(Button[] selectRowSettElementSetting : selectRowSettingsElement) {
					for(Button selectRowSettElementSett : selectRowSettElementSetting) {
						selectRowSettElementSett.setSelection(((Button) e.widget).getSelection());
					}
				}
				for(Button selectEvent : selectRowFilt) {
					if(selectEvent != null) {
						selectEvent.setSelection(((Button) e.widget).getSelection());
					}
				}
				for(Button[] selectRowFilterElementEvent : selectRowFilterElement) {
					if(selectRowFilterElementEvent != null) {
						for(Button selectRowSettElementSett : selectRowFilterElementEvent) {
							if(selectRowSettElementSett != null) {
								selectRowSettElementSett.setSelection(((Button) e.widget).getSelection());
							}
						}
					}
				}
			}
		});
		shellGd = new GridData();
		shellGd.grabExcessVerticalSpace = true;
		shellGd.horizontalAlignment = SWT.FILL;
		//Button actions composite
		new Label(panelAction, SWT.HORIZONTAL | SWT.SEPARATOR).setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
		Composite c = new Composite(panelAction, SWT.NONE);
		c.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, false, false));
		// A third column is added only when the apply button will be present.
		c.setLayout(new GridLayout((disablePanelActions ? 2 : 3), true));
		//Clear configuration button
		Button clearConfigurationButton = new Button(c, SWT.PUSH);
		clearConfigurationButton.setText(al.bundle.getString("info.txt721"));
		clearConfigurationButton.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
		clearConfigurationButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Resets the inputs to defaults, then unchecks select-all and fires its listener,
				// which clears every change mark in the panel. The event filter checkboxes are
				// left unchanged.
				clearConfigurationData(masterDevice);
				selectAllParameters[0].setSelection(false);
				selectAllParameters[0].notifyListeners(SWT.Selection, null);
			}
		});
		//Reload original configuration button
		Button orginalConfigurationButton = new Button(c, SWT.PUSH);
		orginalConfigurationButton.setText(al.bundle.getString("info.txt1141"));
		orginalConfigurationButton.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
		orginalConfigurationButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Refills the server settings and global enable from the unmodified device. Change
				// marks and event filters stay as they are.
				fillConfigurationData(orginalDevice);
			}
		});
		if(!disablePanelActions) {
			//Apply changes button
			Button applyChangesButton = new Button(c, SWT.PUSH);
			applyChangesButton.setText(al.bundle.getString("info.txt1142"));
			applyChangesButton.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
			applyChangesButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// Every server IP must pass the IPv4 check, or nothing is saved or sent.
					boolean test = true;
					for(int i = 0; i < txtIp.length; i++) {
						if(!al.isValidIPv4(txtIp[i].getText())) {
							test = false;
							break;
						}
					}
					if(!test) {
						MessageBox mb = new MessageBox(parentControl.getShell(), SWT.ICON_ERROR);
						mb.setText(al.bundle.getString("global.error"));
						mb.setMessage(al.bundle.getString("global.error1"));
						mb.open();
					} else {
						// Apply needs at least one change mark. It stores the marks, writes the
						// values into the master device, then builds the sender from both.
						// Building the sender is the whole send step here, because the instance is
						// not kept.
						if(anyChangesSelected(btChangeAdditional, selectRowSettingsElement, selectRowFilterElement)) {
							//ACTION - Save configuration to map
							saveChangesMap(panelName, btChangeAdditional, selectRowSettingsElement, selectRowFilterElement, masterConfigurationChanges);
							//ACTION - Save configuration to master device data
							saveConfiguration(masterDevice);
							//ACTION - Send changes to device
							new SwitchMasterConfigurationSender(parentControl.getShell(), panelName, masterDevice, masterConfigurationChanges);
						} else {
							MessageBox mb = new MessageBox(parentControl.getShell(), SWT.ICON_WARNING);
							mb.setText(al.bundle.getString("info.txt1061"));
							mb.setMessage(al.bundle.getString("info.txt1129"));
							mb.open();
						}
					}
				}
			});
		}

		//after construction composite tasks
		//Fill configuration data to components
		fillConfigurationData(masterDevice);
		//Fill changes data to components
		fillChangesMap(panelName, btChangeAdditional, selectRowSettingsElement, selectRowFilterElement, masterConfigurationChanges);
		//Add panel dispose listener
		parentControl.addDisposeListener(new DisposeListener() {
			// When the content is disposed, the tab icon shows whether any change is still marked.
			// The marks and values are then saved, so edits survive leaving the panel.
			@Override
			public void widgetDisposed(DisposeEvent e) {
				// The tab item is read from mainControl's data and may be absent or already
				// disposed.
				TabItem tabItem = (TabItem) mainControl.getData("TabItem");
				if((tabItem != null) && (!tabItem.isDisposed())) {
					if(anyChangesSelected(btChangeAdditional, selectRowSettingsElement, selectRowFilterElement)) tabItem.setImage(SwitchMasterConfigurationEditor.update_indicator);
					else tabItem.setImage(SwitchMasterConfigurationEditor.update_indicator_disabled);
				}
				saveChangesMap(panelName, btChangeAdditional, selectRowSettingsElement, selectRowFilterElement, masterConfigurationChanges);
				//ACTION - Save configuration to master device data
				saveConfiguration(masterDevice);
			}
		});
	}

	/**
	 * Returns true as soon as any change box is found checked, searching settings boxes, then
	 * filter boxes, then the extra boxes. A break leaves only the inner loop, but the later guards
	 * skip the remaining searches once one is found.
	 */
	private boolean anyChangesSelected(Button btChangeAdditional[], Button[][] selectRowSettElement, Button[][] selectRowFiltElement) {
		boolean change = false;
		for(Button[] selectRowSettingsElement : selectRowSettElement) {
			for(Button button : selectRowSettingsElement) {
				if(button.getSelection()) {
					change = true;
					break;
				}
			}
		}
		if(!change) {
			for(Button[] selectRowFilterElemnts : selectRowFiltElement) {
				if(selectRowFilterElemnts != null) {
					for(Button button : selectRowFilterElemnts) {
						if(button != null) {
							if(button.getSelection()) {
								change = true;
								break;
							}
						}
					}
				}
			}
		}
		if(!change) {
			for(Button button : btChangeAdditional) {
				if(button.getSelection()) {
					change = true;
					break;
				}
			}
		}
		return change;
	}

	/**
	 * Restores checked change boxes from the map for this panel and returns at once when the map
	 * has no entry for it. It only checks boxes and never unchecks them. Each checked box fires
	 * its selection listener, so row boxes and select-all are recomputed as if the user had
	 * clicked.
	 */
	private void fillChangesMap(String panelName, Button btChangeAdditional[], Button[][] selectRowSettElement, Button[][] selectRowFiltElement, HashMap<String, HashMap<String, HashMap<String, Boolean>>> masterConfigurationChanges) {
		HashMap<String, HashMap<String, Boolean>> panelChanges = null;
		//Get local panel changes
		if(masterConfigurationChanges.containsKey(panelName)) {
			panelChanges = masterConfigurationChanges.get(panelName);
		} else {
			return;
		}
		//Set changes
		for(Button[] selectRowSettingsElement : selectRowSettElement) {
			for(Button button : selectRowSettingsElement) {
				String fid = (String) button.getData("FID");
				String[] kid = (String[]) button.getData("KID");
				if(fid != null && kid != null && kid.length > 0) {
					if(panelChanges.containsKey(fid)) {
						HashMap<String, Boolean> frameChanges = panelChanges.get(fid);
						for(String key : kid) {
							if(frameChanges.containsKey(key)) {
								if(frameChanges.get(key)) {
									button.setSelection(true);
									// Passing a null event to notifyListeners makes SWT build one
									// with widget set to this button, which is what the listeners
									// cast and read.
									button.notifyListeners(SWT.Selection, null);
								}
							}
						}
					}
				}
			}
		}
		// Rows are always allocated, so only the buttons of hidden events need the null check.
		for(Button[] selectRowFilterElemnts : selectRowFiltElement) {
			for(Button button : selectRowFilterElemnts) {
				if(button != null) {
					String fid = (String) button.getData("FID");
					String[] kid = (String[]) button.getData("KID");
					if(fid != null && kid != null && kid.length > 0) {
						if(panelChanges.containsKey(fid)) {
							HashMap<String, Boolean> frameChanges = panelChanges.get(fid);
							for(String key : kid) {
								if(frameChanges.containsKey(key)) {
									if(frameChanges.get(key)) {
										button.setSelection(true);
										button.notifyListeners(SWT.Selection, null);
									}
								}
							}
						}
					}
				}
			}
		}
		for(Button button : btChangeAdditional) {
			String fid = (String) button.getData("FID");
			String[] kid = (String[]) button.getData("KID");
			if(fid != null && kid != null && kid.length > 0) {
				if(panelChanges.containsKey(fid)) {
					HashMap<String, Boolean> frameChanges = panelChanges.get(fid);
					for(String key : kid) {
						if(frameChanges.containsKey(key)) {
							if(frameChanges.get(key)) {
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
	 * Copies one device's server settings and global enable into the widgets. It leaves the event
	 * filters and the change marks untouched.
	 */
	private void fillConfigurationData(DeviceObject device) {
		//Enable
		btEn.setSelection(device.getUdpData("D", "SGE").equals("1"));//Get SL configuration data
		// A facility value that does not parse falls back to item 0.
		for(int i = 1; i <= srvCount; i++) {
			//Alternative name
			txtAlias[i-1].setText(device.getUdpData("D", "SSA"+i));
			//Enable
			btEnable[i-1].setSelection(device.getUdpData("D", "SSE_E"+i).equals("1"));
			//Syslog server IP address
			txtIp[i-1].setText(device.getUdpData("D", "SSI"+i));
			//Syslog server UDP port
			txtPort[i-1].setText(device.getUdpData("D", "SSP"+i));
			//View facility
			try {cbFacility[i-1].select(Integer.parseInt(device.getUdpData("D", "SSE_F"+i)));} catch(NumberFormatException nfe) {
				cbFacility[i-1].select(0);
			}
		}
	}

	private void clearConfigurationData(DeviceObject device) {
		//Enable
		btEn.setSelection(false);
		for(int i = 1; i <= srvCount; i++) {
			txtAlias[i-1].setText("");
			btEnable[i-1].setSelection(false);
			txtIp[i-1].setText("0.0.0.0");
			txtPort[i-1].setText("514");
			cbFacility[i-1].select(0);
		}
	}

	/**
	 * Rewrites this panel's entry in the change map from the current change boxes, creating the
	 * panel and frame maps when missing. For each tagged box, its keys are first removed and then
	 * put back as true only if the box is checked. For example, checking the IP box of server 2
	 * leaves ["D"]["SSI2"] = true, and unchecking it removes that key.
	 */
	private void saveChangesMap(String panelName, Button btChangeAdditional[], Button[][] selectRowSettingsElement, Button[][] selectRowFilterElement, HashMap<String, HashMap<String, HashMap<String, Boolean>>> masterConfigurationChanges) {
		HashMap<String, HashMap<String, Boolean>> panelChanges = null;
		//Get local panel changes
		if(masterConfigurationChanges.containsKey(panelName)) {
			panelChanges = masterConfigurationChanges.get(panelName);
		} else {
			panelChanges = new HashMap<String, HashMap<String, Boolean>>();
			masterConfigurationChanges.put(panelName, panelChanges);
		}
		//Set changes
		for(Button[] selectRowSettingsElement_ : selectRowSettingsElement) {
			for(Button button : selectRowSettingsElement_) {
				String fid = (String) button.getData("FID");
				String[] kid = (String[]) button.getData("KID");
				if(fid != null && kid != null && kid.length > 0) {
					HashMap<String, Boolean> frameChanges = null;
					// The frame map already exists, so the box's old marks are removed before the
					// current state is applied.
					if(panelChanges.containsKey(fid)) {
						frameChanges = panelChanges.get(fid);
						for(String key : kid) {
							frameChanges.remove(key);
						}
					} else {
						frameChanges = new HashMap<String, Boolean>();
						panelChanges.put(fid, frameChanges);
					}
					// Unchecked boxes leave their keys absent, which is how the map shows that a
					// key is not marked.
					if(button.getSelection()) {
						for(String key : kid) {
							frameChanges.put(key, true);
						}
					}
				}
			}
		}
		for(Button[] selectRowFilterElemnts : selectRowFilterElement) {
			for(Button button : selectRowFilterElemnts) {
				if(button != null) {
					String fid = (String) button.getData("FID");
					String[] kid = (String[]) button.getData("KID");
					if(fid != null && kid != null && kid.length > 0) {
						HashMap<String, Boolean> frameChanges = null;
						if(panelChanges.containsKey(fid)) {
							frameChanges = panelChanges.get(fid);
							for(String key : kid) {
								frameChanges.remove(key);
							}
						} else {
							frameChanges = new HashMap<String, Boolean>();
							panelChanges.put(fid, frameChanges);
						}
						if(button.getSelection()) {
							for(String key : kid) {
								frameChanges.put(key, true);
							}
						}
					}
				}
			}
		}
		for(Button button : btChangeAdditional) {
			String fid = (String) button.getData("FID");
			String[] kid = (String[]) button.getData("KID");
			if(fid != null && kid != null && kid.length > 0) {
				HashMap<String, Boolean> frameChanges = null;
				if(panelChanges.containsKey(fid)) {
					frameChanges = panelChanges.get(fid);
					for(String key : kid) {
						frameChanges.remove(key);
					}
				} else {
					frameChanges = new HashMap<String, Boolean>();
					panelChanges.put(fid, frameChanges);
				}
				if(button.getSelection()) {
					for(String key : kid) {
						frameChanges.put(key, true);
					}
				}
			}
		}
	}

	/**
	 * Writes every widget value into the master device, whether or not its change box is checked.
	 * Which keys count as changed is kept only in the change map.
	 */
	private void saveConfiguration(DeviceObject masterDevice) {
		//Enable global
		String setData = btEn.getSelection() ? "1" : "0";
		masterDevice.setDeviceUdpData("D", "SGE", setData);
		// Loops by txtAlias length, which matches srvCount after construction. Device keys are
		// numbered from 1, so index 0 writes "SSA1".
		for(int i = 0; i < txtAlias.length; i++) {
			//Alternative name
			masterDevice.setDeviceUdpData("D", "SSA"+(i+1), txtAlias[i].getText());
			//Syslog server IP
			masterDevice.setDeviceUdpData("D", "SSI"+(i+1), txtIp[i].getText());
			//Syslog server udp port
			masterDevice.setDeviceUdpData("D", "SSP"+(i+1), txtPort[i].getText());
			//Syslog server enable
			setData = btEnable[i].getSelection() ? "1" : "0";
			masterDevice.setDeviceUdpData("D", "SSE_E"+(i+1), setData);
			//Syslog facility
			int selectionIndex = cbFacility[i].getSelectionIndex();
			masterDevice.setDeviceUdpData("D", "SSE_F"+(i+1), (""+selectionIndex));
		}
		// Filter values are written only under the same flag that enabled their checkboxes.
		if(masterDevice.getUdpData("L", "SF2_10").equals("1")) {
			//Event filters
			for(int i = 0; i < eventsConfigurationBt.length; i++) {
				for(int j = 0; j < eventsConfigurationBt[i].length; j++) {
					// Hidden event rows have null buttons and are skipped, so their device keys
					// keep whatever value they had.
					if(eventsConfigurationBt[i][j] != null) {
						masterDevice.setDeviceUdpData("D", "EEHL"+j+"_"+i, (eventsConfigurationBt[i][j].getSelection() ? "1" : "0"));
					}
				}
			}
		}
	}
}
