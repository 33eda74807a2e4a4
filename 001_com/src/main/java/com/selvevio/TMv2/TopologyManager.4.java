package com.selvevio.TMv2;
import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.client_server.client.ClientLoginManager;
import com.selvevio.deviceList.DevicesList;
import com.selvevio.deviceList.DevicesLogicTree.MapLink;
import com.selvevio.deviceList.DevicesLogicTree.MapLinkAnchor;
import com.selvevio.deviceList.DevicesLogicTree.OffMapConnection;
import com.selvevio.deviceList.DevicesLogicTree.TreeNode;
import com.selvevio.gui.GuiDisplay;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;

public class TopologyManager {
	private ApplicationLogic al = null;
	private TreeNode selectedTreeNode = null;
	private Composite topologyArea = null;
	private MapImageCanvas mapImageCanvas = null;

	// map background engine
	private void setMapImage(Image img) {
		if (img != null) {
			setMapBackgroundImage(img);
			setMapBackgroundImageStyle(selectedTreeNode.getBlackAndWhiteImage());
			setMapBackgroundImageStyle(selectedTreeNode.getVisibleImage());
			mapImageCanvas.setImage();
			// A real image defines the size, so the cached blank-map size is dropped; a later call
			// with null recomputes it.
			selectedTreeNode.deleteLastImageSize();
		} else {
			int x = topologyArea.getClientArea().width;
			int y = topologyArea.getClientArea().height;

			if (selectedTreeNode.getLastImageSize() != null) {
				int[] map_size = selectedTreeNode.getLastImageSize();
				x = map_size[0];
				y = map_size[1];
			} else {
				if (selectedTreeNode.getMapChildNodes(false) != null) {
					// With no stored size, the map grows to fit the child count. Width uses count
					// % 33 at 30 px each and height uses count / 33 at 50 px each, both plus 70,
					// and neither is ever smaller than the client area. Example: 40 children give
					// width max(w, 7*30+70 = 280) and height max(h, 1*50+70 = 120).
					x = Math
							.max(x,
									((selectedTreeNode.getMapChildNodes(false).size() % 33) * 30)
											+ 20 + 50);
					y = Math.max(
							y,
							((selectedTreeNode.getMapChildNodes(false).size() / 33) * 50)
									+ 20 + 50);
				}
				// The computed size is cached on the node, so the next call without an image
				// reuses it instead of recomputing.
				selectedTreeNode.setLastImageSize(x, y);
			}

			Image image = new Image(topologyArea.getDisplay(), x, y);
			GC gc = new GC(image);
			gc.setBackground(topologyArea.getDisplay().getSystemColor(
					SWT.COLOR_WHITE));
			gc.fillRectangle(0, 0, x, y);
			gc.dispose();
			setMapBackgroundImage(image);
			setMapBackgroundImageStyle(selectedTreeNode
					.getBlackAndWhiteImage());
			setMapBackgroundImageStyle(selectedTreeNode.getVisibleImage());
			mapImageCanvas.setImage();
		}

		// Toolbar state depends on the background, so it is refreshed after every change.
		actualizeToolBarItems();
	}

	private void setFittedMapImage(int x, int y) {
		getMapBackgroundImage().dispose();
		selectedTreeNode.setLastImageSize(x, y);
		Image image = new Image(topologyArea.getDisplay(), x, y);
		GC gc = new GC(image);
		gc.setBackground(topologyArea.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		gc.fillRectangle(0, 0, x, y);
		gc.dispose();
		setMapBackgroundImage(image);
		setMapBackgroundImageStyle(selectedTreeNode.getBlackAndWhiteImage());
		setMapBackgroundImageStyle(selectedTreeNode.getVisibleImage());
		mapImageCanvas.setImage();

		actualizeToolBarItems();

	} // end setFittedMapImage()

	private void replaceCurrentBackgroundImage(Image img) {
		// Without a current background nothing happens, not even the image swap.
		if (getMapBackgroundImage() != null) {
			Point ptNew = new Point(img.getBounds().width, img.getBounds().height);
			Point ptOld = new Point(getMapBackgroundImage().getBounds().width, getMapBackgroundImage().getBounds().height);
			// Children are scaled by the ratio of the new image size to the old one. Example: 800
			// to 1600 px wide gives scaleX 2.0, so x=100 becomes 200. The int cast truncates.
			double scaleX = (double) ptNew.x / (double) ptOld.x;
			double scaleY = (double) ptNew.y / (double) ptOld.y;

			for (int i = 0; i < mapImageCanvas.getChildren().length; i++) {
				Control controlToMove = mapImageCanvas.getChildren()[i];
				// Labels are skipped, because only controls carrying a "location" are
				// repositioned.
				if (!(controlToMove instanceof Label)) {
					Point oldMapLocation = (Point) controlToMove.getData("location");
					Point newMapLocation = new Point((int) (oldMapLocation.x * scaleX), (int) (oldMapLocation.y * scaleY));

					controlToMove.setData("location", newMapLocation);// saving new positions for map child.
					if (controlToMove.getData("treeNode") != null)
						((TreeNode) controlToMove.getData("treeNode")).setMapElementLocation(newMapLocation);// saving
																												// new
																												// position
					else if (controlToMove.getData("anchor") != null)
						((MapLinkAnchor) controlToMove.getData("anchor")).setPosition(newMapLocation);// saving
				} // if - not a 'Name' label.
			} // for - loop replacing all composites.

			// The image is replaced only after every child has its scaled position, then the
			// canvas settings are stored on the node.
			setMapImage(img);
			selectedTreeNode.setMapSettings(mapImageCanvas.getMapSettings());

		}
	}

	private void removeMapBackgroundImage() {
		if (mapImageCanvas != null && !mapImageCanvas.isDisposed()) { // testing
																		// mapImageCanvas
																		// reference
			Image image = new Image(topologyArea.getDisplay(), getMapBackgroundImage().getBounds().width,
					getMapBackgroundImage().getBounds().height);
			GC gc = new GC(image);
			gc.setBackground(topologyArea.getDisplay().getSystemColor(SWT.COLOR_WHITE));
			gc.fillRectangle(0, 0, getMapBackgroundImage().getBounds().width, getMapBackgroundImage().getBounds().height);
			gc.dispose();
			int last_x = getMapBackgroundImage().getBounds().width;
			int last_y = getMapBackgroundImage().getBounds().height;
			// The old image is detached and the screen image freed before the blank one is set.
			setMapBackgroundImage(null);
			mapImageCanvas.disposeScreenImage();
			setMapBackgroundImage(image);
			setMapBackgroundImageStyle(-1);
			setMapBackgroundImageStyle(8);
			mapImageCanvas.redraw();
			String currentBackgroundFileName = selectedTreeNode.getMapBackgroundFieName();
			// The name is cleared on the node before the file under MapsBg is deleted.
			selectedTreeNode.setMapBackgroundFieName(null);
			selectedTreeNode.setLastImageSize(last_x, last_y);
			if (currentBackgroundFileName != null) {
				File f = new File(ApplicationLogic.getApplicationLogicInstance().getAppDataPath() + "/MapsBg/" + currentBackgroundFileName);
				if (f.exists())
					f.delete();
			}
		} else {
			// Shown when the canvas is missing or already disposed.
			MessageBox mb = new MessageBox(topologyArea.getShell(), SWT.ICON_ERROR);
			mb.setText(al.bundle.getString("global.error"));
			mb.setMessage(al.bundle.getString("info.txt1031"));
			mb.open();
		}

		actualizeToolBarItems();
	}

	// end background image engine

	// map links engine
	private void loadMapLinks() {
		HashMap<Object[], MapLink> mapObjLinks = selectedTreeNode.getMapLinks();
		if (mapObjLinks != null) {
			// The keys are Object[] {start, end} pairs. Arrays hash by identity, so get() only
			// works with these same key instances.
			Object keySet[] = mapObjLinks.keySet().toArray();
			Control mapAreaControls[] = mapImageCanvas.getChildren();
			for (Object key : keySet) {
				Object o1 = ((Object[]) key)[0];
				Object o2 = ((Object[]) key)[1];
				Composite linkComositeKey[] = new Composite[2];
				boolean foundLinkStart = false;
				boolean foundLinkEnd = false;
				for (Control c : mapAreaControls) {
					if (c != null && !c.isDisposed() && c instanceof Composite) {
						Composite tempComposite = (Composite) c;
						if (!foundLinkStart && ((tempComposite.getData("treeNode") != null
								&& tempComposite.getData("treeNode").equals(o1)) || (tempComposite.getData("offMap") != null
								&& tempComposite.getData("offMap").equals(o1)))) {
							linkComositeKey[0] = tempComposite;
							foundLinkStart = true;
						}
						if (!foundLinkEnd && ((tempComposite.getData("treeNode") != null
								&& tempComposite.getData("treeNode").equals(o2)) || (tempComposite.getData("offMap") != null
								&& tempComposite.getData("offMap").equals(o2)))) {
							linkComositeKey[1] = tempComposite;
							foundLinkEnd = true;
						}
					}
					// Anchors are created only once both endpoints are found among the canvas
					// children. A link whose end is not on this map shows no anchors.
					if (foundLinkStart && foundLinkEnd) {
						ArrayList<MapLinkAnchor> anchorList = mapObjLinks.get(key).getAnchorsList();
						if (anchorList != null) {
							for (int k = 0; k < anchorList.size(); k++) {
								// Stored anchor positions are already map coordinates, so no
								// transform is applied.
								Composite linkAnchor = addLinkAnchor(anchorList.get(k).getPosition(), false);
								if (linkAnchor != null) {
									linkAnchor.setData("link", mapObjLinks.get(key));
									linkAnchor.setData("anchor", anchorList.get(k));
									anchorList.get(k).setAnchorComposite(linkAnchor);
									linkAnchor.setToolTipText("Description: " + mapObjLinks.get(key).getLinkDescription()
											+ "\nFiber type: " + (mapObjLinks.get(key).isSingleMode() ? "Single-mode" : "Multi-mode")
											+ "\nLength [km]: " + mapObjLinks.get(key).getLinkLength() + "\nAttenuation:"
											+ "\nWindow I [dB\\km]: " + mapObjLinks.get(key).getIWindowAtt()
											+ "\nWindow II [dB\\km]: " + mapObjLinks.get(key).getIIWindowAtt()
											+ "\nWindow III [dB\\km]: " + mapObjLinks.get(key).getIIIWindowAtt());
								}
							}
						}
						// Stops scanning controls for this link once both ends are matched, so the
						// anchors are added only once.
						break;
					}
				}
			}
		}
	} // loadMapLinks()

	private Point calculateMiddleLinkAnchorPoint(Composite linkAnchor1, Composite linkAnchor2) {
		if (linkAnchor1 != null && linkAnchor2 != null) {
			// Midpoint of the two controls' centres. Example: a 6x6 at (10,10) has centre (13,13),
			// and a 20x20 at (100,40) has centre (110,50), so the result is (61,31).
			int x = ((linkAnchor1.getLocation().x + (linkAnchor1.getSize().x / 2)) + (linkAnchor2.getLocation().x + (linkAnchor2
					.getSize().x / 2))) / 2;
			int y = ((linkAnchor1.getLocation().y + (linkAnchor1.getSize().y / 2)) + (linkAnchor2.getLocation().y + (linkAnchor2
					.getSize().y / 2))) / 2;
			Point middlePoint = new Point(x, y);
			return middlePoint;
		} else {
			// If either control is missing, a fixed point is used.
			Point middlePoint = new Point(100, 100);
			return middlePoint;
		}
	}

	private Composite addLinkAnchor(Point linkPoint, boolean transferPosition) {
		if (linkPoint != null) {
			final Composite linkAnchor = new Composite(mapImageCanvas, SWT.NONE);
			linkAnchor.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_MAGENTA));
			linkAnchor.setData("bgcolor", "magenta");
			linkAnchor.setSize(6, 6);
			// The anchor is a 6x6 square centred on the point, hence the offset of 3.
			linkAnchor.setLocation(linkPoint.x - 3, linkPoint.y - 3);

			// When true, the point is treated as a canvas position and converted to map
			// coordinates before it is stored.
			if (transferPosition)
				linkAnchor.setData("location", mapImageCanvas.transformLocation(linkPoint));
			else
				linkAnchor.setData("location", linkPoint);
			// offset, cursor - classes
			final Point[] offset = new Point[1];
			final Cursor[] c = new Cursor[1];

			// Listener
			Listener listener = new Listener() {
				public void handleEvent(Event event) {
					boolean doIt = true;
					// In client mode, dragging needs edit rights and an unlocked device list.
					if (al.nmpClientMode)
						doIt = ClientLoginManager.getInstance()
								.getDeviceListEditRights()
								&& !DevicesList.getDevicesListInstance().isDeviceListLocked();

					// Events with SHIFT held, alone or with button 1, are ignored entirely,
					// including the context menu.
					if (!(event.stateMask == (SWT.BUTTON1 | SWT.SHIFT)) && !(event.stateMask == SWT.SHIFT)) {

						if (doIt) {
							switch (event.type) {
								case SWT.MouseDown :
									offset[0] = new Point(event.x, event.y);
									break;
								case SWT.MouseUp :
									// Ends the drag and frees the hand cursor created on
									// DragDetect.
									offset[0] = null;
									linkAnchor.setCursor(null);
									if (c[0] != null && !c[0].isDisposed()) {
										c[0].dispose();
										c[0] = null;
									}
									break;
								case SWT.MouseMove :
									if (offset[0] != null) { // button pressed
										Point pt = offset[0];
										// New top-left is the cursor position in canvas
										// coordinates minus the point where the press landed
										// inside the anchor.
										Point ptNew = new Point(GuiDisplay.getDisplayInstance().getCursorLocation().x
												- mapImageCanvas.toDisplay(0, 0).x - pt.x, GuiDisplay.getDisplayInstance()
												.getCursorLocation().y
												- mapImageCanvas.toDisplay(0, 0).y - pt.y);
										Point ptNewTemp = mapImageCanvas.getMapStartPoint();
										Point ptMapSize = mapImageCanvas.getMapSize();
										boolean relocate = false;
										// The rectangle is shrunk by the anchor size so the whole
										// anchor stays inside the map.
										Rectangle mapRect = new Rectangle(ptNewTemp.x, ptNewTemp.y, ptMapSize.x
												- linkAnchor.getSize().x, ptMapSize.y - linkAnchor.getSize().y);
										if (mapRect.contains(ptNew))
											relocate = true;
										else
											relocate = false;
										if (relocate) {
											linkAnchor.setLocation(ptNew);
											linkAnchor.setData("location", mapImageCanvas.transformLocation(ptNew));
											((MapLinkAnchor) linkAnchor.getData("anchor")).setPosition(mapImageCanvas
													.transformLocation(new Point(ptNew.x + 3, ptNew.y + 3)));
											mapImageCanvas.redraw();
										}
									}
									break;
								case SWT.DragDetect :
									c[0] = new Cursor(GuiDisplay.getDisplayInstance(), SWT.CURSOR_HAND);
									linkAnchor.setCursor(c[0]);
									break;
							}
						}
						// The menu is offered even when edit rights are missing.
						if (event.type == SWT.MenuDetect)
							setLinkAnchorMenu(linkAnchor);
					}
				}
			};
			// listener attached
			linkAnchor.addListener(SWT.DragDetect, listener);
			linkAnchor.addListener(SWT.MouseDown, listener);
			linkAnchor.addListener(SWT.MouseMove, listener);
			linkAnchor.addListener(SWT.MouseUp, listener);
			linkAnchor.addListener(SWT.MenuDetect, listener);

			return linkAnchor;
		} else
			return null;
	}

	private void addLinkAnchor(Composite linkElement) {
		if (linkElement != null) {
			MapLink mapLink = (MapLink) linkElement.getData("link");
			ArrayList<MapLinkAnchor> temp = mapLink.getAnchorsList();
			int elementIndex = temp.indexOf(linkElement.getData("anchor"));
			Composite neighbourLinkElement = null;
			// The new anchor goes between this anchor and its successor. For the last anchor, the
			// successor is the link end.
			if (temp.size() == 1 || elementIndex == temp.size() - 1) {
				if (mapLink.getEnd() != null) {
					if (mapLink.getEnd() instanceof TreeNode)
						neighbourLinkElement = ((TreeNode) mapLink.getEnd()).getMapComposite();
					else if (mapLink.getEnd() instanceof OffMapConnection)
						neighbourLinkElement = ((OffMapConnection) mapLink.getEnd()).getOffMapConnectionComposite();
				}

			} else {
				neighbourLinkElement = (temp.get(elementIndex + 1)).getAnchorComposite();
			}
			Composite additionalLinkAnchor = addLinkAnchor(calculateMiddleLinkAnchorPoint(linkElement,
					neighbourLinkElement), true);
			if (additionalLinkAnchor != null) {
				additionalLinkAnchor.setData("link", linkElement.getData("link"));
				additionalLinkAnchor.setToolTipText("Description: " + mapLink.getLinkDescription() + "\nFiber type: "
						+ (mapLink.isSingleMode() ? "Single-mode" : "Multi-mode") + "\nLength [km]: "
						+ mapLink.getLinkLength() + "\nAttenuation:" + "\nWindow I [dB\\km]: "
						+ mapLink.getIWindowAtt() + "\nWindow II [dB\\km]: " + mapLink.getIIWindowAtt()
						+ "\nWindow III [dB\\km]: " + mapLink.getIIIWindowAtt());
				Point anchorPosition = new Point(additionalLinkAnchor.getLocation().x + 3,
						additionalLinkAnchor.getLocation().y + 3);
				MapLinkAnchor linkAnchorObject = DevicesList.getDevicesListInstance().getLogicTree().new MapLinkAnchor(
						mapImageCanvas.transformLocation(anchorPosition));
				linkAnchorObject.setAnchorComposite(additionalLinkAnchor);
				// Inserted right after the clicked anchor so the anchor order follows the path.
				selectedTreeNode.addMapLinkAnchor((MapLink) linkElement.getData("link"), linkAnchorObject,
						elementIndex + 1);
				additionalLinkAnchor.setData("anchor", linkAnchorObject);
				mapImageCanvas.redraw();
			}
		}
	}

	public void addLinkAnchor(MapLink mapLink, Object start, Object remote) {
		// A link with no anchors gets its first anchor midway between its endpoints. Each endpoint
		// must be a TreeNode or an OffMapConnection.
		if (mapLink.getAnchorsList() == null || mapLink.getAnchorsList().size() == 0) { // nowy-puste-link
			Composite additionalLinkAnchor = addLinkAnchor(calculateMiddleLinkAnchorPoint(
					start instanceof TreeNode ? ((TreeNode) start).getMapComposite() : ((OffMapConnection) start)
							.getOffMapConnectionComposite(),
					remote instanceof TreeNode ? ((TreeNode) remote).getMapComposite() : ((OffMapConnection) remote)
							.getOffMapConnectionComposite()), true);
			if (additionalLinkAnchor != null) {
				additionalLinkAnchor.setData("link", mapLink);
				additionalLinkAnchor.setToolTipText("Description: " + mapLink.getLinkDescription() + "\nFiber type: "
						+ (mapLink.isSingleMode() ? "Single-mode" : "Multi-mode") + "\nLength [km]: "
						+ mapLink.getLinkLength() + "\nAttenuation:" + "\nWindow I [dB\\km]: "
						+ mapLink.getIWindowAtt() + "\nWindow II [dB\\km]: " + mapLink.getIIWindowAtt()
						+ "\nWindow III [dB\\km]: " + mapLink.getIIIWindowAtt());
				Point anchorPosition = new Point(additionalLinkAnchor.getLocation().x + 3, additionalLinkAnchor
						.getLocation().y + 3);
				MapLinkAnchor linkAnchorObject = DevicesList.getDevicesListInstance().getLogicTree().new MapLinkAnchor(
						mapImageCanvas.transformLocation(anchorPosition));
				ArrayList<MapLinkAnchor> anchorList = new ArrayList<MapLinkAnchor>();
				anchorList.add(linkAnchorObject);
				mapLink.setAnchorsList(anchorList);
				linkAnchorObject.setAnchorComposite(additionalLinkAnchor);
				additionalLinkAnchor.setData("anchor", linkAnchorObject);
				mapImageCanvas.redraw();
			}
		} else { // nowy-link-na-kocu
			// Clicking at the start side inserts at index 0, between the start and the first
			// anchor.
			if (mapLink.getStart().equals(start)) {
				Composite additionalLinkAnchor = addLinkAnchor(calculateMiddleLinkAnchorPoint(
						start instanceof TreeNode ? ((TreeNode) start).getMapComposite() : ((OffMapConnection) start)
								.getOffMapConnectionComposite(), ((MapLinkAnchor) mapLink.getAnchorsList().get(0))
								.getAnchorComposite()), true);
				if (additionalLinkAnchor != null) {
					additionalLinkAnchor.setData("link", mapLink);
					additionalLinkAnchor.setToolTipText("Description: " + mapLink.getLinkDescription()
							+ "\nFiber type: " + (mapLink.isSingleMode() ? "Single-mode" : "Multi-mode") + "\nLength [km]: "
							+ mapLink.getLinkLength() + "\nAttenuation:" + "\nWindow I [dB\\km]: "
							+ mapLink.getIWindowAtt() + "\nWindow II [dB\\km]: " + mapLink.getIIWindowAtt()
							+ "\nWindow III [dB\\km]: " + mapLink.getIIIWindowAtt());
					Point anchorPosition = new Point(additionalLinkAnchor.getLocation().x + 3, additionalLinkAnchor
							.getLocation().y + 3);
					MapLinkAnchor linkAnchorObject = DevicesList.getDevicesListInstance().getLogicTree().new MapLinkAnchor(
							mapImageCanvas.transformLocation(anchorPosition));
					selectedTreeNode.addMapLinkAnchor(mapLink, linkAnchorObject, 0);
					linkAnchorObject.setAnchorComposite(additionalLinkAnchor);
					additionalLinkAnchor.setData("anchor", linkAnchorObject);
					mapImageCanvas.redraw();
				}
			} else if (mapLink.getEnd().equals(start)) {
				addLinkAnchor(((MapLinkAnchor) mapLink.getAnchorsList().get(mapLink.getAnchorsList().size() - 1))
						.getAnchorComposite());
			}
		}
	} // addLinkAnchor

	private void deleteLink(Composite linkElement) {
		MapLink link = (MapLink) linkElement.getData("link");
		ArrayList<MapLinkAnchor> anchors = link.getAnchorsList();
		for (int j = 0; j < anchors.size(); j++) {
			// Widgets are disposed before the link is removed from the node.
			if (anchors.get(j).getAnchorComposite() != null
					&& !anchors.get(j).getAnchorComposite().isDisposed()) {
				anchors.get(j).getAnchorComposite().dispose();
			}
		}
		selectedTreeNode.deleteMapLink(link);
		mapImageCanvas.redraw();
	}

	private void deleteLinkAnchor(Composite linkElement) {
		selectedTreeNode.deleteMapLinkAnchor((MapLink) linkElement.getData("link"),
				(MapLinkAnchor) linkElement.getData("anchor"));
		linkElement.dispose();
		mapImageCanvas.redraw();
	}

	private void deleteAllLinkAnchors(Composite linkElement) {
		MapLink mapLink = (MapLink) linkElement.getData("link");
		ArrayList<MapLinkAnchor> temp = ((MapLink) linkElement.getData("link")).getAnchorsList();
		if (temp != null) {
			for (Iterator<MapLinkAnchor> it = temp.iterator(); it.hasNext();) {
				Composite c = (it.next()).getAnchorComposite();
				if (c != null && !c.isDisposed())
					c.dispose();
			}

			// The list is set to null rather than emptied. Loading and adding treat null as "no
			// anchors".
			mapLink.setAnchorsList(null);

			mapImageCanvas.redraw();
		}
	} // end deleteAllLinkAnchors()

	// links engine end

} // end TopologyManager
