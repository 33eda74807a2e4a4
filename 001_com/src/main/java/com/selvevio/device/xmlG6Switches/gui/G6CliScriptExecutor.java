package com.selvevio.device.xmlG6Switches.gui;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.device.xmlG6Switches.utilities.G6Actions;
import com.selvevio.device.xmlG6Switches.utilities.G6XmlResponse;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceList.DevicesLogicTree.TreeNode;
import com.selvevio.deviceOperationLogic.DeviceHttpGetSetData;
import com.selvevio.deviceOperationLogic.DeviceTypeAndStatus;
import com.selvevio.gui.GuiActions;
import com.selvevio.gui.MsgBox;
import com.selvevio.log.NmpLogManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.io.IOUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class G6CliScriptExecutor {
	
	private ApplicationLogic al = null;
	private File cliScriptFile = null;
	private ArrayList<TreeNode> nodesList = null;
	
	/**
	 * Opens CliScriptExecutor window for one device or a device group.
	 * @param selectedDeviceNode
	 */
	public G6CliScriptExecutor(TreeNode selectedDeviceNode) {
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
	public G6CliScriptExecutor(ArrayList<TreeNode> nodesList) {
		al = ApplicationLogic.getApplicationLogicInstance();
		this.nodesList = nodesList;
	}
	
	private Shell parentShell = null;
	private boolean closeAllowed = true;
	
	public void openGui(Shell parentShell) {
		this.parentShell = parentShell;
		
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
				// the script cannot change while a run is active
				if (threadPool != null) {
					return;
				}
				// open dialog
				cliScriptSelectAction();
				
				// refresh label
				if (cliScriptFile != null) {
					// The path is shortened to 200 characters so the label does not stretch the
					// window.
					scriptFilePath.setText(G6CliScriptExecutor.this.al.bundle.getString("cliScriptExecutor.selectedScript") + ": " + (cliScriptFile != null ? ApplicationLogic.getApplicationLogicInstance().pathLengthShortener(cliScriptFile.getAbsolutePath(), 200) : "")); //$NON-NLS-1$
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
				fd.setText(G6CliScriptExecutor.this.al.bundle.getString("exportResults.csvFormat")); //$NON-NLS-1$
				fd.setFileName("log.csv"); //$NON-NLS-1$
				fd.setFilterExtensions(new String[]{"*.csv"}); //$NON-NLS-1$

				String selected = fd.open();
				if (selected != null) {
					try {
						// get table structure
						TableColumn[] tableColumns = resultsTable.getColumns();
						TableItem[] tableItems = resultsTable.getItems();
						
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
								dataRow += G6CliScriptExecutor.this.cliScriptFile.getName() + ";"; //$NON-NLS-1$
								out.write(dataRow + "\n"); //$NON-NLS-1$
							}
							
							// close a file
							out.close();
						}
					} catch (Exception ex) {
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
			this.cliScriptFile = new File(selected);
		}
	}
	
	
	private ThreadPoolExecutor threadPool = null;
	private LinkedBlockingQueue<Runnable> queue = null;
	private int maxPollThread = 0;
	private Thread procedureThread = null;
	private boolean inProgress = false;
	private final AtomicInteger pendingTasks = new AtomicInteger();
	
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
				// the procedure thread holds one count until queuing ends
				if (pendingTasks.decrementAndGet() == 0) {
					stopProcedure();
				}
			}
		});
		this.pendingTasks.set(1);
		this.procedureThread.start();
	}
	
	/**
	 * Stops the all actions
	 */
	private void stopProcedure() {
		this.inProgress = false;
		
		// reset max number of NON user actions
		if (this.maxPollThread != 0) {
			GuiActions.getGuiActionsInstance().setMaxThreadsNonUser(this.maxPollThread);
		}
		
		// clear queue
		if (this.queue != null) {
			this.queue.clear();
			this.queue = null;
		}
		// clear thread pool
		if (this.threadPool != null) {
			this.threadPool.shutdownNow();
			this.threadPool = null;
		}
		
		// stopProcedure is called from a pool thread, so widget changes must go through syncExec.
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
	 * @param displayLogLink 
	 */
	private void createTask(final DeviceObject device, final boolean[] displayLogLink) {
		Runnable task = new Runnable() {

			public void run() {
				if (inProgress) { 
				
					// Only devices passing this status and type check get the script. All others
					// are marked as the wrong type, and the bar still advances.
					if (device.getDeviceStatus() != DeviceTypeAndStatus.STATUS_UNAVAILABLE && (device.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_XML 
							|| (device.getDeviceType() == DeviceTypeAndStatus.LMMP_DEVICE 
							&& device.checkDeviceUdpDataFrame("Y")))) {
						// execute script on the device
						displayMessage(tableItemMap.get(device.getDeviceAddress()), SWT.COLOR_BLACK, "Sending configuration CLI Script");
						// Upload script
						ActionResult ar = cliScriptUploadAction(device);

						if (ar.isActionResult()) {
							// display message
							displayMessage(tableItemMap.get(device.getDeviceAddress()), SWT.COLOR_DARK_GREEN, ar.getActionMessage());

							// execute script
							ar = cliScriptExecuteAcion(device);

							if (ar.isActionResult()) {
								// display message
								displayMessage(tableItemMap.get(device.getDeviceAddress()), SWT.COLOR_DARK_GREEN, ar.getActionMessage());

								// get execution status
								int test = cliScriptExecuteStatus(device);
								// The result is one of the three codes defined at
								// EXECUTED_NO_STATUS.
								if (test == EXECUTED_NO_STATUS) {
									// device has not responded
									displayMessage(tableItemMap.get(device.getDeviceAddress()), SWT.COLOR_BLACK, "CLI Script transferred and started correctly, device not responding!");
								} else if (test == EXECUTED_WITH_ERRORS) {
									// other errors
									displayMessage(tableItemMap.get(device.getDeviceAddress()), SWT.COLOR_RED, "CLI Script was executed with errors. See the log file for details!");

									// A log link is offered after errors and after success, but
									// not when the device gave no status.
									displayLogLink[0] = true;
								} else {
									// ok
									displayMessage(tableItemMap.get(device.getDeviceAddress()), SWT.COLOR_DARK_GREEN, "CLI Script was executed. See the log file for details.");

									displayLogLink[0] = true;
								}

							} else { /* error message of cli script action */
								// display message
								displayMessage(tableItemMap.get(device.getDeviceAddress()), SWT.COLOR_RED, ar.getActionMessage());
							}

							// A poll is requested once the upload has succeeded, whether or not
							// execution started. No poll is requested after a failed upload.
							GuiActions.getGuiActionsInstance().devicePollRequest(device, true, true);

						} else { /* error message of upload */
							// display message
							displayMessage(tableItemMap.get(device.getDeviceAddress()), SWT.COLOR_RED, ar.getActionMessage());
						}

						resultsTable.getDisplay().syncExec(new Runnable() {
							@Override
							public void run() {
								// The bar advances once per device that reached this point. Its
								// maximum is the table's row count.
								progressBar.setSelection(progressBar.getSelection()+1);

								// display log link
								if (displayLogLink[0]) {
									// there is a log file to display
									Link link = new Link(resultsTable, SWT.NONE);
									link.setText("<a>" + al.bundle.getString("config.txt27") + "</a>");
									link.setBackground(link.getDisplay().getSystemColor(SWT.COLOR_WHITE));
									link.addSelectionListener(new SelectionAdapter() {
										public void widgetSelected(SelectionEvent e) {
											displayScriptExecutionLog(device);
										}
									});

									TableEditor ti = new TableEditor(resultsTable);
									ti.grabHorizontal = true;
									// Column 3 is the execution log column, and the link widget
									// sits over it.
									ti.setEditor(link, tableItemMap.get(device.getDeviceAddress()), 3);
								}
							}
						});
					} else {
						// wrong device type
						displayMessage(tableItemMap.get(device.getDeviceAddress()), SWT.COLOR_RED, "Wrong device type! Configuration not possible!");
						
						resultsTable.getDisplay().syncExec(new Runnable() {
							@Override
							public void run() {
								progressBar.setSelection(progressBar.getSelection()+1);
							}
						});
					}
				
				} // end if inProgress
				
				// Only the last task to finish after queuing has ended brings the count to zero, so
				// that task calls stopProcedure. This restores the thread limit, shuts the
				// pool down and re-enables the buttons. Tasks that find inProgress false count
				// down as well.
				if (pendingTasks.decrementAndGet() == 0) {
					// last task is running
					stopProcedure();
				}
			}
		};

		this.pendingTasks.incrementAndGet();
		this.threadPool.execute(task);
	}
	
	/**
	 * This may be called from worker threads. The update runs through syncExec and is skipped once
	 * the table is disposed. Column 2 holds the status text.
	 */
	private void displayMessage(final TableItem ti, final int color, final String message) {
		if (this.resultsTable != null && !this.resultsTable.isDisposed()) {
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
	 * Opens a window to display the script execution log as a text.
	 * @param device
	 */
	private void displayScriptExecutionLog(final DeviceObject device) {
		Runnable threaad = new Runnable() {
			// This is written by the download thread and polled by the dispatch loop below.
			boolean done = false;
			public void run() {
				// download log as thread
				Thread thread = new Thread(new Runnable() {
					public void run() {
						try {
							DeviceHttpGetSetData tmp = new DeviceHttpGetSetData(device);
							final byte[] data = tmp.downloadScriptLogsTextFile(device.getDeviceAddress(), "files.scripts.execute");
							
							executorShell.getDisplay().syncExec(new Runnable() {
								public void run() {
									// check if executor shell is opened 
									if (executorShell != null && !executorShell.isDisposed()) {
										// display log in a shell
										if (data != null) {
											displayLogWindow(device, data);
										} else {
											MsgBox.displayBox(executorShell, SWT.ICON_ERROR, "Error", "Could not load the log file.");
										}
									}
								}
							});
						} catch (Exception e) {
							// error
						}
						
						// This is set even when the download throws, so the dispatch loop above
						// always ends.
						done = true;
					}
				});
				
				// block closing
				closeAllowed = false;
				thread.start(); // start download thread
				// wait for thread to finish
				try {
					while (!done) {
				        // The UI thread must keep dispatching events while it waits. The download
				        // thread ends with syncExec, which needs this thread to run its runnable;
				        // a plain wait here would block both threads.
				        if (!executorShell.getDisplay().readAndDispatch())
				        	executorShell.getDisplay().sleep();
					}
				} catch (Exception e) {
					// nothing
				}
				// closing is allowed again unless a script run is still active
				closeAllowed = threadPool == null;
			}
		};
		BusyIndicator.showWhile(this.executorShell.getDisplay(), threaad);
	}
	
	/**
     * Creates a shell and displays the log text in it
     * @param device
     * @param data
     */
    private void displayLogWindow(DeviceObject device, byte[] data) {
    	// Create shell
    	final Shell logShell = new Shell(this.executorShell, SWT.MIN|SWT.MAX|SWT.CLOSE|SWT.RESIZE|SWT.TITLE|SWT.TOOL|SWT.APPLICATION_MODAL);
    	logShell.setImage(this.executorShell.getImage());
    	logShell.setText(this.al.bundle.getString("cliScriptExecutor.executionLog") + " - " + device.getDeviceAddress());
    	
    	RowLayout rl = new RowLayout(SWT.VERTICAL);
    	rl.center = true;
    	logShell.setLayout(rl);
    	
    	Text logText = new Text(logShell, SWT.MULTI | SWT.READ_ONLY | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		// The bytes are decoded with the platform default charset.
		logText.setText(new String(data));
    	logText.setLayoutData(new RowData(400, 300));
    	logText.setBackground(logText.getDisplay().getSystemColor(SWT.COLOR_WHITE));
    	
    	// separator
    	Label separator = new Label(logShell, SWT.HORIZONTAL | SWT.SEPARATOR);
		separator.setLayoutData(new RowData());
		
    	// close button
		Button btClose = new Button(logShell, SWT.PUSH);
		btClose.setText(this.al.bundle.getString("global.buttonClose")); //$NON-NLS-1$
		btClose.setLayoutData(new RowData());
		btClose.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				logShell.close();
			}
		});
    	
    	// open the window
    	logShell.pack();
    	logShell.open();
    }
	
	
	/*
	 * CONFIGURATION
	 */
	/**
	 * Transfers a script file to a device.
	 * 
	 * @param device
	 */
	private ActionResult cliScriptUploadAction(DeviceObject device) {
		
		ActionResult ar = new ActionResult(false, "");
		
		try {
			// The current time in milliseconds is added to the temp file's name prefix.
			File temp = File.createTempFile("tempfile_".concat(String.valueOf(System.currentTimeMillis())), ".tmp");
			
		    BufferedReader reader = new BufferedReader(new FileReader(this.cliScriptFile));
		    BufferedWriter writer = new BufferedWriter(new FileWriter(temp));

		    String currentLine;
		    while ((currentLine = reader.readLine()) != null) {
		        // Lines are compared lower-cased, so any capitalisation of these keys is dropped.
		        // The check uses the size of the whole node list, so a list of two or more entries
		        // filters these lines.
		        if (this.nodesList.size() > 1 && (currentLine.toLowerCase().startsWith("device.ip.v4_config.static_device_ip") ||  currentLine.toLowerCase().startsWith("device.ip.v6_address"))) {
		        	// skip IP address lines when the script goes to several devices
		        } else {
		        	// write line
		        	writer.write(currentLine);
			        // Kept lines are rejoined with the host's line separator, whatever the line
			        // endings in the source file.
			        writer.write(System.getProperty("line.separator")); 
		        }
		    }
		    // flush
		    writer.flush();
		    
			FileInputStream fileInputStream =new FileInputStream(temp);
			byte[] cliBytes = IOUtils.toByteArray(fileInputStream);
			fileInputStream.close();
			
			DeviceHttpGetSetData deviceHttpGetSetData = new DeviceHttpGetSetData(device);
			// The device receives the filtered temp content, but under the selected script's file
			// name. cliScriptExecuteAcion later starts the script by that same name.
			G6XmlResponse g6XmlResponse = deviceHttpGetSetData.uploadCliScriptFile(device.getDeviceAddress(), this.cliScriptFile.getName(), cliBytes);
			
			// Success needs a positive response and no "ERROR" in the response message. This match
			// is case-sensitive.
			if (g6XmlResponse.isPositiveResponse() && g6XmlResponse.getResponseMessage().indexOf("ERROR") == -1) {
				// script uploaded
				ar.setActionResult(true);
				ar.setActionMessage("CLI script was uploaded");
			} else {
				// failed to upload
				ar.setActionResult(false);
				ar.setActionMessage("CLI script was not uploaded (" + g6XmlResponse.getResponseMessage()	+ ")");
			}
			reader.close();
			writer.close();
			temp.delete();
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
			// failed to upload
			ar.setActionResult(false);
			ar.setActionMessage("CLI script was not uploaded (" + e.getMessage() + ")");
		}
		return ar;
	}
	
	/**
	 * Simply fires an action to execute script
	 * on the device. Does not wait for response.
	 * @param device
	 */
	private ActionResult cliScriptExecuteAcion(DeviceObject device) {
		// This returns as soon as the action was fired. cliScriptExecuteStatus then waits for the
		// outcome.
		ActionResult ar = new ActionResult(false, "");
		
		// execute script
		boolean test = new G6Actions(device)
				.fireAction_execute_cli_script(this.cliScriptFile.getName());
		
		if (test == false) {
			// script execution not started
			ar.setActionResult(false);
			ar.setActionMessage("CLI script was not executed");
		} else {
			// script execution started
			ar.setActionResult(true);
			ar.setActionMessage("Executing CLI script, please wait...");
		}
		
		return ar;
	}
	
	/**
	 * These are the return codes of cliScriptExecuteStatus.
	 */
	private int EXECUTED_NO_STATUS = -1;
	private int EXECUTED_CORRECTLY = 0;
	private int EXECUTED_WITH_ERRORS = 1;
	/**
	 * NOTE:
	 * Monitoring if the script was executed on the device.
	 */
	private int cliScriptExecuteStatus(DeviceObject device) {
		boolean executed = false;
		boolean executionStatus = false;
		boolean noStatus = false;
		// This counts down only on failed or thrown log reads. With 10 misses the wait ends with
		// EXECUTED_NO_STATUS after roughly 10 s plus the download times. A readable log without an
		// end marker never counts down, so then only clearing inProgress ends the loop.
		int dataNullCounter = 10;
		
		DeviceHttpGetSetData tmp = new DeviceHttpGetSetData(device);
		// wait for script execution to finish
		do {
			// Important: give the device some time to execute command
			try {
				// The sleep comes first, so the device has time to start writing the log before
				// the first read.
				Thread.sleep(1000);
				// read log file
				byte[] data = tmp.downloadScriptLogsTextFile_short_timeout(device.getDeviceAddress(), "files.scripts.execute");
				if (data != null) {
					String log = new String(data);
	
					// check if execution has ended
					if (log.toLowerCase().indexOf("end of action command") != -1
							|| log.toLowerCase().indexOf("end of action response") != -1) {

						/* file executed with ERRORS */
						if (log.toLowerCase().indexOf("script file completed with") != -1
								&& log.toLowerCase().indexOf("error") != -1) {
							executionStatus = false;
						} else {
							executionStatus = true;
						}
						executed = true;
					} 
				} else {
					/* we have not got any information, decrease "dataNullCounter". 
					 * After a while just get out of this loop, device will not be able to finish the configuration or device is not responding! 
					 */
					dataNullCounter--;
				}
			} catch (Exception e) {
				NmpLogManager.getLogManager().debugLog(e);
				/* we have not got any information, decrease "dataNullCounter". 
				 * After a while just get out of this loop, device will not be able to finish the configuration or device is not responding! 
				 */
				dataNullCounter--;
			}

			if (dataNullCounter == 0 && executed == false) {
				executed = true;
				noStatus = true;
			}
		} while (this.inProgress == true && executed == false);
		
		if (executed) {
			if (executionStatus && noStatus == false) {
				// script finished without errors
				return EXECUTED_CORRECTLY;
			} else if (noStatus) {
				return EXECUTED_NO_STATUS;
			} else {
				return EXECUTED_WITH_ERRORS;
			}
		} else {
			// The loop can also end because inProgress was cleared before any result arrived, and
			// that case reports no status as well.
			return EXECUTED_NO_STATUS;
		}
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
