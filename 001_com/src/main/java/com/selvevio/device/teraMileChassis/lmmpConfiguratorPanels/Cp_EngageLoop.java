/*
 * Builds a small Swing panel through the parent tab's factory methods, with a loop-timeout choice
 * and engage and remove buttons whose clicks call the configurator's loop command for the port
 * setCurrentPort last set. Init must run first, because it creates the panel that setPanelPosition
 * and getPanel use.
 */
package com.selvevio.device.teraMileChassis.lmmpConfiguratorPanels;

import com.selvevio.device.teraMileChassis.LmmpConfigurator;

import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;

/**
 * Component panel to engage or remove a loop on the current port, with a timeout after which
 * the module removes the loop by itself.
 */
public class Cp_EngageLoop {

	private LmmpConfigurator lmmpConfigurator = null;
	private int currentPort = 0;
	private JPanel panel = null;
	private JComboBox cboTimeout = null;

	public void Init(LmmpConfigurator configurator, TabItemBase parent) {
		lmmpConfigurator = configurator;
		panel = parent.CreateDefaultPanel(0, 0, 120, 150, null, null);
		Vector<String> timeouts = new Vector<String>();
		timeouts.addElement("No Timeout");
		timeouts.addElement("10 Seconds");
		timeouts.addElement("30 Seconds");
		timeouts.addElement("5 Minutes");
		parent.CreateDefaultValueDescription(0, 0, 110, 20, "Loop Timeout:", false, panel);
		cboTimeout = parent.CreateDefaultComboBox(0, 20, 110, 20, timeouts, "Time after which the loop is removed", panel);
		JButton engage = parent.CreateDefaultButton(0, 50, 110, 40, "Engage<br>Loop", true, null, panel);
		JButton remove = parent.CreateDefaultButton(0, 100, 110, 40, "Remove<br>Loop", true, null, panel);
		// The timeout is passed as the combo index, from 0 for No Timeout up to 3 for 5 Minutes,
		// not as seconds, and the loop type is always 0.
		engage.addActionListener(e -> lmmpConfigurator.sendLmmpLoopCommand(true, currentPort, 0, cboTimeout.getSelectedIndex()));
		// Removal sends timeout 0 whatever the combo shows.
		remove.addActionListener(e -> lmmpConfigurator.sendLmmpLoopCommand(false, currentPort, 0, 0));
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
}
