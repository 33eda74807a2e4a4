package com.selvevio.TMv2;
import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.client_server.client.ClientLoginManager;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceList.DevicesList;
import com.selvevio.deviceList.DevicesLogicTree;
import com.selvevio.deviceList.DevicesLogicTree.MapLink;
import com.selvevio.deviceList.DevicesLogicTree.MapLinkAnchor;
import com.selvevio.deviceList.DevicesLogicTree.OffMapConnection;
import com.selvevio.deviceList.DevicesLogicTree.TreeNode;
import com.selvevio.gui.DevicesGuiTree;
import com.selvevio.gui.GuiApplicationMain;
import com.selvevio.gui.GuiDisplay;
import com.selvevio.tools.vlanManager.VlanManager;
import java.util.ArrayList;
import java.util.HashMap;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Transform;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Tracker;

public class TopologyManager { 
	private ApplicationLogic al = null;
	private DevicesLogicTree.TreeNode selectedTreeNode = null;
	private Composite topologyArea = null;
	private MapImageCanvas mapImageCanvas = null;
	private Button open_up = null;					
	
	private static Image openUpIcon;
	/**
	 * In VLAN mode, links are drawn grey, and port labels and devices are marked by their port
	 * mode in VLAN showVlan.
	 */
	private boolean vlanMode = false;
	private int showVlan = -1;
	

			
	/**
	 * This method builds the map view for selectedTreeNode. It adds a canvas that fills
	 * topologyArea, an overlay button that opens the parent map, a context menu for adding off-map
	 * connections, and one listener for input and painting, then starts the blink timer. al,
	 * topologyArea and selectedTreeNode must already be set.
	 */
	private void createMapDrawingArea() {
		topologyArea.setLayout(new FormLayout());
		FormData fd = new FormData();
		fd.top = new FormAttachment(0);
		fd.bottom = new FormAttachment(100);
		fd.left = new FormAttachment(0);
		fd.right = new FormAttachment(100);
		
		mapImageCanvas = new MapImageCanvas(topologyArea, this);
		mapImageCanvas.setLayoutData(fd);
		mapImageCanvas.setData(mapImageCanvas.getSize());
		mapImageCanvas.setBackgroundMode(SWT.INHERIT_FORCE);		
			
		// The button is 18x18 px, placed 1 px in from the top-left corner, over the canvas.
		fd = new FormData(18, 18);
		fd.top = new FormAttachment(0, 1);			
		fd.left = new FormAttachment(0, 1);	
		open_up = new Button(topologyArea, SWT.FLAT);
		open_up.setImage(openUpIcon);
		open_up.setToolTipText("Open parent map");
		open_up.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {				
				// The button is sent to the back of the z-order at level 0 and brought to the
				// front otherwise, so it is hidden behind the full-size canvas on a root-level
				// map.
				if (selectedTreeNode.getNodeLevel() == 0) {
					open_up.moveBelow(null);
				} else {
					open_up.moveAbove(null);
				}
				// A node without a parent has no parent map to open.
				if (selectedTreeNode.getParentTreeNode() != null) {			
					DevicesGuiTree.getDevicesTreeInstance().selectTreeNode(selectedTreeNode.getParentTreeNode());
				}				
											
				
			}
		});
		open_up.setLayoutData(fd);							
		if (selectedTreeNode.getNodeLevel() == 0) {
			open_up.moveBelow(null);
		} else {
			open_up.moveAbove(null);
		}
		/*********************************************/
		
		topologyArea.layout();	
	
		//-----CONTEXT MENU------------------
		Menu mapMenu = new Menu(mapImageCanvas.getShell(), SWT.POP_UP);
		MenuItem mapMenuItem = new MenuItem(mapMenu, SWT.PUSH);
		mapMenuItem.setText(al.bundle.getString("info.txt1030")); //$NON-NLS-1$
		
		mapMenuItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {						
			    // The off-map connection is placed at the cursor position when the item is chosen,
			    // converted to canvas coordinates.
			    Point mousePoint = ((MenuItem)e.widget).getDisplay().getCursorLocation();						   						
				Point convertedPoint = mapImageCanvas.toControl(mousePoint);				
				
				// The model entry is created first and given its position in map coordinates. Then
				// its element is placed at the canvas point.
				DevicesLogicTree.OffMapConnection offMap = selectedTreeNode.addOffMapConnection(); 
				offMap.setPosition(mapImageCanvas.transformLocation(convertedPoint));
				
				addOffMapConnectionElement(offMap, convertedPoint);																					
				
			}
		});			
		// In client mode, editing needs list edit rights and an unlocked device list. Otherwise it
		// is always allowed. This sets only the initial state.
		mapMenuItem.setEnabled(al.nmpClientMode ? (ClientLoginManager.getInstance().getDeviceListEditRights() && !DevicesList.getDevicesListInstance().isDeviceListLocked()) : true);							
		//----------------------------------------			
		
		final Cursor c[] = new Cursor[1];
		final boolean shiftKey[] = new boolean[1];
		final ArrayList<Composite> linkPoints = new ArrayList<Composite>();		
		final boolean linkStart[] = new boolean[1];
		final Point startPosMouse[] = new Point[1];  						
		final Point currentPosMouse[] = new Point[1];
		// One listener handles every canvas event type. The state shared between events lives in
		// one-element arrays and a list, because an anonymous class can only capture effectively
		// final locals, so the arrays let the values change between calls.
		final Listener listener = new Listener() {
			public void handleEvent(final Event event) {			
				
				// The same edit check runs on every event. Only key handling and the rectangle
				// move depend on it directly.
				boolean doIt = al.nmpClientMode ? (ClientLoginManager.getInstance().getDeviceListEditRights() && !DevicesList.getDevicesListInstance().isDeviceListLocked()) : true;
				
				if (doIt) {
					// Key code 131072 turns on link mode with a crosshair cursor. Any previous
					// cursor is disposed first.
					if (event.type == SWT.KeyDown) {
						if (event.keyCode == 131072) {													
							shiftKey[0] = true;
							if (c[0] != null) {
								c[0].dispose();
								c[0] = null;
							}
							c[0] = new Cursor(GuiDisplay.getDisplayInstance(), SWT.CURSOR_CROSS);
							mapImageCanvas.setCursor(c[0]);
						}						
					}						
					// Releasing key code 131072 leaves link mode. It drops pending anchors and the
					// preview, then restores the default cursor.
					if (event.type == SWT.KeyUp) {
						if (event.keyCode == 131072) {							
							shiftKey[0] = false;
							currentPosMouse[0] = null;
							// Index 0 is the element the link started from, so it is kept. Every
							// later entry of a pending link is an anchor composite made by
							// addLinkAnchor, and those are disposed here.
							for (int i = 1; i < linkPoints.size(); i++) {							
								linkPoints.get(i).dispose();
							}
							linkPoints.clear();
							linkStart[0] = false;		
							mapImageCanvas.redraw();
							mapImageCanvas.setCursor(null);															
							if (c[0] != null) {
								c[0].dispose();
								c[0] = null;
							}							
						}						
					}
				}	
				
				// Normal mode covers panning, dragging and moving by rectangle. It only runs while
				// link mode is off and the event is not for key code 131072 itself. Link mode
				// (shiftKey[0]) can only be switched on inside the doIt branch, so link editing
				// inherits the edit-rights check.
				if (!shiftKey[0] && event.keyCode != 131072) {
					
					// Ctrl with the left button starts the move-by-rectangle gesture. Any other
					// modifier state goes to the pan and drag switch.
					if (event.stateMask != (SWT.CONTROL | SWT.BUTTON1)) {
						switch (event.type) {						
							case SWT.MouseDown:			
								// Panning starts only on a press without modifiers. Any other
								// press clears the start point, so MouseMove does nothing.
								if (event.stateMask == 0) {
									startPosMouse[0] = new Point(event.x, event.y);
								} else {
									startPosMouse[0] = null;
								}
								break;					
							case SWT.MouseUp:
								// Releasing the mouse ends panning and frees the hand cursor.
								startPosMouse[0] = null;
								mapImageCanvas.setCursor(null);	
								if (c[0] != null && !c[0].isDisposed()){
									c[0].dispose();
									c[0] = null;
								}															
								break;
								
							case SWT.MouseMove:
								if (startPosMouse[0] != null) {
									mapImageCanvas.setCursor(c[0]);
									// The scroll delta is twice the mouse delta. For example, a
									// move from x=100 to x=110 lowers the horizontal selection by
									// 20. The start point is updated after each move, so every
									// event applies only the step since the previous one.
									int dx = (event.x - startPosMouse[0].x) * 2;
									startPosMouse[0].x = event.x;
									int dy = (event.y - startPosMouse[0].y) * 2;
									startPosMouse[0].y = event.y;
									mapImageCanvas.getHorizontalBar().setSelection(mapImageCanvas.getHorizontalBar().getSelection() - dx);
									mapImageCanvas.getVerticalBar().setSelection(mapImageCanvas.getVerticalBar().getSelection() - dy);
									mapImageCanvas.scrollBoth(mapImageCanvas.getHorizontalBar(), mapImageCanvas.getVerticalBar());				
								}							
								break;	
								
							// The hand cursor is only created here. It is applied on the next
							// MouseMove while panning, and MouseUp disposes it.
							case SWT.DragDetect:
								c[0] = new Cursor(GuiDisplay.getDisplayInstance(), SWT.CURSOR_HAND);
								break;
						}		
													
					} else { //Move Composite
						// Edit rights are checked again here, because this branch is reached
						// whether or not doIt is true.
						if (doIt && event.stateMask == (SWT.CONTROL | SWT.BUTTON1)) {
							startPosMouse[0] = null;
							mapImageCanvas.setCursor(null);	
							if (c[0] != null && !c[0].isDisposed()){
								c[0].dispose();
								c[0] = null;
							}
							
							/*************Draw Rectangle**************************/
							final Tracker[] tracker = new Tracker[] { new Tracker(mapImageCanvas, SWT.RESIZE) };
							tracker[0].setStippled(true);	
							tracker[0].setRectangles(new Rectangle[] { new Rectangle(event.x, event.y, 0, 0)});		
							Rectangle mapRect = new Rectangle(mapImageCanvas.getMapStartPoint().x, mapImageCanvas.getMapStartPoint().y, mapImageCanvas.getMapSize().x, mapImageCanvas.getMapSize().y);	
							Point trackerStartPoint = new Point(event.x, event.y);	
							// The gesture starts only when the press lies inside the drawn map
							// image.
							if (mapRect.contains(trackerStartPoint)) {						
								// The first tracker lets the user draw the selection rectangle.
								// open() blocks until the mouse is released and returns false if
								// the user cancels. In that case nothing is moved.
								if (tracker[0].open()) {
									/*************Move Composite**************************/
									Rectangle[] after = tracker[0].getRectangles();																
									tracker[0].dispose();
									c[0] = new Cursor(GuiDisplay.getDisplayInstance(), SWT.CURSOR_SIZEALL);											
									// The second tracker has no resize style, so it only moves the
									// chosen rectangle, now shown with a move cursor.
									tracker[0] = new Tracker(mapImageCanvas, SWT.NONE); 												
									tracker[0].setCursor(c[0]);
									tracker[0].setStippled(false);		
									tracker[0].setRectangles(new Rectangle[] { after[0]});
									
									Control controls[] = mapImageCanvas.getChildren();
									final ArrayList<Control> moveControls = new ArrayList<Control>();
									for (final Control control:controls) {									
										// A control is selected when its top-left corner lies
										// inside the rectangle. Its size is not considered.
										if (tracker[0].getRectangles()[0].contains(control.getLocation())) {									
											moveControls.add(control);																	
										}											
									}															
									final Rectangle[] lastValid = new Rectangle[1];
									final Point[] ptStart = new Point[] { new Point(after[0].x, after[0].y)};;
									tracker[0].addControlListener(new ControlAdapter() {
										public void controlMoved(ControlEvent e) {								
											Point leftTopCorner = new Point(((Tracker)e.widget).getRectangles()[0].x, ((Tracker)e.widget).getRectangles()[0].y);
											Point rightBottomCorner = new Point(((Tracker)e.widget).getRectangles()[0].x + ((Tracker)e.widget).getRectangles()[0].width,
												((Tracker)e.widget).getRectangles()[0].y + ((Tracker)e.widget).getRectangles()[0].height);
											Rectangle mapRect = new Rectangle(mapImageCanvas.getMapStartPoint().x, mapImageCanvas.getMapStartPoint().y, mapImageCanvas.getMapSize().x, mapImageCanvas.getMapSize().y);
										
											// A move is accepted only while both corners stay
											// inside the map. Otherwise the tracker snaps back to
											// the last accepted rectangle. Before the first
											// accepted move there is nothing to snap back to.
											if (mapRect.contains(leftTopCorner) && mapRect.contains(rightBottomCorner)) {									
												lastValid[0] = tracker[0].getRectangles()[0];
											    Point newPt = new Point(lastValid[0].x, lastValid[0].y);
											    // The offset is measured from the previous accepted
											    // position, and ptStart is advanced below. For
											    // example, a move from (100,50) to (110,45) shifts
											    // every control by (10,-5).
											    Point offset = new Point(newPt.x - ptStart[0].x, newPt.y - ptStart[0].y);
											    for (Control controlToMove:moveControls) {	
												    // Labels are not moved by the offset. Each owner
												    // repositions its own label, stored under "label",
												    // centred below itself. For example, an owner at
												    // (40,60) of size 32x32 with a label 50 wide puts
												    // the label at (31,97).
												    if (!(controlToMove instanceof Label)) {
														Point oldPt = controlToMove.getLocation();													
														controlToMove.setLocation(oldPt.x + offset.x, oldPt.y + offset.y);
														if (controlToMove.getData("label") != null) {
															Label infoLabel = (Label) controlToMove.getData("label");
															infoLabel.setLocation(controlToMove.getLocation().x + controlToMove.getSize().x / 2 - infoLabel.getSize().x / 2,
															                      controlToMove.getLocation().y + controlToMove.getSize().y + 5);
														}
														// The new position is also stored under "location"
														// in map coordinates, using transformLocation.
														controlToMove.setData("location", mapImageCanvas.transformLocation(new Point(oldPt.x + offset.x, oldPt.y + offset.y)));
												    }
											    }							    
											    ptStart[0] = new Point(lastValid[0].x, lastValid[0].y);											    
											    mapImageCanvas.redraw(0,0, mapImageCanvas.getSize().x,
									                                      mapImageCanvas.getSize().y, true);												
											} else {
												if (lastValid[0] != null) {
													tracker[0].setRectangles(new Rectangle[] { lastValid[0]});
												}
											}										
										}
									});
									// This call blocks until the move ends. The cursor and tracker
									// are then released, and neither is reused.
									tracker[0].open();
									c[0].dispose();
									c[0] = null;
									if (tracker[0] != null && !tracker[0].isDisposed()){
									    tracker[0].dispose();	
									}
								}
							}								
							/********Move Composite**********************************************************/			
							
						}
					}			
										
				} else if (shiftKey[0]) {
										
					switch (event.type) {						
						
						case SWT.MouseMove:
							if (linkStart[0]) {
							    currentPosMouse[0] = new Point(event.x, event.y);
							    mapImageCanvas.redraw();
							}
							break;
							
						case SWT.MouseDown:
							// When event.data is set, the click hit a map element, and the code
							// casts it to that element's composite. A press on bare canvas leaves
							// it null.
							if (event.data != null) {
								linkPoints.add((Composite) event.data);
								// The first element click starts a link. A later element click
								// either finishes the link or cancels it.
								if (!linkStart[0]) {
									linkStart[0] = true;
								} else {
									Composite start = linkPoints.get(0);
									Composite end = linkPoints.get(linkPoints.size() - 1);
									// A different end element completes the link. Clicking the
									// start element again cancels it.
									if (!start.equals(end)) {
									
										linkStart[0] = false;	
										ArrayList<Composite> newLink = new ArrayList<Composite>();
										for (int i = 0; i < linkPoints.size(); i++) {
											newLink.add(linkPoints.get(i));
										}
										// The endpoints are saved before a middle anchor is
										// inserted, because the insert would move the end element
										// to index 2.
										Composite keyCompTab[] = new Composite[] { newLink.get(0), newLink.get(newLink.size() - 1) };
										// A direct click-to-click link gets one anchor at the
										// midpoint, so links created here always have at least one
										// anchor.
										if (newLink.size() == 2) {											
											newLink.add(1, addLinkAnchor(calculateMiddleLinkAnchorPoint(newLink.get(0), newLink.get(1)), true));											
										}
																							
	    								    // An endpoint is its tree node when one is stored,
	    								    // otherwise its off-map connection, otherwise null.
	    								    Object startLinkObj = (keyCompTab[0].getData("treeNode") != null) ? 
														   keyCompTab[0].getData("treeNode") :
												           (keyCompTab[0].getData("offMap") != null) ? 
												        	keyCompTab[0].getData("offMap") : null;														   
								        Object endLinkObj = (keyCompTab[1].getData("treeNode") != null) ?
								        			   		keyCompTab[1].getData("treeNode") : 
								        	                (keyCompTab[1].getData("offMap") != null) ? 
									        		 		 keyCompTab[1].getData("offMap") : null;
								        boolean createNewLink = false;
								        				        
								        // If a link already joins these two objects, createNewLink
								        // stays false and the unused anchors are cleaned up below.
								        MapLink linkObject = selectedTreeNode.checkLinkPresence(startLinkObj, endLinkObj);								        								      
								        if (linkObject == null) {									        									        
										    // The rules are tested in order and the first match
										    // rejects the link. Only a pair that passes all of
										    // them sets createNewLink.
										    if (startLinkObj instanceof DevicesLogicTree.OffMapConnection &&
										    	endLinkObj instanceof DevicesLogicTree.OffMapConnection) {
										    	
										    	//Exception OffMap - OffMap -> not allowed
		
										    } else if ((startLinkObj instanceof DevicesLogicTree.OffMapConnection &&
											            endLinkObj instanceof DevicesLogicTree.TreeNode && !(((DevicesLogicTree.TreeNode)endLinkObj).isDevice())) ||
									    		       (endLinkObj instanceof DevicesLogicTree.OffMapConnection &&
										        	    startLinkObj instanceof DevicesLogicTree.TreeNode && !(((DevicesLogicTree.TreeNode)startLinkObj).isDevice()))) {	
									    		
									    	  //Exception OffMap - TreeNode (no device) -> not allowed
											    		
									    	} else if ((startLinkObj instanceof DevicesLogicTree.TreeNode && !(((DevicesLogicTree.TreeNode)startLinkObj).isDevice())) ||
									    		       (endLinkObj instanceof DevicesLogicTree.TreeNode && !(((DevicesLogicTree.TreeNode)endLinkObj).isDevice()))) {
		
									    		
									    			//Exception TreeNode (no device) - TreeNode -> higher level Map link, not allowed, exit
									    	} else if ((startLinkObj instanceof DevicesLogicTree.OffMapConnection && selectedTreeNode.isOffMapAlreadyLinked((DevicesLogicTree.OffMapConnection)startLinkObj)) ||
									    		       (endLinkObj instanceof DevicesLogicTree.OffMapConnection && selectedTreeNode.isOffMapAlreadyLinked((DevicesLogicTree.OffMapConnection)endLinkObj))) {
									    		
									    			//Exception OffMap already linked on the same level (as a link anchor and as an endpoint, not allowed
									    	} else {
									    		
									    		createNewLink = true;
									    	}			           	
								        }			
								        
								        if (createNewLink) {
											ArrayList<DevicesLogicTree.MapLinkAnchor> anchorList = new ArrayList<DevicesLogicTree.MapLinkAnchor>();
											
											// Only the inner points become anchors; the first and
											// last entries are the endpoints. Each anchor stores
											// the point 3 px right and 3 px down from its
											// composite's top-left, in map coordinates.
											for (int i = 1; i < newLink.size() - 1; i++) {
												Composite comp = newLink.get(i);
												Point anchorPosition = new Point(comp.getLocation().x + 3, comp.getLocation().y + 3);										
												MapLinkAnchor linkAnchor = DevicesList.getDevicesListInstance().getLogicTree().new MapLinkAnchor(mapImageCanvas.transformLocation(anchorPosition));
												linkAnchor.setAnchorComposite(comp);
												anchorList.add(linkAnchor);
												// The anchor composite keeps a back-reference to its
												// anchor here, and to its link below.
												comp.setData("anchor", linkAnchor);
											}
											Object startLinkObjectFinal = startLinkObj;
											Object endLinkObjectFinal = endLinkObj;
											//Edit the order of start OffMapConnection and end OffMapConnection - start on the Map, end already linked
											if (startLinkObj instanceof OffMapConnection &&
												((OffMapConnection) startLinkObj).getRemoteOffMapConnection() != null &&
												((OffMapConnection) startLinkObj).getRemoteOffMapParentTreeNode() != null &&
									            ((OffMapConnection) startLinkObj).getRemoteOffMapParentTreeNode().isRemoteOffMapLinkStart(((OffMapConnection) startLinkObj).getRemoteOffMapConnection()) == true) {
												TreeNode remoteTreeNode = ((OffMapConnection) startLinkObj).getRemoteOffMapParentTreeNode().getOffMapLinkedDevice(((OffMapConnection) startLinkObj).getRemoteOffMapConnection());
												if (remoteTreeNode != null && remoteTreeNode.isDevice()) {
													startLinkObjectFinal = endLinkObj;
													endLinkObjectFinal = startLinkObj;
												}
											} else if (endLinkObj instanceof OffMapConnection &&
													  ((OffMapConnection) endLinkObj).getRemoteOffMapConnection() != null &&
													  ((OffMapConnection) endLinkObj).getRemoteOffMapParentTreeNode() != null &&
										              ((OffMapConnection) endLinkObj).getRemoteOffMapParentTreeNode().isRemoteOffMapLinkStart(((OffMapConnection) endLinkObj).getRemoteOffMapConnection()) == false) {
													TreeNode remoteTreeNode = ((OffMapConnection) endLinkObj).getRemoteOffMapParentTreeNode().getOffMapLinkedDevice(((OffMapConnection) endLinkObj).getRemoteOffMapConnection());
													if (remoteTreeNode != null && remoteTreeNode.isDevice()) {
														startLinkObjectFinal = endLinkObj;
														endLinkObjectFinal = startLinkObj;
													}
											}
											
											linkObject = selectedTreeNode.addMapLink(startLinkObjectFinal, endLinkObjectFinal, anchorList, 9, 2, 1);												
											for (int i = 1; i < newLink.size() - 1; i++) {
												newLink.get(i).setData("link", linkObject);
											}
											/****************************************************/
											if (startLinkObjectFinal instanceof DevicesLogicTree.TreeNode && endLinkObjectFinal instanceof DevicesLogicTree.TreeNode) {												
												PortToPortLinkConnectionWindow linkWindow = new PortToPortLinkConnectionWindow();
												linkWindow.connectTwoDevicesPortsWindow(topologyArea.getShell(), linkObject);							
											} 	
										} else {
											// For a rejected or duplicate link, only composites
											// without child controls are disposed. Composites that
											// have child controls are kept.
											linkStart[0] = false;
											currentPosMouse[0] = null;
											for (Composite point:newLink) {
												if (point.getChildren().length == 0) {
													point.dispose();
												}
											}
											
											mapImageCanvas.redraw();
										}
										linkPoints.clear();										
										mapImageCanvas.setCursor(null);	
										
									} else {
										//start element clicked again: leave link mode
										linkStart[0] = false;
										// Cancelling keeps index 0, the start element, and
										// disposes the childless anchors placed after it.
										for (int i = 1; i < linkPoints.size(); i++) {
											if (linkPoints.get(i).getChildren().length == 0) {									
												linkPoints.get(i).dispose();
											}
										}
										linkPoints.clear();							
									}
								}
							} else {
								// A click on bare canvas during a pending link adds an anchor, but
								// only inside the map image.
								Rectangle mapRect = new Rectangle(mapImageCanvas.getMapStartPoint().x, mapImageCanvas.getMapStartPoint().y, mapImageCanvas.getMapSize().x, mapImageCanvas.getMapSize().y);		
								Point mousePoint = new Point(event.x, event.y);
								if (linkStart[0] && mapRect.contains(mousePoint)) { 							
									Point linkPoint = new Point(event.x, event.y);
									linkPoints.add(addLinkAnchor(linkPoint, true));
								}
							}
							break;
					} 
					
				}	
				// Focus is taken only when the map's shell is active, so key events reach the
				// canvas without pulling focus from another window.
				if (event.type == SWT.MouseEnter) {
					if (GuiDisplay.getDisplayInstance().getActiveShell() != null && GuiDisplay.getDisplayInstance().getActiveShell().equals(mapImageCanvas.getShell())) {
						mapImageCanvas.setFocus();							
					}
					
				}					
				// doit=false suppresses the default wheel scrolling. A count of zero or more zooms
				// out, and a negative count zooms in.
				if (event.type == SWT.MouseWheel) {					
					event.doit = false;	
					Event e = new Event();
					e.x = event.x;
					e.y = event.y;
					if (event.count >= 0) {
						zoomOutMap(null);
					} else {
						zoomInMap(null);
					}
					
				}
				
				if (event.type == SWT.Paint) {
					GC gc = event.gc;
					gc.setAntialias(SWT.ON);
					
					/*******Draw Links************************/				
					HashMap<Object[], MapLink> links = selectedTreeNode.getMapLinks();
					if (links != null) {
						// The keys are copied to an array before iterating the link map.
						Object keySet[] = links.keySet().toArray();
					
						for (int i = 0; i < keySet.length; i++) {	
							final MapLink link = links.get(keySet[i]);												
							// An endpoint's composite comes from its tree node or from its off-map
							// connection. For an off-map connection, the device used for VLAN
							// colouring is the remote linked device.
							Composite start = ((link.getStart() != null) ? 
											   ((link.getStart() instanceof DevicesLogicTree.TreeNode) ? ((DevicesLogicTree.TreeNode)link.getStart()).getMapComposite() :
												 (link.getStart() instanceof DevicesLogicTree.OffMapConnection) ?
												 ((DevicesLogicTree.OffMapConnection)link.getStart()).getOffMapConnectionComposite() : null) : null);	
							
							DeviceObject startDevice = ((link.getStart() != null) ? 
									   ((link.getStart() instanceof DevicesLogicTree.TreeNode) ? ((DevicesLogicTree.TreeNode)link.getStart()).getDeviceObject() :
											   link.getStart() instanceof DevicesLogicTree.OffMapConnection &&
										       ((DevicesLogicTree.OffMapConnection)link.getStart()).getLinkedRemoteDeviceTreeNode() != null ? ((DevicesLogicTree.OffMapConnection)link.getStart()).getLinkedRemoteDeviceTreeNode().getDeviceObject() : null) : null);	
							
							Composite end = ((link.getEnd() != null) ? 
									   ((link.getEnd() instanceof DevicesLogicTree.TreeNode) ? ((DevicesLogicTree.TreeNode)link.getEnd()).getMapComposite() :
										 (link.getEnd() instanceof DevicesLogicTree.OffMapConnection) ?
										 ((DevicesLogicTree.OffMapConnection)link.getEnd()).getOffMapConnectionComposite() : null) : null);	
							
							DeviceObject endDevice = ((link.getEnd() != null) ? 
									   ((link.getEnd() instanceof DevicesLogicTree.TreeNode) ? ((DevicesLogicTree.TreeNode)link.getEnd()).getDeviceObject() :
											   link.getEnd() instanceof DevicesLogicTree.OffMapConnection &&
										       ((DevicesLogicTree.OffMapConnection)link.getEnd()).getLinkedRemoteDeviceTreeNode() != null ? ((DevicesLogicTree.OffMapConnection)link.getEnd()).getLinkedRemoteDeviceTreeNode().getDeviceObject() : null) : null);	
											
							
							// Links whose endpoint composites are missing or disposed are not
							// drawn at all.
							if (start != null && !start.isDisposed() && end != null && !end.isDisposed()) {
									
								// Normal mode uses each link's stored colour, width and style.
								// VLAN mode draws every link as a grey, solid, 1 px line, and only
								// matching links are emphasised below.
								if (!vlanMode) {
									gc.setForeground(GuiDisplay.getDisplayInstance().getSystemColor(link.getColor()));
									gc.setBackground(gc.getDevice().getSystemColor(SWT.COLOR_WHITE));
									gc.setLineWidth(link.getSize());
									gc.setLineStyle(link.getStyle());
								} else {
									gc.setForeground(gc.getDevice().getSystemColor(SWT.COLOR_GRAY));	
									gc.setBackground(gc.getDevice().getSystemColor(SWT.COLOR_WHITE));
									gc.setLineWidth(1);
									gc.setLineStyle(SWT.LINE_SOLID);
								}
								ArrayList<MapLinkAnchor> linkAnchors = link.getAnchorsList();
								if (linkAnchors != null && linkAnchors.size() > 0) {
	/*************Draw anchors****************************************************************************************/								
									boolean markLinkStart = false;
									boolean markLinkEnd = false;
									Transform oldTransform = new Transform(gc.getDevice());
									gc.getTransform(oldTransform);
									
									HashMap<Integer[],String> startConnection = link.getStartPortConnection(0);
									HashMap<Integer[],String> endConnection = link.getEndPortConnection(0);										
									
									if (startConnection != null) {							
										Integer startPort[] = startConnection.keySet().iterator().next();
										// A port number is shown only when the link has exactly
										// one port connection. Otherwise an empty string is still
										// drawn at the label position.
										String portNoStr = (link.getPortConnectionsNumber() == 1) ? getPortString(link.getStart(), startPort[1]) : ""; //$NON-NLS-1$
										int txt_width = gc.stringExtent(portNoStr).x;										
										
										float angle = calcRotationAngleInDegrees(start.getLocation(), linkAnchors.get(0).getAnchorComposite().getLocation());
										
										
										// The label sits on the segment from the start centre
										// toward the first anchor, at distance D from that centre.
										double x1 = start.getLocation().x + start.getSize().x / 2;
										double y1 = start.getLocation().y + start.getSize().y / 2;
										double x2 = linkAnchors.get(0).getAnchorComposite().getLocation().x + linkAnchors.get(0).getAnchorComposite().getSize().x / 2;
										double y2 = linkAnchors.get(0).getAnchorComposite().getLocation().y + linkAnchors.get(0).getAnchorComposite().getSize().y / 2;
										double DT = Math.sqrt((Math.pow((x2 - x1), 2) + (Math.pow((y2 - y1), 2))));										
										// D is the start composite's width divided by sqrt 2, plus
										// 20. The text width is added for angles between 180 and
										// 360. For example, width 32 and no text gives D ≈ 42.6.
										// With a segment length DT of 200, T ≈ 0.21.
										double D = Math.sqrt((Math.pow((start.getSize().x), 2) + (Math.pow((start.getSize().x), 2)))) / 2 + ((angle > 180 && angle < 360) ? txt_width : 0) + 20;
										double T = D / DT;
										double x3 = (1 - T) * x1 + T * x2;
										double y3 = (1 - T) * y1 + T * y2;
										
										/**************************************************************/			
										Transform transform = new Transform(topologyArea.getDisplay());
										// Translate, rotate, then translate back rotates the text
										// about (x3,y3) rather than the origin.
										transform.translate((float) x3, (float) y3);								
										float rotation = 0;
										// Subtracting 90 or 270 keeps the text rotation within
										// [-90,90) for angles in [0,360). For example, 200 degrees
										// becomes -70.
										if (angle >= 0 && angle < 180){
											rotation = 90;
										} else {
											rotation = 270;
										}				
										transform.rotate(angle - rotation);
										transform.translate((float) -x3, (float) -y3);										
										gc.setTransform(transform);	
										
										
										// In VLAN mode the label background shows the start port's
										// mode for showVlan: blue for trunk, green for hybrid,
										// orange for access. The text is red when the far port's
										// mode is VLAN_NONE, and white otherwise.
										if (vlanMode) {
											if (startDevice != null && VlanManager.getVlanManagerInstance().getPortVlanMode(startDevice.getDeviceAddress(), showVlan, startPort[1]) == VlanManager.VLAN_TRUNK) {												
												// These checks make sure the far end has a port key
												// with at least two entries before its element [1]
												// is read.
												if (endDevice != null && endConnection != null && endConnection.keySet().iterator().hasNext() && endConnection.keySet().iterator().next() != null && endConnection.keySet().iterator().next().length >= 2 && VlanManager.getVlanManagerInstance().getPortVlanMode(endDevice.getDeviceAddress(), showVlan, endConnection.keySet().iterator().next()[1]) == VlanManager.VLAN_NONE) {
													gc.setForeground(gc.getDevice().getSystemColor(SWT.COLOR_RED));
													gc.setBackground(GuiApplicationMain.cPastelLightBlue);
												} else {
													gc.setForeground(gc.getDevice().getSystemColor(SWT.COLOR_WHITE));										    
													gc.setBackground(GuiApplicationMain.cPastelLightBlue);
												}
												markLinkStart = true;
											} else if (startDevice != null && VlanManager.getVlanManagerInstance().getPortVlanMode(startDevice.getDeviceAddress(), showVlan, startPort[1]) == VlanManager.VLAN_HYBRID) {												
												if (endDevice != null && endConnection != null && endConnection.keySet().iterator().hasNext() && endConnection.keySet().iterator().next() != null && endConnection.keySet().iterator().next().length >= 2 && VlanManager.getVlanManagerInstance().getPortVlanMode(endDevice.getDeviceAddress(), showVlan, endConnection.keySet().iterator().next()[1]) == VlanManager.VLAN_NONE) {
													gc.setForeground(gc.getDevice().getSystemColor(SWT.COLOR_RED));
													gc.setBackground(GuiApplicationMain.cPastelLightGreen);
												} else {
													gc.setForeground(gc.getDevice().getSystemColor(SWT.COLOR_WHITE));										    
													gc.setBackground(GuiApplicationMain.cPastelLightGreen);
												}
												markLinkStart = true;
											} else if (startDevice != null && VlanManager.getVlanManagerInstance().getPortVlanMode(startDevice.getDeviceAddress(), showVlan, startPort[1]) == VlanManager.VLAN_ACCESS) {												
												if (endDevice != null && endConnection != null && endConnection.keySet().iterator().hasNext() && endConnection.keySet().iterator().next() != null && endConnection.keySet().iterator().next().length >= 2 && VlanManager.getVlanManagerInstance().getPortVlanMode(endDevice.getDeviceAddress(), showVlan, endConnection.keySet().iterator().next()[1]) == VlanManager.VLAN_NONE) {
													gc.setForeground(gc.getDevice().getSystemColor(SWT.COLOR_RED));
													gc.setBackground(GuiApplicationMain.cPastelLightOrange);
												} else {
													gc.setForeground(gc.getDevice().getSystemColor(SWT.COLOR_WHITE));										    
													gc.setBackground(GuiApplicationMain.cPastelLightOrange);
												}
												markLinkStart = true;
											}
										}	
										

										// The label is drawn with an opaque background, so the
										// VLAN background colour fills the text box.
										gc.drawString(portNoStr, (int) x3, (int) y3, false);
									    
										transform.dispose();

/******************************************************************************************/
										if (vlanMode) {
											// The grey and white colours are restored so the next
											// label and the line are not tinted.
											gc.setForeground(gc.getDevice().getSystemColor(SWT.COLOR_GRAY));
											gc.setBackground(gc.getDevice().getSystemColor(SWT.COLOR_WHITE));
										}
									}					
							
									if (endConnection != null) {							
										Integer endPort[] = endConnection.keySet().iterator().next();
										String portNoStr = (link.getPortConnectionsNumber() == 1) ? getPortString(link.getEnd(), endPort[1]) : ""; //$NON-NLS-1$
										int txt_width = gc.stringExtent(portNoStr).x;
										
										// The end label is measured from the last anchor toward
										// the end element, with x3 interpolated from the end
										// centre. The text width is added on the opposite angle
										// range from the start label.
										float angle = calcRotationAngleInDegrees(linkAnchors.get(linkAnchors.size() - 1).getAnchorComposite().getLocation(), end.getLocation());
										double x1 = linkAnchors.get(linkAnchors.size() - 1).getAnchorComposite().getLocation().x + linkAnchors.get(linkAnchors.size() - 1).getAnchorComposite().getSize().x / 2;
										double y1 = linkAnchors.get(linkAnchors.size() - 1).getAnchorComposite().getLocation().y + linkAnchors.get(linkAnchors.size() - 1).getAnchorComposite().getSize().y / 2;
										double x2 = end.getLocation().x + end.getSize().x / 2;
										double y2 = end.getLocation().y + end.getSize().y / 2;
										double DT = Math.sqrt((Math.pow((x2 - x1), 2) + (Math.pow((y2 - y1), 2))));										
										double D = Math.sqrt((Math.pow((end.getSize().x), 2) + (Math.pow((end.getSize().x), 2)))) / 2 + ((angle > 180 && angle < 360) ? 0 : txt_width) + 20;
										double T = D / DT;
										double x3 = (1 - T) * x2 + T * x1;
										double y3 = (1 - T) * y2 + T * y1;
									
										Transform transform = new Transform(topologyArea.getDisplay());
										transform.translate((float) x3, (float) y3);								
										float rotation = 0;
										if (angle >= 0 && angle < 180){
											rotation = 90;
										} else {
											rotation = 270;
										}				
										transform.rotate(angle - rotation);
										transform.translate((float) -x3, (float) -y3);										
										gc.setTransform(transform);	
										
										if (vlanMode) {
											if (endDevice != null && VlanManager.getVlanManagerInstance().getPortVlanMode(endDevice.getDeviceAddress(), showVlan, endPort[1]) == VlanManager.VLAN_TRUNK) {												
												if (startDevice != null && startConnection != null && startConnection.keySet().iterator().hasNext() && startConnection.keySet().iterator().next() != null && startConnection.keySet().iterator().next().length >= 2 && VlanManager.getVlanManagerInstance().getPortVlanMode(startDevice.getDeviceAddress(), showVlan, startConnection.keySet().iterator().next()[1]) == VlanManager.VLAN_NONE) {
													gc.setForeground(gc.getDevice().getSystemColor(SWT.COLOR_RED));
													gc.setBackground(GuiApplicationMain.cPastelLightBlue);
												} else {
													gc.setForeground(gc.getDevice().getSystemColor(SWT.COLOR_WHITE));										    
													gc.setBackground(GuiApplicationMain.cPastelLightBlue);
												}
												markLinkEnd = true;
											} else if (endDevice != null && VlanManager.getVlanManagerInstance().getPortVlanMode(endDevice.getDeviceAddress(), showVlan, endPort[1]) == VlanManager.VLAN_HYBRID) {												
												if (startDevice != null && startConnection != null && startConnection.keySet().iterator().hasNext() && startConnection.keySet().iterator().next() != null && startConnection.keySet().iterator().next().length >= 2 && VlanManager.getVlanManagerInstance().getPortVlanMode(startDevice.getDeviceAddress(), showVlan, startConnection.keySet().iterator().next()[1]) == VlanManager.VLAN_NONE) {
													gc.setForeground(gc.getDevice().getSystemColor(SWT.COLOR_RED));
													gc.setBackground(GuiApplicationMain.cPastelLightGreen);
												} else {
													gc.setForeground(gc.getDevice().getSystemColor(SWT.COLOR_WHITE));										    
													gc.setBackground(GuiApplicationMain.cPastelLightGreen);
												}
												markLinkEnd = true;
											} else if (endDevice != null && VlanManager.getVlanManagerInstance().getPortVlanMode(endDevice.getDeviceAddress(), showVlan, endPort[1]) == VlanManager.VLAN_ACCESS) {												
												if (startDevice != null && startConnection != null && startConnection.keySet().iterator().hasNext() && startConnection.keySet().iterator().next() != null && startConnection.keySet().iterator().next().length >= 2 && VlanManager.getVlanManagerInstance().getPortVlanMode(startDevice.getDeviceAddress(), showVlan, startConnection.keySet().iterator().next()[1]) == VlanManager.VLAN_NONE) {
													gc.setForeground(gc.getDevice().getSystemColor(SWT.COLOR_RED));
													gc.setBackground(GuiApplicationMain.cPastelLightOrange);
												} else {
													gc.setForeground(gc.getDevice().getSystemColor(SWT.COLOR_WHITE));										    
													gc.setBackground(GuiApplicationMain.cPastelLightOrange);
												}
												markLinkEnd = true;
											}
										}								
										
										
										
										gc.drawString(portNoStr, (int) x3, (int) y3, false);
									    
										transform.dispose();
										if (vlanMode) {
											gc.setForeground(gc.getDevice().getSystemColor(SWT.COLOR_GRAY));
											gc.setBackground(gc.getDevice().getSystemColor(SWT.COLOR_WHITE));
										}
									}
									
									// The saved transform is restored before the lines are drawn,
									// so the lines are not rotated.
									gc.setTransform(oldTransform);
								
	/*****************************************************************************/	
									
									if (vlanMode && (markLinkStart & markLinkEnd)) {																	
										gc.setForeground(GuiApplicationMain.cPastelLightOrange);
									    gc.setLineWidth(3);			
									}	
									
									// The line runs as a polyline from the start centre through
									// each anchor centre to the end centre.
									if (start != null && linkAnchors.get(0) != null && linkAnchors.get(0).getAnchorComposite() != null && linkAnchors.get(linkAnchors.size() - 1) != null && linkAnchors.get(linkAnchors.size() - 1).getAnchorComposite() != null && end != null) {
										gc.drawLine(start.getLocation().x + start.getSize().x / 2, start.getLocation().y + start.getSize().y / 2, 
												    linkAnchors.get(0).getAnchorComposite().getLocation().x + linkAnchors.get(0).getAnchorComposite().getSize().x / 2, 
												    linkAnchors.get(0).getAnchorComposite().getLocation().y + linkAnchors.get(0).getAnchorComposite().getSize().y / 2);
										for (int j = 0; j < linkAnchors.size() - 1; j++) {
											if (linkAnchors.get(j) != null && linkAnchors.get(j).getAnchorComposite() != null && linkAnchors.get(j + 1) != null && linkAnchors.get(j + 1).getAnchorComposite() != null) {
												gc.drawLine(linkAnchors.get(j).getAnchorComposite().getLocation().x + linkAnchors.get(j).getAnchorComposite().getSize().x / 2, 
														    linkAnchors.get(j).getAnchorComposite().getLocation().y + linkAnchors.get(j).getAnchorComposite().getSize().y / 2,
														    linkAnchors.get(j+1).getAnchorComposite().getLocation().x + linkAnchors.get(j+1).getAnchorComposite().getSize().x / 2,
														    linkAnchors.get(j+1).getAnchorComposite().getLocation().y + linkAnchors.get(j+1).getAnchorComposite().getSize().y / 2);
											}
										}
										gc.drawLine(linkAnchors.get(linkAnchors.size() - 1).getAnchorComposite().getLocation().x + linkAnchors.get(linkAnchors.size() - 1).getAnchorComposite().getSize().x / 2,
												    linkAnchors.get(linkAnchors.size() - 1).getAnchorComposite().getLocation().y + linkAnchors.get(linkAnchors.size() - 1).getAnchorComposite().getSize().y / 2,
												    end.getLocation().x + end.getSize().x / 2, end.getLocation().y + end.getSize().y / 2);
									}
								
								} else {
/*************Draw link fragments (straight line)***************************************************************/								

									boolean markLinkStart = false;
									boolean markLinkEnd = false;
									Transform oldTransform = new Transform(gc.getDevice());
									gc.getTransform(oldTransform);
									
									HashMap<Integer[],String> startConnection = link.getStartPortConnection(0);
									HashMap<Integer[],String> endConnection = link.getEndPortConnection(0);					
									
									if (startConnection != null) {
										Integer startPort[] = startConnection.keySet().iterator().next();
										String portNoStr = (link.getPortConnectionsNumber() == 1) ? getPortString(link.getStart(), startPort[1]) : ""; //$NON-NLS-1$
										int txt_width = gc.stringExtent(portNoStr).x;
										float angle = calcRotationAngleInDegrees(start.getLocation(), end.getLocation());
										double x1 = start.getLocation().x + start.getSize().x / 2;
										double y1 = start.getLocation().y + start.getSize().y / 2;
										double x2 = end.getLocation().x + end.getSize().x / 2;
										double y2 = end.getLocation().y + end.getSize().y / 2;
										double DT = Math.sqrt((Math.pow((x2 - x1), 2) + (Math.pow((y2 - y1), 2))));										
										double D = Math.sqrt((Math.pow((start.getSize().x), 2) + (Math.pow((start.getSize().x), 2)))) / 2 + ((angle > 180 && angle < 360) ? txt_width : 0) + 20;
										double T = D / DT;
										double x3 = (1 - T) * x1 + T * x2;
										double y3 = (1 - T) * y1 + T * y2;
									
										Transform transform = new Transform(topologyArea.getDisplay());
										transform.translate((float) x3, (float) y3);								
										float rotation = 0;
										if (angle >= 0 && angle < 180){
											rotation = 90;
										} else {
											rotation = 270;
										}				
										transform.rotate(angle - rotation);
										
										if (vlanMode) {
											if (startDevice != null && VlanManager.getVlanManagerInstance().getPortVlanMode(startDevice.getDeviceAddress(), showVlan, startPort[1]) == VlanManager.VLAN_TRUNK) {												
												if (endDevice != null && endConnection != null && endConnection.keySet().iterator().hasNext() && endConnection.keySet().iterator().next() != null && endConnection.keySet().iterator().next().length >= 2 && VlanManager.getVlanManagerInstance().getPortVlanMode(endDevice.getDeviceAddress(), showVlan, endConnection.keySet().iterator().next()[1]) == VlanManager.VLAN_NONE) {
													gc.setForeground(gc.getDevice().getSystemColor(SWT.COLOR_RED));
													gc.setBackground(GuiApplicationMain.cPastelLightBlue);
												} else {
													gc.setForeground(gc.getDevice().getSystemColor(SWT.COLOR_WHITE));										    
													gc.setBackground(GuiApplicationMain.cPastelLightBlue);
												}
												markLinkStart = true;
											} else if (startDevice != null && VlanManager.getVlanManagerInstance().getPortVlanMode(startDevice.getDeviceAddress(), showVlan, startPort[1]) == VlanManager.VLAN_HYBRID) {												
												if (endDevice != null && endConnection != null && endConnection.keySet().iterator().hasNext() && endConnection.keySet().iterator().next() != null && endConnection.keySet().iterator().next().length >= 2 && VlanManager.getVlanManagerInstance().getPortVlanMode(endDevice.getDeviceAddress(), showVlan, endConnection.keySet().iterator().next()[1]) == VlanManager.VLAN_NONE) {
													gc.setForeground(gc.getDevice().getSystemColor(SWT.COLOR_RED));
													gc.setBackground(GuiApplicationMain.cPastelLightGreen);
												} else {
													gc.setForeground(gc.getDevice().getSystemColor(SWT.COLOR_WHITE));										    
													gc.setBackground(GuiApplicationMain.cPastelLightGreen);
												}
												markLinkStart = true;
											} else if (startDevice != null && VlanManager.getVlanManagerInstance().getPortVlanMode(startDevice.getDeviceAddress(), showVlan, startPort[1]) == VlanManager.VLAN_ACCESS) {												
												if (endDevice != null && endConnection != null && endConnection.keySet().iterator().hasNext() && endConnection.keySet().iterator().next() != null && endConnection.keySet().iterator().next().length >= 2 && VlanManager.getVlanManagerInstance().getPortVlanMode(endDevice.getDeviceAddress(), showVlan, endConnection.keySet().iterator().next()[1]) == VlanManager.VLAN_NONE) {
													gc.setForeground(gc.getDevice().getSystemColor(SWT.COLOR_RED));
													gc.setBackground(GuiApplicationMain.cPastelLightOrange);
												} else {
													gc.setForeground(gc.getDevice().getSystemColor(SWT.COLOR_WHITE));										    
													gc.setBackground(GuiApplicationMain.cPastelLightOrange);
												}
												markLinkStart = true;
											}
										}									
										
										transform.translate((float) -x3, (float) -y3);										
										gc.setTransform(transform);	
										gc.drawString(portNoStr, (int) x3, (int) y3, false);
									    
										transform.dispose();
										
										if (vlanMode) {
											gc.setForeground(gc.getDevice().getSystemColor(SWT.COLOR_GRAY));
											gc.setBackground(gc.getDevice().getSystemColor(SWT.COLOR_WHITE));
										}
										
									}					
							
									if (endConnection != null) {
										Integer endPort[] = endConnection.keySet().iterator().next();
										String portNoStr = (link.getPortConnectionsNumber() == 1) ? getPortString(link.getEnd(), endPort[1]) : ""; //$NON-NLS-1$
										int txt_width = gc.stringExtent(portNoStr).x;
										// Without anchors, both labels are placed along the single
										// start-to-end segment, and both use the same angle.
										float angle = calcRotationAngleInDegrees(start.getLocation(), end.getLocation());
										double x1 = start.getLocation().x + start.getSize().x / 2;
										double y1 = start.getLocation().y + start.getSize().y / 2;
										double x2 = end.getLocation().x + end.getSize().x / 2;
										double y2 = end.getLocation().y + end.getSize().y / 2;
										double DT = Math.sqrt((Math.pow((x2 - x1), 2) + (Math.pow((y2 - y1), 2))));										
										double D = Math.sqrt((Math.pow((end.getSize().x), 2) + (Math.pow((end.getSize().x), 2)))) / 2 + ((angle > 180 && angle < 360) ? 0 : txt_width) + 20;
										double T = D / DT;
										double x3 = (1 - T) * x2 + T * x1;
										double y3 = (1 - T) * y2 + T * y1;
									
										Transform transform = new Transform(topologyArea.getDisplay());
										transform.translate((float) x3, (float) y3);								
										float rotation = 0;
										if (angle >= 0 && angle < 180){
											rotation = 90;
										} else {
											rotation = 270;
										}				
										transform.rotate(angle - rotation);
										transform.translate((float) -x3, (float) -y3);										
										gc.setTransform(transform);	
										
										if (vlanMode) {
											if (endDevice != null && VlanManager.getVlanManagerInstance().getPortVlanMode(endDevice.getDeviceAddress(), showVlan, endPort[1]) == VlanManager.VLAN_TRUNK) {												
												if (startDevice != null && startConnection != null && startConnection.keySet().iterator().hasNext() && startConnection.keySet().iterator().next() != null && startConnection.keySet().iterator().next().length >= 2 && VlanManager.getVlanManagerInstance().getPortVlanMode(startDevice.getDeviceAddress(), showVlan, startConnection.keySet().iterator().next()[1]) == VlanManager.VLAN_NONE) {
													gc.setForeground(gc.getDevice().getSystemColor(SWT.COLOR_RED));
													gc.setBackground(GuiApplicationMain.cPastelLightBlue);
												} else {
													gc.setForeground(gc.getDevice().getSystemColor(SWT.COLOR_WHITE));										    
													gc.setBackground(GuiApplicationMain.cPastelLightBlue);
												}
												markLinkEnd = true;
											} else if (endDevice != null && VlanManager.getVlanManagerInstance().getPortVlanMode(endDevice.getDeviceAddress(), showVlan, endPort[1]) == VlanManager.VLAN_HYBRID) {												
												if (startDevice != null && startConnection != null && startConnection.keySet().iterator().hasNext() && startConnection.keySet().iterator().next() != null && startConnection.keySet().iterator().next().length >= 2 && VlanManager.getVlanManagerInstance().getPortVlanMode(startDevice.getDeviceAddress(), showVlan, startConnection.keySet().iterator().next()[1]) == VlanManager.VLAN_NONE) {
													gc.setForeground(gc.getDevice().getSystemColor(SWT.COLOR_RED));
													gc.setBackground(GuiApplicationMain.cPastelLightGreen);
												} else {
													gc.setForeground(gc.getDevice().getSystemColor(SWT.COLOR_WHITE));										    
													gc.setBackground(GuiApplicationMain.cPastelLightGreen);
												}
												markLinkEnd = true;
											} else if (endDevice != null && VlanManager.getVlanManagerInstance().getPortVlanMode(endDevice.getDeviceAddress(), showVlan, endPort[1]) == VlanManager.VLAN_ACCESS) {												
												if (startDevice != null && startConnection != null && startConnection.keySet().iterator().hasNext() && startConnection.keySet().iterator().next() != null && startConnection.keySet().iterator().next().length >= 2 && VlanManager.getVlanManagerInstance().getPortVlanMode(startDevice.getDeviceAddress(), showVlan, startConnection.keySet().iterator().next()[1]) == VlanManager.VLAN_NONE) {
													gc.setForeground(gc.getDevice().getSystemColor(SWT.COLOR_RED));
													gc.setBackground(GuiApplicationMain.cPastelLightOrange);
												} else {
													gc.setForeground(gc.getDevice().getSystemColor(SWT.COLOR_WHITE));										    
													gc.setBackground(GuiApplicationMain.cPastelLightOrange);
												}
												markLinkEnd = true;
											}
										}				
										
										gc.drawString(portNoStr, (int) x3, (int) y3, false);
									    
										transform.dispose();

										if (vlanMode) {
											gc.setForeground(gc.getDevice().getSystemColor(SWT.COLOR_GRAY));
											gc.setBackground(gc.getDevice().getSystemColor(SWT.COLOR_WHITE));
										}
									}
									
									gc.setTransform(oldTransform);
								
/********************************************************************************************/	

									if (vlanMode && (markLinkStart & markLinkEnd)) {																	
										gc.setForeground(GuiApplicationMain.cPastelLightOrange);
									    gc.setLineWidth(3);			
									}									
									
									gc.drawLine(start.getLocation().x + start.getSize().x / 2, start.getLocation().y + start.getSize().y / 2, end.getLocation().x + end.getSize().x / 2, end.getLocation().y + end.getSize().y / 2);
								}
													
							}
							
						}

						//Highlight devices that have access ports in the shown VLAN
						if (vlanMode) {
							ArrayList<TreeNode> childNodes = selectedTreeNode.getMapChildNodes(false);
							if (childNodes != null) {
								for (int i = 0; i < childNodes.size(); i++) {
									if (childNodes.get(i).isDevice() && childNodes.get(i).getDeviceObject() != null) {
										ArrayList<Integer> accessPorts = VlanManager.getVlanManagerInstance().getVlanAccessPorts(childNodes.get(i).getDeviceObject().getDeviceAddress(), showVlan);								
										if (childNodes.get(i).getMapElementLocation() != null && childNodes.get(i).getMapComposite() != null && !childNodes.get(i).getMapComposite().isDisposed() && accessPorts != null && accessPorts.size() > 0) {
											Point location = childNodes.get(i).getMapComposite().getLocation();
											Point size = childNodes.get(i).getMapComposite().getSize();
											gc.setBackground(GuiApplicationMain.cPastelLightOrange);												 
											gc.fillRoundRectangle(location.x - 5, location.y - 5, size.x + 10, size.y + 10, 10, 10);										
										}
									}
								}
							}
						}
						
						/*****************/
						if (linkPoints.size() > 0 && currentPosMouse[0] != null) {																	
							gc.setForeground(GuiDisplay.getDisplayInstance().getSystemColor(9));
							gc.setLineWidth(2);
							gc.setLineStyle(SWT.LINE_SOLID);	
							for (int i = 0; i < linkPoints.size() - 1; i++) {
								gc.drawLine(linkPoints.get(i).getLocation().x + linkPoints.get(i).getSize().x / 2, linkPoints.get(i).getLocation().y + linkPoints.get(i).getSize().y / 2,
										 linkPoints.get(i+1).getLocation().x + linkPoints.get(i+1).getSize().x / 2, linkPoints.get(i+1).getLocation().y + linkPoints.get(i+1).getSize().y / 2);
							}
							Point last = linkPoints.get(linkPoints.size() - 1).getLocation();
							int size = linkPoints.get(linkPoints.size() - 1).getSize().x / 2;
							gc.drawLine(last.x + size, last.y + size, currentPosMouse[0].x, currentPosMouse[0].y);
						}	
						/**********************/
					}
				} 
				
				// On dispose, the blink timer is stopped and the canvas's screen image is
				// released.
				if (event.type == SWT.Dispose) {	
					setupBlinkTimer(false);
					mapImageCanvas.disposeScreenImage();
				}			
				
				// The menu item's enabled state is evaluated again each time the menu opens,
				// because edit rights and the list lock can change after creation.
				if (event.type == SWT.MenuDetect) {
					mapMenuItem.setEnabled(al.nmpClientMode ? (ClientLoginManager.getInstance().getDeviceListEditRights() && !DevicesList.getDevicesListInstance().isDeviceListLocked()) : true);	
				}
			}
		};	
		
		// The listener only receives the event types registered here, so a new case in handleEvent
		// also needs a registration.
		mapImageCanvas.addListener(SWT.Paint, listener);
		mapImageCanvas.addListener(SWT.DragDetect, listener);	
		mapImageCanvas.addListener(SWT.MouseDown, listener);
		mapImageCanvas.addListener(SWT.MouseMove, listener);
		mapImageCanvas.addListener(SWT.MouseUp, listener);	
		mapImageCanvas.addListener(SWT.MouseEnter, listener);
		mapImageCanvas.addListener(SWT.MouseWheel, listener);
		mapImageCanvas.addListener(SWT.KeyDown, listener);
		mapImageCanvas.addListener(SWT.KeyUp, listener);
		mapImageCanvas.addListener(SWT.Dispose, listener);
		mapImageCanvas.addListener(SWT.MenuDetect, listener);
					
		mapImageCanvas.setMenu(mapMenu);			
		setupBlinkTimer(true);
		
	}	
		
}
