/*
 * Checks a remote update host for a newer release, shows the result in an SWT dialog, and lets the
 * user download the installer archive and, on Windows outside server mode, unpack and launch it.
 * One lazily created instance holds the proxy, the local and remote version data and the dialog
 * widgets. updaterWindow builds the shell and calls checkForUpdatePanel, which runs
 * checkForUpdates on a background thread and then rebuilds the panel on the UI thread from the
 * result. The download runs on a second thread that writes the archive to disk, while a polling
 * thread moves the progress bar by the growing file size. The cancel/close button sets the stop
 * flag, stops these threads, deletes the cached release note and closes the shell, and the shell's
 * dispose listener resets the shared fields.
 */
package com.selvevio.tools;

import com.selvevio.ReleaseInfo;
import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.client_server.server.ServerSettings;
import com.selvevio.gui.MsgBox;
import com.selvevio.licenseManager.v2.Nmpv2LicenseManager;
import com.selvevio.log.NmpLogManager;

import java.awt.Desktop;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import brivano.NmpV2Shutdown;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class NmpUpdater{
	
	/**
	 * Created on the first call to getNmpUpdaterInstance, so the proxy and release data read by
	 * the constructor carry over from one dialog opening to the next.
	 */
	private static NmpUpdater nmpUpdater=null;  
	
	/**
	 * HTTP proxy built by setProxy from configuration; null means connections are opened directly,
	 * and every request below branches on it.
	 */
	private Proxy proxy=null;

	/**
	 * Joined with UPDATE_PATH and a file name to form every URL used here: the version file, the
	 * release note and the installer archive.
	 */
	private String UPDATE_HOST="http://updates.example/"; //MUST BE ALWAYS FINISHED WITH "/"
	
	private String UPDATE_PATH="FTP/"; //MUST BE ALWAYS FINISHED WITH "/"
	/**
	 * Remote text file whose first line is read as the numeric release timestamp and whose second
	 * line is read as the version string.
	 */
	private String RELEASE_FILE_NAME="APP";
	/**
	 * Used both as the remote file name and as the name of the local copy in the application data
	 * directory; the panel reads the local copy and the cancel/close handler deletes it.
	 */
	private String RELEASE_NOTE_FILE_NAME="APP_RN";
	/**
	 * Default value only; both constructor branches replace it with a name built from the OS and
	 * the CPU architecture.
	 */
	private String APP_NEW_INSTALLER_FILE_NAME="SELVEVIO_NMP_SBM_Installer_64bit.zip";
	
	/**
	 * Local release date as a yyyyMMdd number from ReleaseInfo; checkForUpdates unboxes it for the
	 * comparison and the dialog formats it for display.
	 */
	private Long APP_CURRENT_TIMESTAMP=null;
	private String APP_CURRENT_VERSION=null;
	
	/**
	 * Set only when checkForUpdates finds a newer release; while null, the panel skips both the
	 * license check and the remote date.
	 */
	private Long APP_REMOTE_TIMESTAMP=null;
	private String APP_REMOTE_VERSION=null;
	
	private ApplicationLogic al =null;
	
	//objects of the shell
	private Shell updaterShell=null;
	/**
	 * Holds the cancel/close button plus, depending on state, a Download or Install button; its
	 * column count switches between 1 and 2 as buttons are added and removed.
	 */
	private Composite buttonsPanel=null;
	private GridLayout buttonsPanelLayout=null;
	/**
	 * A single button reused across all states: its text changes from cancel to close, and its
	 * data keys askInstall, path and file record the downloaded installer.
	 */
	private Button btStopClose = null;
	private ProgressBar nmpDownloadBar=null;
	/**
	 * Streams of the running download, kept in fields so the dispose listener can drop them.
	 */
	private InputStream is=null;
	private FileOutputStream fos=null;
	
	/**
	 * Background threads kept in fields so the cancel/close handler can stop them.
	 */
	private Thread updaterThread=null;
	private Thread downloadThread=null;
	private Thread progressThread=null;
	
	/**
	 * Polled by the progress thread every 500 ms; set when the download ends or fails and when
	 * cancel/close is pressed, and reset by the dispose listener.
	 */
	private boolean stopProgerssThread=false;
	/**
	 * Konstruktor the class
	 */
	private NmpUpdater(){
		// Must be fetched before setProxy, which reads its server-mode flag and its configuration.
		this.al = ApplicationLogic.getApplicationLogicInstance();
		this.setProxy();
		String os=System.getProperty("os.name");
		// Any os.name containing inux selects a .tar.gz name and every other OS gets a .zip name;
		// for example, architecture value 64bit gives a name ending in _Linux_64bit.tar.gz on
		// Linux and in _64bit.zip elsewhere.
		if( os.indexOf("inux")!=-1){
			this.APP_NEW_INSTALLER_FILE_NAME="SELVEVIO_NMP_SBM_Installer_Linux"+new StringBuilder("_").append(ReleaseInfo.getReleaseInfo().getCpuArchVersion()).append(".tar.gz").toString();
		} else {
			this.APP_NEW_INSTALLER_FILE_NAME="SELVEVIO_NMP_SBM_Installer"+new StringBuilder("_").append(ReleaseInfo.getReleaseInfo().getCpuArchVersion()).append(".zip").toString();
		}
		this.APP_CURRENT_VERSION = ReleaseInfo.getReleaseInfo().getProductVersion();
		this.APP_CURRENT_TIMESTAMP = ReleaseInfo.getReleaseInfo().getReleaseDate();	
	}
	
	/**
	 * Get a instance of the class
	 */
	public static NmpUpdater getNmpUpdaterInstance(){
		// The first call constructs the instance, so proxy configuration and release info are read
		// at that moment.
		if(nmpUpdater==null){
			nmpUpdater = new NmpUpdater();
		}
		return nmpUpdater;
	}
	
	/**
	 * Initial function
	 */
	public void updaterWindow(final Shell parentShell){
		
		// syncExec blocks the caller until the runnable returns, and the runnable runs its own
		// event loop until the updater shell is disposed, so this method returns only after the
		// dialog closes.
		parentShell.getDisplay().syncExec(new Runnable() {
			
			@Override
			public void run() {
				Point parentLocation=parentShell.getLocation();
				
				// Converts the numeric yyyyMMdd release timestamp into yyyy-MM-dd text for the
				// version label.
				final DateFormat df = new SimpleDateFormat("yyyyMMdd");
				final SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
				
				//updater dialog SHELL		
				updaterShell = new Shell(parentShell,SWT.SHELL_TRIM);	
				updaterShell.setImage(parentShell.getImage());
				updaterShell.setText(al.bundle.getString("info.txt1075"));
				// Places the dialog 50 pixels right of and 50 pixels below the parent's top-left
				// corner.
				updaterShell.setLocation(parentLocation.x+50, parentLocation.y+50);
				
				// Re-lays out and repacks after every resize or move, so the shell returns to its
				// preferred size; this is skipped while the shell is minimized.
				updaterShell.addControlListener(new ControlListener() {
					
					@Override
					public void controlResized(ControlEvent arg0) {
						if(!updaterShell.getMinimized()){
							updaterShell.layout();
							updaterShell.pack();
						}
					}
					
					@Override
					public void controlMoved(ControlEvent arg0) {
						if(!updaterShell.getMinimized()){
							updaterShell.layout();
							updaterShell.pack();
						}
					}
				});
				
				//Close listener for close the shell
				updaterShell.addDisposeListener(new DisposeListener() {

					// Resets the per-dialog state so the same instance can open a fresh dialog
					// later; the threads are only dereferenced here, not stopped.
					@Override
					public void widgetDisposed(DisposeEvent arg0) {
						//clear allocated objects
						nmpDownloadBar=null;
						is=null;
						fos=null;
						updaterThread=null;
						downloadThread=null;
						progressThread=null;
						stopProgerssThread=false;
					}
				});
				
				//shell layout
				GridLayout gl=new GridLayout();
				gl.makeColumnsEqualWidth=true;
	
				
				String localReleaseDate=null;
				
				// A timestamp that does not parse as yyyyMMdd leaves localReleaseDate null, and
				// the label then shows the version alone.
				try{
					if(APP_CURRENT_TIMESTAMP!=null){
						Date date = df.parse(APP_CURRENT_TIMESTAMP+"");
						localReleaseDate=sdf.format(date);
					}
				}catch(ParseException e) {}
				
				GridData gd=new GridData();
				Label l=new Label(updaterShell,SWT.NONE);
				l.setText(al.bundle.getString("info.txt1077")+": "+APP_CURRENT_VERSION+(localReleaseDate!=null? " ("+localReleaseDate+")" : ""));
				l.setLayoutData(gd);
				
				gd=new GridData();
				gd.grabExcessHorizontalSpace=true;
				gd.horizontalAlignment=SWT.FILL;
		new Label(updaterShell,SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(gd);
				
				gd=new GridData();
				gd.grabExcessHorizontalSpace=true;
				gd.grabExcessVerticalSpace=true;
				gd.horizontalAlignment=SWT.FILL;
				gd.verticalAlignment=SWT.FILL;
				
				// Adds the result panel; gd lets it take all extra space in both directions.
				checkForUpdatePanel(updaterShell,gd);
				
				gd=new GridData();
				gd.grabExcessHorizontalSpace=true;
				gd.horizontalAlignment=SWT.FILL;
		new Label(updaterShell,SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(gd);
				
				//button panel
				gd=new GridData();
				gd.grabExcessHorizontalSpace=false;
				gd.horizontalAlignment=GridData.CENTER;
				
				buttonsPanelLayout = new GridLayout();
				buttonsPanelLayout.numColumns=1;
				buttonsPanel=new Composite(updaterShell, SWT.NONE);
				buttonsPanel.setLayoutData(gd);
				buttonsPanel.setLayout(buttonsPanelLayout);
				
				btStopClose=new Button(buttonsPanel, SWT.PUSH);	
				btStopClose.setText(al.bundle.getString("global.buttonCancel")); 
				btStopClose.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, false, false));
				// askInstall starts false and becomes true only after a download completes.
				btStopClose.setData("askInstall", false);
				btStopClose.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						// The flag is set first so the progress loop can end on its own; each stop
						// call that throws is only logged, and the handler continues.
						stopProgerssThread=true;
						if(progressThread!=null){
							try{
								progressThread.stop();
							}catch(Exception ex){NmpLogManager.getLogManager().debugLog(ex);}
						}
						if(downloadThread!=null){
							try{
								downloadThread.stop();
							}catch(Exception ex){NmpLogManager.getLogManager().debugLog(ex);}
						}
						if(updaterThread!=null){
							try{
								updaterThread.stop();
							}catch(Exception ex){NmpLogManager.getLogManager().debugLog(ex);}
						}
						// Deleting the cached note means a later dialog whose release-note
						// download fails shows the not-available text rather than an old note.
						File releaseNoteFile=new File(al.getAppDataPath()+"/"+RELEASE_NOTE_FILE_NAME);
						if( releaseNoteFile.exists() ){
							releaseNoteFile.delete();
						}
						updaterShell.close();
					}
				});
				
				//pack and open
				updaterShell.setLayout(gl);
				updaterShell.pack();
		        updaterShell.open();

		        // Nested event loop: it keeps dispatching events, including the runnables posted
		        // by the worker threads, until the dialog is disposed.
		        while (!updaterShell.isDisposed()) {
		          if (!updaterShell.getDisplay().readAndDispatch())
		        	  updaterShell.getDisplay().sleep();
		        }
			}
		});
	}
	
	/**
	 * Initial panel
	 */
	private void checkForUpdatePanel(Shell updaterShell,GridData gd){
		// Starts with a label and an indeterminate bar while the check runs; updaterThread then
		// replaces them with an offer, a license notice, an error or an up-to-date message.
		Composite panel=new Composite(updaterShell, SWT.NONE);
		panel.setLayoutData(gd);
		GridLayout panelLayout = new GridLayout();
		panelLayout.numColumns=1;
		panelLayout.marginBottom=0;
		panelLayout.marginTop=0;
		panelLayout.marginHeight=0;
		panelLayout.marginWidth=0;
		panelLayout.marginLeft=0;
		panelLayout.marginRight=0;
		panel.setLayout(panelLayout);
		
		
		Label l=new Label(panel,SWT.NONE);
		l.setText(al.bundle.getString("info.txt1078"));
		l.setLayoutData(new GridData());
		
		ProgressBar checkingProgress=new ProgressBar( panel, SWT.BORDER | SWT.INDETERMINATE);
		checkingProgress.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
		
		//thread to check updates
		updaterThread=new Thread(new Runnable() {
			
			// The network check runs on this worker thread so the dialog stays responsive; the
			// result is a Boolean for a newer release plus an error class name or null.
			@Override
			public void run() {
				final Object[] returnedStatus=checkForUpdates();	
				
				updaterShell.getDisplay().syncExec(new Runnable() {
					
					@Override
					public void run() {
						//dispose all control in panel
						Control[] controls=panel.getChildren() ;
						// Removes the checking label and progress bar before the outcome widgets
						// are added.
						if( controls!=null ){
							for(Control control : controls){
								control.dispose();
							}
						}
						
						if(returnedStatus!=null && returnedStatus.length==2){
							boolean  updateAvailable= (boolean) returnedStatus[0];
							String updaterMessage= (String) returnedStatus[1];
							
							if( updateAvailable && updaterMessage==null ){
								
								final DateFormat df = new SimpleDateFormat("yyyyMMdd");
								final SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
								
								// Array wrapper lets the nested listeners and runnables, which can
								// capture only effectively final locals, read the formatted remote
								// date.
								final String[] RemoteNmpReleaseDate=new String[1];
								//check whether the license allows the remote release
								boolean usagePossible=true;
								// Without a remote timestamp the license check is skipped and
								// usage stays allowed.
								if(APP_REMOTE_TIMESTAMP!=null){
									usagePossible=Nmpv2LicenseManager.getLicenseManager().isSoftwareReleaseUsagePossible(APP_REMOTE_TIMESTAMP);
								}
								if(APP_REMOTE_TIMESTAMP!=null){
									Date date;
									try {
										date = df.parse(APP_REMOTE_TIMESTAMP+"");
										RemoteNmpReleaseDate[0]=sdf.format(date);
									} catch (ParseException e1) {}
								}
								Label l=new Label(panel,SWT.NONE);
								l.setText(al.bundle.getString("info.txt1076")+": "+APP_REMOTE_VERSION+(RemoteNmpReleaseDate[0]!=null? " ("+RemoteNmpReleaseDate[0]+")" : ""));
								l.setLayoutData(new GridData());
								
			new Label(panel,SWT.NONE).setLayoutData(new GridData());
								
								//release note
								l=new Label(panel,SWT.NONE);
								l.setText(al.bundle.getString("info.txt1082_4")+":");
								l.setLayoutData(new GridData());
								
								GridData gd=new GridData(SWT.FILL, SWT.FILL, true, false);
								gd.widthHint=350;
								gd.heightHint=150;
								StyledText txtReleaseNote=new StyledText(panel,SWT.H_SCROLL |SWT.V_SCROLL | SWT.BORDER | SWT.MULTI | SWT.READ_ONLY);
								txtReleaseNote.setBackground(txtReleaseNote.getDisplay().getSystemColor ( SWT.COLOR_WHITE ));
								txtReleaseNote.setLayoutData(gd);
								//read file 
								File releaseNoteFile=new File(al.getAppDataPath()+"/"+RELEASE_NOTE_FILE_NAME);
								// The note is shown only when the license allows the release; when
								// it does not, or when the file is missing, the not-available text
								// is shown instead.
								if( releaseNoteFile.exists() && usagePossible){
									// Any read error is ignored and leaves the text area empty.
									try{
										FileReader file = new FileReader(releaseNoteFile);
										BufferedReader fileInput = new BufferedReader(file);
								        String text=null;
								        StringBuffer sb=new StringBuffer();
								        // The first pass appends nothing because text starts null;
								        // after that, each line read is appended with a trailing
								        // newline.
								        do {
								            if (text != null) {
								            	sb.append(text+"\n");
								            }
								        } while( (text = fileInput.readLine() )!=null);
								        file.close();
								        fileInput.close();
								        text=sb.toString();
								        txtReleaseNote.setText(text);
									}catch(Exception ex){}
								} else {
									txtReleaseNote.setText(al.bundle.getString("message.updater.releaseNoteNotAvailbale")+"...");
								}
								
								new Label(panel,SWT.NONE).setLayoutData(new GridData());
								
								// The download link and button appear only when the license
								// permits the release; otherwise a contact message takes their
								// place.
								if( usagePossible ){ 
								
									//Label DOWNLOAD LINK
									l=new Label(panel,SWT.NONE);
									l.setText(al.bundle.getString("info.txt1081")+":");
									l.setLayoutData(new GridData());
									
									Link link=new Link(panel,SWT.NONE);
									// The link text and its click target are the same full URL of
									// this platform's installer archive.
									link.setText("<a>"+UPDATE_HOST+UPDATE_PATH+APP_NEW_INSTALLER_FILE_NAME+"</a>");
									link.addListener(SWT.Selection, new Listener() {
									@Override
									public void handleEvent(Event event) {
										// The system handler opens the URL only when AWT reports
										// desktop support; otherwise the click does nothing.
										if (Desktop.isDesktopSupported()) {
											Program.launch(UPDATE_HOST+UPDATE_PATH+APP_NEW_INSTALLER_FILE_NAME);
										}
									}
									});
									link.setLayoutData(new GridData());
									
									new Label(panel,SWT.NONE).setLayoutData(new GridData());
									// Two columns so the Download button and the cancel button sit
									// side by side.
									buttonsPanelLayout.numColumns=2;
									
									//find and change the old "STOP/CLOSE" button
									btStopClose.setVisible(false);
									// The button is hidden and moved to the shell while Download
									// is created in buttonsPanel, and is put back further down.
									btStopClose.setParent(updaterShell);
									btStopClose.setData("askInstall", false);
									
									// new "DOWNLOAD" button
									final Button btDownload = new Button(buttonsPanel, SWT.PUSH);	
									btDownload.setText(al.bundle.getString("info.txt1082")); 
									btDownload.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, false, false));
									btDownload.addSelectionListener(new SelectionAdapter() {
										@Override
										public void widgetSelected(SelectionEvent e) {
											// Cancelling the directory chooser returns null and
											// leaves the offer unchanged.
											DirectoryDialog dlg = new DirectoryDialog (updaterShell);
											dlg.setText ("NMP - "+al.bundle.getString("info.txt1075"));
											dlg.setMessage (al.bundle.getString("info.txt830"));
											final String dir = dlg.open();
											if (dir == null) {
											  return;
											}
											//dispose all control in panel
											Control[] controls=panel.getChildren() ;
											// Replaces the offer with download widgets: the
											// version, a status text, a size label that is filled
											// in once the length is known, and a determinate bar.
											if( controls!=null ){
												for(Control control : controls){
													control.dispose();
												}
											}
											
											Label l=new Label(panel,SWT.NONE);
											l.setText(al.bundle.getString("info.txt1076")+": "+APP_REMOTE_VERSION+(RemoteNmpReleaseDate[0]!=null? " ("+RemoteNmpReleaseDate[0]+")" : ""));
											l.setLayoutData(new GridData());
											
						new Label(panel,SWT.NONE).setLayoutData(new GridData());
											
											//new message
											l=new Label(panel,SWT.NONE);
											l.setText(al.bundle.getString("info.txt1082_1"));
											l.setLayoutData(new GridData());
											
											// Array wrapper so the download thread can update this
											// label later.
											final Label[] lSizeNmp = new Label[1];
											lSizeNmp[0]=new Label(panel,SWT.NONE);
											lSizeNmp[0].setText(al.bundle.getString("info.txt1082_2")+": ");
											lSizeNmp[0].setLayoutData(new GridData());
											
											new Label(panel,SWT.NONE).setLayoutData(new GridData());
											
											nmpDownloadBar=new ProgressBar( panel, SWT.NONE);
											nmpDownloadBar.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
											
											// The Download button is disposed and the cancel
											// button goes back alone into a one-column panel.
											btStopClose.setVisible(false);
											btStopClose.setParent(updaterShell);
											
											//dispose old button
											btDownload.dispose();
											
											buttonsPanelLayout.numColumns=1;
											btStopClose.setParent(buttonsPanel);
											btStopClose.setVisible(true);
											btStopClose.setData("askInstall", false);
											
											buttonsPanel.pack();
											buttonsPanel.layout();
											
											panel.layout();
											panel.pack();
											updaterShell.layout();					
											updaterShell.pack();
											
											// Runs the download off the UI thread; each widget
											// change is posted back to the display.
											downloadThread=new Thread(new Runnable() {		
												@Override
												public void run() {
													try {
														final String[] updateDir = {""};
														final String[] updateName = {""};
														
														// Picks the suffix the constructor appended so the
														// version can be inserted before it; with version
														// 2.1, a name ending _A.zip becomes _A_2.1.zip.
														String extension=APP_NEW_INSTALLER_FILE_NAME.endsWith(".tar.gz")?".tar.gz" :".zip";
														//new way to create a file
														File f=new File(dir+"/"+APP_NEW_INSTALLER_FILE_NAME.replaceFirst(extension, "_"+APP_REMOTE_VERSION+extension) );
														// Removes an earlier copy of the same version before
														// the new one is written.
														if(f.exists()){
															f.delete();
														}
														f=null;
														
														//connection to remote host
														URL url = new URL(UPDATE_HOST+UPDATE_PATH+APP_NEW_INSTALLER_FILE_NAME);
														
														final URLConnection[] urlC= new URLConnection[1];
														
														// With a proxy, one HttpURLConnection carries the
														// proxy credentials and supplies both stream and
														// length; without one, openStream opens a connection
														// separate from urlC[0], which is used only for the
														// content length.
														if(proxy!=null){
															HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection(proxy);
															setAuthorization(urlConnection);
															urlC[0]=urlConnection;
															is = urlConnection.getInputStream();
														}else{
															urlC[0]=url.openConnection();
															is = url.openStream();
														}
														fos = new java.io.FileOutputStream(dir+"/"+APP_NEW_INSTALLER_FILE_NAME.replaceFirst(extension, "_"+APP_REMOTE_VERSION+extension) );
														updateDir[0] = dir;
														updateName[0] = APP_NEW_INSTALLER_FILE_NAME.replaceFirst(extension, "_"+APP_REMOTE_VERSION+extension);
														
														byte[] readBuffer = new byte[1024];
														int bytesIn=0;
														// getContentLength gives -1 when the server sends no
														// length; the MB figure rounds down by integer
														// division, e.g. 52,428,800 bytes shows as ~50 MB.
														final int sizeBytes=urlC[0].getContentLength();
														final int sizeMBytes=sizeBytes/1024/1024;
														// syncExec waits until the size label and bar
														// maximum are set, so the poller started next works
														// against a byte-based maximum.
														updaterShell.getDisplay().syncExec(new Runnable() {
															@Override
															public void run() {
																if(nmpDownloadBar!=null && !nmpDownloadBar.isDisposed()){
																	//refresh the lable with megabytes
																	lSizeNmp[0].setText(al.bundle.getString("info.txt1082_2")+": ~"+sizeMBytes+" MB");
																	lSizeNmp[0].pack();
																	//refresh the max value of progressbar to bytes
																	nmpDownloadBar.setMaximum(sizeBytes);
																}
															}
														});
														
														//start progress update of download bar
														startProgressUpdateThread(dir+"/"+APP_NEW_INSTALLER_FILE_NAME.replaceFirst(extension, "_"+APP_REMOTE_VERSION+extension),nmpDownloadBar);
														
														try{
															// Copies in 1 KB chunks; the progress comes from the
															// file's length on disk, not from a counter here.
															while ((bytesIn = is.read(readBuffer)) != -1) {
																fos.write(readBuffer, 0, bytesIn);
															}
														}catch (IOException e){
															NmpLogManager.getLogManager().debugLog(e);
															// a broken download is reported, not offered for install
															stopProgerssThread=true;
															fos.close();
															// Rethrown so the outer handler shows the error box,
															// and the GUI switch that adds Install never runs.
															throw e;
														}
														
														//stop of progress update of download bar
														stopProgerssThread=true;
														
														is.close();
														fos.close();
														
														//modify GUI 
														updaterShell.getDisplay().asyncExec(new Runnable() {
															
															// Posted with asyncExec so the worker ends without
															// waiting for the UI; each step checks for disposal
															// because the user may close the dialog first.
															@Override
															public void run() {
																//dispose all control in panel
																if(panel!=null && !panel.isDisposed()){
																	Control[] controls=panel.getChildren() ;
																	if( controls!=null ){
																		for(Control control : controls){
																			control.dispose();
																		}
																	}
																}
																
																if(panel!=null && !panel.isDisposed()){
																	Label l=new Label(panel,SWT.NONE);
																	l.setText(al.bundle.getString("info.txt1076")+": "+APP_REMOTE_VERSION+(RemoteNmpReleaseDate[0]!=null? " ("+RemoteNmpReleaseDate[0]+")" : ""));
																	l.setLayoutData(new GridData());
																	
											new Label(panel,SWT.NONE).setLayoutData(new GridData());
																	l=new Label(panel,SWT.NONE);
																	l.setText(al.bundle.getString("info.txt1082_3"));
																	l.setLayoutData(new GridData());
																}
																
																if(panel!=null && !panel.isDisposed()){
																	panel.layout();
																	updaterShell.layout();
																	updaterShell.pack();
																	
																	// Restores a minimized dialog so the finished
																	// download is visible.
																	if(updaterShell.getMinimized()){
																		updaterShell.setMinimized(false);
																	}
																}
																
																String os=System.getProperty("os.name");
																/**Only under the Windows operating system*/
																if(!al.nmpServerMode && os.indexOf("indows")!=-1 ){
																	Button btInstall = new Button(buttonsPanel, SWT.PUSH);	
																	btInstall.setText(al.bundle.getString("nmpUpdater.install")); 
																	btInstall.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, false, false));
																	btInstall.moveAbove(btStopClose);
																	
																	btInstall.addSelectionListener(new SelectionAdapter() {
																		@Override
																		public void widgetSelected(SelectionEvent e) {
																			launchInstaller(updateDir[0],updateName[0]);
																		}
																	});
																}
																	
																// The button becomes Close and stores the downloaded
																// file's directory and name under the path and file
																// keys, with askInstall set true.
																if(btStopClose!=null && !btStopClose.isDisposed() ){
																	btStopClose.setText(al.bundle.getString("global.buttonClose")); 
																	btStopClose.pack();
																	btStopClose.setData("askInstall", true);
																	btStopClose.setData("path", updateDir[0]);
																	btStopClose.setData("file", updateName[0]);
																}
																
																buttonsPanel.pack();
																buttonsPanel.layout();
																updaterShell.layout();					
																updaterShell.pack();
															}
														});
														
														
													} catch (Exception ex) {
														// A bad URL, a failed connection, an HTTP error or
														// an interrupted copy all end here with the same log
														// entry and error box.
														NmpLogManager.getLogManager().debugLog(ex);
														MsgBox.displayBox(updaterShell, SWT.ICON_ERROR, "NMP", "File not found!");
													} 
												}
											});
											
											downloadThread.start();
										}
									});
									
									// Returns the cancel button to the panel after the Download
									// button, then re-lays out the two-column row.
									btStopClose.setParent(buttonsPanel);
									btStopClose.setVisible(true);
									
									buttonsPanel.pack();
									buttonsPanel.layout();
									
								} else {
									//Label NO New Update and contact for information
									String message=al.bundle.getString("info.txt1083")+"\n\n";
									message+=al.bundle.getString("info.txt1084")+"\n"+al.bundle.getString("info.txt1085");
									// The license does not cover the remote release, so a
									// read-only text with contact information is shown instead of
									// a download.
									Text txt=new Text(panel,SWT.MULTI | SWT.READ_ONLY);
									txt.setText(message);
									txt.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
								}
							}else if(updaterMessage!=null){
								// The check threw an exception; the second label shows its simple
								// class name, such as UnknownHostException.
								Label l=new Label(panel,SWT.NONE);
								l.setText(al.bundle.getString("info.txt1079")+"\n"+ApplicationLogic.getApplicationLogicInstance().bundle.getString("info.txt1163"));
								l.setLayoutData(new GridData());
								
								l=new Label(panel,SWT.NONE);
								l.setText(updaterMessage);
								l.setLayoutData(new GridData());
								
							}else{
								// No newer release and no error: the up-to-date message.
								Label l=new Label(panel,SWT.NONE);
								l.setText(al.bundle.getString("info.txt1080"));
								l.setLayoutData(new GridData());
							}
						} else {
							// Reached only when the result is null or does not hold exactly two
							// elements.
							Label l=new Label(panel,SWT.NONE);
							l.setText(al.bundle.getString("info.txt1079")+"\n"+ApplicationLogic.getApplicationLogicInstance().bundle.getString("info.txt1163"));
							l.setLayoutData(new GridData());
						}
						
						// Lays out again after the contents change so the shell resizes to the new
						// outcome.
						panel.layout();
						updaterShell.layout();
						updaterShell.pack();
					}
				});
				
			}
		});
		
		updaterThread.start();
	
	}
	
	/**
	 * setting proxy server
	 */
	public void setProxy(){
		
		// Reads server settings in server mode and the application config map otherwise;
		// configuration stays null outside server mode, and each use below sits behind the same
		// flag.
		ServerSettings configuration=null;
		if(al.nmpServerMode){
			configuration=ServerSettings.getServerSettingsInstance();
		}
		
		// Server mode expects the string true and desktop mode expects 1.
		boolean useProxy=al.nmpServerMode ? configuration.getConfiguration().getProperty("useProxyServer","false").equals("true") :al.getApplicationConfigData().get("proxyUse").equals("1");
		if( useProxy ){
			String host =al.nmpServerMode ? configuration.getConfiguration().getProperty("proxyServerAddress","127.0.0.1") :al.getApplicationConfigData().get("proxyHost");
			String port =al.nmpServerMode ? configuration.getConfiguration().getProperty("proxyServerPort","8080") :al.getApplicationConfigData().get("proxyPort");
			// The port must pass isValidNumber; if parseInt or InetSocketAddress still throws (it
			// rejects ports outside 0–65535), the proxy is turned off the same way as for a
			// missing host.
			if( host != null && al.isValidNumber(port) ){
				try{
					proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host, Integer.parseInt(port)));
				}catch( Exception e ){
					proxy = null;
					if(al.nmpServerMode){
						configuration.getConfiguration().setProperty("useProxyServer", "false");
						configuration.getConfiguration().setProperty("proxyServerAddress", "127.0.0.1");
						configuration.getConfiguration().setProperty("proxyServerPort","8080");
					}else{
						al.getApplicationConfigData().put("proxyUse", "0");
						al.getApplicationConfigData().put("proxyHost", "127.0.0.1");
						al.getApplicationConfigData().put("proxyPort","8080");
					}
				}
			}else{
				proxy = null;
				if(al.nmpServerMode){
					configuration.getConfiguration().setProperty("useProxyServer", "false");
					configuration.getConfiguration().setProperty("proxyServerAddress", "127.0.0.1");
					configuration.getConfiguration().setProperty("proxyServerPort","8080");
				}else{
					al.getApplicationConfigData().put("proxyUse", "0");
					al.getApplicationConfigData().put("proxyHost", "127.0.0.1");
					al.getApplicationConfigData().put("proxyPort","8080");
				}
			}
		}else{
			// With the proxy off, only the desktop config flag is written, as 0, whichever mode is
			// active.
			proxy = null;
			al.getApplicationConfigData().put("proxyUse", "0");
		}
	}
	
	/**
	 * setting proxy server authorization
	 */
	private void setAuthorization(HttpURLConnection urlConnection){
		
		// Reads the credentials from the same source setProxy uses; server mode falls back to user
		// and password when the keys are absent.
		ServerSettings configuration=null;
		if(al.nmpServerMode){
			configuration=ServerSettings.getServerSettingsInstance();
		}
		
		boolean useProxyAuth=al.nmpServerMode ? configuration.getConfiguration().getProperty("useProxyAuth","false").equals("true") :al.getApplicationConfigData().get("proxyAuth").equals("1");
		if( useProxyAuth ){
			String user =al.nmpServerMode ? configuration.getConfiguration().getProperty("proxyUser","user") :al.getApplicationConfigData().get("proxyUser");
			String password =al.nmpServerMode ? configuration.getConfiguration().getProperty("proxyPass","password") :al.getApplicationConfigData().get("proxyPass");
			// Basic scheme: user:password is Base64-encoded with the platform charset, e.g. user u
			// and password p give dTpw.
			String token = new String(Base64.getEncoder().encodeToString((user+":"+password).getBytes()));
			urlConnection.setRequestProperty("Proxy-Authorization", "Basic "+token);
			// setDefault replaces the JVM-wide authenticator, so these credentials also answer
			// authentication challenges on other connections in the process.
			Authenticator.setDefault(new ProxyAuth(user, password));
        }
	}
	
	/**
	 * Check the NMP updates.
	 */
	public Object[] checkForUpdates(){
		// Returns {true, null} for a newer release, {false, null} when up to date, when the URL
		// cannot be built or when the file has fewer than two lines, and {false, exception class
		// name} on failure.
		boolean  success=false;
		String message=null;
		URL host=null;
		InputStream versionInfoStream=null;
		
		//verify connection with server and get latest version
		try{
			host = new URL(UPDATE_HOST+UPDATE_PATH+RELEASE_FILE_NAME);
		}catch(Exception e){
			NmpLogManager.getLogManager().debugLog(e);
		}
		if(host!=null){
			try{
				if(proxy!=null){
					HttpURLConnection urlConnection = (HttpURLConnection) host.openConnection(proxy);
					// Five-second connect timeout; no read timeout is set here.
					urlConnection.setConnectTimeout(5000);
					setAuthorization(urlConnection);
					versionInfoStream=urlConnection.getInputStream();
				} else {
					URLConnection urlConnection= host.openConnection();
					urlConnection.setConnectTimeout(5000);
					versionInfoStream=urlConnection.getInputStream();
				}
				BufferedReader br = new BufferedReader(new InputStreamReader(versionInfoStream));
				
				String remoteTimestampString=br.readLine();
				String remoteVersion=br.readLine();
				
				br.close();
				versionInfoStream.close();
	 
				// A file with fewer than two lines counts as no update, with no error message.
				if(remoteTimestampString==null || remoteVersion==null){
					return new Object[] {false,message};
				}
				// Parsed with Integer.parseInt, so the line must be a plain int such as a yyyyMMdd
				// value; anything else throws and is reported as NumberFormatException.
				long remoteReleaseDate = Integer.parseInt(remoteTimestampString);
				// If ReleaseInfo gave no date, the unboxing throws NullPointerException, which is
				// reported the same way.
				long localReleaseDate=APP_CURRENT_TIMESTAMP;
				
				// Strictly greater: an equal timestamp is not an update, even when the version
				// string differs.
				if(remoteReleaseDate>localReleaseDate){
					
					success=true;
					
					APP_REMOTE_TIMESTAMP=remoteReleaseDate;
					APP_REMOTE_VERSION=remoteVersion;
					// A failure fetching the note is only logged; the update is still reported as
					// available.
					try{
						//verify if exists a release note on server
						URL url = new URL(UPDATE_HOST+UPDATE_PATH+RELEASE_NOTE_FILE_NAME);
						InputStream is=null;
						if(proxy!=null){
							HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection(proxy);
							setAuthorization(urlConnection);
							is = urlConnection.getInputStream();
						}else{
							is = url.openStream(); 
						}
						// Overwrites any earlier local copy of the release note.
						FileOutputStream fos = new java.io.FileOutputStream(al.getAppDataPath()+"/"+RELEASE_NOTE_FILE_NAME);
						byte[] readBuffer = new byte[1024];
						int bytesIn=0;
						while ((bytesIn = is.read(readBuffer)) != -1) {
							fos.write(readBuffer, 0, bytesIn);
						}
						is.close();
						fos.close();
					} catch(Exception e){
						NmpLogManager.getLogManager().debugLog(e);
					}
				}else{
					success=false;
				}
			} catch(Exception e){
				NmpLogManager.getLogManager().debugLog(e);
				message = e.getClass().getSimpleName();
			}  
		}
		return new Object[] {success,message};	
	}

	/**
	 * Polls the target file's length every 500 ms and posts it as the bar's selection until
	 * stopProgerssThread is set, then fills the bar to its maximum; the length is cast to int to
	 * match the int content length used as the maximum.
	 */
	private void startProgressUpdateThread(final String path,final ProgressBar progressBar ){
		
		progressThread=new Thread(new Runnable() {
			@Override
			public void run() {
				final File f = new File(path);
				do {
					if(f.exists()){
						// Widgets may only be touched on the UI thread, and the disposal check
						// covers a dialog closed between posting and running.
						updaterShell.getDisplay().asyncExec(new Runnable() {
							@Override
							public void run() {
								if(progressBar!=null && !progressBar.isDisposed() ){
									progressBar.setSelection((int)f.length());
								}
							}
						});
					}
					try {
						Thread.sleep(500);
					} catch (InterruptedException e1) {
						NmpLogManager.getLogManager().debugLog(e1);
					}
				}while( !stopProgerssThread );
				
				// Runs once the flag is set, whether the copy finished or failed.
				updaterShell.getDisplay().asyncExec(new Runnable() {
					@Override
					public void run() {
						if(progressBar!=null && !progressBar.isDisposed() ){
							progressBar.setSelection(progressBar.getMaximum());
						}
					}
				});
				
			}
		});
		
		progressThread.start();
	}
	
	private Timer updateCheckerTimer=null;
	private TimerTask updateCheckerTimerTask=null;
	
	/**
	 * Periodic update checking is disabled; this does nothing.
	 */
	public void startUpdateCheckerTimer(long delay){
	}
	
	/**
	 * Stop the update check timer
	 */
	public void stopUpdateCheckerTimer(){
		// The task is cancelled before its timer, and both references are cleared; only the timer
		// field is null-checked.
		if(updateCheckerTimer!=null){
			updateCheckerTimerTask.cancel();
			updateCheckerTimer.cancel();
			updateCheckerTimerTask=null;
			updateCheckerTimer=null;
		}
	}

	/**
	 * After a yes, and only on Windows, extracts the first .exe entry of the downloaded zip that
	 * resolves inside the target directory, starts it through cmd and shuts the application down.
	 * A missing zip, a zip without such an entry or a no answer changes nothing, and I/O errors
	 * are only logged.
	 */
	private void launchInstaller(String path, String file){
		String os=System.getProperty("os.name");
		int response=MsgBox.displayBox(Display.getDefault().getActiveShell() , SWT.ICON_QUESTION  | SWT.YES | SWT.NO, "NMP - "+al.bundle.getString("info.txt1075") , "Do you want to close the NMP and install the update now?");
		if(response==SWT.YES){
			// One buffer serves the whole extraction.
			byte[] buffer = new byte[1024];
	    	if(os.indexOf("indows")!=-1){
	    		try{
	    			String installerFileName = null;
		    		File zipFile=new File(path+File.separator+file);
		    		if(zipFile.exists()){
		    			ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFile));
		    			ZipEntry ze = zis.getNextEntry();
		 
		    		    while(ze!=null){
		 
		    		       String fileName = ze.getName();
		    		       if(fileName.endsWith(".exe")){
		    		        File newFile = new File(path + File.separator + fileName);
		    		        // An entry whose canonical path falls outside the chosen directory,
		    		        // such as ../x.exe, is skipped and the scan moves on.
		    		        if(!newFile.getCanonicalPath().startsWith(new File(path).getCanonicalPath() + File.separator)){
		    		        	ze = zis.getNextEntry();
		    		        	continue;
		    		        }
		    		        // Creates parent folders for entries stored in subdirectories, such as
		    		        // bin/setup.exe.
		    		        new File(newFile.getParent()).mkdirs();
		    		        FileOutputStream fos = new FileOutputStream(newFile);             
		    		        int len;
		    		        while ((len = zis.read(buffer)) > 0) {
		    		        	fos.write(buffer, 0, len);
		    		        }
		    		        fos.close();
		    		        // Only the first matching .exe is extracted; break ends the scan.
		    		        installerFileName = fileName;
		    		        break;
		    		       }
		    		       ze = zis.getNextEntry();
		    		    }
		     
		    		    zis.close();
	    		    }else return;
	    	    	if(installerFileName!=null){
	    	    		Runtime runtime = Runtime.getRuntime();
	    	    		// The path is quoted so a directory containing spaces stays a single
	    	    		// argument on the cmd command line.
	    	    		String commnads[] = {
	    	    			"cmd",
	    	    			"/C",
	    	    			"call",
	    	    			"\""+path + File.separator + installerFileName+"\""
	    	    		};
	    	    		// exec returns without waiting for the installer, so it is already running
	    	    		// when the shutdown below stops this process.
	    	    		runtime.exec(commnads);
	    	    		(new NmpV2Shutdown()).stopNmp();
	    	    	}
	    		}catch(Exception ex){NmpLogManager.getLogManager().debugLog(ex);}
	    	}
		}
	}
	  
}
