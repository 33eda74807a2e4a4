package com.selvevio.device.teraMileChassis.lmmpConfiguratorPanels;

import com.selvevio.device.teraMileChassis.LmmpConfigurator;
import com.selvevio.lmmpProcessor.LmmpMsg;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;

/**
 * Component panel showing what one port is set up for: its nickname, datarate (retimer), the
 * action on loss of signal and whether it is disabled. One read of the port configuration page
 * (type 16, 0xC2) answers for all ports: entries of 12 bytes from offset 10, one per port.
 */
public class Cp_PortCapaDisplay {

	private static final String[] DATARATES = { "Retimer Disabled - Transparent", "100Mbit/s (QET-1)",
			"125Mbit/s (Fast Ethernet FDDI)", "155Mbit/s (STM-1, OC -3)", "200Mbit/s (ESCON)", "270Mbit/s (SDI)",
			"622Mbit/s (STM-4, OC-12)", "1062Mbit/s (Fibre Channel, FICON)", "1250Mbit/s (Gigabit Ethernet)",
			"1450Mbit/s (HDTV)", "2125Mbit/s (2Gig Fibre Channel)", "2488Mbit/s (STM-16, OC48)", "2550Mbit/s",
			"2670Mbit/s (STM-16, OC48 w. FEC)" };
	private static final String[] LOS_ACTIONS = { "No Action", "Laser off", "Remote Fault Detection" };

	private LmmpConfigurator lmmpConfigurator = null;
	private int currentPort = 0;
	private JPanel panel = null;
	private JTextPane txtNickName, txtDatarate, txtLoSAction, txtState, txtITUChannel;
	private JLabel lblITUChannel;

	public void Init(LmmpConfigurator configurator, TabItemBase parent) {
		lmmpConfigurator = configurator;
		panel = parent.CreateDefaultPanel(0, 0, 410, 320, null, null);
		parent.CreateDefaultFrame(0, 0, 400, 180, "Port Capability", panel);
		parent.CreateDefaultValueDescription(15, 30, 120, 20, "Nickname:", false, panel);
		txtNickName = parent.CreateDefaultValueDisplay(140, 30, 240, 20, null, panel);
		parent.CreateDefaultValueDescription(15, 55, 120, 20, "Datarate:", false, panel);
		txtDatarate = parent.CreateDefaultValueDisplay(140, 55, 240, 20, null, panel);
		parent.CreateDefaultValueDescription(15, 80, 120, 20, "Loss of Signal:", false, panel);
		txtLoSAction = parent.CreateDefaultValueDisplay(140, 80, 240, 20, null, panel);
		parent.CreateDefaultValueDescription(15, 105, 120, 20, "State:", false, panel);
		txtState = parent.CreateDefaultValueDisplay(140, 105, 240, 20, null, panel);
		lblITUChannel = parent.CreateDefaultValueDescription(15, 130, 120, 20, "ITU Channel:", false, panel);
		txtITUChannel = parent.CreateDefaultValueDisplay(140, 130, 240, 20, null, panel);
		showITUchannel(false);
	}

	public void setCurrentPort(int port) {
		currentPort = port;
	}

	public void setPanelPosition(int x, int y) {
		panel.setLocation(x, y);
	}

	public JPanel getPanel() {
		return panel;
	}

	/** Shows the ITU channel row, for ports with a WDM (coloured) transceiver. */
	public void showITUchannel(boolean show) {
		lblITUChannel.setVisible(show);
		txtITUChannel.setVisible(show);
	}

	/** Reads the port configuration page. */
	public void RefreshContents() {
		LmmpMsg msg = new LmmpMsg(lmmpConfigurator.destinationNodeId, lmmpConfigurator.destinationSlotId);
		msg.setMessageType(16, 0, false);
		// Byte 0 selects the port configuration page 0xC2, and it is the only data byte.
		msg.setBit8At(0, 0xc2);
		msg.setDataFieldLength(1);
		lmmpConfigurator.sendLmmpMessage(msg);
	}

	/** Shows this port's entry of a port configuration page reply. */
	public void HandleLMMPMessage(LmmpMsg msg) {
		if (msg.getMessageType() != 16) return;
		// Each port has a 12-byte entry from offset 10, so port 2 starts at 34. Byte 0 holds the
		// flags, byte 1 the ITU channel and bytes 2 to 10 the nickname.
		int ofs = 10 + 12 * currentPort;
		int flags = msg.getBit8At(ofs);
		// Example: flags 0x98 gives rate 8 ("1250Mbit/s"), loss action 1 ("Laser off") and bit 7
		// set, which means disabled.
		int rate = flags & 0x0f;
		int los = (flags & 0x30) >> 4;
		// Codes beyond the tables are shown as numbers. The loss field can hold 3, which shows as
		// "Code 3".
		txtDatarate.setText(rate < DATARATES.length ? DATARATES[rate] : "Code " + rate);
		txtLoSAction.setText(los < LOS_ACTIONS.length ? LOS_ACTIONS[los] : "Code " + los);
		txtState.setText((flags & 0x80) != 0 ? "Disabled" : "Enabled");
		txtNickName.setText(msg.getStringAt(ofs + 2, 9).trim());
		// Always filled, but only visible after showITUchannel(true).
		txtITUChannel.setText(String.valueOf(msg.getBit8At(ofs + 1)));
	}
}
