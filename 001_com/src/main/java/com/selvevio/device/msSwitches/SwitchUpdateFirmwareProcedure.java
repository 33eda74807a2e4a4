/*
 * Runs a firmware update of managed switches from an SWT dialog. It pushes one firmware file to a
 * list of device addresses over TFTP, either from this host or, in client mode, through a server
 * that first receives the file by FTPS. The GUI constructor builds the window, can start the run
 * at once when a file is passed, and then blocks in its own event loop until the window is
 * disposed. A run goes through either a single worker thread that handles the addresses in order,
 * or a ScheduledThreadPoolExecutor of UpdateTask state machines. Both paths move addresses from
 * ipList into ipListInProgress and then into ipListFinishedOk or ipListFinishedError, mirror that
 * state in the per-row SwitchUpdateInfo records kept in updateInfo, and end in
 * finishUpdateProcedure. A second constructor serves a single device with no window through
 * updateDhcpAutoconfigRequestor.
 */
package com.selvevio.device.msSwitches;

import com.selvevio.eventManager.EventsConfig;
import com.selvevio.deviceOperationLogic.DeviceTypeAndStatus;
import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.applicationLogic.FirmwareUpdateProgressBarInterface;
import com.selvevio.applicationLogic.LogShortFormatter;
import com.selvevio.client_server.beans.DeviceFirmwareUpdateMethods;
import com.selvevio.client_server.beans.DeviceFirmwareUpdateProcedure;
import com.selvevio.client_server.client.ClientCommands;
import com.selvevio.client_server.client.ServerConfigurations;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceList.DevicesList;
import com.selvevio.deviceOperationLogic.DeviceSelvevioUdpGetSetData;
import com.selvevio.eventManager.EventManager;
import com.selvevio.gui.GuiActions;
import com.selvevio.gui.GuiApplicationMain;
import com.selvevio.gui.GuiDisplay;
import com.selvevio.gui.GuiLogicAndAdditionalWindows;
import com.selvevio.gui.MsgBox;
import com.selvevio.licenseManager.v2.Nmpv2LicenseManager;
import com.selvevio.log.NmpLogManager;
import com.selvevio.network.FtpsOperations;
import com.selvevio.network.TftpClient;
import com.selvevio.tools.scheduler.FirmwareUpdateTask;
import com.selvevio.tools.scheduler.ScheduledTask;
import com.selvevio.tools.scheduler.ScheduledTaskEditor;
import com.selvevio.tools.scheduler.Scheduler;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.io.CopyStreamAdapter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * The four address lists together describe a run: an address sits in ipList until its update
 * starts, then in ipListInProgress, then in one of the two finished lists. The summary label and
 * getNotification are computed from their sizes. Worker threads write these lists and the
 * SwitchUpdateInfo records, while the UI thread reads the sizes inside the asyncExec callbacks of
 * SwitchUpdateInfo.
 */
public class SwitchUpdateFirmwareProcedure { 
	//program internal elements
	private SwitchUpdateFirmwareProcedure self;
	/**
	 * Set to false while the client-mode upload runs; the shellClosed listener then refuses every
	 * close request.
	 */
	private boolean closeAllowed = true;
	/**
	 * True from the start of a run until finishUpdateProcedure clears it. It decides whether the
	 * start button starts or stops a run, and whether closing the window asks for confirmation.
	 */
	private boolean inProgress = false; //procedure is in progress
	/**
	 * Set once a task has been handed to a scheduler. In client mode it keeps shellClosed from
	 * finishing the server-side procedure after the task was given to the server scheduler
	 * together with serverFileName.
	 */
	private boolean wasScheduled = false;
	/**
	 * Selects the run mode: false runs one_by_one_UpdateProcedure, true runs the executor-based
	 * UpdateTask run.
	 */
	private boolean multiThread = false;
	private Thread updateProcedureThread;
	private HashMap<String, Thread> multiUpdateThreads;
	private File firmware; //firmware file
	/**
	 * Derived from the chosen file as length/512 + 1, and multiplied by the address count into
	 * maxSize. Both stay -1 until a firmware file is set.
	 */
	private int fileSize = -1;
	private int maxSize = -1;
	private ArrayList<String> ipList; //list of IP addresses of devices to be updated
	private ArrayList<String> ipListInProgress; //list of IP of devices that are currently updated
	private ArrayList<String> ipListFinishedOk; //list of IP of devices that were updated successfully 
	private ArrayList<String> ipListFinishedError; //list of IP of devices that were not updated
	/**
	 * Keyed by address. It is filled with one record per table row when the window is built, and
	 * read by the workers, the start listener and the schedule window.
	 */
	private HashMap <String, SwitchUpdateInfo> updateInfo; //map: IP Address <--> hardware objets for the update GUI
	private Logger logger; //log handler
	private String logFilePath; //log file path: can be null
	/**
	 * Core pool size of the ScheduledThreadPoolExecutor, so at most this many UpdateTask steps run
	 * at the same moment.
	 */
	private int maxConcurrentTasks = 50;
	/**
	 * Limit on simultaneous firmware pushes in the executor-based run; UpdateTask treats 0 as no
	 * limit.
	 */
	private int maxConcurentTftpClients = 15; //max concurrent tftp clients for update
	private int currentConcurentTftpClients = 0;
	//--------------------------------
	//handlers
	private ApplicationLogic al; //application logic handler
	private Shell parentShell; //parent shell 
	private Shell shell; //shell of this dialog
	private Table statusTable; //table that serves as container for hardware objects for the update GUI
	private ProgressBar totalBar; //total progress bar
	private Button btStartUpdate; //start update button
	private Button btFileSelect; //file select button
	private Button btLogFile; //log file button
	private Button btScheduleUpdate; //schedule update button
	private Button btClose; //close button
	private Label lUpdateStatus; //update status label
	private Label lName;
	private Label lStatus;
	private ProgressBar fileUploadBar; //firmware file upload progress (client mode only)
	private Label lLogPath; //Label that serves as container for the log file path
	/**
	 * Poll thread limit saved before a run lowers it to 1; finishUpdateProcedure writes it back
	 * unless it is 0.
	 */
	private int maxPollThread;
	/**
	 * Maps the integer result code of a push (0 to 5) to a localized text shown in the table's
	 * TFTP column. A code outside 0..5 maps to null.
	 */
	private HashMap<Integer, String> msg;
	/**
	 * Upload progress listener, built once on first use and passed to every FTPS upload so
	 * fileUploadBar follows the byte count.
	 */
	private CopyStreamAdapter cpLis = null;	
	/**
	 * Set when the dialog runs a scheduler task; finishUpdateProcedure sends it the result text
	 * from getNotification and marks it finished. Null for a run started by hand.
	 */
	private FirmwareUpdateTask scheduledTask; //scheduled task - object
	
	/**
	 * Builds the dialog and does not return until the window is disposed, because eventLoop is the
	 * last step. A non-null firmareFile starts the update without user input, and a non-null
	 * logFilePath enables CSV logging for that automatic start. The caller's ipList is copied
	 * element by element, so removals made here do not change the caller's list.
	 */
	public SwitchUpdateFirmwareProcedure(ArrayList<String> ipList, boolean multiThread, Shell parentShell, File firmareFile, String logFilePath, FirmwareUpdateTask scheduledTask) {
		al = ApplicationLogic.getApplicationLogicInstance();		
		//----------------------------------------------------
		msg = new HashMap <Integer, String> ();
		// Result texts for push codes 0 to 5, looked up by code after each push.
		msg.put(0, al.bundle.getString("info.txt691"));
		msg.put(1, al.bundle.getString("info.txt692"));
		msg.put(2, al.bundle.getString("info.txt693"));
		msg.put(3, al.bundle.getString("info.txt694"));
		msg.put(4, al.bundle.getString("info.txt695"));
		msg.put(5, al.bundle.getString("info.txt696"));
		//----------------------------------------------------
		this.multiThread = multiThread;
		firmware = firmareFile;
		this.logFilePath = logFilePath;
		self = this;
		//----------------------------------------------------
		this.ipList = new ArrayList <String> ();		
		for (String string : ipList) {
			this.ipList.add(string);
		}
		ipListInProgress = new ArrayList <String> ();
		ipListFinishedOk = new ArrayList <String> ();
		ipListFinishedError = new ArrayList <String> ();	
		//----------------------------------------------------
		updateInfo = new HashMap <String, SwitchUpdateInfo> ();
		this.parentShell = parentShell;
		this.scheduledTask = scheduledTask;
		//displays the progress bar/GUI
		boolean autoStart = false;
		if (firmareFile != null) {
			autoStart = true;
		}
		// Widgets must exist before autoStart, which writes to labels and fires the start button's
		// listener. The window build also registers an updateInfo record for every address in
		// ipList.
		displayProgressBarWindow();
		//---------------
		if (autoStart) {
			autoStart();
		}
		//---------------		
		eventLoop();
	}
	
	/**
	 * Saves the current non-user poll thread limit in maxPollThread and drops it to 1 for the run,
	 * so finishUpdateProcedure can restore it. The header written here has seven
	 * semicolon-separated fields, matching the rows written by update and updateRemote.
	 */
	private void startUpdateProcedure(boolean multiThread) {		
		maxPollThread = GuiActions.getGuiActionsInstance().getMaxThreadsNonUser();
		GuiActions.getGuiActionsInstance().setMaxThreadsNonUser(1);
		//------------------------------------
		inProgress = true;
		//------------------------------------
		if (logger != null) {
			logger.info("Device IP address;Start time;End time;Old revision;New revision;TFTP Client message;Update status");
		}
		// The sequential path handles one address at a time on a dedicated thread; the other path
		// schedules one UpdateTask per address on an executor.
		if (!multiThread) {
			one_by_one_UpdateProcedure();
		} else {
			startScheduledTasksUpdateProcedure();
		}
	}
	
	/**
	 * Starts updateProcedureThread, which runs update or updateRemote for the addresses one after
	 * another and then calls finishUpdateProcedure on that same thread. The button listener
	 * returns at once, and progress reaches the GUI only through the asyncExec calls in
	 * SwitchUpdateInfo.
	 */
	private void one_by_one_UpdateProcedure() {
		updateProcedureThread = new Thread(new Runnable() {			
			@Override
			public void run() {				
				// A snapshot array is iterated because update and updateRemote remove the address
				// from ipList while the loop runs. Iterating the list itself would skip entries or
				// fail.
				String [] ipListCopy = new String[self.ipList.size()];
				self.ipList.toArray(ipListCopy);
				for (int i = 0; i < ipListCopy.length; i++) {
					if (al.nmpClientMode) {
						updateRemote(ipListCopy[i]);
					} else {
						update(ipListCopy[i]);
					}					
				}
				finishUpdateProcedure();				
			}
		});
		updateProcedureThread.setName("firmware update thread");
		updateProcedureThread.start();		
	}
	
	private void multi_UpdateProcedure() {
		multiUpdateThreads = new HashMap<String, Thread>();
		updateProcedureThread = new Thread(new Runnable() {
			@Override
			public void run() {
				while (self.ipList.size() > 0) {
					if (self.currentConcurentTftpClients < self.maxConcurentTftpClients) {
						final String deviceAddress = self.ipList.get(0);
						Thread updateThread = new Thread(new Runnable() {							
							@Override
							public void run() {
								if (al.nmpClientMode) {
									updateRemote(deviceAddress);
								} else {
									update(deviceAddress);
								}								
								synchronized (self) {
									self.currentConcurentTftpClients--;
									self.multiUpdateThreads.remove(deviceAddress);
									self.notify();
								}
								//check if that was the last thread?
								if (self.multiUpdateThreads.size() == 0) {
									finishUpdateProcedure();
								}								
							}
						});
						updateThread.setName("update single device thread " + deviceAddress);
						self.ipList.remove(0);
						self.currentConcurentTftpClients++;						
						self.multiUpdateThreads.put(deviceAddress, updateThread);
						updateThread.start();
					} else {
						synchronized (self) {
							try {
								self.wait();
							} catch (InterruptedException e) {
								NmpLogManager.getLogManager().debugLog(e);
							}
						}						
					}					
				}				
			}
		});
		updateProcedureThread.setName("multi firmware update thread");
		updateProcedureThread.start();
	}	
	
	/**
	 * Runs the whole update for one address on the calling worker thread and blocks until the
	 * device has been re-checked. The gates come in order: known device, device type and status,
	 * U-MAC update rights, then a file matching the article number. The row's bar advances one
	 * step per passed gate, up to 6. The first failing gate sets its message, raises a firmware
	 * error event, moves the address to ipListFinishedError, sets status 1 and fills the bar. A
	 * CSV row is logged at the end when a logger is active.
	 */
	private void update(String deviceAddress) {
		DeviceObject deviceObject = DevicesList.getDevicesListInstance().getDeviceObject(deviceAddress);
		EventManager.getEventManager().userDeviceEvent(EventManager.getCurrentUserName(), deviceObject, EventsConfig.TYPE_DEVICE_FIRMWARE_INFO, al.bundle.getString("msg.txt20"), false);
		SwitchUpdateInfo switchUpdateInfo = null;
		// Rows are normally created in displayProgressBarWindow. A new SwitchUpdateInfo is made
		// only for an address without one, and that record has no table item or bar, so its
		// setters change no widget.
		if (updateInfo.containsKey(deviceAddress)) {
			switchUpdateInfo = updateInfo.get(deviceAddress);
		} else {
			switchUpdateInfo = new SwitchUpdateInfo();
			updateInfo.put(deviceAddress, switchUpdateInfo);
		}		
		if (deviceObject != null) {
			// The status is read before the address moves to ipListInProgress. The move happens
			// for any known device, whether or not the check passes.
			boolean deviceStatus = checkDeviceStatus(deviceObject);
			ipList.remove(deviceAddress);
			ipListInProgress.add(deviceAddress);
			// -1 colours the row black and refreshes the summary counts shown below the table.
			switchUpdateInfo.setSwitchUpdateStatus(-1);
			if (deviceStatus) {
				//device object is a switch (MS6..)?
				switchUpdateInfo.updateProgressBar(1);
				// Checked through a UDP get/set object for this device; on false the row gets the
				// secured session warning.
				boolean checkUmacRights = new DeviceSelvevioUdpGetSetData(deviceObject).checkFirmwareUpdateRights();
			    if (checkUmacRights) {
			    	//correct U-MAC rights extended mode password is set?
			    	switchUpdateInfo.updateProgressBar(2);
			    	// ARTNO and SREV come from the device's cached M frame. SREV is stored as the
			    	// old firmware before anything is sent, and fileTest also requires it to
			    	// contain certain type codes for two of the header types.
			    	String artNo = deviceObject.getUdpData("M","ARTNO");
					String extArtNo = deviceObject.getUdpData("M","ARTNOEXT");	
					switchUpdateInfo.setSwitchOldFirmware(deviceObject.getUdpData("M","SREV"));
					boolean fileTest = fileTest(self.firmware, artNo, extArtNo, deviceObject.getUdpData("M","SREV"), deviceObject.getDeviceType());
					if (fileTest) {
						//firmware file is correct (ArtNo type correct and device FW type is correct)?
						switchUpdateInfo.updateProgressBar(3);
						//------------------------------------
						deviceObject.setDeviceStatus(DeviceTypeAndStatus.STATUS_FIRMWARE_UPDATE, true);
						//------------------------------------
						TftpClient tftpClient = null;
                        // Sends the file at most three times. After the first send, retries
                        // becomes 2 and the loop repeats only if messageCode is not 0; after the
                        // second, it becomes 1 under the same rule. After the third, it reaches 0
                        // and the condition yields false whatever the code. So a code 0 on the
                        // first try ends the loop at once, and three failures leave the last
                        // failing code in messageCode.
                        int retries = 3;
                        int messageCode = -1;
                        do {         
                        	// A new TftpClient is built on each attempt, and the extra message is
                        	// set to the sending text so the row shows the attempt in progress.
                        	tftpClient = new TftpClient(deviceAddress, self.firmware.getAbsolutePath());
                        	switchUpdateInfo.setSwitchUpdateAdditionalMessage(al.bundle.getString("msg.txt4"));
                        	messageCode = tftpClient.sendFile (null);
                        } while ((--retries == 0) ? false : (messageCode != 0));
                        //------------------------------------
						switchUpdateInfo.updateProgressBar(4);
						// Whatever the outcome, the code's text goes into the TFTP column. The row
						// then shows the post-update check message while checkDeviceAvailiability
						// waits for the device.
						switchUpdateInfo.setTftpClientMessage(msg.get(messageCode));
						switchUpdateInfo.setSwitchUpdateAdditionalMessage(al.bundle.getString("msg.txt13"));
						// Blocks for at least two seconds, and with 30 failed polls five seconds
						// apart for about 152 seconds plus poll time. The result and messageCode
						// choose one of three outcomes. Both good is success, with the new SREV
						// recorded. A device that is back after a failed push gives the
						// info.txt697 text. A device that is not back gives info.txt698, whatever
						// the push code was.
						boolean afterUpdateTest = checkDeviceAvailiability(deviceObject, true);							
						switchUpdateInfo.updateProgressBar(5);
						//------------------------------------
						if (afterUpdateTest && messageCode == 0) {
							switchUpdateInfo.setSwitchNewFirmware(deviceObject.getUdpData("M","SREV"));
							switchUpdateInfo.setSwitchUpdateAdditionalMessage(al.bundle.getString("msg.txt18"));
							EventManager.getEventManager().deviceEvent(deviceObject, EventsConfig.TYPE_DEVICE_FIRMWARE_OK, al.bundle.getString("msg.txt18"), false);
							ipListInProgress.remove(deviceAddress);
							ipListFinishedOk.add(deviceAddress);
							switchUpdateInfo.setSwitchUpdateStatus(0);
						} else if (afterUpdateTest && messageCode != 0) {							
							switchUpdateInfo.setSwitchUpdateAdditionalMessage(al.bundle.getString("info.txt697"));
							EventManager.getEventManager().deviceEvent(deviceObject, EventsConfig.TYPE_DEVICE_FIRMWARE_ERROR, al.bundle.getString("info.txt697"), false);
							ipListInProgress.remove(deviceAddress);
							ipListFinishedError.add(deviceAddress);
							switchUpdateInfo.setSwitchUpdateStatus(1);
						} else {							
							switchUpdateInfo.setSwitchUpdateAdditionalMessage(al.bundle.getString("info.txt698"));
							EventManager.getEventManager().deviceEvent(deviceObject, EventsConfig.TYPE_DEVICE_FIRMWARE_ERROR, al.bundle.getString("info.txt698"), false);
							ipListInProgress.remove(deviceAddress);
							ipListFinishedError.add(deviceAddress);
							switchUpdateInfo.setSwitchUpdateStatus(1);
						}
						//------------------------------------
						switchUpdateInfo.updateProgressBar(6);
					} else {						
						// The file does not match this device's article number, so nothing was
						// sent and the device status was not switched to firmware update.
						switchUpdateInfo.setSwitchUpdateAdditionalMessage(al.bundle.getString("info.txt699"));
						EventManager.getEventManager().deviceEvent(deviceObject, EventsConfig.TYPE_DEVICE_FIRMWARE_ERROR, al.bundle.getString("info.txt699"), false);
						ipListInProgress.remove(deviceAddress);
						ipListFinishedError.add(deviceAddress);	
						switchUpdateInfo.setSwitchUpdateStatus(1);
						switchUpdateInfo.fillProgressBar();
					}
			    } else {			    	
			    	switchUpdateInfo.setSwitchUpdateAdditionalMessage(al.bundle.getString("switchSecuredSession.warningMessage"));
			    	EventManager.getEventManager().deviceEvent(deviceObject, EventsConfig.TYPE_DEVICE_FIRMWARE_ERROR, al.bundle.getString("switchSecuredSession.warningMessage"), false);
			    	ipListInProgress.remove(deviceAddress);
			    	ipListFinishedError.add(deviceAddress);			    			
			    	switchUpdateInfo.setSwitchUpdateStatus(1);
			    	switchUpdateInfo.fillProgressBar();
			    }		        		     					
			} else {
				switchUpdateInfo.setSwitchUpdateAdditionalMessage(al.bundle.getString("info.txt859"));
				EventManager.getEventManager().deviceEvent(deviceObject, EventsConfig.TYPE_DEVICE_FIRMWARE_ERROR, al.bundle.getString("info.txt859"), false);
				ipListInProgress.remove(deviceAddress);
				ipListFinishedError.add(deviceAddress);	
				switchUpdateInfo.setSwitchUpdateStatus(1);
				switchUpdateInfo.fillProgressBar();
			}
		} else {
			switchUpdateInfo.setSwitchUpdateAdditionalMessage(al.bundle.getString("info.txt860"));
			EventManager.getEventManager().deviceEvent(deviceObject, EventsConfig.TYPE_DEVICE_FIRMWARE_ERROR, al.bundle.getString("info.txt860"), false);
			ipListInProgress.remove(deviceAddress);
			ipListFinishedError.add(deviceAddress);	
			switchUpdateInfo.setSwitchUpdateStatus(1);
			switchUpdateInfo.fillProgressBar();
		}
		// The row fields follow the header order: address, start time, end time stamped now by
		// setSwitchUpdateEndTime, old SREV, new SREV, TFTP text, and additional message.
		if (logger != null) {
			logger.info(deviceAddress + ";" + switchUpdateInfo.getSwitchUpdateStartTime() + ";" + switchUpdateInfo.setSwitchUpdateEndTime() + ";" + switchUpdateInfo.getSwitchOldFirmware() + ";" + switchUpdateInfo.getSwitchNewFirmware() + ";" + switchUpdateInfo.getTftpClientMessage() + ";" + switchUpdateInfo.getSwitchUpdateAdditionalMessage());
		}
	}
	
	/**
	 * Ends a run, whether it finished, was stopped with the start button, or the window was closed
	 * while running. It is called on a worker thread (end of the sequential loop or the last
	 * UpdateTask) or on the UI thread, so widget changes go through syncExec. It re-polls
	 * unfinished and failed devices on short-lived threads and shuts the executor down. It
	 * disables the start, file, log and schedule buttons, enables Close, and tears down the log.
	 */
	@SuppressWarnings("deprecation")
	private void finishUpdateProcedure() {	
		// In client mode the server-side procedure is told to finish. Any exception from the
		// server call is dropped so the local cleanup still runs.
		if (al.nmpClientMode) {
			if (deviceFirmwareUpdateProcedureBean != null) {
				try {
					deviceFirmwareUpdateProcedureBean.finishUpdateProcedure();
				} catch (Exception e) {
					//ignore
				}				
			}
		}
		//-------------------------------------------
		if (multiThread && multiUpdateThreads != null && multiUpdateThreads.size() > 0) {
			Object [] keySet = multiUpdateThreads.keySet().toArray();
			for (Object object : keySet) {
				Thread thread = multiUpdateThreads.get(object);
				if (thread != null) {
					thread.stop();
				}
				DeviceObject deviceObject = DevicesList.getDevicesListInstance().getDeviceObject((String)object);
				if (deviceObject != null) {
					Thread t = new Thread(new Runnable() {						
						@Override
						public void run() {
							checkDeviceAvailiability(deviceObject, false);
						}
					});		
					t.setName("finish update procedure thread");
					t.start();
				}				
			}
			multiUpdateThreads.clear();
		} else {
			// Devices left in ipListInProgress did not reach a result. A background thread per
			// device waits for it and refreshes its state without the resetting status, so this
			// method does not block for up to two and a half minutes per device.
			for (int i = 0; i < ipListInProgress.size(); i++) {
				final DeviceObject deviceObject = DevicesList.getDevicesListInstance().getDeviceObject(ipListInProgress.get(i));
				if (deviceObject != null) {
					Thread t = new Thread(new Runnable() {						
						@Override
						public void run() {							
							checkDeviceAvailiability(deviceObject, false);
						}
					});		
					t.setName("finish update procedure thread");
					t.start();
				}
			}
			//check ipListFinishedError
			for (int i = 0; i < ipListFinishedError.size(); i++) {
				// Failed devices are set back to STATUS_OK before the re-check. This replaces the
				// firmware update status set earlier, and the poll then determines their state
				// again.
				final DeviceObject deviceObject = DevicesList.getDevicesListInstance().getDeviceObject(ipListFinishedError.get(i));
				if (deviceObject != null) {
					Thread t = new Thread(new Runnable() {						
						@Override
						public void run() {
							deviceObject.setDeviceStatus(DeviceTypeAndStatus.STATUS_OK, true);
							checkDeviceAvailiability(deviceObject, false);
						}
					});		
					t.setName("finish update procedure thread");
					t.start();
				}
			}	
		}
		//--------------------------------------------
		if (executor != null) {
			// After shutdown the executor rejects any new schedule call, so an UpdateTask that
			// tries to reschedule itself after this point fails instead of running on, and the
			// tasks still waiting (a run stopped by the user) are dropped.
			executor.purge();
			executor.setExecuteExistingDelayedTasksAfterShutdownPolicy(false);
			executor.shutdown();
		}
		//--------------------------------------------		
		shell.getDisplay().syncExec(new Runnable() {
			
			@Override
			public void run() {
				// Buttons are null-checked and disposal-checked because the window may already be
				// closing when this runs. The start button gets its initial label back but stays
				// disabled. The schedule button is touched only outside the standard variant, the
				// only case in which it was enabled.
				if (self.btStartUpdate != null && !self.btStartUpdate.isDisposed()) {
					self.btStartUpdate.setText(al.bundle.getString("info.txt878"));
					self.btStartUpdate.setEnabled(false);
				}
				if (self.btFileSelect != null && !self.btFileSelect.isDisposed()) {
					self.btFileSelect.setEnabled(false);	
				}
				if (self.btLogFile != null && !self.btLogFile.isDisposed()) {
					self.btLogFile.setEnabled(false);
				}
				if (self.btScheduleUpdate != null && !self.btScheduleUpdate.isDisposed() && !Nmpv2LicenseManager.getLicenseManager().isStandardVariant()) {
					self.btScheduleUpdate.setEnabled(false);
				}
				if (self.btClose != null && !self.btClose.isDisposed()) {
					self.btClose.setEnabled(true);
				}
			}
		});		
		//--------------------------------------------		
		if (logger != null) {
			// The logger comes from Logger.getLogger by name, so handlers left on it could stay
			// attached for the next run that asks for the same name. Closing and removing them
			// also releases the CSV file, and level OFF silences any late log call.
			Handler [] handlers = logger.getHandlers();
			if (handlers != null) {
				for (int i = 0; i < handlers.length; i++) {
					handlers[i].close();
					logger.removeHandler(handlers[i]);
				}
			}		
			logger.setLevel(Level.OFF);
			logger = null;
		}
		if (maxPollThread != 0) {
			GuiActions.getGuiActionsInstance().setMaxThreadsNonUser(maxPollThread);
		}
		//--------------------------------------------
		if (scheduledTask != null) {
			// The scheduler task receives the summary text from getNotification before being
			// marked finished. getNotification returns null if building the text throws.
			scheduledTask.sendTaskStatusNotification(getNotification());
			scheduledTask.setStatus(ScheduledTask.TASK_STATUS_FINISHED);
		}
		//---------------------------------------------
		inProgress = false;
		//---------------------------------------------
		if (updateProcedureThread != null) {
			// In the sequential run this method executes on updateProcedureThread itself, so this
			// call targets the calling thread. Any statement placed after it may not run.
			updateProcedureThread.stop();
		}
	}
		
	//==================================================
	
	/**
	 * check if device is an MS UDP switch in a state that allows the update
	 * @return true if the device can be updated
	 */
	private boolean checkDeviceStatus(DeviceObject device) {
		// Accepts only the UDP switch type in STATUS_OK or STATUS_DOWNLOADING. Any other type or
		// status makes the callers report the info.txt859 text.
		if (device.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_UDP && (device.getDeviceStatus() == DeviceTypeAndStatus.STATUS_OK || device.getDeviceStatus() == DeviceTypeAndStatus.STATUS_DOWNLOADING)) {
			return true;
		} 
		return false;
	}
	
	/**
	 * Waits for a device to come back after a push and reports whether it is usable. It sleeps two
	 * seconds, optionally marks the device as resetting, then polls
	 * deviceCheckFirmwareUpdateStatus up to 30 times, five seconds apart after failed polls. A
	 * successful poll is followed by a full data refresh, and the loop result is true only if that
	 * refresh leaves the status at STATUS_OK. Polling stops as soon as parentShell is null or
	 * disposed, so the window's lifetime bounds the wait.
	 */
	private boolean checkDeviceAvailiability(DeviceObject device, boolean applyResetStatus) {
		try {
			Thread.sleep(2000);
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
		}
		// True after a push, so the device shows as resetting while it restarts.
		// finishUpdateProcedure passes false because those devices are only being re-checked.
		if (applyResetStatus) {
			device.setDeviceStatus(DeviceTypeAndStatus.STATUS_RESSETING, true);	
		}		
		boolean testSwitch = false;
		int x = 0;
		while (x < 30) {
			if (parentShell != null && !parentShell.isDisposed()) {
				testSwitch = device.deviceCheckFirmwareUpdateStatus();
				if (!testSwitch) {
					try {
						Thread.sleep(5000);
					} catch (Exception e) {
						NmpLogManager.getLogManager().debugLog(e);
					}
				} else {
					device.setDeviceStatus(DeviceTypeAndStatus.STATUS_NO_STATUS, true);
					device.devicePoolData();
					//--------------------------------------------
					if (device.getDeviceStatus() == DeviceTypeAndStatus.STATUS_OK) {
						testSwitch = true;
					} else {
						testSwitch = false;
					} 
					break;
				}
				x++;
			} else {
				break;
			}			
		}
		// With applyResetStatus false and the window open, a final refresh runs after the loop,
		// and its deviceCheckFirmwareUpdateStatus result replaces the loop's result.
		if (parentShell != null && !parentShell.isDisposed() && !applyResetStatus) {
			device.setDeviceStatus(DeviceTypeAndStatus.STATUS_NO_STATUS, true);
			device.devicePoolData();
			//--------------------------------------------
			testSwitch = device.deviceCheckFirmwareUpdateStatus();
		}
		return testSwitch;		
	}
	
	/**
	 * Decides whether the firmware file fits the device. First the device's ARTNO is rewritten:
	 * the first branch whose number or prefix it contains replaces it with a fixed name, and an
	 * ARTNO matching no branch is kept as is. Then a type code is read from the file, and the
	 * rewritten ARTNO must start with one of the prefixes listed for that code. An IOException
	 * yields false, for example when the trailer scan seeks before the start of a file shorter
	 * than 30 bytes.
	 */
	private boolean fileTest(File f, String artNo, String extArtNo, String currentFirmware, int devType) {		
		// The branches are tested in order and the first match wins, so a number listed in two
		// branches is decided by the earlier one. Keep that in mind when adding entries.
		if (artNo.contains("1028453") || artNo.contains("1022098")) {
			//MS450231
			artNo = "MS450231";
			if (artNo.contains("1028453")) {
				artNo = "MS450231P";
			}			
		} else if (artNo.contains("1045332")) {
			//MS450851P
			artNo = "MS450851P";
		} else if (artNo.contains("1028454")) {
			//MS450851P
			artNo = "MS450851P";
		} else if (artNo.contains("1045337")) {
			//MS450871P
			artNo = "MS450871P";
		} else if (artNo.contains("1032970") || artNo.contains("1032981")) {
			//MS650501
			artNo = "MS650501";	
		} else if (artNo.contains("1032982") || artNo.contains("1040791")) {
			//MS650830
			artNo = "MS650830";
		} else if (artNo.contains("1032983") || artNo.contains("1041192") || artNo.contains("1040941") || artNo.contains("1041431")) {
			//MS650850
			artNo = "MS650850";
			if (artNo.contains("1041192") || artNo.contains("1041431")) {
				artNo = "MS650851P";
			}
		} else if (artNo.contains("1041191")) {
			//MS650861
			artNo = "MS650861";
		} else if (artNo.contains("1041430")) {
			//MS650862
			artNo = "MS650862";
		} else if (artNo.contains("1041174")) {
			//MS453082P
			artNo = "MS453082P";
		} else if (artNo.contains("1041173")) {
			//MS453082
			artNo = "MS453082";
		} else if (artNo.contains("1028454")) {
			//MS450850P
			artNo = "MS450850P";
		} else if (artNo.startsWith("G015-100-4RJV300")) {
			// These two cases match with startsWith, unlike the number checks above, which use
			// contains anywhere in ARTNO.
			artNo = "MS450230";
		} else if (artNo.startsWith("G012-100-4RJV300")) {
			artNo = "MS4509";
		} else if (artNo.contains("1022100")) {
			//MS453110
			artNo = "MS453110";
		}
		//--------------------------
		boolean test = false; 
		RandomAccessFile raf;
		try {
			raf = new RandomAccessFile(f, "r");			
			// Only the UDP switch device type is examined; any other type returns false without
			// reading the file.
			if (devType == DeviceTypeAndStatus.SWITCH_SELVEVIO_UDP) {
				//check if first file string is similar to device type descriptor
				raf.seek(4);
				String tmp = ""; //check first device type
				// Reads bytes 4 and 5 and joins their hex forms without padding. Bytes 0x53 and
				// 0x13 give "53" + "13" = "5313". A byte below 0x10, such as 0x05, adds a single
				// digit, and read() returning -1 at end of file adds "ffffffff".
				tmp += Integer.toHexString(raf.read());		
				tmp += Integer.toHexString(raf.read());				
				// The header code picks the accepted ARTNO prefixes. For 5324 and 5331 the
				// device's current SREV must also contain the same four characters; otherwise that
				// branch is skipped and the file goes to the trailer scan below.
				if (tmp.equals("5313")) {
					//MS5313
					if (artNo.startsWith("MS4508") || artNo.startsWith("MS4503") || artNo.startsWith("MS4502") || artNo.startsWith("MS4501") || artNo.startsWith("MS45308") || artNo.startsWith("MS45309")) {
						test = true;
					}						
				} else if (tmp.equals("5324") && currentFirmware.indexOf("5324") != -1) {
					//MS5324
					if (artNo.startsWith("MS45086") || artNo.startsWith("MS45087") || artNo.startsWith("MS45018") || artNo.startsWith("MS45019") || artNo.startsWith("MS4402") || artNo.startsWith("MS453501") || artNo.startsWith("MS453510") || artNo.startsWith("MS45308")) {
						test = true;
					}					
				} else if (tmp.equals("5331") && currentFirmware.indexOf("5331") != -1) {
					//MS5331
					if (artNo.startsWith("MS45086") || artNo.startsWith("MS45087") || artNo.startsWith("MS45018") || artNo.startsWith("MS45019") || artNo.startsWith("MS4402") || artNo.startsWith("MS453501") || artNo.startsWith("MS453510") || artNo.startsWith("MS45308")) {
						test = true;
					}					
				} else if (tmp.equals("7007") || tmp.equals("7018")) {
					//MS7007
					if (artNo.startsWith("MS65082") || artNo.startsWith("MS6505") || artNo.startsWith("MS65046")) {
						test = true;
					}						
				} else if (tmp.equals("7012")) {
					//MS7012
					if (artNo.startsWith("MS65083")) {
						test = true;
					}						
				} else if (tmp.equals("7014")) {
					//MS7014
					if (artNo.startsWith("MS65084") || artNo.startsWith("MS65085") || artNo.startsWith("MS65086") || artNo.startsWith("MS415259")) {
						test = true;
					}						
				} else if (tmp.equals("5316")) {
					//MS5316
					if (artNo.startsWith("MS4508")) {
						test = true;
					}						
				} else if (tmp.equals("1405")) {
					if (artNo.startsWith("MS4531")) {
						test = true;
					}						
				} else if (tmp.equals("3076")) {
					//MS4152
					if (artNo.startsWith("MS41522")) {
						test = true;
					}						
				} else if (tmp.equals("5309")) {
					//MS5309
					if (artNo.startsWith("MS4507") || artNo.startsWith("MS4509")) {
						test = true;
					}						
				} else if (tmp.equals("9121")) {
					//IPC087
					if (artNo.startsWith("IPC087.")) {
						test = true;
					}						
				} else if (tmp.equals("9135")) {
					//BCOM
					if (artNo.startsWith("BCOM")) {
						test = true;
					}						
				} else {
					// No header code matched, so the last 30 bytes are scanned. Characters are
					// appended one at a time, and after each one the text so far is checked for
					// "/project.txt" followed later by a known code; the first hit decides and
					// ends the loop. For a tail holding "/project.txt" and then "7012", the test
					// fires when the final "2" arrives and checks for the MS65083 prefix. No hit
					// leaves test false.
					raf.seek(f.length()-30);
					tmp = "";
					for (int i = 0; i < 30; i++) {
						tmp += (char)raf.read();
						//---------------------
						if (tmp.indexOf("/project.txt") != -1 && tmp.indexOf("7007") != -1 && tmp.indexOf("/project.txt") < tmp.indexOf("7007")) {
							//MS7007
							if (artNo.startsWith("MS65082") || artNo.startsWith("MS6505") || artNo.startsWith("MS65046")) {
								test = true;
							} else {
								test = false;
							}						
							break;
						} else if (tmp.indexOf("/project.txt") != -1 && tmp.indexOf("7018") != -1 && tmp.indexOf("/project.txt") < tmp.indexOf("7018")) {
							//MS7018
							if (artNo.startsWith("MS6505")) {
								// For 7018 only the MS6505 prefix is accepted here, while the
								// header branch accepts the same prefixes for 7018 as for 7007.
								test = true;
							} else {
								test = false;
							}									
							break;
						} else if (tmp.indexOf("/project.txt") != -1 && tmp.indexOf("7012") != -1 && tmp.indexOf("/project.txt") < tmp.indexOf("7012")) {
							//MS7012
							if (artNo.startsWith("MS65083")) {
								test = true;
							} else {
								test = false;
							}									
							break;
						} else if (tmp.indexOf("/project.txt") != -1 && tmp.indexOf("7014") != -1 && tmp.indexOf("/project.txt") < tmp.indexOf("7014")) {
							//MS7014
							if (artNo.startsWith("MS65085") || artNo.startsWith("MS65086") || artNo.startsWith("MS65084") || artNo.startsWith("MS415259")) {
								test = true;
							} else {
								test = false;
							}									
							break;
						} else if (tmp.indexOf("/project.txt") != -1 && tmp.indexOf("5313") != -1 && tmp.indexOf("/project.txt") < tmp.indexOf("5313")) {
							//MS5313
							if (artNo.startsWith("MS4508") || artNo.startsWith("MS4503") || artNo.startsWith("MS4502") || artNo.startsWith("MS4501") || artNo.startsWith("MS45308") || artNo.startsWith("MS45309")) {
								test = true;
							} else {
								test = false;
							}						
							break;
						} else if (tmp.indexOf("/project.txt") != -1 && tmp.indexOf("5324") != -1 && tmp.indexOf("/project.txt") < tmp.indexOf("5324") && currentFirmware.indexOf("5324") != -1) {
							//MS5324
							if (artNo.startsWith("MS45086") || artNo.startsWith("MS45087") || artNo.startsWith("MS453501") || artNo.startsWith("MS45308")) {
								// The trailer branches for 5324 and 5331 accept fewer prefixes
								// than the header branches above, so the two prefix lists are
								// edited separately.
								test = true;
							}
							else {
								test = false;
							}						
							break;
						} else if (tmp.indexOf("/project.txt") != -1 && tmp.indexOf("5331") != -1 && tmp.indexOf("/project.txt") < tmp.indexOf("5331") && currentFirmware.indexOf("5331") != -1) {
							//MS5331
							if (artNo.startsWith("MS45086") || artNo.startsWith("MS45087") || artNo.startsWith("MS453501") || artNo.startsWith("MS45308")) {
								test = true;
							}
							else {
								test = false;
							}						
							break;
						} else if (tmp.indexOf("/project.txt") != -1 && tmp.indexOf("5316") != -1 && tmp.indexOf("/project.txt") < tmp.indexOf("5316")) {
							//MS5316
							if (artNo.startsWith("MS4508")) {
								test = true;
							} else {
								test = false;
							}						
							break;
						} else if (tmp.indexOf("/project.txt") != -1 && tmp.indexOf("1405") != -1 && tmp.indexOf("/project.txt") < tmp.indexOf("1405")) {
							if (artNo.startsWith("MS4531")) {
								test = true;
							} else {
								test = false;
							}						
							break;
						} else if (tmp.indexOf("/project.txt") != -1 && tmp.indexOf("3076") != -1 && tmp.indexOf("/project.txt") < tmp.indexOf("3076")) {
							//MS4152
							if (artNo.startsWith("MS41522")) {
								test = true;
							} else {
								test = false;
							}						
							break;
						} else if (tmp.indexOf("/project.txt") != -1 && tmp.indexOf("5309") != -1 && tmp.indexOf("/project.txt") < tmp.indexOf("5309")) {
							//MS5309
							if (artNo.startsWith("MS4507") || artNo.startsWith("MS4509")) {
								test = true;
							} else {
								test = false;
							}						
							break;
						} else if (tmp.indexOf("/project.txt") != -1 && tmp.indexOf("9121") != -1 && tmp.indexOf("/project.txt") < tmp.indexOf("9121")) {
							//IPC087
							if (artNo.startsWith("IPC087.")) {
								test = true;
							} else {
								test = false;
							}						
							break;
						} else if (tmp.indexOf("/project.txt") != -1 && tmp.indexOf("9135") != -1 && tmp.indexOf("/project.txt") < tmp.indexOf("9135")) {
							//BCOM
							if (artNo.startsWith("BCOM")) {
								test = true;
							} else {
								test = false;
							}						
							break;
						}  
					}								
				}									
			}	else {
					//only MS UDP switches are supported
					test = false;
			}					
			raf.close();						
		} catch (IOException e) {
			NmpLogManager.getLogManager().debugLog(e);
		}		
		// test is still false when a read failed, since the IOException is only logged.
		return test;		
	}
	
	/**
	 * Builds the whole dialog on the UI thread: a scrollable area with a file group and a status
	 * group holding the table, then a button row. The file and close buttons start enabled. Start,
	 * schedule and log are enabled once a firmware file is known: chosen, preselected, or in
	 * client mode uploaded and accepted by the server. Listeners are added after the shell opens,
	 * and the production-mode preselection at the end can enable the buttons before the user acts.
	 */
	private void displayProgressBarWindow() {		
		// Static flag set while the dialog is open; the shellClosed listener sets it back to
		// false.
		GuiApplicationMain.firmwareUpdateInProgress = true;
		//----------------------------------------------------
		if (parentShell != null) {			
			// With a parent, the dialog is a child shell with the parent's icon; without one, it
			// is a top-level shell on the shared display.
			shell = new Shell(parentShell, SWT.SHELL_TRIM);
			shell.setImage(parentShell.getImage());
		} else {
			shell = new Shell(GuiDisplay.getDisplayInstance(), SWT.SHELL_TRIM);	
		}				
		shell.setText(al.bundle.getString("popup.dev.txt22"));
		//-----------------------------------------------------
		GridLayout shGl = new GridLayout();
		shGl.numColumns = 1;
		GridData shellGd = new GridData();
		shellGd.grabExcessHorizontalSpace = true;
		shellGd.horizontalAlignment = GridData.FILL;
		shellGd.grabExcessVerticalSpace = true;
		shellGd.verticalAlignment = GridData.FILL;
		//-----------------------------------------------------
		ScrolledComposite sc = new ScrolledComposite(shell, SWT.H_SCROLL | SWT.V_SCROLL);	
		sc.setLayoutData(shellGd);
		//set rowData
		RowLayout rl = new RowLayout(SWT.VERTICAL);
		rl.fill = true;
		//---------------------------------------
		Composite container = new Composite(sc, SWT.NONE);
		container.setLayout(rl);
		//-----------------------------------------		
		Group grp = new Group(container, SWT.NONE);
		grp.setText(al.bundle.getString("info.txt861"));   
		grp.setLayoutData(new RowData());
		GridLayout grpGl = new GridLayout();
		grpGl.numColumns = 2;
		grpGl.makeColumnsEqualWidth = false;
		GridData grpGd = new GridData();
		grpGd.horizontalSpan = 2;
		grpGd.grabExcessHorizontalSpace = true;
		grpGd.horizontalAlignment = GridData.FILL;
		grpGd.widthHint = 500;
		//-----------------------------------------
		btFileSelect = new Button(grp, SWT.PUSH);
		btFileSelect.setText(al.bundle.getString("info.txt862"));    
		btFileSelect.setLayoutData(grpGd);
		//-----------------------------------------		
		grpGd = new GridData(GridData.BEGINNING, GridData.CENTER, false, false);
		Label l = new Label(grp, SWT.NONE);
		l.setText((al.nmpClientMode?al.bundle.getString("global.status") : al.bundle.getString("info.txt291")) + ":");
		l.setLayoutData(grpGd);
		// Client mode adds an upload progress bar spanning both columns below the status label.
		if (al.nmpClientMode) {
			lStatus = new Label(grp, SWT.NONE);
			lStatus.setText(al.bundle.getString("info.txt864"));		
			lStatus.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));
			//----------------------------
			fileUploadBar = new ProgressBar(grp, SWT.SMOOTH | SWT.BORDER);
			fileUploadBar.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false, 2, 1));
			//----------------------------						
		} else {			
			lStatus = new Label(grp, SWT.NONE);
			lStatus.setText(al.bundle.getString("info.txt864"));		
			lStatus.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));
		}
		//------------------------------------------
		grpGd = new GridData(GridData.BEGINNING, GridData.CENTER, false, false);
		l = new Label(grp, SWT.NONE);
		l.setText(al.bundle.getString("info.txt590") + ":");
		l.setLayoutData(grpGd);
		if (al.nmpClientMode) {
			grpGd = new GridData(GridData.FILL, GridData.CENTER, true, false);
		} else {
			grpGd = new GridData(GridData.FILL, GridData.CENTER, true, false);
		}		
		lName = new Label(grp, SWT.NONE);						
		lName.setText(al.bundle.getString("info.txt864"));		
		lName.setLayoutData(grpGd);
		//------------------------------------------
		grpGd = new GridData();
		grpGd.grabExcessHorizontalSpace = true;
		grpGd.horizontalAlignment = GridData.FILL;
		grpGd.horizontalSpan = 2;
		new Label(grp, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(grpGd);
		//-------------------------------
		grpGd = new GridData();
		l = new Label(grp, SWT.NONE);
		l.setText(al.bundle.getString("info.txt865") + ":");
		l.setLayoutData(grpGd);
		grpGd = new GridData();
		btLogFile = new Button(grp, SWT.CHECK);
		btLogFile.setLayoutData(grpGd);
		// Disabled until a firmware file is known, so a log path can only be chosen for a run that
		// can start.
		btLogFile.setEnabled(false);
		//---------------------------------
		grpGd = new GridData();
		l = new Label(grp, SWT.NONE);
		l.setText(al.bundle.getString("info.txt866") + ":");
		l.setLayoutData(grpGd);
		grpGd = new GridData();
		grpGd.grabExcessHorizontalSpace = true;
		grpGd.horizontalAlignment = GridData.FILL;
		lLogPath = new Label(grp, SWT.NONE);
		lLogPath.setText(al.bundle.getString("info.txt867"));
		lLogPath.setLayoutData(grpGd);
		//----------------------------------------
		grp.setLayout(grpGl);
		//------------------------------------------
		grp = new Group(container, SWT.NONE);
		grp.setText(al.bundle.getString("info.txt868"));
		grp.setLayoutData(new RowData());
		grpGl = new GridLayout();
		grpGl.numColumns = 1;
		grpGl.makeColumnsEqualWidth = false;
		grpGd = new GridData();
		grpGd.grabExcessHorizontalSpace = true;
		grpGd.horizontalAlignment = GridData.FILL;
		grpGd.heightHint = 300;
		//-----------------------------------------
		statusTable = new Table(grp, SWT.BORDER);
		statusTable.setHeaderVisible(true);
		statusTable.setLinesVisible(true);		
		// Column layout used by the SwitchUpdateInfo setters: 0 address, 1 progress bar, 2 old
		// firmware, 3 new firmware, 4 TFTP message, 5 additional message.
		for (int i = 0; i < 6; i++) {
			new TableColumn(statusTable, SWT.NONE);
		}	
		statusTable.getColumn(0).setText(al.bundle.getString("ipReq.ip"));
		statusTable.getColumn(1).setText(al.bundle.getString("info.txt869"));
		statusTable.getColumn(2).setText(al.bundle.getString("info.txt870"));
		statusTable.getColumn(3).setText(al.bundle.getString("info.txt871"));
		statusTable.getColumn(4).setText(al.bundle.getString("info.txt872"));			
		statusTable.getColumn(5).setText(al.bundle.getString("info.txt868"));
		// One row and one SwitchUpdateInfo per address. The row's progress bar lives in column 1
		// through a TableEditor that stretches it over the cell, and it keeps SWT's default
		// maximum until a file is set, which changes it to 6.
		for (int i = 0; i < ipList.size(); i++) {			
			SwitchUpdateInfo switchUpdateInfo = new SwitchUpdateInfo();
			updateInfo.put(ipList.get(i), switchUpdateInfo);
			//-------------------------------------------
			TableItem item = new TableItem(statusTable, SWT.NONE);
		    item.setText(ipList.get(i));			    
			ProgressBar bar = new ProgressBar(statusTable, SWT.SMOOTH);
			bar.setSelection(0);			
			TableEditor editor = new TableEditor(statusTable);
			editor.grabVertical = true;
			editor.grabHorizontal = true;
			editor.setEditor(bar, item, 1);	
			//-------------------------------------------
			switchUpdateInfo.setTableItem(item);
			switchUpdateInfo.setProgressBar(bar);
		}
		statusTable.getColumn(0).setWidth(100);
		statusTable.getColumn(1).setWidth(100);
		statusTable.getColumn(2).setWidth(75);
		statusTable.getColumn(3).setWidth(75);
		statusTable.getColumn(4).setWidth(150);
		statusTable.getColumn(5).setWidth(250);
		statusTable.setLayoutData(grpGd);
		//---------------------------------------------
		grpGd = new GridData();
		grpGd.grabExcessHorizontalSpace = true;
		grpGd.horizontalAlignment = GridData.FILL;
		lUpdateStatus = new Label(grp, SWT.NONE);
		// Summary of the four list sizes. The same text is rebuilt by setSwitchUpdateStatus and by
		// the start listener when the counts change.
		lUpdateStatus.setText(al.bundle.getString("info.txt868") + ": " + ipList.size() + " " + al.bundle.getString("info.txt873") + ", " + ipListInProgress.size() + " " + al.bundle.getString("info.txt874") + ", " + ipListFinishedOk.size() + " " + al.bundle.getString("info.txt875") + ", " + ipListFinishedError.size() + " " + al.bundle.getString("info.txt876") + ".");
		lUpdateStatus.setLayoutData(grpGd);
		//----------------------------------------------
		grpGd = new GridData();
		grpGd.grabExcessHorizontalSpace = true;
		grpGd.horizontalAlignment = GridData.FILL;
		l = new Label(grp, SWT.NONE);
		l.setText(al.bundle.getString("info.txt877"));
		l.setLayoutData(grpGd);
		//-----------------------------------------------
		grpGd = new GridData();
		grpGd.grabExcessHorizontalSpace = true;
		grpGd.horizontalAlignment = GridData.FILL;
		totalBar = new ProgressBar(grp, SWT.SMOOTH);
		totalBar.setSelection(0);
		totalBar.setLayoutData(grpGd);
		//-----------------------------------------------
		grp.setLayout(grpGl);	
		//--------------
		container.pack();
		sc.setContent(container);
		//----------------------------------------------
		GridData shGd = new GridData();
		shGd.grabExcessHorizontalSpace = true;
		shGd.horizontalAlignment = GridData.FILL;
		grp = new Group(shell, SWT.NONE);
		grp.setLayoutData(shGd);
		grpGl = new GridLayout();
		grpGl.numColumns = 3;
		grpGl.makeColumnsEqualWidth = true;
		grpGd = new GridData();
		grpGd.grabExcessHorizontalSpace = true;
		grpGd.horizontalAlignment = GridData.FILL;
		btStartUpdate = new Button(grp, SWT.PUSH);
		btStartUpdate.setText(al.bundle.getString("info.txt878"));  
		btStartUpdate.setLayoutData(grpGd);
		btStartUpdate.setEnabled(false);
		grpGd = new GridData(); 
		grpGd.grabExcessHorizontalSpace = true;
		grpGd.horizontalAlignment = GridData.FILL;
		btScheduleUpdate = new Button(grp, SWT.PUSH);
		btScheduleUpdate.setText(al.bundle.getString("info.txt879"));  
		btScheduleUpdate.setLayoutData(grpGd);
		btScheduleUpdate.setEnabled(false);
		// The enabling code elsewhere skips this button in the standard variant, which instead
		// shows the "pro" image if one is loaded.
		if (Nmpv2LicenseManager.getLicenseManager().isStandardVariant()) {
			if (GuiApplicationMain.getGuiApplicationMainInstance().appImages.get("pro") != null) {
				btScheduleUpdate.setImage(GuiApplicationMain.getGuiApplicationMainInstance().appImages.get("pro"));
			}	
		} 
		grpGd = new GridData();
		grpGd.grabExcessHorizontalSpace = true;
		grpGd.horizontalAlignment = GridData.FILL;
		btClose = new Button(grp, SWT.PUSH);
		btClose.setText(al.bundle.getString("global.buttonClose"));  
		btClose.setLayoutData(grpGd);
		//-----------------------------------
		grp.setLayout(grpGl);				
		//--------
		shell.addShellListener(new ShellAdapter() {
			 // Decides whether a close request goes through. While closeAllowed is false (client
			 // upload), the request is refused. During a run the user must confirm, and confirming
			 // stops the run through finishUpdateProcedure. Outside a run, client mode also
			 // finishes the server-side procedure unless the update was scheduled.
			 public void shellClosed(ShellEvent e) { 
				 if (closeAllowed) {
					 if (inProgress) {
						 MessageBox mb = new MessageBox(self.shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO);
						 mb.setMessage(al.bundle.getString("info.txt880") + "\n" + al.bundle.getString("info.txt881"));
						 int response = mb.open();
						 if (response == SWT.NO) {
							 e.doit = false;
						 } else {
							 e.doit = true;
							 //------------------------------
							 GuiApplicationMain.firmwareUpdateInProgress = false;
							 //------------------------------
							 finishUpdateProcedure();
						 }			
					 } else {
						 //---------------
						 if (al.nmpClientMode) {
							 if (deviceFirmwareUpdateProcedureBean != null) {
								 if (!wasScheduled) {
									 try {
										 deviceFirmwareUpdateProcedureBean.finishUpdateProcedure();
									 } catch (Exception e1) {
										 //ignore
									 }
								 }										 
							 }
						 }
						 //---------------------------
						 e.doit = true;
						 //------------------------------
						 GuiApplicationMain.firmwareUpdateInProgress = false;
						 //------------------------------
					 }
				 } else {
					 e.doit = false;
				 }				 
			 }
		} );
		shell.setLayout(shGl);
		// A computed size is used when available; otherwise the shell packs to its content.
		Point windowSize = GuiActions.calculateWindowSize(shell);
		if (windowSize == null) {
			shell.pack();
		} else {
			shell.setSize(windowSize);
		}
		shell.setMinimumSize(450, 300);
		shell.open();
				
		//----------------------------------------------------------
		btFileSelect.addSelectionListener(new SelectionAdapter() {
			// Picks the firmware file, remembers its folder and name in the application config for
			// the next preselection, and sizes the progress bars. Locally it then shows the path
			// and enables start, log and, outside the standard variant, schedule. In client mode
			// it uploads the file first, and those buttons are enabled only after the server
			// accepts it.
			public void widgetSelected(SelectionEvent e) {				
				FileDialog fd = new FileDialog(self.shell, SWT.OPEN | SWT.SINGLE);		        
		        fd.setText(al.bundle.getString("popup.dev.txt22"));
		        fd.setFilterPath((al.getApplicationConfigData().get("lastFirmwarePath") == null || (al.getApplicationConfigData().get("lastFirmwarePath").equals("")))? null : al.getApplicationConfigData().get("lastFirmwarePath"));
		        String[] filterExt = { "*" };
		        fd.setFilterExtensions(filterExt);
		        String selected = fd.open();
		        if (selected != null) {
		        	self.firmware = new File(selected);
			        if (self.firmware != null) {
			        	al.getApplicationConfigData().put("lastFirmwarePath", self.firmware.getParent());
			        	al.getApplicationConfigData().put("lastFirmwareName", self.firmware.getName());
			        	//==========================
			        	self.fileSize = (int)(self.firmware.length()/512) + 1;
						self.maxSize = self.ipList.size() * self.fileSize;					
						// The total bar counts finished devices, one step per address, while each
						// row's bar counts the six steps of its own update.
						self.totalBar.setMaximum(self.ipList.size());					
						for (int i = 0; i < self.ipList.size(); i++) {
							SwitchUpdateInfo deviceInfo = self.updateInfo.get(self.ipList.get(i));
							if (deviceInfo != null && deviceInfo.getProgressBar() != null && !deviceInfo.getProgressBar().isDisposed()) {
								deviceInfo.getProgressBar().setMaximum(6);
							}
						}
						//-----------------------------------------------------
						if (al.nmpClientMode) {
							// Client mode uploads now, when the file is chosen, so the server
							// already holds it when start or schedule is pressed.
							startClientServerUpdateProcedure(); 
						} else {
							self.lStatus.setText(self.firmware.getParent());
							self.lName.setText(self.firmware.getName());
							self.btStartUpdate.setEnabled(true);
							//----------------------------
							if (!Nmpv2LicenseManager.getLicenseManager().isStandardVariant()) {
								self.btScheduleUpdate.setEnabled(true);
							}
							//------------------------------
							self.btLogFile.setEnabled(true);		
						}
			        } else {			        	
		       			self.btStartUpdate.setEnabled(false);
		       			self.btScheduleUpdate.setEnabled(false);
		      			self.btLogFile.setEnabled(false);			        
			        }
		        }
			}
		});	
		//------------------------------------------------------------
		btLogFile.addSelectionListener(new SelectionAdapter() {
			// Ticking the box asks for a CSV path, and cancelling the dialog unticks it again.
			// Unticking clears logFilePath and shows the no-log text.
			public void widgetSelected(SelectionEvent e) {				
				if (btLogFile.getSelection()) {
					FileDialog fd = new FileDialog(self.shell, SWT.SAVE | SWT.SINGLE);		        
			        fd.setText(al.bundle.getString("info.txt866"));			        
			        String[] filterExt = { "*.csv" };
			        fd.setFilterExtensions(filterExt);
			        String selected = fd.open();
			        if (selected != null) {
			        	// ".csv" is appended when missing, so "run1" becomes "run1.csv".
			        	File f = new File((selected.endsWith(".csv")? selected : (selected + ".csv")));
			        	lLogPath.setText(f.getAbsolutePath());
			        	self.logFilePath = f.getAbsolutePath();
			        } else {
			        	btLogFile.setSelection(false);
			        }
				} else {
					//---------------
					lLogPath.setText(al.bundle.getString("info.txt867"));
					self.logFilePath = null;
					//---------------
				}
			}
		});	
		//------------------------------------------------------------
		btStartUpdate.addSelectionListener(new SelectionAdapter() {
			// The same button starts a run or, while one is in progress, stops it through
			// finishUpdateProcedure. Before starting, rows whose status is not 0 are cleared, and
			// any such address still in the error or in-progress list goes back to ipList.
			public void widgetSelected(SelectionEvent e) {				
				if (!(inProgress)) {
					// With an empty ipList an information box is shown instead. This also keeps
					// the executor run from starting with zero tasks, where no task would call
					// finishUpdateProcedure.
					if (self.ipList.size() > 0) {
						//=======
						//reset progress of devices that were not updated successfully
						Object [] keySet = updateInfo.keySet().toArray();
						for (Object key : keySet) {
							if (updateInfo.get(key).getSwitchUpdateStatus() != 0) {
								//set progressbars to 0 initial value and move into ipList
								TableItem ti = updateInfo.get(key).getTableItem();	
								if (ti != null && !ti.isDisposed()) {
									ti.setForeground(ti.getDisplay().getSystemColor(SWT.COLOR_BLACK));
									ti.setText(2, "");
									ti.setText(3, "");
									ti.setText(4, "");
									ti.setText(5, "");
								}
								ProgressBar pb = updateInfo.get(key).getProgressBar();
								if (pb != null && !pb.isDisposed()) {
									pb.setSelection(0);
								}								
								// The Object key makes this ArrayList.remove(Object), which drops
								// the matching address string rather than an index.
								if (self.ipListFinishedError.contains(key)) {
									self.ipListFinishedError.remove(key);
									self.ipList.add((String)key);
								} else if (self.ipListInProgress.contains(key)) {
									//remove from in progress list  
									self.ipListInProgress.remove(key);
									self.ipList.add((String)key);
								}
							}
						}	
						//-------------------------------------
						lUpdateStatus.setText(al.bundle.getString("info.txt868") + ": " + self.ipList.size() + " " + al.bundle.getString("info.txt873") + ", " + self.ipListInProgress.size() + " " + al.bundle.getString("info.txt874") + ", " + self.ipListFinishedOk.size() + " " + al.bundle.getString("info.txt875") + ", " + self.ipListFinishedError.size() + " " + al.bundle.getString("info.txt876") + ".");
						//-------------------------------------
						btStartUpdate.setText(al.bundle.getString("info.txt205"));
						//-------------------------------------						
						if (btFileSelect != null && !btFileSelect.isDisposed()) {
							// Controls are locked for the run; finishUpdateProcedure enables Close
							// again when the run ends.
							btFileSelect.setEnabled(false);
						}
						if (btLogFile != null && !btLogFile.isDisposed()) {
							btLogFile.setEnabled(false);
						}
						if (btScheduleUpdate != null && !btScheduleUpdate.isDisposed()) {
							btScheduleUpdate.setEnabled(false);
						}
						if (btClose != null && !btClose.isDisposed()) {
							btClose.setEnabled(false);
						}
						//---------------------------------
						inProgress = true;
						//---------------------------------
						//start logging if log file was set
						if (btLogFile.getSelection()) {		
							// Logging is set up here, after inProgress is set and before the run
							// starts, so the header written by startUpdateProcedure lands in the
							// file.
							logger = Logger.getLogger(GuiLogicAndAdditionalWindows.class.getName());
							logger.setLevel(Level.INFO);
							try {
								// The file is opened in append mode, so an existing CSV gains new
								// rows. If it cannot be opened, the exception is dropped and the
								// run goes on without a file handler. LogShortFormatter is then
								// set on every FileHandler attached to the logger.
								logger.addHandler(new FileHandler(self.logFilePath, true));
							} catch (IOException e1) {
							}
							//change formatter
							Handler [] handlers = logger.getHandlers();
							for (int i = 0; i < handlers.length; i++) {
								if ( handlers[i] instanceof FileHandler ) {
									(( (FileHandler)handlers[i]) ).setFormatter(new LogShortFormatter());
								} 
							}
						}
						//-------------------------------------
						//start firmware update
						startUpdateProcedure(self.multiThread);
						//-----------------------------
					} else {
						MessageBox mb = new MessageBox(self.shell, SWT.ICON_INFORMATION);
						mb.setMessage(al.bundle.getString("info.txt882"));
						mb.open();
						//----------------------------------------------
					}					
				} else {
					// Stop request: the run ends at once, and the devices still in progress are
					// only re-checked in the background.
					finishUpdateProcedure();
				}
			}
		});
		//-----------------------------------------------------------
		btScheduleUpdate.addSelectionListener(new SelectionAdapter() {
			// Locks the main buttons before opening the schedule editor.
			// displayTimeScheduleFirmUpdateWindow unlocks them again if scheduling is cancelled or
			// fails.
			public void widgetSelected(SelectionEvent e) {
				btScheduleUpdate.setEnabled(false);
				btStartUpdate.setEnabled(false);
				btFileSelect.setEnabled(false);
		     	btLogFile.setEnabled(false);
				displayTimeScheduleFirmUpdateWindow(self.shell);
			}
		});
		//-----------------------------------------------------------
		btClose.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {	
				// Goes through the shellClosed listener, so the same confirmation and cleanup
				// apply as for the window's own close box.
				self.shell.close();
			}
		});
		//-----------------------------------------------------------
		//preselect the last used firmware file
		if (Nmpv2LicenseManager.getLicenseManager().isModeProduction()) {
			// In production mode the last used firmware file is preselected when both config
			// entries are non-empty and the file still exists. The sizing and button handling are
			// the same as for a manual choice, and in client mode this starts the upload at once.
			if (!(al.getApplicationConfigData().get("lastFirmwarePath").equals("")) && !(al.getApplicationConfigData().get("lastFirmwareName").equals(""))) {
				try {
					String path = al.getApplicationConfigData().get("lastFirmwarePath") + System.getProperty("file.separator") + al.getApplicationConfigData().get("lastFirmwareName");
					File file = new File(path);
					if (file != null && file.exists()) {
						self.firmware  = file;
			        	//==========================
			        	self.fileSize = (int)(self.firmware.length()/512) + 1;
						self.maxSize = self.ipList.size() * self.fileSize;					
						self.totalBar.setMaximum(self.ipList.size());					
						for (int i = 0; i < self.ipList.size(); i++) {
							SwitchUpdateInfo deviceInfo = self.updateInfo.get(self.ipList.get(i));
							if (deviceInfo != null && deviceInfo.getProgressBar() != null && !deviceInfo.getProgressBar().isDisposed()) {
								deviceInfo.getProgressBar().setMaximum(6);
							}
						}
						//-----------------------------------------------------
						if (al.nmpClientMode) {
							startClientServerUpdateProcedure();
						} else {
							lStatus.setText(self.firmware.getParent());
							lName.setText(self.firmware.getName());
							btStartUpdate.setEnabled(true);
							//----------------------------
							if (!Nmpv2LicenseManager.getLicenseManager().isStandardVariant()) {
								btScheduleUpdate.setEnabled(true);
							}
							//------------------------------
							btLogFile.setEnabled(true);	
						}							
					} else {
						btStartUpdate.setEnabled(false);
						btScheduleUpdate.setEnabled(false);
						btLogFile.setEnabled(false);    
					}
				} catch (Exception e) {
					NmpLogManager.getLogManager().debugLog(e);
				}				
			}		
		}		
	}
	
	/**
	 * Prepares the bars for the file passed to the constructor and ticks the log box when a log
	 * path was given. It then fires the start button's selection listener directly. Setting the
	 * box's selection in code fires no listener, so logFilePath keeps the given path instead of
	 * prompting for one.
	 */
	private void autoStart() {		
		if (firmware != null) {
			lStatus.setText(firmware.getParent());
			lName.setText(firmware.getName());
			//------------------------
			self.fileSize = (int)(self.firmware.length()/512) + 1;
			self.maxSize = self.ipList.size() * self.fileSize;					
			self.totalBar.setMaximum(self.ipList.size());					
			for (int i = 0; i < self.ipList.size(); i++) {
				SwitchUpdateInfo deviceInfo = self.updateInfo.get(self.ipList.get(i));
				if (deviceInfo != null && deviceInfo.getProgressBar() != null && !deviceInfo.getProgressBar().isDisposed()) {
					deviceInfo.getProgressBar().setMaximum(6);
				}
			}
		}
		if (logFilePath != null) {
			btLogFile.setSelection(true);
			lLogPath.setText(logFilePath);
		}
		btStartUpdate.setSelection(true);
		btStartUpdate.notifyListeners(SWT.Selection, null);
	}
	
	/**
	 * Standard SWT dispatch loop: it processes events until the shell is disposed and sleeps when
	 * the queue is empty. This is what keeps the constructor from returning while the dialog is
	 * open.
	 */
	private void eventLoop() {		
		while (!shell.isDisposed()) {
			if (!shell.getDisplay().readAndDispatch()) {
				shell.getDisplay().sleep();	
			}					
		}
	}
	
	//===================================================================================
	//sub-classes
	final class SwitchUpdateInfo implements FirmwareUpdateProgressBarInterface {
		
		/**
		 * Holds one row's update record and its widgets. Its setters are called from worker
		 * threads, so every widget change goes through asyncExec and runs later on the UI thread,
		 * while the stored values are set immediately.
		 */
		private String switchUpdateStartTime;
		private String switchUpdateEndTime;			
		private String switchOldFirmware;
		private String switchNewFirmware;
		private int switchUpdateStatus;
		private String switchUpdateAdditionalMessage;
		private String tftpClientMessage;
		private TableItem tableItem;
		private ProgressBar progressBar;
		
		/**
		 * The start time is taken when the record is created. Rows built with the dialog therefore
		 * carry the time the window was built, not the moment the device's update began.
		 */
		public SwitchUpdateInfo() {
			Calendar now = Calendar.getInstance();
			SimpleDateFormat formatterDate = new SimpleDateFormat ("dd.MM.yyyy");
			SimpleDateFormat formatterTime = new SimpleDateFormat ("HH:mm:ss");
			String time=formatterTime.format(now.getTime());
			String date=formatterDate.format(now.getTime());
			switchUpdateStartTime = date + " " + time;
			//------------------------------
			switchOldFirmware = al.bundle.getString("info.txt67");
			switchNewFirmware = al.bundle.getString("info.txt67");
			//------------------------------
			switchUpdateStatus = -1; //not updated yet/in progress
			switchUpdateAdditionalMessage = "";
			tftpClientMessage = "";			
		}	
		
		public int getSwitchUpdateStatus() {
			return switchUpdateStatus;
		}
		
		/**
		 * Stores the status, then on the UI thread colours the row (-1 black, 1 red, 0 dark green;
		 * other values leave the colour). It also rebuilds the summary label from the current list
		 * sizes, which is how the counts below the table stay current.
		 */
		public void setSwitchUpdateStatus(int switchUpdateStatus) {
			this.switchUpdateStatus = switchUpdateStatus;
			if (tableItem != null && !tableItem.isDisposed()) {
				tableItem.getDisplay().asyncExec(new Runnable() {					
					@Override
					public void run() {
						if (switchUpdateStatus == -1) {
							tableItem.setForeground(tableItem.getDisplay().getSystemColor(SWT.COLOR_BLACK));
						} else if (switchUpdateStatus == 1) {
							tableItem.setForeground(tableItem.getDisplay().getSystemColor(SWT.COLOR_RED));
						} else if (switchUpdateStatus == 0) {
							tableItem.setForeground(tableItem.getDisplay().getSystemColor(SWT.COLOR_DARK_GREEN));
						}
						lUpdateStatus.setText(al.bundle.getString("info.txt868") + ": " + ipList.size() + " " + al.bundle.getString("info.txt873") + ", " + ipListInProgress.size() + " " + al.bundle.getString("info.txt874") + ", " + ipListFinishedOk.size() + " " + al.bundle.getString("info.txt875") + ", " + ipListFinishedError.size() + " " + al.bundle.getString("info.txt876") + ".");
					}
				});
			}
		}
		
		public String getSwitchOldFirmware() {
			return switchOldFirmware;
		}
		
		/**
		 * A null SREV is stored as the text "null", so the table and the CSV show that word, and
		 * command_CheckFirmwareInstallStatus can still compare old and new with equals.
		 */
		public void setSwitchOldFirmware(String switchOldFirmwareTmp) {
			if (switchOldFirmwareTmp == null) {
				switchOldFirmware = "null";
			} else {				
				switchOldFirmware = switchOldFirmwareTmp;
			}
			if (tableItem != null && !tableItem.isDisposed()) {
				tableItem.getDisplay().asyncExec(new Runnable() {					
					@Override
					public void run() {
						tableItem.setText(2, switchOldFirmware);
					}
				});
			}
		}
		
		public String getSwitchNewFirmware() {
			return switchNewFirmware;
		}
		
		public void setSwitchNewFirmware(String switchNewFirmwareTmp) {
			if (switchNewFirmwareTmp == null) {
				switchNewFirmware = "null";
			} else {
				switchNewFirmware = switchNewFirmwareTmp;
			}
			if (tableItem != null && !tableItem.isDisposed()) {
				tableItem.getDisplay().asyncExec(new Runnable() {					
					@Override
					public void run() {
						tableItem.setText(3, switchNewFirmware);
					}
				});
			}
		}
		
		public String getSwitchUpdateAdditionalMessage() {
			return switchUpdateAdditionalMessage;
		}
		
		/**
		 * Column 5 holds the step text, the final outcome or the scheduled time.
		 */
		public void setSwitchUpdateAdditionalMessage(final String switchUpdateAdditionalMessage) {
			this.switchUpdateAdditionalMessage = switchUpdateAdditionalMessage;
			if (tableItem != null && !tableItem.isDisposed()) {
				tableItem.getDisplay().asyncExec(new Runnable() {					
					@Override
					public void run() {
						tableItem.setText(5, switchUpdateAdditionalMessage);
					}
				});
			}
		}
		
		public String getSwitchUpdateStartTime() {
			return switchUpdateStartTime;
		}
		
		/**
		 * Stamps the current time as the end time and returns it, so calling it while writing the
		 * log row records when the row was written.
		 */
		public String setSwitchUpdateEndTime() {
			Calendar now = Calendar.getInstance();
			SimpleDateFormat formatterDate = new SimpleDateFormat ("dd.MM.yyyy");
			SimpleDateFormat formatterTime = new SimpleDateFormat ("HH:mm:ss");
			String time=formatterTime.format(now.getTime());
			String date=formatterDate.format(now.getTime());
			switchUpdateEndTime = date + " " + time;
			return switchUpdateEndTime;
		}
		
		public String getSwitchUpdateEndTime() {
			// Returns "not available" until setSwitchUpdateEndTime has run.
			return (switchUpdateEndTime != null)? switchUpdateEndTime : "not available";
		}
		
		public String getTftpClientMessage() {
			return tftpClientMessage;
		}
		
		public void setTftpClientMessage(final String tftpClientMessage) {
			this.tftpClientMessage = tftpClientMessage;
			if (tableItem != null && !tableItem.isDisposed()) {
				tableItem.getDisplay().asyncExec(new Runnable() {					
					@Override
					public void run() {
						tableItem.setText(4, tftpClientMessage);
					}
				});
			}
		}
		
		public TableItem getTableItem() {
			return tableItem;
		}

		public void setTableItem(TableItem tableItem) {
			this.tableItem = tableItem;
		}

		public ProgressBar getProgressBar() {
			return progressBar;
		}

		public void setProgressBar(ProgressBar progressBar) {
			this.progressBar = progressBar;
		}

		/**
		 * Moves the row's bar to the given step on the UI thread. The total bar advances by one
		 * only when that step reaches the row bar's maximum. With the maximum at 6, the call with
		 * 6 counts the device as done, and steps 1 to 5 do not.
		 */
		@Override
		public void updateProgressBar(final int selection) {
			if (self.shell != null && !self.shell.isDisposed()) {
				self.shell.getDisplay().asyncExec(new Runnable() {					
					@Override
					public void run() {
						if (progressBar != null && !progressBar.isDisposed()) {
							progressBar.setSelection(selection);
						}					
						if (self.totalBar != null && !self.totalBar.isDisposed()) {	
							if (progressBar.getSelection() >= progressBar.getMaximum()) {
								self.totalBar.setSelection(self.totalBar.getSelection() + 1);
							}	
						}
					}
				});
			}			
		}

		/**
		 * Used on failure paths: it jumps the row's bar to its maximum and advances the total bar
		 * by one without checking the row bar, so a failed device counts toward the total like a
		 * finished one.
		 */
		public void fillProgressBar() {
			if (self.shell != null && !self.shell.isDisposed()) {
				self.shell.getDisplay().asyncExec(new Runnable() {					
					@Override
					public void run() {
						if (progressBar != null && !progressBar.isDisposed()) {
							progressBar.setSelection(progressBar.getMaximum());
						}					
						if (self.totalBar != null && !self.totalBar.isDisposed()) {
							self.totalBar.setSelection(self.totalBar.getSelection() + 1);
						}
					}
				});
			}	
		}
					
	}	

	//=========================================
	//client-server based methods:
	
	
	private DeviceFirmwareUpdateProcedure deviceFirmwareUpdateProcedureBean = null;
	/**
	 * Server-side objects for client mode. The procedure bean prepares and finishes a server run
	 * for the uploaded file, and the methods bean performs per-device checks and pushes. Both stay
	 * null until the first upload, and the remote checks return false while the methods bean is
	 * null.
	 */
	private DeviceFirmwareUpdateMethods deviceFirmwareUpdateMethodsBean = null;
	/**
	 * Name under which the file was stored on the server. It is used by the remote push and when
	 * handing a task to the server scheduler.
	 */
	private String serverFileName = null;
	
	/**
	 * Uploads the selected file to the server and prepares the server-side update while keeping
	 * the dialog responsive. BusyIndicator runs longJob on the UI thread; longJob disables the
	 * buttons and closing, starts a worker thread for the network work, then pumps the event loop
	 * itself until the worker sets done or the shell is disposed. Afterwards the file and close
	 * buttons and closing are enabled again. The worker enables start, log and schedule only if
	 * the server accepted the procedure.
	 */
	@SuppressWarnings("deprecation")
	private void startClientServerUpdateProcedure() {
		// The listener reports progress on the UI thread via syncExec, and the long byte counts
		// are cast to int for the bar.
		if (cpLis == null) {
			cpLis = new CopyStreamAdapter() {

				public void bytesTransferred(long totalBytesTransferred, int bytesTransferred, long streamSize) {
					if (fileUploadBar != null) {		
						GuiDisplay.getDisplayInstance().syncExec(new Runnable() {
							
							@Override
							public void run() {
								fileUploadBar.setMaximum((int)streamSize);
								fileUploadBar.setMinimum(0);
								fileUploadBar.setSelection((int)totalBytesTransferred);							
							}
						});						
					}					
				}

			};
		}
		//--------------------------------------------	
		Runnable longJob = new Runnable() {
			// Set by the worker thread and read by the UI loop below. The wake() after setting it
			// makes a sleeping display return, so the loop sees the change.
			boolean done = false;
			
			@Override
			public void run() {
				//====================================================				
				closeAllowed = false;
				btFileSelect.setEnabled(false);
				btClose.setEnabled(false);
				btStartUpdate.setEnabled(false);
				btScheduleUpdate.setEnabled(false);
				btLogFile.setEnabled(false);	
				//----------------------------
				lStatus.setText(al.bundle.getString("firmwareUpload.uploading"));
				fileUploadBar.setSelection(0);		
				//----------------------------
				Thread thread = new Thread(new Runnable() {					
					@Override
					public void run() {			
						// If the shell is already disposed when the thread starts, nothing is
						// uploaded.
						if (shell.isDisposed()) {
							return;
						}
						//--------------------------------------						
						serverFileName = System.currentTimeMillis() + "_" + self.firmware.getName();
						// The server name is the current time in milliseconds, an underscore and
						// the local file name, so repeated uploads of the same file get different
						// names unless made in the same millisecond.
						boolean uploadTest = uploadFirmwareFile(self.firmware, serverFileName);
						//--------------------------------------
						if (uploadTest) {
							//file uploaded --------------------
							shell.getDisplay().syncExec(new Runnable() {					
								@Override
								public void run() {
									lStatus.setForeground(lStatus.getDisplay().getSystemColor(SWT.COLOR_DARK_GREEN));									
									lStatus.setText(al.bundle.getString("firmwareUpload.uploaded"));									
								}
							});	
							//initiating update procedure on Server
							final boolean [] procedureInitStatus = new boolean [1]; 							
							// The procedure bean is fetched once and reused, and
							// initUpdateProcedure must succeed before the methods bean is fetched.
							// procedureInitStatus is a one-element array because the later UI
							// runnable needs the result and captured locals must be effectively
							// final. An exception thrown before initUpdateProcedure returns leaves
							// the status false.
							try {									
								if (deviceFirmwareUpdateProcedureBean == null) {
									deviceFirmwareUpdateProcedureBean = ClientCommands.getClientCommands().getDeviceFirmwareUpdateProcedureBean();					
								}
								procedureInitStatus[0] = deviceFirmwareUpdateProcedureBean.initUpdateProcedure(serverFileName);
								if (procedureInitStatus[0]) {
									if (deviceFirmwareUpdateMethodsBean == null) {
										deviceFirmwareUpdateMethodsBean = ClientCommands.getClientCommands().getDeviceFirmwareUpdateMethodsBean();
										if (deviceFirmwareUpdateMethodsBean != null) {
											procedureInitStatus[0] = true;
										}
									}
								}
							} catch (Exception e) {
								//---------------------------------------
							}							
							//update procedure ready ---------------
							// or failed ----------------------------
							shell.getDisplay().syncExec(new Runnable() {				
								@Override
								public void run() {
									// The status label, file name and run buttons are updated only
									// after a successful init. A failure shows an error box and
									// leaves start disabled.
									if (procedureInitStatus[0]) {
										lStatus.setForeground(lStatus.getDisplay().getSystemColor(SWT.COLOR_DARK_GREEN));	
										lStatus.setText(al.bundle.getString("firmwareUpdate.clientServer.procedureReady"));	
										lStatus.pack();
										lName.setText(self.firmware.getName());
										//-------------------------
										btStartUpdate.setEnabled(true);
										//----------------------------
										if (!Nmpv2LicenseManager.getLicenseManager().isStandardVariant()) {
											btScheduleUpdate.setEnabled(true);
										}
										//------------------------------
										btLogFile.setEnabled(true);										
									} else {
										lStatus.setForeground(lStatus.getDisplay().getSystemColor(SWT.COLOR_RED));	
										lStatus.setText(al.bundle.getString("firmwareUpdate.updateFailed"));
										//-------------------------
										MsgBox.displayBox(shell, SWT.OK| SWT.ICON_ERROR, "NMP Client", "Update procedure failed...");
									}
								}
							});	
							//----------------------------
						} else {
							//file uploaded error -------------
							shell.getDisplay().syncExec(new Runnable() {					
								@Override
								public void run() {
									lStatus.setForeground(lStatus.getDisplay().getSystemColor(SWT.COLOR_RED));									
									lStatus.setText(al.bundle.getString("firmwareUpload.uploadError"));	
									//---------------------------
									fileUploadBar.setSelection(0);
								}
							});	
							MsgBox.displayBox(shell, SWT.OK| SWT.ICON_ERROR, "NMP Client", "Firmware file upload error!");
						}
						//-----------------------------
						done = true;
						// Wakes the display so the loop in longJob stops sleeping and sees done.
						shell.getDisplay().wake();
					}
				});
				thread.start();
				// A nested event loop: the UI stays responsive while the worker uploads, and the
				// status and bar updates it posts with syncExec can run.
				while (!done && !shell.isDisposed()) {
					if (!shell.getDisplay().readAndDispatch()) {
						shell.getDisplay().sleep();
					}
				}
				//-----------------------------
				btFileSelect.setEnabled(true);
				btClose.setEnabled(true);
				closeAllowed = true;
				//-----------------------------				
			}
		};
		// showWhile shows the busy cursor and runs longJob synchronously on the UI thread, so the
		// file selection listener returns only after the upload attempt is over.
		BusyIndicator.showWhile(shell.getDisplay(), longJob);			
	}
	
	
	/**
	 * Uploads a file to the server over FTPS and returns true only when the transfer reports
	 * success. A missing local file, a failure to create the client, three failed logins, or an
	 * exception during the transfer all give false.
	 */
	private boolean uploadFirmwareFile(File firmwareFile, String serverFileName) {
		if (firmwareFile.exists()) {
			FtpsOperations ftp = null;
			try { 
				ftp = new FtpsOperations(true);
			} catch (Exception e) {
				
			}				
			//------------------------			
			boolean connectionTest = false;
			int tryCount = 0;
			if (ftp != null) {
				// Up to three logins, with a 500 ms pause after each, including a successful one.
				// tryCount becomes 1, 2 and 3 after the attempts, and the loop repeats while the
				// login failed and tryCount is at most 2, so it stops after the third try.
				do {
					connectionTest = ftp.connectAndLogin(ClientCommands.getClientCommands().getNmps_ip_address(), ServerConfigurations.ftpPort, ServerConfigurations.ftpUser, ServerConfigurations.ftpPass);
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {

					}
					tryCount++;		
				} while (!connectionTest && tryCount <= 2);
			}		
			//------------------------
			if (connectionTest) {
				try {
					//--------------------------------------------------
					ftp.setPassiveMode(true);
					ftp.binary();
					// After storeFileStream the server must send a positive preliminary (1xx)
					// reply, meaning the data connection is open. Otherwise the stream is not
					// written and the result is false.
					OutputStream out = ftp.storeFileStream(serverFileName);				
					boolean uploadTest = false;
					if(!FTPReply.isPositivePreliminary(ftp.getReplyCode())){
						uploadTest = false;
				 	} else {															
						uploadTest = ftp.uploadFile(firmwareFile.getAbsolutePath(), out, cpLis);
					}
					ftp.logout();
					ftp.disconnect(); 
					return uploadTest;
				} catch (Exception ftpe) {					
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
	 * Client-mode counterpart of update, with the same gates and outcomes. Status, rights, push
	 * and the post-update check go through the server's methods bean, and the row's bar moves one
	 * step earlier because step 1 is set before the status check. File matching still uses the
	 * local file and the device data cached on this side.
	 */
	private void updateRemote(String deviceAddress) {
		DeviceObject deviceObject = DevicesList.getDevicesListInstance().getDeviceObject(deviceAddress);
		EventManager.getEventManager().userDeviceEvent(EventManager.getCurrentUserName(), deviceObject, EventsConfig.TYPE_DEVICE_FIRMWARE_INFO, al.bundle.getString("msg.txt20"), false);
		SwitchUpdateInfo switchUpdateInfo = null;
		if (updateInfo.containsKey(deviceAddress)) {
			switchUpdateInfo = updateInfo.get(deviceAddress);
		} else {
			switchUpdateInfo = new SwitchUpdateInfo();
			updateInfo.put(deviceAddress, switchUpdateInfo);
		}		
		if (deviceObject != null) {
			switchUpdateInfo.updateProgressBar(1);
			boolean deviceStatus = checkRemoteDeviceStatus(deviceObject);
			ipList.remove(deviceAddress);
			ipListInProgress.add(deviceAddress);
			switchUpdateInfo.setSwitchUpdateStatus(-1);
			if (deviceStatus) {
				//device object is a switch (MS6..)?
				switchUpdateInfo.updateProgressBar(2);
				boolean checkUmacRights = checkRemoteDeviceUmacRights(deviceObject);
			    if (checkUmacRights) {
			    	//correct U-MAC rights extended mode password is set?
			    	switchUpdateInfo.updateProgressBar(3);
			    	String artNo = deviceObject.getUdpData("M","ARTNO");
					String extArtNo = deviceObject.getUdpData("M","ARTNOEXT");	
					switchUpdateInfo.setSwitchOldFirmware(deviceObject.getUdpData("M","SREV"));
					boolean fileTest = fileTest(this.self.firmware, artNo, extArtNo, deviceObject.getUdpData("M","SREV"), deviceObject.getDeviceType());
					if (fileTest) {
						//firmware file is correct (ArtNo type correct and device FW type is correct)?
						switchUpdateInfo.updateProgressBar(4);
						//------------------------------------
						deviceObject.setDeviceStatus(DeviceTypeAndStatus.STATUS_FIRMWARE_UPDATE, true);
						//------------------------------------
						int retries = 3;
						int messageCode = -1;
			            // Same at-most-three-tries rule as in update: the loop stops after a 0
			            // code or after the third call.
			            do {
			            	messageCode = tftpRemoteUpdate(deviceObject, switchUpdateInfo);
			            } while ((--retries == 0) ? false : (messageCode != 0));
						//------------------------------------
						switchUpdateInfo.updateProgressBar(5);
						switchUpdateInfo.setTftpClientMessage(msg.get(messageCode));
						switchUpdateInfo.setSwitchUpdateAdditionalMessage(al.bundle.getString("msg.txt13"));
						// Blocks until the server reports the device back or gives up. The outcome
						// rules that follow are the same as in update.
						boolean afterUpdateTest = checkRemoteDeviceAvailiability(deviceObject, true);							
						//------------------------------------
						if (afterUpdateTest && messageCode == 0) {
							switchUpdateInfo.setSwitchNewFirmware(deviceObject.getUdpData("M","SREV"));
							switchUpdateInfo.setSwitchUpdateAdditionalMessage(al.bundle.getString("msg.txt18"));
							EventManager.getEventManager().deviceEvent(deviceObject, EventsConfig.TYPE_DEVICE_FIRMWARE_OK, al.bundle.getString("msg.txt18"), false);
							ipListInProgress.remove(deviceAddress);
							ipListFinishedOk.add(deviceAddress);
							switchUpdateInfo.setSwitchUpdateStatus(0);
						} else if (afterUpdateTest && messageCode != 0) {							
							switchUpdateInfo.setSwitchUpdateAdditionalMessage(al.bundle.getString("info.txt697"));
							EventManager.getEventManager().deviceEvent(deviceObject, EventsConfig.TYPE_DEVICE_FIRMWARE_ERROR, al.bundle.getString("info.txt697"), false);
							ipListInProgress.remove(deviceAddress);
							ipListFinishedError.add(deviceAddress);
							switchUpdateInfo.setSwitchUpdateStatus(1);
						} else {							
							switchUpdateInfo.setSwitchUpdateAdditionalMessage(al.bundle.getString("info.txt698"));
							EventManager.getEventManager().deviceEvent(deviceObject, EventsConfig.TYPE_DEVICE_FIRMWARE_ERROR, al.bundle.getString("info.txt698"), false);
							ipListInProgress.remove(deviceAddress);
							ipListFinishedError.add(deviceAddress);
							switchUpdateInfo.setSwitchUpdateStatus(1);
						}
						//------------------------------------
						switchUpdateInfo.updateProgressBar(6);
					} else {						
						switchUpdateInfo.setSwitchUpdateAdditionalMessage(al.bundle.getString("info.txt699"));
						EventManager.getEventManager().deviceEvent(deviceObject, EventsConfig.TYPE_DEVICE_FIRMWARE_ERROR, al.bundle.getString("info.txt699"), false);
						ipListInProgress.remove(deviceAddress);
						ipListFinishedError.add(deviceAddress);		
						switchUpdateInfo.setSwitchUpdateStatus(1);
						switchUpdateInfo.fillProgressBar();
					}
			    } else {			    
			    	switchUpdateInfo.setSwitchUpdateAdditionalMessage(al.bundle.getString("switchSecuredSession.warningMessage"));
			    	EventManager.getEventManager().deviceEvent(deviceObject, EventsConfig.TYPE_DEVICE_FIRMWARE_ERROR, al.bundle.getString("switchSecuredSession.warningMessage"), false);
			    	ipListInProgress.remove(deviceAddress);
			    	ipListFinishedError.add(deviceAddress);	
			    	switchUpdateInfo.setSwitchUpdateStatus(1);
			    	switchUpdateInfo.fillProgressBar();
			    }		        		     					
			} else {
				switchUpdateInfo.setSwitchUpdateAdditionalMessage(al.bundle.getString("info.txt859"));
				EventManager.getEventManager().deviceEvent(deviceObject, EventsConfig.TYPE_DEVICE_FIRMWARE_ERROR, al.bundle.getString("info.txt859"), false);
				ipListInProgress.remove(deviceAddress);
				ipListFinishedError.add(deviceAddress);	
				switchUpdateInfo.setSwitchUpdateStatus(1);
				switchUpdateInfo.fillProgressBar();
			}
		} else {
			switchUpdateInfo.setSwitchUpdateAdditionalMessage(al.bundle.getString("info.txt860"));
			EventManager.getEventManager().deviceEvent(deviceObject, EventsConfig.TYPE_DEVICE_FIRMWARE_ERROR, al.bundle.getString("info.txt860"), false);
			ipListInProgress.remove(deviceAddress);
			ipListFinishedError.add(deviceAddress);	
			switchUpdateInfo.setSwitchUpdateStatus(1);
			switchUpdateInfo.fillProgressBar();
		}
		if (logger != null) {
			logger.info(deviceAddress + ";" + switchUpdateInfo.getSwitchUpdateStartTime() + ";" + switchUpdateInfo.setSwitchUpdateEndTime() + ";" + switchUpdateInfo.getSwitchOldFirmware() + ";" + switchUpdateInfo.getSwitchNewFirmware() + ";" + switchUpdateInfo.getTftpClientMessage() + ";" + switchUpdateInfo.getSwitchUpdateAdditionalMessage());
		}
	}
	
	//-----------------------------------------
	private boolean checkRemoteDeviceStatus(DeviceObject device) {
		// Returns false when the methods bean is missing or the server call throws, so a lost
		// connection shows up as a device-status failure for that address.
		try {
			if (deviceFirmwareUpdateMethodsBean == null) {
				return false;
			}
			return deviceFirmwareUpdateMethodsBean.checkUpdatedDeviceStatus(device.getDeviceAddress());
		} catch (Exception e) {
			return false;
		}		
	}
	
	/**
	 * Same fallback: a missing bean or an exception reads as missing update rights, which shows
	 * the secured session warning.
	 */
	private boolean checkRemoteDeviceUmacRights(DeviceObject device) {
		try {
			if (deviceFirmwareUpdateMethodsBean == null) {
				return false;
			}			
			return deviceFirmwareUpdateMethodsBean.checkDeviceUmacRights(device.getDeviceAddress());
		} catch (Exception e) {
			return false;
		}	
	}
	
	/**
	 * Marks the device as resetting, asks the server whether the device is back, then clears the
	 * status and refreshes the device from the server without a new thread. An exception leaves
	 * the result as it was when it was thrown: false if the server call itself failed.
	 */
	private boolean checkRemoteDeviceAvailiability(DeviceObject device, boolean applyResetStatus) {
		device.setDeviceStatus(DeviceTypeAndStatus.STATUS_RESSETING, true);	
		//========================
		boolean testSwitch = false;
		try {
			//===============================
			if (deviceFirmwareUpdateMethodsBean != null) {							
				testSwitch = deviceFirmwareUpdateMethodsBean.checkAfterUpdateAvailability(device.getDeviceAddress(), false);
				device.setDeviceStatus(DeviceTypeAndStatus.STATUS_NO_STATUS, true);
				GuiActions.getGuiActionsInstance().remoteDeviceRefreshAction_NoThreaded(device);
			} else {
				testSwitch = false;
			}
		} catch (Exception e) {
			
		}	
		//===========================
		return testSwitch;		
	}
	
	
	/**
	 * Asks the server to push serverFileName to the device and returns the server's code. A
	 * missing bean or an exception returns 4, which then appears in the TFTP column as the text
	 * for code 4.
	 */
	private int tftpRemoteUpdate(DeviceObject device, SwitchUpdateInfo switchUpdateInfo) { 		
		device.setDeviceStatus(DeviceTypeAndStatus.STATUS_FIRMWARE_UPDATE, true);	
		switchUpdateInfo.setSwitchUpdateAdditionalMessage(al.bundle.getString("msg.txt4"));
		try {
			if (deviceFirmwareUpdateMethodsBean == null) {
				return 4;
			}			
			return deviceFirmwareUpdateMethodsBean.updateDeviceFirmware(device.getDeviceAddress(), serverFileName);
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
			return 4;
		}
	}
	
	//=================================
	
	
	//device update standalone procedure for host operations
	private DeviceObject deviceObject = null;
	/**
	 * Headless constructor for a single device. No window, lists or logger are created, so only
	 * updateDhcpAutoconfigRequestor and the helpers it calls are usable on such an instance.
	 */
	public SwitchUpdateFirmwareProcedure(DeviceObject device, File firmareFile) {
		al = ApplicationLogic.getApplicationLogicInstance();
		firmware = firmareFile;	
		deviceObject = device;
		self = this;		
	}	
	
	/**
	 * Updates the one device passed to the headless constructor and returns true only when the
	 * push returned 0 and the device came back in STATUS_OK. The checks run in the same order as
	 * in update, but each outcome is printed to standard output instead of going to a table row or
	 * event. The push is tried once, with no retries.
	 */
	public boolean updateDhcpAutoconfigRequestor() {
		boolean updateStatus = false;
		//		
		if (deviceObject != null) {
			// A missing or nonexistent file is reported with the bundle text that also serves as
			// the TFTP code 2 message.
			if (firmware != null  &&  firmware.exists()) {		
				boolean deviceStatus = checkDeviceStatus(deviceObject);
				if (deviceStatus) {
					//device object is a switch (MS6..)?
				    boolean checkUmacRights = new DeviceSelvevioUdpGetSetData(deviceObject).checkFirmwareUpdateRights();
				    if (checkUmacRights) {
				    	//correct U-MAC rights extended mode password is set?
				    	String artNo = deviceObject.getUdpData("M","ARTNO");
						String extArtNo = deviceObject.getUdpData("M","ARTNOEXT");		
						boolean fileTest = fileTest(this.self.firmware, artNo, extArtNo, deviceObject.getUdpData("M","SREV"), deviceObject.getDeviceType());
						if (fileTest) {
							//firmware file is correct (ArtNo type correct and device FW type is correct)?
							//------------------------------------
							deviceObject.setDeviceStatus(DeviceTypeAndStatus.STATUS_FIRMWARE_UPDATE, true);
							//------------------------------------
							TftpClient tftpClient = new TftpClient(deviceObject.getDeviceAddress(), self.firmware.getAbsolutePath());
							int messageCode = tftpClient.sendFile();
							//------------------------------------	
							boolean afterUpdateTest = checkDeviceAvailiability(deviceObject);							
							//------------------------------------
							if (afterUpdateTest && messageCode == 0) {
								updateStatus = true; 
								//--------------------------------------
								System.out.println(al.bundle.getString("msg.txt18"));
							} else if (afterUpdateTest && messageCode != 0) {							
								//-----------------------------------------
								System.out.println(al.bundle.getString("info.txt697"));
							} else {							
								//------------------------------------
								System.out.println(al.bundle.getString("info.txt698"));
							}
							//----------------------------------------
						} else {						
							//-----------------------------------------
							System.out.println(al.bundle.getString("info.txt699"));		
						}
				    } else {				    
				    	//-----------------------------------------
				    	System.out.println(al.bundle.getString("switchSecuredSession.warningMessage"));
				    }		        		    	
					
				} else {					
					//----------------------
					System.out.println(al.bundle.getString("info.txt859"));	
				}				
			} else {				
				//---------------------------
				System.out.println(al.bundle.getString("info.txt693"));		
			}	
		} else {
			//-------------------
			System.out.println(al.bundle.getString("info.txt860"));
		}
		//---------------------------------------------------------
		return updateStatus;
	}	
	
	/**
	 * Window-independent variant of checkDeviceAvailiability for the headless path, with no
	 * initial pause, no resetting status and no shell check. It polls up to 30 times, five seconds
	 * apart after failures, then always does a final refresh whose deviceCheckFirmwareUpdateStatus
	 * result replaces the loop's result.
	 */
	private boolean checkDeviceAvailiability(DeviceObject device) {
		//========================
		boolean testSwitch = false;
		int x = 0;
		while (x < 30) {
			testSwitch = device.deviceCheckFirmwareUpdateStatus();
			if (!testSwitch) {
				try {
					Thread.sleep(5000);
				} catch (Exception e) {
					
				}
			} else {
				device.setDeviceStatus(DeviceTypeAndStatus.STATUS_NO_STATUS, true);
				device.devicePoolData();
				//--------------------------------------------
				if (device.getDeviceStatus() == DeviceTypeAndStatus.STATUS_OK) {
					testSwitch = true;
				} else {
					testSwitch = false;
				} 
				break;
			}
			x++;			
		}				
		device.setDeviceStatus(DeviceTypeAndStatus.STATUS_NO_STATUS, true);
		device.devicePoolData();
		//--------------------------------------------
		testSwitch = device.deviceCheckFirmwareUpdateStatus();		
		return testSwitch;		
	}	
	
	//=============================================
	//provides notification String - on end of the scheduled update procedure
	public String getNotification() {
		// Builds the text sent to a scheduled task at the end of a run. With 8 successes and 2
		// failures, it holds the finished line, "8 devices were updated successfully.", the
		// failure line for 2 devices, and one " - address(Name: ..., Location: ...)" line per
		// failed address. The name part is left out for addresses no longer in the device list.
		// Returns null if building the text throws.
		try {
			String statInfo = "Scheduled firmware update task has been finished.\n\n" + (ipListFinishedOk.size() != 0 ? ipListFinishedOk.size() + " devices were updated successfully.\n\n" : "") + (ipListFinishedError.size() != 0 ? ipListFinishedError.size() + " devices were not updated or NMP Server could not check the device status after the firmware update.\n\nPlease check the  following devices:\n" : ""); 
			if (ipListFinishedError.size() != 0) {
				for (int i = 0; i < ipListFinishedError.size(); i++) {
					DeviceObject tmp_dev = DevicesList.getDevicesListInstance().getDeviceObject(ipListFinishedError.get(i));
					statInfo += " - " + ipListFinishedError.get(i) + (tmp_dev != null ? "(Name: " + tmp_dev.getDeviceName() + ", Location: " + tmp_dev.getDeviceLocation() + ")" : "") + "\n";
				}
				return statInfo;
			} else {
				return statInfo;
			}	
		} catch (Exception e) {
			return null;
		}						
	}
	
	
	//displays the window for scheduling firmware update	
	//schedules firmware update task
	@SuppressWarnings("deprecation")
	private void displayTimeScheduleFirmUpdateWindow(Shell parentShell) {
		//--------------------------
		FirmwareUpdateTask fut = new FirmwareUpdateTask();
		// Builds a firmware update task from the current settings, lets the user set its time in
		// ScheduledTaskEditor, and hands it to the server scheduler in client mode or to the local
		// Scheduler otherwise. A null start time after the editor is treated as cancelled and
		// unlocks the buttons. Otherwise every row shows the scheduled time and, unless the
		// handover fails, only Close stays enabled.
		fut.setMultiThread(multiThread);
		fut.setIpList(ipList);
		//in client mode the firmware file uploaded to the server is used
		fut.setFirmwareFilePath(al.nmpClientMode? null : firmware);
		fut.setLogFilePath(logFilePath);		
		fut.setType(ScheduledTask.TASK_FIRMWARE_UPDATE);
		fut.setDeviceType(FirmwareUpdateTask.DEVICE_MS_UDP_SWITCH);
		//----------------------------			
		new ScheduledTaskEditor(parentShell, fut, false);
		if (fut.getStartTime() != null) {
				Date startUpdate = fut.getStartTime().getTime();
				// Formats the time as year.month.day - hour:minute with the deprecated Date
				// getters. getYear counts from 1900 and getMonth from 0, and values up to 9 get a
				// leading zero, so month index 2 becomes "03" and minute 5 becomes "05".
				String updateDate = (startUpdate.getYear() + 1900) + "." +
						 			(startUpdate.getMonth() + 1 <= 9? "0" + (startUpdate.getMonth() + 1) : "" + (startUpdate.getMonth() + 1)) + "." +
						 			(startUpdate.getDate() <= 9? "0" + startUpdate.getDate() : "" + startUpdate.getDate()) + " - " +
						 			(startUpdate.getHours() <= 9? "0" + startUpdate.getHours() : "" + startUpdate.getHours()) + ":" +
						 			(startUpdate.getMinutes() <= 9? "0" + startUpdate.getMinutes() : "" + startUpdate.getMinutes());
				//----------------------------------
				Object [] keySet = updateInfo.keySet().toArray();
				for (Object key : keySet) {				
					updateInfo.get(key).setSwitchUpdateAdditionalMessage("Scheduled for " + updateDate);							
				}
				btScheduleUpdate.setEnabled(false);
				btStartUpdate.setEnabled(false);
				btFileSelect.setEnabled(false);
				btLogFile.setEnabled(false);
				btClose.setEnabled(true);
				//-------------------------------------------------------
				if (al.nmpClientMode) {
					// The server scheduler receives the task plus serverFileName. On failure the
					// task is dropped and the buttons are unlocked so the user can retry or start
					// directly.
					try {
						ClientCommands.getClientCommands().getServerScheduler().addNewScheduledFirmwareUpdateTask(fut, serverFileName); //path for a file on server
						//-------------
						wasScheduled = true;
					} catch (Exception e) {
						//lost connection with NMPS -- task could not be added
						MsgBox.displayBox(btScheduleUpdate.getShell(), SWT.ICON_WARNING, "NMP Client", "NMP Client-Server connection error.\nRestart NMP Client and check NMP Server status.");
						fut = null;
						btScheduleUpdate.setEnabled(true);
						btStartUpdate.setEnabled(true);
						btFileSelect.setEnabled(true);
						btLogFile.setEnabled(true);
						btClose.setEnabled(true);
					}						
				} else {
					// Locally the task goes to the application scheduler; wasScheduled then
					// matters only for client-mode closing.
					Scheduler.getScheduler().addTask(fut);
					//-------------
					wasScheduled = true;
				}					
		} else {			
			fut = null;
			btScheduleUpdate.setEnabled(true);
			btStartUpdate.setEnabled(true);
			btFileSelect.setEnabled(true);
			btLogFile.setEnabled(true);
			btClose.setEnabled(true);
		}		
	}
	
	/**
	 * Created per executor-based run; finishUpdateProcedure shuts it down.
	 */
	private ScheduledThreadPoolExecutor executor = null;
	/**
	 * Counts UpdateTask chains that have not ended. It is set to the address count before
	 * scheduling and decremented once per chain when that chain stops rescheduling.
	 */
	private final AtomicInteger remainingTasks = new AtomicInteger();
	
	/**
	 * Starts the parallel run: one UpdateTask per address, each first scheduled 100 ms from now on
	 * a pool of maxConcurrentTasks threads. Tasks move their addresses through the lists
	 * themselves via moveAddress, and the one that brings remainingTasks to 0 calls
	 * finishUpdateProcedure on its pool thread. The header here has six fields, matching the rows
	 * UpdateTask writes without the TFTP message.
	 */
	private void startScheduledTasksUpdateProcedure() {
		// The poll limit is lowered again here; the previous value was already saved by
		// startUpdateProcedure.
		GuiActions.getGuiActionsInstance().setMaxThreadsNonUser(1);
		//------------------------------------
		inProgress = true;
		//------------------------------------
		if (logger != null) {
			logger.info("Device IP address;Start time;End time;Old revision;New revision;Update status");
		}
				
		executor = new ScheduledThreadPoolExecutor(maxConcurrentTasks);
		String [] ipListCopy = new String[self.ipList.size()];
		self.ipList.toArray(ipListCopy);
		//------------------------------------
		remainingTasks.set(ipListCopy.length);
		for (int i = 0; i < ipListCopy.length; i++) {
			UpdateTask task = new UpdateTask(ipListCopy[i]);
			executor.schedule(task, 100, TimeUnit.MILLISECONDS);
		}
	}

	/**
	 * Stages of an UpdateTask: checks and file test, firmware push, then install check after the
	 * restart.
	 */
	private int STATE_INIT_UPDATE = 0;
	private int STATE_PUSH_FIRMWARE = 1;
	private int STATE_CHECK_UPDATE = 2;
	
	/**
	 * Number of pushes running now across all UpdateTasks, compared with maxConcurentTftpClients
	 * before a push starts.
	 */
	private int current_tftp_clients = 0;
		
	/**
	 * One device's update as a small state machine that reschedules itself on the executor instead
	 * of blocking a pool thread while the device restarts. Each run does one stage step, then
	 * either schedules the next step or ends the chain, logging a CSV row when a logger is active.
	 */
	class UpdateTask implements Runnable {

		private SwitchUpdateInfo switchUpdateInfo = null;
		private int currentState = STATE_INIT_UPDATE;
		/**
		 * Retry budget for the current stage: reset to 3 for pushes and to 10 for install checks.
		 */
		private int counter = 3;
		private String deviceIp = null;

		/**
		 * Reuses the row record from the dialog; the address stays in ipList until command_Init
		 * moves it.
		 */
		public UpdateTask(String deviceIp) {
			this.deviceIp = deviceIp;
			if (updateInfo.containsKey(deviceIp)) {
				switchUpdateInfo = updateInfo.get(deviceIp);
			}
			else {
				switchUpdateInfo = new SwitchUpdateInfo();
				updateInfo.put(deviceIp, switchUpdateInfo);
			}
		}

		@Override
		public void run() {

			boolean rescheduled = false;
			if (currentState == STATE_INIT_UPDATE) {
				boolean init_test = command_Init(switchUpdateInfo, deviceIp);
				if (init_test) {
					counter = 3;
					currentState = STATE_PUSH_FIRMWARE;
					rescheduled = true;
					// All checks passed; the push runs one second later with a fresh budget of 3
					// retries.
					executor.schedule(this, 1, TimeUnit.SECONDS);
				}
				else {
					if (logger != null) {
						logger.info(deviceIp + ";" + switchUpdateInfo.getSwitchUpdateStartTime() + ";" + switchUpdateInfo.setSwitchUpdateEndTime() + ";" + switchUpdateInfo.getSwitchOldFirmware() + ";" + switchUpdateInfo.getSwitchNewFirmware() + ";" + switchUpdateInfo.getSwitchUpdateAdditionalMessage());
					}
				}
			}
			else if (currentState == STATE_PUSH_FIRMWARE) {
				// Pushes start only while current_tftp_clients is below maxConcurentTftpClients,
				// or at any time when that limit is 0. A task that finds the limit reached tries
				// again in five seconds without using up a retry.
				if (maxConcurentTftpClients == 0 || current_tftp_clients < maxConcurentTftpClients) {
					current_tftp_clients++;
					boolean test = command_PushFirmware(switchUpdateInfo, deviceIp, counter);
					current_tftp_clients--;
					if (test) {
						currentState = STATE_CHECK_UPDATE;
						counter = 10;
						rescheduled = true;
						// After a good push, the device is given 40 seconds before the first
						// install check, with 10 further checks allowed.
						executor.schedule(this, 40, TimeUnit.SECONDS);
					}
					else {
						// Worked example of the push retries: counter starts at 3, so pushes run
						// with attempt 3, 2, 1 and 0, 15 seconds apart, four tries in total.
						// command_PushFirmware marks the device failed itself on the try with
						// attempt 0, and this branch then only logs the row.
						if (counter != 0) {
							counter--;
							rescheduled = true;
							executor.schedule(this, 15, TimeUnit.SECONDS);
						}
						else {
							if (logger != null) {
								logger.info(deviceIp + ";" + switchUpdateInfo.getSwitchUpdateStartTime() + ";" + switchUpdateInfo.setSwitchUpdateEndTime() + ";" + switchUpdateInfo.getSwitchOldFirmware() + ";" + switchUpdateInfo.getSwitchNewFirmware() + ";" + switchUpdateInfo.getSwitchUpdateAdditionalMessage());
							}
						}
					}
				}
				else {
					currentState = STATE_PUSH_FIRMWARE;
					rescheduled = true;
					executor.schedule(this, 5, TimeUnit.SECONDS);
				}
			}
			else if (currentState == STATE_CHECK_UPDATE) {
				boolean test = command_CheckFirmwareInstallStatus(switchUpdateInfo, deviceIp, counter);
				if (test) {
					if (logger != null) {
						logger.info(deviceIp + ";" + switchUpdateInfo.getSwitchUpdateStartTime() + ";" + switchUpdateInfo.setSwitchUpdateEndTime() + ";" + switchUpdateInfo.getSwitchOldFirmware() + ";" + switchUpdateInfo.getSwitchNewFirmware() + ";" + switchUpdateInfo.getSwitchUpdateAdditionalMessage());
					}
				}
				else {
					// Install checks run with attempt 10 down to 0, 10 seconds apart after the
					// first one at 40 seconds, so up to 11 checks spread over about 140 seconds.
					// command_CheckFirmwareInstallStatus marks the failure on attempt 0.
					if (counter != 0) {
						counter--;
						rescheduled = true;
						executor.schedule(this, 10, TimeUnit.SECONDS);
					}
					else {
						if (logger != null) {
							logger.info(deviceIp + ";" + switchUpdateInfo.getSwitchUpdateStartTime() + ";" + switchUpdateInfo.setSwitchUpdateEndTime() + ";" + switchUpdateInfo.getSwitchOldFirmware() + ";" + switchUpdateInfo.getSwitchNewFirmware() + ";" + switchUpdateInfo.getSwitchUpdateAdditionalMessage());
						}
					}
				}
			}

			//last task to end without rescheduling itself
			if (!rescheduled && remainingTasks.decrementAndGet() == 0) {
				// A chain counts as ended only when this run scheduled no follow-up, so
				// remainingTasks reaches 0 on the last chain to end, and that pool thread runs
				// finishUpdateProcedure.
				finishUpdateProcedure();
			}
		}
	}

	/**
	 * The parallel run's pool threads move their addresses between the lists at the same time.
	 */
	private synchronized void moveAddress(String ipAddress, ArrayList<String> from, ArrayList<String> to){
		// ArrayList.remove(Object) does nothing when the address is absent, and add appends even
		// when the target list already holds it.
		from.remove(ipAddress);
		to.add(ipAddress);
	}

	/**
	 * First stage of an UpdateTask, with the same gates as update: known device, type and status,
	 * U-MAC rights, and file match. The remote checks are used in client mode. Returns true only
	 * when the file matches; a failing gate has already marked the row failed and added the
	 * address to ipListFinishedError, so the caller only logs.
	 */
	private boolean command_Init(SwitchUpdateInfo switchUpdateInfo, String ipAddress) {

		boolean init_test = false;

		DeviceObject deviceObject = DevicesList.getDevicesListInstance().getDeviceObject(ipAddress);
		EventManager.getEventManager().userDeviceEvent(EventManager.getCurrentUserName(), deviceObject, EventsConfig.TYPE_DEVICE_FIRMWARE_INFO, al.bundle.getString("msg.txt20"), false);

		if (deviceObject != null) {
			switchUpdateInfo.updateProgressBar(1);

			boolean deviceStatus = al.nmpClientMode ? checkRemoteDeviceStatus(deviceObject) : checkDeviceStatus(deviceObject);
			// The address moves to ipListInProgress for any known device, before the outcome of
			// the status check is used.
			moveAddress(ipAddress, ipList, ipListInProgress);
			switchUpdateInfo.setSwitchUpdateStatus(-1);

			if (deviceStatus) {
				switchUpdateInfo.updateProgressBar(2);

				boolean checkUmacRights = al.nmpClientMode ? checkRemoteDeviceUmacRights(deviceObject) : new DeviceSelvevioUdpGetSetData(deviceObject).checkFirmwareUpdateRights();
			    if (checkUmacRights) {
			    	//correct U-MAC rights extended mode password is set?
			    	switchUpdateInfo.updateProgressBar(3);

			    	String artNo = deviceObject.getUdpData("M", "ARTNO");
					String extArtNo = deviceObject.getUdpData("M", "ARTNOEXT");
					switchUpdateInfo.setSwitchOldFirmware(deviceObject.getUdpData("M", "SREV"));
					boolean testFirmwareVersion = fileTest(this.self.firmware, artNo, extArtNo, deviceObject.getUdpData("M", "SREV"), deviceObject.getDeviceType());

					if (!testFirmwareVersion) {
						switchUpdateInfo.setSwitchUpdateAdditionalMessage(al.bundle.getString("info.txt699"));
						EventManager.getEventManager().deviceEvent(deviceObject, EventsConfig.TYPE_DEVICE_FIRMWARE_ERROR, al.bundle.getString("info.txt699"), false);
						moveAddress(ipAddress, ipListInProgress, ipListFinishedError);
						switchUpdateInfo.fillProgressBar();
						switchUpdateInfo.setSwitchUpdateStatus(1);
					}
					else {
						switchUpdateInfo.updateProgressBar(4);
					}

					init_test = testFirmwareVersion;
			    }
			    else {
			    	switchUpdateInfo.setSwitchUpdateAdditionalMessage(al.bundle.getString("switchSecuredSession.warningMessage"));
			    	EventManager.getEventManager().deviceEvent(deviceObject, EventsConfig.TYPE_DEVICE_FIRMWARE_ERROR, al.bundle.getString("switchSecuredSession.warningMessage"), false);
			    	moveAddress(ipAddress, ipListInProgress, ipListFinishedError);
			    	switchUpdateInfo.fillProgressBar();
			    	switchUpdateInfo.setSwitchUpdateStatus(1);
			    }
			}
			else {
				switchUpdateInfo.setSwitchUpdateAdditionalMessage(al.bundle.getString("info.txt859"));
				EventManager.getEventManager().deviceEvent(deviceObject, EventsConfig.TYPE_DEVICE_FIRMWARE_ERROR, al.bundle.getString("info.txt859"), false);
				moveAddress(ipAddress, ipListInProgress, ipListFinishedError);
				switchUpdateInfo.fillProgressBar();
				switchUpdateInfo.setSwitchUpdateStatus(1);
			}
		}
		else {
			switchUpdateInfo.setSwitchUpdateAdditionalMessage(al.bundle.getString("info.txt860"));
			EventManager.getEventManager().deviceEvent(deviceObject, EventsConfig.TYPE_DEVICE_FIRMWARE_ERROR, al.bundle.getString("info.txt860"), false);
			moveAddress(ipAddress, ipListInProgress, ipListFinishedError);
			switchUpdateInfo.fillProgressBar();
			switchUpdateInfo.setSwitchUpdateStatus(1);
		}

		return init_test;
	}

	/**
	 * Pushes the file once, either locally with a new TftpClient or through the server, and
	 * returns whether the result code was 0. A device missing from the list counts as a failed
	 * push. On the last try (attempt 0), a failure marks the row failed and moves the address to
	 * ipListFinishedError.
	 */
	private boolean command_PushFirmware(SwitchUpdateInfo switchUpdateInfo, String ipAddress, int attempt) {

		boolean push_status = false;
		int messageCode = -1;
		DeviceObject device = DevicesList.getDevicesListInstance().getDeviceObject(ipAddress);

		if (device != null) {
			device.setDeviceStatus(DeviceTypeAndStatus.STATUS_FIRMWARE_UPDATE, true);
			switchUpdateInfo.setSwitchUpdateAdditionalMessage(al.bundle.getString("msg.txt4"));
			
         	if (al.nmpClientMode) {
         		messageCode = tftpRemoteUpdate(device, switchUpdateInfo);
				switchUpdateInfo.setTftpClientMessage(msg.get(messageCode));
				switchUpdateInfo.setSwitchUpdateAdditionalMessage(al.bundle.getString("msg.txt13"));
				switchUpdateInfo.updateProgressBar(5);

				push_status = (messageCode == 0);
         	}
         	else {
         		TftpClient tftpClient = new TftpClient(ipAddress, self.firmware.getAbsolutePath());
               	messageCode = tftpClient.sendFile (null);

               	switchUpdateInfo.setTftpClientMessage(msg.get(messageCode));
               	switchUpdateInfo.setSwitchUpdateAdditionalMessage(al.bundle.getString("msg.txt13"));
               	switchUpdateInfo.updateProgressBar(5);

               	push_status = (messageCode == 0);
         	}
		}

		if (!push_status && (attempt == 0)) {
			EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_FIRMWARE_ERROR, "Could not upload the firmware file", false);
			moveAddress(ipAddress, ipListInProgress, ipListFinishedError);
			switchUpdateInfo.setSwitchUpdateAdditionalMessage("Could not upload the firmware file");
			switchUpdateInfo.setSwitchUpdateStatus(1);
			switchUpdateInfo.fillProgressBar();
		}

		return push_status;
	}

	/**
	 * Reads the device's M frame again after the restart, over a secured UDP session locally or
	 * from the server in client mode, and compares the new SREV with the old one. Any frame
	 * received counts as a finished check and returns true. A changed SREV is success; an
	 * unchanged one moves the address to ipListFinishedError with the oldEqualsNew message.
	 * Without a frame it returns false, and on attempt 0 it marks the device unavailable and the
	 * row failed.
	 */
	private boolean command_CheckFirmwareInstallStatus(SwitchUpdateInfo switchUpdateInfo, String ipAddress, int attempt) {

		boolean update_status = false;
		DeviceObject deviceObject = DevicesList.getDevicesListInstance().getDeviceObject(ipAddress);

		if (deviceObject != null) {
			byte[] m_frame = null;

			if (!al.nmpClientMode) {
				try {
			    	DeviceSelvevioUdpGetSetData udpOp = new DeviceSelvevioUdpGetSetData(deviceObject);
			    	// A session failure is only logged and leaves m_frame null, which makes this
			    	// try count as no answer.
			    	udpOp.startSecuredSession(-1, false);
					m_frame = udpOp.getHardwareSwitchInfo();
					udpOp.closeSecuredSession();
				} catch (Exception e) {
					NmpLogManager.getLogManager().debugLog(e);
				}
			}
			else {
				try {
					ClientCommands commands = ClientCommands.getClientCommands();
					if (commands != null) {
						m_frame = commands.getRemoteDevice().getRemoteDeviceUdpMFrame(ipAddress);
					}
				}
				catch (Exception e) {
				}
			}

			if (m_frame != null) {
				// Stores the fresh frame in the device object so that getUdpData reads the new
				// SREV instead of the cached one.
				deviceObject.setDeviceUdpDataFrame("M", m_frame, false);
				String currentFirmwareString = deviceObject.getUdpData("M", "SREV");

				switchUpdateInfo.setSwitchNewFirmware(currentFirmwareString);

				if (!switchUpdateInfo.getSwitchOldFirmware().equals(switchUpdateInfo.getSwitchNewFirmware())) {
					switchUpdateInfo.setSwitchUpdateAdditionalMessage(al.bundle.getString("msg.txt18"));
					EventManager.getEventManager().deviceEvent(deviceObject, EventsConfig.TYPE_DEVICE_FIRMWARE_OK, al.bundle.getString("msg.txt18"), false);
					switchUpdateInfo.setSwitchUpdateStatus(0); // ok
					moveAddress(ipAddress, ipListInProgress, ipListFinishedOk);
				}
				else {
					switchUpdateInfo.setSwitchUpdateAdditionalMessage(al.bundle.getString("firmwareUpdate.oldEqualsNew"));
					EventManager.getEventManager().deviceEvent(deviceObject, EventsConfig.TYPE_DEVICE_FIRMWARE_INFO, al.bundle.getString("firmwareUpdate.oldEqualsNew"), false);
					// Status -1 keeps the row black while the address is counted in the error
					// list.
					switchUpdateInfo.setSwitchUpdateStatus(-1); // progress
					moveAddress(ipAddress, ipListInProgress, ipListFinishedError);
				}

			 	switchUpdateInfo.updateProgressBar(6);
			 	update_status = true;
			}
		}

		if (!update_status && (attempt == 0)) {
			EventManager.getEventManager().deviceEvent(deviceObject, EventsConfig.TYPE_DEVICE_FIRMWARE_ERROR, al.bundle.getString("info.txt698"), false);
			moveAddress(ipAddress, ipListInProgress, ipListFinishedError);
			switchUpdateInfo.setSwitchUpdateAdditionalMessage(al.bundle.getString("info.txt698"));
			switchUpdateInfo.fillProgressBar();
			switchUpdateInfo.setSwitchUpdateStatus(1);
			deviceObject.setDeviceStatus(DeviceTypeAndStatus.STATUS_UNAVAILABLE, true);
		}
		else {
			// After a successful check the device status is set to OK. A failed try before the
			// last leaves it unchanged for the next check.
			if (update_status) {
				deviceObject.setDeviceStatus(DeviceTypeAndStatus.STATUS_OK, true);
			}
		}

		return update_status;
	}
}
