package com.selvevio.TMv2;
import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.client_server.client.ClientLoginManager;
import com.selvevio.deviceList.DevicesList;
import com.selvevio.deviceList.DevicesLogicTree.MapLink;
import com.selvevio.deviceList.DevicesLogicTree.OffMapConnection;
import com.selvevio.deviceList.DevicesLogicTree.TreeNode;
import com.selvevio.gui.DevicesGuiTree;
import com.selvevio.gui.GuiDisplay;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * Places off-map connection elements and link anchors on the map canvas and keeps the selected
 * tree node's map background image in step with the chosen grayscale and visibility styles.
 */
public class TopologyManager {
	
	private ApplicationLogic al = null;
	private TreeNode selectedTreeNode = null;
	private Composite topologyArea = null;
	private MapImageCanvas mapImageCanvas = null;
	private static Image offMapNotLinkedIcon;
	private static Image offMapLinkedIcon;
			
	/**
	 * 
	 * 
	 * 
	 * LINK ANCHORS METHOD 
	 * 
	 * 
	 */
	
	private int getLinkAnchorCount(Composite linkElement) {
		// Returns -1 when the element is null or disposed, holds no MapLink under "link", or the
		// link has no anchor list; 0 means an empty anchor list.
		int anchorsCount = -1;
		if (linkElement != null && !linkElement.isDisposed() && linkElement.getData("link") != null && linkElement.getData("link") instanceof MapLink && ((MapLink) linkElement.getData("link")).getAnchorsList() != null) {
			anchorsCount = ((MapLink) linkElement.getData("link")).getAnchorsList().size();
		}
		return anchorsCount;
	}
	
	/**
	 * Rebuilds the whole popup menu on each call, so the old one is disposed first to avoid
	 * leaving stale menus behind.
	 */
	private void setLinkAnchorMenu(final Composite linkAnchor) {
		
		// dispose old menu
		if (linkAnchor.getMenu() != null) {
			linkAnchor.getMenu().dispose();
		}
		
        Menu linkAnchorMenu = new Menu(topologyArea.getShell(), SWT.POP_UP);
        MenuItem actionItem = new MenuItem(linkAnchorMenu, SWT.PUSH);
        actionItem.setText(al.bundle.getString("info.txt1032"));
        actionItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				TopologyManager.this.deleteLink(linkAnchor);
			}
		});
        // In client mode an entry is enabled only with edit rights on an unlocked device list;
        // otherwise it is always enabled. The check runs when the menu is built, not when an entry
        // is clicked.
        actionItem.setEnabled((al.nmpClientMode) ? ((ClientLoginManager.getInstance().getDeviceListEditRights()) && (!DevicesList.getDevicesListInstance().isDeviceListLocked())) : (true));
	
        new MenuItem(linkAnchorMenu, SWT.SEPARATOR);
        
        actionItem = new MenuItem(linkAnchorMenu, SWT.PUSH);
        actionItem.setText(al.bundle.getString("info.txt1033"));
        actionItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				TopologyManager.this.deleteLinkAnchor(linkAnchor);
			}
		});
        actionItem.setEnabled((al.nmpClientMode) ? ((ClientLoginManager.getInstance().getDeviceListEditRights()) && (!DevicesList.getDevicesListInstance().isDeviceListLocked())) : (true));
        
        actionItem = new MenuItem(linkAnchorMenu, SWT.PUSH);
        actionItem.setText("Delete all link anchors");
        actionItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				TopologyManager.this.deleteAllLinkAnchors(linkAnchor);
			}
		});
        actionItem.setEnabled((al.nmpClientMode) ? ((ClientLoginManager.getInstance().getDeviceListEditRights()) && (!DevicesList.getDevicesListInstance().isDeviceListLocked())) : (true));
        
        actionItem = new MenuItem(linkAnchorMenu, SWT.PUSH);
        actionItem.setText(al.bundle.getString("info.txt1034"));
        actionItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				TopologyManager.this.addLinkAnchor(linkAnchor);
			}
		});
        actionItem.setEnabled((al.nmpClientMode) ? ((ClientLoginManager.getInstance().getDeviceListEditRights()) && (!DevicesList.getDevicesListInstance().isDeviceListLocked())) : (true));

        
        new MenuItem(linkAnchorMenu, SWT.SEPARATOR);
        
		actionItem = new MenuItem(linkAnchorMenu, SWT.CASCADE);
		actionItem.setText(al.bundle.getString("info.txt1035"));
		actionItem.setEnabled((al.nmpClientMode) ? ((ClientLoginManager.getInstance().getDeviceListEditRights()) && (!DevicesList.getDevicesListInstance().isDeviceListLocked())) : (true));
		Menu linkColorMenu = new Menu(mapImageCanvas.getShell(), SWT.DROP_DOWN);
		final int [] colors = { SWT.COLOR_BLACK, SWT.COLOR_WHITE, SWT.COLOR_GREEN, SWT.COLOR_DARK_GREEN, SWT.COLOR_BLUE, SWT.COLOR_DARK_BLUE, SWT.COLOR_CYAN, SWT.COLOR_DARK_CYAN, SWT.COLOR_GRAY, SWT.COLOR_DARK_GRAY, SWT.COLOR_YELLOW, SWT.COLOR_DARK_YELLOW, SWT.COLOR_MAGENTA, SWT.COLOR_DARK_MAGENTA};
		String[] names = { al.bundle.getString("black"), al.bundle.getString("white"), al.bundle.getString("green"), al.bundle.getString("dark_green"), al.bundle.getString("blue"), al.bundle.getString("dark_blue"), al.bundle.getString("cyan"), al.bundle.getString("dark_cyan"), al.bundle.getString("gray"), al.bundle.getString("dark_gray"), al.bundle.getString("yellow"), al.bundle.getString("dark_yellow"), al.bundle.getString("magenta"), al.bundle.getString("dark_magenta") };
		for (int i = 0; i < colors.length; i++) {
			// The loop index is copied into a final local because the anonymous listener cannot
			// capture the changing loop variable.
			final int captured = i;
			MenuItem colorMenuItem = new MenuItem(linkColorMenu, SWT.RADIO);
			colorMenuItem.setText(names[i]);
			// The link is read once here, when the menu is built, so these entries act on that
			// link until the menu is rebuilt.
			final MapLink link = (MapLink) linkAnchor.getData("link");
				if (link != null) {
					// The radio entry matching the link's current colour starts out selected.
					if (link.getColor() == colors[i]) colorMenuItem.setSelection(true);
					colorMenuItem.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						link.setColor(colors[captured]);
						mapImageCanvas.redraw();
					}
				});
			}
		}
		actionItem.setMenu(linkColorMenu);
		
		
		actionItem = new MenuItem(linkAnchorMenu, SWT.CASCADE);
		actionItem.setText(al.bundle.getString("info.txt1036"));
		actionItem.setEnabled((al.nmpClientMode) ? ((ClientLoginManager.getInstance().getDeviceListEditRights()) && (!DevicesList.getDevicesListInstance().isDeviceListLocked())) : (true));
		Menu linkSizeMenu = new Menu(mapImageCanvas.getShell(), SWT.DROP_DOWN);
		final int [] sizes = { 1, 2, 3, 4, 5, 6 };
		for (int i = 0; i < sizes.length; i++) {
			final int captured = i;
			MenuItem sizeMenuItem = new MenuItem(linkSizeMenu, SWT.RADIO);
			sizeMenuItem.setText(sizes[i] + "");
			final MapLink link = (MapLink) linkAnchor.getData("link");
				// As with colours, the current size starts out selected. Sizes 1 to 6 are stored
				// as they are.
				if (link.getSize() == sizes[i]) sizeMenuItem.setSelection(true);
				sizeMenuItem.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					link.setSize(sizes[captured]);
					mapImageCanvas.redraw();
				}
			});
		}
		actionItem.setMenu(linkSizeMenu);
		
			
		actionItem = new MenuItem(linkAnchorMenu, SWT.CASCADE);
		actionItem.setText(al.bundle.getString("info.txt1037"));
		actionItem.setEnabled((al.nmpClientMode) ? ((ClientLoginManager.getInstance().getDeviceListEditRights()) && (!DevicesList.getDevicesListInstance().isDeviceListLocked())) : (true));
		Menu linkStyleMenu = new Menu(mapImageCanvas.getShell(), SWT.DROP_DOWN);
		final int [] styles = {SWT.LINE_SOLID, SWT.LINE_DOT, SWT.LINE_DASH, SWT.LINE_DASHDOT, SWT.LINE_DASHDOTDOT};
		String[] stylesName = {al.bundle.getString("solid_line"), al.bundle.getString("dot_line"), al.bundle.getString("dash_line"), al.bundle.getString("dash_dot_line"), al.bundle.getString("dash_dot_dot_line")};
		for (int i = 0; i < styles.length; i++) {
			final int captured = i;
			MenuItem styleMenuItem = new MenuItem(linkStyleMenu, SWT.RADIO);
			styleMenuItem.setText(stylesName[i]);
			final MapLink link = (MapLink) linkAnchor.getData("link");
				if (link.getStyle() == styles[i]) styleMenuItem.setSelection(true);
				styleMenuItem.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					link.setStyle(styles[captured]);
					mapImageCanvas.redraw();
				}
			});
		}
		actionItem.setMenu(linkStyleMenu);
			
		new MenuItem(linkAnchorMenu, SWT.SEPARATOR);
		
		actionItem = new MenuItem(linkAnchorMenu, SWT.PUSH);
        actionItem.setText(al.bundle.getString("info.txt1038"));
        actionItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				PortToPortLinkConnectionWindow c = new PortToPortLinkConnectionWindow();
				// The link is read when the entry is clicked, not when the menu is built.
				c.connectTwoDevicesPortsWindow(topologyArea.getShell(), (MapLink) linkAnchor.getData("link"));
			}
		});
        actionItem.setEnabled((al.nmpClientMode) ? ((ClientLoginManager.getInstance().getDeviceListEditRights()) && (!DevicesList.getDevicesListInstance().isDeviceListLocked())) : (true));

        actionItem = new MenuItem(linkAnchorMenu, SWT.PUSH);
        actionItem.setText(al.bundle.getString("info.txt1039"));
        actionItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				new LinkParametersWindow().setupLinkParameters(topologyArea.getShell(), (MapLink) linkAnchor.getData("link"));
			}
		});
        actionItem.setEnabled((al.nmpClientMode) ? ((ClientLoginManager.getInstance().getDeviceListEditRights()) && (!DevicesList.getDevicesListInstance().isDeviceListLocked())) : (true));
        
        linkAnchor.setMenu(linkAnchorMenu);
	}

	
	/**
	 * 
	 * 
	 * 
	 * BACKGROUND IMAGE
	 * 
	 * 
	 * 
	 * 
	 * 
	 */
	
	
	private Image mapBackgroundImage_orginal = null;;
	/**
	 * The current image is what gets drawn. The original copy is kept only while a grayscale or
	 * white effect is applied, so the colour image can be restored; it is null again once plain
	 * colour is shown.
	 */
	private Image mapBackgroundImage_current = null;;
	private int lastStyle = -1;
	// 8: background image visible, 262144: background image hidden by a white fill
	private int isBackground = 8;
	
	
	
	/**
	 * Takes ownership of the image passed in. It is copied and then disposed, so callers must not
	 * use it afterwards. lastStyle and isBackground are left as they are.
	 */
	private void setMapBackgroundImage(Image mapBackground) {
		
		 // dispose orginal image
		if (mapBackgroundImage_orginal != null) {
			mapBackgroundImage_orginal.dispose();
			mapBackgroundImage_orginal = null;
		}
		
        // clear workspace
        if (mapBackgroundImage_current != null) {
            mapBackgroundImage_current.dispose();
            mapBackgroundImage_current = null;
        }

        if (mapBackground != null) {
            mapBackgroundImage_current = new Image(GuiDisplay.getDisplayInstance(), mapBackground, SWT.IMAGE_COPY);
            mapBackground.dispose();
            mapBackground = null;
        }
    }

    
    
    protected Image getMapBackgroundImage() {
        return mapBackgroundImage_current;
    }

    
	/**
	 * Accepts SWT.IMAGE_GRAY or -1 for grayscale or colour, and 262144 or 8 for hidden or visible.
	 * The first pair is stored with setBlackAndWhiteImage and the second with setVisibleImage on
	 * the selected tree node, which must not be null.
	 */
	public void setMapBackgroundImageStyle(int style) {
		
		// store in map object
		if (style == SWT.IMAGE_GRAY || style == -1) {
			selectedTreeNode.setBlackAndWhiteImage(style);
		}
		
		// visible / invisibile
		if (style == 262144 || style == 8) {
			selectedTreeNode.setVisibleImage(style);
		}
		
		
		// compute view effects
		if (mapBackgroundImage_current != null || mapBackgroundImage_orginal != null) {
			
			// grayscale
			if (style == SWT.IMAGE_GRAY) {
				if (isBackground == 8) {
					// The colour original is saved before its first change, and gray is always
					// derived from it, so choosing gray twice does not degrade the image.
					if (mapBackgroundImage_orginal == null) mapBackgroundImage_orginal = new Image(GuiDisplay.getDisplayInstance(), mapBackgroundImage_current, SWT.IMAGE_COPY);
					mapBackgroundImage_current.dispose();
					mapBackgroundImage_current = new Image(GuiDisplay.getDisplayInstance(), mapBackgroundImage_orginal, style);
				}
				// When the image is hidden, only lastStyle is recorded here; showing it again
				// applies the gray.
				lastStyle = SWT.IMAGE_GRAY;
			} 
			// white overlay
			else if (style == 262144) {
				// The original must be saved before the current image is disposed, otherwise the
				// picture could not be restored.
				if (mapBackgroundImage_orginal == null) mapBackgroundImage_orginal = new Image(GuiDisplay.getDisplayInstance(), mapBackgroundImage_current, SWT.IMAGE_COPY);
				mapBackgroundImage_current.dispose();
				mapBackgroundImage_current = null;
				// The white image has the original's size, so the map keeps the same extent while
				// the picture is hidden.
				mapBackgroundImage_current = new Image(GuiDisplay.getDisplayInstance(), mapBackgroundImage_orginal.getBounds().width, mapBackgroundImage_orginal.getBounds().height);
				GC gc = new GC(mapBackgroundImage_current);
				gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_WHITE));
				gc.fillRectangle(0, 0, mapBackgroundImage_orginal.getBounds().width, mapBackgroundImage_orginal.getBounds().height);
				gc.dispose();
				isBackground = 262144;
			}
			// show image again
			else if (style == 8) {
				if (mapBackgroundImage_orginal != null) {
					if (mapBackgroundImage_current != null && !mapBackgroundImage_current.isDisposed()) {
						mapBackgroundImage_current.dispose();
						mapBackgroundImage_current = null;
					}
					// When showing the image again, the last chosen tone is reapplied. Gray keeps
					// the original for a later switch back to colour, while colour drops it.
					if (lastStyle == SWT.IMAGE_GRAY) {
						mapBackgroundImage_current = new Image(GuiDisplay.getDisplayInstance(), mapBackgroundImage_orginal, SWT.IMAGE_GRAY);
					} else {
						mapBackgroundImage_current = new Image(GuiDisplay.getDisplayInstance(), mapBackgroundImage_orginal, SWT.IMAGE_COPY);
						mapBackgroundImage_orginal.dispose();
						mapBackgroundImage_orginal = null;
					}
					isBackground = 8;
				}
			}
			// orginal color image
			else {
				// Colour is restored from the original only while the image is visible. When
				// hidden, the original is kept and lastStyle = -1 makes a later show restore
				// colour.
				if (isBackground == 8 && mapBackgroundImage_orginal != null) {
					if (mapBackgroundImage_current != null && !mapBackgroundImage_current.isDisposed()) {
						mapBackgroundImage_current.dispose();
						mapBackgroundImage_current = null;
					}
					mapBackgroundImage_current = new Image(GuiDisplay.getDisplayInstance(), mapBackgroundImage_orginal, SWT.IMAGE_COPY);
					mapBackgroundImage_orginal.dispose();
					mapBackgroundImage_orginal = null;
				}
				lastStyle = -1;
			}
		}
		
		mapImageCanvas.disposeScreenImage();
		mapImageCanvas.redraw();
		actualizeToolBarItems();
	}

	
	/**
	 * 
	 * 
	 * 
	 * OFF MAP CONNECTION METHODS
	 * 
	 * 
	 * 
	 */
	
    private Composite addOffMapConnectionElement(final OffMapConnection offMapConnection, Point canvasLocation) {

    	// CANVAS element
    	final Composite devComposite = new Composite(mapImageCanvas, SWT.NONE);
    	devComposite.setEnabled(true);
    	final Canvas devBt = new Canvas(devComposite, SWT.NONE);
        // The 25x25 canvas sits at (2,2), so pack gives 27x27, and adding 2 gives 29x29. That
        // leaves a 2 px gray frame on every side.
        devBt.setSize(25, 25);
    	devBt.setLocation(2, 2);
    	devComposite.pack();
    	devComposite.setSize(devComposite.getSize().x + 2, devComposite.getSize().y + 2);
    	devComposite.setLocation(canvasLocation);

        // label
        final Label infoLabel = new Label(mapImageCanvas, SWT.CENTER | SWT.BORDER);
        // The label is a sibling on the map canvas, not a child of the composite, so every move
        // and every raise has to be repeated for the label.
        infoLabel.setBackground(mapImageCanvas.getDisplay().getSystemColor(SWT.COLOR_WHITE));
        infoLabel.setData("bgcolor", "white");
        infoLabel.setData("fgcolor", "black");

        // insert objects to canvas
        devComposite.setData("offMap", offMapConnection);
        offMapConnection.setOffMapConnectionComposite(devComposite);
        devComposite.setData("location", offMapConnection.getPosition());
        
        // label and tooltip
        infoLabel.setText((offMapConnection.getName() != null) ? (offMapConnection.getName()) : "OffMapConnection");
        devBt.setToolTipText((offMapConnection.getDescription() != null) ? (offMapConnection.getDescription()) : "");
        
        // composite settings
        devComposite.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GRAY));
        devComposite.setData("bgcolor", "gray");
        // The icon shows whether a remote off-map connection is already linked.
        setElementImageIcon(devComposite, (offMapConnection.getRemoteOffMapConnection() != null) ? (offMapLinkedIcon) : (offMapNotLinkedIcon));
        

        // set label location
        infoLabel.pack();
        // The label is centred under the element, 5 px below it. With the element at (100,50)
        // sized 29x29 and a 60 px wide label, the label goes to (84,84).
        infoLabel.setLocation((devComposite.getLocation().x + (devComposite.getSize().x / 2)) - (infoLabel.getSize().x / 2), devComposite.getLocation().y + devComposite.getSize().y + 5);
        devComposite.setData("label", infoLabel);
        
        // drag state shared with the listener
        final Cursor[] cursorHolder = new Cursor[1];
        // These are one-element arrays because the anonymous listener can only capture final
        // locals but needs to change this state.
        final Point[] offset = new Point[1];
       
        
	    //-----------------------------------------------------------------------------------
	    //mouse listener
	    //-----------------------------------------------------------------------------------
	    Listener listenerDrag = new Listener() {
	      @Override
	      public void handleEvent(Event event) {
	    		
	    		// Edit rights are checked again on every event, so a change in rights or in the
	    		// list lock takes effect at once.
	    		boolean doIt = (al.nmpClientMode) ? ((ClientLoginManager.getInstance().getDeviceListEditRights()) && (!DevicesList.getDevicesListInstance().isDeviceListLocked())) : (true);
	    		
	    		// Events can still arrive after the element has been disposed.
	    		if (devComposite == null || devComposite.isDisposed()) return;
	    		
	    		// SHIFT key down - forward to map
	    		if (doIt && event.type == SWT.KeyDown && event.keyCode == SWT.SHIFT) {
	    			mapImageCanvas.notifyListeners(SWT.KeyDown, event);
	    		}
	    		
	    		// SHIFT + mouse down - forward to map with this composite
	    		if ((event.type == SWT.MouseDown) && (event.stateMask == SWT.SHIFT)) {
	    			// Shift+click is passed on even without edit rights. event.data carries the
	    			// element so the map knows which one was clicked.
	    			event.data = devBt.getParent();
	    			mapImageCanvas.notifyListeners(SWT.MouseDown, event);
	    		}
	    		
	    		// SHIFT key up - forward to map
	    		if (doIt && event.type == SWT.KeyUp && event.keyCode == SWT.SHIFT) {
	    			mapImageCanvas.notifyListeners(SWT.KeyUp, event);
	    		}
	    		
	    		// set popup-menu
				if (event.type == SWT.MenuDetect) {
					setOffMapConnectionMenu(devBt);
				}
				
				// move composite above on mouse enter
				if (event.type == SWT.MouseEnter) {
					// Raising the element and its label to the top keeps a hovered element from
					// being hidden by overlapping ones.
					devComposite.moveAbove(null);
					
					// move label above
					if (devComposite.getData("label") != null) {
						((Label)devComposite.getData("label")).moveAbove(null);
					}
				}
				
				// double click jumps to the remote off map connection
    			if ((event.stateMask != (SWT.BUTTON1 | SWT.SHIFT)) && (event.stateMask != SWT.SHIFT)) {
	    			// A double click with Shift held is ignored. Otherwise it selects the remote
	    			// node in the tree and marks the remote element, but only if its composite
	    			// exists and is not disposed.
	    			if ((event.type == SWT.MouseDoubleClick) && (devComposite.getData("offMap") != null) && ((((OffMapConnection)devComposite.getData("offMap")).getRemoteOffMapParentTreeNode() != null))) {
	    				TreeNode remoteTreeNode = ((OffMapConnection)devComposite.getData("offMap")).getRemoteOffMapParentTreeNode();
	    				OffMapConnection remoteOffMapConnection = ((OffMapConnection)devComposite.getData("offMap")).getRemoteOffMapConnection();
	    				
	    				if (remoteTreeNode != null) {
	    					// change selection
	    					DevicesGuiTree.getDevicesTreeInstance().selectTreeNode(remoteTreeNode);
	    				}
	    				if (remoteOffMapConnection != null && remoteOffMapConnection.getOffMapConnectionComposite() != null && !remoteOffMapConnection.getOffMapConnectionComposite().isDisposed()) {
	    					setAnimatedMark(remoteOffMapConnection.getOffMapConnectionComposite());
	    				}
	    			}
    			}
            
          // IF NOT MOVING via SHIFT key
    			if ((doIt) && (event.stateMask != (SWT.BUTTON1 | SWT.SHIFT)) && (event.stateMask != SWT.SHIFT)) {
	            switch (event.type) {
	            // The grab offset is stored in element coordinates, so the point that was grabbed
	            // stays under the cursor while dragging.
	            case SWT.MouseDown:
	              // store cursor position
	              offset[0] = new Point(event.x, event.y);
	              break;
	              
	            case SWT.MouseUp:
	              offset[0] = null;
	              // The cursor is cleared from the widget before the hand cursor created on
	              // DragDetect is disposed.
	              devBt.setCursor(null);
	              if ((cursorHolder[0] != null) && (!cursorHolder[0].isDisposed())) {
	                cursorHolder[0].dispose();
	                cursorHolder[0] = null;
	              }
	              break;
	              
	            case SWT.MouseMove:
	              if (offset[0] != null) {
	                Point pt = offset[0];
	                // The new location is the cursor position in canvas coordinates minus the grab
	                // offset. For example, grabbed at (10,12) with the cursor at (200,150) on the
	                // canvas gives (190,138).
	                Point ptNew = new Point((GuiDisplay.getDisplayInstance().getCursorLocation().x - mapImageCanvas.toDisplay(0, 0).x) - pt.x, (GuiDisplay.getDisplayInstance().getCursorLocation().y - mapImageCanvas.toDisplay(0, 0).y) - pt.y);
	                
	                Point ptNewTemp = mapImageCanvas.getMapStartPoint();
	                Point ptMapSize = mapImageCanvas.getMapSize();
	               
	                // The rectangle is shrunk by the element's size so the whole element stays on
	                // the map. Moves outside it are dropped rather than clamped, so the element
	                // stays at its last valid spot.
	                if (new Rectangle(ptNewTemp.x, ptNewTemp.y, ptMapSize.x - devComposite.getSize().x, ptMapSize.y - devComposite.getSize().y).contains(ptNew)) {
	                  devComposite.setLocation(ptNew);
	                  
	                  // arrange label location
	                  if (devComposite.getData("label") != null) {
		                  Label infoLabel = ((Label)devComposite.getData("label"));
		                  infoLabel.setLocation((devComposite.getLocation().x + (devComposite.getSize().x / 2)) - (infoLabel.getSize().x / 2), devComposite.getLocation().y + devComposite.getSize().y + 5);
	                  }
	                  
	                  // The stored position is converted to map coordinates through
	                  // transformLocation, not kept as canvas pixels.
	                  devComposite.setData("location", mapImageCanvas.transformLocation(ptNew));
	                  if (devComposite.getData("offMap") != null) {
		                  ((OffMapConnection)devComposite.getData("offMap")).setPosition(((Point)devComposite.getData("location")));
	                  }
	                  
	                  // redraw link lines
	                  if (selectedTreeNode.getMapLinks() != null) {
		                  
		                  boolean test = false;
		                  
		                  // Link keys are two-element arrays holding the two ends. The canvas is
		                  // redrawn only if this off-map connection is one of the ends.
		                  for (Object keyLinkObject : selectedTreeNode.getMapLinks().keySet().toArray()) {
		                	  if (((Object[])keyLinkObject).length == 2 && ((Object[])keyLinkObject)[0] != null && ((Object[])keyLinkObject)[1] != null && (devComposite.getData("offMap") != null) && (((((Object[])keyLinkObject)[0].equals(devComposite.getData("offMap"))) || (((Object[])keyLinkObject)[1].equals(devComposite.getData("offMap")))))) {
		                  		test = true;
		                  		break;
		                  	}
		                  }
		                  
		                  // redraw if link is represented
		                  if (test) mapImageCanvas.redraw();
	                  }
	                }
	              }
	              break;
	              
	            case SWT.DragDetect:
	              // A new hand cursor is made on each drag start and freed on MouseUp.
	              cursorHolder[0] = new Cursor(GuiDisplay.getDisplayInstance(), SWT.CURSOR_HAND);
	              devBt.setCursor(cursorHolder[0]);
	              break;
	            }
            }
	      }
	    };
	    devBt.addListener(SWT.DragDetect, listenerDrag);
	    devBt.addListener(SWT.MouseDoubleClick, listenerDrag);
	    devBt.addListener(SWT.MouseDown, listenerDrag);
	    devBt.addListener(SWT.MouseUp, listenerDrag);
	    devBt.addListener(SWT.MouseMove, listenerDrag);
	    devBt.addListener(SWT.MouseEnter, listenerDrag);
	    devBt.addListener(SWT.KeyDown, listenerDrag);
	    devBt.addListener(SWT.KeyUp, listenerDrag);
	    devBt.addListener(SWT.MenuDetect, listenerDrag);
		
		// return finished composite
		return devComposite;
	}



}
