/*
 * Installs an application archive onto a set of device nodes from an SWT window, one background
 * task per device. openGui asks for the archive and then builds a window whose table has one row
 * per device. Start launches a procedure thread. In client mode it first copies the archive to the
 * server over FTPS. It then reads the application name from the archive and submits one task per
 * eligible device to a fixed thread pool. Each task uploads the file, removes an installed version
 * of the same name, issues the install and polls the device's script log, writing status into its
 * row through syncExec. A shared pendingTasks counter decides which finisher calls stopProcedure,
 * and closeAllowed blocks closing the window while work runs.
 */
package com.selvevio.device.xmlG6Switches.gui;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.client_server.client.ClientCommands;
import com.selvevio.client_server.client.ServerConfigurations;
import com.selvevio.device.xmlG6Switches.utilities.G6Actions;
import com.selvevio.device.xmlG6Switches.utilities.G6XmlResponse;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceList.DevicesLogicTree.TreeNode;
import com.selvevio.deviceOperationLogic.DeviceHttpGetSetData;
import com.selvevio.deviceOperationLogic.DeviceTypeAndStatus;
import com.selvevio.gui.GuiActions;
import com.selvevio.gui.MsgBox;
import com.selvevio.log.NmpLogManager;
import com.selvevio.network.FtpsOperations;
import com.selvevio.network.HttpClient;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.commons.compress.archivers.ArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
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
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;

public class G6AppInstallator {
	/**
	 * Shared application logic, used for the client-mode flag and the resource bundle that
	 * supplies the column and button texts.
	 */
	private ApplicationLogic al = null;
	/**
	 * Archive chosen in the file dialog; a cancelled dialog leaves the previous choice in place.
	 */
	private File appFile = null;
	/**
	 * Application name read from the archive's first directory entry by the procedure thread; it
	 * may be null, and it is used to detect and remove an installed version.
	 */
	private String app_name = null;
	/**
	 * Device nodes to install on; only entries that are devices get a table row and a task.
	 */
	private ArrayList<TreeNode> nodesList = null;
	
	public G6AppInstallator() {
		// Only fetches the shared ApplicationLogic; nodesList stays null here.
		this.al = ApplicationLogic.getApplicationLogicInstance();
	}
	
	/**
	 * A device node becomes the single entry; for any other node, getChildDeviceNodesList fills
	 * the new list with its device descendants. A null node leaves nodesList null.
	 */
	public G6AppInstallator(TreeNode node) {
		this.al = ApplicationLogic.getApplicationLogicInstance();
		if (node != null) {
			this.nodesList = new ArrayList<TreeNode>();
			if (node.isDevice()) {
				this.nodesList.add(node);
			} else {
				node.getChildDeviceNodesList(nodesList);
			}
		}
	}
	
	public G6AppInstallator(ArrayList<TreeNode> nodesList) {
		this.al = ApplicationLogic.getApplicationLogicInstance();
		// Keeps the caller's list object itself rather than building a new one.
		this.nodesList = nodesList;
	}

	private Shell parentShell = null;
	/**
	 * Read by the shell listener to veto closing; it is set false while the procedure or a log
	 * download is running and true again when they end.
	 */
	private boolean closeAllowed = true;
	
	/**
	 * Nothing happens without a parent shell, and the window is built only if the chosen file
	 * exists on disk.
	 */
	public void openGui(Shell parentShell) {
		this.parentShell = parentShell;
		if (this.parentShell != null) {
			appSelectAction();
			if (this.appFile != null && this.appFile.exists()) {
				createExecutorWindow();
			}
		}
	}
	
	private Shell executorShell = null;
	private Label appFilePath = null;
	private Table resultsTable = null;
	/**
	 * Maps device address to its table row. If two nodes share an address, both get rows, but the
	 * map keeps the later row, so both devices' messages go to that row.
	 */
	private HashMap<String, TableItem> tableItemMap = null;
	private ProgressBar progressBar = null;
	private Button btStartProcedure = null;
	private Button btExportResults = null;
	private Button btClose = null;
	
	/**
	 * Fixed-size pool that runs the per-device tasks. Its unbounded queue holds the tasks that are
	 * waiting for a free thread.
	 */
	private ThreadPoolExecutor threadPool = null;
	private LinkedBlockingQueue<Runnable> queue = null;
	/**
	 * Non-user thread limit saved before the procedure lowers it, so stopProcedure can restore it;
	 * 0 means nothing was saved.
	 */
	private int maxPollThread = 0;
	
	private void createExecutorWindow() {
		this.executorShell = new Shell(this.parentShell, SWT.SHELL_TRIM | SWT.TOOL);
		this.executorShell.setImage(this.parentShell.getImage());
		this.executorShell.setText("Application installer");
		this.executorShell.setLayout(new GridLayout(1, false));
		
		// Two equal columns with no margins; widgets that must take the full width span both
		// columns.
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
		
		Button appSelector = new Button(container, SWT.PUSH);
		appSelector.setText("Select Application file");
		appSelector.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, false, false, 2, 1));
		// Lets the user pick another archive before starting. The label is refreshed only when a
		// file is set, with the path passed through pathLengthShortener with 200.
		appSelector.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				appSelectAction();
				if (G6AppInstallator.this.appFile != null) {
					G6AppInstallator.this.appFilePath.setText("Application to install: " + (G6AppInstallator.this.appFile != null ? ApplicationLogic.getApplicationLogicInstance().pathLengthShortener(G6AppInstallator.this.appFile.getAbsolutePath(), 200) : ""));
					G6AppInstallator.this.appFilePath.pack();
					container.layout();
				}
			}
		});
		this.appFilePath = new Label(container, SWT.NONE);
		this.appFilePath.setText("Application to install: " + (this.appFile != null ? ApplicationLogic.getApplicationLogicInstance().pathLengthShortener(this.appFile.getAbsolutePath(), 200) : ""));
		this.appFilePath.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false, 2, 1));
		Label separator = new Label(container, SWT.SEPARATOR | SWT.HORIZONTAL);
		separator.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false, 2, 1));
		GridData gd = new GridData(GridData.FILL, GridData.FILL, true, true, 2, 1);
		this.resultsTable = new Table(container, SWT.SINGLE | SWT.FULL_SELECTION | SWT.BORDER);
		this.resultsTable.setHeaderVisible(true);
		this.resultsTable.setLinesVisible(true);
		this.resultsTable.setBackground(this.resultsTable.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		this.resultsTable.setLayoutData(gd);
		
		// Four columns: address, name, status (index 2, written by displayMessage) and a log
		// column (index 3) that later holds a Link placed by a TableEditor.
		TableColumn tc = new TableColumn(this.resultsTable, SWT.NONE);
		tc.setText(this.al.bundle.getString("info.txt1000"));
		tc.setWidth(100);
		tc = new TableColumn(this.resultsTable, SWT.NONE);
		tc.setText(this.al.bundle.getString("info.txt708"));
		tc.setWidth(120);
		tc = new TableColumn(this.resultsTable, SWT.NONE);
		tc.setText(this.al.bundle.getString("global.status"));
		tc.setWidth(250);
		tc = new TableColumn(this.resultsTable, SWT.NONE);
		tc.setText(this.al.bundle.getString("config.txt27"));
		tc.setWidth(100);
		
		//fill the result table with devices to install
		this.tableItemMap = new HashMap<String, TableItem>();
		TreeNode deviceNode = null;
		// Only device nodes get a row, and each row keeps its node under the "node" data key.
		for (int i = 0; i < this.nodesList.size(); i++) {
			deviceNode = this.nodesList.get(i);
			if (deviceNode != null && deviceNode.isDevice()) {
				TableItem ti = new TableItem(this.resultsTable, SWT.NONE);
				ti.setText(0, deviceNode.getDeviceObject().getDeviceAddress());
				ti.setText(1, deviceNode.getDeviceObject().getDeviceName());
				ti.setData("node", deviceNode);
				this.tableItemMap.put(deviceNode.getDeviceObject().getDeviceAddress(), ti);
			}
		}
		this.progressBar = new ProgressBar(container, SWT.SMOOTH | SWT.BORDER);
		this.progressBar.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false, 2, 1));
		// The maximum equals the row count. Each device adds one step, whether it is installed or
		// skipped as the wrong type.
		this.progressBar.setMaximum(this.resultsTable.getItemCount());
		this.btStartProcedure = new Button(container, SWT.PUSH);
		this.btStartProcedure.setText(this.al.bundle.getString("start"));
		this.btStartProcedure.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));
		// The button toggles its role. When idle it starts the procedure. While running it clears
		// inProgress and disables itself, so the task loop stops submitting, tasks not yet started
		// skip their work and the status polls exit. stopProcedure re-enables it.
		this.btStartProcedure.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				if (!G6AppInstallator.this.inProgress) {
					startProcedure();
				} else {
					G6AppInstallator.this.inProgress = false;
					G6AppInstallator.this.btStartProcedure.setEnabled(false);
				}
			}
		});
		this.btExportResults = new Button(container, SWT.PUSH);
		this.btExportResults.setText(this.al.bundle.getString("exportResults.csvFormat"));
		this.btExportResults.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));
		this.btExportResults.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				// Writes the table as semicolon-separated text. Both loops stop before the last
				// column, so with four columns each line has three fields, each ending in ';', and
				// the log-link column is left out. Nothing is written when the table has no rows;
				// errors are only logged.
				FileDialog fd = new FileDialog(G6AppInstallator.this.parentShell, SWT.SAVE);
				fd.setText(G6AppInstallator.this.al.bundle.getString("exportResults.csvFormat"));
				fd.setFileName("log.csv");
				String [] filterExt = { "*.csv" };
				fd.setFilterExtensions(filterExt);
				String selected = fd.open();
				if (selected != null) {
					try {
						TableColumn[] tableColumns = G6AppInstallator.this.resultsTable.getColumns();
						TableItem[] tableItems = G6AppInstallator.this.resultsTable.getItems();
						if (tableColumns != null && tableColumns.length > 0 && tableItems != null && tableItems.length > 0) {
							BufferedWriter out = new BufferedWriter(new FileWriter(selected));
							String header = "";
							for (int i = 0; i < tableColumns.length - 1; i++) {
								header += tableColumns[i].getText() + ";";
							}
							out.write(header + "\n");
							for (TableItem tableItem : tableItems) {
								String dataRow = "";
								for (int i = 0; i < tableColumns.length - 1; i++) {
									dataRow += tableItem.getText(i) + ";";	
								}
								out.write(dataRow + "\n");
							}
							out.close();
						}
					} catch (Exception ex) {
						NmpLogManager.getLogManager().debugLog(ex);
					}
				}
			}
		});
		
		//pack the container
		container.pack();
		
		new Label(this.executorShell, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));
		this.btClose = new Button(this.executorShell, SWT.PUSH);
		this.btClose.setText(this.al.bundle.getString("global.buttonClose"));
		this.btClose.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, false, false));
		// Stops the procedure thread if one exists, ignoring any exception, and then closes the
		// window. The button is disabled while the procedure runs.
		this.btClose.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				try {
					if (G6AppInstallator.this.procedureThread != null) {
						G6AppInstallator.this.procedureThread.stop();
					}
				} catch (Exception e) {}
				G6AppInstallator.this.executorShell.close();
			}
		});
		
		this.executorShell.pack();
		this.executorShell.setSize(650, 400);
		// Vetoes every close request, including the title-bar close, while closeAllowed is false.
		this.executorShell.addShellListener(new ShellAdapter() {
			@Override
			public void shellClosed(ShellEvent e) {
				if (G6AppInstallator.this.closeAllowed) {
					e.doit = true;
				} else {
					e.doit = false;
				}
			}
		});
		
		// These bounds replace the 650x400 size set above.
		Rectangle rect = GuiActions.calculateWindowSizeAndPosition(this.executorShell);
		G6AppInstallator.this.executorShell.setBounds(rect);
		this.executorShell.open();	
	}
	
	private void appSelectAction() {
    	// Blocks until the dialog returns; a null result (cancel) keeps the current appFile.
    	FileDialog fd = new FileDialog(this.parentShell, SWT.OPEN);
    	fd.setText("Select Application file");
    	String selected = fd.open();
    	if (selected != null) {
    		this.appFile = new File(selected);
    	}
	}
	
	private Thread procedureThread = null;
	private boolean inProgress = false;
	private int pendingTasks = 0;
	/**
	 * Runs on the UI thread. It switches the window into its running state and hands the work to a
	 * new thread, so the UI stays responsive during uploads.
	 */
	private void startProcedure() {
		//limit the max number of non-user threads to 2 and establish the thread pool executor for parallel installation
		this.maxPollThread = GuiActions.getGuiActionsInstance().getMaxThreadsNonUser();
		// Saves the current non-user thread limit for stopProcedure, then lowers it to 2 while the
		// installation runs.
		GuiActions.getGuiActionsInstance().setMaxThreadsNonUser(2);
		int poolSize = this.al.nmpClientMode ? 10 : 20;
		this.queue = new LinkedBlockingQueue<Runnable>();
		// Core and maximum sizes are equal, so the pool runs a fixed 10 threads in client mode and
		// 20 otherwise; extra tasks wait in the unbounded queue.
		this.threadPool = new ThreadPoolExecutor(poolSize, poolSize, 0L, TimeUnit.SECONDS, this.queue);
		
		//put to in progress state
		this.inProgress = true;
		// Starts at 1 to count the procedure thread itself, so stopProcedure cannot run before
		// every task has been submitted. With three eligible devices the count rises to 4, and
		// whichever of the four taskFinished calls brings it to 0 stops the procedure.
		this.pendingTasks = 1;
		this.btStartProcedure.setText(this.al.bundle.getString("info.txt205"));
		this.btExportResults.setEnabled(false);
		this.btClose.setEnabled(false);
		this.closeAllowed = false;
		
		//put form in intial state
		this.progressBar.setSelection(0);
		
		//create and start the procedure thread
		this.procedureThread = new Thread(new Runnable() {
			@Override
			public void run() {
				//copy the file to the server if running in the client-server mode
				if (G6AppInstallator.this.al.nmpClientMode){
					// In client mode the server later pushes the file to devices by its name, so
					// the archive is copied there first; the result of the copy is not checked.
					G6AppInstallator.this.putAppFileOnServer(G6AppInstallator.this.appFile);
				}
				
				//get the application name for de-installation
				G6AppInstallator.this.app_name = getAppNameFromFile();
				
				//create the tasks
				for (int i = 0; i < G6AppInstallator.this.nodesList.size() && G6AppInstallator.this.inProgress; i++) {
					final TreeNode deviceNode = G6AppInstallator.this.nodesList.get(i);
					// Devices whose address is missing from tableItemMap have no row and are
					// skipped without a progress step.
					if (deviceNode != null && deviceNode.isDevice() &&
						G6AppInstallator.this.tableItemMap.containsKey(deviceNode.getDeviceObject().getDeviceAddress())) {
						
						//get the device object
						DeviceObject device = deviceNode.getDeviceObject();
						
						//for later use in sync exec
						final boolean[] displayLogLink = new boolean[1];

						//check device status and types
						if (device.getDeviceStatus() != DeviceTypeAndStatus.STATUS_UNAVAILABLE &&
							(device.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_XML ||
							 (device.getDeviceType() == DeviceTypeAndStatus.LMMP_DEVICE &&
							  device.checkDeviceUdpDataFrame("Y")))) {
							//add task to thread pool
							createTask(device, displayLogLink);
						} else {
							//wrong device, skip it
							displayMessage(G6AppInstallator.this.tableItemMap.get(device.getDeviceAddress()), SWT.COLOR_RED, "Wrong device type! Installation not possible!");
							G6AppInstallator.this.resultsTable.getDisplay().syncExec(new Runnable() {
								@Override
								public void run() {
									G6AppInstallator.this.progressBar.setSelection(G6AppInstallator.this.progressBar.getSelection() + 1);
								}
							});
						}
					}
				}
				// Balances the initial count of 1. If every task has already finished, this call
				// is the last one and ends the procedure.
				G6AppInstallator.this.taskFinished();
			}
		});
		this.procedureThread.start();
	}
	
	/**
	 * Runs on whichever thread made the last decrement: a pool worker or the procedure thread. It
	 * removes the server copy in client mode, restores the thread limit if one was saved, and
	 * discards the pool. UI changes go through syncExec because this is not the UI thread.
	 */
	private void stopProcedure() {
		if (this.al.nmpClientMode) {
			deleteFileFromServer(this.appFile.getName());
		}
		
		this.inProgress = false;
		if (this.maxPollThread != 0) {
			GuiActions.getGuiActionsInstance().setMaxThreadsNonUser(this.maxPollThread);
		}
		
		if (this.queue != null) {
			this.queue.clear();
			this.queue = null;
		}
		if (this.threadPool != null) {
			// shutdownNow interrupts the pool's threads and drops queued tasks, so each later
			// start builds a new pool and queue.
			this.threadPool.shutdownNow();
			this.threadPool = null;
		}
		
		this.resultsTable.getDisplay().syncExec(new Runnable() {
			@Override
			public void run() {
				G6AppInstallator.this.btStartProcedure.setText(G6AppInstallator.this.al.bundle.getString("start"));
				G6AppInstallator.this.btStartProcedure.setEnabled(true);
				G6AppInstallator.this.btExportResults.setEnabled(true);
				G6AppInstallator.this.btClose.setEnabled(true);
				G6AppInstallator.this.closeAllowed = true;
			}
		});
	}
	
	/**
	 * The decrement and the zero test happen under the same lock used by createTask, so exactly
	 * one caller sees zero. stopProcedure is called outside the lock.
	 */
	private void taskFinished() {
		boolean last;
		synchronized (this) {
			last = --this.pendingTasks == 0;
		}
		if (last) {
			stopProcedure();
		}
	}
	
	/**
	 * Reads only the first tar entry. If it is a directory, its name with every '/' removed is
	 * returned, so "myapp/" becomes "myapp". A file as the first entry, an empty archive or any
	 * read error gives null; errors are logged.
	 */
	private String getAppNameFromFile() {
		String app_name = null;
		FileInputStream fis = null;
		TarArchiveInputStream zin = null;
		if (this.appFile != null) {
			try {
				fis = new FileInputStream(this.appFile);
				zin = new TarArchiveInputStream(fis);
				ArchiveEntry entry = zin.getNextEntry();
				if (entry != null && entry.isDirectory()) {
					app_name = entry.getName().replaceAll("/", "");
				}
				zin.close();
				fis.close();
			} catch (Exception e) {
				NmpLogManager.getLogManager().debugLog(e);
			}
		}
		return app_name;
	}
	
	/**
	 * Each task runs on a pool thread. The device row is fetched from tableItemMap for every
	 * message, and displayLogLink passes the decision to add a log link to the final UI update.
	 */
	private void createTask(final DeviceObject device, final boolean[] displayLogLink) {
		Runnable task = new Runnable() {
			@Override
			public void run() {
				//upload the file to G6 device
				if (G6AppInstallator.this.inProgress) {
					displayMessage(G6AppInstallator.this.tableItemMap.get(device.getDeviceAddress()), SWT.COLOR_BLACK, "Uploading application file");
					ActionResult ar = appFileUploadAction(device, G6AppInstallator.this.appFile);
					if (ar.isActionResult()) {
						//file was uploaded, try install application
						displayMessage(G6AppInstallator.this.tableItemMap.get(device.getDeviceAddress()), SWT.COLOR_DARK_GREEN, ar.getActionMessage());
						//check if current version is installed and try to de-install the current version
						boolean deInstalled = false;
						// De-installation is attempted only when the device reports an application
						// with the archive's name.
						boolean isInstalled = isAppAlreadyInstalled(device);
						if (isInstalled) {
							ar = appDeInstallationAction(device);
							if (ar.isActionResult()) {
								//current version deinstallation issued correctly, wait for the status
								displayMessage(G6AppInstallator.this.tableItemMap.get(device.getDeviceAddress()), SWT.COLOR_BLACK, ar.getActionMessage());
								int test = appDeInstallationStatus(device);
								// A de-install that ends with no status or with errors leaves
								// deInstalled false. The installation below is issued either way.
								if (test == EXECUTED_NO_STATUS ||
									test == EXECUTED_WITH_ERRORS) {
									//probably current version was de-installed, but correct status could not be displayed, masked error? 
								} else {
									//Current version de-installed correctly
									deInstalled = true;
								}
							}
						}
						// The install command is sent whether or not a previous version was found
						// or removed.
						ar = appInstallationAction(device);
						if (ar.isActionResult()) {
							//installation was issued, wait for the status
							displayMessage(G6AppInstallator.this.tableItemMap.get(device.getDeviceAddress()), SWT.COLOR_DARK_GREEN, ar.getActionMessage());
							int test = appInstallationStatus(device);
							// No status still reports the application as installed but the device
							// as not responding; errors give a red message. Both the error and the
							// success outcomes set displayLogLink, but no status does not.
							if (test == EXECUTED_NO_STATUS) {
								//probably application was installed, but correct status could not be displayed, masked error?
								if (deInstalled) {
									displayMessage(G6AppInstallator.this.tableItemMap.get(device.getDeviceAddress()), SWT.COLOR_BLACK, "Newer version of application installed correctly, device not responding!");
								} else {
									displayMessage(G6AppInstallator.this.tableItemMap.get(device.getDeviceAddress()), SWT.COLOR_BLACK, "Application installed correctly, device not responding!");
								}
							} else if (test == EXECUTED_WITH_ERRORS) {
								//Application not installed, show the log link
								displayMessage(G6AppInstallator.this.tableItemMap.get(device.getDeviceAddress()), SWT.COLOR_RED, "Application not installed. See the log file for details!");
								displayLogLink[0] = true;
							} else {
								//application installed correctly, tell the user to go check the log
								if (deInstalled) {
									displayMessage(G6AppInstallator.this.tableItemMap.get(device.getDeviceAddress()), SWT.COLOR_DARK_GREEN, "Newer version of application installed correctly. See the log file for details.");
									displayLogLink[0] = true;
								} else {
									displayMessage(G6AppInstallator.this.tableItemMap.get(device.getDeviceAddress()), SWT.COLOR_DARK_GREEN, "Application installed. See the log file for details.");
									displayLogLink[0] = true;
								}
							}
						} else {
							//application installation could not be issued
							displayMessage(G6AppInstallator.this.tableItemMap.get(device.getDeviceAddress()), SWT.COLOR_RED, ar.getActionMessage());	
						}
						//poll the device
						GuiActions.getGuiActionsInstance().devicePollRequest(device, true, true);
					} else {
						//application not uploaded to a device
						displayMessage(G6AppInstallator.this.tableItemMap.get(device.getDeviceAddress()), SWT.COLOR_RED, ar.getActionMessage());	
					}
					//increase the progress bar
					G6AppInstallator.this.resultsTable.getDisplay().syncExec(new Runnable() {
						@Override
						public void run() {
							G6AppInstallator.this.progressBar.setSelection(G6AppInstallator.this.progressBar.getSelection() + 1);
							if (displayLogLink[0]) {
								final Link link = new Link(G6AppInstallator.this.resultsTable, SWT.NONE);
								link.setText("<a>" + G6AppInstallator.this.al.bundle.getString("config.txt27") + "</a>");
								link.setBackground(link.getDisplay().getSystemColor(SWT.COLOR_WHITE));
								link.addSelectionListener(new SelectionAdapter() {
									@Override
									public void widgetSelected(SelectionEvent arg0) {
										displayAppInstallationLog(device);
									}
								});
								TableEditor ti = new TableEditor(G6AppInstallator.this.resultsTable);
								ti.grabHorizontal = true;
								ti.setEditor(link, G6AppInstallator.this.tableItemMap.get(device.getDeviceAddress()), 3);
							}
						}
					});
				}
				//if this was the last one, stop the procedure
				G6AppInstallator.this.taskFinished();
			}
		};
		// The count is raised before execute, so a fast task cannot drive it to zero while more
		// tasks are still being submitted.
		synchronized (this) {
			this.pendingTasks++;
		}
		this.threadPool.execute(task);
	}

	/**
	 * Sets the status column and text colour of one row. syncExec blocks the calling worker until
	 * the UI thread has applied the change, and nothing happens once the table is disposed.
	 */
	private void displayMessage(final TableItem ti, final int color, final String message) {
		if (this.resultsTable != null && !this.resultsTable.isDisposed()) {
			this.resultsTable.getDisplay().syncExec(new Runnable() {
				@Override
				public void run() {
					ti.setText(2, message);
					ti.setForeground(G6AppInstallator.this.resultsTable.getDisplay().getSystemColor(color));
				}
			});
		}
	}

	/**
	 * BusyIndicator runs the runnable on the UI thread with a busy cursor. The runnable starts a
	 * worker to download the log and keeps dispatching UI events until the worker sets done, so
	 * the window stays responsive. Closing is blocked during the download.
	 */
	private void displayAppInstallationLog(final DeviceObject device) {
		Runnable threaad = new Runnable() {
			boolean done = false;
			@Override
			public void run() {
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							DeviceHttpGetSetData tmp = new DeviceHttpGetSetData(device);
							// Downloads the installation script log; the worker then hands the
							// bytes to the UI thread, which shows a window for them or an error
							// box when there are none.
							final byte[] data = tmp.downloadScriptLogsTextFile(device.getDeviceAddress(), "files.apps.install");
							G6AppInstallator.this.executorShell.getDisplay().syncExec(new Runnable() {
								@Override
								public void run() {
									if (G6AppInstallator.this.executorShell != null && !G6AppInstallator.this.executorShell.isDisposed()) {
										if (data != null) {
											displayLogWindow(device, data);
										} else {
											MsgBox.displayBox(G6AppInstallator.this.executorShell, SWT.ICON_ERROR, "Error", "Could not load the log file.");
										}
									}
								}
							});
						} catch (Exception e) {}
						// Set after the syncExec returns, or after an exception, which ends the
						// event loop below and allows closing again.
						done = true;
						G6AppInstallator.this.closeAllowed = true;
					}
				});
				G6AppInstallator.this.closeAllowed = false;
				thread.start();
				// wait for the thread
				try {
					while (!done) {
						if (!G6AppInstallator.this.executorShell.getDisplay().readAndDispatch()) G6AppInstallator.this.executorShell.getDisplay().sleep();
					}
				} catch (Exception e) {}
			}
		};
		BusyIndicator.showWhile(this.executorShell.getDisplay(), threaad);
	}

	/**
	 * Opens a modal window over the installer with the log decoded in the platform default
	 * charset, in a read-only 400x300 text area and a close button.
	 */
	private void displayLogWindow(final DeviceObject device, byte[] data) {
		final Shell logShell = new Shell(this.executorShell, SWT.SHELL_TRIM | SWT.TOOL | SWT.APPLICATION_MODAL);
		logShell.setImage(this.executorShell.getImage());
		logShell.setText("Application installation log - " + device.getDeviceAddress());
		RowLayout rl = new RowLayout(SWT.VERTICAL);
		rl.center = true;
		logShell.setLayout(rl);
		
		Text logText = new Text(logShell, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.MULTI | SWT.READ_ONLY);
		logText.setText(new String(data));
		logText.setLayoutData(new RowData(400, 300));
		logText.setBackground(logText.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		
		new Label(logShell, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(new RowData());
		
		Button btClose = new Button(logShell, SWT.PUSH);
		btClose.setText(this.al.bundle.getString("global.buttonClose"));
		btClose.setLayoutData(new RowData());
		btClose.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				logShell.close();
			}
		});
		logShell.pack();
		logShell.open();
	}

	/**
	 * In client mode the server is asked to push the file, identified only by its name and relying
	 * on the earlier FTPS copy, to the device. Otherwise the file is sent over the device's HTTPS
	 * port at its login level, and success needs a positive response whose message contains no
	 * "ERROR". Any exception gives a failed result that includes the exception message.
	 */
	public ActionResult appFileUploadAction(DeviceObject device, File appFile) {
		if (this.al.nmpClientMode) {
			ActionResult ar = this.new ActionResult(false, "");
			try {
				boolean test = ClientCommands.getClientCommands().getRemoteDevice().uploadAppFile(device.getDeviceAddress(), appFile.getName());
				if (test) {
					ar.setActionResult(true);
					ar.setActionMessage("Application file was uploaded");
				} else {
					ar.setActionResult(false);
					ar.setActionMessage("Application file was not uploaded");
				}
			} catch (Exception e) {
				ar.setActionResult(false);
				ar.setActionMessage("Application file was not uploaded (" + e.getMessage() + ")");
			}
			return ar;
		}else {
			ActionResult ar = this.new ActionResult(false, "");
			FileInputStream fileInputStream = null;
			try {
				fileInputStream = new FileInputStream(appFile);
				HttpClient client = HttpClient.getHttpClientInstace();
				G6XmlResponse g6XmlResponse = client.uploadAppFile(
						device.getDeviceAddress(), device.getHttpsCommunicationPort(),appFile.getName(),fileInputStream,
						device.loginLevel);
				if (g6XmlResponse.isPositiveResponse() && g6XmlResponse.getResponseMessage().indexOf("ERROR") == -1) {
					ar.setActionResult(true);
					ar.setActionMessage("Application file was uploaded");
				} else {
					ar.setActionResult(false);
					ar.setActionMessage("Application file was not uploaded (" + g6XmlResponse.getResponseMessage() + ")");
				}
			} catch (Exception e) {
				NmpLogManager.getLogManager().debugLog(e);
				ar.setActionResult(false);
				ar.setActionMessage("Application file was not uploaded (" + e.getMessage() + ")");
			}
			return ar;
		}
	}
	
	/**
	 * Returns false when the file is missing, the FTPS client cannot be built, or no login
	 * succeeds. The loop makes three attempts at most (tryCount 1, 2 and 3) and sleeps 500 ms
	 * after each attempt, including a successful one. The upload uses passive binary mode and
	 * stores the file under its bare name.
	 */
	public boolean putAppFileOnServer(File appFile){
		if (appFile.exists()){
			FtpsOperations ftp = null;
			try{
				ftp = new FtpsOperations(true);
			} catch (Exception e){}
			boolean connectionTest = false;
			int tryCount = 0;
			if (ftp != null) {
				do{
					connectionTest = ftp.connectAndLogin(ClientCommands.getClientCommands().getNmps_ip_address(), ServerConfigurations.ftpPort, 
							ServerConfigurations.ftpUser, ServerConfigurations.ftpPass);
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {}
					tryCount += 1;
				} while (!connectionTest && tryCount <= 2);  //up to three connection attempts
			}
			if(connectionTest){
				//upload the file to server
				try{
					ftp.setPassiveMode(true);
					ftp.binary();
					String fName = appFile.getName();
					FileInputStream fis = new FileInputStream(appFile);
					boolean uploadTest = ftp.storeFile(fName, fis);
					fis.close();
					ftp.logout();
					ftp.disconnect();
					return uploadTest;
				} catch (Exception ftpe){
					NmpLogManager.getLogManager().debugLog(ftpe);
					return false;
				}
			} else {
				return false;
			}
		} else {
			return false;
		}
	}
	
	/**
	 * Removes the archive copy from the server, but only while the client reports a live
	 * connection; errors are only logged.
	 */
	public void deleteFileFromServer(String fileName){
		try{
			if (ClientCommands.getClientCommands().connectionStatus){
				ClientCommands.getClientCommands().getFtpActions().deleteFile(fileName);
			}
		} catch (Exception e){
			NmpLogManager.getLogManager().debugLog(e);
		}
	}
	
	/**
	 * Downloads the device's application list and looks for root > struct named "response" > par
	 * named "appilist" > val children. A val whose lower-cased text equals app_name marks the
	 * application as installed; app_name itself is compared as read from the archive. A null
	 * app_name, a missing element or any error gives false.
	 */
	private boolean isAppAlreadyInstalled(DeviceObject device) {
		boolean installed = false;
		try {
			DeviceHttpGetSetData client = new DeviceHttpGetSetData(device);
			byte[] apps_list_xml = client.downloadAppsList(device.getDeviceAddress());
			SAXBuilder builder = new SAXBuilder();
			// External general and parameter entities are switched off before parsing the device's
			// XML.
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			Document document_xml_appconfig = builder.build(new ByteArrayInputStream(apps_list_xml));
			Element _struct = document_xml_appconfig.getRootElement().getChild("struct");
			if (_struct.getAttribute("name") != null && _struct.getAttributeValue("name").equals("response")) {
				List<Element> pars = _struct.getChildren("par");
				for (Element _par : pars) {
					if (_par.getAttribute("name") != null && _par.getAttributeValue("name").equals("appilist")) {
						List<Element> vals = _par.getChildren("val");
						for (Element _val : vals) {
							String app_iname = _val.getValue().toLowerCase();
							if (app_iname.equals(app_name)) {
								installed = true;
								break;
							}
						}
					}
				}
			}
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
		}
		return installed;
	}

	/**
	 * The install command names the archive file itself, while de-installation uses the
	 * application name read from inside it.
	 */
	private ActionResult appInstallationAction(DeviceObject device) {
		ActionResult ar = this.new ActionResult(false, "");
		G6Actions g6Actions = new G6Actions(device);
		boolean test = g6Actions.fireAction_install_app(this.appFile.getName());
		if (!test) {
			ar.setActionResult(false);
			ar.setActionMessage("Application was not installed");
		} else {
			ar.setActionResult(true);
			ar.setActionMessage("Application is beeing installed...");
		}
		return ar;
	}

	private ActionResult appDeInstallationAction(DeviceObject device) {
		ActionResult ar = this.new ActionResult(false, "");
		G6Actions g6Actions = new G6Actions(device);
		boolean test = g6Actions.fireAction_deinstall_app(this.app_name);
		if (!test) {
			ar.setActionResult(false);
			ar.setActionMessage("Previous version of application was not uninstalled");
		} else {
			ar.setActionResult(true);
			ar.setActionMessage("Previous version of application is beeing uninstalled...");
		}
		return ar;
	}

	/**
	 * Outcome codes returned by both status polls and compared in createTask.
	 */
	private int EXECUTED_NO_STATUS = -1;
	private int EXECUTED_CORRECTLY = 0;
	private int EXECUTED_WITH_ERRORS = 1;
	/**
	 * Polls the installation log once per second. A run is complete once an end-of-action marker
	 * appears; it succeeded if an installed-and-activated or script-completed phrase is also
	 * present. Each null download or exception takes one from a budget of 10, and an empty budget
	 * gives EXECUTED_NO_STATUS. A readable log that lacks the marker does not use up the budget,
	 * so polling goes on until the marker appears or inProgress is cleared.
	 */
	private int appInstallationStatus(DeviceObject device) {
		boolean executed = false;
		boolean executionStatus = false;
		boolean noStatus = false;
		int dataNullCounter = 10;
		DeviceHttpGetSetData tmp = new DeviceHttpGetSetData(device);
		do {
			try {
				Thread.sleep(1000);
				byte[] data = tmp.downloadScriptLogsTextFile_short_timeout(device.getDeviceAddress(), "files.apps.install");
				if (data != null) {
					String log = new String(data);
					if (log.toLowerCase().indexOf("end of action command") != -1 ||
						log.toLowerCase().indexOf("end of action response") != -1) {
						if (log.toLowerCase().indexOf("has been installed and activated") != -1 ||
							log.toLowerCase().indexOf("script file completed correclty") != -1) {
							executionStatus = true;
						} else {
							executionStatus = false;
						}
						executed = true;
					}
				} else {
					dataNullCounter--;
				}
			} catch (Exception e) {
				NmpLogManager.getLogManager().debugLog(e);
				dataNullCounter--;
			}
			// When the counter runs out, or the loop ends because inProgress became false, the
			// outcome is unknown and EXECUTED_NO_STATUS is returned.
			if (dataNullCounter == 0 && !executed) {
				executed = true;
				noStatus = true;
			}
		} while (this.inProgress && !executed);  
		
		if (executed) {
			if (executionStatus && !noStatus) {
				return EXECUTED_CORRECTLY;
			} else if (noStatus) {
				return EXECUTED_NO_STATUS;
			} else {
				return EXECUTED_WITH_ERRORS;
			}
		} else {
			return EXECUTED_NO_STATUS;
		}
	}

	/**
	 * Same polling as appInstallationStatus, but on the de-installation log, with "has been
	 * deinstalled" marking success. When the budget runs out, executionStatus stays false, so that
	 * path falls through to EXECUTED_WITH_ERRORS here; createTask treats that the same as no
	 * status.
	 */
	private int appDeInstallationStatus(DeviceObject device) {
		boolean executed = false;
		boolean executionStatus = false;
		boolean noStatus = false;
		int dataNullCounter = 10;
		DeviceHttpGetSetData tmp = new DeviceHttpGetSetData(device);
		do {
			try {
				Thread.sleep(1000);
				byte[] data = tmp.downloadScriptLogsTextFile_short_timeout(device.getDeviceAddress(), "files.apps.deinstall");
				if (data != null) {
					String log = new String(data);
					if (log.toLowerCase().indexOf("end of action command") != -1 ||
						log.toLowerCase().indexOf("end of action response") != -1) {
						if (log.toLowerCase().indexOf("has been deinstalled") != -1) {
							executionStatus = true;
						} else {
							executionStatus = false;
						}
						executed = true;
					}
				} else {
					dataNullCounter--;
				}
			} catch (Exception e) {
				NmpLogManager.getLogManager().debugLog(e);
				dataNullCounter--;
			}
			if (dataNullCounter == 0 && !executed) {
				executed = true;
				noStatus = true;
			}
		} while (this.inProgress && !executed);
		
		if (executed) {
			if (executionStatus && !noStatus) {
				return EXECUTED_CORRECTLY;
			} else if (executionStatus && noStatus) {
				return EXECUTED_NO_STATUS;
			} else {
				return EXECUTED_WITH_ERRORS;
			}
		} else {
			return EXECUTED_NO_STATUS;
		}
	}

	
	/**
	 * Mutable pair of a success flag and a user-facing message, returned by the action methods. As
	 * an inner class it is created through this.new.
	 */
	public class ActionResult {
		private boolean actionResult = false;
		private String actionMessage = "";
		public ActionResult(boolean actionResult, String actionMessage) {
			this.setActionResult(actionResult);
			this.setActionMessage(actionMessage);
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
