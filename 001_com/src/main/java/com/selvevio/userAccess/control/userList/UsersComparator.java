package com.selvevio.userAccess.control.userList;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;

/**
 * Sorts the building users table by the clicked column's text. A click on the sorted column turns
 * the direction round; a click on another column sorts it ascending.
 */
public class UsersComparator extends ViewerComparator {

	/**
	 * -1 means no column has been chosen yet; compare then returns 0 and keeps the viewer's order.
	 */
	private int column = -1;
	private boolean descending = false;

	public void setColumn(int column) {
		if (column == this.column) {
			descending = !descending;
		} else {
			this.column = column;
			descending = false;
		}
	}

	/** SWT.UP when ascending, SWT.DOWN when descending. */
	public int getDirection() {
		return descending ? SWT.DOWN : SWT.UP;
	}

	@Override
	public int compare(Viewer viewer, Object e1, Object e2) {
		if (column < 0 || !(viewer instanceof TableViewer))
			return 0;
		// Sorts by the text shown in that column. A column without a ColumnLabelProvider leaves
		// the order unchanged.
		Object provider = ((TableViewer) viewer).getLabelProvider(column);
		if (!(provider instanceof ColumnLabelProvider))
			return 0;
		String t1 = ((ColumnLabelProvider) provider).getText(e1);
		String t2 = ((ColumnLabelProvider) provider).getText(e2);
		// Null text counts as empty, so such rows come first when ascending.
		int result = getComparator().compare(t1 == null ? "" : t1, t2 == null ? "" : t2);
		// Negating the result reverses the order without a second comparator.
		return descending ? -result : result;
	}
}
