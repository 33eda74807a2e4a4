package com.selvevio.client_server.server.backup;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.applicationLogic.FileOperations;
import com.selvevio.applicationLogic.Zip;
import com.selvevio.client_server.dbConnection.DbConnector;
import com.selvevio.client_server.server.ServerSettings;
import com.selvevio.client_server.server.launcher.DerbyDb;
import com.selvevio.client_server.server.launcher.Launcher;
import com.selvevio.client_server.server.launcher.NmpServer;
import com.selvevio.eventManager.EventsConfig;
import com.selvevio.eventManager.ServerInitLogs;
import com.selvevio.gui.MsgBox;
import com.selvevio.log.NmpLogManager;
import com.selvevio.network.EmailDelivery;
import com.selvevio.network.FtpOperations;
import com.selvevio.network.FtpsOperations;
import com.selvevio.network.SftpOperations;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * Kept as one shared instance through getBackup, so every caller, including the scheduler thread,
 * sees the same inProgress flag and the same timer fields.
 */
public class Backup {

	// singleton instance
	private static Backup backup = null;
	// flag indicating that backup/restore is in progress
	private volatile boolean inProgress = false;

	/**
	 * Private constructor
	 */
	private Backup() {

	} // constructor

	/**
	 * Returns singleton instance
	 * 
	 * @return singleton instance
	 */
	public static Backup getBackup() {

		// The first caller creates the instance; every later call returns that same object.
		if (Backup.backup == null) {
			Backup.backup = new Backup();
		} // if

		return Backup.backup;
	} // getBackup

	/**
	 * Entry point for backup mechanism as thread
	 * 
	 * @param launcher
	 *            Current launcher instance
	 */
	public void startBackupProcedure(final Launcher launcher) {

		// A request made while a backup or restore holds the flag is dropped without any log line.
		// The flag itself is raised inside backup or ftpBackup on the new thread, not here.
		if (!this.isInProgress()) {
			// The dump, zip and upload run on their own thread so the calling thread returns at
			// once.
			Thread dbBackupThreaad = new Thread(new Runnable() {
				public void run() {

					// Settings are read again for each run, so changed backup settings take effect
					// on the next backup.
					Properties configuration = ServerSettings
							.getServerSettingsInstance().getConfiguration();

					launcher.logMessage("Database backup procedure started...",
							6);


					Object[] backupTest = null;

					// check if the backup should be done to an ftp server or
					// locally
					boolean ftpBackupMode = configuration.getProperty(
							"ftpBackupMode", "false").equals("true");

					// Only the exact string "true" for ftpBackupMode selects remote mode. A
					// missing key or any other value falls back to a local folder.
					if (ftpBackupMode) {
						backupTest = ftpBackup();
					} else {
						// When backupPath is absent the application data folder is used, the same
						// default the restore file dialog opens in.
						String path = configuration
								.getProperty("backupPath",
								// use application data folder if no path provided
										ApplicationLogic.getApplicationLogicInstance()
												.getAppDataPath());
						backupTest = backup(path);
					} // if

					// The ternary binds the concatenation to its false branch only. A failure
					// therefore logs "Database backup not saved..." plus a space and the message
					// when there is one, while success logs just "Database backup saved...".
					// Success is logged at level 6 and failure at level 3.
					if (launcher != null && backupTest != null
							&& backupTest.length == 2) {
							launcher.logMessage(
									(Boolean) backupTest[0] ? "Database backup saved..."
											: "Database backup not saved..."
													+ (backupTest[1] != null ? " "
															+ (String) backupTest[1]
															: ""),
									(Boolean) backupTest[0] ? 6
											: 3);
					}
				} // run
			});

			// set thread name
			dbBackupThreaad.setName("NMPS Database backup thread");
			// start as thread
			dbBackupThreaad.start();
		}
	} // startBackupProcedure

	/**
	 * Backup database with maps background to a zip file on local file system
	 * 
	 * @param backupPath
	 *            Path for backup final file
	 * @return Object[2] where Object[0] is Boolean representing test status and
	 *         Object[1] is String object representing test message
	 */
	private Object[] backup(String backupPath) {

		// set backup in progress
		this.setInProgress(true);

		// When serverDisabled is true, no dump is tried and the method returns false with the
		// "Backup in progress..." text after clearing the flag.
		if (!DbConnector.getDbConnectorInstance().serverDisabled) {
			Calendar now = Calendar.getInstance();
			// The stamp has day precision (yyyy-MM-dd), so all backups made on one day share the
			// same working folder name and base archive name.
			SimpleDateFormat formatterDate = new SimpleDateFormat("yyyy-MM-dd");
			String date = formatterDate.format(now.getTime());

			// backupDatabase fills this working folder, which sits beside the final zip in
			// backupPath and is deleted once zipped.
			String path = backupPath + "/" + "NMPS_DB_BACKUP_" + date; // NOI18N
			String dbBackupTest = DbConnector.getDbConnectorInstance()
					.backupDatabase(path);

			// backupDatabase returns null on success and an error text otherwise; that text is
			// returned as the message.
			if (dbBackupTest == null) {
				// backup maps backgrounds
				File mapsBgFile = new File(
						ApplicationLogic.getApplicationLogicInstance()
								.getAppDataPath() + "/MapsBg"); // NOI18N

				// MapsBg is copied into the dump folder so the archive holds it next to the
				// database. restoreFromPath looks for it at the archive's top level under the same
				// name.
				if (mapsBgFile.exists()) {
					ApplicationLogic.getApplicationLogicInstance()
							.copyDirectory(mapsBgFile,
									new File(path + "/MapsBg")); // NOI18N
				} // if

				File zippedBackup = new File(backupPath + "/"
						+ "NMPS_DB_BACKUP_" + date + ".zip"); // NOI18N

				// A second backup on the same day would hit the existing archive, so the name
				// gains "_" and the epoch milliseconds, giving NMPS_DB_BACKUP_<day>_<millis>.zip.
				// Only the archive name changes; the source folder in path keeps the plain day
				// name.
				if (zippedBackup.exists()) {
					date += "_" + System.currentTimeMillis();
				}

				// zip backed up data
				Zip zip = new Zip();
				// zipFolder's boolean becomes the status. A false here carries no message, so the
				// caller logs the failure with no reason appended.
				boolean zipTest = zip.zipFolder(path,
                        backupPath + "/" + "NMPS_DB_BACKUP_" + date + ".zip");// NOI18N
				// done backing up to local file

				File tmpBackup = new File(path);
				// The working folder is removed whatever zipFolder returned, leaving only the
				// archive, if one was made, in backupPath.
				FileOperations.deleteDir(tmpBackup);

				this.setInProgress(false);
				return new Object[] { zipTest, null };
			} else {

				this.setInProgress(false);
				return new Object[] { false, dbBackupTest };
			} // if
		} else {
			this.setInProgress(false);
			return new Object[] { false, "Backup in progress..." };
		} // if
	} // backup

	/**
	 * Backup to an ftp server.
	 * 
	 * @return Object[2] where Object[0] is Boolean representing test status and
	 *         Object[1] is String object representing test message
	 */
	private Object[] ftpBackup() {

		// set backup ongoing flag
		this.setInProgress(true);

		// Same disabled-server shortcut as in backup, returning false with the "Backup in
		// progress..." text.
		if (!DbConnector.getDbConnectorInstance().serverDisabled) { // server
																	// enabled,
																	// continue

			Calendar now = Calendar.getInstance();
			SimpleDateFormat formatterDate = new SimpleDateFormat("yyyy-MM-dd");
			String date = formatterDate.format(now.getTime());

			// Remote mode stages everything under <app data>/tmp. The dump folder and the archive
			// are built there and removed afterwards, so no copy stays on the local disk after the
			// upload.
			String tmpFolder = (ApplicationLogic.getApplicationLogicInstance()
					.getAppDataPath()
					+ "/tmp");
			String path = tmpFolder + "/" + "NMPS_DB_BACKUP_" + date; // NOI18N
			String dbBackupTest = DbConnector.getDbConnectorInstance()
					.backupDatabase(path);

			if (dbBackupTest == null) { // db backuped successfully
				// backup maps backgrounds
				File mapsBgFile = new File(
						ApplicationLogic.getApplicationLogicInstance()
								.getAppDataPath() + "/MapsBg"); // NOI18N

				if (mapsBgFile.exists()) {
					ApplicationLogic.getApplicationLogicInstance()
							.copyDirectory(mapsBgFile,
									new File(path + "/MapsBg")); // NOI18N
				}

				// zip to a local file
				boolean backupTest = false;
				String message = null;
				// zip backed up data
				Zip zip = new Zip();
				// create archive file
				String backupFileName = "NMPS_DB_BACKUP_" + date + "_"
						+ System.currentTimeMillis() + ".zip";

				// The archive name always carries epoch milliseconds, unlike the local mode.
				// Repeated uploads on one day therefore get distinct remote names without asking
				// the server which names exist.
				boolean zipTest = zip.zipFolder(path, tmpFolder + "/"
						+ backupFileName);

				if (zipTest) { // archive local file created

					File zippedArchive = new File(tmpFolder + "/"
							+ backupFileName); // NOI18N
					// upload archive to ftp

					String serverType = "ftp";
					// A failure reading the setting keeps "ftp". A value other than ftp, ftps or
					// sftp uploads nothing and leaves ftpTest null, so the result becomes false
					// with a null message.
					try {
						serverType = ServerSettings.getServerSettingsInstance()
								.getConfiguration().getProperty("ftpServerType",
										"ftp");
					} catch (Exception e) {
					}

					Object[] ftpTest = null;
					if (serverType.equals("ftp")) {
						ftpTest = ftpUpload(zippedArchive);
					} else if (serverType.equals("ftps")) {
						ftpTest = ftpsUpload(zippedArchive);
					} else if (serverType.equals("sftp")) {
						ftpTest = sftpUpload(zippedArchive);
					}

					// Status and message come straight from the upload helper. Each helper also
					// deletes the archive itself; the delete below covers the case where no helper
					// ran.
					if (ftpTest != null && ftpTest.length == 2) {
						backupTest = (Boolean) ftpTest[0];
						message = (String) ftpTest[1];
					} // if

					// delete local archive
					zippedArchive.delete();
				} else { // archive local file not created
					backupTest = false;
					message = "Creating db archive failed...";
				} // if

				// done backing up to local file

				File tmpBackup = new File(tmpFolder);
				// Removes the dump folder, then tries to remove tmp itself. File.delete only
				// removes an empty directory, so tmp survives if anything else is left in it.
				FileOperations.deleteDir(new File(path));
				tmpBackup.delete();
				this.setInProgress(false);
				return new Object[] { backupTest, message };
			} else {
				this.setInProgress(false);
				return new Object[] { false, dbBackupTest };
			}

		} else {
			this.setInProgress(false);
			return new Object[] { false, "Backup in progress..." };
		} // if
	} // ftpBackup

	/**
	 * Restore database backup from local file or ftp server
	 * 
	 * @param launcher
	 *            Current launcher instance
	 */
	public void startRestoreProcedure(final Launcher launcher) {

		// The database in use by the running server cannot be replaced.
		if (NmpServer.getNmpServerInstance().isActiveStatus()) {
			// Replacing the database in place requires the server to be stopped. The request is
			// refused with a log line instead of waiting for the server.
			launcher.logMessage("Stop the server before restoring the database...", 3);
			return;
		}
		// A restore refused because of the flag is logged, unlike a refused backup request.
		if (!this.isInProgress()) {
			// backup not in progress, backup can be started
			Runnable dbRestoreThreaad = new Runnable() {
				// Set by the worker thread once its part is over. The UI-thread loop below spins
				// until it becomes true.
				boolean done = false;

				public void run() {

					// The worker runs off the UI thread, and every dialog step is sent back with
					// syncExec because SWT widgets may only be touched on the display thread.
					Thread thread = new Thread(new Runnable() {

						public void run() {

							Properties configuration = ServerSettings
									.getServerSettingsInstance()
									.getConfiguration();

							// Uses the same ftpBackupMode key as backups. Remote mode restores
							// from the server listing; otherwise a local zip is chosen.
							boolean ftpRestoreMode = configuration
									.getProperty("ftpBackupMode", "false")
									.equals("true");
							if (ftpRestoreMode) {
								restoreFromFtp(launcher);
							} else { // restore from local file
								// syncExec blocks the worker until the UI thread, busy in the
								// dispatch loop below, runs this runnable. The restore itself
								// therefore also runs on the UI thread.
								launcher.sh.getDisplay().syncExec(
										new Runnable() {

											public void run() {

												FileDialog fd = new FileDialog(
														launcher.sh,
														SWT.OPEN);
												fd.setText("Select database backup"); // NOI18N
												// The dialog opens in the configured backupPath, or
												// in the application data folder when none is set,
												// matching where local backups are written.
												fd.setFilterPath(configuration
														.getProperty(
																"backupPath",
																ApplicationLogic
																		.getApplicationLogicInstance()
																		.getAppDataPath())); // NOI18N
												String[] filterExt = { "*.zip" };
												fd.setFilterExtensions(filterExt);
												String selected = fd.open();
												// Cancelling the dialog yields null, and the restore
												// is skipped without any log line.
												if (selected != null) {
													// Launcher controls stay disabled for the length of
													// the restore and are enabled again afterwards,
													// whatever the outcome.
													launcher.disableAllControls(
															true);

													launcher.logMessage(
															"Database restore procedure started. Please wait...",
															6);

													Object[] restoreTest = restoreFromPath(selected);
													if (launcher != null
															&& restoreTest != null
															&& restoreTest.length == 2) {
														// Same message pattern as the backup log: the reason
														// is appended only to the failure text.
														launcher.logMessage(
																(Boolean) restoreTest[0]
																		? "Database restored..."
																		: "Database not restored..."
																				+ (restoreTest[1] != null
																						? " "
																								+ (String) restoreTest[1]
																						: ""),
																(Boolean) restoreTest[0]
																		? 6
																		: 3);
													}
													// enable controls
													launcher.disableAllControls(
															false);
												}
											}
										});

							}
							// Reached after the local restore finishes or after restoreFromFtp
							// returns. That return comes once the FTP dialog is open, not once it
							// is closed, because Shell.open does not block.
							done = true;
						}
					});

					// set thread name
					thread.setName("DB Restore thread");
					// start as a thread
					thread.start();

					// showWhile runs this runnable on the UI thread, so that thread must keep
					// reading and dispatching events itself. Without this loop the worker's
					// syncExec calls could never run, and both threads would wait on each other.
					while (!done) {
						if (!launcher.sh.getDisplay().readAndDispatch()) {
							launcher.sh.getDisplay().sleep();
						} // if

					} // while

				} // run
			}; // Runnable dbRestoreThreaad

			// BusyIndicator shows the busy cursor until the runnable returns, which is once done
			// is set.
			BusyIndicator.showWhile(launcher.sh.getDisplay(), dbRestoreThreaad);
		} else { // backup in progress, restore procedure can not be
					// started
			if (launcher != null) {
				launcher.logMessage(
						"Backup (manual or scheduled) in progess. Restore procedure can not be started now...",
						3);
			} // if
		} // if

	} // startRestoreProcedure

	/**
	 * @param restoreFromPath
	 * @return Object[2] where Object[0] is Boolean representing test status and
	 *         Object[1] is String object representing test message
	 */
	private Object[] restoreFromPath(String restoreFromPath) {

		boolean status = false;
		String message = null;
		// set restore in progress
		this.setInProgress(true);

		// The archive is unzipped into <app data>/tmp. It is expected to hold MapsBg and
		// nmp_server_db at its top level, which is the layout backup and ftpBackup produce.
		String tmpFolder = (ApplicationLogic.getApplicationLogicInstance()
				.getAppDataPath() + "/tmp");

		Zip zip = new Zip();
		boolean zipTest = zip.unzipDir(restoreFromPath, tmpFolder);

		// A failed unzip returns at once with status false, leaving tmp as it is.
		if (zipTest) {
			// restore maps backgrounds
			String tmpPathMaps = tmpFolder + "/MapsBg";
			// Map backgrounds are copied back only when the archive has them. The copy happens
			// before the database step, so a later database failure still leaves the restored
			// backgrounds in place.
			if (new File(tmpPathMaps).exists()) {
				ApplicationLogic.getApplicationLogicInstance().copyDirectory(
						new File(tmpPathMaps),
						new File(ApplicationLogic.getApplicationLogicInstance()
								.getAppDataPath() + "/MapsBg"));
			} // if

			String tmpPathDb = tmpFolder + "/nmp_server_db";
			// Without the database folder the archive is reported as corrupt, and the database is
			// neither stopped nor restored.
			if (new File(tmpPathDb).exists()) {
				// Derby replaces the database from restoreFrom only when it is not booted; a backup
				// made while the server is stopped boots it, so it is shut down first.
				DerbyDb.derbyInstance().stopNmpServerDatabase();
				// restoreDatabase returns null on success or an error text, which becomes the
				// message.
				String dbRestoreTest = DbConnector.getDbConnectorInstance()
						.restoreDatabase(tmpPathDb);

				if (dbRestoreTest == null) {
					status = true;
					message = null;

				} else {
					status = false;
					message = dbRestoreTest;
				} // if
			} else {
				status = false;
				message = "Corrupted db backup archive file.";
			} // if

			// done
		} else {
			this.setInProgress(false);
			return new Object[] { false, "Could not unzip archived database." };
		} // if

		// delete temporary folder
		FileOperations.deleteDir(new File(tmpFolder));

		// reset restore in progress
		this.setInProgress(false);

		// On every path that got past the unzip, tmp has been deleted by this point, including any
		// downloaded zip that was placed in it.
		return new Object[] { status, message };
	} // restoreFromPath

	/**
	 * @param launcher
	 */
	private void restoreFromFtp(final Launcher launcher) {

		// A settings failure keeps plain FTP. An unknown server type leaves response null, which
		// the error branch below reports with its fixed text.
		String serverType = "ftp";
		try {
			serverType = ServerSettings.getServerSettingsInstance()
					.getConfiguration().getProperty("ftpServerType", "ftp");
		} catch (Exception e1) {
		}

		Object[] response;
		if (serverType.equals("ftp")) {
			response = ftpListFiles();
		} else if (serverType.equals("ftps")) {
			response = ftpsListFiles();
		} else if (serverType.equals("sftp")) {
			response = sftpListFiles();
		} else {
			response = null;
		}

		// A listing counts as good only when the second slot is null. FTP and FTPS put an FTPFile
		// array in the first slot and SFTP puts an ArrayList of string arrays there; the dialog
		// tells them apart with instanceof.
		if (response != null && response.length == 2 && response[1] == null) { // got
																				// list
																				// of
																				// files
																				// from
																				// ftp
																				// server

			launcher.sh.getDisplay().syncExec(new Runnable() {

				public void run() {

					// Application-modal dialog over the launcher shell. It is opened and left
					// running, and its buttons do the download and restore later on the UI thread.
					final Shell sh = new Shell(launcher.sh, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM);
					sh.setText("FTP Files"); // NOI18N
					// Three columns let the table span a full row above the three buttons, which
					// sit side by side in the last row.
					GridLayout gl = new GridLayout(3, false);
					sh.setLayout(gl);

					// files list
					GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1);
					gd.heightHint = 150;
					// Single selection, so at most one backup file can be chosen for download or
					// restore.
					final Table list = new Table(sh, SWT.SINGLE | SWT.FULL_SELECTION);
					list.setLinesVisible(true);
					list.setHeaderVisible(true);
					list.setLayoutData(gd);

					TableColumn tc1 = new TableColumn(list, SWT.NONE);
					tc1.setText("Name"); // NOI18N
					TableColumn tc2 = new TableColumn(list, SWT.NONE);
					tc2.setText("Size"); // NOI18N
					TableColumn tc3 = new TableColumn(list, SWT.NONE);
					tc3.setText("Date"); // NOI18N

					// For FTP and FTPS each row shows the trimmed name, the byte size and the
					// server timestamp as Date.toString. The trimmed name is stored under
					// "file_name", and the buttons read it back from there.
					if (response[0] instanceof FTPFile[]) {

						FTPFile[] files = (FTPFile[]) response[0];
						for (FTPFile file : files) {
							TableItem ti = new TableItem(list, SWT.NONE);
							ti.setText(new String[] {
									file.getName().trim(),
									Long.toString(file.getSize()),
									file.getTimestamp().getTime()
											.toString() });
							ti.setData("file_name", file.getName().trim());
						} // for
					} else if (response[0] instanceof ArrayList<?>) {

						// SFTP rows are shown as given: index 0 is the name, 1 the size and 2 the
						// date, all already strings.
						@SuppressWarnings("unchecked")
						ArrayList<String[]> files = (ArrayList<String[]>) response[0];
						for (String[] file : files) {
							TableItem ti = new TableItem(list, SWT.NONE);
							ti.setText(new String[] { file[0].trim(), file[1],
									file[2] });
							ti.setData("file_name", file[0].trim());
						} // for
					} // if

					tc1.pack();
					tc2.pack();
					tc3.pack();

					Label sep = new Label(sh, SWT.SEPARATOR | SWT.HORIZONTAL);
					sep.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, 3, 1));

					// download selected to file
					final Button btDownloadSelected = new Button(sh, SWT.PUSH);
					btDownloadSelected.setText("Download selected"); // NOI18N
					btDownloadSelected.setLayoutData(new GridData(GridData.END, GridData.CENTER, true, false));
					btDownloadSelected.addSelectionListener(new SelectionAdapter() {
										public void widgetSelected(SelectionEvent e) {

											// The button is enabled only after a selection event
											// leaves exactly one row selected, and indexing [0]
											// relies on that.
											String selected = (String) list
													.getSelection()[0]
													.getData("file_name");
											if (selected != null) {

												FileDialog fd = new FileDialog(
														launcher.sh,
														SWT.SAVE);
												fd.setText("Dowonlaod database backup file"); // NOI18N
												fd.setFileName(selected);
												String[] filterExt = { "*.zip" }; // NOI18N
												fd.setFilterExtensions(filterExt);
												// A cancelled save dialog returns null, and nothing
												// is downloaded.
												String path = fd.open();
												if (path != null) {

													String remoteFile = ServerSettings
															.getServerSettingsInstance()
															.getConfiguration()
															.getProperty(
																	"ftpBackupPath",
																	"/");

													// Joins the configured remote folder and the file
													// name with one slash. "/backups" and "a.zip" give
													// "/backups/a.zip", while "/" and "a.zip" give
													// "/a.zip".
													remoteFile = remoteFile
															+ (remoteFile
																	.endsWith("/") ? ""
																	: "/")
															+ selected;

													File tmpFile = new File(
															path);

													Object[] downloadTest = null;

													// The server type is read at click time, so a
													// settings change made after the listing was fetched
													// picks the protocol for this download.
													String serverType = ServerSettings
															.getServerSettingsInstance()
															.getConfiguration()
															.getProperty(
																	"ftpServerType",
																	"ftp");

													if (serverType
															.equals("ftp")) {
														downloadTest = ftpDownload(
																remoteFile,
																tmpFile);
													} else if (serverType
															.equals("ftps")) {
														downloadTest = ftpsDownload(
																remoteFile,
																tmpFile);
													} else if (serverType
															.equals("sftp")) {
														// SFTP gets the bare name rather than remoteFile,
														// because sftpDownload passes its own configured
														// folder to the client alongside the name.
														downloadTest = sftpDownload(
																selected,
																tmpFile);
													}

													if (launcher != null
															&& downloadTest != null
															&& downloadTest.length == 2) {
														// Success and failure each show their own message
														// box over the dialog. The dialog stays open after a
														// download, so several files can be saved in turn.
														if ((Boolean) downloadTest[0]) {
															MsgBox.displayBox(
																	sh,
																	(Boolean) downloadTest[0] ? SWT.ICON_INFORMATION
																			: SWT.ICON_ERROR,
																	"Restore database",
																	(Boolean) downloadTest[0] ? "Backup file downloaded..."
																			: "Backup file not downloaded... "
																					+ (downloadTest[1] != null ? " "
																							+ (String) downloadTest[1]
																							: ""));
														} else {
															MsgBox.displayBox(
																	sh,
																	SWT.ICON_ERROR,
																	"Restore database",
																	"Backup file not downloaded... "
																			+ (downloadTest[1] != null ? " "
																					+ (String) downloadTest[1]
																					: ""));
														} // if
													} // if
												} // if
											} // if
										} // widgetSelected
									}); // SelectionListener
					// Disabled until the table's selection listener finds exactly one row
					// selected.
					btDownloadSelected.setEnabled(false);

					// download and restore selected file
					final Button btRestoreSelected = new Button(sh, SWT.PUSH);
					btRestoreSelected.setText("Download and restore"); // NOI18N
					btRestoreSelected.setLayoutData(new GridData(GridData.END, GridData.CENTER, false, false));
					btRestoreSelected.addSelectionListener(new SelectionAdapter() {
										public void widgetSelected(SelectionEvent e) {

											String selected = (String) list.getSelection()[0].getData("file_name");
											if (selected != null) {

												launcher.disableAllControls(true);
												launcher.logMessage("Database restore procedure started. Please wait...",
														6);

												String remoteFile = ServerSettings
														.getServerSettingsInstance()
														.getConfiguration()
														.getProperty(
																"ftpBackupPath",
																"/");

												remoteFile = remoteFile
														+ (remoteFile
																.endsWith("/") ? ""
																: "/")
														+ selected;

												// Downloads go to <app data>/tmp under the remote
												// name. That is the same folder restoreFromPath
												// unzips into and later deletes.
												File tmpFolder = new File(
														ApplicationLogic
																.getApplicationLogicInstance()
																.getAppDataPath()
																+ "/tmp");

												if (!tmpFolder.exists()) {
													tmpFolder.mkdirs();
												}
												// Checked again after mkdirs, so a folder that could
												// not be created is reported instead of making the
												// download fail.
												if (tmpFolder.exists()) {

													File tmpFile = new File(
															tmpFolder,
															selected);
													// A listed name holding path parts, such as
													// "../x.zip", would resolve outside tmp.
													// isInsideFolder catches that, and the name is
													// rejected before any download.
													boolean inTmpFolder = isInsideFolder(
															tmpFolder,
															tmpFile);

													Object[] downloadTest = null;

													String serverType = ServerSettings
															.getServerSettingsInstance()
															.getConfiguration()
															.getProperty(
																	"ftpServerType",
																	"ftp");

													if (!inTmpFolder) {
														downloadTest = new Object[] {
																false,
																"Invalid backup file name." };
													} else if (serverType
															.equals("ftp")) {
														downloadTest = ftpDownload(
																remoteFile,
																tmpFile);
													} else if (serverType
															.equals("ftps")) {
														downloadTest = ftpsDownload(
																remoteFile,
																tmpFile);
													} else if (serverType
															.equals("sftp")) {
														downloadTest = sftpDownload(
																selected,
																tmpFile);
													}

													if (launcher != null
															&& downloadTest != null
															&& downloadTest.length == 2) {
														// Only a completed download goes on to the restore.
														// The restore result is both logged and shown in a
														// box.
														if ((Boolean) downloadTest[0]) {

															// restoreFromPath unzips into the same tmp folder
															// that holds the downloaded zip, and its cleanup
															// deletes that folder with the zip in it.
															Object[] restoreTest = restoreFromPath(tmpFile
																	.getAbsolutePath());

															if (restoreTest != null
																	&& restoreTest.length == 2) {
																launcher.logMessage(
																		(Boolean) restoreTest[0] ? "Database restored..."
																				: "Database not restored..."
																						+ (restoreTest[1] != null ? " "
																								+ (String) restoreTest[1]
																								: ""),
																		(Boolean) restoreTest[0] ? 6
																				: 3);

																MsgBox.displayBox(
																		sh,
																		(Boolean) restoreTest[0] ? SWT.ICON_INFORMATION
																				: SWT.ICON_ERROR,
																		"Restore database",
																		(Boolean) restoreTest[0] ? "Database restored..."
																				: "Database not restored..."
																						+ (restoreTest[1] != null ? " "
																								+ (String) restoreTest[1]
																								: ""));
															} // if
														} else {
															launcher.logMessage(
																	"Database not restored..."
																			+ (downloadTest[1] != null ? " "
																					+ (String) downloadTest[1]
																					: ""),
																	3);

															MsgBox.displayBox(
																	sh,
																	SWT.ICON_ERROR,
																	"Restore database",
																	"Database not restored..."
																			+ (downloadTest[1] != null ? " "
																					+ (String) downloadTest[1]
																					: ""));
														} // if
													} // if

													// The downloaded file is removed only when it lies
													// inside tmp, so a rejected name never leads to
													// deleting a path outside it. tmp is then removed if
													// it is empty.
													if (inTmpFolder && tmpFile.exists()) {
														tmpFile.delete();
													}
													tmpFolder.delete();
												} else {
													launcher.logMessage(
															"Could not create temporary local file...",
															3);

													MsgBox.displayBox(
															sh,
															SWT.ICON_ERROR,
															"Restore database",
															"Could not create temporary local file...");
												} // if
												// Controls are enabled again on every path,
												// including a rejected name or a failed download.
												launcher.disableAllControls(
														false);
											} // if
											// The dialog closes after each restore attempt, unlike
											// after a plain download.
											sh.close();

										} // widgetSelected
									}); // SelectionListener
					btRestoreSelected.setEnabled(false);

					// cancel
					Button btCancel = new Button(sh, SWT.PUSH);
					btCancel.setText("Cancel"); // NOI18N
					btCancel.setLayoutData(new GridData(GridData.END, GridData.CENTER, false, false));
					btCancel.addSelectionListener(new SelectionAdapter() {
										public void widgetSelected(SelectionEvent e) {
											sh.close();
										} // widgetSelected
									}); // SelectionListener

					// Both action buttons follow the selection: enabled when exactly one row is
					// selected and disabled otherwise.
					list.addSelectionListener(new SelectionAdapter() {
										public void widgetSelected(SelectionEvent e) {

											btDownloadSelected
													.setEnabled(list
															.getSelectionCount() == 1);
											btRestoreSelected
													.setEnabled(list
															.getSelectionCount() == 1);
										}
									});

					// pack and open shell
					sh.pack();
					// open returns at once, so syncExec returns and the worker sets done. This
					// ends the busy loop while the dialog stays up.
					sh.open();

				} // run
			}); // syncExec
		} else {
			// The box shows the helper's own message when a two-slot response came back, and the
			// fixed text otherwise. The log always gets the fixed text.
			launcher.sh.getDisplay().syncExec(new Runnable() {

				public void run() {

					MessageBox mbBox = new MessageBox(launcher.sh, SWT.ICON_ERROR);
					mbBox.setText("FTP Error"); // NOI18N
					mbBox.setMessage(response != null && response.length == 2 ? (String) response[1]
							: "Could not get list of files from FTP server..."); // NOI18N
					mbBox.open();
					launcher.logMessage(
							"Could not get list of files from FTP server...",
							3);
				} // run
			});
		} // if
	} // restoreFromFtp

	/**
	 * Checks whether a file lies inside the given folder
	 * 
	 * @param folder
	 *            Base folder
	 * @param file
	 *            File to check
	 * @return true if the file is located inside the folder
	 */
	private static boolean isInsideFolder(File folder, File file) {
		try {
			// The trailing separator keeps a sibling with the same prefix from passing. With base
			// "/data/tmp/", "/data/tmpX/a.zip" fails while "/data/tmp/a.zip" passes. The folder
			// itself also fails, since its canonical path lacks the separator.
			String base = folder.getCanonicalPath() + File.separator;
			// Canonical paths resolve ".." segments and symbolic links before the prefix is
			// compared.
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			// A path that cannot be resolved counts as outside the folder.
			return false;
		}
	} // isInsideFolder

	/**
	 * Getter method
	 * 
	 * @return Current value for inProgress
	 */
	public boolean isInProgress() {
		return this.inProgress;
	} // isInProgress

	/**
	 * Setter method
	 * 
	 * @param inProgress
	 *            New value for inProgress
	 */
	public void setInProgress(boolean inProgress) {
		this.inProgress = inProgress;
	} // setInProgress

	/**
	 * Utility method used to list files in a pre-configured ftp folder
	 * 
	 * @return Object[2] where Object[0] is FTPFile[] and Object[1] is error
	 *         message (null if no error)
	 */
	private Object[] ftpListFiles() {

		// These defaults apply when reading the settings throws part way. Each field the try
		// reaches is overwritten, and the ones after the failing read keep these values.
		String host = "127.0.0.1"; // NOI18N
		String user = "user"; // NOI18N
		String pass = "pass"; // NOI18N
		String path = "/"; // NOI18N
		int port = 21;

		try {
			host = ServerSettings.getServerSettingsInstance().getConfiguration()
					.getProperty("ftpBackupServer", "127.0.0.1"); // NOI18N
			// Only a host that isValidIPv4 accepts is used; anything else, a host name for
			// example, becomes 127.0.0.1.
			if (!(ApplicationLogic.getApplicationLogicInstance().isValidIPv4(host))) {
				host = "127.0.0.1";
			}

			user = ServerSettings.getServerSettingsInstance().getConfiguration()
					.getProperty("ftpBackupUser", "");
			pass = ServerSettings.getServerSettingsInstance().getConfiguration()
					.getProperty("ftpBackupPass", "");
			path = ServerSettings.getServerSettingsInstance().getConfiguration()
					.getProperty("ftpBackupPath", "/");
			// A trailing slash is ensured so the folder can be joined straight to a file name.
			if (!path.endsWith("/")) {
				path += "/";
			}

			// A non-numeric port throws here and leaves 21; the other fields have already been
			// read by then.
			port = Integer.parseInt(ServerSettings.getServerSettingsInstance()
					.getConfiguration().getProperty("ftpBackupPort", "21"));
		} catch (Exception e) {
		} // try

		FtpOperations ftp = new FtpOperations();

		boolean connectionTest = false;
		int ftpConnectionsRetriesCount = 3;
		int tryCount = 0;

		// Up to four attempts: after the first, the loop repeats while tryCount is 1, 2 or 3, and
		// stops at 4. Each attempt, including a successful one, is followed by a 500 ms pause, so
		// a server that never accepts the login costs 2 seconds of sleeping.
		do {
			connectionTest = ftp.connectAndLogin(host, port, user, pass);
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
			}
			tryCount++;
		} while (connectionTest == false
				&& tryCount <= ftpConnectionsRetriesCount);

		if (connectionTest == true) {

			try {
				// Passive mode and binary type are set before the listing, as for every FTP and
				// FTPS transfer in this class.
				ftp.setPassiveMode(true);
				ftp.binary();
				FTPFile[] files = ftp.listFiles(path);
				ftp.logout();
				ftp.disconnect();

				// The listing of the configured folder is returned as is, and the dialog shows
				// every entry in it.
				return new Object[] { files, null };
			} catch (Exception ftpe) {
                NmpLogManager.getLogManager().debugLog(ftpe);
                return new Object[] { null, ftpe.getMessage() };
			} // try

		} else {
			return new Object[] {
					null,
					"No connection with FTP Server. Check server status, user name and password." };
		}
	} // ftpListFiles

	/**
	 * Utility method used to upload a file to a pre-configured ftp folder
	 * 
	 * @param f
	 *            File to upload to remote ftp server
	 * @return Object[2] where Object[0] is Boolean on successful upload and
	 *         Object[1] is error message (null if no error)
	 */
	private Object[] ftpUpload(File f) {

		// A missing file returns at once without connecting, and nothing is deleted.
		if (f.exists()) {

			String host = "127.0.0.1"; // NOI18N
			String user = "user"; // NOI18N
			String pass = "pass"; // NOI18N
			String path = "/"; // NOI18N
			int port = 21;

			try {
				host = ServerSettings.getServerSettingsInstance()
						.getConfiguration()
						.getProperty("ftpBackupServer", "127.0.0.1"); // NOI18N
				if (!(ApplicationLogic.getApplicationLogicInstance()
						.isValidIPv4(host))) {
					host = "127.0.0.1";
				}

				user = ServerSettings.getServerSettingsInstance()
						.getConfiguration().getProperty("ftpBackupUser", "");
				pass = ServerSettings.getServerSettingsInstance()
						.getConfiguration().getProperty("ftpBackupPass", "");
				path = ServerSettings.getServerSettingsInstance()
						.getConfiguration().getProperty("ftpBackupPath", "/");
				if (!path.endsWith("/")) {
					path += "/";
				}

				port = Integer.parseInt(ServerSettings
						.getServerSettingsInstance().getConfiguration()
						.getProperty("ftpBackupPort", "21"));
			} catch (Exception e) {
			} // try

			FtpOperations ftp = new FtpOperations();

			boolean connectionTest = false;
			int ftpConnectionsRetriesCount = 3;
			int tryCount = 0;

			do {
				connectionTest = ftp.connectAndLogin(host, port, user, pass);
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
				}
				tryCount++;
			} while (connectionTest == false
					&& tryCount <= ftpConnectionsRetriesCount);

			if (connectionTest == true) {

				try {
					ftp.setPassiveMode(true);
					ftp.binary();
					// The remote name is the configured folder plus the local file's name. The
					// server's reply to opening the data stream is checked before anything is
					// written.
					OutputStream out = ftp.storeFileStream(path + f.getName());
					boolean loadTest;

					boolean uploadTest = false;
					String message = null;

					// A reply outside the 1xx preliminary range means the server did not start the
					// transfer; its reply text becomes the message.
					if (!FTPReply.isPositivePreliminary(ftp.getReplyCode())) {
						// Write Error to log.
						uploadTest = false;
						message = ftp.getReplyString();
					} else {
						// assign the correct value
						loadTest = ftp.uploadFile(f.getAbsolutePath(), out,
								null);

						if (!loadTest) {
							// write Error to log.
							uploadTest = false;
							message = ftp.getReplyString();
						} else {
							uploadTest = true;
						}
					}

					// The session is closed and the local archive deleted whether or not the
					// upload succeeded. The catch and the no-connection branch delete it too.
					ftp.logout();
					ftp.disconnect();

					// delete local zip archive
					f.delete();

					return new Object[] { uploadTest, message };
				} catch (Exception ftpe) {
                    NmpLogManager.getLogManager().debugLog(ftpe);

					// delete local archive
					f.delete();
					return new Object[] { false, ftpe.getMessage() };

				} // try

			} else {

				// delete local archive
				f.delete();

				return new Object[] {
						false,
						"No connection with FTP Server. Check server status, user name and password." };
			} // if
		} else {
			return new Object[] { false, "File not found." };
		} // if
	} // ftpUpload

	/**
	 * Utility method used to download a file from a pre-configured ftp folder
	 * 
	 * @param remoteFile
	 *            Remote file to download
	 * @param localFile
	 *            Local file object to write remote file content
	 * @return Object[2] where Object[0] is Boolean on successful download and
	 *         Object[1] is error message (null if no error)
	 */
	private Object[] ftpDownload(String remoteFile, File localFile) {

		// No folder is read here, because remoteFile already carries the full remote path built by
		// the caller.
		String host = "127.0.0.1"; // NOI18N
		String user = "user"; // NOI18N
		String pass = "pass"; // NOI18N
		int port = 21;

		try {
			host = ServerSettings.getServerSettingsInstance().getConfiguration()
					.getProperty("ftpBackupServer", "127.0.0.1"); // NOI18N
			if (!(ApplicationLogic.getApplicationLogicInstance().isValidIPv4(host))) {
				host = "127.0.0.1";
			}

			user = ServerSettings.getServerSettingsInstance().getConfiguration()
					.getProperty("ftpBackupUser", ""); // NOI18N
			pass = ServerSettings.getServerSettingsInstance().getConfiguration()
					.getProperty("ftpBackupPass", ""); // NOI18N

			port = Integer.parseInt(ServerSettings.getServerSettingsInstance()
					.getConfiguration().getProperty("ftpBackupPort", "21"));
		} catch (Exception e) {
		} // try

		FtpOperations ftp = new FtpOperations();

		boolean connectionTest = false;
		int ftpConnectionsRetriesCount = 3;
		int tryCount = 0;

		do {
			connectionTest = ftp.connectAndLogin(host, port, user, pass);
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
			}
			tryCount++;
		} while (connectionTest == false
				&& tryCount <= ftpConnectionsRetriesCount);

		if (connectionTest == true) {

			try {
				ftp.setPassiveMode(true);
				ftp.binary();

				boolean downloadTest = false;
				String message = null;

				// download file - here
				OutputStream outputStream = new BufferedOutputStream(
						new FileOutputStream(localFile));

				// The local output file is created before the transfer starts, so it exists,
				// possibly empty, even when the transfer fails.
				InputStream inputStream = ftp.retrieveFileStream(remoteFile);
				byte[] bytesArray = new byte[4096];
				int bytesRead = -1;
				// Copies in 4096-byte chunks until the stream reports the end of data.
				while ((bytesRead = inputStream.read(bytesArray)) != -1) {
					outputStream.write(bytesArray, 0, bytesRead);
				}

				// In Commons Net, completePendingCommand reads the server's final reply for the
				// stream transfer and is true only when that reply reports success.
				downloadTest = ftp.completePendingCommand();

				if (downloadTest) {
					message = null;
				} else {
					message = "File has NOT been downloaded.";
				} // if - downloadTest successful

				outputStream.close();
				inputStream.close();

				ftp.logout();
				ftp.disconnect();

				return new Object[] { downloadTest, message };
			} catch (Exception ftpe) {
                NmpLogManager.getLogManager().debugLog(ftpe);

				return new Object[] { false, ftpe.getMessage() };
			} // try
		} else {

			return new Object[] {
					false,
					"No connection with FTP Server. Check server status, user name and password." };
		}

	} // ftpDownload

	/**
	 * Utility method used to list files in a pre-configured ftps folder
	 * 
	 * @return Object[2] where Object[0] is FTPFile[] and Object[1] is error
	 *         message (null if no error)
	 */
	private Object[] ftpsListFiles() {

		// Mirrors ftpListFiles over an FtpsOperations client, with the same settings, defaults,
		// IPv4 fallback and four-attempt retry.
		String host = "127.0.0.1"; // NOI18N
		String user = "user"; // NOI18N
		String pass = "pass"; // NOI18N
		String path = "/"; // NOI18N
		int port = 21;

		try {
			host = ServerSettings.getServerSettingsInstance().getConfiguration()
					.getProperty("ftpBackupServer", "127.0.0.1"); // NOI18N
			if (!(ApplicationLogic.getApplicationLogicInstance().isValidIPv4(host))) {
				host = "127.0.0.1";
			}

			user = ServerSettings.getServerSettingsInstance().getConfiguration()
					.getProperty("ftpBackupUser", "");
			pass = ServerSettings.getServerSettingsInstance().getConfiguration()
					.getProperty("ftpBackupPass", "");
			path = ServerSettings.getServerSettingsInstance().getConfiguration()
					.getProperty("ftpBackupPath", "/");
			if (!path.endsWith("/")) {
				path += "/";
			}

			port = Integer.parseInt(ServerSettings.getServerSettingsInstance()
					.getConfiguration().getProperty("ftpBackupPort", "21"));
		} catch (Exception e) {
		} // try

		// If the FTPS client cannot be built, its exception message is returned without any
		// connection attempt.
		FtpsOperations ftp = null;
		try {
			ftp = new FtpsOperations(false);
		} catch (Exception e) {
			return new Object[] { null, e.getMessage() };
		}

		boolean connectionTest = false;
		int ftpConnectionsRetriesCount = 3;
		int tryCount = 0;

		do {
			connectionTest = ftp.connectAndLogin(host, port, user, pass);
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
			}
			tryCount++;
		} while (connectionTest == false
				&& tryCount <= ftpConnectionsRetriesCount);

		if (connectionTest == true) {

			try {
				ftp.setPassiveMode(true);
				ftp.binary();
				FTPFile[] files = ftp.listFiles(path);
				ftp.logout();
				ftp.disconnect();

				return new Object[] { files, null };
			} catch (Exception ftpe) {
                NmpLogManager.getLogManager().debugLog(ftpe);
                return new Object[] { null, ftpe.getMessage() };
			} // try

		} else {
			return new Object[] {
					null,
					"No connection with FTP Server. Check server status, user name and password." };
		}
	} // ftpsListFiles

	/**
	 * Utility method used to upload a file to a pre-configured ftps folder
	 * 
	 * @param f
	 *            File to upload to remote ftp server
	 * @return Object[2] where Object[0] is Boolean on successful upload and
	 *         Object[1] is error message (null if no error)
	 */
	private Object[] ftpsUpload(File f) {

		// Same flow as ftpUpload over FTPS, including deleting the local archive on each outcome
		// after the file was found.
		if (f.exists()) {

			String host = "127.0.0.1"; // NOI18N
			String user = "user"; // NOI18N
			String pass = "pass"; // NOI18N
			String path = "/"; // NOI18N
			int port = 21;

			try {
				host = ServerSettings.getServerSettingsInstance()
						.getConfiguration()
						.getProperty("ftpBackupServer", "127.0.0.1"); // NOI18N
				if (!(ApplicationLogic.getApplicationLogicInstance()
						.isValidIPv4(host))) {
					host = "127.0.0.1";
				}

				user = ServerSettings.getServerSettingsInstance()
						.getConfiguration().getProperty("ftpBackupUser", "");
				pass = ServerSettings.getServerSettingsInstance()
						.getConfiguration().getProperty("ftpBackupPass", "");
				path = ServerSettings.getServerSettingsInstance()
						.getConfiguration().getProperty("ftpBackupPath", "/");
				if (!path.endsWith("/")) {
					path += "/";
				}

				port = Integer.parseInt(ServerSettings
						.getServerSettingsInstance().getConfiguration()
						.getProperty("ftpBackupPort", "21"));
			} catch (Exception e) {
			} // try

			FtpsOperations ftp = null;
			try {
				ftp = new FtpsOperations(false);
			} catch (Exception e) {
                NmpLogManager.getLogManager().debugLog(e);
			}

			boolean connectionTest = false;
			int ftpConnectionsRetriesCount = 3;
			int tryCount = 0;

			do {
				connectionTest = ftp.connectAndLogin(host, port, user, pass);
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
				}
				tryCount++;
			} while (connectionTest == false
					&& tryCount <= ftpConnectionsRetriesCount);

			if (connectionTest == true) {

				try {

					ftp.setPassiveMode(true);
					ftp.binary();
					OutputStream out = ftp.storeFileStream(path + f.getName());
					boolean loadTest;

					boolean uploadTest = false;
					String message = null;

					if ((!FTPReply.isPositivePreliminary(ftp.getReplyCode()))) {
						// Write Error to log.
						uploadTest = false;
						message = ftp.getReplyString();
					} else {

						// assign the correct value
						loadTest = ftp.uploadFile(f.getAbsolutePath(), out,
								null);

						if (!loadTest) {
							// write Error to log.
							uploadTest = false;
							message = ftp.getReplyString();
						} else {
							uploadTest = true;
						}
					}

					ftp.logout();
					ftp.disconnect();

					// delete local archive
					f.delete();

					return new Object[] { uploadTest, message };
				} catch (Exception ftpe) {
                    NmpLogManager.getLogManager().debugLog(ftpe);

					// delete local archive
					f.delete();
					return new Object[] { false, ftpe.getMessage() };

				} // try

			} else {

				// delete local archive
				f.delete();

				return new Object[] {
						false,
						"No connection with FTP Server. Check server status, user name and password." };
			} // if
		} else {
			return new Object[] { false, "File not found." };
		} // if

	} // ftpsUpload

	/**
	 * Utility method used to download a file from a pre-configured ftps folder
	 * 
	 * @param remoteFile
	 *            Remote file to download
	 * @param localFile
	 *            Local file object to write remote file content
	 * @return Object[2] where Object[0] is Boolean on successful download and
	 *         Object[1] is error message (null if no error)
	 */
	private Object[] ftpsDownload(String remoteFile, File localFile) {

		// Same flow as ftpDownload over FTPS; remoteFile is used as the caller built it.
		String host = "127.0.0.1"; // NOI18N
		String user = "user"; // NOI18N
		String pass = "pass"; // NOI18N
		String path = "/"; // NOI18N
		int port = 21;

		try {
			host = ServerSettings.getServerSettingsInstance().getConfiguration()
					.getProperty("ftpBackupServer", "127.0.0.1"); // NOI18N
			if (!(ApplicationLogic.getApplicationLogicInstance().isValidIPv4(host))) {
				host = "127.0.0.1";
			}

			user = ServerSettings.getServerSettingsInstance().getConfiguration()
					.getProperty("ftpBackupUser", ""); // NOI18N
			pass = ServerSettings.getServerSettingsInstance().getConfiguration()
					.getProperty("ftpBackupPass", ""); // NOI18N
			path = ServerSettings.getServerSettingsInstance().getConfiguration()
					.getProperty("ftpBackupPath", "/");
			if (!path.endsWith("/")) {
				path += "/";
			}

			port = Integer.parseInt(ServerSettings.getServerSettingsInstance()
					.getConfiguration().getProperty("ftpBackupPort", "21"));
		} catch (Exception e) {
		} // try

		FtpsOperations ftp = null;
		try {
			ftp = new FtpsOperations(false);
		} catch (Exception e) {
            NmpLogManager.getLogManager().debugLog(e);
		}

		boolean connectionTest = false;
		int ftpConnectionsRetriesCount = 3;
		int tryCount = 0;

		do {
			connectionTest = ftp.connectAndLogin(host, port, user, pass);
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
			}
			tryCount++;
		} while (connectionTest == false
				&& tryCount <= ftpConnectionsRetriesCount);

		if (connectionTest == true) {

			try {

				ftp.setPassiveMode(true);
				ftp.binary();

				boolean downloadTest = false;
				String message = null;

				// download file - here
				OutputStream outputStream = new BufferedOutputStream(
						new FileOutputStream(localFile));

				InputStream inputStream = ftp.retrieveFileStream(remoteFile);
				byte[] bytesArray = new byte[4096];
				int bytesRead = -1;
				while ((bytesRead = inputStream.read(bytesArray)) != -1) {
					outputStream.write(bytesArray, 0, bytesRead);
				}

				downloadTest = ftp.completePendingCommand();

				if (downloadTest) {
					message = null;
				} else {
					message = "File has NOT been downloaded.";
				} // if - downloadTest successful

				outputStream.close();
				inputStream.close();

				ftp.logout();
				ftp.disconnect();

				return new Object[] { downloadTest, message };
			} catch (Exception ftpe) {
                NmpLogManager.getLogManager().debugLog(ftpe);

				return new Object[] { false, ftpe.getMessage() };
			} // try
		} else {

			return new Object[] {
					false,
					"No connection with FTP Server. Check server status, user name and password." };
		}

	} // ftpsDownload

	/**
	 * Utility method used to list files in a pre-configured sftp folder
	 * 
	 * @return Object[2] where Object[0] is a list of file descriptions and
	 *         Object[1] is error message (null if no error)
	 */
	private Object[] sftpListFiles() {

		// SFTP listing with the same settings keys as the FTP helpers. The client returns rows as
		// string arrays rather than FTPFile objects.
		String host = "127.0.0.1"; // NOI18N
		String user = "user"; // NOI18N
		String pass = "pass"; // NOI18N
		String path = "/"; // NOI18N
		// As in the FTP helpers, the port falls back to 21 when ftpBackupPort is absent.
		int port = 21;

		try {
			host = ServerSettings.getServerSettingsInstance().getConfiguration()
					.getProperty("ftpBackupServer", "127.0.0.1"); // NOI18N
			if (!(ApplicationLogic.getApplicationLogicInstance().isValidIPv4(host))) {
				host = "127.0.0.1";
			}

			user = ServerSettings.getServerSettingsInstance().getConfiguration()
					.getProperty("ftpBackupUser", "");
			pass = ServerSettings.getServerSettingsInstance().getConfiguration()
					.getProperty("ftpBackupPass", "");
			path = ServerSettings.getServerSettingsInstance().getConfiguration()
					.getProperty("ftpBackupPath", "/");
			if (!path.endsWith("/")) {
				path += "/";
			}

			port = Integer.parseInt(ServerSettings.getServerSettingsInstance()
					.getConfiguration().getProperty("ftpBackupPort", "21"));
		} catch (Exception e) {
		} // try

		SftpOperations ftp = null;
		try {
			ftp = new SftpOperations();
		} catch (Exception e) {
			return new Object[] { null, e.getMessage() };
		}

		boolean connectionTest = false;
		int ftpConnectionsRetriesCount = 3;
		int tryCount = 0;

		do {
			connectionTest = ftp.connectAndLogin(host, port, user, pass);
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
			}
			tryCount++;
		} while (connectionTest == false
				&& tryCount <= ftpConnectionsRetriesCount);

		String message = "";

		if (connectionTest == true) {

			try {
				// A null list means the client failed. Its own message, or a fixed text, goes in
				// the second slot, which makes restoreFromFtp show the error box.
				ArrayList<String[]> list = ftp.listFiles(path);
				ftp.disconnect();

				if (list != null) {
					message = null;
				} else {
					message = ftp.getMessage() != null ? ftp.getMessage()
							: "Could not list files";
				} // if

				return new Object[] { list, message };
			} catch (Exception ftpe) {
				// The SFTP session is disconnected on every path before returning.
				ftp.disconnect();
                NmpLogManager.getLogManager().debugLog(ftpe);
                // Failures put false rather than null in the first slot. restoreFromFtp checks
                // only that the second slot is non-null, so either way it shows the message.
                return new Object[] { false, ftpe.getMessage() };
			} // try
		} else {
			ftp.disconnect();
			message = ftp.getMessage() != null ? ftp.getMessage()
					: "No connection with FTP Server. Check server status, user name and password.";
			return new Object[] { false, message };
		}

	} // sftpListFiles

	/**
	 * Utility method used to upload a file to a pre-configured sftp folder
	 * 
	 * @param f
	 *            File to upload to remote ftp server
	 * @return Object[2] where Object[0] is Boolean on successful upload and
	 *         Object[1] is error message
	 */
	private Object[] sftpUpload(File f) {

		// A missing file returns before any connection is made, as in the FTP helpers.
		if (f.exists()) {

			String host = "127.0.0.1"; // NOI18N
			String user = "user"; // NOI18N
			String pass = "pass"; // NOI18N
			String path = "/"; // NOI18N
			int port = 21;

			try {
				host = ServerSettings.getServerSettingsInstance()
						.getConfiguration()
						.getProperty("ftpBackupServer", "127.0.0.1"); // NOI18N
				if (!(ApplicationLogic.getApplicationLogicInstance()
						.isValidIPv4(host))) {
					host = "127.0.0.1";
				}

				user = ServerSettings.getServerSettingsInstance()
						.getConfiguration().getProperty("ftpBackupUser", "");
				pass = ServerSettings.getServerSettingsInstance()
						.getConfiguration().getProperty("ftpBackupPass", "");
				path = ServerSettings.getServerSettingsInstance()
						.getConfiguration().getProperty("ftpBackupPath", "/");
				if (!path.endsWith("/")) {
					path += "/";
				}

				port = Integer.parseInt(ServerSettings
						.getServerSettingsInstance().getConfiguration()
						.getProperty("ftpBackupPort", "21"));
			} catch (Exception e) {
			} // try

			SftpOperations ftp = null;
			try {
				ftp = new SftpOperations();
			} catch (Exception e) {
                NmpLogManager.getLogManager().debugLog(e);
			}

			boolean connectionTest = false;
			int ftpConnectionsRetriesCount = 3;
			int tryCount = 0;

			do {
				connectionTest = ftp.connectAndLogin(host, port, user, pass);
				// Unlike the FTP helpers, a failed SFTP attempt disconnects before the next try.
				if(!connectionTest) {
					ftp.disconnect();
				}
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
				}
				tryCount++;
			} while (connectionTest == false && tryCount <= ftpConnectionsRetriesCount);

			String message = "";

			if (connectionTest == true) {

				try {

					// uploadFile receives the local file and the target folder with its trailing
					// slash.
					boolean uploadTest = ftp.uploadFile(f, path);
					ftp.disconnect();

					// delete local zip archive
					f.delete();

					if (uploadTest) {
						// Success leaves an empty message rather than null. Callers append the
						// message only on failure, so nothing extra is printed.
						message = "";
					} else {
						message = ftp.getMessage() != null ? ftp.getMessage()
								: "File not uploaded";
					} // if

					return new Object[] { uploadTest, message };
				} catch (Exception ftpe) {
					ftp.disconnect();
					// delete local archive
					f.delete();
                    NmpLogManager.getLogManager().debugLog(ftpe);
                    return new Object[] { false, ftpe.getMessage() };
				} // try

			} else {

				ftp.disconnect();
				// delete local archive
				f.delete();

				// The client's own error text is used over the fixed text when it has one.
				message = ftp.getMessage() != null ? ftp.getMessage()
						: "No connection with FTP Server. Check server status, user name and password.";
				return new Object[] {false,message};

			} // if
		} else {
			return new Object[] { false, "File not found." };
		} // if

	} // sftpUpload

	/**
	 * Utility method used to download a file from a pre-configured sftp folder
	 * 
	 * @param remoteFile
	 *            Remote file to download
	 * @param localFile
	 *            Local file object to write remote file content
	 * @return Object[2] where Object[0] is Boolean on successful download and
	 *         Object[1] is error message (null if no error)
	 */
	private Object[] sftpDownload(String remoteFile, File localFile) {

		// SFTP download with the same settings and retry as sftpUpload, disconnecting after each
		// failed attempt.
		String host = "127.0.0.1"; // NOI18N
		String user = "user"; // NOI18N
		String pass = "pass"; // NOI18N
		String path = "/"; // NOI18N
		int port = 21;

		try {
			host = ServerSettings.getServerSettingsInstance().getConfiguration()
					.getProperty("ftpBackupServer", "127.0.0.1"); // NOI18N
			if (!(ApplicationLogic.getApplicationLogicInstance().isValidIPv4(host))) {
				host = "127.0.0.1";
			}

			user = ServerSettings.getServerSettingsInstance().getConfiguration()
					.getProperty("ftpBackupUser", ""); // NOI18N
			pass = ServerSettings.getServerSettingsInstance().getConfiguration()
					.getProperty("ftpBackupPass", ""); // NOI18N
			path = ServerSettings.getServerSettingsInstance().getConfiguration()
					.getProperty("ftpBackupPath", "/");
			if (!path.endsWith("/")) {
				path += "/";
			}

			port = Integer.parseInt(ServerSettings.getServerSettingsInstance()
					.getConfiguration().getProperty("ftpBackupPort", "21"));
		} catch (Exception e) {
		} // try

		SftpOperations ftp = null;
		try {
			ftp = new SftpOperations();
		} catch (Exception e) {
            NmpLogManager.getLogManager().debugLog(e);
		}

		boolean connectionTest = false;
		int ftpConnectionsRetriesCount = 3;
		int tryCount = 0;

		do {
			connectionTest = ftp.connectAndLogin(host, port, user, pass);
			if(!connectionTest) {
				ftp.disconnect();
			}
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
			}
			tryCount++;
		} while (connectionTest == false && tryCount <= ftpConnectionsRetriesCount);

		String message = "";

		if (connectionTest == true) {

			try {

				// The configured folder and the file name are passed separately, which is why the
				// dialog hands this method the bare name.
				boolean downloadTest = ftp.downlaodFile(path,remoteFile, localFile);
				ftp.disconnect();

				if (downloadTest) {
					message = null;
				} else {
					message = ftp.getMessage() != null ? ftp.getMessage()
							: "File not downloaded";
				} // if

				return new Object[] { downloadTest, message };
			} catch (Exception ftpe) {
				ftp.disconnect();
                NmpLogManager.getLogManager().debugLog(ftpe);
                return new Object[] { false, ftpe.getMessage() };
			} // try
		} else {
			ftp.disconnect();
			message = ftp.getMessage() != null ? ftp.getMessage()
					: "No connection with FTP Server. Check server status, user name and password.";
			return new Object[] { false, message };
		}

	} // sftpDownload

	/**
	 * Non-null only while scheduled backups are set up. stopScheduledBackupsTimer clears it so the
	 * next start builds a new Timer, since a cancelled Timer accepts no further tasks.
	 */
	private Timer scheduledBackupTimer = null;

	/**
	 * The repeating task on that timer, kept so that it can be cancelled on its own before the
	 * timer.
	 */
	private TimerTask scheduledBackupTimerTask = null;
	/**
	 * Starts scheduled backups
	 */
	public void startScheduledBackupsTimer() {
		
		ServerSettings configuration = ServerSettings.getServerSettingsInstance();
		boolean replicationEnabled = configuration.getConfiguration().getProperty("replication", "disable").equals("enable");
		boolean replicationMaster = configuration.getConfiguration().getProperty("replicationMode", "master").equals("master");
		
		// Scheduled backups are set up when replication is off, or when it is on in master mode. A
		// missing replicationMode counts as master, and a missing replication key counts as off.
		if (!replicationEnabled || (replicationEnabled && replicationMaster)) {

			// A timer that is already running is left as is, so repeated calls do not stack
			// schedules. reloadScheduledBackups stops it first to apply new settings.
			if (scheduledBackupTimer == null) {

				// new Timer(String) runs its thread as a non-daemon thread named after the
				// argument, so it keeps running until cancelled.
				scheduledBackupTimer = new Timer(	"Scheduled Backups Timer"); //NOI18N
				
				scheduledBackupTimerTask = new TimerTask() {

					// Runs on the timer thread and calls backup or ftpBackup directly, with no
					// extra thread as in startBackupProcedure. A tick is skipped while the server
					// is not active or another backup or restore holds the flag, and a skipped
					// tick waits for the next period.
					public void run() {
						
						//run backup only for server in active state
						if(NmpServer.getNmpServerInstance().isActiveStatus() && !Backup.this.isInProgress())
						{
							boolean ftpBackupMode = ServerSettings.getServerSettingsInstance().getConfiguration().getProperty("ftpBackupMode", "false").equals("true");
							
							Object[] backupTest = null;
							
							if(ftpBackupMode)
							{
								backupTest = ftpBackup();
							} else {
								String path = ServerSettings.getServerSettingsInstance().getConfiguration().getProperty("backupPath", ApplicationLogic.getApplicationLogicInstance().getAppDataPath()); //NOI18N
								backupTest = backup(path);
							}//if
							
							//send email notifications
							if(backupTest != null && backupTest.length == 2)
							{
								
								// Mail goes out only when smtpEmailNotification is exactly
								// "enable". The text holds the send time in dd.MM.yyyy - HH:mm
								// form and the same status line as the manual backup log, and any
								// sending error is ignored.
								if(ServerSettings.getServerSettingsInstance().getConfiguration().getProperty("smtpEmailNotification", "disable").equals("enable")) //NOI18N
								{
									try
									{
										SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy - HH:mm"); //NOI18N
										
										String emailText = "Scheduled task: NMP Server database backup\nStart time: " + formatter.format(Calendar.getInstance().getTime()) + "\n\n"; //NOI18N
										emailText += ((Boolean)backupTest[0] ? "Database backup saved..." : "Database backup not saved..." + (backupTest[1] != null ? " " + (String)backupTest[1] : ""));  //NOI18N
										EmailDelivery.getEmailDelivery(false).sendMessageNow("NMP Server scheduler notification", emailText); //NOI18N
									} catch(Exception e) {
									} //try
								} //if
								
							}//if
							
						}//if
						
					} // run
				};// TimerTask
				
				// The rate is counted in whole days. The default is 7, and a non-numeric setting
				// also keeps 7.
				int period = 7;
				// One day in milliseconds, 24 × 60 × 60 × 1000. Being a long, it makes period *
				// day a long product, so 30 days gives 2,592,000,000 ms without int overflow.
				long day = 86400000;
				
				// scheduleAtFixedRate rejects a period of zero or less with
				// IllegalArgumentException, so periodicalBackupRate has to be a positive whole
				// number of days.
				try { //get backup scheduler rate from settings
					period = Integer.parseInt(ServerSettings.getServerSettingsInstance().getConfiguration().getProperty("periodicalBackupRate", "7")); //NOI18N
				} catch (Exception ex) {
				}//try
				
				//delay = 10 min in milliseconds; rate = period in days, in milliseconds
				scheduledBackupTimer.scheduleAtFixedRate(scheduledBackupTimerTask, 600000, period * day);

			} // if
		} // if
		
	} // startScheduledBackupsTimer
	
	/**
	 * Stops scheduled backups
	 */
	public void stopScheduledBackupsTimer() {
		
		// The task is cancelled before the timer. Both fields are cleared so
		// startScheduledBackupsTimer finds null and builds new ones.
		if(scheduledBackupTimerTask != null)
		{
			scheduledBackupTimerTask.cancel();
			scheduledBackupTimerTask = null;
		}//if
		
		if(scheduledBackupTimer != null)
		{
			scheduledBackupTimer.cancel();
			scheduledBackupTimer = null;
		}//if
		
	}// stopScheduledBackupsTimer
	
	/**
	 * Reloads scheduled backups
	 * @return boolean - reloading status
	 */
	public boolean reloadScheduledBackups() {
		
		// Always true; nothing in this method sets it to false.
		boolean status = true;
		
		//stop timer
		stopScheduledBackupsTimer();

		ServerSettings configuration = ServerSettings.getServerSettingsInstance();
		// Timers start again only when periodicalBackup is exactly "true"; otherwise they stay
		// stopped after the call above. startScheduledBackupsTimer still applies its own
		// replication check.
		if(configuration.getConfiguration().getProperty("periodicalBackup", "false").equals("true")) //NOI18N
		{
			ServerInitLogs.getServerInitLogs().addMessage(EventsConfig.Relevance.INFO, EventsConfig.Severity.NOTICE, "Scheduled database backup: restarted"); //NOI18N

			//start timer
			startScheduledBackupsTimer();
		}//if

		return status;
		
	}//reloadScheduledBackups

}
