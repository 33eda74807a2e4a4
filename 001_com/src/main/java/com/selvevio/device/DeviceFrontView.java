package com.selvevio.device;

import java.util.Map;
import java.util.TreeSet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

/**
 * A drawn front view for devices whose pictures are not in the tree: one labelled box per module
 * with a row of labelled port boxes, coloured by the state the device reports. Each box stores
 * "imageKey", "moduleNo" and "portCoordinates" (one {x, y, width, height} row per port), the data
 * the port-to-port link window reads from a device composite.
 */
public class DeviceFrontView {

	/**
	 * Port colours: up green, down gray, disabled dark gray, unknown white.
	 */
	public static final int STATE_UNKNOWN = 0, STATE_UP = 1, STATE_DOWN = 2, STATE_DISABLED = 3;

	/**
	 * Sizes in pixels; port coordinates and box sizes are derived from them.
	 */
	static final int PORT_W = 44, PORT_H = 30, GAP = 6, MARGIN = 8, TITLE_H = 18, LABEL_H = 14;

	/**
	 * Draws one module box at (left, top) of parent, which must have a FormLayout.
	 * @param labels port labels, null or empty for a module without ports
	 * @param states STATE_* per port (null: all unknown)
	 * @return the height of the box
	 */
	public static int drawModule(Composite parent, String imageKey, int moduleNo, int left, int top, int minWidth,
			final String title, final String[] labels, final int[] states) {
		final int ports = labels == null ? 0 : labels.length;
		// There is room for at least one port even without ports. For 4 ports: 2*8 + 4*(44+6) =
		// 216, wider than a minWidth of 200.
		final int width = Math.max(minWidth, 2 * MARGIN + Math.max(1, ports) * (PORT_W + GAP));
		// With ports: 18 + 8 + 30 + 14 + 8 = 78; without ports, 34.
		final int height = TITLE_H + MARGIN + (ports > 0 ? PORT_H + LABEL_H : 0) + MARGIN;
		final Integer[][] coordinates = new Integer[ports][];
		for (int i = 0; i < ports; i++) {
			// Relative to the box: port i is at x = 8 + 50*i, y = 26, so the third port starts at
			// x = 108.
			coordinates[i] = new Integer[] { MARGIN + i * (PORT_W + GAP), TITLE_H + MARGIN, PORT_W, PORT_H };
		}
		Canvas box = new Canvas(parent, SWT.NONE);
		box.setData("imageKey", imageKey);
		box.setData("moduleNo", moduleNo);
		box.setData("portCoordinates", coordinates);
		box.setToolTipText(title);
		box.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				GC gc = e.gc;
				gc.setBackground(e.display.getSystemColor(SWT.COLOR_WIDGET_LIGHT_SHADOW));
				gc.fillRectangle(0, 0, width, height);
				gc.drawRectangle(0, 0, width - 1, height - 1);
				gc.drawText(title == null ? "" : title, MARGIN, 2, true);
				for (int i = 0; i < ports; i++) {
					// A states array shorter than labels leaves the remaining ports unknown.
					int state = states != null && states.length > i ? states[i] : STATE_UNKNOWN;
					gc.setBackground(e.display.getSystemColor(state == STATE_UP ? SWT.COLOR_GREEN
							: state == STATE_DOWN ? SWT.COLOR_GRAY : state == STATE_DISABLED ? SWT.COLOR_DARK_GRAY : SWT.COLOR_WHITE));
					Integer[] c = coordinates[i];
					gc.fillRectangle(c[0], c[1], c[2], c[3]);
					gc.drawRectangle(c[0], c[1], c[2], c[3]);
					// The number is the port's position counted from 1, not its ifIndex.
					gc.drawText(String.valueOf(i + 1), c[0] + 3, c[1] + 2, true);
					String label = labels[i] == null ? "" : labels[i];
					// Labels are cut to 7 characters to stay under their port box.
					gc.drawText(label.length() > 7 ? label.substring(0, 7) : label, c[0], c[1] + c[3] + 1, true);
				}
			}
		});
		FormData data = new FormData();
		// Offset 0 % plus pixels gives an absolute position in the parent.
		data.left = new FormAttachment(0, left);
		data.top = new FormAttachment(0, top);
		data.width = width;
		data.height = height;
		box.setLayoutData(data);
		return height;
	}

	/** @return the value under a MIB name ("ifDescr.3") or, when absent, under its OID */
	public static String value(Map<String, String> data, String name, String oid) {
		if (data == null) return null;
		String v = name != null ? data.get(name) : null;
		return v != null ? v : (oid != null ? data.get(oid) : null);
	}

	/** @return the interface indexes the device lists in its MIB-II ifTable (ifIndex column) */
	public static TreeSet<Integer> interfaceIndexes(Map<String, String> data) {
		TreeSet<Integer> indexes = new TreeSet<Integer>();
		if (data == null) return indexes;
		for (String key : data.keySet()) {
			// The prefix lengths are 21 and 8: ".1.3.6.1.2.1.2.2.1.1.3" and "ifIndex.3" both give
			// 3. The trailing dot keeps columns such as .1.10 from matching.
			String suffix = key.startsWith(".1.3.6.1.2.1.2.2.1.1.") ? key.substring(21) : key.startsWith("ifIndex.") ? key.substring(8) : null;
			if (suffix != null) {
				try {
					// The TreeSet sorts the indexes and keeps only one when both key forms are
					// present.
					indexes.add(Integer.parseInt(suffix));
				} catch (NumberFormatException e) {
					// not a row of the table
				}
			}
		}
		return indexes;
	}

	/** @return STATE_* from ifAdminStatus / ifOperStatus of an interface (1 up, 2 down) */
	public static int interfaceState(Map<String, String> data, int ifIndex) {
		String admin = value(data, "ifAdminStatus." + ifIndex, ".1.3.6.1.2.1.2.2.1.7." + ifIndex);
		String oper = value(data, "ifOperStatus." + ifIndex, ".1.3.6.1.2.1.2.2.1.8." + ifIndex);
		// Admin down wins over any operational status; other status values count as unknown.
		if ("2".equals(admin)) return STATE_DISABLED;
		if ("1".equals(oper)) return STATE_UP;
		if ("2".equals(oper)) return STATE_DOWN;
		return STATE_UNKNOWN;
	}

	/**
	 * Draws the interfaces of a single-unit SNMP device as one box (module 0): its ifTable rows, or,
	 * when the device lists none, defaultPorts boxes of unknown state.
	 */
	public static void drawInterfaces(Composite deviceVisualisation, Map<String, String> data, String imageKey, String title, int defaultPorts) {
		TreeSet<Integer> indexes = interfaceIndexes(data);
		String[] labels;
		int[] states;
		if (!indexes.isEmpty()) {
			labels = new String[indexes.size()];
			states = new int[indexes.size()];
			int i = 0;
			for (int ifIndex : indexes) {
				String descr = value(data, "ifDescr." + ifIndex, ".1.3.6.1.2.1.2.2.1.2." + ifIndex);
				labels[i] = descr != null ? descr : String.valueOf(ifIndex);
				states[i++] = interfaceState(data, ifIndex);
			}
		} else {
			// A negative defaultPorts gives no ports.
			labels = new String[Math.max(0, defaultPorts)];
			states = null;
			for (int i = 0; i < labels.length; i++) labels[i] = String.valueOf(i + 1);
		}
		org.eclipse.swt.layout.FormLayout layout = new org.eclipse.swt.layout.FormLayout();
		// drawModule attaches FormData, which needs a FormLayout on the parent.
		deviceVisualisation.setLayout(layout);
		drawModule(deviceVisualisation, imageKey, 0, 0, 0, 200, title, labels, states);
		deviceVisualisation.layout();
	}
}
