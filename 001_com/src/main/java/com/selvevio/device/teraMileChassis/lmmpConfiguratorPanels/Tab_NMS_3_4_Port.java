/*
 * Shows a shelf status tab. Init embeds a Swing panel inside an SWT tab, and GUIInit lays out the
 * alarm, relay and controller fields on it. RefreshContents sends a type-14 request whose first
 * data byte is 0x21, and HandleLMMPMessage walks the blocks of the type-14 reply to fill those
 * fields. The widget fields are null until GUIInit runs, so a reply can only be shown after Init
 * has completed.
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

import javax.swing.JApplet;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

import org.eclipse.swt.SWT;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Composite;

public class Tab_NMS_3_4_Port extends TabItemBase implements ActionListener
{
	/**
	 * Four alarm indicators, each showing On or Off and a colour taken from one bit of the same
	 * status byte.
	 */
	JTextPane gui_txtAlertGreen,gui_txtAlertYellow,gui_txtAlertOrange,gui_txtAlertRed;
	/**
	 * Index i shows relay input or output i, driven by bit i of its status byte.
	 */
	JTextPane gui_txtInputs[] = new JTextPane[4];
	JTextPane gui_txtOutputs[] = new JTextPane[4];
	
	JTextPane gui_txtSacType;
	JTextPane gui_txtSacVersion;
	JTextPane gui_txtShelfType;
	
	JLabel gui_lblSlaveText;
	
	/**
	 * True when the last 0x43 block had bit 0x80 of its byte at offset 16 clear; Init starts it as
	 * true.
	 */
	boolean bSlaveMode;
	
	public void Init(CTabFolder xtabbedPane, LmmpConfigurator txlmmpConfigurator)
	{
		super.Init(xtabbedPane, txlmmpConfigurator);

		CTabItem ti = new CTabItem(xtabbedPane, SWT.NULL);
		ti.setText("Shelf Status");
		ti.setData("object",this);
		
		// SWT.EMBEDDED is what lets SWT_AWT create an AWT Frame inside this composite, and that
		// frame hosts the Swing panel.
		Composite composite = new Composite(xtabbedPane, SWT.EMBEDDED | SWT.NO_BACKGROUND);
		Frame frame = SWT_AWT.new_Frame(composite);
		JApplet applet = new JApplet();
		applet.setFocusCycleRoot(false);

		MyPanel.setPreferredSize(new Dimension(500, 190));

		JScrollPane jScrollPane = new JScrollPane(MyPanel);
		jScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		jScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);

		jScrollPane.getViewport().add(MyPanel, null);
		applet.getContentPane().add(jScrollPane, BorderLayout.CENTER);

		frame.add(applet);
		frame.pack();
		frame.setVisible(true);
		// Finally set our composite as
		// the control of the tab so that Swing can use the composite
		ti.setControl(composite);
		
		bSlaveMode=true;
				


		// A GUIInit failure is only logged, so the tab still appears but some widget fields may
		// stay null.
		try {
			GUIInit();
		} catch(Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
		}		
	}	
	
	
	public void GUIInit() throws Exception
	{

		// With a null layout, every widget keeps the absolute coordinates given below, inside the
		// 500x190 preferred size set in Init.
		MyPanel.setLayout(null);
		
		
		
		CreateDefaultFrame(30, 30, 250, 50, "Shelf alarm status", MyPanel);

		CreateDefaultFrame(300, 30, 90, 150, "Relay Inputs", MyPanel);
		CreateDefaultFrame(400, 30, 90, 150, "Relay Outputs", MyPanel);

		gui_txtAlertGreen = CreateDefaultValueDisplay(50, 50, 50, 20, null, MyPanel);
		gui_txtAlertYellow = CreateDefaultValueDisplay(105, 50, 50, 20, null, MyPanel);
		gui_txtAlertOrange = CreateDefaultValueDisplay(160, 50, 50, 20, null, MyPanel);
		gui_txtAlertRed = CreateDefaultValueDisplay(215, 50, 50, 20, null, MyPanel);

		
		CreateDefaultValueDescription(30, 100, 150, 20, "Shelf Controller Type:", false, MyPanel);
		gui_txtSacType = CreateDefaultValueDisplay(180, 100, 100, 20, null, MyPanel);
		CreateDefaultValueDescription(30, 130, 150, 20, "Shelf Controller Version:", false, MyPanel);
		gui_txtSacVersion = CreateDefaultValueDisplay(180, 130, 100, 20, null, MyPanel);
		CreateDefaultValueDescription(30, 160, 150, 20, "Shelf Type:", false, MyPanel);
		gui_txtShelfType = CreateDefaultValueDisplay(180, 160, 100, 20, null, MyPanel);
		// Sits at the same position as the version row and stays hidden until a reply marks the
		// unit as a slave.
		gui_lblSlaveText = CreateDefaultValueDescription(30, 130, 150, 30,"Slave Unit! --- Open Master for status info!", false, MyPanel);
		gui_lblSlaveText.setVisible(false);

		int xofs =320, yofs=50;
		
		// yofs is raised before each use, so the rows land at y = 75, 100, 125 and 150; outputs
		// sit 100 pixels to the right of inputs, at x 320 and 420.
		for(int i=0;i<4;i++)
		{
			yofs+=25;
			gui_txtInputs[i] = CreateDefaultValueDisplay(xofs, yofs, 50, 20, null, MyPanel);
			gui_txtOutputs[i] = CreateDefaultValueDisplay(100+xofs, yofs, 50, 20, null, MyPanel);
		}

	}
	
	public void RefreshContents() 
	{
		LmmpMsg myLmmpMsg = new LmmpMsg(lmmpConfigurator.destinationNodeId, lmmpConfigurator.destinationSlotId);
		
		// The request carries two data bytes, the first being 0x21; the reply arrives separately
		// through HandleLMMPMessage.
		myLmmpMsg.setMessageType(14, 0, false);
		myLmmpMsg.setBit8At(0, 0x21);
		myLmmpMsg.setDataFieldLength(2);
		
		SendLMMPMessage(myLmmpMsg);
	}
	
	public void UpdateContent() 
	{
	}
	
	
	public void actionPerformed(ActionEvent arg0) 
	{
	}
	
	
	public void HandleLMMPMessage(LmmpMsg msgRecv)
	{
		if( msgRecv.getMessageType() !=14 )
			return;
		
		// Only replies whose first data byte is 2 are parsed; byte 1 holds the block count, and
		// blocks start at offset 2.
		if( msgRecv.getBit8At(0) != 2 )
			return;
		
		int pos = 2;
		int iBlockCount = msgRecv.getBit8At(1);
		
		
		// Each block is a tag byte, a length byte, then that many payload bytes, and pos moves on
		// by 2 plus the length; for example, a block at offset 2 with length 6 moves pos to 10.
		// Blocks with other tags are skipped.
		while( iBlockCount > 0 )
		{
			if( msgRecv.getBit8At(pos) == 0x43 )
			{
				bSlaveMode = (msgRecv.getBit8At(pos+16) & 0x80)==0;
				gui_lblSlaveText.setVisible(bSlaveMode);
				int curByte = msgRecv.getBit8At(pos+13);
				// The low two bits of byte 13 choose the shelf type: both clear gives the 3HU
				// text, and any other value gives the 4HU text.
				if( (curByte&3) == 0 )
					gui_txtShelfType.setText("3HU Wave/FiberPilot");
				else gui_txtShelfType.setText("4HU MSP1400");
			
			}

			if( msgRecv.getBit8At(pos) == 0xC9 )
			{
				// A 0xC9 block whose length is not 6 ends parsing for this block and for every
				// later one.
				if( msgRecv.getBit8At(pos + 1) != 6)
					return;

				if( msgRecv.getBit8At(pos + 2) == 1)
					gui_txtSacType.setText("SAC-1");
				else gui_txtSacType.setText("");

				// The version is shown as the plain decimal value of the byte.
				gui_txtSacVersion.setText(msgRecv.getBit8At(pos + 3)+"");

				int mask =1;
				// mask steps through 1, 2, 4 and 8; for example, an input byte of 0x05 shows
				// inputs 0 and 2 as On and inputs 1 and 3 as Off.
				for(int i=0;i<4;i++)
				{
					if( (msgRecv.getBit8At(pos+6) & mask) ==mask )
						gui_txtInputs[i].setText("On");
					else gui_txtInputs[i].setText("Off");

					if( (msgRecv.getBit8At(pos+5) & mask) ==mask )
						gui_txtOutputs[i].setText("On");
					else gui_txtOutputs[i].setText("Off");
					mask *=2;
				}

				// Bits 0 to 3 of byte 4 drive green, yellow, orange and red in turn; a clear bit
				// shows Off on light grey.
				int curByte = msgRecv.getBit8At(pos+4);
				if( (curByte&1) ==1 )
				{
					gui_txtAlertGreen.setText("On");
					gui_txtAlertGreen.setBackground(Color.GREEN);
				} else
				{
					gui_txtAlertGreen.setText("Off");
					gui_txtAlertGreen.setBackground( Color.lightGray );
				}
				if( (curByte&2) ==2 )
				{
					gui_txtAlertYellow.setText("On");
					gui_txtAlertYellow.setBackground(Color.YELLOW);
				} else
				{
					gui_txtAlertYellow.setText("Off");
					gui_txtAlertYellow.setBackground( Color.lightGray );
				}
			
				if( (curByte&4) ==4 )
				{
					gui_txtAlertOrange.setText("On");
					gui_txtAlertOrange.setBackground(Color.ORANGE);
				} else
				{
					gui_txtAlertOrange.setText("Off");
					gui_txtAlertOrange.setBackground( Color.lightGray );
				}
				if( (curByte&8) ==8 )
				{
					gui_txtAlertRed.setText("On");
					gui_txtAlertRed.setBackground(Color.RED);
				} else
				{
					gui_txtAlertRed.setText("Off");
					gui_txtAlertRed.setBackground( Color.lightGray );
				}
			}

			/* increase to next element-inside block */
			pos += 2 + (msgRecv.getBit8At(pos + 1));
			iBlockCount--;
		}
			
	}

}
