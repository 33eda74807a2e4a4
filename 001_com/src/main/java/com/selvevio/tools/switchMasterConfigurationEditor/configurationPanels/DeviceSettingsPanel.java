/*
 * Builds an SWT panel that shows one switch's general settings, lets the user edit them, and lets
 * the user mark which values to send. The settings are description, group, contact, location,
 * inventory sticker, management port rate limit, rings, ring coupling, port monitor and the
 * FEFI/ALM flag. Each value has a companion check box tagged with a frame id ("FID") and key ids
 * ("KID"). These tags link the box to a shared nested map of panel name, then frame, then key,
 * then true; saveChangesMap writes that map and fillChangesMap reads it. The constructor builds
 * only the sections the device's UDP frames and the Switch capability checks allow, fills them
 * from the master device, and then restores the change marks. saveConfiguration writes control
 * values back into the device on apply, on savePanel and when the panel is disposed.
 */
package com.selvevio.tools.switchMasterConfigurationEditor.configurationPanels;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.device.msSwitches.Switch;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.tools.switchMasterConfigurationEditor.SwitchMasterConfigurationEditor;
import com.selvevio.tools.switchMasterConfigurationEditor.SwitchMasterConfigurationSender;

import java.util.HashMap;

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
 * Widget references live in fields so the fill, clear and save methods can reach them after
 * construction. Sections the device lacks leave their fields or array slots null. Later code
 * guards these either with null checks or by repeating the capability checks that decided whether
 * the section was built.
 */
public class DeviceSettingsPanel implements SettingsPanel {

	/**
	 * Article number and firmware version are read once from the "M" frame (ARTNO, SREV). They are
	 * passed to the Switch capability checks, so fill, clear and save pick the same sections the
	 * constructor built.
	 */
	private String articleNumber = "";
	private String firmwareVersion = "";
	/**
	 * Device whose UDP values fill the controls and which savePanel writes into; reloadPanel
	 * replaces it.
	 */
	private DeviceObject masterDevice = null;
	/**
	 * Shared map keyed by panel name, then frame id, then key id. saveChangesMap stores only true
	 * values; a key that is not marked is absent, not false.
	 */
	private HashMap<String, HashMap<String, HashMap<String, Boolean>>> masterConfigurationChanges = null;
	/**
	 * Key under which this panel's entry sits in the shared change map.
	 */
	private String panelName = null;
	/**
	 * Every change check box of the panel in a fixed order, with null for absent sections. It is
	 * assigned near the end of the constructor and read whenever a change box or the select-all
	 * box fires.
	 */
	private Button[] btChangeAdditional = null;
	/**
	 * Application singleton that supplies the resource bundle for all texts and the IPv4 check
	 * used on apply and save.
	 */
	private ApplicationLogic al = null;

	// Description
	private Text txtDescription = null;
	// Group
	private Text txtGroup[] = null;
	// Contact
	private Text txtCont[] = null;
	// Location
	private Text txtLoc[] = null;
	// Inventory Sticker
	private Text txtInventory[] = null;

	// Management port rate limit
	private Combo cbMgntPortRateLimit[] = null;

	// Ring
	private Button[] btRiEn = null;
	/**
	 * Radio pair per ring, indexed by ring number minus one. btRiM selected is saved as RIC = "1",
	 * btRiS as RIC = "0".
	 */
	private Button[] btRiS = null;
	private Button[] btRiM = null;
	/**
	 * Ring number text per ring, limited to three characters and checked against 0..255 on apply
	 * when there are two rings.
	 */
	private Text[] txtRiNo = null;
	/**
	 * Per ring, [0] holds port A and [1] holds port B. The inner elements stay null unless the "L"
	 * frame exists and its SF2_7 is "1".
	 */
	private Text[][] txtRiPortNo = null;

	// Ring Coupling
	private Button[] btCpEn = null;
	/**
	 * Main and backup radios of ring coupling. Main selected is saved as RCLM_CC = "1".
	 */
	private Button[] btCpCfgMain = null;
	private Button[] btCpCfgBackup = null;
	/**
	 * Coupling partner IP text, saved as RCIP only when it is a valid IPv4 address.
	 */
	private Text[] txtCpIp = null;
	/**
	 * Coupling port text. The array always exists, but its element stays null unless the "L" frame
	 * exists and SF2_7 is "1".
	 */
	private Text[] txtCpPortNo = null;

	// Port Monitor
	private Button btMonEn = null;
	/**
	 * TX radio; selected saves MOMDTXRX = "1", otherwise "0" is saved.
	 */
	private Button btMonTx = null;
	private Button btMonTxRx = null;
	/**
	 * Monitor source and destination texts, saved unchanged as MOSRC and MODEST.
	 */
	private Text txtMon = null;
	private Text txtMonOn = null;

	// FEF,ALM
	private Button btAlrUplinkFefi = null;

	/**
	 * Construction order matters. All sections are built first; then btChangeAdditional is
	 * assigned and the select-all box and action buttons are created; last, the controls are
	 * filled and change marks restored. fillChangesMap fires change-box listeners, and those
	 * listeners read btChangeAdditional and selectAllParameters[0], so both must exist before it
	 * runs. When disablePanelActions is true, the apply button is left out.
	 */
	public DeviceSettingsPanel(final String panelName, Composite mainControl, final DeviceObject orginalDevice,
			final DeviceObject masterDevice,
			final HashMap<String, HashMap<String, HashMap<String, Boolean>>> masterConfigurationChanges,
			boolean disablePanelActions) {
		this.articleNumber = masterDevice.getUdpData("M", "ARTNO");
		this.firmwareVersion = masterDevice.getUdpData("M", "SREV");
		this.panelName = panelName;
		this.masterDevice = masterDevice;
		this.masterConfigurationChanges = masterConfigurationChanges;
		this.al = ApplicationLogic.getApplicationLogicInstance();
		// One column: the scrolled settings area above and the action area (select-all plus push
		// buttons) below.
		mainControl.setLayout(new GridLayout(1, true));

		ScrolledComposite scrolledComposite = new ScrolledComposite(mainControl, SWT.H_SCROLL | SWT.V_SCROLL);
		scrolledComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// All setting groups go into parentControl, which becomes the scrolled composite's content
		// once it is packed at the end.
		Composite parentControl = new Composite(scrolledComposite, SWT.NONE);

		// One-element holder so listeners created now can reach the select-all check box, which is
		// only created after every section exists. The listeners read the slot when they fire, not
		// when they are created.
		final Button[] selectAllParameters = new Button[1];

		final GridLayout shellGl = new GridLayout();
		shellGl.numColumns = 1;
		shellGl.makeColumnsEqualWidth = false;
		shellGl.marginHeight = 5;
		shellGl.marginWidth = 5;
		shellGl.horizontalSpacing = 15;
		parentControl.setLayout(shellGl);
		GridData shellGd = new GridData();

		// Add groupGrid in the shell.
		shellGd.grabExcessHorizontalSpace = true;
		shellGd.horizontalAlignment = SWT.FILL;
		final Group grpAdd = new Group(parentControl, SWT.NONE);
		grpAdd.setText(al.bundle.getString("info.txt143"));
		grpAdd.setLayoutData(shellGd);
		final GridLayout addGl = new GridLayout();
		addGl.numColumns = 3;
		addGl.makeColumnsEqualWidth = false;
		addGl.marginHeight = 5;
		addGl.marginWidth = 5;
		addGl.horizontalSpacing = 10;
		addGl.verticalSpacing = 10;
		grpAdd.setLayout(addGl);

		GridData addGd = new GridData();
		// Add label Description in the griop grpAdd grid.
		Label label = new Label(grpAdd, SWT.NONE);
		label.setText(al.bundle.getString("config.txt16") + ":");
		label.setLayoutData(addGd);
		addGd = new GridData();
		addGd.widthHint = 200;
		// Add text Description in the griop grpAdd grid.

		txtDescription = new Text(grpAdd, SWT.BORDER);
		txtDescription.setTextLimit(25);
		txtDescription.setLayoutData(addGd);

		// Change box pattern used by every such box below. Checking it sets select-all to true
		// only if every non-null entry of btChangeAdditional is checked. Unchecking it always
		// clears select-all. Example: with three boxes present, checking two of them leaves
		// select-all unchecked, and checking the third sets it.
		Button btChangeDesc = new Button(grpAdd, SWT.CHECK);
		btChangeDesc.setText(al.bundle.getString("info.txt1140"));
		btChangeDesc.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, true, false));
		btChangeDesc.setForeground(parentControl.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
		btChangeDesc.setData("FID", "M");
		// KID is an array so one box could stand for several keys; fillChangesMap and
		// saveChangesMap handle each key.
		btChangeDesc.setData("KID", new String[] { "UDS" });
		btChangeDesc.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (((Button) e.widget).getSelection()) {
					boolean selection = true;
					for (Button button : btChangeAdditional) {
						if (button != null) {
							selection &= button.getSelection();
						}
					}

					selectAllParameters[0].setSelection(selection);
				} else {
					selectAllParameters[0].setSelection(false);
				}
			}
		});

		/**
		 * Add label for Group in the griop grpAdd grid. Needs to check whetehr the
		 * device has support Group function or not.
		 */
		txtGroup = new Text[1];
		txtCont = new Text[1];
		txtLoc = new Text[1];
		txtInventory = new Text[1];
		Button[] btChangeGroup = new Button[1];
		Button[] btChangeCont = new Button[1];
		Button[] btChangeLoc = new Button[1];
		Button[] btChangeInventory = new Button[1];

		// The "G" frame gates group, contact and location; each of the three blocks repeats the
		// same check.
		if (masterDevice.checkDeviceUdpDataFrame("G")) {
			addGd = new GridData();
			label = new Label(grpAdd, SWT.NONE);
			label.setText(al.bundle.getString("info.txt232") + ":");
			label.setLayoutData(addGd);
			addGd = new GridData();
			addGd.widthHint = 200;
			txtGroup[0] = new Text(grpAdd, SWT.BORDER);
			// Group, contact and location allow 26 characters, while the description allows 25 and
			// the inventory sticker 21.
			txtGroup[0].setTextLimit(26);
			txtGroup[0].setLayoutData(addGd);

			btChangeGroup[0] = new Button(grpAdd, SWT.CHECK);
			btChangeGroup[0].setText(al.bundle.getString("info.txt1140"));
			btChangeGroup[0].setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, true, false));
			btChangeGroup[0].setForeground(parentControl.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
			btChangeGroup[0].setData("FID", "M");
			btChangeGroup[0].setData("KID", new String[] { "GRP" });
			btChangeGroup[0].addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					if (((Button) e.widget).getSelection()) {
						boolean selection = true;
						for (Button button : btChangeAdditional) {
							if (button != null) {
								selection &= button.getSelection();
							}
						}

						selectAllParameters[0].setSelection(selection);
					} else {
						selectAllParameters[0].setSelection(false);
					}
				}
			});
		}

		// Add label for Contact in the grid grpAdd.
		// Contact is only supported if the G frame is present

		if (masterDevice.checkDeviceUdpDataFrame("G")) {

			addGd = new GridData();
			label = new Label(grpAdd, SWT.NONE);
			label.setText(al.bundle.getString("info.txt203") + ":");
			label.setLayoutData(addGd);
			addGd = new GridData();
			addGd.widthHint = 200;
			txtCont[0] = new Text(grpAdd, SWT.BORDER);
			txtCont[0].setTextLimit(26);
			txtCont[0].setLayoutData(addGd);

			btChangeCont[0] = new Button(grpAdd, SWT.CHECK);
			btChangeCont[0].setText(al.bundle.getString("info.txt1140"));
			btChangeCont[0].setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, true, false));
			btChangeCont[0].setForeground(parentControl.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
			btChangeCont[0].setData("FID", "M");
			btChangeCont[0].setData("KID", new String[] { "CONTACT" });
			btChangeCont[0].addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					if (((Button) e.widget).getSelection()) {
						boolean selection = true;
						for (Button button : btChangeAdditional) {
							if (button != null) {
								selection &= button.getSelection();
							}
						}

						selectAllParameters[0].setSelection(selection);
					} else {
						selectAllParameters[0].setSelection(false);
					}
				}
			});
		}

		// Add label for Location in the grid grpAdd.
		// Location is only supported if the G frame is present

		if (masterDevice.checkDeviceUdpDataFrame("G")) {
			addGd = new GridData();
			label = new Label(grpAdd, SWT.NONE);
			label.setText(al.bundle.getString("info.txt204") + ":");
			label.setLayoutData(addGd);
			addGd = new GridData();
			addGd.widthHint = 200;
			txtLoc[0] = new Text(grpAdd, SWT.BORDER);
			txtLoc[0].setTextLimit(26);
			txtLoc[0].setLayoutData(addGd);

			btChangeLoc[0] = new Button(grpAdd, SWT.CHECK);
			btChangeLoc[0].setText(al.bundle.getString("info.txt1140"));
			btChangeLoc[0].setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, true, false));
			btChangeLoc[0].setForeground(parentControl.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
			btChangeLoc[0].setData("FID", "M");
			btChangeLoc[0].setData("KID", new String[] { "LOCATION" });
			btChangeLoc[0].addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					if (((Button) e.widget).getSelection()) {
						boolean selection = true;
						for (Button button : btChangeAdditional) {
							if (button != null) {
								selection &= button.getSelection();
							}
						}

						selectAllParameters[0].setSelection(selection);
					} else {
						selectAllParameters[0].setSelection(false);
					}
				}
			});
		}

		// Add Inventory Sticker in the grid grpAdd.

		if (masterDevice.checkDeviceUdpDataFrame("L")) {
			addGd = new GridData();
			label = new Label(grpAdd, SWT.NONE);
			label.setText(al.bundle.getString("info.txt946") + ":");
			label.setLayoutData(addGd);
			addGd = new GridData();
			addGd.widthHint = 200;
			txtInventory[0] = new Text(grpAdd, SWT.BORDER);
			txtInventory[0].setTextLimit(21);
			txtInventory[0].setLayoutData(addGd);

			btChangeInventory[0] = new Button(grpAdd, SWT.CHECK);
			btChangeInventory[0].setText(al.bundle.getString("info.txt1140"));
			btChangeInventory[0].setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, true, false));
			btChangeInventory[0].setForeground(parentControl.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
			// This box's FID is "L", so its mark is stored under the "L" frame in the change map,
			// unlike the "M" keys of the other text fields.
			btChangeInventory[0].setData("FID", "L");
			btChangeInventory[0].setData("KID", new String[] { "IS" });
			btChangeInventory[0].addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					if (((Button) e.widget).getSelection()) {
						boolean selection = true;
						for (Button button : btChangeAdditional) {
							if (button != null) {
								selection &= button.getSelection();
							}
						}

						selectAllParameters[0].setSelection(selection);
					} else {
						selectAllParameters[0].setSelection(false);
					}
				}
			});
		}

		// Stays null unless the rate limit section below is built, so its slot in
		// btChangeAdditional is null as well.
		Button[] btChangeMgntPortRateLimit = new Button[1];

		// Built only when the "L" frame exists and SF2_26 is "1". cbMgntPortRateLimit is allocated
		// only inside this branch, so the field stays null otherwise and saveConfiguration checks
		// both the array and its element.
		if (masterDevice.checkDeviceUdpDataFrame("L") && masterDevice.getUdpData("L", "SF2_26").equals("1")) {
			cbMgntPortRateLimit = new Combo[1];
			addGd = new GridData();
			addGd.horizontalSpan = 3;
			addGd.grabExcessHorizontalSpace = true;
			addGd.horizontalAlignment = SWT.FILL;
			final GridLayout systemGl = new GridLayout();
			systemGl.numColumns = 3;
			systemGl.makeColumnsEqualWidth = false;
			systemGl.marginHeight = 5;
			systemGl.marginWidth = 5;
			systemGl.horizontalSpacing = 5;
			final Group grpSystem = new Group(grpAdd, SWT.NONE);
			grpSystem.setText(al.bundle.getString("popup.dev.txt4"));
			grpSystem.setLayoutData(addGd);
			grpSystem.setLayout(systemGl);

			label = new Label(grpSystem, SWT.NONE);
			label.setText(al.bundle.getString("mgntPortRateLimiting"));
			label.setLayoutData(new GridData());

			cbMgntPortRateLimit[0] = new Combo(grpSystem, SWT.READ_ONLY | SWT.BORDER);
			// The entry index is what is stored as MRL. For example, choosing "512 kbps" (index 3)
			// saves "3", and MRL "3" selects it again on fill.
			cbMgntPortRateLimit[0].add("unlimited");
			cbMgntPortRateLimit[0].add("128 kbps");
			cbMgntPortRateLimit[0].add("256 kbps");
			cbMgntPortRateLimit[0].add("512 kbps");
			cbMgntPortRateLimit[0].add("1 Mbps");
			cbMgntPortRateLimit[0].add("2 Mbps");
			cbMgntPortRateLimit[0].add("4 Mbps");
			cbMgntPortRateLimit[0].add("8 Mbps");

			btChangeMgntPortRateLimit[0] = new Button(grpSystem, SWT.CHECK);
			btChangeMgntPortRateLimit[0].setText(al.bundle.getString("info.txt1140"));
			btChangeMgntPortRateLimit[0].setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, true, false));
			btChangeMgntPortRateLimit[0].setForeground(parentControl.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
			btChangeMgntPortRateLimit[0].setData("FID", "L");
			btChangeMgntPortRateLimit[0].setData("KID", new String[] { "MRL" });
			btChangeMgntPortRateLimit[0].addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					if (((Button) e.widget).getSelection()) {
						boolean selection = true;
						for (Button button : btChangeAdditional) {
							if (button != null) {
								selection &= button.getSelection();
							}
						}

						selectAllParameters[0].setSelection(selection);
					} else {
						selectAllParameters[0].setSelection(false);
					}
				}
			});
		}

		/**
		 * If device has Ring settings Add Ring in the griop grpAdd grid.
		 */
		Button[] btChangeRiEn = new Button[2];
		Button[] btChangeRiMS = new Button[2];
		Button[] btChangeRiNo = new Button[2];
		Button[] btChangeRiPort1 = new Button[2];
		Button[] btChangeRiPort2 = new Button[2];

		if (Switch.enableRingSettings(masterDevice, articleNumber, firmwareVersion)) {
			// ringNumber sizes the field arrays. The loop counts from 1 so the key suffix equals
			// the ring number, for example RIM1, RIC1, RIN1 and RING1PORT1 for the first ring,
			// stored at index 0.
			final int ringNumber = Switch.getRingNumber(masterDevice, articleNumber);
			btRiEn = new Button[ringNumber];
			btRiS = new Button[ringNumber];
			btRiM = new Button[ringNumber];
			txtRiNo = new Text[ringNumber];
			txtRiPortNo = new Text[ringNumber][2];
			for (int i = 1; i <= ringNumber; i++) {
				addGd = new GridData();
				addGd.horizontalSpan = 3;
				addGd.grabExcessHorizontalSpace = true;
				addGd.horizontalAlignment = SWT.FILL;
				final GridLayout ringGl = new GridLayout();
				// Four columns: the three change boxes fill the first row (1 + 1 + 2 spans). The
				// enable box, the label and the number text span two rows, so the master radio and
				// the later slave radio stack in the second column.
				ringGl.numColumns = 4;
				ringGl.makeColumnsEqualWidth = true;
				ringGl.marginHeight = 5;
				ringGl.marginWidth = 5;
				ringGl.horizontalSpacing = 10;
				final Group grpRing = new Group(grpAdd, SWT.NONE);
				grpRing.setText(al.bundle.getString("info.txt148") + " [" + i + "]");
				grpRing.setLayoutData(addGd);
				grpRing.setLayout(ringGl);

				btChangeRiEn[i - 1] = new Button(grpRing, SWT.CHECK);
				btChangeRiEn[i - 1].setText(al.bundle.getString("info.txt1140"));
				btChangeRiEn[i - 1].setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, true, false));
				btChangeRiEn[i - 1].setForeground(parentControl.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
				btChangeRiEn[i - 1].setData("FID", "M");
				// RIM carries the ring's enable state; RIC (next box) carries the master/slave
				// choice and RIN the ring number.
				btChangeRiEn[i - 1].setData("KID", new String[] { "RIM" + i });
				btChangeRiEn[i - 1].addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						if (((Button) e.widget).getSelection()) {
							boolean selection = true;
							for (Button button : btChangeAdditional) {
								if (button != null) {
									selection &= button.getSelection();
								}
							}

							selectAllParameters[0].setSelection(selection);
						} else {
							selectAllParameters[0].setSelection(false);
						}
					}
				});

				btChangeRiMS[i - 1] = new Button(grpRing, SWT.CHECK);
				btChangeRiMS[i - 1].setText(al.bundle.getString("info.txt1140"));
				btChangeRiMS[i - 1].setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, true, false));
				btChangeRiMS[i - 1].setForeground(parentControl.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
				btChangeRiMS[i - 1].setData("FID", "M");
				btChangeRiMS[i - 1].setData("KID", new String[] { "RIC" + i });
				btChangeRiMS[i - 1].addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						if (((Button) e.widget).getSelection()) {
							boolean selection = true;
							for (Button button : btChangeAdditional) {
								if (button != null) {
									selection &= button.getSelection();
								}
							}

							selectAllParameters[0].setSelection(selection);
						} else {
							selectAllParameters[0].setSelection(false);
						}
					}
				});

				btChangeRiNo[i - 1] = new Button(grpRing, SWT.CHECK);
				btChangeRiNo[i - 1].setText(al.bundle.getString("info.txt1140"));
				// Spans two columns so the third change box closes the four-column first row.
				btChangeRiNo[i - 1].setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, true, false, 2, 1));
				btChangeRiNo[i - 1].setForeground(parentControl.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
				btChangeRiNo[i - 1].setData("FID", "M");
				btChangeRiNo[i - 1].setData("KID", new String[] { "RIN" + i });
				btChangeRiNo[i - 1].addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						if (((Button) e.widget).getSelection()) {
							boolean selection = true;
							for (Button button : btChangeAdditional) {
								if (button != null) {
									selection &= button.getSelection();
								}
							}

							selectAllParameters[0].setSelection(selection);
						} else {
							selectAllParameters[0].setSelection(false);
						}
					}
				});

				GridData ringGd = new GridData();
				ringGd.verticalSpan = 2;
				btRiEn[i - 1] = new Button(grpRing, SWT.CHECK);
				btRiEn[i - 1].setText(al.bundle.getString("global.enable"));
				btRiEn[i - 1].setLayoutData(ringGd);

				// RIM equal to "1" means the ring is enabled; any other value leaves the box
				// unchecked.
				if (masterDevice.getUdpData("M", "RIM" + i).equals("1")) {
					btRiEn[i - 1].setSelection(true);
				}

				ringGd = new GridData();
				btRiM[i - 1] = new Button(grpRing, SWT.RADIO);
				btRiM[i - 1].setText(al.bundle.getString("info.txt423"));
				btRiM[i - 1].setLayoutData(ringGd);

				// While the ring is off, its radios and texts start disabled. The ring listener
				// added after the coupling section keeps them in step with later clicks.
				if (!btRiEn[i - 1].getSelection()) {
					btRiM[i - 1].setEnabled(false);
				}

				ringGd = new GridData();
				ringGd.verticalSpan = 2;
				label = new Label(grpRing, SWT.NONE);
				label.setText(al.bundle.getString("info.txt149"));
				label.setLayoutData(ringGd);

				ringGd = new GridData();
				ringGd.verticalSpan = 2;
				ringGd.widthHint = 25;

				txtRiNo[i - 1] = new Text(grpRing, SWT.BORDER);
				txtRiNo[i - 1].setTextLimit(3);
				txtRiNo[i - 1].setText("");
				txtRiNo[i - 1].setLayoutData(ringGd);
				if (!btRiEn[i - 1].getSelection()) {
					txtRiNo[i - 1].setEnabled(false);
				}

				txtRiNo[i - 1].setText(masterDevice.getUdpData("M", "RIN" + i));

				ringGd = new GridData();
				btRiS[i - 1] = new Button(grpRing, SWT.RADIO);
				btRiS[i - 1].setText(al.bundle.getString("info.txt422"));
				btRiS[i - 1].setLayoutData(ringGd);
				if (!btRiEn[i - 1].getSelection()) {
					btRiS[i - 1].setEnabled(false);
				}

				// RIC "0" selects the slave radio; any other value, including empty, selects the
				// master radio, so one of the pair is always selected.
				if (masterDevice.getUdpData("M", "RIC" + i).equals("0")) {
					btRiS[i - 1].setSelection(true);
				} else {
					btRiM[i - 1].setSelection(true);
				}
				// Port A/B rows appear only when the "L" frame exists and SF2_7 is "1". Otherwise
				// txtRiPortNo[i - 1] keeps two null elements and the port change boxes stay null.
				if (masterDevice.checkDeviceUdpDataFrame("L") && masterDevice.getUdpData("L", "SF2_7").equals("1")) {
					ringGd = new GridData();
					label = new Label(grpRing, SWT.NONE);
					label.setText("Ring port A");
					label.setLayoutData(ringGd);

					ringGd = new GridData();
					ringGd.horizontalAlignment = GridData.CENTER;
					ringGd.widthHint = 25;

					txtRiPortNo[i - 1][0] = new Text(grpRing, SWT.BORDER);
					txtRiPortNo[i - 1][0].setText(masterDevice.getUdpData("M", "RING" + i + "PORT1"));

					txtRiPortNo[i - 1][0].setLayoutData(ringGd);

					btChangeRiPort1[i - 1] = new Button(grpRing, SWT.CHECK);
					btChangeRiPort1[i - 1].setText(al.bundle.getString("info.txt1140"));
					btChangeRiPort1[i - 1].setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, true, false, 2, 1));
					btChangeRiPort1[i - 1].setForeground(parentControl.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
					btChangeRiPort1[i - 1].setData("FID", "M");
					btChangeRiPort1[i - 1].setData("KID", new String[] { "RING" + i + "PORT1" });
					btChangeRiPort1[i - 1].addSelectionListener(new SelectionAdapter() {
						public void widgetSelected(SelectionEvent e) {
							if (((Button) e.widget).getSelection()) {
								boolean selection = true;
								for (Button button : btChangeAdditional) {
									if (button != null) {
										selection &= button.getSelection();
									}
								}

								selectAllParameters[0].setSelection(selection);
							} else {
								selectAllParameters[0].setSelection(false);
							}
						}
					});

					ringGd = new GridData();
					label = new Label(grpRing, SWT.NONE);
					label.setText("Ring port B");
					label.setLayoutData(ringGd);

					ringGd = new GridData();
					ringGd.horizontalAlignment = GridData.CENTER;
					ringGd.widthHint = 25;

					txtRiPortNo[i - 1][1] = new Text(grpRing, SWT.BORDER);
					txtRiPortNo[i - 1][1].setText(masterDevice.getUdpData("M", "RING" + i + "PORT2"));

					txtRiPortNo[i - 1][1].setLayoutData(ringGd);

					btChangeRiPort2[i - 1] = new Button(grpRing, SWT.CHECK);
					btChangeRiPort2[i - 1].setText(al.bundle.getString("info.txt1140"));
					btChangeRiPort2[i - 1].setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, true, false, 2, 1));
					btChangeRiPort2[i - 1].setForeground(parentControl.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
					btChangeRiPort2[i - 1].setData("FID", "M");
					btChangeRiPort2[i - 1].setData("KID", new String[] { "RING" + i + "PORT2" });
					btChangeRiPort2[i - 1].addSelectionListener(new SelectionAdapter() {
						public void widgetSelected(SelectionEvent e) {
							if (((Button) e.widget).getSelection()) {
								boolean selection = true;
								for (Button button : btChangeAdditional) {
									if (button != null) {
										selection &= button.getSelection();
									}
								}

								selectAllParameters[0].setSelection(selection);
							} else {
								selectAllParameters[0].setSelection(false);
							}
						}
					});

					// Both port texts exist here, so they can be disabled together when the ring
					// is off.
					if (!btRiEn[i - 1].getSelection()) {
						txtRiPortNo[i - 1][0].setEnabled(false);
						txtRiPortNo[i - 1][1].setEnabled(false);
					}

				}

				grpRing.pack();
			}
		}

		/**
		 * If device has RingCoupling settings Add Ring Coupling in the grop grpAdd grid.
		 */
		btCpEn = new Button[1];
		btCpCfgMain = new Button[1];
		btCpCfgBackup = new Button[1];
		txtCpIp = new Text[1];
		txtCpPortNo = new Text[1];
		Button[] btChangeCpEn = new Button[1];
		Button[] btChangeCpCfgMainBackup = new Button[1];
		Button[] btChangeCpIp = new Button[1];
		Button[] btChangeCpPortNo = new Button[1];

		// The coupling check uses only article number and firmware version, not the device object.
		if (Switch.enableRingCouplingSettings(articleNumber, firmwareVersion)) {
			addGd = new GridData();
			addGd.horizontalSpan = 3;
			addGd.grabExcessHorizontalSpace = true;
			addGd.horizontalAlignment = SWT.FILL;
			final GridLayout coupGl = new GridLayout();
			coupGl.numColumns = 4;
			coupGl.makeColumnsEqualWidth = false;
			coupGl.marginHeight = 5;
			coupGl.marginWidth = 5;
			coupGl.horizontalSpacing = 10;
			final Group grpCoupling = new Group(grpAdd, SWT.NONE);
			grpCoupling.setText(al.bundle.getString("info.txt644"));
			grpCoupling.setLayoutData(addGd);
			grpCoupling.setLayout(coupGl);

			GridData coupGd = new GridData();
			label = new Label(grpCoupling, SWT.NONE);
			label.setLayoutData(coupGd);
			label.setText(al.bundle.getString("global.enable"));

			coupGd = new GridData();
			coupGd.horizontalSpan = 2;
			coupGd.grabExcessHorizontalSpace = true;
			coupGd.horizontalAlignment = GridData.CENTER;
			btCpEn[0] = new Button(grpCoupling, SWT.CHECK);
			btCpEn[0].setLayoutData(coupGd);

			// RCLM_EN equal to "1" checks the coupling enable box.
			if (masterDevice.getUdpData("M", "RCLM_EN").equals("1")) {
				btCpEn[0].setSelection(true);
			}

			btChangeCpEn[0] = new Button(grpCoupling, SWT.CHECK);
			btChangeCpEn[0].setText(al.bundle.getString("info.txt1140"));
			btChangeCpEn[0].setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, true, false));
			btChangeCpEn[0].setForeground(parentControl.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
			btChangeCpEn[0].setData("FID", "M");
			btChangeCpEn[0].setData("KID", new String[] { "RCLM_EN" });
			btChangeCpEn[0].addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					if (((Button) e.widget).getSelection()) {
						boolean selection = true;
						for (Button button : btChangeAdditional) {
							if (button != null) {
								selection &= button.getSelection();
							}
						}

						selectAllParameters[0].setSelection(selection);
					} else {
						selectAllParameters[0].setSelection(false);
					}
				}
			});

			coupGd = new GridData();
			label = new Label(grpCoupling, SWT.NONE);
			label.setLayoutData(coupGd);
			label.setText(al.bundle.getString("info.txt369_1"));

			coupGd = new GridData();
			coupGd.grabExcessHorizontalSpace = true;
			coupGd.horizontalAlignment = GridData.CENTER;
			btCpCfgMain[0] = new Button(grpCoupling, SWT.RADIO);
			btCpCfgMain[0].setLayoutData(coupGd);
			btCpCfgMain[0].setText(al.bundle.getString("info.txt645"));

			coupGd = new GridData();
			coupGd.grabExcessHorizontalSpace = true;
			coupGd.horizontalAlignment = GridData.CENTER;
			btCpCfgBackup[0] = new Button(grpCoupling, SWT.RADIO);
			btCpCfgBackup[0].setLayoutData(coupGd);
			btCpCfgBackup[0].setText(al.bundle.getString("info.txt497"));

			// RCLM_CC "1" selects main; anything else selects backup.
			if (masterDevice.getUdpData("M", "RCLM_CC").equals("1")) {
				btCpCfgMain[0].setSelection(true);
			} else {
				btCpCfgBackup[0].setSelection(true);
			}

			btChangeCpCfgMainBackup[0] = new Button(grpCoupling, SWT.CHECK);
			btChangeCpCfgMainBackup[0].setText(al.bundle.getString("info.txt1140"));
			btChangeCpCfgMainBackup[0].setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, true, false));
			btChangeCpCfgMainBackup[0].setForeground(parentControl.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
			btChangeCpCfgMainBackup[0].setData("FID", "M");
			btChangeCpCfgMainBackup[0].setData("KID", new String[] { "RCLM_CC" });
			btChangeCpCfgMainBackup[0].addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					if (((Button) e.widget).getSelection()) {
						boolean selection = true;
						for (Button button : btChangeAdditional) {
							if (button != null) {
								selection &= button.getSelection();
							}
						}

						selectAllParameters[0].setSelection(selection);
					} else {
						selectAllParameters[0].setSelection(false);
					}
				}
			});

			coupGd = new GridData();
			label = new Label(grpCoupling, SWT.NONE);
			label.setLayoutData(coupGd);
			label.setText(al.bundle.getString("info.txt646"));

			coupGd = new GridData();
			coupGd.horizontalSpan = 2;
			coupGd.grabExcessHorizontalSpace = true;
			coupGd.horizontalAlignment = SWT.FILL;

			txtCpIp[0] = new Text(grpCoupling, SWT.BORDER);
			txtCpIp[0].setLayoutData(coupGd);

			txtCpIp[0].setText(masterDevice.getUdpData("M", "RCIP"));

			btChangeCpIp[0] = new Button(grpCoupling, SWT.CHECK);
			btChangeCpIp[0].setText(al.bundle.getString("info.txt1140"));
			btChangeCpIp[0].setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, true, false));
			btChangeCpIp[0].setForeground(parentControl.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
			btChangeCpIp[0].setData("FID", "M");
			btChangeCpIp[0].setData("KID", new String[] { "RCIP" });
			btChangeCpIp[0].addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					if (((Button) e.widget).getSelection()) {
						boolean selection = true;
						for (Button button : btChangeAdditional) {
							if (button != null) {
								selection &= button.getSelection();
							}
						}

						selectAllParameters[0].setSelection(selection);
					} else {
						selectAllParameters[0].setSelection(false);
					}
				}
			});

			// Same condition as the ring port rows, so the coupling port field exists exactly when
			// ring port fields would.
			if (masterDevice.checkDeviceUdpDataFrame("L") && masterDevice.getUdpData("L", "SF2_7").equals("1")) {

				coupGd = new GridData();
				label = new Label(grpCoupling, SWT.NONE);
				label.setLayoutData(coupGd);
				label.setText(al.bundle.getString("info.txt453"));

				coupGd = new GridData();
				coupGd.horizontalSpan = 2;
				coupGd.grabExcessHorizontalSpace = true;
				coupGd.horizontalAlignment = GridData.CENTER;
				coupGd.widthHint = 25;

				txtCpPortNo[0] = new Text(grpCoupling, SWT.BORDER);
				txtCpPortNo[0].setLayoutData(coupGd);
				txtCpPortNo[0].setText(masterDevice.getUdpData("M", "RCPORT"));
				btChangeCpPortNo[0] = new Button(grpCoupling, SWT.CHECK);

				btChangeCpPortNo[0].setText(al.bundle.getString("info.txt1140"));
				btChangeCpPortNo[0].setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, true, false));
				btChangeCpPortNo[0].setForeground(parentControl.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
				btChangeCpPortNo[0].setData("FID", "M");
				btChangeCpPortNo[0].setData("KID", new String[] { "RCPORT" });
				btChangeCpPortNo[0].addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						if (((Button) e.widget).getSelection()) {
							boolean selection = true;
							for (Button button : btChangeAdditional) {
								if (button != null) {
									selection &= button.getSelection();
								}
							}

							selectAllParameters[0].setSelection(selection);
						} else {
							selectAllParameters[0].setSelection(false);
						}
					}
				});
			}

			// Initial enablement follows the device's stored RCLM_EN, before any ring state is
			// considered below.
			if (masterDevice.getUdpData("M", "RCLM_EN").equals("0")) {
				btCpCfgBackup[0].setEnabled(false);
				btCpCfgMain[0].setEnabled(false);
				txtCpIp[0].setEnabled(false);
				if (txtCpPortNo[0] != null) {
					txtCpPortNo[0].setEnabled(false);
				}
			}

			// Mirrors the enable box onto the radios, IP text and port text. It is registered
			// before the notifyListeners calls below so those calls apply it.
			btCpEn[0].addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					if (!btCpEn[0].getSelection()) {
						btCpCfgBackup[0].setEnabled(false);
						btCpCfgMain[0].setEnabled(false);
						txtCpIp[0].setEnabled(false);
						if (txtCpPortNo[0] != null) {
							txtCpPortNo[0].setEnabled(false);
						}
					} else {
						btCpCfgBackup[0].setEnabled(true);
						btCpCfgMain[0].setEnabled(true);
						txtCpIp[0].setEnabled(true);
						if (txtCpPortNo[0] != null) {
							txtCpPortNo[0].setEnabled(true);
						}
					}
				}
			});

			// Coupling is available only when RCLM_FS and RCLM_HS both differ from "0". If either
			// is "0", the enable box and all its sub-controls are disabled in the else branch.
			if (!masterDevice.getUdpData("M", "RCLM_FS").equals("0")
					&& !masterDevice.getUdpData("M", "RCLM_HS").equals("0")) {
				// Worked cases with two rings: ring 1 on enables coupling through the first
				// branch; ring 1 off and ring 2 on also hit the first branch through its second
				// operand; both off reach the else-if and disable it. When no ring section exists,
				// btRiEn is null, neither branch runs, and the enable box keeps its state.
				if (btRiEn != null && btRiEn.length > 0
						&& ((btRiEn[0] != null && !btRiEn[0].isDisposed() && btRiEn[0].getSelection()) || (btRiEn.length == 2
								&& btRiEn[1] != null && !btRiEn[1].isDisposed() && btRiEn[1].getSelection()))) {
					btCpEn[0].setEnabled(true);
					// In SWT, setSelection and setEnabled send no Selection event, so the listener
					// is fired by hand to bring the sub-controls in line.
					btCpEn[0].notifyListeners(SWT.Selection, null);
				} else if (btRiEn != null && btRiEn.length > 0
						&& ((btRiEn[0] != null && !btRiEn[0].isDisposed() && !btRiEn[0].getSelection()) || (btRiEn.length == 2
								&& btRiEn[1] != null && !btRiEn[1].isDisposed() && !btRiEn[1].getSelection()))) {
					btCpEn[0].setEnabled(false);
					btCpEn[0].notifyListeners(SWT.Selection, null);
				}
			} else {
				btCpEn[0].setEnabled(false);
				btCpCfgBackup[0].setEnabled(false);
				btCpCfgMain[0].setEnabled(false);
				txtCpIp[0].setEnabled(false);
				if (txtCpPortNo[0] != null) {
					txtCpPortNo[0].setEnabled(false);
				}
			}
		}

		// Final aliases so the anonymous ring listeners can capture the arrays. They refer to the
		// same arrays as the fields, not copies.
		final Button[] btRiEnFin = btRiEn;
		final Button[] btRiMFin = btRiM;
		final Button[] btRiSFin = btRiS;
		final Text[] txtRiNoFin = txtRiNo;
		final Text[][] txtRiPortNoFin = txtRiPortNo;

		// Enabling a ring toggles its controls and the ring coupling availability
		if (btRiEn != null) {
			for (int i = 0; i < btRiEn.length; i++) {
				final int j = i;
				// One listener per ring, with j fixing the ring index. It toggles that ring's
				// radios, number text and any port texts, then updates coupling availability.
				btRiEn[i].addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						if (btRiEnFin[j].getSelection()) {
							btRiMFin[j].setEnabled(true);
							btRiSFin[j].setEnabled(true);
							txtRiNoFin[j].setEnabled(true);
							if (txtRiPortNoFin != null && txtRiPortNoFin[j] != null && txtRiPortNoFin[j].length == 2) {
								if (txtRiPortNoFin[j][0] != null) {
									txtRiPortNoFin[j][0].setEnabled(true);
								}
								if (txtRiPortNoFin[j][1] != null) {
									txtRiPortNoFin[j][1].setEnabled(true);
								}
							}
						} else {
							btRiMFin[j].setEnabled(false);
							btRiSFin[j].setEnabled(false);
							txtRiNoFin[j].setEnabled(false);
							if (txtRiPortNoFin != null && txtRiPortNoFin[j] != null && txtRiPortNoFin[j].length == 2) {
								if (txtRiPortNoFin[j][0] != null) {
									txtRiPortNoFin[j][0].setEnabled(false);
								}
								if (txtRiPortNoFin[j][1] != null) {
									txtRiPortNoFin[j][1].setEnabled(false);
								}
							}
						}

						// With one ring, coupling follows that ring. Turning the ring off also
						// unchecks and disables coupling and fires its listener so the
						// sub-controls grey out. Turning it on only re-enables the box, subject to
						// RCLM_FS/RCLM_HS.
						if (btRiEnFin.length == 1) {
							if (btRiEnFin[j].getSelection()) {
								if (btCpEn[0] != null && !btCpEn[0].isDisposed()) {
									if (!masterDevice.getUdpData("M", "RCLM_FS").equals("0")
											&& !masterDevice.getUdpData("M", "RCLM_HS").equals("0")) {
										btCpEn[0].setEnabled(true);
									} else {
										btCpEn[0].setEnabled(false);
									}
								}
							} else {
								if (btCpEn[0] != null && !btCpEn[0].isDisposed()) {
									btCpEn[0].setSelection(false);
									btCpEn[0].setEnabled(false);
									btCpEn[0].notifyListeners(SWT.Selection, null);
								}
							}
						} else if (btRiEnFin.length == 2) {
							// With two rings, coupling is switched off only when both rings are
							// off. If at least one is on, the box is re-enabled when RCLM_FS and
							// RCLM_HS allow it; its earlier selection is not restored.
							if (!btRiEnFin[0].getSelection() && !btRiEnFin[1].getSelection()) {
								if (btCpEn[0] != null && !btCpEn[0].isDisposed()) {
									btCpEn[0].setSelection(false);
									btCpEn[0].setEnabled(false);
									btCpEn[0].notifyListeners(SWT.Selection, null);
								}
							} else {
								if (btCpEn[0] != null && !btCpEn[0].isDisposed()) {
									if (!masterDevice.getUdpData("M", "RCLM_FS").equals("0")
											&& !masterDevice.getUdpData("M", "RCLM_HS").equals("0")) {
										btCpEn[0].setEnabled(true);
									} else {
										btCpEn[0].setEnabled(false);
									}
								}
							}
						}
					}
				});
			}
		}

		/**
		 * If device has Port Monitor Add in the grid grpAdd grid.
		 */
		Button[] btChangeMonEn = new Button[1];
		Button[] btChangeMonTxRx = new Button[1];
		Button[] btChangeMon = new Button[1];
		Button[] btChangeMonOn = new Button[1];

		// The port monitor section is built only when enablePortMonitorSettings accepts this
		// device, article number and firmware.
		if (Switch.enablePortMonitorSettings(masterDevice, articleNumber, firmwareVersion)) {
			addGd = new GridData();
			addGd.horizontalSpan = 3;
			addGd.grabExcessHorizontalSpace = true;
			addGd.horizontalAlignment = SWT.FILL;
			final GridLayout monGl = new GridLayout();
			// Four columns. The enable box and each change box span two, so the enable row, the
			// TX/TX & RX row and the two change boxes for source and destination each fill one row
			// before the label/text pairs.
			monGl.numColumns = 4;
			monGl.makeColumnsEqualWidth = false;
			monGl.marginHeight = 5;
			monGl.marginWidth = 5;
			monGl.horizontalSpacing = 5;
			final Group grpMon = new Group(grpAdd, SWT.NONE);
			grpMon.setText(al.bundle.getString("info.txt150"));
			grpMon.setLayoutData(addGd);
			grpMon.setLayout(monGl);
			GridData monGd = new GridData();
			monGd.horizontalSpan = 2;
			btMonEn = new Button(grpMon, SWT.CHECK);
			// Final aliases let the enable listener reach these controls.
			final Button btMonEnFin = btMonEn;
			btMonEn.setText(al.bundle.getString("global.enable"));
			btMonEn.setLayoutData(monGd);
			if (masterDevice.getUdpData("M", "MOMDE").equals("1")) {
				btMonEn.setSelection(true);
			}

			btChangeMonEn[0] = new Button(grpMon, SWT.CHECK);
			btChangeMonEn[0].setText(al.bundle.getString("info.txt1140"));
			btChangeMonEn[0].setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, true, false, 2, 1));
			btChangeMonEn[0].setForeground(parentControl.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
			btChangeMonEn[0].setData("FID", "M");
			btChangeMonEn[0].setData("KID", new String[] { "MOMDE" });
			btChangeMonEn[0].addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					if (((Button) e.widget).getSelection()) {
						boolean selection = true;
						for (Button button : btChangeAdditional) {
							if (button != null) {
								selection &= button.getSelection();
							}
						}

						selectAllParameters[0].setSelection(selection);
					} else {
						selectAllParameters[0].setSelection(false);
					}
				}
			});

			monGd = new GridData();
			btMonTx = new Button(grpMon, SWT.RADIO);
			final Button btMonTxFin = btMonTx;
			btMonTx.setText("TX");
			btMonTx.setLayoutData(monGd);
			if (!btMonEn.getSelection()) {
				btMonTx.setEnabled(false);
			}
			// MOMDTXRX "1" selects TX and "0" selects TX & RX. Any other value leaves both radios
			// unselected.
			if (masterDevice.getUdpData("M", "MOMDTXRX").equals("1")) {
				btMonTx.setSelection(true);
			}

			monGd = new GridData();
			btMonTxRx = new Button(grpMon, SWT.RADIO);
			final Button btMonTxRxFin = btMonTxRx;
			btMonTxRx.setText("TX & RX");
			btMonTxRx.setLayoutData(monGd);
			if (!btMonEn.getSelection()) {
				btMonTxRx.setEnabled(false);
			}
			if (masterDevice.getUdpData("M", "MOMDTXRX").equals("0")) {
				btMonTxRx.setSelection(true);
			}

			btChangeMonTxRx[0] = new Button(grpMon, SWT.CHECK);
			btChangeMonTxRx[0].setText(al.bundle.getString("info.txt1140"));
			btChangeMonTxRx[0].setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, true, false, 2, 1));
			btChangeMonTxRx[0].setForeground(parentControl.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
			btChangeMonTxRx[0].setData("FID", "M");
			btChangeMonTxRx[0].setData("KID", new String[] { "MOMDTXRX" });
			btChangeMonTxRx[0].addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					if (((Button) e.widget).getSelection()) {
						boolean selection = true;
						for (Button button : btChangeAdditional) {
							if (button != null) {
								selection &= button.getSelection();
							}
						}

						selectAllParameters[0].setSelection(selection);
					} else {
						selectAllParameters[0].setSelection(false);
					}
				}
			});

			btChangeMon[0] = new Button(grpMon, SWT.CHECK);
			btChangeMon[0].setText(al.bundle.getString("info.txt1140"));
			btChangeMon[0].setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, true, false, 2, 1));
			btChangeMon[0].setForeground(parentControl.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
			btChangeMon[0].setData("FID", "M");
			btChangeMon[0].setData("KID", new String[] { "MOSRC" });
			btChangeMon[0].addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					if (((Button) e.widget).getSelection()) {
						boolean selection = true;
						for (Button button : btChangeAdditional) {
							if (button != null) {
								selection &= button.getSelection();
							}
						}

						selectAllParameters[0].setSelection(selection);
					} else {
						selectAllParameters[0].setSelection(false);
					}
				}
			});

			btChangeMonOn[0] = new Button(grpMon, SWT.CHECK);
			btChangeMonOn[0].setText(al.bundle.getString("info.txt1140"));
			btChangeMonOn[0].setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, true, false, 2, 1));
			btChangeMonOn[0].setForeground(parentControl.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
			btChangeMonOn[0].setData("FID", "M");
			btChangeMonOn[0].setData("KID", new String[] { "MODEST" });
			btChangeMonOn[0].addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					if (((Button) e.widget).getSelection()) {
						boolean selection = true;
						for (Button button : btChangeAdditional) {
							if (button != null) {
								selection &= button.getSelection();
							}
						}

						selectAllParameters[0].setSelection(selection);
					} else {
						selectAllParameters[0].setSelection(false);
					}
				}
			});

			monGd = new GridData();
			label = new Label(grpMon, SWT.NONE);
			// Both labels are kept as final so the enable listener can grey them along with the
			// texts.
			final Label lFin = label;
			label.setText(al.bundle.getString("info.txt151") + " :");
			label.setLayoutData(monGd);
			if (!btMonEn.getSelection()) {
				label.setEnabled(false);
			}

			monGd = new GridData();
			monGd.widthHint = 15;
			txtMon = new Text(grpMon, SWT.BORDER);
			final Text txtMonFin = txtMon;
			txtMon.setLayoutData(monGd);
			if (!btMonEn.getSelection()) {
				txtMon.setEnabled(false);
			}

			txtMon.setText(masterDevice.getUdpData("M", "MOSRC"));

			monGd = new GridData();
			label = new Label(grpMon, SWT.NONE);
			final Label lFin1 = label;
			label.setText(al.bundle.getString("info.txt152") + " :");
			label.setLayoutData(monGd);
			if (!btMonEn.getSelection()) {
				label.setEnabled(false);
			}

			monGd = new GridData();
			monGd.widthHint = 15;
			txtMonOn = new Text(grpMon, SWT.BORDER);
			final Text txtMonOnFin = txtMonOn;
			txtMonOn.setLayoutData(monGd);
			if (!btMonEn.getSelection()) {
				txtMonOn.setEnabled(false);
			}
			txtMonOn.setText(masterDevice.getUdpData("M", "MODEST"));

			// Enables or disables all six monitor controls (two radios, two texts, two labels)
			// from the enable box. fillConfigurationData fires it after setting the box.
			btMonEn.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					if (btMonEnFin.getSelection()) {
						btMonTxFin.setEnabled(true);
						btMonTxRxFin.setEnabled(true);
						txtMonFin.setEnabled(true);
						txtMonOnFin.setEnabled(true);
						lFin.setEnabled(true);
						lFin1.setEnabled(true);
					} else {
						btMonTxFin.setEnabled(false);
						btMonTxRxFin.setEnabled(false);
						txtMonFin.setEnabled(false);
						txtMonOnFin.setEnabled(false);
						lFin.setEnabled(false);
						lFin1.setEnabled(false);
					}
				}
			});

			grpMon.pack();
		}

		/**
		 * If device has "ALM" settings Add ALM in the grid grpAdd grid. If device has
		 * "FEF" settings Add FEF in the grid grpAdd grid.
		 */

		btAlrUplinkFefi = null;
		Button[] btChangeAlrUplinkFefi = new Button[1];

		if (Switch.enableFefSettings(articleNumber, firmwareVersion)) {
			addGd = new GridData();
			label = new Label(grpAdd, SWT.NONE);
			label.setText("FEFI:");
			label.setLayoutData(addGd);

			GridData almGd = new GridData();
			almGd.widthHint = 150;
			btAlrUplinkFefi = new Button(grpAdd, SWT.CHECK);
			btAlrUplinkFefi.setText(al.bundle.getString("global.enable"));
			btAlrUplinkFefi.setLayoutData(almGd);
			// The stored ALM value is passed through Switch.fefiResolver, and only a result of
			// "ON" checks the box.
			if (Switch.fefiResolver(masterDevice.getUdpData("M", "ALM")).equals("ON")) {
				btAlrUplinkFefi.setSelection(true);
			}

			btChangeAlrUplinkFefi[0] = new Button(grpAdd, SWT.CHECK);
			btChangeAlrUplinkFefi[0].setText(al.bundle.getString("info.txt1140"));
			btChangeAlrUplinkFefi[0].setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, true, false));
			btChangeAlrUplinkFefi[0].setForeground(parentControl.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
			btChangeAlrUplinkFefi[0].setData("FID", "M");
			btChangeAlrUplinkFefi[0].setData("KID", new String[] { "ALM" });
			btChangeAlrUplinkFefi[0].addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					if (((Button) e.widget).getSelection()) {
						boolean selection = true;
						for (Button button : btChangeAdditional) {
							if (button != null) {
								selection &= button.getSelection();
							}
						}

						selectAllParameters[0].setSelection(selection);
					} else {
						selectAllParameters[0].setSelection(false);
					}
				}
			});
		} else {
			if (Switch.enableAlmSettings(articleNumber, firmwareVersion)) {
				addGd = new GridData();
				label = new Label(grpAdd, SWT.NONE);
				label.setText("ALM (" + al.bundle.getString("info.txt297") + ")");
				label.setLayoutData(addGd);

				GridData almGd = new GridData();
				almGd.widthHint = 150;
				btAlrUplinkFefi = new Button(grpAdd, SWT.CHECK);
				btAlrUplinkFefi.setText(al.bundle.getString("global.enable"));
				btAlrUplinkFefi.setLayoutData(almGd);
				if (Switch.fefiResolver(masterDevice.getUdpData("M", "ALM")).equals("ON")) {
					btAlrUplinkFefi.setSelection(true);
				}

				btChangeAlrUplinkFefi[0] = new Button(grpAdd, SWT.CHECK);
				btChangeAlrUplinkFefi[0].setText(al.bundle.getString("info.txt1140"));
				btChangeAlrUplinkFefi[0].setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, true, false));
				btChangeAlrUplinkFefi[0].setForeground(parentControl.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
				btChangeAlrUplinkFefi[0].setData("FID", "M");
				btChangeAlrUplinkFefi[0].setData("KID", new String[] { "ALM" });
				btChangeAlrUplinkFefi[0].addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						if (((Button) e.widget).getSelection()) {
							boolean selection = true;
							for (Button button : btChangeAdditional) {
								if (button != null) {
									selection &= button.getSelection();
								}
							}

							selectAllParameters[0].setSelection(selection);
						} else {
							selectAllParameters[0].setSelection(false);
						}
					}
				});

			}
		}

		// Packing before setContent fixes the content size that the scrolled composite scrolls
		// over.
		grpAdd.pack();

		parentControl.pack();

		scrolledComposite.setContent(parentControl);
		// Triples the vertical scroll step.
		scrolledComposite.getVerticalBar().setIncrement(scrolledComposite.getVerticalBar().getIncrement() * 3);
		// Moves focus to the scrolled composite whenever it is activated.
		scrolledComposite.addListener(SWT.Activate, new Listener() {
			@Override
			public void handleEvent(Event e) {
				((ScrolledComposite) e.widget).setFocus();
			}
		});

		Composite panelAction = new Composite(mainControl, SWT.NONE);
		panelAction.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		panelAction.setLayout(new GridLayout(1, true));

		new Label(panelAction, SWT.HORIZONTAL | SWT.SEPARATOR).setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));

		// Assigned only after every section exists. It has 25 entries in a fixed order, including
		// both ring slots, and null for anything not built. The change-box listeners, select-all,
		// anyChangesSelected, fillChangesMap and saveChangesMap all iterate it and skip nulls.
		this.btChangeAdditional = new Button[] { btChangeDesc, btChangeGroup[0], btChangeCont[0], btChangeLoc[0],
				btChangeInventory[0], btChangeMgntPortRateLimit[0], btChangeRiEn[0], btChangeRiEn[1], btChangeRiMS[0],
				btChangeRiMS[1], btChangeRiNo[0], btChangeRiNo[1], btChangeRiPort1[0], btChangeRiPort1[1],
				btChangeRiPort2[0], btChangeRiPort2[1], btChangeCpEn[0], btChangeCpCfgMainBackup[0], btChangeCpIp[0],
				btChangeCpPortNo[0], btChangeMonEn[0], btChangeMonTxRx[0], btChangeMon[0], btChangeMonOn[0],
				btChangeAlrUplinkFefi[0] };

		// Select-all copies its own state to every non-null change box. setSelection sends no
		// events, so the boxes' own listeners do not run in response.
		selectAllParameters[0] = new Button(panelAction, SWT.CHECK);
		selectAllParameters[0].setText(al.bundle.getString("info.txt1146"));
		selectAllParameters[0].setForeground(parentControl.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
		selectAllParameters[0].setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, true, false));
		selectAllParameters[0].addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				for (Button button : btChangeAdditional) {
					if (button != null) {
						button.setSelection(((Button) e.widget).getSelection());
					}
				}
			}
		});

		shellGd = new GridData();
		shellGd.grabExcessVerticalSpace = true;
		shellGd.horizontalAlignment = SWT.FILL;

		new Label(panelAction, SWT.HORIZONTAL | SWT.SEPARATOR).setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));

		Composite actionComposite = new Composite(panelAction, SWT.NONE);
		actionComposite.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, false, false));
		// Two columns when the apply button is left out, three otherwise, so the push buttons
		// share equal widths.
		actionComposite.setLayout(new GridLayout(disablePanelActions ? 2 : 3, true));

		Button clearConfigurationButton = new Button(actionComposite, SWT.PUSH);
		clearConfigurationButton.setText(al.bundle.getString("info.txt721"));
		clearConfigurationButton.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
		// Resets the controls to defaults, then unchecks select-all and fires it so every change
		// box is unchecked too. The device is not touched until a save.
		clearConfigurationButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				clearConfigurationData(masterDevice);
				selectAllParameters[0].setSelection(false);
				selectAllParameters[0].notifyListeners(SWT.Selection, null);
			}
		});

		Button orginalConfigurationButton = new Button(actionComposite, SWT.PUSH);
		orginalConfigurationButton.setText(al.bundle.getString("info.txt1141"));
		orginalConfigurationButton.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
		// Refills the controls from the device passed to the constructor as orginalDevice. Change
		// marks are left as they are.
		orginalConfigurationButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				fillConfigurationData(orginalDevice);
			}
		});

		if (!disablePanelActions) {
			Button applyChangesButton = new Button(actionComposite, SWT.PUSH);
			applyChangesButton.setText(al.bundle.getString("info.txt1142"));
			applyChangesButton.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
			// Validates the inputs, shows an error box on failure, and otherwise stores marks and
			// values and hands them to SwitchMasterConfigurationSender. Values are sent only when
			// at least one change box is checked.
			applyChangesButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					boolean test = true;
					int messageCode = 0;

					// The IP check runs only when the coupling section exists; code 1 shows the
					// global IP error text.
					if (txtCpIp[0] != null && !al.isValidIPv4(txtCpIp[0].getText())) {
						test = false;
						messageCode = 1;
					}

					// Port checks run only when the coupling port field and the ring arrays exist,
					// that is, when ring settings are supported and SF2_7 is "1".
					if (txtCpPortNo != null && txtCpPortNo[0] != null && txtRiPortNoFin != null) {
						try {
							String articleNumber = masterDevice.getUdpData("M", "ARTNO");
							int portCount = Switch.getPortCount(articleNumber);

							// Sentinels are pairwise distinct, so missing ring ports never count
							// as duplicates. Example: one ring with ports 9 and 10 and coupling
							// port 1 gives 9, 10, -3, -4, 1, which has no equal pair and passes if
							// the device has at least 10 ports.
							int p11 = -1;
							int p12 = -2;
							int p21 = -3;
							int p22 = -4;

							if (txtRiPortNoFin.length >= 1 && txtRiPortNoFin[0] != null && txtRiPortNoFin[0][0] != null
									&& txtRiPortNoFin[0][1] != null) {
								p11 = Integer.parseInt(txtRiPortNoFin[0][0].getText());
								p12 = Integer.parseInt(txtRiPortNoFin[0][1].getText());
							}
							if (txtRiPortNoFin.length == 2 && txtRiPortNoFin[1] != null && txtRiPortNoFin[1][0] != null
									&& txtRiPortNoFin[1][1] != null) {
								p21 = Integer.parseInt(txtRiPortNoFin[1][0].getText());
								p22 = Integer.parseInt(txtRiPortNoFin[1][1].getText());
							}
							// An empty or non-numeric field here or in a ring port throws
							// NumberFormatException and gives code 2.
							int p3 = Integer.parseInt(txtCpPortNo[0].getText());

							// Every pair among the five port values is compared. Any repeated
							// port, for example ring port B and coupling port both 10, gives code
							// 3.
							if (p11 == p12 || p11 == p21 || p11 == p22 || p11 == p3 || p12 == p21 || p12 == p22 || p12 == p3
									|| p21 == p22 || p21 == p3 || p22 == p3) {
								test = false;
								messageCode = 3;
							}

							// Getting the port count from the article number makes any port above
							// it fail with the same code 3.
							if (p11 > portCount || p12 > portCount || p21 > portCount || p22 > portCount || p3 > portCount) {
								test = false;
								messageCode = 3;
							}

						} catch (NumberFormatException num) {
							test = false;
							messageCode = 2;
						}
					}

					// Ring numbers are checked only with exactly two rings: they must differ and
					// lie in 0..255. Example: 5 and 5 gives code 4, and 5 and 300 gives code 4.
					if (txtRiNoFin != null && txtRiNoFin.length == 2 && txtRiNoFin[0] != null && txtRiNoFin[1] != null) {
						try {
							int rn1 = Integer.parseInt(txtRiNoFin[0].getText());
							int rn2 = Integer.parseInt(txtRiNoFin[1].getText());

							if (rn1 == rn2 || rn1 > 255 || rn1 < 0 || rn2 > 255 || rn2 < 0) {
								test = false;
								messageCode = 4;
							}

						} catch (NumberFormatException num) {
							test = false;
							messageCode = 2;
						}
					}

					// Each failing check overwrites messageCode, so only the last failure is
					// reported. Example: an invalid IP (1) together with equal ring numbers (4)
					// shows only the ring number message.
					if (!test) {
						MessageBox mb = new MessageBox(parentControl.getShell(), SWT.ICON_ERROR);
						mb.setText(al.bundle.getString("global.error"));
						if (messageCode == 1) {
							mb.setMessage(al.bundle.getString("global.error2"));
						} else if (messageCode == 2) {
							mb.setMessage(al.bundle.getString("info.txt182"));
						} else if (messageCode == 3) {
							mb.setMessage(al.bundle.getString("ring.configurationError_1"));
						} else if (messageCode == 4) {
							mb.setMessage(al.bundle.getString("ring.configurationError_2") + " (0 <= Ring no <= 255)");
						}

						mb.open();
					} else {
						// Order: store the change marks, write the control values into the device,
						// then construct the sender with the shell, panel name, device and the
						// shared change map.
						if (anyChangesSelected(btChangeAdditional)) {
							saveChangesMap(panelName, btChangeAdditional, masterConfigurationChanges);
							// Save configuration on device configfiles.
							saveConfiguration(masterDevice);
							new SwitchMasterConfigurationSender(parentControl.getShell(), panelName, masterDevice,
									masterConfigurationChanges);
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

		// Fill runs before the marks are restored. Restoring fires change-box listeners, which
		// need btChangeAdditional and the select-all box created above.
		fillConfigurationData(masterDevice);
		fillChangesMap(panelName, btChangeAdditional, masterConfigurationChanges);

		// On dispose, the tab's image is updated to show whether any change is marked, and the
		// marks and values are saved. The listener captured the constructor's parameters, so it
		// writes to the device and map passed in here even after reloadPanel.
		parentControl.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				// The tab item is looked up under the "TabItem" data key of mainControl; nothing
				// happens to the image if it is absent or disposed.
				TabItem tabItem = (TabItem) mainControl.getData("TabItem");
				if (tabItem != null && !tabItem.isDisposed()) {
					if (anyChangesSelected(btChangeAdditional)) {
						tabItem.setImage(SwitchMasterConfigurationEditor.update_indicator);
					} else {
						tabItem.setImage(SwitchMasterConfigurationEditor.update_indicator_disabled);
					}
				}
				saveChangesMap(panelName, btChangeAdditional, masterConfigurationChanges);
				saveConfiguration(masterDevice);
			}
		});

	}

	/**
	 * Returns true at the first non-null checked box, and false when every entry is null or
	 * unchecked.
	 */
	private boolean anyChangesSelected(Button[] btChangeAdd) {
		boolean change = false;

		if (!change) {
			for (Button button : btChangeAdd) {
				if (button != null) {
					if (button.getSelection()) {
						change = true;
						break;
					}
				}
			}
		}

		return change;
	}

	private void fillChangesMap(final String panelName, final Button[] btChangeAdd,
			HashMap<String, HashMap<String, HashMap<String, Boolean>>> masterConfigurationChanges) {

		HashMap<String, HashMap<String, Boolean>> panelChanges = null;

		// If the panel has no entry yet, nothing is restored and every change box keeps its
		// current state.
		if (masterConfigurationChanges.containsKey(panelName)) {
			panelChanges = masterConfigurationChanges.get(panelName);
		}

		if (panelChanges != null) {
			for (Button button : btChangeAdd) {
				if (button != null) {
					String fid = (String) button.getData("FID");
					String kid[] = (String[]) button.getData("KID");
					if (fid != null && kid != null && kid.length > 0 && panelChanges.containsKey(fid)) {
						HashMap<String, Boolean> frameChanges = panelChanges.get(fid);
						for (String key : kid) {
							// Testing containsKey before get avoids unboxing a missing value. Any
							// one true key checks the box, and firing its listener updates the
							// select-all box.
							if (frameChanges.containsKey(key) && frameChanges.get(key)) {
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
	 * Fills the controls with the configuration of the given device.
	 */
	private void fillConfigurationData(final DeviceObject masterDevice) {
		// Sets every built control from the given device, using the same frame and capability
		// checks as construction, so absent sections are skipped. Change marks are not touched.
		txtDescription.setText(masterDevice.getUdpData("M", "UDS"));

		if (masterDevice.checkDeviceUdpDataFrame("G")) {
			txtGroup[0].setText(masterDevice.getUdpData("M", "GRP"));
			txtCont[0].setText(masterDevice.getUdpData("M", "CONTACT"));
			txtLoc[0].setText(masterDevice.getUdpData("M", "LOCATION"));
		}

		if (masterDevice.checkDeviceUdpDataFrame("L")) {
			txtInventory[0].setText(masterDevice.getUdpData("L", "IS"));
		}

		if (masterDevice.checkDeviceUdpDataFrame("L") && masterDevice.getUdpData("L", "SF2_26").equals("1")) {
			try {
				// MRL is parsed as the combo index. Any exception, such as a non-numeric value,
				// selects index 0 instead.
				cbMgntPortRateLimit[0].select(Integer.parseInt(masterDevice.getUdpData("L", "MRL")));
			} catch (Exception e) {
				cbMgntPortRateLimit[0].select(0);
			}
		}

		if (Switch.enableRingSettings(masterDevice, articleNumber, firmwareVersion)) {
			int ringNumber = Switch.getRingNumber(masterDevice, articleNumber);
			for (int i = 1; i <= ringNumber; i++) {
				// Each ring is refilled from RIM, RIN and RIC. Both radios are set explicitly
				// because programmatic setSelection on one SWT radio does not clear the other.
				btRiEn[i - 1].setSelection(masterDevice.getUdpData("M", "RIM" + i).equals("1"));
				btRiM[i - 1].setEnabled(btRiEn[i - 1].getSelection());
				txtRiNo[i - 1].setEnabled(btRiEn[i - 1].getSelection());
				txtRiNo[i - 1].setText(masterDevice.getUdpData("M", "RIN" + i));
				btRiS[i - 1].setEnabled(btRiEn[i - 1].getSelection());
				if (masterDevice.getUdpData("M", "RIC" + i).equals("0")) {
					btRiS[i - 1].setSelection(true);
					btRiM[i - 1].setSelection(false);
				} else {
					btRiM[i - 1].setSelection(true);
					btRiS[i - 1].setSelection(false);
				}

				if (masterDevice.checkDeviceUdpDataFrame("L") && masterDevice.getUdpData("L", "SF2_7").equals("1")) {
					txtRiPortNo[i - 1][0].setText(masterDevice.getUdpData("M", "RING" + i + "PORT1"));
					txtRiPortNo[i - 1][1].setText(masterDevice.getUdpData("M", "RING" + i + "PORT2"));

					txtRiPortNo[i - 1][0].setEnabled(btRiEn[i - 1].getSelection());
					txtRiPortNo[i - 1][1].setEnabled(btRiEn[i - 1].getSelection());
				}
			}

			// Coupling is refilled only inside the ring branch, so it is skipped whenever ring
			// settings are not enabled.
			if (Switch.enableRingCouplingSettings(articleNumber, firmwareVersion)) {
				btCpEn[0].setSelection(masterDevice.getUdpData("M", "RCLM_EN").equals("1"));
				if (masterDevice.getUdpData("M", "RCLM_CC").equals("1")) {
					btCpCfgMain[0].setSelection(true);
					btCpCfgBackup[0].setSelection(false);
				} else {
					btCpCfgBackup[0].setSelection(true);
					btCpCfgMain[0].setSelection(false);
				}

				txtCpIp[0].setText(masterDevice.getUdpData("M", "RCIP"));

				if (masterDevice.checkDeviceUdpDataFrame("L") && masterDevice.getUdpData("L", "SF2_7").equals("1")) {
					txtCpPortNo[0].setText(masterDevice.getUdpData("M", "RCPORT"));
				}

				if (masterDevice.getUdpData("M", "RCLM_EN").equals("0")) {
					btCpCfgBackup[0].setEnabled(false);
					btCpCfgMain[0].setEnabled(false);
					txtCpIp[0].setEnabled(false);
					if (txtCpPortNo[0] != null) {
						txtCpPortNo[0].setEnabled(false);
					}
				}

				if (!masterDevice.getUdpData("M", "RCLM_FS").equals("0")
						&& !masterDevice.getUdpData("M", "RCLM_HS").equals("0")) {
					if (btRiEn != null && btRiEn.length > 0
							&& ((btRiEn[0] != null && !btRiEn[0].isDisposed() && btRiEn[0].getSelection()) || (btRiEn.length == 2
									&& btRiEn[1] != null && !btRiEn[1].isDisposed() && btRiEn[1].getSelection()))) {
						btCpEn[0].setEnabled(true);
						btCpEn[0].notifyListeners(SWT.Selection, null);
					} else if (btRiEn != null && btRiEn.length > 0
							&& ((btRiEn[0] != null && !btRiEn[0].isDisposed() && !btRiEn[0].getSelection()) || (btRiEn.length == 2
									&& btRiEn[1] != null && !btRiEn[1].isDisposed() && !btRiEn[1].getSelection()))) {
						btCpEn[0].setEnabled(false);
						btCpEn[0].notifyListeners(SWT.Selection, null);
					}
				} else {
					btCpEn[0].setEnabled(false);
					btCpCfgBackup[0].setEnabled(false);
					btCpCfgMain[0].setEnabled(false);
					txtCpIp[0].setEnabled(false);
					if (txtCpPortNo[0] != null) {
						txtCpPortNo[0].setEnabled(false);
					}
				}

			}
		}

		if (Switch.enablePortMonitorSettings(masterDevice, articleNumber, firmwareVersion)) {

			btMonEn.setSelection(masterDevice.getUdpData("M", "MOMDE").equals("1"));
			// Firing the enable listener syncs all six monitor controls, including the labels,
			// with the new selection.
			btMonEn.notifyListeners(SWT.Selection, null);

			if (!btMonEn.getSelection()) {
				btMonTx.setEnabled(false);
			}
			if (masterDevice.getUdpData("M", "MOMDTXRX").equals("1")) {
				btMonTx.setSelection(true);
				btMonTxRx.setSelection(false);
			}
			if (!btMonEn.getSelection()) {
				btMonTxRx.setEnabled(false);
			}
			if (masterDevice.getUdpData("M", "MOMDTXRX").equals("0")) {
				btMonTxRx.setSelection(true);
				btMonTx.setSelection(false);
			}
			if (!btMonEn.getSelection()) {
				txtMon.setEnabled(false);
			}
			txtMon.setText(masterDevice.getUdpData("M", "MOSRC"));
			if (!btMonEn.getSelection()) {
				txtMonOn.setEnabled(false);
			}
			txtMonOn.setText(masterDevice.getUdpData("M", "MODEST"));
		}

		if (Switch.enableFefSettings(articleNumber, firmwareVersion)) {
			// The same "ON" test as construction, but the box is also cleared when the result is
			// not "ON".
			btAlrUplinkFefi.setSelection(Switch.fefiResolver(masterDevice.getUdpData("M", "ALM")).equals("ON"));
		} else {
			if (Switch.enableAlmSettings(articleNumber, firmwareVersion)) {
				btAlrUplinkFefi.setSelection(Switch.fefiResolver(masterDevice.getUdpData("M", "ALM")).equals("ON"));
			}
		}

	}

	/**
	 * Resets the controls of every built section to fixed defaults without changing the device;
	 * the values reach the device only through saveConfiguration.
	 */
	private void clearConfigurationData(final DeviceObject masterDevice) {

		txtDescription.setText("");

		if (masterDevice.checkDeviceUdpDataFrame("G")) {
			txtGroup[0].setText("");
			txtCont[0].setText("");
			txtLoc[0].setText("");
		}

		if (masterDevice.checkDeviceUdpDataFrame("L")) {
			txtInventory[0].setText("");
		}

		if (masterDevice.checkDeviceUdpDataFrame("L") && masterDevice.getUdpData("L", "SF2_26").equals("1")) {
			cbMgntPortRateLimit[0].select(0);
		}

		if (Switch.enableRingSettings(masterDevice, articleNumber, firmwareVersion)) {
			int ringNumber = Switch.getRingNumber(masterDevice, articleNumber);
			for (int i = 1; i <= ringNumber; i++) {
				btRiEn[i - 1].setSelection(false);
				if (!btRiEn[i - 1].getSelection()) {
					btRiM[i - 1].setEnabled(false);
				}
				if (!btRiEn[i - 1].getSelection()) {
					txtRiNo[i - 1].setEnabled(false);
				}
				// Defaults per ring are: disabled, ring number "1", master role, and ports "9" and
				// "10" when port fields exist.
				txtRiNo[i - 1].setText("1");
				if (!btRiEn[i - 1].getSelection()) {
					btRiS[i - 1].setEnabled(false);
				}
				btRiM[i - 1].setSelection(true);
				btRiS[i - 1].setSelection(false);

				if (masterDevice.checkDeviceUdpDataFrame("L") && masterDevice.getUdpData("L", "SF2_7").equals("1")) {
					txtRiPortNo[i - 1][0].setText("9");
					txtRiPortNo[i - 1][1].setText("10");

					if (!btRiEn[i - 1].getSelection()) {
						txtRiPortNo[i - 1][0].setEnabled(false);
						txtRiPortNo[i - 1][1].setEnabled(false);
					}
				}
			}

			if (Switch.enableRingCouplingSettings(articleNumber, firmwareVersion)) {
				btCpEn[0].setSelection(false);
				btCpCfgMain[0].setSelection(true);
				btCpCfgBackup[0].setSelection(false);
				txtCpIp[0].setText("0.0.0.0");
				if (masterDevice.checkDeviceUdpDataFrame("L") && masterDevice.getUdpData("L", "SF2_7").equals("1")) {
					txtCpPortNo[0].setText("1");
				}

				if (masterDevice.getUdpData("M", "RCLM_EN").equals("0")) {
					btCpCfgBackup[0].setEnabled(false);
					btCpCfgMain[0].setEnabled(false);
					txtCpIp[0].setEnabled(false);
					if (txtCpPortNo[0] != null) {
						txtCpPortNo[0].setEnabled(false);
					}
				}

				if (!masterDevice.getUdpData("M", "RCLM_FS").equals("0")
						&& !masterDevice.getUdpData("M", "RCLM_HS").equals("0")) {
					if (btRiEn != null && btRiEn.length > 0
							&& ((btRiEn[0] != null && !btRiEn[0].isDisposed() && btRiEn[0].getSelection()) || (btRiEn.length == 2
									&& btRiEn[1] != null && !btRiEn[1].isDisposed() && btRiEn[1].getSelection()))) {
						btCpEn[0].setEnabled(true);
						btCpEn[0].notifyListeners(SWT.Selection, null);
					} else if (btRiEn != null && btRiEn.length > 0
							&& ((btRiEn[0] != null && !btRiEn[0].isDisposed() && !btRiEn[0].getSelection()) || (btRiEn.length == 2
									&& btRiEn[1] != null && !btRiEn[1].isDisposed() && !btRiEn[1].getSelection()))) {
						btCpEn[0].setEnabled(false);
						btCpEn[0].notifyListeners(SWT.Selection, null);
					}
				} else {
					btCpEn[0].setEnabled(false);
					btCpCfgBackup[0].setEnabled(false);
					btCpCfgMain[0].setEnabled(false);
					txtCpIp[0].setEnabled(false);
					if (txtCpPortNo[0] != null) {
						txtCpPortNo[0].setEnabled(false);
					}
				}

			}
		}

		if (Switch.enablePortMonitorSettings(masterDevice, articleNumber, firmwareVersion)) {
			btMonEn.setSelection(false);
			if (!btMonEn.getSelection()) {
				btMonTx.setEnabled(false);
			}

			// Monitor defaults are: disabled, TX mode, source "1" and destination "2".
			btMonTx.setSelection(true);
			if (!btMonEn.getSelection()) {
				btMonTxRx.setEnabled(false);
			}
			btMonTxRx.setSelection(false);
			if (!btMonEn.getSelection()) {
				txtMon.setEnabled(false);
			}
			txtMon.setText("1");
			if (!btMonEn.getSelection()) {
				txtMonOn.setEnabled(false);
			}
			txtMonOn.setText("2");
		}

		// The FEFI/ALM box is only ever checked here, when the device value resolves to "ON";
		// otherwise it keeps its current state.
		if (Switch.enableFefSettings(articleNumber, firmwareVersion)) {
			if (Switch.fefiResolver(masterDevice.getUdpData("M", "ALM")).equals("ON")) {
				btAlrUplinkFefi.setSelection(true);
			}
		} else {
			if (Switch.enableAlmSettings(articleNumber, firmwareVersion)) {
				if (Switch.fefiResolver(masterDevice.getUdpData("M", "ALM")).equals("ON")) {
					btAlrUplinkFefi.setSelection(true);
				}
			}
		}

	}

	/**
	 * Writes each change box's state into the shared map under this panel's name, creating the
	 * panel and frame maps when missing.
	 */
	private void saveChangesMap(final String panelName, final Button[] btChangeAdd,
			HashMap<String, HashMap<String, HashMap<String, Boolean>>> masterConfigurationChanges) {

		HashMap<String, HashMap<String, Boolean>> panelChanges = null;

		if (masterConfigurationChanges.containsKey(panelName)) {
			panelChanges = masterConfigurationChanges.get(panelName);
		} else {
			panelChanges = new HashMap<>();
			masterConfigurationChanges.put(panelName, panelChanges);
		}

		for (Button button : btChangeAdd) {
			if (button != null) {
				String fid = (String) button.getData("FID");
				String kid[] = (String[]) button.getData("KID");
				if (fid != null && kid != null && kid.length > 0) {
					HashMap<String, Boolean> frameChanges = null;
					// The box's keys are removed before re-adding, so an unchecked box leaves no
					// key. Example: checking the first ring's enable box gives {"M": {"RIM1":
					// true}}, and unchecking it later leaves {"M": {}}.
					if (panelChanges.containsKey(fid)) {
						frameChanges = panelChanges.get(fid);
						for (String key : kid) {
							frameChanges.remove(key);
						}
					} else {
						frameChanges = new HashMap<>();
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

	private void saveConfiguration(final DeviceObject device) {
		// The description is always written, even when empty, and is also set as the device
		// description before the tree nodes are refreshed.
		device.setDeviceUdpData("M", "UDS", txtDescription.getText());
		device.setDeviceDescription(txtDescription.getText());
		device.refreshTreeNodes(false, true);

		// Empty group, contact, location and inventory texts are skipped, so the device keeps its
		// previous value for those keys.
		if (txtGroup[0] != null && !txtGroup[0].getText().equals("")) {
			device.setDeviceUdpData("M", "GRP", txtGroup[0].getText());
		}
		if (txtCont[0] != null && !txtCont[0].getText().equals("")) {
			device.setDeviceUdpData("M", "CONTACT", txtCont[0].getText());
		}

		if (txtLoc[0] != null && !txtLoc[0].getText().equals("")) {
			device.setDeviceUdpData("M", "LOCATION", txtLoc[0].getText());
		}
		if (txtInventory[0] != null && !txtInventory[0].getText().equals("")) {
			device.setDeviceUdpData("L", "IS", txtInventory[0].getText());
		}
		if (cbMgntPortRateLimit != null && cbMgntPortRateLimit[0] != null) {
			// The selected index is saved as text; for example index 2 ("256 kbps") saves "2".
			device.setDeviceUdpData("L", "MRL", cbMgntPortRateLimit[0].getSelectionIndex() + "");
		}

		if (Switch.enableRingSettings(device, articleNumber, firmwareVersion)) {
			// RIM and RIC are written as "1" or "0" from the enable box and master radio. Port
			// keys are written only when both port texts exist.
			for (int i = 0; i < btRiEn.length; i++) {
				if (btRiEn[i].getSelection()) {
					device.setDeviceUdpData("M", "RIM" + (i + 1), "1");
				} else {
					device.setDeviceUdpData("M", "RIM" + (i + 1), "0");
				}

				if (btRiM[i].getSelection()) {
					device.setDeviceUdpData("M", "RIC" + (i + 1), "1");
				} else {
					device.setDeviceUdpData("M", "RIC" + (i + 1), "0");
				}

				device.setDeviceUdpData("M", "RIN" + (i + 1), txtRiNo[i].getText());
				if (txtRiPortNo != null && txtRiPortNo[i] != null && txtRiPortNo[i].length == 2 && txtRiPortNo[i][0] != null
						&& txtRiPortNo[i][1] != null) {
					device.setDeviceUdpData("M", "RING" + (i + 1) + "PORT1", txtRiPortNo[i][0].getText());
					device.setDeviceUdpData("M", "RING" + (i + 1) + "PORT2", txtRiPortNo[i][1].getText());
				}
			}
		}

		if (Switch.enableRingCouplingSettings(articleNumber, firmwareVersion)) {

			// Full coupling data is written only while the enable box is enabled. Otherwise
			// RCLM_EN is forced to "0" and the other coupling keys keep their stored values. RCIP
			// is skipped when the text is not a valid IPv4 address.
			if (btCpEn[0].isEnabled()) {
				String setData = btCpEn[0].getSelection() ? "1" : "0";
				device.setDeviceUdpData("M", "RCLM_EN", setData);
				setData = btCpCfgMain[0].getSelection() ? "1" : "0";
				device.setDeviceUdpData("M", "RCLM_CC", setData);
				if (al.isValidIPv4(txtCpIp[0].getText())) {
					device.setDeviceUdpData("M", "RCIP", txtCpIp[0].getText());
				}
				if (txtCpPortNo != null && txtCpPortNo[0] != null) {
					device.setDeviceUdpData("M", "RCPORT", txtCpPortNo[0].getText());
				}
			} else {
				device.setDeviceUdpData("M", "RCLM_EN", "0");
			}
		}

		// Monitor values are written as "1"/"0" flags plus the raw source and destination texts.
		if (Switch.enablePortMonitorSettings(masterDevice, articleNumber, firmwareVersion)) {

			if (btMonEn.getSelection()) {
				device.setDeviceUdpData("M", "MOMDE", "1");
			} else {
				device.setDeviceUdpData("M", "MOMDE", "0");
			}

			if (btMonTx.getSelection()) {
				device.setDeviceUdpData("M", "MOMDTXRX", "1");
			} else {
				device.setDeviceUdpData("M", "MOMDTXRX", "0");
			}

			device.setDeviceUdpData("M", "MOSRC", txtMon.getText());
			device.setDeviceUdpData("M", "MODEST", txtMonOn.getText());

		}

		// Both the FEF and the ALM variant store the check box as ALM "1" or "0".
		if (Switch.enableFefSettings(articleNumber, firmwareVersion)) {
			if (btAlrUplinkFefi.getSelection()) {
				device.setDeviceUdpData("M", "ALM", "1");
			} else {
				device.setDeviceUdpData("M", "ALM", "0");
			}
		} else if (Switch.enableAlmSettings(articleNumber, firmwareVersion)) {
			if (btAlrUplinkFefi.getSelection()) {
				device.setDeviceUdpData("M", "ALM", "1");
			} else {
				device.setDeviceUdpData("M", "ALM", "0");
			}
		}

	}

	/**
	 * Runs the same two steps as the apply button, but without validation and without sending.
	 */
	@Override
	public void savePanel() {
		saveChangesMap(panelName, btChangeAdditional, masterConfigurationChanges);
		// Save configuration on device configfiles.
		saveConfiguration(masterDevice);

	}

	/**
	 * Only swaps the referenced device and change map; the controls are not refilled. The
	 * constructor's listeners captured its own parameters, so apply and dispose keep using the
	 * device and map passed there, while savePanel uses these fields.
	 */
	@Override
	public void reloadPanel(DeviceObject masterDevice,
			HashMap<String, HashMap<String, HashMap<String, Boolean>>> masterConfigurationChanges) {
		this.masterDevice = masterDevice;
		this.masterConfigurationChanges = masterConfigurationChanges;
	}

}
