/*
 * Draws an SNMP device's interfaces as a grid of port boxes on a canvas, with a row of controls
 * above it for the layout settings stored on the DeviceObject. displayVisualisation builds the
 * controls and calls createImageContainer, which calls createImage; createImage first calls
 * calculateSize to size the canvas, then paints the image. calculateSize and createImage repeat
 * the same layout arithmetic, so a change to spacing or offsets must be made in both. While
 * painting, the shared fields portCoordinates, image_port_map and port_index_map are filled. The
 * mouse handler then reads portCoordinates for hover tooltips, and the two arrays are stored on
 * the parent composite.
 */
package com.selvevio.device.nonSelvevioSnmp;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.applicationLogic.SelvevioMibDataResolver;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.gui.DevicesGuiTree;
import com.selvevio.gui.GuiApplicationMain;
import com.selvevio.log.NmpLogManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Builds a visualisation with per-instance state: the port maps and the size fields are
 * overwritten or grown on each createImage call.
 */
public class NonSelvevioDeviceVisualization
{
	/**
	 * Fills deviceVisualisation with a settings row and, below it, the port image. It positions
	 * both with FormData attachments and then lays out the composite once.
	 */
	public void displayVisualisation(DeviceObject device, Composite deviceVisualisation)
	{
		Color white = deviceVisualisation.getDisplay().getSystemColor(SWT.COLOR_WHITE);
		
		deviceVisualisation.setBackground(white);
		
		// All margins are zero so the FormAttachment offsets below are measured from the
		// composite's edges.
		FormLayout gl = new FormLayout();
		gl.marginRight = 0;
		gl.marginLeft = 0;
		gl.marginTop = 0;
		gl.marginBottom = 0;
		gl.marginWidth = 0;
		gl.marginHeight = 0;
		
		// Must run before the settings row is positioned, because the image's size is read later
		// for its FormData.
		Composite moduleImage = this.createImageContainer(device, deviceVisualisation);
		
		if(moduleImage != null)
		{
			RowLayout rl = new RowLayout(SWT.HORIZONTAL);
			rl.center = true;
			rl.marginWidth = 0;
			rl.marginTop = 0;
			rl.marginRight = 0;
			rl.marginLeft = 0;
			rl.marginHeight = 0;
			rl.marginBottom = 0;
			
			// Holds the settings widgets in one horizontal, vertically centred row.
			final Composite layoutConfig = new Composite(deviceVisualisation, SWT.NONE);
			layoutConfig.setBackground(layoutConfig.getDisplay().getSystemColor(SWT.COLOR_WHITE));                	
			layoutConfig.setData("bgcolor", "white");
			layoutConfig.setLayout(rl);
			
			Label stack = new Label(layoutConfig, SWT.NONE);
			stack.setForeground(stack.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
			stack.setText("Stacked Units:");
			
			stack.setLayoutData(new RowData());
			
			RowData rd = new RowData();
			rd.width = 20;
			final Button btStack = new Button(layoutConfig, SWT.CHECK);
			btStack.setLayoutData(rd);
			btStack.setToolTipText("Check in case of stacked units");
			btStack.setForeground(btStack.getDisplay().getSystemColor(SWT.COLOR_GRAY));
			btStack.setBackground(btStack.getDisplay().getSystemColor(SWT.COLOR_WHITE));
			btStack.setLayoutData(new RowData());
			// The check box starts from the device's stored flag, so a redraw keeps the user's
			// choice.
			btStack.setSelection(device.snmpVisualizationStackedUnits);
			
			Label ppll = new Label(layoutConfig, SWT.NONE);
			ppll.setForeground(ppll.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
			ppll.setText("Ports-Per-Line:");
			
			rd = new RowData();
			rd.width = 20;
			final Text pplv = new Text(layoutConfig, SWT.NONE);
			// Shows the current value; after createImage has run, a stored 0 has already been
			// replaced by 12.
			pplv.setText(""+device.snmpVisualizationDevNumPortsPerLine);
			pplv.setLayoutData(rd);
			pplv.setToolTipText("Enter new Ports-Per-Line value and press 'Enter'");
			pplv.setForeground(pplv.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
			

			Label ppul = new Label(layoutConfig, SWT.NONE);
			ppul.setForeground(ppul.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
			ppul.setText("Ports-Per-Unit:");
			ppul.setLayoutData(new RowData());
			((RowData)ppul.getLayoutData()).exclude = !device.snmpVisualizationStackedUnits;
			
			rd = new RowData();
			rd.width = 20;
			final Text ppuv = new Text(layoutConfig, SWT.NONE);
			ppuv.setText(""+device.snmpVisualizationDevNumPortsPerUnit);
			ppuv.setLayoutData(rd);
			ppuv.setToolTipText("Enter new Ports-Per-Unit value and press 'Enter'");
			ppuv.setForeground(ppuv.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
			// The Ports-Per-Unit label and field are laid out only when stacked units are on;
			// exclude removes them from the row instead of leaving empty space.
			rd.exclude = !device.snmpVisualizationStackedUnits;
			
			// Packing first gives the row its preferred size, which the FormData below copies as
			// its fixed width and height.
			layoutConfig.pack();
			// Puts the row at the top of the sibling order so the image canvas cannot cover it.
			layoutConfig.moveAbove(null);
			
			FormData configLayoutData = new FormData();
			configLayoutData.top = new FormAttachment(0, 0);
			// The bottom edge is the top plus the packed height, which fixes the row's height.
			configLayoutData.bottom = new FormAttachment(0, layoutConfig.getSize().y);
			configLayoutData.width = layoutConfig.getSize().x;
			configLayoutData.left = new FormAttachment(0, 0);
			layoutConfig.setLayoutData(configLayoutData);
			
			// Toggling stacking shows or hides the Ports-Per-Unit controls, stores the flag on the
			// device, and asks the device tree to handle the selected device again.
			btStack.addSelectionListener(new SelectionAdapter()
			{
				@Override
				public void widgetSelected(SelectionEvent e)
				{
					if(btStack.getSelection())
					{
						((RowData)ppul.getLayoutData()).exclude = false;
						((RowData)ppuv.getLayoutData()).exclude = false;
						device.snmpVisualizationStackedUnits = true;
						
						DevicesGuiTree.getDevicesTreeInstance().notifySelectedDeviceTreeItem(device);
					}
					else
					{
						((RowData)ppul.getLayoutData()).exclude = true;
						((RowData)ppuv.getLayoutData()).exclude = true;
						device.snmpVisualizationStackedUnits = false;
						
						DevicesGuiTree.getDevicesTreeInstance().notifySelectedDeviceTreeItem(device);
					}
				}
			});
			
			// Takes a new Ports-Per-Line value only when Enter is pressed.
			pplv.addKeyListener(new KeyAdapter()
			{
				public void keyPressed(KeyEvent e)
				{
					if(e.character == SWT.CR)
					{
						try
						{
							int newValue = Integer.parseInt(pplv.getText());
							// Only a positive value that differs from the stored one is applied.
							// For example, with 12 stored, "0", "-3" or "12" just puts 12 back
							// into the field, while "8" is stored and reported to the tree.
							if(newValue > 0 && newValue != device.snmpVisualizationDevNumPortsPerLine)
							{
								device.snmpVisualizationDevNumPortsPerLine = Integer.parseInt(pplv.getText());
								
								DevicesGuiTree.getDevicesTreeInstance().notifySelectedDeviceTreeItem(device);
							}
							else
							{
								pplv.setText(device.snmpVisualizationDevNumPortsPerLine+"");
							}
						}
						catch(Exception e1)
						{
							pplv.setText(device.snmpVisualizationDevNumPortsPerLine+"");
						}
	    			}
				};
			});
			
			// Same Enter handling as Ports-Per-Line, applied to the per-unit port count used when
			// stacking is on.
			ppuv.addKeyListener(new KeyAdapter()
			{
				public void keyPressed(KeyEvent e)
				{
					if(e.character == SWT.CR)
					{
						try
						{
							int newValue = Integer.parseInt(ppuv.getText());
							if(newValue > 0 && newValue != device.snmpVisualizationDevNumPortsPerUnit)
							{
								device.snmpVisualizationDevNumPortsPerUnit = Integer.parseInt(ppuv.getText());
								
								DevicesGuiTree.getDevicesTreeInstance().notifySelectedDeviceTreeItem(device);
							}
							else
							{
								ppuv.setText(device.snmpVisualizationDevNumPortsPerUnit+"");
							}
						}
						catch(Exception e1)
						{
							ppuv.setText(device.snmpVisualizationDevNumPortsPerUnit+"");
						}
	    			}
				};
			});
			
			// The image sits directly under the settings row, at the canvas size that createImage
			// set.
			FormData moduleLayoutData = new FormData();
			moduleLayoutData.top = new FormAttachment(layoutConfig, 0);
			moduleLayoutData.left = new FormAttachment(0, 0);
			moduleLayoutData.width = moduleImage.getSize().x;
			moduleLayoutData.height = moduleImage.getSize().y;
			moduleImage.setLayoutData(moduleLayoutData);
			
			// Tags the canvas with a module number and an image key for code that reads these keys
			// from the widget.
			moduleImage.setData("moduleNo", 0);
			moduleImage.setData("imageKey", "SNMP_DEV");
		}
		
		deviceVisualisation.setLayout(gl);
		deviceVisualisation.layout();
	}
	
	/**
	 * Maps each drawn interface's ifIndex to its box on the canvas; the mouse handler searches
	 * this map for hover tooltips.
	 */
	private HashMap<Integer, Rectangle> portCoordinates = null;
	/**
	 * One row {x, y, width, height} per drawn port, in sorted ifIndex order.
	 */
	private Integer[][] image_port_map = null;
	/**
	 * ifIndex for each row of image_port_map, at the same array position.
	 */
	private Integer[] port_index_map = null;
	
	/**
	 * Running maximum extent reached while drawing; createImage only raises it through Math.max
	 * and never resets it.
	 */
	private int size_x = 0;
	private int size_y = 0;
	
	/**
	 * Creates the canvas and paints the image on it. It installs the hover tooltip handler and
	 * publishes the port arrays on the parent composite.
	 */
	private Composite createImageContainer(final DeviceObject device, Composite deviceVisualisation)
	{
		Canvas module = new Canvas(deviceVisualisation, SWT.NONE);

		// A fresh map per call, so only boxes drawn for this canvas can match a hover.
		portCoordinates = new HashMap<Integer, Rectangle>();
		
		createImage(module, device);
		
		// On each mouse move, the first port box that contains the pointer sets the tooltip. When
		// no box contains it, the tooltip is cleared.
		module.addMouseMoveListener(new MouseMoveListener() 
		{
		    public void mouseMove(MouseEvent e) 
		    {
		    	if(portCoordinates != null)
		    	{
    	    		// Iteration follows HashMap order, but boxes do not overlap, so at most one
    	    		// can contain the point.
    	    		Iterator<Integer> ports = portCoordinates.keySet().iterator();
    	    		
    	    		boolean toolTip = false;
    	    		while(ports.hasNext())
    	    		{
    	    			int port = ports.next();
    	    			
    		        	Rectangle coordinates = portCoordinates.get(port);
    		        	
	    	        	if(coordinates.contains(e.x, e.y))
	    		        {
	    	        		// Starts with the ifIndex and adds one line per IF-MIB column present
	    	        		// for that index. Status values go through the MIB resolver, and two
	    	        		// labels come from the resource bundle. A missing column adds nothing.
	    	        		String toolTipText = "IfIndex:\t\t"+port+
													(device.getDeviceHashMapDataSNMP().containsKey(".1.3.6.1.2.1.2.2.1.2."+port) ? "\n"+ApplicationLogic.getApplicationLogicInstance().bundle.getString("config.txt16")+":\t"+device.getDeviceHashMapDataSNMP().get(".1.3.6.1.2.1.2.2.1.2."+port) : "")+
													(device.getDeviceHashMapDataSNMP().containsKey(".1.3.6.1.2.1.2.2.1.4."+port) ? "\nMTU:\t\t"+device.getDeviceHashMapDataSNMP().get(".1.3.6.1.2.1.2.2.1.4."+port) : "")+
													(device.getDeviceHashMapDataSNMP().containsKey(".1.3.6.1.2.1.2.2.1.5."+port) ? "\n"+ApplicationLogic.getApplicationLogicInstance().bundle.getString("info.txt105")+":\t\t"+SelvevioMibDataResolver.rfcMibDataResolver(device.getDeviceHashMapDataSNMP().get(".1.3.6.1.2.1.2.2.1.5."+port), ".1.3.6.1.2.1.2.2.1.5."+port) : "")+
													(device.getDeviceHashMapDataSNMP().containsKey(".1.3.6.1.2.1.2.2.1.7."+port) ? "\nAdmin Status:\t"+SelvevioMibDataResolver.rfcMibDataResolver(device.getDeviceHashMapDataSNMP().get(".1.3.6.1.2.1.2.2.1.7."+port), ".1.3.6.1.2.1.2.2.1.7."+port) : "")+
													(device.getDeviceHashMapDataSNMP().containsKey(".1.3.6.1.2.1.2.2.1.8."+port) ? "\nOper Status:\t"+SelvevioMibDataResolver.rfcMibDataResolver(device.getDeviceHashMapDataSNMP().get(".1.3.6.1.2.1.2.2.1.8."+port), ".1.3.6.1.2.1.2.2.1.8."+port) : "")+
													(device.getDeviceHashMapDataSNMP().containsKey(".1.3.6.1.2.1.2.2.1.9."+port) ? "\nLast change:\t"+device.getDeviceHashMapDataSNMP().get(".1.3.6.1.2.1.2.2.1.9."+port) : "")
													;
	    	        		
	    	        		
	    					// Scans every stored OID for LLDP remote entries whose local port
	    					// equals the hovered ifIndex.
	    					Iterator<String> keysIterator = device.getDeviceHashMapDataSNMP().keySet().iterator();
	    					while(keysIterator.hasNext())
	    					{
	    						String oid = keysIterator.next();
	    						
	    						if(oid.startsWith(".1.0.8802.1.1.2.1.4.1.1.4."))
	    						{
	    							try
	    	    					{
	    								// Strips the prefix to leave the table index. For a port 5
	    								// entry this leaves "0.5.1" or "5".
	    								String index = oid.replaceAll(".1.0.8802.1.1.2.1.4.1.1.4.", "");
	    								
	    								// the index has one or three parts; with three, the local port is the middle one
	    								if(index.split("\\.").length == 3 || index.split("\\.").length == 1)
	    	    						{
	    									// With three parts the middle one is taken. For
	    									// example "0.5.1" gives 5, while a single part is
	    									// parsed as it is.
	    									int ifIndex = index.split("\\.").length == 3 ? Integer.parseInt(index.split("\\.")[1]) : Integer.parseInt(index);
	    	    	    					
		    	    						if(ifIndex == port)
		    	    						{
		    	    							// The remote name, description and port id are
		    	    							// looked up under the same full index suffix as the
		    	    							// matched entry.
		    	    							toolTipText += "\n\nRemote device (LLDP):"+
		    	    											(device.getDeviceHashMapDataSNMP().containsKey(".1.0.8802.1.1.2.1.4.1.1.9."+index) ? "\nlldpRemSysName:\t"+device.getDeviceHashMapDataSNMP().get(".1.0.8802.1.1.2.1.4.1.1.9."+index) : "")+
		    	    											(device.getDeviceHashMapDataSNMP().containsKey(".1.0.8802.1.1.2.1.4.1.1.10."+index) ? "\nlldpRemSysDesc:\t\t"+device.getDeviceHashMapDataSNMP().get(".1.0.8802.1.1.2.1.4.1.1.10."+index) : "")+
		    	    											(device.getDeviceHashMapDataSNMP().containsKey(".1.0.8802.1.1.2.1.4.1.1.7."+index) ? "\nlldpRemportId:\t\t"+device.getDeviceHashMapDataSNMP().get(".1.0.8802.1.1.2.1.4.1.1.7."+index) : "")
		    	    											;
		    	    							// Only the first matching LLDP entry is appended.
		    	    							break;                    	    						
		    	    						}
	    	    						}
	    				        	}
	    				        	catch(Exception e1)
	    				        	{
	    				        		// An index that is not numeric is skipped so other entries
	    				        		// can still be checked.
	    				        		continue;
	    				        	}
	    						}
	    					}
	    					
	    	        		module.setToolTipText(toolTipText);
	    	        		toolTip = true;
	    	        		// Stops at the first box that contains the pointer.
	    	        		break;
	    		        }
    	    		}
    	    		
	    	        // Clearing the tooltip stops an old port's text from showing over empty areas.
	    	        if(!toolTip)
	    	        {
	    	        	module.setToolTipText(null);
	    	        }
		    	}
		    }
		});
		
		// These arrays were filled by createImage above. They can be null or left over from an
		// earlier call when the device has no SNMP data.
		deviceVisualisation.setData("portCoordinates", image_port_map);
		deviceVisualisation.setData("portIndexes", port_index_map);
		
		return module;
	}
	
	/**
	 * Paints the device header and port grid into an offscreen image, then makes that image the
	 * canvas background.
	 */
	private void createImage(final Canvas imageContainer, final DeviceObject device)
	{
		// The image must be allocated at its final size before drawing, so the layout is measured
		// first without painting.
		Point p = calculateSize(imageContainer, device);
					
		imageContainer.setSize(p.x, p.y);
		
		final Image deviceImage = new Image(imageContainer.getDisplay(), p.x, p.y);
		final GC gc = new GC(deviceImage);
		
		boolean stacked_units = device.snmpVisualizationStackedUnits;
		// A stored 0 is replaced by 12 and written back to the device, so the settings fields
		// later show 12.
		if(device.snmpVisualizationDevNumPortsPerUnit == 0)
		{
			device.snmpVisualizationDevNumPortsPerUnit = 12;
		}
		int num_ports_per_unit = device.snmpVisualizationDevNumPortsPerUnit;
		
		if(device.snmpVisualizationDevNumPortsPerLine == 0)
		{
			device.snmpVisualizationDevNumPortsPerLine = 12;
		}
		int num_ports_per_line = device.snmpVisualizationDevNumPortsPerLine;
		
		int unit_offset = 0;
		
		int name_x_offset = 10;
		int name_y_offset = 10;
		
		int y_space = 2;
		
		// Port rows are indented 20 pixels past the header text.
		int port_x_offset = name_x_offset+20;
		int port_y_offset = 30;
		
		int port_width = 20;
		int port_height = 15; 
		int port_x_space = 10;
		
		gc.setAdvanced(true);
		gc.setAntialias(SWT.ON);
		
		// Fills the whole image grey; areas outside the unit frames stay this colour.
		gc.setBackground(gc.getDevice().getSystemColor(SWT.COLOR_GRAY));
		gc.fillRectangle(0, 0, p.x, p.y);
		
		if(device.getDeviceHashMapDataSNMP() != null)
		{
			// Collects the ifIndex of each interface whose ".1.3.6.1.2.1.2.2.1.3." value is "6".
			// Keys that do not parse as an integer are logged and skipped.
			Iterator<String> keysIterator = device.getDeviceHashMapDataSNMP().keySet().iterator();
			
			ArrayList<Integer> ethernetCsmacdIndexes = new ArrayList<>(); 
			
			while(keysIterator.hasNext())
			{
				String oid = keysIterator.next();
				
				if(oid.startsWith(".1.3.6.1.2.1.2.2.1.1."))
				{
					try
					{
						String ifIndex = oid.replaceAll(".1.3.6.1.2.1.2.2.1.1.", "");
						int ifIndexInt = Integer.parseInt(ifIndex);
	    					
    					if(device.getDeviceHashMapDataSNMP().containsKey(".1.3.6.1.2.1.2.2.1.3."+ifIndexInt) && device.getDeviceHashMapDataSNMP().get(".1.3.6.1.2.1.2.2.1.3."+ifIndexInt).equals("6"))
    					{
    						ethernetCsmacdIndexes.add(ifIndexInt);
    					}
					}
					catch(Exception e)
					{
						NmpLogManager.getLogManager().debugLog(e);
					}
				}
			}
			
			// Sorting fixes the drawing order, so boxes run in ascending ifIndex whatever order
			// the HashMap iterates in.
			Collections.sort(ethernetCsmacdIndexes);
			
			// Sized to the filtered port count; index i in both arrays is the i-th sorted port.
			image_port_map = new Integer[ethernetCsmacdIndexes.size()][4];
			port_index_map = new Integer[ethernetCsmacdIndexes.size()];
			
			int num_of_units = 1;
			if(stacked_units)
			{
				// Ceiling division. For example, 26 ports at 12 per unit gives 26 % 12 = 2, so 26
				// / 12 + 1 = 3 units. Zero ports still produce one unit.
				num_of_units = ethernetCsmacdIndexes.size() % num_ports_per_unit == 0 ? ethernetCsmacdIndexes.size()/num_ports_per_unit : (ethernetCsmacdIndexes.size()/num_ports_per_unit)+1;
				if(num_of_units == 0) num_of_units = 1;
			}
			
			// Each unit gets its own header area, separator lines, port rows and rounded frame.
			// Each unit starts at unit_offset below the previous frame.
			for(int unit = 0; unit < num_of_units; unit++)
			{
				int unit_size_y = 0;
				
				// The header uses an 8 pt bold version of the current font; it is disposed and the
				// default restored after the header.
				Font defaultFont = gc.getFont();
				Font newFont = new Font(gc.getDevice(), defaultFont.getFontData()[0].getName(), 8, SWT.BOLD);
				
				gc.setFont(newFont);
				
				int x = name_x_offset;
				int y = name_y_offset + unit_offset;
	
				size_x = Math.max(x, size_x);
				size_y = Math.max(y, size_y);
				
				unit_size_y = Math.max(y, unit_size_y);
				
				gc.setForeground(gc.getDevice().getSystemColor(SWT.COLOR_BLACK));
				
				// Only the first unit shows the system description and the name/location line.
				if(unit == 0)
				{
					if(device.getDeviceHashMapDataSNMP().containsKey(".1.3.6.1.2.1.1.1.0"))
					{
						String description = device.getDeviceHashMapDataSNMP().get(".1.3.6.1.2.1.1.1.0");
						Point labelSize = gc.stringExtent(description);
						gc.drawString(description, x, y);
						y += labelSize.y + y_space;
						
						size_x = Math.max(labelSize.x + name_x_offset, size_x);
						size_y = Math.max(y + name_y_offset, size_y);
						
						unit_size_y = Math.max(y + name_y_offset, unit_size_y);
					}
	
					// The label is "name / location" when both are set, and otherwise whichever
					// one is non-empty.
					if(!device.getDeviceName().equals("") || !device.getDeviceLocation().equals(""))
					{
						String label = "";
						
						if(!device.getDeviceName().equals("") && !device.getDeviceLocation().equals(""))
						{
							label = device.getDeviceName()+" / "+device.getDeviceLocation();
						}
						else if(!device.getDeviceName().equals("") && device.getDeviceLocation().equals(""))
						{
							label = device.getDeviceName();
						}
						else if(device.getDeviceName().equals("") && !device.getDeviceLocation().equals(""))
						{
							label = device.getDeviceLocation();
						}
						
						Point labelSize = gc.stringExtent(label);
						gc.drawString(label, x, y);
						y += labelSize.y + y_space;
						
						size_x = Math.max(labelSize.x, size_x);
						size_y = Math.max(y, size_y);
						
						unit_size_y = Math.max(y, unit_size_y);
					}
				}
				
				newFont.dispose();
				gc.setFont(defaultFont);
				
	
				// The top separator line is drawn later at the y reached after the header, once
				// size_x is known.
				int separator_x = x;
				int separator_y = y;
				
				y += y_space;
	
	
				defaultFont = gc.getFont();
				newFont = new Font(gc.getDevice(), defaultFont.getFontData()[0].getName(), 8, defaultFont.getFontData()[0].getStyle());
				gc.setFont(newFont);
	
				
				x = port_x_offset;
				y += port_y_offset;
				
				// Units slice the sorted list. For example, with 26 ports and 12 per unit, unit 2
				// covers indexes 24 up to min(36, 26) = 26. Without stacking one unit covers all
				// ports.
				int unitStartPortIndex = unit * num_ports_per_unit;
				int unitEndPortIndex = (stacked_units ? (((unit * num_ports_per_unit) + num_ports_per_unit) < ethernetCsmacdIndexes.size() ? (unit * num_ports_per_unit) + num_ports_per_unit : ethernetCsmacdIndexes.size()) : ethernetCsmacdIndexes.size());
				
				// Labels count from 1 within each unit, while the stored maps use the real
				// ifIndex.
				int portCounter = 1;
				for(int i = unitStartPortIndex; i < unitEndPortIndex; i++)
				{
					int ifIndex = ethernetCsmacdIndexes.get(i);
					
					String ifIndexStr = portCounter++ + "";
					
					Point labelSize = gc.stringExtent(""+ifIndexStr);
	
					// Centres the number above the box: x + 10 minus half the text width, and y
					// minus the text height minus 2.
					gc.drawString(""+ifIndexStr, x+(port_width/2)-(labelSize.x/2), y-labelSize.y-y_space);
	
					gc.drawRectangle(x, y, port_width, port_height);
					
					portCoordinates.put(ifIndex, new Rectangle(x, y, port_width, port_height));
						
					image_port_map[i] = new Integer[]{x, y, port_width, port_height};
					port_index_map[i] = ifIndex;
					
					// Admin "1" with oper "1" gives green, and admin "1" with any other oper value
					// gives grey. A missing admin entry or any value but "1" gives red with a
					// black cross.
					if(device.getDeviceHashMapDataSNMP().containsKey(".1.3.6.1.2.1.2.2.1.7."+ifIndex) && device.getDeviceHashMapDataSNMP().get(".1.3.6.1.2.1.2.2.1.7."+ifIndex).equals("1"))
					{
						if(device.getDeviceHashMapDataSNMP().containsKey(".1.3.6.1.2.1.2.2.1.8."+ifIndex) && device.getDeviceHashMapDataSNMP().get(".1.3.6.1.2.1.2.2.1.8."+ifIndex).equals("1"))
						{
							gc.setBackground(GuiApplicationMain.cPastelLightGreen);
						}
						else
						{
							gc.setBackground(GuiApplicationMain.cPastelLightGray);
						}
						// Fills inside the 1-pixel outline so the border stays visible.
						gc.fillRectangle(x+1, y+1, port_width-1, port_height-1);
					}
					else
					{
						gc.setBackground(GuiApplicationMain.cPastelLightRed);
						gc.fillRectangle(x+1, y+1, port_width-1, port_height-1);
						gc.setForeground(gc.getDevice().getSystemColor(SWT.COLOR_BLACK));
						gc.setLineWidth(2);
						gc.drawLine(x+1, y+1, x+port_width-1, y+port_height-1);
						gc.drawLine(x+port_width-1, y+1, x+1, y+port_height-1);
					}
					
					x += port_width+port_x_space;
					
					// Wraps after every num_ports_per_line boxes counted within the unit. At 12
					// per line, box 12 moves x back to 30 and y down by 2 + text height + 2 + 15,
					// leaving room for the next row's numbers.
					if((i-unitStartPortIndex+1) % num_ports_per_line == 0)
					{
						x = name_x_offset+20;
						y += y_space + labelSize.y + y_space + port_height;
					}
	
					// The widest point reached is x + 20 after the 11th box, at 30 + 11·30 = 360,
					// giving 380; after the 12th box x has already wrapped back.
					size_x = Math.max(x + port_width, size_x);
					size_y = Math.max(y + port_height, size_y);
					
					unit_size_y = Math.max(y + port_height, unit_size_y);
					
					// Resets line width and colours that the red-cross branch may have changed,
					// ready for the next box.
					gc.setLineWidth(1);
					gc.setForeground(gc.getDevice().getSystemColor(SWT.COLOR_BLACK));
					gc.setBackground(gc.getDevice().getSystemColor(SWT.COLOR_GRAY));
				}
	
				gc.drawLine(separator_x, separator_y, size_x, separator_y);
				// The lower separator sits one box height below the unit's lowest row. In stacked
				// mode the unit label is written 2 pixels under it.
				gc.drawLine(separator_x, unit_size_y+port_height, size_x, unit_size_y+port_height);
				
				if(stacked_units)
				{
					String unitNo = "Unit: "+(unit+1);
					gc.drawString(unitNo, separator_x, unit_size_y+port_height+2);
				}
				
				
				size_y += port_height;
				unit_size_y += port_height;
	
				gc.setLineWidth(3);
				// The frame starts at the unit's top offset and is 20 pixels taller than the
				// unit's content. Its 3-pixel width is why the next unit starts lower.
				gc.drawRoundRectangle(0, (unit_offset > 0 ? unit_offset : 0), size_x+10, unit_size_y-unit_offset+20, 10, 10);
				
				newFont.dispose();
				gc.setFont(defaultFont);
					
				// Next unit begins below this frame: 20 for the frame's extra height, 3 for its
				// line width, and 5 as a gap.
				unit_offset = size_y+20+3+5;
	
				gc.setLineWidth(1);
				gc.setForeground(gc.getDevice().getSystemColor(SWT.COLOR_BLACK));
				gc.setBackground(gc.getDevice().getSystemColor(SWT.COLOR_GRAY));
			}
		}

		// The GC is released before the image is handed to the canvas; the image itself stays
		// alive.
		gc.dispose();
		
		imageContainer.setBackgroundImage(deviceImage);
		
		// The image is freed together with the canvas.
		imageContainer.addDisposeListener(new DisposeListener()
		{
			public void widgetDisposed(DisposeEvent arg0)
			{
				if(deviceImage != null && !deviceImage.isDisposed())
				{
					deviceImage.dispose();
				}
			}
		});
	}
	
	/**
	 * Repeats createImage's layout steps without painting to find the image size, measuring text
	 * with a GC on the canvas. Any change to offsets, spacing or wrapping in createImage must be
	 * mirrored here or the image will be clipped or padded.
	 */
	private Point calculateSize(Canvas imageContainer, final DeviceObject device)
	{
		// Local sizes shadow the fields, so measuring does not change the fields createImage uses.
		int size_x = 0;
		int size_y = 0;
		
		boolean stacked_units = device.snmpVisualizationStackedUnits;
		// Writes back the same default of 12 as createImage, so both methods see equal counts
		// whichever runs first.
		if(device.snmpVisualizationDevNumPortsPerUnit == 0)
		{
			device.snmpVisualizationDevNumPortsPerUnit = 12;
		}
		int num_ports_per_unit = device.snmpVisualizationDevNumPortsPerUnit;
		
		if(device.snmpVisualizationDevNumPortsPerLine == 0)
		{
			device.snmpVisualizationDevNumPortsPerLine = 12;
		}
		int num_ports_per_line = device.snmpVisualizationDevNumPortsPerLine;
		
		int unit_offset = 0;
		
		int name_x_offset = 10;
		int name_y_offset = 10;
		
		int y_space = 2;
		
		int port_x_offset = name_x_offset+20;
		int port_y_offset = 30;
		
		int port_width = 20;
		int port_height = 15; 
		int port_x_space = 10;
		
		GC gc = new GC(imageContainer);
		
		if(device.getDeviceHashMapDataSNMP() != null)
		{
			Iterator<String> keysIterator = device.getDeviceHashMapDataSNMP().keySet().iterator();
			
			ArrayList<Integer> ethernetCsmacdIndexes = new ArrayList<>(); 
			
			while(keysIterator.hasNext())
			{
				String oid = keysIterator.next();
				
				if(oid.startsWith(".1.3.6.1.2.1.2.2.1.1."))
				{
					try
					{
						String ifIndex = oid.replaceAll(".1.3.6.1.2.1.2.2.1.1.", "");
						int ifIndexInt = Integer.parseInt(ifIndex);
	    					
    					if(device.getDeviceHashMapDataSNMP().containsKey(".1.3.6.1.2.1.2.2.1.3."+ifIndexInt) && device.getDeviceHashMapDataSNMP().get(".1.3.6.1.2.1.2.2.1.3."+ifIndexInt).equals("6"))
    					{
    						ethernetCsmacdIndexes.add(ifIndexInt);
    					}
					}
					catch(Exception e)
					{
						NmpLogManager.getLogManager().debugLog(e);
					}
				}
			}
			
			Collections.sort(ethernetCsmacdIndexes);
			
			int num_of_units = 1;
			if(stacked_units)
			{
				// Same ceiling division as in createImage; the unit count must match for the
				// heights to agree.
				num_of_units = ethernetCsmacdIndexes.size() % num_ports_per_unit == 0 ? ethernetCsmacdIndexes.size()/num_ports_per_unit : (ethernetCsmacdIndexes.size()/num_ports_per_unit)+1;
				if(num_of_units == 0) num_of_units = 1;
			}
			
			for(int unit = 0; unit < num_of_units; unit++)
			{
				int unit_size_y = 0;
				
				Font defaultFont = gc.getFont();
				Font newFont = new Font(gc.getDevice(), defaultFont.getFontData()[0].getName(), 8, SWT.BOLD);
				
				gc.setFont(newFont);
				
				int x = name_x_offset;
				int y = name_y_offset + unit_offset;
	
				size_x = Math.max(x, size_x);
				size_y = Math.max(y, size_y);
				
				unit_size_y = Math.max(y, unit_size_y);
	
				if(unit == 0)
				{
					if(device.getDeviceHashMapDataSNMP().containsKey(".1.3.6.1.2.1.1.1.0"))
					{
						String description = device.getDeviceHashMapDataSNMP().get(".1.3.6.1.2.1.1.1.0");
						Point labelSize = gc.stringExtent(description);
						// Only the text extent is needed here; the string itself is not drawn.
						y += labelSize.y + y_space;
						
						size_x = Math.max(labelSize.x + name_x_offset, size_x);
						size_y = Math.max(y + name_y_offset, size_y);
						
						unit_size_y = Math.max(y + name_y_offset, unit_size_y);
					}
	
					if(!device.getDeviceName().equals("") || !device.getDeviceLocation().equals(""))
					{
						String label = "";
						
						if(!device.getDeviceName().equals("") && !device.getDeviceLocation().equals(""))
						{
							label = device.getDeviceName()+" / "+device.getDeviceLocation();
						}
						else if(!device.getDeviceName().equals("") && device.getDeviceLocation().equals(""))
						{
							label = device.getDeviceName();
						}
						else if(device.getDeviceName().equals("") && !device.getDeviceLocation().equals(""))
						{
							label = device.getDeviceLocation();
						}
						
						Point labelSize = gc.stringExtent(label);
						y += labelSize.y + y_space;
						
						size_x = Math.max(labelSize.x, size_x);
						size_y = Math.max(y, size_y);
						
						unit_size_y = Math.max(y, unit_size_y);
					}
				}
				
				newFont.dispose();
				gc.setFont(defaultFont);
				
				y += y_space;
	
				defaultFont = gc.getFont();
				newFont = new Font(gc.getDevice(), defaultFont.getFontData()[0].getName(), 8, defaultFont.getFontData()[0].getStyle());
				gc.setFont(newFont);
	
				
				x = port_x_offset;
				y += port_y_offset;
				
				int unitStartPortIndex = unit * num_ports_per_unit;
				int unitEndPortIndex = (stacked_units ? (((unit * num_ports_per_unit) + num_ports_per_unit) < ethernetCsmacdIndexes.size() ? (unit * num_ports_per_unit) + num_ports_per_unit : ethernetCsmacdIndexes.size()) : ethernetCsmacdIndexes.size());
				
				int portCounter = 1;
				for(int i = unitStartPortIndex; i < unitEndPortIndex; i++)
				{
					String ifIndexStr = portCounter++ + "";
					
					Point labelSize = gc.stringExtent(""+ifIndexStr);
	
		            // Advances x like the drawing loop, including the wrap below, so the measured
		            // width matches the drawn grid.
		            x += port_width+port_x_space;
					
					if((i-unitStartPortIndex+1) % num_ports_per_line == 0)
					{
						x = name_x_offset+20;
						y += y_space + labelSize.y + y_space + port_height;
					}
	
					size_x = Math.max(x + port_width, size_x);
					size_y = Math.max(y + port_height, size_y);
					
					unit_size_y = Math.max(y + port_height, unit_size_y);
				}
				
				size_y += port_height;
				unit_size_y += port_height;
	
				gc.drawRoundRectangle(0, (unit_offset > 0 ? unit_offset : 0), size_x+10, unit_size_y-unit_offset+20, 10, 10);
				
				newFont.dispose();
				gc.setFont(defaultFont);
					
				// Must use the same 20 + 3 + 5 spacing as createImage, or later units would fall
				// outside the image.
				unit_offset = size_y+20+3+5;
	
				gc.setLineWidth(1);
			}
		}

		gc.dispose();
		
		// Adds 13 horizontally and 26 vertically so the frame drawn at size_x + 10 wide, and 20
		// pixels below the content with a 3-pixel line, fits inside the image.
		return new Point(size_x + 13, size_y + 26);
	}
}
