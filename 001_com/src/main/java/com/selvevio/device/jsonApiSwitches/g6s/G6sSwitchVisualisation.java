/*
 * Draws a G6s switch front panel onto an SWT canvas. The picture starts with a base image and two
 * fixed green LEDs. Then each port reported as not down in the device's cached
 * /api/v1/ports/basic/status JSON gets a port image for its speed or blocked state, plus a green
 * LED. Everything is painted into one 618x388 off-screen Image, which becomes the canvas
 * background. Loaded images are cached per instance, and a dispose listener on the canvas frees
 * the cache and the composed image.
 */
package com.selvevio.device.jsonApiSwitches.g6s;

import com.fasterxml.jackson.databind.JsonNode;
import com.selvevio.device.jsonApiSwitches.JsonHandler;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.gui.GuiDisplay;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;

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

public class G6sSwitchVisualisation {

	public void displayVisualisation(DeviceObject device, Composite deviceVisualisation) {

		if(device!=null) {
			FormLayout deviceLayout = new FormLayout();
			deviceLayout.marginHeight = 0;
			deviceLayout.marginWidth = 0;
			FormData moduleLayoutData = new FormData();
			moduleLayoutData.top = new FormAttachment(0, 0);
			moduleLayoutData.left = new FormAttachment(0, 0);
			Canvas module = new Canvas(deviceVisualisation, SWT.NONE	);
			drawImage(device, module, moduleLayoutData);
			module.setLayoutData(moduleLayoutData);
			deviceVisualisation.setLayout(deviceLayout);
			deviceVisualisation.layout();
			// Stored as widget data. This view has a single canvas, so its module number is 0.
			module.setData("moduleNo", 0);
		}
	}

	/**
	 * Created lazily by loadImage and keyed by file name. It is emptied and set back to null when
	 * the canvas is disposed.
	 */
	private HashMap<String,Image> localImageCache = null;
	private Image deviceImage = null;
	
	public void drawImage(DeviceObject device, Composite module, FormData moduleLayoutData) {

		module.setData("imageKey", "switch_g6s.png");
		// The canvas size matches the composed image, 618 wide by 388 high.
		moduleLayoutData.bottom = new FormAttachment(0, 388);
		moduleLayoutData.width = 618;

		deviceImage = new Image(module.getDisplay(), 618, 388);
		GC gc = new GC(deviceImage);
		Image img = loadImage("switch_g6s.png");
		if((img)!=null) {
			gc.drawImage(img, 0, 0);
		}

		gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
		// Two green 5x5 squares are drawn whatever the port data says.
		gc.fillRectangle(319, 19, 5, 5);
		gc.fillRectangle(319, 36, 5, 5);

		
		if(device.checkDeviceJsonDataFrame("/api/v1/ports/basic/status")) {	
			// Row i holds the position for port i+1. There are six rows, so only ports 1 to 6 can
			// be drawn.
			int [][] portCoordinates = {{201,93}, {262,93}, {323,93}, {384,93}, {505,297}, {555,297}};
			int [][] portLedCoordinates = {{215,19}, {228,19}, {240,19}, {254,19}, {266,19}, {291,19}};
			
			JsonNode portsStatusJsonNode = JsonHandler.getJsonHandler().getDeviceJsonNode(device, "/api/v1/ports/basic/status");
	
			if(portsStatusJsonNode!=null && portsStatusJsonNode.has("ports")) {			
				JsonNode portsStatusListJsonNode = portsStatusJsonNode.get("ports");
				
				if(portsStatusListJsonNode!=null && portsStatusListJsonNode.isArray()) {
					Iterator<JsonNode> elementsList = portsStatusListJsonNode.elements();
					while(elementsList.hasNext()) {
						JsonNode portStatusListJsonNode = elementsList.next();					
						if(portStatusListJsonNode.has("port") && portStatusListJsonNode.has("status") && portStatusListJsonNode.has("speed")) {			
							// -255 is the fallback for a non-numeric port value and is rejected
							// below.
							int portNo = portStatusListJsonNode.get("port").asInt(-255);
							String status = portStatusListJsonNode.get("status").asText(null);	
							String speed = portStatusListJsonNode.get("speed").asText(null);
							
							// Down ports and out-of-range numbers are skipped. For example, port 7
							// fails portNo<=6. Port 3 maps to idx 2, so its image goes at (323,93)
							// and its LED at (240,19).
							if(status!=null && !status.equals("PORTS_STATUS_STATUS_DOWN") &&  portNo!=-255 && portNo>=1 && portNo<= portCoordinates.length  && speed != null) {
								String type = "rj45";
								boolean blocked = status.equals("PORTS_STATUS_STATUS_BLOCKED");
								String speedVal = null;
								
								if(speed.equals("PORTS_STATUS_SPEED_10M")) {
									speedVal = "10";
								} else if(speed.equals("PORTS_STATUS_SPEED_100M")) {
									speedVal = "100";
								} else if(speed.equals("PORTS_STATUS_SPEED_1G")) {
									// Any unrecognised speed also uses the 1000 image. So speedVal
									// is never null, and every unblocked port takes the else-if
									// branch below.
									speedVal = "1000";															
								} else {
									speedVal = "1000";
								}
								
								// Blocked wins over speed. A blocked 100M port gets
								// p_rj45_blocked.png, while an unblocked one gets p_rj45_100.png.
								if(blocked) {
									String portImg = "p_" + type + "_blocked.png";
									int idx = portNo-1;
									img = loadImage(portImg);
									if(img!=null) {
										gc.drawImage(img, portCoordinates[idx][0], portCoordinates[idx][1]);
									}		

									gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
									gc.fillRectangle(portLedCoordinates[idx][0], portLedCoordinates[idx][1], 5, 5);
									
								} else if(speedVal!=null) {
									String portImg = "p_" + type + "_" + speedVal + ".png";
									int idx = portNo-1;
									img = loadImage(portImg);
									if(img!=null) {
										gc.drawImage(img, portCoordinates[idx][0], portCoordinates[idx][1]);
									}		

									gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
									gc.fillRectangle(portLedCoordinates[idx][0], portLedCoordinates[idx][1], 5, 5);
								}
							}
						}
					}
				}
			}
			
		}
			
		// The GC is released once drawing is done. The composed image stays alive until the canvas
		// is disposed.
		gc.dispose();
		module.setBackgroundImage(deviceImage);
		
		module.addDisposeListener(new DisposeListener () {
	        public void widgetDisposed (DisposeEvent e) {
	        	if(localImageCache!=null) {
		        	// Keys are copied to an array before the loop. Each cached image is disposed,
		        	// because SWT images hold native resources.
		        	for(Object key : localImageCache.keySet().toArray()) {
		        		if(localImageCache.get(key)!=null) {
		        			localImageCache.get(key).dispose();
		        		}
		        	}
		        	localImageCache.clear();
		        	localImageCache = null;
	        	}
	        	if(deviceImage!=null) {
	        		deviceImage.dispose();
	        	}
	        }
	    });		
	}

	/**
	 * Returns the cached image, or loads it from /images/switch_g6s/ on the classpath. A missing
	 * resource returns null and is not cached, so it is looked up again on the next call.
	 */
	private Image loadImage(String path) {

		Image img = null;
		
		if(localImageCache==null) {
			localImageCache = new HashMap<String,Image>();
		}
		
		if(!localImageCache.containsKey(path)) {
			try {
				InputStream is = getClass().getResourceAsStream("/images/switch_g6s/" + path);
				if((is)!=null) {
					img = new Image(GuiDisplay.getDisplayInstance(), is);
					// The image is cached before the stream is closed. An IOException from close
					// is swallowed, so the image stays cached, but this call returns null.
					localImageCache.put(path, img);
					is.close();

				}
			} catch (IOException e1) {
			}
		} else {
			img = localImageCache.get(path);
		}
		return (img);
	}	
}
