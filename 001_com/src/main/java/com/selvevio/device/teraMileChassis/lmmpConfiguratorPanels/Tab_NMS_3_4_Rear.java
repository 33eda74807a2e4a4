/*
 * Shows a fan status tab, built the same way as the shelf tab. Init embeds the Swing panel in an
 * SWT tab, and GUIInit lays out the status, type and version fields plus ten fan fields.
 * RefreshContents sends the same type-14 request with first data byte 0x21, and HandleLMMPMessage
 * parses the 0x43 and 0xD1 blocks of the reply. The fan fields show pass or fail from status bits
 * and, when the block is long enough, their text is replaced by speed values.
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

public class Tab_NMS_3_4_Rear extends TabItemBase implements ActionListener
{
	JTextPane gui_txtFanStatus,gui_txtFanFailCount, gui_txtFanFailTime;
	/**
	 * Holds up to ten fan displays; iFanCount decides how many of them are visible.
	 */
	JTextPane gui_txtFan[] = new JTextPane[10];
	/**
	 * Set by each 0xD1 block to 10, 5 or 3, or to 0 when bit 0x20 of the first status byte is set.
	 */
	int iFanCount;
	
	JTextPane gui_txtFanType, gui_txtFanVersion;
	
	
	JLabel gui_lblSlaveText;
	
	boolean bSlaveMode;

	@Override
	public void Init(CTabFolder xtabbedPane, LmmpConfigurator txlmmpConfigurator) {
		super.Init(xtabbedPane, txlmmpConfigurator);

		CTabItem ti = new CTabItem(xtabbedPane, SWT.NULL);
		ti.setText("Fan Status");
		ti.setData("object",this);
		
		Composite composite = new Composite(xtabbedPane, SWT.EMBEDDED | SWT.NO_BACKGROUND);
		Frame frame = SWT_AWT.new_Frame(composite);
		JApplet applet = new JApplet();
		applet.setFocusCycleRoot(false);

		MyPanel.setPreferredSize(new Dimension(595, 385));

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
				


		try {
			GUIInit();
		} catch(Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
		}	
		
	}


	@Override
	public void GUIInit() throws Exception
	{

		MyPanel.setLayout(null);

		CreateDefaultValueDescription(30, 30, 100, 20, "Fan Status:", false, MyPanel);
		gui_txtFanStatus = CreateDefaultValueDisplay(130, 30, 100, 20, null, MyPanel);
		CreateDefaultValueDescription(30, 60, 100, 20, "Fan Fail Count:", false, MyPanel);
		gui_txtFanFailCount = CreateDefaultValueDisplay(130, 60, 100, 20, null, MyPanel);
		CreateDefaultValueDescription(30, 90, 100, 20, "Fan Failed Time:", false, MyPanel);
		gui_txtFanFailTime = CreateDefaultValueDisplay(130, 90, 100, 20, null, MyPanel);
		
		gui_lblSlaveText = CreateDefaultValueDescription(30, 130, 150, 30,"Slave Unit! --- Open Master for status info!", false, MyPanel);
		gui_lblSlaveText.setVisible(false);
		

		CreateDefaultFrame(30, 130, 370, 150, "Fan Status and rpm", MyPanel);
		CreateDefaultFrame(50, 130, 90, 50, null, MyPanel);

		// xofs starts at -70 so the first fan lands at x=50. Fans 0 to 4 form a row at y=200
		// spaced 70 pixels apart, and fan 5 resets x to 50 to start a second row at y=240.
		int xofs=-70,yofs=0,i;
		for(i=0;i<10;i++)
		{
			xofs+=70;
			if(i==5)
			{
				xofs=0;
				yofs=40;
			}
			gui_txtFan[i] = CreateDefaultValueDisplay(50+xofs, 200+yofs, 50, 20, null, MyPanel);
		}

		
		CreateDefaultValueDescription(30, 300, 100, 20, "Fan Type:", false, MyPanel);
		gui_txtFanType = CreateDefaultValueDisplay(130, 300, 100, 20, null, MyPanel);
		
		CreateDefaultValueDescription(30, 330, 100, 20, "Fan Version:", false, MyPanel);
		gui_txtFanVersion = CreateDefaultValueDisplay(130, 330, 100, 20, null, MyPanel);
	}

	@Override
	public void RefreshContents() {
		LmmpMsg myLmmpMsg = new LmmpMsg(lmmpConfigurator.destinationNodeId, lmmpConfigurator.destinationSlotId);

		myLmmpMsg.setMessageType(14, 0, false);
		myLmmpMsg.setBit8At(0, 0x21);
		myLmmpMsg.setDataFieldLength(2);

		SendLMMPMessage(myLmmpMsg);
		
	}

	@Override
	public void UpdateContent() {

	}


	public void actionPerformed(ActionEvent arg0) 
	{
	}
	
	public void HandleLMMPMessage(LmmpMsg msgRecv)
	{
		if( msgRecv.getMessageType() !=14 )
			return;
		
		if( msgRecv.getBit8At(0) != 2 )
			return;
		
		int pos = 2;
		int iBlockCount = msgRecv.getBit8At(1);
		
		
		// Blocks are laid out as a tag, a length and then the payload; pos moves on by 2 plus the
		// length after each block.
		while( iBlockCount > 0 )
		{
			if( msgRecv.getBit8At(pos) == 0x43 )
			{
				bSlaveMode = (msgRecv.getBit8At(pos+16) & 0x80)==0;

				int curByte = msgRecv.getBit8At(pos+13);
				// Bits 2 and 3 of byte 13 give a code from 0 to 3; for example, 0x08 gives 0x08/4
				// = 2, shown as Failed in red.
				DecodeStatusCode((curByte&0x0C)/4,gui_txtFanStatus);
			}

			
			if( msgRecv.getBit8At(pos) == 0xD1 )
			{
				// This is the payload length; when it is above 5, the block also carries per-fan
				// bytes at offsets 7 to 16.
				int len = msgRecv.getBit8At(pos + 1);

				if( msgRecv.getBit8At(pos + 2) == 2)
					gui_txtFanType.setText("FCA-2");
				else gui_txtFanType.setText("#" + msgRecv.getBit8At(pos + 2));
				gui_txtFanVersion.setText(msgRecv.getBit8At(pos + 3)+"");

				int stat1 = msgRecv.getBit8At(pos+5);
				int stat2 = msgRecv.getBit8At(pos+6);
				int curByte = msgRecv.getBit8At(pos+4);
				// Byte 4 selects the fan count: 0 gives 10, 1 gives 5, and any other value gives
				// 3.
				if(curByte==0)
					iFanCount=10;
				else if(curByte==1)
					iFanCount=5;
				else iFanCount=3;
				if( (stat1&0x20)==0x20)
					iFanCount=0;

				int mask =1;
				int stat = stat1;
				int i;
				// Fans 0 to 4 test bits 0 to 4 of stat1, and fans 5 to 9 test bits 0 to 4 of
				// stat2, because mask resets to 1 at i==5. A set bit shows Fail! on red. Hidden
				// fans are still updated.
				for(i=0;i<10;i++)
				{
					gui_txtFan[i].setVisible(i<iFanCount);
					if(i==5)
					{
						stat=stat2;
						mask=1;
					}
					if( (stat & mask) ==mask )
					{
						gui_txtFan[i].setBackground(Color.RED);
						gui_txtFan[i].setText("Fail!");
					}
					else
					{
						gui_txtFan[i].setBackground(Color.GREEN);
						gui_txtFan[i].setText("OK");
					}
					mask *=2;
				}
				
				// Each fan's text is replaced by its byte times 15, so 200 shows as 3000, while
				// the red or green background from the bit test stays.
				if(len >5)
				{
					for(i=0;i<10;i++)
					{
						gui_txtFan[i].setText(msgRecv.getBit8At(pos + 7+i) * 15 + "");
					}
				}
			}


			/* increase to next element-inside block */
			pos += 2 + (msgRecv.getBit8At(pos + 1));
			iBlockCount--;
		}
			
	}
	
	
	/**
	 * Maps a status code to text and a background colour on the target field; any value outside 0
	 * to 3 shows ??? on light grey.
	 */
	private void DecodeStatusCode(int stat,JTextPane target)
	{
		Color thisColor;
		String txt;
		switch(stat)
		{
		case 0:
			txt="OK";
			thisColor=Color.GREEN;
			break;
		case 1:
			txt="Degraded";
			thisColor=Color.YELLOW;
			break;
		case 2:
			txt="Failed";
			thisColor=Color.RED;
			break;
		case 3:
			txt="N/A / Missing";
			thisColor=Color.YELLOW;
			break;
		default:
			txt="???";
			thisColor=Color.lightGray;
			break;
		}
		target.setText(txt);
		target.setBackground( thisColor );		
	}

	
}
