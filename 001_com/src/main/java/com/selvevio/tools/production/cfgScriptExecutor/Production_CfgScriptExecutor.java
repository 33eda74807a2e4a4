/*
 * Runs a configuration script on one selected switch. It finds a local script file whose name
 * holds the device's ID, uploads it, executes it, polls the device's execution log, optionally
 * deletes it and commits the configuration. The constructor reads the script folder, the ID source
 * and the delete flag from application configuration. startProcedure checks the device type, opens
 * a modal log window and hands the steps to a worker thread in start, which reports each step
 * through logMessage on the UI thread. The shared inProgress flag links the two threads:
 * confirming a close clears it, and the remaining steps are then skipped. Successful runs are
 * recorded in a tracker, which is saved at the end of each run.
 */
package com.selvevio.tools.production.cfgScriptExecutor;

import com.selvevio.deviceOperationLogic.DeviceTypeAndStatus;
import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.device.xmlG6Switches.utilities.G6Actions;
import com.selvevio.device.xmlG6Switches.utilities.G6XmlResponse;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceOperationLogic.DeviceHttpGetSetData;
import com.selvevio.gui.GuiApplicationMain;
import com.selvevio.gui.MsgBox;
import com.selvevio.log.NmpLogManager;
import com.selvevio.tools.production.ProductionToolsConfigurator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;

import org.apache.commons.io.IOUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class Production_CfgScriptExecutor {

	/**
	 * Values accepted for the configured script ID source, chosen in start: the device MAC, its
	 * serial number, or text the operator types; any other value yields the ID "NO_ID".
	 */
	public static final int SCRIPT_ID_MAC = 0;
	public static final int SCRIPT_ID_SN = 1;
	public static final int SCRIPT_ID_USER_INPUT = 2;
	
	private Shell parent_shell = null;
	/**
	 * Set only when all three configuration values were read without an exception; while it is
	 * false, startProcedure refuses to run and opens the configurator instead.
	 */
	private boolean configured = false;
	private String script_folder = null;
	private int script_id = 0;
	/**
	 * True only when the configured delete flag is exactly "1"; this adds a delete step between
	 * the status check and the commit.
	 */
	private boolean delete_after_execution = false;
	/**
	 * Reference to this instance for use inside the worker Runnable, where this names the
	 * Runnable; it is passed to the tracker.
	 */
	private Production_CfgScriptExecutor executor = null;
	/**
	 * Recreated at the start of each run from the script folder; used to skip IDs already recorded
	 * and to record new successes.
	 */
	private Production_CfgTracker tracker = null;
	
	
	public Production_CfgScriptExecutor(Shell parent)
	{
		parent_shell = parent;
		try{
			// Any exception here, such as a non-numeric script ID rejected by Integer.parseInt,
			// skips the rest of the block and leaves configured false.
			script_folder = ApplicationLogic.getApplicationLogicInstance().getApplicationConfigData().get("PRODUCTION_CFGSCREXEC_scriptFolder");
			script_id = Integer.parseInt( ApplicationLogic.getApplicationLogicInstance().getApplicationConfigData().get("PRODUCTION_CFGSCREXEC_scriptId") );
			
			delete_after_execution = ApplicationLogic.getApplicationLogicInstance().getApplicationConfigData().get("PRODUCTION_CFGSCREXEC_deleteScript").equals("1");
			
			configured = true;
			executor = this;
			
		} catch(Exception e){
			NmpLogManager.getLogManager().debugLog(e);
		}
	}
	
	/**
	 * Device of the current run; set in startProcedure and read by the worker thread and by the
	 * log window title.
	 */
	private DeviceObject device = null;
	/**
	 * Function starts procedure. 
	 * @param device DeviceObject instance - identified device selected by user
	 */
	public void startProcedure(DeviceObject device)
	{
		if (configured) {
			this.device = device;
			// A null device passes the configuration check but does nothing, and no message is
			// shown.
			if (device != null) {
				// Only a reachable XML switch starts the run; the unauthorized variant and every
				// other type only show a message box.
				if (device.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_XML) {
					openLogWindow();
					start();
				} else if (device.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_XML_UNAUTHORIZED) {
					MsgBox.displayBox(parent_shell, SWT.ICON_WARNING, "Authorization error", "Authorization error occurred. Please check the device communication parameters (user name and password) for G6 FTTO and PLM/PL+ switches");
				} else {
					MsgBox.displayBox(parent_shell, SWT.ICON_ERROR, "Device type error", "Wrong device type detected. Command can be used for G6 FTTO and PLM/PL+ switches only");
				}
			}
		} else {
			MsgBox.displayBox(parent_shell, SWT.ICON_ERROR, "Configuration error", "Tool is not configured. Please configure the tool.");
			new ProductionToolsConfigurator().openConfigurator(parent_shell);
		}
	}
	
	
	private Shell log_shell = null;
	private Table log_table = null;
	private Text log_file = null;
	

	/**
	 * Function opens tool log window
	 */
	private void openLogWindow()
	{
		// APPLICATION_MODAL blocks input to the application's other windows while the log is open;
		// the title carries the device address.
		log_shell = new Shell(parent_shell, SWT.APPLICATION_MODAL | SWT.TITLE | SWT.TOOL);
		log_shell.setText("Current device: " + device.getDeviceAddress());
		GridLayout composite_layout = new GridLayout(1, true);
		log_shell.setLayout(composite_layout);
		
		// Two columns, Action and Status; each step is one row whose Status cell first holds a
		// hint and is then overwritten with the outcome.
		log_table = new Table(log_shell, SWT.VIRTUAL | SWT.HIDE_SELECTION | SWT.BORDER | SWT.SINGLE);
		log_table.setHeaderVisible(true);
		log_table.setLinesVisible(false);
		log_table.setBackground(log_shell.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		log_table.setLayoutData(new GridData(600, 250));
		
		TableColumn column = new TableColumn(log_table, SWT.NONE);
		column.setText("Action");
		column.pack();
		
		column = new TableColumn(log_table, SWT.NONE);
		column.setText("Status");
		column.pack();
		
		GridData gd = new GridData(GridData.FILL, GridData.BEGINNING, true, false);
		gd.heightHint = 300;
		// Shows the raw execution log text downloaded by checkExecutionStatus, recoloured once an
		// end marker is found: dark green for OK, red otherwise.
		log_file = new Text(log_shell, SWT.MULTI | SWT.READ_ONLY | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		log_file.setEditable(false);
		log_file.setBackground(log_file.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		log_file.setLayoutData(gd);
		
		Label separator = new Label(log_shell, SWT.HORIZONTAL | SWT.SEPARATOR);
		separator.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));
		
		Composite actionBar = new Composite(log_shell, 0);
		actionBar.setLayoutData(new GridData(GridData.CENTER, GridData.BEGINNING, false, false, 2, 1));
		actionBar.setLayout(new GridLayout(1, false));
		
		Button btClose = new Button(actionBar, SWT.PUSH);
		btClose.setText("Close");
		btClose.setLayoutData(new GridData(GridData.CENTER, GridData.BEGINNING, false, false));
		btClose.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Closing goes through the shell listener below, which may veto it.
				log_shell.close();
			}
		});

		log_shell.pack();
		log_shell.setDefaultButton(btClose);
		log_shell.open();
		// While a run is active the operator must confirm. YES clears inProgress, so the worker
		// skips its remaining steps and the polling loop exits; NO sets doit false and keeps the
		// window open.
		log_shell.addShellListener(new ShellAdapter() {
			public void shellClosed(ShellEvent e) {
				int response = SWT.YES;
				if (inProgress) {
					response = MsgBox.displayBox(log_shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO, "Cfg Script Executor", "Current procedure is in progress. Do You want to stop it and close the tool?");
				}
				if (response == SWT.YES) {
					inProgress = false;
					e.doit = true;
				} else {
					e.doit = false;
				}
			}
		});
	}

	/**
	 * Function logs action start/end procedure
	 * @param message String - name of action to logg
	 * @param statusUpdate boolean - if true then action is finished and only status message is added
	 * @param status boolean - if true the status message is displayed on green background, otherwise on red background
	 * @param statusMessage String - additional message to be reported by action status
	 */
	protected void logMessage(final String message, final boolean statusUpdate, final boolean status, final String statusMessage) 
	{
		// Messages are dropped once inProgress is false or the table is disposed, so after a
		// confirmed close the worker's remaining messages are not shown. syncExec blocks the
		// worker until the UI thread has applied the change.
		if (inProgress && log_table != null && !log_table.isDisposed()) {
			log_table.getDisplay().syncExec(new Runnable() {
				public void run() {
					if (!statusUpdate) {
						TableItem table_item = new TableItem(log_table, SWT.NONE);
						table_item.setText(0, message);
						table_item.setText(1, statusMessage);
					} else {
						// A status update always edits the last row, so each caller must add its
						// start row first. For example, searchForScriptFile adds "Searching for
						// script file" and then overwrites that row's Status with the result.
						TableItem item = log_table.getItem(log_table.getItemCount() - 1);
						item.setText(1, statusMessage);
						item.setBackground(1, status ? GuiApplicationMain.cPastelLightGreen : GuiApplicationMain.cPastelLightRed);
					}
					// Columns are repacked on every change so the widest text stays visible.
					for (TableColumn column : log_table.getColumns()) {
						column.pack();
					}
				}
			});
		}
	}

	private Thread thread = null;
	private DeviceHttpGetSetData https_client = null;
	private G6Actions actions_client = null;
	/**
	 * Shared between the worker and the UI thread. It is set true at the start of a run and false
	 * when the run ends or the operator confirms closing; every step in start and every log write
	 * checks it.
	 */
	private boolean inProgress = false;
	
	/**
	 * Function starts procedure on separate thread. Main procedure steps are performed with appropriate states.
	 * If all steps are executed correctly then data is added to tracker. Tracker is saved at the end of the procedure
	 */
	private void start() 
	{
		// Set before the thread starts so that logMessage does not drop the first rows.
		inProgress = true;
		
		// Both clients are bound to the current device: the HTTP client handles the upload and the
		// log download, and the actions client sends the execute, delete and commit commands.
		https_client = new DeviceHttpGetSetData(device);
		actions_client = new G6Actions(device);
		
		thread = new Thread(new Runnable() {
			public void run() {
				
				tracker = new Production_CfgTracker(executor, script_folder);
				String script_file_id = null;
				// Picks the string that must appear in the script file name; for
				// SCRIPT_ID_USER_INPUT this blocks the worker until the input dialog is closed.
				switch (script_id) {
					case SCRIPT_ID_MAC: {
						script_file_id = device.getDeviceMac();
					} break;
					case SCRIPT_ID_SN: {
						script_file_id = device.getDeviceSerialNo();
					} break;
					case SCRIPT_ID_USER_INPUT: {
						script_file_id = getUserScriptFileID();
					} break;
					default: {
						script_file_id = "NO_ID";
					} break;
				}
				// A start row followed by its status update, the same pattern every step uses.
				logMessage("Starting procedure", false, true, "");
				logMessage("Starting procedure", true, true, "[IP: " + device.getDeviceAddress() + ", Script file ID: " + script_file_id + "]");
				
				boolean procedure_status = true;
				
				// Each step runs only while the previous step succeeded and the run was not
				// cancelled. A failed or skipped step yields null, false or
				// EXECUTION_STAUTS_ERROR, which fails each later step in turn. Here an ID already
				// in the tracker stops the run before any file is searched.
				procedure_status = procedure_status && inProgress ? !tracker.isAlreadyProgrammed(script_file_id) : false;
				
				File script_file = procedure_status && inProgress ? searchForScriptFile(script_file_id) : null;
				procedure_status = script_file != null;
				
				String script_name = procedure_status && inProgress ? sendScriptFile(script_file) : null;
				procedure_status = script_name != null;
				
				boolean execute_command_status = procedure_status && inProgress ? executeScriptFile(script_name) : false;
				procedure_status = execute_command_status;
				
				// A skipped check counts as an error, not as unknown, so the manual confirmation
				// below is offered only when checkExecutionStatus actually ran and returned
				// UNKNOWN.
				int execution_status = procedure_status && inProgress ? checkExecutionStatus() : EXECUTION_STAUTS_ERROR;
				procedure_status = execution_status == EXECUTION_STAUTS_OK;
				
				// With deletion enabled, a failed delete also fails the run, and the commit is
				// then skipped.
				if (delete_after_execution) {
					boolean remove_script_command_execution_status = procedure_status && inProgress ? removeScriptFile(script_name) : false;
					procedure_status = remove_script_command_execution_status;
				}
				
				execute_command_status = procedure_status && inProgress ? commitConfig() : false;
				procedure_status = execute_command_status;
				
				if (procedure_status) {
					tracker.addEntry(script_file_id, device.getDeviceAddress(), device.getDeviceMac(), device.getDeviceSerialNo());
				} else if (!procedure_status && execution_status == EXECUTION_STAUTS_UNKNOWN) {
					int response = MsgBox.displayBox(log_shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO, "Script execution status", "Tool was not able to load execution log file. Script execution staus in unknow.\n\nPress [YES] if You are sure that the script was executred correclty.");
					if (response == SWT.YES) {
						// Short-circuits on the first failure. With deletion disabled only
						// commitConfig runs; with it enabled, a false from removeScriptFile skips
						// the commit, and no entry is added.
						procedure_status = inProgress && (!delete_after_execution || removeScriptFile(script_name)) && commitConfig();
						if (procedure_status) {
							tracker.addEntry(script_file_id, device.getDeviceAddress(), device.getDeviceMac(), device.getDeviceSerialNo());
						}
					}
				}
				
				// Saved whether the run succeeded or not.
				tracker.saveTracker();
				
				logMessage("Procedure finished", false, true, "");
				logMessage("Procedure finished", true, procedure_status, procedure_status ? "OK" : "ERROR");
				
				// Cleared only after the final rows are logged, since logMessage ignores calls
				// once this is false.
				inProgress = false;
			}
		});
		thread.start();
	}
	
	/**
	 * Function displays window requesting user to type script file ID
	 * @return String
	 */
	private String getUserScriptFileID()
	{
		// The array lets the UI-thread Runnable hand back its value; it stays "NO_ID" if the
		// dialog is cancelled or closed from the title bar.
		final String[] script_file_id = new String[] {"NO_ID"};
		
		// This is called from the worker thread, so the dialog is built on the UI thread through
		// syncExec, which keeps the worker waiting until the dialog is gone.
		log_shell.getDisplay().syncExec(new Runnable() {
			public void run() {
				final Shell dialog = new Shell(log_shell, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
				dialog.setText("Script File ID - User Input");
				FormLayout formLayout = new FormLayout();
				formLayout.marginWidth = 10;
				formLayout.marginHeight = 10;
				formLayout.spacing = 10;
				dialog.setLayout(formLayout);
				Label label = new Label(dialog, SWT.NONE);
				label.setText("Type a script file ID:");
				FormData data = new FormData();
				label.setLayoutData(data);
				Button cancel = new Button(dialog, SWT.PUSH);
				cancel.setText("Cancel");
				data = new FormData();
				data.width = 60;
				data.right = new FormAttachment(100, 0);
				data.bottom = new FormAttachment(100, 0);
				cancel.setLayoutData(data);
				cancel.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						script_file_id[0] = "NO_ID";
						dialog.close();
					}
				});
				final Text text = new Text(dialog, SWT.BORDER);
				data = new FormData();
				data.width = 200;
				data.left = new FormAttachment(label, 0, SWT.DEFAULT);
				data.right = new FormAttachment(100, 0);
				data.top = new FormAttachment(label, 0, SWT.CENTER);
				data.bottom = new FormAttachment(cancel, 0, SWT.DEFAULT);
				text.setLayoutData(data);
				text.forceFocus();
				Button ok = new Button(dialog, SWT.PUSH);
				ok.setText("OK");
				data = new FormData();
				data.width = 60;
				data.right = new FormAttachment(cancel, 0, SWT.DEFAULT);
				data.bottom = new FormAttachment(100, 0);
				ok.setLayoutData(data);
				ok.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						script_file_id[0] = text.getText();
						dialog.close();
					}
				});

				dialog.setDefaultButton(ok);
				dialog.pack();
				dialog.open();
				// Nested event loop: keeps dispatching UI events until OK, Cancel or the window
				// frame disposes the dialog.
				while (!dialog.isDisposed()) {
					if (!dialog.getDisplay().readAndDispatch()) {
						dialog.getDisplay().sleep();
					}
				}
			}
		});
		// OK returns the text as typed, possibly empty. An empty ID is contained in every name, so
		// the later search then succeeds only when the folder holds exactly one .ms file.
		return script_file_id[0];
	}
	
	/**
	 * Functions searches for script file with selected file ID in configured folder
	 * @return File - file found in folder or null otherwise
	 */
	private File searchForScriptFile(final String file_id)
	{
		File script_file = null;
		logMessage("Searching for script file", false, true, "please wait...");
		
		// A missing path, or a path that is not a directory, is reported as a missing scripts
		// folder.
		File f = new File(script_folder);
		if (f != null && f.exists() && f.isDirectory()) {
			FilenameFilter textFilter = new FilenameFilter() {
				@Override
				public boolean accept(File dir, String name) {
					String lowercaseName = name.toLowerCase();
					// Case-insensitive match: the name must end in .ms and contain the ID
					// anywhere, so ID "ab12" accepts "Device_AB12.ms" but not "ab12.txt".
					if (lowercaseName.endsWith(".ms") && lowercaseName.indexOf(file_id.toLowerCase()) != -1) {
						return true;
					} else {
						return false;
					}
				}
			};
			File[] files = f.listFiles(textFilter);
			// Exactly one match is required; no match or several matches both fail the step and
			// return null.
			if (files.length == 1) {
				logMessage("Searching for script file", true, true, "Selected script file: " + files[0].getName());
				script_file = files[0];
			} else if (files.length == 0) {
				logMessage("Searching for script file", true, false, "Could not find script file for selected device! [Script file ID: " + file_id + "]");
			} else if (files.length > 1) {
				logMessage("Searching for script file", true, false, "Many files with the same script ID were found!");
			}
		} else {
			logMessage("Searching for script file", true, false, "Could not find folder with scripts. Check configured path...");
		}
		return script_file;
	}
	
	/**
	 * Function uploads selected script file to the device
	 * @param script_file File - script file to be uploaded
	 * @return String - name of uploaded file (e.g. ABC.ms), or null if upload failed
	 */
	private String sendScriptFile(File script_file)
	{
		String script_name = null;
		
		logMessage("Uploading script file", false, true, "please wait...");
		
		if (script_file != null && script_file.exists()) {
			try {
				FileInputStream fileInputStream = new FileInputStream(script_file);
				// The whole script is read into memory and uploaded under its local file name.
				byte[] cliBytes = IOUtils.toByteArray(fileInputStream);
				fileInputStream.close();
				G6XmlResponse response = https_client.uploadCliScriptFile(device.getDeviceAddress(), script_file.getName(), cliBytes);
				if (response != null) {
					logMessage("Uploading script file", true, response.isPositiveResponse(), response.getResponseMessage() + " [" + response.getFilename() + "]");
					if (response.isPositiveResponse()) {
						// Returns the local name, not the name in the response; the execute and
						// delete commands later refer to the script by this name.
						script_name = script_file.getName();
					}
				} else {
					logMessage("Uploading script file", true, false, "No response after uploading script file!");
				}
			} catch (Exception e) {
				logMessage("Uploading script file", true, false, e.getMessage());
			}
			
		} else {
			logMessage("Uploading script file", true, false, "Could not find selected script file!");
		}
		
		return script_name;
	}
	
	/**
	 * Function sends 'execute' action command with script name parameter
	 * @param script_name String - name of uplaoded file
	 * @return boolean - true - if command was executed correctlt, false otherwise
	 */
	private boolean executeScriptFile(String script_name)
	{
		boolean status = false;
		
		logMessage("Sending 'execute' command", false, true, "please wait...");
		
		// A null name means the upload failed, and the command is not sent.
		if (script_name != null) {
			try {
				status = actions_client.fireAction_execute_cli_script(script_name);
				if (status) {
					logMessage("Sending 'execute' command", true, true, "Command executed correctly.");
				} else {
					logMessage("Sending 'execute' command", true, false, "Command not executed.");
				}
			} catch (Exception e) {
				logMessage("Sending 'execute' command", true, false, e.getMessage());
			}
		} else {
			logMessage("Sending 'execute' command", true, false, "Script file was not uplaoded correctly!");
		}
		
		return status;
	}
	
	/**
	 * Outcome codes of checkExecutionStatus, compared against in start; UNKNOWN is the starting
	 * value until the log shows otherwise.
	 */
	private int EXECUTION_STAUTS_UNKNOWN = -1;
	private int EXECUTION_STAUTS_OK = 0;
	private int EXECUTION_STAUTS_ERROR = 1;
	
	/**
	 * Function downloads execution log file and displays its content in tool window. Function analyse content of file if text identifying execution finish and errors exists
	 * @return int - status identyfing execution status of script file. By default value is set to unknow error (EXECUTION_STAUTS_UNKNOWN)
	 */
	private int checkExecutionStatus()
	{
		logMessage("Checking script execution status", false, true, "please wait...");
		
		// One-element arrays let the UI Runnable below read values that the polling loop updates.
		final boolean[] executed = new boolean[] {false};
		final int[] executionStatus = new int[] {EXECUTION_STAUTS_UNKNOWN};
		final boolean[] logFileStatus = new boolean[] {false};
		
		// Failure budget: each null download or exception uses one attempt, and after five such
		// failures without a finished log, polling stops with the status still UNKNOWN. A log that
		// downloads but has no end line uses no attempt, so polling then continues until the log
		// finishes or the run is cancelled.
		int dataNullCounter = 5;
		
		do {
			try {
				byte[] data = https_client.downloadScriptLogsTextFile_short_timeout(device.getDeviceAddress(), "files.scripts.execute");
				if (data != null) {
					final String log = new String(data);
					// The run counts as finished once either end marker appears; all matching is
					// done on lowercased text.
					if (log.toLowerCase().indexOf("end of action command") != - 1 || log.toLowerCase().indexOf("end of action response") != -1) {
						// Treated as an error when the log has a "script file completed with" line
						// and the word error anywhere; this is checked before the success text.
						if (log.toLowerCase().indexOf("script file completed with") != -1 && log.toLowerCase().indexOf("error") != -1) {
							executionStatus[0] = EXECUTION_STAUTS_ERROR;
							logFileStatus[0] = true;
						} else if (log.toLowerCase().indexOf("script file completed correctly") != -1) {
							executionStatus[0] = EXECUTION_STAUTS_OK;
							logFileStatus[0] = true;
						} 
						// An end marker with neither completion text stops polling but leaves the
						// status UNKNOWN and logFileStatus false.
						executed[0] = true;
					}
					if (log_file != null && !log_file.isDisposed()) {
						log_file.getDisplay().syncExec(new Runnable() {
							public void run() {
								// The text area is refreshed with the full log on each poll, so
								// the operator sees it grow.
								log_file.setText("");
								log_file.setText(log);
								if (executed[0]) {
									log_file.setForeground(log_file.getDisplay().getSystemColor(executionStatus[0]==EXECUTION_STAUTS_OK ? SWT.COLOR_DARK_GREEN : SWT.COLOR_RED));
								}
							}
						});
					}
				} else {
					dataNullCounter--;
				}
				// Half a second between polls; an exception from the download skips this pause.
				Thread.sleep(500);
			} catch (Exception e2) {
				NmpLogManager.getLogManager().debugLog(e2);
				dataNullCounter--;
			}
			
			// Ends the loop once the budget is spent; executed here only means that polling is
			// over, not that the script finished.
			if(dataNullCounter == 0 &&  !executed[0]){
				executed[0] = true;
			}
			
		} while(inProgress && !executed[0]);
		
		// The step row is green only for a confirmed OK; a missing or unrecognised log is reported
		// as a load failure.
		if (logFileStatus[0]) {
			logMessage("Checking script execution status", true, executionStatus[0]==EXECUTION_STAUTS_OK, executionStatus[0]==EXECUTION_STAUTS_OK ? "Script file completed correctly." : "Script file completed with errors!");
		} else {
			logMessage("Checking script execution status", true, false, "Could not load execution log file.");
		}
		
		return executionStatus[0];
	}
	
	/**
	 * Function sends 'delete' command
	 * @param script_name String - name to delete
	 * @return boolean
	 */
	private boolean removeScriptFile(String script_name)
	{
		boolean status = false;
		
		logMessage("Sending 'delete' command", false, true, "please wait...");
		
		// Receives the name returned by sendScriptFile, so null here means the upload did not
		// succeed.
		if (script_name != null) {
			try {
				status = actions_client.fireAction_delete_cli_script(script_name);
				if (status) {
					logMessage("Sending 'delete' command", true, true, "Command executed correctly.");
				} else {
					logMessage("Sending 'delete' command", true, false, "Command not executed.");
				}
			} catch (Exception e) {
				logMessage("Sending 'delete' command", true, false, e.getMessage());
			}
		} else {
			logMessage("Sending 'delete' command", true, false, "Script file was not uplaoded???");
		}
		
		return status;
	}
	
	/**
	 * Function sends 'commit config' command
	 * @return boolean
	 */
	private boolean commitConfig()
	{
		boolean status = false;
		
		logMessage("Sending 'commit config' command", false, true, "please wait...");
		
		try {
			// Sends the commit action with the argument "running"; as with the other commands, an
			// exception is logged and counted as a failure.
			status = actions_client.fireAction_commit_config("running");
			if (status) {
				logMessage("Sending 'commit config' command", true, true, "Command executed correctly.");
			} else {
				logMessage("Sending 'commit config' command", true, false, "Command not executed.");
			}
		} catch (Exception e) {
			logMessage("Sending 'commit config' command", true, false, e.getMessage());
		}
		
		return status;
	}
	
}
