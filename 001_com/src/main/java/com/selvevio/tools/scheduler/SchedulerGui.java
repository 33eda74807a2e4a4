/*
 * Opens a resizable, non-modal window with one table row for each task of the scheduler, and
 * buttons that act on the task in the selected row. Each row keeps its task object as item data.
 * Every button press rebuilds the table from Scheduler.getTaskList, which is all that Refresh
 * does, so the shown states are as fresh as the last press. The constructor returns once the
 * window is open, because it runs no event loop of its own.
 */
package com.selvevio.tools.scheduler;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.tools.deviceStatusGenerator.SwitchDataGenerator;

import java.text.SimpleDateFormat;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * Window listing the scheduler's tasks with their start time, period and state: a task can be
 * edited, run now, cancelled or removed.
 */
public class SchedulerGui {

	private final Shell shell;
	private final Table table;

	public SchedulerGui(Shell parentShell) {
		ApplicationLogic al = ApplicationLogic.getApplicationLogicInstance();
		shell = new Shell(parentShell, SWT.SHELL_TRIM);
		shell.setText(al.bundle.getString("info.txt734"));
		shell.setImage(parentShell.getImage());
		// Six columns: the table spans them all, and the five action buttons plus Close fill the
		// row beneath it.
		shell.setLayout(new GridLayout(6, false));

		table = new Table(shell, SWT.BORDER | SWT.SINGLE | SWT.FULL_SELECTION);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true, 6, 1);
		gd.heightHint = 260;
		table.setLayoutData(gd);
		for (String title : new String[] { "Name", "Type", "Start time", "Period", "Status" }) {
			TableColumn column = new TableColumn(table, SWT.NONE);
			column.setText(title);
			column.setWidth(140);
		}

		addButton("Edit", new TaskAction() {
			public void run(ScheduledTask task) {
				new ScheduledTaskEditor(shell, task, true);
			}
		});
		addButton("Start now", new TaskAction() {
			public void run(ScheduledTask task) {
				// Only the id is passed to the thread, and the scheduler starts the task it finds
				// under that id.
				final long id = task.getTaskId();
				// tasks may run long (firmware updates): not on the display thread
				new Thread(new Runnable() {
					public void run() {
						Scheduler.getScheduler().startTaskNow(id);
					}
				}, "Scheduled task " + id).start();
			}
		});
		addButton("Cancel", new TaskAction() {
			public void run(ScheduledTask task) {
				Scheduler.getScheduler().cancelTask(task);
			}
		});
		addButton("Remove", new TaskAction() {
			public void run(ScheduledTask task) {
				Scheduler.getScheduler().removeTask(task.getTaskId());
			}
		});
		addButton("Refresh", null);
		Button btClose = new Button(shell, SWT.PUSH);
		btClose.setText(al.bundle.getString("global.buttonClose"));
		// Grabbing the spare width pushes Close to the right end of the row.
		btClose.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false));
		btClose.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				shell.close();
			}
		});
		fillTable();
		shell.pack();
		shell.open();
	}

	/**
	 * The work of one button, given the task of the selected row.
	 */
	private interface TaskAction {
		void run(ScheduledTask task);
	}

	/** A button running action on the selected task (none: only refreshes), then refreshing the list. */
	private void addButton(String text, final TaskAction action) {
		Button button = new Button(shell, SWT.PUSH);
		button.setText(text);
		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				TableItem[] selection = table.getSelection();
				// With no row selected, or for Refresh, only the table is rebuilt.
				if (action != null && selection.length > 0) {
					action.run((ScheduledTask) selection[0].getData());
				}
				fillTable();
			}
		});
	}

	private void fillTable() {
		if (table.isDisposed()) {
			return;
		}
		// Rows are rebuilt from scratch, so the selection is lost after each press.
		table.removeAll();
		// Pattern year.month.day - hour:minute on a 24-hour clock.
		SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd - HH:mm");
		for (ScheduledTask task : Scheduler.getScheduler().getTaskList()) {
			TableItem item = new TableItem(table, SWT.NONE);
			item.setData(task);
			// The period text divides the period by a day in milliseconds, so a 36-hour period
			// shows as "1 day(s)"; a task that is not periodical shows "-".
			item.setText(new String[] { task.getName() != null ? task.getName() : "", getTypeText(task),
					task.getStartTime() != null ? format.format(task.getStartTime().getTime()) : "",
					task.isPeriodical() ? task.getPeriodText() : "-", getStatusText(task.getStatus()) });
		}
	}

	/**
	 * Classes are tested in this order; a task of any other class is shown by its simple class
	 * name.
	 */
	static String getTypeText(ScheduledTask task) {
		if (task instanceof FirmwareUpdateTask) {
			return "Firmware update";
		} else if (task instanceof ConfigurationBackupTask) {
			return "Configuration backup";
		} else if (task instanceof RmaIpRangeScanTask) {
			return "RMA IP range scan";
		} else if (task instanceof SwitchDataGenerator) {
			return "Switch data report";
		}
		return task.getClass().getSimpleName();
	}

	static String getStatusText(int status) {
		switch (status) {
		case ScheduledTask.TASK_STATUS_WAITING:
			return "Waiting";
		case ScheduledTask.TASK_STATUS_RUNNING:
			return "Running";
		case ScheduledTask.TASK_STATUS_FINISHED:
			return "Finished";
		case ScheduledTask.TASK_STATUS_CANCELED:
			return "Canceled";
		// TASK_STATUS_NOT_STARTED and any unknown value both read as "Not started".
		default:
			return "Not started";
		}
	}
}
