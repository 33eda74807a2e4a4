/*
 * Feeds a JFace tree viewer from SmartOfficeNode objects, reading children and parents straight
 * from the nodes; the input's children are the top-level rows. As a model change listener it
 * passes added, removed and changed nodes on to the viewer. Each update runs on the viewer's
 * display thread, directly when already there, otherwise queued. Updates are dropped once the
 * viewer's control is disposed.
 */
package com.selvevio.smartOffice.views.smartOfficeTree;

import com.selvevio.smartOffice.model.smartOfficeModel.ISmartOfficeModelChangeListener;
import com.selvevio.smartOffice.model.smartOfficeModel.SmartOfficeNode;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Display;

/**
 * Gives a tree viewer the smart office tree below its input node (the input itself is not shown)
 * and follows the changes of the model: added, removed and changed nodes are updated in the
 * viewer, on the display thread.
 */
public class SmartOfficeTreeContentProvider implements ITreeContentProvider, ISmartOfficeModelChangeListener {

	private final TreeViewer treeViewer;

	public SmartOfficeTreeContentProvider(TreeViewer treeViewer) {
		this.treeViewer = treeViewer;
	}

	@Override
	public Object[] getElements(Object inputElement) {
		// The top-level rows are the children of the input node, so the input itself has no row.
		return getChildren(inputElement);
	}

	@Override
	public Object[] getChildren(Object parentElement) {
		// Anything that is not a SmartOfficeNode, null included, has no children.
		if (parentElement instanceof SmartOfficeNode)
			return ((SmartOfficeNode) parentElement).getChildren().toArray();
		return new Object[0];
	}

	@Override
	public Object getParent(Object element) {
		return element instanceof SmartOfficeNode ? ((SmartOfficeNode) element).getParent() : null;
	}

	@Override
	public boolean hasChildren(Object element) {
		return element instanceof SmartOfficeNode && ((SmartOfficeNode) element).hasChildren();
	}

	@Override
	public void add(SmartOfficeNode added) {
		runInViewer(() -> {
			Object parent = added.getParent();
			// A node at the top level has no row of its own for its parent, so the whole viewer is
			// refreshed; otherwise only the parent's subtree is refreshed, with labels updated.
			if (parent == null || parent == treeViewer.getInput())
				treeViewer.refresh();
			else
				treeViewer.refresh(parent, true);
		});
	}

	@Override
	public void remove(SmartOfficeNode removed) {
		runInViewer(() -> treeViewer.remove(removed));
	}

	@Override
	public void refresh(SmartOfficeNode changed) {
		// Null properties makes the viewer update the node's whole label.
		runInViewer(() -> treeViewer.update(changed, null));
	}

	private void runInViewer(Runnable task) {
		if (treeViewer == null || treeViewer.getControl() == null || treeViewer.getControl().isDisposed())
			return;
		Display display = treeViewer.getControl().getDisplay();
		// On the display thread the task runs at once; from any other thread it is queued on that
		// display.
		if (display.getThread() == Thread.currentThread())
			task.run();
		else
			display.asyncExec(() -> {
				// Checked again because the control can be disposed before the queued task runs.
				if (!treeViewer.getControl().isDisposed())
					task.run();
			});
	}
}
