/*
 * Shows power supply and system fan status for a chassis unit and keeps it current from LMMP
 * messages. Init builds an SWT tab, embeds a Swing panel in it through an AWT frame, and then
 * calls GUIInit to place the value fields at fixed pixel positions. RefreshContents sends a
 * type-14 request. HandleLMMPMessage answers a type-15 message by sending that request again, and
 * parses a type-14 message into blocks that fill the fields and decide which panels or
 * not-installed warnings are shown. The reset button sends a second type-14 request through
 * actionPerformed. GUIInit must have run before any message is handled, because the handler writes
 * to the fields it creates.
 */
package com.selvevio.device.teraMileChassis.lmmpConfiguratorPanels;

import com.selvevio.device.teraMileChassis.LmmpConfigurator;
import com.selvevio.lmmpProcessor.LmmpMsg;
import com.selvevio.log.NmpLogManager;

import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextPane;

import org.eclipse.swt.SWT;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Composite;

/**
 * Tab whose display fields are created in GUIInit and later written by HandleLMMPMessage; it
 * registers itself as the reset button's listener.
 */
public class Tab_TM_1_Port extends TabItemBase implements ActionListener
{
	/**
	 * Red warning placed over the supply area. It stays visible until the first type-14 message is
	 * handled, then shows only when that message reports the monitor as not installed.
	 */
	JTextPane        gui_txtPSMNotInstalled;
	JTextPane        gui_txtUnitRunningSince;
	JTextPane        gui_txtCountersLastReset;
	JButton gui_btnResetStatisticsCounter;
	   
	/**
	 * Front supply group. Its not-installed label swaps visibility with the six value fields,
	 * following bit 0 of the supply status byte.
	 */
	JPanel     gui_panFrontPS;
	JTextPane  gui_txtFrontPSNotInstalled;
    JTextPane  gui_txtFrontPSInputStatus;
    JTextPane  gui_txtFrontPSInputErrors;
    JTextPane  gui_txtFrontPSInputErroredTime;
    JTextPane  gui_txtFrontPSFanStatus;
    JTextPane  gui_txtFrontPSFanErrors;
    JTextPane  gui_txtFrontPSFanErroredTime;
	   
    /**
     * Rear supply group, filled from kind-0x40 blocks whose header has any of bits 0x30 set.
     */
    JPanel     gui_panRearPS;
	JTextPane  gui_txtRearPSNotInstalled;
    JTextPane  gui_txtRearPSInputStatus;
    JTextPane  gui_txtRearPSInputErrors;
    JTextPane  gui_txtRearPSInputErroredTime;
    JTextPane  gui_txtRearPSFanStatus;
    JTextPane  gui_txtRearPSFanErrors;
    JTextPane  gui_txtRearPSFanErroredTime;

    /**
     * Shelf group, filled from kind-0x80 blocks. Like both supply panels, the whole group is
     * hidden when the monitor is reported not installed.
     */
    JPanel     gui_panShelf;
    JTextPane  gui_txtVoltageStatus;
    JTextPane  gui_txtVoltageErrors;
    JTextPane  gui_txtVoltageErroredTime;
	JTextPane  gui_txtTemperatureStatus;
    JTextPane  gui_txtTemperatureErrors;
    JTextPane  gui_txtTemperatureErroredTime;
	JTextPane  gui_txtSystemFanStatus;
    JTextPane  gui_txtSystemFanErrors;
    JTextPane  gui_txtSystemFanErroredTime;
	
    



	public Tab_TM_1_Port() {
		super();
	}
	    
	/**
	 * SWT_AWT.new_Frame needs a Composite created with SWT.EMBEDDED, and the JApplet inside that
	 * frame hosts MyPanel. A failure in GUIInit is only logged, so the tab still appears but may
	 * lack its widgets.
	 */
	public void Init(CTabFolder tabbedPane, LmmpConfigurator mySEElet)  {
	    super.Init(tabbedPane, mySEElet);
	    
	    CTabItem ti;
	    ti = new CTabItem (tabbedPane, SWT.NONE);
	    ti.setText("Power Supply & System Fan Status");
        // Stores this object on the tab item under the key "object", so code that holds the
        // CTabItem can get back to this tab.
        ti.setData("object",this);
	    Composite composite = new Composite (tabbedPane, SWT.EMBEDDED | SWT.NO_BACKGROUND);
	    java.awt.Frame frame = SWT_AWT.new_Frame (composite);
	    JApplet applet = new JApplet ();
	    // Keeps the applet from acting as a focus cycle root, so keyboard traversal is not trapped
	    // inside the embedded panel.
	    applet.setFocusCycleRoot (false);
	    frame.add (applet);
	    frame.pack ();
	    frame.setVisible (true);
        applet.getContentPane().add(MyPanel);
	    ti.setControl (composite);
	    try {
	          GUIInit();
	    	
	    } catch(Exception e){
	    	NmpLogManager.getLogManager().debugLog(e);
	    }


	}

	    

	    
	    
	/**
	 * Uses absolute coordinates. Fields inside the supply and shelf panels sit 20 px right of
	 * their column headings on MyPanel, because the panels start at x 20. For example, status at
	 * 120 + 20 = 140 lines up with "Status:", errors lands at 220 and errored time at 300.
	 */
	public void GUIInit() throws Exception{
		gui_txtPSMNotInstalled = CreateDefaultValueDisplay(30, 111,380,20,null,MyPanel);
		gui_txtPSMNotInstalled.setBackground(Color.red.brighter());
		gui_txtPSMNotInstalled.setText("Power Supply Monitor Not Installed!");
		
		CreateDefaultFrame   (10, 10, 550,300,"Power Supply & System Fan Status",MyPanel);
		CreateDefaultValueDescription(430, 40, 120, 20, "Running Since:", false,MyPanel);
		gui_txtUnitRunningSince   = CreateDefaultValueDisplay(430, 60, 120, 20,null,MyPanel);
		
		gui_btnResetStatisticsCounter = CreateDefaultButton(430,100,120,50,"Reset Statistics Counters", true,null, MyPanel);
		// Registers this tab so actionPerformed receives the button's clicks.
		gui_btnResetStatisticsCounter.addActionListener(this);
		 
		CreateDefaultValueDescription(430, 170, 120, 20, "Time since Reset:",false,MyPanel);
		gui_txtCountersLastReset = CreateDefaultValueDisplay(430, 190, 120, 20,null,MyPanel);

		CreateDefaultValueDescription(50,   30, 50, 20, "Object:",false,MyPanel);
		CreateDefaultValueDescription(140,  30, 50, 20, "Status:",false,MyPanel);
		CreateDefaultValueDescription(220,  30, 50, 20, "Errors:",false,MyPanel);
		CreateDefaultValueDescription(300,  30, 90, 20, "Errored Time:",false,MyPanel);
	    
		

		gui_panFrontPS = CreateDefaultPanel(20,50, 400,65,null,MyPanel);
		gui_panFrontPS.add(CreateDefaultFrame(0,0, 400,65,"Front Power Supply",null));

			gui_txtFrontPSNotInstalled= CreateDefaultValueDisplay(50, 22,330,20,null,gui_panFrontPS);
			gui_txtFrontPSNotInstalled.setBackground(Color.red.brighter());
			gui_txtFrontPSNotInstalled.setText("Front Power Supply Not Installed!");
			// Starts hidden. It spans x 50 to 380 and y 22 to 42, overlapping both value rows, so
			// HandleLMMPMessage shows it in place of the fields when the supply is absent.
			gui_txtFrontPSNotInstalled.setVisible(false);
			CreateDefaultValueDescription(10,18,100,20,"Mains Input:",false,gui_panFrontPS);
			gui_txtFrontPSInputErroredTime = CreateDefaultValueDisplay(280,18,90,20,null,gui_panFrontPS);
			gui_txtFrontPSInputErrors = CreateDefaultValueDisplay(200,18,50,20,null,gui_panFrontPS);
			gui_txtFrontPSInputStatus = CreateDefaultValueDisplay(120,18,50,20,null,gui_panFrontPS);
			
			CreateDefaultValueDescription(10,42,100,20,"PS Fan:",false,gui_panFrontPS);
			gui_txtFrontPSFanErroredTime = CreateDefaultValueDisplay(280,42,90,20,null,gui_panFrontPS);
			gui_txtFrontPSFanErrors = CreateDefaultValueDisplay(200,42,50,20,null,gui_panFrontPS);
			gui_txtFrontPSFanStatus = CreateDefaultValueDisplay(120,42,50,20,null,gui_panFrontPS);
			
			
	    
		gui_panRearPS = CreateDefaultPanel(20,130, 400,65, null,MyPanel);
		gui_panRearPS.add(CreateDefaultFrame(0,0, 400,65,"Rear Power Supply",null));

			gui_txtRearPSNotInstalled= CreateDefaultValueDisplay  (50, 22,330,20, null,gui_panRearPS);
			gui_txtRearPSNotInstalled.setBackground(Color.red.brighter());
			gui_txtRearPSNotInstalled.setText("Rear Power Supply Not Installed!");
			gui_txtRearPSNotInstalled.setVisible(false);
			CreateDefaultValueDescription(10,18,100,20,"Mains Input:",false,gui_panRearPS);
			gui_txtRearPSInputErroredTime = CreateDefaultValueDisplay(280,18,90,20,null,gui_panRearPS);
			gui_txtRearPSInputErrors  = CreateDefaultValueDisplay(200,18,50,20,null,gui_panRearPS);
			gui_txtRearPSInputStatus      = CreateDefaultValueDisplay(120,18,50,20,null,gui_panRearPS);
			
			CreateDefaultValueDescription(10,42,100,20,"PS Fan:",false,gui_panRearPS);
			gui_txtRearPSFanErroredTime = CreateDefaultValueDisplay(280,42,90,20,null,gui_panRearPS);
			gui_txtRearPSFanErrors  = CreateDefaultValueDisplay(200,42,50,20,null,gui_panRearPS);
			gui_txtRearPSFanStatus      = CreateDefaultValueDisplay(120,42,50,20,null,gui_panRearPS);

		
			gui_panShelf = CreateDefaultPanel(20,210, 400,95,null,MyPanel);
			gui_panShelf.add(CreateDefaultFrame(0,0, 400,95,"System Shelf",gui_panShelf));

			CreateDefaultValueDescription (10,18,90,20,"Voltage Drift:",false,gui_panShelf);
			gui_txtVoltageErroredTime   = CreateDefaultValueDisplay(280,18,90,20,null,gui_panShelf);
			gui_txtVoltageErrors = CreateDefaultValueDisplay(200,18,50,20,null,gui_panShelf);
			gui_txtVoltageStatus    = CreateDefaultValueDisplay(120,18,50,20,null,gui_panShelf);
		
			CreateDefaultValueDescription (10,42,90,20,"Temperature:",false,gui_panShelf);
			gui_txtTemperatureErroredTime   = CreateDefaultValueDisplay(280,42,90,20,null,gui_panShelf);
			gui_txtTemperatureErrors = CreateDefaultValueDisplay(200,42,50,20,null,gui_panShelf);
			gui_txtTemperatureStatus    = CreateDefaultValueDisplay(120,42,50,20,null,gui_panShelf);

			CreateDefaultValueDescription (10,66,90,20,"System Fan:",false,gui_panShelf);
			gui_txtSystemFanErroredTime   = CreateDefaultValueDisplay(280,66,90,20,null,gui_panShelf);
			gui_txtSystemFanErrors = CreateDefaultValueDisplay(200,66,50,20,null,gui_panShelf);
			gui_txtSystemFanStatus    = CreateDefaultValueDisplay(120,66,50,20,null,gui_panShelf);
	}

	/**
	 * Sends a type-14 message to the configurator's destination node and slot, with 33 in data
	 * byte 0 and a data field length of 2. A type-14 message reaching HandleLMMPMessage is parsed
	 * as the result.
	 */
	public void RefreshContents() {
		LmmpMsg msg = new LmmpMsg(lmmpConfigurator.destinationNodeId,lmmpConfigurator.destinationSlotId);
		msg.setMessageType(14,0,false);
		msg.setBit8At(0,33); 
		msg.setDataFieldLength(2);
		SendLMMPMessage(msg);
	}

	public void HandleLMMPMessage(LmmpMsg msg)  {
		// No data of a type-15 message is read here; it only triggers a fresh request.
		if (msg.getMessageType() == 15){
			RefreshContents();
		}
		if (msg.getMessageType() == 14){
			int tempstat=0;
			// Byte 1 holds the block count. A count above 4 discards the whole message without
			// touching the display. A count of 0 skips the loop, so all three panels are shown.
			int block = msg.getBit8At(1);
			if (block > 4) return;
			
			// Stays true unless a kind-0 block clears bit 0x80 of its byte at offset 10, so a
			// message without such a block shows the panels.
			boolean psmInstalled=true;
			
			int ofs = 2;
			while (block > 0) {
			
				// the upper two bits of a block header select its kind
				switch(msg.getBit8At(ofs) & 0xC0){
					// Kind 0 holds two time values at block offsets 2 and 6, and the
					// monitor-installed flag in bit 0x80 at offset 10.
					case 0:
						gui_txtUnitRunningSince.setText(msg.getTimeAt(ofs+2));
						gui_txtCountersLastReset.setText(msg.getTimeAt(ofs+6));
						psmInstalled = ((msg.getBit8At(ofs+10) & 0x80) == 0x80);
						break;
					case 0x40:
						// Bits 0x30 of the header choose the supply: both clear means front, any
						// set means rear.
						if ((msg.getBit8At(ofs) & 0x30) == 0) {
							// The status byte uses bit 0 for installed, bit 1 for mains input
							// failed and bit 2 for fan failed. For example, 0x05 shows input OK
							// and fan FAIL, while 0x04 hides the fields as not installed.
							tempstat = msg.getBit8At(ofs+2);
							// Counters and times are written only when the supply is installed, so
							// an absent supply keeps its old values hidden.
							if ((tempstat & 1) == 1) {
								if ((tempstat & 2) == 2) {
									gui_txtFrontPSInputStatus.setText(" FAIL");
									gui_txtFrontPSInputStatus.setBackground(Color.red.brighter());
								} else {
									gui_txtFrontPSInputStatus.setText(" OK");
									gui_txtFrontPSInputStatus.setBackground(Color.green.brighter());
								}
								if ((tempstat & 4) == 4) {
									gui_txtFrontPSFanStatus.setText(" FAIL");
									gui_txtFrontPSFanStatus.setBackground(Color.red.brighter());
								} else {
									gui_txtFrontPSFanStatus.setText(" OK");
									gui_txtFrontPSFanStatus.setBackground(Color.green.brighter());
								}
								// The supply block holds the fan error count (16 bit) at offset 10
								// and its errored time at 12, and the input error count at 4 and
								// its errored time at 6.
								gui_txtFrontPSFanErrors.setText(""+msg.getBit16At(ofs+10));
								gui_txtFrontPSFanErroredTime.setText(msg.getTimeAt(ofs+12));
								gui_txtFrontPSInputErrors.setText(""+msg.getBit16At(ofs+4));
								gui_txtFrontPSInputErroredTime.setText(msg.getTimeAt(ofs+6));
							}
							boolean install = ((tempstat & 1) == 1);   

							gui_txtFrontPSFanErroredTime.setVisible(install);
							gui_txtFrontPSFanErrors.setVisible(install);
							gui_txtFrontPSFanStatus.setVisible(install);
							gui_txtFrontPSInputErroredTime.setVisible(install);
							gui_txtFrontPSInputErrors.setVisible(install);
							gui_txtFrontPSInputStatus.setVisible(install);
							gui_txtFrontPSNotInstalled.setVisible(!install);
							
							
							
						} else {
							// The rear supply uses the same byte layout and status bits as the
							// front.
							tempstat = msg.getBit8At(ofs+2);
							if ((tempstat & 1) == 1) {
								if ((tempstat & 2) == 2) {
								gui_txtRearPSInputStatus.setText(" FAIL");
								gui_txtRearPSInputStatus.setBackground(Color.red.brighter());
							} else {
									gui_txtRearPSInputStatus.setText(" OK");
									gui_txtRearPSInputStatus.setBackground(Color.green.brighter());
								}
								if ((tempstat & 4) == 4) {
									gui_txtRearPSFanStatus.setText(" FAIL");
									gui_txtRearPSFanStatus.setBackground(Color.red.brighter());
								} else {
									gui_txtRearPSFanStatus.setText(" OK");
									gui_txtRearPSFanStatus.setBackground(Color.green.brighter());
								}
								gui_txtRearPSFanErrors.setText(""+msg.getBit16At(ofs+10));
								gui_txtRearPSFanErroredTime.setText(msg.getTimeAt(ofs+12));
								gui_txtRearPSInputErrors.setText(""+msg.getBit16At(ofs+4));
								gui_txtRearPSInputErroredTime.setText(msg.getTimeAt(ofs+6));
							}
							boolean install = ((tempstat & 1) == 1);   

							gui_txtRearPSFanErroredTime.setVisible(install);
							gui_txtRearPSFanErrors.setVisible(install);
							gui_txtRearPSFanStatus.setVisible(install);
							gui_txtRearPSInputErroredTime.setVisible(install);
							gui_txtRearPSInputErrors.setVisible(install);
							gui_txtRearPSInputStatus.setVisible(install);
							gui_txtRearPSNotInstalled.setVisible(!install);
						}
						
						break;
					case 0x80:
						// The shelf status byte uses bit 0 for system fan failed, bit 2 for over
						// temperature and bit 3 for voltage drift; bit 1 is not read. Counts and
						// times sit at offsets 4 and 6, 10 and 12, and 16 and 18. A header of kind
						// 0xC0 matches no case and is only skipped over.
						tempstat= msg.getBit8At(ofs+2);
						if ((tempstat & 1) == 1) {
							gui_txtSystemFanStatus.setText(" FAIL");
							gui_txtSystemFanStatus.setBackground(Color.red.brighter());
						} else {
							gui_txtSystemFanStatus.setText(" OK");
							gui_txtSystemFanStatus.setBackground(Color.green.brighter());
						}
						if ((tempstat & 4) == 4) {
							gui_txtTemperatureStatus.setText(" HOT");
							gui_txtTemperatureStatus.setBackground(Color.red.brighter());
						} else {
							gui_txtTemperatureStatus.setText(" OK");
							gui_txtTemperatureStatus.setBackground(Color.green.brighter());
						}
						if ((tempstat & 8) == 8) {
							gui_txtVoltageStatus.setText(" DRIFT");
							gui_txtVoltageStatus.setBackground(Color.red.brighter());
						} else {
							gui_txtVoltageStatus.setText(" OK");
							gui_txtVoltageStatus.setBackground(Color.green.brighter());
						}
						gui_txtVoltageErrors.setText(""+msg.getBit16At(ofs+4));
						gui_txtVoltageErroredTime.setText(msg.getTimeAt(ofs+6));
						gui_txtTemperatureErrors.setText(""+msg.getBit16At(ofs+10));
						gui_txtTemperatureErroredTime.setText(msg.getTimeAt(ofs+12));
						gui_txtSystemFanErrors.setText(""+msg.getBit16At(ofs+16));
						gui_txtSystemFanErroredTime.setText(msg.getTimeAt(ofs+18));
						break;
				}
				// skip header, length byte and payload of this block
				ofs += (2 + msg.getBit8At(ofs+1));
				// With a block at offset 2 whose length byte is 12, the next block starts at 2 + 2
				// + 12 = 16. The count then drops until all announced blocks are read.
				block--;
			}

			// Applied after the loop, so the flag from a kind-0 block decides visibility wherever
			// that block appears in the message.
			gui_panFrontPS.setVisible(psmInstalled);
			gui_panRearPS.setVisible(psmInstalled);
			gui_panShelf.setVisible(psmInstalled);
			gui_txtPSMNotInstalled.setVisible(!psmInstalled);
			
		}
	}



	@Override
	public void actionPerformed(ActionEvent e) {
		// The reset request shares the type, length and destination of RefreshContents and differs
		// only in data byte 0 (35 instead of 33). The displayed counters change only when a later
		// type-14 message is handled.
		if ((e.getSource()==gui_btnResetStatisticsCounter)) {
			LmmpMsg msg = new LmmpMsg(lmmpConfigurator.destinationNodeId,lmmpConfigurator.destinationSlotId);
			msg.setMessageType(14,0,false);  
			msg.setBit8At(0,35);
			msg.setDataFieldLength(2);
			SendLMMPMessage(msg);
		}
	}
	
}
