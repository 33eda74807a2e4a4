/*
 * Builds a front-view tab for an eight-port module inside an SWT tab folder, embedding a Swing
 * panel through the SWT_AWT bridge, and keeps it in step with LMMP messages. Init creates the tab
 * and, through GUIInit, all widgets once. RefreshContents sends a status request, and
 * HandleLMMPMessage turns a type 0x0e message into power-supply texts and per-port LEDs and status
 * fields. It then shows or hides ports 5 to 8 and the write-panel controls according to hardware
 * features read through the configurator. A type 0x0f message only triggers a new request, and the
 * Write Panel button sends the typed text to the module as a type 28 message.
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
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;

import org.eclipse.swt.SWT;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Composite;

public class Tab_LCWDM_1_Front extends TabItemBase implements ActionListener
{
	/**
	 * Index i of each of these eight-entry arrays belongs to front port i+1; HandleLMMPMessage
	 * dereferences all five arrays, so GUIInit must have filled them before any message is
	 * handled.
	 */
	JPanel[]		gui_panPort = new JPanel[8];
	LED[]			gui_ledPortAppl = new LED[8];
	LED[]			gui_ledPortLink = new LED[8];
	JTextPane[]		gui_txtPortApplStatus = new JTextPane[8];
	JTextPane[]		gui_txtPortLinkStatus = new JTextPane[8];
	JPanel			gui_panTopPowerSupply;
	JTextPane		gui_txtTopPowerSupply;
	JPanel			gui_panBottomPowerSupply;
	JTextPane		gui_txtBottomPowerSupply;
	
	JButton			gui_btnWritePanel;
	JTextPane		gui_txtWritePanel;
	JTextPane		gui_txtSparePartMode;
	
	JLabel			gui_pan4Port;
	
	public void Init(CTabFolder tabbedPane, LmmpConfigurator mySEElet)
	{
		super.Init(tabbedPane, mySEElet);
		
		CTabItem ti = new CTabItem(tabbedPane, SWT.NULL);
		ti.setText("Front View");
        ti.setData("object", this);
        
        // SWT_AWT.new_Frame only accepts a composite created with SWT.EMBEDDED, which is why that
        // style is set here.
        Composite composite = new Composite(tabbedPane, SWT.EMBEDDED | SWT.NO_BACKGROUND );
      
        Frame frame = SWT_AWT.new_Frame(composite);
        
        JApplet applet = new JApplet();
        applet.setFocusCycleRoot(false);
        
        frame.add(applet);
        frame.pack();
        frame.setVisible( true );
        
        // MyPanel, inherited from TabItemBase, is the parent of every widget GUIInit adds, so
        // placing it in the applet makes them all appear in the tab.
        applet.getContentPane().add(MyPanel);
        
        ti.setControl(composite);
        
        // Any exception from GUIInit is logged and swallowed, leaving the tab in place with
        // whatever widgets were built before it.
        try
        {
        	GUIInit();
        }
        catch(Exception e)
        {
        	NmpLogManager.getLogManager().debugLog(e);
        }
	}
	
	public void GUIInit() throws Exception
	{
		// Untitled frame spanning x 220 to 420, exactly the columns of ports 5 to 8;
		// HandleLMMPMessage shows it whenever those ports are hidden.
		gui_pan4Port = CreateDefaultFrame(220,40,200, 100, null, MyPanel);
		gui_pan4Port.setBorder(null);
		gui_pan4Port.setOpaque(true);
		
		CreateDefaultFrame(10,15, 530, 200, "Front View", MyPanel);
		
		// Ports are placed left to right 50 pixels apart: port 1 at x 20 and port 8 at 20 + 7*50 =
		// 370, so the last column ends at 420, where the power-supply panels start.
		int xloc = 20;
		for(int i=0; i<8; i++)
		{
			gui_panPort[i] = CreateDefaultPanel(xloc, 40, 50,100, null, MyPanel);
			gui_panPort[i].add(CreateDefaultFrame(0,0,45,40, "Port "+(i+1), MyPanel));
			
			// Both LEDs start off; the first follows the user status byte of a port block and the
			// second the link status byte.
			gui_ledPortAppl[i] = CreateDefaultLED(10,20,10,10, Color.green, 500, false, null,gui_panPort[i]);
			gui_ledPortLink[i] = CreateDefaultLED(25,20,10,10, Color.green, 500, false, null,gui_panPort[i]);

			CreateDefaultValueDescription(0,40,45,10, "Link:", false, gui_panPort[i]);

			gui_txtPortLinkStatus[i] = CreateDefaultValueDisplay(0,50,45,20, null, gui_panPort[i]);

			CreateDefaultValueDescription(0,70,45,10, "User:", false, gui_panPort[i]);
			gui_txtPortApplStatus[i] = CreateDefaultValueDisplay(0,80,45,20, null, gui_panPort[i]);
			
			xloc += 50;
		}
		

		gui_panTopPowerSupply = CreateDefaultPanel(420, 40, 115, 50, null, MyPanel);			
		gui_panTopPowerSupply.add(CreateDefaultFrame(0,0,110,50, "Top Power Supply", MyPanel));
		gui_txtTopPowerSupply 	= CreateDefaultValueDisplay(10,20,90,20, null, gui_panTopPowerSupply);

		gui_panBottomPowerSupply = CreateDefaultPanel(420, 90, 115, 50, null, MyPanel);			
		gui_panBottomPowerSupply.add(CreateDefaultFrame(0,0,110,50, "Bottom Power Supply", MyPanel));
		gui_txtBottomPowerSupply 	= CreateDefaultValueDisplay(10,20,90,20, null, gui_panBottomPowerSupply);
		
		gui_txtSparePartMode = CreateDefaultValueDisplay(190, 190, 310,20, "Module is in Sparepart Mode, no alarms are sent.", MyPanel);
		gui_txtSparePartMode.setText("                                     Sparepart Mode");
		gui_txtSparePartMode.setBackground(Color.gray);
		gui_txtSparePartMode.setVisible(false);
		
		// The text field above the button supplies the string that actionPerformed sends once this
		// class is registered as the button's listener.
		gui_btnWritePanel = CreateDefaultButton(20,185,100,20, "Write Panel",false,"Set the text of the display", MyPanel);
		gui_txtWritePanel = CreateDefaultEditableValueDisplay(20,150,100,20, "Enter the text you want to display", MyPanel);
		
		gui_btnWritePanel.addActionListener(this);
	}
	public void RefreshContents()
	{
		// Type 14 request addressed to the configurator's destination node and slot, with data
		// byte 0 set to 33 and two data bytes; it is sent again whenever a type 0x0f message
		// arrives.
		LmmpMsg msg = new LmmpMsg(lmmpConfigurator.destinationNodeId,lmmpConfigurator.destinationSlotId);
		msg.setMessageType(14, 0, false);
		msg.setBit8At(0, 33);
		msg.setDataFieldLength(2);
		SendLMMPMessage(msg);
	}
	
	public void HandleLMMPMessage(LmmpMsg msg)
	{
		// A type 0x0f message is not decoded at all; it only makes the tab ask for fresh status.
		if(msg.getMessageType() == 0x0f)
		{
			RefreshContents();
			return;
		}
		
		if(msg.getMessageType() != 0x0e)
			return;
		
		// Both supplies default to OK so a clear bit leaves them green; in data byte 12, bit 0x02
		// marks the top supply failed and 0x04 the bottom one, so a byte of 0x06 turns both red.
		gui_txtTopPowerSupply.setText("OK");
		gui_txtTopPowerSupply.setBackground(Color.green);

		gui_txtBottomPowerSupply.setText("OK");
		gui_txtBottomPowerSupply.setBackground(Color.green);

		if((msg.getBit8At(12) & 0x02) == 0x02)
		{
			gui_txtTopPowerSupply.setText("Fail");
			gui_txtTopPowerSupply.setBackground(Color.red);
		}
		if((msg.getBit8At(12) & 0x04) == 0x04)
		{
			gui_txtBottomPowerSupply.setText("Fail");
			gui_txtBottomPowerSupply.setBackground(Color.red);
		}
		
		
		{
			
			// Every port is first reset to Disabled with its LEDs off, so ports the message does
			// not cover keep that state instead of old values.
			for(int curPort=0; curPort<8; curPort++)
			{
				String curPortText = "Disabled";
				Color curPortColor = Color.gray;
				gui_ledPortAppl[curPort].setState(false);
				gui_ledPortLink[curPort].setState(false);
				gui_txtPortApplStatus[curPort].setText(curPortText);
				gui_txtPortApplStatus[curPort].setBackground(curPortColor);
				gui_txtPortLinkStatus[curPort].setText(curPortText);
				gui_txtPortLinkStatus[curPort].setBackground(curPortColor);
			}			
			
			// Data byte 1 minus one is the number of 12-byte port blocks read, block k starting at
			// 21 + 12*k, with the user status at +2 and the link status at +3. Example: a byte 1
			// of 5 reads ports 1 to 4, and port 3 (k = 2) uses bytes 47 and 48.
			for(int curPort=0; curPort<msg.getBit8At(1)-1; curPort++)
			{
				int ofs = 21 + curPort * 12;
	
				for(int i=0; i<2; i++)
				{
					int curByte = msg.getBit8At(ofs + 2 + i);
					boolean curPortBlink = false;
					String curPortText;
					Color curPortColor; 
					
					if(i == 0)
					{
						gui_ledPortAppl[curPort].setState(false);
						gui_ledPortAppl[curPort].setBlinkEnabled(false);
					}
					else
					{
						gui_ledPortLink[curPort].setState(false);
						gui_ledPortLink[curPort].setBlinkEnabled(false);
					}
	
					// Bits are tested in the order 0x80, 0x40, 0x02, 0x10 and the first set bit
					// decides the text, so 0x12 reads as No Input rather than No Sync; only a byte
					// with none of these four bits gives OK and lights the LED.
					if((curByte & 0x80) == 0x80)
					{
						curPortText = "Disabled";
						curPortColor = Color.gray;
					}
					else if((curByte & 0x40) == 0x40)
					{
						curPortText = "No SFP";
						curPortColor = Color.blue;
					}
					else if((curByte & 0x02) == 0x02)
					{
						curPortText = "No Input";
						curPortColor = Color.red;
					}
					else if((curByte & 0x10) == 0x10)
					{
						// Only No Sync enables blinking; every other state leaves the LED steady
						// because blinking was cleared at the start of this pass.
						curPortText = "No Sync";
						curPortColor = Color.magenta;
						curPortBlink = true;
					}
					else
					{
						curPortText = "OK";
						curPortColor = Color.green;
						if(i == 0)
							gui_ledPortAppl[curPort].setState(true);
						else
							gui_ledPortLink[curPort].setState(true);
					}
					
					if(i == 0)
					{
						gui_txtPortApplStatus[curPort].setText(curPortText);
						gui_txtPortApplStatus[curPort].setBackground( curPortColor);
						gui_ledPortAppl[curPort].setBlinkEnabled(curPortBlink);
					}
					else
					{
						gui_txtPortLinkStatus[curPort].setText( curPortText);
						gui_txtPortLinkStatus[curPort].setBackground( curPortColor);
						gui_ledPortLink[curPort].setBlinkEnabled(curPortBlink);
					}
				}
			}
			
			// A value of hasHWFeature(1) below 1 hides the LEDs and status fields of ports 5 to 8
			// and shows the cover frame; otherwise they are shown again, so the layout follows
			// each message.
			int fourPort = lmmpConfigurator.tabHWInfo.hasHWFeature(1);
			if(fourPort < 1) 
			{
				for(int curPort=4; curPort<8; curPort++)
				{
					gui_ledPortAppl[curPort].setVisible(false);
					gui_ledPortLink[curPort].setVisible(false);
					gui_txtPortApplStatus[curPort].setVisible(false);
					gui_txtPortLinkStatus[curPort].setVisible(false);
				}
				gui_pan4Port.setVisible(true);
			}
			else
			{
				for(int curPort=4; curPort<8; curPort++)
				{
					gui_ledPortAppl[curPort].setVisible(true);
					gui_ledPortLink[curPort].setVisible(true);
					gui_txtPortApplStatus[curPort].setVisible(true);
					gui_txtPortLinkStatus[curPort].setVisible(true);
				}
				gui_pan4Port.setVisible(false);
			}
	
			// The Write Panel button and its text field are shown only while hardware feature 2 is
			// below 1.
			int isPremium = lmmpConfigurator.tabHWInfo.hasHWFeature(2);
			if(isPremium < 1)
			{
				gui_btnWritePanel.setVisible(true);
				gui_txtWritePanel.setVisible(true);
			}
			else
			{
				gui_btnWritePanel.setVisible(false);
				gui_txtWritePanel.setVisible(false);
			}
			
			MyPanel.repaint();
		}		
	}

	public void actionPerformed(ActionEvent e)
	{
		if(e.getSource() == gui_btnWritePanel)
		{
			// An empty text sends nothing.
			if(gui_txtWritePanel.getText().length() < 1) return;
			
			// Type 28 message with data bytes 0 and 1 set to 1 and 0x10 and the text from byte 2,
			// at most 28 characters; the data length is 3 plus the text length capped at 28, so
			// "HELLO" gives 8 and a 40-character text gives 31.
			LmmpMsg msg = new LmmpMsg(lmmpConfigurator.destinationNodeId,lmmpConfigurator.destinationSlotId);
			msg.setMessageType(28, 0, false);
			msg.setBit8At(0, 1);
			msg.setBit8At(1, 0x10);
			msg.setStringAt(2, 28, gui_txtWritePanel.getText());
			msg.setDataFieldLength(3 + (gui_txtWritePanel.getText().length() < 28 ? gui_txtWritePanel.getText().length(): 28));
			SendLMMPMessage(msg);
		}
	}	
}
