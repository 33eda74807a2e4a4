package com.selvevio.device.jsonApiSwitches.g7;

import com.selvevio.deviceOperationLogic.DeviceTypeAndStatus;
import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceList.DevicesLogicTree.TreeNode;
import com.selvevio.deviceOperationLogic.JsonApiCommunicationController;
import com.selvevio.deviceOperationLogic.JsonApiResponseData;
import com.selvevio.gui.GuiActions;
import com.selvevio.log.NmpLogManager;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * Applies a CLI script to G7 switches (device type 112): the window of the G6 CLI script executor,
 * where the script is uploaded to the device's run endpoint of the JSON API, and the device executes
 * it on receipt, so there is no separate execute step, status poll or execution log.
 */
public class G7SwitchCliScriptExecutor {
	
	private ApplicationLogic al = null;
	private File cliScriptFile = null;
	private ArrayList<TreeNode> nodesList = null;
	
	/**
	 * Opens CliScriptExecutor window for one device or a device group.
	 * @param selectedDeviceNode
	 */
	public G7SwitchCliScriptExecutor(TreeNode selectedDeviceNode) {
		al = ApplicationLogic.getApplicationLogicInstance();
		
		// A null node leaves nodesList null.
		if (selectedDeviceNode != null) {
			nodesList = new ArrayList<TreeNode>();
			if (selectedDeviceNode.isDevice()) {
				nodesList.add(selectedDeviceNode);
			} else {
				/* node group is selected ! */
				selectedDeviceNode.getChildDeviceNodesList(nodesList);
			}
		}
	}
	
	/**
	 * Opens CliScriptExecutor window for a list of devices.
	 * @param nodesList
	 */
	public G7SwitchCliScriptExecutor(ArrayList<TreeNode> nodesList) {
		al = ApplicationLogic.getApplicationLogicInstance();
		// The list is kept as given. createExecutorWindow calls size() on it, so it must not be
		// null when the window opens.
		this.nodesList = nodesList;
	}
	
	private Shell parentShell = null;
	private boolean closeAllowed = true;
	
	public void openGui(Shell parentShell) {
		this.parentShell = parentShell;
		
		// Without a parent shell nothing opens and no dialog is shown.
		if (this.parentShell != null) {
			// select a script file
			cliScriptSelectAction();
			
			
			// The window opens only when a file was picked and it exists; cancelling the dialog
			// does nothing.
			if (cliScriptFile != null && cliScriptFile.exists()) {
				// create executor window
				createExecutorWindow();
			}
		}
	}
	
	private Shell executorShell = null;
	private Label scriptFilePath = null;
	private Table resultsTable = null;
	private HashMap<String, TableItem> tableItemMap;
	private ProgressBar progressBar = null;
	private Button btStartProcedure = null;
	private Button btExportResults = null;
	private Button btClose = null;
	
	/**
	 * Creates GUI window for script execution
	 */
	private void createExecutorWindow() {
		// create window
		this.executorShell = new Shell(this.parentShell, SWT.MIN|SWT.MAX|SWT.CLOSE|SWT.RESIZE|SWT.TITLE|SWT.TOOL);
		this.executorShell.setImage(this.parentShell.getImage());
		this.executorShell.setText(this.al.bundle.getString("cliScriptExecutor"));
		this.executorShell.setLayout(new GridLayout(1, false));
		
		// create container window
		GridLayout containterGl = new GridLayout(2, true);
		containterGl.marginWidth = 0;
		containterGl.marginTop = 0;
		containterGl.marginRight = 0;
		containterGl.marginLeft = 0;
		containterGl.marginHeight = 0;
		containterGl.marginBottom = 0;
		Composite container = new Composite(this.executorShell, SWT.NONE);
		container.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		container.setLayout(containterGl);
		
		// select script button
		Button scriptSelector = new Button(container, SWT.PUSH);
		scriptSelector.setText(this.al.bundle.getString("cliScript.selectCliScript")); //$NON-NLS-1$
		scriptSelector.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, false, false, 2, 1));
		scriptSelector.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// open dialog
				cliScriptSelectAction();
				
				// refresh label
				if (cliScriptFile != null) {
					// The path is shortened to 200 characters so the label does not stretch the
					// window.
					scriptFilePath.setText(G7SwitchCliScriptExecutor.this.al.bundle.getString("cliScriptExecutor.selectedScript") + ": " + (cliScriptFile != null ? ApplicationLogic.getApplicationLogicInstance().pathLengthShortener(cliScriptFile.getAbsolutePath(), 200) : "")); //$NON-NLS-1$
					// Pack resizes the label to the new text, and the container layout then moves
					// the widgets around it.
					scriptFilePath.pack();
					container.layout();
				}
			}
		});
		
		// selected script label
		this.scriptFilePath = new Label(container, SWT.NONE);
		this.scriptFilePath.setText(this.al.bundle.getString("cliScriptExecutor.selectedScript") + ": " + (cliScriptFile != null ? ApplicationLogic.getApplicationLogicInstance().pathLengthShortener(cliScriptFile.getAbsolutePath(), 200) : "")); //$NON-NLS-1$
		this.scriptFilePath.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false, 2, 1));
		
		// separator
		Label separator = new Label(container, SWT.HORIZONTAL | SWT.SEPARATOR);
		separator.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false, 2, 1));
		
		// create table
		GridData gd = new GridData(GridData.FILL, GridData.FILL, true, true, 2, 1);
		this.resultsTable = new Table(container, SWT.BORDER | SWT.FULL_SELECTION | SWT.SINGLE);
		this.resultsTable.setHeaderVisible(true);
		this.resultsTable.setLinesVisible(true);
		this.resultsTable.setBackground(resultsTable.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		this.resultsTable.setLayoutData(gd);
		// add columns
		TableColumn tc = new TableColumn(this.resultsTable, SWT.NONE);
		tc.setText(this.al.bundle.getString("info.txt1000")); //$NON-NLS-1$
		tc.setWidth(100);
		tc = new TableColumn(this.resultsTable, SWT.NONE);
		tc.setText(this.al.bundle.getString("info.txt708")); //$NON-NLS-1$
		tc.setWidth(120);
		tc = new TableColumn(this.resultsTable, SWT.NONE);
		tc.setText(this.al.bundle.getString("global.status")); //$NON-NLS-1$
		tc.setWidth(250);
		tc = new TableColumn(this.resultsTable, SWT.NONE);
		tc.setText(this.al.bundle.getString("cliScriptExecutor.executionLog")); //$NON-NLS-1$
		tc.setWidth(100);
		// create table item hash map
		this.tableItemMap = new HashMap<String, TableItem>();
		// fill initial contents of the table
		for (int i = 0; i < this.nodesList.size(); i++) {
			TreeNode deviceNode = this.nodesList.get(i);
			// Non-device entries get no row, so they neither count toward the progress maximum nor
			// receive a task.
			if (deviceNode != null && deviceNode.isDevice()) { // just a precaution...
				TableItem ti = new TableItem(this.resultsTable, SWT.NONE);
				ti.setText(0, deviceNode.getDeviceObject().getDeviceAddress());
				ti.setText(1, deviceNode.getDeviceObject().getDeviceName());
				ti.setData("node", deviceNode);
				// A second node with the same address replaces the first in the map, but both rows
				// stay in the table and both count toward the progress maximum.
				this.tableItemMap.put(deviceNode.getDeviceObject().getDeviceAddress(), ti);
			}
		}
		
		// progress bar
		this.progressBar = new ProgressBar(container, SWT.SMOOTH | SWT.BORDER);
		this.progressBar.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false, 2, 1));
		this.progressBar.setMaximum(this.resultsTable.getItemCount()); // same as # of devices
		
		// start button
		btStartProcedure = new Button(container, SWT.PUSH);
		btStartProcedure.setText(this.al.bundle.getString("start"));
		btStartProcedure.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));
		btStartProcedure.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The same button starts the run and, while it runs, stops it. After a stop it
				// stays disabled until stopProcedure re-enables it.
				if (inProgress == false) {
					startProcedure();
				} else {
					inProgress = false; // stop procedures for selected devices
					btStartProcedure.setEnabled(false);
				}
			}
		});
		
		
		// export results
		btExportResults = new Button(container, SWT.PUSH);
		btExportResults.setText(this.al.bundle.getString("exportResults.csvFormat")); //$NON-NLS-1$
		btExportResults.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));
		btExportResults.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				FileDialog fd = new FileDialog(parentShell, SWT.SAVE);
				fd.setText(G7SwitchCliScriptExecutor.this.al.bundle.getString("exportResults.csvFormat")); //$NON-NLS-1$
				fd.setFileName("log.csv"); //$NON-NLS-1$
				fd.setFilterExtensions(new String[]{"*.csv"}); //$NON-NLS-1$

				String selected = fd.open();
				if (selected != null) {
					try {
						// get table structure
						TableColumn[] tableColumns = resultsTable.getColumns();
						TableItem[] tableItems = resultsTable.getItems();
						
						// With no rows, no file is created at all.
						if (tableColumns != null && tableColumns.length > 0 && tableItems != null && tableItems.length > 0) {
							BufferedWriter out = new BufferedWriter(new FileWriter(selected));
							
							// create header row
							String header = ""; //$NON-NLS-1$
							// The last column, the execution log, holds only a link widget and no
							// text. It is replaced by the script file name. With the four columns
							// the header is "<address>;<name>;<status>;Script file;", and every
							// line ends with ";".
							for (int i = 0; i < tableColumns.length - 1; i++) {
								header += tableColumns[i].getText() + ";";	 //$NON-NLS-1$
							}
							header += "Script file" + ";"; //$NON-NLS-1$ //$NON-NLS-2$
							out.write(header + "\n"); //$NON-NLS-1$

							// write data rows
							for (TableItem tableItem : tableItems) {
								String dataRow = ""; //$NON-NLS-1$
								for (int i = 0; i < tableColumns.length - 1; i++) {
									dataRow += tableItem.getText(i) + ";"; //$NON-NLS-1$
								}
								// The name comes from the script selected at export time.
								dataRow += G7SwitchCliScriptExecutor.this.cliScriptFile.getName() + ";"; //$NON-NLS-1$
								out.write(dataRow + "\n"); //$NON-NLS-1$
							}
							
							// close a file
							out.close();
						}
					} catch (Exception ex) {
						// A write failure reaches only the debug log, and the user gets no
						// message.
						NmpLogManager.getLogManager().debugLog(ex);
					}
				}
			}
		});
		
		container.pack();
		
		
		// separator
		separator = new Label(executorShell, SWT.HORIZONTAL | SWT.SEPARATOR);
		separator.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));
		
		// close button
		this.btClose = new Button(executorShell, SWT.PUSH);
		this.btClose.setText(this.al.bundle.getString("global.buttonClose")); //$NON-NLS-1$
		this.btClose.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, false, false));
		this.btClose.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// stop procedure thread (if any)
				try {
					if (procedureThread != null) {
						// btClose is enabled again only by stopProcedure, which the procedure
						// thread runs as its last step. Here that thread has therefore ended or is
						// about to, and any exception from stopping it is ignored.
						procedureThread.stop();
					}
				} catch (Exception e1) {
				}
				// close
				executorShell.close();
			}
		});
		
		
		// settings for executor window
		this.executorShell.pack();
		// The fixed size is set after pack. The final bounds come from
		// calculateWindowSizeAndPosition.
		this.executorShell.setSize(650, 400);
		
		// listener to track closing of the window
		this.executorShell.addShellListener(new ShellAdapter() {
			@Override
			public void shellClosed(ShellEvent e) {
				// Setting doit to false also blocks the title-bar close during a run, not only
				// btClose.
				if (closeAllowed) {
					e.doit = true;
				} else {
					e.doit = false;
				}
			}
		});
		
		// set position and open window
		Rectangle rect = GuiActions.calculateWindowSizeAndPosition(this.executorShell);
		this.executorShell.setBounds(rect);
		this.executorShell.open();
	}
	
	/**
	 * Select a file to execute on the device
	 */
	private void cliScriptSelectAction() {
		FileDialog fd = new FileDialog(this.parentShell, SWT.OPEN);
		fd.setText(this.al.bundle.getString("cliScript.selectCliScript")); //$NON-NLS-1$

		String selected = fd.open();
		if (selected != null) {
			// Cancelling keeps the previously selected file, so the label and later runs go on
			// using it.
			this.cliScriptFile = new File(selected);
		}
	}
	
	
	private ThreadPoolExecutor threadPool = null;
	private LinkedBlockingQueue<Runnable> queue = null;
	private int maxPollThread = 0;
	private Thread procedureThread = null;
	private boolean inProgress = false;
	
	/**
	 * Starts the procedure on all selected devices
	 */
	private void startProcedure() {
		// get value of max NON user thread
		this.maxPollThread = GuiActions.getGuiActionsInstance().getMaxThreadsNonUser();
		// set max value to 2 for script upload
		GuiActions.getGuiActionsInstance().setMaxThreadsNonUser(2);
		
		// create thread pool
		int poolSize = this.al.nmpClientMode ? 10 : 20;
		this.queue = new LinkedBlockingQueue<Runnable>();
		// With core and maximum size equal, at most poolSize uploads run at once (10 in client
		// mode, 20 otherwise), and the unbounded queue holds the other devices.
		this.threadPool = new ThreadPoolExecutor(poolSize, poolSize, 0, TimeUnit.SECONDS, this.queue);
		
		// disable buttons
		this.inProgress = true;
		this.btStartProcedure.setText(this.al.bundle.getString("info.txt205"));
		this.btExportResults.setEnabled(false);
		this.btClose.setEnabled(false);
		// While this is false, shellClosed vetoes closing the window. btClose is disabled as well.
		this.closeAllowed = false;
		
		// progress bar
		this.progressBar.setSelection(0);
		
		
		// procedure thread
		this.procedureThread = new Thread(new Runnable() {
			public void run() {
				// Queuing stops as soon as the Start/Stop button clears inProgress. Tasks already
				// queued then return without doing any work.
				final ThreadPoolExecutor pool = threadPool;
				for (int i = 0; i < nodesList.size() && inProgress == true; i++) {
					TreeNode deviceNode = nodesList.get(i);
					
					// Only devices that have a row in tableItemMap get a task. The map is keyed by
					// device address, so two nodes with the same address share the row stored
					// last, and both tasks write their status there.
					if (deviceNode != null && deviceNode.isDevice() && tableItemMap.containsKey(deviceNode.getDeviceObject().getDeviceAddress())) {
						// proceed
						final DeviceObject device = deviceNode.getDeviceObject();
						
						// add task to thread pool
						boolean[] displayLogLink = new boolean[1];
						createTask(device, displayLogLink);
					}
				}
				// wait until all queued tasks have finished, then restore the window
				pool.shutdown();
				// The wait goes through the pool taken before the loop, because stopProcedure sets
				// threadPool to null. Long.MAX_VALUE seconds sets no practical limit. An interrupt
				// ends the wait early and stopProcedure still runs.
				try {
					pool.awaitTermination(Long.MAX_VALUE, TimeUnit.SECONDS);
				} catch (InterruptedException ex) {
				}
				// This is reached once every queued task has ended. Only here are the thread
				// limit, the buttons and closeAllowed restored, so the window cannot be closed
				// before then.
				stopProcedure();
			}
		});
		this.procedureThread.start();
	}
	
	/**
	 * Stops the all actions
	 */
	private void stopProcedure() {
		this.inProgress = false;
		
		// reset max number of NON user actions
		if (this.maxPollThread != 0) {
			// A saved limit of 0 is treated as not saved and is not written back.
			GuiActions.getGuiActionsInstance().setMaxThreadsNonUser(this.maxPollThread);
		}
		
		// clear queue
		if (this.queue != null) {
			// The queue and pool are dropped so that the next startProcedure builds fresh ones,
			// since a pool cannot be restarted after shutdown.
			this.queue.clear();
			this.queue = null;
		}
		// clear thread pool
		if (this.threadPool != null) {
			this.threadPool.shutdownNow();
			this.threadPool = null;
		}
		
		// stopProcedure is called from a background thread, so widget changes must go through syncExec.
		this.resultsTable.getDisplay().syncExec(new Runnable() {
			@Override
			public void run() {
				btStartProcedure.setText(al.bundle.getString("start"));
				btStartProcedure.setEnabled(true);
				btExportResults.setEnabled(true);
				btClose.setEnabled(true);
				
				closeAllowed = true;
			}
		});
	}
	
	/**
	 * Creates and adds a task to a thread pool
	 * @param device
	 * @param displayLogLink unused for G7 switches: they keep no execution log
	 */
	private void createTask(final DeviceObject device, final boolean[] displayLogLink) {
		Runnable task = new Runnable() {

			public void run() {
				// inProgress is checked once, when the task starts. After a Stop, an upload
				// already under way runs to its end, and a task skipped here does not advance the
				// progress bar.
				if (inProgress) {
					// Devices that are unavailable or not G7 switches get a red row but still
					// advance the progress bar.
					if (device.getDeviceStatus() != DeviceTypeAndStatus.STATUS_UNAVAILABLE && device.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_G7) {
						displayMessage(tableItemMap.get(device.getDeviceAddress()), SWT.COLOR_BLACK, "Sending configuration CLI Script");
						ActionResult ar = cliScriptUploadAction(device);
						if (ar.isActionResult()) {
							displayMessage(tableItemMap.get(device.getDeviceAddress()), SWT.COLOR_DARK_GREEN, ar.getActionMessage());
							GuiActions.getGuiActionsInstance().devicePollRequest(device, true, true);
						} else {
							displayMessage(tableItemMap.get(device.getDeviceAddress()), SWT.COLOR_RED, ar.getActionMessage());
						}
					} else {
						displayMessage(tableItemMap.get(device.getDeviceAddress()), SWT.COLOR_RED, "Wrong device type! Configuration not possible!");
					}
					resultsTable.getDisplay().syncExec(new Runnable() {
						@Override
						public void run() {
							// This runs on the UI thread, so increments from parallel tasks do not
							// overlap. Each task that ran adds one step, up to the row count set
							// as the maximum.
							progressBar.setSelection(progressBar.getSelection()+1);
						}
					});
				}
			}
		};

		this.threadPool.execute(task);
	}

	private void displayMessage(final TableItem ti, final int color, final String message) {
		if (this.resultsTable != null && !this.resultsTable.isDisposed()) {
			// syncExec blocks the calling worker until the UI thread has set the text. Nothing is
			// shown once the table is disposed.
			this.resultsTable.getDisplay().syncExec(new Runnable() {
				@Override
				public void run() {
					ti.setText(2, message);
					ti.setForeground(resultsTable.getDisplay().getSystemColor(color));
				}
			});
		}
	}

	/**
	 * Uploads the script to the device's run endpoint; the device executes it on receipt.
	 */
	private ActionResult cliScriptUploadAction(DeviceObject device) {
		// This starts as failed with an empty message, and every path below sets both fields.
		ActionResult ar = new ActionResult(false, "");
		try {
			JsonApiCommunicationController controller = new JsonApiCommunicationController(device);
			JsonApiResponseData responseData = controller.uploadFile(
					controller.staticJsonApiUrls.api_url_maintenance_cliscript_run_scriptFile_local,
					controller.staticJsonApiUrls.file_upload_http_method, cliScriptFile,
					controller.staticJsonApiUrls.file_upload_form_data_key, cliScriptFile.getName(), null);
			// Any valid response counts as executed. On failure the response body is shown,
			// decoded with the platform default charset.
			if (responseData != null && responseData.isValid()) {
				ar.setActionResult(true);
				ar.setActionMessage("CLI script was executed");
			} else {
				ar.setActionResult(false);
				ar.setActionMessage("CLI script was not executed ("
						+ (responseData != null && responseData.getData() != null ? new String(responseData.getData()) : "") + ")");
			}
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
			ar.setActionResult(false);
			// An exception without a message shows as "(null)".
			ar.setActionMessage("CLI script was not executed (" + e.getMessage() + ")");
		}
		return ar;
	}

	/**
	 * This class is used in this cli script manager to return action status and message
	 */
	class ActionResult {
		
		private boolean actionResult = false;
		private String actionMessage = "";
		
		public ActionResult(boolean actionResult, String actionMessage) {
			setActionResult(actionResult);
			setActionMessage(actionMessage);
		}
		
		public boolean isActionResult() {
			return actionResult;
		}
		
		public void setActionResult(boolean actionResult) {
			this.actionResult = actionResult;
		}
		
		public String getActionMessage() {
			return actionMessage;
		}
		
		public void setActionMessage(String actionMessage) {
			this.actionMessage = actionMessage;
		}
	}

}

