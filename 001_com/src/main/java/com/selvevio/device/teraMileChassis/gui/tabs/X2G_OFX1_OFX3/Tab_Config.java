/*
 * Builds the "Config" tab for a four-port chassis module and moves its settings between the device
 * and the widgets as type 0x10 LMMP messages. refreshContents sends a one-byte request.
 * handleLmmpMessage unpacks bytes 6 to 77 of the answer into the widgets and keeps the message.
 * action_applySettings packs the widgets back into a copy of that message and sends it. Selection
 * listeners enable or disable dependent controls from the chosen mode, the automatic backup check
 * box and the BERT bit pattern, so decoding ends by re-firing the mode listener.
 */
package com.selvevio.device.teraMileChassis.gui.tabs.X2G_OFX1_OFX3;

import com.selvevio.device.teraMileChassis.LmmpConfigurator;
import com.selvevio.device.teraMileChassis.gui.tabs.TabBase;
import com.selvevio.lmmpProcessor.LmmpMsg;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * One tab whose widgets mirror bytes 6 to 77 of the device's type 0x10 data: backup flags, mode,
 * port flags, retimer codes, BERT patterns, SFP delta settings and four port aliases.
 */
public class Tab_Config extends TabBase {

	private Combo modeCb = null;
	private Button optimizeBt = null;
	
	/**
	 * The three arrays below hold one widget per port, index 0 for port 1 to index 3 for port 4,
	 * and are filled together in createModuleView.
	 */
	private Button[] disableBt = null;
	private Combo[] rcvRetimerCb = null;
	private Text[] nicknameTxt = null;
	
	private Button sparePartModeBt = null;
	private Combo losHandlingCb = null;
	
	private Combo sfpDeltaIntervalCb = null;
	private Combo sfpDeltaResolutionCb = null;
	
	private Button disableAutoBackupBt = null;
	private Button stayWithLastLinkBt = null;
	private Button manualLinkSelectionBt = null;
	private Combo backupCriteriaCb = null;
	private Combo switchBackCb = null;
	
	private Combo bertBitPatternCb = null;
	private Combo bertUserPatternCb = null;
	
	// maps the device operation mode (byte 7) to the index in the combo box "modeCb"
	int[] modeTable = {0, 1, 4, 5, 6, 7, 8, 9, 10, 13, 0, 15, 16,
						11, 12, 14, 3, 17, 18, 19, 2, 20};
	
	/**
	 * The last type 0x10 message passed to handleLmmpMessage, either from the device or built by
	 * action_defaultSettings; both actions copy its bytes as the base of the next message.
	 */
	private LmmpMsg receivedMessage = null;
	
	
	/**
	 * The widgets must exist before any message is decoded, because handleLmmpMessage writes into
	 * them without null checks; moduleComposite and tabFont come from TabBase.
	 */
	public Tab_Config(CTabFolder tabFolder, LmmpConfigurator lmmpConfigurator) {
		
		super(tabFolder, "Config", lmmpConfigurator);
		
		createModuleView();
	}

	@Override
	protected void createModuleView() {
		
		// The outer grid has two columns; groups spanning two columns fill a row each, while the
		// "Special items" and "SFP Delta Detect" groups span one column and share a row.
		GridLayout gl = new GridLayout(2, false);
		moduleComposite.setLayout(gl);
		
		
		Group mainGrp = new Group(moduleComposite, 0x0);
		mainGrp.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, 2, 1));
		mainGrp.setLayout(new GridLayout(2, false));
		mainGrp.setText("Main Operational Mode (X-point Switch)");
		mainGrp.setFont(tabFont);
		
		Label label = new Label(mainGrp, 0x0);
		label.setText("Mode");
		label.setFont(tabFont);
		
		// The position of each item is the combo index used by modeTable, by the mode listener's
		// index tests and by the mode lookup in action_applySettings, so inserting or reordering
		// items shifts all three.
		modeCb = new Combo(mainGrp, SWT.BORDER | SWT.READ_ONLY);
		modeCb.add("All Ports Disabled");
		modeCb.add("Double Converter (P 1-3 & 2-4)");
		modeCb.add("Double Converter II (P 1-2 & 3-4)");
		modeCb.add("Cross Converter (P 1-4 & 2-3)");
				
		modeCb.add("Converter (P 1-3)");
		modeCb.add("Converter (P 2-4)");
		modeCb.add("Bidirectional Repeater (P 3-4)");
		modeCb.add("Backup (P 1-3/4)");
		
		modeCb.add("Priority Backup (P 1-3/4 & (2-4))");
		modeCb.add("Triple Backup (P 1-2/3/4)");
		modeCb.add("Ring Express Bypass (P3-4)");
		modeCb.add("Ring Add/Drop West (P1-3 & 2-4)");
		
		modeCb.add("Ring Add/Drop East (P 1-4 & 2-3)");
		modeCb.add("Ring Backup West (P 1-3/4)");
		modeCb.add("Ring Backup East (P 1-4/3)");
		modeCb.add("Multicast (P 1rx-/2/3/4tx)");
		
		modeCb.add("Drop & Continue (P3-4 & P3rx-1tx P4rx-2tx)");
		modeCb.add("Select 1-2(P1-2)");
		modeCb.add("Select 1-3(P1-3)");
		modeCb.add("Select 1-4(P1-4)");
		
		modeCb.add("BERT (P4 only)");
				
		modeCb.select(0);	
		
		label = new Label(mainGrp, 0x0);
		label.setText("8B10B Optimize");
		label.setFont(tabFont);
		
		optimizeBt = new Button(mainGrp, SWT.CHECK);
		
		
		// Four columns match the four headers, and each port row below adds exactly four widgets
		// in the same order: label, disable box, retimer combo, alias field.
		GridLayout portGrpLayout = new GridLayout(4, false);
		portGrpLayout.horizontalSpacing = 15;
		
		Group portGrp = new Group(moduleComposite, 0x0);
		portGrp.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, 2, 1));
		portGrp.setLayout(portGrpLayout);
		portGrp.setFont(tabFont);
		
		String [] headers = new String[]{"Port", "Disable", "Receiver Retiming (3R)", "Alias"};
		for (String header : headers) {
			label = new Label(portGrp, 0x0);
			label.setText(header);
			label.setFont(tabFont);
		}
		
		// line
		new Label(portGrp, SWT.HORIZONTAL | SWT.SEPARATOR).setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, 4, 1));
		
		disableBt = new Button[4];
		rcvRetimerCb = new Combo[4];
		nicknameTxt = new Text[4];
		
		// Ports are laid out as rows in creation order, so array index i is port i+1 on the screen
		// and in the message bits.
		for (int i=0; i<4; i++) {
			label = new Label(portGrp, 0x0);
			label.setFont(tabFont);
			label.setText("Port " + (i+1) + ":");

			disableBt[i] = new Button(portGrp, SWT.CHECK);
			disableBt[i].setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, false, false));
			
			// The item index is the 4-bit retimer code in bytes 9 and 10, so the 14 items cover
			// codes 0 to 13; codes 14 and 15 are shown as item 0 when decoding.
			rcvRetimerCb[i] = new Combo(portGrp, SWT.BORDER | SWT.READ_ONLY);
			rcvRetimerCb[i].add("Retimer Disabled - Transparent");
			rcvRetimerCb[i].add("100Mbit/s (QET-1)");
			rcvRetimerCb[i].add("125Mbit/s (Fast Ethernet FDDI)");
			rcvRetimerCb[i].add("155Mbit/s (STM-1, OC -3)");
			rcvRetimerCb[i].add("200Mbit/s (ESCON)");
			rcvRetimerCb[i].add("270Mbit/s (SDI)");
			rcvRetimerCb[i].add("622Mbit/s (STM-4, OC-12)");
			rcvRetimerCb[i].add("1062Mbit/s (Fibre Channel, FICON)");
			rcvRetimerCb[i].add("1250Mbit/s (Gigabit Ethernet)");
			rcvRetimerCb[i].add("1450Mbit/s (HDTV)");
			rcvRetimerCb[i].add("2125Mbit/s (2Gig Fibre Channel)");
			rcvRetimerCb[i].add("2488Mbit/s (STM-16, OC48)");
			rcvRetimerCb[i].add("2550Mbit/s (TDM2-1)");
			rcvRetimerCb[i].add("2670Mbit/s (STM-16, OC48 w. FEC)");
			rcvRetimerCb[i].select(0);
			
			GridData gd = new GridData();
			gd.widthHint = 150;
			nicknameTxt[i] = new Text(portGrp, SWT.BORDER);
			// Fifteen characters is also the number of bytes action_applySettings writes for each
			// alias.
			nicknameTxt[i].setTextLimit( 15 );
			nicknameTxt[i].setLayoutData(gd);
			nicknameTxt[i].setBackground(moduleComposite.getDisplay().getSystemColor(SWT.COLOR_WHITE));
			
		}
		
		
		GridLayout specialGrpLayout = new GridLayout(2, false);
		specialGrpLayout.horizontalSpacing = 15;
		
		Group specialGrp = new Group(moduleComposite, 0x0);
		// Spans one column, so this group shares its row with the SFP delta group that follows.
		specialGrp.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		specialGrp.setLayout(specialGrpLayout);
		specialGrp.setFont(tabFont);
		specialGrp.setText("Special items");
		
		
		label = new Label(specialGrp, 0x0);
		label.setText("Enable Sparepart Mode");
		label.setFont(tabFont);
		
		sparePartModeBt = new Button(specialGrp, SWT.CHECK);
		
		label = new Label(specialGrp, 0x0);
		label.setText("LoS Handling");
		label.setFont(tabFont);
		
		// Item index is the 2-bit LoS code in byte 8 bits 4 and 5; the three items cover codes 0
		// to 2.
		losHandlingCb = new Combo(specialGrp, SWT.BORDER | SWT.READ_ONLY);
		losHandlingCb.add("Local Process");
		losHandlingCb.add("Percolate Thru");
		losHandlingCb.add("Sysplex Timer");
		
		losHandlingCb.select(0);
		
		
		
		GridLayout sfpDeltaGrpLayout = new GridLayout(2, false);
		sfpDeltaGrpLayout.horizontalSpacing = 15;
		
		Group sfpDeltaGrp = new Group(moduleComposite, 0x0);
		sfpDeltaGrp.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		sfpDeltaGrp.setLayout(sfpDeltaGrpLayout);
		sfpDeltaGrp.setFont(tabFont);
		sfpDeltaGrp.setText("SFP Delta Detect");
		
		label = new Label(sfpDeltaGrp, 0x0);
		label.setText("Interval");
		label.setFont(tabFont);
		
		// Item index is the 3-bit interval code in byte 13 bits 0 to 2; code 7 has no item and is
		// shown as "Disabled".
		sfpDeltaIntervalCb = new Combo(sfpDeltaGrp, SWT.BORDER | SWT.READ_ONLY);
		
		sfpDeltaIntervalCb.add("Disabled");
		sfpDeltaIntervalCb.add("1 Second");
		sfpDeltaIntervalCb.add("5 Seconds");
		sfpDeltaIntervalCb.add("10 Seconds");
		
		sfpDeltaIntervalCb.add("30 Seconds");
		sfpDeltaIntervalCb.add("1 Minute");
		sfpDeltaIntervalCb.add("4 Minutes");
		sfpDeltaIntervalCb.select(0);
		
		label = new Label(sfpDeltaGrp, 0x0);
		label.setText("Resolution");
		label.setFont(tabFont);
		
		// Item index is the resolution code in byte 13 bits 3 to 5; codes 6 and 7 have no item and
		// are shown as the first entry.
		sfpDeltaResolutionCb = new Combo(sfpDeltaGrp, SWT.BORDER | SWT.READ_ONLY);
		sfpDeltaResolutionCb.add("0,5 dBm");
		sfpDeltaResolutionCb.add("1 dBm");
		sfpDeltaResolutionCb.add("1,5 dBm");
		sfpDeltaResolutionCb.add("2 dBm");
		sfpDeltaResolutionCb.add("3 dBm");
		sfpDeltaResolutionCb.add("5 dBm");
		sfpDeltaResolutionCb.select(0);
		
		
		GridLayout autoFunGrpLayout = new GridLayout(4, false);
		autoFunGrpLayout.horizontalSpacing = 15;
		
		Group autoFunGrp = new Group(moduleComposite, 0x0);
		autoFunGrp.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, 2, 1));
		autoFunGrp.setLayout(autoFunGrpLayout);
		autoFunGrp.setFont(tabFont);
		autoFunGrp.setText("Automatic Functions");
		
		// Disable Automatic Backup
		label = new Label(autoFunGrp, 0x0);
		label.setText("Disable Automatic Backup Funktion");
		label.setFont(tabFont);
		
		disableAutoBackupBt = new Button(autoFunGrp, SWT.CHECK);
		// The check box spans the three remaining columns, so the next label starts a new row of
		// the four-column grid.
		disableAutoBackupBt.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false, false, 3, 1));
		
		// Backup criteria
		label = new Label(autoFunGrp, 0x0);
		label.setText("Backup criteria");
		label.setFont(tabFont);
		
		// Item index is the 2-bit criteria code in byte 6 bits 0 and 1, and all four codes have an
		// item.
		backupCriteriaCb = new Combo(autoFunGrp, SWT.BORDER | SWT.READ_ONLY);
		backupCriteriaCb.add("Loss of signal");
		backupCriteriaCb.add("Loss of clock");
		backupCriteriaCb.add("Reserved");
		backupCriteriaCb.add("Reserved");
		backupCriteriaCb.select(0);
		
		
		// Switch-back
		label = new Label(autoFunGrp, 0x0);
		label.setText("Switch-back");
		label.setFont(tabFont);
		
		// Item index is the 2-bit switch-back code in byte 6 bits 5 and 6.
		switchBackCb = new Combo(autoFunGrp, SWT.BORDER | SWT.READ_ONLY);
		switchBackCb.add("Immediately");
		switchBackCb.add("15 Seconds");
		switchBackCb.add("15 Minutes");
		switchBackCb.add("Manually");
		switchBackCb.select(0);
		
		// Stay with last working link (No switch back)
		label = new Label(autoFunGrp, 0x0);
		label.setText("Stay with last working link (No switch back)");
		label.setFont(tabFont);
		
		stayWithLastLinkBt = new Button(autoFunGrp, SWT.CHECK);
		stayWithLastLinkBt.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false, false, 3, 1));
		
		// Allow manual selection of failed link
		label = new Label(autoFunGrp, 0x0);
		label.setText("Allow manual selection of failed link");
		label.setFont(tabFont);
		
		manualLinkSelectionBt = new Button(autoFunGrp, SWT.CHECK);
		manualLinkSelectionBt.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false, false, 3, 1));
		
		
		GridLayout bertGrpLayout = new GridLayout(4, false);
		bertGrpLayout.horizontalSpacing = 15;
		
		Group bertGrp = new Group(moduleComposite, 0x0);
		bertGrp.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, 2, 1));
		bertGrp.setLayout(bertGrpLayout);
		bertGrp.setFont(tabFont);
		bertGrp.setText("BERT Settings");
		
		
		// Bit-Pattern
		label = new Label(bertGrp, 0x0);
		label.setText("Bit pattern");
		label.setFont(tabFont);
		
		// Item index is the 3-bit pattern code in byte 11 bits 0 to 2; index 7, "User Pattern", is
		// what enables bertUserPatternCb.
		bertBitPatternCb = new Combo(bertGrp, SWT.BORDER | SWT.READ_ONLY);
		bertBitPatternCb.add("2^7");
		bertBitPatternCb.add("2^15");
		bertBitPatternCb.add("2^23");
		bertBitPatternCb.add("2^31");
		bertBitPatternCb.add("CJTPAT");
		bertBitPatternCb.add("CRPAT");
		bertBitPatternCb.add("Counter");
		bertBitPatternCb.add("User Pattern");
		bertBitPatternCb.select(0);
		
		
		// User pattern
		label = new Label(bertGrp, 0x0);
		label.setText("User pattern");
		label.setFont(tabFont);
		
		// Item index is the 3-bit user pattern code in byte 11 bits 3 to 5.
		bertUserPatternCb = new Combo(bertGrp, SWT.BORDER | SWT.READ_ONLY);
		bertUserPatternCb.add("alt. 01");
		bertUserPatternCb.add("alt. 0011");
		bertUserPatternCb.add("alt. 4*0 4*1");
		bertUserPatternCb.add("alt. 8*0 8*1");
		bertUserPatternCb.add("00000001 11111110");
		bertUserPatternCb.add("00000010 11111101");
		bertUserPatternCb.add("alt. 1*1 15*0");
		bertUserPatternCb.add("all Bits 1");		
		bertUserPatternCb.select(0);
		

		// Sets which controls may be edited for the selected mode. Index 0 locks the retimers, the
		// backup controls and the BERT controls. Indices 7, 8, 9, 13 and 14 unlock the backup
		// controls. Index 20 unlocks only port 4's retimer and the BERT combos. Any index without
		// its own branch, such as 1, 2, 3, 11, 12, 15 or 16, unlocks all four retimers and locks
		// the rest. Alias fields, disable boxes and the special and SFP groups are never touched.
		modeCb.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (modeCb.getSelectionIndex() == 0) {
					for (Combo cb : rcvRetimerCb) cb.setEnabled(false);
					
					disableAutoBackupBt.setEnabled(false);
					backupCriteriaCb.setEnabled(false);
					switchBackCb.setEnabled(false);
					stayWithLastLinkBt.setEnabled(false);
					manualLinkSelectionBt.setEnabled(false);
					
					bertBitPatternCb.setEnabled(false);
					bertUserPatternCb.setEnabled(false);
				}
				else if (modeCb.getSelectionIndex() == 4) { // Converter (P 1-3)
					rcvRetimerCb[0].setEnabled(true);
					rcvRetimerCb[1].setEnabled(false);
					rcvRetimerCb[2].setEnabled(true);
					rcvRetimerCb[3].setEnabled(false);
					
					disableAutoBackupBt.setEnabled(false);
					backupCriteriaCb.setEnabled(false);
					switchBackCb.setEnabled(false);
					stayWithLastLinkBt.setEnabled(false);
					manualLinkSelectionBt.setEnabled(false);
					
					bertBitPatternCb.setEnabled(false);
					bertUserPatternCb.setEnabled(false);
				}
				else if (modeCb.getSelectionIndex() == 5) { // Converter (P 2-4)
					rcvRetimerCb[0].setEnabled(false);
					rcvRetimerCb[1].setEnabled(true);
					rcvRetimerCb[2].setEnabled(false);
					rcvRetimerCb[3].setEnabled(true);
					
					disableAutoBackupBt.setEnabled(false);
					backupCriteriaCb.setEnabled(false);
					switchBackCb.setEnabled(false);
					stayWithLastLinkBt.setEnabled(false);
					manualLinkSelectionBt.setEnabled(false);
					
					bertBitPatternCb.setEnabled(false);
					bertUserPatternCb.setEnabled(false);
				}
				else if (modeCb.getSelectionIndex() == 6) { // Bidirectional Repeater (P 3-4)
					rcvRetimerCb[0].setEnabled(false);
					rcvRetimerCb[1].setEnabled(false);
					rcvRetimerCb[2].setEnabled(true);
					rcvRetimerCb[3].setEnabled(true);
					
					disableAutoBackupBt.setEnabled(false);
					backupCriteriaCb.setEnabled(false);
					switchBackCb.setEnabled(false);
					stayWithLastLinkBt.setEnabled(false);
					manualLinkSelectionBt.setEnabled(false);
					
					bertBitPatternCb.setEnabled(false);
					bertUserPatternCb.setEnabled(false);
				}
				else if (modeCb.getSelectionIndex() == 7) { // Backup (P 1-3/4)
					rcvRetimerCb[0].setEnabled(true);
					rcvRetimerCb[1].setEnabled(false);
					rcvRetimerCb[2].setEnabled(true);
					rcvRetimerCb[3].setEnabled(true);
					
					disableAutoBackupBt.setEnabled(true);
					backupCriteriaCb.setEnabled(true);
					switchBackCb.setEnabled(true);
					stayWithLastLinkBt.setEnabled(true);
					manualLinkSelectionBt.setEnabled(true);
					
					bertBitPatternCb.setEnabled(false);
					bertUserPatternCb.setEnabled(false);
				}
				else if (modeCb.getSelectionIndex() == 8) {	// Priority Backup (P 1-3/4 & 2-4)
					rcvRetimerCb[0].setEnabled(true);
					rcvRetimerCb[1].setEnabled(true);
					rcvRetimerCb[2].setEnabled(true);
					rcvRetimerCb[3].setEnabled(true);
					
					disableAutoBackupBt.setEnabled(true);
					backupCriteriaCb.setEnabled(true);
					switchBackCb.setEnabled(true);
					stayWithLastLinkBt.setEnabled(true);
					manualLinkSelectionBt.setEnabled(true);
					
					bertBitPatternCb.setEnabled(false);
					bertUserPatternCb.setEnabled(false);
				}
				else if (modeCb.getSelectionIndex() == 9) {	// Triple Backup (P 1-2/3/4)
					rcvRetimerCb[0].setEnabled(true);
					rcvRetimerCb[1].setEnabled(true);
					rcvRetimerCb[2].setEnabled(true);
					rcvRetimerCb[3].setEnabled(true);
					
					disableAutoBackupBt.setEnabled(true);
					backupCriteriaCb.setEnabled(true);
					switchBackCb.setEnabled(true);
					stayWithLastLinkBt.setEnabled(true);
					manualLinkSelectionBt.setEnabled(true);
					
					bertBitPatternCb.setEnabled(false);
					bertUserPatternCb.setEnabled(false);
				}
				else if (modeCb.getSelectionIndex() == 10) { // Ring Express Bypass (P3-4)
					rcvRetimerCb[0].setEnabled(false);
					rcvRetimerCb[1].setEnabled(false);
					rcvRetimerCb[2].setEnabled(true);
					rcvRetimerCb[3].setEnabled(true);
					
					disableAutoBackupBt.setEnabled(false);
					backupCriteriaCb.setEnabled(false);
					switchBackCb.setEnabled(false);
					stayWithLastLinkBt.setEnabled(false);
					manualLinkSelectionBt.setEnabled(false);
					
					bertBitPatternCb.setEnabled(false);
					bertUserPatternCb.setEnabled(false);
				}
				else if (modeCb.getSelectionIndex() == 13) { // Ring Backup West (P 1-3/4)
					rcvRetimerCb[0].setEnabled(true);
					rcvRetimerCb[1].setEnabled(false);
					rcvRetimerCb[2].setEnabled(true);
					rcvRetimerCb[3].setEnabled(true);
					
					disableAutoBackupBt.setEnabled(true);
					backupCriteriaCb.setEnabled(true);
					switchBackCb.setEnabled(true);
					stayWithLastLinkBt.setEnabled(true);
					manualLinkSelectionBt.setEnabled(true);
					
					bertBitPatternCb.setEnabled(false);
					bertUserPatternCb.setEnabled(false);
				}
				else if (modeCb.getSelectionIndex() == 14) { // Ring Backup East(P 1-4/3)
					rcvRetimerCb[0].setEnabled(true);
					rcvRetimerCb[1].setEnabled(false);
					rcvRetimerCb[2].setEnabled(true);
					rcvRetimerCb[3].setEnabled(true);
					
					disableAutoBackupBt.setEnabled(true);
					backupCriteriaCb.setEnabled(true);
					switchBackCb.setEnabled(true);
					stayWithLastLinkBt.setEnabled(true);
					manualLinkSelectionBt.setEnabled(true);
					
					bertBitPatternCb.setEnabled(false);
					bertUserPatternCb.setEnabled(false);
				}
				else if (modeCb.getSelectionIndex() == 17) {	// Select 1-2(P1-2)
					rcvRetimerCb[0].setEnabled(true);
					rcvRetimerCb[1].setEnabled(true);
					rcvRetimerCb[2].setEnabled(false);
					rcvRetimerCb[3].setEnabled(false);
					
					disableAutoBackupBt.setEnabled(false);
					backupCriteriaCb.setEnabled(false);
					switchBackCb.setEnabled(false);
					stayWithLastLinkBt.setEnabled(false);
					manualLinkSelectionBt.setEnabled(false);
					
					bertBitPatternCb.setEnabled(false);
					bertUserPatternCb.setEnabled(false);
				}	
				else if (modeCb.getSelectionIndex() == 18) { // Select 1-3(P1-3)
					rcvRetimerCb[0].setEnabled(true);
					rcvRetimerCb[1].setEnabled(false);
					rcvRetimerCb[2].setEnabled(true);
					rcvRetimerCb[3].setEnabled(false);
					
					disableAutoBackupBt.setEnabled(false);
					backupCriteriaCb.setEnabled(false);
					switchBackCb.setEnabled(false);
					stayWithLastLinkBt.setEnabled(false);
					manualLinkSelectionBt.setEnabled(false);
					
					bertBitPatternCb.setEnabled(false);
					bertUserPatternCb.setEnabled(false);
				}
				else if (modeCb.getSelectionIndex() == 19) { // Select 1-4(P1-4)
					rcvRetimerCb[0].setEnabled(true);
					rcvRetimerCb[1].setEnabled(false);
					rcvRetimerCb[2].setEnabled(false);
					rcvRetimerCb[3].setEnabled(true);
					
					disableAutoBackupBt.setEnabled(false);
					backupCriteriaCb.setEnabled(false);
					switchBackCb.setEnabled(false);
					stayWithLastLinkBt.setEnabled(false);
					manualLinkSelectionBt.setEnabled(false);
					
					bertBitPatternCb.setEnabled(false);
					bertUserPatternCb.setEnabled(false);
				}
				else if (modeCb.getSelectionIndex() == 20) { // BERT (P4 only)
					rcvRetimerCb[0].setEnabled(false);
					rcvRetimerCb[1].setEnabled(false);
					rcvRetimerCb[2].setEnabled(false);
					rcvRetimerCb[3].setEnabled(true);
					
					disableAutoBackupBt.setEnabled(false);
					backupCriteriaCb.setEnabled(false);
					switchBackCb.setEnabled(false);
					stayWithLastLinkBt.setEnabled(false);
					manualLinkSelectionBt.setEnabled(false);
					
					bertBitPatternCb.setEnabled(true);
					bertUserPatternCb.setEnabled(true);
				}
				else {
					for (Combo cb : rcvRetimerCb) cb.setEnabled(true);
					
					disableAutoBackupBt.setEnabled(false);
					backupCriteriaCb.setEnabled(false);
					switchBackCb.setEnabled(false);
					stayWithLastLinkBt.setEnabled(false);
					manualLinkSelectionBt.setEnabled(false);
					
					bertBitPatternCb.setEnabled(false);
					bertUserPatternCb.setEnabled(false);
				}
				
				// Once the backup and BERT controls are enabled or disabled here, these calls let
				// their own listeners narrow that further: an unchecked box or a pattern other
				// than "User Pattern" locks the dependent combo again.
				disableAutoBackupBt.notifyListeners(SWT.Selection, null);
				bertBitPatternCb.notifyListeners(SWT.Selection, null);
			}
		});
		modeCb.notifyListeners(SWT.Selection, null);
		
		
		disableAutoBackupBt.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Only acts while the box itself is enabled, so in modes that lock the backup
				// group the mode listener's settings stand. Checking the box locks criteria,
				// switch-back and stay-with-last-link, but manual link selection stays as the mode
				// left it.
				if (disableAutoBackupBt.isEnabled() == true) {
					backupCriteriaCb.setEnabled(!disableAutoBackupBt.getSelection());
					switchBackCb.setEnabled(!disableAutoBackupBt.getSelection());
					stayWithLastLinkBt.setEnabled(!disableAutoBackupBt.getSelection());
				}
			}
		});
		disableAutoBackupBt.notifyListeners(SWT.Selection, null);
		
		
		bertBitPatternCb.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// When the combo is disabled, the mode listener has already locked the user
				// pattern combo, so nothing is changed here.
				if (bertBitPatternCb.isEnabled() == true) {
					if (bertBitPatternCb.getSelectionIndex() == 7) {
						bertUserPatternCb.setEnabled(true);
					}
					else {
						bertUserPatternCb.setEnabled(false);
					}
				}
			}
		});
		bertBitPatternCb.notifyListeners(SWT.Selection, null);
		
		
		
		// Two equal-width columns keep the two push buttons the same size, centred under the
		// groups.
		Composite c = new Composite(moduleComposite, 0x0);
		c.setLayout(new GridLayout(2, true));
		c.setLayoutData(new GridData(GridData.CENTER, SWT.BEGINNING, false, false, 2, 1));
		
		Button btDefaultSettings = new Button(c, SWT.PUSH);
		btDefaultSettings.setText("Default settings");
		btDefaultSettings.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
		btDefaultSettings.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Only fills the widgets with defaults; nothing goes to the device until "Apply"
				// is pressed.
				action_defaultSettings();
			}
		});
		
		Button btApply = new Button(c, SWT.PUSH);
		btApply.setText("Apply");
		btApply.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
		btApply.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				action_applySettings();
			}
		});
		
		
		// Computes the composite's size after every widget has been added.
		moduleComposite.pack();
	}

	
	@Override
	public void refreshContents() {

		// Sends a request of type 0x10 with a single data byte 0xc2 to the configured node and
		// slot; the widgets change only when a type 0x10 message is later passed to
		// handleLmmpMessage.
		LmmpMsg msg = new LmmpMsg(lmmpConfigurator.destinationNodeId,lmmpConfigurator.destinationSlotId);
		msg.setMessageType(0x10, 0, true);
		msg.setBit8At(0, 0xc2);
		msg.setDataFieldLength(1);
		sendLmmpMessage(msg);
	}

	@Override
	public void handleLmmpMessage(LmmpMsg msg) {
		
		// Any other message type is ignored, so receivedMessage and the widgets keep their
		// previous state.
		if (msg.getMessageType() != 0x10) return;
		
		// Kept so that both actions can start from these bytes, which preserves any fields the tab
		// does not edit.
		receivedMessage = msg;
		
		int val=0, curByte;
		
		
		// M2r - byte6 bit 0-1: Backup criteria
		curByte = msg.getBit8At(6);
		// Worked example for byte 6 = 0x35: bits 0 and 1 give 1 ("Loss of clock"), bit 2 checks
		// stay-with-last-link, bit 3 is clear, bit 4 checks disable automatic backup, and bits 5
		// and 6 give 1 ("15 Seconds"). Each decoded index is range-checked against the item count
		// and falls back to item 0.
		val = curByte & 0x3;
		if (val >= 0 && val < backupCriteriaCb.getItemCount()) backupCriteriaCb.select(val);
		else backupCriteriaCb.select(0);
		
		// M2r - byte6 bit 2: Stay with last working link
		stayWithLastLinkBt.setSelection((curByte & 0x4) == 0x4);
		
		// M2r - byte6 bit 5-6: Switch-back
		val = (curByte >> 5) & 0x03;
		if (val >= 0 && val < switchBackCb.getItemCount()) switchBackCb.select(val);
		else switchBackCb.select(0);
		
		// M2r - byte6 bit 3: Allow manual selection of failed Link
		manualLinkSelectionBt.setSelection((curByte & 0x8) == 0x8);
		
		// M2r - byte6 bit 4: Disable Automatic Backup Funktion
		disableAutoBackupBt.setSelection((curByte & 0x10) == 0x10);
		
		
		
		// M2r - byte8
		curByte = msg.getBit8At(8);
		
		// M2r - byte8 bit 7 Enable Sparepart Mode
		sparePartModeBt.setSelection((curByte & 0x80) == 0x80);
		
		// M2r - byte8 bit 6 8B10B Optimize
		optimizeBt.setSelection((curByte & 0x40) == 0x40);
		
		// M2r - byte8 bit 4-5: Los Handling
		val = (curByte >> 4) & 0x03;
		if (val >= 0 && val < losHandlingCb.getItemCount()) losHandlingCb.select(val);
		else losHandlingCb.select(0);
		
		
		
		// M2r - byte9 bit 4-7 Receiver for Port 4
		curByte = msg.getBit8At(9);
		// Example byte 9 = 0xB2: the high nibble 11 selects "2488Mbit/s" for port 4 and the low
		// nibble 2 selects "125Mbit/s" for port 3.
		val = (curByte >> 4) & 0x0f;
		if (val >= 0 && val < rcvRetimerCb[3].getItemCount()) rcvRetimerCb[3].select(val);
		else  rcvRetimerCb[3].select(0);
		
		// M2r - byte9 bit 0- 3 Receiver for Port 3
		val = curByte & 0x0f;
		if (val >= 0 && val < rcvRetimerCb[2].getItemCount()) rcvRetimerCb[2].select(val);
		else rcvRetimerCb[2].select(0);
		
		
		// M2r - byte10 bit 4-7 Receiver for Port 2
		curByte = msg.getBit8At(10);
		val = (curByte >> 4) & 0x0f;
		if (val >= 0 && val < rcvRetimerCb[1].getItemCount()) rcvRetimerCb[1].select(val);
		else rcvRetimerCb[1].select(0);
		
		// M2r - byte10 bit 0-3 Receiver for Port 1
		val = curByte & 0x0f;
		if (val >= 0 && val < rcvRetimerCb[0].getItemCount()) rcvRetimerCb[0].select(val);
		else rcvRetimerCb[0].select(0);
		
		
		// M2r - byte 11 bit 0-2 Bit Pattern
		curByte = msg.getBit8At(11);
		
		val = curByte & 0x7;
		// All eight 3-bit values have an item here and in the user pattern combo, so the fallback
		// to item 0 is only a guard.
		if (val >= 0 && val < bertBitPatternCb.getItemCount()) bertBitPatternCb.select(curByte & 0x7);
		else bertBitPatternCb.select(0);
		
		// M2r - byte 11 bit 3-5 User Bit Pattern
		val = (curByte >> 3) & 0x7;
		if (val >= 0 && val < bertUserPatternCb.getItemCount()) bertUserPatternCb.select(val);
		else bertUserPatternCb.select(0);
		
		
		
		// M2r - byte7 Current mode, mapped to the combo index through modeTable
		val = msg.getBit8At(7) & 0x1f;
		if (val >= 0 && val < modeTable.length) {
			if (modeTable[val] < modeCb.getItemCount()) modeCb.select(modeTable[val]);
			else modeCb.select(0);
		}
		else modeCb.select(0);
		
		
		
		// M2r - byte12 bit 0-3 disable Port 1-4
		curByte = msg.getBit8At(12);
		// Bit n set means port n+1 is disabled; bits 4 to 7 of byte 12 are not shown.
		disableBt[0].setSelection((curByte & 0x1) == 0x1);
		disableBt[1].setSelection((curByte & 0x2) == 0x2);
		disableBt[2].setSelection((curByte & 0x4) == 0x4);
		disableBt[3].setSelection((curByte & 0x8) == 0x8);
		
		// SFP Delta Detect Interval
		curByte = msg.getBit8At(13);
		// Example byte 13 = 0x1A: bits 0 to 2 give 2 ("5 Seconds") and (0x1A & 0x38) / 8 = 3 gives
		// "2 dBm".
		val = curByte & 0x07;
		if (val >= 0 && val < sfpDeltaIntervalCb.getItemCount()) sfpDeltaIntervalCb.select(val);
		else sfpDeltaIntervalCb.select(0);
		
		// SFP Delta Detect Resolution
		val = ((curByte & 0x38) / 8) & 0x7;
		if (val >= 0 && val < sfpDeltaResolutionCb.getItemCount()) sfpDeltaResolutionCb.select(val);
		else sfpDeltaResolutionCb.select(0);
		
		
		
		// Port nicknames
		nicknameTxt[0].setText(msg.getStringAt(14, 16));
		nicknameTxt[1].setText(msg.getStringAt(30, 16));
		nicknameTxt[2].setText(msg.getStringAt(46, 16));
		nicknameTxt[3].setText(msg.getStringAt(62, 16));
		
		// Programmatic select calls in SWT send no selection event, so the mode listener is fired
		// by hand to re-apply the enable rules for the decoded mode and, through it, the backup
		// and BERT sub-rules.
		modeCb.notifyListeners(SWT.Selection, null);
	}	
	
	
	/**
	 * Builds a message with every configuration byte from 6 to 13 set to zero except the mode,
	 * then feeds it through the decoder so the widgets show it; the device is not contacted.
	 */
	private void action_defaultSettings() {
		// Uses type 0x10 so the type check in handleLmmpMessage accepts this message;
		// handleLmmpMessage also stores it as receivedMessage, so a later Apply copies it instead
		// of the device's answer.
		LmmpMsg msg = new LmmpMsg(lmmpConfigurator.destinationNodeId,lmmpConfigurator.destinationSlotId);
		msg.setMessageType(0x10, 0, false);
		// Copying the last message keeps the alias bytes 14 to 77, which this method leaves as
		// they are; without a prior message, only the bytes written below are set.
		if (receivedMessage != null) msg.setMsg(receivedMessage.getMsg(), receivedMessage.getMsg().length );
		msg.setBit8At(0, 0xc3);
		msg.setBit8At(1, 1);
		msg.setBit16At(2, 1);
		// A data field of 72 + 6 = 78 bytes covers offsets 0 to 77, through the end of the fourth
		// alias slot at 62 + 16.
		msg.setBit8At(5, 72); // 78-6
		msg.setDataFieldLength( 72+6 );
		
		
		// M2r - byte 6
		msg.setBit8At(6, 0x00);		// Fixed. Each time set all values to zero
		
		// Device mode 20 maps through modeTable to combo index 2, "Double Converter II (P 1-2 &
		// 3-4)".
		msg.setBit8At(7, 20);		// M2r - byte7 - operation mode
		
		// M2r - byte8
		msg.setBit8At(8, 0);
		
		// M2r - byte9/10: Receiver Port 1-4
		msg.setBit16At(9, 0);
		
		// M2r - byte11
		msg.setBit8At(11, 0);		// Bit Pattern
		
		// M2r - byte12/13
		msg.setBit16At(12, 0);		// Disable ports (1-4) & SFP Delta Detect
		
		// M2r - byte14-77: Do not touch port nicknames
		
		
		// simulate a receive of the LMMP message, in order to update GUI
		handleLmmpMessage(msg);
		
		// Nothing is sent here; the user must press the "Apply" button.
	}
	

	
	/**
	 * Encodes every widget into a copy of the last received message and sends it. The header bytes
	 * and length match action_defaultSettings; bytes 6, 7 and 9 to 13 are rebuilt from the
	 * widgets, and only bits 4 to 7 of byte 8 are rewritten.
	 */
	private void action_applySettings() {
		LmmpMsg msg = new LmmpMsg(lmmpConfigurator.destinationNodeId,lmmpConfigurator.destinationSlotId);
		msg.setMessageType(0x10, 0, false);
		if (receivedMessage != null) msg.setMsg(receivedMessage.getMsg(), receivedMessage.getMsg().length );
		msg.setBit8At(0, 0xc3);
		msg.setBit8At(1, 1);
		msg.setBit16At(2, 1);
		msg.setBit8At(5, 72); // 78-6
		msg.setDataFieldLength( 72+6 );
		
		
		int val = 0;
		
		// M2r - byte6
		val = (switchBackCb.getSelectionIndex() << 5) & 0x60;
		if (disableAutoBackupBt.getSelection() == true) val |= 0x10;	// bit 4: Disable Automatic Backup Funktion
		if (manualLinkSelectionBt.getSelection() == true) val |= 0x08;	// bit 3: Allow manual selection of failed link
		if (stayWithLastLinkBt.getSelection() == true) val |= 0x04;		// bit 2: Stay with last working link
		val |= (backupCriteriaCb.getSelectionIndex() & 0x03);	// bit 0-1: Backup criteria
		msg.setBit8At(6, val);
		
		
		// M2r - byte 7 - Mode: look up the device mode for the selected combo index
		int opModeIndex;
		// Device mode is the first modeTable index whose entry equals the combo index: combo 2
		// gives 20, combo 3 gives 16, and combo 0 stops at index 0 before the duplicate at 10.
		int searchfor = modeCb.getSelectionIndex();
		for(opModeIndex = 0; opModeIndex <= modeTable.length; ++opModeIndex) {
			if(modeTable[opModeIndex] == searchfor) break;
		}
		msg.setBit8At(7, opModeIndex);
		
		
		// M2r - byte8
		val = msg.getBit8At(8);
		if (sparePartModeBt.getSelection() == true) val |= 0x80;	// bit 7: Enable Sparepart Mode
		else val &= 0x7f;	
		if (optimizeBt.getSelection() == true) val |= 0x40;		// bit 6: 8B10B optimize
		else val &= 0xbf;
		// Clears bits 4 and 5 before the new LoS code is ORed in, so an old code cannot leave a
		// stray bit; LoS "Sysplex Timer" (2) puts 0x20 there.
		val &= 0xcf;
		val |= ((losHandlingCb.getSelectionIndex() << 4) & 0x30);	// bit 4-5: LoS handling
		
		msg.setBit8At(8, val);
		
		// M2r - byte9/10: Receiver Port 1-4
		val = ((rcvRetimerCb[3].getSelectionIndex() & 0x0f) << 4);
		val |= (rcvRetimerCb[2].getSelectionIndex() & 0x0f);
		msg.setBit8At(9, val);
		
		val = ((rcvRetimerCb[1].getSelectionIndex() & 0x0f) << 4);
		val |= (rcvRetimerCb[0].getSelectionIndex() & 0x0f);
		msg.setBit8At(10, val);
		
		// M2r - byte 11
		val = ((bertUserPatternCb.getSelectionIndex() & 0x7) << 3);	// bit 3-5: User Bit Pattern
		val |= (bertBitPatternCb.getSelectionIndex() & 0x7);		// bit 0-2: Bit Pattern
		msg.setBit8At(11, val);
		
		
		// M2r - byte12 bit 0-3: Disable port 1-4
		val = 0;
		if (disableBt[0].getSelection() == true) val |= 0x01;
		if (disableBt[1].getSelection() == true) val |= 0x02;
		if (disableBt[2].getSelection() == true) val |= 0x04;
		if (disableBt[3].getSelection() == true) val |= 0x08;
		msg.setBit8At(12, val);
		
		// M2r - byte 13
		// SFP Delta Detect Interval
		val = sfpDeltaIntervalCb.getSelectionIndex();
		
		// SFP Delta Detect Resolution
		val |= (sfpDeltaResolutionCb.getSelectionIndex() * 8);
		
		msg.setBit8At(13, val);
		
		
		
		// Port nicknames
		for (int x=0; x < 15; x++) msg.setBit8At(14+x , 0);
		msg.setStringAt(14, 15, nicknameTxt[0].getText());
		for (int x=0; x < 15; x++) msg.setBit8At(30+x , 0);
		msg.setStringAt(30, 15, nicknameTxt[1].getText());
		for (int x=0; x < 15; x++) msg.setBit8At(46+x, 0);
		msg.setStringAt(46, 15, nicknameTxt[2].getText());
		for (int x=0; x < 15; x++) msg.setBit8At(62+x , 0);
		msg.setStringAt(62, 15, nicknameTxt[3].getText());
		
		// Nothing reads the device back here; the widgets keep the user's values until the next
		// refresh.
		sendLmmpMessage(msg);
		
	}
	
	
}
