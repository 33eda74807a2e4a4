/*
 * Shows a modal SWT dialog where the user picks a .zip archive, uploads it over FTPS to the server
 * address held by ClientCommands, and then asks the server to process that upload for the selected
 * node's id. The constructor builds the window and stays in its own event loop until the dialog is
 * disposed. Apply calls startUploadProcedure, which runs the upload on a worker thread while the
 * UI thread keeps dispatching events. The Apply handler then reads the shared uploadSucceeded and
 * serverFileName fields to decide whether to issue processWebpageFile. One CopyStreamAdapter
 * passes byte counts from the transfer to the progress bar on the UI thread.
 */
package com.selvevio.tools;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.client_server.client.ClientCommands;
import com.selvevio.client_server.client.ServerConfigurations;
import com.selvevio.gui.GuiDisplay;
import com.selvevio.gui.MsgBox;
import com.selvevio.log.NmpLogManager;
import com.selvevio.network.FtpsOperations;
import com.selvevio.smartOffice.model.smartOfficeModel.SmartOfficeNode;

import java.io.File;
import java.io.OutputStream;

import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.io.CopyStreamAdapter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import resources.Localization;

public class CustomWebpageUploader 
{
	private Shell shell=null;
	private ProgressBar fileUploadBar=null;
	private Button btApply=null,btClose=null,btFileSelect=null;
	
	/**
	 * Set together with serverFileName when a file is picked; the upload thread reads it, so a
	 * file must be chosen before Apply starts an upload.
	 */
	private File archiveFile = null;
	private Text statusLabel=null;
	/**
	 * Non-null only after a file was picked, which is why the Apply handler uses it as the sign
	 * that a selection exists.
	 */
	private String serverFileName = null;
	/**
	 * Created on the first upload and reused by every later upload from this dialog.
	 */
	private CopyStreamAdapter cpLis = null;
	/**
	 * Written by the upload thread and read by the Apply handler once startUploadProcedure has
	 * returned.
	 */
	private boolean uploadSucceeded = false;
	
	private SmartOfficeNode selectedNode = null;
	
	/**
	 * Does not return until the dialog is closed, because displayeEditorWindow runs the dialog's
	 * event loop.
	 */
	public CustomWebpageUploader(Shell parentShell,boolean editMode,SmartOfficeNode selectedNode)
	{
		this.selectedNode = selectedNode;
		//initialize the GUI
		displayeEditorWindow(parentShell);
	}
	
	private void displayeEditorWindow(Shell parentShell)
	{
		// APPLICATION_MODAL blocks input to the other windows of the application while the dialog
		// is open.
		shell=new Shell(parentShell,SWT.DIALOG_TRIM|SWT.APPLICATION_MODAL);
		shell.setText(Localization.CustomWebpageUploader_0);
		shell.setImage(parentShell.getImage());
		GridLayout shellLayout=new GridLayout();
		shellLayout.numColumns=1;
		shellLayout.marginHeight=5;
		shellLayout.marginWidth=5;
		shellLayout.makeColumnsEqualWidth=true;
		shell.setLayout(shellLayout);
		
		Composite composite=new Composite(shell,SWT.NONE);
		GridLayout contentLayout=new GridLayout();
		contentLayout.numColumns=2;
		contentLayout.makeColumnsEqualWidth=false;
		composite.setLayout(contentLayout);
		
		
		Label label=new Label(composite,SWT.NONE);
		label.setText(Localization.CustomWebpageUploader_1);
		
		btFileSelect=new Button(composite,SWT.PUSH);
		btFileSelect.setText(Localization.CustomWebpageUploader_2);
		btFileSelect.setLayoutData(new GridData( SWT.FILL,SWT.TOP, true, false));
		
		btFileSelect.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				//open a file browser and display to the user, the windows folders
				FileDialog fd=new FileDialog(shell,SWT.OPEN);
				String[] extensionFilter={"*.zip"}; //$NON-NLS-1$
				fd.setFilterExtensions(extensionFilter);
				fd.setText(Localization.CustomWebpageUploader_6);
				String path=fd.open();
				if(path!=null)
				{
					//get the selected file and update the GUI
					archiveFile = new File(path);
					statusLabel.setText(archiveFile.getName());
					// The current time in milliseconds is used as a prefix so that uploading the
					// same file again produces a different server name.
					serverFileName = System.currentTimeMillis()+"_"+archiveFile.getName(); //$NON-NLS-1$
				}
			}
		});
		
		label=new Label(composite,SWT.NONE);
		label.setText(Localization.CustomWebpageUploader_3);
		label.setLayoutData(new GridData( SWT.FILL,SWT.TOP, true, false));
		
		statusLabel = new Text(composite, SWT.BORDER|SWT.READ_ONLY);
		statusLabel.setText(Localization.CustomWebpageUploader_4);
		
		fileUploadBar=new ProgressBar(composite,SWT.SMOOTH|SWT.BORDER);
		fileUploadBar.setLayoutData(new GridData( SWT.FILL,GridData.CENTER, true, false,2,1));
		
		/***************** separator *************/
		new Label(shell,SWT.SEPARATOR|SWT.HORIZONTAL).setLayoutData(new GridData( SWT.FILL,GridData.CENTER, true, false,2,1));
		/***************** separator *************/
		
		composite=new Composite(shell,SWT.NONE);
		contentLayout=new GridLayout();
		contentLayout.numColumns=2;
		contentLayout.makeColumnsEqualWidth=false;
		composite.setLayout(contentLayout);
		composite.setLayoutData(new GridData( SWT.FILL,GridData.END, true, true));
		
		
		btApply=new Button(composite,SWT.PUSH);
		btApply.setText(Localization.CustomWebpageUploader_8);
		btApply.setLayoutData(new GridData( SWT.END,SWT.FILL, true, true));
		
		btApply.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// A null name means no file was picked yet, so the error box below is shown and
				// nothing is uploaded.
				if(serverFileName!=null)
				{
					startUploadProcedure();
					// The upload pumps window events, so the user can close the dialog during it;
					// the server command is sent only when the upload succeeded and the shell is
					// still alive.
					if(!uploadSucceeded || shell.isDisposed())
					{
						return;
					}
					//execute the command in the server
					if(ClientCommands.getClientCommands().getFtpActions().processWebpageFile(serverFileName,"",Integer.toString(selectedNode.getId()), true,false)) //$NON-NLS-1$
					{
						MsgBox.displayBox(shell, SWT.ICON_WORKING|SWT.OK, Localization.CustomWebpageUploader_11, Localization.CustomWebpageUploader_10);
					}
					else
					{
						MsgBox.displayBox(shell, SWT.ICON_ERROR|SWT.OK, Localization.CustomWebpageUploader_11, Localization.CustomWebpageUploader_16);
					}				
				}
				else
				{
					MsgBox.displayBox(shell, SWT.ICON_ERROR|SWT.OK, Localization.CustomWebpageUploader_11, Localization.CustomWebpageUploader_12);
				}
			}
		});

		btClose=new Button(composite,SWT.PUSH);
		btClose.setText(ApplicationLogic.getApplicationLogicInstance().bundle.getString("global.buttonClose")); //$NON-NLS-1$
		btClose.setLayoutData(new GridData( SWT.END,SWT.FILL, false, false));
		
		btClose.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				shell.close();
			}
		});
		
		shell.pack();
		shell.open();
		
		// Blocks the constructor, sleeping whenever no event is waiting, until the shell is
		// disposed by Close or the window frame.
		while(!shell.isDisposed())
		{
			if(!GuiDisplay.getDisplayInstance().readAndDispatch())
			{
				GuiDisplay.getDisplayInstance().sleep();
			}
		}
	}
	
	/*******************************************************************************************
	 * Action to be performed when starting an upload action when clicking the upload button
	 *******************************************************************************************/
	
	private void startUploadProcedure()
	{
		if(cpLis == null)
		{
			cpLis = new CopyStreamAdapter()
			{
				@Override
				public void bytesTransferred(long totalBytesTransferred,
						int bytesTransferred, long streamSize) 
				{
					
					if(fileUploadBar != null)
					{
						// bytesTransferred is called on the upload thread, and SWT widgets may be
						// touched only on the UI thread, so the update is run there with syncExec.
						GuiDisplay.getDisplayInstance().syncExec(new Runnable()
						{
							@Override
							public void run() 
							{
								// The maximum is set to the stream size on every callback so the
								// selection reads as a fraction; with streamSize 2000 and
								// totalBytesTransferred 500 the bar stands at a quarter.
								fileUploadBar.setMaximum((int)streamSize);
								fileUploadBar.setMinimum(0);
								fileUploadBar.setSelection((int) totalBytesTransferred);	
							}
						});	
					}
				}	
			};
		}
		
		Runnable longJob = new Runnable()
		{
			boolean done = false;

			public void run() 
			{
				// Buttons are disabled so that no second upload or close can start while this one
				// runs.
				btFileSelect.setEnabled(false);
				btApply.setEnabled(false);
				btClose.setEnabled(false);
				
				fileUploadBar.setSelection(0);	
				// Reset before the thread starts so that a true left by an earlier upload is not
				// read as success for this one.
				uploadSucceeded = false;
				
				//Upload in a background thread while the UI keeps dispatching events
				Thread thread = new Thread(new Runnable() 
				{
					public void run()
					{
						//Create the local file name from the given file
						if(shell.isDisposed())return;
						
						// A fresh name is made for each attempt, which replaces the one from file
						// selection and lets a retry after a failure use a new name.
						serverFileName = System.currentTimeMillis()+"_"+archiveFile.getName(); //$NON-NLS-1$
						boolean uploadTest = uploadWebpageArchiveFile(archiveFile, serverFileName);						
						uploadSucceeded = uploadTest;
						
						if(uploadTest)
						{
	            			// The status text is changed through syncExec because this code runs
	            			// on the worker thread.
	            			shell.getDisplay().syncExec( new Runnable() 
							{
								public void run()
								{
									statusLabel.setText(Localization.CustomWebpageUploader_15);
								}
	            			});
						}
						else
						{
							shell.getDisplay().syncExec( new Runnable() 
							{
								public void run()
								{
									statusLabel.setText(Localization.CustomWebpageUploader_16);
									
									MsgBox.displayBox(shell, SWT.ICON_ERROR|SWT.OK, Localization.CustomWebpageUploader_11, Localization.CustomWebpageUploader_16);
								}
							});
						}
						
						// done is set first and then the display is woken, so that the sleeping UI
						// loop below returns and sees the flag.
						done = true;	
						shell.getDisplay().wake();
					}
				});
				thread.start();
				//Wait until done
				while (!done&&!shell.isDisposed())
				{
					if(!shell.getDisplay().readAndDispatch())
					{
						shell.getDisplay().sleep();
					}
				}
				// If the dialog was closed during the upload, its widgets are disposed and the
				// buttons cannot be enabled again.
				if(shell.isDisposed())
				{
					return;
				}
				
				btFileSelect.setEnabled(true);
				btApply.setEnabled(true);
				btClose.setEnabled(true);
			}
		};
		// Runs longJob on the UI thread and shows a busy cursor until it returns.
		BusyIndicator.showWhile(shell.getDisplay(),longJob);
	}
	
	/*******************************************************************************************
	 * Upload webpage archive file to the FTP server
	 * @param archiveFile
	 * @param serverFileName
	 *******************************************************************************************/
	
	private boolean uploadWebpageArchiveFile(File archiveFile,String serverFileName)
	{
		// A file that no longer exists makes the upload fail at once, without connecting.
		if(archiveFile.exists())
		{
			FtpsOperations ftp = null;
			try
			{
				// If the client cannot be built, ftp stays null, connectionTest stays false and
				// the method returns false.
				ftp = new FtpsOperations(true);
			}
			catch (Exception e){ftp=null;}
			
			boolean connectionTest = false;
			int tryCount = 0;
			if(ftp!=null)
			{
				// Makes at most three attempts: tryCount becomes 1, 2 and then 3, and the loop
				// stops once it passes 2; each attempt is followed by a half-second wait, even a
				// successful one.
				do
				{
					connectionTest = ftp.connectAndLogin(ClientCommands.getClientCommands().getNmps_ip_address(),ServerConfigurations.ftpPort, ServerConfigurations.ftpUser, ServerConfigurations.ftpPass);
					//wait 0.5 seconds
					try 
					{
						Thread.sleep(500);
					} 
					catch (InterruptedException e) 
					{
					}
					tryCount++;
				}
				while(!connectionTest && tryCount<=2);	
			}
			
			if(connectionTest)
			{
				try
				{
					// Passive mode and binary type are set before the store begins so that the
					// archive bytes are sent unchanged.
					ftp.setPassiveMode(true);
					ftp.binary();
			
					OutputStream out = ftp.storeFileStream(serverFileName);
					
					boolean uploadTest = false;
					// Only a 1xx preliminary reply means the server opened the data channel for
					// the store; any other reply skips writing.
					if(!FTPReply.isPositivePreliminary(ftp.getReplyCode()))
		            {
		                uploadTest=false;
		            }
					else
					{
						//write the file
						uploadTest = ftp.uploadFile(archiveFile.getAbsolutePath(), out,cpLis);
					}
			
					//log out and disconnect from the server
					ftp.logout();
					ftp.disconnect();
					
					return uploadTest;
			
				}
				catch(Exception e)
				{
					// Any failure during the transfer is logged at debug level and reported to the
					// caller as false.
					NmpLogManager.getLogManager().debugLog(e);
					return false;
				}
			}
			else
			{
				//ERROR CONNECTING TO NMPS
				return false;
			}
		}
		else return false;
	}
}
