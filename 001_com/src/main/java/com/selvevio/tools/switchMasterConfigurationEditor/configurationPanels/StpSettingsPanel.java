/*
 * Builds an SWT panel for editing a switch's STP/RSTP settings: bridge-wide values plus one row
 * per port, each value paired with a checkbox that marks it as changed. The constructor reads the
 * port count and current values from the master device, lays out the widgets, restores ticked
 * change boxes from the shared change map, and wires listeners that keep the row and select-all
 * checkboxes consistent. fillConfigurationData copies device values into the widgets and
 * saveConfiguration copies them back. saveChangesMap records the ticked boxes in the shared map
 * under the keys stored on each checkbox. Applying validates the numbers, saves both, then hands
 * the device and map to SwitchMasterConfigurationSender, and disposing the panel saves them as
 * well.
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
 * Meets SettingsPanel through savePanel and reloadPanel; all widget building and event wiring
 * happen in the constructor.
 */
public class StpSettingsPanel implements SettingsPanel {

	/**
	 * The device whose data the widgets edit; fillConfigurationData reads it at startup and
	 * saveConfiguration writes back into it.
	 */
	private DeviceObject masterDevice =null;
	/**
	 * Shared change flags keyed by panel name, then frame id, then data key; only true values are
	 * stored, because saveChangesMap removes an unticked key instead of setting it to false.
	 */
	private HashMap<String, HashMap<String, HashMap<String, Boolean>>> masterConfigurationChanges =null;
	private String panelName = null;
	/**
	 * The seven bridge-level change checkboxes, assigned near the end of the constructor so
	 * savePanel can pass them to saveChangesMap.
	 */
	private Button[]btChangeAdditional = null;
	/**
	 * One row per port with five change checkboxes in column order enable, priority, path cost,
	 * point-to-point, edge port; each carries FID and KID data naming the device keys it flags.
	 */
	private Button[][]selectRowElement = null;
	private ApplicationLogic al=null;
	
	private Button btEn = null;
	/**
	 * The two mode radios share one parent group, so a user click on one clears the other.
	 */
	private Button btModeSTP = null;
	private Button btModeRSTP = null;
	/**
	 * Bridge priority choices; the selected index times 4096 is the value stored on the device.
	 */
	private Combo cbBrPrio = null;
	private Text txtBrHello = null;
	private Text txtBrMaxA = null;
	private Text txtBrFwDel = null;
	private Text txtTrHoldC = null;
	
	/**
	 * Per-port editing widgets, indexed from 0 for port 1; every array holds portCount entries.
	 */
	private Button[]btEnable = null;
	private Combo[]cbPrio = null;
	private Text[] txtAdmnPathCost = null;
	private Combo[] cbAdminPtToPt = null;
	private Button[]btAdminEdgePort = null;
	
	/**
	 * Builds the whole panel under mainControl: a scrolled settings area followed by an action
	 * bar. orginalDevice is read only when the restore button is pressed, and disablePanelActions
	 * drops the apply button.
	 */
	public StpSettingsPanel(final String panelName,final Composite mainControl,final DeviceObject orginalDevice,final DeviceObject masterDevice,HashMap<String,HashMap<String,HashMap<String,Boolean>>>masterConfigurationChanges,boolean disablePanelActions) {
		
		this.panelName=panelName;
		this.masterDevice=masterDevice;
		this.masterConfigurationChanges=masterConfigurationChanges;
		al = ApplicationLogic.getApplicationLogicInstance();
		
		// The port count comes from the article number stored on the master device; it sizes every
		// per-port array and every table row below.
		String articleNumber = masterDevice.getUdpData("M", "ARTNO");
		final int portCount = Switch.getPortCount(articleNumber);
		
		// One column, holding the scrolled settings above and the action bar below.
		mainControl.setLayout(new GridLayout(1, true));
		
		// The settings sit in a scrolled composite, so a long port table scrolls while the action
		// bar added after it stays in view.
		ScrolledComposite sc = new ScrolledComposite(mainControl, SWT.H_SCROLL
				| SWT.V_SCROLL);
		sc.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		final Composite parentControl = new Composite(sc, SWT.NONE);
		// A one-element array lets the anonymous listeners refer to the select-all checkbox, which
		// is created only later in the action bar.
		Button[] selectAllParameters = new Button[1];
		// Per-port checkboxes that tick or untick all five change boxes of their row.
		final Button[] selectRow = new Button[portCount];
		selectRowElement = new Button[portCount][5];
		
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
		shellGd.horizontalAlignment = SWT.FILL;
		
		// The bridge group has six columns. The first row holds the label, the enable box, its
		// change box, both mode radios and the mode change box. Every later row is a label, a
		// field spanning three columns and a change box spanning two.
		Group grp = new Group(parentControl, SWT.NONE);
		grp.setText(al.bundle.getString("main.menu.devConfig"));
		grp.setLayoutData(shellGd);
		GridLayout grpGl = new GridLayout();
		grpGl.numColumns = 6;
		grpGl.makeColumnsEqualWidth = false;
		grpGl.marginHeight = 5;
		grpGl.marginWidth = 5;
		grpGl.horizontalSpacing = 3;
		grp.setLayout(grpGl);
		GridData grpGd = new GridData();
		grpGd.grabExcessHorizontalSpace = false;
		grpGd.horizontalAlignment = SWT.BEGINNING;

		Label l = new Label(grp, SWT.NONE);
		l.setText("STP/RSTP");
		l.setLayoutData(grpGd);

		grpGd = new GridData();
		grpGd.grabExcessHorizontalSpace = true;
		grpGd.horizontalAlignment = GridData.CENTER;
		btEn = new Button(grp, SWT.CHECK);
		btEn.setLayoutData(grpGd);
		btEn.setText(al.bundle.getString("global.enable"));
		
		final Button btChangeEn = new Button(grp, SWT.CHECK);
		btChangeEn.setText(al.bundle.getString("info.txt1140"));
		btChangeEn.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER,
				false, false));
		btChangeEn.setForeground(parentControl.getDisplay()
				.getSystemColor(SWT.COLOR_DARK_GRAY));
		// FID and KID tie this checkbox to key EN4 in frame B. fillChangesMap and saveChangesMap
		// look these up, so they must match the keys that saveConfiguration writes.
		btChangeEn.setData("FID", "B");
		btChangeEn.setData("KID", new String[] { "EN4" });

		grpGd = new GridData();
		grpGd.grabExcessHorizontalSpace = true;
		grpGd.horizontalAlignment = GridData.CENTER;
		btModeSTP = new Button(grp, SWT.RADIO);
		btModeSTP.setLayoutData(grpGd);
		btModeSTP.setText("STP");

		grpGd = new GridData();
		grpGd.grabExcessHorizontalSpace = true;
		grpGd.horizontalAlignment = GridData.CENTER;
		btModeRSTP = new Button(grp, SWT.RADIO);
		btModeRSTP.setLayoutData(grpGd);
		btModeRSTP.setText("RSTP");
		
		final Button btChangeMode = new Button(grp, SWT.CHECK);
		btChangeMode.setText(al.bundle.getString("info.txt1140"));
		btChangeMode.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER,
				false, false));
		btChangeMode.setForeground(parentControl.getDisplay()
				.getSystemColor(SWT.COLOR_DARK_GRAY));
		btChangeMode.setData("FID", "B");
		// The mode change box flags EN0, the key saveConfiguration uses for the selected mode.
		btChangeMode.setData("KID", new String[] { "EN0" });
		
		// ----------Bridge priority----------
		grpGd = new GridData();
		grpGd.grabExcessHorizontalSpace = false;
		grpGd.horizontalAlignment = SWT.BEGINNING;
		l = new Label(grp, SWT.NONE);
		l.setText(al.bundle.getString("info.txt670"));
		l.setLayoutData(grpGd);

		grpGd = new GridData();
		grpGd.grabExcessHorizontalSpace = true;
		grpGd.horizontalAlignment = GridData.CENTER;
		grpGd.horizontalSpan = 3;

		cbBrPrio = new Combo(grp, SWT.READ_ONLY | SWT.BORDER);
		cbBrPrio.setLayoutData(grpGd);
		// Sixteen entries 0, 4096 up to 61440, so index 3 stands for 12288.
		for (int i = 0; i < 16; i++) {
			cbBrPrio.add(String.valueOf(i * 4096));
		}
		
		
		final Button btChangeBriPrio = new Button(grp, SWT.CHECK);
		btChangeBriPrio.setText(al.bundle.getString("info.txt1140"));
		btChangeBriPrio.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER,
				false, false, 2, 1));
		btChangeBriPrio.setForeground(parentControl.getDisplay()
				.getSystemColor(SWT.COLOR_DARK_GRAY));
		btChangeBriPrio.setData("FID", "B");
		btChangeBriPrio.setData("KID", new String[] { "BP" });

		// ----------Hello Time----------
		grpGd = new GridData();
		grpGd.grabExcessHorizontalSpace = false;
		grpGd.horizontalAlignment = SWT.BEGINNING;
		l = new Label(grp, SWT.NONE);
		// The range shown in the label is the one the apply button enforces.
		l.setText(al.bundle.getString("info.txt479") + " (sec) [1..10]");
		l.setLayoutData(grpGd);

		grpGd = new GridData();
		grpGd.grabExcessHorizontalSpace = true;
		grpGd.horizontalAlignment = GridData.CENTER;
		grpGd.horizontalSpan = 3;
		grpGd.widthHint = 50;
		txtBrHello = new Text(grp, SWT.BORDER);
		txtBrHello.setLayoutData(grpGd);
		txtBrHello.setToolTipText("1...10");

		final Button btChangeHello = new Button(grp, SWT.CHECK);
		btChangeHello.setText(al.bundle.getString("info.txt1140"));
		btChangeHello.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER,
				false, false, 2, 1));
		btChangeHello.setForeground(parentControl.getDisplay()
				.getSystemColor(SWT.COLOR_DARK_GRAY));
		btChangeHello.setData("FID", "B");
		btChangeHello.setData("KID", new String[] { "BHT" });

		// ----------Maximum Age----------
		grpGd = new GridData();
		grpGd.grabExcessHorizontalSpace = false;
		grpGd.horizontalAlignment = SWT.BEGINNING;
		l = new Label(grp, SWT.NONE);
		l.setText(al.bundle.getString("info.txt478") + " (sec) [6..40]");
		l.setLayoutData(grpGd);

		grpGd = new GridData();
		grpGd.grabExcessHorizontalSpace = true;
		grpGd.horizontalAlignment = GridData.CENTER;
		grpGd.horizontalSpan = 3;
		grpGd.widthHint = 50;
		txtBrMaxA = new Text(grp, SWT.BORDER);
		txtBrMaxA.setLayoutData(grpGd);
		txtBrMaxA.setToolTipText("6...40");

		final Button btChangeAge = new Button(grp, SWT.CHECK);
		btChangeAge.setText(al.bundle.getString("info.txt1140"));
		btChangeAge.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER,
				false, false, 2, 1));
		btChangeAge.setForeground(parentControl.getDisplay()
				.getSystemColor(SWT.COLOR_DARK_GRAY));
		btChangeAge.setData("FID", "B");
		btChangeAge.setData("KID", new String[] { "BMA" });

		// ----------Forward Delay----------
		grpGd = new GridData();
		grpGd.grabExcessHorizontalSpace = false;
		grpGd.horizontalAlignment = SWT.BEGINNING;
		l = new Label(grp, SWT.NONE);
		l.setText(al.bundle.getString("info.txt480") + " (sec) [4..30]");
		l.setLayoutData(grpGd);

		grpGd = new GridData();
		grpGd.grabExcessHorizontalSpace = true;
		grpGd.horizontalAlignment = GridData.CENTER;
		grpGd.horizontalSpan = 3;
		grpGd.widthHint = 50;
		txtBrFwDel = new Text(grp, SWT.BORDER);
		txtBrFwDel.setLayoutData(grpGd);
		txtBrFwDel.setToolTipText("4...30");

		final Button btChangeFwdDel = new Button(grp, SWT.CHECK);
		btChangeFwdDel.setText(al.bundle.getString("info.txt1140"));
		btChangeFwdDel.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER,
				false, false, 2, 1));
		btChangeFwdDel.setForeground(parentControl.getDisplay()
				.getSystemColor(SWT.COLOR_DARK_GRAY));
		btChangeFwdDel.setData("FID", "B");
		btChangeFwdDel.setData("KID", new String[] { "BFD" });

		// ----------Transmit Hold Count----------
		grpGd = new GridData();
		grpGd.grabExcessHorizontalSpace = false;
		grpGd.horizontalAlignment = SWT.BEGINNING;
		l = new Label(grp, SWT.NONE);
		l.setText(al.bundle.getString("info.txt671") + " [1..10]");
		l.setLayoutData(grpGd);

		grpGd = new GridData();
		grpGd.grabExcessHorizontalSpace = true;
		grpGd.horizontalAlignment = GridData.CENTER;
		grpGd.widthHint = 50;
		grpGd.horizontalSpan = 3;
		txtTrHoldC = new Text(grp, SWT.BORDER);
		txtTrHoldC.setLayoutData(grpGd);
		txtTrHoldC.setToolTipText("1...10");

		final Button btChangeTrHoldCnt = new Button(grp, SWT.CHECK);
		btChangeTrHoldCnt.setText(al.bundle.getString("info.txt1140"));
		btChangeTrHoldCnt.setLayoutData(new GridData(GridData.CENTER,
				GridData.CENTER, false, false, 2, 1));
		btChangeTrHoldCnt.setForeground(parentControl.getDisplay()
				.getSystemColor(SWT.COLOR_DARK_GRAY));
		btChangeTrHoldCnt.setData("FID", "B");
		btChangeTrHoldCnt.setData("KID", new String[] { "THC" });
		
		// Ticking a bridge change box rebuilds every row box as the AND of its five element boxes.
		// It then ticks select-all only if all rows and all seven bridge boxes are ticked.
		// Unticking one just clears select-all.
		SelectionAdapter selectionAdapter = new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (((Button) e.widget).getSelection()) {
					int rowCounter = 0;
					for (Button[] row : selectRowElement) {
						boolean selection = true;
						for (Button button : row) {
							selection = selection & button.getSelection();
						}

						selectRow[rowCounter].setSelection(selection);

						rowCounter++;
					}

					boolean selection = true;
					for (Button button : selectRow) {
						selection = selection & button.getSelection();
					}

					selection = selection & btChangeEn.getSelection()
							& btChangeAge.getSelection()
							& btChangeBriPrio.getSelection()
							& btChangeFwdDel.getSelection()
							& btChangeHello.getSelection()
							& btChangeMode.getSelection()
							& btChangeTrHoldCnt.getSelection();

					// selectAllParameters[0] is assigned before any user click or fillChangesMap
					// can fire this listener.
					selectAllParameters[0].setSelection(selection);

				} else {
					selectAllParameters[0].setSelection(false);
				}
			}
		};
		

		// All seven bridge change boxes share the one adapter, so ticking any of them re-evaluates
		// every row box and select-all.
		btChangeEn.addSelectionListener(selectionAdapter);
		btChangeAge.addSelectionListener(selectionAdapter);
		btChangeBriPrio.addSelectionListener(selectionAdapter);
		btChangeFwdDel.addSelectionListener(selectionAdapter);
		btChangeHello.addSelectionListener(selectionAdapter);
		btChangeMode.addSelectionListener(selectionAdapter);
		btChangeTrHoldCnt.addSelectionListener(selectionAdapter);
		// -----Port table-----------------------------------------------------
		shellGd = new GridData();
		shellGd.grabExcessVerticalSpace = false;
		shellGd.grabExcessHorizontalSpace = true;
		shellGd.horizontalAlignment = SWT.FILL;
		grp = new Group(parentControl, SWT.NONE);
		// The port table also has six columns, and each port takes two grid rows. The first row
		// holds its row checkbox and five change boxes, the second its number and five editing
		// widgets, so each change box sits directly above the widget it flags.
		grp.setText("STP " + al.bundle.getString("info.txt142"));
		grp.setLayoutData(shellGd);
		grpGl = new GridLayout();
		grpGl.numColumns = 6;
		grpGl.makeColumnsEqualWidth = false;
		grpGl.marginHeight = 5;
		grpGl.marginWidth = 5;
		grpGl.horizontalSpacing = 0;
		grpGl.verticalSpacing = 0;
		grp.setLayout(grpGl);

		// Header texts follow the order of the per-port widgets after the number column.
		String[] sa = { "No.", al.bundle.getString("global.enable"),
				al.bundle.getString("info.txt161"),
				al.bundle.getString("info.txt672") + "  " + "\n(0 = auto)",
				al.bundle.getString("info.txt584"),
				al.bundle.getString("info.txt585") };

		for (int i = 0; i < sa.length; i++) {
			grpGd = new GridData();
			grpGd.grabExcessVerticalSpace = false;
			grpGd.grabExcessHorizontalSpace = true;
			grpGd.horizontalAlignment = SWT.FILL;

			l = new Label(grp, SWT.NONE);
			l.setText(sa[i]);
			l.setLayoutData(grpGd);
		}

		// All five arrays get portCount slots here and are filled inside the loop below.
		btEnable = new Button[portCount];
		cbPrio = new Combo[portCount];
		txtAdmnPathCost = new Text[portCount];
		cbAdminPtToPt = new Combo[portCount];
		btAdminEdgePort = new Button[portCount];

		// Ports are numbered from 1 on screen but from 0 in device keys, so port 1 reads and
		// writes S0_ENEP2, S0_PP and so on.
		for (int p = 1; p <= portCount; p++) {
			// A final copy of the row index for the listeners, since p changes on each pass.
			final int rowIndex=p-1;
			
			grpGd = new GridData();
			grpGd.horizontalAlignment = SWT.FILL;
			grpGd.grabExcessHorizontalSpace = true;
			selectRow[p-1] = new Button(grp, SWT.CHECK);
			selectRow[p-1].setText(al.bundle.getString("info.txt1145")+"    ");
			selectRow[p-1].setLayoutData(grpGd);
			selectRow[p-1].setBackground(parentControl.getDisplay().getSystemColor(SWT.COLOR_GRAY));
			selectRow[p-1].setForeground(parentControl.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
			for (int j = 0; j < 5; j++) {
				grpGd = new GridData();
				grpGd.horizontalAlignment = SWT.FILL;
				grpGd.grabExcessHorizontalSpace = true;
				selectRowElement[p-1][j] = new Button(grp, SWT.CHECK);
				selectRowElement[p-1][j].setText(al.bundle.getString("info.txt1140")+"    ");
				selectRowElement[p-1][j].setLayoutData(grpGd);
				selectRowElement[p-1][j].setBackground(parentControl.getDisplay().getSystemColor(SWT.COLOR_GRAY));
				selectRowElement[p-1][j].setForeground(parentControl.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));

				// Ticking an element box rebuilds all row boxes and select-all, as the bridge
				// adapter does. Unticking clears only this row's box and select-all, since neither
				// can be fully ticked any more.
				selectRowElement[p-1][j].addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						if (((Button) e.widget).getSelection()) {
							int rowCounter = 0;
							for (Button[] row : selectRowElement) {
								boolean selection = true;
								for (Button button : row) {
									selection = selection
											& button.getSelection();
								}

								selectRow[rowCounter].setSelection(selection);

								rowCounter++;
							}

							boolean selection = true;
							for (Button button : selectRow) {
								selection = selection & button.getSelection();
							}

							selection = selection & btChangeEn.getSelection()
									& btChangeAge.getSelection()
									& btChangeBriPrio.getSelection()
									& btChangeFwdDel.getSelection()
									& btChangeHello.getSelection()
									& btChangeMode.getSelection()
									& btChangeTrHoldCnt.getSelection();

							selectAllParameters[0].setSelection(selection);
						} else {
							selectRow[rowIndex].setSelection(false);
							selectAllParameters[0].setSelection(false);
						}
					}
				});
			}
			
			// Copies the row box state to its five element boxes. setSelection fires no selection
			// events, so the element listeners stay silent and select-all is recomputed here
			// instead.
			selectRow[p-1].addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					for (Button button : selectRowElement[rowIndex]) {
						button.setSelection(selectRow[rowIndex].getSelection());
					}
					
					boolean selection = true;
					for (Button button : selectRow) {
						selection = selection & button.getSelection();
					}

					selection = selection & btChangeEn.getSelection()
							& btChangeAge.getSelection()
							& btChangeBriPrio.getSelection()
							& btChangeFwdDel.getSelection()
							& btChangeHello.getSelection()
							& btChangeMode.getSelection()
							& btChangeTrHoldCnt.getSelection();

					selectAllParameters[0].setSelection(selection);
				}
			});
			
			grpGd = new GridData();
			grpGd.grabExcessVerticalSpace = true;
			grpGd.grabExcessHorizontalSpace = true;
			grpGd.horizontalAlignment = SWT.FILL;
			grpGd.verticalAlignment = GridData.CENTER;
			l = new Label(grp, SWT.CENTER);
			l.setText(p + ".");
			l.setLayoutData(grpGd);

			grpGd = new GridData();
			grpGd.grabExcessHorizontalSpace = true;
			grpGd.horizontalAlignment = GridData.CENTER;
			// fillConfigurationData at the end of the constructor sets these widgets again from
			// the same device.
			btEnable[p - 1] = new Button(grp, SWT.CHECK);
			// Ticked only for the exact string 1; any other stored value leaves the box clear.
			if (masterDevice.getUdpData("B","S" + (p - 1) + "_ENEP2").equals("1")) {
				btEnable[p - 1].setSelection(true);
			}
			btEnable[p - 1].setLayoutData(grpGd);
			selectRowElement[p-1][0].setData("FID", "B");
			selectRowElement[p-1][0].setData("KID",new String[]{"S" + (p - 1)+"_ENEP2"});

			grpGd = new GridData();
			grpGd.grabExcessHorizontalSpace = true;
			grpGd.horizontalAlignment = SWT.FILL;
			cbPrio[p - 1] = new Combo(grp, SWT.READ_ONLY | SWT.BORDER);

			cbPrio[p - 1].setLayoutData(grpGd);
			for (int i = 0; i < 16; i++) {
				// Port priorities 0 to 240 in steps of 16; saveConfiguration stores index times
				// 16, so index 5 is written as 80.
				cbPrio[p - 1].add(String.valueOf(i * 16));
			}

			// indexOf returns -1 when the stored text is not one of the sixteen entries.
			cbPrio[p - 1]
					.select(cbPrio[p - 1].indexOf(masterDevice.getUdpData("B", "S" + (p - 1) + "_PP")));
			selectRowElement[p-1][1].setData("FID", "B");
			selectRowElement[p-1][1].setData("KID",new String[]{"S" + (p - 1)+"_PP"});

			grpGd = new GridData();
			grpGd.grabExcessHorizontalSpace = true;
			grpGd.horizontalAlignment = SWT.FILL;
			grpGd.widthHint = 70;
			txtAdmnPathCost[p - 1] = new Text(grp, SWT.BORDER);
			txtAdmnPathCost[p - 1].setLayoutData(grpGd);
			// The tooltip range matches the apply button's check of 0 to 200000000.
			txtAdmnPathCost[p - 1].setToolTipText("0...200000000");
			txtAdmnPathCost[p - 1].setText(masterDevice.getUdpData("B", "S" + (p - 1) + "_CPC"));
			selectRowElement[p-1][2].setData("FID", "B");
			selectRowElement[p-1][2].setData("KID",new String[]{"S" + (p - 1)+"_CPC"});

			grpGd = new GridData();
			grpGd.grabExcessHorizontalSpace = true;
			grpGd.horizontalAlignment = SWT.FILL;
			cbAdminPtToPt[p - 1] = new Combo(grp, SWT.READ_ONLY | SWT.BORDER);
			cbAdminPtToPt[p - 1].setLayoutData(grpGd);
			cbAdminPtToPt[p - 1].add(al.bundle.getString("info.txt674"));
			cbAdminPtToPt[p - 1].add(al.bundle.getString("info.txt675"));
			cbAdminPtToPt[p - 1].add(al.bundle.getString("info.txt488"));
			// Stored values 0, 1 and 2 select the entry at that index. saveConfiguration writes
			// the selected index back, so list position and stored value must stay in step.
			if (masterDevice.getUdpData("B","S" + (p - 1) + "_PTP0").equals("0")) {
				cbAdminPtToPt[p - 1].select(0);
			} else if (masterDevice.getUdpData("B", "S" + (p - 1) + "_PTP0").equals("1")) {
				cbAdminPtToPt[p - 1].select(1);
			} else if (masterDevice.getUdpData("B", "S" + (p - 1) + "_PTP0").equals("2")) {
				cbAdminPtToPt[p - 1].select(2);
			}
			selectRowElement[p-1][3].setData("FID", "B");
			selectRowElement[p-1][3].setData("KID",new String[]{"S" + (p - 1)+"_PTP0"});

			grpGd = new GridData();
			grpGd.grabExcessHorizontalSpace = true;
			grpGd.horizontalAlignment = GridData.CENTER;
			btAdminEdgePort[p - 1] = new Button(grp, SWT.CHECK);
			if (masterDevice.getUdpData("B", "S" + (p - 1) + "_ENEP0").equals("1")) {
				btAdminEdgePort[p - 1].setSelection(true);
			}
			btAdminEdgePort[p - 1].setLayoutData(grpGd);
			selectRowElement[p-1][4].setData("FID", "B");
			selectRowElement[p-1][4].setData("KID",new String[]{"S" + (p - 1)+"_ENEP0"});
		}
		// Packing before setContent gives the inner composite its preferred size, which the
		// scrolled composite then scrolls over.
		parentControl.pack();
		
		sc.setContent(parentControl);
		sc.getVerticalBar().setIncrement(sc.getVerticalBar().getIncrement()*3);
		
		sc.addListener(SWT.Activate, new Listener() {
		    @Override
		    public void handleEvent(Event e) {
		        ScrolledComposite sc = (ScrolledComposite)e.widget;
		        sc.setFocus();
		    }
		});

		Composite panelAction = new Composite(mainControl, SWT.NONE);
		panelAction.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		panelAction.setLayout(new GridLayout(1, true));
		
		l=new Label(panelAction, SWT.SEPARATOR|SWT.HORIZONTAL);
		l.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
		
		selectAllParameters[0] = new Button(panelAction, SWT.CHECK);
		selectAllParameters[0].setText(al.bundle.getString("info.txt1146"));
		selectAllParameters[0].setForeground(parentControl.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
		selectAllParameters[0].setLayoutData(new GridData(GridData.CENTER,GridData.CENTER,false,false));
		// Ticks or unticks every bridge change box, row element and row box at once; these
		// setSelection calls fire no events, so no other listener runs.
		selectAllParameters[0].addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				
				btChangeEn.setSelection(((Button) e.widget).getSelection());
				btChangeAge.setSelection(((Button) e.widget).getSelection());
				btChangeBriPrio.setSelection(((Button) e.widget).getSelection());
				btChangeFwdDel.setSelection(((Button) e.widget).getSelection());
				btChangeHello.setSelection(((Button) e.widget).getSelection());
				btChangeMode.setSelection(((Button) e.widget).getSelection());
				btChangeTrHoldCnt.setSelection(((Button) e.widget).getSelection());
				
				for(Button[]array:selectRowElement){
					for(Button button:array){
						button.setSelection(((Button) e.widget).getSelection());
					}
				}
				
				for (Button button : selectRow) {
					button.setSelection(((Button) e.widget).getSelection());
				}
			}
		});
		
		l=new Label(panelAction, SWT.SEPARATOR|SWT.HORIZONTAL);
		l.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
		
		// Same seven boxes, in the same order, that the constructor's listeners build inline.
		btChangeAdditional = new Button[] { btChangeEn, btChangeMode, btChangeAge, btChangeBriPrio,
				btChangeFwdDel, btChangeHello, btChangeTrHoldCnt};
		Composite c = new Composite(panelAction, SWT.NONE);
		c.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, false, false));
		// Two columns when only the clear and restore buttons exist, three when the apply button
		// is added below.
		c.setLayout(new GridLayout(disablePanelActions ? 2 : 3, true));
		
		Button clearConfigurationButton= new Button(c, SWT.PUSH);
		clearConfigurationButton.setText(al.bundle.getString("info.txt721"));
		clearConfigurationButton.setLayoutData(new GridData(SWT.FILL,GridData.CENTER,true,false));
		clearConfigurationButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Resets the widgets to fixed defaults, then unticks select-all and fires its
				// listener by hand, which unticks every change box too.
				clearConfigurationData(masterDevice,portCount);
				selectAllParameters[0].setSelection(false);
				selectAllParameters[0].notifyListeners(SWT.Selection, null);
			}
		});
		
		Button orginalConfigurationButton= new Button(c, SWT.PUSH);
		orginalConfigurationButton.setText(al.bundle.getString("info.txt1141"));
		orginalConfigurationButton.setLayoutData(new GridData(SWT.FILL,GridData.CENTER,true,false));
		orginalConfigurationButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Reloads the widgets from the original device but leaves the change boxes as they
				// are.
				fillConfigurationData(orginalDevice,portCount);
			}
		});
		
		if (!disablePanelActions) {
			Button applyChangesButton = new Button(c, SWT.PUSH);
			applyChangesButton.setText(al.bundle.getString("info.txt1142"));
			applyChangesButton.setLayoutData(new GridData(SWT.FILL,GridData.CENTER,true,false));
			applyChangesButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// Any bridge value out of range sets test to false. Path costs are parsed only
					// once all bridge values pass. Example: a hello time of 12 fails, the costs
					// are skipped and the error box is shown.
					boolean test=true;
					try{
						if (Integer.parseInt(txtBrHello.getText()) > 10|| Integer.parseInt(txtBrHello.getText()) < 1)
							test=false;
						if (Integer.parseInt(txtBrMaxA.getText()) > 40|| Integer.parseInt(txtBrMaxA.getText()) < 6)
							test=false;
						if (Integer.parseInt(txtBrFwDel.getText()) > 30 || Integer.parseInt(txtBrFwDel.getText()) < 4)
							test=false;
						if (Integer.parseInt(txtTrHoldC.getText()) > 10 || Integer.parseInt(txtTrHoldC.getText()) < 1)
							test=false;
						if(test){
							for (int i = 0; i < txtAdmnPathCost.length; i++) {
								if (Integer.parseInt(txtAdmnPathCost[i].getText()) > 200000000 || Integer.parseInt(txtAdmnPathCost[i].getText()) < 0) {
									test=false;
									break;
								
								}
							}
						}
					}catch(NumberFormatException nfe){
						// Integer.parseInt throws for empty text, non-digits and values beyond the
						// int range, so each of these counts as invalid.
						test=false;
					}
	
					if(!test){
						MessageBox mb = new MessageBox(parentControl.getShell(), SWT.ICON_ERROR);
						mb.setText(al.bundle.getString("global.error"));
						mb.setMessage("1 <= Bridge hello time <= 10\n6 <= Bridge max. age <= 40\n4 <= Bridge forward delay <= 30\n1 <= Transmit hold count <= 10\n0 <= Admin path cost (0 = auto) <= 200000000\n");
						mb.open();
					}else{
						// Nothing is saved or sent unless at least one change box is ticked;
						// otherwise a warning is shown.
						if (anyChangesSelected(new Button[] { btChangeEn,btChangeMode, btChangeAge, btChangeBriPrio,
								btChangeFwdDel, btChangeHello, btChangeTrHoldCnt}, selectRowElement)) {
							// The change map and device data are written before the sender is
							// created, so it is constructed with the updated objects.
							saveChangesMap(panelName, new Button[] { btChangeEn,btChangeMode, btChangeAge, btChangeBriPrio,
									btChangeFwdDel, btChangeHello, btChangeTrHoldCnt}, selectRowElement,masterConfigurationChanges);
							saveConfiguration(masterDevice);
							new SwitchMasterConfigurationSender(parentControl.getShell(), panelName,masterDevice, masterConfigurationChanges);
						}else{
							MessageBox mb = new MessageBox(parentControl.getShell(), SWT.ICON_WARNING);
							mb.setText(al.bundle.getString("info.txt1061"));
							mb.setMessage(al.bundle.getString("info.txt1129"));
							mb.open();
						}
					}
				}
			});
		}
		
		// Data loading and restoring the change flags run last, once every widget and select-all
		// exist, because the restored ticks fire listeners that use them.
		fillConfigurationData(masterDevice, portCount);
		fillChangesMap(panelName, new Button[] { btChangeEn,btChangeMode, btChangeAge, btChangeBriPrio,
				btChangeFwdDel, btChangeHello, btChangeTrHoldCnt}, selectRowElement,masterConfigurationChanges);
		
		// On disposal the tab image shows whether any change is still ticked, and the change flags
		// and widget values are saved into the shared map and device, so edits remain after the
		// panel is gone.
		parentControl.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				// When mainControl has no live TabItem under key TabItem, the image update is
				// skipped and only the saving runs.
				TabItem tabItem = (TabItem) mainControl.getData("TabItem");
				if (tabItem != null && !tabItem.isDisposed()) {
					if (anyChangesSelected(new Button[] { btChangeEn,
							btChangeMode, btChangeAge, btChangeBriPrio,
							btChangeFwdDel, btChangeHello, btChangeTrHoldCnt},
							selectRowElement)) {
						tabItem.setImage(SwitchMasterConfigurationEditor.update_indicator);
					} else {
						tabItem.setImage(SwitchMasterConfigurationEditor.update_indicator_disabled);
					}
				}
				saveChangesMap(panelName, new Button[] { btChangeEn,
						btChangeMode, btChangeAge, btChangeBriPrio,
						btChangeFwdDel, btChangeHello, btChangeTrHoldCnt},
						selectRowElement, masterConfigurationChanges);
				saveConfiguration(masterDevice);
			}
		});	
	}

	/**
	 * Returns true as soon as one row element or one given bridge box is ticked. The labeled break
	 * leaves both loops on the first hit, and the bridge boxes are checked only when no row
	 * element was. Row boxes in selectRow are not consulted, since they only mirror their
	 * elements.
	 */
	private boolean anyChangesSelected(Button[] btChangeAdd,Button[][]selectRowElement){
		boolean change = false;
		mainLoop:
		for (Button[] array:selectRowElement) {
			for (Button button : array) {
				if (button.getSelection()) {
					change = true;
					break mainLoop;
				}
			}
		}
		if (!change) {
			for (Button button : btChangeAdd) {
				if (button.getSelection()) {
					change = true;
					break;
				}
			}
		}
		return change;
	}
	
	
	/**
	 * Restores ticked change boxes from the shared map: a box is ticked when any of its KID keys
	 * is true under this panel and its FID. If the panel has no entry, nothing changes. Firing
	 * Selection after each tick lets the listeners rebuild the row and select-all boxes.
	 */
	private void fillChangesMap(String panelName,Button[]btChangeAdd,Button[][] selectRowElement,HashMap<String,HashMap<String,HashMap<String,Boolean>>>masterConfigurationChanges){
		HashMap<String,HashMap<String,Boolean>> panelChanges=null;
		if (masterConfigurationChanges.containsKey(panelName)) {
			panelChanges=masterConfigurationChanges.get(panelName);
		}
		
		if(panelChanges!=null){
			for (Button[] buttonArray : selectRowElement) {
				for (Button button : buttonArray) {
					String fid = (String)button.getData("FID");
					String[] kid = (String[]) button.getData("KID");
					if(fid!=null && kid!=null && kid.length>0 && panelChanges.containsKey(fid)){
						HashMap<String, Boolean> frameChanges = panelChanges.get(fid); 
						for(String key:kid){
							// The containsKey check guards the unboxing of get; a key stored as
							// false leaves the box as it is.
							if (frameChanges.containsKey(key)&&frameChanges.get(key)) {
								button.setSelection(true);
								button.notifyListeners(SWT.Selection, null);
							}
						}
					}
				}
			}
			for (Button button : btChangeAdd) {
				String fid = (String)button.getData("FID");
				String[] kid = (String[]) button.getData("KID");
				if(fid!=null && kid!=null && kid.length>0 && panelChanges.containsKey(fid)){
					HashMap<String, Boolean> frameChanges = panelChanges.get(fid); 
					for(String key:kid){
						if (frameChanges.containsKey(key)&&frameChanges.get(key)) {
							button.setSelection(true);
							button.notifyListeners(SWT.Selection, null);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Copies one device's values into the widgets. It is used at startup with the master device
	 * and by the restore button with the original one.
	 */
	private void fillConfigurationData(DeviceObject device,int portCount){
		// The enable box is cleared first and ticked only in two cases. With EN6 equal to 0, it is
		// ticked when EN0 is anything but 0. With EN6 equal to 1, it is ticked when EN4 is also 1.
		// Any other EN6 value leaves it clear. Example: EN6 0 and EN0 2 gives a ticked box.
		btEn.setSelection(false);
		if(device.getUdpData("B", "EN6").equals("0")){
			
			if(device.getUdpData("B", "EN0").equals("0")){
				
			}else{
				btEn.setSelection(true);
			}
			
		}else{
			if (device.getUdpData("B", "EN6").equals("1")&&device.getUdpData("B", "EN4").equals("1")) {
				btEn.setSelection(true);
			}
			
		}
		// A mode value other than "1" or "2" leaves the radios' current state untouched.
		if (device.getUdpData("B", "EN0").equals("1")) {
			// Radios changed by setSelection do not clear each other, so the other one is unticked
			// explicitly.
			btModeSTP.setSelection(true);
			btModeRSTP.setSelection(false);
		} 
		if (device.getUdpData("B", "EN0").equals("2")) {
			btModeRSTP.setSelection(true);
			btModeSTP.setSelection(false);
		}
		
		// As in the constructor, priority text missing from the list gives index -1.
		cbBrPrio.select(cbBrPrio.indexOf(device.getUdpData("B", "BP")));
		txtBrHello.setText(device.getUdpData("B", "BHT"));
		txtBrMaxA.setText(device.getUdpData("B", "BMA"));
		txtBrFwDel.setText(device.getUdpData("B", "BFD"));
		txtTrHoldC.setText(device.getUdpData("B", "THC"));
		
		// Unlike the constructor, these boxes are set to false as well as true, so loading another
		// device clears ticks left from earlier data.
		for (int p = 1; p <= portCount; p++) {
			btEnable[p - 1].setSelection(device.getUdpData("B", "S" + (p - 1) + "_ENEP2").equals("1"));
			
			cbPrio[p - 1].select(cbPrio[p - 1].indexOf(device.getUdpData("B", "S" + (p - 1) + "_PP")));
			
			txtAdmnPathCost[p - 1].setText(device.getUdpData("B", "S" + (p - 1) + "_CPC"));
			
			if (device.getUdpData("B", "S" + (p - 1) + "_PTP0").equals("0")) {
				cbAdminPtToPt[p - 1].select(0);
			} else if (device.getUdpData("B", "S" + (p - 1) + "_PTP0").equals("1")) {
				cbAdminPtToPt[p - 1].select(1);
			} else if (device.getUdpData("B", "S" + (p - 1) + "_PTP0").equals("2")) {
				cbAdminPtToPt[p - 1].select(2);
			}

			btAdminEdgePort[p - 1].setSelection(device.getUdpData("B", "S" + (p - 1) + "_ENEP0").equals("1"));
		}
	}
	
	/**
	 * Puts fixed defaults in the widgets: bridge fields at the low end of their ranges (1, 6, 4,
	 * 1), priorities and point-to-point at index 0, path costs at 0 and the boxes shown cleared.
	 * Nothing reaches the device until saveConfiguration runs.
	 */
	private void clearConfigurationData(DeviceObject device,int portCount){
		btEn.setSelection(false);
		btModeSTP.setSelection(true);
		cbBrPrio.select(0);txtBrHello.setText("1");txtBrMaxA.setText("6");txtBrFwDel.setText("4");txtTrHoldC.setText("1");
		for (int p = 1; p <= portCount; p++) {
			btEnable[p - 1].setSelection(false);
			cbPrio[p - 1].select(0);
			txtAdmnPathCost[p - 1].setText("0");
			cbAdminPtToPt[p - 1].select(0);
			btAdminEdgePort[p - 1].setSelection(false);
		}
	}

	/**
	 * For every checkbox carrying FID and KID, removes its keys from the frame map and writes true
	 * back only when ticked. Example: a ticked priority box on port 3 leaves B, S2_PP mapped to
	 * true. Missing panel and frame maps are created, and the shared map is changed in place.
	 */
	private void saveChangesMap(String panelName, Button[] btChangeAdditional,
			Button[][] selectRowElement,
			HashMap<String, HashMap<String, HashMap<String, Boolean>>> masterConfigurationChanges) {
		HashMap<String, HashMap<String, Boolean>> panelChanges = null;
		if (masterConfigurationChanges.containsKey(panelName)) {
			panelChanges = masterConfigurationChanges.get(panelName);
		} else {
			panelChanges = new HashMap<String, HashMap<String, Boolean>>();
			masterConfigurationChanges.put(panelName, panelChanges);
		}

		for (Button[] buttonArray : selectRowElement) {
			for (Button button : buttonArray) {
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

		for (Button button : btChangeAdditional) {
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
	 * Writes the widget values into the master device under frame B. Text fields are stored as
	 * typed; combos are stored as index times their step.
	 */
	private void saveConfiguration(DeviceObject masterDevice){
		
		// EN6 as read from the device decides how enable and mode are written. With EN6 0: enabled
		// with STP gives EN0 1 and EN4 1, enabled with RSTP gives EN0 2 and EN4 1, and disabled
		// gives both 0. Enabled with neither radio ticked writes nothing.
		if(masterDevice.getUdpData("B", "EN6").equals("0")){
			if (btEn.getSelection()&&btModeSTP.getSelection()) {
				masterDevice.setDeviceUdpData("B", "EN0", "1");
				masterDevice.setDeviceUdpData("B", "EN4", "1");
			}else if (btEn.getSelection()&&btModeRSTP.getSelection()) {
				masterDevice.setDeviceUdpData("B", "EN0", "2");
				masterDevice.setDeviceUdpData("B", "EN4", "1");
			} 
			if(!btEn.getSelection()){
				masterDevice.setDeviceUdpData("B", "EN0", "0");
				masterDevice.setDeviceUdpData("B", "EN4", "0");
			}
		}else{
			// For any other EN6 value, EN4 follows the enable box and EN0 is 1 when STP is ticked,
			// otherwise 2, whether or not the protocol is enabled.
			masterDevice.setDeviceUdpData("B", "EN4",btEn.getSelection()?"1":"0");
			masterDevice.setDeviceUdpData("B", "EN0",btModeSTP.getSelection()?"1":"2");
		}
		
		// Index 2, for example, is written as 8192.
		masterDevice.setDeviceUdpData("B", "BP", cbBrPrio.getSelectionIndex()*4096+"");
		masterDevice.setDeviceUdpData("B", "BHT", txtBrHello.getText()+"");
		masterDevice.setDeviceUdpData("B", "BMA", txtBrMaxA.getText()+"");
		masterDevice.setDeviceUdpData("B", "BFD", txtBrFwDel.getText()+"");
		masterDevice.setDeviceUdpData("B", "THC", txtTrHoldC.getText()+"");
		
		// Loop index i is the port number minus one, matching the S0, S1 key names used when
		// reading.
		for (int i=0;i<btEnable.length;i++) {
			masterDevice.setDeviceUdpData("B", "S"+i+"_ENEP2",btEnable[i].getSelection()?"1":"0");
			masterDevice.setDeviceUdpData("B", "S"+i+"_ENEP0",btAdminEdgePort[i].getSelection()?"1":"0");
			masterDevice.setDeviceUdpData("B", "S"+i+"_PP", cbPrio[i].getSelectionIndex()*16+"");
			masterDevice.setDeviceUdpData("B", "S"+i+"_CPC", txtAdmnPathCost[i].getText());
			// The point-to-point list index itself is the stored value, 0, 1 or 2.
			masterDevice.setDeviceUdpData("B", "S"+i+"_PTP0",cbAdminPtToPt[i].getSelectionIndex()+"");
		}
	}

	/**
	 * Saves the change flags and widget values through the fields, which reloadPanel may have
	 * replaced.
	 */
	@Override
	public void savePanel() {
		saveChangesMap(panelName, btChangeAdditional, selectRowElement, masterConfigurationChanges);
		saveConfiguration(masterDevice);
	}
	
	/**
	 * Only swaps the device and change map that savePanel uses; the widgets are not refreshed, and
	 * the constructor's listeners keep using the objects passed to the constructor.
	 */
	@Override
	public void reloadPanel(final DeviceObject masterDevice,HashMap<String,HashMap<String,HashMap<String,Boolean>>>masterConfigurationChanges){
		this.masterDevice=masterDevice;
		this.masterConfigurationChanges=masterConfigurationChanges;
	}
}
