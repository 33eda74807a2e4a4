/*
 * Shows core and application firmware build, date and version in a tab. The constructor embeds the
 * base class's Swing panel into an SWT tab. GUIInit always creates the core fields, but creates
 * the application fields only when the configurator's isI2CBoard flag is false. RefreshContents
 * requests the type-3 reply with byte 0 = 0, and HandleLMMPMessage reads the fields from it at
 * fixed offsets. HandleLMMPMessage checks the same flag, so the flag has to hold the same value
 * for both calls or the application fields would be written while still null.
 */
package com.selvevio.device.teraMileChassis.lmmpConfiguratorPanels;

import com.selvevio.device.teraMileChassis.LmmpConfigurator;
import com.selvevio.lmmpProcessor.LmmpMsg;
import com.selvevio.log.NmpLogManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

import org.eclipse.swt.SWT;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Composite;

//---------------------------------------------
//---------------------------------------------
public class TabSWInfo extends TabItemBase implements ActionListener{
	
	JTextPane    gui_txtCoreBuild;
	
	JTextPane    gui_txtCoreDate;
	JTextPane    gui_txtCoreVersionString;
	
	JTextPane    gui_txtApplVersionString;
	JTextPane    gui_txtApplBuild;
	JTextPane    gui_txtApplDate;
	
	JButton      gui_btnUpdateSoftware;

	// ---------------------------
	public TabSWInfo(CTabFolder tabbedPane,LmmpConfigurator mySEElet) {
		super(tabbedPane,mySEElet);
		CTabItem	temp;
		
		temp = new CTabItem(tabbedPane, SWT.NULL);
		temp.setText("Software");
		// Stores this tab on the SWT item under the key "object" so it can be found from the item.
		temp.setData("object", this);
		Composite composite = new Composite(tabbedPane, SWT.EMBEDDED | SWT.NO_BACKGROUND);
		Frame frame = SWT_AWT.new_Frame(composite);

		JApplet applet=new JApplet();
		applet.setFocusCycleRoot(false);
		// 415 by 225 covers both frames: the second ends at x 230+175 = 405 and both end at y
		// 15+200 = 215, which leaves a 10-pixel margin.
		MyPanel.setPreferredSize(new Dimension(415,225));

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
			// Widget-building failures are logged at debug level and swallowed, so the tab is
			// still added.
			this.GUIInit();
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
		}
	}

	// ---------------------------
	@Override
	public void GUIInit() throws Exception{
		this.MyPanel.setLayout(null);
		CreateDefaultFrame             (10, 15, 175, 200, "Core Code Version" , MyPanel);
		
		CreateDefaultValueDescription (30, 50,  60, 20, "Build", false, MyPanel);
		gui_txtCoreBuild    = CreateDefaultValueDisplay(30, 70,  80, 20, null, MyPanel);
		
		CreateDefaultValueDescription (30, 100,  60, 20, "Date", false, MyPanel);
		gui_txtCoreDate    = CreateDefaultValueDisplay(30, 120,  80, 20, null, MyPanel);
		
		CreateDefaultValueDescription (30, 150,  60, 20, "Version", false, MyPanel);
		gui_txtCoreVersionString = CreateDefaultValueDisplay(30,  170, 140, 20, null, MyPanel);
		
		// When this flag is true, the application frame is never created and its three fields stay
		// null.
		if (lmmpConfigurator.isI2CBoard == false){
			CreateDefaultFrame             (230, 15, 175, 200, "Application Code Version" , MyPanel);
			
			CreateDefaultValueDescription (250, 50,  60, 20, "Build", false, MyPanel);
			gui_txtApplBuild    = CreateDefaultValueDisplay(250, 70,  80, 20, null, MyPanel);
			
			CreateDefaultValueDescription (250, 100,  60, 20, "Date", false, MyPanel);
			gui_txtApplDate    = CreateDefaultValueDisplay(250, 120,  80, 20, null, MyPanel);
			
			CreateDefaultValueDescription (250, 150,  60, 20, "Version", false, MyPanel);
			gui_txtApplVersionString = CreateDefaultValueDisplay(250,  170, 140, 20, null, MyPanel);
		}
	}
	
	// ---------------------------
	@Override
	public void RefreshContents(){
		LmmpMsg newMsg = new LmmpMsg(lmmpConfigurator.destinationNodeId, lmmpConfigurator.destinationSlotId);
		// This is the same request the hardware tab sends; one reply carries both the hardware
		// fields and the version fields read here from byte 66 onward.
		newMsg.setBit8At(0, 0);			       // Reply = Hardware Version
		newMsg.setDataFieldLength(1);
		newMsg.setMessageType(3, 0, false);
		lmmpConfigurator.sendLmmpMessage(newMsg);

	}
	// ---------------------------
	@Override
	public void HandleLMMPMessage(LmmpMsg msg) {
		if (msg.getMessageType() == 3){
			// Replies whose byte 0 is nonzero are ignored.
			if (msg.getBit8At(0) != 0) return;

			// Core Code Version
			gui_txtCoreBuild.setText           ( String.valueOf(msg.getBCDValueAt(66))+"/"+ String.valueOf(msg.getBCDValueAt(70)) );
			gui_txtCoreDate.setText            ( String.valueOf(msg.getBCDValueAt(67))+"."+ String.valueOf(msg.getBCDValueAt(68)) +"." + msg.getYearAt(69));
			
			// A fixed 24-byte version string sits at byte 74. The application block repeats the
			// same pattern 32 bytes later, using bytes 98 to 102 and 106.
			gui_txtCoreVersionString.setText(msg.getStringAt(74, 24));
			
			// Application Code Version
			if (lmmpConfigurator.isI2CBoard == false){
				gui_txtApplDate.setText            ( String.valueOf(msg.getBCDValueAt(99))+"." + String.valueOf(msg.getBCDValueAt(100)) +"." + msg.getYearAt(101));
				gui_txtApplBuild.setText           ( String.valueOf(msg.getBCDValueAt(98))+"/" + String.valueOf(msg.getBCDValueAt(102)) );
				gui_txtApplVersionString.setText(msg.getStringAt(106, 24));
			}
		}
	}
	// ---------------------------
	@Override
	public void actionPerformed(ActionEvent e) {
	}

}
//---------------------------------------------
//---------------------------------------------
