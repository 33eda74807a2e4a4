package com.selvevio.tools.ftpClient;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.gui.MsgBox;
import com.selvevio.log.NmpLogManager;
import com.selvevio.network.FtpsOperations;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.net.ftp.FTPFile;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;

public class FtpClientGui {
	/**
	 * Operation number to login to ftp server
	 */
	private final int OPERATION_LOGIN = 0;
	
	/**
	 * Operation number to list files from ftp server
	 */
	private final int OPERATION_LIST_FILES = 1;
	
	/**
	 * Operation number to delete a file from ftp server
	 */
	private final int OPERATION_DELETE_FILE = 2;
	
	/**
	 * Operation number to upload a file to ftp server
	 */
	private final int OPERATION_STORE_FILE = 3;
	
	/**
	 * Operation number to download a file from ftp server
	 */
	private final int OPERATION_RETRIEVE_FILE = 4;

	/**
	 * Global reference to application logic class
	 */
	private ApplicationLogic al = null;
	
	/**
	 * Ftp server ip address
	 */
	private String host = null;
	
	/**
	 * FTP user name
	 */
	private String user = null;
	
	/**
	 * FTP user password
	 */
	private String pass = null;
	
	/**
	 * FTP initial directory name.
	 */
	private String initialDir = "";
	
	/**
	 * Path to store all files
	 */
	private String path = "/";
	
	/**
	 * Ftp server listening port number
	 */
	private int port = 4001;
	
	/**
	 * Ftp passive mode flag. True by default.
	 */
	private boolean passiveMode = true;
	
	/**
	 * Ftp transfer mode. By default this is always true.  
	 */
	private boolean binaryMode = true;
	
	/**
	 * Current ftps connection
	 */
	private FtpsOperations ftp = null;
	
	/**
	 * FTP connection status.
	 */
	private boolean connectionStatus = false;

	/**
	 * Class default and only constructor. Instantiate class member variables
	 * 
	 * @param ftpHostAddress - Ftp server ip address
	 * @param ftpUser - Ftp user name
	 * @param ftpPass - Ftp user password
	 * @param ftpInitialDirName - Ftp initial directory name
	 * @param ftpPort - Ftp server listening port number
	 */
	public FtpClientGui(String ftpHostAddress, String ftpUser, String ftpPass, String ftpInitialDirName, int ftpPort) {
		this.host = ftpHostAddress;
		this.user = ftpUser;
		this.pass = ftpPass;
		this.initialDir = ftpInitialDirName;
		// The server-side working directory is absolute. For example, "cfg" gives "/cfg".
		this.path = "/" + initialDir;
		this.port = ftpPort;
		this.al = ApplicationLogic.getApplicationLogicInstance();
	}
	
	/**
	 * Title of the ftp client window
	 */
	private String windowTitle = "";
	
	/**
	 * Shell of the ftp client window
	 */
	private Shell ftpClientShell = null;
	
	/**
	 * List of the file names on the ftp server
	 */
	private List filesList = null;

	/**
	 * Main method to be called and open the FTP client. It will open a shell and display 
	 * all the available options as well as a list of the file name stored on the ftp server.
	 * @param parentShell
	 * @param windowTitle
	 */
	public void openFtpClientGui(Shell parentShell, String windowTitle) {
		this.windowTitle = windowTitle;
		ftpClientShell = new Shell(parentShell, SWT.DIALOG_TRIM | SWT.SINGLE);
		ftpClientShell.setText(windowTitle);
		ftpClientShell.setLayout(new GridLayout(2, false));

		Label l = new Label(ftpClientShell, SWT.NONE);
		l.setText(al.bundle.getString("ftpClient.currentServerFileList"));
		l.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));

		l = new Label(ftpClientShell, SWT.SEPARATOR | SWT.HORIZONTAL);
		l.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));

		filesList = new List(ftpClientShell, SWT.BORDER | SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL);
		// The list spans three rows, so it sits beside the delete, upload and download buttons.
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 3);
		gd.widthHint = 150;
		gd.heightHint = 250;
		filesList.setLayoutData(gd);

		Button deleteSelectedFile = new Button(ftpClientShell, SWT.PUSH);
		deleteSelectedFile.setText(al.bundle.getString("ftpClient.deleteSelectedFile"));
		deleteSelectedFile.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		deleteSelectedFile.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				startLongRunningOperation(null, OPERATION_DELETE_FILE);
			}
		});

		Button uploadSelectedFile = new Button(ftpClientShell, SWT.PUSH);
		uploadSelectedFile.setText(al.bundle.getString("ftpClient.uploadFile"));
		uploadSelectedFile.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		uploadSelectedFile.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				String[] filterExtensions = new String[] { "*.*" };
				FileDialog fd = new FileDialog(ftpClientShell, SWT.OPEN);
				fd.setText(al.bundle.getString("ftpClient.uploadFile"));
				fd.setFilterExtensions(filterExtensions);
				String path = fd.open();
				if (path != null) {
					File f = new File(path);
					startLongRunningOperation(f, OPERATION_STORE_FILE);
				}
			}
		});

		Button downloadSelectedFile = new Button(ftpClientShell, SWT.PUSH);
		downloadSelectedFile.setText(al.bundle.getString("ftpClient.downloadFile"));
		downloadSelectedFile.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		downloadSelectedFile.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				DirectoryDialog fd = new DirectoryDialog(ftpClientShell, SWT.SAVE);
				fd.setText(al.bundle.getString("ftpClient.downloadFile"));
				fd.setMessage(al.bundle.getString("info.txt805"));
				String path = fd.open();
				if (path != null) {
					File f = new File(path);
					startLongRunningOperation(f, OPERATION_RETRIEVE_FILE);
				}
			}
		});

		l = new Label(ftpClientShell, SWT.SEPARATOR | SWT.HORIZONTAL);
		l.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, 2, 1));

		Button btClose = new Button(ftpClientShell, SWT.PUSH);
		btClose.setText(al.bundle.getString("global.buttonClose"));
		btClose.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, false, false, 2, 1));
		btClose.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				ftpClientShell.close();
			}
		});

		ftpClientShell.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				logout();
			}
		});		

		ftpClientShell.pack();
		ftpClientShell.open();
		
		// start initial Ftp connection
		startLongRunningOperation(null, OPERATION_LOGIN, OPERATION_LIST_FILES);

		// This call blocks until the window is disposed, running its own event loop.
		while (!ftpClientShell.isDisposed()) {
			if (!ftpClientShell.getDisplay().readAndDispatch())
				ftpClientShell.getDisplay().sleep();
		}
	}

	/**
	 * Ftp wrapper to login and check if the ftp server have the specified directory 
	 * to be stored as initial working directory. If the directory doesn't exist then 
	 * it will be created.
	 * @return boolean - True for successful login
	 */
	private boolean loginAndCheckWorkingDirectory() {
		// This local shadows the field. The field is only assigned once the working directory has
		// been confirmed or created, so a half-set-up connection is never kept.
		FtpsOperations ftp = null;
		
		try {
			ftp = new FtpsOperations(true);
		} catch (Exception e) {
			// ftp stays null and no connection is attempted
		}
		
		boolean connectionTest = false;
		
		// Definitions for connection retries to ftp server
		// up to 3 retries after the first connection attempt
        int ftpConnectionsRetriesCount = 3;
        int tryCount = 0;

        if(ftp != null) {
	        // A do-while gives one first attempt plus up to ftpConnectionsRetriesCount retries, so
	        // at most 4 attempts. Each attempt is followed by a 500 ms pause, even when it
	        // succeeds. An interrupt during the pause is ignored.
	        do {
	            connectionTest = ftp.connectAndLogin(host, port, user, pass);
	            try {
	                Thread.sleep(500);
	            } catch (InterruptedException e) {
	            }
	            tryCount ++;
	        } while (connectionTest == false && tryCount <= ftpConnectionsRetriesCount);
        }

		if (connectionTest) {
			ftp.setPassiveMode(passiveMode);
			
			if (binaryMode) {
				ftp.binary();
			}
			
			try {
				// This lists the directory the server lands in after login. The entry is matched
				// by its bare name against initialDir.
				FTPFile[] ftpDirs = ftp.listFiles();
				boolean directoryExists = false;
				
				for (FTPFile ftpDir : ftpDirs) {
					if (ftpDir.getType() == FTPFile.DIRECTORY_TYPE) {
						if (ftpDir.getName().equals(initialDir)) {
							directoryExists = true;
						}
					}
				}
				
				// If the directory is not listed, it is created from path. makeDirectory's result
				// decides whether the login counts as successful.
				if (!directoryExists) {
					directoryExists = ftp.makeDirectory(path);
				}
	
				if (directoryExists) {
					ftp.changeWorkingDirectory(path);
					this.ftp = ftp;
				} else {
					this.ftp = null;
					connectionTest = false;
					MsgBox.displayBox(ftpClientShell, SWT.ICON_ERROR, windowTitle, al.bundle.getString("ftpClient.noFtpConnectionError"));
				}
			} catch (Exception e) {
				this.ftp = null;
				connectionTest = false;
				NmpLogManager.getLogManager().debugLog(e);				
				MsgBox.displayBox(ftpClientShell, SWT.ICON_ERROR, windowTitle, al.bundle.getString("ftpClient.noFtpConnectionError"));
			}
		} else {
			MsgBox.displayBox(ftpClientShell, SWT.ICON_ERROR, windowTitle, al.bundle.getString("ftpClient.noFtpConnectionError"));
		}
		
		return connectionTest;
	}
	
	/**
	 * Wrapper for ftp logout command
	 */
	private void logout() {
		// This is called from the shell's dispose listener. It does nothing if login never
		// succeeded. An IOException during logout or disconnect is only logged.
		if (ftp != null && connectionStatus) {
			try {
				ftp.logout();
				ftp.disconnect();
			} catch (IOException e) {
				NmpLogManager.getLogManager().debugLog(e);
			}
		}
	}
	
	/**
	 * Retrieve files list from ftp current directory
	 */
	private void listFiles() {
		if (ftp != null && connectionStatus) {
			try {
				final FTPFile[] ftpFiles = ftp.listFiles();
			
				if (ftpClientShell != null && !ftpClientShell.isDisposed()) {
					// This method runs on the worker thread, so the list is refilled through
					// syncExec on the UI thread.
					ftpClientShell.getDisplay().syncExec(new Runnable() {
						@Override
						public void run() {
							filesList.removeAll();
							for (FTPFile ftpFile : ftpFiles) {
								// Only plain files are shown. Directories and other entry types
								// are left out of the list.
								if (ftpFile.getType() == FTPFile.FILE_TYPE) {
									filesList.add(ftpFile.getName());
								}
							}
						}
					});
				}
			} catch (Exception e) {				
				NmpLogManager.getLogManager().debugLog(e);
				MsgBox.displayBox(ftpClientShell, SWT.ICON_ERROR, windowTitle, "Error: Get files list...");
			}
		} else {
			MsgBox.displayBox(ftpClientShell, SWT.ICON_ERROR, windowTitle, al.bundle.getString("ftpClient.noFtpConnectionError"));
		}
	}

	/**
	 * Delete the selected file from the working folder
	 */
	private void deleteFile() {
		if (ftp != null && connectionStatus) {
			// A one-element array carries the selection out of the Runnable, because a captured
			// local must be effectively final.
			final String[] fileName = new String[1];
			ftpClientShell.getDisplay().syncExec(new Runnable() {			
				@Override
				public void run() {
					if (filesList != null && !filesList.isDisposed()) {
						int index = filesList.getSelectionIndex();
						
						if (index != -1) {
							fileName[0] = filesList.getItem(index);
						}
					}
				}
			});
			
			if (fileName[0] != null) {
				boolean deleted = false;
				
				try {
					deleted = ftp.deleteFile(fileName[0]);
					if (deleted) {
						System.out.println("File deleted...");
						// On success the entry is removed from the list here, so no new server
						// listing is fetched.
						ftpClientShell.getDisplay().syncExec(new Runnable() {			
							@Override
							public void run() {
								if (filesList != null && !filesList.isDisposed()) {
									// The selection index is read a second time, on the UI thread,
									// at the moment of removal.
									int index = filesList.getSelectionIndex();
									
									if (index != -1) {
										filesList.remove(index);
									}
								}
							}
						});
					} else {
						MsgBox.displayBox(ftpClientShell, SWT.ICON_ERROR, windowTitle, "Error: File not deleted...");
					}
				} catch (IOException e) {
					MsgBox.displayBox(ftpClientShell, SWT.ICON_ERROR, windowTitle, "Error: File not deleted...");
					NmpLogManager.getLogManager().debugLog(e);
				}
			} else {
				MsgBox.displayBox(ftpClientShell, SWT.ICON_WARNING, windowTitle, al.bundle.getString("ftpClient.selectSingleFileMsg"));
			}
		} else {
			MsgBox.displayBox(ftpClientShell, SWT.ICON_ERROR, windowTitle, al.bundle.getString("ftpClient.noFtpConnectionError"));
		}
	}

	/**
	 * Upload a file to the selected working folder
	 * @param file - Object of type File to be uploaded
	 */
	private void storeFile(File file) {
		if (ftp != null && connectionStatus) {
			try {
				InputStream input = new FileInputStream(file);
				// The file is stored under its local base name in the current working directory.
				// On success the list is fetched again so it shows the new file.
				boolean test = ftp.storeFile(file.getName(), input);
				input.close();
				if (test) {
					listFiles();
				} else {
					MsgBox.displayBox(ftpClientShell, SWT.ICON_ERROR, windowTitle, "Error: File not uploaded...");
				}
			} catch (Exception e) {
				MsgBox.displayBox(ftpClientShell, SWT.ICON_ERROR, windowTitle, "Error: File not uploaded...");
				NmpLogManager.getLogManager().debugLog(e);
			}
		} else {
			MsgBox.displayBox(ftpClientShell, SWT.ICON_ERROR, windowTitle, al.bundle.getString("ftpClient.noFtpConnectionError"));
		}
	}
	
	/**
	 * Download the selected file from the working folder
	 * @param file - Directory where the selected file from ftp is stored
	 */
	private void retrieveFile(File file) {
		if (ftp != null && connectionStatus) {
			try {
				final String[] fileName = new String[1];
				ftpClientShell.getDisplay().syncExec(new Runnable() {			
					@Override
					public void run() {
						if (filesList != null && !filesList.isDisposed()) {
							int index = filesList.getSelectionIndex();
							
							if (index != -1) {
								fileName[0] = filesList.getItem(index);
							}
						}
					}
				});

				if(fileName[0] != null) {
					// The file name comes from the server listing. The download is refused unless
					// the resolved target stays inside the directory the user chose.
					File target = new File(file.getAbsoluteFile(), fileName[0]);
					if (!isInsideDirectory(file.getAbsoluteFile(), target)) {
						MsgBox.displayBox(ftpClientShell, SWT.ICON_ERROR, windowTitle, "Error: File not downloaded...");
						return;
					}
					OutputStream output = new FileOutputStream(target);
					boolean test = ftp.retrieveFile(fileName[0], output);
					output.close();
					if (test) {
						MsgBox.displayBox(ftpClientShell, SWT.ICON_INFORMATION, windowTitle, al.bundle.getString("ftpClient.fileDownloadedMessage"));
					} else {
						MsgBox.displayBox(ftpClientShell, SWT.ICON_ERROR, windowTitle, "Error: File not downloaded...");
					}
				} else {
					MsgBox.displayBox(ftpClientShell, SWT.ICON_WARNING, windowTitle, al.bundle.getString("ftpClient.selectSingleFileMsg"));
				}
			} catch (Exception e) {
				MsgBox.displayBox(ftpClientShell, SWT.ICON_ERROR, windowTitle, "Error: File not downloaded...");
				NmpLogManager.getLogManager().debugLog(e);
			}
		} else {
			MsgBox.displayBox(ftpClientShell, SWT.ICON_ERROR, windowTitle, al.bundle.getString("ftpClient.noFtpConnectionError"));
		}
	}

	/**
	 * Checks whether the target file lies within the given directory
	 * @param dir - Directory that must contain the target
	 * @param target - File to check
	 * @return boolean - True if target is located inside dir
	 * @throws IOException
	 */
	private boolean isInsideDirectory(File dir, File target) throws IOException {
		// Canonical paths resolve ".." segments and symbolic links, so a name like "../x" is
		// judged by where it really ends up.
		String base = dir.getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		// Adding the separator stops a sibling with the same prefix from passing. For example,
		// with base "/tmp/dl", the target "/tmp/dl2/x" does not start with "/tmp/dl/" and is
		// rejected.
		return target.getCanonicalPath().startsWith(prefix);
	}

	/**
	 * This method will be used to perform other methods in a new thread 
	 * @param file - Object of type File
	 * @param operations - int numbers describing the tasks to be performed in order
	 */
	private void startLongRunningOperation(final File file, final int ... operations) {				
		// The worker thread must not touch widgets directly. Each operation reads or updates the
		// list through syncExec.
		Runnable longJob = new Runnable() {
			boolean done = false;
		
			@Override
			public void run() {
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						// The operations run strictly in the order given. Login has to come before
						// list, because it sets connectionStatus, which every later step checks.
						for (int i : operations) {
							switch (i) {
								case OPERATION_LOGIN:
									connectionStatus = loginAndCheckWorkingDirectory();
									break;
								case OPERATION_LIST_FILES:
									listFiles();
									break;
								case OPERATION_DELETE_FILE:
									deleteFile();
									break;
								case OPERATION_STORE_FILE:
									storeFile(file);
									break;
								case OPERATION_RETRIEVE_FILE:
									retrieveFile(file);
									break;
								default:
									break;	
							}
						}

						done = true;
						if (ftpClientShell != null && !ftpClientShell.isDisposed()) {
							// This wakes the UI thread so the loop that waits on done re-checks it
							// at once instead of sleeping until the next event.
							ftpClientShell.getDisplay().wake();
						}
					}
				});

				thread.start();

				// This loop runs on the UI thread inside BusyIndicator and keeps dispatching
				// events until the worker finishes. Without it, every syncExec call made by the
				// worker would block forever, because nothing would service the UI queue.
				while (!done && !ftpClientShell.isDisposed()) {
					if (!ftpClientShell.getDisplay().readAndDispatch())
						ftpClientShell.getDisplay().sleep();
				}
			}
		};
		BusyIndicator.showWhile(ftpClientShell.getDisplay(), longJob);
	}
}
