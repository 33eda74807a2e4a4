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

/**
 * Builds the toolbar and map area for one tree node's topology map, plus a window listing child
 * nodes that have no map location yet.
 */
public class TopologyManager {

	private Image mapBackgroundImage_orginal = null;
	private Image mapBackgroundImage_current = null;

	private ApplicationLogic al = null;
	private TreeNode selectedTreeNode = null;

	private Composite topologyArea = null;
	private MapImageCanvas mapImageCanvas = null;

	// #########################################################
	// TOOLBAR
	// #########################################################
	private ToolBar tmToolBar = null;

	private Point lastUnallocatedElementsWindowLocation = null;
	private Shell unallocatedElementsShell = null;
	private Table unallocatedElementsTable = null;
	public ToolItem unallocatedElementsToolItem = null;

	private Button open_up = null;

	private int map_element_size = 25;
	/**
	 * Stays -255 until the constructor sets the real icon size.
	 */
	private int current_icon_size = -255;

	public TopologyManager(TreeNode treeNode) {
		al = ApplicationLogic.getApplicationLogicInstance();
		selectedTreeNode = treeNode;

		// This local shadows the field, which stays -255 until it is assigned after
		// initTollbarIcons. "16x16" gives 16; any other setting gives 32.
		int current_icon_size = NmpV2GuiController.getNmpV2GuiController().iconSizeSelected().equals("16x16") ? 16
				: 32;
		initTollbarIcons(current_icon_size);

		this.current_icon_size = current_icon_size;

	}

	public TreeNode getCurrentMapTreeNode() {
		return selectedTreeNode;
	}

	/**
	 * Fills the parent with the toolbar and the map area, then loads the map's background,
	 * elements, connections and links from selectedTreeNode.
	 */
	public void createTopologyManagerInterface(final Composite parentComposite,
			boolean displayUnallocatedElementsShell) {
		GridData gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalAlignment = SWT.BEGINNING;
		gd.grabExcessVerticalSpace = false;
		gd.verticalAlignment = SWT.BEGINNING;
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

		topologyArea.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				// Closing the map also closes its unallocated-elements window and drops the
				// references to it.
				if (unallocatedElementsShell != null && !unallocatedElementsShell.isDisposed()) {
					unallocatedElementsShell.dispose();
					unallocatedElementsShell = null;
					unallocatedElementsTable = null;
				}
				if (mapBackgroundImage_orginal != null && !mapBackgroundImage_orginal.isDisposed()) {
					mapBackgroundImage_orginal.dispose();
				}
				if (mapBackgroundImage_current != null && !mapBackgroundImage_current.isDisposed()) {
					// The size is stored on the tree node before mapBackgroundImage_current is
					// disposed, because a disposed image has no readable bounds.
					int last_x = getMapBackgroundImage().getBounds().width;
					int last_y = getMapBackgroundImage().getBounds().height;
					selectedTreeNode.setLastImageSize(last_x, last_y);
					mapBackgroundImage_current.dispose();
				}
			}
		});

		parentComposite.layout();

		// The area stays hidden while the image, elements, off-map connections, links and settings
		// are added, and is shown once at the end.
		topologyArea.setVisible(false);

		createMapDrawingArea();

		// get map background image
		Image img = null;
		if (selectedTreeNode.getMapBackgroundFieName() != null) {
			File f = new File(ApplicationLogic.getApplicationLogicInstance().getAppDataPath() + "/MapsBg/"
					+ selectedTreeNode.getMapBackgroundFieName());
			if (f.exists()) {
				img = new Image(GuiDisplay.getDisplayInstance(),
						(new StringBuilder(String.valueOf(ApplicationLogic.getApplicationLogicInstance().getAppDataPath())))
								.append("/MapsBg/").append(selectedTreeNode.getMapBackgroundFieName()).toString());
			} else {
				// If the background file is gone, the node's file name is cleared, so the map
				// opens without a background.
				selectedTreeNode.setMapBackgroundFieName(null);
			}
		}

		setMapImage(img);

		ArrayList<TreeNode> childNodes = selectedTreeNode.getMapChildNodes(false);
		boolean unallocatedElementsWindow = false;

		if (childNodes != null) {
			for (int i = 0; i < childNodes.size(); i++) {
				// Children without a location are not drawn. Any one of them makes the
				// unallocated-elements window or its tool item available.
				if (childNodes.get(i).getMapElementLocation() != null) {
					addMapElement(childNodes.get(i), childNodes.get(i).getMapElementLocation());
				} else {
					unallocatedElementsWindow = true;
				}
			}
		}

		ArrayList<OffMapConnection> offMapConnections = selectedTreeNode.getOffMapConnections();
		if (offMapConnections != null) {
			for (int i = 0; i < offMapConnections.size(); i++) {
				// Off-map connections without a position are skipped.
				if (offMapConnections.get(i).getPosition() != null) {
					addOffMapConnectionElement(offMapConnections.get(i), offMapConnections.get(i).getPosition());
				}
			}

		}

		loadMapLinks();

		if (selectedTreeNode.getMapSettings() != null) {
			mapImageCanvas.setMapSettings(selectedTreeNode.getMapSettings());
		}

		changeLabelVisibility(!selectedTreeNode.isHideTolologyLabels());

		topologyArea.setVisible(true);

		actualizeToolBarItems();

		if (unallocatedElementsWindow) {
			// The window opens only when the caller allows it and the node's flag is set.
			// Otherwise only the tool item is enabled: in client mode that needs edit rights and
			// an unlocked device list; outside client mode it is always enabled.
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
	final ArrayList<TableItem> clipboardItemList = new ArrayList<TableItem>();

	/**
	 * Opens the window of child nodes without a map location. They can be dragged onto the map or
	 * moved there with the buttons.
	 */
	public void nullMapElementLocationsWindow(Shell parenShell) {

		final ApplicationLogic al = ApplicationLogic.getApplicationLogicInstance();

		ArrayList<TreeNode> childNodes = selectedTreeNode.getMapChildNodes(false);
		ArrayList<TreeNode> unallocatedChildNodes = new ArrayList<TreeNode>();
		if (childNodes != null) {
			for (int i = 0; i < childNodes.size(); i++) {
				// In client mode, only nodes visible on the tree are listed.
				if (childNodes.get(i).getMapElementLocation() == null && (!al.nmpClientMode || childNodes.get(i).isVisibleOnTree())) {
					unallocatedChildNodes.add(childNodes.get(i));
				}
			}
		}
		boolean doIt = (al.nmpClientMode)
				? (ClientLoginManager.getInstance().getDeviceListEditRights() && !DevicesList.getDevicesListInstance().isDeviceListLocked())
				: true;
		// At most one shell exists at a time. None is created without rights, with the node's flag
		// cleared, or with nothing to list.
		if (doIt && unallocatedElementsShell == null && selectedTreeNode.isOpenUnallocatedElementsWindow()
				&& unallocatedChildNodes.size() > 0) {
			unallocatedElementsShell = new Shell(parenShell, SWT.CLOSE | SWT.TITLE | SWT.RESIZE);
			unallocatedElementsShell.setText(al.bundle.getString("info.txt1029"));
			unallocatedElementsShell.setImage(parenShell.getImage());
			// Reuses the last remembered position, else the top-left corner of the topology area
			// on screen.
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
			// Columns hold the icon, the name and the owning device's name.
			TableColumn tc1 = new TableColumn(unallocatedElementsTable, SWT.NONE);
			TableColumn tc2 = new TableColumn(unallocatedElementsTable, SWT.NONE);
			TableColumn tc3 = new TableColumn(unallocatedElementsTable, SWT.NONE);
			TableItem ti;
			for (int i = 0; i < unallocatedChildNodes.size(); i++) {
				if (unallocatedChildNodes.get(i).getMapElementLocation() == null) {
					ti = new TableItem(unallocatedElementsTable, SWT.NONE);
					ti.setData("node", unallocatedChildNodes.get(i));

					// The icon is left empty for nodes that have no tree item.
					ti.setImage(0, (unallocatedChildNodes.get(i).getNodeTreeItem() == null) ? null
							: (unallocatedChildNodes.get(i).isDevice()
									? DevicesGuiTree.getDevicesTreeInstance().getTreeImage("device.gif")
									: DevicesGuiTree.getDevicesTreeInstance().getTreeImage("tree_group.gif")));
					// Stack units show their stack-unit id instead of the node name.
					ti.setText(1, (unallocatedChildNodes.get(i).isStackUnitDevice())
							? unallocatedChildNodes.get(i).getStackUnitStringId()
							: unallocatedChildNodes.get(i).getTreeNodeName());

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

			// Only DROP_LINK is offered. The text payload is a fixed marker; the nodes being moved
			// travel in clipboardList, filled by dragSetData and read by drop.
			Transfer[] types = new Transfer[] { TextTransfer.getInstance() };
			int operations = DND.DROP_LINK;
			final DragSource source = new DragSource(unallocatedElementsTable, operations);
			source.setTransfer(types);
			source.addDragListener(new DragSourceListener() {
				public void dragStart(DragSourceEvent event) {
					TableItem[] selection = unallocatedElementsTable.getSelection();
					if (selection.length > 0) {
						event.doit = true;
						// A new drag starts from empty lists, so a cancelled drag leaves nothing
						// behind.
						clipboardList.clear();
						clipboardItemList.clear();
					} else {
						event.doit = false;
					}
				};

				public void dragSetData(DragSourceEvent event) {
					event.data = "drag&drop";
					for (int i = 0; i < unallocatedElementsTable.getSelection().length; i++) {
						clipboardList.add((TreeNode) unallocatedElementsTable.getSelection()[i].getData("node"));
						clipboardItemList.add(unallocatedElementsTable.getSelection()[i]);
					}
				}

				// Table items are disposed only when the link drop completed; the item list is
				// cleared in every case. Once the table is empty the shell is closed, which runs
				// the shellClosed listener.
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

			final DropTarget target = new DropTarget(mapImageCanvas, operations);
			target.setTransfer(types);
			target.addDropListener(new DropTargetAdapter() {
				public void dragOver(DropTargetEvent event) {
					// The drop is accepted only inside the map rectangle. With start point (20,30)
					// and size 400x300, x 20..419 and y 30..329 are accepted, since contains
					// excludes the right and bottom edges.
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

				public void drop(DropTargetEvent event) {

					// Nothing to place: the drop is refused and no node is changed.
					if (event.data == null || clipboardList == null || clipboardList.size() == 0) {
						event.detail = DND.DROP_NONE;
						return;
					}
					Point newLocation = mapImageCanvas.toControl(event.x, event.y);
					if (event.detail == DND.DROP_LINK) {

						for (int i = 0; i < clipboardList.size(); i++) {
							TreeNode nodeToMove = clipboardList.get(i);
							// The node stores the transformed map location, while addMapElement
							// receives raw canvas coordinates. Every dropped node gets the same
							// point.
							nodeToMove.setMapElementLocation(mapImageCanvas.transformLocation(newLocation));
							addMapElement(nodeToMove, newLocation);

						}

					}
					clipboardList.clear();

				}
			});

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

						for (int i = 0; i < clipboardList.size(); i++) {
							// Button moves store map location (10,10) and draw at the map start
							// plus 10. A start point of (40,25) draws at (50,35). Every moved node
							// lands on that same spot.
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

			// Disabled while the window is open, so the tool item cannot ask for a second one.
			unallocatedElementsToolItem.setEnabled(false);

			unallocatedElementsShell.addShellListener(new ShellAdapter() {
				public void shellClosed(ShellEvent e) {
					// Closing with an empty table keeps the node's flag true and the tool item
					// disabled. Closing with items left clears the flag so the window is not
					// reopened automatically, and enables the tool item instead. Both fields are
					// nulled so the null check in nullMapElementLocationsWindow allows a new
					// shell.
					if (unallocatedElementsTable.getItemCount() == 0) {

						unallocatedElementsToolItem.setEnabled(false);
						selectedTreeNode.setOpenUnallocatedElementsWindow(true);
					} else {
						unallocatedElementsToolItem.setEnabled(true);
						selectedTreeNode.setOpenUnallocatedElementsWindow(false);
					}
					unallocatedElementsShell = null;
					unallocatedElementsTable = null;
				}
			});

			unallocatedElementsShell.addDisposeListener(new DisposeListener() {
				@Override
				public void widgetDisposed(DisposeEvent e) {

					// The drop target lives on mapImageCanvas, which outlives this shell. SWT
					// allows only one DropTarget per control, so disposing it here lets the next
					// opening of the window create a new one without an error.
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
			unallocatedElementsShell.pack();
			// Keeps the packed width but fixes the height at 350.
			unallocatedElementsShell.setSize(unallocatedElementsShell.getSize().x, 350);
			unallocatedElementsShell.open();

		}
	}

}
