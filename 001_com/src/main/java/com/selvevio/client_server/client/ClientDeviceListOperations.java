/*
 * Runs device-list synchronization between this client and the server inside a modal SWT window
 * that shows a colored message log and a progress bar. openDeviceListSyncInterface builds the
 * window, may first show a self-closing notice, and then starts a worker thread. In the client
 * direction the worker pulls the server's device logic tree into the local DevicesList. In the
 * server direction it pushes the local tree to the server, checked against a server-side lock or
 * ID; either direction can also exchange topology background images as a zip archive over FTPS.
 * Worker code reaches widgets only through syncExec, and logMessage carries all user-visible
 * progress text, while syncInProgress and procedureNotFinished are shared by the worker, the close
 * prompt and the dispose cleanup.
 */
package com.selvevio.client_server.client;

import com.selvevio.ReleaseInfo;
import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.deviceList.DevicesList;
import com.selvevio.deviceList.DevicesLogicTree;
import com.selvevio.eventManager.EventManager;
import com.selvevio.gui.DevicesGuiTree;
import com.selvevio.gui.GuiActions;
import com.selvevio.gui.GuiApplicationMain;
import com.selvevio.gui.GuiDisplay;
import com.selvevio.gui.MsgBox;
import com.selvevio.log.NmpLogManager;
import com.selvevio.network.FtpsOperations;
import com.selvevio.smartOffice.controller.SmartOfficeController;
import com.selvevio.tools.services.ServicesLogicHandler;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.io.CopyStreamAdapter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

public class ClientDeviceListOperations
{
	/**
	 * Raised by the constructor and cleared only when openDeviceListSyncInterface's event loop
	 * ends, so it stays true from construction until the window is disposed, and stays true if the
	 * window is never opened.
	 */
	public static boolean syncInProgress = false;
	
	/**
	 * True while the worker thread runs; the close listener asks for confirmation and the dispose
	 * listener releases locks only while it is set. syncClient and endClientDeviceListSyncProcess
	 * clear it before closing the window themselves, so neither listener runs its cancel path
	 * after a finished run.
	 */
	private boolean procedureNotFinished = false;
	
	/**
	 * Chooses the direction: true pulls from the server, false pushes to it. syncServer switches
	 * it to true when the server list ID differs, so the dispose listener then takes the client
	 * branch.
	 */
	private boolean syncClient = true;
	
	/**
	 * When true, only topology backgrounds are synchronized and the device list, GUI suspension
	 * and server lock are left untouched.
	 */
	private boolean mapsOnly = false; 
	
	private ApplicationLogic applicationLogic = null;
	
	/**
	 * Shared by the FTPS transfers in uploadDeviceList and downloadDeviceList to drive
	 * progressBar.
	 */
	private CopyStreamAdapter copyStreamListener = null;
	
	/**
	 * Window widgets; all three stay null until openDeviceListSyncInterface builds them, which is
	 * why worker code checks shell before using them.
	 */
	private Shell shell = null;
	private Table msgTab = null;
	private ProgressBar progressBar = null;
	
	/**
	 * Worker started by openDeviceListSyncInterface; kept so the close prompt can stop it.
	 */
	private Thread syncThread = null;
	
	public ClientDeviceListOperations(boolean syncClient, boolean mapsOnly)
	{
		// Set before anything else so other code sees a sync as started even before the window
		// exists.
		ClientDeviceListOperations.syncInProgress = true;
		
		this.syncClient = syncClient;
		this.mapsOnly = mapsOnly;
		
		this.applicationLogic = ApplicationLogic.getApplicationLogicInstance();
		
		this.copyStreamListener = new CopyStreamAdapter()
		{
			// Called from the FTP transfer thread; syncExec blocks that thread until the UI thread
			// has updated the bar. streamSize and totalBytesTransferred are cast to int for the
			// SWT bar range, and any widget exception, such as a bar disposed between the check
			// and the update, is swallowed so the transfer keeps going.
			@Override
			public void bytesTransferred(final long totalBytesTransferred, final int bytesTransferred, final long streamSize)
			{
				if(progressBar != null && !progressBar.isDisposed())
				{
					GuiDisplay.getDisplayInstance().syncExec(new Runnable()
					{
						@Override
						public void run()
						{
							try
							{
								progressBar.setMaximum((int)streamSize);
								progressBar.setMinimum(0);
								progressBar.setSelection((int)totalBytesTransferred);
							}
							catch(Exception e){ }
						}
					});
				}
			}
		};
	}
	
	/**
	 * Builds and runs the modal sync window and does not return until it is disposed, because it
	 * runs its own event loop at the end. warningMessage shows a timed notice first, startProcess
	 * launches the worker, and lockServerList is passed to syncServer to choose between locking
	 * the server list and only comparing its ID. syncInProgress is cleared on return.
	 */
	public void openDeviceListSyncInterface(Shell parentShell, boolean warningMessage, boolean startProcess, final boolean lockServerList)
	{
		this.shell = new Shell(parentShell, SWT.APPLICATION_MODAL | SWT.CLOSE | SWT.TITLE | SWT.TOOL);
		// Title prefix is "Client" or "Server" according to syncClient, followed by a localized
		// caption.
		this.shell.setText(new StringBuilder((syncClient) ? "Client" : "Server").append(" ").append(applicationLogic.bundle.getString("nmpClient.devListSync")).toString());
		this.shell.setLayout(new GridLayout(1, true));
		
		msgTab = new Table(shell, SWT.BORDER);
		GridData gridData = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
		gridData.heightHint = 150;
		msgTab.setLayoutData(gridData);
		
		progressBar = new ProgressBar(shell, (SWT.SMOOTH | SWT.BORDER));
		gridData = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
		gridData.widthHint = 250;
		progressBar.setLayoutData(gridData);
		
		final Button btCancel = new Button(shell, SWT.PUSH);
		btCancel.setText(applicationLogic.bundle.getString("global.buttonClose"));
		btCancel.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		btCancel.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				shell.close();
			}
		});
		
		this.shell.pack();
		this.shell.open();
		
		// The close button stays disabled until the worker thread finishes and re-enables it.
		btCancel.setEnabled(false);
		// displayAutoClosingMessageBox runs its own event loop, so the worker below is not started
		// until the notice has closed or timed out.
		if(warningMessage)
			displayAutoClosingMessageBox();
		
		if(startProcess)
		{
	        // The worker runs off the UI thread so the event loop at the end of this method keeps
	        // the window responsive; it touches widgets only via syncExec.
	        syncThread = new Thread(new Runnable()
	        {
				@Override
				public void run()
				{
					procedureNotFinished = true;
					
					if(syncClient)
					{
						syncClient();
					}
					else
					{
						syncServer(lockServerList);
					}
					
					// On success syncClient has already closed the window, so this check skips the
					// re-enable; on failure the window stays open with the error log and the user
					// can now close it.
					if(shell != null && !shell.isDisposed())
					{
						shell.getDisplay().syncExec(new Runnable()
						{
							@Override
							public void run()
							{
								btCancel.setEnabled(true);
							}
						});
					}
					
					// Cleared after the button is re-enabled so a close from this point on neither
					// prompts nor triggers dispose cleanup.
					procedureNotFinished = false;
				}
	        });
	        
	        syncThread.start();
		}
		
		
		this.shell.addShellListener(new ShellAdapter()
		{
			@Override
			public void shellClosed(ShellEvent e)
			{
				// Only while the worker runs: YES stops the worker thread and lets the close
				// proceed, NO sets doit to false and keeps the window open.
				if(procedureNotFinished)
				{
					int response = MsgBox.displayBox(shell, SWT.ICON_WARNING | SWT.YES | SWT.NO, shell.getText(), "Device List sync procdure is not finished. Do You want to cancel the sync procedure?\n" +
																													"You should synchronize your local client device list after cancaling the procedure.");
					if(response == SWT.YES && syncThread != null)
					{
						try
						{
							syncThread.stop();
						}
						catch(Exception e2){ }
					}
					
					e.doit = (response == SWT.YES);
				}
			}
		});
		
		// If the worker was stopped mid-run, procedureNotFinished is still true here, so this
		// resumes GUI actions and reports the client list as loaded, or releases the server lock,
		// depending on syncClient at that moment.
		this.shell.addDisposeListener(new DisposeListener()
		{
			@Override
			public void widgetDisposed(DisposeEvent e)
		    {
				if(procedureNotFinished) //unlock local device list after closing the sync process window
				{
					if(syncClient)
					{
						GuiActions.getGuiActionsInstance().suspend(false);
						endClientDeviceListSyncProcess();
					}
					else
					{
						endServerDeviceListSyncProcess();
					}
				}
		    }
		});
		
		
		// Nested SWT event loop: keeps the display dispatching while blocking this caller until
		// the window is gone.
		while(!this.shell.isDisposed())
		{
			if (!this.shell.getDisplay().readAndDispatch())
				this.shell.getDisplay().sleep();
		}
		ClientDeviceListOperations.syncInProgress = false;
	}
	
	/**
	 * Appends message to the window's log table from any thread by running on the UI thread via
	 * syncExec. eventType selects the row color: 1 dark green, 2 red, and 0 or any other value
	 * blue. With nmpLog true the same text and eventType also go to EventManager.systemEvent, even
	 * when the table is already disposed.
	 */
	private void logMessage(final String message, final boolean nmpLog, final int eventType) //eventType 0: info, 1: success, 2: error
	{
		GuiDisplay.getDisplayInstance().syncExec(new Runnable()
		{
			@Override
			public void run()
			{
				int color = SWT.COLOR_BLUE; 
				
				if(eventType == 1)
					color = SWT.COLOR_DARK_GREEN;
				else if(eventType == 2)
					color = SWT.COLOR_RED;
				else if(eventType == 0)
					color = SWT.COLOR_BLUE;
				
				// The table may be gone if the window was closed while the worker still logs;
				// table errors are ignored so logging never aborts a sync.
				if(msgTab != null && !msgTab.isDisposed())
				{
					try
					{
						TableItem tableItem = new TableItem(msgTab, SWT.NONE);
						tableItem.setForeground(GuiDisplay.getDisplayInstance().getSystemColor(color));
						tableItem.setText(message);
						msgTab.showItem(tableItem);
					}
					catch(Exception e)
					{
						
					}
				}
				
				if(nmpLog)
					EventManager.getEventManager().systemEvent(eventType, message);
			}
		});
	}
	
	/**
	 * Client direction: replaces the local device logic tree with the server's, then syncs
	 * backgrounds. In mapsOnly mode only the backgrounds are pulled. Otherwise GUI actions are
	 * suspended and queued tasks dropped for the duration; on success the progress bar is filled
	 * and the window closed, on failure an error with an EC code is logged and the window stays
	 * open.
	 */
	private void syncClient()
	{
		if(this.mapsOnly)
		{
			syncClientTopologyBgs(); 
		}
		else
		{
			GuiActions.getGuiActionsInstance().suspend(true);
			GuiActions.getGuiActionsInstance().clearTasksQueue();
			logMessage(applicationLogic.bundle.getString("nmpClient.devListSyncMsg_2"), true, 0);
			try
			{
				// Failure codes logged below: 0x002 when the server returns no tree, 0x003 on the
				// type check, 0x001 when any step throws.
				DevicesLogicTree devicesLogicTree = ClientCommands.getClientCommands().getDeviceListExchange().getDeviceListLogicTree();
				if(devicesLogicTree != null)
				{
					if(devicesLogicTree instanceof DevicesLogicTree)
					{
						// Copies data from the current local list into the received tree before
						// the local list is cleared on the next line; reversing the order would
						// leave nothing to copy.
						DevicesList.getDevicesListInstance().copyExistingDeviceDataToNewLogicTree(devicesLogicTree);
				
						DevicesList.getDevicesListInstance().clearDevicesList(false, false);
						// Access rules for the logged-in user and rights are applied before the
						// tree becomes the active list, so the GUI refresh below shows the
						// filtered tree.
						devicesLogicTree.applyAclListRules(ClientLoginManager.getInstance().getUser(), ClientLoginManager.getInstance().getRights());
						DevicesList.getDevicesListInstance().setLogicTree(devicesLogicTree);
						
						if(DevicesGuiTree.getDevicesTreeInstance() != null)
							DevicesGuiTree.getDevicesTreeInstance().refreshTree(null);
					
						logMessage(applicationLogic.bundle.getString("nmpClient.devListSyncMsg_3"), true, 1);
					
						syncClientTopologyBgs();
					
						if(ReleaseInfo.getReleaseInfo().isSBM())
							SmartOfficeController.getSmartOfficeController().syncSmartDevicesList();
						
						// Cleared before closing so the dispose listener does not run the cancel
						// cleanup after a completed sync.
						procedureNotFinished = false;
						if(shell != null && !shell.isDisposed())
						{
							shell.getDisplay().syncExec(new Runnable()
							{
								@Override
								public void run()
								{
									progressBar.setSelection(progressBar.getMaximum());
									GuiApplicationMain.getGuiApplicationMainInstance().fillChannelsTable(true);
									shell.close();
								}
							});
						}
					}
					else
					{
						logMessage(new StringBuilder(applicationLogic.bundle.getString("nmpClient.devListSyncMsg_4")).append(" [EC: 0x003]").toString(), true, 2);
					}
				}
				else
				{
					logMessage(new StringBuilder(applicationLogic.bundle.getString("nmpClient.devListSyncMsg_4")).append(" [EC: 0x002]").toString(), true, 2);
				}
			}
			catch(Exception e)
			{
				NmpLogManager.getLogManager().debugLog(e);
				logMessage(new StringBuilder(applicationLogic.bundle.getString("nmpClient.devListSyncMsg_4")).append(" [EC: 0x001]").toString(), true, 2);
				logMessage(e.getMessage(), true, 2);
			}
	
			// Runs on every path, success or failure, so the services logic is taken from the
			// server and GUI actions resume even when the tree could not be loaded.
			ServicesLogicHandler.getInstance().setServiceLogic(ClientCommands.getClientCommands().getDeviceListExchange().getServicesLogic());
			GuiActions.getGuiActionsInstance().suspend(false);
		}
	}
	
	/**
	 * Pulls topology background images into <appData>/MapsBg. Local file names are sent to the
	 * server, which answers with lists under "inSyncFiles", "unSyncFiles" and "syncArchive". Local
	 * files not named in inSyncFiles are deleted; if unSyncFiles is non-empty and syncArchive
	 * names exactly one archive, that zip is downloaded over FTPS, unpacked into the directory and
	 * deleted locally and on the server. Any exception ends this step with a red log line instead
	 * of failing the whole sync.
	 */
	private void syncClientTopologyBgs()
	{
		try 
		{
			logMessage("Synchronizing Topology backgrounds...", true, 0);
			File mapBgDir = new File(new StringBuilder(ApplicationLogic.getApplicationLogicInstance().getAppDataPath()).append("/MapsBg").toString());
			ArrayList<String> localFiles = new ArrayList<String>();
			if(mapBgDir.exists() && mapBgDir.isDirectory())
			{
				String[] bgList = mapBgDir.list();
				for(int i = 0; i < bgList.length; i++)
					localFiles.add(bgList[i]);
			}
			
			HashMap<String, ArrayList<String>> syncMap = ClientCommands.getClientCommands().getDeviceListExchange().getTopologyBackgrounds(localFiles);
			if(syncMap != null)
			{
				// Without an inSyncFiles key no local file is deleted; with an empty list every
				// local file is. Example: local a.png and b.png with inSyncFiles [a.png] deletes
				// b.png.
				if(syncMap.containsKey("inSyncFiles"))
				{
					ArrayList<String> inSyncFiles = syncMap.get("inSyncFiles");
					for(String localFile : localFiles)
					{
						if(!inSyncFiles.contains(localFile))
						{
							File localBgFile = new File(mapBgDir, localFile);
							if(localBgFile.exists())
								localBgFile.delete();
						}
					}
				}
				
				if(syncMap.containsKey("unSyncFiles") && syncMap.get("unSyncFiles") != null && syncMap.get("unSyncFiles").size() > 0)
				{
					// A syncArchive list with zero or several names skips the download even when
					// files are out of sync.
					if(syncMap.containsKey("syncArchive") && syncMap.get("syncArchive") != null && syncMap.get("syncArchive").size() == 1)
					{
						if(!mapBgDir.exists())
							mapBgDir.mkdir();
						
						String remoteSyncArchive = syncMap.get("syncArchive").get(0);
						if(mapBgDir.exists())
						{
							boolean downloadStatus = downloadSyncTopologyBgsArchive(mapBgDir, remoteSyncArchive);
							File syncArchive = new File(mapBgDir, remoteSyncArchive);
							
							if(downloadStatus && syncArchive.exists())
							{
								FileInputStream fileInput = new FileInputStream(syncArchive);
								CheckedInputStream checkedInput = new CheckedInputStream(fileInput, new CRC32());
								ZipInputStream zipInput = new ZipInputStream(new BufferedInputStream(checkedInput));
								
								ZipEntry zipEntry = null;
								while((zipEntry = zipInput.getNextEntry()) != null)
								{
									File tmpFile = resolveInsideDirectory(mapBgDir, zipEntry.getName());
									// Each entry overwrites any file of the same name already in
									// MapsBg.
									FileOutputStream file_output = new FileOutputStream(tmpFile);
									
									// Each read is copied into a fresh array of exactly len bytes
									// before writing, so only the bytes actually read reach the
									// file.
									int bufLen = 20480000;
									byte[] buf = new byte[bufLen];
						            
									byte[] tmp = null;
						            int len = 0;
						            while ((len = zipInput.read(buf, 0, bufLen)) != -1)
						            { 
						                tmp = new byte[len];
						                System.arraycopy(buf, 0, tmp, 0, len);
						                file_output.write( tmp );
						            }
						            file_output.close();
								}
								
								zipInput.close();
								fileInput.close();
								checkedInput.close();
								// The downloaded archive sits in MapsBg itself, so it is removed
								// once extracted to keep it out of the next local file list.
								syncArchive.delete();
							}
						}
						// The server-side archive is deleted whenever this branch runs without an
						// exception, even if the download failed.
						ClientCommands.getClientCommands().getDeviceListExchange().deleteSyncArchive(remoteSyncArchive);
					}
				}
			}
			logMessage("Topology backgrounds synchronized...", true, 1);
		}
		catch (Exception e) 
		{
			NmpLogManager.getLogManager().debugLog(e);
			logMessage(new StringBuilder("Topology backgrounds not synchronized... ").append(e.getMessage()).toString(), true, 2);
		}
	}
	
	/**
	 * Resolves name against baseDir and returns the canonical result, throwing IOException when it
	 * lands outside baseDir or is baseDir itself; e.g. "x.png" under /d gives /d/x.png, while
	 * "../x.png" or "." is rejected. Both paths are canonicalized first so ".." segments and
	 * symbolic links are resolved before the prefix test.
	 */
	private static File resolveInsideDirectory(File baseDir, String name) throws IOException
	{
		File base = baseDir.getCanonicalFile();
		File target = new File(base, name).getCanonicalFile();
		if(!target.toPath().startsWith(base.toPath()) || target.equals(base))
			throw new IOException(new StringBuilder("Invalid file name: ").append(name).toString());
		return target;
	}
	
	/**
	 * Downloads remoteSyncArchive from the server's FTPS root into mapBgDir under the same name.
	 * Returns true only when retrieveFile reports success and the local file exists; a
	 * construction or connection failure, or any exception during transfer, returns false after
	 * logging.
	 */
	private boolean downloadSyncTopologyBgsArchive(File mapBgDir, String remoteSyncArchive)
	{
		FtpsOperations ftp = null;
		try
		{
			ftp = new FtpsOperations(true);
		}
		catch (Exception e) { }
		
		boolean connectionTest = false;
		int tryCount = 0;
		if(ftp != null)
		{
			// Up to three connection attempts: tryCount goes 1, 2, 3 and the loop stops once it
			// exceeds 2; each attempt is followed by a 500 ms pause, even a successful one.
			do
			{
				connectionTest = ftp.connectAndLogin(ClientCommands.getClientCommands().getNmps_ip_address(), ServerConfigurations.ftpPort, ServerConfigurations.ftpUser, ServerConfigurations.ftpPass);
				try
				{Thread.sleep(500);}catch(InterruptedException e){}
				tryCount++;
			} while (!connectionTest && tryCount <= 2);
		}
		
		if(connectionTest)
		{
			try
			{
				// Passive mode and binary type are set before the transfer so the zip bytes arrive
				// unchanged.
				ftp.setPassiveMode(true);
				ftp.binary();
				
				boolean downloadTest = false;
				File localFile = resolveInsideDirectory(mapBgDir, remoteSyncArchive);
				FileOutputStream localFileStream = new FileOutputStream(localFile);
				boolean status = ftp.retrieveFile(remoteSyncArchive, localFileStream);
				if(status && localFile.exists())
					downloadTest = true;
				else
					downloadTest = false;
				
				localFileStream.close();
				ftp.logout();
				ftp.disconnect();
				return downloadTest;
			}
			catch (Exception ftpException)
			{
				NmpLogManager.getLogManager().debugLog(ftpException);
				logMessage(ftpException.getMessage(), true, 2);
				return false;
			}
		}
		else
		{
			logMessage("FTP connection with NMP Server failed, topology backgrounds not downloaded", true, 2);
			return false;
		}
	}
	
	/**
	 * Server direction: pushes the local device logic tree and services logic to the server, then
	 * uploads backgrounds. The server list is first checked with lockServerDeviceList when
	 * lockServerList is true, otherwise with compareServerDeviceListId; both return -1 on failure,
	 * 0 when IDs match and 1 when they differ. Only a match uploads; a mismatch warns and then
	 * pulls the server list instead.
	 */
	private void syncServer(boolean lockServerList)
	{
		// mapsOnly logs the success message up front and pushes only backgrounds, without locking
		// or suspending GUI actions.
		if(this.mapsOnly)
		{
			logMessage(applicationLogic.bundle.getString("nmpClient.serverSyncMsg_1"), true, 1);
			syncServerTopologyBgs();
		}
		else
		{
			GuiActions.getGuiActionsInstance().suspend(true);
			GuiActions.getGuiActionsInstance().clearTasksQueue();
			logMessage(applicationLogic.bundle.getString("nmpClient.serverSync"), true, 0);
	
			int code = (lockServerList) ? lockServerDeviceList(false, null) : compareServerDeviceListId();
			if(code >= 0)
			{
				if(code == 0)
				{
					logMessage("Server device list ID ok", false, 1);
					logMessage("Uploading device list...", false, 0);
					
					// The server answers with the new device list ID, or -1 when the upload was
					// rejected; the new ID is stored locally so the next comparison matches.
					long deviceListId = ClientCommands.getClientCommands().getDeviceListExchange().setDeviceListLogicTree(EventManager.getCurrentUserName(), DevicesList.getDevicesListInstance().getLogicTree(), ServicesLogicHandler.getInstance().getServiceLogic());
					if(deviceListId != -1)
					{
						logMessage(applicationLogic.bundle.getString("nmpClient.serverSyncMsg_1"), true, 1);
						
						DevicesList.getDevicesListInstance().setDeviceListId(deviceListId);
						syncServerTopologyBgs();
					}
					else
					{
						logMessage(applicationLogic.bundle.getString("nmpClient.serverSyncMsg_2"), true, 2);
					}
					
					if(ReleaseInfo.getReleaseInfo().isSBM())
						SmartOfficeController.getSmartOfficeController().syncSmartDevicesList();
					
					// Releases the server lock, fills the progress bar and resumes GUI actions
					// after either upload outcome.
					endServerDeviceListSyncProcess();
				}
				else if(code == 1)
				{
					// Code 1: the server holds a different list, so the user is warned, the lock
					// is released, and the run switches to client direction to replace the local
					// list with the server's.
					GuiDisplay.getDisplayInstance().syncExec(new Runnable()
					{
						@Override
						public void run()
						{
							if(shell != null && !shell.isDisposed())
							{
								MessageBox messageBox = new MessageBox(shell , SWT.ICON_WARNING);
								messageBox.setText(shell.getText());
								messageBox.setMessage(applicationLogic.bundle.getString("nmpClient.devListSyncMsg_10"));
								messageBox.open();
							}
						}
					});
					
					endServerDeviceListSyncProcess();
					
					// Switched so a later dispose cleanup treats this run as a client sync.
					this.syncClient = true;
					syncClient();
				}
				else
				{
					GuiDisplay.getDisplayInstance().syncExec(new Runnable()
					{
						@Override
						public void run()
						{
							if(shell != null && !shell.isDisposed())
							{
								MessageBox messageBox = new MessageBox(shell , SWT.ICON_WARNING);
								messageBox.setText(shell.getText());
								messageBox.setMessage(applicationLogic.bundle.getString("nmpClient.devListSyncMsg_4"));
								messageBox.open();
							}
						}
					});
					
					endServerDeviceListSyncProcess();
				}
			}
			else
			{
				logMessage(applicationLogic.bundle.getString("nmpClient.serverSyncMsg_2"), true, 2);
				endServerDeviceListSyncProcess();
			}
		}
	}
	
	/**
	 * Pushes local background images to the server. The server is given the local file names and
	 * returns those it already has; if any local file is missing from that list, or the list is
	 * null, the missing files are zipped into sync_<millis>.zip inside MapsBg, uploaded over FTPS
	 * and deleted locally. Once the upload succeeds, the server is asked to import the archive.
	 * test stays true when nothing needed uploading.
	 */
	private void syncServerTopologyBgs()
	{
		try
		{
			boolean test = true;
			
			logMessage("Synchronizing Topology backgrounds...", true, 0);
			File mapBgDir = new File(new StringBuilder(ApplicationLogic.getApplicationLogicInstance().getAppDataPath()).append("/MapsBg").toString());
			ArrayList<String> localFiles = new ArrayList<String>();
			if(mapBgDir.exists() && mapBgDir.isDirectory())
			{
				String[] bgList = mapBgDir.list();
				for(int i = 0; i < bgList.length; i++)
					localFiles.add(bgList[i]);
			}
			
			// Example: local a.png and b.png with a returned list of [a.png] zips only b.png; a
			// null list zips both.
			ArrayList<String> inSyncFiles = ClientCommands.getClientCommands().getDeviceListExchange().getUnsyncTopologyBackgroundsList(localFiles);

			if(localFiles.size() > 0)
			{
				boolean syncServerBgs = false;
				for(String localFile: localFiles)
				{
					if(inSyncFiles == null || !inSyncFiles.contains(localFile))
					{
						syncServerBgs = true;
						break;
					}
				}
				
				if(syncServerBgs) //need to generate and upload archiv
				{
					// The archive name carries the current time in milliseconds; because
					// localFiles was listed before the archive was created, it never includes
					// itself.
					String syncFileArchiveName = new StringBuilder("sync_").append(System.currentTimeMillis()).append(".zip").toString();
					File syncFileArchive = new File(mapBgDir, syncFileArchiveName);
					ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(syncFileArchive));
					byte[] readBuffer = new byte[2156];
					int bytesIn = 0;
									
					for(String localFile : localFiles)
					{
						if(inSyncFiles != null && inSyncFiles.contains(localFile))
							continue;
							
						File localBgFile = new File(mapBgDir, localFile);
						FileInputStream fis = new FileInputStream(localBgFile);
						// Entries carry only the bare file name, matching the flat layout that
						// syncClientTopologyBgs extracts into MapsBg.
						ZipEntry anEntry = new ZipEntry(localBgFile.getName());
						zos.putNextEntry(anEntry);
										
						while((bytesIn = fis.read(readBuffer)) != -1)
							zos.write(readBuffer, 0, bytesIn);

									
						zos.flush();
						fis.close();
					}
					
					zos.flush();
					zos.close();
					
					if(syncFileArchive.exists()) 
					{
						boolean uploadTest = uploadSyncTopologyBgsArchive(syncFileArchive, syncFileArchiveName);
						test = uploadTest;
					
						syncFileArchive.delete();
						
						if(uploadTest)
							ClientCommands.getClientCommands().getDeviceListExchange().importTopologyBackgrounds(syncFileArchiveName);
					}
				}
			}
			// Logs green when no upload was needed or it succeeded, red when the upload failed.
			logMessage((test) ? "Topology backgrounds synchronized..." : "Topology backgrounds not synchronized...", true, (test) ? 1 : 2);
		}
		catch (Exception e) 
		{
			NmpLogManager.getLogManager().debugLog(e);
			logMessage(new StringBuilder("Topology backgrounds not synchronized...").append(e.getMessage()).toString(), true, 2);
		}
	}
	
	/**
	 * Uploads the archive to the server's FTPS root under syncFileArchiveName with the same
	 * three-attempt connect loop as the download; returns the storeFile result, or false on
	 * construction, connection or transfer failure.
	 */
	private boolean uploadSyncTopologyBgsArchive(File syncFileArchive, String syncFileArchiveName)
	{
		FtpsOperations ftp = null;
		try 
		{
			ftp = new FtpsOperations(true);
		} 
		catch (Exception e) 
		{
			NmpLogManager.getLogManager().debugLog(e);
		}
		
		boolean connectionTest = false;
		int tryCount = 0;
		if(ftp != null)
		{
			do
			{
				connectionTest = ftp.connectAndLogin(ClientCommands.getClientCommands().getNmps_ip_address(), ServerConfigurations.ftpPort, ServerConfigurations.ftpUser, ServerConfigurations.ftpPass);
				try
				{Thread.sleep(500);}catch(InterruptedException e){}
				tryCount++;
			} while (!connectionTest && tryCount <= 2);
		}
		
		if(connectionTest)
		{
			logMessage(new StringBuilder(applicationLogic.bundle.getString("nmpClient.connectionMessage_1")).append(" (FTPS)").toString(), false, 1);
			
			try
			{
				ftp.setPassiveMode(true);
				ftp.binary();
				
				FileInputStream fis = new FileInputStream(syncFileArchive);
				boolean uploadTest = ftp.storeFile(syncFileArchiveName, fis);
				fis.close();
				ftp.logout();
				ftp.disconnect();
				return uploadTest;
			}
			catch (Exception ftpException)
			{
				NmpLogManager.getLogManager().debugLog(ftpException);
				logMessage(ftpException.getMessage(), true, 2);
				return false;
			}
		}
		else
		{
			logMessage(applicationLogic.bundle.getString("nmpClient.connectionError_3"), true, 2);
			return false;
		}
	}
	
	/**
	 * Asks the server to lock its device list for the current user and compares IDs. A Long result
	 * means locked: it yields 0 when it equals the local device list ID and 1 when it differs or
	 * is -1. A String result means the lock was refused; its text is appended to the logged
	 * message and, with displayMessageBox, shown in a box over parenShell. Null, other types,
	 * exceptions or no connection return -1.
	 */
	private int lockServerDeviceList(boolean displayMessageBox, Shell parenShell) //return -1: false , 0: true and same device list ID, 1: true and different device list ID
	{
		if(ClientCommands.getClientCommands().connectionStatus)
		{
			try
			{
				Object result = ClientCommands.getClientCommands().getDeviceListExchange().lockDeviceList(ClientLoginManager.getInstance().getUser());
				if(result != null)
				{
					if(result instanceof Long)
					{
						logMessage(applicationLogic.bundle.getString("nmpClient.serverListLocked"), false, 1);
						
						logMessage("Checking server device list ID", false, 0);
						int compareDeviceListCode = -1;
						long currentServerId = ((Long)result).longValue();
						if(currentServerId != -1)
						{
							if(DevicesList.getDevicesListInstance().getDeviceListId() == currentServerId)
								compareDeviceListCode = 0;
							else
								compareDeviceListCode = 1;
						}
						else
						{
							compareDeviceListCode = 1;
						}
						
						return compareDeviceListCode;
					}
					else if(result instanceof String)
					{
						logMessage(new StringBuilder(applicationLogic.bundle.getString("info.txt1152")).append(" ").append((String)result).toString(), false, 2);
						
						if(displayMessageBox)
							MsgBox.displayBox(parenShell, SWT.ICON_WARNING, applicationLogic.bundle.getString("info.txt1150"), new StringBuilder(applicationLogic.bundle.getString("info.txt1152")).append(" ").append((String)result).toString());
						
						return -1;
					}
					else
					{
						logMessage("Server device list could not be locked....", false, 2);
						return -1;
					}
				}
				else
				{
					logMessage("Server device list could not be locked....", false, 2);
					return -1;
				}
			}
			catch(Exception e)
			{
				logMessage(e.getMessage(), false, 2);
				return -1;
			}
		}
		else
		{
			return -1;
		}
	}
	
	/**
	 * Ends a server-direction run: unlocks the server list when connected, ignoring errors, fills
	 * the progress bar when the window is open and resumes GUI actions. lockLocalDeviceList also
	 * calls it without a window, where the shell check skips the progress step.
	 */
	private void endServerDeviceListSyncProcess()
	{
		if(ClientCommands.getClientCommands().connectionStatus)
		{
			try{ClientCommands.getClientCommands().getDeviceListExchange().unlockDeviceList(ClientLoginManager.getInstance().getUser());}catch(Exception e){}
		}

		if(shell != null && !shell.isDisposed())
		{
			shell.getDisplay().syncExec(new Runnable()
			{
				@Override
				public void run()
				{
					progressBar.setSelection(progressBar.getMaximum());
				}
			});
		}
		
		GuiActions.getGuiActionsInstance().suspend(false);
	}
	
	
	/**
	 * Takes the server lock and, on code 0 or 1, removes the local lock, refreshes the topology
	 * toolbar and starts the reminder timer if the list is now unlocked. The new thread only calls
	 * syncExec, so all of this, server call included, runs on the UI thread under a busy cursor,
	 * and logMessage's own syncExec runs directly because it is already on that thread.
	 */
	public void unlockLocalDeviceList(final Shell parensShell)
	{
		Thread thread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				parensShell.getDisplay().syncExec(new Runnable() //set busy cursor
				{
					@Override
					public void run()
					{
						Cursor busyCursor = parensShell.getDisplay().getSystemCursor(SWT.CURSOR_WAIT); 
						parensShell.setCursor(busyCursor);
						
						int test = lockServerDeviceList(true, parensShell.getShell()); //lock server device list and compare the device list ID
						if(test >= 0)
						{
							DevicesList.getDevicesListInstance().unlockDeviceList(); //remove local lock from local device list
							
							GuiApplicationMain.getGuiApplicationMainInstance().updateTopologyManagerToolBarButtons(); //refresh the toolbar buttons
							
							if(!DevicesList.getDevicesListInstance().isDeviceListLocked())
								DevicesGuiTree.getDevicesTreeInstance().startReminderTimer(); //Set the reminder to remind the user to unlock the device list
						}
						
						parensShell.setCursor(null);
					}
				});
			}
		});
		
		thread.start();
	}
	
	/**
	 * Same lock-then-unlock sequence as unlockLocalDeviceList, without the toolbar refresh or
	 * reminder timer.
	 */
	public void unlockLocalUserList(final Shell parensShell)
	{
		Thread thread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				parensShell.getDisplay().syncExec(new Runnable() //set busy cursor
				{
					@Override
					public void run()
					{
						Cursor busyCursor = parensShell.getDisplay().getSystemCursor(SWT.CURSOR_WAIT); 
						parensShell.setCursor(busyCursor);
						
						int test = lockServerDeviceList(true, parensShell.getShell()); //lock server device list and compare the device list ID
						if(test >= 0)
						{
							DevicesList.getDevicesListInstance().unlockDeviceList(); //remove local lock from local device list
						}
						
						parensShell.setCursor(null);
					}
				});
			}
		});
		
		thread.start();
	}
	
	/**
	 * Releases the server lock on a background thread by reusing endServerDeviceListSyncProcess,
	 * which also resumes GUI actions.
	 */
	public void lockLocalDeviceList()
	{
		Thread thread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				endServerDeviceListSyncProcess(); //release the server device list lock
			}
		});
		
		thread.start();
	}
	
	

	/**
	 * Checks the local device list ID against the one the server returns from setActive for the
	 * current user, without taking a lock. Returns 0 when equal, 1 when they differ or the server
	 * reports -1, and -1 when not connected or the call throws.
	 */
	private int compareServerDeviceListId() //return -1: false , 0: true and same device list ID, 1: true and different device list ID
	{
		if(ClientCommands.getClientCommands().connectionStatus)
		{
			try
			{
				long currentServerId = ClientCommands.getClientCommands().getNmpClientLoginManager().setActive(ClientLoginManager.getInstance().getUser());
				if(currentServerId == -1)
					return 1;
				else
				{
					if(DevicesList.getDevicesListInstance().getDeviceListId() != currentServerId)
						return 1;
					else
						return 0;
				}
			}
			catch(Exception e)
			{
				return -1;
			}
		}
		else
		{
			return -1;
		}
	}
	
	/**
	 * Asks the server to reload its device list for the current user name; on a result other than
	 * -1 stores it as the local device list ID and returns true.
	 */
	private boolean initServerDeviceListSyncProcess()
	{
		if(ClientCommands.getClientCommands().connectionStatus)
		{
			try
			{
				long result = ClientCommands.getClientCommands().getDeviceListExchange().reloadServerDeviceList(EventManager.getCurrentUserName());
				if(result != -1)
				{
					DevicesList.getDevicesListInstance().setDeviceListId(result);
					logMessage(applicationLogic.bundle.getString("nmpClient.serverListReloaded"), false, 1);
					return true;
				}
				else
				{
					logMessage(applicationLogic.bundle.getString("nmpClient.serverListNotReloaded"), false, 2);
					return false;
				}
			}
			catch(Exception e)
			{
				return false;
			}
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Boolean form of lockServerDeviceList: true when the server answers with a Long, without
	 * comparing IDs; the String, null and failure cases log and return false the same way.
	 */
	private boolean lockServerDeviceList_old(boolean displayMessageBox, Shell parenShell)
	{
		if(ClientCommands.getClientCommands().connectionStatus)
		{
			try
			{
				Object result = ClientCommands.getClientCommands().getDeviceListExchange().lockDeviceList(ClientLoginManager.getInstance().getUser());
				if(result != null)
				{
					if(result instanceof Long)
					{
						logMessage(applicationLogic.bundle.getString("nmpClient.serverListLocked"), false, 1);
						return true;
					}
					else if(result instanceof String)
					{
						logMessage(new StringBuilder(applicationLogic.bundle.getString("info.txt1152")).append(" ").append((String)result).toString(), false, 2);
						
						if(displayMessageBox)
							MsgBox.displayBox(parenShell, SWT.ICON_WARNING, applicationLogic.bundle.getString("info.txt1150"), new StringBuilder(applicationLogic.bundle.getString("info.txt1152")).append(" ").append((String)result).toString());
						
						return false;
					}
					else
					{
						logMessage("Server device list could not be locked....", false, 2);
						return false;
					}
				}
				else
				{
					logMessage("Server device list could not be locked....", false, 2);
					return false;
				}
			}
			catch(Exception e)
			{
				logMessage(e.getMessage(), false, 2);
				return false;
			}
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * File-based server push: optionally locks, compares IDs, uploads the exported list file over
	 * FTPS, then asks the server to reload it. Codes 1 and -1 warn and release the lock, and code
	 * 1 then runs syncClient_old to pull the server list.
	 */
	private void syncServer_old(boolean lockServerList)
	{
		logMessage(applicationLogic.bundle.getString("nmpClient.serverSync"), true, 0);
		
		boolean test = (lockServerList) ? lockServerDeviceList_old(false, null) : true;
		if(test)
		{
			logMessage("Checking server device list ID", false, 0);
			int code = compareServerDeviceListId();
			if(code == 0)
			{
				logMessage("Server device list ID ok", false, 1);
				
				test = uploadDeviceList();
				if(test)
				{
					test = initServerDeviceListSyncProcess();
					if(test)
					{
						logMessage(applicationLogic.bundle.getString("nmpClient.serverSyncMsg_1"), true, 1);
					}
					else
					{
						logMessage(applicationLogic.bundle.getString("nmpClient.serverSyncMsg_2"), true, 2);
					}
				}
				else
				{
					logMessage(applicationLogic.bundle.getString("nmpClient.serverSyncMsg_2"), true, 2);
				}
				
				endServerDeviceListSyncProcess();
			}
			else if(code == 1)
			{
				GuiDisplay.getDisplayInstance().syncExec(new Runnable()
				{
					@Override
					public void run()
					{
						if(shell != null && !shell.isDisposed())
						{
							MessageBox messageBox = new MessageBox(shell , SWT.ICON_WARNING);
							messageBox.setText(shell.getText());
							messageBox.setMessage(applicationLogic.bundle.getString("nmpClient.devListSyncMsg_10"));
							messageBox.open();
						}
					}
				});
				
				endServerDeviceListSyncProcess();
				
				this.syncClient = true;
				syncClient_old();
			}
			else if(code == -1)
			{
				GuiDisplay.getDisplayInstance().syncExec(new Runnable()
				{
					@Override
					public void run()
					{
						if(shell != null && !shell.isDisposed())
						{
							MessageBox messageBox = new MessageBox(shell , SWT.ICON_WARNING);
							messageBox.setText(shell.getText());
							messageBox.setMessage(applicationLogic.bundle.getString("nmpClient.devListSyncMsg_4"));
							messageBox.open();
						}
					}
				});
				
				endServerDeviceListSyncProcess();
			}
		}
		else
		{
			logMessage(applicationLogic.bundle.getString("nmpClient.serverSyncMsg_2"), true, 2);
			endServerDeviceListSyncProcess();
		}
	}
	
	/**
	 * Exports the local list to <appData>/exportedDeviceList.nmpdl and uploads it as
	 * clientDeviceList.nmpdl. Once the export file exists it is deleted on every path; returns
	 * true only when the data stream opened and uploadFile succeeded.
	 */
	private boolean uploadDeviceList()
	{
		String deviceListPath = new StringBuilder(ApplicationLogic.getApplicationLogicInstance().getAppDataPath()).append("/exportedDeviceList.nmpdl").toString();
		DevicesList.getDevicesListInstance().exportDevicesList(deviceListPath);
		
		File deviceListFile = new File(deviceListPath);
		if(deviceListFile.exists())
		{
			FtpsOperations ftp = null;
			try 
			{
				ftp = new FtpsOperations(true);
			} 
			catch (Exception e) { }
			
			boolean connectionTest = false;
			int tryCount = 0;
			if(ftp != null)
			{
				do
				{
					connectionTest = ftp.connectAndLogin(ClientCommands.getClientCommands().getNmps_ip_address(), ServerConfigurations.ftpPort, ServerConfigurations.ftpUser, ServerConfigurations.ftpPass);
					try
					{Thread.sleep(500);}catch(InterruptedException e){}
					tryCount++;
				} while (!connectionTest && tryCount <= 2);
			}
			
			if(connectionTest)
			{
				logMessage(new StringBuilder(applicationLogic.bundle.getString("nmpClient.connectionMessage_1")).append(" (FTPS)").toString(), false, 1);
				
				try
				{
					ftp.setPassiveMode(true);
					ftp.binary();
			
					logMessage(applicationLogic.bundle.getString("nmpClient.devListSyncMsg_11"), false, 0);
					OutputStream out = ftp.storeFileStream("clientDeviceList.nmpdl");
			
					boolean uploadTest = false;
					// storeFileStream opens the data transfer; a non-1xx reply means the server
					// did not start accepting data, so nothing is written.
					if(!FTPReply.isPositivePreliminary(ftp.getReplyCode()))
					{
						logMessage(applicationLogic.bundle.getString("nmpClient.devListSyncMsg_12"), true, 2);
						uploadTest = false;
					}
					else
					{
						boolean loadTest = ftp.uploadFile(deviceListFile.getAbsolutePath(), out, copyStreamListener);
						if(!loadTest)
						{
							logMessage(applicationLogic.bundle.getString("nmpClient.devListSyncMsg_12"), true, 2);
							uploadTest = false;
						}
						else
						{
							uploadTest = true;
						}
					}
					
					ftp.logout();
					ftp.disconnect();
					deviceListFile.delete();
					return uploadTest;
				}
				catch (Exception ftpException)
				{
					NmpLogManager.getLogManager().debugLog(ftpException);
					logMessage(ftpException.getMessage(), true, 2);
					deviceListFile.delete();
					return false;
				}
			}
			else
			{
				logMessage(applicationLogic.bundle.getString("nmpClient.connectionError_3"), true, 2);
				deviceListFile.delete();
				return false;
			}
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Shows a modal notice that closes itself after about 20 seconds or on the Close button,
	 * blocking the caller through its own event loop until then.
	 */
	private void displayAutoClosingMessageBox()
	{
		final Shell messageBoxShell = new Shell(shell, SWT.APPLICATION_MODAL | SWT.TITLE | SWT.TOOL);
		messageBoxShell.setImage(shell.getImage());
		
		messageBoxShell.setText(shell.getText());
		messageBoxShell.setLayout(new GridLayout(2, false));
		
		Label label = new Label(messageBoxShell, SWT.NONE);
		label.setImage(messageBoxShell.getDisplay().getSystemImage(SWT.ICON_INFORMATION));
		
		label = new Label(messageBoxShell, SWT.NONE);
		label.setText(applicationLogic.bundle.getString("nmpClient.devListSyncMsg_1"));
		
		final ProgressBar messageProgressBar = new ProgressBar(messageBoxShell, (SWT.SMOOTH | SWT.BORDER));
		messageProgressBar.setMinimum(0);
		// The bar counts down from 20, one step per second; the first tick runs at once, so it
		// reaches 0 about 19 s after opening and the next tick, about 20 s in, closes the notice.
		messageProgressBar.setMaximum(20);
		messageProgressBar.setSelection(20);
		messageProgressBar.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 2, 1));
		
		Button btClose = new Button(messageBoxShell, SWT.PUSH);
		btClose.setText(applicationLogic.bundle.getString("global.buttonClose"));
		btClose.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, false, false, 2, 1));
		btClose.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				messageBoxShell.close();
			}
		});
		
		messageBoxShell.pack();
		messageBoxShell.open();
		
		final Timer timer = new Timer();
        // The TimerTask runs on the Timer's thread, so every widget access goes through syncExec.
        timer.scheduleAtFixedRate(new TimerTask()
        {
            @Override
            public void run()
            {
            	messageBoxShell.getDisplay().syncExec(new Runnable()
    			{
    				@Override
    				public void run()
    				{
    					if(messageProgressBar != null && !messageProgressBar.isDisposed())
    					{
    						if(messageProgressBar.getSelection() != 0)
    						{
    							messageProgressBar.setSelection(messageProgressBar.getSelection() - 1);
    						}
    						else
    						{
    							try
    							{
    								if(timer != null)
    								{
    									timer.cancel();
    									messageBoxShell.close();
    								}
    							}
    							catch (Exception e) { }
    						}
    					}
    					else
    					{
    						// A disposed bar means the notice was already closed by the user, so
    						// only the timer needs stopping.
    						try
							{
    							if(timer != null)
    								timer.cancel();
							}
							catch (Exception e) { }
    					}
    					
    				}
    			});
            }
            
        }, 0, 1000);
        
        // Closing early through the button also stops the timer so no later tick runs against
        // disposed widgets.
        messageBoxShell.addDisposeListener(new DisposeListener()
		{
			@Override
			public void widgetDisposed(DisposeEvent e)
		    {
				if(timer != null)
					timer.cancel();
		    }
		});
		
		// Nested event loop: keeps openDeviceListSyncInterface from starting the worker until the
		// notice is gone.
		while(!messageBoxShell.isDisposed())
		{
			if (!messageBoxShell.getDisplay().readAndDispatch())
				messageBoxShell.getDisplay().sleep();
		}
	}
	
	
	//********************** OLD META **********************
	private String remoteDeviceListFile = null;
	/**
	 * File name under appData used by downloadDeviceList as its target and by syncClient_old as
	 * the import source.
	 */
	private final String localLoadedDeviceListFile = "serverList.nmpdl";
	/**
	 * Used as the request count in startClientDeviceListSyncProcess (two calls) and as the loop
	 * bound in downloadDeviceList (three attempts).
	 */
	private final int ftpConnectionsRetriesCount = 2;
	
	/**
	 * File-based client pull: asks for the remote file name, downloads it to serverList.nmpdl,
	 * imports it first with the final flag true and, only if that succeeds, clears the local list
	 * and imports again with false. endClientDeviceListSyncProcess runs on every outcome,
	 * reporting the file as loaded and closing the window.
	 */
	private void syncClient_old()
	{
		logMessage(applicationLogic.bundle.getString("nmpClient.devListSyncMsg_2"), true, 0);
		boolean test = startClientDeviceListSyncProcess();
		if(test)
		{
			test = downloadDeviceList();
			if(test)
			{
				test = DevicesList.getDevicesListInstance().importDevicesList(ApplicationLogic.getApplicationLogicInstance().getAppDataPath(), this.localLoadedDeviceListFile, null, true);
				if(test)
				{
					DevicesList.getDevicesListInstance().clearDevicesList(false, true);
					test = DevicesList.getDevicesListInstance().importDevicesList(ApplicationLogic.getApplicationLogicInstance().getAppDataPath(), this.localLoadedDeviceListFile, null, false);
					
					if(shell != null && !shell.isDisposed())
					{
						shell.getDisplay().syncExec(new Runnable()
						{
							@Override
							public void run()
							{
								GuiApplicationMain.getGuiApplicationMainInstance().fillChannelsTable(true);
							}
						});
					}
					
					if(test)
						logMessage(applicationLogic.bundle.getString("nmpClient.devListSyncMsg_3"), true, 1);
					else
						logMessage(applicationLogic.bundle.getString("nmpClient.devListSyncMsg_4"), true, 2);
				}
				else
				{
					logMessage(new StringBuilder(applicationLogic.bundle.getString("nmpClient.devListSyncMsg_4")).append(" ").append(applicationLogic.bundle.getString("nmpClient.devListSyncMsg_5")).toString(), true, 2);
				}
			}
			else
			{
				logMessage(applicationLogic.bundle.getString("nmpClient.devListSyncMsg_4"), true, 2);
			}
		}
		else
		{
			logMessage(applicationLogic.bundle.getString("nmpClient.devListSyncMsg_4"), true, 2);
		}
		endClientDeviceListSyncProcess();
	}
	
	/**
	 * Asks the server for the name of its device list file up to two times, stopping at the first
	 * non-null answer, which is kept in remoteDeviceListFile for the download and the loaded
	 * notice. Returns false when not connected, both answers are null or the call throws.
	 */
	private boolean startClientDeviceListSyncProcess()
	{
		if(ClientCommands.getClientCommands().connectionStatus)
		{
			try
			{
				for(int i = 0; i < this.ftpConnectionsRetriesCount; i++)
				{
					this.remoteDeviceListFile = ClientCommands.getClientCommands().getDeviceListExchange().getDeviceList();
					if(this.remoteDeviceListFile != null)
						break;
				}
				
				if(this.remoteDeviceListFile != null)
					return true;
				else
					return false;
			}
			catch(Exception e)
			{
				return false;
			}
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Tells the server the file in remoteDeviceListFile was loaded, which stays null unless
	 * startClientDeviceListSyncProcess has set it, then closes the window on the UI thread. shell
	 * must already be built; procedureNotFinished is cleared first so the close listener does not
	 * ask for confirmation.
	 */
	private void endClientDeviceListSyncProcess()
	{
		if(ClientCommands.getClientCommands().connectionStatus)
		{
			try{ClientCommands.getClientCommands().getDeviceListExchange().deviceListLoaded(this.remoteDeviceListFile);}catch(Exception e){}
		}
		
		shell.getDisplay().syncExec(new Runnable()
		{
			@Override
			public void run()
			{
				procedureNotFinished = false;
				shell.close();
			}
		});
	}
	
	/**
	 * Downloads remoteDeviceListFile into <appData>/serverList.nmpdl. The remote listing is
	 * scanned for a regular file of that name to get its size; a size of 0, whether the file is
	 * missing or empty, aborts with devListSyncMsg_9. The size is passed to downloadFile with
	 * copyStreamListener for progress.
	 */
	private boolean downloadDeviceList()
	{
		FtpsOperations ftp = null;
		try 
		{
			ftp = new FtpsOperations(true);
		} 
		catch (Exception e) { }
		
		boolean connectionTest = false;
		int tryCount = 0;
		if(ftp != null)
		{
			do
			{
				connectionTest = ftp.connectAndLogin(ClientCommands.getClientCommands().getNmps_ip_address(), ServerConfigurations.ftpPort, ServerConfigurations.ftpUser, ServerConfigurations.ftpPass);
				try
				{Thread.sleep(500);}catch(InterruptedException e){}
				tryCount++;
			} while (!connectionTest && tryCount <= this.ftpConnectionsRetriesCount);
		}
		
		if(connectionTest)
		{
			logMessage(applicationLogic.bundle.getString("nmpClient.connectionMessage_1"), false, 1);
			
			try
			{
				ftp.setPassiveMode(true);
				ftp.binary();
		
				long remoteFileLength = 0;
				FTPFile ftpFiles[] = ftp.listFiles();
				for(FTPFile ftpFile : ftpFiles)
				{
					if(ftpFile.getType() == FTPFile.FILE_TYPE && ftpFile.getName().equals(this.remoteDeviceListFile))
					{
						remoteFileLength = ftpFile.getSize();
						break;
					}
				}
				
				boolean downloadTest = false;
				if(remoteFileLength != 0)
				{
					logMessage(applicationLogic.bundle.getString("nmpClient.devListSyncMsg_6"), false, 0);
					InputStream in = ftp.retrieveFileStream(this.remoteDeviceListFile);
					// A non-1xx reply means the server did not open the data stream, so no bytes
					// are read.
					if(!FTPReply.isPositivePreliminary(ftp.getReplyCode()))
					{
						logMessage(applicationLogic.bundle.getString("nmpClient.devListSyncMsg_7"), true, 2);
						downloadTest = false;
					}
					else
					{
						boolean loadTest = ftp.downloadFile(new StringBuilder(ApplicationLogic.getApplicationLogicInstance().getAppDataPath()).append("/").append(localLoadedDeviceListFile).toString(), in, remoteFileLength, copyStreamListener);
						if(!loadTest)
						{
							logMessage(applicationLogic.bundle.getString("nmpClient.devListSyncMsg_7"), true, 2);
							downloadTest = false;
						}
						else
						{
							logMessage(applicationLogic.bundle.getString("nmpClient.devListSyncMsg_8"), true, 1);
							downloadTest = true;
						}
					}
				}
				else
				{
					logMessage(applicationLogic.bundle.getString("nmpClient.devListSyncMsg_9"), true, 2);
					downloadTest = false;
				}
				
				ftp.logout();
				ftp.disconnect();
				return downloadTest;
			}
			catch (Exception ftpException)
			{
				NmpLogManager.getLogManager().debugLog(ftpException);
				logMessage(ftpException.getMessage(), true, 2);
				return false;
			}
		}
		else
		{
			logMessage(applicationLogic.bundle.getString("nmpClient.connectionError_3"), true, 2);
			return false;
		}
	}
}
