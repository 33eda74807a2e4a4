/*
 * Builds a "Port View" tab that embeds a Swing panel into an SWT tab folder and shows either a
 * module overview or the status of one of two application ports. Init bridges SWT to AWT and then
 * calls GUIInit, which creates every widget, so Init must run before any message or event is
 * handled. RefreshContents sends a type-14 status request and asks both port displays to refresh.
 * HandleLMMPMessage passes every message to those displays, then parses type-14 replies into
 * overview fields and per-port arrays. The combo box picks the visible panel, and setStatusForPort
 * draws the cached values for the chosen port.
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
import java.util.Vector;

import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.ScrollPaneConstants;

import org.eclipse.swt.SWT;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Composite;

public class Tab_XCM_2_Port extends TabItemBase implements ActionListener
{
	JComboBox gui_cboSelectView;
	JButton gui_btnRefreshStatus;
	JButton gui_btnResetCounter;

	JPanel gui_panBackupOverview;

	JTextPane gui_txtRunningSinceReset;
	JTextPane gui_txtTimeSinceStatusReset;

	JTextPane gui_txtBoardTemperature;

	JTextPane gui_txtFPGAVersion;

	JPanel gui_panApplicationPorts;

	JPanel gui_panExtraStatus;

	JTextPane gui_txtLoopEngaged;
	JTextPane gui_txtSFPNotInserted;
	JTextPane gui_txtPLLNotLocked;
	JTextPane gui_txtLossOfInputSignal;

	JTextPane gui_txtLastInputSignalChange;
	JTextPane gui_txtInputSignalLossCount;
	JTextPane gui_txtTotalSignalLossTime;

	/**
	 * Indexed by the port byte of a 0x81 reply block; the values stay here until setStatusForPort
	 * copies them to the screen.
	 */
	int[] portFlags = new int[4];
	int[] portErrSecs = new int[4];
	int[] portDCDLossTime = new int[4];
	int[] portDCDLossCount = new int[4];

	/**
	 * Only slots 0 and 1 are created and used; the other two stay null.
	 */
	Cp_SFPDisplay[] gui_Cp_Port = new Cp_SFPDisplay[4];

	public void Init(CTabFolder tabbedPane, LmmpConfigurator mySEElet)
	{
		super.Init(tabbedPane, mySEElet);

		CTabItem ti = new CTabItem(tabbedPane, SWT.NONE);
		ti.setText("Port View");
		ti.setData("object", this);

		// The SWT.EMBEDDED style is what lets SWT_AWT.new_Frame host AWT/Swing content inside this
		// composite.
		final Composite composite = new Composite(tabbedPane, SWT.EMBEDDED | SWT.NO_BACKGROUND);
		Frame frame = SWT_AWT.new_Frame(composite);
		JApplet applet = new JApplet();
		applet.setFocusCycleRoot(false);

		// With a fixed preferred size, the scroll pane shows scrollbars when the tab is smaller
		// than 590x375.
		MyPanel.setPreferredSize(new Dimension(590, 375));

		JScrollPane jScrollPane = new JScrollPane(MyPanel);
		jScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		jScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		jScrollPane.getViewport().add(MyPanel, null);

		applet.getContentPane().add(jScrollPane, BorderLayout.CENTER);

		// Add the applet to the frame
		frame.add(applet);
		// Lay out the frame
		frame.pack();

		frame.setVisible(true);
		ti.setControl(composite);

		// A failure here is only logged; the tab still appears, but some widgets may be missing.
		try
		{
			GUIInit();
		} catch (Exception e)
		{
			NmpLogManager.getLogManager().debugLog(e);
		}
	}

	public void GUIInit() throws Exception
	{
		// A null layout means every widget below is placed by absolute pixel coordinates.
		MyPanel.setLayout(null);

		for (int i = 0; i < 2; i++)
		{
			// Both port displays sit at the same position (10,45) and start hidden, so the combo
			// handler can show at most one of them.
			gui_Cp_Port[i] = new Cp_SFPDisplay(true);
			gui_Cp_Port[i].Init(lmmpConfigurator, this);
			gui_Cp_Port[i].setCurrentPort(i);
			gui_Cp_Port[i].setPanelPosition(10, 45);
			MyPanel.add(gui_Cp_Port[i].getPanel());
			gui_Cp_Port[i].getPanel().setVisible(false);

		}

		// The order matters: index 0 is the overview and index n is port n-1, a mapping that
		// HandleLMMPMessage and actionPerformed both rely on.
		Vector<String> v = new Vector<String>();
		v.addElement("Module Overview");
		v.addElement("Application Port 1");
		v.addElement("Application Port 2");
		gui_cboSelectView = CreateDefaultComboBox(220, 15, 190, 20, v, "Select View", MyPanel);
		gui_cboSelectView.addActionListener(this);

		gui_btnRefreshStatus = CreateDefaultButton(450, 45, 130, 40, "Refresh Status", false, null, MyPanel);
		gui_btnRefreshStatus.addActionListener(this);

		gui_btnResetCounter = CreateDefaultButton(450, 120, 130, 60, "Reset Counter<br>for all ports", true, null, MyPanel);
		gui_btnResetCounter.addActionListener(this);

		gui_panBackupOverview = CreateDefaultPanel(10, 45, 410, 320, null, MyPanel);
		gui_panBackupOverview.add(CreateDefaultFrame(0, 0, 200, 290, "System View", gui_panBackupOverview));

		// Time Rows --------------------
		CreateDefaultValueDescription(10, 30, 150, 20, "Unit running since reset:", false, gui_panBackupOverview);
		gui_txtRunningSinceReset = CreateDefaultValueDisplay(85, 50, 100, 20, null, gui_panBackupOverview);
		CreateDefaultValueDescription(10, 85, 150, 20, "Time since status reset:", false, gui_panBackupOverview);
		gui_txtTimeSinceStatusReset = CreateDefaultValueDisplay(85, 105, 100, 20, null, gui_panBackupOverview);

		// Temperature Row --------------------
		CreateDefaultValueDescription(10, 140, 120, 20, "Board Temperature:", false, gui_panBackupOverview);
		gui_txtBoardTemperature = CreateDefaultValueDisplay(135, 143, 50, 20, null, gui_panBackupOverview);

		// Version Row --------------------
		CreateDefaultValueDescription(10, 178, 80, 20, "FPGA Version:", false, gui_panBackupOverview);
		gui_txtFPGAVersion = CreateDefaultValueDisplay(95, 178, 90, 20, null, gui_panBackupOverview);

		gui_panApplicationPorts = CreateDefaultPanel(10, 45, 410, 320, null, MyPanel);
		gui_panApplicationPorts.add(CreateDefaultFrame(210, 0, 200, 290, "Status & Statistics", gui_panBackupOverview));

		// Status indicators --------------------
		gui_panExtraStatus = CreateDefaultPanel(240, 30, 200, 100, null, gui_panApplicationPorts);
		gui_txtLoopEngaged = CreateDefaultValueDisplay(0, 0, 140, 20, "Loop Engaged", gui_panExtraStatus);
		gui_txtSFPNotInserted = CreateDefaultValueDisplay(0, 25, 140, 20, "XFP Not Inserted", gui_panExtraStatus);
		gui_txtPLLNotLocked = CreateDefaultValueDisplay(0, 50, 140, 20, "Transmitter Disabled", gui_panExtraStatus);
		gui_txtLossOfInputSignal = CreateDefaultValueDisplay(0, 75, 140, 20, "Loss of Input Signal", gui_panExtraStatus);

		// These are default texts and colours; setStatusForPort rewrites the TX pane's text and
		// colour for each port.
		gui_txtLoopEngaged.setText("Loop Engaged");
		gui_txtLoopEngaged.setBackground(Color.yellow);
		gui_txtSFPNotInserted.setText("XFP Missing");
		gui_txtSFPNotInserted.setBackground(Color.red);
		gui_txtPLLNotLocked.setText("TX Disabled");
		gui_txtPLLNotLocked.setBackground(Color.orange);
		gui_txtLossOfInputSignal.setText("Loss Of Input Signal");
		gui_txtLossOfInputSignal.setBackground(Color.red);

		// Statistics --------------------
		CreateDefaultValueDescription(220, 140, 200, 20, "Last Input Signal Change:", false, gui_panApplicationPorts);
		gui_txtLastInputSignalChange = CreateDefaultValueDisplay(280, 160, 100, 20, null, gui_panApplicationPorts);

		CreateDefaultValueDescription(220, 190, 200, 20, "Input Signal Loss Count:", false, gui_panApplicationPorts);
		gui_txtInputSignalLossCount = CreateDefaultValueDisplay(280, 210, 100, 20, null, gui_panApplicationPorts);

		CreateDefaultValueDescription(220, 240, 200, 20, "Total Signal Loss Time:", false, gui_panApplicationPorts);
		gui_txtTotalSignalLossTime = CreateDefaultValueDisplay(280, 260, 100, 20, null, gui_panApplicationPorts);

		// The tab opens on the overview, matching combo index 0.
		gui_panApplicationPorts.setVisible(false);

	}

	public void RefreshContents()
	{
		// A type-14 request whose first data byte is 0x21; the reply handled below carries 2 in
		// its first data byte.
		LmmpMsg msg = new LmmpMsg(lmmpConfigurator.destinationNodeId, lmmpConfigurator.destinationSlotId);
		msg.setMessageType(14, 0, false);
		msg.setBit8At(0, 0x21);
		msg.setDataFieldLength(2);
		SendLMMPMessage(msg);

		gui_Cp_Port[0].RefreshContents();
		gui_Cp_Port[1].RefreshContents();
	}

	public void HandleLMMPMessage(LmmpMsg msg)
	{
		int i, ofs, len = 0;

		// Every message reaches the port displays before the type filter, so they also see
		// messages this tab ignores.
		for (i = 0; i < 2; i++)
			gui_Cp_Port[i].HandleLMMPMessage(msg);

		// Is message for this device?
		if ((msg.getMessageType() != 14)) return;
		// Is message for this view?
		if (msg.getBit8At(0) != 2) return;

		// Reply layout: byte 0 is the view code, byte 1 is the block count, and the blocks start
		// at offset 2. Each block holds a type byte, a length byte, then len data bytes.
		ofs = 2;
		int blockCount = msg.getBit8At(1);

		// A count above 5 discards the whole message, and nothing is updated.
		if (blockCount > 5) return;

		while (blockCount > 0)
		{
			// Overview block: two 4-byte times at ofs+2 and ofs+6, temperature at ofs+11, and the
			// FPGA version at ofs+18, shown in hex.
			if (msg.getBit8At(ofs) == 0x41)
			{
				len = msg.getBit8At(ofs + 1); // Length : 1 byte

				// Running since : 4 byte
				gui_txtRunningSinceReset.setText(msg.getTimeAt(ofs + 2));

				// Time since reset: 4 byte
				gui_txtTimeSinceStatusReset.setText(msg.getTimeAt(ofs + 6));

				// Board temperature : 1 byte
				gui_txtBoardTemperature.setText(msg.getBit8At(ofs + 11) + " " + (char) 0x2103);

				// FPGA Version : 1 byte
				gui_txtFPGAVersion.setText(Integer.toHexString(msg.getBit8At(ofs + 18)));
			}
			else if (msg.getBit8At(ofs) == 0x81)
			{
				len = msg.getBit8At(ofs + 1); // Length : 1 byte
				int port, pofs;

				// Port block: port at ofs+2, flags at ofs+3, a 32-bit value at ofs+4, a 32-bit
				// value at ofs+8, and a 16-bit count at ofs+12.
				port = msg.getBit8At(ofs + 2); // Port : 1 byte
				pofs = ofs + 3; // Status : 1 byte
				portFlags[port] = msg.getBit8At(pofs);

				// Loss of Signal since : 4 byte
				portDCDLossTime[port] = msg.getBit32At(pofs + 1);

				// Error sec.s : 4 byte
				portErrSecs[port] = msg.getBit32At(pofs + 5);

				// Loss of Signal count : 2 byte
				portDCDLossCount[port] = msg.getBit16At(pofs + 9);

				// The screen is redrawn only when this port is the one on show. For example, combo
				// index 2 matches port 1; other ports only update their cached values.
				if ((gui_cboSelectView.getSelectedIndex() - 1) == port)
				{
					setStatusForPort(port);
				}
			}
			// Example: a block at offset 2 with len 17 moves the next block to offset 21.
			ofs = ofs + len + 2; // skip block type and length bytes plus block data
			blockCount--;
		}
	}

	/**
	 * Shows one port: every indicator is hidden and every counter set to "---" first, so values
	 * from the previously shown port never linger.
	 */
	private void setStatusForPort(int port)
	{
		gui_txtLoopEngaged.setVisible(false);
		gui_txtSFPNotInserted.setVisible(false);
		gui_txtLossOfInputSignal.setVisible(false);
		gui_txtPLLNotLocked.setVisible(false);

		gui_txtInputSignalLossCount.setText("---");
		gui_txtLastInputSignalChange.setText("---");
		gui_txtTotalSignalLossTime.setText("---");

		// With flag 0x80 set, only the reused TX pane is shown, reading "Port Not Used" on the
		// panel background, and the counters stay "---".
		if ((portFlags[port] & 0x80) != 0) /* Port not used	*/
		{
			gui_txtPLLNotLocked.setVisible(true);
			gui_txtPLLNotLocked.setText("Port Not Used");
			gui_txtPLLNotLocked.setBackground(this.MyPanel.getBackground());
		}
		else
		{
			// The text and colour are restored here because the not-used branch may have changed
			// them for another port.
			gui_txtPLLNotLocked.setText("TX Disabled");
			gui_txtPLLNotLocked.setBackground(Color.orange);

			// Each flag bit maps to one indicator: 0x01 loop, 0x40 transceiver missing, 0x02 loss
			// of input, 0x10 TX disabled. For example, flags 0x12 show both loss of input and TX
			// disabled.
			gui_txtLoopEngaged.setVisible((portFlags[port] & 0x01) != 0); /* Loop mode	*/
			gui_txtSFPNotInserted.setVisible((portFlags[port] & 0x40) != 0); /* Transceiver not inserted */
			gui_txtLossOfInputSignal.setVisible((portFlags[port] & 0x02) != 0);
			gui_txtPLLNotLocked.setVisible((portFlags[port] & 0x10) != 0); /* TX disabled */

			gui_txtInputSignalLossCount.setText(String.valueOf(portDCDLossCount[port]));
			gui_txtLastInputSignalChange.setText(valueToTime(portDCDLossTime[port]));
			gui_txtTotalSignalLossTime.setText(valueToTime(portErrSecs[port]));

		}
	}

	/**
	 * The three source checks are separate ifs, and each event source matches at most one of them.
	 */
	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource() == gui_btnRefreshStatus)
		{
			RefreshContents();
		}

		if (e.getSource() == gui_btnResetCounter)
		{
			LmmpMsg msg = new LmmpMsg(lmmpConfigurator.destinationNodeId, lmmpConfigurator.destinationSlotId);
			msg.setMessageType(14, 0, false);
			// 0x23 asks the device to reset its counters. No local value is cleared, so the screen
			// changes only after a later status reply.
			msg.setBit8At(0, 0x23);
			msg.setDataFieldLength(2);
			SendLMMPMessage(msg);
		}

		if (e.getSource() == gui_cboSelectView)
		{
			// Everything is hidden first so that only the panel chosen below ends up visible.
			gui_panBackupOverview.setVisible(false);
			gui_panApplicationPorts.setVisible(true);
			for (int i = 0; i < 2; i++)
				gui_Cp_Port[i].getPanel().setVisible(false);

			switch (gui_cboSelectView.getSelectedIndex())
			{
				case 0:
					gui_panBackupOverview.setVisible(true);
					gui_panApplicationPorts.setVisible(false);
					break;
				default:
					// Index 1 shows port 0. If no reply has arrived yet, the arrays still hold
					// zeros, so no indicator appears and the counters read 0.
					gui_Cp_Port[gui_cboSelectView.getSelectedIndex() - 1].getPanel().setVisible(true);
					setStatusForPort(gui_cboSelectView.getSelectedIndex() - 1);

			}
		}
	}

}
