/*
 * Shows a module and its two ports in an SWT tab by embedding a Swing panel through the SWT_AWT
 * bridge. Init builds the tab and calls GUIInit, which lays out two overlapping panels at absolute
 * positions, and the view combo box chooses which one is visible. RefreshContents sends a type 14
 * request. HandleLMMPMessage decodes the reply's blocks into the module and laser fields and into
 * per-port arrays, which setStatusForPort then draws for the selected port. Every incoming message
 * is first passed on to both capability displays.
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

public class Tab_WCM_1_Port
	extends TabItemBase
	implements ActionListener

{
	/**
	 * Index 0 is the module overview and indexes 1 and 2 map to ports 0 and 1 (index minus one), a
	 * mapping that HandleLMMPMessage and actionPerformed both rely on.
	 */
	JComboBox		gui_cboSelectView;
	JButton			gui_btnResetCounter;
	JPanel			gui_panModuleOverview;
	JTextPane gui_txtRunningSinceReset, 
		gui_txtBoardTemperature,
		gui_txtLaserControl,
		gui_txtStateMachine,
		gui_txtVoltageLevel,
		gui_txtOutputPower,
		gui_txtLaserTemp,
		gui_txtLaserBias,
		gui_txtModulation,
		gui_txtHardware,
		gui_txtLaserLife;
	
	JPanel			gui_panApplicationPorts;
	JTextPane gui_txtLoopEngaged, 
		gui_txtSFPNotInserted,
		gui_txtPLLNotLocked,
		gui_txtLossOfInputSignal,
		gui_txtPLLUnlockedCount,
		gui_txtInputSignalLossCount,
		gui_txtLastInputSignalChange,
		gui_txtTotalSignalLossTime;
	
	Cp_PortCapaDisplay gui_userPort, gui_wdmLink;
	Cp_EngageLoop	gui_Cp_Loop;

	/**
	 * Per-port values cached from port blocks and indexed by the port number read from the
	 * message, so switching views can redraw the status without a new request.
	 */
	int[]	portFlags = new int[2],
			portErrSecs = new int[2],
			portDCDLossTime = new int[2],
			portDCDLossCount = new int[2],
			portPLLUnlockedCount = new int[4];

	@Override
	public void Init(CTabFolder tabbedPane, LmmpConfigurator mySEElet) {
		super.Init(tabbedPane, mySEElet);
		
		CTabItem ti = new CTabItem (tabbedPane, SWT.NONE);
		ti.setText("Port View");
		// The tab item carries a reference to this object under the key "object".
		ti.setData("object",this);
		
		
		// create AWT panel in this tabItem
		Composite composite = new Composite(tabbedPane, SWT.EMBEDDED | SWT.NO_BACKGROUND);
		Frame frame = SWT_AWT.new_Frame(composite);
		JApplet applet = new JApplet();
		applet.setFocusCycleRoot(false);
		frame.add(applet);
		frame.pack();
        frame.setVisible(true);
        applet.getContentPane().add(MyPanel);
                
		ti.setControl(composite);
		
		
        try
		{
			// Exceptions from GUIInit are logged and not rethrown, so the tab is still added even
			// if some widgets were not built.
			GUIInit();
		}
		catch(Exception e)
		{
			NmpLogManager.getLogManager().debugLog(e);
		}		
	}
	
	/*
	 * Initialize the GUI parts of the applet
	 */
	@Override
	public void GUIInit()
		throws Exception
	{

		// With a null layout, every widget is placed by the explicit x, y, width and height passed
		// to the CreateDefault helpers.
		MyPanel.setLayout(null);

		// The loop panel starts hidden; actionPerformed shows it only while a port view is
		// selected.
		gui_Cp_Loop = new Cp_EngageLoop();
		gui_Cp_Loop.Init(lmmpConfigurator, this);
		gui_Cp_Loop.setCurrentPort(0);
		gui_Cp_Loop.setPanelPosition(450, 170);
		MyPanel.add(gui_Cp_Loop.getPanel());
		gui_Cp_Loop.getPanel().setVisible(false);

		// the ComboBox at the top for changing the view
		Vector<String> v = new Vector<String>();
		v.addElement( "Module Overview" );
		v.addElement( "Application Port 1" );
		v.addElement( "DWDM Link Port 2" );
		gui_cboSelectView		= CreateDefaultComboBox( 220, 15, 190, 20, v, "Select View", MyPanel );
		gui_cboSelectView.addActionListener(this);
		
		gui_btnResetCounter 	= CreateDefaultButton(450, 120, 110, 40, "Reset Counter<br>for all ports", true, null, MyPanel );
		gui_btnResetCounter.addActionListener(this);
		
		// Both panels get the same bounds and actionPerformed keeps only one of them visible; the
		// port panel is hidden at the end of this method, so the overview shows first.
		gui_panApplicationPorts = CreateDefaultPanel( 10, 45, 420, 320, null, MyPanel );
		gui_panModuleOverview 	= CreateDefaultPanel( 10, 45, 420, 320, null, MyPanel );

		// this panel shows the Module status
		gui_panModuleOverview.add(	CreateDefaultFrame( 0, 0, 200, 290, "System View", gui_panModuleOverview ));
		
		// the time the unit is running since last reset
		CreateDefaultValueDescription( 10, 30, 130, 20, "Unit running since reset:", false, gui_panModuleOverview );
		gui_txtRunningSinceReset = CreateDefaultValueDisplay( 80, 50, 100, 20, null, gui_panModuleOverview );
		
		// temperature of the board
		CreateDefaultValueDescription( 10, 137, 100, 20, "Board Temperature:", false, gui_panModuleOverview );
		gui_txtBoardTemperature = CreateDefaultValueDisplay( 130, 137, 50, 20, null, gui_panModuleOverview );

		//this frame shows the DWDM status
		gui_panModuleOverview.add(	CreateDefaultFrame( 210, 0, 210, 290, "DWDM Status", gui_panModuleOverview ));
		
		CreateDefaultValueDescription( 220, 35, 120, 20, "Laser Control:", false, gui_panModuleOverview );
		gui_txtLaserControl = CreateDefaultValueDisplay( 310, 35, 90, 20, null, gui_panModuleOverview );

		
		CreateDefaultValueDescription( 220, 65, 120, 20, "State Machine:", false, gui_panModuleOverview );
		gui_txtStateMachine = CreateDefaultValueDisplay( 310, 65, 90, 20, null, gui_panModuleOverview );
		
		CreateDefaultValueDescription( 220, 95, 120, 20, "3.3V Voltage Level:", false, gui_panModuleOverview );
		gui_txtVoltageLevel = CreateDefaultValueDisplay( 355, 95, 45, 20, null, gui_panModuleOverview );
	
		CreateDefaultValueDescription( 220, 125, 120, 20, "Output power:", false, gui_panModuleOverview );
		gui_txtOutputPower = CreateDefaultValueDisplay( 310, 125, 90, 20, null, gui_panModuleOverview );

		CreateDefaultValueDescription( 220, 150, 120, 20, "Laser Temp:", false, gui_panModuleOverview );
		gui_txtLaserTemp = CreateDefaultValueDisplay( 310, 150, 90, 20, null, gui_panModuleOverview );
		
		CreateDefaultValueDescription( 220, 175, 120, 20, "Laser Bias:", false, gui_panModuleOverview );
		gui_txtLaserBias = CreateDefaultValueDisplay( 310, 175, 90, 20, null, gui_panModuleOverview );

		CreateDefaultValueDescription( 220, 200, 120, 20, "Modulation:", false, gui_panModuleOverview );
		gui_txtModulation = CreateDefaultValueDisplay( 310, 200, 90, 20, null, gui_panModuleOverview );
		
		// This field has no label; HandleLMMPMessage shows it only while the hardware error bit is
		// set.
		gui_txtHardware = CreateDefaultValueDisplay( 220, 230, 100, 20, null, gui_panModuleOverview );
		
		CreateDefaultValueDescription( 220, 260, 120, 20, "Laser Life:", false, gui_panModuleOverview );
		gui_txtLaserLife = CreateDefaultValueDisplay( 310, 260, 90, 20, null, gui_panModuleOverview );

		//this frame shows the selected port's status
		gui_panApplicationPorts.add(	CreateDefaultFrame( 210, 0, 210, 290, "Status & Statistics", gui_panModuleOverview ));

		// The four indicators sit in a two-by-two grid with fixed text and colour set below;
		// setStatusForPort mostly toggles their visibility.
		gui_txtLoopEngaged = CreateDefaultValueDisplay( 220, 50, 80, 20, "Loop Engaged", gui_panApplicationPorts );
		gui_txtSFPNotInserted = CreateDefaultValueDisplay( 220, 80, 80, 20, "SFP Not Inserted", gui_panApplicationPorts );
		gui_txtLossOfInputSignal = CreateDefaultValueDisplay( 320, 50, 80, 20, "Loss of Input Signal", gui_panApplicationPorts );
		gui_txtPLLNotLocked = CreateDefaultValueDisplay( 320, 80, 80, 20, "PLL Not Locked", gui_panApplicationPorts );

		gui_txtLoopEngaged.setText("Loop Engaged");
		gui_txtLoopEngaged.setBackground(Color.yellow);
		
		gui_txtSFPNotInserted.setText("SFP Missing");
		gui_txtSFPNotInserted.setBackground(Color.red);
		gui_txtPLLNotLocked.setText("PLL Not Locked");
		gui_txtPLLNotLocked.setBackground(Color.red.brighter());
		gui_txtLossOfInputSignal.setText("Loss Of Input Signal");
		gui_txtLossOfInputSignal.setBackground(Color.red);
		

		CreateDefaultValueDescription( 220, 130, 100, 20, "HW Failure Count:", false, gui_panApplicationPorts );
		gui_txtPLLUnlockedCount = CreateDefaultValueDisplay( 350, 130, 50, 20, null, gui_panApplicationPorts );

		CreateDefaultValueDescription( 220, 160, 200, 20, "Input Signal Loss Count:", false, gui_panApplicationPorts );
		gui_txtInputSignalLossCount = CreateDefaultValueDisplay( 350, 160, 50, 20, null, gui_panApplicationPorts );

		CreateDefaultValueDescription( 220, 190, 200, 20, "Last Input Signal Change:", false, gui_panApplicationPorts );
		gui_txtLastInputSignalChange = CreateDefaultValueDisplay( 300, 210, 100, 20, null, gui_panApplicationPorts );

		CreateDefaultValueDescription( 220, 238, 200, 20, "Total Signal Loss Time", false, gui_panApplicationPorts );
		gui_txtTotalSignalLossTime = CreateDefaultValueDisplay( 300, 258, 100, 20, null, gui_panApplicationPorts );

		
		// capability display for the application port
		gui_userPort = new Cp_PortCapaDisplay();
		gui_userPort.Init(lmmpConfigurator, this);
		gui_userPort.setCurrentPort(0);
		gui_userPort.setPanelPosition(0, 0);
		gui_panApplicationPorts.add(gui_userPort.getPanel());
		gui_userPort.getPanel().setVisible(false);
		
		// capability display for the WDM link
		gui_wdmLink = new Cp_PortCapaDisplay();
		gui_wdmLink.Init(lmmpConfigurator, this);
		gui_wdmLink.setCurrentPort(1);
		gui_wdmLink.setPanelPosition(0, 0);
		gui_panApplicationPorts.add(gui_wdmLink.getPanel());
		gui_wdmLink.showITUchannel(true);
		gui_wdmLink.getPanel().setVisible(false);
		
		gui_panApplicationPorts.setVisible(false);
	}

	/*
	 * Requests the module data; the reply is handled in HandleLMMPMessage.
	 */
	@Override
	public void RefreshContents() {
		// Addressed to the node and slot held by the configurator.
		LmmpMsg msg = new LmmpMsg(lmmpConfigurator.destinationNodeId, lmmpConfigurator.destinationSlotId);

		// request the module data
		msg.setMessageType(14, 0, false);
		msg.setBit8At(0, 33);
		msg.setDataFieldLength(2);
		SendLMMPMessage(msg);
		
		// Only the application port display is refreshed here; the WDM link display is refreshed
		// when its view is chosen.
		gui_userPort.RefreshContents();

	}
	

	@Override
	public void HandleLMMPMessage( LmmpMsg msg ) {

		// Forwarded before any filtering, so the capability displays see every message, including
		// ones this tab ignores.
		gui_userPort.HandleLMMPMessage(msg);
		gui_wdmLink.HandleLMMPMessage(msg);

		// message type 15: request the data again
		if (msg.getMessageType() == 15) {
			// A type 15 message is answered with a fresh data request and is not parsed further.
			RefreshContents();
			return;
		}
		
		if(msg.getMessageType()!=14) {
			return;
		}
		
		// check the subtype
		if(msg.getBit8At(0) != 2) {
			return;
		}
		
		/*
		 * the current index into the stream
		 */
		int		ofs				= 2,
				noOfBlock		= msg.getBit8At(1),
				len				= 0,
				status			= 0;

		// allow 3 different blocks maximum
		if(noOfBlock > 3) {
			// A block count above three causes the whole message to be ignored, so nothing on
			// screen changes.
			return;
		}
		
		// ok, get the elements that are in the data stream
		while(noOfBlock>0) {
			  // Data byte 0 is the subtype and byte 1 the block count, so the first block starts
			  // at offset 2; each block is an id byte at ofs, a length byte at ofs+1 and len
			  // payload bytes.
			  len = msg.getBit8At(ofs+1);

			  // this is the management data of Modules
			  if(msg.getBit8At(ofs)==66) {
				  len = msg.getBit8At(ofs+1);
				  
				  // Module block: the run time starts at ofs+2 and the status byte is at ofs+10,
				  // where bit 2 marks a drifted 3.3V level and bit 6 a hardware error.
				  gui_txtRunningSinceReset.setText(msg.getTimeAt(ofs+2));
				  
				  // the status of the module is enclosed
				  status = msg.getBit8At(ofs + 10);
				 
				  // the 3.3V status
				  if((status & (1<<2)) != 0) {
					  gui_txtVoltageLevel.setText("Drifted");
					  gui_txtVoltageLevel.setBackground(Color.red);
				  } else {
					  gui_txtVoltageLevel.setText("OK");
					  gui_txtVoltageLevel.setBackground(MyPanel.getBackground());
				  }
				  
				  // hardware alive ?
				  if((status & (1<< 6)) != 0) {
					  gui_txtHardware.setText("Hardware Error");
					  gui_txtHardware.setBackground(Color.red);
					  gui_txtHardware.setVisible(true);
				  } else {
					  // When the error bit is clear, the field is hidden instead of showing an OK
					  // text.
					  gui_txtHardware.setVisible(false);
				  }
				  
				  // Defaults to OK and switches to HOT! when either temperature bit in the mask is
				  // set.
				  gui_txtBoardTemperature.setText(" OK");
				  if((status & ((1<< 8) | (1<<9)) )!=0) {
					  gui_txtBoardTemperature.setText(" HOT!");
				  }

				  // PORT INFO ----------------------------------------
			  } else 
				  if(msg.getBit8At(ofs)==129) {
					  len = msg.getBit8At(ofs+1);
					  // set the information into our memory-container
					  int port = msg.getBit8At(ofs+2);
					  // Port block: the port byte is at ofs+2, then the flags at pofs, a 32-bit
					  // loss time at pofs+1, 32-bit error seconds at pofs+5 and 16-bit counts at
					  // pofs+9 and pofs+11. With ofs 2 the port is at 4, the flags at 5, the loss
					  // time at 6..9, the error seconds at 10..13 and the counts at 14 and 16.
					  int pofs = ofs + 3;
					  portFlags[port] = msg.getBit8At(pofs);
					  portDCDLossTime[port] = msg.getBit32At(pofs+1);
					  portErrSecs[port] = msg.getBit32At(pofs+5);
					  portDCDLossCount[port] = msg.getBit16At(pofs+9);
					  portPLLUnlockedCount[port] = msg.getBit16At(pofs+11);

					  // the DWDM port also carries the laser data
					  if(port==1) {
						  // The laser data follows at ofs+16, which is pofs+13. ofs is shifted for
						  // the reads and shifted back afterwards so the block advance still
						  // starts from the block header. With ofs 2: state 18, status 19,
						  // modulation 20, bias 21, temperature 22, power 23.
						  ofs += 16;
						  String S = "unknown";
						  System.out.println(ofs);
						  // States 0 to 7 get a name and any other value keeps "unknown"; the raw
						  // number is always shown in front of it.
						  switch(msg.getBit8At(ofs)) {
						  	case 0: S="Init";break;
						  	case 1: S="Normal";break;
						  	case 2: S="Holding";break;
						  	case 3: S="Laser Paused";break;
						  	case 4: S="Link Down";break;
						  	case 5: S="Appl Down";break;
						  	case 6: S="HW Limit";break;
						  	case 7: S="Loop Start";break;
						  }
						  gui_txtStateMachine.setText(msg.getBit8At(ofs) + ", " + S);
  
						  // Laser is near end of life
						  if((msg.getBit8At(pofs) & 0x80) != 0) {
							  S = "End of Life - replace";
						  } else {
							  S = "OK";
						  }
						  gui_txtLaserLife.setText(S);
						  
						  // the overall states
						  status = msg.getBit8At(ofs+1);
						  if((status & 2)!=0)
							  gui_txtLaserControl.setText("Manual");
						  else
							  gui_txtLaserControl.setText("Automatic");
						  
						  
						  // LASER TEMPERATURE
						  if((status & 4)!=0) {
							  S = "Too Cold";
						  }
						  else
						  if((status&8)!=0) {
							  S = "Too Hot";
						  } else {
							  S = "Normal";
						  }
						  
						  gui_txtLaserTemp.setText(msg.getBit8At(ofs+4) + ", " + S);

						  // OUTPUT POWER
						  if((status & 0x30)==0x10) {
							  S = "Turned off";
						  } else
						  if((status&0x20)!=0) {
							  if((status&0x10)!=0) {
								  S = "Too Low";
							  } else {
								  S = "Too High";
							  }
						  } else {
							  S = "Normal";
						  }
						  
						  gui_txtOutputPower.setText(msg.getBit8At(ofs+5) + ", " + S);

						  // BIAS
						  if((status & 0x40)!=0) {
							  S = "Limit Reached";
						  } else {
							  S = "Normal";
						  }
						  gui_txtLaserBias.setText(msg.getBit8At(ofs+3) + " mA, " + S);

						  // Modulation
						  if((status & 0x80)!=0) {
							  S = "Limit Reached";
						  } else {
							  S = "Normal";
						  }
						  gui_txtModulation.setText(msg.getBit8At(ofs+2) + " mA, " + S);
						  ofs -= 16;
					  }
					  
					  // Redraws only if the combo box shows this port; in the overview the index
					  // minus one is -1, which matches no port.
					  if(gui_cboSelectView.getSelectedIndex()-1 == port) {
						  setStatusForPort(port);
					  }
			  }
			  
			  // Advances by the payload plus the two header bytes, so a block at 2 with len 14
			  // puts the next one at 18; blocks with an unknown id are skipped the same way.
			  ofs += len + 2;
			  noOfBlock --;
		}

	}


	/*
	 * This shows all port-related information about the selected port
	 * within the box "Status & Statistics" 
	 */
	private void setStatusForPort(int port) {

		// Everything is hidden and the counters reset to "---" first, so nothing from the
		// previously shown port remains and an unused port shows only dashes.
		gui_txtLoopEngaged.setVisible(false);
		gui_txtSFPNotInserted.setVisible(false);
		gui_txtLossOfInputSignal.setVisible(false);
		gui_txtPLLNotLocked.setVisible(false);
		
		// clear the counters
		gui_txtInputSignalLossCount.setText("---");
		gui_txtLastInputSignalChange.setText("---");
		gui_txtTotalSignalLossTime.setText("---");
		gui_txtPLLUnlockedCount.setText("---");
		
		// port is not used
		if((portFlags[port] & (1 << 7)) !=0 ) {
			// An unused port borrows the PLL indicator with a neutral background and returns
			// early, which is why the following lines restore its normal text and colour for every
			// other port.
			gui_txtPLLNotLocked.setVisible(true);
			gui_txtPLLNotLocked.setText("Port Not Used");
			gui_txtPLLNotLocked.setBackground(MyPanel.getBackground());
			return;
		}
		
		gui_txtPLLNotLocked.setText("PLL Not Locked");
		gui_txtPLLNotLocked.setBackground(Color.red.brighter());

		// physical relay loop is engaged
		if((portFlags[port] & 0x01)!=0) {
			gui_txtLoopEngaged.setVisible(true);
		}
		
		// no SFP is inserted
		if((portFlags[port] & (1<<6)) !=0) {
			gui_txtSFPNotInserted.setVisible(true);
		}
		
		// the port has lost the input signal
		if((portFlags[port] & (1<<1))!=0) {
			gui_txtLossOfInputSignal.setVisible(true);
		}
		
		// PLL is not locked
		if((portFlags[port] & (1<<4)) != 0) {
			gui_txtPLLNotLocked.setVisible(true);
		}
		
		// number of times the Signal has been lost
		gui_txtInputSignalLossCount.setText(String.valueOf(portDCDLossCount[port]));

		// the time passed since the last change happened
		gui_txtLastInputSignalChange.setText(valueToTime(portDCDLossTime[port]));
		
		// the accumulated time without a signal
		gui_txtTotalSignalLossTime.setText(valueToTime(portErrSecs[port]));
		
		// how often the PLL lost the lock
		gui_txtPLLUnlockedCount.setText(String.valueOf(portPLLUnlockedCount[port]));
	
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		// counter reset has been clicked
		if (e.getSource() == gui_btnResetCounter) {
			// The reset request uses the same type 14 layout as the refresh, with 35 as the first
			// data byte; the button label says it covers all ports.
			LmmpMsg msg = new LmmpMsg(lmmpConfigurator.destinationNodeId, lmmpConfigurator.destinationSlotId);
			msg.setMessageType(14, 0, false);
			msg.setBit8At(0, 35 );
			msg.setDataFieldLength(2);
			SendLMMPMessage( msg );
		}

		// a specific link has been selected
		if (e.getSource() == gui_cboSelectView) {
			// Everything is hidden and the loop panel shown by default; the overview case hides
			// the loop panel again.
			gui_panModuleOverview.setVisible(false);
			gui_panApplicationPorts.setVisible(false);
			gui_userPort.getPanel().setVisible(false);
			gui_wdmLink.getPanel().setVisible(false);

			gui_Cp_Loop.getPanel().setVisible(true);

			
			// now decide based on selected index
			switch(gui_cboSelectView.getSelectedIndex()) {
				case 0: gui_panModuleOverview.setVisible(true);
						gui_Cp_Loop.getPanel().setVisible(false);
						break;
				case 1: gui_panApplicationPorts.setVisible(true);
						gui_userPort.getPanel().setVisible(true);
				        // The port's capability display is refreshed on selection, then the cached
				        // status for port index minus one is drawn.
				        gui_userPort.RefreshContents();
						setStatusForPort(gui_cboSelectView.getSelectedIndex()-1);
						break;
				case 2: gui_panApplicationPorts.setVisible(true);
						gui_wdmLink.getPanel().setVisible(true);
						gui_wdmLink.RefreshContents();
						setStatusForPort(gui_cboSelectView.getSelectedIndex()-1);
						break;
			}
		}
	}
	
}
