/*
 * Holds the state of a firmware update run for JSON API switches and drives the run either from
 * its SWT window or without one. All methods share the device IP lists and the per-IP
 * SwitchUpdateInfo map. autoStart fills in the labels and progress maxima, then fires the start
 * button's handler; autoStart_NoGui sizes the job and requeues unfinished devices itself. The
 * schedule window packs the same settings into a FirmwareUpdateTask for the local or server
 * scheduler. The inProgress flag decides whether a headless call starts or finishes a run, and
 * wasScheduled records that a task was handed over.
 */
package com.selvevio.device.jsonApiSwitches;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.client_server.client.ClientCommands;
import com.selvevio.gui.MsgBox;
import com.selvevio.tools.scheduler.FirmwareUpdateTask;
import com.selvevio.tools.scheduler.ScheduledTask;
import com.selvevio.tools.scheduler.ScheduledTaskEditor;
import com.selvevio.tools.scheduler.Scheduler;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class JsonApiSwitchFirmwareUpdateProcedure {
	/*
	 * single thread firmware update
	 * multi thread firmware update
	 * schedule firmware update
	 */

	private JsonApiSwitchFirmwareUpdateProcedure this_obj = this; //reference to this object
	
	/**
	 * Guard read by autoStart_NoGui: when false, a call starts a run and sets it to true; when
	 * true, the next call finishes the run instead.
	 */
	private boolean inProgress = false;
	/**
	 * Set only after a task has been added to the local scheduler or accepted by the server; it
	 * stays false when the dialog is cancelled or the server call throws.
	 */
	private boolean wasScheduled = false;
	
	private boolean multiThread = false;
	private boolean externalFtp = false;
	private File firmware;
	private String originalFileName;		//the name that appears when you import a firmware (if there are ftp options)
	private String ftpFilePath;
	private String ftpAddress;
	private String ftpPort;
	private String ftpUser;
	private String ftpPassword;
	private String ftpClients;
	private boolean ftps;
	private ArrayList<String> ipList;
	/**
	 * Holds devices that ended with an error or are still running; autoStart_NoGui moves any of
	 * them whose status is not 0 back into ipList.
	 */
	private ArrayList<String> ipListFinishedError = new ArrayList<String>();
	private ArrayList<String> ipListInProgress = new ArrayList<String>();
	/**
	 * Per-device status keyed by IP; each value carries that switch's progress bar, status code
	 * and displayed message.
	 */
	private HashMap<String, SwitchUpdateInfo> updateInfo;
	/**
	 * The unit depends on the caller: bytes in autoStart, 512-byte blocks in autoStart_NoGui;
	 * maxSize follows it, as a device count or as blocks over all devices.
	 */
	private int fileSize;
	private int maxSize;
	private String logFilePath;
	
	//buttons, labels
	private ApplicationLogic al;
	private Shell shell;
	private Button btStartUpdate;
	private Button btFileSelect;
	private Button btLogFile;
	private Button btScheduleUpdate;
	private Button btClose;
	
	private Label lName;
	private Label lStatus;
	private Label lLogPath;
	private ProgressBar totalBar;
	
	private Text firmwarFilePath;
	private Text firmwarFileName;
	private Text ftpServerAddress;
	private Text ftpServerPort;
	private Text ftpUserName;
	private Text ftpUserPassword;
	private Text ftpMaxClient;
	private Button ftpsEnabled;

	/**
	 * Passed with the task to the server scheduler in NMP client mode.
	 */
	private String serverFileName = null;

	/**
	 * Prepares the window for an unattended run, then starts it through the normal button path.
	 * The total bar counts devices, while each device bar counts bytes of the firmware; devices
	 * with no info, no bar or a disposed bar are skipped.
	 */
	private void autoStart() {
		if (firmware != null){
			lStatus.setText(firmware.getParent());
			lName.setText(firmware.getName());
			this_obj.fileSize = (int) this_obj.firmware.length();
			this_obj.maxSize = this_obj.ipList.size();
			this_obj.totalBar.setMaximum (this_obj.maxSize);

			for (int i=0; i<this_obj.ipList.size(); i++){
				SwitchUpdateInfo deviceInfo = this_obj.updateInfo.get(this_obj.ipList.get(i));
				
				if (deviceInfo != null && deviceInfo.getProgressBar() != null && !deviceInfo.getProgressBar().isDisposed())
					deviceInfo.getProgressBar().setMaximum (this_obj.fileSize);
			}
		}

		if (logFilePath != null){
			btLogFile.setSelection(true);
			lLogPath.setText(logFilePath);
		}

		//simulate a click on the start button
		btStartUpdate.setSelection(true);
		// Sending a Selection event runs the start button's listeners, so the update goes through
		// the same code as a real click.
		btStartUpdate.notifyListeners(SWT.Selection,null);
	}

	private void autoStart_NoGui(){
		if (firmware != null && !externalFtp){
			//size counted in 512-byte blocks
			this_obj.fileSize = (int) (this_obj.firmware.length()/512) + 1;
			this_obj.maxSize = this_obj.ipList.size() * this_obj.fileSize;
			if (!inProgress){
				// An empty device list starts nothing and leaves inProgress false.
				if (this_obj.ipList.size()>0){
					//requeue devices whose last update did not end with status 0
					for (Object key : updateInfo.keySet().toArray()) {
						if (updateInfo.get(key).getSwitchUpdateStatus() != 0) {
							if (this_obj.ipListFinishedError.contains(key)) {
								this_obj.ipListFinishedError.remove(key);
								this_obj.ipList.add((String) key);
							} else if (this_obj.ipListInProgress.contains(key)) {
								this_obj.ipListInProgress.remove(key);
								this_obj.ipList.add((String) key);
							}
						}
					}
					this.inProgress = true;
					startUpdateProcedure(this_obj.multiThread);
				} 
			} else {
				// A second call while a run is in progress ends that run rather than starting
				// another.
				finishUpdateProcedure();
			}
		} 
		else if (externalFtp){
			startExternalFtpUpdateProcedure(ftps, ftpAddress, ftpPort, ftpUser, ftpPassword, ftpClients, ftpFilePath, originalFileName);
		}
	}

	/**
	 * Blocks the calling thread until the shell is disposed, dispatching SWT events and sleeping
	 * when none are queued.
	 */
	private void eventLoop(){
		while (!shell.isDisposed()) {
			if (!shell.getDisplay().readAndDispatch()) shell.getDisplay().sleep();
		}
	}

	private void displayTimeScheduleFirmUpdateWindow(Shell parentShell){
		// Settings come from the text fields only for external FTP; otherwise the FTP values are
		// empty and the client count defaults to 10.
		FirmwareUpdateTask fut = new FirmwareUpdateTask();
		fut.setMultiThread(multiThread);
		fut.setIpList(ipList);
		fut.setFirmwareFilePath(al.nmpClientMode ? null : firmware);	//NMP Client Mode: FirmwareFilePath is not available
		fut.setLogFilePath(logFilePath);
		fut.setType(ScheduledTask.TASK_FIRMWARE_UPDATE);
		fut.setDeviceType(FirmwareUpdateTask.DEVICE_JSON_API_SWITCH);
		fut.setOriginalFileName(externalFtp ? firmwarFileName.getText() : originalFileName);
		fut.setExternalFtp(externalFtp);
		fut.setFtpFirmwareFilePath(externalFtp ? firmwarFilePath.getText() : "");
		fut.setFtpAddress(externalFtp ? ftpServerAddress.getText() : "");
		fut.setFtpPort(externalFtp ? ftpServerPort.getText() : "");
		fut.setFtpUser(externalFtp ? ftpUserName.getText() : "");
		fut.setFtpPassword(externalFtp ? ftpUserPassword.getText() : "");
		fut.setFtpClientsNo(externalFtp ? ftpMaxClient.getText() : "10");
		// The FTPS checkbox is read only when external FTP is on and the checkbox exists;
		// otherwise the stored ftps flag is kept.
		fut.setFtpsEnabled(externalFtp && ftpsEnabled != null ? ftpsEnabled.getSelection() : ftps);
		new ScheduledTaskEditor(parentShell, fut, false);

		// A null start time after the editor returns is treated as a cancelled schedule and
		// handled in the else branch.
		if (fut.getStartTime() != null) {
			Date startUpdate = fut.getStartTime().getTime();
			// Each date field is zero-padded: month index 2, day 5, hour 9 and minute 7 yield the
			// year followed by .03.05 - 09:07.
			String updateDate = (startUpdate.getYear()+1900) + "." 										//year 
					+ ((startUpdate.getMonth()+1<=9)?("0"+(startUpdate.getMonth()+1)):(""+(startUpdate.getMonth()+1))) + "." //month
					+ ((startUpdate.getDate()<=9)?("0"+startUpdate.getDate()):(""+startUpdate.getDate())) + " - "//day
					+ ((startUpdate.getHours()<=9)?("0"+startUpdate.getHours()):(""+startUpdate.getHours())) 	+ ":" //hour
					+ ((startUpdate.getMinutes()<=9)?("0"+startUpdate.getMinutes()):(""+startUpdate.getMinutes())); //min
			
			for (Object key : updateInfo.keySet().toArray()){
				updateInfo.get(key).setSwitchUpdateAdditionalMessage
				("Scheduled for " + updateDate);
			}
			
			// Inputs are locked so the scheduled settings cannot be changed from this window;
			// Close stays available.
			btScheduleUpdate.setEnabled(false);
			btStartUpdate.setEnabled(false);
			if (btFileSelect != null) btFileSelect.setEnabled(false);
			btLogFile.setEnabled(false);
			btClose.setEnabled(true);
			
			if (externalFtp) {
				if (firmwarFilePath != null) firmwarFilePath.setEnabled(false);
				if (firmwarFileName != null) firmwarFileName.setEnabled(false);
				if (ftpServerAddress != null) ftpServerAddress.setEnabled(false);
				if (ftpServerPort != null) ftpServerPort.setEnabled(false);
				if (ftpUserName != null) ftpUserName.setEnabled(false);
				if (ftpUserPassword != null) ftpUserPassword.setEnabled(false);
			}
			
			if (al.nmpClientMode){
				try {
					// In client mode, the task goes to the server's scheduler together with
					// serverFileName instead of the local one.
					ClientCommands.getClientCommands().getServerScheduler().addNewScheduledFirmwareUpdateTask(fut, serverFileName);
					wasScheduled = true;
				} catch (Exception e){
					// On a connection failure, the task is dropped and every control disabled
					// above is enabled again, leaving wasScheduled false.
					MsgBox.displayBox(btScheduleUpdate.getShell(), SWT.ICON_WARNING, "NMP Client", "NMP Client-Server connection error.\nRestart NMP Client and check NMP Server status.");
					fut = null;
					
					btScheduleUpdate.setEnabled(true);
					btStartUpdate.setEnabled(true);
					if (btFileSelect != null) btFileSelect.setEnabled(true);
					btLogFile.setEnabled(true);
					btClose.setEnabled(true);
					if (externalFtp) {
						if (firmwarFilePath != null) firmwarFilePath.setEnabled(true);
						if (firmwarFileName != null) firmwarFileName.setEnabled(true);
						if (ftpServerAddress != null) ftpServerAddress.setEnabled(true);
						if (ftpServerPort != null) ftpServerPort.setEnabled(true);
						if (ftpUserName != null) ftpUserName.setEnabled(true);
						if (ftpUserPassword != null) ftpUserPassword.setEnabled(true);
					}
				}
			} else {
				Scheduler.getScheduler().addTask(fut);
				wasScheduled = true;
			}
		} else {
			// Restores the same controls that the scheduling branch disables.
			fut = null;
			
			btScheduleUpdate.setEnabled(true);
			btStartUpdate.setEnabled(true);
			if (btFileSelect != null) btFileSelect.setEnabled(true);
			btLogFile.setEnabled(true);
			btClose.setEnabled(true);
			if (externalFtp) {
				if (firmwarFilePath != null) firmwarFilePath.setEnabled(true);
				if (firmwarFileName != null) firmwarFileName.setEnabled(true);
				if (ftpServerAddress != null) ftpServerAddress.setEnabled(true);
				if (ftpServerPort != null) ftpServerPort.setEnabled(true);
				if (ftpUserName != null) ftpUserName.setEnabled(true);
				if (ftpUserPassword != null) ftpUserPassword.setEnabled(true);
			}
		}
	}
}
