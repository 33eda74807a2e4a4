/*
 * Builds a "Config" tab that edits a module's normal and backup link settings and exchanges them
 * with the unit as LMMP messages of type 0x10. Init embeds the Swing panel MyPanel in an SWT tab
 * through an AWT frame, and GUIInit places the controls at fixed pixel positions. RefreshContents
 * sends a one-byte request. HandleLMMPMessage unpacks bytes 6 and 7, four 16-bit thresholds and
 * two nicknames into the controls. UpdateContent packs the same fields back into a 60-byte
 * message, and the "Write to Unit" button triggers it through actionPerformed.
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
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;

import org.eclipse.swt.SWT;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Composite;

public class Tab_BXM_1_2_Config extends TabItemBase implements ActionListener
{
  /**
   * Child panel for the automatic backup controls; its five dependent controls are shown or hidden
   * by the state of gui_chkBackupDisableAutomatic.
   */
  JPanel gui_panAutomaticFunctions;
  JComboBox gui_cboPort1Wavelength = null;
  JTextPane gui_txtPort1HighThres = null;
  JTextPane gui_txtPort1LowThres = null;
  JTextPane gui_txtPort1Nickname = null;

  JComboBox gui_cboPort2Wavelength = null;
  JTextPane gui_txtPort2HighThres = null;
  JTextPane gui_txtPort2LowThres = null;
  JTextPane gui_txtPort2Nickname = null;

  JCheckBox gui_chkDisableAlarms = null;
  JComboBox gui_cboDisableChange = null;
  JButton gui_btnSave = null;

  JCheckBox gui_chkManualOverride = null;
  JCheckBox gui_chkDisableAutomaticBackup = null;
  JCheckBox gui_chkStayLink = null;
  JCheckBox gui_chkBackupDisableAutomatic = null;
  JCheckBox gui_chkBackupStay = null;
  JCheckBox gui_chkBackupAllowManualSelection = null;

  JComboBox gui_cboBackupCondition = null;
  JComboBox gui_cboSwitchBackDelay = null;
  /**
   * Backup criteria selector, stored in bits 0-1 of byte 7.
   */
  JComboBox gui_cboBackupDisableAutomatic = null;
  /**
   * Switch-back delay selector, stored in bits 5-6 of byte 7.
   */
  JComboBox gui_cboBackupStay = null;
  JLabel gui_lblBackupDisableAutomatic = null;
  JLabel gui_lblBackupStay = null;

  public void Init(CTabFolder tabbedPane, LmmpConfigurator configurator)
  {
	  super.Init(tabbedPane, configurator);
	  
	  CTabItem tabItem = new CTabItem(tabbedPane, SWT.NONE);
	  tabItem.setText("Config");
	  tabItem.setData("object", this);
	  // The EMBEDDED style is what lets SWT_AWT.new_Frame host an AWT frame inside this composite.
	  Composite 		composite = new Composite (tabbedPane, SWT.EMBEDDED | SWT.NO_BACKGROUND);
	  Frame 	frame     = SWT_AWT.new_Frame(composite);
	  JApplet applet = new JApplet();
	    
	 applet.setFocusCycleRoot(false);
	 frame.add(applet);
	 frame.pack();
	 frame.setVisible(true);

	   applet.getContentPane().add(MyPanel);
	    
	  tabItem.setControl(composite);  

     // GUIInit failures are only logged, so the tab still appears even if some controls were not
     // created.
     try{
       GUIInit();
     }catch (Exception e){
       NmpLogManager.getLogManager().debugLog(e);
     }
  }
  public void GUIInit() throws Exception
  {
    // A null layout means every control below is placed by the absolute x, y, width and height
    // passed to its helper.
    MyPanel.setLayout(null);
    
    // Frame für Normalen Link
    CreateDefaultFrame(15, 15, 200, 180,"Normal Link", MyPanel);
    // Frame für Backup Link
    CreateDefaultFrame(	225, 15, 200, 180,"Backup Link", MyPanel);

    // The list order is the wire encoding: the selected index is written as a 2-bit field, so 1550
    // nm is 0 and Disabled is 3. Reordering these entries changes what is sent to the unit.
    Vector<String> options = new Vector<String>();
    options.addElement("1550 nm");
    options.addElement("1310 nm");
    options.addElement("Reserved");
    options.addElement("Disabled");
    
    gui_txtPort1Nickname = CreateDefaultEditableValueDisplay(20, 40, 190, 20, null, MyPanel);    
    
    // Auswahl Auswertewellenlänge normalen Link
 	gui_cboPort1Wavelength = CreateDefaultComboBox(20, 70, 190, 20, options, "Set measurement wavelength", MyPanel);
 	// Definieren High Alarm Level normalen Link
    CreateDefaultValueDescription(20, 100, 150, 20, "High Power Threshold:", false, MyPanel); 
 	gui_txtPort1HighThres = CreateDefaultEditableValueDisplay(170, 100, 40, 20, null, MyPanel);      
  	// Definieren Low Alarm Level normalen Link
    CreateDefaultValueDescription(20, 130, 150, 20, "Low Power Threshold:", false, MyPanel); 
 	gui_txtPort1LowThres = CreateDefaultEditableValueDisplay(170, 130, 40, 20, null, MyPanel);      

    gui_txtPort2Nickname = CreateDefaultEditableValueDisplay(230, 40, 190, 20, null, MyPanel);
    
    // Auswahl Auswertewellenlänge Backup Link
 	gui_cboPort2Wavelength = CreateDefaultComboBox(230, 70, 190, 20, options, "Set measurement wavelength", MyPanel);

    // Definieren High Alarm Level Backup Link 
    CreateDefaultValueDescription(230, 100, 150, 20, "High Power Threshold:", false, MyPanel); 
 	gui_txtPort2HighThres = CreateDefaultEditableValueDisplay(380, 100, 40, 20, null, MyPanel);      
  
 	// Definieren Low Alarm Level Backup Link 
    CreateDefaultValueDescription(230, 130, 150, 20, "Low Power Threshold:", false, MyPanel); 
 	gui_txtPort2LowThres = CreateDefaultEditableValueDisplay(380, 130, 40, 20, null, MyPanel);      

    // Stored as bit 7 of byte 6.
    gui_chkDisableAlarms = CreateDefaultCheckBox(460, 80, 200, 60, "Disable All Alarms <br>(Sparepart Mode)", true, "When set, SEEmiles will not colorize this module red, even if in failure condition", MyPanel);

 	CreateDefaultFrame(460, 15, 120, 60,"Display Operation", MyPanel);
 	// The index becomes bits 5-6 of byte 6, so Standard is 0 and Remote is 3.
 	options = new Vector<String>();
 	options.addElement("Standard");
 	options.addElement("Detailed");
 	options.addElement("Reserved");
 	options.addElement("Remote");
 	gui_cboDisableChange = CreateDefaultComboBox(470, 40, 100, 20, options, "Select default front panel display mode", MyPanel);

    gui_btnSave = CreateDefaultButton(460, 160, 120, 30, "Write to Unit", false, "Write configuration to the module", MyPanel);
    gui_btnSave.addActionListener(this);

    
    gui_panAutomaticFunctions = CreateDefaultPanel(0, 155, 585, 250, null, MyPanel);
    gui_panAutomaticFunctions.add(CreateDefaultFrame(10, 140, 575, 90,"Automatic Functions",  null));
    gui_panAutomaticFunctions.setVisible(true);

    gui_chkBackupDisableAutomatic = CreateDefaultCheckBox(15, 160, 250, 20, "Disable Automatic Backup Funktion", true, "When set, only manually backup is performed.", gui_panAutomaticFunctions);
    gui_chkBackupDisableAutomatic.addActionListener(this);
    gui_lblBackupDisableAutomatic = CreateDefaultValueDescription(300, 160, 130, 20, "Backup criteria:", false, gui_panAutomaticFunctions);
    // Only two entries exist, although the field in byte 7 has two bits; HandleLMMPMessage skips
    // received values 2 and 3.
    options = new Vector<String>();
    options.addElement("Below Threshold");
    options.addElement("Below/Above Threshold");
    gui_cboBackupDisableAutomatic = CreateDefaultComboBox(300, 180, 125, 20, options, "Higher order conditions include all lower order conditions.", gui_panAutomaticFunctions);

    gui_chkBackupStay = CreateDefaultCheckBox(15, 180, 250, 20, "Stay with last working link (No switch back)", true, "When set, original link is not taken into service again, even if operational again.", gui_panAutomaticFunctions);
    gui_lblBackupStay = CreateDefaultValueDescription(450, 160, 130, 20, "Switch-back:", false, gui_panAutomaticFunctions);
    // The four entries match the four values of bits 5-6 in byte 7.
    options = new Vector<String>();
    options.addElement("Immediately");
    options.addElement("15 seconds");
    options.addElement("15 minutes");
    options.addElement("Manually");
    gui_cboBackupStay = CreateDefaultComboBox(450, 180, 125, 20, options, "Defines how long switch condition must be negated before backup is taken out.", gui_panAutomaticFunctions);

    gui_chkBackupAllowManualSelection = CreateDefaultCheckBox(15, 200, 250, 20, "Allow manual selection of failed link", true, "When set, user can select a failed link which will result in data disruption.", gui_panAutomaticFunctions);
  }
  public void RefreshContents()
  {
    LmmpMsg  		msg;
    // The message is addressed to the node and slot held by the shared configurator.
    msg = new LmmpMsg( lmmpConfigurator.destinationNodeId , lmmpConfigurator.destinationSlotId );
    msg.setMessageType( 0x10 , 0 , false );
    // The request carries only this single data byte, as setDataFieldLength(1) declares.
    msg.setBit8At(0 , 0xC2 );
    msg.setDataFieldLength(1);
    SendLMMPMessage(msg);
  }
  public void UpdateContent()
  {
    LmmpMsg  msg;

    msg = new LmmpMsg( lmmpConfigurator.destinationNodeId , lmmpConfigurator.destinationSlotId );
    msg.setMessageType( 0x10 , 0 , false );

    // Bytes 0-3 and 5 are fixed header values. Byte 4 is left unset.
    msg.setBit8At(0 , 0xC3 );
    msg.setBit8At(1 , 1 );
    msg.setBit8At(2 , 0x67);
    msg.setBit8At(3 , 1 );
    msg.setBit8At(5 , 0x3A );
   
    int curByte=0;
    
    // Byte 6 is built as: display mode times 0x20 in bits 5-6, alarm disable in bit 7, port 2
    // wavelength in bits 2-3 and port 1 wavelength in bits 0-1. For example, Detailed (1) gives
    // 0x20, a checked alarm box gives 0xA0, port 1 at 1310 nm (1) gives 0xA1, and port 2 Disabled
    // (3 times 4) gives 0xAD.
    curByte = gui_cboDisableChange.getSelectedIndex() * 0x20;
    
    if(gui_chkDisableAlarms.isSelected()) curByte = curByte | 0x80;
    curByte = curByte | gui_cboPort1Wavelength.getSelectedIndex();
    curByte = curByte | gui_cboPort2Wavelength.getSelectedIndex()*0x04;
    
    msg.setBit8At(6	, curByte); 			// display mode, alarm disable and wavelength bits

    // Thresholds are sent in tenths. All four are parsed before anything is sent, so one
    // unparsable field aborts the whole write.
    msg.setBit16At(8, getThresholdValue(gui_txtPort1HighThres.getText()));
    msg.setBit16At(10, getThresholdValue(gui_txtPort1LowThres.getText()));
    msg.setBit16At(12, getThresholdValue(gui_txtPort2HighThres.getText()));
    msg.setBit16At(14, getThresholdValue(gui_txtPort2LowThres.getText()));

    // Each nickname field is 15 characters long, starting at bytes 20 and 36.
    msg.setStringAt(20, 15, gui_txtPort1Nickname.getText());
    msg.setStringAt(36, 15, gui_txtPort2Nickname.getText());
    msg.setDataFieldLength(60);

    // backup function flags
    curByte = (gui_cboBackupStay.getSelectedIndex()<<5) &0x60;
    if(gui_chkBackupDisableAutomatic.isSelected()) curByte=curByte | 0x10;
    if(gui_chkBackupAllowManualSelection.isSelected()) curByte=curByte | 0x08;
    if(gui_chkBackupStay.isSelected()) curByte=curByte | 0x04;
    curByte=curByte | (gui_cboBackupDisableAutomatic.getSelectedIndex()&0x03);
    
    msg.setBit8At(7 , curByte);
    SendLMMPMessage(msg);
  }

  /**
   * Scales the text by 10 and truncates toward zero, so "-3.25" becomes -32.5 and then -32. Empty
   * or non-numeric text makes Float.parseFloat throw NumberFormatException, which propagates out
   * of UpdateContent and actionPerformed.
   */
  private int getThresholdValue(String text) {
	float value = Float.parseFloat(text);
	value=value*10;
	int intValue=(int) value;
	return intValue;
}
public void HandleLMMPMessage(LmmpMsg msg )
  {
		// Only type 0x10 replies are decoded; any other message type leaves the controls
		// unchanged.
		if( msg.getMessageType() != 0x10   ) return;

		// The panel is hidden while the fields are filled and shown again once every control has
		// been set.
		MyPanel.setVisible(false);
		int curByte = msg.getBit8At(6);
		// Every 2-bit field here has a matching four-entry combo box, so these indexes are always
		// valid.
		gui_cboPort1Wavelength.setSelectedIndex(curByte &0x03);
		gui_cboPort2Wavelength.setSelectedIndex((curByte&0x0C)/0x04);
		gui_cboDisableChange.setSelectedIndex((curByte&0x60)/0x20);
		gui_chkDisableAlarms.setSelected((curByte&0x80)==0x80);
		
		gui_txtPort1Nickname.setText(msg.getStringAt(20,16));
		gui_txtPort2Nickname.setText(msg.getStringAt(36,16));
	 
		gui_txtPort1HighThres.setText(getThresholdString(msg.getBit16At(8)));
		gui_txtPort1LowThres.setText(getThresholdString(msg.getBit16At(10)));
		gui_txtPort2HighThres.setText(getThresholdString(msg.getBit16At(12)));
		gui_txtPort2LowThres.setText(getThresholdString(msg.getBit16At(14)));

		curByte = msg.getBit8At(7);
		
		// Bits 0-1 can be 2 or 3, but the criteria box has only two entries. Those values keep the
		// previous selection instead of making setSelectedIndex throw.
		if((curByte&0x03) < gui_cboBackupDisableAutomatic.getItemCount())
			gui_cboBackupDisableAutomatic.setSelectedIndex(curByte&0x03);
		gui_chkBackupStay.setSelected((curByte&0x04)==0x04);
		gui_cboBackupStay.setSelectedIndex((curByte>>5)&0x03);
		gui_chkBackupAllowManualSelection.setSelected((curByte&0x08)==0x08);
		gui_chkBackupDisableAutomatic.setSelected((curByte&0x10)==0x10);
		
		// setSelected does not fire an ActionEvent, so the visibility that actionPerformed would
		// apply is repeated here.
		gui_cboBackupDisableAutomatic.setVisible(!gui_chkBackupDisableAutomatic.isSelected());
		gui_lblBackupDisableAutomatic.setVisible(!gui_chkBackupDisableAutomatic.isSelected());
		gui_chkBackupStay.setVisible(!gui_chkBackupDisableAutomatic.isSelected());
		gui_cboBackupStay.setVisible(!gui_chkBackupDisableAutomatic.isSelected());	
		gui_lblBackupStay.setVisible(!gui_chkBackupDisableAutomatic.isSelected());	
		
		MyPanel.setVisible(true);
		
  }

  /**
   * Reverses getThresholdValue. Raw values above 10000 are read as two's-complement 16-bit
   * numbers: 65486 becomes -50, shown as "-5.0", while 125 is shown as "12.5". A value of exactly
   * 10000 stays positive and shows "1000.0".
   */
  private String getThresholdString(int thres) {
	// values above 10000 are negative 16-bit values
	if(thres>10000) thres=thres-0x10000;
	String thresholdText = ""+(thres/10f);
	return thresholdText;
}
public void actionPerformed(ActionEvent e)
  {
    // Only the save button sends a write; changing other controls has no effect on the unit until
    // then.
    if(e.getSource() == gui_btnSave)
    {
      UpdateContent();
    }	
    // Checking the box hides the criteria, stay and switch-back controls and their labels. The
    // manual-selection checkbox stays visible either way.
    if(e.getSource() == gui_chkBackupDisableAutomatic)
    {
    	gui_cboBackupDisableAutomatic.setVisible(!gui_chkBackupDisableAutomatic.isSelected());
    	gui_lblBackupDisableAutomatic.setVisible(!gui_chkBackupDisableAutomatic.isSelected());
    	gui_chkBackupStay.setVisible(!gui_chkBackupDisableAutomatic.isSelected());
    	gui_cboBackupStay.setVisible(!gui_chkBackupDisableAutomatic.isSelected());	
    	gui_lblBackupStay.setVisible(!gui_chkBackupDisableAutomatic.isSelected());	

    }
  }
}
