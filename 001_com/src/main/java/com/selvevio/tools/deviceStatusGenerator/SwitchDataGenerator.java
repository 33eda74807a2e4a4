/*
 * Builds a semicolon-separated CSV status report of switches, either from an SWT dialog or as a
 * scheduled task. Each column group has an array of header texts and a parallel boolean array of
 * ticked columns; createPanel's checkboxes fill the boolean arrays and export_data reads them to
 * write one header row plus data rows in a fixed column order. Two device kinds produce rows:
 * switches read through XmlHandler and switches read from UDP data frames through DeviceObject and
 * Switch helpers. Selecting any per-port column turns portEnabled[0] on, and each device then
 * expands into one row per port, or into several rows per port for PACC entries or MAC addresses.
 * export_job runs the export on a worker thread while the dialog keeps dispatching events, shows
 * progress and accepts a stop request between devices; initTimerTask and startTask run the same
 * export with no tree node and no dialog.
 */
package com.selvevio.tools.deviceStatusGenerator;

import com.selvevio.eventManager.EventsConfig;
import com.selvevio.deviceOperationLogic.DeviceTypeAndStatus;
import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.client_server.client.ClientCommands;
import com.selvevio.device.msSwitches.Switch;
import com.selvevio.device.xmlG6Switches.utilities.XmlHandler;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceList.DevicesList;
import com.selvevio.deviceList.DevicesLogicTree;
import com.selvevio.deviceOperationLogic.DeviceSelvevioUdpGetSetData;
import com.selvevio.eventManager.EventManager;
import com.selvevio.gui.GuiActions;
import com.selvevio.gui.MsgBox;
import com.selvevio.log.NmpLogManager;
import com.selvevio.tools.scheduler.ScheduledTask;
import com.selvevio.tools.scheduler.ScheduledTaskEditor;
import com.selvevio.tools.scheduler.Scheduler;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.TimerTask;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class SwitchDataGenerator extends ScheduledTask{

	private static final long serialVersionUID = 1L;
	/**
	 * Dialog shell created in openWindow; it stays null when the object is only used as a
	 * scheduled task, and the progress helpers test it before touching any widget.
	 */
	private transient Shell toolShell = null;
	/**
	 * Application singleton used for bundle texts and mode flags; marked transient like the
	 * widgets, so Java serialization skips it.
	 */
	private transient ApplicationLogic al = ApplicationLogic.getApplicationLogicInstance();
	
	public SwitchDataGenerator(){
		super();
		////////////////////////////////////
		//	device basis data
		////////////////////////////////////
		deviceColumns = new String[]{ //
									// article number;
									/*0*/al.bundle.getString("ipReq.art"), //
									// serial number;
									/*1*/al.bundle.getString("ipReq.ser"), //
									// firmware version;
									/*2*/al.bundle.getString("info.txt37"), //
									// device name;
									/*3*/al.bundle.getString("info.txt708"), //
									// system contact;
									/*4*/al.bundle.getString("info.txt12"), //
									// system location;
									/*5*/al.bundle.getString("info.txt14"), //
									// inventory string;
									/*6*/al.bundle.getString("info.txt946"), // 
									// hardware version;
									/*7*/al.bundle.getString("info.txt323"), // 
									// temperature;
									/*8*/al.bundle.getString("info.txt173"), }; //
		deviceEnabled = new boolean[deviceColumns.length];
		////////////////////////////////////
		//	ip list
		////////////////////////////////////
		ipColumns = new String[]{ //
									// dhcp configuration;
									/*0*/al.bundle.getString("info.txt17"), //
									// ip address;
									/*1*/al.bundle.getString("ipReq.ip"), //
									// subnet mask;
									/*2*/al.bundle.getString("ipReq.mask"), // 
									// gateway address;
									/*3*/al.bundle.getString("ipReq.gate"), //
									// mac address;
									/*4*/al.bundle.getString("ipReq.mac"), }; //
		ipEnabled = new boolean[ipColumns.length]; // 
		// The IP address column starts selected; createPanel shows its checkbox checked and
		// disabled, so every report built from the dialog contains it.
		ipEnabled[1] = true;
		////////////////////////////////////
		//	vlan list
		////////////////////////////////////
		vlanColumns = new String[]{ //
									// vlan filtering enable;
									/*0*/"VLAN filtering enabled", //
									// force default vlan ids;
									/*1*/al.bundle.getString("info.txt1060"), //
									// voice vlan id;
									/*2*/al.bundle.getString("info.txt947"), //
									// rstp vlan id;
									/*3*/"RSTP VLAN ID", //
									// unauthorized vlan id;
									/*4*/al.bundle.getString("info.txt948"), }; //
		vlanEnabled = new boolean[vlanColumns.length]; // 
		////////////////////////////////////
		//	port list
		////////////////////////////////////
		portColumns = new String[]{ //
									// port number;
									/*0*/al.bundle.getString("info.txt69"), //
									// port alias;
									/*1*/al.bundle.getString("info.txt243"), //
									// activated;
									/*2*/al.bundle.getString("info.txt424"), //
									// autonegotiation;
									/*3*/al.bundle.getString("info.txt107"), //
									// speed;
									/*4*/al.bundle.getString("info.txt105"), //
									// duplex;
									/*5*/al.bundle.getString("info.txt106"), //
									// MDI/MDIX;
									/*6*/"MDI-MDIX", //
									// vlan mode;
									/*7*/"VLAN " + al.bundle.getString("info.txt103"), //
									// default vlan id;
									/*8*/al.bundle.getString("info.txt151")+" VID", //
									// force default vlan id;
									/*9*/al.bundle.getString("info.txt1060"), //
									// default priority;
									/*10*/al.bundle.getString("info.txt38"), //
									// vlan membership;
									/*11*/al.bundle.getString("info.txt200"), }; //
		// Index 0 (port number) is the switch between layouts in export_data: false writes one row
		// per device, true writes one row per port, and its checkbox is driven by the other
		// per-port checkboxes.
		portEnabled = new boolean[portColumns.length]; // 
		////////////////////////////////////
		//	poe list
		////////////////////////////////////
		poeColumns = new String[]{ //
									// PoE max total input power;
									/*0*/"PoE MAX Total Input Power", //
									// PoE extended voltage range;
									/*1*/"PoE "+al.bundle.getString("info.txt1177"), //
									/*2*/"PoE "+al.bundle.getString("info.txt103") , // 
									/*3*/"PoE PLUS", //
									/*4*/al.bundle.getString("info.txt158"), //
									/*5*/al.bundle.getString("info.txt159"), //
									/*6*/"PoE Priority Mode", //
									/*7*/"PoE Determined Class", //
									/*8*/"PoE Status", // 
									/*9*/"PoE Power"}; //
		poeEnabled = new boolean[poeColumns.length]; // 
		////////////////////////////////////
		//	CDP list
		////////////////////////////////////
		cdpColumns = new String[]{ //
				/*0*/"CDP/LLDP "+al.bundle.getString("info.txt954"), //
				/*1*/"CDP/LLDP Device IP" , //
				/*2*/"CDP/LLDP Device Port ID"}; //
		cdpEnabled = new boolean[cdpColumns.length]; //
		
		////////////////////////////////////
		//	PACC list
		////////////////////////////////////
		paccColumns = new String[]{ //
				/*0*/"Entry state", //
				/*1*/"Authorization state" , // 
				/*2*/"Authorization mode", //
				/*3*/"User MAC", //
				/*4*/"User name", //
				/*5*/"PACC VLAN ID", //
				/*6*/"PACC VLAN Alias", //
				/*7*/"Login Time Stamp"}; // 
			paccEnabled = new boolean[paccColumns.length]; 
			////////////////////////////////////
			//	MAC Address Table
			////////////////////////////////////
			macTableColumns = new String[]{ //
					/*0*/"MAC Table Entries", //
					}; // 
			macTableEnabled = new boolean[macTableColumns.length];
				
		//////////////////////////////////
		//	skip uplink/downlink port entries 
		//////////////////////////////////
			skipUplinksDownlinks = false;
		//////////////////////////////////
		//	one line per MAC address table in report
		//////////////////////////////////
			oneMacAddressTablePerLine = false;
			
		//////////////////////////////////
		//	objects
		//////////////////////////////////
			
		portButtons = new ArrayList<Button>();
		btPortNo = null;
		// inProgress and forceStop are shared between the UI thread and the export worker;
		// forceStop is read once per device, so a stop request takes effect only after the current
		// device's rows have been written.
		inProgress = false;
		forceStop = false;
		this_task = null;
		// Name used by scheduled runs; export_data appends .csv when the name lacks it, so
		// "report" becomes report.csv.
		fileName = "report";
		// Placeholder folder; initTaskConfiguration replaces it with the configured data folder.
		filePath = ".";
		// Scheduled runs overwrite by default; when false, export_data renames an existing report
		// before writing a new one.
		overWriteLastFile = true;
		// Must run after the defaults above because it replaces filePath and sets this_task;
		// swapping the order would leave the path at ".".
		initTaskConfiguration();
	}
	
	/**
	 * The layout data is kept so its exclude flag can take the hidden bar out of the grid entirely
	 * instead of leaving an empty row.
	 */
	private transient GridData exportProgressBarGridData = null;
	private transient ProgressBar exportProgressBar = null;
	
	/**
	 * Action buttons are fields because export_job disables and re-enables them from the worker
	 * thread through syncExec.
	 */
	private transient Button btExport = null;
	private transient Button btSchedule = null;
	private transient Button btClose = null;
	
	/**
	 * Builds and opens the modal report dialog for the given tree node: column checkboxes from
	 * createPanel, a hidden progress bar, and the export, schedule and close buttons. The node is
	 * captured by the export listener and passed through export_job to export_data, which decides
	 * from it which devices are reported; null means every device in the list.
	 */
	public void openWindow(final Shell parentShell, final DevicesLogicTree.TreeNode selectedNode){
		
		// APPLICATION_MODAL keeps the user in this dialog while it is open; SHELL_TRIM gives it a
		// normal title bar, whose close goes through the shell listener below.
		toolShell = new Shell(parentShell, SWT.SHELL_TRIM|SWT.TOOL|SWT.APPLICATION_MODAL );
		toolShell.setText(al.bundle.getString("dataExportTool.SwitchDataExport"));
		toolShell.setImage(parentShell.getImage());
		// Three equal columns so the three action buttons share one row; the checkbox panel,
		// progress bar and separator each span all three.
		toolShell.setLayout(new GridLayout(3, true));
		
		// The checkbox panel fills the top rows of the grid and spans its three columns.
		createPanel(toolShell,true);
		
// progress bar    
		exportProgressBarGridData = new GridData(SWT.FILL, GridData.CENTER, true, false, 3, 1);
		exportProgressBar = new ProgressBar(toolShell, SWT.SMOOTH);    
		exportProgressBar.setLayoutData(exportProgressBarGridData);
		// set progress bar to be invisible
		exportProgressBar.setVisible(false);
		// With exclude set the hidden bar takes no space; export_job clears it and relayouts when
		// an export starts, then sets it again afterwards.
		exportProgressBarGridData.exclude = true;
// end of progress bar
		// horizontal separation line
		final Label labelSep = new Label(toolShell, SWT.SEPARATOR | SWT.HORIZONTAL);
		labelSep.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 3, 1));
		
	// export button   	
		btExport= new Button(toolShell, SWT.PUSH);
		btExport.setText(al.bundle.getString("dataExportTool.generateReportNow"));
		btExport.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
		
	// schedule button 		
		btSchedule= new Button(toolShell, SWT.PUSH);
		btSchedule.setText(al.bundle.getString("dataExportTool.scheduleReportGeneration"));
		btSchedule.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
		    
	// close button 
		btClose = new Button(toolShell, SWT.PUSH);
		btClose.setText(al.bundle.getString("global.buttonClose"));
		btClose.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
		// stopAction is false while idle, so this button closes the dialog; export_job sets it
		// true during an export, turning the same button into a stop request.
		btClose.setData("stopAction", false);
		
	//////////////////////////////////////
	//	Listeners
	//////////////////////////////////////
		////////////////////////////////////////////////////////////////////
		//	listener for export button
		btExport.addSelectionListener(new SelectionAdapter() {
			// widgetSelected is called when the selection
			// state of the widget changes.
			// caused by the user.
			// This kind of event is generated for buttons,
			// table columns, table columns, menu items,
			// and widget keys.
			public void widgetSelected(SelectionEvent e) {
				// SWT.SAVE dialog with overwrite confirmation enabled, so the export below can
				// always overwrite the chosen file.
				FileDialog fd = new FileDialog(toolShell, SWT.SAVE);
				fd.setFilterExtensions(new String[] {"*.csv"});
				fd.setFileName("report.csv");
				fd.setOverwrite(true);
				String selected = fd.open();
				// A cancelled dialog returns null and nothing is exported.
				if (selected != null) {
					// Folder and file name are taken separately from the dialog; export_data joins
					// them with the platform separator and adds .csv if missing.
					export_job(fd.getFilterPath(), fd.getFileName(),true,selectedNode);
				}
			}
		});
		////////////////////////////////////////////////////////////////////
		//	listener for schedule button
		btSchedule.addSelectionListener(new SelectionAdapter() {
			// widgetSelected is called when the selection
			// state of the widget changes.
			// caused by the user.
			// This kind of event is generated for buttons,
			// table columns, table columns, menu items,
			// and widget keys.
			public void widgetSelected(SelectionEvent e) {

				// Opens the scheduler editor on this same object, so the column choices made in
				// this dialog become the scheduled report's columns.
				scheduleTask();
				
			}
		});
		////////////////////////////////////////////////////////////////////
		//	listener for close button
		btClose.addSelectionListener(new SelectionAdapter() {
			// widgetSelected is called when the selection
			// state of the widget changes.
			// caused by the user.
			// This kind of event is generated for buttons,
			// table columns, table columns, menu items,
			// and widget keys.
			public void widgetSelected(SelectionEvent e) {
				
				// The button's stored flag decides the action: idle closes the dialog, during an
				// export it only asks whether to stop.
				if((Boolean)btClose.getData("stopAction") == false){
					toolShell.close();
				}else{
					// Answering yes sets forceStop, which the worker checks before each device and
					// which also suppresses the success or error message at the end.
					int response = MsgBox.displayBox(toolShell, SWT.ICON_QUESTION | SWT.YES | SWT.NO, toolShell.getText(), al.bundle.getString("info.txt643"));
					forceStop = response == SWT.YES;
				}
			}
		});
		////////////////////////////////////////////
		//	prevent exit shell while export is in progress
		toolShell.addShellListener(new ShellAdapter() {
			
			/**
			 * Sent when an shell is closed. In order to prevent the
			 * closure of the window, the <code>doit</code> field of
			 * the event object should be set to false.
			 */
			@Override
			public void shellClosed(ShellEvent e) {
				// Vetoes any close, including the title bar button, while an export runs, so the
				// widgets the worker updates stay alive.
				e.doit = !inProgress;
			}
			
			
		});
		////////////////////////////////////////////
//	set window size
		 
		Point windowSize = GuiActions.calculateWindowSize(toolShell);
		// calculateWindowSize may return null; the shell then takes its packed preferred size.
		if(windowSize == null){
			toolShell.pack();
		}else{
			toolShell.setSize(windowSize);
		}
		toolShell.open();
	}

	/**
	 * Sets the bar range to the number of devices. It is called from the export worker, so the
	 * change runs on the UI thread through syncExec, which waits until it is done; without a live
	 * dialog, as in scheduled runs, it does nothing.
	 */
	private void initProgressBar(final int maximum){
		
		if((toolShell!=null) && (!toolShell.isDisposed())){
			
			  toolShell.getDisplay().syncExec(new Runnable() {
			        public void run() {
			        	exportProgressBar.setMinimum(0);
			        	exportProgressBar.setMaximum(maximum);
			        	exportProgressBar.setSelection(0);
			        }
			    });
		}
		
	}
	
	/**
	 * Advances the bar by one per device from the worker thread via syncExec; with a maximum of 20
	 * the bar is full after the 20th device.
	 */
	private void increaseProgressBar(){

		if((toolShell!=null) && (!toolShell.isDisposed())){
	
			  toolShell.getDisplay().syncExec(new Runnable() {
			        public void run() {
			        	exportProgressBar.setSelection(exportProgressBar.getSelection() + 1);
			        }
			    });
		}
	}
	
	
	
	/**
	 * Each label array is paired with a same-index enable array; checkbox listeners write the
	 * enable values and export_data reads them, and these arrays are kept with the task object so
	 * scheduled runs reuse the same selection.
	 */
	private String deviceColumns[];
	private boolean deviceEnabled[];
	private String ipColumns[];
	private boolean ipEnabled[];
	private String vlanColumns[];
	private boolean vlanEnabled[];
	private String portColumns[];
	private boolean portEnabled[];
	private String poeColumns[];
	private boolean poeEnabled[];
	private String cdpColumns[];
	private boolean cdpEnabled[];
	private String paccColumns[];
	private boolean paccEnabled[];
	private String macTableColumns[];
	private boolean macTableEnabled[];
	private boolean skipUplinksDownlinks;
	private boolean oneMacAddressTablePerLine;
	
	/**
	 * Every per-port checkbox (port columns 1 and up, PoE 2 and up, CDP/LLDP, PACC, MAC table);
	 * while any of them is checked, the port-number checkbox and so portEnabled[0] stay on.
	 */
	private transient ArrayList<Button> portButtons;
	/**
	 * Port-number checkbox created in createPanel; the listeners of the per-port checkboxes set it
	 * and fire its listener to update portEnabled[0].
	 */
	private transient Button btPortNo;
	private transient boolean inProgress;
	private transient boolean forceStop;
 	/**
 	 * Reference to this object, set in initTaskConfiguration and handed to the task editor and
 	 * schedulers.
 	 */
 	private SwitchDataGenerator this_task;
	private String fileName;
	private String filePath;
	private ArrayList<String> ipList;
	/**
	 * Used only by scheduled runs; the dialog's export always passes true.
	 */
	private boolean overWriteLastFile;
	
	/**
	 * Builds a scrollable list of checkbox groups, one per column group, each followed by a
	 * select-all checkbox; every checkbox writes its enable flag directly. Per-port checkboxes
	 * also keep the port-number checkbox in step, so selecting any port-level column switches the
	 * report to one row per port and clearing the last one switches it back.
	 */
	public void createPanel(Composite parentControl,boolean actionBar){
		
		GridLayout rowLayout = new GridLayout(1,true);
		
		// The scrolled composite shows its content at the content's packed size, which is why cp
		// is packed before setContent at the end.
		ScrolledComposite sc = new ScrolledComposite(parentControl,SWT.H_SCROLL|SWT.V_SCROLL);    
		sc.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true,3,1));

		final Composite cp = new Composite(sc, SWT.NONE);	
		cp.setLayout(rowLayout);

		// A group is built only when labels and flags have the same length, the same guard
		// export_data uses, so a mismatched group appears neither in the dialog nor in the report.
		if(deviceColumns.length == deviceEnabled.length){
			Label l = new Label(cp, SWT.NONE);
			l.setText(al.bundle.getString("info.txt135"));	
			final Label labelSep = new Label(cp, SWT.SEPARATOR | SWT.HORIZONTAL);
			labelSep.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
			
			Composite buttonsContainer = new Composite(cp, SWT.NONE);
			buttonsContainer.setLayout(new GridLayout(5, false));
			final Button buttons[] = new Button[deviceColumns.length];

			for(int i = 0; i < deviceColumns.length; ++i){
				// Copy of the loop index captured by the listener, so each checkbox writes its own
				// slot.
				final int finalIndex = i;
				final Button bt = new Button(buttonsContainer, SWT.CHECK);
				buttons[i] = bt;
				bt.setText(deviceColumns[i]);
				bt.addSelectionListener(new SelectionAdapter(){
					public void widgetSelected(SelectionEvent e){
						deviceEnabled[finalIndex] = bt.getSelection();
					}
				});
			}
			final Button btSelectAll = new Button(cp, SWT.CHECK);
			btSelectAll.setText(al.bundle.getString("info.txt842"));
			btSelectAll.setLayoutData(new GridData(GridData.END, GridData.CENTER, false, false));
			btSelectAll.addSelectionListener(new SelectionAdapter(){
				public void widgetSelected(SelectionEvent e){
					// Disabled checkboxes are skipped, so fixed columns such as the IP address
					// keep their state. SWT's setSelection does not fire a selection event, so
					// notifyListeners runs the checkbox's own listener to copy the new state into
					// the enable array.
					for(Button b : buttons){
						if(b.isEnabled()){
							b.setSelection(btSelectAll.getSelection());
							b.notifyListeners(SWT.Selection, null);
						}
					}
				}
			});
		}

		if(ipColumns.length == ipEnabled.length){
			Label l = new Label(cp, SWT.NONE);
			l.setText("IP/MAC");	
			final Label labelSep = new Label(cp, SWT.SEPARATOR | SWT.HORIZONTAL);
			labelSep.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
			
			Composite buttonsContainer = new Composite(cp, SWT.NONE);
			buttonsContainer.setLayout(new GridLayout(5, false));
			final Button buttons[] = new Button[ipColumns.length];
			
			for(int i = 0; i < ipColumns.length; ++i){
				final int finalIndex = i;
				final Button bt = new Button(buttonsContainer, SWT.CHECK);
				bt.setText(ipColumns[i]);
				buttons[i] = bt;
				// The IP address checkbox is recognised by its text and shown disabled, so the
				// user cannot remove that column.
				bt.setEnabled(!al.bundle.getString("ipReq.ip").equals(ipColumns[i]));
				// Shown checked to match ipEnabled[1], which the constructor sets to true.
				bt.setSelection(al.bundle.getString("ipReq.ip").equals(ipColumns[i]));
				bt.addSelectionListener(new SelectionAdapter(){
					public void widgetSelected(SelectionEvent e){
						ipEnabled[finalIndex] = bt.getSelection();
					}
				});
			}
			
			final Button btSelectAll = new Button(cp, SWT.CHECK);
			btSelectAll.setText(al.bundle.getString("info.txt842"));
			btSelectAll.setLayoutData(new GridData(GridData.END, GridData.CENTER, false, false));
			btSelectAll.addSelectionListener(new SelectionAdapter(){
				public void widgetSelected(SelectionEvent e){
					for(Button b : buttons){
						if(b.isEnabled()){
							b.setSelection(btSelectAll.getSelection());
							b.notifyListeners(SWT.Selection, null);
						}
					}
				}
			});
		}

		if(vlanColumns.length == vlanEnabled.length){
			Label l = new Label(cp, SWT.NONE);
			l.setText("VLAN");	
			final Label labelSep = new Label(cp, SWT.SEPARATOR | SWT.HORIZONTAL);
			labelSep.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));

			Composite buttonsContainer = new Composite(cp, SWT.NONE);
			buttonsContainer.setLayout(new GridLayout(5, false));
			final Button buttons[] = new Button[vlanColumns.length];
						
			for(int i = 0; i < vlanColumns.length; ++i){
				final int finalIndex = i;
				final Button bt = new Button(buttonsContainer, SWT.CHECK);
				bt.setText(vlanColumns[i]);
				buttons[i] = bt;
				bt.addSelectionListener(new SelectionAdapter(){
					public void widgetSelected(SelectionEvent e){
						vlanEnabled[finalIndex] = bt.getSelection();
					}
				});
			}
			
			final Button btSelectAll = new Button(cp, SWT.CHECK);
			btSelectAll.setText(al.bundle.getString("info.txt842"));
			btSelectAll.setLayoutData(new GridData(GridData.END, GridData.CENTER, false, false));
			btSelectAll.addSelectionListener(new SelectionAdapter(){
				public void widgetSelected(SelectionEvent e){
					for(Button b : buttons){
						if(b.isEnabled()){
							b.setSelection(btSelectAll.getSelection());
							b.notifyListeners(SWT.Selection, null);
						}
					}
				}
			});
		}
 
		Label l = new Label(cp, SWT.NONE);
		l.setText("Port");	
		final Label labelSep = new Label(cp, SWT.SEPARATOR | SWT.HORIZONTAL);
		labelSep.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));

		Composite buttonsContainer = new Composite(cp, SWT.NONE);
		buttonsContainer.setLayout(new GridLayout(5, false));
		
		// The port-number checkbox is neither in buttons nor in portButtons; its state follows the
		// per-port checkboxes through their listeners.
		btPortNo = new Button(buttonsContainer, SWT.CHECK);
		btPortNo.setText(portColumns[0]);
		// portColumns[0] comes from the same bundle entry in the constructor, so this checkbox
		// comes out disabled and the user cannot toggle it directly.
		btPortNo.setEnabled(!al.bundle.getString("info.txt69").equals(portColumns[0]));
		btPortNo.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				portEnabled[0] = btPortNo.getSelection();
			}
		});
	
		if(portColumns.length == portEnabled.length){
			// One slot less than the column count because column 0 belongs to btPortNo; slot i-1
			// holds the checkbox of column i.
			final Button buttons[] = new Button[portColumns.length - 1];
			for(int i = 1; i < portColumns.length; ++i){
				final int finalIndex = i;
				final Button bt = new Button(buttonsContainer, SWT.CHECK);
				buttons[i - 1] = bt;
				bt.setText(portColumns[i]);
				bt.addSelectionListener(new SelectionAdapter(){
					public void widgetSelected(SelectionEvent e){
						portEnabled[finalIndex] = bt.getSelection();
						// Unchecking scans every per-port checkbox, including those of later
						// groups since the scan runs at event time; only when none is still
						// selected is the port-number box cleared, switching back to one row per
						// device. Example: with only speed and PoE status checked, unchecking
						// speed keeps port rows because PoE status is still selected.
						if(!bt.getSelection()){
							boolean anySelection = false;
							for(Button b : portButtons){
								anySelection |= b.getSelection();
								if(anySelection){
									break;
								}
							}
							// Clearing and firing btPortNo sets portEnabled[0] to false through
							// its listener.
							if(!anySelection){
								btPortNo.setSelection(false);
								btPortNo.notifyListeners(SWT.Selection, null);
							}
						}else{
							// Checking any per-port column forces port rows on, since those values
							// only exist per port.
							btPortNo.setSelection(true);
							btPortNo.notifyListeners(SWT.Selection, null);
						}
					}
				});
				// Registered so all groups' listeners see this checkbox when deciding whether port
				// rows are still needed.
				portButtons.add(bt);
				
			}
						
			final Button btSelectAll = new Button(cp, SWT.CHECK);
			btSelectAll.setText(al.bundle.getString("info.txt842"));
			btSelectAll.setLayoutData(new GridData(GridData.END, GridData.CENTER, false, false));
			btSelectAll.addSelectionListener(new SelectionAdapter(){
				public void widgetSelected(SelectionEvent e){
					for(Button b : buttons){
						if(b.isEnabled()){
							b.setSelection(btSelectAll.getSelection());
							b.notifyListeners(SWT.Selection, null);
						}
					}
				}
			});
		}
	

	// PoE group: a single checkbox list covers both the device-level and the per-port PoE columns.
	if(poeColumns.length == poeEnabled.length){
		l = new Label(cp, SWT.NONE);
		l.setText("PoE");	
		final Label labelSep2 = new Label(cp, SWT.SEPARATOR | SWT.HORIZONTAL);
		labelSep2.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));

		buttonsContainer = new Composite(cp, SWT.NONE);
		buttonsContainer.setLayout(new GridLayout(5, false));
		final Button buttons[] = new Button[poeColumns.length];
		for(int i = 0; i < poeColumns.length; ++i){
			final int finalIndex = i;
			final Button bt = new Button(buttonsContainer, SWT.CHECK);
			buttons[i] = bt;
			bt.setText(poeColumns[i]);
			bt.addSelectionListener(new SelectionAdapter(){
				public void widgetSelected(SelectionEvent e){
					poeEnabled[finalIndex] = bt.getSelection();
					// Only PoE columns from index 2 on are per port and drive the port-number
					// checkbox; indices 0 and 1 are device values that do not require port rows.
					if(finalIndex >= 2){
					if(!bt.getSelection()){
						boolean anySelection = false;
						for(Button b : portButtons){
							anySelection |= b.getSelection();
							if(anySelection){
								break;
							}
						}
						if(!anySelection){
							btPortNo.setSelection(false);
							btPortNo.notifyListeners(SWT.Selection, null);
						}
					}else{
						btPortNo.setSelection(true);
						btPortNo.notifyListeners(SWT.Selection, null);
					}}
				}
			});
			
			// Same split as above: only per-port PoE checkboxes join portButtons.
			if(finalIndex >=2){
				portButtons.add(bt);
			}
			
		}
		
		final Button btSelectAll = new Button(cp, SWT.CHECK);
		btSelectAll.setText(al.bundle.getString("info.txt842"));
		btSelectAll.setLayoutData(new GridData(GridData.END, GridData.CENTER, false, false));
		btSelectAll.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				for(Button b : buttons){
					if(b.isEnabled()){
						b.setSelection(btSelectAll.getSelection());
						b.notifyListeners(SWT.Selection, null);
					}
				}
			}
		});
	}


	// All CDP/LLDP columns are per port, so each checkbox drives the port-number checkbox like the
	// port columns do.
	if(cdpColumns.length == cdpEnabled.length){
		l = new Label(cp, SWT.NONE);
		l.setText("CDP/LLDP");	
		final Label labelSep2 = new Label(cp, SWT.SEPARATOR | SWT.HORIZONTAL);
		labelSep2.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));

		buttonsContainer = new Composite(cp, SWT.NONE);
		buttonsContainer.setLayout(new GridLayout(5, false));
		final Button buttons[] = new Button[cdpColumns.length];
		for(int i = 0; i < cdpColumns.length; ++i){
			final int finalIndex = i;
			final Button bt = new Button(buttonsContainer, SWT.CHECK);
			buttons[i] = bt;
			bt.setText(cdpColumns[i]);
			bt.addSelectionListener(new SelectionAdapter(){
				public void widgetSelected(SelectionEvent e){
					cdpEnabled[finalIndex] = bt.getSelection();
						if(!bt.getSelection()){
							boolean anySelection = false;
							for(Button b : portButtons){
								anySelection |= b.getSelection();
								if(anySelection){
									break;
								}
							}
							if(!anySelection){
								btPortNo.setSelection(false);
								btPortNo.notifyListeners(SWT.Selection, null);
							}
						}else{
							btPortNo.setSelection(true);
							btPortNo.notifyListeners(SWT.Selection, null);
						}	
				}
			});
			
			// Joins the per-port checkbox list used by every group's uncheck test.
			portButtons.add(bt);
			
		}
		
		final Button btSelectAll = new Button(cp, SWT.CHECK);
		btSelectAll.setText(al.bundle.getString("info.txt842"));
		btSelectAll.setLayoutData(new GridData(GridData.END, GridData.CENTER, false, false));
		btSelectAll.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				for(Button b : buttons){
					if(b.isEnabled()){
						b.setSelection(btSelectAll.getSelection());
						b.notifyListeners(SWT.Selection, null);
					}
				}
			}
		});
	}
	
	
	// PACC rows are generated per port, so these checkboxes also switch port rows on and off.
	if(paccColumns.length == paccEnabled.length){
		l = new Label(cp, SWT.NONE);
		l.setText(al.bundle.getString("popup.dev.txt11"));	
		final Label labelSep2 = new Label(cp, SWT.SEPARATOR | SWT.HORIZONTAL);
		labelSep2.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));

		buttonsContainer = new Composite(cp, SWT.NONE);
		buttonsContainer.setLayout(new GridLayout(5, false));
		final Button buttons[] = new Button[paccColumns.length];
		for(int i = 0; i < paccColumns.length; ++i){
			final int finalIndex = i;
			final Button bt = new Button(buttonsContainer, SWT.CHECK);
			buttons[i] = bt;
			bt.setText(paccColumns[i]);
			bt.addSelectionListener(new SelectionAdapter(){
				public void widgetSelected(SelectionEvent e){
					paccEnabled[finalIndex] = bt.getSelection();
						if(!bt.getSelection()){
							boolean anySelection = false;
							for(Button b : portButtons){
								anySelection |= b.getSelection();
								if(anySelection){
									break;
								}
							}
							if(!anySelection){
								btPortNo.setSelection(false);
								btPortNo.notifyListeners(SWT.Selection, null);
							}
						}else{
							btPortNo.setSelection(true);
							btPortNo.notifyListeners(SWT.Selection, null);
						}	
				}
			});
			
			portButtons.add(bt);
			
		}
		
		final Button btSelectAll = new Button(cp, SWT.CHECK);
		btSelectAll.setText(al.bundle.getString("info.txt842"));
		btSelectAll.setLayoutData(new GridData(GridData.END, GridData.CENTER, false, false));
		btSelectAll.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				for(Button b : buttons){
					if(b.isEnabled()){
						b.setSelection(btSelectAll.getSelection());
						b.notifyListeners(SWT.Selection, null);
					}
				}
			}
		});
	}


	// The MAC table group has no select-all checkbox; its one column also counts as per port.
	if(macTableColumns.length == macTableEnabled.length){
		l = new Label(cp, SWT.NONE);
		l.setText(al.bundle.getString("info.txt964"));	
		final Label labelSep2 = new Label(cp, SWT.SEPARATOR | SWT.HORIZONTAL);
		labelSep2.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));

		buttonsContainer = new Composite(cp, SWT.NONE);
		buttonsContainer.setLayout(new GridLayout(5, false));
		for(int i = 0; i < macTableColumns.length; ++i){
			final int finalIndex = i;
			final Button bt = new Button(buttonsContainer, SWT.CHECK);
			bt.setText(macTableColumns[i]);
			bt.addSelectionListener(new SelectionAdapter(){
				public void widgetSelected(SelectionEvent e){
					macTableEnabled[finalIndex] = bt.getSelection();
						if(!bt.getSelection()){
							boolean anySelection = false;
							for(Button b : portButtons){
								anySelection |= b.getSelection();
								if(anySelection){
									break;
								}
							}
							if(!anySelection){
								btPortNo.setSelection(false);
								btPortNo.notifyListeners(SWT.Selection, null);
							}
						}else{
							btPortNo.setSelection(true);
							btPortNo.notifyListeners(SWT.Selection, null);
						}	
				}
			});
			
			portButtons.add(bt);
			
		}
		// Second row holds the two MAC options, written between parenthesis labels after the MAC
		// column.
		buttonsContainer = new Composite(cp, SWT.NONE);
		buttonsContainer.setLayout(new GridLayout(5, false));
		
			l = new Label(buttonsContainer, SWT.NONE);
			l.setText("("+al.bundle.getString("info.txt965"));
			// Writes skipUplinksDownlinks directly; it only affects MAC rows.
			final Button btSkipUplinksDownlinksButton = new Button(buttonsContainer, SWT.CHECK);
			btSkipUplinksDownlinksButton.addSelectionListener(new SelectionAdapter(){
				public void widgetSelected(SelectionEvent e){
					skipUplinksDownlinks = btSkipUplinksDownlinksButton.getSelection();
				}
			});
			
			// Writes oneMacAddressTablePerLine: checked gives one row per address, unchecked joins
			// a port's addresses in one cell.
			l = new Label(buttonsContainer, SWT.NONE);
			l.setText(al.bundle.getString("dataExportTool.oneMacPerLine"));
			final Button btOneMacPerLineButton = new Button(buttonsContainer, SWT.CHECK);
			btOneMacPerLineButton.addSelectionListener(new SelectionAdapter(){
				public void widgetSelected(SelectionEvent e){
					oneMacAddressTablePerLine = btOneMacPerLineButton.getSelection();
				}
			});
			l = new Label(buttonsContainer, SWT.NONE);
			l.setText(")");
	}

		// Pack before setContent so the scrolled area knows the full size of the checkbox list.
		cp.pack();
		sc.setContent(cp);
	}
	
	/**
	 * Runs export_data off the UI thread while keeping the dialog responsive.
	 * BusyIndicator.showWhile runs longJob on the UI thread; longJob starts a worker thread and
	 * then dispatches UI events until the worker sets done. The worker switches the buttons into
	 * their busy state, runs the export, shows the result and restores the buttons, each UI change
	 * through syncExec.
	 */
	private void export_job(final String filePath,final String fileName,final boolean overwrite,final DevicesLogicTree.TreeNode selectedNode){
		Runnable longJob = new Runnable() {
			boolean done = false;
			
			@Override
			public void run() {
				// Worker thread: all widget access inside it goes through syncExec, because SWT
				// widgets may only be touched on the UI thread.
				Thread thread = new Thread(new Runnable() {
					public void run() {
						
						// The dialog may already be gone when the worker starts; then nothing is
						// exported.
						if(toolShell.isDisposed()){return;}
						
// disable buttons
					    toolShell.getDisplay().syncExec(new Runnable() {
						    public void run() {
						     btExport.setEnabled(false);
						     btSchedule.setEnabled(false);
						     // During an export the close button gets another bundle text and, via
						     // stopAction, asks whether to stop.
						     btClose.setText(al.bundle.getString("info.txt205"));
						     btClose.setData("stopAction", true);
						     exportProgressBar.setVisible(true);
						     exportProgressBarGridData.exclude = false;
						     toolShell.layout();
						     toolShell.pack();
						    }
						   });
// end of disable buttons
						inProgress = true;
						// Reset so a stop answered during an earlier run does not end this one at
						// once.
						forceStop = false;
						// Blocks this worker until the report is written; null means success,
						// otherwise the exception message is shown below.
						final String message = export_data(filePath,fileName,overwrite,selectedNode);
						// Skips the UI restore when the shell was disposed during the export.
						if(toolShell.isDisposed()){return;}
					    // enable buttons & set progress bar visibility to false
					    toolShell.getDisplay().syncExec(new Runnable() {
						    public void run() {
						    	// After a user stop no message appears and the bar is not filled;
						    	// otherwise the bar jumps to full and a success or error box is
						    	// shown.
						    	if(!forceStop){
						    		exportProgressBar.setSelection(exportProgressBar.getMaximum());
						    		if( message == null ){
									 MsgBox.displayBox(toolShell, SWT.ICON_INFORMATION | SWT.OK, 
											      "Status generator", "File "+fileName+" successfully "+" created.");
						    		}else{
						    		 MsgBox.displayBox(toolShell, SWT.ICON_ERROR | SWT.OK, 
											      "Status generator", "File "+fileName+" not "+" created.\n\n"+message);	
						    		}
						    	}
						     btExport.setEnabled(true);
						     btSchedule.setEnabled(true);
						     btClose.setText(al.bundle.getString("global.buttonClose"));
						     btClose.setData("stopAction", false);
						     exportProgressBar.setVisible(false);
						     exportProgressBarGridData.exclude = true;
						     toolShell.layout();
						     toolShell.pack();
						    }
						   });
					  // Set only after the final syncExec returns; wake() lets a sleeping UI loop
					  // recheck the flag instead of waiting for the next event.
					  done = true;
					  toolShell.getDisplay().wake();
					  // Cleared after the buttons are restored, so the shell becomes closable
					  // again only then.
					  inProgress = false;
					  forceStop = false;
					}
				});
				thread.start();
				// Event loop on the UI thread: readAndDispatch runs pending events, including the
				// worker's syncExec requests, and sleep waits for the next one. Without this loop
				// the UI thread would be stuck in showWhile and the worker's syncExec calls would
				// never run. The loop also ends if the display is disposed.
				while (!done && !toolShell.getDisplay().isDisposed()) {
					if (!toolShell.getDisplay().readAndDispatch())
						toolShell.getDisplay().sleep();
				}
			}
		};
		// Shows the busy cursor while longJob runs; longJob itself returns only after the worker
		// finishes.
		BusyIndicator.showWhile(toolShell.getDisplay(), longJob);
	}
	
	/**
	 * Writes the CSV report and returns null on success or the exception message on failure, after
	 * raising a system error event. Devices come from the whole device list when selectedNode is
	 * null, otherwise from the node's group. Only nodes of the two switch types write rows; other
	 * devices still advance the progress bar but produce nothing.
	 */
	private String export_data(String filePath,String fileName,boolean overwrite,DevicesLogicTree.TreeNode selectedNode){
	
			
		ArrayList<DevicesLogicTree.TreeNode> devices = new ArrayList<DevicesLogicTree.TreeNode>();
		
// initialize progress bar
		// get all devices
		if(selectedNode == null){
			// All devices path, used by scheduled runs; the progress bar range is set only in the
			// branch below.
			DevicesList.getDevicesListInstance().getLogicTree().getChildDeviceNodesList(devices);
		}else{
			// A device node is replaced by its parent, so the report covers the selected device
			// and its siblings; a group node covers its own child devices.
			final DevicesLogicTree.TreeNode finalTreeNode = (selectedNode!=null) ? (selectedNode.isDevice() ? selectedNode.getParentTreeNode() : selectedNode) : null ;
			if(finalTreeNode!=null){
				finalTreeNode.getChildDeviceNodesList(devices);
				initProgressBar(devices.size());
			}
		}
		
// end of initialize progress bar
		try {
				// .csv is appended unless the name already contains it anywhere: "report" →
				// report.csv, "report.csv" → report.csv.
				File f = new File(filePath + System.getProperty("file.separator") + fileName+( fileName.contains(".csv") ? "" : ".csv"));
				// Without overwrite, an existing report is first renamed to name.csv_ followed by
				// the current time in milliseconds, and a new file is created under the original
				// name.
				if(!overwrite && f.exists()){
					 f.renameTo(new File(filePath + System.getProperty("file.separator") + fileName+( fileName.contains(".csv") ? "" : ".csv")+"_"+System.currentTimeMillis()));
					 f = new File(filePath + System.getProperty("file.separator") + fileName+( fileName.contains(".csv") ? "" : ".csv"));
				}
					
				// FileWriter truncates an existing file, which is how overwrite is carried out.
				FileWriter writer = new FileWriter( f);
				// Header cells follow the exact order the rows use below: device, IP, VLAN, PoE
				// 0-1, port, PoE 2 and up, CDP/LLDP, PACC, MAC table; each selected column adds
				// "label;".
				String columnHeaders = "";
	// generate column headers string
					// deviceColumns
				if(deviceColumns.length == deviceEnabled.length){
					for(int i = 0; i < deviceColumns.length; ++i){
						columnHeaders += (deviceEnabled[i]) ? (deviceColumns[i] + ";") : "";
					}
				}		
					// ipColumns
				if(ipColumns.length == ipEnabled.length){
					for(int i = 0; i < ipColumns.length; ++i){
						columnHeaders += (ipEnabled[i]) ? (ipColumns[i] + ";") : "";
					}
				}
					// vlanColumns
				if(vlanColumns.length == vlanEnabled.length){
					for(int i = 0; i < vlanColumns.length; ++i){
						columnHeaders += (vlanEnabled[i]) ? (vlanColumns[i] + ";") : "";
					}
				}
					// poeColumns
				if(poeColumns.length == poeEnabled.length){
					// Only the first two PoE columns here, because rows write them with the device
					// values before the port columns.
					for(int i = 0; i < 2; ++i){
						columnHeaders += (poeEnabled[i]) ? (poeColumns[i] + ";") : "";
					}
				}
				// portColumns
				if(portColumns.length == portEnabled.length){
					for(int i = 0; i < portColumns.length; ++i){
						columnHeaders += (portEnabled[i]) ? (portColumns[i] + ";") : "";
					}
				}
				
				if(poeColumns.length == poeEnabled.length){
					// The remaining PoE columns follow the port columns, matching their position
					// in port rows.
					for(int i = 2; i < poeColumns.length; ++i){
						columnHeaders += (poeEnabled[i]) ? (poeColumns[i] + ";") : "";
					}
				}

				if(cdpColumns.length == cdpEnabled.length){
					for(int i = 0; i < cdpColumns.length; ++i){
						columnHeaders += (cdpEnabled[i]) ? (cdpColumns[i] + ";") : "";
					}
				}
				
				if(paccColumns.length == paccEnabled.length){
					for(int i = 0; i < paccColumns.length; ++i){
						columnHeaders += (paccEnabled[i]) ? (paccColumns[i] + ";") : "";
					}
				}
				
				//mac table
				if(macTableColumns.length == macTableEnabled.length){
					for(int i = 0; i < macTableColumns.length; ++i){
						columnHeaders += (macTableEnabled[i]) ? (macTableColumns[i] + ";") : "";
					}
				}
// write column headers string
				writer.append( columnHeaders + ";");
				writer.append(System.getProperty("line.separator"));
				
	// generate a line for each device
				for(DevicesLogicTree.TreeNode treeNode : devices){
					// Checked before each device, so after a stop the rows of finished devices
					// remain and the file is still flushed and closed below.
					if(forceStop){
						break;
					}
					// increase progress bar
					increaseProgressBar();
// ////////////////////////////
// XML based switches
// ////////////////////////////
					if(treeNode!=null && treeNode.getDeviceObject()!=null && treeNode.getDeviceObject().getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_XML){
						// XML switch rows: every value is read through XmlHandler by data frame
						// name and path.
						DeviceObject device = treeNode.getDeviceObject();
						

    // device lines without port data
						if(portEnabled[0] == false){
							// Device-row mode: one row per device with device-level columns only.
							// The IP address is appended without testing ipEnabled[1]; that flag
							// starts true and its checkbox is disabled, so header and row stay
							// aligned. Flags are mapped as text: DHCP "0" → off and anything else
							// → on; VLAN flags "0" → false, else true.
							String line = "";
								// article number;
								line += (deviceEnabled[0]) ? (XmlHandler.getXmlHandlerInstance().getValue_stax(device, "factory_config", XmlHandler.xpath_config_factory_article_number) +";") : "";
								// serial number;
								line += (deviceEnabled[1]) ? (XmlHandler.getXmlHandlerInstance().getValue_stax(device, "factory_config", XmlHandler.xpath_config_factory_serial_number) +";") : "";
								// firmware version;
								line += (deviceEnabled[2]) ? (XmlHandler.getXmlHandlerInstance().getValue_stax(device, "system_status", XmlHandler.xpath_status_system_firmware_running_version) +";") : "";
								// device name;
								line += (deviceEnabled[3]) ? (XmlHandler.getXmlHandlerInstance().getValue_stax(device, "snmp_config", XmlHandler.xpath_config_snmp_device_info_sys_name) +";") : "";
								// system contact;
								line += (deviceEnabled[4]) ? (XmlHandler.getXmlHandlerInstance().getValue_stax(device, "snmp_config", XmlHandler.xpath_config_snmp_device_info_sys_contact) +";") : "";
								// system location;
								line += (deviceEnabled[5]) ? (XmlHandler.getXmlHandlerInstance().getValue_stax(device, "snmp_config", XmlHandler.xpath_config_snmp_device_info_sys_location) +";") : "";
								// inventory string;
								line += (deviceEnabled[6]) ? (XmlHandler.getXmlHandlerInstance().getValue_stax(device, "system_config", XmlHandler.xpath_config_system_inventory) +";") : "";
								// hardware version;
								line += (deviceEnabled[7]) ? (XmlHandler.getXmlHandlerInstance().getValueIndexed_stax(device, "hardware_status", XmlHandler.xpath_status_hardware_module_info_hardware_version, 0) +";") : "";
								// temperature;
								line += (deviceEnabled[8]) ? (XmlHandler.getXmlHandlerInstance().getValue_stax(device, "system_status", XmlHandler.xpath_status_system_temperature) +";") : "";
								// dhcp configuration;
								line += (ipEnabled[0]) ? ((XmlHandler.getXmlHandlerInstance().getValue_stax(device, "ip_config", XmlHandler.xpath_config_ip_v4_config_dhcp_mode).equals("0")?"off":"on") +";") : "";
								// ip address;
								line += device.getDeviceAddress() +";";
								// subnet mask;
								line += (ipEnabled[2]) ? (XmlHandler.getXmlHandlerInstance().getValue_stax(device, "ip_config", XmlHandler.xpath_config_ip_v4_config_static_subnet_mask) +";") : "";
								// gateway address;
								line += (ipEnabled[3]) ? (XmlHandler.getXmlHandlerInstance().getValue_stax(device, "ip_config", XmlHandler.xpath_config_ip_v4_config_static_gateway) +";") : "";
								// mac address;
								line += (ipEnabled[4]) ? (XmlHandler.getXmlHandlerInstance().getValue_stax(device, "factory_config", XmlHandler.xpath_config_factory_device_mac) +";") : "";
								// vlan filtering enable;
								line += (vlanEnabled[0]) ? ((XmlHandler.getXmlHandlerInstance().getValue_stax(device, "vlan_config", XmlHandler.xpath_config_vlan_enable_vlan_filtering).equals("0")?"false":"true") +";") : "";
								// vlan force vlan ids;
								line += (vlanEnabled[1]) ? ((XmlHandler.getXmlHandlerInstance().getValue_stax(device, "vlan_config", XmlHandler.xpath_config_vlan_vlan_id_config_force_default_vlan_ids).equals("0")?"false":"true") +";") : "";
								// voice vlan id;
								line += (vlanEnabled[2]) ? (XmlHandler.getXmlHandlerInstance().getValue_stax(device, "vlan_config", XmlHandler.xpath_config_vlan_vlan_id_config_voice_vlan_id) +";") : "";
								// spanning tree vlan id;
								line += (vlanEnabled[3]) ? (XmlHandler.getXmlHandlerInstance().getValue_stax(device, "vlan_config", XmlHandler.xpath_config_vlan_vlan_id_config_rstp_vlan_id) +";") : "";
								// unauthorized vlan id;
								line += (vlanEnabled[4]) ? (XmlHandler.getXmlHandlerInstance().getValue_stax(device, "vlan_config", XmlHandler.xpath_config_vlan_vlan_id_config_unauthorized_vlan_id) +";") : "";
								// PoE Max Total Input Power;
								line += (poeEnabled[0]) ? (XmlHandler.getXmlHandlerInstance().getValue_stax(device, "poe_config", XmlHandler.xpath_config_poe_poe_max_power_available) +";") : "";
								// PoE extended voltage range (left empty);
								line += (poeEnabled[1]) ? (";") : "";

								// One row per device, ended with the platform line separator.
								writer.append( line );
								writer.append(System.getProperty("line.separator"));
						}else{
							// for each port
							int portNumber = 0;
							// Port count from hardware status; a missing or non-numeric value
							// leaves 0, and the port loop then writes no rows for this device.
							try{
								portNumber = Integer.parseInt(XmlHandler.getXmlHandlerInstance().getValue_stax(device, "hardware_status", XmlHandler.xpath_status_hardware_num_of_ports));
							}catch(Exception e){}
							
							
							ArrayList<String> vlan_ids = null;
							// VLAN IDs are loaded once per device, only when the membership column
							// is selected; their list indices are the VLAN entry numbers used in
							// the port loop.
							if(portEnabled[11] == true){
								vlan_ids = XmlHandler.getXmlHandlerInstance().
								getValueList_stax(device, "vlan_config", XmlHandler.xpath_config_vlan_filter_config_vlan_id);
							}

							ArrayList<String> entry_state = null;
							ArrayList<String> port = null;
							boolean paccStatusEnabled = false;
							// True when any PACC column is selected; only then are entry states
							// and their ports read.
							for(boolean isEnabled : paccEnabled){paccStatusEnabled |= isEnabled;}
							if(paccStatusEnabled){
							 entry_state = XmlHandler.getXmlHandlerInstance().
								getValueList_stax(device, "pacc_status", XmlHandler.xpath_status_pacc_user_status_entry_state);
							 port = XmlHandler.getXmlHandlerInstance().
								getValueList_stax(device, "pacc_status", XmlHandler.xpath_status_pacc_user_status_port);
							}
								
							ArrayList<String> mac_table = null;

							// The state list's size bounds the MAC scan below; it stays null when
							// the MAC column is off.
							if(macTableEnabled[0] == true){
								mac_table = XmlHandler.getXmlHandlerInstance().
								getValueList_stax(device, "mac_status", XmlHandler.xpath_status_mac_mac_table_state);
							}

							
							// Lookup tables turn numeric status values into text by index: speed
							// "2" → 100_MBIT, duplex "1" → FULL. A value outside a table throws,
							// and the surrounding catch writes an empty cell instead.
							final String speedUsed[] = {"DOWN","10_MBIT","100_MBIT","1000_MBIT"};
							final String fullDuplexUsed[] ={"HALF","FULL"};
							final String mdiMdixUsed[] = {"MDI","MDIX"};
							final String poeModes[] = {"DISABLED","AUTOMATIC","CLASS_0","CLASS_1","CLASS_2","CLASS_3","CLASS_4","FORCED_ON"};
							final String poePlus[] = {"DISABLED","ENABLED","LLDP_CONTROLLED"};
							final String determinedClasses[]  = { 	 "IS_CLASS_0 (approx. 12.5 W)",
									"IS_CLASS_1 (approx. 4.0 W)", "IS_CLASS_2 (approx. 6.5 W)",
									"IS_CLASS_3 (approx. 12.5 W)", "IS_CLASS_4 (approx. 15W)",
									"IS_OVERLOADED", "",
									"PROBES_NOT_EQUAL"};
							final String poeCondition []= { "DISABLED", "POWER_OFF", "DISCOVERING","POWERED", "CLASS_MISMATCH", "SHORT_CIRCUIT", "REJECTED", "OVER_CURRENT", "OVER_TEMP", "VOLTAGE_TOO_LOW" }; 
							// Index 0, 1 and 2 map to Access, Hybrid and Trunk, as the trailing
							// note lists.
							final String vlanModes[] = new String[]{"Access","Hybrid","Trunk"};// VLAN_MODE_ACCESS = 0; VLAN_MODE_HYBRID = 1; VLAN_MODE_TRUNK = 2;
							// generate line for the device
							String line = "";
								// Device-level prefix of every port row; it is rebuilt once per
								// device and repeated unchanged on each port's rows.
								line += deviceEnabled[0] ? (XmlHandler.getXmlHandlerInstance().getValue_stax(device, "factory_config", XmlHandler.xpath_config_factory_article_number) +";") : "";
								line += deviceEnabled[1] ? (XmlHandler.getXmlHandlerInstance().getValue_stax(device, "factory_config", XmlHandler.xpath_config_factory_serial_number) +";") : "";
								line += deviceEnabled[2] ? (XmlHandler.getXmlHandlerInstance().getValue_stax(device, "system_status", XmlHandler.xpath_status_system_firmware_running_version) +";") : "";
								line += deviceEnabled[3] ? (XmlHandler.getXmlHandlerInstance().getValue_stax(device, "snmp_config", XmlHandler.xpath_config_snmp_device_info_sys_name) +";") : "";
								line += deviceEnabled[4] ? (XmlHandler.getXmlHandlerInstance().getValue_stax(device, "snmp_config", XmlHandler.xpath_config_snmp_device_info_sys_contact) +";") : "";
								line += deviceEnabled[5] ? (XmlHandler.getXmlHandlerInstance().getValue_stax(device, "snmp_config", XmlHandler.xpath_config_snmp_device_info_sys_location) +";") : "";
								line += deviceEnabled[6] ? (XmlHandler.getXmlHandlerInstance().getValue_stax(device, "system_config", XmlHandler.xpath_config_system_inventory) +";") : "";
								line += deviceEnabled[7] ? (XmlHandler.getXmlHandlerInstance().getValueIndexed_stax(device, "hardware_status", XmlHandler.xpath_status_hardware_module_info_hardware_version, 0) +";") : "";
								line += deviceEnabled[8] ? (XmlHandler.getXmlHandlerInstance().getValue_stax(device, "system_status", XmlHandler.xpath_status_system_temperature) +";") : "";
								line += ipEnabled[0] ? ((XmlHandler.getXmlHandlerInstance().getValue_stax(device, "ip_config", XmlHandler.xpath_config_ip_v4_config_dhcp_mode).equals("0")?"off":"on") +";") : "";
								line += ipEnabled[1] ? (device.getDeviceAddress() +";") : "";
								line += ipEnabled[2] ? (XmlHandler.getXmlHandlerInstance().getValue_stax(device, "ip_config", XmlHandler.xpath_config_ip_v4_config_static_subnet_mask) +";") : "";
								line += ipEnabled[3] ? (XmlHandler.getXmlHandlerInstance().getValue_stax(device, "ip_config", XmlHandler.xpath_config_ip_v4_config_static_gateway) +";") : "";
								line += ipEnabled[4] ? (XmlHandler.getXmlHandlerInstance().getValue_stax(device, "factory_config", XmlHandler.xpath_config_factory_device_mac) +";") : "";
								line += vlanEnabled[0] ? ((XmlHandler.getXmlHandlerInstance().getValue_stax(device, "vlan_config", XmlHandler.xpath_config_vlan_enable_vlan_filtering).equals("0")?"false":"true") +";") : "";
								line += vlanEnabled[1] ? ((XmlHandler.getXmlHandlerInstance().getValue_stax(device, "vlan_config", XmlHandler.xpath_config_vlan_vlan_id_config_force_default_vlan_ids).equals("0")?"false":"true") +";") : "";
								line += vlanEnabled[2] ? (XmlHandler.getXmlHandlerInstance().getValue_stax(device, "vlan_config", XmlHandler.xpath_config_vlan_vlan_id_config_voice_vlan_id) +";") : "";
								line += vlanEnabled[3] ? (XmlHandler.getXmlHandlerInstance().getValue_stax(device, "vlan_config", XmlHandler.xpath_config_vlan_vlan_id_config_rstp_vlan_id) +";") : "";
								line += vlanEnabled[4] ? (XmlHandler.getXmlHandlerInstance().getValue_stax(device, "vlan_config", XmlHandler.xpath_config_vlan_vlan_id_config_unauthorized_vlan_id) +";") : "";
								line += poeEnabled[0] ? (XmlHandler.getXmlHandlerInstance().getValue_stax(device, "poe_config", XmlHandler.xpath_config_poe_poe_max_power_available)+";") : "";
								line += poeEnabled[1] ? (";") : "";
								// collect the mac address table per port for faster report creation
								HashMap<String, ArrayList<String>> macs_per_port = null;
								// Groups the MAC table by port once per device, so each port looks
								// up its addresses in the map instead of rescanning the table.
								if(macTableEnabled[0] == true && mac_table!=null){
									macs_per_port = new HashMap<String, ArrayList<String>>();
									for(int mac_idx = 0; mac_idx < mac_table.size(); ++mac_idx){
										String macAddress = XmlHandler.getXmlHandlerInstance().getValueIndexed_stax(device, "mac_status", XmlHandler.xpath_status_mac_mac_table_mac, mac_idx);
										// The scan stops at the first empty MAC address, even if
										// the state list is longer.
										if(macAddress.equals("")){
											break;
										}
										String state = XmlHandler.getXmlHandlerInstance().getValueIndexed_stax(device, "mac_status", XmlHandler.xpath_status_mac_mac_table_state, mac_idx);
										// Entries with state "0" are skipped; the key is the port
										// value as text, e.g. "3", later compared with the loop
										// index.
										if(!state.equals("0")){
											String portIdx = XmlHandler.getXmlHandlerInstance().getValueIndexed_stax(device, "mac_status", XmlHandler.xpath_status_mac_mac_table_port, mac_idx);
											if(!macs_per_port.containsKey(portIdx)){
												macs_per_port.put(portIdx, new ArrayList<String>());
											}
											macs_per_port.get(portIdx).add(macAddress);
										}
									}
								}
								// One pass per port index from 0 to portNumber-1; each pass builds
								// the port cells, then writes PACC rows, MAC rows, or one plain
								// row.
								for(int portIndex = 0; portIndex < portNumber; portIndex++){
									String portLine = "";
									// port index
									portLine +=  portEnabled[0] ? (XmlHandler.getXmlHandlerInstance().getPortIndex(device, String.valueOf(portIndex)) + ";") : "";
									// port alias
									portLine +=  portEnabled[1] ? (XmlHandler.getXmlHandlerInstance().getValueIndexed_stax(device, "port_config", XmlHandler.xpath_config_port_config_alias, portIndex)+";") : "";
									// port enabled
									portLine +=  portEnabled[2] ? (XmlHandler.getXmlHandlerInstance().getValueIndexed_stax(device, "port_config", XmlHandler.xpath_config_port_config_port_operation, portIndex).equals("1")?"true":"false")+";" : "";
									// port autonegotiation
									portLine +=  portEnabled[3] ? (XmlHandler.getXmlHandlerInstance().getValueIndexed_stax(device, "port_config", XmlHandler.xpath_config_port_config_auto_negotiation, portIndex).equals("1")?"true":"false")+";" : "";
									// port speed
									try{
										// Each enum-like column sits in its own try, so a bad or
										// missing value blanks only that cell and the column count
										// stays the same.
										portLine +=  portEnabled[4] ? ((speedUsed[Integer.parseInt(XmlHandler.getXmlHandlerInstance().getValueIndexed_stax(device, "port_status", XmlHandler.xpath_status_port_status_speed_used, portIndex))])+";") : "";
									}catch(Exception e){portLine +=  portEnabled[4] ? (";") : "";}
									// port duplex
									try{
										portLine +=  portEnabled[5] ? ((fullDuplexUsed[Integer.parseInt(XmlHandler.getXmlHandlerInstance().getValueIndexed_stax(device, "port_status", XmlHandler.xpath_status_port_status_full_duplex_used, portIndex))])+";") : "";
									}catch(Exception e){portLine +=  portEnabled[5] ? (";") : "";}
									// MDI-MDIX
									try{
										portLine +=  portEnabled[6] ? ((mdiMdixUsed[Integer.parseInt(XmlHandler.getXmlHandlerInstance().getValueIndexed_stax(device, "port_status", XmlHandler.xpath_status_port_status_mdi_used, portIndex))])+";") : "";
									}catch(Exception e){portLine +=  portEnabled[6] ? (";") : "";}
						    		// port vlan mode;
									try{
										portLine +=  portEnabled[7] ? ((vlanModes[Integer.parseInt(XmlHandler.getXmlHandlerInstance().getValueIndexed_stax(device, "vlan_config", XmlHandler.xpath_config_vlan_port_config_vlan_mode, portIndex))])+";") : "";
									}catch(Exception e){portLine +=  portEnabled[7] ? (";") : "";}
						    		// port default vlan id;
									try{
										// Plain numeric values are copied as text; only the
										// surrounding try turns a failed read into an empty cell.
										portLine +=  portEnabled[8] ? ((XmlHandler.getXmlHandlerInstance().getValueIndexed_stax(device, "vlan_config", XmlHandler.xpath_config_vlan_port_config_default_vlan_id, portIndex))+";") : "";
									}catch(Exception e){portLine +=  portEnabled[8] ? (";") : "";}
				    		// port force default vlan id;
									try{
										portLine +=  portEnabled[9] ? ((XmlHandler.getXmlHandlerInstance().getValueIndexed_stax(device, "vlan_config", XmlHandler.xpath_config_vlan_port_config_force_default_vlan_id, portIndex).equals("1")?"true":"false")+";") : "";
									}catch(Exception e){portLine +=  portEnabled[9] ? (";") : "";}
		    		// port default priority;
									try{
										portLine +=  portEnabled[10] ? ((XmlHandler.getXmlHandlerInstance().getValueIndexed_stax(device, "vlan_config", XmlHandler.xpath_config_vlan_port_config_default_priority, portIndex))+";") : "";
									}catch(Exception e){portLine +=  portEnabled[10] ? (";") : "";}
						    		// port vlan membership;
									try{if(portEnabled[11] == true && vlan_ids !=null){
										// Lists every VLAN entry whose mode is "1" and whose
										// port-member bitmask has this port's bit set, as
										// [id/alias]. Example: portIndex 3 tests 1L<<3 = 8; a
										// member value of 12 (binary 1100) has that bit, so the
										// VLAN is listed.
										String members = "";
										for(int vlan_id = 0; vlan_id < vlan_ids.size(); vlan_id++){
											if(XmlHandler.getXmlHandlerInstance().getValueIndexed_stax(device, "vlan_config", XmlHandler.xpath_config_vlan_filter_config_entry_mode, vlan_id).equals("1")){
												// get ports for VLAN
												long portMembers = XmlHandler.converter_toLongValue(XmlHandler.getXmlHandlerInstance().getValueIndexed_stax(device, "vlan_config", XmlHandler.xpath_config_vlan_filter_config_port_members, vlan_id));
												// add into list
												if((portMembers & (1L << portIndex)) != 0){
													String vlanAlias = XmlHandler.getXmlHandlerInstance().getValueIndexed_stax(device, "vlan_config", XmlHandler.xpath_config_vlan_filter_config_alias, vlan_id);
													members += "["+vlan_ids.get(vlan_id)+"/"+vlanAlias+"]";
												}
											}
										}
										// When the membership list is unavailable nothing is
										// appended here; the catch adds an empty cell only after
										// an exception.
										portLine +=  portEnabled[11] ? (members+";") : "";
									}
									}catch(Exception e){portLine +=  portEnabled[11] ? (";") : "";}
		    		// port poe mode;
		    						try{
									// PoE mode and PoE plus values index their tables like the
									// port status values above.
									portLine +=  poeEnabled[2] ? ((poeModes[Integer.parseInt(XmlHandler.getXmlHandlerInstance().getValueIndexed_stax(device, "poe_config", XmlHandler.xpath_config_poe_config_mode, portIndex))])+";") : "";
		    						}catch(Exception e){portLine +=  poeEnabled[2] ? (";") : "";}
		    		// port poe plus;
		    						try{
									portLine +=  poeEnabled[3] ? ((poePlus[Integer.parseInt(XmlHandler.getXmlHandlerInstance().getValueIndexed_stax(device, "poe_config", XmlHandler.xpath_config_poe_config_enable_poe_plus, portIndex))])+";") : "";
		    						}catch(Exception e){portLine +=  poeEnabled[3] ? (";") : "";}
		    		// poe column 4 (left empty);
		    						try{
									portLine +=  poeEnabled[4] ? (";") : "";
		    						}catch(Exception e){portLine +=  poeEnabled[4] ? (";") : "";}
		    		// poe column 5 (left empty);
		    						try{
									portLine +=  poeEnabled[5] ? (";") : "";
		    						}catch(Exception e){portLine +=  poeEnabled[5] ? (";") : "";}
									
					    		// port poe priority mode;
									try{
										// Priority "0" → false, any other number → true; a
										// non-numeric value gives an empty cell.
										portLine +=  poeEnabled[6] ? ((Integer.parseInt(XmlHandler.getXmlHandlerInstance().getValueIndexed_stax(device, "poe_config", XmlHandler.xpath_config_poe_config_priority_port, portIndex))==0?"false":"true")+";") : "";
									}catch(Exception e){portLine +=  poeEnabled[6] ? (";") : "";}
						    		// port poe power class;
									try{
										// check whether determined class is available 
										if(Integer.parseInt(XmlHandler.getXmlHandlerInstance().getValueIndexed_stax(device, "poe_status", XmlHandler.xpath_status_poe_status_determined_class, portIndex))==255){
											// The value 255 is written as IS_UNKNOWN; other values
											// index determinedClasses, e.g. 3 → IS_CLASS_3.
											portLine +=  poeEnabled[7] ? ("IS_UNKNOWN"+";") : "";
										}else{
										
											portLine +=  poeEnabled[7] ? ((determinedClasses[Integer.parseInt(XmlHandler.getXmlHandlerInstance().getValueIndexed_stax(device, "poe_status", XmlHandler.xpath_status_poe_status_determined_class, portIndex))])+";") : "";
										}
									}catch(Exception e){portLine +=  poeEnabled[7] ? (";") : "";}
						    		// port poe condition;
									try{
										portLine +=  poeEnabled[8] ? ((poeCondition[Integer.parseInt(XmlHandler.getXmlHandlerInstance().getValueIndexed_stax(device, "poe_status", XmlHandler.xpath_status_poe_status_condition, portIndex))])+";") : "";
									}catch(Exception e){portLine +=  poeEnabled[8] ? (";") : "";}
						    		// port poe output power;
									try{
										// Output power is written as read, followed by " mW".
										portLine +=  poeEnabled[9] ? ((XmlHandler.getXmlHandlerInstance().getValueIndexed_stax(device, "poe_status", XmlHandler.xpath_status_poe_status_output_power, portIndex))+" mW;") : "";
									}catch(Exception e){portLine +=  poeEnabled[9] ? (";") : "";}

									// CDP/LLDP cells come from the LLDP status frame by port
									// index.
									portLine +=  cdpEnabled[0] ?(XmlHandler.getXmlHandlerInstance().getValueIndexed_stax(device, "lldp_status", XmlHandler.xpath_status_lldp_received_overview_chassis_id, portIndex)+ ";") : "";
									portLine +=  cdpEnabled[1] ?(XmlHandler.getXmlHandlerInstance().getValueIndexed_stax(device, "lldp_status", XmlHandler.xpath_status_lldp_received_overview_mgmt_ip, portIndex)+ ";") : "";
									portLine +=  cdpEnabled[2] ?(XmlHandler.getXmlHandlerInstance().getValueIndexed_stax(device, "lldp_status", XmlHandler.xpath_status_lldp_received_overview_port_identification, portIndex)+ ";") : "";
									// Full row up to the PACC columns; PACC and MAC rows append
									// their own cells to it.
									String common_line = line + portLine;

									// PACC
									String pacc = "";
									// One empty cell per selected PACC column, used to pad MAC
									// rows so the MAC value lands under its header; three selected
									// PACC columns give ";;;".
									String paccColumns = (paccEnabled[0] ?  ";" : "" );
									paccColumns += (paccEnabled[1] ?  ";" : "" );
									paccColumns += (paccEnabled[2] ?  ";" : "" );
									paccColumns += (paccEnabled[3] ?  ";" : "" );
									paccColumns += (paccEnabled[4] ?  ";" : "" );
									paccColumns += (paccEnabled[5] ?  ";" : "" );
									paccColumns += (paccEnabled[6] ?  ";" : "" );
									paccColumns += (paccEnabled[7] ?  ";" : "" );

									// PACC rows need a pacc_status frame and the loaded entry
									// states; a first pass looks for any active entry on this port
									// before the other seven lists are read, so ports without
									// users cost one scan only.
									if(device.checkDeviceXmlDataFrame("pacc_status") && entry_state!=null){
										boolean any_valid_pacc_data = false;
										for(int entry_id = 0; entry_id < entry_state.size(); ++entry_id){
									     if(!entry_state.get(entry_id).equals("0") && port.get(entry_id).equals(""+portIndex)){
									    	 any_valid_pacc_data = true;	
									    	 break;
									     }
										}
										// An entry counts when its state is not "0" and its port
										// text equals the loop index.
										if(any_valid_pacc_data){
											ArrayList<String> user_mac = XmlHandler.getXmlHandlerInstance().
											getValueList_stax(device, "pacc_status", XmlHandler.xpath_status_pacc_user_status_user_mac);
											ArrayList<String> user_name = XmlHandler.getXmlHandlerInstance().
											getValueList_stax(device, "pacc_status", XmlHandler.xpath_status_pacc_user_status_user_name);
											ArrayList<String> auth_state = XmlHandler.getXmlHandlerInstance().
											getValueList_stax(device, "pacc_status", XmlHandler.xpath_status_pacc_user_status_authorization_state);
											ArrayList<String> auth_mode = XmlHandler.getXmlHandlerInstance().
											getValueList_stax(device, "pacc_status", XmlHandler.xpath_status_pacc_user_status_authorization_mode);
											ArrayList<String> vlan_alias = XmlHandler.getXmlHandlerInstance().
											getValueList_stax(device, "pacc_status", XmlHandler.xpath_status_pacc_user_status_vlan_alias);
											ArrayList<String> vlan_id = XmlHandler.getXmlHandlerInstance().
											getValueList_stax(device, "pacc_status", XmlHandler.xpath_status_pacc_user_status_vlan_id);
											ArrayList<String> login_time_stamp = XmlHandler.getXmlHandlerInstance().
											getValueList_stax(device, "pacc_status", XmlHandler.xpath_status_pacc_user_status_login_time_stamp);
											
											// Each active entry on this port becomes its own row;
											// state, authorization state and mode are turned into
											// text through the device's templates.
											for(int entry_id = 0; entry_id < entry_state.size(); ++entry_id){
												if(entry_state.get(entry_id).equals("0")){continue;}
												if(port.get(entry_id).equals(""+portIndex)){
														String singleLine = "";
														singleLine += (paccEnabled[0] ?  (XmlHandler.getXmlHandlerInstance().
																getTemplateMaskDefine(device, "pacc_status", XmlHandler.xpath_status_pacc_user_status_entry_state, entry_state.get(entry_id))+";") : "" );
														singleLine += (paccEnabled[1] ?  (XmlHandler.getXmlHandlerInstance().
																getTemplateMaskDefine(device, "pacc_status", XmlHandler.xpath_status_pacc_user_status_authorization_state, auth_state.get(entry_id))+";") : "" );
														singleLine += (paccEnabled[2] ?  (XmlHandler.getXmlHandlerInstance().
																getTemplateMaskDefine(device, "pacc_status", XmlHandler.xpath_status_pacc_user_status_authorization_mode, auth_mode.get(entry_id))+";") : "" );
														singleLine += (paccEnabled[3] ?  (user_mac.get(entry_id)+";") : "" );
														singleLine += (paccEnabled[4] ?  (user_name.get(entry_id)+";") : "" );
														singleLine += (paccEnabled[5] ?  (vlan_id.get(entry_id)+";") : "" );
														singleLine += (paccEnabled[6] ?  (vlan_alias.get(entry_id)+";") : "" );
														singleLine += (paccEnabled[7] ?  (login_time_stamp.get(entry_id)+";") : "" );
												
														// Every PACC row repeats the whole common part
														// followed by that entry's cells.
														pacc += common_line + singleLine;
														pacc += System.getProperty("line.separator");
												}
											}
										}
									}

									
									// add mac address lines for each mac address
									String macs = "";
									try{
									// MAC rows are built from the per-port map prepared once per
									// device.
									if(macTableEnabled[0] == true && mac_table!=null){
										// get interface role to filter uplink ports
										String port_role = XmlHandler.getXmlHandlerInstance().getValueIndexed_stax(device, "port_config", XmlHandler.xpath_config_port_config_role, portIndex);
										// One row per address: each row is the common part, PACC
										// padding and one MAC.
										if(oneMacAddressTablePerLine){
											ArrayList<String> port_macs = macs_per_port.get(""+portIndex);
											// Ports with role "2" or "3" are left out only when
											// skipUplinksDownlinks is set; ports without learned
											// addresses give no MAC rows.
											if(macs_per_port.containsKey(""+portIndex) && (!skipUplinksDownlinks || (skipUplinksDownlinks && (!port_role.equals("2") && !port_role.equals("3"))))){
												if(port_macs != null){
													for(String mac : port_macs){			
														macs += common_line + paccColumns + mac+";";
														macs += System.getProperty("line.separator");
													}
												}
											}
										}else{
											// Joined variant: all addresses of the port in one
											// cell, e.g. two addresses give common part + padding
											// + "[a][b];".
											ArrayList<String> port_macs = macs_per_port.get(""+portIndex);
											if(macs_per_port.containsKey(""+portIndex) && (!skipUplinksDownlinks || (skipUplinksDownlinks && (!port_role.equals("2") && !port_role.equals("3"))))){
												if(port_macs != null){
													for(String mac : port_macs){			
														macs += "["+mac+"]";
													}
													// No address collected means no MAC row, so the port
													// falls back to the plain common row below.
													macs = macs.equals("")?"":(common_line + paccColumns + macs+";"+System.getProperty("line.separator"));
												}
											}
										}
									}
									}catch(Exception e){macs = "";NmpLogManager.getLogManager().debugLog(e);}
									// Row choice per port: PACC rows, then MAC rows, each already
									// carrying the common part; only when both are empty is the
									// bare common row written, so each port appears at least once.
									boolean commonLineAdded = false;
									if(!pacc.equals("")){
										writer.append(pacc);
										commonLineAdded = true;
									}
									if(!macs.equals("")){
										writer.append(macs);
										commonLineAdded = true;
									}
									if(!commonLineAdded){
									writer.append(common_line);
									writer.append(System.getProperty("line.separator"));
									}
								}
							
						}

					}
					
// ////////////////////////////
// UDP based switches
// ////////////////////////////
					if(treeNode!=null && treeNode.getDeviceObject()!=null && treeNode.getDeviceObject().getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_UDP){
						// UDP switch rows: values come from named fields of data frames identified
						// by letters; a field is read only when its frame is present, else "-" is
						// written.
						final DeviceObject device = treeNode.getDeviceObject();
				// data from common device information	
						String ipAddress = device.getDeviceAddress();// IP address
						// Article number is read whatever the selection, because it selects port
						// count, connectors and masks below; a missing M frame gives "-".
						String articleNumber = (device.checkDeviceUdpDataFrame("M")) ? device.getUdpData("M", "ARTNO") : "-";// Article number
						// Unselected values become empty strings and are not written; the row
						// builders test the same flags again.
						String serialNo = deviceEnabled[1] ? ((device.checkDeviceUdpDataFrame("M")) ? device.getUdpData("M", "SERNO") : "-") : "";// Serial number
						String firmwareVersion = deviceEnabled[2] ? ((device.checkDeviceUdpDataFrame("M")) ? device.getUdpData("M", "SREV") : "-") : "";// Firmware version
						String devName = deviceEnabled[3] ? ((device.checkDeviceUdpDataFrame("M")) ? device.getUdpData("M", "UDS") : "-") : "";// Device name
						
						// These values come from DeviceObject getters rather than frame fields.
						String systemContact = deviceEnabled[4] ? device.getDeviceContact() : "";// system contact
						String systemLocation = deviceEnabled[5] ? device.getDeviceLocation() : "";// system location
						String inventoryString = deviceEnabled[6] ? device.getDeviceInventoryString() : "";// inventory string
						String hardwareVersion = deviceEnabled[7] ? device.getDeviceHardwareVersion() : "";// hardware version
						String temperature = deviceEnabled[8] ? device.getDeviceTemperature() : "";// temperature
						String dhcpMode = ipEnabled[0] ? device.getDeviceDhcpMode() : "";// dhcp mode
						String subnetMask = ipEnabled[2] ? device.getDeviceSubnetMask() : "";// subnet mask
						String gateway = ipEnabled[3] ? device.getDeviceGatewayAddress() : "";// gateway
						String macAddress = ipEnabled[4] ? device.getDeviceMac() : "";// mac address
						String vlanFilteringEnabled = vlanEnabled[0] ? (device.checkDeviceUdpDataFrame("V") ? ( device.getUdpData("V","VEE").equals("1")?"true":"false" ) : "-") : "";// VLAN filtering enabled
						String forceDefaultVid = vlanEnabled[1] ? (device.checkDeviceUdpDataFrame("V") ? (device.getUdpData("V","NR").equals("0")?"no":"yes") : "-") : "";// force default vids
						String voiceVid = vlanEnabled[2] ? (device.checkDeviceUdpDataFrame("L") ? (device.getUdpData("L","VVID")) : "-") : "";// voice VID
						String rstpVid = vlanEnabled[3] ? (device.checkDeviceUdpDataFrame("L") ? (device.getUdpData("L","RSTPVID")) : "-") : "";// RSTP VID
						String unauthVid = vlanEnabled[4] ? (device.checkDeviceUdpDataFrame("L") ? (device.getUdpData("L","UVID")) : "-") : "";// unauthorized VID
						String poeMaxTotalInput = poeEnabled[0] ? (device.checkDeviceUdpDataFrame("M") ? (device.getUdpData("M","POLMTP")) : "-") : "";
						// Stays empty unless its column is selected.
						String poeExtVoltRange = "";
						if(poeEnabled[1]){
							// PoE Extended Voltage Range
							try{
							// true only when SF2_13 is "1", MIBI_3 is "1" and VN parses to 2 or
							// more; any parse failure or exception gives "-".
							int firmware_version[] = {1};
							firmware_version[0] = Integer.parseInt(device.getUdpData("L","VN"));
							poeExtVoltRange = device.getUdpData("L","SF2_13").equals("1") && (firmware_version[0] >= 2) && device.getUdpData("L","MIBI_3").equals("1") ? "true" : "false";
							}catch(Exception e){poeExtVoltRange = "-";}
						}
						// Device-row mode for UDP switches: same column order as the XML device
						// rows.
						if(portEnabled[0] == false){
							String line = "";
							line+= deviceEnabled[0] ? (articleNumber+";") : "";//Article number
							line+= deviceEnabled[1] ? (serialNo+";") : "";//Serial number
							line+= deviceEnabled[2] ? (firmwareVersion+";") : "";//Firmware version
							line += deviceEnabled[3] ? (devName+";") : "";//Device name
							line += deviceEnabled[4] ? (systemContact+";") : "";// system contact
							line += deviceEnabled[5] ? (systemLocation+";") : "";// system location
							line += deviceEnabled[6] ? (inventoryString+";") : "";// inventory string
							line += deviceEnabled[7] ? (hardwareVersion+";") : "";// hardware version
							line += deviceEnabled[8] ? (temperature+";") : "";// temperature
							line += ipEnabled[0] ? (dhcpMode+";") : "";// dhcp mode
							line += ipEnabled[1] ? (ipAddress+";") : "";// ip address
							line += ipEnabled[2] ? (subnetMask+";") : "";// subnet mask
							line += ipEnabled[3] ? (gateway+";") : "";// gateway
							line += ipEnabled[4] ? (macAddress+";") : "";// mac address
							line += vlanEnabled[0] ? (vlanFilteringEnabled+";") : "";// VLAN filtering enabled
							line += vlanEnabled[1] ? (forceDefaultVid+";") : "";// force default vids
							line += vlanEnabled[2] ? (voiceVid+";") : "";// voice VID
							line += vlanEnabled[3] ? (rstpVid+";") : "";// RSTP VID
							line += vlanEnabled[4] ? (unauthVid+";") : "";// unauthorized VID

							// PoE Max Total Input Power;
							line += poeEnabled[0] ? (poeMaxTotalInput+";") : "";

							// PoE extended voltage range;
							line += poeEnabled[1] ? (poeExtVoltRange+";") : "";
							
							// ////////////////////////////////////////////////////////////////////////////////////////////////
							writer.append( line);

							writer.append(System.getProperty("line.separator"));
						}else{

				    	//	port list
				// port number;
				// port alias
				// port activated;
				// port autonegotiation
				// port speed
				// port duplex
				// port MDI/MDIX
				// port vlan mode
				// port default vlan id
				// port force default vlan id
				// port vlan priority
				// port vlan membership
						int portNo = Switch.getPortCount(articleNumber);
						// Lookup tables for UDP PoE mode, power class and status values; an index
						// outside a table throws and the PoE catch below blanks the cells.
						final String poeModes[] = {"disabled","802.3af","forced"};
						final String pdClasses[] = {"0 (max. 15.4 W)","1 (max. 4.0 W)","2 (max. 7.0 W)","3 (max. 15.4 W)","4 (reserved)"};
						final String poeStatus[] = {"off","discovering","powered","fault","disabled","rejected","unknown","unknown","over-current","unknown"};
						final String vlanModes[] = new String[]{"Access","Hybrid","Trunk"};// VLAN_MODE_ACCESS = 0; VLAN_MODE_HYBRID = 1; VLAN_MODE_TRUNK = 2;
						// Member bit of port 0, used below to renumber ports in the MAC table
						// around the CPU port.
						int cpu_bit_no = Switch.getPortVlanMemberBitNo(articleNumber, 0);
						// Runs from 0 through portNo inclusive: row 0 is the manager row labelled
						// "Manager", rows 1 to portNo are physical ports, so a count of 8 gives 9
						// rows.
						for(int i = 0; i <= portNo; i++){

							// Port mask used only by the uplink/downlink skip test of the MAC
							// rows.
							int portMask = Switch.getNoUplinkPortMask(articleNumber);						
							String line = "";
								line += deviceEnabled[0] ? (articleNumber+";") : "";//Article number
								line += deviceEnabled[1] ? (serialNo+";") : "";//Serial number
								// Only row 0 carries most device-level values; later rows get
								// empty cells so columns stay aligned. Article number, serial
								// number and device name repeat on every row.
								line += deviceEnabled[2] ? ((i==0)?(firmwareVersion+";"):";") : "";//Firmware version
								line += deviceEnabled[3] ? (devName+";") : "";//Device name
								line += deviceEnabled[4] ? ((i==0)?(systemContact+";"):";") : "";// system contact
								line += deviceEnabled[5] ? ((i==0)?(systemLocation+";"):";") : "";// system location
								line += deviceEnabled[6] ? ((i==0)?(inventoryString+";"):";") : "";// inventory string
								line += deviceEnabled[7] ? ((i==0)?(hardwareVersion+";"):";") : "";// hardware version
								line += deviceEnabled[8] ? ((i==0)?(temperature+";"):";") : "";// temperature
								line += ipEnabled[0] ? ((i==0)?(dhcpMode+";"):";") : "";// dhcp mode
								// The IP address repeats on every row, so each port row can be
								// tied to its device.
								line += ipEnabled[1] ? (ipAddress+";") : "";// ip address
								line += ipEnabled[2] ? ((i==0)?(subnetMask+";"):";") : "";// subnet mask
								line += ipEnabled[3] ? ((i==0)?(gateway+";"):";") : "";// gateway
								line += ipEnabled[4] ? ((i==0)?(macAddress+";"):";") : "";// mac address
								line += vlanEnabled[0] ? ((i==0)?(vlanFilteringEnabled+";"):";") : "";// VLAN filtering enabled
								line += vlanEnabled[1] ? ((i==0)?(forceDefaultVid+";"):";") : "";// force default vids
								line += vlanEnabled[2] ? ((i==0)?(voiceVid+";"):";") : "";// voice VID
								line += vlanEnabled[3] ? ((i==0)?(rstpVid+";"):";") : "";// RSTP VID
								line += vlanEnabled[4] ? ((i==0)?(unauthVid+";"):";") : "";// unauthorized VID

								// PoE Max Total Input Power;
								line += poeEnabled[0] ? ((i==0)?(poeMaxTotalInput+";"):";") : "";

								// PoE extended voltage range;
								line += poeEnabled[1] ? ((i==0)?(poeExtVoltRange+";"):";") : "";
						
				    		// port list
				    			// port number;
								line += portEnabled[0] ? ((i == 0) ? ("Manager;") : (i + " [" + Switch.getPortConnector(articleNumber, i) + "];")) : "";
				    			// port alias
								line += portEnabled[1] ? ((i == 0) ? (";") : (device.checkDeviceUdpDataFrame("U") ? (device.getUdpData("U","PA" + i) + ";") : ";")) : "";
				    			// port activated;
								line += portEnabled[2] ? ((i == 0) ? (";") : (Switch.getPortStatus_Settings(device, articleNumber, i)?"true;":"false;")) : "";
				    			// port autonegotiation
								line += portEnabled[3] ? ((i == 0) ? (";") : (Switch.getPortAutoNegotiation_Settings(device, articleNumber, i)?"true;":"false;")) : "";
				    			// port speed
								line += portEnabled[4] ? ((i == 0) ? (";") : (Switch.getPortSpeed_Status(device, articleNumber, i)+";")) : "";
				    			// port duplex
								line += portEnabled[5] ? ((i == 0) ? (";") : (Switch.getPortDuplex_Status(device, articleNumber, i)+";")) : "";
				    			// port MDI/MDIX
								line += portEnabled[6] ? ((i == 0) ? (";") : (Switch.getPortMdiMdix_Settings(device, articleNumber, i)+";")) : "";
				    			// port vlan mode
				    			// port default vlan id
				    			// port force default vlan id
				    			// port vlan priority
				    			// port vlan membership
								String portVlanMode = "";
								// Port VLAN cells default to empty and are appended after the try,
								// so a failed read still keeps the column count.
								String portVid = "";
								String portForceVid = "";
								String portVlanPrio = "";
								String portVlanMembership = "";
						
								try{
									
									// VLAN entries scanned default to 16; when both the L and W
									// frames exist, VLF supplies the count, and a non-numeric VLF
									// keeps 16.
									int vlanNo = 16;
							   	  	if( device.checkDeviceUdpDataFrame("L") && device.checkDeviceUdpDataFrame("W")){
							   	  		try{
							   	  		vlanNo = Integer.parseInt( device.getUdpData("L", "VLF") ) ;
							   	  		}catch(Exception e){}
							   	  	}

									
									// Physical ports read mode, default VID, forced VID, priority
									// and membership only when the V frame is present.
									if(i != 0){
										if(device.checkDeviceUdpDataFrame("V")){
										if(portEnabled[7]){
											int selection = 0;
											// A member bit below 8 uses the TI/TR keys with that
											// bit; from 8 on, ETI/ETR with bit-8, e.g. bit 10 →
											// ETI2/ETR2. TI 0 with TR 1 gives Access, 1 with 1
											// Hybrid, 1 with 0 Trunk; any other pair leaves 0,
											// Access.
											if(Switch.getPortVlanMemberBitNo(articleNumber, i) < 8){
												if(device.getUdpData("V","TI"+Switch.getPortVlanMemberBitNo(articleNumber, i)).equals("0") && device.getUdpData("V","TR"+Switch.getPortVlanMemberBitNo(articleNumber, i)).equals("1")){
													// VLAN_MODE_ACCESS=0
													selection = 0;
												}else if(device.getUdpData("V","TI"+Switch.getPortVlanMemberBitNo(articleNumber, i)).equals("1") && device.getUdpData("V","TR"+Switch.getPortVlanMemberBitNo(articleNumber, i)).equals("1")){
													// VLAN_MODE_HYBRID=1
													selection = 1;
												}else if(device.getUdpData("V","TI"+Switch.getPortVlanMemberBitNo(articleNumber, i)).equals("1") && device.getUdpData("V","TR"+Switch.getPortVlanMemberBitNo(articleNumber, i)).equals("0")){
													// VLAN_MODE_TRUNK=2
													selection = 2;
												}
											}else{
												// Extended keys for member bits 8 and above, with
												// the same three combinations.
												if(device.getUdpData("V","ETI"+(Switch.getPortVlanMemberBitNo(articleNumber, i)-8)).equals("0") && device.getUdpData("V","ETR"+(Switch.getPortVlanMemberBitNo(articleNumber, i)-8)).equals("1")){
													// VLAN_MODE_ACCESS=0
													selection = 0;
												}else if(device.getUdpData("V","ETI"+(Switch.getPortVlanMemberBitNo(articleNumber, i)-8)).equals("1") && device.getUdpData("V","ETR"+(Switch.getPortVlanMemberBitNo(articleNumber, i)-8)).equals("1")){
													// VLAN_MODE_HYBRID=1
													selection = 1;
												}else if(device.getUdpData("V","ETI"+(Switch.getPortVlanMemberBitNo(articleNumber, i)-8)).equals("1") && device.getUdpData("V","ETR"+(Switch.getPortVlanMemberBitNo(articleNumber, i)-8)).equals("0")){
													// VLAN_MODE_TRUNK=2
													selection = 2;
												}
											}
											portVlanMode = (selection!=-1)? vlanModes[selection] : "";
										}
											// DVID and VPRIO keys are numbered by member bit + 1,
											// FVID by port number - 1; e.g. port 3 with bit 2
											// reads DVID3, FVID2 and VPRIO3.
											portVid = portEnabled[8] ? device.getUdpData("V","DVID"+(Switch.getPortVlanMemberBitNo(articleNumber, i)+1)) : "";
											// Forced VID "1" → true, any other text → false.
											portForceVid = portEnabled[9] ? ( device.getUdpData("V","FVID"+(i-1)).equals("1")?"true":"false" ) : "";
											portVlanPrio = portEnabled[10] ? device.getUdpData("V","VPRIO"+(Switch.getPortVlanMemberBitNo(articleNumber, i)+1)) : "";
										// Membership scans VLANs 1 to vlanNo and appends
										// [id/alias] for each VLAN this port belongs to.
										if(portEnabled[11]){
											for(int y = 1; y <= vlanNo; y++ ){

												// Without a W frame, VLAN y counts when VF{y} is "1"
												// and the port's key is "1": PMV{y}_{bit}, or
												// EPMV{y}_{bit-8} from bit 8 on. Aliases are filled
												// only when VEEXF is "1" or "2".
												if(device.checkDeviceUdpDataFrame("W") == false){
													if(device.getUdpData("V","VF"+y).equals("1") && ((Switch.getPortVlanMemberBitNo(articleNumber, i) < 8) ? device.getUdpData("V","PMV"+y+"_"+Switch.getPortVlanMemberBitNo(articleNumber, i)).equals("1") :  device.getUdpData("V","EPMV"+y+"_"+(Switch.getPortVlanMemberBitNo(articleNumber, i)-8)).equals("1"))){
														String vlanNoTxt = device.getUdpData("V","VID"+y);
														String vlanAlias = (device.getUdpData("V","VEEXF").equals("1") || device.getUdpData("V","VEEXF").equals("2")) ?  device.getUdpData("V","AVID"+y) : "";
														portVlanMembership += "["+vlanNoTxt+"/"+vlanAlias+"]";
													}
												}else{
													// With a W frame, entries are 0-based:
													// FLAG0_ENTRY{y-1} and PMV_{bit}ENTRY{y-1} decide
													// membership, and VID_ENTRY/ALIAS_ENTRY give the
													// text.
													if(device.getUdpData("W","FLAG0_ENTRY"+(y-1)).equals("1") && device.getUdpData("W","PMV_"+Switch.getPortVlanMemberBitNo(articleNumber, i)+"ENTRY"+(y-1)).equals("1")){
														String vlanNoTxt = device.getUdpData("W","VID_ENTRY"+(y-1));
														String vlanAlias = (device.getUdpData("V","VEEXF").equals("1") || device.getUdpData("V","VEEXF").equals("2")) ?  device.getUdpData("W","ALIAS_ENTRY"+(y-1)) : "";
														portVlanMembership += "["+vlanNoTxt+"/"+vlanAlias+"]";
													}
												}
											}
										}
										}
									}else{// i == 0 
										// The manager row uses port 0's member bit for default
										// VID, priority and membership; it has no mode or
										// forced-VID value, and these reads do not test for the V
										// frame.
										portVid = portEnabled[8] ? device.getUdpData("V","DVID"+(Switch.getPortVlanMemberBitNo(articleNumber, 0)+1)) : "";
										portVlanPrio = portEnabled[10] ? device.getUdpData("V","VPRIO"+(Switch.getPortVlanMemberBitNo(articleNumber, 0)+1)) : "";
										if(portEnabled[11]){
											for(int y = 1; y <= vlanNo; y++ ){

												if(device.checkDeviceUdpDataFrame("W") == false){
													if(device.getUdpData("V","VF"+y).equals("1") && ((Switch.getPortVlanMemberBitNo(articleNumber, 0) < 8) ? device.getUdpData("V","PMV"+y+"_"+Switch.getPortVlanMemberBitNo(articleNumber, 0)).equals("1") :  device.getUdpData("V","EPMV"+y+"_"+(Switch.getPortVlanMemberBitNo(articleNumber, 0)-8)).equals("1"))){
														String vlanNoTxt = device.getUdpData("V","VID"+y);
														String vlanAlias = (device.getUdpData("V","VEEXF").equals("1") || device.getUdpData("V","VEEXF").equals("2")) ?  device.getUdpData("V","AVID"+y) : "";
														portVlanMembership += "["+vlanNoTxt+"/"+vlanAlias+"]";
													}
												}else{
													if(device.getUdpData("W","FLAG0_ENTRY"+(y-1)).equals("1") && device.getUdpData("W","PMV_"+Switch.getPortVlanMemberBitNo(articleNumber, 0)+"ENTRY"+(y-1)).equals("1")){
														String vlanNoTxt = device.getUdpData("W","VID_ENTRY"+(y-1));
														String vlanAlias = (device.getUdpData("V","VEEXF").equals("1") || device.getUdpData("V","VEEXF").equals("2")) ?  device.getUdpData("W","ALIAS_ENTRY"+(y-1)) : "";
														portVlanMembership += "["+vlanNoTxt+"/"+vlanAlias+"]";
													}
												}
											}
										}
									}
								}catch(Exception e){
								}

								// Appended for every row, empty where nothing was read, so all
								// rows have the same number of PoE-free port cells.
								line += portEnabled[7] ?  (portVlanMode+";") : "" ;
								line += portEnabled[8] ?  (portVid+";") : "" ;
								line += portEnabled[9] ?  (portForceVid+";") : "" ;
								line += portEnabled[10] ?  (portVlanPrio+";") : "" ;
								line += portEnabled[11] ?  (portVlanMembership+";") : "" ;
								try{
									// PoE values exist only for connectors whose text contains
									// "TP"; other ports and row 0 get empty cells. Mode and class
									// index the tables above with frame M values for this port.
									boolean tpPort = (i == 0) ? false : Switch.getPortConnector(articleNumber, i).contains("TP");
				    		// port poe mode;
									line +=  poeEnabled[2] ? (((i==0)?";" : (tpPort ? (poeModes[Integer.parseInt(device.getUdpData("M","POLPM"+i))]+";") : ";"))) : "";
								// poe plus (left empty);
									line +=  poeEnabled[3] ?  (";") : "";
									// port poe power setting;
									line += poeEnabled[4] ? ((i == 0) ? (";") : (tpPort ? (Switch.getPortPoePsePower_Settings(device, articleNumber, Switch.getPoePortNumber(articleNumber, i))+";") : ";")) : "";
									// port poe power class;
									line +=  poeEnabled[5] ?  (((i==0)?";" : (tpPort ? (pdClasses[Integer.parseInt(device.getUdpData("M","POLPCM"+i))]+";") : ";")))  : "";
						    // poe priority mode (left empty);
									line += poeEnabled[6] ?  (";") : "";
									// port poe determined class;
									line += poeEnabled[7] ?  ( (i==0)?";" : (tpPort ? ((Integer.parseInt(device.getUdpData("M","POLPCS"+Switch.getPoePortNumber(articleNumber, i)))==255 ? "unkniwn" :pdClasses[Integer.parseInt(device.getUdpData("M","POLPCS"+Switch.getPoePortNumber(articleNumber, i)))])+";") : ";")) : "";
						    		// port poe condition;
									line +=  poeEnabled[8] ? ((i==0)?";" : (tpPort ? ( poeStatus[Integer.parseInt(device.getUdpData("M","POLPS"+Switch.getPoePortNumber(articleNumber, i)))] +";") : ";")) : "";
									// port poe power status;
									line += poeEnabled[9] ? ((i == 0) ? (";") : (tpPort ? (Switch.getPortPoePsePower_Status(device, articleNumber, Switch.getPoePortNumber(articleNumber, i))+";") : ";")) : "";
								}catch(Exception e){
									// After an exception, one empty cell is appended for each
									// selected PoE port column.
									NmpLogManager.getLogManager().debugLog(e);
									line +=  poeEnabled[2] ? (";") : "";
									line +=  poeEnabled[3] ? (";") : "";
									line +=  poeEnabled[4] ? (";") : "";
									line +=  poeEnabled[5] ? (";") : "";
									line +=  poeEnabled[6] ? (";") : "";
									line +=  poeEnabled[7] ? (";") : "";
									line +=  poeEnabled[8] ? (";") : "";
									line +=  poeEnabled[9] ? (";") : "";
								}
							
									
							//	CDP list
							// CDP/LLDP  
							String portCdpDeviceId = "";
							String portCdpDeviceIp = "";
							String portCdpPortId = "";
							// CDP/LLDP values exist only for physical ports; row 0 keeps empty
							// cells.
							if(i>0){

								if(cdpEnabled[0] || cdpEnabled[1] || cdpEnabled[2]){
									
								try{
									// The H frame holds the CDP entry list; without it the three
									// cells stay empty.
									if(device.checkDeviceUdpDataFrame("H")){// cdp data frame
								int entryCount =  Integer.parseInt(device.getUdpData("H", "START_SET")) + Integer.parseInt(device.getUdpData("H", "USED_SETS")) + Integer.parseInt(device.getUdpData("H", "LEFT_SETS"));
								// iterate through cdp entries (for each entry compare port numer with current port number in iteration)
								int j =0;
								// Entries 0 to START_SET+USED_SETS+LEFT_SETS-1 are searched for
								// the first whose PORT_NUMBER_ENTRY equals this port; only that
								// entry is used.
								for(j = 0; j < entryCount; j++ ){
									if(device.getUdpData("H", "PORT_NUMBER_ENTRY"+j).equals(""+i)){
										// device id
										portCdpDeviceId = cdpEnabled[0] ? (device.getUdpData("H", "DEVICE_ID_STRING_ENTRY"+j)) : "";
										// When only the device ID is wanted, the remote query
										// below is skipped.
										if(cdpEnabled[1] == false && cdpEnabled[2] == false){
											break;
										}
										// get data
										DeviceSelvevioUdpGetSetData getData = new DeviceSelvevioUdpGetSetData(device);
										getData.startSecuredSession(1000, false);
										byte buforIn[] = getData.getCdpSwitchEntryInfo(j);
										if(buforIn!=null){
											//device ip
											portCdpDeviceIp = getData.getDataFrom_CDP_ENTRY_I_frame("IP_ADDRESS", buforIn);
											// MS450 devices report the address in reversed byte order
											if(articleNumber.startsWith("MS450")){
												try{
													String newIp = "";
													String [] ipAddressBytes = portCdpDeviceIp.split("\\.");
													if(ipAddressBytes!=null && ipAddressBytes.length == 4){
														for(int x = 3; x >= 0; --x ){
															newIp += ipAddressBytes[x];
															newIp += (x!= 0) ? "." : "";
														}
														if(ApplicationLogic.getApplicationLogicInstance().isValidIPv4(newIp)){
															portCdpDeviceIp = newIp;
														}
													}
												}catch(Exception e){}
											}
											//device port id
											portCdpPortId = getData.getDataFrom_CDP_ENTRY_I_frame("PORT_ID", buforIn);
										}
										// Session closed before leaving the loop, once the one
										// matching entry has been read.
										getData.closeSecuredSession();
										break;
									}
								}
									}
								}catch(Exception e){}

							}
							}
							line += cdpEnabled[0] ?  (portCdpDeviceId +";") : "" ;
							line += cdpEnabled[1] ?  (portCdpDeviceIp+";") : "" ;
							line += cdpEnabled[2] ?  (portCdpPortId+";") : "" ;
								
							// True as soon as one PACC column is selected; the loop stops at the
							// first.
							boolean pacc_enabled = false;
							for(boolean tmp : paccEnabled ){
								pacc_enabled |= tmp;
								if(pacc_enabled){
									break;
								}
							}
							// Full row without PACC and MAC cells; PACC and MAC rows are built
							// from it.
							String common_line = line;
							// PACC
							String pacc = "";
							// Empty PACC cells used to pad MAC rows, as in the XML branch.
							String paccColumns = (paccEnabled[0] ?  ";" : "" );
							paccColumns += (paccEnabled[1] ?  ";" : "" );
							paccColumns += (paccEnabled[2] ?  ";" : "" );
							paccColumns += (paccEnabled[3] ?  ";" : "" );
							paccColumns += (paccEnabled[4] ?  ";" : "" );
							paccColumns += (paccEnabled[5] ?  ";" : "" );
							paccColumns += (paccEnabled[6] ?  ";" : "" );
							paccColumns += (paccEnabled[7] ?  ";" : "" );
							
							if(i>0 && pacc_enabled){
								// /////////////////////
								// no R1 frame: authorization mode per port only
								// /////////////////////
								if(!device.checkDeviceUdpDataFrame("R1")){
									// Without an R1 frame there is one PACC row per port built
									// from AM{i}; that index picks both the state text and the
									// mode text, e.g. AM "1" gives authorized and
									// force-unauthorized. A missing, non-numeric or out-of-range
									// value yields "unknown".
									final String modes[] = {"IEEE 802.1x Authentication","force-unauthorized","force-authorized" };
									final String status[] = {"undefined","authorized","unauthorized","rejected","unknown"};
									int modeIdx = -1;
									try{
									modeIdx = Integer.parseInt(device.getUdpData("A","AM"+i)); 
									}catch(Exception e){}
										pacc += paccEnabled[0] ? ";" : "";
										// The modeIdx != -1 test covers the default left when AM
										// is missing or not numeric.
										pacc += paccEnabled[1] ? (status.length>modeIdx && modeIdx != -1 ? (status[modeIdx]+";") : "unknown;") : "";
										pacc += paccEnabled[2] ? (modes.length>modeIdx && modeIdx != -1 ? (modes[modeIdx] +";") : "unknown;") : "";
										pacc += paccEnabled[3] ? ";" : "";
										pacc += paccEnabled[4] ? ";" : "";
										pacc += paccEnabled[5] ? ";" : "";
										pacc += paccEnabled[6] ? ";" : "";
										pacc += paccEnabled[7] ? ";" : "";
									pacc = common_line + pacc;
									pacc += System.getProperty("line.separator");
								
								}else{
									// /////////////////////
									// frame Ri: user entries per port
									// /////////////////////
									final String modes[] = {"IEEE 802.1x Authentication","force-unauthorized","force-authorized","RADIUS MAC Authentication","MAC Locking","parallel 802.1X and MAC Authentication ","MAC Notification","unknown" };
									final String status[] = {"undefined","authorized","unauthorized","rejected","unknown"};
									
									// Defaults point at the last entries of modes and status, both
									// "unknown", until AM and AS are read from frame A.
									int modeIdx = 7;
									int stateIdx = 4;
									// Both fields must be non-empty; a non-numeric value keeps the
									// defaults for the field that failed and any later one.
									if(device.checkDeviceUdpDataFrame("A") && (!device.getUdpData("A","AM"+i).equals("") && !device.getUdpData("A","AS"+i).equals(""))){
									try{
									modeIdx = Integer.parseInt(device.getUdpData("A","AM"+i));
									stateIdx = Integer.parseInt(device.getUdpData("A","AS"+i));
									}catch(Exception e){}
									
										
									}
									// Per-port frame R{i} lists user entries; a port without its
									// own R frame gets no PACC rows even though R1 exists.
									if(device.checkDeviceUdpDataFrame("R"+i)){
										int au_count = 4;
										try{
										// Entry count AU, defaulting to 4 when it is not numeric.
										au_count = Integer.parseInt(device.getUdpData("R"+i,"AU"));
										}catch(NumberFormatException e){
											
										}
										for(int j =0; j < au_count; j++){
											String auth_state  = status.length>stateIdx ? status[stateIdx] : "";
											// State AUS{n} is 1-based: "0" uses the port state
											// from AS, "1" to "5" use bundle texts, anything else
											// a fallback bundle text.
											if(device.getUdpData("R"+i,"AUS"+(j+1)).equals("0")){
												auth_state  = status.length>stateIdx ? status[stateIdx] : "";
											}else if(device.getUdpData("R"+i,"AUS"+(j+1)).equals("1")){
												auth_state  = ApplicationLogic.getApplicationLogicInstance().bundle.getString("info.txt789");
											}else if(device.getUdpData("R"+i,"AUS"+(j+1)).equals("2")){
												auth_state  = ApplicationLogic.getApplicationLogicInstance().bundle.getString("info.txt790");
											}else if(device.getUdpData("R"+i,"AUS"+(j+1)).equals("3")){
												auth_state  = ApplicationLogic.getApplicationLogicInstance().bundle.getString("info.txt492");
											}else if(device.getUdpData("R"+i,"AUS"+(j+1)).equals("4")){
												auth_state  = ApplicationLogic.getApplicationLogicInstance().bundle.getString("info.txt791");
											}else if(device.getUdpData("R"+i,"AUS"+(j+1)).equals("5")){
												auth_state  = ApplicationLogic.getApplicationLogicInstance().bundle.getString("info.txt792");
											}else{
												auth_state  = ApplicationLogic.getApplicationLogicInstance().bundle.getString("info.txt67");
											}
												// User MAC 00-00-00-00-00-00 is written as an empty
												// cell and a VLAN ID "-" likewise; alias and login
												// time have no UDP source and stay empty.
												String single_line = "";
											// Entry state (left empty)
												single_line += paccEnabled[0] ? ";" : "";
												// Authorization state
												single_line += paccEnabled[1] ? (auth_state+";") : "";
												// Authorization mode
												single_line += paccEnabled[2] ? ((modes.length>modeIdx ? modes[modeIdx] : "unknown") +";") : "";
												// User MAC
												single_line += paccEnabled[3] ? ((device.getUdpData("R"+i,"UMAC"+(j+1)).equals("00-00-00-00-00-00")?"":device.getUdpData("R"+i,"UMAC"+(j+1)))+";") : "";
												// User name
												single_line += paccEnabled[4] ? ((device.getUdpData("R"+i,"UN"+(j+1)))+";") : "";
												// User VLAN ID
												single_line += paccEnabled[5] ? ((device.getUdpData("R"+i,"UVID"+(j+1)).equals("-")? "" : device.getUdpData("R"+i,"UVID"+(j+1)))+";") : "";
												// PACC VLAN Alias
												single_line += paccEnabled[6] ? (";") : "";
												// Login Time Stamp
												single_line += paccEnabled[7] ? (";") : "";
												
												// Each user entry becomes its own row behind the
												// common part.
												pacc += common_line + single_line;
												pacc += System.getProperty("line.separator");
												
											
										}
								}
								}
								
							}
							
							// add mac address lines for each mac address
							String macs = "";
							// MAC rows only for physical ports; the manager row never gets them.
							if(i>0 && macTableEnabled[0] == true){
								try{
						    		// MAC address table
									int uplink_port_no = 0;
									try{
										// USED_SETS is the number of N frame entries; 0 on failure
										// means no MAC rows.
										uplink_port_no = Integer.parseInt(device.getUdpData("N", "USED_SETS"));
									}catch(Exception e){}
						    		if(oneMacAddressTablePerLine){	
						    			for(int j = 0; j < uplink_port_no; j++){
						    				String mac_entry = device.getUdpData("N", "MAC_ENTRY"+j);
						    				String portNoTmp = device.getUdpData("N", "PORT_NUMBER_ENTRY"+j);
						    				int tmp = Integer.parseInt(device.getUdpData("N", "PORT_NUMBER_ENTRY"+j));
						    				// Device port numbers are shifted around the CPU bit:
						    				// with cpu_bit_no 4, entry 5 → "M", entry 6 → "5",
						    				// entry 3 → "3". Only entries equal to this row's port
						    				// survive, and "M" never equals a port number, so the
						    				// parseInt in the skip test never sees it.
						    				if( tmp-1 == cpu_bit_no){
						    					portNoTmp = "M";
						    				}else if( tmp-1 > cpu_bit_no){
						    					portNoTmp = (tmp-1)+"";
						    				}else{
						    					portNoTmp = tmp+"";
						    				}
											// 1 << n-1 means 1 << (n-1) because shift binds weaker
											// than minus; port 3 tests bit value 4 in portMask,
											// and with skipping on an address is dropped when that
											// bit is set.
											if( (mac_entry.equals("00-00-00-00-00-00") == false && (portNoTmp.equals(""+i))) && (skipUplinksDownlinks == false || (skipUplinksDownlinks && (portMask & (1 << Integer.parseInt(portNoTmp)-1)) == 0 )   )){			
												macs += common_line + paccColumns + mac_entry+";";
												macs += System.getProperty("line.separator");
											}	
						    			}
						    		}else{
						    			for(int j = 0; j < uplink_port_no; j++){
						    				String mac_entry = device.getUdpData("N", "MAC_ENTRY"+j);
						    				String portNoTmp = device.getUdpData("N", "PORT_NUMBER_ENTRY"+j);
						    				int tmp = Integer.parseInt(device.getUdpData("N", "PORT_NUMBER_ENTRY"+j));
						    				if( tmp-1 == cpu_bit_no){
						    					portNoTmp = "M";
						    				}else if( tmp-1 > cpu_bit_no){
						    					portNoTmp = (tmp-1)+"";
						    				}else{
						    					portNoTmp = tmp+"";
						    				}
											// Same filter as above; matching addresses are joined
											// as [a][b] instead of written as separate rows.
											if( (mac_entry.equals("00-00-00-00-00-00") == false && (portNoTmp.equals(""+i))) && (skipUplinksDownlinks == false || (skipUplinksDownlinks && (portMask & (1 << Integer.parseInt(portNoTmp)-1)) == 0 )   )){			
												macs += "["+mac_entry+"]";
											}	
						    			}
						    			// No matching address gives no MAC row, so the port falls
						    			// back to its plain row.
						    			macs = macs.equals("") ? "" :  (common_line + paccColumns + macs+";"+System.getProperty("line.separator"));
						    		}
								}catch(Exception e){
									// Any exception drops all MAC rows of this port.
									macs = "";
								}
							}
							
							
							
							
							
							// Same row choice as for XML switches: PACC rows, then MAC rows, or
							// the bare row when both are empty.
							boolean commonLineAdded = false;
							if(!pacc.equals("")){
								writer.append(pacc);
								commonLineAdded = true;
							}
							if(!macs.equals("")){
								writer.append(macs);
								commonLineAdded = true;
							}
							if(!commonLineAdded){
								writer.append(line);
								writer.append(System.getProperty("line.separator"));
							}
							}
					}
						
					}
						
				}
						// Reached after the last device or after a stop; flush and close commit
						// the report to disk.
						writer.flush();
						writer.close();
		} catch (Exception e) {
			// The error event names this task; the message is also returned so the dialog can show
			// it.
			EventManager.getEventManager().systemEvent(EventsConfig.TYPE_SYSTEM_ERROR,
					ApplicationLogic.getApplicationLogicInstance().bundle.getString("info.txt704") + " - "+getName()+" (" + e.getMessage() +")");
			NmpLogManager.getLogManager().debugLog(e);
			return e.getMessage();
		}
// null tells export_job the report was written.
return null;
	}
	
	
	/**
	 * Opens the task editor on this object and then registers or updates it: with the server
	 * scheduler in client mode, with the local scheduler otherwise. Whether the task is new is
	 * decided by asking the scheduler for an existing data-generator task.
	 */
	private void scheduleTask(){
			if(ApplicationLogic.getApplicationLogicInstance().nmpClientMode){
// NMP Client mode				
				try{
// edit task 				
					if(ClientCommands.getClientCommands().getServerScheduler().getSwitchDataGeneratorTask() == null){
						new ScheduledTaskEditor(toolShell, this_task, false);
						ClientCommands.getClientCommands().getServerScheduler().addNewScheduledTask(this_task);
					}else{
						new ScheduledTaskEditor(toolShell, this_task, true);
						ClientCommands.getClientCommands().getServerScheduler().editTask(this_task);	
				}
				}catch(Exception e){
					// Any failure while talking to the server scheduler ends in this warning;
					// nothing is retried.
					MsgBox.displayBox(toolShell, SWT.ICON_WARNING, "NMP Client", "NMP Client-Server connection error.\nRestart NMP Client and check NMP Server status.");			
				}
// local scheduler	
			}else{				
// edit task 				
				if(Scheduler.getScheduler().getSwitchDataGeneratorTask() == null){
					new ScheduledTaskEditor(toolShell, this_task, false);
					// Locally a new task is added only when the editor left a start time; in
					// client mode it is sent to the server regardless.
					if(this_task.getStartTime() != null){
						Scheduler.getScheduler().addTask(this_task);
					}
				}else{
					new ScheduledTaskEditor(toolShell, this_task, true);
					Scheduler.getScheduler().editTimerTask(this_task);
				}
			}
	}
	
	
	
	/**
	 * Links this_task to this object, picks the report folder and marks the task type; called once
	 * from the constructor.
	 */
	private void initTaskConfiguration(){
		
		this_task = this;
		
		try{
			// In client mode the folder is the server's dataDir property, otherwise the
			// application data path; any failure falls back to ".".
			filePath = ApplicationLogic.getApplicationLogicInstance().nmpClientMode ?
					ClientCommands.getClientCommands().getRemoteConfiguration().getServerProperty("dataDir") : 
						ApplicationLogic.getApplicationLogicInstance().getAppDataPath();
		}catch(Exception e){
			filePath = ".";
		}
		
		// Marks the task as a status-generation task for the scheduler.
		setType(TASK_GENERATE_STATUS);
	}

	public String getFileName() {
		return fileName;
	}

	/**
	 * Scheduled runs use this name as given; .csv is added at export time when absent.
	 */
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFilePath() {
		return filePath;
	}

	/**
	 * Folder used by scheduled runs; the dialog's export takes its folder from the file dialog
	 * instead.
	 */
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	
	public ArrayList<String> getIpList() {
		return ipList;
	}

	public void setIpList(ArrayList<String> ipList) {
		this.ipList = ipList;
	}

	public boolean isOverWriteLastFile() {
		return overWriteLastFile;
	}

	/**
	 * false makes export_data rename an existing report with a millisecond suffix before writing.
	 */
	public void setOverWriteLastFile(boolean overWriteLastFile) {
		this.overWriteLastFile = overWriteLastFile;
	}

	@Override
	public String getPeriodText() {
		// Period in ms divided by 86400000 gives whole days: 172800000 → "2 day(s)"; a 36-hour
		// period shows "1 day(s)" because integer division truncates.
		return (getPeriod()/86400000L) + " day(s)";
	}

	/**
	 * Builds the scheduler's settings group for this task: file name, folder and overwrite flag,
	 * each control writing straight into the field that scheduled runs pass to export_data.
	 */
	public Group createConfigurationPanel(final Composite parentControl, boolean actionBar) {
		final ApplicationLogic al = ApplicationLogic.getApplicationLogicInstance();
		Group g = new Group(parentControl, SWT.NONE);
		g.setText(al.bundle.getString("dataExportTool.SwitchDataExport"));
		g.setLayout(new GridLayout(3, false));
// ////////////////
// file name
		Label l = new Label(g, SWT.NONE);
		l.setText(al.bundle.getString("dataExportTool.generatedFileName")+" (.csv)");
		l.setLayoutData(new GridData());	
		final Text fileNameText= new Text(g, SWT.BORDER);
		GridData gd = new GridData(SWT.BEGINNING, GridData.CENTER, false, false, 2, 1);
		gd.widthHint = 150;
		fileNameText.setLayoutData(gd);
		fileNameText.setText(fileName);
		fileNameText.addModifyListener(new ModifyListener() {
			
			@Override
			public void modifyText(ModifyEvent e) {
				fileName = fileNameText.getText();
			}
		});
		
// ////////////////
// file path
		l = new Label(g, SWT.NONE);
		l.setText(al.bundle.getString("dataExportTool.generatedFileLocation"));
		l.setLayoutData(new GridData());	
		// In client mode the folder is free text, since it defaults to the server's data folder
		// and no local dialog applies.
		if(ApplicationLogic.getApplicationLogicInstance().nmpClientMode){	
			final Text filePathText= new Text(g, SWT.BORDER);
			gd = new GridData(SWT.BEGINNING, GridData.CENTER, false, false, 2, 1);
			gd.widthHint = 150;
			filePathText.setLayoutData(gd);
			filePathText.setText(filePath);
			filePathText.addModifyListener(new ModifyListener() {
			
				@Override
				public void modifyText(ModifyEvent e) {
					filePath = filePathText.getText();
				}
			});
		}else{
			// Locally the folder text is read-only and changed only through the directory dialog
			// beside it.
			final Text filePathText= new Text(g, SWT.BORDER|SWT.READ_ONLY);
			gd = new GridData(SWT.BEGINNING, GridData.CENTER, false, false);
			gd.widthHint = 150;
			filePathText.setLayoutData(gd);
			filePathText.setText(filePath);
			Button selectPathButton = new Button(g,SWT.PUSH);
			selectPathButton.setText(al.bundle.getString("button.select"));
			selectPathButton.setLayoutData(new GridData(GridData.END, GridData.CENTER, false, false));
			selectPathButton.addSelectionListener(new SelectionAdapter(){
				public void widgetSelected(SelectionEvent e){
					DirectoryDialog dd = new DirectoryDialog(parentControl.getShell());
					dd.setText("NMP");
					dd.setMessage(al.bundle.getString("file.selectSaveLocation"));
					dd.setFilterPath(filePath);
					String selected = dd.open();
					// A cancelled dialog returns null and keeps the current folder.
					if(selected!=null){
						filePath = selected;
						filePathText.setText(filePath);
					}
				}
			});
		}
		
// ////////////////
// file overwrite
		l = new Label(g, SWT.NONE);
		l.setText(al.bundle.getString("dataExportTool.overwriteLastFile"));
		l.setLayoutData(new GridData());	

		final Button btOverwrite = new Button(g, SWT.CHECK);
		// Reflects the current flag when the panel is opened, so editing an existing task shows
		// its stored choice.
		btOverwrite.setSelection(overWriteLastFile);
		btOverwrite.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false, false,2,1));
		btOverwrite.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				overWriteLastFile = btOverwrite.getSelection();
			}
		});
	
		g.pack();
		return g;
	}

	/**
	 * Creates the timer task once; later calls return null while timerTask is set. Each run logs a
	 * start event, exports all devices with the stored file settings and no dialog, moves a
	 * periodic task's start time forward by its period, and sets the status to waiting, or
	 * finished for a one-off task.
	 */
	@Override
	public TimerTask initTimerTask() {
		// Status is set to waiting only when the timer task is first created.
		if(timerTask == null){
			setStatus(TASK_STATUS_WAITING);
			timerTask = new TimerTask(){
				
				@Override
				public void run() {

					// Both modes raise the same info event naming this task.
					if(ApplicationLogic.getApplicationLogicInstance().nmpServerMode){
						EventManager.getEventManager().systemEvent(EventsConfig.TYPE_SYSTEM_INFO,
								ApplicationLogic.getApplicationLogicInstance().bundle.getString("info.txt705") + " - "+getName()+" (Switch Data Generator)");
					}else{
						EventManager.getEventManager().systemEvent(EventsConfig.TYPE_SYSTEM_INFO,
								ApplicationLogic.getApplicationLogicInstance().bundle.getString("info.txt705") + " - "+getName()+" (Switch Data Generator)");
					}
					
					setStatus(TASK_STATUS_RUNNING);
					// export data
					export_data(filePath,fileName,overWriteLastFile,null);
					if(isPeriodical()){
						Calendar startTime = getStartTime();
						// Period in ms divided by the ms per day gives whole days, e.g. 7 days →
						// start + 7 days; a period under one day adds 0 and leaves the start time
						// unchanged.
						startTime.add(Calendar.DATE, (int)((getPeriod())/(1000l*60l*60l*24l)));	
						setStartTime(startTime);
					}
					// Periodic tasks go back to waiting for the next run; one-off tasks end as
					// finished.
					setStatus(isPeriodical() ? TASK_STATUS_WAITING : TASK_STATUS_FINISHED);
				}
				
			};
			return timerTask;
		}
		return null;
	}

	/**
	 * Runs the export at once on the calling thread with the stored settings and all devices, with
	 * no dialog or progress bar.
	 */
	@Override
	public void startTask() {

		EventManager.getEventManager().systemEvent(EventsConfig.TYPE_SYSTEM_INFO,
                ApplicationLogic.getApplicationLogicInstance().bundle.getString("info.txt705") + " - "+getName()+" ("+ApplicationLogic.getApplicationLogicInstance().bundle.getString("info.txt591")+")");
	
		
		setStatus(TASK_STATUS_RUNNING);
		// export data
		if(!isPeriodical()){
			// A one-off task records the current time as its start; periodic tasks keep their
			// schedule.
			setStartTime(Calendar.getInstance());
		}
		export_data(filePath,fileName,overWriteLastFile,null);
		// The status ends as waiting or finished whatever export_data returned.
		setStatus(isPeriodical() ? TASK_STATUS_WAITING : TASK_STATUS_FINISHED);
	}
}
