/*
 * Renders TeraMile units from the device's nested LMMP data, which is keyed by node, then unit,
 * then slot, then message id. displayVisualisation stores the device and ids in fields and chooses
 * a view. When both ids are set, systemVisualisation paints a shelf picture from a background,
 * per-slot module images and power supplies onto one off-screen image, and maps clicks on slot
 * areas to tree selections. Otherwise stackOverwiev builds one table per matching unit, with LED
 * colours and detail links. drawImage paints the same picture into a caller's composite without
 * click handling, and every image goes through loadImage's per-instance cache, which dispose
 * listeners empty.
 */
package com.selvevio.device.teraMileChassis;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.device.xmlG6Switches.utilities.XmlHandler;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceList.DevicesList;
import com.selvevio.deviceOperationLogic.DeviceTypeAndStatus;
import com.selvevio.gui.DevicesGuiTree;
import com.selvevio.gui.GuiApplicationMain;
import com.selvevio.gui.GuiDisplay;
import com.selvevio.gui.MsgBox;
import com.selvevio.lmmpProcessor.Lmmp;
import com.selvevio.lmmpProcessor.LmmpMsg;
import com.selvevio.lmmpProcessor.LmmpProcessor;
import com.selvevio.log.NmpLogManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * Holds the last device and node/unit ids shown, plus a cache of loaded images, so one instance
 * serves one visualisation at a time; -1 in either id field means that id is unset.
 */
public class TeraMileSystemVisualisation {
    /**
     * Set only by displayVisualisation; the slot-click handler in systemVisualisation reads nodeId
     * and rackId from these fields when the click happens, so a later display call on the same
     * instance changes which unit a click selects.
     */
    private DeviceObject device = null;
    private int nodeId = -1;
    private int rackId = -1;
	
	/**
	 * Entry point that ignores null and non-LMMP devices without changing any field. For an LMMP
	 * device it stores the arguments first, because systemVisualisation re-reads the subtype
	 * through the fields. With both ids set it draws that one unit, but only if data exists for
	 * it. With either id at -1 it shows the table overview filtered by the other id: nodeId 2 with
	 * rackId -1 lists every unit of node 2, and both at -1 list every unit.
	 */
	public void displayVisualisation(DeviceObject device, int nodeId, int rackId, Composite deviceVisualisation) {
		if (device!=null && device.getDeviceType()==DeviceTypeAndStatus.LMMP_DEVICE) {
            this.device = device;
            this.nodeId = nodeId;
            this.rackId = rackId;
			if (nodeId!=-1 && rackId!=-1) {
				HashMap<Integer,HashMap<Integer,HashMap<Integer,HashMap<Integer,LmmpMsg>>>> deviceData = device.getTeraMileDeviceData();
				// A missing node or unit silently leaves the composite empty rather than falling
				// back to the overview.
				if (deviceData!=null && deviceData.containsKey(nodeId) && deviceData.get(nodeId)!=null) {
					HashMap<Integer,HashMap<Integer,LmmpMsg>> rackData = deviceData.get(nodeId).get(rackId);
					if (rackData!=null) {
						// The subtype is passed as shelfType, but the layout choice inside
						// systemVisualisation comes from a fresh subtype lookup with the stored
						// fields.
						systemVisualisation(this.device, rackData, device.getLmmpDeviceUnitSubtype(nodeId, rackId), deviceVisualisation);
					}
				}
			}
			else {
				stackOverwiev(device, nodeId, rackId, deviceVisualisation);
			}
		}
	}
	
	/**
	 * Builds a two-column grid of white panels, one per node/unit pair that passes the id filter,
	 * each with a caption and a table of slots. Keys are sorted at every level, so panels and rows
	 * appear in ascending node, unit and slot order.
	 */
	private void stackOverwiev(DeviceObject device, int nodeId, int rackId, Composite deviceVisualisation) {
		HashMap<Integer,HashMap<Integer,HashMap<Integer,HashMap<Integer,LmmpMsg>>>> deviceData = device.getTeraMileDeviceData();
		if (deviceData!=null) {
			// Replaces any layout the container already had, so it must not be shared with a
			// FormLayout-based view at the same time.
			deviceVisualisation.setLayout(new GridLayout(2, false));
			// The key sets are copied to Object arrays and sorted in natural Integer order,
			// because HashMap iteration order is unspecified.
			Object[] nodesSet = deviceData.keySet().toArray();
			Arrays.sort(nodesSet);
			for (Object node : nodesSet) {
				// -1 acts as a wildcard; otherwise only the node equal to nodeId passes, and the
				// unboxing cast relies on every key being an Integer.
				if ((nodeId==-1 || nodeId==(Integer)node) && deviceData.containsKey(node) && deviceData.get(node)!=null) {
					Object[] racksSet = deviceData.get(node).keySet().toArray();
					Arrays.sort(racksSet);
					for (Object rack : racksSet) {
						if (rackId==-1 || rackId==(Integer)rack) {
                            // Final copies are needed because the link listener created below
                            // captures them and runs later.
                            final int nodeIdFin = (Integer)node;
                            final int rackIdFin = (Integer)rack;
							Composite rackComposite = new Composite(deviceVisualisation, SWT.NONE);
							rackComposite.setBackground(deviceVisualisation.getDisplay().getSystemColor(SWT.COLOR_WHITE));
							rackComposite.setLayoutData(new GridData(GridData.CENTER, SWT.FILL, false, false));
							rackComposite.setLayout(new RowLayout(SWT.VERTICAL));
							Label nodeLabel = new Label(rackComposite, SWT.NONE);
							nodeLabel.setBackground(deviceVisualisation.getDisplay().getSystemColor(SWT.COLOR_WHITE));
							nodeLabel.setForeground(deviceVisualisation.getDisplay().getSystemColor(SWT.COLOR_BLUE));
							// Caption text comes from the application's resource bundle, for
							// example the bundle's "node" text, then " 3, ", then the "unit" text
							// and " 1" for node 3, unit 1.
							nodeLabel.setText(ApplicationLogic.getApplicationLogicInstance().bundle.getString("node")+" "+nodeIdFin+", "+ApplicationLogic.getApplicationLogicInstance().bundle.getString("unit")+" "+rackIdFin);
							Table modulesTable = new Table(rackComposite, SWT.BORDER | SWT.HIDE_SELECTION);
							modulesTable.setHeaderVisible(true);
							modulesTable.setLinesVisible(true);
							modulesTable.setBackground(deviceVisualisation.getDisplay().getSystemColor(SWT.COLOR_WHITE));
							// Column 5 is centred to hold the link editor; the other columns are
							// left-aligned and none can be resized.
							String[] columns = {"Slot","Module","SYS","ERR","TST","Detailed View"};
							for (int i=0; i<columns.length; i++) {
								TableColumn tc = new TableColumn(modulesTable, (i==columns.length-1) ? SWT.CENTER : SWT.LEFT);
								tc.setResizable(false);
								tc.setText(columns[i]);
							}
							// Unit data maps slot number to a map of message id to message.
							HashMap<Integer,HashMap<Integer,LmmpMsg>> rackData = deviceData.get(node).get(rack);
							if (rackData!=null) {
								Object[] slotsSet = rackData.keySet().toArray();
								Arrays.sort(slotsSet);
								for (Object slotId : slotsSet) {
                                    final int slotIdFin = (Integer)slotId;
                                    HashMap<Integer,LmmpMsg> slotData = rackData.get(slotId);
                                    // Only slots whose message map contains key -1 get a row;
                                    // slots without it are skipped entirely.
                                    if (slotData.containsKey(-1)) {
                                        // Defaults used when message 26 is absent: the row then
                                        // shows "unknown" in columns 1 to 4 and "N/A" for the
                                        // detailed view, with no colour and no link.
                                        String[] slotInfo = {slotId.toString(),"unknown","unknown","unknown","unknown","N/A"};
                                        TableItem slotItem = new TableItem(modulesTable, SWT.NONE);
                                        if (slotData!=null && slotData.containsKey(26)) {}
                                        // message 26 carries the module type and the LED states
                                        LmmpMsg ledMsg = slotData.get(26);
                                        // Without message 26 the defaults above stay, and no link
                                        // is created.
                                        if (ledMsg!=null) {
                                            slotInfo[1] = Lmmp.resolveModuleName(ledMsg.getBit8At(1),true);
                                            // The LED byte drives the cell colours; the text of
                                            // these cells is blanked, so state shows only through
                                            // background colour.
                                            int ledStatus = ledMsg.getBit8At(3);
                                            // Bit 0x01 colours SYS green. For example, ledStatus
                                            // 0x05 gives a green SYS cell, an uncoloured ERR cell
                                            // and a yellow TST cell.
                                            if ((ledStatus&0x01)!=0) {
                                                slotInfo[2] = "";
                                                slotItem.setBackground(2, GuiApplicationMain.cPastelLightGreen);
                                            }
                                            else slotInfo[2] = "";
                                            // Bit 0x08 takes precedence over 0x02, so ledStatus
                                            // 0x0A makes ERR grey rather than red.
                                            if ((ledStatus&0x08)!=0) {
                                                slotInfo[3] = "";
                                                slotItem.setBackground(3, slotItem.getDisplay().getSystemColor(SWT.COLOR_GRAY));
                                            }
                                            else if ((ledStatus&0x02)!=0) {
                                                slotInfo[3] = "";
                                                slotItem.setBackground(3, GuiApplicationMain.cPastelLightRed);
                                            }
                                            else slotInfo[3] = "";
                                            // The same 0x08 bit also greys TST before 0x04 is
                                            // checked, so 0x0C gives grey in both ERR and TST.
                                            if ((ledStatus&0x08)!=0) {
                                                slotInfo[4] = "";
                                                slotItem.setBackground(4, slotItem.getDisplay().getSystemColor(SWT.COLOR_GRAY));
                                            }
                                            else if ((ledStatus&0x04)!=0) {
                                                slotInfo[4] = "";
                                                slotItem.setBackground(4, slotItem.getDisplay().getSystemColor(SWT.COLOR_YELLOW));
                                            }
                                            else slotInfo[4] = "";
                                            // A module type read as 3 gets no link, and its
                                            // column-5 text stays "N/A".
                                            if (ledMsg.getBit8At(1)!=3) {
                                                slotInfo[5] = "";
                                                // The link is placed over cell 5 of this row by a
                                                // TableEditor rather than as cell text, because a
                                                // table cell cannot host a widget itself.
                                                TableEditor editor = new TableEditor(modulesTable);
                                                Link link = new Link(modulesTable, SWT.NONE);
                                                link.setText("<a>"+ApplicationLogic.getApplicationLogicInstance().bundle.getString("main.menu.view")+"</a>");
                                                link.pack();
                                                link.addSelectionListener(new SelectionAdapter() {
                                                    public void widgetSelected(SelectionEvent e) {
                                                        // A link click selects the slot in the device tree
                                                        // only when an LMMP processor exists for the device.
                                                        LmmpProcessor lmmpProcessor = Lmmp.lmmpInstance().getLmmpProcessor(device);
                                                        if (lmmpProcessor != null) {
                                                            DevicesGuiTree.getDevicesTreeInstance().selectTreeNode(device, nodeIdFin, rackIdFin, slotIdFin);
                                                        }
                                                        else if (DevicesList.getDevicesListInstance().containsDevice(device.getDeviceAddress())) {
                                                            MsgBox.displayBox(deviceVisualisation.getShell(), SWT.ICON_ERROR | SWT.OK, ApplicationLogic.getApplicationLogicInstance().bundle.getString("global.error"), "TCP/IP connection with device not possible!");
                                                        }
                                                    }
                                                });
                                                // The editor is sized from the packed link, so pack
                                                // must come before reading its size.
                                                editor.minimumWidth = link.getSize().x;
                                                editor.horizontalAlignment = SWT.CENTER;
                                                editor.setEditor(link, slotItem, 5);
                                            }
                                        }
                                        // Text is set after the colour checks so the blanked LED
                                        // strings replace the "unknown" defaults on the same row.
                                        slotItem.setText(slotInfo);
                                    }
								}
							}
							// Columns 2 to 4 (SYS, ERR, TST) get a fixed 35-pixel width for the
							// coloured LED cells; the others are packed to their content.
							for (int columnNo=0; columnNo<modulesTable.getColumnCount(); columnNo++) {
								if (columnNo>=2 && columnNo<=4) modulesTable.getColumn(columnNo).setWidth(35);
								else modulesTable.getColumn(columnNo).pack();
							}
							// Packing the table lets the vertical RowLayout size the panel to the
							// whole table.
							modulesTable.pack();
						}
					}
				}
			}
		}
	}

	/**
	 * Composes one image for the unit: background, an SE1 image at the first slot position for
	 * subtype 82, a module image per slot, then power supplies. It then fills moduleRectangles
	 * with each slot's drawn bounds, keyed by slot number minus one, for click hit-testing.
	 * Nothing is drawn unless the subtype is 82 or 83, because only those set the background,
	 * positions and y coordinate.
	 */
	private void systemVisualisation(DeviceObject device, HashMap<Integer,HashMap<Integer,LmmpMsg>> rackData, int shelfType, Composite deviceVisualisation) {
		HashMap<Integer,Rectangle> moduleRectangles = new HashMap<Integer, Rectangle>();
		HashMap<Integer,String> moduleNames = new HashMap<Integer, String>();
		// One-element array whose default false marks vertical modules; only subtype 83 sets it to
		// true, which adds "_h" to image names.
		boolean[] horizontalModules = null;
		String bgImage = null;
		int[] moduleXposition = null;
		int[] powerSupplyXposition = null;
		int moduleYposition = -1;
		// subtype 82: 4 HU shelf with twelve vertical slots and two power supplies
		if (device.getLmmpDeviceUnitSubtype(nodeId, rackId) == 82) {
			// Subtype 82 slot positions are 53 pixels apart, from x 66 to 649, with both power
			// supplies further right at 702 and 787.
			horizontalModules = new boolean[1];
			bgImage = "shelf4HU.png";
			
			moduleXposition = new int[12];
			
			moduleXposition[0] = 66;
			moduleXposition[1] = 119;
			moduleXposition[2] = 172;
			moduleXposition[3] = 225;
			moduleXposition[4] = 278;
			moduleXposition[5] = 331;
			
			moduleXposition[6] = 384;
			moduleXposition[7] = 437;
			moduleXposition[8] = 490;
			moduleXposition[9] = 543;
			moduleXposition[10] = 596;
			moduleXposition[11] = 649;
			
			
			powerSupplyXposition = new int[2];
			powerSupplyXposition[0] = 702;
			powerSupplyXposition[1] = 787;
			
			
			moduleYposition = 54;
		}
		// subtype 83: 1 HU shelf with three horizontal slots
		else if (device.getLmmpDeviceUnitSubtype(nodeId, rackId) == 83) {
			horizontalModules = new boolean[1];
			horizontalModules[0] = true;
			bgImage = "shelf1HU.png";
			moduleXposition = new int[3];
			moduleXposition[0] = 64;
			
			moduleXposition[1] = 338;
			moduleXposition[2] = 612;
			
			moduleYposition = 35;
		}
		// All three values are set together by a recognised subtype, so this check is false only
		// for other subtypes.
		if (bgImage!= null && moduleXposition!=null && moduleYposition!=-1) {
			// Zero margins keep the composed image flush with the container's top-left corner.
			FormLayout deviceLayout = new FormLayout();
			deviceLayout.marginHeight = 0;
			deviceLayout.marginWidth = 0;
			FormData moduleLayoutData = new FormData();
			moduleLayoutData.top = new FormAttachment(0,0);
			moduleLayoutData.left = new FormAttachment(0,0);
	    	final Composite module = new Composite(deviceVisualisation, SWT.NONE);
			// A missing background falls back to a 100 by 100 canvas, and the layout data uses the
			// same size.
			Image bgImg = loadImage(bgImage);
	    	moduleLayoutData.bottom = new FormAttachment(0,bgImg!=null ? bgImg.getImageData().height : 100);
	    	moduleLayoutData.width = bgImg!=null ? bgImg.getImageData().width : 100;
			// Drawing goes to this off-screen image, which is then set as the composite's
			// background; it is owned here and disposed by the dispose listener below.
			final Image deviceImage = new Image(module.getDisplay(), bgImg!=null ? bgImg.getImageData().width : 100, bgImg!=null ? bgImg.getImageData().height : 100);
			GC gc = new GC(deviceImage);
			if (bgImg!=null) gc.drawImage(bgImg, 0, 0);
			// For subtype 82 the SE1 image is drawn at the first slot position before the loop, so
			// a module image for slot 1 is drawn over it.
			if (device.getLmmpDeviceUnitSubtype(nodeId, rackId) == 82) {
				String imageKey = "SE1.png";
				Image moduleImage = loadImage(imageKey);
				if (moduleImage!=null) gc.drawImage(moduleImage, moduleXposition[0], moduleYposition);
			}
			// Slots are numbered from 1, while positions and the map keys of moduleRectangles use
			// i-1.
			for (int i=1; i<=moduleXposition.length; i++) {
				String imageKey = null;
				// Slots present in the LMMP data are resolved first; XML frames are consulted only
				// when the device reports UDP frame "Y" and has the needed XML frames.
				if (rackData.containsKey(i) && rackData.get(i)!=null) {
					HashMap<Integer,LmmpMsg> slotData = rackData.get(i);			
					// Requires both message 26 and the -1 marker; the module type is byte 1 of
					// message 26.
					if (slotData.containsKey(26) && slotData.containsKey(-1)) {
						int moduleType = slotData.get(26).getBit8At(1);
						// For type 3 the configured module id from the msp1000_config XML at index
						// i-1 replaces the type; if that value does not parse, the message value
						// stays and the exception only goes to the debug log.
						if (moduleType==3 && device.checkDeviceUdpDataFrame("Y") && device.checkDeviceXmlDataFrame("msp1000_config")) {
							try {
							String moduleId = XmlHandler.getXmlHandlerInstance().getValueIndexed_stax(device, "msp1000_config", XmlHandler.xpath_config_msp1000_slot_config_module , i-1);
							moduleType = Integer.parseInt(moduleId);
							}
							catch (Exception e) {
                                NmpLogManager.getLogManager().debugLog(e);
                            }
						}
						// Module name plus optional "_h" plus ".png"; a null name gives a null
						// key.
						imageKey = getModuleImage(moduleType, horizontalModules[0]);
					}
					else if (device.checkDeviceUdpDataFrame("Y") && device.checkDeviceXmlDataFrame("msp1000_config")
							&& !XmlHandler.getXmlHandlerInstance().getValueIndexed_stax(device, "msp1000_config", XmlHandler.xpath_config_msp1000_slot_config_module , i-1).equals("")
							&& device.checkDeviceXmlDataFrame("msp1000_status")
							&& !XmlHandler.getXmlHandlerInstance().getValueIndexed_stax(device, "msp1000_status", XmlHandler.xpath_status_msp1000_module_inventory_type , i-1).equals("0")) {
						// Reached only when the config value is non-empty and the inventory type
						// is not "0"; a parse failure leaves the key null, so nothing is drawn for
						// this slot.
						try {
							String moduleId = XmlHandler.getXmlHandlerInstance().getValueIndexed_stax(device, "msp1000_config", XmlHandler.xpath_config_msp1000_slot_config_module , i-1);
							int moduleType = Integer.parseInt(moduleId);
							imageKey = getModuleImage(moduleType, horizontalModules[0]);
						}
						catch (Exception e) {
						}
					}
					else {
						// A slot that exists in the data but matches no rule gets the generic
						// image, for example "unknown_h.png" on subtype 83.
						imageKey = "unknown"+(horizontalModules[0]==true ? "_h" : "")+".png";
					}
				}
				else if (device.checkDeviceUdpDataFrame("Y") && device.checkDeviceXmlDataFrame("msp1000_config")) {
					// For slots absent from the LMMP data, an image is drawn only when the XML
					// config names a module and the status frame lists an inventory type other
					// than "0"; otherwise the background shows through.
					if (!XmlHandler.getXmlHandlerInstance().getValueIndexed_stax(device, "msp1000_config", XmlHandler.xpath_config_msp1000_slot_config_module , i-1).equals("")) {
						if (device.checkDeviceXmlDataFrame("msp1000_status")) {
							if (!XmlHandler.getXmlHandlerInstance().getValueIndexed_stax(device, "msp1000_status", XmlHandler.xpath_status_msp1000_module_inventory_type , i-1).equals("0")) {			
								try {
									String moduleId = XmlHandler.getXmlHandlerInstance().getValueIndexed_stax(device, "msp1000_config", XmlHandler.xpath_config_msp1000_slot_config_module , i-1);
									int moduleType = Integer.parseInt(moduleId);
									imageKey = getModuleImage(moduleType, horizontalModules[0]);
								}
								catch (Exception e) {
								}
							}
						}
					}
				}
				// loadImage returns null for a missing resource, and such slots get neither
				// drawing nor a click rectangle.
				Image moduleImage = loadImage(imageKey);
				if (moduleImage!=null) {
					gc.drawImage(moduleImage, moduleXposition[i-1], moduleYposition);
					// The click area is the image's own size at its drawn position, so a slot with
					// no image cannot be clicked.
					final Rectangle moduleRectangle = new Rectangle(moduleXposition[i-1],moduleYposition,moduleImage.getImageData().width,moduleImage.getImageData().height);
					moduleRectangles.put(i-1, moduleRectangle);
					moduleNames.put(i-1, imageKey);
				}
			}
			// With UDP frame "Y", each power supply is drawn only when its hardware status is not
			// "6"; without it both are always drawn.
			if (device.getLmmpDeviceUnitSubtype(nodeId, rackId) == 82) {
				if (device.checkDeviceUdpDataFrame("Y")) {
					if (!XmlHandler.getXmlHandlerInstance().getValue_stax(device,"hardware_status", XmlHandler.xpath_status_hardware_power_supply_1_status).equals("6")) {	
						String imageKey = "PX2.png";
						Image moduleImage = loadImage(imageKey);
						if (moduleImage!=null) gc.drawImage(moduleImage, powerSupplyXposition[0], moduleYposition);
					}
					if (!XmlHandler.getXmlHandlerInstance().getValue_stax(device,"hardware_status", XmlHandler.xpath_status_hardware_power_supply_2_status).equals("6")) {	
						String imageKey = "PX2.png";
						Image moduleImage = loadImage(imageKey);
						if (moduleImage!=null) gc.drawImage(moduleImage, powerSupplyXposition[1], moduleYposition);
					}
				}
				else {
					String imageKey = "PX2.png";
					Image moduleImage = loadImage(imageKey);
					if (moduleImage!=null) {
						gc.drawImage(moduleImage, powerSupplyXposition[0], moduleYposition);
						gc.drawImage(moduleImage, powerSupplyXposition[1], moduleYposition);
					}
				}
			}
			
			// A hit test walks the rectangles in map order and stops at the first one containing
			// the point. For example, if the image at index 1 starts at x 119 and is wider than 11
			// pixels, a click at (130, 60) selects slot 2 in the tree.
			module.addMouseListener(new MouseAdapter() {
				public void mouseDown(MouseEvent e) {
					Point selection = new Point(e.x, e.y);
					for (Object slotNo : moduleRectangles.keySet().toArray()) {
						Rectangle rect = moduleRectangles.get(slotNo);
						if (rect.contains(selection)) {
							// The ids are read from the instance fields at click time, so this
							// depends on displayVisualisation having set them.
							if (TeraMileSystemVisualisation.this.nodeId!=-1 && TeraMileSystemVisualisation.this.rackId!=-1
									&& device!=null) {
								DevicesGuiTree.getDevicesTreeInstance().selectTreeNode(device, TeraMileSystemVisualisation.this.nodeId, TeraMileSystemVisualisation.this.rackId , ((Integer) slotNo)+1);
							} 
							break;
						}
					}
				}
			});			
			// Layout data and layout must be set before layout() so the composite gets the image
			// size.
			module.setLayoutData(moduleLayoutData);
			deviceVisualisation.setLayout(deviceLayout);
			deviceVisualisation.layout();
			// Stores 0 under key "moduleNo" on the composite.
			module.setData("moduleNo",0);
			// Resolves each slot's image key again by the same rules as the drawing pass, without
			// drawing, and records the bounds and key of every image found into the same maps.
			for (int i=1; i<=moduleXposition.length; i++) {
				String imageKey = null;
				if (rackData.containsKey(i) && rackData.get(i)!=null) {
					HashMap<Integer,LmmpMsg> slotData = rackData.get(i);
					
					if (slotData.containsKey(26) && slotData.containsKey(-1)) {
						int moduleType = slotData.get(26).getBit8At(1);
						if (moduleType==3 && device.checkDeviceUdpDataFrame("Y") && device.checkDeviceXmlDataFrame("msp1000_config")) {
							try {
							String moduleId = XmlHandler.getXmlHandlerInstance().getValueIndexed_stax(device, "msp1000_config", XmlHandler.xpath_config_msp1000_slot_config_module , i-1);
							moduleType = Integer.parseInt(moduleId);
							}
							catch (Exception e) {
							}
						}
						imageKey = getModuleImage(moduleType, horizontalModules[0]);
					}
					else if (device.checkDeviceUdpDataFrame("Y") && device.checkDeviceXmlDataFrame("msp1000_config")
							&& !XmlHandler.getXmlHandlerInstance().getValueIndexed_stax(device, "msp1000_config", XmlHandler.xpath_config_msp1000_slot_config_module , i-1).equals("")
							&& device.checkDeviceXmlDataFrame("msp1000_status")
							&& !XmlHandler.getXmlHandlerInstance().getValueIndexed_stax(device, "msp1000_status", XmlHandler.xpath_status_msp1000_module_inventory_type , i-1).equals("0")) {
						try {
							String moduleId = XmlHandler.getXmlHandlerInstance().getValueIndexed_stax(device, "msp1000_config", XmlHandler.xpath_config_msp1000_slot_config_module , i-1);
							int moduleType = Integer.parseInt(moduleId);
							imageKey = getModuleImage(moduleType, horizontalModules[0]);
						}
						catch (Exception e) {
						}
					}
					else {
						imageKey = "unknown"+(horizontalModules[0]==true ? "_h" : "")+".png";
					}
				}
				else if (device.checkDeviceUdpDataFrame("Y") && device.checkDeviceXmlDataFrame("msp1000_config")) {
					if (!XmlHandler.getXmlHandlerInstance().getValueIndexed_stax(device, "msp1000_config", XmlHandler.xpath_config_msp1000_slot_config_module , i-1).equals("")) {
						if (device.checkDeviceXmlDataFrame("msp1000_status")) {
							if (!XmlHandler.getXmlHandlerInstance().getValueIndexed_stax(device, "msp1000_status", XmlHandler.xpath_status_msp1000_module_inventory_type , i-1).equals("0")) {			
								try {
									String moduleId = XmlHandler.getXmlHandlerInstance().getValueIndexed_stax(device, "msp1000_config", XmlHandler.xpath_config_msp1000_slot_config_module , i-1);
									int moduleType = Integer.parseInt(moduleId);
									imageKey = getModuleImage(moduleType, horizontalModules[0]);
								}
								catch (Exception e) {
								}
							}
						}
					}
				}
				Image moduleImage = loadImage(imageKey);
				if (moduleImage!=null) {
					final Rectangle moduleRectangle = new Rectangle(moduleXposition[i-1],moduleYposition,moduleImage.getImageData().width,moduleImage.getImageData().height);
					moduleRectangles.put(i-1, moduleRectangle);
					moduleNames.put(i-1, imageKey);
				}
			}
			// The slot bounds and image keys are exposed on the container under these keys.
			deviceVisualisation.setData("moduleBounds",moduleRectangles);
			deviceVisualisation.setData("moduleNames",moduleNames);
			gc.dispose();
			// The GC is disposed before the image is used as a background, so drawing is finished
			// first.
			module.setBackgroundImage(deviceImage);
			
			// Disposing the composite frees every cached image and the composed image, and nulls
			// the cache so the next loadImage starts a new one.
			module.addDisposeListener(new DisposeListener() {
				public void widgetDisposed(DisposeEvent e) {
					if (imgRegistry!=null) {
						for (Object key : imgRegistry.keySet().toArray()) {
							if (imgRegistry.get(key)!=null) imgRegistry.get(key).dispose();
						}
						imgRegistry.clear();
						imgRegistry = null;
					}
					if (deviceImage!=null) deviceImage.dispose();
				}
			});
		}
	}
	
	/**
	 * Paints the same shelf picture as systemVisualisation into a composite supplied by the
	 * caller, adjusting the caller's FormData to the background size. It looks up the unit data
	 * itself from nodeId and rackId but records no click rectangles or names and adds no mouse
	 * listener. The dispose listener is added even when the subtype is neither 82 nor 83, in which
	 * case it finds no composed image.
	 */
	public void drawImage(DeviceObject device, Composite module, FormData moduleLayoutData, int nodeId, int rackId) {
		boolean[] horizontalModules = null;
		String bgImage = null;
		int[] moduleXposition = null;
		int[] powerSupplyXposition = null;
		int moduleYposition = -1;
		if (device.getLmmpDeviceUnitSubtype(nodeId, rackId) == 82) {
			horizontalModules = new boolean[1];
			bgImage = "shelf4HU.png";
			
			moduleXposition = new int[12];
			
			moduleXposition[0] = 66;
			moduleXposition[1] = 119;
			moduleXposition[2] = 172;
			moduleXposition[3] = 225;
			moduleXposition[4] = 278;
			moduleXposition[5] = 331;
			
			moduleXposition[6] = 384;
			moduleXposition[7] = 437;
			moduleXposition[8] = 490;
			moduleXposition[9] = 543;
			moduleXposition[10] = 596;
			moduleXposition[11] = 649;
			
			
			powerSupplyXposition = new int[2];
			powerSupplyXposition[0] = 702;
			powerSupplyXposition[1] = 787;
			
			
			moduleYposition = 54;
		}
		else if (device.getLmmpDeviceUnitSubtype(nodeId, rackId) == 83) {
			horizontalModules = new boolean[1];
			horizontalModules[0] = true;
			bgImage = "shelf1HU.png";
			moduleXposition = new int[3];
			moduleXposition[0] = 64;
			
			moduleXposition[1]= 338;
			moduleXposition[2] = 612;
			
			moduleYposition = 35;
		}
		// One-element array so the anonymous dispose listener can read an image assigned after the
		// listener's code is written; it stays null when no layout matched.
		final Image[] deviceImage = new Image[1];
		// Only the caller's FormData bottom and width are changed; attaching it and laying out are
		// left to the caller.
		if (bgImage!= null && moduleXposition!=null && moduleYposition!=-1) {
			Image bgImg = loadImage(bgImage);
	    	moduleLayoutData.bottom = new FormAttachment(0,bgImg!=null ? bgImg.getImageData().height : 100);
	    	moduleLayoutData.width = bgImg!=null ? bgImg.getImageData().width : 100;
			deviceImage[0] = new Image(module.getDisplay(), bgImg!=null ? bgImg.getImageData().width : 100, bgImg!=null ? bgImg.getImageData().height : 100);
			GC gc = new GC(deviceImage[0]);
			if (bgImg!=null) gc.drawImage(bgImg, 0, 0);
			if (device.getLmmpDeviceUnitSubtype(nodeId, rackId) == 82) {
				String imageKey = "SE1.png";
				Image moduleImage = loadImage(imageKey);
				if (moduleImage!=null) gc.drawImage(moduleImage, moduleXposition[0], moduleYposition);
			}
			// Without data for this node no slot images are drawn, but the background, SE1 and
			// power supplies still are.
			HashMap<Integer,HashMap<Integer,HashMap<Integer,HashMap<Integer,LmmpMsg>>>> deviceData = device.getTeraMileDeviceData();
			if (deviceData!=null && deviceData.containsKey(nodeId) && deviceData.get(nodeId)!=null) {
				HashMap<Integer,HashMap<Integer,LmmpMsg>> rackData = deviceData.get(nodeId).get(rackId);
				for (int i=1; i<=moduleXposition.length; i++) {
					String imageKey = null;
					// Unlike systemVisualisation, unit data may be null here; every slot then
					// takes the XML-only route.
					if (rackData!=null && rackData.containsKey(i) && rackData.get(i)!=null) {
						HashMap<Integer,LmmpMsg> slotData = rackData.get(i);
						
						if (slotData.containsKey(26) && slotData.containsKey(-1)) {
							int moduleType = slotData.get(26).getBit8At(1);
							if (moduleType==3 && device.checkDeviceUdpDataFrame("Y") && device.checkDeviceXmlDataFrame("msp1000_config")) {
								try {
								String moduleId = XmlHandler.getXmlHandlerInstance().getValueIndexed_stax(device, "msp1000_config", XmlHandler.xpath_config_msp1000_slot_config_module , i-1);
								moduleType = Integer.parseInt(moduleId);
								}
								catch (Exception e) {
								}
							}
							imageKey = getModuleImage(moduleType, horizontalModules[0]);
						}
						else if (device.checkDeviceUdpDataFrame("Y") && device.checkDeviceXmlDataFrame("msp1000_config")
								&& !XmlHandler.getXmlHandlerInstance().getValueIndexed_stax(device, "msp1000_config", XmlHandler.xpath_config_msp1000_slot_config_module , i-1).equals("")
								&& device.checkDeviceXmlDataFrame("msp1000_status")
								&& !XmlHandler.getXmlHandlerInstance().getValueIndexed_stax(device, "msp1000_status", XmlHandler.xpath_status_msp1000_module_inventory_type , i-1).equals("0")) {
							try {
								String moduleId = XmlHandler.getXmlHandlerInstance().getValueIndexed_stax(device, "msp1000_config", XmlHandler.xpath_config_msp1000_slot_config_module , i-1);
								int moduleType = Integer.parseInt(moduleId);
								imageKey = getModuleImage(moduleType, horizontalModules[0]);
							}
							catch (Exception e) {
							}
						}
						else {
							// Slots present in the data with no usable type get the generic image,
							// with "_h" on horizontal shelves.
							imageKey = "unknown"+(horizontalModules[0]==true ? "_h" : "")+".png";
						}
					}
					else if (device.checkDeviceUdpDataFrame("Y") && device.checkDeviceXmlDataFrame("msp1000_config")) {
						if (!XmlHandler.getXmlHandlerInstance().getValueIndexed_stax(device, "msp1000_config", XmlHandler.xpath_config_msp1000_slot_config_module , i-1).equals("")) {
							if (device.checkDeviceXmlDataFrame("msp1000_status")) {
								if (!XmlHandler.getXmlHandlerInstance().getValueIndexed_stax(device, "msp1000_status", XmlHandler.xpath_status_msp1000_module_inventory_type , i-1).equals("0")) {			
									try {
										String moduleId = XmlHandler.getXmlHandlerInstance().getValueIndexed_stax(device, "msp1000_config", XmlHandler.xpath_config_msp1000_slot_config_module , i-1);
										int moduleType = Integer.parseInt(moduleId);
										imageKey = getModuleImage(moduleType, horizontalModules[0]);
									}
									catch (Exception e) {
									}
								}
							}
						}
					}
					Image moduleImage = loadImage(imageKey);
					if (moduleImage!=null) {
						gc.drawImage(moduleImage, moduleXposition[i-1], moduleYposition);
					}
				}
			}
			// Power supplies follow the same rules as in systemVisualisation: with UDP frame "Y",
			// a supply is drawn only when its status is not "6".
			if (device.getLmmpDeviceUnitSubtype(nodeId, rackId) == 82) {
				if (device.checkDeviceUdpDataFrame("Y")) {
					if (!XmlHandler.getXmlHandlerInstance().getValue_stax(device,"hardware_status", XmlHandler.xpath_status_hardware_power_supply_1_status).equals("6")) {	
						String imageKey = "PX2.png";
						Image moduleImage = loadImage(imageKey);
						if (moduleImage!=null) {
							gc.drawImage(moduleImage, powerSupplyXposition[0], moduleYposition);
						}
					}
					if (!XmlHandler.getXmlHandlerInstance().getValue_stax(device,"hardware_status", XmlHandler.xpath_status_hardware_power_supply_2_status).equals("6")) {	
						String imageKey = "PX2.png";
						Image moduleImage = loadImage(imageKey);
						if (moduleImage!=null) {
							gc.drawImage(moduleImage, powerSupplyXposition[1], moduleYposition);
						}
					}
				}
				else {
					String imageKey = "PX2.png";
					Image moduleImage = loadImage(imageKey);
					if (moduleImage!=null) {
						gc.drawImage(moduleImage, powerSupplyXposition[0], moduleYposition);
						gc.drawImage(moduleImage, powerSupplyXposition[1], moduleYposition);
					}
				}
			}
			// The GC must be released before the image is handed to the composite as its
			// background.
			gc.dispose();
			module.setBackgroundImage(deviceImage[0]);
		}
		// Frees the shared image cache and the composed image when the caller's composite is
		// disposed.
		module.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				if (imgRegistry!=null) {
					for (Object key : imgRegistry.keySet().toArray()) {
						if (imgRegistry.get(key)!=null) imgRegistry.get(key).dispose();
					}
					imgRegistry.clear();
					imgRegistry = null;
				}
				if (deviceImage[0]!=null) deviceImage[0].dispose();
			}
		});
	}
	
	/**
	 * Per-instance cache from resource name to loaded Image, created lazily and nulled by the
	 * dispose listeners; images in it are shared between draws and disposed together.
	 */
	private HashMap<String,Image> imgRegistry = null;
	/**
	 * Loads "/images/tm_system/" plus the path from the classpath on the application display,
	 * caching the result. A missing resource returns null and is not cached, so it is looked up
	 * again on the next call.
	 */
	private Image loadImage(String path) {
		Image img = null;
		// Recreates the cache after a dispose listener has nulled it.
		if (imgRegistry==null) imgRegistry = new HashMap<String,Image>();
		if (!imgRegistry.containsKey(path)) {
			try {
				InputStream stream = this.getClass().getResourceAsStream("/images/tm_system/"+path);
				// The image is cached before the stream is closed, so an IOException from close
				// still leaves a usable image, which is returned.
				if (stream!=null) {
                    img = new Image(GuiDisplay.getDisplayInstance(),stream);
                    imgRegistry.put(path, img);
                    stream.close();
                }
			} catch (IOException e) {
			}
		}
		else img = imgRegistry.get(path);
		// Holds null when the resource was absent or reading it failed.
		return img;
	}
	
	/**
	 * Builds a resource name from the module name resolved for the type: a resolved name N gives
	 * "N.png", or "N_h.png" when horizontal. An unresolved type returns null.
	 */
	public String getModuleImage(int moduleType, boolean horizontal) {
		String key = null;
		key = Lmmp.resolveModuleName(moduleType,false);
		if (key!=null) key = key + (horizontal==true ? "_h" : "") + ".png";
		return key;
	}
}
