/*
 * Builds a panel with one change box for frame X. A label shows the master's address, article
 * number and whether it holds the frame. The box state goes into the shared changes map, keyed
 * panel name, then frame id, then key, to a flag. The restore button copies the original device's
 * frame into the master. The apply button, built only when panel actions are enabled, saves the
 * box and starts SwitchMasterConfigurationSender. The box is written to the map on apply,
 * savePanel and disposal, and read back at construction and in reloadPanel.
 */
package com.selvevio.tools.switchMasterConfigurationEditor.configurationPanels;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.tools.switchMasterConfigurationEditor.SwitchMasterConfigurationEditor;
import com.selvevio.tools.switchMasterConfigurationEditor.SwitchMasterConfigurationSender;

import java.util.Arrays;
import java.util.HashMap;

import org.eclipse.swt.SWT;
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

/**
 * The RTC (real time clock) panel of the master configuration editor. The RTC settings are the
 * switch's frame "X". Its fields have no names in the UDP access layer, so the panel handles the
 * frame as one setting: its change box carries the key "_ALL_", for which
 * SwitchMasterConfigurationSender copies the master device's whole X frame to each target and
 * sends it.
 */
public class RtcSettingsPanel implements SettingsPanel {

	private static final String FID = "X";

	/**
	 * Replaced by reloadPanel, which is why the listeners read it through RtcSettingsPanel.this
	 * rather than the constructor parameter.
	 */
	private DeviceObject masterDevice = null;

	/**
	 * Shared with the editor and the other panels. This panel touches only its own entry:
	 * panelName, then X, then _ALL_.
	 */
	private HashMap<String, HashMap<String, HashMap<String, Boolean>>> masterConfigurationChanges = null;

	private String panelName = null;

	/**
	 * The panel's only change box. Its state decides the tab icon and whether apply sends
	 * anything.
	 */
	private Button btChangeRtc = null;

	private ApplicationLogic al = null;

	/**
	 * Filled by fillConfigurationData with the source device and whether it holds frame X.
	 */
	private Label lbSource = null;

	public RtcSettingsPanel(final String panelName, final Composite mainControl, final DeviceObject orginalDevice, final DeviceObject masterDevice,
			final HashMap<String, HashMap<String, HashMap<String, Boolean>>> masterConfigurationChanges, boolean disablePanelActions) {
		this.panelName = panelName;
		this.masterDevice = masterDevice;
		this.masterConfigurationChanges = masterConfigurationChanges;
		this.al = ApplicationLogic.getApplicationLogicInstance();

		mainControl.setLayout(new GridLayout(1, true));
		final Composite parentControl = new Composite(mainControl, SWT.NONE);
		parentControl.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		parentControl.setLayout(new GridLayout(1, false));

		Group grpRtc = new Group(parentControl, SWT.NULL);
		grpRtc.setText("RTC");
		grpRtc.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		grpRtc.setLayout(new GridLayout(2, false));

		Label label = new Label(grpRtc, SWT.NONE);
		label.setText("RTC settings of the master device (all of them):");
		label.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, true, false));

		this.btChangeRtc = new Button(grpRtc, SWT.CHECK);
		this.btChangeRtc.setText(al.bundle.getString("info.txt1140"));
		this.btChangeRtc.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false, false));
		this.btChangeRtc.setForeground(parentControl.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
		this.btChangeRtc.setData("FID", FID);
		// KID carries the single pseudo-key _ALL_ rather than field names, and saveChangesMap and
		// fillChangesMap use that same key.
		this.btChangeRtc.setData("KID", new String[] { "_ALL_" });

		this.lbSource = new Label(grpRtc, SWT.NONE);
		this.lbSource.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 2, 1));

		/* panel action buttons */
		final Composite panelAction = new Composite(mainControl, SWT.NONE);
		panelAction.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		panelAction.setLayout(new GridLayout(1, true));
		new Label(panelAction, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));

		Composite c = new Composite(panelAction, SWT.NONE);
		c.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, false, false));
		// One column when only the restore button exists, two when the apply button is added
		// below.
		c.setLayout(new GridLayout(disablePanelActions ? 1 : 2, true));

		Button orginalConfigurationButton = new Button(c, SWT.PUSH);
		orginalConfigurationButton.setText(al.bundle.getString("info.txt1141"));
		orginalConfigurationButton.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
		orginalConfigurationButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The master takes the original device's X frame back; the change box stays as it is.
				byte[] frame = orginalDevice.getDeviceUdpDataFrame(FID);
				// When the original device has no X frame, the master keeps its current frame and
				// only the label is refreshed.
				if (frame != null) {
					// Arrays.copyOf gives the master its own bytes, so later changes to the
					// master's frame do not reach the original device.
					RtcSettingsPanel.this.masterDevice.setDeviceUdpDataFrame(FID, Arrays.copyOf(frame, frame.length), false);
				}
				// Refreshed from the master, not the original device, so the label shows what
				// would now be sent.
				fillConfigurationData(RtcSettingsPanel.this.masterDevice);
			}
		});

		if (!disablePanelActions) {
			Button applyChangesButton = new Button(c, SWT.PUSH);
			applyChangesButton.setText(al.bundle.getString("info.txt1142"));
			applyChangesButton.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
			applyChangesButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					// An unchecked box means nothing to send, so a warning box opens instead of
					// the sender.
					if (btChangeRtc.getSelection()) {
						// Saved before the sender is created, so the map already holds the current
						// _ALL_ entry for this panel.
						saveChangesMap();
						new SwitchMasterConfigurationSender(parentControl.getShell(), panelName, RtcSettingsPanel.this.masterDevice, RtcSettingsPanel.this.masterConfigurationChanges);
					} else {
						MessageBox mb = new MessageBox(parentControl.getShell(), SWT.ICON_WARNING);
						mb.setText(al.bundle.getString("info.txt1061"));
						mb.setMessage(al.bundle.getString("info.txt1129"));
						mb.open();
					}
				}
			});
		}

		// Both fill steps need lbSource and btChangeRtc, so they run only after all widgets exist.
		fillConfigurationData(masterDevice);
		fillChangesMap();

		parentControl.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				// The icon is set only if a TabItem is stored under this key on mainControl and is
				// not yet disposed.
				TabItem tabItem = (TabItem) mainControl.getData("TabItem");
				if (tabItem != null && !tabItem.isDisposed()) {
					// A checked box gives the update indicator, otherwise the disabled one.
					tabItem.setImage(btChangeRtc.getSelection() ? SwitchMasterConfigurationEditor.update_indicator : SwitchMasterConfigurationEditor.update_indicator_disabled);
				}
				// Keeps the box state in the shared map after the panel's widgets go away.
				saveChangesMap();
			}
		});
	}

	/** Shows which device the master's RTC settings were taken from and whether it holds them. */
	private void fillConfigurationData(DeviceObject device) {
		// The frame counts as present only if checkDeviceUdpDataFrame reports it and its bytes are
		// not null.
		boolean present = device.checkDeviceUdpDataFrame(FID) && device.getDeviceUdpDataFrame(FID) != null;
		this.lbSource.setText(device.getDeviceAddress() + " (" + device.getUdpData("M", "ARTNO") + "): "
				+ (present ? "RTC frame present" : "no RTC frame"));
		this.lbSource.getParent().layout();
	}

	/** Checks the change box when the changes map holds the frame for this panel. */
	private void fillChangesMap() {
		HashMap<String, HashMap<String, Boolean>> panelChanges = masterConfigurationChanges.get(panelName);
		// Only a TRUE value checks the box. A missing panel, frame or key, or a FALSE value,
		// leaves the box as it is, which is why reloadPanel clears it first.
		if (panelChanges != null && panelChanges.get(FID) != null && Boolean.TRUE.equals(panelChanges.get(FID).get("_ALL_"))) {
			btChangeRtc.setSelection(true);
		}
	}

	/** Records the change box in the changes map; an unchecked box leaves no entry. */
	private void saveChangesMap() {
		HashMap<String, HashMap<String, Boolean>> panelChanges = masterConfigurationChanges.get(panelName);
		// Missing levels are created, so the first save of a panel builds panelName, then X, then
		// an empty frame map.
		if (panelChanges == null) {
			panelChanges = new HashMap<String, HashMap<String, Boolean>>();
			masterConfigurationChanges.put(panelName, panelChanges);
		}
		HashMap<String, Boolean> frameChanges = panelChanges.get(FID);
		if (frameChanges == null) {
			frameChanges = new HashMap<String, Boolean>();
			panelChanges.put(FID, frameChanges);
		}
		// Removed first so that an unchecked box leaves no TRUE from an earlier save; no FALSE is
		// ever stored.
		frameChanges.remove("_ALL_");
		// A null or disposed box counts as unchecked and leaves the entry removed.
		if (btChangeRtc != null && !btChangeRtc.isDisposed() && btChangeRtc.getSelection()) {
			frameChanges.put("_ALL_", true);
		}
	}

	@Override
	public void savePanel() {
		// The panel has no value widgets: the master's X frame is sent as it is.
		saveChangesMap();
	}

	@Override
	public void reloadPanel(DeviceObject masterDevice, HashMap<String, HashMap<String, HashMap<String, Boolean>>> masterConfigurationChanges) {
		this.masterDevice = masterDevice;
		this.masterConfigurationChanges = masterConfigurationChanges;
		fillConfigurationData(masterDevice);
		// Cleared first because fillChangesMap can only ever check the box, never uncheck it.
		btChangeRtc.setSelection(false);
		fillChangesMap();
	}
}
