/*
 * Shows shelf identification and factory data in an SWT tab that embeds a Swing panel through the
 * SWT_AWT bridge. Init builds the tab and the widgets through GUIInit; RefreshContents sends a
 * type 16 request, and HandleLMMPMessage copies fields of a type 0x10 message from fixed byte
 * offsets into the displays.
 */
package com.selvevio.device.teraMileChassis.lmmpConfiguratorPanels;

import com.selvevio.device.teraMileChassis.LmmpConfigurator;
import com.selvevio.lmmpProcessor.LmmpMsg;
import com.selvevio.log.NmpLogManager;

import java.awt.Frame;

import javax.swing.JApplet;
import javax.swing.JTextPane;

import org.eclipse.swt.SWT;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Composite;

/**
 * GUI panel to display the shelf information
 */

public class Tab_ME_1_Port extends TabItemBase
{
	JTextPane		gui_txtModuleType;
	JTextPane		gui_txtSerialNr;
	JTextPane		gui_txtAdditionalInfo;

	JTextPane		gui_txtCPCNumber;
	JTextPane		gui_txtBuildVersion;
	JTextPane		gui_txtBuildLevel;
	JTextPane		gui_txtProductionDate;
	JTextPane		gui_txtMfgSite;
	JTextPane		gui_txtTestSite;
	JTextPane		gui_txtFinalTestBy;

	public void Init(CTabFolder tabbedPane, LmmpConfigurator mySEElet)
	{
		super.Init(tabbedPane, mySEElet);
		
		CTabItem ti = new CTabItem(tabbedPane, SWT.NULL);
		ti.setText("Shelf Information");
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

        // A failure in GUIInit is logged and does not stop the tab from being added.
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
		MyPanel.setLayout(null);

		// w and h are the common display width and row height; the left-hand displays are w + 50 =
		// 130 pixels wide.
		int w = 80;
		int h = 20;

		CreateDefaultFrame(10, 15, 240, 140, "Shelf Version Info", MyPanel);

		CreateDefaultValueDescription(15,  50,  100, h, "Shelf Type", false, MyPanel);
		gui_txtModuleType = CreateDefaultValueDisplay(100,  50,  w+50, h, null, MyPanel);
		
		CreateDefaultValueDescription(15,  75,  100, h, "Serial Number", false, MyPanel);
		gui_txtSerialNr = CreateDefaultValueDisplay(100,  75,  w+50, h, null, MyPanel);

		CreateDefaultValueDescription(15,  100,  100, h, "Additional Info", false, MyPanel);
		gui_txtAdditionalInfo = CreateDefaultValueDisplay(100,  100,  w+50, h, null, MyPanel);
		
		// The factory frame runs from y 15 to 265, so its seventh row, at y 230 with height 20,
		// still ends inside it at 250.
		CreateDefaultFrame(275, 15, 175, 250, "Factory Details", MyPanel);

		CreateDefaultValueDescription(280,  50, w, h, "CPC Number", false, MyPanel);
		gui_txtCPCNumber = CreateDefaultValueDisplay(360,  50,  w, h, null, MyPanel);

		CreateDefaultValueDescription(280,  80, w, h, "Build Version", false, MyPanel);
		gui_txtBuildVersion = CreateDefaultValueDisplay(360,  80,  w, h, null, MyPanel);
		
		CreateDefaultValueDescription(280,  110, w, h, "Build Level", false, MyPanel);
		gui_txtBuildLevel = CreateDefaultValueDisplay(360, 110,  w, h, null, MyPanel);
		
		CreateDefaultValueDescription(280,  140, w, h, "Production Date", false, MyPanel);
		gui_txtProductionDate = CreateDefaultValueDisplay(360, 140,  w, h, null, MyPanel);
		
		CreateDefaultValueDescription(280,  170, w, h, "Mfg Site", false, MyPanel);
		gui_txtMfgSite = CreateDefaultValueDisplay(360, 170,  w, h, null, MyPanel);

		CreateDefaultValueDescription(280,  200, w, h, "Test Site", false, MyPanel);
		gui_txtTestSite = CreateDefaultValueDisplay(360, 200,  w, h, null, MyPanel);
		
		CreateDefaultValueDescription(280,  230, w, h, "Final Test By", false, MyPanel);
		gui_txtFinalTestBy = CreateDefaultValueDisplay(360, 230,  w, h, null, MyPanel);
	}
	public void RefreshContents()
	{
		// Type 16 request with a single data byte of 194, addressed to the configurator's
		// destination node and slot.
		LmmpMsg msg = new LmmpMsg(lmmpConfigurator.destinationNodeId,lmmpConfigurator.destinationSlotId);
		msg.setMessageType(16, 0, false);
		msg.setBit8At(0, 194);
		msg.setDataFieldLength(1);
		SendLMMPMessage(msg);
	}

	public void HandleLMMPMessage(LmmpMsg msg)
	{
		// Only messages of type 0x10, the same type as the request, are decoded.
		if(msg.getMessageType() != 0x10)
			return;
		
		// Offsets are absolute within the data: a 32-bit serial number at 10 and a 16-character
		// type string over bytes 14 to 29; bytes 30 to 32 are not read, and the factory fields
		// start at 33.
		gui_txtSerialNr			.setText(""+msg.getBit32At(10));

		gui_txtModuleType		.setText(msg.getStringAt(14,16));
		
		gui_txtCPCNumber		.setText(""+msg.getBit16At(33));
		gui_txtBuildLevel		.setText(""+msg.getBit8At(35));
		// The week comes from the BCD helper at byte 36 and the year from byte 37, giving text of
		// the form "Week <week>, <year>".
		gui_txtProductionDate	.setText("Week "+msg.getBCDValueAt(36) + ", "+msg.getYearAt(37));
		// The site and tester fields are two characters each at 38, 40 and 42; the trailing
		// strings are 14 characters at 44 and 6 at 58, so the last byte read is 63.
		gui_txtMfgSite			.setText(msg.getStringAt(38, 2));
		gui_txtTestSite			.setText(msg.getStringAt(40, 2));
		gui_txtFinalTestBy		.setText(msg.getStringAt(42, 2));
		gui_txtAdditionalInfo	.setText(msg.getStringAt(44, 14));
		gui_txtBuildVersion		.setText(msg.getStringAt(58, 6));
	}
}
