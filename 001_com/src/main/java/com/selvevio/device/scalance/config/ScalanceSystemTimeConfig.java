/*
 * Builds a modal SWT dialog that shows and changes a device's time settings over SNMP: a manual
 * time, a daylight saving time table, and the SNTP and NTP clients with their server tables.
 * displayConfigWindow stores the device, builds the four groups in order on the shared shell, and
 * then runs its own event loop until that shell is disposed. Initial values come from the device's
 * cached SNMP map, and every write goes through a DeviceGetSetDataSNMP set call whose values carry
 * a one-letter type tag. The table editors write at once when their buttons are pressed, while the
 * checkboxes and time fields are sent only by Apply, on a background thread. Checkbox listeners
 * reach across groups so that manual time, SNTP and NTP are not checked together.
 */
package com.selvevio.device.scalance.config;

import com.selvevio.eventManager.EventsConfig;
import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.device.scalance.ScalanceHelper;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceOperationLogic.DeviceGetSetDataSNMP;
import com.selvevio.eventManager.EventManager;
import com.selvevio.gui.GuiDisplay;
import com.selvevio.gui.MsgBox;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * Holds the device, the dialog shell and the widgets that the Apply handler and the cross-group
 * checkbox listeners need. Editors for single table rows stay local to their group builder
 * instead. One instance serves one dialog, since displayConfigWindow overwrites every field it
 * builds.
 */
public class ScalanceSystemTimeConfig {

	/**************************************************
	 * Global variables
	 **************************************************/
	private DeviceObject device = null;
	/**
	 * Dialog shell created in displayConfigWindow; each group builder uses it as the parent, so it
	 * must exist before any of them runs.
	 */
	private Shell sh = null;

	/**************************************************
	 * Store global variables and set up the
	 * configuration window
	 **************************************************/
	public void displayConfigWindow(Shell parentShell, DeviceObject device) {
		// Stored before any group is built, because every group builder and listener reads the
		// cached SNMP values through this field.
		this.device = device;

		final ApplicationLogic al = ApplicationLogic.getApplicationLogicInstance();

		/**************************************************
		 * Set up a new shell window with grid layout
		 * to host all sub-areas
		 **************************************************/
		sh = new Shell(parentShell, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		// The device address in the title is reused as the box title when a Create fails, since
		// those boxes pass the shell's text.
		sh.setText("System Time - " + this.device.getDeviceAddress());
		sh.setImage(parentShell.getImage());
		// The layout is created here but set only after all children exist, just before the shell
		// is packed.
		GridLayout shGl = new GridLayout(1, false);

		/**************************************************
		 * Set up the sub-areas of the window
		 **************************************************/
		grpManualTime();
		// Groups stack top to bottom in call order, starting with the manual time group. The
		// manual group's listener refers to the SNTP and NTP checkboxes that only the later calls
		// create; this works because no listener can run before the window opens.
		grpDst();
		grpSntpClient();
		grpNtpClient();

		/**************************************************
		 * Add a separator
		 **************************************************/
		new Label(sh, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 1, 1));

		/**************************************************
		 * Add action buttons for group
		 **************************************************/

		// Set up composite with grid layout to host two GUI elements
		GridLayout actionCmpLayout = new GridLayout(2, false);
		// All margins are zeroed so the Apply and Close pair lines up with the edges of the groups
		// above.
		actionCmpLayout.marginWidth = 0;
		actionCmpLayout.marginTop = 0;
		actionCmpLayout.marginRight = 0;
		actionCmpLayout.marginLeft = 0;
		actionCmpLayout.marginHeight = 0;
		actionCmpLayout.marginBottom = 0;
		Composite cmp = new Composite(sh, SWT.NONE);
		// END alignment on both axes pushes the button pair to the lower right corner of the
		// shell.
		cmp.setLayoutData(new GridData(GridData.END, GridData.END, false, false));
		cmp.setLayout(actionCmpLayout);

		// Apply button
		GridData grpGd = new GridData();
		grpGd.grabExcessHorizontalSpace = true;
		grpGd.horizontalAlignment = GridData.FILL;
		Button btApply = new Button(cmp, SWT.PUSH);
		btApply.setText(al.bundle.getString("global.buttonApply"));
		btApply.setLayoutData(new GridData(GridData.END, GridData.CENTER, false, false));
		// Apply reads every widget value here, on the UI thread, into three maps before it starts
		// the worker thread. SWT widgets may only be touched from the UI thread, and the shell is
		// closed right after the thread starts, so the worker must not read any widget itself.
		btApply.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// send device configuration
				HashMap<String, String> dataManually = new HashMap<String, String>();
				// The manual time goes into the map only while its text field is enabled, which
				// happens only when neither client checkbox is set; otherwise dataManually stays
				// empty and no manual set call is made.
				if (setTimeManuallyTxt.isEnabled()) {
					// Every value carries a one-letter type tag for setSELVEVIODeviceData: "s"
					// for strings, "i" for integers, and "h" further down for hex. The cached
					// copies drop that first character again.
					dataManually.put(setTimeManuallyTxt.getData("OID").toString(), "s" + setTimeManuallyTxt.getText());
				}
				HashMap<String, String> dataSntp = new HashMap<String, String>();
				// The SNTP enable flag is written as an integer, 1 when checked and 0 when not.
				dataSntp.put(snMspsSntpAdminStatusBt.getData("OID").toString(), "i" + (snMspsSntpAdminStatusBt.getSelection() ? "1" : "0"));
				dataSntp.put(snMspsSntpTimeZoneTxt.getData("OID").toString(), "s" + snMspsSntpTimeZoneTxt.getText());
				HashMap<String, String> dataNtp = new HashMap<String, String>();
				// The NTP enable flag is written as 1 when checked and 2 when not, unlike the SNTP
				// flag above; the time zone offset is sent as typed, with no format check.
				dataNtp.put(snMspsNtpCommonSysStatusBt.getData("OID").toString(), "i" + (snMspsNtpCommonSysStatusBt.getSelection() ? "1" : "2"));
				dataNtp.put(snMspsNtpCommonTimeZoneDiffTimeTxt.getData("OID").toString(), "s" + snMspsNtpCommonTimeZoneDiffTimeTxt.getText());

				// The SNMP sets run on a new thread so the dialog does not wait on the network. UI
				// work inside it goes through syncExec on the shared display, and each such call
				// first checks that the display is not disposed.
				new Thread(new Runnable() {
					@Override
					public void run() {
						if (!GuiDisplay.getDisplayInstance().isDisposed()) {
							// Logs the send as a user event before any set call is made, so the
							// log shows the attempt even if the sets then fail.
							GuiDisplay.getDisplayInstance().syncExec(new Runnable() {
								@Override
								public void run() {
									EventManager.getEventManager().userDeviceEvent(EventManager.getCurrentUserName(),
											device, EventsConfig.TYPE_DEVICE_CONFIG_SEND,
											al.bundle.getString("msg.txt26_1") + " [System Time]", false);
								}
							});
						}

						// send device configurations
						DeviceGetSetDataSNMP sender = new DeviceGetSetDataSNMP(device);
						// test starts true so that a skipped manual set, with an empty map, counts
						// as success in the final result.
						boolean test = true;
						if (dataManually.size() > 0) {
							test = sender.setSELVEVIODeviceData(dataManually, device.getSnmpVersionNo());
						}
						// On success only keys that are already in the cache are overwritten; a
						// key the cache does not hold is not added.
						if (test) {
							Iterator<String> oids = dataManually.keySet().iterator();
							while (oids.hasNext()) {
								String oid = oids.next();
								if (device.getDeviceHashMapDataSNMP().containsKey(oid)) {
									device.getDeviceHashMapDataSNMP().put(oid, dataManually.get(oid).substring(1));
								}
							}
						}
						// The SNTP and NTP sets are made even when an earlier set failed, and each
						// keeps its own result flag.
						boolean testSntp = sender.setSELVEVIODeviceData(dataSntp, device.getSnmpVersionNo());
						if (testSntp) {
							Iterator<String> oids = dataSntp.keySet().iterator();
							while (oids.hasNext()) {
								String oid = oids.next();
								if (device.getDeviceHashMapDataSNMP().containsKey(oid)) {
									device.getDeviceHashMapDataSNMP().put(oid, dataSntp.get(oid).substring(1));
								}
							}
						}
						boolean testNtp = sender.setSELVEVIODeviceData(dataNtp, device.getSnmpVersionNo());
						if (testNtp) {
							Iterator<String> oids = dataNtp.keySet().iterator();
							while (oids.hasNext()) {
								String oid = oids.next();
								if (device.getDeviceHashMapDataSNMP().containsKey(oid)) {
									device.getDeviceHashMapDataSNMP().put(oid, dataNtp.get(oid).substring(1));
								}
							}
						}

						// All three results must be true for the accepted event; any one failure
						// gives the error event and a message box instead.
						final boolean testFin = test && testSntp && testNtp;
						if (!GuiDisplay.getDisplayInstance().isDisposed()) {
							GuiDisplay.getDisplayInstance().syncExec(new Runnable() {
								@Override
								public void run() {
									if (testFin) {
										EventManager.getEventManager().deviceEvent(device,
												EventsConfig.TYPE_DEVICE_CONFIG_ACCEPTED,
												al.bundle.getString("msg.txt37") + " " + al.bundle.getString("msg.txt40")
														+ " [System Time]", false);
									} else {
										EventManager.getEventManager().deviceEvent(device,
												EventsConfig.TYPE_DEVICE_CONFIG_ERROR,
												al.bundle.getString("msg.txt37") + " " + al.bundle.getString("msg.txt41")
														+ " [System Time]", false);
										// The box is parented on whatever shell is active when it
										// shows, because this dialog was already closed when Apply
										// was pressed.
										MsgBox.displayBox(GuiDisplay.getDisplayInstance()
												.getActiveShell(), SWT.ICON_ERROR | SWT.OK, "System Time "
														+ device.getDeviceAddress(), "Changes not applied");
									}
								}
							});
						}
					}
				}).start();

				// Closes the dialog at once without waiting for the thread; the worker uses only
				// the three maps and the device, never a widget of this shell.
				sh.close();
			}
		});

		// Close button
		grpGd = new GridData();
		grpGd.grabExcessHorizontalSpace = true;
		grpGd.horizontalAlignment = GridData.FILL;
		Button btClose = new Button(cmp, SWT.PUSH);
		btClose.setText(al.bundle.getString("global.buttonClose"));
		btClose.setLayoutData(new GridData(GridData.END, GridData.CENTER, false, false));
		btClose.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Closing disposes the shell, which ends the event loop at the end of
				// displayConfigWindow; nothing is sent to the device.
				sh.close();
			}
		});

		/**************************************************
		 * Finalize the window
		 **************************************************/
		sh.setLayout(shGl);
		// pack sizes the shell to the preferred size of its children, so it has to follow
		// setLayout.
		sh.pack();

		/**************************************************
		 * Display the shell to the user
		 **************************************************/
		sh.open();
		// A nested event loop: displayConfigWindow blocks here until the shell is disposed by
		// Apply, Close or the title bar, and only then returns to its caller.
		while (!sh.isDisposed()) {
			if (!GuiDisplay.getDisplayInstance().readAndDispatch()) {
				GuiDisplay.getDisplayInstance().sleep();
			}
		}
	}

	/**************************************************
	 *
	 *
	 *
	 * Manual Change Area
	 *
	 *
	 *
	 **************************************************/
	// GUI elements
	private Button setTimeManuallyBt = null;
	/**
	 * OID whose cached value fills the manual time field and to which Apply writes the field's
	 * text as a string.
	 */
	private String manualTimeOid = ".1.3.6.1.4.1.4329.20.1.1.1.1.1.27.0";
	/**
	 * Enabled only while the manual check is set; Apply uses isEnabled, not the checkbox, to
	 * decide whether to send its text.
	 */
	private Text setTimeManuallyTxt = null;

	/**************************************************
	 * Manual Change
	 **************************************************/
	private void grpManualTime() {
		// Set up group with grid layout
		GridLayout grpGl = new GridLayout(2, false);
		grpGl.horizontalSpacing = 10;
		Group grp = new Group(sh, SWT.NONE);
		grp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		grp.setLayout(grpGl);
		grp.setText("Manual Time Set");

		// GUI elements
		Label l = new Label(grp, SWT.NONE);
		l.setText("Time Manually");

		// A missing key yields "-", which counts as off in the same way as every other value that
		// is not "1".
		String val1 = device.getDeviceHashMapDataSNMP().getOrDefault(snMspsSntpAdminStatusOid, "-");
		String val2 = device.getDeviceHashMapDataSNMP().getOrDefault(snMspsNtpCommonSysStatusOid, "-");
		setTimeManuallyBt = new Button(grp, SWT.CHECK);
		// Manual mode shows as checked only when neither client is enabled; e.g. SNTP "1" and NTP
		// "2" give false && true, so it stays unchecked and the time field below stays disabled.
		setTimeManuallyBt.setSelection(!val1.equals("1") && !val2.equals("1"));
		// The user cannot toggle this check; it only mirrors the client checkboxes, whose
		// listeners set and clear it.
		setTimeManuallyBt.setEnabled(false);
		setTimeManuallyBt.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false));

		// Keeps the three time sources apart: a checked manual mode clears both client checkboxes.
		setTimeManuallyBt.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (setTimeManuallyBt.getSelection()) {
					snMspsSntpAdminStatusBt.setSelection(false);
					snMspsNtpCommonSysStatusBt.setSelection(false);
				}
			}
		});

		l = new Label(grp, SWT.NONE);
		l.setText("Time (MM/DD/YYYY hh:mm:ss)");
		GridData gd = new GridData(GridData.BEGINNING, GridData.CENTER, false, false);
		gd.widthHint = 150;
		setTimeManuallyTxt = new Text(grp, SWT.BORDER);
		// Follows the check at build time, so with a client enabled the field is disabled and
		// Apply leaves the manual time out.
		setTimeManuallyTxt.setEnabled(setTimeManuallyBt.getSelection());
		setTimeManuallyTxt.setLayoutData(gd);
		// Shows the cached time, or "-" when absent; no format check is made on what is typed
		// before Apply sends it.
		setTimeManuallyTxt.setText(device.getDeviceHashMapDataSNMP().getOrDefault(manualTimeOid, "-"));
		// The OID is stored on the widget so that Apply can read it from the widget data when
		// building the map.
		setTimeManuallyTxt.setData("OID", manualTimeOid);
	}

	/**************************************************
	 *
	 *
	 *
	 * DST Area
	 *
	 *
	 *
	 **************************************************/
	private void grpDst() {
		// Set up group with grid layout
		GridLayout grpGl = new GridLayout(3, false);
		// Three columns: the table and the button row span all of them, while labels, fields and
		// the date area share the middle rows.
		grpGl.horizontalSpacing = 10;
		Group grp = new Group(sh, SWT.NONE);
		grp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		grp.setLayout(grpGl);
		grp.setText("Daylight Saving Time");

		// GUI elements
		GridData gd = new GridData(SWT.FILL, GridData.BEGINNING, true, false, 3, 1);
		gd.heightHint = 100;
		Table table = new Table(grp, SWT.SINGLE | SWT.BORDER | SWT.FULL_SELECTION);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		table.setLayoutData(gd);
		String[] columns = new String[] { "DST No", "Name", "Type", "Year", "Start Date (mmddhh)", "End Date (mmddhh)",
				"Recurring date" };
		for (String column : columns) {
			TableColumn tc = new TableColumn(table, SWT.NONE);
			tc.setText(column);
		}

		// Column OID prefixes; a row index is appended to each, e.g. the name of row 3 is the name
		// prefix followed by "3".
		String snMspsTimezoneDSTNameOid = ".1.3.6.1.4.1.4329.20.1.1.1.1.54.1.2.1.2.";
		String snMspsTimezoneDSTRecurringOid = ".1.3.6.1.4.1.4329.20.1.1.1.1.54.1.2.1.5.";
		String snMspsTimezoneDSTDateOid = ".1.3.6.1.4.1.4329.20.1.1.1.1.54.1.2.1.4.";
		String snMspsTimezoneDSTRowStatusOid = ".1.3.6.1.4.1.4329.20.1.1.1.1.54.1.2.1.6.";

		// The integer row indexes come from the helper, which is given the name column; Create and
		// Delete keep that column's cache entries in step.
		ArrayList<Integer> idxs = ScalanceHelper.findTableIntIndexes(device, snMspsTimezoneDSTNameOid);
		for (int idx : idxs) {
			// The date value holds year, start and end separated by single spaces: "Y S E" gives
			// year Y, start S and end E, while the "-" default splits into one part, so all three
			// show "-".
			String snMspsTimezoneDSTDateVal = device.getDeviceHashMapDataSNMP()
					.getOrDefault(snMspsTimezoneDSTDateOid + idx, "-");
			String[] split = snMspsTimezoneDSTDateVal.split(" ");
			String year = split.length > 0 ? split[0] : "-";
			String startDate = split.length > 1 ? split[1] : "-";
			String endDate = split.length > 2 ? split[2] : "-";

			TableItem ti = new TableItem(table, SWT.NONE);
			ti.setText(0, "" + idx);
			ti.setText(1, device.getDeviceHashMapDataSNMP().getOrDefault(snMspsTimezoneDSTNameOid + idx, "-"));
			// An empty recurring value marks a fixed date entry; any other value, the "-" default
			// included, is shown as recurring.
			ti.setText(2, device.getDeviceHashMapDataSNMP()
					.getOrDefault(snMspsTimezoneDSTRecurringOid + idx, "-").equals("") ? "date" : "recurring");
			// The year is shown only for date entries; recurring entries get "-" in this column.
			ti.setText(3, device.getDeviceHashMapDataSNMP()
					.getOrDefault(snMspsTimezoneDSTRecurringOid + idx, "-").equals("") ? year : "-");
			ti.setText(4, startDate);
			ti.setText(5, endDate);
			ti.setText(6,
					device.getDeviceHashMapDataSNMP().getOrDefault(snMspsTimezoneDSTRecurringOid + idx, "-"));
			// The device row index is kept on the item because table positions and device indexes
			// stop matching once rows are created or deleted.
			ti.setData("IDX", idx);
		}

		TableColumn[] tableColumns = table.getColumns();
		// Columns are packed after the rows are filled so each width fits its widest text.
		for (TableColumn tc : tableColumns) {
			tc.pack();
		}

		Label l = new Label(grp, SWT.NONE);
		l.setText("Name");
		l.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false));
		l = new Label(grp, SWT.NONE);
		l.setText("Type");
		l.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false));

		// Holds either the date fields or the recurring fields, depending on the type
		Composite dateCmp = new Composite(grp, SWT.NONE);
		// Placed in the third column and spanning two rows, beside the Name and Type labels and
		// their fields; its children are rebuilt whenever the type combo changes.
		dateCmp.setLayoutData(new GridData(GridData.BEGINNING, SWT.FILL, false, false, 1, 2));

		gd = new GridData(GridData.BEGINNING, GridData.CENTER, false, false);
		gd.widthHint = 100;
		final Text nameTxt = new Text(grp, SWT.BORDER);
		nameTxt.setLayoutData(gd);
		// Names longer than 16 characters cannot be typed into this field.
		nameTxt.setTextLimit(16);

		gd = new GridData(GridData.BEGINNING, GridData.CENTER, false, false);
		final Combo typeCb = new Combo(grp, SWT.READ_ONLY);
		typeCb.setLayoutData(gd);
		// The combo index picks the editor: 0, the blank item, clears it, 1 builds the date fields
		// and 2 builds the recurring combos. The Set, Create and table listeners all test these
		// same indexes.
		typeCb.add("");
		typeCb.add("date");
		typeCb.add("recurring");
		typeCb.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (typeCb.getSelectionIndex() == 1) {
					createDateCmp(dateCmp);
				} else if (typeCb.getSelectionIndex() == 2) {
					createRecurringCmp(dateCmp);
				} else {
					clearCmp(dateCmp);
				}
			}
		});

		// Set up composite with grid layout to host three action buttons
		GridLayout createDelCmpLayout = new GridLayout(3, false);
		createDelCmpLayout.marginWidth = 0;
		createDelCmpLayout.marginTop = 0;
		createDelCmpLayout.marginRight = 0;
		createDelCmpLayout.marginLeft = 0;
		createDelCmpLayout.marginHeight = 0;
		createDelCmpLayout.marginBottom = 0;
		Composite actionCmp = new Composite(grp, SWT.NONE);
		actionCmp.setLayoutData(new GridData(SWT.FILL, GridData.BEGINNING, true, false, 3, 1));
		actionCmp.setLayout(createDelCmpLayout);

		final Button setBt = new Button(actionCmp, SWT.PUSH);
		setBt.setText("Set");
		setBt.setLayoutData(new GridData(GridData.END, GridData.CENTER, true, false));
		// Set and Delete start disabled because no row is selected yet; the table listener turns
		// them on once exactly one row is selected.
		setBt.setEnabled(table.getSelectionCount() == 1);
		final Button createBt = new Button(actionCmp, SWT.PUSH);
		createBt.setText("Create");
		createBt.setLayoutData(new GridData(GridData.END, GridData.CENTER, false, false));
		final Button deleteBt = new Button(actionCmp, SWT.PUSH);
		deleteBt.setText("Delete");
		deleteBt.setLayoutData(new GridData(GridData.END, GridData.CENTER, false, false));
		deleteBt.setEnabled(table.getSelectionCount() == 1);

		// add selection listener
		table.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Copies the selected row into the editors so Set can change it.
				TableItem ti = table.getItem(table.getSelectionIndex());
				if (ti != null) {
					// The stored Integer is unboxed to the device row index used in every OID
					// below.
					int idx = (int) ti.getData("IDX");
					nameTxt.setText(ti.getText(1));
					if (device.getDeviceHashMapDataSNMP()
							.getOrDefault(snMspsTimezoneDSTRecurringOid + idx, "-").equals("")) {
						typeCb.select(1);
						// select does not fire a Selection event, so the listener is triggered by
						// hand; it builds the date fields that are filled next, without which
						// yearTxt would be null or disposed.
						typeCb.notifyListeners(SWT.Selection, null);
						yearTxt.setText(ti.getText(3));
						startDateTxt.setText(ti.getText(4));
						endDateTxt.setText(ti.getText(5));
					} else {
						typeCb.select(2);
						// Fired by hand for the same reason, so the recurring combos exist before
						// they are selected below.
						typeCb.notifyListeners(SWT.Selection, null);
						String recurringDate = device.getDeviceHashMapDataSNMP()
								.getOrDefault(snMspsTimezoneDSTRecurringOid + idx, "-");
						// Format: week day month hour (start), then week day month hour (end)
						String[] recurringDateSplit = recurringDate.split(" ");
						// Only a value with exactly eight space-separated parts is parsed;
						// anything else leaves the freshly built combos unselected.
						if (recurringDateSplit.length == 8) {
							// Week numbers "1" to "5" map to combo indexes 0 to 4 and "Last" to 5,
							// the inverse of how Set and Create build the value.
							if (recurringDateSplit[0].equals("1")) {
								startWeekCb.select(0);
							} else if (recurringDateSplit[0].equals("2")) {
								startWeekCb.select(1);
							} else if (recurringDateSplit[0].equals("3")) {
								startWeekCb.select(2);
							} else if (recurringDateSplit[0].equals("4")) {
								startWeekCb.select(3);
							} else if (recurringDateSplit[0].equals("5")) {
								startWeekCb.select(4);
							} else if (recurringDateSplit[0].equals("Last")) {
								startWeekCb.select(5);
							}
							// Day and month must match a combo item exactly, e.g. "Monday";
							// unknown text leaves that combo unselected.
							if (startDayCb.indexOf(recurringDateSplit[1]) != -1) {
								startDayCb.select(startDayCb.indexOf(recurringDateSplit[1]));
							}
							if (startMonthCb.indexOf(recurringDateSplit[2]) != -1) {
								startMonthCb.select(startMonthCb.indexOf(recurringDateSplit[2]));
							}
							try {
								// A two-character hour with a leading zero loses the zero before
								// parsing, so "07" selects index 7 and "13" index 13; a number
								// past the last item is ignored, and an unparsable hour selects
								// index 0.
								int hourIdx = Integer
										.parseInt(recurringDateSplit[3].startsWith("0") && recurringDateSplit[3].length() == 2
												? recurringDateSplit[3].substring(1, 2)
												: recurringDateSplit[3]);
								if (hourIdx < startHourCb.getItems().length) {
									startHourCb.select(hourIdx);
								}
							} catch (Exception ex) {
								startHourCb.select(0);
							}

							// The end half repeats the same week, day, month and hour mapping on
							// parts 4 to 7.
							if (recurringDateSplit[4].equals("1")) {
								endWeekCb.select(0);
							} else if (recurringDateSplit[4].equals("2")) {
								endWeekCb.select(1);
							} else if (recurringDateSplit[4].equals("3")) {
								endWeekCb.select(2);
							} else if (recurringDateSplit[4].equals("4")) {
								endWeekCb.select(3);
							} else if (recurringDateSplit[4].equals("5")) {
								endWeekCb.select(4);
							} else if (recurringDateSplit[4].equals("Last")) {
								endWeekCb.select(5);
							}
							if (endDayCb.indexOf(recurringDateSplit[5]) != -1) {
								endDayCb.select(endDayCb.indexOf(recurringDateSplit[5]));
							}
							if (endMonthCb.indexOf(recurringDateSplit[6]) != -1) {
								endMonthCb.select(endMonthCb.indexOf(recurringDateSplit[6]));
							}
							try {
								int hourIdx = Integer
										.parseInt(recurringDateSplit[7].startsWith("0") && recurringDateSplit[7].length() == 2
												? recurringDateSplit[7].substring(1, 2)
												: recurringDateSplit[7]);
								if (hourIdx < endHourCb.getItems().length) {
									endHourCb.select(hourIdx);
								}
							} catch (Exception ex) {
								endHourCb.select(0);
							}
						}
					}
				}
				// Both buttons follow the selection count, so they are enabled only while exactly
				// one row is selected.
				deleteBt.setEnabled(table.getSelectionCount() == 1);
				setBt.setEnabled(table.getSelectionCount() == 1);
			}
		});

		setBt.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Set needs a name that is not blank once spaces are removed and, while the date
				// fields exist, a year the helper accepts as a positive number; the recurring
				// combos are not checked.
				if (!nameTxt.getText().replaceAll(" ", "").equals("") && (yearTxt == null || yearTxt.isDisposed()
						|| ScalanceHelper.isPositiveNumber(yearTxt.getText()))) {
					int selectedIdx = table.getSelectionIndex();
					if (selectedIdx != -1) {
						TableItem ti = table.getItem(selectedIdx);
						if (ti != null) {
							int idx = (int) ti.getData("IDX");

							DeviceGetSetDataSNMP setter = new DeviceGetSetDataSNMP(device);
							HashMap<String, String> data = new HashMap<String, String>();
							// The name is sent only when it differs from the text in the selected
							// row.
							if (!ti.getText(1).equals(nameTxt.getText())) {
								data.put(snMspsTimezoneDSTNameOid + idx, "s" + nameTxt.getText());
							}
							// While the date fields exist, the whole date value is rebuilt from
							// year, start and end and sent every time, joined by single spaces.
							if (yearTxt != null && !yearTxt.isDisposed()) {
								data.put(snMspsTimezoneDSTDateOid + idx,
										"s" + yearTxt.getText() + " " + startDateTxt.getText() + " " + endDateTxt.getText());
							}
							String recurringDate = null;
							// For the recurring type the value is week, day, month and hour for
							// the start, then the same four for the end. Week index 5 becomes
							// "Last" and any other index becomes index plus one; hours below 10
							// get a leading zero. E.g. First, Monday, April and index 7 give "1
							// Monday April 07".
							if (typeCb.getSelectionIndex() == 2) {
								recurringDate = (startWeekCb.getSelectionIndex() == 5 ? "Last"
										: startWeekCb.getSelectionIndex() + 1) + " " + startDayCb.getText() + " "
										+ startMonthCb.getText() + " "
										+ (startHourCb.getSelectionIndex() < 10 ? ("0" + startHourCb.getSelectionIndex())
												: startHourCb.getSelectionIndex());
								recurringDate += " ";
								recurringDate += (endWeekCb.getSelectionIndex() == 5 ? "Last"
										: endWeekCb.getSelectionIndex() + 1) + " " + endDayCb.getText() + " "
										+ endMonthCb.getText() + " "
										+ (endHourCb.getSelectionIndex() < 10 ? ("0" + endHourCb.getSelectionIndex())
												: endHourCb.getSelectionIndex());
								data.put(snMspsTimezoneDSTRecurringOid + idx, "s" + recurringDate);
							}
							// All changed columns go to the device in a single set call.
							boolean status = setter.setSELVEVIODeviceData(data,
									device.getSnmpVersionNo());
							if (status) {
								Iterator<String> oids = data.keySet().iterator();
								while (oids.hasNext()) {
									String oid = oids.next();
									// Only keys already in the cache are updated, with the type
									// tag removed.
									if (device.getDeviceHashMapDataSNMP().containsKey(oid)) {
										device.getDeviceHashMapDataSNMP().put(oid, data.get(oid).substring(1));
									}
								}

								if (!ti.getText(1).equals(nameTxt.getText())) {
									ti.setText(1, nameTxt.getText());
								}
								// With the date fields gone the year column is reset to "-",
								// matching how the loader shows recurring entries.
								if (yearTxt != null && !yearTxt.isDisposed()) {
									ti.setText(3, yearTxt.getText());
								} else {
									ti.setText(3, "-");
								}
								if (startDateTxt != null && !startDateTxt.isDisposed()) {
									ti.setText(4, startDateTxt.getText());
								}
								if (endDateTxt != null && !endDateTxt.isDisposed()) {
									ti.setText(5, endDateTxt.getText());
								}
								// Column 6 gets the new recurring value, or stays empty when the
								// type is not recurring.
								ti.setText(6, recurringDate != null ? recurringDate : "");
							} else {
								MsgBox.displayBox(table.getShell(), SWT.ICON_ERROR | SWT.OK,
										device.getDeviceAddress(), "Error. Changes not applied");
							}
						}
					}
					// The editors are cleared after every attempt that passed validation, whether
					// or not a row was selected or the set succeeded.
					nameTxt.setText("");
					if (yearTxt != null && !yearTxt.isDisposed()) {
						yearTxt.setText("");
					}
					if (startDateTxt != null && !startDateTxt.isDisposed()) {
						startDateTxt.setText("");
					}
					if (endDateTxt != null && !endDateTxt.isDisposed()) {
						endDateTxt.setText("");
					}
				} else {
					MsgBox.displayBox(table.getShell(), SWT.ICON_ERROR | SWT.OK,
							device.getDeviceAddress(), "Error. Wrong data format!");
				}
			}
		});

		createBt.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Same validation as Set: a name that is not blank and, if the date fields exist,
				// a positive year.
				if (!nameTxt.getText().replaceAll(" ", "").equals("") && (yearTxt == null || yearTxt.isDisposed()
						|| ScalanceHelper.isPositiveNumber(yearTxt.getText()))) {
					String name = nameTxt.getText();
					// A null value marks a field that is not shown; the null checks below decide
					// which columns are written.
					String year = yearTxt != null && !yearTxt.isDisposed() ? yearTxt.getText() : null;
					String startDate = startDateTxt != null && !startDateTxt.isDisposed() ? startDateTxt.getText() : null;
					String endDate = endDateTxt != null && !endDateTxt.isDisposed() ? endDateTxt.getText() : null;
					String recurringDate = null;
					if (typeCb.getSelectionIndex() == 2) {
						recurringDate = (startWeekCb.getSelectionIndex() == 5 ? "Last"
								: startWeekCb.getSelectionIndex() + 1) + " " + startDayCb.getText() + " "
								+ startMonthCb.getText() + " "
								+ (startHourCb.getSelectionIndex() < 10 ? ("0" + startHourCb.getSelectionIndex())
										: startHourCb.getSelectionIndex());
						recurringDate += " ";
						recurringDate += (endWeekCb.getSelectionIndex() == 5 ? "Last"
								: endWeekCb.getSelectionIndex() + 1) + " " + endDayCb.getText() + " "
								+ endMonthCb.getText() + " "
								+ (endHourCb.getSelectionIndex() < 10 ? ("0" + endHourCb.getSelectionIndex())
										: endHourCb.getSelectionIndex());
					}

					// The new row takes the helper's first free index, found on the same name
					// column used to list the rows.
					int idx = ScalanceHelper.findTableFirstFreeIndex(device, snMspsTimezoneDSTNameOid);

					// Create the row (i5), fill in the values, then activate it (i1)
					DeviceGetSetDataSNMP setter = new DeviceGetSetDataSNMP(device);
					HashMap<String, String> data = new HashMap<String, String>();
					// The row status is sent on its own, so the row exists on the device before
					// any column is written to it.
					data.put(snMspsTimezoneDSTRowStatusOid + idx, "i5");
					boolean status = setter.setSELVEVIODeviceData(data, device.getSnmpVersionNo());
					if (status) {
						data.clear();
						data.put(snMspsTimezoneDSTNameOid + idx, "s" + name);
						if (year != null) {
							// year is non-null only while the date fields exist, and those three
							// fields are created and disposed together, so startDate and endDate
							// are then non-null too.
							data.put(snMspsTimezoneDSTDateOid + idx, "s" + year + " " + startDate + " " + endDate);
						}
						if (recurringDate != null) {
							data.put(snMspsTimezoneDSTRecurringOid + idx, "s" + recurringDate);
						}
						status = setter.setSELVEVIODeviceData(data, device.getSnmpVersionNo());
						if (status) {
							data.clear();
							data.put(snMspsTimezoneDSTRowStatusOid + idx, "i1");
							status = setter.setSELVEVIODeviceData(data, device.getSnmpVersionNo());
						}
					}

					// status is true only if all three steps succeeded; a failed step skips the
					// steps after it.
					if (status) {
						// Name, date and recurring value are written to the cache here.
						device.getDeviceHashMapDataSNMP().put(snMspsTimezoneDSTNameOid + idx, name);
						// An empty recurring value marks the row as a date entry for the loader
						// and for the table listener.
						device.getDeviceHashMapDataSNMP().put(snMspsTimezoneDSTRecurringOid + idx,
								recurringDate != null ? recurringDate : "");
						if (year != null) {
							device.getDeviceHashMapDataSNMP().put(snMspsTimezoneDSTDateOid + idx,
									year + " " + startDate + " " + endDate);
						}
						// The new item is appended at the end of the table and carries its device
						// index like the loaded rows.
						TableItem ti = new TableItem(table, SWT.NONE);
						ti.setText(new String[] { idx + "", name, "", year != null ? year : "-",
								startDate != null ? startDate : "", endDate != null ? endDate : "",
								recurringDate != null ? recurringDate : "" });
						ti.setData("IDX", idx);
					} else {
						// Destroy the partially created row
						data.clear();
						// The destroy is sent whichever step failed, even the first, and its own
						// result is ignored.
						data.put(snMspsTimezoneDSTRowStatusOid + idx, "i6");
						setter.setSELVEVIODeviceData(data, device.getSnmpVersionNo());
						MsgBox.displayBox(sh, SWT.ICON_ERROR | SWT.OK, sh.getText(), "Changes not applied");
					}
				} else {
					MsgBox.displayBox(table.getShell(), SWT.ICON_ERROR | SWT.OK,
							device.getDeviceAddress(), "Error. Wrong data format!");
				}
			}
		});

		deleteBt.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				int selectedIdx = table.getSelectionIndex();
				if (selectedIdx != -1) {
					TableItem ti = table.getItem(selectedIdx);
					if (ti != null) {
						// The device index from the item data, not the table position, builds the
						// OIDs below.
						int idx = (int) ti.getData("IDX");

						String oid = snMspsTimezoneDSTRowStatusOid + idx;

						DeviceGetSetDataSNMP setter = new DeviceGetSetDataSNMP(device);
						HashMap<String, String> data = new HashMap<String, String>();
						data.put(oid, "i6");
						boolean status = setter.setSELVEVIODeviceData(data,
								device.getSnmpVersionNo());
						if (status) {
							// Every cached column of the row is dropped, including one this dialog
							// never reads, so the cache holds nothing left of the destroyed row.
							device.getDeviceHashMapDataSNMP().remove(snMspsTimezoneDSTNameOid + idx);
							device.getDeviceHashMapDataSNMP().remove(snMspsTimezoneDSTDateOid + idx);
							device.getDeviceHashMapDataSNMP().remove(snMspsTimezoneDSTRecurringOid + idx);
							device.getDeviceHashMapDataSNMP().remove(snMspsTimezoneDSTRowStatusOid + idx);
							device.getDeviceHashMapDataSNMP()
									.remove(".1.3.6.1.4.1.4329.20.1.1.1.1.54.1.2.1.3." + idx);
							// The item is removed by its table position, which is still the
							// selected index at this point.
							table.remove(selectedIdx);
						} else {
							MsgBox.displayBox(table.getShell(), SWT.ICON_ERROR | SWT.OK,
									device.getDeviceAddress(), "Error. Changes not applied");
						}
					}
				}
			}
		});
	}

	/**
	 * Shared date editors: null before the date type is first chosen and disposed once clearCmp
	 * runs, which is why every reader checks both null and isDisposed.
	 */
	private Text yearTxt = null, startDateTxt = null, endDateTxt = null;

	/**
	 * Replaces whatever the date area holds with three labelled text fields and stores them in the
	 * shared fields; the old fields are disposed first by clearCmp.
	 */
	private void createDateCmp(Composite grp) {
		clearCmp(grp);

		// Set up composite with grid layout to host the date fields
		GridLayout dateCmpLayout = new GridLayout(3, false);
		dateCmpLayout.marginWidth = 0;
		dateCmpLayout.marginTop = 0;
		dateCmpLayout.marginRight = 0;
		dateCmpLayout.marginLeft = 0;
		dateCmpLayout.marginHeight = 0;
		dateCmpLayout.marginBottom = 0;
		// The layout is set on each call because the composite's content is rebuilt from nothing.
		grp.setLayout(dateCmpLayout);

		Label l = new Label(grp, SWT.NONE);
		l.setText("Year");
		l.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false));
		l = new Label(grp, SWT.NONE);
		l.setText("Start Date (mmddhh)");
		l.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false));
		l = new Label(grp, SWT.NONE);
		l.setText("End Date (mmddhh)");
		l.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false));

		GridData gd = new GridData(GridData.BEGINNING, GridData.CENTER, false, false);
		gd.widthHint = 100;
		yearTxt = new Text(grp, SWT.BORDER);
		yearTxt.setLayoutData(gd);
		gd = new GridData(GridData.BEGINNING, GridData.CENTER, false, false);
		gd.widthHint = 100;
		startDateTxt = new Text(grp, SWT.BORDER);
		startDateTxt.setLayoutData(gd);
		gd = new GridData(GridData.BEGINNING, GridData.CENTER, false, false);
		gd.widthHint = 100;
		endDateTxt = new Text(grp, SWT.BORDER);
		endDateTxt.setLayoutData(gd);

		// layout and pack changes made
		grp.layout();
		grp.pack();
		grp.getParent().layout();
		grp.getParent().pack();
	}

	/**
	 * Recurring editors; their item order is the encoding used by Set, Create and the table
	 * listener, with week index plus one (or "Last") and the hour index as the hour.
	 */
	private Combo startWeekCb = null, startDayCb = null, startMonthCb = null, startHourCb = null, endWeekCb = null,
			endDayCb = null, endMonthCb = null, endHourCb = null;

	/**
	 * Replaces the date area with a header row and a start row and an end row of week, day, month
	 * and hour combos, stored in the shared fields.
	 */
	private void createRecurringCmp(Composite grp) {
		clearCmp(grp);

		// Set up composite with grid layout to host the recurring date fields
		GridLayout dateCmpLayout = new GridLayout(5, false);
		dateCmpLayout.marginWidth = 0;
		dateCmpLayout.marginTop = 0;
		dateCmpLayout.marginRight = 0;
		dateCmpLayout.marginLeft = 0;
		dateCmpLayout.marginHeight = 0;
		dateCmpLayout.marginBottom = 0;
		grp.setLayout(dateCmpLayout);

		Label l = new Label(grp, SWT.NONE);
		// An empty label fills the corner cell so the headers line up above the four combo
		// columns.
		l.setText("");
		l.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false));
		l = new Label(grp, SWT.NONE);
		l.setText("Week");
		l.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false));
		l = new Label(grp, SWT.NONE);
		l.setText("Day");
		l.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false));
		l = new Label(grp, SWT.NONE);
		l.setText("Month");
		l.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false));
		l = new Label(grp, SWT.NONE);
		l.setText("Hour");
		l.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false));
		l = new Label(grp, SWT.NONE);
		l.setText("Start date:");
		startWeekCb = new Combo(grp, SWT.READ_ONLY);
		// Items 0 to 4 are written as 1 to 5 and item 5 as "Last", so this order must not change.
		startWeekCb.add("First");
		startWeekCb.add("Second");
		startWeekCb.add("Third");
		startWeekCb.add("Fourth");
		startWeekCb.add("Fifth");
		startWeekCb.add("Last");
		startDayCb = new Combo(grp, SWT.READ_ONLY);
		startDayCb.add("Sunday");
		startDayCb.add("Monday");
		startDayCb.add("Tuesday");
		startDayCb.add("Wednesday");
		startDayCb.add("Thursday");
		startDayCb.add("Friday");
		startDayCb.add("Saturday");
		startMonthCb = new Combo(grp, SWT.READ_ONLY);
		startMonthCb.add("January");
		startMonthCb.add("February");
		startMonthCb.add("March");
		startMonthCb.add("April");
		startMonthCb.add("May");
		startMonthCb.add("June");
		startMonthCb.add("July");
		startMonthCb.add("August");
		startMonthCb.add("September");
		startMonthCb.add("October");
		startMonthCb.add("November");
		startMonthCb.add("December");
		startHourCb = new Combo(grp, SWT.READ_ONLY);
		// Items 0 to 23 read "00:00" to "23:00", so the selected index equals the hour that Set
		// and Create write.
		for (int i = 0; i <= 23; i++) {
			startHourCb.add((i < 10 ? "0" : "") + i + ":00");
		}

		l = new Label(grp, SWT.NONE);
		l.setText("End date:");
		endWeekCb = new Combo(grp, SWT.READ_ONLY);
		endWeekCb.add("First");
		endWeekCb.add("Second");
		endWeekCb.add("Third");
		endWeekCb.add("Fourth");
		endWeekCb.add("Fifth");
		endWeekCb.add("Last");
		endDayCb = new Combo(grp, SWT.READ_ONLY);
		endDayCb.add("Sunday");
		endDayCb.add("Monday");
		endDayCb.add("Tuesday");
		endDayCb.add("Wednesday");
		endDayCb.add("Thursday");
		endDayCb.add("Friday");
		endDayCb.add("Saturday");
		endMonthCb = new Combo(grp, SWT.READ_ONLY);
		endMonthCb.add("January");
		endMonthCb.add("February");
		endMonthCb.add("March");
		endMonthCb.add("April");
		endMonthCb.add("May");
		endMonthCb.add("June");
		endMonthCb.add("July");
		endMonthCb.add("August");
		endMonthCb.add("September");
		endMonthCb.add("October");
		endMonthCb.add("November");
		endMonthCb.add("December");
		endHourCb = new Combo(grp, SWT.READ_ONLY);
		for (int i = 0; i <= 23; i++) {
			endHourCb.add((i < 10 ? "0" : "") + i + ":00");
		}

		// layout and pack changes made
		grp.layout();
		grp.pack();
		grp.getParent().layout();
		grp.getParent().pack();
	}

	/**
	 * Disposes every child of the composite and resizes it. The shared editor fields keep pointing
	 * at the disposed widgets afterwards, which is why their readers test isDisposed.
	 */
	private void clearCmp(Composite grp) {
		// Remove all remaining elements
		// from the composite's grid area
		Control[] ctrl = grp.getChildren();
		for (Control c : ctrl) {
			c.dispose();
		}

		// layout and pack changes made
		grp.layout();
		grp.pack();
		grp.getParent().layout();
		grp.getParent().pack();
	}

	/**************************************************
	 *
	 *
	 *
	 * SNTP Client area
	 *
	 *
	 *
	 **************************************************/
	// GUI elements
	private String snMspsSntpAdminStatusOid = ".1.3.6.1.4.1.4329.20.1.1.1.1.19.1.1.0";
	/**
	 * Apply sends this check as 1 when set and 0 when not.
	 */
	private Button snMspsSntpAdminStatusBt = null;
	/**
	 * Apply writes this field's text as a string, exactly as typed.
	 */
	private String snMspsSntpTimeZoneOid = ".1.3.6.1.4.1.4329.20.1.1.1.1.19.1.9.0";
	private Text snMspsSntpTimeZoneTxt = null;

	/**************************************************
	 * Client area (Group)
	 **************************************************/
	private void grpSntpClient() {
		// Set up group with grid layout
		GridLayout grpGl = new GridLayout(3, false);
		grpGl.horizontalSpacing = 10;
		Group grp = new Group(sh, SWT.NONE);
		grp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		grp.setLayout(grpGl);
		grp.setText("SNTP Client");

		// GUI elements
		Label l = new Label(grp, SWT.NONE);
		l.setText("Enable SNTP Client");
		// Checked only when the cached value is "1"; a missing key gives "-", which leaves it
		// unchecked.
		String val = device.getDeviceHashMapDataSNMP().getOrDefault(snMspsSntpAdminStatusOid, "-");
		snMspsSntpAdminStatusBt = new Button(grp, SWT.CHECK);
		snMspsSntpAdminStatusBt.setData("OID", snMspsSntpAdminStatusOid);
		snMspsSntpAdminStatusBt.setSelection(val.equals("1"));
		snMspsSntpAdminStatusBt.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false, 2, 1));
		snMspsSntpAdminStatusBt.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Checking SNTP clears the NTP and manual checks and disables the manual time, so
				// Apply will not send a manual time.
				if (snMspsSntpAdminStatusBt.getSelection()) {
					setTimeManuallyBt.setSelection(false);
					snMspsNtpCommonSysStatusBt.setSelection(false);
					setTimeManuallyTxt.setEnabled(false);
				} else {
					setTimeManuallyBt.setSelection(!snMspsNtpCommonSysStatusBt.getSelection()
							&& !snMspsNtpCommonSysStatusBt.getSelection());
					setTimeManuallyTxt.setEnabled(setTimeManuallyBt.getSelection());
				}
			}
		});

		l = new Label(grp, SWT.NONE);
		l.setText("Time Zone (+/-)HH:MM");
		GridData gd = new GridData(GridData.BEGINNING, GridData.CENTER, false, false, 2, 1);
		gd.widthHint = 100;
		// A missing value shows "-", and Apply would send that text unchanged unless it is edited.
		val = device.getDeviceHashMapDataSNMP().getOrDefault(snMspsSntpTimeZoneOid, "-");
		snMspsSntpTimeZoneTxt = new Text(grp, SWT.BORDER);
		snMspsSntpTimeZoneTxt.setData("OID", snMspsSntpTimeZoneOid);
		snMspsSntpTimeZoneTxt.setText(val);
		snMspsSntpTimeZoneTxt.setLayoutData(gd);

		gd = new GridData(SWT.FILL, GridData.BEGINNING, true, false, 3, 1);
		gd.heightHint = 100;
		Table table = new Table(grp, SWT.SINGLE | SWT.BORDER | SWT.FULL_SELECTION);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		table.setLayoutData(gd);
		String[] columns = new String[] { "SNTP Server Address", "SNTP Server Port", "Primary" };
		for (String column : columns) {
			TableColumn tc = new TableColumn(table, SWT.NONE);
			tc.setText(column);
		}

		String snMspsSntpUnicastServerPortOid = ".1.3.6.1.4.1.4329.20.1.1.1.1.19.1.16.1.4.";
		String snMspsSntpUnicastServerTypeOid = ".1.3.6.1.4.1.4329.20.1.1.1.1.19.1.16.1.5.";
		String snMspsSntpUnicastServerRowStatusOid = ".1.3.6.1.4.1.4329.20.1.1.1.1.19.1.16.1.8.";

		// SNTP rows are keyed by OID suffix strings, looked up on the port column.
		ArrayList<String> idxs = ScalanceHelper.findTableOidIndexes(device, snMspsSntpUnicastServerPortOid);
		for (String idx : idxs) {
			// Index layout: addressType.addressLength.address
			String[] idxsplit = idx.split("\\.");
			String addressType = idxsplit != null && idxsplit.length >= 1 ? idxsplit[0] : null;
			String addressLength = idxsplit != null && idxsplit.length >= 2 ? idxsplit[1] : null;

			String ipAddressVal = "-";
			if (addressType != null && addressLength != null) {
				String tmp = addressType + "." + addressLength + ".";
				// For a suffix such as "1.4" with no address part, the prefix "1.4." is longer
				// than the suffix, so "-" is shown.
				ipAddressVal = idx.length() >= tmp.length() ? idx.substring(tmp.length()) : "-";
			}

			String snMspsSntpUnicastServerTypeVal = device.getDeviceHashMapDataSNMP()
					.getOrDefault(snMspsSntpUnicastServerTypeOid + idx, "-");
			// Type "1" shows primary and "2" secondary; any other value, the "-" default included,
			// is shown as it is.
			switch (snMspsSntpUnicastServerTypeVal) {
			case "1":
				snMspsSntpUnicastServerTypeVal = "primary";
				break;
			case "2":
				snMspsSntpUnicastServerTypeVal = "secondary";
				break;
			}

			TableItem ti = new TableItem(table, SWT.NONE);
			ti.setText(0, ipAddressVal);
			ti.setText(1,
					device.getDeviceHashMapDataSNMP().getOrDefault(snMspsSntpUnicastServerPortOid + idx, "-"));
			ti.setText(2, snMspsSntpUnicastServerTypeVal);
			// The suffix string is stored on the item, so Set and Delete cast it back to String.
			ti.setData("IDX", idx);
		}

		TableColumn[] tableColumns = table.getColumns();
		for (TableColumn tc : tableColumns) {
			tc.pack();
		}

		l = new Label(grp, SWT.NONE);
		l.setText("SNTP Server Address");
		l.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false));
		l = new Label(grp, SWT.NONE);
		l.setText("SNTP Server Port");
		l.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false, 2, 1));

		gd = new GridData(GridData.BEGINNING, GridData.CENTER, false, false);
		gd.widthHint = 100;
		final Text addressTxt = new Text(grp, SWT.BORDER);
		addressTxt.setLayoutData(gd);
		gd = new GridData(GridData.BEGINNING, GridData.CENTER, false, false, 2, 1);
		gd.widthHint = 100;
		final Text portTxt = new Text(grp, SWT.BORDER);
		portTxt.setLayoutData(gd);

		// Set up composite with grid layout to host three action buttons
		GridLayout createDelCmpLayout = new GridLayout(3, false);
		createDelCmpLayout.marginWidth = 0;
		createDelCmpLayout.marginTop = 0;
		createDelCmpLayout.marginRight = 0;
		createDelCmpLayout.marginLeft = 0;
		createDelCmpLayout.marginHeight = 0;
		createDelCmpLayout.marginBottom = 0;
		Composite actionCmp = new Composite(grp, SWT.NONE);
		actionCmp.setLayoutData(new GridData(SWT.FILL, GridData.BEGINNING, true, false, 3, 1));
		actionCmp.setLayout(createDelCmpLayout);

		final Button setBt = new Button(actionCmp, SWT.PUSH);
		setBt.setText("Set");
		setBt.setLayoutData(new GridData(GridData.END, GridData.CENTER, true, false));
		setBt.setEnabled(table.getSelectionCount() == 1);
		final Button createBt = new Button(actionCmp, SWT.PUSH);
		createBt.setText("Create");
		createBt.setLayoutData(new GridData(GridData.END, GridData.CENTER, false, false));
		final Button deleteBt = new Button(actionCmp, SWT.PUSH);
		deleteBt.setText("Delete");
		deleteBt.setLayoutData(new GridData(GridData.END, GridData.CENTER, false, false));
		deleteBt.setEnabled(table.getSelectionCount() == 1);

		// add selection listener
		table.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				TableItem ti = table.getItem(table.getSelectionIndex());
				if (ti != null) {
					// The address is shown for reference only; Set changes only the port, because
					// the address is part of the row index.
					addressTxt.setText(ti.getText(0));
					portTxt.setText(ti.getText(1));
				}
				deleteBt.setEnabled(table.getSelectionCount() == 1);
				setBt.setEnabled(table.getSelectionCount() == 1);
			}
		});

		setBt.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The port must first pass the helper's positive number check before it is parsed.
				if (!ScalanceHelper.isPositiveNumber(portTxt.getText())) {
					MsgBox.displayBox(table.getShell(), SWT.ICON_ERROR | SWT.OK,
							device.getDeviceAddress(), "Error. Wrong data format!");
					return;
				}
				int intPort = 0;
				try {
					// If parseInt still fails, e.g. on a value beyond the int range, the catch
					// reports wrong data instead.
					intPort = Integer.parseInt(portTxt.getText());
					// Accepted ports are exactly 123, or 1025 through 36564 inclusive; e.g. 1024
					// and 36565 are both rejected.
					if (!(intPort == 123 || (intPort >= 1025 && intPort <= 36564))) {
						MsgBox.displayBox(table.getShell(), SWT.ICON_ERROR | SWT.OK,
								device.getDeviceAddress(), "Port number must be 123 or in between 1025 and 36564!");
						return;
					}
				} catch (Exception ex) {
					MsgBox.displayBox(table.getShell(), SWT.ICON_ERROR | SWT.OK,
							device.getDeviceAddress(), "Error. Wrong data!");
					return;
				}

				int selectedIdx = table.getSelectionIndex();
				if (selectedIdx != -1) {
					TableItem ti = table.getItem(selectedIdx);
					if (ti != null) {
						String idx = (String) ti.getData("IDX");

						DeviceGetSetDataSNMP setter = new DeviceGetSetDataSNMP(device);
						HashMap<String, String> data = new HashMap<String, String>();
						// Only the port column is written, tagged as an integer.
						data.put(snMspsSntpUnicastServerPortOid + idx, "i" + portTxt.getText());
						boolean status = setter.setSELVEVIODeviceData(data,
								device.getSnmpVersionNo());
						if (status) {
							// The port is cached directly, without the containsKey check the other
							// tables use.
							device.getDeviceHashMapDataSNMP().put(snMspsSntpUnicastServerPortOid + idx,
									portTxt.getText());
							ti.setText(1, portTxt.getText());
						} else {
							MsgBox.displayBox(table.getShell(), SWT.ICON_ERROR | SWT.OK,
									device.getDeviceAddress(), "Error. Changes not applied");
						}
					}
				}
				// The editors are cleared after any Set that passed validation, whatever the
				// outcome.
				addressTxt.setText("");
				portTxt.setText("");
			}
		});

		createBt.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Create also needs a valid IPv4 address, because the address becomes part of the
				// row index.
				if (!ApplicationLogic.getApplicationLogicInstance().isValidIPv4(addressTxt.getText())
						|| !ScalanceHelper.isPositiveNumber(portTxt.getText())) {
					MsgBox.displayBox(table.getShell(), SWT.ICON_ERROR | SWT.OK,
							device.getDeviceAddress(), "Error. Wrong data!");
					return;
				}

				int intPort = 0;
				try {
					intPort = Integer.parseInt(portTxt.getText());
					if (!(intPort == 123 || (intPort >= 1025 && intPort <= 36564))) {
						MsgBox.displayBox(table.getShell(), SWT.ICON_ERROR | SWT.OK,
								device.getDeviceAddress(), "Port number must be 123 or in between 1025 and 36564!");
						return;
					}
				} catch (Exception ex) {
					MsgBox.displayBox(table.getShell(), SWT.ICON_ERROR | SWT.OK,
							device.getDeviceAddress(), "Error. Wrong data!");
					return;
				}

				// Two rows or more block Create; the limit counts the rows in the table, not on
				// the device.
				if (!(table.getItemCount() < 2)) {
					MsgBox.displayBox(sh, SWT.ICON_INFORMATION | SWT.OK, sh.getText(),
							"Max number (2) of SNTP entries reached");
					return;
				}

				String address = addressTxt.getText();
				String port = portTxt.getText();

				// Secondary if a primary server already exists
				String type = "1";
				// Every row in the table is checked for an existing primary.
				for (TableItem item : table.getItems()) {
					// Each row's type is read from the cache by its stored index; with one row
					// cached as "1" the new server gets "2", and with no rows or only secondaries
					// it stays "1".
					String idx = (String) item.getData("IDX");
					if (device.getDeviceHashMapDataSNMP()
							.getOrDefault(snMspsSntpUnicastServerTypeOid + idx, "-").equals("1")) {
						type = "2";
						break;
					}
				}

				// Create the row (i5), fill in the values, then activate it (i1)
				DeviceGetSetDataSNMP setter = new DeviceGetSetDataSNMP(device);
				HashMap<String, String> data = new HashMap<String, String>();
				// The index follows the suffix layout parsed when the table is filled, addressType
				// 1 and addressLength 4 before the dotted address, e.g. "1.4.a.b.c.d".
				String idx = "1.4." + address;
				data.put(snMspsSntpUnicastServerRowStatusOid + idx, "i5");
				boolean status = setter.setSELVEVIODeviceData(data, device.getSnmpVersionNo());
				if (status) {
					data.clear();
					// Port and type are written together as integers once the row exists.
					data.put(snMspsSntpUnicastServerPortOid + idx, "i" + port);
					data.put(snMspsSntpUnicastServerTypeOid + idx, "i" + type);
					status = setter.setSELVEVIODeviceData(data, device.getSnmpVersionNo());
					if (status) {
						data.clear();
						data.put(snMspsSntpUnicastServerRowStatusOid + idx, "i1");
						status = setter.setSELVEVIODeviceData(data, device.getSnmpVersionNo());
					}
				}

				if (status) {
					// Port and type are put directly; the address needs no cache entry because it
					// lives in the index suffix.
					device.getDeviceHashMapDataSNMP().put(snMspsSntpUnicastServerPortOid + idx, port);
					device.getDeviceHashMapDataSNMP().put(snMspsSntpUnicastServerTypeOid + idx, type);

					TableItem ti = new TableItem(table, SWT.NONE);
					ti.setText(new String[] { address, port, type.equals("1") ? "primary" : "secondary" });
					ti.setData("IDX", idx);
				} else {
					// Destroy the partially created row
					data.clear();
					// The destroy is sent after any failed step, and its own result is ignored.
					data.put(snMspsSntpUnicastServerRowStatusOid + idx, "i6");
					setter.setSELVEVIODeviceData(data, device.getSnmpVersionNo());
					MsgBox.displayBox(sh, SWT.ICON_ERROR | SWT.OK, sh.getText(), "Changes not applied");
				}
			}
		});

		deleteBt.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				int selectedIdx = table.getSelectionIndex();
				if (selectedIdx != -1) {
					TableItem ti = table.getItem(selectedIdx);
					if (ti != null) {
						String idx = (String) ti.getData("IDX");

						String oid = snMspsSntpUnicastServerRowStatusOid + idx;

						DeviceGetSetDataSNMP setter = new DeviceGetSetDataSNMP(device);
						HashMap<String, String> data = new HashMap<String, String>();
						data.put(oid, "i6");
						boolean status = setter.setSELVEVIODeviceData(data,
								device.getSnmpVersionNo());
						if (status) {
							// All cached columns of the server row are dropped, including three
							// this dialog never reads.
							device.getDeviceHashMapDataSNMP()
									.remove(".1.3.6.1.4.1.4329.20.1.1.1.1.19.1.16.1.3." + idx);
							device.getDeviceHashMapDataSNMP()
									.remove(".1.3.6.1.4.1.4329.20.1.1.1.1.19.1.16.1.6." + idx);
							device.getDeviceHashMapDataSNMP()
									.remove(".1.3.6.1.4.1.4329.20.1.1.1.1.19.1.16.1.7." + idx);
							device.getDeviceHashMapDataSNMP()
									.remove(snMspsSntpUnicastServerPortOid + idx);
							device.getDeviceHashMapDataSNMP()
									.remove(snMspsSntpUnicastServerTypeOid + idx);
							device.getDeviceHashMapDataSNMP()
									.remove(snMspsSntpUnicastServerRowStatusOid + idx);
							table.remove(selectedIdx);
						} else {
							MsgBox.displayBox(table.getShell(), SWT.ICON_ERROR | SWT.OK,
									device.getDeviceAddress(), "Error. Changes not applied");
						}
					}
				}
				// The editors are cleared after every Delete press, even with no row selected.
				addressTxt.setText("");
				portTxt.setText("");
			}
		});
	}

	/**************************************************
	 *
	 *
	 *
	 * NTP Client area
	 *
	 *
	 *
	 **************************************************/
	// GUI elements
	private String snMspsNtpCommonSysStatusOid = ".1.3.6.1.4.1.4329.20.1.1.1.1.33.1.1.0";
	/**
	 * Apply sends this check as 1 when set and 2 when not.
	 */
	private Button snMspsNtpCommonSysStatusBt = null;
	/**
	 * Apply writes the time zone text to this OID as a string, exactly as typed.
	 */
	private String snMspsNtpCommonTimeZoneDiffTimeOid = ".1.3.6.1.4.1.4329.20.1.1.1.1.33.1.2.0";
	private Text snMspsNtpCommonTimeZoneDiffTimeTxt = null;

	/**************************************************
	 * Client area (Group)
	 **************************************************/
	private void grpNtpClient() {
		// Set up group with grid layout
		GridLayout grpGl = new GridLayout(3, false);
		grpGl.horizontalSpacing = 10;
		Group grp = new Group(sh, SWT.NONE);
		grp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		grp.setLayout(grpGl);
		grp.setText("NTP Client");

		// GUI elements
		Label l = new Label(grp, SWT.NONE);
		l.setText("Enable NTP Client");
		String val = device.getDeviceHashMapDataSNMP().getOrDefault(snMspsNtpCommonSysStatusOid, "-");
		snMspsNtpCommonSysStatusBt = new Button(grp, SWT.CHECK);
		snMspsNtpCommonSysStatusBt.setData("OID", snMspsNtpCommonSysStatusOid);
		// Checked only when the cached value is "1"; a missing key gives "-", which leaves it
		// unchecked.
		snMspsNtpCommonSysStatusBt.setSelection(val.equals("1"));
		snMspsNtpCommonSysStatusBt.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false, 2, 1));
		snMspsNtpCommonSysStatusBt.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Checking NTP clears the SNTP and manual checks and disables the manual time, so
				// Apply will not send it.
				if (snMspsNtpCommonSysStatusBt.getSelection()) {
					setTimeManuallyBt.setSelection(false);
					snMspsSntpAdminStatusBt.setSelection(false);
					setTimeManuallyTxt.setEnabled(false);
				} else {
					setTimeManuallyBt.setSelection(!snMspsNtpCommonSysStatusBt.getSelection()
							&& !snMspsNtpCommonSysStatusBt.getSelection());
					setTimeManuallyTxt.setEnabled(setTimeManuallyBt.getSelection());
				}
			}
		});

		l = new Label(grp, SWT.NONE);
		l.setText("Time Zone (+/-HH:MM)");
		GridData gd = new GridData(GridData.BEGINNING, GridData.CENTER, false, false, 2, 1);
		gd.widthHint = 100;
		val = device.getDeviceHashMapDataSNMP().getOrDefault(snMspsNtpCommonTimeZoneDiffTimeOid, "-");
		snMspsNtpCommonTimeZoneDiffTimeTxt = new Text(grp, SWT.BORDER);
		snMspsNtpCommonTimeZoneDiffTimeTxt.setData("OID", snMspsNtpCommonTimeZoneDiffTimeOid);
		snMspsNtpCommonTimeZoneDiffTimeTxt.setText(val);
		snMspsNtpCommonTimeZoneDiffTimeTxt.setLayoutData(gd);

		gd = new GridData(SWT.FILL, GridData.BEGINNING, true, false, 3, 1);
		gd.heightHint = 100;
		Table table = new Table(grp, SWT.SINGLE | SWT.BORDER | SWT.FULL_SELECTION);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		table.setLayoutData(gd);
		String[] columns = new String[] { "NTP Server Address", "NTP Server Port", "Poll Interval" };
		for (String column : columns) {
			TableColumn tc = new TableColumn(table, SWT.NONE);
			tc.setText(column);
		}

		String snMspsNtpClientPeerPeerAddrTypeOid = ".1.3.6.1.4.1.4329.20.1.1.1.1.33.2.1.1.2.";
		String snMspsNtpClientPeerPeerInetAddressOid = ".1.3.6.1.4.1.4329.20.1.1.1.1.33.2.1.1.3.";
		String snMspsNtpClientPeerPeerPortOid = ".1.3.6.1.4.1.4329.20.1.1.1.1.33.2.1.1.4.";
		String snMspsNtpClientPeerHostPollOid = ".1.3.6.1.4.1.4329.20.1.1.1.1.33.2.1.1.8.";
		String snMspsNtpClientPeerSecureKeyIDOid = ".1.3.6.1.4.1.4329.20.1.1.1.1.33.2.1.1.24.";
		String snMspsNtpClientPeerSecureAlgorithmOid = ".1.3.6.1.4.1.4329.20.1.1.1.1.33.2.1.1.25.";
		String snMspsNtpClientPeerSecureKeyOid = ".1.3.6.1.4.1.4329.20.1.1.1.1.33.2.1.1.29.";
		String snMspsNtpClientPeerEntryStatusOid = ".1.3.6.1.4.1.4329.20.1.1.1.1.33.2.1.1.11.";

		// NTP peers use integer indexes, looked up on the address type column.
		ArrayList<Integer> idxs = ScalanceHelper.findTableIntIndexes(device, snMspsNtpClientPeerPeerAddrTypeOid);
		for (int idx : idxs) {
			String snMspsNtpClientPeerSecureAlgorithmVal = device.getDeviceHashMapDataSNMP()
					.getOrDefault(snMspsNtpClientPeerSecureAlgorithmOid + idx, "-");
			switch (snMspsNtpClientPeerSecureAlgorithmVal) {
			case "1":
				snMspsNtpClientPeerSecureAlgorithmVal = "des";
				break;
			case "2":
				snMspsNtpClientPeerSecureAlgorithmVal = "md5";
				break;
			case "3":
				snMspsNtpClientPeerSecureAlgorithmVal = "sha1";
				break;
			}

			TableItem ti = new TableItem(table, SWT.NONE);
			// The address is first decoded as a hex string with ":" separators, the form Set and
			// Create write; if that throws, the octet string decoder is tried on the same cached
			// value.
			try {
				ti.setText(0, ScalanceHelper.convertHexToIPv4(device.getDeviceHashMapDataSNMP()
						.getOrDefault(snMspsNtpClientPeerPeerInetAddressOid + idx, "-"), ":"));
			} catch (Exception ex) {
				ti.setText(0, ScalanceHelper.convertInetAddressOctetStringToIPv4(device.getDeviceHashMapDataSNMP()
						.getOrDefault(snMspsNtpClientPeerPeerInetAddressOid + idx, "-")));
			}
			ti.setText(1,
					device.getDeviceHashMapDataSNMP().getOrDefault(snMspsNtpClientPeerPeerPortOid + idx, "-"));
			ti.setText(2,
					device.getDeviceHashMapDataSNMP().getOrDefault(snMspsNtpClientPeerHostPollOid + idx, "-"));
			// The integer index is stored on the item, so Set and Delete unbox it back to int.
			ti.setData("IDX", idx);
		}

		TableColumn[] tableColumns = table.getColumns();
		for (TableColumn tc : tableColumns) {
			tc.pack();
		}

		l = new Label(grp, SWT.NONE);
		l.setText("NTP Server Address");
		l.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false));
		l = new Label(grp, SWT.NONE);
		l.setText("NTP Server Port");
		l.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false));
		l = new Label(grp, SWT.NONE);
		l.setText("Poll Interval");
		l.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false));

		gd = new GridData(GridData.BEGINNING, GridData.CENTER, false, false);
		gd.widthHint = 100;
		final Text addressTxt = new Text(grp, SWT.BORDER);
		addressTxt.setLayoutData(gd);
		gd = new GridData(GridData.BEGINNING, GridData.CENTER, false, false);
		gd.widthHint = 100;
		final Text portTxt = new Text(grp, SWT.BORDER);
		portTxt.setLayoutData(gd);
		gd = new GridData(GridData.BEGINNING, GridData.CENTER, false, false);
		gd.widthHint = 100;
		final Text pollIntTxt = new Text(grp, SWT.BORDER);
		pollIntTxt.setLayoutData(gd);

		// Set up composite with grid layout to host three action buttons
		GridLayout createDelCmpLayout = new GridLayout(3, false);
		createDelCmpLayout.marginWidth = 0;
		createDelCmpLayout.marginTop = 0;
		createDelCmpLayout.marginRight = 0;
		createDelCmpLayout.marginLeft = 0;
		createDelCmpLayout.marginHeight = 0;
		createDelCmpLayout.marginBottom = 0;
		Composite actionCmp = new Composite(grp, SWT.NONE);
		actionCmp.setLayoutData(new GridData(SWT.FILL, GridData.BEGINNING, true, false, 3, 1));
		actionCmp.setLayout(createDelCmpLayout);

		final Button setBt = new Button(actionCmp, SWT.PUSH);
		setBt.setText("Set");
		setBt.setLayoutData(new GridData(GridData.END, GridData.CENTER, true, false));
		setBt.setEnabled(table.getSelectionCount() == 1);
		final Button createBt = new Button(actionCmp, SWT.PUSH);
		createBt.setText("Create");
		createBt.setLayoutData(new GridData(GridData.END, GridData.CENTER, false, false));
		final Button deleteBt = new Button(actionCmp, SWT.PUSH);
		deleteBt.setText("Delete");
		deleteBt.setLayoutData(new GridData(GridData.END, GridData.CENTER, false, false));
		deleteBt.setEnabled(table.getSelectionCount() == 1);

		// add selection listener
		table.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Copies the row into the three editors so Set can change them.
				TableItem ti = table.getItem(table.getSelectionIndex());
				if (ti != null) {
					addressTxt.setText(ti.getText(0));
					portTxt.setText(ti.getText(1));
					pollIntTxt.setText(ti.getText(2));
				}
				deleteBt.setEnabled(table.getSelectionCount() == 1);
				setBt.setEnabled(table.getSelectionCount() == 1);
			}
		});

		setBt.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Set checks address, port and poll interval before any parsing; the address must
				// be valid IPv4 because it is converted to hex below.
				if (!ApplicationLogic.getApplicationLogicInstance().isValidIPv4(addressTxt.getText())
						|| !ScalanceHelper.isPositiveNumber(portTxt.getText())
						|| !ScalanceHelper.isPositiveNumber(pollIntTxt.getText())) {
					MsgBox.displayBox(table.getShell(), SWT.ICON_ERROR | SWT.OK,
							device.getDeviceAddress(), "Error. Wrong data format!");
					return;
				}
				int intPort = 0;
				try {
					intPort = Integer.parseInt(portTxt.getText());
					if (!(intPort == 123 || (intPort >= 1025 && intPort <= 36564))) {
						MsgBox.displayBox(table.getShell(), SWT.ICON_ERROR | SWT.OK,
								device.getDeviceAddress(), "Port number must be 123 or in between 1025 and 36564!");
						return;
					}
					// The poll interval must lie in 64 through 1024 inclusive; e.g. 63 and 1025
					// are rejected.
					int intPollInt = Integer.parseInt(pollIntTxt.getText());
					if (intPollInt < 64 || intPollInt > 1024) {
						MsgBox.displayBox(table.getShell(), SWT.ICON_ERROR | SWT.OK,
								device.getDeviceAddress(), "Poll interval must be in between 64 and 1024!");
						return;
					}
				} catch (Exception ex) {
					MsgBox.displayBox(table.getShell(), SWT.ICON_ERROR | SWT.OK,
							device.getDeviceAddress(), "Error. Wrong data!");
					return;
				}

				int selectedIdx = table.getSelectionIndex();
				if (selectedIdx != -1) {
					TableItem ti = table.getItem(selectedIdx);
					if (ti != null) {
						int idx = (int) ti.getData("IDX");

						DeviceGetSetDataSNMP setter = new DeviceGetSetDataSNMP(device);
						HashMap<String, String> data = new HashMap<String, String>();
						// The address goes out as a hex string with the "h" tag, from the helper's
						// IPv4 conversion with ":" separators; port and poll interval go as
						// integers.
						data.put(snMspsNtpClientPeerPeerInetAddressOid + idx,
								"h" + ScalanceHelper.convertIPv4ToHex(addressTxt.getText(), ":"));
						data.put(snMspsNtpClientPeerPeerPortOid + idx, "i" + portTxt.getText());
						data.put(snMspsNtpClientPeerHostPollOid + idx, "i" + pollIntTxt.getText());
						boolean status = setter.setSELVEVIODeviceData(data,
								device.getSnmpVersionNo());
						if (status) {
							// Present keys are updated with the tag removed, so the cached address
							// becomes the hex form that the loader decodes first.
							Iterator<String> oids = data.keySet().iterator();
							while (oids.hasNext()) {
								String oid = oids.next();
								if (device.getDeviceHashMapDataSNMP().containsKey(oid)) {
									device.getDeviceHashMapDataSNMP().put(oid, data.get(oid).substring(1));
								}
							}
							// The table shows the dotted address as typed, not the hex form that
							// was sent.
							ti.setText(0, addressTxt.getText());
							ti.setText(1, portTxt.getText());
							ti.setText(2, pollIntTxt.getText());
						} else {
							MsgBox.displayBox(table.getShell(), SWT.ICON_ERROR | SWT.OK,
									device.getDeviceAddress(), "Error. Changes not applied");
						}
					}
				}
				addressTxt.setText("");
				portTxt.setText("");
				pollIntTxt.setText("");
			}
		});

		createBt.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (!ApplicationLogic.getApplicationLogicInstance().isValidIPv4(addressTxt.getText())
						|| !ScalanceHelper.isPositiveNumber(portTxt.getText())
						|| !ScalanceHelper.isPositiveNumber(pollIntTxt.getText())) {
					MsgBox.displayBox(table.getShell(), SWT.ICON_ERROR | SWT.OK,
							device.getDeviceAddress(), "Error. Wrong data format!");
					return;
				}

				int intPort = 0;
				try {
					intPort = Integer.parseInt(portTxt.getText());
					if (!(intPort == 123 || (intPort >= 1025 && intPort <= 36564))) {
						MsgBox.displayBox(table.getShell(), SWT.ICON_ERROR | SWT.OK,
								device.getDeviceAddress(), "Port number must be 123 or in between 1025 and 36564!");
						return;
					}
					int intPollInt = Integer.parseInt(pollIntTxt.getText());
					if (intPollInt < 64 || intPollInt > 1024) {
						MsgBox.displayBox(table.getShell(), SWT.ICON_ERROR | SWT.OK,
								device.getDeviceAddress(), "Poll interval must be in between 64 and 1024!");
						return;
					}
				} catch (Exception ex) {
					MsgBox.displayBox(table.getShell(), SWT.ICON_ERROR | SWT.OK,
							device.getDeviceAddress(), "Error. Wrong data!");
					return;
				}

				// Three rows or more block Create; the limit counts the rows in the table.
				if (!(table.getItemCount() < 3)) {
					MsgBox.displayBox(sh, SWT.ICON_INFORMATION | SWT.OK, sh.getText(),
							"Max number (3) of NTP entries reached");
					return;
				}

				// The new peer takes the helper's first free index on the address type column, the
				// same column used to list the rows.
				int idx = ScalanceHelper.findTableFirstFreeIndex(device, snMspsNtpClientPeerPeerAddrTypeOid);

				// Create the row (i5), fill in the values, then activate it (i1)
				DeviceGetSetDataSNMP setter = new DeviceGetSetDataSNMP(device);
				HashMap<String, String> data = new HashMap<String, String>();
				data.put(snMspsNtpClientPeerEntryStatusOid + idx, "i5");
				boolean status = setter.setSELVEVIODeviceData(data, device.getSnmpVersionNo());
				if (status) {
					data.clear();
					data.put(snMspsNtpClientPeerPeerInetAddressOid + idx,
							"h" + ScalanceHelper.convertIPv4ToHex(addressTxt.getText(), ":"));
					data.put(snMspsNtpClientPeerPeerPortOid + idx, "i" + portTxt.getText());
					data.put(snMspsNtpClientPeerHostPollOid + idx, "i" + pollIntTxt.getText());
					status = setter.setSELVEVIODeviceData(data, device.getSnmpVersionNo());
					if (status) {
						data.clear();
						data.put(snMspsNtpClientPeerEntryStatusOid + idx, "i1");
						status = setter.setSELVEVIODeviceData(data, device.getSnmpVersionNo());
					}
				}

				if (status) {
					Iterator<String> oids = data.keySet().iterator();
					while (oids.hasNext()) {
						String oid = oids.next();
						if (device.getDeviceHashMapDataSNMP().containsKey(oid)) {
							device.getDeviceHashMapDataSNMP().put(oid, data.get(oid).substring(1));
						}
					}

					// The address type column lists the rows and gives the next free index.
					device.getDeviceHashMapDataSNMP().put(snMspsNtpClientPeerPeerAddrTypeOid + idx, "1");
					// The new item is appended at the end and shows the typed values.
					TableItem ti = new TableItem(table, SWT.NONE);
					ti.setText(0, addressTxt.getText());
					ti.setText(1, portTxt.getText());
					ti.setText(2, pollIntTxt.getText());
					ti.setData("IDX", idx);
				} else {
					// Destroy the partially created row
					data.clear();
					// The destroy is sent after any failed step, and its own result is ignored.
					data.put(snMspsNtpClientPeerEntryStatusOid + idx, "i6");
					setter.setSELVEVIODeviceData(data, device.getSnmpVersionNo());
					MsgBox.displayBox(sh, SWT.ICON_ERROR | SWT.OK, sh.getText(), "Changes not applied");
				}
			}
		});

		deleteBt.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				int selectedIdx = table.getSelectionIndex();
				if (selectedIdx != -1) {
					TableItem ti = table.getItem(selectedIdx);
					if (ti != null) {
						// The device index from the item data, not the table position, builds the
						// OIDs below.
						int idx = (int) ti.getData("IDX");

						String oid = snMspsNtpClientPeerEntryStatusOid + idx;
						DeviceGetSetDataSNMP setter = new DeviceGetSetDataSNMP(device);
						HashMap<String, String> data = new HashMap<String, String>();
						data.put(oid, "i6");
						boolean status = setter.setSELVEVIODeviceData(data,
								device.getSnmpVersionNo());
						if (status) {
							// Every cached column of the peer is dropped, the address type key
							// included, which is the column the index lookup is given.
							device.getDeviceHashMapDataSNMP().remove(snMspsNtpClientPeerPeerAddrTypeOid + idx);
							device.getDeviceHashMapDataSNMP().remove(snMspsNtpClientPeerPeerInetAddressOid + idx);
							device.getDeviceHashMapDataSNMP().remove(snMspsNtpClientPeerPeerPortOid + idx);
							device.getDeviceHashMapDataSNMP().remove(snMspsNtpClientPeerHostPollOid + idx);
							device.getDeviceHashMapDataSNMP().remove(snMspsNtpClientPeerSecureKeyIDOid + idx);
							device.getDeviceHashMapDataSNMP().remove(snMspsNtpClientPeerSecureAlgorithmOid + idx);
							device.getDeviceHashMapDataSNMP().remove(snMspsNtpClientPeerSecureKeyOid + idx);
							device.getDeviceHashMapDataSNMP().remove(snMspsNtpClientPeerEntryStatusOid + idx);
							device.getDeviceHashMapDataSNMP()
									.remove(".1.3.6.1.4.1.4329.20.1.1.1.1.33.2.1.1.5." + idx);
							device.getDeviceHashMapDataSNMP()
									.remove(".1.3.6.1.4.1.4329.20.1.1.1.1.33.2.1.1.6." + idx);
							device.getDeviceHashMapDataSNMP()
									.remove(".1.3.6.1.4.1.4329.20.1.1.1.1.33.2.1.1.7." + idx);
							device.getDeviceHashMapDataSNMP()
									.remove(".1.3.6.1.4.1.4329.20.1.1.1.1.33.2.1.1.9." + idx);
							device.getDeviceHashMapDataSNMP()
									.remove(".1.3.6.1.4.1.4329.20.1.1.1.1.33.2.1.1.10." + idx);
							// The item is removed by its table position, still the selected index
							// at this point.
							table.remove(selectedIdx);
						} else {
							MsgBox.displayBox(table.getShell(), SWT.ICON_ERROR | SWT.OK,
									device.getDeviceAddress(), "Error. Changes not applied");
						}
					}
				}
			}
		});
	}

}
