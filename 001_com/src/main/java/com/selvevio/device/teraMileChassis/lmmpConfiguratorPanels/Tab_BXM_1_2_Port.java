/*
 * Shows the status of a two-link backup module on a "Port View" tab and lets the user reset its
 * status counters. Init embeds the Swing panel in the SWT tab and calls GUIInit, which lays out
 * the module fields, the per-link fields and the backup-status fields. RefreshContents sends a
 * type-14 status request, and HandleLMMPMessage decodes the reply's blocks into those same fields,
 * so GUIInit must have run before a reply is handled.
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

public class Tab_BXM_1_2_Port extends TabItemBase implements ActionListener
{
	JButton gui_btnResetCounter;
	
	JTextPane gui_txtRunningSinceReset  ;
	JTextPane gui_txtTimeSinceStatusReset  ;
	JTextPane gui_txtBoardTemperature  ;
	/**
	 * Each per-port array has one slot per link: index 0 is drawn under the Link A frame and index
	 * 1 under Link B. The array length also bounds the port numbers that HandleLMMPMessage
	 * accepts.
	 */
	JTextPane [] gui_txtPortCurrentSignal = new JTextPane[2] ;
	JTextPane [] gui_txtPortLastChangeTime = new JTextPane[2] ;
	JTextPane [] gui_txtPortTooHighCount = new JTextPane[2] ;
	JTextPane [] gui_txtPortHighTime = new JTextPane[2] ;
	JTextPane [] gui_txtPortTooLowCount = new JTextPane[2] ;
	JTextPane [] gui_txtPortLowTime = new JTextPane[2] ;
	
	JPanel gui_panBackupOverview ;
	
	JTextPane gui_txtState;
	JTextPane gui_txtControl;
	JTextPane gui_txtBackupCount;
	JTextPane gui_txtBackupDuration;
	
	Cp_SwitchLink gui_Cp_Switch;
	
	/**
	 * Hosts MyPanel in a JApplet inside an AWT frame created on an embedded SWT composite, and
	 * only then builds the widgets. A failure in GUIInit is logged and leaves the tab partly
	 * built, without aborting Init.
	 */
	public void Init(CTabFolder tabbedPane,LmmpConfigurator passedLmmpConfigurator) 
	{
		super.Init(tabbedPane, passedLmmpConfigurator);
		CTabItem ti = new CTabItem(tabbedPane, SWT.NONE);
		ti.setText("Port View");
		ti.setData("object",this);
		
		Composite composite = new Composite(tabbedPane, SWT.EMBEDDED | SWT.NO_BACKGROUND);
		
		Frame frame = SWT_AWT.new_Frame(composite);
		JApplet appletContainer = new JApplet();
		appletContainer.setFocusCycleRoot(false);
		frame.add(appletContainer);
		
		frame.pack();
		frame.setVisible(true);
		appletContainer.getContentPane().add(MyPanel);
		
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
	
	public void GUIInit() throws Exception 
	{
		// With no layout manager, each widget below is placed only by the x, y, width and height
		// passed to it.
		MyPanel.setLayout(null);

		// Reset Counter Button
		this.gui_btnResetCounter = CreateDefaultButton(15, 220, 110, 20, "Reset Counter", false, null, MyPanel);
		this.gui_btnResetCounter.addActionListener(this);

		CreateDefaultFrame(15, 15,150,200,"Module View", MyPanel);
		
		CreateDefaultValueDescription(25,45,130,20,"Unit running since reset:",false,MyPanel);
		this.gui_txtRunningSinceReset = CreateDefaultValueDisplay(25,65,100,20,null,MyPanel);
		
		CreateDefaultValueDescription(25,100,130,20,"Time since status reset:",false,MyPanel);
		this.gui_txtTimeSinceStatusReset = CreateDefaultValueDisplay(25,120,100,20,null,MyPanel);
	
		CreateDefaultValueDescription(25,150,100,20,"Board Temperature:",false,MyPanel);
		this.gui_txtBoardTemperature = CreateDefaultValueDisplay(25,170,50,20,null,MyPanel);
	
		CreateDefaultFrame(180,15,180,280,"Link A (Normal)", MyPanel);
		CreateDefaultFrame(375,15,180,280,"Link B (Backup)", MyPanel);
		
		int descX = 190;
		
		// Both links get the same six fields; only the x position changes, from 190 under Link A
		// to 385 under Link B.
		for (int i=0;i<2;i++)
		{
			if (i>0) descX=385;
			CreateDefaultValueDescription(descX,40,170,20,"Current Signal Level:" ,false,MyPanel);
			this.gui_txtPortCurrentSignal[i] = CreateDefaultValueDisplay(descX,55,155,20,null,MyPanel);
			
			CreateDefaultValueDescription(descX,80,170,20,"Last Boundary Crossed Time:" ,false,MyPanel);
			this.gui_txtPortLastChangeTime[i] = CreateDefaultValueDisplay(descX,95,155,20,null,MyPanel);
			
			CreateDefaultValueDescription(descX,120,170,20,"Input Too High Count:" ,false,MyPanel);
			this.gui_txtPortTooHighCount[i] = CreateDefaultValueDisplay(descX,135,155,20,null,MyPanel);
			
			CreateDefaultValueDescription(descX,160,170,20,"Total Too High Time:" ,false,MyPanel);
			this.gui_txtPortHighTime[i] = CreateDefaultValueDisplay(descX,175,155,20,null,MyPanel);

			CreateDefaultValueDescription(descX,200,170,20,"Input Too Low Count:" ,false,MyPanel);
			this.gui_txtPortTooLowCount[i] = CreateDefaultValueDisplay(descX,215,155,20,null,MyPanel);
			
			CreateDefaultValueDescription(descX,240,170,20,"Total Too Low Time:" ,false,MyPanel);
			this.gui_txtPortLowTime[i] = CreateDefaultValueDisplay(descX,255,155,20,null,MyPanel);
		}
		gui_Cp_Switch = new Cp_SwitchLink();
		gui_Cp_Switch.Init(lmmpConfigurator,this);
		gui_Cp_Switch.setPanelPosition(15,250);
		MyPanel.add(gui_Cp_Switch.getPanel());
		gui_Cp_Switch.getPanel().setVisible(true);
		
		
		gui_panBackupOverview = CreateDefaultPanel(180,300,380,100,null, MyPanel);
		this.gui_panBackupOverview.add(CreateDefaultFrame(0,0,375,90,"Backup Status", MyPanel));		
		
		// These coordinates are relative to gui_panBackupOverview, not MyPanel, so they start near
		// 0 again.
		CreateDefaultValueDescription(10,25,60,20,"State:" ,false,this.gui_panBackupOverview);
		gui_txtState = CreateDefaultValueDisplay(75,25,100,20,null,this.gui_panBackupOverview);
		CreateDefaultValueDescription(10,55,60,20,"Control:" ,false,this.gui_panBackupOverview);
		gui_txtControl = CreateDefaultValueDisplay(75,55,100,20,null,this.gui_panBackupOverview);

		CreateDefaultValueDescription(185,25,60,20,"Count:" ,false,this.gui_panBackupOverview);
		this.gui_txtBackupCount = CreateDefaultValueDisplay(250,25,100,20,null,this.gui_panBackupOverview);

		CreateDefaultValueDescription(185,55,60,20,"Duration:" ,true,this.gui_panBackupOverview);
		this.gui_txtBackupDuration = CreateDefaultValueDisplay(250,55,100,20,null,this.gui_panBackupOverview);
	}
	
	public void RefreshContents()
	{
		// Send the status request
		LmmpMsg msg = new LmmpMsg(lmmpConfigurator.destinationNodeId,lmmpConfigurator.destinationSlotId);
		// Uses type 14 with command byte 33 and a two-byte data field; the reply is decoded in
		// HandleLMMPMessage.
		msg.setMessageType(14,0,false);
		msg.setBit8At(0,33); 
		msg.setDataFieldLength(2);
		
		SendLMMPMessage(msg);
	}
	
	/**
	 * Parses a type-14 reply whose first byte is 2. Byte 1 holds the block count, and blocks start
	 * at offset 2. Each block is an id byte, a length byte and len payload bytes, so the next
	 * block starts at ofs+len+2. A reply claiming more than 3 blocks is dropped whole. Block 0x42
	 * fills the module and backup fields, block 0x81 fills one link, and any other id is skipped
	 * by its length.
	 */
	public void HandleLMMPMessage(LmmpMsg msg)
	{
		int pofs ; 
		if (msg.getMessageType()!=14) return;
		if (msg.getBit8At(0)!=2) return;
		int ofs = 2;
		int blockCount = msg.getBit8At(1);
		int max = 3;

		if (blockCount>max) 
		{
			return;
		}
		int len = 0;
		int port = 0;
		int status = 0;
		int curByte = 0;
		String S;
		
		while (blockCount>0)
		{
			// Read for every block, so that a block with an unknown id can still be skipped at the
			// end of the loop.
			len = msg.getBit8At(ofs+1); // datafield length of any block
			if (msg.getBit8At(ofs)==0x42)
			{
				len = msg.getBit8At(ofs+1); // datafield length	
				
				this.gui_txtRunningSinceReset.setText(msg.getTimeAt(ofs+2));
				this.gui_txtTimeSinceStatusReset.setText(msg.getTimeAt(ofs+6));
				this.gui_txtBoardTemperature.setText(msg.getBit8At(ofs+11)+" C");
				
				// Bit 0x10 means manual control. The state text checks 0x20, then 0x80, then 0x40,
				// so a status of 0xA0 shows "Await Switch-back" even though the no-communication
				// bit is set.
				status = msg.getBit8At(ofs+10);
				if ((status&0x10)!=0) 
				{
					this.gui_txtControl.setText("Manually");
					this.gui_txtControl.setBackground(Color.yellow);
				}
				else
				{
					this.gui_txtControl.setText("Automatic");
					this.gui_txtControl.setBackground(MyPanel.getBackground());					
				}
				
				
				if ((status&0x20)!=0) 
				{
					this.gui_txtState.setText("Await Switch-back");
					this.gui_txtState.setBackground(Color.green);					
				}
				else if ((status&0x80)!=0) 
				{
					this.gui_txtState.setText("No Communication");
					this.gui_txtState.setBackground(Color.red);					
				}
				else
				{
					if ((status&0x40)!=0) 
					{
						this.gui_txtState.setText("Backup Engaged");
						this.gui_txtState.setBackground(Color.yellow);					
					}
					else
					{
						this.gui_txtState.setText("OK / No Backup");
						this.gui_txtState.setBackground(Color.green);					
					}
				}
				
				this.gui_txtBackupCount.setText(String.valueOf(msg.getBit16At(ofs+13)));
				this.gui_txtBackupDuration.setText(msg.getTimeAt(ofs+15));
			}
			else if (msg.getBit8At(ofs)==0x81)
			{
				len = msg.getBit8At(ofs+1); // datafield length	
				port = msg.getBit8At(ofs+2); // port nr
				pofs = ofs+3;
				
				// A port with no display slot is skipped by the same len+2 step as at the loop
				// end. The continue stops that step from running a second time.
				if (port<0 || port>=this.gui_txtPortCurrentSignal.length)
				{
					ofs+=(len+2);
					blockCount--;
					continue;
				}
				
				// The level is a 16-bit value in tenths of dBm, and values above 10000 are taken
				// as negative two's complement. For example, 65486 becomes -50 and is shown as
				// "-5.0 dBm".
				int thres = msg.getBit16At(pofs+21);
				if (thres>10000) thres -= 65536;
				S = ""+(thres/10.0f)+" dBm";
				this.gui_txtPortCurrentSignal[port].setText(S); 
					
				// In the flag byte, 0x80 (disabled) wins over everything and replaces the dBm
				// text. Next comes 0x02 (too low), then 0x08 (too high); with none of these set
				// the level counts as in range.
				curByte = msg.getBit8At(pofs);
				
				if ((curByte&0x80)==0x80) 
				{
					this.gui_txtPortCurrentSignal[port].setBackground(Color.darkGray);
					this.gui_txtPortCurrentSignal[port].setText("Port Disabled"); 
				}
				else if ((curByte&0x02)==0x02) 
				{
					this.gui_txtPortCurrentSignal[port].setBackground(Color.red);
					this.gui_txtPortCurrentSignal[port].setText(S+" (Too Low)"); 
				}
				else if ((curByte&0x08)==0x08) 
				{
					this.gui_txtPortCurrentSignal[port].setBackground(Color.yellow);
					this.gui_txtPortCurrentSignal[port].setText(S+" (Too High)"); 
				}
				else 
				{
					this.gui_txtPortCurrentSignal[port].setBackground(Color.green);
					this.gui_txtPortCurrentSignal[port].setText(S+" (In Range)"); 
				}
					
					
				this.gui_txtPortLastChangeTime[port].setText(msg.getTimeAt(pofs+1));
				
				// Low time (pofs+5) comes before high time (pofs+9), and the too-low count
				// (pofs+13) before the too-high count (pofs+15).
				this.gui_txtPortLowTime[port].setText(msg.getTimeAt(pofs+5));
				this.gui_txtPortHighTime[port].setText(msg.getTimeAt(pofs+9));
				this.gui_txtPortTooLowCount[port].setText(""+(msg.getBit16At(pofs+13)));
				this.gui_txtPortTooHighCount[port].setText(""+(msg.getBit16At(pofs+15)));
			}
			ofs+=(len+2);
			blockCount--;
		}
	}

	public void actionPerformed(ActionEvent e) 
	{
		if(e.getSource()==this.gui_btnResetCounter) 
		{
			// Same type-14 layout as RefreshContents, but with command byte 35.
			LmmpMsg msg = new LmmpMsg(lmmpConfigurator.destinationNodeId,lmmpConfigurator.destinationSlotId);
			msg.setMessageType(14,0,false);
			msg.setBit8At(0,35); // Reset Status
			msg.setDataFieldLength(2);
			SendLMMPMessage(msg);
		}
	}
}
