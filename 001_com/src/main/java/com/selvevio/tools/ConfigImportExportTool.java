package com.selvevio.tools;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.client_server.server.userManager.UserData;
import com.selvevio.device.converter.ConverterAdditionalActions;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceList.DeviceConfigurationLoadSave;
import com.selvevio.deviceList.DevicesList;
import com.selvevio.deviceList.DevicesLogicTree;
import com.selvevio.deviceOperationLogic.DeviceTypeAndStatus;
import com.selvevio.gui.GuiDisplay;
import com.selvevio.tools.scheduler.ConfigurationBackupTask;
import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * Dialog that imports or exports device configurations, plus a headless path for scheduled
 * backups. The GUI constructors build and open the shell themselves, so a returned instance
 * already has its dialog open.
 */
public class ConfigImportExportTool {
	
	private ApplicationLogic al = null;
	
	/* mode */
  private boolean exportMode = true;
  private boolean specificConfigurationFileMode = true;
  /**
   * Starts true and is only ever cleared, in fillDevicesTable. With an empty or null device
   * selection it stays true.
   */
  private boolean allG7OrG6sType = true;

  /**
   * True when the table was filled from a single device node, false when it came from a group
   * node.
   */
  private boolean singleDevice = false;
  
  private Shell parentShell = null;
	
	/**
	 * Constructor for scheduled configuration backups.
	 * @param scheduledTask
	 * @param guiMode
	 */
	public ConfigImportExportTool (ConfigurationBackupTask scheduledTask, boolean guiMode) {
		
		// In client mode without server mode, this constructor only sets up fields and the
		// directory path is never read, so no backup is written.
		al = ApplicationLogic.getApplicationLogicInstance();
		
		/* set mode */
		this.exportMode = true;
		this.specificConfigurationFileMode = false;
		
		/* Set parent shell. */
		if (guiMode) {
		  // Without any open shell there is nothing to parent the dialog to. guiMode is then
		  // forced off and the backup runs through the file loop below instead.
		  if (GuiDisplay.getDisplayInstance().getShells() != null && GuiDisplay.getDisplayInstance().getShells ().length > 0) {
		    this.parentShell = GuiDisplay.getDisplayInstance().getShells ()[0];
		  }
		  else {
		    guiMode = false;
      }
    }
		
		/* Mode depending. */
		if (al.nmpClientMode || al.nmpServerMode) {
			/* Server. */
			if (al.nmpServerMode) {
				
				/* Create device list. */
				ArrayList <String> ipList = scheduledTask.getIpList ();
				ArrayList <DeviceObject> deviceList = new ArrayList <DeviceObject> ();
				
				DeviceObject device = null;
				for (String ip : ipList) {
					
					/* Get device (status 2 and 0 are skipped). */
					device = DevicesList.getDevicesListInstance().getDeviceObject (ip);
					// Unknown addresses (null), status 2 and status 0 are skipped silently, with
					// no table row or message.
					if (device != null && device.getDeviceStatus () != 2 &&
							device.getDeviceStatus () != 0) {
						
						/* Does device support backup. */
						if (device.getDeviceType () == 112 || 
								device.getDeviceType () == 113 || 
								(device.getDeviceType () == 110 && device.checkDeviceUdpDataFrame ("Y")) ||
								(device.getDeviceType () == DeviceTypeAndStatus.LMMP_DEVICE && device.checkDeviceUdpDataFrame ("Y")) ||
								(device.getDeviceType () == 100 && device.checkDeviceUdpDataFrame ("M")) ||
								device.getDeviceType () == DeviceTypeAndStatus.SNMP_CONV_24_NEW || 
								device.getDeviceType () == DeviceTypeAndStatus.SNMP_CONV_12_NEW) {
							
							deviceList.add (device);
						}
					}
				}
				
				/* Create user data. */
				UserData user = new UserData (-1, 0, "System", "System", "ScheduledTask", "", "", false);
				
				/* Create device configurations. */
				DeviceConfigurationLoadSave devCfgLoadSave = new DeviceConfigurationLoadSave ();
				// The server writes every collected device in one call under a fixed system user.
				// An empty deviceList is still passed on.
				devCfgLoadSave.writeDeviceConfig (null, DeviceConfigurationLoadSave.MODE_BACKUP_SCHEDULED, deviceList, scheduledTask.isOverWriteCfg (), user);
			}
		}
		else {
			// Standalone mode writes one file per device into the task's backup directory, which
			// is created if missing.
			this.directoryPath = scheduledTask.getCfgBackupPath();
	    this.fNameType = scheduledTask.getFileNameType();
  	  this.userPrefix = scheduledTask.getUserPrefix();
	    
      /* Does directory exist. */
      File directory = new File (this.directoryPath);
      if (!directory.exists()) {
        /* Create directory. */
        directory.mkdirs ();
      }
	    
      /* Export configuration files separately .*/
      if (!guiMode) {
		    /* Filename filter */
		    FileNameFilter filenameFilter = new FileNameFilter ();
	      
	      /* Export files. */
		    ArrayList<String> ipList = scheduledTask.getIpList();
		    DeviceObject device = null;
		    for (String ipAddress : ipList) {
		      device = DevicesList.getDevicesListInstance().getDeviceObject (ipAddress);
		      // This accepted set differs from the server list above: converters of the UDP types
		      // need frame "C0", and LMMP devices are accepted without a "Y" frame.
		      if (device != null && device.getDeviceStatus() != 2 && 
		          device.getDeviceStatus() != 0 &&
		          (device.getDeviceType() == 112 || device.getDeviceType() == 113 || 
		          (device.getDeviceType () == 110 && device.checkDeviceUdpDataFrame ("Y")) ||
		          (device.getDeviceType () == 100 && device.checkDeviceUdpDataFrame ("M")) ||
		          ((device.getDeviceType() == DeviceTypeAndStatus.UDP_CONV_24_NEW || device.getDeviceType() == DeviceTypeAndStatus.UDP_CONV_12_NEW) && 
		          device.checkDeviceUdpDataFrame ("C0")) ||
		          device.getDeviceType() == DeviceTypeAndStatus.SNMP_CONV_24_NEW || 
		          device.getDeviceType() == DeviceTypeAndStatus.SNMP_CONV_12_NEW || 
		          device.getDeviceType () == DeviceTypeAndStatus.LMMP_DEVICE)) {
		        
		        /* Replace : by _ .*/
		        String configFileName = device.getDeviceAddress ().replaceAll(":", "_");
		        
		        /* Is there a file with ip address in name -> delete it. */
		        filenameFilter.setIpAddress(configFileName);
		        // Every existing file the filter accepts for this address is deleted before the
		        // new file is written. This happens for every file name type, so an old backup is
		        // removed even when the new one gets a different name.
		        File[] existingFiles = directory.listFiles (filenameFilter);
		        if (existingFiles != null && existingFiles.length > 0) {
		          for (File existingFile : existingFiles) {
		            existingFile.delete();
		          }
		        }
		        
		        if (this.fNameType == 1) { // IP_Name
		          configFileName = device.getDeviceAddress() + "_" + device.getDeviceName().replaceAll(" ", "_");
		        }
		        else if (this.fNameType == 2) { // Name_IP
		          configFileName = device.getDeviceName().replaceAll(" ", "_") + "_" + device.getDeviceAddress();
		        }
		        else if (this.fNameType == 3) { // Prefix_IP
		          configFileName = this.userPrefix.replaceAll(" ", "_") + "_" + device.getDeviceAddress();
		        }
		        
		        /* Export configuration. */
		        if (device.getDeviceType() == 100 && device.checkDeviceUdpDataFrame ("M")) {
		          this.exportBinaryUdpDeviceConfiguration(device, this.directoryPath + "/" + configFileName + ".bmscf");
		        }
		        else if ((device.getDeviceType() == 110 && device.checkDeviceUdpDataFrame ("Y")) ||
		            (device.getDeviceType () == DeviceTypeAndStatus.LMMP_DEVICE && device.checkDeviceUdpDataFrame ("Y"))) {
		          this.exportXMLDeviceConfiguration (device, this.directoryPath + "/" + configFileName + ".xml");
		        }
		        else if (device.getDeviceType() == 112) {
		          this.exportG7DeviceConfiguration (device, this.directoryPath + "/" + configFileName + ".yml");
		        }
		        else if (device.getDeviceType() == 113) {
		          this.exportG6sDeviceConfiguration (device, this.directoryPath + "/" + configFileName + ".g6s");
		        }
		        else if (device.getDeviceType () == DeviceTypeAndStatus.LMMP_DEVICE) {
              // This export takes the directory and the file name as separate arguments instead of
              // one joined path.
              this.exportLmmpDeviceConfiguration (device, this.directoryPath, configFileName + ".bmapcf");
            }
		        else if ((device.getDeviceType() == DeviceTypeAndStatus.UDP_CONV_24_NEW || device.getDeviceType() == DeviceTypeAndStatus.UDP_CONV_12_NEW) && 
		            device.checkDeviceUdpDataFrame ("C0")) {
              this.exportBinaryUdpDeviceConfiguration(device, this.directoryPath + "/" + configFileName + ".bmpccf");
            }
		        else if (device.getDeviceType() == DeviceTypeAndStatus.SNMP_CONV_24_NEW || device.getDeviceType() == DeviceTypeAndStatus.SNMP_CONV_12_NEW) {
		          ConverterAdditionalActions actions = new ConverterAdditionalActions ();
		          actions.exportConverterConfiguration (device, this.directoryPath + "/" + configFileName + ".mpccf");
		        }
		      }
		    }
		  }
      else {
        /* Show the tool shell and start the export automatically. */
        cbt[0] = scheduledTask;
        createToolCommonShell ();
        fillDevicesTable (scheduledTask.getIpList ());
        createExportModeDependentPanel ();
        createExportModeButtonBar ();
        openToolShell (true);
      }
		}
	}
	
	/**
	 * Builds no shell and selects no devices; only the application logic reference is set.
	 */
	public ConfigImportExportTool () {
	  al = ApplicationLogic.getApplicationLogicInstance();
	}
	
	/**
	 * The shell is created and opened before this constructor returns. Client mode swaps in the
	 * _ClientServer panel and button bar variants; the common shell and device table are the same
	 * in both modes.
	 */
	public ConfigImportExportTool (boolean exportMode, boolean specificConfigurationFileMode, Shell parentShell, DevicesLogicTree.TreeNode treeNode) {
	  
	  al = ApplicationLogic.getApplicationLogicInstance();
	  
	  /* set mode */
    this.exportMode = exportMode;
    this.specificConfigurationFileMode = specificConfigurationFileMode;
    
    /* Set up parent shell. */
    this.parentShell = parentShell;
	  
    /* Mode depending. */
    if (!al.nmpClientMode) {
    	/* Create common shell. */
    	createToolCommonShell ();
    	fillDevicesTable (treeNode);
    	
    	/* Create shell. */
    	if (exportMode) {
    		createExportModeDependentPanel ();
      	createExportModeButtonBar ();
    	}
    	else {
    		createImportModeDependentPanel ();
      	createImportModeButtonBar ();
    	}
    	
    	
    	/* Open shell. */
    	openToolShell (false);
    }
    else {
    	/* Create common shell. */
    	createToolCommonShell ();
    	fillDevicesTable (treeNode);
    	
    	/* Create shell. */
    	if (exportMode) {
    		createExportModeDependentPanel_ClientServer ();
      	createExportModeButtonBar_ClientServer ();
    	}
    	else {
    		createImportModeDependentPanel_ClientServer ();
      	createImportModeButtonBar_ClientServer ();
    	}
    	
    	/* Open shell. */
    	openToolShell (false);
    }
	}
	
	private Shell				toolShell = null;
	private Composite		container = null;
	private Composite		dependentPanel = null;
	private Table				statusTable = null;
	private ProgressBar	progressBar = null;
	private Label				statusLabel = null;
	private Composite 	buttonBar = null;
	private Button			showAllFilter = null;
	private Button 			showErrFilter = null;
	private Button			showImpFilter = null;
	
	/**
	 * Creates the tool shell with status table, filter panel, progress bar and button bar.
	 */
	private void createToolCommonShell () {
		/* Create shell. */
		toolShell = new Shell (parentShell, SWT.APPLICATION_MODAL | SWT.SHELL_TRIM | SWT.TOOL);
		toolShell.setText (exportMode ? al.bundle.getString ("info.txt804") : al.bundle.getString ("info.txt417"));
		// Applied to the shell only after all children exist.
		GridLayout gl_mainShell = new GridLayout ();
    gl_mainShell.numColumns = 1;
    GridData gdShellData = new GridData ();
    gdShellData.grabExcessHorizontalSpace = true;
    gdShellData.horizontalAlignment = SWT.FILL;
    gdShellData.grabExcessVerticalSpace = true;
    gdShellData.verticalAlignment = SWT.FILL;
    
    /* Create container. */
    container = new Composite (toolShell, SWT.NONE);
    container.setLayoutData (new GridData (GridData.FILL, GridData.FILL, true, true));
    GridLayout gridLayout2 = new GridLayout (1, true);
    container.setLayout (gridLayout2);
    
    dependentPanel = new Composite (container, SWT.NONE);
		// The mode panel takes full width but only its own height, so the status table gets the
		// spare vertical space.
		dependentPanel.setLayoutData (new GridData (GridData.FILL, GridData.BEGINNING, true, false));
		new Label (container, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData (new GridData (GridData.FILL, GridData.BEGINNING, true, false));
		
    /* Create list. */
    statusTable = new Table (container, SWT.SINGLE | SWT.BORDER | SWT.FULL_SELECTION);
    statusTable.setLinesVisible (true);
    statusTable.setHeaderVisible (true);
    GridData statusTableLD = new GridData (GridData.FILL, GridData.FILL, true, true);
		statusTableLD.widthHint = 450;
		statusTable.setLayoutData (statusTableLD);
		
		/* Set up table header. */
		TableColumn nameColumn = new TableColumn (statusTable, SWT.LEFT);
		nameColumn.setText (al.bundle.getString ("stock.txt5"));
		
		// Each column gets its own listener instance, so the sort column index and direction are
		// kept per column. getListener hands out a further fresh instance, and the one used to
		// call it is discarded.
		final class SortListenerFactory implements Listener {
			
			private Collator col = Collator.getInstance (Locale.getDefault ());
			
			private SortListenerFactory () {
				
			}

			public Listener getListener () {
				return new SortListenerFactory ();
			}

			private int colIndex = 0;
			/**
			 * Multiplier for the collator result. It starts at -1, so a column's first sort is in
			 * reverse collation order, and it flips each time the already-sorted column is clicked
			 * again.
			 */
			private int updown = -1;

			private Comparator<TableItem> strComparator = new Comparator<TableItem> () {

				public int compare(TableItem t1, TableItem t2) {
					
					final String v1 = t1.getText (colIndex);
					final String v2 = t2.getText (colIndex);
					
					return col.compare (v1, v2) * updown;
				}
			};

			@Override
			public void handleEvent(Event e) {

				TableColumn currentColumn = (TableColumn) e.widget;
				Table table = currentColumn.getParent ();

				// Only events with detail 0 update the header sort indicator. Any other detail
				// value just re-sorts with the column's stored direction.
				if (e.detail == 0) {
					int sortDirection = table.getSortDirection ();
					int newSortDirection;
					if (sortDirection == SWT.UP) {
						newSortDirection = SWT.DOWN;
					} 
					else {
						newSortDirection = SWT.UP;
					}
					
					if (currentColumn == table.getSortColumn ()) {
						updown = updown == 1 ? -1 : 1;
						table.setSortDirection (newSortDirection);
					} 
					else {
						table.setSortDirection (sortDirection);
					}
					table.setSortColumn (currentColumn);
				}

				colIndex = searchColumnIndex (currentColumn);
				
				table.setRedraw (false);
				TableItem[] items = table.getItems ();
				// Arrays.sort on objects is stable, so rows with equal text keep their current
				// relative order.
				Arrays.sort(items, strComparator);

				table.setItemCount (items.length);
				for (int i = 0; i < items.length; i++) {
					// SWT cannot reorder items in place, so each row is recreated at index i and
					// the old item disposed. Only the column 0 image, the column 2 background and
					// the texts are copied; any other item state is lost.
					TableItem item = new TableItem (table, SWT.NONE, i);
					item.setImage (0, items[i].getImage (0));
					item.setBackground (2, items[i].getBackground (2));
					item.setText (getData (items[i]));
					items[i].dispose ();
				}
				table.setRedraw (true);
			}

			private String[] getData(TableItem t) {
				Table table = t.getParent ();
				int colCount = table.getColumnCount ();
				String[] s = new String[colCount];
				for (int i = 0; i < colCount; i++) {
					s[i] = t.getText (i);
				}
				return s;
			}

			/**
			 * Falls back to index 0 when the column does not belong to the table.
			 */
			private int searchColumnIndex(TableColumn currentColumn) {
				Table table = currentColumn.getParent ();
				int foundIndex = 0;
				for (int i = 0; i < table.getColumnCount (); i++) {
					if (table.getColumn (i) == currentColumn) {
						foundIndex = i;
					}
				}
				return foundIndex;
			}
		}
		nameColumn.addListener (SWT.Selection, new SortListenerFactory ().getListener ());
		
		TableColumn addressColumn = new TableColumn (statusTable, SWT.LEFT);
		addressColumn.setText (al.bundle.getString ("stock.txt6"));
		addressColumn.addListener (SWT.Selection, new SortListenerFactory ().getListener ());

		TableColumn statusColumn = new TableColumn (statusTable, SWT.CENTER);
		// The padding spaces widen the column when it is packed to fit its header.
		statusColumn.setText ("          " + al.bundle.getString ("global.status") + "          ");
		statusColumn.addListener (SWT.Selection, new SortListenerFactory ().getListener ());

		TableColumn messageColumn = new TableColumn (statusTable, SWT.LEFT);
		// Marks this column so fillDevicesTable leaves it at its fixed 300 pixel width instead of
		// packing it.
		messageColumn.setData ("noPack", true);
		messageColumn.setText (al.bundle.getString ("info.txt1205"));
		messageColumn.setWidth (300);
		
		/* Create filter panel. */
		Composite filterPanel = new Composite (container, SWT.NONE);
		filterPanel.setLayoutData (new GridData (GridData.FILL, GridData.BEGINNING, true, false));
		RowLayout filterPanelRowLayout = new RowLayout (SWT.HORIZONTAL);
		filterPanelRowLayout.spacing = 20;
		filterPanel.setLayout (filterPanelRowLayout);
		
		/* Add filter label. */
		Label filterLabel = new Label (filterPanel, SWT.NONE);
		filterLabel.setText (al.bundle.getString ("info.txt1065") + ":");
		filterLabel.setLayoutData (new RowData ());
		
		/* Show all. */
		showAllFilter = new Button (filterPanel, SWT.RADIO);
		showAllFilter.setText (al.bundle.getString ("log.menu1"));
		showAllFilter.setSelection (true);
		showAllFilter.setLayoutData (new RowData ());
		showAllFilter.setEnabled (false);
		showAllFilter.addSelectionListener (new SelectionAdapter () {
			public void widgetSelected(SelectionEvent e) {
				// Filter codes passed on: 0 shows all rows, 1 shows errors, 2 shows imported rows.
				showFilteredDevicesTable (0);
			}
		});
		
		/* Show only error. */
		showErrFilter = new Button (filterPanel, SWT.RADIO);
		showErrFilter.setText (al.bundle.getString ("log.menu2"));
		showErrFilter.setLayoutData (new RowData ());
		showErrFilter.setEnabled (false);
		showErrFilter.addSelectionListener (new SelectionAdapter () {
			public void widgetSelected(SelectionEvent e) {
				showFilteredDevicesTable (1);
			}
		});
		
		/* Show only importend. */
		showImpFilter = new Button (filterPanel, SWT.RADIO);
		showImpFilter.setText (al.bundle.getString ("info.txt1115"));
		showImpFilter.setLayoutData (new RowData ());
		showImpFilter.setEnabled (false);
		showImpFilter.addSelectionListener (new SelectionAdapter () {
			public void widgetSelected(SelectionEvent e) {
				showFilteredDevicesTable (2);
			}
		});
		
		/* Create progress bar. */
		progressBar = new ProgressBar (container, SWT.SMOOTH | SWT.BORDER);
		progressBar.setLayoutData (new GridData (GridData.FILL, GridData.BEGINNING, true, false));
		
		/* Separator. */
		new Label (container, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData (new GridData (GridData.FILL, GridData.BEGINNING, true, false));
		
		/* Message panel. */
		statusLabel = new Label (container, SWT.NONE);
		statusLabel.setLayoutData (new GridData (GridData.FILL, GridData.BEGINNING, true, false));
		
		/* Separator. */
		new Label (container, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData (new GridData (GridData.FILL, GridData.BEGINNING, true, false));
    // Packed before the button bar is added. The bar sits directly on the shell, outside the
    // container.
    container.pack ();
		
		GridData buttonBarLD = new GridData ();
    buttonBarLD.grabExcessHorizontalSpace = true;
    buttonBarLD.horizontalAlignment = SWT.FILL;
		buttonBar = new Composite (toolShell, SWT.NONE);
		buttonBar.setLayoutData (buttonBarLD);
		
		/* Layout of main shell. */
		toolShell.setLayout (gl_mainShell);
		
		/* Handle shell disposing. */
    toolShell.addDisposeListener(new DisposeListener() {
      public void widgetDisposed(DisposeEvent e) {
      	// Closing the dialog unlocks all frames of every listed device. Addresses no longer
      	// present in the device list are skipped.
      	if (childDeviceIpsList != null && childDeviceIpsList.size() > 0) {
          for (String devIp : childDeviceIpsList) {
        		if (DevicesList.getDevicesListInstance().getDeviceObject(devIp) != null) {
            	DevicesList.getDevicesListInstance().getDeviceObject(devIp).unlockAllFrames();
            }
          }
        }
      }
    });
	}
	
	/** Devices we want to import / export configuration from / to. */
	private ArrayList <DevicesLogicTree.TreeNode> 	childDeviceNodesList = null;
	private ArrayList <String>		childDeviceIpsList = null;
	/**
	 * Row state is keyed by tree node, not by address.
	 */
	private HashMap <DevicesLogicTree.TreeNode, TableItem>			tableItemList = null;
	private HashMap <DevicesLogicTree.TreeNode, Integer>	statusItemList = null;
	private HashMap <DevicesLogicTree.TreeNode, String>		messageItemList = null;
	private HashMap <DevicesLogicTree.TreeNode, String>		messageDetailedItemList = null;
	
	/**
	 * Fills the status table with the device of the given node or with all of its child devices.
	 */
	private void fillDevicesTable (DevicesLogicTree.TreeNode treeNode) {
		/* Create table item list. */
		this.tableItemList = new HashMap <DevicesLogicTree.TreeNode, TableItem> ();
		this.childDeviceNodesList = new ArrayList <DevicesLogicTree.TreeNode> ();
		this.childDeviceIpsList = new ArrayList <String> ();
		
		/* Fill table. */
		if (treeNode != null) {
			/* Fill table. */
			if (!treeNode.isDevice ()) {
				/* This is not a device! List ALL child devices. */
				this.singleDevice = false;
				// Nodes without a device object stay in childDeviceNodesList but get no table row
				// and no address entry.
				treeNode.getChildDeviceNodesList (this.childDeviceNodesList);
				
				for (DevicesLogicTree.TreeNode deviceTreeNode : this.childDeviceNodesList) {
					DeviceObject device = deviceTreeNode.getDeviceObject ();
					if (device != null) {
						/* Create new table item. */
						TableItem tableItem = new TableItem (statusTable, 0);
						// Only three texts are set, so the message column starts empty.
						String[] tiTexts = new String[]{device.getDeviceAddress (), device.getDeviceName (), ""};
						tableItem.setText (tiTexts);
						this.tableItemList.put (deviceTreeNode, tableItem);
						this.childDeviceIpsList.add (device.getDeviceAddress ());
					}
				}
			}
			else {
				/* This is a single device. */
				this.singleDevice = true;
				DeviceObject device = treeNode.getDeviceObject ();
				if (device != null) {
					/* Create new table item. */
					TableItem tableItem = new TableItem (statusTable, 0);
					String[] tiTexts = new String[]{device.getDeviceAddress (), device.getDeviceName (), ""};
					tableItem.setText (tiTexts);
					this.tableItemList.put (treeNode, tableItem);
					this.childDeviceNodesList.add (treeNode);
					this.childDeviceIpsList.add (device.getDeviceAddress ());
				}
			}
		}
		
		/* Is there any device different from type G7 (112) or G6s (113)? */
		if (this.childDeviceNodesList != null) {
			for (DevicesLogicTree.TreeNode childDeviceNode : this.childDeviceNodesList) {
				if (childDeviceNode.isDevice () && childDeviceNode.getDeviceObject () != null) {
					if (childDeviceNode.getDeviceObject ().getDeviceType () != 112 &&
							childDeviceNode.getDeviceObject ().getDeviceType () != 113) {
						this.allG7OrG6sType = false;
						break;
					}
				}
			}
		}
		
		/* Set up columns width. */
		for (TableColumn tc : statusTable.getColumns ()) {
			// Packing runs after the rows exist so column widths fit their content.
			if (tc.getData ("noPack") == null) {
				tc.pack ();
			}
		}
	}
	
	private String directoryPath = null;
  private int fNameType = 0;
  private String userPrefix = null;
  
  /* Scheduled backup task shown in the tool shell. */
  private ConfigurationBackupTask[] cbt = new ConfigurationBackupTask[1];
  	
}
