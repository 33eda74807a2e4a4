/*
 * Shows module status and per-port status for up to eight ports in a Swing panel embedded in an
 * SWT tab, and sends the LMMP requests that feed it. RefreshContents asks for status with a
 * type-14 message. The type-14 reply fills the overview displays and the per-port arrays. Type-31
 * replies, requested by SendSFPUpdate, are cached per port and side in SFPmsg. The view combo
 * selects either the overview or one port; choosing a port makes actionPerformed call
 * setStatusForPort to render the cached data and request fresh SFP data, while buttons send
 * counter reset and loop commands for the selected port.
 */
package com.selvevio.device.teraMileChassis.lmmpConfiguratorPanels;

import com.selvevio.device.teraMileChassis.LmmpConfigurator;
import com.selvevio.lmmpProcessor.LmmpMsg;
import com.selvevio.log.NmpLogManager;

import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextPane;

import org.eclipse.swt.SWT;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Composite;

/**
 * Tab page whose widgets are built by GUIInit after Init has attached the inherited MyPanel; every
 * listener it registers is this object, so all user input arrives in actionPerformed.
 */
public class Tab_LCWDM_1_Port extends TabItemBase implements ActionListener {

	// Global Components
	JComboBox gui_cboSelectView;
	JButton gui_btnRefreshStatus;
	JButton gui_btnResetStatisticsCounters;
	JButton gui_btnEditPortNames;
	JPanel gui_panLoop;
	JButton gui_btnEngageLoop;
	JButton gui_btnRemoveLoop;
	JComboBox gui_cboLoopTimeout;
	// Module Overview Composites
	JPanel gui_panModuleOverview;
	JTextPane gui_txtRunningSinceReset;
	JTextPane gui_txtTimeSinceStatusReset;
	JTextPane gui_txtUnitTemperature;
	JTextPane gui_txtFPGAVersion;
	JTextPane gui_txtTopPowerSupply;
	JTextPane gui_txtBottomPowerSupply;
	JTextPane gui_txtNameFunctionPorts;
	// Port Composites
	JPanel gui_panPorts;
	JTextPane gui_txtMode;
	JTextPane gui_txtConnector;
	JTextPane gui_txtDiagnostics;
	JTextPane gui_txtWavelength;
	JPanel gui_panExtraConfig;
	JTextPane gui_txtMeasuredValues;
	JTextPane gui_txtTxPower;
	JTextPane gui_txtRxSensitivity;
	JTextPane gui_txtTransceiverIndex;
	JTextPane gui_txtFiberCount;
	// Extra Status
	JPanel gui_panExtraStatus;
	JTextPane gui_txtLoopEngaged;
	JTextPane gui_txtApplNoInput;
	JTextPane gui_txtApplNoSFP;
	JTextPane gui_txtApplLaserOff;
	JTextPane gui_txtApplDisabled;
	JTextPane gui_txtApplSignalLossCount;
	JTextPane gui_txtApplUnlockedCount;
	JTextPane gui_txtLinkNoInput;
	JTextPane gui_txtLinkNoSFP;
	JTextPane gui_txtLinkLaserOff;
	JTextPane gui_txtLinkDisabled;
	JTextPane gui_txtLinkSignalLossCount;
	JTextPane gui_txtLinkUnlockedCount;
	JTextPane gui_txtLastStatusChange;
	JTextPane gui_txtTotalErroredTime;
	// SFP Information Composites
	JComboBox gui_cboSFP;
	JPanel gui_panSFPStatus;
	JButton gui_btnReadSFP;
	JTextPane gui_txtSFPVendorName;
	JTextPane gui_txtSFPPartNumber;
	JTextPane gui_txtSFPRevision;
	JTextPane gui_txtSFPSerialNumber;
	JTextPane gui_txtSFPWavelength;
	JTextPane gui_txtSFPDatarate;
	JTextPane gui_txtSFPLinklength;
	JTextPane gui_txtSFPMode;
	JTextPane gui_txtSFPTxPower;
	JTextPane gui_txtSFPRxPower;

	// Internal Variables
	int portApplFlags[] = new int[8];
	/**
	 * Per-port values from the last type-14 reply, indexed 0 to 7 for Port 1 to Port 8;
	 * HandleLMMPMessage resets and refills them, and setStatusForPort only reads them.
	 */
	int portLinkFlags[] = new int[8];
	int portLastStatusChange[] = new int[8];
	int portTotalErroredTime[] = new int[8];
	int portApplSignalLossCount[] = new int[8];
	int portApplPLLUnlockedCount[] = new int[8];
	int portLinkSignalLossCount[] = new int[8];
	int portLinkPLLUnlockedCount[] = new int[8];
	/**
	 * Last type-31 reply per port: the first index is the port 0 to 7, the second is 0 for the
	 * User side and 1 for the Link side, matching the gui_cboSFP index; entries stay null until a
	 * reply for that pair arrives.
	 */
	LmmpMsg SFPmsg[][] = new LmmpMsg[8][2];

	/**
	 * Hosts the Swing panel in the SWT tab through the SWT_AWT bridge: the EMBEDDED composite gets
	 * an AWT Frame, a JApplet serves as the Swing root container inside it, and MyPanel goes into
	 * its content pane. The tab stores this object under the key "object" so code holding the
	 * CTabItem can reach it.
	 */
	public void Init(CTabFolder tabbedPane, LmmpConfigurator mySEElet) {
		super.Init(tabbedPane, mySEElet);

		CTabItem ti = new CTabItem(tabbedPane, SWT.NONE);
		ti.setText("Status & Statistics");

		ti.setData("object", this);
		Composite composite = new Composite(tabbedPane, SWT.EMBEDDED | SWT.NO_BACKGROUND);

		Frame frame = SWT_AWT.new_Frame(composite);

		JApplet applet = new JApplet();

		applet.setFocusCycleRoot(false);

		frame.add(applet);
		frame.pack();
		frame.setVisible(true);

		applet.getContentPane().add(MyPanel);

		ti.setControl(composite);

		// Widget creation errors are only logged, so the tab stays attached even if GUIInit fails
		// part way.
		try {
			GUIInit();
		} catch(Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
		}
	}

	/**
	 * Builds every widget with absolute pixel bounds, since the layout is null. Item order in the
	 * view combo is relied on elsewhere: index 0 is the overview and index n is port n-1 in all
	 * per-port arrays.
	 */
	public void GUIInit() throws Exception {
		MyPanel.setLayout(null);

		Vector<String> v=new Vector<String>();
		v.addElement("Module Overview");
		v.addElement("Port 1");

		v.addElement("Port 2");

		v.addElement("Port 3");

		v.addElement("Port 4");

		v.addElement("Port 5");

		v.addElement("Port 6");

		v.addElement("Port 7");

		v.addElement("Port 8");

		gui_cboSelectView=CreateDefaultComboBox(220, 15, 190,20, v, "Select View",MyPanel);
		gui_cboSelectView.addActionListener(this);

		gui_btnResetStatisticsCounters=CreateDefaultButton(450, 45, 110,40, "Reset Statistics<br>Counters", true,null,MyPanel);
		gui_btnResetStatisticsCounters.addActionListener(this);

		// Loop controls; actionPerformed hides them on the overview and otherwise shows them only
		// when hasHWFeature(2) returns 0.
		gui_panLoop=CreateDefaultPanel(10+440, 115+45, 120,180,null,MyPanel);
		gui_btnEngageLoop=CreateDefaultButton(0, 60, 110,40, "Engage<br>Loop", true,null,gui_panLoop);
		gui_btnEngageLoop.addActionListener(this);
		gui_btnRemoveLoop=CreateDefaultButton(0, 120, 110,40, "Disengage<br>Loop", true,null,gui_panLoop);
		gui_btnRemoveLoop.addActionListener(this);

		Vector<String> v2=new Vector<String>();
		v2.addElement("No Timeout");
		v2.addElement("10 Seconds");
		v2.addElement("30 Seconds");
		v2.addElement("5 Minutes");

		CreateDefaultValueDescription(0, 0, 100, 20, "Loop Timeout", false, gui_panLoop);
		// The selected index, 0 to 3, is passed unchanged to sendLmmpLoopCommand as the timeout
		// argument.
		gui_cboLoopTimeout=CreateDefaultComboBox(0, 20, 110,20, v2, null,gui_panLoop);

		// Begin Module Overview Components
		gui_panModuleOverview=CreateDefaultPanel(10, 45, 210,320,null,MyPanel);
		gui_panModuleOverview.add(CreateDefaultFrame(0, 0, 200, 300, "Overall System Status", gui_panModuleOverview));

		CreateDefaultValueDescription(10, 30, 130, 20, "Unit running since reset:", false, gui_panModuleOverview);
		gui_txtRunningSinceReset=CreateDefaultValueDisplay(80, 50, 100, 20, null, gui_panModuleOverview);
		CreateDefaultValueDescription(10, 85, 130, 20, "Time since status reset:", false, gui_panModuleOverview);
		gui_txtTimeSinceStatusReset=CreateDefaultValueDisplay(80, 105, 100, 20, null, gui_panModuleOverview);

		CreateDefaultValueDescription(10, 140, 100, 20, "Unit Temperature:", false, gui_panModuleOverview);
		gui_txtUnitTemperature=CreateDefaultValueDisplay(130, 143, 50, 20, null, gui_panModuleOverview);

		CreateDefaultValueDescription(10, 203, 80, 20, "FPGA Version:", false, gui_panModuleOverview);
		gui_txtFPGAVersion=CreateDefaultValueDisplay(90, 203, 90, 20, null, gui_panModuleOverview);

		CreateDefaultValueDescription(10, 228, 80, 30, "Top power supply:", true, gui_panModuleOverview);
		gui_txtTopPowerSupply=CreateDefaultValueDisplay(90, 235, 90, 20, null, gui_panModuleOverview);
		CreateDefaultValueDescription(10, 262, 80, 30, "Bottom power supply:", true, gui_panModuleOverview);
		gui_txtBottomPowerSupply=CreateDefaultValueDisplay(90, 270, 90, 20, null, gui_panModuleOverview);

		//Begin Port Status Components
		gui_panPorts=CreateDefaultPanel(10, 45, 410,310,null,MyPanel);
		gui_panPorts.add(CreateDefaultFrame(210, 0, 200, 290, "Status & Statistics", gui_panModuleOverview));
		CreateDefaultValueDescription(220, 30, 200, 20, "Last Status Change:", false, gui_panPorts);
		gui_txtLastStatusChange=CreateDefaultValueDisplay(345, 30, 55,20, null,gui_panPorts);
		CreateDefaultValueDescription(220, 55, 200, 20, "Total Errored Time:", false, gui_panPorts);
		gui_txtTotalErroredTime=CreateDefaultValueDisplay(345, 55, 55,20, null,gui_panPorts);

		gui_panExtraStatus=CreateDefaultPanel(220, 82, 200,20,null,gui_panPorts);
		gui_txtLoopEngaged=CreateDefaultValueDisplay(0, 0, 110,20, "Loop Engaged",gui_panExtraStatus);
		gui_txtLoopEngaged.setText("Loop Engaged");
		gui_txtLoopEngaged.setBackground(Color.yellow);

		gui_panPorts.add(CreateDefaultFrame(210, 110, 200, 90, null, gui_panPorts));
		// No SFP and Laser off share one spot, and Port is Disabled covers the whole row, so
		// setStatusForPort must hide all of them before showing the one that applies; the link row
		// below is laid out the same way.
		gui_txtApplNoInput=CreateDefaultValueDisplay(220, 120, 110,20, "No Valid Signal",gui_panPorts);
		gui_txtApplNoSFP=CreateDefaultValueDisplay(345, 120, 55,20, "No SFP",gui_panPorts);
		gui_txtApplNoSFP.setText("No SFP");
		gui_txtApplNoSFP.setBackground(Color.cyan);
		gui_txtApplLaserOff=CreateDefaultValueDisplay(345, 120, 55,20, "Laser Off",gui_panPorts);
		gui_txtApplLaserOff.setText("Laser off");
		gui_txtApplLaserOff.setBackground(Color.orange);
		gui_txtApplDisabled=CreateDefaultValueDisplay(220, 120, 180,20, "Port is Disabled",gui_panPorts);
		gui_txtApplDisabled.setText("Port is Disabled");
		gui_txtApplDisabled.setBackground(Color.gray);

		CreateDefaultValueDescription(220, 145, 200, 20, "CPE Signal Loss Count:", false, gui_panPorts);
		gui_txtApplSignalLossCount=CreateDefaultValueDisplay(345, 145, 55,20, null,gui_panPorts);
		CreateDefaultValueDescription(220, 170, 200, 20, "CPE PLL Unlocked Count:", false, gui_panPorts);
		gui_txtApplUnlockedCount=CreateDefaultValueDisplay(345, 170, 55,20, null,gui_panPorts);

		gui_txtLinkNoInput=CreateDefaultValueDisplay(220, 210, 110,20, "No Valid Signal",gui_panPorts);
		gui_txtLinkNoSFP=CreateDefaultValueDisplay(345, 210, 55,20, "No SFP",gui_panPorts);
		gui_txtLinkNoSFP.setText("No SFP");
		gui_txtLinkNoSFP.setBackground(Color.cyan);
		gui_txtLinkLaserOff=CreateDefaultValueDisplay(345, 210, 55,20, "Laser Off",gui_panPorts);
		gui_txtLinkLaserOff.setText("Laser off");
		gui_txtLinkLaserOff.setBackground(Color.orange);
		gui_txtLinkDisabled=CreateDefaultValueDisplay(220, 210, 180,20, "Port is Disabled",gui_panPorts);
		gui_txtLinkDisabled.setText("Port is Disabled");
		gui_txtLinkDisabled.setBackground(Color.gray);


		CreateDefaultValueDescription(220, 235, 200, 20, "Link Signal Loss Count:", false, gui_panPorts);
		gui_txtLinkSignalLossCount=CreateDefaultValueDisplay(345, 235, 55,20, null,gui_panPorts);
		CreateDefaultValueDescription(220, 260, 200, 20, "Link PLL Unlocked Count:", false, gui_panPorts);
		gui_txtLinkUnlockedCount=CreateDefaultValueDisplay(345, 260, 55,20, null,gui_panPorts);

		// Hidden at start because the view combo starts on the overview; selecting a port makes it
		// visible.
		gui_panPorts.setVisible(false);

		gui_panSFPStatus=CreateDefaultPanel(0, 0, 200, 290, "SFP Information", gui_panPorts);

		// Read SFP and the User/Link combo sit on MyPanel rather than the port panel, so
		// actionPerformed toggles their visibility separately.
		gui_btnReadSFP=CreateDefaultButton(130, 15, 82,20, "Read SFP", false,null,MyPanel);
		gui_btnReadSFP.addActionListener(this);
		v=new Vector<String>();
		v.addElement("User");
		v.addElement("Link");
		// Index 0 is User and 1 is Link; the same index selects the SFPmsg column and decides
		// whether SendSFPUpdate adds 8 to the port byte.
		gui_cboSFP=CreateDefaultComboBox(10, 15, 110,20, v, null,MyPanel);
		gui_cboSFP.addActionListener(this);
		// SFP Registration
		CreateDefaultValueDescription(10, 20, 180, 20, "SFP Registration", false, gui_panSFPStatus);
		gui_txtSFPVendorName=CreateDefaultValueDisplay(10, 40, 180,20, null,gui_panSFPStatus);
		gui_txtSFPPartNumber=CreateDefaultValueDisplay(10, 60, 110,20, null,gui_panSFPStatus);
		gui_txtSFPRevision=CreateDefaultValueDisplay(130, 60, 60,20, null,gui_panSFPStatus);
		gui_txtSFPSerialNumber=CreateDefaultValueDisplay(10, 80, 180,20, null,gui_panSFPStatus);
		// Static SFP Information
		gui_panSFPStatus.add(CreateDefaultFrame(0, 110, 200, 90, null, gui_panSFPStatus));
		CreateDefaultValueDescription(10, 120, 180, 20, "Static SFP Data", false, gui_panSFPStatus);
		gui_txtSFPWavelength=CreateDefaultValueDisplay(10, 140, 90,20, null,gui_panSFPStatus);
		gui_txtSFPDatarate=CreateDefaultValueDisplay(10, 160, 90,20, null,gui_panSFPStatus);
		gui_txtSFPLinklength=CreateDefaultValueDisplay(10+90, 140, 90,20, null,gui_panSFPStatus);
		gui_txtSFPMode=CreateDefaultValueDisplay(10+90, 160, 90,20, null,gui_panSFPStatus);
		// Dynamic SFP Information
		CreateDefaultValueDescription(10, 200, 180, 20, "Dynamic SFP Data", false, gui_panSFPStatus);
		CreateDefaultValueDescription(10, 220, 60, 20, "TX Power :", false, gui_panSFPStatus);
		gui_txtSFPTxPower=CreateDefaultValueDisplay(10, 240, 90,20, null,gui_panSFPStatus);
		CreateDefaultValueDescription(10+90, 220, 60, 20, "RX Power :", false, gui_panSFPStatus);
		gui_txtSFPRxPower=CreateDefaultValueDisplay(10+90, 240, 90,20, null,gui_panSFPStatus);
	}

	/**
	 * Requests a status report with a type-14 message whose first data byte is 0x21; the reply is
	 * parsed in HandleLMMPMessage.
	 */
	public void RefreshContents() {
		LmmpMsg msg;
		msg=new LmmpMsg(lmmpConfigurator.destinationNodeId,lmmpConfigurator.destinationSlotId);
		msg.setMessageType(14, 0, false);
		msg.setBit8At(0, 0x21);
		msg.setDataFieldLength(2);
		SendLMMPMessage(msg);
	}

	/**
	 * Handles two reply types: 31 carries SFP data for one port and side, 14 carries the module
	 * status with one record per port.
	 */
	public void HandleLMMPMessage(LmmpMsg msg) {
		if(msg.getMessageType() == 31) {
			int x,y;

			// Indices above 7 address the link side SFP
			if(msg.getBit8At(1)>7) {
				// Example: byte 11 gives x 3, shown as Port 4, on the Link side.
				x=msg.getBit8At(1)-8;
				y=1;
			}
			else {
				x=msg.getBit8At(1);
				y=0;
			}

			// Replies whose index maps outside the eight ports are ignored; for example, byte 20
			// gives x 12.
			if(x<0 || x>=SFPmsg.length) {
				return;
			}

			SFPmsg[x][y]=msg;

			// Redraws only when a port view is open; on the overview the reply is just stored.
			if(gui_cboSelectView.getSelectedIndex()>0) {
				setStatusForPort(gui_cboSelectView.getSelectedIndex()-1);
			}
		}

		if(msg.getMessageType() == 14) {

			// Populate Module Overview Index
			gui_txtRunningSinceReset.setText(msg.getTimeAt(4));
			gui_txtTimeSinceStatusReset.setText(msg.getTimeAt(8));
			gui_txtUnitTemperature.setText(msg.getBit8At(13)+" C");

			// Set to OK first so a fault cleared since the last reply turns green again; bit 0x02
			// of byte 12 then marks the top supply failed and 0x04 the bottom one.
			gui_txtTopPowerSupply.setText("OK");
			gui_txtTopPowerSupply.setBackground(Color.green);
			gui_txtBottomPowerSupply.setText("OK");
			gui_txtBottomPowerSupply.setBackground(Color.green);

			if((msg.getBit8At(12)&0x02)==0x02) {
				gui_txtTopPowerSupply.setText("Fail");
				gui_txtTopPowerSupply.setBackground(Color.red);
			}


			if((msg.getBit8At(12)&0x04)==0x04) {
				gui_txtBottomPowerSupply.setText("Fail");
				gui_txtBottomPowerSupply.setBackground(Color.red);
			}

			gui_txtFPGAVersion.setText(msg.getBit8At(20)+"");

			// Read & group together some information
			int curPort=0;

			// Every port starts with flags 0x80 and zero counters, so ports missing from this
			// reply show as disabled.
			for(curPort=0;curPort<8;curPort++) {
				portLastStatusChange[curPort]=0;
				portTotalErroredTime[curPort]=0;
				portApplFlags[curPort]=0x80;
				portApplPLLUnlockedCount[curPort]=0;
				portApplSignalLossCount[curPort]=0;
				portLinkFlags[curPort]=0x80;
				portLinkPLLUnlockedCount[curPort]=0;
				portLinkSignalLossCount[curPort]=0;
			}

			int i;

			// Reads byte 1 minus one records, capped at eight; each port record is 12 bytes from
			// offset 21. For curPort 2, ofs is 45: flags at 47 and 48, last status change at 49,
			// errored time at 51, and counters at 53 to 56. With byte 1 equal to 5, ports 0 to 3
			// are filled.
			for(curPort=0;curPort<msg.getBit8At(1)-1 && curPort<portApplFlags.length;curPort++) {
				int ofs=21+curPort*12;

				portLastStatusChange[curPort]=msg.getBit16At(ofs+4);
				portTotalErroredTime[curPort]=msg.getBit16At(ofs+6);

				// Pass 0 reads the application-side flag byte at ofs+2 with counters at ofs+8 and
				// ofs+9; pass 1 reads the link-side byte at ofs+3 with counters at ofs+10 and
				// ofs+11.
				for(i=0;i<2;i++) {
					int curByte=msg.getBit8At(ofs+2+i);

					if(i==0) {
						portApplFlags[curPort]=curByte;

						portApplPLLUnlockedCount[curPort]=msg.getBit8At(ofs+9);
						portApplSignalLossCount[curPort]=msg.getBit8At(ofs+8);
					}
					else {
						portLinkFlags[curPort]=curByte;

						portLinkPLLUnlockedCount[curPort]=msg.getBit8At(ofs+11);
						portLinkSignalLossCount[curPort]=msg.getBit8At(ofs+10);
					}

				}
			}

			// Re-selecting the current index still fires an action event, so actionPerformed
			// redraws the open view with the new values.
			gui_cboSelectView.setSelectedIndex(gui_cboSelectView.getSelectedIndex());

			int fourPort=lmmpConfigurator.tabHWInfo.hasHWFeature(1);

			// When hasHWFeature(1) returns 0, entries Port 8 to Port 5 are removed from the
			// highest index down, so lower indices stay valid, leaving the overview and Ports 1 to
			// 4. On later replies these items are already gone and removeItemAt throws, which the
			// empty catch absorbs.
			if (fourPort==0) {
				try {
					gui_cboSelectView.removeItemAt(8);
					gui_cboSelectView.removeItemAt(7);
					gui_cboSelectView.removeItemAt(6);
					gui_cboSelectView.removeItemAt(5);
				}
				catch(Exception e){};
			}

		}
	}

	/**
	 * Renders one port, curPort 0 to 7, from the arrays and from the SFPmsg entry for the side
	 * chosen in gui_cboSFP. Both sides read flag bits the same way: 0x80 disabled wins, else 0x40
	 * no SFP, else 0x04 laser off plus either 0x02 no input or, when 0x02 is clear, 0x10 PLL
	 * unlocked. On the link side, 0x01 also shows Loop Engaged.
	 */
	private void setStatusForPort(int curPort) {
		boolean noSFP=false;

		gui_txtApplSignalLossCount.setText(""+portApplSignalLossCount[curPort]);
		gui_txtApplUnlockedCount.setText(""+portApplPLLUnlockedCount[curPort]);

		gui_txtLinkSignalLossCount.setText(""+portLinkSignalLossCount[curPort]);
		gui_txtLinkUnlockedCount.setText(""+portLinkPLLUnlockedCount[curPort]);

		gui_txtTotalErroredTime.setText(valueToTime(portTotalErroredTime[curPort]));
		// Last status change is multiplied by 60 before formatting, while errored time goes to
		// valueToTime unchanged; a stored 5 is passed as 300.
		gui_txtLastStatusChange.setText(valueToTime(portLastStatusChange[curPort]*60));

		gui_txtLoopEngaged.setVisible(false);

		//Clear Status Link Line
		gui_txtLinkNoSFP.setVisible(false);
		gui_txtLinkDisabled.setVisible(false);
		gui_txtLinkLaserOff.setVisible(false);
		gui_txtLinkNoInput.setVisible(false);

		// Restores the No Input text and red colour each time, because the PLL branches below
		// overwrite both on the shared display.
		gui_txtApplNoInput.setText("No Input");
		gui_txtApplNoInput.setBackground(Color.red);

		gui_txtLinkNoInput.setText("No Input");
		gui_txtLinkNoInput.setBackground(Color.red);

		// Link side status
		if((portLinkFlags[curPort]&0x01)==0x01) {
			gui_txtLoopEngaged.setVisible(true);
		}

		if((portLinkFlags[curPort]&0x80)==0x80) {
			gui_txtLinkDisabled.setVisible(true);
		}
		else if((portLinkFlags[curPort]&0x40)==0x40) {
			// noSFP blanks the SFP fields only when the missing SFP is on the side selected in
			// gui_cboSFP: an index above 0 for the Link side here, index 0 for the User side
			// below.
			if(gui_cboSFP.getSelectedIndex()>0) {
				noSFP=true;
			}

			gui_txtLinkNoSFP.setVisible(true);
			gui_txtLinkNoInput.setVisible(false);
		}
		else { // SFP inserted, not disabled
			if((portLinkFlags[curPort]&0x04)==0x04) {
				gui_txtLinkLaserOff.setVisible(true);
			}

			if((portLinkFlags[curPort]&0x02)==0x02) {
				gui_txtLinkNoInput.setVisible(true);
			}
			else { // Signal state is fine
				if((portLinkFlags[curPort]&0x10)==0x10) {
					gui_txtLinkNoInput.setVisible(true);
					gui_txtLinkNoInput.setText("PLL Unlocked");
					gui_txtLinkNoInput.setBackground(Color.magenta);
				}
			}
		}

		// Application side status
		gui_txtApplNoSFP.setVisible(false);
		gui_txtApplDisabled.setVisible(false);
		gui_txtApplLaserOff.setVisible(false);
		gui_txtApplNoInput.setVisible(false);

		if((portApplFlags[curPort]&0x80)==0x80) {
			gui_txtApplDisabled.setVisible(true);
		}
		else if((portApplFlags[curPort]&0x40)==0x40) {
			if(gui_cboSFP.getSelectedIndex()==0) {
				noSFP=true;
			}

			gui_txtApplNoSFP.setVisible(true);
			gui_txtApplNoInput.setVisible(false);
		}
		else {
			// Example: flags 0x12 show No Input only, since the PLL check needs bit 0x02 clear;
			// flags 0x14 show Laser off and PLL Unlocked.
			gui_txtApplNoInput.setVisible((portApplFlags[curPort]&0x02)==0x02);
			if((portApplFlags[curPort]&0x04)==0x04) {
				gui_txtApplLaserOff.setVisible(true);
			}

			if(((portApplFlags[curPort]&0x02)==0)&&((portApplFlags[curPort]&0x10)==0x10)) {
				gui_txtApplNoInput.setVisible(true);
				gui_txtApplNoInput.setText("PLL Unlocked");
				gui_txtApplNoInput.setBackground(Color.magenta);
			}
		}

		// Without a cached reply for this port and side, the SFP fields keep whatever they showed
		// before.
		if(SFPmsg[curPort][gui_cboSFP.getSelectedIndex()]==null) {
			return;
		}

		String noInfo="---";

		if(noSFP) {
			gui_txtSFPDatarate.setText(noInfo);
			gui_txtSFPVendorName.setText(noInfo);
			gui_txtSFPPartNumber.setText(noInfo);
			gui_txtSFPRevision.setText(noInfo);
			gui_txtSFPSerialNumber.setText(noInfo);
			gui_txtSFPWavelength.setText(noInfo);
			gui_txtSFPMode.setText(noInfo);
			gui_txtSFPLinklength.setText(noInfo);
			gui_txtSFPTxPower.setText(noInfo);
			gui_txtSFPRxPower.setText(noInfo);
			return;
		}

		// SFP fields are read 7 bytes past the offsets written below; for example, the vendor name
		// is 16 characters from byte 27.
		int ofs=7;
		LmmpMsg msg=SFPmsg[curPort][gui_cboSFP.getSelectedIndex()];

		gui_txtSFPVendorName.setText(msg.getStringAt(20+ofs, 16));
		gui_txtSFPPartNumber.setText(msg.getStringAt(40+ofs, 16));
		gui_txtSFPRevision.setText(msg.getStringAt(56+ofs, 3));
		gui_txtSFPSerialNumber.setText(msg.getStringAt(68+ofs, 16));
		// The datarate byte counts 100 MBit/s steps, so 25 shows 2500 MBit/s.
		gui_txtSFPDatarate.setText(msg.getBit8At(12+ofs)*100+" MBit/s");
		gui_txtSFPWavelength.setText(msg.getBit16At(60+ofs)+" nm");

		String mode=noInfo;
		String length=noInfo;

		// Checks run copper, then multi mode, then single mode, so a later nonzero byte overrides
		// an earlier one and Single Mode wins when several are set.
		if(msg.getBit8At(18+ofs)!=0) {
			mode="Copper";
			length=msg.getBit8At(18+ofs)+" m";
		}


		if(msg.getBit8At(17+ofs)!=0) {
			mode="Multi Mode";
			// The zero is appended as text, so bytes 5 and 30 show 50 m / 300 m.
			length=msg.getBit8At(16+ofs)+"0 m / "+msg.getBit8At(17+ofs)+"0 m";
		}

		if(msg.getBit8At(14+ofs)!=0) {
			mode="Single Mode";
			length=msg.getBit8At(14+ofs)+" km";
		}

		gui_txtSFPMode.setText(mode);
		gui_txtSFPLinklength.setText(length);
		// A value of 127 means no power reading is available
		if((byte)msg.getBit8At(3)==127)
			gui_txtSFPTxPower.setText(noInfo);
		else
			gui_txtSFPTxPower.setText((byte)msg.getBit8At(3)+" dBm");
		// As with TX power, the cast reads the byte as signed dBm, so 0xFB shows -5 dBm.
		if((byte)msg.getBit8At(4)==127)
			gui_txtSFPRxPower.setText(noInfo);
		else
			gui_txtSFPRxPower.setText((byte)msg.getBit8At(4)+" dBm");
	}

	/**
	 * Dispatches on the event source; the branches are independent checks, and one event matches
	 * at most one of them.
	 */
	public void actionPerformed(ActionEvent e) {
		LmmpMsg msg;

		if(e.getSource()==gui_btnResetStatisticsCounters) {
			msg=new LmmpMsg(lmmpConfigurator.destinationNodeId,lmmpConfigurator.destinationSlotId);
			msg.setMessageType(14, 0, false);
			msg.setBit8At(0, 0x23); // Reset statistics counters
			msg.setDataFieldLength(2);
			SendLMMPMessage(msg);
		}

		if(e.getSource()==gui_btnEngageLoop) {
			// The port index is the view index minus one; engaging passes the timeout combo index
			// 0 to 3, while disengaging always passes 0.
			lmmpConfigurator.sendLmmpLoopCommand(true, gui_cboSelectView.getSelectedIndex()-1, 0, gui_cboLoopTimeout.getSelectedIndex());
		}

		if(e.getSource()==gui_btnRemoveLoop) {
			lmmpConfigurator.sendLmmpLoopCommand(false, gui_cboSelectView.getSelectedIndex()-1, 0, 0);
		}

		// Changing side redraws the open port at once from cached data, then asks for fresh SFP
		// data, whose reply redraws it again.
		if(e.getSource()==gui_cboSFP) {
			if(gui_cboSelectView.getSelectedIndex()>0) {
				setStatusForPort(gui_cboSelectView.getSelectedIndex()-1);
			}
			SendSFPUpdate();
		}

		if(e.getSource()==gui_btnReadSFP) {
			SendSFPUpdate();
		}

		// Shows the port layout first and switches back for index 0, so the overview hides all
		// port controls, while any port index shows them and calls setStatusForPort and
		// SendSFPUpdate.
		if(e.getSource()==gui_cboSelectView) {
			gui_panModuleOverview.setVisible(false);
			gui_panPorts.setVisible(true);

			int isPremium=lmmpConfigurator.tabHWInfo.hasHWFeature(2);
			boolean showDatarate=false;
			// The loop panel is visible only when hasHWFeature(2) returns 0.
			if(isPremium==0) {
				showDatarate=true;
			}

			gui_panLoop.setVisible(showDatarate);
			gui_btnReadSFP.setVisible(true);
			gui_cboSFP.setVisible(true);
			gui_panSFPStatus.setVisible(true);

			switch(gui_cboSelectView.getSelectedIndex()) {
			case 0:
				gui_panModuleOverview.setVisible(true);
				gui_panPorts.setVisible(false);
				gui_panLoop.setVisible(false);
				gui_btnReadSFP.setVisible(false);
				gui_cboSFP.setVisible(false);
				gui_panSFPStatus.setVisible(false);
				break;
			default:
				setStatusForPort(gui_cboSelectView.getSelectedIndex()-1);
				SendSFPUpdate();
				break;
			}
		}
	}

	/**
	 * Requests SFP data for the selected port and side as a type-31 message with data bytes 0x01,
	 * port index, 0x00 and 0x60; the reply returns through HandleLMMPMessage. Example: Port 3 on
	 * the Link side sends index 2+8 = 10.
	 */
	private void SendSFPUpdate() {
		LmmpMsg msg;
		msg=new LmmpMsg(lmmpConfigurator.destinationNodeId,lmmpConfigurator.destinationSlotId);
		msg.setMessageType(31, 0, false);
		msg.setBit8At(0, 0x01);

		int x=gui_cboSelectView.getSelectedIndex()-1;

		// Link side SFPs are addressed with an offset of 8
		if(gui_cboSFP.getSelectedIndex()>0) {
			x=x+8;
		}

		msg.setBit8At(1, x);
		msg.setBit8At(2, 0x00);
		msg.setBit8At(3, 0x60);

		msg.setDataFieldLength(6);
		// Sent through lmmpConfigurator directly, while the status and reset requests go through
		// SendLMMPMessage.
		lmmpConfigurator.sendLmmpMessage(msg);
	}
}
