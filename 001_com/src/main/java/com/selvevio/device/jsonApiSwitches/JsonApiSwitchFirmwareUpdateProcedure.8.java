/*
 * Uploads a firmware file to the server and then sets up a client/server firmware update procedure
 * for it, while tracking per-switch update progress in a table. Each SwitchUpdateInfo holds one
 * switch's row; its setters store a value at once and push the matching cell, colour or
 * progress-bar change to the UI thread through asyncExec, so worker threads can call them. The
 * rows reach the dialog's shell, total progress bar and the four IP lists through this_obj.
 * startClientServerUpdateProcedure runs the upload and server set-up on a background thread while
 * the UI thread keeps dispatching events until that thread sets its done flag.
 */
package com.selvevio.device.jsonApiSwitches;
import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.client_server.beans.DeviceFirmwareUpdateMethods;
import com.selvevio.client_server.beans.DeviceFirmwareUpdateProcedure;
import com.selvevio.client_server.client.ClientCommands;
import com.selvevio.gui.GuiDisplay;
import com.selvevio.gui.MsgBox;
import com.selvevio.licenseManager.v2.Nmpv2LicenseManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import org.apache.commons.net.io.CopyStreamAdapter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;

public class JsonApiSwitchFirmwareUpdateProcedure {
	
	/**
	 * Set to this in the constructor; the inner row class reads the shared shell, totalBar and IP
	 * lists through it.
	 */
	private JsonApiSwitchFirmwareUpdateProcedure this_obj;
	/**
	 * Cleared while the upload and set-up job runs and set back once the job's event loop ends.
	 */
	private boolean closeAllowed = true;
	/**
	 * When true, the additional message goes to column 4 instead of 5, so it shares column 4 with
	 * the TFTP client message.
	 */
	private boolean externalFtp = false;
	private File firmware;
	private ArrayList<String> ipList; // List of switch IPs (all switches)
	private ArrayList<String> ipListInProgress; // List of switch IPs (only switches with update currently running)
	private ArrayList<String> ipListFinishedOk; // List of switch IPs (only switches with finished update and result "OK")
	private ArrayList<String> ipListFinishedError; // List of switch IPs (only switches with finished update and result "FAILED")
	private ApplicationLogic al;
	private Shell shell;
	private ProgressBar totalBar;
	private Button btStartUpdate;
	private Button btFileSelect;
	private Button btLogFile;
	private Button btScheduleUpdate;
	private Button btClose;
	private Label lUpdateStatus;
	private Label lName;
	private Label lStatus;
	private ProgressBar fileUploadBar;
	/**
	 * Built on the first call to startClientServerUpdateProcedure and reused afterwards; its
	 * callback copies the transfer byte counts into fileUploadBar.
	 */
	private CopyStreamAdapter cpLis = null;
	
	// Update information of a single switch, shown in one row of the switch table
	final class SwitchUpdateInfo {
		
		/**
		 * Both times use the pattern "dd.MM.yyyy HH:mm:ss" in the default time zone.
		 */
		private String switchUpdateStartTime;		// Date/time as string
		private String switchUpdateEndTime;			// Date/time as string
		private String switchOldFirmware;			// Old firmware version
		private String switchNewFirmware;			// New firmware version
		/**
		 * Row colour by value: -1 black (the initial value), 0 dark green, 1 red, 2 dark yellow;
		 * any other value leaves the colour unchanged.
		 */
		private int    switchUpdateStatus;			// Update procedure status
		private String switchUpdateAdditionalMessage; // Additional update message
		private String tftpClientMessage; 			// TFTP client message
		private TableItem tableItem;
		private ProgressBar progressBar;
		
		/**
		 * Both firmware fields start with the same bundle text, and both message fields start
		 * empty rather than null, so the column setters never receive null from the defaults.
		 */
		public SwitchUpdateInfo() {
			// Initialise start time with the current date/time
			Calendar now = Calendar.getInstance();
			SimpleDateFormat formatterDate = new SimpleDateFormat("dd.MM.yyyy");
			SimpleDateFormat formatterTime = new SimpleDateFormat("HH:mm:ss");
			String time = formatterTime.format(now.getTime());
			String date = formatterDate.format(now.getTime());
			switchUpdateStartTime = date + " " + time;
			switchOldFirmware = al.bundle.getString("info.txt67");
			switchNewFirmware = al.bundle.getString("info.txt67");
			switchUpdateStatus = -1;
			switchUpdateAdditionalMessage = "";
			tftpClientMessage = "";
		}
		
		public int getSwitchUpdateStatus() {
			return switchUpdateStatus;
		}
		/**
		 * The field is written at once, but the runnable reads it when it runs, so two quick calls
		 * both paint the later value. Nothing is queued when no live TableItem is attached, and
		 * then the summary label is not refreshed either.
		 */
		public void setSwitchUpdateStatus(int switchUpdateStatus) {
			this.switchUpdateStatus = switchUpdateStatus;
			if (tableItem != null && !tableItem.isDisposed()) {
				// Update the table row asynchronously on the UI thread
				tableItem.getDisplay().asyncExec (new Runnable () {
					public void run() {
						if (switchUpdateStatus == -1) {
							if (tableItem != null && !tableItem.isDisposed())
								tableItem.setForeground(tableItem.getDisplay().getSystemColor(SWT.COLOR_BLACK));
						}
						else if (switchUpdateStatus == 1) {
							if (tableItem != null && !tableItem.isDisposed())
								tableItem.setForeground(tableItem.getDisplay().getSystemColor(SWT.COLOR_RED));
						}
						else if (switchUpdateStatus == 0) {
							if (tableItem != null && !tableItem.isDisposed())
								tableItem.setForeground(tableItem.getDisplay().getSystemColor(SWT.COLOR_DARK_GREEN));
						}
						else if (switchUpdateStatus == 2) {
							if (tableItem != null && !tableItem.isDisposed())
								tableItem.setForeground(tableItem.getDisplay().getSystemColor(SWT.COLOR_DARK_YELLOW));
						}
						
						// The summary is built from the list sizes at the moment the runnable
						// runs; for example, with 5 switches, 2 running, 2 OK and 1 failed, it
						// reads "<info.txt868>: 5 <info.txt873>, 2 <info.txt874>, 2 <info.txt875>,
						// 1 <info.txt876>.".
						lUpdateStatus.setText (al.bundle.getString("info.txt868") +	": " + this_obj.ipList.size() + " " + 
								al.bundle.getString("info.txt873") + ", " + this_obj.ipListInProgress.size() + " " + 
								al.bundle.getString("info.txt874") + ", " + this_obj.ipListFinishedOk.size() + " " + 
								al.bundle.getString("info.txt875") + ", " + this_obj.ipListFinishedError.size() + " " + 
								al.bundle.getString("info.txt876") + ".");
						}
				});
			}
		}

		public String getSwitchOldFirmware() {
			return switchOldFirmware;
		}
		/**
		 * A null argument is stored as the literal text "null", because SWT's TableItem.setText
		 * rejects a null string.
		 */
		public void setSwitchOldFirmware(String switchOldFirmwareTmp) {
			if (switchOldFirmwareTmp == null)
				this.switchOldFirmware = "null";
			else
				this.switchOldFirmware = switchOldFirmwareTmp;
			
			if (tableItem != null && !tableItem.isDisposed()) {
				// Update the table row asynchronously on the UI thread
				tableItem.getDisplay().asyncExec (new Runnable () {
					public void run() {
						if (tableItem != null && !tableItem.isDisposed())
							tableItem.setText(2, switchOldFirmware);
					}
				});
			}
		}
		
		public String getSwitchNewFirmware() {
			return switchNewFirmware;
		}
		public void setSwitchNewFirmware(String switchNewFirmwareTmp) {
			if (switchNewFirmwareTmp == null)
				this.switchNewFirmware = "null";
			else
				this.switchNewFirmware = switchNewFirmwareTmp;
			
			if (tableItem != null && !tableItem.isDisposed()) {
				// Update the table row asynchronously on the UI thread
				tableItem.getDisplay().asyncExec (new Runnable () {
					public void run() {
						if (tableItem != null && !tableItem.isDisposed())
							tableItem.setText(3, switchNewFirmware);
					}
				});
			}
		}
		
		public String getSwitchUpdateAdditionalMessage() {
			return switchUpdateAdditionalMessage;
		}
		public void setSwitchUpdateAdditionalMessage(
				String switchUpdateAdditionalMessage) {
			this.switchUpdateAdditionalMessage = switchUpdateAdditionalMessage;
			
			if (tableItem != null && !tableItem.isDisposed()) {
				// Update the table row asynchronously on the UI thread
				tableItem.getDisplay().asyncExec (new Runnable () {
					public void run() {
						if (tableItem != null && !tableItem.isDisposed())
							tableItem.setText(externalFtp ? 4: 5, switchUpdateAdditionalMessage);
					}
				});
			}
			
		}
		
		public String getSwitchUpdateStartTime() {
			return switchUpdateStartTime;
		}
		
		/**
		 * Stamps and returns the end time; until it is called, getSwitchUpdateEndTime returns "not
		 * available".
		 */
		public String setSwitchUpdateEndTime() {
			Calendar now = Calendar.getInstance();
			SimpleDateFormat formatterDate = new SimpleDateFormat("dd.MM.yyyy");
			SimpleDateFormat formatterTime = new SimpleDateFormat("HH:mm:ss");
			String time = formatterTime.format(now.getTime());
			String date = formatterDate.format(now.getTime());
			switchUpdateEndTime = date + " " + time;
			return switchUpdateEndTime;
		}
		public String getSwitchUpdateEndTime() {
			return (switchUpdateEndTime != null) ? switchUpdateEndTime : "not available";
		}
		
		public String getTftpClientMessage() {
			return tftpClientMessage;
		}
		/**
		 * The runnable captures the final parameter rather than the field, so each queued update
		 * shows the value passed to that call.
		 */
		public void setTftpClientMessage(final String tftpClientMessage) {
			this.tftpClientMessage = tftpClientMessage;
			
			if (tableItem != null && !tableItem.isDisposed()) {
				// Update the table row asynchronously on the UI thread
				tableItem.getDisplay().asyncExec (new Runnable () {
					public void run() {
						if (tableItem != null && !tableItem.isDisposed())
							tableItem.setText(4, tftpClientMessage);
					}
				});
			}
			
		}
		
		public TableItem getTableItem() {
			return tableItem;
		}
		public void setTableItem(TableItem tableItemTmp) {
			this.tableItem = tableItemTmp;
		}
		
		public ProgressBar getProgressBar() {
			return progressBar;
		}
		public void setProgressBar(ProgressBar progressBar) {
			this.progressBar = progressBar;
		}
		
		// Progress bar in row "name" is filled depending on sent bytes
		public void updateProgressBar(final Long sent) { 
			if (this_obj.shell != null && !this_obj.shell.isDisposed()) {
				this_obj.shell.getDisplay().asyncExec(new Runnable() {
					public void run() {
						if (progressBar != null && !progressBar.isDisposed())
							progressBar.setSelection(sent.intValue());
					}
				});
			}
		}
		
		// Progress bar in row "name" is entirely filled if updating procedure for this switch is finished and total progress bar is increased
		public void fillProgressBar() { 
			if (this_obj.shell != null && !this_obj.shell.isDisposed()) {
				this_obj.shell.getDisplay().asyncExec(new Runnable() {
					public void run() {
						if (progressBar != null && !progressBar.isDisposed()) {
							progressBar.setSelection(progressBar.getMaximum());
						}
						
						if (this_obj.totalBar != null && !this_obj.totalBar.isDisposed()) {
							// The read and the increment both run on the UI thread, so increments
							// queued by several workers run one after another and none is lost.
							this_obj.totalBar.setSelection(this_obj.totalBar.getSelection() + 1);
						}
					}
				});
			}
		}
		
		// Progress bar in row "name" is kept as it is if updating procedure for this switch fails but total progress bar is increased
		public void updateTotalProgressBarOnError() { 
			if (this_obj.shell != null && !this_obj.shell.isDisposed()) {
				this_obj.shell.getDisplay().asyncExec(new Runnable() {
					public void run() {
						if (this_obj.totalBar != null && !this_obj.totalBar.isDisposed()) {
							this_obj.totalBar.setSelection(this_obj.totalBar.getSelection() + 1);
						}
					}
				});
			}
		}
	}

	/**
	 * Only fetches the ApplicationLogic singleton, whose bundle supplies every displayed text. No
	 * widgets are created here.
	 */
	public JsonApiSwitchFirmwareUpdateProcedure() {
		this_obj = this;
		al = ApplicationLogic.getApplicationLogicInstance();
	}
	
	/**
	 * The two beans are fetched lazily and kept for later calls; serverFileName holds the name
	 * used for the most recent upload.
	 */
	private DeviceFirmwareUpdateProcedure deviceFirmwareUpdateProcedureBean = null;
	private DeviceFirmwareUpdateMethods deviceFirmwareUpdateMethodsBean = null;
	private String serverFileName = null;
	
	/* Function to perform a new client/server firmware update procedure */
	private void startClientServerUpdateProcedure() {
		if (cpLis == null) {
			cpLis = new CopyStreamAdapter() {
				
				public void bytesTransferred(long totalBytesTransferred, int bytesTransferred, long streamSize) {
					if (fileUploadBar != null) {
						 // syncExec makes the transfer thread wait until the bar is updated. The
						 // stream size becomes the maximum, so a 1048576-byte file gives a maximum
						 // of 1048576.
						 GuiDisplay.getDisplayInstance().syncExec(new Runnable() {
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
		
		// Runs on the UI thread inside BusyIndicator; the worker thread below sets the done flag.
		Runnable longJob = new Runnable() {
			boolean done = false;

			public void run() {
				// Disables every action button and blocks closing for as long as the transfer and
				// set-up run.
				closeAllowed = false;
				btFileSelect.setEnabled(false);
				btClose.setEnabled(false);
				btStartUpdate.setEnabled(false);
				btScheduleUpdate.setEnabled(false);
				btLogFile.setEnabled(false);
				lStatus.setText(al.bundle.getString("firmwareUpload.uploading"));
				fileUploadBar.setSelection(0);
				
				// The worker does the blocking upload and server calls; every widget change it
				// makes goes through syncExec.
				Thread thread = new Thread(new Runnable() {
					
					public void run() {
						if (shell.isDisposed())
							return;
						
						// Start update procedure
						// 1. Upload given firmware file to the server
						serverFileName = "" + System.currentTimeMillis() + "_" + this_obj.firmware.getName();
						boolean uploadTest = uploadFirmwareFile(this_obj.firmware, serverFileName);
						// 2. Initialise client/server firmware update procedure
						if (uploadTest) {
							shell.getDisplay().syncExec(new Runnable() {
								@Override
								public void run() {
									lStatus.setForeground(lStatus.getDisplay().getSystemColor (SWT.COLOR_DARK_GREEN));
									lStatus.setText(al.bundle.getString("firmwareUpload.uploaded"));
								}
							});
							// A one-element array lets the later anonymous Runnable read a result
							// that is assigned inside the try block.
							final boolean[] procedureInitStatus = new boolean[1];
							try {
								if (deviceFirmwareUpdateProcedureBean == null)
									deviceFirmwareUpdateProcedureBean = ClientCommands.getClientCommands().getDeviceFirmwareUpdateProcedureBean();
								// If either call throws, the exception is dropped and the status
								// keeps its last value, which is false when initUpdateProcedure
								// itself throws.
								procedureInitStatus[0] = deviceFirmwareUpdateProcedureBean.initUpdateProcedure(serverFileName);
								if (procedureInitStatus[0]) {
									if (deviceFirmwareUpdateMethodsBean == null) {
										deviceFirmwareUpdateMethodsBean = ClientCommands.getClientCommands().getDeviceFirmwareUpdateMethodsBean();
										if (deviceFirmwareUpdateMethodsBean != null)
											procedureInitStatus[0] = true;
									}
								}
								
							}
							catch (Exception ex) {
							}
							
							shell.getDisplay().syncExec(new Runnable() {
								@Override
								public void run() {
									// On success the start and log-file buttons are enabled;
									// scheduling is enabled only when the license is not the
									// standard variant.
									if (procedureInitStatus[0]) {
										lStatus.setForeground(lStatus.getDisplay().getSystemColor (SWT.COLOR_DARK_GREEN));
										lStatus.setText(al.bundle.getString("firmwareUpdate.clientServer.procedureReady"));
										lStatus.pack();
										lName.setText(this_obj.firmware.getName());
										btStartUpdate.setEnabled(true);
										if(!Nmpv2LicenseManager.getLicenseManager().isStandardVariant()) {
											btScheduleUpdate.setEnabled(true);
										}
										btLogFile.setEnabled(true);
									}
									else {
										lStatus.setForeground(lStatus.getDisplay().getSystemColor (SWT.COLOR_RED));
										lStatus.setText(al.bundle.getString("firmwareUpdate.updateFailed"));
										MsgBox.displayBox(shell, SWT.ICON_ERROR | SWT.OK, "NMP Client", "Update procedure failed...");
									}
								}
							});
						} else {
							shell.getDisplay().syncExec(new Runnable() {
								@Override
								public void run() {
									lStatus.setForeground(lStatus.getDisplay().getSystemColor (SWT.COLOR_RED));
									lStatus.setText(al.bundle.getString("firmwareUpload.uploadError"));
									fileUploadBar.setSelection(0);
								}
							}); 
							MsgBox.displayBox(shell, SWT.ICON_ERROR | SWT.OK, "NMP Client", "Firmware file upload error!");
						}
						// Waking the display makes the sleeping loop below return from sleep and
						// re-check done.
						done = true;
						shell.getDisplay().wake();
					}
				});
				thread.start();
				// This nested event loop keeps the dialog responsive and runs the worker's
				// syncExec requests. If the UI thread blocked here instead, those syncExec calls
				// would never complete. The loop also ends if the shell is disposed.
				while( !done && !shell.isDisposed() ) {
					if( !shell.getDisplay().readAndDispatch()) {
						shell.getDisplay().sleep();
					}
				}	
					
					
				// Only file selection and closing are re-enabled here; the start, schedule and
				// log-file buttons keep whatever state the worker's last UI step gave them.
				btFileSelect.setEnabled(true);
				btClose.setEnabled(true);
				closeAllowed = true;

			}
			
		};
		// Run the long job while showing the busy cursor
		BusyIndicator.showWhile(shell.getDisplay(), longJob);
	}
}
