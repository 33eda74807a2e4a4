package com.selvevio.smartOffice.views.smartNode;

import com.selvevio.smartOffice.controller.SmartOfficeTreeController;
import com.selvevio.smartOffice.model.smartOfficeModel.DeviceNode;
import com.selvevio.smartOffice.model.smartOfficeModel.SmartOfficeNode;
import com.selvevio.smartOffice.model.smartOfficeModel.SmartOfficeProblem;

import brivano.view.smartOffice.SmartOfficePerspectiveController;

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
 * The problems of the smart devices at and below the node selected in the smart office tree: one
 * row a problem, worst first. A double click selects the node of the problem and opens the view
 * that shows the resource in trouble.
 */
public class ProblemsView {

	public static String partId = "brivano.part.smartOffice.problems";
	public static String placeholderId_admnistration = "brivano.placeholder.smartOfficeAdministration.problems";

	private static ProblemsView problemsView = null;

	private Composite parentComposite = null;
	private TableViewer tableViewer = null;
	private SmartOfficeNode currentNode = null;

	private ProblemsView() {
	}

	public static synchronized ProblemsView getProblemsView() {
		if (problemsView == null)
			problemsView = new ProblemsView();
		return problemsView;
	}

	public void setParentControl(Composite parent) {
		this.parentComposite = parent;
	}

	/**
	 * Shows the problems of the node selected in the tree.
	 */
	public void initPanel() {
		// The node is read from the tree on every call, so the list follows the tree selection.
		currentNode = SmartOfficeTreeController.getSmartOfficeTreeController().getSelectedSmartOfficeNode();
		if (tableViewer == null && parentComposite != null && !parentComposite.isDisposed())
			createTable();
		showProblems();
	}

	/**
	 * Called when the status of a device changed: the list is read again when the device is
	 * shown here.
	 */
	public void refreshPanel(DeviceNode deviceNode) {
		if (tableViewer == null || tableViewer.getTable().isDisposed())
			return;
		// Reloads only when the changed device is a child of the shown node. A null device, or no
		// shown node, always reloads. The reload runs later on the UI thread.
		if (deviceNode == null || currentNode == null || deviceNode.isChildOf(currentNode))
			tableViewer.getTable().getDisplay().asyncExec(this::showProblems);
	}

	private void showProblems() {
		if (tableViewer == null || tableViewer.getTable().isDisposed())
			return;
		// A copy, so sorting never reorders the node's own list.
		List<SmartOfficeProblem> problems = new ArrayList<>();
		if (currentNode != null && currentNode.getProblems() != null)
			problems.addAll(currentNode.getProblems());
		// Ascending by severity value: a problem with severity 1 comes before one with severity 3.
		problems.sort((a, b) -> Long.compare(a.getProblemSeverity(), b.getProblemSeverity()));
		tableViewer.setInput(problems);
	}

	private void createTable() {
		parentComposite.setLayout(new FillLayout());
		tableViewer = new TableViewer(parentComposite, SWT.FULL_SELECTION | SWT.SINGLE | SWT.BORDER);
		tableViewer.getTable().setHeaderVisible(true);
		tableViewer.getTable().setLinesVisible(true);
		tableViewer.setContentProvider(ArrayContentProvider.getInstance());
		addColumn("Location", 220, SmartOfficeProblem::getProblemLocation);
		addColumn("Resource", 100, SmartOfficeProblem::getProblemResourceTypeString);
		addColumn("Name", 140, SmartOfficeProblem::getProblemResourceName);
		addColumn("State", 100, SmartOfficeProblem::getProblemResourceStateString);
		addColumn("Problem", 300, SmartOfficeProblem::getProblemDescription);
		tableViewer.addDoubleClickListener(event -> {
			// The focus node and the focus part are each optional. The tree selection changes
			// before the part is switched.
			Object element = tableViewer.getStructuredSelection().getFirstElement();
			if (!(element instanceof SmartOfficeProblem))
				return;
			SmartOfficeProblem problem = (SmartOfficeProblem) element;
			if (problem.getProblemFocusNode() != null)
				SmartOfficeTreeController.getSmartOfficeTreeController().selectTreeNode(problem.getProblemFocusNode());
			if (problem.getProblemFocusTabID() != null)
				SmartOfficePerspectiveController.getSmartOfficePerspectiveController().selectPart(problem.getProblemFocusTabID());
		});
		// Resetting the field lets createTable run again after the table is disposed.
		tableViewer.getTable().addDisposeListener(event -> tableViewer = null);
		parentComposite.layout();
	}

	private void addColumn(String title, int width, Function<SmartOfficeProblem, String> text) {
		TableViewerColumn column = new TableViewerColumn(tableViewer, SWT.NONE);
		column.getColumn().setText(title);
		column.getColumn().setWidth(width);
		column.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// String.valueOf turns a null text into "null".
				return String.valueOf(text.apply((SmartOfficeProblem) element));
			}
		});
	}

	/**
	 * currentNode is cleared too, so the next initPanel reads the selection anew.
	 */
	private void disposeCurrentView() {
		if (parentComposite != null && !parentComposite.isDisposed()) {
			for (Control control : parentComposite.getChildren())
				control.dispose();
		}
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
			getProblemsView().initPanel();
		} else {
			// Hiding disposes the table; showing it again builds a new one.
			getProblemsView().disposeCurrentView();
		}
	}
}
