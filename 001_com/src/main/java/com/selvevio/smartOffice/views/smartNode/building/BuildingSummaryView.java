package com.selvevio.smartOffice.views.smartNode.building;

import com.selvevio.smartOffice.controller.SmartOfficeTreeController;
import com.selvevio.smartOffice.model.smartOfficeModel.SmartOfficeNode;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.eclipse.e4.ui.model.application.ui.advanced.MPlaceholder;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.model.application.ui.basic.MWindow;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * The summary of the node selected in the smart office tree and of each of its children: general
 * status, temperatures, humidity, light, motion and PoE power, as the nodes sum them up from the
 * smart directors below them. -255 (no value) shows as "-".
 */
public class BuildingSummaryView {

	public static String partId = "brivano.part.smartOffice.buildingSummary";
	public static String placeholderId_admnistration = "brivano.placeholder.smartOfficeAdministration.buildingSummary";

	/**
	 * The marker for a missing figure; value() compares it exactly.
	 */
	private static final double NO_VALUE = -255;

	private static BuildingSummaryView buildingSummaryView = null;

	private Composite parentComposite = null;
	private TableViewer tableViewer = null;
	private SmartOfficeNode currentNode = null;

	private BuildingSummaryView() {
	}

	public static synchronized BuildingSummaryView getBuildingSummaryView() {
		if (buildingSummaryView == null)
			buildingSummaryView = new BuildingSummaryView();
		return buildingSummaryView;
	}

	public void setParentControl(Composite parent) {
		this.parentComposite = parent;
	}

	public void initPanel() {
		// The node is read from the tree on every call, so the table follows the selection.
		currentNode = SmartOfficeTreeController.getSmartOfficeTreeController().getSelectedSmartOfficeNode();
		if (tableViewer == null && parentComposite != null && !parentComposite.isDisposed())
			createTable();
		// With false the node just read is kept.
		refreshPanel(false);
	}

	/**
	 * Shows the current figures again; with reselect the node selected in the tree is taken anew.
	 */
	public void refreshPanel(boolean reselect) {
		if (tableViewer == null || tableViewer.getTable().isDisposed())
			return;
		if (reselect)
			currentNode = SmartOfficeTreeController.getSmartOfficeTreeController().getSelectedSmartOfficeNode();
		List<SmartOfficeNode> rows = new ArrayList<>();
		// The first row is the node itself, then its direct children. With no node the table is
		// empty.
		if (currentNode != null) {
			rows.add(currentNode);
			rows.addAll(currentNode.getChildren());
		}
		tableViewer.setInput(rows);
	}

	private void createTable() {
		parentComposite.setLayout(new FillLayout());
		tableViewer = new TableViewer(parentComposite, SWT.FULL_SELECTION | SWT.SINGLE | SWT.BORDER);
		tableViewer.getTable().setHeaderVisible(true);
		tableViewer.getTable().setLinesVisible(true);
		tableViewer.setContentProvider(ArrayContentProvider.getInstance());
		// The row equal to currentNode by identity is the parent; child rows get two leading
		// spaces as an indent.
		addColumn("Name", 180, node -> node == currentNode ? node.getLabel() : "  " + node.getLabel());
		addColumn("Status", 90, node -> node.getGeneralNodeStatus().toString());
		addColumn("Temperature min/avg/max", 170, node -> value(node.getMinTemperature()) + " / " + value(node.getAvgTemperature()) + " / " + value(node.getMaxTemperature()));
		addColumn("Humidity min/avg/max", 150, node -> value(node.getMinHumidity()) + " / " + value(node.getAvgHumidity()) + " / " + value(node.getMaxHumidity()));
		addColumn("Light", 90, node -> node.getLightStatus().toString());
		// "x" marks detected motion; otherwise the cell is blank.
		addColumn("Motion", 70, node -> node.isMotionDetected() ? "x" : "");
		addColumn("PoE power", 90, node -> value(node.getPoeTotalPowerConsumed()));
		tableViewer.getTable().addDisposeListener(event -> tableViewer = null);
		parentComposite.layout();
	}

	private static String value(double value) {
		// Only exactly -255 shows "-"; -255.04 shows "-255.0". Other values show one rounded
		// decimal with the default locale's separator: 21.46 shows "21.5", or "21,5".
		return value == NO_VALUE ? "-" : String.format("%.1f", value);
	}

	private void addColumn(String title, int width, Function<SmartOfficeNode, String> text) {
		TableViewerColumn column = new TableViewerColumn(tableViewer, SWT.NONE);
		column.getColumn().setText(title);
		column.getColumn().setWidth(width);
		column.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return text.apply((SmartOfficeNode) element);
			}
		});
	}

	private void disposeCurrentView() {
		if (parentComposite != null && !parentComposite.isDisposed()) {
			for (Control control : parentComposite.getChildren())
				control.dispose();
		}
		// currentNode is cleared too, so the next initPanel reads the selection anew.
		tableViewer = null;
		currentNode = null;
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
		if (visible) {
			ePartService.showPart(part, EPartService.PartState.CREATE);
			getBuildingSummaryView().initPanel();
		} else {
			// Hiding disposes the table; showing it again builds a new one.
			getBuildingSummaryView().disposeCurrentView();
		}
	}
}
