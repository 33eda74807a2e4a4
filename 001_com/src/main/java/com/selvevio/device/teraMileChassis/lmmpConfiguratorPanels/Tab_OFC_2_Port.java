/*
 * Shows a two-application-port fiber card's status in an SWT tab through an embedded Swing panel,
 * switching with a combo box between a backup overview and per-port views. GUIInit creates port
 * sub-panels for ports 2 and 3 and a loop sub-panel, all stacked and hidden, plus the overview and
 * application-port panels. HandleLMMPMessage first forwards every message to the port sub-panels,
 * then parses 0x0E status replies. The unit record fills the overview directly, while port records
 * are cached in arrays and drawn by setStatusForPort only for the selected port. actionPerformed
 * sends refresh or counter-reset requests and swaps which panels are visible.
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

public class Tab_OFC_2_Port extends TabItemBase implements ActionListener {
	JComboBox gui_cboSelectView;
	JButton gui_btnRefreshStatus;
	JButton gui_btnResetCounter;
	JPanel gui_panBackupOverview;
	JTextPane gui_txtRunningSinceReset;
	JTextPane gui_txtTimeSinceStatusReset;
	JTextPane gui_txtBoardTemperature;
	JTextPane gui_txtFPGAVersion;
	JTextPane gui_txtPLLPort3;

	JPanel gui_panApplicationPorts;
	JPanel gui_panExtraStatus;
	JTextPane gui_txtLoopEngaged;
	JTextPane gui_txtSFPNotInserted;
	JTextPane gui_txtPLLNotLocked;
	JTextPane gui_txtLossOfInputSignal;

	JTextPane gui_txtLastInputSignalChange;
	JTextPane gui_txtInputSignalLossCount;
	JTextPane gui_txtTotalSignalLossTime;
	
	/**
	 * These arrays cache per-port values from the last status reply, indexed by the reply's port
	 * number (0 to 3, otherwise ArrayIndexOutOfBoundsException). They let a view change redraw the
	 * status without a new request.
	 */
	int portFlags[] = new int[4];
	int portErrSecs[] = new int[4];
	int portDCDLossTime[] = new int[4];
	int portDCDLossCount[] = new int[4];
	
	Cp_EngageLoop gui_Cp_Loop;
	/**
	 * Only indices 2 and 3 are filled in GUIInit, and every loop over these panels runs from 2 to
	 * 3.
	 */
	Cp_PortCapaDisplay gui_Cp_Port[] = new Cp_PortCapaDisplay[4];

	public void Init(CTabFolder tabbedPane,LmmpConfigurator mySEElet)
	{
		super.Init(tabbedPane, mySEElet);

		CTabItem ti = new CTabItem(tabbedPane, SWT.NULL);		
		ti.setText("Port View");
		ti.setData("object", this);
		
		Composite composite = new Composite(tabbedPane, SWT.EMBEDDED | SWT.NO_BACKGROUND);
		
		Frame frame = SWT_AWT.new_Frame(composite);
		JApplet applet = new JApplet();
		
		applet.setFocusCycleRoot(false);
		frame.add(applet);
		frame.pack();
		frame.setVisible(true);
		
		// Without a scroll pane, MyPanel is added straight into the applet's content pane.
		applet.getContentPane().add(MyPanel);

		ti.setControl(composite);
		try { GUIInit(); } catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
		}
	}
	
	public void GUIInit() throws Exception {
		MyPanel.setLayout(null);
						
		for (int i=2;i<4;i++) {
			gui_Cp_Port[i] = new Cp_PortCapaDisplay();
			gui_Cp_Port[i].Init(lmmpConfigurator, this);
			gui_Cp_Port[i].setCurrentPort(i);
			// Both port sub-panels sit at the same spot as the overview and application panels, so
			// visibility alone decides which one shows; actionPerformed sets it.
			gui_Cp_Port[i].setPanelPosition(10,45);
			MyPanel.add(gui_Cp_Port[i].getPanel()); gui_Cp_Port[i].getPanel().setVisible(false);
		}		
		
		gui_Cp_Loop = new Cp_EngageLoop();
		gui_Cp_Loop.Init(lmmpConfigurator, this);
		// The loop panel starts on port 0 and is switched to the selected port whenever an
		// application-port view is chosen.
		gui_Cp_Loop.setCurrentPort(0);
		gui_Cp_Loop.setPanelPosition(450,180);
		MyPanel.add(gui_Cp_Loop.getPanel()); gui_Cp_Loop.getPanel().setVisible(false);	
		
		Vector<String> v = new Vector<String>();
		v.addElement("Backup Overview");
		v.addElement("Application Port 1");
		v.addElement("Application Port 2");
		// Item order matters: index 0 is the overview and index n maps to port n+1, so
		// "Application Port 1" is port 2 and "Application Port 2" is port 3.
		gui_cboSelectView = CreateDefaultComboBox(220, 15, 190, 20, v, "Select View", MyPanel);
		gui_cboSelectView.addActionListener(this);
		
		gui_btnRefreshStatus = CreateDefaultButton(450,45,110,40,"Refresh Status",false,null,MyPanel);
		gui_btnRefreshStatus.addActionListener(this);
		
		gui_btnResetCounter = CreateDefaultButton(450,120,110,40,"Reset Counter<br>for all ports", true,null,MyPanel);
		gui_btnResetCounter.addActionListener(this);
		
		// ================ Backup Overview Panel ============================================
		gui_panBackupOverview = CreateDefaultPanel(10, 45, 410, 320, null, MyPanel);
		gui_panBackupOverview.add(CreateDefaultFrame(0, 0, 200, 290, "System View", gui_panBackupOverview));
		CreateDefaultValueDescription(10, 30, 130, 20, "Unit running since reset:", false, gui_panBackupOverview);
		gui_txtRunningSinceReset = CreateDefaultValueDisplay(80, 50, 100, 20, null, gui_panBackupOverview);
		CreateDefaultValueDescription(10, 85, 130, 20, "Time since status reset:", false, gui_panBackupOverview);
		gui_txtTimeSinceStatusReset = CreateDefaultValueDisplay(80, 105, 100, 20, null, gui_panBackupOverview);
		CreateDefaultValueDescription(10, 140, 100, 20, "Board Temperature:", false, gui_panBackupOverview);
		gui_txtBoardTemperature = CreateDefaultValueDisplay(130, 143, 50, 20, null, gui_panBackupOverview);

		CreateDefaultValueDescription(10, 178, 80, 20, "FPGA Version:", false, gui_panBackupOverview);
		gui_txtFPGAVersion = CreateDefaultValueDisplay(90, 178, 90, 20, null, gui_panBackupOverview);
		
		CreateDefaultValueDescription(10, 203, 80, 20, "PLL:", false, gui_panBackupOverview);
		gui_txtPLLPort3 = CreateDefaultValueDisplay(90, 203, 90, 20, null, gui_panBackupOverview);
		
		// ================ Application Ports Panel ============================================
		gui_panApplicationPorts = CreateDefaultPanel(10, 45, 410, 320, null, MyPanel);
		gui_panApplicationPorts.add(CreateDefaultFrame(210, 0, 200, 290, "Status & Statistics", gui_panBackupOverview));

		gui_panExtraStatus = CreateDefaultPanel(240, 30, 200, 100, null, gui_panApplicationPorts);
		// These four panes are stacked, and their text and colours are fixed here.
		// setStatusForPort only toggles which ones are visible, except the third pane, which it
		// also reuses for "Port Not Used".
		gui_txtLoopEngaged = CreateDefaultValueDisplay(0, 0, 140, 20, "Loop Engaged", gui_panExtraStatus);
		gui_txtSFPNotInserted = CreateDefaultValueDisplay(0, 25, 140, 20, "SFP Not Inserted", gui_panExtraStatus);
		gui_txtPLLNotLocked = CreateDefaultValueDisplay(0, 50, 140, 20, "Transmitter Disabled", gui_panExtraStatus);
		gui_txtLossOfInputSignal = CreateDefaultValueDisplay(0, 75, 140, 20, "Loss of Input Signal", gui_panExtraStatus);
		
		gui_txtLoopEngaged.setText("Loop Engaged");gui_txtLoopEngaged.setBackground(Color.yellow); 
		gui_txtSFPNotInserted.setText("SFP Missing"); gui_txtSFPNotInserted.setBackground(Color.red); 
		gui_txtPLLNotLocked.setText("PLL Not Locked"); gui_txtPLLNotLocked.setBackground(Color.orange); 
		gui_txtLossOfInputSignal.setText("Loss Of Input Signal"); gui_txtLossOfInputSignal.setBackground(Color.red); 

		CreateDefaultValueDescription(220, 140, 200, 20, "Last Input Signal Change:", false, gui_panApplicationPorts);
		gui_txtLastInputSignalChange = CreateDefaultValueDisplay(280, 160, 100, 20, null, gui_panApplicationPorts);
		CreateDefaultValueDescription(220, 190, 200, 20, "Input Signal Loss Count:", false, gui_panApplicationPorts);
		gui_txtInputSignalLossCount = CreateDefaultValueDisplay(280, 210, 100, 20, null, gui_panApplicationPorts);
		CreateDefaultValueDescription(220, 240, 200, 20, "Total Signal Loss Time:", false, gui_panApplicationPorts);
		gui_txtTotalSignalLossTime = CreateDefaultValueDisplay(280, 260, 100, 20, null, gui_panApplicationPorts);

		// The overview is the initial view, matching combo index 0.
		gui_panApplicationPorts.setVisible(false);
	}
	
	public void RefreshContents() {
		LmmpMsg msg = new LmmpMsg(lmmpConfigurator.destinationNodeId, lmmpConfigurator.destinationSlotId);
		msg.setMessageType(0x0E, 0, false);
		msg.setBit8At(0, 0x21);
		msg.setDataFieldLength(2);
		SendLMMPMessage(msg);
		// Besides the tab's own status request, only the port 2 sub-panel is asked to refresh.
		gui_Cp_Port[2].RefreshContents();
	}

	public void HandleLMMPMessage(LmmpMsg msg) {
		// Messages are forwarded before any filtering, so the sub-panels see message types this
		// tab ignores.
		for (int i=2;i<4;i++)
			gui_Cp_Port[i].HandleLMMPMessage(msg);

		if(msg.getMessageType() != 0x0E) return;
		if(msg.getBit8At(0) != 2) return;
		
		int ofs = 2;
		int i = msg.getBit8At(1); 
		int j,LenTagTot = 0,k = 0;
		// A reply with more than five records is dropped entirely, leaving the display unchanged.
		if (i>5) return;
		for (;i>0;i--) {
			j = msg.getBit8At(ofs);
			// The length is read up front so that records with unknown tags are still skipped by
			// the ofs update at the end of the loop.
			LenTagTot = msg.getBit8At(ofs+1);
			// Tag 0x41 is the unit record.
			if (j==0x41) {
				// ======================================= UNIT STATUS ==========================================
				j = msg.getBit8At(ofs+1); LenTagTot = j;
				gui_txtRunningSinceReset.setText(msg.getTimeAt(ofs+2));
				gui_txtTimeSinceStatusReset.setText(msg.getTimeAt(ofs+6));
				
				// Bit 0 of byte 10 reports whether the port 3 PLL is installed.
				j = msg.getBit8At(ofs+10);							// [0] PLL Port 3
				if ((j&0x01)!=0) 									// PLL Port 3 installed
					gui_txtPLLPort3.setText("3R Installed"); else
					gui_txtPLLPort3.setText("Not Installed"); 
				j = msg.getBit8At(ofs+11);							// Board Temp in Grad C
				gui_txtBoardTemperature.setText(j+"\u010f\u017c\u02dd C");
				// The FPGA version byte at offset 18 is shown in hex; for example, 26 shows "1a".
				k = msg.getBit8At(ofs+18);							// FPGA Version
				gui_txtFPGAVersion.setText(Integer.toHexString(k));

			} else if (msg.getBit8At(ofs)==0x81) {
				// ======================================= PORT STATUS ==========================================
				j = msg.getBit8At(ofs+1); LenTagTot = j;
				
				// A port record (tag 0x81) gives the port number, then the flags at pofs, a 32-bit
				// loss time at +1, 32-bit error seconds at +5 and a 16-bit loss count at +9.
				int port = msg.getBit8At(ofs+2);					// Port Number
				int pofs = ofs+2+1;
				portFlags[port] = msg.getBit8At(pofs);				// Flags
				portDCDLossTime[port] = msg.getBit32At(pofs+1);		// Last time of Loss of Input Signal
				portErrSecs[port] = msg.getBit32At(pofs+5);			// Total Error seconds
				portDCDLossCount[port] = msg.getBit16At(pofs+9);	// Loss Of Input Signal Count
									
				// The selected index plus one is compared with the port, so index 1 redraws for
				// port 2 and index 2 for port 3; other ports are only cached.
				if ((gui_cboSelectView.getSelectedIndex()+1)==port)
					setStatusForPort(port);
			}			
			// The record stride is the payload length plus the two header bytes.
			ofs+=LenTagTot+2; 
		}
	}
	
	private void setStatusForPort(int port) {
		// Everything is hidden and reset to "---" first, so no flag or value from the previously
		// shown port is left on screen.
		gui_txtLoopEngaged.setVisible(false);
		gui_txtSFPNotInserted.setVisible(false);
		gui_txtLossOfInputSignal.setVisible(false);
		gui_txtPLLNotLocked.setVisible(false);
		gui_txtInputSignalLossCount.setText("---");
		gui_txtLastInputSignalChange.setText("---");
		gui_txtTotalSignalLossTime.setText("---");

		// Flag 0x80 marks the port as unused: only the reused pane shows "Port Not Used" in the
		// panel background, and the counters stay "---".
		if ((portFlags[port]&0x80)!=0) {
			// Port is not used
			gui_txtPLLNotLocked.setVisible(true);gui_txtPLLNotLocked.setText("Port Not Used");
			gui_txtPLLNotLocked.setBackground(MyPanel.getBackground());
		} else { 
			// Restores the pane's PLL text and orange colour, which the unused-port branch may
			// have replaced on an earlier call.
			gui_txtPLLNotLocked.setText("PLL Not Locked"); gui_txtPLLNotLocked.setBackground(Color.orange);
			// Each remaining flag bit shows one pane: 0x01 loop, 0x40 SFP missing, 0x02 loss of
			// input and 0x10 PLL not locked. For example, flags 0x42 show SFP missing and loss of
			// input.
			gui_txtLoopEngaged.setVisible((portFlags[port]&0x01)!=0);
			gui_txtSFPNotInserted.setVisible((portFlags[port]&0x40)!=0);
			gui_txtLossOfInputSignal.setVisible((portFlags[port]&0x02)!=0);
			gui_txtPLLNotLocked.setVisible((portFlags[port]&0x10)!=0);
			
			gui_txtInputSignalLossCount.setText(String.valueOf(portDCDLossCount[port]));
			// Both 32-bit cached values are formatted with valueToTime.
			gui_txtLastInputSignalChange.setText(valueToTime(portDCDLossTime[port]));
			gui_txtTotalSignalLossTime.setText(valueToTime(portErrSecs[port]));
		}		
	}	
	
	public void actionPerformed(ActionEvent e) {
		// Refresh just re-sends the status request, and the results arrive through
		// HandleLMMPMessage.
		if (e.getSource()==gui_btnRefreshStatus) RefreshContents();
		if (e.getSource()==gui_btnResetCounter) {
			LmmpMsg msg = new LmmpMsg(lmmpConfigurator.destinationNodeId, lmmpConfigurator.destinationSlotId);
			msg.setMessageType(0x0E, 0, false);
			// Subtype 0x23 asks the card to reset the counters for all ports.
			msg.setBit8At(0, 0x23);
			msg.setDataFieldLength(2);
			SendLMMPMessage(msg);	
		}
		if (e.getSource()==gui_cboSelectView) {
			// Every view panel is hidden first, and the switch then shows only the chosen one.
			gui_panBackupOverview.setVisible(false);
			gui_panApplicationPorts.setVisible(true);					
			for (int i=2;i<4;i++)
				gui_Cp_Port[i].getPanel().setVisible(false);
			gui_Cp_Loop.getPanel().setVisible(false);	
			
			switch (gui_cboSelectView.getSelectedIndex()) {
				case 0:	
					gui_panBackupOverview.setVisible(true);
					gui_panApplicationPorts.setVisible(false);
					break;
				default: 
					// Selected index n shows port n+1's sub-panel, points the loop panel at the
					// same port and redraws that port's cached status.
					gui_Cp_Port[gui_cboSelectView.getSelectedIndex()+1].getPanel().setVisible(true);
					gui_Cp_Loop.setCurrentPort(gui_cboSelectView.getSelectedIndex()+1);
					gui_Cp_Loop.getPanel().setVisible(true);
					setStatusForPort(gui_cboSelectView.getSelectedIndex()+1);
					break;
			}						
		}
	}
}
