/*
 * Builds a "Port Info" tab that embeds a Swing panel in an SWT tab through the SWT_AWT bridge. It
 * shows either a module overview or the status of one of two application ports. Init creates the
 * tab and frame, then GUIInit lays out an overview panel, a port status panel and two per-port
 * display panels, all placed at the same spot and shown or hidden through the view combo box.
 * RefreshContents sends a type-14 request, and HandleLMMPMessage decodes the type-14 reply into
 * the overview fields or into the per-port arrays. setStatusForPort draws the stored values for
 * the selected port, so GUIInit must have created the widgets before any message is handled.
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

public class Tab_XCM_1_Port extends TabItemBase implements ActionListener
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
	 * Per-port values decoded from 0x81 records, indexed by the port byte of the record and read
	 * back by setStatusForPort; each array holds four slots but only ports 0 and 1 have displays.
	 */
	int[] portFlags = new int[4];
	int[] portErrSecs = new int[4];
	int[] portDCDLossTime = new int[4];
	int[] portDCDLossCount = new int[4];

	/**
	 * GUIInit fills only the first two slots.
	 */
	Cp_SFPDisplay[] gui_Cp_Port = new Cp_SFPDisplay[4];

	@Override
	public void Init(CTabFolder tabbedPane, LmmpConfigurator mySEElet)
	{
		super.Init(tabbedPane, mySEElet);
		CTabItem ti = new CTabItem(tabbedPane, SWT.NONE);
		ti.setText("Port Info");
		ti.setData("object", this);

		// Create Swt/AWT bridge and render frame
		Composite composite = new Composite(tabbedPane, SWT.EMBEDDED | SWT.NO_BACKGROUND);
		// SWT_AWT.new_Frame needs a composite created with SWT.EMBEDDED; the returned AWT frame is
		// drawn inside that composite.
		java.awt.Frame frame = SWT_AWT.new_Frame(composite);

		JApplet applet = new JApplet();
		applet.setFocusCycleRoot(false);

		// MyPanel uses a null layout and cannot compute its own size, so this fixed preferred size
		// is what lets the scroll pane show scroll bars when the tab is smaller than 590x375.
		MyPanel.setPreferredSize(new Dimension(590, 375));

		JScrollPane jScrollPane = new JScrollPane(MyPanel);
		jScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		jScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		jScrollPane.getViewport().add(MyPanel, null);

		applet.getContentPane().add(jScrollPane, BorderLayout.CENTER);

		frame.add(applet);
		frame.pack();
		frame.setVisible(true);

		ti.setControl(composite);
		// A failure while building the widgets is only logged, and the tab stays in place.
		try
		{
			GUIInit();
		}
		catch (Exception e)
		{
			NmpLogManager.getLogManager().debugLog(e);
		}
	}

	@Override
	public void GUIInit() throws Exception
	{
		int cnt;

		// With no layout manager, every child is placed by the coordinates passed to the
		// CreateDefault helpers.
		MyPanel.setLayout(null);

		// ---- Port Info ---- //
		for (cnt = 0; cnt < 2; cnt++)
		{
			// Both port displays sit at (10,45), the same spot as the overview and port status
			// panels, and start hidden; actionPerformed decides which one is visible.
			gui_Cp_Port[cnt] = new Cp_SFPDisplay(true);
			gui_Cp_Port[cnt].Init(lmmpConfigurator, this);
			gui_Cp_Port[cnt].setCurrentPort(cnt);
			gui_Cp_Port[cnt].setPanelPosition(10, 45);
			MyPanel.add(gui_Cp_Port[cnt].getPanel());
			gui_Cp_Port[cnt].getPanel().setVisible(false);
		}

		// Entry order matters: index 0 is the overview, and index n stands for port n-1 in
		// actionPerformed and HandleLMMPMessage.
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

		CreateDefaultValueDescription(10, 30, 150, 20, "Unit running since reset:", false, gui_panBackupOverview);
		gui_txtRunningSinceReset = CreateDefaultValueDisplay(85, 50, 100, 20, null, gui_panBackupOverview);

		CreateDefaultValueDescription(10, 85, 150, 20, "Time since status reset:", false, gui_panBackupOverview);
		gui_txtTimeSinceStatusReset = CreateDefaultValueDisplay(85, 105, 100, 20, null, gui_panBackupOverview);

		CreateDefaultValueDescription(10, 140, 120, 20, "Board Temperature:", false, gui_panBackupOverview);
		gui_txtBoardTemperature = CreateDefaultValueDisplay(135, 143, 50, 20, null, gui_panBackupOverview);

		CreateDefaultValueDescription(10, 178, 80, 20, "FPGA Version:", false, gui_panBackupOverview);
		gui_txtFPGAVersion = CreateDefaultValueDisplay(95, 178, 90, 20, null, gui_panBackupOverview);

		gui_panApplicationPorts = CreateDefaultPanel(10, 45, 410, 320, null, MyPanel);
		gui_panApplicationPorts.add(CreateDefaultFrame(210, 0, 200, 290, "Status & Statistics", gui_panBackupOverview));

		// Four indicators whose visibility setStatusForPort sets from the port flag bits; the TX
		// indicator's text and colour are also rewritten there.
		gui_panExtraStatus = CreateDefaultPanel(240, 30, 200, 100, null, gui_panApplicationPorts);
		gui_txtLoopEngaged = CreateDefaultValueDisplay(0, 0, 140, 20, "Loop Engaged", gui_panExtraStatus);
		gui_txtSFPNotInserted = CreateDefaultValueDisplay(0, 25, 140, 20, "XFP Not Inserted", gui_panExtraStatus);
		gui_txtPLLNotLocked = CreateDefaultValueDisplay(0, 50, 140, 20, "Transmitter Disabled", gui_panExtraStatus);
		gui_txtLossOfInputSignal = CreateDefaultValueDisplay(0, 75, 140, 20, "Loss of Input Signal", gui_panExtraStatus);
		gui_txtLoopEngaged.setText("Loop Engaged");
		gui_txtLoopEngaged.setBackground(Color.yellow);
		gui_txtSFPNotInserted.setText("XFP Missing");
		gui_txtSFPNotInserted.setBackground(Color.red);
		gui_txtPLLNotLocked.setText("TX Disabled");
		gui_txtPLLNotLocked.setBackground(Color.orange);
		gui_txtLossOfInputSignal.setText("Loss Of Input Signal");
		gui_txtLossOfInputSignal.setBackground(Color.red);

		CreateDefaultValueDescription(220, 140, 200, 20, "Last Input Signal Change:", false, gui_panApplicationPorts);
		gui_txtLastInputSignalChange = CreateDefaultValueDisplay(280, 160, 100, 20, null, gui_panApplicationPorts);

		CreateDefaultValueDescription(220, 190, 200, 20, "Input Signal Loss Count:", false, gui_panApplicationPorts);
		gui_txtInputSignalLossCount = CreateDefaultValueDisplay(280, 210, 100, 20, null, gui_panApplicationPorts);

		CreateDefaultValueDescription(220, 240, 200, 20, "Total Signal Loss Time:", false, gui_panApplicationPorts);
		gui_txtTotalSignalLossTime = CreateDefaultValueDisplay(280, 260, 100, 20, null, gui_panApplicationPorts);

		// Hidden at start so the overview, combo index 0, is the first view.
		gui_panApplicationPorts.setVisible(false);
	}

	@Override
	public void RefreshContents()
	{
		// Request of type 14 whose first data byte is 33 and whose data length is 2; its reply is
		// recognised in HandleLMMPMessage by a first data byte of 2.
		LmmpMsg msg = new LmmpMsg(lmmpConfigurator.destinationNodeId, lmmpConfigurator.destinationSlotId);
		msg.setMessageType(14, 0, false);
		msg.setBit8At(0, 33);
		msg.setDataFieldLength(2);
		SendLMMPMessage(msg);

		gui_Cp_Port[0].RefreshContents();
		gui_Cp_Port[1].RefreshContents();
	}

	@Override
	public void HandleLMMPMessage(LmmpMsg msg)
	{
		int ofs, rlen;
		
		// send to input panels
		for (int i = 0; i < 2; i++)
			gui_Cp_Port[i].HandleLMMPMessage(msg);

		if (msg.getMessageType() != 14)
			return;
		// Reply layout: byte 0 is 2, byte 1 is the record count, and records start at offset 2,
		// each as a tag byte, a length byte and then that many payload bytes.
		if (msg.getBit8At(0) != 2)
			return;
		ofs = 2;
		rlen = msg.getBit8At(1);
		int port, pofs, len = 0;
		// A message with more than five records is ignored as a whole.
		if (rlen > 5)
			return;

		while (rlen > 0)
		{
			// The length is read before the tag test, so a record with an unknown tag is still
			// skipped correctly.
			len = msg.getBit8At(ofs + 1);
			// Overview record, read at payload offsets: times at 0 and 4, temperature byte at 9,
			// FPGA version byte at 16 shown in hex (31 becomes "1f").
			if (msg.getBit8At(ofs) == 'A')
			{
				len = msg.getBit8At(ofs + 1);
				gui_txtRunningSinceReset.setText(msg.getTimeAt(ofs + 2));
				gui_txtTimeSinceStatusReset.setText(msg.getTimeAt(ofs + 2 + 4));
				gui_txtBoardTemperature.setText(msg.getBit8At(ofs + 2 + 9) + " \u2103");
				gui_txtFPGAVersion.setText(Integer.toHexString(msg.getBit8At(ofs + 2 + 16)));
			}
			else if (msg.getBit8At(ofs) == 0x81)
			{
				len = msg.getBit8At(ofs + 1);
				port = msg.getBit8At(ofs + 2);
				pofs = ofs + 2 + 1;
				portFlags[port] = msg.getBit8At(pofs);
				portDCDLossTime[port] = msg.getBit32At(pofs + 1);
				portErrSecs[port] = msg.getBit32At(pofs + 5);
				portDCDLossCount[port] = msg.getBit16At(pofs + 9);
				if (gui_cboSelectView.getSelectedIndex() - 1 == port) setStatusForPort(port);
			}
			// Skips tag, length byte and payload; a first record at offset 2 with length 20 puts
			// the next at offset 24.
			ofs += len + 2;
			rlen--;
		}

	}

	/**
	 * Clears all indicators and counters first, so nothing left over from the previous port
	 * remains on screen.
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
		// Bit 0x80 marks an unused port: the TX indicator is reused as a plain "Port Not Used"
		// label and the counters stay "---".
		if ((portFlags[port] & 0x80) != 0)
		{
			gui_txtPLLNotLocked.setVisible(true);
			gui_txtPLLNotLocked.setText("Port Not Used");
			gui_txtPLLNotLocked.setBackground(MyPanel.getBackground());
			return;
		}

		// Restores the TX label and colour that the unused-port branch may have overwritten.
		gui_txtPLLNotLocked.setText("TX Disabled");
		gui_txtPLLNotLocked.setBackground(Color.orange);
		// Bit map: 0x01 loop, 0x40 XFP missing, 0x02 loss of input, 0x10 TX disabled; flags 0x42
		// show XFP missing and loss of input.
		gui_txtLoopEngaged.setVisible((portFlags[port] & 0x01) != 0);
		gui_txtSFPNotInserted.setVisible((portFlags[port] & 0x40) != 0);
		gui_txtLossOfInputSignal.setVisible((portFlags[port] & 0x02) != 0);
		gui_txtPLLNotLocked.setVisible((portFlags[port] & 0x10) != 0);

		gui_txtInputSignalLossCount.setText(String.valueOf(portDCDLossCount[port]));
		// The stored loss time feeds the last change field and the error seconds feed the total
		// loss time, both formatted by valueToTime.
		gui_txtLastInputSignalChange.setText(valueToTime(portDCDLossTime[port]));
		gui_txtTotalSignalLossTime.setText(valueToTime(portErrSecs[port]));
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		// Independent tests rather than else branches; each event source matches at most one of
		// them.
		if (e.getSource() == gui_btnRefreshStatus)
			RefreshContents();

		if (e.getSource() == gui_btnResetCounter)
		{
			// Counter reset request with first data byte 0x23; no refresh follows, so the counters
			// on screen change only after the next refresh.
			LmmpMsg msg = new LmmpMsg(lmmpConfigurator.destinationNodeId, lmmpConfigurator.destinationSlotId);
			msg.setMessageType(14, 0, false);
			msg.setBit8At(0, 0x23);
			msg.setDataFieldLength(2);
			SendLMMPMessage(msg);
		}

		if (e.getSource() == gui_cboSelectView)
		{
			// Defaults to the port view with all port displays hidden; the switch then either
			// brings back the overview or shows one port.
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
				// Index 2, for example, shows gui_Cp_Port[1] and fills the status fields for port
				// 1.
				gui_Cp_Port[gui_cboSelectView.getSelectedIndex() - 1].getPanel().setVisible(true);
				setStatusForPort(gui_cboSelectView.getSelectedIndex() - 1);
			}

		}
	}

}
