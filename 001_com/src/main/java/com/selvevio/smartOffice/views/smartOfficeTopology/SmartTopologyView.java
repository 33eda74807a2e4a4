/*
 * Draws one level of the smart office model on a canvas: the level's background image, scaled and
 * faded by the level's own scale and alpha, and on top of it each child that is a map member, as a
 * filled polygon or a round marker with its label. One shared instance keeps the parent composite,
 * the canvas, the loaded image with its id, the level shown and a highlighted child.
 * initSmartTopologyForNode loads the image and builds the canvas once. Every later change goes
 * through updateTopology, which queues a redraw on the display thread so the paint listener does
 * the drawing. Zoom and transparency are stored on the level node, not in this view.
 */
package com.selvevio.smartOffice.views.smartOfficeTopology;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.log.NmpLogManager;
import com.selvevio.smartOffice.controller.SmartOfficeModelController;
import com.selvevio.smartOffice.controller.SmartOfficeTopologyController;
import com.selvevio.smartOffice.model.smartOfficeModel.SmartOfficeNode;

import java.io.File;
import java.util.List;

import org.eclipse.e4.ui.model.application.ui.advanced.MPlaceholder;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.model.application.ui.basic.MWindow;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

/**
 * The map of a topology level (root, location, building, room automation folder or floor): its
 * background picture (MapsBg/[id].bgimg in the application data folder) with its children drawn
 * at their map positions or as their regions, coloured by their general status. The map can be
 * zoomed and the background made more or less transparent.
 */
public class SmartTopologyView {

	public static String partId = "brivano.part.smartOffice.smartTopology";
	/**
	 * Id of the placeholder for the topology part outside the smart office perspective.
	 */
	public static String placeholderId_admnistration = "brivano.placeholder.smartOfficeAdministration.smartTopology";

	/**
	 * Each zoom step multiplies or divides the scale: 1.0 becomes 1.25, then 1.5625, and one
	 * zoomOut brings it back to 1.25.
	 */
	private static final float ZOOM_STEP = 1.25f;
	/**
	 * Alpha moves in steps of 25 and is clamped to 0..255: from 255, increaseTransparency gives
	 * 230, 205, and so on down to 5, then 0.
	 */
	private static final int ALPHA_STEP = 25;
	/**
	 * Diameter in pixels of the marker drawn for a child that has no usable region; it is also the
	 * gap between the marker position and the label.
	 */
	private static final int MARKER_SIZE = 12;

	private static SmartTopologyView smartTopologyView = null;

	private Composite parentComposite = null;
	private Canvas canvas = null;
	private Image background = null;
	/**
	 * Id of the image last asked for, kept even when no image could be loaded from it.
	 */
	private long backgroundId = SmartOfficeNode.NO_BACKGROUND;
	private SmartOfficeNode topologyNode = null;
	private SmartOfficeNode highlightedNode = null;

	private SmartTopologyView() {
	}

	public static synchronized SmartTopologyView getSmartTopologyView() {
		if (smartTopologyView == null)
			smartTopologyView = new SmartTopologyView();
		return smartTopologyView;
	}

	public void setParentControl(Composite parent) {
		this.parentComposite = parent;
	}

	/**
	 * Shows the map of the node (null empties the view). With refreshOnly the map is only redrawn
	 * when it already shows this node.
	 */
	public void initSmartTopologyForNode(SmartOfficeNode node, boolean refreshOnly) {
		if (refreshOnly && node != topologyNode)
			return;
		topologyNode = node;
		// A new level starts with no highlighted child.
		highlightedNode = null;
		loadBackground(node != null ? node.getBackgroundId() : SmartOfficeNode.NO_BACKGROUND);
		// The canvas is built only once and only when a live parent is known; its dispose listener
		// clears the field so a later call builds it again.
		if (canvas == null && parentComposite != null && !parentComposite.isDisposed())
			createCanvas();
		updateTopology();
	}

	public void showOnTheTopology(SmartOfficeNode node) {
		highlightedNode = node;
		updateTopology();
	}

	public void updateTopology() {
		if (canvas != null && !canvas.isDisposed())
			canvas.getDisplay().asyncExec(() -> {
				// Checked again because the canvas can be disposed between queuing and running.
				if (!canvas.isDisposed())
					canvas.redraw();
			});
	}

	public long getTopologyBackgroundId() {
		return backgroundId;
	}

	/**
	 * Gives the shown level a new background picture (-1 for none) and stores it.
	 */
	public void setTopologyBackground(long id) {
		// Without a shown level there is no node to store the id on, so nothing changes.
		if (topologyNode == null)
			return;
		SmartOfficeModelController.getSmartOfficeModelController().setTopologyBackgroundId(topologyNode, id);
		loadBackground(id);
		updateTopology();
	}

	public void removeFromTopology(SmartOfficeNode node) {
		// Only map members are taken off the topology in the model, but the highlight and the
		// shown level are cleared for any node.
		if (node != null && node.isMapMember())
			SmartOfficeModelController.getSmartOfficeModelController().removeFromTopology(node);
		if (node != null && node.equals(highlightedNode))
			highlightedNode = null;
		// Removing the level that is on screen empties the view instead of redrawing it.
		if (node != null && node.equals(topologyNode))
			initSmartTopologyForNode(null, false);
		else
			updateTopology();
	}

	public void zoomIn() {
		if (topologyNode != null) {
			topologyNode.setScale(topologyNode.getScale() * ZOOM_STEP);
			updateTopology();
		}
	}

	public void zoomOut() {
		if (topologyNode != null) {
			topologyNode.setScale(topologyNode.getScale() / ZOOM_STEP);
			updateTopology();
		}
	}

	public void increaseTransparency() {
		if (topologyNode != null) {
			// Lower alpha makes the background more transparent, which is why increasing
			// transparency subtracts.
			topologyNode.setBackgroundAlpha(Math.max(0, topologyNode.getBackgroundAlpha() - ALPHA_STEP));
			updateTopology();
		}
	}

	public void decreaseTransparency() {
		if (topologyNode != null) {
			topologyNode.setBackgroundAlpha(Math.min(255, topologyNode.getBackgroundAlpha() + ALPHA_STEP));
			updateTopology();
		}
	}

	private void createCanvas() {
		parentComposite.setLayout(new FillLayout());
		canvas = new Canvas(parentComposite, SWT.DOUBLE_BUFFERED);
		canvas.addPaintListener(event -> paint(event.gc));
		// When the part's widgets go away, the canvas field is cleared and the image is disposed.
		canvas.addDisposeListener(event -> {
			canvas = null;
			disposeBackground();
		});
		parentComposite.layout();
	}

	private void paint(GC gc) {
		if (topologyNode == null)
			return;
		float scale = topologyNode.getScale();
		if (background != null && !background.isDisposed()) {
			gc.setAlpha(topologyNode.getBackgroundAlpha());
			org.eclipse.swt.graphics.Rectangle bounds = background.getBounds();
			// The whole image is stretched by the scale: a 800 by 600 picture at scale 1.25 is
			// drawn as 1000 by 750 from the top left corner.
			gc.drawImage(background, 0, 0, bounds.width, bounds.height, 0, 0, Math.round(bounds.width * scale), Math.round(bounds.height * scale));
			// Reset so the children are drawn fully opaque and not at the background's alpha.
			gc.setAlpha(255);
		}
		// Falls back to the current display when the GC is not painting on a Display.
		Display display = gc.getDevice() instanceof Display ? (Display) gc.getDevice() : Display.getCurrent();
		for (SmartOfficeNode child : topologyNode.getChildren()) {
			if (!child.isMapMember())
				continue;
			gc.setBackground(statusColor(display, child));
			gc.setForeground(display.getSystemColor(child.equals(highlightedNode) ? SWT.COLOR_BLUE : SWT.COLOR_BLACK));
			// The highlighted child is outlined in blue with a 3 pixel line, every other child in
			// black with 1 pixel.
			gc.setLineWidth(child.equals(highlightedNode) ? 3 : 1);
			int[] region = child.getRegion();
			// A usable region needs at least three x,y pairs and an even count; anything else
			// falls back to the marker at the child's position.
			if (region != null && region.length >= 6 && region.length % 2 == 0) {
				int[] scaled = new int[region.length];
				for (int i = 0; i < region.length; i++)
					scaled[i] = Math.round(region[i] * scale);
				// The region is filled at half alpha so the background stays visible through it,
				// then outlined opaquely.
				gc.setAlpha(128);
				gc.fillPolygon(scaled);
				gc.setAlpha(255);
				gc.drawPolygon(scaled);
			} else {
				// The marker is centred on the scaled position: position (100,40) at scale 1.25
				// gives centre (125,50) and an oval from (119,44), 12 by 12.
				gc.fillOval(Math.round(child.getxPosition() * scale) - MARKER_SIZE / 2, Math.round(child.getyPosition() * scale) - MARKER_SIZE / 2, MARKER_SIZE, MARKER_SIZE);
				gc.drawOval(Math.round(child.getxPosition() * scale) - MARKER_SIZE / 2, Math.round(child.getyPosition() * scale) - MARKER_SIZE / 2, MARKER_SIZE, MARKER_SIZE);
			}
			// The label starts one marker size to the right of the position, also for regions, and
			// true draws it with a transparent background.
			gc.drawText(child.getLabel(), Math.round(child.getxPosition() * scale) + MARKER_SIZE, Math.round(child.getyPosition() * scale), true);
		}
	}

	private static Color statusColor(Display display, SmartOfficeNode node) {
		// Any status other than OK, WARNING or ALARM is shown grey.
		switch (node.getGeneralNodeStatus()) {
		case OK:
			return display.getSystemColor(SWT.COLOR_GREEN);
		case WARNING:
			return display.getSystemColor(SWT.COLOR_YELLOW);
		case ALARM:
			return display.getSystemColor(SWT.COLOR_RED);
		default:
			return display.getSystemColor(SWT.COLOR_GRAY);
		}
	}

	private void loadBackground(long id) {
		// The previous image is disposed before anything new is loaded, even when the new id has
		// no image.
		disposeBackground();
		backgroundId = id;
		if (id == SmartOfficeNode.NO_BACKGROUND)
			return;
		File file = new File(ApplicationLogic.getApplicationLogicInstance().getAppDataPath() + "/MapsBg/" + id + ".bgimg");
		// Display.getCurrent is null off the display thread, and then no image is loaded.
		if (file.exists() && Display.getCurrent() != null) {
			try {
				background = new Image(Display.getCurrent(), file.getAbsolutePath());
			} catch (Exception e) {
				NmpLogManager.getLogManager().debugLog(e);
			}
		}
	}

	private void disposeBackground() {
		if (background != null && !background.isDisposed())
			background.dispose();
		background = null;
	}

	/**
	 * Shows or hides the topology part; shown, it draws the level of the selected node.
	 */
	public static void setPartVisibility(EModelService eModelService, EPartService ePartService, MWindow mWindow, boolean visible,
			List<String> selectedParts, SmartOfficeNode selectedNode) {
		if (ePartService == null)
			return;
		MPart part = ePartService.findPart(partId);
		if (part == null)
			return;
		// The placeholder is toggled together with the part so the part can be shown or hidden
		// where it is referenced through a placeholder.
		MPlaceholder placeholder = eModelService.findPlaceholderFor(mWindow, part);
		if (placeholder != null) {
			placeholder.setToBeRendered(visible);
			placeholder.setVisible(visible);
		}
		part.setToBeRendered(visible);
		part.setVisible(visible);
		if (visible) {
			ePartService.showPart(part, EPartService.PartState.CREATE);
			// Building the drawing is handed to the topology controller, which receives the
			// selected node; selectedParts is not read.
			SmartOfficeTopologyController.getSmartOfficeTopologyController().initSmartTopology(selectedNode);
		}
	}
}
