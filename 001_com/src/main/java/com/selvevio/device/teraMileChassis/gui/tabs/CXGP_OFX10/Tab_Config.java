/*
 * Shows and edits the configuration of a four-port card as an SWT tab, and exchanges it with the
 * device as LMMP messages of type 16. refreshContents sends a short read request, and
 * handleLmmpMessage unpacks the reply's data bytes into the widgets. The Apply button packs the
 * widgets back into a message and sends it. That message starts from a copy of the last reply, so
 * bytes this tab does not edit are sent back unchanged. datarateTable maps between the 4-bit
 * data-rate codes in the message and the indexes of the data-rate combos.
 */
package com.selvevio.device.teraMileChassis.gui.tabs.CXGP_OFX10;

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
	
	private Combo modeCb=null;
	private Button[] disableBt=null;
	private Combo[] rcvRetimerCb=null;
	private Text[] nicknameTxt=null;
	private Button sparePartModeBt=null;
	private Combo losHandlingCb=null;
	private Combo sfpDeltaIntervalCb=null;
	private Combo sfpDeltaResolutionCb=null;
	
	int modeTable[]=new int[22];
	/**
	 * Indexed by the 4-bit data-rate code from the message; each value is the data-rate combo
	 * index for that code (0 Transparent, 1 8G FC, 2 10.3G, 3 10.5G). Codes that are not set stay
	 * 0 and so show as Transparent.
	 */
	int datarateTable[]=new int[16];
	
	/**
	 * Last type-16 reply; action_applySettings copies it so bytes outside the edited fields keep
	 * the device's values. While it is null, Apply builds the message from scratch.
	 */
	private LmmpMsg receivedMessage=null;

	public Tab_Config(CTabFolder tabFolder, LmmpConfigurator lmmpConfigurator) {
		super(tabFolder, "Config", lmmpConfigurator);
		modeTable[20]=1;
		// Codes 2, 5 and 15 map to combo indexes 2, 3 and 1. Applying searches this table in
		// reverse, so 8G FC (index 1) is sent as code 15.
		datarateTable[2]=2;
		datarateTable[5]=3;
		datarateTable[15]=1;
		// Called only after the tables are filled. It builds the widgets into the inherited
		// moduleComposite.
		createModuleView();
	}
	
	
	@Override
	protected void createModuleView() {
		// create layout. 
		GridLayout gl= new GridLayout(2,false);
		moduleComposite.setLayout(gl);
		Label label;
		// MODE group
		Group mainGrp=new Group(moduleComposite,0);
		mainGrp.setLayoutData(new GridData(SWT.FILL,SWT.BEGINNING,true,false,2,1));
		mainGrp.setLayout(new GridLayout(2,false));
		mainGrp.setText("Main Operational Mode (X-point Switch)");
		mainGrp.setFont(tabFont);
		
		label=new Label(mainGrp, 0);
		label.setText("Mode");
		label.setFont(tabFont);
		modeCb=new Combo(mainGrp,SWT.BORDER|SWT.READ_ONLY);
		modeCb.add("All Ports Disabled");
		modeCb.add("Double Converter II (P 1-2 & 3-4)");
		modeCb.select(1);
		// The mode is fixed at index 1 and cannot be changed; the listener added below still reads
		// it to enable or disable the data-rate combos.
		modeCb.setEnabled(false);
		
		GridLayout portGrpLayout=new GridLayout(4,false);
		portGrpLayout.horizontalSpacing=15;
		Group portGrp=new Group(moduleComposite,0);
		portGrp.setLayoutData(new GridData(SWT.FILL,SWT.BEGINNING,true,false,2,1));
		portGrp.setLayout(portGrpLayout);
		portGrp.setFont(tabFont);
		String headers[]= {"Port","Disable","Data Rate","Alias"};
		for (String header: headers) {
			label=new Label(portGrp, 0);
			label.setText(header);
			label.setFont(tabFont);
		}
		Label ln=new Label(portGrp,SWT.SEPARATOR|SWT.HORIZONTAL);
		ln.setLayoutData(new GridData(SWT.FILL,SWT.BEGINNING,true,false,4,1));
		disableBt=new Button[4];
		rcvRetimerCb=new Combo[4];
		nicknameTxt=new Text[4];
		for(int i=0;i<4;i++) {
			label=new Label(portGrp, 0);
			label.setFont(tabFont);
			label.setText("Port "+(i+1)+":");
			disableBt[i]=new Button(portGrp,SWT.CHECK);
			disableBt[i].setLayoutData(new GridData(GridData.CENTER,GridData.CENTER,false,false));
			rcvRetimerCb[i]= new Combo(portGrp,SWT.BORDER|SWT.READ_ONLY);
			rcvRetimerCb[i].add("Transparent");
			rcvRetimerCb[i].add("8G Fibre Channel ");
			rcvRetimerCb[i].add("10.3G  Ehternet");
			rcvRetimerCb[i].add("10.5G Fibre Channel (16G FC)");
			rcvRetimerCb[i].select(0);
			
			GridData gd=new GridData();
			gd.widthHint=150;
			
			nicknameTxt[i]=new Text(portGrp,SWT.BORDER);
			nicknameTxt[i].setTextLimit(15);
			nicknameTxt[i].setLayoutData(gd);
			nicknameTxt[i].setBackground(moduleComposite.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		}
		
		GridLayout specialGrpLayout=new GridLayout(2,false);
		specialGrpLayout.horizontalSpacing=15;
		
		Group specialGrp=new Group(moduleComposite,0);
		specialGrp.setLayoutData(new GridData(SWT.FILL,SWT.BEGINNING,true,false));
		specialGrp.setLayout(specialGrpLayout);
		specialGrp.setFont(tabFont);
		specialGrp.setText("Special items");
		
		label=new Label(specialGrp,0);
		label.setText("Enable Sparepart Mode");
		label.setFont(tabFont);
		sparePartModeBt=new Button(specialGrp,SWT.CHECK);
		
		label=new Label(specialGrp,0);
		label.setText("LoS Handling");
		label.setFont(tabFont);
		losHandlingCb=new Combo(specialGrp,SWT.BORDER|SWT.READ_ONLY);
		losHandlingCb.add("Local Process");
		losHandlingCb.add("Percolate Thru");
		losHandlingCb.add("Sysplex Timer");
		losHandlingCb.select(0);
		
		GridLayout sfpDeltaGrpLayout=new GridLayout(2,false);
		sfpDeltaGrpLayout.horizontalSpacing=15;
		
		Group sfpDeltaGrp=new Group(moduleComposite,0);
		sfpDeltaGrp.setLayoutData(new GridData(SWT.FILL,SWT.BEGINNING,true,false));
		sfpDeltaGrp.setLayout(sfpDeltaGrpLayout);
		sfpDeltaGrp.setFont(tabFont);
		sfpDeltaGrp.setText("SFP Delta Detect");
		
		label=new Label(sfpDeltaGrp,0);
		label.setText("Interval");
		label.setFont(tabFont);
		sfpDeltaIntervalCb=new Combo(sfpDeltaGrp,SWT.BORDER|SWT.READ_ONLY);
		sfpDeltaIntervalCb.add("Disabled");
		sfpDeltaIntervalCb.add("1 Second");
		sfpDeltaIntervalCb.add("5 Seconds");
		sfpDeltaIntervalCb.add("10 Seconds");
		sfpDeltaIntervalCb.add("30 Seconds");
		sfpDeltaIntervalCb.add("1 Minute");
		sfpDeltaIntervalCb.add("4 Minutes");
		sfpDeltaIntervalCb.select(0);
		
		label=new Label(sfpDeltaGrp,0);
		label.setText("Resolution");
		label.setFont(tabFont);
		sfpDeltaResolutionCb=new Combo(sfpDeltaGrp,SWT.BORDER|SWT.READ_ONLY);
		sfpDeltaResolutionCb.add("0,5 dBm");
		sfpDeltaResolutionCb.add("1 dBm");
		sfpDeltaResolutionCb.add("1,5 dBm");
		sfpDeltaResolutionCb.add("2 dBm");
		sfpDeltaResolutionCb.add("3 dBm");
		sfpDeltaResolutionCb.add("5 dBm");
		sfpDeltaResolutionCb.select(0);
		
		modeCb.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if(modeCb.getSelectionIndex()==0) {
					for(Combo cb: rcvRetimerCb) {cb.setEnabled(false);}
				}else {
					for(Combo cb: rcvRetimerCb) {cb.setEnabled(true);}
				}
			}
		});
		// Runs the mode listener once so the data-rate combos start with the enabled state that
		// matches the fixed mode.
		modeCb.notifyListeners(SWT.Selection, null);
		
		// Ports 1 and 2, and ports 3 and 4, are paired (Double Converter mode) and always share
		// one data rate. Combo.select does not fire a Selection event in SWT, so the mirrored
		// selection does not loop back.
		rcvRetimerCb[0].addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				rcvRetimerCb[1].select(rcvRetimerCb[0].getSelectionIndex());
			}
		});
		
		rcvRetimerCb[1].addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				rcvRetimerCb[0].select(rcvRetimerCb[1].getSelectionIndex());
			}
			
		});
		
		rcvRetimerCb[2].addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				rcvRetimerCb[3].select(rcvRetimerCb[2].getSelectionIndex());
			}
		});
		
		rcvRetimerCb[3].addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				rcvRetimerCb[2].select(rcvRetimerCb[3].getSelectionIndex());
			}
			
		});

		
		// Code for the 2 buttons on the bottom
		final Composite buttonComposite=new Composite(moduleComposite, 0);
		buttonComposite.setLayout(new GridLayout(2, true));
		buttonComposite.setLayoutData(new GridData(GridData.CENTER,SWT.BEGINNING,false,false,2,1));
		
		Button btDefaultSettings=new Button(buttonComposite, SWT.PUSH);
		btDefaultSettings.setText("Default settings");
		btDefaultSettings.setLayoutData(new GridData(SWT.FILL,GridData.CENTER,true,false));
		btDefaultSettings.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				action_defaultSettings();
			}
		});
		
		Button btApply=new Button(buttonComposite, SWT.PUSH);
		btApply.setText("Apply");
		btApply.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
		btApply.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				action_applySettings();
			}
		});
		moduleComposite.pack();
	}

	@Override
	public void refreshContents() {
		// Read request whose data field holds only the byte 0xC2; the reply arrives through
		// handleLmmpMessage.
		LmmpMsg msg=new LmmpMsg(lmmpConfigurator.destinationNodeId, lmmpConfigurator.destinationSlotId);
		msg.setMessageType(16, 0, true);
		msg.setBit8At(0, 0xC2);
		msg.setDataFieldLength(1);
		sendLmmpMessage(msg);		
	}

	@Override
	public void handleLmmpMessage(LmmpMsg msg) {
		// Ignores every message type except 16, the type used by both the request and the apply
		// message.
		if(msg.getMessageType()!=16) return;
		// we have to remember the system options settings - otherwise we may overwrite them!!!
		receivedMessage=msg;
		
		// General Options
		int curByte=msg.getBit8At(8);
		// Byte 8 holds bit 7 = spare-part mode and bits 4-5 = LoS handling. Example: 0xA0 sets
		// spare part and LoS 2 (Sysplex Timer); the bit value 3 has no item and falls back to 0.
		sparePartModeBt.setSelection((curByte&0x80)==0x80);
		int selectionIndex=(curByte>>4)&0x03;
		if(selectionIndex<0||selectionIndex>=losHandlingCb.getItemCount()) selectionIndex=0; // default on error
		losHandlingCb.select(selectionIndex);
		
		// Retimer configuration
		curByte=msg.getBit8At(9);
		// Byte 9 holds port 4 in the high nibble and port 3 in the low nibble. Example: 0xF2 gives
		// code 15, which maps to 1 (8G FC) for port 4, and code 2, which maps to 2 (10.3G) for
		// port 3.
		selectionIndex=(curByte>>4)&0x0F;
		// Guards both the table lookup and the combo range; an out-of-range value falls back to
		// code 0, which is Transparent.
		if(selectionIndex<0||selectionIndex>=datarateTable.length || datarateTable[selectionIndex]>=rcvRetimerCb[3].getItemCount()) 
			selectionIndex=0; // default on error
		rcvRetimerCb[3].select(datarateTable[selectionIndex]);
		selectionIndex=curByte&0x0F;
		if(selectionIndex<0||selectionIndex>=datarateTable.length || datarateTable[selectionIndex]>=rcvRetimerCb[2].getItemCount()) 
			selectionIndex=0; // default on error
		rcvRetimerCb[2].select(datarateTable[selectionIndex]);
		// Byte 10 uses the same layout for port 2 (high nibble) and port 1 (low nibble).
		curByte=msg.getBit8At(10);
		selectionIndex=(curByte>>4)&0x0F;
		if(selectionIndex<0||selectionIndex>=datarateTable.length || datarateTable[selectionIndex]>=rcvRetimerCb[1].getItemCount()) 
			selectionIndex=0; // default on error
		rcvRetimerCb[1].select(datarateTable[selectionIndex]);
		selectionIndex=curByte&0x0F;
		if(selectionIndex<0||selectionIndex>=datarateTable.length || datarateTable[selectionIndex]>=rcvRetimerCb[0].getItemCount()) 
			selectionIndex=0; // default on error
		rcvRetimerCb[0].select(datarateTable[selectionIndex]);
		
		// disable, SFP delta stuff
		curByte=msg.getBit8At(12);
		// Byte 12 bits 0-3 are the disable flags of ports 1-4.
		disableBt[0].setSelection((curByte&1)==1);
		disableBt[1].setSelection((curByte&2)==2);
		disableBt[2].setSelection((curByte&4)==4);
		disableBt[3].setSelection((curByte&8)==8);
		curByte=msg.getBit8At(13);
		// Byte 13 holds bits 0-2 = interval index and bits 3-5 = resolution index. Example: 0x0A
		// gives interval 2 (5 Seconds) and resolution 1 (1 dBm); interval 7 exceeds the seven
		// items and falls back to Disabled.
		selectionIndex=curByte&0x07;
		if(selectionIndex<0||selectionIndex>=sfpDeltaIntervalCb.getItemCount()) 
			selectionIndex=0; // default on error
		sfpDeltaIntervalCb.select(selectionIndex);
		selectionIndex=((curByte&0x38)/8)&0x07;
		if(selectionIndex<0||selectionIndex>=sfpDeltaResolutionCb.getItemCount()) 
			selectionIndex=0;
		sfpDeltaResolutionCb.select(selectionIndex);
		
		// nicknames
		nicknameTxt[0].setText(msg.getStringAt(14,16));
		nicknameTxt[1].setText(msg.getStringAt(30,16));
		nicknameTxt[2].setText(msg.getStringAt(46,16));
		nicknameTxt[3].setText(msg.getStringAt(62,16));
	
		// Re-applies the mode-dependent enabling after the combos were loaded.
		modeCb.notifyListeners(SWT.Selection, null);
		
	}
	
	/////////////////////////////////////////////////////////////////////////////////////////////////////////
	// button actions
	private void action_defaultSettings() {
		// Resets only the data rates, spare-part mode, LoS and SFP delta fields; the disable boxes
		// and aliases keep what the user entered. Resolution defaults to index 1 here, while the
		// widget starts at index 0.
		for(int i=0;i<4;i++) rcvRetimerCb[i].select(0);
		modeCb.notifyListeners(SWT.Selection, null);
		sparePartModeBt.setSelection(false);
		losHandlingCb.select(0);
		sfpDeltaIntervalCb.select(0);
		sfpDeltaResolutionCb.select(1);
	}
	private void action_applySettings() {
		LmmpMsg msg=new LmmpMsg(lmmpConfigurator.destinationNodeId, lmmpConfigurator.destinationSlotId);
		msg.setMessageType(16, 0, false);
		
		// Starts from the full bytes of the last reply so that unedited fields round-trip
		// unchanged; the header and length are then overwritten.
		if(this.receivedMessage!=null) msg.setMsg(receivedMessage.getMsg(),receivedMessage.getMsg().length);
		
		msg.setBit8At(0, 0xC3);
		msg.setBit8At(1, 0x01);
		msg.setBit16At(2, 1);
		msg.setBit8At(5, 0x48);
		// Data field is 78 bytes, which covers the last alias slot (bytes 62-77).
		msg.setDataFieldLength(78);
		
		// General Options
		int val=msg.getBit8At(8);
		// Keeps the other bits of byte 8 and replaces bits 7 and 4-5. Example: 0xB5 with spare
		// part off and LoS 2 gives 0x35, then 0x05, then 0x25.
		if(sparePartModeBt.getSelection()) val|=0x80; else val&=0x7F;
		val&=0xCF;
		val|=(losHandlingCb.getSelectionIndex()<<4)&0x30;
		msg.setBit8At(8, val);			

		// Retimer configuration
		int searchfor=rcvRetimerCb[3].getSelectionIndex();
		// Reverse lookup: stops at the first table index whose value equals the combo index.
		// Transparent (0) therefore finds code 0, and 10.5G (3) finds code 5.
		int datarateIndex=0;for(datarateIndex=0;datarateIndex<=datarateTable.length;datarateIndex++) if(datarateTable[datarateIndex]==searchfor) break;
		val=((datarateIndex&0x0F)<<4);
		searchfor=rcvRetimerCb[2].getSelectionIndex();
		datarateIndex=0;for(datarateIndex=0;datarateIndex<=datarateTable.length;datarateIndex++) if(datarateTable[datarateIndex]==searchfor) break;
		val|=(datarateIndex&0x0F);
		msg.setBit8At(9, val);
		searchfor=rcvRetimerCb[1].getSelectionIndex();
		datarateIndex=0;for(datarateIndex=0;datarateIndex<=datarateTable.length;datarateIndex++) if(datarateTable[datarateIndex]==searchfor) break;
		val=((datarateIndex&0x0F)<<4);
		searchfor=rcvRetimerCb[0].getSelectionIndex();
		datarateIndex=0;for(datarateIndex=0;datarateIndex<=datarateTable.length;datarateIndex++) if(datarateTable[datarateIndex]==searchfor) break;
		val|=(datarateIndex&0x0F);
		msg.setBit8At(10, val);
		
		// disable channels
		val=0;
		if(disableBt[0].getSelection()) val|=1;
		if(disableBt[1].getSelection()) val|=2;
		if(disableBt[2].getSelection()) val|=4;
		if(disableBt[3].getSelection()) val|=8;
		msg.setBit8At(12, val);
		// SFP Delta
		val=sfpDeltaIntervalCb.getSelectionIndex();
		// Multiplying by 8 shifts the resolution into bits 3-5. Example: interval 2 and resolution
		// 1 give 0x0A, the same layout the reader unpacks.
		val|=sfpDeltaResolutionCb.getSelectionIndex()*8;
		msg.setBit8At(13, val);
		// Nicknames
		for(int x=0;x<15;x++) msg.setBit8At(14+x,0);
		msg.setStringAt(14, 15, nicknameTxt[0].getText());
		for(int x=0;x<15;x++) msg.setBit8At(30+x,0);
		msg.setStringAt(30, 15, nicknameTxt[1].getText());
		for(int x=0;x<15;x++) msg.setBit8At(46+x,0);
		msg.setStringAt(46, 15, nicknameTxt[2].getText());
		for(int x=0;x<15;x++) msg.setBit8At(62+x,0);
		msg.setStringAt(62, 15, nicknameTxt[3].getText());
		// send it off
		sendLmmpMessage(msg);
	}
	
}
