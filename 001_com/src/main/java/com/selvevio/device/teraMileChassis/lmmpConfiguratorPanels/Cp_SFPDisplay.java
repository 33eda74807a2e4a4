package com.selvevio.device.teraMileChassis.lmmpConfiguratorPanels;

import com.selvevio.device.teraMileChassis.LmmpConfigurator;
import com.selvevio.lmmpProcessor.LmmpMsg;

import java.text.NumberFormat;

import javax.swing.JPanel;
import javax.swing.JTextPane;

/**
 * Component panel showing the SFP (or XFP) plugged into one port: it reads the transceiver's
 * data with an SFP status request (type 31) and shows the reply for its port.
 */
public class Cp_SFPDisplay {

	private static final String[] CAPTIONS = { "Vendor", "Part Number", "Revision", "Serial Number", "Mode",
			"Wavelength", "Datarate", "Link Length", "Tx Power", "Rx Power", "Temperature" };

	private final boolean isXFP;
	private LmmpConfigurator lmmpConfigurator = null;
	private int currentPort = 0;
	private JPanel panel = null;
	private final JTextPane[] values = new JTextPane[CAPTIONS.length];

	public Cp_SFPDisplay(boolean isXFP) {
		// Chooses the XFP or the SFP request and reply layout for this instance.
		this.isXFP = isXFP;
	}

	public void Init(LmmpConfigurator configurator, TabItemBase parent) {
		lmmpConfigurator = configurator;
		panel = parent.CreateDefaultPanel(0, 0, 410, 320, null, null);
		parent.CreateDefaultFrame(0, 0, 400, 310, (isXFP ? "XFP" : "SFP") + " Status", panel);
		for (int i = 0; i < CAPTIONS.length; i++) {
			parent.CreateDefaultValueDescription(15, 30 + i * 24, 120, 20, CAPTIONS[i] + ":", false, panel);
			values[i] = parent.CreateDefaultValueDisplay(140, 30 + i * 24, 240, 20, null, panel);
		}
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

	/** Requests the transceiver data of the port (same request as the SFP info of the BERT tester). */
	public void RefreshContents() {
		LmmpMsg req = new LmmpMsg(lmmpConfigurator.destinationNodeId, lmmpConfigurator.destinationSlotId);
		req.setMessageType(31, 0, false);
		req.setBit8At(0, 1);
		req.setBit8At(1, currentPort);
		req.setBit8At(2, isXFP ? 0x80 : 0);
		req.setBit8At(3, 96);
		req.setBit8At(4, isXFP ? 60 : 96);
		req.setBit8At(5, isXFP ? 10 : 130);
		// The XFP request carries four more bytes, 10 in all against 8 for an SFP.
		if (isXFP) {
			req.setBit8At(6, 112);
			req.setBit8At(7, 4);
			req.setBit8At(8, 0);
			req.setBit8At(9, 0);
			req.setDataFieldLength(10);
		} else {
			req.setDataFieldLength(8);
		}
		lmmpConfigurator.sendLmmpMessage(req);
	}

	/** Shows an SFP status reply (type 31) of this port; byte 1 is the port, the data starts at 7. */
	public void HandleLMMPMessage(LmmpMsg msg) {
		// Replies for other ports are ignored, so several of these panels can share one module.
		if (msg.getMessageType() != 31 || msg.getBit8At(1) != currentPort) return;
		int sfpType = msg.getBit8At(7);
		// Any other transceiver type clears every field to "---". Only 0x0B is treated as DWDM.
		if (sfpType != 0x03 && sfpType != 0x0B && sfpType != 0x06 && sfpType != 0x07) {
			for (JTextPane v : values) v.setText("---");
			return;
		}
		boolean isDWDM = sfpType == 0x0B;
		int ofs = 7;
		values[0].setText(msg.getStringAt(ofs + 20, 16).trim());
		values[1].setText(msg.getStringAt(ofs + 40, 16).trim());
		values[2].setText(msg.getStringAt(ofs + 56, 3).trim());
		values[3].setText(msg.getStringAt(ofs + 68, 16).trim());
		String mode = "---", length = "---";
		// The checks run in this order so that a later one overrides an earlier one: single mode
		// beats multi mode, and multi mode beats copper.
		if (msg.getBit8At(ofs + 18) != 0) {
			mode = "Copper";
			length = msg.getBit8At(ofs + 18) + " m";
		}
		if (msg.getBit8At(ofs + 17) != 0) {
			mode = "Multi Mode";
			// Multi mode lengths are in units of 10 m, so bytes 30 and 8 give "300 m / 80 m".
			length = msg.getBit8At(ofs + 16) + "0 m / " + msg.getBit8At(ofs + 17) + "0 m";
		}
		if (msg.getBit8At(ofs + 14) != 0) {
			mode = isDWDM ? "DWDM" : "Single Mode";
			length = msg.getBit8At(ofs + 14) + " km";
		}
		values[4].setText(mode);
		String wavelength;
		if (isXFP) {
			// The wavelength offsets are absolute, not relative to ofs. XFP stores 1/20 nm and the
			// division is an integer one: 26200 gives 1310 nm.
			wavelength = msg.getBit16At(65) / 20 + " nm";
		} else if (isDWDM) {
			// DWDM adds the hundredths from byte 69, padded to two digits: 1550 and 5 give
			// "1550,05 nm".
			wavelength = msg.getBit16At(67) + (msg.getBit8At(69) < 10 ? ",0" : ",") + msg.getBit8At(69) + " nm";
		} else {
			wavelength = msg.getBit16At(67) + " nm";
		}
		values[5].setText(wavelength);
		// Rate unit is 100 MBit/s, read from 0x0D after ofs for XFP and from 0x0C for SFP: 25
		// gives 2500 MBit/s.
		values[6].setText((msg.getBit8At(ofs + (isXFP ? 0x0D : 0x0C)) * 100) + " MBit/s");
		values[7].setText(length);
		// powers are signed dBm bytes; 0x7F means no reading
		values[8].setText((byte) msg.getBit8At(3) == 0x7F ? "---" : (byte) msg.getBit8At(3) + " dBm");
		values[9].setText((byte) msg.getBit8At(4) == 0x7F ? "---" : (byte) msg.getBit8At(4) + " dBm");
		// the temperature (1/256 degrees) follows the block whose length is in byte 6
		NumberFormat nbf = NumberFormat.getInstance();
		nbf.setMaximumFractionDigits(2);
		// Example: a block length of 96 puts the value at 7 + 2 + 96 = 105, and a raw value of
		// 6400 shows 25 ℃.
		values[10].setText(nbf.format(msg.getBit16At(ofs + 2 + msg.getBit8At(6)) / 256f) + " \u2103");
	}
}
