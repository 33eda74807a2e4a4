/*
 * Builds the device-configuration export window: a status table listing devices by address and
 * name, an export panel for choosing the target folder and file-name pattern, and a bar with
 * export, schedule-backup and close buttons. fillDevicesTable turns an IP list into rows and
 * remembers each device's tree node. showFilteredDevicesTable rebuilds the rows from per-node
 * status and message maps. The widget listeners write directoryPath, fNameType and userPrefix,
 * which the export and schedule handlers then read. openToolShell expects the panel and button bar
 * to exist already, because auto-start clicks exportButton and the export handler disables the
 * path, name and filter controls.
 */
package com.selvevio.tools;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceList.DevicesList;
import com.selvevio.deviceList.DevicesLogicTree.TreeNode;
import com.selvevio.gui.GuiActions;
import com.selvevio.gui.GuiApplicationMain;
import com.selvevio.licenseManager.v2.Nmpv2LicenseManager;
import com.selvevio.tools.scheduler.ConfigurationBackupTask;
import com.selvevio.tools.scheduler.ScheduledTask;
import com.selvevio.tools.scheduler.ScheduledTaskEditor;
import com.selvevio.tools.scheduler.Scheduler;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class ConfigImportExportTool {
	/**
	 * Supplies the localized strings, the application data path and the path shortener used
	 * throughout.
	 */
	private ApplicationLogic al = null;
	
	/**
	 * openToolShell auto-starts an export only while this is true.
	 */
	private boolean exportMode = true;
	/**
	 * Set by fillDevicesTable to true when it receives exactly one address.
	 */
	private boolean singleDevice = false;
	
	private Shell parentShell = null;

	private Shell toolShell = null;
	private Composite container = null;
	
	private Composite dependentPanel = null;
	private Table statusTable = null;
	private Composite buttonBar = null;
	
	private Button showAllFilter = null;
	private Button showErrFilter = null;
	private Button showImpFilter = null;
	
	/**
	 * Maps each device's tree node to its current table row and is rebuilt whenever the table is
	 * refilled.
	 */
	private HashMap<TreeNode, TableItem> tableItemList = null;
	/**
	 * Status code per device node: 0, 1 and 2 are drawn with green, red and orange message cells
	 * by showFilteredDevicesTable.
	 */
	private HashMap<TreeNode, Integer> statusItemList = null;
	private HashMap<TreeNode, String> messageItemList = null;
	/**
	 * May be null; the detail column is then left blank.
	 */
	private HashMap<TreeNode, String> messageDetailedItemList = null;
	/**
	 * Device nodes in the order of the IP list; the schedule button builds its task's IP list from
	 * these nodes.
	 */
	private ArrayList<TreeNode> childDeviceNodesList = null;

	/**
	 * A null or empty list returns at once, leaving the maps and list from any earlier call
	 * untouched (null on the first call).
	 */
	private void fillDevicesTable(ArrayList<String> ipList) {
		if(ipList == null || ipList.size() <= 0)
			return;
		
		tableItemList = new HashMap<TreeNode, TableItem>();
		childDeviceNodesList = new ArrayList<TreeNode>();
		
		singleDevice = (ipList.size() == 1);

		for(String string : ipList) {
			DeviceObject device = DevicesList.getDevicesListInstance().getDeviceObject(string);
			// Addresses with no device, or a device without a tree node, get no row.
			if(device == null || device.getTreeNode() == null)
				continue;
			
			TableItem ti = new TableItem(statusTable, SWT.NONE);
			String[] tiTexts = new String[3];
			tiTexts[0] = device.getDeviceAddress();
			tiTexts[1] = device.getDeviceName();
			// The status column starts blank.
			tiTexts[2] = "";
			ti.setText(tiTexts);
			
			// If two addresses yield the same tree node, the map keeps only the later row while
			// the list holds the node twice.
			tableItemList.put((TreeNode) device.getTreeNode(), ti);
			childDeviceNodesList.add((TreeNode) device.getTreeNode());
		}
		
		// columns marked with "noPack" keep their width
		for(TableColumn tc : statusTable.getColumns()) {
			if(tc.getData("noPack") == null)
				tc.pack();
		}
	}
	
	/**
	 * filterType 0 shows every status, 1 shows only status 1 rows, and 2 shows only status 2 rows.
	 * Any other value leaves the table empty.
	 */
	private void showFilteredDevicesTable(int filterType) {
		// The table stays hidden while all rows are removed and re-added, and is shown again at
		// the end.
		statusTable.setVisible(false);
		tableItemList.clear();
		statusTable.removeAll();
		
		// Iterates a snapshot of the keys, so rows appear in hash-map order rather than the
		// original IP list order.
		for(Object key : statusItemList.keySet().toArray()) {
			int status = statusItemList.get(key).intValue();
			TreeNode deviceTreeNode = (TreeNode) key;
			DeviceObject device = deviceTreeNode.getDeviceObject();
			if(device == null)
				continue;
			
			// Example: a node with status 1 under filterType 2 matches none of the three blocks,
			// so it gets no row.
			if(filterType == 0 && status == 0) {
				TableItem ti = new TableItem(statusTable, SWT.NONE);
				String[] tiTexts = new String[4];
				tiTexts[0] = device.getDeviceAddress();
				tiTexts[1] = device.getDeviceName();
				tiTexts[2] = messageItemList.get(key);
				tiTexts[3] = (messageDetailedItemList != null && messageDetailedItemList.containsKey(key)) ? messageDetailedItemList.get(key) : "";
				ti.setText(tiTexts);
				
				// Only the message column (index 2) is coloured.
				ti.setBackground(2, GuiApplicationMain.cPastelLightGreen);
				
				tableItemList.put(deviceTreeNode, ti);				
			}
			if((filterType == 0 || filterType == 1) && status == 1) {
				TableItem ti = new TableItem(statusTable, SWT.NONE);
				String[] tiTexts = new String[4];
				tiTexts[0] = device.getDeviceAddress();
				tiTexts[1] = device.getDeviceName();
				tiTexts[2] = messageItemList.get(key);
				tiTexts[3] = (messageDetailedItemList != null && messageDetailedItemList.containsKey(key)) ? messageDetailedItemList.get(key) : "";
				ti.setText(tiTexts);
				
				ti.setBackground(2, GuiApplicationMain.cPastelLightRed);
				
				tableItemList.put(deviceTreeNode, ti);
			}
			if((filterType == 0 || filterType == 2) && status == 2) {
				TableItem ti = new TableItem(statusTable, SWT.NONE);
				String[] tiTexts = new String[4];
				tiTexts[0] = device.getDeviceAddress();
				tiTexts[1] = device.getDeviceName();
				tiTexts[2] = messageItemList.get(key);
				tiTexts[3] = (messageDetailedItemList != null && messageDetailedItemList.containsKey(key)) ? messageDetailedItemList.get(key) : "";
				ti.setText(tiTexts);
				
				ti.setBackground(2, GuiApplicationMain.cPastelLightOrange);
				
				tableItemList.put(deviceTreeNode, ti);
			}
		}
		
		// Messages change the text widths, so the packable columns are sized again.
		for(TableColumn tc : statusTable.getColumns()) {
			if(tc.getData("noPack") == null)
				tc.pack();
		}
		
		statusTable.setVisible(true);
	}
	
	/**
	 * Blocks the caller until the window is disposed.
	 */
	private void openToolShell(boolean autoStart) {
		container.pack();

		// When no stored size is returned, the shell is packed to its preferred size.
		Point windowSize = GuiActions.calculateWindowSize(toolShell);
		if(windowSize == null)
			toolShell.pack();
		else
			toolShell.setSize(windowSize);
		toolShell.setMinimumSize(450, 300);
		
		toolShell.open();
		
		// Simulates a click on the export button, running its selection handler as if the user had
		// pressed it.
		if(autoStart && exportMode && exportButton != null) {
			exportButton.setSelection(true);
			exportButton.notifyListeners(SWT.Selection, null);
		}

		// Local event loop: the method returns only after the shell is disposed, for example
		// through the close button.
		while(!toolShell.isDisposed())
		{
			if (!toolShell.getDisplay().readAndDispatch())
				toolShell.getDisplay().sleep();
		}
	}
	
	private Button selectPathButton = null;
	private Button closeButton = null;
	/**
	 * Stays null until the export panel is built. After that it holds the default folder or the
	 * user's last choice, which later rebuilds keep.
	 */
	private String directoryPath = null;
	/**
	 * 0 to 3 match the radio buttons' patterns: IP, IP_description, description_IP and
	 * userPrefix_IP.
	 */
	private int fNameType = 0;
	/**
	 * Updated on each keystroke in the prefix field, and kept even when another pattern is
	 * selected.
	 */
	private String userPrefix = null;
	private Button nameIpBt = null;
	private Button nameIpDescBt = null;
	private Button nameDescIpBt = null;
	private Button namePrefixIpBt = null;
	private Text textPrefix = null;

	private void createExportModeDependentPanel() {
		// Creates the default configuration folder under the application data path if it is
		// missing.
		File configDir = new File(al.getAppDataPath() + "/DeviceConfigurationFiles");
		if (!configDir.exists()) {
			configDir.mkdirs();
		}

		String fileSeparator = System.getProperty("file.separator");
		// The default is applied only when no path has been chosen yet.
		directoryPath = (directoryPath == null) ? (al.getAppDataPath() + fileSeparator + "DeviceConfigurationFiles") : directoryPath;
		
		GridLayout gl = new GridLayout(1, false);
		gl.marginBottom = 0;
		gl.marginTop = 0;
		gl.marginLeft = 0;
		gl.marginRight = 0;
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		dependentPanel.setLayout(gl);
		
		Label l = new Label(dependentPanel, SWT.None);
		l.setText(al.bundle.getString("info.txt805"));
		l.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false));

		selectPathButton = new Button(dependentPanel, SWT.PUSH);
		selectPathButton.setText(al.bundle.getString("info.txt830"));
		selectPathButton.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, false, false));
		
		final Label pathLabel = new Label(dependentPanel, SWT.None);
		// The path is shown shortened, with a limit of 60 passed to the shortener.
		pathLabel.setText(al.pathLengthShortener(directoryPath, 60));
		pathLabel.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false));
		
		selectPathButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				DirectoryDialog dd = new DirectoryDialog(toolShell);
				dd.setText(al.bundle.getString("info.txt830"));
				dd.setMessage(al.bundle.getString("info.txt805"));
				
				// The dialog always opens in the default folder, not the currently chosen one.
				dd.setFilterPath(al.getAppDataPath() + "/DeviceConfigurationFiles");
				String dir = dd.open();
				// A cancelled dialog returns null, so the previous path is kept.
				if (dir != null) {
					directoryPath = dir;
					pathLabel.setText(al.pathLengthShortener(directoryPath, 60));
				}
			}
		});
		
		l = new Label(dependentPanel, SWT.SEPARATOR | SWT.HORIZONTAL);
		l.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
		
		Composite fNameComposite = new Composite(dependentPanel, SWT.NONE);
		fNameComposite.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
		GridLayout gl2 = new GridLayout(4, false);
		fNameComposite.setLayout(gl2);
		
		l = new Label(fNameComposite, SWT.NONE);
		l.setText(al.bundle.getString("info.txt590") + ": ");
		l.setLayoutData(new GridData());
		
		nameIpBt = new Button(fNameComposite, SWT.RADIO);
		nameIpBt.setText("IP.[ext]");
		nameIpBt.setLayoutData(new GridData());
		// Each radio's initial state comes from fNameType, so a rebuilt panel restores the earlier
		// choice.
		nameIpBt.setSelection(fNameType == 0);
		nameIpBt.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				textPrefix.setEnabled(false);
				fNameType = 0;
			}
		});
		
		nameIpDescBt = new Button(fNameComposite, SWT.RADIO);
		nameIpDescBt.setText("IP_description.[ext]");
		nameIpDescBt.setLayoutData(new GridData());
		nameIpDescBt.setSelection(fNameType == 1);
		nameIpDescBt.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				textPrefix.setEnabled(false);
				fNameType = 1;
			}
		});
		
		nameDescIpBt = new Button(fNameComposite, SWT.RADIO);
		nameDescIpBt.setText("description_IP.[ext]");
		nameDescIpBt.setLayoutData(new GridData());
		nameDescIpBt.setSelection(fNameType == 2);
		nameDescIpBt.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				textPrefix.setEnabled(false);
				fNameType = 2;
			}
		});
		
		// An empty cell starts the second row of the four-column grid, so the prefix radio lines
		// up under the first pattern radio.
		l = new Label(fNameComposite, SWT.NONE);
		l.setLayoutData(new GridData());
		namePrefixIpBt = new Button(fNameComposite, SWT.RADIO);
		namePrefixIpBt.setText("userPrefix_IP.[ext]");
		namePrefixIpBt.setLayoutData(new GridData());
		namePrefixIpBt.setSelection(fNameType == 3);
		namePrefixIpBt.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				textPrefix.setEnabled(true);
				fNameType = 3;
			}
		});
		
		textPrefix = new Text(fNameComposite, SWT.BORDER);
		textPrefix.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 2, 1));
		textPrefix.setText((userPrefix != null) ? userPrefix : "");
		// The prefix field is editable only while the prefix pattern is chosen.
		textPrefix.setEnabled(fNameType == 3);
		textPrefix.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				userPrefix = textPrefix.getText();
			}
		});
	}
	
	private Button exportButton = null;
	private Button scheduleExportButton = null;

	// backup task created by the schedule button; later clicks edit the same task
	private ConfigurationBackupTask[] cbt = new ConfigurationBackupTask[1];
	
	private void createExportModeButtonBar() {
		// Three columns of equal width, one for each button.
		GridLayout gl = new GridLayout(3, true);
		gl.marginBottom = 0;
		gl.marginTop = 0;
		gl.marginLeft = 0;
		gl.marginRight = 0;
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		buttonBar.setLayout(gl);
		
		exportButton = new Button(buttonBar, SWT.PUSH);
		exportButton.setText(al.bundle.getString("info.txt591"));
		exportButton.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
		exportButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Locks the path, pattern and filter controls before the export starts, then
				// exports to the current directoryPath with the tool window as the parent.
				selectPathButton.setEnabled(false);
				exportButton.setEnabled(false);
				scheduleExportButton.setEnabled(false);
				
				nameIpBt.setEnabled(false);
				nameIpDescBt.setEnabled(false);
				nameDescIpBt.setEnabled(false);
				
				showAllFilter.setEnabled(false);
				showErrFilter.setEnabled(false);
				showImpFilter.setEnabled(false);
				
				exportConfigurationFiles(directoryPath, toolShell);
			}
		});
		
		scheduleExportButton = new Button(buttonBar, SWT.PUSH);
		scheduleExportButton.setText(al.bundle.getString("deviceConfigTool.scheduleBackup"));
		scheduleExportButton.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
		scheduleExportButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				boolean editMode = false;
				
				// The first click creates the task with the addresses of the listed device nodes,
				// and later clicks edit that same task.
				if(cbt[0] == null) {
					cbt[0] = new ConfigurationBackupTask();
					cbt[0].setType(ScheduledTask.TASK_CONFIGURATION_BACKUP);
					ArrayList<String> ipList = new ArrayList<String>();
					for(TreeNode devNode : childDeviceNodesList)
						if(devNode != null && devNode.isDevice() && devNode.getDeviceObject() != null)
							ipList.add(devNode.getDeviceObject().getDeviceAddress());
					cbt[0].setIpList(ipList);
				}
				else
					editMode = true;
				
				// The current folder, pattern and prefix are copied into the task on every click,
				// in edit mode too.
				cbt[0].setCfgBackupPath(directoryPath);
				cbt[0].setFileNameType(fNameType);
				cbt[0].setUserPrefix(userPrefix);
				
				// The start time is read right after this constructor returns, so what the editor
				// leaves in the task decides what happens next.
				new ScheduledTaskEditor(parentShell, cbt[0], editMode);
				
				// A new task is registered with the scheduler only if it got a start time.
				// Otherwise it is dropped, so the next click creates a fresh task.
				if(!editMode) {
					if(cbt[0].getStartTime() != null)
						Scheduler.getScheduler().addTask(cbt[0]);
					else
						cbt[0] = null;
				}
			}
		});

		// In the standard variant scheduling is disabled, and the button shows the "pro" image
		// when one is loaded.
		if(Nmpv2LicenseManager.getLicenseManager().isStandardVariant()) {
			scheduleExportButton.setEnabled(false);
			if(GuiApplicationMain.getGuiApplicationMainInstance().appImages.get("pro") != null)
				scheduleExportButton.setImage(GuiApplicationMain.getGuiApplicationMainInstance().appImages.get("pro"));
		}
		
		closeButton = new Button(buttonBar, SWT.PUSH);
		closeButton.setText(al.bundle.getString("global.buttonClose"));
		closeButton.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
		closeButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Closing the shell disposes it, which ends the event loop in openToolShell.
				toolShell.close();
			}
		});
	}
}
