/*
 * Builds an SWT panel that shows a switch's PoE settings and lets the user mark which of them to
 * send. The global settings are input power, external voltage, and supplied and available power;
 * each port has a mode, a maximum line power and a power class, and every editable value is paired
 * with a "change" checkbox. fillConfigurationData reads values from a DeviceObject by frame and
 * key, and saveConfiguration writes them back. The checked change boxes are recorded by
 * saveChangesMap in a shared nested map keyed by panel name, frame id and key, and fillChangesMap
 * restores them from it. The constructor loads values first, then restores the change boxes;
 * selection listeners keep the per-row and select-all boxes in step, while dispose and apply write
 * the map and device back.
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

public class PoeSettingsPanel implements SettingsPanel {

	// Local variables
	private DeviceObject masterDevice = null;
	/**
	 * Shared change map: panel name, then frame id (FID), then key (KID), then true. Only checked
	 * keys are stored, so a missing key means unchecked. The map passed in is changed in place by
	 * saveChangesMap.
	 */
	private HashMap<String, HashMap<String, HashMap<String, Boolean>>> masterConfigurationChanges = null;
	private String panelName = null;
	/**
	 * The global change boxes (input power, then external voltage). They are assigned only near
	 * the end of the constructor, and every sync listener iterates them.
	 */
	private Button[] btChangeAdditional = null;
	/**
	 * Change boxes per PoE port, indexed by port index minus one. Column 0 marks the mode (POLPM),
	 * 1 the maximum line power (POLML) and 2 the power class (POLPCM). Each box carries FID/KID
	 * data, which the change map methods read.
	 */
	private Button[][] selectRowElement = null;

	// Constants-variables
	private ApplicationLogic al = null;

	// Configuration elements
	// PoE Global
	private Text txtMaxInPow = null;
	private Button btExtVoltage = null;
	private Text txtSuppPow = null;
	private Text txtAvaPow = null;
	// PoE Ports
	private Combo[] comboPoeMode = null;
	/**
	 * Per-port editors, indexed like selectRowElement, so the same index always refers to the same
	 * port.
	 */
	private Text[] txtMaxPse = null;
	private Combo[] comboMaxPd = null;

	/**
	 * One-element holder for the frame version, read from key VN of frame L. It stays 1 if that
	 * value is missing or not an integer. External voltage is only shown checked, or saved as 1,
	 * when the version is at least 2.
	 */
	private int[] frameVersion = new int[] { 1 };

	/**
	 * Build a new object to show and handle all PoE relevant configuration
	 * information of the connected switch.
	 * 
	 * @param panelName
	 *            The panel name for identification
	 * @param mainControl
	 *            The mainControl Composite into which this configuration panel
	 *            will create into.
	 * @param orginalDevice
	 *            The original device resp of the switch to configure
	 * @param masterDevice
	 *            The DeviceObject which contains the current state and
	 *            configuration data
	 * @param masterConfigurationChanges
	 *            The change map of this application
	 * @param disablePanelActions
	 *            If true, no apply button is shown
	 */
	public PoeSettingsPanel(
			String panelName,
			Composite mainControl,
			final DeviceObject orginalDevice,
			final DeviceObject masterDevice,
			final HashMap<String, HashMap<String, HashMap<String, Boolean>>> masterConfigurationChanges,
			final boolean disablePanelActions) {
		// Rename local variables for global use
		this.panelName = panelName;
		this.masterDevice = masterDevice;
		this.masterConfigurationChanges = masterConfigurationChanges;

		// Get the ApplicationLogic instance to get access to methods
		// within the object
		al = ApplicationLogic.getApplicationLogicInstance();

		// Reduce the process of several access to the save location if any
		// function requires
		// the information of the article number.
		final String articleNumber = masterDevice.getUdpData("M", "ARTNO");
		// portCount sizes every per-port array below. With zero ports the port group shows only
		// its header labels and the row loops do nothing.
		final int portCount = Switch.getPoePortCount(articleNumber);

		// Build the panel
		mainControl.setLayout(new GridLayout(1, true));
		// The settings groups go into a scrolled composite that fills mainControl, while the
		// action area added later sits below it, outside the scroll region.
		final ScrolledComposite scrolledComposite = new ScrolledComposite(
				mainControl, SWT.V_SCROLL | SWT.H_SCROLL);
		scrolledComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				true));

		// The parent panel
		final Composite parentControl = new Composite(scrolledComposite,
				SWT.NONE);
		GridLayout shellGl = new GridLayout();
		shellGl.numColumns = 1;
		shellGl.makeColumnsEqualWidth = false;
		shellGl.marginHeight = 5;
		shellGl.marginWidth = 5;
		shellGl.horizontalSpacing = 15;
		parentControl.setLayout(shellGl);

		// Select all checkbox variable with jump out from a new context to allow
		// all elements to set when the panel has been build up.
		final Button[] selectAllParameters = new Button[1];
		// One row box per port. It mirrors whether all three change boxes of that port are
		// checked.
		final Button[] selectRow = new Button[portCount];
		selectRowElement = new Button[portCount][3];
		

		// Global settings group
		GridData shellGd = new GridData();
		shellGd.grabExcessVerticalSpace = true;
		shellGd.horizontalAlignment = SWT.FILL;
		final Group grpPower = new Group(parentControl, SWT.NONE);
		grpPower.setText(al.bundle.getString("info.txt153"));
		grpPower.setLayoutData(shellGd);
		GridLayout powerGl = new GridLayout();
		powerGl.numColumns = 3;
		powerGl.makeColumnsEqualWidth = false;
		powerGl.marginHeight = 5;
		powerGl.marginWidth = 5;
		powerGl.horizontalSpacing = 5;
		grpPower.setLayout(powerGl);
		GridData powerGd = new GridData();
		// MAXIMUM INPUT POWER
		Label l = new Label(grpPower, SWT.NONE);
		l.setText(al.bundle.getString("info.txt154"));
		l.setLayoutData(powerGd);
		powerGd = new GridData();
		powerGd.widthHint = 25;
		txtMaxInPow = new Text(grpPower, SWT.BORDER);
		txtMaxInPow.setLayoutData(powerGd);
		// Two characters limit input power to 0..99.
		txtMaxInPow.setTextLimit(2);
		// Any text that is not an integer opens an error box and resets the field to 65. This
		// includes an empty field after deleting the digits, or a non-numeric value set by
		// fillConfigurationData. The reset text parses, so the listener fires once more without a
		// second box.
		txtMaxInPow.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				try {
					Integer.parseInt(txtMaxInPow.getText());
				} catch (NumberFormatException nfe) {
					MessageBox mb = new MessageBox(parentControl.getShell(),
							SWT.ICON_ERROR);
					mb.setText(al.bundle.getString("global.error"));
					mb.setMessage(al.bundle.getString("info.txt155"));
					mb.open();
					txtMaxInPow.setText("65");
				}
			}
		});
		powerGd = new GridData();
		// Marks input power (frame M, key POLMTP) as a change to send.
		final Button btChangeInputPower = new Button(grpPower, SWT.CHECK);
		btChangeInputPower.setLayoutData(powerGd);
		btChangeInputPower.setText(al.bundle.getString("info.txt1140"));
		btChangeInputPower.setForeground(parentControl.getDisplay()
				.getSystemColor(SWT.COLOR_DARK_GRAY));
		// On check, every row box is recomputed as the AND of its three element boxes. Select-all
		// is then set to the AND of all row boxes and the global change boxes. Example: with two
		// ports, row 1 fully checked and row 2 missing one box, row 2 stays unchecked and
		// select-all stays off. On uncheck, select-all is cleared directly.
		btChangeInputPower.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (((Button) e.widget).getSelection()) {
					int rowCounter = 0;
					for (Button[] row : selectRowElement) {
						boolean selection = true;
						for (Button button : row) {
							selection &= button.getSelection();
						}
						selectRow[rowCounter++].setSelection(selection);
					}
					boolean selection = true;
					for (Button button : selectRow) {
						selection &= button.getSelection();
					}
					// btChangeAdditional is assigned further down in the constructor, before
					// fillChangesMap can fire this listener.
					for (Button button : btChangeAdditional) {
						if (button != null)
							selection &= button.getSelection();
					}
					selectAllParameters[0].setSelection(selection);
				} else {
					// If one of the select boxes has been reset, reset the
					// select all element in any
					// case.
					selectAllParameters[0].setSelection(false);
				}
			}
		});
		btChangeInputPower.setData("FID", "M");
		btChangeInputPower.setData("KID", new String[] { "POLMTP" });
		// EXTERNAL VOLTAGE
		powerGd = new GridData();
		l = new Label(grpPower, SWT.NONE);
		l.setText(al.bundle.getString("info.txt1177"));
		l.setLayoutData(powerGd);
		powerGd = new GridData();
		powerGd.horizontalAlignment = GridData.CENTER;
		// A parse failure here keeps the default version 1.
		try
		{
			frameVersion[0] = Integer.parseInt(masterDevice.getUdpData("L", "VN"));
		} catch (Exception exx) {}
		btExtVoltage = new Button(grpPower, SWT.CHECK);
		btExtVoltage.setLayoutData(powerGd);
		powerGd = new GridData();
		// Marks external voltage (frame L, key MIBI_3) as a change. It uses the same sync logic as
		// the input power box.
		final Button btChangeExtVoltage = new Button(grpPower, SWT.CHECK);
		btChangeExtVoltage.setLayoutData(powerGd);
		btChangeExtVoltage.setText(al.bundle.getString("info.txt1140"));
		btChangeExtVoltage.setForeground(parentControl.getDisplay()
				.getSystemColor(SWT.COLOR_DARK_GRAY));
		btChangeExtVoltage.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (((Button) e.widget).getSelection()) {
					int rowCounter = 0;
					for (Button[] row : selectRowElement) {
						boolean selection = true;
						for (Button button : row) {
							selection &= button.getSelection();
						}
						selectRow[rowCounter++].setSelection(selection);
					}
					boolean selection = true;
					for (Button button : selectRow) {
						selection &= button.getSelection();
					}
					for (Button button : btChangeAdditional) {
						if (button != null)
							selection &= button.getSelection();
					}
					selectAllParameters[0].setSelection(selection);
				} else {
					// If one of the select boxes has been reset, reset the
					// select all element in any
					// case.
					selectAllParameters[0].setSelection(false);
				}
			}
		});
		btChangeExtVoltage.setData("FID", "L");
		btChangeExtVoltage.setData("KID", new String[] { "MIBI_3" });
		// SUPPLIED POWER
		powerGd = new GridData();
		l = new Label(grpPower, SWT.NONE);
		l.setText(al.bundle.getString("info.txt156"));
		l.setLayoutData(powerGd);
		powerGd = new GridData();
		powerGd.horizontalSpan = 2;
		powerGd.widthHint = 25;
		// Supplied and available power are display-only. The available value is computed in
		// fillConfigurationData.
		txtSuppPow = new Text(grpPower, SWT.BORDER | SWT.READ_ONLY);
		txtSuppPow.setLayoutData(powerGd);
		txtSuppPow.setEnabled(false);
		// AVAILABLE POWER
		powerGd = new GridData();
		l = new Label(grpPower, SWT.NONE);
		l.setText(al.bundle.getString("info.txt157"));
		l.setLayoutData(powerGd);
		powerGd = new GridData();
		powerGd.horizontalSpan = 2;
		powerGd.widthHint = 25;
		txtAvaPow = new Text(grpPower, SWT.BORDER | SWT.READ_ONLY);
		txtAvaPow.setLayoutData(powerGd);
		txtAvaPow.setEnabled(false);

		grpPower.pack();

		// Port settings group
		shellGd = new GridData();
		shellGd.grabExcessVerticalSpace = true;
		shellGd.horizontalAlignment = SWT.FILL;
		final Group grpPort = new Group(parentControl, SWT.NONE);
		grpPort.setText(al.bundle.getString("info.txt6"));
		grpPort.setLayoutData(shellGd);
		GridLayout portGl = new GridLayout();
		portGl.numColumns = 4;
		portGl.makeColumnsEqualWidth = false;
		portGl.marginHeight = 5;
		portGl.marginWidth = 5;
		portGl.horizontalSpacing = 0;
		grpPort.setLayout(portGl);
		GridData portGd = new GridData();
		// Header row of four labels matching the four grid columns. Each port then takes two grid
		// rows: its row box and three element boxes above, and its label, mode combo, line power
		// text and class combo below. This places each element box directly above the editor it
		// marks.
		l = new Label(grpPort, SWT.NONE);
		l.setText(al.bundle.getString("info.txt69"));
		l.setLayoutData(portGd);
		portGd = new GridData();
		l = new Label(grpPort, SWT.NONE);
		l.setText("PoE " + al.bundle.getString("info.txt103"));
		l.setLayoutData(portGd);
		portGd = new GridData();
		l = new Label(grpPort, SWT.NONE);
		l.setText(al.bundle.getString("info.txt158") + "   ");
		l.setLayoutData(portGd);
		portGd = new GridData();
		l = new Label(grpPort, SWT.NONE);
		l.setText(al.bundle.getString("info.txt159"));
		l.setLayoutData(portGd);

		// Port configuration
		comboPoeMode = new Combo[portCount];
		txtMaxPse = new Text[portCount];
		comboMaxPd = new Combo[portCount];
		for (int i = 1; i <= portCount; i++) {
			// j copies the loop index so the anonymous listeners of this port capture its own
			// value.
			final int j = i;
			// Select a specific row of port entries in the select group
			portGd = new GridData();
			portGd.horizontalAlignment = SWT.FILL;
			portGd.grabExcessHorizontalSpace = true;
			selectRow[i - 1] = new Button(grpPort, SWT.CHECK);
			selectRow[i - 1].setText(al.bundle.getString("info.txt1145") + "    ");
			selectRow[i - 1].setLayoutData(portGd);
			selectRow[i - 1].setBackground(parentControl.getDisplay()
					.getSystemColor(SWT.COLOR_GRAY));
			selectRow[i - 1].setForeground(parentControl.getDisplay()
					.getSystemColor(SWT.COLOR_DARK_GRAY));

			for(int x = 0; x < 3; x++)
			{
				portGd = new GridData();
				portGd.horizontalAlignment = SWT.FILL;
				portGd.grabExcessHorizontalSpace = true;
				selectRowElement[i-1][x] = new Button(grpPort, SWT.CHECK);
				selectRowElement[i-1][x].setText(al.bundle.getString("info.txt1140") + "    ");
				selectRowElement[i-1][x].setLayoutData(portGd);
				selectRowElement[i-1][x].setBackground(parentControl.getDisplay()
						.getSystemColor(SWT.COLOR_GRAY));
				selectRowElement[i-1][x].setForeground(parentControl.getDisplay()
						.getSystemColor(SWT.COLOR_DARK_GRAY));
				// On check this does the same recompute as the global boxes. On uncheck it clears
				// only this port's row box and select-all, since neither can still be fully
				// checked.
				selectRowElement[i-1][x].addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						if(((Button)e.widget).getSelection())
						{
							int rowCounter = 0;
							for (Button[] row : selectRowElement) {
								boolean selection = true;
								for (Button button : row) {
									selection &= button.getSelection();
								}
								selectRow[rowCounter++].setSelection(selection);
							}
							boolean selection = true;
							for (Button button : selectRow) {
								selection &= button.getSelection();
							}
							for (Button button : btChangeAdditional) {
								if (button != null)
									selection &= button.getSelection();
							}
							selectAllParameters[0].setSelection(selection);
						}
						else
						{
							// If one of the select boxes has been reset, reset the
							// select all element in any
							// case.
							selectRow[j - 1].setSelection(false);
							selectAllParameters[0].setSelection(false);
						}
					}
				});
			}
			// Copies the row box state to its three element boxes, then recomputes select-all.
			// setSelection fires no selection event, so the element listeners do not run.
			selectRow[i - 1].addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					// Select any element of a select row
					for (Button button : selectRowElement[j-1])
					{
						button.setSelection(selectRow[j-1].getSelection());
					}
					boolean selection = true;
					for (Button button : selectRow) {
						selection &= button.getSelection();
					}
					for (Button button : btChangeAdditional) {
						if (button != null)
							selection &= button.getSelection();
					}
					selectAllParameters[0].setSelection(selection);
				}
			});

			// Port no and connector in an extra column
			portGd = new GridData();
			l = new Label(grpPort, SWT.NONE);
			// Shows the switch port number of this PoE port with its connector in brackets.
			l.setText(String.valueOf(Switch.getPoePortNumber(articleNumber, i))
					+ " ["
					+ Switch.getPortConnector(articleNumber, Switch
							.getPoePortNumber(articleNumber, i)) + "]");
			l.setLayoutData(portGd);

			// Combo for poe mode
			portGd = new GridData();
			// Each item's index is the value stored in POLPM: 0 disabled, 1 802.3af, 2 forced.
			comboPoeMode[i - 1] = new Combo(grpPort, SWT.READ_ONLY);
			comboPoeMode[i - 1].add("disabled");
			comboPoeMode[i - 1].add("802.3af");
			comboPoeMode[i - 1].add("forced");
			comboPoeMode[i - 1].setLayoutData(portGd);
			comboPoeMode[i - 1].select(0);
			
			
			// Keys append the switch port number rather than the loop index, matching the keys
			// used by fillConfigurationData and saveConfiguration.
			selectRowElement[i - 1][0].setData("FID", "M");
			selectRowElement[i - 1][0].setData("KID", new String[] { "POLPM"
					+ Switch.getPoePortNumber(articleNumber, i) });
			// Text for max power line
			portGd = new GridData();
			portGd.grabExcessHorizontalSpace = true;
			portGd.horizontalAlignment = GridData.CENTER;
			portGd.widthHint = 25;
			txtMaxPse[i - 1] = new Text(grpPort, SWT.BORDER);
			txtMaxPse[i - 1].setLayoutData(portGd);
			// Four characters allow values such as 15.4.
			txtMaxPse[i - 1].setTextLimit(4);
			// A value above 15.4, or any text that is not a number (empty included), opens an
			// error box and resets the field to 15.4. For example, typing 16 shows the box and
			// leaves 15.4.
			txtMaxPse[i - 1].addModifyListener(new ModifyListener() {
				@Override
				public void modifyText(ModifyEvent e) {
					try {
						double d = Double.parseDouble(txtMaxPse[j - 1].getText()
								.toString());
						if (d > 15.4) {
							MessageBox mb = new MessageBox(
									parentControl.getShell(), SWT.ICON_ERROR);
							mb.setText(al.bundle.getString("global.error"));
							mb.setMessage(al.bundle.getString("info.txt160"));
							mb.open();
							txtMaxPse[j - 1].setText("15.4");
						}
					} catch (NumberFormatException nfe) {
						MessageBox mb = new MessageBox(
								parentControl.getShell(), SWT.ICON_ERROR);
						mb.setText(al.bundle.getString("global.error"));
						mb.setMessage(al.bundle.getString("info.txt160"));
						mb.open();
						txtMaxPse[j - 1].setText("15.4");
					}
				}
			});
			// The combo was just set to index 0 ("disabled"), so this always disables the field at
			// build time. fillConfigurationData later sets the real state.
			if (comboPoeMode[i - 1].getText().equals("disabled")) {
				txtMaxPse[i - 1].setEnabled(false);
			}
			
			selectRowElement[i - 1][1].setData("FID", "M");
			selectRowElement[i - 1][1].setData("KID", new String[] { "POLML"
					+ Switch.getPoePortNumber(articleNumber, i) });
			// Combo for power class
			portGd = new GridData();
			// Each item's index is the power class stored in POLPCM.
			comboMaxPd[i - 1] = new Combo(grpPort, SWT.READ_ONLY);
			comboMaxPd[i - 1].add("0 (max. 15.4 W)");
			comboMaxPd[i - 1].add("1 (max. 4.0 W)");
			comboMaxPd[i - 1].add("2 (max. 7.0 W)");
			comboMaxPd[i - 1].add("3 (max. 15.4 W)");
			comboMaxPd[i - 1].add("4 (reserved)");
			comboMaxPd[i - 1].setLayoutData(portGd);
			comboMaxPd[i - 1].select(0);
			// As above, the fresh "disabled" selection leaves the class combo disabled until data
			// is loaded.
			if (comboPoeMode[i - 1].getText().equals("disabled")
					|| comboPoeMode[i - 1].getText().equals("forced")) {
				comboMaxPd[i - 1].setEnabled(false);
			}
			// The mode decides which editors are live. Disabled turns off line power and class,
			// forced keeps line power but not class, and 802.3af enables both. saveConfiguration
			// skips disabled editors.
			comboPoeMode[i - 1].addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					if (comboPoeMode[j - 1].getText().equals("disabled")) {
						comboMaxPd[j - 1].setEnabled(false);
						txtMaxPse[j - 1].setEnabled(false);
					} else {
						if (comboPoeMode[j - 1].getText().equals("forced")) {
							comboMaxPd[j - 1].setEnabled(false);
							txtMaxPse[j - 1].setEnabled(true);
						} else {
							comboMaxPd[j - 1].setEnabled(true);
							txtMaxPse[j - 1].setEnabled(true);
						}
					}
				}
			});
			selectRowElement[i - 1][2].setData("FID", "M");
			selectRowElement[i - 1][2].setData("KID", new String[] { "POLPCM"
					+ Switch.getPoePortNumber(articleNumber, i) });
		}

		// Packing before setContent gives the scrolled composite the content's full size. The
		// vertical scroll step is then tripled.
		parentControl.pack();
		scrolledComposite.setContent(parentControl);
		scrolledComposite.getVerticalBar().setIncrement(
				scrolledComposite.getVerticalBar().getIncrement() * 3);
		// Gives the scrolled composite focus whenever it is activated.
		scrolledComposite.addListener(SWT.Activate, new Listener() {
			@Override
			public void handleEvent(Event e) {
				((ScrolledComposite) e.widget).setFocus();
			}
		});

		Composite panelAction = new Composite(mainControl, SWT.NONE);
		panelAction
				.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		panelAction.setLayout(new GridLayout(1, true));
		// Separator line for optics
		l = new Label(panelAction, SWT.SEPARATOR | SWT.HORIZONTAL);
		l.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
		// Select or unselect all entries
		selectAllParameters[0] = new Button(panelAction, SWT.CHECK);
		selectAllParameters[0].setText(al.bundle.getString("info.txt1146"));
		selectAllParameters[0].setForeground(parentControl.getDisplay()
				.getSystemColor(SWT.COLOR_DARK_GRAY));
		selectAllParameters[0]
				.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, false, false));
		// Pushes its own state to every global change box, element box and row box. Since
		// setSelection fires no events, the sync listeners do not rerun.
		selectAllParameters[0].addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Select or unselect all elements
				for (Button button : btChangeAdditional) {
					if (button != null) {
						button.setSelection(((Button) e.widget).getSelection());
					}
				}
				for(Button button[] : selectRowElement)
				{
					for(Button obj : button)
					{
						obj.setSelection(((Button)e.widget).getSelection());
					}
				}
				for (Button button : selectRow) {
					button.setSelection(((Button) e.widget).getSelection());
				}

			}
		});
		// Separator line for optics
		shellGd = new GridData();
		shellGd.grabExcessVerticalSpace = true;
		shellGd.horizontalAlignment = SWT.FILL;
		l = new Label(panelAction, SWT.SEPARATOR | SWT.HORIZONTAL);
		l.setLayoutData(shellGd);

		// This must be assigned before fillChangesMap below, because the listeners that call fires
		// iterate this array.
		btChangeAdditional = new Button[] { btChangeInputPower,
				btChangeExtVoltage };

		// Action buttons
		Composite c = new Composite(panelAction, SWT.NONE);
		c.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, false, false, 11, 1));
		// Two columns without the apply button, three with it, so the buttons fill one row.
		c.setLayout(new GridLayout((disablePanelActions) ? 2 : 3, true));
		// Clear
		final Button clearConfigurationButton = new Button(c, SWT.PUSH);
		clearConfigurationButton.setText(al.bundle.getString("info.txt721"));
		clearConfigurationButton.setLayoutData(new GridData(SWT.FILL, GridData.CENTER,
				true, false));
		// Clear resets the editors to zero and disabled. It also deselects select-all and fires
		// its listener by hand, which unchecks every change box.
		clearConfigurationButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				clearConfigurationData(masterDevice, portCount);
				selectAllParameters[0].setSelection(false);
				selectAllParameters[0].notifyListeners(SWT.Selection, null);
			}
		});
		// Reset
		final Button orginalConfigurationButton = new Button(c, SWT.PUSH);
		orginalConfigurationButton.setText(al.bundle.getString("info.txt1141"));
		orginalConfigurationButton.setLayoutData(new GridData(SWT.FILL,
				GridData.CENTER, true, false));
		// Reset reloads the editors from the original device and leaves the change boxes as they
		// are.
		orginalConfigurationButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				fillConfigurationData(orginalDevice, portCount);
			}
		});
		if (!disablePanelActions) {
			// Apply
			final Button applyChangesButton = new Button(c, SWT.PUSH);
			applyChangesButton.setText(al.bundle.getString("info.txt1142"));
			applyChangesButton.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true,
					false));
			applyChangesButton.addSelectionListener(new SelectionAdapter() {
				// Apply requires at least one checked change box: input power, external voltage or
				// any port element. It writes the change map, copies the editors into the device
				// and opens the sender with both. These are the constructor arguments, not the
				// fields that reloadPanel replaces.
				public void widgetSelected(SelectionEvent e) {
					// The input power box, the external voltage box and the port change boxes
					// count here.
					if (anyChangesSelected(btChangeInputPower, selectRowElement)
							|| btChangeExtVoltage.getSelection()) {
						saveChangesMap(panelName, new Button[] { btChangeInputPower, btChangeExtVoltage },
								selectRowElement, masterConfigurationChanges);
						saveConfiguration(masterDevice);
						new SwitchMasterConfigurationSender(
								parentControl.getShell(), panelName,
								masterDevice, masterConfigurationChanges);
					} else {
						MessageBox mb = new MessageBox(parentControl.getShell(),
								SWT.ICON_WARNING);
						mb.setText(al.bundle.getString("info.txt1061"));
						mb.setMessage(al.bundle.getString("info.txt1129"));
						mb.open();
					}
				}
			});
		}

		// Values are loaded first and change boxes restored second. Each restored box fires its
		// listener, so the row and select-all boxes follow.
		fillConfigurationData(masterDevice, portCount);
		fillChangesMap(panelName, btChangeAdditional, selectRowElement, masterConfigurationChanges);
		// Panel is being disposed: update the tab indicator and store the state
		parentControl.addDisposeListener(
				new DisposeListener() {
					// The tab image shows whether the input power box or any port element box is
					// checked. The change map and device are then saved through the constructor's
					// arguments.
					public void widgetDisposed(DisposeEvent e) {
						TabItem tabItem = (TabItem) mainControl.getData("TabItem");

						if( (tabItem != null) && (! tabItem.isDisposed() ) )
						{
							if(anyChangesSelected(btChangeInputPower, selectRowElement))
								tabItem.setImage(SwitchMasterConfigurationEditor.update_indicator);
							else
								tabItem.setImage(SwitchMasterConfigurationEditor.update_indicator_disabled);
						}
						saveChangesMap(panelName, new Button[] { btChangeInputPower, btChangeExtVoltage }, selectRowElement,
								masterConfigurationChanges);
						saveConfiguration(masterDevice);
					}
				});
	}

	/**
	 * Returns true if any port element box or the given input power box is checked; the row scan
	 * stops at the first checked box. The external voltage box is not among its inputs.
	 */
	private boolean anyChangesSelected(Button btChangeInputPower, Button[][] selectRowElement)
	{
		boolean change = false;
		
		for(Button[] row : selectRowElement)
		{
			for(Button element : row)
			{
				if(element.getSelection() == true)
				{
					change = true;
					break;
				}
			}
			if(change)
				break;
		}
		
		if(btChangeInputPower.getSelection())
			change = true;
		
		return change;
	}
	
	/**
	 * Fill in select and change states
	 * 
	 * @param panelName
	 *            The panel name
	 * @param btChangeAdditional
	 *            Additional change checkboxes of the global settings
	 * @param selectRowElement
	 *            Change checkboxes of the port rows
	 * @param masterConfigurationChanges
	 *            The change map of this application
	 */
	private void fillChangesMap(
			String panelName,
			Button[] btChangeAdditional,
			Button[][] selectRowElement,
			HashMap<String, HashMap<String, HashMap<String, Boolean>>> masterConfigurationChanges) {
		// panelChanges stays null both when the panel has no entry and when its entry is null. In
		// either case nothing is restored.
		HashMap<String, HashMap<String, Boolean>> panelChanges = null;
		if (masterConfigurationChanges.containsKey(panelName)) {
			panelChanges = masterConfigurationChanges.get(panelName);
		}
		if (panelChanges == null) {
			// Do nothing because no changes have been selected for this
			// panel
			return;
		}

		// For each port element box, a key stored as true checks the box and fires its selection
		// listener, so the row and select-all boxes are recomputed. Keys stored as false, or
		// missing, leave the box as it is; this method never unchecks anything.
		for (Button[] btArray : selectRowElement) {
			for (Button button : btArray) {
				String fid = (String) button.getData("FID");
				String[] kid = (String[]) button.getData("KID");

				if (fid != null) {
					if (kid != null && kid.length > 0) {
						if (panelChanges.containsKey(fid)) {
							HashMap<String, Boolean> frameChanges = panelChanges
									.get(fid);
							for (String key : kid) {
								if (frameChanges.containsKey(key)) {
									if (frameChanges.get(key).booleanValue()) {
										button.setSelection(true);
										button.notifyListeners(SWT.Selection,
												null);
									}
								}
							}
						}
					}
				}
			}
		}
		// The same restore, applied to the global change boxes.
		for (Button button : btChangeAdditional) {
			String fid = (String) button.getData("FID");
			String[] kid = (String[]) button.getData("KID");

			if (fid != null) {
				if (kid != null && kid.length > 0) {
					if (panelChanges.containsKey(fid)) {
						HashMap<String, Boolean> frameChanges = panelChanges
								.get(fid);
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
	}

	/**
	 * Fill the UI with the configuration data defined in the given
	 * deviceObject
	 * 
	 * @param device
	 *            The device to take the data from
	 * @param portCount
	 *            The number of PoE ports
	 */
	private void fillConfigurationData(DeviceObject device, int portCount) {
		// Each setText below runs the field's modify check, so a non-numeric POLMTP becomes 65
		// after an error box.
		final String articleNumber = device.getUdpData("M", "ARTNO");

		// Set global PoE values
		txtMaxInPow.setText(device.getUdpData("M", "POLMTP"));
		txtSuppPow.setText(device.getUdpData("M", "POLSSP"));
		// External voltage is selectable only when SF2_13 of frame L is "1". It is shown checked
		// only when the frame version is at least 2 and MIBI_3 is "1".
		btExtVoltage.setEnabled(device.getUdpData("L", "SF2_13").equals("1"));
		btExtVoltage.setSelection( (frameVersion[0] >= 2) && device.getUdpData("L", "MIBI_3").equals("1"));

		// Available power = POLMTP minus POLSSP, e.g. 65 minus 20 gives 45. If either value is not
		// an integer, the field keeps its previous text.
		try {
			int maxPower = Integer.parseInt(device.getUdpData("M", "POLMTP"));
			int suppliedPower = Integer
					.parseInt(device.getUdpData("M", "POLSSP"));
			txtAvaPow.setText(((maxPower - suppliedPower) + ""));
		} catch (NumberFormatException nfe) {
		}

		// Set port specific PoE values
		for (int i = 1; i <= portCount; i++) {
			// The mode index comes from POLPM plus the switch port number. A value of 2 selects
			// forced, while a value at or past the item count, or text that is not a number, falls
			// back to disabled.
			try {
				int selection = Integer.parseInt(device.getUdpData("M",
						"POLPM"
								+ Switch.getPoePortNumber(articleNumber, i)));
				if (comboPoeMode[i - 1].getItemCount() > selection) {
					comboPoeMode[i - 1].select(selection);
				} else {
					comboPoeMode[i - 1].select(0);
				}
			} catch (NumberFormatException nfe) {
				comboPoeMode[i - 1].select(0);
			}
			// The line power text goes through the 15.4 modify check as it is set.
			txtMaxPse[i - 1].setText(Switch.getPortPoePsePower_Settings(device,
					articleNumber, Switch.getPoePortNumber(articleNumber, i)));

			// Enable states are recomputed from the loaded mode, using the same rules as the mode
			// listener.
			if (comboPoeMode[i - 1].getText().equals("disabled")) {
				txtMaxPse[i - 1].setEnabled(false);
			} else {
				txtMaxPse[i - 1].setEnabled(true);
			}
			// The class index comes from POLPCM, with the same fallback to index 0.
			try {
				int selection = Integer.parseInt(device.getUdpData("M",
						"POLPCM"
								+ Switch.getPoePortNumber(articleNumber, i)));
				if (comboMaxPd[i - 1].getItemCount() > selection) {
					comboMaxPd[i - 1].select(selection);
				} else {
					comboMaxPd[i - 1].select(0);
				}
			} catch (NumberFormatException nfe) {
				comboMaxPd[i - 1].select(0);
			}
			if (comboPoeMode[i - 1].getText().equals("disabled")
					|| comboPoeMode[i - 1].getText().equals("forced")) {
				comboMaxPd[i - 1].setEnabled(false);
			} else {
				comboMaxPd[i - 1].setEnabled(true);
			}
		}
	}

	/**
	 * Clear all settings
	 * 
	 * @param device
	 *            The device used to check the external voltage capability
	 * @param portCount
	 *            The number of PoE ports
	 */
	private void clearConfigurationData(DeviceObject device, int portCount) {
		// Every port returns to disabled, so both of its editors end up disabled. The 0.0 line
		// power passes the modify check. External voltage enablement is still taken from the
		// device.
		txtMaxInPow.setText("0");
		txtSuppPow.setText("0");
		txtAvaPow.setText("0");
		btExtVoltage.setEnabled(device.getUdpData("L", "SF2_13").equals("1"));
		btExtVoltage.setSelection(false);

		for (int i = 1; i <= portCount; i++) {
			comboPoeMode[i - 1].select(0);
			txtMaxPse[i - 1].setText("0.0");
			if (comboPoeMode[i - 1].getText().equals("disabled")) {
				txtMaxPse[i - 1].setEnabled(false);
			}
			comboMaxPd[i - 1].select(0);
			if (comboPoeMode[i - 1].getText().equals("disabled")
					|| comboPoeMode[i - 1].getText().equals("forced")) {
				comboMaxPd[i - 1].setEnabled(false);
			}
		}
	}

	
	/**
	 * Save all given items which are selected as change.
	 * 
	 * @param panelName
	 *            The panel name
	 * @param btChangeAdditional
	 *            Additional change checkboxes of the global settings
	 * @param selectRowElement
	 *            Change checkboxes of the port rows
	 * @param masterConfigurationChanges
	 *            The Map which will contain the data.
	 */
	private void saveChangesMap(
			String panelName,
			Button[] btChangeAdditional,
			Button[][] selectRowElement,
			HashMap<String, HashMap<String, HashMap<String, Boolean>>> masterConfigurationChanges) {
		// Creates and registers the panel's entry on the first save.
		HashMap<String, HashMap<String, Boolean>> panelChanges = null;
		if (masterConfigurationChanges.containsKey(panelName)) {
			panelChanges = masterConfigurationChanges.get(panelName);
		} else {
			panelChanges = new HashMap<String, HashMap<String, Boolean>>();
			masterConfigurationChanges.put(panelName, panelChanges);
		}

		// For each element box with FID and KID, its keys are first removed from the frame map and
		// then re-added as true only if the box is checked. Unchecking a box therefore drops its
		// keys. A frame map is created on first use even when nothing is checked.
		for (Button[] btArray : selectRowElement) {
			for (Button button : btArray) {
				String fid = (String) button.getData("FID");
				String[] kid = (String[]) button.getData("KID");

				if (fid != null) {
					if (kid != null && kid.length > 0) {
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
		}
		// The same update, applied to the global change boxes.
		for (Button button : btChangeAdditional) {
			String fid = (String) button.getData("FID");
			String[] kid = (String[]) button.getData("KID");

			if (fid != null) {
				if (kid != null && kid.length > 0) {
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
	}

	/**
	 * Save the new configuration values given in the UI into the corresponding
	 * DeviceObject
	 * 
	 * @param masterDevice
	 */
	private void saveConfiguration(DeviceObject masterDevice) {
		final String articleNumber = masterDevice.getUdpData("M", "ARTNO");
		// Set global PoE values
		masterDevice.setDeviceUdpData("M", "POLMTP", txtMaxInPow.getText());
		// MIBI_3 is written as "1" only if the frame version is at least 2 and the box is enabled
		// and checked; otherwise it is "0".
		masterDevice.setDeviceUdpData("L", "MIBI_3", (frameVersion[0] >= 2) && btExtVoltage.isEnabled()
				&& btExtVoltage.getSelection() ? "1" : "0");

		// Set port specific PoE values
		for (int i = 1; i <= comboPoeMode.length; i++) {
			// The mode is stored as the combo's selection index.
			masterDevice.setDeviceUdpData("M",
					"POLPM" + Switch.getPoePortNumber(articleNumber, i), ""
							+ comboPoeMode[i - 1].getSelectionIndex());
			// Line power is written only when the field is enabled, i.e. the mode is not disabled.
			// Otherwise the device keeps its previous POLML.
			if (txtMaxPse[i - 1].isEnabled()) {
				// The value is transmitted in tenths of a watt without the decimal point
				String x = txtMaxPse[i - 1].getText().toString();
				// A value with a decimal point is rounded to tenths, so "15.4" becomes "154", and
				// "7" becomes "70" through the else branch.
				if (txtMaxPse[i - 1].getText().toString().indexOf(".") != -1) {
					x = String.valueOf(Math.round(Double.parseDouble(x) * 10));
				} else {
					x += "0";
				}

				masterDevice.setDeviceUdpData(
						"M",
						"POLML" + Switch.getPoePortNumber(articleNumber, i), x);
			}
			// The class is written only when its combo is enabled, which happens only in 802.3af
			// mode.
			if (comboMaxPd[i - 1].isEnabled()) {
				masterDevice.setDeviceUdpData(
						"M",
						"POLPCM"
								+ Switch.getPoePortNumber(articleNumber, i),
						"" + comboMaxPd[i - 1].getSelectionIndex());
			}
		}
	}

	/**
	 * Save configuration data and update changes map to transmit in the future.
	 */
	@Override
	public void savePanel() {
		// Uses the fields, so after reloadPanel it writes to the new device and change map.
		saveChangesMap(panelName, btChangeAdditional, selectRowElement, masterConfigurationChanges);
		saveConfiguration(masterDevice);
	}

	/**
	 * This function is invoked if many switches have been selected and the
	 * current tab will be clicked. This function will set a new masterDevice
	 * and a new change map.
	 */
	@Override
	public void reloadPanel(
			DeviceObject masterDevice,
			HashMap<String, HashMap<String, HashMap<String, Boolean>>> masterConfigurationChanges) {
		// Set new device and masterConfigurationChanges
		this.masterDevice = masterDevice;
		// Only the fields change. The widgets keep their current values, and the constructor's
		// listeners still hold the original device and map.
		this.masterConfigurationChanges = masterConfigurationChanges;
	}
}
