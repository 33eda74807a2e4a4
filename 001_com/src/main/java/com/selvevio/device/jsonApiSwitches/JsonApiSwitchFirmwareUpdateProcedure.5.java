/*
 * Builds the window that runs a firmware update over a list of switch addresses and wires the
 * listeners that move the procedure through its states. It lays out a file-selection group, a
 * status table with one row and embedded progress bar per address, a totals area, and a button
 * row. Picking a firmware file sizes the progress bars and enables Start, Schedule and the log
 * option. In production mode the last remembered file is reused instead, and in client mode
 * control passes straight to the client-server procedure. Starting moves retried addresses back
 * into ipList, locks the controls, sets inProgress, optionally attaches a CSV file log, then calls
 * startUpdateProcedure. closeAllowed, inProgress, wasScheduled and the global
 * firmwareUpdateInProgress flag decide whether the window may close and what closing does.
 */
package com.selvevio.device.jsonApiSwitches;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.applicationLogic.LogShortFormatter;
import com.selvevio.client_server.beans.DeviceFirmwareUpdateProcedure;
import com.selvevio.gui.GuiActions;
import com.selvevio.gui.GuiApplicationMain;
import com.selvevio.gui.GuiDisplay;
import com.selvevio.gui.GuiLogicAndAdditionalWindows;
import com.selvevio.licenseManager.v2.Nmpv2LicenseManager;
import com.selvevio.log.NmpLogManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * This class implements firmware update procedure by using JSON-RPC API-s 
 */
public class JsonApiSwitchFirmwareUpdateProcedure {
	/**
	 * Gives the anonymous listeners below a short reference to the enclosing instance.
	 */
	private JsonApiSwitchFirmwareUpdateProcedure this_obj = this;
	/**
	 * When false, the shell listener cancels every close request, whatever the other flags say.
	 */
	private boolean closeAllowed = true;
	/**
	 * Set true when Start is pressed. While true, pressing the Start button again calls
	 * finishUpdateProcedure, and closing the window asks for confirmation.
	 */
	private boolean inProgress = false;
	/**
	 * When true, closing in client mode does not tell the server bean to finish the procedure.
	 */
	private boolean wasScheduled = false;
	/**
	 * Passed unchanged to startUpdateProcedure when Start is pressed.
	 */
	private boolean multiThread = false;
	private File firmware; // selected firmware file
	private String originalFileName;
	/**
	 * Stays -1 until a firmware file is chosen, then holds two and a half times the file length.
	 */
	private int fileSize = -1;
	/**
	 * Stays -1 until a file is chosen, then holds the number of addresses in ipList at that moment
	 * and serves as the total bar maximum.
	 */
	private int maxSize = -1;
	private ArrayList<String> ipList; // list of ip's for firmware update
	/**
	 * Addresses move between this and the error list and ipList; on a restart, entries found here
	 * or in the error list are appended back to ipList.
	 */
	private ArrayList<String> ipListInProgress;
	private ArrayList<String> ipListFinishedOk;
	private ArrayList<String> ipListFinishedError;
	/**
	 * Keyed by address; one entry per ipList address is created when the table is built, holding
	 * that row's TableItem and progress bar.
	 */
	private HashMap<String, SwitchUpdateInfo> updateInfo; //list of device update info
	private Logger logger;
	/**
	 * Path of the CSV log. When set it always ends in .csv, and it is null whenever the log
	 * checkbox is cleared.
	 */
	private String logFilePath;
	private ApplicationLogic al;
	private Shell parentShell;
	private Shell shell;
	private Table statusTable;
	private ProgressBar totalBar;
	private Button btStartUpdate;
	private Button btFileSelect;
	private Button btLogFile;
	private Button btScheduleUpdate;
	private Button btClose;
	private Label lUpdateStatus;
	private Label lName;
	private Label lStatus;
	private ProgressBar fileUploadBar;
	private Label lLogPath;

	// used in client server mode
	private DeviceFirmwareUpdateProcedure deviceFirmwareUpdateProcedureBean = null; 

	/**
	 * Displays progress bar window
	 */
	private void displayProgressBarWindow() {
		// Raised before any widget is created; only the close listener lowers it again.
		GuiApplicationMain.firmwareUpdateInProgress = true; // this status disables all other interaction until firmware update is finished

		// shell
		if (this.parentShell != null) {
			// As a child of the parent shell the window reuses its icon; without a parent it
			// becomes a top-level shell on the shared display.
			shell = new Shell(this.parentShell, SWT.CLOSE|SWT.TITLE|SWT.MIN|SWT.MAX|SWT.RESIZE);
	        shell.setImage(this.parentShell.getImage());
		} else {
			shell = new Shell (GuiDisplay.getDisplayInstance(), SWT.CLOSE|SWT.TITLE|SWT.MIN|SWT.MAX|SWT.RESIZE); 
		}
		shell.setText(al.bundle.getString("popup.dev.txt22"));
		GridLayout shGl = new GridLayout();
		shGl.numColumns = 1;

		//composite
		GridData shellGd = new GridData();
		shellGd.grabExcessHorizontalSpace = true;
		shellGd.horizontalAlignment = SWT.FILL;
		shellGd.grabExcessVerticalSpace = true;
		shellGd.verticalAlignment = SWT.FILL;
		// Holds both information groups so they scroll when the window is smaller than their
		// packed size; the button group stays outside it.
		ScrolledComposite sc = new ScrolledComposite(shell, SWT.H_SCROLL | SWT.V_SCROLL);
		sc.setLayoutData(shellGd);
		
		RowLayout rl = new RowLayout(SWT.VERTICAL);
		rl.fill = true;
		
		// ScrolledComposite does not size its content by itself, so this container is packed
		// before it is set as content.
		Composite container = new Composite(sc, SWT.NONE);
		container.setLayout(rl);
		// .composite
		
		// grp1: update files
		Group grp = new Group(container, SWT.NONE);
		grp.setText(al.bundle.getString("info.txt861"));
		grp.setLayoutData(new RowData());
		GridLayout grpGl = new GridLayout();
		grpGl.numColumns = 2;
		grpGl.makeColumnsEqualWidth = false;
		
		GridData grpGd = new GridData();
		grpGd.horizontalSpan = 2;
		grpGd.grabExcessHorizontalSpace = true;
		grpGd.horizontalAlignment = SWT.FILL;
		// Width hint on the two-column file button sets the minimum width of the whole first
		// group.
		grpGd.widthHint = 500;
		// button for firmware selection
		btFileSelect = new Button(grp, SWT.PUSH);
		btFileSelect.setText(al.bundle.getString("info.txt862"));
		btFileSelect.setLayoutData(grpGd);
		
		// Each control gets a fresh GridData, since SWT layout data must not be shared between
		// controls.
		grpGd = new GridData(SWT.BEGINNING, GridData.CENTER, false, false);
		
		// name location
		Label l = new Label(grp, SWT.NONE);
		// Client mode labels this row as a status; otherwise it uses the location text, later
		// filled with the file's directory.
		l.setText(al.nmpClientMode ? al.bundle.getString("global.status")+":" : al.bundle.getString("info.txt291")+":");
		l.setLayoutData(grpGd);
		// Only client mode adds an upload bar, spanning both columns under the status label.
		if (al.nmpClientMode) {
			lStatus = new Label(grp, SWT.NONE);
			lStatus.setText(al.bundle.getString("info.txt864"));
			lStatus.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
			fileUploadBar = new ProgressBar(grp, SWT.SMOOTH | SWT.BORDER);
			fileUploadBar.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 2, 1));
		} else {
			lStatus = new Label(grp, SWT.NONE);
			lStatus.setText(al.bundle.getString("info.txt864"));
			lStatus.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));	
		}
		// name of file
		grpGd = new GridData(SWT.BEGINNING, GridData.CENTER, false, false);
		l = new Label(grp, SWT.NONE);
		l.setText(al.bundle.getString("info.txt590")+":");
		l.setLayoutData(grpGd);
		grpGd = new GridData(SWT.FILL, GridData.CENTER, true, false);
		lName = new Label(grp, SWT.NONE);
		lName.setText(al.bundle.getString("info.txt864"));
		lName.setLayoutData(grpGd);
		
		grpGd = new GridData();
		grpGd.grabExcessHorizontalSpace = true;
		grpGd.horizontalAlignment = SWT.FILL;
		grpGd.horizontalSpan = 2;
		new Label (grp, SWT.SEPARATOR|SWT.HORIZONTAL).setLayoutData(grpGd);
		
		// log information
		grpGd = new GridData();
		l = new Label(grp, SWT.NONE);
		l.setText(al.bundle.getString("info.txt865")+":");
		l.setLayoutData(grpGd);
		grpGd = new GridData();
		btLogFile = new Button(grp, SWT.CHECK);
		btLogFile.setLayoutData(grpGd);
		// Log option stays disabled until a firmware file has been chosen.
		btLogFile.setEnabled(false);
		
		grpGd = new GridData();
		l = new Label(grp, SWT.NONE);
		l.setText(al.bundle.getString("info.txt866")+":");
		l.setLayoutData(grpGd);
		grpGd = new GridData();
		grpGd.grabExcessHorizontalSpace = true;
		grpGd.horizontalAlignment = SWT.FILL;
		lLogPath = new Label(grp, SWT.NONE);
		lLogPath.setText(al.bundle.getString("info.txt867"));
		lLogPath.setLayoutData(grpGd);
		
		grp.setLayout(grpGl);
		//.grp1
		
		// grp2: update information
		grp = new Group(container, SWT.NONE);
		grp.setText(al.bundle.getString("info.txt868"));
		grp.setLayoutData(new RowData());
		grpGl = new GridLayout();
		grpGl.numColumns = 1;
		grpGl.makeColumnsEqualWidth = false;
		
		// create table with information
		grpGd = new GridData();
		grpGd.grabExcessHorizontalSpace = true;
		grpGd.horizontalAlignment = SWT.FILL;
		grpGd.heightHint = 300; // height of the table
		statusTable = new Table(grp, SWT.BORDER);  
		statusTable.setHeaderVisible(true); 
		statusTable.setLinesVisible(true);
		// Six columns: address, progress bar in column 1, then four text columns (2 to 5) that the
		// Start listener clears on a restart.
		for (int i=0; i<6; i++) {
			 new TableColumn(statusTable, SWT.NONE); 
		}
		statusTable.getColumn(0).setText(al.bundle.getString("ipReq.ip"));
		statusTable.getColumn(1).setText(al.bundle.getString("info.txt869"));
		statusTable.getColumn(2).setText(al.bundle.getString("info.txt870"));
		statusTable.getColumn(3).setText(al.bundle.getString("info.txt871"));
		statusTable.getColumn(4).setText(al.bundle.getString("info.txt872"));
		statusTable.getColumn(5).setText(al.bundle.getString("info.txt868"));
		// For each address, a row is created and a progress bar is overlaid on its column 1 by a
		// TableEditor. A duplicated address gets two rows, but the map keeps only the later row's
		// info.
		for (int i=0; i<this.ipList.size(); i++) {
			SwitchUpdateInfo switchUpdateInfo = new SwitchUpdateInfo();
			
			this.updateInfo.put(this.ipList.get(i), switchUpdateInfo);
			
			TableItem item = new TableItem (statusTable, SWT.NONE);
			item.setText(this.ipList.get(i));
			
			ProgressBar bar = new ProgressBar (statusTable, SWT.SMOOTH);
			bar.setSelection(0);
			TableEditor editor = new TableEditor (statusTable);
			editor.grabVertical = true;
			editor.grabHorizontal = true;
			// grabHorizontal and grabVertical make the bar fill the whole cell of column 1.
			editor.setEditor(bar, item, 1);
			
			switchUpdateInfo.setTableItem(item);
			switchUpdateInfo.setProgressBar(bar);
		}
		statusTable.getColumn(0).setWidth(100);
		statusTable.getColumn(1).setWidth(100);
		statusTable.getColumn(2).setWidth(75);
		statusTable.getColumn(3).setWidth(75);
		statusTable.getColumn(4).setWidth(150);
		statusTable.getColumn(5).setWidth(250);		
		statusTable.setLayoutData(grpGd);
		
		grpGd = new GridData();
		grpGd.grabExcessHorizontalSpace = true;
		grpGd.horizontalAlignment = SWT.FILL;
		// Counts are the four list sizes at construction time; the Start listener rebuilds the
		// same text after moving addresses back.
		lUpdateStatus = new Label(grp, SWT.NONE);
		// update statistics
		lUpdateStatus.setText(al.bundle.getString("info.txt868") + ": "
				+ this.ipList.size() + " " + al.bundle.getString("info.txt873") + ", "
		        + this.ipListInProgress.size() + " " + al.bundle.getString("info.txt874") + ", "
				+ this.ipListFinishedOk.size() + " " + al.bundle.getString("info.txt875") + ", "
				+ this.ipListFinishedError.size() + " " + al.bundle.getString("info.txt876") + ".");
		lUpdateStatus.setLayoutData(grpGd);
		
		// total progress bar
		grpGd = new GridData();
		grpGd.grabExcessHorizontalSpace = true;
		grpGd.horizontalAlignment = SWT.FILL;
		l = new Label(grp, SWT.NONE);
		l.setText(al.bundle.getString("info.txt877"));
		l.setLayoutData(grpGd);
		
		grpGd = new GridData();
		grpGd.grabExcessHorizontalSpace = true;
		grpGd.horizontalAlignment = SWT.FILL;
		totalBar = new ProgressBar(grp, SWT.SMOOTH);
		// Maximum is set later, when a file is chosen, to the number of addresses.
		totalBar.setSelection(0);
		totalBar.setLayoutData(grpGd);
		// .total progress bar
		
		grp.setLayout(grpGl);
		// .grp2
		
		container.pack();
	    // The container was packed just above, so the scrolled area shows it at its preferred
	    // size.
	    sc.setContent(container);
		
	    GridData shGd = new GridData();
	    shGd.grabExcessHorizontalSpace = true;
		shGd.horizontalAlignment = SWT.FILL;
		
	    // grp3: buttons
		grp = new Group(shell, SWT.NONE);
		// Button group is attached to the shell, not the scrolled container, so it stays visible
		// while the table scrolls.
		grp.setLayoutData(shGd);
		grpGl = new GridLayout();
		grpGl.numColumns = 3;
		grpGl.makeColumnsEqualWidth = true;
		
		//Start upload button
		grpGd = new GridData();
		grpGd.grabExcessHorizontalSpace = true;
		grpGd.horizontalAlignment = SWT.FILL;
        btStartUpdate = new Button(grp, SWT.PUSH); 
        btStartUpdate.setText(al.bundle.getString("info.txt878"));
        btStartUpdate.setLayoutData(grpGd);
        // Start stays disabled until a firmware file is chosen.
        btStartUpdate.setEnabled(false);

     	// schedule firmware update button
     	grpGd = new GridData();
 		grpGd.grabExcessHorizontalSpace = true;
 		grpGd.horizontalAlignment = SWT.FILL;
         btScheduleUpdate = new Button(grp, SWT.PUSH); 
         btScheduleUpdate.setText(al.bundle.getString("info.txt879"));
         btScheduleUpdate.setLayoutData(grpGd);
         btScheduleUpdate.setEnabled(false);
         // In the standard variant the schedule button gets the "pro" image. The enabling code
         // below only enables it outside that variant.
         if (Nmpv2LicenseManager.getLicenseManager().isStandardVariant() && GuiApplicationMain.getGuiApplicationMainInstance().appImages.get("pro") != null) {
        	 btScheduleUpdate.setImage(GuiApplicationMain.getGuiApplicationMainInstance().appImages.get("pro"));
         }
         // close firmware update button
        grpGd = new GridData();
 		grpGd.grabExcessHorizontalSpace = true;
 		grpGd.horizontalAlignment = SWT.FILL;
        btClose = new Button(grp, SWT.PUSH); 
        btClose.setText(al.bundle.getString("global.buttonClose"));
        btClose.setLayoutData(grpGd);

        grp.setLayout(grpGl);
		// .grp3
        
        shell.addShellListener(new ShellAdapter() {
			// A refused closeAllowed vetoes the close. While running, answering No keeps the
			// window, and Yes clears the global flag and finishes the procedure. When idle, client
			// mode may first notify the bean, ignoring any exception, and then the close goes
			// ahead.
			public void shellClosed(ShellEvent e) {
				if ( closeAllowed ) {
					// Only in case if firmware update is really in progress we ask user what to do.
					if ( inProgress ) {
						MessageBox mb = new MessageBox(this_obj.shell, SWT.YES|SWT.NO|SWT.ICON_QUESTION);
						mb.setMessage(al.bundle.getString("info.txt880")+"\n"+al.bundle.getString("info.txt881"));
						int response = mb.open();
						if (response == SWT.NO) {
							e.doit = false;
						} else {
							e.doit = true;
							GuiApplicationMain.firmwareUpdateInProgress = false;
							finishUpdateProcedure();
						}
					} else {
						// Skipped after scheduling, so a scheduled update is not finished on the
						// server when its window closes.
						if (al.nmpClientMode && deviceFirmwareUpdateProcedureBean != null && !wasScheduled) {
				            try {
				            	deviceFirmwareUpdateProcedureBean.finishUpdateProcedure();
				            } catch (Exception ex) {
				            } 
						}
						e.doit = true;
						GuiApplicationMain.firmwareUpdateInProgress = false;
					}
					
				} else {
					e.doit = false;
				}
			}
		});

		shell.setLayout(shGl);
		
		// When no size is computed, the shell is packed to its preferred size instead.
		Point windowSize = GuiActions.calculateWindowSize(shell);
		if (windowSize == null) {
			shell.pack();
		} else {
			shell.setSize(windowSize);
		}
		
		// Keeps the window at least 450 by 300 pixels when the user resizes it.
		shell.setMinimumSize(450, 300);
		shell.open();

		// add listener to Button btFileSelect
		btFileSelect.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {

				FileDialog fd = new FileDialog(this_obj.shell, SWT.OPEN | SWT.SINGLE);
				fd.setText(al.bundle.getString("popup.dev.txt22"));
				
				String lastDescriptorPath = null;
				// An empty stored path is treated like a missing one, so no filter path is set
				// from it.
				if (al.getApplicationConfigData().get("lastFirmwarePath") != null) {
					String lastUsedDir = (String) al.getApplicationConfigData().get("lastFirmwarePath");
					if (lastUsedDir!=null && !lastUsedDir.equals("")) {
						lastDescriptorPath = (String) al.getApplicationConfigData().get("lastFirmwarePath");
					}
				}
				fd.setFilterPath(lastDescriptorPath);
				// The single "*" filter lists every file, whatever its extension.
				String[] filterExt = { "*" };
				fd.setFilterExtensions(filterExt);
				
				String selected = fd.open();
				
				// firmware file was selected by user
				if (selected != null) {
			        this_obj.firmware = new File(selected);

			        if (this_obj.firmware != null) {
			        	// save data for future use
			        	al.getApplicationConfigData().put("lastFirmwarePath", this_obj.firmware.getParent());
			        	// The stored directory and name let the next dialog start in the same
			        	// place and let production mode rebuild the same path when the window
			        	// opens.
			        	al.getApplicationConfigData().put("lastFirmwareName", this_obj.firmware.getName());
			        	
			        	// set all firmware update parameters
			        	this_obj.originalFileName = this_obj.firmware.getName();
			        	// Two and a half times the file length, e.g. a 1000-byte file gives 2000 +
			        	// 500 = 2500.
			        	this_obj.fileSize = (int)(this_obj.firmware.length() * 2 + (int) this_obj.firmware.length() / 2);
			        	
			        	// The total bar counts finished addresses, so its maximum equals the
			        	// number of addresses now in ipList.
			        	this_obj.maxSize = this_obj.ipList.size();
			        	this_obj.totalBar.setMaximum(this_obj.maxSize);
			        	
			        	for (int i=0; i<this_obj.ipList.size(); i++) {
			        		SwitchUpdateInfo deviceInfo = this_obj.updateInfo.get(this_obj.ipList.get(i));
			        		if (deviceInfo != null) {
			        			if (deviceInfo.getProgressBar()!=null && !deviceInfo.getProgressBar().isDisposed()) {
			        				// Each row bar runs from 0 to 5; rows whose bar is already
			        				// disposed are skipped.
			        				deviceInfo.getProgressBar().setMaximum(5);
			        			}
			        		}
			        	}

			        	// Client mode hands over at once and skips the label updates and button
			        	// enabling below.
			        	if (al.nmpClientMode) {
			        		startClientServerUpdateProcedure();
			        		return;
			        	}
			        	
			        	// display current settings
			        	lStatus.setText(this_obj.firmware.getParent());
			        	lName.setText(this_obj.firmware.getName());
			        	
			        	// Start is always enabled here, Schedule only outside the standard
			        	// variant, and the log option once a file exists.
			        	btStartUpdate.setEnabled(true);
			        	if (!Nmpv2LicenseManager.getLicenseManager().isStandardVariant()) {
			        		btScheduleUpdate.setEnabled(true);
			        	}
			        	btLogFile.setEnabled(true);
			        } else {
			        	btStartUpdate.setEnabled(false);
			        	btScheduleUpdate.setEnabled(false);
			        	btLogFile.setEnabled(false);
			        }
				}
			}
		});
		
		// add listener to Button btLogFile
		btLogFile.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {

				// Ticking opens a save dialog, and cancelling it unticks the box again. Unticking
				// restores the default label and clears the path.
				if (btLogFile.getSelection()) {
					FileDialog fd = new FileDialog(this_obj.shell, SWT.SAVE | SWT.SINGLE);
					fd.setText(al.bundle.getString("info.txt866"));
					String[] filterExt = { "*.csv" };
					fd.setFilterExtensions(filterExt);
					String selected = fd.open();
					if (selected != null) {
						File f;
						// The .csv suffix is added unless already present, e.g. "update" becomes
						// "update.csv". The check is case-sensitive, so "a.CSV" becomes
						// "a.CSV.csv".
						if (selected.endsWith(".csv")) {
							f = new File(selected);
						} else {
							f = new File(selected + ".csv");
						}
						lLogPath.setText(f.getAbsolutePath());
						// Stores the path as typed plus the suffix, while the label shows the
						// absolute form.
						this_obj.logFilePath =  (selected.endsWith(".csv") ? selected : (selected + ".csv"));
					} else {
						// cancel button in the dialog
						btLogFile.setSelection(false);
					}
				} else {
					// reset log file position
					lLogPath.setText(al.bundle.getString("info.txt867"));
					this_obj.logFilePath =  null;
				}				
			}
		});
		
		// add listener to Button btStartUpdate
		btStartUpdate.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				
				// Start update procedure
				if (!inProgress) {
					
				    // With no address left in ipList, an information box is shown instead of
				    // starting.
				    if (this_obj.ipList.size() > 0) {
						// reset switch update parameters
					    Object[] keySet = updateInfo.keySet().toArray();
					    for (Object key : keySet) {
							if (updateInfo.get(key).getSwitchUpdateStatus()!=0) {
								
								// reset table information
								TableItem ti = updateInfo.get(key).getTableItem();
								if (ti!=null && !ti.isDisposed()) {
									ti.setForeground(ti.getDisplay().getSystemColor(SWT.COLOR_BLACK));
									ti.setText(2, "");
									ti.setText(3, "");
									ti.setText(4, "");
									ti.setText(5, "");
								}
								
								// change progress bar information
								ProgressBar pb = updateInfo.get(key).getProgressBar();
								if (pb!=null && !pb.isDisposed()) {
									pb.setSelection(0);
								}
								
								if (this_obj.ipListFinishedError.contains(key)) {
									this_obj.ipListFinishedError.remove(key);
									this_obj.ipList.add( (String)(key) );
								} else if (this_obj.ipListInProgress.contains(key)) {
									this_obj.ipListInProgress.remove(key);
									this_obj.ipList.add( (String)(key) );
								}
							}
						}
					    
					    // set update status			
					    lUpdateStatus.setText(al.bundle.getString("info.txt868") + ": "
								+ this_obj.ipList.size() + " " + al.bundle.getString("info.txt873") + ", "
								+ this_obj.ipListInProgress.size() + " " + al.bundle.getString("info.txt874") + ", "
								+ this_obj.ipListFinishedOk.size() + " " + al.bundle.getString("info.txt875") + ", "
								+ this_obj.ipListFinishedError.size() + " " + al.bundle.getString("info.txt876") + ".");
						
						// change button text
						btStartUpdate.setText(al.bundle.getString("info.txt205"));
						// Every other button is locked while the run is active. Start stays
						// enabled with new text, so a second press reaches finishUpdateProcedure
						// below.
						if (btFileSelect!=null && !btFileSelect.isDisposed()) {
							btFileSelect.setEnabled(false);
						}
						if (btLogFile!=null && !btLogFile.isDisposed()) {
							btLogFile.setEnabled(false);
						}
						if (btScheduleUpdate!=null && !btScheduleUpdate.isDisposed()) {
							btScheduleUpdate.setEnabled(false);
						}
						// close button
						if (btClose!=null && !btClose.isDisposed()) {
							btClose.setEnabled(false);
						}
						
						// start update
						inProgress = true;
						
						// create logger only if the option is selected
						if (btLogFile.getSelection()) {
							// Logger.getLogger returns the same named logger each time, so each
							// start with logging selected adds another FileHandler to it.
							logger = Logger.getLogger( GuiLogicAndAdditionalWindows.class.getName() );
							logger.setLevel(Level.INFO);
							
							// create a FileHandler object appending to the selected log file
							try{
								// Opens the file in append mode. An IOException is swallowed, and
								// the run then proceeds without a file log.
								logger.addHandler(new FileHandler(this_obj.logFilePath, true));
							} catch (IOException ex) {
							}
							
							// change formatter for all handlers
							Handler[] handlers = logger.getHandlers();
							// Only file handlers get the short formatter; any other handler on
							// this logger keeps its own.
							for (int i=0; i<handlers.length; i++) {
								if (handlers[i] instanceof FileHandler) { 
									((FileHandler)handlers[i]).setFormatter(new LogShortFormatter());
								}
							}
						}
						
						// run update process
					    startUpdateProcedure(this_obj.multiThread);
					    
				    // show warning
				    } else {
				    	// Reached when ipList is empty at the moment Start is pressed.
				    	MessageBox mb = new MessageBox(this_obj.shell, SWT.ICON_INFORMATION);
						mb.setMessage(al.bundle.getString("info.txt882"));
						mb.open();
					}
				} else {
					// A press while inProgress is true ends the procedure instead of starting a
					// new one.
					finishUpdateProcedure();
				}
			}
		});
		// add listener to Button btScheduleUpdate
		btScheduleUpdate.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Four buttons are locked before the schedule window opens with this shell as its
				// parent; Close stays usable.
				btScheduleUpdate.setEnabled(false);
				btStartUpdate.setEnabled(false);
				btFileSelect.setEnabled(false);
				btLogFile.setEnabled(false);
				displayTimeScheduleFirmUpdateWindow(this_obj.shell);

			}
		});
		// add listener to Button btClose
		btClose.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {

				// Goes through the same shell listener as the title-bar close, so the same
				// confirmation and flag rules apply.
				this_obj.shell.close();
			}
		});
		// in production mode reuse the last selected firmware file
		
		if (Nmpv2LicenseManager.getLicenseManager().isModeProduction()) {
			// Both config values are cast to String and must be non-empty before the last file is
			// reused.
			if (!((String)al.getApplicationConfigData().get("lastFirmwarePath")).equals("") && !((String) al.getApplicationConfigData().get("lastFirmwareName")).equals("")) {
				// check if such file exists
				File file=null;
				try {
					// Rebuilds the path from the stored directory and name, joined with the
					// platform separator.
					String path= (String) al.getApplicationConfigData().get("lastFirmwarePath") + System.getProperty("file.separator") + (String) al.getApplicationConfigData().get("lastFirmwareName");
					file=new File(path);
					if (file!=null && file.exists()) {
						this_obj.firmware=file;
						// set all firmware update parameters
			        	this_obj.originalFileName = this_obj.firmware.getName();
			        	// Same two and a half times sizing as a manual selection, e.g. 1000 bytes
			        	// gives 2500.
			        	this_obj.fileSize = (int)(this_obj.firmware.length() * 2 + (int) this_obj.firmware.length() / 2);
			        	
			        	this_obj.maxSize = this_obj.ipList.size();
			        	this_obj.totalBar.setMaximum(this_obj.maxSize);
			        	
			        	for (int i=0; i<this_obj.ipList.size(); i++) {
			        		SwitchUpdateInfo deviceInfo = this_obj.updateInfo.get(this_obj.ipList.get(i));
			        		if (deviceInfo != null) {
			        			if (deviceInfo.getProgressBar()!=null && !deviceInfo.getProgressBar().isDisposed()) {
			        				deviceInfo.getProgressBar().setMaximum(5);
			        			}
			        		}
			        	}
			        	// As with a manual selection, client mode hands over here and skips the
			        	// label and button setup.
			        	if (al.nmpClientMode) {
			        		startClientServerUpdateProcedure();
			        		return;
			        	}
			        	
			        	lStatus.setText(this_obj.firmware.getParent());
			        	lName.setText(this_obj.firmware.getName());
			        	btStartUpdate.setEnabled(true);
			        	if (!Nmpv2LicenseManager.getLicenseManager().isStandardVariant()) {
			        		btScheduleUpdate.setEnabled(true);
			        	}
			        	btLogFile.setEnabled(true);
					}
					else {
			        	// A missing file leaves Start, Schedule and the log option disabled, as
			        	// they were at creation.
			        	btStartUpdate.setEnabled(false);
			        	btScheduleUpdate.setEnabled(false);
			        	btLogFile.setEnabled(false);
					}
				} catch (Exception e) {
					// Any exception, such as a missing config key, is only written to the debug
					// log, and the window stays open with its controls as they were.
					NmpLogManager.getLogManager().debugLog(e);
				}
				
		}
		}
	}
}
