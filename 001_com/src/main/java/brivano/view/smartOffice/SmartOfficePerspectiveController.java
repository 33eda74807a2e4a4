/*
 * Shows and hides the Eclipse e4 parts, menus and tool items of the smart office perspectives,
 * based on the current perspective, the node selected in the smart office tree, and the user
 * rights that apply in client mode. The main path is updatePerspectiveParts. It records each part
 * stack's selected element, then asks every view's static setPartVisibility whether its part
 * should be shown. It then restores those selections that are still rendered and visible, and
 * finally rebuilds the Show View menu and the force-poll items. The other methods read checkbox
 * states from view menus, refresh whichever part is on top after device data changes, and switch
 * the config-lock tool item. All of them work through eModelService, mApplication, mWindow and
 * getEPartService inherited from PerspectiveController.
 */
package brivano.view.smartOffice;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.applicationLogic.controller.UsersController;
import com.selvevio.client_server.client.ClientLoginManager;
import com.selvevio.smartOffice.controller.SmartOfficeTopologyController;
import com.selvevio.smartOffice.controller.SmartOfficeTreeController;
import com.selvevio.smartOffice.model.smartOfficeModel.BuildingNode;
import com.selvevio.smartOffice.model.smartOfficeModel.DeviceNode;
import com.selvevio.smartOffice.model.smartOfficeModel.FloorNode;
import com.selvevio.smartOffice.model.smartOfficeModel.FolderBuildingRoomAutomationNode;
import com.selvevio.smartOffice.model.smartOfficeModel.FolderBuildingTechnicsNode;
import com.selvevio.smartOffice.model.smartOfficeModel.FolderNode;
import com.selvevio.smartOffice.model.smartOfficeModel.LocationNode;
import com.selvevio.smartOffice.model.smartOfficeModel.RoomNode;
import com.selvevio.smartOffice.model.smartOfficeModel.RootNode;
import com.selvevio.smartOffice.model.smartOfficeModel.SmartDirectorNode;
import com.selvevio.smartOffice.model.smartOfficeModel.SmartOfficeNode;
import com.selvevio.smartOffice.views.events.EventsView;
import com.selvevio.smartOffice.views.smartDevices.SmartDevicesTableView;
import com.selvevio.smartOffice.views.smartNode.DataPointsView;
import com.selvevio.smartOffice.views.smartNode.NodeDevicesStatusView;
import com.selvevio.smartOffice.views.smartNode.ProblemsView;
import com.selvevio.smartOffice.views.smartNode.VisualizationView;
import com.selvevio.smartOffice.views.smartNode.building.BuildingSummaryView;
import com.selvevio.smartOffice.views.smartNode.director.DirectorNodeActorsView;
import com.selvevio.smartOffice.views.smartNode.director.DirectorNodeDevicesView;
import com.selvevio.smartOffice.views.smartNode.director.DirectorNodeSensorsView;
import com.selvevio.smartOffice.views.smartNode.room.RoomNodeControlView;
import com.selvevio.smartOffice.views.smartOfficeTopology.SmartTopologyView;
import com.selvevio.smartOffice.views.smartOfficeTree.SmartOfficeTreeView;
import com.selvevio.smartOffice.views.smartStatistics.SmartStatisticsView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import brivano.NmpV2GuiController;
import brivano.view.PerspectiveController;

import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.model.application.ui.basic.MPartStack;
import org.eclipse.e4.ui.model.application.ui.basic.MStackElement;
import org.eclipse.e4.ui.model.application.ui.menu.MMenu;
import org.eclipse.e4.ui.model.application.ui.menu.MMenuElement;
import org.eclipse.e4.ui.model.application.ui.menu.MMenuItem;
import org.eclipse.e4.ui.model.application.ui.menu.MToolItem;
import org.eclipse.e4.ui.model.application.ui.menu.impl.HandledMenuItemImpl;
import org.eclipse.e4.ui.model.application.ui.menu.impl.HandledToolItemImpl;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolItem;

/**
 * Single shared controller whose methods all act on the application model inherited from
 * PerspectiveController, so the model fields must be set before its methods are called.
 */
public class SmartOfficePerspectiveController extends PerspectiveController {

	/**
	 * Created on the first call to the getter and reused afterwards.
	 */
	private static SmartOfficePerspectiveController smartOfficePerspectiveController = null;
	/**
	 * Compared with the id NmpV2GuiController reports as current; most visibility, permission and
	 * menu-tag decisions in this class depend on that comparison.
	 */
	public static final String perspectiveId_administration = "brivano.perspective.smartOfficeAdministration";

	/**
	 * Private, so the only instance comes from getSmartOfficePerspectiveController.
	 */
	private SmartOfficePerspectiveController() {}

	public static SmartOfficePerspectiveController getSmartOfficePerspectiveController() {
		if (smartOfficePerspectiveController == null) {
			smartOfficePerspectiveController = new SmartOfficePerspectiveController();
		}
		return smartOfficePerspectiveController;
	}

	/**
	 * Configuration is allowed only while the administration perspective is the current one.
	 */
	public boolean isConfigAllowed() {
		return NmpV2GuiController.getNmpV2GuiController().getCurrentPerspective().equals(SmartOfficePerspectiveController.perspectiveId_administration);
	}

	/**
	 * Uses the same test as isConfigAllowed, so control and configuration are always allowed or
	 * refused together.
	 */
	public boolean isControlAllowed() {
		return NmpV2GuiController.getNmpV2GuiController().getCurrentPerspective().equals(SmartOfficePerspectiveController.perspectiveId_administration);
	}

	public void updatePerspectiveParts() {

		// Without a current perspective nothing is changed, not even the menus or the force-poll
		// item.
		String currentPerspectiveId = NmpV2GuiController.getNmpV2GuiController().getCurrentPerspective();
		if (currentPerspectiveId == null) {
			return;
		}

		// Outside client mode -1 is passed to every permission check below in place of the
		// logged-in user's rights.
		int userRights = ApplicationLogic.getApplicationLogicInstance().nmpClientMode ? ClientLoginManager.getInstance().getRights() : -1; //user rights only apply in client mode

		SmartOfficeNode selectedNode = SmartOfficeTreeController.getSmartOfficeTreeController().getSelectedSmartOfficeNode();

		// The null id and tag arguments make this return every part stack in the application, not
		// only those in the current window.
		List<MPartStack> partStacks = eModelService.findElements(mApplication, null, MPartStack.class, null);
		List<String> selectedParts = new ArrayList<String> ();
		// Keeps each stack's selected element so that the loop after the visibility updates can
		// put it back.
		HashMap<MPartStack, MStackElement> sel = new HashMap<MPartStack, MStackElement> ();
		if (partStacks != null) {
			for (MPartStack mPartStack : partStacks) {
				if (mPartStack.getSelectedElement() != null) {
					selectedParts.add(mPartStack.getSelectedElement().getElementId());
					sel.put(mPartStack, (mPartStack.getSelectedElement()));
				}
			}
		}

		//update Smart Office perspective parts visibility
		if (currentPerspectiveId.equals(SmartOfficePerspectiveController.perspectiveId_administration)) {

			// If no part service is available, part visibility is left as it is, but the selection
			// restore, menu and force-poll updates below still run.
			EPartService ePartService = getEPartService();
			if (ePartService != null ) {

				// The devices table is shown whenever the administration perspective is current,
				// whatever node is selected.
				SmartDevicesTableView.setPartVisibility(ePartService, true);
								
				// Shown for a selected node that is neither a DeviceNode nor a FolderNode, or that
				// is a FolderBuildingRoomAutomationNode, and only while isSmartOfficePerspective
				// holds; with no selection it is hidden.
				SmartTopologyView.setPartVisibility(eModelService, ePartService, mWindow, 
						(selectedNode != null && 
						((!(selectedNode instanceof DeviceNode) && !(selectedNode instanceof FolderNode)) || selectedNode instanceof FolderBuildingRoomAutomationNode) && 
						NmpV2GuiController.getNmpV2GuiController().isSmartOfficePerspective())
						, selectedParts, selectedNode);

				// Shown for any selected node except a DeviceNode.
				ProblemsView.setPartVisibility(eModelService, ePartService, mWindow, 
						selectedNode != null && 
						!(selectedNode instanceof DeviceNode) && 
						NmpV2GuiController.getNmpV2GuiController().isSmartOfficePerspective()
						, selectedParts, selectedNode);

				// Shown only for a BuildingNode or a FolderBuildingRoomAutomationNode, so both get
				// the building summary.
				BuildingSummaryView.setPartVisibility(eModelService, ePartService, mWindow, 
						selectedNode != null && 
						(selectedNode instanceof BuildingNode || selectedNode instanceof FolderBuildingRoomAutomationNode)  && 
						NmpV2GuiController.getNmpV2GuiController().isSmartOfficePerspective()
						, selectedParts, selectedNode);

				// Uses the same node rule as the topology view but is not given the list of
				// selected parts.
				NodeDevicesStatusView.setPartVisibility(eModelService, ePartService, mWindow,
						selectedNode != null
						&& ((!(selectedNode instanceof DeviceNode) && !(selectedNode instanceof FolderNode)) || selectedNode instanceof FolderBuildingRoomAutomationNode)
						&& NmpV2GuiController.getNmpV2GuiController().isSmartOfficePerspective()
						, selectedNode);

				// Shown whenever any node is selected, device nodes included, provided
				// isSmartOfficePerspective holds.
				DataPointsView.setPartVisibility(eModelService, ePartService, mWindow, 
						selectedNode != null ?
								NmpV2GuiController.getNmpV2GuiController().isSmartOfficePerspective()
								: false
								, selectedParts, selectedNode);

				// Each of the three director parts needs a SmartDirectorNode selection and also
				// its own permitted activity; a user may therefore see the devices part without
				// the sensors or actors part.
				DirectorNodeDevicesView.setPartVisibility(ePartService, 
						selectedNode != null 
						&& selectedNode instanceof SmartDirectorNode 
						&& UsersController.isActivityPermitted(userRights, UsersController.ActivityDefinitions.VIEW_SMARTDIRECTOR_DEVICES_PART)
						&& NmpV2GuiController.getNmpV2GuiController().isSmartOfficePerspective()
						, selectedParts, selectedNode);

				DirectorNodeSensorsView.setPartVisibility(ePartService, 
						selectedNode != null 
						&& selectedNode instanceof SmartDirectorNode 
						&& UsersController.isActivityPermitted(userRights, UsersController.ActivityDefinitions.VIEW_SMARTDIRECTOR_SENSORS_PART)
						&& NmpV2GuiController.getNmpV2GuiController().isSmartOfficePerspective()
						, selectedParts, selectedNode);

				DirectorNodeActorsView.setPartVisibility(ePartService, 
						selectedNode != null
						&& selectedNode instanceof SmartDirectorNode
						&& UsersController.isActivityPermitted(userRights, UsersController.ActivityDefinitions.VIEW_SMARTDIRECTOR_ACTORS_PART)
						&& NmpV2GuiController.getNmpV2GuiController().isSmartOfficePerspective()
						, selectedParts, selectedNode);

				// The room control part is always hidden, whatever is selected.
				RoomNodeControlView.setPartVisibility(ePartService, 
						false,
						selectedParts, selectedNode);

				// A DeviceNode always hides this part. Otherwise it is shown for a plain
				// FolderNode that is neither a technics nor a room-automation folder, and for a
				// location, building, floor or room node. With no selection every instanceof test
				// fails, so it is hidden.
				VisualizationView.setPartVisibility(eModelService, ePartService, mWindow, 
						(selectedNode instanceof DeviceNode) ? false : 
							((selectedNode instanceof FolderNode && !(selectedNode instanceof FolderBuildingTechnicsNode) && !(selectedNode instanceof FolderBuildingRoomAutomationNode)) || selectedNode instanceof LocationNode || selectedNode instanceof BuildingNode || selectedNode instanceof FloorNode || selectedNode instanceof RoomNode) 
						&& NmpV2GuiController.getNmpV2GuiController().isSmartOfficePerspective()
						, selectedParts, selectedNode);

				// The statistics part is always hidden.
				SmartStatisticsView.setPartVisibility(eModelService, ePartService, mWindow, false, selectedParts, selectedNode);

				// Same node rule as the problems view; this call takes no selected node.
				EventsView.setPartVisibility(eModelService, ePartService, mWindow, 
						selectedNode != null && !(selectedNode instanceof DeviceNode)
						&& NmpV2GuiController.getNmpV2GuiController().isSmartOfficePerspective()
						, selectedParts);

				// Called on every update in the administration perspective, so the tree shows its
				// devices again after each selection change.
				SmartOfficeTreeView.getSmartOfficeTreeView().showDevices();

			}
		}

		// A saved element is reselected only if it is still rendered and visible, so a stack never
		// gets a hidden part back as its selection.
		Iterator<MPartStack> partStackIterator = sel.keySet().iterator();
		while (partStackIterator.hasNext()) {
			MPartStack partStack = partStackIterator.next();
			MStackElement stackElement = sel.get(partStack);
			if (stackElement.isToBeRendered() && stackElement.isVisible()) {
				partStack.setSelectedElement(stackElement);
			}
		}

		// Runs in every perspective, so the Show View menu tags follow the selection even outside
		// administration.
		updateShowViewMenu(selectedNode);

		// Force polling is offered only while a DeviceNode is selected.
		updateForcePollItem(selectedNode != null && selectedNode instanceof DeviceNode);

	}

	/**
	 * When isLocked is true and the user may lock the topology, the tree becomes editable. The
	 * tool item then shows the open-lock icon with the "Lock" tooltip, so it always offers the
	 * opposite of the current state.
	 */
	public void updatePerspectiveOnSmartOfficeConfigLock(boolean isLocked) {
		int userRights = ApplicationLogic.getApplicationLogicInstance().nmpClientMode ? ClientLoginManager.getInstance().getRights() : -1; //user rights only apply in client mode
		SmartOfficeTreeController.getSmartOfficeTreeController().setEditable(isLocked && UsersController.isActivityPermitted(userRights, UsersController.ActivityDefinitions.CONFIG_LOCK_TOPOLOGY));
		// The icon and tooltip change only when exactly one matching tool item exists; the icon
		// path includes the selected icon size, so it follows the user's size setting.
		List<MToolItem> listToolItems = eModelService.findElements(mApplication, "brivano.handledtoolitem.smartOffice.configLocker", MToolItem.class, Collections.emptyList(), 16);
		if (listToolItems != null && listToolItems.size() == 1) {
			((HandledToolItemImpl)listToolItems.get(0)).setIconURI("platform:/plugin/BrivaNo/icons/o_collection_office/" + NmpV2GuiController.getNmpV2GuiController().iconSizeSelected() + "/" + (isLocked ? "lock_open.png" : "lock.png"));
			((HandledToolItemImpl)listToolItems.get(0)).setTooltip(isLocked ? "Lock Smart Office Configuration" : "Unlock Smart Office Configuration");
		}
	}

	/**
	 * Same behaviour as updatePerspectiveOnSmartOfficeConfigLock.
	 */
	public void updateDeviceListLockGuiItems(boolean isLocked) {
		updatePerspectiveOnSmartOfficeConfigLock(isLocked);
	}

	/**
	 * The menu item and the tool item are handled separately, and each is touched only if exactly
	 * one matching element is found.
	 */
	public void updateForcePollItem(boolean enable) {

		// The menu item is changed only if it is rendered. Both its model enabled and visible
		// flags follow enable, so it disappears as well as being disabled.
		List<MMenuItem> listMenuItems = eModelService.findElements(mApplication, "brivano.handledmenuitem.force_poll_selected_item", MMenuItem.class, Collections.emptyList(), 32);
		if (listMenuItems != null && listMenuItems.size() == 1 && ((HandledMenuItemImpl)listMenuItems.get(0)).isToBeRendered()) {
			((HandledMenuItemImpl)listMenuItems.get(0)).setEnabled(enable);
			((HandledMenuItemImpl)listMenuItems.get(0)).setVisible(enable);
			// The SWT widget is enabled directly as well, and only if it exists and has not been
			// disposed.
			MenuItem menuItem = (MenuItem) ((HandledMenuItemImpl)listMenuItems.get(0)).getWidget();
			if (menuItem != null && !menuItem.isDisposed()) {
				menuItem.setEnabled(enable);
			}
		}

		// The tool item is searched under the window, not the application, and only its widget's
		// enabled state changes; its model visibility is left alone.
		List<MToolItem> listToolItems = eModelService.findElements(mWindow, "brivano.handledtoolitem.smartOffice.forcepollsingle", MToolItem.class, Collections.emptyList(), 16);
		if (listToolItems != null && listToolItems.size() == 1 && ((HandledToolItemImpl)listToolItems.get(0)).isToBeRendered() && ((HandledToolItemImpl)listToolItems.get(0)).isVisible()) {
			ToolItem toolItem = (ToolItem) ((HandledToolItemImpl)listToolItems.get(0)).getWidget();
			if (toolItem != null && !toolItem.isDisposed()) {
				toolItem.setEnabled(enable);
			}
		}

	}

	/**
	 * Reads the checked state of the "show sensors list" item in the sensors part's own menu;
	 * without a part service, part or matching menu the answer is false.
	 */
	public boolean isDirectorNodeIndividualSensorsListSelected() {

		EPartService ePartService = getEPartService();
		if (ePartService != null ) {
			MPart controlPart = ePartService.findPart(DirectorNodeSensorsView.partId);
			if (controlPart != null) {
				List<MMenu> menus = controlPart.getMenus();
				for (MMenu mMenu : menus) {
					if (mMenu.getElementId().equals("brivano.menu.smartOffice.directorSensors")) {
						return ((HandledMenuItemImpl)eModelService.find("brivano.handledmenuitem.smartOffice.directorSensors.showSensorsList", mMenu)).isSelected();
					}
				}
			}
		}
		return false;
	}

	/**
	 * Same lookup as the sensors case, applied to the actors part and its menu item.
	 */
	public boolean isDirectorNodeIndividualActorsListSelected() {

		EPartService ePartService = getEPartService();
		if (ePartService != null ) {
			MPart controlPart = ePartService.findPart(DirectorNodeActorsView.partId);
			if (controlPart != null) {
				List<MMenu> menus = controlPart.getMenus();
				for (MMenu mMenu : menus) {
					if (mMenu.getElementId().equals("brivano.menu.smartOffice.directorActors")) {
						return ((HandledMenuItemImpl)eModelService.find("brivano.handledmenuitem.smartOffice.directorActors.showActorsList", mMenu)).isSelected();
					}
				}
			}
		}
		return false;

	}

	/**
	 * Refreshes only the element on top of each stack, and only once its widget exists, so parts
	 * not yet created or hidden behind another tab are skipped.
	 */
	public void updateNodeDataPanel(DeviceNode deviceNode) {

		if (eModelService == null || mApplication == null) {
			return;
		}

		List<MPartStack> partStacks = eModelService.findElements(mApplication, null, MPartStack.class, null);
		if (partStacks != null) {
			for (MPartStack mPartStack : partStacks) {
				if (mPartStack.getSelectedElement() != null) {
					if (mPartStack.getSelectedElement().getWidget() != null) {

						// The first four parts are matched by part id or by their administration
						// placeholder id; the director and data-point parts below are matched by
						// part id only.
						if (mPartStack.getSelectedElement().getElementId().equals(SmartTopologyView.partId) 
								|| mPartStack.getSelectedElement().getElementId().equals(SmartTopologyView.placeholderId_admnistration)) {
							SmartOfficeTopologyController.getSmartOfficeTopologyController().updateTopology();
						} else 
							if (mPartStack.getSelectedElement().getElementId().equals(BuildingSummaryView.partId) 
									|| mPartStack.getSelectedElement().getElementId().equals(BuildingSummaryView.placeholderId_admnistration)) {
								BuildingSummaryView.getBuildingSummaryView().refreshPanel(false);
							} else 
								if (mPartStack.getSelectedElement().getElementId().equals(ProblemsView.partId) 
										|| mPartStack.getSelectedElement().getElementId().equals(ProblemsView.placeholderId_admnistration)) {
									// deviceNode is handed only to the problems and data-point
									// panels; the others refresh on their own data.
									ProblemsView.getProblemsView().refreshPanel(deviceNode);
								} else 
									if (mPartStack.getSelectedElement().getElementId().equals(NodeDevicesStatusView.partId) 
											|| mPartStack.getSelectedElement().getElementId().equals(NodeDevicesStatusView.placeholderId_admnistration)) {
										NodeDevicesStatusView.getSmartNodeDevicesStatusView().refreshPanel(false);
									} else 
										if (mPartStack.getSelectedElement().getElementId().equals(DirectorNodeDevicesView.partId)) {
											DirectorNodeDevicesView.getSmartNodeDevicesView().refreshPanel(false);
										} else 
											if (mPartStack.getSelectedElement().getElementId().equals(DirectorNodeSensorsView.partId)) {
												DirectorNodeSensorsView.getSmartNodeSensorsView().refreshPanel(false);
											} else 
												if (mPartStack.getSelectedElement().getElementId().equals(DirectorNodeActorsView.partId)) {
													DirectorNodeActorsView.getSmartNodeActorsView().refreshPanel(false);
												} else
													if (mPartStack.getSelectedElement().getElementId().equals(DataPointsView.partId)) {
														DataPointsView.getDataPointsView().refreshPanel(deviceNode);
													}

					}
				}
			}
		}
	}

	/**
	 * Any exception during the lookup is turned into false, so callers always get an answer.
	 */
	public boolean isSmartDevicesShowNotAssignedOnlySelected() {

		try {

			EPartService ePartService = getEPartService();
			if (ePartService != null ) {
				MPart controlPart = ePartService.findPart(SmartDevicesTableView.partId);
				if (controlPart != null) {
					List<MMenu> menus = controlPart.getMenus();
					for (MMenu mMenu : menus) {
						if (mMenu.getElementId().equals("brivano.menu.smartOffice.smartDirectors")) {
							// Reports whether the smart directors menu asks for unassigned devices
							// only.
							return ((HandledMenuItemImpl)eModelService.find("brivano.handledmenuitem.smartOffice.smartDirectors.showNotAssigned", mMenu)).isSelected();
						}
					}
				}
			}

			return false;

		} catch (Exception e) {
			return false;
		}

	}

	/**
	 * Builds a tag list from the perspective and the selected node, then shows only the Show View
	 * entries found with those tags.
	 */
	public void updateShowViewMenu(SmartOfficeNode selectedNode) {

		List<MMenu> listMenus = eModelService.findElements(mApplication, "brivano.menu.showView", MMenu.class, Collections.emptyList(), 32);
		// Does nothing unless exactly one Show View menu exists in the application.
		if (listMenus.size() == 1) {

			MMenu mMenu = listMenus.get(0);

			List<String> tags = new ArrayList<String>();
			// Always present, so every matched entry must carry this tag.
			tags.add("smartBuildingManager");

			String currentPerspectiveId = NmpV2GuiController.getNmpV2GuiController().getCurrentPerspective();
			// For example, a BuildingNode selected in the administration perspective gives the
			// tags smartBuildingManager, buildingAdministrationPerspective and nodeBuilding.
			if (currentPerspectiveId.equals(SmartOfficePerspectiveController.perspectiveId_administration)) {
				tags.add("buildingAdministrationPerspective");
			}

			if (selectedNode instanceof RootNode) {
				tags.add("nodeRoot");
			}
			if (selectedNode instanceof LocationNode) {
				tags.add("nodeLocation");
			}
			// A room-automation folder is tagged like a building, matching the building summary
			// rule above.
			if (selectedNode instanceof BuildingNode || selectedNode instanceof FolderBuildingRoomAutomationNode) {
				tags.add("nodeBuilding");
			}
			if (selectedNode instanceof FloorNode) {
				tags.add("nodeFloor");
			}
			if (selectedNode instanceof RoomNode) {
				tags.add("nodeRoom");
			}
			if (selectedNode instanceof SmartDirectorNode) {
				tags.add("nodeSmartDirector");
			}
			if (selectedNode instanceof FolderBuildingTechnicsNode) {
				tags.add("nodeFolderTechnics");
			}
			// Only folders that are neither room-automation nor technics folders get the generic
			// folder tag.
			if (selectedNode instanceof FolderNode && !(selectedNode instanceof FolderBuildingRoomAutomationNode) && !(selectedNode instanceof FolderBuildingTechnicsNode)) {
				tags.add("nodeFolder");
			}

			// The matched items are searched across the whole menu, but only its direct children
			// are toggled; children that are not MMenuItem keep their visibility.
			List<MMenuItem> visibleMenuItems = eModelService.findElements(mMenu, null, MMenuItem.class, tags);
			List<MMenuElement> mMenuElements = mMenu.getChildren();
			boolean parentVisible = false;
			for (MMenuElement mMenuElement : mMenuElements) {
				if (mMenuElement instanceof MMenuItem) {
					if (visibleMenuItems.contains(mMenuElement)) {
						mMenuElement.setVisible(true);
						parentVisible = true;
					} else {
						mMenuElement.setVisible(false);
					}
				}
			}

			// The menu is shown when any item is visible, but is never hidden here, so an earlier
			// visible state remains when nothing matches.
			if (parentVisible) {
				mMenu.setVisible(true);
			}

		}
	}

}
