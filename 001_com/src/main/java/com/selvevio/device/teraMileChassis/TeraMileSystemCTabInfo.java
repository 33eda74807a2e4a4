/*
 * Builds the tabs of an SWT CTabFolder that describe one selected LMMP device, and does nothing
 * for other device types. createTextInfo is the entry point. For a known node, rack and slot it
 * adds status, SFP and config tabs filled by the XML status and config panels, then builds an
 * LmmpConfigurator on the same folder. With node, rack and slot all -1 and a "Y" UDP frame it adds
 * switch status tabs; in the remaining cases deviceGeneralInformation decodes the device's nested
 * node/rack/slot message maps into a four-column label grid. The class holds no fields, so each
 * call works only from its arguments.
 */
package com.selvevio.device.teraMileChassis;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.device.xmlG6Switches.gui.StatusYTab;
import com.selvevio.device.xmlG6Switches.gui.XMLGui_ConfigWindow;
import com.selvevio.device.xmlG6Switches.gui.XMLGui_StatusPanel;
import com.selvevio.device.xmlG6Switches.gui.XMLGui_StatusTabFactory;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceList.DevicesList;
import com.selvevio.deviceOperationLogic.DeviceTypeAndStatus;
import com.selvevio.gui.GuiApplicationMain;
import com.selvevio.lmmpProcessor.Lmmp;
import com.selvevio.lmmpProcessor.LmmpMsg;
import com.selvevio.lmmpProcessor.LmmpProcessor;
import com.selvevio.log.NmpLogManager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * create information tabs (any status + config) for selected device!
 *
 */
public class TeraMileSystemCTabInfo {


	/**
	 * Holds no state; one instance can serve any number of createTextInfo calls, since every
	 * widget goes into the folder passed to that call.
	 */
	public TeraMileSystemCTabInfo() {

	}

	/**
	 * Appends tabs to cTabFolderText for the given device position. The tabs are chosen by device
	 * type, by whether nodeId, rackId and slotId are all set or all -1, by moduleType, and by the
	 * device's "Y" UDP frame. A null or disposed folder returns at once. Any exception escaping
	 * the branches is caught at the end and written to the debug log, so tabs created before the
	 * failure remain in the folder.
	 */
	public void createTextInfo (final DeviceObject device, final int nodeId, final int rackId, final int slotId, final int moduleType, final CTabFolder cTabFolderText, Font textInfoFont) {
		try {
			if (cTabFolderText==null || cTabFolderText.isDisposed()) return;
			// Stores the font on the folder under the key "font", alongside passing it down
			// explicitly as f.
			cTabFolderText.setData("font", textInfoFont);
			final Font f = textInfoFont;
			// Only LMMP devices get tabs here; a null device or any other device type leaves the
			// folder untouched.
			if (device!=null && device.getDeviceType()==DeviceTypeAndStatus.LMMP_DEVICE) {
				// A fully specified slot gets the per-module tabs, except module type 3, which
				// falls through to the tests below.
				if (nodeId!=-1 && rackId!=-1 && slotId!=-1 && moduleType!=3) {
					// status tabs
					if (device.getTeraMileDeviceData() != null) {
						// The status and config panels need the "Y" UDP frame; without it the else
						// branch further down only ensures a configurator or an error tab exists.
						if (device.checkDeviceUdpDataFrame("Y")) {
							// Default status structure list; EM2/EM3 modules insert em_status and
							// TXG/X2G modules insert bert_status before port_status, so tab order
							// always ends with ports.
							String status_structures [] = {"module_inventory", "module_status", "port_status"};
							if (Lmmp.resolveModuleName(moduleType, true).equals("EM2") || Lmmp.resolveModuleName(moduleType, true).equals("EM3")){                 
								status_structures = new String [] {"module_inventory", "module_status", "em_status", "port_status"}; 
							} else if (Lmmp.resolveModuleName(moduleType, true).equals("TXG") ||  // TXG
									Lmmp.resolveModuleName(moduleType, true).equals("X2G")) {  // X2G                    
								status_structures = new String [] {"module_inventory", "module_status", "bert_status", "port_status"};
							}
							// Each structure gets one tab with the same layout: a scrolled panel,
							// a separator and a grey footer naming the device. A failure in one
							// tab is logged and the loop continues with the next.
							for (String structure : status_structures) {
								try {
									CTabItem tabItem = new CTabItem (cTabFolderText, SWT.NONE);
									tabItem.setText (structure.replaceAll("_", " "));
									GridLayout gl = new GridLayout (1, true);
									final Composite parentComposite = new Composite(cTabFolderText, SWT.NONE);                           
									parentComposite.setLayout(gl);                       

									final ScrolledComposite scrolledComposite = new ScrolledComposite(parentComposite, SWT.H_SCROLL | SWT.V_SCROLL);
									scrolledComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));                       

									// Module-level structures are arrays indexed by slot minus
									// one, so slot 3 selects element 2.
									List<Integer> selectedArrayIndex = Arrays.asList(slotId-1);
									// Port structures hold four entries per slot, so the indexes
									// are (slotId-1)*4 to (slotId-1)*4+3; for slot 3 that is 8, 9,
									// 10 and 11.
									if (structure.equals("port_status")) {
									    selectedArrayIndex = Arrays.asList((slotId-1)*4+0, (slotId-1)*4+1, (slotId-1)*4+2, (slotId-1)*4+3);
									}

									Composite moduleComposite = new Composite(scrolledComposite, SWT.NONE);
									new XMLGui_StatusPanel(device, "msp1000").status_panel(moduleComposite, structure, selectedArrayIndex, false);
									
									// ScrolledComposite does not size its content, so packing to
									// the preferred size first lets the scrollbars match the
									// panel.
									moduleComposite.pack();

									scrolledComposite.setContent(moduleComposite);
									Label separator = new Label(parentComposite, SWT.SEPARATOR | SWT.HORIZONTAL);
									separator.setLayoutData(new GridData(SWT.FILL, GridData.END, true, false ));

									Label l = new Label(parentComposite, SWT.NONE);
									l.setLayoutData(new GridData (SWT.FILL, GridData.END, true, false));
									l.setText("Device: " + device.getDeviceAddress() + " - " + device.getDeviceName());

									l.setForeground(cTabFolderText.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));                     
									tabItem.setControl(parentComposite);

								} catch (Exception ex) {
									NmpLogManager.getLogManager().debugLog(ex);                        
								}
							}
						       // sfp status 
						       {
						            // The SFP tab uses the "sfp" description and its "information"
						            // structure with the same four port indexes as port_status, so
						            // it shows the slot's four ports.
						            try {
						                CTabItem tabItem = new CTabItem (cTabFolderText, SWT.NONE);
						                tabItem.setText ("sfp status");
						                GridLayout gl = new GridLayout (1, true);
						                final Composite parentComposite = new Composite(cTabFolderText, SWT.NONE);                           
						                parentComposite.setLayout(gl);                       
						                final ScrolledComposite scrolledComposite = new ScrolledComposite(parentComposite, SWT.H_SCROLL | SWT.V_SCROLL);
						                scrolledComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));                       
						                List<Integer> selectedArrayIndex = Arrays.asList((slotId-1)*4+0, (slotId-1)*4+1, (slotId-1)*4+2, (slotId-1)*4+3);
						                Composite moduleComposite = new Composite(scrolledComposite, SWT.NONE);
						                new XMLGui_StatusPanel(device, "sfp").status_panel(moduleComposite, "information", selectedArrayIndex, false);
						                moduleComposite.pack();
						                scrolledComposite.setContent(moduleComposite);
						                Label separator = new Label(parentComposite, SWT.SEPARATOR | SWT.HORIZONTAL);
						                separator.setLayoutData(new GridData(SWT.FILL, GridData.END, true, false ));
						                Label l = new Label(parentComposite, SWT.NONE);
						                l.setLayoutData(new GridData (SWT.FILL, GridData.END, true, false));
						                l.setText("Device: " + device.getDeviceAddress() + " - " + device.getDeviceName());
						                l.setForeground(cTabFolderText.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));                     
						                tabItem.setControl(parentComposite);
						            } catch (Exception ex) {
						                NmpLogManager.getLogManager().debugLog(ex);                        
						            }                            
						        }

                                        // Picks the module-specific config structure by raw module
                                        // type; both 105 and 109 map to em_config. Any type not
                                        // listed becomes null, which the loop below skips, leaving
                                        // only slot_config and module_control.
                                        String module_config = Lmmp.resolveModuleName(moduleType, true).toLowerCase() + "_config";
                                        switch(moduleType) {
                                        case 56:
                                            module_config = "m2g_config";
                                            break;
                                        case 61:
                                            module_config = "x2g_config";
                                            break;
                                        case 62:
                                            module_config = "t4g_config";
                                            break;
                                        case 63:
                                            module_config = "txg_config";
                                            break;
                                        case 87:
                                            module_config = "cxg_config";
                                            break;
                                        case 88:
                                            module_config = "cxg_plus_config";
                                            break;
                                        case 104:
                                            module_config = "om1_config";
                                            break;
                                        case 105:
                                            module_config = "em_config";
                                            break;
                                        case 106:
                                            module_config = "lp1_config";
                                            break;
                                        case 109:
                                            module_config = "em_config";
                                            break;
                                        default:
                                            module_config = null;  // no config tab for other module types
                                            break;
                                        }
                                        // Config tabs follow the status and SFP tabs in this fixed
                                        // order: slot config, module config if any, then module
                                        // control.
                                        String config_structures[] = {"slot_config", module_config, "module_control"};
									for (String structure : config_structures) {
									    if (structure != null) {
									        try {
								                CTabItem tabItem = new CTabItem (cTabFolderText, SWT.NONE);
								                tabItem.setText (structure.replaceAll("_", " "));
								                GridLayout gl = new GridLayout (1, true);
								                final Composite parentComposite = new Composite(cTabFolderText, SWT.NONE);                           
								                parentComposite.setLayout(gl);                       
								                final ScrolledComposite scrolledComposite = new ScrolledComposite(parentComposite, SWT.H_SCROLL | SWT.V_SCROLL);
								                scrolledComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));                       
								                List<Integer> selectedArrayIndex = Arrays.asList(slotId-1);
								                Composite moduleComposite = new Composite(scrolledComposite, SWT.NONE);
								                // The config window is embedded in a tab, so its
								                // apply-to-many and cancel controls are turned off
								                // before the panel is built.
								                XMLGui_ConfigWindow config_panel = new XMLGui_ConfigWindow(device, "msp1000");
        										config_panel.setShow_apply_to_many(false);           
        										config_panel.setShow_cancel(false); 
									            config_panel.config_panel(moduleComposite, structure, selectedArrayIndex);
								                // Gives the scrolled area focus when the pointer
								                // enters it, so focus-driven input such as the mouse
								                // wheel reaches it without a click.
								                scrolledComposite.addMouseTrackListener(new MouseTrackAdapter() {
                                                    public void mouseEnter(MouseEvent e) {
                                                        scrolledComposite.forceFocus();
                                                    }
                                                });
								                // Packed after config_panel has filled
								                // moduleComposite so the packed size includes every
								                // control it added.
								                moduleComposite.pack();
								                scrolledComposite.setContent(moduleComposite);
								                Label separator = new Label(parentComposite, SWT.SEPARATOR | SWT.HORIZONTAL);
								                separator.setLayoutData(new GridData(SWT.FILL, GridData.END, true, false ));
								                Label l = new Label(parentComposite, SWT.NONE);
								                l.setLayoutData(new GridData (SWT.FILL, GridData.END, true, false));
								                l.setText("Device: " + device.getDeviceAddress() + " - " + device.getDeviceName());
								                l.setForeground(cTabFolderText.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));                     
								                tabItem.setControl(parentComposite);
								            } catch (Exception ex) {
								                NmpLogManager.getLogManager().debugLog(ex);                        
								            }
									    }
									}

							// LMMP connection state and code

							final LmmpProcessor lmmpProcessor = Lmmp.lmmpInstance().getLmmpProcessor(device);

							// Clears any configurator the processor still holds before a new one
							// is created for this slot.
							if(lmmpProcessor.getCurrentLmmpConfigurator()!=null) {
								lmmpProcessor.setCurrentLmmpConfigurator(null);                		

							}
							try {	
								if (cTabFolderText!=null && !cTabFolderText.isDisposed()) {
									// Built with false as its last argument, unlike the no-frame
									// branch below, which passes true; modules 104 and 109
									// additionally get initSingleLmmpTab on the same folder.
									LmmpConfigurator lmmpCfg = new LmmpConfigurator (cTabFolderText, Lmmp.lmmpInstance().getLmmpProcessor(device), nodeId, rackId, slotId, moduleType, device, false);                                                    
                                            if ((moduleType == 104 || moduleType == 109) && lmmpProcessor != null) lmmpCfg.initSingleLmmpTab(cTabFolderText, moduleType);
								}
							} catch (Exception ex) {
								NmpLogManager.getLogManager().debugLog(ex);
							}

						} else {                        
							// Without the "Y" frame, a configurator is created only if the
							// processor has none yet. This keeps repeated calls from stacking
							// configurators.
							final LmmpProcessor lmmpProcessor = Lmmp.lmmpInstance().getLmmpProcessor(device);
							if (lmmpProcessor != null) {
								if(lmmpProcessor.getCurrentLmmpConfigurator()==null) {                    			
									new LmmpConfigurator (cTabFolderText, Lmmp.lmmpInstance().getLmmpProcessor(device), nodeId, rackId, slotId, moduleType, device, true);
								}
							} else {
								// error message: connection lost
								if (DevicesList.getDevicesListInstance().containsDevice(device.getDeviceAddress())) {
									errorMessage (cTabFolderText, f);
								}
							}

						}
					}
				} else if (nodeId==-1 && rackId==-1 && slotId==-1 && device.checkDeviceUdpDataFrame("Y")) {
					HashMap<String, byte[]> udpData = device.getDeviceUdpDataMap();
					if (udpData != null) {	
						// ethernet switch status
						if (device.getDeviceType()==DeviceTypeAndStatus.SWITCH_SELVEVIO_XML_UNAUTHORIZED) {
							StatusYTab statusTab = new StatusYTab(cTabFolderText, ApplicationLogic.getApplicationLogicInstance().bundle.getString("info.txt1"), device);
							if (statusTab!=null) statusTab.displayStatusData();
						} else {	// other switches

							XMLGui_StatusTabFactory xml_tab_factory =  new XMLGui_StatusTabFactory(cTabFolderText, device);

							xml_tab_factory.createStatusTabs();
						}
					}                        	
				} else {
					// general information tab
					deviceGeneralInformation (device, nodeId, rackId, cTabFolderText, f);
				}
			}
		
		} catch (Exception ex) {
			NmpLogManager.getLogManager().debugLog(ex);
		}
	}

	/**
	 * Builds one tab with a four-column grid; each value label sits beside its caption, so two
	 * caption/value pairs fill a row. Data comes from the map node → rack → slot → message key →
	 * LmmpMsg. A nodeId or rackId of -1 matches every node or rack, and the finished tab becomes
	 * the folder's selection.
	 */
	private void deviceGeneralInformation (final DeviceObject device, final int nodeId, final int rackId, final CTabFolder cTabFolder, final Font textInfoFont) {
		final ApplicationLogic al = ApplicationLogic.getApplicationLogicInstance();
		final CTabItem cTabFolderItem = new CTabItem (cTabFolder, SWT.NONE);                        
		cTabFolderItem.setText(al.bundle.getString("info.txt1"));
		final ScrolledComposite scrolledGeneralInfo = new ScrolledComposite (cTabFolder, SWT.H_SCROLL | SWT.V_SCROLL);
		GridLayout glGeneralInfo = new GridLayout();
		glGeneralInfo.numColumns = 4;
		glGeneralInfo.makeColumnsEqualWidth = false;
		glGeneralInfo.marginHeight=10;
		glGeneralInfo.marginWidth=10;
		glGeneralInfo.horizontalSpacing=20;
		Composite compositGeneralInfo = new Composite (scrolledGeneralInfo, SWT.NULL);
		compositGeneralInfo.setLayout(glGeneralInfo);
		HashMap<Integer, HashMap<Integer, HashMap<Integer, HashMap<Integer, LmmpMsg>>>> deviceData = device.getTeraMileDeviceData();
		if (deviceData!=null) {                            
			// Keys are copied and sorted so nodes, racks and slots are listed in ascending numeric
			// order regardless of HashMap ordering.
			Object[] nodesSet = deviceData.keySet().toArray();
			Arrays.sort(nodesSet);
			for (Object node : nodesSet) {
				if (nodeId==-1 || nodeId==(Integer) node) {
					if (deviceData.containsKey(node) && deviceData.get(node)!=null) {                            
						Object[] racksSet = deviceData.get(node).keySet().toArray();
						Arrays.sort(racksSet);
						for (Object rack : racksSet) {
							if (rackId==-1 || rackId==(Integer)rack) {		                                
								final int nodeIdFin=(Integer) node;
								final int rackIdFin=(Integer) rack;
								// Header row for each matching node/rack pair, spanning all four
								// columns.
								Label l = new Label (compositGeneralInfo, SWT.NONE);
								l.setForeground(l.getDisplay().getSystemColor(SWT.COLOR_BLUE));
								l.setText(al.bundle.getString("node")+ " " + nodeIdFin+ ", " + al.bundle.getString("unit")+ " " + rackIdFin);
								l.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, true, false, 4, 1));
								l.setFont(textInfoFont);
								final HashMap<Integer, HashMap<Integer, LmmpMsg>> rackData = deviceData.get(node).get(rack);
								if (rackData!=null) {
									Object[] slotsSet = rackData.keySet().toArray();
									Arrays.sort(slotsSet);
									for (Object slotId : slotsSet) {
										final HashMap<Integer, LmmpMsg> slotData = rackData.get(slotId);
										if (slotData != null && slotData.containsKey(26)) {
										}
										// Message key 26 identifies the module type in byte 1;
										// only the listed byte values are decoded further, as LMMP
										// modules.
										final LmmpMsg ledLmmpMesg = slotData.get(26);
										if (ledLmmpMesg!=null && (ledLmmpMesg.getBit8At(1)==96 || 
																  ledLmmpMesg.getBit8At(1)==101 ||
																  ledLmmpMesg.getBit8At(1)==102 ||
																  ledLmmpMesg.getBit8At(1)==108 ||
																  ledLmmpMesg.getBit8At(1)==110)) {
											// LMMP module
											final LmmpMsg statusMsg = device.getTeraMileDeviceData(nodeIdFin, rackIdFin, (Integer)slotId, 14);
											if (statusMsg!=null) {
												if (statusMsg.getBit8At(0)==0x02) {
													int curByte;
													int n = 2;
													int blockCount = statusMsg.getBit8At(1);
													while (blockCount>0) {
														try {
															// Each block has a type byte at n and a length byte
															// at n+1; only types 0x43 and 0xc9 add labels, and
															// other types are just skipped over.
															if (statusMsg.getBit8At(n)==0x43) {
																
																l = new Label (compositGeneralInfo, SWT.NONE);
																l.setText(al.bundle.getString("info.txt11"));
																l.setLayoutData(new GridData());
																l.setFont(textInfoFont);
																l = new Label (compositGeneralInfo, SWT.NONE);
																// The time value spans the three remaining columns
																// so it takes a full row on its own.
																l.setText(statusMsg.getTimeAt(n+2));
																l.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false, false, 3, 1));
																l.setFont(textInfoFont);
																
																// Byte n+13 packs two-bit codes: bits 4–5 for unit 1
																// and bits 6–7 for unit 2. For 0x9C, (0x9C &
																// 0x30)/16 = 1, which shows as Degraded, and (0x9C &
																// 0xC0)/64 = 2, which shows as Failed.
																curByte = statusMsg.getBit8At(n+13);
																l = new Label (compositGeneralInfo, SWT.NONE);
																l.setText(al.bundle.getString("info.txt41") + " 1 (" + al.bundle.getString("left") + ")");
																l.setLayoutData(new GridData());
																l.setFont(textInfoFont);
																l = new Label (compositGeneralInfo, SWT.NONE);
																decodeStatusCode ((curByte & 0x30)/16,l);
																l.setLayoutData(new GridData());
																l.setFont(textInfoFont);
																l = new Label (compositGeneralInfo, SWT.NONE);
																l.setText(al.bundle.getString("info.txt41") + " 2 (" + al.bundle.getString("right")+ ")");
																l.setLayoutData(new GridData());
																l.setFont(textInfoFont);
																l = new Label (compositGeneralInfo, SWT.NONE);
																decodeStatusCode ((curByte & 0xc0)/64,l);
																l.setLayoutData(new GridData());
																l.setFont(textInfoFont);
																
																curByte = statusMsg.getBit8At(n+13);
																l = new Label (compositGeneralInfo, SWT.NONE);
																l.setText(al.bundle.getString("info.txt32"));
																l.setLayoutData(new GridData());
																l.setFont(textInfoFont);
																l = new Label (compositGeneralInfo, SWT.NONE);
																// Bits 2–3 of the same byte n+13; for 0x9C, (0x9C &
																// 0x0C)/4 = 3, which shows as N/A / Missing.
																decodeStatusCode ((curByte & 0xc)/4,l);
																l.setLayoutData(new GridData());
																l.setFont(textInfoFont);
																
																curByte = statusMsg.getBit8At(n+11);
																l = new Label (compositGeneralInfo, SWT.NONE);
																l.setText(al.bundle.getString("info.txt173"));
																l.setLayoutData(new GridData());
																l.setFont(textInfoFont);
																l = new Label (compositGeneralInfo, SWT.NONE);
																// Byte n+11 holds the temperature in the low seven
																// bits and a flag in the top bit that turns the text
																// red. For 0xAD the label reads 45 ℃ in red.
																l.setText((curByte & 0x7f) + " " + '\u2103');
																l.setForeground(l.getDisplay().getSystemColor((curByte & 0x80)==0x80?SWT.COLOR_RED:SWT.COLOR_DARK_GREEN));
																l.setLayoutData(new GridData());
																l.setFont(textInfoFont);
                                                            } else if (statusMsg.getBit8At(n)==0xc9) {
																l = new Label (compositGeneralInfo, SWT.NONE);
																l.setText(al.bundle.getString("chassisAlarms"));
																l.setLayoutData(new GridData());
																l.setFont(textInfoFont);
																// The alarm cells sit in their own four-column
																// composite spanning three grid columns. Bits 0–3 of
																// byte n+4 each colour one cell: OK, minor, major
																// and critical.
																Composite alarmsComposite = new Composite (compositGeneralInfo, SWT.NONE);
																alarmsComposite.setLayout(new GridLayout(4, true));
																alarmsComposite.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false, false, 3, 1));
																curByte = statusMsg.getBit8At(n+4);
																l = new Label (alarmsComposite, SWT.BORDER);
																l.setText("OK");
																l.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
																l.setFont(textInfoFont);
																if ((curByte & 0x01)==0x01) {
																    l.setBackground(GuiApplicationMain.cPastelLightGreen);
																}
																l = new Label (alarmsComposite, SWT.BORDER);
																l.setText(al.bundle.getString("minorAlarm"));
																l.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
																l.setFont(textInfoFont);
																if ((curByte & 0x02)==0x02) {
																    l.setBackground(l.getDisplay().getSystemColor(SWT.COLOR_YELLOW));
																}
																l = new Label (alarmsComposite, SWT.BORDER);
																l.setText(al.bundle.getString("majorAlarm"));
																l.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
																l.setFont(textInfoFont);
																if ((curByte & 0x04)==0x04) {
																    l.setBackground(GuiApplicationMain.cPastelLightOrange);
																}
																l = new Label (alarmsComposite, SWT.BORDER);
																l.setText(al.bundle.getString("criticalAlarm"));
																l.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
																l.setFont(textInfoFont);
																if ((curByte & 0x08)==0x08) {
																    l.setBackground(GuiApplicationMain.cPastelLightRed);
																}
															}
															// Skips the type and length bytes plus the block
															// body; a block with length 20 at n=2 moves n to 24.
															n +=  2 + statusMsg.getBit8At(n+1);
															// next structure
															--blockCount;
														} catch (Exception ex) {
															// Any exception while reading a block ends parsing
															// of this message only; labels already added stay,
															// and the remaining slots are still processed.
															NmpLogManager.getLogManager().debugLog(ex);
															break;
														}                                    								
													}
												}
											}
										}
									}
								}
							}
						}
						// One blue separator follows each displayed node, after all its racks.
						Label l = new Label (compositGeneralInfo, SWT.SEPARATOR | SWT.HORIZONTAL);
						l.setForeground(l.getDisplay().getSystemColor(SWT.COLOR_BLUE));
						l.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 4, 1));
						l.setFont(textInfoFont);
					}
				}
			}
		} else {
			// Without any TeraMile data, the tab shows a single red notice spanning two columns.
			Label l = new Label (compositGeneralInfo, SWT.NONE);
			l.setText(al.bundle.getString("info.txt23"));
			l.setForeground(l.getDisplay().getSystemColor(SWT.COLOR_RED));
			l.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, true, false, 2, 1));
		}
		// Sets the same layout again, then packs the grid so the scrolled composite gets its full
		// size before it becomes the tab's content.
		compositGeneralInfo.setLayout(glGeneralInfo);
		compositGeneralInfo.pack();
		scrolledGeneralInfo.setContent(compositGeneralInfo);
		cTabFolderItem.setControl(scrolledGeneralInfo);
		// Selecting the new tab brings the general information to the front even if earlier tabs
		// exist.
		cTabFolder.setSelection(cTabFolderItem);
	}

	/**
	 * Adds a tab with the same scrolled four-column layout holding only a red connection alarm
	 * text, and selects it. createTextInfo calls it when the device has no LMMP processor.
	 */
	private void errorMessage (final CTabFolder cTabFolder, final Font textInfoFont) {
		final ApplicationLogic al = ApplicationLogic.getApplicationLogicInstance();
		final CTabItem cTabFolderItem = new CTabItem (cTabFolder, SWT.NONE);                        
		cTabFolderItem.setText(al.bundle.getString("global.error"));
		final ScrolledComposite scrolledGeneralInfo = new ScrolledComposite (cTabFolder, SWT.H_SCROLL | SWT.V_SCROLL);
		GridLayout glGeneralInfo = new GridLayout();
		glGeneralInfo.numColumns = 4;
		glGeneralInfo.makeColumnsEqualWidth = false;
		glGeneralInfo.marginHeight=10;
		glGeneralInfo.marginWidth=10;
		glGeneralInfo.horizontalSpacing=20;
		Composite compositGeneralInfo = new Composite (scrolledGeneralInfo, SWT.NULL);
		compositGeneralInfo.setLayout(glGeneralInfo);

		Label l = new Label (compositGeneralInfo, SWT.NONE);
		l.setText(al.bundle.getString("connectionAlarm"));
		l.setForeground(l.getDisplay().getSystemColor(SWT.COLOR_RED));
		l.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, true, false, 2, 1));

		compositGeneralInfo.setLayout(glGeneralInfo);
		compositGeneralInfo.pack();
		scrolledGeneralInfo.setContent(compositGeneralInfo);
		cTabFolderItem.setControl(scrolledGeneralInfo);
		cTabFolder.setSelection(cTabFolderItem);
	}
	
	/**
	 * Maps a two-bit status code to a word and colour on the target label. All callers mask and
	 * shift their byte, so the code they pass is always in the range 0 to 3.
	 */
	private void decodeStatusCode (int code, final Label target) {
	    String text = "unknown";
	    Color color = target.getDisplay().getSystemColor(SWT.COLOR_BLACK);
	    switch(code) {
	    case 0:
	        text = "OK";
	        color = target.getDisplay().getSystemColor(SWT.COLOR_DARK_GREEN);
	        break;
	    case 1:
	        text = "Degraded";
	        color = target.getDisplay().getSystemColor(SWT.COLOR_DARK_YELLOW);
	        break;
	    case 2:
	        text = "Failed";
	        color = target.getDisplay().getSystemColor(SWT.COLOR_RED);
	        break;
	    case 3:
	        text = "N/A / Missing";
	        color = target.getDisplay().getSystemColor(SWT.COLOR_DARK_YELLOW);
	        break;
	    default:
	        text = "uknown";
	        color = target.getDisplay().getSystemColor(SWT.COLOR_BLACK);
	        break;
	    }
	    target.setText(text);
	    target.setForeground(color);
	}
}
