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
import javax.swing.JTextPane;

import org.eclipse.swt.SWT;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Composite;

public class Tab_OPM_1_2_Port extends TabItemBase implements ActionListener {
    JButton   gui_btnResetCounter;

    JTextPane gui_txtRunningSinceReset;
    JTextPane gui_txtTimeSinceStatusReset;
    JTextPane gui_txtBoardTemperature;

    
    JTextPane [] gui_txtPortCurrentSignal = new JTextPane[2];
    JTextPane [] gui_txtPortLastChangeTime= new JTextPane[2];
    JTextPane [] gui_txtPortTooHighCount  = new JTextPane[2];
    JTextPane [] gui_txtPortHighTime      = new JTextPane[2];
    JTextPane [] gui_txtPortTooLowCount   = new JTextPane[2];
    JTextPane [] gui_txtPortLowTime       = new JTextPane[2];

    public void Init(CTabFolder tabbedPane, LmmpConfigurator configurator){
        super.Init(tabbedPane, configurator);

        // Create Panel for tab page
        CTabItem ti = new CTabItem(tabbedPane, SWT.NONE);
        ti.setText("Port View");
        ti.setData("object", this);

        Composite composite = new Composite (tabbedPane, SWT.EMBEDDED | SWT.NO_BACKGROUND);
        Frame frame = SWT_AWT.new_Frame ( composite);
        final JApplet applet = new JApplet ();
        applet.setFocusCycleRoot(false);
        frame.add (applet);

        frame.pack();
        frame.setVisible(true);

        applet.getContentPane().add( MyPanel );
        ti.setControl(composite);
        try {
            this.GUIInit();
        }catch(Exception e) {
            NmpLogManager.getLogManager().debugLog(e);
        }
    }
    /** Method that creates the GUI  */
    public void GUIInit() throws Exception { 
        MyPanel.setLayout(null);

        gui_btnResetCounter                   = CreateDefaultButton(15,  230, 110, 40, "Reset Counter<br>for all ports",true, null, MyPanel);
        gui_btnResetCounter.addActionListener(this);

        CreateDefaultFrame(  15,  15, 150, 200, "Module View", MyPanel);  // Upper left part
        CreateDefaultValueDescription(  25,  45, 130,20, "Unit running since reset:",false, MyPanel);
        gui_txtRunningSinceReset                  = CreateDefaultValueDisplay(25, 65, 100, 20, null, MyPanel); 
        CreateDefaultValueDescription(  25,  100, 130,20, "Time since status reset:",false, MyPanel);
        gui_txtTimeSinceStatusReset               = CreateDefaultValueDisplay(25, 120, 100, 20, null, MyPanel); 
        CreateDefaultValueDescription(  25,  150, 100,20, "Board Temperature:",false, MyPanel);
        gui_txtBoardTemperature                   = CreateDefaultValueDisplay(25, 170, 50, 20, null, MyPanel); 

        CreateDefaultFrame( 180,  15, 180, 330, "Data Port 1", MyPanel);  // Left part
        CreateDefaultFrame( 375,  15, 180, 330, "Data Port 2", MyPanel);  // Right part

        // Port 1 fields go in the column at 190 and port 2 fields at 385, each inside its frame.
        int descX=190;        
        for(int i=0; i<2; i++){
            if( i > 0 ) descX = 385;
            CreateDefaultValueDescription( descX,  40, 170,20, "Current Signal Level:",false, MyPanel);
            gui_txtPortCurrentSignal[i]         = CreateDefaultValueDisplay(descX,  65, 155, 20, null, MyPanel); 
            CreateDefaultValueDescription( descX,  90, 170,20, "Last Boundary Crossed Time:",false, MyPanel);
            gui_txtPortLastChangeTime[i]        = CreateDefaultValueDisplay(descX, 115, 155, 20, null, MyPanel); 
            CreateDefaultValueDescription( descX, 140, 170,20, "Input Too High Count:",false, MyPanel);
            gui_txtPortTooHighCount[i]          = CreateDefaultValueDisplay(descX, 165, 155, 20, null, MyPanel); 
            CreateDefaultValueDescription( descX, 190, 170,20, "Total Too High Time:",false, MyPanel);
            gui_txtPortHighTime[i]              = CreateDefaultValueDisplay(descX, 215, 155, 20, null, MyPanel); 
            CreateDefaultValueDescription( descX, 240, 170,20, "Input Too Low Count:",false, MyPanel);
            gui_txtPortTooLowCount[i]           = CreateDefaultValueDisplay(descX, 265, 155, 20, null, MyPanel); 
            CreateDefaultValueDescription( descX, 290, 170,20, "Total Too Low Time:",false, MyPanel);
            gui_txtPortLowTime[i]               = CreateDefaultValueDisplay(descX, 315, 155, 20, null, MyPanel); 
        }
    }

    /** Requests the module status (run times, temperature and port signal levels)  */
    public void RefreshContents(){
        LmmpMsg msg = new LmmpMsg(lmmpConfigurator.destinationNodeId, lmmpConfigurator.destinationSlotId);
        // Type 14 must match the filter in HandleLMMPMessage, or the reply is dropped.
        msg.setMessageType(14, 0, false);   // Command for Optical Measurement Module
        msg.setBit8At(0, 33);               // Subcommand READ_MIB_REQ STATUS MIB SUBCOMMAND  0x21
        msg.setDataFieldLength(2);
        SendLMMPMessage(msg);
    }

    /** Is called when an LMMP message arrives. It displays the data in the panel  */
    public void HandleLMMPMessage(LmmpMsg msg){

        if( msg.getMessageType() != 14 )
            return;
        // Only data responses (code 2) carry the status blocks; any other reply code is ignored.
        if( msg.getBit8At(0) != 2 )             // DATA_RSP
            return;
        // Here is the status packet.
        // One block contains the module run times and temperature,
        // the others the current data port signals.
        int ofs=2;                              // We start reading after the response code and the block count

        int blockCount = msg.getBit8At(1);     // Now we check how many blocks there are, because it would be unwise to access unknown data
        int len=0;
        // With more than three blocks, nothing in the message is shown.
        if( blockCount > 3 )   return;          // We have an unknown amount of data, so better cancel now

        for(int i=0; i<blockCount; i++){        // Cycle through all blocks and see what we can decode
            // Module block: the two run times start at ofs+2 and ofs+6, and the temperature is the
            // single byte at ofs+11.
            if( msg.getBit8At(ofs) == 66 ){       // Status F
                len = msg.getBit8At(ofs+1);
                gui_txtRunningSinceReset.setText(msg.getTimeAt(ofs+2));
                gui_txtTimeSinceStatusReset.setText(msg.getTimeAt(ofs+6));
                gui_txtBoardTemperature.setText(msg.getBit8At(ofs+11)+ " C");
            }
            else if(    msg.getBit8At(ofs) == 129 ){  // Status E
                len = msg.getBit8At(ofs+1);
                int port=msg.getBit8At(ofs+2);

                int pofs=ofs+3;

                // The level is in tenths of a dBm, and values above 10000 are negative 16-bit
                // numbers: 65526 becomes -10, shown as "-1.0 dBm".
                int thres=msg.getBit16At(pofs+21);
                if( thres > 10000 ) thres -= 65536;
                String signal=(thres/10f) + " dBm";
                gui_txtPortCurrentSignal[port].setText(signal);
                // The status bits are checked in order of priority: disabled (bit 7) first, then
                // too low (bit 1), then too high (bit 3). A disabled port shows no level at all.
                int curByte = msg.getBit8At(pofs);
                if( (curByte & 0x80) == 0x80 ) { gui_txtPortCurrentSignal[port].setBackground( Color.darkGray); gui_txtPortCurrentSignal[port].setText("Port Disabled"); }
                else if( (curByte & 0x02) == 0x02){
                    gui_txtPortCurrentSignal[port].setBackground( Color.red);    gui_txtPortCurrentSignal[port].setText(signal+" (Too Low)");
                }else if( (curByte & 0x08) == 0x08 ){
                    gui_txtPortCurrentSignal[port].setBackground( Color.yellow); gui_txtPortCurrentSignal[port].setText(signal+" (Too High)");
                }else{
                    gui_txtPortCurrentSignal[port].setBackground( Color.green);  gui_txtPortCurrentSignal[port].setText(signal+" (In Range)");
                }
                // The three times are four bytes apart. The low time comes before the high time in
                // the block, and the two counts are 16-bit values at +13 and +15.
                gui_txtPortLastChangeTime[port].setText(msg.getTimeAt(pofs+1));
                gui_txtPortLowTime[port].setText(msg.getTimeAt(pofs+5));
                gui_txtPortHighTime[port].setText(msg.getTimeAt(pofs+9));
                gui_txtPortTooLowCount[port].setText((msg.getBit16At(pofs+13)+""));
                gui_txtPortTooHighCount[port].setText((msg.getBit16At(pofs+15)+""));
            }
            else {
                // If a block is not recognized, we assume that it is a block that is currently not supported
                len = msg.getBit8At(ofs+1);
            }
            // Every block is a type byte, a length byte and len bytes of payload. For example, a
            // block at 2 with len 10 moves ofs to 14. Unknown blocks are skipped the same way.
            ofs=ofs+len+2;                         // Skip to the next block
        }
    }
    /** Is called when any button is pressed  */
    public void actionPerformed(ActionEvent e){ 
        if( e.getSource() == gui_btnResetCounter){  // "Reset Counter" button pressed
            LmmpMsg msg = new LmmpMsg(lmmpConfigurator.destinationNodeId, lmmpConfigurator.destinationSlotId);
            msg.setMessageType(14, 0, false);   // Command for Optical Measurement Module
            // Sends the counter reset for both ports. Nothing here refreshes the display
            // afterward.
            msg.setBit8At(0, 35);               // Subcommand to reset the counters  0x23
            msg.setDataFieldLength(2);
            SendLMMPMessage(msg);
        }
    } 
}
