/*
 * Builds and runs an interactive SWT topology map for one tree node. It shows a toolbar, a
 * scrollable map canvas holding device, sub-map and off-map elements, link lines with draggable
 * anchors between them, and a floating window of children that have no position yet. Positions,
 * links, anchors, background settings and zoom are kept on the TreeNode and its MapLink and
 * OffMapConnection objects. Each on-screen Composite points back to them through its data slots
 * ("treeNode", "offMap", "anchor", "link", "label", "location"). createTopologyManagerInterface
 * must run after the constructor, because it creates the toolbar, canvas and listeners that the
 * other methods use. buildTopology lays children out on rings and turns neighbour tables from
 * getChildren and resolvePortId into links, while a timer and marker threads post repaints back to
 * the UI thread with syncExec.
 */
package com.selvevio.TMv2;
import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.client_server.client.ClientLoginManager;
import com.selvevio.deviceList.DevicesList;
import com.selvevio.deviceList.DevicesLogicTree.OffMapConnection;
import com.selvevio.deviceList.DevicesLogicTree.TreeNode;
import com.selvevio.gui.DevicesGuiTree;
import com.selvevio.gui.GuiDisplay;

import java.io.File;
import java.util.ArrayList;

import brivano.NmpV2GuiController;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import com.selvevio.deviceList.DevicesLogicTree;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceList.DevicesLogicTree.MapLink;
import com.selvevio.deviceList.DevicesLogicTree.MapLinkAnchor;
import com.selvevio.gui.GuiApplicationMain;
import com.selvevio.tools.vlanManager.VlanManager;
import java.util.HashMap;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Transform;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Tracker;
import java.util.Iterator;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Canvas;
import com.selvevio.deviceList.AclView;
import com.selvevio.device.xmlG6Switches.utilities.XmlHandler;
import com.selvevio.deviceOperationLogic.DeviceTypeAndStatus;
import com.selvevio.tools.helpers.CustomTableToolTip;
import java.util.List;
import com.selvevio.gui.MsgBox;
import com.selvevio.log.NmpLogManager;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.printing.PrintDialog;
import org.eclipse.swt.printing.Printer;
import org.eclipse.swt.printing.PrinterData;
import org.eclipse.swt.widgets.FileDialog;
import java.util.Timer;
import java.util.TimerTask;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.SWTException;
import java.io.IOException;
import java.io.InputStream;
import com.fasterxml.jackson.databind.JsonNode;
import com.selvevio.device.jsonApiSwitches.JsonHandler;
import com.selvevio.deviceOperationLogic.DeviceSelvevioUdpGetSetData;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One instance serves the map of a single node: selectedTreeNode is assigned only in the
 * constructor, so showing another map means making another instance.
 */
public class TopologyManager {

	/**
	 * Untouched copy of the background, kept while a gray or hidden view is derived from it; it is
	 * null whenever the current image is shown as it was loaded.
	 */
	private Image mapBackgroundImage_orginal = null;
	/**
	 * Image the canvas actually draws; setMapBackgroundImage and setMapBackgroundImageStyle
	 * replace it and dispose the image it held before.
	 */
	private Image mapBackgroundImage_current = null;

	private ApplicationLogic al = null;
	/**
	 * Node whose map is shown; it owns every position, link, anchor and off-map connection this
	 * class reads or writes.
	 */
	private TreeNode selectedTreeNode = null;

	private Composite topologyArea = null;
	/**
	 * Canvas that hosts every map element and label as a child control; its children are scanned
	 * to move, rescale, find link ends and print elements.
	 */
	private MapImageCanvas mapImageCanvas = null;

	// #########################################################
	// TOOLBAR
	// #########################################################
	private ToolBar tmToolBar = null;

	/**
	 * Screen position saved by destroyNullMapElementLocationsWindow, so the unallocated window
	 * reopens where the user left it; null until then.
	 */
	private Point lastUnallocatedElementsWindowLocation = null;
	/**
	 * Non-null only while the unallocated window is open; the close and dispose paths reset it to
	 * null, and nullMapElementLocationsWindow tests it before creating another window.
	 */
	private Shell unallocatedElementsShell = null;
	private Table unallocatedElementsTable = null;
	/**
	 * Toolbar button that opens the unallocated window; it is disabled while the window is open
	 * and enabled only when unplaced children remain and editing is allowed.
	 */
	public ToolItem unallocatedElementsToolItem = null;

	/**
	 * Small button pinned to the top-left corner of the map that selects the parent node in the
	 * device tree.
	 */
	private Button open_up = null;

	/**
	 * Element edge length in pixels; buildTopology uses it to space new off-map elements in a
	 * grid.
	 */
	private int map_element_size = 25;
	/**
	 * Icon size the toolbar images were last loaded for; the start value -255 matches no real
	 * size, so the first initTollbarIcons call always loads the images.
	 */
	private int current_icon_size = -255;

	/**
	 * Reads the icon size choice from the GUI controller, 16 for "16x16" and 32 for anything else,
	 * and loads the toolbar images. No widgets exist yet; createTopologyManagerInterface builds
	 * them later.
	 */
	public TopologyManager(TreeNode treeNode) {
		al = ApplicationLogic.getApplicationLogicInstance();
		selectedTreeNode = treeNode;

		int current_icon_size = NmpV2GuiController.getNmpV2GuiController().iconSizeSelected().equals("16x16") ? 16
				: 32;
		// The local variable shadows the field, so initTollbarIcons still compares against the
		// field's -255 and loads every image; it also updates the field itself.
		initTollbarIcons(current_icon_size);

		this.current_icon_size = current_icon_size;

	}

	public TreeNode getCurrentMapTreeNode() {
		return selectedTreeNode;
	}

	/**
	 * Builds the toolbar and the map area inside parentComposite, then restores the stored map:
	 * background image, placed elements, off-map elements, links, zoom settings and label
	 * visibility. Children without a stored position are not drawn; they are offered through the
	 * unallocated window or its toolbar button. Both widgets get GridData, so parentComposite is
	 * laid out with a GridLayout.
	 */
	public void createTopologyManagerInterface(final Composite parentComposite,
			boolean displayUnallocatedElementsShell) {
		GridData gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalAlignment = SWT.BEGINNING;
		gd.grabExcessVerticalSpace = false;
		gd.verticalAlignment = SWT.BEGINNING;
		// The toolbar keeps its natural width at the top, while the area below grabs all remaining
		// space in both directions.
		tmToolBar = new ToolBar(parentComposite, SWT.FLAT | SWT.HORIZONTAL);
		initToolBarItems();
		tmToolBar.pack();
		tmToolBar.setLayoutData(gd);

		gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalAlignment = SWT.FILL;
		gd.grabExcessVerticalSpace = true;
		gd.verticalAlignment = SWT.FILL;
		topologyArea = new Composite(parentComposite, SWT.NONE);
		topologyArea.setBackground(topologyArea.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		topologyArea.setData("bgcolor", "white");
		topologyArea.setLayoutData(gd);

		// When the map area is disposed, the unallocated window and both background images are
		// released. The current image size is saved on the node so a map without a loaded
		// background reopens at the same size.
		topologyArea.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				if (unallocatedElementsShell != null && !unallocatedElementsShell.isDisposed()) {
					unallocatedElementsShell.dispose();
					unallocatedElementsShell = null;
					unallocatedElementsTable = null;
				}
				if (mapBackgroundImage_orginal != null && !mapBackgroundImage_orginal.isDisposed()) {
					mapBackgroundImage_orginal.dispose();
				}
				if (mapBackgroundImage_current != null && !mapBackgroundImage_current.isDisposed()) {
					// The size is read before the image is disposed, since the bounds of a
					// disposed image cannot be read.
					int last_x = getMapBackgroundImage().getBounds().width;
					int last_y = getMapBackgroundImage().getBounds().height;
					selectedTreeNode.setLastImageSize(last_x, last_y);
					mapBackgroundImage_current.dispose();
				}
			}
		});

		// Layout runs before the canvas is built so the area has a client size, which setMapImage
		// uses when it makes a blank map.
		parentComposite.layout();

		// The area stays hidden while elements, labels and anchors are added, and is shown once
		// everything is in place.
		topologyArea.setVisible(false);

		createMapDrawingArea();

		// get map background image
		Image img = null;
		// A stored file name whose file no longer exists in MapsBg is cleared, so the map falls
		// back to a blank white background.
		if (selectedTreeNode.getMapBackgroundFieName() != null) {
			File f = new File(ApplicationLogic.getApplicationLogicInstance().getAppDataPath() + "/MapsBg/"
					+ selectedTreeNode.getMapBackgroundFieName());
			if (f.exists()) {
				img = new Image(GuiDisplay.getDisplayInstance(),
						(new StringBuilder(String.valueOf(ApplicationLogic.getApplicationLogicInstance().getAppDataPath())))
								.append("/MapsBg/").append(selectedTreeNode.getMapBackgroundFieName()).toString());
			} else {
				selectedTreeNode.setMapBackgroundFieName(null);
			}
		}

		// With img null, setMapImage builds a white image sized from the saved size or from the
		// number of children.
		setMapImage(img);

		// Only children with a stored location get a composite here; a single child without one is
		// enough to make the unallocated window relevant.
		ArrayList<TreeNode> childNodes = selectedTreeNode.getMapChildNodes(false);
		boolean unallocatedElementsWindow = false;

		if (childNodes != null) {
			for (int i = 0; i < childNodes.size(); i++) {
				if (childNodes.get(i).getMapElementLocation() != null) {
					addMapElement(childNodes.get(i), childNodes.get(i).getMapElementLocation());
				} else {
					unallocatedElementsWindow = true;
				}
			}
		}

		// Off-map connections without a position are skipped and are not offered anywhere else by
		// this method.
		ArrayList<OffMapConnection> offMapConnections = selectedTreeNode.getOffMapConnections();
		if (offMapConnections != null) {
			for (int i = 0; i < offMapConnections.size(); i++) {
				if (offMapConnections.get(i).getPosition() != null) {
					addOffMapConnectionElement(offMapConnections.get(i), offMapConnections.get(i).getPosition());
				}
			}

		}

		// Links are restored only after every element exists, because loadMapLinks finds their end
		// points among the canvas children.
		loadMapLinks();

		if (selectedTreeNode.getMapSettings() != null) {
			mapImageCanvas.setMapSettings(selectedTreeNode.getMapSettings());
		}

		// The node stores a hide flag, so labels are shown when that flag is false.
		changeLabelVisibility(!selectedTreeNode.isHideTolologyLabels());

		topologyArea.setVisible(true);

		actualizeToolBarItems();

		// The window opens by itself only when the caller allows it and the node's flag asks for
		// it; otherwise the toolbar button is enabled so the user can open it, which in client
		// mode also needs edit rights and an unlocked device list.
		if (unallocatedElementsWindow) {
			if (displayUnallocatedElementsShell && selectedTreeNode.isOpenUnallocatedElementsWindow()) {
				nullMapElementLocationsWindow(parentComposite.getShell());
			} else {
				unallocatedElementsToolItem.setEnabled((al.nmpClientMode) ? (ClientLoginManager.getInstance().getDeviceListEditRights()
						&& !DevicesList.getDevicesListInstance().isDeviceListLocked()) : true);
			}
		}

	}

	// nodes and table items currently being moved from the unallocated list to the map
	final ArrayList<TreeNode> clipboardList = new ArrayList<TreeNode>();
	/**
	 * Table rows that match clipboardList entry by entry; they are disposed once their nodes have
	 * been placed on the map.
	 */
	final ArrayList<TableItem> clipboardItemList = new ArrayList<TableItem>();

	/**
	 * Opens the floating window that lists children of this map without a position. Rows can be
	 * dragged onto the canvas or moved with the two buttons, which give each node a stored
	 * position and a composite. Nothing happens if the window is already open, the node's open
	 * flag is off, every child is placed, or in client mode the user lacks edit rights or the list
	 * is locked.
	 */
	public void nullMapElementLocationsWindow(Shell parenShell) {

		// The local shadows the field but refers to the same singleton.
		final ApplicationLogic al = ApplicationLogic.getApplicationLogicInstance();

		ArrayList<TreeNode> childNodes = selectedTreeNode.getMapChildNodes(false);
		ArrayList<TreeNode> unallocatedChildNodes = new ArrayList<TreeNode>();
		if (childNodes != null) {
			for (int i = 0; i < childNodes.size(); i++) {
				// In client mode nodes hidden in the tree are left out, matching addMapElement,
				// which refuses to draw them.
				if (childNodes.get(i).getMapElementLocation() == null && (!al.nmpClientMode || childNodes.get(i).isVisibleOnTree())) {
					unallocatedChildNodes.add(childNodes.get(i));
				}
			}
		}
		boolean doIt = (al.nmpClientMode)
				? (ClientLoginManager.getInstance().getDeviceListEditRights() && !DevicesList.getDevicesListInstance().isDeviceListLocked())
				: true;
		if (doIt && unallocatedElementsShell == null && selectedTreeNode.isOpenUnallocatedElementsWindow()
				&& unallocatedChildNodes.size() > 0) {
			// The window is a child of parenShell, so it stays above it and is closed along with
			// it.
			unallocatedElementsShell = new Shell(parenShell, SWT.CLOSE | SWT.TITLE | SWT.RESIZE);
			unallocatedElementsShell.setText(al.bundle.getString("info.txt1029"));
			unallocatedElementsShell.setImage(parenShell.getImage());
			// The first opening places the window at the map area's top-left corner on screen;
			// later openings reuse the position saved when it was destroyed.
			unallocatedElementsShell
					.setLocation((lastUnallocatedElementsWindowLocation == null) ? topologyArea.toDisplay(0, 0)
							: lastUnallocatedElementsWindowLocation);
			GridLayout gl = new GridLayout(2, false);
			gl.marginBottom = 0;
			gl.marginHeight = 0;
			gl.marginLeft = 0;
			gl.marginRight = 0;
			gl.marginTop = 0;
			gl.marginWidth = 0;
			gl.horizontalSpacing = 3;
			unallocatedElementsShell.setLayout(gl);

			unallocatedElementsTable = new Table(unallocatedElementsShell,
					SWT.BORDER | SWT.FULL_SELECTION | SWT.SINGLE);
			unallocatedElementsTable.setLinesVisible(false);
			unallocatedElementsTable.setHeaderVisible(false);
			unallocatedElementsTable.setDragDetect(true);
			// Three columns: an icon, the name (the stack unit id for stack units) and a
			// description taken from the device name.
			TableColumn tc1 = new TableColumn(unallocatedElementsTable, SWT.NONE);
			TableColumn tc2 = new TableColumn(unallocatedElementsTable, SWT.NONE);
			TableColumn tc3 = new TableColumn(unallocatedElementsTable, SWT.NONE);
			TableItem ti;
			for (int i = 0; i < unallocatedChildNodes.size(); i++) {
				if (unallocatedChildNodes.get(i).getMapElementLocation() == null) {
					ti = new TableItem(unallocatedElementsTable, SWT.NONE);
					ti.setData("node", unallocatedChildNodes.get(i));

					// No icon is shown when the node has no tree item; otherwise devices and
					// groups get their tree images.
					ti.setImage(0, (unallocatedChildNodes.get(i).getNodeTreeItem() == null) ? null
							: (unallocatedChildNodes.get(i).isDevice()
									? DevicesGuiTree.getDevicesTreeInstance().getTreeImage("device.gif")
									: DevicesGuiTree.getDevicesTreeInstance().getTreeImage("tree_group.gif")));
					ti.setText(1, (unallocatedChildNodes.get(i).isStackUnitDevice())
							? unallocatedChildNodes.get(i).getStackUnitStringId()
							: unallocatedChildNodes.get(i).getTreeNodeName());

					// The description stays empty for group nodes and for devices or stack units
					// without a device object.
					String description = "";
					if (unallocatedChildNodes.get(i).isDevice() && unallocatedChildNodes.get(i).getDeviceObject() != null) {
						description = unallocatedChildNodes.get(i).getDeviceObject().getDeviceName();
					} else if (unallocatedChildNodes.get(i).isStackUnitDevice()
							&& unallocatedChildNodes.get(i).getStackUnitParentDeviceObject() != null) {
						description = unallocatedChildNodes.get(i).getStackUnitParentDeviceObject().getDeviceName();
					}
					ti.setText(2, description);
				}
			}

			tc1.pack();
			tc2.pack();
			tc3.pack();

			// The transferred text is only a token; the dragged nodes travel through
			// clipboardList, which both the drag source and the drop target can read.
			Transfer[] types = new Transfer[] { TextTransfer.getInstance() };
			int operations = DND.DROP_LINK;
			final DragSource source = new DragSource(unallocatedElementsTable, operations);
			source.setTransfer(types);
			source.addDragListener(new DragSourceListener() {
				// A drag starts only when a row is selected, and it clears both lists left over
				// from an earlier drag.
				public void dragStart(DragSourceEvent event) {
					TableItem[] selection = unallocatedElementsTable.getSelection();
					if (selection.length > 0) {
						event.doit = true;
						clipboardList.clear();
						clipboardItemList.clear();
					} else {
						event.doit = false;
					}
				};

				// Copies the selected row and its node into the shared lists; the table is
				// single-select, so a selection holds at most one row.
				public void dragSetData(DragSourceEvent event) {
					event.data = "drag&drop";
					for (int i = 0; i < unallocatedElementsTable.getSelection().length; i++) {
						clipboardList.add((TreeNode) unallocatedElementsTable.getSelection()[i].getData("node"));
						clipboardItemList.add(unallocatedElementsTable.getSelection()[i]);
					}
				}

				// Rows are removed only when the drop was accepted as a link; a cancelled or
				// refused drag keeps them. Closing an empty table goes through the shellClosed
				// listener, which disables the toolbar button.
				public void dragFinished(DragSourceEvent event) {
					if (event.detail == DND.DROP_LINK) {
						for (int i = 0; i < clipboardItemList.size(); i++) {
							if (clipboardItemList.get(i) != null && !clipboardItemList.get(i).isDisposed()) {
								clipboardItemList.get(i).dispose();
							}
						}
					}

					clipboardItemList.clear();
					if (unallocatedElementsTable.getItemCount() == 0) {

						unallocatedElementsShell.close();
					}

				}
			});

			// The map canvas is the drop target; its drop handler reads clipboardList rather than
			// event.data.
			final DropTarget target = new DropTarget(mapImageCanvas, operations);
			target.setTransfer(types);
			target.addDropListener(new DropTargetAdapter() {
				// Drag feedback converts display coordinates to canvas ones and accepts only
				// points inside the drawn map rectangle, so nodes cannot be dropped on the empty
				// margin.
				public void dragOver(DropTargetEvent event) {
					Point newLocation = mapImageCanvas.toControl(event.x, event.y);
					Point ptNewTemp = mapImageCanvas.getMapStartPoint();
					Point ptMapSize = mapImageCanvas.getMapSize();
					Rectangle mapRect = new Rectangle(ptNewTemp.x, ptNewTemp.y, ptMapSize.x, ptMapSize.y);

					// accept the drop only inside the map area
					if (mapRect.contains(newLocation) && ((DropTarget) event.widget).getControl() instanceof MapImageCanvas) {
						event.detail = DND.DROP_LINK;
					} else {
						event.detail = DND.DROP_NONE;
					}
				}

				// Every node in clipboardList gets the drop point: its stored position is the
				// transformed point, while its composite is placed at the raw canvas point.
				public void drop(DropTargetEvent event) {

					// Missing data or an empty list refuses the drop, so dragFinished leaves the
					// rows in the table.
					if (event.data == null || clipboardList == null || clipboardList.size() == 0) {
						event.detail = DND.DROP_NONE;
						return;
					}
					Point newLocation = mapImageCanvas.toControl(event.x, event.y);
					if (event.detail == DND.DROP_LINK) {

						for (int i = 0; i < clipboardList.size(); i++) {
							TreeNode nodeToMove = clipboardList.get(i);
							nodeToMove.setMapElementLocation(mapImageCanvas.transformLocation(newLocation));
							addMapElement(nodeToMove, newLocation);

						}

					}
					// Clearing here keeps the same nodes from being placed again by a later drop.
					clipboardList.clear();

				}
			});

			// The table takes all space to the left of the narrow button column.
			GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
			unallocatedElementsTable.setLayoutData(gd);

			// CONTROLS
			Composite buttonBar = new Composite(unallocatedElementsShell, SWT.BORDER);
			buttonBar.setBackground(buttonBar.getDisplay().getSystemColor(SWT.COLOR_WHITE));
			buttonBar.setData("bgcolor", "white");
			gl = new GridLayout(1, false);
			gl.marginBottom = 0;
			gl.marginHeight = 0;
			gl.marginLeft = 0;
			gl.marginRight = 0;
			gl.marginTop = 0;
			gl.marginWidth = 0;
			buttonBar.setLayout(gl);
			gd = new GridData(SWT.BEGINNING, SWT.FILL, false, true);
			buttonBar.setLayoutData(gd);
			// ">" places the selected row on the map: the node stores (10,10) as its position and
			// its composite goes 10 pixels right and down from the map's start point on the
			// canvas.
			Button btMoveSelected = new Button(buttonBar, SWT.PUSH);
			btMoveSelected.setToolTipText("Move selected items to topology");
			btMoveSelected.setText(">");
			btMoveSelected.setLayoutData(new GridData(SWT.FILL, GridData.END, true, true));
			btMoveSelected.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					TableItem[] selection = unallocatedElementsTable.getSelection();
					if (selection.length > 0) {
						clipboardList.clear();
						clipboardItemList.clear();
						for (int i = 0; i < unallocatedElementsTable.getSelection().length; i++) {
							clipboardList.add((TreeNode) unallocatedElementsTable.getSelection()[i].getData("node"));
							clipboardItemList.add(unallocatedElementsTable.getSelection()[i]);
						}

						// Each node gets the same spot, so moved nodes start on top of each other
						// near the map's corner.
						for (int i = 0; i < clipboardList.size(); i++) {
							Point p = new Point(10, 10);
							TreeNode nodeToMove = clipboardList.get(i);
							nodeToMove.setMapElementLocation(p);
							addMapElement(nodeToMove,
									new Point(mapImageCanvas.getMapStartPoint().x + p.x, mapImageCanvas.getMapStartPoint().y + p.y));

						}

						// Rows are disposed only after their nodes are on the map, so a failure
						// while placing leaves them listed.
						for (int i = 0; i < clipboardItemList.size(); i++) {
							if (clipboardItemList.get(i) != null && !clipboardItemList.get(i).isDisposed()) {
								clipboardItemList.get(i).dispose();
							}
						}
						clipboardList.clear();
						clipboardItemList.clear();

					}

					// An empty table closes the window, which fires the shellClosed listener
					// below.
					if (unallocatedElementsTable.getItemCount() == 0) {
						unallocatedElementsShell.close();
					}

				};
			});

			// ">>" does the same for every row in the table, selected or not.
			Button btMoveAll = new Button(buttonBar, SWT.PUSH);
			btMoveAll.setToolTipText("Move all items to topology");
			btMoveAll.setText(">>");
			btMoveAll.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, true));
			btMoveAll.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					TableItem[] selection = unallocatedElementsTable.getItems();
					if (selection.length > 0) {
						clipboardList.clear();
						clipboardItemList.clear();
						for (int i = 0; i < unallocatedElementsTable.getItems().length; i++) {
							clipboardList.add((TreeNode) unallocatedElementsTable.getItem(i).getData("node"));
							clipboardItemList.add(unallocatedElementsTable.getItem(i));
						}

						for (int i = 0; i < clipboardList.size(); i++) {
							Point p = new Point(10, 10);
							TreeNode nodeToMove = clipboardList.get(i);
							nodeToMove.setMapElementLocation(p);
							addMapElement(nodeToMove,
									new Point(mapImageCanvas.getMapStartPoint().x + p.x, mapImageCanvas.getMapStartPoint().y + p.y));

						}

						for (int i = 0; i < clipboardItemList.size(); i++) {
							if (clipboardItemList.get(i) != null && !clipboardItemList.get(i).isDisposed()) {
								clipboardItemList.get(i).dispose();
							}
						}
						clipboardList.clear();
						clipboardItemList.clear();

					}
					if (unallocatedElementsTable.getItemCount() == 0) {
						unallocatedElementsShell.close();
					}

				};
			});

			// The toolbar button stays disabled while this window is open, so a second window
			// cannot be requested.
			unallocatedElementsToolItem.setEnabled(false);

			// Closing records the outcome on the node: with all rows placed the button is disabled
			// and the open flag stays true; with rows left the button is enabled and the flag set
			// false, so the window does not pop up by itself on the next opening of the map.
			unallocatedElementsShell.addShellListener(new ShellAdapter() {
				public void shellClosed(ShellEvent e) {
					if (unallocatedElementsTable.getItemCount() == 0) {

						unallocatedElementsToolItem.setEnabled(false);
						selectedTreeNode.setOpenUnallocatedElementsWindow(true);
					} else {
						unallocatedElementsToolItem.setEnabled(true);
						selectedTreeNode.setOpenUnallocatedElementsWindow(false);
					}
					// Resetting the fields lets nullMapElementLocationsWindow create a new window
					// later.
					unallocatedElementsShell = null;
					unallocatedElementsTable = null;
				}
			});

			// The drag source on the table and the drop target on the map canvas go with the
			// window; SWT allows only one DropTarget per control, so the canvas's target must be
			// disposed before another window can create one.
			unallocatedElementsShell.addDisposeListener(new DisposeListener() {
				@Override
				public void widgetDisposed(DisposeEvent e) {

					if (source != null && !source.isDisposed()) {
						source.dispose();
					}
					if (target != null && !target.isDisposed()) {
						target.dispose();
					}
					clipboardList.clear();
					clipboardItemList.clear();

				}
			});
			// Width fits the packed columns, height is fixed at 350 pixels.
			unallocatedElementsShell.pack();
			unallocatedElementsShell.setSize(unallocatedElementsShell.getSize().x, 350);
			unallocatedElementsShell.open();

		}
	}


    /**
     * Refreshes the unallocated window after the child list changed: rebuilds its rows from the
     * children still without a position, or closes it when none remain. With no window open it
     * only enables or disables the toolbar button, and in client mode enabling also needs edit
     * rights and an unlocked list.
     */
    public void updateUnallocatedElementsWindow() {
		ArrayList<DevicesLogicTree.TreeNode> childNodes = selectedTreeNode.getMapChildNodes(false);
		ArrayList<DevicesLogicTree.TreeNode> unallocatedChildNodes = new ArrayList<DevicesLogicTree.TreeNode>();

		if(childNodes != null) {
			for(int i = 0; i < childNodes.size(); i++) {
				if(childNodes.get(i).getMapElementLocation() == null && 
						(!al.nmpClientMode || (al.nmpClientMode && childNodes.get(i).isVisibleOnTree())))
					unallocatedChildNodes.add(childNodes.get(i));
			}
		}

		if(unallocatedElementsShell != null) {
			if(unallocatedChildNodes.size() != 0) {
				// clearAll followed by removeAll empties the table, so every row is rebuilt from
				// the current children.
				unallocatedElementsTable.clearAll();
				unallocatedElementsTable.removeAll();

				for(int i = 0; i < unallocatedChildNodes.size(); i++) {
					if(unallocatedChildNodes.get(i).getMapElementLocation() == null) {
						TableItem ti = new TableItem(unallocatedElementsTable, SWT.NONE);
						ti.setData("node", unallocatedChildNodes.get(i));

						ti.setImage(0, 
								unallocatedChildNodes.get(i).getNodeTreeItem() != null ? 
										(unallocatedChildNodes.get(i).isDevice() ? DevicesGuiTree.getDevicesTreeInstance().getTreeImage("device.gif") : 
										DevicesGuiTree.getDevicesTreeInstance().getTreeImage("tree_group.gif")) : null);
						
						// Unlike the first build, the name column here always shows the tree node
						// name, also for stack units.
						ti.setText(1, unallocatedChildNodes.get(i).getTreeNodeName());
						String description = "";
						if(unallocatedChildNodes.get(i).isDevice() == true && unallocatedChildNodes.get(i).getDeviceObject() != null)
							description = unallocatedChildNodes.get(i).getDeviceObject().getDeviceName();
						else if(unallocatedChildNodes.get(i).isStackUnitDevice() == true && 
								unallocatedChildNodes.get(i).getStackUnitParentDeviceObject() != null)
							description = unallocatedChildNodes.get(i).getStackUnitParentDeviceObject().getDeviceName();
						
						ti.setText(2, description);
					}
				}
				
				// Columns are repacked to fit the new texts; the null and dispose checks skip
				// columns of a table being torn down.
				for (TableColumn column : unallocatedElementsTable.getColumns() ) {
					if(column != null && !column.isDisposed() )
						column.pack();
				}      
			}
			else
				unallocatedElementsShell.close();
		}
		else {
			if(unallocatedChildNodes.size() == 0)
				unallocatedElementsToolItem.setEnabled(false);
			else {
				if(al.nmpClientMode) {
					if(ClientLoginManager.getInstance().getDeviceListEditRights() && DevicesList.getDevicesListInstance().isDeviceListLocked() == false)
						unallocatedElementsToolItem.setEnabled(true);
					else
						unallocatedElementsToolItem.setEnabled(false);
				}
				else
					unallocatedElementsToolItem.setEnabled(true);
			}
		}
    }

    /**
     * Disposes the unallocated window without the close path, so shellClosed does not run and the
     * toolbar button keeps its state. The window's position is saved for the next opening.
     */
    public void destroyNullMapElementLocationsWindow() {
		if(unallocatedElementsShell != null && unallocatedElementsShell.isDisposed() == false) {
			boolean lastWindowMode = selectedTreeNode.isOpenUnallocatedElementsWindow();

			lastUnallocatedElementsWindowLocation = unallocatedElementsShell.getLocation();
			unallocatedElementsShell.dispose();
			unallocatedElementsShell = null;
			unallocatedElementsTable = null;

			// disposing the shell may reset the node's window flag, so restore it
			selectedTreeNode.setOpenUnallocatedElementsWindow(lastWindowMode);
		}
	}					
	
	/**
	 * Shared icon for the parent-map button, loaded once in the static block.
	 */
	private static Image openUpIcon;
	/**
	 * When true, the paint code draws links thin and gray and colours port labels by their VLAN
	 * mode for showVlan.
	 */
	private boolean vlanMode = false;
	/**
	 * VLAN id passed to VlanManager while vlanMode is on; -1 until setShowVlan is called.
	 */
	private int showVlan = -1;
	

			
	/**
	 * Creates the map canvas, the parent-map button, the canvas context menu and one listener that
	 * handles painting, panning, wheel zoom, rubber-band moves and Shift link drawing. The
	 * listener's own state (cursor, Shift flag, pending link points, mouse positions) lives in
	 * one-element final arrays so the anonymous class can change it.
	 */
	private void createMapDrawingArea() {
		// FormLayout lets the canvas fill the whole area while the 18x18 button is pinned one
		// pixel from the top-left corner.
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
			
		fd = new FormData(18, 18);
		fd.top = new FormAttachment(0, 1);			
		fd.left = new FormAttachment(0, 1);	
		open_up = new Button(topologyArea, SWT.FLAT);
		open_up.setImage(openUpIcon);
		open_up.setToolTipText("Open parent map");
		open_up.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {				
				// On a root map (level 0) the button is sent to the bottom of the drawing order,
				// where the full-size canvas covers it; on any other level it is raised above the
				// canvas.
				if (selectedTreeNode.getNodeLevel() == 0) {
					open_up.moveBelow(null);
				} else {
					open_up.moveAbove(null);
				}
				// The parent map is opened by selecting the parent node in the device tree.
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
		// Context menu entry that creates a new off-map connection where the menu was opened.
		MenuItem mapMenuItem = new MenuItem(mapMenu, SWT.PUSH);
		mapMenuItem.setText(al.bundle.getString("info.txt1030")); //$NON-NLS-1$
		
		mapMenuItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {						
			    // The cursor position at selection time is used as the menu point, converted to
			    // canvas coordinates; the connection stores the transformed point while its
			    // composite goes at the raw one.
			    Point mousePoint = ((MenuItem)e.widget).getDisplay().getCursorLocation();						   						
				Point convertedPoint = mapImageCanvas.toControl(mousePoint);				
				
				DevicesLogicTree.OffMapConnection offMap = selectedTreeNode.addOffMapConnection(); 
				offMap.setPosition(mapImageCanvas.transformLocation(convertedPoint));
				
				addOffMapConnectionElement(offMap, convertedPoint);																					
				
			}
		});			
		// The enabled state is set here and refreshed on every MenuDetect, since edit rights and
		// the list lock can change.
		mapMenuItem.setEnabled(al.nmpClientMode ? (ClientLoginManager.getInstance().getDeviceListEditRights() && !DevicesList.getDevicesListInstance().isDeviceListLocked()) : true);							
		//----------------------------------------			
		
		final Cursor c[] = new Cursor[1];
		// True while Shift is held; it switches the listener from panning and moving to link
		// drawing.
		final boolean shiftKey[] = new boolean[1];
		// Pending link path: index 0 is the start element's composite, followed by anchors clicked
		// on empty map space.
		final ArrayList<Composite> linkPoints = new ArrayList<Composite>();		
		// Set once the first element has been clicked in link mode, and reset when a link is
		// finished or cancelled.
		final boolean linkStart[] = new boolean[1];
		// Last mouse point of a pan drag; null when no plain left-button drag is running.
		final Point startPosMouse[] = new Point[1];  						
		// Mouse point that ends the rubber-band preview line from the last link point.
		final Point currentPosMouse[] = new Point[1];
		final Listener listener = new Listener() {
			public void handleEvent(final Event event) {			
				
				// doIt gates Shift handling and element moves: in client mode both need edit
				// rights and an unlocked device list.
				boolean doIt = al.nmpClientMode ? (ClientLoginManager.getInstance().getDeviceListEditRights() && !DevicesList.getDevicesListInstance().isDeviceListLocked()) : true;
				
				if (doIt) {
					// Shift turns on link mode with a crosshair cursor. Any previous
					// cursor is disposed first.
					if (event.type == SWT.KeyDown) {
						if (event.keyCode == SWT.SHIFT) {													
							shiftKey[0] = true;
							if (c[0] != null) {
								c[0].dispose();
								c[0] = null;
							}
							c[0] = new Cursor(GuiDisplay.getDisplayInstance(), SWT.CURSOR_CROSS);
							mapImageCanvas.setCursor(c[0]);
						}						
					}						
					// Releasing Shift leaves link mode. It drops pending anchors and the
					// preview, then restores the default cursor.
					if (event.type == SWT.KeyUp) {
						if (event.keyCode == SWT.SHIFT) {							
							shiftKey[0] = false;
							currentPosMouse[0] = null;
							// Index 0 is the start element's composite and must survive; later
							// entries are anchors made during this Shift session and are disposed.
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
				
				// Plain mouse handling runs only outside link mode and not for the Shift key event
				// itself.
				if (!shiftKey[0] && event.keyCode != SWT.SHIFT) {
					
					// Ctrl with the left button held selects the move branch below; every other
					// state pans the map.
					if (event.stateMask != (SWT.CONTROL | SWT.BUTTON1)) {
						switch (event.type) {						
							case SWT.MouseDown:			
								// Panning starts only from a press with no modifier and no other
								// button held.
								if (event.stateMask == 0) {
									startPosMouse[0] = new Point(event.x, event.y);
								} else {
									startPosMouse[0] = null;
								}
								break;					
							case SWT.MouseUp:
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
									// The scroll delta is twice the mouse delta: moving the mouse
									// 5 pixels right moves the bar 10 units left. startPosMouse is
									// updated every step so deltas do not add up.
									int dx = (event.x - startPosMouse[0].x) * 2;
									startPosMouse[0].x = event.x;
									int dy = (event.y - startPosMouse[0].y) * 2;
									startPosMouse[0].y = event.y;
									mapImageCanvas.getHorizontalBar().setSelection(mapImageCanvas.getHorizontalBar().getSelection() - dx);
									mapImageCanvas.getVerticalBar().setSelection(mapImageCanvas.getVerticalBar().getSelection() - dy);
									// scrollBoth applies the new bar positions to the canvas view.
									mapImageCanvas.scrollBoth(mapImageCanvas.getHorizontalBar(), mapImageCanvas.getVerticalBar());				
								}							
								break;	
								
							// The hand cursor is created here but only shown on the next MouseMove
							// while a pan drag runs.
							case SWT.DragDetect:
								c[0] = new Cursor(GuiDisplay.getDisplayInstance(), SWT.CURSOR_HAND);
								break;
						}		
													
					} else { //Move Composite
						// Ctrl+drag: the first tracker lets the user draw a selection rectangle
						// inside the map, and the second drags all selected elements together.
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
							// A selection must start inside the drawn map area; a start on the
							// margin does nothing.
							if (mapRect.contains(trackerStartPoint)) {						
								// open blocks until the user releases the mouse and returns false
								// when the tracker is cancelled.
								if (tracker[0].open()) {
									/*************Move Composite**************************/
									Rectangle[] after = tracker[0].getRectangles();																
									tracker[0].dispose();
									c[0] = new Cursor(GuiDisplay.getDisplayInstance(), SWT.CURSOR_SIZEALL);											
									// A second, non-resizing tracker with a move cursor drags the
									// selected rectangle.
									tracker[0] = new Tracker(mapImageCanvas, SWT.NONE); 												
									tracker[0].setCursor(c[0]);
									tracker[0].setStippled(false);		
									tracker[0].setRectangles(new Rectangle[] { after[0]});
									
									Control controls[] = mapImageCanvas.getChildren();
									final ArrayList<Control> moveControls = new ArrayList<Control>();
									// A control is selected when its top-left corner lies in the
									// rectangle; labels can be picked too, but they are skipped
									// below and follow their owner instead.
									for (final Control control:controls) {									
										if (tracker[0].getRectangles()[0].contains(control.getLocation())) {									
											moveControls.add(control);																	
										}											
									}															
									// lastValid holds the last rectangle fully inside the map; a
									// move that would leave the map snaps the tracker back to it.
									final Rectangle[] lastValid = new Rectangle[1];
									final Point[] ptStart = new Point[] { new Point(after[0].x, after[0].y)};;
									tracker[0].addControlListener(new ControlAdapter() {
										public void controlMoved(ControlEvent e) {								
											Point leftTopCorner = new Point(((Tracker)e.widget).getRectangles()[0].x, ((Tracker)e.widget).getRectangles()[0].y);
											Point rightBottomCorner = new Point(((Tracker)e.widget).getRectangles()[0].x + ((Tracker)e.widget).getRectangles()[0].width,
												((Tracker)e.widget).getRectangles()[0].y + ((Tracker)e.widget).getRectangles()[0].height);
											Rectangle mapRect = new Rectangle(mapImageCanvas.getMapStartPoint().x, mapImageCanvas.getMapStartPoint().y, mapImageCanvas.getMapSize().x, mapImageCanvas.getMapSize().y);
										
											if (mapRect.contains(leftTopCorner) && mapRect.contains(rightBottomCorner)) {									
												lastValid[0] = tracker[0].getRectangles()[0];
											    Point newPt = new Point(lastValid[0].x, lastValid[0].y);
											    // Elements move by the change since the previous
											    // event: a tracker at (120,80) after (100,70) moves
											    // each selected element by (20,10).
											    Point offset = new Point(newPt.x - ptStart[0].x, newPt.y - ptStart[0].y);
											    for (Control controlToMove:moveControls) {	
												    if (!(controlToMove instanceof Label)) {
														Point oldPt = controlToMove.getLocation();													
														controlToMove.setLocation(oldPt.x + offset.x, oldPt.y + offset.y);
														if (controlToMove.getData("label") != null) {
															Label infoLabel = (Label) controlToMove.getData("label");
															// The label stays centred under its element, 5
															// pixels below it.
															infoLabel.setLocation(controlToMove.getLocation().x + controlToMove.getSize().x / 2 - infoLabel.getSize().x / 2,
															                      controlToMove.getLocation().y + controlToMove.getSize().y + 5);
														}
														// The stored map position and the model object
														// follow the new canvas point; anchors store their
														// centre, 3 pixels in from the corner of their 6x6
														// square.
														controlToMove.setData("location", mapImageCanvas.transformLocation(new Point(oldPt.x + offset.x, oldPt.y + offset.y)));
														if (controlToMove.getData("treeNode") != null) {
															((TreeNode) controlToMove.getData("treeNode")).setMapElementLocation((Point) controlToMove.getData("location"));
														} else if (controlToMove.getData("offMap") != null) {
															((OffMapConnection) controlToMove.getData("offMap")).setPosition((Point) controlToMove.getData("location"));
														} else if (controlToMove.getData("anchor") != null) {
															((MapLinkAnchor) controlToMove.getData("anchor")).setPosition(mapImageCanvas.transformLocation(new Point(oldPt.x + offset.x + 3, oldPt.y + offset.y + 3)));
														}
												    }
											    }							    
											    // ptStart advances so the next event applies only
											    // the newest difference.
											    ptStart[0] = new Point(lastValid[0].x, lastValid[0].y);											    
											    // Full redraw so link lines follow the moved
											    // elements.
											    mapImageCanvas.redraw(0,0, mapImageCanvas.getSize().x,
									                                      mapImageCanvas.getSize().y, true);												
											} else {
												if (lastValid[0] != null) {
													tracker[0].setRectangles(new Rectangle[] { lastValid[0]});
												}
											}										
										}
									});
									// Blocks until the move ends; then the move cursor and the
									// tracker are released.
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
										
					// Link mode: clicking elements and empty map points builds a path, and the
					// second element clicked completes the link.
					switch (event.type) {						
						
						// While a link is open, the mouse point feeds the preview line drawn in
						// the paint branch.
						case SWT.MouseMove:
							if (linkStart[0]) {
							    currentPosMouse[0] = new Point(event.x, event.y);
							    mapImageCanvas.redraw();
							}
							break;
							
						case SWT.MouseDown:
							// event.data holds an element composite only when an element's
							// listener forwarded a Shift click; a click on bare canvas arrives
							// without it.
							if (event.data != null) {
								linkPoints.add((Composite) event.data);
								// The first element clicked opens the link.
								if (!linkStart[0]) {
									linkStart[0] = true;
								} else {
									// start is the first element of the path, end the one just
									// clicked.
									Composite start = linkPoints.get(0);
									Composite end = linkPoints.get(linkPoints.size() - 1);
									// Clicking the start element again cancels the link in the
									// else branch below.
									if (!start.equals(end)) {
									
										linkStart[0] = false;	
										ArrayList<Composite> newLink = new ArrayList<Composite>();
										for (int i = 0; i < linkPoints.size(); i++) {
											newLink.add(linkPoints.get(i));
										}
										// The path's two ends become the link's model endpoints;
										// every entry between them is an anchor.
										Composite keyCompTab[] = new Composite[] { newLink.get(0), newLink.get(newLink.size() - 1) };
										// A link clicked with no anchors gets one at the midpoint,
										// so every link made here has at least one anchor; if the
										// link is refused, that anchor is disposed with the rest
										// of the path.
										if (newLink.size() == 2) {											
											newLink.add(1, addLinkAnchor(calculateMiddleLinkAnchorPoint(newLink.get(0), newLink.get(1)), true));											
										}
																							
	    								    // Each end composite is resolved to its model object
	    								    // through the "treeNode" or "offMap" data slot.
	    								    Object startLinkObj = (keyCompTab[0].getData("treeNode") != null) ? 
														   keyCompTab[0].getData("treeNode") :
												           (keyCompTab[0].getData("offMap") != null) ? 
												        	keyCompTab[0].getData("offMap") : null;														   
								        Object endLinkObj = (keyCompTab[1].getData("treeNode") != null) ?
								        			   		keyCompTab[1].getData("treeNode") : 
								        	                (keyCompTab[1].getData("offMap") != null) ? 
									        		 		 keyCompTab[1].getData("offMap") : null;
								        boolean createNewLink = false;
								        				        
								        // An existing link between the same pair blocks a new one.
								        MapLink linkObject = selectedTreeNode.checkLinkPresence(startLinkObj, endLinkObj);								        								      
								        if (linkObject == null) {									        									        
										    // Off-map to off-map, off-map to a group node, any
										    // group node, and an off-map already linked on this
										    // map are each refused; only the last branch sets
										    // createNewLink.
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
											
											// Each middle composite becomes a MapLinkAnchor at its
											// centre and is tagged with it, so the anchor's own
											// listener and menu find the model.
											for (int i = 1; i < newLink.size() - 1; i++) {
												Composite comp = newLink.get(i);
												Point anchorPosition = new Point(comp.getLocation().x + 3, comp.getLocation().y + 3);										
												MapLinkAnchor linkAnchor = DevicesList.getDevicesListInstance().getLogicTree().new MapLinkAnchor(mapImageCanvas.transformLocation(anchorPosition));
												linkAnchor.setAnchorComposite(comp);
												anchorList.add(linkAnchor);
												comp.setData("anchor", linkAnchor);
											}
											// Ends may be swapped so the path reads device to
											// off-map here and off-map to device on the remote
											// map: an off-map at the start moves to the end when
											// the remote link starts at its off-map, and an
											// off-map at the end moves to the start when the
											// remote link starts at its device.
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
											
											// The node records the link with its anchors; the
											// anchor composites then get the link so their menus
											// can edit it.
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
											// A refused link drops the path and the preview; only
											// composites without children, which are anchors, are
											// disposed, since element composites hold a Canvas
											// child.
											linkStart[0] = false;
											currentPosMouse[0] = null;
											for (Composite point:newLink) {
												if (point.getChildren().length == 0) {
													point.dispose();
												}
											}
											
											mapImageCanvas.redraw();
										}
										// The path is cleared in both outcomes, ready for the next
										// link while Shift stays down.
										linkPoints.clear();										
										mapImageCanvas.setCursor(null);	
										
									} else {
										//start element clicked again: leave link mode
										linkStart[0] = false;
										// Anchors of the cancelled path are disposed; element
										// composites survive by the same no-children test.
										for (int i = 1; i < linkPoints.size(); i++) {
											if (linkPoints.get(i).getChildren().length == 0) {									
												linkPoints.get(i).dispose();
											}
										}
										linkPoints.clear();							
									}
								}
							} else {
								// A click on empty map space while a link is open adds an anchor
								// there; clicks outside the map or before the first element are
								// ignored.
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
				// Entering the canvas takes keyboard focus, which the Shift key events need, but
				// only while the canvas's own shell is the active one.
				if (event.type == SWT.MouseEnter) {
					if (GuiDisplay.getDisplayInstance().getActiveShell() != null && GuiDisplay.getDisplayInstance().getActiveShell().equals(mapImageCanvas.getShell())) {
						mapImageCanvas.setFocus();							
					}
					
				}					
				// The wheel zooms instead of scrolling; doit=false stops the default scroll. A
				// count of zero or more zooms out, a negative count zooms in.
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
				
				// Paint draws everything that is not a child control: link lines, port labels,
				// VLAN highlights and the link preview.
				if (event.type == SWT.Paint) {
					GC gc = event.gc;
					gc.setAntialias(SWT.ON);
					
					/*******Draw Links************************/				
					HashMap<Object[], MapLink> links = selectedTreeNode.getMapLinks();
					if (links != null) {
						// Keys are copied to an array before the loop.
						Object keySet[] = links.keySet().toArray();
					
						for (int i = 0; i < keySet.length; i++) {	
							final MapLink link = links.get(keySet[i]);												
							// Each end resolves to the composite of its TreeNode or
							// OffMapConnection; for an off-map end the device is the remote device
							// it is linked to.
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
											
							
							// Links with a missing or disposed end are not drawn.
							if (start != null && !start.isDisposed() && end != null && !end.isDisposed()) {
									
								// Normal links use their own colour, width and style; VLAN mode
								// draws every link thin, solid and gray so the VLAN colours stand
								// out.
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
								// With anchors, the port labels sit on the first and last
								// segments; without anchors, both sit on the straight line.
								if (linkAnchors != null && linkAnchors.size() > 0) {
	/*************Draw anchors****************************************************************************************/								
									boolean markLinkStart = false;
									boolean markLinkEnd = false;
									// The GC's current transform is saved so rotated label drawing
									// can be undone after both labels.
									Transform oldTransform = new Transform(gc.getDevice());
									gc.getTransform(oldTransform);
									
									// Only the first port connection is used for labels, and label
									// text appears only when the link has exactly one port
									// connection.
									HashMap<Integer[],String> startConnection = link.getStartPortConnection(0);
									HashMap<Integer[],String> endConnection = link.getEndPortConnection(0);										
									
									if (startConnection != null) {							
										// The key is an Integer array; index 1 is the port index
										// passed to getPortString.
										Integer startPort[] = startConnection.keySet().iterator().next();
										String portNoStr = (link.getPortConnectionsNumber() == 1) ? getPortString(link.getStart(), startPort[1]) : ""; //$NON-NLS-1$
										int txt_width = gc.stringExtent(portNoStr).x;										
										
										// Angle of the first segment: 0 points up, 90 right, 180
										// down, 270 left.
										float angle = calcRotationAngleInDegrees(start.getLocation(), linkAnchors.get(0).getAnchorComposite().getLocation());
										
										
										// The label point x3,y3 lies at distance D from the start
										// centre toward the first anchor, with T = D / DT as the
										// fraction of the segment.
										double x1 = start.getLocation().x + start.getSize().x / 2;
										double y1 = start.getLocation().y + start.getSize().y / 2;
										double x2 = linkAnchors.get(0).getAnchorComposite().getLocation().x + linkAnchors.get(0).getAnchorComposite().getSize().x / 2;
										double y2 = linkAnchors.get(0).getAnchorComposite().getLocation().y + linkAnchors.get(0).getAnchorComposite().getSize().y / 2;
										double DT = Math.sqrt((Math.pow((x2 - x1), 2) + (Math.pow((y2 - y1), 2))));										
										// D is half the element's diagonal (its width used for
										// both sides) plus 20, plus the text width when the angle
										// is between 180 and 360. Example: a 29-pixel element, no
										// text and a 200-pixel segment give D about 40.5 and T
										// about 0.2, so the label sits 20% along.
										double D = Math.sqrt((Math.pow((start.getSize().x), 2) + (Math.pow((start.getSize().x), 2)))) / 2 + ((angle > 180 && angle < 360) ? txt_width : 0) + 20;
										double T = D / DT;
										double x3 = (1 - T) * x1 + T * x2;
										double y3 = (1 - T) * y1 + T * y2;
										
										/**************************************************************/			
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
										
										
										// VLAN mode colours the label background by the start
										// port's mode for showVlan: light blue for trunk, light
										// green for hybrid, light orange for access. The text
										// turns red when the far end's port is VLAN_NONE,
										// otherwise white, and markLinkStart records that the
										// start port has one of the three modes.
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
										

										// drawString with false fills the text background with the
										// colours just set.
										gc.drawString(portNoStr, (int) x3, (int) y3, false);
									    
										// Only the label's transform is disposed here; the saved
										// one is restored after both labels.
										transform.dispose();

/******************************************************************************************/
										if (vlanMode) {
											// The line itself goes back to gray in VLAN mode.
											gc.setForeground(gc.getDevice().getSystemColor(SWT.COLOR_GRAY));
											gc.setBackground(gc.getDevice().getSystemColor(SWT.COLOR_WHITE));
										}
									}					
							
									// The end label mirrors the start one: its angle runs from the
									// last anchor to the end, and its point is measured back from
									// the end centre.
									if (endConnection != null) {							
										Integer endPort[] = endConnection.keySet().iterator().next();
										String portNoStr = (link.getPortConnectionsNumber() == 1) ? getPortString(link.getEnd(), endPort[1]) : ""; //$NON-NLS-1$
										int txt_width = gc.stringExtent(portNoStr).x;
										
										float angle = calcRotationAngleInDegrees(linkAnchors.get(linkAnchors.size() - 1).getAnchorComposite().getLocation(), end.getLocation());
										double x1 = linkAnchors.get(linkAnchors.size() - 1).getAnchorComposite().getLocation().x + linkAnchors.get(linkAnchors.size() - 1).getAnchorComposite().getSize().x / 2;
										double y1 = linkAnchors.get(linkAnchors.size() - 1).getAnchorComposite().getLocation().y + linkAnchors.get(linkAnchors.size() - 1).getAnchorComposite().getSize().y / 2;
										double x2 = end.getLocation().x + end.getSize().x / 2;
										double y2 = end.getLocation().y + end.getSize().y / 2;
										double DT = Math.sqrt((Math.pow((x2 - x1), 2) + (Math.pow((y2 - y1), 2))));										
										// Here the text width is added when the angle is not
										// between 180 and 360, the opposite of the start label, so
										// both labels lean away from the text's reading side.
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
									oldTransform.dispose();
								
	/*****************************************************************************/	
									
									if (vlanMode && (markLinkStart & markLinkEnd)) {																	
										// A link whose ports at both ends have a VLAN mode is
										// drawn thick and orange.
										gc.setForeground(GuiApplicationMain.cPastelLightOrange);
									    gc.setLineWidth(3);			
									}	
									
									// Segments run from the start centre to the first anchor, from
									// anchor to anchor, and from the last anchor to the end
									// centre.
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
									// Straight link: both labels use the start-to-end angle and
									// the same distance rule as the anchored case.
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
										// The VLAN colours are chosen between the rotation and the
										// back-translation here; the final transform is the same
										// as in the anchored branch.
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
									
									// The saved transform is restored before the line, so the line
									// is drawn unrotated.
									gc.setTransform(oldTransform);
								
/********************************************************************************************/	

									if (vlanMode && (markLinkStart & markLinkEnd)) {																	
										gc.setForeground(GuiApplicationMain.cPastelLightOrange);
									    gc.setLineWidth(3);			
									}									
									
									gc.drawLine(start.getLocation().x + start.getSize().x / 2, start.getLocation().y + start.getSize().y / 2, end.getLocation().x + end.getSize().x / 2, end.getLocation().y + end.getSize().y / 2);
									oldTransform.dispose();
								}
													
							}
							
						}

						//Highlight devices that have access ports in the shown VLAN
						if (vlanMode) {
							// Devices with at least one access port in showVlan get an orange
							// rounded halo 5 pixels around their element.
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
							// Preview: blue lines through the pending path, then from the centre
							// of the last point to the mouse.
							gc.setForeground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_BLUE));
							gc.setLineWidth(2);
							gc.setLineStyle(SWT.LINE_SOLID);	
							for (int i = 0; i < linkPoints.size() - 1; i++) {
								gc.drawLine(linkPoints.get(i).getLocation().x + linkPoints.get(i).getSize().x / 2, linkPoints.get(i).getLocation().y + linkPoints.get(i).getSize().y / 2,
										 linkPoints.get(i+1).getLocation().x + linkPoints.get(i+1).getSize().x / 2, linkPoints.get(i+1).getLocation().y + linkPoints.get(i+1).getSize().y / 2);
							}
							Point last = linkPoints.get(linkPoints.size() - 1).getLocation();
							// Half the width is used for both axes, which fits the square element
							// and anchor composites.
							int size = linkPoints.get(linkPoints.size() - 1).getSize().x / 2;
							gc.drawLine(last.x + size, last.y + size, currentPosMouse[0].x, currentPosMouse[0].y);
						}	
						/**********************/
					}
				} 
				
				// Canvas disposal stops the blink timer so it no longer posts work for a dead
				// canvas, and releases the canvas's screen image.
				if (event.type == SWT.Dispose) {	
					setupBlinkTimer(false);
					mapImageCanvas.disposeScreenImage();
				}			
				
				// The off-map menu entry is re-evaluated each time the menu opens.
				if (event.type == SWT.MenuDetect) {
					mapMenuItem.setEnabled(al.nmpClientMode ? (ClientLoginManager.getInstance().getDeviceListEditRights() && !DevicesList.getDevicesListInstance().isDeviceListLocked()) : true);	
				}
			}
		};	
		
		// The single listener is registered for every event type it handles.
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
		// The blink timer starts last, once the canvas and its listener exist.
		setupBlinkTimer(true);
		
	}

	// map background engine
	private void setMapImage(Image img) {
		// With an image, it becomes the background, the node's gray and visibility styles are
		// applied again, and the saved blank size is cleared, which marks the map as having a
		// loaded background. setMapBackgroundImage disposes img, so callers must not use it
		// afterwards.
		if (img != null) {
			setMapBackgroundImage(img);
			setMapBackgroundImageStyle(selectedTreeNode.getBlackAndWhiteImage());
			setMapBackgroundImageStyle(selectedTreeNode.getVisibleImage());
			mapImageCanvas.setImage();
			selectedTreeNode.deleteLastImageSize();
		} else {
			// Without an image a white one is made, sized from the saved size or from the area's
			// client size enlarged by the child count: 50 children give width max(w, 17*30+70) =
			// 580 and height max(h, 1*50+70) = 120.
			int x = topologyArea.getClientArea().width;
			int y = topologyArea.getClientArea().height;

			if (selectedTreeNode.getLastImageSize() != null) {
				int[] map_size = selectedTreeNode.getLastImageSize();
				x = map_size[0];
				y = map_size[1];
			} else {
				if (selectedTreeNode.getMapChildNodes(false) != null) {
					x = Math
							.max(x,
									((selectedTreeNode.getMapChildNodes(false).size() % 33) * 30)
											+ 20 + 50);
					y = Math.max(
							y,
							((selectedTreeNode.getMapChildNodes(false).size() / 33) * 50)
									+ 20 + 50);
				}
				// The computed size is saved, which from now on marks this map as blank.
				selectedTreeNode.setLastImageSize(x, y);
			}

			Image image = new Image(topologyArea.getDisplay(), x, y);
			GC gc = new GC(image);
			gc.setBackground(topologyArea.getDisplay().getSystemColor(
					SWT.COLOR_WHITE));
			gc.fillRectangle(0, 0, x, y);
			gc.dispose();
			// The node's styles are applied to the blank image too, so the node flags and the
			// toolbar stay in step.
			setMapBackgroundImage(image);
			setMapBackgroundImageStyle(selectedTreeNode
					.getBlackAndWhiteImage());
			setMapBackgroundImageStyle(selectedTreeNode.getVisibleImage());
			mapImageCanvas.setImage();
		}

		// Toolbar state depends on whether a saved blank size exists.
		actualizeToolBarItems();
	}

	/**
	 * Replaces the background with a white image of x by y, as buildTopology asks for, and saves
	 * that size on the node, which marks the map as blank. Element positions are not rescaled.
	 */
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

	/**
	 * Swaps in a loaded background and rescales every element's stored position by the ratio of
	 * new to old image size, so elements keep their relative place: old 800x600 and new 1600x1200
	 * map (100,50) to (200,100). Labels are skipped since they carry no position. The new zoom
	 * settings are saved after the swap.
	 */
	private void replaceCurrentBackgroundImage(Image img) {
		if (getMapBackgroundImage() != null) {
			Point ptNew = new Point(img.getBounds().width, img.getBounds().height);
			Point ptOld = new Point(getMapBackgroundImage().getBounds().width, getMapBackgroundImage().getBounds().height);
			double scaleX = (double) ptNew.x / (double) ptOld.x;
			double scaleY = (double) ptNew.y / (double) ptOld.y;

			for (int i = 0; i < mapImageCanvas.getChildren().length; i++) {
				Control controlToMove = mapImageCanvas.getChildren()[i];
				if (!(controlToMove instanceof Label)) {
					Point oldMapLocation = (Point) controlToMove.getData("location");
					Point newMapLocation = new Point((int) (oldMapLocation.x * scaleX), (int) (oldMapLocation.y * scaleY));

					controlToMove.setData("location", newMapLocation);// saving new positions for map child.
					if (controlToMove.getData("treeNode") != null)
						((TreeNode) controlToMove.getData("treeNode")).setMapElementLocation(newMapLocation);// saving
																												// new
																												// position
					else if (controlToMove.getData("offMap") != null)
						((OffMapConnection) controlToMove.getData("offMap")).setPosition(newMapLocation);
					else if (controlToMove.getData("anchor") != null)
						((MapLinkAnchor) controlToMove.getData("anchor")).setPosition(newMapLocation);// saving
				} // if - not a 'Name' label.
			} // for - loop replacing all composites.

			setMapImage(img);
			selectedTreeNode.setMapSettings(mapImageCanvas.getMapSettings());

		}
	}

	/**
	 * Turns the current background white at the same size, resets the node's styles to colour and
	 * visible, forgets the file name, saves the size as a blank map, and deletes the copied file
	 * from the MapsBg folder.
	 */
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
			// The sizes are read before setMapBackgroundImage(null) disposes the image they come
			// from.
			int last_x = getMapBackgroundImage().getBounds().width;
			int last_y = getMapBackgroundImage().getBounds().height;
			setMapBackgroundImage(null);
			mapImageCanvas.disposeScreenImage();
			setMapBackgroundImage(image);
			// -1 stores colour and 8 stores visible on the node; the toolbar toggles follow
			// through actualizeToolBarItems.
			setMapBackgroundImageStyle(-1);
			setMapBackgroundImageStyle(8);
			mapImageCanvas.redraw();
			String currentBackgroundFileName = selectedTreeNode.getMapBackgroundFieName();
			selectedTreeNode.setMapBackgroundFieName(null);
			selectedTreeNode.setLastImageSize(last_x, last_y);
			if (currentBackgroundFileName != null) {
				File f = new File(ApplicationLogic.getApplicationLogicInstance().getAppDataPath() + "/MapsBg/" + currentBackgroundFileName);
				if (f.exists())
					f.delete();
			}
		} else {
			// With no canvas there is nothing to clear, so only an error box is shown.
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
		// Recreates anchor composites for stored links. For each link key (start, end) the canvas
		// children are searched for both end composites; only when both are on the map are its
		// anchors drawn, each tagged with its link and anchor and given the link's parameter
		// tooltip.
		HashMap<Object[], MapLink> mapObjLinks = selectedTreeNode.getMapLinks();
		if (mapObjLinks != null) {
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
					// The break leaves the child scan once both ends are found, so a link's
					// anchors are made only once.
					if (foundLinkStart && foundLinkEnd) {
						ArrayList<MapLinkAnchor> anchorList = mapObjLinks.get(key).getAnchorsList();
						if (anchorList != null) {
							for (int k = 0; k < anchorList.size(); k++) {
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
						break;
					}
				}
			}
		}
	} // loadMapLinks()

	/**
	 * Midpoint of two composites' centres: elements at (0,0) and (100,40), both 29 pixels wide,
	 * give (64,34). Falls back to (100,100) when either composite is null.
	 */
	private Point calculateMiddleLinkAnchorPoint(Composite linkAnchor1, Composite linkAnchor2) {
		if (linkAnchor1 != null && linkAnchor2 != null) {
			int x = ((linkAnchor1.getLocation().x + (linkAnchor1.getSize().x / 2)) + (linkAnchor2.getLocation().x + (linkAnchor2
					.getSize().x / 2))) / 2;
			int y = ((linkAnchor1.getLocation().y + (linkAnchor1.getSize().y / 2)) + (linkAnchor2.getLocation().y + (linkAnchor2
					.getSize().y / 2))) / 2;
			Point middlePoint = new Point(x, y);
			return middlePoint;
		} else {
			Point middlePoint = new Point(100, 100);
			return middlePoint;
		}
	}

	/**
	 * Creates a 6x6 magenta anchor centred on linkPoint, draggable within the map, with a menu
	 * built on demand. transferPosition says whether linkPoint is a canvas point to transform
	 * before storing it in "location" or an already stored position to keep as it is. Returns null
	 * for a null point.
	 */
	private Composite addLinkAnchor(Point linkPoint, boolean transferPosition) {
		if (linkPoint != null) {
			final Composite linkAnchor = new Composite(mapImageCanvas, SWT.NONE);
			linkAnchor.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_MAGENTA));
			linkAnchor.setData("bgcolor", "magenta");
			linkAnchor.setSize(6, 6);
			linkAnchor.setLocation(linkPoint.x - 3, linkPoint.y - 3);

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
					if (al.nmpClientMode)
						doIt = ClientLoginManager.getInstance()
								.getDeviceListEditRights()
								&& !DevicesList.getDevicesListInstance().isDeviceListLocked();

					// Shift, with or without the button, belongs to link mode, so drags and menus
					// are ignored then.
					if (!(event.stateMask == (SWT.BUTTON1 | SWT.SHIFT)) && !(event.stateMask == SWT.SHIFT)) {

						if (doIt) {
							switch (event.type) {
								case SWT.MouseDown :
									// The press point inside the anchor is kept and subtracted
									// later, so the anchor does not jump under the cursor.
									offset[0] = new Point(event.x, event.y);
									break;
								case SWT.MouseUp :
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
										// The new top-left is the cursor in canvas coordinates
										// minus the press offset.
										Point ptNew = new Point(GuiDisplay.getDisplayInstance().getCursorLocation().x
												- mapImageCanvas.toDisplay(0, 0).x - pt.x, GuiDisplay.getDisplayInstance()
												.getCursorLocation().y
												- mapImageCanvas.toDisplay(0, 0).y - pt.y);
										Point ptNewTemp = mapImageCanvas.getMapStartPoint();
										Point ptMapSize = mapImageCanvas.getMapSize();
										boolean relocate = false;
										// The map rectangle is shrunk by the anchor's size, so the
										// whole anchor stays inside the map.
										Rectangle mapRect = new Rectangle(ptNewTemp.x, ptNewTemp.y, ptMapSize.x
												- linkAnchor.getSize().x, ptMapSize.y - linkAnchor.getSize().y);
										if (mapRect.contains(ptNew))
											relocate = true;
										else
											relocate = false;
										if (relocate) {
											linkAnchor.setLocation(ptNew);
											// The stored location is the top-left; the model
											// anchor gets the centre, 3 pixels further in.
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
						// The menu is rebuilt on every right-click, so enabled states and radio
						// selections are current.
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

	/**
	 * Inserts a new anchor after linkElement, halfway to the next point of the link: the next
	 * anchor, or the link's end element when linkElement is the last anchor. With anchors [a0,
	 * a1], a click on a1 puts the new anchor between a1 and the end, at index 2.
	 */
	private void addLinkAnchor(Composite linkElement) {
		if (linkElement != null) {
			MapLink mapLink = (MapLink) linkElement.getData("link");
			ArrayList<MapLinkAnchor> temp = mapLink.getAnchorsList();
			int elementIndex = temp.indexOf(linkElement.getData("anchor"));
			Composite neighbourLinkElement = null;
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
				selectedTreeNode.addMapLinkAnchor((MapLink) linkElement.getData("link"), linkAnchorObject,
						elementIndex + 1);
				additionalLinkAnchor.setData("anchor", linkAnchorObject);
				mapImageCanvas.redraw();
			}
		}
	}

	/**
	 * Adds an anchor next to an element at one end of a link. With no anchors, one is made midway
	 * between start and remote; otherwise, when start is the link's start the anchor goes at index
	 * 0 between it and the first anchor, and when it is the link's end the last-anchor case of
	 * addLinkAnchor(Composite) is used. start and remote must each be a TreeNode or an
	 * OffMapConnection.
	 */
	public void addLinkAnchor(MapLink mapLink, Object start, Object remote) {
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
				// Here the new list is set straight on the link instead of going through the node.
				mapLink.setAnchorsList(anchorList);
				linkAnchorObject.setAnchorComposite(additionalLinkAnchor);
				additionalLinkAnchor.setData("anchor", linkAnchorObject);
				mapImageCanvas.redraw();
			}
		} else { // nowy-link-na-kocu
			if (mapLink.getStart().equals(start)) {
				Composite additionalLinkAnchor = addLinkAnchor(calculateMiddleLinkAnchorPoint(
						start instanceof TreeNode ? ((TreeNode) start).getMapComposite() : ((OffMapConnection) start)
								.getOffMapConnectionComposite(), (mapLink.getAnchorsList().get(0))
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
				addLinkAnchor((mapLink.getAnchorsList().get(mapLink.getAnchorsList().size() - 1))
						.getAnchorComposite());
			}
		}
	} // addLinkAnchor

	/**
	 * Removes a whole link: every anchor composite is disposed, then the node drops the link and
	 * the canvas repaints.
	 */
	private void deleteLink(Composite linkElement) {
		MapLink link = (MapLink) linkElement.getData("link");
		ArrayList<MapLinkAnchor> anchors = link.getAnchorsList();
		for (int j = 0; j < anchors.size(); j++) {
			if (anchors.get(j).getAnchorComposite() != null
					&& !anchors.get(j).getAnchorComposite().isDisposed()) {
				anchors.get(j).getAnchorComposite().dispose();
			}
		}
		selectedTreeNode.deleteMapLink(link);
		mapImageCanvas.redraw();
	}

	/**
	 * Removes one anchor from the link model and from the canvas.
	 */
	private void deleteLinkAnchor(Composite linkElement) {
		selectedTreeNode.deleteMapLinkAnchor((MapLink) linkElement.getData("link"),
				(MapLinkAnchor) linkElement.getData("anchor"));
		linkElement.dispose();
		mapImageCanvas.redraw();
	}

	/**
	 * Removes every anchor of a link; with its list set to null the link is drawn as a straight
	 * line between its ends.
	 */
	private void deleteAllLinkAnchors(Composite linkElement) {
		MapLink mapLink = (MapLink) linkElement.getData("link");
		ArrayList<MapLinkAnchor> temp = ((MapLink) linkElement.getData("link")).getAnchorsList();
		if (temp != null) {
			for (Iterator<MapLinkAnchor> it = temp.iterator(); it.hasNext();) {
				Composite c = (it.next()).getAnchorComposite();
				if (c != null && !c.isDisposed())
					c.dispose();
			}

			mapLink.setAnchorsList(null);

			mapImageCanvas.redraw();
		}
	}
	/**
	 * Icons for off-map elements, chosen by whether a remote off-map connection is set.
	 */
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
		// -1 means the composite is gone or has no link with an anchor list.
		int anchorsCount = -1;
		if (linkElement != null && !linkElement.isDisposed() && linkElement.getData("link") != null && linkElement.getData("link") instanceof MapLink && ((MapLink) linkElement.getData("link")).getAnchorsList() != null) {
			anchorsCount = ((MapLink) linkElement.getData("link")).getAnchorsList().size();
		}
		return anchorsCount;
	}
	
	/**
	 * Builds the anchor's context menu from scratch: delete link, delete anchor, delete all
	 * anchors, add anchor, colour, width and style submenus, port assignment and link parameters.
	 * Edit entries follow the client-mode rule of edit rights and an unlocked list, and the old
	 * menu is disposed first so menus do not pile up.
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
		// Colour choices are SWT system colour constants, stored on the link and passed to
		// getSystemColor when painting; the radio item matching the link's colour starts selected.
		final int [] colors = { SWT.COLOR_BLACK, SWT.COLOR_WHITE, SWT.COLOR_GREEN, SWT.COLOR_DARK_GREEN, SWT.COLOR_BLUE, SWT.COLOR_DARK_BLUE, SWT.COLOR_CYAN, SWT.COLOR_DARK_CYAN, SWT.COLOR_GRAY, SWT.COLOR_DARK_GRAY, SWT.COLOR_YELLOW, SWT.COLOR_DARK_YELLOW, SWT.COLOR_MAGENTA, SWT.COLOR_DARK_MAGENTA};
		String[] names = { al.bundle.getString("black"), al.bundle.getString("white"), al.bundle.getString("green"), al.bundle.getString("dark_green"), al.bundle.getString("blue"), al.bundle.getString("dark_blue"), al.bundle.getString("cyan"), al.bundle.getString("dark_cyan"), al.bundle.getString("gray"), al.bundle.getString("dark_gray"), al.bundle.getString("yellow"), al.bundle.getString("dark_yellow"), al.bundle.getString("magenta"), al.bundle.getString("dark_magenta") };
		for (int i = 0; i < colors.length; i++) {
			// captured copies the loop index for the listener, which needs a final value.
			final int captured = i;
			MenuItem colorMenuItem = new MenuItem(linkColorMenu, SWT.RADIO);
			colorMenuItem.setText(names[i]);
			final MapLink link = (MapLink) linkAnchor.getData("link");
				if (link != null) {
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
		// Line widths of 1 to 6 pixels, stored on the link and used by setLineWidth.
		final int [] sizes = { 1, 2, 3, 4, 5, 6 };
		for (int i = 0; i < sizes.length; i++) {
			final int captured = i;
			MenuItem sizeMenuItem = new MenuItem(linkSizeMenu, SWT.RADIO);
			sizeMenuItem.setText(sizes[i] + "");
			final MapLink link = (MapLink) linkAnchor.getData("link");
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
		// Styles are SWT line style constants that GC.setLineStyle uses directly.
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
				// The port window edits the link's port connections, which feed the port labels
				// and tooltips.
				PortToPortLinkConnectionWindow c = new PortToPortLinkConnectionWindow();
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
	 * Last colour choice: SWT.IMAGE_GRAY after graying, -1 after colour; it decides whether
	 * showing the background again restores gray or colour.
	 */
	private int lastStyle = -1;
	// 8: background image visible, 262144: background image hidden by a white fill
	private int isBackground = 8;
	
	
	
	/**
	 * Takes ownership of mapBackground: both old images are disposed, a copy becomes the current
	 * image, and the argument itself is disposed. Passing null leaves no background at all.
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
	 * Applies one background style and stores it on the node: SWT.IMAGE_GRAY and -1 are the colour
	 * setting, 262144 and 8 the visibility setting. Gray and hide derive the current image from
	 * the kept original, creating it from the current image on first use; show and colour rebuild
	 * the current image from the original and drop the original when no longer needed.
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
				// Graying a hidden background only records lastStyle; the gray image is made when
				// the background is shown again.
				if (isBackground == 8) {
					if (mapBackgroundImage_orginal == null) mapBackgroundImage_orginal = new Image(GuiDisplay.getDisplayInstance(), mapBackgroundImage_current, SWT.IMAGE_COPY);
					mapBackgroundImage_current.dispose();
					mapBackgroundImage_current = new Image(GuiDisplay.getDisplayInstance(), mapBackgroundImage_orginal, style);
				}
				lastStyle = SWT.IMAGE_GRAY;
			} 
			// white overlay
			else if (style == 262144) {
				// Hiding keeps the original and replaces the current image by a white one of the
				// same size.
				if (mapBackgroundImage_orginal == null) mapBackgroundImage_orginal = new Image(GuiDisplay.getDisplayInstance(), mapBackgroundImage_current, SWT.IMAGE_COPY);
				mapBackgroundImage_current.dispose();
				mapBackgroundImage_current = null;
				mapBackgroundImage_current = new Image(GuiDisplay.getDisplayInstance(), mapBackgroundImage_orginal.getBounds().width, mapBackgroundImage_orginal.getBounds().height);
				GC gc = new GC(mapBackgroundImage_current);
				gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_WHITE));
				gc.fillRectangle(0, 0, mapBackgroundImage_orginal.getBounds().width, mapBackgroundImage_orginal.getBounds().height);
				gc.dispose();
				isBackground = 262144;
			}
			// show image again
			else if (style == 8) {
				// Showing rebuilds from the original, in gray if the last colour choice was gray;
				// in that case the original is kept so colour can be restored later.
				if (mapBackgroundImage_orginal != null) {
					if (mapBackgroundImage_current != null && !mapBackgroundImage_current.isDisposed()) {
						mapBackgroundImage_current.dispose();
						mapBackgroundImage_current = null;
					}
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
				// Choosing colour while hidden only records lastStyle; the colour image is rebuilt
				// when the background is shown.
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
		
		// Dropping the screen image makes the canvas rebuild its drawing from the new background.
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
    	// Creates the element for an off-map connection: a gray composite with a 25x25 canvas 2
    	// pixels in, a centred label 5 pixels below and the linked or unlinked icon. The composite
    	// and the connection point at each other. Its listener forwards Shift events for link
    	// drawing, moves the element within the map, opens a menu and jumps to the remote map on
    	// double-click.
    	devComposite.setEnabled(true);
    	final Canvas devBt = new Canvas(devComposite, SWT.NONE);
        devBt.setSize(25, 25);
    	devBt.setLocation(2, 2);
    	devComposite.pack();
    	// Two extra pixels give the same 2-pixel gray border on the right and bottom as on the
    	// left and top.
    	devComposite.setSize(devComposite.getSize().x + 2, devComposite.getSize().y + 2);
    	devComposite.setLocation(canvasLocation);

        // label
        final Label infoLabel = new Label(mapImageCanvas, SWT.CENTER | SWT.BORDER);
        infoLabel.setBackground(mapImageCanvas.getDisplay().getSystemColor(SWT.COLOR_WHITE));
        infoLabel.setData("bgcolor", "white");
        infoLabel.setData("fgcolor", "black");

        // insert objects to canvas
        devComposite.setData("offMap", offMapConnection);
        offMapConnection.setOffMapConnectionComposite(devComposite);
        // "location" holds the stored map position, which createMapImage and background rescaling
        // read.
        devComposite.setData("location", offMapConnection.getPosition());
        
        // label and tooltip
        infoLabel.setText((offMapConnection.getName() != null) ? (offMapConnection.getName()) : "OffMapConnection");
        devBt.setToolTipText((offMapConnection.getDescription() != null) ? (offMapConnection.getDescription()) : "");
        
        // composite settings
        devComposite.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GRAY));
        devComposite.setData("bgcolor", "gray");
        // The linked icon shows when a remote off-map connection is set.
        setElementImageIcon(devComposite, (offMapConnection.getRemoteOffMapConnection() != null) ? (offMapLinkedIcon) : (offMapNotLinkedIcon));
        

        // set label location
        infoLabel.pack();
        infoLabel.setLocation((devComposite.getLocation().x + (devComposite.getSize().x / 2)) - (infoLabel.getSize().x / 2), devComposite.getLocation().y + devComposite.getSize().y + 5);
        devComposite.setData("label", infoLabel);
        
        // drag state shared with the listener
        final Cursor[] cursorHolder = new Cursor[1];
        final Point[] offset = new Point[1];
       
        
	    //-----------------------------------------------------------------------------------
	    //mouse listener
	    //-----------------------------------------------------------------------------------
	    Listener listenerDrag = new Listener() {
	      @Override
	      public void handleEvent(Event event) {
	    		
	    		boolean doIt = (al.nmpClientMode) ? ((ClientLoginManager.getInstance().getDeviceListEditRights()) && (!DevicesList.getDevicesListInstance().isDeviceListLocked())) : (true);
	    		
	    		if (devComposite == null || devComposite.isDisposed()) return;
	    		
	    		// SHIFT key down - forward to map
	    		if (doIt && event.type == SWT.KeyDown && event.keyCode == SWT.SHIFT) {
	    			// Shift key events go to the canvas listener, which runs link mode for the
	    			// whole map.
	    			mapImageCanvas.notifyListeners(SWT.KeyDown, event);
	    		}
	    		
	    		// SHIFT + mouse down - forward to map with this composite
	    		if ((event.type == SWT.MouseDown) && (event.stateMask == SWT.SHIFT)) {
	    			// A Shift click is forwarded with this element's composite in event.data,
	    			// which the canvas uses as a link end.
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
					// Raised to the top, with its label, so an element dragged over others stays
					// visible.
					devComposite.moveAbove(null);
					
					// move label above
					if (devComposite.getData("label") != null) {
						((Label)devComposite.getData("label")).moveAbove(null);
					}
				}
				
				// double click jumps to the remote off map connection
    			if ((event.stateMask != (SWT.BUTTON1 | SWT.SHIFT)) && (event.stateMask != SWT.SHIFT)) {
	    			// Double-click selects the remote map in the tree and animates the remote
	    			// off-map element when it exists on screen.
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
	            case SWT.MouseDown:
	              // store cursor position
	              offset[0] = new Point(event.x, event.y);
	              break;
	              
	            case SWT.MouseUp:
	              offset[0] = null;
	              devBt.setCursor(null);
	              if ((cursorHolder[0] != null) && (!cursorHolder[0].isDisposed())) {
	                cursorHolder[0].dispose();
	                cursorHolder[0] = null;
	              }
	              break;
	              
	            case SWT.MouseMove:
	              if (offset[0] != null) {
	                Point pt = offset[0];
	                // Same move rule as anchors: the cursor in canvas coordinates minus the press
	                // offset, accepted only when the whole element stays inside the map.
	                Point ptNew = new Point((GuiDisplay.getDisplayInstance().getCursorLocation().x - mapImageCanvas.toDisplay(0, 0).x) - pt.x, (GuiDisplay.getDisplayInstance().getCursorLocation().y - mapImageCanvas.toDisplay(0, 0).y) - pt.y);
	                
	                Point ptNewTemp = mapImageCanvas.getMapStartPoint();
	                Point ptMapSize = mapImageCanvas.getMapSize();
	               
	                if (new Rectangle(ptNewTemp.x, ptNewTemp.y, ptMapSize.x - devComposite.getSize().x, ptMapSize.y - devComposite.getSize().y).contains(ptNew)) {
	                  devComposite.setLocation(ptNew);
	                  
	                  // arrange label location
	                  if (devComposite.getData("label") != null) {
		                  Label infoLabel = ((Label)devComposite.getData("label"));
		                  infoLabel.setLocation((devComposite.getLocation().x + (devComposite.getSize().x / 2)) - (infoLabel.getSize().x / 2), devComposite.getLocation().y + devComposite.getSize().y + 5);
	                  }
	                  
	                  devComposite.setData("location", mapImageCanvas.transformLocation(ptNew));
	                  if (devComposite.getData("offMap") != null) {
		                  ((OffMapConnection)devComposite.getData("offMap")).setPosition(((Point)devComposite.getData("location")));
	                  }
	                  
	                  // redraw link lines
	                  if (selectedTreeNode.getMapLinks() != null) {
		                  
		                  // The canvas repaints only when a link touches this element, since
		                  // nothing else drawn depends on its position.
		                  boolean test = false;
		                  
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
	              cursorHolder[0] = new Cursor(GuiDisplay.getDisplayInstance(), SWT.CURSOR_HAND);
	              devBt.setCursor(cursorHolder[0]);
	              break;
	            }
            }
	      }
	    };
	    // Listeners sit on the inner canvas, which receives the mouse events over the element.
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
	private static Image mapIcon;
	private static Image mapIconGray;
	private static Image deviceIcon;
	private static Image deviceRmIcon;
	
	
	/**
	 * Removes an off-map element and everything tied to it: links on this map that end at it with
	 * their anchors, the links registered on the connection, the remote connection, the label and
	 * composite, and finally the connection record on the node.
	 */
	private void deleteOffMapConnectionElement(final OffMapConnection offMapConnection) {
		Composite devComposite = offMapConnection.getOffMapConnectionComposite();
		// delete links
		HashMap<Object[], MapLink> links = selectedTreeNode.getMapLinks();
		if (links != null) {
			for (Object key : links.keySet().toArray()) {
				Object[] start_end = (Object[]) key;
				if (devComposite != null) {
					if (start_end[0].equals(offMapConnection) || start_end[1].equals(offMapConnection)) {
						MapLink mapLink = links.get(key);
						// delete all anchor elements
						if ( mapLink.getAnchorsList() != null ) {
							for ( int anchorIndex=0;anchorIndex<mapLink.getAnchorsList().size();anchorIndex++ ) {
								if ( mapLink.getAnchorsList().get(anchorIndex).getAnchorComposite() != null &&
										!mapLink.getAnchorsList().get(anchorIndex).getAnchorComposite().isDisposed() ) {
									mapLink.getAnchorsList().get(anchorIndex).getAnchorComposite().dispose();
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
	
	/**
	 * Rebuilds the off-map element's menu each time it opens: delete, add link anchor, edit
	 * parameters and link to another off-map connection.
	 */
	private void setOffMapConnectionMenu(final Canvas offMapConnectionCanvas) {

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
		offMapMenuItem.setEnabled(al.nmpClientMode?ClientLoginManager.getInstance().getDeviceListEditRights() && !DevicesList.getDevicesListInstance().isDeviceListLocked():true);

		new MenuItem(offMapConnectionMenu, SWT.SEPARATOR);
		
		MenuItem menuItem = new MenuItem(offMapConnectionMenu, SWT.PUSH);
		menuItem.setText("Add link anchor");
		menuItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				try {
					// Adds an anchor to the first link of this connection that starts or ends at
					// it; any exception, such as having no link, is silently ignored.
					OffMapConnection offMap = (OffMapConnection)offMapConnectionCanvas.getParent().getData("offMap");
					ArrayList<MapLink> links = offMap.getConnectedLinks(selectedTreeNode);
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

	/**
	 * Creates the element for a child node and returns its composite, or null in client mode when
	 * the node is hidden in the tree. Devices and stack units get a device icon and an address
	 * plus name label; other nodes get a green composite, a map icon, and a gray "[NO ACCESS]"
	 * label when access is denied. A listener on the inner canvas handles forwarding, moving,
	 * menus, tooltips and double-click navigation.
	 */
	private Composite addMapElement(final TreeNode treeNode, Point canvasLocation) {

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
		devComposite.setSize(devComposite.getSize().x + 2, devComposite.getSize().y +2);
		devComposite.setLocation(canvasLocation);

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
					// Stack units show their unit id, other devices their address, above the
					// device name.
					String devieceId = treeNode.isStackUnitDevice()?treeNode.getStackUnitStringId():devObj.getDeviceAddress();
					infoLabel.setText(devieceId + '\n' + devObj.getDeviceName());

					// The alternate icon is used when the "M" data frame has RIM1 and RIC1 both
					// "1", or RIM2 and RIC2 both "1".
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
		infoLabel.setLocation(devComposite.getLocation().x+devComposite.getSize().x/2 -infoLabel.getSize().x/2, 
				devComposite.getLocation().y+devComposite.getSize().y + 5);

		devComposite.setData("label",infoLabel);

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
					// Mouse enter raises the element and its label and rebuilds the tooltip, so
					// link data is current when it appears.
					if(event.type == SWT.MouseEnter)
					{
						devComposite.moveAbove(null);
						if(devComposite.getData("label") != null) {
							((Label)devComposite.getData("label")).moveAbove(null);
						}
						
						setMapElementToolTipText(treeNode, devComposite, devBt);
					}
					// Double-click selects the node in the device tree and, for devices, switches
					// to the data tab.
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
					// Dragging needs edit rights and is refused for nodes the user cannot access.
					if (doIt && event.stateMask != (SWT.BUTTON1 | SWT.SHIFT) && event.stateMask != SWT.SHIFT && !devComposite.isDisposed() && 
							devComposite.getData("treeNode") != null && 
							((TreeNode)devComposite.getData("treeNode")).getAccessMode() != AclView.ACCESS_MODE_NO_ACCESS) {
						switch (event.type) {

						case SWT.MouseDown:
							offset[0] = new Point(event.x,event.y);
							break;

						case SWT.DragDetect:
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
								// The new top-left is the cursor in canvas coordinates minus the
								// press point inside the element.
								Point ptNew = new Point(
										GuiDisplay.getDisplayInstance().getCursorLocation().x-mapImageCanvas.toDisplay(0,0).x -pt.x,
										GuiDisplay.getDisplayInstance().getCursorLocation().y-mapImageCanvas.toDisplay(0,0).y -pt.y);

								Point ptNewTemp = mapImageCanvas.getMapStartPoint();
								Point ptMapSize = mapImageCanvas.getMapSize();

								Rectangle mapRect = new Rectangle(ptNewTemp.x,ptNewTemp.y,ptMapSize.x-devComposite.getSize().x,ptMapSize.y-devComposite.getSize().y);

								if(mapRect.contains(ptNew)) {
									devComposite.setLocation(ptNew);
									if(devComposite.getData("label") != null) {
										Label infoLabel = (Label)devComposite.getData("label");
										infoLabel.setLocation(devComposite.getLocation().x+devComposite.getSize().x/2 -infoLabel.getSize().x/2, 
												devComposite.getLocation().y+devComposite.getSize().y + 5);
									}
									devComposite.setData("location", mapImageCanvas.transformLocation(ptNew));
									if(devComposite.getData("treeNode") != null) {
										((TreeNode)devComposite.getData("treeNode")).setMapElementLocation((Point)devComposite.getData("location"));
									}
									// Repaint only when a link touches this node.
									if(selectedTreeNode.getMapLinks() != null) {
										boolean test = false;
										for(Object keyLinkObject : selectedTreeNode.getMapLinks().keySet().toArray()) {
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
		devBt.addListener(SWT.MouseDoubleClick, listenerDrag);
		devBt.addListener(SWT.MouseDown, listenerDrag);
		devBt.addListener(SWT.MouseUp, listenerDrag);
		devBt.addListener(SWT.MouseMove, listenerDrag);
		devBt.addListener(SWT.MouseEnter, listenerDrag);

		devBt.addListener(SWT.KeyDown, listenerDrag);
		devBt.addListener(SWT.KeyUp, listenerDrag);
		devBt.addListener(SWT.MenuDetect, listenerDrag);


		// Disposing the element stops its marker animation thread, if one is stored under
		// "marker".
		devComposite.addDisposeListener(new DisposeListener() {

			@Override
			public void widgetDisposed(DisposeEvent e) {
				if(devComposite.getData("marker") != null) {
					((Thread)devComposite.getData("marker")).stop();
				}
			}		
		});

		return devComposite;
	}
	
	// Builds the tooltip header and link tables for a map element and attaches them
	// to its composite and canvas
	private void setMapElementToolTipText( TreeNode treeNode, Composite composite, Canvas canvas ){

		// Select the device object depending on if this is a stack unit element
		// or not
		DeviceObject devObj = treeNode.isStackUnitDevice()?
				treeNode.getStackUnitParentDeviceObject():
					treeNode.getDeviceObject();
		
		// Make sure there is a valid device for this element
		if ( devObj == null ){
			// Without a device object no tooltip is set, so group elements never get one.
			return;
		}

		// Acquire the connected links
		ArrayList< MapLink > mapLinks = treeNode.getConnectedLinks();

		// Setup the header
		List< String > headers = new ArrayList< String >( );
		
		// Add header inherent fields
		headers.add( al.bundle.getString( "info.txt104" ) );
		// The column list is fixed when the tooltip is first created. Each optional column depends
		// on a TM_TOOLTIP_* config key and is on unless that key is set to something other than
		// "1"; the row builder checks the same keys in the same order so cells line up with
		// headers.
		headers.add( al.bundle.getString( "info.txt1000" ) );
		
		// Add header custom fields according to configuration file
		if ( ( al.getApplicationConfigData( ).getOrDefault( "TM_TOOLTIP_DEVICENAME" , "1" ) ).equals( "1" ) ){
			headers.add( al.bundle.getString( "info.txt708" ) );
		}
		if ( ( al.getApplicationConfigData( ).getOrDefault( "TM_TOOLTIP_MODULE" , "1" ) ).equals( "1" ) ){
			headers.add( al.bundle.getString( "info.txt1199" ));
		}
		if ( ( al.getApplicationConfigData( ).getOrDefault( "TM_TOOLTIP_SLOT" , "1" ) ).equals( "1" ) ){
			headers.add( al.bundle.getString( "slot" ) );
		}
		if ( ( al.getApplicationConfigData( ).getOrDefault( "TM_TOOLTIP_PORT" , "1" ) ).equals( "1" ) ){
			headers.add( al.bundle.getString( "info.txt151" ) );
		}
		if ( ( al.getApplicationConfigData( ).getOrDefault( "TM_TOOLTIP_PORTALIAS" , "1" ) ).equals( "1" ) ){
			headers.add( al.bundle.getString( "info.txt712" ) );
		}
		if ( ( al.getApplicationConfigData( ).getOrDefault( "TM_TOOLTIP_TXPOWER" , "1" ) ).equals( "1" ) ){
			headers.add( "TX " + al.bundle.getString( "info.txt110" ));
		}
		if ( ( al.getApplicationConfigData( ).getOrDefault( "TM_TOOLTIP_RXPOWER" , "1" ) ).equals( "1" ) ){
			headers.add( "RX " + al.bundle.getString( "info.txt110" ));
		}
		
		// Add header inherent fields
		headers.add( al.bundle.getString( "info.txt206" ) );
		
		// Setup the link tables and links
		List< List< List< String > > > linkTables = new ArrayList< List< List< String > > >( );

		// For every link present
		for ( MapLink mapLink : mapLinks ){
			
			// Each end resolves to a device object only when it is a device node, or an off-map
			// whose remote side leads to a device, and that device's status is STATUS_OK; stack
			// units use their parent device.
			DeviceObject startDevice 	= null;
			
			// Treat the node differently depending on what it is
			if ( mapLink.getStart( ) instanceof TreeNode ){
				
				if ( mapLink.getStart( ) != null &&( (TreeNode) mapLink.getStart( ) ).isDevice( ) ){
					
					// Select the parent device object depending on if this is a stack unit element
					// or not. Only devices with status 3 are used
					TreeNode tn = (TreeNode) mapLink.getStart( );
					if ( tn.isStackUnitDevice() ){
						TreeNode parent = tn.getStackUnitParentDeviceTreeNode( );
						startDevice = parent.getDeviceObject() != null && parent.getDeviceObject().getDeviceStatus() == DeviceTypeAndStatus.STATUS_OK ? 
								parent.getDeviceObject() : null;
					}
					else{
						startDevice = tn.getDeviceObject() != null && tn.getDeviceObject().getDeviceStatus() == DeviceTypeAndStatus.STATUS_OK ? 
								tn.getDeviceObject() : null;
					}
				}
			}
			else if ( mapLink.getStart( ) instanceof OffMapConnection ){
				if ( mapLink.getStart( ) != null 
						&& ( (OffMapConnection) mapLink.getStart( ) ).getRemoteOffMapParentTreeNode( ) != null 
						&& ( (OffMapConnection) mapLink.getStart( ) ).getRemoteOffMapParentTreeNode( ).getOffMapLinkedDevice( ( (OffMapConnection) mapLink.getStart( ) ).getRemoteOffMapConnection( ) ) != null
						&& ( (OffMapConnection) mapLink.getStart( ) ).getRemoteOffMapParentTreeNode( ).getOffMapLinkedDevice( ( (OffMapConnection) mapLink.getStart( ) ).getRemoteOffMapConnection( ) ).isDevice( ) ){
					
					TreeNode tn = ( (OffMapConnection) mapLink.getStart( ) ).getRemoteOffMapParentTreeNode( ).getOffMapLinkedDevice( ( (OffMapConnection) mapLink.getStart( ) ).getRemoteOffMapConnection( ) );

					// Select the parent device object depending on if this is a stack unit element
					// or not. Only devices with status 3 are used
					if ( tn.isStackUnitDevice() ){
						TreeNode parent = tn.getStackUnitParentDeviceTreeNode( );
						startDevice = parent.getDeviceObject() != null && parent.getDeviceObject().getDeviceStatus() == DeviceTypeAndStatus.STATUS_OK ? 
								parent.getDeviceObject() : null;
					}
					else{
						startDevice = tn.getDeviceObject() != null && tn.getDeviceObject().getDeviceStatus() == DeviceTypeAndStatus.STATUS_OK ? 
								tn.getDeviceObject() : null;
					}
				}
			}
			
			DeviceObject endDevice 		= null;
			
			// Treat the node differently depending on what it is
			if ( mapLink.getEnd( ) instanceof TreeNode ){
				
				if ( mapLink.getEnd( ) != null &&( (TreeNode) mapLink.getEnd( ) ).isDevice( ) ){

					// Select the parent device object depending on if this is a stack unit element
					// or not. Only devices with status 3 are used
					TreeNode tn = (TreeNode) mapLink.getEnd( );
					if ( tn.isStackUnitDevice() ){
						TreeNode parent = tn.getStackUnitParentDeviceTreeNode( );
						endDevice = parent.getDeviceObject() != null && parent.getDeviceObject().getDeviceStatus() == DeviceTypeAndStatus.STATUS_OK ? 
								parent.getDeviceObject() : null;
					}
					else{
						endDevice = tn.getDeviceObject() != null && tn.getDeviceObject().getDeviceStatus() == DeviceTypeAndStatus.STATUS_OK ? 
								tn.getDeviceObject() : null;
					}
				}
			}
			else if ( mapLink.getEnd( ) instanceof OffMapConnection ){
				
				if ( mapLink.getEnd( ) != null 
						&& ( (OffMapConnection) mapLink.getEnd( ) ).getRemoteOffMapParentTreeNode( ) != null 
						&& ( (OffMapConnection) mapLink.getEnd( ) ).getRemoteOffMapParentTreeNode( ).getOffMapLinkedDevice( ( (OffMapConnection) mapLink.getEnd( ) ).getRemoteOffMapConnection( ) ) != null
						&& ( (OffMapConnection) mapLink.getEnd( ) ).getRemoteOffMapParentTreeNode( ).getOffMapLinkedDevice( ( (OffMapConnection) mapLink.getEnd( ) ).getRemoteOffMapConnection( ) ).isDevice( ) ){
					
					TreeNode tn	= ( (OffMapConnection) mapLink.getEnd( ) ).getRemoteOffMapParentTreeNode( ).getOffMapLinkedDevice( ( (OffMapConnection) mapLink.getEnd( ) ).getRemoteOffMapConnection( ) );

					// Select the parent device object depending on if this is a stack unit element
					// or not. Only devices with status 3 are used
					if ( tn.isStackUnitDevice() ){
						TreeNode parent = tn.getStackUnitParentDeviceTreeNode( );
						endDevice = parent.getDeviceObject() != null && parent.getDeviceObject().getDeviceStatus() == DeviceTypeAndStatus.STATUS_OK ? 
								parent.getDeviceObject() : null;
					}
					else{
						endDevice = tn.getDeviceObject() != null && tn.getDeviceObject().getDeviceStatus() == DeviceTypeAndStatus.STATUS_OK ? 
								tn.getDeviceObject() : null;
					}
				}
			}

			// Only if neither device is null we proceed
			if ( startDevice != null && endDevice != null ){
			
				// For every port connection pair of devices
				List< List< String > > rows = new ArrayList< List <String> >( );
				// Each port connection yields a start row and an end row in this link's table.
				for ( int x = 0; x < mapLink.getPortConnectionsNumber( ); x++ ){
					
					// Acquire the port connections
					HashMap< Integer[], String > spc = mapLink.getStartPortConnection( x );
					HashMap< Integer[], String > epc = mapLink.getEndPortConnection( x );

					// Only single port connections on both sides are shown
					if ( spc.size( ) == 1 && epc.size( ) == 1 ){
							
						// Tuple of start/end ports
						Integer[] portStart = spc.keySet( ).iterator( ).next( );
						// Index 0 of a port key is the slot and index 1 the port; keys of any
						// length other than 2 or 4 skip the connection.
						Integer[] portEnd 	= epc.keySet( ).iterator( ).next( );
						
						// Check that we have a valid port
						if ( portStart == null || ( portStart.length != 2 && portStart.length != 4 )
								|| portEnd == null || ( portEnd.length != 2 && portEnd.length != 4 ) ){
							// Escape this reiteration and go to the next one
							continue;							
						}

						String sDeviceIp 	= startDevice.getDeviceAddress();
						String sDeviceName	= startDevice.getDeviceName();
						String sModule 		= "";
						// Slot and port are shown one-based: key {1,3} shows slot 2 and port 4.
						String sSlot 		= "" + ( portStart[ 0 ] + 1 );
						String sPort 		= "" + ( portStart[ 1 ] + 1 );
						String sAlias 		= "";
						String sRxPower		= "";
						String sTxPower 	= "";
						// The state comes from the link's blink flag, the same flag that makes the
						// timer flash the link.
						String sState 		= mapLink.getBlinkIndicator() ? "ERROR" :  "OK";
		
						
						String eDeviceIp 	= endDevice.getDeviceAddress();
						String eDeviceName	= endDevice.getDeviceName();
						String eModule 		= "";
						String eSlot 		= "" + ( portEnd[ 0 ] + 1 );
						String ePort 		= "" + ( portEnd[ 1 ] + 1 );
						String eAlias 		= "";
						String eRxPower		= "";
						String eTxPower 	= "";
						String eState 		= mapLink.getBlinkIndicator() ? "ERROR" :  "OK";
		
						
						// Acquire the xpaths to get the remaining informations
						if ( startDevice.getDeviceType( ) == DeviceTypeAndStatus.LMMP_DEVICE 
								&& startDevice.checkDeviceUdpDataFrame( "Y" ) ){
							
							// For this device type the status lists are indexed by slot*4+port:
							// slot 2, port 1 reads entry 9.
							sModule = XmlHandler.getXmlHandlerInstance( ).getValueIndexed_stax( 
									startDevice, "msp1000_status", 
									XmlHandler.xpath_status_msp1000_port_status_module, 
									portStart[ 0 ] * 4 + portStart[ 1 ] );

							sAlias = XmlHandler.getXmlHandlerInstance( ).getValueIndexed_stax( 
									startDevice, "msp1000_status",
									XmlHandler.xpath_status_msp1000_port_status_alias,
									portStart[ 0 ] * 4 + portStart[ 1 ] );


							sRxPower = XmlHandler.getXmlHandlerInstance( ).getValueIndexed_stax( 
									startDevice, "sfp_status", 
									XmlHandler.xpath_status_sfp_information_rx_power,
									portStart[ 0 ] * 4 + portStart[ 1 ] );
	
							sTxPower = XmlHandler.getXmlHandlerInstance( ).getValueIndexed_stax( 
									startDevice, "sfp_status", 
									XmlHandler.xpath_status_sfp_information_tx_power,
									portStart[ 0 ] * 4 + portStart[ 1 ] );
						}
	
						if ( endDevice.getDeviceType( ) == DeviceTypeAndStatus.LMMP_DEVICE 
								&& endDevice.checkDeviceUdpDataFrame( "Y" ) ){
							
							eModule = XmlHandler.getXmlHandlerInstance( ).getValueIndexed_stax( 
									endDevice, "msp1000_status", 
									XmlHandler.xpath_status_msp1000_port_status_module, 
									 portEnd[ 0 ] * 4 + portEnd[ 1 ] );

							eAlias = XmlHandler.getXmlHandlerInstance( ).getValueIndexed_stax( 
									endDevice, "msp1000_status",
									XmlHandler.xpath_status_msp1000_port_status_alias,
									portEnd[ 0 ] * 4 + portEnd[ 1 ] );

	
							eRxPower = XmlHandler.getXmlHandlerInstance( ).getValueIndexed_stax( 
									endDevice, "sfp_status", 
									XmlHandler.xpath_status_sfp_information_rx_power,
									portEnd[ 0 ] * 4 + portEnd[ 1 ] );
	
							eTxPower = XmlHandler.getXmlHandlerInstance( ).getValueIndexed_stax( 
									endDevice, "sfp_status", 
									XmlHandler.xpath_status_sfp_information_tx_power,
									portEnd[ 0 ] * 4 + portEnd[ 1 ] );
						}
						
						
	
						// Type 110 replaces the module text, takes the port name from XmlHandler
						// and the alias from port config. Its SFP list is matched by a one-bit
						// mask string: port index 3 looks for "8", and the list position found
						// indexes the power values.
						if ( startDevice.getDeviceType () == 110 ){
							sModule 		= "G6 Switch";
							sPort			= XmlHandler.getXmlHandlerInstance( ).getPortIndex( startDevice , portStart[ 1 ] + "" );
							sAlias			= XmlHandler.getXmlHandlerInstance( ).getValueIndexed_stax( 
									startDevice, "port_config", 
									XmlHandler.xpath_config_port_config_alias,
									portStart[ 1 ] );
	
							String pMask 	= "" + (int) Math.pow( 2, portStart[ 1 ]  );
							ArrayList<String> ports = XmlHandler.getXmlHandlerInstance( ).getValueList_stax( 
									startDevice, "sfp_status", 
									XmlHandler.xpath_status_sfp_information_port );
	
							int valIdx = ports.indexOf( pMask );
							if ( valIdx != -1 ){
								sRxPower 	= XmlHandler.getXmlHandlerInstance( ).getValueIndexed_stax( 
										startDevice, "sfp_status", 
										XmlHandler.xpath_status_sfp_information_rx_power,
										valIdx );
								
								sTxPower 	= XmlHandler.getXmlHandlerInstance( ).getValueIndexed_stax( 
										startDevice, "sfp_status", 
										XmlHandler.xpath_status_sfp_information_tx_power,
										valIdx );
							}					
						}
	
						if ( endDevice.getDeviceType () == 110 ){
							eModule 		= "G6 Switch";
							ePort			= XmlHandler.getXmlHandlerInstance( ).getPortIndex( endDevice , portEnd[ 1 ] + "" );
							eAlias			= XmlHandler.getXmlHandlerInstance( ).getValueIndexed_stax( 
									endDevice, "port_config", 
									XmlHandler.xpath_config_port_config_alias,
									portEnd[ 1 ] );
							String pMask 	= "" + (int) Math.pow( 2, portEnd[ 1 ]  );
							ArrayList<String> ports = XmlHandler.getXmlHandlerInstance( ).getValueList_stax( 
									endDevice, "sfp_status", 
									XmlHandler.xpath_status_sfp_information_port );
	
							int valIdx = ports.indexOf( pMask );
							if ( valIdx != -1 ){
								eRxPower 	= XmlHandler.getXmlHandlerInstance( ).getValueIndexed_stax( 
										endDevice, "sfp_status", 
										XmlHandler.xpath_status_sfp_information_rx_power,
										valIdx );
								
								eTxPower 	= XmlHandler.getXmlHandlerInstance( ).getValueIndexed_stax( 
										endDevice, "sfp_status", 
										XmlHandler.xpath_status_sfp_information_tx_power,
										valIdx );
							}					
						}
	
						
						// Create the rows with information
						ArrayList< String > startRow = new ArrayList< String >( );
						// Cells are added in header order, with "-" for an empty alias or power
						// value.
						startRow.add( al.bundle.getString( "start" ) );
						startRow.add( sDeviceIp );

						if ( ( al.getApplicationConfigData( ).getOrDefault( "TM_TOOLTIP_DEVICENAME" , "1" ) ).equals( "1" ) ){
							startRow.add( sDeviceName );  }
						if ( ( al.getApplicationConfigData( ).getOrDefault( "TM_TOOLTIP_MODULE", "1" ) ).equals( "1" ) ){
							startRow.add( sModule );  }
						if ( ( al.getApplicationConfigData( ).getOrDefault( "TM_TOOLTIP_SLOT" , "1" ) ).equals( "1" ) ){
							startRow.add( sSlot ); }
						if ( ( al.getApplicationConfigData( ).getOrDefault( "TM_TOOLTIP_PORT" , "1" ) ).equals( "1" ) ){
							startRow.add( sPort );	 }
						if ( ( al.getApplicationConfigData( ).getOrDefault( "TM_TOOLTIP_PORTALIAS" , "1" ) ).equals( "1" ) ){
							// Empty values become "-" so the tooltip never shows a blank cell.
							startRow.add( sAlias.equals( "" ) ? "-" : sAlias ); }
						if ( ( al.getApplicationConfigData( ).getOrDefault( "TM_TOOLTIP_TXPOWER" , "1" ) ).equals( "1" ) ){
							startRow.add( sTxPower.equals( "" ) ? "-" : sTxPower ); }
						if ( ( al.getApplicationConfigData( ).getOrDefault( "TM_TOOLTIP_RXPOWER" , "1" ) ).equals( "1" ) ){
							startRow.add( sRxPower.equals( "" ) ? "-" : sRxPower ); }
						
						startRow.add( sState );
						
						ArrayList< String > endRow = new ArrayList< String >( );
						endRow.add( al.bundle.getString( "end" ) );
						endRow.add( eDeviceIp );

						if ( ( al.getApplicationConfigData( ).getOrDefault( "TM_TOOLTIP_DEVICENAME" , "1" ) ).equals( "1" ) ){
							endRow.add( eDeviceName ); }
						if ( ( al.getApplicationConfigData( ).getOrDefault( "TM_TOOLTIP_MODULE" , "1" ) ).equals( "1" ) ){
							endRow.add( eModule  ); }
						if ( ( al.getApplicationConfigData( ).getOrDefault( "TM_TOOLTIP_SLOT" , "1" ) ).equals( "1" ) ){
							endRow.add( eSlot  ); }
						if ( ( al.getApplicationConfigData( ).getOrDefault( "TM_TOOLTIP_PORT" , "1" ) ).equals( "1" ) ){
							endRow.add( ePort  ); }
						if ( ( al.getApplicationConfigData( ).getOrDefault( "TM_TOOLTIP_PORTALIAS" , "1" ) ).equals( "1" ) ){
							endRow.add( eAlias.equals( "" ) ? "-" : eAlias  ); }
						if ( ( al.getApplicationConfigData( ).getOrDefault( "TM_TOOLTIP_TXPOWER" , "1" ) ).equals( "1" ) ){
							endRow.add( eTxPower.equals( "" ) ? "-" : eTxPower  ); }
						if ( ( al.getApplicationConfigData( ).getOrDefault( "TM_TOOLTIP_RXPOWER" , "1" ) ).equals( "1" ) ){
							endRow.add( eRxPower.equals( "" ) ? "-" : eRxPower  ); }
						
						endRow.add( eState );
	
						rows.add( startRow );
						rows.add( endRow );
					}
				}
				linkTables.add( rows );
			}
		}

		// Setup the tooltip
		if ( composite.getData( "CTT" ) != null ){
			// An existing tooltip keeps its headers and only gets new rows; otherwise one is made
			// for both the composite and its canvas, so hovering either shows it.
			CustomTableToolTip toolTip = (CustomTableToolTip) composite.getData( "CTT" );
			toolTip.setData( linkTables );
		}
		else{
			CustomTableToolTip toolTip = new CustomTableToolTip( composite, headers, linkTables );  
			composite.setData( "CTT", toolTip);
		}
		if ( canvas.getData( "CTT" ) != null ){
			CustomTableToolTip toolTip = (CustomTableToolTip) canvas.getData( "CTT" );
			toolTip.setData( linkTables );
		}
		else{
			CustomTableToolTip toolTip = new CustomTableToolTip ( canvas, headers, linkTables );  
			canvas.setData("CTT", toolTip);
		}
	}
	
	/**
	 * Removes a node's element from this map. With onlyFromTopology the user confirms first and
	 * the unallocated window is refreshed afterwards. Links on this map that touch the node are
	 * deleted with their anchors, and an off-map element at either end of such a link is deleted
	 * too. A group node's copied background file is removed before the node's topology data is
	 * cleared.
	 */
	public void deleteMapElement(TreeNode treeNode, boolean onlyFromTopology){
		int response = SWT.YES;
		if(onlyFromTopology) {
			response = MsgBox.displayBox(topologyArea.getShell(), SWT.ICON_QUESTION | SWT.YES | SWT.NO,
					"NMP - " + al.bundle.getString("main.menu.tools.topology"),
					al.bundle.getString("message.deleteFromTopologyWarning"));
		}
		if(response == SWT.YES) {
			Composite devComposite = treeNode.getMapComposite();
			HashMap<Object[], MapLink> links = selectedTreeNode.getMapLinks();
			if(links != null){
				Object[] keySet = links.keySet().toArray();
				for (Object key : keySet) {
					Object[] start_end = (Object[])key;
					if(devComposite != null &&
							(start_end[0].equals(treeNode) ||
							start_end[1].equals(treeNode))){
						MapLink mapLink = links.get(key);
						if(mapLink.getAnchorsList() != null) {
							for (int anchorIndex = 0; anchorIndex < mapLink.getAnchorsList().size(); anchorIndex++) {
								if(mapLink.getAnchorsList().get(anchorIndex).getAnchorComposite() != null &&
								   !mapLink.getAnchorsList().get(anchorIndex).getAnchorComposite().isDisposed()){
									mapLink.getAnchorsList().get(anchorIndex).getAnchorComposite().dispose();
								}
							}
						}
						if(start_end[0] instanceof OffMapConnection){
							deleteOffMapConnectionElement((OffMapConnection) start_end[0]);
						}else if(start_end[1] instanceof OffMapConnection){
							deleteOffMapConnectionElement((OffMapConnection) start_end[1]);
						}
						selectedTreeNode.deleteMapLink(mapLink);
						
					}
				}
			}
			treeNode.removeConnectedLinks();
			if(devComposite != null && devComposite.getData("label") != null && !((Label) devComposite.getData("label")).isDisposed()){
				((Label) devComposite.getData("label")).dispose();
			}
			if(devComposite != null){
				devComposite.dispose();
			}
			if(!treeNode.isDevice() && treeNode.getMapBackgroundFieName() != null){
				File f = new File(ApplicationLogic.getApplicationLogicInstance().getAppDataPath() + "/MapsBg/" + treeNode.getMapBackgroundFieName());
				if (f.exists()){
					f.delete();
				}
			}
			treeNode.deleteTopologyElements();
			mapImageCanvas.redraw();
			if(onlyFromTopology){
				updateUnallocatedElementsWindow();
			}
		}
	}
	
	/**
	 * Paints elementImage scaled into the element's first child, the 25x25 canvas, over a white
	 * fill. Each call adds another paint listener; listeners run in the order added, so the newest
	 * image is painted last and is the one seen. Null or disposed images are ignored.
	 */
	private void setElementImageIcon(final Composite element, final Image elementImage){
		if(elementImage != null &&
		   !elementImage.isDisposed()){
			element.getChildren()[0].addPaintListener(new PaintListener() {
				
				@Override
				public void paintControl(PaintEvent e) {
					 e.gc.setBackground(element.getDisplay().getSystemColor(SWT.COLOR_WHITE));
					 e.gc.fillRectangle(0, 0, ((Canvas)e.widget).getSize().x, ((Canvas)e.widget).getSize().y);
					 e.gc.drawImage(elementImage, 0, 0, elementImage.getImageData().width, elementImage.getImageData().height,
																 0, 0, ((Canvas)e.widget).getSize().x, ((Canvas)e.widget).getSize().y);
				}
			});
			element.getChildren()[0].redraw();
		}
	}
	
	/**
	 * Picks the device or alternate icon again from the "M" frame; nothing happens without that
	 * frame.
	 */
	public void updateDeviceElementImageIcon(Composite mapComposite, DeviceObject devObj){
		if(devObj != null && 
			      devObj.checkDeviceUdpDataFrame("M") &&
			      mapComposite != null &&
			      !mapComposite.isDisposed()){	
			        Image devIcon = (devObj.checkDeviceUdpDataFrame("M") &&
			        				(devObj.getUdpData("M", "RIM1").equals("1") && 
			        				 devObj.getUdpData("M", "RIC1").equals("1") ||
			        				 devObj.getUdpData("M", "RIM2").equals("1") && 
			        				 devObj.getUdpData("M", "RIC2").equals("1")))? 
			        						deviceRmIcon : deviceIcon;
       				setElementImageIcon(mapComposite, devIcon);
		}
	}
	
	/**
	 * Picks the linked or unlinked off-map icon again after the connection changed.
	 */
	public void updateOffMapElementImageIcon(Composite mapComposite, OffMapConnection offMap){
		setElementImageIcon(mapComposite, offMap.getRemoteOffMapConnection() != null ? offMapLinkedIcon : offMapNotLinkedIcon);
	}
	
	/**
	 * Uses the device tree's context menu for the element; stack units pass their parent device
	 * node as well as themselves. Exceptions while building are ignored and leave no menu.
	 */
	private void setDeviceMenu(Canvas device){
		try {
			if(device.getMenu() != null){
				device.getMenu().dispose();
			}
			device.setMenu(null);
			TreeNode mapElementTreeNode = ((TreeNode)device.getParent().getData("treeNode"));
			TreeNode parentTreeNode = mapElementTreeNode;
			if(mapElementTreeNode != null &&
				mapElementTreeNode.isStackUnitDevice()){
				parentTreeNode = mapElementTreeNode.getStackUnitParentDeviceTreeNode(); 
			}
			device.setMenu(DevicesGuiTree.getDevicesTreeInstance().addTreeMenu(true, false, 8, parentTreeNode, mapElementTreeNode));
		} catch(Exception e){
		}
	}

	/**
	 * Shows or hides the labels of placed children and of positioned off-map elements.
	 */
	private void changeLabelVisibility(boolean showLabel){
		ArrayList<TreeNode> childNodes = selectedTreeNode.getMapChildNodes(false);
		if(childNodes != null){
			for (int i = 0; i < childNodes.size(); i++) {
				Composite mapComposite = childNodes.get(i).getMapComposite();
				if(childNodes.get(i).getMapElementLocation() != null &&
						mapComposite != null &&
						!mapComposite.isDisposed()){
					Label infoLabel = (Label) mapComposite.getData("label"); 
					if(infoLabel != null && !infoLabel.isDisposed()){ 
						infoLabel.setVisible(showLabel);
					}
				}
			}
		}
		ArrayList<OffMapConnection> offMapConnections = selectedTreeNode.getOffMapConnections();
		if(offMapConnections != null){
			for (int i = 0; i < offMapConnections.size(); i++) {
				Composite mapComposite = offMapConnections.get(i).getOffMapConnectionComposite();
				if(offMapConnections.get(i).getPosition() != null &&
						mapComposite != null &&
						!mapComposite.isDisposed()){
					Label infoLabel = (Label) mapComposite.getData("label"); 
					if(infoLabel != null && !infoLabel.isDisposed()){ 
						infoLabel.setVisible(showLabel);
					}
				}
			}
		}
	}
	
	/**
	 * Each zoom action stores the canvas settings on the node, which
	 * createTopologyManagerInterface restores on the next opening.
	 */
	private void zoomInMap(Point pt){
		if(mapImageCanvas != null &&
				!mapImageCanvas.isDisposed()){
			mapImageCanvas.zoomIn(pt);
			selectedTreeNode.setMapSettings(mapImageCanvas.getMapSettings());
		}
	}
	
	private void zoomOutMap(Point pt){
		if(mapImageCanvas != null &&
				!mapImageCanvas.isDisposed()){
			mapImageCanvas.zoomOut(pt);
			selectedTreeNode.setMapSettings(mapImageCanvas.getMapSettings());
		}
	}
	
	private void zoomFitMap(){
		if(mapImageCanvas != null &&
				!mapImageCanvas.isDisposed()){
			mapImageCanvas.fitCanvas();
			selectedTreeNode.setMapSettings(mapImageCanvas.getMapSettings());
		}
	}
	
	private void zoomOrginalMap(){
		if(mapImageCanvas != null &&
				!mapImageCanvas.isDisposed()){
			mapImageCanvas.showOriginal();
			selectedTreeNode.setMapSettings(mapImageCanvas.getMapSettings());
		}
	}

	/**
	 * Loads a background file the user picks. It is read as an Image first, so an unreadable file
	 * fails before anything is copied. The file is copied into MapsBg under the node's existing
	 * name or a new current-time name ending in .bgimg, and only a successful copy switches the
	 * background. Errors are logged and shown with the exception message.
	 */
	private void imageChooser(){
		if(mapImageCanvas != null &&
				!mapImageCanvas.isDisposed()){
			FileDialog fd = new FileDialog(topologyArea.getShell(), SWT.OPEN);
			fd.setText(al.bundle.getString("info.txt1041"));
			fd.setFilterExtensions(new String[] { "*.*", "*.png", "*.jpg", "*.bmp", "*.gif; *.jpeg; *.jpg; *.png; *.ico; *.bmp"});
			fd.setFilterNames(new String[] { "All Files", "PNG Images", "JPG Files", "BMP Files", "Image File (gif, jpg, png, ico, bmp)" });
			String path = fd.open();
			if(path != null){
				try {
					Image img = new Image(GuiDisplay.getDisplayInstance(), path);
					String fileName = (selectedTreeNode.getMapBackgroundFieName() != null)? 
										selectedTreeNode.getMapBackgroundFieName() : String.valueOf(System.currentTimeMillis()) + ".bgimg";
					File imgFile = new File(path);
					File newFile = new File(ApplicationLogic.getApplicationLogicInstance().getAppDataPath() + "/MapsBg/" + fileName);
					boolean fileTest = ApplicationLogic.getApplicationLogicInstance().copyFile(imgFile, newFile);
					if(fileTest){
						selectedTreeNode.setMapBackgroundFieName(fileName);
						replaceCurrentBackgroundImage(img);
					}else{
						MessageBox mb = new MessageBox(topologyArea.getShell(), SWT.ICON_ERROR);
						mb.setText(al.bundle.getString("global.error"));
						mb.setMessage(al.bundle.getString("info.txt1042"));
						mb.open();
					}
				} catch (Exception e) {
					NmpLogManager.getLogManager().debugLog(e);
					MessageBox mb = new MessageBox(topologyArea.getShell(), SWT.ICON_ERROR);
					mb.setText(al.bundle.getString("global.error"));
					mb.setMessage(e.getLocalizedMessage());
					mb.open();
				}
			}
		}else {
			MessageBox mb = new MessageBox(topologyArea.getShell(), SWT.ICON_ERROR);
			mb.setText(al.bundle.getString("global.error"));
			mb.setMessage(al.bundle.getString("topologyManager.backgroudSetUp"));
			mb.open();
		}
	}
	
	/**
	 * Prints the composed map image. The image is moved onto the printer device, a modal preview
	 * shows it inside half-inch margins, Rotate toggles a quarter turn, and Print scales it to the
	 * page keeping its aspect ratio. The method runs its own event loop, so it returns only after
	 * the preview closes.
	 */
	private void mapPrinter(){
		if(mapImageCanvas != null &&
				!mapImageCanvas.isDisposed()){
			final PrintDialog dialog = new PrintDialog(mapImageCanvas.getShell(), SWT.NONE);
			final PrinterData printerData = dialog.open();
			
			if (printerData != null) {
				final Printer printer = new Printer(printerData);
				final Image[] printerImage = new Image[]{ createMapImage() };
				ImageData imgData = printerImage[0].getImageData();
				printerImage[0].dispose();
				// Images belong to a device, so the screen image's data is re-created on the
				// printer before printing.
				printerImage[0] = new Image(printer, imgData);
				imgData = null;
				
				final Shell shell = new Shell(mapImageCanvas.getShell(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
				shell.setText(al.bundle.getString("info.txt1043"));
				shell.setImage(mapImageCanvas.getShell().getImage());
				shell.setLayout(new GridLayout(2, false));
				
				Button btRotate = new Button(shell, SWT.PUSH);
				btRotate.setText(al.bundle.getString("info.txt1044"));
				
				Button btPrint = new Button(shell, SWT.PUSH);
				btPrint.setText(al.bundle.getString("info.txt1045"));
				
				final Canvas canvas = new Canvas(shell, SWT.BORDER);
				GridData gridData = new GridData(GridData.FILL_BOTH);
				gridData.horizontalSpan = 2;
				canvas.setLayoutData(gridData);
				
				// The first press rotates left; the next rotates right from that result, which
				// restores the original, so the button toggles between two orientations.
				final int [] lastRotation = new int[]{ SWT.RIGHT };
				btRotate.addSelectionListener(new SelectionAdapter() {
					
					@Override
					public void widgetSelected(SelectionEvent e) {
						ImageData imgData = printerImage[0].getImageData();
						printerImage[0].dispose();
						if(lastRotation[0] == SWT.RIGHT){
							printerImage[0] = new Image(printer, rotateImage(imgData, SWT.LEFT));
							lastRotation[0] = SWT.LEFT;
						}else{
							printerImage[0] = new Image(printer, rotateImage(imgData, SWT.RIGHT));
							lastRotation[0] = SWT.RIGHT;
						}
						canvas.redraw();
						imgData = null;
					}
				});
				
				btPrint.addSelectionListener(new SelectionAdapter() {
					
					@Override
					public void widgetSelected(SelectionEvent e) {
						int imageWidth = printerImage[0].getBounds().width;
						int imageHeight = printerImage[0].getBounds().height;
						Rectangle trim = printer.computeTrim(0, 0, 0, 0);
						
						// The smaller factor keeps the aspect: client 4800x6600 and image 1000x800
						// give 4.8 and 8.25, so the image prints at 4800x3840.
						double imgScaleFactorX = printer.getClientArea().width * 1.0 / imageWidth;
						double imgScaleFactorY = printer.getClientArea().height * 1.0 / imageHeight;
						double imgScaleFactor = Math.min(imgScaleFactorX, imgScaleFactorY);
						
						if(printer.startJob("NMP map printing")) {
							if(printer.startPage()) {
								GC gc = new GC(printer);
								gc.drawImage(printerImage[0], 0, 0, imageWidth, imageHeight,
										-trim.x, -trim.y, (int) (imgScaleFactor * imageWidth), (int) (imgScaleFactor * imageHeight));
								gc.dispose();
								printer.endPage();
							}
						}
						// The job end, printer disposal and image disposal run even when the job
						// or page failed to start.
						printer.endJob();
						printer.dispose();
						printerImage[0].dispose();
						shell.close();
					}
				});
				
				canvas.addPaintListener(new PaintListener() {
	
					@Override
					public void paintControl(PaintEvent e) {
						Rectangle rectangle = printer.getBounds();
						Point canvasSize = canvas.getSize();
						Rectangle trim = printer.computeTrim(0, 0, 0, 0);
	
						// Preview: the page is scaled to fit the canvas and centred; the dashed
						// rectangle marks half-inch margins (0.5 * DPI), and the image is fitted
						// inside it.
						double viewScaleFactor = canvasSize.x*1.0 / rectangle.width;
						viewScaleFactor = Math.min(viewScaleFactor, canvasSize.y*1.0 / rectangle.height);
	
						int offsetX = (canvasSize.x - (int) (viewScaleFactor * rectangle.width)) / 2;
						int offsetY = (canvasSize.y - (int) (viewScaleFactor * rectangle.height)) / 2;
	
						Rectangle pageRectangle = new Rectangle(offsetX, offsetY,
								(int) (viewScaleFactor * rectangle.width),
								(int) (viewScaleFactor * rectangle.height));
	
						e.gc.setBackground(canvas.getDisplay().getSystemColor(SWT.COLOR_WHITE));
						e.gc.fillRectangle(pageRectangle);
	
						int marginLeft = (int) (0.5 * printer.getDPI().x) - trim.x;
						int marginTop = (int) (0.5 * printer.getDPI().y) - trim.y;
						int marginRight = printer.getClientArea().width + trim.width - (int) (0.5 * printer.getDPI().x) - trim.x;
						int marginBottom = printer.getClientArea().height + trim.height - (int) (0.5 * printer.getDPI().x) - trim.y;
						
						int marginOffsetX = offsetX + (int) (viewScaleFactor * marginLeft);
						int marginOffsetY = offsetY + (int) (viewScaleFactor * marginTop);
						Rectangle printArea = new Rectangle(marginOffsetX, marginOffsetY,
								(int) (viewScaleFactor * (marginRight - marginLeft)),
								(int) (viewScaleFactor * (marginBottom - marginTop)));
						e.gc.setLineStyle(SWT.LINE_DASH);
						e.gc.setForeground(shell.getDisplay().getSystemColor(SWT.COLOR_BLACK));
						e.gc.drawRectangle(printArea);
						e.gc.setAntialias(SWT.ON);
						if (printerImage[0] != null) {
	
							int imageWidth = printerImage[0].getImageData().width;
							int imageHeight = printerImage[0].getImageData().height;
	
							double imageScaleFactorX = printArea.width*1.0 / imageWidth;
							double imageScaleFactorY = printArea.height*1.0 / imageHeight;
							double imageScaleFactor = Math.min(imageScaleFactorX, imageScaleFactorY);
	
							e.gc.drawImage(printerImage[0], 0, 0, imageWidth, imageHeight,
									marginOffsetX, marginOffsetY,
									(int) (imageScaleFactor * imageWidth), (int) (imageScaleFactor * imageHeight));
						}
					}
				});
				
				// Closing the preview without printing still releases the image and the printer.
				shell.addDisposeListener(new DisposeListener() {
					
					@Override
					public void widgetDisposed(DisposeEvent e) {
						if(!printerImage[0].isDisposed()){
							printerImage[0].dispose();
						}
						if(!printer.isDisposed()){
							printer.dispose();
						}
					}
				});
				
				shell.setSize(400, 400);
				shell.open();
				
				// The local event loop keeps the method waiting until the preview shell is gone.
				while(!shell.isDisposed()) {
					if(!shell.getDisplay().readAndDispatch())
						shell.getDisplay().sleep();
				}
				
			}
		}else {
			MessageBox mb = new MessageBox(topologyArea.getShell(), SWT.ICON_ERROR);
			mb.setText(al.bundle.getString("global.error"));
			mb.setMessage(al.bundle.getString("info.txt1031"));
			mb.open();
		}
	}

	/**
	 * Returns a copy turned a quarter turn, with width and height swapped and the same palette.
	 * RIGHT maps pixel (i,j) to (j, width-1-i); any other direction maps it to (height-1-j, i). A
	 * 100x50 source gives a 50x100 result.
	 */
	private ImageData rotateImage(final ImageData src, int direction){
		if (src == null)
			return null;
		final PaletteData srcPal = src.palette;
		PaletteData destPal;
		if (srcPal.isDirect) {
			destPal = new PaletteData(srcPal.redMask, srcPal.greenMask, srcPal.blueMask);
		} else {
			destPal = new PaletteData(srcPal.getRGBs());
		}

		final ImageData dest = new ImageData(src.height, src.width, src.depth, destPal);
		for (int i = 0; i < src.width; i++) {
			for (int j = 0; j < src.height; j++) {
				int pixel = src.getPixel(i, j);

				if (direction == SWT.RIGHT) {
					dest.setPixel(j, src.width - 1 - i, pixel);
				} else {
					dest.setPixel(src.height - 1 - j, i, pixel);
				}
			}
		}
		return dest;
	}

 //Images used at toolbar
 private Image updateMapImg = null;
 private Image loadBgImg = null;
 private Image removeBgImg = null;
 private Image removeBgImgDis = null;
 private Image hideBgImg = null;
 private Image hideBgImgDis = null;
 private Image grayBgImg = null;
 private Image grayBgImgDis = null;
 private Image hideLabels = null;
 private Image zoomInImg = null;
 private Image zoomOutImg = null;
 private Image zoom11Img = null;
 private Image zoomFitImg = null;
 private Image printImg = null;
 private Image screenImg = null;
 private Image unallocatedElementsImg = null;
 private Image unallocatedElementsImgDis = null;
 private Image deleteMap = null;
 
 /**
  * Create image from map
  */
	private Image createMapImage() {
		
		// Draws the map onto a copy of the background using stored positions rather than screen
		// positions, so zoom and scroll do not affect the result. Anchored links are drawn first,
		// then each element as a blue square with its icon 2 pixels in, then its label text 5
		// pixels below. The caller owns the returned image and must dispose it.
		Image printerImage = new Image(mapImageCanvas.getDisplay(), getMapBackgroundImage(), SWT.IMAGE_COPY);
		GC gcImage = new GC(printerImage);
		
		gcImage.setAntialias(SWT.ON);
		
		HashMap<Object[], DevicesLogicTree.MapLink> links = selectedTreeNode.getMapLinks();
		if (links != null){
			Object[] keySet = links.keySet().toArray();
			for (int i = 0; i < keySet.length; i++) {
				DevicesLogicTree.MapLink link = links.get(keySet[i]);
				Composite start = link.getStart()!=null ? link.getStart() instanceof DevicesLogicTree.TreeNode ? ((DevicesLogicTree.TreeNode)link.getStart()).getMapComposite() : link.getStart() instanceof DevicesLogicTree.OffMapConnection ? ((DevicesLogicTree.OffMapConnection)link.getStart()).getOffMapConnectionComposite() : null : null;
				Composite end = link.getEnd()!=null ? link.getEnd() instanceof DevicesLogicTree.TreeNode ? ((DevicesLogicTree.TreeNode)link.getEnd()).getMapComposite() : link.getEnd() instanceof DevicesLogicTree.OffMapConnection ? ((DevicesLogicTree.OffMapConnection)link.getEnd()).getOffMapConnectionComposite() : null : null;
				if (start != null && !start.isDisposed() && end != null && !end.isDisposed()) {
					gcImage.setForeground(GuiDisplay.getDisplayInstance().getSystemColor(link.getColor()));
					gcImage.setLineWidth(link.getSize());
					gcImage.setLineStyle(link.getStyle());
					ArrayList<DevicesLogicTree.MapLinkAnchor> linkAnchors = link.getAnchorsList();
					// Links without anchors are not drawn in this image.
					if (linkAnchors != null && linkAnchors.size() > 0){
						gcImage.drawLine(((Point)start.getData("location")).x+start.getSize().x/2, ((Point)start.getData("location")).y+start.getSize().y/2, ((Point)linkAnchors.get(0).getAnchorComposite().getData("location")).x+linkAnchors.get(0).getAnchorComposite().getSize().x/2, ((Point)linkAnchors.get(0).getAnchorComposite().getData("location")).y+linkAnchors.get(0).getAnchorComposite().getSize().y/2);
						for (int j = 0; j < linkAnchors.size()-1; j++) {
							gcImage.drawLine(((Point)linkAnchors.get(j).getAnchorComposite().getData("location")).x+linkAnchors.get(j).getAnchorComposite().getSize().x/2, ((Point)linkAnchors.get(j).getAnchorComposite().getData("location")).y+linkAnchors.get(j).getAnchorComposite().getSize().y/2, ((Point)linkAnchors.get(j+1).getAnchorComposite().getData("location")).x+linkAnchors.get(j+1).getAnchorComposite().getSize().x/2, ((Point)linkAnchors.get(j+1).getAnchorComposite().getData("location")).y+linkAnchors.get(j+1).getAnchorComposite().getSize().y/2);
						}
						gcImage.drawLine(((Point)linkAnchors.get(linkAnchors.size()-1).getAnchorComposite().getData("location")).x+linkAnchors.get(linkAnchors.size()-1).getAnchorComposite().getSize().x/2, ((Point)linkAnchors.get(linkAnchors.size()-1).getAnchorComposite().getData("location")).y+linkAnchors.get(linkAnchors.size()-1).getAnchorComposite().getSize().y/2, ((Point)end.getData("location")).x+end.getSize().x/2, ((Point)end.getData("location")).y+end.getSize().y/2);
					}
				}
			}
		}
		
		Control[] controls = mapImageCanvas.getChildren();
		for (Control control : controls) {
			// Only controls with a stored location are drawn, which leaves out labels.
			if (control.getData("location") != null) {
				Point ptLoc = (Point)control.getData("location");
				Rectangle rect = new Rectangle(ptLoc.x, ptLoc.y, control.getSize().x, control.getSize().y);
				gcImage.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_BLUE));
				gcImage.fillRectangle(rect);
				// An icon is drawn only for composites with exactly one Canvas child, the layout
				// every element has.
				if (((Composite)control).getChildren() != null && ((Composite)control).getChildren().length == 1 && ((Composite)control).getChildren()[0] instanceof Canvas) {
					if (control.getData("treeNode") != null) {
						DevicesLogicTree.TreeNode treeNode = (DevicesLogicTree.TreeNode) control.getData("treeNode");
						// The icon choice matches addMapElement: the alternate device icon for the
						// RIM/RIC condition, the device icon otherwise, and the map icon for group
						// nodes.
						Image elementImage = treeNode.isDevice() ? (treeNode.getDeviceObject() != null && treeNode.getDeviceObject().checkDeviceUdpDataFrame("M") && ((treeNode.getDeviceObject().getUdpData("M", "RIM1").equals("1") && treeNode.getDeviceObject().getUdpData("M", "RIC1").equals("1")) || (treeNode.getDeviceObject().getUdpData("M", "RIM2").equals("1") && treeNode.getDeviceObject().getUdpData("M", "RIC2").equals("1"))) ? deviceRmIcon : deviceIcon) : mapIcon;
						if (elementImage != null) {
							gcImage.drawImage(elementImage, 0, 0, elementImage.getImageData().width, elementImage.getImageData().height, rect.x+2, rect.y+2, ((Composite)control).getChildren()[0].getSize().x, ((Composite)control).getChildren()[0].getSize().y);
						}
					}
					else if (control.getData("offMap") != null) {
						Image elementImage = ((DevicesLogicTree.OffMapConnection)control.getData("offMap")).getRemoteOffMapConnection() != null ? offMapLinkedIcon : offMapNotLinkedIcon;
						if (elementImage != null) {
							gcImage.drawImage(elementImage, 0, 0, elementImage.getImageData().width, elementImage.getImageData().height, rect.x+2, rect.y+2, ((Composite)control).getChildren()[0].getSize().x, ((Composite)control).getChildren()[0].getSize().y);
						}
					}
				}
				
				if (control.getData("label") != null) {
					// The label text is drawn centred below the element using the on-screen
					// label's width.
					String text = ((Label)control.getData("label")).getText();
					int sizeX = ((Label)control.getData("label")).getSize().x;
					gcImage.setForeground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_BLACK));
					gcImage.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_WHITE));
					gcImage.drawText(text, rect.x + rect.width/2 - sizeX/2, rect.y + rect.height + 5, SWT.DRAW_DELIMITER);
				}
				
			}
		}
		gcImage.dispose();
		return printerImage;
	}
	
	/*
	 * Saves the map as an image file
	 */
	private void mapImageSaver() {
		// Saves the composed map as PNG when the path contains ".png", otherwise as BMP.
		if (mapImageCanvas == null || mapImageCanvas.isDisposed()) {
			MessageBox mb = new MessageBox(topologyArea.getShell(), SWT.ICON_ERROR);
			mb.setText(al.bundle.getString("global.error"));
			mb.setMessage(al.bundle.getString("info.txt1031"));
			mb.open();
		} else {
			
			FileDialog fd = new FileDialog(mapImageCanvas.getShell(), SWT.SAVE);
			fd.setFileName("NMP_TM_map.png");
			fd.setFilterExtensions(new String[]{"*.bmp", "*.png"});
			String path = fd.open();
			if(path != null){
				int type = SWT.IMAGE_BMP;
				if(path.indexOf(".bmp") != -1){
					type = SWT.IMAGE_BMP;
				}
				else if(path.indexOf(".png") != -1){
					type = SWT.IMAGE_PNG;
				}
				else{
					type = SWT.IMAGE_BMP;
				}
				
				Image mapImage = createMapImage();
				ImageData data = mapImage.getImageData();
				ImageLoader loader = new ImageLoader();
				loader.data = new ImageData[] {data};
				loader.save(path, type);
				data = null;
				mapImage.dispose();
			}
		}
	}
	
	/**
	 * Clears all topology data of the node and asks the main window to rebuild the map view for
	 * it.
	 */
	private void deleteCurrentTopology() {
		selectedTreeNode.deleteTopologyElements();
    GuiApplicationMain.getGuiApplicationMainInstance().createMapInterface(selectedTreeNode);
	}
 
 /**
  * Initialization of ToolBar contents
  */
 private void initToolBarItems() {
  //Update Map Diagram
  ToolItem item = new ToolItem(tmToolBar, SWT.NONE);
  // Item order matters: actualizeToolBarItems addresses items by index, separators included, with
  // 0 update, 2 load, 3 remove, 4 hide, 5 gray, 7 labels, 17 delete and 19 unallocated.
  item.setImage(updateMapImg);
  item.setToolTipText("Update topology");
  item.addSelectionListener(new SelectionAdapter(){
   public void widgetSelected(SelectionEvent e){
    // Update rebuilds positions and links for this map only, not for its sub-maps.
    buildTopology(selectedTreeNode, false);
   }
  });
  
  //Separator
  item = new ToolItem(tmToolBar, SWT.SEPARATOR);
  
  //Image Chooser
  item = new ToolItem(tmToolBar, SWT.NONE);
  item.setImage(loadBgImg);
  item.setToolTipText("Load map background image");
  item.addSelectionListener(new SelectionAdapter(){
   public void widgetSelected(SelectionEvent e){
    imageChooser();
   }
  });

  //Remove map background image
  item = new ToolItem(tmToolBar, SWT.NONE);
  item.setImage(removeBgImg);
  item.setDisabledImage(removeBgImgDis);
  item.setToolTipText("Remove map background image");
  // Background items start disabled; actualizeToolBarItems enables them when a loaded background
  // exists.
  item.setEnabled(false);
  item.addSelectionListener(new SelectionAdapter(){
   public void widgetSelected(SelectionEvent e){
    removeMapBackgroundImage();
   }
  });
  
  //Hide map background image
  item = new ToolItem(tmToolBar, SWT.CHECK);
  item.setImage(hideBgImg);
  item.setDisabledImage(hideBgImgDis);
  item.setToolTipText("Hide map background image");
  item.setEnabled(false);
  item.addSelectionListener(new SelectionAdapter(){
   public void widgetSelected(SelectionEvent e){
    if (((ToolItem)e.widget).getSelection()) {
     // 262144 hides and 8 shows the background, as handled by setMapBackgroundImageStyle.
     setMapBackgroundImageStyle(262144);
    }
    else {
     setMapBackgroundImageStyle(8);
    }
   }
  });
  
  //Change map background image color
  item = new ToolItem(tmToolBar, SWT.CHECK);
  item.setImage(grayBgImg);
  item.setDisabledImage(grayBgImgDis);
  item.setToolTipText("Change map background image color");
  item.setEnabled(false);
  item.addSelectionListener(new SelectionAdapter(){
   public void widgetSelected(SelectionEvent e){
    if (((ToolItem)e.widget).getSelection()) {
     // 2 is SWT.IMAGE_GRAY; -1 restores colour.
     setMapBackgroundImageStyle(2);
    }
    else {
     setMapBackgroundImageStyle(-1);
    }
   }
  });
  
  item = new ToolItem(tmToolBar, SWT.SEPARATOR);
  item = new ToolItem(tmToolBar, SWT.CHECK);
  item.setImage(hideLabels);
  item.setToolTipText("Hide device labels");
  item.setEnabled(true);
  item.addSelectionListener(new SelectionAdapter(){
   public void widgetSelected(SelectionEvent e){
    if (((ToolItem)e.widget).getSelection()) {
     // The flag is stored on the node so the choice survives reopening the map.
     selectedTreeNode.setHideTopologyLabels(true);
     changeLabelVisibility(false);
     ((ToolItem)e.widget).setToolTipText("Show device labels");
    }
    else {
     selectedTreeNode.setHideTopologyLabels(false);
     changeLabelVisibility(true);
     ((ToolItem)e.widget).setToolTipText("Hide device labels");
    }
   }
  });
  
  item = new ToolItem(tmToolBar, SWT.SEPARATOR);
   
  //Zoom in map
  item = new ToolItem(tmToolBar, SWT.NONE);
  item.setImage(zoomInImg);
  item.setToolTipText("Zoom in");
  item.addSelectionListener(new SelectionAdapter(){
   public void widgetSelected(SelectionEvent e){
    zoomInMap(null);
   }
  });
  
  //Zoom out map
  item = new ToolItem(tmToolBar, SWT.NONE);
  item.setImage(zoomOutImg);
  item.setToolTipText("Zoom out");
  item.addSelectionListener(new SelectionAdapter(){
   public void widgetSelected(SelectionEvent e){
    zoomOutMap(null);
   }
  });
  
  //Zoom original map
  item = new ToolItem(tmToolBar, SWT.NONE);
  item.setImage(zoom11Img);
  item.setToolTipText("Zoom 1:1");
  item.addSelectionListener(new SelectionAdapter(){
   public void widgetSelected(SelectionEvent e){
    zoomOrginalMap();
   }
  });
  
  //Zoom fit map
  item = new ToolItem(tmToolBar, SWT.NONE);
  item.setImage(zoomFitImg);
  item.setToolTipText("Zoom fit");
  item.addSelectionListener(new SelectionAdapter(){
   public void widgetSelected(SelectionEvent e){
    zoomFitMap();
   }
  });
  
  //Separator
  item = new ToolItem(tmToolBar, SWT.SEPARATOR);
  
  //Print map
  item = new ToolItem(tmToolBar, SWT.NONE);
  item.setImage(printImg);
  item.setToolTipText("Print map");
  item.addSelectionListener(new SelectionAdapter(){
   public void widgetSelected(SelectionEvent e){
    mapPrinter();
   }
  });

  //Screen map
  item = new ToolItem(tmToolBar, SWT.NONE);
  item.setImage(screenImg);
  item.setToolTipText("Save map as image file");
  item.addSelectionListener(new SelectionAdapter(){
   public void widgetSelected(SelectionEvent e){
    mapImageSaver();
   }
  });
  
  item = new ToolItem(tmToolBar, SWT.SEPARATOR);
  item = new ToolItem(tmToolBar, SWT.NONE);
  item.setImage(deleteMap);
  item.setToolTipText("Delete current topology");
  item.addSelectionListener(new SelectionAdapter(){
   public void widgetSelected(SelectionEvent e){
    deleteCurrentTopology();
   }
  });
  item = new ToolItem(tmToolBar, SWT.SEPARATOR);
  
   unallocatedElementsToolItem = new ToolItem(tmToolBar, SWT.NONE);
   unallocatedElementsToolItem.setToolTipText("Open window with unallocated map elements");
  unallocatedElementsToolItem.setImage(unallocatedElementsImg);
  unallocatedElementsToolItem.setDisabledImage(unallocatedElementsImgDis);
  unallocatedElementsToolItem.setEnabled(false);
  unallocatedElementsToolItem.addSelectionListener(new SelectionAdapter(){
   public void widgetSelected(SelectionEvent e){
    // The flag is set first because nullMapElementLocationsWindow opens only when it is true.
    selectedTreeNode.setOpenUnallocatedElementsWindow(true);
    nullMapElementLocationsWindow(tmToolBar.getShell());
   }
  });
 }
 
 /**
  * Updates the enabled and selection state of the toolbar items
  */
 public void actualizeToolBarItems(){
	 // Indices 0, 2, 3, 4, 5 and 17 are update, load, remove, hide, gray and delete; in client
	 // mode they need edit rights and an unlocked list.
	 int[] lockedItems = {0,2,3,4,5,17};
	 for(int itemIndex : lockedItems){
		 if(tmToolBar.getItem(itemIndex) != null){
			tmToolBar.getItem(itemIndex).setEnabled(al.nmpClientMode ? (ClientLoginManager.getInstance().getDeviceListEditRights() && !DevicesList.getDevicesListInstance().isDeviceListLocked() ) : true);
		 }
	 }
	 if(tmToolBar.getItem(7) != null){
		 if(selectedTreeNode.isHideTolologyLabels()){
			 tmToolBar.getItem(7).setSelection(true);
		 }
		 else{
			 tmToolBar.getItem(7).setSelection(false); 
		 }
	 }
	 if(tmToolBar.getItem(5) != null){
		 // A saved blank size means no loaded background, so gray, hide and remove are disabled;
		 // gray also needs the background shown (8).
		 if(selectedTreeNode.getLastImageSize() == null && selectedTreeNode.getVisibleImage() == 8){
			 tmToolBar.getItem(5).setEnabled(al.nmpClientMode ? (ClientLoginManager.getInstance().getDeviceListEditRights() && !DevicesList.getDevicesListInstance().isDeviceListLocked() ) : true);
			 if(selectedTreeNode.getBlackAndWhiteImage() == 2){
				 tmToolBar.getItem(5).setSelection(true);
			 }
			 else{
				 tmToolBar.getItem(5).setSelection(false); 
			 }
		 }
		 else{
			 tmToolBar.getItem(5).setSelection(false); 
			 tmToolBar.getItem(5).setEnabled(false);
		 }
	 }
	 if(tmToolBar.getItem(4) != null){
		 if(selectedTreeNode.getLastImageSize() == null){
			 tmToolBar.getItem(4).setEnabled(al.nmpClientMode ? (ClientLoginManager.getInstance().getDeviceListEditRights() && !DevicesList.getDevicesListInstance().isDeviceListLocked() ) : true);
			 if(selectedTreeNode.getVisibleImage() == 262144){
				 tmToolBar.getItem(4).setSelection(true);
			 }
			 else{
				 tmToolBar.getItem(4).setSelection(false); 
			 }
		 }
		 else{
			 tmToolBar.getItem(4).setSelection(false);
			 tmToolBar.getItem(4).setEnabled(false);
		 }
	 }
	 if(tmToolBar.getItem(3) != null){
		 if(selectedTreeNode.getLastImageSize() == null){
			 tmToolBar.getItem(3).setEnabled(al.nmpClientMode ? (ClientLoginManager.getInstance().getDeviceListEditRights() && !DevicesList.getDevicesListInstance().isDeviceListLocked() ) : true);
		 }
		 else{
			 tmToolBar.getItem(3).setEnabled(false); 
		 }
	 }
 }
 
 /**
  * Update and creates TollBar
  * @param size - Size of icon
  */
 public void updateToolBarIcons(int size) {
	 // Nothing changes when the size is the same. Otherwise icons are reloaded and the toolbar
	 // rebuilt, since items got their images when they were made.
	 if (current_icon_size == size) {
		 return;
	 }
	 
	 initTollbarIcons(size);
	 
  //Create new toolbar items
  if(tmToolBar != null && !tmToolBar.isDisposed()){
	  tmToolBar.setVisible(false);
	  
	  Composite parent = tmToolBar.getParent();
	  // The layout data is reused and the new bar is moved above the map area, so it keeps its
	  // place in the grid.
	  GridData gd = (GridData)tmToolBar.getLayoutData();
	  tmToolBar.dispose();
	  
	  tmToolBar = new ToolBar(parent, SWT.FLAT | SWT.HORIZONTAL);
   initToolBarItems();
   actualizeToolBarItems();
   
   //Set new size for toolbar
   tmToolBar.pack();
   tmToolBar.setLayoutData(gd);
   tmToolBar.moveAbove(topologyArea);
   tmToolBar.getParent().layout();
   
   tmToolBar.setVisible(true);
  }
 }
 
 /**
  * Timer thread driving the blinking; created in createMapDrawingArea and cancelled when the
  * canvas is disposed.
  */
 private Timer timer = null;
 private TimerTask timerTask = null;
	
	/**
	 * Starts or stops a timer that runs every 500 ms after a 500 ms delay. Each tick goes to the
	 * UI thread with syncExec and flips blinking children between red and black, sets non-device
	 * children that stopped blinking back to green, flips the display colour of blinking links and
	 * repaints the canvas whenever the map has a link.
	 */
	private void setupBlinkTimer(boolean start){
		if(start){
			final int delay = 500, period = 500;
			timer = new Timer();
	        timerTask = new TimerTask(){
	            public void run() {
	            	if(mapImageCanvas != null && !mapImageCanvas.isDisposed()){
	    	            mapImageCanvas.getDisplay().syncExec(new Runnable() {
	            			public void run() {
	            				if(topologyArea != null && !topologyArea.isDisposed()){
		            				ArrayList<TreeNode> childNodes = selectedTreeNode.getMapChildNodes(true);
		            				if(childNodes != null && childNodes.size() > 0){
		            					for(int i = 0; i < childNodes.size(); i++){
		            						TreeNode childNode = childNodes.get(i);
		            						if(childNode.getBlinkIndicator() && childNode.getMapComposite() != null && !childNode.getMapComposite().isDisposed()){
				            						Composite device_comosite = childNode.getMapComposite();
				            						if(!device_comosite.getBackground().equals(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_RED))){
				        		            			device_comosite.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_RED));
				        		            		}
				        		            		else{
				        		            			device_comosite.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_BLACK));
				        		            		}
				            					}
				            					else if(childNode.getBlinkIndicator() == false && childNode.getMapComposite() != null && !childNode.getMapComposite().isDisposed() && !childNode.isDevice()){
				            						Composite device_comosite = childNode.getMapComposite();
				            		            	device_comosite.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
				            					}
		            						}
		            				}
		            				if(selectedTreeNode.getMapLinks() != null){
		            					boolean mapRedraw = false;
		            					for(Object link: selectedTreeNode.getMapLinks().values().toArray()){
		            						if(((MapLink)link).getBlinkIndicator()){
			            						if(((MapLink)link).getDisplayColor() != SWT.COLOR_RED){
				        		            		((MapLink)link).setDisplayColor(SWT.COLOR_RED);
				        		            	}
				        		            	else{
				        		            		((MapLink)link).setDisplayColor(SWT.COLOR_BLACK);
				        		            	}
		            						}
		            						mapRedraw = true;
		            					}
		            					if(mapRedraw && mapImageCanvas != null && !mapImageCanvas.isDisposed()){
		            						mapImageCanvas.redraw();
		            					}
		            				}
	            				}
							}
	            		});
	            	}
	            }
	        };
	        timer.scheduleAtFixedRate(timerTask, delay, period);
		}
		else{
			// Both the task and the timer are cancelled so the timer thread ends.
			if(timerTask != null){
				timerTask.cancel();
				timerTask = null;
			}
			if(timer != null){
				timer.cancel();
				timer = null;
			}
		}
	}

	/**
	 * Switches to the map tab, fits the map and animates the node's element: over 5 rounds a blue
	 * cell walks the 12 border cells of a 4x4 grid with a green, red and yellow trail, 75 ms per
	 * step, about 4.5 seconds in all. The "marker" data slot holds the thread and blocks a second
	 * animation on the same element; it is cleared at the end.
	 */
	public void setAnimatedMark(final TreeNode mapElementNode){
		if(GuiApplicationMain.getGuiApplicationMainInstance().dataTabFolder != null && !GuiApplicationMain.getGuiApplicationMainInstance().dataTabFolder.isDisposed() && GuiApplicationMain.getGuiApplicationMainInstance().mapTabItem != null && !GuiApplicationMain.getGuiApplicationMainInstance().mapTabItem.isDisposed()){
			GuiApplicationMain.getGuiApplicationMainInstance().dataTabFolder.setSelection(GuiApplicationMain.getGuiApplicationMainInstance().mapTabItem);
		}
		
		final Composite mapElement = mapElementNode.getMapComposite();
		if(mapElement != null && !mapElement.isDisposed() && mapElement.getData("marker") == null){
			mapElement.moveAbove(null);
			zoomFitMap();
			// Cell size is a quarter of the element width: a 28-pixel element gives 7-pixel cells.
			final int rectSize = mapElement.getSize().x/4;
			final Rectangle[] rectangles = new Rectangle[]{
					//Placements in the top row
			        new Rectangle(0, 0, rectSize, rectSize),
			        new Rectangle(rectSize, 0, rectSize, rectSize),
			        new Rectangle(rectSize * 2, 0, rectSize, rectSize),
			        new Rectangle(rectSize * 3, 0, rectSize+5, rectSize), //plus 5 for filling the small gaps between the markers
			        //Placements in the right column (top to down) 
			        new Rectangle(rectSize * 3, rectSize, rectSize+5, rectSize),
			        new Rectangle(rectSize * 3, rectSize * 2, rectSize+5, rectSize),
			        new Rectangle(rectSize * 3, rectSize * 3, rectSize + 5, rectSize + 5),
			        //Placements in the bottom row (right to left)
			        new Rectangle(rectSize * 2, rectSize * 3, rectSize, rectSize + 5),
			        new Rectangle(rectSize, rectSize * 3, rectSize, rectSize + 5),
			        new Rectangle(0, rectSize * 3, rectSize, rectSize + 5),
			        //Placements in the left column (bottom to top)
			        new Rectangle(0, rectSize * 2, rectSize, rectSize),
			        new Rectangle(0, rectSize, rectSize, rectSize)
				};
			// One GC draws straight onto the element for the whole run and is disposed on the UI
			// thread at the end.
			final GC gc = new GC(mapElement);
			
			final Thread markerThread[] = new Thread[1]; //Declare a one-element array, so it can be used during the run() method
			markerThread[0] = new Thread(){
				public void run() {
					try{
						for(int x = 0; x < 5; x++){
							for(int j = 0; j < rectangles.length; j++){
								final int i = j;
								// Drawing runs on the UI thread; the worker thread only sleeps
								// between steps.
								mapElement.getDisplay().syncExec(new Runnable() {
									public void run() {
										if(mapElement != null && !mapElement.isDisposed()){
											//Set the thread handle for checking if the marker is already running (in setAnimatedMark(...) method)
											mapElement.setData("marker", markerThread[0]);
											
											//Paint the trail of the three previous markers
											if(i >= 3){
												gc.setBackground(mapElement.getDisplay().getSystemColor(SWT.COLOR_YELLOW));
												gc.fillRectangle(rectangles[i - 3]);
											}
	
											if(i >= 2){
												gc.setBackground(mapElement.getDisplay().getSystemColor(SWT.COLOR_RED));
												gc.fillRectangle(rectangles[i - 2]);
											}
											if(i >= 1){
												gc.setBackground(mapElement.getDisplay().getSystemColor(SWT.COLOR_GREEN));
												gc.fillRectangle(rectangles[i - 1]);
											}
											gc.setBackground(mapElement.getDisplay().getSystemColor(SWT.COLOR_BLUE));
											gc.fillRectangle(rectangles[i]);
											
											mapElement.update(); //better only for that composite and not for whole canvas
										}
									}
								});
								try {
									Thread.sleep(75);
								} catch (InterruptedException e1) {
									NmpLogManager.getLogManager().debugLog(e1);
								}
								// After each step the element colour is restored and redrawn,
								// which clears the painted cells before the next step.
								mapElement.getDisplay().syncExec(new Runnable() {
									public void run() {
										mapElementNode.updateMapCompositeColor(true);
										mapElement.redraw();
									}
								});
							}
						}
						mapElement.getDisplay().syncExec(new Runnable() {
							public void run() {
								gc.dispose();
								mapElementNode.updateMapCompositeColor(true);
								mapElement.redraw();
								mapElement.setData("marker", null);
							}
						});
					}
					catch(SWTException e){
						// An SWTException, such as one from a disposed widget, ends the animation
						// and is logged.
						NmpLogManager.getLogManager().debugLog(e);
					}
				}
			};
			markerThread[0].start();
		}
	}
	
	/**
	 * The same animation for any element composite, used for off-map elements. Here disposal is
	 * checked before each posted step, and the element is reset to gray instead of to a node
	 * colour.
	 */
	public void setAnimatedMark(Composite mapElementCompsite){
		if(GuiApplicationMain.getGuiApplicationMainInstance().dataTabFolder != null && !GuiApplicationMain.getGuiApplicationMainInstance().dataTabFolder.isDisposed() && GuiApplicationMain.getGuiApplicationMainInstance().mapTabItem != null && !GuiApplicationMain.getGuiApplicationMainInstance().mapTabItem.isDisposed()){
			GuiApplicationMain.getGuiApplicationMainInstance().dataTabFolder.setSelection(GuiApplicationMain.getGuiApplicationMainInstance().mapTabItem);
		}
		
		final Composite mapElement = mapElementCompsite;
		if(mapElement != null && !mapElement.isDisposed() && mapElement.getData("marker") == null){
			mapElement.moveAbove(null);
			zoomFitMap();
			final int rectSize = mapElement.getSize().x/4;
			final Rectangle[] rectangles = new Rectangle[]{
					//Placements in the top row
			        new Rectangle(0, 0, rectSize, rectSize),
			        new Rectangle(rectSize, 0, rectSize, rectSize),
			        new Rectangle(rectSize * 2, 0, rectSize, rectSize),
			        new Rectangle(rectSize * 3, 0, rectSize+5, rectSize), //plus 5 for filling the small gaps between the markers
			        //Placements in the right column (top to down)
			        new Rectangle(rectSize * 3, rectSize, rectSize+5, rectSize),
			        new Rectangle(rectSize * 3, rectSize * 2, rectSize+5, rectSize),
			        new Rectangle(rectSize * 3, rectSize * 3, rectSize + 5, rectSize + 5),
			        //Placements in the bottom row (right to left)
			        new Rectangle(rectSize * 2, rectSize * 3, rectSize, rectSize + 5),
			        new Rectangle(rectSize, rectSize * 3, rectSize, rectSize + 5),
			        new Rectangle(0, rectSize * 3, rectSize, rectSize + 5),
			        //Placements in the left column (bottom to top)
			        new Rectangle(0, rectSize * 2, rectSize, rectSize),
			        new Rectangle(0, rectSize, rectSize, rectSize)
				};
			final GC gc = new GC(mapElement);
			
			final Thread markerThread[] = new Thread[1]; //Declare a one-element array, so it can be used during the run() method
			markerThread[0] = new Thread(){
				public void run() {
					try{
						for(int x = 0; x < 5; x++){
							for(int j = 0; j < rectangles.length; j++){
								final int i = j;
								if(mapElement != null && !mapElement.isDisposed()){
									mapElement.getDisplay().syncExec(new Runnable() {
										public void run() {
											if(mapElement != null && !mapElement.isDisposed()){
												//Set the thread handle for checking if the marker is already running (in setAnimatedMark(...) method)
												mapElement.setData("marker", markerThread[0]);
												
												//Paint the trail of the three previous markers
												if(i >= 3){
													gc.setBackground(mapElement.getDisplay().getSystemColor(SWT.COLOR_YELLOW));
													gc.fillRectangle(rectangles[i - 3]);
												}
								
												if(i >= 2){
													gc.setBackground(mapElement.getDisplay().getSystemColor(SWT.COLOR_RED));
													gc.fillRectangle(rectangles[i - 2]);
												}
												if(i >= 1){
													gc.setBackground(mapElement.getDisplay().getSystemColor(SWT.COLOR_GREEN));
													gc.fillRectangle(rectangles[i - 1]);
												}
												gc.setBackground(mapElement.getDisplay().getSystemColor(SWT.COLOR_BLUE));
												gc.fillRectangle(rectangles[i]);
												
												mapElement.update(); //better only for that composite and not for whole canvas
											}
										}
									});
								}
								try {
									Thread.sleep(75);
								} catch (InterruptedException e1) {
									NmpLogManager.getLogManager().debugLog(e1);
								}
								if(mapElement != null && !mapElement.isDisposed()){
									mapElement.getDisplay().syncExec(new Runnable() {
										public void run() {
											if(mapElement != null && !mapElement.isDisposed()){
												mapElementCompsite.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GRAY));
												mapElementCompsite.setData("bgcolor", "gray");
												mapElement.redraw();
											}
										}
									});
								}
							}
						}
						if(mapElement != null && !mapElement.isDisposed()){
							mapElement.getDisplay().syncExec(new Runnable() {
								public void run() {
									if(mapElement != null && !mapElement.isDisposed()){
										gc.dispose();
										mapElementCompsite.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GRAY));
										mapElementCompsite.setData("bgcolor", "gray");
										mapElement.redraw();
										mapElement.setData("marker", null);
									}
								}
							});
						}
					}
					catch(SWTException e){
						NmpLogManager.getLogManager().debugLog(e);
					}
				}
			};
			markerThread[0].start();
		}
	}
	
	/**
	 * Screen angle from centerPt to targetPt in degrees, 0 pointing up and growing clockwise: a
	 * target to the right gives 90, below gives 180, to the left gives 270.
	 */
	private float calcRotationAngleInDegrees(Point centerPt, Point targetPt){
		// calculate the angle theta from the deltaY and deltaX values
		// be careful... the arctan returns radians and not degrees...
		float theta = (float) Math.atan2(targetPt.y - centerPt.y, targetPt.x - centerPt.x);

		// rotate the theta angle clockwise by 90 degrees (PI/2)
		theta += Math.PI/2.0;
		
		// convert from radians to degrees
		float angle = (float) Math.toDegrees(theta);
		
		// constrain the angle so  0° <= angle < 360°
		if (angle < 0) {
			angle += 360.0f;
		}
		
		return angle;
	}
	
	/**
	 * Port label text: for a SWITCH_SELVEVIO_XML device, directly or as the remote device behind
	 * an off-map, "P " plus XmlHandler's port index; otherwise "P " plus the one-based index, so 4
	 * gives "P 5".
	 */
	private String getPortString(Object connectionObject, int portIndex){
		if(connectionObject != null){
			if(connectionObject instanceof TreeNode){
				if(((TreeNode)connectionObject).isDevice() && ((TreeNode)connectionObject).getDeviceObject() != null && ((TreeNode)connectionObject).getDeviceObject().getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_XML){
					String swPhysIndex = XmlHandler.getXmlHandlerInstance().getPortIndex(((TreeNode)connectionObject).getDeviceObject(), Integer.toString(portIndex));
					return "P " + swPhysIndex;
				}
			}
			if(connectionObject instanceof OffMapConnection){
				if(((OffMapConnection)connectionObject).getLinkedRemoteDeviceTreeNode() != null && ((OffMapConnection)connectionObject).getLinkedRemoteDeviceTreeNode().isDevice() && ((OffMapConnection)connectionObject).getLinkedRemoteDeviceTreeNode().getDeviceObject() != null && ((OffMapConnection)connectionObject).getLinkedRemoteDeviceTreeNode().getDeviceObject().getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_XML){
					String swPhysIndex = XmlHandler.getXmlHandlerInstance().getPortIndex(((OffMapConnection)connectionObject).getLinkedRemoteDeviceTreeNode().getDeviceObject(), Integer.toString(portIndex));
					return "P " + swPhysIndex;
				}
			}
			return "P " + (portIndex+1);
		}
		return "P " + (portIndex+1);
	}

	int pos_x = 0;
	int pos_y = 0;

	/**
	 * Loads every toolbar image for the given size from /images/topology_manager, with a "_16"
	 * suffix for any size but 32 and "_dis" variants for disabled looks. Each old image is
	 * disposed before it is replaced; a missing resource leaves that field as it was.
	 */
	private void initTollbarIcons(int icon_size) {

		if(current_icon_size==icon_size){
			return;
		}

		current_icon_size = icon_size;
		
		String res_str = "";
		
		if(icon_size==32){
			res_str = "";
		}else{
			res_str = "_16";
		}

		try {

			if (updateMapImg != null && !updateMapImg.isDisposed()) {
				updateMapImg.dispose();
			}

			InputStream is = TopologyManager.class
					.getResourceAsStream("/images/topology_manager/update"+res_str+ ".png");
			if (is != null) {
				updateMapImg = new Image(GuiDisplay.getDisplayInstance(), is);
				is.close();
			}

			if (loadBgImg != null && !loadBgImg.isDisposed()) {
				loadBgImg.dispose();
			}

			is = TopologyManager.class
					.getResourceAsStream("/images/topology_manager/image_open"+res_str+".png");
			if (is != null) {
				loadBgImg = new Image(GuiDisplay.getDisplayInstance(), is);
				is.close();
			}

			if (removeBgImg != null && !removeBgImg.isDisposed()) {
				removeBgImg.dispose();
			}

			is = TopologyManager.class
					.getResourceAsStream("/images/topology_manager/image_remove"+res_str+".png");
			if (is != null) {
				removeBgImg = new Image(GuiDisplay.getDisplayInstance(), is);
				is.close();
			}

			if (removeBgImgDis != null && !removeBgImgDis.isDisposed()) {
				removeBgImgDis.dispose();
			}

			is = TopologyManager.class
					.getResourceAsStream("/images/topology_manager/image_remove"+res_str+"_dis.png");
			if (is != null) {
				removeBgImgDis = new Image(GuiDisplay.getDisplayInstance(), is);
				is.close();
			}

			if (hideBgImg != null && !hideBgImg.isDisposed()) {
				hideBgImg.dispose();
			}

			is = TopologyManager.class
					.getResourceAsStream("/images/topology_manager/image_hide"+res_str+".png");
			if (is != null) {
				hideBgImg = new Image(GuiDisplay.getDisplayInstance(), is);
				is.close();
			}

			if (hideBgImgDis != null && !hideBgImgDis.isDisposed()) {
				hideBgImgDis.dispose();
			}

			is = TopologyManager.class
					.getResourceAsStream("/images/topology_manager/image_hide"+res_str+"_dis.png");
			if (is != null) {
				hideBgImgDis = new Image(GuiDisplay.getDisplayInstance(), is);
				is.close();
			}

			if (grayBgImg != null && !grayBgImg.isDisposed()) {
				grayBgImg.dispose();
			}

			is = TopologyManager.class
					.getResourceAsStream("/images/topology_manager/image_color"+res_str+".png");
			if (is != null) {
				grayBgImg = new Image(GuiDisplay.getDisplayInstance(), is);
				is.close();
			}

			if (grayBgImgDis != null && !grayBgImgDis.isDisposed()) {
				grayBgImgDis.dispose();
			}

			is = TopologyManager.class
					.getResourceAsStream("/images/topology_manager/image_color"+res_str+"_dis.png");
			if (is != null) {
				grayBgImgDis = new Image(GuiDisplay.getDisplayInstance(), is);
				is.close();
			}

			if (hideLabels != null && !hideLabels.isDisposed()) {
				hideLabels.dispose();
			}

			is = TopologyManager.class
					.getResourceAsStream("/images/topology_manager/bookmark"+res_str+".png");
			if (is != null) {
				hideLabels = new Image(GuiDisplay.getDisplayInstance(), is);
				is.close();
			}

			if (zoomInImg != null && !zoomInImg.isDisposed()) {
				zoomInImg.dispose();
			}

			is = TopologyManager.class
					.getResourceAsStream("/images/topology_manager/zoom_in"+res_str+".png");
			if (is != null) {
				zoomInImg = new Image(GuiDisplay.getDisplayInstance(), is);
				is.close();
			}

			if (zoomOutImg != null && !zoomOutImg.isDisposed()) {
				zoomOutImg.dispose();
			}

			is = TopologyManager.class
					.getResourceAsStream("/images/topology_manager/zoom_out"+res_str+".png");
			if (is != null) {
				zoomOutImg = new Image(GuiDisplay.getDisplayInstance(), is);
				is.close();
			}

			if (zoomFitImg != null && !zoomFitImg.isDisposed()) {
				zoomFitImg.dispose();
			}

			is = TopologyManager.class
					.getResourceAsStream("/images/topology_manager/map_fit"+res_str+".png");
			if (is != null) {
				zoomFitImg = new Image(GuiDisplay.getDisplayInstance(), is);
				is.close();
			}

			if (zoom11Img != null && !zoom11Img.isDisposed()) {
				zoom11Img.dispose();
			}

			is = TopologyManager.class
					.getResourceAsStream("/images/topology_manager/map_orig"+res_str+".png");
			if (is != null) {
				zoom11Img = new Image(GuiDisplay.getDisplayInstance(), is);
				is.close();
			}

			if (printImg != null && !printImg.isDisposed()) {
				printImg.dispose();
			}

			is = TopologyManager.class
					.getResourceAsStream("/images/topology_manager/print"+res_str+".png");
			if (is != null) {
				printImg = new Image(GuiDisplay.getDisplayInstance(), is);
				is.close();
			}

			if (screenImg != null && !screenImg.isDisposed()) {
				screenImg.dispose();
			}

			is = TopologyManager.class
					.getResourceAsStream("/images/topology_manager/print_screen"+res_str+".png");
			if (is != null) {
				screenImg = new Image(GuiDisplay.getDisplayInstance(), is);
				is.close();
			}

			if (deleteMap != null && !deleteMap.isDisposed()) {
				deleteMap.dispose();
			}

			is = TopologyManager.class
					.getResourceAsStream("/images/topology_manager/map_delete"+res_str+".png");
			if (is != null) {
				deleteMap = new Image(GuiDisplay.getDisplayInstance(), is);
				is.close();
			}

			if (unallocatedElementsImg != null
					&& !unallocatedElementsImg.isDisposed()) {
				unallocatedElementsImg.dispose();
			}

			is = TopologyManager.class
					.getResourceAsStream("/images/topology_manager/add_device"+res_str+".png");
			if (is != null) {
				unallocatedElementsImg = new Image(GuiDisplay.getDisplayInstance(), is);
				is.close();
			}

			if (unallocatedElementsImgDis != null
					&& !unallocatedElementsImgDis.isDisposed()) {
				unallocatedElementsImgDis.dispose();
			}

			is = TopologyManager.class
					.getResourceAsStream("/images/topology_manager/add_device"+res_str+"_dis.png");
			if (is != null) {
				unallocatedElementsImgDis = new Image(GuiDisplay.getDisplayInstance(), is);
				is.close();
			}

		} catch (IOException e) {
			// An IOException while closing a stream is logged and stops the loading of the
			// remaining images.
			NmpLogManager.getLogManager().debugLog(e);
		}

	}

	/**
	 * Computes a layout and links for a node's children. Children are placed on rings around the
	 * map centre; each device's neighbour table from getChildren then becomes a link to a
	 * neighbour on the same map, or a pair of off-map elements and links when the neighbour lives
	 * on another map. The map is resized to fit; with buildForSubgroups the remote maps and every
	 * child group are built too, and when the node already had a map, stored positions are kept.
	 */
	public void buildTopology(TreeNode selectedTreeNode, boolean buildForSubgroups) {
		ArrayList<TreeNode> childNodes = selectedTreeNode.getMapChildNodes(false);

		if (childNodes == null) {
			return;
		}

		// updateOnly is read before the has-map flag is set, so a first build places every child
		// afresh.
		boolean updateOnly = selectedTreeNode.isTreeNodeHasMap();

		if (!selectedTreeNode.isDevice()) {
			selectedTreeNode.setTreeNodeHasMap(true);
		}

		// Map width is 1000 for a first build, otherwise the larger side of the saved size.
		int topology_area_width = updateOnly && selectedTreeNode.getLastImageSize() != null ? Math.max(selectedTreeNode.getLastImageSize()[0], selectedTreeNode.getLastImageSize()[1]) : 1000;
		int first_circle_radius, first_circle_elements = 10, number_of_circles = 0;

		// get number of circles
		int tmp = first_circle_elements, positioned = 0;
		// Ring count: rings hold 10, 20, 40 and so on, counted until their total exceeds the child
		// count. 25 children: 10 <= 25, then 30 > 25, so 2 rings.
		do {
			number_of_circles++;
			positioned += tmp;
			tmp *= 2;
		} while (positioned <= childNodes.size());

		// The radius step leaves room for one more ring: width 1000 and 2 rings give 500/3 = 166,
		// a centre offset of 498 and a final map 996 pixels square.
		first_circle_radius = (topology_area_width / 2) / (number_of_circles + 1);

		int offset = (number_of_circles + 1) * first_circle_radius;

		int circle_elements = first_circle_elements, circle_no = 1, element_counter = 0;

		for (int i = 0; i < childNodes.size(); i++) {
			int angleIncrement = 360 / circle_elements, circleRadius = first_circle_radius * circle_no;

			// The angle is the ring's step times the overall index i; the first ring of 10 has 36
			// degrees per step.
			int x = (int) (circleRadius * Math.cos(angleIncrement * i * (Math.PI / 180))) + offset;
			int y = (int) (circleRadius * Math.sin(angleIncrement * i * (Math.PI / 180))) + offset;

			if (!updateOnly || childNodes.get(i).getMapElementLocation() == null)
				childNodes.get(i).setMapElementLocation(new Point(x, y));

			// if the currently selected node is the selectedTreeNode - add the map elements
			if (this.selectedTreeNode.equals(selectedTreeNode) && updateOnly && mapImageCanvas != null && !mapImageCanvas.isDisposed()) {
				// Composites are added only when this map is on screen and was already built; a
				// first build makes none here.
				if (childNodes.get(i).getMapComposite() == null || childNodes.get(i).getMapComposite().isDisposed())
					addMapElement(childNodes.get(i), childNodes.get(i).getMapElementLocation());
			}

			// next circle condition checking
			element_counter++;
			// When a ring fills, the next one doubles but is capped to the children left: with 25
			// children the second ring, reached at i = 9, becomes 25-9-1 = 15 elements, 24 degrees
			// apart.
			if (element_counter % circle_elements == 0) {
				circle_no++;
				circle_elements *= 2;
				if (circle_elements > childNodes.size() - i) {
					circle_elements = (childNodes.size() - i) - 1;
				}
				element_counter = 0;
			}
		}

		// Second pass: links are derived only after every child has a position.
		for (int i = 0; i < childNodes.size(); i++) {
			if (childNodes.get(i).isDevice()) {
				TreeNode localDeviceNode = childNodes.get(i);
				DeviceObject localDevice = null;
				// Stack units read neighbours from their parent device.
				if (childNodes.get(i).isStackUnitDevice()) {
					localDevice = childNodes.get(i).getStackUnitParentDeviceObject();

				} else {
					localDevice = childNodes.get(i).getDeviceObject();
				}

				HashMap<String, int[]> localConnections = getChildren(localDevice);

				if (localConnections != null && localConnections.size() > 0) {
					Iterator<String> ip_list = localConnections.keySet().iterator();
					while (ip_list.hasNext()) {
						String remoteDeviceIp = ip_list.next();

						// Only neighbours in the device list with a node under this map's tree are
						// linked.
						if (remoteDeviceIp != null && !remoteDeviceIp.equals("") && DevicesList.getDevicesListInstance().containsDevice(remoteDeviceIp)) {
							DeviceObject remoteDevice = DevicesList.getDevicesListInstance().getDeviceObject(remoteDeviceIp);
							TreeNode remoteDeviceNode = (TreeNode) remoteDevice.getTreeNodeOfParentNode(selectedTreeNode);

							// Neighbour on the same map: a direct link is added once, with a port
							// pair when both ports are known.
							if (remoteDeviceNode != null && childNodes.contains(remoteDeviceNode) && selectedTreeNode.checkLinkPresence(localDeviceNode, remoteDeviceNode) == null) {
								MapLink localLink = selectedTreeNode.addMapLink(localDeviceNode, remoteDeviceNode, null, 0x09,
										2, 1);

								int[] port_to_port = localConnections.get(remoteDeviceIp);
								
								// An unknown far port (-1) is filled from the neighbour's own
								// entry for this device: local [3,-1] and the neighbour's entry
								// for us [7,x] give [3,7]. This writes into the array stored in
								// localConnections.
								if(port_to_port != null && port_to_port.length == 2 && port_to_port[1] == -1) {
									// check remote port for connection to local device's IP
									HashMap<String, int[]> remoteConnections = getChildren(remoteDevice);
									if (remoteConnections != null && remoteConnections.size() > 0 && remoteConnections.containsKey(localDevice.getDeviceAddress())) {
										int[] remote_port_to_port = remoteConnections.get(localDevice.getDeviceAddress());
										if (remote_port_to_port != null && remote_port_to_port.length == 2 && remote_port_to_port[0] != -1) {
											port_to_port[1] = remote_port_to_port[0];
										}
									}
								}
								
								// A port pair is added only when both ports are known; the link's
								// start and end types record the device types.
								if (port_to_port != null && port_to_port.length == 2 && port_to_port[0] != -1 && port_to_port[1] != -1) {
									localLink.addNewPortConnection(new Integer[] { 0, port_to_port[0] }, "auto", new Integer[] { 0, port_to_port[1] },
											"auto");
									localLink.setStartType(localDevice.getDeviceType());
									localLink.setEndType(remoteDevice.getDeviceType());
								}
							} else if (remoteDeviceNode != null && !childNodes.contains(remoteDeviceNode)) {
								// Handling off-the-map links
								OffMapConnection localOffMap = null;
								// Off-map case: an existing off-map element for this local device
								// and this neighbour, or one not yet tied to a neighbour, is
								// reused.
								if (selectedTreeNode.getOffMapConnections() != null) {
									for (OffMapConnection offMap : selectedTreeNode.getOffMapConnections()) {
										if (offMap != null && offMap.getLinkedLocalDeviceTreeNode() != null && offMap.getLinkedLocalDeviceTreeNode().equals(localDeviceNode)
												&& (offMap.getLinkedRemoteDeviceTreeNode() == null || offMap.getLinkedRemoteDeviceTreeNode().equals(remoteDeviceNode))) {
											localOffMap = offMap;
											break;
										}
									}
								}

								if (localOffMap == null) {
									// New off-map elements go in a grid from the top-left: 40
									// pixels apart across, 50 down, as many per row as fit. With a
									// 996 map, 24 fit per row, so count 30 lands at (255,65).
									int map_size = first_circle_radius * 2 * (number_of_circles + 1);
									int off_map_count = selectedTreeNode.getOffMapConnections() != null ? selectedTreeNode.getOffMapConnections().size() : 0;
									int max = map_size / (map_element_size + 15);
									int off_map_position_x = 15 + (off_map_count % max) * (map_element_size + 15);
									int off_map_position_y = 15 + (off_map_count / max) * (map_element_size + 25);

									// The new connection is named after the neighbour's address
									// and remembers the neighbour, its map and the local device.
									localOffMap = selectedTreeNode.addOffMapConnection();
									localOffMap.setPosition(new Point(off_map_position_x, off_map_position_y));
									localOffMap.setDescription("Link to " + remoteDeviceIp + (remoteDeviceNode.getParentTreeNode() != null ? " from " + remoteDeviceNode.getParentTreeNode().getTreeNodeName() : ""));
									localOffMap.setName("Link to " + remoteDeviceIp);
									localOffMap.setRemoteOffMapParentTreeNode(remoteDeviceNode.getParentTreeNode());
									localOffMap.setLinkedRemoteDeviceTreeNode(remoteDeviceNode);
									localOffMap.setLinkedLocalDeviceTreeNode(localDeviceNode);

									// Its composite is made only when this map is on screen.
									if (this.selectedTreeNode.equals(selectedTreeNode) && mapImageCanvas != null && !mapImageCanvas.isDisposed()) {
										addOffMapConnectionElement(localOffMap, localOffMap.getPosition());
									}
								} else {
									localOffMap.setRemoteOffMapParentTreeNode(remoteDeviceNode.getParentTreeNode());
									localOffMap.setLinkedRemoteDeviceTreeNode(remoteDeviceNode);
								}

								// Remote map build and link
								if (remoteDeviceNode.getParentTreeNode() == null) {
									// no remote map: only link the local device to its off-map element
									if (selectedTreeNode.checkLinkPresence(localDeviceNode, localOffMap) == null) {
										selectedTreeNode.addMapLink(localDeviceNode, localOffMap, null, 0x0F, 1, 2);
									}
									continue;
								}

								// build the remote map if it hasn't been built yet or the map element location is not present
								if (buildForSubgroups && (!remoteDeviceNode.getParentTreeNode().isTreeNodeHasMap() || remoteDeviceNode.getMapElementLocation() == null)) {
									// The remote map is built first, without its sub-groups, so
									// the remote device has a position and the remote map a size.
									buildTopology(remoteDeviceNode.getParentTreeNode(), false);
								}

								// The remote map's off-map element pointing back at this local
								// device is looked up the same way.
								OffMapConnection remoteOffMap = null;
								ArrayList<OffMapConnection> remoteOffMaps = remoteDeviceNode.getParentTreeNode().getOffMapConnections();
								if (remoteOffMaps != null) {
									for (OffMapConnection remoteOffMapConnection : remoteOffMaps) {
										if (remoteOffMapConnection != null && remoteOffMapConnection.getLinkedLocalDeviceTreeNode() != null && remoteOffMapConnection.getLinkedLocalDeviceTreeNode().equals(remoteDeviceNode)
												&& (remoteOffMapConnection.getLinkedRemoteDeviceTreeNode() == null || (remoteOffMapConnection.getLinkedRemoteDeviceTreeNode() != null && remoteOffMapConnection.getLinkedRemoteDeviceTreeNode().equals(localDeviceNode)))) {
											remoteOffMap = remoteOffMapConnection;
											break;
										}
									}
								}

								if (remoteOffMap == null) {
									// The remote grid uses the remote map's saved width, or 1000
									// when none is saved.
									int remote_map_size = remoteDeviceNode.getParentTreeNode().getLastImageSize() != null ? remoteDeviceNode.getParentTreeNode().getLastImageSize()[0] : 1000;
									int remote_off_map_count = remoteDeviceNode.getParentTreeNode().getOffMapConnections() != null ? remoteDeviceNode.getParentTreeNode().getOffMapConnections().size() : 0;
									int remote_max = remote_map_size / (map_element_size + 15);
									int remote_off_map_position_x = 15 + (remote_off_map_count % remote_max) * (map_element_size + 15);
									int remote_off_map_position_y = 15 + (remote_off_map_count / remote_max) * (map_element_size + 25);

									remoteOffMap = remoteDeviceNode.getParentTreeNode().addOffMapConnection();
									remoteOffMap.setPosition(new Point(remote_off_map_position_x, remote_off_map_position_y));
									// The remote connection is named after the local address and
									// tied back to the local off-map and device.
									remoteOffMap.setDescription("Link to " + localDevice.getDeviceAddress() + " from " + selectedTreeNode.getTreeNodeName());
									remoteOffMap.setName("Link to " + localDevice.getDeviceAddress());
									remoteOffMap.setRemoteOffMapParentTreeNode(localDeviceNode.getParentTreeNode());
									remoteOffMap.setRemoteOffMapConnection(localOffMap);
									remoteOffMap.setLinkedRemoteDeviceTreeNode(localDeviceNode);

									// An existing local device-to-off-map link decides the
									// direction; the remote link is made to continue it, so a
									// local start at the device means remote off-map to remote
									// device.
									MapLink localLink = localDeviceNode.getParentTreeNode().checkLinkPresence(localDeviceNode, localOffMap);
									MapLink remoteLink = null;

									Object localStart = null;
									Object localEnd = null;
									Object remoteStart = null;
									Object remoteEnd = null;

									int startType = -1, endType = -1;
									boolean startPortFirst = true;

									if (localLink == null) {
										localStart = localDeviceNode;
										localEnd = localOffMap;
										remoteStart = remoteOffMap;
										remoteEnd = remoteDeviceNode;

										startType = localDevice.getDeviceType();
										endType = remoteDevice.getDeviceType();
										startPortFirst = true;

										localLink = selectedTreeNode.addMapLink(localStart, localEnd, null, 0x0F, 1, 2);
										remoteLink = remoteDeviceNode.getParentTreeNode().addMapLink(remoteStart, remoteEnd, null, 0x0F, 1,
												2);
									} else {
										if (localLink != null) {
											// When the local link starts at its off-map, the
											// remote link starts at the remote device instead, and
											// the types and port order flip with it.
											remoteStart = localLink.getStart() instanceof TreeNode ? remoteOffMap : remoteDeviceNode;
											remoteEnd = localLink.getStart() instanceof TreeNode ? remoteDeviceNode : remoteOffMap;

											startType = localLink.getStart() instanceof TreeNode ? localDevice.getDeviceType() : remoteDevice.getDeviceType();
											endType = localLink.getStart() instanceof TreeNode ? remoteDevice.getDeviceType() : localDevice.getDeviceType();
											startPortFirst = localLink.getStart() instanceof TreeNode;

											remoteLink = remoteDeviceNode.getParentTreeNode().addMapLink(remoteStart, remoteEnd, null, 0x0F, 1,
													2);
										}
									}
									
									// Ports on the remote link are derived again from scratch.
									remoteLink.clearPortConnections();

									int[] port_to_port = localConnections.get(remoteDeviceIp);
									
									if (port_to_port != null && port_to_port.length == 2 && port_to_port[1] == -1) {
										// check remote port for connection to local device's IP
										HashMap<String, int[]> remoteConnections = getChildren(remoteDevice);
										if (remoteConnections != null && remoteConnections.size() > 0 && remoteConnections.containsKey(localDevice.getDeviceAddress())) {
											int[] remote_port_to_port = remoteConnections.get(localDevice.getDeviceAddress());
											if (remote_port_to_port != null && remote_port_to_port.length == 2 && remote_port_to_port[0] != -1) {
												port_to_port[1] = remote_port_to_port[0];
											}
										}
									}
									if (port_to_port != null && port_to_port.length == 2 && port_to_port[0] != -1 && port_to_port[1] != -1) {
										// startPortFirst picks which port goes on the start: with
										// the local device at the start, port_to_port[0] is the
										// start port.
										localLink.addNewPortConnection(new Integer[] { 0, port_to_port[startPortFirst ? 0 : 1] }, "auto", new Integer[] { 0, port_to_port[startPortFirst ? 1 : 0] },
												"auto");
										localLink.setStartType(startType);
										localLink.setEndType(endType);

										remoteLink.addNewPortConnection(new Integer[] { 0, port_to_port[startPortFirst ? 0 : 1] }, "auto",
												new Integer[] { 0, port_to_port[startPortFirst ? 1 : 0] }, "auto");
										remoteLink.setStartType(startType);
										remoteLink.setEndType(endType);
									}

									// updating in the opposite direction
									localOffMap.setRemoteOffMapConnection(remoteOffMap);
								} else {
									remoteOffMap.setRemoteOffMapParentTreeNode(localDeviceNode.getParentTreeNode());
									remoteOffMap.setRemoteOffMapConnection(localOffMap);
									remoteOffMap.setLinkedRemoteDeviceTreeNode(localDeviceNode);

									MapLink localLink = localDeviceNode.getParentTreeNode().checkLinkPresence(localDeviceNode, localOffMap);
									MapLink remoteLink = remoteDeviceNode.getParentTreeNode().checkLinkPresence(remoteDeviceNode, remoteOffMap);

									Object localStart = null;
									Object localEnd = null;
									Object remoteStart = null;
									Object remoteEnd = null;

									int startType = -1, endType = -1;
									boolean startPortFirst = true;

									// Four cases by which links already exist: none (both made
									// local device first), local only (remote made to match),
									// remote only (local made to match), both (kept, with ports
									// rewritten).
									if (localLink == null && remoteLink == null) {
										localStart = localDeviceNode;
										localEnd = localOffMap;
										remoteStart = remoteOffMap;
										remoteEnd = remoteDeviceNode;

										startType = localDevice.getDeviceType();
										endType = remoteDevice.getDeviceType();
										startPortFirst = true;

										localLink = selectedTreeNode.addMapLink(localStart, localEnd, null, 0x0F, 1, 2);
										remoteLink = remoteDeviceNode.getParentTreeNode().addMapLink(remoteStart, remoteEnd, null, 0x0F, 1,
												2);
									} else {
										// The remote link is built to continue the local one's
										// direction.
										if (localLink != null && remoteLink == null) {
											remoteStart = localLink.getStart() instanceof TreeNode ? remoteOffMap : remoteDeviceNode;
											remoteEnd = localLink.getStart() instanceof TreeNode ? remoteDeviceNode : remoteOffMap;

											startType = localLink.getStart() instanceof TreeNode ? localDevice.getDeviceType() : remoteDevice.getDeviceType();
											endType = localLink.getStart() instanceof TreeNode ? remoteDevice.getDeviceType() : localDevice.getDeviceType();
											startPortFirst = localLink.getStart() instanceof TreeNode;

											remoteLink = remoteDeviceNode.getParentTreeNode().addMapLink(remoteStart, remoteEnd, null, 0x0F, 1,
													2);
										} else {
											// The local link is built to continue the remote one's
											// direction, so the port order is flipped when the
											// remote link starts at its device.
											if (localLink == null && remoteLink != null) {
												localStart = remoteLink.getStart() instanceof TreeNode ? localOffMap : localDeviceNode;
												localEnd = remoteLink.getStart() instanceof TreeNode ? localDeviceNode : localOffMap;

												startType = remoteLink.getStart() instanceof TreeNode ? remoteDevice.getDeviceType() : localDevice.getDeviceType();
												endType = remoteLink.getStart() instanceof TreeNode ? localDevice.getDeviceType() : remoteDevice.getDeviceType();
												startPortFirst = !(remoteLink.getStart() instanceof TreeNode);

												localLink = selectedTreeNode.addMapLink(localStart, localEnd, null, 0x0F, 1, 2);
											} else {
												// Both links exist: only the types and port order
												// are set before their ports are rewritten.
												if (localLink != null && remoteLink != null) {
													startType = localDevice.getDeviceType();
													endType = remoteDevice.getDeviceType();
													startPortFirst = (localLink.getStart() instanceof TreeNode);
												}
											}
										}
									}
									
									// Both links get fresh port pairs on every build.
									localLink.clearPortConnections();
									remoteLink.clearPortConnections();

									int[] port_to_port = localConnections.get(remoteDeviceIp);
									
									if (port_to_port != null && port_to_port.length == 2 && port_to_port[1] == -1) {
										// check remote port for connection to local device's IP
										HashMap<String, int[]> remoteConnections = getChildren(remoteDevice);
										if (remoteConnections != null && remoteConnections.size() > 0 && remoteConnections.containsKey(localDevice.getDeviceAddress())) {
											int[] remote_port_to_port = remoteConnections.get(localDevice.getDeviceAddress());
											if (remote_port_to_port != null && remote_port_to_port.length == 2 && remote_port_to_port[0] != -1) {
												port_to_port[1] = remote_port_to_port[0];
											}
										}
									}
									if (port_to_port != null && port_to_port.length == 2 && port_to_port[0] != -1 && port_to_port[1] != -1) {
										localLink.addNewPortConnection(new Integer[] { 0, port_to_port[startPortFirst ? 0 : 1] }, "auto", new Integer[] { 0, port_to_port[startPortFirst ? 1 : 0] },
												"auto");
										localLink.setStartType(startType);
										localLink.setEndType(endType);

										remoteLink.addNewPortConnection(new Integer[] { 0, port_to_port[startPortFirst ? 0 : 1] }, "auto",
												new Integer[] { 0, port_to_port[startPortFirst ? 1 : 0] }, "auto");
										remoteLink.setStartType(startType);
										remoteLink.setEndType(endType);
									}

									// updating in both directions
									localOffMap.setRemoteOffMapConnection(remoteOffMap);
									remoteOffMap.setRemoteOffMapConnection(localOffMap);
								}
							}
						}
					}
				}
			}
		}

		// The visible map gets a blank image of the computed size; a map not on screen only has
		// the size saved.
		if (this.selectedTreeNode.equals(selectedTreeNode) && mapImageCanvas != null && !mapImageCanvas.isDisposed()) {
			setFittedMapImage(first_circle_radius * 2 * (number_of_circles + 1), first_circle_radius * 2 * (number_of_circles + 1));
		} else {
			selectedTreeNode.setLastImageSize(first_circle_radius * 2 * (number_of_circles + 1), first_circle_radius * 2 * (number_of_circles + 1));
		}

		if (buildForSubgroups) {
			// build for children subgroups
			for (int i = 0; i < childNodes.size(); i++) {
				// Each child group is built recursively with the same flag.
				if (!childNodes.get(i).isDevice()) {
					// the currently accessed node is a subgroup or a map - not a device
					buildTopology(childNodes.get(i), buildForSubgroups);
				}
			}
		}
	}


	/**
	 * @param startDevice
	 *
	 * Function collects neighbouring data of particular device
	 * Information provided by this function will be used in building connectivity of particular device with others based on CDP, LLDP, SNMP  infos
	 *
	 * Returns all neighbours ip address of particular device, each with [local portNo, neighbour portNo]
	 */
	private HashMap<String, int[]> getChildren(DeviceObject startDevice){

		// Map from neighbour IPv4 address to {local port, neighbour port}, both zero-based and -1
		// when unknown. A later entry for the same address replaces an earlier one, so for G7
		// switches LLDP data wins over CDP. The source depends on device type: XML frames, JSON
		// resources, internal UDP sessions or SNMP tables.
		HashMap<String, int[]> ip_list = new HashMap<>();  // this map is <ip, [component portNo, neighbour portNo]>

		// Collecting neighbour data from XML data
		if(startDevice.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_XML || (startDevice.getDeviceType() == DeviceTypeAndStatus.LMMP_DEVICE && startDevice.checkDeviceUdpDataFrame("Y"))){
			// XML devices are read only when LLDP or CDP is enabled and status data is present;
			// entry i of the received overview belongs to local port i.
			if(startDevice.checkDeviceXmlDataFrame("lldp_config") &&
			   (XmlHandler.getXmlHandlerInstance().getValue_stax(startDevice, "lldp_config", XmlHandler.xpath_config_lldp_config_enable_lldp).equals("1") || XmlHandler.getXmlHandlerInstance().getValue_stax(startDevice, "lldp_config", XmlHandler.xpath_config_lldp_config_enable_cdp).equals("1")) &&
			   startDevice.checkDeviceXmlDataFrame("lldp_status")){
				int number_of_ports = 0;

				try {
					// A missing or invalid port count gives 0 and so an empty result.
					number_of_ports = Integer.parseInt(XmlHandler.getXmlHandlerInstance().getValue_stax(startDevice, "hardware_status", XmlHandler.xpath_status_hardware_num_of_ports));
				} catch (Exception e) {  }

				for(int i = 0; i < number_of_ports; i++){
					String remote_ipAddress 	= XmlHandler.getXmlHandlerInstance().getValueIndexed_stax(startDevice, "lldp_status", XmlHandler.xpath_status_lldp_received_overview_mgmt_ip, i);
					String remote_port 			= XmlHandler.getXmlHandlerInstance().getValueIndexed_stax(startDevice, "lldp_status", XmlHandler.xpath_status_lldp_received_overview_port_identification, i);
					int port_address_at_neighbor = resolvePortId(remote_ipAddress, remote_port);

					if(ApplicationLogic.getApplicationLogicInstance().isValidIPv4(remote_ipAddress)){
						ip_list.put(remote_ipAddress, new int[]{i, port_address_at_neighbor});
					}
				}
			}
		}

		// Collecting neighbour data from JSON data
		else if(startDevice.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_G7){
			try{
				// G7: CDP list entries give address.ip[0].addr, portNo and portThroughInterface;
				// LLDP remote entries give mgmtIP[0], portNo and portIdentification. Ports on both
				// sides go through resolvePortId.
				if(startDevice.checkDeviceJsonDataFrame("/api/v1/discovery/cdp/neighbor-information") || startDevice.checkDeviceJsonDataFrame("/api/v1/discovery/lldp/neighbor-information")){
					
					JsonNode node				= null;

					// Collect CDP neighbour info
					node 						= JsonHandler.getJsonHandler().getDeviceJsonNode(startDevice, "/api/v1/discovery/cdp/neighbor-information");

					// Entries missing a field or with an invalid address are skipped one by one.
					if(node != null && node.has("list")){
						node = node.get("list");
					
						if(node != null && node.isArray()){
							
							Iterator<JsonNode> nodeIterator = node.elements();
							
							while(nodeIterator.hasNext()){
								JsonNode n = nodeIterator.next();
	
								boolean isValid = true;
	
								isValid &= n.has("address");
								isValid &= n.has("portNo");
								isValid &= n.has("portThroughInterface");
	
								if(!isValid){ continue; }
	
	
								// address
								JsonNode address = n.get("address");
	
								if(address == null || !address.has("ip") || !address.get("ip").isArray()){ continue; }
								
								// Only the first address of the array is used.
								JsonNode ip = address.get("ip").elements().next();
	
								if(!ip.has("addr") || !ApplicationLogic.getApplicationLogicInstance().isValidIPv4(ip.get("addr").asText())){ continue; }
	
								String remote_ip 		= ip.get("addr").asText();
								String local_portId		= n.get("portNo").asText();
								int local_port_no 		= resolvePortId(startDevice.getDeviceAddress(), local_portId);
								String remote_portId 	= n.get("portThroughInterface").asText();	
								int remote_port_no 		= resolvePortId(remote_ip, remote_portId);
	
								ip_list.put(remote_ip, new int[]{local_port_no, remote_port_no});
	
							}
						}
					}

					// Collect LLDP neighbour info
					node 						= JsonHandler.getJsonHandler().getDeviceJsonNode(startDevice, "/api/v1/discovery/lldp/neighbor-information");

					if(node != null && node.has("remote")){
						node = node.get("remote");
					
						if(node != null && node.isArray()){
	
							Iterator<JsonNode> nodeIterator = node.elements();
							
							while(nodeIterator.hasNext()){
								JsonNode n = nodeIterator.next();
	
								boolean isValid = true;
	
								isValid &= n.has("mgmtIP");
								isValid &= n.has("portNo");
								isValid &= n.has("portIdentification");
	
								if(!isValid){ continue; }
	
								// mgmtIP array
								JsonNode mgmtIP_array 	= n.get("mgmtIP");
	
								if(mgmtIP_array == null || !mgmtIP_array.isArray()){ continue; }
	
								JsonNode ip = mgmtIP_array.elements().next();
	
								// Only the first management address is used, and only when it is a
								// valid IPv4 address.
								if(ip == null || !ApplicationLogic.getApplicationLogicInstance().isValidIPv4(ip.asText())){ continue; }
	
			
								String remote_ip 		= ip.asText();
								String local_portId		= n.get("portNo").asText();
								int local_port_no 		= resolvePortId(startDevice.getDeviceAddress(), local_portId);
								String remote_portId 	= n.get("portIdentification").asText();	
								int remote_port_no 		= resolvePortId(remote_ip, remote_portId);
	
								ip_list.put(remote_ip, new int[]{local_port_no, remote_port_no});
							}
						}
					}

				}
			}
			catch(Exception e){
				NmpLogManager.getLogManager().debugLog(e);
			}
		}

		// Collecting neighbour data from JSON data
		else if(startDevice.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_G6s){
			try{
				// G6s: each ports entry gives the local port and a neighbourInfo with manageIpv4
				// and portID.
				if(startDevice.checkDeviceJsonDataFrame("/api/v1/discovery/lldp/neighbors")){
					
					JsonNode node				= JsonHandler.getJsonHandler().getDeviceJsonNode(startDevice, "/api/v1/discovery/lldp/neighbors");

					if(node != null && node.has("ports")){
						node = node.get("ports");
					
						if(node != null && node.isArray()){
							
							Iterator<JsonNode> nodeIterator = node.elements();
							
							while(nodeIterator.hasNext()){
								JsonNode n = nodeIterator.next();

								boolean isValid = true;
								isValid &= n.has("port");
								isValid &= n.has("neighbourInfo");
	
								if(!isValid){ continue; }
	
								// neighbour data
								JsonNode neighbourInfo = n.get("neighbourInfo");
									
								// An entry is skipped when its neighbour has no valid IPv4 address
								// or no port id.
								if(neighbourInfo == null || !neighbourInfo.has("manageIpv4") ||
								   !ApplicationLogic.getApplicationLogicInstance().isValidIPv4(neighbourInfo.get("manageIpv4").asText("")) ||
								   !neighbourInfo.has("portID")){ continue; }
	
								String remote_ip 		= neighbourInfo.get("manageIpv4").asText();
								String local_portId		= n.get("port").asText();
								int local_port_no 		= resolvePortId(startDevice.getDeviceAddress(), local_portId);
								String remote_portId 	= neighbourInfo.get("portID").asText();	
								int remote_port_no 		= resolvePortId(remote_ip, remote_portId);
	
								ip_list.put(remote_ip, new int[]{local_port_no, remote_port_no});
							}
						}
					}

				}
			}
			catch(Exception e){
				NmpLogManager.getLogManager().debugLog(e);
			}
		}

		/// Collecting neighbour data from UDP data using CDP protocol (internal UDP protocol)
		else if(startDevice.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_UDP){
			int number_of_available_neighbours 	= 0;
	
			// UDP switch: the entry count is START_SET + USED_SETS + LEFT_SETS from the "H" frame,
			// and each entry is fetched through a secured session that is closed after the loop.
			if(startDevice.checkDeviceUdpDataFrame("H")){
				try {
					number_of_available_neighbours = Integer.parseInt(startDevice.getUdpData("H", "START_SET"))+
														Integer.parseInt(startDevice.getUdpData("H", "USED_SETS"))+
														Integer.parseInt(startDevice.getUdpData("H", "LEFT_SETS"));
				} catch (Exception e) {  }
						
				DeviceSelvevioUdpGetSetData getData	= new DeviceSelvevioUdpGetSetData(startDevice);
	
				getData.startSecuredSession(1000, false);
	
				// The article number decides the address byte order below.
				String articleNumber = startDevice.getUdpData("M", "ARTNO");
	
				for(int j = 0; j < number_of_available_neighbours; j++){
					// A null reply skips the entry.
					byte[] buforIn = getData.getCdpSwitchEntryInfo(j);
	
					if(buforIn != null){
						// get CDP ip address
						String remote_ip = getData.getDataFrom_CDP_ENTRY_I_frame("IP_ADDRESS", buforIn);
												
						
						// ip conversion: MS450 devices report the address bytes in reverse order
						if(articleNumber.startsWith("MS450")){
							try{
								String new_ip = "";
	
								String[] ip_frg = remote_ip.split("\\.");
	
								if(ip_frg != null && ip_frg.length == 4){
	
									for(int x = 3; x >= 0; x--){
										new_ip += ip_frg[x];
										
										if(x != 0){
											new_ip += ".";
										}
									}

									if(al.isValidIPv4(new_ip)){
										remote_ip = new_ip;
									}
								}
							}
							catch(Exception e){ }
						}	
	
						int local_port_no 	= -1;
	
						try {
							// The local port is the entry's one-based PORT_NUMBER_ENTRY minus one;
							// entries without it are dropped.
							local_port_no = Integer.parseInt(startDevice.getUdpData("H", "PORT_NUMBER_ENTRY"+j)) - 1;
						} catch (Exception e) { }
	
	
						String remote_port 			= getData.getDataFrom_CDP_ENTRY_I_frame("PORT_ID", buforIn);
						int port_address_at_neighbor = resolvePortId(remote_ip, remote_port);
	
						// An entry is kept only with a known local port and a valid address.
						if(local_port_no != -1 && al.isValidIPv4(remote_ip)){
							ip_list.put(remote_ip, new int[]{local_port_no, port_address_at_neighbor});
						}
					}
				}
	
				getData.closeSecuredSession();
	
			}
		}

		/// Collecting neighbour data from SNMP data
		else if(startDevice.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS657308PMX || 
		        startDevice.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_L2_IND_8x1G_RJ_2x1G_SFP  ||
		        startDevice.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_L2_DESK_8x1G_RJ_2x1G_SFP ||
				startDevice.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400980M ||
				startDevice.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400981M ||
				startDevice.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400990M){
			// SNMP types: every key under the first OID prefix names an entry index, and the
			// address, local port and neighbour port are read from keys built by appending that
			// index to other prefixes.
			if(startDevice.getDeviceHashMapDataSNMP() != null){

				Set<String> keys = startDevice.getDeviceHashMapDataSNMP().keySet();

				Iterator<String> keysIterator = keys.iterator();

				while(keysIterator.hasNext()){
					String oid = keysIterator.next();
					
					if(oid.startsWith(".1.0.8802.1.1.2.1.4.1.1.4.")){
						try {
							// index is the part of the key after the prefix.
							String index = oid.replaceAll(".1.0.8802.1.1.2.1.4.1.1.4.", "");
							
							// A missing address gives an empty string, which fails the IPv4 check
							// and drops the entry.
							String ip 		= startDevice.getDeviceHashMapDataSNMP().getOrDefault(".1.0.8802.1.1.2.1.4.2.1.2." + index, "").replaceAll("\n", "");
							
							int localPortNo 	= -1;
							int remotePortNo 	= -1;

							// Gets the local port number
							if(startDevice.getDeviceHashMapDataSNMP().containsKey(".1.0.8802.1.1.2.1.3.7.1.3." + index)){
								// Ports are known only when their keys exist; otherwise they stay
								// -1.
								localPortNo 	= resolvePortId(startDevice.getDeviceAddress(), startDevice.getDeviceHashMapDataSNMP().get(".1.0.8802.1.1.2.1.3.7.1.3." + index));
							}

							// Gets the remote port number
							if(startDevice.getDeviceHashMapDataSNMP().containsKey(".1.0.8802.1.1.2.1.4.1.1.7." + index)){
								remotePortNo 	= resolvePortId(ip, startDevice.getDeviceHashMapDataSNMP().get(".1.0.8802.1.1.2.1.4.1.1.7." + index));
							}
	

							if(ApplicationLogic.getApplicationLogicInstance().isValidIPv4(ip)){
								ip_list.put(ip, new int[]{localPortNo, remotePortNo});
							}
						} catch (Exception e) {
							NmpLogManager.getLogManager().debugLog(e);
						}
					}
				}
			}
		}
		else if(startDevice.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_MS653410MX || 
				startDevice.getDeviceType() == DeviceTypeAndStatus.SNMP_NON_SELVEVIO ){
			// For these types the address is encoded in a key: a five-part suffix starting with 4
			// gives the four address parts, in order for SNMP_SWITCH_MS653410MX and reversed
			// otherwise.
			if(startDevice.getDeviceHashMapDataSNMP() != null){

				Set<String> keys = startDevice.getDeviceHashMapDataSNMP().keySet();

				Iterator<String> keysIterator = keys.iterator();

				while(keysIterator.hasNext()){
					String oid = keysIterator.next();
					
					if(oid.startsWith(".1.0.8802.1.1.2.1.4.1.1.4.")){
						try {
							String index 					= oid.replaceAll(".1.0.8802.1.1.2.1.4.1.1.4.", "");
							
							int localPortNo 				= -1;
							int remotePortNo 				= -1;
							String ip  						= null;

							Set<String> keys_tmp 			= null;
							Iterator<String> keysIterator_tmp;

							// Gets the IP address, encoded in the OID of the management address entry
							keys_tmp 			= startDevice.getDeviceHashMapDataSNMP().keySet();
							keysIterator_tmp 	= keys_tmp.iterator();

							while(keysIterator_tmp.hasNext()){
								String oid_tmp = keysIterator_tmp.next();

								// The first key with this prefix decides, whether or not it yields
								// an address.
								if(oid_tmp.startsWith(".1.0.8802.1.1.2.1.4.2.1.3." + index + ".1.")){
									String[] tmp = oid_tmp.replaceAll(".1.0.8802.1.1.2.1.4.2.1.3." + index + ".1.", "").split("\\.");

									if(tmp != null && tmp.length == 5 && tmp[0].equals("4")){
										if(startDevice.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_MS653410MX){
											ip = tmp[1] + "." + tmp[2] + "." + tmp[3] + "." + tmp[4];
										}
										else{
											ip = tmp[4] + "." + tmp[3] + "." + tmp[2] + "." + tmp[1];
										}
									}
									break;
								}
							}

							// Gets the local port number
							if(index.split("\\.").length == 3){
								// The local port is the middle part of a three-part index minus
								// one: index "0.7.1" gives 6.
								localPortNo = Integer.parseInt(index.split("\\.")[1]) - 1;
							}

							// Gets the remote port number
							if(startDevice.getDeviceHashMapDataSNMP().containsKey(".1.0.8802.1.1.2.1.4.1.1.7." + index)){
								remotePortNo 				= resolvePortId(ip, startDevice.getDeviceHashMapDataSNMP().get(".1.0.8802.1.1.2.1.4.1.1.7." + index));
							}
	

							if(ApplicationLogic.getApplicationLogicInstance().isValidIPv4(ip)){
								ip_list.put(ip, new int[]{localPortNo, remotePortNo});
							}
						} catch (Exception e) {
							NmpLogManager.getLogManager().debugLog(e);
						}
					}
				}
			}
		}
		
		return ip_list;
	}
	
	static {
		// Shared element icons are loaded once for the class; a missing resource leaves its field
		// null, and setElementImageIcon skips null images.
		try
		{
			InputStream is;
			
			is=TopologyManager.class.getResourceAsStream("/images/topology_manager/default.gif");
			if (is!=null) {
				deviceIcon=new Image(GuiDisplay.getDisplayInstance(), is);
				is.close();
			}
			
			is=TopologyManager.class.getResourceAsStream("/images/topology_manager/default_rm.gif");
			if (is!=null) {
				deviceRmIcon=new Image(GuiDisplay.getDisplayInstance(), is);
				is.close();
			}
	
			is=TopologyManager.class.getResourceAsStream("/images/topology_manager/map_icon.gif");
			if (is!=null) {
				mapIcon=new Image(GuiDisplay.getDisplayInstance(), is);
				is.close();
			}
	
			is=TopologyManager.class.getResourceAsStream("/images/topology_manager/map_icon_gray.gif");
			if (is!=null) {
				mapIconGray=new Image(GuiDisplay.getDisplayInstance(), is);
				is.close();
			}
	
			is=TopologyManager.class.getResourceAsStream("/images/topology_manager/off_map.png");
			if (is!=null) {
				offMapNotLinkedIcon=new Image(GuiDisplay.getDisplayInstance(), is);
				is.close();
			}
			
			is=TopologyManager.class.getResourceAsStream("/images/topology_manager/off_map_linked.png");
			if (is!=null) {
				offMapLinkedIcon=new Image(GuiDisplay.getDisplayInstance(), is);
				is.close();
			}
				
			is=TopologyManager.class.getResourceAsStream("/images/topology_manager/open_up.gif");
			if (is!=null) {
				openUpIcon=new Image(GuiDisplay.getDisplayInstance(), is);
				is.close();
			}
		}
		catch (IOException e) {}
	
	}
	
	/**
	 * Resolves string port identifier to zero-based absolute port index for the specific device type. 
	 */
	private int resolvePortId(String sourceDeviceIp, String sourceTopologyPortId)
	{
		// Resolves a port text to a zero-based index using the device type stored for that
		// address; -1 means it could not. "Port 5" on a UDP switch gives 4; "m/p" on an XML switch
		// gives p-1 for module 1, p for module 2 and p+(m-2)*6 from module 3, so "3/2" gives 8.
		// UTEPO types take an m/p pair from the text and give p-1; SNMP_NON_SELVEVIO and
		// MS653410MX search that device's SNMP table; anything else is parsed as a plain number
		// minus one.
		sourceDeviceIp = sourceDeviceIp.replaceAll("\n", "").replaceAll("\r", "");
		sourceTopologyPortId = sourceTopologyPortId.replaceAll("\n", "").replaceAll("\r", "");

		// Port ids of the form "Port N"
		if (sourceTopologyPortId.contains("Port") && DevicesList.getDevicesListInstance().getDeviceObject(sourceDeviceIp) != null && DevicesList.getDevicesListInstance().getDeviceObject(sourceDeviceIp).getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_UDP)
		{
			try
			{
				// "Port 5" becomes "5" and then 4; text that does not parse gives -1.
				return Integer.parseInt(sourceTopologyPortId.replaceAll("Port", "").replaceAll(" ", "")) - 1;
			}
			catch (Exception excp)
			{
				return -1;
			}
		}
		else if (sourceTopologyPortId.matches("\\d+/\\d+") && DevicesList.getDevicesListInstance().containsDevice(sourceDeviceIp) && DevicesList.getDevicesListInstance().getDeviceObject(sourceDeviceIp) != null && DevicesList.getDevicesListInstance().getDeviceObject(sourceDeviceIp).getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_XML)
		{
			int portIdx;
			String[] tmp = sourceTopologyPortId.split("/");

			if (tmp.length == 2)
				{
					try
					{
						int moduleNo = Integer.parseInt(tmp[0]);
						portIdx = Integer.parseInt(tmp[1]);

						// Module 0 falls to the default case and returns -1.
						if (moduleNo < 3)
							{
								switch (moduleNo)
									{
										case 1:
											portIdx = portIdx - 1;
											break;
										case 2:
											break; // nothing changes
										default:
											return -1;
									}
							}
						else if (moduleNo >= 3)
							{
								// each further module adds six ports
								portIdx = portIdx + (moduleNo - 2) * 6;
							}
					}
					catch (Exception e)
					{
						return -1;
					}
				}
				else
					return -1;
			return portIdx;
		}
		else if (sourceTopologyPortId.matches("^.*\\d+/\\d+.*$") && DevicesList.getDevicesListInstance().containsDevice(sourceDeviceIp) && DevicesList.getDevicesListInstance().getDeviceObject(sourceDeviceIp) != null && (DevicesList.getDevicesListInstance().getDeviceObject(sourceDeviceIp).getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400980M ||
			DevicesList.getDevicesListInstance().getDeviceObject(sourceDeviceIp).getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400981M ||
			DevicesList.getDevicesListInstance().getDeviceObject(sourceDeviceIp).getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS657308PMX ||
			DevicesList.getDevicesListInstance().getDeviceObject(sourceDeviceIp).getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_L2_IND_8x1G_RJ_2x1G_SFP ||
			DevicesList.getDevicesListInstance().getDeviceObject(sourceDeviceIp).getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_L2_DESK_8x1G_RJ_2x1G_SFP ||
			DevicesList.getDevicesListInstance().getDeviceObject(sourceDeviceIp).getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400990M))
		{
			int portIdx;
			// Port ids that contain a "module/port" pair somewhere in the text
			Pattern pattern = Pattern.compile("^.*(\\d+/\\d+).*$");
			// The pair is pulled out of longer text: "ge1/12" yields "1/12" and so port 11.
			Matcher matcher = pattern.matcher(sourceTopologyPortId);
			
			if (matcher.matches())
			{
				sourceTopologyPortId = matcher.group(1);
				String[] tmp = sourceTopologyPortId.split("/");
				
				if (tmp.length == 2)
				{
					try
					{
						int moduleNo = Integer.parseInt(tmp[0]);
						portIdx = Integer.parseInt(tmp[1]);

						// Both branches subtract one, so the module number does not change the
						// result.
						if (moduleNo == 0)
							portIdx = portIdx - 1;
						else
							portIdx = portIdx - 1;
					}
					catch (Exception e)
					{
						return -1;
					}
				}
				else
					return -1;
				return portIdx;
			}
			else
			{
				return -1;
			}
		}
		else if (DevicesList.getDevicesListInstance().containsDevice(sourceDeviceIp) && DevicesList.getDevicesListInstance().getDeviceObject(sourceDeviceIp) != null && (DevicesList.getDevicesListInstance().getDeviceObject(sourceDeviceIp).getDeviceType() == DeviceTypeAndStatus.SNMP_NON_SELVEVIO || DevicesList.getDevicesListInstance().getDeviceObject(sourceDeviceIp).getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_MS653410MX))
			{
				DeviceObject remoteDevice = DevicesList.getDevicesListInstance().getDeviceObject(sourceDeviceIp);
				
				// The text is matched against the values under the port-id prefix of that device's
				// table.
				if (remoteDevice.getDeviceHashMapDataSNMP() != null)
				{
					try
					{
						// Look for the port index in the LLDP mib
						Iterator<String> keysIterator = remoteDevice.getDeviceHashMapDataSNMP().keySet().iterator();
						String oid;

						while (keysIterator.hasNext())
						{
							oid = keysIterator.next();
							
							if (oid.startsWith(".1.0.8802.1.1.2.1.3.7.1.3."))
							{
								// The matching key's last part minus one is the index: suffix 7
								// gives 6.
								if (remoteDevice.getDeviceHashMapDataSNMP().get(oid).equals(sourceTopologyPortId))
								{
									// found the port id
									int portIndex = Integer.parseInt(oid.replace(".1.0.8802.1.1.2.1.3.7.1.3.", ""));
									return portIndex - 1;									
								}
							}
						}
					}
					catch (Exception e)
					{
						return -1;
					}
				}
			}
		else
		{
				// port is only a single number
				try
				{
					// A plain number is taken as one-based: "12" gives 11.
					int portNo = Integer.parseInt(sourceTopologyPortId);
					
					return portNo - 1;
				}
				catch (Exception excp)
				{
					return -1;
				}
			}

		// Reached when an SNMP device has no table or no entry matches.
		return -1;
	}

	/**
	 * The paint listener reads this flag; nothing here redraws, so the change shows on the
	 * canvas's next repaint.
	 */
	public void setVlanMode(boolean vlanMode) {
		this.vlanMode = vlanMode;
	}

	/**
	 * VLAN id the paint listener passes to VlanManager for port modes and access ports.
	 */
	public void setShowVlan(int vlan) {
		this.showVlan = vlan;
	}

}
