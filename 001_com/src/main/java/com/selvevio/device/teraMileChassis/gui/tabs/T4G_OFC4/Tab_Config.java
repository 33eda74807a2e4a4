/*
 * Builds an SWT configuration form for a four-port device and moves its settings to and from LMMP
 * messages of type 16. refreshContents sends a one-byte request, and handleLmmpMessage decodes the
 * reply's bytes 7 to 77 into the widgets. action_applySettings encodes the widgets back into the
 * same byte layout and sends it. modeTable and datarateTable translate device codes into combo
 * indices when decoding, and are searched in reverse when encoding. The last reply is kept in
 * receivedMessage so that an apply starts from the device's own bytes.
 */
package com.selvevio.device.teraMileChassis.gui.tabs.T4G_OFC4;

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

public class Tab_Config extends TabBase {
	private Combo modeCb = null;
	private Button[] disableBt = null;
	private Combo[] rcvRetimerCb = null;
	private Text[] nicknameTxt = null;
	private Button sparePartModeBt = null;
	private Combo losHandlingCb = null;
	private Combo sfpDeltaIntervalCb = null;
	private Combo sfpDeltaResolutionCb = null;
	private Combo bertBitPatternCb = null;
	private Combo bertUserPatternCb = null;
	
	/**
	 * Indexed by the device mode code, holding the mode combo index. Entries left at 0 make any
	 * other code show as "All Ports Disabled". When encoding, the first code holding the selected
	 * index is sent, so index 0 goes out as code 0.
	 */
	int[] modeTable = new int[22];
	/**
	 * Sixteen entries because each port's datarate code is a 4-bit nibble. For example, code 8
	 * maps to index 6, "1250Mbit/s (Gigabit Ethernet)".
	 */
	int[] datarateTable = new int[16];
	
	/**
	 * Null until the first type-16 reply arrives. Apply builds on these bytes so that bits it does
	 * not set keep the device's values.
	 */
	private LmmpMsg receivedMessage = null;
	
	public Tab_Config(CTabFolder tabFolder, LmmpConfigurator lmmpConfigurator) {
		super(tabFolder, "Config", lmmpConfigurator);
		
		// device operational mode code -> mode combo index
		modeTable[20] = 1;
		modeTable[21] = 2;
		
		// device datarate code -> retimer combo index
		datarateTable[2] = 1;
		datarateTable[3] = 2;
		datarateTable[4] = 3;
		datarateTable[6] = 4;
		datarateTable[7] = 5;
		datarateTable[8] = 6;
		datarateTable[10] = 7;
		datarateTable[11] = 8;
		datarateTable[12] = 9;
		datarateTable[14] = 10;
		
		receivedMessage = null;
		// Called only after both tables are filled, since the widgets read them once messages
		// arrive.
		createModuleView();
	}
	
	@Override
	protected void createModuleView() {
		// Two columns: groups that span 2 take a whole row, while "Special items" and "SFP Delta
		// Detect" sit side by side in one row.
		GridLayout gl = new GridLayout(2, false);
		moduleComposite.setLayout(gl);
		
		Group mainGrp = new Group(moduleComposite, SWT.NONE);
		mainGrp.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, 2, 1));
		mainGrp.setLayout(new GridLayout(2, false));
		mainGrp.setText("Main Operational Mode (X-point Switch)");
		mainGrp.setFont(tabFont);
		Label label = new Label(mainGrp, SWT.NONE);
		label.setText("Mode");
		label.setFont(tabFont);
		modeCb = new Combo(mainGrp, SWT.BORDER | SWT.READ_ONLY);
		modeCb.add("All Ports Disabled");
		modeCb.add("Double Converter II (P 1-2 & 3-4)");
		modeCb.add("BERT (P4 only)");
		modeCb.select(0);
		
		GridLayout portGrpLayout = new GridLayout(4, false);
		portGrpLayout.horizontalSpacing = 15;
		Group portGrp = new Group(moduleComposite, SWT.NONE);
		portGrp.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, 2, 1));
		portGrp.setLayout(portGrpLayout);
		portGrp.setFont(tabFont);
		
		String[] headers = {"Port", "Disable", "Receiver Retiming (3R)", "Alias"};
		for (String header: headers) {
			label = new Label(portGrp, SWT.NONE);
			label.setText(header);
			label.setFont(tabFont);
		}
		
		// Spans all four columns so that the port rows begin on a fresh grid row under the
		// headers.
		new Label(portGrp, SWT.HORIZONTAL | SWT.SEPARATOR).setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, 4, 1));
		
		disableBt = new Button[4];
		rcvRetimerCb = new Combo[4];
		nicknameTxt = new Text[4];
		// Each pass adds exactly four widgets, in the same order as the four header columns.
		for (int i=0; i <4; i++) {
			label = new Label(portGrp, SWT.NONE);
			label.setFont(tabFont);
			label.setText("Port " + (i+1) + ":");
	
			disableBt[i] = new Button(portGrp, SWT.CHECK);
			disableBt[i].setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, false, false));
			
			// The item order here is what datarateTable's values point into, so reordering or
			// adding items changes the codes that are decoded and encoded.
			rcvRetimerCb[i] = new Combo(portGrp, SWT.BORDER | SWT.READ_ONLY);
			rcvRetimerCb[i].add("Retimer Disabled - Transparent");
			rcvRetimerCb[i].add("125Mbit/s (Fast Ethernet FDDI)");
			rcvRetimerCb[i].add("155Mbit/s (STM-1, OC -3)");
			rcvRetimerCb[i].add("200Mbit/s (ESCON)");
			rcvRetimerCb[i].add("622Mbit/s (STM-4, OC-12)");
			rcvRetimerCb[i].add("1062Mbit/s (Fibre Channel, FICON)");
			rcvRetimerCb[i].add("1250Mbit/s (Gigabit Ethernet)");
			rcvRetimerCb[i].add("2125Mbit/s (2Gig Fibre Channel)");
			rcvRetimerCb[i].add("2488Mbit/s (STM-16, OC48)");
			rcvRetimerCb[i].add("2500Mbit/s (Infiniband)");
			rcvRetimerCb[i].add("4250Mbit/s (4Gig Fibre Channel)");
			rcvRetimerCb[i].select(0);
			
			GridData gd = new GridData();
			gd.widthHint = 150;
			nicknameTxt[i] = new Text(portGrp, SWT.BORDER);
			// Fifteen characters matches the 15 bytes per alias that action_applySettings clears
			// and writes.
			nicknameTxt[i].setTextLimit(15);
			nicknameTxt[i].setLayoutData(gd);
			nicknameTxt[i].setBackground(moduleComposite.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		}
		
		GridLayout specialGrpLayout = new GridLayout(2, false);
		specialGrpLayout.horizontalSpacing = 15;
		Group specialGrp = new Group(moduleComposite, SWT.NONE);
		specialGrp.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		specialGrp.setLayout(specialGrpLayout);
		specialGrp.setFont(tabFont);
		specialGrp.setText("Special items");
		
		label = new Label(specialGrp, SWT.NONE);
		label.setText("Enable Sparepart Mode");
		label.setFont(tabFont);
		sparePartModeBt = new Button(specialGrp, SWT.CHECK);
		
		label = new Label(specialGrp, SWT.NONE);
		label.setText("LoS Handling");
		label.setFont(tabFont);
		losHandlingCb = new Combo(specialGrp, SWT.BORDER | SWT.READ_ONLY);
		losHandlingCb.add("Local Process");
		losHandlingCb.add("Percolate Thru");
		losHandlingCb.add("Sysplex Timer");
		losHandlingCb.select(0);

		GridLayout sfpDeltaGrpLayout = new GridLayout(2, false);
		sfpDeltaGrpLayout.horizontalSpacing = 15;
		Group sfpDeltaGrp = new Group(moduleComposite, SWT.NONE);
		sfpDeltaGrp.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		sfpDeltaGrp.setLayout(sfpDeltaGrpLayout);
		sfpDeltaGrp.setFont(tabFont);
		sfpDeltaGrp.setText("SFP Delta Detect");
		
		label = new Label(sfpDeltaGrp, SWT.NONE);
		label.setText("Interval");
		label.setFont(tabFont);
		sfpDeltaIntervalCb = new Combo(sfpDeltaGrp, SWT.BORDER | SWT.READ_ONLY);
		sfpDeltaIntervalCb.add("Disabled");
		sfpDeltaIntervalCb.add("1 Second");
		sfpDeltaIntervalCb.add("5 Seconds");
		sfpDeltaIntervalCb.add("10 Seconds");
		sfpDeltaIntervalCb.add("30 Seconds");
		sfpDeltaIntervalCb.add("1 Minute");
		sfpDeltaIntervalCb.add("4 Minutes");
		sfpDeltaIntervalCb.select(0);
		
		label = new Label(sfpDeltaGrp, SWT.NONE);
		label.setText("Resolution");
		label.setFont(tabFont);
		sfpDeltaResolutionCb = new Combo(sfpDeltaGrp, SWT.BORDER | SWT.READ_ONLY);
		sfpDeltaResolutionCb.add("0,5 dBm");
		sfpDeltaResolutionCb.add("1 dBm");
		sfpDeltaResolutionCb.add("1,5 dBm");
		sfpDeltaResolutionCb.add("2 dBm");
		sfpDeltaResolutionCb.add("3 dBm");
		sfpDeltaResolutionCb.add("5 dBm");
		sfpDeltaResolutionCb.select(0);
		
		GridLayout bertGrpLayout = new GridLayout(4, false);
		bertGrpLayout.horizontalSpacing = 15;
		Group bertGrp = new Group(moduleComposite, SWT.NONE);
		bertGrp.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, 2, 1));
		bertGrp.setLayout(bertGrpLayout);
		bertGrp.setFont(tabFont);
		bertGrp.setText("BERT Settings");
		
		label = new Label(bertGrp, SWT.NONE);
		label.setText("Bit pattern");
		label.setFont(tabFont);
		bertBitPatternCb = new Combo(bertGrp, SWT.BORDER | SWT.READ_ONLY);
		bertBitPatternCb.add("2^7");
		bertBitPatternCb.add("2^15 (Not supported)");
		bertBitPatternCb.add("2^23");
		bertBitPatternCb.add("2^31");
		bertBitPatternCb.add("CJTPAT");
		bertBitPatternCb.add("CRPAT");
		bertBitPatternCb.add("Counter");
		bertBitPatternCb.add("User Pattern");
		bertBitPatternCb.select(0);
		
		label = new Label(bertGrp, SWT.NONE);
		label.setText("User pattern");
		label.setFont(tabFont);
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
		
		// Index 0 disables all retimers and the BERT combos, index 1 enables every retimer, and
		// index 2 (BERT) leaves only port 4's retimer and the BERT combos enabled.
		modeCb.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (modeCb.getSelectionIndex() == 0) {
					for (Combo cb: rcvRetimerCb) cb.setEnabled(false);
					bertBitPatternCb.setEnabled(false);
					bertUserPatternCb.setEnabled(false);
				}
				else if (modeCb.getSelectionIndex() != 2) {
					for (Combo cb: rcvRetimerCb) cb.setEnabled(true);
					bertBitPatternCb.setEnabled(false);
					bertUserPatternCb.setEnabled(false);
				}
				else {
					rcvRetimerCb[0].setEnabled(false);
					rcvRetimerCb[1].setEnabled(false);
					rcvRetimerCb[2].setEnabled(false);
					rcvRetimerCb[3].setEnabled(true);
					bertBitPatternCb.setEnabled(true);
					bertUserPatternCb.setEnabled(true);
				}
				// Re-runs the bit-pattern rule so that, in BERT mode, the user pattern is enabled
				// only for "User Pattern". In the other modes that listener returns early, which
				// keeps the user pattern disabled.
				bertBitPatternCb.notifyListeners(SWT.Selection, null);
			}
		});
		// Applies the enablement rule for the initial selection 0. The bit-pattern listener is not
		// registered yet, so the notify inside does nothing at this point.
		modeCb.notifyListeners(SWT.Selection, null);
		
		// Ports 1 and 2 mirror each other's retimer choice, as do ports 3 and 4. SWT's select()
		// sends no selection event, so the mirrored pair cannot bounce back and forth.
		rcvRetimerCb[0].addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				rcvRetimerCb[1].select(rcvRetimerCb[0].getSelectionIndex());			}
		});
		rcvRetimerCb[1].addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				rcvRetimerCb[0].select(rcvRetimerCb[1].getSelectionIndex());			}
		});
		rcvRetimerCb[2].addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				rcvRetimerCb[3].select(rcvRetimerCb[2].getSelectionIndex());			}
		});
		rcvRetimerCb[3].addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				rcvRetimerCb[2].select(rcvRetimerCb[3].getSelectionIndex());			}
		});
		// The user pattern is enabled only when "User Pattern", index 7, is chosen, and only while
		// the bit-pattern combo itself is enabled.
		bertBitPatternCb.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (!bertBitPatternCb.isEnabled()) return;
				if (bertBitPatternCb.getSelectionIndex() == 7) {
					bertUserPatternCb.setEnabled(true);
				}
				else {
					bertUserPatternCb.setEnabled(false);
				}
			}
		});
		bertBitPatternCb.notifyListeners(SWT.Selection, null);
		
		Composite btnComposite = new Composite(moduleComposite, SWT.NONE);
		btnComposite.setLayout(new GridLayout(2, true));
		btnComposite.setLayoutData(new GridData(GridData.CENTER, SWT.BEGINNING, false, false, 2, 1));
		
		Button btDefaultSettings = new Button(btnComposite, SWT.PUSH);
		btDefaultSettings.setText("Default settings");
		btDefaultSettings.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
		btDefaultSettings.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				action_defaultSettings();
			}
		});

		Button btApply = new Button(btnComposite, SWT.PUSH);
		btApply.setText("Apply");
		btApply.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
		btApply.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				action_applySettings();
			}
		});
		
		moduleComposite.pack();
	}

	@Override
	public void refreshContents() {
		// Only sends the request; the widgets change later, when the reply reaches
		// handleLmmpMessage.
		LmmpMsg msg = new LmmpMsg(lmmpConfigurator.destinationNodeId, lmmpConfigurator.destinationSlotId);
		msg.setMessageType(16, 0, true);
		msg.setBit8At(0, 194);
		msg.setDataFieldLength(1);
		sendLmmpMessage(msg);
	}

	@Override
	public void handleLmmpMessage(LmmpMsg msg) {
		// The reply is stored before decoding, so it becomes the base for the next apply.
		if (msg.getMessageType() != 16) return;
		receivedMessage = msg;
		
		int curByte;
		int selectionIndex;
		
		// Byte 8 holds the spare-part flag in bit 7 and the LoS choice in bits 4-5. For example,
		// 0xA0 sets the checkbox and gives (0xA0>>4)&3 = 2, "Sysplex Timer".
		curByte = msg.getBit8At(8);
		sparePartModeBt.setSelection((curByte & 0x80) == 0x80);
		selectionIndex = (curByte >> 4) & 0x03;
		// A 2-bit value of 3 has no matching item and falls back to 0.
		if (selectionIndex >= 0 && selectionIndex < losHandlingCb.getItemCount())
			losHandlingCb.select(selectionIndex);
		else
			losHandlingCb.select(0);
		
		// Byte 9 holds port 4's datarate code in its high nibble and port 3's in its low nibble;
		// byte 10 does the same for ports 2 and 1. For example, 0x83 gives code 8, which is index
		// 6, for port 4 and code 3, which is index 2, for port 3.
		curByte = msg.getBit8At(9);
		selectionIndex = (curByte >> 4) & 0x0F;
		// A nibble is always within the table's 16 entries, so only the item-count check can fail.
		// Unmapped codes read as 0, "Retimer Disabled".
		if (selectionIndex >= 0 && selectionIndex < datarateTable.length &&
				datarateTable[selectionIndex] < rcvRetimerCb[3].getItemCount())
			rcvRetimerCb[3].select(datarateTable[selectionIndex]);
		else
			rcvRetimerCb[3].select(0);
		
		selectionIndex = curByte & 0x0F;
		if (selectionIndex >= 0 && selectionIndex < datarateTable.length &&
				datarateTable[selectionIndex] < rcvRetimerCb[2].getItemCount())
			rcvRetimerCb[2].select(datarateTable[selectionIndex]);
		else
			rcvRetimerCb[2].select(0);
		
		curByte = msg.getBit8At(10);
		selectionIndex = (curByte >> 4) & 0x0F;
		if (selectionIndex >= 0 && selectionIndex < datarateTable.length &&
				datarateTable[selectionIndex] < rcvRetimerCb[1].getItemCount())
			rcvRetimerCb[1].select(datarateTable[selectionIndex]);
		else
			rcvRetimerCb[1].select(0);
		
		selectionIndex = curByte & 0x0F;
		if (selectionIndex >= 0 && selectionIndex < datarateTable.length &&
				datarateTable[selectionIndex] < rcvRetimerCb[0].getItemCount())
			rcvRetimerCb[0].select(datarateTable[selectionIndex]);
		else
			rcvRetimerCb[0].select(0);
		
		// Byte 11 holds the bit pattern in bits 0-2 and the user pattern in bits 3-5. Both 3-bit
		// values always fit the eight items.
		curByte = msg.getBit8At(11);
		selectionIndex = curByte & 0x07;
		if (selectionIndex >= 0 && selectionIndex < bertBitPatternCb.getItemCount())
			bertBitPatternCb.select(curByte & 0x07);
		else
			bertBitPatternCb.select(0);
		
		selectionIndex = (curByte >> 3) & 0x07;
		if (selectionIndex >= 0 && selectionIndex < bertUserPatternCb.getItemCount())
			bertUserPatternCb.select(selectionIndex);
		else
			bertUserPatternCb.select(0);
		
		// The low 5 bits give codes 0-31. Codes 22 and above fail the length check and show index
		// 0, while code 21 selects "BERT (P4 only)".
		selectionIndex = msg.getBit8At(7) & 0x1F;
		if (selectionIndex >= 0 && selectionIndex < modeTable.length &&
				modeTable[selectionIndex] < modeCb.getItemCount())
			modeCb.select(modeTable[selectionIndex]);
		else
			modeCb.select(0);
		
		// Bits 0-3 of byte 12 are the disable flags for ports 1-4.
		curByte = msg.getBit8At(12);
		disableBt[0].setSelection((curByte & 0x01) == 0x01);
		disableBt[1].setSelection((curByte & 0x02) == 0x02);
		disableBt[2].setSelection((curByte & 0x04) == 0x04);
		disableBt[3].setSelection((curByte & 0x08) == 0x08);
		
		// Byte 13 holds the interval in bits 0-2; a value of 7 exceeds the seven items and falls
		// back to "Disabled".
		curByte = msg.getBit8At(13);
		selectionIndex = curByte & 0x07;
		if (selectionIndex >= 0 && selectionIndex < sfpDeltaIntervalCb.getItemCount())
			sfpDeltaIntervalCb.select(selectionIndex);
		else
			sfpDeltaIntervalCb.select(0);
		
		// Dividing by 8 shifts bits 3-5 down. Values 6 and 7 exceed the six resolution items and
		// fall back to index 0.
		selectionIndex = (curByte & 0x38) / 8 & 0x07;
		if (selectionIndex >= 0 && selectionIndex < sfpDeltaResolutionCb.getItemCount())
			sfpDeltaResolutionCb.select(selectionIndex);
		else
			sfpDeltaResolutionCb.select(0);
		
		// Four 16-byte alias slots start at offsets 14, 30, 46 and 62.
		nicknameTxt[0].setText(msg.getStringAt(14, 16));
		nicknameTxt[1].setText(msg.getStringAt(30, 16));
		nicknameTxt[2].setText(msg.getStringAt(46, 16));
		nicknameTxt[3].setText(msg.getStringAt(62, 16));
		// select() sent no events, so this re-applies the enablement rules for the decoded mode.
		// The retimer pairs are not mirrored for values that came from the device.
		modeCb.notifyListeners(SWT.Selection, null);
	}
	
	/**
	 * Resets the mode, retimers, spare-part flag, LoS handling and SFP delta settings; the disable
	 * flags, aliases and BERT patterns are left as they are.
	 */
	private void action_defaultSettings() {
		modeCb.select(1);
		for (int i=0; i<4; i++)
			rcvRetimerCb[i].select(0);
		// Run after the selections so that enablement matches the new mode 1.
		modeCb.notifyListeners(SWT.Selection, null);
		sparePartModeBt.setSelection(false);
		losHandlingCb.select(0); // Local Process
		sfpDeltaIntervalCb.select(0); // Disabled
		sfpDeltaResolutionCb.select(1); // 1dBm
	}
	
	private void action_applySettings() {
		int x;
		int datarateIndex;
		int val;
		int searchfor;
		LmmpMsg msg = new LmmpMsg(lmmpConfigurator.destinationNodeId, lmmpConfigurator.destinationSlotId);
		msg.setMessageType(16, 0, false);
		// Without a prior reply, the bytes not written below are whatever a new LmmpMsg starts
		// with.
		if (receivedMessage != null)
			msg.setMsg(receivedMessage.getMsg(), receivedMessage.getMsg().length);
		
		// The data length 78 covers the last alias slot, 62 + 16 = 78.
		msg.setBit8At(0, 195);
		msg.setBit8At(1, 1);
		msg.setBit16At(2, 1);
		msg.setBit8At(5, 72);
		msg.setDataFieldLength(78);
		
		// The reverse lookup stops at the first code whose table entry equals the selection. For
		// example, index 2 sends code 21, and index 0 sends code 0.
		searchfor = modeCb.getSelectionIndex();
		for (x=0; x<=modeTable.length; x++) {
			if (modeTable[x] == searchfor)
				break;
		}
		msg.setBit8At(7, x);

		// Starts from the base byte, keeping bits 0-3 and 6. The 0xCF mask then clears bits 4-5 so
		// the LoS choice can be placed there.
		val = msg.getBit8At(8);
		if (sparePartModeBt.getSelection())
			val |= 0x80;
		else
			val &= 0x7f;
		val &= 0xCF;
		val |= (losHandlingCb.getSelectionIndex() << 4) & 0x30;
		msg.setBit8At(8, val);
		
		// retiming
		searchfor = rcvRetimerCb[3].getSelectionIndex();
		datarateIndex = 0;
		for (datarateIndex=0; datarateIndex<=datarateTable.length; datarateIndex++) {
			if (datarateTable[datarateIndex] == searchfor)
				break;
		}
		val = (datarateIndex & 0x0F) << 4;
		searchfor = rcvRetimerCb[2].getSelectionIndex();
		datarateIndex = 0;
		for (datarateIndex=0; datarateIndex<=datarateTable.length; datarateIndex++) {
			if (datarateTable[datarateIndex] == searchfor)
				break;
		}
		val |= datarateIndex & 0x0F;
		msg.setBit8At(9, val);
		searchfor = rcvRetimerCb[1].getSelectionIndex();
		datarateIndex = 0;
		for (datarateIndex=0; datarateIndex<=datarateTable.length; datarateIndex++) {
			if (datarateTable[datarateIndex] == searchfor)
				break;
		}
		val = (datarateIndex & 0x0F) << 4;
		searchfor = rcvRetimerCb[0].getSelectionIndex();
		datarateIndex = 0;
		for (datarateIndex=0; datarateIndex<=datarateTable.length; datarateIndex++) {
			if (datarateTable[datarateIndex] == searchfor)
				break;
		}
		val |= datarateIndex & 0x0F;
		msg.setBit8At(10, val);

		// bert settings
		val = (bertUserPatternCb.getSelectionIndex() & 0x07) << 3;
		val |= bertBitPatternCb.getSelectionIndex() & 0x07;
		msg.setBit8At(11, val);
		
		// disable flags
		val = 0;
		if (disableBt[0].getSelection()) val |= 0x01;
		if (disableBt[1].getSelection()) val |= 0x02;
		if (disableBt[2].getSelection()) val |= 0x04;
		if (disableBt[3].getSelection()) val |= 0x08;
		msg.setBit8At(12, val);
		
		// sfp delta settings
		val = sfpDeltaIntervalCb.getSelectionIndex();
		val |= sfpDeltaResolutionCb.getSelectionIndex() * 8;
		msg.setBit8At(13, val);
		
		// Clears 15 bytes before each write, so a shorter alias leaves nothing behind from the
		// base reply. The 16th byte of each slot is not touched here.
		for (x=0; x<15; x++) msg.setBit8At(14+x, 0);
		msg.setStringAt(14, 15, nicknameTxt[0].getText());
		for (x=0; x<15; x++) msg.setBit8At(30+x, 0);
		msg.setStringAt(30, 15, nicknameTxt[1].getText());
		for (x=0; x<15; x++) msg.setBit8At(46+x, 0);
		msg.setStringAt(46, 15, nicknameTxt[2].getText());
		for (x=0; x<15; x++) msg.setBit8At(62+x, 0);
		msg.setStringAt(62, 15, nicknameTxt[3].getText());
		sendLmmpMessage(msg);
	}

}
