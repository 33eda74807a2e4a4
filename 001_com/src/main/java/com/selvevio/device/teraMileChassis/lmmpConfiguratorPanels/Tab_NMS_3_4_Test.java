/*
 * Shows the live status of two SFP ports in an SWT tab that hosts a Swing panel through an
 * embedded AWT frame. Init builds the tab, then GUIInit places absolutely positioned widgets,
 * including two Cp_SFPDisplay panels set to ports 0 and 1. RefreshContents and the reset button
 * send type-14 requests. Every incoming message goes first to both Cp_SFPDisplay panels; if it is
 * a type-14 reply whose byte 0 is 2, it is then walked block by block to update the per-port
 * status fields.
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
import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

import org.eclipse.swt.SWT;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Composite;

public class Tab_NMS_3_4_Test extends TabItemBase implements ActionListener
{

	JButton					gui_btnRefreshStatus;
	JButton					gui_btnResetCounter;
	/**
	 * Fields ending in 1 show port 0 and fields ending in 2 show any other port. The SFP-missing
	 * and no-input fields get fixed red text in GUIInit, and HandleLMMPMessage only toggles their
	 * visibility, so a visible field means the condition is present.
	 */
	JTextPane				gui_txtSFPNotInserted1;
	JTextPane				gui_txtLossOfInputSignal1;
	JTextPane				gui_txtLastInputSignalChange1;
	JTextPane				gui_txtInputSignalLossCount1;
	JTextPane				gui_txtTotalSignalLossTime1;
	JTextPane				gui_txtSFPNotInserted2;
	JTextPane				gui_txtLossOfInputSignal2;
	JTextPane				gui_txtLastInputSignalChange2;
	JTextPane				gui_txtInputSignalLossCount2;
	JTextPane				gui_txtTotalSignalLossTime2;

	/**
	 * Each Cp_SFPDisplay gets its own port index in GUIInit and is passed every refresh and every
	 * incoming message before this tab does its own filtering.
	 */
	Cp_SFPDisplay			gui_sfpPort1;
	Cp_SFPDisplay			gui_sfpPort2;

	@Override
	public void Init(CTabFolder tabbedPane, LmmpConfigurator mySEElet)
	{
		super.Init(tabbedPane, mySEElet);
		CTabItem ti = new CTabItem(tabbedPane, SWT.NONE);
		ti.setText("SFPs");
		ti.setData("object", this);
		// SWT.EMBEDDED lets SWT_AWT.new_Frame host an AWT frame inside this composite; the Swing
		// applet and scroll pane live inside that frame.
		Composite composite = new Composite(tabbedPane, SWT.EMBEDDED + SWT.NO_BACKGROUND);
		Frame frame = SWT_AWT.new_Frame(composite);
		JApplet applet = new JApplet();
		applet.setFocusCycleRoot(false);

		// With a null layout the panel has no computed size, so this preferred size is what the
		// scroll pane scrolls over. It encloses the widgets, whose right edge reaches 450+120=570
		// and bottom edge 370+20=390.
		MyPanel.setPreferredSize(new Dimension(580, 400));
		JScrollPane jScrollPane = new JScrollPane(MyPanel);
		jScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		jScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		jScrollPane.getViewport().add(MyPanel, null);
		applet.getContentPane().add(jScrollPane, BorderLayout.CENTER);

		frame.add(applet);
		frame.pack();
		frame.setVisible(true);
		ti.setControl(composite);
		// A failure while building widgets is only written to the debug log, leaving the tab with
		// whatever widgets were created before the exception.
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
		MyPanel.setLayout(null);

		/* draw refresh button */
		gui_btnRefreshStatus = CreateDefaultButton(450, 45, 120, 40, "Refresh Status", false, null, MyPanel);
		gui_btnRefreshStatus.addActionListener(this);

		gui_btnResetCounter = CreateDefaultButton(450, 120, 120, 40, "Reset Counter<br>for all ports", true, null, MyPanel);
		gui_btnResetCounter.addActionListener(this);

		/* draw port 1 element */

		gui_txtSFPNotInserted1 = CreateDefaultValueDisplay(30, 310, 75, 20, "SFP Not Inserted", MyPanel);
		gui_txtLossOfInputSignal1 = CreateDefaultValueDisplay(30, 330, 75, 20, "Loss of Input Signal", MyPanel);
		gui_txtSFPNotInserted1.setText("SFP Missing");
		gui_txtSFPNotInserted1.setBackground(Color.red);
		gui_txtLossOfInputSignal1.setText("No Input");
		gui_txtLossOfInputSignal1.setBackground(Color.red);

		CreateDefaultValueDescription(110, 310, 200, 20, "Last Input Change:", false, MyPanel);
		gui_txtLastInputSignalChange1 = CreateDefaultValueDisplay(110, 330, 100, 20, null, MyPanel);

		CreateDefaultValueDescription(30, 350, 400, 20, "Input Loss Count:", false, MyPanel);
		gui_txtInputSignalLossCount1 = CreateDefaultValueDisplay(30, 370, 80, 20, null, MyPanel);

		CreateDefaultValueDescription(130, 350, 440, 20, "Total Loss Time:", false, MyPanel);
		gui_txtTotalSignalLossTime1 = CreateDefaultValueDisplay(130, 370, 80, 20, null, MyPanel);

		/* draw port 2 element */

		gui_txtSFPNotInserted2 = CreateDefaultValueDisplay(240, 310, 75, 20, "SFP Not Inserted", MyPanel);
		gui_txtLossOfInputSignal2 = CreateDefaultValueDisplay(240, 330, 75, 20, "Loss of Input Signal", MyPanel);
		gui_txtSFPNotInserted2.setText("SFP Missing");
		gui_txtSFPNotInserted2.setBackground(Color.red);
		gui_txtLossOfInputSignal2.setText("No Input");
		gui_txtLossOfInputSignal2.setBackground(Color.red);

		CreateDefaultValueDescription(320, 310, 200, 20, "Last Input Signal Change:", false, MyPanel);
		gui_txtLastInputSignalChange2 = CreateDefaultValueDisplay(320, 330, 100, 20, null, MyPanel);

		CreateDefaultValueDescription(240, 350, 400, 20, "Input Loss Count:", false, MyPanel);
		gui_txtInputSignalLossCount2 = CreateDefaultValueDisplay(240, 370, 80, 20, null, MyPanel);

		CreateDefaultValueDescription(340, 350, 440, 20, "Total Loss Time:", false, MyPanel);
		gui_txtTotalSignalLossTime2 = CreateDefaultValueDisplay(340, 370, 80, 20, null, MyPanel);

		// Port indices 0 and 1 line up with the port value tested in HandleLMMPMessage, where 0
		// feeds the first set of fields.
		gui_sfpPort1 = new Cp_SFPDisplay(false);
		gui_sfpPort1.Init(lmmpConfigurator, this);
		gui_sfpPort1.setCurrentPort(0);
		gui_sfpPort1.setPanelPosition(30, 15);
		MyPanel.add(gui_sfpPort1.getPanel());

		gui_sfpPort2 = new Cp_SFPDisplay(false);
		gui_sfpPort2.Init(lmmpConfigurator, this);
		gui_sfpPort2.setCurrentPort(1);
		gui_sfpPort2.setPanelPosition(240, 15);
		MyPanel.add(gui_sfpPort2.getPanel());
	}

	@Override
	public void RefreshContents()
	{
		// Sends a type-14 request with command 33 in byte 0 and a two-byte data field, then asks
		// both SFP panels to refresh their own data.
		LmmpMsg msg = new LmmpMsg(lmmpConfigurator.destinationNodeId, lmmpConfigurator.destinationSlotId);
		msg.setMessageType(14, 0, false);
		msg.setBit8At(0, 33);
		msg.setDataFieldLength(2);
		SendLMMPMessage(msg);
		gui_sfpPort1.RefreshContents();
		gui_sfpPort2.RefreshContents();
	}

	@Override
	public void HandleLMMPMessage(LmmpMsg msg)
	{
		gui_sfpPort1.HandleLMMPMessage(msg);
		gui_sfpPort2.HandleLMMPMessage(msg);

		if (msg.getMessageType() != 14) return;

		// Only replies with byte 0 equal to 2 are decoded. Byte 1 holds the number of blocks, and
		// the first block starts at offset 2.
		if (msg.getBit8At(0) != 2) return;

		int n = 2;
		int blockCount = msg.getBit8At(1);
		while (blockCount > 0)
		{
			// Each block is a tag byte, a length byte, then that many payload bytes. Tag 0x81
			// carries a port record: port at n+2, status at n+3, last change time at n+4, total
			// loss time at n+8 and a 16-bit loss count at n+12.
			if (msg.getBit8At(n) == 0x81)
			{
				int port = msg.getBit8At(n + 2);
				int ofs = n + 3;
				int status = msg.getBit8At(ofs);
				if (port == 0)
				{
					// Status bit 1 (0x2) shows the no-input flag and bit 6 (0x40) shows the
					// SFP-missing flag. For example, status 0x42 shows both flags and 0x00 hides
					// both.
					gui_txtLossOfInputSignal1.setVisible((status & 0x2) == 0x2);
					gui_txtSFPNotInserted1.setVisible((status & 0x40) == 0x40);
					gui_txtTotalSignalLossTime1.setText(msg.getTimeAt(ofs + 5));
					gui_txtInputSignalLossCount1.setText(msg.getBit16At(ofs + 9) + "");
					gui_txtLastInputSignalChange1.setText(msg.getTimeAt(ofs + 1));
				}
				else
				{
					gui_txtLossOfInputSignal2.setVisible((status & 0x2) == 0x2);
					gui_txtSFPNotInserted2.setVisible((status & 0x40) == 0x40);
					gui_txtTotalSignalLossTime2.setText(msg.getTimeAt(ofs + 5));
					gui_txtInputSignalLossCount2.setText(msg.getBit16At(ofs + 9) + "");
					gui_txtLastInputSignalChange2.setText(msg.getTimeAt(ofs + 1));
				}
			}
			// Skips the tag and length bytes plus the declared payload, so a block at n=2 with
			// length 12 moves n to 16. Blocks with other tags are skipped the same way.
			n = n + 2 + msg.getBit8At(n + 1);
			blockCount--;
		}
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource() == gui_btnRefreshStatus)
		{
			RefreshContents();
		}

		if (e.getSource() == gui_btnResetCounter)
		{
			// Uses the same request shape as RefreshContents but with command 35. The display is
			// not refreshed afterwards, so reset counters appear only after the next Refresh
			// Status.
			LmmpMsg msg = new LmmpMsg(lmmpConfigurator.destinationNodeId, lmmpConfigurator.destinationSlotId);
			msg.setMessageType(14, 0, false);
			msg.setBit8At(0, 35);
			msg.setDataFieldLength(2);
			SendLMMPMessage(msg);
		}
	}
}
