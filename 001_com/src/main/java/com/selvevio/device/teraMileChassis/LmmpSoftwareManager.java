package com.selvevio.device.teraMileChassis;

import com.selvevio.TMv2.TopologyManager;
import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.gui.GuiDisplay;
import com.selvevio.gui.MsgBox;
import com.selvevio.lmmpProcessor.Lmmp;
import com.selvevio.lmmpProcessor.LmmpCodes;
import com.selvevio.lmmpProcessor.LmmpMsg;
import com.selvevio.lmmpProcessor.LmmpProcessor;
import com.selvevio.log.NmpLogManager;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Provide management services to perform software download to 
 * teraMile CPU modules.
 */
public class LmmpSoftwareManager implements LmmpCodes {
	
	/**
	 * Application singleton, used here only to read the localized error title shown when the LMMP
	 * connection is down.
	 */
	private ApplicationLogic al = null;
	/**
	 * Cleared while getModuleInfo's worker runs, and from startUdateProcedure until
	 * finishUpdateProcedure; the Close button and the shell-close listener both honour it, so
	 * neither the button nor the window frame can close the window meanwhile.
	 */
	private boolean closeAllowed = true;

	/**
	 * True while getModuleInfo's worker is sending its queries; the Refresh button ignores clicks
	 * until it clears, so a second worker cannot start over the first.
	 */
	private boolean refreshInProgress = false;
	
	/**
	 * Channel for every outgoing request. Each sender checks that it is non-null and running first
	 * and otherwise shows a connection error, except getModuleInfo and sendFirmwareDataBlock,
	 * which skip the send without a message.
	 */
	private LmmpProcessor lmmpProcessor = null;
	/** The destination node ID */
	private int destinationNodeId = -1;
	/** The destination slot ID */
	private int destinationSlotId = -1;
	
	/**
	 * Constructor. 
	 * 
	 * @param destinationNodeId The destination node ID
	 * @param destintionSlotId The destination slot ID
	 */
	public LmmpSoftwareManager(LmmpProcessor lmmpProcessor, int destinationNodeId, int destintionSlotId) {
		this.al = ApplicationLogic.getApplicationLogicInstance();
		
		this.lmmpProcessor = lmmpProcessor;
		this.destinationNodeId = destinationNodeId;
		// Packed slot byte: createWindow reads the unit from bits 5–7 and the slot from bits 1–4,
		// and handleLmmpMessage passes it with the node ID to isMessageFrom to drop messages from
		// other modules.
		this.destinationSlotId = destintionSlotId;
	}

	/**
	 * Arrow icons for the two action buttons; they stay null if the resources are missing or fail
	 * to load, and createWindow then builds arrow-style buttons instead.
	 */
	private Image imageUp = null;
	private Image imageDown = null;
	
	/**
	 * Null until createWindow runs; isActive and handleLmmpMessage test it, and the background
	 * threads reach the UI thread through its display.
	 */
	private Shell shell = null;
	
	/**
	 * The eighteen read-only fields below show three code sections, each with a core row and an
	 * application row of date, production week and description. getModuleInfo disables all of them
	 * at the start of a refresh, and handleLmmpMessage re-enables one section's six fields when
	 * the matching type-3 reply arrives, so a greyed field holds old data or none.
	 */
	private Text txtRunningCode_CoreDate = null;
	private Text txtRunningCode_CoreProductionWeek = null;
	private Text txtRunningCode_CoreDescription = null;
	
	private Text txtRunningCode_AppDate = null;
	private Text txtRunningCode_AppProductionWeek = null;
	private Text txtRunningCode_AppDescription = null;
	private Button btWarmStartToActivateCode = null;
	
	private Text txtPrimaryCode_CoreDate = null;
	private Text txtPrimaryCode_CoreProductionWeek = null;
	private Text txtPrimaryCode_CoreDescription = null;
	
	private Text txtPrimaryCode_AppDate = null;
	private Text txtPrimaryCode_AppProductionWeek = null;
	private Text txtPrimaryCode_AppDescription = null;
	
	private Button btPrimaryCode_Remove = null;
	private Button btCopyPrimaryCodeToFallbackCode = null;
	
	private Text txtFallbackCode_CoreDate = null;
	private Text txtFallbackCode_CoreProductionWeek = null;
	private Text txtFallbackCode_CoreDescription = null;
	
	private Text txtFallbackCode_AppDate = null;
	private Text txtFallbackCode_AppProductionWeek = null;
	private Text txtFallbackCode_AppDescription = null;
	private Button btFallbackCode_Remove = null;
	
	/**
	 * Header values of the selected firmware file, filled by selectFirmwareFile and reset to "---"
	 * by finishUpdateProcedure.
	 */
	private Label info = null;
	private Label swDate = null;
	private Label swType = null;
	private Label swBuild = null;
	private Label module = null;
	private Button btSelectFirmwareFile = null;
	/**
	 * Download target radios; choosing Fallback puts 1 into the low bits of byte 3 of the
	 * requirements message in place of the file's BANK value.
	 */
	private Button btPrimaryDownloadTarget = null;
	private Button btFallbackDownloadTarget = null;
	/**
	 * Serves as both Start and Abort: its "START_MODE" data value decides which action a click
	 * takes, and startUdateProcedure and finishUpdateProcedure flip it.
	 */
	private Button btStartFirmwareUpdate = null;
	/**
	 * Its maximum is set to the block count when a download starts; updateProgress moves it to
	 * each block number as that block is sent.
	 */
	private ProgressBar progressBar = null;
	
	private Button btRefresh = null;
	private Button btClose = null;
	
	/**
	 * Create the SW manager window to be displayed.
	 * 
	 * @param parentShell the shell that serves as parent.
	 */
	public void createWindow(Shell parentShell) {
		
		// Any failure while loading the icons is swallowed, leaving the image fields null so the
		// buttons fall back to arrow styles.
		try {
			InputStream is = TopologyManager.class.getResourceAsStream("/images/topology_manager/open_up.gif");
			if (is != null) {
				imageUp = new Image(GuiDisplay.getDisplayInstance(), is);
				is.close();
			}
			is = TopologyManager.class.getResourceAsStream("/images/topology_manager/down.gif");
			if (is != null) {
				imageDown = new Image(GuiDisplay.getDisplayInstance(), is);
				is.close();
			}
		} catch (Exception ex) {
			/* Image not loaded */
		}
		
		// Splits the packed slot byte for the window titles. Example: 0x6A gives (0x6A & 0xE0) >>
		// 5 = 3 and (0x6A & 0x1E) >> 1 = 5, shown as Unit 3 / Slot 5; bit 0 is not used here.
		int rackId = (this.destinationSlotId & 0xE0) >> 5;
		int slotId = (this.destinationSlotId & 0x1E) >> 1;
		
		// Application-modal, so the parent window takes no input while this one is open.
		this.shell = new Shell(parentShell, SWT.SHELL_TRIM | SWT.TOOL | SWT.APPLICATION_MODAL);
		this.shell.setImage(parentShell.getImage());
		this.shell.setText("Software manager: Node: " + this.destinationNodeId + " Unit " + rackId + " / Slot " + slotId);
		// Two columns: the left one stacks the running group, warm-start row, primary group, copy
		// row and fallback group; the firmware group fills the right column beside all five.
		GridLayout shellGl = new GridLayout();
		shellGl.numColumns = 2;
		this.shell.setLayout(shellGl);
		
		Group grpRunningCode = new Group(this.shell, SWT.NONE);
		grpRunningCode.setText("Running Code in unit at Node: " + this.destinationNodeId + " Unit " + rackId + " / Slot " + slotId);
		grpRunningCode.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		grpRunningCode.setLayout(new GridLayout(4, false));
		
		Group grpFirmwareUpdate = new Group(this.shell, SWT.NONE);
		// Created second so that it takes column two of the first row, and spans five rows to sit
		// beside the five left-hand items; its title and layout are set further down, before its
		// children are added.
		grpFirmwareUpdate.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, true, 1, 5));
		
		// Each code group uses four columns: a label, then date (80 px), production week (50 px)
		// and description (150 px). The fields are read-only, start disabled and get an explicit
		// white background; a type-3 reply fills and enables them.
		Label label = new Label(grpRunningCode, SWT.NONE);
		label.setText("Core:");
		this.txtRunningCode_CoreDate = new Text(grpRunningCode, SWT.BORDER | SWT.READ_ONLY);
		GridData gd = new GridData();
		gd.widthHint = 80;
		this.txtRunningCode_CoreDate.setLayoutData(gd);
		this.txtRunningCode_CoreDate.setBackground(this.shell.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		this.txtRunningCode_CoreDate.setEnabled(false);
		this.txtRunningCode_CoreProductionWeek = new Text(grpRunningCode, SWT.BORDER | SWT.READ_ONLY);
		gd = new GridData();
		gd.widthHint = 50;
		this.txtRunningCode_CoreProductionWeek.setLayoutData(gd);
		this.txtRunningCode_CoreProductionWeek.setBackground(this.shell.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		this.txtRunningCode_CoreProductionWeek.setEnabled(false);
		this.txtRunningCode_CoreDescription = new Text(grpRunningCode, SWT.BORDER | SWT.READ_ONLY);
		gd = new GridData();
		gd.widthHint = 150;
		this.txtRunningCode_CoreDescription.setLayoutData(gd);
		this.txtRunningCode_CoreDescription.setBackground(this.shell.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		this.txtRunningCode_CoreDescription.setEnabled(false);
		
		label = new Label(grpRunningCode, SWT.NONE);
		label.setText("Application:");
		this.txtRunningCode_AppDate = new Text(grpRunningCode, SWT.BORDER | SWT.READ_ONLY);
		gd = new GridData();
		gd.widthHint = 80;
		this.txtRunningCode_AppDate.setLayoutData(gd);
		this.txtRunningCode_AppDate.setBackground(this.shell.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		this.txtRunningCode_AppDate.setEnabled(false);
		this.txtRunningCode_AppProductionWeek = new Text(grpRunningCode, SWT.BORDER | SWT.READ_ONLY);
		gd = new GridData();
		gd.widthHint = 50;
		this.txtRunningCode_AppProductionWeek.setLayoutData(gd);
		this.txtRunningCode_AppProductionWeek.setBackground(this.shell.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		this.txtRunningCode_AppProductionWeek.setEnabled(false);
		this.txtRunningCode_AppDescription = new Text(grpRunningCode, SWT.BORDER | SWT.READ_ONLY);
		gd = new GridData();
		gd.widthHint = 150;
		this.txtRunningCode_AppDescription.setLayoutData(gd);
		this.txtRunningCode_AppDescription.setBackground(this.shell.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		this.txtRunningCode_AppDescription.setEnabled(false);
		
		// Holds the warm-start label and button in the left column, between the running and
		// primary groups.
		Composite compositeTmp = new Composite(this.shell, SWT.NONE);
		compositeTmp.setLayout(new GridLayout(2, false));
		compositeTmp.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
		
		label = new Label(compositeTmp, SWT.NONE);
		label.setLayoutData(new GridData(GridData.END, GridData.CENTER, true, false));
		label.setText("Warm start module to activate code");
		// With the icon loaded the button is flat and shows it; without it, SWT.ARROW_UP draws an
		// arrow instead.
		this.btWarmStartToActivateCode = new Button(compositeTmp, 
			(imageUp != null ? SWT.FLAT : (SWT.ARROW_UP | SWT.FLAT)));
		if (imageUp != null) this.btWarmStartToActivateCode.setImage(imageUp);
		this.btWarmStartToActivateCode.setLayoutData(new GridData(GridData.END, GridData.CENTER, false, false));
		this.btWarmStartToActivateCode.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Choosing YES sends the warm restart request and NO leaves the module untouched;
				// handleLmmpMessage has no branch for a reply to this request.
				String message = "Are you sure you want to REST unit at Node: " + destinationNodeId + " Unit " + rackId + " / Slot " + slotId + "?"
						+ "\n\nYou should select 'YES' after successful software download to copy the new softwae into the active memory section of the CPU which activates the load.\n"
						+ "The unit will conduct a WARM start which will briefly interrupt management access. Optical data traffic should not be disturbed.\n\n"
						+ "You should select 'NO' when there is not newly downloaded code or when no interruption whatsoever can occur. "
						+ "In this case the new load will only become online once a WARM or COLD restart is initiaded at a later time.";
				int response = MsgBox.displayBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO, "Warm restart", message);
				if (response == SWT.YES) {
					warmRestart();
				}
			}
		});
		
		Group grpPrimaryCode = new Group(this.shell, SWT.NONE);
		grpPrimaryCode.setText("Primary Code");
		grpPrimaryCode.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		grpPrimaryCode.setLayout(new GridLayout(4, false));
		
		label = new Label(grpPrimaryCode, SWT.NONE);
		label.setText("Core:");
		this.txtPrimaryCode_CoreDate = new Text(grpPrimaryCode, SWT.BORDER | SWT.READ_ONLY);
		gd = new GridData();
		gd.widthHint = 80;
		this.txtPrimaryCode_CoreDate.setLayoutData(gd);
		this.txtPrimaryCode_CoreDate.setBackground(this.shell.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		this.txtPrimaryCode_CoreDate.setEnabled(false);
		this.txtPrimaryCode_CoreProductionWeek = new Text(grpPrimaryCode, SWT.BORDER | SWT.READ_ONLY);
		gd = new GridData();
		gd.widthHint = 50;
		this.txtPrimaryCode_CoreProductionWeek.setLayoutData(gd);
		this.txtPrimaryCode_CoreProductionWeek.setBackground(this.shell.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		this.txtPrimaryCode_CoreProductionWeek.setEnabled(false);
		this.txtPrimaryCode_CoreDescription = new Text(grpPrimaryCode, SWT.BORDER | SWT.READ_ONLY);
		gd = new GridData();
		gd.widthHint = 150;
		this.txtPrimaryCode_CoreDescription.setLayoutData(gd);
		this.txtPrimaryCode_CoreDescription.setBackground(this.shell.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		this.txtPrimaryCode_CoreDescription.setEnabled(false);
		
		label = new Label(grpPrimaryCode, SWT.NONE);
		label.setText("Application:");
		this.txtPrimaryCode_AppDate = new Text(grpPrimaryCode, SWT.BORDER | SWT.READ_ONLY);
		gd = new GridData();
		gd.widthHint = 80;
		this.txtPrimaryCode_AppDate.setLayoutData(gd);
		this.txtPrimaryCode_AppDate.setBackground(this.shell.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		this.txtPrimaryCode_AppDate.setEnabled(false);
		this.txtPrimaryCode_AppProductionWeek = new Text(grpPrimaryCode, SWT.BORDER | SWT.READ_ONLY);
		gd = new GridData();
		gd.widthHint = 50;
		this.txtPrimaryCode_AppProductionWeek.setLayoutData(gd);
		this.txtPrimaryCode_AppProductionWeek.setBackground(this.shell.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		this.txtPrimaryCode_AppProductionWeek.setEnabled(false);
		this.txtPrimaryCode_AppDescription = new Text(grpPrimaryCode, SWT.BORDER | SWT.READ_ONLY);
		gd = new GridData();
		gd.widthHint = 150;
		this.txtPrimaryCode_AppDescription.setLayoutData(gd);
		this.txtPrimaryCode_AppDescription.setBackground(this.shell.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		this.txtPrimaryCode_AppDescription.setEnabled(false);
		
		// Spans all four columns and aligns right, below the application row.
		this.btPrimaryCode_Remove = new Button(grpPrimaryCode, SWT.PUSH);
		this.btPrimaryCode_Remove.setText("Remove Primary Code");
		this.btPrimaryCode_Remove.setLayoutData(new GridData(GridData.END, GridData.CENTER, false, false, 4, 1));
		// Only sends the request; the outcome arrives later as a type-28 reply, which shows a
		// result box and re-queries the fields.
		this.btPrimaryCode_Remove.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				String message = "This command will delete the current PRIMARY code section.\n\nThe operation of the module in NOT DISTURBED but backup software is no longer installed.\n\nDo You want to continue?";
				int response = MsgBox.displayBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO, "Remove Primary code", message);
				if (response == SWT.YES) {
					removePrimaryCode();
				}
			}
		});
		
		compositeTmp = new Composite(this.shell, SWT.NONE);
		compositeTmp.setLayout(new GridLayout(2, false));
		compositeTmp.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
		
		label = new Label(compositeTmp, SWT.NONE);
		label.setLayoutData(new GridData(GridData.END, GridData.CENTER, true, false));
		label.setText("Copy to Fallback section");
		// Same style choice as the warm-start button, with a down arrow.
		this.btCopyPrimaryCodeToFallbackCode = new Button(compositeTmp,  
				(imageDown != null ? SWT.FLAT : (SWT.ARROW_DOWN | SWT.FLAT)));
		if (imageUp != null) this.btCopyPrimaryCodeToFallbackCode.setImage(imageDown);
		this.btCopyPrimaryCodeToFallbackCode.setLayoutData(new GridData(GridData.END, GridData.CENTER, false, false));
		// Sends the copy request and then shows a wait notice; the real result is reported
		// separately when the type-28 copy reply arrives, so two boxes may follow each other.
		this.btCopyPrimaryCodeToFallbackCode.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				String message = "This command will instruct the currently selected module to copy the current running software to the fallback section of its memory.\n"
						+ "This code will then be used in case of a repeated failure of the (new) code that is subsequently downloaded.\nDo not use this function unless you are sure that the current software is good.\n\n"
						+ "This function is only available in ARM based modules.\n\n"
						+ "Do You want to continue?";
				int response = MsgBox.displayBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO, "Copy code", message);
				if (response == SWT.YES) {
					copyToFallbackCode();
					message = "Please wait, this operation will take about 10 seconds.";
					MsgBox.displayBox(shell, SWT.OK |SWT.ICON_INFORMATION, "Copy code", message);
				}
			}
		});
		
		Group grpFallbackCode = new Group(this.shell, SWT.NONE);
		grpFallbackCode.setText("Fallback Code");
		grpFallbackCode.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		grpFallbackCode.setLayout(new GridLayout(4, false));
		
		label = new Label(grpFallbackCode, SWT.NONE);
		label.setText("Core:");
		this.txtFallbackCode_CoreDate = new Text(grpFallbackCode, SWT.BORDER | SWT.READ_ONLY);
		gd = new GridData();
		gd.widthHint = 80;
		this.txtFallbackCode_CoreDate.setLayoutData(gd);
		this.txtFallbackCode_CoreDate.setBackground(this.shell.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		this.txtFallbackCode_CoreDate.setEnabled(false);
		this.txtFallbackCode_CoreProductionWeek = new Text(grpFallbackCode, SWT.BORDER | SWT.READ_ONLY);
		gd = new GridData();
		gd.widthHint = 50;
		this.txtFallbackCode_CoreProductionWeek.setLayoutData(gd);
		this.txtFallbackCode_CoreProductionWeek.setBackground(this.shell.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		this.txtFallbackCode_CoreProductionWeek.setEnabled(false);
		this.txtFallbackCode_CoreDescription = new Text(grpFallbackCode, SWT.BORDER | SWT.READ_ONLY);
		gd = new GridData();
		gd.widthHint = 150;
		this.txtFallbackCode_CoreDescription.setLayoutData(gd);
		this.txtFallbackCode_CoreDescription.setBackground(this.shell.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		this.txtFallbackCode_CoreDescription.setEnabled(false);
		
		label = new Label(grpFallbackCode, SWT.NONE);
		label.setText("Application:");
		this.txtFallbackCode_AppDate = new Text(grpFallbackCode, SWT.BORDER | SWT.READ_ONLY);
		gd = new GridData();
		gd.widthHint = 80;
		this.txtFallbackCode_AppDate.setLayoutData(gd);
		this.txtFallbackCode_AppDate.setBackground(this.shell.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		this.txtFallbackCode_AppDate.setEnabled(false);
		this.txtFallbackCode_AppProductionWeek = new Text(grpFallbackCode, SWT.BORDER | SWT.READ_ONLY);
		gd = new GridData();
		gd.widthHint = 50;
		this.txtFallbackCode_AppProductionWeek.setLayoutData(gd);
		this.txtFallbackCode_AppProductionWeek.setBackground(this.shell.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		this.txtFallbackCode_AppProductionWeek.setEnabled(false);
		this.txtFallbackCode_AppDescription = new Text(grpFallbackCode, SWT.BORDER | SWT.READ_ONLY);
		gd = new GridData();
		gd.widthHint = 150;
		this.txtFallbackCode_AppDescription.setLayoutData(gd);
		this.txtFallbackCode_AppDescription.setBackground(this.shell.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		this.txtFallbackCode_AppDescription.setEnabled(false);
		
		this.btFallbackCode_Remove = new Button(grpFallbackCode, SWT.PUSH);
		this.btFallbackCode_Remove.setText("Remove Fallback Code");
		this.btFallbackCode_Remove.setLayoutData(new GridData(GridData.END, GridData.CENTER, false, false, 4, 1));
		// Same flow as the primary removal, but the request selects the fallback section.
		this.btFallbackCode_Remove.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				String message = "This command will delete the current SECONDARY code section.\n\nThe operation of the module in NOT DISTURBED but backup software is no longer installed.\n\nDo You want to continue?";
				int response = MsgBox.displayBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO, "Remove Fallback code", message);
				if (response == SWT.YES) {
					removeFallbackCode();
				}
			}
		});
		
		// The group was created earlier to claim its grid cell; its title and two-column layout
		// are filled in here.
		grpFirmwareUpdate.setText("Firmware update");
		grpFirmwareUpdate.setLayout(new GridLayout(2, false));
		
		this.btSelectFirmwareFile = new Button(grpFirmwareUpdate, SWT.PUSH);
		this.btSelectFirmwareFile.setText("Select firmware file");
		this.btSelectFirmwareFile.setLayoutData(new GridData(GridData.CENTER, SWT.BEGINNING, true, false, 2, 1));
		
		// Separators span both columns and split file selection, file header and download
		// controls.
		new Label(grpFirmwareUpdate, SWT.HORIZONTAL | SWT.SEPARATOR).setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, 2, 1));
		
		label = new Label(grpFirmwareUpdate, SWT.NONE);
		label.setText("Info:");
		this.info = new Label(grpFirmwareUpdate, SWT.NONE);
		this.info.setText("---");
		label = new Label(grpFirmwareUpdate, SWT.NONE);
		label.setText("SW Date:");
		this.swDate = new Label(grpFirmwareUpdate, SWT.NONE);
		this.swDate.setText("---");
		label = new Label(grpFirmwareUpdate, SWT.NONE);
		label.setText("SW Type:");
		this.swType = new Label(grpFirmwareUpdate, SWT.NONE);
		this.swType.setText("---");
		label = new Label(grpFirmwareUpdate, SWT.NONE);
		label.setText("Build:");
		this.swBuild = new Label(grpFirmwareUpdate, SWT.NONE);
		this.swBuild.setText("---");
		label = new Label(grpFirmwareUpdate, SWT.NONE);
		label.setText("Module:");
		this.module = new Label(grpFirmwareUpdate, SWT.NONE);
		this.module.setText("---");
		
		new Label(grpFirmwareUpdate, SWT.HORIZONTAL | SWT.SEPARATOR).setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, 2, 1));
		
		label = new Label(grpFirmwareUpdate, SWT.NONE);
		label.setText("Target:");
		label.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false, false));
		
		compositeTmp = new Composite(grpFirmwareUpdate, SWT.NONE);
		compositeTmp.setLayout(new GridLayout(2, false));
		compositeTmp.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
		
		// Primary is selected at start; both radios share one parent composite, which makes SWT
		// treat them as one exclusive group.
		this.btPrimaryDownloadTarget = new Button(compositeTmp, SWT.RADIO);
		this.btPrimaryDownloadTarget.setText("Primary");
		this.btPrimaryDownloadTarget.setSelection(true);
		this.btFallbackDownloadTarget = new Button(compositeTmp, SWT.RADIO);
		this.btFallbackDownloadTarget.setText("Fallback");
		
		this.btStartFirmwareUpdate = new Button(grpFirmwareUpdate, SWT.PUSH);
		this.btStartFirmwareUpdate.setText("Start firmware update");
		this.btStartFirmwareUpdate.setLayoutData(new GridData(GridData.CENTER, SWT.BEGINNING, true, false, 2, 1));
		// Stays disabled until selectFirmwareFile accepts a file. "START_MODE" true means a click
		// starts a download; false means the click asks whether to abort.
		this.btStartFirmwareUpdate.setEnabled(false);
		this.btStartFirmwareUpdate.setData("START_MODE", true);

		this.progressBar = new ProgressBar(grpFirmwareUpdate, SWT.BORDER | SWT.SMOOTH);
		this.progressBar.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, 2, 1));
		
		this.btSelectFirmwareFile.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				FileDialog fd = new FileDialog(shell, SWT.OPEN);
				fd.setText("Select firmware file");
				// The .mot filter comes first, with an all-files choice after it; FileDialog.open
				// returns null when the dialog is cancelled, and then nothing changes.
				fd.setFilterExtensions(new String[]{"*.mot", "*.*"});
				String selected = fd.open();
				if (selected != null) {
					selectFirmwareFile(selected);
				}
			}
		});
		
		this.btStartFirmwareUpdate.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The data value is stored as a Boolean and unboxed here. In start mode the
				// download begins at once; in abort mode the user confirms first.
				boolean start_mode = (Boolean)((Button)e.widget).getData("START_MODE");
				if (start_mode) {
					startUdateProcedure();
				} else {
					int response = MsgBox.displayBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO, 
						"Abort firmware update", "Are you sure you want to abort the firmware update?\n\nWARNING: The target unit will be left with invalid software!");
					if (response == SWT.YES) {
						abortFirmwareUpdate();
					}
				}
			}
		});
		
		new Label(this.shell, SWT.HORIZONTAL | SWT.SEPARATOR).setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, 2, 1));
		
		compositeTmp = new Composite(this.shell, SWT.NONE);
		compositeTmp.setLayout(new GridLayout(2, false));
		compositeTmp.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 2, 1));
		
		this.btRefresh = new Button(compositeTmp, SWT.PUSH);
		this.btRefresh.setText("Refresh");
		this.btRefresh.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		this.btRefresh.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Clicks during a running refresh are ignored.
				if (!refreshInProgress) {
					getModuleInfo();
				}
			}
		});
		
		this.btClose = new Button(compositeTmp, SWT.PUSH);
		this.btClose.setText("Close");
		this.btClose.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		this.btClose.setFocus();
		this.btClose.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Closes only when closeAllowed is set; the shell listener below applies the same
				// rule to closes from the window frame.
				if (closeAllowed) {
					shell.close();
				}
			}
		});
		
		this.shell.addShellListener(new ShellAdapter() {
			public void shellClosed(ShellEvent e) {
				// Vetoes any close request while a refresh or download is running.
				e.doit = closeAllowed;
			}
		});
		
		this.shell.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				// Stops the timeout timer if the window is disposed during a download, so its
				// timer thread does not keep running.
				cancelTimeoutTimer();
			}
		});
		
		// Close is the default button; once the window is open, the first version queries are
		// sent.
		this.shell.setDefaultButton(this.btClose);
		this.shell.pack();
		this.shell.open();
		
		getModuleInfo();
	}
	
	/**
	 * Check if the window is active.
	 * 
	 * @return True if active, False otherwise.
	 */
	public boolean isActive() {
		// False before createWindow has run and after the shell is disposed.
		if (this.shell != null && !this.shell.isDisposed()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Handle incoming message
	 * 
	 * @param msg the LMMP message
	 */
	public void handleLmmpMessage(final LmmpMsg msg) {
		
		/* Check if message is from correct node */
		if (!msg.isMessageFrom(this.destinationNodeId, this.destinationSlotId)) {
			// Messages from other nodes or slots are ignored, so any received message can be
			// passed in.
			return;
		}
		
		// Nothing to update before the window exists or after it is closed.
		if (this.shell == null || this.shell.isDisposed()) {
			return;
		}
		
		// Type 3 is the reply to a version query; its widget work runs on the UI thread through
		// syncExec, which blocks the caller until it is done.
		if (msg.getMessageType() == 3) {
			
			this.shell.getDisplay().syncExec(new Runnable() {
				public void run() {
					
					// Byte 0 echoes the section selector sent by getModuleInfo: 0 for running
					// code, 2 (bit 1) for primary, 4 (bit 2) for fallback. Only bits 0–3 are
					// tested, so a value such as 0x12 still counts as primary, and any other
					// pattern of those four bits is ignored.
					int val = msg.getBit8At(0);
					
					// The shell may have been disposed between the outer check and the moment the
					// UI thread runs this block.
					if (shell == null || shell.isDisposed()) {
						return;
					}
					
					// All three sections share one layout. Core block: the date joins BCD bytes 67
					// and 68 and getYearAt(69) with dots, the production week joins BCD bytes 66
					// and 70 with a slash, and the description is the 24-character string at
					// offset 74.
					if ( 
							(!BigInteger.valueOf(val).testBit(0)) &&
							(!BigInteger.valueOf(val).testBit(1)) &&
							(!BigInteger.valueOf(val).testBit(2)) &&
							(!BigInteger.valueOf(val).testBit(3))
						) {
						/* Running code */
						txtRunningCode_CoreDate.setText(String.valueOf(msg.getBCDValueAt(67)) + "." + String.valueOf(msg.getBCDValueAt(68)) + "." + msg.getYearAt(69));
						txtRunningCode_CoreDate.setEnabled(true);
						txtRunningCode_CoreProductionWeek.setText(String.valueOf(msg.getBCDValueAt(66)) + "/" + String.valueOf(msg.getBCDValueAt(70)));
						txtRunningCode_CoreProductionWeek.setEnabled(true);
						txtRunningCode_CoreDescription.setText(msg.getStringAt(74, 24));
						txtRunningCode_CoreDescription.setEnabled(true);
						
						// Application block: the same layout as the core block, 32 bytes further
						// on (98, 99, 100, 101, 102 and 106).
						txtRunningCode_AppDate.setText(String.valueOf(msg.getBCDValueAt(99)) + "." + String.valueOf(msg.getBCDValueAt(100)) + "." + msg.getYearAt(101));
						txtRunningCode_AppDate.setEnabled(true);
						txtRunningCode_AppProductionWeek.setText(String.valueOf(msg.getBCDValueAt(98)) + "/" + String.valueOf(msg.getBCDValueAt(102)));
						txtRunningCode_AppProductionWeek.setEnabled(true);
						txtRunningCode_AppDescription.setText(msg.getStringAt(106, 24));						
						txtRunningCode_AppDescription.setEnabled(true);
						
					} else if ( 
							(!BigInteger.valueOf(val).testBit(0)) &&
							(BigInteger.valueOf(val).testBit(1)) &&
							(!BigInteger.valueOf(val).testBit(2)) &&
							(!BigInteger.valueOf(val).testBit(3))
						) {
						/* Primary code */
						txtPrimaryCode_CoreDate.setText(String.valueOf(msg.getBCDValueAt(67)) + "." + String.valueOf(msg.getBCDValueAt(68)) + "." + msg.getYearAt(69));
						// Primary section: the same offsets as the running branch, written to the
						// primary fields.
						txtPrimaryCode_CoreDate.setEnabled(true);
						txtPrimaryCode_CoreProductionWeek.setText(String.valueOf(msg.getBCDValueAt(66)) + "/" + String.valueOf(msg.getBCDValueAt(70)));
						txtPrimaryCode_CoreProductionWeek.setEnabled(true);
						txtPrimaryCode_CoreDescription.setText(msg.getStringAt(74, 24));						
						txtPrimaryCode_CoreDescription.setEnabled(true);
						
						txtPrimaryCode_AppDate.setText(String.valueOf(msg.getBCDValueAt(99)) + "." + String.valueOf(msg.getBCDValueAt(100)) + "." + msg.getYearAt(101));
						txtPrimaryCode_AppDate.setEnabled(true);
						txtPrimaryCode_AppProductionWeek.setText(String.valueOf(msg.getBCDValueAt(98)) + "/" + String.valueOf(msg.getBCDValueAt(102)));
						txtPrimaryCode_AppProductionWeek.setEnabled(true);
						txtPrimaryCode_AppDescription.setText(msg.getStringAt(106, 24));						
						txtPrimaryCode_AppDescription.setEnabled(true);
						
					} else if ( 
							(!BigInteger.valueOf(val).testBit(0)) &&
							(!BigInteger.valueOf(val).testBit(1)) &&
							(BigInteger.valueOf(val).testBit(2)) &&
							(!BigInteger.valueOf(val).testBit(3))
						) {
						/* Fallback code */
						txtFallbackCode_CoreDate.setText(String.valueOf(msg.getBCDValueAt(67)) + "." + String.valueOf(msg.getBCDValueAt(68)) + "." + msg.getYearAt(69));
						// Fallback section: the same offsets again, written to the fallback
						// fields.
						txtFallbackCode_CoreDate.setEnabled(true);
						txtFallbackCode_CoreProductionWeek.setText(String.valueOf(msg.getBCDValueAt(66)) + "/" + String.valueOf(msg.getBCDValueAt(70)));
						txtFallbackCode_CoreProductionWeek.setEnabled(true);
						txtFallbackCode_CoreDescription.setText(msg.getStringAt(74, 24));						
						txtFallbackCode_CoreDescription.setEnabled(true);
						
						txtFallbackCode_AppDate.setText(String.valueOf(msg.getBCDValueAt(99)) + "." + String.valueOf(msg.getBCDValueAt(100)) + "." + msg.getYearAt(101));
						txtFallbackCode_AppDate.setEnabled(true);
						txtFallbackCode_AppProductionWeek.setText(String.valueOf(msg.getBCDValueAt(98)) + "/" + String.valueOf(msg.getBCDValueAt(102)));
						txtFallbackCode_AppProductionWeek.setEnabled(true);
						txtFallbackCode_AppDescription.setText(msg.getStringAt(106, 24));						
						txtFallbackCode_AppDescription.setEnabled(true);
						
					}
				}
			});
			
		} else if (msg.getMessageType() == 28) {
			
			/* Operation result */
			if (msg.getBit8At(0) == 1 && msg.getBit8At(1) == 0x89) {
				/* Remove code operation */
				if (msg.getBit8At(2) == 0) {
					/* OK */
					MsgBox.displayBox(shell, SWT.OK |SWT.ICON_INFORMATION, "Remove code", "Code sucessfully removed.");
				} else {
					/* Error */
					MsgBox.displayBox(shell, SWT.OK |SWT.ICON_ERROR, "Remove code", "Code not removed!");
				}
				
				// Type-28 result: byte 0 is 1 and byte 1 names the operation, each reply code one
				// above its request code (0x88 remove answered by 0x89 here, 0x86 copy answered by
				// 0x87 below); byte 2 is 0 on success. After the box, all three sections are
				// re-queried through getModuleInfo on the UI thread.
				shell.getDisplay().syncExec(new Runnable() {
					public void run() {
						getModuleInfo();
					}
				});
			} else  if (msg.getBit8At(0) == 1 && msg.getBit8At(1) == 0x87) {
				/* Copy code operation */
				if (msg.getBit8At(2) == 0) {
					/* OK */
					MsgBox.displayBox(shell, SWT.OK |SWT.ICON_INFORMATION, "Copy code", "Primary code sucessfully copied into Fallback section.");
				} else {
					/* Error */
					MsgBox.displayBox(shell, SWT.OK |SWT.ICON_ERROR, "Copy code", "Primary code not copied into Fallback section!");
				}
				
				// The copy result uses the same layout and ends with the same re-query.
				shell.getDisplay().syncExec(new Runnable() {
					public void run() {
						getModuleInfo();
					}
				});
			}
			
		} else if (msg.getMessageType() == 4) {
			
			/* Response to the update requirements message */
			int msgType = msg.getBit8At(0);
			// Reply to the update-requirements message: byte 0 is the reply kind and byte 1 an
			// error code.
			int errorCode = msg.getBit8At(1);
			
			// Kind 1 with error 0 means the module accepts the file, so the block-sending thread
			// starts now.
			if (msgType == 1 && errorCode == 0) {
				/* Start sending blocks */
				startFirmwareUpdateThread();
			} else {
				/* Show error */
				String messageTypeText = "Firmware update error.";
				// Otherwise both bytes are turned into text; unknown kinds keep the generic line
				// and unknown codes show "Unknown". Example: kind 2 with code 3 reads "Firmware
				// file not accepted." and "Error: Module incompatible.".
				if (msgType == 2) {
					messageTypeText = "Firmware file not accepted.";
				} else if (msgType == 3) {
					messageTypeText = "Code request from unit.";
				}
				
				String errorText = "Unknown";
				if (errorCode == 1) {
					errorText = "No current code.";
				} else if (errorCode == 2) {
					errorText = "Application software deleted.";
				} else if (errorCode == 3) {
					errorText = "Module incompatible.";
				} else if (errorCode == 4) {
					errorText = "Hardware revision incompatible.";
				} else if (errorCode == 5) {
					errorText = "No flash available.";
				} else if (errorCode == 6) {
					errorText = "Software to big to load.";
				} else if (errorCode == 7) {
					errorText = "Core incompatible.";
				} else if (errorCode == 8) {
					errorText = "Core is application.";
				} else if (errorCode == 9) {
					errorText = "Cannot load core.";
				}
				
				// The window is not reset here and stays in download mode; a click on Abort then
				// restores it, because with no update thread abortFirmwareUpdate calls
				// finishUpdateProcedure directly.
				MsgBox.displayBox(shell, SWT.OK |SWT.ICON_ERROR, "Firmware update", messageTypeText + "\nError: " + errorText);
			}
			
		} else if (msg.getMessageType() == 5) {
			
			/* Data code request from unit or error code */
			int nextBlockNumber = msg.getBit16At(0);
			// Type 5 from the module: bytes 0–1 carry the next block it wants and byte 3 a status
			// byte.
			int errorsByte = msg.getBit8At(3);
			
			// 0x81 is a block request: the number is stored, and under the firmwareObject monitor
			// the pending flag is set and the waiting update thread woken. Because the flag is set
			// inside the lock, a request that arrives while the thread is still sending is seen
			// when it next checks, instead of being lost. Requests are dropped once an abort is
			// under way.
			if (errorsByte == 0x81) {
				this.requestedBlockNumber = nextBlockNumber;
				if (!this.abortFirmwareUpdate) {
					if (this.firmwareObject != null) {
						synchronized(this.firmwareObject) {
							this.blockRequestPending = true;
							this.firmwareObject.notify();
						}
					}
				}
			} else if (errorsByte == 0x82) {
				// 0x82 reports the whole image received; the window is reset and re-queried.
				MsgBox.displayBox(shell, SWT.OK |SWT.ICON_INFORMATION, "Firmware update", "Firmware sucessfully uploaded.");
				finishUpdateProcedure();
			} else {
				// Any other status is a bit mask of errors, each set bit adding a line. Example:
				// 0x50 has bits 0x40 and 0x10, giving "Download aborted!" and "Checksum error!".
				// The transfer then ends through finishUpdateProcedure.
				String errorMsg = "Firmware update error.";
				if ( (errorsByte & 0x40) == 0x40) {
					errorMsg += "\n- Download aborted!";
				}
				if ( (errorsByte & 0x20) == 0x20) {
					errorMsg += "\n- Software size error!";
				}
				if ( (errorsByte & 0x10) == 0x10) {
					errorMsg += "\n- Checksum error!";
				}
				if ( (errorsByte & 0x08) == 0x08) {
					errorMsg += "\n- PGM Failed!";
				}
				if ( (errorsByte & 0x04) == 0x04) {
					errorMsg += "\n- Sequence error!";
				}
				MsgBox.displayBox(shell, SWT.OK |SWT.ICON_ERROR, "Firmware update", errorMsg);
				finishUpdateProcedure();
			}
		}
	}
	
	/**
	 * Trigger download of module software information settings
	 */
	private void getModuleInfo() {
		
		// BusyIndicator.showWhile runs this on the UI thread with a busy cursor. The queries go
		// out on a worker thread while this runnable keeps dispatching UI events until the worker
		// sets done; the worker's syncExec needs the UI thread to dispatch, so a UI thread that
		// simply blocked here would wait forever.
		Runnable getInfoThreaad = new Runnable() {
			boolean done = false;
			public void run() {
				
				Thread thread = new Thread(new Runnable() {
					public void run() {
						
						// Both flags are set before any widget work, so Refresh and Close are
						// refused for the whole query.
						refreshInProgress = true;
						closeAllowed = false;
						
						/* Disable fields */
						shell.getDisplay().syncExec(new Runnable() {
							// All eighteen fields are greyed so that only the sections answering
							// this round get re-enabled by handleLmmpMessage.
							public void run() {
								txtRunningCode_CoreDate.setEnabled(false);
								txtRunningCode_CoreProductionWeek.setEnabled(false);
								txtRunningCode_CoreDescription.setEnabled(false);
								txtRunningCode_AppDate.setEnabled(false);
								txtRunningCode_AppProductionWeek.setEnabled(false);
								txtRunningCode_AppDescription.setEnabled(false);
								
								txtPrimaryCode_CoreDate.setEnabled(false);
								txtPrimaryCode_CoreProductionWeek.setEnabled(false);
								txtPrimaryCode_CoreDescription.setEnabled(false);
								txtPrimaryCode_AppDate.setEnabled(false);
								txtPrimaryCode_AppProductionWeek.setEnabled(false);
								txtPrimaryCode_AppDescription.setEnabled(false);
								
								txtFallbackCode_CoreDate.setEnabled(false);
								txtFallbackCode_CoreProductionWeek.setEnabled(false);
								txtFallbackCode_CoreDescription.setEnabled(false);
								txtFallbackCode_AppDate.setEnabled(false);
								txtFallbackCode_AppProductionWeek.setEnabled(false);
								txtFallbackCode_AppDescription.setEnabled(false);
							}
						});
						
						/* Query for module version information once */
						if (lmmpProcessor != null && lmmpProcessor.isRunning()) {
							
							/* Query running code info */
							LmmpMsg msg = new LmmpMsg(destinationNodeId, destinationSlotId);
							// Type 3 with a one-byte selector: 0 running, 2 primary, 4 fallback;
							// handleLmmpMessage tells the replies apart by the same byte. If the
							// processor is not running, no query goes out and the fields stay
							// disabled without an error box.
							msg.setMessageType(3, 0, false);
							msg.setBit8At(0, 0);
							msg.setDataFieldLength(1);
							lmmpProcessor.sendLmmpMessage(msg);
							
							/* Query primary code info */
							msg = new LmmpMsg(destinationNodeId, destinationSlotId);
							msg.setMessageType(3, 0, false);
							msg.setBit8At(0, 2);
							msg.setDataFieldLength(1);
							lmmpProcessor.sendLmmpMessage(msg);
							
							/* Query fallback code info */
							msg = new LmmpMsg(destinationNodeId, destinationSlotId);
							msg.setMessageType(3, 0, false);
							msg.setBit8At(0, 4);
							msg.setDataFieldLength(1);
							lmmpProcessor.sendLmmpMessage(msg);
						}
						
						// The flags clear once the three sends return, not when the replies
						// arrive; handleLmmpMessage handles the replies later.
						refreshInProgress = false;
						closeAllowed = true;
						done = true;
					}
				});
				
				thread.setName("LmmpModuleFirmware_GetInfoThread");
				thread.start();
				
				// Pumps events until the worker finishes; sleep waits for the next event when the
				// queue is empty.
				while (!done) {
					if (!shell.getDisplay().readAndDispatch()) {
						shell.getDisplay().sleep();
					}
				}
			}
		};
		
		// Returns only after the worker has sent its queries.
		BusyIndicator.showWhile(shell.getDisplay(), getInfoThreaad);
	}
	
	/**
	 * Remove the primary code section */
	private void removePrimaryCode() {
		// Type-28 request: byte 0 is 0x81, byte 1 is 0x88 (remove), byte 2 picks the section (1
		// here for primary), and bytes 3 and 4 are fixed values sent as they stand, five bytes in
		// all. The result arrives as a type-28 reply with operation 0x89.
		if (this.lmmpProcessor != null && this.lmmpProcessor.isRunning()) {
			
			/* Remove Primary */
			LmmpMsg msg = new LmmpMsg(this.destinationNodeId, this.destinationSlotId);
			msg.setMessageType(28, 0, false);
			msg.setBit8At(0, 0x81);
			msg.setBit8At(1, 0x88);
			msg.setBit8At(2, 1);
			msg.setBit8At(3, 0xAB);
			msg.setBit8At(4, 0x48);
			msg.setDataFieldLength(5);
			this.lmmpProcessor.sendLmmpMessage(msg);
			
		} else {
			MsgBox.displayBox(this.shell, SWT.OK | SWT.ICON_ERROR, 
				this.al.bundle.getString("global.error"), "TCP/IP connection failed!");
		}
	}
	
	/**
	 * Remove the fallback code section */
	private void removeFallbackCode() {
		if (this.lmmpProcessor != null && this.lmmpProcessor.isRunning()) {
			
			/* Remove Fallback */
			LmmpMsg msg = new LmmpMsg(this.destinationNodeId, this.destinationSlotId);
			msg.setMessageType(28, 0, false);
			msg.setBit8At(0, 0x81);
			msg.setBit8At(1, 0x88);
			// Identical to removePrimaryCode except that byte 2 is 2, which selects the fallback
			// section.
			msg.setBit8At(2, 2);
			msg.setBit8At(3, 0xAB);
			msg.setBit8At(4, 0x48);
			msg.setDataFieldLength(5);
			this.lmmpProcessor.sendLmmpMessage(msg);
			
		} else {
			MsgBox.displayBox(this.shell, SWT.OK | SWT.ICON_ERROR, 
				this.al.bundle.getString("global.error"), "TCP/IP connection failed!");
		}
	}
	
	/**
	 * Copy software code currently running to the fallback area */
	private void copyToFallbackCode() {
		// Type-28 request with operation 0x86 and a zero byte 2, three bytes in all;
		// handleLmmpMessage reports the result from the 0x87 reply.
		if (this.lmmpProcessor != null && this.lmmpProcessor.isRunning()) {
			
			/* Copy code */
			LmmpMsg msg = new LmmpMsg(this.destinationNodeId, this.destinationSlotId);
			msg.setMessageType(28, 0, false);
			msg.setBit8At(0, 0x81);
			msg.setBit8At(1, 0x86);
			msg.setBit8At(2, 0);
			msg.setDataFieldLength(3);
			this.lmmpProcessor.sendLmmpMessage(msg);
			
		} else {
			MsgBox.displayBox(this.shell, SWT.OK | SWT.ICON_ERROR, 
				this.al.bundle.getString("global.error"), "TCP/IP connection failed!");
		}
	}
	
	/**
	 * Warm restart.
	 */
	private void warmRestart() {
		if (this.lmmpProcessor != null && this.lmmpProcessor.isRunning()) {
			
			/* Warm restart request */
			LmmpMsg msg = new LmmpMsg(this.destinationNodeId, this.destinationSlotId);
			// Type-1 request: a zero byte followed by the ASCII characters B, O, O and T, five
			// bytes in all.
			msg.setMessageType(1, 0, false);
			msg.setBit8At(0, 0);
			msg.setBit8At(1, 'B');
			msg.setBit8At(2, 'O');
			msg.setBit8At(3, 'O');
			msg.setBit8At(4, 'T');
			msg.setDataFieldLength(5);
			this.lmmpProcessor.sendLmmpMessage(msg);
			
		} else {
			MsgBox.displayBox(this.shell, SWT.OK | SWT.ICON_ERROR, 
				this.al.bundle.getString("global.error"), "TCP/IP connection failed!");
		}
	}
	
	/**
	 * Select firmware file as instructed in the file dialog
	 * 
	 * @param path the path to the file
	 */
	private void selectFirmwareFile(String path) {
		
		// A file is accepted only if every line parses and the result passes isFirmwareFileValid;
		// its data records are then merged before any value is shown or sent.
		boolean readTest = readFirmwareFile(path);
		
		if (readTest && this.firmwareObject != null && this.firmwareObject.isFirmwareFileValid()) {
			
			// Merging must come before startUdateProcedure, since the block count, the start
			// address and the block numbers the module requests all index the merged list.
			this.firmwareObject.recalculateSRecords();
			
			this.info.setText(this.firmwareObject.getINFO());
			this.swDate.setText(this.firmwareObject.getDATE());
			
			// TYPE values 0–3 map to names; anything else shows "unknown", while the value itself
			// is still sent as read.
			int type = this.firmwareObject.getTYPE();
			if (type == 0) {
				this.swType.setText("Application");
			} else if (type == 1) {
				this.swType.setText("Core");
			} else if (type == 2) {
				this.swType.setText("Ext");
			} else if (type == 3) {
				this.swType.setText("Disk");
			} else {
				this.swType.setText("unknown");
			}
			
			this.swBuild.setText(String.valueOf(this.firmwareObject.getVERSION()));
			// The module name comes from Lmmp.resolveModuleName for the file's MODTYPE.
			this.module.setText(Lmmp.resolveModuleName(this.firmwareObject.getMODTYPE(), true));
			
			// The labels and the shell are re-packed so longer header text is not clipped.
			this.info.pack();
			this.swDate.pack();
			this.swType.pack();
			this.swBuild.pack();
			this.module.pack();
			this.shell.pack();
			
			// Start is enabled only here, after a valid file.
			this.btStartFirmwareUpdate.setEnabled(true);
			
		} else {
			MsgBox.displayBox(this.shell, SWT.OK | SWT.ICON_ERROR, "Select firmware file", "Firmware file not loaded!");
		}
	}
	
	/** Firmware file object */
	private FirmwareFileObject firmwareObject = null;
	
	/**
	 * Read firmware data from file.
	 * 
	 * @param path the path to the file
	 * @return true if the file was read correctly, false otherwise
	 */
	private boolean readFirmwareFile(String path) {
		// Returns true only when the file exists and every line passes readLineData; the first bad
		// line stops reading.
		boolean readTest = true;
		File file = new File(path);
		if (file != null && (file.exists())) {
			try {
				// Lines are read with the platform default charset; closing the outer
				// DataInputStream below closes the file stream beneath it.
				FileInputStream fstream = new FileInputStream(file);
				DataInputStream in = new DataInputStream(fstream);
				BufferedReader br = new BufferedReader(new InputStreamReader(in));
				String strLine;
				// Parsed into a fresh object, so a file that fails to read leaves the current
				// firmwareObject untouched.
				FirmwareFileObject firmwareObjectTmp = new FirmwareFileObject();
				while ((strLine = br.readLine()) != null)   {
					boolean lineTest = firmwareObjectTmp.readLineData(strLine);
					if (!lineTest) {
						readTest = false;
						break;
					}
				}
				
				// Only a fully read file replaces the field.
				if (readTest) {
					this.firmwareObject = firmwareObjectTmp;
				}
				
				in.close();
			} catch (Exception e) {
				// Parse errors surface here too: readSRecordLine uses Integer.parseInt and
				// substring, so a non-hex digit or a byte count longer than the line throws and
				// lands in this catch.
				readTest = false;
				NmpLogManager.getLogManager().debugLog(e);
			}
		} else {
			// A missing path fails like any other read error.
			readTest = false;
		}
		
		return readTest;
	}
	
	/** Boolean value for aborting firmware transfere */
	private boolean abortFirmwareUpdate = false;
	
	/**
	 * Prepare for update procedure
	 */
	private void startUdateProcedure() {
		
		// Clears the flags left by any earlier run before the requirements message goes out;
		// requestedBlockNumber is 0 from the start or from finishUpdateProcedure, so the update
		// thread begins with block 0.
		this.abortFirmwareUpdate = false;
		this.lastBlockSent = false;
		this.blockRequestPending = false;
		
		/* Allow close only after operation complete! */
		this.closeAllowed = false;
		
		/* Disable buttons */
		this.btSelectFirmwareFile.setEnabled(false);
		this.btPrimaryDownloadTarget.setEnabled(false);
		this.btFallbackDownloadTarget.setEnabled(false);
		
		// From here the Start button acts as Abort; Close, Refresh and the code actions stay
		// disabled until finishUpdateProcedure.
		this.btStartFirmwareUpdate.setData("START_MODE", false);
		this.btStartFirmwareUpdate.setText("Abort firmware update");
		this.btStartFirmwareUpdate.pack();
		this.btStartFirmwareUpdate.getShell().pack();
		
		this.btWarmStartToActivateCode.setEnabled(false);
		this.btCopyPrimaryCodeToFallbackCode.setEnabled(false);
		this.btPrimaryCode_Remove.setEnabled(false);
		this.btFallbackCode_Remove.setEnabled(false);
		this.btClose.setEnabled(false);
		this.btRefresh.setEnabled(false);
		
		// Range 0 to the block count; the final checksum block carries that number, so the bar is
		// full when it is sent.
		this.progressBar.setMaximum(this.firmwareObject.getNumberOfBlocks());
		this.progressBar.setSelection(0);

		// The module's type-4 reply decides whether blocks are sent.
		sendUpdateCodeMessage();
	}
	
	/**
	 * Send initial update requirements message
	 */
	private void sendUpdateCodeMessage() {
		
		// Requirements layout: bytes 0, 1 and 7 zero, 2 MODTYPE, 3 type and bank, 4 VERSION, 5
		// SWRQ, 6 HWRQ, 8–11 code length, 12–13 block count, 14–17 start address, then the INFO
		// text and a zero terminator from byte 18.
		if (this.lmmpProcessor != null && this.lmmpProcessor.isRunning()) {
			LmmpMsg msg = new LmmpMsg(this.destinationNodeId, this.destinationSlotId);
			msg.setMessageType(4, 0, false);
			msg.setBit8At(0, 0);
			msg.setBit8At(1, 0);
			msg.setBit8At(2, this.firmwareObject.getMODTYPE());
			/* Type in the upper bits, bank (or fallback target) in the lower bits */
			int value = this.firmwareObject.getTYPE() << 6 | (this.btFallbackDownloadTarget.getSelection() ? 0x01 : this.firmwareObject.getBANK());
			// Example: TYPE 1 with Fallback selected gives (1 << 6) | 1 = 0x41; with Primary and
			// BANK 0 it gives 0x40.
			msg.setBit8At(3, value);
			msg.setBit8At(4, this.firmwareObject.getVERSION());
			msg.setBit8At(5, this.firmwareObject.getSWRQ());
			msg.setBit8At(6, this.firmwareObject.getHWRQ());
			msg.setBit8At(7, 0);
			// Code length is the total of S1–S3 data bytes; the block count is the merged record
			// count minus one.
			msg.setBit32At(8, this.firmwareObject.getCodeLength());
			msg.setBit16At(12, this.firmwareObject.getNumberOfBlocks());
			msg.setBit32At(14, this.firmwareObject.getStartAddress());
			String version = this.firmwareObject.getINFO();
			msg.setStringAt(18, 20, version);
			// The terminator sits right after the text, so the data field length is 18 plus the
			// text length plus one; a 10-character INFO gives 29.
			msg.setBit8At(18 + version.length(), 0);
			msg.setDataFieldLength(18 + version.length() + 1);
			this.lmmpProcessor.sendLmmpMessage(msg);
		} else {
			MsgBox.displayBox(this.shell, SWT.ICON_ERROR | SWT.OK, this.al.bundle.getString("global.error"), "Firmware Update: TCP/IP connection failed!");
		}
	}
	
	/**
	 * Abort firmware update 
	 */
	private void abortFirmwareUpdate() {
		
		/* Set abort flag to true */
		synchronized(this.firmwareObject) {
			// The flag is set inside the monitor so a thread about to wait sees it, and notify
			// wakes a thread already waiting; the update thread then sends one block flagged as
			// aborted and ends. This also runs on the timer thread after 40 ticks without
			// progress.
			this.abortFirmwareUpdate = true;
			this.firmwareObject.notify();
		}
		
		/* If update thread is not active, finish the update procedure */
		if (this.updateThread == null) {
			// With no sending thread, as after a refused requirements message, nothing else would
			// reset the window, so it is done here.
			finishUpdateProcedure();
		}
	}
	
	/**
	 * Finish update procedure and restore GUI interface 
	 */
	private void finishUpdateProcedure() {
		
		// Can run on the update thread, the timer thread or the thread calling handleLmmpMessage,
		// so the widget work below goes through syncExec.
		this.abortFirmwareUpdate = false;
		this.lastBlockSent = false;
		this.lastSentBlockNumber = 0;
		this.requestedBlockNumber = 0;
		this.closeAllowed = true;
		// The file object is dropped, so a new download needs the file selected again, and Start
		// is disabled below to match. Nulling updateThread tells a sending thread that its run is
		// over.
		FirmwareFileObject finishedObject = this.firmwareObject;
		this.firmwareObject = null;
		this.updateThread = null;
		cancelTimeoutTimer();
		// A send thread still waiting on the dropped object is woken so that it can end.
		if (finishedObject != null) {
			synchronized(finishedObject) {
				finishedObject.notify();
			}
		}
		
		// Restores every control to its idle state and then re-reads the module's code versions.
		this.shell.getDisplay().syncExec(new Runnable() {
			public void run() {
				
				progressBar.setSelection(0);

				info.setText("---");
				swDate.setText("---");
				swType.setText("---");
				swBuild.setText("---");
				module.setText("---");
				info.pack();
				swDate.pack();
				swType.pack();
				swBuild.pack();
				module.pack();
				
				btSelectFirmwareFile.setEnabled(true);
				btPrimaryDownloadTarget.setEnabled(true);
				btFallbackDownloadTarget.setEnabled(true);
				
				btStartFirmwareUpdate.setData("START_MODE", true);
				btStartFirmwareUpdate.setText("Start firmware update");
				btStartFirmwareUpdate.pack();
				btStartFirmwareUpdate.getShell().pack();
				btStartFirmwareUpdate.setEnabled(false);
				
				btWarmStartToActivateCode.setEnabled(true);
				btCopyPrimaryCodeToFallbackCode.setEnabled(true);
				btPrimaryCode_Remove.setEnabled(true);
				btFallbackCode_Remove.setEnabled(true);
				btClose.setEnabled(true);
				btRefresh.setEnabled(true);
				
				// Runs inside the syncExec on the UI thread, where getModuleInfo's loop can
				// dispatch events.
				getModuleInfo();
			}
		});
	}
	
	/** Firmware update thread, sends firmware data fragments */
	private Thread updateThread = null;
	/** Last block number sent */
	private int lastSentBlockNumber = 0;
	/** Last requested block number from module, aka next */
	private int requestedBlockNumber = 0;
	/** Last block sent? */
	private boolean lastBlockSent = false;
	/** Block request received from the module and not yet taken by the update thread */
	private boolean blockRequestPending = false;
	/**
	 * Start update thread
	 */
	private void startFirmwareUpdateThread() {
		
		// The timer is created now but only scheduled when block 0 goes out.
		initTimer();
		
		// Only this thread sends data blocks; the type-5 handler just stores the requested number
		// and wakes it.
		this.updateThread = new Thread(new Runnable() {
			public void run() {
				
				// One pass sends the block the module asked for last, then waits for the next
				// request, an abort or a timeout wake-up. A timeout wake-up finds
				// requestedBlockNumber unchanged, so the same block is sent again. The loop ends
				// once the final checksum block or an aborted block has been sent.
				do {
					try {
						if (!lastBlockSent) {
							sendFirmwareDataBlock(requestedBlockNumber);
							// Progress and the timeout counter both follow the number just sent.
							lastSentBlockNumber = requestedBlockNumber;
							updateProgress(lastSentBlockNumber);
							notifyTimeoutTimer(lastSentBlockNumber);
						}
						
						if (!lastBlockSent) {
							synchronized(firmwareObject) {
								// A request or abort that came in while the block was being sent is not waited for.
								if (!blockRequestPending && !abortFirmwareUpdate) {
									firmwareObject.wait();
								}
								blockRequestPending = false;
							}
						}

						// finishUpdateProcedure ran on another thread and released this one.
						if (updateThread != Thread.currentThread()) {
							return;
						}
						
						// Aborting: the block after the last one sent goes out with the abort
						// flag, and sendFirmwareDataBlock then marks the transfer as over.
						if (abortFirmwareUpdate && !lastBlockSent) {
							
							/* Send next block flagged as aborted */
							sendFirmwareDataBlock(lastSentBlockNumber + 1);
						}
					} catch (Exception e) {
						// Any failure, such as a null record when the module asks for a block past
						// the end of the list, is logged and ends the transfer with a window
						// reset.
						NmpLogManager.getLogManager().debugLog(e);
						finishUpdateProcedure();
						return;
					}
				} while (!lastBlockSent);
				
				// Normal end after the checksum block or an aborted block has been sent.
				finishUpdateProcedure();
			}
		});
		this.updateThread.start();
	}
	
	/** Flash firmware timeout timer */
	private Timer timeoutTimer = null;
	/** Flash firmware timeout timer task */
	private TimerTask timeoutTimerTask = null;
	/** Last sent block number to check for timeout */
	private int lastSentBlockNumberTmp = 0;
	/** Timeout timer counter */
	private int timeOutCounter = 0;
		
	/**
	 * Initialize timeout timer and timer task.
	 */
	private void initTimer() {
		// Any earlier timer is stopped first, so only one runs.
		cancelTimeoutTimer();
		// Timer(String) starts a non-daemon thread; cancelTimeoutTimer ends it.
		this.timeoutTimer = new Timer("LmmpFirmwareUpdateTimeOutTimer");
		this.timeoutTimerTask = new TimerTask() {
			public void run() {
				timeOutCounter++;
				// Once scheduled the task ticks about once a second. With no higher block sent in
				// between, ticks 10 and 20 wake the sender to resend its block and tick 40 aborts,
				// so the transfer gives up after roughly 40 seconds without progress.
				if (timeOutCounter == 10 || timeOutCounter == 20) {
					/* Resend last block */
					synchronized(firmwareObject) {
						// Wakes the sender without setting blockRequestPending; the sender then
						// resends requestedBlockNumber.
						firmwareObject.notify();
					}
				} else if (timeOutCounter == 40) {
					/* Abort transfere */
					abortFirmwareUpdate();
				}
			}
		};
	}
	
	/**
	 * Notify timeout timer when a new block is sent
	 * 
	 * @param lastSentBlockNumber the last block sent
	 */
	private void notifyTimeoutTimer(int lastSentBlockNumber) {
		
		/* Start timer */
		if (lastSentBlockNumber == 0 && this.timeoutTimer != null && this.timeoutTimerTask != null) {
			// Scheduled only when block 0 is sent: first tick after 50 ms, then every 1000 ms.
			this.timeoutTimer.scheduleAtFixedRate(this.timeoutTimerTask, 50, 1000);
		}
		
		/* Reset timeout counter */
		if (lastSentBlockNumber > this.lastSentBlockNumberTmp) {
			// Only a higher block number resets the count, so resending the same block does not.
			// Example: after block 7 the counter is 0; resends of 7 at ticks 10 and 20 leave it
			// running toward 40.
			this.timeOutCounter = 0;
		}
		this.lastSentBlockNumberTmp = lastSentBlockNumber;
	}
	
	/**
	 * Cancel flash firmware timeout timer task and timer
	 */
	private void cancelTimeoutTimer() {
		// Skips either part that is already null, so repeated calls from several paths do nothing
		// extra.
		if (this.timeoutTimerTask != null) {
			this.timeoutTimerTask.cancel();
			this.timeoutTimerTask = null;
		}
		
		if (this.timeoutTimer != null) {
			this.timeoutTimer.cancel();
			this.timeoutTimer = null;
		}
	}
	
	/**
	 * Send data block to the unit
	 * 
	 * @param blockNumber the block number to be sent
	 */
	private void sendFirmwareDataBlock(int blockNumber) {
		// Builds a type-5 block message from the record at this index of the merged list, then
		// sets the standard header, appends the checksum and transmits it, unlike the other
		// requests here, which use sendLmmpMessage.
		SRecord record = this.firmwareObject.getSRecord(blockNumber);
		if (this.lmmpProcessor != null && this.lmmpProcessor.isRunning()) {
			LmmpMsg msg = new LmmpMsg(this.destinationNodeId, this.destinationSlotId);
			msg.setMessageType(5, 0, false);
			
			if (record.getRecordType() == 1 || record.getRecordType() == 2 || record.getRecordType() == 3) {
				
				// Data block layout: bytes 0–1 block number, byte 2 data length, byte 3 flags
				// (0x40 when aborting, else 0), bytes 4–7 load address, data from byte 8. Example:
				// a merged 64-byte record sent as block 3 gives a data field of 72 bytes.
				int[] data = record.getRecordData();
				int dataLength = data.length;
				msg.setBit16At(0, blockNumber);
				msg.setBit8At(2, dataLength);
				msg.setBit8At(3, (this.abortFirmwareUpdate ? 0x40 : 0));
				msg.setBit32At(4, record.getRecordAddress());
				for (int i=0; i < dataLength; i++) {
					msg.setBit8At(8 + i, data[i]);
				}
				msg.setDataFieldLength(8 + dataLength);
			} else if (record.getRecordType() == 7 || record.getRecordType() == 8 || record.getRecordType() == 9) {
				/* Send data checksum as final block */
				int dataLength = 2;
				// The termination record is sent as a final block carrying the 16-bit sum of all
				// data bytes, with fixed values for length, flag byte and address; sending it ends
				// the update thread's loop.
				msg.setBit16At(0, blockNumber);
				msg.setBit8At(2, 0x02);
				msg.setBit8At(3, 0x32);
				msg.setBit32At(4, 0xFFFE);
				msg.setBit16At(8, this.firmwareObject.getDataChecksum());
				msg.setDataFieldLength(8 + dataLength);
				this.lastBlockSent = true;
			}
			msg.setStandardHeader();
			msg.appendChecksum();
			
			this.lmmpProcessor.transmitLmmpMessage(msg);
		}
		
		// An aborted block also counts as the last one, which ends the update thread's loop.
		if (this.abortFirmwareUpdate) {
			this.lastBlockSent = true;
		}
	}
	
	/**
	 * Update progress bar with current block number sent
	 * 
	 * @param blockSent the current block sent
	 */
	private void updateProgress(final int blockSent) {
		// Called from the update thread, so the bar is set through syncExec.
		this.shell.getDisplay().syncExec(new Runnable() {
			public void run() {
				progressBar.setSelection(blockSent);
			}
		});
	}
	
	/*
	 * The firmware file data object class
	 */
	class FirmwareFileObject {
		
		/**
		 * Header fields from "KEY:" lines; the ints hold -1 until a valid hex value is read, which
		 * isFirmwareFileValid treats as missing.
		 */
		private String INFO = null;
		private String MEMO = null;
		private int STATUS = -1;
		private int VERSION = -1;
		private String DATE = null;
		private int MODTYPE = -1;
		private int HWRQ = -1;
		private int SWRQ = -1;
		private int TYPE = -1;
		private int BANK = -1;
		
		/**
		 * Parsed S1, S2, S3, S7, S8 and S9 records in file order; S0 and S5 lines are checked but
		 * not stored. recalculateSRecords replaces this list with a merged one.
		 */
		private ArrayList<SRecord> sRecords = new ArrayList<SRecord>();
		
		/**
		 * Read line data
		 * 
		 * @param line the data line to read
		 * @return true if no error, false on error
		 */
		public boolean readLineData(String line) {
			
			boolean lineTest = true;
			
			// Keys are matched by prefix; a line matching no key and no listed S-record type,
			// blank lines included, is ignored and counts as valid.
			if (line.startsWith("INFO:")) {
				INFO = readTextDataFromLine("INFO", line);
			} else if (line.startsWith("MEMO:")) {
				MEMO = readTextDataFromLine("MEMO", line);
			} else if (line.startsWith("STATUS:")) {
				STATUS = readIntDataFromLine("STATUS", line);
			} else if (line.startsWith("VERSION:")) {
				VERSION = readIntDataFromLine("VERSION", line);
			} else if (line.startsWith("DATE:")) {
				DATE = readTextDataFromLine("DATE", line);
			} else if (line.startsWith("MODTYPE:")) {
				MODTYPE = readIntDataFromLine("MODTYPE", line);
			} else if (line.startsWith("HWRQ:")) {
				HWRQ = readIntDataFromLine("HWRQ", line);
			} else if (line.startsWith("SWRQ:")) {
				SWRQ = readIntDataFromLine("SWRQ", line);
			} else if (line.startsWith("TYPE:")) {
				TYPE = readIntDataFromLine("TYPE", line);
			} else if (line.startsWith("BANK:")) {
				BANK = readIntDataFromLine("BANK", line);
			} else if (line.startsWith("S0") || line.startsWith("S1") || line.startsWith("S2") || line.startsWith("S3") || 
					line.startsWith("S5") || line.startsWith("S7") || line.startsWith("S8") || line.startsWith("S9")) {
				// Only S-record lines can make the read fail, through a bad length or checksum.
				lineTest = readSRecordLine(line);
			}
			
			return lineTest;
		}
		
		/**
		 * Read text data field
		 * 
		 * @param dataKey the data key
		 * @param line the line string
		 * @return the text
		 */
		private String readTextDataFromLine(String dataKey, String line) {
			// Text after "KEY:". If the line holds a single quote anywhere, the value ends one
			// character before it, dropping the separator and the trailing remark; surrounding
			// double quotes are then removed. Example: INFO:"ABC" 'note gives ABC.
			try {
				String data = line.substring(dataKey.length() + 1);
				if (line.indexOf("'") != -1) {
					data = line.substring(dataKey.length() + 1, line.indexOf("'") - 1);
				}
				
				if (data.startsWith("\"") && data.endsWith("\"")) {
					data = data.substring(1, data.length() - 1);
				}
				return data;
			} catch (Exception e) {
				// A quote too close to the key makes substring throw; the value then becomes the
				// empty string.
				return "";
			}
		}
		
		/**
		 * Read int data field
		 * 
		 * @param dataKey the data key
		 * @param line the line string
		 * @return the int value
		 */
		private int readIntDataFromLine(String dataKey, String line) {
			// Values are hexadecimal, with the same quote handling as text. Example: VERSION:1A
			// 'rev gives 26.
			try {
				String data = line.substring(dataKey.length() + 1);
				if (line.indexOf("'") != -1) {
					data = line.substring(dataKey.length() + 1, line.indexOf("'") - 1);
				}
				int value = Integer.parseInt(data, 16);
				return value;
			} catch (Exception e) {
				// Unparsable values become -1, which fails the validity check for required keys.
				return -1;
			}
		}
		
		/**
		 * Read an S0 / SX HEX record
		 * 
		 * @param line the line string
		 * @return true if no error, false on error
		 */
		private boolean readSRecordLine(String line) {
			
			boolean lineTest = true;
			
			// A record needs at least type, count and checksum (six characters) and whole byte
			// pairs.
			if (line.length() < 6 || (line.length() % 2 != 0)) {
				lineTest = false;
			} else {
				// The count covers the address, data and checksum bytes.
				int byteCount = Integer.parseInt(line.substring(2, 4), 16);
				int checkSum = Integer.parseInt(line.substring(line.length() - 2), 16);
				
				int line_sum = 0;
				// Sums byte 1 (the count) through byte byteCount, that is count, address and data,
				// leaving out the checksum; byte k sits at characters 2k and 2k+1.
				for (int i = 1; i <= byteCount; i++) {
					int byteValue = Integer.parseInt(line.substring(i * 2, i * 2 + 2), 16);
					line_sum += byteValue;
				}

				// One's complement of the low byte of the sum, so that the sum plus this checksum
				// ends in 0xFF. Example: bytes summing to 0x1A3 give low byte 0xA3 and checksum
				// 0x5C, since 0xA3 + 0x5C = 0xFF.
				int checkSumTmp = (~(line_sum & 0x000000FF)) & 0x000000FF;
				
				// A mismatch rejects the line and with it the whole file.
				if (checkSum == checkSumTmp) {
					
					if (line.startsWith("S0")) {
						// Header
					} else if (line.startsWith("S1")) {
						// 2-byte address
						int recordAddress = Integer.parseInt(line.substring(4, 8), 16);
						// S1: 2-byte address at characters 4–7, data from byte 4, count minus
						// checksum and address bytes. Example: count 0x13 gives 19 - 1 - 2 = 16
						// data bytes.
						int dataLength = byteCount - 1 - 2;
						int[] recordData = new int[dataLength];
						for (int i = 4; i < (4 + dataLength); i++) {
							int byteValue = Integer.parseInt(line.substring(i * 2, i * 2 + 2), 16);
							recordData[i - 4] = byteValue;
						}
						this.sRecords.add(new SRecord(1, recordAddress, recordData));
						
					} else if (line.startsWith("S2")) {
						// 3-byte address
						int recordAddress = Integer.parseInt(line.substring(4, 10), 16);
						// S2: 3-byte address, so the data starts at byte 5.
						int dataLength = byteCount - 1 - 3;
						int[] recordData = new int[dataLength];
						for (int i = 5; i < (5 + dataLength); i++) {
							int byteValue = Integer.parseInt(line.substring(i * 2, i * 2 + 2), 16);
							recordData[i - 5] = byteValue;
						}
						this.sRecords.add(new SRecord(2, recordAddress, recordData));
						
					} else if (line.startsWith("S3")) {
						// 4-byte address
						int recordAddress = Integer.parseInt(line.substring(4, 12), 16);
						// S3: 4-byte address, so the data starts at byte 6.
						int dataLength = byteCount - 1 - 4;
						int[] recordData = new int[dataLength];
						for (int i = 6; i < (6 + dataLength); i++) {
							int byteValue = Integer.parseInt(line.substring(i * 2, i * 2 + 2), 16);
							recordData[i - 6] = byteValue;
						}
						this.sRecords.add(new SRecord(3, recordAddress, recordData));
						
					} else if (line.startsWith("S5")) {
						// Record count (not implemented)
						
					} else if (line.startsWith("S7")) {
						// 4-byte address
						int recordAddress = Integer.parseInt(line.substring(4, 12), 16);
						// Termination records use the S3, S2 and S1 layouts and are stored, since
						// isFirmwareFileValid and sendFirmwareDataBlock look for one at the end of
						// the list.
						int dataLength = byteCount - 1 - 4;
						int[] recordData = new int[dataLength];
						for (int i = 6; i < (6 + dataLength); i++) {
							int byteValue = Integer.parseInt(line.substring(i * 2, i * 2 + 2), 16);
							recordData[i - 6] = byteValue;
						}
						this.sRecords.add(new SRecord(7, recordAddress, recordData));
						
					} else if (line.startsWith("S8")) {
						// 3-byte address
						int recordAddress = Integer.parseInt(line.substring(4, 10), 16);
						int dataLength = byteCount - 1 - 3;
						int[] recordData = new int[dataLength];
						for (int i = 5; i < (5 + dataLength); i++) {
							int byteValue = Integer.parseInt(line.substring(i * 2, i * 2 + 2), 16);
							recordData[i - 5] = byteValue;
						}
						this.sRecords.add(new SRecord(8, recordAddress, recordData));
						
					} else if (line.startsWith("S9")) {
						// 2-byte address
						int recordAddress = Integer.parseInt(line.substring(4, 8), 16);
						int dataLength = byteCount - 1 - 2;
						int[] recordData = new int[dataLength];
						for (int i = 4; i < (4 + dataLength); i++) {
							int byteValue = Integer.parseInt(line.substring(i * 2, i * 2 + 2), 16);
							recordData[i - 4] = byteValue;
						}
						this.sRecords.add(new SRecord(9, recordAddress, recordData));
					}
				} else {
					lineTest = false;
				}
			}
			return lineTest;
		}

		public String getINFO() {
			return INFO;
		}

		public void setINFO(String iNFO) {
			INFO = iNFO;
		}

		public String getMEMO() {
			return MEMO;
		}

		public void setMEMO(String mEMO) {
			MEMO = mEMO;
		}

		public int getSTATUS() {
			return STATUS;
		}

		public void setSTATUS(int sTATUS) {
			STATUS = sTATUS;
		}

		public int getVERSION() {
			return VERSION;
		}

		public void setVERSION(int vERSION) {
			VERSION = vERSION;
		}

		public String getDATE() {
			return DATE;
		}

		public void setDATE(String dATE) {
			DATE = dATE;
		}

		public int getMODTYPE() {
			return MODTYPE;
		}

		public void setMODTYPE(int mODTYPE) {
			MODTYPE = mODTYPE;
		}

		public int getHWRQ() {
			return HWRQ;
		}

		public void setHWRQ(int hWRQ) {
			HWRQ = hWRQ;
		}

		public int getSWRQ() {
			return SWRQ;
		}

		public void setSWRQ(int sWRQ) {
			SWRQ = sWRQ;
		}

		public int getTYPE() {
			return TYPE;
		}

		public void setTYPE(int tYPE) {
			TYPE = tYPE;
		}

		public int getBANK() {
			return BANK;
		}

		public void setBANK(int bANK) {
			BANK = bANK;
		}

		public ArrayList<SRecord> getSRecordsList() {
			// Returns the live list, not a copy.
			return sRecords;
		}

		/**
		 * Return SRecord by index
		 * 
		 * @param index the index
		 * @return SRecord object
		 */
		public SRecord getSRecord(int index) {
			// Out-of-range indexes return null instead of throwing.
			try {
				return this.sRecords.get(index);
			} catch (Exception e) {
				return null;
			}
		}
		
		/**
		 * Calculate total HEX code length
		 * 
		 * @return Code length in bytes
		 */
		public int getCodeLength() {
			// Sums the data lengths of S1–S3 records; merging leaves the total unchanged because
			// merged arrays are concatenations.
			int length = 0;
			for (int i=0; i < this.sRecords.size(); i++) {
				SRecord record = this.sRecords.get(i);
				if (record.recordType == 1 || record.recordType == 2 || record.recordType == 3) {
					length += record.getRecordData().length;
				}
			}
			return length;
		}
		
		/**
		 * Return total number of data blocks = total number of SX records - SX final block
		 * 
		 * @return the number of blocks
		 */
		public int getNumberOfBlocks() {
			// Every record but one, which is also the index of the final record. Example: ten
			// merged data records plus S9 give 10, so blocks 0–9 carry data and block 10 is the
			// checksum block.
			return this.sRecords.size() - 1;
		}
		
		/**
		 * Return start address
		 * 
		 * @return the start address
		 */
		public int getStartAddress() {
			// Address of the first record; with a data record first, that is the first load
			// address. Throws on an empty list, which isFirmwareFileValid rules out.
			return this.sRecords.get(0).getRecordAddress();
		}
		
		/**
		 * Return data checksum
		 * 
		 * @return the checksum
		 */
		public int getDataChecksum() {
			// Sum of every S1–S3 data byte, cut to its low 16 bits. Example: a total of 0x12345
			// gives 0x2345.
			int checkSum = 0;
			for (int i=0; i < this.sRecords.size(); i++) {
				SRecord record = this.sRecords.get(i);
				if (record.recordType == 1 || record.recordType == 2 || record.recordType == 3) {
					for (int value : record.getRecordData()) {
						checkSum = checkSum + value;
					}
				}
			}
			checkSum = checkSum & 0x0000FFFF;
			return checkSum;
		}
		
		/**
		 * Check the validity of this firmware file
		 * 
		 * @return true if valid, false otherwise 
		 */
		public boolean isFirmwareFileValid() {
			// INFO, VERSION, MODTYPE, HWRQ, SWRQ, TYPE and BANK are required; MEMO, STATUS and
			// DATE are not.
			if ( this.INFO == null || this.VERSION == -1 || this.MODTYPE == -1 ||
				this.HWRQ == -1 || this.SWRQ == -1 || this.TYPE == -1 || this.BANK == -1) {
				return false;
			}
			
			// The list must end in a termination record, which sendFirmwareDataBlock turns into
			// the checksum block.
			if (this.sRecords.size() <= 0 || (
				(this.sRecords.get(sRecords.size() - 1).getRecordType() != 9) &&
				(this.sRecords.get(sRecords.size() - 1).getRecordType() != 8) &&
				(this.sRecords.get(sRecords.size() - 1).getRecordType() != 7))) {
			
				return false;
			}
			
			return true;
		}
		
		/**
		 * Recalculate and combine contiguous S1/S2/S3 records
		 */
		public void recalculateSRecords() {
			
			// Builds a new list in which runs of S1–S3 records merge while each starts exactly
			// where the current merged record ends and the merged data stays within 64 bytes;
			// other records are copied in order. Example: five 16-byte records at 0x1000, 0x1010,
			// 0x1020, 0x1030 and 0x1040 become one 64-byte record at 0x1000 and one 16-byte record
			// at 0x1040.
			ArrayList<SRecord> sRecordsNew = new ArrayList<SRecord>();
			
			int maxDataLength = 64;	/* Max HEX data length in bytes */
			SRecord combinedRecord = null;
			SRecord lastRecord = null;
			for (int i=0; i < this.sRecords.size(); i++) {
				SRecord record = this.sRecords.get(i);
				if (!(record.getRecordType() == 1 || record.getRecordType() == 2 || record.getRecordType() == 3)) {
					/* Other than S1/S2/S3 */
					sRecordsNew.add(record);
					continue;
				}
				
				/* S1/S2/S3 */
				if (combinedRecord == null) {
					// The first record of a run is extended in place, so its SRecord object ends
					// up holding the merged data.
					combinedRecord = record;
				}
				if (lastRecord == null) {
					lastRecord = record;
				} else {
					// lastRecord and combinedRecord are the same object at this point, so the end
					// address is the merged record's start plus its current length.
					int lastRecordAddress = lastRecord.getRecordAddress();
					int lastRecordDataLength = lastRecord.getRecordData().length;
					if ((lastRecordAddress + lastRecordDataLength) == record.getRecordAddress() && 
						(combinedRecord.getRecordData().length + record.getRecordData().length) <= maxDataLength) {
						/* Add this record to the first one */
						int[] currentCombinedRecordData = combinedRecord.getRecordData();
						int[] dataToBeAdded = record.getRecordData();
						int[] newCombinedRecordData = new int[currentCombinedRecordData.length + dataToBeAdded.length];
						System.arraycopy(currentCombinedRecordData, 0, newCombinedRecordData, 0, currentCombinedRecordData.length);
						System.arraycopy(dataToBeAdded, 0, newCombinedRecordData, currentCombinedRecordData.length, dataToBeAdded.length);
						combinedRecord.setRecordData(newCombinedRecordData);
					} else {
						// A gap or a full record closes the current merged record and starts a new
						// run.
						sRecordsNew.add(combinedRecord);
						combinedRecord = record;
						lastRecord = record;
					}
				}
				// The open merged record is also closed when the next record is a termination
				// record or the list ends.
				if ((i + 1) < this.sRecords.size()) {
					SRecord nextRecord = this.sRecords.get(i + 1);
					if (nextRecord.getRecordType() == 7 || nextRecord.getRecordType() == 8 || nextRecord.getRecordType() == 9) {
						sRecordsNew.add(combinedRecord);
					}				
				} else {
					sRecordsNew.add(combinedRecord);
				}
			}
			// The merged list replaces the parsed one.
			this.sRecords = sRecordsNew;
		}
	}
	
	/**
	 * SRecord object class
	 */
	class SRecord {
		/**
		 * Record type number (1–3 data, 7–9 termination), load address, and data bytes as ints
		 * from 0 to 255; FirmwareFileObject reads these fields directly.
		 */
		int recordType = -1;
		int recordAddress = -1;
		int[] recordData = null;
		
		/**
		 * Keeps the array it is given; recalculateSRecords later swaps in a longer one through
		 * setRecordData.
		 */
		public SRecord(int recordType, int recordAddress, int[] recordData) {
			this.recordType = recordType;
			this.recordAddress = recordAddress;
			this.recordData = recordData;
		}

		public int getRecordType() {
			return recordType;
		}

		public void setRecordType(int recordType) {
			this.recordType = recordType;
		}

		public int getRecordAddress() {
			return recordAddress;
		}

		public void setRecordAddress(int recordAddress) {
			this.recordAddress = recordAddress;
		}

		public int[] getRecordData() {
			return recordData;
		}

		public void setRecordData(int[] recordData) {
			this.recordData = recordData;
		}
	}

}
