package com.selvevio.gui;
import com.selvevio.deviceDataBeans.DeviceObject;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.widgets.Control;

/**
 * Paints live device state onto a device image. Only the first branch whose frame "M" check and
 * image name both match adds a listener. The frame check runs once, when the listener is added, so
 * if frame "M" is absent or the name matches no branch, nothing is added. The image then stays
 * unpainted even if the frame turns up later. Each call adds one more listener to icon.
 */
public class GuiLogicAndAdditionalWindows {

	// Add switch links and LEDs to the device image
	public void addSwitchLinksAndLeds(Control icon, final String imageName, final DeviceObject device) {

		// Alarm and status LED for the modules
		// MSX, MSRE, MSXPBH and MSXPB
		if(device.checkDeviceUdpDataFrame("M") && (imageName.equals("as.jpg") || imageName.equals("ns.jpg") ||
				imageName.equals("os.jpg") || imageName.equals("o1s.jpg"))) {
		
			// Links 1 to 6 are the same on all four images. Link 7 and link 0 depend on the image.
			// The LED grid has rows at y=33 (LS), y=47 (FD) and y=62 (SP). Link columns run x=223,
			// 238, 252, 266, 281, 296, then link 7 at 193, link 0 at 163 and the power supply at
			// 133.
			icon.addPaintListener(new PaintListener() {
				// Device values are read on every paint, so each redraw of icon shows the current
				// data without adding the listener again. Later drawing covers earlier drawing, so
				// the order of the blocks decides which colour shows where shapes overlap.
				public void paintControl(PaintEvent event) {
					// Link 1
					if(device.getUdpData("M", "PS1").equals("0")) {
						// A PS value of exactly "0" draws a blue X corner to corner over the port
						// box, 89..123 by 179..198. Any other PS value falls through to the LS/SP
						// fill.
						event.gc.setForeground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_BLUE));
						event.gc.setLineWidth(5);
						event.gc.drawLine(89, 179, 123, 198);
						event.gc.drawLine(89, 198, 123, 179);
					} else {
						// A fill needs LS "1". SP "1" gives green and SP "0" gives orange. Any
						// other combination leaves the port unpainted.
						if(device.getUdpData("M", "LS1").equals("1") && device.getUdpData("M", "SP1").equals("1")) {
							// Green light
							event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
							// The 34x19 box matches the cross. The second rectangle is a 4-pixel
							// tab under it, inset 7 pixels (89 + 7 = 96) and 21 wide. Port
							// positions are measured on the image, not computed; the gaps of 47 to
							// 49 pixels are uneven, so a new image means measuring every number
							// again.
							event.gc.fillRectangle(89, 179, 34, 19);
							event.gc.fillRectangle(96, 198, 21, 4);
						} else if(device.getUdpData("M", "LS1").equals("1") && device.getUdpData("M", "SP1").equals("0")) {
							// Orange light
							event.gc.setBackground(GuiApplicationMain.cPastelLightOrange);
							event.gc.fillRectangle(89, 179, 34, 19);
							event.gc.fillRectangle(96, 198, 21, 4);
						}
					}				
					// Green must be set again because the fill above may leave the background
					// orange. The LED ovals below take whatever background is current.
					event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
					
					if(device.getUdpData("M", "LS1").equals("1")) {
						event.gc.fillOval(223, 33, 7, 7);
					}
					
					if(device.getUdpData("M", "FD1").equals("1")) {
						event.gc.fillOval(223, 47, 7, 7);
					}
					
					if(device.getUdpData("M", "SP1").equals("1")) {
						event.gc.fillOval(223, 62, 7, 7);
					}
					
					// Link 2
					if(device.getUdpData("M", "PS2").equals("0")) {
						event.gc.setForeground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_BLUE));
						event.gc.setLineWidth(5);
						event.gc.drawLine(136, 179, 170, 198);
						event.gc.drawLine(136, 198, 170, 179);
					} else {
						if(device.getUdpData("M", "LS2").equals("1") && device.getUdpData("M", "SP2").equals("1")) {
							// Green light
							event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
							event.gc.fillRectangle(136, 179, 34, 19);
							event.gc.fillRectangle(143, 198, 21, 4);
						} else if(device.getUdpData("M", "LS2").equals("1") && device.getUdpData("M", "SP2").equals("0")) {
							// Orange light
							event.gc.setBackground(GuiApplicationMain.cPastelLightOrange);
							event.gc.fillRectangle(136, 179, 34, 19);
							event.gc.fillRectangle(143, 198, 21, 4);
						}
					}
					
					// Same reset as after link 1. It keeps the LS/FD/SP ovals of link 2 green
					// whatever the port fill used.
					event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
					
					if(device.getUdpData("M", "LS2").equals("1")) {
						event.gc.fillOval(238, 33, 7, 7);
					}
					
					if(device.getUdpData("M", "FD2").equals("1")) {
						event.gc.fillOval(238, 47, 7, 7);
					}
					
					if(device.getUdpData("M", "SP2").equals("1")) {
						event.gc.fillOval(238, 62, 7, 7);
					}
					
					// Link 3
					if(device.getUdpData("M", "PS3").equals("0")) {
						event.gc.setForeground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_BLUE));
						event.gc.setLineWidth(5);
						event.gc.drawLine(185, 179, 219, 198);
						event.gc.drawLine(185, 198, 219, 179);
					} else {
						if(device.getUdpData("M", "LS3").equals("1") && device.getUdpData("M", "SP3").equals("1")) {
							// Green light
							event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
							event.gc.fillRectangle(185, 179, 34, 19);
							event.gc.fillRectangle(192, 198, 21, 4);
						} else if(device.getUdpData("M", "LS3").equals("1") && device.getUdpData("M", "SP3").equals("0")) {
							// Orange light
							event.gc.setBackground(GuiApplicationMain.cPastelLightOrange);
							event.gc.fillRectangle(185, 179, 34, 19);
							event.gc.fillRectangle(192, 198, 21, 4);
						}
					}
					
					event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
					
					if(device.getUdpData("M", "LS3").equals("1")) {
						event.gc.fillOval(252, 33, 7, 7);
					}
					
					if(device.getUdpData("M", "FD3").equals("1")) {
						event.gc.fillOval(252, 47, 7, 7);
					}
					
					if(device.getUdpData("M", "SP3").equals("1")) {
						event.gc.fillOval(252, 62, 7, 7);
					}
					
					// Link 4
					if(device.getUdpData("M", "PS4").equals("0")) {
						event.gc.setLineWidth(5);
						event.gc.setForeground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_BLUE));
						event.gc.setLineWidth(5);
						event.gc.drawLine(232, 179, 266, 198);
						event.gc.drawLine(232, 198, 266, 179);
					} else {
						if(device.getUdpData("M", "LS4").equals("1") && device.getUdpData("M", "SP4").equals("1")) {
							// Green light
							event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
							event.gc.fillRectangle(232, 179, 34, 19);
							event.gc.fillRectangle(239, 198, 21, 4);
						} else if(device.getUdpData("M", "LS4").equals("1") && device.getUdpData("M", "SP4").equals("0")) {
							// Orange light
							event.gc.setBackground(GuiApplicationMain.cPastelLightOrange);
							event.gc.fillRectangle(232, 179, 34, 19);
							event.gc.fillRectangle(239, 198, 21, 4);
						}
					}
					
					event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
					
					if(device.getUdpData("M", "LS4").equals("1")) {
						event.gc.fillOval(266, 33, 7, 7);
					}
					
					if(device.getUdpData("M", "FD4").equals("1")) {
						event.gc.fillOval(266, 47, 7, 7);
					}
					
					if(device.getUdpData("M", "SP4").equals("1")) {
						event.gc.fillOval(266, 62, 7, 7);
					}
					
					// Link 5
					if(device.getUdpData("M", "PS5").equals("0")) {
						event.gc.setForeground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_BLUE));
						event.gc.setLineWidth(5);
						event.gc.drawLine(280, 179, 314, 198);
						event.gc.drawLine(280, 198, 314, 179);
					} else {
						if(device.getUdpData("M", "LS5").equals("1") && device.getUdpData("M", "SP5").equals("1")) {
							// Green light
							event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
							event.gc.fillRectangle(280, 179, 34, 19);
							event.gc.fillRectangle(287, 198, 21, 4);
						} else if(device.getUdpData("M", "LS5").equals("1") && device.getUdpData("M", "SP5").equals("0")) {
							// Orange light
							event.gc.setBackground(GuiApplicationMain.cPastelLightOrange);
							event.gc.fillRectangle(280, 179, 34, 19);
							event.gc.fillRectangle(287, 198, 21, 4);
						}
					}
					
					event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
					
					if(device.getUdpData("M", "LS5").equals("1")) {
						event.gc.fillOval(281, 33, 7, 7);
					}
					
					if(device.getUdpData("M", "FD5").equals("1")) {
						event.gc.fillOval(281, 47, 7, 7);
					}
					
					if(device.getUdpData("M", "SP5").equals("1")) {
						event.gc.fillOval(281, 62, 7, 7);
					}
					
					// Link 6
					if(device.getUdpData("M", "PS6").equals("0")) {
						event.gc.setForeground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_BLUE));
						event.gc.setLineWidth(5);
						event.gc.drawLine(327, 179, 361, 198);
						event.gc.drawLine(327, 198, 361, 179);
					} else {
						if(device.getUdpData("M", "LS6").equals("1") && device.getUdpData("M", "SP6").equals("1")) {
							// Green light
							event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
							event.gc.fillRectangle(327, 179, 34, 19);
							event.gc.fillRectangle(334, 198, 21, 4);
						} else if(device.getUdpData("M", "LS6").equals("1") && device.getUdpData("M", "SP6").equals("0")) {
							// Orange light
							event.gc.setBackground(GuiApplicationMain.cPastelLightOrange);
							event.gc.fillRectangle(327, 179, 34, 19);
							event.gc.fillRectangle(334, 198, 21, 4);
						}
					}
					
					event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
					
					if(device.getUdpData("M", "LS6").equals("1")) {
						event.gc.fillOval(296, 33, 7, 7);
					}
					
					if(device.getUdpData("M", "FD6").equals("1")) {
						event.gc.fillOval(296, 47, 7, 7);
					}
					
					if(device.getUdpData("M", "SP6").equals("1")) {
						event.gc.fillOval(296, 62, 7, 7);
					}
					
					// Link 7
					// MSX and MSRE
					if(imageName.equals("as.jpg") || imageName.equals("ns.jpg")) {
						
						// Control lights of the power supply
						// LEDs ABC	
						if(device.getUdpData("M", "LS7").equals("1")) {
							// The two 11x11 ovals at x=400 are the supply lights beside the
							// module. They and the link 7 LED at 193,33 all follow LS7.
							event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
							event.gc.fillOval(400, 35, 11, 11);
							event.gc.fillOval(400, 71, 11, 11);
						}
	
						event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
						
						if(device.getUdpData("M", "LS7").equals("1")) {
							event.gc.fillOval(193, 33, 7, 7);
						}
						
						if(device.getUdpData("M", "FD7").equals("1")) {
							event.gc.fillOval(193, 47, 7, 7);
						}
						
						if(device.getUdpData("M", "SP7").equals("1")) {
							event.gc.fillOval(193, 62, 7, 7);
						}
					}
					
					// MSRE
					if(imageName.equals("ns.jpg")) {
						
						// Control lights of the power supply
						// LEDs ABC	
						if(device.getUdpData("M", "LS0").equals("1")) {
							// On "ns.jpg" only, LS0 also lights a second supply pair at x=27 and
							// the link 0 LEDs in column x=163.
							event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
							event.gc.fillOval(27, 35, 11, 11);
							event.gc.fillOval(27, 71, 11, 11);
						}
	
						event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
						
						if(device.getUdpData("M", "LS0").equals("1")) {
							event.gc.fillOval(163, 33, 7, 7);
						}
						
						if(device.getUdpData("M", "FD0").equals("1")) {
							event.gc.fillOval(163, 47, 7, 7);
						}
						
						if(device.getUdpData("M", "SP0").equals("1")) {
							event.gc.fillOval(163, 62, 7, 7);
						}
					}
					
					// MSXPBH and MSXPB
					if(imageName.equals("os.jpg") || imageName.equals("o1s.jpg")) {	
						// On "os.jpg" and "o1s.jpg" link 7 is a port at 393,60 that is one pixel
						// wider (35) than the others, and it has no PS7 cross. Its LEDs reuse
						// column x=163, which "ns.jpg" uses for link 0.
						if(device.getUdpData("M", "LS7").equals("1") && device.getUdpData("M", "SP7").equals("1")) {
							// Green light
							event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
							event.gc.fillRectangle(393, 60, 35, 19);
							event.gc.fillRectangle(401, 78, 21, 4);
						} else if(device.getUdpData("M", "LS7").equals("1") && device.getUdpData("M", "SP7").equals("0")) {
							// Orange light
							event.gc.setBackground(GuiApplicationMain.cPastelLightOrange);
							event.gc.fillRectangle(393, 60, 35, 19);
							event.gc.fillRectangle(401, 78, 21, 4);
						}
						
						// This is the last background change on every path through this listener.
						// The LED ovals below and the power supply oval at its end are therefore
						// always green.
						event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
						
						if(device.getUdpData("M", "LS7").equals("1")) {
							event.gc.fillOval(163, 33, 7, 7);
						}
						
						if(device.getUdpData("M", "FD7").equals("1")) {
							event.gc.fillOval(163, 47, 7, 7);
						}
						
						if(device.getUdpData("M", "SP7").equals("1")) {
							event.gc.fillOval(163, 62, 7, 7);
						}
					}
					
					// Power supply
					event.gc.fillOval(133, 33, 7, 7);
				}
			});
		// MST
		} else if(device.checkDeviceUdpDataFrame("M") && (imageName.equals("t1s.jpg") || imageName.equals("t2s.jpg"))) {
			
			// On MST images the ports run right to left: link 0 at x=367, then 320, 272, 225, with
			// links 4 and 5 further left. The cross spans 34x22 (y 25..47). The fill starts one
			// pixel right and two pixels lower and adds an 18-wide tab at y=48. LED rows sit at
			// y=110 (LS) and y=125 (POLPS).
			icon.addPaintListener(new PaintListener() {
				public void paintControl(PaintEvent event) {
					// Link 0
					if(device.getUdpData("M", "PS0").equals("0")) {
						event.gc.setForeground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_BLUE));
						event.gc.setLineWidth(5);
						event.gc.drawLine(367, 25, 401, 47);
						event.gc.drawLine(367, 47, 401, 25);
					} else {
						if(device.getUdpData("M", "LS0").equals("1") && device.getUdpData("M", "SP0").equals("1")) {
							// Green light
							event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
							event.gc.fillRectangle(368, 27, 34, 21);
							event.gc.fillRectangle(376, 48, 18, 4);
						} else if(device.getUdpData("M", "LS0").equals("1") && device.getUdpData("M", "SP0").equals("0")) {
							// Orange light
							event.gc.setBackground(GuiApplicationMain.cPastelLightOrange);
							event.gc.fillRectangle(368, 27, 34, 21);
							event.gc.fillRectangle(376, 48, 18, 4);
						}
					}
					
					// Customized model
					if(device.getUdpData("M", "LS0").equals("1") && device.getUdpData("M", "GSP0").equals("1")) {
						// Yellow light
						event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_YELLOW));
						// The yellow overlay is painted after the link block. It replaces green or
						// orange and, when PS0 is "0", also covers the blue cross. It needs only
						// LS0 and GSP0, not SP0.
						event.gc.fillRectangle(368, 27, 34, 21);
						event.gc.fillRectangle(376, 48, 18, 4);
					}
					
					// Green must be set again because the block above may leave orange or yellow,
					// and the LS oval below takes the current background.
					event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
					
					if(device.getUdpData("M", "LS0").equals("1")) {
						event.gc.fillOval(243, 110, 8, 8);
					}
					
					// POLPS numbering runs one above the link number. Link 0 shows POLPS1, and so
					// on up to link 4 with POLPS5 on type 1. Only the value "2" lights this LED.
					if(device.getUdpData("M", "POLPS1").equals("2")) {
						event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
						event.gc.fillOval(243, 125, 8, 8);
					}							
					
					// Link 1
					if(device.getUdpData("M", "PS1").equals("0")) {
						event.gc.setForeground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_BLUE));
						event.gc.setLineWidth(5);
						event.gc.drawLine(320, 25, 354, 47);
						event.gc.drawLine(320, 47, 354, 25);
					} else {
						if(device.getUdpData("M", "LS1").equals("1") && device.getUdpData("M", "SP1").equals("1")) {
							// Green light
							event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
							event.gc.fillRectangle(321, 27, 34, 21);
							event.gc.fillRectangle(329, 48, 18, 4);
						} else if(device.getUdpData("M", "LS1").equals("1") && device.getUdpData("M", "SP1").equals("0")) {
							// Orange light
							event.gc.setBackground(GuiApplicationMain.cPastelLightOrange);
							event.gc.fillRectangle(321, 27, 34, 21);
							event.gc.fillRectangle(329, 48, 18, 4);
						}
					}
					
					// Customized model
					if(device.getUdpData("M", "LS1").equals("1") && device.getUdpData("M", "GSP1").equals("1")) {
						// Yellow light
						event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_YELLOW));
						event.gc.fillRectangle(321, 27, 34, 21);
						event.gc.fillRectangle(329, 48, 18, 4);
					}
					
					event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
					
					if(device.getUdpData("M", "LS1").equals("1")) {
						event.gc.fillOval(257, 110, 8, 8);
					}
					
					if(device.getUdpData("M", "POLPS2").equals("2")) {
						event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
						event.gc.fillOval(257, 125, 8, 8);
					}
					
					// Link 2
					if(device.getUdpData("M", "PS2").equals("0")) {
						event.gc.setForeground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_BLUE));
						event.gc.setLineWidth(5);
						event.gc.drawLine(272, 25, 306, 47);
						event.gc.drawLine(272, 47, 306, 25);
					} else {
						if(device.getUdpData("M", "LS2").equals("1") && device.getUdpData("M", "SP2").equals("1")) {
							// Green light
							event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
							event.gc.fillRectangle(272, 27, 34, 21);
							event.gc.fillRectangle(280, 48, 18, 4);
						} else if(device.getUdpData("M", "LS2").equals("1") && device.getUdpData("M", "SP2").equals("0")) {
							// Orange light
							event.gc.setBackground(GuiApplicationMain.cPastelLightOrange);
							event.gc.fillRectangle(272, 27, 34, 21);
							event.gc.fillRectangle(280, 48, 18, 4);
						}
					}
					
					// Customized model
					if(device.getUdpData("M", "LS2").equals("1") && device.getUdpData("M", "GSP2").equals("1")) {
						// Yellow light
						event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_YELLOW));
						event.gc.fillRectangle(272, 27, 34, 21);
						event.gc.fillRectangle(280, 48, 18, 4);
					}
					
					event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
					
					if(device.getUdpData("M", "LS2").equals("1")) {
						event.gc.fillOval(271, 110, 8, 8);
					}
					
					if(device.getUdpData("M", "POLPS3").equals("2")) {
						event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
						event.gc.fillOval(271, 125, 8, 8);
					}
					
					// Link 3
					if(device.getUdpData("M", "PS3").equals("0")) {
						event.gc.setForeground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_BLUE));
						event.gc.setLineWidth(5);
						event.gc.drawLine(225, 25, 258, 47);
						event.gc.drawLine(225, 47, 258, 25);
					} else {
						if(device.getUdpData("M", "LS3").equals("1") && device.getUdpData("M", "SP3").equals("1")) {
							// Green light
							event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
							event.gc.fillRectangle(225, 27, 34, 21);
							event.gc.fillRectangle(233, 48, 18, 4);
						} else if(device.getUdpData("M", "LS3").equals("1") && device.getUdpData("M", "SP3").equals("0")) {
							// Orange light
							event.gc.setBackground(GuiApplicationMain.cPastelLightOrange);
							event.gc.fillRectangle(225, 27, 34, 21);
							event.gc.fillRectangle(233, 48, 18, 4);
						}
					}
					
					// Customized model
					if(device.getUdpData("M", "LS3").equals("1") && device.getUdpData("M", "GSP3").equals("1")) {
						// Yellow light
						event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_YELLOW));
						event.gc.fillRectangle(225, 27, 34, 21);
						event.gc.fillRectangle(233, 48, 18, 4);
					}
					
					event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
					
					if(device.getUdpData("M", "LS3").equals("1")) {
						event.gc.fillOval(286, 110, 8, 8);
					}
					
					if(device.getUdpData("M", "POLPS4").equals("2")) {
						event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
						event.gc.fillOval(286, 125, 8, 8);
					}
					
					// MST type 1
					if(imageName.equals("t1s.jpg")) {
						
						// Link 4
						if(device.getUdpData("M", "PS4").equals("0")) {
							// Type 1 has six ports, with link 4 at x=130 and link 5 at x=73. Its
							// LS column for link 4 is x=357 and for link 5 is x=372.
							event.gc.setForeground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_BLUE));
							event.gc.setLineWidth(5);
							event.gc.drawLine(130, 25, 163, 47);
							event.gc.drawLine(130, 47, 163, 25);
						} else {
							if(device.getUdpData("M", "LS4").equals("1") && device.getUdpData("M", "SP4").equals("1")) {
								// Green light
								event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
								event.gc.fillRectangle(130, 27, 34, 21);
								event.gc.fillRectangle(138, 48, 18, 4);
							} else if(device.getUdpData("M", "LS4").equals("1") && device.getUdpData("M", "SP4").equals("0")) {
								// Orange light
								event.gc.setBackground(GuiApplicationMain.cPastelLightOrange);
								event.gc.fillRectangle(130, 27, 34, 21);
								event.gc.fillRectangle(138, 48, 18, 4);
							}
						}
						
						// Customized model
						if(device.getUdpData("M", "LS4").equals("1") && device.getUdpData("M", "GSP4").equals("1")) {
							// Yellow light
							event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_YELLOW));
							event.gc.fillRectangle(130, 27, 34, 21);
							event.gc.fillRectangle(138, 48, 18, 4);
						}
						
						event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
						
						if(device.getUdpData("M", "LS4").equals("1")) {
							event.gc.fillOval(357, 110, 8, 8);
						}
						
						if(device.getUdpData("M", "POLPS5").equals("2")) {
							event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
							event.gc.fillOval(357, 125, 8, 8);
						}
						
						// Link 5
						if(device.getUdpData("M", "PS5").equals("0")) {
							event.gc.setForeground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_BLUE));
							event.gc.setLineWidth(5);
							event.gc.drawLine(73, 26, 107, 47);
							event.gc.drawLine(73, 47, 107, 26);
						} else {
							if(device.getUdpData("M", "LS5").equals("1") && device.getUdpData("M", "SP5").equals("1")) {
								// Green light
								event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
								// The leftmost port is a single 34x24 rectangle with no tab,
								// covering y 27..51.
								event.gc.fillRectangle(74, 27, 34, 24);
							} else if(device.getUdpData("M", "LS5").equals("1") && device.getUdpData("M", "SP5").equals("0")) {
								// Orange light
								event.gc.setBackground(GuiApplicationMain.cPastelLightOrange);
								event.gc.fillRectangle(74, 27, 34, 24);
							}
						}
						
						// Customized model
						if(device.getUdpData("M", "LS5").equals("1") && device.getUdpData("M", "GSP5").equals("1")) {
							// Yellow light
							event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_YELLOW));
							event.gc.fillRectangle(74, 27, 34, 24);
						}
						
						event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
						
						if(device.getUdpData("M", "LS5").equals("1")) {
							// Link 5 has no POLPS LED. Only its LS LED is shown.
							event.gc.fillOval(372, 110, 8, 8);
						}
					// MST type 2
					} else if(imageName.equals("t2s.jpg")) {
						
						// Link 4
						if(device.getUdpData("M", "PS4").equals("0")) {
							// On type 2, link 4 takes the x=73/74 port position and the x=372 LED
							// column that link 5 uses on type 1.
							event.gc.setForeground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_BLUE));
							event.gc.setLineWidth(5);
							event.gc.drawLine(73, 26, 107, 47);
							event.gc.drawLine(73, 47, 107, 26);
						} else {
							if(device.getUdpData("M", "LS4").equals("1") && device.getUdpData("M", "SP4").equals("1")) {
								// Green light
								event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
								event.gc.fillRectangle(74, 27, 34, 24);
							} else if(device.getUdpData("M", "LS4").equals("1") && device.getUdpData("M", "SP4").equals("0")) {
								// Orange light
								event.gc.setBackground(GuiApplicationMain.cPastelLightOrange);
								event.gc.fillRectangle(74, 27, 34, 24);
							}
						}
						
						// Customized model
						if(device.getUdpData("M", "LS4").equals("1") && device.getUdpData("M", "GSP4").equals("1")) {
							// Yellow light
							event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_YELLOW));
							event.gc.fillRectangle(74, 27, 34, 24);
						}
						
						// Both type branches end with a green background set here, so the power
						// supply oval after them is green.
						event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
						
						if(device.getUdpData("M", "LS4").equals("1")) {
							event.gc.fillOval(372, 110, 8, 8);
						}
					}
					
					// Power supply
					event.gc.fillOval(155, 110, 8, 8);
				}		
			});
		} else if(device.checkDeviceUdpDataFrame("M") && (imageName.equals("ts.jpg") || imageName.equals("rs.jpg") || imageName.equals("ss.jpg"))) {
			
			// MST Compact, MSR and MSS
			icon.addPaintListener(new PaintListener() {
				// Links 0 to 3 are shared by "ts.jpg", "rs.jpg" and "ss.jpg" as 33x19 boxes at
				// x=138, 186, 233, 280. The crosses start up to one pixel off the fills, for
				// example 234 against 233 for link 2. LED rows sit at y=33 (LS) and y=48 (POLPS,
				// or FD for links 4 and 5). The columns are 177, 191, 206, 221, then 291 and 306.
				public void paintControl(PaintEvent event) {
					// Link 0
					if(device.getUdpData("M", "PS0").equals("0")) {
						event.gc.setForeground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_BLUE));
						event.gc.setLineWidth(5);
						event.gc.drawLine(138, 178, 170, 196);
						event.gc.drawLine(138, 196, 170, 178);
					} else {
						if(device.getUdpData("M", "LS0").equals("1") && device.getUdpData("M", "SP0").equals("1")) {
							// Green light
							event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
							event.gc.fillRectangle(138, 179, 33, 19);
							event.gc.fillRectangle(146, 198, 18, 4);
						} else if(device.getUdpData("M", "LS0").equals("1") && device.getUdpData("M", "SP0").equals("0")) {
							// Orange light
							event.gc.setBackground(GuiApplicationMain.cPastelLightOrange);
							event.gc.fillRectangle(138, 179, 33, 19);
							event.gc.fillRectangle(146, 198, 18, 4);
						}
					}
					
					event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
					
					if(device.getUdpData("M", "LS0").equals("1")) {
						event.gc.fillOval(177, 33, 7, 7);
					}
					
					// As in the MST image, link 0 shows POLPS1 and each later link uses the next
					// POLPS number. Only "2" lights the LED.
					if(device.getUdpData("M", "POLPS1").equals("2")) {
						event.gc.fillOval(177, 48, 7, 7);
					}							
					
					// Link 1
					if(device.getUdpData("M", "PS1").equals("0")) {
						event.gc.setForeground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_BLUE));
						event.gc.setLineWidth(5);
						event.gc.drawLine(186, 178, 219, 196);
						event.gc.drawLine(186, 196, 219, 178);
					} else {
						if(device.getUdpData("M", "LS1").equals("1") && device.getUdpData("M", "SP1").equals("1")) {
							// Green light
							event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
							event.gc.fillRectangle(186, 179, 33, 19);
							event.gc.fillRectangle(194, 198, 18, 4);
						} else if(device.getUdpData("M", "LS1").equals("1") && device.getUdpData("M", "SP1").equals("0")) {
							// Orange light
							event.gc.setBackground(GuiApplicationMain.cPastelLightOrange);
							event.gc.fillRectangle(186, 179, 33, 19);
							event.gc.fillRectangle(194, 198, 18, 4);
						}
					}	
					
					event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
					
					if(device.getUdpData("M", "LS1").equals("1")) {
						event.gc.fillOval(191, 33, 7, 7);
					}
					
					if(device.getUdpData("M", "POLPS2").equals("2")) {
						event.gc.fillOval(191, 48, 7, 7);
					}
					
					// Link 2
					if(device.getUdpData("M", "PS2").equals("0")) {
						event.gc.setForeground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_BLUE));
						event.gc.setLineWidth(5);
						event.gc.drawLine(234, 178, 265, 196);
						event.gc.drawLine(234, 196, 265, 178);
					} else {
						if(device.getUdpData("M", "LS2").equals("1") && device.getUdpData("M", "SP2").equals("1")) {
							// Green light
							event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
							event.gc.fillRectangle(233, 179, 33, 19);
							event.gc.fillRectangle(241, 198, 18, 4);
						} else if(device.getUdpData("M", "LS2").equals("1") && device.getUdpData("M", "SP2").equals("0")) {
							// Orange light
							event.gc.setBackground(GuiApplicationMain.cPastelLightOrange);
							event.gc.fillRectangle(233, 179, 33, 19);
							event.gc.fillRectangle(241, 198, 18, 4);
						}
					}		
					
					event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
					
					if(device.getUdpData("M", "LS2").equals("1")) {
						event.gc.fillOval(206, 33, 7, 7);
					}
					
					if(device.getUdpData("M", "POLPS3").equals("2")) {
						event.gc.fillOval(206, 48, 7, 7);
					}
					
					// Link 3
					if(device.getUdpData("M", "PS3").equals("0")) {
						event.gc.setForeground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_BLUE));
						event.gc.setLineWidth(5);
						event.gc.drawLine(281, 178, 313, 196);
						event.gc.drawLine(281, 196, 313, 178);
					} else {
						if(device.getUdpData("M", "LS3").equals("1") && device.getUdpData("M", "SP3").equals("1")) {
							// Green light
							event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
							event.gc.fillRectangle(280, 179, 33, 19);
							event.gc.fillRectangle(288, 198, 18, 4);
						} else if(device.getUdpData("M", "LS3").equals("1") && device.getUdpData("M", "SP3").equals("0")) {
							// Orange light
							event.gc.setBackground(GuiApplicationMain.cPastelLightOrange);
							event.gc.fillRectangle(280, 179, 33, 19);
							event.gc.fillRectangle(288, 198, 18, 4);
						}
					}				
					
					event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
					
					if(device.getUdpData("M", "LS3").equals("1")) {
						event.gc.fillOval(221, 33, 7, 7);
					}
					
					if(device.getUdpData("M", "POLPS4").equals("2")) {
						event.gc.fillOval(221, 48, 7, 7);
					}
					
					// On "rs.jpg" and "ss.jpg" link 4 is an added supply. LS4 lights the 12x12
					// pair at x=31 and the LED at 291,33. These ovals use the green set after link
					// 3, so drawing anything between here and there changes their colour.
					if(imageName.equals("rs.jpg") || imageName.equals("ss.jpg")) {
						// Additional power supply for MSR/MSS
						// LED ABC
						if(device.getUdpData("M", "LS4").equals("1")) {
							event.gc.fillOval(31, 34, 12, 12);
							event.gc.fillOval(31, 71, 12, 12);
							event.gc.fillOval(291, 33, 7, 7);
						}
						
						if(device.getUdpData("M", "FD4").equals("1")) {
							event.gc.fillOval(291, 48, 7, 7);
						}
					} else if(imageName.equals("ts.jpg")) {
						// Link 4
						if(device.getUdpData("M", "LS4").equals("1") && device.getUdpData("M", "SP4").equals("1")) {
							// Green light
							event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
							// On "ts.jpg" link 4 is a port at 393,47 with no PS4 cross check. On
							// "rs.jpg" link 5 is painted into the same rectangle below.
							event.gc.fillRectangle(393, 47, 33, 19);
							event.gc.fillRectangle(402, 66, 18, 4);
						} else if(device.getUdpData("M", "LS4").equals("1") && device.getUdpData("M", "SP4").equals("0")) {
							// Orange light
							event.gc.setBackground(GuiApplicationMain.cPastelLightOrange);
							event.gc.fillRectangle(393, 47, 33, 19);
							event.gc.fillRectangle(402, 66, 18, 4);
						}
						
						if(device.getUdpData("M", "LS4").equals("1")) {
							event.gc.fillOval(291, 33, 7, 7);
						}
						
						if(device.getUdpData("M", "FD4").equals("1")) {
							event.gc.fillOval(291, 48, 7, 7);
						}
					}

					if(imageName.equals("rs.jpg")) {
						// Link 5
						if(device.getUdpData("M", "LS5").equals("1") && device.getUdpData("M", "SP5").equals("1")) {
							// Green light
							event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
							// On "rs.jpg" link 5 uses the rectangle that link 4 uses on "ts.jpg".
							// No PS5 cross is drawn for it.
							event.gc.fillRectangle(393, 47, 33, 19);
							event.gc.fillRectangle(402, 66, 18, 4);
						} else if(device.getUdpData("M", "LS5").equals("1") && device.getUdpData("M", "SP5").equals("0")) {
							// Orange light
							event.gc.setBackground(GuiApplicationMain.cPastelLightOrange);
							event.gc.fillRectangle(393, 47, 33, 19);
							event.gc.fillRectangle(402, 66, 18, 4);
						}
						
						if(device.getUdpData("M", "LS5").equals("1")) {
							event.gc.fillOval(306, 33, 7, 7);
						}
						
						if(device.getUdpData("M", "FD5").equals("1")) {
							event.gc.fillOval(306, 48, 7, 7);
						}
					} else if(imageName.equals("ss.jpg")) {
						// Additional power supply for MSS
						// LED ABC
						if(device.getUdpData("M", "LS5").equals("1")) {
							// On "ss.jpg" LS5 lights the second supply pair at x=399, matching the
							// x=31 pair of link 4, plus the LED at 306,33.
							event.gc.fillOval(399, 34, 12, 12);
							event.gc.fillOval(399, 71, 12, 12);
							event.gc.fillOval(306, 33, 7, 7);
						}
						
						if(device.getUdpData("M", "FD5").equals("1")) {
							event.gc.fillOval(306, 48, 7, 7);
						}
					}
					
					// Power supply
					event.gc.fillOval(134, 33, 7, 7);
				}
			});
		} else if(device.checkDeviceUdpDataFrame("M") && imageName.equals("qs.jpg")) {
			
			// "qs.jpg" has portrait 23x40 ports in two columns. Links 0, 2, 4, 6 sit at x=47 with
			// a 5x20 tab on the left at x=42. Links 1, 3, 5, 7 sit at x=89 with the tab on the
			// right at 112 (89 + 23). Rows step about 55 pixels: 32, 87, 142, 197. Port LEDs sit
			// in column x=169 for the left ports and x=186 for the right ones.
			icon.addPaintListener(new PaintListener() {
				public void paintControl(PaintEvent event) {				
					// Link 0
					if(device.getUdpData("M", "PS0").equals("0")) {
						event.gc.setForeground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_BLUE));
						event.gc.setLineWidth(5);
						event.gc.drawLine(47, 32, 69, 69);
						event.gc.drawLine(47, 69, 69, 32);
					} else {
						if(device.getUdpData("M", "LS0").equals("1") && device.getUdpData("M", "SP0").equals("1")) {
							// Green light
							event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
							event.gc.fillRectangle(47, 32, 23, 40);
							event.gc.fillRectangle(42, 42, 5, 20);
							// Here the port LED is drawn only inside the fill branches. It stays
							// dark when PS is "0" or LS is not "1".
							event.gc.fillOval(169, 49, 7, 7);
						} else if(device.getUdpData("M", "LS0").equals("1") && device.getUdpData("M", "SP0").equals("0")) {
							// Orange light
							event.gc.setBackground(GuiApplicationMain.cPastelLightOrange);
							event.gc.fillRectangle(47, 32, 23, 40);
							event.gc.fillRectangle(42, 42, 5, 20);
							
							// Fill LED-Icon
							event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
							// In the orange branch the background was switched back to green
							// first, so the LED is green in both fill cases.
							event.gc.fillOval(169, 49, 7, 7);
						}
					}
					
					// Customized model
					if(device.getUdpData("M", "LS0").equals("1") && device.getUdpData("M", "GSP0").equals("1")) {
						// Yellow light
						event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_YELLOW));
						// Only link 0 has the yellow overlay on this image. It repaints the port
						// and its LED after the fill.
						event.gc.fillRectangle(47, 32, 23, 40);
						event.gc.fillRectangle(42, 42, 5, 20);
						
						// Fill LED-Icon
						event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
						event.gc.fillOval(169, 49, 7, 7);
					}
					
					// A0 anl. IN
					
					// Link 2
					if(device.getUdpData("M", "PS2").equals("0")) {
						event.gc.setForeground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_BLUE));
						event.gc.setLineWidth(5);
						event.gc.drawLine(47, 88, 69, 126);
						event.gc.drawLine(47, 126, 69, 88);
					} else {
						if(device.getUdpData("M", "LS2").equals("1") && device.getUdpData("M", "SP2").equals("1")) {
							// Green light
							event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
							event.gc.fillRectangle(47, 87, 23, 40);
							event.gc.fillRectangle(42, 97, 5, 20);
							event.gc.fillOval(169, 104, 7, 7);
						} else if(device.getUdpData("M", "LS2").equals("1") && device.getUdpData("M", "SP2").equals("0")) {
							// Orange light
							event.gc.setBackground(GuiApplicationMain.cPastelLightOrange);
							event.gc.fillRectangle(47, 87, 23, 40);
							event.gc.fillRectangle(42, 97, 5, 20);
							
							// Fill LED-Icon
							event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
							event.gc.fillOval(169, 104, 7, 7);
						}
					}
					
					// A1 anl. IN
					
					// Link 4
					if(device.getUdpData("M", "PS4").equals("0")) {
						event.gc.setForeground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_BLUE));
						event.gc.setLineWidth(5);
						event.gc.drawLine(47, 143, 69, 180);
						event.gc.drawLine(47, 180, 69, 143);
					} else {
						if(device.getUdpData("M", "LS4").equals("1") && device.getUdpData("M", "SP4").equals("1")) {
							// Green light
							event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
							event.gc.fillRectangle(47, 142, 23, 40);
							event.gc.fillRectangle(42, 152, 5, 20);
							event.gc.fillOval(169, 160, 7, 7);
						} else if(device.getUdpData("M", "LS4").equals("1") && device.getUdpData("M", "SP4").equals("0")) {
							// Orange light
							event.gc.setBackground(GuiApplicationMain.cPastelLightOrange);
							event.gc.fillRectangle(47, 142, 23, 40);
							event.gc.fillRectangle(42, 152, 5, 20);
							
							// Fill LED-Icon
							event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
							event.gc.fillOval(169, 160, 7, 7);
						}
					}
					
					// A2 anl. IN
					
					// Link 6
					if(device.getUdpData("M", "PS6").equals("0")) {
						event.gc.setForeground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_BLUE));
						event.gc.setLineWidth(5);
						event.gc.drawLine(47, 197, 69, 236);
						event.gc.drawLine(47, 236, 69, 197);
					} else {
						if(device.getUdpData("M", "LS6").equals("1") && device.getUdpData("M", "SP6").equals("1")) {
							// Green light
							event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
							event.gc.fillRectangle(47, 197, 23, 40);
							event.gc.fillRectangle(42, 207, 5, 20);
							event.gc.fillOval(169, 215, 7, 7);
						} else if(device.getUdpData("M", "LS6").equals("1") && device.getUdpData("M", "SP6").equals("0")) {
							// Orange light
							event.gc.setBackground(GuiApplicationMain.cPastelLightOrange);
							event.gc.fillRectangle(47, 197, 23, 40);
							event.gc.fillRectangle(42, 207, 5, 20);
							
							// Fill LED-Icon
							event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
							event.gc.fillOval(169, 215, 7, 7);
						}
					}
					
					// A3 anl. IN
					
					// Link 1
					if(device.getUdpData("M", "PS1").equals("0")) {
						event.gc.setForeground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_BLUE));
						event.gc.setLineWidth(5);
						event.gc.drawLine(88, 32, 111, 70);
						event.gc.drawLine(88, 70, 111, 32);
					} else {
						if(device.getUdpData("M", "LS1").equals("1") && device.getUdpData("M", "SP1").equals("1")) {
							// Green light
							event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
							event.gc.fillRectangle(89, 32, 23, 40);
							event.gc.fillRectangle(112, 42, 5, 20);
							event.gc.fillOval(186, 49, 7, 7);
						} else if(device.getUdpData("M", "LS1").equals("1") && device.getUdpData("M", "SP1").equals("0")) {
							// Orange light
							event.gc.setBackground(GuiApplicationMain.cPastelLightOrange);
							event.gc.fillRectangle(89, 32, 23, 40);
							event.gc.fillRectangle(112, 42, 5, 20);
							
							// Fill LED-Icon
							event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
							event.gc.fillOval(186, 49, 7, 7);
						}
					}
					
					// A0 anl. OUT
					
					// Link 3
					if(device.getUdpData("M", "PS3").equals("0")) {
						event.gc.setForeground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_BLUE));
						event.gc.setLineWidth(5);
						event.gc.drawLine(88, 87, 111, 125);
						event.gc.drawLine(88, 125, 111, 87);
					} else {
						if(device.getUdpData("M", "LS3").equals("1") && device.getUdpData("M", "SP3").equals("1")) {
							// Green light
							event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
							event.gc.fillRectangle(89, 87, 23, 40);
							event.gc.fillRectangle(112, 97, 5, 20);
							event.gc.fillOval(186, 105, 7, 7);
						} else if(device.getUdpData("M", "LS3").equals("1") && device.getUdpData("M", "SP3").equals("0")) {
							// Orange light
							event.gc.setBackground(GuiApplicationMain.cPastelLightOrange);
							event.gc.fillRectangle(89, 87, 23, 40);
							event.gc.fillRectangle(112, 97, 5, 20);
							
							// Fill LED-Icon
							event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
							event.gc.fillOval(186, 105, 7, 7);
						}
					}
					
					// A1 anl. OUT
					
					// Link 5
					if(device.getUdpData("M", "PS5").equals("0")) {
						event.gc.setForeground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_BLUE));
						event.gc.setLineWidth(5);
						event.gc.drawLine(88, 143, 111, 181);
						event.gc.drawLine(88, 181, 111, 143);
					} else {
						if(device.getUdpData("M", "LS5").equals("1") && device.getUdpData("M", "SP5").equals("1")) {
							// Green light
							event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
							event.gc.fillRectangle(89, 143, 23, 40);
							event.gc.fillRectangle(112, 153, 5, 20);
							event.gc.fillOval(186, 160, 7, 7);
						} else if(device.getUdpData("M", "LS5").equals("1") && device.getUdpData("M", "SP5").equals("0")) {
							// Orange light
							event.gc.setBackground(GuiApplicationMain.cPastelLightOrange);
							event.gc.fillRectangle(89, 143, 23, 40);
							event.gc.fillRectangle(112, 153, 5, 20);
							
							// Fill LED-Icon
							event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
							event.gc.fillOval(186, 160, 7, 7);
						}
					}
					
					// A2 anl. OUT
					
					// Link 7
					if(device.getUdpData("M", "PS7").equals("0")) {
						event.gc.setForeground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_BLUE));
						event.gc.setLineWidth(5);
						event.gc.drawLine(88, 197, 111, 236);
						event.gc.drawLine(88, 236, 111, 197);
					} else {
						if(device.getUdpData("M", "LS7").equals("1") && device.getUdpData("M", "SP7").equals("1")) {
							// Green light
							event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
							event.gc.fillRectangle(89, 197, 23, 40);
							event.gc.fillRectangle(112, 207, 5, 20);
							event.gc.fillOval(186, 214, 7, 7);
						} else if(device.getUdpData("M", "LS7").equals("1") && device.getUdpData("M", "SP7").equals("0")) {
							// Orange light
							event.gc.setBackground(GuiApplicationMain.cPastelLightOrange);
							event.gc.fillRectangle(89, 197, 23, 40);
							event.gc.fillRectangle(112, 207, 5, 20);
							
							// Fill LED-Icon
							event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
							event.gc.fillOval(186, 214, 7, 7);
						}
					}
					
					// A3 anl. OUT
					
					// Digital inputs (Foot openings)
					// DI8
					event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
					
					// ELS0 and ELS1 are the digital inputs. Each lights a 21x33 box on the left
					// (y=256 and y=308, 52 apart) and an LED on row y=303.
					if(device.getUdpData("M", "ELS0").equals("1")) {
						event.gc.fillRectangle(41, 256, 21, 33);
						event.gc.fillOval(169, 303, 7, 7);
					}
					
					if(device.getUdpData("M", "ELS1").equals("1")) {
						event.gc.fillRectangle(41, 308, 21, 33);
						event.gc.fillOval(186, 303, 7, 7);
					}
					
					// Relay
					event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
					
					// The left relay LED has no condition and is drawn green on every paint.
					event.gc.fillOval(169, 267, 7, 7);
					
					// The dark red at 186,267 only stays visible when the relay block below does
					// not repaint that spot, that is unless RIM1 and RS1 are both "1".
					if(device.getUdpData("M", "ARS").equals("1")) {
						event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_DARK_RED));
						event.gc.fillOval(186, 267, 7, 7);
					}
					
					// This block must stay after the ARS check. With RIM1 and RS1 both "1", its
					// green oval at 186,267 covers any dark red drawn for ARS.
					if(device.getUdpData("M", "RIM1").equals("1") && device.getUdpData("M", "RS1").equals("1")) {
						// Relay on
						event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
						event.gc.fillOval(186, 267, 7, 7);
						
						// Circulation error light
						event.gc.setBackground(GuiApplicationMain.cPastelLightOrange);
						// When the relay is on, the circulation light at 186,285 is orange; when
						// RS1 is "0", the same spot is green. If RIM1 is not "1", neither this
						// light nor the fault LED at 169,285 is drawn.
						event.gc.fillOval(186, 285, 7, 7);
						
						// Relay fault message
						if(device.getUdpData("M", "RIC1").equals("1")) {
							event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
							event.gc.fillOval(169, 285, 7, 7);
						}
					} else if(device.getUdpData("M", "RIM1").equals("1") && device.getUdpData("M", "RS1").equals("0")) {
						// Circulation error light
						event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
						event.gc.fillOval(186, 285, 7, 7);
						
						// Relay fault message
						if(device.getUdpData("M", "RIC1").equals("1")) {
							event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
							event.gc.fillOval(169, 285, 7, 7);
						}
					}
				}
			});
		} else if(device.checkDeviceUdpDataFrame("M") && imageName.equals("ps.jpg")) {
			
			// "ps.jpg" has four stacked ports as 20x34 boxes at x=72 (y=43, 89, 137, 184), each
			// with a 4x16 tab on the left at x=68. The LEDs sit at x=44: the LS row beside each
			// port and the FD row 15 to 17 pixels lower.
			icon.addPaintListener(new PaintListener() {
				public void paintControl(PaintEvent event) {
					// Link 0
					if(device.getUdpData("M", "PS0").equals("0")) {
						event.gc.setForeground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_BLUE));
						event.gc.setLineWidth(5);
						// The cross here spans 20x33 (43..76), one pixel shorter than the 34-high
						// fill.
						event.gc.drawLine(72, 43, 92, 76);
						event.gc.drawLine(72, 76, 92, 43);
					} else {
						if(device.getUdpData("M", "LS0").equals("1") && device.getUdpData("M", "SP0").equals("1")) {
							// Green light
							event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
							event.gc.fillRectangle(72, 43, 20, 34);
							event.gc.fillRectangle(68, 52, 4, 16);
						} else if(device.getUdpData("M", "LS0").equals("1") && device.getUdpData("M", "SP0").equals("0")) {
							// Orange light
							event.gc.setBackground(GuiApplicationMain.cPastelLightOrange);
							event.gc.fillRectangle(72, 43, 20, 34);
							event.gc.fillRectangle(68, 52, 4, 16);
						}
					}
					
					// Digital input
					event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
					
					if(device.getUdpData("M", "LS0").equals("1")) {
						event.gc.fillOval(44, 48, 7, 7);
					}
					
					if(device.getUdpData("M", "FD0").equals("1")) {
						event.gc.fillOval(44, 65, 7, 7);
					}
										
					// Link 1
					if(device.getUdpData("M", "PS1").equals("0")) {
						event.gc.setForeground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_BLUE));
						event.gc.setLineWidth(5);
						event.gc.drawLine(72, 89, 92, 122);
						event.gc.drawLine(72, 122, 92, 89);
					} else {
						if(device.getUdpData("M", "LS1").equals("1") && device.getUdpData("M", "SP1").equals("1")) {
							// Green light
							event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
							event.gc.fillRectangle(72, 89, 20, 34);
							event.gc.fillRectangle(68, 98, 4, 16);
						} else if(device.getUdpData("M", "LS1").equals("1") && device.getUdpData("M", "SP1").equals("0")) {
							// Orange light
							event.gc.setBackground(GuiApplicationMain.cPastelLightOrange);
							event.gc.fillRectangle(72, 89, 20, 34);
							event.gc.fillRectangle(68, 98, 4, 16);
						}
					}
					
					// Digital input
					event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
					
					if(device.getUdpData("M", "LS1").equals("1")) {
						event.gc.fillOval(44, 96, 7, 7);
					}
					
					if(device.getUdpData("M", "FD1").equals("1")) {
						event.gc.fillOval(44, 111, 7, 7);
					}				
										
					// Link 2
					if(device.getUdpData("M", "PS2").equals("0")) {
						event.gc.setForeground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_BLUE));
						event.gc.setLineWidth(5);
						event.gc.drawLine(72, 137, 92, 170);
						event.gc.drawLine(72, 170, 92, 137);
					} else {
						if(device.getUdpData("M", "LS2").equals("1") && device.getUdpData("M", "SP2").equals("1")) {
							// Green light
							event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
							event.gc.fillRectangle(72, 137, 20, 34);
							event.gc.fillRectangle(68, 146, 4, 16);
						} else if(device.getUdpData("M", "LS2").equals("1") && device.getUdpData("M", "SP2").equals("0")) {
							// Orange light
							event.gc.setBackground(GuiApplicationMain.cPastelLightOrange);
							event.gc.fillRectangle(72, 137, 20, 34);
							event.gc.fillRectangle(68, 146, 4, 16);
						}
					}
					
					// Digital input
					event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
					
					if(device.getUdpData("M", "LS2").equals("1")) {
						event.gc.fillOval(44, 145, 7, 7);
					}
					
					if(device.getUdpData("M", "FD2").equals("1")) {
						event.gc.fillOval(44, 160, 7, 7);
					}
					
					// Link 3
					if(device.getUdpData("M", "PS3").equals("0")) {
						event.gc.setForeground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_BLUE));
						event.gc.setLineWidth(5);
						event.gc.drawLine(72, 184, 92, 218);
						event.gc.drawLine(72, 218, 92, 184);
					} else {
						if(device.getUdpData("M", "LS3").equals("1") && device.getUdpData("M", "SP3").equals("1")) {
							// Green light
							event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
							event.gc.fillRectangle(72, 184, 20, 34);
							event.gc.fillRectangle(68, 193, 4, 16);
						} else if(device.getUdpData("M", "LS3").equals("1") && device.getUdpData("M", "SP3").equals("0")) {
							// Orange light
							event.gc.setBackground(GuiApplicationMain.cPastelLightOrange);
							event.gc.fillRectangle(72, 184, 20, 34);
							event.gc.fillRectangle(68, 193, 4, 16);
						}
					}
					
					// Digital input
					event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
					
					if(device.getUdpData("M", "LS3").equals("1")) {
						event.gc.fillOval(44, 191, 7, 7);
					}
					
					if(device.getUdpData("M", "FD3").equals("1")) {
						event.gc.fillOval(44, 207, 7, 7);
					}
					
					// Fill led symbol 'Relay' beside the module
					if(device.getUdpData("M", "LS4").equals("1")) {
						// LS4 lights the two 12x12 relay ovals beside the module and the LED at
						// 171,72. They rely on the green set after link 3. The power supply LED at
						// 171,101 below has no condition.
						event.gc.fillOval(196, 74, 12, 12);
						event.gc.fillOval(196, 110, 12, 12);
						event.gc.fillOval(171, 72, 7, 7);
					}
					
					if(device.getUdpData("M", "FD4").equals("1")) {
						event.gc.fillOval(171, 86, 7, 7);
					}
					
					// Power supply
					event.gc.fillOval(171, 101, 7, 7);
				}
			});
		}
	}
}
