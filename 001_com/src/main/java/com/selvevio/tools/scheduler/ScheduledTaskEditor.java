/*
 * Opens a modal SWT dialog that edits a scheduled task's start time, description and daily repeat
 * period, plus the firmware file of a firmware-update task, and does not return until the dialog
 * is disposed. Apply checks that the chosen moment lies in the future and writes the values back
 * into the task. In edit mode it then either sends the task to the server (client mode) or re-arms
 * the local timer. In client mode, choosing a file starts an FTPS upload on a worker thread while
 * a nested event loop keeps the dialog painting. The closeAllow, uploadedFileNotUsed and
 * serverFileName fields are shared between the UI thread, the upload thread and the close handler.
 * They block closing during an upload and delete an uploaded file that was never applied.
 */
package com.selvevio.tools.scheduler;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.client_server.client.ClientCommands;
import com.selvevio.client_server.client.ServerConfigurations;
import com.selvevio.gui.GuiDisplay;
import com.selvevio.gui.MsgBox;
import com.selvevio.log.NmpLogManager;
import com.selvevio.network.FtpsOperations;
import com.selvevio.tools.deviceStatusGenerator.SwitchDataGenerator;

import java.io.File;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.io.CopyStreamAdapter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;

public class ScheduledTaskEditor {
	
	private ScheduledTask scheduledTask = null;
	private boolean editMode = false;
	/**
	 * Set only when the user picks a file; while null, Apply leaves the task's firmware path and
	 * names as they were.
	 */
	private File firmwareFile = null;
	
	/**
	 * Returns only after the dialog closes, because displayeEditorWindow runs its own event loop
	 * until the shell is disposed.
	 */
	public ScheduledTaskEditor(Shell parentShell, ScheduledTask scheduledTask, boolean editMode){
		this.scheduledTask = scheduledTask;
		this.editMode = editMode;
		displayeEditorWindow(parentShell);
	}
	
	/**
	 * Cleared for the length of an upload; the shell listener then vetoes every close request,
	 * including the window's close box.
	 */
	private boolean closeAllow = true;
	private Shell sh = null;
	private Text txtFirmwareFile = null;
	private Button btApply = null;
	private Button btCloseScheduler = null;
	private Button btFileSelect = null;
	private ProgressBar fileUploadBar = null;
	private void displayeEditorWindow(Shell parentShell){
		final ApplicationLogic al = ApplicationLogic.getApplicationLogicInstance();
		sh = new Shell(parentShell, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		sh.setText(al.bundle.getString("info.txt1008"));
		sh.setImage(parentShell.getImage());
		
		GridLayout shellGl = new GridLayout();
		shellGl.numColumns = 1;
		shellGl.marginHeight = 5;
		shellGl.marginWidth = 5;
		shellGl.makeColumnsEqualWidth = true;
		sh.setLayout(shellGl);		
		GridData shellGd = new GridData();
		shellGd.grabExcessHorizontalSpace = true;
		shellGd.horizontalAlignment = GridData.FILL;
		
		//------------------------TASK SCHEDULE TIME-----------------------------//
		Group grp = new Group(sh, SWT.NONE);
		grp.setText(al.bundle.getString("info.txt884"));
		grp.setLayoutData(shellGd);
		GridLayout grpGl = new GridLayout();
		grpGl.numColumns = 2;
		grpGl.makeColumnsEqualWidth = true;
		grpGl.marginHeight = 5;
		grpGl.marginWidth = 5;
		grpGl.verticalSpacing = 15;
		grp.setLayout(grpGl);
		
		GridData grpGd = new GridData();
		grpGd.grabExcessHorizontalSpace = true;
		grpGd.horizontalAlignment = GridData.CENTER;
		grpGd.horizontalSpan = 2;
		final DateTime calendar = new DateTime(grp, SWT.CALENDAR | SWT.BORDER);
		calendar.setLayoutData(grpGd);
		grpGd = new GridData();
		grpGd.grabExcessHorizontalSpace = true;
		grpGd.horizontalAlignment = GridData.CENTER;
		grpGd.verticalAlignment = GridData.FILL;
		grpGd.horizontalSpan = 2;
		final DateTime time = new DateTime(grp, SWT.TIME | SWT.BORDER);
		time.setLayoutData(grpGd);
		// Without a stored start time the calendar and time widgets keep their own initial values;
		// seconds are always shown as zero.
		if(scheduledTask.getStartTime() != null){
			Calendar start = scheduledTask.getStartTime();			
			calendar.setYear(start.get(Calendar.YEAR));
			calendar.setMonth(start.get(Calendar.MONTH));
			calendar.setDay(start.get(Calendar.DAY_OF_MONTH));
			time.setHours(start.get(Calendar.HOUR_OF_DAY));
			time.setMinutes(start.get(Calendar.MINUTE));
			time.setSeconds(0);
		}
		
		grpGd = new GridData();
		Label l = new Label(grp, SWT.NONE);
		l.setText(al.bundle.getString("info.txt1170"));
		l.setLayoutData(grpGd);
		grpGd = new GridData();
		final Button btPeriodical = new Button(grp, SWT.CHECK);
		btPeriodical.setSelection(scheduledTask.isPeriodical());
		btPeriodical.setLayoutData(grpGd);
		// Only backup and switch-data tasks may repeat; for every other type the checkbox shows
		// the stored flag but cannot be changed.
		if(scheduledTask instanceof ConfigurationBackupTask || scheduledTask instanceof SwitchDataGenerator)
			btPeriodical.setEnabled(true);
		else
			btPeriodical.setEnabled(false);
		grpGd = new GridData();
		l = new Label(grp, SWT.NONE);
		l.setText(al.bundle.getString("info.txt1171"));
		l.setLayoutData(grpGd);
		grpGd = new GridData();
		final Spinner spRate = new Spinner(grp, SWT.BORDER);
		spRate.setLayoutData(grpGd);
		if(scheduledTask instanceof ConfigurationBackupTask || scheduledTask instanceof SwitchDataGenerator){
			spRate.setEnabled(true);
			// The period is held in milliseconds and shown in whole days, e.g. 172800000 /
			// 86400000 = 2; any remainder below one day is dropped.
			spRate.setSelection((int) (scheduledTask.getPeriod()/(24*3600*1000L)));
			spRate.setMinimum(1);
			spRate.setMaximum(30);
		}else{
			spRate.setEnabled(false);
		}
		
		//------------------------TASK DESCRIPTION AND CONFIGURATION, GROUP #1-----------------------------//
		shellGd = new GridData();
		shellGd.grabExcessHorizontalSpace = true;
		shellGd.horizontalAlignment = GridData.FILL;
		grp = new Group(sh, SWT.NONE);
		grp.setText(al.bundle.getString("config.txt16"));
		grp.setLayoutData(shellGd);
		grpGl = new GridLayout();
		grpGl.numColumns = 1;
		grpGl.makeColumnsEqualWidth = false;
		grp.setLayout(grpGl);
		
		grpGd = new GridData();
		grpGd.grabExcessHorizontalSpace = true;
		grpGd.horizontalAlignment = GridData.FILL;
		final Text txtDescription = new Text(grp, SWT.BORDER);
		txtDescription.setLayoutData(grpGd);
		txtDescription.setText(scheduledTask.getName()!=null?scheduledTask.getName():"");
		
		// The file group is built only when editing a firmware task whose file is not fetched from
		// an external FTP server; otherwise txtFirmwareFile, btFileSelect and fileUploadBar stay
		// null.
		if((scheduledTask instanceof FirmwareUpdateTask) && editMode && !((FirmwareUpdateTask) scheduledTask).isExternalFtp()){
			shellGd = new GridData();
			shellGd.grabExcessHorizontalSpace = true;
			shellGd.horizontalAlignment = GridData.FILL;
			grp = new Group(sh, SWT.NONE);
			grp.setText(al.bundle.getString("info.txt37"));
			grp.setLayoutData(shellGd);
			grpGl = new GridLayout();
			grpGl.numColumns = 2;
			grpGl.makeColumnsEqualWidth = false;
			grp.setLayout(grpGl);
			
			grpGd = new GridData();
			grpGd.grabExcessHorizontalSpace = true;
			grpGd.horizontalAlignment = GridData.FILL;
			txtFirmwareFile = new Text(grp, SWT.BORDER | SWT.READ_ONLY);
			txtFirmwareFile.setLayoutData(grpGd);
			// With a stored path the task's file name is shown, otherwise a localized placeholder.
			if(((FirmwareUpdateTask) scheduledTask).getFirmwareFilePath() != null)
				txtFirmwareFile.setText(((FirmwareUpdateTask) scheduledTask).getFirmwareFileName());
			else
				txtFirmwareFile.setText(al.bundle.getString("info.txt864"));
			
			grpGd = new GridData();
			grpGd.grabExcessHorizontalSpace = false;
			grpGd.horizontalAlignment = GridData.END;
			btFileSelect = new Button(grp, SWT.PUSH);
			btFileSelect.setText(al.bundle.getString("info.txt862"));
			btFileSelect.setLayoutData(grpGd);
			btFileSelect.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					FileDialog fd = new FileDialog(sh, SWT.OPEN);
					fd.setText(al.bundle.getString("info.txt862"));
					String path = fd.open();
					if(path != null){
						// In client mode the file is uploaded at once, and the text field is
						// updated only after the upload succeeds; standalone mode just remembers
						// the local file.
						if(al.nmpClientMode){
							firmwareFile = new File(path);
							startUploadProcedure();
						}else{
							txtFirmwareFile.setText(fd.getFileName());
							firmwareFile = new File(path);
						}
					}
				}
			});
			// The progress bar exists only in client mode, which is why the copy listener checks
			// it for null.
			if(al.nmpClientMode){
				grpGd = new GridData();
				grpGd.grabExcessHorizontalSpace = true;
				grpGd.horizontalAlignment = GridData.FILL;
				grpGd.horizontalSpan = 2; 
				fileUploadBar = new ProgressBar(grp, SWT.SMOOTH | SWT.BORDER);
				fileUploadBar.setLayoutData(grpGd);
			}
		}
		//---------------------------SPECIFIC TASK CONFIGURATION GROUP#2---------------------------------//
		else if(scheduledTask instanceof SwitchDataGenerator) {
			// A switch-data task builds its own configuration panel inside the dialog.
			grp = ((SwitchDataGenerator) scheduledTask).createConfigurationPanel(sh, false);
			shellGd = new GridData();
			shellGd.grabExcessHorizontalSpace = true;
			shellGd.horizontalAlignment = GridData.FILL;
			grp.setLayoutData(shellGd);
		}		
		//---------------------------BOTTOM BUTTON GROUP #3---------------------------------//
		shellGd = new GridData();
		shellGd.grabExcessHorizontalSpace = true;
		shellGd.horizontalAlignment = GridData.FILL;
		grp = new Group(sh, SWT.NONE);
		grp.setLayoutData(shellGd);
		grpGl = new GridLayout();
		grpGl.numColumns = 2;
		grpGl.makeColumnsEqualWidth = true;
		grpGl.marginHeight = 5;
		grpGl.marginWidth = 5;
		grpGl.horizontalSpacing = 5;
		grp.setLayout(grpGl);
		
		grpGd = new GridData();
		grpGd.grabExcessHorizontalSpace = true;
		grpGd.horizontalAlignment = GridData.FILL;
		btApply = new Button(grp, SWT.PUSH);
		btApply.setText(ApplicationLogic.getApplicationLogicInstance().bundle.getString("global.buttonApply"));
		btApply.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				Date startUpdate = new Date();
				// start from the first day so year and month changes cannot roll over
				startUpdate.setDate(1);
				// Date counts years from 1900 and months from zero, the same month base DateTime
				// uses, so the year 2030 becomes 130.
				startUpdate.setYear(calendar.getYear()-1900);
				startUpdate.setMonth(calendar.getMonth());
				startUpdate.setDate(calendar.getDay());
				startUpdate.setHours(time.getHours());
				startUpdate.setMinutes(time.getMinutes());
				startUpdate.setSeconds(0);
				
				Date nowDate = new Date();
				// Equal times are rejected too; since seconds are set to zero, a time inside the
				// current minute always fails this check.
				int result = startUpdate.compareTo(nowDate);
				if(result <= 0){
					MessageBox mb = new MessageBox(sh, SWT.ICON_ERROR);
					mb.setMessage(al.bundle.getString("info.txt885"));
					mb.open();
				}else{					
					Calendar startTime = Calendar.getInstance();
					startTime.setTime(startUpdate);
					scheduledTask.setStartTime(startTime);
					scheduledTask.setName(txtDescription.getText());
					// When the box is unchecked, the task's old period is left untouched and only
					// the flag is cleared.
					if(scheduledTask instanceof ConfigurationBackupTask || scheduledTask instanceof SwitchDataGenerator){
						scheduledTask.setPeriodical(btPeriodical.getSelection());
						if(btPeriodical.getSelection()){
							// One day is 86,400,000 ms, so a spinner value of 7 gives 604,800,000
							// ms.
							long day = 24*3600*1000L;
							scheduledTask.setPeriod(spRate.getSelection()*day);
						}
					}

					// Outside edit mode, the changes stay only in the task object passed to the
					// constructor.
					if(editMode){
						if(al.nmpClientMode){
							try{
								// serverFileName was set by the upload thread; the task gets the
								// local path, the name on the server and the original file name.
								if((scheduledTask instanceof FirmwareUpdateTask) && (firmwareFile!= null)){
									((FirmwareUpdateTask) scheduledTask).setFirmwareFilePath(firmwareFile);
									((FirmwareUpdateTask) scheduledTask).setFileName(serverFileName);
									((FirmwareUpdateTask) scheduledTask).setOriginalFileName(firmwareFile.getName());
								}
								
								ClientCommands.getClientCommands().getServerScheduler().editTask(scheduledTask);
								// Clearing the flag keeps the close handler from deleting a file
								// that the task now refers to.
								uploadedFileNotUsed = false;
							}catch(Exception e1){
								NmpLogManager.getLogManager().debugLog(e1);
								// On a server error the dialog stays open, so the user can retry
								// or close.
								MsgBox.displayBox(sh, 8, "NMP Client", "NMP Client-Server connection error.\nRestart NMP Client and check NMP Server status.");
							}
						}else{
							if((scheduledTask instanceof FirmwareUpdateTask) && (firmwareFile!= null)){
								((FirmwareUpdateTask) scheduledTask).setFirmwareFilePath(firmwareFile);
								((FirmwareUpdateTask) scheduledTask).setOriginalFileName(firmwareFile.getName());
							}							
							// In standalone mode the local scheduler re-creates the timer for the
							// changed start time.
							Scheduler.getScheduler().reInitTimerTask(scheduledTask);
						}
					}
					sh.close();
				}
			}
		});
		btApply.setLayoutData(grpGd);
		
		grpGd = new GridData();
		grpGd.grabExcessHorizontalSpace = true;
		grpGd.horizontalAlignment = GridData.FILL;
		btCloseScheduler = new Button(grp, SWT.PUSH);
		btCloseScheduler.setText(ApplicationLogic.getApplicationLogicInstance().bundle.getString("global.buttonClose"));
		btCloseScheduler.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				sh.close();
			}
		});
		btCloseScheduler.setLayoutData(grpGd);
		
		// A close request while uploading is cancelled; otherwise, in client mode, an uploaded
		// file that was never applied is deleted on the server, and errors from that are ignored.
		sh.addShellListener(new ShellAdapter() {
			public void shellClosed(ShellEvent e) {
				if(!closeAllow){
					e.doit = false;
				}else{
					if(al.nmpClientMode){
						if(uploadedFileNotUsed && (serverFileName != null))
							try{
								ClientCommands.getClientCommands().getDeviceFirmwareUpdateProcedureBean().deleteUnusedFirmwareFile(serverFileName);
							}catch(Exception e1){}					
					}
				}
			}
		});
		sh.pack();		
		sh.open();
		
		// Blocks the caller while still processing UI events, until the shell is disposed.
		while(!sh.isDisposed()){
			if(!GuiDisplay.getDisplayInstance().readAndDispatch()){
				 GuiDisplay.getDisplayInstance().sleep();
			}
		}
	}
	
	private CopyStreamAdapter cpLis = null;
	private String serverFileName = null;
	private boolean uploadedFileNotUsed = false;
	/**
	 * Runs on the UI thread from the file button: it locks the dialog, uploads firmwareFile on a
	 * worker thread, and unlocks when the worker finishes.
	 */
	private void startUploadProcedure() {		
		
		// The progress listener is built once per editor and reused for later uploads.
		if(cpLis == null)
			cpLis = new CopyStreamAdapter(){
				@Override
				public void bytesTransferred(final long totalBytesTransferred, final int bytesTransferred, final long streamSize) {
					if(fileUploadBar != null){
						// bytesTransferred is called on the upload thread, so widget updates go
						// through syncExec onto the UI thread.
						GuiDisplay.getDisplayInstance().syncExec(new Runnable(){
							@Override
							public void run() {
								fileUploadBar.setMaximum((int) streamSize);
								fileUploadBar.setMinimum(0);
								fileUploadBar.setSelection((int) totalBytesTransferred);
							}
						});
					}
				}
		};
		
		Runnable longJob = new Runnable(){
			boolean done = false;
			@Override
			public void run() {	
				// A file uploaded earlier but not yet applied is deleted before it is replaced by
				// a new upload.
				if(uploadedFileNotUsed && (serverFileName != null))
						try{
							ClientCommands.getClientCommands().getDeviceFirmwareUpdateProcedureBean().deleteUnusedFirmwareFile(serverFileName);
						}catch(Exception e){}	
				// Closing and every button stay blocked until the worker finishes, so Apply cannot
				// read a serverFileName that is still being written.
				closeAllow = false;
				uploadedFileNotUsed = false;
				btFileSelect.setEnabled(false);
				btApply.setEnabled(false);
				btCloseScheduler.setEnabled(false);
				fileUploadBar.setSelection(0);
				
				Thread thread = new Thread(new Runnable(){
					public void run() {
						if(sh.isDisposed())
							return;
						// The current millisecond count is put before the local name, e.g.
						// "<millis>_fw.bin", so repeated uploads of one file get different server
						// names.
						serverFileName = System.currentTimeMillis()+"_"+firmwareFile.getName();
						boolean uploadTest = uploadFirmwareFile(firmwareFile, serverFileName);
						if(uploadTest){
							uploadedFileNotUsed = true;
							sh.getDisplay().syncExec(new Runnable(){
								public void run() {
									txtFirmwareFile.setText(firmwareFile.getName());						
								}
							});
							
						}else{
							uploadedFileNotUsed = false;
							// After a failed upload firmwareFile is cleared, so a later Apply does
							// not point the task at a file that is not on the server.
							firmwareFile = null;
							MsgBox.displayBox(sh, 33, "NMP Client", "Firmware file upload error!");
						}
						// wake() rouses the UI loop below if it is asleep, so it sees done and
						// leaves.
						done = true;
						sh.getDisplay().wake();
					}
				});
				thread.start();
				
				// A nested event loop keeps the dialog and progress bar responsive until the
				// worker ends or the shell is disposed.
				while(!done && !sh.isDisposed()){
					if (!sh.getDisplay().readAndDispatch()) {
						 sh.getDisplay().sleep();
					}
				}	
				btFileSelect.setEnabled(true);
				btApply.setEnabled(true);
				btCloseScheduler.setEnabled(true);
				closeAllow = true;
			}	
		};
		BusyIndicator.showWhile(sh.getDisplay(), longJob);
	}
	/**
	 * Returns true only if the local file exists, a login succeeds, the server accepts the store
	 * command with a preliminary reply, and uploadFile reports success; every other path returns
	 * false.
	 */
	private boolean uploadFirmwareFile(File firmwareFile, String serverFileName){
		if(firmwareFile.exists()){	
			FtpsOperations ftp = null;

			try {
				// If the client cannot be created, ftp stays null and the upload reports failure.
				ftp = new FtpsOperations(true);
			} catch (Exception e) {}
			
			boolean connectionTest = false;
			// tryCount goes 0, 1, 2 before each loop check, so there are at most three login
			// attempts, and each waits 500 ms, even a successful one.
			int tryCount = 0;
			if(ftp != null){
				do{
					connectionTest = ftp.connectAndLogin(ClientCommands.getClientCommands().getNmps_ip_address(), 
							ServerConfigurations.ftpPort, 
							ServerConfigurations.ftpUser,
							ServerConfigurations.ftpPass);
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {}
					tryCount++;
				}while(!connectionTest && (tryCount <=2));
			}
			if(connectionTest) { 
				try {
					ftp.setPassiveMode(true);
					ftp.binary();
					OutputStream out = ftp.storeFileStream(serverFileName);
					
					boolean uploadTest = false;
					// Only a 1xx reply means the server has opened the data transfer; with any
					// other code the stream is not written.
					if (!FTPReply.isPositivePreliminary(ftp.getReplyCode())) {
						uploadTest = false;
					}else{
						uploadTest = ftp.uploadFile(firmwareFile.getAbsolutePath(), out, cpLis);					
					}
					ftp.logout();
		            ftp.disconnect();
		            return uploadTest;			    
		    	  } catch (Exception ftpe) {
		    		  NmpLogManager.getLogManager().debugLog(ftpe);
		    		  return false;
		    	  }
			}else{
				return false;			
			}
		}else{
			return false;
		}
	}
	
}
