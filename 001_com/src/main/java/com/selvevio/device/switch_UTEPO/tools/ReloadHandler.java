/*
 * Shows an SWT window that lists the given devices by address and, on Reload, sends a reload
 * command to each device on a pool of five worker threads, writing each outcome into that device's
 * row. openToolWindow builds the table and buttons, then blocks in the event loop until the window
 * is disposed. Each worker calls processDevice, which either does an SNMP set itself or, in client
 * mode, asks the remote switch bean, and then reports back to the table through syncExec. The UI
 * thread and the workers share the inProgress and stop flags, the completion counter and the
 * current executor, and the last task of a run restores the buttons.
 */
package com.selvevio.device.switch_UTEPO.tools;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.client_server.beans.SwitchUtepo;
import com.selvevio.client_server.client.ClientCommands;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceOperationLogic.DeviceGetSetDataSNMP;
import com.selvevio.gui.GuiApplicationMain;
import com.selvevio.gui.MsgBox;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.events.ShellListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class ReloadHandler  {

	private ApplicationLogic al = ApplicationLogic.getApplicationLogicInstance();

	private ArrayList<DeviceObject> devices;

	private SwitchUtepo remoteConfigurationHandler;

	/**
	 * In client mode the remote bean is fetched here; if it comes back null, openToolWindow shows
	 * an error and opens no window.
	 */
	public ReloadHandler() {
		if (al.nmpClientMode)
			initRemoteConfigurationHandler();
	}

	/**
	 * A null list leaves the table empty and makes Reload finish at once without doing any work.
	 */
	public ReloadHandler(ArrayList<DeviceObject> devices) {
		this();
		this.devices = devices;
	}

	private void initRemoteConfigurationHandler() {
		remoteConfigurationHandler = ClientCommands.getClientCommands().getSwitchUtepoBean();
	}

	private Shell toolShell = null;

	/**
	 * Maps each device address to its table row; with duplicate addresses only the last row is
	 * kept. Stays null when no device list was given.
	 */
	private HashMap<String, TableItem> tableItemsMap;

	// ############### Main frame ###############
	public void openToolWindow(Shell parentShell) {
		if (al.nmpClientMode) {
			if (remoteConfigurationHandler == null) {
				MsgBox.displayBox(toolShell, 1, "Reload", "Could not init remote service.");
				return;
			}
		}
		    toolShell = new Shell(parentShell, SWT.SHELL_TRIM);
			toolShell.setText("Reload");
			toolShell.setImage(parentShell.getImage());

			toolShell.setLayout(new GridLayout(1, false));
			toolShell.addShellListener(new ShellListener() {
				
				public void shellIconified(ShellEvent e) {
				}
				public void shellDeiconified(ShellEvent e) {
				}
				public void shellDeactivated(ShellEvent e) {
				}
				public void shellClosed(ShellEvent e) {
					// Vetoes closing the window while a run is active, because setInProgress
					// disables Close until setFinished enables it again.
					e.doit = btClose.isEnabled();
				}
				public void shellActivated(ShellEvent e) {
					
				}
			});

			// #################### Create GUI ################
			createStatusPanel();

			// ################ Layout ################
			Label sepLine = new Label(toolShell, SWT.SEPARATOR | SWT.HORIZONTAL);
			sepLine.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));

			createActionBar();
			// ################ Finalize Shell ################
			toolShell.pack();
			toolShell.open();

			// finalize SHELL - loop - wait until closed
			while (!toolShell.isDisposed()) {
				// Keeps this call blocking until the window is disposed, so the caller resumes
				// only after the tool is closed.
				if (!toolShell.getDisplay().readAndDispatch())
					toolShell.getDisplay().sleep();
			}
	}

	private void createStatusPanel() {

		GridData gd = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
		// Fixed height hint, so the table does not grow with the number of devices when the shell
		// is packed.
		gd.heightHint = 100;

		Table statusTable = new Table(toolShell, SWT.SINGLE | SWT.FULL_SELECTION | SWT.BORDER);
		statusTable.setLayoutData(gd);
		statusTable.setLinesVisible(true);
		statusTable.setHeaderVisible(true);

		String[] columns = {"Device IP", "Status"};
		for (int i = 0; i < columns.length; i++) {
			TableColumn column = new TableColumn(statusTable, SWT.NONE);
			column.setText(columns[i]);
			column.setWidth(i == 0 ? 150 : 300);
		}

		if (devices != null) {

			tableItemsMap = new HashMap<String, TableItem>();
			for (DeviceObject device : devices) {

				TableItem item = new TableItem(statusTable, SWT.NULL);
				item.setText(0, device.getDeviceAddress());
				tableItemsMap.put(device.getDeviceAddress(), item);
			}
		}
	}

	private void setStatusMessage(final String deviceAddress, final boolean success, final String message) {

		// Skips rows that are unknown or already disposed, for example when a worker reports after
		// the window closed; syncExec then blocks the worker until the UI thread has applied the
		// update.
		if (tableItemsMap == null || !tableItemsMap.containsKey(deviceAddress)
				|| tableItemsMap.get(deviceAddress).isDisposed())
			return;
		toolShell.getDisplay().syncExec(new Runnable() {

			public void run() {
				tableItemsMap.get(deviceAddress).setText(1, message);
				tableItemsMap.get(deviceAddress)
				.setBackground(success ? GuiApplicationMain.cPastelLightGreen : GuiApplicationMain.cPastelLightRed);
			}
		});
	}

	private void setProcessingMessage(final String deviceAddress) {
		if (tableItemsMap == null || !tableItemsMap.containsKey(deviceAddress)
				|| tableItemsMap.get(deviceAddress).isDisposed())
			return;
		toolShell.getDisplay().syncExec(new Runnable() {

			public void run() {
				tableItemsMap.get(deviceAddress).setText(1, "Processing...");
				tableItemsMap.get(deviceAddress).setBackground(toolShell.getDisplay().getSystemColor(SWT.COLOR_WHITE));
			}
		});
	}

	private Button btAction;
	private Button btClose;

	private void createActionBar() {
		Composite composite = new Composite(toolShell, SWT.NONE);
		composite.setLayoutData(new GridData(GridData.END, GridData.BEGINNING, false, false));
		composite.setLayout(new GridLayout(2, false));

		btAction = new Button(composite, SWT.PUSH);
		btAction.setText("Reload");
		btAction.setLayoutData(new GridData(GridData.END, GridData.CENTER, false, false));
		btAction.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				// The same button starts a run or, once setInProgress has relabelled it Stop,
				// stops the run.
				if (!inProgress) {

					startProcedure();
				} else {
					setStop();
				}
			}
		});

		btClose = new Button(composite, SWT.PUSH);
		btClose.setText("Close");
		btClose.setLayoutData(new GridData(GridData.END, GridData.CENTER, false, false));
		btClose.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				toolShell.close();
			}
		});
	}

	private boolean stop = false;
	private boolean inProgress = false;

	/**
	 * Runs on the UI thread from the button handler, so it touches the widgets directly without
	 * syncExec.
	 */
	private void setInProgress() {

		btAction.setText("Stop");
		btClose.setEnabled(false);

		inProgress = true;
		stop = false;
	}

	private void setFinished() {
		// Also called from worker threads, so the widget and flag changes are moved onto the UI
		// thread; when called from the UI thread, syncExec runs the block directly.
		toolShell.getDisplay().syncExec(new Runnable() {

			public void run() {
				btAction.setText("Reload");
				btAction.setEnabled(true);
				btClose.setEnabled(true);

				inProgress = false;
				stop = false;
			}
		});
	}

	private void setStop() {

		toolShell.getDisplay().syncExec(new Runnable() {

			public void run() {
				// setFinished restores the buttons and clears stop first, and stop is set after
				// it, so the flag ends up true. After shutdown, queued tasks still run, but they
				// see stop and skip their device.
				btAction.setEnabled(false);
				setFinished();
				stop = true;
				threadPoolExecutor.purge();
				threadPoolExecutor.shutdown();

			}
		});
	}

	/**
	 * Counts the finished tasks of the current run; it is read and written only while synchronized
	 * on this handler.
	 */
	private int completedCounter = 0;
	private ThreadPoolExecutor threadPoolExecutor = null;
	private void startProcedure() {
		if (devices == null || devices.size() == 0) {
			setFinished();
			return;
		}

		setInProgress();

		completedCounter = 0;

		// Each run gets its own executor; tasks compare their captured runExecutor with this field
		// to tell whether a newer run has replaced them.
		threadPoolExecutor = (ThreadPoolExecutor) Executors.newFixedThreadPool(5);
		final ThreadPoolExecutor runExecutor = threadPoolExecutor;

		for (final DeviceObject deviceObject : devices) {
			// Stops submitting further devices once stop has been set.
			if(stop) {
				break;
			}
			Runnable runnable = new Runnable() {
				public void run() {
					// Tasks that start after Stop leave their row as it is but still count toward
					// completion unless a newer run replaced theirs.
					if (!stop && runExecutor == threadPoolExecutor) {
						setProcessingMessage(deviceObject.getDeviceAddress());
						String errorMsg = processDevice(deviceObject);
						if (errorMsg == null) {
							setStatusMessage(deviceObject.getDeviceAddress(), true, "Reloaded...");
						} else {
							setStatusMessage(deviceObject.getDeviceAddress(), false, errorMsg);
						}
					}
					// Every task of the current run counts itself, skipped ones too, so the last one to finish
					// restores the buttons and resets the counter.
					synchronized (ReloadHandler.this) {
						if (runExecutor != threadPoolExecutor) return;
						completedCounter++;
						// For example, with three devices, the third task to reach this block ends
						// the run, whichever device it handled.
						if (completedCounter == devices.size()) {
							setFinished();
							completedCounter = 0;
						}
					}
				}
			};
			threadPoolExecutor.execute(runnable);
		}
		// Shutdown only refuses new tasks; the ones already submitted still run to completion.
		threadPoolExecutor.shutdown();
	}

	/**
	 * @return null in case of success, error message otherwise
	 */
	public String processDevice(DeviceObject device) {
		// Locally, a single SNMP set writes the reboot value to the device's reboot OID using the
		// device's own SNMP version; a false result becomes the fixed failure text.
		if (!al.nmpClientMode) {
			DeviceGetSetDataSNMP snmpClient = new DeviceGetSetDataSNMP(device);
			HashMap<String, String> action = new HashMap<String, String>();
			action.put(UtepoHelper.DEFINED_OID.systemManagement_rebootConfig.getOid(device),
					"i" + UtepoHelper.systemManagement_rebootConfig_reboot);

			int version = device.getSnmpVersionNo();
			boolean test = snmpClient.setSELVEVIODeviceData(action, version);
			if (test) {
				return null;
			}
			String lastMessage = "Not reloaded...";
			return lastMessage;
		} else {
			// In client mode, the remote bean's answer is returned unchanged as this method's
			// result.
			return remoteConfigurationHandler.processReload(device.getDeviceAddressx());
		}
	}
	
}
