/*
 * Builds an SWT tab for a switch's prioritization settings and moves those settings between the
 * widgets, a DeviceObject's "M" values and a shared change map. The constructor lays out four
 * groups: basic scheme, per-port priority, IEEE 802.1p tag priority and a DiffServ grid. Each
 * value is paired with a "change" checkbox whose FID and KID data name the device keys it covers.
 * fillConfigurationData copies device values into the widgets and saveConfiguration writes them
 * back, while saveChangesMap and fillChangesMap store and restore which change checkboxes are
 * ticked under masterConfigurationChanges[panelName]["M"]. Row and select-all checkboxes are kept
 * in step by listeners that re-scan every change checkbox, and apply, savePanel and widget
 * disposal all save the change map before the device values.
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
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.TabItem;

/**
 * Widget fields below are created once in the constructor and read later by the fill, clear and
 * save methods, so their shapes (portCount, 8, or 8x8 entries) and widget kinds must agree across
 * all of them.
 */
public class PrioritizationSettingsPanel implements SettingsPanel {

	/**
	 * Device whose "M" values saveConfiguration overwrites from savePanel; reloadPanel replaces
	 * it.
	 */
	private DeviceObject											masterDevice				= null;
	/**
	 * Maps panel name to frame id to key; a key present with true marks it as changed.
	 * saveChangesMap only ever stores true and removes the keys of unticked checkboxes instead of
	 * storing false.
	 */
	private HashMap<String, HashMap<String, HashMap<String, Boolean>>>	masterConfigurationChanges	= null;
	private String													panelName					= null;

	/**
	 * The three single change checkboxes: basic scheme, tag enable and DiffServ enable. The field
	 * is assigned only near the end of the constructor, after every listener that loops over it
	 * has been added.
	 */
	private Button[]												btChangeAdditional			= null;

	/**
	 * One change checkbox per port, index portNo-1; each carries the PP/GPP or EPP/GEPP keys of
	 * its port.
	 */
	private Button[]												selectRowElementPortPrio	= null;
	/**
	 * One change checkbox per 802.1p tag value 0..7; its KID depends on the tag prioritization
	 * type and is unset for any type other than 1, 2 or 3.
	 */
	private Button[]												selectRowElementTagPrio		= null;
	/**
	 * Change checkboxes that match diffServWidget cell for cell, row i and column j.
	 */
	private Button[][]												selectRowElementDiffPrio	= null;

	private ApplicationLogic										al							= null;

	// Globals Prio
	private Combo													basicPrioCombo				= null;

	// Ports Prio
	private Combo[]													portPriorityCombo			= null;

	// Tag Prio
	private Button													tagPrioEnButton				= null;
	/**
	 * Holds Combos for tag type 1 and radio Buttons for types 2 and 3; every later read casts by
	 * the same type check, so creation and reads must stay in step.
	 */
	private Control[]												tagPriorityControl			= null;
	/**
	 * LOW radios, created only for tag type 3 and null otherwise; entry i pairs with
	 * tagPriorityControl[i], which is the HIGH radio in that case.
	 */
	private Button[]												tagPriorityControlBtLow		= null;

	// DiffServ Prio
	private Button													dfiffPrioEnButton			= null;
	/**
	 * One checkbox or Combo per DiffServ cell, chosen by Switch.isDiffServPrioritizationCombo; the
	 * enable button's listener enables or disables all 64 together.
	 */
	private Control[][]												diffServWidget				= null;

	/**
	 * Builds all widgets under mainControl, loads masterDevice's values, then restores the change
	 * checkboxes from masterConfigurationChanges. orginalDevice is used only by the reset button,
	 * and disablePanelActions leaves out the apply button.
	 */
	public PrioritizationSettingsPanel(String panelName, final Composite mainControl, final DeviceObject orginalDevice, final DeviceObject masterDevice,
			final HashMap<String, HashMap<String, HashMap<String, Boolean>>> masterConfigurationChanges, final boolean disablePanelActions) {
		this.panelName = panelName;
		this.masterDevice = masterDevice;
		this.masterConfigurationChanges = masterConfigurationChanges;

		al = ApplicationLogic.getApplicationLogicInstance();

		// The firmware version and article number choose, through Switch, the combo items, the
		// port count, the connector labels and the kind of tag and DiffServ widgets; any change to
		// a widget kind here must be mirrored in fill, clear and save.
		String firmwareVersion = masterDevice.getUdpData("M", "SREV");
		String articleNumber = masterDevice.getUdpData("M", "ARTNO");
		final int portCount = Switch.getPortCount(articleNumber);

		// mainControl gets two rows: the scrollable settings area, which takes all extra space,
		// and the action area added below it.
		mainControl.setLayout(new GridLayout(1, true));
		ScrolledComposite scrolledComposite = new ScrolledComposite(mainControl, SWT.V_SCROLL | SWT.H_SCROLL);
		scrolledComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		final Composite parent = new Composite(scrolledComposite, SWT.NONE);
		GridLayout shellGl = new GridLayout();
		shellGl.numColumns = 1;
		shellGl.makeColumnsEqualWidth = false;
		shellGl.marginHeight = 5;
		shellGl.marginWidth = 5;
		shellGl.horizontalSpacing = 15;
		parent.setLayout(shellGl);

		// One-element arrays let the anonymous listeners reach checkboxes that are created later
		// in this constructor; the listeners read slot 0 when an event arrives, not when they are
		// added.
		final Button[] selectAllParameters = new Button[1];
		final Button[] selectRowPortPrio = new Button[1];
		this.selectRowElementPortPrio = new Button[portCount];
		final Button[] selectRowTagPrio = new Button[1];
		this.selectRowElementTagPrio = new Button[8];
		// Unlike the port and tag groups, DiffServ has one row checkbox per grid row, so this
		// array holds 8 buttons.
		final Button[] selectRowDiffPrio = new Button[8];
		this.selectRowElementDiffPrio = new Button[8][8];

		// Basic Priority Settings
		GridData shellGd = new GridData();
		shellGd.grabExcessHorizontalSpace = true;
		shellGd.horizontalAlignment = SWT.FILL;
		Group grpBasicPrio = new Group(parent, SWT.NONE);
		grpBasicPrio.setText(al.bundle.getString("info.txt178"));
		grpBasicPrio.setLayoutData(shellGd);
		GridLayout prioGl = new GridLayout();
		prioGl.numColumns = 3;
		prioGl.makeColumnsEqualWidth = false;
		grpBasicPrio.setLayout(prioGl);

		GridData prioGd = new GridData();
		prioGd.grabExcessHorizontalSpace = false;
		prioGd.horizontalAlignment = GridData.BEGINNING;
		Label portLabel = new Label(grpBasicPrio, SWT.NONE);
		portLabel.setText(al.bundle.getString("info.txt144"));
		portLabel.setLayoutData(prioGd);

		prioGd = new GridData();
		prioGd.grabExcessHorizontalSpace = true;
		prioGd.horizontalAlignment = GridData.END;
		prioGd.widthHint = 200;
		// Items come from the switch type; when Switch offers none, the combo stays empty and
		// disabled, and saveConfiguration then leaves PRIOS unwritten.
		this.basicPrioCombo = new Combo(grpBasicPrio, SWT.BORDER | SWT.READ_ONLY);
		if (Switch.getBasicPrioritizationType(articleNumber, firmwareVersion) != null) {
			basicPrioCombo.setItems(Switch.getBasicPrioritizationType(articleNumber, firmwareVersion));
			basicPrioCombo.select(0);
		} else {
			basicPrioCombo.setEnabled(false);
		}
		basicPrioCombo.setLayoutData(prioGd);

		prioGd = new GridData();
		prioGd.grabExcessHorizontalSpace = true;
		prioGd.horizontalAlignment = GridData.BEGINNING;
		Button btChangeGlobalPrioSchem = new Button(grpBasicPrio, SWT.CHECK);
		btChangeGlobalPrioSchem.setLayoutData(prioGd);
		btChangeGlobalPrioSchem.setText(al.bundle.getString("info.txt1140"));
		btChangeGlobalPrioSchem.setForeground(parent.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
		btChangeGlobalPrioSchem.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				// Ticking recomputes select-all as the AND of every change checkbox, while
				// unticking can only clear it, so that branch needs no scan.
				if (((Button) e.widget).getSelection()) {
					boolean selection = true;
					for (Button bt : PrioritizationSettingsPanel.this.btChangeAdditional) {
						selection &= bt.getSelection();
					}
					for (Button button : PrioritizationSettingsPanel.this.selectRowElementPortPrio) {
						selection &= button.getSelection();
					}
					for (Button button : PrioritizationSettingsPanel.this.selectRowElementTagPrio) {
						selection &= button.getSelection();
					}
					for (Button[] row : PrioritizationSettingsPanel.this.selectRowElementDiffPrio) {
						for (Button button : row) {
							selection &= button.getSelection();
						}
					}
					selectAllParameters[0].setSelection(selection);
				} else {
					selectAllParameters[0].setSelection(false);
				}
			}
		});
		// FID and KID mark this checkbox as covering key PRIOS in frame M; saveChangesMap and
		// fillChangesMap find keys only through this data, never through the widget's position.
		btChangeGlobalPrioSchem.setData("FID", "M");
		btChangeGlobalPrioSchem.setData("KID", new String[] { "PRIOS" });

		// Port Priorities
		shellGd = new GridData();
		shellGd.grabExcessVerticalSpace = true;
		shellGd.horizontalAlignment = SWT.FILL;
		Group grpPortPrio = new Group(parent, SWT.NONE);
		grpPortPrio.setText(al.bundle.getString("info.txt483") + " " + al.bundle.getString("popup.dev.txt9"));
		grpPortPrio.setLayoutData(shellGd);
		prioGl = new GridLayout();
		// One label column plus one column per port, so every following row of portCount+1 cells
		// lines up under the port headers.
		prioGl.numColumns = portCount + 1;
		prioGl.makeColumnsEqualWidth = false;
		prioGl.horizontalSpacing = 0;
		grpPortPrio.setLayout(prioGl);

		prioGd = new GridData();
		prioGd.grabExcessHorizontalSpace = true;
		prioGd.horizontalAlignment = GridData.BEGINNING;
		portLabel = new Label(grpPortPrio, SWT.NONE);
		portLabel.setText(al.bundle.getString("info.txt151"));
		portLabel.setLayoutData(prioGd);

		for (int portNo = 1; portNo <= portCount; portNo++) {
			prioGd = new GridData();
			prioGd.grabExcessHorizontalSpace = true;
			prioGd.horizontalAlignment = GridData.CENTER;
			portLabel = new Label(grpPortPrio, SWT.NONE);
			portLabel.setText(portNo + " [" + Switch.getPortConnector(articleNumber, portNo) + "]");
			portLabel.setLayoutData(prioGd);
		}

		prioGd = new GridData();
		prioGd.grabExcessHorizontalSpace = true;
		prioGd.horizontalAlignment = GridData.BEGINNING;
		portLabel = new Label(grpPortPrio, SWT.NONE);
		portLabel.setText(al.bundle.getString("info.txt243"));
		portLabel.setLayoutData(prioGd);

		for (int portNo = 1; portNo <= portCount; portNo++) {
			int tempPortNo = portNo;
			prioGd = new GridData();
			prioGd.grabExcessHorizontalSpace = true;
			prioGd.horizontalAlignment = GridData.CENTER;
			portLabel = new Label(grpPortPrio, SWT.NONE);
			portLabel.setText(Switch.getPortAlias_Settings(this.masterDevice, tempPortNo));
			portLabel.setLayoutData(prioGd);
		}

		prioGd = new GridData();
		prioGd.horizontalAlignment = SWT.FILL;
		prioGd.grabExcessHorizontalSpace = true;
		// The row checkbox takes the first cell of its row so that each per-port checkbox sits
		// under its port.
		selectRowPortPrio[0] = new Button(grpPortPrio, SWT.CHECK);
		selectRowPortPrio[0].setText(al.bundle.getString("info.txt1145") + "    ");
		selectRowPortPrio[0].setLayoutData(prioGd);
		selectRowPortPrio[0].setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_GRAY));
		selectRowPortPrio[0].setForeground(parent.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
		for (int elementIndex = 0; elementIndex < portCount; elementIndex++) {
			prioGd = new GridData();
			prioGd.horizontalAlignment = SWT.FILL;
			prioGd.grabExcessHorizontalSpace = true;
			selectRowElementPortPrio[elementIndex] = new Button(grpPortPrio, SWT.CHECK);
			selectRowElementPortPrio[elementIndex].setText(al.bundle.getString("info.txt1140") + "    ");
			selectRowElementPortPrio[elementIndex].setLayoutData(prioGd);
			selectRowElementPortPrio[elementIndex].setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_GRAY));
			selectRowElementPortPrio[elementIndex].setForeground(parent.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
			// Besides select-all, this recomputes the port row checkbox as the AND of all port
			// checkboxes; with 8 ports and 7 ticked, for example, the row box stays clear until
			// the eighth is ticked.
			selectRowElementPortPrio[elementIndex].addSelectionListener(new SelectionAdapter() {

				public void widgetSelected(SelectionEvent e) {
					if (((Button) e.widget).getSelection()) {
						boolean selection = true;
						for (Button bt : PrioritizationSettingsPanel.this.btChangeAdditional) {
							selection &= bt.getSelection();
						}
						boolean rowSelection = true;
						for (Button button : PrioritizationSettingsPanel.this.selectRowElementPortPrio) {
							selection &= button.getSelection();
							rowSelection &= button.getSelection();
						}
						selectRowPortPrio[0].setSelection(rowSelection);
						for (Button button : PrioritizationSettingsPanel.this.selectRowElementTagPrio) {
							selection &= button.getSelection();
						}
						for (Button[] row : PrioritizationSettingsPanel.this.selectRowElementDiffPrio) {
							for (Button button : row) {
								selection &= button.getSelection();
							}
						}
						selectAllParameters[0].setSelection(selection);
					} else {
						selectRowPortPrio[0].setSelection(false);
						selectAllParameters[0].setSelection(false);
					}
				}
			});
		}
		// Copies the row state to every port checkbox. setSelection sends no Selection event, so
		// the per-port listeners do not run, and select-all is recomputed here instead.
		selectRowPortPrio[0].addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				for (Button button : PrioritizationSettingsPanel.this.selectRowElementPortPrio) {
					button.setSelection(selectRowPortPrio[0].getSelection());
				}
				boolean selection = true;
				for (Button bt : PrioritizationSettingsPanel.this.btChangeAdditional) {
					selection &= bt.getSelection();
				}
				for (Button button : PrioritizationSettingsPanel.this.selectRowElementPortPrio) {
					selection &= button.getSelection();
				}
				for (Button button : PrioritizationSettingsPanel.this.selectRowElementTagPrio) {
					selection &= button.getSelection();
				}
				for (Button[] row : PrioritizationSettingsPanel.this.selectRowElementDiffPrio) {
					for (Button button : row) {
						selection &= button.getSelection();
					}
				}
				selectAllParameters[0].setSelection(selection);
			}
		});

		prioGd = new GridData();
		prioGd.grabExcessHorizontalSpace = true;
		prioGd.horizontalAlignment = GridData.BEGINNING;
		portLabel = new Label(grpPortPrio, SWT.NONE);
		portLabel.setText(al.bundle.getString("info.txt933"));
		portLabel.setLayoutData(prioGd);

		// All port combos share the item list from Switch.getPortPrioritizationValues;
		// saveConfiguration turns their text back into two bits per port.
		portPriorityCombo = new Combo[portCount];
		for (int comboPortNo = 1; comboPortNo <= portCount; comboPortNo++) {
			int i = comboPortNo;
			prioGd = new GridData();
			prioGd.grabExcessHorizontalSpace = true;
			prioGd.horizontalAlignment = GridData.CENTER;
			portPriorityCombo[comboPortNo - 1] = new Combo(grpPortPrio, SWT.BORDER | SWT.READ_ONLY);
			portPriorityCombo[comboPortNo - 1].setLayoutData(prioGd);
			portPriorityCombo[comboPortNo - 1].setItems(Switch.getPortPrioritizationValues(articleNumber, firmwareVersion));
			portPriorityCombo[comboPortNo - 1].select(0);
			selectRowElementPortPrio[comboPortNo - 1].setData("FID", "M");
			// Ports 1 to 8 use PP and GPP keys, higher ports EPP and GEPP, each followed by
			// Switch.getPortBit; port 10, for example, gets EPP and GEPP plus that port's bit.
			// Both keys are listed because saveConfiguration writes both for every port.
			selectRowElementPortPrio[comboPortNo - 1].setData("KID", i <= 8 ? new String[] { "PP" + Switch.getPortBit(articleNumber, i), "GPP" + Switch.getPortBit(articleNumber, i) } : new String[] { "EPP" + Switch.getPortBit(articleNumber, i), "GEPP" + Switch.getPortBit(articleNumber, i) });

		}

		// Tag Priority Settings
		shellGd = new GridData();
		shellGd.grabExcessVerticalSpace = true;
		shellGd.horizontalAlignment = SWT.FILL;
		Group grpTagPrio = new Group(parent, SWT.NONE);
		grpTagPrio.setText("Tag " + al.bundle.getString("popup.dev.txt9"));
		grpTagPrio.setLayoutData(shellGd);
		GridLayout gl = new GridLayout();
		// Nine columns: a label column plus one per tag value 0..7; the enable row fills them with
		// spans of 5 and 4.
		gl.numColumns = 9;
		gl.makeColumnsEqualWidth = true;
		gl.horizontalSpacing = 0;
		grpTagPrio.setLayout(gl);

		GridData gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalAlignment = GridData.END;
		gd.horizontalSpan = 5;
		// Tag enable has no listener; only saveConfiguration reads it, as VPRIO.
		this.tagPrioEnButton = new Button(grpTagPrio, SWT.CHECK);
		this.tagPrioEnButton.setText(this.al.bundle.getString("global.enable"));
		this.tagPrioEnButton.setLayoutData(gd);

		gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalAlignment = GridData.BEGINNING;
		gd.horizontalSpan = 4;
		Button btChangeEnTagPrio = new Button(grpTagPrio, SWT.CHECK);
		btChangeEnTagPrio.setLayoutData(gd);
		btChangeEnTagPrio.setText(al.bundle.getString("info.txt1140"));
		btChangeEnTagPrio.setForeground(parent.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
		// Same select-all bookkeeping as the basic-scheme change checkbox; this one covers VPRIO.
		btChangeEnTagPrio.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				if (((Button) e.widget).getSelection()) {
					boolean selection = true;
					for (Button bt : PrioritizationSettingsPanel.this.btChangeAdditional) {
						selection &= bt.getSelection();
					}
					for (Button button : PrioritizationSettingsPanel.this.selectRowElementPortPrio) {
						selection &= button.getSelection();
					}
					for (Button button : PrioritizationSettingsPanel.this.selectRowElementTagPrio) {
						selection &= button.getSelection();
					}
					for (Button[] row : PrioritizationSettingsPanel.this.selectRowElementDiffPrio) {
						for (Button button : row) {
							selection &= button.getSelection();
						}
					}
					selectAllParameters[0].setSelection(selection);
				} else {
					selectAllParameters[0].setSelection(false);
				}
			}
		});
		btChangeEnTagPrio.setData("FID", "M");
		btChangeEnTagPrio.setData("KID", new String[] { "VPRIO" });

		gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalAlignment = SWT.FILL;
		gd.horizontalSpan = 9;
		new Label(grpTagPrio, SWT.HORIZONTAL | SWT.SEPARATOR).setLayoutData(gd);

		gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalAlignment = GridData.BEGINNING;
		Label vprioLabel = new Label(grpTagPrio, SWT.NONE);
		vprioLabel.setText(al.bundle.getString("info.txt163"));
		vprioLabel.setLayoutData(gd);


		String[] trafficTypes = new String[] { al.bundle.getString("info.txt651"),
				al.bundle.getString("info.txt652"),
				al.bundle.getString("info.txt653"),
				al.bundle.getString("info.txt654"),
				al.bundle.getString("info.txt655"),
				"(" + al.bundle.getString("info.txt656") + ")",
				al.bundle.getString("info.txt657"),
				al.bundle.getString("info.txt658") };

		// Traffic-type labels are placed in reverse array order while the tag numbers below
		// ascend, so trafficTypes[7] heads the column of tag 0 and trafficTypes[0] the column of
		// tag 7.
		for (int i = 7; i >= 0; i--) {
			gd = new GridData();
			gd.grabExcessHorizontalSpace = true;
			gd.horizontalAlignment = GridData.CENTER;
			vprioLabel = new Label(grpTagPrio, SWT.NONE);
			vprioLabel.setText(trafficTypes[i]);
			vprioLabel.setLayoutData(gd);

		}

		gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalAlignment = GridData.BEGINNING;
		vprioLabel = new Label(grpTagPrio, SWT.NONE);
		vprioLabel.setText("IEEE 802.1p-Tag");
		vprioLabel.setLayoutData(gd);
		for (int i = 0; i < 8; i++) {
			gd = new GridData();
			gd.grabExcessHorizontalSpace = true;
			gd.horizontalAlignment = GridData.CENTER;
			vprioLabel = new Label(grpTagPrio, SWT.NONE);
			vprioLabel.setText(i + "");
			vprioLabel.setLayoutData(gd);
		}

		gd = new GridData();
		gd.horizontalAlignment = SWT.FILL;
		gd.grabExcessHorizontalSpace = true;
		selectRowTagPrio[0] = new Button(grpTagPrio, SWT.CHECK);
		selectRowTagPrio[0].setText(al.bundle.getString("info.txt1145") + "    ");
		selectRowTagPrio[0].setLayoutData(gd);
		selectRowTagPrio[0].setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_GRAY));
		selectRowTagPrio[0].setForeground(parent.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
		for (int elementIndex = 0; elementIndex < 8; elementIndex++) {
			gd = new GridData();
			gd.horizontalAlignment = SWT.FILL;
			gd.grabExcessHorizontalSpace = true;
			selectRowElementTagPrio[elementIndex] = new Button(grpTagPrio, SWT.CHECK);
			selectRowElementTagPrio[elementIndex].setText(al.bundle.getString("info.txt1140") + "    ");
			selectRowElementTagPrio[elementIndex].setLayoutData(gd);
			selectRowElementTagPrio[elementIndex].setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_GRAY));
			selectRowElementTagPrio[elementIndex].setForeground(parent.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
			selectRowElementTagPrio[elementIndex].addSelectionListener(new SelectionAdapter() {

				public void widgetSelected(SelectionEvent e) {
					if (((Button) e.widget).getSelection()) {
						boolean selection = true;
						for (Button bt : PrioritizationSettingsPanel.this.btChangeAdditional) {
							selection &= bt.getSelection();
						}
						for (Button button : PrioritizationSettingsPanel.this.selectRowElementPortPrio) {
							selection &= button.getSelection();
						}
						// As for ports, the tag row checkbox becomes the AND of the eight tag
						// checkboxes, alongside the select-all scan.
						boolean rowSelection = true;
						for (Button button : PrioritizationSettingsPanel.this.selectRowElementTagPrio) {
							selection &= button.getSelection();
							rowSelection &= button.getSelection();
						}
						selectRowTagPrio[0].setSelection(rowSelection);
						for (Button[] row : PrioritizationSettingsPanel.this.selectRowElementDiffPrio) {
							for (Button button : row) {
								selection &= button.getSelection();
							}
						}
						selectAllParameters[0].setSelection(selection);
					} else {
						selectRowTagPrio[0].setSelection(false);
						selectAllParameters[0].setSelection(false);
					}
				}
			});
		}
		// Copies the row state to the eight tag checkboxes without firing their listeners, then
		// recomputes select-all here.
		selectRowTagPrio[0].addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				for (Button button : PrioritizationSettingsPanel.this.selectRowElementTagPrio) {
					button.setSelection(selectRowTagPrio[0].getSelection());
				}
				boolean selection = true;
				for (Button bt : PrioritizationSettingsPanel.this.btChangeAdditional) {
					selection &= bt.getSelection();
				}
				for (Button button : PrioritizationSettingsPanel.this.selectRowElementPortPrio) {
					selection &= button.getSelection();
				}
				for (Button button : PrioritizationSettingsPanel.this.selectRowElementTagPrio) {
					selection &= button.getSelection();
				}
				for (Button[] row : PrioritizationSettingsPanel.this.selectRowElementDiffPrio) {
					for (Button button : row) {
						selection &= button.getSelection();
					}
				}
				selectAllParameters[0].setSelection(selection);
			}
		});

		gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalAlignment = GridData.BEGINNING;
		vprioLabel = new Label(grpTagPrio, SWT.NONE);
		vprioLabel.setText(al.bundle.getString("info.txt933"));
		vprioLabel.setLayoutData(gd);

		// Controls are created only for types 1, 2 and 3. For any other type, all eight slots stay
		// null and the tag checkboxes get no FID or KID, so both change-map methods skip them.
		this.tagPriorityControl = new Control[8];

		// Type 1 uses a 0-3 combo per tag; tags 0-3 map to IEEEPRIO_0..3 and tags 4-7 to
		// IEEEPRIOEXT_0..3, matching the packed values that fill and save handle.
		if (Switch.getTagPrioritizationType(articleNumber, firmwareVersion) == 1) {
			for (int i = 0; i < 8; i++) {
				gd = new GridData();
				gd.grabExcessHorizontalSpace = true;
				gd.horizontalAlignment = GridData.CENTER;
				tagPriorityControl[i] = new Combo(grpTagPrio, SWT.BORDER | SWT.READ_ONLY);
				tagPriorityControl[i].setLayoutData(gd);
				((Combo) tagPriorityControl[i]).setItems(new String[] { "0", "1", "2", "3" });
				try {
					if (i < 4) {
						((Combo) tagPriorityControl[i]).select(0);
						selectRowElementTagPrio[i].setData("FID", "M");
						selectRowElementTagPrio[i].setData("KID", new String[] { "IEEEPRIO_" + i });
					} else {
						((Combo) tagPriorityControl[i]).select(0);
						selectRowElementTagPrio[i].setData("FID", "M");
						selectRowElementTagPrio[i].setData("KID", new String[] { "IEEEPRIOEXT_" + (i - 4) });
					}
				} catch (NumberFormatException e) {
					continue;
				}
			}
		} else if (Switch.getTagPrioritizationType(articleNumber, firmwareVersion) == 2) {
			// Type 2 uses eight radios sharing grpTagPrio as parent, so SWT allows only one of
			// them to be selected; the selected index is the single IEEEPRIO value.
			for (int i = 0; i < 8; i++) {
				gd = new GridData();
				gd.grabExcessHorizontalSpace = true;
				gd.horizontalAlignment = GridData.CENTER;
				tagPriorityControl[i] = new Button(grpTagPrio, SWT.RADIO);
				tagPriorityControl[i].setLayoutData(gd);
				selectRowElementTagPrio[i].setData("FID", "M");
				selectRowElementTagPrio[i].setData("KID", new String[] { "IEEEPRIOBIT_" + i });
			}
		} else if (Switch.getTagPrioritizationType(articleNumber, firmwareVersion) == 3) {
			// Type 3 gives each tag its own composite, so its HIGH and LOW radios form a separate
			// pair; HIGH starts selected, and saveConfiguration sets that tag's bit in IEEEPRIO
			// when HIGH is selected.
			this.tagPriorityControlBtLow = new Button[8];
			for (int i = 0; i < 8; i++) {
				gd = new GridData();
				gd.grabExcessHorizontalSpace = true;
				gd.horizontalAlignment = GridData.CENTER;

				Composite prios = new Composite(grpTagPrio, SWT.NONE);
				prios.setLayoutData(gd);
				RowLayout rl = new RowLayout();
				rl.type = SWT.VERTICAL;
				prios.setLayout(rl);

				tagPriorityControl[i] = new Button(prios, SWT.RADIO);
				((Button) tagPriorityControl[i]).setText("HIGH");
				((Button) tagPriorityControl[i]).setSelection(true);
				tagPriorityControlBtLow[i] = new Button(prios, SWT.RADIO);
				tagPriorityControlBtLow[i].setText("LOW");
				selectRowElementTagPrio[i].setData("FID", "M");
				selectRowElementTagPrio[i].setData("KID", new String[] { "IEEEPRIOBIT_" + i });
			}
		}

		// DiffServ Priority Settings
		shellGd = new GridData();
		shellGd.grabExcessVerticalSpace = true;
		shellGd.horizontalAlignment = SWT.FILL;
		Group grpDiffPrio = new Group(parent, SWT.NONE);
		grpDiffPrio.setText("DiffServ/" + al.bundle.getString("info.txt233") + " " + al.bundle.getString("info.txt165"));
		grpDiffPrio.setLayoutData(shellGd);
		gl = new GridLayout();
		// Each DiffServ line takes 9 cells: first a row checkbox and 8 change checkboxes, then the
		// range label and 8 value widgets. The horiz header also has 9 entries.
		gl.numColumns = 9;
		gl.makeColumnsEqualWidth = false;
		gl.horizontalSpacing = 0;
		grpDiffPrio.setLayout(gl);

		gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalAlignment = GridData.END;
		gd.horizontalSpan = 4;
		this.dfiffPrioEnButton = new Button(grpDiffPrio, SWT.CHECK);
		this.dfiffPrioEnButton.setText(this.al.bundle.getString("global.enable"));
		this.dfiffPrioEnButton.setLayoutData(gd);

		gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalAlignment = GridData.BEGINNING;
		gd.horizontalSpan = 5;
		Button btChangeEnDiffPrio = new Button(grpDiffPrio, SWT.CHECK);
		btChangeEnDiffPrio.setLayoutData(gd);
		btChangeEnDiffPrio.setText(al.bundle.getString("info.txt1140"));
		btChangeEnDiffPrio.setForeground(parent.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
		// Same select-all bookkeeping as the other single change checkboxes; this one covers DSP.
		btChangeEnDiffPrio.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				if (((Button) e.widget).getSelection()) {
					boolean selection = true;
					for (Button bt : PrioritizationSettingsPanel.this.btChangeAdditional) {
						selection &= bt.getSelection();
					}
					for (Button button : PrioritizationSettingsPanel.this.selectRowElementPortPrio) {
						selection &= button.getSelection();
					}
					for (Button button : PrioritizationSettingsPanel.this.selectRowElementTagPrio) {
						selection &= button.getSelection();
					}
					for (Button[] row : PrioritizationSettingsPanel.this.selectRowElementDiffPrio) {
						for (Button button : row) {
							selection &= button.getSelection();
						}
					}

					selectAllParameters[0].setSelection(selection);
				} else {
					selectAllParameters[0].setSelection(false);
				}
			}
		});
		btChangeEnDiffPrio.setData("FID", "M");
		btChangeEnDiffPrio.setData("KID", new String[] { "DSP" });

		gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalAlignment = SWT.FILL;
		gd.horizontalSpan = 9;
		new Label(grpDiffPrio, SWT.HORIZONTAL | SWT.SEPARATOR).setLayoutData(gd);

		// Column j is headed 07 down to 00 and row i spans 8i+7 down to 8i, so cell (i,j) stands
		// for 8*i + (7-j). For example, i=1 and j=0 gives 15, which uses key DSCP2_7.
		String[] horiz = new String[] { "", "07", "06", "05", "04", "03", "02", "01", "00" };
		for (int i = 0; i < horiz.length; i++) {
			gd = new GridData();
			gd.grabExcessHorizontalSpace = true;
			gd.horizontalAlignment = GridData.CENTER;
			portLabel = new Label(grpDiffPrio, SWT.NONE);
			portLabel.setText(horiz[i]);
			portLabel.setLayoutData(gd);
		}
		String[] verti = new String[] { "07...00", "15...08", "23...16", "31...24", "39...32", "47...40", "55...48", "63...56" };
		this.diffServWidget = new Control[8][8];
		for (int i = 0; i < verti.length; i++) {
			// iFin fixes this row's index for the listeners below, which run long after the loop
			// has moved on.
			final int iFin = i;
			gd = new GridData();
			gd.horizontalAlignment = SWT.FILL;
			gd.grabExcessHorizontalSpace = true;
			selectRowDiffPrio[i] = new Button(grpDiffPrio, SWT.CHECK);
			selectRowDiffPrio[i].setText(al.bundle.getString("info.txt1145") + "    ");
			selectRowDiffPrio[i].setLayoutData(gd);
			selectRowDiffPrio[i].setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_GRAY));
			selectRowDiffPrio[i].setForeground(parent.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
			for (int j = 0; j < 8; j++) {
				gd = new GridData();
				gd.grabExcessHorizontalSpace = true;
				gd.horizontalAlignment = SWT.FILL;
				selectRowElementDiffPrio[i][j] = new Button(grpDiffPrio, SWT.CHECK);
				selectRowElementDiffPrio[i][j].setText(al.bundle.getString("info.txt1140") + "    ");
				selectRowElementDiffPrio[i][j].setLayoutData(gd);
				selectRowElementDiffPrio[i][j].setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_GRAY));
				selectRowElementDiffPrio[i][j].setForeground(parent.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
				selectRowElementDiffPrio[i][j].addSelectionListener(new SelectionAdapter() {

					public void widgetSelected(SelectionEvent e) {
						if (((Button) e.widget).getSelection()) {
							boolean selection = true;
							for (Button bt : PrioritizationSettingsPanel.this.btChangeAdditional) {
								selection &= bt.getSelection();
							}
							for (Button button : PrioritizationSettingsPanel.this.selectRowElementPortPrio) {
								selection &= button.getSelection();
							}
							for (Button button : PrioritizationSettingsPanel.this.selectRowElementTagPrio) {
								selection &= button.getSelection();
							}
							// Every row is scanned for select-all, but only the row holding the
							// clicked checkbox (rowCounter == iFin) updates its own row checkbox.
							int rowCounter = 0;
							for (Button[] row : PrioritizationSettingsPanel.this.selectRowElementDiffPrio) {
								boolean rowSelection = true;
								for (Button button : row) {
									selection &= button.getSelection();
									rowSelection &= button.getSelection();
								}
								if (iFin == rowCounter) {
									selectRowDiffPrio[iFin].setSelection(rowSelection);
									rowCounter++;
								} else {
									rowCounter++;
								}
							}
							selectAllParameters[0].setSelection(selection);
						} else {
							selectRowDiffPrio[iFin].setSelection(false);
							selectAllParameters[0].setSelection(false);
						}
					}
				});
			}
			// Sets only row iFin's eight change checkboxes, without firing their listeners, then
			// recomputes select-all from every change checkbox.
			selectRowDiffPrio[i].addSelectionListener(new SelectionAdapter() {

				public void widgetSelected(SelectionEvent e) {
					for (Button button : PrioritizationSettingsPanel.this.selectRowElementDiffPrio[iFin]) {
						button.setSelection(selectRowDiffPrio[iFin].getSelection());
					}
					boolean selection = true;
					for (Button bt : PrioritizationSettingsPanel.this.btChangeAdditional) {
						selection &= bt.getSelection();
					}
					for (Button button : PrioritizationSettingsPanel.this.selectRowElementPortPrio) {
						selection &= button.getSelection();
					}
					for (Button button : PrioritizationSettingsPanel.this.selectRowElementTagPrio) {
						selection &= button.getSelection();
					}
					for (Button[] row : PrioritizationSettingsPanel.this.selectRowElementDiffPrio) {
						for (Button button : row) {
							selection &= button.getSelection();
						}
					}
					selectAllParameters[0].setSelection(selection);
				}
			});

			gd = new GridData();
			gd.grabExcessHorizontalSpace = true;
			gd.horizontalAlignment = GridData.CENTER;
			portLabel = new Label(grpDiffPrio, SWT.NONE);
			portLabel.setText(verti[i]);
			portLabel.setLayoutData(gd);

			for (int j = 0; j < 8; j++) {
				int k = j;
				gd = new GridData();
				gd.grabExcessHorizontalSpace = true;
				gd.horizontalAlignment = GridData.CENTER;
				// Checkbox cells carry the single key DSCPn_m, while combo cells carry DSCPn_m and
				// 1DSCPn_m, which fill and save treat as the low and high bit of a 0-3 value.
				if (!Switch.isDiffServPrioritizationCombo(articleNumber, firmwareVersion)) {
					diffServWidget[i][j] = new Button(grpDiffPrio, SWT.CHECK);
					this.selectRowElementDiffPrio[i][j].setData("FID", "M");
					this.selectRowElementDiffPrio[i][j].setData("KID", new String[] { "DSCP" + (iFin + 1) + "_" + (7 - k) });
				} else {
					diffServWidget[i][j] = new Combo(grpDiffPrio, SWT.BORDER | SWT.READ_ONLY);
					((Combo) diffServWidget[i][j]).setItems(new String[] { "0", "1", "2", "3" });
					((Combo) diffServWidget[i][j]).select(0);
					this.selectRowElementDiffPrio[i][j].setData("FID", "M");
					this.selectRowElementDiffPrio[i][j].setData("KID", new String[] { "DSCP" + (iFin + 1) + "_" + (7 - k), "1DSCP" + (iFin + 1) + "_" + (7 - k) });
				}

				// Every cell starts disabled because the enable button is not yet ticked;
				// fillConfigurationData later fires the enable listener to match the device's DSP.
				diffServWidget[i][j].setEnabled(this.dfiffPrioEnButton.getSelection());
				diffServWidget[i][j].setLayoutData(gd);
			}
		}
		// Enables or disables all 64 DiffServ widgets together; fillConfigurationData also fires
		// this listener directly.
		this.dfiffPrioEnButton.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				if (PrioritizationSettingsPanel.this.dfiffPrioEnButton.getSelection()) {
					for (int i = 0; i < 8; i++) {
						for (int j = 0; j < 8; j++) {
							PrioritizationSettingsPanel.this.diffServWidget[i][j].setEnabled(true);
						}
					}
				} else {
					for (int i = 0; i < 8; i++) {
						for (int j = 0; j < 8; j++) {
							PrioritizationSettingsPanel.this.diffServWidget[i][j].setEnabled(false);
						}
					}
				}
			}
		});

		// The content is packed to its preferred size before it is set as the ScrolledComposite's
		// content, which then scrolls over whatever does not fit.
		parent.pack();
		scrolledComposite.setContent(parent);
		scrolledComposite.getVerticalBar().setIncrement(scrolledComposite.getVerticalBar().getIncrement() * 3);
		scrolledComposite.addListener(SWT.Activate, new Listener() {

			@Override
			public void handleEvent(Event e) {
				((ScrolledComposite) e.widget).setFocus();
			}
		});

		// Every checkbox listener above loops over this field, so no such listener may fire before
		// this line. The first direct firing comes from fillChangesMap at the end, after
		// select-all also exists.
		this.btChangeAdditional = new Button[] { btChangeGlobalPrioSchem, btChangeEnTagPrio, btChangeEnDiffPrio };

		// The action area sits below the scrolled area and does not grow vertically, so it stays
		// in view while the settings scroll.
		Composite panelAction = new Composite(mainControl, SWT.NONE);
		panelAction.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		panelAction.setLayout(new GridLayout(1, true));

		new Label(panelAction, SWT.HORIZONTAL | SWT.SEPARATOR).setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));

		// Created after the groups even though their listeners already write to slot 0; it lives
		// in the action area, outside the scrolled content.
		selectAllParameters[0] = new Button(panelAction, SWT.CHECK);
		selectAllParameters[0].setText(al.bundle.getString("info.txt1146"));
		selectAllParameters[0].setForeground(parent.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
		selectAllParameters[0].setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, true, false));
		// Copies its state to every change, row and element checkbox; because setSelection fires
		// no events, none of the per-checkbox listeners run.
		selectAllParameters[0].addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				for (Button bt : PrioritizationSettingsPanel.this.btChangeAdditional) {
					bt.setSelection(((Button) e.widget).getSelection());
				}
				selectRowPortPrio[0].setSelection(((Button) e.widget).getSelection());
				for (Button button : PrioritizationSettingsPanel.this.selectRowElementPortPrio) {
					button.setSelection(((Button) e.widget).getSelection());
				}
				selectRowTagPrio[0].setSelection(((Button) e.widget).getSelection());
				for (Button button : PrioritizationSettingsPanel.this.selectRowElementTagPrio) {
					button.setSelection(((Button) e.widget).getSelection());
				}
				for (Button button : selectRowDiffPrio) {
					button.setSelection(((Button) e.widget).getSelection());
				}
				for (Button[] row : PrioritizationSettingsPanel.this.selectRowElementDiffPrio) {
					for (Button button : row) {
						button.setSelection(((Button) e.widget).getSelection());
					}
				}
			}
		});

		new Label(panelAction, SWT.HORIZONTAL | SWT.SEPARATOR).setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));

		Composite actionRow = new Composite(panelAction, SWT.NONE);
		actionRow.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, false, false));
		// Two columns when the apply button is left out, three otherwise.
		actionRow.setLayout(new GridLayout(disablePanelActions ? 2 : 3, true));

		Button clearConfigurationButton = new Button(actionRow, SWT.PUSH);
		clearConfigurationButton.setText(al.bundle.getString("info.txt721"));
		clearConfigurationButton.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
		// Resets the value widgets to their defaults, then unticks select-all and fires its
		// listener so that every change checkbox is cleared too. Only the widgets change; the
		// device and the change map are written later by apply, savePanel or disposal.
		clearConfigurationButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				clearConfigurationData(masterDevice, portCount);
				selectAllParameters[0].setSelection(false);
				selectAllParameters[0].notifyListeners(SWT.Selection, null);
			}
		});

		Button orginalConfigurationButton = new Button(actionRow, SWT.PUSH);
		orginalConfigurationButton.setText(al.bundle.getString("info.txt1141"));
		orginalConfigurationButton.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
		// Reloads the value widgets from orginalDevice; the change checkboxes keep their state.
		orginalConfigurationButton.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				fillConfigurationData(orginalDevice, portCount);
			}
		});

		if (!disablePanelActions) {
			Button applyChangesButton = new Button(actionRow, SWT.PUSH);
			applyChangesButton.setText(al.bundle.getString("info.txt1142"));
			applyChangesButton.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
			applyChangesButton.addSelectionListener(new SelectionAdapter() {

				public void widgetSelected(SelectionEvent e) {
					// Nothing is sent unless at least one change checkbox is ticked, otherwise a
					// warning is shown. The order is change map, then device values, then the
					// sender, which receives both.
					if (anyChangesSelected(PrioritizationSettingsPanel.this.btChangeAdditional, PrioritizationSettingsPanel.this.selectRowElementPortPrio, PrioritizationSettingsPanel.this.selectRowElementTagPrio, PrioritizationSettingsPanel.this.selectRowElementDiffPrio)) {
						saveChangesMap(panelName, PrioritizationSettingsPanel.this.btChangeAdditional, PrioritizationSettingsPanel.this.selectRowElementPortPrio, PrioritizationSettingsPanel.this.selectRowElementTagPrio, PrioritizationSettingsPanel.this.selectRowElementDiffPrio, masterConfigurationChanges);
						saveConfiguration(masterDevice);
						new SwitchMasterConfigurationSender(parent.getShell(), panelName, masterDevice, masterConfigurationChanges);
					} else {
						MessageBox mb = new MessageBox(parent.getShell(), SWT.ICON_WARNING);
						mb.setText(PrioritizationSettingsPanel.this.al.bundle.getString("info.txt1061"));
						mb.setMessage(PrioritizationSettingsPanel.this.al.bundle.getString("info.txt1129"));
						mb.open();
					}
				}
			});
		}

		// Widgets first show masterDevice's values; fillChangesMap then ticks change checkboxes
		// from the shared map and fires their listeners so that the row and select-all boxes
		// match.
		fillConfigurationData(masterDevice, portCount);

		fillChangesMap(panelName, this.btChangeAdditional, this.selectRowElementPortPrio, this.selectRowElementTagPrio, this.selectRowElementDiffPrio, masterConfigurationChanges);
		// On disposal, the TabItem stored in mainControl's data gets an image showing whether any
		// change is ticked, but only when that item exists and is not disposed. The change map and
		// the widget values are then saved to masterDevice.
		parent.addDisposeListener(new DisposeListener() {

			public void widgetDisposed(DisposeEvent e) {
				TabItem tabItem = (TabItem) mainControl.getData("TabItem");
				if (tabItem != null && !tabItem.isDisposed()) {
					if (anyChangesSelected(PrioritizationSettingsPanel.this.btChangeAdditional, PrioritizationSettingsPanel.this.selectRowElementPortPrio, PrioritizationSettingsPanel.this.selectRowElementTagPrio, PrioritizationSettingsPanel.this.selectRowElementDiffPrio)) {
						tabItem.setImage(SwitchMasterConfigurationEditor.update_indicator);
					} else {
						tabItem.setImage(SwitchMasterConfigurationEditor.update_indicator_disabled);
					}
				}
				saveChangesMap(panelName, PrioritizationSettingsPanel.this.btChangeAdditional, PrioritizationSettingsPanel.this.selectRowElementPortPrio, PrioritizationSettingsPanel.this.selectRowElementTagPrio, PrioritizationSettingsPanel.this.selectRowElementDiffPrio, masterConfigurationChanges);
				saveConfiguration(masterDevice);
			}
		});
	}

	/**
	 * Returns true as soon as one change checkbox in any of the four groups is ticked, checking
	 * the groups in order; empty or fully unticked groups give false.
	 */
	private boolean anyChangesSelected(Button[] btChangeAditional, Button[] selectRowElementPort, Button[] selectRowElementTag, Button[][] selectRowElementDiff) {
		boolean change = false;
		if (!change) {
			for (Button button : btChangeAditional) {
				if (button.getSelection()) {
					change = true;
					break;
				}
			}
		}
		if (!change) {
			for (Button button : selectRowElementPort) {
				if (button.getSelection()) {
					change = true;
					break;
				}
			}
		}
		if (!change) {
			for (Button button : selectRowElementTag) {
				if (button.getSelection()) {
					change = true;
					break;
				}
			}
		}
		if (!change) {
			// The inner break leaves only the current row, and the check below stops the remaining
			// rows.
			for (Button[] row : selectRowElementDiff) {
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
		}
		return change;
	}

	/**
	 * Ticks each checkbox whose FID frame holds any of its KID keys set to true, then fires its
	 * listener so the row and select-all boxes are recomputed. Nothing is ever unticked:
	 * checkboxes without a true key keep their state, and a missing panel entry leaves every
	 * checkbox as it is. A checkbox with two true keys is ticked and fired twice, which only
	 * repeats the same recompute.
	 */
	private void fillChangesMap(String panelName, Button[] btChangeAditional, Button[] selectRowElementPort, Button[] selectRowElementTag, Button[][] selectRowElementDiff,
			HashMap<String, HashMap<String, HashMap<String, Boolean>>> masterConfigurationChanges) {
		HashMap<String, HashMap<String, Boolean>> panelChanges = null;
		if (masterConfigurationChanges.containsKey(panelName)) {
			panelChanges = masterConfigurationChanges.get(panelName);
		}
		if (panelChanges != null) {
			for (Button button : btChangeAditional) {
				String fid = (String) button.getData("FID");
				String[] kid = (String[]) button.getData("KID");
				if (fid != null && kid != null && kid.length > 0) {
					if (panelChanges.containsKey(fid)) {
						HashMap<String, Boolean> frameChanges = panelChanges.get(fid);
						for (String key : kid) {
							if (frameChanges.containsKey(key)) {
								if (frameChanges.get(key)) {
									button.setSelection(true);
									button.notifyListeners(SWT.Selection, null);
								}
							}
						}
					}
				}
			}
			for (Button button : selectRowElementPort) {
				String fid = (String) button.getData("FID");
				String[] kid = (String[]) button.getData("KID");
				if (fid != null && kid != null && kid.length > 0) {
					if (panelChanges.containsKey(fid)) {
						HashMap<String, Boolean> frameChanges = panelChanges.get(fid);
						for (String key : kid) {
							if (frameChanges.containsKey(key)) {
								if (frameChanges.get(key)) {
									button.setSelection(true);
									button.notifyListeners(SWT.Selection, null);
								}
							}
						}
					}
				}
			}
			for (Button button : selectRowElementTag) {
				String fid = (String) button.getData("FID");
				String[] kid = (String[]) button.getData("KID");
				if (fid != null && kid != null && kid.length > 0) {
					if (panelChanges.containsKey(fid)) {
						HashMap<String, Boolean> frameChanges = panelChanges.get(fid);
						for (String key : kid) {
							if (frameChanges.containsKey(key)) {
								if (frameChanges.get(key)) {
									button.setSelection(true);
									button.notifyListeners(SWT.Selection, null);
								}
							}
						}
					}
				}
			}
			for (Button[] row : selectRowElementDiff) {
				for (Button button : row) {
					String fid = (String) button.getData("FID");
					String[] kid = (String[]) button.getData("KID");
					if (fid != null && kid != null && kid.length > 0) {
						if (panelChanges.containsKey(fid)) {
							HashMap<String, Boolean> frameChanges = panelChanges.get(fid);
							for (String key : kid) {
								if (frameChanges.containsKey(key)) {
									if (frameChanges.get(key)) {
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

	}

	/**
	 * Copies one device's "M" values into the value widgets; the constructor uses it for
	 * masterDevice and the reset button for orginalDevice. The change checkboxes are not touched.
	 */
	private void fillConfigurationData(DeviceObject device, int portCount) {
		String firmwareVersion = device.getUdpData("M", "SREV");
		String articleNumber = device.getUdpData("M", "ARTNO");
		try {
			// PRIOS is an index into the basic combo; a value past the item list, or text that is
			// not a number, selects item 0. With 3 items, for example, PRIOS=2 selects the third
			// and PRIOS=5 the first.
			int selection = Integer.parseInt(device.getUdpData("M", "PRIOS"));
			if (this.basicPrioCombo.getItemCount() > selection) {
				this.basicPrioCombo.select(selection);
			} else {
				this.basicPrioCombo.select(0);
			}
		} catch (NumberFormatException e) {
			this.basicPrioCombo.select(0);
		}

		for (int portNo = 1; portNo <= portCount; portNo++) {
			// Uses the index from Switch.getPortPrioritySelectionIndex, or 0 when that index lies
			// past the combo's items.
			this.portPriorityCombo[portNo - 1].select(Switch.getPortPrioritySelectionIndex(device, articleNumber, portNo) < this.portPriorityCombo[portNo - 1].getItemCount() ? Switch.getPortPrioritySelectionIndex(device, articleNumber, portNo) : 0);
		}

		// Any VPRIO other than "0" ticks tag enable.
		this.tagPrioEnButton.setSelection(!device.getUdpData("M", "VPRIO").equals("0") ? true : false);

		if (Switch.getTagPrioritizationType(articleNumber, firmwareVersion) == 1) {
			// two bits per tag priority; priorities 4-7 are kept in the extended value
			for (int i = 0; i < 8; i++) {
				try {
					if (i < 4) {
						int data = Integer.parseInt(device.getUdpData("M", "IEEEPRIO"));
						// Each tag takes two bits: the mask 3*4^i keeps bits 2i and 2i+1, and the
						// shift moves them down. With IEEEPRIO=36 (binary 100100), tag 0 gets 0,
						// tag 1 gets (36&12)>>2 = 1 and tag 2 gets (36&48)>>4 = 2.
						int result = (data & ((int) Math.pow(4, i) * 3)) >> 2 * i;
						if (result <= 3) {
							((Combo) this.tagPriorityControl[i]).select(result);
						}
					} else {
						int data = Integer.parseInt(device.getUdpData("M", "IEEEPRIOEXT"));
						// Tags 4-7 use the same two-bit layout in IEEEPRIOEXT, with tag 4 in bits
						// 0-1.
						int result = (data & ((int) Math.pow(4, i - 4) * 3)) >> 2 * (i - 4);
						if (result <= 3) {
							((Combo) this.tagPriorityControl[i]).select(result);
						}
					}
				} catch (NumberFormatException e) {
					// A value that is not a number leaves this tag's combo unchanged and moves on
					// to the next tag.
					continue;
				}
			}
		} else if (Switch.getTagPrioritizationType(articleNumber, firmwareVersion) == 2) {
			for (int i = 0; i < 8; i++) {
				// Type 2: IEEEPRIO holds a single tag number and only that radio is selected; a
				// value outside "0".."7" clears all eight.
				if (device.getUdpData("M", "IEEEPRIO").equals(i + "")) {
					((Button) this.tagPriorityControl[i]).setSelection(true);
				} else {
					((Button) this.tagPriorityControl[i]).setSelection(false);
				}
			}
		} else if (Switch.getTagPrioritizationType(articleNumber, firmwareVersion) == 3) {
			for (int i = 0; i < 8; i++) {
				try {
					int x = Integer.parseInt(device.getUdpData("M", "IEEEPRIO"));
					// Type 3: bit i of IEEEPRIO set means HIGH for tag i. With IEEEPRIO=5 (binary
					// 101), for example, tags 0 and 2 are HIGH and the rest LOW.
					int y = (int) Math.pow(2, i);
					int z = x & y;
					if (z == y) {
						((Button) this.tagPriorityControl[i]).setSelection(true);
						this.tagPriorityControlBtLow[i].setSelection(false);
					} else {
						((Button) this.tagPriorityControl[i]).setSelection(false);
						this.tagPriorityControlBtLow[i].setSelection(true);
					}
				} catch (Exception e) {
					// Any failure, such as a non-numeric IEEEPRIO, leaves this tag's radios
					// unchanged and moves on.
					continue;
				}
			}
		}

		// Only DSP "1" ticks DiffServ enable; firing the listener then enables or disables the 64
		// grid widgets to match.
		this.dfiffPrioEnButton.setSelection(device.getUdpData("M", "DSP").equals("1") ? true : false);
		this.dfiffPrioEnButton.notifyListeners(SWT.Selection, null);
		for (int i = 0; i < 8; i++) {
			for (int j = 0; j < 8; j++) {
				// A checkbox cell is ticked only when its DSCPn_m value is "1".
				if (!Switch.isDiffServPrioritizationCombo(articleNumber, firmwareVersion)) {
					((Button) this.diffServWidget[i][j]).setSelection(device.getUdpData("M", "DSCP" + (i + 1) + "_" + (7 - j)).equals("1") ? true : false);
				} else {
					// Combo cells decode DSCPn_m as the low bit and 1DSCPn_m as the high bit:
					// (0,0) gives 0, (1,0) gives 1, (0,1) gives 2 and (1,1) gives 3; any other
					// pair of values leaves the combo unchanged.
					if (device.getUdpData("M", "DSCP" + (i + 1) + "_" + (7 - j)).equals("0") && device.getUdpData("M", "1DSCP" + (i + 1) + "_" + (7 - j)).equals("0")) {
						((Combo) this.diffServWidget[i][j]).select(0);
					} else if (device.getUdpData("M", "DSCP" + (i + 1) + "_" + (7 - j)).equals("1") && device.getUdpData("M", "1DSCP" + (i + 1) + "_" + (7 - j)).equals("0")) {
						((Combo) this.diffServWidget[i][j]).select(1);
					} else if (device.getUdpData("M", "DSCP" + (i + 1) + "_" + (7 - j)).equals("0") && device.getUdpData("M", "1DSCP" + (i + 1) + "_" + (7 - j)).equals("1")) {
						((Combo) this.diffServWidget[i][j]).select(2);
					} else if (device.getUdpData("M", "DSCP" + (i + 1) + "_" + (7 - j)).equals("1") && device.getUdpData("M", "1DSCP" + (i + 1) + "_" + (7 - j)).equals("1")) {
						((Combo) this.diffServWidget[i][j]).select(3);
					}
				}
			}
		}
	}

	/**
	 * Returns every value widget to its default, reading the switch type from this.masterDevice;
	 * it writes to neither a device nor the change map.
	 */
	private void clearConfigurationData(DeviceObject device, int portCount) {
		String firmwareVersion = this.masterDevice.getUdpData("M", "SREV");
		String articleNumber = this.masterDevice.getUdpData("M", "ARTNO");

		this.basicPrioCombo.select(0);

		for (int portNo = 1; portNo <= portCount; portNo++) {
			this.portPriorityCombo[portNo - 1].select(0);
		}

		// tagPrioEnButton has no listener, so unticking it here triggers nothing else.
		this.tagPrioEnButton.setSelection(false);

		if (Switch.getTagPrioritizationType(articleNumber, firmwareVersion) == 1) {
			for (int i = 0; i < 8; i++) {
				try {
					if (i < 4) {
						((Combo) this.tagPriorityControl[i]).select(0);
					} else {
						((Combo) this.tagPriorityControl[i]).select(0);
					}
				} catch (NumberFormatException e) {
					continue;
				}
			}
		} else if (Switch.getTagPrioritizationType(articleNumber, firmwareVersion) == 2) {
			// Type 2 ends with no radio selected, so saveConfiguration writes no IEEEPRIO until
			// one is picked.
			for (int i = 0; i < 8; i++) {
				((Button) this.tagPriorityControl[i]).setSelection(false);
			}
		} else if (Switch.getTagPrioritizationType(articleNumber, firmwareVersion) == 3) {
			// Type 3 returns to all HIGH, the same state the constructor creates.
			for (int i = 0; i < 8; i++) {
				((Button) this.tagPriorityControl[i]).setSelection(true);
				this.tagPriorityControlBtLow[i].setSelection(false);

			}
		}

		// DiffServ enable is unticked without firing its listener, so the grid widgets keep their
		// current enabled state.
		this.dfiffPrioEnButton.setSelection(false);
		for (int i = 0; i < 8; i++) {
			for (int j = 0; j < 8; j++) {
				if (!Switch.isDiffServPrioritizationCombo(articleNumber, firmwareVersion)) {
					((Button) this.diffServWidget[i][j]).setSelection(false);
				} else {
					((Combo) this.diffServWidget[i][j]).select(0);
				}
			}
		}
	}

	/**
	 * Rewrites the change map from the checkboxes. For each checkbox with FID and KID, its keys
	 * are first removed and then set to true again only if it is ticked, so unticked keys vanish
	 * rather than being stored as false. The panel and frame maps are created on first use, and
	 * keys of checkboxes without FID or KID are left as they were.
	 */
	private void saveChangesMap(String panelName, Button[] btChangeAditional, Button[] selectRowElementPort, Button[] selectRowElementTag, Button[][] selectRowElementDiff,
			HashMap<String, HashMap<String, HashMap<String, Boolean>>> masterConfigurationChanges) {
		HashMap<String, HashMap<String, Boolean>> panelChanges = null;
		if (masterConfigurationChanges.containsKey(panelName)) {
			panelChanges = masterConfigurationChanges.get(panelName);
		} else {
			panelChanges = new HashMap<String, HashMap<String, Boolean>>();
			masterConfigurationChanges.put(panelName, panelChanges);
		}
		for (Button[] row : selectRowElementDiff) {
			for (Button button : row) {
				String fid = (String) button.getData("FID");
				String[] kid = (String[]) button.getData("KID");
				if (fid != null && kid != null && kid.length > 0) {
					HashMap<String, Boolean> frameChanges = null;
					if (panelChanges.containsKey(fid)) {
						frameChanges = panelChanges.get(fid);
						for (String key : kid) {
							frameChanges.remove(key);
						}
					} else {
						frameChanges = new HashMap<String, Boolean>();
						panelChanges.put(fid, frameChanges);
					}
					// Only ticked checkboxes put their keys back, always with the value true.
					if (button.getSelection()) {
						for (String key : kid) {
							frameChanges.put(key, true);
						}
					}
				}
			}
		}
		for (Button button : selectRowElementPort) {
			String fid = (String) button.getData("FID");
			String[] kid = (String[]) button.getData("KID");
			if (fid != null && kid != null && kid.length > 0) {
				HashMap<String, Boolean> frameChanges = null;
				if (panelChanges.containsKey(fid)) {
					frameChanges = panelChanges.get(fid);
					for (String key : kid) {
						frameChanges.remove(key);
					}
				} else {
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
		for (Button button : selectRowElementTag) {
			String fid = (String) button.getData("FID");
			String[] kid = (String[]) button.getData("KID");
			if (fid != null && kid != null && kid.length > 0) {
				HashMap<String, Boolean> frameChanges = null;
				if (panelChanges.containsKey(fid)) {
					frameChanges = panelChanges.get(fid);
					for (String key : kid) {
						frameChanges.remove(key);
					}
				} else {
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
		for (Button button : btChangeAditional) {
			String fid = (String) button.getData("FID");
			String[] kid = (String[]) button.getData("KID");
			if (fid != null && kid != null && kid.length > 0) {
				HashMap<String, Boolean> frameChanges = null;
				if (panelChanges.containsKey(fid)) {
					frameChanges = panelChanges.get(fid);
					for (String key : kid) {
						frameChanges.remove(key);
					}
				} else {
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

	/**
	 * Writes every value widget into the device's "M" data, taking the switch type and port count
	 * from that same device.
	 */
	private void saveConfiguration(DeviceObject masterDevice) {
		String firmwareVersion = masterDevice.getUdpData("M", "SREV");
		String articleNumber = masterDevice.getUdpData("M", "ARTNO");
		int portCount = Switch.getPortCount(articleNumber);

		// basic
		if (this.basicPrioCombo.isEnabled()) {
			// PRIOS is written only when the combo is enabled, which the constructor allows only
			// when the switch type offers basic schemes.
			masterDevice.setDeviceUdpData("M", "PRIOS", this.basicPrioCombo.getSelectionIndex() + "");
		}
		// ports
		for (int portNo = 1; portNo <= portCount; portNo++) {
			// Ports 1-8 use PP and GPP, higher ports EPP and GEPP. The combo text becomes two
			// bits, with the first key as the low bit: "0" or "LOW" gives 0,0; "1" or "HIGH" gives
			// 1,0; "2" gives 0,1; "3" gives 1,1. Any other text writes nothing for that port.
			String dataKey = portNo <= 8 ? "PP" : "EPP";
			String dataKey2 = portNo <= 8 ? "GPP" : "GEPP";
			if (this.portPriorityCombo[portNo - 1].getText().equals("0") || this.portPriorityCombo[portNo - 1].getText().equals("LOW")) {
				masterDevice.setDeviceUdpData("M", dataKey + Switch.getPortBit(articleNumber, portNo), "0");
				masterDevice.setDeviceUdpData("M", dataKey2 + Switch.getPortBit(articleNumber, portNo), "0");
			} else if (this.portPriorityCombo[portNo - 1].getText().equals("1") || this.portPriorityCombo[portNo - 1].getText().equals("HIGH")) {
				masterDevice.setDeviceUdpData("M", dataKey + Switch.getPortBit(articleNumber, portNo), "1");
				masterDevice.setDeviceUdpData("M", dataKey2 + Switch.getPortBit(articleNumber, portNo), "0");
			} else if (this.portPriorityCombo[portNo - 1].getText().equals("2")) {
				masterDevice.setDeviceUdpData("M", dataKey + Switch.getPortBit(articleNumber, portNo), "0");
				masterDevice.setDeviceUdpData("M", dataKey2 + Switch.getPortBit(articleNumber, portNo), "1");
			} else if (this.portPriorityCombo[portNo - 1].getText().equals("3")) {
				masterDevice.setDeviceUdpData("M", dataKey + Switch.getPortBit(articleNumber, portNo), "1");
				masterDevice.setDeviceUdpData("M", dataKey2 + Switch.getPortBit(articleNumber, portNo), "1");
			}
		}

		// tags
		masterDevice.setDeviceUdpData("M", "VPRIO", this.tagPrioEnButton.getSelection() ? "1" : "0");
		// Type 1 packs two bits per tag, tags 0-3 into IEEEPRIO and 4-7 into IEEEPRIOEXT, counting
		// no selection as 0. Tag 1 at 1 and tag 2 at 2, for example, give 1<<2 | 2<<4 = 36, the
		// value fillConfigurationData reads back.
		if (Switch.getTagPrioritizationType(articleNumber, firmwareVersion) == 1) {
			int value = 0;
			int value_ext = 0;
			for (int i = 0; i < 8; i++) {
				if (i < 4) {
					int data = ((Combo) this.tagPriorityControl[i]).getSelectionIndex() != -1 ? ((Combo) this.tagPriorityControl[i]).getSelectionIndex() : 0;
					value = value | (data << 2 * i);
				} else {
					int data = ((Combo) this.tagPriorityControl[i]).getSelectionIndex() != -1 ? ((Combo) this.tagPriorityControl[i]).getSelectionIndex() : 0;
					value_ext = value_ext | (data << 2 * (i - 4));
				}
				// Both values are written on every pass, so the writes from the last pass hold the
				// complete values.
				masterDevice.setDeviceUdpData("M", "IEEEPRIO", value + "");
				masterDevice.setDeviceUdpData("M", "IEEEPRIOEXT", value_ext + "");
			}
		} else if (Switch.getTagPrioritizationType(articleNumber, firmwareVersion) == 2) {
			// Type 2 stores the index of the first selected radio; with none selected, IEEEPRIO
			// keeps its old value.
			for (int i = 0; i < 8; i++) {
				if (((Button) this.tagPriorityControl[i]).getSelection()) {
					masterDevice.setDeviceUdpData("M", "IEEEPRIO", i + "");
					break;
				}
			}
		} else if (Switch.getTagPrioritizationType(articleNumber, firmwareVersion) == 3) {
			// Type 3 sets bit i for each tag whose HIGH radio is selected; HIGH on tags 0 and 2,
			// for example, gives 1 + 4 = 5.
			int value = 0;
			for (int i = 0; i < 8; i++) {
				if (((Button) this.tagPriorityControl[i]).getSelection()) {
					value += (int) Math.pow(2, i);
				}
			}
			masterDevice.setDeviceUdpData("M", "IEEEPRIO", value + "");
		}

		// dif
		masterDevice.setDeviceUdpData("M", "DSP", this.dfiffPrioEnButton.getSelection() ? "1" : "0");
		// Cell (i,j) writes key DSCP(i+1)_(7-j): checkbox cells as "1" or "0", and combo cells as
		// the two bits DSCP (low) and 1DSCP (high), with no selection written as 0,0.
		for (int i = 0; i < 8; i++) {
			for (int j = 0; j < 8; j++) {
				if (!Switch.isDiffServPrioritizationCombo(articleNumber, firmwareVersion)) {
					masterDevice.setDeviceUdpData("M", "DSCP" + (i + 1) + "_" + (7 - j), ((Button) this.diffServWidget[i][j]).getSelection() ? "1" : "0");
				} else {
					if (((Combo) this.diffServWidget[i][j]).getSelectionIndex() == 0) {
						masterDevice.setDeviceUdpData("M", "DSCP" + (i + 1) + "_" + (7 - j), "0");
						masterDevice.setDeviceUdpData("M", "1DSCP" + (i + 1) + "_" + (7 - j), "0");
					} else if (((Combo) this.diffServWidget[i][j]).getSelectionIndex() == 1) {
						masterDevice.setDeviceUdpData("M", "DSCP" + (i + 1) + "_" + (7 - j), "1");
						masterDevice.setDeviceUdpData("M", "1DSCP" + (i + 1) + "_" + (7 - j), "0");
					} else if (((Combo) this.diffServWidget[i][j]).getSelectionIndex() == 2) {
						masterDevice.setDeviceUdpData("M", "DSCP" + (i + 1) + "_" + (7 - j), "0");
						masterDevice.setDeviceUdpData("M", "1DSCP" + (i + 1) + "_" + (7 - j), "1");
					} else if (((Combo) this.diffServWidget[i][j]).getSelectionIndex() == 3) {
						masterDevice.setDeviceUdpData("M", "DSCP" + (i + 1) + "_" + (7 - j), "1");
						masterDevice.setDeviceUdpData("M", "1DSCP" + (i + 1) + "_" + (7 - j), "1");
					} else {
						masterDevice.setDeviceUdpData("M", "DSCP" + (i + 1) + "_" + (7 - j), "0");
						masterDevice.setDeviceUdpData("M", "1DSCP" + (i + 1) + "_" + (7 - j), "0");
					}
				}
			}
		}
	}

	@Override
	public void savePanel() {
		// Saves in the same order as apply and disposal, change map first and then device values,
		// but sends nothing and leaves the tab image as it is.
		saveChangesMap(this.panelName, this.btChangeAdditional, this.selectRowElementPortPrio, this.selectRowElementTagPrio, this.selectRowElementDiffPrio, this.masterConfigurationChanges);
		saveConfiguration(this.masterDevice);
	}

	@Override
	public void reloadPanel(DeviceObject masterDevice, HashMap<String, HashMap<String, HashMap<String, Boolean>>> masterConfigurationChanges) {
		// Only the references used by savePanel change; the widgets keep showing their current
		// values because no fill method runs.
		this.masterDevice = masterDevice;
		this.masterConfigurationChanges = masterConfigurationChanges;
	}
}
