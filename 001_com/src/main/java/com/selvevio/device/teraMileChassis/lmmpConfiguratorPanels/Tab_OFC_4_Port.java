/*
 * Builds a "Port View" tab for a four-port module by embedding a Swing panel in an SWT tab, and
 * lets the user switch between a module overview and the status of one port. Init creates the tab
 * and the embedding, then calls GUIInit, which builds four SFP display panels, one engage-loop
 * panel, a view selector, two buttons and the two status panels. RefreshContents sends a type-14
 * status request and asks each SFP panel to refresh. HandleLMMPMessage passes every message to the
 * SFP panels, then parses status replies into the overview fields or into per-port arrays, which
 * setStatusForPort renders for the selected port. GUIInit must succeed before refreshes, replies
 * or selections arrive, since those dereference the panels it creates.
 */
package com.selvevio.device.teraMileChassis.lmmpConfiguratorPanels;

import com.selvevio.device.teraMileChassis.LmmpConfigurator;
import com.selvevio.lmmpProcessor.LmmpMsg;
import com.selvevio.log.NmpLogManager;

import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextPane;

import org.eclipse.swt.SWT;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Composite;


//**************************************************************************************************
// public class
//**************************************************************************************************
public class Tab_OFC_4_Port extends TabItemBase implements ActionListener {



    //**************************************************************************************************
    // definitions
    //**************************************************************************************************
    // program setup
	JComboBox			gui_cboSelectView;
	/**
	 * The refresh button sends the status request; the reset button sends the same kind of message
	 * with command value 35.
	 */
	JButton       		gui_btnRefreshStatus, gui_btnResetCounter;

	// module overview
	JPanel				gui_panBackupOverview;
	/**
	 * These overview fields are filled from status fragments of type 65.
	 */
	JTextPane			gui_txtRunningSinceReset, 	gui_txtTimeSinceStatusReset, 	gui_txtBoardTemperature,
						gui_txtFPGAVersion; 	

	// application ports 
	JPanel				gui_panApplicationPorts, 	gui_panExtraStatus;
	/**
	 * There is one set of status widgets for all four ports; setStatusForPort refills it for
	 * whichever port is selected.
	 */
	JTextPane			gui_txtLoopEngaged, 		gui_txtSFPNotInserted, 		gui_txtPLLNotLocked,
		     			gui_txtLossOfInputSignal, 	gui_txtLastInputSignalChange, gui_txtInputSignalLossCount,
		     			gui_txtTotalSignalLossTime;
	// internal
	int					portFlags[] 					= new int [4]; 
	/**
	 * The per-port arrays are indexed 0 to 3 and filled from type-129 fragments; this one is shown
	 * as "Total Signal Loss Time".
	 */
	int					portErrSecs[] 					= new int [4];
	/**
	 * Formatted by valueToTime and shown as "Last Input Signal Change".
	 */
	int					portDCDLossTime[] 				= new int [4];	
	int					portDCDLossCount[] 				= new int [4];	

	// program setup
	Cp_EngageLoop       gui_Cp_Loop;
	
	// SFP panels
	Cp_SFPDisplay       gui_Cp_SFP[] 					= new Cp_SFPDisplay [4];




    //**************************************************************************************************
    // interface implementation
    //**************************************************************************************************
    // program setup
	public void Init(CTabFolder tabbedPane, LmmpConfigurator mySEElet) {
		super.Init(tabbedPane, mySEElet);

        // setData stores this object under the key "object" on the tab item.
        CTabItem ti = new CTabItem(tabbedPane, SWT.NONE);
        ti.setText("Port View");
        ti.setData("object",this);

		// SWT_AWT.new_Frame needs a composite created with SWT.EMBEDDED to host an AWT frame.
		Composite composite =new Composite(tabbedPane,SWT.EMBEDDED | SWT.NO_BACKGROUND);
		java.awt.Frame frame= SWT_AWT.new_Frame(composite);
		// The JApplet gives the embedded AWT frame a Swing root pane, so MyPanel can be added to
		// its content pane.
		JApplet applet= new JApplet();
		applet.setFocusCycleRoot(false);
		frame.add(applet);
		frame.pack();
		frame.setVisible(true);

		// MyPanel is attached here while still empty; GUIInit fills it afterwards.
		applet.getContentPane().add(MyPanel);
        ti.setControl(composite);
	
        // A GUIInit failure is only logged, which leaves some fields null for the later handlers.
        try {
			GUIInit();
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
 		} //catch
	} //Init





    //**************************************************************************************************
    // GUI setup
    //**************************************************************************************************
    // GUI elements
	public void GUIInit()throws Exception {

		// init GUI framework
		MyPanel.setLayout(null);

		// create Ports
		for(int i = 0; i < 4; i++) {
			// All four SFP panels share position 10,45 and start hidden; actionPerformed shows
			// only the panel for the selected port.
			gui_Cp_SFP[i] = new Cp_SFPDisplay(false);
			gui_Cp_SFP[i].Init(lmmpConfigurator, this);
			gui_Cp_SFP[i].setCurrentPort(i);
			gui_Cp_SFP[i].setPanelPosition(10, 45);
            MyPanel.add(gui_Cp_SFP[i].getPanel());
        	gui_Cp_SFP[i].getPanel().setVisible(false);
		}

		// create Engage Loop
		gui_Cp_Loop = new Cp_EngageLoop();
		// A single loop panel serves every port; actionPerformed retargets it with setCurrentPort.
		gui_Cp_Loop.Init(lmmpConfigurator, this);
		gui_Cp_Loop.setCurrentPort(0);
		gui_Cp_Loop.setPanelPosition(450, 180);
        MyPanel.add(gui_Cp_Loop.getPanel());
    	gui_Cp_Loop.getPanel().setVisible(false);

		// item selection
		Vector<String>	v = new Vector<String>();
		// The order matters: index 0 is the overview and index n is port n-1, and both
		// actionPerformed and HandleLMMPMessage depend on that mapping.
		v.addElement("Module Overview");
		v.addElement("Application Port 1");
		v.addElement("Application Port 2");
		v.addElement("Application Port 3");
		v.addElement("Application Port 4");
		gui_cboSelectView       	= CreateDefaultComboBox(220, 15, 190, 20, v, "Select View", MyPanel);
		gui_cboSelectView.addActionListener(this);

		// control buttons
		gui_btnRefreshStatus		= CreateDefaultButton(450,  45, 110, 40,"Refresh Status", false, null, MyPanel);
		gui_btnRefreshStatus.addActionListener(this);
		gui_btnResetCounter		= CreateDefaultButton(450, 120, 110, 40, "Reset Counter<br>for all ports", true, null, MyPanel);
		gui_btnResetCounter.addActionListener(this);
	

		///////////////////////////////////
		// module overview
		///////////////////////////////////
		gui_panBackupOverview = CreateDefaultPanel(10, 45, 410, 320, null, MyPanel);

		// frame
		gui_panBackupOverview.add(CreateDefaultFrame(0, 0, 200, 290, "System View", gui_panBackupOverview));

		// info fields
		CreateDefaultValueDescription(10,  30, 130, 20, "Unit running since reset:", false, gui_panBackupOverview);
		// Each value display sits under its description label.
		gui_txtRunningSinceReset         = CreateDefaultValueDisplay      (80,  50, 100, 20, null, gui_panBackupOverview);

		CreateDefaultValueDescription(10,  85, 130, 20, "Time since status reset:", false, gui_panBackupOverview);
		gui_txtTimeSinceStatusReset         = CreateDefaultValueDisplay(80, 105, 100, 20, null, gui_panBackupOverview);
		
		CreateDefaultValueDescription(10, 140, 100, 20, "Board Temperature:", false, gui_panBackupOverview);
		gui_txtBoardTemperature     	= CreateDefaultValueDisplay(130, 143, 50, 20, null, gui_panBackupOverview);

		CreateDefaultValueDescription(10, 178, 80, 20, "FPGA Version:", false, gui_panBackupOverview);
		gui_txtFPGAVersion       	= CreateDefaultValueDisplay(90, 178, 90, 20, null, gui_panBackupOverview);
		
		
		///////////////////////////////////
		// application ports
		///////////////////////////////////
		gui_panApplicationPorts = CreateDefaultPanel(10, 45, 410, 320, null, MyPanel);

		// frame
		gui_panApplicationPorts.add(CreateDefaultFrame(210, 0, 200, 290, "Status & Statistics", gui_panBackupOverview));

		// status fields
		gui_panExtraStatus = CreateDefaultPanel(240,  30, 200, 100, null, gui_panApplicationPorts);
		// The four indicators are stacked 25 pixels apart. The placeholder texts are overwritten
		// just below.
		gui_txtLoopEngaged         	= CreateDefaultValueDisplay(0,  0, 140, 20, "Loop Engaged", gui_panExtraStatus);
		gui_txtSFPNotInserted         	= CreateDefaultValueDisplay(0, 25, 140, 20, "SFP Not Inserted", gui_panExtraStatus);		
		gui_txtPLLNotLocked         	= CreateDefaultValueDisplay(0, 50, 140, 20, "Transmitter Disabled", gui_panExtraStatus);
		gui_txtLossOfInputSignal        = CreateDefaultValueDisplay(0, 75, 140, 20, "Loss of Input Signal", gui_panExtraStatus);
		// Texts and colours are set once here. setStatusForPort only toggles visibility, except
		// for the PLL pane, which it also re-texts.
		gui_txtLoopEngaged.setText("Loop Engaged");
		gui_txtLoopEngaged.setBackground(Color.yellow);
		gui_txtSFPNotInserted.setText("SFP Missing");
		gui_txtSFPNotInserted.setBackground(Color.red);
		gui_txtPLLNotLocked.setText("PLL Not Locked");
		gui_txtPLLNotLocked.setBackground(Color.orange);
		gui_txtLossOfInputSignal.setText("Loss Of Input Signal");
		gui_txtLossOfInputSignal.setBackground(Color.red);

		// detailed counters
		CreateDefaultValueDescription(220, 140, 200, 20, "Last Input Signal Change:", false, gui_panApplicationPorts);
		gui_txtLastInputSignalChange         	= CreateDefaultValueDisplay(280, 160, 100, 20, null, gui_panApplicationPorts);
		CreateDefaultValueDescription(220, 190, 200, 20, "Input Signal Loss Count:", false, gui_panApplicationPorts);
		gui_txtInputSignalLossCount         	= CreateDefaultValueDisplay(280, 210, 100, 20, null, gui_panApplicationPorts);
		CreateDefaultValueDescription(220, 240, 200, 20, "Total Signal Loss Time:", false, gui_panApplicationPorts);
		gui_txtTotalSignalLossTime         		= CreateDefaultValueDisplay(280, 260, 100, 20, null, gui_panApplicationPorts);
		// The overview panel stays visible at start, matching the selector's first entry.
		gui_panApplicationPorts.setVisible(false);
	} //GUIInit





	//**************************************************************************************************
	// action handlers
	//**************************************************************************************************
	// request status
	public void RefreshContents() {
		// Status request: message type 14 with 33 in data byte 0 and a two-byte data field.
		LmmpMsg	msg = new LmmpMsg(lmmpConfigurator.destinationNodeId, lmmpConfigurator.destinationSlotId);
		msg.setMessageType(14, 0, false);
		msg.setBit8At(0, 33); 
		msg.setDataFieldLength(2);
		SendLMMPMessage(msg);

		// request SFP status
		for(int i = 0; i < 4; i++) {
			// Each SFP panel sends its own request.
			gui_Cp_SFP[i].RefreshContents();
		} //for
	} //RefreshContents


	// message handler
	public void HandleLMMPMessage(LmmpMsg	msg) {
		// forward to SFPs
		for(int i = 0; i < 4; i++)
			gui_Cp_SFP[i].HandleLMMPMessage(msg);

		// only interested in all status answer
		if(msg.getMessageType() != 14)
			return;
		// Accepted replies carry 2 in byte 0 and a fragment count in byte 1. Fragments start at
		// byte 2, each made of a type byte, a length byte and that many payload bytes.
		if(msg.getBit8At(0) != 2)
			return;

		// handle status fragments
		int		ofs = 2;
		// A count above 5 discards the whole reply.
		int		cnt = msg.getBit8At(1);
		int		len = 0;
		int		port = 0;
		int		pofs = 0;
		if(cnt > 5)
			return;

		// iterate over all fragments
		while(cnt > 0) {
			// The length is read before the type is checked, so fragments of other types are still
			// skipped correctly.
			len = msg.getBit8At(ofs + 1);
			// check fragment type
			if(msg.getBit8At(ofs) == 65) {
				// extract needed fragments
				len = msg.getBit8At(ofs + 1);
				// Overview fragment: times at offsets +2 and +6, temperature at +11, and FPGA
				// version at +18 shown as hex (26 becomes "1a").
				gui_txtRunningSinceReset.setText			(msg.getTimeAt(ofs +  2));
				gui_txtTimeSinceStatusReset.setText			(msg.getTimeAt(ofs +  6));
				gui_txtBoardTemperature.setText				(msg.getBit8At(ofs + 11) + "\u010f\u017c\u02dd C");
				gui_txtFPGAVersion.setText					(Integer.toHexString(msg.getBit8At(ofs + 18)));
			}
			else if(msg.getBit8At(ofs) == 129) {
				// extract needed fragments
				len = msg.getBit8At(ofs + 1);
				// Port fragment: port number at +2, then a flag byte, a 32-bit loss time, 32-bit
				// error seconds and a 16-bit loss count.
				port = msg.getBit8At(ofs + 2);
				pofs = ofs + 3;
				// An out-of-range port number is ignored, but its fragment is still stepped over.
				if(port >= 0 && port < portFlags.length) {
					portFlags[port] 				= msg.getBit8At(pofs);
					portDCDLossTime[port]		 	= msg.getBit32At(pofs + 1);
					portErrSecs[port]    			= msg.getBit32At(pofs + 5);
					portDCDLossCount[port]  		= msg.getBit16At(pofs + 9);
					// The display refreshes only when the selector shows this port. The overview
					// gives index -1, which matches no port.
					if(gui_cboSelectView.getSelectedIndex() - 1 == port) {
						setStatusForPort(port);
					}
				}
			}
			// forward to next fragment
			ofs += len + 2;
			// Each step skips the two header bytes plus the payload: a fragment at offset 2 with
			// length 20 moves the next read to offset 24.
			cnt--;
		} //while
	} //HandleLMMPMessage

	/**
	 * Clearing all indicators and counters first keeps values from the previously shown port from
	 * remaining on screen.
	 */
	private void setStatusForPort(int port) {
		// load port status
		gui_txtLoopEngaged.setVisible(false);
		gui_txtSFPNotInserted.setVisible(false);
		gui_txtLossOfInputSignal.setVisible(false);
		gui_txtPLLNotLocked.setVisible(false);
		gui_txtInputSignalLossCount.setText("---");
		gui_txtLastInputSignalChange.setText("---");
		gui_txtTotalSignalLossTime.setText("---");
		// With bit 0x80 set, the PLL pane is reused as a neutral "Port Not Used" note and the
		// counters stay "---".
		if((portFlags[port] & 0x80) != 0) {
			gui_txtPLLNotLocked.setVisible(true);
			gui_txtPLLNotLocked.setText("Port Not Used");
			gui_txtPLLNotLocked.setBackground(MyPanel.getBackground());
		}
		else {
			// The PLL pane's text and colour are restored because an earlier call may have reused
			// it.
			gui_txtPLLNotLocked.setText("PLL Not Locked");
			gui_txtPLLNotLocked.setBackground(Color.orange);
			// Bits map to indicators: 0x01 loop, 0x40 SFP missing, 0x02 signal loss, 0x10 PLL. For
			// example, flags 0x41 show Loop Engaged and SFP Missing.
			gui_txtLoopEngaged.setVisible      	((portFlags[port] & 0x01) != 0);
			gui_txtSFPNotInserted.setVisible      	((portFlags[port] & 0x40) != 0);
			gui_txtLossOfInputSignal.setVisible     ((portFlags[port] & 0x02) != 0);
			gui_txtPLLNotLocked.setVisible			((portFlags[port] & 0x10) != 0);
			gui_txtInputSignalLossCount.setText		(String.valueOf(portDCDLossCount[port]));
			// valueToTime formats the raw 32-bit counters as time text.
			gui_txtLastInputSignalChange.setText	(valueToTime(portDCDLossTime[port]));
			gui_txtTotalSignalLossTime.setText		(valueToTime(portErrSecs[port]));
		}
	} //setStatusForPort

	
	// button handler
	public void actionPerformed(ActionEvent   e)
	{
		// refresh button
		if(e.getSource() == gui_btnRefreshStatus)
			RefreshContents();

		// reset button
		if(e.getSource() == gui_btnResetCounter) {
			// Reset request with the same layout as the status request, using command value 35.
			LmmpMsg	msg = new LmmpMsg(lmmpConfigurator.destinationNodeId, lmmpConfigurator.destinationSlotId);
			msg.setMessageType(14, 0, false);
			msg.setBit8At(0, 35);
			msg.setDataFieldLength(2);
			SendLMMPMessage(msg);
		} //if

		// select list
		if(e.getSource() == gui_cboSelectView) {
			// set visibility
			gui_panBackupOverview.setVisible(false);
			// Everything is hidden first, and then only the chosen view is shown.
			gui_panApplicationPorts.setVisible(true);
			for(int i = 0; i < 4; i++)
				gui_Cp_SFP[i].getPanel().setVisible(false);
			gui_Cp_Loop.getPanel().setVisible(false);

			// show selected panel
			switch(gui_cboSelectView.getSelectedIndex()) {
				// Index 0 shows the overview and hides the port status panel.
				case 0:
					gui_panBackupOverview.setVisible(true);
					gui_panApplicationPorts.setVisible(false);
					break;
				default:
					// Index 3, for example, shows the SFP panel and status for port 2.
					gui_Cp_SFP[gui_cboSelectView.getSelectedIndex() - 1].getPanel().setVisible(true);
					gui_Cp_Loop.setCurrentPort(gui_cboSelectView.getSelectedIndex() - 1);
					gui_Cp_Loop.getPanel().setVisible(true);
					// This shows the values cached from the last reply straight away, without
					// sending a new request.
					setStatusForPort(gui_cboSelectView.getSelectedIndex() - 1);
					break;					
			} //switch
		} //if
	} //actionPerformed 




} //class Tab_OFC_4_Port
