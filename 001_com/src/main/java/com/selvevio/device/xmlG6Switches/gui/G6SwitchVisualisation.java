/*
 * Draws a switch's front panel as one picture on an SWT canvas, built from the device's XML status
 * and config documents and its UDP data. displayVisualisation checks that the needed data frames
 * are present and creates the canvas. It then calls drawImage, which picks a panel layout from the
 * project number and paints onto an offscreen Image in a fixed order: background, ports, port
 * LEDs, status LEDs, then power and signal connectors. It sets that image as the canvas
 * background. All sprites go through loadImage, which caches them per instance in linksAndLeds. A
 * dispose listener on the canvas frees that cache and the composed image.
 */
package com.selvevio.device.xmlG6Switches.gui;

import com.selvevio.device.xmlG6Switches.utilities.XmlHandler;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.gui.GuiDisplay;
import com.selvevio.log.NmpLogManager;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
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
 * The two fields, the sprite cache and the composed panel image, live on the instance. They carry
 * over between drawImage calls made on the same object, so one object's cache is reused by every
 * panel it draws.
 */
public class G6SwitchVisualisation {
	
    /**
     * Sprite cache keyed by the path relative to the image resource root, for example
     * "vl/vl0011.gif". loadImage creates it lazily; the dispose listener disposes every entry and
     * sets it back to null.
     */
    HashMap<String, Image> linksAndLeds = null;

    /**
     * Main method for intialisation of Visualisation
     * @param device Device concerning the visualisation
     * @param deviceVisualisation Graphical composite containing the visualisation
     */
	public void displayVisualisation(DeviceObject device, Composite deviceVisualisation) {

		// Everything below needs a non-null device with both the "Y" UDP frame and the
		// "factory_config" XML frame. If any check fails, deviceVisualisation gets no layout and
		// no canvas and is left as it was.
		if (device != null && device.checkDeviceUdpDataFrame("Y") && device.checkDeviceXmlDataFrame("factory_config")) {
			
			// Zero margins let the canvas start exactly at the parent's top-left corner, so sprite
			// coordinates in drawImage match pixel positions inside the parent.
			FormLayout deviceLayout = new FormLayout();
			deviceLayout.marginHeight = 0;
			deviceLayout.marginWidth = 0;
			
			// FormAttachment(0, 0) means 0 % of the parent plus a 0 px offset, pinning the
			// canvas's top and left edges to the parent's origin. drawImage later attaches the
			// bottom edge the same way, for example 0 % plus 189 px, which makes the canvas
			// exactly as tall as the composed image.
			FormData moduleLayoutData = new FormData();
			moduleLayoutData.top = new FormAttachment(0,0);
			moduleLayoutData.left = new FormAttachment(0,0);
			
			// A Canvas is used as the drawing surface. The picture is never painted by a paint
			// listener; drawImage sets it as the background image.
			Composite module = new Canvas(deviceVisualisation, SWT.NONE);
			// method drawImage sets bottom and width
			drawImage(device, module, moduleLayoutData);
			// The layout data is set only after drawImage has filled in its size. If no project
			// branch matches, bottom and width stay unset and FormLayout sizes the canvas by its
			// own defaults.
			module.setLayoutData(moduleLayoutData);
			
			// The layout goes on the parent, and layout() runs after the child has its FormData,
			// so the first layout pass already places and sizes the canvas.
			deviceVisualisation.setLayout(deviceLayout);
			deviceVisualisation.layout();
			// Tags the canvas with module number 0 under the key "moduleNo", next to the
			// "imageKey" value that drawImage stores.
			module.setData("moduleNo", 0);
		}
	}
	
	/**
	 * The panel picture composed by the most recent drawImage call. Each matching branch replaces
	 * it with a new Image sized to that layout; the dispose listener frees it.
	 */
	private Image deviceImage = null;
	
 	/**
 	 * Reads the port count, port masks, feature words, board id and the PRJNO and ARTNO UDP
 	 * values, then branches on the project number. Each branch sets the canvas "imageKey" and the
 	 * bottom and width of moduleLayoutData, creates deviceImage and draws sprites onto it through
 	 * a GC at fixed pixel coordinates. It then disposes the GC and sets the image as the canvas
 	 * background. Sprites that fail to load are skipped without error, so a missing file leaves a
 	 * gap rather than stopping the drawing.
 	 */
 	public void drawImage(DeviceObject device, Composite module, FormData moduleLayoutData) {
 		
 		// Turns a color index read from XML into the two-character part of an LED sprite name. For
 		// example, index 2 gives "11" and the file "vl/vl0011.gif". Indexes 0 and 8 both give
 		// "00". Every read below resets an index at or above the table length (9) to 0 before
 		// using it here.
 		String[] ledColors = {"00","15","11","12","13","16","17","18","00"};
		
		//Compute number of ports
 		
 		String projectNumber = null;
 		String articleNumber = null;
 		    		
 		// Each value starts at -1 and keeps it if its read throws. A -1 long has every bit set, so
 		// any mask test on it is true.
 		int[] numOfPorts = { -1 };
		long[] maskOfExistingPorts = { -1 };
		long[] maskOfSfpPorts = { -1 };
		long[] mechanicalFeatures = { -1 };
		long[] hardwareFeatures = { -1 };
		long[] boardId = { -1 };
 		
		// The reads run in order inside one try. The UDP project and article numbers are read
		// last, so an exception in any earlier read leaves them null, and the check below then
		// skips all drawing.
		try {
			numOfPorts[0] = Integer.parseInt(XmlHandler.getXmlHandlerInstance().getValue_stax(device, "hardware_status", XmlHandler.xpath_status_hardware_num_of_ports));
			maskOfExistingPorts[0] = XmlHandler.converter_toLongValue(XmlHandler.getXmlHandlerInstance().getValue_stax(device, "hardware_status", XmlHandler.xpath_status_hardware_mask_of_existing_ports));
			maskOfSfpPorts[0] = XmlHandler.converter_toLongValue(XmlHandler.getXmlHandlerInstance().getValue_stax(device, "hardware_status", XmlHandler.xpath_status_hardware_mask_of_sfp_ports));
			mechanicalFeatures[0] = XmlHandler.converter_toLongValue(XmlHandler.getXmlHandlerInstance().getValue_stax(device, "factory_config", XmlHandler.xpath_config_factory_mechanical_features));
			hardwareFeatures[0] = XmlHandler.converter_toLongValue(XmlHandler.getXmlHandlerInstance().getValue_stax(device, "factory_config", XmlHandler.xpath_config_factory_hardware_features));
			boardId[0] = XmlHandler.converter_toLongValue(XmlHandler.getXmlHandlerInstance().getValue_stax(device, "factory_config", XmlHandler.xpath_config_factory_board_id));
			// Any exception here is passed to the debug log. Later per-port and LED reads ignore
			// their exceptions and draw with default values.
			projectNumber = device.getUdpData("Y", "PRJNO");
			articleNumber = device.getUdpData("Y", "ARTNO");
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
		}
		
		// Branch order matters. The 7032 test also accepts some 7027 devices, so it must stay
		// ahead of the plain 7027 branch. A project number that matches no branch draws nothing,
		// but the dispose listener below is still added.
		if(projectNumber != null && articleNumber != null) {
			
			// switches with up to 6 ports
			if( projectNumber.equals("5335") && numOfPorts[0] <= 6 ) {
			    
			    // Bit 0x0008 of the mechanical features picks between two panel drawings:
			    // bg5335_1.png when set, bg5335_2.png when clear. Port, LED and status coordinates
			    // switch with it.
			    boolean horizontal = ( (mechanicalFeatures[0] & 0x0008 ) == 8 );
			    
			    if( horizontal ) {
			    	module.setData("imageKey", "bg5335_1.png");
			    } else {
			    	module.setData("imageKey", "bg5335_2.png");
			    }
			    
				// Bottom at 0 % plus 189 px and width 691 make the canvas exactly the size of the
				// 691 x 189 image created below.
				moduleLayoutData.bottom = new FormAttachment(0,189);
				moduleLayoutData.width = 691;
				// Both orientations use the same 691 x 189 canvas; only the background and the
				// sprite positions differ.
				deviceImage = new Image(module.getDisplay(), 691, 189);
				// The GC draws into the offscreen image. It must be disposed before the image is
				// set as the background, which the end of this branch does.
				GC gc = new GC(deviceImage);
				
				// Rows are indexed by port number minus one, and the numOfPorts <= 6 test keeps
				// the loop inside the six rows. Row 6 depends on the board id. For ids 10 and 11,
				// port 6 sits at (61,112); for any other id it sits at (572,6).
				int[][] portCoordinates = horizontal ? new int[][]{{182,138},{269,138},{358,138},{445,138},{61,6},{ (boardId[0] != 10 && boardId[0] != 11 ) ? 572:61,(boardId[0] != 10 && boardId[0] != 11) ? 6:112}} : new int[][]{{444,12},{444,112},{167,12},{167,112},{61,6},{ (boardId[0] != 10 && boardId[0] != 11 ) ?  572:61,(boardId[0] != 10 && boardId[0] != 11) ? 6:112}};
				int[][] ledPortLnkCoordinates = horizontal ? new int[][]{{195,29},{212,29},{229,29},{246,29},{263,29},{280,29}} : new int[][]{{388,39},{388,56},{388,73},{388,90},{388,107},{388,124}};
				int[][] ledPortPoeCoordinates = horizontal ? new int[][]{{195,54},{212,54},{229,54},{246,54},{263,54},{280,54}} : new int[][]{{363,39},{363,56},{363,73},{363,90},{363,107},{363,124}};
				int[][] powerSupplyCoordinates = horizontal ? new int[][]{{15,6}} : new int[][]{{15,6}};
				// The serial connector takes the spot that port 6 leaves free. Board ids 10 and 11
				// put it at (572,6) with serial_RJ45.gif; other ids put it at (101,153) with
				// serial_usb.png.
				int[][] serialPortCoordinates = (boardId[0] != 10 && boardId[0] != 11) ? new int[][]{{101,153}} : new int[][]{{572,6}};
				int[][] ledStatCoordinates = horizontal ? new int[][]{{297,29},{297,54}} : new int[][]{{388,141},{363,141}};
				
				// LOAD THE BACKGROUND
				String background = horizontal ? "5335_1" : "5335_2";
				// The background is drawn first at (0,0), because every later sprite must land on
				// top of it.
				Image img = loadImage( "bg/bg"+background+".png");
				if(img != null) gc.drawImage(img, 0, 0);
				
				// PORTS
				for (int i = 1; i <= numOfPorts[0]; i++) {
					// Per-port defaults, used when a read throws. Properties -1 has every bit set;
					// the port counts as disabled with no link, and both LEDs use color index 0.
					long portProperties = -1;
					boolean portEnabled = false;
					boolean linkUp = false;
					int speedUsed = 0;
					int ethernetLedColor=0;
					int poeLedColor = 0;
					
					// Port i is 1-based, while the indexed XML lookups are 0-based, hence i - 1 in
					// every call.
					try {
						portProperties = XmlHandler.converter_toLongValue(XmlHandler.getXmlHandlerInstance().getValueIndexed_stax(device, "hardware_status", XmlHandler.xpath_status_hardware_port_info_properties, i - 1));
						portEnabled = XmlHandler.getXmlHandlerInstance().getValueIndexed_stax(device, "port_config", XmlHandler.xpath_config_port_config_port_operation, i - 1).equals("1") ? true:false;
						linkUp = XmlHandler.getXmlHandlerInstance().getValueIndexed_stax(device, "port_status", XmlHandler.xpath_status_port_status_link_up, i - 1).equals("1") ? true:false;
						speedUsed = Integer.parseInt(XmlHandler.getXmlHandlerInstance().getValueIndexed_stax(device, "port_status", XmlHandler.xpath_status_port_status_speed_used, i - 1));
					
						ethernetLedColor = Integer.parseInt(XmlHandler.getXmlHandlerInstance().getValueIndexed_stax(device, "hardware_status", XmlHandler.xpath_status_hardware_port_leds_ethernet_color, i - 1));
						// Only the upper bound is checked. An index of 9 or more becomes 0, so it
						// selects "00".
						if (ethernetLedColor >= ledColors.length) ethernetLedColor = 0;
						poeLedColor = Integer.parseInt(XmlHandler.getXmlHandlerInstance().getValueIndexed_stax(device, "hardware_status", XmlHandler.xpath_status_hardware_port_leds_poe_color, i - 1));
						if (poeLedColor >= ledColors.length) poeLedColor = 0;
					} catch (Exception e) {} //don't log it
					
					// LOAD PORT ///
					
					String portType = "vp";
					
					// The sprite prefix depends on the property bits and the port number. With bit
					// 0x0010, ports 1 to 4 get "00" (horizontal) or "03", port 5 gets "13" and
					// port 6 gets "11". Otherwise bit 0x0020 gives "41" and bit 0x0040 gives "23".
					// With none of these bits the name stays "vp".
					if( (portProperties & 0x0010) != 0 && i <= 4) {
						portType += horizontal ? "00":"03";
					} else if( (portProperties & 0x0010) != 0 && i > 4 ) {
						portType += (i == 5) ? "13":"11";
					} else if( (portProperties & 0x0020) != 0 ) {
						portType += "41";
					} else if( (portProperties & 0x0040) != 0 ) {
						portType += "23";
					}
					
					// For port 5 only, feature bit 0x100000 replaces the whole prefix with
					// "vpa03", whatever the property bits chose.
					if( i == 5 && (hardwareFeatures[0] & 0x100000) == 0x100000 ) {
						portType = "vpa03";
					}
					
					// The name ends with an enabled flag ("0" enabled, "1" disabled) and then the
					// speed, or "0" when the port is disabled or the link is down. For example,
					// port 2 with bit 0x0010, horizontal, enabled, link up and speed 3 gives
					// "vp0003.gif"; the same port disabled gives "vp0010.gif".
					portType += portEnabled ? "0":"1";
					// The speed number goes into the file name as read, so each reported speed
					// value needs a matching sprite file. Otherwise loadImage returns null and
					// nothing is drawn for that port.
					portType += portEnabled && linkUp ? speedUsed + ".gif":"0" + ".gif";
					
					// If the sprite is missing, loadImage returns null and the port area keeps
					// whatever the background shows there.
					img = loadImage( "vp/"+portType);
					if(img != null) gc.drawImage(img, portCoordinates[i-1][0], portCoordinates[i-1][1]);
					
					// LOAD LED
					
					String ledType = "vl00";
					// Link and PoE LEDs share the "vl00" prefix and differ only in their color
					// index and position. For example, color index 3 gives "vl/vl0012.gif".
					String ledLink = ledColors[ethernetLedColor] + ".gif";
					
					img = loadImage( "vl/"+ledType+ledLink);
					if(img != null) gc.drawImage(img, ledPortLnkCoordinates[i-1][0], ledPortLnkCoordinates[i-1][1]);
					
					ledType = "vl00";
					ledLink = ledColors[poeLedColor] + ".gif";
					
					img = loadImage( "vl/"+ledType+ledLink);
					if(img != null) gc.drawImage(img, ledPortPoeCoordinates[i-1][0], ledPortPoeCoordinates[i-1][1]);
				}
				
				// Stat
				
				int onLedColor = 0;
				int sysLedColor = 0;
				 
				// Colors left at 0 after a failed read select ledColors[0]. A failure on the first
				// parse also leaves sysLedColor at 0.
				try {
					onLedColor = Integer.parseInt(XmlHandler.getXmlHandlerInstance().getValue_stax(device, "hardware_status", XmlHandler.xpath_status_hardware_device_leds_power_on_1_color));
					if (onLedColor >= ledColors.length) onLedColor = 0;
					sysLedColor = Integer.parseInt(XmlHandler.getXmlHandlerInstance().getValue_stax(device, "hardware_status", XmlHandler.xpath_status_hardware_device_leds_system_1_color));
					if (sysLedColor >= ledColors.length) sysLedColor = 0;
				} catch (Exception e) {} //don't log it

				
				// The first status LED is drawn at ledStatCoordinates[0]; the system LED, colored
				// from XML, goes at ledStatCoordinates[1].
				String ledType = "vl00";
				String ledLink = "11.gif";
				
				// On-Led always uses the same image
				img = loadImage( "vl/"+ledType+ledLink);
				if(img != null) gc.drawImage(img, ledStatCoordinates[0][0], ledStatCoordinates[0][1]);

				// color from XML
				ledType = "vl00";
				ledLink = ledColors[sysLedColor] + ".gif";
				
				img = loadImage( "vl/"+ledType+ledLink);
				if(img != null) gc.drawImage(img, ledStatCoordinates[1][0], ledStatCoordinates[1][1]);
				
				
				// Powersupply
				String portType = "vs4101.gif";
				// This branch always draws the same power supply sprite, "vs/vs4101.gif", at
				// (15,6), whichever orientation is used.
				img = loadImage( "vs/"+portType);
				if(img != null) gc.drawImage(img, powerSupplyCoordinates[0][0], powerSupplyCoordinates[0][1]);
				
				// Serial Port
				portType = (boardId[0] != 10 && boardId[0] != 11 ) ? "serial_usb.png":"serial_RJ45.gif";
				// The file name and position come from the same board-id test as port 6 above, so
				// the serial sprite and port 6 never share a spot.
				img = loadImage( "vp/"+portType);
				if(img != null) gc.drawImage(img, serialPortCoordinates[0][0], serialPortCoordinates[0][1]);
				
				// The GC is released before its image is handed to the canvas. The image itself
				// stays alive in deviceImage until the dispose listener frees it.
				gc.dispose();
				// The composed picture becomes the canvas background. Sprites in the cache are not
				// referenced by it and could be freed independently.
				module.setBackgroundImage(deviceImage);
			// switches with up to 6 ports
			} else if( projectNumber.equals("1409") && numOfPorts[0] <= 6 ) {
			    
			    // Bit 0x100 of the mechanical features chooses between a 597 x 280 panel ("_1")
			    // and a 790 x 310 panel ("_2"). Port, LED, power and status coordinates, and the
			    // power sprite, switch with it.
			    boolean voltage48 = ( (mechanicalFeatures[0] & 0x0100 ) == 0x100 );
			    
			    if( voltage48 ) {
			    	module.setData("imageKey", "bg1409_1.png");
					moduleLayoutData.bottom = new FormAttachment(0,280);
					moduleLayoutData.width = 597;
					deviceImage = new Image(module.getDisplay(), 597, 280);
			    } else {
			    	module.setData("imageKey", "bg1409_2.png");
					moduleLayoutData.bottom = new FormAttachment(0,310);
					moduleLayoutData.width = 790;
					deviceImage = new Image(module.getDisplay(), 790, 310);
			    }
				
				GC gc = new GC(deviceImage);
				
				// Ports 1 to 4 run right to left, from x = 406 down to 211; ports 5 and 6 sit
				// further left at their own offsets. The numOfPorts <= 6 test keeps the 1-based
				// port index inside these six rows.
				int[][] portCoordinates = voltage48 ? new int [][]{{406,210},{341,210},{276,210},{211,210},{131,210},{61,225}} : new int [][]{{406,240},{341,240},{276,240},{211,240},{131,240},{58,255}};
				int[][] ledPortLnkCoordinates = voltage48 ? new int[][]{{269,34},{287,34},{305,34},{323,34},{341,34},{359,34}} : new int[][]{{446,64},{464,64},{482,64},{500,64},{518,64},{536,64}};
				int[][] ledPortPoeCoordinates = voltage48 ? new int[][]{{269,55},{287,55},{305,55},{323,55},{341,55},{359,55}} : new int[][]{{446,85},{464,85},{482,85},{500,85},{518,85},{536,85}};
				int[][] powerSupplyCoordinates = voltage48 ? new int[][]{{507,201}} : new int[][]{{500,191}};
				int[][] ledStatCoordinates = voltage48 ? new int[][]{{377,34},{377,55}} : new int[][]{{554,64},{554,85}};
				
				// LOAD THE BACKGROUND
				String background = voltage48 ? "1409_1" : "1409_2";
				// The background name is "bg1409_1.png" or "bg1409_2.png", matching the imageKey
				// set above.
				Image img = loadImage( "bg/bg"+background+".png");
				if(img != null) gc.drawImage(img, 0, 0);
				
				// PORTS
				for (int i = 1; i <= numOfPorts[0]; i++) {
					long portProperties = -1;
					boolean portEnabled = false;
					boolean linkUp = false;
					int speedUsed = 0;
					int ethernetLedColor=0;
					int poeLedColor = 0;
					
					try {
						portProperties = XmlHandler.converter_toLongValue(XmlHandler.getXmlHandlerInstance().getValueIndexed_stax(device, "hardware_status", XmlHandler.xpath_status_hardware_port_info_properties, i - 1));
						portEnabled = XmlHandler.getXmlHandlerInstance().getValueIndexed_stax(device, "port_config", XmlHandler.xpath_config_port_config_port_operation, i - 1).equals("1") ? true:false;
						linkUp = XmlHandler.getXmlHandlerInstance().getValueIndexed_stax(device, "port_status", XmlHandler.xpath_status_port_status_link_up, i - 1).equals("1") ? true:false;
						speedUsed = Integer.parseInt(XmlHandler.getXmlHandlerInstance().getValueIndexed_stax(device, "port_status", XmlHandler.xpath_status_port_status_speed_used, i - 1));					
					
						ethernetLedColor = Integer.parseInt(XmlHandler.getXmlHandlerInstance().getValueIndexed_stax(device, "hardware_status", XmlHandler.xpath_status_hardware_port_leds_ethernet_color, i - 1));
						if (ethernetLedColor >= ledColors.length) ethernetLedColor = 0;
						poeLedColor = Integer.parseInt(XmlHandler.getXmlHandlerInstance().getValueIndexed_stax(device, "hardware_status", XmlHandler.xpath_status_hardware_port_leds_poe_color, i - 1));
						if (poeLedColor >= ledColors.length) poeLedColor = 0;
					
					} catch (Exception e) {}
					
					// LOAD PORT ///
					
					String portType = "vp";
					
					// Port sprites here use only two property bits. Bit 0x0010 gives "12",
					// otherwise bit 0x0020 gives "42", otherwise the prefix stays "vp". The
					// enabled flag and the speed are then appended in the same way as in the 5335
					// branch.
					if( (portProperties & 0x0010) != 0 ) {
						portType += "12";
					} else if( (portProperties & 0x0020) != 0 ) {
						portType += "42";
					}
					
					// For example, bit 0x0010 on an enabled port with link up at speed 2 gives
					// "vp1202.gif"; the same port disabled gives "vp1210.gif".
					portType += portEnabled ? "0":"1";
					portType += portEnabled && linkUp ? speedUsed + ".gif":"0" + ".gif";
					
					img = loadImage( "vp/"+portType);
					if(img != null) gc.drawImage(img, portCoordinates[i-1][0], portCoordinates[i-1][1]);
					
					
					// LOAD LED
					
					String ledType = "vl00";
					String ledLink = ledColors[ethernetLedColor] + ".gif";
					
					img = loadImage( "vl/"+ledType+ledLink);
					if(img != null) gc.drawImage(img, ledPortLnkCoordinates[i-1][0], ledPortLnkCoordinates[i-1][1]);
					
					ledType = "vl00";
					ledLink = ledColors[poeLedColor] + ".gif";
					
					img = loadImage( "vl/"+ledType+ledLink);
					if(img != null) gc.drawImage(img, ledPortPoeCoordinates[i-1][0], ledPortPoeCoordinates[i-1][1]);
				}
				
				// Stat
				int onLedColor = 0;
				int sysLedColor = 0;
				 
				try {
					onLedColor = Integer.parseInt(XmlHandler.getXmlHandlerInstance().getValue_stax(device, "hardware_status", XmlHandler.xpath_status_hardware_device_leds_power_on_1_color));
					if (onLedColor >= ledColors.length) onLedColor = 0;
					sysLedColor = Integer.parseInt(XmlHandler.getXmlHandlerInstance().getValue_stax(device, "hardware_status", XmlHandler.xpath_status_hardware_device_leds_system_1_color));
					if (sysLedColor >= ledColors.length) sysLedColor = 0;
				} catch (Exception e) {}

				
				String ledType = "vl00";
				String ledLink = "11.gif";
				
				// On-Led always uses the same image
				img = loadImage( "vl/"+ledType+ledLink);
				if(img != null) gc.drawImage(img, ledStatCoordinates[0][0], ledStatCoordinates[0][1]);

				// color from XML
				ledType = "vl00";
				ledLink = ledColors[sysLedColor] + ".gif";
				
				img = loadImage( "vl/"+ledType+ledLink);
				if(img != null) gc.drawImage(img, ledStatCoordinates[1][0], ledStatCoordinates[1][1]);
					
			  // Powersupply
			  
				String portType = voltage48 ? "vs7001.png" : "vs5001.png";
				
				img = loadImage( "vs/"+portType);
				if(img != null) gc.drawImage(img, powerSupplyCoordinates[0][0], powerSupplyCoordinates[0][1]);
				
				// As in the other branches, the GC is disposed before the image becomes the
				// background.
				gc.dispose();
				module.setBackgroundImage(deviceImage);
				
			} else if( projectNumber.equals("7032") || (projectNumber.equals("7027") && (
							XmlHandler.getXmlHandlerInstance().getValue_stax(device, "factory_config", XmlHandler.xpath_config_factory_article_number).startsWith("MS650919") ||
							XmlHandler.getXmlHandlerInstance().getValue_stax(device, "factory_config", XmlHandler.xpath_config_factory_article_number).startsWith("PT735919") 
						)
				) 
			) {
				
				// The layout name sits in a one-element array and defaults to "7032_1". It stays
				// at that default when the feature read fails or none of the tested bits is set.
				String[] background_base = {"7032_1"};
				
				try {
					// Integer.parseInt is used, so a feature word outside the int range throws and
					// leaves the default layout.
					BigInteger features = BigInteger.valueOf(Integer.parseInt(XmlHandler.getXmlHandlerInstance().getValue_stax(device, "factory_config", XmlHandler.xpath_config_factory_hardware_features)));
						
					// Bits 15 or 16 select layout "_1"; bits 17, 18 or 19 select "_2". When both
					// groups have a bit set, the first test wins and "_1" is used. Later code
					// treats "_1" as the SFP drawing and "_2" as the fixed-fiber drawing.
					if( features.testBit(15) || features.testBit(16) )
						background_base[0] = "7032_1";
					else if ( features.testBit(17) || features.testBit(18) || features.testBit(19) )
						background_base[0] = "7032_2";
				} catch (Exception e) {} //don't log it
				
				// Unlike the 5335 and 1409 keys, this key has no "bg" prefix, for example
				// "7032_2.png".
				module.setData("imageKey",background_base[0]+".png");
				// Fixed 247 x 386 panel; this branch has no extension modules.
				moduleLayoutData.bottom = new FormAttachment(0,386);
				moduleLayoutData.width = 247;
				deviceImage = new Image(module.getDisplay(), 247, 386);
				GC gc = new GC(deviceImage);
				
				// The serial connector sits at (158,157), directly above port 1 at (158,188).
				// Ports 2 to 7 form a column at x = 204.
				int[] serialCoordinates = {158, 157};
				int[][] portCoordinates = {{158,188},{204,28},{204,59},{204,90},{204,121},{204,157},{204,188}};
				// Only ports 6 and 7 have combo positions. The -1 rows are never used, because in
				// this branch only ports carrying property bit 0x0400 read them.
				int[][] comboSfpPortCoordinates = {{-1,-1},{-1,-1},{-1,-1},{-1,-1},{-1,-1},{204,288},{204,326}};
				int[][] comboFoPortCoordinates = {{-1,-1},{-1,-1},{-1,-1},{-1,-1},{-1,-1},{204,269},{204,319}};
				int[][] powerSupplyCoordinates = {{29,84},{29,30}};
				int[][] powerSupplyLedCoordinates = {{168,29},{178,29}};
				int[][] systemLedCoordinates = {{168,39},{178,39}};
				int[][] ringLedCoordinates = {{168,49},{178,49}};
				int[] signalInConnectorCoordinates = {171,318};
				int[][] signalInLedCoordinates = {{168,59},{178,59}};
				int[] signalOutConnectorCoordinates = {171,253};
				int[][] signalOutLedCoordinates = {{168,69},{178,69}};
				
				// LOAD THE BACKGROUND
				Image img = loadImage( "bg/bg"+background_base[0]+".png");
				if(img != null) gc.drawImage(img, 0, 0);
				
				// Serial connector sprite, drawn before the ports. Both of its LEDs reuse the same
				// cached "vl0400.gif" image at offsets (+2,+2) and (+2,+24).
				String portType = "vp7300.gif";
				img = loadImage( "vp/"+portType);
				if(img != null) gc.drawImage(img, serialCoordinates[0], serialCoordinates[1]);
				String ledType = "vl0400.gif";
				img = loadImage( "vl/"+ledType);
				// The second draw reuses the image already fetched, so the LED sprite is loaded
				// once and drawn twice.
				if(img != null) gc.drawImage(img, serialCoordinates[0]+2, serialCoordinates[1]+2);
				if(img != null) gc.drawImage(img, serialCoordinates[0]+2, serialCoordinates[1]+24);
	
				// PORTS
				for(int i=1; i<=7;i++) {
					long portProperties = -1;
					boolean portEnabled = false;
					boolean linkUp = false;
					// sfpInserted defaults to true. It becomes false only when the SFP lookup
					// below runs and finds type "0".
					boolean sfpInserted = true;
					int mediaUsed = 0;
					int speedUsed = 0;
					int ethernetLedColor = 0;
					int poeLedColor = 0;
					
					try{
						portProperties = XmlHandler.converter_toLongValue(XmlHandler.getXmlHandlerInstance().getValueIndexed_stax(device, "hardware_status", XmlHandler.xpath_status_hardware_port_info_properties, i-1));
						portEnabled = XmlHandler.getXmlHandlerInstance().getValueIndexed_stax(device, "port_config", XmlHandler.xpath_config_port_config_port_operation, i - 1).equals("1") ? true:false;
						linkUp = XmlHandler.getXmlHandlerInstance().getValueIndexed_stax(device, "port_status", XmlHandler.xpath_status_port_status_link_up, i-1).equals("1") ? true:false;
						mediaUsed = Integer.parseInt(XmlHandler.getXmlHandlerInstance().getValueIndexed_stax(device, "port_status", XmlHandler.xpath_status_port_status_media_used, i-1));
						speedUsed = Integer.parseInt(XmlHandler.getXmlHandlerInstance().getValueIndexed_stax(device, "port_status", XmlHandler.xpath_status_port_status_speed_used, i - 1));
						ethernetLedColor = Integer.parseInt(XmlHandler.getXmlHandlerInstance().getValueIndexed_stax(device, "hardware_status", XmlHandler.xpath_status_hardware_port_leds_ethernet_color, i - 1));
						if (ethernetLedColor >= ledColors.length) ethernetLedColor = 0;
						poeLedColor = Integer.parseInt(XmlHandler.getXmlHandlerInstance().getValueIndexed_stax(device, "hardware_status", XmlHandler.xpath_status_hardware_port_leds_poe_color, i - 1));
						if (poeLedColor >= ledColors.length) poeLedColor = 0;
						// The SFP presence lookup runs only for combo ports (bit 0x0400) on the
						// "_1" layout. On "_2" sfpInserted stays true, so the fiber sprite never
						// shows the "9.gif" variant there.
						if( (portProperties & 0x0400) == 0x0400 && background_base[0].equals("7032_1") ) {
							// The port's single-bit mask is 2^(i-1), for example 32 for port 6.
							// Its decimal text is searched in the list of SFP port values to find
							// which SFP entry belongs to this port.
							long portMask = (long) Math.pow(2, i-1);
							// portMask + "" formats the long as plain decimal, so the list values
							// must be decimal strings for indexOf to find them.
							int sfpArrayIndex = XmlHandler.getXmlHandlerInstance().getValueList_stax(device, "sfp_status",  XmlHandler.xpath_status_sfp_information_port).indexOf(portMask+"");
							// A type of "0" at the matched SFP index marks the cage as empty. Any
							// other value counts as inserted.
							sfpInserted = XmlHandler.getXmlHandlerInstance().getValueIndexed_stax(device, "sfp_status",  XmlHandler.xpath_status_sfp_information_type, sfpArrayIndex).equals("0") ? false : true;
							
						}
					} catch (Exception e) {} //don't log it
					
					// LOAD PORT ///
					
					String portLink = portEnabled && linkUp ? 
							speedUsed + ".gif" : "0" + ".gif";
					// portLink is the speed sprite suffix, such as "3.gif", when the port is
					// enabled with link up, and "0.gif" otherwise. The copper and fiber parts both
					// start from it before the media choice below.
					String linkCopper = portLink;
					
					// Port 1 uses the "vp730" copper prefix and its own LED offsets; every other
					// port uses "vp710".
					portType = i == 1 ? "vp730" : "vp710";
					
					// Combo ports draw a second, fiber sprite beside the copper one, and mediaUsed
					// decides which of the two shows the link.
					if( (portProperties & 0x0400) == 0x0400 ) {
						
						String foPortType = background_base[0].equals("7032_1") ? "vp93":"vp81";
						// An empty SFP cage shows "9.gif" on the fiber side whatever the link
						// state, for example "vp9309.gif".
						String linkFiber = sfpInserted ? "0.gif" : "9.gif";
						
						// Media 0 or 1 puts the link state on the copper sprite and leaves fiber
						// idle. Media 2 moves it to fiber and shows copper idle. Any other value
						// keeps copper showing the link and fiber idle. For example, media 2,
						// speed 3, SFP present gives copper "vp7100.gif" and fiber "vp9303.gif".
						if(mediaUsed == 0 || mediaUsed == 1) {
							linkCopper = portLink;
							linkFiber = sfpInserted ? "0.gif" : "9.gif";
						} else if( mediaUsed == 2) {
							linkCopper = "0.gif";
							linkFiber = sfpInserted ? portLink : "9.gif";
						}
						
						// SFP PORT
						img = loadImage( "vp/"+foPortType+"0"+linkFiber);
						// Layout "_1" places the fiber sprite from the SFP table and "_2" from the
						// fixed-fiber table. For port 6 that is (204,288) or (204,269).
						if(img != null) gc.drawImage(img, 
								background_base[0].equals("7032_1") ? comboSfpPortCoordinates[i-1][0] : comboFoPortCoordinates[i-1][0], 
								background_base[0].equals("7032_1") ? comboSfpPortCoordinates[i-1][1] : comboFoPortCoordinates[i-1][1]
								);
						// A disabled combo port gets a "..10_dis.gif" overlay drawn on top of its
						// fiber sprite, so this draw must stay after the one above.
						if( !portEnabled ) {
							img = loadImage( "vp/"+foPortType+"1"+"0_dis.gif");
							if(img != null) gc.drawImage(img, 
									background_base[0].equals("7032_1") ? comboSfpPortCoordinates[i-1][0] : comboFoPortCoordinates[i-1][0],
									background_base[0].equals("7032_1") ? comboSfpPortCoordinates[i-1][1] : comboFoPortCoordinates[i-1][1]);
						}
				}
					
					// The copper sprite is drawn after the fiber part, at the port's own position.
					// For example, port 3 enabled with speed 2 gives "vp/vp7102.gif" at (204,59).
					img = loadImage( "vp/"+portType+linkCopper);
					if(img != null) gc.drawImage(img, portCoordinates[i-1][0], portCoordinates[i-1][1]);
					
					// The two LEDs are drawn relative to the port's corner. Port 1 puts them at +2
					// px in x, and the other ports at +20 px; the y offsets are 2 and 24 for the
					// link and PoE LED.
					int[][] ledOffset= i == 1 ? new int[][]{{2,2},{2,24}} : new int[][]{{20,2},{20,24}};
					
					// LOAD LED //
					
					ledType = "vl04";
					String ledLink = ledColors[ethernetLedColor] + ".gif";
					
					img = loadImage( "vl/"+ledType+ledLink);
					if(img != null) gc.drawImage(img, portCoordinates[i-1][0] + ledOffset[0][0], portCoordinates[i-1][1] + ledOffset[0][1]);
					
					ledType = "vl04";
					ledLink = ledColors[poeLedColor] + ".gif";
					
					img = loadImage( "vl/"+ledType+ledLink);
					if(img != null) gc.drawImage(img, portCoordinates[i-1][0] + ledOffset[1][0], portCoordinates[i-1][1] + ledOffset[1][1]);
					
					// The disabled overlay is drawn last, over the copper sprite and both LEDs, so
					// a disabled port shows the overlay on top.
					if( !portEnabled ) {
						img = loadImage( "vp/vp7173_dis.gif");
						if(img != null) gc.drawImage(img, portCoordinates[i-1][0], portCoordinates[i-1][1]);
					}
				}
				
				// Index 0 and 1 hold the first and second instance of each device LED, relay,
				// input and supply. All start at 0 or false, which is what a failed read leaves.
				int system_color[] = new int[2];
				int ring_color[] = new int[2];
				boolean input_active[] = new boolean[2];
				int signal_in_color[] = new int[2];
				boolean output_active[] = new boolean[2];
				int signal_out_color[] = new int[2];
				int power_supply[] = new int[2];
				int power_led[] = new int[2];
				
				// Stat
				try {
					system_color[0] = Integer.parseInt(XmlHandler.getXmlHandlerInstance().getValue_stax(device, "hardware_status", XmlHandler.xpath_status_hardware_device_leds_system_1_color));
					system_color[1] = Integer.parseInt(XmlHandler.getXmlHandlerInstance().getValue_stax(device, "hardware_status", XmlHandler.xpath_status_hardware_device_leds_system_2_color));

					ring_color[0] = Integer.parseInt(XmlHandler.getXmlHandlerInstance().getValue_stax(device, "hardware_status", XmlHandler.xpath_status_hardware_device_leds_ring_1_color));
					ring_color[1] = Integer.parseInt(XmlHandler.getXmlHandlerInstance().getValue_stax(device, "hardware_status", XmlHandler.xpath_status_hardware_device_leds_ring_2_color));
					
					input_active[0] = XmlHandler.getXmlHandlerInstance().getValue_stax(device, "hardware_status", XmlHandler.xpath_status_hardware_io_signal_status_signal_input_1_alarm_active).equals("1") ? true:false;
					input_active[1] = XmlHandler.getXmlHandlerInstance().getValue_stax(device, "hardware_status", XmlHandler.xpath_status_hardware_io_signal_status_signal_input_2_alarm_active).equals("1") ? true:false;
					
					signal_in_color[0] = Integer.parseInt(XmlHandler.getXmlHandlerInstance().getValue_stax(device, "hardware_status", XmlHandler.xpath_status_hardware_device_leds_signal_in_1_color));
					signal_in_color[1] = Integer.parseInt(XmlHandler.getXmlHandlerInstance().getValue_stax(device, "hardware_status", XmlHandler.xpath_status_hardware_device_leds_signal_in_2_color));
					
					output_active[0] = XmlHandler.getXmlHandlerInstance().getValue_stax(device, "hardware_status", XmlHandler.xpath_status_hardware_io_signal_status_signal_output_1_relay_active).equals("1") ? true:false;
					output_active[1] = XmlHandler.getXmlHandlerInstance().getValue_stax(device, "hardware_status", XmlHandler.xpath_status_hardware_io_signal_status_signal_output_2_relay_active).equals("1") ? true:false;
	
					signal_out_color[0] = Integer.parseInt(XmlHandler.getXmlHandlerInstance().getValue_stax(device, "hardware_status", XmlHandler.xpath_status_hardware_device_leds_signal_out_1_color));
					signal_out_color[1] = Integer.parseInt(XmlHandler.getXmlHandlerInstance().getValue_stax(device, "hardware_status", XmlHandler.xpath_status_hardware_device_leds_signal_out_2_color));
					
					power_supply[0] = Integer.parseInt(XmlHandler.getXmlHandlerInstance().getValue_stax(device, "hardware_status", XmlHandler.xpath_status_hardware_power_supply_1_status));
					power_supply[1] = Integer.parseInt(XmlHandler.getXmlHandlerInstance().getValue_stax(device, "hardware_status", XmlHandler.xpath_status_hardware_power_supply_2_status));
				
					power_led[0] = Integer.parseInt(XmlHandler.getXmlHandlerInstance().getValue_stax(device, "hardware_status", XmlHandler.xpath_status_hardware_device_leds_power_on_1_color));
					power_led[1] = Integer.parseInt(XmlHandler.getXmlHandlerInstance().getValue_stax(device, "hardware_status", XmlHandler.xpath_status_hardware_device_leds_power_on_2_color));				
					
				} catch (Exception e) {} //don't log it
				
				// The range checks are done here rather than inside the try, so values read before
				// a failure are clamped too.
				for( int i = 0; i < 2; i++ ) {
					if (system_color[i] >= ledColors.length) system_color[i] = 0;
					if (ring_color[i] >= ledColors.length) ring_color[i] = 0;
					if (signal_in_color[i] >= ledColors.length) signal_in_color[i] = 0;
					if (signal_out_color[i] >= ledColors.length) signal_out_color[i] = 0;
					if (power_led[i] >= ledColors.length) power_led[i] = 0;
					
					ledType = "vl03";
					String ledLink = ledColors[system_color[i]] + ".gif";
					
					img = loadImage( "vl/"+ledType+ledLink);
					if(img != null) gc.drawImage(img, systemLedCoordinates[i][0], systemLedCoordinates[i][1]);
					
					ledLink = ledColors[ring_color[i]] + ".gif";
					
					img = loadImage( "vl/"+ledType+ledLink);
					if(img != null) gc.drawImage(img, ringLedCoordinates[i][0], ringLedCoordinates[i][1]);
					
					ledLink = ledColors[signal_in_color[i]] + ".gif";
				
					img = loadImage( "vl/"+ledType+ledLink);
					if(img != null) gc.drawImage(img, signalInLedCoordinates[i][0], signalInLedCoordinates[i][1]);
					
					ledLink = ledColors[signal_out_color[i]] + ".gif";
					img = loadImage( "vl/"+ledType+ledLink);
					if(img != null) gc.drawImage(img, signalOutLedCoordinates[i][0], signalOutLedCoordinates[i][1]);
					
					ledLink = ledColors[power_led[i]] + ".gif";
					img = loadImage( "vl/"+ledType+ledLink);
					if(img != null) gc.drawImage(img, powerSupplyLedCoordinates[i][0], powerSupplyLedCoordinates[i][1]);
					
					portType = "vs6300b.gif";
					
					// Supply status 0 selects "vs6301b.gif", 1 to 3 select "vs6302b.gif", and 4 or
					// any other value keeps "vs6300b.gif".
					if( power_supply[i] == 0 ) {
						portType = "vs6301b.gif";
					} else if( power_supply[i] == 1 || power_supply[i] == 2 || power_supply[i] == 3 ) {
						portType = "vs6302b.gif";
					} else if( power_supply[i] == 4 ) {
						portType = "vs6300b.gif";
					}
					
					img = loadImage( "vs/"+portType);
					if(img != null) gc.drawImage(img, powerSupplyCoordinates[i][0], powerSupplyCoordinates[i][1]);
				}
				
				// One connector sprite stands for both inputs. It shows "vs4101b.gif" when either
				// alarm input reads "1" and "vs4100b.gif" only when both are inactive. The output
				// connector below follows the same rule for the relays.
				portType = ( !input_active[0]  && !input_active[1])  ? "vs4100b.gif" : "vs4101b.gif";
				
				img = loadImage( "vs/"+portType);
				if(img != null) gc.drawImage(img, signalInConnectorCoordinates[0], signalInConnectorCoordinates[1]);
				
				portType = ( !output_active[0] && !output_active[1]) ? "vs5100b.gif" : "vs5101b.gif";
				
				img = loadImage( "vs/"+portType);
				if(img != null) gc.drawImage(img, signalOutConnectorCoordinates[0], signalOutConnectorCoordinates[1]);
				
				gc.dispose();
				module.setBackgroundImage(deviceImage);
				
			} else if( projectNumber.equals("7027") ) {
				
				// The base layout defaults to "7027_1" and is switched by the same feature-bit
				// test used for 7032: bits 15 or 16 give "_1", bits 17 to 19 give "_2".
				String[] background_base = {"7027_1"};		
				// Gathers a "+E12P" or "+E6P" for each recognised extension module, in module
				// order, and is appended to the imageKey.
				String extSlotsKey = "";
				// The number of unit-type entries sizes background_ext, so index i there lines up
				// with module index i in the XML. This read is outside any try, unlike most reads
				// in this method.
				int max_num_modules = XmlHandler.getXmlHandlerInstance().getValueList_stax(device, "hardware_status", XmlHandler.xpath_status_hardware_module_info_unit_type).size();
				// Entries stay null for modules whose unit type is not "2", and are "" for type-2
				// modules with an unknown article number. The drawing loop skips both.
				String[] background_ext = new String[max_num_modules];
				
				try {
					BigInteger features = BigInteger.valueOf(Integer.parseInt(XmlHandler.getXmlHandlerInstance().getValue_stax(device, "factory_config", XmlHandler.xpath_config_factory_hardware_features)));
					
					if( features.testBit(15) || features.testBit(16) ) {
						background_base[0] = "7027_1";
					}
					else if ( features.testBit(17) || features.testBit(18) || features.testBit(19) ) {
						background_base[0] = "7027_2";
					}
				} catch (Exception e) {}
				
				// The base panel is 323 px wide; the loop below widens it by 103 px for each
				// 12-port module and 68 px for each 6-port module. For example, one E12P and one
				// E6P give 323 + 103 + 68 = 494.
				moduleLayoutData.bottom = new FormAttachment(0,386);
				moduleLayoutData.width = 323;
				
				// Only modules with unit type "2" are examined; any other type leaves its slot
				// null.
				for( int i = 0; i < max_num_modules; i++ ) {
					if( XmlHandler.getXmlHandlerInstance().getValueIndexed_stax(device, "hardware_status", XmlHandler.xpath_status_hardware_module_info_unit_type, i).equals("2") == false ) {
						continue;
					}
					
					String module_art_no = XmlHandler.getXmlHandlerInstance().getValueIndexed_stax(device, "hardware_status", XmlHandler.xpath_status_hardware_module_info_article_number, i);
					
					// Article numbers map to four extension drawings. The "_2" variants pair with
					// fixed fiber sprites and the "_1" variants with SFP sprites, as the drawing
					// code later tests with indexOf("7027_1").
					if( module_art_no.equals("MS652411PM") || module_art_no.equals("MS652412PM") ) {
						moduleLayoutData.width += 103;
						background_ext[i] = "7027_2_E12P";
						extSlotsKey += "+E12P";
					}  else if( module_art_no.equals("MS652419PM") || module_art_no.equals("PT535419") ) {
						moduleLayoutData.width += 103;
						background_ext[i] = "7027_1_E12P";
						extSlotsKey += "+E12P";
					} else if( module_art_no.equals("MS652211PM") || module_art_no.equals("MS652212PM") ) {
						moduleLayoutData.width += 68;
						background_ext[i] = "7027_2_E6P";
						extSlotsKey += "+E6P";
					} else if( module_art_no.equals("MS652219PM") || module_art_no.equals("PT535219") ) {
						moduleLayoutData.width += 68;
						background_ext[i] = "7027_1_E6P";
						extSlotsKey += "+E6P";
					} else {
						background_ext[i] = "";
					}
				}
				
				// The key joins the base name and the extension list, for example "7027_1.png" +
				// "+" + "+E12P+E6P" gives "7027_1.png++E12P+E6P".
				module.setData("imageKey",background_base[0]+".png"+"+"+extSlotsKey);
				// The image width is the widened layout width, so every extension module fits to
				// the right of the 323 px base.
				deviceImage = new Image(module.getDisplay(), moduleLayoutData.width, 386);
				GC gc = new GC(deviceImage);
				
				int[] serialCoordinates = {196,157};
				// The base unit has 13 ports: port 1 under the serial connector at x = 196, ports
				// 2 to 7 in a column at x = 242, and ports 8 to 13 in a column at x = 281.
				int[][] portCoordinates = {{196,188},{242,28},{242,59},{242,90},{242,121},{242,157},{242,188},{281,28},{281,59},{281,90},{281,121},{281,157},{281,188}};
				int[][] comboSfpPortCoordinates = {{-1,-1},{-1,-1},{-1,-1},{-1,-1},{-1,-1},{242,288},{242,326},{-1,-1},{-1,-1},{-1,-1},{-1,-1},{281,288},{281,326}};
				int[][] comboFoPortCoordinates = {{-1,-1},{-1,-1},{-1,-1},{-1,-1},{-1,-1},{242,269},{242,319},{-1,-1},{-1,-1},{-1,-1},{-1,-1},{281,269},{281,319}};
				//PT-E12P
				int[][] portCoordinates_E12P = {{22,28},{22,59},{22,90},{22,121},{22,157},{22,188},{61,28},{61,59},{61,90},{61,121},{61,157},{61,188}};
				// Extension coordinates are relative to the module's left edge; the drawing loop
				// adds lastXPos. Here the combo ports are the fifth, sixth, eleventh and twelfth
				// ports of the module.
				int[][] comboSfpPortCoordinates_E12P = {{-1,-1},{-1,-1},{-1,-1},{-1,-1},{22,288},{22,326},{-1,-1},{-1,-1},{-1,-1},{-1,-1},{61,288},{61,326}};
				int[][] comboFoPortCoordinates_E12P = {{-1,-1},{-1,-1},{-1,-1},{-1,-1},{22,269},{22,319},{-1,-1},{-1,-1},{-1,-1},{-1,-1},{61,269},{61,319}};
				//PT-E6P
				int[][] portCoordinates_E6P = {{22,28},{22,59},{22,90},{22,121},{22,157},{22,188}};
				int[][] comboSfpPortCoordinates_E6P = {{-1,-1},{-1,-1},{-1,-1},{-1,-1},{22,288},{22,326}};
				int[][] comboFoPortCoordinates_E6P = {{-1,-1},{-1,-1},{-1,-1},{-1,-1},{22,269},{22,319}};
				//power supply
				int[][] powerSupplyCoordinates = {{29,84},{29,30}};
				int[][] powerSupplyLedCoordinates = {{206,29},{216,29}};
				int[][] systemLedCoordinates = {{206,39},{216,39}};
				int[][] ringLedCoordinates = {{206,49},{216,49}};
				int[] signalInConnectorCoordinates = {209,318};
				int[][] signalInLedCoordinates = {{206,59},{216,59}};
				int[] signalOutConnectorCoordinates = {209,253};
				int[][] signalOutLedCoordinates = {{206,69},{216,69}};
				
				// LOAD THE BACKGROUND
				Image img = loadImage( "bg/bg"+background_base[0]+".png");
				// The base background is drawn at (0,0) with the full-width image behind it.
				// Extension backgrounds are drawn later at their own x offsets.
				if(img != null) gc.drawImage(img, 0, 0);
				
				String portType = "vp7300.gif";
				img = loadImage( "vp/"+portType);
				if(img != null) gc.drawImage(img, serialCoordinates[0], serialCoordinates[1]);
				String ledType = "vl0400.gif";
				img = loadImage( "vl/"+ledType);
				if(img != null) gc.drawImage(img, serialCoordinates[0]+2, serialCoordinates[1]+2);
				if(img != null) gc.drawImage(img, serialCoordinates[0]+2, serialCoordinates[1]+24);
				
				// PORTS
				for(int i=1; i<=13;i++) {
					long portProperties = -1;
					boolean portEnabled = false;
					boolean linkUp = false;
					boolean sfpInserted = true;
					int mediaUsed = 0;
					int speedUsed = 0;
					int ethernetLedColor = 0;
					int poeLedColor = 0;
					
					try{
						portProperties = XmlHandler.converter_toLongValue(XmlHandler.getXmlHandlerInstance().getValueIndexed_stax(device, "hardware_status", XmlHandler.xpath_status_hardware_port_info_properties, i-1));
						portEnabled = XmlHandler.getXmlHandlerInstance().getValueIndexed_stax(device, "port_config", XmlHandler.xpath_config_port_config_port_operation, i - 1).equals("1") ? true:false;
						linkUp = XmlHandler.getXmlHandlerInstance().getValueIndexed_stax(device, "port_status", XmlHandler.xpath_status_port_status_link_up, i-1).equals("1") ? true:false;
						mediaUsed = Integer.parseInt(XmlHandler.getXmlHandlerInstance().getValueIndexed_stax(device, "port_status", XmlHandler.xpath_status_port_status_media_used, i-1));
						speedUsed = Integer.parseInt(XmlHandler.getXmlHandlerInstance().getValueIndexed_stax(device, "port_status", XmlHandler.xpath_status_port_status_speed_used, i - 1));
						ethernetLedColor = Integer.parseInt(XmlHandler.getXmlHandlerInstance().getValueIndexed_stax(device, "hardware_status", XmlHandler.xpath_status_hardware_port_leds_ethernet_color, i - 1));
						if (ethernetLedColor >= ledColors.length) ethernetLedColor = 0;
						poeLedColor = Integer.parseInt(XmlHandler.getXmlHandlerInstance().getValueIndexed_stax(device, "hardware_status", XmlHandler.xpath_status_hardware_port_leds_poe_color, i - 1));
						if (poeLedColor >= ledColors.length) poeLedColor = 0;
						// As in the 7032 branch, the SFP presence lookup runs only on the "_1"
						// layout; on "_2" sfpInserted stays true.
						if( (portProperties & 0x0400) == 0x0400 && background_base[0].equals("7027_1") ) {
							long portMask = (long) Math.pow(2, i-1);
							int sfpArrayIndex = XmlHandler.getXmlHandlerInstance().getValueList_stax(device, "sfp_status",  XmlHandler.xpath_status_sfp_information_port).indexOf(portMask+"");
							sfpInserted = XmlHandler.getXmlHandlerInstance().getValueIndexed_stax(device, "sfp_status",  XmlHandler.xpath_status_sfp_information_type, sfpArrayIndex).equals("0") ? false : true;
						}
					} catch (Exception e) {} //don't log it
					
					// LOAD PORT ///
					
					String portLink = portEnabled && linkUp 
							? speedUsed + ".gif" : "0" + ".gif";
					String linkCopper = portLink;
					
					portType = i == 1 ? "vp730" : "vp710";
					
					// Combo handling matches the 7032 branch, with the layout test switched to
					// "7027_1" and the combo tables filled for ports 6, 7, 12 and 13.
					if( (portProperties & 0x0400) == 0x0400 ) {
						String foPortType = background_base[0].equals("7027_1") ? "vp93":"vp81";
						String linkFiber = sfpInserted ? "0.gif" : "9.gif";
						
						if(mediaUsed == 0 || mediaUsed == 1) {
							linkCopper = portLink;
							linkFiber = sfpInserted ? "0.gif" : "9.gif";
						} else if( mediaUsed == 2) {
							linkCopper = "0.gif";
							linkFiber = sfpInserted ? portLink : "9.gif";
						}
						
						//SFP PORT
						img = loadImage( "vp/"+foPortType+"0"+linkFiber);
						if(img != null) gc.drawImage(img, 
								background_base[0].equals("7027_1") ? comboSfpPortCoordinates[i-1][0] : comboFoPortCoordinates[i-1][0], 
								background_base[0].equals("7027_1") ? comboSfpPortCoordinates[i-1][1] : comboFoPortCoordinates[i-1][1]
								);
						if( !portEnabled ) {
							img = loadImage( "vp/"+foPortType+"1"+"0_dis.gif");
							if(img != null) gc.drawImage(img, 
									background_base[0].equals("7027_1") ? comboSfpPortCoordinates[i-1][0] : comboFoPortCoordinates[i-1][0],
									background_base[0].equals("7027_1") ? comboSfpPortCoordinates[i-1][1] : comboFoPortCoordinates[i-1][1]);
						}
					}
					
					img = loadImage( "vp/"+portType+linkCopper);
					if(img != null) gc.drawImage(img, portCoordinates[i-1][0], portCoordinates[i-1][1]);
					
					int[][] ledOffset= i == 1 ? new int[][]{{2,2},{2,24}} : new int[][]{{20,2},{20,24}};
					
					// LOAD LED //
					
					ledType = "vl04";
					String ledLink = ledColors[ethernetLedColor] + ".gif";
					
					img = loadImage( "vl/"+ledType+ledLink);
					if(img != null) gc.drawImage(img, portCoordinates[i-1][0] + ledOffset[0][0], portCoordinates[i-1][1] + ledOffset[0][1]);
					
					ledType = "vl04";
					ledLink = ledColors[poeLedColor] + ".gif";
					
					img = loadImage( "vl/"+ledType+ledLink);
					if(img != null) gc.drawImage(img, portCoordinates[i-1][0] + ledOffset[1][0], portCoordinates[i-1][1] + ledOffset[1][1]);
					
					if( !portEnabled ) {
						img = loadImage( "vp/vp7173_dis.gif");
						if(img != null) gc.drawImage(img, portCoordinates[i-1][0], portCoordinates[i-1][1]);
					}
				}
				
				int system_color[] = new int[2];
				int ring_color[] = new int[2];
				boolean input_active[] = new boolean[2];
				int signal_in_color[] = new int[2];
				boolean output_active[] = new boolean[2];
				int signal_out_color[] = new int[2];
				int power_supply[] = new int[2];
				int power_led[] = new int[2];
				
				// Stat
				try {
					system_color[0] = Integer.parseInt(XmlHandler.getXmlHandlerInstance().getValue_stax(device, "hardware_status", XmlHandler.xpath_status_hardware_device_leds_system_1_color));
					system_color[1] = Integer.parseInt(XmlHandler.getXmlHandlerInstance().getValue_stax(device, "hardware_status", XmlHandler.xpath_status_hardware_device_leds_system_2_color));

					ring_color[0] = Integer.parseInt(XmlHandler.getXmlHandlerInstance().getValue_stax(device, "hardware_status", XmlHandler.xpath_status_hardware_device_leds_ring_1_color));
					ring_color[1] = Integer.parseInt(XmlHandler.getXmlHandlerInstance().getValue_stax(device, "hardware_status", XmlHandler.xpath_status_hardware_device_leds_ring_2_color));
					
					input_active[0] = XmlHandler.getXmlHandlerInstance().getValue_stax(device, "hardware_status", XmlHandler.xpath_status_hardware_io_signal_status_signal_input_1_alarm_active).equals("1") ? true:false;
					input_active[1] = XmlHandler.getXmlHandlerInstance().getValue_stax(device, "hardware_status", XmlHandler.xpath_status_hardware_io_signal_status_signal_input_2_alarm_active).equals("1") ? true:false;
					
					signal_in_color[0] = Integer.parseInt(XmlHandler.getXmlHandlerInstance().getValue_stax(device, "hardware_status", XmlHandler.xpath_status_hardware_device_leds_signal_in_1_color));
					signal_in_color[1] = Integer.parseInt(XmlHandler.getXmlHandlerInstance().getValue_stax(device, "hardware_status", XmlHandler.xpath_status_hardware_device_leds_signal_in_2_color));
					
					output_active[0] = XmlHandler.getXmlHandlerInstance().getValue_stax(device, "hardware_status", XmlHandler.xpath_status_hardware_io_signal_status_signal_output_1_relay_active).equals("1") ? true:false;
					output_active[1] = XmlHandler.getXmlHandlerInstance().getValue_stax(device, "hardware_status", XmlHandler.xpath_status_hardware_io_signal_status_signal_output_2_relay_active).equals("1") ? true:false;
	
					signal_out_color[0] = Integer.parseInt(XmlHandler.getXmlHandlerInstance().getValue_stax(device, "hardware_status", XmlHandler.xpath_status_hardware_device_leds_signal_out_1_color));
					signal_out_color[1] = Integer.parseInt(XmlHandler.getXmlHandlerInstance().getValue_stax(device, "hardware_status", XmlHandler.xpath_status_hardware_device_leds_signal_out_2_color));
					
					power_supply[0] = Integer.parseInt(XmlHandler.getXmlHandlerInstance().getValue_stax(device, "hardware_status", XmlHandler.xpath_status_hardware_power_supply_1_status));
					power_supply[1] = Integer.parseInt(XmlHandler.getXmlHandlerInstance().getValue_stax(device, "hardware_status", XmlHandler.xpath_status_hardware_power_supply_2_status));
				
					power_led[0] = Integer.parseInt(XmlHandler.getXmlHandlerInstance().getValue_stax(device, "hardware_status", XmlHandler.xpath_status_hardware_device_leds_power_on_1_color));
					power_led[1] = Integer.parseInt(XmlHandler.getXmlHandlerInstance().getValue_stax(device, "hardware_status", XmlHandler.xpath_status_hardware_device_leds_power_on_2_color));				
					
				} catch (Exception e) {}
				
				for( int i = 0; i < 2; i++ ) {
					if (system_color[i] >= ledColors.length) system_color[i] = 0;
					if (ring_color[i] >= ledColors.length) ring_color[i] = 0;
					if (signal_in_color[i] >= ledColors.length) signal_in_color[i] = 0;
					if (signal_out_color[i] >= ledColors.length) signal_out_color[i] = 0;
					if (power_led[i] >= ledColors.length) power_led[i] = 0;
					
					ledType = "vl03";
					String ledLink = ledColors[system_color[i]] + ".gif";
					img = loadImage( "vl/"+ledType+ledLink);
					if(img != null) gc.drawImage(img, systemLedCoordinates[i][0], systemLedCoordinates[i][1]);
					
					ledLink = ledColors[ring_color[i]] + ".gif";
					
					img = loadImage( "vl/"+ledType+ledLink);
					if(img != null) gc.drawImage(img, ringLedCoordinates[i][0], ringLedCoordinates[i][1]);
					
					ledLink = ledColors[signal_in_color[i]] + ".gif";
					
					img = loadImage( "vl/"+ledType+ledLink);
					if(img != null) gc.drawImage(img, signalInLedCoordinates[i][0], signalInLedCoordinates[i][1]);
					
					ledLink = ledColors[signal_out_color[i]] + ".gif";
					img = loadImage( "vl/"+ledType+ledLink);
					if(img != null) gc.drawImage(img, signalOutLedCoordinates[i][0], signalOutLedCoordinates[i][1]);
					
					ledLink = ledColors[power_led[i]] + ".gif";
					img = loadImage( "vl/"+ledType+ledLink);
					if(img != null) gc.drawImage(img, powerSupplyLedCoordinates[i][0], powerSupplyLedCoordinates[i][1]);
					
					portType = "vs6300b.gif";
					
					if( power_supply[i] == 0 ) {
						portType = "vs6301b.gif";
					} else if( power_supply[i] == 1 || power_supply[i] == 2 || power_supply[i] == 3 ) {
						portType = "vs6302b.gif";
					} else if( power_supply[i] == 4 ) {
						portType = "vs6300b.gif";
					}
					
					img = loadImage( "vs/"+portType);
					if(img != null) gc.drawImage(img, powerSupplyCoordinates[i][0], powerSupplyCoordinates[i][1]);
					
				}
				
				portType = ( !input_active[0]  && !input_active[1])  ? "vs4100b.gif" : "vs4101b.gif";
				
				img = loadImage( "vs/"+portType);
				if(img != null) gc.drawImage(img, signalInConnectorCoordinates[0], signalInConnectorCoordinates[1]);
				
				portType = ( !output_active[0] && !output_active[1]) ? "vs5100b.gif" : "vs5101b.gif";
				
				img = loadImage( "vs/"+portType);
				if(img != null) gc.drawImage(img, signalOutConnectorCoordinates[0], signalOutConnectorCoordinates[1]);
				
				// lastXPos is the left edge of the next extension module and lastPortIndex is the
				// last port number already drawn. Extension ports therefore continue the numbering
				// at 14.
				int lastXPos = 323;
				int lastPortIndex = 13;
				
				// Modules are drawn in module-index order, so their left-to-right order on the
				// panel follows the order in the XML.
				for( int x = 0; x < background_ext.length; x++ ) {
					// Null slots (unit type not "2") and empty ones (unknown article number) are
					// skipped without moving lastXPos or lastPortIndex.
					if( background_ext[x] != null && !background_ext[x].equals("") ) {
						img = loadImage( "bg/bg"+background_ext[x]+".png");
						
						// When the module background fails to load, its ports are not drawn and
						// neither counter advances. The canvas was already widened for it.
						if(img != null) {
							
							// The extension background is placed at y = 0 and at the running x
							// offset, for example at x = 323 for the first module.
							gc.drawImage(img, lastXPos, 0);
							int[][] portCoordinatesTmp = null;
							int[][] comboSfpPortCoordinatesTmp = null;
							int[][] comboFoPortCoordinatesTmp = null;
							int extNumPorts = 0;
							int extModuleWidth = 0;
							
							// "E6P" and "E12P" set the module's port count and width, and choose
							// which coordinate tables the port loop reads.
							if(background_ext[x].indexOf("E6P") != -1) {
								extNumPorts = 6;
								extModuleWidth = 68;
								portCoordinatesTmp = portCoordinates_E6P;
								comboSfpPortCoordinatesTmp = comboSfpPortCoordinates_E6P;
								comboFoPortCoordinatesTmp = comboFoPortCoordinates_E6P;
								
							} else if(background_ext[x].indexOf("E12P") != -1) {
								extNumPorts = 12;
								extModuleWidth = 103;
								portCoordinatesTmp = portCoordinates_E12P;
								comboSfpPortCoordinatesTmp = comboSfpPortCoordinates_E12P;
								comboFoPortCoordinatesTmp = comboFoPortCoordinates_E12P;
							}
							
							// Global port numbers run from lastPortIndex + 1, and i -
							// lastPortIndex - 1 turns them into a 0-based row in the module's
							// table. For example, the first E12P covers ports 14 to 25 and rows 0
							// to 11.
							for( int i = lastPortIndex + 1; i <= (lastPortIndex + extNumPorts); i++ ) {
								long portProperties = -1;
								boolean portEnabled = false;
								boolean linkUp = false;
								boolean sfpInserted = true;
								int mediaUsed = 0;
								int speedUsed = 0;
								int ethernetLedColor = 0;
								int poeLedColor = 0;
								
								try{
									portProperties = XmlHandler.converter_toLongValue(XmlHandler.getXmlHandlerInstance().getValueIndexed_stax(device, "hardware_status", XmlHandler.xpath_status_hardware_port_info_properties, i-1));
									portEnabled = XmlHandler.getXmlHandlerInstance().getValueIndexed_stax(device, "port_config", XmlHandler.xpath_config_port_config_port_operation, i - 1).equals("1") ? true:false;
									linkUp = XmlHandler.getXmlHandlerInstance().getValueIndexed_stax(device, "port_status", XmlHandler.xpath_status_port_status_link_up, i-1).equals("1") ? true:false;
									mediaUsed = Integer.parseInt(XmlHandler.getXmlHandlerInstance().getValueIndexed_stax(device, "port_status", XmlHandler.xpath_status_port_status_media_used, i-1));
									speedUsed = Integer.parseInt(XmlHandler.getXmlHandlerInstance().getValueIndexed_stax(device, "port_status", XmlHandler.xpath_status_port_status_speed_used, i - 1));
									ethernetLedColor = Integer.parseInt(XmlHandler.getXmlHandlerInstance().getValueIndexed_stax(device, "hardware_status", XmlHandler.xpath_status_hardware_port_leds_ethernet_color, i - 1));
									if (ethernetLedColor >= ledColors.length) ethernetLedColor = 0;
									poeLedColor = Integer.parseInt(XmlHandler.getXmlHandlerInstance().getValueIndexed_stax(device, "hardware_status", XmlHandler.xpath_status_hardware_port_leds_poe_color, i - 1));
									if (poeLedColor >= ledColors.length) poeLedColor = 0;
									// The SFP lookup uses the module's own drawing name, so only
									// "7027_1_..." modules check cage presence, whatever the base
									// layout is.
									if( (portProperties & 0x0400) == 0x0400 && background_ext[x].indexOf("7027_1") != -1 ) {
										long portMask = (long) Math.pow(2, i-1);
										int sfpArrayIndex = XmlHandler.getXmlHandlerInstance().getValueList_stax(device, "sfp_status",  XmlHandler.xpath_status_sfp_information_port).indexOf(portMask+"");
										sfpInserted = XmlHandler.getXmlHandlerInstance().getValueIndexed_stax(device, "sfp_status",  XmlHandler.xpath_status_sfp_information_type, sfpArrayIndex).equals("0") ? false : true;
									}
								} catch (Exception e) {}
								
								// LOAD PORT ///
								
								String portLink = portEnabled && linkUp 
										? speedUsed + ".gif" : "0" + ".gif";
								String linkCopper = portLink;
								
								// Extension ports have no serial-side port, so all of them use the
								// "vp710" copper prefix and the +20 px LED offsets.
								portType = "vp710";
								
								if( (portProperties & 0x0400) == 0x0400 ) {
									// On extension modules the fiber sprite type follows the
									// module's own variant: "vp93" for a "7027_1..." module,
									// "vp81" for a "7027_2..." one.
									String foPortType = background_ext[x].indexOf("7027_1") != -1 ? "vp93":"vp81";
									String linkFiber = sfpInserted ? "0.gif" : "9.gif";
									if(mediaUsed == 0 || mediaUsed == 1) {
										linkCopper = portLink;
										linkFiber = sfpInserted ? "0.gif" : "9.gif";
									} else if( mediaUsed == 2) {
										linkCopper = "0.gif";
										linkFiber = sfpInserted ? portLink : "9.gif";
									}
									
									img = loadImage( "vp/"+foPortType+"0"+linkFiber);
									// Only x values get the lastXPos shift, since every module
									// image is drawn with its top at y = 0.
									if(img != null) gc.drawImage(img, 
											background_ext[x].indexOf("7027_1") != -1 ? comboSfpPortCoordinatesTmp[i-lastPortIndex-1][0] + lastXPos : comboFoPortCoordinatesTmp[i-lastPortIndex-1][0] + lastXPos, 
											background_ext[x].indexOf("7027_1") != -1 ? comboSfpPortCoordinatesTmp[i-lastPortIndex-1][1] : comboFoPortCoordinatesTmp[i-lastPortIndex-1][1]
											);
									
									if( !portEnabled ) {
										img = loadImage( "vp/"+foPortType+"1"+"0_dis.gif");
										if(img != null) gc.drawImage(img, 
												background_ext[x].indexOf("7027_1") != -1 ? comboSfpPortCoordinatesTmp[i-lastPortIndex-1][0] + lastXPos : comboFoPortCoordinatesTmp[i-lastPortIndex-1][0] + lastXPos, 
												background_ext[x].indexOf("7027_1") != -1 ? comboSfpPortCoordinatesTmp[i-lastPortIndex-1][1] : comboFoPortCoordinatesTmp[i-lastPortIndex-1][1]
												);
									}
								}
								
								img = loadImage( "vp/"+portType+linkCopper);
								// For example, the first port of a module whose left edge is at
								// 323 draws at (22 + 323, 28) = (345, 28).
								if(img != null) gc.drawImage(img, portCoordinatesTmp[i-lastPortIndex-1][0] + lastXPos, portCoordinatesTmp[i-lastPortIndex-1][1]);
								
								// Extension ports use the same LED offsets as base ports 2 to 13:
								// 20 px right, and 2 or 24 px down.
								int[][] ledOffset= {{20,2},{20,24}};
								
								// LOAD LED //
								
								ledType = "vl04";
								String ledLink = ledColors[ethernetLedColor] + ".gif";
								
								img = loadImage( "vl/"+ledType+ledLink);
								if(img != null) gc.drawImage(img, 
										portCoordinatesTmp[i-lastPortIndex-1][0] + ledOffset[0][0] + lastXPos, 
										portCoordinatesTmp[i-lastPortIndex-1][1] + ledOffset[0][1]);
								
								ledType = "vl04";
								ledLink = ledColors[poeLedColor] + ".gif";
								
								img = loadImage( "vl/"+ledType+ledLink);
								if(img != null) gc.drawImage(img, 
										portCoordinatesTmp[i-lastPortIndex-1][0] + ledOffset[1][0] + lastXPos, 
										portCoordinatesTmp[i-lastPortIndex-1][1] + ledOffset[1][1]);
								
								if( !portEnabled ) {
									img = loadImage( "vp/vp7173_dis.gif");
									if(img != null) gc.drawImage(img, portCoordinatesTmp[i-lastPortIndex-1][0] + lastXPos, portCoordinatesTmp[i-lastPortIndex-1][1]);
								}
								
							} // END PORT
							// Both counters advance only after a module's ports are drawn, so the
							// next module starts right after this one in both position and port
							// numbering.
							lastPortIndex += extNumPorts;
							lastXPos += extModuleWidth;
						} // END if (MODULE IMAGE FOUND)
					} // END if(MODULE == PT-E6P || MODULE == PT-E12P)
				} // END for (CHECK FOR MODULES)
				
				// The GC is disposed only after all extension modules are drawn, because they
				// paint onto the same image.
				gc.dispose();
				module.setBackgroundImage(deviceImage);
			
			} else if( projectNumber.equals("7031") ) {
				
				// Fixed 944 x 85 panel with 25 ports in two rows; this branch has no extension
				// modules.
				module.setData("imageKey", "bg7031_1.png");
				// Bottom at 0 % plus 85 px matches the image height created below.
				moduleLayoutData.bottom = new FormAttachment(0,85);
				moduleLayoutData.width = 944;
				deviceImage = new Image(module.getDisplay(), 944, 85);
				GC gc = new GC(deviceImage);
				
				int[] serialCoordinates = {251,9};
				// Ports run in two rows, y = 9 and y = 46. Port 1 sits alone at (282,9) beside the
				// serial connector, then ports 2 to 7 on the top row, 8 to 13 below, and ports 14
				// to 25 repeat the pattern further right.
				int[][] portCoordinates = {{282,9},{332,9},{363,9},{394,9},{425,9},{462,9},{493,9},{332,46},{363,46},{394,46},{425,46},{462,46},{493,46},{612,9},{643,9},{674,9},{705,9},{742,9},{773,9},{612,46},{643,46},{674,46},{705,46},{742,46},{773,46}};
				// Combo positions exist for ports 6, 7, 12, 13, 18, 19, 24 and 25; the -1 rows are
				// read only by ports carrying bit 0x0400.
				int[][] comboSfpPortCoordinates = {{-1,-1},{-1,-1},{-1,-1},{-1,-1},{-1,-1},{529,16},{564,16},{-1,-1},{-1,-1},{-1,-1},{-1,-1},{529,53},{564,53},{-1,-1},{-1,-1},{-1,-1},{-1,-1},{809,16},{844,16},{-1,-1},{-1,-1},{-1,-1},{-1,-1},{809,53},{844,53}};
				int[][] powerSupplyCoordinates = {{74,55},{129,55}};
				int[][] powerSupplyLedCoordinates = {{74,17},{74,27}};
				int[][] systemLedCoordinates = {{84,17},{84,27}};
				int[][] ringLedCoordinates = {{94,17},{94,27}};
				int[] signalInConnectorCoordinates = {199,56};
				int[][] signalInLedCoordinates = {{104,17},{104,27}};
				int[] signalOutConnectorCoordinates = {251,56};
				int[][] signalOutLedCoordinates = {{114,17},{114,27}};
				
				// LOAD THE BACKGROUND
				Image img = loadImage( "bg/bg7031_1.png");
				if(img != null) gc.drawImage(img, 0, 0);
				
				String portType = "vpu7000.gif";
				img = loadImage( "vp/"+portType);
				if(img != null) gc.drawImage(img, serialCoordinates[0], serialCoordinates[1]);
				String ledType = "vl0400.gif";
				img = loadImage( "vl/"+ledType);
				if(img != null) gc.drawImage(img, serialCoordinates[0]+2, serialCoordinates[1]+2);
				if(img != null) gc.drawImage(img, serialCoordinates[0]+24, serialCoordinates[1]+2);
				
				// PORTS
				for(int i=1; i<=25; i++) {
					
					long portProperties = -1;
					boolean portEnabled = false;
					boolean linkUp = false;
					boolean sfpInserted = true;
					int mediaUsed = 0;
					int speedUsed = 0;
					int ethernetLedColor = 0;
					int poeLedColor = 0;
					
					try {
						//FLAGS
						portProperties = XmlHandler.converter_toLongValue(XmlHandler.getXmlHandlerInstance().getValueIndexed_stax(device, "hardware_status", XmlHandler.xpath_status_hardware_port_info_properties, i-1));
						portEnabled = XmlHandler.getXmlHandlerInstance().getValueIndexed_stax(device, "port_config", XmlHandler.xpath_config_port_config_port_operation, i - 1).equals("1") ? true:false;
						linkUp = XmlHandler.getXmlHandlerInstance().getValueIndexed_stax(device, "port_status", XmlHandler.xpath_status_port_status_link_up, i-1).equals("1") ? true:false;
						mediaUsed = Integer.parseInt(XmlHandler.getXmlHandlerInstance().getValueIndexed_stax(device, "port_status", XmlHandler.xpath_status_port_status_media_used, i-1));
						speedUsed = Integer.parseInt(XmlHandler.getXmlHandlerInstance().getValueIndexed_stax(device, "port_status", XmlHandler.xpath_status_port_status_speed_used, i - 1));
						ethernetLedColor = Integer.parseInt(XmlHandler.getXmlHandlerInstance().getValueIndexed_stax(device, "hardware_status", XmlHandler.xpath_status_hardware_port_leds_ethernet_color, i - 1));
						if (ethernetLedColor >= ledColors.length) ethernetLedColor = 0;
						poeLedColor = Integer.parseInt(XmlHandler.getXmlHandlerInstance().getValueIndexed_stax(device, "hardware_status", XmlHandler.xpath_status_hardware_port_leds_poe_color, i - 1));
						if (poeLedColor >= ledColors.length) poeLedColor = 0;
						// Unlike the 7027 and 7032 branches, the SFP presence lookup here runs for
						// every combo port with no layout condition.
						if( (portProperties & 0x0400) == 0x0400 ) {
							long portMask = (long) Math.pow(2, i-1);
							int sfpArrayIndex = XmlHandler.getXmlHandlerInstance().getValueList_stax(device, "sfp_status",  XmlHandler.xpath_status_sfp_information_port).indexOf(portMask+"");
							sfpInserted = XmlHandler.getXmlHandlerInstance().getValueIndexed_stax(device, "sfp_status",  XmlHandler.xpath_status_sfp_information_type, sfpArrayIndex).equals("0") ? false : true;
						}
					} catch (Exception e) {} //don't log it
					
					//LOAD PORT
					
					String portLink = portEnabled && linkUp 
									? speedUsed + ".gif" : "0" + ".gif";
					String linkCopper = portLink;
					
					// Every port uses the "vpu700" copper prefix. The LED offsets below put the
					// two LEDs side by side, at +2 and +24 px in x, rather than stacked.
					portType = "vpu700";
					
					// Combo handling follows the other branches, but with a single fiber type,
					// "vp92", and only the SFP coordinate table.
					if( (portProperties & 0x0400) == 0x0400 ) {
						String foPortType = "vp92";
						String linkFiber = sfpInserted ? "0.gif" : "9.gif";
						if( mediaUsed == 0 || mediaUsed == 1 ) {
							linkCopper = portLink;
							linkFiber = sfpInserted ? "0.gif" : "9.gif";
						} else if( mediaUsed == 2 ) {
							linkCopper = "0.gif";
							linkFiber = sfpInserted ? portLink : "9.gif";
						}				
						
						// SFP PORT
						img = loadImage( "vp/"+foPortType+"0"+linkFiber);
						if(img != null) gc.drawImage(img, 
								comboSfpPortCoordinates[i-1][0], 
								comboSfpPortCoordinates[i-1][1]
								);
						if( !portEnabled ) {
							img = loadImage( "vp/"+foPortType+"1"+"0_dis.gif");
							if(img != null) gc.drawImage(img, 
									comboSfpPortCoordinates[i-1][0], 
									comboSfpPortCoordinates[i-1][1]);
						}
					}
						
						img = loadImage( "vp/"+portType+linkCopper);
						if(img != null) gc.drawImage(img, portCoordinates[i-1][0], portCoordinates[i-1][1]);
						
						// The offsets put the link LED at (+2,+2) and the PoE LED at (+24,+2) from
						// the port's corner.
						int[][] ledOffset= {{2,2},{24,2}};
						
						//LOAD LED
						
						ledType = "vl04";
						String ledLink = ledColors[ethernetLedColor] + ".gif";
						
						img = loadImage( "vl/"+ledType+ledLink);
						if(img != null) gc.drawImage(img, portCoordinates[i-1][0] + ledOffset[0][0], portCoordinates[i-1][1] + ledOffset[0][1]);
						
						ledType = "vl04";
						ledLink = ledColors[poeLedColor] + ".gif";
						
						img = loadImage( "vl/"+ledType+ledLink);
						if(img != null) gc.drawImage(img, portCoordinates[i-1][0] + ledOffset[1][0], portCoordinates[i-1][1] + ledOffset[1][1]);
						
						// The disabled overlay is "vpu7073_dis.gif", drawn last over the port and
						// its LEDs.
						if( !portEnabled ) {
							img = loadImage( "vp/vpu7073_dis.gif");
							if(img != null) gc.drawImage(img, portCoordinates[i-1][0], portCoordinates[i-1][1]);
						}
				}
				
				int system_color[] = new int[2];
				int ring_color[] = new int[2];
				boolean input_active[] = new boolean[2];
				int signal_in_color[] = new int[2];
				boolean output_active[] = new boolean[2];
				int signal_out_color[] = new int[2];
				int power_supply[] = new int[2];
				int power_led[] = new int[2];
				
				// Stat
				try {
					system_color[0] = Integer.parseInt(XmlHandler.getXmlHandlerInstance().getValue_stax(device, "hardware_status", XmlHandler.xpath_status_hardware_device_leds_system_1_color));
					system_color[1] = Integer.parseInt(XmlHandler.getXmlHandlerInstance().getValue_stax(device, "hardware_status", XmlHandler.xpath_status_hardware_device_leds_system_2_color));

					ring_color[0] = Integer.parseInt(XmlHandler.getXmlHandlerInstance().getValue_stax(device, "hardware_status", XmlHandler.xpath_status_hardware_device_leds_ring_1_color));
					ring_color[1] = Integer.parseInt(XmlHandler.getXmlHandlerInstance().getValue_stax(device, "hardware_status", XmlHandler.xpath_status_hardware_device_leds_ring_2_color));
					
					input_active[0] = XmlHandler.getXmlHandlerInstance().getValue_stax(device, "hardware_status", XmlHandler.xpath_status_hardware_io_signal_status_signal_input_1_alarm_active).equals("1") ? true:false;
					input_active[1] = XmlHandler.getXmlHandlerInstance().getValue_stax(device, "hardware_status", XmlHandler.xpath_status_hardware_io_signal_status_signal_input_2_alarm_active).equals("1") ? true:false;
					
					signal_in_color[0] = Integer.parseInt(XmlHandler.getXmlHandlerInstance().getValue_stax(device, "hardware_status", XmlHandler.xpath_status_hardware_device_leds_signal_in_1_color));
					signal_in_color[1] = Integer.parseInt(XmlHandler.getXmlHandlerInstance().getValue_stax(device, "hardware_status", XmlHandler.xpath_status_hardware_device_leds_signal_in_2_color));
					
					output_active[0] = XmlHandler.getXmlHandlerInstance().getValue_stax(device, "hardware_status", XmlHandler.xpath_status_hardware_io_signal_status_signal_output_1_relay_active).equals("1") ? true:false;
					output_active[1] = XmlHandler.getXmlHandlerInstance().getValue_stax(device, "hardware_status", XmlHandler.xpath_status_hardware_io_signal_status_signal_output_2_relay_active).equals("1") ? true:false;
	
					signal_out_color[0] = Integer.parseInt(XmlHandler.getXmlHandlerInstance().getValue_stax(device, "hardware_status", XmlHandler.xpath_status_hardware_device_leds_signal_out_1_color));
					signal_out_color[1] = Integer.parseInt(XmlHandler.getXmlHandlerInstance().getValue_stax(device, "hardware_status", XmlHandler.xpath_status_hardware_device_leds_signal_out_2_color));
					
					power_supply[0] = Integer.parseInt(XmlHandler.getXmlHandlerInstance().getValue_stax(device, "hardware_status", XmlHandler.xpath_status_hardware_power_supply_1_status));
					power_supply[1] = Integer.parseInt(XmlHandler.getXmlHandlerInstance().getValue_stax(device, "hardware_status", XmlHandler.xpath_status_hardware_power_supply_2_status));
				
					power_led[0] = Integer.parseInt(XmlHandler.getXmlHandlerInstance().getValue_stax(device, "hardware_status", XmlHandler.xpath_status_hardware_device_leds_power_on_1_color));
					power_led[1] = Integer.parseInt(XmlHandler.getXmlHandlerInstance().getValue_stax(device, "hardware_status", XmlHandler.xpath_status_hardware_device_leds_power_on_2_color));				
					
				} catch (Exception e) {} //don't log it
				
				for( int i = 0; i < 2; i++ ) {
					if (system_color[i] >= ledColors.length) system_color[i] = 0;
					if (ring_color[i] >= ledColors.length) ring_color[i] = 0;
					if (signal_in_color[i] >= ledColors.length) signal_in_color[i] = 0;
					if (signal_out_color[i] >= ledColors.length) signal_out_color[i] = 0;
					if (power_led[i] >= ledColors.length) power_led[i] = 0;
					
					ledType = "vl03";
					String ledLink = ledColors[system_color[i]] + ".gif";
					
					img = loadImage( "vl/"+ledType+ledLink);
					if(img != null) gc.drawImage(img, systemLedCoordinates[i][0], systemLedCoordinates[i][1]);
					
					ledLink = ledColors[ring_color[i]] + ".gif";
					
					img = loadImage( "vl/"+ledType+ledLink);
					if(img != null) gc.drawImage(img, ringLedCoordinates[i][0], ringLedCoordinates[i][1]);
					
					ledLink = ledColors[signal_in_color[i]] + ".gif";
					
					img = loadImage( "vl/"+ledType+ledLink);
					if(img != null) gc.drawImage(img, signalInLedCoordinates[i][0], signalInLedCoordinates[i][1]);
					
					ledLink = ledColors[signal_out_color[i]] + ".gif";
					img = loadImage( "vl/"+ledType+ledLink);
					if(img != null) gc.drawImage(img, signalOutLedCoordinates[i][0], signalOutLedCoordinates[i][1]);
					
					ledLink = ledColors[power_led[i]] + ".gif";
					img = loadImage( "vl/"+ledType+ledLink);
					if(img != null) gc.drawImage(img, powerSupplyLedCoordinates[i][0], powerSupplyLedCoordinates[i][1]);
					
					// This branch uses a different power supply mapping. Status 0 gives
					// "vs6201b.gif", 1 or 3 give "vs6202b.gif", and 2, 5 or any value not listed
					// keep "vs6200b.gif". Statuses 4 and 6 draw no supply sprite.
					portType = "vs6200b.gif";
					
					// For example, status 3 selects "vs6202b.gif" at the first or second supply
					// position, (74,55) or (129,55).
					if( power_supply[i] == 0 ) {
						portType = "vs6201b.gif";
					} else if( power_supply[i] == 1 || power_supply[i] == 3 ) {
						portType = "vs6202b.gif";
					} else if( power_supply[i] == 2 || power_supply[i] == 5 ) {
						portType = "vs6200b.gif";
					} else if( power_supply[i] == 4 || power_supply[i] == 6 ) {
						// A null name marks "draw nothing", so the background shows through at
						// that supply position.
						portType = null;
					}
					
					// Without this check the null name would be concatenated into the path
					// "vs/null".
					if( portType != null ) {
						img = loadImage( "vs/"+portType);
						if(img != null) gc.drawImage(img, powerSupplyCoordinates[i][0], powerSupplyCoordinates[i][1]);
					}
				}
				
				// The connector rule matches the other branches: either input alarm active gives
				// "vs4201b.gif", and only both inactive give "vs4200b.gif". The relay outputs work
				// the same with the "vs520x" names.
				portType = ( !input_active[0]  && !input_active[1])  ? "vs4200b.gif" : "vs4201b.gif";
				
				img = loadImage( "vs/"+portType);
				if(img != null) gc.drawImage(img, signalInConnectorCoordinates[0], signalInConnectorCoordinates[1]);
				
				portType = ( !output_active[0] && !output_active[1]) ? "vs5200b.gif" : "vs5201b.gif";
				
				img = loadImage( "vs/"+portType);
				if(img != null) gc.drawImage(img, signalOutConnectorCoordinates[0], signalOutConnectorCoordinates[1]);
				
				gc.dispose();
				module.setBackgroundImage(deviceImage);
			}
		}
		// Dispose the cached images when the composite is disposed
		module.addDisposeListener(new DisposeListener() {
			
			// Frees every cached sprite and the composed image when the canvas goes away. SWT
			// images hold native resources that garbage collection does not free. Setting the
			// cache to null lets a later loadImage start a new map.
			public void widgetDisposed(DisposeEvent e) {
				if (linksAndLeds != null) {
					// Iterating over an array copy of the keys keeps the loop independent of the
					// map, which is cleared right after.
					for (Object key : linksAndLeds.keySet().toArray()) {
						if (linksAndLeds.get(key) != null) {
							linksAndLeds.get(key).dispose();
						}
					}
					linksAndLeds.clear();
					linksAndLeds = null;
				}
				// deviceImage is the field's current value when the widget is disposed, that is,
				// the image from the most recent drawImage call on this instance.
				if(deviceImage != null) {
					deviceImage.dispose();
				}
			}
		});

	}
	
	/**
	 * Returns the sprite at path under the "/images/switches_new/" classpath root, or null if
	 * there is no such resource or reading fails. A loaded image is cached by its path and
	 * returned again on later calls, so callers draw with it and must not dispose it. A failed
	 * load is not cached and is tried again next time.
	 */
	private Image loadImage(String path) {
		Image img = null;
		// The map is created lazily, including after the dispose listener has reset it to null.
		if (linksAndLeds == null) {
			linksAndLeds = new HashMap<String, Image>();
		}
		
		// The key is the relative path, so the same sprite file requested from different branches
		// or ports is decoded once.
		if (linksAndLeds.containsKey(path) == false) {
			// Load illustration picture
			InputStream is;
			try {
				is = getClass().getResourceAsStream("/images/switches_new/" + path);
				// A null stream means the resource does not exist. The method then returns null,
				// and every caller checks for null before drawing.
				if ( is != null ) {
					img = new Image(GuiDisplay.getDisplayInstance(), is);
					// Images are created on the shared display from GuiDisplay, not on the
					// canvas's display, and stay cached until the dispose listener frees them.
					linksAndLeds.put(path, img);
					is.close();
				}
			} catch (IOException e) {
				//nop
			}
		} else {
			// A cache hit returns the same Image object each time; it is never copied.
			img = linksAndLeds.get(path);
		}
		return img;
	}
}
