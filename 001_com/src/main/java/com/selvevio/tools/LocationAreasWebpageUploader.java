/*
 * Shows a modal SWT dialog where the user picks a .zip archive, uploads it to the server over FTPS
 * on a background thread, and then asks the server, through the client command layer, to process
 * it as the web page of the selected location, building, floor or room. The constructor builds the
 * window and runs its own event loop, so it returns only once the dialog is disposed. The
 * file-select button fills archiveFile and serverFileName. Apply needs both: it runs
 * startUploadProcedure, which blocks until the upload thread ends, and only then sends the
 * processing request. Upload progress reaches the bar through a shared CopyStreamAdapter that
 * moves each update onto the UI thread.
 */
package com.selvevio.tools;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.client_server.client.ClientCommands;
import com.selvevio.client_server.client.ServerConfigurations;
import com.selvevio.gui.GuiDisplay;
import com.selvevio.gui.MsgBox;
import com.selvevio.log.NmpLogManager;
import com.selvevio.network.FtpsOperations;
import com.selvevio.smartOffice.model.smartOfficeModel.BuildingNode;
import com.selvevio.smartOffice.model.smartOfficeModel.FloorNode;
import com.selvevio.smartOffice.model.smartOfficeModel.LocationNode;
import com.selvevio.smartOffice.model.smartOfficeModel.RoomNode;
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

public class LocationAreasWebpageUploader {
	private Shell shell = null;
	private ProgressBar fileUploadBar = null;
	private Button btApply = null;
	private Button btClose = null;
	private Button btFileSelect = null;
	private File archiveFile = null;
	private Text statusLabel = null; 

	/**
	 * Name the file gets on the server: current milliseconds, an underscore and the local file
	 * name, e.g. 123456_site.zip. Null means no file has been chosen, and Apply then shows an
	 * error.
	 */
	private String serverFileName = null;
	/**
	 * Progress listener, created on the first upload and reused for later ones in the same dialog.
	 */
	private CopyStreamAdapter cpLis = null;

	private SmartOfficeNode selectedNode;

	/**
	 * Created only when the selected node is a RoomNode, so it stays null for other node types and
	 * every read must check for null.
	 */
	Button btUploadForRoomType;
	
	/**
	 * editMode is not read. The call does not return until the dialog closes, because
	 * displayeEditorWindow runs the event loop itself.
	 */
	public LocationAreasWebpageUploader(Shell parentShell, boolean editMode, SmartOfficeNode selectedNode){
		this.selectedNode = selectedNode;
		displayeEditorWindow(parentShell);
	}

	private void displayeEditorWindow(Shell parentShell){

		shell = new Shell(parentShell, SWT.APPLICATION_MODAL | SWT.TITLE | SWT.CLOSE | SWT.BORDER);
		shell.setText(Localization.CustomWebpageUploader_0);
		shell.setImage(parentShell.getImage());
		GridLayout shellLayout = new GridLayout();
		shellLayout.numColumns = 1;
		shellLayout.marginHeight = 5;
		shellLayout.marginWidth = 5;
		shellLayout.makeColumnsEqualWidth = true;
		shell.setLayout(shellLayout);
		
		// Only rooms offer the choice to upload the page for their room type instead of for the
		// single room.
		if(selectedNode instanceof RoomNode){
			btUploadForRoomType = new Button(shell, SWT.CHECK);
			GridData gd= new GridData(GridData.BEGINNING, GridData.CENTER, false, false);
			
		btUploadForRoomType.setLayoutData(gd);

		btUploadForRoomType.setText("Upload for room type");
					
		}
		
		Composite composite = new Composite(shell , SWT.NONE);
		GridLayout contentLayout = new GridLayout();
		contentLayout.numColumns = 2;
		contentLayout.makeColumnsEqualWidth = false;
		composite.setLayout(contentLayout);

		Label label = new Label(composite, SWT.NONE);
		label.setText(Localization.CustomWebpageUploader_1);

		btFileSelect = new Button(composite, SWT.PUSH);
		btFileSelect.setText(Localization.CustomWebpageUploader_2);
		btFileSelect.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		btFileSelect.addSelectionListener( new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				FileDialog fd  = new FileDialog(shell, SWT.OPEN);
				String[] extensionFilter = {"*.zip"};
				fd.setFilterExtensions(extensionFilter);
				fd.setText(Localization.CustomWebpageUploader_6);

				String path = fd.open();
				if( path != null ){
					archiveFile = new File(path);
					statusLabel.setText(archiveFile.getName());
					// A provisional name that marks a file as chosen; the upload thread replaces
					// it with a fresh timestamp before sending.
					serverFileName = System.currentTimeMillis() + "_" + archiveFile.getName();
				}
			}
		});

		label = new Label(composite, SWT.NONE);
		label.setText(Localization.CustomWebpageUploader_3);
		label.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		statusLabel = new Text(composite, SWT.BORDER | SWT.READ_ONLY);
		statusLabel.setText(Localization.CustomWebpageUploader_4);
		fileUploadBar = new ProgressBar (composite, SWT.SMOOTH | SWT.BORDER);
		fileUploadBar.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 2, 1));
		
		Label separator = new Label(shell, SWT.SEPARATOR | SWT.HORIZONTAL);
		separator.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 2, 1));

		composite = new Composite(shell , SWT.NONE);
		contentLayout = new GridLayout();
		contentLayout.numColumns = 2;
		contentLayout.makeColumnsEqualWidth = false;
		composite.setLayout(contentLayout);
		composite.setLayoutData(new GridData(SWT.FILL, GridData.END, true, true));
		
		btApply = new Button(composite, SWT.PUSH);
		btApply.setText(Localization.CustomWebpageUploader_8);
		btApply.setLayoutData(new GridData(SWT.RIGHT, SWT.FILL, true, true));
		btApply.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				if (serverFileName != null) {
					// Blocks, while still dispatching events, until the upload thread finishes, so
					// serverFileName below is the name the archive was stored under.
					startUploadProcedure();
					// The title-bar close stays active during the upload, so the shell may already
					// be disposed here, and no widget may then be touched.
					if (shell.isDisposed())
						return;
					boolean uploadForRoomType = btUploadForRoomType!=null ? btUploadForRoomType.getSelection(): false;
					String prefix = "";
					if(selectedNode instanceof LocationNode){
						prefix = "Location_";
					}
					else if(selectedNode instanceof BuildingNode){
						prefix = "Building_";
					} 
					else if(selectedNode instanceof FloorNode){
						prefix = "Floor_";
					}
					else if(selectedNode instanceof RoomNode){
						prefix = "Room_";
					}
					
					String id = "";
					// The cast holds because the checkbox exists only for rooms. With room
					// properties the id becomes the room type label; otherwise the numeric node id
					// is used.
					if(uploadForRoomType){
						RoomNode roomNode = (RoomNode)selectedNode;
						id = roomNode.getRoomNodeProperties()!=null? roomNode.getRoomNodeProperties().getRoomType().getLabel() : Integer.toString(selectedNode.getId());
					}
					else{
						id = Integer.toString(selectedNode.getId());
					}
					// The server is asked to process the uploaded file under the prefix and id,
					// e.g. Room_ and 42.
					if(ClientCommands.getClientCommands().getFtpActions().processWebpageFile(serverFileName, prefix, id, false, uploadForRoomType)){
						MsgBox.displayBox(shell, SWT.ICON_WORKING | SWT.OK, Localization.CustomWebpageUploader_11, Localization.CustomWebpageUploader_10);
					}
					else {
						MsgBox.displayBox(shell, SWT.ICON_ERROR | SWT.OK, Localization.CustomWebpageUploader_11, Localization.CustomWebpageUploader_16);
					}
				} 
				else {
					// Reached when Apply is pressed before any file was chosen.
					MsgBox.displayBox(shell, SWT.ICON_ERROR | SWT.OK, Localization.CustomWebpageUploader_11, Localization.CustomWebpageUploader_12);
				}
			}
		});
		
		btClose = new Button(composite, SWT.PUSH);
		btClose.setText(ApplicationLogic.getApplicationLogicInstance().bundle.getString("global.buttonClose"));
		btClose.setLayoutData(new GridData(SWT.RIGHT, SWT.FILL, false, false));
		btClose.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				shell.close();
			}
		});

		shell.pack();
		shell.open();
		// Nested event loop that keeps the modal dialog responsive and holds the constructor until
		// the shell is disposed.
		while (!shell.isDisposed()) {
			if (!GuiDisplay.getDisplayInstance().readAndDispatch())
				GuiDisplay.getDisplayInstance().sleep();
		}
	}

	private void startUploadProcedure(){
		// The adapter reads fileUploadBar at each callback, so one instance can serve every upload
		// made from this dialog.
		if(cpLis == null){
			cpLis = new CopyStreamAdapter(){
				public void bytesTransferred(long totalBytesTransferred, int bytesTransferred, long streamSize) {
					if( fileUploadBar != null ){
						// bytesTransferred runs on the upload thread, so widget access goes
						// through syncExec, which also makes the transfer wait for each update.
						GuiDisplay.getDisplayInstance().syncExec( new Runnable(){
							public void run() {
								if(fileUploadBar.isDisposed())
									return;
								// The range is reset on every callback. For a 2000-byte stream
								// with 500 bytes sent, the bar shows 500 of 2000. Both values are
								// cast to int.
								fileUploadBar.setMaximum((int)streamSize);
								fileUploadBar.setMinimum(0);
								fileUploadBar.setSelection( (int) totalBytesTransferred );
							}
						});
					}
				}
			};
		}

		// Runs on the UI thread under a busy cursor. It disables the buttons so that no second
		// upload or close can start, then starts the worker and keeps events flowing so the
		// progress bar repaints.
		Runnable longJob = new Runnable() {
			// Set by the worker when it finishes; the loop below checks it after each wake.
			boolean done = false;
			public void run() {
				btFileSelect.setEnabled(false);
				btApply.setEnabled(false);
				btClose.setEnabled(false);
				fileUploadBar.setSelection(0);

				Thread thread = new Thread(new Runnable() {
					public void run() {
						if(shell.isDisposed())
							return;
						// A fresh timestamp for each upload, so repeated uploads of the same
						// archive get distinct server names.
						serverFileName = System.currentTimeMillis() + "_" + archiveFile.getName();
						boolean uploadTest = uploadWebpageArchiveFile(archiveFile, serverFileName);
						if(uploadTest){
							GuiDisplay.getDisplayInstance().syncExec(new Runnable() {
								public void run() {
									if(shell.isDisposed())
										return;
									statusLabel.setText(Localization.CustomWebpageUploader_15);
								}
							});
						}
						else {
							GuiDisplay.getDisplayInstance().syncExec(new Runnable() {
								public void run() {
									if(shell.isDisposed())
										return;
									statusLabel.setText(Localization.CustomWebpageUploader_16);
									MsgBox.displayBox(shell, SWT.ICON_ERROR | SWT.OK, Localization.CustomWebpageUploader_11, Localization.CustomWebpageUploader_16);
								}
							});
						}
						done = true;
						// wake pulls the UI thread out of sleep so that it sees done without
						// waiting for another event.
						GuiDisplay.getDisplayInstance().wake();
					}
				});
				thread.start();
				// keep dispatching UI events until the upload thread has finished
				while(!done && !shell.isDisposed()){
					if(!shell.getDisplay().readAndDispatch()){
						shell.getDisplay().sleep();
					}
				}
				// If the dialog was closed during the upload, its buttons are already disposed.
				if(shell.isDisposed())
					return;
				
				btFileSelect.setEnabled(true);
				btApply.setEnabled(true);
				btClose.setEnabled(true);
			}
		};
		// showWhile runs longJob synchronously on this thread and returns only when it does.
		BusyIndicator.showWhile(shell.getDisplay(), longJob);
	}
	
	/**
	 * Returns true only when the archive exists, a login succeeds, the server opens a data channel
	 * and uploadFile reports success; every other path returns false.
	 */
	private boolean uploadWebpageArchiveFile(File archiveFile, String serverFileName){
		if(archiveFile.exists()){
			FtpsOperations ftp = null;

			try {
				// If construction fails, ftp stays null, which skips the login loop and leads to
				// false.
				ftp = new FtpsOperations(true);
			} catch (Exception e) {}
				boolean connectionTest = false;
				int tryCount = 0;
				if(ftp != null){
					// Up to three login attempts, with a 500 ms pause after each, including a
					// successful one: tryCount goes 1, 2, 3, and the loop stops once it exceeds 2.
					do{
						connectionTest = ftp.connectAndLogin(ClientCommands.getClientCommands().getNmps_ip_address(), ServerConfigurations.ftpPort,
								ServerConfigurations.ftpUser, ServerConfigurations.ftpPass);
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
						}
						tryCount++;
					} while(!connectionTest && tryCount <= 2);
				}
				
				if (connectionTest) {
					try{
						ftp.setPassiveMode(true);
						ftp.binary();
						// storeFileStream opens the data connection, and the server must answer
						// with a 1xx preliminary reply before any data is written.
						OutputStream out = ftp.storeFileStream(serverFileName);
						boolean uploadTest = false;
						if (!FTPReply.isPositivePreliminary(ftp.getReplyCode())){
							uploadTest = false;
						}
						else {
						uploadTest = ftp.uploadFile(archiveFile.getAbsolutePath(), out, cpLis);
						}

						// Logout and disconnect run only on the normal path; if an exception is
						// thrown, it is logged and false is returned.
						ftp.logout();
						ftp.disconnect();
						return uploadTest;
					}
					catch (Exception ftpe){
						NmpLogManager.getLogManager().debugLog(ftpe);
						return false;
					}
				}
				else{
					return false;
				}
			}
		
		else{
			return false;
		}
	}
}
