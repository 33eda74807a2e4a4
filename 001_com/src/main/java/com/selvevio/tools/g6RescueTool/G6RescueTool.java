/*
 * Runs one recovery action (reboot, factory reset keeping the IP address, or factory reset
 * including it) on a chosen set of G6 XML switches, one device at a time. initGui gathers the
 * switch devices under the given tree node, removes duplicates by address and opens a modal window
 * with an action choice and a checkable device table. Start hands the checked rows to start, which
 * runs runAction for each device on a worker thread and posts each status to the table through
 * setStatus. The volatile inProgress flag links the worker to the window's close handler, which
 * can stop the run between devices.
 */
package com.selvevio.tools.g6RescueTool;

import com.selvevio.eventManager.EventsConfig;
import com.selvevio.deviceOperationLogic.DeviceTypeAndStatus;
import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.device.xmlG6Switches.utilities.G6Actions;
import com.selvevio.device.xmlG6Switches.utilities.XmlHandler;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceList.DevicesLogicTree.TreeNode;
import com.selvevio.deviceOperationLogic.DeviceHttpGetSetData;
import com.selvevio.eventManager.EventManager;
import com.selvevio.gui.GuiApplicationMain;
import com.selvevio.gui.MsgBox;
import com.selvevio.log.NmpLogManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.logging.Logger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * "G6/PLM Rescue Tool" (production mode, local mode only): brings the G6 FTTO and PLM/PL+ switches
 * (type 110) of a device node or of a group back to a known state, one device after the other,
 * with the recovery actions the G6 layer has: reboot, factory reset keeping the IP address and
 * factory reset including the IP address (the same steps as the G6 switch menu). Devices with an
 * authorization error (type 111) are listed but not touched, since the actions need a login. Each
 * step is written to the tool's own log file (NmpLogManager.configureG6RescueToolLogger,
 * G6RescueTool.log in the application data folder) and shown in the window.
 */
public class G6RescueTool {

	/**
	 * Receives one line per processed device: info when the device accepted the action, severe for
	 * a refusal, an error or a skip.
	 */
	private static final Logger logger = Logger.getLogger(G6RescueTool.class.getName());

	/**
	 * The action codes double as indices into ACTION_NAMES and into the radio button array, so
	 * their order must match ACTION_NAMES.
	 */
	private static final int ACTION_REBOOT = 0;
	private static final int ACTION_FACTORY_RESET_KEEP_IP = 1;
	private static final int ACTION_FACTORY_RESET_WITH_IP = 2;
	private static final String[] ACTION_NAMES = { "Reboot", "Factory reset (IP address not changed)", "Factory reset (IP address changed)" };

	/**
	 * Supplies the application data path for the log file and the resource bundle for the reboot
	 * event text.
	 */
	private final ApplicationLogic al = ApplicationLogic.getApplicationLogicInstance();

	private Shell shell = null;
	private Table table = null;
	/** true while a run is going; closing the window clears it and the run stops after the current device */
	private volatile boolean inProgress = false;

	/**
	 * A device node is taken alone, and any other node contributes its child device nodes; a null
	 * treeNode leaves the list empty, so only the error box appears.
	 */
	public void initGui(Shell parentShell, TreeNode treeNode) {
		ArrayList<TreeNode> nodes = new ArrayList<TreeNode>();
		if (treeNode != null) {
			if (treeNode.isDevice()) {
				nodes.add(treeNode);
			} else {
				treeNode.getChildDeviceNodesList(nodes);
			}
		}
		final ArrayList<DeviceObject> devices = new ArrayList<DeviceObject>();
		// Deduplicates by device address: a switch reached through two child nodes is listed once,
		// with its first DeviceObject kept.
		HashSet<String> seen = new HashSet<String>();
		for (TreeNode node : nodes) {
			DeviceObject device = node != null ? node.getDeviceObject() : null;
			// Only the two switch types pass; the unauthorized type is kept so it can be shown,
			// but it is never acted on.
			if (device != null && (device.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_XML || device.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_XML_UNAUTHORIZED) && seen.add(device.getDeviceAddress())) {
				devices.add(device);
			}
		}
		// With nothing to show, no window is built and the method returns after the error box.
		if (devices.isEmpty()) {
			MsgBox.displayBox(parentShell, SWT.ICON_ERROR, "G6/PLM Rescue Tool", "No G6 FTTO or PLM/PL+ switch selected.");
			return;
		}

		shell = new Shell(parentShell, SWT.SHELL_TRIM | SWT.APPLICATION_MODAL);
		shell.setText("G6/PLM Rescue Tool" + (treeNode != null ? " - " + treeNode.getTreeNodeName() : ""));
		shell.setImage(parentShell.getImage());
		shell.setLayout(new GridLayout(1, false));

		Group grpAction = new Group(shell, SWT.NONE);
		grpAction.setText("Action");
		grpAction.setLayout(new GridLayout(1, false));
		grpAction.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		// Three buttons, one per action code, labelled from ACTION_NAMES at the same index.
		final Button[] btAction = new Button[3];
		for (int i = 0; i < btAction.length; i++) {
			btAction[i] = new Button(grpAction, SWT.RADIO);
			btAction[i].setText(ACTION_NAMES[i]);
		}
		btAction[ACTION_REBOOT].setSelection(true);

		// SWT.CHECK gives every row a check box, and only the checked rows are passed to start.
		table = new Table(shell, SWT.BORDER | SWT.CHECK | SWT.FULL_SELECTION);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.heightHint = 250;
		gd.widthHint = 600;
		table.setLayoutData(gd);
		for (String header : new String[] { "Address", "Name", "Status" }) {
			new TableColumn(table, SWT.NONE).setText(header);
		}
		for (DeviceObject device : devices) {
			TableItem item = new TableItem(table, SWT.NONE);
			item.setText(new String[] { device.getDeviceAddress(), device.getDeviceName() != null ? device.getDeviceName() : "",
					device.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_XML_UNAUTHORIZED ? "Authorization error" : "" });
			// Unauthorized rows start unchecked; if the user checks them anyway, the worker skips
			// them with an authorization message.
			item.setChecked(device.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_XML);
			// The DeviceObject stored here is read back by start, so rows and devices keep the
			// same order.
			item.setData(device);
		}
		for (TableColumn column : table.getColumns()) {
			column.pack();
		}

		new Label(shell, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		final Button btStart = new Button(shell, SWT.PUSH);
		btStart.setText("Start");
		btStart.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));
		btStart.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The with-IP button is tested first, then keep-IP; if neither is selected the
				// action falls back to reboot.
				int action = btAction[ACTION_FACTORY_RESET_WITH_IP].getSelection() ? ACTION_FACTORY_RESET_WITH_IP
						: btAction[ACTION_FACTORY_RESET_KEEP_IP].getSelection() ? ACTION_FACTORY_RESET_KEEP_IP : ACTION_REBOOT;
				final ArrayList<TableItem> items = new ArrayList<TableItem>();
				for (TableItem item : table.getItems()) {
					if (item.getChecked()) {
						items.add(item);
					}
				}
				// With no checked row, nothing starts and Start stays enabled.
				if (items.isEmpty()) {
					return;
				}
				// Start stays disabled until the worker finishes, so only one run can go at a
				// time.
				btStart.setEnabled(false);
				start(action, items, btStart);
			}
		});

		shell.addShellListener(new ShellAdapter() {
			public void shellClosed(ShellEvent e) {
				if (inProgress) {
					int response = MsgBox.displayBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO, "G6/PLM Rescue Tool",
							"Current procedure is in progress. Do You want to stop it and close the tool?");
					// Answering No sets doit to false, which cancels the close.
					e.doit = response == SWT.YES;
				}
				if (e.doit) {
					// Clearing the flag ends the worker's loop before the next device; the action
					// already under way on the current device is not interrupted.
					inProgress = false;
				}
			}
		});
		shell.pack();
		shell.open();
	}

	/** Runs the action on the devices of the items, one after the other, on a worker thread. */
	private void start(final int action, final ArrayList<TableItem> items, final Button btStart) {
		// The tool's log file is set up again on every start, before any device line is logged.
		NmpLogManager.getLogManager().configureG6RescueToolLogger(al.getAppDataPath() + "/G6RescueTool.log");
		// Built in the same order as items, so index i pairs a device with its table row in the
		// worker.
		final ArrayList<DeviceObject> devices = new ArrayList<DeviceObject>();
		for (TableItem item : items) {
			devices.add((DeviceObject) item.getData());
		}
		// Set before the thread starts, so a close request made right away already gets the stop
		// prompt.
		inProgress = true;
		Thread t = new Thread(new Runnable() {
			public void run() {
				for (int i = 0; i < devices.size() && inProgress; i++) {
					DeviceObject device = devices.get(i);
					// A null ok sets only the text, leaving the row's background colour unchanged.
					setStatus(items.get(i), "in progress", null);
					String result;
					boolean ok = false;
					// Skipped devices keep ok false, so they are logged as severe and shown in red
					// like failures.
					if (device.getDeviceType() != DeviceTypeAndStatus.SWITCH_SELVEVIO_XML) {
						result = "skipped: authorization error, check the device communication parameters";
					} else {
						try {
							ok = runAction(action, device);
							result = ok ? "done" : "failed";
						} catch (Exception ex) {
							NmpLogManager.getLogManager().debugLog(ex);
							result = "failed: " + ex.getMessage();
						}
					}
					if (ok) {
						logger.info(device.getDeviceAddress() + ": " + ACTION_NAMES[action] + ": " + result);
					} else {
						logger.severe(device.getDeviceAddress() + ": " + ACTION_NAMES[action] + ": " + result);
					}
					setStatus(items.get(i), result, ok);
				}
				// Cleared after a normal end as well, so closing the window afterwards asks
				// nothing.
				inProgress = false;
				if (!btStart.isDisposed()) {
					// The widget is changed on the UI thread, and disposal is checked again there
					// because the window may close before the posted runnable runs.
					btStart.getDisplay().asyncExec(new Runnable() {
						public void run() {
							if (!btStart.isDisposed()) {
								btStart.setEnabled(true);
							}
						}
					});
				}
			}
		});
		t.setName("G6 rescue tool");
		t.start();
	}

	/** @return true when the device accepted the action */
	private boolean runAction(int action, DeviceObject device) {
		// Every action goes through a fresh G6Actions bound to this device.
		G6Actions actions = new G6Actions(device);
		if (action == ACTION_REBOOT) {
			// Each branch records a user device event first, so the event is logged even when the
			// device then refuses the action.
			EventManager.getEventManager().userDeviceEvent(EventManager.getCurrentUserName(), device, EventsConfig.TYPE_DEVICE_CONFIG_SEND, al.bundle.getString("msg.txt25"), false);
			return actions.fireAction_reboot_device();
		}
		// The factory default folder is read from the device's "files" configuration, as the G6
		// switch menu does.
		new DeviceHttpGetSetData(device).poolSpecifiedData("files");
		// If the files_config frame is not present after the poll, no reset is sent and false
		// comes back, which the worker shows as "failed".
		if (!device.checkDeviceXmlDataFrame("files_config")) {
			logger.severe(device.getDeviceAddress() + ": files configuration not read, factory default folder unknown");
			return false;
		}
		// Both resets use this folder, read by XPath from the polled frame.
		String factoryFolder = XmlHandler.getXmlHandlerInstance().getValue_stax(device, "files_config", XmlHandler.xpath_config_files_configuration_factory_default_folder);
		if (action == ACTION_FACTORY_RESET_KEEP_IP) {
			EventManager.getEventManager().userDeviceEvent(EventManager.getCurrentUserName(), device, EventsConfig.TYPE_DEVICE_CONFIG_SEND, ACTION_NAMES[ACTION_FACTORY_RESET_KEEP_IP], false);
			return actions.fireNmpAction_reset_to_factory_defaults_without_ip(factoryFolder);
		}
		EventManager.getEventManager().userDeviceEvent(EventManager.getCurrentUserName(), device, EventsConfig.TYPE_DEVICE_CONFIG_SEND, ACTION_NAMES[ACTION_FACTORY_RESET_WITH_IP], false);
		return actions.fireNmpAction_reset_to_factory_defaults_with_ip(factoryFolder);
	}

	/**
	 * Called from the worker thread, so the table change is posted with asyncExec. Disposal is
	 * checked before posting and again inside the runnable, because the window can close in
	 * between. A true ok colours the status cell green, false colours it red.
	 */
	private void setStatus(final TableItem item, final String status, final Boolean ok) {
		if (item.isDisposed()) {
			return;
		}
		item.getDisplay().asyncExec(new Runnable() {
			public void run() {
				if (!item.isDisposed()) {
					item.setText(2, status);
					if (ok != null) {
						item.setBackground(2, ok ? GuiApplicationMain.cPastelLightGreen : GuiApplicationMain.cPastelLightRed);
					}
					// The status column is repacked so that longer texts such as exception
					// messages stay readable.
					item.getParent().getColumn(2).pack();
				}
			}
		});
	}
}
