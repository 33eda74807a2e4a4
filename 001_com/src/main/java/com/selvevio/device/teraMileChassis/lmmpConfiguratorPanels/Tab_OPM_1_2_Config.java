/*
 * Builds the "Config" tab for a two-port optical measurement module and moves its settings between
 * the module and the Swing controls over LMMP. Init embeds the Swing panel in an SWT tab and calls
 * GUIInit, which lays out the controls. RefreshContents sends a read request, and
 * HandleLMMPMessage fills the controls from any type-16 reply. Pressing "Write to Unit" runs
 * UpdateContent, which packs the same fields into one write message at the byte offsets the reply
 * is read from.
 */
package com.selvevio.device.teraMileChassis.lmmpConfiguratorPanels;

import com.selvevio.device.teraMileChassis.LmmpConfigurator;
import com.selvevio.lmmpProcessor.LmmpMsg;
import com.selvevio.log.NmpLogManager;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTextPane;

import org.eclipse.swt.SWT;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Composite;

public class Tab_OPM_1_2_Config extends TabItemBase implements ActionListener {

    // Gui elements
    JComboBox gui_cboPort1Wavelength;
    JTextPane gui_txtPort1HighThres;
    JTextPane gui_txtPort1LowThres;
    JTextPane gui_txtPort1Nickname;
    JComboBox gui_cboPort2Wavelength;
    JTextPane gui_txtPort2HighThres;
    JTextPane gui_txtPort2LowThres;
    JTextPane gui_txtPort2Nickname;

	/**
	 * Maps to bit 7 of configuration byte 6.
	 */
	JCheckBox gui_chkDisableAlarms;
	/**
	 * Its selected index (0 to 3) is stored in bits 5 and 6 of configuration byte 6.
	 */
	JComboBox gui_cboDisableChange;
	

    JButton gui_btnSave;

    public void Init(CTabFolder tabbedPane, LmmpConfigurator configurator){
        super.Init(tabbedPane, configurator);

        // Create Panel for tab page
        CTabItem ti = new CTabItem(tabbedPane, SWT.NONE);
        ti.setText("Config");
        ti.setData("object", this);

        // The Swing panel reaches SWT through an AWT Frame bridged onto this embedded composite
        // and an applet inside that frame.
        Composite composite = new Composite (tabbedPane, SWT.EMBEDDED | SWT.NO_BACKGROUND);
        Frame frame = SWT_AWT.new_Frame ( composite);
        final JApplet applet = new JApplet ();
        applet.setFocusCycleRoot(false);
        frame.add (applet);

        frame.pack();
        frame.setVisible(true);

        applet.getContentPane().add( MyPanel );
        ti.setControl(composite);
        // GUIInit runs after MyPanel is attached; an exception is only logged, so the tab still
        // exists with whatever controls were created.
        try {
            this.GUIInit();
        }catch(Exception e) {
            NmpLogManager.getLogManager().debugLog(e);
        }
    }

    /** Method that creates the GUI  */
    public void GUIInit() throws Exception { 
        // With a null layout, every control below is placed by the absolute pixel bounds passed to
        // it.
        MyPanel.setLayout(null);

        CreateDefaultFrame(  15,  15, 200, 180, "Measurement Port 1", MyPanel);  // Left part
        CreateDefaultFrame( 225,  15, 200, 180, "Measurement Port 2", MyPanel);  // Right part

        // The list position is the two-bit wavelength code written to and read from byte 6, so the
        // order must match the module's coding.
        Vector<String> v = new Vector<String>();
        v.addElement("1550 nm");
        v.addElement("1310 nm");
        v.addElement("Reserved");
        v.addElement("Disabled");
        
        gui_txtPort1Nickname                = CreateDefaultEditableValueDisplay( 20, 40, 190, 20, null, MyPanel);
        gui_cboPort1Wavelength              = CreateDefaultComboBox(             20, 70, 190, 20, v, "Set measurement wavelength", MyPanel);

        CreateDefaultValueDescription( 20, 100, 150,20, "High Power Threshold:",false, MyPanel);
        gui_txtPort1HighThres               = CreateDefaultEditableValueDisplay(170, 100, 40, 20, null, MyPanel);

        CreateDefaultValueDescription( 20, 130, 150,20, "Low Power Threshold:",false, MyPanel);
        gui_txtPort1LowThres                = CreateDefaultEditableValueDisplay(170, 130, 40, 20, null, MyPanel);

        // The port 2 column repeats the port 1 rows, shifted 210 pixels to the right.
        gui_txtPort2Nickname                = CreateDefaultEditableValueDisplay(230, 40, 190, 20, null, MyPanel);
        gui_cboPort2Wavelength              = CreateDefaultComboBox(            230, 70, 190, 20, v, "Set measurement wavelength", MyPanel);

        CreateDefaultValueDescription(230, 100, 150,20, "High Power Threshold:",false, MyPanel);
        gui_txtPort2HighThres               = CreateDefaultEditableValueDisplay(380, 100, 40, 20, null, MyPanel);

        CreateDefaultValueDescription(230, 130, 150,20, "Low Power Threshold:",false, MyPanel);
        gui_txtPort2LowThres                = CreateDefaultEditableValueDisplay(380, 130, 40, 20, null, MyPanel);

        gui_chkDisableAlarms                = CreateDefaultCheckBox(460,   80, 200, 60, "Disable All Alarms <br>(Sparepart Mode)",true, "When set, SEEmiles will not colorize this module red, even if in failure condition", MyPanel);

		CreateDefaultFrame(460, 15, 120, 60, "Display Operation", MyPanel);
		// v points to a new Vector instead of being cleared, so the object already passed to both
		// port combo boxes is left unchanged.
		v = new Vector<String>();
		v.addElement("Standard");
		v.addElement("Detailed");
		v.addElement("Reserved");
		v.addElement("Remote");
		gui_cboDisableChange = CreateDefaultComboBox(470, 40, 100, 20, v, "Select default front panel display mode", MyPanel);

        gui_btnSave                         = CreateDefaultButton(460, 160,120, 30,"Write to Unit",false, "Write configuration to the module", MyPanel);
        gui_btnSave.addActionListener(this);
    }

    /** Requests the module configuration (thresholds, wavelength, nickname etc.)  */
    public void RefreshContents(){
        // Only the request is sent here; the reply is shown later by HandleLMMPMessage.
        LmmpMsg msg = new LmmpMsg(lmmpConfigurator.destinationNodeId, lmmpConfigurator.destinationSlotId);
        msg.setMessageType(16, 0, false);   // Command for Optical Measurement Module
        msg.setBit8At(0, 194);              // Subcommand READ_MIB_REQ 
        msg.setDataFieldLength(1);
        SendLMMPMessage(msg);
    }
    
    /** Write changes back to the module */
    public void UpdateContent(){
        // The 60-byte data field holds fixed header bytes 0 to 5, packed byte 6, four 16-bit
        // thresholds at 8 to 14, and nicknames at 20 and 36.
        LmmpMsg msg = new LmmpMsg(lmmpConfigurator.destinationNodeId, lmmpConfigurator.destinationSlotId);
        msg.setMessageType(16, 0, false);   // Command for Optical Measurement Module
        msg.setBit8At(0, 195);              // Subcommand WRITE_MIB_REQ
        msg.setBit8At(1, 1);

        msg.setBit8At(2, 104);
        msg.setBit8At(3, 1);

        msg.setBit8At(5, 58);

        int curByte = 0;
		// Example: Detailed (1), alarms disabled, port 1 at 1310 nm (1) and port 2 Disabled (3)
		// give 32 | 0x80 | 1 | 12 = 173, or 0xAD.
		curByte = gui_cboDisableChange.getSelectedIndex() * 32; // Display operation
        if (gui_chkDisableAlarms.isSelected())   { curByte |= 0x80; } // Disable all Alarms Checkbox
        curByte |= gui_cboPort1Wavelength.getSelectedIndex(); 		  // Port1 Wavelength
        curByte |= gui_cboPort2Wavelength.getSelectedIndex()*4; 	  // Port2 Wavelength
        msg.setBit8At(6, curByte); // Port Configuration 

        // A non-numeric threshold makes getThresholdValue throw, and the message is then never
        // sent.
        msg.setBit16At(8, getThresholdValue(gui_txtPort1HighThres.getText()));  // Port1 High Threshold
        msg.setBit16At(10,getThresholdValue(gui_txtPort1LowThres.getText()));  // Port1 Low Threshold

        msg.setBit16At(12,getThresholdValue(gui_txtPort2HighThres.getText()));  // Port2 High Threshold
        msg.setBit16At(14,getThresholdValue(gui_txtPort2LowThres.getText()));  // Port2 Low Threshold

        // Each nickname is written with a length of 15, while HandleLMMPMessage reads 16.
        msg.setStringAt(20, 15, gui_txtPort1Nickname.getText()); 
        msg.setStringAt(36, 15, gui_txtPort2Nickname.getText());

        msg.setDataFieldLength(60);
        SendLMMPMessage(msg);
    }

    /**
     * Turns dBm text into tenths, truncating toward zero: "-3.75" becomes -37.5 and then -37.
     * Float.parseFloat throws NumberFormatException on empty or non-numeric text.
     */
    private int getThresholdValue(String text) {
    	float scaled = Float.parseFloat(text);
    	scaled *= 10.0F;
    	int value = (int)scaled;
    	return value;
	}

	/** Is called when an LMMP message arrives. It displays the data in the panel  */
    public void HandleLMMPMessage(LmmpMsg msg){
        // Only the message type is checked, so any type-16 message is decoded as a configuration
        // reply.
        if( msg.getMessageType() != 16 )
            return;
        // The panel is hidden while the controls are updated and shown again at the end.
        MyPanel.setVisible(false);

        // show port 1 and 2 configuration settings
        // Byte 6: Port Configuration: bits 1,0 = Port 1 wavelength selection
        //                             bits 3,2 = Port 2 wavelength selection
        //                             bits 6,5 = Display operation
        //                             bit 7    = Disable all alarms
        int curByte = msg.getBit8At(6);
        // Decoding 0xAD gives 173 & 3 = 1, (173 & 0x0C) >> 2 = 3, (173 & 0x60) / 32 = 1, and bit 7
        // set.
        gui_cboPort1Wavelength.setSelectedIndex(curByte & 0x03);
        gui_cboPort2Wavelength.setSelectedIndex((curByte & 0x0C) >> 2);
        gui_cboDisableChange.setSelectedIndex((curByte & 0x60) / 32);
        gui_chkDisableAlarms.setSelected( (curByte & 0x80) == 0x80 );

        // show the nicknames
        gui_txtPort1Nickname.setText(msg.getStringAt(20, 16));
        gui_txtPort2Nickname.setText(msg.getStringAt(36, 16));

        // show the port thresholds
        gui_txtPort1HighThres.setText(getThresholdString(msg.getBit16At(8)));
        gui_txtPort1LowThres.setText(getThresholdString(msg.getBit16At(10)));
        gui_txtPort2HighThres.setText(getThresholdString(msg.getBit16At(12)));
        gui_txtPort2LowThres.setText(getThresholdString(msg.getBit16At(14)));

        MyPanel.setVisible(true);
    }
    /**
     * Values above 10000 are treated as negative 16-bit numbers and shown in tenths: 65486 becomes
     * -50 and is shown as "-5.0", while 123 is shown as "12.3".
     */
    private String getThresholdString(int thres){
        if(thres > 10000)
            thres -= 65536;
        String text =  thres / 10f + "";
        return text;
    }

    /** Is called when any button is pressed  */
    public void actionPerformed(ActionEvent e) 
    { 
        // The save button is the only control registered with this listener.
        if( e.getSource() == gui_btnSave){ // "Write to Unit" button pressed
            UpdateContent();
        }
    } 
}
