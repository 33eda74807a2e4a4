package com.selvevio.gui;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceOperationLogic.DeviceTypeAndStatus;
import java.util.ArrayList;
import java.util.HashMap;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;

/**
 * Draws device state over module images. All drawing happens later in paint listeners registered
 * on the given controls, never at registration time.
 */
public class GuiLogicAndAdditionalWindows {

	/* Adds paint listeners to a module control that draw its link and LED states. */
	protected void addModuleLinksAndLeds(DeviceObject device, Control module, int deviceType, HashMap<String, String> deviceData, int slotNo, final String btImg) {

		// SNMP_14 and SNMP_2 always get a listener; SNMP_28 and SNMP_3 only when the data map
		// holds an article number for this slot, so slots without one stay undrawn on those types.
		if (deviceType == DeviceTypeAndStatus.SNMP_14 || (deviceType == DeviceTypeAndStatus.SNMP_28 && deviceData != null && deviceData.get("artNo." + slotNo) != null)) {
			// btImg names the module image. Every coordinate below is in the control's pixel space
			// and belongs to that image, so replacing an image means redoing its numbers.
			if (btImg.equals("c.jpg") || btImg.equals("c1.jpg")) {
				// Each call adds another listener and none is removed here, so calling this twice
				// for one control paints everything twice. The listener keeps the deviceData
				// reference and reads it on every repaint, so values changed in the map show on
				// the next redraw.
				module.addPaintListener(new PaintListener() {
					public void paintControl(PaintEvent event) {
						// Nothing, not even the power LED, is drawn unless modulePowerStat for the
						// slot is exactly "1".
						if (deviceData.get("modulePowerStat." + slotNo) != null && deviceData.get("modulePowerStat." + slotNo).equals("1")) {
							// The green background is set once and used by every fill in this
							// listener.
							event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
							event.gc.fillOval(34, 53, 9, 9);
							if (btImg.equals("c.jpg")) {
								event.gc.fillRectangle(43, 182, 3, 10);
								event.gc.fillRectangle(69, 182, 3, 10);
								event.gc.fillRectangle(57, 192, 3, 10);
							} else if (btImg.equals("c1.jpg")) {
								event.gc.fillRectangle(40, 176, 16, 3);
								event.gc.fillRectangle(40, 186, 16, 3);
								event.gc.fillRectangle(40, 196, 16, 3);
							}
						}
					}
				});
			} else if (btImg.equals("h.jpg")) {
				module.addPaintListener(new PaintListener() {
					public void paintControl(PaintEvent event) {
						// This LED lights when moduleAlarm is "0", whereas the 2d schematic lights
						// its alarm LED when moduleAlarm is "1".
						if (deviceData.get("moduleAlarm." + slotNo) != null && deviceData.get("moduleAlarm." + slotNo).equals("0")) {
							event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
							event.gc.fillOval(64, 53, 9, 9);
						}
					}
				});
			} else if (btImg.equals("r.jpg")) { // RL RACK PORTS LEDs
				/** Draw rack LEDs, if exists **/
				module.addPaintListener(new PaintListener() {
					public void paintControl(PaintEvent event) {
						// The whole rack overlay, including the LED at (44,18) that is always lit
						// here, depends on the key geamChannelSlotId.1 being present.
						if (deviceData.containsKey("geamChannelSlotId.1")) {
							event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
							event.gc.fillOval(44, 18, 7, 7);
							// Holds the first channel whose geamChannelSlotId equals this slot. It
							// stays -1 when no channel in 1 to 84 matches, and the port keys below
							// are then read with suffixes -1, 0 and 1.
							int[] dataIndex = { -1 };
							// The search stops at channel 84 and keeps only the first match.
							for (int i = 1; i <= 84; i++) {
								if (deviceData.get("geamChannelSlotId." + i) != null && deviceData.get("geamChannelSlotId." + i).equals(slotNo + "")) {
									dataIndex[0] = i;
									break;
								}
							}
							// These five arrays are parallel and indexed by port 0 to 2; adding a
							// port means extending every one of them together with the loop bound.
							Rectangle[] fxLinks = { new Rectangle(20, 26, 17, 20), new Rectangle(20, 93, 17, 20), new Rectangle(20, 160, 17, 20) };
							Rectangle[] txLinks1 = { new Rectangle(21, 63, 3, 10), new Rectangle(21, 130, 3, 10), new Rectangle(21, 198, 3, 10) };
							Rectangle[] txLinks2 = { new Rectangle(24, 57, 14, 23), new Rectangle(24, 125, 14, 23), new Rectangle(24, 192, 14, 23) };
							int[][] fxLeds = { { 44, 28 }, { 44, 95 }, { 44, 162 } };
							int[][] txLeds = { { 44, 38 }, { 44, 105 }, { 44, 172 } };
							// Port i reads channel dataIndex+i, so the slot's three ports must sit
							// on consecutive channel numbers; a match at channel 7 makes the ports
							// use channels 7, 8 and 9. The SFP check uses positions i+1, that is 1
							// to 3.
							for (int i = 0; i < 3; i++) {
								// fx
								if (deviceData.get("geamChannelFxLink." + (i + dataIndex[0])) != null && deviceData.get("geamChannelFxLink." + (i + dataIndex[0])).equals("1")) {
									event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
									event.gc.fillRectangle(fxLinks[i]);
									event.gc.fillOval(fxLeds[i][0], fxLeds[i][1], 7, 7);
								} else if (device.checkDeviceSfpPresence(slotNo,(1+i))) { // SFP present
									event.gc.setForeground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
									event.gc.setLineWidth(3);
									event.gc.drawRectangle(fxLinks[i]);
								}
								// tx
								if (deviceData.get("geamChannelTxLink." + (i + dataIndex[0])) != null && deviceData.get("geamChannelTxLink." + (i + dataIndex[0])).equals("1")) {
									event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
									event.gc.fillRectangle(txLinks1[i]);
									event.gc.fillRectangle(txLinks2[i]);
									event.gc.fillOval(txLeds[i][0], txLeds[i][1], 7, 7);
								}
							}
						}
					}
				});
			} else { // RL MODULE LEDs
				/* Link counter */
				module.addPaintListener(new PaintListener() {
					public void paintControl(PaintEvent event) {
						// A port counts as present when its key exists and is not "-255". The
						// total, 1 to 4, selects the branch that draws the link blocks; any other
						// count draws no link blocks but still reaches the LED block further down.
						int check = 0; // counter how many ports exists
						if (deviceData.get("tpPort1." + slotNo) != null && !deviceData.get("tpPort1." + slotNo).equals("-255"))
							check++;
						if (deviceData.get("fbPort1." + slotNo) != null && !deviceData.get("fbPort1." + slotNo).equals("-255"))
							check++;
						if (deviceData.get("tpPort2." + slotNo) != null && !deviceData.get("tpPort2." + slotNo).equals("-255"))
							check++;
						if (deviceData.get("fbPort2." + slotNo) != null && !deviceData.get("fbPort2." + slotNo).equals("-255"))
							check++;
						// LEDs and links schematic check
						event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
						// The schematic comes from the slot's article number and drives two
						// choices: the four-port branch below and the LED block drawn after all
						// link blocks.
						String schem = ledsSchematCheck(deviceData.get("artNo." + slotNo));
						/* 2 ports existing */
						if (check == 2 && !btImg.equals("not_available.jpg")) {
							// With two ports, fiber port 2 being present selects the two-fiber
							// layout reading fbLink1 and fbLink2; otherwise the twisted-pair
							// layout reads tpLink1 and fbLink1.
							if (deviceData.get("fbPort2." + slotNo) != null && !deviceData.get("fbPort2." + slotNo).equals("-255")) {/* fiber port 2 present */
								if (btImg.equals("p.jpg")) {
									if (deviceData.get("fbLink1." + slotNo) != null && deviceData.get("fbLink1." + slotNo).equals("1"))
										event.gc.fillRectangle(22, 90, 12, 18);
									if (deviceData.get("fbLink2." + slotNo) != null && deviceData.get("fbLink2." + slotNo).equals("1"))
										event.gc.fillRectangle(22, 154, 12, 18);
								} else if (btImg.equals("n.jpg") || btImg.equals("s.jpg") || btImg.equals("s1.jpg")) {
									if (deviceData.get("fbLink1." + slotNo) != null && deviceData.get("fbLink1." + slotNo).equals("1")) {
										event.gc.fillOval(23, 93, 12, 12);
										event.gc.fillOval(23, 118, 12, 12);
									}
									if (deviceData.get("fbLink2." + slotNo) != null && deviceData.get("fbLink2." + slotNo).equals("1")) {
										event.gc.fillOval(23, 154, 12, 12);
										event.gc.fillOval(23, 179, 12, 12);
									}
								} else if (btImg.equals("q1.jpg")) {
									if (deviceData.get("fbLink1." + slotNo) != null && deviceData.get("fbLink1." + slotNo).equals("1")) {
										event.gc.fillOval(23, 93, 12, 12);
										event.gc.fillOval(23, 118, 12, 12);
									}
									if (deviceData.get("fbLink2." + slotNo) != null && deviceData.get("fbLink2." + slotNo).equals("1"))
										event.gc.fillOval(23, 177, 12, 12);
								} else if (btImg.equals("m.jpg")) {
									if (deviceData.get("fbLink1." + slotNo) != null && deviceData.get("fbLink1." + slotNo).equals("1")) {
										event.gc.fillRectangle(23, 78, 15, 17);
										event.gc.fillRectangle(23, 103, 15, 17);
									}
									if (deviceData.get("fbLink2." + slotNo) != null && deviceData.get("fbLink2." + slotNo).equals("1")) {
										event.gc.fillRectangle(23, 144, 15, 17);
										event.gc.fillRectangle(23, 169, 15, 17);
									}
								} else if (btImg.equals("n1.jpg")) {
									if (deviceData.get("fbLink1." + slotNo) != null && deviceData.get("fbLink1." + slotNo).equals("1")) {
										event.gc.fillRectangle(23, 91, 15, 17);
										event.gc.fillRectangle(23, 116, 15, 17);
									}
									if (deviceData.get("fbLink2." + slotNo) != null && deviceData.get("fbLink2." + slotNo).equals("1")) {
										event.gc.fillRectangle(23, 151, 15, 17);
										event.gc.fillRectangle(23, 176, 15, 17);
									}
								}
							} else { /* Twisted Pair */
								if (btImg.equals("q.jpg")) {
									if (deviceData.get("tpLink1." + slotNo) != null && deviceData.get("tpLink1." + slotNo).equals("1")) {
										event.gc.fillRectangle(27, 102, 13, 23);
										event.gc.fillRectangle(24, 108, 3, 11);
									}
									if (deviceData.get("fbLink1." + slotNo) != null && deviceData.get("fbLink1." + slotNo).equals("1"))
										event.gc.fillOval(23, 153, 12, 12);
								} else if (btImg.equals("a1.jpg")) {
									if (deviceData.get("tpLink1." + slotNo) != null && deviceData.get("tpLink1." + slotNo).equals("1")) {
										event.gc.fillRectangle(27, 102, 13, 23);
										event.gc.fillRectangle(24, 108, 3, 11);
									}
									if (deviceData.get("fbLink1." + slotNo) != null && deviceData.get("fbLink1." + slotNo).equals("1"))
										event.gc.fillRectangle(23, 151, 15, 20);
								} else if (btImg.equals("a2.jpg")) {
									if (deviceData.get("tpLink1." + slotNo) != null && deviceData.get("tpLink1." + slotNo).equals("1")) {
										event.gc.fillRectangle(27, 102, 13, 23);
										event.gc.fillRectangle(24, 108, 3, 11);
									}
									if (deviceData.get("fbLink1." + slotNo) != null && deviceData.get("fbLink1." + slotNo).equals("1"))
										event.gc.fillRectangle(23, 152, 8, 13);
								} else {
									if (deviceData.get("tpLink1." + slotNo) != null && deviceData.get("tpLink1." + slotNo).equals("1")) {
										event.gc.fillRectangle(27, 102, 13, 23);
										event.gc.fillRectangle(24, 108, 3, 11);
									}
									if (deviceData.get("fbLink1." + slotNo) != null && deviceData.get("fbLink1." + slotNo).equals("1")) {
										event.gc.fillOval(23, 153, 12, 12);
										event.gc.fillOval(23, 178, 12, 12);
									}
								}
							}
						} else if (check == 4 && !btImg.equals("not_available.jpg")) {
							// These three schematics are tested before the f*.jpg and default
							// layouts, so they win over btImg. An empty schematic enters this
							// branch too and then draws no link blocks at all for four ports.
							if ((schem.equals("2d") || schem.equals("5Ps") || schem.equals(""))) {
								if (schem.equals("2d")) {
									// Only the first character is compared here, so any value
									// starting with '1' counts as link up, unlike the equals("1")
									// tests used elsewhere.
									if (deviceData.get("tpLink1." + slotNo) != null && deviceData.get("tpLink1." + slotNo).charAt(0) == '1') {
										event.gc.fillRectangle(20, 75, 14, 19);
									} else if (device.checkDeviceSfpPresence(slotNo,1)) {
										event.gc.setForeground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
										event.gc.setLineWidth(3);
										event.gc.drawRectangle(20, 75, 14, 19);
									}
									if (deviceData.get("fbLink1." + slotNo) != null && deviceData.get("fbLink1." + slotNo).charAt(0) == '1') {
										event.gc.fillRectangle(20, 110, 14, 19);
									} else if (device.checkDeviceSfpPresence(slotNo,2)) {
										event.gc.setForeground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
										event.gc.setLineWidth(3);
										event.gc.drawRectangle(20, 110, 14, 19);
									}
									if (deviceData.get("tpLink2." + slotNo) != null && deviceData.get("tpLink2." + slotNo).charAt(0) == '1') {
										event.gc.fillRectangle(20, 145, 14, 19);
									} else if (device.checkDeviceSfpPresence(slotNo,3)) {
										event.gc.setForeground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
										event.gc.setLineWidth(3);
										event.gc.drawRectangle(20, 145, 14, 19);
									}
									if (deviceData.get("fbLink2." + slotNo) != null && deviceData.get("fbLink2." + slotNo).charAt(0) == '1') {
										event.gc.fillRectangle(20, 180, 14, 19);
									} else if (device.checkDeviceSfpPresence(slotNo,4)) {
										event.gc.setForeground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
										event.gc.setLineWidth(3);
										event.gc.drawRectangle(20, 180, 14, 19);
									}
								} else if (schem.equals("5Ps")) {
									if (deviceData.get("tpLink1." + slotNo) != null && deviceData.get("tpLink1." + slotNo).equals("1")) {
										event.gc.fillRectangle(29, 30, 13, 23);
										event.gc.fillRectangle(26, 36, 3, 11);
									}
									if (deviceData.get("fbLink1." + slotNo) != null && deviceData.get("fbLink1." + slotNo).equals("1")) {
										event.gc.fillRectangle(29, 65, 13, 23);
										event.gc.fillRectangle(26, 71, 3, 11);
									}
									if (deviceData.get("tpLink2." + slotNo) != null && deviceData.get("tpLink2." + slotNo).equals("1")) {
										event.gc.fillRectangle(29, 100, 13, 23);
										event.gc.fillRectangle(26, 106, 3, 11);
									}
									if (deviceData.get("fbLink2." + slotNo) != null && deviceData.get("fbLink2." + slotNo).equals("1")) {
										event.gc.fillRectangle(29, 135, 13, 23);
										event.gc.fillRectangle(26, 141, 3, 11);
									}
								}
							} else if (btImg.equals("f1.jpg") || btImg.equals("f2.jpg") || btImg.equals("f3.jpg")) {
								/* module managment link */
								if (deviceData.get("tpLink1." + slotNo) != null && deviceData.get("tpLink1." + slotNo).equals("1")) {
									event.gc.fillRectangle(26, 48, 13, 23);
									event.gc.fillRectangle(23, 54, 3, 11);
								}
								/* Links */
								if (btImg.equals("f1.jpg")) {
									if (deviceData.get("fbLink1." + slotNo) != null && deviceData.get("fbLink1." + slotNo).equals("1"))
										event.gc.fillRectangle(23, 92, 10, 13);
									if (deviceData.get("fbLink2." + slotNo) != null && deviceData.get("fbLink2." + slotNo).equals("1"))
										event.gc.fillRectangle(23, 185, 10, 13);
								} else if (btImg.equals("f2.jpg")) {
									if (deviceData.get("fbLink1." + slotNo) != null && deviceData.get("fbLink1." + slotNo).equals("1"))
										event.gc.fillRectangle(23, 91, 14, 22);
									if (deviceData.get("fbLink2." + slotNo) != null && deviceData.get("fbLink2." + slotNo).equals("1"))
										event.gc.fillRectangle(23, 184, 14, 22);
								} else if (btImg.equals("f3.jpg")) {
									if (deviceData.get("fbLink1." + slotNo) != null && deviceData.get("fbLink1." + slotNo).equals("1"))
										event.gc.fillOval(23, 82, 12, 12);
									if (deviceData.get("fbLink2." + slotNo) != null && deviceData.get("fbLink2." + slotNo).equals("1"))
										event.gc.fillOval(23, 175, 12, 12);
								}
								/* Twisted Pair */
								if (deviceData.get("tpLink2." + slotNo) != null && deviceData.get("tpLink2." + slotNo).equals("1")) {
									event.gc.fillRectangle(26, 140, 13, 23);
									event.gc.fillRectangle(23, 146, 3, 11);
								}
							} else {
								// Twisted Pair (port 1)
								if (deviceData.get("tpLink1." + slotNo) != null && deviceData.get("tpLink1." + slotNo).equals("1")) {
									event.gc.fillRectangle(26, 48, 13, 23);
									event.gc.fillRectangle(23, 54, 3, 11);
								}
								// Fiber (port 1)
								if (deviceData.get("fbLink1." + slotNo) != null && deviceData.get("fbLink1." + slotNo).equals("1")) {
									event.gc.fillOval(23, 82, 12, 12);
									event.gc.fillOval(23, 107, 12, 12);
								}
								// Twisted Pair (port 2)
								if (deviceData.get("tpLink2." + slotNo) != null && deviceData.get("tpLink2." + slotNo).equals("1")) {
									event.gc.fillRectangle(26, 140, 13, 23);
									event.gc.fillRectangle(23, 146, 3, 11);
								}
								// Fiber (port 2)
								if (deviceData.get("fbLink2." + slotNo) != null && deviceData.get("fbLink2." + slotNo).equals("1")) {
									event.gc.fillOval(23, 175, 12, 12);
									event.gc.fillOval(23, 200, 12, 12);
								}
							}
						} else if (check == 3 && !btImg.equals("not_available.jpg")) {
							// With three ports only t.jpg draws link blocks; other images show
							// only what the schematic LED block adds.
							if (btImg.equals("t.jpg")) {
								// Twisted Pair
								if (deviceData.get("tpLink1." + slotNo) != null && deviceData.get("tpLink1." + slotNo).equals("1")) {
									event.gc.fillRectangle(26, 48, 13, 23);
									event.gc.fillRectangle(23, 54, 3, 11);
								}
								// Fiber (port 1)
								if (deviceData.get("fbLink1." + slotNo) != null && deviceData.get("fbLink1." + slotNo).equals("1")) {
									event.gc.fillOval(23, 82, 12, 12);
									event.gc.fillOval(23, 107, 12, 12);
								}
								// Fiber (port 2)
								if (deviceData.get("fbLink2." + slotNo) != null && deviceData.get("fbLink2." + slotNo).equals("1")) {
									event.gc.fillOval(23, 175, 12, 12);
									event.gc.fillOval(23, 200, 12, 12);
								}
							}
						} else if (check == 1 && !btImg.equals("not_available.jpg")) {
							// With one port only q2.jpg draws a link block.
							if (btImg.equals("q2.jpg")) {
								if (deviceData.get("tpLink1." + slotNo) != null && deviceData.get("tpLink1." + slotNo).equals("1")) {
									event.gc.fillRectangle(27, 102, 13, 23);
									event.gc.fillRectangle(24, 108, 3, 11);
								}
							}
						}
						// This LED block runs for every port count and after the link blocks, so
						// LEDs are painted over them. The background is still green because only
						// the foreground was changed above. For 2x3 the alarm LED is lit whenever
						// tpLink1 or fbLink1 is missing or not "1"; with both at "1" it stays
						// dark.
						if (schem.equals("2x3")) {
							/* module default powered and alive LED */
							event.gc.fillOval(19, 50, 7, 7);
							/* alarm LED */
							if (deviceData.get("tpLink1." + slotNo) == null || !deviceData.get("tpLink1." + slotNo).equals("1") || deviceData.get("fbLink1." + slotNo) == null || !deviceData.get("fbLink1." + slotNo).equals("1"))
								event.gc.fillOval(29, 50, 7, 7);
							/* fiber link */
							if (deviceData.get("fbLink1." + slotNo) != null && deviceData.get("fbLink1." + slotNo).equals("1")) {
								event.gc.fillOval(19, 60, 7, 7);
								event.gc.fillOval(29, 60, 7, 7);
							}
							/* twisted pair link */
							if (deviceData.get("tpLink1." + slotNo) != null && deviceData.get("tpLink1." + slotNo).equals("1")) {
								event.gc.fillOval(19, 69, 7, 7);
								event.gc.fillOval(29, 69, 7, 7);
							}
						} else if (schem.equals("gsm")) {
							// Both LEDs are always lit for the gsm schematic; no link values are
							// read.
							event.gc.fillOval(19, 38, 7, 7);
							event.gc.fillOval(29, 38, 7, 7);
						} else if (schem.equals("5Ps")) {
							event.gc.fillOval(9, 200, 7, 7);
							if (deviceData.get("tpLink1." + slotNo) != null && deviceData.get("tpLink1." + slotNo).equals("1"))
								event.gc.fillOval(9, 35, 7, 7); /* twisted pair LINK @ port 1 */
							if (deviceData.get("fbLink1." + slotNo) != null && deviceData.get("fbLink1." + slotNo).equals("1"))
								event.gc.fillOval(9, 70, 7, 7); /* fiber LINK @ fiber port 1 */
							if (deviceData.get("tpLink2." + slotNo) != null && deviceData.get("tpLink2." + slotNo).equals("1"))
								event.gc.fillOval(9, 105, 7, 7); /* twisted pair LINK @ port 2 */
							if (deviceData.get("fbLink2." + slotNo) != null && deviceData.get("fbLink2." + slotNo).equals("1"))
								event.gc.fillOval(9, 140, 7, 7); /* fiber LINK @ fiber port 2 */
						} else if (schem.equals("3i2")) {
							event.gc.fillOval(39, 35, 7, 7); /* module default powered and alive LED */
							if (deviceData.get("tpLink1." + slotNo) != null && deviceData.get("tpLink1." + slotNo).equals("1"))
								event.gc.fillOval(19, 35, 7, 7); /* twisted pair LINK @ port 1 */
							if (deviceData.get("fbLink1." + slotNo) != null && deviceData.get("fbLink1." + slotNo).equals("1"))
								event.gc.fillOval(29, 35, 7, 7); /* fiber LINK @ fiber port 1 */
							if (deviceData.get("tpLink2." + slotNo) != null && deviceData.get("tpLink2." + slotNo).equals("1"))
								event.gc.fillOval(20, 128, 7, 7); /* twisted pair LINK @ port 2 */
							if (deviceData.get("fbLink2." + slotNo) != null && deviceData.get("fbLink2." + slotNo).equals("1"))
								event.gc.fillOval(30, 128, 7, 7); /* fiber LINK @ fiber port 2 */
						} else if (schem.equals("agent")) {
							// On RL modules this schematic lights only the alive LED, while the ML
							// layout also lights the alarm LED next to it.
							event.gc.fillOval(19, 50, 7, 7); /* module default powered and alive LED */
						} else if (schem.equals("3x2")) {
							/* module default powered and alive LED */
							event.gc.fillOval(21, 38, 7, 7);
							/* alarm LED */
							if (deviceData.get("fbLink1." + slotNo) == null || !deviceData.get("fbLink1." + slotNo).equals("1") || deviceData.get("fbLink2." + slotNo) == null || !deviceData.get("fbLink2." + slotNo).equals("1"))
								event.gc.fillOval(21, 48, 7, 7);
							/* fiber link fP1 */
							if (deviceData.get("fbLink1." + slotNo) != null && deviceData.get("fbLink1." + slotNo).equals("1"))
								event.gc.fillOval(31, 38, 7, 7);
							/* fiber link fP2 */
							if (deviceData.get("fbLink2." + slotNo) != null && deviceData.get("fbLink2." + slotNo).equals("1"))
								event.gc.fillOval(31, 48, 7, 7);
							/* POW1 / POW2 */
							event.gc.fillOval(41, 38, 7, 7);
							// Both POW LEDs are drawn unconditionally for the 3x2 schematic; its
							// alarm LED is lit unless fbLink1 and fbLink2 are both "1".
							event.gc.fillOval(41, 48, 7, 7);
						} else if (schem.equals("2i1")) {
							/* module default powered and alive LED */
							event.gc.fillOval(20, 50, 7, 7);
							/* fiber link fP1 */
							if (deviceData.get("fbLink1." + slotNo) != null && deviceData.get("fbLink1." + slotNo).equals("1"))
								event.gc.fillOval(30, 50, 7, 7);
							/* fiber link fP2 */
							if (deviceData.get("fbLink2." + slotNo) != null && deviceData.get("fbLink2." + slotNo).equals("1"))
								event.gc.fillOval(30, 60, 7, 7);
						} else if (schem.equals("2x2")) {
							/* module default powered and alive LED + alarm LED */
							event.gc.fillOval(20, 50, 7, 7);
							event.gc.fillOval(30, 50, 7, 7);
							/* fiber link fP1 */
							if (deviceData.get("fbLink1." + slotNo) != null && deviceData.get("fbLink1." + slotNo).equals("1"))
								event.gc.fillOval(20, 60, 7, 7);
							/* fiber link fP2 */
							if (deviceData.get("fbLink2." + slotNo) != null && deviceData.get("fbLink2." + slotNo).equals("1"))
								event.gc.fillOval(30, 60, 7, 7);
						} else if (schem.equals("2d")) {
							/* module default powered and alive LED */
							event.gc.fillOval(21, 34, 7, 7);
							/* module alarm LED */
							if (deviceData.get("moduleAlarm." + slotNo) != null && deviceData.get("moduleAlarm." + slotNo).equals("1"))
								event.gc.fillOval(31, 34, 7, 7);
							/* TP and FB link LEDs */
							if (deviceData.get("tpLink1." + slotNo) != null && deviceData.get("tpLink1." + slotNo).charAt(0) == '1')
								event.gc.fillOval(42, 90, 7, 7);
							if (deviceData.get("fbLink1." + slotNo) != null && deviceData.get("fbLink1." + slotNo).charAt(0) == '1')
								event.gc.fillOval(42, 126, 7, 7);
							if (deviceData.get("tpLink2." + slotNo) != null && deviceData.get("tpLink2." + slotNo).charAt(0) == '1')
								event.gc.fillOval(42, 161, 7, 7);
							if (deviceData.get("fbLink2." + slotNo) != null && deviceData.get("fbLink2." + slotNo).charAt(0) == '1')
								event.gc.fillOval(42, 196, 7, 7);
							/* find the OCB ports of this slot */
							ArrayList<Integer> index = new ArrayList<Integer>();
							// The scan limit scales with the numeric value of deviceType, four OCB
							// entries per unit, so a value of 3 would read ocbPortSlotId.1 to
							// ocbPortSlotId.12. Matches are collected in ascending key order, and
							// the position in this list, not the key number, decides which LED a
							// port drives.
							for (int i = 1; i <= (4 * deviceType); i++) {
								if (deviceData.get("ocbPortSlotId." + i) != null && deviceData.get("ocbPortSlotId." + i).equals(slotNo + ""))
									index.add(i);
							}
							/* draw the OCB LEDs of the found ports */
							for (int i = 0; i < index.size(); i++) {
								// Only list positions 0 to 3 have an LED; a fifth or later
								// matching port passes these tests but draws nothing.
								if (deviceData.get("ocbPortModule." + index.get(i)) != null && deviceData.get("ocbPortModule." + index.get(i)).equals("1")) {
									if (i == 0) // OCB LED 1
										event.gc.fillOval(42, 80, 7, 7);
									else if (i == 1) // OCB LED 2
										event.gc.fillOval(42, 116, 7, 7);
									else if (i == 2) // OCB LED 3
										event.gc.fillOval(42, 151, 7, 7);
									else if (i == 3) // OCB LED 4
										event.gc.fillOval(42, 186, 7, 7);
									// The TX dependency LED is only considered when ocbPortModule
									// is "1", and it lights on "0", the opposite value to the
									// module flag.
									if (deviceData.get("ocbPortTxDep." + index.get(i)) != null && deviceData.get("ocbPortTxDep." + index.get(i)).equals("0")) {
										if (i == 0)
											event.gc.fillOval(42, 70, 7, 7); // OCB LED 1
										else if (i == 1)
											event.gc.fillOval(42, 106, 7, 7); // OCB LED 2
										else if (i == 2)
											event.gc.fillOval(42, 141, 7, 7); // OCB LED 3
										else if (i == 3)
											event.gc.fillOval(42, 176, 7, 7); // OCB LED 4
									}
								}
							}
						}
					}
				});
			}
		} else if (deviceType == DeviceTypeAndStatus.SNMP_2 || (deviceType == DeviceTypeAndStatus.SNMP_3 && deviceData != null && deviceData.get("artNo." + slotNo) != null)) {/* ML */
			// Same decision logic as the RL module listener, with coordinates for a horizontal
			// module: for p.jpg the 12x18 block at (22,90) becomes a 16x12 block at (91,26). A
			// rule changed in one listener usually needs the same change in the other.
			module.addPaintListener(new PaintListener() {			
				public void paintControl(PaintEvent event) {				
					/* Link counter */
					int check = 0; // counter how many ports exists
					if (deviceData.get("tpPort1." + slotNo) != null && !deviceData.get("tpPort1." + slotNo).equals("-255"))
						check++;
					if (deviceData.get("fbPort1." + slotNo) != null && !deviceData.get("fbPort1." + slotNo).equals("-255"))
						check++;
					if (deviceData.get("tpPort2." + slotNo) != null && !deviceData.get("tpPort2." + slotNo).equals("-255"))
						check++;
					if (deviceData.get("fbPort2." + slotNo) != null && !deviceData.get("fbPort2." + slotNo).equals("-255"))
						check++;
					// LEDs and links schematic check
					event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
					// As in the RL listener, the schematic picks the four-port branch and the LED
					// block that runs after the link blocks.
					String schem = ledsSchematCheck(deviceData.get("artNo." + slotNo));
					/* 2 ports existing */
					if (check == 2 && !btImg.equals("not_available.jpg")) {
						// Same split as the RL listener: fiber port 2 present means the two-fiber
						// layout, otherwise tpLink1 with fbLink1.
						if (deviceData.get("fbPort2." + slotNo) != null && !deviceData.get("fbPort2." + slotNo).equals("-255")) {/* fiber port 2 present */
							if (btImg.equals("p.jpg")) {
								if (deviceData.get("fbLink1." + slotNo) != null && deviceData.get("fbLink1." + slotNo).equals("1"))
									event.gc.fillRectangle(91, 26, 16, 12);
								if (deviceData.get("fbLink2." + slotNo) != null && deviceData.get("fbLink2." + slotNo).equals("1"))
									event.gc.fillRectangle(155, 26, 16, 12);
							} else if (btImg.equals("n.jpg") || btImg.equals("n1.jpg")) {
								if (deviceData.get("fbLink1." + slotNo) != null && deviceData.get("fbLink1." + slotNo).equals("1")) {
									event.gc.fillOval(94, 24, 12, 12);
									event.gc.fillOval(119, 24, 12, 12);
								}
								if (deviceData.get("fbLink2." + slotNo) != null && deviceData.get("fbLink2." + slotNo).equals("1")) {
									event.gc.fillOval(154, 24, 12, 12);
									event.gc.fillOval(178, 24, 12, 12);
								}
							} else if (btImg.equals("s.jpg") || btImg.equals("s1.jpg")) {
								if (deviceData.get("fbLink1." + slotNo) != null && deviceData.get("fbLink1." + slotNo).equals("1")) {
									event.gc.fillOval(92, 25, 12, 12);
									event.gc.fillOval(117, 25, 12, 12);
								}
								if (deviceData.get("fbLink2." + slotNo) != null && deviceData.get("fbLink2." + slotNo).equals("1")) {
									event.gc.fillOval(156, 25, 12, 12);
									event.gc.fillOval(180, 25, 12, 12);
								}
							} else if (btImg.equals("q1.jpg")) {
								if (deviceData.get("fbLink1." + slotNo) != null && deviceData.get("fbLink1." + slotNo).equals("1")) {
									event.gc.fillOval(95, 25, 12, 12);
									event.gc.fillOval(120, 25, 12, 12);
								}
								if (deviceData.get("fbLink2." + slotNo) != null && deviceData.get("fbLink2." + slotNo).equals("1"))
									event.gc.fillOval(177, 26, 12, 12);
							} else if (btImg.equals("m.jpg")) {
								if (deviceData.get("fbLink1." + slotNo) != null && deviceData.get("fbLink1." + slotNo).equals("1")) {
									event.gc.fillRectangle(78, 22, 17, 15);
									event.gc.fillRectangle(103, 22, 17, 15);
								}
								if (deviceData.get("fbLink2." + slotNo) != null && deviceData.get("fbLink2." + slotNo).equals("1")) {
									event.gc.fillRectangle(144, 22, 17, 15);
									event.gc.fillRectangle(168, 22, 17, 15);
								}
							}
						} else { /* Twisted Pair */
							if (btImg.equals("q.jpg")) {
								if (deviceData.get("tpLink1." + slotNo) != null && deviceData.get("tpLink1." + slotNo).equals("1")) {
									event.gc.fillRectangle(102, 20, 23, 13);
									event.gc.fillRectangle(108, 33, 11, 3);
								}
								if (deviceData.get("fbLink1." + slotNo) != null && deviceData.get("fbLink1." + slotNo).equals("1"))
									event.gc.fillOval(153, 25, 12, 12);
							} else if (btImg.equals("a1.jpg")) {
								if (deviceData.get("tpLink1." + slotNo) != null && deviceData.get("tpLink1." + slotNo).equals("1")) {
									event.gc.fillRectangle(102, 20, 23, 13);
									event.gc.fillRectangle(108, 33, 11, 3);
								}
								if (deviceData.get("fbLink1." + slotNo) != null && deviceData.get("fbLink1." + slotNo).equals("1"))
									event.gc.fillRectangle(150, 22, 22, 16);
							} else if (btImg.equals("a2.jpg")) {
								if (deviceData.get("tpLink1." + slotNo) != null && deviceData.get("tpLink1." + slotNo).equals("1")) {
									event.gc.fillRectangle(102, 20, 23, 13);
									event.gc.fillRectangle(108, 33, 11, 3);
								}
								if (deviceData.get("fbLink1." + slotNo) != null && deviceData.get("fbLink1." + slotNo).equals("1"))
									event.gc.fillRectangle(152, 27, 13, 10);
							} else {
								if (deviceData.get("tpLink1." + slotNo) != null && deviceData.get("tpLink1." + slotNo).equals("1")) {
									event.gc.fillRectangle(102, 20, 23, 13);
									event.gc.fillRectangle(108, 33, 11, 3);
								}
								if (deviceData.get("fbLink1." + slotNo) != null && deviceData.get("fbLink1." + slotNo).equals("1")) {
									event.gc.fillOval(153, 25, 12, 12);
									event.gc.fillOval(178, 25, 12, 12);
								}
							}
						}
					} else if (check == 4 && !btImg.equals("not_available.jpg")) {
						// Unlike the RL version, the 2d layout here draws no SFP outline for a
						// link that is down.
						if ((schem.equals("2d") || schem.equals("5Ps") || schem.equals(""))) {
							if (schem.equals("2d")) {
								if (deviceData.get("tpLink1." + slotNo) != null && deviceData.get("tpLink1." + slotNo).charAt(0) == '1')
									event.gc.fillRectangle(74, 26, 19, 14);
								if (deviceData.get("fbLink1." + slotNo) != null && deviceData.get("fbLink1." + slotNo).charAt(0) == '1')
									event.gc.fillRectangle(109, 26, 19, 14);
								if (deviceData.get("tpLink2." + slotNo) != null && deviceData.get("tpLink2." + slotNo).charAt(0) == '1')
									event.gc.fillRectangle(144, 26, 19, 14);
								if (deviceData.get("fbLink2." + slotNo) != null && deviceData.get("fbLink2." + slotNo).charAt(0) == '1')
									event.gc.fillRectangle(179, 26, 19, 14);
							}
						} else if (btImg.equals("f1.jpg") || btImg.equals("f2.jpg") || btImg.equals("f3.jpg")) {
							/* module managment link */
							if (deviceData.get("tpLink1." + slotNo) != null && deviceData.get("tpLink1." + slotNo).equals("1")) {
								event.gc.fillRectangle(48, 21, 22, 13);
								event.gc.fillRectangle(53, 34, 11, 4);
							}
							/* Links */
							if (btImg.equals("f1.jpg")) {
								if (deviceData.get("fbLink1." + slotNo) != null && deviceData.get("fbLink1." + slotNo).equals("1"))
									event.gc.fillRectangle(92, 27, 13, 11);
								if (deviceData.get("fbLink2." + slotNo) != null && deviceData.get("fbLink2." + slotNo).equals("1"))
									event.gc.fillRectangle(185, 27, 13, 11);
							} else if (btImg.equals("f2.jpg")) {
								if (deviceData.get("fbLink1." + slotNo) != null && deviceData.get("fbLink1." + slotNo).equals("1"))
									event.gc.fillRectangle(91, 22, 21, 15);
								if (deviceData.get("fbLink2." + slotNo) != null && deviceData.get("fbLink2." + slotNo).equals("1"))
									event.gc.fillRectangle(184, 22, 21, 15);
							} else if (btImg.equals("f3.jpg")) {
								if (deviceData.get("fbLink1." + slotNo) != null && deviceData.get("fbLink1." + slotNo).equals("1"))
									event.gc.fillOval(82, 26, 12, 12);
								if (deviceData.get("fbLink2." + slotNo) != null && deviceData.get("fbLink2." + slotNo).equals("1"))
									event.gc.fillOval(174, 26, 12, 12);
							}
							/* Twisted Pair */
							if (deviceData.get("tpLink2." + slotNo) != null && deviceData.get("tpLink2." + slotNo).equals("1")) {
								event.gc.fillRectangle(140, 21, 22, 13);
								event.gc.fillRectangle(145, 34, 11, 4);
							}
						} else {
							// Twisted Pair (port 1)
							if (deviceData.get("tpLink1." + slotNo) != null && deviceData.get("tpLink1." + slotNo).equals("1")) {
								event.gc.fillRectangle(48, 21, 22, 13);
								event.gc.fillRectangle(53, 34, 11, 4);
							}
							// Fiber (port 1)
							if (deviceData.get("fbLink1." + slotNo) != null && deviceData.get("fbLink1." + slotNo).equals("1")) {
								event.gc.fillOval(82, 26, 12, 12);
								event.gc.fillOval(105, 26, 12, 12);
							}
							// Twisted Pair (port 2)
							if (deviceData.get("tpLink2." + slotNo) != null && deviceData.get("tpLink2." + slotNo).equals("1")) {
								event.gc.fillRectangle(140, 21, 22, 13);
								event.gc.fillRectangle(145, 34, 11, 4);
							}
							// Fiber (port 2)
							if (deviceData.get("fbLink2." + slotNo) != null && deviceData.get("fbLink2." + slotNo).equals("1")) {
								event.gc.fillOval(174, 26, 12, 12);
								event.gc.fillOval(198, 26, 12, 12);
							}
						}
					} else if (check == 3 && !btImg.equals("not_available.jpg")) {
						// Three ports draw link blocks only for t.jpg, and that layout reads no
						// tpLink2.
						if (btImg.equals("t.jpg")) {
							// Twisted Pair
							if (deviceData.get("tpLink1." + slotNo) != null && deviceData.get("tpLink1." + slotNo).equals("1")) {
								event.gc.fillRectangle(48, 21, 22, 13);
								event.gc.fillRectangle(53, 34, 11, 4);
							}
							// Fiber (port 1)
							if (deviceData.get("fbLink1." + slotNo) != null && deviceData.get("fbLink1." + slotNo).equals("1")) {
								event.gc.fillOval(82, 26, 12, 12);
								event.gc.fillOval(105, 26, 12, 12);
							}
							// Fiber (port 2)
							if (deviceData.get("fbLink2." + slotNo) != null && deviceData.get("fbLink2." + slotNo).equals("1")) {
								event.gc.fillOval(174, 26, 12, 12);
								event.gc.fillOval(198, 26, 12, 12);
							}
						}
					} else if (check == 1 && !btImg.equals("not_available.jpg")) {
						// One port draws a link block only for q2.jpg.
						if (btImg.equals("q2.jpg")) {
							if (deviceData.get("tpLink1." + slotNo) != null && deviceData.get("tpLink1." + slotNo).equals("1")) {
								event.gc.fillRectangle(102, 20, 22, 13);
								event.gc.fillRectangle(107, 33, 11, 4);
							}
						}
					}
					// Runs for every port count, after the link blocks; the 2x3 alarm LED uses the
					// same rule as on RL modules.
					if (schem.equals("2x3")) {
						/* module default powered and alive LED */
						event.gc.fillOval(49, 34, 7, 7);
						/* alarm LED */
						if (deviceData.get("tpLink1." + slotNo) == null || !deviceData.get("tpLink1." + slotNo).equals("1") || deviceData.get("fbLink1." + slotNo) == null
								|| !deviceData.get("fbLink1." + slotNo).equals("1"))
							event.gc.fillOval(49, 24, 7, 7);
						/* fiber links */
						if (deviceData.get("fbLink1." + slotNo) != null && deviceData.get("fbLink1." + slotNo).equals("1")) {
							event.gc.fillOval(59, 34, 7, 7);
							event.gc.fillOval(59, 24, 7, 7);
						}
						/* twisted pair link */
						if (deviceData.get("tpLink1." + slotNo) != null && deviceData.get("tpLink1." + slotNo).equals("1")) {
							event.gc.fillOval(69, 34, 7, 7);
							event.gc.fillOval(69, 24, 7, 7);
						}
					} else if (schem.equals("gsm")) {
						event.gc.fillOval(38, 34, 7, 7);
						event.gc.fillOval(38, 24, 7, 7);
					} else if (schem.equals("5Ps")) {
						/* no LEDs drawn for this schematic */
					} else if (schem.equals("3i2")) {
						event.gc.fillOval(34, 14, 7, 7); /* module default powered and alive LED */
						if (deviceData.get("tpLink1." + slotNo) != null && deviceData.get("tpLink1." + slotNo).equals("1"))
							event.gc.fillOval(34, 34, 7, 7); /* twisted pair LINK @ port 1 */
						if (deviceData.get("fbLink1." + slotNo) != null && deviceData.get("fbLink1." + slotNo).equals("1"))
							event.gc.fillOval(34, 24, 7, 7); /* fiber LINK @ fiber port 1 */
						if (deviceData.get("tpLink2." + slotNo) != null && deviceData.get("tpLink2." + slotNo).equals("1"))
							event.gc.fillOval(127, 33, 7, 7); /* twisted pair LINK @ port 2 */
						if (deviceData.get("fbLink2." + slotNo) != null && deviceData.get("fbLink2." + slotNo).equals("1"))
							event.gc.fillOval(127, 23, 7, 7); /* fiber LINK @ fiber port 2 */
					} else if (schem.equals("agent")) {
						// Unlike the RL layout, the agent schematic here always lights the alarm
						// LED as well.
						event.gc.fillOval(49, 34, 7, 7); /* module default powered and alive LED */
						event.gc.fillOval(59, 34, 7, 7); /* alarm LED */
					} else if (schem.equals("3x2")) {
						/* module default powered and alive LED */
						event.gc.fillOval(37, 32, 7, 7);
						/* alarm LED */
						if (deviceData.get("fbLink1." + slotNo) == null || !deviceData.get("fbLink1." + slotNo).equals("1") || deviceData.get("fbLink2." + slotNo) == null || !deviceData.get("fbLink2." + slotNo).equals("1"))
							event.gc.fillOval(47, 32, 7, 7);
						/* fiber link fP1 */
						if (deviceData.get("fbLink1." + slotNo) != null && deviceData.get("fbLink1." + slotNo).equals("1"))
							event.gc.fillOval(37, 22, 7, 7);
						/* fiber link fP2 */
						if (deviceData.get("fbLink2." + slotNo) != null && deviceData.get("fbLink2." + slotNo).equals("1"))
							event.gc.fillOval(47, 22, 7, 7);
						/* POW1 / POW2 */
						event.gc.fillOval(37, 12, 7, 7);
						event.gc.fillOval(47, 12, 7, 7);
					} else if (schem.equals("2i1")) {
						/* module default powered and alive LED */
						event.gc.fillOval(51, 34, 7, 7);
						/* fiber link fP1 */
						if (deviceData.get("fbLink1." + slotNo) != null && deviceData.get("fbLink1." + slotNo).equals("1"))
							event.gc.fillOval(51, 24, 7, 7);
						/* fiber link fP2 */
						if (deviceData.get("fbLink2." + slotNo) != null && deviceData.get("fbLink2." + slotNo).equals("1"))
							event.gc.fillOval(61, 24, 7, 7);
					} else if (schem.equals("2x2")) {
						/* module default powered and alive LED + alarm LED */
						event.gc.fillOval(51, 34, 7, 7);
						event.gc.fillOval(51, 24, 7, 7);
						/* fiber link fP1 */
						if (deviceData.get("fbLink1." + slotNo) != null && deviceData.get("fbLink1." + slotNo).equals("1"))
							event.gc.fillOval(61, 34, 7, 7);
						/* fiber link fP2 */
						if (deviceData.get("fbLink2." + slotNo) != null && deviceData.get("fbLink2." + slotNo).equals("1"))
							event.gc.fillOval(61, 24, 7, 7);
					} else if (schem.equals("2d")) {
						/* module default powered and alive LED */
						event.gc.fillOval(33, 32, 7, 7);
						/* module alarm LED */
						if (deviceData.get("moduleAlarm." + slotNo) != null && deviceData.get("moduleAlarm." + slotNo).equals("1"))
							event.gc.fillOval(33, 22, 7, 7);
						/* TP and FB link LEDs */
						if (deviceData.get("tpLink1." + slotNo) != null && deviceData.get("tpLink1." + slotNo).charAt(0) == '1')
							event.gc.fillOval(90, 11, 7, 7);
						if (deviceData.get("fbLink1." + slotNo) != null && deviceData.get("fbLink1." + slotNo).charAt(0) == '1')
							event.gc.fillOval(126, 11, 7, 7);
						if (deviceData.get("tpLink2." + slotNo) != null && deviceData.get("tpLink2." + slotNo).charAt(0) == '1')
							event.gc.fillOval(161, 11, 7, 7);
						if (deviceData.get("fbLink2." + slotNo) != null && deviceData.get("fbLink2." + slotNo).charAt(0) == '1')
							event.gc.fillOval(196, 11, 7, 7);

						/* find the OCB ports of this slot */
						ArrayList<Integer> index = new ArrayList<Integer>();
						// Same scan as the RL listener: four OCB entries per unit of deviceType,
						// kept in ascending key order so that list position picks the LED.
						for (int i = 1; i <= (4 * deviceType); i++) {
							if (deviceData.get("ocbPortSlotId." + i) != null && deviceData.get("ocbPortSlotId." + i).equals(slotNo + ""))
								index.add(i);
						}
						/* draw the OCB LEDs of the found ports */
						for (int i = 0; i < index.size(); i++) {
							if (deviceData.get("ocbPortModule." + index.get(i)) != null && deviceData.get("ocbPortModule." + index.get(i)).equals("1")) {
								if (i == 0) // OCB LED 1
									event.gc.fillOval(80, 11, 7, 7);
								else if (i == 1) // OCB LED 2
									event.gc.fillOval(116, 11, 7, 7);
								else if (i == 2) // OCB LED 3
									event.gc.fillOval(151, 11, 7, 7);
								else if (i == 3) // OCB LED 4
									event.gc.fillOval(186, 11, 7, 7);
								// Only reached when ocbPortModule is "1"; the extra LED lights
								// when ocbPortTxDep is "0".
								if (deviceData.get("ocbPortTxDep." + index.get(i)) != null && deviceData.get("ocbPortTxDep." + index.get(i)).equals("0")) {
									if (i == 0)
										event.gc.fillOval(70, 11, 7, 7); // OCB LED 1
									else if (i == 1)
										event.gc.fillOval(106, 11, 7, 7); // OCB LED 2
									else if (i == 2)
										event.gc.fillOval(141, 11, 7, 7); // OCB LED 3
									else if (i == 3)
										event.gc.fillOval(176, 11, 7, 7); // OCB LED 4
								}
							}
						}
					}
				}
			});
		}
	}
}
