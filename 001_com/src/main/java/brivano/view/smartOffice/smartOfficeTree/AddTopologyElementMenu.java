package brivano.view.smartOffice.smartOfficeTree;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.di.AboutToShow;
import org.eclipse.e4.ui.model.application.ui.menu.MDirectMenuItem;
import org.eclipse.e4.ui.model.application.ui.menu.MMenuElement;
import org.eclipse.e4.ui.workbench.modeling.EModelService;

import com.selvevio.smartOffice.controller.SmartOfficeController;
import com.selvevio.smartOffice.controller.SmartOfficeTreeController;

import brivano.view.smartOffice.SmartOfficePerspectiveController;
import resources.Localization;

/**
 * Dynamic "Add" menu of the Smart Office topology: one entry per element type that can be added
 * under the selected tree node, offered while configuration is allowed, locked by this client and
 * the tree is editable. The entries are rebuilt only after getRefresh was set (the tree view sets
 * it on every selection change); otherwise the last entries are shown again.
 */
public class AddTopologyElementMenu {

	/**
	 * Static, so one flag serves every instance of this menu; aboutToShow clears it when it
	 * rebuilds the entries.
	 */
	public static boolean getRefresh = true;

	private static final String NODE_TYPE = "nodeType";

	private final List<MMenuElement> entries = new ArrayList<MMenuElement>();

	@AboutToShow
	public void aboutToShow(List<MMenuElement> items, EModelService eModelService) {
		// An empty cache is also rebuilt, so a menu that offered nothing last time checks the
		// conditions again on each showing.
		if (getRefresh || entries.isEmpty()) {
			getRefresh = false;
			entries.clear();
			SmartOfficeTreeController treeController = SmartOfficeTreeController.getSmartOfficeTreeController();
			if (SmartOfficePerspectiveController.getSmartOfficePerspectiveController().isConfigAllowed()
					&& SmartOfficeController.getSmartOfficeController().isConfigLocked() && treeController.isEditable()) {
				entries.add(createEntry(eModelService, Localization.SmartOfficeTreeView_8, "LOCATION"));
				entries.add(createEntry(eModelService, Localization.SmartOfficeTreeView_9, "BUILDING"));
				entries.add(createEntry(eModelService, Localization.SmartOfficeTreeView_10, "FLOOR"));
				entries.add(createEntry(eModelService, Localization.SmartOfficeTreeView_11, "ROOM"));
				entries.add(createEntry(eModelService, Localization.SmartOfficeTreeView_0, "FOLDER"));
			}
		}
		// The same MDirectMenuItem objects are handed out on every showing until the next rebuild.
		items.addAll(entries);
	}

	private static MDirectMenuItem createEntry(EModelService eModelService, String label, String nodeType) {
		MDirectMenuItem item = eModelService.createModelElement(MDirectMenuItem.class);
		item.setLabel(label);
		// AddElement reads the node type back from the transient data when the entry is executed.
		item.getTransientData().put(NODE_TYPE, nodeType);
		// The handler is created from this URI, so the bundle name and the class name must stay in
		// step with AddElement.
		item.setContributionURI("bundleclass://BrivaNo/" + AddElement.class.getName());
		return item;
	}

	/** Handler of one entry: adds an element of the entry's type under the selected node. */
	public static class AddElement {
		@Execute
		public void execute(MDirectMenuItem item) {
			Object nodeType = item.getTransientData().get(NODE_TYPE);
			// An item without the node type key does nothing.
			if (nodeType != null) {
				SmartOfficeTreeController.getSmartOfficeTreeController().addTreeNode((String) nodeType);
			}
		}
	}
}
