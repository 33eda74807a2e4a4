/*
 * Shows an SWT window that installs one chosen firmware file on a list of devices, with one task
 * per device on a five-thread pool while a TFTP server serves the file. In local mode the file
 * comes from a folder on disk, and each device gets an SshDriver session that runs the firmware
 * update command with the bare file name. In client mode, listing files, TFTP control and
 * per-device work are handed to remote beans from ClientCommands. openToolWindow builds the window
 * and runs its event loop. Update calls startProcedure, and the last finished task stops TFTP and
 * restores the buttons. The flags, counter, pool and current driver are shared between the UI
 * thread and the workers, and every widget change from a worker goes through syncExec.
 */
package com.selvevio.device.switch_MS653410MX.tools;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.client_server.beans.MS653410MX;
import com.selvevio.client_server.beans.TftpServerControlInterface;
import com.selvevio.client_server.client.ClientCommands;
import com.selvevio.client_server.server.ServerSettings;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.gui.GuiApplicationMain;
import com.selvevio.gui.MsgBox;
import com.selvevio.log.NmpLogManager;
import com.selvevio.network.TFTPServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import org.apache.commons.net.tftp.TFTPClient;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.events.ShellListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class FirmwareFileHandler {
	private ApplicationLogic al;
	/**
	 * Devices to update. This stays null when only the no-arg constructor is used, and then the
	 * status table stays empty and Update just resets the buttons.
	 */
	private ArrayList<DeviceObject> devices;
	/**
	 * Folder the local TFTP server uses as both its read and write root. Picking a file in local
	 * mode replaces it with that file's parent folder.
	 */
	private File tftpDir = null;	
	
	/**
	 * Bare file name of the firmware, with no folder part. While it is null, Update only shows an
	 * error. It is set by the local picker, by the remote Select button or by
	 * setSpecificFirmwareFile.
	 */
	private String specificFirmwareFile = null;
	
	/**
	 * In local mode this resolves the TFTP folder under the app data path and creates it if it is
	 * missing; in client mode it only fetches the remote beans. Example: in server mode with data
	 * path D, the folder is D + separator + "FTP".
	 */
	public FirmwareFileHandler() {
		al = ApplicationLogic.getApplicationLogicInstance();			
		if(al.nmpClientMode == false){
			this.tftpDir = new File(al.getAppDataPath() + (al.nmpServerMode ? File.separator + "FTP" : "" ));			
			if(!tftpDir.exists()){
				tftpDir.mkdirs();
			}			
		}else {
			initRemoteFirmwareFileHandler();
		}
	}
	
	public FirmwareFileHandler(ArrayList<DeviceObject> devices){
		// Delegates first so the folder or the remote beans are ready before the device list is
		// kept.
		this();
		this.devices = devices;		
	}
	
	private void initRemoteFirmwareFileHandler(){
		// If ClientCommands hands back no MS653410MX bean, openToolWindow refuses to build the
		// window.
		this.tftpServerControlInterface = ClientCommands.getClientCommands().getTftpServerControlBean();
		this.remoteHandler = ClientCommands.getClientCommands().getMS653410MXBean();
	}
	
	private Shell toolShell = null;	
	private TftpServerControlInterface tftpServerControlInterface;
	private MS653410MX remoteHandler;
	/**
	 * Device address to its status row. If two devices share an address, only the last row stays
	 * in the map and receives updates.
	 */
	private HashMap<String, org.eclipse.swt.widgets.TableItem> tableItemsMap;
	private Button btAction;
	private Button btClose;
	
	/**
	 * Blocks in its own readAndDispatch loop until the shell is disposed, so the call returns only
	 * after the window has closed.
	 */
	public void openToolWindow(Shell parentShell){
		
		if(al.nmpClientMode && remoteHandler == null){
			MsgBox.displayBox(toolShell, SWT.ICON_ERROR, "Firmware update", "Could not init remote service.");
			return; 
		}		
				
		toolShell = new Shell(parentShell, SWT.SHELL_TRIM);
		toolShell.setText("Firmware update");
		toolShell.setImage(parentShell.getImage());		
		toolShell.setLayout(new GridLayout(1, false));
		toolShell.addShellListener(new ShellListener() {			
			@Override
			public void shellIconified(ShellEvent e) {				
			}
			
			@Override
			public void shellDeiconified(ShellEvent e) {				
			}
			
			@Override
			public void shellDeactivated(ShellEvent e) {				
			}
			
			@Override
			public void shellClosed(ShellEvent e) {
				// While an update runs, Close is disabled and e.doit vetoes closing the window.
				// When closing is allowed in client mode, the remote TFTP control bean is
				// destroyed and its errors are ignored.
				if(btClose.isEnabled()){
					if(al.nmpClientMode && tftpServerControlInterface != null){
						try {
							tftpServerControlInterface.destroy();
						} catch (Exception e2) {}
					}
				}
				e.doit = btClose.isEnabled();									
			}
			
			@Override
			public void shellActivated(ShellEvent e) {				
			}
		});
		
		// The call order sets the vertical layout. createStatusPanel has to run before any status
		// update, because it fills tableItemsMap.
		createModeConfigPanel();
		new Label(toolShell, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		createStatusPanel();
		new Label(toolShell, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		createActionBar();
				
		toolShell.pack();
		toolShell.open();
		
		while (!toolShell.isDisposed()) {
			if (!toolShell.getDisplay().readAndDispatch())
				toolShell.getDisplay().sleep();
		}
	}
	
	private void createModeConfigPanel() {
		Composite composite = new Composite(toolShell, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));				
		
		// Both branches build a label, a read-only text and a button; they differ only in where
		// the file list comes from.
		if(al.nmpClientMode == false){
			composite.setLayout(new GridLayout(3, false));
			
			Label l = new Label(composite, SWT.NONE);
			l.setText("Firmware file:");
						
			org.eclipse.swt.layout.GridData gd = new GridData();
			gd.widthHint = 200;
			
			final Text txtFirmwareFile = new Text(composite, SWT.READ_ONLY | SWT.BORDER);
			txtFirmwareFile.setLayoutData(gd);
			txtFirmwareFile.setText("");
			
			Button btSelectFirmwareFile = new Button(composite, SWT.PUSH);
			btSelectFirmwareFile.setText("Select firmware file...");			
			btSelectFirmwareFile.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					FileDialog fileDiag = new FileDialog(toolShell, SWT.OPEN);
					// Opens in tftpDir, which after an earlier pick is the folder last chosen.
					fileDiag.setFilterPath(tftpDir.getAbsolutePath());
					fileDiag.setText(toolShell.getText());
					
					String file = fileDiag.open();
					if(file != null){
						File tmpFirmwareFile = new File(file);
						if(tmpFirmwareFile.exists()){
							// Only the bare name is stored and sent to devices, so the served
							// folder has to move to wherever the file actually sits.
							tftpDir = tmpFirmwareFile.getParentFile();
							txtFirmwareFile.setText(tmpFirmwareFile.getName());
							specificFirmwareFile = tmpFirmwareFile.getName();
						}
					}
				}			
			});		
		}else{
			composite.setLayout(new GridLayout(3, false));
			
			Label l = new Label(composite, SWT.NONE);
			l.setText("Firmware file:");
						
			org.eclipse.swt.layout.GridData gd = new GridData();
			gd.widthHint = 200;
			
			final Text txtFirmwareFile = new Text(composite, SWT.READ_ONLY | SWT.BORDER);
			txtFirmwareFile.setLayoutData(gd);
			txtFirmwareFile.setText("");
			
			Button btSelectFile = new Button(composite, SWT.PUSH);
			btSelectFile.setText("Select firmware file...");
			btSelectFile.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					// Asks the server for its firmware list. If the list is null or empty, an
					// error is shown instead of the dialog.
					ArrayList<String> firmwareFiles = remoteHandler.getFirmwareFilesList();
					if(firmwareFiles != null && !firmwareFiles.isEmpty()){						
						final Shell sh = new Shell(toolShell, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
						sh.setText(toolShell.getText());
						sh.setImage(toolShell.getImage());
						sh.setLayout(new GridLayout(4, false));
						
						GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1);
						gd.heightHint = 150;
						gd.widthHint = 300;
						final List list = new List(sh, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL|SWT.BORDER); 
						list.setLayoutData(gd);
						
						for (int loopIndex = 0; loopIndex < firmwareFiles.size(); loopIndex++) {							
							list.add(firmwareFiles.get(loopIndex));
						}												
						
						new Label(sh, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, 4, 1));
						
						final Button btDownload = new Button(sh, SWT.PUSH);					
						btDownload.setText("Download");
						btDownload.setLayoutData(new GridData(GridData.END, SWT.BEGINNING, true, false));
						// Download and Select stay disabled until the list has a selection; the
						// list listener below enables them.
						btDownload.setEnabled(false);
						btDownload.addSelectionListener(new SelectionAdapter() {
							public void widgetSelected(SelectionEvent e) {
								int idx = list.getSelectionIndex();
								if(idx != -1){
									FileDialog fileDiag = new FileDialog(toolShell, SWT.SAVE);																		
									fileDiag.setText(toolShell.getText());
									fileDiag.setFileName(list.getItem(idx));																		
									String file = fileDiag.open();
									if(file != null){																				
										// Starts the server's TFTP service for this one transfer.
										// The stop call further down runs whether the transfer
										// threw or not.
										String errMessage = tftpServerControlInterface.startTftpServer(1, true);										
										if(errMessage == null){
											try {
												org.apache.commons.net.tftp.TFTPClient client = new TFTPClient();
												// Sets a 20000 ms default socket timeout for the
												// TFTP client.
												client.setDefaultTimeout(20000);
												client.open();
												
												FileOutputStream fos = new FileOutputStream(file);
												// Fetches the selected name in binary mode from the
												// server address into the chosen local file.
												client.receiveFile(list.getItem(idx), org.apache.commons.net.tftp.TFTP.BINARY_MODE, fos, ClientCommands.getClientCommands().getNmps_ip_address());
												fos.close();
												client.close();
											} catch (Exception e1) {
												NmpLogManager.getLogManager().debugLog(e1);
												MsgBox.displayBox(toolShell, SWT.ICON_ERROR, toolShell.getText(), e1.getMessage());	
											}																						
											tftpServerControlInterface.stopTftpServer();									
										}else {
											MsgBox.displayBox(toolShell, SWT.ICON_ERROR, toolShell.getText(), "NMP Server could not start TFTP!\n" + errMessage);	
										}										
									}									
								}
							}
						});
						
						Button btUpload = new Button(sh, SWT.PUSH);
						btUpload.setText("Upload");
						btUpload.setLayoutData(new GridData(GridData.END, SWT.BEGINNING, false, false));
						btUpload.addSelectionListener(new SelectionAdapter() {
							public void widgetSelected(SelectionEvent e) {
								FileDialog fileDiag = new FileDialog(toolShell, SWT.OPEN);																		
								fileDiag.setText(toolShell.getText());										
								String file = fileDiag.open();
								if(file != null){																				
									String errMessage = tftpServerControlInterface.startTftpServer(1, true);										
									if(errMessage == null){
										try {
											org.apache.commons.net.tftp.TFTPClient client = new TFTPClient();
											client.setDefaultTimeout(20000);
											client.open();
											
											FileInputStream fis = new FileInputStream(file);
											// Sends the file under its bare name, which is the
											// name it then shows under in the server list.
											client.sendFile(fileDiag.getFileName(), org.apache.commons.net.tftp.TFTP.BINARY_MODE, fis, ClientCommands.getClientCommands().getNmps_ip_address());
											fis.close();
											client.close();
										} catch (Exception e1) {
											NmpLogManager.getLogManager().debugLog(e1);
											MsgBox.displayBox(toolShell, SWT.ICON_ERROR, toolShell.getText(), e1.getMessage());	
										}																						
										tftpServerControlInterface.stopTftpServer();																			
										// Re-reads the server list and rebuilds the widget.
										// removeAll clears the selection, and firing Selection
										// reruns the list listener, so Download and Select are
										// disabled again.
										ArrayList<String> configurationFiles = remoteHandler.getFirmwareFilesList();
										if(configurationFiles != null && !configurationFiles.isEmpty()){
											list.removeAll();
											for (int loopIndex = 0; loopIndex < configurationFiles.size(); loopIndex++) {							
												list.add(configurationFiles.get(loopIndex));
											}
											list.notifyListeners(SWT.Selection, null);
										}
										else{
											MsgBox.displayBox(toolShell, SWT.ICON_ERROR, toolShell.getText(), "Could not get firmware files list from server.\nCheck if any firmware file available at the $SERVER_DATA_DIR/DeviceConfigurationFiles");
										}
									}else {
										MsgBox.displayBox(toolShell, SWT.ICON_ERROR, toolShell.getText(), "NMP Server could not start TFTP!\n" + errMessage);	
									}										
								}
							}
						});
						
						final Button btSelect = new Button(sh, SWT.PUSH);
						btSelect.setText("Select");
						btSelect.setLayoutData(new GridData(GridData.END, SWT.BEGINNING, false, false));
						btSelect.setEnabled(false);
						btSelect.addSelectionListener(new SelectionAdapter() {
							public void widgetSelected(SelectionEvent e) {
								int idx = list.getSelectionIndex();
								if(idx != -1){
									// Only the chosen name is kept. The dialog closes even when
									// nothing was selected.
									specificFirmwareFile = list.getItem(idx);
									txtFirmwareFile.setText(specificFirmwareFile);
								}
								sh.close();
							};																			
						});
						
						// This local button hides the field of the same name and only closes the
						// dialog.
						Button btClose = new Button(sh, SWT.PUSH);
						btClose.setText("Cancel");
						btClose.setLayoutData(new GridData(GridData.END, SWT.BEGINNING, false, false));
						btClose.addSelectionListener(new SelectionAdapter() {
							public void widgetSelected(SelectionEvent e) {						
								sh.close();
							};
						});
						
						
						list.addSelectionListener(new SelectionAdapter() {
							public void widgetSelected(SelectionEvent e) {
								btDownload.setEnabled(list.getSelectionIndex() != -1);
								btSelect.setEnabled(list.getSelectionIndex() != -1);	
							};
						});						
						
						sh.pack();
						sh.open();								
					}
					else{
						MsgBox.displayBox(toolShell, SWT.ICON_ERROR, toolShell.getText(), "Could not get firmware files list from server.\nCheck if any firmware file available at the $SERVER_DATA_DIR/FTP");
					}
				}			
			});
		}		
	}	
	
	/**
	 * Lets a caller set the file name up front without using the picker.
	 */
	public void setSpecificFirmwareFile(String specificFirmwareFile) {
		this.specificFirmwareFile = specificFirmwareFile;
	}

	/**
	 * Adds one row per device, with its address in column 0. Column 1 is later filled by the
	 * worker threads. The columns are 150 and 300 pixels wide.
	 */
	private void createStatusPanel(){
		GridData gd = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
		gd.heightHint = 100;
		Table statusTable = new Table(toolShell, SWT.SINGLE | SWT.BORDER | SWT.FULL_SELECTION);
		statusTable.setLayoutData(gd);
		statusTable.setLinesVisible(true);
		statusTable.setHeaderVisible(true);
		
		String[] columns = new String[]{"Device IP", "Status"};
		for (int i = 0; i < columns.length; i++) {
			TableColumn column = new TableColumn(statusTable, SWT.NONE);							
			column.setText(columns[i]);
			column.setWidth(i == 0 ? 150 : 300);
		}		
		
		if(devices != null){
			tableItemsMap = new HashMap<String, org.eclipse.swt.widgets.TableItem>();
			for (DeviceObject device : devices) {
				org.eclipse.swt.widgets.TableItem item = new org.eclipse.swt.widgets.TableItem(statusTable, SWT.NONE);
				item.setText(0, device.getDeviceAddress());
				tableItemsMap.put(device.getDeviceAddress(), item);
			}
		}
	}
	
	/**
	 * Called from pool threads. syncExec runs the change on the UI thread and makes the worker
	 * wait for it. The row turns green on success and red otherwise, and addresses with no row are
	 * ignored.
	 */
	private void setStatusMessage(final String deviceAddress, final boolean success, final String message){
		if(tableItemsMap != null && tableItemsMap.containsKey(deviceAddress)){						
			if(!tableItemsMap.get(deviceAddress).isDisposed()){
				toolShell.getDisplay().syncExec(new Runnable() {				
					@Override
					public void run() {
						tableItemsMap.get(deviceAddress).setText(1, message);
						tableItemsMap.get(deviceAddress).setBackground(success ? GuiApplicationMain.cPastelLightGreen : GuiApplicationMain.cPastelLightRed);					
					}
				});
			}
		}
	}
	
	/**
	 * Resets a row to "Processing..." on white just before its device is handled.
	 */
	private void setProcessingMessage(final String deviceAddress){
		if(tableItemsMap != null && tableItemsMap.containsKey(deviceAddress)){														
			if(!tableItemsMap.get(deviceAddress).isDisposed()){				
				toolShell.getDisplay().syncExec(new Runnable() {				
					@Override
					public void run() {
						tableItemsMap.get(deviceAddress).setText(1, "Processing...");
						tableItemsMap.get(deviceAddress).setBackground(toolShell.getDisplay().getSystemColor(SWT.COLOR_WHITE));
					}
				});
			}
		}
	}
	
	private void createActionBar() {
		Composite composite = new Composite(toolShell, SWT.NONE);
		composite.setLayoutData(new GridData(GridData.END, SWT.BEGINNING, false, false));
		composite.setLayout(new GridLayout(2, false));
		
		btAction = new Button(composite, SWT.PUSH);
		btAction.setText("Update");
		btAction.setLayoutData(new GridData(GridData.END, GridData.CENTER, false, false));
		btAction.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// While inProgress is set, the same button acts as Stop and goes to setStop
				// instead of starting another run.
				if(!inProgress){
					if(specificFirmwareFile != null){
						startProcedure();
					}else{
						MsgBox.displayBox(toolShell, SWT.ICON_ERROR, toolShell.getText(), "No firmware file selected!");
					}
				}
				else{
					setStop();
				}								
			};
		});
		
		btClose = new Button(composite, SWT.PUSH);
		btClose.setText("Close");
		btClose.setLayoutData(new GridData(GridData.END, GridData.CENTER, false, false));
		btClose.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {						
				toolShell.close();
			};
		});
	}
	
	
	/**
	 * The queueing loop and the workers read stop, while only the Update handler reads inProgress.
	 */
	private boolean stop = false;
	private boolean inProgress = false;
	
	/**
	 * Runs on the UI thread from the button handler, so it needs no syncExec. It also clears any
	 * stop flag left over from an earlier run.
	 */
	private void setInProgress(){
		btAction.setText("Stop");
		btAction.pack();
		btClose.setEnabled(false);
		inProgress = true;
		stop = false;
	}
	
	/**
	 * Wrapped in syncExec because the last worker thread calls this too. On the UI thread,
	 * syncExec just runs the block directly.
	 */
	private void setFinished(){		
		toolShell.getDisplay().syncExec(new Runnable() {
			
			@Override
			public void run() {
				btAction.setText("Update");
				btAction.pack();
				btAction.setEnabled(true);
				btClose.setEnabled(true);
				inProgress = false;
				stop = false;				
			}
		});				
	}
	
	private void setStop(){
		toolShell.getDisplay().syncExec(new Runnable() {			
			@Override
			public void run() {
				btAction.setEnabled(false);	//just disable, performing next action will enable it again
				// The flag is set first so tasks not yet past the check skip processDevice.
				// shutdownNow then drops waiting tasks and refuses new ones.
				// driver holds only the session last created by processDevice.
				stop = true;
				// TFTP is stopped and the buttons are restored before the pool is torn down. Any
				// task that finishes after this sees its pool shut down and skips counting.
				stopTftpServer();
				
				setFinished();
				
				// purge removes cancelled tasks from the queue. shutdownNow interrupts the running
				// workers, and the queued tasks it hands back are dropped here.
				threadPoolExecutor.purge();
				threadPoolExecutor.shutdownNow();
				try {
					// Ends the SSH session currently stored so its work stops; any exception from
					// this is ignored.
					if(driver != null){
						driver.forceDisconnect();
					}									
				} catch (Exception e) {}
			}
		});			
	}
	
	/**
	 * Number of finished tasks in the current run, changed only while holding the handler's
	 * monitor.
	 */
	private int completedCounter = 0;
	private ThreadPoolExecutor threadPoolExecutor = null;
	private void startProcedure(){		
				
		// A null or empty device list just restores the buttons without starting TFTP or a pool.
		if(devices == null || devices.size() == 0){
			setFinished();
			return;
		}				
		
		setInProgress();
		
		String errorMsg = startTftpServer();
				
		completedCounter = 0;
		
		// Five workers run at once. Example: with 12 devices, five start, the rest wait in the
		// queue, and the twelfth completion ends the run.
		threadPoolExecutor = (ThreadPoolExecutor) Executors.newFixedThreadPool(5);
		// Captures this run's pool so each task checks its own pool and not one that a later run
		// stored in the field.
		final ThreadPoolExecutor runExecutor = threadPoolExecutor;
		
		if(errorMsg == null){
			for (final DeviceObject deviceObject : devices) {								
				// Once stop is set, the loop stops queueing, and the remaining devices are never
				// submitted.
				if(stop == true){
					return;
				}
				Runnable runnable = new Runnable() {					
					@Override
					public void run() {
						// A task taken off the queue after stop skips its device but still reaches
						// the counting block.
						if(!stop){							
							setProcessingMessage(deviceObject.getDeviceAddress());	
							String errorMsg = processDevice(deviceObject.getDeviceAddress(), deviceObject.getSecuredSessionUserNameG6(), deviceObject.getSecuredSessionUserPasswordG6());
							if( errorMsg == null) {
								setStatusMessage(deviceObject.getDeviceAddress(), true, "Firmware updated");
							}else {
								setStatusMessage(deviceObject.getDeviceAddress(), false, errorMsg);
							}														
						}
						// The lock is needed because up to five workers can finish at once. When
						// the count equals devices.size(), the last task stops TFTP, restores the
						// buttons, zeroes the counter and asks the pool for an orderly shutdown.
						synchronized (FirmwareFileHandler.this) {
							if(runExecutor.isShutdown()) return;
							completedCounter++;						
							if(completedCounter == devices.size()){
								stopTftpServer();
								setFinished();										
								completedCounter = 0;
								threadPoolExecutor.shutdown();
							}
						}
					}
				};				
				threadPoolExecutor.execute(runnable);
			}	
		}else{
			// If TFTP fails to start, the run aborts before any task is queued, and the unused
			// pool is shut down.
			MsgBox.displayBox(toolShell, SWT.ICON_ERROR, toolShell.getText(), "Could not start TFTP Server. " + errorMsg);
			threadPoolExecutor.shutdown();
			setFinished();
		}
	}
	
	private TFTPServer tftpServer = null;	
	public String startTftpServer(){
		if(al.nmpClientMode == false){
			String interfaceAddress = "0.0.0.0";
			
			if(ApplicationLogic.getApplicationLogicInstance().nmpServerMode) {
				interfaceAddress = ServerSettings.getServerSettingsInstance().getConfiguration().getProperty("deviceInterfaceAddress", "0.0.0.0");
			}else{
				interfaceAddress = ApplicationLogic.getApplicationLogicInstance().getApplicationConfigData().get("defSnmpTrapInterface");
			}
			
			if(interfaceAddress.equals("0.0.0.0")) {
				return "Wrong interface address 0.0.0.0 for TFTP Server. Change interface at the NMP Settings.";
			}
			try {
				// Serves tftpDir for both reads and writes on the chosen address and logs to
				// stdout and stderr. Both the retry count and the socket timeout are set to 2000.
				tftpServer = new TFTPServer(tftpDir, tftpDir, InetAddress.getByName(interfaceAddress), TFTPServer.ServerMode.GET_AND_PUT, false);
				tftpServer.setMaxTimeoutRetries(2000);
				tftpServer.setLog(System.out);
				tftpServer.setLogError(System.err);
				tftpServer.setSocketTimeout(2000);
				return null;
			} catch (Exception exception) {
				return exception.getMessage();
			}
		}else {
			return tftpServerControlInterface.startTftpServer(1, false);
		}		
	}
	
	/**
	 * Errors are only debug-logged, so callers never see a failure. In local mode, a server that
	 * was never created is skipped.
	 */
	public void stopTftpServer(){
		try {
			if(al.nmpClientMode == false){
				if(tftpServer != null){
					tftpServer.shutdown();					
				}
			}else{
				tftpServerControlInterface.stopTftpServer();
			}
		} catch (Exception e2) {
			NmpLogManager.getLogManager().debugLog(e2);
		}
	}
	
	/**
	 * The most recent SSH session, kept so setStop can force it to disconnect. Up to five workers
	 * write it, each one overwriting the last.
	 */
	private SshDriver driver = null;
	/**
	 * Returns null on success or an error text. In local mode it resolves the interface address
	 * the same way as startTftpServer and opens an SshDriver with the device credentials. Only the
	 * bare file name is passed to the update command.
	 */
	public String processDevice(String deviceAddress, String user, String password){
		if(al.nmpClientMode == false){
			String interfaceAddress = "0.0.0.0";
			
			if(ApplicationLogic.getApplicationLogicInstance().nmpServerMode) {
				interfaceAddress = ServerSettings.getServerSettingsInstance().getConfiguration().getProperty("deviceInterfaceAddress", "0.0.0.0");
			}else{
				interfaceAddress = ApplicationLogic.getApplicationLogicInstance().getApplicationConfigData().get("defSnmpTrapInterface");
			}
			
			if(interfaceAddress.equals("0.0.0.0")) {
				return "Wrong interface address configured (0.0.0.0). Reconfigure interface used by application.";
			}
						
			SshDriver sshDriver = new SshDriver(interfaceAddress, deviceAddress, user, password);
			driver = sshDriver;
			boolean test = sshDriver.executeFirmwareUpdateCommand(specificFirmwareFile);	
			if(test){
				// Clears the field only if no other worker has replaced it since, so a newer
				// session can still be reached by Stop.
				if(driver == sshDriver) driver = null;
				return null;
			}else {
				// The message is read before the field is cleared, while this session's result is
				// still at hand.
				String lastMessage = sshDriver.getLastMessage();
				if(driver == sshDriver) driver = null;
				return lastMessage;
			}				
		}else {
			// In client mode the server handles the device and returns the result text.
			return remoteHandler.processDeviceFirmwareFile(deviceAddress, specificFirmwareFile);
		}				
	}

}
