/*
 * Shows a login dialog that collects the server address and port, an optional replication slave
 * address and port, and the user's credentials, then connects and logs in on a background thread
 * while the UI thread keeps dispatching events. The constructor builds the window and then runs
 * its own event loop until the shell is disposed, so the caller resumes only after a successful
 * login has closed the dialog or the user has closed it. connect makes up to three attempts: it
 * reads the server's configuration into ServerConfigurations, checks the protocol version, logs
 * the user in, and passes the outcome back to the UI thread through syncExec. If the master fails
 * in replication mode, the user may retry against the slave. A separate connection-test dialog
 * redirects System.err into an in-memory buffer that four test methods share; they update status
 * labels through syncExec and write to the log until Close restores the original stream.
 */
package com.selvevio.gui;

import com.selvevio.ReleaseInfo;
import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.client_server.client.ClientCommands;
import com.selvevio.client_server.client.ClientLoginManager;
import com.selvevio.client_server.client.ServerConfigurations;
import com.selvevio.client_server.dbConnection.DbConnector;
import com.selvevio.client_server.server.launcher.DerbyDb;
import com.selvevio.deviceList.DevicesList;
import com.selvevio.licenseManager.v2.Nmpv2LicenseManager;
import com.selvevio.log.NmpLogManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.Socket;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Properties;
import java.util.logging.Logger;

import org.apache.commons.lang3.SystemUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Each instance is one login session. The dialog fields, the progress bar and the connection-test
 * widgets are instance fields because several listeners and the background threads use them.
 */
public class NmpClientLoginPrompt {
	
	/**
	 * Application-wide singleton. It holds the resource bundle, the editable configuration map and
	 * the application status flag that this dialog sets on success or failure.
	 */
	private ApplicationLogic al = null;
	/**
	 * When true, the server fields start disabled and Connect logs out the current user before
	 * reconnecting. Close then shuts only this dialog, and disposal reapplies ACL rules for
	 * whoever is logged in afterwards.
	 */
	private boolean switchUser = false; 
	private Logger debugLogger = null;
	
	/**
	 * Sets the application status to false first, so that closing without a successful login
	 * leaves it false. The call below blocks until the dialog is disposed.
	 */
	public NmpClientLoginPrompt(Shell parentShell, boolean switchUser){
		al = ApplicationLogic.getApplicationLogicInstance();
		al.setCurrentApplicationStatus(false);
		debugLogger = NmpLogManager.getLogManager().getDebugLogger();
		this.switchUser = switchUser;
		createInitConfigWindow(parentShell);
	}
	//------------------------------------------------------------------------
	private Shell sh = null;
	/**
	 * Icon and logo images are created from classpath resources and freed in the shell's dispose
	 * listener.
	 */
	private Image app = null;
	private Image logo_image = null;
	/**
	 * Progress bar with a maximum of 3. connect advances it once per attempt that reached the
	 * server and sets it to 3 when finished.
	 */
	private ProgressBar bar = null;
	/**
	 * Both buttons are disabled while a connection attempt runs and re-enabled in the final
	 * syncExec.
	 */
	private Button btApply = null;
	private Button btClose = null;
	/**
	 * Written by the connect worker thread and read inside its final syncExec block. True only
	 * after the protocol versions match and loginUser returned null.
	 */
	private boolean connectionTest = false;
	private void createInitConfigWindow(Shell parentShell){
		// Uses the parent's display when a live parent exists, otherwise the default display, so
		// that images and the shell share one display.
		final Display display = (parentShell != null && !parentShell.isDisposed()) ? parentShell.getDisplay() : Display.getDefault();
		
		try{
			// If the resource is missing, getResourceAsStream returns null: the icon stays null
			// and the shell keeps the default icon.
			InputStream is = getClass().getResourceAsStream("/images/app_img/Client.ico");
			if(is != null){
				app = new Image(display, is);
				is.close();
			}
			
			//  ---- LOGO ----
			
			String logoPath = "/images/app_img/logo_server.png";
			
			
			// The logo is chosen by comparing the release's software class, converted with
			// valueOf, against the SBM constant. Any other class keeps the server logo path set
			// above.
			boolean isSBM = Nmpv2LicenseManager.Definitions.SOFTWARE_CLASS.SBM.equals(Nmpv2LicenseManager.Definitions.SOFTWARE_CLASS.valueOf(ReleaseInfo.getReleaseInfo().getSoftwareClass()));
			if(isSBM){
				logoPath = "/images/app_img/logos/selvevio/logo_sbm.png";
			}
			
			is = getClass().getResourceAsStream(logoPath);
			if(is != null){
				logo_image = new Image(display, is);
				is.close();
			}
		}catch(IOException ioe1){}
			
		// Without a parent the dialog is a top-level window. With one, it is application-modal, so
		// the parent cannot be used until the dialog closes.
		if(parentShell == null){
			sh = new Shell(display, SWT.DIALOG_TRIM);
		}else{
			sh = new Shell(parentShell, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		}
		
		sh.setText(ReleaseInfo.getReleaseInfo().getSoftwareClassName() +" - " +al.bundle.getString("info.txt1150"));
		// Two equal-width columns: each data row is a label plus a field, while separators, the
		// logo canvas and the progress bar span both columns.
		sh.setLayout(new GridLayout(2, true));
		if(app != null) sh.setImage(app);
		
		final Canvas logoCanvas = new Canvas(sh, SWT.BORDER);
		logoCanvas.setBackground(display.getSystemColor(SWT.COLOR_WHITE));
		logoCanvas.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 2, 1));
		// Centers the logo in the canvas on every repaint. For example, a 400-pixel-wide canvas
		// and a 300-pixel-wide image give x = (400 - 300) / 2 = 50.
		logoCanvas.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				if(logo_image != null && !logo_image.isDisposed()){
					int x, y;
					x=(logoCanvas.getSize().x-logo_image.getImageData().width)/2;
					y=(logoCanvas.getSize().y-logo_image.getImageData().height)/2;
					e.gc.drawImage(logo_image, x, y);	
				}
			}
		});
		
		Label l = new Label(sh, SWT.SEPARATOR | SWT.HORIZONTAL);
		l.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 2, 1));
		
		l = new Label(sh, SWT.NONE);
		l.setText(al.bundle.getString("nmpClient.loginPrompt.serverIP")+"/"+al.bundle.getString("dnsName")+":");
		l.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
	
		final Text nmpsHost = new Text(sh, SWT.BORDER);
		nmpsHost.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 1, 1));
		// Prefilled from the stored application configuration, which the Connect handler
		// overwrites with whatever the user submits.
		nmpsHost.setText(al.getApplicationConfigData().get("nmps_host"));
		// In switch-user mode the server cannot be changed, so the new login goes to the server
		// that is already configured.
		nmpsHost.setEnabled(!switchUser);
		
		l = new Label(sh, SWT.NONE);
		l.setText(al.bundle.getString("nmpClient.loginPrompt.serverPort")+":");
		l.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
		
		final Text nmpsEjbPort = new Text(sh, SWT.BORDER);
		nmpsEjbPort.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 1, 1));
		nmpsEjbPort.setText(al.getApplicationConfigData().get("nmps_ejb_port"));
		nmpsEjbPort.setEnabled(!switchUser);
		
		l = new Label(sh, SWT.SEPARATOR | SWT.HORIZONTAL);
		l.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 2, 1));
		
		l = new Label(sh, SWT.NONE);
		l.setText("Server - "+al.bundle.getString("nmpServerStatus.dbReplicationMode")+":");
		l.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
		
		final Button btReplicationMode = new Button(sh, SWT.CHECK);
		// The stored value "1" means replication is enabled; any other string leaves the box
		// unchecked.
		btReplicationMode.setSelection(al.getApplicationConfigData().get("nmps_replication_mode").equals("1"));
		btReplicationMode.setEnabled(!switchUser);
		btReplicationMode.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false, false, 1, 1));
		
		l = new Label(sh, SWT.NONE);
		l.setText("Slave: "+al.bundle.getString("nmpClient.loginPrompt.serverIP")+"/"+al.bundle.getString("dnsName")+":");
		l.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
	
		final Text nmpsSlaveHost = new Text(sh, SWT.BORDER);
		nmpsSlaveHost.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 1, 1));
		nmpsSlaveHost.setText(al.getApplicationConfigData().get("nmps_slave_host"));
		nmpsSlaveHost.setEnabled(!switchUser);
		
		l = new Label(sh, SWT.NONE);
		l.setText("Slave: "+al.bundle.getString("nmpClient.loginPrompt.serverPort")+":");
		l.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
		
		final Text nmpsSlaveEjbPort = new Text(sh, SWT.BORDER);
		nmpsSlaveEjbPort.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 1, 1));
		nmpsSlaveEjbPort.setText(al.getApplicationConfigData().get("nmps_slave_ejb_port"));
		nmpsSlaveEjbPort.setEnabled(!switchUser);
		
		// Slave host and port are editable only while replication is checked.
		btReplicationMode.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				nmpsSlaveHost.setEnabled(btReplicationMode.getSelection());
				nmpsSlaveEjbPort.setEnabled(btReplicationMode.getSelection());
			}
		});
		// Fires the listener once so the slave fields' initial state matches the checkbox. This
		// runs after the setEnabled(!switchUser) calls, so from here on the checkbox alone decides
		// whether the slave fields are enabled.
		btReplicationMode.notifyListeners(SWT.Selection, null);
		
		l = new Label(sh, SWT.SEPARATOR | SWT.HORIZONTAL);
		l.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 2, 1));
		
		l = new Label(sh, SWT.NONE);
		l.setText(al.bundle.getString("nmpClient.loginPrompt.login")+":");
		l.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
	
		final Text userText = new Text(sh, SWT.BORDER);
		userText.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 1, 1));
		// Focus goes to the login field, because the server fields usually come prefilled from
		// configuration.
		userText.setFocus();
		
		l = new Label(sh, SWT.NONE);
		l.setText(al.bundle.getString("login.password")+":");
		l.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
		
		final Text passText = new Text(sh, SWT.BORDER | SWT.PASSWORD);
		passText.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 1, 1));
		
		l = new Label(sh, SWT.SEPARATOR | SWT.HORIZONTAL);
		l.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 2, 1));	
		
		bar = new ProgressBar(sh, SWT.BORDER);
		bar.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 2, 1));
		// Three steps match the three connection attempts in connect.
		bar.setMaximum(3);
		
		l = new Label(sh, SWT.SEPARATOR | SWT.HORIZONTAL);
		l.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 2, 1));	
		
		btApply = new Button(sh, SWT.PUSH);
		btApply.setText(al.bundle.getString("nmpClient.loginPrompt.connectButton"));
		btApply.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
		btApply.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Switching user first logs out the current session and closes the existing
				// commander, so that connect initializes a fresh one.
				if(switchUser){
					ClientLoginManager.getInstance().logoutUser();
					ClientCommands.getClientCommands().connectionStatus = false;
					ClientCommands.getClientCommands().closeClientComander();
				}
				
				// Host checks always pass. The port must be a valid number only in client mode,
				// and the slave port only when replication is also checked. Example: client mode,
				// replication on and slave port "abc" make slavePortTest false, so the error box
				// appears and nothing is saved.
				boolean masterIpTest = true;			
				boolean masterPortTest = (al.nmpClientMode) ? al.isValidNumber(nmpsEjbPort.getText()) : true;			
				boolean slaveIpTest = true;			
				boolean slavePortTest = (al.nmpClientMode) ? btReplicationMode.getSelection() ? al.isValidNumber(nmpsSlaveEjbPort.getText()) : true : true;			
				
				if(masterIpTest && masterPortTest && slaveIpTest && slavePortTest){
					// Values are written to the configuration before connecting, even if the login
					// later fails. The slave retry in connect reads its host and port back from
					// this map.
					al.getApplicationConfigData().put("nmps_host", nmpsHost.getText());
					al.getApplicationConfigData().put("nmps_ejb_port", nmpsEjbPort.getText());
					
					al.getApplicationConfigData().put("nmps_replication_mode", btReplicationMode.getSelection() ? "1" : "0");
					al.getApplicationConfigData().put("nmps_slave_host", nmpsSlaveHost.getText());
					al.getApplicationConfigData().put("nmps_slave_ejb_port", nmpsSlaveEjbPort.getText());
								
					// The first attempt always targets the master with trySlave false; the slave
					// is tried only through the prompt after a master failure.
					connect(nmpsHost.getText(), nmpsEjbPort.getText(), userText.getText(), passText.getText(), btReplicationMode.getSelection(), false);
				}else{
					MessageBox mb = new MessageBox(sh, SWT.ICON_ERROR | SWT.OK);
					mb.setText(al.bundle.getString("login.errorTitle"));
					String message = "";
					// Only a port failure adds a line; since the host checks are always true, the
					// message is never empty when this branch runs.
					if(!masterPortTest || !slavePortTest) message+= "- "+al.bundle.getString("info.txt624")+"\n";
					mb.setMessage(message);
					mb.open();
				}
			}
		});
		
		btClose = new Button(sh, SWT.PUSH);
		btClose.setText(al.bundle.getString("global.buttonClose"));
		btClose.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
		btClose.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// In switch-user mode the main window stays open. Otherwise closing the login
				// dialog also closes a live parent shell, with the status left false.
				if(switchUser){
					sh.close();
				}else{
					al.setCurrentApplicationStatus(false);
					sh.close();
					if(parentShell != null && !parentShell.isDisposed()) parentShell.close();
				}
			}
		});
		 
		// The connection test uses the master host and port as currently typed, not the stored
		// configuration or the slave fields.
		Link link = new Link(sh, SWT.NONE);
		link.setText("<a>"+al.bundle.getString("nmpClient.loginPrompt.connectionTest")+"</a>");
		link.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 2, 1));
		link.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				connectionTest(nmpsHost.getText(), nmpsEjbPort.getText());
			}
		});
		
		// Pressing Enter in any field triggers Connect.
		sh.setDefaultButton(btApply);
		sh.layout();
		sh.pack();
		
		// Centers the dialog on the primary monitor. For example, bounds of 1920x1080 at the
		// origin and a 400x500 dialog give x = 760 and y = 290.
		Monitor primary = display.getPrimaryMonitor();
	    Rectangle bounds = primary.getBounds();
	    Rectangle rect = sh.getBounds();
	    int x = bounds.x + (bounds.width - rect.width) / 2;
	    int y = bounds.y + (bounds.height - rect.height) / 2;
	    sh.setLocation(x, y);

		sh.forceActive();
		sh.forceFocus();
		sh.open();
		// Packs again after opening on Linux, so the size is recomputed once the shell is visible.
		if(SystemUtils.IS_OS_LINUX) sh.pack();

		// Runs on every disposal, whether the login succeeded or the user cancelled. It frees both
		// images and, in switch-user mode, reapplies the ACL rules of the current login to the
		// device tree and refreshes it.
		sh.addDisposeListener(new DisposeListener(){
			public void widgetDisposed(DisposeEvent e){
				if(app != null && !app.isDisposed()) app.dispose();
				if(logo_image != null && !logo_image.isDisposed()) logo_image.dispose();

				if(switchUser){
					DevicesList.getDevicesListInstance().getLogicTree().applyAclListRules(ClientLoginManager.getInstance().getUser(), ClientLoginManager.getInstance().getRights());
					DevicesGuiTree.getDevicesTreeInstance().refreshTree(null);
				}
			}
		});
		
		// A nested event loop that keeps the constructor from returning until the dialog is gone.
		// It also processes the background thread's syncExec requests meanwhile.
		while (!sh.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}

	}
	/**
	 * Starts a worker thread that connects to the given server and logs in, so the UI thread is
	 * not blocked. trySlave is true only on the retry against the slave; it changes which error
	 * box appears when the server cannot be reached.
	 */
	private void connect(final String remoteIpAddress, final String remoteEjbPort, final String login, final String password, final boolean replicationMode, final boolean trySlave){
		bar.setSelection(0);
		btApply.setEnabled(false);
		btClose.setEnabled(false);
		final Thread connectionTestThread = new Thread(new Runnable(){
			public void run() {
				debugLogger.fine("user login started");
				// One-element arrays let the worker loop record results that the final syncExec
				// Runnable then reads, since captured locals must be effectively final.
				final boolean[] serverTest = new boolean[1];
				final String[] loginMessage = new String[1];
				final boolean[] protocolTest = new boolean[1];
				final String[] protocolVersionMessage = new String[1];
				// The loop breaks as soon as the configuration has been processed without an
				// exception, whether login then passed or failed. It also breaks immediately if
				// initialization fails. Another attempt happens only when the configuration is
				// null or parsing threw.
				for(int i = 0; i < 3; i++){
					debugLogger.fine("["+(i+1)+"] init client-server communication");
					// serverTest stays false if initialization fails. The final block then shows a
					// connection error rather than the protocol message built in the else branch.
					serverTest[0] = ClientCommands.getClientCommands().initClientCommander(remoteIpAddress, remoteEjbPort);
					if(serverTest[0]){
						debugLogger.fine("["+(i+1)+"] client-server communication ready");
						debugLogger.fine("get server configuration");
						HashMap<String, String> srvCfg = ClientCommands.getClientCommands().getRemoteConfiguration().getServerConfiguration();
						if(srvCfg != null){
							debugLogger.fine("received server configuration");
							try{
								// Integer.parseInt throws NumberFormatException for a missing or
								// non-numeric value. The exception is caught below, which marks
								// the server test failed and lets the loop try again.
								final int serverCommandsProtocolVersion = Integer.parseInt(srvCfg.get("nmps_protocol_version"));
								ServerConfigurations.serverCommandsProtocolVersion = serverCommandsProtocolVersion;
								ServerConfigurations.ftpPort = Integer.parseInt(srvCfg.get("nmps_ftp_port"));
								ServerConfigurations.ftpUser = srvCfg.get("nmps_ftp_user");
								ServerConfigurations.ftpPass = srvCfg.get("nmps_ftp_pass");
								ServerConfigurations.dbPort = Integer.parseInt(srvCfg.get("nmps_db_port"));
								DerbyDb.setDbPassword(srvCfg.get("nmps_db_pass"));
								ServerConfigurations.serverVersionString = srvCfg.get("nmps_version");
								ServerConfigurations.serverBuildNumberString = srvCfg.get("nmps_build_number");
								ServerConfigurations.serverReleaseDate = Integer.parseInt(srvCfg.get("nmps_release_date"));
								// A missing web-server status key is treated as disabled instead
								// of throwing.
								ServerConfigurations.webServerEnabled = (srvCfg.get("nmps_web_server_status") != null) ? srvCfg.get("nmps_web_server_status").equals("true") : false;
								
								ServerConfigurations.webServerUrl = (srvCfg.get("nmps_web_server_https_enabled").equals("true") ? "https" : "http")+"://"+remoteIpAddress+":"+srvCfg.get("nmps_web_server_port");
								
								ServerConfigurations.eventSeverityStyle = srvCfg.get("nmps_event_severity_style");
								
								// server protocol version check
								if(serverCommandsProtocolVersion == ClientCommands.getClientCommands().getClientCommnadsProtocolVersion()){
									debugLogger.fine("protocl version test = OK ("+serverCommandsProtocolVersion+")");
									protocolTest[0] = true;
									connectionTest = true;
								}else if(serverCommandsProtocolVersion != ClientCommands.getClientCommands().getClientCommnadsProtocolVersion()){
									debugLogger.severe("protocl version test = ERROR ("+serverCommandsProtocolVersion+")");
									protocolTest[0] = false;
									connectionTest = false;
									String message = al.bundle.getString("nmpClient.serverProtocolVersion")+" "+serverCommandsProtocolVersion+".\n";
									message += al.bundle.getString("nmpClient.clientProtocolVersion")+" "+ClientCommands.getClientCommands().getClientCommnadsProtocolVersion()+".\n\n";
									message += al.bundle.getString("nmpClient.protocolversionError");
									
									message+= "\n\n"+al.bundle.getString("nmpClient.updateUrls")+":\n";
									message+= "- NMP Server [Windows]: http://downloads.example/FTP/NMP_Server.zip\n";
									message+= "- NMP Server [Linux]: http://downloads.example/FTP/NMP_Server_Linux.tar.gz\n";
									message+= "- NMP Client [Windows]: http://downloads.example/FTP/NMP_Installer.zip\n";
									message+= "- NMP Client [Linux]: http://downloads.example/FTP/NMP_Installer_Linux.tar.gz";
									
									protocolVersionMessage[0] = message;
								}
								
								// Login is attempted only after the protocol check has passed.
								if(connectionTest){
									debugLogger.fine("login user");
									// loginUser returns null on success and an error text
									// otherwise. That text is shown to the user if login fails.
									loginMessage[0] = ClientLoginManager.getInstance().loginUser(login, password);
									debugLogger.fine("login status = "+(loginMessage[0] == null ? "OK" : loginMessage[0]));
									if(loginMessage[0] == null){
										connectionTest = true;
									}else{
										connectionTest = false;
									}
									
									if(connectionTest){ // login OK
										// import server defaults
										Properties serverProperties = ClientCommands.getClientCommands().getRemoteConfiguration().getServerProperties(false, false);
										al.importServerDefaultNewDeviceSettings(serverProperties);
									}
									// Stops retrying once the server has answered: a login failure
									// is reported, not retried.
									break;
								}else{
									debugLogger.severe("invalid server connection");
									break;
								}
							}catch(Exception e){
								serverTest[0] = false;
								NmpLogManager.getLogManager().debugLog(e);
								MsgBox.displayBox(sh, SWT.ICON_ERROR, "NMP Client - Login Erroe", e.getMessage()+"\n"+(e.getCause() != null ? e.getCause().getMessage() : ""));
							}
							
						}else{
							debugLogger.severe("could not get server configuration");
							serverTest[0] = false;
						}
						
						// The progress step runs on the UI thread through syncExec and is skipped
						// if the bar was disposed meanwhile.
						Display.getDefault().syncExec(new Runnable(){
							public void run() {
								if(bar != null && !bar.isDisposed()) bar.setSelection(bar.getSelection()+1);
							}
						});
					}else{
						debugLogger.severe("["+(i+1)+"] client-server communication not ready");
						String message = al.bundle.getString("nmpClient.protocolversionError");
						message+= "\n\n"+al.bundle.getString("nmpClient.updateUrls")+":\n";
						message+= "- NMP Server [Windows]: http://downloads.example/FTP/NMP_Server.zip\n";
						message+= "- NMP Server [Linux]: http://downloads.example/FTP/NMP_Server_Linux.tar.gz\n";
						message+= "- NMP Client [Windows]: http://downloads.example/FTP/NMP_Installer.zip\n";
						message+= "- NMP Client [Linux]: http://downloads.example/FTP/NMP_Installer_Linux.tar.gz";
						protocolVersionMessage[0] = message;
						break;
					}
				}
				// syncExec blocks the worker until this block has run. It is skipped entirely if
				// the dialog was disposed meanwhile.
				Display.getDefault().syncExec(new Runnable(){
					public void run() {
						if(sh != null && !sh.isDisposed()){
							btApply.setEnabled(true);
							btClose.setEnabled(true);
							bar.setSelection(3);
							// On success the status becomes true, and closing the shell disposes
							// it, which ends the constructor's event loop.
							if(connectionTest){
								al.setCurrentApplicationStatus(true);
								sh.close();
							}else{
								al.setCurrentApplicationStatus(false);
								// serverTest false means the server was unreachable or its
								// configuration could not be read or parsed. The boxes differ by
								// replication mode and by whether this call is already the slave
								// retry.
								if(!serverTest[0]){
									if(!replicationMode){
										MessageBox mb = new MessageBox(sh, SWT.ICON_ERROR);
										mb.setText(al.bundle.getString("info.txt1150"));
										mb.setMessage(al.bundle.getString("nmpClient.connectionError_1")+"\n\n"+al.bundle.getString("nmpClient.connectionError_2"));
										mb.open();
									}else if(!trySlave){
										MessageBox mb = new MessageBox(sh, SWT.ICON_ERROR | SWT.YES | SWT.NO);
										mb.setText(al.bundle.getString("info.txt1150"));
										mb.setMessage(al.bundle.getString("nmpClient.replication.masterNotAvailable"));
										
										// Answering Yes starts a second connect against the slave
										// values saved in the configuration, with trySlave true,
										// so a second failure shows the slave-unavailable box
										// instead of prompting again.
										int response = mb.open();
										if(response == SWT.YES){
											String remoteSlaveIpAddress = al.getApplicationConfigData().get("nmps_slave_host");
											String remoteSlaveServerPort = al.getApplicationConfigData().get("nmps_slave_ejb_port");
											connect(remoteSlaveIpAddress, remoteSlaveServerPort, login, password, replicationMode, true);
										}
									}else{
										MessageBox mb = new MessageBox(sh, SWT.ICON_ERROR);
										mb.setText(al.bundle.getString("info.txt1150"));
										mb.setMessage(al.bundle.getString("nmpClient.replication.slaveNotAvailable"));
										mb.open();
									}
								}else{
									// The server answered but the connection did not succeed: this
									// branch covers a protocol mismatch message and a login
									// failure message, each shown when set.
									if(protocolVersionMessage[0] != null){
										final MessageBox mb = new MessageBox(sh, protocolTest[0] ? SWT.ICON_WARNING : SWT.ICON_ERROR);
										mb.setText(al.bundle.getString("info.txt1150"));
										mb.setMessage(protocolVersionMessage[0]);
										mb.open();	
									}
									
									
									if(loginMessage[0] != null){
										final MessageBox mb = new MessageBox(sh, SWT.ICON_ERROR);
										mb.setText(al.bundle.getString("info.txt1150"));
										mb.setMessage(loginMessage[0]);
										mb.open();	
									}
								}
							}
						}
					}
				});
				debugLogger.fine("user login finished");
			}
		});
		connectionTestThread.start();
	}
	
	/**************************************** connectionTest *************************************/
	private ClientCommands clientCommands = null;
	/**
	 * Test dialog and its four status labels. Each label goes from "-" to IN PROGRESS (yellow) to
	 * OK (green) or ERROR (red).
	 */
	private Shell testerSh = null;
	private Label clientServerCommandsPortTest = null;
	private Label clientServerCommandsConnectionTest = null;
	private Label dbConnectiontTest = null;
	private Label serverSelfTest = null;
	
	/**
	 * Opens the connection-test dialog and replaces baos and ps with fresh streams on each call.
	 * System.err is redirected into ps so stack traces and other error output written during the
	 * tests end up in the log.
	 */
	private void connectionTest(final String masterServerIpAddress, final String commandsPort){
		baos = new ByteArrayOutputStream();
		ps = new PrintStream(baos);
		final PrintStream console = System.err; // error output is captured into the test log until the dialog is closed
		System.setErr(ps);
		
		// Child of the login dialog and application-modal, so the login form cannot be used while
		// a test is open.
		testerSh = new Shell(sh, SWT.APPLICATION_MODAL | SWT.TITLE | SWT.TOOL);
		testerSh.setText("Connection test");
		testerSh.setImage(sh.getImage());
		testerSh.setLayout(new GridLayout(2, false));
		
		
		Label l = new Label(testerSh, SWT.NONE); l.setText("Client-Server Commands Port");
														   l.setLayoutData(new GridData());
		clientServerCommandsPortTest = new Label(testerSh, SWT.NONE); clientServerCommandsPortTest.setText("-");
																	  clientServerCommandsPortTest.setLayoutData(new GridData());
		l = new Label(testerSh, SWT.NONE); l.setText("Client- Server Commands Connection");
										   l.setLayoutData(new GridData());
		clientServerCommandsConnectionTest = new Label(testerSh, SWT.NONE); clientServerCommandsConnectionTest.setText("-");
																			clientServerCommandsConnectionTest.setLayoutData(new GridData());
		l = new Label(testerSh, SWT.NONE); l.setText("Server Database Connection");
										   l.setLayoutData(new GridData());
		dbConnectiontTest = new Label(testerSh, SWT.NONE); dbConnectiontTest.setText("-");
														   dbConnectiontTest.setLayoutData(new GridData());
		l = new Label(testerSh, SWT.NONE); l.setText("Server SelfTest");
										   l.setLayoutData(new GridData());
		serverSelfTest = new Label(testerSh, SWT.NONE); serverSelfTest.setText("-");
														serverSelfTest.setLayoutData(new GridData());
		
		l = new Label(testerSh, SWT.SEPARATOR | SWT.HORIZONTAL); l.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, 2, 1));
		
		// Fixed size hints of 450x250 keep the log box the same size however much text a test
		// produces.
		GridData logGd = new GridData(SWT.FILL, SWT.BEGINNING, false, false, 2, 1); logGd.heightHint = 250; logGd.widthHint = 450;
		final Text log = new Text(testerSh, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.READ_ONLY | SWT.MULTI);
		log.setLayoutData(logGd);
		
		l = new Label(testerSh, SWT.SEPARATOR | SWT.HORIZONTAL); l.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, 2, 1));
		
		Composite c = new Composite(testerSh, SWT.NONE); c.setLayout(new GridLayout(2, true)); c.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, 2, 1));
		
		final Button btTest = new Button(c, SWT.PUSH);
		btTest.setText("Test Connection");
		btTest.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
					
		final Button btSaveResult = new Button(c, SWT.PUSH);
		btSaveResult.setText("Save Result");
		btSaveResult.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		
		
		final Button btClose = new Button(c, SWT.PUSH);
		btClose.setText("Close");
		btClose.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, 2, 1));
		
		
		// Close is disabled during a run. BusyIndicator shows the busy cursor while the Runnable
		// executes, and that Runnable keeps dispatching events until the worker sets done, so the
		// label updates made through syncExec still get processed.
		btTest.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				btClose.setEnabled(false);
				Runnable testThreaad = new Runnable() {
					// Set by the worker thread as its last step; the event loop below spins until
					// it flips.
					boolean done = false;
					@Override
					public void run() {
						Thread thread = new Thread(new Runnable(){
							public void run() {
								ps.println("BEGIN TEST");
								ps.println("--------------------------");
								ps.println();
								
								testerSh.getDisplay().syncExec(new Runnable(){
									public void run() {
										btTest.setEnabled(false);
									}
								});
								// Fixed order: raw port probe, commander connection, database
								// query, then the server self test, which runs only if the
								// connection test passed. The database test runs after the
								// connection test, which stores the database password taken from
								// the server configuration.
								testClientCommandsPort(commandsPort, masterServerIpAddress);
								boolean clientServerCommandsAvailable = testClientCommandsConnection(commandsPort, masterServerIpAddress);
								testDbConnection();
								if(clientServerCommandsAvailable) serverSelfTest();
								// Closes the test commander when the connection test obtained one.
								// Errors here are only logged, so the report is still finished.
								try{ if(clientCommands != null) ClientCommands.getClientCommands().closeTestClientComander(); }catch(Exception e ){NmpLogManager.getLogManager().debugLog(e);}
								
								ps.println();
								ps.println("--------------------------");
								ps.println("END TEST");
								
								testerSh.getDisplay().syncExec(new Runnable(){
									public void run() {
										try{
											// Copies everything captured so far into the log, then
											// resets the buffer so the next run's output starts
											// empty and the log shows only the latest run.
											log.setText(baos.toString());
											baos.flush();
											baos.reset();
										}catch(Exception e){}
										btTest.setEnabled(true);
										testerSh.layout();
										testerSh.pack();
										btClose.setEnabled(true);
									}
								});
								done = true;
							}	
						});
						thread.start();
						while(!done){
							if (!testerSh.getDisplay().readAndDispatch())
								testerSh.getDisplay().sleep();
						}
					}
				};
				BusyIndicator.showWhile(testerSh.getDisplay(), testThreaad);
			}
		});
		// Saves the log's current text to the chosen file using the platform default charset. A
		// cancelled dialog returns null and writes nothing; write errors are only logged.
		btSaveResult.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				FileDialog fd = new FileDialog(testerSh, SWT.SAVE);
				fd.setFilterExtensions(new String[]{"*.log"});
				fd.setFileName("connection_test_result.log");
				String path = fd.open();
				if(path != null){
					try{
						FileOutputStream fos = new FileOutputStream(new File(path));
						fos.write(log.getText().getBytes());
						fos.flush();
						fos.close();
					}catch(Exception ex ){
						NmpLogManager.getLogManager().debugLog(ex);
					}
				}
			}
		}); 
		// Restores the System.err saved when the dialog opened, then closes and clears the buffer
		// streams before closing the dialog.
		btClose.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				System.setErr(console); // restore the original error stream
				// close baos and ps 
				try{
					baos.close();
					baos = null;
					ps.close();
					ps = null;
				}catch(Exception e2){}
				testerSh.close();
			}
		});
		
		testerSh.pack();
		// Opens at the login dialog's top-left corner.
		testerSh.setLocation(sh.getLocation());
		testerSh.open();
	}
	
	/**
	 * Probes the commands port by opening and immediately closing a plain TCP socket. A
	 * non-numeric port, an unknown host or a refused connection all end in the catch, which marks
	 * ERROR and writes the stack trace to the log. Example: port "abc" fails in parseInt.
	 */
	private void testClientCommandsPort(final String commandsPort, final String masterServerIpAddress){
		try{
			ps.println("TESTING: Client-Server commands port");
			ps.println("--------------------------------");
			
			testerSh.getDisplay().syncExec(new Runnable(){
				public void run() {
					clientServerCommandsPortTest.setText("IN PROGRESS");
					clientServerCommandsPortTest.setBackground(testerSh.getDisplay().getSystemColor(SWT.COLOR_YELLOW));
					clientServerCommandsPortTest.pack();
				}
			});
			
			int port = Integer.parseInt(commandsPort);
			Socket socket = new Socket(masterServerIpAddress, port);
			socket.close();
			

			testerSh.getDisplay().syncExec(new Runnable(){
				public void run() {
					clientServerCommandsPortTest.setText("OK");
					clientServerCommandsPortTest.setBackground(testerSh.getDisplay().getSystemColor(SWT.COLOR_DARK_GREEN));
					clientServerCommandsPortTest.pack();
				}
			});
			ps.println("Client-Server commands port: OK");
			ps.println("================================");
			ps.println();
		}catch(Exception e){	
			testerSh.getDisplay().syncExec(new Runnable(){
				public void run() {
					clientServerCommandsPortTest.setText("ERROR");
					clientServerCommandsPortTest.setBackground(testerSh.getDisplay().getSystemColor(SWT.COLOR_RED));
					clientServerCommandsPortTest.pack();
				}
			});
			ps.println("Client-Server commands port: ERROR");
			ps.println(e.getMessage());
			e.printStackTrace(ps);
			ps.println("================================");
			ps.println();
		}
	}
	
	/**
	 * Tries to initialize a commander up to three times and returns true once the server
	 * configuration arrives. Unlike connect, a failed initialization does not stop the loop, so
	 * all three attempts run. message keeps the reason from the last failure for the log.
	 */
	private boolean testClientCommandsConnection(final String commandsPort, final String masterServerIpAddress){
		boolean testResult = false;
		try{
			ps.println("TESTING: Client-Server connection");
			ps.println("--------------------------------");
			
			testerSh.getDisplay().syncExec(new Runnable(){
				public void run() {
					clientServerCommandsConnectionTest.setText("IN PROGRESS");
					clientServerCommandsConnectionTest.setBackground(testerSh.getDisplay().getSystemColor(SWT.COLOR_YELLOW));
					clientServerCommandsConnectionTest.pack();
				}
			});
			String[] message = {"no connection"};
			boolean test = false;
			for(int i = 0; i < 3; i++){
				test = ClientCommands.getClientCommands().initClientCommander(masterServerIpAddress, commandsPort);
				if(test){
					clientCommands = ClientCommands.getClientCommands();
					HashMap<String, String> srvCfg = ClientCommands.getClientCommands().getRemoteConfiguration().getServerConfiguration();
					if(srvCfg != null){
						
						// Stores the database password from the server configuration, as connect
						// does during login.
						DerbyDb.setDbPassword(srvCfg.get("nmps_db_pass"));
						test = true;
						break;
					}else{
						test = false;
						message[0] = "connected but did not get server cfg";
					}
				}else{
					test = false;
					message[0] = ClientCommands.getClientCommands().errorMessage;
				}
			}
			if(test){
				testerSh.getDisplay().syncExec(new Runnable(){
					public void run() {
						clientServerCommandsConnectionTest.setText("OK");
						clientServerCommandsConnectionTest.setBackground(testerSh.getDisplay().getSystemColor(SWT.COLOR_DARK_GREEN));
						clientServerCommandsConnectionTest.pack();
					}
				});
				ps.println();
				ps.println("Client-Server connection test: OK");
				ps.println("================================");
				ps.println();
				testResult = true;
				return testResult;
			}else{
				testerSh.getDisplay().syncExec(new Runnable(){
					public void run() {
						clientServerCommandsConnectionTest.setText("ERROR");
						clientServerCommandsConnectionTest.setBackground(testerSh.getDisplay().getSystemColor(SWT.COLOR_RED));
						clientServerCommandsConnectionTest.pack();
					}
				});
				ps.println();
				ps.println("Client-Server connection test: ERROR ("+message[0]+")");
				ps.println("================================");
				ps.println();
				return testResult;
			}
		}catch(Exception e){	
			testerSh.getDisplay().syncExec(new Runnable(){
				public void run() {
					clientServerCommandsConnectionTest.setText("ERROR");
					clientServerCommandsConnectionTest.setBackground(testerSh.getDisplay().getSystemColor(SWT.COLOR_RED));
					clientServerCommandsConnectionTest.pack();
				}
			});
			ps.println("Client-Server connection test: ERROR");
			ps.println(e.getMessage());
			e.printStackTrace(ps);
			ps.println("================================");
			ps.println();
		}
		return testResult;
	}
	/**
	 * Checks the remote database by running a count on the users table. Receiving a result row
	 * counts as OK, whatever the count is. The statement and connection are closed on the normal
	 * paths.
	 */
	private void testDbConnection(){
		try{
			ps.println("TESTING: Database Connection");
			ps.println("--------------------------------");
			
			testerSh.getDisplay().syncExec(new Runnable(){
				public void run() {
					dbConnectiontTest.setText("IN PROGRESS");
					dbConnectiontTest.setBackground(testerSh.getDisplay().getSystemColor(SWT.COLOR_YELLOW));
					dbConnectiontTest.pack();
				}
			});
			DbConnector conector = DbConnector.getDbConnectorInstance();
			if(conector != null){
				Connection dbConnection = conector.getRemoteDbConnection();
				if(dbConnection != null){
					Statement dbStatement = dbConnection.createStatement();
					ResultSet rs = dbStatement.executeQuery("SELECT COUNT(*) FROM users");
					if(rs != null){
						if(rs.next()){
							testerSh.getDisplay().syncExec(new Runnable(){
								public void run() {
									dbConnectiontTest.setText("OK");
									dbConnectiontTest.setBackground(testerSh.getDisplay().getSystemColor(SWT.COLOR_DARK_GREEN));
									dbConnectiontTest.pack();
								}
							});
							ps.println();
							ps.println("Database Connection: OK");
							ps.println("================================");
							ps.println();
						}
						rs.close();
					}else{
						testerSh.getDisplay().syncExec(new Runnable(){
							public void run() {
								dbConnectiontTest.setText("ERROR (could not get data)");
								dbConnectiontTest.setBackground(testerSh.getDisplay().getSystemColor(SWT.COLOR_RED));
								dbConnectiontTest.pack();
							}
						});
						ps.println();
						ps.println("Database Connection: ERROR (could not get data)");
						ps.println("================================");
						ps.println();
					}
					dbStatement.close();
					dbConnection.close();
				}else{
					testerSh.getDisplay().syncExec(new Runnable(){
						public void run() {
							dbConnectiontTest.setText("ERROR");
							dbConnectiontTest.setBackground(testerSh.getDisplay().getSystemColor(SWT.COLOR_RED));
							dbConnectiontTest.pack();
						}
					});
					ps.println();
					// An empty error text from the connector is replaced by a generic phrase.
					ps.println("Database Connection: ERROR ("+(conector.errorMessage.equals("") ? "could not establish connection" : conector.errorMessage)+")");
					ps.println("================================");
					ps.println();
				}
			}else{
				testerSh.getDisplay().syncExec(new Runnable(){
					public void run() {
						dbConnectiontTest.setText("ERROR (no connection)");
						dbConnectiontTest.setBackground(testerSh.getDisplay().getSystemColor(SWT.COLOR_RED));
						dbConnectiontTest.pack();
					}
				});
				ps.println();
				ps.println("Database Connection: ERROR (no connection)");
				ps.println("================================");
				ps.println();
			}
		}catch(Exception e){	
			// Copied into a local variable so the label Runnable can capture it.
			String tmp = e.getMessage();
			testerSh.getDisplay().syncExec(new Runnable(){
				public void run() {
					dbConnectiontTest.setText("ERROR ("+tmp+")");
					dbConnectiontTest.setBackground(testerSh.getDisplay().getSystemColor(SWT.COLOR_RED));
					dbConnectiontTest.pack();
				}
			});
			ps.println();
			ps.println("Database Connection: ERROR");
			ps.println(e.getMessage());
			e.printStackTrace(ps);
			ps.println("================================");
			ps.println();
		}
	}
	/**
	 * Asks the server, through the commander obtained by the connection test, for its self-test
	 * report and copies it verbatim into the log. A null report is logged as an error with its own
	 * reason, and a missing commander keeps the default "no connection" reason.
	 */
	private void serverSelfTest(){
		try{
			ps.println("TESTING: Server self test");
			ps.println("--------------------------------");
			
			testerSh.getDisplay().syncExec(new Runnable(){
				public void run() {
					serverSelfTest.setText("IN PROGRESS");
					serverSelfTest.setBackground(testerSh.getDisplay().getSystemColor(SWT.COLOR_YELLOW));
					serverSelfTest.pack();
				}
			});
			String[] message = {"no connection"};
			boolean test = false;
			String selfTestResult = null;
			if(clientCommands != null){
				selfTestResult = clientCommands.getRemoteConfiguration().serverSelfTest();
				if(selfTestResult != null){
					test = true;
				}else{
					test = false;
					message[0] = "connected but did not get server self test result";
				}
			}
			
			if(test){
				testerSh.getDisplay().syncExec(new Runnable(){
					public void run() {
						serverSelfTest.setText("Result received");
						serverSelfTest.setBackground(testerSh.getDisplay().getSystemColor(SWT.COLOR_DARK_GREEN));
						serverSelfTest.pack();
					}
				});
				ps.println();
				ps.println("Server self test: result received");
				ps.println();
				ps.println(selfTestResult);
				ps.println("================================");
				ps.println();
			}else{
				testerSh.getDisplay().syncExec(new Runnable(){
					public void run() {
						serverSelfTest.setText("ERROR");
						serverSelfTest.setBackground(testerSh.getDisplay().getSystemColor(SWT.COLOR_RED));
						serverSelfTest.pack();
					}
				});
				ps.println();
				ps.println("Server self test: ERROR ("+message[0]+")");
				ps.println("================================");
				ps.println();
			}
		}catch(Exception e){
			testerSh.getDisplay().syncExec(new Runnable(){
				public void run() {
					serverSelfTest.setText("ERROR");
					serverSelfTest.setBackground(testerSh.getDisplay().getSystemColor(SWT.COLOR_RED));
					serverSelfTest.pack();
				}
			});
			ps.println("Server self test: ERROR");
			ps.println(e.getMessage());
			e.printStackTrace(ps);
			ps.println("================================");
			ps.println();
		}
	}
	/**
	 * Shared buffer and its PrintStream. All test methods write to ps, the Test handler copies
	 * baos into the log, and Close closes both and sets them to null.
	 */
	private ByteArrayOutputStream baos = null;
	private PrintStream ps = null;
	/**************************************** connectionTest *************************************/
}
