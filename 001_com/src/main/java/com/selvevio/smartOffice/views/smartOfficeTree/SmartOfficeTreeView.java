/*
 * Builds and drives the smart-office topology tree. One shared instance creates a search row and a
 * JFace tree viewer with drag and drop, content and label providers, tooltips and a context menu.
 * It then hands the viewer to the tree controller, which supplies the input and holds the selected
 * node. Selection, mouse and Delete-key events push that node into the controller and ask the
 * perspective controller to update its other parts. Role filters are picked from the logged-in
 * user's rights when the part is built, and the menu is rebuilt from the controller's selection
 * each time it opens.
 */
package com.selvevio.smartOffice.views.smartOfficeTree;

import com.selvevio.applicationLogic.model.Users;
import com.selvevio.client_server.client.ClientLoginManager;
import com.selvevio.device.xmlG6Switches.gui.XMLGui_ConfigWindow;
import com.selvevio.gui.GuiApplicationMain;
import com.selvevio.gui.ImageCache;
import com.selvevio.smartOffice.controller.SmartDirectorLightSceneSwitchController;
import com.selvevio.smartOffice.controller.SmartOfficeController;
import com.selvevio.smartOffice.controller.SmartOfficeModelController;
import com.selvevio.smartOffice.controller.SmartOfficeTopologyController;
import com.selvevio.smartOffice.controller.SmartOfficeTreeController;
import com.selvevio.smartOffice.helpers.viewerFilters.SmartTopologyNameFilter;
import com.selvevio.smartOffice.helpers.viewerFilters.SmartTreeAssignedSmartUserGroupsFilter;
import com.selvevio.smartOffice.helpers.viewerFilters.SmartTreeAssignedToSpecificSmartAdminGroupFilter;
import com.selvevio.smartOffice.model.smartAccess.SmartUserGroup;
import com.selvevio.smartOffice.model.smartOfficeModel.BuildingNode;
import com.selvevio.smartOffice.model.smartOfficeModel.DataPoint;
import com.selvevio.smartOffice.model.smartOfficeModel.DeviceNode;
import com.selvevio.smartOffice.model.smartOfficeModel.FloorNode;
import com.selvevio.smartOffice.model.smartOfficeModel.FolderBuildingRoomAutomationNode;
import com.selvevio.smartOffice.model.smartOfficeModel.FolderBuildingTechnicsNode;
import com.selvevio.smartOffice.model.smartOfficeModel.FolderNode;
import com.selvevio.smartOffice.model.smartOfficeModel.LocationNode;
import com.selvevio.smartOffice.model.smartOfficeModel.ModbusControllerNode;
import com.selvevio.smartOffice.model.smartOfficeModel.RoomNode;
import com.selvevio.smartOffice.model.smartOfficeModel.SmartDirectorNode;
import com.selvevio.smartOffice.model.smartOfficeModel.SmartOfficeNode;
import com.selvevio.smartOffice.views.smartNode.modbusController.ModbusControllerNodeDataPointDefinition;
import com.selvevio.smartOffice.views.tools.DeviceNodeSpanOfControlConfiguration;
import com.selvevio.tools.CustomWebpageUploader;
import com.selvevio.tools.LocationAreasWebpageUploader;
import com.selvevio.tools.helpers.RCPHelper;

import java.util.ArrayList;
import java.util.List;

import brivano.view.smartOffice.SmartOfficePerspectiveController;
import brivano.view.smartOffice.smartOfficeTree.AddTopologyElementMenu;

import org.apache.commons.lang.ArrayUtils;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.window.ToolTip;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

import resources.Localization;

public class SmartOfficeTreeView {

	public static String partId = "brivano.part.smartOffice.smartOfficeTree";

	/**
	 * Shared instance returned by getSmartOfficeTreeView; null until the first call.
	 */
	private static SmartOfficeTreeView smartTopologyView = null;

	private SmartOfficeTreeController treeController = null;

	/**
	 * Creates the instance on the first call and returns that same object on every later call, so
	 * all callers share one viewer and one set of filters.
	 */
	public static SmartOfficeTreeView getSmartOfficeTreeView() {

		if (smartTopologyView == null) {
			smartTopologyView = new SmartOfficeTreeView();
		}
		return smartTopologyView;
	}

	/**
	 * Only the factory method can construct the view. The tree controller singleton is fetched
	 * once here and is later used for selection, input and node edits.
	 */
	private SmartOfficeTreeView() {

		super();
		treeController = SmartOfficeTreeController.getSmartOfficeTreeController();
	}

	/**
	 *
	 *
	 *
	 *
	 * GUI part
	 *
	 */

	private TreeViewer treeViewer;

	/**
	 * Created in createPartControl and reused; filterName takes it off the viewer and puts it back
	 * whenever the search text is applied.
	 */
	private SmartTopologyNameFilter smartItemNameFilter = null;

	/**
	 * Null until createPartControl runs, which is why showDevices checks it before removing it.
	 */
	private HideDevicesFilter hideDevicesFilter = null;

	/**
	 * Assigned only by setFilters when the user's rights value is 4.
	 */
	private SmartTreeAssignedToSpecificSmartAdminGroupFilter smartTreeAssignedToSpecificSmartAdminGroupFilter;

	/**
	 * Assigned only by setFilters when the user's rights value is 5.
	 */
	private SmartTreeAssignedSmartUserGroupsFilter smartTreeAssignedSmartUserGroupsFilter;

	/**
	 * Builds the part top to bottom: a search row, then a tree filling the remaining space. It
	 * then links the viewer to the controller, adds filters and the menu, and sets the background.
	 * Providers are set before the controller sets the input, and role filters are added after the
	 * input is loaded.
	 */
	public void createPartControl(Composite parent) {

		{ // parent layout without margins and spacing

			// One column with no margins or spacing, so the search row and the tree sit directly
			// on the part's edges.
			final GridLayout layout = new GridLayout(1, false);
			layout.horizontalSpacing = 0;
			layout.verticalSpacing = 0;
			layout.marginRight = 0;
			layout.marginLeft = 0;
			layout.marginBottom = 0;
			layout.marginTop = 0;
			layout.marginWidth = 0;
			layout.marginHeight = 0;
			parent.setLayout(layout);
		}

		{ // group search + btn
			// Two columns: the search text and separator in the first, the search button in the
			// second.
			GridLayout gl = new GridLayout(2, false);
			gl.verticalSpacing = 0;
			gl.horizontalSpacing = 0;
			gl.marginWidth = 0;
			gl.marginTop = 0;
			gl.marginRight = 0;
			gl.marginLeft = 0;
			gl.marginHeight = 0;
			gl.marginBottom = 0;

			final Composite containter = new Composite(parent, SWT.NONE);
			containter.setLayout(gl);
			containter.setLayoutData(new GridData(SWT.FILL, 3, true, false));
			containter.setBackground(containter.getDisplay().getSystemColor(SWT.COLOR_WHITE));

			{ //textbox

				final Text searchBox = new Text(containter, SWT.NONE);
				searchBox.setMessage(Localization.SmartOfficeTreeView_1);
				searchBox.setLayoutData(new GridData(SWT.FILL, 2, true, true));
				// Records the box and its initial text, so filterName has a value to read before
				// the user types anything.
				setFiterNameSearchFor(searchBox, searchBox.getText());
				searchBox.addKeyListener(new KeyAdapter() {

					@Override
					public void keyPressed(KeyEvent e) {

						// Only Enter applies the filter. Other keys just update the stored text
						// through the modify listener below.
						if (e.keyCode == SWT.CR) {
							String searchFor = searchBox.getText();
							setFiterNameSearchFor(searchBox, searchFor);
							filterName();
						}
					}
				});

				searchBox.addModifyListener(new ModifyListener() {

					@Override
					public void modifyText(ModifyEvent e) {

						String searchFor = searchBox.getText();
						// Records the text without filtering, so the tree is not re-filtered on
						// every keystroke. Filtering waits for Enter or the search button.
						setFiterNameSearchFor(searchBox, searchFor);
					}
				});
			}

			{ //button search
				final Button btSearch = new Button(containter, SWT.FLAT);
				btSearch.setToolTipText(Localization.SmartOfficeTreeView_2);
				// Spans one column and two rows, so the button sits beside both the text box in
				// row one and the separator in row two.
				btSearch.setLayoutData(new GridData(GridData.END, SWT.FILL, false, true, 1, 2));
				btSearch.setImage(ImageCache.getImageCache().getImage("magnifying_glass.png", 16));

				btSearch.addSelectionListener(new SelectionAdapter() {

					public void widgetSelected(SelectionEvent e) {

						String searchFor = searchBox.getText();
						setFiterNameSearchFor(searchBox, searchFor);
						filterName();

					};
				});

			}

			{ //separator

				// Fills the first column of the second grid row, under the text box, next to the
				// lower half of the button.
				final Label sep = new Label(containter, SWT.SEPARATOR | SWT.HORIZONTAL);
				sep.setLayoutData(new GridData(SWT.FILL, 3, true, false));
			}

		}

		// Added to the parent after the search container, so it becomes the second row of the
		// one-column layout.
		treeViewer = new TreeViewer(parent, SWT.FULL_SELECTION);

		// Enables per-cell tooltips from the label provider. NO_RECREATE keeps a shown tooltip
		// without rebuilding it while the pointer stays over the same area.
		ColumnViewerToolTipSupport.enableFor(treeViewer, ToolTip.NO_RECREATE);

		// Transfer Agent for moving Nodes
		Transfer[] types = new Transfer[] { TextTransfer.getInstance() };
		// Nodes are dragged as text. Source and target both accept move and copy, and the
		// listeners decide what a drop does.
		int operations = DND.DROP_MOVE | DND.DROP_COPY;
		DragSource source = new DragSource(treeViewer.getTree(), operations);
		source.setTransfer(types);
		source.addDragListener(new SmartOfficeTreeDragListener());

		DropTarget target = new DropTarget(treeViewer.getTree(), operations);
		target.setTransfer(types);
		// The drop listener is given this view so it can act on the tree after a drop.
		target.addDropListener(new SmartOfficeTreeDropListener(this));

		// The same provider object is later registered as the controller's model change listener,
		// so model updates reach the viewer through it.
		SmartOfficeTreeContentProvider smartTopologyContentProvider = new SmartOfficeTreeContentProvider(treeViewer);
		treeViewer.setContentProvider(smartTopologyContentProvider);

		SmartOfficeTreeLabelProvider smartTopologyLabelProvider = new SmartOfficeTreeLabelProvider();
		treeViewer.setLabelProvider(smartTopologyLabelProvider);

		// Maps elements to tree items through a hash table. This speeds up the element lookups
		// that update and setExpandedState do on large trees, and relies on node equals and
		// hashCode staying stable.
		treeViewer.setUseHashlookup(true);

		treeViewer.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		treeViewer.addSelectionChangedListener(new ISelectionChangedListener() {

			@Override
			public void selectionChanged(SelectionChangedEvent event) {

				{ // mark the 'add*' menu entries for refresh
					// Set on every selection change, including empty ones, before any early
					// return, so the add menu is rebuilt next time it is used.
					AddTopologyElementMenu.getRefresh = true;
				}

				// An empty selection returns without touching the controller. Clearing after a
				// click on blank space is done by the mouse listener below.
				if (event.getSelection().isEmpty()) {
					return;
				}

				if (!(event.getSelection() instanceof IStructuredSelection)) {
					return;
				}

				final IStructuredSelection selection = (IStructuredSelection) event.getSelection();

				// Clears the controller and the other parts on a multi-selection or a non-node
				// element. For example, two selected rows give a size of 2 and a null node.
				if (selection.isEmpty() || selection.size() > 1 || (selection.size() == 1 && !(selection.getFirstElement() instanceof SmartOfficeNode))) {
					// no single node selected
					treeController.setSelectedSmartOfficeNode(null);

					// clears the views on the perspective
					SmartOfficePerspectiveController.getSmartOfficePerspectiveController().updatePerspectiveParts();
					return;
				}

				// Exactly one SmartOfficeNode is selected: it becomes the controller's node, and
				// the perspective redraws its parts for it.
				if (selection.size() == 1) {
					SmartOfficeNode selectedNode = (SmartOfficeNode) selection.getFirstElement();
					treeController.setSelectedSmartOfficeNode(selectedNode);
					SmartOfficePerspectiveController.getSmartOfficePerspectiveController().updatePerspectiveParts();
					return;
				}

			}
		});

		treeViewer.getTree().addMouseListener(new MouseAdapter() {

			@Override
			public void mouseDown(MouseEvent e) {

				final Point location = new Point(e.x, e.y);
				// getItem returns null when the click lands outside every row, for example below
				// the last item.
				TreeItem item = treeViewer.getTree().getItem(location);

				if (item == null) {
					// A click on blank space clears the viewer selection, the controller's node
					// and the dependent parts together, so nothing still shows a stale node.
					treeViewer.setSelection(StructuredSelection.EMPTY);
					treeController.setSelectedSmartOfficeNode(null);
					SmartOfficePerspectiveController.getSmartOfficePerspectiveController().updatePerspectiveParts();
					return;
				}
			}
		});

		treeViewer.getTree().addKeyListener(new KeyAdapter() {

			@Override
			public void keyPressed(KeyEvent e) {

				// Delete removes the node the controller holds, which the selection listener set.
				// The emptiness check only stops deletes with nothing selected, and the full
				// refresh redraws the changed tree.
				if (e.keyCode == SWT.DEL) {

					IStructuredSelection selection = (IStructuredSelection) treeViewer.getSelection();
					if (selection.isEmpty()) {
						return;
					}

					treeController.removeSelectedTreeNode();
					treeViewer.refresh();
				}
			}
		});

		{ // connect the tree viewer with the controller
			// The controller needs the viewer before setViewerInput, which puts the input on this
			// viewer.
			treeController.setTreeViewer(treeViewer);

			// Makes the content provider receive model change notifications from the controller.
			treeController.setModelChangeListener(smartTopologyContentProvider);

			treeController.setViewerInput();

			// Filter
			smartItemNameFilter = new SmartTopologyNameFilter();

			// Not added here. hideDevices and showDevices add and remove it on request.
			hideDevicesFilter = new HideDevicesFilter();

			// Role filters are added after the input is set and before the tree is expanded.
			setFilters();

			// expand all levels
			treeViewer.expandAll();
		}

		// The context menu is attached once. Its entries are rebuilt each time it opens.
		setMenu(treeViewer);

		{// to initialize the editable indicator
			// The initial background follows the config-lock state reported by the smart-office
			// controller.
			setEditableIndicator(SmartOfficeController.getSmartOfficeController().isConfigLocked());
		}

	}

	private void setFilters() {

		// The user object is read once and used only in the two branches that build a group filter
		// from it.
		Users user = ClientLoginManager.getInstance().getUserObject();
		// Rights value 4 shows only nodes of the user's smart admin group, and 5 only nodes of the
		// user's user groups. Any other value adds no role filter.
		if (ClientLoginManager.getInstance().getRights() == 4) {

			smartTreeAssignedToSpecificSmartAdminGroupFilter = new SmartTreeAssignedToSpecificSmartAdminGroupFilter(user.getSmartAdminGroup());
			treeViewer.addFilter(smartTreeAssignedToSpecificSmartAdminGroupFilter);
		}
		else if (ClientLoginManager.getInstance().getRights() == 5) {
			smartTreeAssignedSmartUserGroupsFilter = new SmartTreeAssignedSmartUserGroupsFilter(user.getUserGroups());
			treeViewer.addFilter(smartTreeAssignedSmartUserGroupsFilter);
		}
	}

	public Tree getTree() {

		// Returns null until createPartControl has built the viewer.
		if (treeViewer != null) {
			return treeViewer.getTree();
		}
		return null;
	}

	public void setEditableIndicator(boolean editable) {

		if (treeViewer != null) {
			// Tints the tree pastel yellow when editable. A null background returns the platform
			// default.
			if (editable) {
				treeViewer.getTree().setBackground(GuiApplicationMain.cPastellBackgroundYellow);
			} else {
				treeViewer.getTree().setBackground(null); //return the default background
			}
		}
	}

	/**
	 * update only one node
	 *
	 * @param node
	 */
	public void refresh(final SmartOfficeNode node) {

		// Updates only this node's label and icon, not its children. The work runs later on the
		// perspective's UI thread, so callers on other threads can use it. It does nothing if the
		// viewer is missing or disposed, or there is no display, when it is called.
		if (node == null) {
			return;
		}

		if (treeViewer != null && !treeViewer.getTree().isDisposed() && SmartOfficePerspectiveController.getSmartOfficePerspectiveController().getDisplay() != null) {
			SmartOfficePerspectiveController.getSmartOfficePerspectiveController().getDisplay().asyncExec(new Runnable() {

				@Override
				public void run() {

					treeViewer.update(node, null);
				}
			});

		}
	}

	/**
	 * update all nodes, parent of the given node
	 *
	 * @param node
	 */
	public void refreshParentsOf(final SmartOfficeNode node) {

		// Walks from the node up through getParent to the root, updating each label. For example,
		// a room updates room, floor, building and location: four updates in one redraw. It runs
		// asynchronously on the perspective's display.
		if (node == null) {
			return;
		}

		if (treeViewer != null && !treeViewer.getTree().isDisposed() && SmartOfficePerspectiveController.getSmartOfficePerspectiveController().getDisplay() != null) {
			SmartOfficePerspectiveController.getSmartOfficePerspectiveController().getDisplay().asyncExec(new Runnable() {

				@Override
				public void run() {

					// Redraw is switched off around the loop so the tree paints once after all
					// ancestors have changed, not once per update.
					treeViewer.getTree().setRedraw(false);
					// Disposal is checked again at each step, because the runnable runs later and
					// the tree may have been closed by then.
					for (SmartOfficeNode tmpNode = node; tmpNode != null && !treeViewer.getTree().isDisposed(); tmpNode = tmpNode.getParent()) {
						treeViewer.update(tmpNode, null);
					}
					treeViewer.getTree().setRedraw(true);
				}
			});

		}

	}

	/**
	 * reload the whole tree with input from data model
	 */
	public void syncModel() {

		// Blocks the caller until the controller has reset the viewer input on the tree's UI
		// thread. Unlike the refresh methods, it uses the tree's own display and waits for
		// completion.
		if (treeViewer != null) {
			treeViewer.getTree().getDisplay().syncExec(new Runnable() {

				@Override
				public void run() {

					treeController.setViewerInput();
				}
			});
		}
	}

	/**
	 * Applies the text last stored by setFiterNameSearchFor, not the current text of the box.
	 */
	public void filterName() {

		// check if filter is already applied
		if (ArrayUtils.contains(treeViewer.getFilters(), smartItemNameFilter)) {
			// Removes the filter first, so applying a new search never leaves two copies of the
			// name filter on the viewer.
			treeViewer.removeFilter(smartItemNameFilter);
		}

		// Spaces are stripped before the empty check, so text like "   " counts as no search and
		// leaves the tree unfiltered.
		if (searchFor == null || searchFor.replaceAll(" ", "").equals("")) {
			return;
		}
		smartItemNameFilter.setSearchFor(searchFor);
		treeViewer.addFilter(smartItemNameFilter);
		// Expands everything so matches deep in the hierarchy are visible right after filtering.
		treeViewer.expandAll();
	}

	public void hideDevices() {

		if (treeViewer != null) {
			// Filtering out a DeviceNode also hides everything below it, since the viewer shows no
			// children of a removed element.
			treeViewer.addFilter(hideDevicesFilter);
		}
	}

	public void showDevices() {

		if (treeViewer != null && hideDevicesFilter != null) {
			treeViewer.removeFilter(hideDevicesFilter);
		}
	}

	private Text searchBox = null;
	private String searchFor = null;

	/**
	 * Only records the box and the text. Nothing is filtered until filterName runs.
	 */
	public void setFiterNameSearchFor(Text searchBox, String searchFor) {

		this.searchBox = searchBox;
		this.searchFor = searchFor;
	}

	@SuppressWarnings("unused")
	private void filterReset() {

		// Clears the stored text, the box and the filter's search string. resetFilters then drops
		// every viewer filter, including the role and device filters, not only the name filter.
		searchFor = null;
		if (searchBox != null && !searchBox.isDisposed()) {
			searchBox.setText("");
		}
		smartItemNameFilter.setSearchFor(null);
		treeViewer.resetFilters();
	}

	public void expandAll() {

		treeViewer.expandAll();
	}

	public void expandNode(SmartOfficeNode node) {

		if (node != null) {
			// Opens the item for this node in the viewer. A null node is ignored.
			treeViewer.setExpandedState(node, true);
		}
	}

	public void collapseAll() {

		treeViewer.collapseAll();
	}

	private class HideDevicesFilter extends ViewerFilter {

		@Override
		public boolean select(Viewer viewer, Object parentElement, Object element) {

			// Rejects every DeviceNode element and keeps everything else.
			if (element instanceof DeviceNode) {
				return false;
			}
			return true;
		}
	}

	/**
	 *
	 * create the popup menu entries
	 *
	 */
	private void setMenu(Viewer viewer) {

		// Creates one context menu for the viewer's control. Because all entries are removed each
		// time it is shown, the listener rebuilds them from the current selection, and
		// update(true) refreshes the items before display.
		MenuManager menuMgr = new MenuManager();
		Menu menu = menuMgr.createContextMenu(viewer.getControl());
		menuMgr.addMenuListener(new IMenuListener() {

			public void menuAboutToShow(IMenuManager manager) {

				fillContextMenu(manager);

				manager.update(true);
			}
		});

		menuMgr.setRemoveAllWhenShown(true);
		viewer.getControl().setMenu(menu);

	}

	/**
	 *
	 *
	 *
	 *
	 * MENU
	 *
	 */
	private void fillContextMenu(IMenuManager menu) {

		// The node comes from the controller, not from the viewer, so it matches what the
		// selection and mouse listeners last stored. It is captured once per menu build and shared
		// by the actions that read it.
		final SmartOfficeNode selected = SmartOfficeTreeController.getSmartOfficeTreeController().getSelectedTreeNode();

		// The cast holds because createPartControl sets a SmartOfficeTreeLabelProvider. Its icons
		// are reused for the add entries.
		final SmartOfficeTreeLabelProvider smartTopologyLabelProvider = (SmartOfficeTreeLabelProvider) treeViewer.getLabelProvider();

		/////// ADD *
		if (SmartOfficePerspectiveController.getSmartOfficePerspectiveController().isConfigAllowed() && SmartOfficeController.getSmartOfficeController().isConfigLocked() && treeController.isEditable()) {
			// Editing entries are built only when the perspective allows configuration, the config
			// is locked and the controller reports the tree as editable.
			final Action actionAddLocation = new Action(Localization.SmartOfficeTreeView_8, smartTopologyLabelProvider.getImageDescriptor(LocationNode.class)) {
				@Override
				public void run() {
					// The controller receives the node type as an upper-case key; each add action
					// passes its own type.
					treeController.addTreeNode("LOCATION");
				}
			};

			final Action actionAddBuilding = new Action(Localization.SmartOfficeTreeView_9, smartTopologyLabelProvider.getImageDescriptor(BuildingNode.class)) {
				@Override
				public void run() {
					treeController.addTreeNode("BUILDING");
				}
			};

			final Action actionAddFloor = new Action(Localization.SmartOfficeTreeView_10, smartTopologyLabelProvider.getImageDescriptor(FloorNode.class)) {
				@Override
				public void run() {
					treeController.addTreeNode("FLOOR");
				}
			};

			final Action actionAddRoom = new Action(Localization.SmartOfficeTreeView_11, smartTopologyLabelProvider.getImageDescriptor(RoomNode.class)) {
				@Override
				public void run() {
					treeController.addTreeNode("ROOM");
				}
			};

			final Action actionAddFolder = new Action(Localization.SmartOfficeTreeView_0, smartTopologyLabelProvider.getImageDescriptor(FolderNode.class)) {
				@Override
				public void run() {
					treeController.addTreeNode("FOLDER");
				}
			};

			/////// BUILDING GENERATOR

			final Action actionBuildingCreator = new Action(Localization.SmartOfficeTreeView_12, smartTopologyLabelProvider.getImageDescriptor(BuildingNode.class)) {
				@Override
				public void run() {
					// Opens the building generator dialog on the tree's shell. The entry appears
					// only when the selection accepts buildings as children.
					new SmartOfficeBuildingGenerator().createGUI(treeViewer.getTree().getShell());
				}
			};

			/////// EDIT

			final Action actionEditProp = new Action(Localization.SmartOfficeTreeView_14) {
				@Override
				public void run() {
					// Reads the controller's selected node when the action runs, not the node
					// captured when the menu was built.
					new SmartOfficeRoomProperties().createGUI(treeViewer.getTree().getShell(), treeController.getSelectedTreeNode());
				}
			};

			final Action actionSetCutomId = new Action(Localization.SmartOfficeTreeView_5) {
				@Override
				public void run() {
					treeController.setCustomIdForSelectedTreeNode();
				}
			};

			final Action actionSetSpanOfControl = new Action(Localization.SmartOfficeTreeView_6) {
				@Override
				public void run() {
					SmartOfficeNode node = treeController.getSelectedTreeNode();
					if (node instanceof DeviceNode) {
						// Opens only for a DeviceNode. Any other selected node makes the action do
						// nothing.
						new DeviceNodeSpanOfControlConfiguration((DeviceNode) node).open(treeViewer.getTree().getShell());
					}
				}
			};

			final Action actionFindDuplicatedDataPoints = new Action("Find duplicated DataPoints") {
				@Override
				public void run() {
					SmartOfficeNode node = treeController.getSelectedTreeNode();

					// Collects the SmartDirector nodes under the selection and gathers duplicates
					// from each into one list. For example, 3 and 2 duplicates give "Found 5" and
					// one question. A null director list or no duplicates shows nothing.
					List<SmartDirectorNode> smartDirectors = SmartOfficeModelController.getSmartOfficeModelController().getSmartDirectorNodesOfParentNode(node);
					if (smartDirectors != null) {
						List<DataPoint> duplicates = new ArrayList<DataPoint>();
						for (SmartDirectorNode smartDirectorNode : smartDirectors) {
							List<DataPoint> sdDuplicates = SmartOfficeModelController.getSmartOfficeModelController().findDuplicatedDataPoints(smartDirectorNode);
							if (sdDuplicates != null) {
								duplicates.addAll(sdDuplicates);
							}
						}

						if (duplicates.size() > 0) {
							boolean delete = MessageDialog.openQuestion(treeViewer.getTree().getShell(), "DP Duplicates", "Found " + duplicates.size()
									+ " data point duplicates.\nDo you want to remove them?");

							if (delete) {
								SmartOfficeModelController.getSmartOfficeModelController().removeDataPoints(duplicates);
							}
						}
					}

				}
			};

			final Action actionFindOrphanedDataPoints = new Action("Find Orphaned DataPoints") {
				@Override
				public void run() {
					SmartOfficeNode node = treeController.getSelectedTreeNode();

					// Same flow as the duplicate search: orphans from every SmartDirector under
					// the node are pooled, and removal happens only if the user answers yes.
					List<SmartDirectorNode> smartDirectors = SmartOfficeModelController.getSmartOfficeModelController().getSmartDirectorNodesOfParentNode(node);
					if (smartDirectors != null) {

						List<DataPoint> orphans = new ArrayList<DataPoint>();
						for (SmartDirectorNode smartDirectorNode : smartDirectors) {
							List<DataPoint> sdOrphans = SmartOfficeModelController.getSmartOfficeModelController().findOrphanDataPoints(smartDirectorNode);

							if (sdOrphans != null) {
								orphans.addAll(sdOrphans);
							}
						}

						if (orphans.size() > 0) {
							boolean delete = MessageDialog.openQuestion(treeViewer.getTree().getShell(), "DP Orphaned", "Found " + orphans.size()
									+ " data point orphaned.\nDo you want to remove them?");
							if (delete) {
								SmartOfficeModelController.getSmartOfficeModelController().removeDataPoints(orphans);
							}

						}

					}

				}
			};

			final Action actionRename = new Action(Localization.SmartOfficeTreeView_15) {
				@Override
				public void run() {
					SmartOfficeNode node = treeController.getSelectedTreeNode();
					if (node != null) {
						new SmartOfficeNodeLocalization(node).open(treeViewer.getTree().getShell());
					}
				}
			};

			final Action actionDelete = new Action(Localization.SmartOfficeTreeView_16, RCPHelper.getImageDescriptor("delete.png")) {
				@Override
				public void run() {
					// Removes whatever node the controller holds when the entry is clicked.
					treeController.removeSelectedTreeNode();
				}
			};

			final Action actionUploadAreaHTML = new Action(Localization.SmartOfficeTreeView_3, RCPHelper.getImageDescriptor("server_from_client.png")) {
				@Override
				public void run() {
					if (selected != null) {
						// Uses the node captured when the menu was built. Constructing the
						// uploader is the whole action, and the object is not kept.
						@SuppressWarnings("unused")
						LocationAreasWebpageUploader tmp = new LocationAreasWebpageUploader(treeViewer.getTree().getShell(), false, selected);
					}
				}
			};

			final Action actionUploadTechnicsHTML = new Action(Localization.SmartOfficeTreeView_4, RCPHelper.getImageDescriptor("server_from_client.png")) {
				@Override
				public void run() {
					if (selected != null) {
						@SuppressWarnings("unused")
						CustomWebpageUploader tmp = new CustomWebpageUploader(treeViewer.getTree().getShell(), false, selected);
					}
				}
			};

			// With no selection, only Add Location is offered, so an empty tree can receive its
			// first root.
			if (selected == null) {
				menu.add(actionAddLocation);
			}
			else {
				// Each add entry appears only when the selected node accepts that child class.
				if (selected.canBeChild(LocationNode.class)) {
					menu.add(actionAddLocation);
				}

				if (selected.canBeChild(BuildingNode.class)) {
					menu.add(actionAddBuilding);
				}

				if (selected.canBeChild(FloorNode.class)) {
					menu.add(actionAddFloor);
				}

				if (selected.canBeChild(RoomNode.class)) {
					menu.add(actionAddRoom);
				}

				if (selected.canBeChild(FolderNode.class)) {
					menu.add(actionAddFolder);
				}
			}

			if (selected != null && selected.canBeChild(BuildingNode.class)) {
				menu.add(new Separator());
				menu.add(actionBuildingCreator);
			}

			if (selected != null && selected.canBeRenamed()) {
				menu.add(new Separator());
				menu.add(actionRename);
			}

			if (selected instanceof RoomNode) {
				menu.add(actionEditProp);
			}

			// Offered in editing mode for every selection, including none.
			menu.add(actionSetCutomId);

			// Span of control is offered for device nodes but not for SmartDirectorNode ones.
			if (selected instanceof DeviceNode && !(selected instanceof SmartDirectorNode)) {
				menu.add(actionSetSpanOfControl);
			}

			// Data point maintenance is limited to rooms, floors and room-automation folders, and
			// to rights values 6 or 7.
			if ((selected instanceof RoomNode || selected instanceof FloorNode || selected instanceof FolderBuildingRoomAutomationNode)
					&& (ClientLoginManager.getInstance().getRights() == 6 || ClientLoginManager.getInstance().getRights() == 7)) {
				menu.add(actionFindDuplicatedDataPoints);
			}
			if ((selected instanceof RoomNode || selected instanceof FloorNode || selected instanceof FolderBuildingRoomAutomationNode)
					&& (ClientLoginManager.getInstance().getRights() == 6 || ClientLoginManager.getInstance().getRights() == 7)) {
				menu.add(actionFindOrphanedDataPoints);
			}

			// Delete is fenced by separators on both sides, keeping it apart from the other
			// entries.
			if (selected != null && selected.canBeDeleted()) {
				menu.add(new Separator());
				menu.add(actionDelete);
				menu.add(new Separator());
			}

			// Devices and the two building folder types get no upload entry. Other FolderNode
			// instances get the technics page, and all remaining nodes get the area page.
			if (selected != null && !(selected instanceof DeviceNode) && !(selected instanceof FolderBuildingTechnicsNode) && !(selected instanceof FolderBuildingRoomAutomationNode)) {
				if (!(selected instanceof FolderNode)) {
					menu.add(actionUploadAreaHTML);
					menu.add(new Separator());
				}
				else {
					menu.add(actionUploadTechnicsHTML);
					menu.add(new Separator());
				}

			}
		}
		/////// ACTIONS *

		final Action actionLightSceneOff = new Action(Localization.SmartOfficeTreeView_18) {
			@Override
			public void run() {
				// Each scene action builds a new switch controller and sends the scene index to
				// the selected node when clicked.
				new SmartDirectorLightSceneSwitchController().setScene(treeController.getSelectedTreeNode(), SmartDirectorLightSceneSwitchController.SCENE_IDX_OFF);
			}
		};

		final Action actionLightSceneAuto = new Action(Localization.SmartOfficeTreeView_19) {
			@Override
			public void run() {
				new SmartDirectorLightSceneSwitchController().setScene(treeController.getSelectedTreeNode(), SmartDirectorLightSceneSwitchController.SCENE_IDX_AUTO);
			}
		};

		final Action actionLightSceneDimm = new Action(Localization.SmartOfficeTreeView_20) {
			@Override
			public void run() {
				new SmartDirectorLightSceneSwitchController().setScene(treeController.getSelectedTreeNode(), SmartDirectorLightSceneSwitchController.SCENE_IDX_DIMM);
			}
		};

		final Action actionLightSceneMax = new Action(Localization.SmartOfficeTreeView_21) {
			@Override
			public void run() {
				new SmartDirectorLightSceneSwitchController().setScene(treeController.getSelectedTreeNode(), SmartDirectorLightSceneSwitchController.SCENE_IDX_MAX);
			}
		};

		final Action actionLightSceneEmergency = new Action(Localization.SmartOfficeTreeView_22) {
			@Override
			public void run() {
				new SmartDirectorLightSceneSwitchController().setScene(treeController.getSelectedTreeNode(), SmartDirectorLightSceneSwitchController.SCENE_IDX_EMERGENCY);
			}
		};

		final Action actionShowOnTopology = new Action(Localization.SmartOfficeTreeView_23) {
			@Override
			public void run() {
				SmartOfficeNode selection = SmartOfficeTreeController.getSmartOfficeTreeController().getSelectedTreeNode();
				if (selection != null) {
					SmartOfficeTopologyController.getSmartOfficeTopologyController().showOnTheTopology(selection);
				}
			}
		};

		final Action actionSmartOfficeWebModuleConfig = new Action(Localization.SmartOfficeTreeView_24) {

			@Override
			public void run() {
				// Every configuration window opens only for a SmartDirectorNode with a device
				// object. The string picks the section shown, and apply-to-many is turned off.
				if (selected instanceof SmartDirectorNode && ((SmartDirectorNode) selected).getDeviceObject() != null) {
					final XMLGui_ConfigWindow xml_window = new XMLGui_ConfigWindow(((SmartDirectorNode) selected).getDeviceObject(), "web");
					xml_window.setShow_apply_to_many(false);
					xml_window.config_window(treeViewer.getTree().getShell(), true);
				}
			}
		};

		final Action actionLoggingConfiguration = new Action(Localization.SmartOfficeTreeView_26) {
			@Override
			public void run() {
				if (selected instanceof SmartDirectorNode && ((SmartDirectorNode) selected).getDeviceObject() != null) {
					final XMLGui_ConfigWindow xml_window = new XMLGui_ConfigWindow(((SmartDirectorNode) selected).getDeviceObject(), "logging");
					xml_window.setShow_apply_to_many(false);
					xml_window.config_window(treeViewer.getTree().getShell(), true);
				}
			}
		};

		final Action actionSmartOfficeConfiguration = new Action("SmartOffice") {

			@Override
			public void run() {
				if (selected instanceof SmartDirectorNode && ((SmartDirectorNode) selected).getDeviceObject() != null) {
					final XMLGui_ConfigWindow xml_window = new XMLGui_ConfigWindow(((SmartDirectorNode) selected).getDeviceObject(), "smartoffice");
					xml_window.setShow_apply_to_many(false);
					xml_window.config_window(treeViewer.getTree().getShell(), true);
				}
			}
		};

		final Action actionSmartDirectorConfiguration = new Action("SmartDirector") {

			@Override
			public void run() {
				if (selected instanceof SmartDirectorNode && ((SmartDirectorNode) selected).getDeviceObject() != null) {
					final XMLGui_ConfigWindow xml_window = new XMLGui_ConfigWindow(((SmartDirectorNode) selected).getDeviceObject(), "smartdirector");
					xml_window.setShow_apply_to_many(false);
					xml_window.config_window(treeViewer.getTree().getShell(), true);
				}
			}
		};

		/////// init the menu pulldown

		if (selected != null) {
			{ // light scene menu entries
				// Scene entries need control permission and a SmartDirectorNode. A group marker is
				// added first so appendToGroup keeps the five scenes together in order.
				if (SmartOfficePerspectiveController.getSmartOfficePerspectiveController().isControlAllowed() && selected instanceof SmartDirectorNode) {
					menu.add(new GroupMarker("Light scenes"));
					menu.appendToGroup("Light scenes", actionLightSceneOff);
					menu.appendToGroup("Light scenes", actionLightSceneAuto);
					menu.appendToGroup("Light scenes", actionLightSceneDimm);
					menu.appendToGroup("Light scenes", actionLightSceneMax);
					menu.appendToGroup("Light scenes", actionLightSceneEmergency);
					menu.add(new Separator());
				}
			}

			{ // show on topology (not for modbus controllers and folders)
				// Show-on-topology is offered for every selected node except Modbus controllers
				// and folders.
				if (!((selected instanceof ModbusControllerNode) || selected instanceof FolderNode)) {
					menu.add(actionShowOnTopology);
				}
			}

			{ // SmartDirector configuration
				if (SmartOfficePerspectiveController.getSmartOfficePerspectiveController().isConfigAllowed() && selected instanceof SmartDirectorNode) {

					// The separator is added only when entries are already present, so the section
					// never opens the menu with a divider.
					if (!menu.isEmpty()) {
						menu.add(new Separator());
					}
					menu.add(actionLoggingConfiguration);
					menu.add(actionSmartDirectorConfiguration);

				}
			}

			// Ends the selection section with a separator only when something was added above it.
			if (!menu.isEmpty()) {
				menu.add(new Separator());
			}
		}

		final Action actionModbusControllerNodeDataPointsDefinition = new Action(Localization.SmartOfficeTreeView_17) {
			@Override
			public void run() {
				if (selected instanceof ModbusControllerNode) {
					ModbusControllerNodeDataPointDefinition dpdef = new ModbusControllerNodeDataPointDefinition((ModbusControllerNode) selected);
					dpdef.open(treeViewer.getTree().getShell());
				}
			}
		};
		// Same gate as the editing block, plus a non-null selection. Only a Modbus controller gets
		// its data point definition entry.
		if (SmartOfficePerspectiveController.getSmartOfficePerspectiveController().isConfigAllowed() && SmartOfficeController.getSmartOfficeController().isConfigLocked()
				&& treeController.isEditable() && selected != null) {
			if (selected instanceof ModbusControllerNode) {
				menu.add(actionModbusControllerNodeDataPointsDefinition);
			}
		}

	}

}
