/*
 * Draws a fixed front view of a switch into a new canvas. displayVisualisation creates the canvas
 * and pins it to the top-left corner with a form layout. drawImage then sizes the canvas from the
 * port count that the article number yields and paints every port box into an off-screen image,
 * which becomes the canvas background. Each port's colour comes from up to three Switch queries,
 * checked in order: settings, then link, then speed.
 */
package com.selvevio.device.msSwitches;

import com.selvevio.deviceDataBeans.DeviceObject;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

/**
 * Front view of an MS switch (device type 100), drawn from its article number and M frame: one box
 * per front port with its number and connector, green with a link (yellow at 1000 Mbit/s), gray
 * without, dark gray when the port is disabled.
 */
public class SwitchVisualisation {

	/**
	 * Pixel sizes of one port box, the space after each box and the outer border; drawImage
	 * derives the canvas width and height from them.
	 */
	static final int PORT_W = 40, PORT_H = 34, GAP = 6, MARGIN = 10;

	public void displayVisualisation(DeviceObject device, Composite deviceVisualisation) {
		// A null device leaves the composite untouched; no canvas is created.
		if (device == null) {
			return;
		}
		FormLayout deviceLayout = new FormLayout();
		deviceLayout.marginHeight = 0;
		deviceLayout.marginWidth = 0;
		FormData moduleLayoutData = new FormData();
		moduleLayoutData.top = new FormAttachment(0, 0);
		moduleLayoutData.left = new FormAttachment(0, 0);
		Composite module = new Canvas(deviceVisualisation, SWT.NONE);
		// drawImage has to run before setLayoutData, because it fills in the bottom and width of
		// moduleLayoutData.
		drawImage(device, module, moduleLayoutData);
		module.setLayoutData(moduleLayoutData);
		deviceVisualisation.setLayout(deviceLayout);
		deviceVisualisation.layout();
		module.setData("moduleNo", 0);
	}

	public void drawImage(DeviceObject device, Composite module, FormData moduleLayoutData) {
		String articleNumber = device.getUdpData("M", "ARTNO");
		int portCount = Switch.getPortCount(articleNumber);
		// Each port takes a slot of PORT_W + GAP, so 8 ports give 2*10 + 8*46 = 388 pixels.
		// Math.max keeps a one-slot width of 66 when the article number yields no ports.
		int width = 2 * MARGIN + Math.max(1, portCount) * (PORT_W + GAP);
		// 2*10 + 34 + 16 = 70 pixels. The article number is drawn at y 2, and the ports start 8
		// below the margin at y 18, so the two do not overlap.
		int height = 2 * MARGIN + PORT_H + 16;
		module.setData("imageKey", "MS_SWITCH_" + articleNumber);
		moduleLayoutData.bottom = new FormAttachment(0, height);
		moduleLayoutData.width = width;

		final Image image = new Image(module.getDisplay(), width, height);
		GC gc = new GC(image);
		gc.setBackground(module.getDisplay().getSystemColor(SWT.COLOR_WIDGET_LIGHT_SHADOW));
		gc.fillRectangle(0, 0, width, height);
		gc.drawText(articleNumber, MARGIN, 2, true);
		for (int portNo = 1; portNo <= portCount; portNo++) {
			// Ports are numbered from 1, so port 3 starts at x = 10 + 2*46 = 102.
			int x = MARGIN + (portNo - 1) * (PORT_W + GAP);
			int y = MARGIN + 8;
			Color color;
			// A disabled port is dark gray whatever its link, because the link is only queried for
			// enabled ports.
			if (!Switch.getPortStatus_Settings(device, articleNumber, portNo)) {
				color = module.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY);
			} else if (Switch.getPortLink_Status(device, articleNumber, portNo)) {
				// The speed is compared as the string "1000"; any other value, including null,
				// gives green.
				color = module.getDisplay().getSystemColor(
						"1000".equals(Switch.getPortSpeed_Status(device, articleNumber, portNo)) ? SWT.COLOR_YELLOW : SWT.COLOR_GREEN);
			} else {
				color = module.getDisplay().getSystemColor(SWT.COLOR_GRAY);
			}
			gc.setBackground(color);
			gc.fillRectangle(x, y, PORT_W, PORT_H);
			gc.drawRectangle(x, y, PORT_W, PORT_H);
			gc.drawText(portNo + "", x + 3, y + 2, true);
			// The connector label sits 16 pixels above the bottom of the box, under the port
			// number.
			gc.drawText(Switch.getPortConnector(articleNumber, portNo), x + 3, y + PORT_H - 16, true);
		}
		// The GC is released once painting ends. The dispose listener frees the image with the
		// canvas, since SWT images hold native resources that garbage collection does not release.
		gc.dispose();
		module.setBackgroundImage(image);
		module.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				image.dispose();
			}
		});
	}
}
