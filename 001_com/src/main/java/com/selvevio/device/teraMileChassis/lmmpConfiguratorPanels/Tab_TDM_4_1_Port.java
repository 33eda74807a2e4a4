/*
 * Shows a unit's status inside an SWT tab. Init embeds a Swing panel in the tab through an AWT
 * frame, and GUIInit lays out the system, backup and per-port panels at fixed pixel positions. The
 * combo box chooses which panels are visible, and RefreshContents sends a status request.
 * HandleLMMPMessage passes every incoming message to the port and switch sub-panels, then decodes
 * type-14 status data into the text fields. Per-port values are cached in four arrays, so
 * switching views can redraw a port through setStatusForPort without sending a new request.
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

/**
 * Serves as the listener for the combo box and both buttons; actionPerformed tells them apart by
 * event source.
 */
public class Tab_TDM_4_1_Port extends TabItemBase implements ActionListener {

	JComboBox 		gui_cboSelectView;
	JButton 		gui_btnRefreshStatus;
	JButton 		gui_btnResetCounter;
	JPanel 			gui_panSystemView;
	JPanel 			gui_panBackupOverview;


	//datafield 1 system view
	JTextPane 		gui_txtRunningSinceReset;
	JTextPane 		gui_txtTimeSinceStatusReset;
	JTextPane 		gui_txtBoardTemperature;
	JTextPane		gui_txtFPGAVersion;
	JTextPane		gui_txtUnitType;

	JPanel 			gui_panApplicationPorts;

	JTextPane 		gui_txtLoop;
	JTextPane 		gui_txtNoSync;
	JTextPane 		gui_txtInputSignal;

	//datafield 2 port view data field
	JTextPane		gui_txtLastInputSignalChange;
	JTextPane		gui_txtInputSignalLossCount;
	JTextPane		gui_txtTotalSignalLossTime;

	//datafield 2 normal / backup link or overview
	JTextPane		gui_txtState;
	JTextPane		gui_txtControl;
	JTextPane 		gui_txtBackupCount;
	JTextPane 		gui_txtBackupDuration;

	/**
	 * One display per combo entry after the overview: entry n (1 to 6) shows element n-1.
	 */
	Cp_PortCapaDisplay gui_Cp_Port[] = new Cp_PortCapaDisplay[6];
	Cp_EngageLoop gui_Cp_Loop;
	Cp_SwitchLink gui_Cp_Switch;

	/**
	 * Cached values from the latest port status blocks, indexed by the port byte of each block; a
	 * port byte outside 0..5 is ignored during decoding.
	 */
	int [] portFlags = new int[6];
	int [] portErrSecs = new int[6];
	int [] portDCDLossTime = new int[6];
	int [] portDCDLossCount = new int[6];



	//status flags for ports
	static final int PFLAG_LOOP 			= 0x01;
	static final int PFLAG_INPUT_SIGNAL 	= 0x02;
	static final int PFLAG_NO_SYNC 			= 0x10;
	static final int PFLAG_UNUSED 			= 0x80;

	@Override
	public void Init(CTabFolder tabbedPane, LmmpConfigurator l) {
		super.Init(tabbedPane, l);


		CTabItem ti = new CTabItem(tabbedPane, 0);
		ti.setText("Port View");
		ti.setData("object", this);
		// The EMBEDDED composite hosts an AWT Frame, so the Swing content in MyPanel can sit
		// inside the SWT tab.
		Composite composite = new Composite(tabbedPane, SWT.EMBEDDED | SWT.NO_BACKGROUND);
		Frame frame = SWT_AWT.new_Frame(composite);
		JApplet applet = new JApplet();
		applet.setFocusCycleRoot(false);
		frame.add(applet);
		frame.pack();
		frame.setVisible(true);
		applet.getContentPane().add(MyPanel);
		ti.setControl(composite);

		// Layout failures only go to the debug log, so the tab still exists but may be partly
		// empty.
		try {
			GUIInit();
		} catch(Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
		}
	}


	@Override
	public void GUIInit() throws Exception {
		// Null layout, so every child below is placed by absolute coordinates.
		MyPanel.setLayout(null);
		int i;

		// All six port displays share one position and start hidden; actionPerformed shows only
		// the one for the selected view.
		for(i=0;i<6;i++) {
			gui_Cp_Port[i] = new Cp_PortCapaDisplay();
			gui_Cp_Port[i].Init(lmmpConfigurator, this);
			gui_Cp_Port[i].setCurrentPort(i);
			gui_Cp_Port[i].setPanelPosition(30, 55);
			MyPanel.add(gui_Cp_Port[i].getPanel());
			gui_Cp_Port[i].getPanel().setVisible(false);
		}
		

		gui_Cp_Loop = new Cp_EngageLoop();
		gui_Cp_Loop.Init(lmmpConfigurator, this);
		gui_Cp_Loop.setCurrentPort(0);
		gui_Cp_Loop.setPanelPosition(280, 265);
		MyPanel.add(gui_Cp_Loop.getPanel());
		gui_Cp_Loop.getPanel().setVisible(false);
		
		gui_Cp_Switch = new Cp_SwitchLink();
		gui_Cp_Switch.Init(lmmpConfigurator, this);
		gui_Cp_Switch.setPanelPosition(280, 55);
		MyPanel.add(gui_Cp_Switch.getPanel());
		// Visible from the start because the combo box starts on the backup overview, which is the
		// view that shows the switch panel.
		gui_Cp_Switch.getPanel().setVisible(true);

		
		// Entry order matters: index 0 is the overview and index n from 1 to 6 maps to port n-1;
		// indices 5 and 6 also show the loop panel.
		Vector<String> v = new Vector<String>();
		v.addElement("Backup Overview");
		v.addElement("Application Port 1");
		v.addElement("Application Port 2");
		v.addElement("Application Port 3");
		v.addElement("Application Port 4");
		v.addElement("Normal Data Link A");
		v.addElement("Backup Data Link B");

		gui_cboSelectView = CreateDefaultComboBox(10, 15, 200, 20, v, "Select View", MyPanel);
		gui_cboSelectView.addActionListener(this);

		gui_btnRefreshStatus = CreateDefaultButton(230, 10, 160, 30, "Refresh Status", false, null, MyPanel);
		gui_btnResetCounter = CreateDefaultButton(400, 10, 160, 30, "Reset Counter for all ports", true, null, MyPanel);

		gui_btnRefreshStatus.addActionListener(this);
		gui_btnResetCounter.addActionListener(this);

		gui_panSystemView = CreateDefaultPanel(10, 55, 270, 180, null, MyPanel);
		gui_panSystemView.add(CreateDefaultFrame(0, 0, 260, 175, "System View", gui_panSystemView));

		CreateDefaultValueDescription(10, 25, 120, 20, "Unit running since reset:", false, gui_panSystemView);
		gui_txtRunningSinceReset = CreateDefaultValueDisplay(130, 25, 120, 20, null, gui_panSystemView);
		CreateDefaultValueDescription(10, 55, 120, 20, "Time since status reset:", false, gui_panSystemView);
		gui_txtTimeSinceStatusReset = CreateDefaultValueDisplay(130, 55, 120, 20,  null, gui_panSystemView);
		CreateDefaultValueDescription(10, 85, 120, 20, "Board Temperature:", false, gui_panSystemView);
		gui_txtBoardTemperature = CreateDefaultValueDisplay(130, 85, 120, 20,  null, gui_panSystemView);
		CreateDefaultValueDescription(10, 115, 120, 20, "FPGA Version:", false, gui_panSystemView);
		gui_txtFPGAVersion = CreateDefaultValueDisplay(130, 115, 120, 20,  null, gui_panSystemView);
		CreateDefaultValueDescription(10, 145, 120, 20, "Unit Type:", false, gui_panSystemView);
		gui_txtUnitType = CreateDefaultValueDisplay(130, 145, 120, 20,  null, gui_panSystemView);

		gui_panBackupOverview = CreateDefaultPanel(10, 240, 270, 160, null, MyPanel);
		gui_panBackupOverview.add(CreateDefaultFrame(0, 0, 260, 145, "Backup Status", MyPanel));

		CreateDefaultValueDescription(10, 25, 120, 20, "State:", false, gui_panBackupOverview);
		gui_txtState = CreateDefaultValueDisplay(130, 25, 120, 20,  null, gui_panBackupOverview);
		CreateDefaultValueDescription(10, 55, 120, 20, "Control:", false, gui_panBackupOverview);
		gui_txtControl = CreateDefaultValueDisplay(130, 55, 120, 20,  null, gui_panBackupOverview);
		CreateDefaultValueDescription(10, 85, 120, 20, "Backup Count:", false, gui_panBackupOverview);
		gui_txtBackupCount = CreateDefaultValueDisplay(130, 85, 120, 20,  null, gui_panBackupOverview);
		CreateDefaultValueDescription(10, 115, 120, 20, "Backup Duration:", true, gui_panBackupOverview);
		gui_txtBackupDuration= CreateDefaultValueDisplay(130, 115, 120, 20,  null, gui_panBackupOverview);

		// Sits at the same spot as the switch panel, and actionPerformed never shows both for one
		// view.
		gui_panApplicationPorts = CreateDefaultPanel(280, 55, 290, 210, null, MyPanel);
		gui_panApplicationPorts.add(CreateDefaultFrame(0, 0, 280, 205, "Status & Statistics", MyPanel));
		gui_panApplicationPorts.setVisible(false);

		CreateDefaultValueDescription(10, 25, 130, 20, "Last Input Signal Change:", false, gui_panApplicationPorts);
		gui_txtLastInputSignalChange = CreateDefaultValueDisplay(135, 25, 135, 20,  null, gui_panApplicationPorts);
		CreateDefaultValueDescription(10, 55, 130, 20, "Input Signal Loss Count:", false, gui_panApplicationPorts);
		gui_txtInputSignalLossCount = CreateDefaultValueDisplay(135, 55, 135, 20,  null, gui_panApplicationPorts);
		CreateDefaultValueDescription(10, 85, 130, 20, "Total Signal Loss Time:", false, gui_panApplicationPorts);
		gui_txtTotalSignalLossTime = CreateDefaultValueDisplay(135, 85, 135, 20,  null, gui_panApplicationPorts);

		// These three indicators have no label; setStatusForPort toggles their visibility from the
		// port flags and may rewrite the text and colour of gui_txtNoSync.
		gui_txtLoop 		= CreateDefaultValueDisplay(10, 115, 260, 20, null, gui_panApplicationPorts);
		gui_txtNoSync 		= CreateDefaultValueDisplay(10, 145, 260, 20, null, gui_panApplicationPorts);
		gui_txtInputSignal = CreateDefaultValueDisplay(10, 175, 260, 20, null, gui_panApplicationPorts);

		gui_txtLoop.setText("Loop Engaged");
		gui_txtLoop.setBackground(Color.yellow);

		gui_txtNoSync.setText("No Sync to far end TDM");
		gui_txtNoSync.setBackground(Color.red);

		gui_txtInputSignal.setText("Loss Of Input Signal");
		gui_txtInputSignal.setBackground(Color.red);
	}

	@Override
	public void RefreshContents() {
		LmmpMsg msg = new LmmpMsg(lmmpConfigurator.destinationNodeId, lmmpConfigurator.destinationSlotId);
		// Type-14 message with command byte 0x21 and a two-byte data field, of which only the
		// first byte is set here.
		msg.setMessageType(14, 0, false);
		msg.setBit8At(0,0x21);
		msg.setDataFieldLength(2);
		SendLMMPMessage(msg);
		// Only the first port display is asked to refresh here.
		gui_Cp_Port[0].RefreshContents();
	}

	@Override
	public void HandleLMMPMessage(LmmpMsg msg) {
		int i;
		int ofs = 0;

		// Every message reaches all six port displays and the switch panel before any type
		// filtering in this method.
		for(i=0;i<6;i++){
			gui_Cp_Port[i].HandleLMMPMessage(msg);
		}
		gui_Cp_Switch.HandleLMMPMessage(msg);
		if(msg.getMessageType() != 14)
			return;

		// Only data fields starting with byte 2 are decoded; byte 1 holds the number of blocks
		// that follow from offset 2.
		if(msg.getBit8At(ofs) != 2)
			return;

		ofs = 2;			
		int blockCount = msg.getBit8At(ofs-1);
		int len = 0;		
		int status = 0;

		// A count above seven discards the whole message, so no field is updated.
		if(blockCount > 7)
			return;

		// Each block is a type byte, a length byte and len payload bytes, so the next block starts
		// at ofs + len + 2; for example, a first block at offset 2 with length 17 puts the second
		// at 21.
		while(blockCount > 0){
			len = msg.getBit8At(ofs + 1);
			// system status block
			if(msg.getBit8At(ofs) == 0x41){
				len = msg.getBit8At(ofs + 1);
				gui_txtRunningSinceReset.setText(msg.getTimeAt(ofs + 2));
				gui_txtTimeSinceStatusReset.setText(msg.getTimeAt(ofs + 6));
 				// Bit 0x10 means manual control. For the state, 0x20 wins over 0x80, which wins
 				// over 0x40, so status 0xC0 shows No Communication.
 				status = msg.getBit8At(ofs + 10);
				if((status & 0x10) != 0){
					gui_txtControl.setText("Manually");
					gui_txtControl.setBackground(Color.yellow);
				} else {
					gui_txtControl.setText("Automatic");
					gui_txtControl.setBackground(MyPanel.getBackground());
				}

				if((status & 0x20) != 0){
					gui_txtState.setText("Await Switch-back");
					gui_txtState.setBackground(Color.green);
				} else if ((status & 0x80) != 0){
					gui_txtState.setText("No Communication");
					gui_txtState.setBackground(Color.red);

				} else if ((status & 0x40) != 0){
					gui_txtState.setText("Backup Engaged");
					gui_txtState.setBackground(Color.yellow);

				} else{
					gui_txtState.setText("OK / No Backup");
					gui_txtState.setBackground(MyPanel.getBackground());
				}

				// Remaining system fields: temperature at +11, 16-bit backup count at +12, backup
				// duration at +14 and FPGA version at +18, shown in hex.
				gui_txtBoardTemperature.setText(msg.getBit8At(ofs + 11)+"\u010f\u017c\u02dd C");
				gui_txtFPGAVersion.setText(Integer.toHexString(msg.getBit8At(ofs + 18)));
				gui_txtBackupCount.setText(String.valueOf(msg.getBit16At(ofs + 12)));
				gui_txtBackupDuration.setText(msg.getTimeAt(ofs + 14));
			// port status block
			} else if (msg.getBit8At(ofs) == 0x81){
				len = msg.getBit8At(ofs + 1);
				// After the port byte come flags, a 32-bit DCD loss time, 32-bit error seconds and
				// a 16-bit loss count, at offsets 0, 1, 5 and 9 from pofs.
				int port = msg.getBit8At(ofs + 2);
				int pofs = ofs + 3; 
				if(port >= 0 && port < portFlags.length){
					portFlags[port] = msg.getBit8At(pofs);
					portDCDLossTime[port] = msg.getBit32At(pofs + 1);
					portErrSecs[port] = msg.getBit32At(pofs + 5);
					portDCDLossCount[port] = msg.getBit16At(pofs + 9);

					// The combo index is one more than the port, so only the port now on screen is
					// redrawn; the others stay cached until selected.
					if(gui_cboSelectView.getSelectedIndex() -1 == port){
						setStatusForPort(port);
					}
				}
			}
			// Blocks of any other type are stepped over using their length byte.
			ofs += len + 2;
			blockCount--;
		}
	}

	/**
	 * Redraws the port panel from the cached arrays for one port; the caller must pass an index
	 * from 0 to 5.
	 */
	private void setStatusForPort(int port){

		gui_txtLoop.setVisible(false);
		gui_txtInputSignal.setVisible(false);
		gui_txtNoSync.setVisible(false);

		// Reset first, so an unused port shows dashes instead of values left over from the
		// previously shown port.
		gui_txtInputSignalLossCount.setText("---");
		gui_txtLastInputSignalChange.setText("---");
		gui_txtTotalSignalLossTime.setText("---");

		// An unused port reuses the no-sync field as a neutral Port Not Used notice and skips the
		// counters.
		if((portFlags[port] & PFLAG_UNUSED) != 0){
			gui_txtNoSync.setVisible(true);
			gui_txtNoSync.setText("Port Not Used");
			gui_txtNoSync.setBackground(MyPanel.getBackground());
			return;
		}
		// Puts the no-sync field back to its warning text and colour, since an earlier unused port
		// may have changed them; this also replaces the text set in GUIInit.
		gui_txtNoSync.setText("PLL Not Locked");
		gui_txtNoSync.setBackground(Color.orange);
		gui_txtLoop.setVisible((portFlags[port] & PFLAG_LOOP) != 0);
		gui_txtInputSignal.setVisible((portFlags[port] & PFLAG_INPUT_SIGNAL) != 0);
		gui_txtNoSync.setVisible((portFlags[port] & PFLAG_NO_SYNC) != 0);

		gui_txtInputSignalLossCount.setText(String.valueOf(portDCDLossCount[port]));
		// valueToTime is inherited and turns the raw counter into the display string.
		gui_txtLastInputSignalChange.setText(valueToTime(portDCDLossTime[port])); 
		gui_txtTotalSignalLossTime.setText(valueToTime(portErrSecs[port])); 
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		int i;
		// The three sources are checked independently, and each matching branch runs in turn.
		if(e.getSource() == gui_btnRefreshStatus){
			RefreshContents();
		}

		if(e.getSource() == gui_btnResetCounter){
			LmmpMsg msg = new LmmpMsg(lmmpConfigurator.destinationNodeId, lmmpConfigurator.destinationSlotId);
			msg.setMessageType(14, 0, false);
			// Same framing as the status request but with command byte 0x23; the displayed
			// counters change only when a new status block arrives.
			msg.setBit8At(0,0x23);
			msg.setDataFieldLength(2);
			SendLMMPMessage(msg);

		}

		if(e.getSource() == gui_cboSelectView){
			// Hide every optional panel first, then show only those that belong to the chosen
			// view.
			for(i=0;i<6;i++){
				gui_Cp_Port[i].getPanel().setVisible(false);
			}
			gui_Cp_Loop.getPanel().setVisible(false);
			gui_Cp_Switch.getPanel().setVisible(false);

			if(gui_cboSelectView.getSelectedIndex() == 0){
				gui_panSystemView.setVisible(true);
				gui_panApplicationPorts.setVisible(false);
				gui_panBackupOverview.setVisible(true);
				gui_Cp_Switch.getPanel().setVisible(true);
			} else {
				// Indices 5 and 6 are the data link entries, which also get the loop panel.
				if (gui_cboSelectView.getSelectedIndex() > 4)
					gui_Cp_Loop.getPanel().setVisible(true);

				gui_panSystemView.setVisible(false);
				gui_panApplicationPorts.setVisible(true);
				gui_panBackupOverview.setVisible(false);

				// Draws from cached values immediately; a port not yet reported has all-zero
				// entries, so it shows zero counters and no indicators.
				setStatusForPort(gui_cboSelectView.getSelectedIndex()-1);
				gui_Cp_Port[gui_cboSelectView.getSelectedIndex()-1].getPanel().setVisible(true);
			}
		}
	}
}
