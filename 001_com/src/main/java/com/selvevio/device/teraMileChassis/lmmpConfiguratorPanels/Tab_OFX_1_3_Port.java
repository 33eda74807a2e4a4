/*
 * Builds a "Port View" tab inside an SWT tab folder and fills it with module-wide and per-port
 * status taken from LMMP messages. The tab hosts a Swing panel through the SWT_AWT bridge. GUIInit
 * places a module overview panel, a shared application-port panel and per-port child displays,
 * several of them stacked at the same spot; the view combo box decides which are visible.
 * RefreshContents sends a status request and asks the child displays to poll. Every incoming
 * message goes through HandleLMMPMessage, which forwards it to the children and decodes status
 * replies into text panes and per-port arrays, which setStatusForPort then renders.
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
import java.util.Vector;

import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

import org.eclipse.swt.SWT;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Composite;

/**
 * Serves as the single action listener for the view combo box and both buttons; actionPerformed
 * tells them apart by event source.
 */
public class Tab_OFX_1_3_Port extends TabItemBase implements ActionListener {
  /**
   * Index 0 is the module overview and indexes 1 to 4 are application ports 1 to 4, so the
   * selected index minus one is the zero-based port number used everywhere else.
   */
  JComboBox	gui_cboSelectView;
  JButton	gui_btnRefreshStatus;
  JButton	gui_btnResetCounter;
  JButton	gui_btnEditPortNames;

  /**
   * Shown only while combo index 0 is selected.
   */
  JPanel gui_panBackupOverview;
  JTextPane		gui_txtRunningSinceReset;
  JTextPane		gui_txtTimeSinceStatusReset;

  JTextPane		gui_txtBoardTemperature;
  JTextPane		gui_txtFPGAVersion;
  JTextPane		gui_txtPLLPort3;
  JTextPane		gui_txtPLLPort4;
  JTextPane		gui_txtState;
  JTextPane		gui_txtControl;
  JTextPane		gui_txtBackupCount;
  JTextPane		gui_txtBackupDuration;

  /**
   * One panel shared by all four ports; setStatusForPort rewrites its contents for whichever port
   * is selected.
   */
  JPanel			gui_panApplicationPorts;
  JPanel				gui_panExtraStatus;
  JTextPane				gui_txtLoopEngaged;
  JTextPane				gui_txtSFPNotInserted;
  JTextPane				gui_txtPLLNotLocked;
  JTextPane				gui_txtLossOfInputSignal;

  JTextPane		gui_txtLastInputSignalChange;
  JTextPane		gui_txtInputSignalLossCount;
  JTextPane		gui_txtTotalSignalLossTime;

  /**
   * Latest values for ports 0 to 3, written from 0x81 blocks in HandleLMMPMessage and read back by
   * setStatusForPort; they stay 0 until the first block for a port arrives.
   */
  int[]  portFlags    = new int[4];
  int[]  portErrSecs  = new int[4];
  int[]  portDCDLossTime  = new int[4];
  int[]  portDCDLossCount = new int[4];

  Cp_EngageLoop			gui_Cp_Loop;
  /**
   * Fixed at four entries to match the loops over i from 0 to 3.
   */
  Cp_PortCapaDisplay[] 	gui_Cp_Port = new Cp_PortCapaDisplay[4];
  Cp_SFPDisplay[] 		gui_Cp_SFP = new Cp_SFPDisplay[4];
  Cp_SwitchLink			gui_Cp_Switch;

  /**
   * Decides whether selecting a port shows its SFP display or its capability display; set false in
   * Init, true on the first message of type 0x1f, and only read when the view selection changes.
   */
  boolean	isSFPCapable;


	/**
	 * Creates the tab item and an embedded SWT composite, bridges it to an AWT frame holding a
	 * JApplet, and wraps MyPanel in a scroll pane so the fixed 570 by 375 layout scrolls when the
	 * tab is smaller. Exceptions from GUIInit are only logged, so the tab still appears even if
	 * building the controls stops partway.
	 */
	@Override
	public void Init(CTabFolder tabbedPane, LmmpConfigurator mySEElet) {
		super.Init(tabbedPane, mySEElet);

		CTabItem ti  = new CTabItem(tabbedPane, SWT.NONE);
		ti.setText("Port View");
		// Stores this instance on the tab item under the key "object" so it can be fetched back
		// from the CTabItem.
		ti.setData("object", this);

		Composite composite = new Composite(tabbedPane, SWT.EMBEDDED | SWT.NO_BACKGROUND);
		Frame frame         = SWT_AWT.new_Frame(composite);
		JApplet  Applet     = new JApplet();
		Applet.setFocusCycleRoot(false);

		MyPanel.setPreferredSize(new Dimension(570, 375));

		JScrollPane jScrollPane = new javax.swing.JScrollPane(MyPanel);

		jScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		jScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		jScrollPane.getViewport().add(MyPanel, null);
		Applet.getContentPane().add(jScrollPane, BorderLayout.CENTER);

		frame.add(Applet);
		frame.pack();
		frame.setVisible(true);

		ti.setControl(composite);
		// Cleared before any message can arrive, so port views default to the capability display
		// until a 0x1f message is seen.
		isSFPCapable	= false;
		try {
			GUIInit();
		  } catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
		}
	}

  /**
   * A null layout means every component is placed by absolute coordinates. The child displays are
   * created before the overview panels, so they sit earlier in MyPanel's child list at the same
   * 10,45 origin; only one of them is ever made visible.
   */
  @Override
  public void GUIInit () throws Exception {
    MyPanel.setLayout(null);
    //-------------------------------------------------------------------------
    // Port view
    //-------------------------------------------------------------------------
	// port capability view and SFP status view for each port
    for(int i=0; i<4; i++) {
      // Each port gets a capability display and an SFP display at the same position, both hidden;
      // actionPerformed shows at most one of the eight at a time.
      gui_Cp_Port[i] = new Cp_PortCapaDisplay();
      gui_Cp_Port[i].Init(lmmpConfigurator, this);
      gui_Cp_Port[i].setCurrentPort(i);
      gui_Cp_Port[i].setPanelPosition(10, 45);

      MyPanel.add(gui_Cp_Port[i].getPanel());
      gui_Cp_Port[i].getPanel().setVisible(false);

      gui_Cp_SFP[i] = new Cp_SFPDisplay(false);
      gui_Cp_SFP[i].Init(lmmpConfigurator, this);
      gui_Cp_SFP[i].setCurrentPort(i);
      gui_Cp_SFP[i].setPanelPosition(10, 45);

      MyPanel.add(gui_Cp_SFP[i].getPanel());
      gui_Cp_SFP[i].getPanel().setVisible(false);
    }
    //-------------------------------------------------------------------------
    // Loop engage
    //-------------------------------------------------------------------------
    gui_Cp_Loop	= new Cp_EngageLoop();
    gui_Cp_Loop.Init(lmmpConfigurator, this);
    gui_Cp_Loop.setCurrentPort(0);
    // The loop panel and the switch panel share the spot below the buttons; actionPerformed shows
    // the switch panel for the overview and the loop panel for a port view.
    gui_Cp_Loop.setPanelPosition(430,165);
    MyPanel.add(gui_Cp_Loop.getPanel());
    gui_Cp_Loop.getPanel().setVisible(false);
    //-------------------------------------------------------------------------
    // Switch Link status
    //-------------------------------------------------------------------------
    gui_Cp_Switch	= new Cp_SwitchLink();
    gui_Cp_Switch.Init(lmmpConfigurator, this);
    gui_Cp_Switch.setPanelPosition(430,165);
    MyPanel.add(gui_Cp_Switch.getPanel());
    // Visible from the start, alongside the module overview panel, which is also left visible.
    gui_Cp_Switch.getPanel().setVisible(true);
    //-------------------------------------------------------------------------
    Vector<String> v = new Vector<String>();
    v.addElement("Module Overview");
    v.addElement("Application Port 1");
    v.addElement("Application Port 2");
    v.addElement("Application Port 3");
    v.addElement("Application Port 4");
    // The order of these entries fixes the index-to-port mapping that HandleLMMPMessage and
    // actionPerformed rely on.
    gui_cboSelectView = CreateDefaultComboBox(220,15, 190, 20, v, "Select View", MyPanel);
    gui_cboSelectView.addActionListener(this);

    gui_btnRefreshStatus 	= CreateDefaultButton(430, 45, 130, 45, "Refresh Status", false, null, MyPanel);
    gui_btnRefreshStatus.addActionListener(this);

    gui_btnResetCounter 	= CreateDefaultButton(430, 100, 130, 45, "Reset Counter<br>for all ports", true, null, MyPanel);
    gui_btnResetCounter.addActionListener(this);

    //-------------------------------------------------------------------------
    // Module Overview Component
    //-------------------------------------------------------------------------
    gui_panBackupOverview = CreateDefaultPanel(10, 45, 410, 320, null, MyPanel);
    // The overview is split into two framed columns, 200 pixels wide each, inside the 410-pixel
    // panel: system values on the left and backup status on the right.
    JLabel gui_panSystem = CreateDefaultFrame(0, 0, 200, 290, "System View", gui_panBackupOverview);
				gui_panBackupOverview.add(gui_panSystem);
	CreateDefaultValueDescription(10,30, 150, 20, "Unit running since reset:", false, gui_panBackupOverview);
	gui_txtRunningSinceReset 	= CreateDefaultValueDisplay(80,50, 100, 20, null, gui_panBackupOverview);

	CreateDefaultValueDescription(10,85, 150, 20, "Time since status reset:", false, gui_panBackupOverview);
	gui_txtTimeSinceStatusReset 	= CreateDefaultValueDisplay(80,105, 100, 20, null, gui_panBackupOverview);

	CreateDefaultValueDescription(10,140, 120, 20, "Board Temperature:", false, gui_panBackupOverview);
	gui_txtBoardTemperature 	= CreateDefaultValueDisplay(130,143, 50, 20, null, gui_panBackupOverview);

	CreateDefaultValueDescription(10,178, 80, 20, "FPGA Version:", false, gui_panBackupOverview);
	gui_txtFPGAVersion 	= CreateDefaultValueDisplay(100,178, 90, 20, null, gui_panBackupOverview);

	CreateDefaultValueDescription(10,203, 80, 20, "PLL Port 3:", false, gui_panBackupOverview);
	gui_txtPLLPort3 	= CreateDefaultValueDisplay(100,203, 90, 20, null, gui_panBackupOverview);

	CreateDefaultValueDescription(10,228, 80, 20, "PLL Port 4:", false, gui_panBackupOverview);
	gui_txtPLLPort4 	= CreateDefaultValueDisplay(100,228, 90, 20, null, gui_panBackupOverview);

    JLabel gui_panBackupInfo = CreateDefaultFrame(210, 0, 200, 290, "Backup Status", gui_panBackupOverview);
				gui_panBackupOverview.add(gui_panBackupInfo);
	CreateDefaultValueDescription(220,37, 120, 20, "State:", false, gui_panBackupOverview);
	gui_txtState 	= CreateDefaultValueDisplay(305,37, 100, 20, null, gui_panBackupOverview);

	CreateDefaultValueDescription(220,62, 120, 20, "Control:", false, gui_panBackupOverview);
	gui_txtControl 	= CreateDefaultValueDisplay(305,62, 100, 20, null, gui_panBackupOverview);

	CreateDefaultValueDescription(220,100, 120, 20, "Backup Count:", false, gui_panBackupOverview);
	gui_txtBackupCount 	= CreateDefaultValueDisplay(305,100, 100, 20, null, gui_panBackupOverview);

	CreateDefaultValueDescription(220,135, 120, 40, "Backup<br>Duration:", true, gui_panBackupOverview);
	gui_txtBackupDuration 	= CreateDefaultValueDisplay(305,143, 100, 20, null, gui_panBackupOverview);


    //-------------------------------------------------------------------------
    // Application Port Status Component
    //-------------------------------------------------------------------------
    gui_panApplicationPorts = CreateDefaultPanel(10, 45, 410, 320, null, MyPanel);
    JLabel gui_panStatus = CreateDefaultFrame(210, 0, 200, 290, "Status & Statistics", gui_panBackupOverview);
				gui_panApplicationPorts.add(gui_panStatus);
	// Holds four alert labels stacked 25 pixels apart. The text and colours set below are only
	// starting values; setStatusForPort decides which labels are visible.
	gui_panExtraStatus	= CreateDefaultPanel(240, 30, 200, 100, null, gui_panApplicationPorts);
	gui_txtLoopEngaged	= CreateDefaultValueDisplay(0, 0, 140, 20, "Loop Engaged", gui_panExtraStatus);
	gui_txtSFPNotInserted = CreateDefaultValueDisplay(0, 25, 140, 20, "SFP Not Inserted", gui_panExtraStatus);
	gui_txtPLLNotLocked	= CreateDefaultValueDisplay(0, 50, 140, 20, "Transmitter Disabled", gui_panExtraStatus);
	gui_txtLossOfInputSignal = CreateDefaultValueDisplay(0, 75, 140, 20, "Loss of Input Signal", gui_panExtraStatus);
	gui_txtLoopEngaged.setText("Loop Engaged");
	gui_txtLoopEngaged.setBackground(Color.yellow);
	gui_txtSFPNotInserted.setText("SFP Missing");
	gui_txtSFPNotInserted.setBackground(Color.red);
	gui_txtPLLNotLocked.setText("PLL Not Locked");
	gui_txtPLLNotLocked.setBackground(Color.orange);
	gui_txtLossOfInputSignal.setText("Loss Of Input Signal");
	gui_txtLossOfInputSignal.setBackground(Color.red);

	CreateDefaultValueDescription(220,140, 200, 20, "Last Input Signal Change:", false, gui_panApplicationPorts);
	gui_txtLastInputSignalChange = CreateDefaultValueDisplay(280,160, 100, 20, null, gui_panApplicationPorts);

	CreateDefaultValueDescription(220,190, 200, 20, "Input Signal Loss Count:", false, gui_panApplicationPorts);
	gui_txtInputSignalLossCount = CreateDefaultValueDisplay(280,210, 100, 20, null, gui_panApplicationPorts);

	CreateDefaultValueDescription(220,240, 200, 20, "Total Signal Loss Time:", false, gui_panApplicationPorts);
	gui_txtTotalSignalLossTime = CreateDefaultValueDisplay(280,260, 100, 20, null, gui_panApplicationPorts);

   //-------------------------------------------------------------------------
    gui_panApplicationPorts.setVisible(false);

  }

	/**
	 * Sends one status request for the module, then asks the first capability display and all four
	 * SFP displays to send their own polls. Replies come back through HandleLMMPMessage.
	 */
	@Override
	public void RefreshContents() {
	//get the panel status (PLL locked, loop engaged, ...) and statistics (uptime, last loss, ...) for this port
	    LmmpMsg msg = new LmmpMsg(lmmpConfigurator.destinationNodeId, lmmpConfigurator.destinationSlotId);
	    // Message type 14 with data byte 0x21 asks for status; the reply HandleLMMPMessage accepts
	    // is type 14 with 0x02 in data byte 0.
	    msg.setMessageType(14, 0, false);
	    msg.setBit8At(0, 0x21);
	    msg.setDataFieldLength(2);
	    SendLMMPMessage(msg);
		gui_Cp_Port[0].RefreshContents();		//poll the port capability page, then the SFP status pages
	    for(int i=0; i<4; i++) gui_Cp_SFP[i].RefreshContents();
	}

	/**
	 * Every message is forwarded to all children before any filtering, so they see replies of
	 * every type, including ones this tab ignores.
	 */
	@Override
	public void	HandleLMMPMessage(LmmpMsg msg) {
		//the messages have to be passed on to the corresponding panels so they can update their status and SFP data
	    for(int i=0; i<4; i++) gui_Cp_Port[i].HandleLMMPMessage(msg);
	    for(int i=0; i<4; i++) gui_Cp_SFP[i].HandleLMMPMessage(msg);
	    gui_Cp_Switch.HandleLMMPMessage(msg);

	    if(msg.getMessageType() == 0x1f) isSFPCapable = true;

		if(msg.getMessageType() != 14) return;				//that's the status message we want
		if(msg.getBit8At(0) != 0x02) return;					//make sure this is the right one
    	// Reply layout: byte 1 holds the block count, and blocks start at byte 2. Each block is a
    	// tag byte, a length byte and then len data bytes, so the next block begins at ofs+len+2.
    	// For example, two blocks with the first of length 20 put the second at 2+22 = 24.
    	int ofs=2;
		int blockCount = msg.getBit8At(1);
		int len=0;
		int status=0;

		// A reply claiming more than five blocks is dropped as a whole, not truncated.
		if(blockCount > 5) return;							//ignore messages with more than 5 blocks
		while(blockCount > 0) {
			// The length is read before the tag test so blocks with unknown tags are still skipped
			// correctly.
			len = msg.getBit8At(ofs+1);
			if(msg.getBit8At(ofs) == 0x41) {		//general system status block
			    len = msg.getBit8At(ofs+1);	//this is the block length
			    gui_txtRunningSinceReset.setText(msg.getTimeAt(ofs+2));
			    gui_txtTimeSinceStatusReset.setText(msg.getTimeAt(ofs+6));
			    // Status byte bits: 0x10 means manual control, 0x20, 0x80 and 0x40 give the backup
			    // state, and 0x1 and 0x2 report the 3R option on ports 3 and 4.
			    status 	= msg.getBit8At(ofs+10);

				if((status & 0x10) != 0) {gui_txtControl.setText("Manually");				gui_txtControl.setBackground(Color.yellow);} else {gui_txtControl.setText("Automatic");							gui_txtControl.setBackground(MyPanel.getBackground());}

				// Checks run in the order 0x20, 0x80, 0x40, so for example a status of 0xC0 shows
				// "No Communication", not "Backup Engaged".
				if((status & 0x20) != 0) {gui_txtState.setText("Await Switch-back");	gui_txtState.setBackground(Color.green);	}
				else if((status & 0x80) != 0) {gui_txtState.setText("No Communication");	gui_txtState.setBackground(Color.red);	}
				else if((status & 0x40) != 0) {gui_txtState.setText("Backup Engaged");	gui_txtState.setBackground(Color.yellow);	}
				else {gui_txtState.setText("OK / No Backup");		gui_txtState.setBackground(MyPanel.getBackground());	}
				if((status & 0x1) != 0) {gui_txtPLLPort3.setText("3R Installed");				} else {gui_txtPLLPort3.setText("Not Installed");		}
				if((status & 0x2) != 0) {gui_txtPLLPort4.setText("3R Installed");				} else {gui_txtPLLPort4.setText("Not Installed");		}

				// Temperature is a single byte shown with a degree Celsius sign; the FPGA version
				// byte is shown in lowercase hex, so 0x1A becomes "1a".
				gui_txtBoardTemperature.setText(msg.getBit8At(ofs+11) + " \u2103");
				gui_txtFPGAVersion.setText(Integer.toHexString(msg.getBit8At(ofs+18)));
			    gui_txtBackupCount.setText(String.valueOf(msg.getBit16At(ofs+12)));
			    gui_txtBackupDuration.setText(msg.getTimeAt(ofs+14));
			} else if(msg.getBit8At(ofs) == 0x81) {	//the port status values
			    len = msg.getBit8At(ofs+1);	//this is the block length.
			    // Port block: port number at ofs+2, then flags, a 32-bit loss time, 32-bit error
			    // seconds and a 16-bit loss count. A port outside 0 to 3 is ignored, but the loop
			    // still advances past the block.
			    int port = msg.getBit8At(ofs+2);
			    int pofs = ofs + 3;
			    if(port >= 0 && port < portFlags.length) {
			    portFlags[port]  = msg.getBit8At(pofs);
			    portDCDLossTime[port]  = msg.getBit32At(pofs+1);
			    portErrSecs[port] = msg.getBit32At(pofs+5);
			    portDCDLossCount[port]     = msg.getBit16At(pofs+9);

				// Updates the labels only if this port is the one on screen; combo index 3 matches
				// port 2, and the overview's index 0 gives -1, which never matches.
				if((gui_cboSelectView.getSelectedIndex()-1) == port) setStatusForPort(port);
			    }
			}
			ofs += (len+2);
			blockCount--;
			}
		}

	/**
	 * Expects port in 0 to 3. It hides every alert and shows "---" for the counters first, so
	 * nothing from a previously shown port remains.
	 */
	private void setStatusForPort(int port) {
		  gui_txtLoopEngaged.setVisible(false);
		  gui_txtSFPNotInserted.setVisible(false);
		  gui_txtLossOfInputSignal.setVisible(false);
		  gui_txtPLLNotLocked.setVisible(false);

		  gui_txtInputSignalLossCount.setText("---");
		  gui_txtLastInputSignalChange.setText("---");
		  gui_txtTotalSignalLossTime.setText("---");

		  // Flag 0x80 marks an unused port: the PLL label is reused to say so in the panel
		  // background colour, while the other alerts stay hidden and the counters stay "---".
		  if((portFlags[port] & 0x80) != 0) {
			  gui_txtPLLNotLocked.setVisible(true);
			  gui_txtPLLNotLocked.setText("Port Not Used");
			  gui_txtPLLNotLocked.setBackground(MyPanel.getBackground());
		  }else{
			  // Text and colour are restored here because the unused-port branch may have
			  // overwritten them on an earlier call.
			  gui_txtPLLNotLocked.setText("PLL Not Locked");
			  gui_txtPLLNotLocked.setBackground(Color.orange);

			  // Flag bits: 0x1 loop engaged, 0x40 SFP missing, 0x2 input signal lost, 0x10 PLL not
			  // locked; any combination can show at once.
			  gui_txtLoopEngaged.setVisible((portFlags[port] & 0x1) != 0);
			  gui_txtSFPNotInserted.setVisible((portFlags[port] & 0x40) != 0);
			  gui_txtLossOfInputSignal.setVisible((portFlags[port] & 0x2) != 0);
			  gui_txtPLLNotLocked.setVisible((portFlags[port] & 0x10) != 0);

			  gui_txtInputSignalLossCount.setText(String.valueOf(portDCDLossCount[port]));
			  gui_txtLastInputSignalChange.setText(valueToTime(portDCDLossTime[port]));
			  gui_txtTotalSignalLossTime.setText(valueToTime(portErrSecs[port]));
		  }
	 }

	/**
	 * The three source checks are independent ifs, and each event matches at most one of them.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
	  if(e.getSource() == gui_btnRefreshStatus) RefreshContents();
	  if(e.getSource() == gui_btnResetCounter) {
	    LmmpMsg msg = new LmmpMsg(lmmpConfigurator.destinationNodeId, lmmpConfigurator.destinationSlotId);
	    msg.setMessageType(14, 0, false);
	    // Data byte 0x23 asks the module to reset its counters. Nothing is cleared locally; the
	    // displays change only when the next status reply arrives.
	    msg.setBit8At(0, 0x23);
	    msg.setDataFieldLength(2);
	    SendLMMPMessage(msg);
	  }
	  if(e.getSource() == gui_cboSelectView) {
	    // Everything that could be showing is hidden first, so the switch below only needs to turn
	    // on the panels for the new selection.
	    gui_panBackupOverview.setVisible(false);
	    gui_panApplicationPorts.setVisible(true);

	    for(int i=0;i<4;i++) {
	    	gui_Cp_SFP[i].getPanel().setVisible(false);
	    	gui_Cp_Port[i].getPanel().setVisible(false);
	    }
	    gui_Cp_Loop.getPanel().setVisible(false);
	    gui_Cp_Switch.getPanel().setVisible(false);
	    switch(gui_cboSelectView.getSelectedIndex()) {
	    	case 0:	gui_panBackupOverview.setVisible(true);
	    			gui_panApplicationPorts.setVisible(false);
	    			gui_Cp_Switch.getPanel().setVisible(true);
	    			break;
	    	// The selected index minus one picks the port: the SFP display once isSFPCapable is
	    	// set, otherwise the capability display. The loop panel is retargeted to the same
	    	// port, and the shared status labels are redrawn from the stored arrays.
	    	default: if(isSFPCapable) gui_Cp_SFP[gui_cboSelectView.getSelectedIndex()-1].getPanel().setVisible(true);
	    			else gui_Cp_Port[gui_cboSelectView.getSelectedIndex()-1].getPanel().setVisible(true);
	    			gui_Cp_Loop.setCurrentPort(gui_cboSelectView.getSelectedIndex()-1);
	    			gui_Cp_Loop.getPanel().setVisible(true);
	    			setStatusForPort(gui_cboSelectView.getSelectedIndex()-1);
	    			break;
	    }
	  }
	}
}
