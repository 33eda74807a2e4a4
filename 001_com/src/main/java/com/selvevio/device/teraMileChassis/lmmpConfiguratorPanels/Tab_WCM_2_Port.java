/*
 * Builds and drives a "Port View" tab that shows a two-port module's status, embedding a Swing
 * panel in an SWT tab through the SWT_AWT bridge. Init creates the tab and then calls GUIInit,
 * which lays out an overview panel and a port panel at the same spot, with a combo box choosing
 * which one is visible. RefreshContents sends a status request. HandleLMMPMessage parses the
 * type-14 reply block by block, writing overview fields directly and caching per-port counters in
 * the port arrays. setStatusForPort renders those cached counters for the port chosen in the combo
 * box, and the reset button sends a separate counter-reset request.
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

public class Tab_WCM_2_Port extends TabItemBase implements ActionListener
{
	JComboBox		gui_cboSelectView;
	JButton			gui_btnResetCounter;

	JPanel			gui_panModuleOverview;
	JTextPane		gui_txtRunningSinceReset;
	JTextPane		gui_txtTimeSinceStatusReset;
	JTextPane		gui_txtBoardTemperature;
	JTextPane		gui_txtBoardFan;
	JTextPane		gui_txtFPGAVersion;
	JTextPane		gui_txtApplPLL;
	JTextPane		gui_txtLinkPLL;
	JTextPane		gui_txtLaserControl;
	JTextPane		gui_txtStateMachine;
	JTextPane		gui_txtVoltageLevel;
	JTextPane		gui_txtOutputPower;
	JTextPane		gui_txtLaserTemp;
	JTextPane		gui_txtLaserBias;
	JTextPane		gui_txtModulation;
	JTextPane		gui_txtHardware;
	JTextPane		gui_txtLaserLife;

	JPanel			gui_panApplicationPorts;
	JTextPane		gui_txtLoopEngaged;
	JTextPane		gui_txtSFPNotInserted;
	JTextPane		gui_txtPLLNotLocked;
	JTextPane		gui_txtLossOfInputSignal;
	JTextPane		gui_txtPLLUnlockedCount;
	JTextPane		gui_txtInputSignalLossCount;
	JTextPane		gui_txtLastInputSignalChange;
	JTextPane		gui_txtTotalSignalLossTime;

	Cp_SFPDisplay	gui_sfpAppl;
	Cp_PortCapaDisplay	gui_wdmLink;
	Cp_EngageLoop	gui_Cp_Loop;

	/**
	 * Per-port values cached from the last port capa block, indexed by the port number carried in
	 * the block; setStatusForPort reads them, so switching to a port view shows the latest
	 * received data without waiting for a new reply.
	 */
	int[]			portFlags = new int[2];
	int[]			portErrSecs = new int[2];
	int[]			portDCDLossTime = new int[2];
	int[]			portDCDLossCount = new int[2];
	int[]			portPLLUnlockedCount = new int[4];

	@Override
	public void Init( CTabFolder tabbedPane, final LmmpConfigurator mySEElet )
	{
		super.Init( tabbedPane, mySEElet );
		
    	CTabItem tabItem =
			new CTabItem( tabbedPane, SWT.NONE );
		tabItem.setText( "Port View" );
		tabItem.setData( "object", this );
		Composite composite_1 =
				new Composite(tabbedPane, SWT.EMBEDDED | SWT.NO_BACKGROUND );	    	

		// SWT_AWT.new_Frame needs a composite created with SWT.EMBEDDED; the JApplet inside
		// supplies the Swing content pane that MyPanel is added to.
		Frame frame = SWT_AWT.new_Frame( composite_1 );
		JApplet applet = new JApplet( );
		applet.setFocusCycleRoot( false );
		frame.add( applet );
		frame.pack( );
		frame.setVisible( true );

		applet.getContentPane( ).add( MyPanel );		
  	
		// Connect Tab with title and contents   	
		tabItem.setControl( composite_1 );
		// GUIInit runs only after MyPanel is in the frame; an exception is just logged, so the tab
		// still appears, possibly with part of its layout missing.
		try {
			GUIInit( );
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
		}
	}
  
	@Override
	public void GUIInit( ) throws Exception
	{
		// With a null layout every widget below is placed purely by the x, y, width and height
		// passed to the Create helpers.
		MyPanel.setLayout( null );
		
		// The loop panel starts hidden; actionPerformed shows it for the two port views and hides
		// it again for the overview.
		gui_Cp_Loop = new Cp_EngageLoop( );
		gui_Cp_Loop.Init( lmmpConfigurator, this );
		gui_Cp_Loop.setCurrentPort( 0 );
		gui_Cp_Loop.setPanelPosition( 450, 170 );
		MyPanel.add( gui_Cp_Loop.getPanel() );
		gui_Cp_Loop.getPanel().setVisible( false );
		
		// The combo index maps to a port as index - 1: entry 0 is the overview (-1), entry 1 is
		// port 0 and entry 2 is port 1. HandleLMMPMessage and actionPerformed both rely on this
		// order.
		Vector<String> v =	new Vector<String>( );
		v.addElement( "Module Overview" );
		v.addElement( "Application Port 1" );
		v.addElement( "DWDM Link Port 2" );
		gui_cboSelectView =
			CreateDefaultComboBox(
					220, 15, 190, 20, v, "Select View", MyPanel );
		gui_cboSelectView.addActionListener( this );
		
		gui_btnResetCounter =
			CreateDefaultButton(
					450, 120, 110, 40,	"Reset Counter<br>for all ports", true, null, MyPanel );
		gui_btnResetCounter.addActionListener( this );

		// Both panels get the same bounds and only one is meant to be visible at a time; the port
		// panel is hidden at the end of this method, so the overview shows first.
		gui_panApplicationPorts =
			CreateDefaultPanel( 10, 45, 420, 320, null, MyPanel );

		gui_panModuleOverview =
			CreateDefaultPanel( 10, 45, 420, 320, null, MyPanel );
		
		// Panel für Module Overview
		gui_panModuleOverview.add( CreateDefaultFrame( 0, 0, 200, 290, "System View", gui_panModuleOverview ) );
		
		CreateDefaultValueDescription(10, 30, 130, 20, "Unit running since reset:", false, gui_panModuleOverview );
		gui_txtRunningSinceReset = CreateDefaultValueDisplay( 80, 50, 100, 20, null, gui_panModuleOverview );
		CreateDefaultValueDescription(10, 85, 130, 20, "Time since status reset:", false, gui_panModuleOverview );
		gui_txtTimeSinceStatusReset = CreateDefaultValueDisplay( 80, 105, 100, 20, null, gui_panModuleOverview );
		CreateDefaultValueDescription(10, 137, 100, 20, "Board Temperature:", false, gui_panModuleOverview );
		gui_txtBoardTemperature = CreateDefaultValueDisplay( 130, 137, 50, 20, null, gui_panModuleOverview );
		CreateDefaultValueDescription(10, 170, 80, 20, "Board Fan:", false, gui_panModuleOverview );
		gui_txtBoardFan = CreateDefaultValueDisplay( 90, 170, 90, 20, null, gui_panModuleOverview );
		CreateDefaultValueDescription(10, 200, 80, 20, "FPGA Version:", false, gui_panModuleOverview );
		gui_txtFPGAVersion = CreateDefaultValueDisplay( 90, 200, 90, 20, null, gui_panModuleOverview );
		CreateDefaultValueDescription(10, 230, 80, 20, "Appl PLL:", false, gui_panModuleOverview );
		gui_txtApplPLL = CreateDefaultValueDisplay( 90, 230, 90, 20, null, gui_panModuleOverview );
		CreateDefaultValueDescription(10, 260, 80, 20, "Link PPL:", false, gui_panModuleOverview );
		gui_txtLinkPLL = CreateDefaultValueDisplay( 90, 260, 90, 20, null, gui_panModuleOverview );
		
		gui_panModuleOverview.add( CreateDefaultFrame( 210, 0, 210, 290, "DWDM Status", gui_panModuleOverview ) );
	    CreateDefaultValueDescription(220, 35, 120, 20, "Laser Control:", false, gui_panModuleOverview );
	    gui_txtLaserControl = CreateDefaultValueDisplay( 310, 35, 90, 20, null, gui_panModuleOverview );
	    CreateDefaultValueDescription(220, 65, 120, 20, "State Machine:", false, gui_panModuleOverview );
	    gui_txtStateMachine = CreateDefaultValueDisplay( 310, 65, 90, 20, null, gui_panModuleOverview );
	    CreateDefaultValueDescription(220, 95, 120, 20, "3.3V Voltage Level:", false, gui_panModuleOverview );
	    gui_txtVoltageLevel = CreateDefaultValueDisplay( 355, 95, 45, 20, null, gui_panModuleOverview );
	    CreateDefaultValueDescription(220, 125, 120, 20, "Output power:", false, gui_panModuleOverview );
	    gui_txtOutputPower = CreateDefaultValueDisplay( 310, 125, 90, 20, null, gui_panModuleOverview );
	    CreateDefaultValueDescription(220, 150, 120, 20, "Laser Temp:", false, gui_panModuleOverview );
	    gui_txtLaserTemp = CreateDefaultValueDisplay( 310, 150, 90, 20, null, gui_panModuleOverview );
	    CreateDefaultValueDescription(220, 175, 120, 20, "Laser Bias:", false, gui_panModuleOverview );
	    gui_txtLaserBias = CreateDefaultValueDisplay( 310, 175, 90, 20, null, gui_panModuleOverview );
	    CreateDefaultValueDescription(220, 200, 120, 20, "Modulation:", false, gui_panModuleOverview );
	    gui_txtModulation = CreateDefaultValueDisplay( 310, 200, 90, 20, null, gui_panModuleOverview );
	    // No label here, because this field is shown only while the hardware-error status bit is
	    // set.
	    gui_txtHardware = CreateDefaultValueDisplay( 220, 230, 100, 20, null, gui_panModuleOverview );
	    CreateDefaultValueDescription(220, 260, 120, 20, "Laser Life:", false, gui_panModuleOverview );
	    gui_txtLaserLife = CreateDefaultValueDisplay( 310, 260, 90, 20, null, gui_panModuleOverview );
		
		// Panel für Application Ports
		gui_panApplicationPorts.add( CreateDefaultFrame( 210, 0, 210, 290, "Status & Statistics", gui_panModuleOverview ) );

	    // These four indicators carry fixed text and colour; setStatusForPort mostly toggles their
	    // visibility, except that the PLL indicator is also reused for "Port Not Used".
	    gui_txtLoopEngaged = CreateDefaultValueDisplay( 220, 50, 80, 20, "Loop Engaged", gui_panApplicationPorts );
	    gui_txtSFPNotInserted = CreateDefaultValueDisplay( 220, 80, 80, 20, "SFP Not Inserted", gui_panApplicationPorts );
	    gui_txtLossOfInputSignal = CreateDefaultValueDisplay( 320, 50, 80, 20, "Loss of Input Signal", gui_panApplicationPorts );
	    gui_txtPLLNotLocked = CreateDefaultValueDisplay( 320, 80, 80, 20, "PLL Not Locked", gui_panApplicationPorts );
	    gui_txtLoopEngaged.setText("Loop Engaged");
	    gui_txtLoopEngaged.setBackground(Color.yellow );
	    gui_txtSFPNotInserted.setText("SFP Missing");
	    gui_txtSFPNotInserted.setBackground(Color.red );
	    gui_txtPLLNotLocked.setText("PLL Not Locked");
	    gui_txtPLLNotLocked.setBackground(Color.red.brighter() );
	    gui_txtLossOfInputSignal.setText("Loss Of Input Signal");
	    gui_txtLossOfInputSignal.setBackground(Color.red );
		CreateDefaultValueDescription( 220, 130, 100, 20, "PLL Unlocked Count:", false, gui_panApplicationPorts );
	    gui_txtPLLUnlockedCount = CreateDefaultValueDisplay( 350, 130, 50, 20, null, gui_panApplicationPorts );

		CreateDefaultValueDescription( 220, 160, 200, 20, "Input Signal Loss Count:", false, gui_panApplicationPorts );
	    gui_txtInputSignalLossCount = CreateDefaultValueDisplay( 350, 160, 50, 20, null, gui_panApplicationPorts );
	    
		CreateDefaultValueDescription( 220, 190, 200, 20, "Last Input Signal Change:", false, gui_panApplicationPorts );
	    gui_txtLastInputSignalChange = CreateDefaultValueDisplay( 300, 210, 100, 20, null, gui_panApplicationPorts );
	    
		CreateDefaultValueDescription( 220, 238, 200, 20, "Total Signal Loss Time", false, gui_panApplicationPorts );
	    gui_txtTotalSignalLossTime = CreateDefaultValueDisplay( 300, 258, 100, 20, null, gui_panApplicationPorts );
		
	    // The SFP display is bound to port 0 and the capa display to port 1. Both sit at 0,0
	    // inside the port panel and stay hidden until the combo box selects their port.
	    gui_sfpAppl = new Cp_SFPDisplay( false );
	    gui_sfpAppl.Init( lmmpConfigurator, this );
	    gui_sfpAppl.setCurrentPort( 0 );
	    gui_sfpAppl.setPanelPosition( 0, 0 );
	    gui_panApplicationPorts.add( gui_sfpAppl.getPanel() );
	    gui_sfpAppl.getPanel().setVisible( false );
	    
	    gui_wdmLink = new Cp_PortCapaDisplay( );
	    gui_wdmLink.Init( lmmpConfigurator, this );
	    gui_wdmLink.setCurrentPort( 1 );
	    gui_wdmLink.setPanelPosition( 0, 0 );
	    gui_panApplicationPorts.add( gui_wdmLink.getPanel() );
	    gui_wdmLink.showITUchannel( true );
	    gui_wdmLink.getPanel().setVisible( false );
	    
		gui_panApplicationPorts.setVisible( false );
	}
	
	@Override
	public void RefreshContents(
			) {
		// Requests port status as message type 14 with request byte 0x21 in a two-byte data field.
		// Only type-14 messages whose first byte is 0x02 are parsed by HandleLMMPMessage.
		LmmpMsg msg = new LmmpMsg(
				lmmpConfigurator.destinationNodeId,
				lmmpConfigurator.destinationSlotId );
		msg.setMessageType( 14, 0, false );
		msg.setBit8At( 0, 0x21 );
		msg.setDataFieldLength( 2 );
		SendLMMPMessage( msg );
		
		gui_sfpAppl.RefreshContents( );
	}
  
	@Override
	public void HandleLMMPMessage(
		LmmpMsg msg ){
		
		// Every message is first offered to both sub-displays, before the type filter below, so
		// they can pick out their own replies.
		gui_sfpAppl.HandleLMMPMessage( msg );
		gui_wdmLink.HandleLMMPMessage( msg );
		
		if ( msg.getMessageType( ) != 14 )
			return;
		
		// get Port Status
		if ( msg.getBit8At(0) != 0x02 )
			return;
		// Data layout: byte 0 is the reply code, byte 1 the block count, and the blocks start at
		// byte 2. Each block is a tag byte, a length byte and then len bytes, so the next block
		// starts at ofs + len + 2. A count above three rejects the whole message.
		int ofs = 2;				
		int blockCount = msg.getBit8At( 1 );
		int len = 0;
		int status = 0;
		if (blockCount > 3 )
			return;
		while ( blockCount > 0 ){
			// Length is read before the tag check, so blocks with an unknown tag are still stepped
			// over.
			len = msg.getBit8At( ofs + 1 );
			
			if ( msg.getBit8At( ofs ) == 0x42 ){
				// unit manufacturer block
				len = msg.getBit8At( ofs + 1 );
				// With len 11 the block holds bytes ofs+2 to ofs+12, so the version byte at ofs+12
				// is present; any other length hides the version field instead.
				if ( len == 11 ){
					// version fits into 8 bits
	  		        gui_txtFPGAVersion.setText( Integer.toHexString( msg.getBit8At(ofs + 12) ) );
				} else {
					gui_txtFPGAVersion.setVisible( false );
				}
		      // Two time values four bytes apart, at ofs+2 and ofs+6, followed by the status flags
		      // at ofs+10 and the board temperature at ofs+11.
		      gui_txtRunningSinceReset.setText( msg.getTimeAt( ofs + 2 ) );
		      gui_txtTimeSinceStatusReset.setText( msg.getTimeAt( ofs + 6 ) );
	  		  status = msg.getBit8At( ofs + 10 );
	          if ( (status & 0x01) != 0)
	        	  gui_txtApplPLL.setText("3R Installed");
	          else 
	        	  gui_txtApplPLL.setText("Not Installed"); 
	          if ((status & 0x02) != 0)
	        	  gui_txtLinkPLL.setText("3R Installed"); 
	          else 
	        	  gui_txtLinkPLL.setText("Not Installed"); 
	          if ((status & 0x04) != 0 ) {
	        	  gui_txtVoltageLevel.setText("Drifted"); 
	        	  gui_txtVoltageLevel.setBackground(Color.red); 
	          } else { 
	        	  gui_txtVoltageLevel.setText("OK");
	              gui_txtVoltageLevel.setBackground( MyPanel.getBackground() );
	          } 
        	  // The background is reset first, so a fan that has recovered loses the red left by
        	  // an earlier FAILED. Bit 0x10 wins over 0x20; for example, status 0x30 shows FAILED.
        	  gui_txtBoardFan.setBackground( MyPanel.getBackground() );
	          if ( (status & 0x10) != 0 ){ 
	        	  gui_txtBoardFan.setText("FAILED"); 
	            gui_txtBoardFan.setBackground(Color.red); 
	          } else if ((status & 0x20) != 0) 
	        	  gui_txtBoardFan.setText("Installed, OK"); 
	          else gui_txtBoardFan.setText("Not Installed"); 
	          if ( (status & 0x40) != 0 ){ 
	        	  gui_txtHardware.setText("Hardware Error"); 
	        	  gui_txtHardware.setBackground(Color.red); 
	        	  gui_txtHardware.setVisible(true);
	          } 
	          else gui_txtHardware.setVisible( false ); 
	          gui_txtBoardTemperature.setText( msg.getBit8At( ofs + 11 ) + " C" );
			} else if ( msg.getBit8At( ofs ) == 0x81 ){
				// port capa block
				len = msg.getBit8At( ofs + 1 );
				// The port number comes from the block and indexes the two-entry arrays, so it
				// must be 0 or 1. After the flags byte come 32-bit values at pofs+1 and pofs+5 and
				// 16-bit counts at pofs+9 and pofs+11.
				int port = msg.getBit8At( ofs + 2 );
				int pofs = ofs + 3;
				portFlags[ port ] = msg.getBit8At( pofs ); 
				portDCDLossTime[ port ] = msg.getBit32At( pofs + 1 ); 
				portErrSecs[ port ] = msg.getBit32At( pofs + 5 ); 
				portDCDLossCount[ port ] = msg.getBit16At( pofs + 9 ); 
				portPLLUnlockedCount[ port ] = msg.getBit16At( pofs + 11 ); 
				// Only port 1, the DWDM link, carries laser fields after its counters. From the
				// new ofs: +0 is the state, +1 status bits, +2 modulation, +3 bias, +4 laser
				// temperature and +5 output power.
				if ( port == 1 ){
					// Skips the 3-byte header and the 13 counter bytes (1+4+4+2+2) to reach the
					// DWDM bytes; ofs is moved back after the DWDM fields, so the step at the loop
					// end adds len + 2 from the block start.
					ofs += 16;
					// DWDM link
					String S = "unknown";
					
					// laser control machine state
					switch( msg.getBit8At( ofs ) ){
						case 0 : S = "Init";
						break;
						case 1 : S = "Normal";
						break;
						case 2 : S = "Holding";
    					break;
						case 3 : S = "Laser Paused";
						break;
						case 4 : S = "Link Down";
						break;
						case 5 : S = "Appl Down";
						break;
						case 6 : S = "HW Limit";
						break;
						case 7 : S = "Loop Start";
						break;
					}
					// Codes above 7 keep "unknown" but the raw number is still shown; for example,
					// code 9 displays "9, unknown".
					gui_txtStateMachine.setText( msg.getBit8At( ofs ) + ", " + S );
					// laser life
					if ( (msg.getBit8At( pofs ) & 0x80) != 0 ){
						// Laser life is taken from bit 0x80 of the port flags byte at pofs, not
						// from the DWDM bytes.
						S = "End of Life - replace";
					} else  {
						S = "OK";
					}
					gui_txtLaserLife.setText( S );
					// laser control
					status = msg.getBit8At( ofs + 1 );
					// Bit 0x02 of the status byte selects manual control; bits 0x04 and 0x08 give
					// the laser temperature state, with too cold checked first.
					if ( (status & 0x02) != 0 ){
						gui_txtLaserControl.setText("Manual");
					} else {
						gui_txtLaserControl.setText("Automatic");
					}
					// laser
					if ( (status & 0x04) != 0 ){
						S = "Too Cold";
					} else if ( (status & 0x08) != 0 ){
						S = "Too Hot";
					} else S = "Normal";
					gui_txtLaserTemp.setText( msg.getBit8At( ofs + 4 ) + ", " + S );
					// laser status
					if ( (status & 0x30) == 0x10 ){
                        // Bits 0x30 decode as: 0x10 alone means off, both set mean too low, 0x20
                        // alone means too high, and neither means normal. For example, status 0x22
                        // gives Manual and "Too High".
                        S = "Turned off";
					} else if( (status & 0x20) != 0 ){
						if ( (status & 0x10) != 0 ){
							S = "Too Low";
						} else {
							S = "Too High";
						}
					} else {
						S = "Normal";
					}
					gui_txtOutputPower.setText( msg.getBit8At( ofs + 5 ) + ", " + S );
					// laser bias
					if ( (status & 0x40) != 0 ){
						S = "Limit Reached";
					} else {
						S = "Normal";
					}
					gui_txtLaserBias.setText( msg.getBit8At( ofs + 3 ) + " mA, "+ S );
					// laser modulation
					if ( (status & 0x80) != 0 ){
						S = "Limit Reached";
					} else {
						S = "Normal";
					}
					gui_txtModulation.setText( msg.getBit8At( ofs + 2 ) + " mA, "+ S );
					ofs -= 16;
				}
				// Refreshes the port panel only when this block is for the port the combo box
				// shows; the overview entry gives -1 and never matches.
				if ( gui_cboSelectView.getSelectedIndex() - 1 == port  ){
					setStatusForPort( port );
				}
			}
			ofs += len + 2;
			blockCount--;
		}
	}
	
	/**
	 * Renders one port's cached values. It first hides every indicator and sets the counters to
	 * "---", then fills them from the port arrays. Flag 0x80 marks an unused port: the PLL
	 * indicator is reused to say so on the panel background, and the counters stay "---".
	 */
	private void setStatusForPort( int port ){
		// clear
		gui_txtLoopEngaged.setVisible( false );
		gui_txtSFPNotInserted.setVisible( false );
		gui_txtLossOfInputSignal.setVisible( false );
		gui_txtPLLNotLocked.setVisible( false );
		gui_txtInputSignalLossCount.setText("---");
		gui_txtLastInputSignalChange.setText("---");
		gui_txtTotalSignalLossTime.setText("---");
		gui_txtPLLUnlockedCount.setText("---");
	    if ( (portFlags[port] & 0x80) != 0 ){
	    	gui_txtPLLNotLocked.setVisible( true );
	    	gui_txtPLLNotLocked.setText("Port Not Used");
	    	gui_txtPLLNotLocked.setBackground( MyPanel.getBackground() );
	    	return;
	    }
    	// Undoes the "Port Not Used" text and neutral colour that an earlier call for an unused
    	// port may have left.
    	gui_txtPLLNotLocked.setText("PLL Not Locked");
    	gui_txtPLLNotLocked.setBackground( Color.red.brighter() );
	    // Flag bits: 0x01 loop engaged, 0x40 SFP missing, 0x02 input signal lost, 0x10 PLL not
	    // locked. For example, flags 0x12 shows both loss of input signal and PLL not locked.
	    if ( (portFlags[port] & 1) != 0 )  gui_txtLoopEngaged.setVisible( true );
	    if ( (portFlags[port] & 0x40) != 0 ) gui_txtSFPNotInserted.setVisible( true );
	    if ( (portFlags[port] & 2) != 0 ) gui_txtLossOfInputSignal.setVisible( true );
	    if ( (portFlags[port] & 0x10) != 0 ) gui_txtPLLNotLocked.setVisible( true );
	    gui_txtInputSignalLossCount.setText( String.valueOf( portDCDLossCount[port] ) );
	    // The two 32-bit counters are shown through valueToTime, while the 16-bit counts are shown
	    // as plain numbers.
	    gui_txtLastInputSignalChange.setText( valueToTime( portDCDLossTime[port] ) );
	    gui_txtTotalSignalLossTime.setText( valueToTime( portErrSecs[port] ) );
	    gui_txtPLLUnlockedCount.setText( String.valueOf( portPLLUnlockedCount[port] ) ); 
	}
	
    @Override
    public void actionPerformed(
    	ActionEvent e ){
	    	
    	// The reset request uses the same framing as the status request but with request byte
    	// 0x23; it is sent regardless of which view is selected.
    	if ( e.getSource() == gui_btnResetCounter ){
			LmmpMsg msg = new LmmpMsg(
					lmmpConfigurator.destinationNodeId,
					lmmpConfigurator.destinationSlotId );
			msg.setMessageType( 14, 0, false );
			msg.setBit8At( 0, 0x23 );
			msg.setDataFieldLength(2);
			SendLMMPMessage( msg );
    	}
    	if ( e.getSource() == gui_cboSelectView ){
    		// Every view panel is hidden first, so the switch below only has to show the panels
    		// for the new selection.
    		gui_panModuleOverview.setVisible( false );
    		gui_panApplicationPorts.setVisible( false );
    		gui_sfpAppl.getPanel().setVisible( false );
    	    gui_wdmLink.getPanel().setVisible( false );
    	    // The loop panel shows for both port views, for the port shown, and is hidden again only
    	    // for the overview.
    	    gui_Cp_Loop.getPanel().setVisible( true );
    	    gui_Cp_Loop.setCurrentPort( gui_cboSelectView.getSelectedIndex() - 1 );
    		switch( gui_cboSelectView.getSelectedIndex() ){
    			case 0 :
    	    		gui_panModuleOverview.setVisible( true );
    	    	    gui_Cp_Loop.getPanel().setVisible( false );
    	    	break;
    			case 1 :
    	    		gui_panApplicationPorts.setVisible( true );
    	    	    gui_sfpAppl.getPanel().setVisible( true );
    	    	    gui_sfpAppl.RefreshContents( );
		    		// Shows port 0's cached values at once; fresh values arrive with the next
		    		// status reply.
		    		setStatusForPort( gui_cboSelectView.getSelectedIndex() - 1 );
    	    	break;
    			case 2 :
    	    		gui_panApplicationPorts.setVisible( true );
    	    	    gui_wdmLink.getPanel().setVisible( true );
    	    	    gui_wdmLink.RefreshContents( );
		    		// Shows port 1's cached values, including the flags and counters stored while
		    		// its DWDM fields were parsed.
		    		setStatusForPort( gui_cboSelectView.getSelectedIndex() - 1 );
    	    	break;
    		}
    	}
    }
}
