/*
 * Draws the desktop switch as a row of port boxes into an image that becomes the module widget's
 * background, and hands the full device view to the generic SNMP visualisation. drawImage reads
 * the device's cached SNMP map and collects ethernet interfaces sorted by ifIndex. It then sizes
 * the module's FormData to fit, paints the image, and ties the image's lifetime to the module
 * through a dispose listener.
 */
package com.selvevio.device.desktopSwitch_MS453522M;

import com.selvevio.device.nonSelvevioSnmp.NonSelvevioDeviceVisualization;
import com.selvevio.deviceDataBeans.DeviceObject;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Composite;

/**
 * Visualisation of the MS453522M desktop switch. The device view is the generic SNMP view; the
 * module image for the topology drawing has one box per ethernet interface (ifType 6), green when
 * its ifOperStatus is up, gray otherwise.
 */
public class SwitchDeskVisualisation {

	/**
	 * These are pixel sizes: each port box is PORT_W by PORT_H, boxes are GAP apart, and MARGIN
	 * surrounds the row on every side.
	 */
	private static final int PORT_W = 30, PORT_H = 26, GAP = 5, MARGIN = 8;

	public void displayVisualisation(DeviceObject device, Composite deviceVisualisation) {
		new NonSelvevioDeviceVisualization().displayVisualisation(device, deviceVisualisation);
	}

	public void drawImage(DeviceObject device, Composite module, FormData moduleLayoutData) {
		// A missing SNMP map counts as empty, which gives an image with no port boxes but still
		// one slot wide.
		HashMap<String, String> data = device.getDeviceHashMapDataSNMP() != null ? device.getDeviceHashMapDataSNMP() : new HashMap<String, String>();
		// ethernet interfaces by ifIndex, with their oper status
		TreeMap<Integer, String> ports = new TreeMap<Integer, String>();
		for (Map.Entry<String, String> entry : data.entrySet()) {
			// Only ifType rows whose value is 6 count. The ifIndex is the key's suffix after the
			// column prefix, so a key ending in .2.2.1.3.12 with value 6 gives port 12.
			if (entry.getKey().startsWith(".1.3.6.1.2.1.2.2.1.3.") && "6".equals(entry.getValue().trim())) {
				try {
					// A suffix that is not a plain integer, such as 12.1, throws here and the row
					// is skipped.
					int ifIndex = Integer.parseInt(entry.getKey().substring(".1.3.6.1.2.1.2.2.1.3.".length()));
					// The status comes from the ifOperStatus row with the same ifIndex. A missing
					// row gives an empty string, which later draws gray.
					ports.put(ifIndex, data.getOrDefault(".1.3.6.1.2.1.2.2.1.8." + ifIndex, ""));
				} catch (NumberFormatException e) {
					// not an interface row
				}
			}
		}
		// Example: with 4 ports the width is 2*8 + 4*(30+5) = 156. With none, Math.max keeps one
		// slot, giving 16 + 35 = 51. The height is always 16 + 26 = 42.
		int width = 2 * MARGIN + Math.max(1, ports.size()) * (PORT_W + GAP);
		int height = 2 * MARGIN + PORT_H;
		module.setData("imageKey", "SNMP_DESK_SWITCH");
		// The bottom edge is attached at offset height from the parent's top (numerator 0), so the
		// layout gives the module exactly the image height.
		moduleLayoutData.bottom = new FormAttachment(0, height);
		moduleLayoutData.width = width;

		// The GC is disposed right after drawing, but the image must outlive it as the background.
		// The listener below releases the image when the module is disposed.
		final Image image = new Image(module.getDisplay(), width, height);
		GC gc = new GC(image);
		gc.setBackground(module.getDisplay().getSystemColor(SWT.COLOR_WIDGET_LIGHT_SHADOW));
		gc.fillRectangle(0, 0, width, height);
		int x = MARGIN;
		for (Map.Entry<Integer, String> port : ports.entrySet()) {
			// ifOperStatus 1 is up
			gc.setBackground(module.getDisplay().getSystemColor("1".equals(port.getValue().trim()) ? SWT.COLOR_GREEN : SWT.COLOR_GRAY));
			gc.fillRectangle(x, MARGIN, PORT_W, PORT_H);
			gc.drawRectangle(x, MARGIN, PORT_W, PORT_H);
			// The text is drawn transparent, so the green or gray box shows behind the index
			// number, 3 pixels in from the box corner.
			gc.drawText(String.valueOf(port.getKey()), x + 3, MARGIN + 3, true);
			x += PORT_W + GAP;
		}
		gc.dispose();
		module.setBackgroundImage(image);
		module.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				image.dispose();
			}
		});
	}
}
