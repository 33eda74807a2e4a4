/*
 * Shows an SWT window that restores a list of switches to factory defaults and runs the restore on
 * a pool of five threads, with one table row per device address. Apply asks for confirmation and
 * calls startProcedure. Each pool task marks its row "Processing...", calls processDevice, then
 * writes success or the error text back through syncExec on the display thread. The tasks share
 * the stop flag, completedCounter and the executor. When the counter reaches the device count,
 * setFinished re-enables the buttons. processDevice sends one SNMP set itself or, in client mode,
 * passes the address to the remote bean.
 */
package com.selvevio.device.switch_UTEPO.tools;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.client_server.beans.SwitchUtepo;
import com.selvevio.client_server.client.ClientCommands;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceOperationLogic.DeviceGetSetDataSNMP;
import com.selvevio.gui.GuiApplicationMain;
import com.selvevio.gui.MsgBox;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.events.ShellListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class FactoryDefaultConfigurationHandler {
		
    /**
     * Taken once from the singleton; its nmpClientMode flag chooses between local SNMP and the
     * remote bean here and in processDevice.
     */
    private ApplicationLogic al;
    private ArrayList<DeviceObject> devices;
	/**
	 * Set only when nmpClientMode is true at construction, otherwise left null; openToolWindow
	 * refuses to open in client mode while it is null.
	 */
	private SwitchUtepo remoteConfigurationHandler;
	
	public FactoryDefaultConfigurationHandler() {
        al = ApplicationLogic.getApplicationLogicInstance();
        if (al.nmpClientMode) initRemoteConfigurationHandler();
	}
	/**
	 * Chains to this() so the remote handler is set up before devices is stored; devices may be
	 * null, which gives an empty table and makes Apply finish at once.
	 */
	public FactoryDefaultConfigurationHandler(ArrayList<DeviceObject> devices) {
		this();
		this.devices = devices;
	}
	
	private void initRemoteConfigurationHandler() {
		this.remoteConfigurationHandler = ClientCommands.getClientCommands().getSwitchUtepoBean();
	}
	

	/**			Panels															*/
	
	private Shell toolShell = null;
	private HashMap<String, TableItem> tableItemsMap; 
	private Button btAction;
	private Button btClose;
	/**
	 * Runs its own event loop, so this call does not return until the tool window is disposed.
	 */
	public void openToolWindow(Shell parentShell) {
		if (al.nmpClientMode && this.remoteConfigurationHandler==null) {
			MsgBox.displayBox(this.toolShell, SWT.ICON_ERROR, "Factory Default Settings", "Could not init remote service.");
			return;
		}
		this.toolShell=new Shell(parentShell,SWT.SHELL_TRIM);
		this.toolShell.setText("Factory Default Settings");
		this.toolShell.setImage(parentShell.getImage());
		this.toolShell.setLayout(new GridLayout(1,false));
		this.toolShell.addShellListener(new ShellListener() {@Override public void shellIconified(ShellEvent e) {}
			@Override public void shellDeiconified(ShellEvent e) {}
			@Override public void shellDeactivated(ShellEvent e) {}
			// Vetoes closing from the title bar while a run is active, because setInProgress
			// disables btClose.
			@Override public void shellClosed(ShellEvent e) {e.doit = btClose.isEnabled();}
			@Override public void shellActivated(ShellEvent e) {}});
		this.createStatusPanel();
		new Label(this.toolShell, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(new GridData(GridData.FILL, GridData.BEGINNING, true, false));
		this.createActionBar();
		this.toolShell.pack();
		this.toolShell.open();
		while (!this.toolShell.isDisposed()) if(!this.toolShell.getDisplay().readAndDispatch())this.toolShell.getDisplay().sleep();
	}
	private void createStatusPanel() {
		GridData gd = new GridData(GridData.FILL, GridData.BEGINNING, true, false);
		gd.heightHint = 100;
		Table statusTable = new Table(this.toolShell, SWT.BORDER | SWT.FULL_SELECTION | SWT.SINGLE);
		statusTable.setLayoutData(gd);
		statusTable.setLinesVisible (true);
		statusTable.setHeaderVisible (true);
		String [] columns = { "Device IP", "Status"};
		for (int i = 0; i < columns.length; i++) {
			TableColumn column = new TableColumn (statusTable, SWT.NONE);
			column.setText (columns [i]);
			column.setWidth (i==0?150:300);
		}
		
		// Rows are keyed by address; with a duplicate address both rows are created but the map
		// keeps only the later one, so status updates reach that row alone.
		if (this.devices!=null) {
			this.tableItemsMap = new HashMap<String, TableItem>();
			for (DeviceObject device:this.devices) {
				TableItem item = new TableItem (statusTable, SWT.NONE);
				item.setText(0,device.getDeviceAddress());
				this.tableItemsMap.put(device.getDeviceAddress(), item);
			}
		}	
	}
	/**
	 * Called from pool threads; syncExec blocks the worker until the display thread has updated
	 * the row, and unknown or disposed rows are skipped.
	 */
	private void setStatusMessage(String deviceAddress, boolean success, String message) {
		if (this.tableItemsMap!=null && this.tableItemsMap.containsKey(deviceAddress) && !this.tableItemsMap.get(deviceAddress).isDisposed()) {
			this.toolShell.getDisplay().syncExec(new Runnable() {public void run() {
				tableItemsMap.get(deviceAddress).setText(1, message);
				tableItemsMap.get(deviceAddress).setBackground(success?GuiApplicationMain.cPastelLightGreen:GuiApplicationMain.cPastelLightRed);
			}});
		}
	}
	/**
	 * Resets the background to white so a colour left from an earlier run is cleared before the
	 * new result arrives.
	 */
	private void setProcessingMessage(String deviceAddress) {
		if (this.tableItemsMap!=null && this.tableItemsMap.containsKey(deviceAddress) && !this.tableItemsMap.get(deviceAddress).isDisposed()) {
			this.toolShell.getDisplay().syncExec(new Runnable() {public void run() {
				tableItemsMap.get(deviceAddress).setText(1, "Processing...");
				tableItemsMap.get(deviceAddress).setBackground(toolShell.getDisplay().getSystemColor(SWT.COLOR_WHITE));
			}});
		}
	}
	//Action panel
	private void createActionBar() {
		final Composite composite = new Composite(this.toolShell, SWT.NONE);
		composite.setLayoutData(new GridData(GridData.END, GridData.BEGINNING, false, false));
		composite.setLayout(new GridLayout(2, false));
		this.btAction = new Button(composite, SWT.PUSH);
		this.btAction.setText("Apply");
		this.btAction.setLayoutData(new GridData(GridData.END, GridData.CENTER, false, false));
		this.btAction.addSelectionListener(new SelectionAdapter() {@Override public void widgetSelected(SelectionEvent e) {
			// The same button toggles: when idle it confirms and starts a run, and while a run is
			// active (labelled "Stop") it calls setStop.
			if (!FactoryDefaultConfigurationHandler.this.inProgress) {
				boolean resp = MessageDialog.open(MessageDialog.CONFIRM, composite.getShell(), composite.getShell().getText(), "This command will restore device to factory default settings.\nConnection with device will be lost.\nSerial connection will need to be used to configure device.\nDo you want to proceed?", SWT.NONE);
				if (resp) FactoryDefaultConfigurationHandler.this.startProcedure();
			}else FactoryDefaultConfigurationHandler.this.setStop();
		}});
		this.btClose = new Button(composite, SWT.PUSH);
		this.btClose.setText("Close");
		this.btClose.setLayoutData(new GridData(GridData.END, GridData.CENTER, false, false));
		this.btClose.addSelectionListener(new SelectionAdapter() {@Override public void widgetSelected(SelectionEvent e) {toolShell.close();}});
	}
	
	private boolean stop = false;
	private boolean inProgress = false;
	/**
	 * Runs on the display thread from the button listener; it clears a stop flag that an earlier
	 * Stop left set to true.
	 */
	private void setInProgress() {
		this.btAction.setText("Stop");
		this.btClose.setEnabled(false);
		this.inProgress = true;
		this.stop = false;
	}
	/**
	 * Reached from a worker thread (last task) and from setStop on the display thread; in the
	 * latter case syncExec runs the body directly.
	 */
	private void setFinished() {
		this.toolShell.getDisplay().syncExec(new Runnable() {public void run() {
			FactoryDefaultConfigurationHandler.this.btAction.setText("Apply");
			FactoryDefaultConfigurationHandler.this.btAction.setEnabled(true);
			FactoryDefaultConfigurationHandler.this.btClose.setEnabled(true);
			FactoryDefaultConfigurationHandler.this.inProgress = false;
			FactoryDefaultConfigurationHandler.this.stop = false;
		}});
	}
	/**
	 * stop is set after setFinished because setFinished resets it to false; after shutdown, queued
	 * tasks still run but see stop or the shutdown and skip both the device and the counter.
	 */
	private void setStop() {
		this.toolShell.getDisplay().syncExec(new Runnable() {public void run() {
			FactoryDefaultConfigurationHandler.this.btAction.setEnabled(false);
			FactoryDefaultConfigurationHandler.this.setFinished();
			FactoryDefaultConfigurationHandler.this.stop = true;
			FactoryDefaultConfigurationHandler.this.threadPoolExecutor.purge();
			FactoryDefaultConfigurationHandler.this.threadPoolExecutor.shutdown();
		}});
	}
	/**
	 * Guarded by synchronized on this instance in the tasks; reset at the start of a run and again
	 * when every device has reported.
	 */
	private int completedCounter = 0;
	private ThreadPoolExecutor threadPoolExecutor=null;
	private void startProcedure() {
		if (this.devices == null || this.devices.size() == 0) {
			this.setFinished(); 
			return;
		}
		this.setInProgress();
		this.completedCounter = 0;
		// A new pool is made for each run, so at most five devices are handled at once.
		this.threadPoolExecutor=(ThreadPoolExecutor) Executors.newFixedThreadPool(5);
		// Tasks capture this local so they test the pool they were submitted to even if a later
		// run replaces threadPoolExecutor.
		final ThreadPoolExecutor runExecutor = this.threadPoolExecutor;
		for (final DeviceObject deviceObject : this.devices) {
			// Checked only between submissions; tasks already queued check stop themselves.
			if (this.stop) break;
			Runnable r = new Runnable() {public void run() {
				// A task skipped because of stop still counts as completed, so the counter can
				// still reach devices.size() and release the buttons; after Stop setStop has released them.
				if (!stop && !runExecutor.isShutdown()) {
					setProcessingMessage(deviceObject.getDeviceAddress());					
					String errorMsg = processDevice(deviceObject);
					if (errorMsg == null) setStatusMessage(deviceObject.getDeviceAddress(),true, "Factory default settings applied...");
					else setStatusMessage(deviceObject.getDeviceAddress(),false, errorMsg);	
				}
				// the counter is shared by the pool threads
				synchronized (FactoryDefaultConfigurationHandler.this) {
					// After Stop the pool is shut down, so the remaining tasks return without
					// counting.
					if (runExecutor.isShutdown()) return;
					completedCounter++;
					// With three devices, the third completion makes the counter 3, calls
					// setFinished and sets the counter back to 0.
					if (completedCounter==devices.size()) {setFinished();completedCounter=0;}
				}
			}};
			this.threadPoolExecutor.execute(r);
		}
	}
	
	/**
	 * Returns null on success or a message to show in the row; it performs network I/O and is
	 * called on pool threads.
	 */
	public String processDevice(DeviceObject device) {
		if (!al.nmpClientMode) {
			DeviceGetSetDataSNMP snmpClient = new DeviceGetSetDataSNMP(device);
			HashMap<String, String> action = new HashMap<String, String>();
			
			// Writes the restore constant, prefixed with "i", to the factory-config OID that
			// UtepoHelper resolves for this device.
			action.put(UtepoHelper.DEFINED_OID.systemManagement_factoryConfig.getOid(device), "i"+UtepoHelper.systemManagement_factoryConfig_restore);
			
			// A single set request; a false result becomes the fixed "Not restored..." message.
			boolean test = snmpClient.setSELVEVIODeviceData(action, device.getSnmpVersionNo());				
			if (test) return null;
			else {
				String lastMessage = "Not restored...";
				return lastMessage;
			}	
		}else return this.remoteConfigurationHandler.processFactoryDefaults(device.getDeviceAddressx());
	}

}
