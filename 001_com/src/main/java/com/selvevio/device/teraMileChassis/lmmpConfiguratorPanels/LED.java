package com.selvevio.device.teraMileChassis.lmmpConfiguratorPanels;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.Timer;

/**
 * A front panel LED of the module picture: lit in its colour when on, dark grey when off. With
 * blinking enabled a lit LED toggles every blink period.
 */
public class LED extends JComponent {

	private static final long serialVersionUID = 1L;

	private final Color color;
	private boolean state = false;
	private boolean blinkEnabled = false;
	private boolean blinkPhaseOn = true;
	private Timer blinkTimer = null;

	public LED(Color color, int blinkPeriod) {
		this.color = color;
		if (blinkPeriod > 0) {
			blinkTimer = new Timer(blinkPeriod, e -> {
				blinkPhaseOn = !blinkPhaseOn;
				repaint();
			});
		}
	}

	public void setState(boolean on) {
		state = on;
		repaint();
	}

	public void setBlinkEnabled(boolean enabled) {
		// Without a timer (blink period 0 or less) blinking cannot be enabled, and a lit LED stays
		// steadily on.
		blinkEnabled = enabled && blinkTimer != null;
		// Each change restarts in the lit phase, so a lit LED shows at once instead of waiting one
		// period.
		blinkPhaseOn = true;
		if (blinkTimer != null) {
			if (blinkEnabled) blinkTimer.start();
			else blinkTimer.stop();
		}
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g) {
		// When not blinking, only state counts. When blinking, the LED is lit only in the on phase
		// of a lit state.
		boolean lit = state && (!blinkEnabled || blinkPhaseOn);
		g.setColor(lit ? color : Color.darkGray);
		// drawRect with size w-1, h-1 covers pixels 0 to w-1, so the outline covers the last
		// column and row that the fill leaves out.
		g.fillRect(0, 0, getWidth() - 1, getHeight() - 1);
		g.setColor(Color.black);
		g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
	}

	@Override
	public void removeNotify() {
		// A running Swing timer keeps firing after the LED leaves its parent, so it is stopped
		// here.
		if (blinkTimer != null) blinkTimer.stop();
		super.removeNotify();
	}
}
