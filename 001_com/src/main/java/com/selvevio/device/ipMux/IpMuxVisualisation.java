/*
 * Draws a front-panel picture of an IP mux device into the given composite. It picks a classpath
 * JPEG from SNMP values: "mpdhoipNumInterfaces.0" of "1" or "4", combined with "ifConnector.1.1"
 * of "1" for the tx picture or "2" to "7" for the rs picture. Any other combination leaves no
 * picture and sets no layout. When "mpdhoipNumUplinkPorts.0" is "3", a fiber overlay is painted
 * over the front picture. Both images belong to the front composite and are disposed together with
 * it.
 */
package com.selvevio.device.ipMux;

import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.gui.GuiDisplay;
import com.selvevio.log.NmpLogManager;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;

public class IpMuxVisualisation{

  public void displayVisualisation(DeviceObject device,Composite deviceVisualisation){
    // One-element final arrays let the anonymous dispose and paint listeners read images that are
    // assigned later in this method.
    final Image[] imageFront=new Image[1];
    final Image[] imageFo=new Image[1];

     FormLayout deviceLayout=new FormLayout();
     deviceLayout.marginHeight=0;
     deviceLayout.marginWidth=0;
     // Stays null unless both the interface count and the connector value match a branch below,
     // and null skips all drawing.
     String image_tyep=null;
     boolean fiber_uplink=false;
     //get the correct Device
     if(device.getDeviceHashMapDataSNMP().containsKey("mpdhoipNumInterfaces.0") && device.getDeviceHashMapDataSNMP().get("mpdhoipNumInterfaces.0").equals("1")){
    	 if(device.getDeviceHashMapDataSNMP().containsKey("ifConnector.1.1") && device.getDeviceHashMapDataSNMP().get("ifConnector.1.1").equals("1")){
    	   image_tyep="ipmux_1_tx.jpg";
    	 }else if(device.getDeviceHashMapDataSNMP().containsKey("ifConnector.1.1") && (
    			 device.getDeviceHashMapDataSNMP().get("ifConnector.1.1").equals("2")
    			|| device.getDeviceHashMapDataSNMP().get("ifConnector.1.1").equals("3")
    			|| device.getDeviceHashMapDataSNMP().get("ifConnector.1.1").equals("4")
    			|| device.getDeviceHashMapDataSNMP().get("ifConnector.1.1").equals("5")
    			|| device.getDeviceHashMapDataSNMP().get("ifConnector.1.1").equals("6")
    			|| device.getDeviceHashMapDataSNMP().get("ifConnector.1.1").equals("7"))){
      	   image_tyep="ipmux_1_rs.jpg";
      	 }
     }else if(device.getDeviceHashMapDataSNMP().containsKey("mpdhoipNumInterfaces.0") && device.getDeviceHashMapDataSNMP().get("mpdhoipNumInterfaces.0").equals("4")){
    	 if(device.getDeviceHashMapDataSNMP().containsKey("ifConnector.1.1") && device.getDeviceHashMapDataSNMP().get("ifConnector.1.1").equals("1")){
      	    image_tyep="ipmux_4_tx.jpg";
      	 }else if(device.getDeviceHashMapDataSNMP().containsKey("ifConnector.1.1") && (
      			 device.getDeviceHashMapDataSNMP().get("ifConnector.1.1").equals("2")
     			|| device.getDeviceHashMapDataSNMP().get("ifConnector.1.1").equals("3")
     			|| device.getDeviceHashMapDataSNMP().get("ifConnector.1.1").equals("4")
     			|| device.getDeviceHashMapDataSNMP().get("ifConnector.1.1").equals("5")
     			|| device.getDeviceHashMapDataSNMP().get("ifConnector.1.1").equals("6")
     			|| device.getDeviceHashMapDataSNMP().get("ifConnector.1.1").equals("7"))){
     	   image_tyep="ipmux_4_rs.jpg";
     	 }
     }

     //fiber
     if(device.getDeviceHashMapDataSNMP().containsKey("mpdhoipNumUplinkPorts.0") && device.getDeviceHashMapDataSNMP().get("mpdhoipNumUplinkPorts.0").equals("3")){
       // Only exactly "3" uplink ports selects the fiber overlay.
       fiber_uplink=true;
     }

     //create front image of the device
    if(image_tyep != null){
      try{
         // The leading slash resolves the path from the classpath root. A missing resource gives a
         // null stream, which leaves imageFront[0] null.
         InputStream imageStream = this.getClass().getResourceAsStream("/images/ipmux/"+image_tyep);
         if(imageStream != null) {
        	 imageFront[0] = new Image(GuiDisplay.getDisplayInstance(),imageStream);
        	 imageStream.close();
         }
      }catch(IOException e){
    	  NmpLogManager.getLogManager().debugLog(e);
      }

      FormData moduleLayoutDataFront=new FormData();

      // When the front picture failed to load, no composite is created, but the layout is still
      // applied below.
      if(imageFront[0] != null){
    	Composite moduleFront = new Composite(deviceVisualisation,SWT.NONE);
    	// SWT images hold native resources that need an explicit dispose, so both images are freed
    	// when the front composite goes away.
    	moduleFront.addDisposeListener(new DisposeListener(){
            public void widgetDisposed(DisposeEvent arg0){
              if(imageFront[0] != null)
            	  imageFront[0].dispose();
              if(imageFo[0] != null)
            	  imageFo[0].dispose();
            }
         });
        moduleLayoutDataFront.top=new FormAttachment(0,0);
        // The bottom offset equals the image height and the width equals the image width, so the
        // composite is exactly the picture's size at the top-left corner. For example, a 600x80
        // picture gives a 600x80 area at (0,0).
        moduleLayoutDataFront.bottom=new FormAttachment(0,imageFront[0].getImageData().height);
        moduleLayoutDataFront.left=new FormAttachment(0,0);
        moduleLayoutDataFront.width=imageFront[0].getImageData().width;

        moduleFront.setBackgroundImage(imageFront[0]);
        moduleFront.setLayoutData(moduleLayoutDataFront);

        if(fiber_uplink){
          try{
            InputStream imageStream = this.getClass().getResourceAsStream("/images/ipmux/ipmux_fo.jpg");
            if(imageStream != null){
              imageFo[0] = new Image(GuiDisplay.getDisplayInstance(),imageStream);
              imageStream.close();
              // The listener is added only when the overlay loaded. It redraws the overlay at a
              // fixed pixel offset of (265,8) on every repaint, over the background picture.
              moduleFront.addPaintListener(new PaintListener(){
                 public void paintControl(PaintEvent e){
                   if(imageFo[0] != null)
                     e.gc.drawImage(imageFo[0],265,8);
                 }
              });
            }
            }catch(IOException e){
            	NmpLogManager.getLogManager().debugLog(e);
            }
         }
      }


   	  // The layout is set only when an image type was chosen, and layout() then places the front
   	  // composite by its FormData.
   	  deviceVisualisation.setLayout(deviceLayout);
   	  deviceVisualisation.layout();
    }
  }
}
