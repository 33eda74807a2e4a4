/*
 * Builds a "Port View" tab that embeds a Swing panel in an SWT tab folder and shows module-wide
 * status plus per-port status for two application ports. Init creates the tab and the SWT-to-AWT
 * bridge, then GUIInit lays out every widget at fixed coordinates. RefreshContents sends a status
 * request and asks both per-port displays to refresh; replies arrive in HandleLMMPMessage, which
 * parses tagged blocks either into the overview fields or into the per-port arrays.
 * setStatusForPort renders those arrays for the port chosen in the combo box, so the arrays are
 * the state shared between message handling and view switching.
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
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.ScrollPaneConstants;

import org.eclipse.swt.SWT;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Composite;

public class Tab_XCM_3_Port extends TabItemBase
implements ActionListener
{

    
	/**
	 * Must run before any other method, because it calls GUIInit, which creates every widget and
	 * port display the other methods use.
	 */
	public void Init(CTabFolder tabbedPane,LmmpConfigurator mySEElet) {
		super.Init(tabbedPane,mySEElet);
		CTabItem ti = new CTabItem(tabbedPane, SWT.NONE);
	    ti.setText("Port View");
	    ti.setData("object",this);
	    // The EMBEDDED style lets SWT_AWT host an AWT Frame inside this composite, which becomes
	    // the tab's control.
	    Composite composite = new Composite((Composite) tabbedPane,SWT.NO_BACKGROUND | SWT.EMBEDDED);
	    Frame frame=SWT_AWT.new_Frame(composite);
		JApplet applet=new JApplet();
		applet.setFocusCycleRoot(false);
		// The fixed preferred size lets the scroll pane show scroll bars when the tab is smaller
		// than the absolutely positioned layout.
		MyPanel.setPreferredSize(new Dimension(590,375));
		JScrollPane panelScroller =new JScrollPane(MyPanel);
		panelScroller.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		panelScroller.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		panelScroller.getViewport().add(MyPanel, null);
		applet.getContentPane().add(panelScroller,BorderLayout.CENTER);
		frame.add(applet);
		frame.pack();
		frame.setVisible(true);
		ti.setControl(composite);
		// GUIInit runs only after the tab and frame exist. Its exceptions are logged, not
		// rethrown, so Init still returns normally.
		try
  		{
    			GUIInit();
  		}
  		catch(Exception e)
  		{
  			NmpLogManager.getLogManager().debugLog(e);
  		}		
	}

	public void GUIInit()throws Exception{
		// With a null layout, each child is placed by the explicit bounds passed to the
		// CreateDefault helpers.
		MyPanel.setLayout(null);
		// Both port displays share the same position and start hidden; the combo box makes at most
		// one of them visible at a time.
		for (int p=0;p<2;p++) {
			gui_Cp_Port[p]=new Cp_SFPDisplay(true);
			gui_Cp_Port[p].Init(lmmpConfigurator, Tab_XCM_3_Port.this);
			gui_Cp_Port[p].setCurrentPort(p);
			gui_Cp_Port[p].setPanelPosition(10, 45);
			MyPanel.add(gui_Cp_Port[p].getPanel());
			gui_Cp_Port[p].getPanel().setVisible(false);
		}
		Vector<String> v;
		v=new Vector<String>();
		v.addElement("Module Overview");
		v.addElement("Application Port 1");
		v.addElement("Application Port 2");
		// Entry order is relied on elsewhere: index 0 is the overview, and index n selects port
		// n-1, both in actionPerformed and in HandleLMMPMessage.
		gui_cboSelectView	 = CreateDefaultComboBox(220, 15, 190, 20,	v, "Select View", MyPanel);
		gui_cboSelectView.addActionListener(this);
		gui_btnRefreshStatus = CreateDefaultButton(450, 45, 130, 40, "Refresh Status", false, null, MyPanel);
		gui_btnRefreshStatus.addActionListener(this);
		gui_btnResetCounter	 = CreateDefaultButton(450,120, 130, 60, "Reset Counter<br>for all ports", true, null, MyPanel);
		gui_btnResetCounter.addActionListener(this);
		// ---------------------------------
		// Create Port Overview Panel
		// ---------------------------------
		gui_panBackupOverview=CreateDefaultPanel(10, 45, 410, 320, null, MyPanel);
		gui_panBackupOverview.add(CreateDefaultFrame(0, 0, 200, 290, "System View", gui_panBackupOverview));
		CreateDefaultValueDescription(10, 30, 150, 20, "Unit running since reset:", false, gui_panBackupOverview);
		gui_txtRunningSinceReset	= CreateDefaultValueDisplay(85, 50, 100, 20, null, gui_panBackupOverview);
		CreateDefaultValueDescription(10, 85, 150, 20, "Time since status reset:", false, gui_panBackupOverview);
		gui_txtTimeSinceStatusReset	= CreateDefaultValueDisplay(85, 105, 100, 20, null, gui_panBackupOverview);
		CreateDefaultValueDescription(10, 140, 120, 20, "Board Temperature:", false, gui_panBackupOverview);
		gui_txtBoardTemperature 	= CreateDefaultValueDisplay(135, 143, 50, 20, null, gui_panBackupOverview);
		CreateDefaultValueDescription(10, 178, 80, 20, "FPGA Version:", false, gui_panBackupOverview);
		gui_txtFPGAVersion 		= CreateDefaultValueDisplay(95, 178, 90, 20, null, gui_panBackupOverview); 

		// ---------------------------------
		// Create Port Status Panel
		// ---------------------------------
		gui_panApplicationPorts	 = CreateDefaultPanel(10, 45, 410, 320, null, MyPanel);
		gui_panApplicationPorts.add(CreateDefaultFrame(210, 0, 200, 290, "Status & Statistics", gui_panBackupOverview));
		gui_panExtraStatus = CreateDefaultPanel(240, 30, 200, 100, null, gui_panApplicationPorts);
		gui_txtLoopEngaged 						= CreateDefaultValueDisplay(0, 0, 140, 20, "Loop Engaged",gui_panExtraStatus);
		gui_txtSFPNotInserted 				= CreateDefaultValueDisplay(0, 25, 140, 20, "XFP Not Inserted",gui_panExtraStatus);
		gui_txtPLLNotLocked 				= CreateDefaultValueDisplay(0, 50, 140, 20, "Transmitter Disabled", gui_panExtraStatus);
		gui_txtLossOfInputSignal		= CreateDefaultValueDisplay(0, 75, 140, 20, "Loss of Input Signal", gui_panExtraStatus);
		// These texts and colours are the defaults. setStatusForPort later overwrites the PLL
		// field's text and colour for unused ports and restores them otherwise.
		gui_txtLoopEngaged.setText("Loop Engaged");
		gui_txtLoopEngaged.setBackground(Color.yellow);
		gui_txtSFPNotInserted.setText("XFP Missing");
		gui_txtSFPNotInserted.setBackground(Color.red);
		gui_txtPLLNotLocked.setText("TX Disabled");
		gui_txtPLLNotLocked.setBackground(Color.orange);
		gui_txtLossOfInputSignal.setText("Loss Of Input Signal");
		gui_txtLossOfInputSignal.setBackground(Color.red);

		// ---------------------------------
		// Create additional Data 
		// ---------------------------------
		CreateDefaultValueDescription(220, 140, 200, 20, "Last Input Signal Change:", false, gui_panApplicationPorts);
		gui_txtLastInputSignalChange = CreateDefaultValueDisplay(280, 160, 100, 20, null, gui_panApplicationPorts);
		CreateDefaultValueDescription(220, 190, 200, 20, "Input Signal Loss Count:", false, gui_panApplicationPorts);
		gui_txtInputSignalLossCount = CreateDefaultValueDisplay(280, 210, 100, 20, null, gui_panApplicationPorts);
		CreateDefaultValueDescription(220, 240, 200, 20, "Total Signal Loss Time:", false, gui_panApplicationPorts);
		gui_txtTotalSignalLossTime = CreateDefaultValueDisplay(280, 260, 100, 20, null, gui_panApplicationPorts);
		gui_panApplicationPorts.setVisible(false);
  	}

	public void RefreshContents(){
		// Builds a type-14 request whose first data byte is 33, with a data length of 2. The reply
		// is handled asynchronously by HandleLMMPMessage.
		LmmpMsg msg=new LmmpMsg(lmmpConfigurator.destinationNodeId, lmmpConfigurator.destinationSlotId);
		msg.setMessageType(14,0,false);
		msg.setBit8At(0,33);
		msg.setDataFieldLength(2);
	  SendLMMPMessage(msg);
	  gui_Cp_Port[0].RefreshContents();
	  gui_Cp_Port[1].RefreshContents();
	}

  /**
   * Each message reaches both port displays before filtering, so they see messages that this tab
   * then ignores.
   */
  public void HandleLMMPMessage(LmmpMsg msg){
  	for (int p=0;p<2;p++) {
  		gui_Cp_Port[p].HandleLMMPMessage(msg);
  	}
  	if (msg.getMessageType()!=14) return; // Exit if not intended for SEEletModule
  	if (msg.getBit8At(0)!=2) return; // Exit if not a status message
  	// The payload holds a block count at byte 1 and then blocks starting at byte 2. Each block is
  	// a tag byte, a length byte and its body.
  	int ofs=2;
  	int blockCnt=msg.getBit8At(1);
  	int len=0;
  	// A count above 5 discards the whole message, and no field is updated.
  	if (blockCnt>5) return;
  	while (blockCnt>0) {
  		// Overview block fields are read at fixed offsets from the tag: times at +2 and +6,
  		// temperature at +11 and the version at +18.
  		if (msg.getBit8At(ofs)==65) { // System Overview?
    		len=msg.getBit8At(ofs+1);
    		gui_txtRunningSinceReset.setText(msg.getTimeAt(ofs+2));
    		gui_txtTimeSinceStatusReset.setText(msg.getTimeAt(ofs+6));
    		// The raw byte is shown with the degree-Celsius sign appended.
    		gui_txtBoardTemperature.setText(msg.getBit8At(ofs+11)+" \u2103");
    		gui_txtFPGAVersion.setText(Integer.toHexString(msg.getBit8At(ofs+18)));
  		} else 	if (msg.getBit8At(ofs)==129) { // Port Status?
  			len=msg.getBit8At(ofs+1);
  			// The port byte indexes the four-element arrays directly. Flags are at +3, two 32-bit
  			// values are at +4 and +8, and a 16-bit count is at +12.
  			int port=msg.getBit8At(ofs+2);
  			int pofs=ofs+3;
  			portFlags[port]=msg.getBit8At(pofs);
  			portDCDLossTime[port]=msg.getBit32At(pofs+1);
  			portErrSecs[port]=msg.getBit32At(pofs+5);
  			portDCDLossCount[port]=msg.getBit16At(pofs+9);
  			// The display is redrawn only if this port is currently selected; otherwise the values
  			// are stored and shown when the user selects the port.
  			if (gui_cboSelectView.getSelectedIndex()-1==port)	setStatusForPort(port);
  		}
  		// Moves to the next block. For example, a block at offset 2 with length 20 puts the next
  		// tag at 24. For an unknown tag, len keeps its previous value, which is 0 for the first
  		// block.
  		ofs=ofs+len+2;
  		blockCnt--;
  	}
  }

  /**
   * Hides every flag field and resets the counters to "---" first, so nothing from a previously
   * shown port remains.
   */
  private void setStatusForPort(int port){
  	gui_txtLoopEngaged.setVisible(false);
  	gui_txtSFPNotInserted.setVisible(false);
  	gui_txtLossOfInputSignal.setVisible(false);
  	gui_txtPLLNotLocked.setVisible(false);
  	gui_txtInputSignalLossCount.setText("---");
  	gui_txtLastInputSignalChange.setText("---");
  	gui_txtTotalSignalLossTime.setText("---");
  	// Bit 0x80 takes precedence. Only "Port Not Used" is shown, on the panel background, and the
  	// counters stay "---".
  	if ((portFlags[port] & 0x80) != 0) {
  		gui_txtPLLNotLocked.setVisible(true);
  		gui_txtPLLNotLocked.setText("Port Not Used");
  		gui_txtPLLNotLocked.setBackground(MyPanel.getBackground());
  		return;
  	}
  	gui_txtPLLNotLocked.setText("TX Disabled");
  	gui_txtPLLNotLocked.setBackground(Color.orange);
  	// Each remaining flag bit controls one indicator: 0x01 loop, 0x40 XFP missing, 0x02 input
  	// loss, 0x10 TX disabled.
  	gui_txtLoopEngaged.setVisible((portFlags[port] & 0x01) != 0);
  	gui_txtSFPNotInserted	    	.setVisible((portFlags[port] & 0x40) != 0);
  	gui_txtLossOfInputSignal	.setVisible((portFlags[port] & 0x02) != 0);
  	gui_txtPLLNotLocked				.setVisible((portFlags[port] & 0x10) != 0);
  	gui_txtInputSignalLossCount.setText(String.valueOf(portDCDLossCount[port]));
  	gui_txtLastInputSignalChange.setText(valueToTime(portDCDLossTime[port]));
  	gui_txtTotalSignalLossTime.setText(valueToTime(portErrSecs[port]));
  }
  
  
	/**
	 * The source checks are independent ifs, so each event runs only the branch whose widget fired
	 * it.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource()==gui_btnRefreshStatus) RefreshContents();
		if (e.getSource()==gui_btnResetCounter)	 {
			LmmpMsg msg=new LmmpMsg(lmmpConfigurator.destinationNodeId, lmmpConfigurator.destinationSlotId);
			msg.setMessageType(14,0,false);
			// Same frame as the status request except the first data byte is 35. It has no local
			// effect; new values appear only after a later refresh.
			msg.setBit8At(0,35);
			msg.setDataFieldLength(2);
		  SendLMMPMessage(msg);
		}
		if (e.getSource()==gui_cboSelectView) {
			// Resets to the port layout with both port displays hidden, then the switch shows the
			// one matching the selection.
			gui_panBackupOverview.setVisible(false);
			gui_panApplicationPorts.setVisible(true);
			for (int p=0;p<2;p++) gui_Cp_Port[p].getPanel().setVisible(false);
			switch (gui_cboSelectView.getSelectedIndex()) {
				case 0	:	gui_panBackupOverview.setVisible(true);
									gui_panApplicationPorts.setVisible(false);
									break;
				// An index of 1 or 2 maps to port 0 or 1, showing that port's display and
				// redrawing its stored status.
				default: gui_Cp_Port[gui_cboSelectView.getSelectedIndex()-1].getPanel().setVisible(true);
								 setStatusForPort(gui_cboSelectView.getSelectedIndex()-1);
								 
								 break;
			}
		}
	}
	  
	/**
	 * These arrays are indexed by port number. The combo box reaches only indices 0 and 1, while
	 * status blocks may write any index the message carries.
	 */
	int[] portFlags=new int[4];
	int[] portErrSecs=new int[4];
	int[] portDCDLossTime=new int[4];
	int[] portDCDLossCount=new int[4];

	JComboBox  gui_cboSelectView;
	JButton    gui_btnRefreshStatus;
	JButton    gui_btnResetCounter;
	JPanel     gui_panBackupOverview;
	JTextPane  gui_txtRunningSinceReset;
	JTextPane  gui_txtTimeSinceStatusReset;
	JTextPane  gui_txtBoardTemperature;
	JTextPane  gui_txtFPGAVersion; 
	JPanel     gui_panApplicationPorts;
	JPanel     gui_panExtraStatus;
	JTextPane  gui_txtLoopEngaged;
	JTextPane  gui_txtSFPNotInserted;
	JTextPane  gui_txtPLLNotLocked;
	JTextPane  gui_txtLossOfInputSignal;
	JTextPane  gui_txtLastInputSignalChange;
	JTextPane  gui_txtInputSignalLossCount;
	JTextPane  gui_txtTotalSignalLossTime;
	/**
	 * Only the first two slots are created, in GUIInit.
	 */
	Cp_SFPDisplay gui_Cp_Port[]=new Cp_SFPDisplay[4];
}
