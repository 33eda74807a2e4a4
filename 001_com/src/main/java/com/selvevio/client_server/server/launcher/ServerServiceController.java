/*
 * Builds a modal SWT dialog that installs or uninstalls the server as a Windows service through a
 * WinRun4J launcher executable. The constructor picks the service identity (NMP or SBM) from which
 * server jar sits in the working directory, and picks the JVM DLL path. Each button first rewrites
 * the service's INI file through writeIniFile, then runs the executable with a register or
 * unregister switch. The executable's output is copied line by line into the dialog's log table
 * via logMessage.
 */
package com.selvevio.client_server.server.launcher;

import com.selvevio.ReleaseInfo;
import com.selvevio.applicationLogic.Versionization;
import com.selvevio.gui.MsgBox;
import com.selvevio.log.NmpLogManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.net.InetAddress;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class ServerServiceController {

	private String currentDir = System.getProperty("user.dir");
	private String fileSeparator = System.getProperty("file.separator");
	private String lineSeparator = System.getProperty("line.separator");
	/**
	 * Default path under the client VM folder, e.g. "<user.dir>\jre\bin\client\jvm.dll"; the
	 * constructor may switch it to the server folder.
	 */
	private String jvmDllPath = currentDir + fileSeparator + "jre" + fileSeparator +
							"bin" + fileSeparator + "client" + fileSeparator + "jvm.dll";

	/**
	 * These identity fields start with NMP values and are kept when neither server jar is found in
	 * the working directory.
	 */
	private String serviceId = "NmpServerService";
	private String serviceName = Versionization.getBrandingData( "company") + " NMP Server Service";
	private String serviceDescription = Versionization.getBrandingData( "company") + " Network Management Platform Server Service";
	private String exeServiceController = serviceId + ".exe";
	private String serverJarFile = "NMPServer.jar";
	/**
	 * Host name of the local machine, used to prefill the domain field; left empty if the lookup
	 * fails.
	 */
	private String userDomain = "";
	
	public ServerServiceController(){
		try{
			// A specification version of "32" selects the client VM folder; any other non-null
			// value selects the server folder, e.g. "64" gives "...\jre\bin\server\jvm.dll". With
			// no version the field default (client) stays.
			if(ServerServiceController.class.getPackage().getSpecificationVersion() != null){
				jvmDllPath = currentDir + fileSeparator + "jre" + fileSeparator +
						     "bin" + fileSeparator + 
						     (ServerServiceController.class.getPackage().getSpecificationVersion().equals("32") ? "client" : "server") + fileSeparator + "jvm.dll";					     
			}
			
			InetAddress localaddr = InetAddress.getLocalHost();
			userDomain = localaddr.getHostName();
			
			File nmps = new File(currentDir + fileSeparator + "NMPServer.jar");
			File sbms = new File(currentDir + fileSeparator + "SBMServer.jar");
			
			// NMPServer.jar takes priority: when both jars exist, the NMP identity is used and
			// SBMServer.jar is ignored.
			if(nmps.exists()){
				serviceId = "NmpServerService";
				serviceName = Versionization.getBrandingData( "company") + " NMP Server Service";
				serviceDescription = Versionization.getBrandingData( "company") + " Network Management Platform Server Service";
				exeServiceController = serviceId + ".exe";
				serverJarFile = "NMPServer.jar"; 				
			} else if(sbms.exists()){
				serviceId = "SbmServerService";
				serviceName = Versionization.getBrandingData( "company") + " SBM Server Service";
				serviceDescription = Versionization.getBrandingData( "company") + " Smart Building Management Server Service";
				exeServiceController = serviceId + ".exe";
				serverJarFile = "SBMServer.jar"; 				
			}
			
		}catch(Exception e){
			userDomain = "";
		}
	}
	
	/**
	 * Both stay null until the dialog is built; logMessage checks logTable and does nothing while
	 * it is null.
	 */
	private Shell toolShell = null;
	private Table logTable = null;
	public void openServiceControllerWindow(Shell parentShell){
		// Nothing is built unless the user confirms with OK; Cancel returns at once.
		int response = com.selvevio.gui.MsgBox.displayBox(parentShell, SWT.OK|SWT.CANCEL|SWT.ICON_INFORMATION, serviceName + " Control",
				"In order to install/uninstall " + serviceName + " You must start server as System Administrator.\nProceed if server is started " +
				"from System Administrator account or cancel and restart server with System Administrator rights.");
		if(response == SWT.OK){
			toolShell = new Shell(parentShell, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
			toolShell.setText(serviceName + " Control");
			toolShell.setLayout(new GridLayout(2, true));
	
			// Read-only help text drawn with the widget background colour, giving the net
			// start/stop commands for the chosen serviceId.
			Text t = new Text(toolShell, SWT.MULTI);
			t.setBackground(t.getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
			t.setText("If the " + serviceName + " was installed, Windows \"net\" command can be used to control the service." +
					"\n- net start " + serviceId + " (to start service)" +
					"\n- net stop " + serviceId + " (to stop service)" +
					"\n\nService is installed with \"auto\" start type. To configure service use Windows Service tool (Control Panel\\Administrative tool\\Services)." +
					"\n\nServer should be configured before starting the service.\nIn other case Server service will start with default settings.");
			t.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, 2, 1));
			
			new Label(toolShell, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(new GridData(SWT.FILL , GridData.CENTER , true, false, 2, 1));
	
			
			Label l = new Label(toolShell, SWT.NONE);
			l.setText("Local user account:");
			l.setLayoutData(new GridData());
			
			final Button btLocalUser = new Button(toolShell, SWT.CHECK);
			
			GridData gd = new GridData(GridData.CENTER , GridData.CENTER , true, false);
			gd.widthHint = 150;
			btLocalUser.setLayoutData(gd);
			
			l = new Label(toolShell, SWT.NONE);
			l.setText("User specified to execute the service:");
			l.setLayoutData(new GridData());
						
			final Text userTxt = new Text(toolShell, SWT.BORDER);
			// The user name is prefilled with the current OS account and kept disabled, so the
			// service runs as that account.
			userTxt.setEnabled(false);
			userTxt.setText(System.getProperty("user.name"));
			gd = new GridData(SWT.BEGINNING , GridData.CENTER , true, false);
			gd.widthHint = 150;
			userTxt.setLayoutData(gd);
			
			
			l = new Label(toolShell, SWT.NONE);
			l.setText("Specified user password:");
			l.setLayoutData(new GridData());
			
			final Text userPass = new Text(toolShell, SWT.BORDER | SWT.PASSWORD);
			gd = new GridData(SWT.BEGINNING , GridData.CENTER , true, false);
			gd.widthHint = 150;
			userPass.setLayoutData(gd);
			
			l = new Label(toolShell, SWT.NONE);
			l.setText("Specified user domain:");
			l.setLayoutData(new GridData());
			
			// Local widget shadows the field of the same name; its initial text comes from
			// this.userDomain.
			final Text userDomain = new Text(toolShell, SWT.BORDER);
			userDomain.setText(this.userDomain);
			gd = new GridData(SWT.BEGINNING , GridData.CENTER , true, false);
			gd.widthHint = 150;
			userDomain.setLayoutData(gd);

			btLocalUser.addSelectionListener(new SelectionAdapter(){
				 public void widgetSelected(SelectionEvent e) {
					 // A local account does not use a domain, so the domain field is disabled
					 // while the check box is ticked.
					 userDomain.setEnabled(!btLocalUser.getSelection());
				 }
			});
			
			Button btInstallService = new Button(toolShell, SWT.PUSH);
			btInstallService.setText("Install " + serviceName);
			btInstallService.setLayoutData(new GridData(GridData.CENTER , GridData.CENTER, true, false, 2, 1));
			btInstallService.addSelectionListener(new SelectionAdapter(){
				public void widgetSelected(SelectionEvent e) {
					// Text values are read at click time, so any edits made before pressing
					// Install are used.
					install_WinRun4JService(userTxt.getText(), userDomain.getText(), userPass.getText(), btLocalUser.getSelection());
				}
			});
			
			new Label(toolShell, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(new GridData(SWT.FILL , GridData.CENTER , true, false, 2, 1));
			
			Button btUnInstallService = new Button(toolShell, SWT.PUSH);
			btUnInstallService.setText("Uninstall " + serviceName);
			btUnInstallService.setLayoutData(new GridData(GridData.CENTER , GridData.CENTER, true, false, 2, 1));
			btUnInstallService.addSelectionListener(new SelectionAdapter(){
				public void widgetSelected(SelectionEvent e) {
					uninstall_WinRun4JService();
				}
			});
			

			new Label(toolShell, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(new GridData(SWT.FILL , GridData.CENTER , true, false, 2, 1));
			
			logTable = new Table(toolShell, SWT.BORDER);
			logTable.setLinesVisible(false);
			logTable.setHeaderVisible(false);

			gd = new GridData(SWT.FILL , SWT.FILL , true, true, 2, 1);
			gd.heightHint = 150;
			logTable.setLayoutData(gd);

			new Label(toolShell, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(new GridData(SWT.FILL , GridData.CENTER , true, false, 2, 1));
			
			Button btCancel = new Button(toolShell, SWT.PUSH);
			btCancel.setText("Cancel");
			btCancel.setLayoutData(new GridData(GridData.CENTER , GridData.CENTER , true, false, 2, 1));
			btCancel.addSelectionListener(new SelectionAdapter(){
				public void widgetSelected(SelectionEvent e) {
					toolShell.close();
				}
			});
			
			toolShell.pack();
			toolShell.open();
			
			// Runs its own event loop, so this method blocks its caller until the dialog is closed
			// and disposed.
			while (!toolShell.isDisposed()) {
				if (!toolShell.getDisplay().readAndDispatch())
					toolShell.getDisplay().sleep();
			}
		}
	}
	
	/*************************************
	 * Install/Uninstall WinRun4J service 
	 *************************************/
	private void install_WinRun4JService(String user, String domain, String password, boolean localAccount){
		logMessage("Trying to install service");
		boolean status = writeIniFile(user, domain, password, localAccount);
		if(status){
			// The switch tells the launcher to register itself as a service, using the INI file
			// written just before.
			String[] commands = {exeServiceController, "--WinRun4J:RegisterService"};
			try {
				Process p = Runtime.getRuntime().exec(commands);
				BufferedReader input = new BufferedReader (new InputStreamReader(p.getInputStream()));
				String line;
				// Reads the launcher's standard output until end of stream, showing each line in
				// the log table, then waits for the process to exit.
				while ((line = input.readLine()) != null) {
					logMessage(line);
				}
				
				p.waitFor();
				input.close();
			} catch (Exception e) {
				// Failures to start or read the process go to the debug log, not to the dialog's
				// table.
				NmpLogManager.getLogManager().debugLog(e);
			}
			
			// After registration the INI file is rewritten with the same user but a null password,
			// so it ends without a service.password line. This happens even if the register
			// command failed.
			writeIniFile(user, domain, null, localAccount);
		}
	}
	
	private void uninstall_WinRun4JService(){
		logMessage("Trying to uninstall service");
		// The INI is rewritten with no user or password before unregistering; the command only
		// runs if that write succeeded.
		boolean status = writeIniFile(null, null, null, false);
		if(status){
			String[] commands = {exeServiceController, "--WinRun4J:UnregisterService"};
			try {
				Process p = Runtime.getRuntime().exec(commands);
				BufferedReader input = new BufferedReader (new InputStreamReader(p.getInputStream()));
				String line;
				while ((line = input.readLine()) != null) {
					logMessage(line);
				}
				
				p.waitFor();
				input.close();
			} catch (Exception e) {
				NmpLogManager.getLogManager().debugLog(e);
			}
		}
	}
	
	/**
	 * Overwrites "<serviceId>.ini" relative to the process working directory and returns true, or
	 * logs the exception message and returns false. The caller must pass a non-null user for the
	 * service.user line and a non-null password for the service.password line; either is omitted
	 * when null.
	 */
	private boolean writeIniFile(String user, String domain, String password, boolean localAccount){
		try{
			BufferedWriter out = new BufferedWriter(new FileWriter(serviceId + ".ini"));
			out.write("working.directory=.\\" + lineSeparator);
			out.write("classpath.1=" + serverJarFile + lineSeparator);
			out.write("classpath.2=WinRun4J.jar" + lineSeparator);
			// Points the launcher at the JVM DLL chosen in the constructor, so the service runs
			// the bundled runtime.
			out.write("vm.location="+ jvmDllPath + lineSeparator);
			out.write("arg.1=start" + lineSeparator);
			out.write("service.class=com.WinRun4JNmpServerService" + lineSeparator);
			out.write("service.id=" + serviceId + lineSeparator);
			out.write("service.name=" + serviceName + lineSeparator);
			out.write("service.description=" + serviceDescription + lineSeparator);
			out.write("service.startup=auto" + lineSeparator);
			if(user != null){
				// A local account is written as ".\" plus the name, e.g. ".\admin"; otherwise
				// name@domain, e.g. "admin@HOST". If the domain is null the text "null" is
				// appended.
				String userAccount = (localAccount ? ".\\" + user : user + "@" + domain);
				out.write("service.user=" + userAccount + lineSeparator);
			}
			if(password != null && !password.equals(null)){
				out.write("service.password=" + password + lineSeparator);
			}
			out.write("vmarg.1=-Xms256M" + lineSeparator);
			// 32-bit releases get a fixed 1024M heap cap; others size the heap as 80 percent of
			// available memory.
			if(ReleaseInfo.getReleaseInfo().getCpuArchVersion().equals("32bit")){
				out.write("vmarg.2=-Xmx1024M" + lineSeparator);
			}
			else{
				out.write("vmarg.2=-XX:MaxRAMPercentage=80" + lineSeparator);
			}
			out.write("vmarg.3=-XX:MinHeapFreeRatio=20" + lineSeparator);
			out.write("vmarg.4=-XX:MaxHeapFreeRatio=30" + lineSeparator);
			out.write("vmarg.5=-XX:+UseSerialGC" + lineSeparator);
			out.write("vmarg.6=-javaagent:./lib/openEJB/openejb-javaagent-8.0.9.jar" + lineSeparator);
			out.write("log=nmps_service.log" + lineSeparator);
			out.write("log.level=info" + lineSeparator);
			out.write("log.overwrite=true" + lineSeparator);
			// Last entry is written without a trailing line separator.
			out.write("log.roll.size=10");
			out.flush();
			out.close();
			return true;
		}catch(Exception ex){
			logMessage(ex.getMessage());
			return false;
		}
	}
	
	/**
	 * Appends one row to the log table and scrolls it into view; messages are dropped when the
	 * dialog has not been built.
	 */
	private void logMessage(String message){
		if(logTable != null){
			TableItem ti = new TableItem(logTable, SWT.NONE);
			ti.setText(message);
			logTable.showItem(ti);
		}
	}
	
}
