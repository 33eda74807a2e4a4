/*
 * Turns a configuration parameter that holds no value of its own into a push button that triggers
 * an action on a device. Pressing it opens a modal dialog where the user types an argument. The
 * action's dotted path is built by walking up the XML element's ancestors, packed into p1..pN
 * request parameters and sent through G6Actions. A positive answer hands over to
 * G6ActionProgressTester. For the action named run, an Apply To Many window lets the user pick
 * devices from a copy of the device tree; a background thread then feeds one task per eligible
 * device into a fixed-size pool, and each task fires the action, polls the device's script log and
 * reports the outcome in a table and progress bar.
 */
package com.selvevio.device.xmlG6Switches.gui.widgets;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.device.xmlG6Switches.gui.G6ActionProgressTester;
import com.selvevio.device.xmlG6Switches.gui.XMLGui_ConfigWindow;
import com.selvevio.device.xmlG6Switches.utilities.G6Actions;
import com.selvevio.device.xmlG6Switches.utilities.G6XmlResponse;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceList.DevicesLogicTree;
import com.selvevio.deviceOperationLogic.DeviceHttpGetSetData;
import com.selvevio.deviceOperationLogic.DeviceTypeAndStatus;
import com.selvevio.gui.DevicesGuiTree;
import com.selvevio.gui.GuiActions;
import com.selvevio.gui.GuiApplicationMain;
import com.selvevio.gui.MsgBox;
import com.selvevio.log.NmpLogManager;
import com.selvevio.tools.helpers.CustomToolTip;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.jdom2.Element;

public class Par_Action extends Par{
	
	/**
	 * Target of the single-device Apply button, set through setDeviceObject; while it is null that
	 * button validates the input and builds the parameters but sends nothing.
	 */
	private DeviceObject device = null;	

	public Par_Action(Element element_par, int idx, List<Element> element_val_list, String xpath, String name,  
						String type, int len, String range, boolean list, String trait, 
						String oid, String oid_name, String description, String [] default_val, boolean array_key){
		super(element_par, idx, element_val_list, xpath, name, type, len, range, list, trait, oid, oid_name, description, default_val, array_key);

	}

	public void setDeviceObject(DeviceObject device) {
		this.device = device;
	}
	
	/**
	 * Created by createControl. actionPromptWindow uses its shell as parent and for the progress
	 * window, so createControl must run before the button can be pressed.
	 */
	private Button button = null;
	
	public Control createControl(Composite parentComposite, boolean isStatusParameter, boolean isEnabled,boolean isVisible)
	{	
		button = new Button(parentComposite, SWT.PUSH);
		button.setText(getName(XMLGui_ConfigWindow.REPLACE_UNDERSCORES));
		// Records under the key gdFullSize whether the button has a non-empty label.
		button.setData("gdFullSize", button.getText().length()>0);
		new CustomToolTip(button, getTooltipText());
		// The button is enabled only when both the caller's flag and this parameter's own
		// isEnabled() are true.
		button.setEnabled(isEnabled & isEnabled());
		button.setVisible(isVisible);
	
		button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				actionPromptWindow();
			}
		});
		
		return button;
	}
	
	public Control getControl() {
		return button;
	}

	/**
	 * An action carries no stored value, so range checks always pass, it never reports a
	 * modification, setNewValue does nothing and getStringValue returns an empty string.
	 */
	public boolean testRange() {
		return true;
	}

	protected boolean testModified() {
		return false;
	}
	
	/**
	 * Returns true whatever isArrayKey reports.
	 */
	public boolean isArrayKeyUnique(){
		if(isArrayKey()){
			
			return true;	
		}
		
		return true;
	}

	public void setNewValue() {}

	public String getStringValue() {return "";}
	
	/**
	 * Created only when the trait is PASSWORD; both Apply listeners read it only in that case.
	 */
	private Text valueRetype = null;
	
	/**
	 * Builds and opens the modal argument dialog, whose Apply sends the action to the single
	 * device held in the device field.
	 */
	private void actionPromptWindow() {
				
		final Shell shell = new Shell(button.getShell(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setText("Action: " + getName(XMLGui_ConfigWindow.REPLACE_UNDERSCORES));
		shell.setImage(button.getShell().getImage());
		
		// Only an action whose displayed name is exactly run gets the third Apply To Many button,
		// so the grid gets three equal columns instead of two and each button takes one cell.
		boolean isAppRunAction = getName(XMLGui_ConfigWindow.REPLACE_UNDERSCORES).equals("run");
 		int gridLayoutColumns = isAppRunAction ? 3: 2;
		shell.setLayout(new GridLayout(gridLayoutColumns, true));
		
		GridData gd = new GridData(SWT.FILL, GridData.CENTER, true, false, gridLayoutColumns, 1);
		gd.widthHint = 300;
		
		Text desc = new Text(shell, SWT.WRAP);
		desc.setForeground(desc.getDisplay().getSystemColor(
				SWT.COLOR_DARK_GRAY));
		desc.setBackground(desc.getDisplay().getSystemColor(
				SWT.COLOR_WIDGET_BACKGROUND));
		desc.setLayoutData(gd);
		desc.setText(description != null ? description : "no description");
		desc.setEditable(false);

		new Label(shell, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, gridLayoutColumns, 1));
		
		// A PASSWORD trait masks the input and adds a retype field, and both Apply listeners
		// refuse to go on until the two texts match.
		boolean isPassword = getTrait()!=null && getTrait().equals("PASSWORD");
		int flags = isPassword ? SWT.PASSWORD | SWT.BORDER : SWT.BORDER;
		
		final Text value = new Text(shell, flags);
		value.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, gridLayoutColumns, 1));
		// A default is prefilled only when exactly one non-null default value exists; an array of
		// two or more leaves the field empty.
		if(default_val!=null && default_val.length==1 && default_val[0]!=null) value.setText(default_val[0]);
		
		if(isPassword)
		{
			Label retypeLabel = new Label(shell, SWT.NONE);
			retypeLabel.setForeground(desc.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
			retypeLabel.setText("Retype password");
			valueRetype = new Text(shell, flags);
			valueRetype.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 2, 1));
		}	
		
		new Label(shell, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, gridLayoutColumns, 1));
		
		Button btApply = new Button(shell, SWT.NONE);
		btApply.setText("Apply");
		btApply.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
		btApply.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// On mismatch an error box is shown and the dialog stays open so the user can
				// correct the input.
				if (isPassword && !value.getText().equals(valueRetype.getText())) {
					MsgBox.displayBox(shell, SWT.ICON_ERROR, shell.getText(), ApplicationLogic.getApplicationLogicInstance().bundle.getString("message.editPassword"));
				} else {

					boolean manual_set_value = false;
					boolean indexed_action = false;
					
					// The path starts as the parameter's own name with a leading dot; a parameter
					// without a name attribute gets a null path, skips the walk and sends null as
					// p2.
					String action_path = element_par.getAttribute("name")!=null ? "." + element_par.getAttributeValue("name") : null;
					
					if(action_path != null)
					{
						Element element = element_par;
						
						// Walks up one parent per pass and prepends its name, stopping after the
						// enclosing group. Example: group sys > section net > par ip gives .ip,
						// then .net.ip, then sys.net.ip, because the group's name gets no dot.
						do{
							element = element.getParentElement();
							
							// Array elements add no name to the path; they mark the action as
							// indexed, but only when this parameter has an index (idx not -1).
							if(element.getName().equals("array"))
							{
								indexed_action = idx!= -1;
							}else
							{
								action_path = (element!=null && element.getAttribute("name")!=null ? 
										(element.getName().equals("group") ? "" : ".")+ element.getAttributeValue("name") : null) + action_path;
							
								// Any path segment containing manual_set_value switches the
								// request to fireAction_cgiprgeti below, whether or not the action
								// is indexed.
								if(!manual_set_value && action_path.indexOf("manual_set_value")!=-1) manual_set_value = true;
							}
						}while(element!=null && !element.getName().equals("group"));
					}
					
					HashMap<String, String> parameters = new HashMap<String, String>();

					// Example: path a.b.manual_set_value at index 3 with text 5 sends p1=a, p2=b,
					// p3=manual_set_value, p4=3, p5=5, p6=1, p7=0. Other shapes fall through to
					// the generic iaction or action form.
					if(indexed_action && manual_set_value && action_path.split("\\.").length==3)
					{
						String[] names = action_path.split("\\.");
						parameters.put("p1", names[0]);
						parameters.put("p2", names[1]);
						parameters.put("p3", names[2]);
						parameters.put("p4", idx+"");
						parameters.put("p5", value.getText());
						parameters.put("p6", "1");
						parameters.put("p7", "0");
									
					}else
					{
						// Indexed actions send the keyword iaction, the path, the array index and
						// the typed value as p1 to p4.
						if(indexed_action)
						{
							parameters.put("p1", "iaction");
							parameters.put("p2", action_path);
							parameters.put("p3", idx+"");
						
							parameters.put("p4", value.getText());	
							
						}else
						{
							parameters.put("p1", "action");
							parameters.put("p2", action_path);
							// An empty input is sent as a single space; the Apply To Many path
							// below sends the text as typed.
							parameters.put("p3", value.getText().equals("") ? " " : value.getText());
						}
					}
					
					if (device != null) {
					
						G6XmlResponse response = manual_set_value 
								? new G6Actions(device).fireAction_cgiprgeti(parameters)
								: new G6Actions(device).fireAction(parameters);
						
						// On a positive response the dialog closes and a progress window tracks
						// the action by its path; otherwise the response message is printed to
						// standard output and the dialog stays open.
						if(response.isPositiveResponse())
						{
							shell.close();
							G6ActionProgressTester tester = new G6ActionProgressTester(button.getShell(), device, action_path);
							tester.displayActionProgressWindow(true);
							
						}else
						{
							System.out.println("some error " + response.getResponseMessage());
						}
					}
				}
			}
		});
		
		// Apply To Many repeats the path walk without the manual_set_value detection, so it always
		// uses the plain iaction or action parameters and then opens the device picker.
		if(isAppRunAction)
		{
			
			Button btApplyToMany = new Button(shell, SWT.NONE);
			btApplyToMany.setText("Apply To Many");
			btApplyToMany.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
			
			btApplyToMany.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					
					// Saves the current non-user thread limit so stop_apply_action can write it
					// back, and sizes the pool at 10 in client mode and 20 otherwise.
					maxPollThread = GuiActions.getGuiActionsInstance().getMaxThreadsNonUser();
					poolSize = ApplicationLogic.getApplicationLogicInstance().nmpClientMode ? 10 : 20;
					
					if (isPassword
							&& !value.getText().equals(valueRetype.getText())) {
						MsgBox.displayBox(shell, SWT.ICON_ERROR, shell.getText(),
								ApplicationLogic.getApplicationLogicInstance().bundle.getString("message.editPassword"));
					} else {

						boolean indexed_action = false;
						
						String action_path = element_par.getAttribute("name")!=null ? "." + element_par.getAttributeValue("name") : null;
						
						if(action_path != null)
						{
							Element element = element_par;
							
							do{
								element = element.getParentElement();
								
								if(element.getName().equals("array"))
								{
									indexed_action = idx!= -1;
								}else
								{
									action_path = (element!=null && element.getAttribute("name")!=null ? 
											(element.getName().equals("group") ? "" : ".")+ element.getAttributeValue("name") : null) + action_path;
								}
							}while(element!=null && !element.getName().equals("group"));
						}
						
						HashMap<String, String> parameters = new HashMap<String, String>();

						if(indexed_action)
						{
							parameters.put("p1", "iaction");
							parameters.put("p2", action_path);
							parameters.put("p3", idx+"");
						
							parameters.put("p4", value.getText());
							
						}else
						{
							parameters.put("p1", "action");
							parameters.put("p2", action_path);
							parameters.put("p3", value.getText());						
						}

						apply_to_many_window(shell, parameters, action_path);			}
				}
			});
		}
		
		Button btCancel = new Button(shell, SWT.NONE);
		btCancel.setText("Cancel");
		btCancel.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
		btCancel.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				shell.close();
			}
		});

		shell.pack();
		
		// If no bounds are computed, the size from pack() is kept.
		Rectangle rect = GuiActions.calculateWindowSizeAndPosition(shell);
		if(rect !=null) shell.setBounds(rect);
		
		shell.open();
	}
	
/////////apply_to_many	
	
	private Thread procedureThread = null;
	/**
	 * Shared run flag read by the submitting thread, every pool task and the polling loop in
	 * actionStatus; clearing it makes them skip or stop their remaining work.
	 */
	private boolean inProgress = false;
	
	/**
	 * Pool size, set from client mode each time Apply To Many is pressed; the initial 1 is
	 * replaced before any pool is created.
	 */
	private int poolSize = 1;
	private ThreadPoolExecutor threadPool = null;
	private LinkedBlockingQueue<Runnable> queue = null;	
	private int maxPollThread = 0;
	private final AtomicInteger pendingTasks = new AtomicInteger();
	
	/**
	 * Cleared while a run is active so the shell listener refuses to close the Apply To Many
	 * window.
	 */
	private boolean closeAllowed = true;
	
	/**
	 * Shared by the picker and apply stages: it first reads Next, then Apply, then the in-progress
	 * text while tasks run.
	 */
	private Button btAction = null;
	private Button btCancel = null;

	/**
	 * Opens a non-modal child window whose content starts as the device tree picker and is
	 * replaced by the results table once devices are chosen.
	 */
	private void apply_to_many_window(final Shell parentShell, final HashMap<String, String> parameters, final String action_path) {

		final Shell sh = new Shell(parentShell, SWT.DIALOG_TRIM);
		sh.setImage(parentShell.getImage());
		sh.setText("Action: " + getName(XMLGui_ConfigWindow.REPLACE_UNDERSCORES));
		sh.setLayout(new GridLayout(1, false));
		
		GridData dataPanelGd = new GridData(SWT.FILL, GridData.BEGINNING, true, false);
		Composite dataPanel = new Composite(sh, SWT.BORDER);
		dataPanel.setLayout(new FillLayout());
		dataPanel.setLayoutData(dataPanelGd);
		
		GridData actionPanelGd = new GridData(GridData.END, GridData.BEGINNING, false, false);
		Composite actionPanel = new Composite(sh, SWT.NONE);
		actionPanel.setLayout(new GridLayout(2, false));
		actionPanel.setLayoutData(actionPanelGd);

		btAction = new Button(actionPanel, SWT.PUSH);
		btAction.setLayoutData(new GridData(GridData.CENTER, GridData.END, false, false));
		
		btCancel = new Button(actionPanel, SWT.PUSH);
		btCancel.setText("Cancel");
		btCancel.setLayoutData(new GridData(GridData.CENTER, GridData.END, false, false));
		btCancel.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				
				sh.close();
			}
		});

		createTreePanel(dataPanel, dataPanelGd, parameters, action_path);
	
		// Vetoes window close while a run is active; btCancel is also disabled then, so neither
		// path can close it mid-run.
		sh.addShellListener(new ShellAdapter() {

			@Override
			public void shellClosed(ShellEvent e) {
				
				if(closeAllowed)
				{
					e.doit = true;
					
				}else
				{
					e.doit = false;
				}
			}
		});
		
		sh.pack();
		sh.open();
	}
	
	/**
	 * Shows a multi-select copy of the device tree and attaches the Next handler that turns the
	 * selection into a device node list.
	 */
	public void createTreePanel(final Composite panel, final GridData panelGd, HashMap<String, String> parameters, final String action_path) {

		panelGd.heightHint = 150;
		panelGd.widthHint = 200;
		
		// The tree is a separate copy, so disposing it after Next leaves the main device tree
		// untouched.
		final Tree nmpTree = DevicesGuiTree.getDevicesTreeInstance().createTreeCopy(panel, SWT.MULTI);
		nmpTree.setLayoutData(panelGd);
		
		btAction.setText("Next");
		
		btAction.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
			
				int selected = nmpTree.getSelectionCount();

				// Pressing Next with nothing selected does nothing, and the picker stays in place.
				if (selected > 0) {
					
					ArrayList<DevicesLogicTree.TreeNode> nodesList = new ArrayList<DevicesLogicTree.TreeNode>();
	
					for(TreeItem treeItem : nmpTree.getSelection())
					{
						if(treeItem!=null && !treeItem.isDisposed() && treeItem.getData("node") != null)
						{
							DevicesLogicTree.TreeNode node = (DevicesLogicTree.TreeNode)treeItem.getData("node");
							
							// A selected folder node contributes all its device descendants, with
							// duplicates against the list so far filtered out.
							if(!node.isDevice())
							{										
								ArrayList<DevicesLogicTree.TreeNode> children = new ArrayList<DevicesLogicTree.TreeNode>();
								
								node.getChildDeviceNodesList(children);
								
								for(DevicesLogicTree.TreeNode treeNode: children)
								{
									if(!nodesList.contains(treeNode)){
										nodesList.add(treeNode);	
									}																				
								}									

							}else
							{
								// A directly selected device node is added without the duplicate
								// check.
								nodesList.add(node);
							}
						} 
					}

					// The picker is torn down and its Next listener removed before the apply stage
					// adds its own listener to the same button; otherwise a later click would also
					// run this handler.
					nmpTree.dispose();
					
					btAction.removeSelectionListener(this);
									
					createApplyPanel(panel, panelGd, nodesList, parameters, action_path);
				}
			}
		});
	}
	
	private ProgressBar progressBar = null; 
	/**
	 * Maps each listed device to its status row; updateState ignores any device that has no row
	 * here.
	 */
	private HashMap<DeviceObject, TableItem> tiMap = null;
	
	/**
	 * Replaces the picker with a table of eligible devices, a progress bar and the Apply handler
	 * that starts or stops a run.
	 */
	private void createApplyPanel(final Composite panel, final GridData panelGd, final ArrayList<DevicesLogicTree.TreeNode> nodesList, final HashMap<String, String> parameters, final String action_path)
	{
		tiMap = new HashMap<DeviceObject, TableItem>() ;
		
		panelGd.heightHint = 250;
		panelGd.widthHint = 550;
		
		panel.setLayout(new GridLayout(1, true));
		
		Table table = new Table(panel, SWT.HIDE_SELECTION);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);

		TableColumn tc = new TableColumn(table, SWT.NONE);
		tc.setText("Device IP");
		
		tc = new TableColumn(table, SWT.NONE);
		tc.setText("Device Name");
		
		tc = new TableColumn(table, SWT.NONE);
		tc.setText("Status");
		
		for(DevicesLogicTree.TreeNode treeNode: nodesList)
		{
			DeviceObject device = treeNode.getDeviceObject();
			
			// Only XML switches, and LMMP devices whose UDP data frame check passes for Y, get a
			// row; start_apply_action applies the same type test, so every submitted or rejected
			// device has a row.
			if(device!=null && 
					( device.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_XML || (device.getDeviceType() == DeviceTypeAndStatus.LMMP_DEVICE && device.checkDeviceUdpDataFrame("Y")) )
			)
			{
				TableItem ti = new TableItem(table, SWT.NONE);
				ti.setText(new String[]{device.getDeviceAddress(), device.getDeviceName(), "" }); 

				tiMap.put(device, ti);
			}
		}
		
		for (TableColumn column : table.getColumns()) {
			column.pack();
		}
			
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		progressBar = new ProgressBar(panel, SWT.SMOOTH);
		// One progress step per table row, so a run in which every device reports once ends with a
		// full bar.
		progressBar.setMaximum(tiMap.size());
		progressBar.setLayoutData(new GridData(SWT.FILL, GridData.BEGINNING, true, false));

		btAction.setText("Apply");
		
		btAction.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
			
				// The same button starts a run when idle and requests a stop while running.
				if (!inProgress) {

					setInProgressState(true);
					start_apply_action(panel.getShell(), nodesList, parameters, action_path);
				} else {

					// A stop only clears the flag and disables the button; queued tasks then skip
					// their work, and the last one to finish calls stop_apply_action, which
					// re-enables it.
					inProgress = false;
					btAction.setEnabled(false);
				}
			}
		});

		btAction.pack();
		btAction.getParent().layout();
		btAction.getParent().pack();
		
		panel.pack();
		panel.layout();
		panel.getParent().layout();
		panel.getParent().pack();
	}
	
	/**
	 * The parameter shadows the field, so this changes only buttons, closeAllowed and the bar,
	 * never the run flag. syncExec lets worker threads call it and blocks them until the UI thread
	 * has applied it.
	 */
	private void setInProgressState(final boolean inProgress)
	{
		progressBar.getDisplay().syncExec(new Runnable() {
			@Override
			public void run() {
				
				if(inProgress)
				{
					btAction.setText(ApplicationLogic.getApplicationLogicInstance().bundle.getString("info.txt205"));
					btCancel.setEnabled(false);
					closeAllowed=false;
					progressBar.setSelection(0);
				}
				else
				{
					btAction.setText("Apply");
					btAction.setEnabled(true);
					btCancel.setEnabled(true);
					closeAllowed=true;
				}
			}
		});
	
	}
	
	/**
	 * Writes a status text and colour into the device's row on the UI thread and, when updatePb is
	 * set, advances the bar by one.
	 */
	private void updateState(final DeviceObject device, final Color color, final String state, final boolean updatePb){
		
		if(tiMap!=null && tiMap.containsKey(device))
		{
			progressBar.getDisplay().syncExec(new Runnable() {
				@Override
				public void run() {
					
					TableItem ti = tiMap.get(device);
					
					if(ti!=null && !ti.isDisposed())
					{
						ti.setText(2, state);
						ti.setBackground(color);	
						ti.getParent().getColumn(2).pack();
					}

					if(updatePb)progressBar.setSelection(progressBar.getSelection()+1);
				}
			});
		}
	}
	
	/**
	 * Creates a fresh queue and pool for each run and starts one background thread that walks the
	 * node list, submitting a task per eligible device or marking the rest as errors.
	 */
	private void start_apply_action(final Shell parentShell, final ArrayList<DevicesLogicTree.TreeNode> nodesList, final HashMap<String, String> parameters, final String action_path) {
		
		queue = new LinkedBlockingQueue<Runnable>();
		// Core and maximum size are equal with an unbounded queue, so at most poolSize devices are
		// handled at once and the rest wait in the queue.
		threadPool = new ThreadPoolExecutor(poolSize, poolSize, 0, TimeUnit.SECONDS, queue);
		inProgress = true;
		// One count is held by the submitting thread and one by each submitted task. The run ends
		// when all of them are released.
		pendingTasks.set(1);
		
		procedureThread = new Thread(new Runnable() {
			public void run() {
				
				// After a stop the loop still runs to the end of the list but submits nothing
				// more.
				for(int i=0; i< nodesList.size(); i++)
				{
					if(inProgress)
					{
						DevicesLogicTree.TreeNode deviceNode = nodesList.get(i);
						
						if(deviceNode!=null && deviceNode.isDevice())
						{
							DeviceObject device = deviceNode.getDeviceObject();
							
							// Devices with status 2 are not submitted. Their row is marked as an
							// error so they still advance the progress bar.
							if(device.getDeviceStatus() != DeviceTypeAndStatus.STATUS_UNAVAILABLE 
									&& ( device.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_XML || (device.getDeviceType() == DeviceTypeAndStatus.LMMP_DEVICE && device.checkDeviceUdpDataFrame("Y")) )
							)
							{
								create_apply_task(parentShell, device, parameters, action_path);
							}else
							{
								updateState(device, GuiApplicationMain.cPastelLightRed, "Action error", true);
							}
						}
					}
				}
				
				// Releases the submitting thread's count, so a run with no submitted task still ends.
				if(pendingTasks.decrementAndGet()==0)
				{
					stop_apply_action();
				}
			}
		});
		
		procedureThread.start();
	}

	/**
	 * Wraps one device's action in a task, counts it in pendingTasks and hands it to the pool.
	 */
	private void create_apply_task(final Shell shell, final DeviceObject device, final HashMap<String, String> parameters, final String action_path) {
		
		Runnable task = new Runnable() {
			public void run() {
				
				// A task that starts after a stop does nothing but still releases its count.
				if(inProgress)
				{
					try 
					{
						// Passes false so the bar advances only once per device, on the final
						// status.
						updateState(device, GuiApplicationMain.cPastelLightGray, "In progress...", false);
						
						G6XmlResponse response = new G6Actions(device).fireAction(parameters);
						
						if(response!=null && response.isPositiveResponse())
						{
							// Blocks this pool thread while the script log is polled, about one
							// second per attempt.
							final int test = actionStatus(device, action_path);
							
							if( test == EXECUTED_CORRECTLY )
							{
								updateState(device, GuiApplicationMain.cPastelLightGreen, "Action started correclty", true);
								
							}else
							{
								if( test == EXECUTED_NOT_SUPPORTED )
								{
									updateState(device, GuiApplicationMain.cPastelLightRed, "Action not supported", true);
								}else
								{
									updateState(device, GuiApplicationMain.cPastelLightRed, "Action error", true);
								}
							}
						
						}else
						{
							updateState(device, GuiApplicationMain.cPastelLightRed, "Action error (" + (response != null ? response.getResponseMessage() : "") + ")" , true);
						}
						
					} catch (Exception e) {
						NmpLogManager.getLogManager().debugLog(e);
					} 
					
				}
				// No unfinished task left means this is the last one, so it ends the run. Tasks
				// skipped after a stop and failed devices are still counted.
				if(pendingTasks.decrementAndGet()==0)
				{
					stop_apply_action();
				}
			}
		};
		// The count is raised before execute, so it already covers the task when a pool thread
		// runs it and decrements it.
		pendingTasks.incrementAndGet();
		threadPool.execute(task);
	}
	
	/**
	 * Ends a run: clears the flag, restores the saved thread limit, drops queued tasks, shuts down
	 * the pool and resets the buttons.
	 */
	private void stop_apply_action() {
		
		inProgress = false;
		
		// Zero means no limit was saved, so nothing is written back.
		if(maxPollThread !=0 ) GuiActions.getGuiActionsInstance().setMaxThreadsNonUser(maxPollThread);
		
		if(queue != null)
		{
			queue.clear();
			queue = null;
		}
		
		if(threadPool != null)
		{
			// shutdownNow also interrupts pool threads still polling, which makes their
			// Thread.sleep throw.
			threadPool.shutdownNow();
			threadPool = null;
		}

		// inProgress is false here, so the UI switches back to the idle Apply state and close is
		// allowed again.
		setInProgressState(inProgress);
	}
	
	/**
	 * Result codes of actionStatus, compared in create_apply_task.
	 */
	private int EXECUTED_NO_STATUS = -1;
	private int EXECUTED_CORRECTLY = 0;
	private int EXECUTED_WITH_ERRORS = 1;
	private int EXECUTED_NOT_SUPPORTED = 2;
	
	// Polls the device's script log once per second until the action reports its outcome
	private int actionStatus(DeviceObject device, String action_path) {

		// executed ends the loop once the log shows an end marker or the failure budget runs out;
		// the other flags record which outcome was seen.
		boolean executed = false;
		boolean executionStatus = false;
		boolean notSupportedCommand = false;
		boolean noStatus = false;
		
		// Only a null download or an exception uses up one of these ten attempts; a log without an
		// end marker keeps polling while inProgress is set.
		int dataNullCounter = 10;
			
		DeviceHttpGetSetData deviceGetSet = new DeviceHttpGetSetData(device);

		do {
			try {
				// The wait comes before each download, so the first check is one second after the
				// action was fired.
				Thread.sleep(1 * 1000);
				
				byte[] data = deviceGetSet.downloadScriptLogsTextFile_short_timeout(device.getDeviceAddress(), action_path);
				
				if( data != null)
				{
					String log = new String(data);
							
					// Markers are matched case-insensitively anywhere in the log text decoded with
					// the platform charset.
					if (log.toLowerCase().indexOf("end of action command") != -1 || log.toLowerCase().indexOf("end of action response") != -1 ) {
						
						// A completion phrase takes precedence over does not support; an end
						// marker with neither phrase counts as failed execution.
						if (log.toLowerCase().indexOf("done")!= -1 || log.toLowerCase().indexOf("script file completed correclty")!= -1 ) {
							executionStatus = true;
						}else if( log.toLowerCase().indexOf("does not support") != -1 ) 
						{
							executionStatus = true;
							notSupportedCommand = true;
						}
						else {
							executionStatus = false;
						}
						
						executed = true;
					
					}
					
				}else
				{
					dataNullCounter--;
				}
				
			} catch (Exception e) { 
				NmpLogManager.getLogManager().debugLog(e);
				dataNullCounter--;
			}
			
			// After ten failed attempts with no end marker the outcome is no status, which the
			// mapping below reports as an error.
			if (dataNullCounter == 0) {
				if(!executed)
				{
					executed = true;
					noStatus = true;
				}
			}
			
		} while (inProgress && !executed);

		// Example: log with an end marker and done gives CORRECTLY; with does not support gives
		// NOT_SUPPORTED; ten null downloads leave executionStatus false and give WITH_ERRORS.
		if (executed) {
			
			if (executionStatus && !noStatus && !notSupportedCommand) {
				return EXECUTED_CORRECTLY;
				
			}else
			if (executionStatus && !noStatus && notSupportedCommand) {
				return EXECUTED_NOT_SUPPORTED;
				
			}else
				if (executionStatus && noStatus) 
			{
				return EXECUTED_NO_STATUS;
				
			} else {
				return EXECUTED_WITH_ERRORS;
			}	
		}
		
		// Reached only when a stop cleared inProgress before any outcome was seen.
		return EXECUTED_NO_STATUS;
	}
}
