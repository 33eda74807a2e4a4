package com.selvevio.device.teraMileChassis.lmmpConfiguratorPanels;

import com.selvevio.device.teraMileChassis.LmmpConfigurator;
import com.selvevio.lmmpProcessor.LmmpMsg;

import java.awt.Color;

import javax.swing.JPanel;
import javax.swing.JTextPane;

/**
 * Component panel showing which link of a protected (backup) module carries the traffic and
 * whether it is switched automatically or manually. It reads the status byte of the general
 * status block (0x41 or 0x42) of the module's status reply (type 14, subtype 0x02).
 */
public class Cp_SwitchLink {

	private JPanel panel = null;
	private JTextPane txtActiveLink = null;
	private JTextPane txtControl = null;

	public void Init(LmmpConfigurator configurator, TabItemBase parent) {
		panel = parent.CreateDefaultPanel(0, 0, 140, 150, null, null);
		parent.CreateDefaultFrame(0, 0, 135, 140, "Switch Link", panel);
		parent.CreateDefaultValueDescription(10, 25, 115, 20, "Active Link:", false, panel);
		txtActiveLink = parent.CreateDefaultValueDisplay(10, 45, 115, 20, null, panel);
		parent.CreateDefaultValueDescription(10, 75, 115, 20, "Control:", false, panel);
		txtControl = parent.CreateDefaultValueDisplay(10, 95, 115, 20, null, panel);
	}

	public void setPanelPosition(int x, int y) {
		panel.setLocation(x, y);
	}

	public JPanel getPanel() {
		return panel;
	}

	/**
	 * Only status replies (type 14, subtype 0x02) are handled. Any other message leaves both
	 * fields as they are.
	 */
	public void HandleLMMPMessage(LmmpMsg msg) {
		if (msg.getMessageType() != 14 || msg.getBit8At(0) != 0x02) return;
		int blockCount = msg.getBit8At(1);
		int ofs = 2;
		// A reply that claims more than 5 blocks is ignored as a whole, and the fields keep their
		// previous text.
		if (blockCount > 5) return;
		while (blockCount-- > 0) {
			int tag = msg.getBit8At(ofs);
			int len = msg.getBit8At(ofs + 1);
			if (tag == 0x41 || tag == 0x42) {
				// The status byte is 10 bytes after the block's tag byte.
				int status = msg.getBit8At(ofs + 10);
				// Bit 0x80 is tested first, so "No Communication" wins even when the backup bit
				// 0x40 is set too.
				if ((status & 0x80) != 0) {
					txtActiveLink.setText("No Communication");
					txtActiveLink.setBackground(Color.red);
				} else if ((status & 0x40) != 0) {
					txtActiveLink.setText("Backup Link");
					txtActiveLink.setBackground(Color.yellow);
				} else {
					txtActiveLink.setText("Working Link");
					txtActiveLink.setBackground(Color.green);
				}
				txtControl.setText((status & 0x10) != 0 ? "Manually" : "Automatic");
				// Only the first 0x41 or 0x42 block is shown. Later blocks are not read.
				return;
			}
			// Each block is tag, length, then len data bytes. A block at offset 2 with len 12 puts
			// the next tag at 16.
			ofs += len + 2;
		}
	}
}
