/*
 * Builds an SWT panel for editing the CDP settings of a master switch device and tracks which of
 * those settings are marked for transfer. Values are read from and written to frame "H" of the
 * DeviceObject, with per-port keys PEM1..PEMn, where n comes from the article number. Each
 * editable value has a change check box whose FID/KID data names its frame and keys.
 * saveChangesMap turns the ticked boxes into entries of the shared changes map under this panel's
 * name, and fillChangesMap restores them. The constructor builds the widgets, fills values from
 * the master device, then restores the change marks; saving happens on apply, on dispose and
 * through savePanel.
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
 * All widget building and listener wiring happens in the constructor, so an instance is fully
 * usable as soon as it is created.
 */
public class CdpSettingsPanel implements SettingsPanel {

	/**
	 * Device whose frame "H" values savePanel writes back; reloadPanel replaces it.
	 */
	private DeviceObject masterDevice = null;
	/**
	 * Nested as panel name, then frame id, then key, then true. A key is present only while its
	 * change box is ticked, because saveChangesMap removes unticked keys rather than storing
	 * false.
	 */
	private HashMap<String, HashMap<String, HashMap<String, Boolean>>> masterConfigurationChanges = null;
	/**
	 * Key of this panel's entry in masterConfigurationChanges.
	 */
	private String panelName = null;

	/**
	 * Change boxes for the single-value settings in the order enable, mode, transmit interval,
	 * TTL, voice VLAN. The last slot is null when the device has no "L" frame, which is why every
	 * loop over this array checks for null.
	 */
	private Button[] btChangeAdditional = null;
	/**
	 * One change box per port; index i carries key "PEM" + (i + 1). Unlike btChangeAdditional, it
	 * has no null slots.
	 */
	private Button[] selectRowElement = null;

	private ApplicationLogic al = null;

	private Button btEnCDP = null;
	private Button btCdpV1 = null;
	private Button btCdpV2 = null;
	/**
	 * Per-port enable boxes; index 0 maps to key PEM1, index 1 to PEM2, and so on.
	 */
	private Button[] btPortMap = null;
	private Text txtTransInt = null;
	private Text txtTTL = null;
	/**
	 * Always has length one. Slot 0 stays null unless the device has the "L" frame, and fill,
	 * clear and save all skip the voice VLAN value in that case.
	 */
	private Button[] btVoiceVlanSupport = null;

	public CdpSettingsPanel(final String panelName, final Composite mainControl, final DeviceObject orginalDevice, DeviceObject masterDevice, HashMap<String, HashMap<String, HashMap<String, Boolean>>> masterConfigurationChanges, boolean disablePanelActions) {
		this.panelName = panelName;
		this.masterDevice = masterDevice;
		this.masterConfigurationChanges = masterConfigurationChanges;

		al = ApplicationLogic.getApplicationLogicInstance();
		// The port count comes from the article number in frame "M". It sizes both per-port arrays
		// and the column count of the port grid.
		final String articleNumber = masterDevice.getUdpData("M", "ARTNO");
		final int portCount = Switch.getPortCount(articleNumber);

		// The panel is split into a scrolling settings area and an action area below it, stacked
		// in a one-column grid.
		mainControl.setLayout(new GridLayout(1, true));

		ScrolledComposite scrolledComposite = new ScrolledComposite(mainControl, SWT.H_SCROLL | SWT.V_SCROLL);
		scrolledComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		final Composite parentControl = new Composite(scrolledComposite, SWT.NONE);
		// One-element arrays let the anonymous listeners reach buttons that are created later in
		// the constructor. selectAllParameters[0] is only assigned in the action area, which works
		// because the listeners run only on events, and the first of those comes from
		// fillChangesMap after that assignment.
		final Button[] selectAllParameters = new Button[1];
		final Button[] selectRow = new Button[1];
		selectRowElement = new Button[portCount];
		GridLayout shellGl = new GridLayout();
		shellGl.numColumns = 1;
		shellGl.makeColumnsEqualWidth = false;
		shellGl.marginHeight = 5;
		shellGl.marginWidth = 5;
		shellGl.horizontalSpacing = 5;
		parentControl.setLayout(shellGl);
		GridData shellGd = new GridData();
		shellGd.grabExcessVerticalSpace = false;
		shellGd.grabExcessHorizontalSpace = true;
		shellGd.horizontalAlignment = GridData.FILL;

		Group grp = new Group(parentControl, SWT.NONE);
		grp.setText(al.bundle.getString("info.txt178"));
		grp.setLayoutData(shellGd);
		GridLayout grpGl = new GridLayout();
		// Four columns: a label, a value spanning two cells (or the two radio buttons), then the
		// change box.
		grpGl.numColumns = 4;
		grpGl.makeColumnsEqualWidth = false;
		grpGl.marginHeight = 5;
		grpGl.marginWidth = 5;
		grpGl.horizontalSpacing = 5;
		grp.setLayout(grpGl);
		GridData grpGd = new GridData();
		grpGd.grabExcessVerticalSpace = false;
		grpGd.grabExcessHorizontalSpace = false;
		grpGd.horizontalAlignment = GridData.FILL;

		Label label = new Label(grp, SWT.NONE);
		label.setText("CDP " + al.bundle.getString("info.txt424"));
		label.setLayoutData(grpGd);

		grpGd = new GridData();
		grpGd.horizontalSpan = 2;
		grpGd.grabExcessVerticalSpace = false;
		grpGd.grabExcessHorizontalSpace = true;
		grpGd.horizontalAlignment = GridData.CENTER;
		btEnCDP = new Button(grp, SWT.CHECK);
		btEnCDP.setLayoutData(grpGd);

		// "FID"/"KID" name the UDP frame and keys that a change check box marks for transfer
		Button btChangeEn = new Button(grp, SWT.CHECK);
		btChangeEn.setText(al.bundle.getString("info.txt1140"));
		btChangeEn.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, false, false));
		btChangeEn.setForeground(parentControl.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
		// Frame "H", key GF0: the same key that fillConfigurationData and saveConfiguration use
		// for the enable flag.
		btChangeEn.setData("FID", "H");
		btChangeEn.setData("KID", new String[] { "GF0" });
		// Ticking sets select-all to the AND of every single-value change box and every port
		// change box; unticking simply clears select-all. The same listener body is repeated for
		// each single-value change box.
		btChangeEn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (((Button) e.widget).getSelection()) {
					boolean selection = true;
					// btChangeAdditional is assigned only after all boxes exist. The listener
					// reads the field at event time, not at creation time.
					for (Button bt : btChangeAdditional) {
						if (bt != null) {
							selection &= bt.getSelection();
						}
					}
					for (Button button : selectRowElement) {
						selection &= button.getSelection();
					}
					selectAllParameters[0].setSelection(selection);
				} else {
					selectAllParameters[0].setSelection(false);
				}
			}
		});

		grpGd = new GridData();
		grpGd.grabExcessVerticalSpace = false;
		grpGd.grabExcessHorizontalSpace = false;
		grpGd.horizontalAlignment = GridData.FILL;

		label = new Label(grp, SWT.NONE);
		label.setText(al.bundle.getString("info.txt103"));
		label.setLayoutData(grpGd);

		grpGd = new GridData();
		grpGd.grabExcessVerticalSpace = false;
		grpGd.grabExcessHorizontalSpace = true;
		grpGd.horizontalAlignment = GridData.END;
		btCdpV1 = new Button(grp, SWT.RADIO);
		btCdpV1.setLayoutData(grpGd);
		btCdpV1.setText("CDP v1");
		// V1 starts selected so the radio pair has a selection before the device values are filled
		// in.
		btCdpV1.setSelection(true);

		grpGd = new GridData();
		grpGd.grabExcessVerticalSpace = false;
		grpGd.grabExcessHorizontalSpace = true;
		grpGd.horizontalAlignment = GridData.BEGINNING;
		btCdpV2 = new Button(grp, SWT.RADIO);
		btCdpV2.setLayoutData(grpGd);
		btCdpV2.setText("CDP v2");

		Button btChangeMode = new Button(grp, SWT.CHECK);
		btChangeMode.setText(al.bundle.getString("info.txt1140"));
		btChangeMode.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, false, false));
		btChangeMode.setForeground(parentControl.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
		btChangeMode.setData("FID", "H");
		// A single key, GF1, covers both radio buttons, so one change box marks the mode.
		btChangeMode.setData("KID", new String[] { "GF1" });
		btChangeMode.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (((Button) e.widget).getSelection()) {
					boolean selection = true;
					for (Button bt : btChangeAdditional) {
						if (bt != null) {
							selection &= bt.getSelection();
						}
					}
					for (Button button : selectRowElement) {
						selection &= button.getSelection();
					}
					selectAllParameters[0].setSelection(selection);
				} else {
					selectAllParameters[0].setSelection(false);
				}
			}
		});
		// The port grid has portCount + 1 columns: the row toggle or row label first, then one
		// cell per port. With 8 ports that is 9 columns, so the change row and the enable row each
		// fill exactly one line.
		GridLayout glC = new GridLayout(portCount + 1, false);
		glC.horizontalSpacing = 0;
		Composite composite = new Composite(grp, SWT.NONE);
		// Spans all four columns of the group, so the port rows sit below the mode line.
		composite.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false, 4, 1));
		composite.setLayout(glC);

		// Row check box toggles the change marks of all ports
		selectRow[0] = new Button(composite, SWT.CHECK);
		selectRow[0].setText(al.bundle.getString("info.txt1145"));
		selectRow[0].setLayoutData(new GridData(GridData.FILL, GridData.CENTER, false, false));
		selectRow[0].setForeground(parentControl.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
		selectRow[0].setBackground(parentControl.getDisplay().getSystemColor(SWT.COLOR_GRAY));
		selectRow[0].addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Sets every port change box to the row box state first, so the select-all check
				// below sees the new values.
				for (Button button : selectRowElement) {
					button.setSelection(((Button) e.widget).getSelection());
				}
				if (((Button) e.widget).getSelection()) {
					boolean selection = true;
					for (Button bt : btChangeAdditional) {
						if (bt != null) {
							selection &= bt.getSelection();
						}
					}
					for (Button button : selectRowElement) {
						selection &= button.getSelection();
					}
					selectAllParameters[0].setSelection(selection);
				} else {
					selectAllParameters[0].setSelection(false);
				}
			}
		});
		for (int i = 0; i < portCount; i++) {
			selectRowElement[i] = new Button(composite, SWT.CHECK);
			selectRowElement[i].setText(al.bundle.getString("info.txt1140"));
			selectRowElement[i].setForeground(parentControl.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
			selectRowElement[i].setBackground(parentControl.getDisplay().getSystemColor(SWT.COLOR_GRAY));
			selectRowElement[i].setData("FID", "H");
			// Port index 0 gets key PEM1 and index 7 gets PEM8, the same keys btPortMap is read
			// and written with.
			selectRowElement[i].setData("KID", new String[] { "PEM" + String.valueOf(i + 1) });
			selectRowElement[i].addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					if (((Button) e.widget).getSelection()) {
						boolean selection = true;
						for (Button bt : btChangeAdditional) {
							if (bt != null) {
								selection &= bt.getSelection();
							}
						}
						// rowSelection covers only the ports, while selection also covers the
						// single-value boxes. With every port ticked but the TTL box unticked, the
						// row box ticks and select-all stays clear.
						boolean rowSelection = true;
						for (Button button : selectRowElement) {
							selection &= button.getSelection();
							rowSelection &= button.getSelection();
						}
						selectRow[0].setSelection(rowSelection);
						selectAllParameters[0].setSelection(selection);
					} else {
						// Any unticked port clears both the row box and select-all.
						selectAllParameters[0].setSelection(false);
						selectRow[0].setSelection(false);
					}
				}
			});
		}
		grpGd = new GridData();
		grpGd.grabExcessVerticalSpace = false;
		grpGd.grabExcessHorizontalSpace = false;
		grpGd.horizontalAlignment = GridData.FILL;

		// Placed in the first column of the port grid, under the row toggle, so the port enable
		// boxes line up with their change boxes.
		label = new Label(composite, SWT.NONE);
		label.setText("CDP " + al.bundle.getString("info.txt950"));
		label.setLayoutData(grpGd);

		btPortMap = new Button[portCount];
		for (int i = 0; i < portCount; i++) {
			btPortMap[i] = new Button(composite, SWT.CHECK);
			// Labels are 1-based port numbers, matching the PEM key suffix.
			btPortMap[i].setText(String.valueOf(i + 1));
			btPortMap[i].setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, false, false));
		}

		grpGd = new GridData();
		grpGd.grabExcessVerticalSpace = false;
		grpGd.grabExcessHorizontalSpace = false;
		grpGd.horizontalAlignment = GridData.FILL;

		label = new Label(grp, SWT.NONE);
		// The range in the label matches the bounds enforced by the apply handler.
		label.setText(al.bundle.getString("info.txt951") + " [sec. 5..254]");
		label.setLayoutData(grpGd);

		grpGd = new GridData();
		grpGd.horizontalSpan = 2;
		grpGd.grabExcessVerticalSpace = false;
		grpGd.grabExcessHorizontalSpace = true;
		grpGd.horizontalAlignment = GridData.CENTER;
		grpGd.widthHint = 30;
		txtTransInt = new Text(grp, SWT.BORDER | SWT.CENTER);
		txtTransInt.setLayoutData(grpGd);
		// This text is overwritten by fillConfigurationData at the end of the constructor; "5" is
		// also the value clearConfigurationData restores.
		txtTransInt.setText("5");

		Button btChangeTransmitInt = new Button(grp, SWT.CHECK);
		btChangeTransmitInt.setText(al.bundle.getString("info.txt1140"));
		btChangeTransmitInt.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, false, false));
		btChangeTransmitInt.setForeground(parentControl.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
		btChangeTransmitInt.setData("FID", "H");
		btChangeTransmitInt.setData("KID", new String[] { "MSGP" });
		btChangeTransmitInt.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (((Button) e.widget).getSelection()) {
					boolean selection = true;
					for (Button bt : btChangeAdditional) {
						if (bt != null) {
							selection &= bt.getSelection();
						}
					}
					for (Button button : selectRowElement) {
						selection &= button.getSelection();
					}
					selectAllParameters[0].setSelection(selection);
				} else {
					selectAllParameters[0].setSelection(false);
				}
			}
		});

		grpGd = new GridData();
		grpGd.grabExcessVerticalSpace = false;
		grpGd.grabExcessHorizontalSpace = false;
		grpGd.horizontalAlignment = GridData.FILL;

		label = new Label(grp, SWT.NONE);
		label.setText(al.bundle.getString("info.txt952") + " [sec. 10..255]");
		label.setLayoutData(grpGd);

		grpGd = new GridData();
		grpGd.horizontalSpan = 2;
		grpGd.grabExcessVerticalSpace = false;
		grpGd.grabExcessHorizontalSpace = true;
		grpGd.horizontalAlignment = GridData.CENTER;
		grpGd.widthHint = 30;
		txtTTL = new Text(grp, SWT.BORDER | SWT.CENTER);
		txtTTL.setLayoutData(grpGd);
		// Overwritten by fillConfigurationData; "10" is also the clear default.
		txtTTL.setText("10");

		Button btChangeTTL = new Button(grp, SWT.CHECK);
		btChangeTTL.setText(al.bundle.getString("info.txt1140"));
		btChangeTTL.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, false, false));
		btChangeTTL.setForeground(parentControl.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
		btChangeTTL.setData("FID", "H");
		btChangeTTL.setData("KID", new String[] { "TTL" });
		btChangeTTL.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (((Button) e.widget).getSelection()) {
					boolean selection = true;
					for (Button bt : btChangeAdditional) {
						if (bt != null) {
							selection &= bt.getSelection();
						}
					}
					for (Button button : selectRowElement) {
						selection &= button.getSelection();
					}
					selectAllParameters[0].setSelection(selection);
				} else {
					selectAllParameters[0].setSelection(false);
				}
			}
		});

		// Voice VLAN option only exists on devices that provide the "L" frame
		btVoiceVlanSupport = new Button[1];
		// Stays {null} when the "L" frame is absent, which leaves a null last slot in
		// btChangeAdditional.
		Button[] btChangeVVlan = new Button[1];
		// The label, value box and change box for voice VLAN are created only for devices with
		// this frame.
		if (masterDevice.checkDeviceUdpDataFrame("L")) {
			grpGd = new GridData();
			grpGd.grabExcessVerticalSpace = false;
			grpGd.grabExcessHorizontalSpace = false;
			grpGd.horizontalAlignment = GridData.FILL;

			label = new Label(grp, SWT.NONE);
			label.setText(al.bundle.getString("info.txt953"));
			label.setLayoutData(grpGd);

			grpGd = new GridData();
			grpGd.horizontalSpan = 2;
			grpGd.grabExcessVerticalSpace = false;
			grpGd.grabExcessHorizontalSpace = true;
			grpGd.horizontalAlignment = GridData.CENTER;
			btVoiceVlanSupport[0] = new Button(grp, SWT.CHECK);
			btVoiceVlanSupport[0].setLayoutData(grpGd);

			btChangeVVlan[0] = new Button(grp, SWT.CHECK);
			btChangeVVlan[0].setText(al.bundle.getString("info.txt1140"));
			btChangeVVlan[0].setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, false, false));
			btChangeVVlan[0].setForeground(parentControl.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
			btChangeVVlan[0].setData("FID", "H");
			btChangeVVlan[0].setData("KID", new String[] { "GF2" });
			btChangeVVlan[0].addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					if (((Button) e.widget).getSelection()) {
						boolean selection = true;
						for (Button bt : btChangeAdditional) {
							if (bt != null) {
								selection &= bt.getSelection();
							}
						}
						for (Button button : selectRowElement) {
							selection &= button.getSelection();
						}
						selectAllParameters[0].setSelection(selection);
					} else {
						selectAllParameters[0].setSelection(false);
					}
				}
			});
		}

		 // Built only after every change box exists; its order decides the order in which
		 // saveChangesMap and fillChangesMap visit them.
		 btChangeAdditional = new Button[] { btChangeEn, btChangeMode, btChangeTransmitInt, btChangeTTL, btChangeVVlan[0] };

		// pack gives the content its preferred size before it is handed to the scrolled composite,
		// which shows the content at its own size.
		parentControl.pack();
		scrolledComposite.setContent(parentControl);
		// Triples the vertical scroll step.
		scrolledComposite.getVerticalBar().setIncrement(scrolledComposite.getVerticalBar().getIncrement() * 3);
		// Gives the scrolled area focus whenever it is activated.
		scrolledComposite.addListener(SWT.Activate, new Listener() {
			@Override
			public void handleEvent(Event e) {
				((ScrolledComposite) e.widget).setFocus();
			}
		});
		
		
		// Created as a sibling of the scrolled composite, so the action buttons stay visible while
		// the settings scroll.
		Composite panelAction = new Composite(mainControl, SWT.NONE);
		panelAction.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
		panelAction.setLayout(new GridLayout(1, true));

		label = new Label(panelAction, SWT.SEPARATOR | SWT.HORIZONTAL);
		label.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));

		// Ticked only when every change box, including every port box, is ticked; the listeners
		// above keep it in sync.
		selectAllParameters[0] = new Button(panelAction, SWT.CHECK);
		selectAllParameters[0].setText(al.bundle.getString("info.txt1146"));
		selectAllParameters[0].setForeground(parentControl.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
		selectAllParameters[0].setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, false, false));
		// Pushes its own state to every change box, the row box and every port box. setSelection
		// sends no selection events, so those listeners do not run.
		selectAllParameters[0].addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				for (Button button : btChangeAdditional) {
					if (button != null) {
						button.setSelection(((Button) e.widget).getSelection());
					}
				}
				for (Button button : selectRow) {
					button.setSelection(((Button) e.widget).getSelection());
				}
				for (Button button : selectRowElement) {
					button.setSelection(((Button) e.widget).getSelection());
				}
			}
		});

		label = new Label(panelAction, SWT.SEPARATOR | SWT.HORIZONTAL);
		label.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));

		composite = new Composite(panelAction, SWT.NONE);
		composite.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, false, false));
		// Two columns when the apply button is left out and three otherwise, so the buttons share
		// the row evenly.
		composite.setLayout(new GridLayout(disablePanelActions?2:3, true));

		Button clearConfigurationButton = new Button(composite, SWT.PUSH);
		clearConfigurationButton.setText(al.bundle.getString("info.txt721"));
		clearConfigurationButton.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
		clearConfigurationButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Only the widgets are reset. The device keeps its values until something saves
				// the panel.
				clearConfigurationData(masterDevice, portCount);
				selectAllParameters[0].setSelection(false);
				// setSelection alone fires nothing. Notifying the select-all listener afterwards
				// also unticks every change box, so clearing resets both the values and the marks.
				selectAllParameters[0].notifyListeners(SWT.Selection, null);
			}
		});

		Button orginalConfigurationButton = new Button(composite, SWT.PUSH);
		orginalConfigurationButton.setText(al.bundle.getString("info.txt1141"));
		orginalConfigurationButton.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
		orginalConfigurationButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Reloads values from the original device only. Change marks stay as they are, and
				// the master device is written only on the next save.
				fillConfigurationData(orginalDevice, portCount);
			}
		});

		if(!disablePanelActions) {

			Button applyChangesButton = new Button(composite, SWT.PUSH);
			applyChangesButton.setText(al.bundle.getString("info.txt1142"));
			applyChangesButton.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
			applyChangesButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// test collects the results of both checks, so both error messages can appear
					// before the apply is refused.
					boolean test = true;
					try {
						int x = Integer.parseInt(txtTransInt.getText());
						// Example: "3" fails x < 5, shows the error and replaces the text with 60.
						if (x > 254 | x < 5) {
							MessageBox mb = new MessageBox(parentControl.getShell(), SWT.ICON_ERROR);
							mb.setText(al.bundle.getString("global.error"));
							mb.setMessage(al.bundle.getString("info.txt951") + " [sec. 5..254]");
							mb.open();
							// The replacement 60 lies inside 5..254, so the next apply passes this
							// check unless the text is edited again.
							txtTransInt.setText("60");
							test = false;
						}
					} catch (NumberFormatException ex) {
						// Empty text raises NumberFormatException too and blocks the apply.
						MessageBox mb = new MessageBox(parentControl.getShell(), SWT.ICON_ERROR);
						mb.setText(al.bundle.getString("global.error"));
						mb.setMessage(al.bundle.getString("info.txt951") + " [sec. 5..254]");
						mb.open();
						txtTransInt.setText("60");
						test = false;
					}
					try {
						int x = Integer.parseInt(txtTTL.getText());
						// Example: "300" fails x > 255, shows the error and replaces the text with
						// 180, which lies inside 10..255.
						if (x > 255 | x < 10) {
							MessageBox mb = new MessageBox(parentControl.getShell(), SWT.ICON_ERROR);
							mb.setText(al.bundle.getString("global.error"));
							mb.setMessage(al.bundle.getString("info.txt952") + " [sec. 10..255]");
							mb.open();
							txtTTL.setText("180");
							test = false;
						}
					} catch (NumberFormatException ex) {
						MessageBox mb = new MessageBox(parentControl.getShell(), SWT.ICON_ERROR);
						mb.setText(al.bundle.getString("global.error"));
						mb.setMessage(al.bundle.getString("info.txt952") + " [sec. 10..255]");
						mb.open();
						txtTTL.setText("180");
						test = false;
					}

					if (test) {
						// Nothing is saved or sent when no change box is ticked; a warning is
						// shown instead.
						if (anyChangesSelected(btChangeAdditional, selectRowElement)) {
							// Marks are stored first and the values second, so the sender receives
							// both the updated map and the updated device.
							saveChangesMap(panelName, btChangeAdditional, selectRowElement, masterConfigurationChanges);
							saveConfiguration(masterDevice);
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

		// Values are filled before marks are restored. fillChangesMap fires listeners that need
		// btChangeAdditional and selectAllParameters[0], both of which are assigned above.
		fillConfigurationData(masterDevice, portCount);
		fillChangesMap(panelName, btChangeAdditional, selectRowElement, masterConfigurationChanges);

		// Persist the panel state and update the tab indicator when the panel goes away
		parentControl.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				// Reads the tab item stored on mainControl under the key "TabItem". When it is
				// missing or already disposed, only the saving below happens.
				TabItem tabItem = (TabItem) mainControl.getData("TabItem");
				if (!(tabItem == null) && !tabItem.isDisposed()) {
					// The tab shows the active indicator while at least one change box is ticked,
					// and the disabled one otherwise.
					if (anyChangesSelected(btChangeAdditional, selectRowElement))
						tabItem.setImage(SwitchMasterConfigurationEditor.update_indicator);
					else
						tabItem.setImage(SwitchMasterConfigurationEditor.update_indicator_disabled);
				}
				// Saving on dispose keeps both the edits and the marks when the panel goes away.
				saveChangesMap(panelName, btChangeAdditional, selectRowElement, masterConfigurationChanges);
				saveConfiguration(masterDevice);
			}
		});
	}
	/**
	 * Returns true as soon as one port change box or one single-value change box is ticked. Ports
	 * are checked first, and null slots in btChangeAdditional are skipped.
	 */
	private boolean anyChangesSelected(Button[] btChangeAdditional, Button[] selectRowElement) {

		boolean change = false;

		for(Button button:selectRowElement) {
			if(button.getSelection()) {
				change = true;
				break;
			}
		}
		if(!change) {
			for(Button button:btChangeAdditional) {
				if(button != null && button.getSelection()) {
					change = true;
					break;
				}
			}
		}
		return change;

	}

	/**
	 * Restores ticks from the changes map. A box is ticked when its FID frame exists under this
	 * panel and any of its KID keys is stored as true. Boxes are only ticked, never unticked.
	 * Nothing happens when the panel has no entry yet.
	 */
	private void fillChangesMap(String panelName, Button[] btChangeAdditional, Button[] selectRowElement, HashMap<String, HashMap<String, HashMap<String, Boolean>>> masterConfigurationChanges) {

		HashMap<String, HashMap<String, Boolean>> panelChanges = null;

		if (masterConfigurationChanges.containsKey(panelName)) {
			panelChanges = masterConfigurationChanges.get(panelName);
		}
		// Covers both a missing panel key and a key stored with a null map.
		if (!(panelChanges == null)) {
			for (Button button : selectRowElement) {
				String fid = (String) button.getData("FID");
				String[] kid = (String[]) button.getData("KID");
				if (fid != null && kid != null && kid.length > 0 && panelChanges.containsKey(fid)) {
					HashMap<String, Boolean> frameChanges = panelChanges.get(fid);
					for (String key : kid) {
						if (frameChanges.containsKey(key)) {
							if (frameChanges.get(key).booleanValue()) {
								button.setSelection(true);
								// Firing the listener makes the row box and select-all recompute,
								// as if the user had clicked the box.
								button.notifyListeners(SWT.Selection, null);
							}
						}
					}
				}
			}
			// Port boxes are restored first, so by the time a single-value box fires, the port
			// ticks are already in place for the select-all computation.
			for (Button button : btChangeAdditional) {
				if (button == null) {
					continue;
				}
				String fid = (String) button.getData("FID");
				String[] kid = (String[]) button.getData("KID");
				if (fid != null && kid != null && kid.length > 0 && panelChanges.containsKey(fid)) {
					HashMap<String, Boolean> frameChanges = panelChanges.get(fid);
					for (String key : kid) {
						if (frameChanges.containsKey(key)) {
							if (frameChanges.get(key).booleanValue()) {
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
	 * Copies frame "H" values from the given device into the widgets. The enable-type flags tick
	 * only for "1".
	 */
	private void fillConfigurationData(DeviceObject device, int portCount) {
		// Enable is ticked only for "1". Any other value unticks the box.
		btEnCDP.setSelection(device.getUdpData("H", "GF0").equals("1"));
		// Mode "0" selects v1 and "1" selects v2; any other value leaves both radio buttons
		// unselected.
		btCdpV1.setSelection(device.getUdpData("H", "GF1").equals("0"));
		btCdpV2.setSelection(device.getUdpData("H", "GF1").equals("1"));
		for (int i = 0; i < portCount; i++) {
			btPortMap[i].setSelection(device.getUdpData("H", "PEM" + String.valueOf(i + 1)).equals("1"));
		}
		// The texts are copied as stored; the range is checked only when apply is pressed.
		txtTransInt.setText(device.getUdpData("H", "MSGP"));
		txtTTL.setText(device.getUdpData("H", "TTL"));
		// Skipped when the device has no voice VLAN option.
		if (!(btVoiceVlanSupport[0] == null)) {
			btVoiceVlanSupport[0].setSelection(device.getUdpData("H", "GF2").equals("1"));
		}
	}

	/**
	 * Resets the widgets to the defaults: CDP disabled, v1, no ports enabled, interval 5 and TTL
	 * 10. The change marks are left untouched.
	 */
	private void clearConfigurationData(DeviceObject device, int portCount) {
		btEnCDP.setSelection(false);
		btCdpV1.setSelection(true);
		btCdpV2.setSelection(false);
		for (int i = 0; i < portCount; i++) {
			btPortMap[i].setSelection(false);
		}
		txtTransInt.setText("5");
		txtTTL.setText("10");
		if (!(btVoiceVlanSupport[0] == null)) {
			btVoiceVlanSupport[0].setSelection(false);
		}
	}

	/**
	 * Writes the current change marks into the map. For each box, its keys are first removed from
	 * the frame map and then put back as true if the box is ticked. Example: an unticked TTL box
	 * removes H/TTL, and a ticked one stores H/TTL = true.
	 */
	private void saveChangesMap(String panelName, Button[] btChangeAdditional, Button[] selectRowElement, HashMap<String, HashMap<String, HashMap<String, Boolean>>> masterConfigurationChanges) {

		HashMap<String, HashMap<String, Boolean>> panelChanges = null;

		// A missing panel map or frame map is created, so after a call both entries exist even
		// when nothing is ticked.
		if (masterConfigurationChanges.containsKey(panelName)) {
			panelChanges = masterConfigurationChanges.get(panelName);
		} else {
			panelChanges = new HashMap<String, HashMap<String, Boolean>>();
			masterConfigurationChanges.put(panelName, panelChanges);
		}

		for (Button button : selectRowElement) {
			String fid = (String) button.getData("FID");
			String[] kid = (String[]) button.getData("KID");
			if (fid != null && kid != null && kid.length > 0) {
				HashMap<String, Boolean> frameChanges = null;
				if (panelChanges.containsKey(fid)) {
					frameChanges = panelChanges.get(fid);
					for (String key : kid) {
						// Removing before re-adding means a box that was unticked since the last
						// save leaves no entry behind.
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
		// Null slots, meaning the voice VLAN box on devices without the "L" frame, are skipped.
		for (Button button : btChangeAdditional) {
			if (button == null) {
				continue;
			}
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
	 * Writes the widget values into frame "H" of the given device. Check boxes become "1" or "0",
	 * and the texts are written as typed.
	 */
	private void saveConfiguration(DeviceObject masterDevice) {
		
		String setData = btEnCDP.getSelection()?"1":"0";
		masterDevice.setDeviceUdpData("H", "GF0", setData);
		// GF1 is "0" when v1 is selected and "1" otherwise, the reverse of the mapping in
		// fillConfigurationData.
		setData = btCdpV1.getSelection()?"0":"1";
		masterDevice.setDeviceUdpData("H", "GF1", setData);
		// GF2 is written only when the voice VLAN box exists; otherwise the device keeps its
		// stored value.
		if (!(btVoiceVlanSupport[0] == null)) {
			setData = btVoiceVlanSupport[0].getSelection()?"1":"0";
			masterDevice.setDeviceUdpData("H", "GF2", setData);
		}
		masterDevice.setDeviceUdpData("H", "MSGP", txtTransInt.getText());
		masterDevice.setDeviceUdpData("H", "TTL", txtTTL.getText());
		// btPortMap.length equals the port count used at construction, so keys PEM1..PEMn are
		// written.
		for (int i = 0; i < btPortMap.length; i++) {
			setData = btPortMap[i].getSelection()?"1":"0";
			masterDevice.setDeviceUdpData("H", "PEM" + String.valueOf(i + 1), setData);
		}

	}

	/**
	 * Saves the same way as the dispose listener, using the current field values.
	 */
	@Override
	public void savePanel() {
		saveChangesMap(this.panelName, this.btChangeAdditional, this.selectRowElement, this.masterConfigurationChanges);
		saveConfiguration(this.masterDevice);
	}

	/**
	 * Only replaces the stored device and changes map. The widgets keep their state, and later
	 * savePanel calls write to the new objects.
	 */
	@Override
	public void reloadPanel(DeviceObject masterDevice, HashMap<String, HashMap<String, HashMap<String, Boolean>>> masterConfigurationChanges) {
		this.masterDevice = masterDevice;
		this.masterConfigurationChanges = masterConfigurationChanges;
	}

}
