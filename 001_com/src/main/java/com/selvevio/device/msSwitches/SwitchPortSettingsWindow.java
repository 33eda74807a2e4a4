/*
 * Builds and opens a modal, scrollable dialog for editing a switch's per-port settings, then
 * writes the chosen values back into the device's UDP data frames and pushes them to the device on
 * a background thread. Values are read from the "M", "U" and "L" frames through getUdpData. The
 * Switch helpers decide, per article number and port, which controls exist, which are enabled and
 * which values they start with. Extra sections appear only for traffic segmentation (PVIDX of at
 * least 2 plus flag SF2_21) and loop protection (flag SF2_23). The send button re-checks those
 * same conditions, so the gates for building and for saving must stay in step. Sending runs in the
 * order U frame, L frame, M frame, with retries and a read-back check, and ends with logged events
 * and a reselected tree node.
 */
package com.selvevio.device.msSwitches;

import com.selvevio.eventManager.EventsConfig;
import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.client_server.client.ClientCommands;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceOperationLogic.DeviceSelvevioUdpGetSetData;
import com.selvevio.eventManager.EventManager;
import com.selvevio.gui.DevicesGuiTree;
import com.selvevio.gui.GuiActions;
import com.selvevio.gui.GuiApplicationMain;
import com.selvevio.gui.GuiDisplay;
import com.selvevio.gui.MsgBox;
import com.selvevio.log.NmpLogManager;
import com.selvevio.tools.energyManager.EnergyManager;

import org.apache.commons.lang.ArrayUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Has no fields: all widget references live in local arrays that the anonymous listeners capture,
 * so each call builds a separate, independent window.
 */
public class SwitchPortSettingsWindow {

	/**
	 * Returns right after shell.open(), because SWT's open does not block; later work happens only
	 * in the listeners. If the article number yields zero ports, nothing is created and the method
	 * simply returns.
	 */
	public void displayPortSettingsWindow(Shell parentShell, final DeviceObject device) {

		Button btSend, btClose;
		GridLayout grpPortLayout, actionGl, shellGl;
		GridData grpGd, gd, actionGd, shellGd;
		Group grpPort;
		Label l;

		int portNo;
		Button[] autoNegSettingsButton;
		Combo[] speedCombo;
		Combo[] duplexCombo;
		Combo[] flowCtrl;
		Button[] autoMdiSettingsButton;
		Combo[] mdiMdixSettingsCombo;
		Button[] fefSettingsButton;
		Combo[] portRoleCombo;
		Button[] statusSettingsButton;
		Text[] aliasText;
		Button[] advertiseGigabitSettingsButton;
		Button[][] tsSettingsButton;
		Button[] loopProtctionEnPortBt;
		Button[] enLoopProtectionBt;
		Text[] testIntervalTxt;

		// ARTNO picks the port count and every per-port capability check. SREV is searched for
		// "5313" to choose the alias length and is also passed to the gigabit-advertise enable
		// check.
		String deviceArtNo = device.getUdpData("M", "ARTNO");
		String deviceVersion = device.getUdpData("M", "SREV");

		// get nr. of ports
		int nrOfPorts = Switch.getPortCount(deviceArtNo);

		// get PVIDX value
		String tmpIndex = (device.checkDeviceUdpDataFrame("U")) ? device.getUdpData("U", "PVIDX") : "0";
		// Stays 0 when there is no "U" frame (tmpIndex is then "0") or when PVIDX does not parse
		// as an integer. pvidx gates the alias length (0 versus non-zero), the port-role combo (3
		// or more) and traffic segmentation (2 or more).
		int pvidx = 0;
		try {
			pvidx = Integer.parseInt(tmpIndex);
		} catch (Exception e1) {
			// nothing to do
		}

		// get PVIDX value for use in inner class
		final int finalPvidx = pvidx;

		// continue if we have more than 0 ports
		if (nrOfPorts > 0) {
			final ApplicationLogic al = ApplicationLogic.getApplicationLogicInstance();
			// APPLICATION_MODAL blocks input to the other windows of the application until this
			// shell closes. The shell is a child of parentShell and reuses its icon.
			final Shell shell = new Shell(parentShell, SWT.APPLICATION_MODAL | SWT.SHELL_TRIM);
			shell.setText(al.bundle.getString("info.txt142") + " - "
					+ device.getDeviceAddress());
			shell.setImage(parentShell.getImage());
			shellGl = new GridLayout();
			shellGl.numColumns = 1;
			shellGl.marginHeight = 5;
			shellGl.marginWidth = 5;
			shellGl.horizontalSpacing = 5;
			shell.setLayout(shellGl);

			shellGd = new GridData();
			shellGd.grabExcessHorizontalSpace = true;
			shellGd.horizontalAlignment = GridData.FILL;
			shellGd.grabExcessVerticalSpace = true;
			shellGd.verticalAlignment = GridData.FILL;
			
			// The settings composite can grow wide (12 columns) and tall (one row per port, plus
			// the optional groups), so it sits in a scrolled container.
			final ScrolledComposite sc = new ScrolledComposite(shell, SWT.H_SCROLL | SWT.V_SCROLL);
			sc.setLayoutData(shellGd);
			
			Composite parent = new Composite(sc, SWT.NONE);
			parent.setLayout(new GridLayout(1, true));
	
			// create port settings group
			grpPort = new Group(parent, SWT.NONE);
			grpPort.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
			grpPortLayout = new GridLayout();
			// Twelve columns match both the header row and each port row. The eleven header labels
			// fill twelve cells because the MDI/MDIX header spans two of them.
			grpPortLayout.numColumns = 12;
			grpPortLayout.makeColumnsEqualWidth = false;
			grpPortLayout.horizontalSpacing = 10;
			grpPortLayout.verticalSpacing = 8;
			grpPort.setLayout(grpPortLayout);

			// Header order must follow the order in which controls are added per port: port,
			// alias, status, autonegotiation, advertise, speed, duplex, flow control, MDI/MDIX
			// (auto checkbox plus combo), FEF and role.
			String[] labels = new String[] { al.bundle.getString("info.txt151"), al.bundle.getString("info.txt243"), 
					al.bundle.getString("global.enable"), al.bundle.getString("info.txt107"), 
					al.bundle.getString("info.txt261"), al.bundle.getString("info.txt105"), al.bundle.getString("info.txt106"), 
					al.bundle.getString("info.txt260"), "MDI/MDIX", "FEF", "Port Role" };
			for (int i = 0; i < labels.length; i++) {
				grpGd = new GridData();
				grpGd.grabExcessHorizontalSpace = true;
				grpGd.horizontalAlignment = GridData.CENTER;
				// Index 8 is the "MDI/MDIX" label. It spans two columns so that it sits above both
				// the autoMdi checkbox and the MDI combo.
				if (i == 8) {
					grpGd.horizontalSpan = 2;
				}
				l = new Label(grpPort, 0);
				l.setText(labels[i]);
				l.setLayoutData(grpGd);
			}

			grpGd = new GridData();
			grpGd.grabExcessHorizontalSpace = true;
			grpGd.horizontalAlignment = GridData.FILL;
			grpGd.horizontalSpan = 12;
			// The separator spans all 12 columns, so it takes a full row on its own and the first
			// port row starts on a new line.
			l = new Label(grpPort, SWT.HORIZONTAL | SWT.SEPARATOR | SWT.SHADOW_OUT);
			l.setLayoutData(grpGd);

			// per-port settings controls
			aliasText = new Text[nrOfPorts];
			// Every array has one slot per port and is indexed with portNo - 1. The send listener
			// reads these same slots later.
			statusSettingsButton = new Button[nrOfPorts];
			autoNegSettingsButton = new Button[nrOfPorts];
			advertiseGigabitSettingsButton = new Button[nrOfPorts];
			speedCombo = new Combo[nrOfPorts];
			duplexCombo = new Combo[nrOfPorts];
			flowCtrl = new Combo[nrOfPorts];
			autoMdiSettingsButton = new Button[nrOfPorts];
			mdiMdixSettingsCombo = new Combo[nrOfPorts];
			fefSettingsButton = new Button[nrOfPorts];
			portRoleCombo = new Combo[nrOfPorts];

			// Each iteration adds exactly 12 widgets to grpPort, filling one grid row. Adding or
			// removing a widget here would shift every later row out of its column.
			for (portNo = 1; portNo <= nrOfPorts; portNo++) {

				// create port number
				grpGd = new GridData();
				l = new Label(grpPort, 0);
				// The label shows the one-based port number followed by its connector type in
				// brackets, for example "3 [" + connector + "]".
				l.setText(portNo + " [" + Switch.getPortConnector(deviceArtNo, portNo) + "]");
				l.setLayoutData(grpGd);

				// port alias textbox
				grpGd = new GridData();
				grpGd.widthHint = 130;
				aliasText[portNo - 1] = new Text(grpPort, SWT.BORDER);
				// The alias limit is 21 characters when PVIDX is 0 or the SREV string contains
				// "5313", and 43 otherwise. For example, PVIDX 2 with a different revision allows
				// 43 characters.
				aliasText[portNo - 1].setTextLimit(pvidx == 0 || deviceVersion.indexOf("5313") != -1 ? 21 : 43);
				aliasText[portNo - 1].setLayoutData(grpGd);
				aliasText[portNo - 1].setText(Switch.getPortAlias_Settings(device, portNo));
				// A disabled alias field is skipped when saving, so its device value is left
				// untouched.
				aliasText[portNo - 1].setEnabled(Switch.enablePortAliasText(device));

				// status checkbox
				grpGd = new GridData();
				statusSettingsButton[portNo - 1] = new Button(grpPort, SWT.CHECK);
				statusSettingsButton[portNo - 1].setText(al.bundle.getString("global.enable"));
				statusSettingsButton[portNo - 1].setLayoutData(grpGd);
				statusSettingsButton[portNo - 1].setSelection(Switch.getPortStatus_Settings(device, deviceArtNo, portNo));
				// As with the other checkboxes, a disabled status button keeps its displayed state
				// but is not written back on send.
				statusSettingsButton[portNo - 1].setEnabled(Switch.enablePortStatusButton(deviceArtNo, portNo));

				// autonegotiation checkbox
				grpGd = new GridData();
				autoNegSettingsButton[portNo - 1] = new Button(grpPort, SWT.CHECK);
				autoNegSettingsButton[portNo - 1].setText(al.bundle.getString("global.enable"));
				autoNegSettingsButton[portNo - 1].setLayoutData(grpGd);

				// disable autonegotiation only if the port type doesn't allow it and 1000 Mbit is not offered
				if (!Switch.enablePortAutonegotiationButton(deviceArtNo, portNo) && !ArrayUtils.contains(Switch.getPortSpeed(deviceArtNo, portNo, device), "1000")) {
					autoNegSettingsButton[portNo - 1].setSelection(false);
					autoNegSettingsButton[portNo - 1].setEnabled(false);
				} else  {
					autoNegSettingsButton[portNo - 1].setSelection(Switch.getPortAutoNegotiation_Settings(device, deviceArtNo, portNo));
					autoNegSettingsButton[portNo - 1].setEnabled(true);
				}

				// advertise gigabit checkbox
				grpGd = new GridData();
				grpGd.horizontalAlignment = GridData.CENTER;
				advertiseGigabitSettingsButton[portNo - 1] = new Button(grpPort, SWT.CHECK);
				advertiseGigabitSettingsButton[portNo - 1].setText(al.bundle.getString("info.txt668"));
				advertiseGigabitSettingsButton[portNo - 1].setLayoutData(grpGd);
				advertiseGigabitSettingsButton[portNo - 1].setSelection(Switch.getPortAdvertiseGigabit_Settings(device, portNo));
				// Enabling depends on the device, the article number, the port and SREV. Only
				// enabled gigabit checkboxes are saved, and only they count in the reduced-speed
				// check on send.
				advertiseGigabitSettingsButton[portNo - 1].setEnabled(Switch.enablePortAdvertiseGigabitButton(device, deviceArtNo, portNo, deviceVersion));
				
				// linkspeed combo
				grpGd = new GridData();
				grpGd.widthHint = 60;
				speedCombo[portNo - 1] = new Combo(grpPort, SWT.READ_ONLY | SWT.BORDER);
				speedCombo[portNo - 1].setLayoutData(grpGd);
				speedCombo[portNo - 1].setItems(Switch.getPortSpeed(deviceArtNo, portNo, device));
				// Selects the stored speed when it appears in the item list, and falls back to
				// index 0 otherwise. The lookup is evaluated twice: once for the test and once for
				// the index.
				speedCombo[portNo - 1]
						.select(speedCombo[portNo - 1]
								.indexOf(Switch.getPortSpeed_Settings(
										device, deviceArtNo, portNo)) != -1 ? speedCombo[portNo - 1]
								.indexOf(Switch.getPortSpeed_Settings(
										device, deviceArtNo, portNo)) : 0);
				// Disabled when the port type forbids speed changes. Otherwise, if autonegotiation
				// is editable, the combo is enabled only while autonegotiation is unchecked; if it
				// is not editable, the combo stays enabled. Example: allowed type with
				// autonegotiation enabled and checked gives a disabled combo.
				speedCombo[portNo - 1].setEnabled((Switch.enablePortSpeedCombo(deviceArtNo, portNo)) ? ((autoNegSettingsButton[portNo - 1].isEnabled()) ? !autoNegSettingsButton[portNo - 1].getSelection() : true) : false);

				// duplex combo
				grpGd = new GridData();
				grpGd.widthHint = 60;
				duplexCombo[portNo - 1] = new Combo(grpPort, SWT.READ_ONLY | SWT.BORDER);
				duplexCombo[portNo - 1].setLayoutData(grpGd);
				duplexCombo[portNo - 1].setItems(new String[] { "HDX", "FDX" });
				// Index 0 is "HDX" and index 1 is "FDX". An unknown stored value falls back to
				// HDX, and the index is later written as "0" or "1".
				duplexCombo[portNo - 1].select(duplexCombo[portNo - 1].indexOf(Switch.getPortDuplex_Settings(device, deviceArtNo, portNo)) != -1 ? duplexCombo[portNo - 1].indexOf(Switch.getPortDuplex_Settings(device, deviceArtNo, portNo)) : 0);
				duplexCombo[portNo - 1].setEnabled((Switch.enablePortDuplexCombo(deviceArtNo, portNo)) ? ((autoNegSettingsButton[portNo - 1].isEnabled()) ? !autoNegSettingsButton[portNo - 1].getSelection() : true) : false);

				// listen to events for autonegotiation button, it disables/enables the linkspeed and duplex combos

				final int portNoFin = portNo;

				// Recomputes the speed and duplex enable state on every toggle, so that a manual
				// speed or duplex is possible only while autonegotiation is off and the port type
				// allows it.
				autoNegSettingsButton[portNo - 1]
						.addSelectionListener(new SelectionAdapter() {
							public void widgetSelected(SelectionEvent e) {
								speedCombo[portNoFin - 1].setEnabled(!autoNegSettingsButton[portNoFin - 1]
												.getSelection() & Switch.enablePortSpeedCombo(deviceArtNo, portNoFin));

								duplexCombo[portNoFin - 1].setEnabled(!autoNegSettingsButton[portNoFin - 1]
												.getSelection() & Switch.enablePortDuplexCombo(deviceArtNo, portNoFin));
							}
						});

				// flow control combo
				grpGd = new GridData();
				grpGd.horizontalAlignment = GridData.CENTER;
				flowCtrl[portNo - 1] = new Combo(grpPort, SWT.READ_ONLY | SWT.BORDER);
				flowCtrl[portNo - 1].setLayoutData(grpGd);
				flowCtrl[portNo - 1].setItems(new String[] {
						al.bundle.getString("info.txt668"),
						al.bundle.getString("info.txt669") });
				
				// When flow control is unsupported the combo is emptied and disabled. The save
				// step also checks isEnabled, so an empty combo never produces a value.
				if (Switch.enablePortFlowCtrlCombo(device)) {
					flowCtrl[portNo - 1].select(Switch.getPortFlowCtrl_Settings(device, deviceArtNo, portNo));
					flowCtrl[portNo - 1].setEnabled(true);
				} else {
					flowCtrl[portNo-1].removeAll();
					flowCtrl[portNo-1].setEnabled(false);
				}

				// autoMdi checkbox
				grpGd = new GridData();
				autoMdiSettingsButton[portNo - 1] = new Button(grpPort, SWT.CHECK);
				autoMdiSettingsButton[portNo - 1].setText(al.bundle
						.getString("global.enable"));
				autoMdiSettingsButton[portNo - 1].setLayoutData(grpGd);
				// An unsupported port gets an unchecked, disabled checkbox. The matching MDI combo
				// below is then emptied and disabled by the same check.
				if (Switch.enablePortAutoMdiButtonAndCombo(deviceArtNo, portNo)) {
					autoMdiSettingsButton[portNo - 1].setSelection(Switch.getPortAutoMdi_Settings(device, deviceArtNo, portNo));
					autoMdiSettingsButton[portNo - 1].setEnabled(true);
				} else {
					autoMdiSettingsButton[portNo - 1].setSelection(false);
					autoMdiSettingsButton[portNo - 1].setEnabled(false);
				}

				// mdi combo
				grpGd = new GridData();
				grpGd.widthHint = 65;
				mdiMdixSettingsCombo[portNo - 1] = new Combo(grpPort,
						SWT.READ_ONLY | SWT.BORDER);
				mdiMdixSettingsCombo[portNo - 1].setLayoutData(grpGd);
				mdiMdixSettingsCombo[portNo - 1]
						.setItems(new String[] { "MDI", "MDIX" });
				if (Switch.enablePortAutoMdiButtonAndCombo(deviceArtNo, portNo)) {
					mdiMdixSettingsCombo[portNo - 1]
							.select(mdiMdixSettingsCombo[portNo - 1]
									.indexOf(Switch
											.getPortMdiMdix_Settings(device,
													deviceArtNo, portNo)) != -1 ? mdiMdixSettingsCombo[portNo - 1]
									.indexOf(Switch
											.getPortMdiMdix_Settings(device,
													deviceArtNo, portNo))
									: 0);
					// A fixed MDI/MDIX choice can be edited only while automatic crossover is off.
					mdiMdixSettingsCombo[portNo - 1]
							.setEnabled(!autoMdiSettingsButton[portNo - 1]
									.getSelection());
				} else {
					mdiMdixSettingsCombo[portNo - 1].removeAll();
					mdiMdixSettingsCombo[portNo - 1].setEnabled(false);
				}

				// listen to events for autoMdi button
				autoMdiSettingsButton[portNo - 1]
						.addSelectionListener(new SelectionAdapter() {
							// The & operator evaluates both sides, so the capability check runs on
							// every toggle. The combo stays disabled for unsupported ports even if
							// the checkbox were somehow toggled.
							public void widgetSelected(SelectionEvent e) {
								mdiMdixSettingsCombo[portNoFin - 1]
										.setEnabled(!autoMdiSettingsButton[portNoFin - 1]
												.getSelection()
												& Switch.enablePortAutoMdiButtonAndCombo(deviceArtNo, portNoFin));
							}
						});

				// fef checkbox
				grpGd = new GridData();
				grpGd.horizontalAlignment = GridData.CENTER;
				fefSettingsButton[portNo - 1] = new Button(grpPort, SWT.CHECK);
				fefSettingsButton[portNo - 1].setLayoutData(grpGd);
				// This checkbox has no text: its column header "FEF" labels it.
				fefSettingsButton[portNo - 1].setSelection(Switch.getPortFef_Settings(device, portNo));
				fefSettingsButton[portNo - 1].setEnabled(Switch.enablePortFefButton(device, deviceArtNo, portNo));

				// portRole combo
				grpGd = new GridData();
				grpGd.horizontalAlignment = GridData.CENTER;
				portRoleCombo[portNo - 1] = new Combo(grpPort, SWT.READ_ONLY | SWT.BORDER);
				portRoleCombo[portNo - 1].setLayoutData(grpGd);
				portRoleCombo[portNo - 1].setItems(new String[] { "User", "Network"});
						
				// The role comes from two flags: PR<port>_0 equal to "1" means User (index 0), and
				// PR<port>_1 equal to "1" means Network (index 1). If neither is "1", User is
				// selected. Example: for port 4 with PR4_1 = "1" and PR4_0 = "0", Network is
				// selected.
				if (device.checkDeviceUdpDataFrame("U") && pvidx >= 3) {
					// enable combo and set current selection
					if (device.getUdpData("U", "PR" + portNo + "_" + 0).equals("1")) {
						portRoleCombo[portNo - 1].select(0);
					} else if (device.getUdpData("U", "PR" + portNo + "_" + 1).equals("1")) {
						portRoleCombo[portNo - 1].select(1);
					} else {
						portRoleCombo[portNo -1].select(0);
					}
					portRoleCombo[portNo-1].setEnabled(true);
				} else {
					portRoleCombo[portNo-1].removeAll();
					portRoleCombo[portNo-1].setEnabled(false);
				}
			}

			// Packs the port group to its preferred size before the optional groups are added
			// beneath it.
			grpPort.pack();

			/* ************************************************************************************* */
			/* create sub group for traffic segmentation */
			
			tsSettingsButton = new Button[nrOfPorts][nrOfPorts];
			
			// devices with PVIDX >= 2 and feature flag SF2_21 can group the ports to traffic segmentation groups
			if (device.checkDeviceUdpDataFrame("U") && pvidx >= 2 && 
					device.checkDeviceUdpDataFrame("L") && device.getUdpData("L", "SF2_21").equals("1")) {
				// Reuses the grpPort variable for a second group. The port settings group stays
				// attached to parent.
				grpPort = new Group(parent, SWT.NONE);
				grpPort.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
				grpPort.setText(al.bundle.getString("portSettings.traficSegmentation"));
				grpPortLayout = new GridLayout();

				// One column holds the source-port label, followed by one checkbox per destination
				// port. Example: 8 ports give 9 columns.
				grpPortLayout.numColumns = nrOfPorts + 1;
				grpPortLayout.makeColumnsEqualWidth = true;
				grpPortLayout.horizontalSpacing = 10;
				grpPortLayout.verticalSpacing = 8;
				grpPort.setLayout(grpPortLayout);
				
				l = new Label(grpPort, SWT.NONE);
				l.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, true, false));
				l.setText(al.bundle.getString("info.txt151"));
				
				l = new Label(grpPort, SWT.NONE);
				l.setLayoutData(new GridData(GridData.CENTER, SWT.BEGINNING, true, false, nrOfPorts, 1));
				l.setText(al.bundle.getString("portSettings.selectedDestinationPorts"));
				
				// Row i is the one-based source port and column j is the one-based destination
				// port; column j = 0 holds the row label. The checkbox for source i and
				// destination j is stored at [i-1][j-1].
				for ( int i = 1; i <= nrOfPorts; i++ ){
					
					for ( int j=0; j<=nrOfPorts; j++ ){
						if ( j == 0 ){
							l = new Label(grpPort, SWT.NONE);
							l.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, true, false));
							l.setText(i + "");
						}else{
							tsSettingsButton[i-1][j-1] = new Button(grpPort, SWT.CHECK);
							tsSettingsButton[i-1][j-1].setText(j + "");
							tsSettingsButton[i-1][j-1].setLayoutData(new GridData(GridData.CENTER, SWT.BEGINNING, true, false));
							// disable same src and dst ports
							tsSettingsButton[i-1][j-1].setEnabled((i!=j)?true:false);
							// The key mixes index bases: a one-based source with a zero-based
							// destination. Source 2 to destination 3 reads SPM2_2. The save step
							// uses the same SPM(i+1)_j scheme.
							tsSettingsButton[i-1][j-1].setSelection((device.getUdpData("U", "SPM"+i+"_"+(j-1)).equals("1"))?true:false);
						}
					}
				}
				
				l = new Label(grpPort, SWT.SEPARATOR | SWT.HORIZONTAL);
				l.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, nrOfPorts+1, 1));
				
				l = new Label(grpPort, SWT.NONE);
				l.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, true, false));
				l.setText(al.bundle.getString("portSettings.presettings"));
				
				Composite c = new Composite(grpPort, SWT.NONE);
				c.setLayoutData(new GridData(GridData.CENTER, SWT.BEGINNING, true, false, nrOfPorts, 1));
				c.setLayout(new GridLayout(2, true));
				
				Button btStandart = new Button(c, SWT.PUSH);
				btStandart.setText(al.bundle.getString("standard"));
				btStandart.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
				// The standard preset selects every enabled cell, which lets every port reach
				// every other port. Diagonal cells are cleared.
				btStandart.addSelectionListener(new SelectionAdapter(){
					public void widgetSelected(SelectionEvent e) {
						for (int i=0; i<tsSettingsButton.length; i++){
							for (int j=0; j<tsSettingsButton[i].length; j++){
								if (tsSettingsButton[i][j].isEnabled()){
									tsSettingsButton[i][j].setSelection(true);
								}else{
									tsSettingsButton[i][j].setSelection(false);
								}
							}
						}
					}
				});
				
				Button btSecured = new Button(c, SWT.PUSH);
				btSecured.setText(al.bundle.getString("loopProtection.secureMode"));
				btSecured.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
				// The secure preset uses zero-based indices: a cell is selected only when it is
				// enabled and its source or destination is port 5 or higher. Example: source 1 to
				// destination 5 ([0][4]) is selected; source 1 to destination 2 ([0][1]) is
				// cleared.
				btSecured.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						for (int i = 0; i < tsSettingsButton.length; i++) {
							for (int j = 0; j < tsSettingsButton[i].length; j++) {
								if (tsSettingsButton[i][j].isEnabled()
										&& (i >= 4 || j >= 4)) {
									tsSettingsButton[i][j].setSelection(true);
								} else {
									tsSettingsButton[i][j].setSelection(false);
								}
							}
						}
					}
				});
			}
			
			//create sub group for loop protection feature

			enLoopProtectionBt = new Button[1];
			// These are one-element arrays so that the send listener can read the widgets. If the
			// loop protection group is not built, enLoopProtectionBt[0] stays null, and the save
			// step checks for that.
			testIntervalTxt = new Text[1];
			loopProtctionEnPortBt = new Button[nrOfPorts];
			
			
			// Shown only when the "L" frame exists and feature flag SF2_23 is "1". The send step
			// checks the same condition before writing the LP values.
			if (device.checkDeviceUdpDataFrame("L") && device.getUdpData("L", "SF2_23").equals("1")){
				grpPort = new Group(parent, SWT.NONE);
				grpPort.setLayoutData(new GridData(GridData.CENTER, SWT.BEGINNING, true, false));
				grpPort.setText(al.bundle.getString("loopProtection"));
				grpPortLayout = new GridLayout();

				grpPortLayout.numColumns = 2;
				grpPortLayout.makeColumnsEqualWidth = true;
				grpPortLayout.horizontalSpacing = 10;
				grpPortLayout.verticalSpacing = 8;
				grpPort.setLayout(grpPortLayout);
				
				l = new Label(grpPort, SWT.NONE);
				l.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, true, false));
				l.setText(al.bundle.getString("loopProtection"));
				
				enLoopProtectionBt[0] = new Button(grpPort, SWT.CHECK);
				enLoopProtectionBt[0].setText(al.bundle.getString("global.enable"));
				enLoopProtectionBt[0].setLayoutData(new GridData(GridData.CENTER, SWT.BEGINNING, true, false));
				// Any LPG value other than "0" shows as enabled. On save it is written back as
				// exactly "1" or "0".
				enLoopProtectionBt[0].setSelection((!device.getUdpData("L","LPG").equals("0"))?true:false);
				
				l = new Label(grpPort, SWT.NONE);
				l.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, true, false));
				// The range appears only in the label text. On send, the text field content is
				// copied to LPI as typed.
				l.setText(al.bundle.getString("testInterval")+" (ms)"+" [100....65535]");
				
				gd = new GridData(GridData.CENTER, SWT.BEGINNING, true, false);
				gd.widthHint = 70;
				testIntervalTxt[0] = new Text(grpPort, SWT.BORDER);
				testIntervalTxt[0].setLayoutData(gd);
				testIntervalTxt[0].setText(device.getUdpData("L", "LPI"));
				
				l = new Label(grpPort, SWT.NONE);
				l.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, true, false));
				l.setText(al.bundle.getString("loopProtection.portSettings"));
				
				Composite c = new Composite(grpPort, SWT.NONE);
				c.setLayout(new GridLayout(nrOfPorts, true));
				c.setLayoutData(new GridData(GridData.CENTER, SWT.BEGINNING, false, false));
				
				for (int i=0; i<nrOfPorts; i++){
					loopProtctionEnPortBt[i] = new Button(c, SWT.CHECK);
					loopProtctionEnPortBt[i].setText((i+1)+"");
					// LPP1 to LPPn hold the per-port flags. Only "1" counts as checked, and saving
					// writes "1" or "0".
					loopProtctionEnPortBt[i].setSelection((device.getUdpData("L", "LPP"+(i+1)).equals("1"))?true:false);
				}
			}

			/* ************************************************************************************* */

			parent.pack();
			// The content was packed just before this call, because the scrolled composite shows
			// the content at its current size and does not resize it itself.
			sc.setContent(parent);

			// create action buttons group and buttons
			shellGd = new GridData();
			shellGd.horizontalAlignment = GridData.FILL;
			Group grpAction = new Group(shell, SWT.NONE);
			grpAction.setLayoutData(shellGd);
			actionGl = new GridLayout();
			actionGl.numColumns = 2;
			actionGl.makeColumnsEqualWidth = true;
			actionGl.horizontalSpacing = 15;
			grpAction.setLayout(actionGl);

			actionGd = new GridData();
			actionGd.grabExcessHorizontalSpace = true;
			actionGd.horizontalAlignment = GridData.FILL;
			// The send button validates the inputs, copies the widget values into the device's
			// frames, closes the window and starts the transfer thread.
			btSend = new Button(grpAction, SWT.PUSH);
			btSend.setText(al.bundle.getString("bt.1"));
			btSend.setLayoutData(actionGd);
			btSend.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {

					if (nrOfPorts > 0) {

						// check number of 1000Mbit ports
						boolean test = true;
						// On reduced-speed devices, at most two of the first four ports may run
						// gigabit. A port counts once for autonegotiation with gigabit advertised,
						// and once for a fixed "1000" speed. Example: ports 1 to 3 each fixed at
						// 1000 reach a count of 3, which clears test and shows the warning
						// instead.
						if (Switch.isPortReducedSpeedDevice(device)) {
							int gigaPortsCounter = 0;
							for (int i = 0; i < 4; i++) {
								if (autoNegSettingsButton[i].getSelection()
										&& advertiseGigabitSettingsButton[i].isEnabled()
										&& advertiseGigabitSettingsButton[i].getSelection()) {
									gigaPortsCounter++;
								}
								if (speedCombo[i].isEnabled()
										&& speedCombo[i].getText().equals(
												"1000")) {
									gigaPortsCounter++;
								}
								if (gigaPortsCounter > 2) {
									test = false;
									break;
								}
							}
						}
						// Nothing is written to the device data unless the gigabit check passed.
						// On failure the window stays open for corrections.
						if (test) {
							for (int portNo = 1; portNo <= nrOfPorts; portNo++) {
								
								// alias setting
								String dataKey = "PA";
								// Alias keys are PA<port> in the "U" frame and use the plain port
								// number, not the port bit.
								if (device.checkDeviceUdpDataFrame("U") && aliasText[portNo - 1].isEnabled()){
									device.setDeviceUdpData("U", dataKey + portNo, aliasText[portNo - 1].getText());
								}
								
								// status settings
								dataKey = (portNo <= 8) ? "PS" : "EPS";
								// Ports 1 to 8 use the "PS" key and higher ports use "EPS". The
								// suffix comes from Switch.getPortBit. The same split applies to
								// AN/EAN, SS/ESS, GSS/GESS and DUS/EDUS.
								if (statusSettingsButton[portNo - 1].isEnabled()) {
									device.setDeviceUdpData("M", dataKey
											+ Switch.getPortBit(deviceArtNo, portNo),
											(statusSettingsButton[portNo - 1].getSelection()) ? "1" : "0");
								}

								// autonegotiation settings
								dataKey = (portNo <= 8) ? "AN" : "EAN";
								if (autoNegSettingsButton[portNo - 1].isEnabled()) {
									device.setDeviceUdpData("M", dataKey
											+ Switch.getPortBit(deviceArtNo, portNo),
											(autoNegSettingsButton[portNo - 1].getSelection()) ? "1" : "0");
								}

								// Advertise Gigabit settings
								dataKey = "AGF";
								if (device.checkDeviceUdpDataFrame("U") && advertiseGigabitSettingsButton[portNo - 1].isEnabled()) {
									device.setDeviceUdpData("U", dataKey + portNo,
											(advertiseGigabitSettingsButton[portNo - 1].getSelection()) ? "1" : "0");
								}
								
								// linkspeed settings
								dataKey = (portNo <= 8) ? "SS" : "ESS";
								// Speed is encoded as two flags. "10" gives SS 0 and GSS 0, "100"
								// gives SS 1 and GSS 0, and "1000" gives SS 0 and GSS 1. Any other
								// text, including the empty text of a combo with no items, writes
								// nothing.
								String dataKey2 = (portNo <= 8) ? "GSS" : "GESS";
								if (speedCombo[portNo - 1].getText().equals("10")) {
									device.setDeviceUdpData("M", dataKey
											+ Switch.getPortBit(deviceArtNo, portNo), "0");
									device.setDeviceUdpData("M", dataKey2
											+ Switch.getPortBit(deviceArtNo, portNo), "0");
								} else if (speedCombo[portNo - 1].getText().equals("100")) {
									device.setDeviceUdpData("M", dataKey
											+ Switch.getPortBit(deviceArtNo, portNo), "1");
									device.setDeviceUdpData("M", dataKey2
											+ Switch.getPortBit(deviceArtNo, portNo), "0");
								} else if (speedCombo[portNo - 1].getText().equals("1000")) {
									device.setDeviceUdpData("M", dataKey
											+ Switch.getPortBit(deviceArtNo, portNo), "0");
									device.setDeviceUdpData("M", dataKey2
											+ Switch.getPortBit(deviceArtNo, portNo), "1");
								}

								// duplex settings
								dataKey = (portNo <= 8) ? "DUS" : "EDUS";
								// Unlike most settings, duplex is written whether or not its combo
								// is enabled. HDX writes "0" and FDX writes "1".
								device.setDeviceUdpData("M", dataKey
										+ Switch.getPortBit(deviceArtNo, portNo),
										duplexCombo[portNo - 1].getSelectionIndex() + "");

								// flow control settings
								dataKey = "FCSEF";
								// Flow control index 0 (the first bundle label) writes "1", and
								// any other index writes "0".
								if (device.checkDeviceUdpDataFrame("U") && flowCtrl[portNo - 1].isEnabled()) {
									device.setDeviceUdpData("U", dataKey + portNo,
											(flowCtrl[portNo - 1].getSelectionIndex() == 0) ? "1" : "0");
								}

								// automdi settings
								if (portNo <= 8) {
									// Auto-crossover and MDI are written only for ports 1 to 8,
									// which have no "E"-prefixed variant. MDI at index 0 writes
									// "1" and MDIX writes "0".
									dataKey = "AC";
									if (autoMdiSettingsButton[portNo - 1].isEnabled()) {
										device.setDeviceUdpData("M", dataKey
												+ Switch.getPortBit(deviceArtNo, portNo),
												(autoMdiSettingsButton[portNo - 1].getSelection()) ? "1"
														: "0");
									}

									// mdi settings
									dataKey = "MDI";
									if (mdiMdixSettingsCombo[portNo - 1].isEnabled()) {
										device.setDeviceUdpData("M", dataKey
												+ Switch.getPortBit(deviceArtNo, portNo),(mdiMdixSettingsCombo[portNo - 1].getSelectionIndex() == 0) ? "1"
														: "0");
									}
								}
								
								// fef settings
								dataKey = "FEFSEF";
								if (device.checkDeviceUdpDataFrame("U") && fefSettingsButton[portNo - 1].isEnabled()) {
									device.setDeviceUdpData("U", dataKey + portNo,
											(fefSettingsButton[portNo - 1].getSelection()) ? "1" : "0");
								}

								// portRole settings
								dataKey = "PR";
								// The item-count test skips combos that were emptied because the
								// role was unsupported. Exactly one of PR<port>_0 and PR<port>_1
								// is set to "1".
								if (device.checkDeviceUdpDataFrame("U") && finalPvidx >= 3 && portRoleCombo[portNo - 1].isEnabled() && portRoleCombo[portNo-1].getItemCount()==2) {
									if (portRoleCombo[portNo-1].getSelectionIndex() == 0){
										device.setDeviceUdpData("U", dataKey + portNo + "_" + 0, "1");
										device.setDeviceUdpData("U", dataKey + portNo + "_" + 1, "0");
									} else if (portRoleCombo[portNo-1].getSelectionIndex() == 1){
										device.setDeviceUdpData("U", dataKey + portNo + "_" + 0, "0");
										device.setDeviceUdpData("U", dataKey + portNo + "_" + 1, "1");
									}
								}
							}
							
							// traffic segmentation settings
							if (device.checkDeviceUdpDataFrame("U") && finalPvidx >= 2 && 
									device.checkDeviceUdpDataFrame("L") && device.getUdpData("L", "SF2_21").equals("1")) {
								// Repeats the build-time gate, so the matrix is written only when
								// the checkboxes exist. Cells left null, such as the whole matrix
								// when the group was not built, are skipped.
								if (tsSettingsButton != null){
									for ( int i=0; i<tsSettingsButton.length; i++ ){
										for ( int j=0; j<tsSettingsButton[i].length; j++ ){
											if (tsSettingsButton[i][j] != null){
												device.setDeviceUdpData("U", "SPM"+(i+1)+"_"+(j), (tsSettingsButton[i][j].getSelection()?"1":"0"));
											}
										}
									}
								}
							}
							
							//loop protection settings
							if (device.checkDeviceUdpDataFrame("L") && device.getUdpData("L", "SF2_23").equals("1") 
									&& enLoopProtectionBt[0] != null){
								// Writes the global enable flag, the interval text and one LPP
								// flag per port.
								device.setDeviceUdpData("L", "LPG", (enLoopProtectionBt[0].getSelection()?"1":"0"));
								device.setDeviceUdpData("L", "LPI", testIntervalTxt[0].getText());
								for ( int i=0; i<nrOfPorts; i++){
									device.setDeviceUdpData("L", "LPP"+(i+1), (loopProtctionEnPortBt[i].getSelection()?"1":"0"));
								}
							}
							// close window
							shell.close();
							// The transfer runs off the UI thread so that the retry sleeps do not
							// freeze the GUI. Any widget work must go back through the display, as
							// the asyncExec at the end does.
							Thread task = new Thread() {
								public void run() {
									//send message to nmp log
									EventManager.getEventManager().userDeviceEvent(EventManager.getCurrentUserName(), device, EventsConfig.TYPE_DEVICE_CONFIG_SEND,
											al.bundle.getString("msg.txt36")+" [" + al.bundle.getString("info.txt142")+"]", false);

									int returnCode = -1;
									boolean status1 = true, status2 = true, status = true;
									// In client mode, reachability is asked of the server. A
									// thrown exception is logged and treated as unreachable;
									// otherwise the device is probed directly with a parameter of
									// 5.
									if (al.nmpClientMode){
										try{
											status = ClientCommands.getClientCommands().getDeviceConfigurationOperations().isDeviceAccessible(device.getDeviceAddress());
										}catch(Exception e){
											NmpLogManager.getLogManager().debugLog(e);
											status = false;
										}
									}else{
										status = device.isAccesible(5);
									}
									if (status){
										DeviceSelvevioUdpGetSetData sender = new DeviceSelvevioUdpGetSetData(device);
										// Each attempt sends U, then L (only when SF2_23 is "1"),
										// then M. Each send runs only while returnCode is still
										// -1, so the first non -1 code stops the later sends and
										// ends the loop.
										for (int i = 1; i <= device.getSnmpRetriesCount(); i++) {
											if (device.checkDeviceUdpDataFrame("U")){
												// send update in U frame
												returnCode = (returnCode==-1) ? sender.sendDeviceFrameSettings("U", device.getDeviceUdpDataSendFrame("U")) : returnCode;
											}
											if (device.checkDeviceUdpDataFrame("L") && device.getUdpData("L", "SF2_23").equals("1")){
												// send update in L frame
												returnCode = (returnCode==-1) ? sender.sendDeviceFrameSettings("L", device.getDeviceUdpDataSendFrame("L")) : returnCode;
											}
											// send update in M frame
											returnCode = (returnCode==-1) ? sender.sendDeviceFrameSettings("M", device.getDeviceUdpDataSendFrame("M")) : returnCode;
											
											// The stored original configuration is updated after
											// every attempt, whether or not the send succeeded.
											EnergyManager.getEnergyManager().updateOriginalDeviceConfiguration(device);
											
											// A non -1 code is treated as a send error and leaves
											// the loop. Otherwise the code waits 5000 ms and reads
											// back the values to confirm that they were applied.
											if (returnCode != -1){
												break;
											}else{
												try {
													Thread.sleep(5000);
												} catch (Exception e) {}
												// replace frame on last retry
												boolean replaceFrame = (i==device.getSnmpRetriesCount()) ? true : false;

												// check that the parameters have been set
												status1 = al.checkSwitchDataSend(device, 0, replaceFrame);
												status2 = true;
												if (device.checkDeviceUdpDataFrame("U")) status2 =  al.checkSwitchDataSend(device, 10, replaceFrame);
												
												// if values have been changed, break loop
												if (status1 && status2) {
													break;
												}
											}
										}
									}else{
										// An unreachable device triggers a poll request instead of
										// a send. Because status is false, the error event below
										// is logged.
										GuiActions.getGuiActionsInstance().devicePollRequest(device, true, false);
									}
									// A non -1 code is turned into a readable message through
									// Switch.resolveSecuredSessionResponseCode, logged as an
									// access error, followed by a poll request and a warning box
									// naming the device.
									if (returnCode != -1){
										EventManager.getEventManager().deviceEvent(
												device,
												EventsConfig.TYPE_DEVICE_ACCESS_ERROR,
												Switch
														.resolveSecuredSessionResponseCode(returnCode)
														, false);
										GuiActions.getGuiActionsInstance().devicePollRequest(device, true, true);
										MsgBox.displayBox(GuiApplicationMain.getGuiApplicationMainInstance().getApplicationShell(), 1, al.bundle.getString("global.error"), al.bundle.getString("switchSecuredSession.warningMessage") + ": "+device.getDeviceName()+" (" + device.getDeviceAddress() + ")");
									}
									// send result to nmp log
									if (status && status1 && status2 && returnCode == -1){
										// Success requires reachability, both read-back checks
										// passing and no error code. Any other outcome logs a
										// configuration error.
										EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_CONFIG_ACCEPTED,
												al.bundle.getString("msg.txt37")+" "+al.bundle.getString("msg.txt40")+" [" +al.bundle.getString("info.txt142")+"]", false);
									}else{
										EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_CONFIG_ERROR,
												al.bundle.getString("msg.txt37")+"  "+al.bundle.getString("msg.txt41")+" [" +al.bundle.getString("info.txt142")+"]", false);
									}
									// Tree selection touches widgets, so it is queued onto the UI
									// thread instead of running on this worker thread.
									GuiDisplay.getDisplayInstance().asyncExec(new Runnable() {
										public void run() {
											DevicesGuiTree tree = DevicesGuiTree.getDevicesTreeInstance();
											tree.selectTreeNode(device);
										}
									});
								}
							};

							task.start();

						} else {
							MessageBox mb = new MessageBox(
									shell, SWT.ICON_WARNING);
							mb.setText(al.bundle.getString("info.txt1061"));
							mb.setMessage(al.bundle.getString("info.txt960"));
							mb.open();
						}
					}
				}
			});
			
			actionGd = new GridData();
			actionGd.grabExcessHorizontalSpace = true;
			actionGd.horizontalAlignment = GridData.FILL;
			btClose = new Button(grpAction, SWT.PUSH);
			btClose.setText(al.bundle.getString("global.buttonClose"));
			btClose.setLayoutData(actionGd);
			// Closing discards every edit in the widgets; the device data is changed only through
			// the send button.
			btClose.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					shell.close();
				}
			});

			// adjust window size
			Point windowSize = GuiActions.calculateWindowSize(shell);
			// A null result from calculateWindowSize falls back to the shell's packed preferred
			// size.
			if (windowSize == null) {
				shell.pack();
			} else {
				shell.setSize(windowSize);
			}
			
			// The minimum size of 400 by 300 keeps the window usable when it is shrunk, because
			// the scrolled area handles any overflow.
			shell.setMinimumSize(400, 300);
			
			shell.open();
		}
	}
}
