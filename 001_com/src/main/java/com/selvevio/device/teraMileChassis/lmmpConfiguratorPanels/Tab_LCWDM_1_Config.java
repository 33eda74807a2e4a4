/*
 * Edits an eight-port unit's configuration on a "Config" tab: per-port disabled flag, nickname,
 * loss-of-signal action and data rate, plus the unit-wide alarm, front-panel and display-mode
 * settings. RefreshContents requests the configuration page. HandleLMMPMessage copies the reply
 * into the widgets and adapts them to the hardware features in lmmpConfigurator.tabHWInfo. The
 * "Write to Unit" button makes UpdateContent pack the widget state back into a write message.
 * Combo box indices are the encoded values themselves.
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
import javax.swing.JTextPane;

import org.eclipse.swt.SWT;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Composite;

public class Tab_LCWDM_1_Config extends TabItemBase implements ActionListener
{

	JCheckBox gui_chkDisableAllAlarms;
	JCheckBox gui_chkDisableFrontPanelChanges;
	JComboBox  gui_cboDisplayMode;
	JLabel gui_lblDisplayMode;
	
	JLabel gui_lblDisabled;
	JLabel gui_lblDatarate;
	JLabel gui_lblLoSAction;
	JLabel gui_lblNickName;
	
	JButton gui_btnSaveToUnit;
	
	JCheckBox [] gui_chkDisabled = new JCheckBox[8];
	JComboBox []  gui_cboDatarate = new JComboBox[8];
	JComboBox []  gui_cboLoSAction = new JComboBox[8];
	JTextPane [] gui_txtNickName = new JTextPane[8];
	
	public void Init(CTabFolder tabbedPane,LmmpConfigurator passedLmmpConfigurator) 
	{
		super.Init(tabbedPane, passedLmmpConfigurator);
		CTabItem ti = new CTabItem(tabbedPane, SWT.NONE);
		ti.setText("Config");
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
		MyPanel.setLayout(null);

		// The column frames are kept so HandleLMMPMessage can hide the data-rate column and
		// shorten all four frames on four-port hardware.
		this.gui_lblDisabled = CreateDefaultFrame(10,15,70,265,"Port Disabled", MyPanel);
		this.gui_lblNickName = CreateDefaultFrame(85,15,115,265,"Port Nickname", MyPanel);
		this.gui_lblLoSAction = CreateDefaultFrame(205,15,115,265,"Loss of Signal Action", MyPanel);
		this.gui_lblDatarate = CreateDefaultFrame(325,15,215,265,"Datarate", MyPanel);
		
		// Each entry's position is the value written into the low four bits of a port byte, so
		// reordering or removing entries changes what is sent. The 14 entries fit in those four
		// bits.
		Vector<String> v = new Vector<String>();
		v.addElement("Retimer Disabled - Transparent");	
		v.addElement("100Mbit/s (QET-1)");
		v.addElement("125Mbit/s (Fast Ethernet FDDI)");
		v.addElement("155Mbit/s (STM-1, OC -3)");
		v.addElement("200Mbit/s (ESCON)");
		v.addElement("270Mbit/s (SDI)");
		v.addElement("622Mbit/s (STM-4, OC-12)");
		v.addElement("1062Mbit/s (Fibre Channel, FICON)");
		v.addElement("1250Mbit/s (Gigabit Ethernet)");
		v.addElement("1450Mbit/s (HDTV)");
		v.addElement("2125Mbit/s (2Gig Fibre Channel)");
		v.addElement("2488Mbit/s (STM-16, OC48)");
		v.addElement("2550Mbit/s ");
		v.addElement("2670Mbit/s (STM-16, OC48 w. FEC)");
		
		Vector<String> v2 = new Vector<String>();
		v2.addElement("No Action");
		v2.addElement("Laser off");
		v2.addElement("Remote Fault Detection");
		
		int ypos = 40;
		// Rows are 30 pixels apart from y=40, so port 8 sits at y=250, inside the 265-high column
		// frames.
		for (int i=0;i<8;i++)
		{
			this.gui_chkDisabled[i] = CreateDefaultCheckBox(15, ypos, 60, 20, "Port "+(i+1), false, null, MyPanel);
			this.gui_cboDatarate[i] = CreateDefaultComboBox(333,ypos,200,20,v, null, MyPanel);
			this.gui_cboLoSAction[i] = CreateDefaultComboBox(212,ypos,100,20,v2, null, MyPanel);
			this.gui_txtNickName[i] = CreateDefaultEditableValueDisplay(92,ypos,100,20,"Enter up to 9 Characters describing this Port",MyPanel);
			ypos += 30;
		}
		
		CreateDefaultFrame(10,285,240,100,"Unit Setup", MyPanel);

		this.gui_chkDisableAllAlarms = CreateDefaultCheckBox(15, 305, 125, 30, "Disable All Alarms<br>(Sparepart Mode)", true, null, MyPanel);
		this.gui_chkDisableFrontPanelChanges = CreateDefaultCheckBox(145, 305, 120, 30, "Disable Front<br>Panel Changes", true, null, MyPanel);
		gui_lblDisplayMode = CreateDefaultValueDescription(15,350,75,20,"Display Mode" ,false,MyPanel);
		v = new Vector<String>();
		v.addElement("Standard");
		v.addElement("Detailed");
		v.addElement("Reserved");
		v.addElement("Remote");
		this.gui_cboDisplayMode = CreateDefaultComboBox(90,350,100,20,v, null, MyPanel);

		gui_btnSaveToUnit = CreateDefaultButton(425, 355, 115, 30, "Write to Unit", false, null, MyPanel);
		gui_btnSaveToUnit.addActionListener(this);
	}
	
	public void RefreshContents()
	{
		// Get the Configuration
		LmmpMsg msg = new LmmpMsg(lmmpConfigurator.destinationNodeId,lmmpConfigurator.destinationSlotId);
		msg.setMessageType(16,0,false);
		msg.setBit8At(0,0xc2); // PortConfig Page
		msg.setDataFieldLength(1);
		SendLMMPMessage(msg);
	}
	
	public void UpdateContent()
	{
		LmmpMsg msg = new LmmpMsg(lmmpConfigurator.destinationNodeId,lmmpConfigurator.destinationSlotId);
		msg.setMessageType(16,0,false);
		msg.setBit8At(0,0xc3); // Set Write PortConfig Page
		msg.setBit8At(1,1); // Set Update Mode
		msg.setBit16At(2,1);
		msg.setBit8At(5,104); // Set Data Field length for Group 1 (Unit Setup) to 104
		msg.setDataFieldLength(106);
		
		// Group 1 (Unit Setup)
		int val = gui_cboDisplayMode.getSelectedIndex()<<5;
		if (gui_chkDisableAllAlarms.isSelected()) val |= 0x80;
		if (gui_chkDisableFrontPanelChanges.isSelected()) val |= 0x10;
		msg.setBit8At(7,val);
		
		// Each port has a 12-byte record starting at offset 10. Its first byte holds the data rate
		// in bits 0-3, the LoS action in bits 4-5 and 0x80 for disabled, and a 9-character
		// nickname starts two bytes later. Port 8's record starts at 94, so its nickname ends at
		// byte 104, inside the 106-byte field.
		int ofs = 10;
		for (int i=0;i<8;i++)
		{
			val = gui_cboDatarate[i].getSelectedIndex();
			val |= gui_cboLoSAction[i].getSelectedIndex()<<4;
			if (gui_chkDisabled[i].isSelected()) val |= 0x80;
			msg.setBit8At(ofs,val);
			msg.setStringAt(ofs+2,9,gui_txtNickName[i].getText());
			ofs += 12;
		}
		SendLMMPMessage(msg);
	}
	
	/**
	 * Accepts any type-16 message and decodes it with the layout UpdateContent writes. The panel
	 * stays hidden while the fields change.
	 */
	public void HandleLMMPMessage(LmmpMsg msg)
	{
		if (msg.getMessageType()!=16) return;
		MyPanel.setVisible(false);
		int curByte = msg.getBit8At(7);
		this.gui_chkDisableAllAlarms.setSelected((curByte&0x80)==0x80);
		// Masking with 0x60 and dividing by 0x20 recovers the index 0-3 that UpdateContent shifted
		// left by 5.
		this.gui_cboDisplayMode.setSelectedIndex((curByte&0x60)/0x20);
		this.gui_chkDisableFrontPanelChanges.setSelected((curByte&0x10)==0x10);

		int ofs = 10;
		// A nonzero hasHWFeature(2) hides the data-rate column, the display-mode selector and the
		// front-panel checkbox. Their values are still loaded here and still written by
		// UpdateContent.
		int isPremium = (lmmpConfigurator.tabHWInfo.hasHWFeature(2));
		boolean showDatarate = isPremium == 0;
		
		this.gui_lblDatarate.setVisible(showDatarate);
		this.gui_lblDisplayMode.setVisible(showDatarate);
		this.gui_cboDisplayMode.setVisible(showDatarate);
		this.gui_chkDisableFrontPanelChanges.setVisible(showDatarate);
		
		
		for (int i=0;i<8;i++)
		{
			this.gui_cboDatarate[i].setSelectedIndex(msg.getBit8At(ofs)&0xf);
			this.gui_cboLoSAction[i].setSelectedIndex((msg.getBit8At(ofs)&0x30)>>4);
			this.gui_chkDisabled[i].setSelected((msg.getBit8At(ofs)&0x80)==0x80);
			this.gui_txtNickName[i].setText(msg.getStringAt(ofs+2,9));
			ofs += 12;
			this.gui_cboDatarate[i].setVisible(showDatarate);
		}

		int fourPort = (lmmpConfigurator.tabHWInfo.hasHWFeature(1));
		// When hasHWFeature(1) returns 0, ports 5 to 8 are hidden. The frames shrink to 145
		// pixels, which still covers the first four rows ending at y=150.
		if (fourPort == 0)
		{
			// Hide ports 5 to 8 and shrink the column frames
			for (int i=4;i<8;i++)
			{
				this.gui_cboDatarate[i].setVisible(false);
				this.gui_cboLoSAction[i].setVisible(false);
				this.gui_chkDisabled[i].setVisible(false);
				// Marking the hidden ports as disabled means a later UpdateContent writes them
				// with the 0x80 bit set.
				this.gui_chkDisabled[i].setSelected(true);
				this.gui_txtNickName[i].setVisible(false);
			}

			this.gui_lblDisabled.setSize(70,145);
			this.gui_lblNickName.setSize(115,145);
			this.gui_lblLoSAction.setSize(115,145);
			this.gui_lblDatarate.setSize(215,145);
		}
		MyPanel.setVisible(true);
	}

	public void actionPerformed(ActionEvent e) 
	{
		if(e.getSource()==this.gui_btnSaveToUnit) 
		{
			this.UpdateContent();
		}
	}
	
}
