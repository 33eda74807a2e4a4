package com.selvevio.device.switch_UTEPO.status;

import com.selvevio.device.switch_UTEPO.tools.UtepoHelper;
import com.selvevio.device.switch_UTEPO.tools.UtepoHelper.SNMP_OBJECT_TYPE;
import com.selvevio.deviceDataBeans.DeviceObject;

import java.util.HashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * One read-only status tab of a Utepo switch. The values come from the SNMP data pool of the
 * device and are shown through {@link UtepoHelper#getValue} and
 * {@link UtepoHelper#mapOidValueColor}; a value missing from the pool is shown as "-".
 */
public abstract class Utepo_StatusPanel {

	protected DeviceObject device;
	private String name;
	protected Composite mainComposite;

	public Utepo_StatusPanel(DeviceObject device, String name) {
		this.device = device;
		this.name = name;
	}

	/** Adds the tab to the folder and fills it through {@link #createPanelContent}. */
	public void createPanel(CTabFolder cTabFolder) {
		CTabItem item = new CTabItem(cTabFolder, SWT.NONE);
		item.setText(name);
		ScrolledComposite sc = new ScrolledComposite(cTabFolder, SWT.H_SCROLL | SWT.V_SCROLL);
		// mainComposite must be set before createPanelContent, because the grid and table helpers
		// add their groups to it.
		mainComposite = new Composite(sc, SWT.NONE);
		mainComposite.setLayout(new GridLayout(1, false));
		createPanelContent(device, mainComposite);
		// Packing after the content is built gives the scrolled composite its full size.
		mainComposite.pack();
		sc.setContent(mainComposite);
		item.setControl(sc);
	}

	protected abstract void createPanelContent(DeviceObject device, Composite composite);

	protected HashMap<String, String> data() {
		HashMap<String, String> data = device.getDeviceHashMapDataSNMP();
		// Without a data pool every value shows "-" and every port table stays empty.
		return data != null ? data : new HashMap<String, String>();
	}

	private String text(String oid, SNMP_OBJECT_TYPE type) {
		String raw = data().get(oid);
		// getValue is only reached for values that are present in the pool.
		return raw == null ? "-" : UtepoHelper.getValue(device, type, oid, raw);
	}

	/**
	 * A group of label/value rows for scalars: label i reads the OID base + (i + 1) + ".0", e.g.
	 * base ".1.3.6.1.4.1.3181.10.120.1.2.1." and the first label give "...2.1.1.0".
	 */
	protected void createLabelValueGrid(String title, String oidBase, String[] labels, SNMP_OBJECT_TYPE[] types) {
		Group grp = new Group(mainComposite, SWT.NONE);
		grp.setText(title);
		grp.setLayout(new GridLayout(2, false));
		grp.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		// types needs at least as many entries as labels; label i reads index i + 1, so the first
		// label is ".1.0".
		for (int i = 0; i < labels.length; i++) {
			createSingleLabelValue(grp, labels[i], oidBase + (i + 1) + ".0", types[i]);
		}
	}

	/** A two-column container for single values added with {@link #createSingleLabelValue}. */
	protected Composite createContainerForSingleValues() {
		Composite c = new Composite(mainComposite, SWT.NONE);
		c.setLayout(new GridLayout(2, false));
		c.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		return c;
	}

	protected void createSingleLabelValue(Composite parent, String description, String oid, SNMP_OBJECT_TYPE type) {
		Label l = new Label(parent, SWT.NONE);
		l.setText(description + ":");
		Label v = new Label(parent, SWT.NONE);
		v.setText(text(oid, type));
		String raw = data().get(oid);
		// A colour is set only for a present value that mapOidValueColor maps to a non-null
		// colour.
		Color color = raw == null ? null : UtepoHelper.mapOidValueColor(device, oid, raw);
		if (color != null) {
			v.setBackground(color);
		}
	}

	/**
	 * A table with one row per port (rows 1 to rowCount). Column 0 shows the port index (the
	 * table's column 1, or the row number when the pool lacks it); column j > 0 reads the table
	 * column startIdx + j - 1, i.e. the OID tableEntryOid + "." + column + "." + row. Rows for
	 * which the pool holds no column at all are left out.
	 */
	protected void createPortTable(String header, String tableEntryOid, int startIdx, String[] columns, int rowCount, SNMP_OBJECT_TYPE[] types) {
		Group grp = new Group(mainComposite, SWT.NONE);
		grp.setText(header);
		grp.setLayout(new GridLayout(1, false));
		grp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		Table table = new Table(grp, SWT.SINGLE | SWT.FULL_SELECTION | SWT.BORDER);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		for (String column : columns) {
			new TableColumn(table, SWT.LEFT).setText(column);
		}
		HashMap<String, String> data = data();
		for (int row = 1; row <= rowCount; row++) {
			boolean present = false;
			// Only the data columns count toward presence; a row holding just its index column is
			// left out, and a table with one header has no rows at all. For example, with startIdx
			// 2, j 1 and row 3, the OID is tableEntryOid + ".2.3".
			for (int j = 1; j < columns.length && !present; j++) {
				present = data.containsKey(tableEntryOid + "." + (startIdx + j - 1) + "." + row);
			}
			if (!present) {
				continue;
			}
			TableItem item = new TableItem(table, SWT.NONE);
			String indexOid = tableEntryOid + ".1." + row;
			// The index column is converted with types[0]; the row number stands in when column 1
			// is missing.
			item.setText(0, data.containsKey(indexOid) ? UtepoHelper.getValue(device, types[0], indexOid, data.get(indexOid)) : String.valueOf(row));
			for (int j = 1; j < columns.length; j++) {
				String oid = tableEntryOid + "." + (startIdx + j - 1) + "." + row;
				item.setText(j, text(oid, types[j]));
				Color color = data.containsKey(oid) ? UtepoHelper.mapOidValueColor(device, oid, data.get(oid)) : null;
				if (color != null) {
					item.setBackground(j, color);
				}
			}
		}
		// Packing after the rows are filled sizes each column to its longest text.
		for (TableColumn column : table.getColumns()) {
			column.pack();
		}
	}
}
