/*
 * Draws an input-power meter for an OM1 port on an SWT canvas. Each setter stores a dBm value and
 * repaints only once createPowerMeter has made a canvas that is not disposed; values set before
 * that are kept and shown at the first paint. NaN means not yet known: no bar is drawn, no
 * threshold is marked, and an unknown threshold never turns the bar red.
 */
package com.selvevio.device.teraMileChassis.gui.tabs.OM1_OPM_2_OPM_1;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

/**
 * Horizontal power meter of an OM1 port: a scale in dBm with the low and high thresholds marked
 * and a bar up to the current input level, green between the thresholds and red outside them.
 */
public class PowerMeterPanel_OM1 {

	private static final double SCALE_MIN = -40;
	private static final double SCALE_MAX = 10;
	private static final int WIDTH = 320;
	private static final int HEIGHT = 40;
	private static final int MARGIN = 10;

	private Canvas canvas = null;
	private double currentValue = Double.NaN;
	private double lowThreshold = Double.NaN;
	private double highThreshold = Double.NaN;

	public Canvas createPowerMeter(Composite parent) {
		canvas = new Canvas(parent, SWT.DOUBLE_BUFFERED);
		canvas.setSize(WIDTH, HEIGHT);
		canvas.addPaintListener(e -> paint(e.gc));
		return canvas;
	}

	public int getWidth() {
		return WIDTH;
	}

	public void setCurrentValue(double value) {
		currentValue = value;
		redraw();
	}

	public void setHighTreshold(double value) {
		highThreshold = value;
		redraw();
	}

	public void setLowTreshold(double value) {
		lowThreshold = value;
		redraw();
	}

	private void redraw() {
		if (canvas != null && !canvas.isDisposed()) canvas.redraw();
	}

	/**
	 * Clamps to -40..10 dBm and maps linearly onto the 300 pixels between the margins, 6 pixels
	 * per dB: -10 dBm gives 10 + 30/50 * 300 = 190, and 20 dBm is clamped to 10 and gives 310.
	 */
	private int xOf(double dBm) {
		double v = Math.max(SCALE_MIN, Math.min(SCALE_MAX, dBm));
		return MARGIN + (int) Math.round((v - SCALE_MIN) / (SCALE_MAX - SCALE_MIN) * (WIDTH - 2 * MARGIN));
	}

	private void paint(GC gc) {
		int barTop = 4, barHeight = 14;
		gc.setForeground(canvas.getDisplay().getSystemColor(SWT.COLOR_BLACK));
		gc.drawRectangle(MARGIN, barTop, WIDTH - 2 * MARGIN, barHeight);
		if (!Double.isNaN(currentValue)) {
			boolean ok = (Double.isNaN(lowThreshold) || currentValue >= lowThreshold) && (Double.isNaN(highThreshold) || currentValue <= highThreshold);
			gc.setBackground(canvas.getDisplay().getSystemColor(ok ? SWT.COLOR_GREEN : SWT.COLOR_RED));
			// The bar starts just inside the left frame edge and ends at the current level's x, so
			// its length follows xOf.
			gc.fillRectangle(MARGIN + 1, barTop + 1, xOf(currentValue) - MARGIN - 1, barHeight - 1);
		}
		gc.setForeground(canvas.getDisplay().getSystemColor(SWT.COLOR_BLUE));
		if (!Double.isNaN(lowThreshold)) gc.drawLine(xOf(lowThreshold), barTop - 3, xOf(lowThreshold), barTop + barHeight + 3);
		if (!Double.isNaN(highThreshold)) gc.drawLine(xOf(highThreshold), barTop - 3, xOf(highThreshold), barTop + barHeight + 3);
		gc.setForeground(canvas.getDisplay().getSystemColor(SWT.COLOR_BLACK));
		// Ticks are drawn every 10 dB from SCALE_MIN to SCALE_MAX inclusive, giving six labels
		// from -40 to 10, each starting 8 pixels left of its tick.
		for (double t = SCALE_MIN; t <= SCALE_MAX; t += 10) {
			int x = xOf(t);
			gc.drawLine(x, barTop + barHeight, x, barTop + barHeight + 4);
			gc.drawString(String.valueOf((int) t), x - 8, barTop + barHeight + 5, true);
		}
	}
}
