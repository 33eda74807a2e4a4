/*
 * Edits the list of IP ranges, each an alias with a first and a last IPv4 address, held by one
 * RmaIpRangeScanTask, in a modal window with its own event loop. The constructor picks the task
 * and records whether it is already scheduled. The window loads the task's ranges into a table,
 * and readRanges copies the table back into the task before a scan, before scheduling and on
 * Close. A scan runs scanRanges on a worker thread and shows the count of added devices on the
 * display thread. Scheduling hands the task to ScheduledTaskEditor and then, once it has a start
 * time, to the local or the server scheduler.
 */
package com.selvevio.tools.rmaExchanger;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.client_server.client.ClientCommands;
import com.selvevio.gui.DevicesGuiTree;
import com.selvevio.gui.MsgBox;
import com.selvevio.log.NmpLogManager;
import com.selvevio.tools.scheduler.RmaIpRangeScanTask;
import com.selvevio.tools.scheduler.ScheduledTaskEditor;
import com.selvevio.tools.scheduler.Scheduler;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * Window for the IP ranges in which replacement (RMA) devices are looked for: each range has an
 * alias naming its group in the "RMA List". The ranges can be scanned now or by a scheduled task.
 */
public class RmaIpRangeScanner {

	private final ApplicationLogic al = ApplicationLogic.getApplicationLogicInstance();
	/**
	 * Shared by the window, the scan thread and schedule(); each readRanges call replaces its
	 * ranges.
	 */
	private RmaIpRangeScanTask task;
	/**
	 * True when the task came from the caller or from the local scheduler; schedule() sets it
	 * after a first successful add, so a later Schedule press saves the list instead of adding the
	 * task twice.
	 */
	private boolean taskScheduled;
	private Shell shell;
	private Table table;

	/** task: the scan task to edit; null takes the scheduler's, or a new one. */
	public RmaIpRangeScanner(RmaIpRangeScanTask task) {
		// In client mode the local scheduler is not asked, so a null argument gives a new,
		// unscheduled task.
		if (task == null && !al.nmpClientMode) {
			task = Scheduler.getScheduler().getRmaIpRangeScanTask();
		}
		this.taskScheduled = task != null;
		this.task = task != null ? task : new RmaIpRangeScanTask();
	}

	/** rangesOnly: only the ranges are edited (for a task being scheduled elsewhere). */
	public void openRmaIpRangeScannerWindow(Shell parentShell, boolean rangesOnly) {
		shell = new Shell(parentShell, SWT.DIALOG_TRIM | SWT.RESIZE | SWT.APPLICATION_MODAL);
		shell.setText(al.bundle.getString("info.txt1172"));
		shell.setImage(parentShell.getImage());
		// Four columns: the table, Remove and the result label span all four; the three fields
		// plus Add fill one row; Scan now, Schedule and a two-column Close fill the last row, or
		// Close spans four when rangesOnly leaves the other two out.
		shell.setLayout(new GridLayout(4, false));

		table = new Table(shell, SWT.BORDER | SWT.SINGLE | SWT.FULL_SELECTION);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1);
		gd.heightHint = 160;
		table.setLayoutData(gd);
		for (String title : new String[] { "Alias", "From", "To" }) {
			TableColumn column = new TableColumn(table, SWT.NONE);
			column.setText(title);
			column.setWidth(130);
		}
		for (String[] range : task.getIpScanRanges()) {
			new TableItem(table, SWT.NONE).setText(range);
		}

		final Text txtAlias = new Text(shell, SWT.BORDER);
		txtAlias.setMessage("Alias");
		final Text txtFrom = new Text(shell, SWT.BORDER);
		txtFrom.setMessage("From IP");
		final Text txtTo = new Text(shell, SWT.BORDER);
		txtTo.setMessage("To IP");
		Button btAdd = new Button(shell, SWT.PUSH);
		btAdd.setText("Add");
		btAdd.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				String alias = txtAlias.getText().trim(), from = txtFrom.getText().trim(), to = txtTo.getText().trim();
				// Rejects an empty alias, an address that is not IPv4, and a range whose first
				// address has a larger ipToLong value than its last; equal addresses pass as a
				// one-address range.
				if (alias.isEmpty() || !al.isValidIPv4(from) || !al.isValidIPv4(to) || al.ipToLong(from) > al.ipToLong(to)) {
					MsgBox.displayBox(shell, SWT.ICON_ERROR, shell.getText(), al.bundle.getString("wrongInputMessage"));
					return;
				}
				new TableItem(table, SWT.NONE).setText(new String[] { alias, from, to });
				txtAlias.setText("");
				txtFrom.setText("");
				txtTo.setText("");
			}
		});
		Button btRemove = new Button(shell, SWT.PUSH);
		btRemove.setText("Remove");
		btRemove.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 4, 1));
		btRemove.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// With single selection this is the one selected row, or -1 when no row is
				// selected, and then nothing is removed.
				if (table.getSelectionIndex() >= 0) {
					table.remove(table.getSelectionIndex());
				}
			}
		});

		final Label lblResult = new Label(shell, SWT.NONE);
		lblResult.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 4, 1));

		if (!rangesOnly) {
			final Button btScan = new Button(shell, SWT.PUSH);
			btScan.setText("Scan now");
			// in client mode the RMA list lives on the NMP Server: only its scheduled task scans
			btScan.setEnabled(!al.nmpClientMode);
			btScan.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					// The scan uses the rows as shown, including ones not yet stored by Close; the
					// button stays disabled until the result arrives, so two scans from this
					// window never overlap.
					task.setIpScanRanges(readRanges());
					btScan.setEnabled(false);
					lblResult.setText("Scanning...");
					// scanRanges waits for every probe to finish, so it runs off the display
					// thread to keep the window responding.
					new Thread(new Runnable() {
						public void run() {
							final int added = task.scanRanges();
							if (!shell.isDisposed()) {
								// Widgets may be touched only on the display thread; the second
								// isDisposed check covers the window closing while the runnable
								// was queued, and the devices tree is refreshed either way.
								shell.getDisplay().asyncExec(new Runnable() {
									public void run() {
										if (!shell.isDisposed()) {
											lblResult.setText(added + " devices added to the RMA List");
											btScan.setEnabled(true);
										}
										DevicesGuiTree.getDevicesTreeInstance().refreshTree(null);
									}
								});
							}
						}
					}, "RMA IP range scan").start();
				}
			});
			Button btSchedule = new Button(shell, SWT.PUSH);
			btSchedule.setText("Schedule");
			btSchedule.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					task.setIpScanRanges(readRanges());
					schedule();
				}
			});
		}
		Button btClose = new Button(shell, SWT.PUSH);
		btClose.setText(al.bundle.getString("global.buttonClose"));
		btClose.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false, rangesOnly ? 4 : 2, 1));
		btClose.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Closing writes the edited rows into the task, which is how a rangesOnly caller
				// gets them back.
				task.setIpScanRanges(readRanges());
				shell.close();
			}
		});
		shell.pack();
		shell.open();
		while (!shell.isDisposed()) {
			if (!shell.getDisplay().readAndDispatch()) {
				shell.getDisplay().sleep();
			}
		}
	}

	/**
	 * Builds fresh {alias, from, to} arrays from the rows in table order; an empty table gives an
	 * empty list.
	 */
	private ArrayList<String[]> readRanges() {
		ArrayList<String[]> ranges = new ArrayList<String[]>();
		for (TableItem item : table.getItems()) {
			ranges.add(new String[] { item.getText(0), item.getText(1), item.getText(2) });
		}
		return ranges;
	}

	private void schedule() {
		new ScheduledTaskEditor(shell, task, taskScheduled);
		if (taskScheduled || task.getStartTime() == null) {
			// an edited task was rescheduled by the editor; without a start time nothing is scheduled
			if (taskScheduled && !al.nmpClientMode) {
				Scheduler.getScheduler().saveScheduledTaskList();
			}
			return;
		}
		try {
			if (al.nmpClientMode) {
				ClientCommands.getClientCommands().getServerScheduler().addNewScheduledTask(task);
			} else {
				Scheduler.getScheduler().addTask(task);
			}
			// Set only after the add succeeded; after a connection failure the flag stays false,
			// so pressing Schedule again retries the add.
			taskScheduled = true;
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
			MsgBox.displayBox(shell, SWT.ICON_WARNING, "NMP Client", "NMP Client-Server connection error.\nRestart NMP Client and check NMP Server status.");
		}
	}
}
