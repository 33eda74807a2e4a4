package com.selvevio.gui;
import com.selvevio.applicationLogic.SelvevioMibDataResolver;
import com.selvevio.device.converter.ConverterVisualisation;
import com.selvevio.device.desktopSwitch_MS453490M.SwitchDeskMS453490MVisualisation;
import com.selvevio.device.desktopSwitch_MS453522M.SwitchDeskVisualisation;
import com.selvevio.device.expertLineSwitches.SwitchExpertVisualisation;
import com.selvevio.device.ipMux.IpMuxVisualisation;
import com.selvevio.device.jsonApiSwitches.g6s.G6sSwitchVisualisation;
import com.selvevio.device.jsonApiSwitches.g7.G7SwitchVisualisation;
import com.selvevio.device.modular10GSystem.Modular10GSystemVisualisation;
import com.selvevio.device.modular3Switch.Modular3SwitchVisualisation;
import com.selvevio.device.msSwitches.SwitchVisualisation;
import com.selvevio.device.nonSelvevioSnmp.NonSelvevioDeviceVisualization;
import com.selvevio.device.oem_switch_MS400834M.MS400834M_Visualization;
import com.selvevio.device.raman.RamanVisualisation;
import com.selvevio.device.scalance.ScalanceVisualisation;
import com.selvevio.device.smartIoModule.SmartIoVisualisation;
import com.selvevio.device.switch_UTEPO.UTEPOSwitchVisualisation;
import com.selvevio.device.teraMileChassis.TeraMileSystemVisualisation;
import com.selvevio.device.xmlG6Switches.gui.G6SwitchVisualisation;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceOperationLogic.DeviceTypeAndStatus;
import com.selvevio.log.NmpLogManager;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import brivano.view.networkElementManager.NetworkElementManagerPerspectiveController;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Main GUI class. This part builds the device visualisation: the module and
 * status layout for a selected device inside the visualisation composite,
 * chosen per device type.
 */
public class GuiApplicationMain 
{  
	/**
	 * Supplies the resource bundle, module image names, rotation and the module and port windows
	 * used here.
	 */
	public GuiLogicAndAdditionalWindows glanw = null; 
	
	private Shell sShell = null; 
	/**
	 * Shown in place of a device when none is given.
	 */
	private Image logo_big = null;
    
    /**
     * Status colours shared by all views: red for alarm "1" and green for "0".
     */
    static public Color cPastelLightRed = null;
    static public Color cPastelLightGreen = null;
    
    /**
     * Optional separate window. When it is open and not disposed, each new view is moved into it.
     */
    private Shell shellVis = null;  
    public Composite backVisComposite = null;
    private ScrolledComposite compositeVis = null;
    /**
     * Replaced on every call; disposing it frees that call's images.
     */
    private org.eclipse.swt.widgets.Composite deviceVisualisation = null;
    
    /**
     * shows device visualization
     */
    public void createDeviceVisualisation(final DeviceObject device, final int nodeId, final int rackId){ 
        // Builds the view for device, or the logo when device is null. Nothing happens unless the
        // device visualisation part is selected and the back composite exists and is not disposed.
        // nodeId and rackId are only passed on for LMMP devices.
        if(!NetworkElementManagerPerspectiveController.getNetworkElementManagerPerspectiveController().isPartSelected("brivano.part.deviceVisualization"))
        {
            return;
        }
		if (backVisComposite != null && !backVisComposite.isDisposed()){     
			// Every image loaded in this call goes into this map, keyed by file name. The dispose
			// listener below frees them all when deviceVisualisation is disposed, so the images
			// live exactly as long as the view built here.
			final HashMap <String, Image> imageRegistry = new HashMap<String, Image>();
			
			// Disposing the previous view runs its dispose listener, which frees the previous
			// call's images before new ones load. Its scrolled composite is replaced as well.
			if (deviceVisualisation != null && !deviceVisualisation.isDisposed()){  
				deviceVisualisation.dispose();
				compositeVis.dispose();
			}
			
	    	GridData gridDataVis = new GridData();  
			gridDataVis.grabExcessVerticalSpace = true;
			gridDataVis.grabExcessHorizontalSpace = true;
			gridDataVis.horizontalAlignment = 2; 	
			gridDataVis.verticalAlignment = 2;
			
			compositeVis = new ScrolledComposite(backVisComposite, SWT.H_SCROLL | SWT.V_SCROLL); 
			compositeVis.setLayoutData(gridDataVis); 
			compositeVis.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_WHITE));
	
			deviceVisualisation = new org.eclipse.swt.widgets.Composite(compositeVis, SWT.NONE);       
			deviceVisualisation.addDisposeListener(
					new DisposeListener()
					{ 
						public void widgetDisposed(DisposeEvent e) { 
							Object[] keySet = imageRegistry.keySet().toArray();
					    	for(int i=0; i<keySet.length; i++){
					    		if(imageRegistry.get(keySet[i]) != null){
					    			(imageRegistry.get(keySet[i])).dispose();
					    		}
					    	}
					    	imageRegistry.clear();
						}										 
					});
			
			// With no device, only logo_big is shown, and nothing at all if it is not loaded.
			if (device == null){
				FormLayout deviceLayout = new FormLayout();
				deviceLayout.marginHeight = 0;
				deviceLayout.marginWidth = 0; 
			
				
				final Image moduleImage = logo_big;
				FormData moduleLayoutData = new FormData();
				if(moduleImage != null) {
					Composite module  = new Composite(deviceVisualisation, SWT.NONE);
					moduleLayoutData.top = new FormAttachment(0, 0);
					moduleLayoutData.bottom = new FormAttachment(0, moduleImage.getImageData().height);
					moduleLayoutData.left = new FormAttachment(0, 0);
					moduleLayoutData.width = moduleImage.getImageData().width;
					module.setBackgroundImage(moduleImage);
					module.setLayoutData(moduleLayoutData);
				}
				deviceVisualisation.setLayout(deviceLayout);
				deviceVisualisation.layout();
				Point pt = deviceVisualisation.computeSize(-1, -1);
				deviceVisualisation.setSize(pt);  
				
				// The logo view has no scroll bars.
				compositeVis.getVerticalBar().dispose(); 
				compositeVis.getHorizontalBar().dispose(); 
				compositeVis.setContent(deviceVisualisation);
				backVisComposite.layout();
				// When the separate visualisation shell is open, the content is moved into it and
				// the shell is resized to fit.
				if(shellVis != null && !shellVis.isDisposed()) {
					deviceVisualisation.setParent(shellVis);
					shellVis.layout();
					shellVis.pack();
				}
			}
			else if (device != null && device.getDeviceHashMapDataSNMP() == null && !device.checkDeviceUdpDataFrame("M") && !device.checkDeviceUdpDataFrame("C0") && device.getTeraMileDeviceData() == null && !device.checkDeviceUdpDataFrame("Y")) {
				Label l = new Label(deviceVisualisation, SWT.CENTER);
				l.setBounds(10, 10, 300, 20);
				l.setText(glanw.al.bundle.getString("info.txt1004"));
			}
			else if (device != null && (device.getDeviceHashMapDataSNMP() != null || device.checkDeviceUdpDataFrame("M") || device.checkDeviceUdpDataFrame("C0") || device.getTeraMileDeviceData() != null || device.checkDeviceUdpDataFrame("Y")))
			{
				if (device.getDeviceType() == DeviceTypeAndStatus.SNMP_14 || device.getDeviceType() == DeviceTypeAndStatus.SNMP_28){
					final HashMap<String, String> deviceData = device.getDeviceHashMapDataSNMP();
					
					FormLayout deviceLayout = new FormLayout();
					deviceLayout.marginHeight = 0;
					deviceLayout.marginWidth = 0; 
					
					// The row count is the type value divided by 14, with 14 slots per row.
					int rows = device.getDeviceType() / 14;
					for(int i=1; i<=rows; i++){
				
						// Each button attaches to the left of last. beforeLast is the button
						// before that. Both are reset per row, so every row starts at x = 0.
						Button beforeLast = null;
						Button last = null;
						// Row i covers slots 14*(i-1)+1 to 14*i, so row 2 covers 15 to 28. j is
						// also advanced inside the body for wide modules, so not every slot gets a
						// button.
						for(int j=1+14*(i-1); j<=14*i; j++){ 
							boolean tdm = false;
							int tdmModules = 0;
							FormData moduleLayoutData = new FormData();
							FormData moduleStatusLayoutData = new FormData();
							final int slotNo;
							// an MS416440M power module is shown with the number of the slot before it
							int slotTemp = j;
							// A power module is recognised by article number MS416440M together
							// with "ower" in its description.
							if(deviceData.get("artNo." + j) != null && deviceData.get("artNo." + j).equals("MS416440M")){
								if(deviceData.get("description." + j) != null && deviceData.get("description." + j).indexOf("ower") != -1){
									slotTemp = j - 1;
								}
							}
							slotNo = slotTemp;
							Button module  = new Button(deviceVisualisation, SWT.PUSH);
							final Label moduleStatus = new Label(deviceVisualisation, 16779265);
							// A slot counts as occupied only if it has an alarm entry and an
							// article number other than "unknown". Alarm "0" shows green, "1" red,
							// "2" yellow, and anything else gray "unknown". Unoccupied slots show
							// gray "empty". Labels use slotNo, which for a power module is j - 1.
							if(deviceData != null && deviceData.get("artNo." + j) != null  && !deviceData.get("artNo." + j).equals("unknown") && deviceData.get("moduleAlarm." + j) != null){
								String status = deviceData.get("moduleAlarm." + j);
								if(status != null && status.equals("0")){
									moduleStatus.setBackground(cPastelLightGreen);
									moduleStatus.setText(slotNo + " " + SelvevioMibDataResolver.alarmResolver(status));
								}
								else if(status != null && status.equals("1")){
									moduleStatus.setBackground(cPastelLightRed);
									moduleStatus.setText(slotNo + " " + SelvevioMibDataResolver.alarmResolver(status));
								}
								else if(status != null && status.equals("2")){
									moduleStatus.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_YELLOW));
									moduleStatus.setText(slotNo + " " + SelvevioMibDataResolver.alarmResolver(status));
								}
								else{
									moduleStatus.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GRAY));
									moduleStatus.setText(slotNo + " unknown");
								}
							}
							else{ 
								moduleStatus.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GRAY) );
								moduleStatus.setText(slotNo + " empty");
							} 
							
							Image moduleImage = null;
							String imageKey = null;
							if(deviceData != null){
								try {
									if(deviceData.get("artNo." + j) != null){
										imageKey = glanw.getModuleImage(deviceData.get("artNo." + j));
										// A TDM chassis also needs the tdm.jpg overlay, which is
										// kept under "tdm.jpg" and later handed to
										// addTdmModuleImage. The chassis picture itself is still
										// loaded below under its own key.
										if(imageKey.equals("tdm_chassis.jpg")){
											InputStream is = getClass().getResourceAsStream("/images/modular_system/tdm.jpg");
											if (is != null && !imageRegistry.containsKey("tdm.jpg")){
												moduleImage = new Image(GuiDisplay.getDisplayInstance(),is);
												imageRegistry.put("tdm.jpg", moduleImage);
												is.close();
											}
										}
										// If this slot has no known image and the next slot is an
										// MS416440M power module, this button attaches to the
										// module two positions back instead of the previous one.
										// It therefore takes the previous module's horizontal
										// position.
										if(imageKey.equals("unknown.jpg") && deviceData.get("artNo." + (j+1)) != null && deviceData.get("artNo." + (j+1)).equals("MS416440M")) {
											if(deviceData.get("description." + (j+1)) != null && deviceData.get("description." + (j+1)).indexOf("ower") != -1){
												last = beforeLast;
											}
										}
									}
									else{
										  imageKey = "unknown.jpg";
									}
									InputStream is = getClass().getResourceAsStream("/images/modular_system/"+imageKey);
									// Each file is read once per call, and later slots with the
									// same key reuse the registered image. moduleImage then stays
									// null, so the registry, not moduleImage, decides whether a
									// picture is shown.
									if (is != null && !imageRegistry.containsKey(imageKey)){
										moduleImage = new Image(GuiDisplay.getDisplayInstance(),is);
										imageRegistry.put(imageKey, moduleImage);
										is.close();
									}
								} catch (IOException e1) {
								}
							}
							else{
								try {
									// Without SNMP data, the picture from empty.jpg is registered
									// under the "unknown.jpg" key.
									imageKey = "unknown.jpg";
									InputStream is = getClass().getResourceAsStream("/images/modular_system/empty.jpg");
									if (is != null && !imageRegistry.containsKey("unknown.jpg")){
										moduleImage = new Image(GuiDisplay.getDisplayInstance(),is);
										imageRegistry.put("unknown.jpg", moduleImage);
										is.close();
									}
								} catch (IOException e1) {
								}
							}
		
							if(imageRegistry.containsKey(imageKey) && imageRegistry.get(imageKey) != null && !imageRegistry.get(imageKey).isDisposed()){
								Image img = imageRegistry.get(imageKey);
								// Each row is 252 px of modules plus a 15 px status line, so row i
								// starts at (i-1)*267. Row 2 spans 267 to 519, and its status
								// label ends at 534.
								moduleLayoutData.top = new FormAttachment(0, (i-1)*252 + (i-1)*15 );
								moduleLayoutData.bottom = new FormAttachment(0, (i-1)*252 + 252 + (i-1)*15 );
								if (last == null){
									moduleLayoutData.left = new FormAttachment(0);
								}
								else{
									moduleLayoutData.left = new FormAttachment(last);
								}
								moduleLayoutData.width = img.getImageData().width;
								module.setImage(img);
								moduleStatusLayoutData.top = new FormAttachment(module);
								moduleStatusLayoutData.bottom = new FormAttachment(0, (i-1)*252 + 252 + (15*i));
								if (last == null){
									moduleStatusLayoutData.left = new FormAttachment(0);
								}
								else{
									moduleStatusLayoutData.left = new FormAttachment(last);
								}
								moduleStatusLayoutData.width = img.getImageData().width;
		
							    // The image width tells how many 60 px slots the module covers. j
							    // is moved past the extra slots so they get no button of their
							    // own: 120 skips one slot and 180 skips two. At j=3 a 120 px
							    // module makes the next iteration start at slot 5.
							    if(img.getImageData().width == 120){
							    	j = j+1;
							    }
							    else if(img.getImageData().width == 180){
							    	j = j+2;
							    }
							    else if(img.getImageData().width == 360){
							    	// A 360 px image is a TDM chassis, six slots wide. If the
							    	// current slot itself holds an MS416440M power module, variant
							    	// 2 is drawn and j moves on by 4, so the loop resumes five
							    	// slots later. Otherwise j moves on by 5 and the loop resumes
							    	// six slots later. The status is only replaced for alarm
							    	// values "0" and "1"; any other value keeps the label set
							    	// above.
							    	tdm=true;
							    	String statusTxt = moduleStatus.getText();
							    	Color statusCol = moduleStatus.getBackground();
							    	
							    	if(deviceData.get("artNo." + j) != null && deviceData.get("artNo." + j).equals("MS416440M") && deviceData.get("description." + j) != null && deviceData.get("description." + j).indexOf("ower") != -1) {
							    		// The overlay registered under "tdm.jpg" by the chassis
							    		// load above is drawn onto the chassis button.
							    		glanw.addTdmModuleImage(module,2, imageRegistry.get("tdm.jpg"), device, deviceData, j);
							    		if(deviceData.get("moduleAlarm." + (j)) != null && deviceData.get("moduleAlarm." + (j)).equals("0")){
							    			statusTxt = j + " - empty, "+(j+1)+" - ok";
							    			statusCol = cPastelLightGreen;
							    		}
							    		else if(deviceData.get("moduleAlarm." + (j)) != null && deviceData.get("moduleAlarm." + (j)).equals("1")){
							    			statusTxt = j + " - empty, "+(j+1)+" - alarm";
							    			statusCol = cPastelLightRed;
							    		}
							    		 
							    		j = j+4;
							    		tdmModules=2;
							    	}
							    	else{
							    		// Variant 3 is used when the next slot holds an MS416440M,
							    		// and both slots are reported; an alarm in either marks
							    		// both as alarm. Otherwise variant 1 is used and the
							    		// second slot is shown as empty.
							    		if(deviceData.get("artNo." + (j+1)) != null && deviceData.get("artNo." + (j+1)).equals("MS416440M")){
							    			glanw.addTdmModuleImage(module,3, imageRegistry.get("tdm.jpg"), device, deviceData, j);
							    			if(deviceData.get("moduleAlarm." + (j)) != null && deviceData.get("moduleAlarm." + (j)).equals("0") && deviceData.get("moduleAlarm." + (j+1)) != null && deviceData.get("moduleAlarm." + (j+1)).equals("0")){
							    				statusTxt = j + " - ok, "+(j+1)+" - ok";
							    				statusCol = cPastelLightGreen;
							    			}
							    			else if((deviceData.get("moduleAlarm." + (j)) != null && deviceData.get("moduleAlarm." + (j)).equals("1")) || (deviceData.get("moduleAlarm." + (j+1)) != null && deviceData.get("moduleAlarm." + (j+1)).equals("1"))){
							    				statusTxt = j + " - alarm, "+(j+1)+" - alarm";
							    				statusCol = cPastelLightRed;
							    			}
							    			
							    			tdmModules=3;
							    		}
							    		else{
							    			glanw.addTdmModuleImage(module,1, imageRegistry.get("tdm.jpg"), device, deviceData, j);
							    			if(deviceData.get("moduleAlarm." + (j)) != null && deviceData.get("moduleAlarm." + (j)).equals("0")){
							    				statusTxt = j + " - ok, "+(j+1)+" - empty";
							    				statusCol = cPastelLightGreen;
							    			}
							    			else if(deviceData.get("moduleAlarm." + (j)) != null && deviceData.get("moduleAlarm." + (j)).equals("1")){
							    				statusTxt = j + " - alarm, "+(j+1)+" - empty";
							    				statusCol = cPastelLightRed;
							    			}
							    			tdmModules=1;
							    		}
							    		
							    		j = j+5;
							    	}
							    	moduleStatus.setText(statusTxt);
							    	moduleStatus.setBackground(statusCol);
							    } 

							    // The listeners need final copies. tdmModules is 0 for a normal
							    // module, otherwise the chassis variant 1, 2 or 3.
							    final boolean tdmFin = tdm;
							    final int tdmModulesFin = tdmModules;
							    module.addSelectionListener(
								    		new SelectionAdapter(){	
	
												@Override
												public void widgetSelected(SelectionEvent e) {  
													glanw.displayModuleInformationWindow(sShell, device.getDeviceAddressx(),device, deviceData, slotNo, tdmFin);
												}
											});  
					
							    module.addMouseListener(new MouseListener(){

									public void mouseDoubleClick(MouseEvent e) {
									}

									public void mouseDown(MouseEvent e) {
										// Mouse buttons 2 and 3 open the port description window.
										// A left click is handled by the selection listener
										// instead.
										if(e.button == 2 || e.button ==3){
											glanw.displayModulePortDescription(sShell, device, slotNo, tdmFin, tdmModulesFin);
										}
									}

									public void mouseUp(MouseEvent e) {
									}} 
									
								);
							    
							    
							    // The tooltip is only set when the device has any port
							    // descriptions. Keys have the form "s<slot>p<port>" for ports 1 to
							    // 6, so "s3p2" is port 2 of slot 3. They are looked up with
							    // slotNo, not j.
							    if((device.getDevicePortDescHashMapDataSNMP() != null) && (device.getDevicePortDescHashMapDataSNMP().size()>0)){
									String tooltip_text = "";  
									for(int y = 1; y<=6; y++) {
										String port_desc = "s"+slotNo+"p"+y;
										if((device.getDevicePortDescHashMapDataSNMP().containsKey(port_desc))) {
											tooltip_text = tooltip_text + "Port "+y+": "+device.getDevicePortDescHashMapDataSNMP().get(port_desc)+"\n";
										}
									} 
									String module_text = "Slot: "+slotNo+"\nArticle no: "+(deviceData.get("artNo."+slotNo) != null? deviceData.get("artNo."+slotNo):"unknown")+"\nDescription: "+(deviceData.get("description."+slotNo) != null? deviceData.get("description."+slotNo):"unknown");
									if (!tooltip_text.equals("")) {
										module.setToolTipText(module_text+"\n\n"+tooltip_text);
									}
									else{
										module.setToolTipText(module_text+"\n\n"+"Port descriptions not defined...");
									}
								}
							    
								glanw.addModuleLinksAndLeds(device, module, device.getDeviceType(), deviceData, slotNo, imageKey); 
							}
							else{
								moduleLayoutData.top = new FormAttachment(0, (i-1)*252);
								moduleLayoutData.bottom = new FormAttachment(0, (i-1)*252 + 252 );
								moduleLayoutData.left = new FormAttachment(0);
								if (last == null){
									moduleLayoutData.left = new FormAttachment(0);
								}
								else{
									moduleLayoutData.left = new FormAttachment(last);
								}
								moduleLayoutData.width = 60;
							}
							module.setLayoutData(moduleLayoutData);
							moduleStatus.setLayoutData(moduleStatusLayoutData);
							// Shift the chain so the next button attaches to this one.
							beforeLast = last;
							last  = module;
						} 
					}
		
					deviceVisualisation.setLayout(deviceLayout);
					deviceVisualisation.layout();
				}
				else if (device.getDeviceType() == DeviceTypeAndStatus.SNMP_2){ 
					final HashMap<String, String> deviceData = device.getDeviceHashMapDataSNMP();
					
					FormLayout deviceLayout = new FormLayout();
					deviceLayout.marginHeight = 0;
					deviceLayout.marginWidth = 0; 
					
					// Slots are stacked in descending order: the first row shows slot 2 and the
					// second row shows slot 1.
					int reverseCount=2;
			
					for(int i=1; i<=2; i++){ 
						FormData moduleLayoutData = new FormData();
						FormData moduleStatusLayoutData = new FormData();
						final int slotNo = reverseCount;
							
						Button module  = new Button(deviceVisualisation, SWT.PUSH);
						module.addSelectionListener(
								new SelectionAdapter(){	

									public void widgetSelected(SelectionEvent e) {   
										glanw.displayModuleInformationWindow(sShell, device.getDeviceAddressx(),device, deviceData, slotNo, false);
									}
								});
						 
						module.addMouseListener(new MouseListener(){

							public void mouseDoubleClick(MouseEvent e) {
							}

							public void mouseDown(MouseEvent e) {
								if(e.button == 2 || e.button ==3){
									glanw.displayModulePortDescription(sShell, device, slotNo, false, 0);
								} 
							}

							public void mouseUp(MouseEvent e) {
							}
						
						});
						
						if((device.getDevicePortDescHashMapDataSNMP() != null) && (device.getDevicePortDescHashMapDataSNMP().size()>0)){
							String tooltip_text = "";  
							for(int y = 1; y<=6; y++) {
								String port_desc = "s"+slotNo+"p"+y;
								if((device.getDevicePortDescHashMapDataSNMP().containsKey(port_desc))) {
									tooltip_text = tooltip_text + "Port "+y+": "+device.getDevicePortDescHashMapDataSNMP().get(port_desc)+"\n";
								}
							} 
							String module_text = "Slot: "+slotNo+"\nArticle no: "+(deviceData.get("artNo."+slotNo) != null? deviceData.get("artNo."+slotNo):"unknown")+"\nDescription: "+(deviceData.get("description."+slotNo) != null? deviceData.get("description."+slotNo):"unknown");
							if (!tooltip_text.equals("")) {
								module.setToolTipText(module_text+"\n\n"+tooltip_text);
							}
							else{
								module.setToolTipText(module_text+"\n\n"+"Port descriptions not defined...");
							}
						}
						final Label moduleStatus = new Label(deviceVisualisation, SWT.CENTER | SWT.BORDER );
						if(deviceData != null && deviceData.get("artNo." + slotNo) != null  && !deviceData.get("artNo." + slotNo).equals("unknown") && deviceData.get("moduleAlarm." + slotNo) != null){
							String status = deviceData.get("moduleAlarm." + slotNo);
							if(status != null && status.equals("0")){
								moduleStatus.setBackground(cPastelLightGreen);
								moduleStatus.setText(slotNo + " " + SelvevioMibDataResolver.alarmResolver(status));
							}
							else if(status != null && status.equals("1")){
								moduleStatus.setBackground(cPastelLightRed);
								moduleStatus.setText(slotNo + " " + SelvevioMibDataResolver.alarmResolver(status));
							}
							else if(status != null && status.equals("2")){
								moduleStatus.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_YELLOW));
								moduleStatus.setText(slotNo + " " + SelvevioMibDataResolver.alarmResolver(status));
							}
							else{
								moduleStatus.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GRAY));
								moduleStatus.setText(slotNo + " unknown");
							}
						}
						else{ 
							moduleStatus.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GRAY) );
							moduleStatus.setText(slotNo + " empty");
						}
						
						Image moduleImage = null;
						String imageKey = null;
						if(deviceData != null){
							try {
								if(deviceData.get("artNo." + slotNo) != null)
									imageKey = glanw.getModuleImage(deviceData.get("artNo." + slotNo));
								// A slot without an article number shows empty.jpg. If deviceData
								// is null, imageKey stays null, the registry lookup below fails,
								// and the placeholder is used.
								if (imageKey == null) 
									imageKey = "empty.jpg";
								InputStream is = getClass().getResourceAsStream("/images/modular_system/"+imageKey);
								if (is != null && !imageRegistry.containsKey(imageKey)){
									Image temp = new Image(GuiDisplay.getDisplayInstance(),is);
									// Images are stored rotated. The unrotated source is disposed
									// at once, and only the rotated copy is owned by the registry
									// and freed with the view.
									moduleImage = new Image(GuiDisplay.getDisplayInstance(),glanw.rotate(temp.getImageData(), SWT.LEFT));
									temp.dispose();
									imageRegistry.put(imageKey, moduleImage);
									is.close();
								} 
							} catch (IOException e1) {
							}
						}
	
						if(imageRegistry.containsKey(imageKey) && imageRegistry.get(imageKey) != null && !imageRegistry.get(imageKey).isDisposed()){
							Image img = imageRegistry.get(imageKey);
							// Each row is 60 px high plus a 15 px status line. Row 2 starts at 75
							// and ends at 135, and its status ends at 150.
							moduleLayoutData.top = new FormAttachment(0, (i-1)*60+ (i-1)*15);
							moduleLayoutData.bottom = new FormAttachment(0, (i-1)*60 + 60 + (i-1)*15); 
							moduleLayoutData.left = new FormAttachment(0);
							moduleLayoutData.width = img.getImageData().width; 
							module.setImage(img);
							glanw.addModuleLinksAndLeds(device, module, device.getDeviceType(), deviceData, slotNo, imageKey);
							moduleStatusLayoutData.top = new FormAttachment(module);
							moduleStatusLayoutData.bottom = new FormAttachment(0, (i-1)*60 + 60 + (15*i));
							moduleStatusLayoutData.left = new FormAttachment(0);
							moduleStatusLayoutData.width = img.getImageData().width;
						}
						else{
							moduleLayoutData.top = new FormAttachment(0, (i-1)*60);
							moduleLayoutData.bottom = new FormAttachment(0, (i-1)*60 + 60 );
							moduleLayoutData.left = new FormAttachment(0);
							moduleLayoutData.left = new FormAttachment(0);
							// The placeholder is 252 px wide, the width of a rotated module.
							moduleLayoutData.width = 252;
						}
						module.setLayoutData(moduleLayoutData);
						moduleStatus.setLayoutData(moduleStatusLayoutData);
						
						reverseCount--;
					}
					deviceVisualisation.setLayout(deviceLayout);
					deviceVisualisation.layout();
				}
				else if (device.getDeviceType() == DeviceTypeAndStatus.SNMP_3){ 
					final HashMap<String, String> deviceData = device.getDeviceHashMapDataSNMP();
					
					FormLayout deviceLayout = new FormLayout();
					deviceLayout.marginHeight = 0;
					deviceLayout.marginWidth = 0; 
					
					// The three slots sit side by side, 252 px apart; slot 3 starts at x = 504.
					// Modules span y 0 to 60, and status labels span 60 to 75.
					for(int i=1; i<=3; i++){  
						FormData moduleLayoutData = new FormData();
						FormData moduleStatusLayoutData = new FormData();
						final int slotNo = i;
							
						Button module  = new Button(deviceVisualisation, SWT.PUSH);
						module.addSelectionListener(
								new SelectionAdapter(){	
  
									public void widgetSelected(SelectionEvent e) {    
										glanw.displayModuleInformationWindow(sShell, device.getDeviceAddressx(),device, deviceData, slotNo, false);
									}
								});
						 
						module.addMouseListener(new MouseListener(){

							public void mouseDoubleClick(MouseEvent e) {
							}

							public void mouseDown(MouseEvent e) {
								if(e.button == 2 || e.button ==3){
									glanw.displayModulePortDescription(sShell, device, slotNo, false, 0);
								} 
							}

							public void mouseUp(MouseEvent e) {
							}
						
						});
						
						if((device.getDevicePortDescHashMapDataSNMP() != null) && (device.getDevicePortDescHashMapDataSNMP().size()>0)){
							String tooltip_text = "";  
							for(int y = 1; y<=6; y++) {
								String port_desc = "s"+slotNo+"p"+y;
								if((device.getDevicePortDescHashMapDataSNMP().containsKey(port_desc))) {
									tooltip_text = tooltip_text + "Port "+y+": "+device.getDevicePortDescHashMapDataSNMP().get(port_desc)+"\n";
								}
							} 
							String module_text = "Slot: "+slotNo+"\nArticle no: "+(deviceData.get("artNo."+slotNo) != null? deviceData.get("artNo."+slotNo):"unknown")+"\nDescription: "+(deviceData.get("description."+slotNo) != null? deviceData.get("description."+slotNo):"unknown");
							if (!tooltip_text.equals("")) {
								module.setToolTipText(module_text+"\n\n"+tooltip_text);
							}
							else{
								module.setToolTipText(module_text+"\n\n"+"Port descriptions not defined...");
							}
						}
						final Label moduleStatus = new Label(deviceVisualisation, SWT.CENTER | SWT.BORDER );
						if(deviceData != null && deviceData.get("artNo." + slotNo) != null  && !deviceData.get("artNo." + slotNo).equals("unknown") && deviceData.get("moduleAlarm." + slotNo) != null){
							String status = deviceData.get("moduleAlarm." + slotNo);
							if(status != null && status.equals("0")){
								moduleStatus.setBackground(cPastelLightGreen);
								moduleStatus.setText(slotNo + " " + SelvevioMibDataResolver.alarmResolver(status));
							}
							else if(status != null && status.equals("1")){
								moduleStatus.setBackground(cPastelLightRed);
								moduleStatus.setText(slotNo + " " + SelvevioMibDataResolver.alarmResolver(status));
							}
							else if(status != null && status.equals("2")){
								moduleStatus.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_YELLOW));
								moduleStatus.setText(slotNo + " " + SelvevioMibDataResolver.alarmResolver(status));
							}
							else{
								moduleStatus.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GRAY));
								moduleStatus.setText(slotNo + " unknown");
							}
						}
						else{ 
							moduleStatus.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GRAY) );
							moduleStatus.setText(slotNo + " empty");
						}
					
						Image moduleImage = null;
						String imageKey = null;
						if(deviceData != null){
							try {
								if(deviceData.get("artNo." + slotNo) != null)
									imageKey = glanw.getModuleImage(deviceData.get("artNo." + slotNo));
								if (imageKey == null) 
									imageKey = "empty.jpg";
								InputStream is = getClass().getResourceAsStream("/images/modular_system/"+imageKey);
								if (is != null && !imageRegistry.containsKey(imageKey)){
									Image temp = new Image(GuiDisplay.getDisplayInstance(),is);
									moduleImage = new Image(GuiDisplay.getDisplayInstance(),glanw.rotate(temp.getImageData(), SWT.LEFT));
									temp.dispose();
									imageRegistry.put(imageKey, moduleImage);
									is.close();
								}
							} catch (Exception e1) {
							}
						}
	
						if(imageRegistry.containsKey(imageKey) && imageRegistry.get(imageKey) != null && !imageRegistry.get(imageKey).isDisposed()){
							Image img = imageRegistry.get(imageKey);
							moduleLayoutData.top = new FormAttachment(0, 0);
							moduleLayoutData.bottom = new FormAttachment(0, 60); 
							moduleLayoutData.left = new FormAttachment(0, (i-1)*252);
							moduleLayoutData.width = img.getImageData().width; 
							module.setImage(img);
							glanw.addModuleLinksAndLeds(device, module, device.getDeviceType(), deviceData, slotNo, imageKey);
							moduleStatusLayoutData.top = new FormAttachment(module);
							moduleStatusLayoutData.bottom = new FormAttachment(0, 75);
							moduleStatusLayoutData.left = new FormAttachment(0, (i-1)*252);
							moduleStatusLayoutData.width = img.getImageData().width;
						}
						else{ 
							moduleLayoutData.top = new FormAttachment(0, 0);
							moduleLayoutData.bottom = new FormAttachment(0, 60 );
							moduleLayoutData.left = new FormAttachment(0, (i-1)*252);
							moduleLayoutData.width = 252; 
						}
						module.setLayoutData(moduleLayoutData);
						moduleStatus.setLayoutData(moduleStatusLayoutData);
						
					}
					deviceVisualisation.setLayout(deviceLayout);
					deviceVisualisation.layout();
				}
				else if (device.getDeviceHashMapDataSNMP() != null && device.getDeviceType()==DeviceTypeAndStatus.SNMP_NON_SELVEVIO) {
					new NonSelvevioDeviceVisualization().displayVisualisation(device, deviceVisualisation);
				}
				else if (device.getDeviceType() != -1 && device.getDeviceType() == DeviceTypeAndStatus.LMMP_DEVICE){
					new TeraMileSystemVisualisation().displayVisualisation(device, nodeId, rackId, deviceVisualisation);
				}
				else if (device.getDeviceType() != -1 && (device.getDeviceType() == DeviceTypeAndStatus.GIGA10_SMALL || device.getDeviceType() == DeviceTypeAndStatus.GIGA10_SMALL_8SLOT || device.getDeviceType() == DeviceTypeAndStatus.GIGA10_BIG_6HU || device.getDeviceType() == DeviceTypeAndStatus.GIGA10_BIG_7HU || device.getDeviceType() == DeviceTypeAndStatus.GIGA100_1HU)){
					new Modular10GSystemVisualisation().displayVisualisation(device, deviceVisualisation);
				}
				else if (device.getDeviceType() != -1 && device.getDeviceType() == DeviceTypeAndStatus.RAMAN){
					new RamanVisualisation().displayVisualisation(device, deviceVisualisation);
				}
				else if (device.getDeviceType() != -1 && device.getDeviceType() == DeviceTypeAndStatus.SMART_IO_MODULE){
					new SmartIoVisualisation().displayVisualisation(device, deviceVisualisation);
				}
				else if (device.getDeviceType() != -1 && device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_MS453522M){
					new SwitchDeskVisualisation().displayVisualisation(device, deviceVisualisation);
				}
				else if (device.getDeviceType() != -1 && device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_MS453490M){ 
					new SwitchDeskMS453490MVisualisation().displayVisualisation(device, deviceVisualisation);
				}
				else if (device.getDeviceType() != -1 && device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_MS400834M){ 
					new MS400834M_Visualization().displayVisualisation(device, deviceVisualisation);
				}
				else if (device.getDeviceType() != -1 && device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_MS653410MX){
					new NonSelvevioDeviceVisualization().displayVisualisation(device, deviceVisualisation);
				}
				else if (device.getDeviceType() != -1 && (device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400980M || device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS657308PMX || device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_L2_IND_8x1G_RJ_2x1G_SFP || device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_L2_DESK_8x1G_RJ_2x1G_SFP || device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400981M || device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400990M)){
					new UTEPOSwitchVisualisation().displayVisualisation(device, deviceVisualisation); 
				}
				else if (device.getDeviceType() != -1 && ((device.getDeviceType() == DeviceTypeAndStatus.SNMP_CONV_24_OLD) || (device.getDeviceType() == DeviceTypeAndStatus.SNMP_CONV_24_NEW) || (device.getDeviceType() == DeviceTypeAndStatus.SNMP_CONV_12_NEW) || (device.getDeviceType() == DeviceTypeAndStatus.UDP_CONV_24_NEW) || (device.getDeviceType() == DeviceTypeAndStatus.UDP_CONV_12_NEW))){
					new ConverterVisualisation().displayVisualisation(device, deviceVisualisation);
				}
				else if (device.getDeviceType() != -1 && device.getDeviceType() == DeviceTypeAndStatus.CWDM_8){
					FormLayout deviceLayout = new FormLayout();
					deviceLayout.marginHeight = 0;
					deviceLayout.marginWidth = 0; 
					
					Image conImageFront = null;
					Image conImageBack = null;
					Image powerSupp = null;
					Image powerOff = null;
					Image powerOn = null;

					// Each image loads in its own try, so one unreadable file does not stop the
					// others. All are registered so the dispose listener frees them.
					try {
						InputStream is = getClass().getResourceAsStream("/images/cwdm/CWDM_8_ch_front.gif");
						if (is != null){
							conImageFront = new Image(GuiDisplay.getDisplayInstance(),is);
							imageRegistry.put("CWDM_8_ch_front.gif", conImageFront);
							is.close();
						}
					} catch (IOException e1) {
						NmpLogManager.getLogManager().debugLog(e1);
					}
					
					try {
						InputStream is = getClass().getResourceAsStream("/images/cwdm/CWDM_8_ch_back.gif");
						if (is != null){
							conImageBack = new Image(GuiDisplay.getDisplayInstance(),is);
							imageRegistry.put("CWDM_8_ch_back.gif", conImageBack);
							is.close();
						}
					} catch (IOException e1) { 
					}
					
					try {
						InputStream is = getClass().getResourceAsStream("/images/cwdm/power_mod_cwdm.gif");
						if (is != null){
							powerSupp = new Image(GuiDisplay.getDisplayInstance(),is);
							imageRegistry.put("power_mod_cwdm.gif", powerSupp);
							is.close();
						}
					} catch (IOException e1) {  
					}
					
					try {
						InputStream is = getClass().getResourceAsStream("/images/cwdm/power_off_cwdm.gif");
						if (is != null){
							powerOff = new Image(GuiDisplay.getDisplayInstance(),is);
							imageRegistry.put("power_off_cwdm.gif", powerOff);
							is.close();
						}
					} catch (IOException e1) {  
					}

					try {
						InputStream is = getClass().getResourceAsStream("/images/cwdm/power_on_cwdm.gif");
						if (is != null){
							powerOn = new Image(GuiDisplay.getDisplayInstance(),is);
							imageRegistry.put("power_on_cwdm.gif", powerOn);
							is.close();
						}
					} catch (IOException e1) { 
					}
					
					FormData moduleLayoutDataFront = new FormData();
					FormData moduleLayoutDataBack = new FormData();
					// The chassis is drawn only when both front and back images have loaded, with
					// the back placed directly below the front.
					if(conImageFront != null && conImageBack != null) {
						Composite moduleFront  = new Composite(deviceVisualisation, SWT.NONE);
						moduleLayoutDataFront.top = new FormAttachment(0, 0);
						moduleLayoutDataFront.bottom = new FormAttachment(0, conImageFront.getImageData().height);
						moduleLayoutDataFront.left = new FormAttachment(0, 0);
						moduleLayoutDataFront.width = conImageFront.getImageData().width;
						moduleFront.setBackgroundImage(conImageFront);
						moduleFront.setLayoutData(moduleLayoutDataFront);
						
						Composite moduleBack  = new Composite(deviceVisualisation, SWT.NONE);
						moduleLayoutDataBack.top = new FormAttachment(0, conImageFront.getImageData().height);
						moduleLayoutDataBack.bottom = new FormAttachment(0, conImageFront.getImageData().height + conImageBack.getImageData().height);
						moduleLayoutDataBack.left = new FormAttachment(0, 0);
						moduleLayoutDataBack.width = conImageBack.getImageData().width;
						moduleBack.setBackgroundImage(conImageBack);
						moduleBack.setLayoutData(moduleLayoutDataBack);
						((Control) moduleBack).addPaintListener(new PaintListener(){
							public void paintControl(PaintEvent e) {  
										if(device.getDeviceHashMapDataSNMP() != null && device.getDeviceHashMapDataSNMP().get("powerStatus.2") != null && ((device.getDeviceHashMapDataSNMP().get("powerStatus.2")).equals("0") || (device.getDeviceHashMapDataSNMP().get("powerStatus.2")).equals("1")) && imageRegistry.containsKey("power_mod_cwdm.gif") && !(imageRegistry.get("power_mod_cwdm.gif")).equals(null)){
											e.gc.drawImage(imageRegistry.get("power_mod_cwdm.gif"), 300,1);
											if((device.getDeviceHashMapDataSNMP().get("powerStatus.2")).equals("0")){
												e.gc.drawImage(imageRegistry.get("power_off_cwdm.gif"), 530, 16);
											}
											else if((device.getDeviceHashMapDataSNMP().get("powerStatus.2")).equals("1")){
												e.gc.drawImage(imageRegistry.get("power_on_cwdm.gif"), 530, 16);
											}
								}
										if(device.getDeviceHashMapDataSNMP() != null && device.getDeviceHashMapDataSNMP().get("powerStatus.1") != null && ((device.getDeviceHashMapDataSNMP().get("powerStatus.1")).equals("0") || (device.getDeviceHashMapDataSNMP().get("powerStatus.1")).equals("1")) && imageRegistry.containsKey("power_mod_cwdm.gif") && !(imageRegistry.get("power_mod_cwdm.gif")).equals(null)){
											e.gc.drawImage(imageRegistry.get("power_mod_cwdm.gif"), 590,1);
											if((device.getDeviceHashMapDataSNMP().get("powerStatus.1")).equals("0")){
												e.gc.drawImage(imageRegistry.get("power_off_cwdm.gif"), 820, 16);
											}
											else if((device.getDeviceHashMapDataSNMP().get("powerStatus.1")).equals("1")){
												e.gc.drawImage(imageRegistry.get("power_on_cwdm.gif"), 820, 16);
											}
								}
							}
						});
						
						// Links and LEDs go on the front panel only.
						glanw.addCwdmLinksAndLeds(moduleFront, device.getDeviceHashMapDataSNMP());
					}
					
					deviceVisualisation.setLayout(deviceLayout);
					deviceVisualisation.layout();
				}
				else if (device.getDeviceType() != -1 && (device.getDeviceType() == DeviceTypeAndStatus.IP_MUX_1 || device.getDeviceType() == DeviceTypeAndStatus.IP_MUX_4)){
					new IpMuxVisualisation().displayVisualisation(device, deviceVisualisation);
				}
				else if (device.getDeviceType() != -1 && (device.getDeviceType() == DeviceTypeAndStatus.GTDM_MUX_2 || device.getDeviceType() == DeviceTypeAndStatus.GTDM_MUX_4 || device.getDeviceType() == DeviceTypeAndStatus.GTDM_MUX_8)){
					FormLayout deviceLayout = new FormLayout();
					deviceLayout.marginHeight = 0;
					deviceLayout.marginWidth = 0;  
					
					Image tdm_mux = null;
					
					try { 
						// tdm_8.jpg is the default for any type not matched below.
						String imageType = "tdm_8.jpg";
						if(device.getDeviceType() == DeviceTypeAndStatus.GTDM_MUX_2) imageType = "tdm_2.jpg";
						else if(device.getDeviceType() == DeviceTypeAndStatus.GTDM_MUX_4) imageType = "tdm_4.jpg";
						else if(device.getDeviceType() == DeviceTypeAndStatus.GTDM_MUX_8) imageType = "tdm_8.jpg";
						else imageType = "tdm_8.jpg";
						InputStream is = getClass().getResourceAsStream("/images/tdm_mux/"+imageType);
						if (is != null){
							tdm_mux = new Image(GuiDisplay.getDisplayInstance(),is);
							imageRegistry.put(imageType, tdm_mux);
							is.close();
						}
					} catch (IOException e1) {
						NmpLogManager.getLogManager().debugLog(e1);
					} 
					
					FormData moduleLayoutDataFront = new FormData();
					if(tdm_mux != null && tdm_mux != null) {
						Composite moduleFront  = new Composite(deviceVisualisation, SWT.NONE);
						moduleLayoutDataFront.top = new FormAttachment(0, 0);
						moduleLayoutDataFront.bottom = new FormAttachment(0, tdm_mux.getImageData().height);
						moduleLayoutDataFront.left = new FormAttachment(0, 0);
						moduleLayoutDataFront.width = tdm_mux.getImageData().width;
						moduleFront.setBackgroundImage(tdm_mux);
						moduleFront.setLayoutData(moduleLayoutDataFront);
						
						glanw.addTdmMuxLinksAndLeds(moduleFront, device.getDeviceHashMapDataSNMP(), device.getDeviceType());
					}
					deviceVisualisation.setLayout(deviceLayout);
					deviceVisualisation.layout();
				}
				else if ((device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_EXPERT_6TX) || 
						 (device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_EXPERT_8TX_OLD) || 
						 (device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_EXPERT_8TX) || 
						 (device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_EXPERT_16TX)){ 
					new SwitchExpertVisualisation().displayVisualisation(device, deviceVisualisation);
				}
				else if (device.getDeviceType() != -1 && device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_MODULAR_3){ 
					new Modular3SwitchVisualisation().displayVisualisation(device, deviceVisualisation);
				}
				else if (device.getDeviceType() != -1 && device.getDeviceType() == 100) {
					new SwitchVisualisation().displayVisualisation(device, deviceVisualisation);
				}
				else if (device.getDeviceType() != -1 && device.getDeviceType() == 110) {
					new G6SwitchVisualisation().displayVisualisation(device, deviceVisualisation);
				}
				else if (device.getDeviceType() != -1 && device.getDeviceType() == 112) {
					new G7SwitchVisualisation().displayVisualisation(device, deviceVisualisation);
				}
				else if (device.getDeviceType() != -1 && device.getDeviceType() == 113) {
					new G6sSwitchVisualisation().displayVisualisation(device, deviceVisualisation);
				}
				else if (device.getDeviceType() != -1 && (device.getDeviceType() == DeviceTypeAndStatus.SCALANCE_XM408_4C_L3 || device.getDeviceType() == DeviceTypeAndStatus.SCALANCE_XM408_8C_L3 || device.getDeviceType() == DeviceTypeAndStatus.SCALANCE_XM408_4C || device.getDeviceType() == DeviceTypeAndStatus.SCALANCE_XM408_8C)) {
					new ScalanceVisualisation().displayVisualisation(device, deviceVisualisation);
				}
				else if (device.getDeviceType() != -1 && device.getDeviceType() == DeviceTypeAndStatus.FISEC_FM_100) {
					// no visualisation for this device type
				}
				
				// -1 is SWT.DEFAULT, so the composite takes its preferred size. The scrolled
				// composite scrolls when that size exceeds the visible area.
				Point pt = deviceVisualisation.computeSize(-1, -1);
				deviceVisualisation.setSize(pt); 
				
				compositeVis.setContent(deviceVisualisation);
				backVisComposite.layout();
				if(shellVis != null && !shellVis.isDisposed()) {
					deviceVisualisation.setParent(shellVis);
					// The window title gets the device address appended.
					shellVis.setText(glanw.al.bundle.getString("info.txt112") + ((device != null ? " - " + device.getDeviceAddressx() : "")));
					shellVis.layout();
					shellVis.pack();
				}
			}
		}
	}

}
