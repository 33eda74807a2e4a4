/*
 * Builds the NMS configuration tab: an SWT tab item that embeds a Swing panel holding an
 * operation-mode frame and a four-page tabbed pane (Information, Passwords, Traps, Dialing).
 * RefreshContents sends a read request to the configured node and slot, and HandleLMMPMessage
 * unpacks the reply into the widgets: status bits, fixed-width strings, password checksums, node
 * ids, trap and dialing codes, and dial numbers packed two digits per byte. The "Write to Unit"
 * button runs UpdateContent, which packs the widgets back into one write message at the same byte
 * offsets the reader uses. actionPerformed shows, hides or resets dependent widgets as selections
 * change. The three checksum fields are shared between reading and writing, so a password left
 * showing "*****" is written back with the checksum last read.
 */
package com.selvevio.device.teraMileChassis.lmmpConfiguratorPanels;

import com.selvevio.device.teraMileChassis.LmmpConfigurator;
import com.selvevio.gui.GuiApplicationMain;
import com.selvevio.gui.MsgBox;
import com.selvevio.lmmpProcessor.LmmpMsg;
import com.selvevio.log.NmpLogManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextPane;
import javax.swing.ScrollPaneConstants;

import org.eclipse.swt.SWT;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Composite;

public class TabNMS extends TabItemBase implements ActionListener
{
    /* visual components */
    JTabbedPane gui_tbpPane;
    
    JPanel gui_panInformation;
    JPanel gui_panPasswords;
    JPanel gui_panTraps;
    JPanel gui_panDialing;
    
    /**
     * Inner page of the Passwords tab with the three password fields, bye timer and
     * password-server box; the radio buttons show it for individual passwords and hide it for
     * shared ones.
     */
    JPanel gui_panShowPasswords;
    /**
     * Inner page of the Dialing tab with the numbers and retry options; it starts hidden and
     * actionPerformed shows it only for a dialing procedure other than index 0.
     */
    JPanel gui_panShowDialing;

    /**
     * Operation mode; its index 0 to 3 is stored in bits 0 and 1 of the status byte at offset 2,
     * so the four entries must stay in this order.
     */
    JComboBox gui_cboList;
    JTextPane gui_txtInfoText;

    JTextPane gui_txtNickName;
    JTextPane gui_txtContact;
    JTextPane gui_txtLocation;
    JLabel gui_lblLocalNodeId;
    JTextPane gui_txtLocalNodeId;

    JRadioButton gui_rdbSame;
    JRadioButton gui_rdbIndividual;
    ButtonGroup radioGroup; //not a visual component, but the JRadioButton needs it.
    JTextPane gui_txtPassword1;
    JTextPane gui_txtPassword2;
    JTextPane gui_txtPassword3;
    /**
     * Its index 0 to 3 goes into byte 3, and HandleLMMPMessage reads it back from bits 0 and 1
     * only.
     */
    JComboBox gui_cboByeTimer;

    /**
     * Its index fills bits 0 and 1 of byte 68; actionPerformed uses the same index to choose which
     * trap widgets are visible.
     */
    JComboBox gui_cboTrapMode;
    JLabel gui_lblDefaultTrapMode;
    /**
     * The fallback combo is built from the same Vector, so both combos list the same entries and
     * index 2 means ASCII in both checks in actionPerformed.
     */
    JComboBox gui_cboDefaultTrapMode;
    JTextPane gui_txtDefaultTrapDestinationNode;
    JLabel gui_lblFallbackTrapMode;
    JComboBox gui_cboFallbackTrapMode;
    JTextPane gui_txtFallbackTrapDestinationNode;
    JCheckBox gui_chkSendOnlyMajorTraps;

    /**
     * Index 0 writes nothing to the upper nibble of byte 75; any other index is stored there as
     * index plus 2.
     */
    JComboBox gui_cboDialingProcedure;
    JTextPane gui_txtDialingDefaultNumber;
    JCheckBox gui_chkExtendedRetries;
    JCheckBox gui_chkExtendedTimeouts;
    JTextPane gui_txtDialingFallbackNumber;
    JComboBox gui_cboIncomingCalls;
    
    JCheckBox gui_chkCoreV2Operation;
    JCheckBox gui_chkAutoSlipMode;
    JCheckBox gui_chkActAsPWServer;
    JComboBox gui_cboiBusControl;
    JButton gui_btnWriteToUnit;
    
    /* other member variables */
    //password checksums as sent to the unit
    int pw1value = 49; //"1";
    /**
     * Default is the checksum of "2": 1*1*50 = 50.
     */
    int pw2value = 50; //"2";
    /**
     * Default is the checksum of "3": 1*1*51 = 51.
     */
    int pw3value = 51; //"3";
    
    /**
     * Creates the SWT tab item, embeds a Swing applet in it through the SWT_AWT bridge, then
     * builds the widgets; a failure in GUIInit is only logged, so the tab still appears with
     * whatever widgets were created before the error.
     */
    public TabNMS(CTabFolder tabbedPane, LmmpConfigurator mySEElet)
    {
        super(tabbedPane, mySEElet);
        
        //Create new tab item
        CTabItem ti = new CTabItem(tabbedPane, SWT.NONE); 
        ti.setText("NMS");
        // Stores this object on the item under the key "object", so code holding the CTabItem can
        // get back to the tab.
        ti.setData("object", this);
        
        //Creates a Composite and allows embedding of a 
        //Java AWT component into an SWT composite
        Composite composite = new Composite(tabbedPane, SWT.EMBEDDED | SWT.NO_BACKGROUND);
        // SWT_AWT.new_Frame needs a composite created with SWT.EMBEDDED, which is why that style
        // is set above.
        Frame frame = SWT_AWT.new_Frame(composite); 
        JApplet applet = new JApplet(); 
        applet.setFocusCycleRoot(false);
        
        // 540 x 375 covers the widgets, whose tabbed pane ends at x 530 and y 365; the scroll bars
        // appear when the SWT tab is smaller than this.
        MyPanel.setPreferredSize(new Dimension(540, 375));
        JScrollPane jScrollPane = new JScrollPane(MyPanel);
        jScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        jScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        
        jScrollPane.getViewport().add(MyPanel, null);
        applet.getContentPane().add(jScrollPane, BorderLayout.CENTER);

        frame.add(applet);

        frame.pack();
        frame.setVisible(true);
        
        // Makes the embedded composite the visible content of the new tab.
        ti.setControl(composite);
        
        try
        {
            GUIInit();
        }
        catch (Exception e)
        {
            NmpLogManager.getLogManager().debugLog(e);
        }
    }

    /**
     * Creates every widget with absolute pixel bounds, because MyPanel and the page panels use no
     * layout manager. Combo boxes, radio buttons and the write button register this object as
     * listener, so all later reactions run through actionPerformed.
     */
    public void GUIInit() throws Exception
    {
        // With a null layout the coordinates passed to the CreateDefault helpers are final
        // positions, and moving a widget means changing its numbers here.
        MyPanel.setLayout(null);

        gui_tbpPane = new JTabbedPane();
        gui_tbpPane.setBounds(180, 15, 350, 350);

        /* configuration mode */
        CreateDefaultFrame( 10, 15, 160, 250, "NMS Operation Mode", MyPanel ); 
        Vector<String> v = new Vector<String>();
        v.addElement("Normal Unit" ); 
        v.addElement("Primary Gateway" ); 
        v.addElement("Trap Gateway" );
        v.addElement("Fallback Gateway" );
        gui_cboList = CreateDefaultComboBox(20,40,125,20, v ,  null ,MyPanel);
        gui_cboList.addActionListener( this );
        gui_chkCoreV2Operation = CreateDefaultCheckBox (20,60,140,20, "Core V2 Operation",  false, null, MyPanel  ); 
        gui_chkAutoSlipMode = CreateDefaultCheckBox (20,80,125,20, "Auto SLIP Mode",  false, null, MyPanel  );  
        gui_txtInfoText = CreateDefaultEditableValueDisplay(20, 100, 125, 155 ,  null , MyPanel); 
        // The starting text is the Primary Gateway description, the same text actionPerformed sets
        // for mode index 1.
        gui_txtInfoText.setText("The primary path toward the NMS station. It serves as gateway for all other modules. There can be only one such module per node");
        gui_txtInfoText.setEditable( false );
        
        // The only write path: clicking it makes actionPerformed call UpdateContent, which sends
        // all four pages in one message.
        gui_btnWriteToUnit = CreateDefaultButton(15,300,120,40, "Write to Unit", false, "Note: All data under the NMS tab are written at once. Setup every item and than save only once.", MyPanel);
        gui_btnWriteToUnit.addActionListener( this );
        
        
        /* information panel */
        gui_panInformation = CreateDefaultPanel(10,15,320,170, "Information" , null);


        CreateDefaultValueDescription(20,40,70,20, "Nickname" , false ,gui_panInformation);
        gui_txtNickName=CreateDefaultEditableValueDisplay(90,40,100,20, "Free Text Field. Also used as Prompt in Terminal mode. (15 character)" , gui_panInformation);

        CreateDefaultValueDescription(20,70,70,40, "Contact<br>Person" , true ,gui_panInformation);
        gui_txtContact=CreateDefaultEditableValueDisplay(90,70,100,40, "Free Text Field (15 character)" , gui_panInformation);

        CreateDefaultValueDescription(20,110,70,60, "Location or<br>telephone<br>number" , true ,gui_panInformation);
        gui_txtLocation=CreateDefaultEditableValueDisplay(90,120,100,40, "Free Text Field (23 character)" , gui_panInformation);
        
        gui_lblLocalNodeId=CreateDefaultValueDescription(210,50,90,20, "Local Node Id" , false ,gui_panInformation);
        gui_txtLocalNodeId=CreateDefaultEditableValueDisplay(210,70,100,20, null , gui_panInformation);
        
        v = new Vector<String>();
        v.addElement("Disable" ); 
        v.addElement("Enable" ); 
        v.addElement("Half Speed" ); 
        v.addElement("Double Speed" ); 
        CreateDefaultValueDescription(210,90,80,20, "i-Bus Control" , false ,gui_panInformation);
        gui_cboiBusControl = CreateDefaultComboBox(210,110,100,20, v ,  null ,gui_panInformation);
 
        
        // HTML labels on the radio buttons below allow two-line captions within their 45-pixel
        // height.
        gui_panPasswords = CreateDefaultPanel(10,15,290,230, "Passwords" , null);

        gui_rdbSame= new JRadioButton("<html>Use same passwords<br>as primary gateway</html>");
        gui_rdbSame.setBounds(20, 40, 140, 45);
        gui_panPasswords.add(gui_rdbSame);
        gui_rdbSame.addActionListener( this );
        
        gui_rdbIndividual= new JRadioButton("<html>Use individual<br>passwords</html>");
        gui_rdbIndividual.setBounds(160, 40, 100, 45);
        gui_panPasswords.add(gui_rdbIndividual);
        gui_rdbIndividual.addActionListener( this );
        
        // Grouping makes the two radio buttons exclusive; UpdateContent asks the group which model
        // is selected to choose the password encoding.
        radioGroup = new ButtonGroup();
        radioGroup.add(gui_rdbSame);
        radioGroup.add(gui_rdbIndividual);

        // Covers the whole Passwords page from 0,0 and is added to it before the tab is
        // registered, so hiding it hides every password control at once.
        gui_panShowPasswords = CreateDefaultPanel(0,0,280,220, null , null);
        CreateDefaultValueDescription(150,95,40,20,"Level 1",false,gui_panShowPasswords);
        gui_txtPassword1=CreateDefaultEditableValueDisplay(195,95,80,20,"Allows Read Access only", gui_panShowPasswords);
        CreateDefaultValueDescription(150,120,40,20,"Level 2",false,gui_panShowPasswords);
        gui_txtPassword2=CreateDefaultEditableValueDisplay(195,120,80,20, "Allows Test Command but no Configuration Changes", gui_panShowPasswords);
        CreateDefaultValueDescription(150,145,40,20,"Level 3",false,gui_panShowPasswords);
        gui_txtPassword3=CreateDefaultEditableValueDisplay(195,145,80,20, "Allows full Access" , gui_panShowPasswords);
        CreateDefaultValueDescription(132,170,58,25, "Bye Timer",false,gui_panShowPasswords);
        v = new Vector<String>();
        v.addElement("Never" );
        v.addElement("5 min" );
        v.addElement("15 min" );
        v.addElement("1 hour" );
        gui_cboByeTimer=CreateDefaultComboBox(195,175,80,25, v, "Determines when the entered password needs to be reentered after last access", gui_panShowPasswords); 
        
        // Lives on the inner page, so it disappears with the password fields, but UpdateContent
        // writes its state to bit 3 of the status byte in either case.
        gui_chkActAsPWServer = CreateDefaultCheckBox (20,95,125,20, "Password Server",  false, null, gui_panShowPasswords  ); 
        
        gui_panTraps = CreateDefaultPanel(5,15,335,150, "Traps" , null);

        CreateDefaultValueDescription(10,40,40,20, "Mode" , false ,gui_panTraps);
        v = new Vector<String>();
        // Entry order matters: index 0 hides all trap widgets and index 1 hides the fallback row
        // in actionPerformed, and the index is written directly into byte 68.
        v.addElement("All Traps Disabled" ); 
        v.addElement("Use Default Trap Destination only" ); 
        v.addElement("Duplicat Traps to Default and Fallback Destination" ); 
        v.addElement("Use Fallback Destinantion only when Default fails" ); 
        gui_cboTrapMode=CreateDefaultComboBox(50,40,280,20, v, "Determine Order of Trap Generation", gui_panTraps); 
        gui_cboTrapMode.addActionListener( this );
        
        gui_lblDefaultTrapMode=CreateDefaultValueDescription(10,75,50,20, "Default" , false ,gui_panTraps);
        v = new Vector<String>();
        v.addElement("Disabled");
        v.addElement("NMS (LMMP)" );
        v.addElement("Printer (ASCII)" );
        gui_cboDefaultTrapMode=CreateDefaultComboBox(70,75,110,20, v, "NMS PC is used with Windows, ASCII can be used to address a printer or terminal", gui_panTraps);
        gui_cboDefaultTrapMode.addActionListener( this );
        gui_txtDefaultTrapDestinationNode=CreateDefaultEditableValueDisplay(190,75,130,20,"Default Trap Destination Node", gui_panTraps);
        gui_txtDefaultTrapDestinationNode.setEditable( true );
        gui_lblFallbackTrapMode=CreateDefaultValueDescription(10,110,50,20, "Fallback" , false ,gui_panTraps);
        // Reuses the Vector v built for the default combo; the combo starts hidden until a
        // trap-mode change makes it visible.
        gui_cboFallbackTrapMode=CreateDefaultComboBox(70,110,110,20, v, null, gui_panTraps);
        gui_cboFallbackTrapMode.setVisible( false );
        gui_cboFallbackTrapMode.addActionListener( this );
        gui_txtFallbackTrapDestinationNode=CreateDefaultEditableValueDisplay(190,110,130,20,null, gui_panTraps);
        
        // Stored as bit 3 of byte 68, next to the trap mode in bits 0 and 1.
        gui_chkSendOnlyMajorTraps = CreateDefaultCheckBox (65,140,200,20, "Send Only Major Traps",  false, null, gui_panTraps  ); 
        
        
        gui_panDialing = CreateDefaultPanel(10,15,300,180, "Dialing" , null);
        CreateDefaultValueDescription(30,40, 120, 20, "Dialing Procedure" , false, gui_panDialing);
        v = new Vector<String>();
        v.addElement("Direct Connection" ); 
        v.addElement("V.25 bis" ); 
        v.addElement("Hayes AT" ); 
        v.addElement("X.28 PAD" ); 
        gui_cboDialingProcedure=CreateDefaultComboBox(30,60,135,20, v, "Use Direct when attached to PC or dial procedure with external modem", gui_panDialing);
        gui_cboDialingProcedure.addActionListener( this );
        
        // Same size as the Dialing page and placed at 0,0 on it, so it overlays everything below
        // the procedure combo.
        gui_panShowDialing = CreateDefaultPanel(0,0,300,180, null , null);
        
        CreateDefaultValueDescription(170,40,100,20, "Default Number" , false ,gui_panShowDialing);
        gui_txtDialingDefaultNumber=CreateDefaultEditableValueDisplay(170,60,120,20, "Enter telephone numer to dial / accept", gui_panShowDialing);
        // The tooltip's values depend on this box; UpdateContent stores it in bit 0 of byte 78.
        gui_chkExtendedRetries = CreateDefaultCheckBox (27,90,135,20, "Extended Retries",  false, "3 or 6 retries per trap before fallback is used", gui_panShowDialing  ); 
        // Stored in bit 1 of byte 78.
        gui_chkExtendedTimeouts = CreateDefaultCheckBox (27,110, 135,20, "Extended Timeouts",  false, "10s or 30s intercall delay", gui_panShowDialing  ); 
        CreateDefaultValueDescription(170,87,100,20, "Fallback Number" , false ,gui_panShowDialing);
        gui_txtDialingFallbackNumber=CreateDefaultEditableValueDisplay(170,107,120,20, "Enter telephone numer to dial / accept", gui_panShowDialing);
        CreateDefaultValueDescription(20,140,100,20, "Incoming Calls" , false ,gui_panShowDialing);
        v = new Vector<String>();
        v.addElement("Reject Always" ); 
        v.addElement("Accept Always" );
        v.addElement("Accepts only when matching Default or Fallback number" );
        // Its index 0 to 2 is shifted into bits 2 and 3 of byte 70.
        gui_cboIncomingCalls=CreateDefaultComboBox(20,160,270,20, v, "Determine external console access is allowed", gui_panShowDialing);

        // Tabs get indices in the order added: Information 0, Passwords 1, Traps 2, Dialing 3;
        // actionPerformed disables tab 2 by number, so reordering these calls changes which page a
        // Normal Unit loses.
        gui_tbpPane.addTab("Information", gui_panInformation);
        gui_panPasswords.add(gui_panShowPasswords);
        gui_tbpPane.addTab("Passwords", gui_panPasswords);
        gui_tbpPane.addTab("Traps", gui_panTraps);
        gui_panShowDialing.setVisible(false);
        gui_panDialing.add(gui_panShowDialing);
        gui_tbpPane.addTab("Dialing", gui_panDialing);

        MyPanel.add(gui_tbpPane);

    }

    /*
     * function called when the tab is loaded
     */
    public void RefreshContents() 
    {
        // Addressed to the node and slot currently chosen in the configurator; the reply is
        // expected to reach HandleLMMPMessage.
        LmmpMsg msg = new LmmpMsg(this.lmmpConfigurator.destinationNodeId, this.lmmpConfigurator.destinationSlotId);
        msg.setMessageType(18, (byte)0, false); //NMS Message
        msg.setBit8At(0, 32); //read configuration
        // Only byte 0 carries the command, yet a two-byte data field is declared.
        msg.setDataFieldLength(2);
        this.lmmpConfigurator.sendLmmpMessage(msg);
    }

    /*
     * function called when the items on the page need to be updated
     */
    public void UpdateContent() 
    {
        // Reads every widget and packs it into one write message, with offsets matching those
        // HandleLMMPMessage decodes. Example of the status byte: Trap Gateway (index 2) with Auto
        // SLIP and Core V2 checked gives 32 | 2 + 4 + 16 = 54.
        int i, j;
        int k = 0;
        LmmpMsg msg = new LmmpMsg(this.lmmpConfigurator.destinationNodeId, this.lmmpConfigurator.destinationSlotId);
        msg.setMessageType(18, (byte)0, false); //NMS Message
        msg.setBit8At(0, 33); //write configuration

        //status
        i = 32; // bit 5 is always set, bits 0 and 1 hold the operation mode
        // OR is used because the index 0 to 3 fits bits 0 and 1, which the constant 32 leaves
        // clear.
        i |= gui_cboList.getSelectedIndex();
        i += ( gui_chkAutoSlipMode.isSelected() ? 4 : 0 );
        i += ( gui_chkActAsPWServer.isSelected() ? 8 : 0 );
        i += ( gui_chkCoreV2Operation.isSelected() ? 0x10 : 0 ); //bit 4
        msg.setBit8At(2, i);
        
        //strings
        msg.setStringAt(4, 16, gui_txtNickName.getText());
        msg.setStringAt(20, 16, gui_txtContact.getText());
        msg.setStringAt(36, 24, gui_txtLocation.getText());

        //passwords
        if( radioGroup.isSelected(gui_rdbSame.getModel()) )
        {    
            // Only the upper nibble is set, so the bye timer bits are zero and offsets 60 to 65
            // are not written in this branch.
            msg.setBit8At(3, 16); //upper nibble set: same passwords as primary gateway
        }
        else
        {
            // The upper nibble stays zero, which HandleLMMPMessage reads back as individual
            // passwords.
            msg.setBit8At(3, gui_cboByeTimer.getSelectedIndex());
            // The placeholder "*****" is exactly the text HandleLMMPMessage puts in the field;
            // typing "*****" as a real password is treated the same way as no change.
            if( ! gui_txtPassword1.getText().equals("*****") )
            {
                //don't update the password if not changed by the user
                try
                {
                    j = 0;
                    byte[] pw1bytes = gui_txtPassword1.getText().getBytes("US-ASCII"); 
                    for(i = 0; i < pw1bytes.length; i++)
                    {
                        // Each byte is weighted by the square of its 1-based position and the sum
                        // is cut to 16 bits after every step; for "12" that is 1*49 + 4*50 = 249.
                        j += ((i+1)*(i+1))* pw1bytes[i];
                        j = j & 0xffff; 
                    }
                    // Stored in the field so that a later write with the placeholder shown resends
                    // this value.
                    this.pw1value = j;
                }
                catch(Exception e)
                {
                    //do nothing
                }
            }
            // 16-bit checksums sit at offsets 60, 62 and 64, one per access level.
            msg.setBit16At(60, this.pw1value);
            if( ! gui_txtPassword2.getText().equals("*****") )
            {
                //don't update the password if not changed by the user
                try
                {
                    j = 0;
                    byte[] pw2bytes = gui_txtPassword2.getText().getBytes("US-ASCII"); 
                    for(i = 0; i < pw2bytes.length; i++)
                    {
                        j += ((i+1)*(i+1))* pw2bytes[i];
                        j = j & 0xffff; 
                    }
                    this.pw2value = j;
                }
                catch(Exception e)
                {
                    //do nothing
                }
            }
            msg.setBit16At(62, this.pw2value);
            if( ! gui_txtPassword3.getText().equals("*****") )
            {
                //don't update the password if not changed by the user
                try
                {
                    j = 0;
                    byte[] pw3bytes = gui_txtPassword3.getText().getBytes("US-ASCII"); 
                    for(i = 0; i < pw3bytes.length; i++)
                    {
                        j += ((i+1)*(i+1))* pw3bytes[i];
                        j = j & 0xffff; 
                    }
                    this.pw3value = j;
                }
                catch(Exception e)
                {
                    //do nothing
                }
            }
            msg.setBit16At(64, this.pw3value);
        }

        //node id and trap mode
        msg.setBit16At(66, Integer.parseInt(gui_txtLocalNodeId.getText()));
        i = gui_cboTrapMode.getSelectedIndex();
        if( gui_chkSendOnlyMajorTraps.isSelected() )
        {
            // Example: trap mode index 3 with major traps only gives 3 + 8 = 11.
            i += 8; //set bit 3
        }
        msg.setBit8At(68, i);
        msg.setBit8At(69, 255); //never forward smart traps
        
        // Incoming calls fill bits 2 and 3 and i-Bus control starts at bit 4; Accept Always (1)
        // with Half Speed (2) gives 4 | 32 = 36.
        i = gui_cboIncomingCalls.getSelectedIndex() << 2;
        i |= gui_cboiBusControl.getSelectedIndex() * 0x10;
        msg.setBit8At(70, i);

        //alt. primary gateway traps
        msg.setBit16At(72, Integer.parseInt(gui_txtDefaultTrapDestinationNode.getText()));
        msg.setBit8At(74, 255);         //smart not supported
        i = gui_cboDefaultTrapMode.getSelectedIndex();
        // Direct Connection leaves the upper nibble zero; others store index plus 2, so V.25 bis,
        // Hayes AT and X.28 PAD become 3, 4 and 5. NMS mode (1) with Hayes AT gives 1 | (4 << 4) =
        // 65.
        if( gui_cboDialingProcedure.getSelectedIndex() > 0 )
        {
            i |= (gui_cboDialingProcedure.getSelectedIndex()+2) << 4;
        }
        msg.setBit8At(75, i);
        msg.setBit8At(76, 64); //printer width is always 64
        
        // Bit 0 holds extended retries and bit 1 extended timeouts, as HandleLMMPMessage tests
        // them.
        i = gui_chkExtendedRetries.isSelected()? 1 : 0;
        i+= gui_chkExtendedTimeouts.isSelected() ? 2 : 0;
        msg.setBit8At(78, i);
        
        //alt. primary dial
        for(i = 0; i < 9; i++)
        {
            msg.setBit8At(79+i, 255);
        }
        // the unit keeps the number as digits only: spaces, dashes and a plus sign are left out
        gui_txtDialingDefaultNumber.setText(gui_txtDialingDefaultNumber.getText().replaceAll("[^0-9]", ""));
        k = 0;
        // Two digits per byte, first digit in the upper nibble; an odd count pads the last low
        // nibble with 15. Example "12345" gives 0x12, 0x34, 0x5F, with the rest left at 0xFF; the
        // 9-byte limit keeps at most 18 digits and ignores the rest.
        for(i = 0; (i < 9) && (k < gui_txtDialingDefaultNumber.getText().length() ); i++)
        {
            // The regex removed every character except 0 to 9, so parsing one character as a digit
            // cannot fail here.
            j = Integer.parseInt( "" + gui_txtDialingDefaultNumber.getText().charAt(k) ) << 4;
            if( k+1 < gui_txtDialingDefaultNumber.getText().length() )
            {    
                j |= Integer.parseInt( "" + gui_txtDialingDefaultNumber.getText().charAt(k+1) );
            }
            else
            {
                j |= 15; //set the trailing digit to null if necessary
            }
            k += 2;
            msg.setBit8At(79+i, j);
        }
        
        //primary gateway traps
        msg.setBit16At(88, Integer.parseInt(gui_txtFallbackTrapDestinationNode.getText()));
        msg.setBit8At(90, 255);         //smart not supported

        // Unlike byte 75, the fallback mode byte carries no dialing-procedure nibble.
        msg.setBit8At(91, gui_cboFallbackTrapMode.getSelectedIndex());
        msg.setBit8At(92, 64); //printer width is always 64

        //primary dial
        for(i = 0; i < 9; i++)
        {
            msg.setBit8At(95+i, 255);
        }
        // the unit keeps the number as digits only: spaces, dashes and a plus sign are left out
        gui_txtDialingFallbackNumber.setText(gui_txtDialingFallbackNumber.getText().replaceAll("[^0-9]", ""));
        k = 0;
        for(i = 0; (i < 9) && (k < gui_txtDialingFallbackNumber.getText().length())  ; i++)
        {
            j = Integer.parseInt( "" + gui_txtDialingFallbackNumber.getText().charAt(k) ) << 4;
            if( k+1 < gui_txtDialingFallbackNumber.getText().length() )
            {
                j |= Integer.parseInt( "" + gui_txtDialingFallbackNumber.getText().charAt(k+1) );
            }
            else
            {
                j |= 15; //trail the number with nulls
            }
            k+=2;
            msg.setBit8At(95+i, j);
        }

        // The highest offset written is 103, within the 108 bytes (9 + 99) declared here.
        msg.setDataFieldLength(9 + 99);
        this.SendLMMPMessage(msg);
    }

    /*
     * function called by the parent class when LMMP messages are received
     */
    public void HandleLMMPMessage(LmmpMsg msg) 
    {
        // Applies any message of type 18 without checking the command byte, reversing the packing
        // done by UpdateContent field by field.
        int i, j;
        StringBuffer sb; 
        
        /* get only messages with type 0x12 */
        if (msg.getMessageType() != 18) 
        {
            return;
        }

        // Every update below runs while the panel is hidden, so the setVisible(true) at the end
        // must stay reachable for the tab to reappear.
        MyPanel.setVisible(false); // for better looking (prevent scattered repainting)
        
        //status
        gui_cboList.setSelectedIndex(msg.getBit8At(2) & 3);
        i = msg.getBit8At(2);
        gui_chkAutoSlipMode.setSelected( (i & 4) == 4 );
        gui_chkActAsPWServer.setSelected( (i & 8) == 8 );
        gui_chkCoreV2Operation.setSelected( (i & 0x10) == 0x10 );

        //passwords
        gui_cboByeTimer.setSelectedIndex(msg.getBit8At(3) & 3); //only bits 0 and 1 are the password timeout
        // A zero upper nibble selects individual passwords; any other value, such as the 16 that
        // UpdateContent writes, selects the shared ones.
        radioGroup.setSelected(((msg.getBit8At(3) & 0xf0) == 0) ? gui_rdbIndividual.getModel() : gui_rdbSame.getModel(), true);
        
        //strings
        gui_txtNickName.setText(msg.getStringAt(4, 16));
        gui_txtContact.setText(msg.getStringAt(20, 16));
        gui_txtLocation.setText(msg.getStringAt(36, 24));
        
        //the password checksums are kept, but a dummy value is shown to the user
        gui_txtPassword1.setText("*****");
        // The checksums are kept so that a write without edits sends them back unchanged.
        this.pw1value = msg.getBit16At(60); 
        gui_txtPassword2.setText("*****");
        this.pw2value = msg.getBit16At(62); 
        gui_txtPassword3.setText("*****");
        this.pw3value = msg.getBit16At(64); 

        // Shown as decimal text, which UpdateContent parses back with Integer.parseInt.
        gui_txtLocalNodeId.setText(String.valueOf(msg.getBit16At(66)));
        gui_cboTrapMode.setSelectedIndex(msg.getBit8At(68) & 3);
        gui_chkSendOnlyMajorTraps.setSelected( (msg.getBit8At(68) & 8) == 8);
        // Reverses the packing of byte 70: for 36, (36 & 0xC) >> 2 gives incoming calls 1, and (36
        // / 16) & 7 gives i-Bus 2.
        gui_cboIncomingCalls.setSelectedIndex( (msg.getBit8At(70) & 0xc) >> 2);        
        gui_cboiBusControl.setSelectedIndex((msg.getBit8At(70) / 16) & 7);
        
        gui_txtDefaultTrapDestinationNode.setText(String.valueOf(msg.getBit16At(72)));
        gui_cboDefaultTrapMode.setSelectedIndex(msg.getBit8At(75) & 7); //bits 0, 1 and 2
        
        // Reverses the index-plus-2 encoding: nibble 0 stays Direct Connection, and nibble 4
        // becomes 4 - 2 = 2, Hayes AT.
        i = ((msg.getBit8At(75) & 0xf0) >> 4);
        if(i > 0)
        {
            i -= 2;
        }
        gui_cboDialingProcedure.setSelectedIndex(i);
        
        gui_chkExtendedRetries.setSelected((msg.getBit8At(78) & 1) == 1);
        gui_chkExtendedTimeouts.setSelected((msg.getBit8At(78) & 2) == 2 );
        
        sb = new StringBuffer(18);
        
        // Upper nibbles below 15 are appended as digits; a low nibble of 15 ends the number. Bytes
        // 0x12, 0x34, 0x5F give "12345", and an all-255 field gives an empty string.
        for(i = 0; i < 9; i++)
        {
            j = msg.getBit8At(79 + i);
            if( ((j & 0xf0) >> 4) < 15 )
            {    
                sb.append( (j & 0xf0) >> 4);
            }
            if( (j & 0xf) < 15 ) 
            {
                sb.append( j & 0xf);
            }
            else
            {
                break;
            }
        }
        gui_txtDialingDefaultNumber.setText(new String(sb));
        
        gui_txtFallbackTrapDestinationNode.setText(String.valueOf(msg.getBit16At(88)));
        // Takes bits 0 to 2 of byte 91, which UpdateContent fills with the plain fallback mode
        // index.
        gui_cboFallbackTrapMode.setSelectedIndex(msg.getBit8At(91) & 7);
        
        sb = new StringBuffer(18);
        // Same nibble decoding as for the default number, over bytes 95 to 103.
        for(i = 0; i < 9; i++)
        {
            j = msg.getBit8At(95 + i);
            if( ((j & 0xf0) >> 4) < 15 )
            {    
                sb.append( (j & 0xf0) >> 4);
            }
            if( (j & 0xf) < 15 ) 
            {
                sb.append( j & 0xf);
            }
            else
            {
                break;
            }
        }
        gui_txtDialingFallbackNumber.setText(new String(sb));

        MyPanel.setVisible(true); //show changes now
    }

    /*
     * function called by the parent class when actions are performed on the page
     */
    public void actionPerformed(ActionEvent e)
    {
        // Each source is tested with its own if, so one event updates only its own widget group.
        // Mode changes first restore tab 2 and the node id, return to the Information page, and
        // then let the switch take away what a Normal Unit does not use.
        if( e.getSource() == gui_cboList )
        {
            gui_tbpPane.setEnabledAt( 2, true );
            gui_lblLocalNodeId.setVisible( true );
            gui_txtLocalNodeId.setVisible( true );
            gui_tbpPane.setSelectedIndex(0);
            switch( gui_cboList.getSelectedIndex() )
            {
            case 0: //Normal Unit
                gui_tbpPane.setEnabledAt( 2, false );
                gui_lblLocalNodeId.setVisible( false );
                gui_txtLocalNodeId.setVisible( false );
                gui_txtInfoText.setText("Regular module without direct NMS attachment. It communicates network management information via the gateway module(s).");
                break;
            case 1: //Primary Gateway
                gui_txtInfoText.setText("The primary path toward the NMS station. It serves as gateway for all other modules. There can be only one such module per node");
                break;
            case 2: //Trap Gateway
                gui_txtInfoText.setText("This module forwards traps from other modules. The primary gateway implies the trap gateway function.");
                break;
            case 3: //Fallback Gateway
                gui_txtInfoText.setText("A fallback will take place of the primary gateway in case of failure. It learns its identity from the primary automatically.");
                break;
            default:
                break;
            }
        }
        // Only user clicks reach this; ButtonGroup.setSelected in HandleLMMPMessage does not fire
        // action events.
        if( e.getSource() == gui_rdbSame )
        {
            gui_panShowPasswords.setVisible( false );                
        }
        if( e.getSource() == gui_rdbIndividual )
        {
            gui_panShowPasswords.setVisible( true );
        }
        // Everything is shown first and the switch hides by mode: 0 hides all trap widgets, 1
        // hides the fallback row, and 2 and 3 keep all visible.
        if( e.getSource() == gui_cboTrapMode )
        {
            gui_cboDefaultTrapMode.setVisible( true );
            gui_txtDefaultTrapDestinationNode.setVisible( true );
            gui_lblDefaultTrapMode.setVisible( true );
            gui_lblFallbackTrapMode.setVisible( true );
            gui_cboFallbackTrapMode.setVisible( true );
            gui_txtFallbackTrapDestinationNode.setVisible( true );
            gui_chkSendOnlyMajorTraps.setVisible( true );
            switch( gui_cboTrapMode.getSelectedIndex() )
            {
            case 0:
                gui_cboDefaultTrapMode.setVisible( false );
                gui_txtDefaultTrapDestinationNode.setVisible( false );
                gui_lblDefaultTrapMode.setVisible( false );
                gui_lblFallbackTrapMode.setVisible( false );
                gui_cboFallbackTrapMode.setVisible( false );
                gui_txtFallbackTrapDestinationNode.setVisible( false );
                gui_chkSendOnlyMajorTraps.setVisible(false);
                break;
            case 1:
                gui_lblFallbackTrapMode.setVisible( false );
                gui_cboFallbackTrapMode.setVisible( false );
                gui_txtFallbackTrapDestinationNode.setVisible( false );
                break;
            default:
                break;
            }
        }
        // Default and fallback formats must not mix LMMP and ASCII; here the conflict raises a
        // warning and sets the default back to index 0.
        if( e.getSource() == gui_cboDefaultTrapMode )
        {
            switch( gui_cboDefaultTrapMode.getSelectedIndex() )
            {
            case 0: //disable
                gui_txtDefaultTrapDestinationNode.setVisible( false );
                break;
            case 1: //LMMP
                if( gui_cboFallbackTrapMode.getSelectedIndex() == 2) //if fallback is set to ASCII
                {
                    MsgBox.displayBox(GuiApplicationMain.getGuiApplicationMainInstance().getApplicationShell(), 
                            SWT.ICON_WARNING,
                            "Warning",
                            "Default and Fallback trap format must be identical when direct connection is used. " +
                            "If a dialing procedure is specified first, then different settings can be setup. " +
                            "In this case make sure that both dialing destinations are different and the far end accepts the setting");
                    gui_cboDefaultTrapMode.setSelectedIndex(0);
                }
                gui_txtDefaultTrapDestinationNode.setVisible( true );
                break;
            case 2: //ASCII
                gui_txtDefaultTrapDestinationNode.setVisible( false );
                break;
            default:
                break;
            }
        }
        // The same LMMP-versus-ASCII rule from the fallback side: a conflicting choice sets the
        // fallback back to index 0 without a message.
        if( e.getSource() == gui_cboFallbackTrapMode )
        {
            switch( gui_cboFallbackTrapMode.getSelectedIndex() )
            {
            case 0: //disable
                gui_txtFallbackTrapDestinationNode.setVisible( false );
                break;
            case 1: //LMMP
                if( gui_cboDefaultTrapMode.getSelectedIndex() == 2) //if default is set to ASCII
                {
                    gui_cboFallbackTrapMode.setSelectedIndex(0);
                    gui_txtFallbackTrapDestinationNode.setVisible(false);
                }
                gui_txtFallbackTrapDestinationNode.setVisible( true );
                break;
            case 2: //ASCII
                if( gui_cboDefaultTrapMode.getSelectedIndex() == 1) //if default is set to LMMP
                {
                    gui_cboFallbackTrapMode.setSelectedIndex(0);
                }
                gui_txtFallbackTrapDestinationNode.setVisible( false );
                break;
            default:
                break;
            }
        }
        // The number fields are hidden only for index 0, Direct Connection, matching the choice
        // UpdateContent encodes as nibble 0.
        if( e.getSource() == gui_cboDialingProcedure )
        {
            gui_panShowDialing.setVisible( true );
            switch( gui_cboDialingProcedure.getSelectedIndex() )
            {
            case 0:
                gui_panShowDialing.setVisible( false );
                break;
            default:
                break;
            }
        }
        // The button is the only caller of UpdateContent shown here, so nothing is sent until it
        // is pressed.
        if( e.getSource() == gui_btnWriteToUnit )
        {
            this.UpdateContent();
        }
    }

}
