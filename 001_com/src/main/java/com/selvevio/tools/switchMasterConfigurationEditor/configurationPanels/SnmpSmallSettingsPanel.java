/*
 * Builds an SWT settings panel for a switch's SNMP parameters: the get and set community strings,
 * one or two trap destinations with their community strings, and the trap-type flags. Each of
 * these is paired with a "change" check box tagged with frame id "P" and one parameter key. The
 * constructor lays out the widgets, fills them from the master device's "P" frame through
 * fillConfigurationData, and then restores the change boxes from the shared three-level changes
 * map (panel name, frame id, key) through fillChangesMap. Field values flow back to the device
 * through saveConfiguration, and ticked change boxes flow back to the map through saveChangesMap;
 * both run on apply, from savePanel and when the content is disposed. Switch.smallSnmpSettings on
 * article number and firmware picks the two-destination or the single-destination layout; the fill
 * and clear methods repeat that test so they only touch widgets that exist, while
 * saveConfiguration skips null widgets instead.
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
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;

/**
 * The SNMP small device configuration panel.
 * 
 */
public class SnmpSmallSettingsPanel implements SettingsPanel {

	/**
	 * Article number from the device's "M" frame "ARTNO" entry; together with firmwareVersion it
	 * is passed to Switch.smallSnmpSettings to choose the layout, and fill and clear repeat that
	 * test, so these values must match the ones used when the widgets were built.
	 */
	private String articleNumber = "";

	private String firmwareVersion = "";

	/**
	 * Device whose "P" frame supplies the initial values; only savePanel reads this field, while
	 * the apply and dispose handlers save to the device passed to the constructor.
	 */
	private DeviceObject masterDevice = null;

	/**
	 * Shared map from panel name to frame id to parameter key to true, one key per ticked change
	 * box; saveChangesMap removes the key again when its box is unticked.
	 */
	private HashMap<String, HashMap<String, HashMap<String, Boolean>>> masterConfigurationChanges = null;

	private String panelName = null;

	/**
	 * All change boxes of the panel in a fixed order of 15 slots. Slots for widgets not built in
	 * the current layout (second destination, enable boxes, PoE traps) stay null, and every loop
	 * over the array skips null entries. It is assigned near the end of the constructor, so the
	 * listeners that read it depend on construction having reached that point.
	 */
	private Button[] btChangeAdditional = null;

	/**
	 * Singleton that supplies the resource bundle texts and the IPv4 check used when saving
	 * destinations.
	 */
	private ApplicationLogic al = null;

	/**
	 * Community string fields, each limited to 16 characters and saved under the keys "GC" and
	 * "SC".
	 */
	private Text txtGet = null;
	private Text txtSet = null;

	/**
	 * Two-slot arrays for destination text, community text and destination enable box; in the
	 * single-destination layout only slot 0 of the two text arrays is filled and btTrapEn stays
	 * all null.
	 */
	private Text[] txtTrapDest = null;
	private Text[] txtTrapComm = null;
	private Button[] btTrapEn = null;

	/**
	 * Trap-type boxes saved as "1" or "0" under TF0 to TF4; btTempTrap maps to TF3 and
	 * btFactorTrap to TF2, so the keys do not follow declaration order.
	 */
	private Button btColdTrap = null;
	private Button btLinkTrap = null;
	private Button btTempTrap = null;
	private Button btFactorTrap = null;
	private Button btCounterTrap = null;
	/**
	 * Created only when the device has an "M" frame and Switch.getPoePortCount reports more than
	 * zero for its article number; otherwise both stay null and saveConfiguration writes neither
	 * TF5 nor TF6.
	 */
	private Button btPoeVoltageTrap = null;
	private Button btPoePowLimitTrap = null;

	/**
	 * Constructor.
	 * 
	 * @param panelName						The panel name.
	 * @param mainControl					The main control.
	 * @param orginalDevice					The switch object from orginal the configuration file.
	 * @param masterDevice					The master configuration switch object.
	 * @param masterConfigurationChanges 	The master configuration changes map.
	 * @param disablePanelActions			Disable panel actions.
	 */
	public SnmpSmallSettingsPanel(String panelName, final Composite mainControl, final DeviceObject orginalDevice, final DeviceObject masterDevice, final HashMap<String, HashMap<String, HashMap<String, Boolean>>> masterConfigurationChanges, boolean disablePanelActions) {

		// Get the device information.
		this.articleNumber = masterDevice.getUdpData("M", "ARTNO");
		// Read once here; reloadPanel does not refresh these values, so the layout choice is fixed
		// for the panel's lifetime.
		this.firmwareVersion = masterDevice.getUdpData("M", "SREV");

		this.panelName = panelName;

		this.masterDevice = masterDevice;

		this.masterConfigurationChanges = masterConfigurationChanges;

		this.al = ApplicationLogic.getApplicationLogicInstance();

		// mainControl holds two rows: the scrolled settings area, which grabs the remaining space,
		// and the action bar added below it.
		mainControl.setLayout(new GridLayout(1, true));

		// Create the scrolled composite to scroll horizontally and vertically.
		final ScrolledComposite scrolledComposite = new ScrolledComposite(mainControl, SWT.H_SCROLL | SWT.V_SCROLL);
		scrolledComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		final Composite parentControl = new Composite(scrolledComposite, SWT.NONE);

		// One-element holder so the anonymous listeners, created before the select-all box exists,
		// can reach it later through a final reference; it is filled only after every change box
		// is built.
		final Button[] selectAllParameters = new Button[1];
		GridLayout shellGl = new GridLayout();
		shellGl.numColumns = 1;
		shellGl.makeColumnsEqualWidth = false;
		shellGl.marginHeight = 5;
		shellGl.marginWidth = 5;
		shellGl.horizontalSpacing = 15;
		parentControl.setLayout(shellGl);
		// A fresh GridData is created for each group because SWT layout data must not be shared
		// between controls; each group fills the width.
		GridData shellGd = new GridData();
		shellGd.grabExcessVerticalSpace = true;
		shellGd.horizontalAlignment = SWT.FILL;

		/**************************************
		 * Start SNMP string settings segment *
		 **************************************/

		final Group grpStrings = new Group(parentControl, SWT.NULL);
		grpStrings.setText(al.bundle.getString("snmp.str"));
		grpStrings.setLayoutData(shellGd);
		GridLayout stringsGl = new GridLayout();
		stringsGl.numColumns = 3;
		stringsGl.makeColumnsEqualWidth = false;
		stringsGl.horizontalSpacing = 15;
		stringsGl.marginHeight = 5;
		stringsGl.marginWidth = 5;
		grpStrings.setLayout(stringsGl);

		GridData stringsGd = new GridData();
		// Three columns per row: label, text field, change box.
		Label label = new Label(grpStrings, SWT.NONE);
		label.setText(al.bundle.getString("snmp.get"));
		label.setLayoutData(stringsGd);

		stringsGd = new GridData();
		stringsGd.widthHint = 150;
		this.txtGet = new Text(grpStrings, SWT.BORDER);
		this.txtGet.setTextLimit(16);
		this.txtGet.setLayoutData(stringsGd);

		// The "FID" and "KID" data name the frame and parameter keys under which saveChangesMap
		// and fillChangesMap record this box.
		final Button btChangeGetStr = new Button(grpStrings, SWT.CHECK);
		btChangeGetStr.setText(this.al.bundle.getString("info.txt1140"));
		btChangeGetStr.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, true, false));
		btChangeGetStr.setForeground(parentControl.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
		btChangeGetStr.setData("FID", "P");
		btChangeGetStr.setData("KID", new String[] { "GC" });
		// When the box becomes ticked, select-all becomes the AND of every non-null change box, so
		// it turns on only once all of them are ticked; when it becomes unticked, select-all is
		// cleared. The same listener is repeated for every change box below.
		btChangeGetStr.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (((Button) e.widget).getSelection()) {
					boolean selection = true;
					for (Button button : btChangeAdditional) {
						if (button != null) {
							selection &= button.getSelection();
						}
					}
					selectAllParameters[0].setSelection(selection);
				}
				else {
					selectAllParameters[0].setSelection(false);
				}
			}
		});

		stringsGd = new GridData();
		label = new Label(grpStrings, SWT.NONE);
		label.setText(al.bundle.getString("snmp.set"));
		label.setLayoutData(stringsGd);

		stringsGd = new GridData();
		stringsGd.widthHint = 150;
		this.txtSet = new Text(grpStrings, SWT.BORDER);
		this.txtSet.setTextLimit(16);
		this.txtSet.setLayoutData(stringsGd);

		final Button btChangeSetStr = new Button(grpStrings, SWT.CHECK);
		btChangeSetStr.setText(this.al.bundle.getString("info.txt1140"));
		btChangeSetStr.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, true, false));
		btChangeSetStr.setForeground(parentControl.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
		btChangeSetStr.setData("FID", "P");
		btChangeSetStr.setData("KID", new String[] { "SC" });
		btChangeSetStr.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (((Button) e.widget).getSelection()) {
					boolean selection = true;
					for (Button button : btChangeAdditional) {
						if (button != null) {
							selection &= button.getSelection();
						}
					}
					selectAllParameters[0].setSelection(selection);
				}
				else {
					selectAllParameters[0].setSelection(false);
				}
			}
		});

		// Packs each group to its preferred size before the parent is packed.
		grpStrings.pack();

		/****************************************
		 * Start SNMP dest settings segment *
		 **************************************/

		shellGd = new GridData();
		shellGd.grabExcessVerticalSpace = true;
		shellGd.horizontalAlignment = SWT.FILL;

		final Group grpTrapDest = new Group(parentControl, SWT.NULL);
		grpTrapDest.setText(al.bundle.getString("info.txt167"));
		grpTrapDest.setLayoutData(shellGd);
		GridLayout trapDestGl = new GridLayout();
		trapDestGl.numColumns = 3;
		trapDestGl.makeColumnsEqualWidth = false;
		trapDestGl.horizontalSpacing = 15;
		trapDestGl.marginHeight = 5;
		trapDestGl.marginWidth = 5;
		grpTrapDest.setLayout(trapDestGl);
		// Arrays are always sized 2 whatever the layout, so saveConfiguration can loop over them;
		// index i maps to key suffix i + 1, for example slot 0 to TD1.
		this.txtTrapDest = new Text[2];
		this.txtTrapComm = new Text[2];
		this.btTrapEn = new Button[2];

		final Button[] btChangeTrapDest = new Button[2];
		final Button[] btChangeTrapComm = new Button[2];
		final Button[] btChangeTrapEn = new Button[2];

		// Two-destination layout when smallSnmpSettings returns false. Each destination adds a row
		// of three labels, then a row of three change boxes, then a row with destination text,
		// community text and enable box, which matches the group's three columns.
		if (!Switch.smallSnmpSettings(articleNumber, firmwareVersion)) {
			for (int j = 1; j <= 2; j++) {
				// Final copy of the loop counter so the enable listener below can capture this
				// destination's index.
				final int i = j;

				GridData trapDestGd = new GridData();
				label = new Label(grpTrapDest, SWT.NONE);
				label.setText(al.bundle.getString("info.txt168") + " " + j);
				label.setLayoutData(trapDestGd);

				trapDestGd = new GridData();
				label = new Label(grpTrapDest, SWT.NONE);
				label.setText(al.bundle.getString("info.txt169") + " " + j);
				label.setLayoutData(trapDestGd);

				trapDestGd = new GridData();
				label = new Label(grpTrapDest, SWT.NONE);
				label.setText(al.bundle.getString("global.enable"));
				label.setLayoutData(trapDestGd);

				btChangeTrapDest[i - 1] = new Button(grpTrapDest, SWT.CHECK);
				btChangeTrapDest[i - 1].setText(this.al.bundle.getString("info.txt1140"));
				btChangeTrapDest[i - 1].setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, true, false));
				btChangeTrapDest[i - 1].setForeground(parentControl.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
				btChangeTrapDest[i - 1].setData("FID", "P");
				// The key is built from the one-based counter: j = 1 gives "TD1" and j = 2 gives
				// "TD2"; "TC" and "DE" below follow the same pattern.
				btChangeTrapDest[i - 1].setData("KID", new String[] { "TD" + j });
				btChangeTrapDest[i - 1].addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						if (((Button) e.widget).getSelection()) {
							boolean selection = true;
							for (Button button : btChangeAdditional) {
								if (button != null) {
									selection &= button.getSelection();
								}
							}
							selectAllParameters[0].setSelection(selection);
						}
						else {
							selectAllParameters[0].setSelection(false);
						}
					}
				});

				btChangeTrapComm[i - 1] = new Button(grpTrapDest, SWT.CHECK);
				btChangeTrapComm[i - 1].setText(this.al.bundle.getString("info.txt1140"));
				btChangeTrapComm[i - 1].setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, true, false));
				btChangeTrapComm[i - 1].setForeground(parentControl.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
				btChangeTrapComm[i - 1].setData("FID", "P");
				btChangeTrapComm[i - 1].setData("KID", new String[] { "TC" + j });
				btChangeTrapComm[i - 1].addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						if (((Button) e.widget).getSelection()) {
							boolean selection = true;
							for (Button button : btChangeAdditional) {
								if (button != null) {
									selection &= button.getSelection();
								}
							}
							selectAllParameters[0].setSelection(selection);
						}
						else {
							selectAllParameters[0].setSelection(false);
						}
					}
				});

				btChangeTrapEn[i - 1] = new Button(grpTrapDest, SWT.CHECK);
				btChangeTrapEn[i - 1].setText(this.al.bundle.getString("info.txt1140"));
				btChangeTrapEn[i - 1].setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, true, false));
				btChangeTrapEn[i - 1].setForeground(parentControl.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
				btChangeTrapEn[i - 1].setData("FID", "P");
				btChangeTrapEn[i - 1].setData("KID", new String[] { "DE" + j });
				btChangeTrapEn[i - 1].addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						if (((Button) e.widget).getSelection()) {
							boolean selection = true;
							for (Button button : btChangeAdditional) {
								if (button != null) {
									selection &= button.getSelection();
								}
							}
							selectAllParameters[0].setSelection(selection);
						}
						else {
							selectAllParameters[0].setSelection(false);
						}
					}
				});

				trapDestGd = new GridData();
				trapDestGd.widthHint = 150;
				// The destination text has no length limit; saveConfiguration stores it only when
				// al.isValidIPv4 accepts it.
				this.txtTrapDest[i - 1] = new Text(grpTrapDest, SWT.BORDER);
				this.txtTrapDest[i - 1].setLayoutData(trapDestGd);

				trapDestGd = new GridData();
				trapDestGd.widthHint = 150;
				this.txtTrapComm[i - 1] = new Text(grpTrapDest, SWT.BORDER);
				this.txtTrapComm[i - 1].setTextLimit(16);
				this.txtTrapComm[i - 1].setLayoutData(trapDestGd);

				trapDestGd = new GridData();
				this.btTrapEn[i - 1] = new Button(grpTrapDest, SWT.CHECK);
				this.btTrapEn[i - 1].setText(al.bundle.getString("global.enable"));
				this.btTrapEn[i - 1].setLayoutData(trapDestGd);

				// Greys out both text fields of this destination while its enable box is unticked;
				// it does not touch the change boxes.
				this.btTrapEn[i - 1].addSelectionListener(new SelectionAdapter() {
					// Enable/disable trap destinations and community strings.
					public void widgetSelected(SelectionEvent e) {
						if (btTrapEn[i - 1].getSelection()) {
							txtTrapDest[i - 1].setEnabled(true);
							txtTrapComm[i - 1].setEnabled(true);
						}
						else {
							txtTrapDest[i - 1].setEnabled(false);
							txtTrapComm[i - 1].setEnabled(false);
						}
					}
				});
				// Applies the initial enabled state. The box is freshly created and unticked here,
				// so both fields start disabled until fillConfigurationData sets the state from
				// "DE1" or "DE2".
				if (!this.btTrapEn[i - 1].getSelection()) {
					this.txtTrapDest[i - 1].setEnabled(false);
					this.txtTrapComm[i - 1].setEnabled(false);
				}
			}
		}
		else {
			// Single-destination layout: one row each for destination and community (label, text,
			// change box) using the keys "TD1" and "TC1", with no enable box or "DE" key.
			GridData trapDestGd = new GridData();
			label = new Label(grpTrapDest, SWT.NONE);
			label.setText(al.bundle.getString("info.txt168"));
			label.setLayoutData(trapDestGd);

			trapDestGd = new GridData();
			trapDestGd.widthHint = 150;
			this.txtTrapDest[0] = new Text(grpTrapDest, SWT.BORDER);
			this.txtTrapDest[0].setLayoutData(trapDestGd);

			btChangeTrapDest[0] = new Button(grpTrapDest, SWT.CHECK);
			btChangeTrapDest[0].setText(this.al.bundle.getString("info.txt1140"));
			btChangeTrapDest[0].setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, true, false));
			btChangeTrapDest[0].setForeground(parentControl.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
			btChangeTrapDest[0].setData("FID", "P");
			btChangeTrapDest[0].setData("KID", new String[] { "TD1" });
			btChangeTrapDest[0].addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					if (((Button) e.widget).getSelection()) {
						boolean selection = true;
						for (Button button : btChangeAdditional) {
							if (button != null) {
								selection &= button.getSelection();
							}
						}
						selectAllParameters[0].setSelection(selection);
					}
					else {
						selectAllParameters[0].setSelection(false);
					}
				}
			});

			trapDestGd = new GridData();
			label = new Label(grpTrapDest, SWT.NONE);
			label.setText(al.bundle.getString("config.txt12"));
			label.setLayoutData(trapDestGd);

			trapDestGd = new GridData();
			trapDestGd.widthHint = 150;
			this.txtTrapComm[0] = new Text(grpTrapDest, SWT.BORDER);
			this.txtTrapComm[0].setTextLimit(16);
			this.txtTrapComm[0].setLayoutData(trapDestGd);

			btChangeTrapComm[0] = new Button(grpTrapDest, SWT.CHECK);
			btChangeTrapComm[0].setText(this.al.bundle.getString("info.txt1140"));
			btChangeTrapComm[0].setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, true, false));
			btChangeTrapComm[0].setForeground(parentControl.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
			btChangeTrapComm[0].setData("FID", "P");
			btChangeTrapComm[0].setData("KID", new String[] { "TC1" });
			btChangeTrapComm[0].addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					if (((Button) e.widget).getSelection()) {
						boolean selection = true;
						for (Button button : btChangeAdditional) {
							if (button != null) {
								selection &= button.getSelection();
							}
						}
						selectAllParameters[0].setSelection(selection);
					}
					else {
						selectAllParameters[0].setSelection(false);
					}
				}
			});
		}

		grpTrapDest.pack();

		/*********************************************
		 * Start SNMP trap types selection for destinations segment *
		 ***************************************************/

		shellGd = new GridData();
		shellGd.grabExcessVerticalSpace = true;
		shellGd.horizontalAlignment = SWT.FILL;

		// Two equal columns, so each trap-type box sits beside its change box.
		final Group grpTrapTypes = new Group(parentControl, SWT.NULL);
		grpTrapTypes.setText(al.bundle.getString("info.txt170"));
		grpTrapTypes.setLayoutData(shellGd);
		GridLayout trapTypesGl = new GridLayout();
		trapTypesGl.numColumns = 2;
		trapTypesGl.makeColumnsEqualWidth = true;
		trapTypesGl.horizontalSpacing = 15;
		trapTypesGl.marginHeight = 5;
		trapTypesGl.marginWidth = 5;
		grpTrapTypes.setLayout(trapTypesGl);

		GridData trapTypesGd = new GridData();
		trapTypesGd.grabExcessHorizontalSpace = true;
		trapTypesGd.horizontalAlignment = SWT.FILL;
		this.btColdTrap = new Button(grpTrapTypes, SWT.CHECK);
		this.btColdTrap.setText(al.bundle.getString("info.txt171"));
		this.btColdTrap.setLayoutData(trapTypesGd);

		final Button btChangeColdTrap = new Button(grpTrapTypes, SWT.CHECK);
		btChangeColdTrap.setText(this.al.bundle.getString("info.txt1140"));
		btChangeColdTrap.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, true, false));
		btChangeColdTrap.setForeground(parentControl.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
		btChangeColdTrap.setData("FID", "P");
		btChangeColdTrap.setData("KID", new String[] { "TF0" });
		btChangeColdTrap.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (((Button) e.widget).getSelection()) {
					boolean selection = true;
					for (Button button : btChangeAdditional) {
						if (button != null) {
							selection &= button.getSelection();
						}
					}
					selectAllParameters[0].setSelection(selection);
				}
				else {
					selectAllParameters[0].setSelection(false);
				}
			}
		});

		trapTypesGd = new GridData();
		trapTypesGd.grabExcessHorizontalSpace = true;
		trapTypesGd.horizontalAlignment = SWT.FILL;
		this.btLinkTrap = new Button(grpTrapTypes, SWT.CHECK);
		this.btLinkTrap.setText(al.bundle.getString("info.txt172"));
		this.btLinkTrap.setLayoutData(trapTypesGd);

		final Button btChangeLinkTrap = new Button(grpTrapTypes, SWT.CHECK);
		btChangeLinkTrap.setText(this.al.bundle.getString("info.txt1140"));
		btChangeLinkTrap.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, true, false));
		btChangeLinkTrap.setForeground(parentControl.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
		btChangeLinkTrap.setData("FID", "P");
		btChangeLinkTrap.setData("KID", new String[] { "TF1" });
		btChangeLinkTrap.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (((Button) e.widget).getSelection()) {
					boolean selection = true;
					for (Button button : btChangeAdditional) {
						if (button != null) {
							selection &= button.getSelection();
						}
					}
					selectAllParameters[0].setSelection(selection);
				}
				else {
					selectAllParameters[0].setSelection(false);
				}
			}
		});

		trapTypesGd = new GridData();
		trapTypesGd.grabExcessHorizontalSpace = true;
		trapTypesGd.horizontalAlignment = SWT.FILL;
		this.btTempTrap = new Button(grpTrapTypes, SWT.CHECK);
		this.btTempTrap.setText(al.bundle.getString("info.txt173"));
		this.btTempTrap.setLayoutData(trapTypesGd);

		final Button btChangeTempTrap = new Button(grpTrapTypes, SWT.CHECK);
		btChangeTempTrap.setText(this.al.bundle.getString("info.txt1140"));
		btChangeTempTrap.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, true, false));
		btChangeTempTrap.setForeground(parentControl.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
		btChangeTempTrap.setData("FID", "P");
		btChangeTempTrap.setData("KID", new String[] { "TF3" });
		btChangeTempTrap.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (((Button) e.widget).getSelection()) {
					boolean selection = true;
					for (Button button : btChangeAdditional) {
						if (button != null) {
							selection &= button.getSelection();
						}
					}
					selectAllParameters[0].setSelection(selection);
				}
				else {
					selectAllParameters[0].setSelection(false);
				}
			}
		});

		trapTypesGd = new GridData();
		trapTypesGd.grabExcessHorizontalSpace = true;
		trapTypesGd.horizontalAlignment = SWT.FILL;
		this.btFactorTrap = new Button(grpTrapTypes, SWT.CHECK);
		this.btFactorTrap.setText(al.bundle.getString("info.txt174"));
		this.btFactorTrap.setLayoutData(trapTypesGd);

		final Button btChangeFactorTrap = new Button(grpTrapTypes, SWT.CHECK);
		btChangeFactorTrap.setText(this.al.bundle.getString("info.txt1140"));
		btChangeFactorTrap.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, true, false));
		btChangeFactorTrap.setForeground(parentControl.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
		btChangeFactorTrap.setData("FID", "P");
		btChangeFactorTrap.setData("KID", new String[] { "TF2" });
		btChangeFactorTrap.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (((Button) e.widget).getSelection()) {
					boolean selection = true;
					for (Button button : btChangeAdditional) {
						if (button != null) {
							selection &= button.getSelection();
						}
					}
					selectAllParameters[0].setSelection(selection);
				}
				else {
					selectAllParameters[0].setSelection(false);
				}
			}
		});

		trapTypesGd = new GridData();
		trapTypesGd.grabExcessHorizontalSpace = true;
		trapTypesGd.horizontalAlignment = SWT.FILL;
		this.btCounterTrap = new Button(grpTrapTypes, SWT.CHECK);
		this.btCounterTrap.setText(al.bundle.getString("info.txt175"));
		this.btCounterTrap.setLayoutData(trapTypesGd);

		final Button btChangeCounterTrap = new Button(grpTrapTypes, SWT.CHECK);
		btChangeCounterTrap.setText(this.al.bundle.getString("info.txt1140"));
		btChangeCounterTrap.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, true, false));
		btChangeCounterTrap.setForeground(parentControl.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
		btChangeCounterTrap.setData("FID", "P");
		btChangeCounterTrap.setData("KID", new String[] { "TF4" });
		btChangeCounterTrap.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (((Button) e.widget).getSelection()) {
					boolean selection = true;
					for (Button button : btChangeAdditional) {
						if (button != null) {
							selection &= button.getSelection();
						}
					}
					selectAllParameters[0].setSelection(selection);
				}
				else {
					selectAllParameters[0].setSelection(false);
				}
			}
		});

		// One-element holders so the PoE change boxes can be listed in btChangeAdditional whether
		// or not they are created; they stay null when the PoE rows are skipped.
		final Button[] btChangePoeVoltTrap = new Button[1];
		final Button[] btChangePoePowTrap = new Button[1];

		// If the Poe device have poe ports, add the poe voltage trap mask and the power and current limit trap mask to the trap types group  
		if (masterDevice.checkDeviceUdpDataFrame("M")) {
			if (Switch.getPoePortCount(masterDevice.getUdpData("M", "ARTNO")) > 0) {
				trapTypesGd = new GridData();
				trapTypesGd.grabExcessHorizontalSpace = true;
				trapTypesGd.horizontalAlignment = SWT.FILL;
				this.btPoeVoltageTrap = new Button(grpTrapTypes, SWT.CHECK);
				this.btPoeVoltageTrap.setText(al.bundle.getString("info.txt176"));
				this.btPoeVoltageTrap.setLayoutData(trapTypesGd);

				// Preselects from TF5; fillConfigurationData later sets both PoE boxes from TF5
				// and TF6 anyway.
				if (masterDevice.getUdpData("P", "TF5").equals("1")) {
					this.btPoeVoltageTrap.setSelection(true);
				}

				btChangePoeVoltTrap[0] = new Button(grpTrapTypes, SWT.CHECK);
				btChangePoeVoltTrap[0].setText(this.al.bundle.getString("info.txt1140"));
				btChangePoeVoltTrap[0].setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, true, false));
				btChangePoeVoltTrap[0].setForeground(parentControl.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
				btChangePoeVoltTrap[0].setData("FID", "P");
				btChangePoeVoltTrap[0].setData("KID", new String[] { "TF5" });
				btChangePoeVoltTrap[0].addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						if (((Button) e.widget).getSelection()) {
							boolean selection = true;
							for (Button button : btChangeAdditional) {
								if (button != null) {
									selection &= button.getSelection();
								}
							}
							selectAllParameters[0].setSelection(selection);
						}
						else {
							selectAllParameters[0].setSelection(false);
						}
					}
				});

				trapTypesGd = new GridData();
				trapTypesGd.grabExcessHorizontalSpace = true;
				trapTypesGd.horizontalAlignment = SWT.FILL;
				this.btPoePowLimitTrap = new Button(grpTrapTypes, SWT.CHECK);
				this.btPoePowLimitTrap.setText(al.bundle.getString("info.txt177"));
				this.btPoePowLimitTrap.setLayoutData(trapTypesGd);

				btChangePoePowTrap[0] = new Button(grpTrapTypes, SWT.CHECK);
				btChangePoePowTrap[0].setText(this.al.bundle.getString("info.txt1140"));
				btChangePoePowTrap[0].setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, true, false));
				btChangePoePowTrap[0].setForeground(parentControl.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
				btChangePoePowTrap[0].setData("FID", "P");
				btChangePoePowTrap[0].setData("KID", new String[] { "TF6" });
				btChangePoePowTrap[0].addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						if (((Button) e.widget).getSelection()) {
							boolean selection = true;
							for (Button button : btChangeAdditional) {
								if (button != null) {
									selection &= button.getSelection();
								}
							}
							selectAllParameters[0].setSelection(selection);
						}
						else {
							selectAllParameters[0].setSelection(false);
						}
					}
				});
			}
		}

		grpTrapTypes.pack();

		/******************************
		 * Start SNMP panel settings segment *
		 **************************************/

		parentControl.pack();
		scrolledComposite.setContent(parentControl);
		// Triples the default vertical scroll step so the mouse wheel and arrows move further per
		// step.
		scrolledComposite.getVerticalBar().setIncrement(3 * scrolledComposite.getVerticalBar().getIncrement());
		// Passes focus to the scrolled composite when it is activated, so it receives scroll
		// input.
		scrolledComposite.addListener(SWT.Activate, new Listener() {
			@Override
			public void handleEvent(Event e) {
				// The control is activated -> set the focus to the underlying scrolled composite.
				((ScrolledComposite) e.widget).setFocus();
			}
		});

		/****************************
		 * Start panel action buttons *
		 ******************************/

		final Composite panelAction = new Composite(mainControl, SWT.NONE);
		panelAction.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		panelAction.setLayout(new GridLayout(1, true));

		new Label(panelAction, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));

		// Fixed order of the 15 slots; entries for widgets not built stay null. Every change-box
		// listener and helper method reads this array, so it must be set before fillChangesMap
		// fires any listener.
		this.btChangeAdditional = new Button[] { btChangeGetStr, btChangeSetStr, btChangeTrapDest[0], btChangeTrapDest[1], btChangeTrapComm[0], btChangeTrapComm[1], btChangeTrapEn[0], btChangeTrapEn[1], btChangeColdTrap, btChangeLinkTrap, btChangeTempTrap, btChangeFactorTrap, btChangeCounterTrap, btChangePoeVoltTrap[0], btChangePoePowTrap[0] };

		selectAllParameters[0] = new Button(panelAction, SWT.CHECK);
		selectAllParameters[0].setText(this.al.bundle.getString("info.txt1146"));
		selectAllParameters[0].setForeground(parentControl.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
		selectAllParameters[0].setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, true, false));
		// Copies the select-all state to every existing change box; setSelection sends no
		// selection event, so the per-box listeners do not run here.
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

		new Label(panelAction, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));

		Composite c = new Composite(panelAction, SWT.NONE);
		c.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, false, false));
		// Two columns when the apply button is left out and three otherwise, so the buttons share
		// the row evenly.
		c.setLayout(new GridLayout(disablePanelActions ? 2 : 3, true));

		Button clearConfigurationButton = new Button(c, SWT.PUSH);
		clearConfigurationButton.setText(al.bundle.getString("info.txt721"));
		clearConfigurationButton.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
		// Clears only the widget contents, not the device. It then unticks select-all and fires
		// its listener by hand, which unticks all change boxes, because setSelection alone sends
		// no event.
		clearConfigurationButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				clearConfigurationData(masterDevice);

				selectAllParameters[0].setSelection(false);
				selectAllParameters[0].notifyListeners(SWT.Selection, null);
			}
		});

		Button orginalConfigurationButton = new Button(c, SWT.PUSH);
		orginalConfigurationButton.setText(al.bundle.getString("info.txt1141"));
		orginalConfigurationButton.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
		orginalConfigurationButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Reloads the widget values from the device of the original configuration file;
				// change boxes and the master device stay as they are until the next save.
				fillConfigurationData(orginalDevice);
			}
		});

		if (!disablePanelActions) {
			Button applyChangesButton = new Button(c, SWT.PUSH);
			applyChangesButton.setText(al.bundle.getString("info.txt1142"));
			applyChangesButton.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
			applyChangesButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					// Apply needs at least one ticked change box. The map and the device are
					// updated before the sender is created, so the sender receives the current
					// changes and values.
					if (anyChangesSelected(btChangeAdditional)) {
						// Save changes to masterConfigurationChanges map.
						saveChangesMap(panelName, btChangeAdditional, masterConfigurationChanges);

						// Save configuration data to masterDevice.
						saveConfiguration(masterDevice);

						new SwitchMasterConfigurationSender(parentControl.getShell(), panelName, masterDevice, masterConfigurationChanges);
					}
					else {
						// No changes selected for configuration.
						MessageBox mb = new MessageBox(parentControl.getShell(), SWT.ICON_WARNING);
						// Warning shown when no change box is ticked; nothing is saved in that
						// case.
						mb.setText(al.bundle.getString("info.txt1061"));
						mb.setMessage(al.bundle.getString("info.txt1129"));
						mb.open();
					}
				}
			});
		}

		// Fill the panel with some configuration data.
		fillConfigurationData(masterDevice);

		// Restore changes made to other configurations.
		fillChangesMap(panelName, btChangeAdditional, masterConfigurationChanges);

		// Update the tab indicator and save the panel state when the panel is disposed.
		parentControl.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				// On disposal, the tab image shows whether any change box is still ticked; the
				// panel state is then saved to the map and to the device passed to the
				// constructor. The tab item is looked up from mainControl's "TabItem" data and
				// skipped if it is missing or already disposed.
				TabItem tabItem = (TabItem) mainControl.getData("TabItem");
				if (tabItem != null && !tabItem.isDisposed()) {
					if (SnmpSmallSettingsPanel.this.anyChangesSelected(SnmpSmallSettingsPanel.this.btChangeAdditional)) {
						tabItem.setImage(SwitchMasterConfigurationEditor.update_indicator);
					}
					else {
						tabItem.setImage(SwitchMasterConfigurationEditor.update_indicator_disabled);
					}
				}

				// Save changes to masterConfigurationChanges map.
				SnmpSmallSettingsPanel.this.saveChangesMap(panelName, SnmpSmallSettingsPanel.this.btChangeAdditional, masterConfigurationChanges);

				// Save configuration data to masterDevice.
				SnmpSmallSettingsPanel.this.saveConfiguration(masterDevice);
			}
		});
	}

	/**
	 * Check if any changes for configuration are selected.
	 * 
	 * @param btChangeAdd The change check boxes.
	 * @return The result for configuration changes.
	 */
	private boolean anyChangesSelected(Button[] btChangeAdd) {
		// Returns true at the first ticked non-null box; returns false when nothing is ticked or
		// every entry is null.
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

	/**
	 * Restore the change check boxes of this panel from the changes map.
	 * 
	 * @param panelName						The panel name.
	 * @param btChangeAdd					The change check button array for this panel.
	 * @param masterConfigurationChanges	The map where all changes for all panels are stored and not applied,
	 * 										keyed by panel name, frame id and parameter key.
	 */
	private void fillChangesMap(String panelName, Button[] btChangeAdd, HashMap<String, HashMap<String, HashMap<String, Boolean>>> masterConfigurationChanges) {
		// Does nothing if the map has no entry for this panel. For each non-null box with FID and
		// KID, the box is ticked when any of its keys maps to true in that frame. Boxes are never
		// unticked here, so earlier ticks remain.
		HashMap<String, HashMap<String, Boolean>> panelChanges = null;

		// Get the panel map where changes are stored.
		if (masterConfigurationChanges.containsKey(panelName)) {
			panelChanges = masterConfigurationChanges.get(panelName);
		}

		if (panelChanges != null) {
			for (Button button : btChangeAdd) {
				if (button != null) {
					String fid = (String) button.getData("FID");
					String[] kid = (String[]) button.getData("KID");
					if (fid != null && kid != null && kid.length > 0) {
						if (panelChanges.containsKey(fid)) {
							HashMap<String, Boolean> frameChanges = panelChanges.get(fid);
							String key = "";
							for (String k : kid) {
								key = k;
								if (frameChanges.containsKey(key)) {
									if (frameChanges.get(key)) {
										button.setSelection(true);
										// Fires the box's listener by hand so select-all is
										// recomputed; with a null event SWT builds one whose
										// widget is this button, which the listener casts.
										button.notifyListeners(SWT.Selection, null);
									}
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Fill the panel with some device specific data.
	 * 
	 * @param masterDevice		The master device object.
	 */
	private void fillConfigurationData(DeviceObject masterDevice) {
		// Fills the fields from the device's "P" frame; a flag is ticked only for the exact value
		// "1", and any other value unticks it.
		this.txtGet.setText(masterDevice.getUdpData("P", "GC"));
		this.txtSet.setText(masterDevice.getUdpData("P", "SC"));

		// Same layout test as in the constructor, so only created widgets are touched. In the
		// two-destination case, each destination's text fields are enabled only when its enable
		// box, read from "DE1" or "DE2", is ticked.
		if (!Switch.smallSnmpSettings(articleNumber, firmwareVersion)) {
			for (int i = 1; i <= 2; i++) {
				this.txtTrapDest[i - 1].setText(masterDevice.getUdpData("P", "TD" + i));
				this.txtTrapComm[i - 1].setText(masterDevice.getUdpData("P", "TC" + i));
				this.btTrapEn[i - 1].setSelection(masterDevice.getUdpData("P", "DE" + i).equals("1"));

				this.txtTrapDest[i - 1].setEnabled(this.btTrapEn[i - 1].getSelection());
				this.txtTrapComm[i - 1].setEnabled(this.btTrapEn[i - 1].getSelection());
			}
		}
		else {
			this.txtTrapDest[0].setText(masterDevice.getUdpData("P", "TD1"));
			this.txtTrapComm[0].setText(masterDevice.getUdpData("P", "TC1"));
		}

		// TF3 feeds btTempTrap and TF2 feeds btFactorTrap, matching the keys used in the
		// constructor and saveConfiguration.
		this.btColdTrap.setSelection(masterDevice.getUdpData("P", "TF0").equals("1"));

		this.btLinkTrap.setSelection(masterDevice.getUdpData("P", "TF1").equals("1"));

		this.btTempTrap.setSelection(masterDevice.getUdpData("P", "TF3").equals("1"));

		this.btFactorTrap.setSelection(masterDevice.getUdpData("P", "TF2").equals("1"));

		this.btCounterTrap.setSelection(masterDevice.getUdpData("P", "TF4").equals("1"));

		// If the Poe device have poe ports, update for Poe.  
		if (masterDevice.checkDeviceUdpDataFrame("M")) {
			if (Switch.getPoePortCount(masterDevice.getUdpData("M", "ARTNO")) > 0) {
				// Runs only under the same PoE test that created these boxes; otherwise they are
				// null.
				this.btPoeVoltageTrap.setSelection(masterDevice.getUdpData("P", "TF5").equals("1"));

				this.btPoePowLimitTrap.setSelection(masterDevice.getUdpData("P", "TF6").equals("1"));
			}
		}
	}

	/**
	 * Used for the clear configuration button.
	 * 
	 * @param masterDevice		The master device object.
	 */
	private void clearConfigurationData(DeviceObject masterDevice) {
		// Clears only the widgets; the device and the change boxes are left alone here, and the
		// button handler unticks the change boxes afterwards.
		this.txtGet.setText("");
		this.txtSet.setText("");

		// Each enable box is unticked, so both text fields of every destination end up disabled.
		if (!Switch.smallSnmpSettings(articleNumber, firmwareVersion)) {
			for (int i = 1; i <= 2; i++) {
				this.txtTrapDest[i - 1].setText("");
				this.txtTrapComm[i - 1].setText("");
				this.btTrapEn[i - 1].setSelection(false);

				if (!this.btTrapEn[i - 1].getSelection()) {
					this.txtTrapDest[i - 1].setEnabled(false);
					this.txtTrapComm[i - 1].setEnabled(false);
				}
			}
		}
		else {
			this.txtTrapDest[0].setText("");
			this.txtTrapComm[0].setText("");
		}

		this.btColdTrap.setSelection(false);
		this.btLinkTrap.setSelection(false);
		this.btTempTrap.setSelection(false);
		this.btFactorTrap.setSelection(false);
		this.btCounterTrap.setSelection(false);

		// If the Poe device have poe ports, update for Poe.  
		if (masterDevice.checkDeviceUdpDataFrame("M")) {
			if (Switch.getPoePortCount(masterDevice.getUdpData("M", "ARTNO")) > 0) {
				this.btPoeVoltageTrap.setSelection(false);
				this.btPoePowLimitTrap.setSelection(false);
			}
		}
	}

	/**
	 * Save changes to masterConfigurationChanges map.
	 * 
	 * @param panelName						The panel name.
	 * @param btChangeAdditional			The change check button array for this panel.
	 * @param masterConfigurationChanges	The map where all changes for all panels are stored and not applied,
	 * 										keyed by panel name, frame id and parameter key.
	 */
	private void saveChangesMap(String panelName, Button[] btChangeAdditional, HashMap<String, HashMap<String, HashMap<String, Boolean>>> masterConfigurationChanges) {
		// Gets or creates this panel's map inside the shared map. For each box, its keys are first
		// removed from the frame map and then put back as true only if the box is ticked, so the
		// map ends up holding just the ticked keys. For example, an unticked cold-trap box removes
		// "TF0" from the panel's "P" map, and ticking it later puts "TF0" -> true. A frame map is
		// created even when no box is ticked, so it may stay empty.
		HashMap<String, HashMap<String, Boolean>> panelChanges = null;

		// Save (replace) the changes to the panel map where changes are stored.
		if (masterConfigurationChanges.containsKey(panelName)) {
			panelChanges = masterConfigurationChanges.get(panelName);
		}
		else {
			panelChanges = new HashMap<String, HashMap<String, Boolean>>();
			masterConfigurationChanges.put(panelName, panelChanges);
		}

		for (Button button : btChangeAdditional) {
			if (button != null) {
				String fid = (String) button.getData("FID");
				String[] kid = (String[]) button.getData("KID");
				if (fid != null && kid != null && kid.length > 0) {
					HashMap<String, Boolean> frameChanges = null;
					if (panelChanges.containsKey(fid)) {
						frameChanges = panelChanges.get(fid);

						// Remove all changes for this frame and parameter.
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
	 * Save the panel configuration to the device.
	 * 
	 * @param device		The device where to store the configuration.
	 */
	private void saveConfiguration(DeviceObject device) {
		// Community strings are always written as typed, including empty text.
		device.setDeviceUdpData("P", "GC", this.txtGet.getText());
		device.setDeviceUdpData("P", "SC", this.txtSet.getText());

		// One-based loop over both slots: i = 1 writes TD1. Text that fails the IPv4 check leaves
		// the stored value for that key unchanged, and the null slot 1 of the single-destination
		// layout is skipped.
		for (int i = 1; i <= this.txtTrapDest.length; i++) {
			if (this.txtTrapDest[i - 1] != null) {
				if (al.isValidIPv4(this.txtTrapDest[i - 1].getText())) {
					device.setDeviceUdpData("P", "TD" + i, this.txtTrapDest[i - 1].getText());
				}
			}
		}

		// Community text is written without validation; the single-destination layout writes only
		// TC1.
		for (int i = 1; i <= this.txtTrapComm.length; i++) {
			if (this.txtTrapComm[i - 1] != null) {
				device.setDeviceUdpData("P", "TC" + i, this.txtTrapComm[i - 1].getText());
			}
		}

		// This loop is zero-based, so the key uses i + 1. In the single-destination layout every
		// slot is null and no DE key is written.
		for (int i = 0; i < this.btTrapEn.length; i++) {
			if (this.btTrapEn[i] != null) {
				if (this.btTrapEn[i].getSelection()) {
					device.setDeviceUdpData("P", "DE" + (i + 1), "1");
				}
				else {
					device.setDeviceUdpData("P", "DE" + (i + 1), "0");
				}
			}
		}

		// Each flag is written as "1" or "0"; the null checks only matter for the PoE boxes, since
		// the five basic trap boxes are always created.
		if (this.btColdTrap != null) {
			if (this.btColdTrap.getSelection()) {
				device.setDeviceUdpData("P", "TF0", "1");
			}
			else {
				device.setDeviceUdpData("P", "TF0", "0");
			}
		}

		if (this.btLinkTrap != null) {
			if (this.btLinkTrap.getSelection()) {
				device.setDeviceUdpData("P", "TF1", "1");
			}
			else {
				device.setDeviceUdpData("P", "TF1", "0");
			}
		}

		if (this.btTempTrap != null) {
			if (this.btTempTrap.getSelection()) {
				device.setDeviceUdpData("P", "TF3", "1");
			}
			else {
				device.setDeviceUdpData("P", "TF3", "0");
			}
		}

		if (this.btFactorTrap != null) {
			if (this.btFactorTrap.getSelection()) {
				device.setDeviceUdpData("P", "TF2", "1");
			}
			else {
				device.setDeviceUdpData("P", "TF2", "0");
			}
		}

		if (this.btCounterTrap != null) {
			if (this.btCounterTrap.getSelection()) {
				device.setDeviceUdpData("P", "TF4", "1");
			}
			else {
				device.setDeviceUdpData("P", "TF4", "0");
			}
		}

		// The PoE flags are written only when their boxes were created, so a device without PoE
		// ports keeps whatever TF5 and TF6 values it already had.
		if (this.btPoeVoltageTrap != null) {
			if (this.btPoeVoltageTrap.getSelection()) {
				device.setDeviceUdpData("P", "TF5", "1");
			}
			else {
				device.setDeviceUdpData("P", "TF5", "0");
			}
		}

		if (this.btPoePowLimitTrap != null) {
			if (this.btPoePowLimitTrap.getSelection()) {
				device.setDeviceUdpData("P", "TF6", "1");
			}
			else {
				device.setDeviceUdpData("P", "TF6", "0");
			}
		}
	}

	/**
	 * Used to save changes of the Settings panel.
	 */
	@Override
	public void savePanel() {
		// Save changes to masterConfigurationChanges map.
		saveChangesMap(panelName, btChangeAdditional, masterConfigurationChanges);

		// Save configuration data to masterDevice.
		saveConfiguration(masterDevice);
	}

	/**
	 * Set a new master device and changes map for this panel.
	 * 
	 * @param masterDevice	The master configuration switch object.
	 * @param masterConfigurationChanges 	The master configuration changes map.	
	 */
	@Override
	public void reloadPanel(DeviceObject masterDevice, HashMap<String, HashMap<String, HashMap<String, Boolean>>> masterConfigurationChanges) {
		// Only replaces the references used by savePanel; the widgets are not refilled, and the
		// constructor's listeners still save to the device and map passed at construction.
		this.masterDevice = masterDevice;

		this.masterConfigurationChanges = masterConfigurationChanges;
	}
}
