package com.selvevio.TMv2;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.device.converter.ConverterVisualisation;
import com.selvevio.device.desktopSwitch_MS453490M.SwitchDeskMS453490MVisualisation;
import com.selvevio.device.desktopSwitch_MS453522M.SwitchDeskVisualisation;
import com.selvevio.device.jsonApiSwitches.g6s.G6sSwitchVisualisation;
import com.selvevio.device.jsonApiSwitches.g7.G7SwitchVisualisation;
import com.selvevio.device.modular10GSystem.Modular10GSystemAdditionlActions;
import com.selvevio.device.modular10GSystem.Modular10GSystemVisualisation;
import com.selvevio.device.msSwitches.SwitchVisualisation;
import com.selvevio.device.nonSelvevioSnmp.NonSelvevioDeviceVisualization;
import com.selvevio.device.oem_switch_MS400834M.MS400834M_Visualization;
import com.selvevio.device.switch_UTEPO.UTEPOSwitchVisualisation;
import com.selvevio.device.teraMileChassis.TeraMileSystemVisualisation;
import com.selvevio.device.xmlG6Switches.gui.G6SwitchVisualisation;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceList.DevicesLogicTree;
import com.selvevio.deviceOperationLogic.DeviceTypeAndStatus;
import com.selvevio.gui.GuiApplicationMain;
import com.selvevio.gui.GuiDisplay;
import com.selvevio.gui.GuiLogicAndAdditionalWindows;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public class PortToPortLinkConnectionWindow {

	/**
	 * Builds a composite picturing the device's chassis, modules or front panel. Returns
	 * {deviceVisualisation, overlay}. The overlay is null when device is null or carries no SNMP,
	 * TeraMile or M/C0/Y UDP data. Images put into imageRegistry are disposed together with the
	 * composite.
	 */
	private Composite[] createDeviceVisualisation(Composite parentComposite, final DeviceObject device, DevicesLogicTree.TreeNode deviceMapTreeNode){
		// Keyed by image file name. Every image stored here is disposed by the dispose listener
		// below.
		final HashMap<String, Image> imageRegistry = new HashMap<String, Image>();
		
		
		//create main composite for modules or ports 
		
			GridData gridDataVis = new GridData();
			gridDataVis.grabExcessVerticalSpace = true;
			gridDataVis.grabExcessHorizontalSpace = true;
			gridDataVis.horizontalAlignment = GridData.CENTER;
			gridDataVis.verticalAlignment = GridData.CENTER;
			
			final Composite deviceVisualisation = new Composite(parentComposite, SWT.NONE);
			
			// SWT images hold OS resources that the garbage collector does not free, so they are
			// disposed when the composite goes away.
			deviceVisualisation.addDisposeListener(new DisposeListener() {				
				@Override
				public void widgetDisposed(DisposeEvent arg0) {
					Object[] keySet = imageRegistry.keySet().toArray();
					for(int i=0 ; i < keySet.length; i++){
						if(imageRegistry.get(keySet[i])!= null)
							imageRegistry.get(keySet[i]).dispose();
					}
					imageRegistry.clear();
				}
			});
			
			
			
			Composite transparentReturn = null;
			// With data absent, only an info label is shown. The next block's condition is the
			// exact complement, so it is skipped.
			if(device != null &&
			   (device.getDeviceHashMapDataSNMP() == null && 
				  device.getTeraMileDeviceData() == null && device.checkDeviceUdpDataFrame("M") == false && 
				  device.checkDeviceUdpDataFrame("C0") == false && device.checkDeviceUdpDataFrame("Y") == false)
					)
			{
				Label l =  new Label(deviceVisualisation, SWT.CENTER);
				l.setBounds(10, 10, 300, 20);
				l.setText(ApplicationLogic.getApplicationLogicInstance().bundle.getString("info.txt1004"));
			}

			if(device != null && 
			   (device.getDeviceHashMapDataSNMP() != null || device.getTeraMileDeviceData() != null ||
			    device.checkDeviceUdpDataFrame("M") == true || device.checkDeviceUdpDataFrame("C0") == true || device.checkDeviceUdpDataFrame("Y") == true))
			{
				//14 or 28 slot chassis
				if(device.getDeviceType() == DeviceTypeAndStatus.SNMP_14 || device.getDeviceType() == DeviceTypeAndStatus.SNMP_28){
					
					HashMap<String, String> deviceData = device.getDeviceHashMapDataSNMP();
					
					FormLayout deviceLayout = new FormLayout();
					deviceLayout.marginHeight = 0;
					deviceLayout.marginWidth = 0;
					
					// The row count is the type value divided by 14 using integer division.
					int rows = device.getDeviceType()/14;
					for(int i=1; i <= rows; i++){
						Composite beforeLast = null, last = null;
						// Slot loop for one row: row i covers slots 14*(i-1)+1 to 14*i, so row 2
						// covers 15 to 28. The body also advances j for wide modules, so each pass
						// starts at the next slot not covered by a drawn image.
						for(int j = 1+14*(i-1); j <= 14*i; j++){
					
							FormData moduleLayoutData = new FormData();
							
							int slotTemp = j;
							// An MS416440M whose description contains "ower" is recorded one slot
							// lower, so moduleNo ends up as j-2.
							if(deviceData.get("artNo."+(j)) != null && deviceData.get("artNo."+(j)).equals("MS416440M")){
								if(deviceData.get("description."+(j)).indexOf("ower") != -1){
									slotTemp = j-1;
								}
								
							}
							final int slotNo = slotTemp;
							
							Composite module = new Composite(deviceVisualisation, SWT.NONE);
							Image moduleImage = null;
							String imageKey = null;
							if(deviceData != null){
								try{
									//get image for module
									imageKey = GuiLogicAndAdditionalWindows.getInstance().getModuleImage(deviceData.get("artNo."+(j)));
									// This chassis also needs tdm.jpg, which the addTdmModuleImage
									// calls below read back from the registry. moduleImage is
									// overwritten by the chassis image next.
									if( imageKey.equals( "tdm_chassis.jpg" ) )
									{
										InputStream is = getClass().getResourceAsStream( "/images/modular_system/" + "tdm.jpg" );
										if(is != null){
											moduleImage = new Image(GuiDisplay.getDisplayInstance(), is);										
											imageRegistry.put("tdm.jpg", moduleImage );
											is.close();
										}
									}
		
									if(imageKey.equals("unknown.jpg") && 
									   deviceData.get("artNo."+(j+1)) != null && deviceData.get("artNo."+(j+1)).equals("MS416440M") && 
									   ( deviceData.get("description."+(j+1)).indexOf("ower") != -1 )
									  )
										last = beforeLast;
									
									InputStream is = getClass().getResourceAsStream("/images/modular_system/"+imageKey);
									if(is != null){
										moduleImage = new Image(GuiDisplay.getDisplayInstance(), is);										
										imageRegistry.put(imageKey, moduleImage);
										is.close();
									}
								}catch(IOException e){
								}
							}
							
							if(moduleImage != null){
								// Each row is 252 px tall, so row 2 spans y 252 to 504.
								moduleLayoutData.top = new FormAttachment( 0, (i-1)*252 );
								moduleLayoutData.bottom = new FormAttachment( 0,(i-1)*252 + 252 );
								if(last == null)
									moduleLayoutData.left = new FormAttachment(0 );
								else
									moduleLayoutData.left = new FormAttachment(last);
								moduleLayoutData.width = moduleImage.getImageData().width;
								module.setBackgroundImage(moduleImage);
								
								module.setData("imageKey", imageKey);
								module.setData("moduleNo", slotNo-1);
								
								// Module width decides how many 60 px slots are consumed. 120 px
								// covers j and j+1, and 180 px covers j to j+2.
								if(moduleImage.getImageData().width == 120){
									j=j+1;
								}
								else if(moduleImage.getImageData().width == 180)
									j=j+2;
								else if(moduleImage.getImageData().width == 360){									
									if(deviceData.get("artNo."+(j)) != null && deviceData.get("artNo."+(j)).equals("MS416440M") &&
									   deviceData.get("description."+(j)).indexOf("ower") != -1
									  )
									{
										// A 360 px power variant starts one slot early (slotNo is
										// j-1), so it spans slots j-1 to j+4. Adding 4, plus the
										// loop's own increment, resumes at j+5. The variant number
										// goes into imageKey so the stored key differs from the
										// plain file name.
										GuiLogicAndAdditionalWindows.getInstance().addTdmModuleImage( module, 2, imageRegistry.get("tdm.jpg"), device, deviceData, j);
										j=j+4;
										module.setData("imageKey", imageKey+"2");
									}
									else
									{
										if(deviceData.get("artNo."+(j+1)) != null && deviceData.get("artNo."+(j+1)).equals("MS416440M")){
											GuiLogicAndAdditionalWindows.getInstance().addTdmModuleImage( module, 3, imageRegistry.get("tdm.jpg"), device, deviceData, j);
											module.setData("imageKey", imageKey+"3");
										}
										else{
											GuiLogicAndAdditionalWindows.getInstance().addTdmModuleImage( module, 1, imageRegistry.get("tdm.jpg"), device, deviceData, j);
											module.setData("imageKey", imageKey+"1");
										}
										// Other 360 px modules span six 60 px slots, j to j+5.
										// Adding 5, plus the loop increment, moves to j+6.
										j=j+5;										
									}
								}
							  }
							else{
								moduleLayoutData.top = new FormAttachment( 0, (i-1)*252 );
								moduleLayoutData.bottom = new FormAttachment( 0,(i-1)*252 + 252 );
								moduleLayoutData.left = new FormAttachment( 0 );
								if(last == null)
									moduleLayoutData.left = new FormAttachment(0 );
								else{
									moduleLayoutData.left = new FormAttachment(last);
								}
								// A slot without an image becomes a 60 px placeholder, one slot
								// wide.
								moduleLayoutData.width = 60;
							  }
							module.setLayoutData(moduleLayoutData);
							
							// beforeLast and last hold the two most recent composites in the row,
							// which allows the re-attachment above. Both are reset per row, so
							// every row starts at the left edge.
							beforeLast = last;
							last = module;
						}
					}					
					deviceVisualisation.setLayout( deviceLayout );
					deviceVisualisation.layout();
				}
				else if(device.getDeviceType() == DeviceTypeAndStatus.SNMP_2){
										
					HashMap<String, String> deviceData = device.getDeviceHashMapDataSNMP();
					
					FormLayout deviceLayout = new FormLayout();
					deviceLayout.marginHeight = 0;
					deviceLayout.marginWidth = 0;
					
					// Slots are drawn in reverse, so the first row shows slot 2 and the second row
					// shows slot 1.
					int reverseCount = 2;
					for(int i=1; i <=2; i++){

						FormData moduleLayoutData = new FormData();

						final int slotNo = reverseCount;											

						Composite module = new Composite(deviceVisualisation, SWT.NONE);
						Image moduleImage = null;															
						String imageKey = null;
						if(deviceData != null){
							try{			
								//get image for module
								imageKey = GuiLogicAndAdditionalWindows.getInstance().getModuleImage(deviceData.get("artNo."+(slotNo)));
								// A null key, for example when no article number is reported,
								// falls back to the empty-slot image.
								if(imageKey == null)							
									imageKey = "empty.jpg";
								
								InputStream is = getClass().getResourceAsStream("/images/modular_system/"+imageKey);
								if(is != null){
									Image temp = new Image(GuiDisplay.getDisplayInstance(), is);
									
									ImageData sourceData = temp.getImageData();
									// Only the rotated copy is kept, so the unrotated temp image
									// is disposed right away.
									ImageData rotatedImageData = GuiLogicAndAdditionalWindows.getInstance().rotate(sourceData, SWT.LEFT);
									
									moduleImage = new Image(GuiDisplay.getDisplayInstance(), rotatedImageData);
									
									temp.dispose();

									imageRegistry.put(imageKey, moduleImage);
									is.close();
								}
							}catch(IOException e){
							}
						}
						
						if(moduleImage != null){
							// Rows are 60 px high with a 15 px gap: slot 2 spans 0 to 60 and slot
							// 1 spans 75 to 135. The no-image path below places row 2 at 60 to
							// 120.
							moduleLayoutData.top = new FormAttachment( 0, (i-1)*60 + (i-1)*15);
							moduleLayoutData.bottom = new FormAttachment(0, (i-1)*60 + 60 + (i-1)*15);
							moduleLayoutData.left = new FormAttachment( 0 );
							moduleLayoutData.width = moduleImage.getImageData().width;
							module.setBackgroundImage(moduleImage);
							
							module.setData("imageKey", imageKey);
							module.setData("moduleNo", slotNo-1);
							
						}
						else{
							moduleLayoutData.top = new FormAttachment( 0, (i-1)*60 );
							moduleLayoutData.bottom = new FormAttachment( 0,  (i-1)*60 + 60);
							moduleLayoutData.left = new FormAttachment( 0 );
							moduleLayoutData.left = new FormAttachment( 0 );
							moduleLayoutData.width = 252;
						  }
						module.setLayoutData(moduleLayoutData);
						
						reverseCount--;
					}					
					deviceVisualisation.setLayout( deviceLayout );
					deviceVisualisation.layout();
				}
				else if(device.getDeviceType() == DeviceTypeAndStatus.SNMP_3){
										

					
					HashMap<String, String> deviceData = device.getDeviceHashMapDataSNMP();
					
					FormLayout deviceLayout = new FormLayout();
					deviceLayout.marginHeight = 0;
					deviceLayout.marginWidth = 0;
					deviceLayout.marginBottom = 0;
					deviceLayout.marginTop = 0;

					// The three slots sit side by side at x = 0, 252 and 504 and are numbered left
					// to right.
					for(int i=1; i <=3; i++){

						FormData moduleLayoutData = new FormData();
						
						final int slotNo = i;											

						Composite module = new Composite(deviceVisualisation, SWT.NONE);
						Image moduleImage = null;															
						String imageKey = null;
						if(deviceData != null){
							try{			
								//get image for module
								imageKey = GuiLogicAndAdditionalWindows.getInstance().getModuleImage(deviceData.get("artNo."+(slotNo)));
								if(imageKey == null)							
									imageKey = "empty.jpg";
								
								InputStream is = getClass().getResourceAsStream("/images/modular_system/"+imageKey);
								if(is != null){
									Image temp = new Image(GuiDisplay.getDisplayInstance(), is);
									
									ImageData sourceData = temp.getImageData();
									ImageData rotatedImageData = GuiLogicAndAdditionalWindows.getInstance().rotate(sourceData, SWT.LEFT);
									
									moduleImage = new Image(GuiDisplay.getDisplayInstance(), rotatedImageData);
									
									temp.dispose();

									imageRegistry.put(imageKey, moduleImage);
									is.close();
								}
							}catch(IOException e){
							}
						}
						
						if(moduleImage != null){
							moduleLayoutData.top = new FormAttachment( 0, 0 );
							moduleLayoutData.bottom = new FormAttachment( 0, moduleImage.getImageData().height );
							moduleLayoutData.left = new FormAttachment( 0, (i-1)*252 );
							moduleLayoutData.width = moduleImage.getImageData().width;
							module.setBackgroundImage(moduleImage);
							
							module.setData("imageKey", imageKey);
							module.setData("moduleNo", slotNo-1);
							
						}
						else{
							moduleLayoutData.top = new FormAttachment( 0, 0 );
							moduleLayoutData.bottom = new FormAttachment( 0, 60 );
							moduleLayoutData.left = new FormAttachment( 0, (i-1)*252 );
							moduleLayoutData.width = 252;
						  }
						module.setLayoutData(moduleLayoutData);
						
					}					
					deviceVisualisation.setLayout( deviceLayout );
					deviceVisualisation.layout();
				}
				else if(device.getDeviceType() != -1 && device.getDeviceType() == DeviceTypeAndStatus.GIGA10_SMALL){
					
					HashMap<String, String> deviceData = device.getDeviceHashMapDataSNMP();
		
					FormLayout deviceLayout = new FormLayout();
					deviceLayout.marginHeight = 0;
					deviceLayout.marginWidth = 0;
					
					// Every key under column .1 of this OID table carries an index as its value.
					// The index selects the matching .2 (slot), .3 (article number) and .1
					// entries. A module is kept only if all three exist.
					Object[] keySet = deviceData.keySet().toArray();
					HashMap<String, String[]> modulesMap = new HashMap<String, String[]>();
					//fill modulesMap with the modules found in the device data
					for(int i=0 ; i < keySet.length; i++){
						if(keySet[i].toString().startsWith(".1.3.6.1.4.1."+Modular10GSystemAdditionlActions.entOid+".7.1.2.1.1.1.")){
							if(deviceData.get(".1.3.6.1.4.1."+Modular10GSystemAdditionlActions.entOid+".7.1.2.1.1.2."+deviceData.get(keySet[i]))!= null &&
							   deviceData.get(".1.3.6.1.4.1."+Modular10GSystemAdditionlActions.entOid+".7.1.2.1.1.3."+deviceData.get(keySet[i]))!= null &&
							   deviceData.get(".1.3.6.1.4.1."+Modular10GSystemAdditionlActions.entOid+".7.1.2.1.1.1."+deviceData.get(keySet[i])) != null){
								
								final String[] moduleData = new String[2];
								moduleData[0]=deviceData.get(".1.3.6.1.4.1."+Modular10GSystemAdditionlActions.entOid+".7.1.2.1.1.3."+deviceData.get(keySet[i]));//Art. no 
								moduleData[1]=deviceData.get(".1.3.6.1.4.1."+Modular10GSystemAdditionlActions.entOid+".7.1.2.1.1.1."+deviceData.get(keySet[i]));
								
								// Power modules report slot numbers that are remapped here: 6
								// becomes 5, 4 becomes 3 and 5 becomes 2. Other numbers stay as
								// they are. A non-numeric slot is kept as the raw string.
								if(moduleData[0].equals("PM-AC") || moduleData[0].equals("pmpassive") || moduleData[0].equals("msXTPAC") || moduleData[0].equals("MS430516M")){
									try{
										int slot = Integer.parseInt(deviceData.get(".1.3.6.1.4.1."+Modular10GSystemAdditionlActions.entOid+".7.1.2.1.1.2."+deviceData.get(keySet[i])));
										if(slot == 6 || slot == 4)
											slot--;
										else if (slot ==5)
											slot=2;
										// The map is keyed by slot string. If two entries report
										// the same slot, the one iterated last wins, and HashMap
										// gives no fixed order.
										modulesMap.put(slot+"", moduleData);
									}catch(NumberFormatException e){
										modulesMap.put(deviceData.get(".1.3.6.1.4.1."+Modular10GSystemAdditionlActions.entOid+".7.1.2.1.1.2."+deviceData.get(keySet[i])), moduleData);
									}
								}
								else
									modulesMap.put(deviceData.get(".1.3.6.1.4.1."+Modular10GSystemAdditionlActions.entOid+".7.1.2.1.1.2."+deviceData.get(keySet[i])), moduleData);
							}
						}
					}
						
				
					Image moduleImage = null;
					if(deviceData != null){
						
						try{			
							String imageKey = "power.jpg";
							
							InputStream is = getClass().getResourceAsStream("/images/giga_system/"+imageKey);
							if(is != null){
								moduleImage = new Image(GuiDisplay.getDisplayInstance(), is);
								imageRegistry.put(imageKey, moduleImage);
								is.close();
							}
						}catch(IOException e){										
						}
					}					
						
					// Small chassis columns: power 0 to 35, fan 35 to 115, two slot columns 115 to
					// 415 and 415 to 715, dust filter 715 to 740, and power 740 to 775. Height 114
					// equals three rows of 38.
					FormData moduleLayoutData = new FormData();						
					moduleLayoutData.top = new FormAttachment( 0, 0);
					moduleLayoutData.bottom = new FormAttachment( 0, 114);
					moduleLayoutData.left = new FormAttachment(0 );
					moduleLayoutData.right = new FormAttachment(0 , 35);

					Composite module = new Composite(deviceVisualisation, SWT.NONE);
					if(moduleImage!=null){
						module.setBackgroundImage(moduleImage);
						
						// An empty key with -1 marks chassis parts that are not slots. They still
						// pass the non-null check when modules are collected and appear in the
						// maps.
						module.setData("imageKey",  "");
						module.setData("moduleNo", -1);
					}
					module.setLayoutData(moduleLayoutData);
					
					
					moduleImage = null;
					if(deviceData != null){
						
						try{			
							String imageKey = "empty_fan.jpg";
							
							InputStream is = getClass().getResourceAsStream("/images/giga_system/"+imageKey);
							if(is != null){
								moduleImage = new Image(GuiDisplay.getDisplayInstance(), is);
								imageRegistry.put(imageKey, moduleImage);
								is.close();
							}
						}catch(IOException e){										
						}
					}
										
					moduleLayoutData = new FormData();						
					moduleLayoutData.top = new FormAttachment( 0, 0);
					moduleLayoutData.bottom = new FormAttachment( 0, 114);
					moduleLayoutData.left = new FormAttachment(0, 35 );
					moduleLayoutData.right = new FormAttachment(0 , 115);
					
					module = new Composite(deviceVisualisation, SWT.NONE);
					if(moduleImage!=null){
						module.setBackgroundImage(moduleImage);
						
						module.setData("imageKey",  "");
						module.setData("moduleNo", -1);
					}
					module.setLayoutData(moduleLayoutData);
					
					
					moduleImage = null;
					if(deviceData != null){
						
						try{			
							String imageKey = "empty_dust.jpg";
							
							InputStream is = getClass().getResourceAsStream("/images/giga_system/"+imageKey);
							if(is != null){
								moduleImage = new Image(GuiDisplay.getDisplayInstance(), is);
								imageRegistry.put(imageKey, moduleImage);
								is.close();
							}
						}catch(IOException e){										
						}
					}
										
					moduleLayoutData = new FormData();						
					moduleLayoutData.top = new FormAttachment( 0, 0);
					moduleLayoutData.bottom = new FormAttachment( 0, 114);
					moduleLayoutData.left = new FormAttachment(0, 715 );
					moduleLayoutData.right = new FormAttachment(0 , 740);
					
					module = new Composite(deviceVisualisation, SWT.NONE);
					if(moduleImage!=null){
						module.setBackgroundImage(moduleImage);
						
						module.setData("imageKey",  "");
						module.setData("moduleNo", -1);
					}
					module.setLayoutData(moduleLayoutData);
					
					
					moduleImage = null;
					if(deviceData != null){						
						try{												
							String imageKey = "power.jpg";
																		
							InputStream is = getClass().getResourceAsStream("/images/giga_system/"+imageKey);
							if(is != null){
								moduleImage = new Image(GuiDisplay.getDisplayInstance(), is);
								imageRegistry.put(imageKey, moduleImage);
								is.close();
							}
						}catch(IOException e){										
						}
					}
										
					moduleLayoutData = new FormData();						
					moduleLayoutData.top = new FormAttachment( 0, 0);
					moduleLayoutData.bottom = new FormAttachment( 0, 114);
					moduleLayoutData.left = new FormAttachment(0, 740 );
					moduleLayoutData.right = new FormAttachment(0 , 775);
					
					module = new Composite(deviceVisualisation, SWT.NONE);
					if(moduleImage!=null){
						module.setBackgroundImage(moduleImage);
						
						module.setData("imageKey",  "");
						module.setData("moduleNo", -1);
					}
					module.setLayoutData(moduleLayoutData);
					
					
					moduleImage = null;
					if(deviceData != null){
						
						try{			
							String imageKey = "mgnt.jpg";
							
							InputStream is = getClass().getResourceAsStream("/images/giga_system/"+imageKey);
							if(is != null){
								moduleImage = new Image(GuiDisplay.getDisplayInstance(), is);
								imageRegistry.put(imageKey, moduleImage);
								is.close();
							}
						}catch(IOException e){										
						}
					}
										
					moduleLayoutData = new FormData();						
					moduleLayoutData.top = new FormAttachment( 0, 0);
					moduleLayoutData.bottom = new FormAttachment( 0, 38);
					moduleLayoutData.left = new FormAttachment(0, 115 );
					moduleLayoutData.right = new FormAttachment(0 , 415);
					
					module = new Composite(deviceVisualisation, SWT.NONE);
					if(moduleImage!=null){
						module.setBackgroundImage(moduleImage);
						
						module.setData("imageKey", "mgnt.jpg");
						// The management module is module 0, so slots 2 to 6 get moduleNo 1 to 5.
						module.setData("moduleNo", 0);
					}
					module.setLayoutData(moduleLayoutData);
					
					ArrayList<Integer> doubleModules = new ArrayList<Integer>();
					
					for(int i=2; i<=6; i++){
						final int slotNo = i;
						
						String imageKey = "empty10g.jpg";
						if(modulesMap.containsKey(i+""))
							imageKey = Modular10GSystemVisualisation.getModule10GImage(modulesMap.get(i+"")[0]);
													
						moduleImage = null;
						if(deviceData != null){
							try{												
								InputStream is = getClass().getResourceAsStream("/images/giga_system/"+imageKey);
								if(is != null){
									try{
										moduleImage = new Image(GuiDisplay.getDisplayInstance(), is);
										imageRegistry.put(imageKey, moduleImage);
										is.close();
									}catch(SWTException e){
										//image data could not be read
									}
								}
							}catch(IOException e){
								
							}
						}

						// Grid for the small chassis, with rows 38 px apart. Slot 2 is at (415,0),
						// 3 at (115,38), 4 at (115,76), 5 at (415,38) and 6 at (415,76). The
						// management module sits at (115,0).
						int top = 0;
						if(i == 2)
							top = 0;
						if(i == 3 || i == 5)
							top = 38;
						if(i == 4 || i == 6)
							top = 76;
						
						int left = 0; 
						if(i==2 || i==5 || i==6)
							left = 415;
						if(i==3 || i==4)
							left = 115;
												
						moduleLayoutData = new FormData();						
						moduleLayoutData.top = new FormAttachment( 0, top);
						moduleLayoutData.bottom = new FormAttachment( 0, top+moduleImage.getImageData().height);
						moduleLayoutData.left = new FormAttachment(0, left);
						moduleLayoutData.right = new FormAttachment(0 , left+300);
					
						// A 76 px high image in slot 2, 3 or 5 spans two 38 px rows. It is
						// remembered here so the slot below it can be dropped.
						if((i==2 || i==3 || i==5) && moduleImage.getImageData().height==76){
							doubleModules.add(i);
						}
						
						module = new Composite(deviceVisualisation, SWT.NONE);
						if(moduleImage!=null){
							module.setBackgroundImage(moduleImage);
							
							module.setData("imageKey",  imageKey);
							module.setData("moduleNo", slotNo-1);
						}
					
						module.setLayoutData(moduleLayoutData);
						
						//slot is covered by the double height module above it
						if((i == 5 && doubleModules.contains(2)) ||
						   (i == 4 && doubleModules.contains(3)) ||
						   (i == 6 && doubleModules.contains(5)))
						{
							module.dispose();
							moduleImage.dispose();
						}						
					}
					deviceVisualisation.setLayout( deviceLayout );
					deviceVisualisation.layout();
				}
				else if(device.getDeviceType() != -1 && device.getDeviceType() == DeviceTypeAndStatus.GIGA10_SMALL_8SLOT){
					
					HashMap<String, String> deviceData = device.getDeviceHashMapDataSNMP();
					
					FormLayout deviceLayout = new FormLayout();
					deviceLayout.marginHeight = 0;
					deviceLayout.marginWidth = 0;
					
					Object[] keySet = deviceData.keySet().toArray();
					HashMap<String, String[]> modulesMap = new HashMap<String, String[]>();
					//fill modulesMap with the modules found in the device data
					for(int i=0 ; i < keySet.length; i++){
						if(keySet[i].toString().startsWith(".1.3.6.1.4.1."+Modular10GSystemAdditionlActions.entOid+".7.1.2.1.1.1.")){
							if(deviceData.get(".1.3.6.1.4.1."+Modular10GSystemAdditionlActions.entOid+".7.1.2.1.1.2."+deviceData.get(keySet[i]))!= null &&
							   deviceData.get(".1.3.6.1.4.1."+Modular10GSystemAdditionlActions.entOid+".7.1.2.1.1.3."+deviceData.get(keySet[i]))!= null &&
							   deviceData.get(".1.3.6.1.4.1."+Modular10GSystemAdditionlActions.entOid+".7.1.2.1.1.1."+deviceData.get(keySet[i])) != null){
								
								final String[] moduleData = new String[2];
								moduleData[0]=deviceData.get(".1.3.6.1.4.1."+Modular10GSystemAdditionlActions.entOid+".7.1.2.1.1.3."+deviceData.get(keySet[i]));//Art. no 
								moduleData[1]=deviceData.get(".1.3.6.1.4.1."+Modular10GSystemAdditionlActions.entOid+".7.1.2.1.1.1."+deviceData.get(keySet[i]));
								
								modulesMap.put(deviceData.get(".1.3.6.1.4.1."+Modular10GSystemAdditionlActions.entOid+".7.1.2.1.1.2."+deviceData.get(keySet[i])), moduleData);
							}
						}
					}
						
				
					Image moduleImage = null;
					if(deviceData != null){
						
						try{			
							String imageKey = "power_8slot.jpg";
							
							InputStream is = getClass().getResourceAsStream("/images/giga_system/"+imageKey);
							if(is != null){
								moduleImage = new Image(GuiDisplay.getDisplayInstance(), is);
								imageRegistry.put(imageKey, moduleImage);
								is.close();
							}
						}catch(IOException e){										
						}
					}					
						
					// The 8-slot chassis is 152 px high, four rows of 38. Its slot columns are 35
					// to 335 and 335 to 635, followed by fan, dust filter and power.
					FormData moduleLayoutData = new FormData();						
					moduleLayoutData.top = new FormAttachment( 0, 0);
					moduleLayoutData.bottom = new FormAttachment( 0, 152);
					moduleLayoutData.left = new FormAttachment(0 );
					moduleLayoutData.right = new FormAttachment(0 , 35);

					Composite module = new Composite(deviceVisualisation, SWT.NONE);
					if(moduleImage!=null){
						module.setBackgroundImage(moduleImage);
						
						module.setData("imageKey",  "");
						module.setData("moduleNo", -1);
					}
					module.setLayoutData(moduleLayoutData);
					
					
					moduleImage = null;
					if(deviceData != null){
						
						try{			
							String imageKey = "empty_fan_8slot.jpg";
							
							InputStream is = getClass().getResourceAsStream("/images/giga_system/"+imageKey);
							if(is != null){
								moduleImage = new Image(GuiDisplay.getDisplayInstance(), is);
								imageRegistry.put(imageKey, moduleImage);
								is.close();
							}
						}catch(IOException e){										
						}
					}
										
					moduleLayoutData = new FormData();						
					moduleLayoutData.top = new FormAttachment( 0, 0);
					moduleLayoutData.bottom = new FormAttachment( 0, 152);
					moduleLayoutData.left = new FormAttachment(0, 635 );
					moduleLayoutData.right = new FormAttachment(0 , 715);
					
					module = new Composite(deviceVisualisation, SWT.NONE);
					if(moduleImage!=null){
						module.setBackgroundImage(moduleImage);
						
						module.setData("imageKey",  "");
						module.setData("moduleNo", -1);
					}
					module.setLayoutData(moduleLayoutData);
					
					
					moduleImage = null;
					if(deviceData != null){
						
						try{			
							String imageKey = "empty_dust_8slot.jpg";
							
							InputStream is = getClass().getResourceAsStream("/images/giga_system/"+imageKey);
							if(is != null){
								moduleImage = new Image(GuiDisplay.getDisplayInstance(), is);
								imageRegistry.put(imageKey, moduleImage);
								is.close();
							}
						}catch(IOException e){										
						}
					}
										
					moduleLayoutData = new FormData();						
					moduleLayoutData.top = new FormAttachment( 0, 0);
					moduleLayoutData.bottom = new FormAttachment( 0, 152);
					moduleLayoutData.left = new FormAttachment(0, 715 );
					moduleLayoutData.right = new FormAttachment(0 , 740);
					
					module = new Composite(deviceVisualisation, SWT.NONE);
					if(moduleImage!=null){
						module.setBackgroundImage(moduleImage);
						
						module.setData("imageKey",  "");
						module.setData("moduleNo", -1);
					}
					module.setLayoutData(moduleLayoutData);
					
					
					moduleImage = null;
					if(deviceData != null){						
						try{												
							String imageKey = "power_8slot.jpg";
																		
							InputStream is = getClass().getResourceAsStream("/images/giga_system/"+imageKey);
							if(is != null){
								moduleImage = new Image(GuiDisplay.getDisplayInstance(), is);
								imageRegistry.put(imageKey, moduleImage);
								is.close();
							}
						}catch(IOException e){										
						}
					}
										
					moduleLayoutData = new FormData();						
					moduleLayoutData.top = new FormAttachment( 0, 0);
					moduleLayoutData.bottom = new FormAttachment( 0, 152);
					moduleLayoutData.left = new FormAttachment(0, 740 );
					moduleLayoutData.right = new FormAttachment(0 , 775);
					
					module = new Composite(deviceVisualisation, SWT.NONE);
					if(moduleImage!=null){
						module.setBackgroundImage(moduleImage);
						
						module.setData("imageKey",  "");
						module.setData("moduleNo", -1);
					}
					module.setLayoutData(moduleLayoutData);
					
					
					moduleImage = null;
					if(deviceData != null){
						
						try{			
							String imageKey = "empty10g.jpg";
							
							InputStream is = getClass().getResourceAsStream("/images/giga_system/"+imageKey);
							if(is != null){
								moduleImage = new Image(GuiDisplay.getDisplayInstance(), is);
								imageRegistry.put(imageKey, moduleImage);
								is.close();
							}
						}catch(IOException e){										
						}
					}
										
					moduleLayoutData = new FormData();						
					moduleLayoutData.top = new FormAttachment( 0, 114);
					moduleLayoutData.bottom = new FormAttachment( 0, 152);
					moduleLayoutData.left = new FormAttachment(0, 35 );
					moduleLayoutData.right = new FormAttachment(0 , 335);
					
					module = new Composite(deviceVisualisation, SWT.NONE);
					if(moduleImage!=null){
						module.setBackgroundImage(moduleImage);
						
						module.setData("imageKey",  "");
						module.setData("moduleNo", -1);
					}
					module.setLayoutData(moduleLayoutData);
					
					moduleImage = null;
					String imageKey = "mgnt.jpg";
					if(deviceData != null){
						
						try{			
							// A system value containing "msXTPagent4" selects the mgnt4 picture.
							if(deviceData.get(".1.3.6.1.4.1."+Modular10GSystemAdditionlActions.entOid+".7.6.1.0")!= null &&
							   deviceData.get(".1.3.6.1.4.1."+Modular10GSystemAdditionlActions.entOid+".7.6.1.0").indexOf("msXTPagent4") != -1)
								imageKey = "mgnt4.jpg";
							
							InputStream is = getClass().getResourceAsStream("/images/giga_system/"+imageKey);
							if(is != null){
								moduleImage = new Image(GuiDisplay.getDisplayInstance(), is);
								imageRegistry.put(imageKey, moduleImage);
								is.close();
							}
						}catch(IOException e){										
						}
					}										
					moduleLayoutData = new FormData();						
					moduleLayoutData.top = new FormAttachment( 0, 114);
					moduleLayoutData.bottom = new FormAttachment( 0, 152);
					moduleLayoutData.left = new FormAttachment(0, 335 );
					moduleLayoutData.right = new FormAttachment(0 , 635);
					
					module = new Composite(deviceVisualisation, SWT.NONE);
					if(moduleImage!=null){
						module.setBackgroundImage(moduleImage);
						
						module.setData("imageKey", imageKey);
						module.setData("moduleNo", 0);
					}
					module.setLayoutData(moduleLayoutData);
					
					Composite lastModule = null;
					for(int i=1; i<=6; i++){
						final int slotNo = i;
						
						imageKey = "empty10g.jpg";
						if(modulesMap.containsKey(i+""))
							imageKey = Modular10GSystemVisualisation.getModule10GImage(modulesMap.get(i+"")[0]);
													
						moduleImage = null;
						if(deviceData != null){
							try{												
								InputStream is = getClass().getResourceAsStream("/images/giga_system/"+imageKey);
								if(is != null){
									try{
										moduleImage = new Image(GuiDisplay.getDisplayInstance(), is);
										imageRegistry.put(imageKey, moduleImage);
										is.close();
									}catch(SWTException e){
										//image data could not be read
									}
								}
							}catch(IOException e){
								
							}
						}

						// The 8-slot chassis counts slots bottom-up. Slots 1 to 3 are in the
						// column at x=335 (y 76, 38, 0), and slots 4 to 6 are in the column at
						// x=35. Row 114 to 152 holds the placeholder and the management module.
						int top = 0;
						if(i == 3 || i == 6)
							top = 0;
						if(i == 2 || i == 5)
							top = 38;
						if(i == 1 || i == 4)
							top = 76;
						
						int left = 0; 
						if(i==1 || i==2 || i==3)
							left = 335;
						if(i==4 || i==5 || i==6)
							left = 35;
						
						// The crypto image starts one row higher, so it also covers slot i+1 above
						// it. For slot 1, top becomes 76-38=38. That slot is skipped further down.
						if(imageKey.equals("msxtpcrypto.jpg"))
							top = top -38;
						else if(moduleImage.getImageData().height == 76 && lastModule != null){
							lastModule.dispose();
							lastModule = null;
						}
						
												
						moduleLayoutData = new FormData();						
						moduleLayoutData.top = new FormAttachment( 0, top);
						moduleLayoutData.bottom = new FormAttachment( 0, top+moduleImage.getImageData().height);
						moduleLayoutData.left = new FormAttachment(0, left);
						moduleLayoutData.right = new FormAttachment(0 , left+300);
							
						module = new Composite(deviceVisualisation, SWT.NONE);
						if(moduleImage!=null){
							module.setBackgroundImage(moduleImage);
							
							module.setData("imageKey",  imageKey);
							// In this chassis moduleNo is the slot number itself, not slotNo-1 as
							// in the other chassis.
							module.setData("moduleNo", slotNo);
						}
						// Each new slot goes to the top of the sibling z-order, so later slots are
						// drawn over the placeholders made earlier.
						module.moveAbove(null);
						module.setLayoutData(moduleLayoutData);
						
						if(imageKey.equals("msxtpcrypto.jpg"))
							i=i+1;
						
						lastModule = module;
					}
					deviceVisualisation.setLayout( deviceLayout );
					deviceVisualisation.layout();
				}
				else if(device.getDeviceType() != -1 && device.getDeviceType() == DeviceTypeAndStatus.GIGA100_1HU){
										
					FormLayout deviceLayout = new FormLayout();
					deviceLayout.marginHeight = 0;
					deviceLayout.marginWidth = 0;
					
						
					String imageKey = "1hu_100g.png";
					
					Image moduleImage = null;
					try{
						if(!imageKey.equals("")){
							InputStream is = getClass().getResourceAsStream("/images/giga_system/"+imageKey);
							if(is != null){
								moduleImage = new Image(GuiDisplay.getDisplayInstance(), is);
								imageRegistry.put(imageKey, moduleImage);
								is.close();
							}
						}
					}catch(IOException e){

					}
				
					FormData moduleLayoutData = new FormData();						
					if(moduleImage!=null){
						Composite module = new Composite(deviceVisualisation, SWT.NONE);
						module.setBackgroundImage(moduleImage);
						module.setData("imageKey",  imageKey);
						module.setData("moduleNo", 0);						
						moduleLayoutData.top = new FormAttachment(0, 0 );
						moduleLayoutData.bottom = new FormAttachment(0, moduleImage.getImageData().height);
						moduleLayoutData.left = new FormAttachment(0, 0);
						moduleLayoutData.width = moduleImage.getImageData().width;
						module.setBackgroundImage(moduleImage);
					
						module.setLayoutData(moduleLayoutData);
											
						// Status dots are evaluated on every paint from the device's current SNMP
						// map, so new values show at the next redraw. Coordinates are pixel
						// positions on the 1hu_100g.png picture.
						module.addPaintListener(new PaintListener() {
					        @Override
							public void paintControl(PaintEvent e) {
					        	
					        	//fan alert
					        	if(device.getDeviceHashMapDataSNMP() != null &&
					        			device.getDeviceHashMapDataSNMP().containsKey(".1.3.6.1.4.1.20044.7.2.1.1.3.0") &&
					        			device.getDeviceHashMapDataSNMP().get(".1.3.6.1.4.1.20044.7.2.1.1.3.0").equals("2")	){
					        		e.gc.setBackground(GuiApplicationMain.cPastelLightRed);
					            	e.gc.fillOval( 522, 16, 18, 18 );
					        	}
					        	
					        	//temperatur alert
					        	if(device.getDeviceHashMapDataSNMP() != null &&
					        			device.getDeviceHashMapDataSNMP().containsKey(".1.3.6.1.4.1.20044.7.2.1.1.2.0") &&
					        			device.getDeviceHashMapDataSNMP().get(".1.3.6.1.4.1.20044.7.2.1.1.2.0").equals("2")	){
					        		e.gc.setBackground(GuiApplicationMain.cPastelLightOrange);
					            	e.gc.fillOval( 562, 16, 18, 18 );
					        	}
					        	
					        	//voltage alert
					        	if(device.getDeviceHashMapDataSNMP() != null &&
					        			device.getDeviceHashMapDataSNMP().containsKey(".1.3.6.1.4.1.20044.7.2.1.1.1.0") &&
					        			device.getDeviceHashMapDataSNMP().get(".1.3.6.1.4.1.20044.7.2.1.1.1.0").equals("2")	){
					        		e.gc.setBackground(deviceVisualisation.getDisplay().getSystemColor( SWT.COLOR_YELLOW ));
					            	e.gc.fillOval( 603, 16, 18, 18 );
					        	}
					        	
					        	//ps alert
					        	if(device.getDeviceHashMapDataSNMP() != null &&
					        			device.getDeviceHashMapDataSNMP().containsKey(".1.3.6.1.4.1.20044.7.2.1.0.11.0") &&
					        			device.getDeviceHashMapDataSNMP().get(".1.3.6.1.4.1.20044.7.2.1.0.11.0").equals("1")){
					        		// If the presence value at .0.11.0 is missing or not "1", the
					        		// dot is always red. If it is "1", the dot is red for "2" and
					        		// green otherwise.
					        		if(device.getDeviceHashMapDataSNMP().containsKey(".1.3.6.1.4.1.20044.7.2.1.0.15.0")){
						        		e.gc.setBackground(device.getDeviceHashMapDataSNMP().get(".1.3.6.1.4.1.20044.7.2.1.0.15.0").equals("2") ? 
						        						   GuiApplicationMain.cPastelLightRed : GuiApplicationMain.cPastelLightGreen );
						            	e.gc.fillOval( 656, 15, 6, 6);
					        		}
					        	}
					        	else{
					        		e.gc.setBackground(GuiApplicationMain.cPastelLightRed);
					            	e.gc.fillOval( 656, 15, 6, 6);
					        	}
					        	
					        	if(device.getDeviceHashMapDataSNMP() != null &&
					        			device.getDeviceHashMapDataSNMP().containsKey(".1.3.6.1.4.1.20044.7.2.1.0.12.0") &&
					        			device.getDeviceHashMapDataSNMP().get(".1.3.6.1.4.1.20044.7.2.1.0.12.0").equals("1")	){
					        		if(device.getDeviceHashMapDataSNMP().containsKey(".1.3.6.1.4.1.20044.7.2.1.0.16.0")){
						        		e.gc.setBackground(device.getDeviceHashMapDataSNMP().get(".1.3.6.1.4.1.20044.7.2.1.0.16.0").equals("2") ?
						        						   GuiApplicationMain.cPastelLightRed : GuiApplicationMain.cPastelLightGreen );
						            	e.gc.fillOval( 656, 26, 6, 6);
					        		}
					        	}
					        	else{
					        		e.gc.setBackground(GuiApplicationMain.cPastelLightRed);
					            	e.gc.fillOval( 656, 26, 6, 6);
					        	}
					        	
					        	//multicast alert
					        	if(device.getDeviceHashMapDataSNMP() != null &&
					        			device.getDeviceHashMapDataSNMP().containsKey(".1.3.6.1.4.1.20044.7.2.1.20.16.0")){
					        		e.gc.setBackground(device.getDeviceHashMapDataSNMP().get(".1.3.6.1.4.1.20044.7.2.1.20.16.0").equals("2") ? 
					        						   GuiApplicationMain.cPastelLightRed : GuiApplicationMain.cPastelLightGreen );
					            	e.gc.fillOval( 673, 15, 6, 6);
					        	}
					        	
					        	if(device.getDeviceHashMapDataSNMP() != null &&
					        			device.getDeviceHashMapDataSNMP().containsKey("slot1_.1.3.6.1.4.1.20044.54.2.1.3.0.2.0")){
					        		e.gc.setBackground(device.getDeviceHashMapDataSNMP().get("slot1_.1.3.6.1.4.1.20044.54.2.1.3.0.2.0").equals("2") ? 
					        						   GuiApplicationMain.cPastelLightRed : GuiApplicationMain.cPastelLightGreen );
					            	e.gc.fillOval( 673, 26, 6, 6);
					        	}
					        	
					        	//ptp
					        	e.gc.setBackground(GuiApplicationMain.cPastelLightGreen);
				            	e.gc.fillOval( 717, 15, 6, 6);
				            	e.gc.fillOval( 717, 26, 6, 6);
				            	
				            	//serial
				            	e.gc.setBackground(GuiApplicationMain.cPastelLightGreen);
				            	e.gc.fillOval( 234, 15, 6, 6);
				            	e.gc.fillOval( 234, 26, 6, 6);

				            	//pic
				            	if(device.getDeviceHashMapDataSNMP() != null &&
					        			device.getDeviceHashMapDataSNMP().containsKey("slot1_.1.3.6.1.4.1.20044.54.2.3.3.24.1.7.0") &&
					        			device.getDeviceHashMapDataSNMP().get("slot1_.1.3.6.1.4.1.20044.54.2.3.3.24.1.7.0").equals("1")	){					
					        		// These dots are drawn only when the value at ...24.1.7.0 is
					        		// "1".
					        		if(device.getDeviceHashMapDataSNMP() != null &&
						        			device.getDeviceHashMapDataSNMP().containsKey("slot1_.1.3.6.1.4.1.20044.54.2.3.2.152.1.2.0")){
					        			e.gc.setBackground(device.getDeviceHashMapDataSNMP().get("slot1_.1.3.6.1.4.1.20044.54.2.3.2.152.1.2.0").equals("2") ? 
		        						   GuiApplicationMain.cPastelLightRed : GuiApplicationMain.cPastelLightGreen );
					        			e.gc.fillOval( 448, 15, 6, 6);
					        		}
					        		
					        		if(device.getDeviceHashMapDataSNMP() != null &&
						        			device.getDeviceHashMapDataSNMP().containsKey("slot1_.1.3.6.1.4.1.20044.54.2.3.3.24.1.13.0")){
					        			e.gc.setBackground(device.getDeviceHashMapDataSNMP().get("slot1_.1.3.6.1.4.1.20044.54.2.3.3.24.1.13.0").equals("2") ? 
		        						   GuiApplicationMain.cPastelLightRed : GuiApplicationMain.cPastelLightGreen );
					        			e.gc.fillOval( 448, 26, 6, 6);
					        		}
					        	}
					           	            
					      }
				    });
					}
					deviceVisualisation.setLayout(deviceLayout);
					deviceVisualisation.layout();
				}
				else if(device.getDeviceType() != -1 && ( device.getDeviceType()==DeviceTypeAndStatus.GIGA10_BIG_6HU ||  device.getDeviceType()==DeviceTypeAndStatus.GIGA10_BIG_7HU ) )
				{
					HashMap<String, String> deviceData = device.getDeviceHashMapDataSNMP();
					
					FormLayout deviceLayout = new FormLayout();
					deviceLayout.marginHeight = 0;
					deviceLayout.marginWidth = 0;
					
					Object[] keySet = deviceData.keySet().toArray();
					HashMap<String, String[]> modulesMap = new HashMap<String, String[]>();
					//fill modulesMap with the modules found in the device data
					for(int i=0 ; i < keySet.length; i++){
						if(keySet[i].toString().startsWith(".1.3.6.1.4.1."+Modular10GSystemAdditionlActions.entOid+".7.1.2.1.1.1.")){
							if(deviceData.get(".1.3.6.1.4.1."+Modular10GSystemAdditionlActions.entOid+".7.1.2.1.1.2."+deviceData.get(keySet[i]))!= null &&
							   deviceData.get(".1.3.6.1.4.1."+Modular10GSystemAdditionlActions.entOid+".7.1.2.1.1.3."+deviceData.get(keySet[i]))!= null &&
							   deviceData.get(".1.3.6.1.4.1."+Modular10GSystemAdditionlActions.entOid+".7.1.2.1.1.1."+deviceData.get(keySet[i])) != null){
								
								final String[] moduleData = new String[2];
								moduleData[0]=deviceData.get(".1.3.6.1.4.1."+Modular10GSystemAdditionlActions.entOid+".7.1.2.1.1.3."+deviceData.get(keySet[i]));//Art. no 
								moduleData[1]=deviceData.get(".1.3.6.1.4.1."+Modular10GSystemAdditionlActions.entOid+".7.1.2.1.1.1."+deviceData.get(keySet[i]));
								
								// Unlike the small chassis, the large chassis keeps power module
								// slots as reported. Parsing only normalises the string form, such
								// as "07" becoming "7".
								if(moduleData[0].equals("PM-AC") || moduleData[0].equals("pmpassive") || moduleData[0].equals("MS430516M") || moduleData[0].equals("msXTPAC")){
									try{
										int slot = Integer.parseInt(deviceData.get(".1.3.6.1.4.1."+Modular10GSystemAdditionlActions.entOid+".7.1.2.1.1.2."+deviceData.get(keySet[i])));
										modulesMap.put(slot+"", moduleData);
									}catch(NumberFormatException e){
										modulesMap.put(deviceData.get(".1.3.6.1.4.1."+Modular10GSystemAdditionlActions.entOid+".7.1.2.1.1.2."+deviceData.get(keySet[i])), moduleData);
									}
								}
								else
									modulesMap.put(deviceData.get(".1.3.6.1.4.1."+Modular10GSystemAdditionlActions.entOid+".7.1.2.1.1.2."+deviceData.get(keySet[i])), moduleData);
							}
						}
					}
										
					//chassis top image
					Image moduleImage = null;
					String imageKey = device.getDeviceType()==DeviceTypeAndStatus.GIGA10_BIG_7HU ? "6chu_10g_top.jpg" : "6hu_10g_top.jpg";
					if(deviceData != null){
						try{															
							InputStream is = getClass().getResourceAsStream("/images/giga_system/"+imageKey);
							if(is != null){
								moduleImage = new Image(GuiDisplay.getDisplayInstance(), is);
								imageRegistry.put(imageKey, moduleImage);
								is.close();
							}
						}catch(IOException e){										
						}
					}
										
					FormData moduleLayoutData = new FormData();						
					moduleLayoutData.top = new FormAttachment( 0, 0);
					// The 7HU top section is 135 px instead of 35, and the slot band and bottom
					// image shift down by 100 px to match.
					moduleLayoutData.bottom = new FormAttachment( 0, device.getDeviceType()==DeviceTypeAndStatus.GIGA10_BIG_7HU ? 135 : 35);
					moduleLayoutData.left = new FormAttachment(0, 0 );
					moduleLayoutData.right = new FormAttachment(0 , 798);
					
					Composite module = new Composite(deviceVisualisation, SWT.NONE);
					if(moduleImage!=null){
						module.setBackgroundImage(moduleImage);
						
						module.setData("imageKey",  "");
						module.setData("moduleNo", -1);
					}
					module.setLayoutData(moduleLayoutData);
					
					//bring mgnt module
					moduleImage = null;
					if(deviceData != null){				
						try{											
							String mgntImageKey = "mgnt.jpg";
							if( deviceData.get(".1.3.6.1.4.1."+Modular10GSystemAdditionlActions.entOid+".7.6.1.0") != null && 
								deviceData.get(".1.3.6.1.4.1."+Modular10GSystemAdditionlActions.entOid+".7.6.1.0").indexOf("msXTPagent4") != -1)
							{
								mgntImageKey = "mgnt4.jpg";
							}
							InputStream is = getClass().getResourceAsStream("/images/giga_system/"+mgntImageKey);
							if(is != null){
								Image temp = new Image(GuiDisplay.getDisplayInstance(), is);
									
								ImageData sourceData = temp.getImageData();
								ImageData rotatedImageData = GuiLogicAndAdditionalWindows.getInstance().rotate(sourceData, SWT.RIGHT);
									
								moduleImage = new Image(GuiDisplay.getDisplayInstance(), rotatedImageData);
									
								temp.dispose();
		
								imageRegistry.put(mgntImageKey, moduleImage);
								is.close();
							}
						}catch(IOException e){										
						}
					}
											
					moduleLayoutData = new FormData();						
					moduleLayoutData.top = new FormAttachment( 0, device.getDeviceType()==DeviceTypeAndStatus.GIGA10_BIG_7HU ? 135 : 35);
					moduleLayoutData.bottom = new FormAttachment( 0, device.getDeviceType()==DeviceTypeAndStatus.GIGA10_BIG_7HU ? 435 : 335);
					moduleLayoutData.left = new FormAttachment(0, 0 );
					moduleLayoutData.right = new FormAttachment(0 , 38);
						
					module = new Composite(deviceVisualisation, SWT.NONE);
					if(moduleImage!=null){
						module.setBackgroundImage(moduleImage);
							
						module.setData("imageKey", "mgnt.jpg");
						module.setData("moduleNo", device.getDeviceType()==DeviceTypeAndStatus.GIGA10_BIG_7HU ? -1 : 0);
					}
					module.setLayoutData(moduleLayoutData);
											
					moduleImage = null;
					imageKey = "empty10g.jpg";
					if(deviceData != null){		
						try{												
							InputStream is = getClass().getResourceAsStream( "/images/giga_system/" + imageKey );
							if(is != null){
								Image temp = new Image(GuiDisplay.getDisplayInstance(), is);
							
								ImageData sourceData = temp.getImageData();
								ImageData rotatedImageData = GuiLogicAndAdditionalWindows.getInstance().rotate(sourceData, SWT.RIGHT);
							
								moduleImage = new Image(GuiDisplay.getDisplayInstance(), rotatedImageData);
							
								temp.dispose();

								imageRegistry.put(imageKey, moduleImage);
								is.close();
							}
						}catch(IOException e){										
						}
					}
											
					Composite lastModule = null;
					// The 7HU chassis starts at slot 1 and gives the management module moduleNo
					// -1. The 6HU chassis starts at slot 2, and its management module takes
					// moduleNo 0 in the first position.
					for(int i=(device.getDeviceType()==DeviceTypeAndStatus.GIGA10_BIG_7HU ? 1 : 2); i<=20; i++){
						final int slotNo = i;
							
						imageKey = "empty10g.jpg";
						if(modulesMap.containsKey(i+""))
							imageKey = Modular10GSystemVisualisation.getModule10GImage(modulesMap.get(i+"")[0]);
													
						moduleImage = null;
						if(deviceData != null){
							try{												
								InputStream is = getClass().getResourceAsStream("/images/giga_system/"+imageKey);
								if(is != null){
									try{
										Image temp = new Image(GuiDisplay.getDisplayInstance(), is);
											
										ImageData sourceData = temp.getImageData();
										ImageData rotatedImageData = GuiLogicAndAdditionalWindows.getInstance().rotate(sourceData, SWT.RIGHT);
											
										moduleImage = new Image(GuiDisplay.getDisplayInstance(), rotatedImageData);
											
										temp.dispose();

										imageRegistry.put(imageKey, moduleImage);
										is.close();
									}catch(SWTException e){
										//image data could not be read
									}
								}
							}catch(IOException e){
								
							}
						}

						// Slot i ends at x=(i+1)*38, so slot 2 spans 76 to 114 and slot 20 ends at
						// 798, the chassis width. Position 0 to 38 belongs to the management
						// module.
						int right = (i+1)*38;
						int left = 0;
						if(moduleImage != null)
							left = right - moduleImage.getImageData().width;
						else
							left = right - 38;
						// Double-width cards cover slots i and i+1. For example, d10g in slot 4
						// spans (4+2)*38-76=152 to 228. The loop skips i+1 further down.
						if(imageKey.equals("d10g.jpg") || imageKey.equals("x10g.jpg")){
							right=(i+2)*38;
							left = right - 76;
						}
						else if(imageKey.equals("y10g.jpg") || imageKey.equals("y_1_10g.jpg")){
							right=(i+3)*38;
							left = right - 114;
						}
						else if(moduleImage != null && moduleImage.getImageData().width == 76 && lastModule != null){
							lastModule.dispose();
							lastModule = null;
						}
												
						moduleLayoutData = new FormData();						
						moduleLayoutData.top = new FormAttachment( 0, device.getDeviceType()==DeviceTypeAndStatus.GIGA10_BIG_7HU ? 135 : 35);
						moduleLayoutData.bottom = new FormAttachment( 0, device.getDeviceType()==DeviceTypeAndStatus.GIGA10_BIG_7HU ? 435 : 335);
						moduleLayoutData.left = new FormAttachment(0, left);
						moduleLayoutData.right = new FormAttachment(0 , right);						
						
						module = new Composite(deviceVisualisation, SWT.NONE);
						if(moduleImage!=null){
							module.setBackgroundImage(moduleImage);						
							module.setData("imageKey",  imageKey);
							module.setData("moduleNo", slotNo-1);
						}
						module.moveAbove(null);
						module.setLayoutData(moduleLayoutData);
							
						lastModule = module;
		
							
						// Skip the slots already covered by the double- or triple-width card
						// placed above.
						if(imageKey.equals("d10g.jpg") || imageKey.equals("x10g.jpg"))
							i=i+1;
						else if(imageKey.equals("y10g.jpg") || imageKey.equals("y_1_10g.jpg"))
							i=i+2;
					}
															
					//6hu chassis bottom image
					moduleImage = null;
					if(deviceData != null){				
						try{											
							imageKey = "6hu_10g_bottom.jpg";
							InputStream is = getClass().getResourceAsStream("/images/giga_system/"+imageKey);
							if(is != null){
								moduleImage = new Image(GuiDisplay.getDisplayInstance(), is);
								imageRegistry.put(imageKey, moduleImage);
								is.close();
							}
						}catch(IOException e){										
						}
					}
										
					moduleLayoutData = new FormData();						
					moduleLayoutData.top = new FormAttachment( 0, device.getDeviceType()==DeviceTypeAndStatus.GIGA10_BIG_7HU ? 435 : 335);
					moduleLayoutData.bottom = new FormAttachment( 0, device.getDeviceType()==DeviceTypeAndStatus.GIGA10_BIG_7HU ? 470 : 370);
					moduleLayoutData.left = new FormAttachment(0, 0 );
					moduleLayoutData.right = new FormAttachment(0 , 798);
						
					module = new Composite(deviceVisualisation, SWT.NONE);
					if(moduleImage!=null){
						module.setBackgroundImage(moduleImage);
							
						module.setData("imageKey",  "");
						module.setData("moduleNo", -1);
					}
					module.setLayoutData(moduleLayoutData); 
						
										
					deviceVisualisation.setLayout( deviceLayout );
					deviceVisualisation.layout();
				}
				//converters, switches and other devices with their own visualisation
				else if(device.getDeviceType() != DeviceTypeAndStatus.SNMP_SWITCH_EXPERT_6TX && 
						device.getDeviceType() != DeviceTypeAndStatus.SNMP_SWITCH_EXPERT_8TX && 
						device.getDeviceType() != DeviceTypeAndStatus.SNMP_SWITCH_EXPERT_8TX_OLD && 
						device.getDeviceType() != DeviceTypeAndStatus.SNMP_SWITCH_EXPERT_16TX){

					if(device.getDeviceType() != -1 && device.getDeviceType() == DeviceTypeAndStatus.SNMP_CONV_24_NEW){
						ConverterVisualisation converterNewSnmpVisualisation = new ConverterVisualisation();
						converterNewSnmpVisualisation.displayVisualisation( device, deviceVisualisation );
					}
					else if(device.getDeviceType() != -1 && device.getDeviceType() == DeviceTypeAndStatus.SNMP_CONV_12_NEW){
						ConverterVisualisation converterNewSnmpVisualisation = new ConverterVisualisation();
						converterNewSnmpVisualisation.displayVisualisation( device, deviceVisualisation );
					}
					else if(device.getDeviceType() != -1 && (device.getDeviceType() == DeviceTypeAndStatus.UDP_CONV_24_NEW)){
						ConverterVisualisation converterNewSnmpVisualisation = new ConverterVisualisation();
						converterNewSnmpVisualisation.displayVisualisation( device, deviceVisualisation );
					}
					else if(device.getDeviceType() != -1 && (device.getDeviceType() == DeviceTypeAndStatus.UDP_CONV_12_NEW)){
						ConverterVisualisation  converterNewSnmpVisualisation = new ConverterVisualisation();
						converterNewSnmpVisualisation.displayVisualisation( device, deviceVisualisation );
					}
					else if(device.getDeviceType() != -1 && device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_MS453522M){
						SwitchDeskVisualisation switchDeskVisualisation = new SwitchDeskVisualisation();
						switchDeskVisualisation.displayVisualisation( device, deviceVisualisation );
					}
					else if(device.getDeviceType() != -1 && device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_MS453490M){
						SwitchDeskMS453490MVisualisation switchDeskMS453490MVisualisation = new SwitchDeskMS453490MVisualisation();
						switchDeskMS453490MVisualisation.displayVisualisation( device, deviceVisualisation );
					}
					else if(device.getDeviceType() != -1 && device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_MS400834M){
						MS400834M_Visualization ms400834M_Visualization = new MS400834M_Visualization();
						ms400834M_Visualization.displayVisualisation( device, deviceVisualisation );
					}
					else if(device.getDeviceType() != -1 && device.getDeviceType() == 100){  
						SwitchVisualisation switchVisualisation = new SwitchVisualisation();
						switchVisualisation.displayVisualisation( device, deviceVisualisation );
					}
					else if(device.getDeviceType() != -1 && device.getDeviceType() == 110){
						G6SwitchVisualisation g6SwitchVisualisation = new G6SwitchVisualisation();
						g6SwitchVisualisation.displayVisualisation( device, deviceVisualisation );
					}
					else if(device.getDeviceType() != -1 && device.getDeviceType() == 112){
						G7SwitchVisualisation G7SwitchVisualisation = new G7SwitchVisualisation();
						G7SwitchVisualisation.displayVisualisation( device, deviceVisualisation );
					}
					else if(device.getDeviceType() != -1 && device.getDeviceType() == 113){
						G6sSwitchVisualisation G6sSwitchVisualisation = new G6sSwitchVisualisation();
						G6sSwitchVisualisation.displayVisualisation( device, deviceVisualisation );
					}
					else if(device.getDeviceType() != -1 && (device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS657308PMX ||
													    		 device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400980M ||
													    		 device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400981M ||
													    		 device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400990M)){
						UTEPOSwitchVisualisation UTEPOSwitchVisualisation = new UTEPOSwitchVisualisation();
						UTEPOSwitchVisualisation.displayVisualisation( device, deviceVisualisation );
					}
					else if(device.getDeviceType() != -1 && device.getDeviceType() == DeviceTypeAndStatus.LMMP_DEVICE){ 				
						// The TeraMile view needs exactly one child node with a valid node id,
						// which itself has exactly one child with a valid rack unit id. Otherwise
						// a stack unit under a stack node uses its parent's node id. If neither
						// holds, nothing is drawn.
						if(device.checkDeviceUdpDataFrame("Y") && deviceMapTreeNode.getChildNodes() != null && deviceMapTreeNode.getChildNodes().size() == 1 &&
						   deviceMapTreeNode.getChildNodes().get( 0 ) != null && deviceMapTreeNode.getChildNodes().get( 0 ).getNodeId() != -1 &&
						   deviceMapTreeNode.getChildNodes().get( 0 ).getChildNodes() != null && deviceMapTreeNode.getChildNodes().get( 0 ).getChildNodes().size() == 1 &&
						   deviceMapTreeNode.getChildNodes().get( 0 ).getChildNodes().get( 0 ) != null && deviceMapTreeNode.getChildNodes().get( 0 ).getChildNodes().get( 0 ).getRackUnitId() != -1)
						{
							TeraMileSystemVisualisation teraMileSystemVisualisation = new TeraMileSystemVisualisation();
							teraMileSystemVisualisation.displayVisualisation( device, deviceMapTreeNode.getChildNodes().get( 0 ).getNodeId(), deviceMapTreeNode.getChildNodes().get( 0 ).getChildNodes().get( 0 ).getRackUnitId(), deviceVisualisation );
						}
						
						else if(deviceMapTreeNode.isStackUnitDevice() && deviceMapTreeNode.getParentTreeNode() != null && deviceMapTreeNode.getParentTreeNode().isStackNodeDevice()){
							TeraMileSystemVisualisation teraMileSystemVisualisation = new TeraMileSystemVisualisation();
							teraMileSystemVisualisation.displayVisualisation( device, deviceMapTreeNode.getParentTreeNode().getNodeId(), deviceMapTreeNode.getRackUnitId(), deviceVisualisation );
						}
					}
					else if(device.getDeviceType() != -1 && (device.getDeviceType() == DeviceTypeAndStatus.SNMP_NON_SELVEVIO || device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_MS653410MX)){
						NonSelvevioDeviceVisualization nonSelvevioDeviceVisualization = new NonSelvevioDeviceVisualization();
						nonSelvevioDeviceVisualization.displayVisualisation( device, deviceVisualisation );
					}
				}
				//expert switches
				else{

					// The image is held in a one-element array so the dispose listener can reach
					// it. It is freed by the module's own listener, not through imageRegistry.
					final Image[] tabImg = new Image[1];
					FormLayout deviceLayout = new FormLayout();
					deviceLayout.marginHeight = 0;
					deviceLayout.marginWidth = 0;
					
					String imageKey = "";
					
					if(device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_EXPERT_6TX)
						imageKey = "x3.jpg";
					else if(device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_EXPERT_8TX || device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_EXPERT_8TX_OLD)
						imageKey = "x1.jpg";
					else if(device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_EXPERT_16TX)
						imageKey = "x2.jpg";
					
					Image moduleImage = null;
					try{
						if(!imageKey.equals("")){
							InputStream is = getClass().getResourceAsStream("/images/switches/"+imageKey);
							if(is != null){
								moduleImage = new Image(GuiDisplay.getDisplayInstance(), is);
								tabImg[0] = moduleImage;
								is.close();
							}
						}
					}catch(IOException e){

					}
													
					final FormData moduleLayoutData = new FormData();						
					Composite module = null;
					// Without the switch picture, no module composite exists and the module maps
					// stay empty.
					if(moduleImage!=null){
						module = new Composite(deviceVisualisation, SWT.NONE);
						
						module.addDisposeListener(new DisposeListener() {						
							@Override
							public void widgetDisposed(DisposeEvent arg0) {
								tabImg[0].dispose();
							}
						});
											
						moduleLayoutData.top = new FormAttachment(0, 0 );
						moduleLayoutData.bottom = new FormAttachment(0, moduleImage.getImageData().height);
						moduleLayoutData.left = new FormAttachment(0, 0);
						moduleLayoutData.width = moduleImage.getImageData().width;
						module.setBackgroundImage(moduleImage);	                    
						module.setLayoutData(moduleLayoutData);
						
						module.setData("imageKey", imageKey);
						module.setData("moduleNo", 0);
					}
					deviceVisualisation.setLayout(deviceLayout);
					deviceVisualisation.layout();
				}		
				final HashMap<Rectangle, String> modules = new HashMap<Rectangle, String>();
				final HashMap<Rectangle, Integer> modulesNo = new HashMap<Rectangle, Integer>();
				
				// Overlay spanning the whole area from 0% to 100% on every side. It has no
				// imageKey or moduleNo data, so it never enters the module maps.
				final Composite transparent = new Composite(deviceVisualisation, SWT.NONE);
				final FormData moduleLayoutData = new FormData();
				moduleLayoutData.top = new FormAttachment(0, 0);
				moduleLayoutData.bottom = new FormAttachment(100, 0);
				moduleLayoutData.left = new FormAttachment(0, 0);
				moduleLayoutData.right = new FormAttachment(100, 0);
				transparent.setLayoutData(moduleLayoutData);
				
				if(device.getDeviceType() != -1 && device.getDeviceType() == 100){  
					SwitchVisualisation switchVisualisation = new SwitchVisualisation();
					switchVisualisation.drawImage( device, transparent, moduleLayoutData );
				}
				else if(device.getDeviceType() != -1 && device.getDeviceType() == 110){
					G6SwitchVisualisation g6SwitchVisualisation = new G6SwitchVisualisation();
					g6SwitchVisualisation.drawImage( device, transparent, moduleLayoutData );
				}
				else if(device.getDeviceType() != -1 && device.getDeviceType() == 112){
					G7SwitchVisualisation G7SwitchVisualisation = new G7SwitchVisualisation();
					G7SwitchVisualisation.drawImage( device, transparent, moduleLayoutData );
				}
				else if(device.getDeviceType() != -1 && device.getDeviceType() == 113){
					G6sSwitchVisualisation G6sSwitchVisualisation = new G6sSwitchVisualisation();
					G6sSwitchVisualisation.displayVisualisation( device, deviceVisualisation );
				}
				else if(device.getDeviceType() != -1 && (device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS657308PMX ||
											    		 device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400980M ||
											    		 device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400981M ||
											    		 device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400990M)){
					UTEPOSwitchVisualisation UTEPOSwitchVisualisation = new UTEPOSwitchVisualisation();
					UTEPOSwitchVisualisation.displayVisualisation( device, deviceVisualisation );
				}
				else if(device.getDeviceType() != -1 && device.getDeviceType() == DeviceTypeAndStatus.LMMP_DEVICE){ 				
					if(device.checkDeviceUdpDataFrame("Y") && deviceMapTreeNode.getChildNodes() != null && deviceMapTreeNode.getChildNodes().size() == 1 &&
					   deviceMapTreeNode.getChildNodes().get( 0 ) != null && deviceMapTreeNode.getChildNodes().get( 0 ).getNodeId() != -1 &&
					   deviceMapTreeNode.getChildNodes().get( 0 ).getChildNodes() != null && deviceMapTreeNode.getChildNodes().get( 0 ).getChildNodes().size() == 1 &&
					   deviceMapTreeNode.getChildNodes().get( 0 ).getChildNodes().get( 0 ) != null && deviceMapTreeNode.getChildNodes().get( 0 ).getChildNodes().get( 0 ).getRackUnitId() != -1)
					{
						TeraMileSystemVisualisation teraMileSystemVisualisation = new TeraMileSystemVisualisation();
						teraMileSystemVisualisation.drawImage( device, transparent, moduleLayoutData, deviceMapTreeNode.getChildNodes().get( 0 ).getNodeId(), deviceMapTreeNode.getChildNodes().get( 0 ).getChildNodes().get( 0 ).getRackUnitId() );
					}
					
					else if(deviceMapTreeNode.isStackUnitDevice() && deviceMapTreeNode.getParentTreeNode() != null && deviceMapTreeNode.getParentTreeNode().isStackNodeDevice()){
						TeraMileSystemVisualisation teraMileSystemVisualisation = new TeraMileSystemVisualisation();
						teraMileSystemVisualisation.drawImage( device, transparent, moduleLayoutData, deviceMapTreeNode.getParentTreeNode().getNodeId(), deviceMapTreeNode.getRackUnitId() );
					}
				}
				else if(device.getDeviceType() != -1 && device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_MS453522M){
					SwitchDeskVisualisation switchDeskVisualisation = new SwitchDeskVisualisation();
					switchDeskVisualisation.drawImage( device, transparent, moduleLayoutData );
				}
				else if(device.getDeviceType() != -1 && device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_MS453490M){
					SwitchDeskMS453490MVisualisation switchDeskMS453490MVisualisation = new SwitchDeskMS453490MVisualisation();
					switchDeskMS453490MVisualisation.drawImage( device, transparent, moduleLayoutData );
				}
				else if(device.getDeviceType() != -1 && device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_MS400834M){
					MS400834M_Visualization ms400834M_Visualization = new MS400834M_Visualization();
					ms400834M_Visualization.displayVisualisation( device, deviceVisualisation );
				}
				else if(device.getDeviceType() != -1 && device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_MS653410MX){
					//nothing more to draw for this device type
				}
				
				
				// The overlay repaints every sibling's background image at that sibling's
				// location. Disposed composites are no longer children, so covered slots are not
				// drawn.
				transparent.addPaintListener( new PaintListener() {
					public void paintControl(PaintEvent e) {
						for(Control control: deviceVisualisation.getChildren())
							if( control != transparent )
							{
								if(control.getBackgroundImage() != null)
									e.gc.drawImage(control.getBackgroundImage(), control.getLocation().x, control.getLocation().y);
							}
					};
				});
			    // The overlay moves to the top of the z-order and is returned as the second array
			    // element.
			    transparent.moveAbove(null);
				transparentReturn = transparent;
				
				// Size comes from the FormData extents of all children. For a 6HU chassis that is
				// width 798 and height 370, and for 7HU the height is 470.
				Point pt = deviceVisualisation.computeSize(SWT.DEFAULT, SWT.DEFAULT);
				deviceVisualisation.setSize(pt);
				deviceVisualisation.layout();			
				
				// Stack units and LMMP devices with a Y frame take module bounds and names from
				// data stored on deviceVisualisation under "moduleBounds" and "moduleNames". If
				// either is absent, both maps stay empty.
				if(deviceMapTreeNode.isStackUnitDevice() || (device.getDeviceType() == DeviceTypeAndStatus.LMMP_DEVICE && device.checkDeviceUdpDataFrame("Y")))
				{
					HashMap<Integer, Rectangle> rectangles = (HashMap<Integer, Rectangle>) deviceVisualisation.getData( "moduleBounds" );
					HashMap<Integer, String> names = (HashMap<Integer, String>) deviceVisualisation.getData( "moduleNames" );
					if(rectangles != null && names != null)
					{
						Object[] keySet = rectangles.keySet().toArray();
						for(Object moduleNo: keySet)
						{
							Rectangle rect = rectangles.get( moduleNo );
							String name = names.get( moduleNo );
							modules.put( rect, name );
							modulesNo.put( rect, (Integer)moduleNo );
						}
					}
				}
				else
				{
					// Otherwise every child carrying both imageKey and moduleNo is collected.
					// Placeholders without an image never got these, so they are left out.
					// Rectangle compares by value, so two children with equal bounds collapse into
					// one entry.
					for(Control control: deviceVisualisation.getChildren())
					{
						if(control != transparent && control.getData("imageKey") != null && control.getData("moduleNo") != null)
						{
							modules.put( control.getBounds(), (String)control.getData("imageKey") );
							modulesNo.put( control.getBounds(), (Integer)control.getData("moduleNo") );
						}
					}
				}
				
				// Two maps are stored: "modules" maps bounds to imageKey and "modulesNo" maps
				// bounds to module number. They are only set when the device had data to draw.
				deviceVisualisation.setData( "modules", modules);
				deviceVisualisation.setData( "modulesNo", modulesNo);
			}
		return new Composite[]{deviceVisualisation, transparentReturn};
	}
}
