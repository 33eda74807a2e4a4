/*
 * Builds a "Port View" tab that hosts a Swing panel inside an SWT tab folder and shows module and
 * per-port status for two application ports and two data links. Init creates the tab and the
 * SWT-to-AWT bridge, then GUIInit lays out absolutely positioned panels and sub-panels. A combo
 * box decides which panels are visible. RefreshContents sends a type-14 request, and
 * HandleLMMPMessage parses type-14 replies into the system, backup and per-port fields. Per-port
 * values are cached in arrays so setStatusForPort can redraw a port whenever the view changes.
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

import org.eclipse.swt.SWT;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Composite;

public class Tab_TDM_2_Port extends TabItemBase implements ActionListener {

	 JComboBox     gui_cboSelectView;
	 JButton		
	  		gui_btnRefreshStatus,
	  		gui_btnResetCounter;
	 JPanel
	 	gui_panSystemView,
	 	gui_panBackupOverview;
	 	
	 JTextPane
	 	gui_txtRunningSinceReset,
	 	gui_txtTimeSinceStatusReset,
	 	gui_txtBoardTemperature,
	 	gui_txtFPGAVersion,
	 	gui_txtUnitType;

	 JPanel 				gui_panApplicationPorts;
	 JTextPane
	 	gui_txtLoop,
	 	gui_txtNoSync,
	 	gui_txtInputSignal,
	 	gui_txtLastInputSignalChange,
	 	gui_txtInputSignalLossCount,
	 	gui_txtTotalSignalLossTime,
	 	gui_txtState,
	 	gui_txtControl,
	 	gui_txtBackupCount,
	 	gui_txtBackupDuration;

	 /**
	  * Per-port caches, indexed by the port byte of type-129 reply blocks and read by
	  * setStatusForPort, so a port selected later shows its last reported values without waiting
	  * for a new reply.
	  */
	 int[] portFlags = new int[4];
	 int[] portErrSecs = new int[4]; 
	 int[] portDCDLossTime = new int[4];
	 int[] portDCDLossCount = new int[4];

	 /**
	  * One display per combo entry after the overview: combo index minus one selects the element,
	  * so entries 1 to 4 map to elements 0 to 3.
	  */
	 Cp_SFPDisplay gui_Cp_SFP[] = new Cp_SFPDisplay[4];
	 Cp_EngageLoop 			gui_Cp_Loop;
	 Cp_SwitchLink			gui_Cp_Switch;
	 /**
	 Initialize window and protocol handler
	 */
	public void Init(CTabFolder tabbedPane, LmmpConfigurator lmmpConfigurator)
	{
	  super.Init(tabbedPane, lmmpConfigurator);
	    CTabItem ti = new CTabItem(tabbedPane, SWT.NONE); 
		ti.setText("Port View");
		ti.setData("object", this);
		
		// SWT.EMBEDDED is required for SWT_AWT.new_Frame to create an AWT frame inside this
		// composite.
		Composite comp = new Composite(tabbedPane, SWT.EMBEDDED | SWT.NO_BACKGROUND); 
		
		Frame frame = SWT_AWT.new_Frame(comp); 
		
		
		JApplet applet = new JApplet();
	    applet.setFocusCycleRoot(false);  
	    // MyPanel gets a null layout in GUIInit, so this fixed preferred size defines the
	    // scrollable area, and scroll bars appear only when the tab is smaller than 595 by 410.
	    MyPanel.setPreferredSize(new Dimension(595, 410)); 
	    
	    JScrollPane scrollPane = new JScrollPane(MyPanel); 
	    scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);  
	    scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);   

	    scrollPane.getViewport().add(MyPanel, null);     
	  
	    applet.getContentPane().add(scrollPane,BorderLayout.CENTER);  
	    
	    frame.add(applet);
	    frame.pack();  
	    frame.setVisible(true);
	    ti.setControl(comp);
	    
	    
	    
	  // Failures while building widgets are logged and not rethrown, so the tab still exists if
	  // GUIInit stops partway.
	  try 
		{ 
		  GUIInit();
		} 
	    catch (Exception e)
		{
	     NmpLogManager.getLogManager().debugLog(e);
		} 
	}

	public void GUIInit() throws Exception
	{
		
		// Absolute positioning: every Create* helper below takes x, y, width and height in that
		// order.
		MyPanel.setLayout(null);
		
		
		// All four SFP displays share position 10,55 and start hidden; actionPerformed shows at
		// most one of them at a time.
		for (int i = 0; i < 4; i++ )
		{
			gui_Cp_SFP[i] = new Cp_SFPDisplay(false);
			gui_Cp_SFP[i].Init(lmmpConfigurator, this);
			gui_Cp_SFP[i].setCurrentPort(i);
			gui_Cp_SFP[i].setPanelPosition(10, 55);
			MyPanel.add(gui_Cp_SFP[i].getPanel());
			gui_Cp_SFP[i].getPanel().setVisible(false);
		}
		gui_Cp_Loop = new Cp_EngageLoop();
		gui_Cp_Loop.Init(lmmpConfigurator, this);
		// Starts on port 0; actionPerformed retargets it when an application port view is chosen.
		gui_Cp_Loop.setCurrentPort( 0);
		gui_Cp_Loop.setPanelPosition(230, 265);
		MyPanel.add(gui_Cp_Loop.getPanel());
		gui_Cp_Loop.getPanel().setVisible(false);
	
		gui_Cp_Switch = new Cp_SwitchLink();
		gui_Cp_Switch.Init(lmmpConfigurator, this);
		gui_Cp_Switch.setPanelPosition(330, 55);
		MyPanel.add(gui_Cp_Switch.getPanel());
		// Only the switch panel starts visible, together with the system and backup panels, which
		// matches the overview layout of combo index 0.
		gui_Cp_Switch.getPanel().setVisible(true);
		Vector<String> v = new Vector<String>();

		// Entry order matters: index 0 is the overview, 1 and 2 are application ports, 3 and 4 are
		// data links, and index minus one selects the SFP display, so "Normal Data Link A" uses
		// gui_Cp_SFP[2].
		v.addElement("Module Overview");
		v.addElement("Application Port 1");
		v.addElement("Application Port 2");
		v.addElement("Normal Data Link A");
		v.addElement("Backup Data Link B");
		
		
		gui_cboSelectView = CreateDefaultComboBox( 10, 15,  200, 20, v, "Select View", MyPanel);
		gui_cboSelectView.addActionListener(this);
		
		gui_btnRefreshStatus = CreateDefaultButton(230, 10, 160, 35, "Refresh Status", false,null, MyPanel);
		gui_btnResetCounter = CreateDefaultButton(400, 10, 160, 35, "Reset Counter for all ports", true,null, MyPanel);
		gui_btnRefreshStatus.addActionListener(this);
		gui_btnResetCounter.addActionListener(this);

		gui_panSystemView = CreateDefaultPanel( 10, 55, 320, 180,null, MyPanel);
		gui_panSystemView.add(CreateDefaultFrame(0, 0, 310, 175, "System View", gui_panSystemView));
		CreateDefaultValueDescription (10, 25, 150, 20,"Unit running since reset:", false,gui_panSystemView);
		gui_txtRunningSinceReset = CreateDefaultValueDisplay( 165, 25, 120, 20,null, gui_panSystemView);

		CreateDefaultValueDescription (10, 55, 150, 20,"Time since status reset:", false,gui_panSystemView);
		gui_txtTimeSinceStatusReset = CreateDefaultValueDisplay( 165, 55, 120, 20,null, gui_panSystemView);

		CreateDefaultValueDescription (10, 85, 150, 20,"Board Temperature:", false,gui_panSystemView);
		gui_txtBoardTemperature = CreateDefaultValueDisplay( 165, 85, 120, 20,null, gui_panSystemView);

		CreateDefaultValueDescription (10, 115, 150, 20,"FPGA Version:", false,gui_panSystemView);
		gui_txtFPGAVersion = CreateDefaultValueDisplay( 165, 115, 120, 20,null, gui_panSystemView);

		CreateDefaultValueDescription (10, 145, 150, 20,"Unit Type:", false,gui_panSystemView);
		gui_txtUnitType = CreateDefaultValueDisplay( 165, 145, 120, 20,null, gui_panSystemView);

		
		
		
		
		gui_panBackupOverview = CreateDefaultPanel( 10, 240, 270, 160,null, MyPanel);
		gui_panBackupOverview.add(CreateDefaultFrame(0, 0, 260, 145, "Backup Status", MyPanel));
		CreateDefaultValueDescription (10, 25, 120, 20,"State:", false,gui_panBackupOverview);
		gui_txtState = CreateDefaultValueDisplay( 130, 25, 120, 20,null, gui_panBackupOverview);

		CreateDefaultValueDescription (10, 55, 120, 20,"Control:", false,gui_panBackupOverview);
		gui_txtControl = CreateDefaultValueDisplay( 130, 55, 120, 20,null, gui_panBackupOverview);

		CreateDefaultValueDescription (10, 85, 120, 20,"Backup Count:", false,gui_panBackupOverview);
		gui_txtBackupCount = CreateDefaultValueDisplay( 130, 85, 120, 20,null, gui_panBackupOverview);

		CreateDefaultValueDescription (10, 115, 120, 20,"Backup Duration:", true,gui_panBackupOverview);
		gui_txtBackupDuration = CreateDefaultValueDisplay( 130, 115, 120, 20,null, gui_panBackupOverview);
		  
	

		gui_panApplicationPorts = CreateDefaultPanel( 230, 55, 330, 210,null, MyPanel);
		gui_panApplicationPorts.add(CreateDefaultFrame( 0, 0, 320, 205, "Status & Statistics", MyPanel));
		// Hidden until a port or link view is chosen in the combo box.
		gui_panApplicationPorts.setVisible(false);
		
		CreateDefaultValueDescription (10, 25, 150, 20,"Last Input Signal Change:", false, gui_panApplicationPorts);
	  	gui_txtLastInputSignalChange = CreateDefaultValueDisplay( 165, 25, 135, 20, null, gui_panApplicationPorts);

	  	CreateDefaultValueDescription (10, 55, 150, 20,"Input Signal Loss Count:", false, gui_panApplicationPorts);
	  	gui_txtInputSignalLossCount = CreateDefaultValueDisplay( 165, 55, 135, 20, null, gui_panApplicationPorts);

	  	 
	  	CreateDefaultValueDescription (10, 85, 150, 20,"Total Signal Loss Time:", false, gui_panApplicationPorts);
	  	gui_txtTotalSignalLossTime = CreateDefaultValueDisplay( 165, 85, 135, 20, null, gui_panApplicationPorts);

	  	// Three fixed-text alarm bars; setStatusForPort toggles their visibility per port and
	  	// rewrites the text of the no-sync bar.
	  	gui_txtLoop = CreateDefaultValueDisplay( 10, 115, 260, 20, null, gui_panApplicationPorts);
	  	gui_txtNoSync = CreateDefaultValueDisplay( 10, 145, 260, 20, null, gui_panApplicationPorts);
	  	gui_txtInputSignal = CreateDefaultValueDisplay( 10, 175, 260, 20, null, gui_panApplicationPorts);
	  	
	  	gui_txtLoop.setText("Loop Engaged");
	  	gui_txtLoop.setBackground(Color.yellow);
	  	gui_txtNoSync.setText("No Sync to far end TDM");
	  	gui_txtNoSync.setBackground(Color.red);
	  	gui_txtInputSignal.setText("Loss Of Input Signal");
	  	gui_txtInputSignal.setBackground(Color.red);

	  	
		
		
	}
	
	
public void RefreshContents()
{
	// Status request: message type 14 with data byte 0 set to 33 and a two-byte data field; the
	// answer is parsed by HandleLMMPMessage.
	LmmpMsg lmmpMsg = new LmmpMsg(lmmpConfigurator.destinationNodeId, lmmpConfigurator.destinationSlotId);
	lmmpMsg.setMessageType(14, 0, false);
	lmmpMsg.setBit8At( 0, 33);
	lmmpMsg.setDataFieldLength(2);
	SendLMMPMessage(lmmpMsg);
	
	// Index 0 is the overview, which has no SFP display to refresh.
	if (gui_cboSelectView.getSelectedIndex() > 0)
	{
		gui_Cp_SFP[gui_cboSelectView.getSelectedIndex()-1].RefreshContents();
	}
}

public void HandleLMMPMessage(LmmpMsg lmmpMsg) 
{
	
	for (int i = 0; i < 4; i++)
	{
		// Every incoming message goes to the sub-panels before any type filtering, so they see
		// replies this tab ignores.
		gui_Cp_SFP[i].HandleLMMPMessage(lmmpMsg);
	}
	gui_Cp_Switch.HandleLMMPMessage(lmmpMsg);
	
	if (lmmpMsg.getMessageType() != 14) return;
	// Only replies whose byte 0 is 2 are parsed here; byte 1 then holds the number of blocks.
	if ( lmmpMsg.getBit8At(0) != 2) 
		return;

	// Blocks start after the two header bytes and each is laid out as tag, length, then length
	// data bytes. Example: a first block at offset 2 with length 17 puts the next tag at offset
	// 21.
	int bytesParsed = 2;
	int blockCount = lmmpMsg.getBit8At(1);
	int len = 0;
	int status = 0;

	// A count above 5 rejects the whole reply before any field is updated.
	if (blockCount > 5)
	{
		/* too many blocks -> answer is not valid, leave immediately
		 */
		return;
	}

	while ( blockCount > 0)
	{

		// For a tag other than 65 or 129, len is not read, so the offset advances by 2 plus the
		// previous block's len, or by 2 if no block was read yet.
		switch (lmmpMsg.getBit8At(bytesParsed))
		{
		  // Module block, offsets from the tag: +2 running time, +6 time since status reset, +10
		  // status bits, +11 temperature, +12 16-bit backup count, +14 backup duration, +18 FPGA
		  // version.
		  case 65:
			  
				  len = lmmpMsg.getBit8At(bytesParsed + 1);
				  gui_txtRunningSinceReset.setText(lmmpMsg.getTimeAt( bytesParsed + 2));
				  gui_txtTimeSinceStatusReset.setText(lmmpMsg.getTimeAt( bytesParsed + 6));
				  status = lmmpMsg.getBit8At(bytesParsed + 10);
				  // Status bit 0x10 means switching is controlled manually.
				  if ((status & 0x10) != 0)
				  {
					  gui_txtControl.setText("Manually");
					  gui_txtControl.setBackground(Color.yellow);
				  }
				  else
				  {
					  gui_txtControl.setText("Automatic");;
					  gui_txtControl.setBackground(MyPanel.getBackground());
				  }
				  // The state bits are tested in the order 0x20, then 0x80, then 0x40. Example:
				  // status 0xC0 shows "No Communication", not "Backup Engaged".
				  if ((status & 0x20) != 0)
				  {
					  gui_txtState.setText("Await Switch-back");
					  gui_txtState.setBackground(Color.green);
				  }
				  else
				  {
					  if ((status & 0x80) != 0)
					  {
						  gui_txtState.setText("No Communication");
						  gui_txtState.setBackground(Color.red);
					  }
					  else
					  {
						  if ((status & 0x40) != 0)
						  {
							  gui_txtState.setText("Backup Engaged");
							  gui_txtState.setBackground(Color.yellow);
						  }
						  else
						  { 
							  gui_txtState.setText("OK / No Backup");
							  gui_txtState.setBackground(MyPanel.getBackground());
						  }
					  }
				  }
				  gui_txtBoardTemperature.setText(new StringBuilder(String.valueOf(lmmpMsg.getBit8At(bytesParsed + 11))).append(" \u2103").toString());
				  
				  // Shown in hexadecimal, so a byte value of 26 displays as "1a".
				  gui_txtFPGAVersion.setText(Integer.toHexString(lmmpMsg.getBit8At(bytesParsed + 18)));

				  gui_txtBackupCount.setText(String.valueOf(lmmpMsg.getBit16At(bytesParsed + 12)));
				  gui_txtBackupDuration.setText(lmmpMsg.getTimeAt(bytesParsed + 14));
				  break;
				  
		  case 129:
				  len = lmmpMsg.getBit8At(bytesParsed + 1);
				  // The port byte indexes the four cache arrays directly.
				  int port = lmmpMsg.getBit8At(bytesParsed + 2);

				  portFlags[port] = lmmpMsg.getBit8At(bytesParsed + 3);
				  portDCDLossTime[port] = lmmpMsg.getBit32At(bytesParsed + 4);
				  portErrSecs[port] = lmmpMsg.getBit32At(bytesParsed + 8);
				  portDCDLossCount[port] = lmmpMsg.getBit16At(bytesParsed + 12);

				  // The screen is redrawn only when this port is the one selected. Combo index 1
				  // matches port 0, and the overview index 0 gives -1, which never matches.
				  if ( ((gui_cboSelectView.getSelectedIndex()) - 1) == port  )
				  {
					  setStatusForPort(port);
				  }

				  break; 

		}

		bytesParsed +=  2 + len;
		blockCount--;
	}
}
	

 /**
  * Resets all three alarm bars to hidden and the counters to "---", then fills them from the
  * cached values for the given port.
  */
 private void setStatusForPort( int port)
 {

	 gui_txtLoop.setVisible(false);
	 gui_txtInputSignal.setVisible(false);
	 gui_txtNoSync.setVisible(false);
	 
	 gui_txtInputSignalLossCount.setText("---");
	 gui_txtLastInputSignalChange.setText("---");
	 gui_txtTotalSignalLossTime.setText("---");

	 // Flag 0x80 marks the port as unused: only that notice is shown and the counters keep "---".
	 if ((portFlags[port] & 0x80) != 0)
	 {
		 gui_txtNoSync.setVisible(true);
		 gui_txtNoSync.setText("Port Not Used");
		 gui_txtNoSync.setBackground(MyPanel.getBackground());
		 return;
	 }
	 
	  // The text is set again on every call because the unused-port branch may have replaced it;
	  // from here on, flag 0x10 shows this bar as "PLL Not Locked" in orange.
	  gui_txtNoSync.setText("PLL Not Locked");
	  gui_txtNoSync.setBackground(Color.orange);


	 // Flag bit 0x01 shows the loop bar and bit 0x02 shows the loss-of-input bar. Example: flags
	 // 0x13 show all three bars.
	 gui_txtLoop.setVisible((portFlags[port] & 1) != 0);
	 gui_txtInputSignal.setVisible((portFlags[port] & 2) != 0);
	 gui_txtNoSync.setVisible((portFlags[port] & 0x10) != 0);
	
	 gui_txtInputSignalLossCount.setText(String.valueOf(portDCDLossCount[port]));
	 // Last input signal change comes from the DCD loss time cache, and total loss time comes from
	 // the error-seconds cache.
	 gui_txtLastInputSignalChange.setText(valueToTime(portDCDLossTime[port]));
	 gui_txtTotalSignalLossTime.setText(valueToTime(portErrSecs[port]));


 }
 

/**
 Checks which GUI object created the event and executes the corresponding action.
 */
public void actionPerformed(ActionEvent e) 
{
 
 // Each source is checked with a separate if, so exactly one matching branch runs per event.
 if (e.getSource() == gui_btnRefreshStatus ) {
	 RefreshContents();
 }
 if (e.getSource() == gui_btnResetCounter ) {
	   LmmpMsg lmmpMsg = new LmmpMsg( lmmpConfigurator.destinationNodeId,  lmmpConfigurator.destinationSlotId);
	   lmmpMsg.setMessageType(14, 0, false);
	   // Command 35 uses the same framing as the refresh request; nothing on screen changes until
	   // a later status reply arrives.
	   lmmpMsg.setBit8At( 0,  35);
	   lmmpMsg.setDataFieldLength(2);
	   SendLMMPMessage(lmmpMsg);
 }
 if (e.getSource() == gui_cboSelectView ) {
  
  // Every sub-panel is hidden first, so switching views never leaves a previous port's panel
  // showing.
  for(int i = 0; i < 4; i++)
  {
	  gui_Cp_SFP[i].getPanel().setVisible(false);
  }
  gui_Cp_Loop.getPanel().setVisible(false);
  gui_Cp_Switch.getPanel().setVisible(false);
  if (gui_cboSelectView.getSelectedIndex() == 0)
  {
	  gui_panSystemView.setVisible(true);
	  gui_panApplicationPorts.setVisible(false);
	  gui_panBackupOverview.setVisible(true);
	  gui_Cp_Switch.getPanel().setVisible(true);

  } else if (gui_cboSelectView.getSelectedIndex() < 3)
  {
	 
	  
	  gui_Cp_Loop.setCurrentPort(gui_cboSelectView.getSelectedIndex() - 1);
	  gui_Cp_Loop.getPanel().setVisible(true);
	  gui_panSystemView.setVisible(false);
	  gui_panApplicationPorts.setVisible(true);
	  gui_panBackupOverview.setVisible(false);
	  setStatusForPort(gui_cboSelectView.getSelectedIndex() - 1);
	  gui_Cp_SFP[gui_cboSelectView.getSelectedIndex()-1].getPanel().setVisible(true);
	  gui_Cp_SFP[gui_cboSelectView.getSelectedIndex()-1].RefreshContents();
  } else
  {
	  gui_Cp_SFP[gui_cboSelectView.getSelectedIndex()-1].getPanel().setVisible(true);
	  gui_panSystemView.setVisible(false);
	  gui_panApplicationPorts.setVisible(true);
	  gui_panBackupOverview.setVisible(false);
	  setStatusForPort(gui_cboSelectView.getSelectedIndex() - 1);
	  gui_Cp_SFP[gui_cboSelectView.getSelectedIndex()-1].RefreshContents();
  }
  return;
 } 
 
}

}
