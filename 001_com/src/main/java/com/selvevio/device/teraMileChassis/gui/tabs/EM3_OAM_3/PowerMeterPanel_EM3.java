package com.selvevio.device.teraMileChassis.gui.tabs.EM3_OAM_3;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

/**
 * Horizontal power meter of the EM3 amplifier: the input stages A and B and the output stage.
 * It shows a dBm scale with the low and high thresholds marked and a bar up to the current level,
 * green between the thresholds and red outside them. The output stage also prints the input A
 * level and the signal gain.
 */
public class PowerMeterPanel_EM3 {

	public static final int INPUT_A = 0;
	public static final int INPUT_B = 1;
	public static final int OUTPUT_B = 2;

	private static final int WIDTH = 360;
	private static final int HEIGHT = 52;
	private static final int MARGIN = 12;

	private final int stage;
	private final double scaleMin;
	private final double scaleMax;
	private Canvas canvas = null;
	private double currentValue = Double.NaN;
	private double lowThreshold = Double.NaN;
	private double highThreshold = Double.NaN;
	private double signalGain = Double.NaN;
	private double inputA = Double.NaN;

	/**
	 * INPUT_A and INPUT_B share the input scale. Any stage other than OUTPUT_B gets the input
	 * scale.
	 */
	public PowerMeterPanel_EM3(int stage) {
		this.stage = stage;
		// inputs are weak signals, the output stage of the amplifier is well above them
		scaleMin = stage == OUTPUT_B ? -10 : -40;
		scaleMax = stage == OUTPUT_B ? 30 : 10;
	}

	public Canvas createPowerMeter(Composite parent, GridData gd) {
		canvas = new Canvas(parent, SWT.DOUBLE_BUFFERED);
		// The size hints go into gd only, so the caller must set gd as the canvas's layout data.
		gd.widthHint = WIDTH;
		gd.heightHint = HEIGHT;
		canvas.addPaintListener(e -> paint(e.gc));
		return canvas;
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

	public void setCurrentSignalGainValue(double value) {
		signalGain = value;
		redraw();
	}

	public void setCurrentInputAValue(double value) {
		inputA = value;
		redraw();
	}

	private void redraw() {
		if (canvas != null && !canvas.isDisposed()) canvas.redraw();
	}

	private int xOf(double dBm) {
		// Values outside the scale are clamped to its ends so the bar stays inside the frame.
		// Example on the input scale (-40 to 10, 336 px): -15 dBm maps to 12 + round(25/50 * 336)
		// = 180.
		double v = Math.max(scaleMin, Math.min(scaleMax, dBm));
		return MARGIN + (int) Math.round((v - scaleMin) / (scaleMax - scaleMin) * (WIDTH - 2 * MARGIN));
	}

	private void paint(GC gc) {
		int barTop = 4, barHeight = 14;
		gc.setForeground(canvas.getDisplay().getSystemColor(SWT.COLOR_BLACK));
		gc.drawRectangle(MARGIN, barTop, WIDTH - 2 * MARGIN, barHeight);
		if (!Double.isNaN(currentValue)) {
			// An unset (NaN) threshold counts as met. An unset value draws no bar at all.
			boolean ok = (Double.isNaN(lowThreshold) || currentValue >= lowThreshold) && (Double.isNaN(highThreshold) || currentValue <= highThreshold);
			gc.setBackground(canvas.getDisplay().getSystemColor(ok ? SWT.COLOR_GREEN : SWT.COLOR_RED));
			gc.fillRectangle(MARGIN + 1, barTop + 1, xOf(currentValue) - MARGIN - 1, barHeight - 1);
		}
		gc.setForeground(canvas.getDisplay().getSystemColor(SWT.COLOR_BLUE));
		if (!Double.isNaN(lowThreshold)) gc.drawLine(xOf(lowThreshold), barTop - 3, xOf(lowThreshold), barTop + barHeight + 3);
		if (!Double.isNaN(highThreshold)) gc.drawLine(xOf(highThreshold), barTop - 3, xOf(highThreshold), barTop + barHeight + 3);
		gc.setForeground(canvas.getDisplay().getSystemColor(SWT.COLOR_BLACK));
		// Both scales span multiples of 10, so the last tick falls on scaleMax: six ticks for the
		// inputs and five for the output stage (-10 to 30).
		for (double t = scaleMin; t <= scaleMax; t += 10) {
			int x = xOf(t);
			gc.drawLine(x, barTop + barHeight, x, barTop + barHeight + 4);
			gc.drawString(String.valueOf((int) t), x - 8, barTop + barHeight + 5, true);
		}
		// Printed at y = 38, inside the 52 px height. It is drawn only for the output stage, and
		// only once either value is known.
		if (stage == OUTPUT_B && (!Double.isNaN(inputA) || !Double.isNaN(signalGain))) {
			String info = "Input A: " + (Double.isNaN(inputA) ? "---" : inputA + " dBm")
					+ "   Gain: " + (Double.isNaN(signalGain) ? "---" : signalGain + " dB");
			gc.drawString(info, MARGIN, barTop + barHeight + 20, true);
		}
	}
}
