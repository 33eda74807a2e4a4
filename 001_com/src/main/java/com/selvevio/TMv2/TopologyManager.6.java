package com.selvevio.TMv2;
import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.client_server.client.ClientLoginManager;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceList.AclView;
import com.selvevio.deviceList.DevicesList;
import com.selvevio.deviceList.DevicesLogicTree.MapLink;
import com.selvevio.deviceList.DevicesLogicTree.MapLinkAnchor;
import com.selvevio.deviceList.DevicesLogicTree.OffMapConnection;
import com.selvevio.deviceList.DevicesLogicTree.TreeNode;
import com.selvevio.gui.DevicesGuiTree;
import com.selvevio.gui.GuiApplicationMain;
import com.selvevio.gui.GuiDisplay;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Cursor;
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

public class TopologyManager {

	private ApplicationLogic al = null;
	private TreeNode selectedTreeNode = null;
	private Composite topologyArea = null;
	private MapImageCanvas mapImageCanvas = null;
	private static Image mapIcon;
	private static Image mapIconGray;
	private static Image deviceIcon;
	private static Image deviceRmIcon;
	
	
	private void deleteOffMapConnectionElement(final OffMapConnection offMapConnection) {
		Composite devComposite = offMapConnection.getOffMapConnectionComposite();
		// delete links
		HashMap<Object[], MapLink> links = selectedTreeNode.getMapLinks();
		if (links != null) {
			// Iterates over a copied key array so that deleteMapLink can remove entries from the
			// map while this loop runs.
			for (Object key : links.keySet().toArray()) {
				Object[] start_end = (Object[]) key;
				if (devComposite != null) {
					// Keys are arrays of the form [start, end], and a link is removed when either
					// end is this off-map connection.
					if (start_end[0].equals(offMapConnection) || start_end[1].equals(offMapConnection)) {
						MapLink mapLink = links.get(key);
						// delete all anchor elements
						if ( mapLink.getAnchorsList() != null ) {
							for ( int anchorIndex=0;anchorIndex<mapLink.getAnchorsList().size();anchorIndex++ ) {
								// The anchor composites of a link are disposed before the link is
								// deleted; anchors that are null or already disposed are skipped.
								if ( ((MapLinkAnchor)mapLink.getAnchorsList().get(anchorIndex)).getAnchorComposite() != null &&
										!((MapLinkAnchor)mapLink.getAnchorsList().get(anchorIndex)).getAnchorComposite().isDisposed() ) {
									((MapLinkAnchor)mapLink.getAnchorsList().get(anchorIndex)).getAnchorComposite().dispose();
								}
							}
						}
						// delete link
						selectedTreeNode.deleteMapLink(mapLink);
					}
				}
			}
		}
		// remove all connected links and delete the remote offMapConnection
		offMapConnection.removeConnectedLinks(selectedTreeNode);
		// Connected links and the remote counterpart are removed before the local widgets are
		// disposed and the record is deleted.
		offMapConnection.deleteRemoteOffMapConnection();
		// delete element
		if (devComposite.getData("label") != null && !((Label)devComposite.getData("label")).isDisposed() ) {
			((Label)devComposite.getData("label")).dispose();
		}
		devComposite.dispose();
		// delete recorded offMapConnection
		selectedTreeNode.deleteOffMapConnection(offMapConnection);
		// redraw background
		mapImageCanvas.redraw();
		

	}
	
	private void setOffMapConnectionMenu(final Canvas offMapConnectionCanvas) {

		// Any previous menu is disposed first, so repeated calls do not pile up Menu instances.
		if (offMapConnectionCanvas.getMenu() != null) 
			offMapConnectionCanvas.getMenu().dispose();
		offMapConnectionCanvas.setMenu(null);
		
		Menu offMapConnectionMenu = new Menu(offMapConnectionCanvas.getShell(), SWT.POP_UP);

		MenuItem offMapMenuItem = new MenuItem(offMapConnectionMenu, SWT.PUSH);
		offMapMenuItem.setText(al.bundle.getString("info.txt1040"));
		offMapMenuItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (offMapConnectionCanvas.getParent().getData("offMap") != null) {
					deleteOffMapConnectionElement((OffMapConnection)offMapConnectionCanvas.getParent().getData("offMap"));
				}
			}
		});	
		// In client mode this item needs edit rights and an unlocked device list; outside client
		// mode it is always enabled.
		offMapMenuItem.setEnabled(al.nmpClientMode?ClientLoginManager.getInstance().getDeviceListEditRights() && !DevicesList.getDevicesListInstance().isDeviceListLocked():true);

		new MenuItem(offMapConnectionMenu, SWT.SEPARATOR);
		
		MenuItem menuItem = new MenuItem(offMapConnectionMenu, SWT.PUSH);
		menuItem.setText("Add link anchor");
		menuItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				try {
					OffMapConnection offMap = (OffMapConnection)offMapConnectionCanvas.getParent().getData("offMap");
					ArrayList<MapLink> links = offMap.getConnectedLinks(selectedTreeNode);
					// Only the first connected link that ends at this connection gets an anchor;
					// the return stops after it.
					for ( MapLink link : links) {
						if ( link.getStart().equals((OffMapConnection)offMapConnectionCanvas.getParent().getData("offMap")) || 
								link.getEnd().equals((OffMapConnection)offMapConnectionCanvas.getParent().getData("offMap"))) {
							addLinkAnchor(link, (OffMapConnection)offMapConnectionCanvas.getParent().getData("offMap"), ((OffMapConnection)offMapConnectionCanvas.getParent().getData("offMap")).getLinkedLocalDeviceTreeNode());
							return;
						}
					}
				} catch (Exception ee) {
				}
			}
		});
		
		new MenuItem(offMapConnectionMenu, SWT.SEPARATOR);
		
		offMapMenuItem = new MenuItem(offMapConnectionMenu, SWT.PUSH);
		offMapMenuItem.setText(al.bundle.getString("topologyManager.editOffMapConn"));
		offMapMenuItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (offMapConnectionCanvas.getParent().getData("offMap") != null) {
					new OffMapConnectionParametersWindow().setupOffMapConnectionParameters(offMapConnectionCanvas.getShell(),
							(OffMapConnection)offMapConnectionCanvas.getParent().getData("offMap"));
				}
			}
		});	
		offMapMenuItem.setEnabled(al.nmpClientMode?ClientLoginManager.getInstance().getDeviceListEditRights() && !DevicesList.getDevicesListInstance().isDeviceListLocked():true);

		new MenuItem(offMapConnectionMenu, SWT.SEPARATOR);
		
		offMapMenuItem = new MenuItem(offMapConnectionMenu, SWT.PUSH);
		offMapMenuItem.setText(al.bundle.getString("topologyManager.linkToOtherOffMapConn"));
		offMapMenuItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (offMapConnectionCanvas.getParent().getData("offMap") != null) {
					new LinkToOffMapConnectionWindow().displayWindow( topologyArea.getShell(), 
							selectedTreeNode, (OffMapConnection)offMapConnectionCanvas.getParent().getData("offMap"));
				}
			}
		});	
		offMapMenuItem.setEnabled(al.nmpClientMode?ClientLoginManager.getInstance().getDeviceListEditRights() && !DevicesList.getDevicesListInstance().isDeviceListLocked():true);

		offMapConnectionCanvas.setMenu(offMapConnectionMenu);
	}

	private Composite addMapElement(final TreeNode treeNode, Point canvasLocation) {

		// In client mode, nodes hidden from the tree get no element and null is returned, so
		// callers must handle null.
		if (al.nmpClientMode && !treeNode.isVisibleOnTree())
			return null;
		
		boolean[] isDevice = new boolean[1];

		if (treeNode.isDevice() || treeNode.isStackUnitDevice()){
			isDevice[0] = true;
		} else isDevice[0] = false;

		final Composite devComposite = new Composite(mapImageCanvas,SWT.NONE);	

		devComposite.setEnabled(true);
		final Canvas devBt = new Canvas(devComposite, SWT.NONE);
		devBt.setSize(25,25);
		devBt.setLocation(2,2);
		devComposite.pack();
		// Pads the packed size by 2 px so the border around the icon is even; a 25x25 canvas at
		// (2,2) packs to 27x27, which becomes 29x29.
		devComposite.setSize(devComposite.getSize().x + 2, devComposite.getSize().y +2);
		devComposite.setLocation(canvasLocation);

		// The label is a child of the canvas, not of devComposite, so it can sit below the
		// element; it must be moved and disposed separately from the element.
		final Label infoLabel = new Label(mapImageCanvas,SWT.BORDER | SWT.CENTER);
		infoLabel.setBackground(mapImageCanvas.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		infoLabel.setData("bgcolor","white");
		infoLabel.setData("fgcolor","black");
		infoLabel.setVisible(true);

			if (isDevice[0]) {

				devComposite.setData("treeNode", treeNode);
				treeNode.setMapComposite(devComposite);
				devComposite.setData("location", treeNode.getMapElementLocation());
				treeNode.updateMapCompositeColor(true);

				DeviceObject devObj = treeNode.isStackUnitDevice()?treeNode.getStackUnitParentDeviceObject():treeNode.getDeviceObject();

				Image devIcon = deviceIcon;

				if (devObj != null) {
					String devieceId = treeNode.isStackUnitDevice()?treeNode.getStackUnitStringId():devObj.getDeviceAddress();
					infoLabel.setText(devieceId + '\n' + devObj.getDeviceName());

					// && binds tighter than ||, so the rm icon is chosen when the "M" frame exists
					// and either (RIM1 and RIC1) or (RIM2 and RIC2) both equal "1".
					devIcon = ((devObj.checkDeviceUdpDataFrame("M") && 
								(devObj.getUdpData("M","RIM1").equals("1") && devObj.getUdpData("M","RIC1").equals("1") || 
										devObj.getUdpData("M","RIM2").equals("1") && devObj.getUdpData("M","RIC2").equals("1") ) ) ? deviceRmIcon:deviceIcon);
					
					setMapElementToolTipText(treeNode, devComposite, devBt);
				}

				setElementImageIcon( devComposite, devIcon );

				// device image ...
				devComposite.addListener( SWT.Iconify, new Listener() {
					@Override
					public void handleEvent( Event event ) {
						updateDeviceElementImageIcon( (Composite)event.widget, devObj );
					}
				});

			} else {

				devComposite.setData("treeNode", treeNode);
				treeNode.setMapComposite(devComposite);
				devComposite.setData("location", treeNode.getMapElementLocation());
				treeNode.updateMapCompositeColor(true);

				infoLabel.setText(treeNode.getTreeNodeName()+(treeNode.getAccessMode() == AclView.ACCESS_MODE_NO_ACCESS?"\n[NO ACCESS]":""));
				infoLabel.setForeground(infoLabel.getDisplay().getSystemColor(treeNode.getAccessMode() == AclView.ACCESS_MODE_NO_ACCESS?SWT.COLOR_GRAY:SWT.COLOR_BLACK));
				devComposite.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
				devComposite.setData("bgcolor","green");

				setElementImageIcon(devComposite, treeNode.getAccessMode() == AclView.ACCESS_MODE_NO_ACCESS?mapIconGray:mapIcon);

			}

		infoLabel.pack();
		// Centres the label 5 px below the element; for an element at (100,50) sized 29x29 and a
		// label 60 wide, the label goes to (84,84).
		infoLabel.setLocation(devComposite.getLocation().x+devComposite.getSize().x/2 -infoLabel.getSize().x/2, 
				devComposite.getLocation().y+devComposite.getSize().y + 5);

		devComposite.setData("label",infoLabel);

		// These are one-element arrays so the anonymous listener can keep state that changes
		// between events.
		final Cursor[] c = new Cursor[1];
		final Point[] offset = new Point[1]; 

		Listener listenerDrag = new Listener() {
			@Override
			public void handleEvent(Event event) {

				// when in clientMode, dragging is allowed only when the user has devicelist editing rights 
				// and the devicelist is not locked
				boolean doIt = al.nmpClientMode?ClientLoginManager.getInstance().getDeviceListEditRights() && 
						!DevicesList.getDevicesListInstance().isDeviceListLocked():true;

				if (devComposite != null && !devComposite.isDisposed()) {

					// relay shift key down into canvas
					if ( doIt && event.type == SWT.KeyDown && event.keyCode == SWT.SHIFT ) {
						mapImageCanvas.notifyListeners(SWT.KeyDown, event); 		

					}
					// relay mouse down with shift held into canvas, passing the element
					if ( event.type == SWT.MouseDown && event.stateMask == SWT.SHIFT ) {
						event.data = devBt.getParent();
						mapImageCanvas.notifyListeners(SWT.MouseDown, event);
					}
					// relay shift key up into canvas
					if ( doIt && event.type == SWT.KeyUp && event.keyCode == SWT.SHIFT ) {
						mapImageCanvas.notifyListeners(SWT.KeyUp, event);
					}
					// context menu
					if ( event.type == SWT.MenuDetect ) {
						setDeviceMenu(devBt);
					}
					if(event.type == SWT.MouseEnter)
					{
						// Brings the element and its label to the top of the z-order so that
						// overlapping elements do not hide the one under the mouse.
						devComposite.moveAbove(null);
						if(devComposite.getData("label") != null) {
							((Label)devComposite.getData("label")).moveAbove(null);
						}
						
						setMapElementToolTipText(treeNode, devComposite, devBt);
					}
					// A double-click without shift selects the node in the tree; for devices it
					// also switches to the data tab, but only when both tab widgets exist.
					if(event.stateMask != (SWT.BUTTON1 | SWT.SHIFT) && event.stateMask != SWT.SHIFT && event.type == SWT.MouseDoubleClick)
					{
						if(devComposite.getData("treeNode") != null) {
							TreeNode treeNode =  (TreeNode)devComposite.getData("treeNode");

							DevicesGuiTree.getDevicesTreeInstance().selectTreeNode(treeNode);	
							
							if ( treeNode.isDevice() && GuiApplicationMain.getGuiApplicationMainInstance().dataTabFolder != null && !GuiApplicationMain.getGuiApplicationMainInstance().dataTabFolder.isDisposed() && 
									GuiApplicationMain.getGuiApplicationMainInstance().dataTabItem != null && !GuiApplicationMain.getGuiApplicationMainInstance().dataTabItem.isDisposed() )
								GuiApplicationMain.getGuiApplicationMainInstance().dataTabFolder.setSelection(GuiApplicationMain.getGuiApplicationMainInstance().dataTabItem  );
						}
					}
					// Dragging needs edit rights (in client mode), no shift, and a node whose
					// access mode is not NO_ACCESS.
					if (doIt && event.stateMask != (SWT.BUTTON1 | SWT.SHIFT) && event.stateMask != SWT.SHIFT && !devComposite.isDisposed() && 
							devComposite.getData("treeNode") != null && 
							((TreeNode)devComposite.getData("treeNode")).getAccessMode() != AclView.ACCESS_MODE_NO_ACCESS) {
						switch (event.type) {

						case SWT.MouseDown:
							// Records where the press happened inside the icon, so that MouseMove
							// keeps the same grab point instead of jumping.
							offset[0] = new Point(event.x,event.y);
							break;

						case SWT.DragDetect:
							// The cursor created here is disposed on MouseUp.
							c[0] = new Cursor(GuiDisplay.getDisplayInstance(),SWT.CURSOR_HAND);
							devBt.setCursor(c[0]);
							break;

						case SWT.MouseUp:
							offset[0] = null;


							devBt.setCursor(null);

							if (c[0] != null && !c[0].isDisposed()) {
								c[0].dispose();
								c[0] = null;
							}
							break;

						case SWT.MouseMove:
							if (offset[0] != null) {
								Point pt = offset[0];
								// Converts the cursor position to canvas coordinates and subtracts
								// the grab offset; a cursor at (500,300), a canvas origin at
								// (200,100) and an offset of (10,12) give (290,188).
								Point ptNew = new Point(
										GuiDisplay.getDisplayInstance().getCursorLocation().x-mapImageCanvas.toDisplay(0,0).x -pt.x,
										GuiDisplay.getDisplayInstance().getCursorLocation().y-mapImageCanvas.toDisplay(0,0).y -pt.y);

								Point ptNewTemp = mapImageCanvas.getMapStartPoint();
								Point ptMapSize = mapImageCanvas.getMapSize();

								// The element must stay fully inside the map, so its size is taken
								// off the map size; moves that fall outside are ignored, not
								// clamped.
								Rectangle mapRect = new Rectangle(ptNewTemp.x,ptNewTemp.y,ptMapSize.x-devComposite.getSize().x,ptMapSize.y-devComposite.getSize().y);

								if(mapRect.contains(ptNew)) {
									devComposite.setLocation(ptNew);
									if(devComposite.getData("label") != null) {
										Label infoLabel = (Label)devComposite.getData("label");
										infoLabel.setLocation(devComposite.getLocation().x+devComposite.getSize().x/2 -infoLabel.getSize().x/2, 
												devComposite.getLocation().y+devComposite.getSize().y + 5);
									}
									// The stored location is transformed into map coordinates, not
									// canvas pixels.
									devComposite.setData("location", mapImageCanvas.transformLocation(ptNew));
									if(devComposite.getData("treeNode") != null) {
										((TreeNode)devComposite.getData("treeNode")).setMapElementLocation((Point)devComposite.getData("location"));
									}
									if(selectedTreeNode.getMapLinks() != null) {
										boolean test = false;
										for(Object keyLinkObject : selectedTreeNode.getMapLinks().keySet().toArray()) {
											// Malformed keys and keys with a null end are skipped;
											// the canvas is redrawn only when a link touches this
											// node.
											if(((Object[])keyLinkObject).length != 2)
												continue;
											if(((Object[])keyLinkObject)[0] == null || ((Object[])keyLinkObject)[1] == null)
												continue;
											if(devComposite.getData("treeNode") != null && 
													(((Object[])keyLinkObject)[0].equals(devComposite.getData("treeNode")) || 
															((Object[])keyLinkObject)[1].equals(devComposite.getData("treeNode")))) {
												test = true;
												break;
											}
										}
										if(test == true) {
											mapImageCanvas.redraw();
										}
									}
								}
							}
							break;
						}
					}
				}
			}
		};


		// drag handling and event relay for the device element
		devBt.addListener(SWT.DragDetect, listenerDrag);
		// Listeners are attached to the icon canvas, so only the icon area reacts to dragging,
		// clicks and keys.
		devBt.addListener(SWT.MouseDoubleClick, listenerDrag);
		devBt.addListener(SWT.MouseDown, listenerDrag);
		devBt.addListener(SWT.MouseUp, listenerDrag);
		devBt.addListener(SWT.MouseMove, listenerDrag);
		devBt.addListener(SWT.MouseEnter, listenerDrag);

		devBt.addListener(SWT.KeyDown, listenerDrag);
		devBt.addListener(SWT.KeyUp, listenerDrag);
		devBt.addListener(SWT.MenuDetect, listenerDrag);


		devComposite.addDisposeListener(new DisposeListener() {

			@Override
			public void widgetDisposed(DisposeEvent e) {
				// A thread stored under "marker" is stopped when the element is disposed.
				if(devComposite.getData("marker") != null) {
					((Thread)devComposite.getData("marker")).stop();
				}
			}		
		});

		return devComposite;
	}

}
