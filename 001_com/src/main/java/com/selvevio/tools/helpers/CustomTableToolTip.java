/*
 * Builds a JFace tooltip body with one SWT table per entry of the data, all sharing the header
 * list given at construction. setData swaps the data, and the next popup is built from whatever is
 * current.
 */
package com.selvevio.tools.helpers;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.window.ToolTip;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * Tooltip showing tables: one table for each entry of the data, all under the same column
 * headers, each entry a list of rows. The data can be replaced while the tooltip stays attached.
 */
public class CustomTableToolTip extends ToolTip {

	private final List<String> headers;
	/**
	 * Not final, because setData replaces it.
	 */
	private List<List<List<String>>> tables;

	public CustomTableToolTip(Control control, List<String> headers, List<List<List<String>>> tables) {
		super(control);
		this.headers = headers;
		this.tables = tables;
	}

	public void setData(List<List<List<String>>> tables) {
		this.tables = tables;
	}

	@Override
	protected boolean shouldCreateToolTip(Event event) {
		// Null or empty data suppresses the popup before the base class is asked.
		return tables != null && !tables.isEmpty() && super.shouldCreateToolTip(event);
	}

	@Override
	protected Composite createToolTipContentArea(Event event, Composite parent) {
		Composite area = new Composite(parent, SWT.NONE);
		area.setLayout(new GridLayout(1, false));
		// A copy of the outer list is iterated, so changes to that list while the tables are built
		// do not disturb the loop.
		for (List<List<String>> rows : new ArrayList<List<List<String>>>(tables)) {
			Table table = new Table(area, SWT.BORDER);
			table.setHeaderVisible(true);
			table.setLinesVisible(true);
			table.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
			for (String header : headers) {
				new TableColumn(table, SWT.NONE).setText(header);
			}
			for (List<String> row : rows) {
				TableItem item = new TableItem(table, SWT.NONE);
				// Cells past the header count are dropped, shorter rows leave their last cells
				// blank, and null cells show as empty.
				for (int i = 0; i < row.size() && i < headers.size(); i++) {
					item.setText(i, row.get(i) != null ? row.get(i) : "");
				}
			}
			for (TableColumn column : table.getColumns()) {
				column.pack();
			}
		}
		return area;
	}
}
