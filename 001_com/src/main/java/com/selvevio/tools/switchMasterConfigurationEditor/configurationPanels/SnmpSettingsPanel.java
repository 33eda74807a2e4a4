/*
 * Builds a scrolled SNMP panel with three change boxes: one for the get string, one for the set
 * string, and one for the whole user table, built only when the master has frame 6. These boxes
 * live in btChangeAdditional, with null for a missing one, and a select-all box mirrors them.
 * Values go from a device into the widgets in fillConfigurationData, and back into the master and
 * userPass in saveConfiguration. The box states go to and from the shared changes map in
 * saveChangesMap and fillChangesMap. savePanel does both saves and runs on apply and on disposal,
 * and reloadPanel rebinds to another master and rereads everything.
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
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;

/**
 * The SNMP panel for switches whose traps have their own frame "T" (edited by
 * SnmpTrapsSettingsPanel). It holds the get and set community strings of frame "P" and the
 * SNMPv3 users of frame "6": per user the name ("UTNAME"+x), the enable flag ("UTFLG"+x+"_0") and
 * the authentication and privacy passwords. A switch does not report the passwords, so they are
 * kept in the editor's userPass map (user index to {authentication, privacy} password, null for
 * one not given), which is saved with the master configuration; SwitchMasterConfigurationSender
 * fills them into frame 6 (DeviceSelvevioUdpGetSetData.fillSNMPv3_6_frame_withAuthPrivInfo)
 * before it sends it. The user table is one setting: its change box carries "_ALL_", so the
 * master's whole frame 6 goes to each target.
 */
public class SnmpSettingsPanel implements SettingsPanel {

	/** SNMPv3 passwords need at least this many characters, as in the communication settings. */
	private static final int MIN_PASSWORD_LENGTH = 8;

	/**
	 * Reassigned by reloadPanel, so the listeners read it through SnmpSettingsPanel.this and
	 * always use the current master.
	 */
	private DeviceObject masterDevice = null;

	/**
	 * Shared with the editor and the other panels, keyed panel name, then frame id, then key, to a
	 * flag. This panel writes only under its own panelName.
	 */
	private HashMap<String, HashMap<String, HashMap<String, Boolean>>> masterConfigurationChanges = null;

	private String panelName = null;

	/**
	 * May be null. Then passwords are neither loaded from nor saved to userPass, and the sender
	 * gets null for them.
	 */
	private SwitchMasterConfigurationEditor editor = null;

	private ApplicationLogic al = null;

	/** change boxes; null where the device has no such setting */
	private Button[] btChangeAdditional = null;

	/**
	 * Checked by code only while every existing change box is checked; checking it by hand sets
	 * all of them.
	 */
	private Button selectAllParameters = null;

	/**
	 * Holds the community strings of frame P, limited below to 16 characters each.
	 */
	private Text txtGet = null;
	private Text txtSet = null;

	/** SNMPv3 users, index x as in the frame 6 keys; empty without frame 6 */
	private Text[] txtUserName = new Text[0];
	/**
	 * The four user arrays always share one length, and index x is user x in each. Loops use
	 * txtUserName.length for all four.
	 */
	private Button[] btUserEnabled = new Button[0];
	private Text[] txtAuthPass = new Text[0];
	private Text[] txtPrivPass = new Text[0];

	public SnmpSettingsPanel(final String panelName, final Composite mainControl, final DeviceObject orginalDevice, final DeviceObject masterDevice,
			final HashMap<String, HashMap<String, HashMap<String, Boolean>>> masterConfigurationChanges, boolean disablePanelActions,
			final SwitchMasterConfigurationEditor editor) {
		this.panelName = panelName;
		this.masterDevice = masterDevice;
		this.masterConfigurationChanges = masterConfigurationChanges;
		this.editor = editor;
		this.al = ApplicationLogic.getApplicationLogicInstance();

		mainControl.setLayout(new GridLayout(1, true));
		final ScrolledComposite scrolledComposite = new ScrolledComposite(mainControl, SWT.H_SCROLL | SWT.V_SCROLL);
		scrolledComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		final Composite parentControl = new Composite(scrolledComposite, SWT.NONE);
		GridLayout shellGl = new GridLayout(1, false);
		shellGl.marginHeight = 5;
		shellGl.marginWidth = 5;
		parentControl.setLayout(shellGl);

		/* community strings (frame P) */
		Group grpStrings = new Group(parentControl, SWT.NULL);
		grpStrings.setText(al.bundle.getString("snmp.str"));
		grpStrings.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		grpStrings.setLayout(new GridLayout(3, false));

		new Label(grpStrings, SWT.NONE).setText(al.bundle.getString("snmp.get"));
		this.txtGet = new Text(grpStrings, SWT.BORDER);
		this.txtGet.setTextLimit(16);
		this.txtGet.setLayoutData(gridWidth(150));
		// The get and set strings have separate boxes but share frame P, so their flags sit side
		// by side under the keys GC and SC.
		Button btChangeGetStr = createChangeButton(grpStrings, parentControl, "P", new String[] { "GC" });

		new Label(grpStrings, SWT.NONE).setText(al.bundle.getString("snmp.set"));
		this.txtSet = new Text(grpStrings, SWT.BORDER);
		this.txtSet.setTextLimit(16);
		this.txtSet.setLayoutData(gridWidth(150));
		Button btChangeSetStr = createChangeButton(grpStrings, parentControl, "P", new String[] { "SC" });

		/* SNMPv3 users (frame 6) */
		Button btChangeUsers = null;
		// Without frame 6, no user group or box is built: btChangeUsers stays null and the user
		// arrays stay empty.
		if (masterDevice.checkDeviceUdpDataFrame("6")) {
			int userCount = 0;
			try {
				// UC is the number of user rows. A missing or non-numeric value makes parseInt
				// throw, which leaves zero rows. The group still gets its header and change box.
				userCount = Integer.parseInt(masterDevice.getUdpData("6", "UC"));
			} catch (NumberFormatException e) {
			}
			Group grpUsers = new Group(parentControl, SWT.NULL);
			grpUsers.setText("SNMPv3");
			grpUsers.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
			grpUsers.setLayout(new GridLayout(4, false));

			new Label(grpUsers, SWT.NONE).setText("USM " + al.bundle.getString("info.txt788"));
			new Label(grpUsers, SWT.NONE).setText(al.bundle.getString("global.enable"));
			new Label(grpUsers, SWT.NONE).setText(al.bundle.getString("info.txt928"));
			new Label(grpUsers, SWT.NONE).setText(al.bundle.getString("info.txt930"));

			this.txtUserName = new Text[userCount];
			this.btUserEnabled = new Button[userCount];
			this.txtAuthPass = new Text[userCount];
			this.txtPrivPass = new Text[userCount];
			for (int x = 0; x < userCount; x++) {
				this.txtUserName[x] = new Text(grpUsers, SWT.BORDER);
				this.txtUserName[x].setLayoutData(gridWidth(120));
				this.btUserEnabled[x] = new Button(grpUsers, SWT.CHECK);
				this.txtAuthPass[x] = new Text(grpUsers, SWT.BORDER | SWT.PASSWORD);
				this.txtAuthPass[x].setLayoutData(gridWidth(120));
				this.txtPrivPass[x] = new Text(grpUsers, SWT.BORDER | SWT.PASSWORD);
				this.txtPrivPass[x].setLayoutData(gridWidth(120));
				// The passwords come from the saved master configuration, never from a device.
				String[] pass = editor != null && editor.userPass != null ? editor.userPass.get(x) : null;
				if (pass != null) {
					this.txtAuthPass[x].setText(pass.length > 0 && pass[0] != null ? pass[0] : "");
					this.txtPrivPass[x].setText(pass.length > 1 && pass[1] != null ? pass[1] : "");
				}
			}
			btChangeUsers = createChangeButton(grpUsers, parentControl, "6", new String[] { "_ALL_" });
			// Spans all four columns so the box sits on its own row under the table.
			btChangeUsers.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, true, false, 4, 1));
		}

		// Packed to its preferred size before setContent, since the scrolled composite shows its
		// content at the size it has.
		parentControl.pack();
		scrolledComposite.setContent(parentControl);

		/* panel action buttons */
		final Composite panelAction = new Composite(mainControl, SWT.NONE);
		panelAction.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		panelAction.setLayout(new GridLayout(1, true));
		new Label(panelAction, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));

		// Holds the get string, set string and user table boxes in that order. The user entry is
		// null without frame 6, and every loop over this array skips nulls.
		this.btChangeAdditional = new Button[] { btChangeGetStr, btChangeSetStr, btChangeUsers };

		this.selectAllParameters = new Button(panelAction, SWT.CHECK);
		this.selectAllParameters.setText(al.bundle.getString("info.txt1146"));
		this.selectAllParameters.setForeground(parentControl.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
		this.selectAllParameters.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, true, false));
		// Sets each existing box. setSelection fires no event, so the per-box listeners do not run
		// back into select-all.
		this.selectAllParameters.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				for (Button button : btChangeAdditional) {
					if (button != null) {
						button.setSelection(selectAllParameters.getSelection());
					}
				}
			}
		});
		new Label(panelAction, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));

		Composite c = new Composite(panelAction, SWT.NONE);
		c.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, false, false));
		// Clear and restore are always present; the third column is for apply.
		c.setLayout(new GridLayout(disablePanelActions ? 2 : 3, true));

		Button clearConfigurationButton = new Button(c, SWT.PUSH);
		clearConfigurationButton.setText(al.bundle.getString("info.txt721"));
		clearConfigurationButton.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
		clearConfigurationButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Only the widgets are cleared. The master device and userPass change when
				// savePanel next runs.
				txtGet.setText("");
				txtSet.setText("");
				for (int x = 0; x < txtUserName.length; x++) {
					txtUserName[x].setText("");
					btUserEnabled[x].setSelection(false);
					txtAuthPass[x].setText("");
					txtPrivPass[x].setText("");
				}
				selectAllParameters.setSelection(false);
				// setSelection alone fires no event, so the listener is triggered by hand to
				// uncheck every change box as well.
				selectAllParameters.notifyListeners(SWT.Selection, null);
			}
		});

		Button orginalConfigurationButton = new Button(c, SWT.PUSH);
		orginalConfigurationButton.setText(al.bundle.getString("info.txt1141"));
		orginalConfigurationButton.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
		orginalConfigurationButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Shows the original device's names, strings and flags; the master takes them only
				// on the next savePanel. Password fields are left as they are, since
				// fillConfigurationData has none.
				fillConfigurationData(orginalDevice);
			}
		});

		if (!disablePanelActions) {
			Button applyChangesButton = new Button(c, SWT.PUSH);
			applyChangesButton.setText(al.bundle.getString("info.txt1142"));
			applyChangesButton.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
			applyChangesButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					// A checked box is checked before password lengths, so an empty selection
					// always gives the warning rather than the error.
					if (!anyChangesSelected()) {
						MessageBox mb = new MessageBox(parentControl.getShell(), SWT.ICON_WARNING);
						mb.setText(al.bundle.getString("info.txt1061"));
						mb.setMessage(al.bundle.getString("info.txt1129"));
						mb.open();
					} else if (!passwordsValid()) {
						MessageBox mb = new MessageBox(parentControl.getShell(), SWT.ICON_ERROR);
						mb.setText(al.bundle.getString("global.error"));
						mb.setMessage(al.bundle.getString("info.txt932"));
						mb.open();
					} else {
						// Saves the map, the master's values and userPass before the sender reads
						// them.
						savePanel();
						new SwitchMasterConfigurationSender(parentControl.getShell(), panelName, SnmpSettingsPanel.this.masterDevice,
								SnmpSettingsPanel.this.masterConfigurationChanges, editor != null ? editor.userPass : null);
					}
				}
			});
		}

		fillConfigurationData(masterDevice);
		fillChangesMap();

		parentControl.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				TabItem tabItem = (TabItem) mainControl.getData("TabItem");
				if (tabItem != null && !tabItem.isDisposed()) {
					// Shows the update indicator when at least one change box is checked.
					tabItem.setImage(anyChangesSelected() ? SwitchMasterConfigurationEditor.update_indicator : SwitchMasterConfigurationEditor.update_indicator_disabled);
				}
				// savePanel on disposal also writes the widget values into the master and
				// userPass, not only the change boxes.
				savePanel();
			}
		});
	}

	private static GridData gridWidth(int width) {
		GridData gd = new GridData();
		gd.widthHint = width;
		return gd;
	}

	/** A grey change box tagged with its frame ("FID") and keys ("KID"), as in the other panels. */
	private Button createChangeButton(Composite parent, Composite colorSource, String fid, String[] kid) {
		Button button = new Button(parent, SWT.CHECK);
		button.setText(al.bundle.getString("info.txt1140"));
		button.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, true, false));
		button.setForeground(colorSource.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
		button.setData("FID", fid);
		button.setData("KID", kid);
		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// select-all is checked only while every change box is
				boolean selection = true;
				// btChangeAdditional is read when the event fires, after the constructor has
				// filled it. Null entries are skipped, so without frame 6 select-all follows the
				// two string boxes only.
				for (Button b : btChangeAdditional) {
					if (b != null) {
						selection &= b.getSelection();
					}
				}
				selectAllParameters.setSelection(selection);
			}
		});
		return button;
	}

	private boolean anyChangesSelected() {
		for (Button button : btChangeAdditional) {
			if (button != null && button.getSelection()) {
				return true;
			}
		}
		return false;
	}

	/** A password that is given must have the minimum length; an empty one is not set. */
	private boolean passwordsValid() {
		for (int x = 0; x < txtUserName.length; x++) {
			for (Text t : new Text[] { txtAuthPass[x], txtPrivPass[x] }) {
				// Example: with the minimum of 8, abc fails, while an empty field or abcdefgh
				// passes.
				if (t.getText().length() > 0 && t.getText().length() < MIN_PASSWORD_LENGTH) {
					return false;
				}
			}
		}
		return true;
	}

	private void fillConfigurationData(DeviceObject device) {
		this.txtGet.setText(device.getUdpData("P", "GC"));
		this.txtSet.setText(device.getUdpData("P", "SC"));
		for (int x = 0; x < txtUserName.length; x++) {
			this.txtUserName[x].setText(device.getUdpData("6", "UTNAME" + x));
			// Only the string 1 counts as enabled; any other value leaves the box unchecked.
			this.btUserEnabled[x].setSelection(device.getUdpData("6", "UTFLG" + x + "_0").equals("1"));
		}
	}

	private void fillChangesMap() {
		HashMap<String, HashMap<String, Boolean>> panelChanges = masterConfigurationChanges.get(panelName);
		if (panelChanges == null) {
			// With no entry for this panel, every box keeps its current state.
			return;
		}
		for (Button button : btChangeAdditional) {
			if (button != null) {
				HashMap<String, Boolean> frameChanges = panelChanges.get((String) button.getData("FID"));
				if (frameChanges != null) {
					for (String key : (String[]) button.getData("KID")) {
						// A box is checked if any of its keys holds TRUE.
						if (Boolean.TRUE.equals(frameChanges.get(key))) {
							button.setSelection(true);
							// The manual event runs the box's listener, so select-all is
							// recomputed as boxes are checked.
							button.notifyListeners(SWT.Selection, null);
						}
					}
				}
			}
		}
	}

	/** Replaces this panel's entries in the changes map by its checked change boxes. */
	private void saveChangesMap() {
		HashMap<String, HashMap<String, Boolean>> panelChanges = masterConfigurationChanges.get(panelName);
		if (panelChanges == null) {
			panelChanges = new HashMap<String, HashMap<String, Boolean>>();
			masterConfigurationChanges.put(panelName, panelChanges);
		}
		for (Button button : btChangeAdditional) {
			if (button != null) {
				String fid = (String) button.getData("FID");
				HashMap<String, Boolean> frameChanges = panelChanges.get(fid);
				if (frameChanges == null) {
					frameChanges = new HashMap<String, Boolean>();
					panelChanges.put(fid, frameChanges);
				}
				for (String key : (String[]) button.getData("KID")) {
					// Each key is removed before it may be re-added, so an unchecked box drops an
					// old TRUE. With no user box, the 6 and _ALL_ entry is left untouched.
					frameChanges.remove(key);
					if (button.getSelection()) {
						frameChanges.put(key, true);
					}
				}
			}
		}
	}

	private void saveConfiguration(DeviceObject device) {
		device.setDeviceUdpData("P", "GC", this.txtGet.getText());
		device.setDeviceUdpData("P", "SC", this.txtSet.getText());
		for (int x = 0; x < txtUserName.length; x++) {
			device.setDeviceUdpData("6", "UTNAME" + x, this.txtUserName[x].getText());
			device.setDeviceUdpData("6", "UTFLG" + x + "_0", this.btUserEnabled[x].getSelection() ? "1" : "0");
			if (editor != null && editor.userPass != null) {
				String auth = this.txtAuthPass[x].getText();
				String priv = this.txtPrivPass[x].getText();
				// Only passwords of the minimum length are kept. A null one is not filled in, so
				// that field of frame 6 goes out as the master device's frame holds it.
				auth = auth.length() >= MIN_PASSWORD_LENGTH ? auth : null;
				priv = priv.length() >= MIN_PASSWORD_LENGTH ? priv : null;
				// Example: auth abcdefgh with priv abc stores [abcdefgh, null] for user x. If both
				// are short or empty, user x's entry is removed.
				if (auth == null && priv == null) {
					editor.userPass.remove(x);
				} else {
					editor.userPass.put(x, new String[] { auth, priv });
				}
			}
		}
	}

	@Override
	public void savePanel() {
		saveChangesMap();
		// The values go into the master current at this call, which reloadPanel may have replaced.
		saveConfiguration(masterDevice);
	}

	@Override
	public void reloadPanel(DeviceObject masterDevice, HashMap<String, HashMap<String, HashMap<String, Boolean>>> masterConfigurationChanges) {
		this.masterDevice = masterDevice;
		this.masterConfigurationChanges = masterConfigurationChanges;
		fillConfigurationData(masterDevice);
		for (int x = 0; x < txtUserName.length; x++) {
			String[] pass = editor != null && editor.userPass != null ? editor.userPass.get(x) : null;
			// Unlike the constructor, a missing userPass entry clears the fields, so passwords
			// from the previous master do not remain.
			this.txtAuthPass[x].setText(pass != null && pass.length > 0 && pass[0] != null ? pass[0] : "");
			this.txtPrivPass[x].setText(pass != null && pass.length > 1 && pass[1] != null ? pass[1] : "");
		}
		for (Button button : btChangeAdditional) {
			if (button != null) {
				// Cleared first because fillChangesMap only ever checks boxes.
				button.setSelection(false);
			}
		}
		selectAllParameters.setSelection(false);
		fillChangesMap();
	}
}
