/*
 * Shows a two-port optical input monitor's module status and per-port status in an SWT tab by
 * hosting a Swing panel, and talks to the device through LMMP messages of type 0x0E. Init builds
 * the tab and its embedding, then GUIInit places the labelled fields. RefreshContents sends a 0x21
 * status request, and HandleLMMPMessage parses the reply (subtype 2 in byte 0) into those fields,
 * while the reset button sends 0x23. The text panes created by GUIInit are the state shared
 * between layout and parsing, so GUIInit must have run before a reply arrives.
 */
package com.selvevio.device.teraMileChassis.lmmpConfiguratorPanels;

import com.selvevio.device.teraMileChassis.LmmpConfigurator;
import com.selvevio.lmmpProcessor.LmmpMsg;
import com.selvevio.log.NmpLogManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

import org.eclipse.swt.SWT;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Composite;

public class Tab_OAM_1_2_Port extends TabItemBase implements ActionListener {
	JButton gui_btnResetCounter;
	JTextPane gui_txtRunningSinceReset;
	JTextPane gui_txtTimeSinceStatusReset;
	JTextPane gui_txtBoardTemperature;
	/**
	 * These two-element port arrays are indexed directly by the port number in a reply, so only
	 * ports 0 and 1 can be shown; any other number throws ArrayIndexOutOfBoundsException.
	 */
	JTextPane gui_txtPortCurrentSignal[] = new JTextPane[2];
	JTextPane gui_txtPortLastChangeTime[] = new JTextPane[2];
	JTextPane gui_txtPortTooHighCount[] = new JTextPane[2];
	JTextPane gui_txtPortHighTime[] = new JTextPane[2];
	JTextPane gui_txtPortTooLowCount[] = new JTextPane[2];
	JTextPane gui_txtPortLowTime[] = new JTextPane[2];
	JTextPane gui_txtCurrentAlarms[] = new JTextPane[8];
	JTextPane gui_txtTimeSinceLastLOP;
	JTextPane gui_txtDurationOfLastLOP;
	JTextPane gui_txtInputA;
	JTextPane gui_txtOutputB;
	JTextPane gui_txtGain;
	JTextPane gui_txtRFL;
	JTextPane gui_txtTotalPower;
	JTextPane gui_txtOFG;

	public void Init(CTabFolder tabbedPane,LmmpConfigurator mySEElet)
	{	
		super.Init(tabbedPane, mySEElet);

		CTabItem ti = new CTabItem(tabbedPane, SWT.NULL);		
		ti.setText("Port View");
		ti.setData("object", this);
		
		Composite composite = new Composite(tabbedPane, SWT.EMBEDDED | SWT.NO_BACKGROUND);
		
		// SWT_AWT bridges the SWT composite to an AWT frame, and the JApplet inside it hosts the
		// Swing content; the composite becomes the tab's control further down.
		Frame frame = SWT_AWT.new_Frame(composite);
		JApplet applet = new JApplet();
		
		applet.setFocusCycleRoot(false);
		
		// The fixed preferred size covers the absolute layout in GUIInit: the rightmost frame ends
		// at x 570 (385+185) and the lowest at y 315 (15+300). The scroll pane therefore shows
		// bars when the tab is smaller than that.
		MyPanel.setPreferredSize(new Dimension(575, 415));
		
		JScrollPane jScrollPane = new JScrollPane(MyPanel);
		jScrollPane.setHorizontalScrollBarPolicy( JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED );
		jScrollPane.setVerticalScrollBarPolicy( JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED );
		jScrollPane.getViewport().add(MyPanel, null);
		
		applet.getContentPane().add( jScrollPane, BorderLayout.CENTER );
		
		frame.add(applet);
		frame.pack();
		frame.setVisible(true);
		ti.setControl(composite);
		
		// Layout failures are only logged, so the tab still appears, but fields not yet created
		// stay null for later message handling.
		try { GUIInit(); } catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
		}
	}
	
	public void GUIInit() throws Exception {
		// With a null layout, every widget below is placed by absolute pixel coordinates.
		MyPanel.setLayout(null);

		CreateDefaultFrame(10, 15, 170, 170, "Module View", MyPanel);
		CreateDefaultValueDescription(20, 40, 140, 20, "Unit running since reset:", false, MyPanel);
		gui_txtRunningSinceReset = CreateDefaultValueDisplay(20, 60, 130, 20, null, MyPanel);
		CreateDefaultValueDescription(20, 85, 140, 20, "Time since status reset:", false, MyPanel);
		gui_txtTimeSinceStatusReset = CreateDefaultValueDisplay(20, 105, 130, 20, null, MyPanel);
		CreateDefaultValueDescription(20, 130, 140, 20, "Board Temperature:", false, MyPanel);
		gui_txtBoardTemperature = CreateDefaultValueDisplay(20, 150, 130, 20, null, MyPanel);		
		
		gui_btnResetCounter = CreateDefaultButton(10,190,170,20,"Reset Counters", true,null,MyPanel);
		gui_btnResetCounter.addActionListener(this);
		
		CreateDefaultFrame(190, 15, 185, 300, "Input Stage Port 1", MyPanel);
		CreateDefaultFrame(385, 15, 185, 300, "Input Stage Port 2", MyPanel);

		int descX;
		descX = 200;
		// Each port gets the same column of six fields: i=0 uses x 200 inside the first frame, and
		// i=1 shifts to x 395 inside the second frame at 385.
		for (int i=0;i<2;i++) {
			if (i>0) descX = 395;	
			CreateDefaultValueDescription(descX, 40, 170, 20, "Current Signal Level:", false, MyPanel);
			gui_txtPortCurrentSignal[i] = CreateDefaultValueDisplay(descX, 60, 155, 20, null, MyPanel);	
			CreateDefaultValueDescription(descX, 85, 170, 20, "Last Boundary Crossed Time:", false, MyPanel);
			gui_txtPortLastChangeTime[i] = CreateDefaultValueDisplay(descX, 105, 155, 20, null, MyPanel);	
			
			CreateDefaultValueDescription(descX, 130, 170, 20, "Input Too High Count:", false, MyPanel);
			gui_txtPortTooHighCount[i] = CreateDefaultValueDisplay(descX, 150, 155, 20, null, MyPanel);	
			CreateDefaultValueDescription(descX, 175, 170, 20, "Total Too High Time:", false, MyPanel);
			gui_txtPortHighTime[i] = CreateDefaultValueDisplay(descX, 195, 155, 20, null, MyPanel);	
			
			CreateDefaultValueDescription(descX, 220, 170, 20, "Input Too Low Count:", false, MyPanel);
			gui_txtPortTooLowCount[i] = CreateDefaultValueDisplay(descX, 240, 155, 20, null, MyPanel);	
			CreateDefaultValueDescription(descX, 265, 170, 20, "Total Too Low Time:", false, MyPanel);
			gui_txtPortLowTime[i] = CreateDefaultValueDisplay(descX, 285, 155, 20, null, MyPanel);	
		}
		
	}

	public void RefreshContents() {
		LmmpMsg msg = new LmmpMsg(lmmpConfigurator.destinationNodeId, lmmpConfigurator.destinationSlotId);
		// The status request is message type 0x0E with 0x21 in data byte 0 and a data length of 2;
		// its reply is processed by HandleLMMPMessage.
		msg.setMessageType(0x0E, 0, false);
		msg.setBit8At(0, 0x21);
		msg.setDataFieldLength(2);
		SendLMMPMessage(msg);
	}

	public void HandleLMMPMessage(LmmpMsg msg) {		
		if(msg.getMessageType() != 0x0E) return;
		// Only status replies, type 0x0E with subtype 2 in byte 0, are parsed; byte 1 holds the
		// number of tagged records that follow.
		if(msg.getBit8At(0) != 2) return;
		
		int ofs = 2;
		int i = msg.getBit8At(1); 
		int j,LenTagTot = 0;
		// Each record is a tag byte, a length byte and a payload of that length, and ofs advances
		// by length+2 so the next record is found even when payload bytes are not read. For
		// example, the first record starts at 2, so a length of 12 puts the next one at 16.
		for (;i>0;i--) {
			j = msg.getBit8At(ofs);
			// Tag 0x42 is the unit record, and every other tag is parsed as a port record.
			if (j==0x42) {
				// ======================================= UNIT STATUS ==========================================
				j = msg.getBit8At(ofs+1); LenTagTot = j;
				// Two time fields sit four bytes apart, then the temperature byte at offset 11 is
				// shown with the degree Celsius sign.
				gui_txtRunningSinceReset.setText(msg.getTimeAt(ofs+2));
				gui_txtTimeSinceStatusReset.setText(msg.getTimeAt(ofs+6));
				j = msg.getBit8At(ofs+11);
				gui_txtBoardTemperature.setText(j+" \u2103");
				
			} else {
				// ======================================= Port STATUS ==========================================
				j = msg.getBit8At(ofs+1); LenTagTot = j;
				
				int port = msg.getBit8At(ofs+2);					// Port Number
				int pofs = ofs+2+1;

				// The signal level is a 16-bit value in hundredths of dBm at pofs+21. Values above
				// 10000 are taken as negative, so 65036 becomes -500 and shows "-5.0 dBm", while
				// 1234 shows "12.34 dBm".
				int thres = msg.getBit16At(pofs + 21);
				if (thres>10000) thres -= 65536;
				String S = thres/100.0f+" dBm";							// Current Value in dBm
				gui_txtPortCurrentSignal[port].setText(S);
				
				j = msg.getBit8At(pofs);							// Flags
				
				// The flag checks are ordered: 0x80 (disabled) wins and replaces the reading, then
				// 0x02 (too low), then 0x08 (too high). With none of these set, the reading is
				// marked in range.
				if ((j&0x80)==0x80) {				
					gui_txtPortCurrentSignal[port].setBackground(Color.darkGray);
					gui_txtPortCurrentSignal[port].setText("Port Disabled");
				} else if ((j&0x02)==0x02) {				
					gui_txtPortCurrentSignal[port].setBackground(Color.red);					
					gui_txtPortCurrentSignal[port].setText(S + " (Too Low)");					
				} else if ((j&0x08)==0x08) {	
					gui_txtPortCurrentSignal[port].setBackground(Color.yellow);
					gui_txtPortCurrentSignal[port].setText(S + " (Too High)");
				} else {
					gui_txtPortCurrentSignal[port].setBackground(Color.green);
					gui_txtPortCurrentSignal[port].setText(S + " (In Range)");	
				}			
				
				// The port fields follow the flags byte: the last-crossing time at +1, the low
				// time at +5, the high time at +9, then 16-bit low and high counts at +13 and +15.
				gui_txtPortLastChangeTime[port].setText(msg.getTimeAt(pofs+1));	// Time since last Boundary crossed in either direction

				gui_txtPortLowTime[port].setText(msg.getTimeAt(pofs+5));		// Total time signal was below set threshold
				gui_txtPortHighTime[port].setText(msg.getTimeAt(pofs+9));		// Total time signal was above set threshold

				j = msg.getBit16At(pofs+13);						// Total occurances signal was too low
				gui_txtPortTooLowCount[port].setText(j+""); 
				j = msg.getBit16At(pofs+15);						// Total occurances signal was too high
				gui_txtPortTooHighCount[port].setText(j+""); 
				
					
			}			
			ofs+=LenTagTot+2; 
		}
	}	
	
	public void actionPerformed(ActionEvent e) {	
		// Counter reset uses subtype 0x23 with the same framing as the status request; the fields
		// change only when a later status reply arrives.
		if (e.getSource()==gui_btnResetCounter) {
			LmmpMsg msg = new LmmpMsg(lmmpConfigurator.destinationNodeId, lmmpConfigurator.destinationSlotId);
			msg.setMessageType(0x0E, 0, false);
			msg.setBit8At(0, 0x23);
			msg.setDataFieldLength(2);
			SendLMMPMessage(msg);
		}
	}

}
