/*
 * Shows a module's hardware identification in a tab and keeps its feature bits for other code to
 * query. The constructor embeds the base class's Swing panel into an SWT tab, and GUIInit lays out
 * labelled read-only fields. RefreshContents sends a type-3 request with byte 0 = 0 to the
 * configured node and slot. HandleLMMPMessage fills the fields from the matching reply at fixed
 * byte offsets. hasHWFeature depends on that reply, because only HandleLMMPMessage sets
 * hwFeatures, and hasHWFeature triggers the request itself while the value is still 0.
 */
package com.selvevio.device.teraMileChassis.lmmpConfiguratorPanels;

import com.selvevio.device.teraMileChassis.LmmpConfigurator;
import com.selvevio.lmmpProcessor.LmmpMsg;
import com.selvevio.log.NmpLogManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;

import javax.swing.JApplet;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

import org.eclipse.swt.SWT;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Composite;

//---------------------------------------------
//---------------------------------------------
public class TabHWInfo extends TabItemBase{
		/**
		 * Feature bit mask taken from byte 3 of the reply. A value of 0 means either that no reply
		 * has arrived yet or that the reply had no bits set, and hasHWFeature treats both cases as
		 * unknown.
		 */
		int					hwFeatures = 0;

		JTextPane			gui_txtModuleType;
		JTextPane 			gui_txtSerialNr;
		JTextPane			gui_txtAdditionalInfo;
		JTextPane			gui_txtCPCNumber;
		JTextPane			gui_txtBuildVersion;
		JTextPane			gui_txtBuildLevel;
		JTextPane			gui_txtProductionDate;
		JTextPane			gui_txtMfgSite;
		JTextPane			gui_txtTestSite;
		JTextPane			gui_txtFinalTestBy;
		
		// ---------------------------
		public TabHWInfo(CTabFolder tabbedPane,LmmpConfigurator mySEElet) {
			super(tabbedPane, mySEElet);
			CTabItem	temp;
			
			temp = new CTabItem(tabbedPane, SWT.NULL);
			temp.setText("Hardware");
			// Lets code that holds the SWT item get back to this tab object through the key
			// "object".
			temp.setData("object", this);
			Composite composite = new Composite(tabbedPane, SWT.EMBEDDED | SWT.NO_BACKGROUND);
			Frame frame = SWT_AWT.new_Frame(composite);

			JApplet applet=new JApplet();
			applet.setFocusCycleRoot(false);
			// The fixed preferred size, with the null layout, lets the scroll pane scroll whenever
			// the tab is smaller than 590 by 245.
			MyPanel.setPreferredSize(new Dimension(590,245));

			JScrollPane jScrollPane = new JScrollPane(MyPanel);
			jScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			jScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
			jScrollPane.getViewport().add(MyPanel, null);

			applet.getContentPane().add(jScrollPane, BorderLayout.CENTER);

			frame.add(applet);
			frame.pack();
			frame.setVisible(true);

			temp.setControl(composite);
			try {
				// Exceptions thrown while the widgets are built are logged at debug level and
				// swallowed, so the tab is still added.
				this.GUIInit();
			} catch (Exception e) {
				NmpLogManager.getLogManager().debugLog(e);
			}
		}
		
		// ---------------------------
		public int  hasHWFeature   (int feature){
			// Returns -1 for unknown, 0 if none of the bits in feature are set, and 1 if any of
			// them is set. While the value is unknown it sends a fresh request and returns at once
			// without waiting, so callers must ask again after the reply arrives. Example: with
			// hwFeatures = 0x05, feature 0x04 yields 1 and feature 0x02 yields 0; a mask of
			// several bits yields 1 if any one of them matches.
			if (hwFeatures == 0) {
				this.RefreshContents();
    			return -1;
    		}else{
    			if ((hwFeatures & feature) == 0) return 0;
    				return 1;
    		}
		}

		// ---------------------------
		@Override
		public void GUIInit() throws Exception{
			// With a null layout every control sits at the fixed coordinates given below; w and h
			// size the factory-details column.
			this.MyPanel.setLayout(null);

			int w = 120;
			int h = 20;

			CreateDefaultFrame             (10, 15, 240, 140, "Hardware Version Info" ,  MyPanel);
			CreateDefaultValueDescription (15, 50, 100, h, "Module Type", false, MyPanel);
			gui_txtModuleType    = CreateDefaultValueDisplay     (100, 50, 130, h, null, MyPanel);

			CreateDefaultValueDescription (15, 75, 100, h, "Serial Number", false, MyPanel);
			gui_txtSerialNr    = CreateDefaultValueDisplay     (100, 75, 130, h, null, MyPanel);
			
			CreateDefaultValueDescription (15,100, 100, h, "Additional Info", false, MyPanel);
			gui_txtAdditionalInfo = CreateDefaultValueDisplay(100,100, 130, h, null, MyPanel);
			
			CreateDefaultFrame             (275, 15, 305, 250, "Factory Details" , MyPanel);
			
			CreateDefaultValueDescription (280, 50, w,  h, "CPC Number", false, MyPanel);
			gui_txtCPCNumber = 	 CreateDefaultValueDisplay(400, 50, w,  h, null, MyPanel);
			
			CreateDefaultValueDescription (280, 80, w,  h, "Build Version", false, MyPanel);
			gui_txtBuildVersion = CreateDefaultValueDisplay(400, 80, w,  h, null, MyPanel);
			
			CreateDefaultValueDescription (280, 110, w,  h, "Build Level", false, MyPanel);
			gui_txtBuildLevel    = CreateDefaultValueDisplay(400, 110, w,  h, null, MyPanel);
			
			CreateDefaultValueDescription (280, 140, w,  h, "Production Date", false, MyPanel);
			gui_txtProductionDate    = CreateDefaultValueDisplay(400, 140, w,  h, null, MyPanel);
			
			CreateDefaultValueDescription (280, 170, w,  h, "Mfg Site", false, MyPanel);
			gui_txtMfgSite = 	 CreateDefaultValueDisplay(400, 170, w,  h, null, MyPanel);
			
			CreateDefaultValueDescription (280, 200, w,  h, "Test Site", false, MyPanel);
			gui_txtTestSite = 	 CreateDefaultValueDisplay(400, 200, w,  h, null, MyPanel);
			
			CreateDefaultValueDescription (280, 230, w,  h, "Final Test By", false, MyPanel);
			gui_txtFinalTestBy = CreateDefaultValueDisplay(400, 230, w,  h, null, MyPanel);
		}

		// ---------------------------
		@Override
		public void RefreshContents(){
			LmmpMsg newMsg = new LmmpMsg(lmmpConfigurator.destinationNodeId, lmmpConfigurator.destinationSlotId);
			// HandleLMMPMessage accepts only replies whose byte 0 is also 0.
			newMsg.setBit8At(0, 0);			       // Reply = Hardware Version
			newMsg.setDataFieldLength(1);
			newMsg.setMessageType(3, 0, false);
			lmmpConfigurator.sendLmmpMessage(newMsg);
		}
		
		// ---------------------------
		@Override
		public void HandleLMMPMessage(LmmpMsg msg) {
			// The module name comes from the configurator rather than the message, and it is
			// written for every incoming message, whatever its type.
			gui_txtModuleType.setText(lmmpConfigurator.moduleName);
			if (msg.getMessageType() == 3){
				// Type-3 replies with a nonzero byte 0 leave every other field untouched.
				if (msg.getBit8At(0) != 0) return;
				// Reply = Hardware Version
				hwFeatures = msg.getBit8At(3);
				// Offsets follow the reply layout: a 32-bit serial at byte 4, a 16-bit value at
				// 26, one byte at 29, a BCD week at 30 and a year at 31. Fixed-width strings of 2,
				// 2, 2, 14 and 6 bytes follow from byte 32 onward.
				gui_txtSerialNr.setText   (String.valueOf    (msg.getBit32At(4)));
				gui_txtCPCNumber.setText  (String.valueOf    (msg.getBit16At(26)));
				gui_txtBuildLevel.setText (String.valueOf    (msg.getBit8At (29)));
				gui_txtProductionDate.setText ("Week " + msg.getBCDValueAt(30) + ", " + msg.getYearAt(31));
				gui_txtMfgSite.setText   (msg.getStringAt(32, 2));
				gui_txtTestSite.setText  (msg.getStringAt(34, 2));
				gui_txtFinalTestBy.setText  (msg.getStringAt(36, 2));
				gui_txtAdditionalInfo.setText  (msg.getStringAt(38, 14));
				gui_txtBuildVersion.setText   (msg.getStringAt(52, 6));
			}
		}

}
//---------------------------------------------
//---------------------------------------------
