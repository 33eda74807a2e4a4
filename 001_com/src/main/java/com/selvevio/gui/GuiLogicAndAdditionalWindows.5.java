package com.selvevio.gui;
import java.util.HashMap;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.widgets.Control;

public class GuiLogicAndAdditionalWindows {

	/**
	 * Paints the status LEDs and link indicators on the front of a CWDM module.
	 * 
	 * @param deviceData
	 *            contains data about the status of the connected device
	 */
	protected void addCwdmLinksAndLeds(Control moduleFront, HashMap<String, String> deviceData) {
		// The map reference is read on every repaint, so later changes to its entries show up at
		// the next redraw. A null map draws only the fixed green shapes.
		moduleFront.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent event) {
				// Housing for device status LEDs
				event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
				event.gc.fillRectangle(92, 14, 23, 14);
				// device status LEDs
				if (deviceData != null && deviceData.get("powerStatus.1") != null
						&& (deviceData.get("powerStatus.1")).equals("1")) {
					event.gc.fillOval(69, 51, 7, 7);
				}
				if (deviceData != null && deviceData.get("powerStatus.2") != null
						&& (deviceData.get("powerStatus.2")).equals("1")) {
					event.gc.fillOval(69, 61, 7, 7);
				}
				// Red stays the fill colour for the alarm LEDs until green is set again below.
				event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_RED));
				if (deviceData != null && deviceData.get("deviceMajorAlarm.1") != null
						&& (deviceData.get("deviceMajorAlarm.1")).equals("1")) {
					event.gc.fillOval(79, 51, 7, 7);
				}
				if (deviceData != null && deviceData.get("deviceMinorAlarm.1") != null
						&& (deviceData.get("deviceMinorAlarm.1")).equals("1")) {
					event.gc.fillOval(79, 61, 7, 7);
				}
				event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
				// This LED is drawn unconditionally, even without device data.
				event.gc.fillOval(89, 51, 7, 7);
				// line interface link and channel LEDs
				if (deviceData != null && deviceData.get("lineIfWestLinkStatus.1") != null
						&& (deviceData.get("lineIfWestLinkStatus.1")).equals("1")) {
					event.gc.fillOval(110, 51, 7, 7);
				}
				if (deviceData != null && deviceData.get("lineIfWestChannelStatus.1") != null
						&& (deviceData.get("lineIfWestChannelStatus.1")).equals("1")) {
					event.gc.fillOval(110, 61, 7, 7);
				}
				if (deviceData != null && deviceData.get("lineIfEastLinkStatus.1") != null
						&& (deviceData.get("lineIfEastLinkStatus.1")).equals("1")) {
					event.gc.fillOval(120, 51, 7, 7);
				}
				if (deviceData != null && deviceData.get("lineIfEastChannelStatus.1") != null
						&& (deviceData.get("lineIfEastChannelStatus.1")).equals("1")) {
					event.gc.fillOval(120, 61, 7, 7);
				}
				// local and line interface port LEDs
				for (int i = 0; i < 8; i++) {
					// Values are compared as exact strings, so anything other than "1" (or "0"
					// where tested) counts as off.
					if (deviceData != null && deviceData.get("portLocalLink." + (i + 1)) != null
							&& (deviceData.get("portLocalLink." + (i + 1))).equals("1")) {
						// Each port pair is spaced 20 px apart, with the line LED 10 px right of
						// the local one. Port 8 (i = 7) draws at x 282 and 292.
						event.gc.fillOval(142 + i * 20, 51, 7, 7);
					}
					if (deviceData != null && deviceData.get("portLineLink." + (i + 1)) != null
							&& (deviceData.get("portLineLink." + (i + 1))).equals("1")) {
						event.gc.fillOval(152 + i * 20, 51, 7, 7);
					}
					// Channel LEDs light only when the channel is enabled ("1") and its protection
					// status is exactly "0". After that, each side also needs its link-through
					// flag "0" and its module installed "1".
					if (deviceData != null && deviceData.get("portChannelEnabled." + (i + 1)) != null
							&& (deviceData.get("portChannelEnabled." + (i + 1))).equals("1")
							&& (deviceData.get("channelProtectionStatus." + (i + 1)) != null
									&& (deviceData.get("channelProtectionStatus." + (i + 1))).equals("0"))) {
						if (deviceData != null && deviceData.get("portLinkThroughLocalLine." + (i + 1)) != null
								&& (deviceData.get("portLinkThroughLocalLine." + (i + 1))).equals("0")
								&& deviceData.get("portLocalModuleInstalled." + (i + 1)) != null
								&& (deviceData.get("portLocalModuleInstalled." + (i + 1))).equals("1")) {
							event.gc.fillOval(142 + i * 20, 61, 7, 7);
						}
						if (deviceData != null && deviceData.get("portLinkThroughLineLocal." + (i + 1)) != null
								&& (deviceData.get("portLinkThroughLineLocal." + (i + 1))).equals("0")
								&& deviceData.get("portLineModuleInstalled." + (i + 1)) != null
								&& (deviceData.get("portLineModuleInstalled." + (i + 1))).equals("1")) {
							event.gc.fillOval(152 + i * 20, 61, 7, 7);
						}
					}
				}

				// Housing for link and channel LEDs
				if (deviceData != null && deviceData.get("lineIfWestChannelStatus.1") != null
						&& (deviceData.get("lineIfWestChannelStatus.1")).equals("1")) {
					// The housing is coloured only when channel status is "1". If the link status
					// key is absent, it is left unpainted rather than turned red.
					if (deviceData != null && deviceData.get("lineIfWestLinkStatus.1") != null
							&& (deviceData.get("lineIfWestLinkStatus.1")).equals("1")) {
						event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
						event.gc.fillRectangle(339, 17, 24, 17);
					} else if (deviceData != null && deviceData.get("lineIfWestLinkStatus.1") != null
							&& !(deviceData.get("lineIfWestLinkStatus.1")).equals("1")) {
						event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_RED));
						event.gc.fillRectangle(339, 17, 24, 17);
					}
				}
				if (deviceData != null && deviceData.get("lineIfEastChannelStatus.1") != null
						&& (deviceData.get("lineIfEastChannelStatus.1")).equals("1")) {
					if (deviceData != null && deviceData.get("lineIfEastLinkStatus.1") != null
							&& (deviceData.get("lineIfEastLinkStatus.1")).equals("1")) {
						event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
						event.gc.fillRectangle(414, 17, 24, 17);
					} else if (deviceData != null && deviceData.get("lineIfEastLinkStatus.1") != null
							&& !(deviceData.get("lineIfEastLinkStatus.1")).equals("1")) {
						event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_RED));
						event.gc.fillRectangle(414, 17, 24, 17);
					}
				}

				// links for local interface and line interface
				for (int i = 0; i < 8; i++) {
					// x and y are set only inside an installed-module branch and are used only
					// there.
					int y, x;
					if (deviceData != null && deviceData.get("portLocalModuleInstalled." + (i + 1)) != null
							&& (deviceData.get("portLocalModuleInstalled." + (i + 1))).equals("1")) {
						// Ports 1–4 sit in the top row (y 17) and ports 5–8 in the bottom row (y
						// 56), 85 px apart. For example, port 6 (i = 5) puts the local link at x
						// 624 and the line link at x 637.
						if (i >= 4) {
							x = 539 + (i - 4) * 85;
							y = 56;
						} else {
							x = 539 + i * 85;
							y = 17;
						}
						// A missing link key leaves the box undrawn. Any present value other than
						// "1" paints it red.
						if (deviceData != null && deviceData.get("portLocalLink." + (i + 1)) != null
								&& (deviceData.get("portLocalLink." + (i + 1))).equals("1")) {
							event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
							event.gc.fillRectangle(x, y, 11, 17);
						} else if (deviceData != null && deviceData.get("portLocalLink." + (i + 1)) != null
								&& !(deviceData.get("portLocalLink." + (i + 1))).equals("1")) {
							event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_RED));
							event.gc.fillRectangle(x, y, 11, 17);
						}
					}
					if (deviceData != null && deviceData.get("portLineModuleInstalled." + (i + 1)) != null
							&& (deviceData.get("portLineModuleInstalled." + (i + 1))).equals("1")) {
						if (i >= 4) {
							x = 552 + (i - 4) * 85;
							y = 56;
						} else {
							x = 552 + i * 85;
							y = 17;
						}
						if (deviceData != null && deviceData.get("portLineLink." + (i + 1)) != null
								&& (deviceData.get("portLineLink." + (i + 1))).equals("1")) {
							event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
							event.gc.fillRectangle(x, y, 11, 17);
						} else if (deviceData != null && deviceData.get("portLineLink." + (i + 1)) != null
								&& !(deviceData.get("portLineLink." + (i + 1))).equals("1")) {
							event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_RED));
							event.gc.fillRectangle(x, y, 11, 17);
						}
					}
				}
			}
		});
	}

}
