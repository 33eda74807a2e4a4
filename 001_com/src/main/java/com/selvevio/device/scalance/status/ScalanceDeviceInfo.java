/*
 * Builds the "Information" tab for a device from SNMP values already held in the device's map,
 * which is keyed by dotted OID strings with a leading dot; nothing here queries the device.
 * createPanel sets up a scrolling tab and the shared contentComposite field. The three group
 * builders then add Identification, Status and Versions groups to it in that order. Lookups fall
 * back to "-" when a key is absent, and some values are decoded from colon-separated hex octets or
 * mapped to words and colors before display.
 */
package com.selvevio.device.scalance.status;

import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.log.NmpLogManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.snmp4j.smi.OctetString;

public class ScalanceDeviceInfo {
	private DeviceObject device = null;
	/**
	 * Parent of every group; createPanel assigns it before the group builders run, since they add
	 * their widgets to it.
	 */
	private Composite contentComposite;

	public ScalanceDeviceInfo(DeviceObject device) {
		this.device = device;
	}

	public void createPanel(CTabFolder cTabFolder) {
		CTabItem cTabFolderItem = new CTabItem(cTabFolder, SWT.NONE);
		cTabFolderItem.setText("Information");
		ScrolledComposite scrolledGeneralInfo = new ScrolledComposite(cTabFolder, SWT.H_SCROLL | SWT.V_SCROLL);
		scrolledGeneralInfo.setExpandHorizontal(true);
		scrolledGeneralInfo.setExpandVertical(true);
		contentComposite = new Composite(scrolledGeneralInfo, SWT.NONE);

		createPanelContent();

		// Packing before measuring gives the ScrolledComposite the content's natural size, so
		// scrollbars appear once the tab is smaller than that size.
		contentComposite.pack();
		scrolledGeneralInfo.setMinSize(contentComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT));

		scrolledGeneralInfo.setContent(contentComposite);
		cTabFolderItem.setControl(scrolledGeneralInfo);

		// When this is the folder's only tab it is selected, so the folder does not open with
		// nothing selected.
		if (cTabFolder.getItemCount() == 1) {
			cTabFolder.setSelection(0);
		}
	}

	private void createPanelContent() {
		contentComposite.setLayout(new GridLayout(1, true));
		grpIdentification();
		grpStatus();
		grpVersions();
	}

	private void grpIdentification() {
		GridData gd = new GridData(GridData.FILL, GridData.BEGINNING, true, false);
		// Four columns: the first five values span three columns, so each pair fills a row. The
		// six values after the separator take one column each, so two pairs share a row.
		GridLayout gl = new GridLayout(4, false);
		gl.horizontalSpacing = 15;

		Group grp = new Group(contentComposite, SWT.NONE);
		grp.setText("Identification");
		grp.setLayout(gl);
		grp.setLayoutData(gd);

		// "Description"
		// "Name"
		// "Location"
		// "Contact"
		// "Device type"
		Label l;
		// label and oid are parallel arrays, so entry i of one belongs to entry i of the other;
		// keep their length and order matched.
		String[] label = { "Description", "Name", "Location", "Contact", "Device type" };
		String[] oid = { ".1.3.6.1.2.1.1.1.0", ".1.3.6.1.2.1.1.5.0", ".1.3.6.1.2.1.1.6.0", ".1.3.6.1.2.1.1.4.0",
				".1.3.6.1.4.1.4329.20.1.1.1.1.2.5.0" };
		for (int i = 0; i < label.length; i++) {
			l = new Label(grp, SWT.NONE);
			l.setText(label[i]);
			String val = device.getDeviceHashMapDataSNMP().getOrDefault(oid[i], "-");

			gd = new GridData(GridData.BEGINNING, GridData.CENTER, false, false);
			gd.horizontalSpan = 3;
			l = new Label(grp, SWT.NONE);
			l.setForeground(l.getDisplay().getSystemColor(SWT.COLOR_BLUE));
			l.setLayoutData(gd);
			l.setText(val);
		}

		new Label(grp, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(new GridData(GridData.FILL,
				GridData.BEGINNING, true, false, 4, 1));

		// "Manufacturer ID" 1.3.6.1.4.1.4329.6.1.2.100.2.1.1.1.1.3.1.1 1
		// "Order ID" 1.3.6.1.4.1.4329.6.1.2.100.2.1.1.1.1.4.1.1 1
		// "Serial Number" 1.3.6.1.4.1.4329.6.1.2.100.2.1.1.1.1.5.1.1 1
		// "Hardware Revision" 1.3.6.1.4.1.4329.6.1.2.100.2.1.1.1.1.6.1.1 1
		// "Software Revision" 1.3.6.1.4.1.4329.6.1.2.100.2.1.1.1.1.7.1.1 1
		// "Revision Counter" 1.3.6.1.4.1.4329.6.1.2.100.2.1.1.1.1.8.1.1 1
		label = new String[] { "Manufacturer ID", "Order ID", "Serial Number", "Hardware Revision",
				"Software Revision", "Revision Counter" };
		oid = new String[] { ".1.3.6.1.4.1.4329.6.1.2.100.2.1.1.1.1.3.1.1", ".1.3.6.1.4.1.4329.6.1.2.100.2.1.1.1.1.4.1.1",
				".1.3.6.1.4.1.4329.6.1.2.100.2.1.1.1.1.5.1.1", ".1.3.6.1.4.1.4329.6.1.2.100.2.1.1.1.1.6.1.1",
				".1.3.6.1.4.1.4329.6.1.2.100.2.1.1.1.1.7.1.1", ".1.3.6.1.4.1.4329.6.1.2.100.2.1.1.1.1.8.1.1" };
		for (int i = 0; i < label.length; i++) {
			l = new Label(grp, SWT.NONE);
			l.setText(label[i]);
			String val = device.getDeviceHashMapDataSNMP().getOrDefault(oid[i], "-");

			l = new Label(grp, SWT.NONE);
			l.setForeground(l.getDisplay().getSystemColor(SWT.COLOR_BLUE));

			// Index 4 is "Software Revision" in the label array, so reordering that array means
			// changing this index too.
			if (i == 4) {
				// Software revision: first byte as ASCII letter, then three numbers joined by dots
				try {
					// The value is read as colon-separated hex octets. A missing first octet shows
					// as "V" and missing later ones as "?", so "56" becomes "V?.?.?". If parsing
					// throws, for instance on the "-" default, the exception is only debug-logged
					// and the raw value is shown.
					OctetString octetStr = OctetString.fromHexString(val, ':');
					String v = octetStr.length() >= 1 ? octetStr.substring(0, 1).toASCII(' ') : "V";
					String n1 = octetStr.length() >= 2 ? octetStr.substring(1, 2).toString() : "?";
					String n2 = octetStr.length() >= 3 ? octetStr.substring(2, 3).toString() : "?";
					String n3 = octetStr.length() >= 4 ? octetStr.substring(3, 4).toString() : "?";
					val = v + n1 + "." + n2 + "." + n3;
				} catch (Exception e) {
					NmpLogManager.getLogManager().debugLog(e);
				}
			}

			l.setText(val);
		}
	}

	private void grpStatus() {
		GridData gd = new GridData(GridData.FILL, GridData.BEGINNING, true, false);
		GridLayout gl = new GridLayout(4, false);
		gl.horizontalSpacing = 15;

		Group grp = new Group(contentComposite, SWT.NONE);
		grp.setText("Status");
		grp.setLayout(gl);
		grp.setLayoutData(gd);

		// "Power Line 1" .1.3.6.1.4.1.4329.20.1.1.1.1.28.4.0
		// "Power Line 2" .1.3.6.1.4.1.4329.20.1.1.1.1.28.5.0
		// "Fault status" .1.3.6.1.4.1.4329.20.1.1.1.1.28.1.0
		// "Uptime" .1.3.6.1.2.1.1.3.0
		Label l;
		String[] label = { "Power Line 1", "Power Line 2", "Fault status", "Uptime" };
		String[] oid = { ".1.3.6.1.4.1.4329.20.1.1.1.1.28.4.0", ".1.3.6.1.4.1.4329.20.1.1.1.1.28.5.0",
				".1.3.6.1.4.1.4329.20.1.1.1.1.28.1.0", ".1.3.6.1.2.1.1.3.0" };
		for (int i = 0; i < label.length; i++) {
			l = new Label(grp, SWT.NONE);
			l.setText(label[i]);
			String val = device.getDeviceHashMapDataSNMP().getOrDefault(oid[i], "-");

			// Blue stays for any value the switches below do not map, including "-" and the
			// uptime.
			int fgColor = SWT.COLOR_BLUE;

			// Indexes 0 and 1 are the power lines, where "1" is red "inactive" and "2" green
			// "active". Index 2 is the fault status, where "1" is green "no fault" and "2" red
			// "fault".
			if (i < 2) {
				switch (val) {
				case "1":
					val = "inactive";
					fgColor = SWT.COLOR_RED;
					break;
				case "2":
					val = "active";
					fgColor = SWT.COLOR_DARK_GREEN;
					break;
				}
			} else if (i == 2) {
				switch (val) {
				case "1":
					val = "no fault";
					fgColor = SWT.COLOR_DARK_GREEN;
					break;
				case "2":
					val = "fault";
					fgColor = SWT.COLOR_RED;
					break;
				}
			}

			gd = new GridData(GridData.BEGINNING, GridData.CENTER, false, false);
			// Fault status and uptime values span the last three columns, giving each its own row.
			gd.horizontalSpan = i >= 2 ? 3 : 0;
			l = new Label(grp, SWT.NONE);
			l.setForeground(l.getDisplay().getSystemColor(fgColor));
			l.setLayoutData(gd);
			l.setText(val);
		}
	}

	private void grpVersions() {
		GridData gd = new GridData(GridData.FILL, GridData.BEGINNING, true, false);
		Group grp = new Group(contentComposite, SWT.NONE);
		grp.setText("Versions");
		grp.setLayout(new GridLayout(1, false));
		grp.setLayoutData(gd);

		// Hardware Table
		Table hardware = new Table(grp, SWT.BORDER);
		hardware.setHeaderVisible(true);
		hardware.setLinesVisible(true);
		hardware.setLayoutData(new GridData(GridData.FILL, GridData.BEGINNING, true, false));

		// build columns
		for (String column : new String[] { "Hardware", "Name", "Revision", "Order ID" }) {
			TableColumn tc = new TableColumn(hardware, SWT.NONE);
			tc.setText(column);
		}

		String hardwareOid = ".1.3.6.1.4.1.4329.20.1.1.1.1.2.20.1.2."; // Index
		String nameOid = ".1.3.6.1.4.1.4329.20.1.1.1.1.2.20.1.3."; // Index
		String revisionOid = ".1.3.6.1.4.1.4329.20.1.1.1.1.2.20.1.4."; // Index
		String orderIdOid = ".1.3.6.1.4.1.4329.20.1.1.1.1.2.20.1.5."; // Index

		// Rows are read for indexes 1, 2, 3 and so on until the first index with no hardware
		// entry, so a gap ends the table: entries at 1, 2 and 4 give two rows. Missing cells for a
		// present index show "-".
		for (int idx = 1; device.getDeviceHashMapDataSNMP().containsKey(hardwareOid + idx); idx++) {
			TableItem ti = new TableItem(hardware, SWT.NONE);
			ti.setText(0,
					device.getDeviceHashMapDataSNMP().getOrDefault(hardwareOid + idx, "-"));
			ti.setText(1, device.getDeviceHashMapDataSNMP().getOrDefault(nameOid + idx, "-"));
			ti.setText(2,
					device.getDeviceHashMapDataSNMP().getOrDefault(revisionOid + idx, "-"));
			ti.setText(3,
					device.getDeviceHashMapDataSNMP().getOrDefault(orderIdOid + idx, "-"));
		}

		// Packing after the rows are added sizes each column to its widest header or cell.
		for (TableColumn tc : hardware.getColumns()) {
			tc.pack();
		}

		// Software Table
		Table software = new Table(grp, SWT.BORDER);
		software.setLayoutData(new GridData(GridData.FILL, GridData.BEGINNING, true, false));
		software.setHeaderVisible(true);
		software.setLinesVisible(true);

		// build columns
		for (String column : new String[] { "Hardware", "Software", "Version", "Date", "Description" }) {
			TableColumn tc = new TableColumn(software, SWT.NONE);
			tc.setText(column);
		}

		int hwIdx = 1;
		int swIdx = 1;

		// Software keys carry two indexes, hardware then software; for example, prefix + "2.1" is
		// the first software entry of hardware 2.
		String softwareOid = ".1.3.6.1.4.1.4329.20.1.1.1.1.2.25.1.2."; // Index.Index
		String versionOid = ".1.3.6.1.4.1.4329.20.1.1.1.1.2.25.1.3."; // Index.Index
		String dateOid = ".1.3.6.1.4.1.4329.20.1.1.1.1.2.25.1.4."; // Index.Index
		String descriptionOid = ".1.3.6.1.4.1.4329.20.1.1.1.1.2.25.1.5."; // Index.Index

		// The outer loop stops at the first missing hardware index, as the hardware table does.
		// The inner loop stops at the first missing software index for that hardware, so hardware
		// with no software entry 1 adds no rows but does not end the scan.
		while (device.getDeviceHashMapDataSNMP().containsKey(hardwareOid + hwIdx)) {
			while (device.getDeviceHashMapDataSNMP().containsKey(softwareOid + hwIdx + "." + swIdx)) {
				// The default is empty rather than "-", so a missing date leaves the cell blank.
				String date = device.getDeviceHashMapDataSNMP()
						.getOrDefault(dateOid + hwIdx + "." + swIdx, "");
				try {
					OctetString dateOctetStr = OctetString.fromHexString(date, ':');
					// A date needs at least eight octets: the first two give the year big-endian,
					// then one octet each gives month, day, hour, minute and second, and the
					// eighth is not read. For example, "01:02:03:04:05:06:07:08" gives year 0x0102
					// = 258 and "4/3/258 5:6:7", with no zero padding. Shorter or unparsable
					// values are shown as stored, and a parse error is only debug-logged.
					if (dateOctetStr.length() >= 8) {
						int year = Integer
								.parseInt(dateOctetStr.substring(0, 2).toHexString().replaceAll(":", ""), 16);
						int month = Integer
								.parseInt(dateOctetStr.substring(2, 3).toHexString().replaceAll(":", ""), 16);
						int day = Integer
								.parseInt(dateOctetStr.substring(3, 4).toHexString().replaceAll(":", ""), 16);
						int h = Integer
								.parseInt(dateOctetStr.substring(4, 5).toHexString().replaceAll(":", ""), 16);
						int m = Integer
								.parseInt(dateOctetStr.substring(5, 6).toHexString().replaceAll(":", ""), 16);
						int s = Integer
								.parseInt(dateOctetStr.substring(6, 7).toHexString().replaceAll(":", ""), 16);

						date = day + "/" + month + "/" + year + " " + h + ":" + m + ":" + s;
					}
				} catch (Exception e) {
					NmpLogManager.getLogManager().debugLog(e);
				}

				TableItem ti = new TableItem(software, SWT.NONE);
				ti.setText(0, device.getDeviceHashMapDataSNMP().getOrDefault(hardwareOid + hwIdx, "-"));
				ti.setText(1,
						device.getDeviceHashMapDataSNMP()
								.getOrDefault(softwareOid + hwIdx + "." + swIdx, "-"));
				ti.setText(2,
						device.getDeviceHashMapDataSNMP()
								.getOrDefault(versionOid + hwIdx + "." + swIdx, "-"));
				ti.setText(3, date);
				ti.setText(4,
						device.getDeviceHashMapDataSNMP()
								.getOrDefault(descriptionOid + hwIdx + "." + swIdx, "-"));

				swIdx++;
			}
			hwIdx++;
			// Resetting swIdx makes each hardware index scan its software from entry 1; without
			// it, later hardware would skip its first entries.
			swIdx = 1;
		}

		for (TableColumn tc : software.getColumns()) {
			tc.pack();
		}
	}
}
