/*
 * Builds one off-screen picture of a G7 switch and sets it as the background of a Canvas placed in
 * the device Composite. displayVisualisation lays out the canvas and calls drawImage. drawImage
 * paints the base picture and two fixed LEDs, then, if the device holds data for
 * /api/v1/port/basic/status, a port picture and LED for each linked port whose interface type and
 * speed it recognises. Pictures come through loadImage, which keeps them in localImageCache. That
 * cache and the composed deviceImage are instance state, disposed by a listener when the canvas is
 * disposed.
 */
package com.selvevio.device.jsonApiSwitches.g7;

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

/**
 * Draws the visualisation of G7 devices
 * 
 *
 */
public class G7SwitchVisualisation
{
    /**
     * Prepares the canvas in the device gui Composite
     * @param device - device to be drawn
     * @param deviceVisualisation - device gui Composite
     */
    public void displayVisualisation(DeviceObject device, Composite deviceVisualisation)
    {
        //prepare the layout for the device 
        if (device != null)
        {
            // Zero margins, so the canvas sits at the composite's top-left corner.
            FormLayout deviceLayout = new FormLayout();
            deviceLayout.marginHeight = 0;
            deviceLayout.marginWidth = 0;

            // Only top and left are attached here. drawImage fills in bottom and width, so it must
            // run before this data is applied to the canvas.
            FormData moduleLayoutData = new FormData();
            moduleLayoutData.top = new FormAttachment(0, 0);
            moduleLayoutData.left = new FormAttachment(0, 0);

            //create the canvas that will hold the actual device visualisation
            Composite module = new Canvas(deviceVisualisation, SWT.NONE);
            
            //call drawImage method for the particular device visualisation
            drawImage(device, module, moduleLayoutData);
            
            // Applied after drawImage so the size set there takes effect; layout() then places the
            // canvas.
            module.setLayoutData(moduleLayoutData);
            deviceVisualisation.setLayout(deviceLayout);
            deviceVisualisation.layout();

            // Tags the canvas as module 0; this class creates only one canvas per call.
            module.setData("moduleNo", 0);
        }
    }
    
    /**
     * Per-instance cache keyed by file name. loadImage creates it on first use, and the dispose
     * listener sets it back to null, so a later load starts a new map.
     */
    private HashMap<String, Image> localImageCache = null;
    /**
     * Composed picture of the whole switch, replaced on each drawImage call.
     */
    private Image deviceImage = null;
    
    /**
     * Draws the GUI image of the device that is being configured
     * 
     * @param device - device to be drawn
     * @param module - module to be drawn
     * @param moduleLayoutData - layout data to be applied on the module
     */
    public void drawImage(final DeviceObject device, final Composite module, FormData moduleLayoutData)
    {        
        //set the image key
        module.setData("imageKey", "switch_g7.png");

        // Sizes the canvas to the picture: its bottom edge sits 507 px below the top, and its
        // width is 785 px, matching the image created next.
        moduleLayoutData.bottom = new FormAttachment(0, 507);
        moduleLayoutData.width = 785;
        
        // Blank image of the same 785 by 507 size. Everything is painted into it through gc rather
        // than onto the canvas directly.
        this.deviceImage = new Image(module.getDisplay(), 785, 507);
        GC gc = new GC(this.deviceImage);
        
        //draw modules images (total length 785)
        Image img = this.loadImage("switch_g7.png");
        // A missing resource leaves the base area blank, but drawing carries on.
        if(img != null)
        {
            gc.drawImage(img, 0, 0);
        }

        //SYS led
        gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
        // 6 by 6 px green squares. The SYS and PWR LEDs are always drawn lit, whatever the device
        // data says.
        gc.fillRectangle(386, 82, 6, 6);
        
        //PWR led
        gc.fillRectangle(386, 99, 6, 6);
        
        //if we don't have /api/v1/port/basic/status url we do nothing more and return
        if(device.checkDeviceJsonDataFrame("/api/v1/port/basic/status") == false)
        {
            
            //dispose gc
            gc.dispose();
            
            //set background image
            module.setBackgroundImage(this.deviceImage);
            
            //dispose created images when Composite in which they were set is disposed 
            module.addDisposeListener(new DisposeListener()
            {
                @Override
                public void widgetDisposed(DisposeEvent e)
                {
                    // Frees each cached picture and the composed image once the canvas is gone,
                    // since SWT images hold native resources. Clearing and nulling the cache makes
                    // a later loadImage build a fresh map.
                    if(G7SwitchVisualisation.this.localImageCache != null)
                    {
                        for(Object key : G7SwitchVisualisation.this.localImageCache.keySet().toArray())
                        {
                            if(G7SwitchVisualisation.this.localImageCache.get(key) != null)
                            {
                                G7SwitchVisualisation.this.localImageCache.get(key).dispose();
                            }
                        }
                        G7SwitchVisualisation.this.localImageCache.clear();
                        G7SwitchVisualisation.this.localImageCache = null;
                    }
                    
                    if(G7SwitchVisualisation.this.deviceImage != null)
                    {
                        G7SwitchVisualisation.this.deviceImage.dispose();
                    }
                }
            });
            
            // Early exit: with no port status data, the picture shows only the base image and the
            // two LEDs.
            return;
        }
        
        //port image positions (x, y in px), indexed by portNo - 1
        final int[][] portCoordinates = new int[][] {{277, 158}, {341, 158}, {406, 158}, {470, 158}, {76, 377}, {125, 377}, {606, 373}};
        
        //port led positions (x, y in px), indexed by portNo - 1
        final int[][] portLedCoordinates = new int[][] {{292, 82}, {306, 82}, {319, 82}, {332, 82}, {346, 82}, {359, 82}, {373, 82}};
        
        //get the json
        JsonNode portsStatusJsonNode = JsonHandler.getJsonHandler().getDeviceJsonNode(device, "/api/v1/port/basic/status");
        //"list" has "portNo" : and "linkUp" : and "speedDuplexUsed" : values
        //"ports" has "portNo" : and "interfaceType" : values, we only use "copper" / "optical" for now

        //get correct nodes
        if (portsStatusJsonNode != null && portsStatusJsonNode.has("list") && portsStatusJsonNode.has("ports"))
        {
            // Both arrays are needed and are joined by portNo: list gives link state and speed,
            // and ports gives the interface type.
            JsonNode portsStatusListJsonNode = portsStatusJsonNode.get("list");
            JsonNode portsStatusPortsJsonNode = portsStatusJsonNode.get("ports");
            if (portsStatusListJsonNode != null && portsStatusListJsonNode.isArray() && portsStatusPortsJsonNode != null && portsStatusPortsJsonNode.isArray())
            {
                // Maps portNo to its entry in ports, so each list entry finds its interface type
                // with one lookup; a repeated portNo keeps the last entry.
                HashMap<Integer, JsonNode> elementsPortsMap = new HashMap<Integer, JsonNode>();
                int portNo;
                //read ports json into elements and map
                for (Iterator<JsonNode> elementsPorts = portsStatusPortsJsonNode.elements(); elementsPorts.hasNext();)
                {
                    JsonNode portStatusPortsJsonNode = elementsPorts.next();
                    if(portStatusPortsJsonNode.has("portNo"))
                    {
                        // -255 is the default asInt returns when portNo cannot be read as a
                        // number; such entries are left out of the map.
                        portNo = portStatusPortsJsonNode.get("portNo").asInt(-255);
                        if(portNo != -255)
                        {
                            elementsPortsMap.put(portNo, portStatusPortsJsonNode);
                        }
                    }
                }
                //read port list json into elements and use map from ports json 
                for (Iterator<JsonNode> elementsList = portsStatusListJsonNode.elements(); elementsList.hasNext();)
                {
                    JsonNode portStatusListJsonNode = elementsList.next();
                    if(portStatusListJsonNode.has("portNo") && portStatusListJsonNode.has("linkUp") && portStatusListJsonNode.has("speedDuplexUsed"))
                    {
                        portNo = portStatusListJsonNode.get("portNo").asInt(-255);
                        boolean linkUp = portStatusListJsonNode.get("linkUp").asBoolean(false);
                        String speedDuplexUsed = portStatusListJsonNode.get("speedDuplexUsed").asText(null);
                        // A list entry with no match in ports gets null here, so its interface
                        // type is null and it is not drawn.
                        JsonNode portStatusPortsJsonNode = elementsPortsMap.getOrDefault(portNo, null);
                        String interfaceType = (portStatusPortsJsonNode != null && portStatusPortsJsonNode.has("interfaceType"))? 
                                portStatusPortsJsonNode.get("interfaceType").asText(null) : null;
                        
                        // Only linked ports numbered 1 to 7 (the length of the coordinate table)
                        // with both speed and type present are drawn, so port 0 or 8 never indexes
                        // outside the tables.
                        if(linkUp && portNo != -255 && (portNo >= 1 && portNo <= portCoordinates.length)
                            && speedDuplexUsed != null && interfaceType != null)
                        {
                            // Interface types other than copper and optical leave type null, and
                            // the port is skipped.
                            String type = null;
                            if(interfaceType.equals("PORT_INTERFACE_TYPE_COPPER"))
                            {
                                type = "rj45";
                            }
                            else if(interfaceType.equals("PORT_INTERFACE_TYPE_OPTICAL"))
                            {
                                type = "sfp";
                            }
                            
                            // Speeds fall into three picture sets: 10, 100, and everything from
                            // 1000M up to 10G drawn as 1000. Half and full duplex share a picture,
                            // and any other value leaves speed null, so the port is skipped.
                            String speed = null;
                            if( speedDuplexUsed.equals("PORT_SPEED_DUPLEX_10M_FULL") || 
                                speedDuplexUsed.equals("PORT_SPEED_DUPLEX_10M_HALF"))
                            {
                                speed = "10";
                            }
                            else if( speedDuplexUsed.equals("PORT_SPEED_DUPLEX_100M_FULL") || 
                                     speedDuplexUsed.equals("PORT_SPEED_DUPLEX_100M_HALF"))
                            {
                                speed = "100";
                            }
                            else if( speedDuplexUsed.equals("PORT_SPEED_DUPLEX_1000M_FULL") ||
                                     speedDuplexUsed.equals("PORT_SPEED_DUPLEX_2500M_FULL") ||
                                     speedDuplexUsed.equals("PORT_SPEED_DUPLEX_5G_FULL")  ||
                                     speedDuplexUsed.equals("PORT_SPEED_DUPLEX_10G_FULL") )
                            {
                                speed = "1000";
                            }
                            
                            if(type != null && speed != null)
                            {
                                // Example: optical port 5 linked at 10G full gives p_sfp_1000.png
                                // and idx 4, so the picture is drawn at (76, 377) and its LED at
                                // (346, 82).
                                String portImg = "p_" + type + "_" + speed + ".png";
                                int idx = portNo - 1;
                                //draw port image
                                img = this.loadImage(portImg);
                                if(img != null)
                                {
                                    gc.drawImage(img, portCoordinates[idx][0], portCoordinates[idx][1]);
                                }
                                //draw led
                                gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
                                // The LED is drawn even when the port picture failed to load.
                                gc.fillRectangle(portLedCoordinates[idx][0], portLedCoordinates[idx][1], 6, 6);
                            }
                        }
                    }
                }
            }
        }
        
        //dispose the gc (IMPORTANT!)
        gc.dispose();
        
        //set background image
        module.setBackgroundImage(this.deviceImage);
        
      //dispose created images when Composite in which they were set is disposed 
        module.addDisposeListener(new DisposeListener()
        {
            @Override
            public void widgetDisposed(DisposeEvent e)
            {
                // Same cleanup as on the early-exit path; exactly one of the two listeners is
                // registered per drawImage call.
                if(G7SwitchVisualisation.this.localImageCache != null)
                {
                    for(Object key : G7SwitchVisualisation.this.localImageCache.keySet().toArray())
                    {
                        if(G7SwitchVisualisation.this.localImageCache.get(key) != null)
                        {
                            G7SwitchVisualisation.this.localImageCache.get(key).dispose();
                        }
                    }
                    G7SwitchVisualisation.this.localImageCache.clear();
                    G7SwitchVisualisation.this.localImageCache = null;
                }
                
                if(G7SwitchVisualisation.this.deviceImage != null)
                {
                    G7SwitchVisualisation.this.deviceImage.dispose();
                }
            }
        });
    }
    
    /**
     * Loads an image and caches it
     * 
     * @param path
     * @return loaded {@link Image}
     */
    private Image loadImage(String path)
    {
        Image img = null;
        
        // Created on first use, and again after the dispose listener has set it to null.
        if(this.localImageCache == null)
        {
            this.localImageCache = new HashMap<String, Image>();
        }
        
        // Only successfully loaded pictures are cached. A missing resource is looked up again on
        // every call and returns null each time.
        if(this.localImageCache.containsKey(path) == false)
        {
            // An IOException from close is ignored. By then the picture is already cached and is
            // still returned.
            try 
            {
                // Pictures are read from the classpath under /images/switch_g7/.
                InputStream is = getClass().getResourceAsStream("/images/switch_g7/" + path);
                if(is != null)
                {
                    img = new Image(GuiDisplay.getDisplayInstance(), is);
                    this.localImageCache.put(path, img);
                    is.close();
                }
            }
            catch (IOException e) 
            {
                
            }
        }
        else
        {
            // A cache hit returns the shared Image. Callers must not dispose it, because the
            // dispose listener does that.
            img = this.localImageCache.get(path);
        }
        
        return img;
    }
}
