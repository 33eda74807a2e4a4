/*
 * Runs a firmware update for a list of switches, either through SWT widgets or without a GUI, or
 * hands it to a scheduler to run later. autoStart fills labels from the chosen firmware file,
 * sizes the progress bars, restores the log and reboot options, then fires the start button's
 * listeners. autoStart_NoGui sizes progress in 512-byte chunks, puts unfinished switches back in
 * the queue and starts the update; if an update is already in progress it finishes it, and with
 * external FTP it starts an FTP update. getNewFirmwareReleaseInfo reads the release version from
 * the firmware tar archive, and displayTimeScheduleFirmUpdateWindow builds a FirmwareUpdateTask
 * from the same fields.
 */
package com.selvevio.device.xmlG6Switches.gui;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.client_server.client.ClientCommands;
import com.selvevio.gui.MsgBox;
import com.selvevio.log.NmpLogManager;
import com.selvevio.tools.scheduler.FirmwareUpdateTask;
import com.selvevio.tools.scheduler.ScheduledTask;
import com.selvevio.tools.scheduler.ScheduledTaskEditor;
import com.selvevio.tools.scheduler.Scheduler;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class G6SwitchUpdateFirmwareProcedure {

	/**
	 * Refers to this same object.
	 */
	private G6SwitchUpdateFirmwareProcedure this_obj = this;

	/**
	 * In autoStart_NoGui, false means a call starts the update and true means it finishes it.
	 */
	private boolean inProgress = false;

	/**
	 * Set to true only once a task has been accepted by the local or server scheduler.
	 */
	private boolean wasScheduled = false;

	private boolean multiThread = false;

	private boolean https = true;

	/**
	 * When true, no local file is sized, and the ftp fields (or, when scheduling, the text fields)
	 * describe the firmware source.
	 */
	private boolean externalFtp = false;

	private File firmware;
	private String originalFileName;
	private String releaseVersion;

	private String ftpFilePath;
	private String ftpAddress;
	private String ftpPort;
	private String ftpUser;
	private String ftpPassword;
	private String ftpClients;
	private boolean deleteFirmware;

	private ArrayList<String> ipList;

	/**
	 * Keyed by the same strings held in ipList; autoStart_NoGui treats status 0 as done and any
	 * other value as needing another attempt.
	 */
	private HashMap<String, SwitchUpdateInfo> updateInfo;

	private String logFilePath;
	private boolean reboot = true;

	private ApplicationLogic al;
	private Shell shell;

	private Button btStartUpdate;
	private Button btFileSelect;
	private Button btLogFile;
	private Button btReboot;
	private Button btScheduleUpdate;

	private Button btClose;

	private Label lName;
	private Label lReleaseVer;
	private Label lStatus;
	private Label lLogPath;

	private Text firmwarFilePath;
	private Text firmwarFileName;
	private Text ftpServerAddress;
	private Text ftpServerPort;
	private Text ftpUserName;
	private Text ftpUserPassword;
	private Text ftpMaxClient;

	/**
	 * Sent along with the task to the server scheduler in client mode.
	 */
	private String serverFileName = null;

	private void autoStart() {
		/* reset information about file size if necessary */
		if (this.firmware != null) { 
			// Runs before the labels are set, so the release label shows the value just read, or
			// "-" when none was found.
			getNewFirmwareReleaseInfo();
			
			lStatus.setText(this.firmware.getParent());
			lName.setText(this.firmware.getName());
			lReleaseVer.setText(this.releaseVersion != null ? this.releaseVersion : "-");

			// Here fileSize is in bytes and the total bar counts switches, unlike the 512-byte
			// chunk units used by autoStart_NoGui.
			this_obj.fileSize = (int)this_obj.firmware.length();
			this_obj.maxSize = this_obj.ipList.size();
			this_obj.totalBar.setMaximum(this_obj.maxSize);

			for (int i = 0; i < this_obj.ipList.size(); i++) {
				SwitchUpdateInfo deviceInfo = this_obj.updateInfo.get(this_obj.ipList.get(i));
				// Switches with no entry, no bar or a disposed bar are skipped.
				if (deviceInfo != null && deviceInfo.getProgressBar() != null && !deviceInfo.getProgressBar().isDisposed()) {
					deviceInfo.getProgressBar().setMaximum(this_obj.fileSize);
				}
			} 
		}

		// log file
		if (this.logFilePath != null) {
			this.btLogFile.setSelection(true);
			this.lLogPath.setText(this.logFilePath);
		}
		// reboot
		this.btReboot.setSelection(this.reboot);

		// setSelection fires no event, so notifyListeners runs the start handler as a click would,
		// after the options above are set.
		this.btStartUpdate.setSelection(true);
		this.btStartUpdate.notifyListeners(SWT.Selection, null);
	}

	private void autoStart_NoGui() {
		/* reset information about file size if necessary */
		if (this.firmware != null && !externalFtp) { 
			/* read in byte as 512 b chunks so file size is expressed in 512 byte chunks */
			this_obj.fileSize = (int) (this_obj.firmware.length() / (long)512) + 1;
			/* we will be using max value for total progress bar */
			this_obj.maxSize = this_obj.ipList.size() * this_obj.fileSize;

			getNewFirmwareReleaseInfo();

			if (!inProgress) {
				// With an empty ipList nothing starts and inProgress stays false.
				if (this_obj.ipList.size() > 0) {
					/* put switches that did not finish back into the update list */
					for (Object key : this.updateInfo.keySet().toArray()) {
						SwitchUpdateInfo updateInfo = this.updateInfo.get(key);
						if (updateInfo.getSwitchUpdateStatus() != 0) {
							/* remove from error or in progress list so it can be updated */
							if (this_obj.ipListFinishedError.contains(key)) {
								this_obj.ipListFinishedError.remove(key);
								this_obj.ipList.add((String)key);
							} else if (this_obj.ipListInProgress.contains(key)){
								this_obj.ipListInProgress.remove(key);
								this_obj.ipList.add((String)key);
							}
						}
					}

					// Set before starting, so the next call takes the finish branch instead of
					// starting again.
					this.inProgress = true;
					this.startUpdateProcedure(this_obj.multiThread);
				}
			} else { /* update ended, finish it */
				this.finishUpdateProcedure();
			}
		} else if (externalFtp) { /* update from an external ftp server */
			// Needs no local file: the stored FTP settings are passed straight through.
			this.startExternalFtpUpdateProcedure(this.ftpAddress, this.ftpPort, this.ftpUser, this.ftpPassword, this.ftpClients, this.ftpFilePath, this.originalFileName, this.deleteFirmware);
		}

	}

	/**
	 * Resets the version to "-" first, so a missing entry or a read failure leaves "-". Only a
	 * non-directory entry named exactly firmware.ver is read; its first line starting with
	 * "Release:" gives the version with the prefix and all spaces removed, so "Release: 2.1 b"
	 * becomes "2.1b".
	 */
	private void getNewFirmwareReleaseInfo() {
		this.releaseVersion = "-";
		if (this.firmware != null) {
			try {
				FileInputStream inputStream = new FileInputStream(this.firmware);
				TarArchiveInputStream tarIn = new TarArchiveInputStream(inputStream);
				TarArchiveEntry entry;
				while((entry = tarIn.getNextTarEntry()) != null){   
					if (entry.isDirectory()) {
						continue;
					}
					if (entry.getName().equals("firmware.ver")) {
						// The buffer is sized from the entry header's size.
						byte[] file_content = new byte[(int)entry.getSize()];
						
						int offset = 0;
						tarIn.read(file_content, offset, file_content.length - offset); 
						// Bytes are decoded with the platform default charset.
						BufferedReader reader = new BufferedReader(new StringReader(new String(file_content)));
						String t = reader.readLine();
						while (t != null) {
							if (t.startsWith("Release:")) {
								this.releaseVersion = t.replace("Release:", "").replace(" ", "");
								break;
							} else {
								t = reader.readLine();
							}					
						}
						reader.close();
						// Stops scanning after the first firmware.ver entry, whether or not a
						// Release line was found.
						break;
					}
				}
				tarIn.close();
				inputStream.close();
			}catch (Exception e) {
				// Failures are only logged at debug level and are not shown to the user.
				NmpLogManager.getLogManager().debugLog(e);
			}
		}
	}

	/**
	 * Blocks the caller, dispatching events until the shell is disposed; it must run on the
	 * display's thread.
	 */
	private void eventLoop() {
		while(!this.shell.isDisposed()) {
			if(!this.shell.getDisplay().readAndDispatch()) this.shell.getDisplay().sleep();
		}
	}


	private void displayTimeScheduleFirmUpdateWindow(Shell parentShell){	  
		com.selvevio.tools.scheduler.FirmwareUpdateTask fut = new com.selvevio.tools.scheduler.FirmwareUpdateTask(); 

		fut.setMultiThread(this.multiThread);
		fut.setHttps(this.https);
		fut.setIpList(this.ipList);				
		// In client mode no local file is given, since the server receives serverFileName instead.
		fut.setFirmwareFilePath(this.al.nmpClientMode ? null : this.firmware);
		fut.setLogFilePath(this.logFilePath);
		fut.setType(ScheduledTask.TASK_FIRMWARE_UPDATE);
		fut.setDeviceType(FirmwareUpdateTask.DEVICE_MS_XML_SWITCH);
		// With external FTP the values come from the text fields as they stand now; otherwise the
		// fields are empty and the client count is "10".
		fut.setOriginalFileName(externalFtp ? firmwarFileName.getText() : this.originalFileName);
		fut.setExternalFtp(externalFtp);
		fut.setFtpFirmwareFilePath(externalFtp ? firmwarFilePath.getText() : "");
		fut.setFtpAddress(externalFtp ? ftpServerAddress.getText() : "");
		fut.setFtpPort(externalFtp ? ftpServerPort.getText() : "");
		fut.setFtpUser(externalFtp ? ftpUserName.getText() : "");
		fut.setFtpPassword(externalFtp ? ftpUserPassword.getText() : "");
		fut.setFtpClientsNo(externalFtp ? ftpMaxClient.getText() : "10");
		fut.setDeleteFwFile(this.deleteFirmware);
		// A null start time after the editor closes means no time was chosen, which leads to the
		// branch that enables the controls again.
		new ScheduledTaskEditor(parentShell, fut,  false);
		if(fut.getStartTime()!=null){
			// getYear counts from 1900 and getMonth from 0, so month index 2, day 15 and time 9:07
			// give ".03.15 - 09:07" after the year.
			Date startUpdate = fut.getStartTime().getTime();
			String updateDate = "";
			updateDate += (startUpdate.getYear()+1900)+".";
			updateDate += (startUpdate.getMonth()+1<=9)? "0"+(startUpdate.getMonth()+1):""+(startUpdate.getMonth()+1);
			updateDate += ".";
			updateDate += (startUpdate.getDate()<=9)? "0"+(startUpdate.getDate()):""+(startUpdate.getDate());
			updateDate += " - ";
			updateDate += (startUpdate.getHours()<=9)? "0"+(startUpdate.getHours()):""+(startUpdate.getHours());
			updateDate += ":";
			updateDate += (startUpdate.getMinutes()<=9)? "0"+(startUpdate.getMinutes()):""+(startUpdate.getMinutes());

			// Every switch entry, not only those in ipList, is marked with the scheduled time.
			for (Object key : this.updateInfo.keySet().toArray()) {
				SwitchUpdateInfo updateData = this.updateInfo.get(key);
				updateData.setSwitchUpdateAdditionalMessage("Scheduled for " + updateDate);
			}

			// Locks the settings once the update is scheduled; only Close stays usable.
			this.btScheduleUpdate.setEnabled(false);
			this.btStartUpdate.setEnabled(false);
			if (btFileSelect != null) this.btFileSelect.setEnabled(false);
			this.btLogFile.setEnabled(false);
			this.btReboot.setEnabled(false);
			this.btClose.setEnabled(true);

			if (externalFtp) {
				if (firmwarFilePath != null) firmwarFilePath.setEnabled(false);
				if (firmwarFileName != null) firmwarFileName.setEnabled(false);
				if (ftpServerAddress != null) ftpServerAddress.setEnabled(false);
				if (ftpServerPort != null) ftpServerPort.setEnabled(false);
				if (ftpUserName != null) ftpUserName.setEnabled(false);
				if (ftpUserPassword != null) ftpUserPassword.setEnabled(false);
			}

			if (this.al.nmpClientMode) { // client mode
				try {
					// If the server call throws, a warning is shown, the controls are enabled
					// again as on cancel, and wasScheduled stays false.
					ClientCommands.getClientCommands().getServerScheduler().addNewScheduledFirmwareUpdateTask(fut, serverFileName);
					wasScheduled = true;
				} catch (Exception e) {
					MsgBox.displayBox(btScheduleUpdate.getShell(), SWT.ICON_WARNING, "NMP Client", "NMP Client-Server connection error.\nRestart NMP Client and check NMP Server status.");
					fut = null;
					this.btScheduleUpdate.setEnabled(true);
					this.btStartUpdate.setEnabled(true);
					if (btFileSelect != null) this.btFileSelect.setEnabled(true);
					this.btLogFile.setEnabled(true);
					this.btReboot.setEnabled(true);
					this.btClose.setEnabled(true);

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
				// Without client mode the task goes to the local scheduler.
				Scheduler.getScheduler().addTask(fut);
				wasScheduled = true;
			}
		}else{
			fut = null;
			this.btScheduleUpdate.setEnabled(true);
			this.btStartUpdate.setEnabled(true);
			if (btFileSelect != null) this.btFileSelect.setEnabled(true);
			this.btLogFile.setEnabled(true);
			this.btReboot.setEnabled(true);
			this.btClose.setEnabled(true);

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
