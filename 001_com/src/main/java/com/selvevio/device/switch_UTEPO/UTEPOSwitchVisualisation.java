/*
 * Draws a front-panel picture for four supported switch types on an SWT canvas and colours each
 * port by its SNMP-reported link speed; any other type goes to the generic visualisation.
 * displayVisualisation builds a FormLayout holding one canvas anchored at the top left. drawImage
 * sizes that canvas, composes the panel off-screen from a cached PNG resource plus per-port
 * rectangles, and sets the result as the canvas background. Loaded images and the composed image
 * are instance state, released by a dispose listener registered on the canvas.
 */
package com.selvevio.device.switch_UTEPO;

import com.selvevio.device.nonSelvevioSnmp.NonSelvevioDeviceVisualization;
import com.selvevio.device.switch_UTEPO.tools.UtepoHelper;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceOperationLogic.DeviceTypeAndStatus;
import com.selvevio.gui.GuiApplicationMain;
import com.selvevio.gui.GuiDisplay;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

/**
 * Visualizes UTEPO Switch devices
 */  
public class UTEPOSwitchVisualisation {
	
	/**
	 * A null device leaves the composite untouched; only the four listed types are drawn here.
	 */
	public void displayVisualisation(DeviceObject device, Composite deviceVisualisation) {

		if (device != null) {
			if(device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS657308PMX ||
			   device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400980M ||
			   device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400981M ||
			   device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400990M) {
				FormLayout deviceLayout = new FormLayout();
				deviceLayout.marginHeight = 0;
				deviceLayout.marginWidth = 0;

				FormData moduleLayoutData = new FormData();
				moduleLayoutData.top = new FormAttachment(0, 0);
				moduleLayoutData.left = new FormAttachment(0, 0);

				Composite module = new Canvas(deviceVisualisation, SWT.NONE);
				// drawImage fills bottom and width into moduleLayoutData, which must happen before
				// layout() sizes the canvas.
				drawImage(device, module, moduleLayoutData);
				module.setLayoutData(moduleLayoutData);

				deviceVisualisation.setLayout(deviceLayout);
				deviceVisualisation.layout();
				module.setData("moduleNo", 0 );
			} 
			else {
				// other device types use the generic visualisation
				new NonSelvevioDeviceVisualization().displayVisualisation(device, deviceVisualisation);
			}
		}
	}
	
	/**
	 * Decoded resource images keyed by file name, created lazily in loadImage and disposed
	 * together with the canvas.
	 */
	private HashMap<String, Image> localImageCache = null;
	/**
	 * Composed background of the canvas, disposed by the canvas dispose listener.
	 */
	private Image deviceImage = null;

	/**
	 * Returns without sizing the canvas when the type has no picture. Each row of portCoordinates
	 * is x, y, width and height of one port box in image pixels, and row idx is matched to SNMP
	 * port idx+1.
	 */
	public void drawImage(DeviceObject device, Composite module, FormData moduleLayoutData) {
		
		String imageId = getImageId(device);
		if (imageId == null)
			return;

		// All four types that getImageId names set a size below, so -1 never reaches the Image
		// constructor for them.
		int x_size = -1;
		int y_size = -1;
		int[][] portCoordinates = null;
		
		if(device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS657308PMX) {
			x_size = 343;
			y_size = 602;
			int[][] temp = {
					{229,178,14,35},
					{229,222,14,35},
					{229,267,14,35},
					{229,312,14,35},
					{229,368,14,35},
					{229,412,14,35},
					{229,457,14,35},
					{229,502,14,35},
					{91,329,14,35},
					{91,387,14,35},
					{91,445,14,35},
					{91,502,14,35}
			};
			portCoordinates = temp;
		} 
		else {
			// These two types share one panel layout of 28 port boxes; SNMP_SWITCH_UTEPO_MS400990M
			// below also has 28, and the first type has 12.
			if( device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400980M ||
				device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400981M ){
				x_size = 900;
				y_size = 90;
				int[][] temp = {
						{248,30,21,14},
						{248,48,21,14},
						{273,30,21,14},
						{273,48,21,14},
						{297,30,21,14},
						{297,48,21,14},
						{320,30,21,14},
						{320,48,21,14},
						{356,30,21,14},
						{356,48,21,14},
						{380,30,21,14},
						{380,48,21,14},
						{404,30,21,14},
						{404,48,21,14},
						{428,30,21,14},
						{428,48,21,14},
						{463,30,21,14},
						{463,48,21,14},
						{487,30,21,14},
						{487,48,21,14},
						{511,30,21,14},
						{511,48,21,14},
						{535,30,21,14},
						{535,48,21,14},
						{583,30,20,14},
						{583,50,20,14},
						{618,30,20,14},
						{618,50,20,14},
				};
				portCoordinates = temp;
			}
			else if( device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400990M ){
				x_size = 900;
				y_size = 90;
				int[][] temp = {
						{141,31,21,14},
						{141,49,21,14},
						{165,31,21,14},
						{165,49,21,14},
						{189,31,21,14},
						{189,49,21,14},
						{213,31,21,14},
						{213,49,21,14},
						{357,30,20,14},
						{357,50,20,14},
						{381,30,20,14},
						{381,50,20,14},
						{405,30,20,14},
						{405,50,20,14},
						{429,30,20,14},
						{429,50,20,14},
						{466,30,20,14},
						{466,50,20,14},
						{489,30,20,14},
						{489,50,20,14},
						{513,30,20,14},
						{513,50,20,14},
						{537,30,20,14},
						{537,50,20,14},
						{583,30,20,14},
						{583,50,20,14},
						{618,30,20,14},
						{618,50,20,14},
				};
				portCoordinates = temp;
			}
		}

		module.setData("imageKey", imageId);
		// Height is an absolute bottom offset from the top, and width is set directly, for example
		// 343 by 602 for SNMP_SWITCH_UTEPO_MS657308PMX.
		moduleLayoutData.bottom = new FormAttachment(0, y_size);
		moduleLayoutData.width = x_size;

		// Composing into a fresh image draws the port boxes over a copy, leaving the cached
		// resource image unchanged.
		deviceImage = new Image(module.getDisplay(), x_size, y_size);
		GC gc = new GC(deviceImage);

		// If the resource is missing, the background stays blank but port boxes are still drawn.
		Image img = loadImage(imageId);
		if (img != null)
			gc.drawImage(img, 0, 0);

		if(portCoordinates != null) {
			// The OID ends in the 1-based port number. A missing key yields an empty string and a
			// missing map yields null, and either leaves the port without a box.
			for(int idx = 0 ; idx < portCoordinates.length ; idx++) {
				// retrieve port state
				String portLink = device.getDeviceHashMapDataSNMP() != null ? device.getDeviceHashMapDataSNMP().getOrDefault(".1.3.6.1.4.1.3181.10.120." + UtepoHelper.getSnmpOID(device) + ".3.1.2.1.3." + (idx + 1), "") : null;
				
				// The first substring that matches decides the colour; a value matching none
				// leaves the port uncoloured.
				if(portLink != null && portLink.contains("10M")) {
					// link with 10M - orange box
					gc.setBackground(GuiApplicationMain.cPastelLightOrange);
					gc.fillRectangle(portCoordinates[idx][0], portCoordinates[idx][1], portCoordinates[idx][2], portCoordinates[idx][3]);
				}
				else if(portLink != null && portLink.contains("100M")) {
					// link with 100M - green box
					gc.setBackground(GuiApplicationMain.cPastelLightGreen);
					gc.fillRectangle(portCoordinates[idx][0], portCoordinates[idx][1], portCoordinates[idx][2], portCoordinates[idx][3]);
				}
				else if(portLink != null && portLink.contains("1000M")) {
					// link with 1000M - yellow box
					gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_YELLOW));
					gc.fillRectangle(portCoordinates[idx][0], portCoordinates[idx][1], portCoordinates[idx][2], portCoordinates[idx][3]);
				}
			}
		}

		// The GC is disposed before the image is handed to the canvas, releasing its graphics
		// resources.
		gc.dispose();
		module.setBackgroundImage(deviceImage);
		// When the canvas is disposed, every cached image and the composed image are disposed, and
		// the cache is reset so a later loadImage starts afresh.
		module.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				if (localImageCache != null) {
					// Iterates over an array copy of the keys before the map is cleared.
					for (Object key : localImageCache.keySet().toArray()) {
						if (localImageCache.get(key) != null)
							localImageCache.get(key).dispose();
					}
					localImageCache.clear();
					localImageCache = null;
				}
				if (deviceImage != null)
					deviceImage.dispose();
			}
		});
	}

	/**
	 * Loads a PNG from /images/switch_utp/ on the classpath once per name and then serves it from
	 * the cache. A missing resource returns null and is not cached, so it is looked up again on
	 * the next call. An IOException from close is ignored after the image has already been cached.
	 */
	private Image loadImage(String path) {
		Image img = null;

		if (localImageCache == null)
			localImageCache = new HashMap<String, Image>();

		if (localImageCache.containsKey(path) == false) {
			try {
				InputStream is = getClass().getResourceAsStream("/images/switch_utp/" + path);
				if (is != null) {
					img = new Image(GuiDisplay.getDisplayInstance(), is);
					localImageCache.put(path, img);
					is.close();
				}
			} catch (IOException e) {
			}
		} else {
			img = localImageCache.get(path);
		}

		return img;
	}

	/**
	 * Maps each supported type to its panel picture file; null for any other type makes drawImage
	 * do nothing.
	 */
	private String getImageId(DeviceObject device) {

		if(device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS657308PMX)
			return "MS657308PMX_UTP7608GE.png";
		else if(device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400980M)
			return "MS400980M.png";
		else if(device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400981M)
			return "MS400981M.png";
		else if(device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400990M)
			return "MS400990M.png";
		else
			return null;
	}
}
