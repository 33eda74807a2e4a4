/*
 * Shows, in one table inside a workbench part, the sensor and sensor group data points of the
 * smart director chosen in the tree. One shared instance keeps the parent composite, the table
 * viewer and the node shown, so setParentControl has to run before initPanel can build the table.
 * initPanel picks the node and builds the table if there is none yet, then refreshPanel fills it,
 * polling the director first when asked. setPartVisibility either initialises the shared view with
 * the selected node or disposes its widgets.
 */
package com.selvevio.smartOffice.views.smartNode.director;

import com.selvevio.smartOffice.controller.SmartOfficeModelController;
import com.selvevio.smartOffice.controller.SmartOfficeTreeController;
import com.selvevio.smartOffice.model.smartOfficeModel.DataPoint;
import com.selvevio.smartOffice.model.smartOfficeModel.DataPointSmartDirectorSensor;
import com.selvevio.smartOffice.model.smartOfficeModel.DataPointSmartDirectorSensorGroup;
import com.selvevio.smartOffice.model.smartOfficeModel.SmartDirectorNode;
import com.selvevio.smartOffice.model.smartOfficeModel.SmartOfficeNode;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.eclipse.e4.ui.model.application.ui.basic.MPart;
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
 * The sensors and sensor groups of the smart director selected in the smart office tree, with
 * their current values and states.
 */
public class DirectorNodeSensorsView {

	/**
	 * Id used with EPartService.findPart to look up the workbench part this view fills.
	 */
	public static String partId = "brivano.part.smartOffice.directorSensors";

	/**
	 * The one shared instance; every static entry point works on it through
	 * getSmartNodeSensorsView.
	 */
	private static DirectorNodeSensorsView smartNodeSensorsView = null;

	private Composite parentComposite = null;
	private TableViewer tableViewer = null;
	/**
	 * Null when the selected node is not a smart director; refreshPanel then shows an empty table.
	 */
	private SmartDirectorNode currentNode = null;

	private DirectorNodeSensorsView() {
	}

	/**
	 * Synchronized so that two threads asking at once cannot each create an instance.
	 */
	public static synchronized DirectorNodeSensorsView getSmartNodeSensorsView() {
		if (smartNodeSensorsView == null)
			smartNodeSensorsView = new DirectorNodeSensorsView();
		return smartNodeSensorsView;
	}

	public void setParentControl(Composite parent) {
		this.parentComposite = parent;
	}

	/**
	 * Any node that is not a SmartDirectorNode, null included, clears the table instead of
	 * failing.
	 */
	public void initPanel(SmartOfficeNode selectedNode) {
		currentNode = selectedNode instanceof SmartDirectorNode ? (SmartDirectorNode) selectedNode : null;
		// The table is built only once, and only when a live parent is known; after its dispose
		// listener clears tableViewer, the next call builds it again.
		if (tableViewer == null && parentComposite != null && !parentComposite.isDisposed())
			createTable();
		refreshPanel(false);
	}

	/**
	 * Shows the values again; with loadXmls the director is polled first.
	 */
	public void refreshPanel(boolean loadXmls) {
		// Nothing to fill while the table is missing or already disposed, for example before
		// setParentControl or after the part was hidden.
		if (tableViewer == null || tableViewer.getTable().isDisposed())
			return;
		// An empty list rather than null, so ArrayContentProvider shows an empty table.
		if (currentNode == null) {
			tableViewer.setInput(new ArrayList<DataPoint>());
			return;
		}
		// The poll runs before the data points are read below, so the rows come from the node as
		// it stands after the poll.
		if (loadXmls)
			SmartOfficeModelController.getSmartOfficeModelController().pollSmartDeviceNode(currentNode);
		List<DataPoint> rows = new ArrayList<>();
		// Only sensors and sensor groups are kept; every other data point type of the director is
		// left out of the table.
		for (DataPoint dataPoint : currentNode.getDataPoints()) {
			if (shows(dataPoint))
				rows.add(dataPoint);
		}
		tableViewer.setInput(rows);
	}

	private static boolean shows(DataPoint dataPoint) {
		return dataPoint instanceof DataPointSmartDirectorSensor || dataPoint instanceof DataPointSmartDirectorSensorGroup;
	}

	private void createTable() {
		parentComposite.setLayout(new FillLayout());
		tableViewer = new TableViewer(parentComposite, SWT.FULL_SELECTION | SWT.SINGLE | SWT.BORDER);
		tableViewer.getTable().setHeaderVisible(true);
		tableViewer.getTable().setLinesVisible(true);
		// ArrayContentProvider turns the List given to setInput into one row for each element.
		tableViewer.setContentProvider(ArrayContentProvider.getInstance());
		addColumn("Name", 200, DataPoint::getName);
		addColumn("Attribute", 140, dataPoint -> String.valueOf(dataPoint.getAttribute()));
		// The argument "-" is passed to getStringValue, and the value and its unit are joined with
		// a single space.
		addColumn("Value", 120, dataPoint -> dataPoint.getStringValue("-") + " " + dataPoint.getUnit());
		addColumn("State", 100, DataPoint::getStateName);
		addColumn("Last update", 160, DataPoint::getLastUpdateDateTime);
		// Resetting the field lets initPanel and refreshPanel tell that the table is gone once the
		// part's widgets are disposed.
		tableViewer.getTable().addDisposeListener(event -> tableViewer = null);
		parentComposite.layout();
	}

	/**
	 * Each column gets its text by applying the given function to the row's DataPoint.
	 */
	private void addColumn(String title, int width, Function<DataPoint, String> text) {
		TableViewerColumn column = new TableViewerColumn(tableViewer, SWT.NONE);
		column.getColumn().setText(title);
		column.getColumn().setWidth(width);
		column.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// String.valueOf turns a null result into the text "null" rather than throwing.
				return String.valueOf(text.apply((DataPoint) element));
			}
		});
	}

	/**
	 * Disposes every child of the parent and forgets the node, so the next initPanel builds a
	 * fresh table.
	 */
	private void disposeCurrentView() {
		if (parentComposite != null && !parentComposite.isDisposed()) {
			for (Control control : parentComposite.getChildren())
				control.dispose();
		}
		tableViewer = null;
		currentNode = null;
	}

	/**
	 * Does nothing if there is no part service or the part is not in the model; selectedParts is
	 * not read.
	 */
	public static void setPartVisibility(EPartService ePartService, boolean visible, List<String> selectedParts, SmartOfficeNode selectedNode) {
		if (ePartService == null)
			return;
		MPart part = ePartService.findPart(partId);
		if (part == null)
			return;
		// Both flags are set, so hiding also stops the part from being rendered.
		part.setToBeRendered(visible);
		part.setVisible(visible);
		if (visible) {
			ePartService.showPart(part, EPartService.PartState.CREATE);
			// With no node passed in, falls back to the node currently selected in the tree.
			getSmartNodeSensorsView().initPanel(selectedNode != null ? selectedNode : SmartOfficeTreeController.getSmartOfficeTreeController().getSelectedSmartOfficeNode());
		} else {
			getSmartNodeSensorsView().disposeCurrentView();
		}
	}
}
