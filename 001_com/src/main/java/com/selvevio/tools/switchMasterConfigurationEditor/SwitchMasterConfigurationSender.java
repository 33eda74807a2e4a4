/*
 * Copies selected settings from a master device onto other devices of the same type, then sends
 * them to those devices. In the windowed flow one shell shows two panels in turn. First the user
 * picks devices from a copy of the device tree. Then a status table lists the matching and
 * non-matching devices, while a background thread pushes the changes and reports each device's
 * result back to the table through the display thread. The change map runs panel name, then frame
 * id, then key, ending in a Boolean that marks the key as changed. A separate constructor with the
 * no-argument applyConfigurationChanges does the same for one device without a window and returns
 * a text result.
 */
package com.selvevio.tools.switchMasterConfigurationEditor;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.client_server.beans.ServerDevice;
import com.selvevio.client_server.client.ClientCommands;
import com.selvevio.device.msSwitches.Switch;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceList.DevicesLogicTree.TreeNode;
import com.selvevio.deviceOperationLogic.DeviceSelvevioUdpGetSetData;
import com.selvevio.gui.DevicesGuiTree;
import com.selvevio.gui.GuiApplicationMain;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class SwitchMasterConfigurationSender
{
	/**
	 * Application-wide singleton. Its resource bundle supplies every user-visible label, and its
	 * nmpClientMode flag chooses between local and remote reachability checks.
	 */
	private ApplicationLogic al = null;
	/**
	 * When not null, only changes under this panel name are applied. When null, every panel in
	 * masterConfigurationChanges is used.
	 */
	private String 									specifiedPanelName = null;
	/**
	 * Source of the values copied to target devices, and the reference for the same-type check
	 * that every target must pass.
	 */
	private DeviceObject					masterConfigurationDevice = null;
	/**
	 * Only keys mapped to true are copied. A frame id of "_M_IP_" copies its keys into frame M,
	 * and a key of "_ALL_" copies the whole frame.
	 */
	private HashMap<String, HashMap<String, HashMap<String, Boolean>>> masterConfigurationChanges = null;
	
	/**
	 * Handed to the setter to fill frame 6 before it is sent in the windowed flow. It stays null
	 * when the first constructor is used.
	 */
	private HashMap<Integer, String[]>userPass = null;
	
	/**
	 * Opens the modal window at once, so this constructor returns only after the window has been
	 * disposed.
	 */
	public SwitchMasterConfigurationSender(Shell parentShell, String specifiedPanelName, DeviceObject masterConfigurationDevice, HashMap<String, HashMap<String, HashMap<String, Boolean>>> masterConfigurationChangesMap)
	{
		this.al = ApplicationLogic.getApplicationLogicInstance();
		this.specifiedPanelName = specifiedPanelName;
		this.masterConfigurationDevice = masterConfigurationDevice;
		this.masterConfigurationChanges = masterConfigurationChangesMap;
		
		this.createWindow(parentShell);
	}
	
	/**
	 * Same as the other windowed constructor, but also keeps userPass for filling frame 6.
	 */
	public SwitchMasterConfigurationSender(Shell parentShell, String specifiedPanelName, DeviceObject masterConfigurationDevice, HashMap<String, HashMap<String, HashMap<String, Boolean>>> masterConfigurationChangesMap, HashMap<Integer, String[]>userPass)
	{
		this.al = ApplicationLogic.getApplicationLogicInstance();
		this.specifiedPanelName = specifiedPanelName;
		this.masterConfigurationDevice = masterConfigurationDevice;
		this.masterConfigurationChanges = masterConfigurationChangesMap;
		this.userPass = userPass; 
		
		this.createWindow(parentShell);
	}
	
	private Shell 				toolShell = null;
	/**
	 * Records which panel is showing: true for the device picker, false for the status table.
	 */
	boolean 								treeSelection = true;
	/**
	 * Creates the modal tool shell and shows the device picker. It then runs its own event loop
	 * until the shell is disposed, which blocks the caller for the whole life of the window.
	 */
	private void createWindow(Shell parentShell)
	{
		this.toolShell = new Shell(parentShell, SWT.APPLICATION_MODAL | SWT.TITLE | SWT.CLOSE | SWT.TOOL);
		this.toolShell.setText(this.al.bundle.getString("info.txt1143"));
		
		this.createTreeSelectionPanel();
		
		this.toolShell.open();
		while (!this.toolShell.isDisposed())
		{
			if (!this.toolShell.getDisplay().readAndDispatch())
			{
				this.toolShell.getDisplay().sleep();
			}
		}
	}	
	
	/**
	 * Builds the picker panel on the shared shell after disposing whatever panel was there. The
	 * Back button also uses it to return from the status table.
	 */
	private void createTreeSelectionPanel()
	{
		for(Control control :  this.toolShell.getChildren())
		{
			if (control!=null && !control.isDisposed()) 
			{
				control.dispose();
			}
		}
		
		// The old layout is dropped before the two-column grid is set, because the same shell
		// hosts both panels with different grids.
		this.toolShell.setLayout(null);
		this.treeSelection=true;
		this.toolShell.setLayout(new GridLayout(2,true));

		Label l = new Label(this.toolShell,SWT.NONE);
		l.setText(this.al.bundle.getString("info.txt1136"));
		l.setLayoutData(new GridData(SWT.FILL, GridData.CENTER,true,false,2,1));

		l = new Label(this.toolShell,SWT.SEPARATOR|SWT.HORIZONTAL);
		l.setLayoutData(new GridData(SWT.FILL, GridData.CENTER,true,false,2,1));
	
		GridData gd = new GridData();
		gd.horizontalSpan=2;
		gd.widthHint=250;
		gd.heightHint=300;
		gd.grabExcessHorizontalSpace=true;
		gd.horizontalAlignment=SWT.FILL;
		
		// The copy is multi-select, and each item carries its TreeNode under the "node" data key,
		// which the Next handler reads.
		final Tree treeCopy = DevicesGuiTree.getDevicesTreeInstance().createTreeCopy(this.toolShell, SWT.MULTI);
		treeCopy.setLayoutData(gd);

		l = new Label(this.toolShell,SWT.SEPARATOR|SWT.HORIZONTAL);
		l.setLayoutData(new GridData(SWT.FILL, GridData.CENTER,true,false,2,1));
	
		final Button btNextAction = new Button(this.toolShell,SWT.PUSH);
		btNextAction.setText(this.al.bundle.getString("button.next"));
		btNextAction.setLayoutData(new GridData(SWT.FILL, GridData.CENTER,true,false));
		btNextAction.addSelectionListener(new SelectionAdapter()
		{
			// Splits the selection into two maps keyed by tree node name: devices of the master's
			// type and devices of other types. For example, selecting a group holding two matching
			// switches and one other device gives two entries in selectedNodes and one in
			// selectedNodes_noMatch. If two nodes share a name, only the last one seen is kept.
			public void widgetSelected(SelectionEvent e)
			{
				TreeItem[] treeSelection = treeCopy.getSelection();
				
				final HashMap<String, TreeNode> selectedNodes = new HashMap<String, TreeNode>();
				final HashMap<String, TreeNode> selectedNodes_noMatch = new HashMap<String, TreeNode>();
				for(TreeItem tiSel : treeSelection)
				{
					TreeNode treeNode = null;
					if (tiSel!=null && !tiSel.isDisposed() && tiSel.getData("node")!=null)
					{
						treeNode = (TreeNode) tiSel.getData("node");
					}
					
					if (treeNode !=null)
					{
						// Folders and nodes without a device object count as groups and are
						// replaced by all their child device nodes.
						if (!treeNode.isDevice() || treeNode.getDeviceObject() ==null)
						{
							ArrayList<TreeNode> childDeviceNodesList  = new ArrayList<TreeNode>();
							treeNode.getChildDeviceNodesList(childDeviceNodesList);
							for (TreeNode node : childDeviceNodesList)
							{
								if (node.getDeviceObject() != null)
								{
									boolean deviceTypeTest = SwitchMasterConfigurationEditor.isTheSameDeviceType(node.getDeviceObject(), masterConfigurationDevice);
									if (deviceTypeTest)
										selectedNodes.put(node.getTreeNodeName(), node);
									else
										selectedNodes_noMatch.put(node.getTreeNodeName(), node);

								}
							}
						}
						else
						{
							boolean deviceTypeTest = SwitchMasterConfigurationEditor.isTheSameDeviceType(treeNode.getDeviceObject(), masterConfigurationDevice);
							if (deviceTypeTest)
								selectedNodes.put(treeNode.getTreeNodeName(), treeNode);
							else
								selectedNodes_noMatch.put(treeNode.getTreeNodeName(), treeNode);
						}
					}
				} // for TreeItem[] treeSelection
				
				// Without at least one matching device the status panel is not opened, and the
				// user stays on the picker.
				if (selectedNodes.size() == 0)
				{
					MessageBox mb = new MessageBox(toolShell, SWT.ICON_WARNING);
					mb.setText(al.bundle.getString("info.txt1061"));
					mb.setMessage(
							al.bundle.getString("masterConfiguration.noDeviceMatch") + "\n" +
							al.bundle.getString("info.txt1136")
					);
					mb.open();
				}
				else
				{
					createSenderStatusTablePanel(selectedNodes, selectedNodes_noMatch);
				}
			}
		});
		
		final Button btCancel = new Button(this.toolShell,SWT.PUSH);
		btCancel.setText(this.al.bundle.getString("global.buttonCancel"));
		btCancel.setLayoutData(new GridData(SWT.FILL, GridData.CENTER,true,false));
		btCancel.addSelectionListener(new SelectionAdapter() 
		{
			public void widgetSelected(SelectionEvent e)
			{
				toolShell.close();
			}
		});
		
		this.toolShell.pack();	
		this.toolShell.layout();
	}	
	
	/**
	 * Widgets of the status panel. The worker thread touches them only through syncExec on the
	 * display thread.
	 */
	private Table statusTable = null;
	private ProgressBar progressBar = null;
	
	private Composite  actionComposite = null;
	private Button btBack = null;
	private Button btNextAction = null;
	private Button btCancel=null;
	
	/**
	 * Replaces the picker with the status table, progress bar and Back, Apply and Close buttons,
	 * then fills the table. selectedNodes is final so that the Apply handler can pass it to the
	 * worker.
	 */
	private void createSenderStatusTablePanel(final HashMap<String, TreeNode> selectedNodes, final HashMap<String, TreeNode> selectedNodes_noMatch)
	{
		for(Control control :  this.toolShell.getChildren())
		{
			if (control!=null && !control.isDisposed())
			{
				control.dispose();
			}
		}
		
		this.toolShell.setLayout(null);
		this.treeSelection=false;
		this.toolShell.setLayout(new GridLayout());

		GridData gd = new GridData();
		gd.heightHint = 300;
		gd.widthHint=500;
		
		this.statusTable = new Table(this.toolShell, SWT.SINGLE | SWT.BORDER | SWT.FULL_SELECTION);
		this.statusTable.setLinesVisible(true);
		this.statusTable.setHeaderVisible(true);
		this.statusTable.setLayoutData(gd);
		TableColumn tc1 = new TableColumn(this.statusTable,SWT.LEFT);
		tc1.setText(this.al.bundle.getString("stock.txt5"));
		
		// Column sort listener. Each column gets its own instance through getListener, so colIndex
		// and updown are kept per column. updown is +1 or -1 and multiplies every comparator
		// result to flip the order.
		final class SortListenerFactory implements Listener
		{
			private Collator col =  Collator.getInstance(Locale.getDefault());
			
			private SortListenerFactory() {}
			public Listener getListener() { return new SortListenerFactory(); }
			
			private int colIndex = 0;
			private int updown = -1;
			
			private Comparator<TableItem> strComparator = new Comparator<TableItem>()
			{
				public int compare(TableItem t1, TableItem t2)
				{
					String v1 = t1.getText(colIndex);
					String v2 = t2.getText(colIndex);
					return col.compare(v1, v2) * updown;
				}
			};
			
			private Comparator<TableItem> cIp = new Comparator<TableItem>()
			{
				public int compare(TableItem t1, TableItem t2)
				{
					if (!al.isValidIPv4(t1.getText(colIndex)) || !al.isValidIPv4(t2.getText(colIndex)))
							return -1 * updown;
					
					try
					{
						String[] ipBytesA = t1.getText(colIndex).split("\\.");
						String[] ipBytesB = t2.getText(colIndex).split("\\.");
						long a = 0;
						long b = 0;
						for(int i = 3; i >= 0; i--)
						{
							a += (Integer.parseInt(ipBytesA[i]) % 256) * Math.pow(256,3-i);
							b += (Integer.parseInt(ipBytesB[i]) % 256) * Math.pow(256,3-i);
						}
						
						if (a > b) {return 1 * updown;}
						else if (a < b) {return -1 * updown;}
						else {return 0 * updown;}
					}
					catch(NumberFormatException ex)
					{
						return -1 * updown;
					}
				}
			};
		
			/**
			 * Works out the sort state, picks a comparator from the column header, and rebuilds
			 * every row in sorted order.
			 */
			public void handleEvent(Event e)
			{
				TableColumn currentColumn = (TableColumn) e.widget;
				Table table = currentColumn.getParent();
				
				if (e.detail == 0) // mouse event --> sort events
				{
					int sortDirection = table.getSortDirection();					
					int newSortDirection = (sortDirection == SWT.UP) ? SWT.DOWN : SWT.UP;
					
					// Clicking the current sort column flips both the arrow and updown. Clicking
					// another column keeps the table's direction and only moves the sort column
					// there, leaving that column's updown unchanged.
					if(currentColumn == table.getSortColumn())
					{
						this.updown = (this.updown == 1) ? -1 : 1;
						table.setSortDirection(newSortDirection);
					}
					else
					{
						table.setSortDirection(sortDirection);
					}
					table.setSortColumn(currentColumn);
				}

				this.colIndex = searchColumnIndex(currentColumn);
				
				table.setRedraw(false);
				TableItem[] items = table.getItems();				
				
				// The column whose header equals the first column's title is sorted as IP
				// addresses; every other column uses the collator.
				if (table.getColumn(this.colIndex).getText().equals(al.bundle.getString("stock.txt5"))) // IP addresses
				{
					Arrays.sort(items, cIp);
				}
				else
				{
					Arrays.sort(items, strComparator);
				}
				
				// SWT rows cannot be moved, so each sorted item is recreated at index i with its
				// texts, first-column image and status-cell background, and the old item is
				// disposed.
				table.setItemCount(items.length);
				for(int i = 0; i < items.length; i++)
				{
					TableItem item = new TableItem(table, SWT.NONE, i);
					item.setImage(0,items[i].getImage(0));					
					item.setBackground(2,items[i].getBackground(2));
					item.setText(getData(items[i]));
					// tableItemList is pointed at the new item so that later status updates from
					// the worker reach the visible row, not a disposed one.
					if (tableItemList != null)
					{
						for (Map.Entry<DeviceObject, TableItem> entry : tableItemList.entrySet())
						{
							if (entry.getValue() == items[i])
								entry.setValue(item);
						}
					}
					items[i].dispose();
				}				
				table.setRedraw(true);
			}
			
			private String[] getData(TableItem t)
			{
				Table table = t.getParent();
				int colCount = table.getColumnCount();
				String[] s = new String[colCount];
				for(int i = 0; i < colCount; i++)
				{
					s[i] = t.getText(i);
				}
				return s;
			}	
			
			/**
			 * Returns the index of the column within its table, or 0 if it is not found.
			 */
			private int searchColumnIndex(TableColumn currentColumn)
			{
				Table table = currentColumn.getParent();
				int in = 0;
				for(int i = 0; i < table.getColumnCount(); i++)
				{
					if(table.getColumn(i) == currentColumn)
						in = i;
				}
				return in;
			}	
		}
		
		tc1.addListener(SWT.Selection, new SortListenerFactory().getListener());
		tc1.pack();

		TableColumn tc2 = new TableColumn(this.statusTable, SWT.LEFT);
		tc2.setText(this.al.bundle.getString("stock.txt6"));
		tc2.addListener(SWT.Selection, new SortListenerFactory().getListener());
		tc2.pack();
		
		TableColumn tc3 = new TableColumn(this.statusTable, SWT.CENTER);
		tc3.setText("          " + this.al.bundle.getString("global.status") + "          ");
		tc3.addListener(SWT.Selection, new SortListenerFactory().getListener());
		tc3.pack();
		
		// The maximum is set at the start of each run in applyConfigurationChanges.
		this.progressBar = new ProgressBar(this.toolShell, SWT.SMOOTH | SWT.BORDER);
		this.progressBar.setMinimum(0);
		this.progressBar.setLayoutData(new GridData(SWT.FILL, GridData.CENTER,true,false));
		
		Label l = new Label(toolShell,SWT.SEPARATOR|SWT.HORIZONTAL);
		l.setLayoutData(new GridData(SWT.FILL, GridData.CENTER,true,false));
		
		this.actionComposite = new Composite(toolShell,SWT.NONE);
		this.actionComposite.setLayoutData(new GridData(SWT.FILL, GridData.CENTER,true,false));
		this.actionComposite.setLayout(new GridLayout(3,true));
		
		this.btBack = new Button(actionComposite,SWT.PUSH);
		this.btBack.setText(this.al.bundle.getString("info.txt1144"));
		this.btBack.setLayoutData(new GridData(SWT.FILL, GridData.CENTER,true,false));
		// Stops any running apply thread before going back, because the picker disposes the status
		// widgets the thread updates.
		this.btBack.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				try {if (applyThread!=null) applyThread.stop();} catch (Exception ex){}
				createTreeSelectionPanel();
			}
		});
		
		this.btNextAction = new Button(actionComposite,SWT.PUSH);
		this.btNextAction.setText(this.al.bundle.getString("info.txt1147"));
		this.btNextAction.setLayoutData(new GridData(SWT.FILL, GridData.CENTER,true,false));
		// Starts the run for the matching devices only. The non-matching devices are shown but
		// never applied.
		this.btNextAction.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				applyConfigurationChanges(selectedNodes);
			}
		});
		
		this.btCancel=new Button(actionComposite,SWT.PUSH);
		this.btCancel.setText(this.al.bundle.getString("global.buttonClose"));
		this.btCancel.setLayoutData(new GridData(SWT.FILL, GridData.CENTER,true,false));
		// The button text serves as state. While a run is active it shows the label set in
		// applyConfigurationChanges, so a click stops the thread and restores the close label.
		// Otherwise a click closes the window.
		this.btCancel.addSelectionListener(new SelectionAdapter() 
		{
			public void widgetSelected(SelectionEvent e)
			{
				if (btCancel.getText().equals(al.bundle.getString("global.buttonClose")))
				{
					toolShell.close();
				}
				else
				{
					try {if (applyThread!=null) applyThread.stop();} catch (Exception ex){}
					btCancel.setText(al.bundle.getString("global.buttonClose"));
				}
			}
		});
		
		// Closing the window also stops a run that is still in progress.
		this.toolShell.addDisposeListener(new DisposeListener()
		{
			public void widgetDisposed(DisposeEvent e)
			{
				try {if (applyThread!=null) applyThread.stop();} catch (Exception ex){}
			}
		});
		
		this.toolShell.layout();
		this.toolShell.pack();
		this.fillStatusTable(selectedNodes, selectedNodes_noMatch);
	}
	
	/**
	 * Maps each matching device to its status row. The sorter updates the entries when rows are
	 * recreated, and the worker reads them.
	 */
	private HashMap<DeviceObject,TableItem> tableItemList = null;
	/**
	 * Per-device result code (0 success, 1 failure) and message from the latest run.
	 */
	private HashMap<DeviceObject,Integer> statusItemList = null;
	private HashMap<DeviceObject,String> messageItemList = null;
	/**
	 * Adds one row per matching device, showing address, name and an empty status cell. Every
	 * other device gets a gray row marked as not matching. Only matching rows go into
	 * tableItemList, so only those rows receive status updates.
	 */
	private void fillStatusTable(HashMap<String,TreeNode> selectedNodes, HashMap<String,TreeNode> selectedNodes_noMatch)
	{
    this.tableItemList = new HashMap<DeviceObject, TableItem>();

    if (selectedNodes !=null)
    {
    	for(Object key : selectedNodes.keySet().toArray())
    	{
    		DeviceObject device = selectedNodes.get(key).getDeviceObject();
    		// selectedNodes should already hold only matching devices, but each one is checked
    		// again before its row is made.
    		boolean deviceTypeTest = SwitchMasterConfigurationEditor.isTheSameDeviceType(device, masterConfigurationDevice);
      	if (device!=null && deviceTypeTest)
      	{
      		TableItem ti = new TableItem(this.statusTable, SWT.NONE);
      		String[] tiTexts = new String[]{device.getDeviceAddress(), device.getDeviceName(),""};
      		ti.setText(tiTexts);
        	this.tableItemList .put(device, ti);
      	}
    	}
    } 
    
    if (selectedNodes_noMatch !=null){
    	for(Object key : selectedNodes_noMatch.keySet().toArray())
    	{
    		DeviceObject device = selectedNodes_noMatch.get(key).getDeviceObject();
      	if (device!=null)
      	{
      		TableItem ti = new TableItem(this.statusTable, SWT.NONE);
      		String[] tiTexts = new String[]{device.getDeviceAddress(), device.getDeviceName(), "No match with master device"};
      		ti.setText(tiTexts);
      		ti.setForeground(ti.getDisplay().getSystemColor(SWT.COLOR_GRAY));
      	}
    	}
    }
   
    // Apply stays disabled when nothing in the table can be applied.
    this.btNextAction.setEnabled(this.tableItemList .size()> 0);
 
    for (TableColumn tc : this.statusTable.getColumns())
    {
	    tc.pack();
    }
	} 

  /**
   * Worker that sends the changes. applyConfigurationChanges sets it, and Back, Cancel and window
   * disposal stop it.
   */
  private Thread applyThread = null;
  /**
   * Prepares fresh result maps and the progress bar, then starts a thread that handles the devices
   * one after another. Each device is checked for type and reachability, receives the changed
   * values from the master, and has its frames sent in a fixed order. Its result is shown in the
   * table and the progress bar moves one step. When all devices are done, the buttons are reset on
   * the display thread.
   */
  private void applyConfigurationChanges(final HashMap<String,TreeNode> selectedNodes)
  {
  	this.statusItemList = new HashMap<DeviceObject, Integer>();
		this.messageItemList = new HashMap<DeviceObject, String>();
		
		if (selectedNodes !=null)
		{
			if (this.progressBar!=null && !this.progressBar.isDisposed())
			{
				this.progressBar.setMaximum(selectedNodes.size());
				this.btNextAction.setEnabled(false);
				// The cancel button now shows the run label, which its handler uses to tell that a
				// run is in progress.
				this.btCancel.setText(this.al.bundle.getString("info.txt205"));
			}

			this.applyThread = new Thread(new Runnable()
			{
				public void run()
				{
					Object[] keySet = selectedNodes.keySet().toArray();
					for (int i=0;i<keySet.length;i++)
					{
						// One-element arrays let the anonymous display-thread runnables read
						// values set during this pass of the loop.
						final boolean[] stopLoop = new boolean[1];
						// Checked before every device, so the loop ends early once the window is
						// closed.
						if (toolShell ==null || toolShell.isDisposed())
							stopLoop[0]=true;
						
						if (stopLoop[0]) 
							break;
						final int j = i;
						// Defaults mean success: status 0 with message "ok", unless a copy, a send
						// or the reachability check fails.
						final String message[] = new String[]{"ok"};
						final int status[] = new int[1];
						final DeviceObject[] device = new DeviceObject[]{selectedNodes.get(keySet[i]).getDeviceObject()};
						if (device[0] != null)
						{
							boolean deviceTypeTest = SwitchMasterConfigurationEditor.isTheSameDeviceType(device[0], masterConfigurationDevice);
							
							boolean deviceAccesible = false;
							// In client mode reachability is asked of the remote server device.
							// Any exception, or a missing server, leaves the device unreachable.
							if (al.nmpClientMode)
							{
								try
								{
									ServerDevice remoteDevice = ClientCommands.getClientCommands().getRemoteDevice();
									if (remoteDevice !=null)
										deviceAccesible = remoteDevice.isRemoteDeviceAccessible(device[0].getDeviceAddress());
								}
								catch (Exception e){}
							}
							else
							{
								deviceAccesible = device[0].isAccesible(5);
							}			        	
							
							if (deviceTypeTest && deviceAccesible)
			        		{
			        			ArrayList<String> sendFrames = new ArrayList<String>();
			        			DeviceSelvevioUdpGetSetData setter = new DeviceSelvevioUdpGetSetData(device[0]);
			        			// Copies every changed key from the master into this device and
			        			// locks each frame it touches. A failing copy marks the device as
			        			// "error", but the loop carries on with the remaining keys.
			        			for(Iterator<String> panelsIterator = masterConfigurationChanges.keySet().iterator(); panelsIterator.hasNext();)
			        			{
			        				String panelName = panelsIterator.next();
			        				if (specifiedPanelName!=null && !specifiedPanelName.equals(panelName)) continue;
			        				
			        				HashMap<String, HashMap<String, Boolean>> panelChanges = masterConfigurationChanges.get(panelName);
			        				for(Iterator<String>framesIterator = panelChanges.keySet().iterator(); framesIterator.hasNext();)
			        				{
			        					String fid = framesIterator.next();
			        					HashMap<String, Boolean> frameChanges = panelChanges.get(fid);
			        					
			        					for(Iterator<String>frameChangesIterator = frameChanges.keySet().iterator(); frameChangesIterator.hasNext();)
			        					{
			        						String kid = frameChangesIterator.next();
			        						boolean change = frameChanges.get(kid).booleanValue();
			        						if (change)
			        						{
												// Keys under the pseudo frame _M_IP_ are copied into
												// frame M.
												if (fid.equals("_M_IP_"))
												{
													try
													{
														device[0].setDeviceUdpData("M", kid, masterConfigurationDevice.getUdpData("M", kid));
														device[0].lockFrame("M");
													}
													catch (Exception e)
													{
														message[0] = "error";
														status[0] = 1;
													}
												}
												else if (kid.equals("_ALL_"))
												{
													try
													{
														// The _ALL_ key replaces the whole frame with the
														// master's copy.
														device[0].setDeviceUdpDataFrame(fid, masterConfigurationDevice.getDeviceUdpDataFrame(fid), true);
														device[0].lockFrame(fid);
													}
													catch (Exception e)
													{
														message[0] = "error";
														status[0] = 1;
													}
												}
												else
												{
													try
													{
														device[0].setDeviceUdpData(fid, kid, masterConfigurationDevice.getUdpData(fid, kid));
														device[0].lockFrame(fid);
													}
													catch (Exception e)
													{
														message[0] = "error";
														status[0] = 1;
													}
												}
											}
			        					}
			        					
			        					// Every frame id of the panel is queued for sending,
			        					// whether or not any of its keys changed.
			        					if (!sendFrames.contains(fid))
			        						sendFrames.add(fid);
			        				}
			        			}
			        			
			        			// -1 means no failure so far. Each send below runs only while the
			        			// value is still -1, so the first failed send keeps its code and
			        			// every later send is skipped.
			        			int sessionStatus = -1;
			        			if (sendFrames.contains("L") && device[0].checkDeviceUdpDataFrame("L"))
			        			{
					        		// Frame L is sent before any other frame.
					        		sessionStatus = (sessionStatus == - 1) ? setter.sendDeviceFrameSettings("L", device[0].getDeviceUdpDataSendFrame("L")) : sessionStatus;
			        			}
			        			
								// Then every other queued frame the device holds is sent, except
								// M, W, L and B, which are sent separately. Frame 6 is filled with
								// userPass before sending.
								for(String frame : sendFrames)
								{
				    	        	if (device[0].checkDeviceUdpDataFrame(frame))
				        			{
				        				if (!frame.equals("M") && !frame.equals("W") && !frame.equals("L") && !frame.equals("B"))
				        				{
				        					if (frame.equals("6")) 
				        					{
				        						byte[] sendFrame = device[0].getDeviceUdpDataSendFrame("6");
				        						sendFrame = setter.fillSNMPv3_6_frame_withAuthPrivInfo(sendFrame, userPass);			        						
				        						sessionStatus = (sessionStatus == - 1) ? setter.sendDeviceFrameSettings("6", sendFrame) : sessionStatus;
				        					} 
				        					else
				        					{
				        						sessionStatus = (sessionStatus == - 1) ? setter.sendDeviceFrameSettings(frame, device[0].getDeviceUdpDataSendFrame(frame)) : sessionStatus;
				        					}
				        				}
				        			}
								}
			        			
			        			if (sendFrames.contains("W") && device[0].checkDeviceUdpDataFrame("W"))
			    	        	{
					    	        // W goes out as four parts, W0 to W3, each sent under the id
					    	        // W.
					    	        for(int x=0;x<4;x++)
					    	        {
				        				sessionStatus = (sessionStatus == - 1) ? setter.sendDeviceFrameSettings("W", device[0].getDeviceUdpDataSendFrame("W" + x)) : sessionStatus;
					    	        }
			    	        	}
			    	        	
			        			if (sendFrames.contains("B") && device[0].checkDeviceUdpDataFrame("B"))
			        			{
					        		sessionStatus = (sessionStatus == - 1) ? setter.sendDeviceFrameSettings("B", device[0].getDeviceUdpDataSendFrame("B")) : sessionStatus;
					        		// After B the thread waits 60 seconds before sending anything
					        		// more.
					        		try{Thread.sleep(60000);}catch(Exception ex){}
			        			}			        					
			        			// M goes last. The IP settings are sent afterwards whenever _M_IP_
			        			// was queued, without checking sessionStatus.
			        			sessionStatus = (sessionStatus == - 1) ? setter.sendDeviceFrameSettings("M", device[0].getDeviceUdpDataSendFrame("M")) : sessionStatus;
								if (sendFrames.contains("_M_IP_")) setter.sendIpSettings(device[0]);
				        			
			        			// A failed send replaces any earlier message with the text for its
			        			// session code.
			        			if (sessionStatus != -1)
			        			{
			        				message[0] = Switch.resolveSecuredSessionResponseCode(sessionStatus);
			        				status[0] = 1;
			        			}
			        			// Frames locked during copying are released whether or not the
			        			// sends succeeded.
			        			device[0].unlockAllFrames();
			        		}
			        		else
			        		{
								// Unreachable devices, or devices of another type, are marked
								// failed without any send.
								message[0] = al.bundle.getString("info.txt859");
								status[0] = 1;
							}
			        		
			        		// Only same-type devices get a result recorded and shown.
			        		if (deviceTypeTest)
							{
								statusItemList.put(device[0], status[0]);
								messageItemList.put(device[0], message[0]);
								
								if (statusTable!=null && !statusTable.isDisposed())
								{
									statusTable.getDisplay().syncExec( new Runnable () 
									{
										public void run ()
										{
											if (!statusTable.isDisposed())
											{
												// The row is looked up through tableItemList, which
												// follows re-sorts. The index check only confirms
												// the table still has at least j+1 rows.
												if (statusTable.getItemCount()>j )
												{
													TableItem ti = tableItemList.get(device[0]) ;
													if (ti!=null && !ti.isDisposed())
													{
														ti.setText(2, message[0]);
														// Status 0 colours the cell green, 1 red and 2
														// orange. This thread only ever sets 0 or 1.
														if (status[0] == 0)
														{
															ti.setBackground(2, GuiApplicationMain.cPastelLightGreen);
														}
														else if (status[0] == 1)
														{
															ti.setBackground(2, GuiApplicationMain.cPastelLightRed);
														}
														else if (status[0] == 2)
														{
															ti.setBackground(2, GuiApplicationMain.cPastelLightOrange);
														}
														if (!statusTable.isDisposed())
														{
															statusTable.showItem(ti);
														}
														for (TableColumn tc : statusTable.getColumns())
														{
															if (tc!=null && !tc.isDisposed())
																tc.pack();
														}
														
													}
												}
											}
										}
									});
								}
							}
						}

						// The progress bar advances once per key, including keys whose node has no
						// device object.
						if (progressBar!=null && !progressBar.isDisposed())
						{
							progressBar.getDisplay().syncExec( new Runnable ()
							{
								public void run ()
								{
									if (!progressBar.isDisposed())
									{
										progressBar.setSelection(progressBar.getSelection()+1);
									}
								}
							});
						}
					}// for keySet
					
					// Re-enables Apply and restores the close label, so the next click on that
					// button closes the window.
					if (toolShell!=null && !toolShell.isDisposed())
					{
						toolShell.getDisplay().syncExec( new Runnable ()
						{
							public void run ()
							{
								if (!btNextAction.isDisposed() && !btCancel.isDisposed())
								{
									btNextAction.setEnabled(true);
									btCancel.setText(al.bundle.getString("global.buttonClose"));
								}
							}
						});
					}
				}
			});
			
			this.applyThread.start();
		}
	}
	
	/**
	 * Target device of the windowless flow; null in the windowed flow.
	 */
	private DeviceObject requestorDeviceObject = null;
	/**
	 * Windowless constructor. No shell is created, and specifiedPanelName and userPass stay null,
	 * so every panel is applied.
	 */
	public SwitchMasterConfigurationSender(DeviceObject requestorDeviceObject, DeviceObject masterConfigurationDeviceObject, HashMap<String, HashMap<String, HashMap<String, Boolean>>> masterConfigurationChangesMap)
	{
		this.al = ApplicationLogic.getApplicationLogicInstance();
		this.requestorDeviceObject = requestorDeviceObject;
		this.masterConfigurationDevice = masterConfigurationDeviceObject;
		this.masterConfigurationChanges = masterConfigurationChangesMap;
	}
	/**
	 * Applies the changes to requestorDeviceObject on the calling thread and returns a message.
	 * The message is the success text, "error" if a copy failed, the session text for a failed
	 * send, or an error text when the device is missing, of another type or unreachable. Unlike
	 * the windowed flow, a frame is sent only if both target and master hold it. Frame M is sent
	 * early with pauses, and G is sent at the end when no earlier send failed.
	 */
	public String applyConfigurationChanges()
	{
		final String message[] = new String[]{"Device reconfigured correctly..."};
		final int status[] = new int[1];
		
		if (this.requestorDeviceObject != null)
		{
			boolean deviceTypeTest = SwitchMasterConfigurationEditor.isTheSameDeviceType(this.requestorDeviceObject, this.masterConfigurationDevice);
			boolean deviceAccesible = this.requestorDeviceObject.isAccesible(5);
			if (deviceTypeTest && deviceAccesible)
			{
    			ArrayList<String> sendFrames = new ArrayList<String>();
    			DeviceSelvevioUdpGetSetData setter = new DeviceSelvevioUdpGetSetData(this.requestorDeviceObject);
    			for(Iterator<String> panelsIterator = this.masterConfigurationChanges.keySet().iterator(); panelsIterator.hasNext();)
    			{
    				String panelName = panelsIterator.next();
    				if (this.specifiedPanelName!=null && !this.specifiedPanelName.equals(panelName)) continue;
    				
    				HashMap<String, HashMap<String, Boolean>> panelChanges = this.masterConfigurationChanges.get(panelName);
    				for(Iterator<String>framesIterator = panelChanges.keySet().iterator(); framesIterator.hasNext();)
    				{
    					String fid = framesIterator.next();
    					HashMap<String, Boolean> frameChanges = panelChanges.get(fid);
    					
    					for(Iterator<String>frameChangesIterator = frameChanges.keySet().iterator(); frameChangesIterator.hasNext();)
    					{
    						String kid = frameChangesIterator.next();
    						boolean change = frameChanges.get(kid).booleanValue();
    						if (change)
    						{
								if (fid.equals("_M_IP_"))
								{
									try
									{
										this.requestorDeviceObject.setDeviceUdpData("M", kid, this.masterConfigurationDevice.getUdpData("M", kid));
										this.requestorDeviceObject.lockFrame("M");
									}
									catch (Exception e)
									{
										message[0] = "error";
										status[0] = 1;
									}
								}
								else if (kid.equals("_ALL_"))
								{
									try
									{
										this.requestorDeviceObject.setDeviceUdpDataFrame(fid, this.masterConfigurationDevice.getDeviceUdpDataFrame(fid), true);
										this.requestorDeviceObject.lockFrame(fid);
									}
									catch (Exception e)
									{
										message[0] = "error";
										status[0] = 1;
									}
								}
								else
								{
									try
									{
										this.requestorDeviceObject.setDeviceUdpData(fid, kid, this.masterConfigurationDevice.getUdpData(fid, kid));
										this.requestorDeviceObject.lockFrame(fid);
									}
									catch (Exception e)
									{
										message[0] = "error";
										status[0] = 1;
									}
								}
							}
    					
    						// Here a frame id is queued once for each of its keys, changed or not,
    						// so a frame with no keys is never queued.
    						if (!sendFrames.contains(fid))
    							sendFrames.add(fid);
    					}
    				}
    			}

    			System.out.println("Sending configuration frames... Please wait!");
    			int sessionStatus = -1;
    			// As in the windowed flow, L is sent first.
    			if (sendFrames.contains("L") && this.requestorDeviceObject.checkDeviceUdpDataFrame("L") && this.masterConfigurationDevice.checkDeviceUdpDataFrame("L"))
    			{
	        		sessionStatus = (sessionStatus == - 1) ? setter.sendDeviceFrameSettings("L", this.requestorDeviceObject.getDeviceUdpDataSendFrame("L")) : sessionStatus;
	        		System.out.println("L frame sent...");
    			}
    			
    			// M is sent early here, with a 200 ms pause before it and 500 ms after.
    			if (sendFrames.contains("M"))
    			{
    				try{Thread.sleep(200);}catch(Exception ex){}
		        	
    				if (this.requestorDeviceObject.checkDeviceUdpDataFrame("M") && this.masterConfigurationDevice.checkDeviceUdpDataFrame("M"))
					{
						sessionStatus = (sessionStatus == - 1) ? setter.sendDeviceFrameSettings("M", this.requestorDeviceObject.getDeviceUdpDataSendFrame("M")) : sessionStatus;
		        		System.out.println("M frame sent...");
					}
    				
    				try{Thread.sleep(500);}catch(Exception ex){}
				}
				
				
				for(String frame : sendFrames)
				{
    	        	if (this.requestorDeviceObject.checkDeviceUdpDataFrame(frame) && this.masterConfigurationDevice.checkDeviceUdpDataFrame(frame))
        			{
        				// Sends the remaining frames, skipping M, W, L, G and B, which are sent on
        				// their own. Frame 6 is sent as stored, without filling in any
        				// credentials.
        				if (!frame.equals("M") && !frame.equals("W") && !frame.equals("L") && !frame.equals("G") && !frame.equals("B"))
        				{
        					if (frame.equals("6")) 
        					{
        						byte[] sendFrame = this.requestorDeviceObject.getDeviceUdpDataSendFrame("6");
        						sessionStatus = (sessionStatus == - 1) ? setter.sendDeviceFrameSettings("6", sendFrame) : sessionStatus;
        						System.out.println("6 frame sent...");
        					} 
        					else
        					{
        						sessionStatus = (sessionStatus == - 1) ? setter.sendDeviceFrameSettings(frame, this.requestorDeviceObject.getDeviceUdpDataSendFrame(frame)) : sessionStatus;
        						System.out.println(frame + " frame sent...");
        					}
        				}
        			}
				}
    			
    			if (sendFrames.contains("W") && this.requestorDeviceObject.checkDeviceUdpDataFrame("W") && this.masterConfigurationDevice.checkDeviceUdpDataFrame("W"))
	        	{
	    	        // W goes out as four parts, W0 to W3, each under the id W.
	    	        for(int x=0;x<4;x++)
	    	        {
        				sessionStatus = (sessionStatus == - 1) ? setter.sendDeviceFrameSettings("W", this.requestorDeviceObject.getDeviceUdpDataSendFrame("W" + x)) : sessionStatus;
        				System.out.println("W" + x + " frame sent...");
	    	        }
	        	}
	        	
    			if (sendFrames.contains("B") && this.requestorDeviceObject.checkDeviceUdpDataFrame("B") && this.masterConfigurationDevice.checkDeviceUdpDataFrame("B"))
    			{
	        		sessionStatus = (sessionStatus == - 1) ? setter.sendDeviceFrameSettings("B", this.requestorDeviceObject.getDeviceUdpDataSendFrame("B")) : sessionStatus;
	        		// After B the call blocks for 60 seconds.
	        		try{Thread.sleep(60000);}catch(Exception ex){}
    			}

    			// G frame with byte 98 set to 8 saves the configuration
				if (sessionStatus == - 1 && this.requestorDeviceObject.checkDeviceUdpDataFrame("G") && this.masterConfigurationDevice.checkDeviceUdpDataFrame("G"))
    			{
					// The G frame bytes are altered before sending. This branch runs only when no
					// earlier send failed.
					byte[] b = this.requestorDeviceObject.getDeviceUdpDataSendFrame("G");
    				b[98] = 8;
    				sessionStatus = (sessionStatus == - 1) ? setter.sendDeviceFrameSettings("G", b) : sessionStatus;
					System.out.println("G frame sent... (to save configuration)");
				}

    			// A failed send sets the returned message to the text for its session code.
    			if (sessionStatus != -1)
    			{
    				message[0] = Switch.resolveSecuredSessionResponseCode(sessionStatus);
    				status[0] = 1;
    			}
    			
    			// Pauses one second before the final step.
    			try{Thread.sleep(1000);}catch(Exception ex){}
    			
    			// IP Settings
    			if (sessionStatus == -1 && sendFrames.contains("_M_IP_"))
    			{
					// With IP changes queued, the M frame's DHCP entry is set to "0" before the IP
					// settings are sent. Without them, M is sent once more as the final frame
					// instead.
					this.requestorDeviceObject.setDeviceUdpData("M", "DHCP", "0");
					System.out.println("Sending IP configuration...");					
					setter.sendIpSettings(this.requestorDeviceObject);
				}
				else if (sessionStatus == -1 && !sendFrames.contains("_M_IP_"))
				{
					// Send Device M
					System.out.println("Sending M frame...");	
					sessionStatus = (sessionStatus == - 1) ? setter.sendDeviceFrameSettings("M", this.requestorDeviceObject.getDeviceUdpDataSendFrame("M")) : sessionStatus;
				}
	        	
    			// Releases the frame locks taken while copying.
    			this.requestorDeviceObject.unlockAllFrames();
				System.out.println("Configuration sent....");
			}
			else
			{
				message[0] = "ERROR: "+al.bundle.getString("info.txt859");
				status[0] = 1;
			}
		}
		else
		{
			// A missing device means nothing is copied or sent; only this message reaches the
			// caller.
			message[0] = "ERROR: Device object does not exist...";
		}
		
		return message[0];
	}
	

}
