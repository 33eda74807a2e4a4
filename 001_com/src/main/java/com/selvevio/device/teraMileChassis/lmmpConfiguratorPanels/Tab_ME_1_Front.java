/*
 * Shows overall module and power-supply status in an SWT tab that embeds a Swing panel through the
 * SWT_AWT bridge. Init builds the tab and calls GUIInit for the widgets. RefreshContents sends a
 * status request, and HandleLMMPMessage walks the block list of a type 0x0e message whose first
 * data byte is 0x02, filling the fields from a 0x41 block. The Reset Statistics button sends a
 * type 14 message with data byte 35.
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
import javax.swing.JTextPane;

import org.eclipse.swt.SWT;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Composite;

public class Tab_ME_1_Front extends TabItemBase implements ActionListener
{
	JTextPane		gui_txtRunningSince;
	JTextPane		gui_txtRunningSinceStatusReset;
	JTextPane		gui_txtTemperature;
	JTextPane		gui_txtCPLDVersion;

	JTextPane		gui_txtPower1Status;
	JTextPane		gui_txtPower1FailCount;
	JTextPane		gui_txtPower1FailTime;
	JTextPane		gui_txtPower2Status;
	JTextPane		gui_txtPower2FailCount;
	JTextPane		gui_txtPower2FailTime;
	
	JButton			gui_btnResetStatistics;
	
	public void Init(CTabFolder tabbedPane, LmmpConfigurator mySEElet)
	{
		super.Init(tabbedPane, mySEElet);
		
		CTabItem ti = new CTabItem(tabbedPane, SWT.NULL);
		ti.setText("Module & Power Status");
        ti.setData("object", this);
        
        Composite composite = new Composite(tabbedPane, SWT.EMBEDDED | SWT.NO_BACKGROUND );
      
        Frame frame = SWT_AWT.new_Frame(composite);
        
        JApplet applet = new JApplet();
        applet.setFocusCycleRoot(false);
        
        frame.add(applet);
        frame.pack();
        frame.setVisible( true );
        
        applet.getContentPane().add(MyPanel);
        
        ti.setControl(composite);
        
        // Exceptions from GUIInit are logged and swallowed, so the tab is kept even if some
        // widgets were not created.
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
		// A null layout makes every coordinate passed to the Create helpers an absolute pixel
		// position inside MyPanel.
		MyPanel.setLayout(null);
		
		CreateDefaultFrame(10, 10, 510, 100, "Overall Module Status", MyPanel);
		
		CreateDefaultFrame(270, 120, 250, 260, "Power Supply Status", MyPanel);

		CreateDefaultValueDescription(20,  40,  100, 20, "Unit running since:", false, MyPanel);
		gui_txtRunningSince = CreateDefaultValueDisplay(120,  40,  100, 20, null, MyPanel);

		CreateDefaultValueDescription(20,  60,  100, 20, "CPLD Version:", false, MyPanel);
		gui_txtCPLDVersion = CreateDefaultValueDisplay(120,  60,  100, 20, null, MyPanel);
		
		CreateDefaultValueDescription(240,  40,  100, 20, "..Since status reset:", false, MyPanel);
		gui_txtRunningSinceStatusReset = CreateDefaultValueDisplay(340,  40,  100, 20, null, MyPanel);

		CreateDefaultValueDescription(280, 150, 150, 20, "Power Supply 1 (Left)", false, MyPanel);
		CreateDefaultValueDescription(290, 170, 100, 20, "Current Status:", false, MyPanel);
		gui_txtPower1Status = CreateDefaultValueDisplay(390, 170, 100, 20, null, MyPanel);
		CreateDefaultValueDescription(290, 200, 100, 20, "Fail Count:", false, MyPanel);
		gui_txtPower1FailCount = CreateDefaultValueDisplay(390, 200, 100, 20, null, MyPanel);
		CreateDefaultValueDescription(290, 230, 100, 20, "Failed Time:", false, MyPanel);
		gui_txtPower1FailTime = CreateDefaultValueDisplay(390, 230, 100, 20, null, MyPanel);

		CreateDefaultValueDescription(280, 250, 150, 20, "Power Supply 2 (Right)", false, MyPanel);
		CreateDefaultValueDescription(290, 270, 100, 20, "Current Status:", false, MyPanel);
		gui_txtPower2Status = CreateDefaultValueDisplay(390, 270, 100, 20, null, MyPanel);
		CreateDefaultValueDescription(290, 300, 100, 20, "Fail Count:", false, MyPanel);
		gui_txtPower2FailCount = CreateDefaultValueDisplay(390, 300, 100, 20, null, MyPanel);
		CreateDefaultValueDescription(290, 330, 100, 20, "Failed Time:", false, MyPanel);
		gui_txtPower2FailTime = CreateDefaultValueDisplay(390, 330, 100, 20, null, MyPanel);
		
		// The button sits inside the Overall Module Status frame, below the since-reset display,
		// and this class handles its clicks.
		gui_btnResetStatistics = CreateDefaultButton(265, 73, 150, 30, "Reset Statistics", false, "Reset Statistics counters", MyPanel);
		
		gui_btnResetStatistics.addActionListener(this);
	}
	public void RefreshContents()
	{
		// Type 14 request with data byte 0 set to 33 and two data bytes, addressed to the
		// configurator's destination node and slot.
		LmmpMsg msg = new LmmpMsg(lmmpConfigurator.destinationNodeId,lmmpConfigurator.destinationSlotId);
		msg.setMessageType(14, 0, false);
		msg.setBit8At(0, 33);
		msg.setDataFieldLength(2);
		SendLMMPMessage(msg);
	}

	public void UpdateContent() {
	}


	public void HandleLMMPMessage(LmmpMsg msg)
	{
		if(msg.getMessageType() != 0x0e)
			return;
		
		if(msg.getBit8At(0) != 0x02)
			return;

		// Data byte 1 counts the blocks that start at byte 2; each block is an id byte, a length
		// byte and that many payload bytes, so the next block begins length + 2 bytes later.
		// Example: a block at 2 with length 30 is followed by one at 34, and blocks with ids other
		// than 0x41 are stepped over.
		int ofs = 2;
		int numBlocks = msg.getBit8At(1);
		
		while(numBlocks > 0)
		{
			switch(msg.getBit8At(ofs))
			{
				case 0x41:		// 65
					// Offsets are relative to the block start: two times 4 bytes apart at +2 and
					// +6, the CPLD version byte at +10 and a 16-bit LED status word at +12.
					gui_txtRunningSince.setText(msg.getTimeAt(ofs + 2));
					gui_txtRunningSinceStatusReset.setText(msg.getTimeAt(ofs + 6));
					gui_txtCPLDVersion.setText(   ""+msg.getBit8At(ofs + 10));

					int ledStatus = msg.getBit16At(ofs + 12);

					// Masking leaves either 0 or the bit value, and DecodeStatusCode treats any
					// nonzero value as failed; bit 0x20 is supply 1 and 0x40 supply 2.
					DecodeStatusCode(ledStatus & 0x20, gui_txtPower1Status);
					DecodeStatusCode(ledStatus & 0x40, gui_txtPower2Status);
					
					
					// The fail counters are 16-bit values at +20 and +26, each followed by its
					// fail time at +22 and +28.
					gui_txtPower1FailCount				.setText(   ""+msg.getBit16At(ofs + 20));
					gui_txtPower1FailTime				.setText(msg.getTimeAt(ofs + 22));
					gui_txtPower2FailCount				.setText(   ""+msg.getBit16At(ofs + 26));
					gui_txtPower2FailTime				.setText(msg.getTimeAt(ofs + 28));
				
					break;
			}
			ofs += msg.getBit8At(ofs + 1) + 2;
			numBlocks--;
		}
	}
	
	/**
	 * Maps zero to a green OK and every other value to a red Failed, setting both the text and the
	 * background of target.
	 */
	private void DecodeStatusCode(int code, JTextPane target)
	{
		String statusText;
		Color statusColor;
		switch(code)
		{
			case 0:
				statusText = "OK";
				statusColor = Color.GREEN;
				break;
			default:
				statusText = "Failed";
				statusColor = Color.RED;
				break;
		}
		target.setText(statusText);
		target.setBackground(statusColor);
	}

	public void actionPerformed(ActionEvent e)
	{
		// Reset request of type 14 with data byte 0 set to 35 and two data bytes; the displayed
		// counters change only when a later message is decoded.
		if(e.getSource() == gui_btnResetStatistics)
		{
			LmmpMsg msg = new LmmpMsg(lmmpConfigurator.destinationNodeId,lmmpConfigurator.destinationSlotId);
			msg.setMessageType(14, 0, false);
			msg.setBit8At(0, 35);
			msg.setDataFieldLength(2);
			SendLMMPMessage(msg);
		}
	}
}
