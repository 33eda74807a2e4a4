package com.selvevio.smartOffice.views.smartNode;

import com.selvevio.smartOffice.model.smartOfficeModel.SmartOfficeNode;
import com.selvevio.smartOfficeWeb.controller.technics.ExternalPageManager;

import java.util.List;

import org.eclipse.e4.ui.model.application.ui.advanced.MPlaceholder;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.model.application.ui.basic.MWindow;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * Shows the visualization page uploaded for the selected location, building, floor, room or
 * folder (its area page, for a room the page of its room type when it has none of its own).
 */
public class VisualizationView {

	public static String partId = "brivano.part.smartOffice.visualization";

	private static VisualizationView visualizationView = null;

	private Composite parentComposite = null;
	private Browser browser = null;

	private VisualizationView() {
	}

	public static synchronized VisualizationView getVisualizationView() {
		if (visualizationView == null)
			visualizationView = new VisualizationView();
		return visualizationView;
	}

	public void setParentControl(Composite parent) {
		this.parentComposite = parent;
	}

	public void showNode(SmartOfficeNode node) {
		// The browser is created on the first call with a live parent, and again after it has been
		// disposed.
		if (browser == null && parentComposite != null && !parentComposite.isDisposed()) {
			parentComposite.setLayout(new FillLayout());
			browser = new Browser(parentComposite, SWT.NONE);
			browser.addDisposeListener(event -> browser = null);
			parentComposite.layout();
		}
		if (browser == null)
			return;
		// No node and no page URL both lead to the inline message.
		String url = node != null ? ExternalPageManager.getNodeViewPageURL(node) : null;
		if (url != null)
			browser.setUrl(url);
		else
			browser.setText("<html><body style='font-family:sans-serif'><h3>" + (node != null ? node.getLabel().replace("<", "&lt;") : "")
					+ ": no visualization page</h3></body></html>");
	}

	public static void setPartVisibility(EModelService eModelService, EPartService ePartService, MWindow mWindow, boolean visible,
			List<String> selectedParts, SmartOfficeNode selectedNode) {
		if (ePartService == null)
			return;
		MPart part = ePartService.findPart(partId);
		if (part == null)
			return;
		MPlaceholder placeholder = eModelService.findPlaceholderFor(mWindow, part);
		if (placeholder != null) {
			placeholder.setToBeRendered(visible);
			placeholder.setVisible(visible);
		}
		part.setToBeRendered(visible);
		part.setVisible(visible);
		// Hiding leaves the browser and its page in place. Showing loads the page of the node
		// passed in.
		if (visible) {
			ePartService.showPart(part, EPartService.PartState.CREATE);
			getVisualizationView().showNode(selectedNode);
		}
	}
}
