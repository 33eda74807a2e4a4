package com.selvevio.tools;

import com.selvevio.eventManager.EventsConfig;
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
import com.selvevio.deviceList.DevicesLogicTree.TreeNode;
import com.selvevio.gui.GuiActions;
import com.selvevio.gui.GuiApplicationMain;
import com.selvevio.licenseManager.v2.Nmpv2LicenseManager;
import com.selvevio.tools.scheduler.ScheduledTask;
import com.selvevio.tools.scheduler.ScheduledTaskEditor;
import com.selvevio.tools.scheduler.Scheduler;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Text;
import com.selvevio.client_server.client.ClientCommands;
import com.selvevio.gui.MsgBox;
import com.selvevio.client_server.client.ClientLoginManager;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.MessageBox;
import com.selvevio.device.msSwitches.Switch;
import com.selvevio.gui.NmpClientDeviceConfigurationsViewer;
import java.io.FilenameFilter;
import com.selvevio.deviceOperationLogic.DeviceSelvevioUdpGetSetData;
import com.selvevio.network.UdpDatagramOperations;
import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.List;
import com.selvevio.device.xmlG6Switches.utilities.ConfigHandler;
import com.selvevio.device.xmlG6Switches.utilities.XmlHandler;
import com.selvevio.log.NmpLogManager;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import com.selvevio.device.jsonApiSwitches.JsonApiActions;
import com.selvevio.device.teraMileChassis.LmmpConfigurationManager;
import java.io.FileOutputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectOutputStream;
import com.selvevio.device.xmlG6Switches.gui.G6ActionProgressTester;
import com.selvevio.device.xmlG6Switches.utilities.G6Actions;
import com.selvevio.device.xmlG6Switches.utilities.G6XmlResponse;
import com.selvevio.deviceOperationLogic.DeviceHttpGetSetData;
import com.selvevio.eventManager.EventManager;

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
		      if (device != null && device.getDeviceStatus() != DeviceTypeAndStatus.STATUS_UNAVAILABLE && 
		          device.getDeviceStatus() != DeviceTypeAndStatus.STATUS_NO_STATUS &&
		          (device.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_G7 || device.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_G6s || 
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
		          configFileName = device.getDeviceAddress().replaceAll(":", "_") + "_" + device.getDeviceName().replaceAll(" ", "_");
		        }
		        else if (this.fNameType == 2) { // Name_IP
		          configFileName = device.getDeviceName().replaceAll(" ", "_") + "_" + device.getDeviceAddress().replaceAll(":", "_");
		        }
		        else if (this.fNameType == 3) { // Prefix_IP
		          configFileName = this.userPrefix.replaceAll(" ", "_") + "_" + device.getDeviceAddress().replaceAll(":", "_");
		        }
		        
		        /* Export configuration. */
		        if (device.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_UDP && device.checkDeviceUdpDataFrame ("M")) {
		          this.exportBinaryUdpDeviceConfiguration(device, this.directoryPath + "/" + configFileName + ".bmscf");
		        }
		        else if ((device.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_XML && device.checkDeviceUdpDataFrame ("Y")) ||
		            (device.getDeviceType () == DeviceTypeAndStatus.LMMP_DEVICE && device.checkDeviceUdpDataFrame ("Y"))) {
		          this.exportXMLDeviceConfiguration (device, this.directoryPath + "/" + configFileName + ".xml");
		        }
		        else if (device.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_G7) {
		          this.exportG7DeviceConfiguration (device, this.directoryPath + "/" + configFileName + ".yml");
		        }
		        else if (device.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_G6s) {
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

	/**
	 * Does nothing for a null or empty list, leaving the previous maps in place. Devices without a
	 * device object or tree node get no row.
	 */
	private void fillDevicesTable(ArrayList<String> ipList) {
		if(ipList == null || ipList.size() <= 0)
			return;
		
		tableItemList = new HashMap<TreeNode, TableItem>();
		childDeviceNodesList = new ArrayList<TreeNode>();
		
		// Counts requested addresses, so it is true even if that one address is skipped below.
		singleDevice = (ipList.size() == 1);

		for(String string : ipList) {
			DeviceObject device = DevicesList.getDevicesListInstance().getDeviceObject(string);
			if(device == null || device.getTreeNode() == null)
				continue;
			
			TableItem ti = new TableItem(statusTable, SWT.NONE);
			String[] tiTexts = new String[3];
			tiTexts[0] = device.getDeviceAddress();
			tiTexts[1] = device.getDeviceName();
			// Status column stays empty until a result is known.
			tiTexts[2] = "";
			ti.setText(tiTexts);
			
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
	 * Rebuilds the table from statusItemList. Filter 0 shows every status, 1 only status 1 and 2
	 * only status 2, so status 0 rows appear only under filter 0. tableItemList is cleared first,
	 * so afterwards it maps only the rows now shown.
	 */
	private void showFilteredDevicesTable(int filterType) {
		// Hidden while rows are removed, added and columns packed; shown again at the end.
		statusTable.setVisible(false);
		tableItemList.clear();
		statusTable.removeAll();
		
		// Iterates a snapshot of the keys rather than the live key set.
		for(Object key : statusItemList.keySet().toArray()) {
			int status = statusItemList.get(key).intValue();
			TreeNode deviceTreeNode = (TreeNode) key;
			DeviceObject device = deviceTreeNode.getDeviceObject();
			if(device == null)
				continue;
			
			if(filterType == 0 && status == 0) {
				TableItem ti = new TableItem(statusTable, SWT.NONE);
				String[] tiTexts = new String[4];
				tiTexts[0] = device.getDeviceAddress();
				tiTexts[1] = device.getDeviceName();
				tiTexts[2] = messageItemList.get(key);
				tiTexts[3] = (messageDetailedItemList != null && messageDetailedItemList.containsKey(key)) ? messageDetailedItemList.get(key) : "";
				ti.setText(tiTexts);
				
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
		
		for(TableColumn tc : statusTable.getColumns()) {
			if(tc.getData("noPack") == null)
				tc.pack();
		}
		
		statusTable.setVisible(true);
	}
	
	/**
	 * Blocks in its own event loop until the tool shell is disposed.
	 */
	private void openToolShell(boolean autoStart) {
		container.pack();

		Point windowSize = GuiActions.calculateWindowSize(toolShell);
		if(windowSize == null)
			toolShell.pack();
		else
			toolShell.setSize(windowSize);
		// Applied after sizing, so a computed or packed size can still be enlarged by this floor.
		toolShell.setMinimumSize(450, 300);
		
		toolShell.open();
		
		// Auto start runs only in export mode. It goes through the export button's own listener,
		// so controls are disabled exactly as for a user click.
		if(autoStart && exportMode && exportButton != null) {
			exportButton.setSelection(true);
			exportButton.notifyListeners(SWT.Selection, null);
		}

		while(!toolShell.isDisposed())
		{
			if (!toolShell.getDisplay().readAndDispatch())
				toolShell.getDisplay().sleep();
		}
	}
	
	private Button selectPathButton = null;
	private Button closeButton = null;
	private Button nameIpBt = null;
	private Button nameIpDescBt = null;
	private Button nameDescIpBt = null;
	private Button namePrefixIpBt = null;
	private Text textPrefix = null;

	private void createExportModeDependentPanel() {
		// The default folder is created up front so the dialog and the initial path point at an
		// existing directory.
		File configDir = new File(al.getAppDataPath() + "/DeviceConfigurationFiles");
		if (!configDir.exists()) {
			configDir.mkdirs();
		}

		String fileSeparator = System.getProperty("file.separator");
		// A path chosen earlier is kept; the default applies only on first use.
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
		// Long paths are shortened to 60 characters for display; directoryPath keeps the full
		// path.
		pathLabel.setText(al.pathLengthShortener(directoryPath, 60));
		pathLabel.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false));
		
		selectPathButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				DirectoryDialog dd = new DirectoryDialog(toolShell);
				dd.setText(al.bundle.getString("info.txt830"));
				dd.setMessage(al.bundle.getString("info.txt805"));
				
				// The dialog always opens in the default folder, not in the current choice.
				dd.setFilterPath(al.getAppDataPath() + "/DeviceConfigurationFiles");
				String dir = dd.open();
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
		// fNameType values: 0 IP, 1 IP_description, 2 description_IP, 3 userPrefix_IP. Each radio
		// is preselected from the current value.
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
		
		// Enabled only for name type 3. Other types disable it but keep userPrefix.
		textPrefix = new Text(fNameComposite, SWT.BORDER);
		textPrefix.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 2, 1));
		textPrefix.setText((userPrefix != null) ? userPrefix : "");
		textPrefix.setEnabled(fNameType == 3);
		textPrefix.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				// Updated on every keystroke, so userPrefix always matches the field.
				userPrefix = textPrefix.getText();
			}
		});
	}
	
	private Button exportButton = null;
	private Button scheduleExportButton = null;
	
	private void createExportModeButtonBar() {
		// Three equal-width columns for export, schedule and close.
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
				// Locks path, name and filter controls so settings and view cannot change during
				// the export.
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
			// A new task keeps the device list from its first creation; later clicks edit that
			// same task. Path, file name type and prefix are copied on every click.
			public void widgetSelected(SelectionEvent e) {
				boolean editMode = false;
				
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
				
				cbt[0].setCfgBackupPath(directoryPath);
				cbt[0].setFileNameType(fNameType);
				cbt[0].setUserPrefix(userPrefix);
				
				new ScheduledTaskEditor(parentShell, cbt[0], editMode);
				
				// A new task is scheduled only if the editor gave it a start time. Otherwise it is
				// dropped, so the next click starts a fresh task instead of editing one that was
				// never added.
				if(!editMode) {
					if(cbt[0].getStartTime() != null)
						Scheduler.getScheduler().addTask(cbt[0]);
					else
						cbt[0] = null;
				}
			}
		});

		// Standard variant: scheduling is unavailable, and the "pro" image is shown only if it is
		// loaded.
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
				toolShell.close();
			}
		});
	}
	
	//exports the configuration files
	private void exportConfigurationFiles(String path, Shell parentShell)
	{
		//if the path is null, then a default one is selected
		//if the directory doesn't exist, then it is created
		
		statusItemList = new HashMap<DevicesLogicTree.TreeNode, Integer>();
		messageItemList = new HashMap<DevicesLogicTree.TreeNode, String>();
		messageDetailedItemList = new HashMap<DevicesLogicTree.TreeNode, String>();
		
		// A null path means the default folder under the application data path; a missing folder
		// is created below.
		if(path == null)
		{
			//set default directory as destination point
			path = al.getAppDataPath()+"/DeviceConfigurationFiles";
		}

		final String directoryPath = path;
		final File configDir = new File(directoryPath);

		//if the directory doesn't exists, then create it
		if(configDir.exists() == false)	
		{
			configDir.mkdirs();
		}
		
		//configure the progress bar too (set a maximum for it)
		if(progressBar != null && !progressBar.isDisposed())
		{
			// One step per device node, matching the j+1 selection set after each device.
			progressBar.setMaximum(childDeviceNodesList.size());
		}
		
		new Thread(new Runnable()
		{
			public void run()
			{
				//counters for all three categories - success/error/impossible
				int statusOkCounter[] = new int[1];
				int statusErrorCounter[] = new int[1];
				int statusImpossibleCounter[] = new int[1];
				
				FileNameFilter fileNameFilter = new FileNameFilter();
	
				// The loop reads childDeviceNodesList directly, so the list must not change while
				// the export thread runs.
				for(int i = 0; i < childDeviceNodesList.size(); i++)
				{
					//before starting, check if dialog was disposed or the export button became enabled again
					final boolean[] stopLoop = new boolean[1];
					
					if(exportButton != null && !exportButton.isDisposed())
					{
						exportButton.getDisplay().syncExec(new Runnable()
						{
							public void run()
							{
								if(exportButton.isDisposed() == true || (exportButton.isDisposed() == false && exportButton.isEnabled() == true))
								{
									stopLoop[0] = true;
								}
							}
						});
					}
					else
					{
						// A missing or disposed export button ends the export at once, before the
						// next device is handled.
						stopLoop[0] = true;
					}
						
					if(stopLoop[0] == true || parentShell == null)
					{
						break;
					}
					
					
					// Final copy of the index for the async runnable, which runs later on the UI
					// thread.
					final int j = i;
					
					//get reference to the device that will be exported
					DeviceObject device = childDeviceNodesList.get(i).getDeviceObject();
					
					// Status codes used here and by the table colors: 0 ok, 1 error, 2 not
					// possible. Each device starts as error with the error texts, so a missing
					// device or one with status 0 or 2 keeps that result without further
					// assignments.
					final int[] exportStatus = new int[]{1}; //used in the final run
					final String[] exportMessage = new String[]{al.bundle.getString("global.error")};
					final String[] exportDetailedMessage = new String[]{al.bundle.getString("cfgExpImp_detStatus_error")};
					
					//only devices with a status other than 0 and 2 are exported
					if(device != null && device.getDeviceStatus() != DeviceTypeAndStatus.STATUS_UNAVAILABLE && device.getDeviceStatus() != DeviceTypeAndStatus.STATUS_NO_STATUS)
					{
						//device types which support configuration export
						if( (device.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_UDP && device.checkDeviceUdpDataFrame("M") == true) ||
							(device.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_G7) ||
							(device.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_G6s) ||
							(device.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_XML && device.checkDeviceUdpDataFrame("Y") == true) ||
							((device.getDeviceType() == DeviceTypeAndStatus.UDP_CONV_24_NEW || device.getDeviceType() == DeviceTypeAndStatus.UDP_CONV_12_NEW) && device.checkDeviceUdpDataFrame("C0") == true) ||
							(device.getDeviceType() == DeviceTypeAndStatus.SNMP_CONV_24_NEW || device.getDeviceType() == DeviceTypeAndStatus.SNMP_CONV_12_NEW) ||
							(device.getDeviceType() == DeviceTypeAndStatus.LMMP_DEVICE) )
						{
							//device address with ':' replaced, to get a valid file name
							String fileName = device.getDeviceAddress().replaceAll(":", "_");
							
							//search if files with such name already exist in the set directory; if they exist, then delete them
							fileNameFilter.setIpAddress(fileName);
							// The filter is set from the address with ':' replaced, before
							// fileName is rebuilt below, so old files are searched by address
							// whatever naming type was used for them.
							File[] filesList = configDir.listFiles(fileNameFilter);
							
							if(filesList != null && filesList.length > 0)
							{
								//delete old files for a specific IP
								for(File file : filesList)
								{
									file.delete();
								}
							}
							
							//file name depending on the user's option for name selection
							if(fNameType == 1)
							{
								fileName = device.getDeviceAddress().replaceAll(":", "_") + "_" + device.getDeviceName().replaceAll(" ", "_");
							}
							else if(fNameType == 2)
							{
								fileName = device.getDeviceName().replaceAll(" ", "_") + "_" + device.getDeviceAddress().replaceAll(":", "_");
							}
							else if(fNameType == 3) //custom
							{
								// Uses userPrefix as set by the custom name option; spaces become
								// '_' like in device names.
								fileName = userPrefix.replaceAll(" ", "_") + "_" + device.getDeviceAddress().replaceAll(":", "_");
							}
							
							boolean exportTest = false;
		
							//depending on the device type adapt the export algorithm
							if(device.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_UDP && device.checkDeviceUdpDataFrame("M") == true)
							{
								exportTest = exportBinaryUdpDeviceConfiguration(device, directoryPath + "/" + fileName + ".bmscf");
							}
							else if( (device.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_XML && device.checkDeviceUdpDataFrame("Y") == true) || (device.getDeviceType() == DeviceTypeAndStatus.LMMP_DEVICE && device.checkDeviceUdpDataFrame("Y") == true) )
							{
								exportTest = exportXMLDeviceConfiguration(device, directoryPath + "/" + fileName + ".xml");
							}
							else if(device.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_G7)
							{
								exportTest = exportG7DeviceConfiguration(device, directoryPath + "/" + fileName + ".yml");
							}
							else if(device.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_G6s)
							{
								exportTest = exportG6sDeviceConfiguration(device, directoryPath + "/" + fileName + ".g6s");
							}
							else if(device.getDeviceType() == DeviceTypeAndStatus.LMMP_DEVICE)
							{
								// Unlike the other exporters, this one takes the directory and the
								// file name separately.
								exportTest = exportLmmpDeviceConfiguration(device, directoryPath, fileName + ".bmapcf");
							}
							else if( ((device.getDeviceType() == DeviceTypeAndStatus.UDP_CONV_24_NEW) || (device.getDeviceType() == DeviceTypeAndStatus.UDP_CONV_12_NEW)) && device.checkDeviceUdpDataFrame("C0") == true )
							{
								exportTest = exportBinaryUdpDeviceConfiguration(device, directoryPath + "/" + fileName + ".bmpccf");
							}
							else if((device.getDeviceType() == DeviceTypeAndStatus.SNMP_CONV_24_NEW) || (device.getDeviceType() == DeviceTypeAndStatus.SNMP_CONV_12_NEW))
							{
								ConverterAdditionalActions as = new ConverterAdditionalActions();

								// Converters of the newer SNMP types are exported through
								// ConverterAdditionalActions instead of a method of this tool.
								exportTest = as.exportConverterConfiguration(device, directoryPath + "/" + fileName + ".mpccf");
							}
							
							if(exportTest == true)
							{
								//no error, config files for device exported
								exportStatus[0] = 0;
								exportMessage[0] = "ok";
								exportDetailedMessage[0] = al.bundle.getString("cfgExpImp_detStatus_ok");

								statusOkCounter[0]++;
							}
							else
							{
								statusErrorCounter[0]++;
							}
						}
						else //the type of the device doesn't support export
						{
							//configuration backup NOT POSSIBLE; configure status to 2 and message from bundle
							exportStatus[0] = 2;
							// Not-possible results get their own counter and orange cell, separate
							// from errors.
							exportMessage[0] = al.bundle.getString("info.txt1110");
							exportDetailedMessage[0] = al.bundle.getString("cfgExpImp_detStatus_not_possible") ;
							
							//increment also the not possible counter
							statusImpossibleCounter[0]++;
						}
					}
					else//device missing or with status 0 or 2
					{
						statusErrorCounter[0]++;
					}
										
					//no matter above results, add them to the hash maps for this node
					statusItemList.put(childDeviceNodesList.get(i), exportStatus[0]);
					messageItemList.put(childDeviceNodesList.get(i), exportMessage[0]);
					messageDetailedItemList.put(childDeviceNodesList.get(i), exportDetailedMessage[0]);
					
					if(progressBar != null && !progressBar.isDisposed())
					{
						progressBar.getDisplay().asyncExec(new Runnable()
						{
							public void run()
							{
								if(progressBar.isDisposed() == false)
								{
									// Selection is one-based against the maximum set before the
									// thread started. Example: the third device (j = 2) of 10 sets
									// 3 of 10.
									progressBar.setSelection(j+1);
								}

								// Rows are matched by tree node, not by index; the item count
								// check only skips updates while the table has fewer rows than the
								// current index.
								if(statusTable.isDisposed() == false && statusTable.getItemCount() > j)
								{
									TableItem ti = tableItemList.get(childDeviceNodesList.get(j));
									
									//the table item may be missing or already disposed
									if(ti != null && !ti.isDisposed())
									{
										ti.setText(2, exportMessage[0]);
										ti.setText(3, exportDetailedMessage[0]);
										
										if(exportStatus[0] == 0)
										{
											ti.setBackground(2, GuiApplicationMain.cPastelLightGreen);
										}
														
										if(exportStatus[0] == 1)
										{
											ti.setBackground(2, GuiApplicationMain.cPastelLightRed);
										}
														
										if(exportStatus[0] == 2)
										{
											ti.setBackground(2, GuiApplicationMain.cPastelLightOrange);
										}
										
										if(statusTable.isDisposed() == false)
										{
											statusTable.showItem(ti);
										}
									}
								}
							}
						});
					}
				}

				//finally enable buttons again
				if(parentShell.isDisposed() == false)
				{
					// Posted after all per-device updates from this thread, so the summary and
					// re-enabled controls appear after the last row update. This also runs when
					// the loop stopped early.
					parentShell.getDisplay().asyncExec(new Runnable()
					{
						public void run()
						{
							if(selectPathButton.isDisposed() == false)
							{
								selectPathButton.setEnabled(true);
							}

							if(statusLabel.isDisposed() == false)
							{
								// The totals cover only devices handled before the loop ended; a
								// missing device or one with status 0 or 2 is counted as an error.
								statusLabel.setText(al.bundle.getString("global.status") + ": " + al.bundle.getString("global.error") + " -> " + statusErrorCounter[0] + ", " + al.bundle.getString("info.txt1110") + " -> " + statusImpossibleCounter[0] + ", ok -> " + statusOkCounter[0]);
							}

							if(exportButton.isDisposed() == false)
							{
								exportButton.setEnabled(true);
							}
							
							if(scheduleExportButton.isDisposed() == false)
							{
								scheduleExportButton.setEnabled(true);
							}

							if(showAllFilter.isDisposed() == false)
							{
								showAllFilter.setEnabled(true);
							}

							if(showErrFilter.isDisposed() == false)
							{
								showErrFilter.setEnabled(true);
							}

							if(showImpFilter.isDisposed() == false)
							{
								showImpFilter.setEnabled(true);
							}

							if(nameIpBt.isDisposed() == false)
							{
								nameIpBt.setEnabled(true);
							}

							if(nameIpDescBt.isDisposed() == false)
							{
								nameIpDescBt.setEnabled(true);
							}

							if(nameDescIpBt.isDisposed() == false)
							{
								nameDescIpBt.setEnabled(true);
							}
						}
					});
				}
			}
		}).start();
	}

	//overwrite DB configuration?
	private Button btOverwriteDbConfiguration = null;
	
	//configuration name, for scheduled task
	private Text txtConfigurationId = null;
	
	//creates the export configuration panel and fields when application runs in Server/Client mode
	private void createExportModeDependentPanel_ClientServer()
	{
		// Two columns: each label sits next to its control, and the closing info label spans both.
		GridLayout gl = new GridLayout(2, false);
		gl.marginBottom = 0;
		gl.marginTop = 0;
		gl.marginLeft = 0;
		gl.marginRight = 0;
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		dependentPanel.setLayout(gl);

		Label l = new Label(dependentPanel, SWT.NONE);
		l.setText(al.bundle.getString("deviceConfigTool.overwriteExistingConfig"));
		l.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false));
		
		btOverwriteDbConfiguration = new Button(dependentPanel, SWT.CHECK);
		btOverwriteDbConfiguration.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false));
		
		l = new Label(dependentPanel, SWT.NONE);
		l.setText(al.bundle.getString("deviceConfigTool.configName"));
		l.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false));

		GridData gd = new GridData(GridData.BEGINNING, GridData.CENTER, false, false);
		gd.widthHint = 150;
		txtConfigurationId = new Text(dependentPanel, SWT.BORDER);
		// Configuration names are limited to 255 characters.
		txtConfigurationId.setTextLimit(255);
		txtConfigurationId.setLayoutData(gd);

		l = new Label(dependentPanel, SWT.NONE);
		l.setForeground(l.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
		l.setText(al.bundle.getString("deviceConfigTool.scheduledTaskInfo"));
		// Spans both columns so the info text runs under the label/control pairs.
		l.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, 2, 1));
	}
	
	//creates the button bar for the export configuration section of Import-Export Tool
	private void createExportModeButtonBar_ClientServer()
	{
		//local buttons are export, schedule backup and close
	    GridLayout gl = new GridLayout(3, true);
    	// Three equal columns give export, schedule and close the same width.
    	gl.marginBottom = 0;
	    gl.marginTop = 0;
	    gl.marginLeft = 0;
	    gl.marginRight = 0;
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		buttonBar.setLayout(gl);
		
		//create the export button
	    exportButton = new Button(buttonBar, SWT.PUSH);
		exportButton.setText(al.bundle.getString("info.txt591"));
		exportButton.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
		exportButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				//disable buttons and filters during export for client - server
				btOverwriteDbConfiguration.setEnabled(false);
				txtConfigurationId.setEnabled(false);
				
				exportButton.setEnabled(false);				
				scheduleExportButton.setEnabled(false);
								
				showAllFilter.setEnabled(false);
				showErrFilter.setEnabled(false);
				showImpFilter.setEnabled(false);
				
				exportConfigurationFiles_ClientServer(toolShell);
			}
		});

		//create the schedule export button (which will schedule automatically a backup of configurations)
		scheduleExportButton = new Button(buttonBar, SWT.PUSH);
		scheduleExportButton.setText(al.bundle.getString("deviceConfigTool.scheduleBackup"));
		scheduleExportButton.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
		scheduleExportButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				//used in editor creation for state of edit mode
				boolean editMode = false;
				
				if(cbt[0] == null)
				{
					cbt[0] = new ConfigurationBackupTask();
					cbt[0].setType(ScheduledTask.TASK_CONFIGURATION_BACKUP);
					
					//set now the list of IPs that device config will be exported
					ArrayList<String> ipList = new ArrayList<String>();
					
					// The IP list is built only when the task is created; editing an existing task
					// keeps the list it was created with.
					for(DevicesLogicTree.TreeNode devNode : childDeviceNodesList)
					{
						if(devNode != null && devNode.isDevice() && devNode.getDeviceObject() != null)
						{
							ipList.add(devNode.getDeviceObject().getDeviceAddress());
						}
					}
					
					cbt[0].setIpList(ipList);
					
					//edit mode now false, creation mode was triggered
					editMode = false;
				}
				else
				{
					editMode = true;
				}
				
				//scheduled backups always overwrite the stored configuration
				cbt[0].setOverWriteCfg(true);
				
				new ScheduledTaskEditor(parentShell, cbt[0], editMode);
				
				//in creation mode, the task is added to the server only if a start time was set
				if(!editMode)
				{
					// Without a start time the task is dropped, so the next click opens the editor
					// in creation mode with a fresh task.
					if(cbt[0].getStartTime() != null)
					{
						try
						{
							ClientCommands.getClientCommands().getServerScheduler().addNewScheduledTask(cbt[0]);
						}
						catch (Exception e1)
						{
							// A failure to reach the server leaves cbt[0] set, so the next click
							// opens that task in edit mode and does not send it again.
							MsgBox.displayBox(buttonBar.getShell(), 8, "NMP Client", "NMP Client-Server connection error.\nRestart NMP Client and check NMP Server status.");
						}
					}
					else
					{
						//set the backup config to null; there is no scheduled backup for the moment
						cbt[0] = null;
					}
				}
			}
		});

		//close button added at the end in order to be reached last by user
	    closeButton = new Button(buttonBar, SWT.PUSH);
	    // Created last so it takes the third column and comes last in tab order.
	    closeButton.setText(al.bundle.getString("global.buttonClose"));
	    closeButton.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
	    closeButton.addSelectionListener(new SelectionAdapter()
	    {
	    	public void widgetSelected(SelectionEvent e)
		    {
	    		//close tool shell
	    		toolShell.close();
		    }
	    });
	}
	
	
	/**
	 * method is started when export configurations button is clicked
	 * @param parentShell - shell which calls export configuration files
	 */
	private void exportConfigurationFiles_ClientServer(final Shell parentShell) {

		//initialize status and message lists
		statusItemList = new HashMap<DevicesLogicTree.TreeNode, Integer>();
		// All three result maps are replaced at every export start, so no result from an earlier
		// run remains.
		messageItemList = new HashMap<DevicesLogicTree.TreeNode, String>();
		messageDetailedItemList = new HashMap<DevicesLogicTree.TreeNode, String>();
		
		//set number of devices on progress bar
		if (progressBar != null && !progressBar.isDisposed()) {
			// The maximum is the node count. With 10 nodes, the bar shows 10 of 10 after the last
			// device, because the selection is set to j+1.
			progressBar.setMaximum(childDeviceNodesList.size());
		}
		
		//read configuration options before thread is started
		final boolean overWrite = btOverwriteDbConfiguration.getSelection();
		// Both options are read here on the UI thread, because SWT widgets cannot be read from the
		// export thread. The thread uses only these final copies.
		final String cfg_name = txtConfigurationId.getText();
				
		//start thread
		Thread backupThread = new Thread(new Runnable() {

			// Exports the devices one by one in list order. Every widget change is posted to the
			// UI thread with asyncExec.
			public void run() {

				//counter for the number of devices with status ok, error and impossible status
				final int[] statusOkCounter = new int[1], statusErrorCounter = new int[1], statusImpossibleCounter = new int[1];

				for (int i=0; i<childDeviceNodesList.size(); i++) {

					//stop loop with dispose of export button
					boolean[] stopLoop = new boolean[1];
					if (exportButton != null && !exportButton.isDisposed()) {
						exportButton.getDisplay().syncExec(new Runnable() {

							// A disposed export button, or one enabled again, is the cancel signal
							// for this loop.
							public void run() {

								//check if button is disposed or enabled again --> stop loop to cancel export
								if (exportButton.isDisposed() || (!exportButton.isDisposed() && exportButton.isEnabled())) {
									stopLoop[0] = true;
								}
							}
						});
					} else {
						// With no usable export button, the loop ends before the next device.
						stopLoop[0] = true;
					}

					if (stopLoop[0] == true || parentShell == null) {
						
						//stop the for-loop
						break;
					}
					
					//get current node and device object
					final int j = i;
					// A null device falls through to the error branch below.
					DeviceObject device = childDeviceNodesList.get(i).getDeviceObject();

					//set error status (1), message and default detailed message; 0 = ok, 2 = impossible
					final int[] exportStatus = {1};
					// Defaults are error values. Only a recognised success, overwrite or
					// not-possible result below replaces them.
					final String[] exportMessage = {al.bundle.getString("global.error")};
					final String[] exportDetailedMessage = {al.bundle.getString("cfgExpImp_detStatus_error")};

					//check that device is neither offline nor unknown
					if (device != null && device.getDeviceStatus() != DeviceTypeAndStatus.STATUS_UNAVAILABLE && device.getDeviceStatus() != DeviceTypeAndStatus.STATUS_NO_STATUS) {

						//check if model includes support for configuration files
						if (device.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_G7
								|| device.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_G6s
								|| (device.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_UDP && device.checkDeviceUdpDataFrame("M"))
								|| (device.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_XML && device.checkDeviceUdpDataFrame("Y"))
								|| device.getDeviceType() == DeviceTypeAndStatus.SNMP_CONV_24_NEW
								|| device.getDeviceType() == DeviceTypeAndStatus.SNMP_CONV_12_NEW
								|| device.getDeviceType() == DeviceTypeAndStatus.LMMP_DEVICE) {

                            //begin with exporting configuration via NMP Server
                            int exportTest = DeviceConfigurationLoadSave.STATUS_BACKUP_ERROR;

                            // Every branch makes the same call with the same arguments. The
                            // branches differ only in which devices reach the call.
                            try {

                                if (device.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_UDP && device.checkDeviceUdpDataFrame("M")) {

									//start exporting configuration via NMP Server
									exportTest = ClientCommands.getClientCommands().getDeviceConfigurationOperations().
											exportSingleDeviceConfiguration(
													cfg_name, 
                                                    device.getDeviceAddress(),
                                                    ClientLoginManager.getInstance().getUser(),
													overWrite);

								} else if (device.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_XML && device.checkDeviceUdpDataFrame("Y")
										|| (device.getDeviceType() == DeviceTypeAndStatus.LMMP_DEVICE) && device.checkDeviceUdpDataFrame("Y")) {

									//start exporting configuration via NMP Server
									exportTest = ClientCommands.getClientCommands().getDeviceConfigurationOperations().
											exportSingleDeviceConfiguration(
													cfg_name, 
                                                    device.getDeviceAddress(),
                                                    ClientLoginManager.getInstance().getUser(),
													overWrite);

								} else if (device.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_G7) {

									//start exporting configuration via NMP Server
									exportTest = ClientCommands.getClientCommands().getDeviceConfigurationOperations().
											exportSingleDeviceConfiguration(
													cfg_name, 
                                                    device.getDeviceAddress(),
                                                    ClientLoginManager.getInstance().getUser(), 
													overWrite);

								} else if (device.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_G6s) {

									//start exporting configuration via NMP Server
									exportTest = ClientCommands.getClientCommands().getDeviceConfigurationOperations().
											exportSingleDeviceConfiguration(
													cfg_name, 
                                                    device.getDeviceAddress(),
                                                    ClientLoginManager.getInstance().getUser(), 
													overWrite);

								} else if (device.getDeviceType() == DeviceTypeAndStatus.LMMP_DEVICE) {

									//start exporting configuration via NMP Server
									exportTest = ClientCommands.getClientCommands().getDeviceConfigurationOperations().
											exportSingleDeviceConfiguration(
													cfg_name, 
                                                    device.getDeviceAddress(),
                                                    ClientLoginManager.getInstance().getUser(), 
													overWrite);
								} else if (device.getDeviceType() == DeviceTypeAndStatus.SNMP_CONV_24_NEW || device.getDeviceType() == DeviceTypeAndStatus.SNMP_CONV_12_NEW) {
									
									exportTest = ClientCommands.getClientCommands().getDeviceConfigurationOperations().
											exportSingleDeviceConfiguration(
													cfg_name, 
                                                    device.getDeviceAddress(),
                                                    ClientLoginManager.getInstance().getUser(), 
													overWrite);
								}

							} catch (Exception e) {
								
								// After an exception, exportTest keeps STATUS_BACKUP_ERROR, so the
								// device is counted and shown as an error.
								MsgBox.displayBox(parentShell, 8, 
										"NMP Client", 
										"NMP Client-Server connection error.\nRestart NMP Client and check NMP Server status.");
							}

							//check status and get ACK (okay or error)
							if (exportTest == DeviceConfigurationLoadSave.STATUS_BACKUP_OK) {
								
								// Plain success counts as ok (status 0).
								exportStatus[0] = 0;
								exportMessage[0] = "ok";
								exportDetailedMessage[0] = al.bundle.getString("cfgExpImp_detStatus_ok");
								statusOkCounter[0]++;
								
							} else if (exportTest == DeviceConfigurationLoadSave.STATUS_BACKUP_OVERWTITTEN) {

								// Overwriting an existing stored configuration still counts as ok
								// (status 0).
								exportStatus[0] = 0;
								exportMessage[0] = al.bundle.getString("cfgExpImp_overwritten");
								exportDetailedMessage[0] = al.bundle.getString("cfgExpImp_detStatus_overwritten");
								statusOkCounter[0]++;
								
							} else if (exportTest == DeviceConfigurationLoadSave.STATUS_BACKUP_NOT_OVERWTITTEN) {

								// Leaving the stored configuration unchanged also counts as ok
								// (status 0).
								exportStatus[0] = 0;
								exportMessage[0] = al.bundle.getString("cfgExpImp_not_overwritten");
								exportDetailedMessage[0] = al.bundle.getString("cfgExpImp_detStatus_not_overwritten");
								statusOkCounter[0]++;
								
							} else if (exportTest == DeviceConfigurationLoadSave.STATUS_BACKUP_NOT_POSSIBLE) {

								// The server's not-possible answer is shown as impossible (status
								// 2), not as an error.
								exportStatus[0] = 2;
								exportMessage[0] = al.bundle.getString("info.txt1110");
								exportDetailedMessage[0] = al.bundle.getString("cfgExpImp_detStatus_not_possible");
								statusImpossibleCounter[0]++;
								
							} else {
								// Any other return code keeps the error defaults.
								statusErrorCounter[0]++;
							}
						} else {

							//set impossible status
							exportStatus[0] = 2;
							// A model without configuration file support is reported as
							// impossible, not as an error.
							exportMessage[0] = al.bundle.getString("info.txt1110");
							exportDetailedMessage[0] = al.bundle.getString("cfgExpImp_detStatus_not_possible");
							statusImpossibleCounter[0]++;
						}
					} else {
						// A null, offline or unknown device keeps the error defaults.
						statusErrorCounter[0]++;
					}

					//set status and message in list
					statusItemList.put(childDeviceNodesList.get(i), exportStatus[0]);
					// Results are stored per node before the row update is queued.
					messageItemList.put(childDeviceNodesList.get(i), exportMessage[0]);
					messageDetailedItemList.put(childDeviceNodesList.get(i), exportDetailedMessage[0]);

					//update progress bar and status table entry
					if (progressBar != null && !progressBar.isDisposed()) {
						// The status and message arrays are created fresh in each iteration. So
						// each queued runnable shows its own device's values, even if it runs
						// after later iterations.
						progressBar.getDisplay().asyncExec(new Runnable() {

							public void run() {

								if (!progressBar.isDisposed()) {
									// j is zero-based. After the first device (j=0), the bar shows
									// 1.
									progressBar.setSelection(j+1);
								}

								// The row is looked up by node, not by index. The item count check
								// skips the update if the table has fewer rows than this position.
								if (!statusTable.isDisposed() && statusTable.getItemCount() > j) {
									TableItem ti = tableItemList.get(childDeviceNodesList.get(j));
									if (ti != null && !ti.isDisposed()) {
										// Column 2 holds the short message and column 3 the
										// detailed one. Only column 2 is colored.
										ti.setText(2, exportMessage[0]);
										ti.setText(3, exportDetailedMessage[0]);
										if (exportStatus[0] == 0) {
											ti.setBackground(2, GuiApplicationMain.cPastelLightGreen);
										} else if (exportStatus[0] == 1) {
											ti.setBackground(2, GuiApplicationMain.cPastelLightRed);
										} else if (exportStatus[0] == 2) {
											ti.setBackground(2, GuiApplicationMain.cPastelLightOrange);
										}

										if (!statusTable.isDisposed()) {
											statusTable.showItem(ti);
										}
									}
								}
							}
						});
					}
				}

				//display number of status ok, impossible and error devices
				if (!parentShell.isDisposed()) {
					// Runs once, after the loop finishes or is cancelled. On cancel, the three
					// counters add up to fewer than the number of nodes.
					parentShell.getDisplay().asyncExec(new Runnable() {
						public void run() {

							//enable overwrite button
							if (!btOverwriteDbConfiguration.isDisposed()) {
								btOverwriteDbConfiguration.setEnabled(true);
							}

							//enable name field
							if (!txtConfigurationId.isDisposed()) {
								txtConfigurationId.setEnabled(true);
							}

							//update status label
							if (!statusLabel.isDisposed()) {

								// Example label: "Status: Error -> 1, <impossible text> -> 2, ok
								// -> 7".
								statusLabel.setText(al.bundle.getString("global.status")
										+ ": "
										+ al.bundle.getString("global.error") + " -> "
										+ statusErrorCounter[0] + ", "
										+ al.bundle.getString("info.txt1110") + " -> "
										+ statusImpossibleCounter[0] + ", " +
										"ok -> "
										+ statusOkCounter[0]
										);
							}

							//enable export buttons and filter buttons
							if (!exportButton.isDisposed()) {
								// Enabling the export button is also the loop's cancel signal.
								// That is harmless here, because the loop has already ended.
								exportButton.setEnabled(true);
							}
							if (!scheduleExportButton.isDisposed()) {
								scheduleExportButton.setEnabled(true);
							}

							if (!showAllFilter.isDisposed()) {
								showAllFilter.setEnabled(true);
							}
							if (!showErrFilter.isDisposed()) {
								showErrFilter.setEnabled(true);
							}
							if (!showImpFilter.isDisposed()) {
								showImpFilter.setEnabled(true);
							}
						}
					});
				}
			}
		});
		// The method returns at once. Results appear only through the queued UI updates.
		backupThread.start();
	}
	
	//select all categories button
	private Button selectAllCategoriesBt = null;
	
	//category port settings button
	private Button categoryPortSettingsBt = null;
	
	//category device settings button
	private Button categoryDeviceSettingsBt = null;
	
	//category poe button
	private Button categoryPoeBt = null;
	
	//category qos button
	private Button categoryQosBt = null;
	
	//category vlan button
	private Button categoryVlanBt = null;
	
	//category snmp button
	private Button categorySnmpBt = null;
	
	//category snmp overwrite g6 snmp engine id button
	private Button categorySnmp_overwriteG6SnmpEngineIdBt = null;
	
	//category snmp overwrite g6 snmp engine id label
	private Label categorySnmp_overwriteG6SnmpEngineIdLbl = null;
	
	//category port access control button
	private Button categoryPortAccessControlBt = null;
	
	//category radius button
	private Button categoryRadiusBt = null;
	
	//category syslog button
	private Button categorySyslogBt = null;
	
	//category stp button
	private Button categoryStpBt = null;
	
	//category igmp button
	private Button categoryIgmpBt = null;
	
	//category user interfaces button
	private Button categoryUserInterfacesBt = null;
	
	//category CDP button
	private Button categoryCdpBt = null;
	
	//category RTC button
	private Button categoryRtcBt = null;
	
	//category LACP button
	private Button categoryLacpBt = null;
	
	//category MSP 1000 button
	private Button categoryMsp1000Bt = null;

    // import - specific configuration file mode
    // components
    private Button importAndApplyButton = null;
    private Button importIntoEditorButton = null;

    // methods
    private void createImportModeDependentPanel() {
        // platform dependent file separator
        String fileSeparator = System.getProperty("file.separator");

        // configure dependent panel
        GridLayout gl = new GridLayout(1, false);
        // Builds the path selector, the category check boxes and the SNMP extra option inside
        // dependentPanel. With all margins at zero the panel lines up with its parent.
        // specificConfigurationFileMode, singleDevice, allG7OrG6sType and childDeviceNodesList are
        // read here, so they must be set before this runs.
        gl.marginBottom = 0;
        gl.marginTop = 0;
        gl.marginLeft = 0;
        gl.marginRight = 0;
        gl.marginHeight = 0;
        gl.marginWidth = 0;
        dependentPanel.setLayout(gl);

        // different constructions for specific configuration file mode
        if (!specificConfigurationFileMode) {

            // check and create directory, if not exists
            File configDir = new File(al.getAppDataPath() + "/DeviceConfigurationFiles");
            // mkdirs also creates missing parent folders; its result is not checked.
            if (!configDir.exists()) configDir.mkdirs();

            // initialize necessary values/variables
            directoryPath = al.getAppDataPath() + "/DeviceConfigurationFiles";

            // components for selecting directory
            Label l = new Label(dependentPanel, SWT.NONE);
            l.setText(al.bundle.getString("info.txt855"));
            l.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false, false));
            selectPathButton = new Button(dependentPanel, SWT.PUSH);
            selectPathButton.setText(al.bundle.getString("info.txt830"));
            selectPathButton.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, false, false));
            final Label pathLabel = new Label(dependentPanel, SWT.NONE);
            pathLabel.setText(al.bundle.getString("global.default") + ": " + al.pathLengthShortener(al.getAppDataPath() + fileSeparator + fileSeparator + "DeviceConfigurationFiles", 60));
            pathLabel.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false, false));

            // select path - select-listener
            selectPathButton.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    DirectoryDialog dd = new DirectoryDialog(toolShell);
                    dd.setText(al.bundle.getString("info.txt830"));
                    dd.setMessage(al.bundle.getString("info.txt805"));
                    // The folder dialog always starts in the default folder, not in the last
                    // chosen one.
                    dd.setFilterPath(al.getAppDataPath() + "/DeviceConfigurationFiles");
                    String dir = dd.open();
                    // A null result means the dialog was cancelled, so the previous path stays.
                    if (dir != null) {
                        directoryPath = dir;
                        // Long paths are shortened to 60 characters for display, and pack()
                        // resizes the label to the new text.
                        pathLabel.setText(al.pathLengthShortener(directoryPath, 60));
                        pathLabel.pack();
                    }
                }
            });

            // add a horizontal separator
            l = new Label(dependentPanel, SWT.SEPARATOR | SWT.HORIZONTAL);
            l.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
        } else {

            // initialize selection components
            selectPathButton = new Button(dependentPanel, SWT.PUSH);
            selectPathButton.setText(al.bundle.getString("info.txt1114"));
            selectPathButton.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, false, false));
            final Label pathLabel = new Label(dependentPanel, SWT.NONE);
            pathLabel.setText(al.bundle.getString("info.txt369_1") + ":");
            pathLabel.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false, false));

            // select path - select-listener
            selectPathButton.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    // check and create directory, if not exists
                    File configDir = new File(al.getAppDataPath() + "/DeviceConfigurationFiles");
                    // The default folder is created on each click, so the dialog's fallback start
                    // folder exists.
                    if (!configDir.exists())
                        configDir.mkdirs();
                    // Only files with these extensions are offered in the open dialog.
                    String[] filterExtensions = {"*.xml", "*.yml", "*.g6s", "*.bmscf", "*.bmpccf", "*.mscf", "*.mpccf"};
                    FileDialog dlg = new FileDialog(toolShell, SWT.OPEN);
                    dlg.setText(al.bundle.getString("popup.dev.txt18"));
                    // The remembered folder is used unless it is missing or empty; then the
                    // default configuration folder is used.
                    if (al.getApplicationConfigData().get("lastDevCfgPath") != null
                            && !al.getApplicationConfigData().get("lastDevCfgPath").equals("")) {
                        dlg.setFilterPath(al.getApplicationConfigData().get("lastDevCfgPath"));
                    } else {
                        dlg.setFilterPath(al.getAppDataPath() + "/DeviceConfigurationFiles");
                    }
                    dlg.setFilterExtensions(filterExtensions);
                    String dir = dlg.open();
                    if (dir != null) {
                        // The parent folder of the chosen file is remembered so the next file
                        // dialog opens there.
                        al.getApplicationConfigData().put("lastDevCfgPath", new File(dir).getParent());
                        // In file mode directoryPath holds the full path of the chosen file, not a
                        // folder.
                        directoryPath = dir;
                        pathLabel.setText(al.bundle.getString("info.txt369_1") + ": " + dlg.getFileName());
                        pathLabel.pack();
                    }
                }
            });

            // add a separator
            Label l = new Label(dependentPanel, SWT.SEPARATOR | SWT.HORIZONTAL);
            l.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
        }

        // select categories
        // create category container
        GridData importCategoryContainerGridData = new GridData(SWT.FILL, GridData.CENTER, true, false);
        Composite importCategoryContainerComposite = new Composite(dependentPanel, SWT.NONE);
        importCategoryContainerComposite.setLayoutData(importCategoryContainerGridData);
        // ### SELECT CATEGORIES: CATEGORIES VIA GRIDLAYOUT
        // create gridlayout with 4 columns
        importCategoryContainerComposite.setLayout(new GridLayout(4, false));
        // add components
        selectAllCategoriesBt = new Button(importCategoryContainerComposite, SWT.CHECK);
        selectAllCategoriesBt.setText(al.bundle.getString("info.txt553"));
        // Spanning all 4 columns keeps the select-all box and the hint label below it on rows of
        // their own.
        selectAllCategoriesBt.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false, false, 4, 0));
        Label l = new Label(importCategoryContainerComposite, SWT.NONE);
        l.setText(al.bundle.getString("info.txt1116"));
        l.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false, false, 4, 0));
        if (!singleDevice) {
            // The IP box is disabled and kept only as a local variable, so its state is never
            // read; it appears only when more than one device is handled and takes the first grid
            // cell, shifting the other boxes.
            final Button categoryIpSettingsBt = new Button(importCategoryContainerComposite, SWT.CHECK);
            categoryIpSettingsBt.setText("IP");
            categoryIpSettingsBt.setLayoutData(new GridData());
            categoryIpSettingsBt.setEnabled(false);
        }
        categoryPortSettingsBt = new Button(importCategoryContainerComposite, SWT.CHECK);
        categoryPortSettingsBt.setText(al.bundle.getString("info.txt142"));
        categoryPortSettingsBt.setLayoutData(new GridData());
        categoryDeviceSettingsBt = new Button(importCategoryContainerComposite, SWT.CHECK);
        categoryDeviceSettingsBt.setText(al.bundle.getString("popup.dev.txt26") + " (User information, SFP, Ring)");
        categoryDeviceSettingsBt.setLayoutData(new GridData());
        categoryPoeBt = new Button(importCategoryContainerComposite, SWT.CHECK);
        categoryPoeBt.setText("PoE");
        categoryPoeBt.setLayoutData(new GridData());
        categoryQosBt = new Button(importCategoryContainerComposite, SWT.CHECK);
        categoryQosBt.setText("QoS");
        categoryQosBt.setLayoutData(new GridData());
        categoryVlanBt = new Button(importCategoryContainerComposite, SWT.CHECK);
        categoryVlanBt.setText("VLAN");
        categoryVlanBt.setLayoutData(new GridData());
        categorySnmpBt = new Button(importCategoryContainerComposite, SWT.CHECK);
        categorySnmpBt.setText("SNMP");
        categorySnmpBt.setLayoutData(new GridData());
        // SNMP Category: Extra-Options for G6 devices
        categorySnmpBt.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {

                // check if any G6 or NM3 device is found
                boolean anyG6orNm3 = false;
                // Nodes that are null, not devices or have no device object are skipped; the first
                // match stops the scan.
                for (DevicesLogicTree.TreeNode devNode : childDeviceNodesList) {
                    if (devNode == null
                            || !devNode.isDevice()
                            || devNode.getDeviceObject() == null) continue;
                    if (devNode.getDeviceObject().getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_XML
                            || (devNode.getDeviceObject().getDeviceType() == DeviceTypeAndStatus.LMMP_DEVICE
                            && devNode.getDeviceObject().checkDeviceUdpDataFrame("Y"))) {
                        anyG6orNm3 = true;
                        break;
                    }
                }
                // The extra option appears only when SNMP is checked and at least one matching
                // device is in childDeviceNodesList.
                categorySnmp_overwriteG6SnmpEngineIdLbl
                        .setVisible(anyG6orNm3 && categorySnmpBt.getSelection());
                // The engine-id option is cleared on every SNMP toggle, so turning SNMP off never
                // leaves a hidden option checked.
                categorySnmp_overwriteG6SnmpEngineIdBt.setSelection(false);
                categorySnmp_overwriteG6SnmpEngineIdBt
                        .setVisible(anyG6orNm3 && categorySnmpBt.getSelection());
            }
        });
        categoryPortAccessControlBt = new Button(importCategoryContainerComposite, SWT.CHECK);
        categoryPortAccessControlBt.setText(al.bundle.getString("popup.dev.txt11"));
        categoryPortAccessControlBt.setLayoutData(new GridData());
        categoryRadiusBt = new Button(importCategoryContainerComposite, SWT.CHECK);
        categoryRadiusBt.setText("RADIUS");
        categoryRadiusBt.setLayoutData(new GridData());
        categorySyslogBt = new Button(importCategoryContainerComposite, SWT.CHECK);
        categorySyslogBt.setText("Syslog/Logging/Events");
        categorySyslogBt.setLayoutData(new GridData());
        categoryStpBt = new Button(importCategoryContainerComposite, SWT.CHECK);
        categoryStpBt.setText("STP");
        categoryStpBt.setLayoutData(new GridData());
        categoryIgmpBt = new Button(importCategoryContainerComposite, SWT.CHECK);
        categoryIgmpBt.setText("Multicast Snooping");
        categoryIgmpBt.setLayoutData(new GridData());
        categoryUserInterfacesBt = new Button(importCategoryContainerComposite, SWT.CHECK);
        categoryUserInterfacesBt.setText(al.bundle.getString("info.txt255") + " (Access, CLI, Web, Files)");
        categoryUserInterfacesBt.setLayoutData(new GridData());
        categoryCdpBt = new Button(importCategoryContainerComposite, SWT.CHECK);
        categoryCdpBt.setText("CDP/LLDP");
        categoryCdpBt.setLayoutData(new GridData());
        categoryRtcBt = new Button(importCategoryContainerComposite, SWT.CHECK);
        categoryRtcBt.setText("RTC");
        categoryRtcBt.setLayoutData(new GridData());
        categoryLacpBt = new Button(importCategoryContainerComposite, SWT.CHECK);
        categoryLacpBt.setText("LACP");
        categoryLacpBt.setLayoutData(new GridData());
        categoryMsp1000Bt = new Button(importCategoryContainerComposite, SWT.CHECK);
        categoryMsp1000Bt.setText("MSP1000");
        categoryMsp1000Bt.setLayoutData(new GridData());

        // select all categories button - select-listener
        selectAllCategoriesBt.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                categoryPortSettingsBt.setSelection(((Button) e.widget).getSelection());
                categoryDeviceSettingsBt.setSelection(((Button) e.widget).getSelection());
                categoryPoeBt.setSelection(((Button) e.widget).getSelection());
                categoryQosBt.setSelection(((Button) e.widget).getSelection());
                categoryVlanBt.setSelection(((Button) e.widget).getSelection());
                categorySnmpBt.setSelection(((Button) e.widget).getSelection());
                // Button.setSelection fires no selection event in SWT, so the SNMP listener is
                // called by hand to show or hide the G6/NM3 engine-id option to match.
                categorySnmpBt.notifyListeners(SWT.Selection, null);
                categoryPortAccessControlBt.setSelection(((Button) e.widget).getSelection());
                categoryRadiusBt.setSelection(((Button) e.widget).getSelection());
                categorySyslogBt.setSelection(((Button) e.widget).getSelection());
                categoryStpBt.setSelection(((Button) e.widget).getSelection());
                categoryIgmpBt.setSelection(((Button) e.widget).getSelection());
                categoryUserInterfacesBt.setSelection(((Button) e.widget).getSelection());
                categoryCdpBt.setSelection(((Button) e.widget).getSelection());
                categoryRtcBt.setSelection(((Button) e.widget).getSelection());
                categoryLacpBt.setSelection(((Button) e.widget).getSelection());
                categoryMsp1000Bt.setSelection(((Button) e.widget).getSelection());
                // While select-all is checked, every category box is disabled so none can be
                // unchecked on its own; unchecking select-all clears and re-enables them all.
                categoryPortSettingsBt.setEnabled(!((Button) e.widget).getSelection());
                categoryDeviceSettingsBt.setEnabled(!((Button) e.widget).getSelection());
                categoryPoeBt.setEnabled(!((Button) e.widget).getSelection());
                categoryQosBt.setEnabled(!((Button) e.widget).getSelection());
                categoryVlanBt.setEnabled(!((Button) e.widget).getSelection());
                categorySnmpBt.setEnabled(!((Button) e.widget).getSelection());
                categoryPortAccessControlBt.setEnabled(!((Button) e.widget).getSelection());
                categoryRadiusBt.setEnabled(!((Button) e.widget).getSelection());
                categorySyslogBt.setEnabled(!((Button) e.widget).getSelection());
                categoryStpBt.setEnabled(!((Button) e.widget).getSelection());
                categoryIgmpBt.setEnabled(!((Button) e.widget).getSelection());
                categoryUserInterfacesBt.setEnabled(!((Button) e.widget).getSelection());
                categoryCdpBt.setEnabled(!((Button) e.widget).getSelection());
                categoryRtcBt.setEnabled(!((Button) e.widget).getSelection());
                categoryLacpBt.setEnabled(!((Button) e.widget).getSelection());
                categoryMsp1000Bt.setEnabled(!((Button) e.widget).getSelection());
            }
        });

        // additional restriction for SNMP Converters
        if (specificConfigurationFileMode
                && childDeviceNodesList != null
                && childDeviceNodesList.size() == 1
                && childDeviceNodesList.get(0) != null
                && childDeviceNodesList.get(0).isDevice()
                && childDeviceNodesList.get(0).getDeviceObject() != null
                && (childDeviceNodesList.get(0).getDeviceObject().getDeviceType() ==
                DeviceTypeAndStatus.SNMP_CONV_12_NEW || childDeviceNodesList.get(0).getDeviceObject().getDeviceType() ==
                DeviceTypeAndStatus.SNMP_CONV_24_NEW || childDeviceNodesList.get(0).getDeviceObject().getDeviceType() ==
                DeviceTypeAndStatus.UDP_CONV_12_NEW || childDeviceNodesList.get(0).getDeviceObject().getDeviceType() ==
                DeviceTypeAndStatus.UDP_CONV_24_NEW)) {
            // mark "selectAllCategoriesBt" as selected
            selectAllCategoriesBt.setSelection(true);
            // hide the category container from GUI
            importCategoryContainerGridData.heightHint = 0;
            // layout() must run so the changed heightHint takes effect and the container
            // collapses.
            dependentPanel.layout();
        }

        // additional restriction for all G7 or G6s devices
        if (allG7OrG6sType) {
            // mark "selectAllCategoriesBt" as selected
            selectAllCategoriesBt.setSelection(true);
            // hide the category container from GUI
            importCategoryContainerGridData.heightHint = 0;
            dependentPanel.layout();
        }

        // additional options for SNMP category, shown only while SNMP is selected
        categorySnmp_overwriteG6SnmpEngineIdLbl = new Label(importCategoryContainerComposite, SWT.SEPARATOR | SWT.HORIZONTAL);
        categorySnmp_overwriteG6SnmpEngineIdLbl.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 4, 0));
        // At this point categorySnmpBt has only been set through setSelection calls on other
        // buttons, none of which fire listeners, so the option starts hidden; it is shown only
        // after a later SNMP toggle.
        categorySnmp_overwriteG6SnmpEngineIdLbl.setVisible(categorySnmpBt.getSelection());
        categorySnmp_overwriteG6SnmpEngineIdBt = new Button(importCategoryContainerComposite, SWT.CHECK);
        categorySnmp_overwriteG6SnmpEngineIdBt
                .setText("[G6/NM3] "
                        + al.bundle.getString("overwriteSnmpEngineIdWithTargetMacAddress"));
        categorySnmp_overwriteG6SnmpEngineIdBt
                .setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false,
                        false, 4, 0));
        categorySnmp_overwriteG6SnmpEngineIdBt.setVisible(categorySnmpBt.getSelection());
    }


	/**
	 * Fills the button bar with the two import buttons and a close button. buttonBar, al and
	 * toolShell must exist before this runs. The path, category and filter buttons must exist
	 * before any click, because the listeners use them without null checks.
	 */
	private void createImportModeButtonBar(){

		// Two equal-width columns hold the two import buttons side by side.
		GridLayout gl = new GridLayout(2, true);
		gl.marginBottom = 0;
		gl.marginTop = 0;
		gl.marginLeft = 0;
		gl.marginRight = 0;
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		buttonBar.setLayout(gl);

		importAndApplyButton = new Button(buttonBar, SWT.PUSH);
		importAndApplyButton.setText(al.bundle.getString("info.txt854"));
		importAndApplyButton.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
		importAndApplyButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				/** 
				 * test requirements
				 */

				boolean test = true;
				// Errors are collected rather than returned early, so a missing category and a
				// missing path are both listed in one dialog, one "- " line each.
				String message = "";

				/**
				 * category check
				 */
				if(!anyImportCategorySelected()){
					test = false;
					message += "- "+al.bundle.getString("info.txt939")+"\n";
				}
				
				/** 
				 * directory check
				 */
				if(directoryPath==null){
					test = false;
					// The missing-path text depends on specificConfigurationFileMode, since the
					// path is then a single file rather than a directory.
					if(!specificConfigurationFileMode) message += "- "+al.bundle.getString("info.txt855")+"\n";
					else message += "- "+al.bundle.getString("info.txt1114")+"\n";
				}



				if(test){

					// Every control that could change the path, the categories or the filter is
					// locked before the import starts. This keeps the running import's inputs
					// fixed and stops a second import being started.
					selectPathButton.setEnabled(false);
					
					/** category buttons **/
					selectAllCategoriesBt.setEnabled(false);
					categoryPortSettingsBt.setEnabled(false);
					categoryDeviceSettingsBt.setEnabled(false);
					categoryPoeBt.setEnabled(false);
					categoryQosBt.setEnabled(false);
					categoryVlanBt.setEnabled(false);
					categorySnmpBt.setEnabled(false);
					categorySnmp_overwriteG6SnmpEngineIdBt.setEnabled(false);
					categoryPortAccessControlBt.setEnabled(false);
					categoryRadiusBt.setEnabled(false);
					categorySyslogBt.setEnabled(false);
					categoryStpBt.setEnabled(false);
					categoryIgmpBt.setEnabled(false);
					categoryUserInterfacesBt.setEnabled(false);
					categoryCdpBt.setEnabled(false);
					categoryRtcBt.setEnabled(false);
					categoryLacpBt.setEnabled(false);
					categoryMsp1000Bt.setEnabled(false);
					
					/** button bar buttons **/
					importAndApplyButton.setEnabled(false);
					if(importIntoEditorButton!=null) importIntoEditorButton.setEnabled(false);
					showAllFilter.setEnabled(false);
					showErrFilter.setEnabled(false);
					showImpFilter.setEnabled(false);
					
					// true applies the imported configuration; the editor button passes false
					// instead.
					importConfigurationFiles(true,directoryPath,toolShell);
				}else{
					MessageBox mb = new MessageBox(toolShell,SWT.ICON_ERROR);
					mb.setText(al.bundle.getString("global.error"));
					mb.setMessage(message);
					mb.open();
				}

			}
		});

		importIntoEditorButton = new Button(buttonBar, SWT.PUSH);
		importIntoEditorButton.setText(al.bundle.getString("info.txt856"));
		importIntoEditorButton.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
		importIntoEditorButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {


				/** 
				 * test requirements
				 */
				boolean test = true;
				String message = "";

				/**
				 * category check
				 */
				if(!anyImportCategorySelected()){
					test = false;
					message += "- "+al.bundle.getString("info.txt939")+"\n";
				}

				/** 
				 * directory check
				 */
				if(directoryPath==null){
					test = false;
					if(!specificConfigurationFileMode) message += "- "+al.bundle.getString("info.txt855")+"\n";
					else message += "- "+al.bundle.getString("info.txt1114")+"\n";
				}

				if(test){

					selectPathButton.setEnabled(false);
					
					/** category buttons **/
					selectAllCategoriesBt.setEnabled(false);
					categoryPortSettingsBt.setEnabled(false);
					categoryDeviceSettingsBt.setEnabled(false);
					categoryPoeBt.setEnabled(false);
					categoryQosBt.setEnabled(false);
					categoryVlanBt.setEnabled(false);
					categorySnmpBt.setEnabled(false);
					categorySnmp_overwriteG6SnmpEngineIdBt.setEnabled(false);
					categoryPortAccessControlBt.setEnabled(false);
					categoryRadiusBt.setEnabled(false);
					categorySyslogBt.setEnabled(false);
					categoryStpBt.setEnabled(false);
					categoryIgmpBt.setEnabled(false);
					categoryUserInterfacesBt.setEnabled(false);
					categoryCdpBt.setEnabled(false);
					categoryRtcBt.setEnabled(false);
					categoryLacpBt.setEnabled(false);	
					categoryMsp1000Bt.setEnabled(false);
					
					/** button bar buttons **/
					importAndApplyButton.setEnabled(false);
					if(importIntoEditorButton!=null) importIntoEditorButton.setEnabled(false);
					showAllFilter.setEnabled(false);
					showErrFilter.setEnabled(false);
					showImpFilter.setEnabled(false);
					
					// false imports into the editor without applying.
					importConfigurationFiles(false,directoryPath,toolShell);
				}else{
					MessageBox mb = new MessageBox(toolShell,SWT.ICON_ERROR);
					mb.setText(al.bundle.getString("global.error"));
					mb.setMessage(message);
					mb.open();
				}

			}
		});
		// With the defaults (singleDevice false, allG7OrG6sType true) this button starts disabled.
		// Both flags must therefore be set before this method runs, because they are read only
		// once here.
		importIntoEditorButton.setEnabled( singleDevice && !allG7OrG6sType );

		closeButton = new Button(buttonBar, SWT.PUSH);
		closeButton.setText(al.bundle.getString("global.buttonClose"));
		// Spans both columns, so the close button sits alone on the second row.
		closeButton.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false,2,0));
		closeButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				toolShell.close();
			}
		});

	}

	/**
	 * Imports one configuration file per device in childDeviceNodesList on a worker thread and
	 * reports each result in the status table. With apply set, the imported settings are also
	 * applied to the device. In folder mode a null path falls back to the application data folder.
	 * In specific-file mode a null path, or any path that does not exist, starts no worker and
	 * changes no widget.
	 */
	private void importConfigurationFiles(boolean apply, String path, Shell parentShell) {

		// reset item list
		statusItemList = new HashMap<DevicesLogicTree.TreeNode, Integer>();
		// Both result maps are replaced on every run so results of an earlier import never mix
		// with the current one.
		messageItemList = new HashMap<DevicesLogicTree.TreeNode, String>();

		// you can choose a specific configuration file to import or select a folder
		// that contains all necessary configuration files
		if (path == null && !specificConfigurationFileMode) {
			// if there is no path given we consider the default one
			path = this.al.getAppDataPath() + "/DeviceConfigurationFiles";
		}

		// check if a path is set
		if (path != null) {

			// Depending on specificConfigurationFileMode this is either the one selected file or
			// the folder that is searched per device.
			final File configuration = new File(path);

			// set progress bar size
			if (this.progressBar != null && !this.progressBar.isDisposed()) {
				// The maximum equals the device count, and each finished device sets the selection
				// to its index plus one. With 5 devices the bar shows 3 of 5 after the third
				// device and is full after the last.
				this.progressBar.setMaximum(this.childDeviceNodesList.size());
			}

			// check if the file exists
			if (configuration.exists()) {

				// read all the selected categories checkboxes
				final boolean portSet = this.categoryPortSettingsBt.getSelection();
				// The checkbox states are read here on the calling thread before the worker
				// starts, because SWT throws an invalid thread access error when a widget is read
				// from another thread. The worker only uses these final copies.
				final boolean deviceSet = this.categoryDeviceSettingsBt.getSelection();
				final boolean poeSet = this.categoryPoeBt.getSelection();
				final boolean prioSet = this.categoryQosBt.getSelection();
				final boolean vlanSet = this.categoryVlanBt.getSelection();
				final boolean snmpSet = this.categorySnmpBt.getSelection();
				final boolean pacSet = this.categoryPortAccessControlBt.getSelection();
				final boolean radiusSet = this.categoryRadiusBt.getSelection();
				final boolean syslogSet = this.categorySyslogBt.getSelection();
				final boolean stpSet = this.categoryStpBt.getSelection();
				final boolean igmpSet = this.categoryIgmpBt.getSelection();
				final boolean userInterfacesSet = this.categoryUserInterfacesBt.getSelection();
				final boolean cdpSet = this.categoryCdpBt.getSelection();
				final boolean rtcSet = this.categoryRtcBt.getSelection();
				final boolean lacpSet = this.categoryLacpBt.getSelection();
				final boolean  msp1000Set = this.categoryMsp1000Bt.getSelection();
				final boolean snmp_overwriteG6SnmpEngineId = this.categorySnmp_overwriteG6SnmpEngineIdBt.getSelection();

				// handle thread
				Thread t = new Thread(new Runnable() {
					@Override
					public void run() {

						// used counters
						int[] statusOkCounter = {0};
						int[] statusErrorCounter = {0};
						int[] statusImpossibleCounter = {0};

						// create a file name filter that will be used to search for each ip address
						// specific file
						FileNameFilter fileNameFilter = new FileNameFilter();

						// handle the imported configuration file for each selected device
						for (int i = 0; i < ConfigImportExportTool.this.childDeviceNodesList.size(); i++) {

							// Final copy of the loop index so the queued UI runnables can capture
							// it.
							final int j = i;

							final boolean[] stopLoop = {false};
							if (ConfigImportExportTool.this.importAndApplyButton != null && !ConfigImportExportTool.this.importAndApplyButton.isDisposed()) {
								ConfigImportExportTool.this.importAndApplyButton.getDisplay().asyncExec(new Runnable() {
									@Override
									public void run() {
										// The loop stops once the import button is disposed or
										// enabled again. The end of the run re-enables it, so an
										// enabled button means the run is no longer active.
										if (ConfigImportExportTool.this.importAndApplyButton.isDisposed() || !ConfigImportExportTool.this.importAndApplyButton.isDisposed() && ConfigImportExportTool.this.importAndApplyButton.isEnabled()) {
											stopLoop[0] = true;
										}
									}
								});
							} else {
								// Without a usable import button nothing is processed.
								stopLoop[0] = true;
							}

							// check if thread was stopped
							if (stopLoop[0]) {
								break;
							}

							// check parent shell
							if (parentShell == null) {
								// With no parent shell the loop ends here, and the final block
								// that re-enables the controls is skipped as well.
								break;
							}

							// set item to inProgress
							if (ConfigImportExportTool.this.progressBar != null && !ConfigImportExportTool.this.progressBar.isDisposed()) {
								ConfigImportExportTool.this.progressBar.getDisplay().asyncExec(new Runnable() {
									@Override
									public void run() {

										// check if still visible
										if (ConfigImportExportTool.this.statusTable.isDisposed() || ConfigImportExportTool.this.statusTable.getItemCount() <= j) {
											return;
										}

										TableItem ti = ConfigImportExportTool.this.tableItemList.get(ConfigImportExportTool.this.childDeviceNodesList.get(j));
										if (ti != null && !ti.isDisposed()) {
											ti.setText(2, "In progress. Please wait...");
											// scroll to table item
											if (!ConfigImportExportTool.this.statusTable.isDisposed()) {
												ConfigImportExportTool.this.statusTable.showItem(ti);
											}

											// pack columns
											for (TableColumn tc : ConfigImportExportTool.this.statusTable.getColumns()) {
												tc.pack();
											}
										}
									}
								});
							}

							// get device object from tree node
							DeviceObject device = ConfigImportExportTool.this.childDeviceNodesList.get(i).getDeviceObject();

							// Each device starts as status 1 (error) with the generic error text,
							// and only the branches below change it. The arrays are one element
							// long and new for every device, so the queued table update reads this
							// device's own final result.
							int[] importStatus = {1};

							String[] importMessage = {ConfigImportExportTool.this.al.bundle.getString("global.error")};

							// devices without object or with status 0 or 2 count as errors
							if (device == null || device.getDeviceStatus() == DeviceTypeAndStatus.STATUS_UNAVAILABLE || device.getDeviceStatus() == DeviceTypeAndStatus.STATUS_NO_STATUS) {
								// A missing device object, or device status 0 or 2, leaves status
								// 1 and the generic error text.
								statusErrorCounter[0]++;
								// error
							} else {

								// imported configuration import ability based on device type is checked
								// later

								// get ip address of the device
								String ipAddress = device.getDeviceAddress();

								// only these device types support a configuration import
								if (device.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_UDP && device.checkDeviceUdpDataFrame("M")
										|| device.getDeviceType() == DeviceTypeAndStatus.LMMP_DEVICE && device.checkDeviceUdpDataFrame("Y")
										|| device.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_XML && device.checkDeviceUdpDataFrame("Y")
										|| device.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_G7 || device.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_G6s
										|| (device.getDeviceType() == DeviceTypeAndStatus.UDP_CONV_24_NEW || device.getDeviceType() == DeviceTypeAndStatus.UDP_CONV_12_NEW) && device.checkDeviceUdpDataFrame("C0")
										|| device.getDeviceType() == DeviceTypeAndStatus.SNMP_CONV_24_NEW || device.getDeviceType() == DeviceTypeAndStatus.SNMP_CONV_12_NEW) {

									// determine configuration filenames
									// for each device we search for a matching configuration file
									File[] filesList = null;

									// in specific configuration file mode we can set the filesList list
									// beforehand to the one file the user selects
									if (!ConfigImportExportTool.this.specificConfigurationFileMode) {

										// the file name filter needs the ip address without division symbol
										fileNameFilter.setIpAddress(ipAddress.replaceAll(":", "_"));

										// search for matching filename in the folder
										filesList = configuration.listFiles(fileNameFilter);

									} else {
										// In specific-file mode the same single file is offered to
										// every device. The device type and file extension checks
										// below decide whether it is used.
										filesList = new File[]{configuration};
									}

									// check all importable files
									if (filesList != null && filesList.length == 1 && filesList[0] != null && filesList[0].exists()) {

										// Stays false unless the device type branch and the file
										// extension both match. A file with an unexpected
										// extension therefore ends up as an error with the generic
										// text.
										boolean importTest = false;

										// now check if the import file is valid for the selected device, to avoid overwrites from other devices
										if (device.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_UDP && device.checkDeviceUdpDataFrame("M")) {

											// session status is used for secured device configurations
											int sessionStatus = -1;

											String fileName = filesList[0].getName();
											if (fileName.indexOf(".mscf") != -1) {

												importTest = importSwitchConfiguration(device, filesList[0].getAbsolutePath(), portSet, deviceSet, poeSet, prioSet, vlanSet, snmpSet, pacSet, radiusSet, syslogSet, stpSet, igmpSet, userInterfacesSet, cdpSet, rtcSet);

												// now directly apply the imported configuration to
												// devices
												if (apply) {
													// A session status of -1 means the apply succeeded.
													// Any other value turns the result into an error
													// with the resolved response text.
													sessionStatus = applyConfiguration(device, portSet, deviceSet, poeSet, prioSet, vlanSet, snmpSet, pacSet, radiusSet, syslogSet, stpSet, igmpSet, userInterfacesSet,
															cdpSet, rtcSet);

													if (sessionStatus != -1) {
														importTest = false;
														importMessage[0] = Switch.resolveSecuredSessionResponseCode(sessionStatus);
													}
												}

											} else if (fileName.indexOf(".bmscf") != -1) {

												boolean importPossible = true;

												// get type of configuration file
												int switchCfgType = getMsSwitchConfigurationFileType(filesList[0].getAbsolutePath());

												// check versus selected device type
												int devType = Switch.getSwitchType(device.getUdpData("M", "ARTNO"));
												// The binary file type must equal the switch type
												// derived from the device's ARTNO field. Otherwise
												// the file is rejected without being imported.
												if (devType != switchCfgType) {
													importPossible = false;
												}

												if (importPossible) {
													importTest = importBinarySwitchConfiguration(false, true, device, filesList[0].getAbsolutePath(), portSet, deviceSet, poeSet, prioSet, vlanSet, snmpSet, pacSet, radiusSet,
															syslogSet, stpSet, igmpSet, userInterfacesSet, cdpSet, rtcSet);

													// now directly apply the imported configuration to
													// devices
													if (apply) {
														sessionStatus = applyConfiguration(device, portSet, deviceSet, poeSet, prioSet, vlanSet, snmpSet, pacSet, radiusSet, syslogSet, stpSet, igmpSet, userInterfacesSet,
																cdpSet, rtcSet);

														if (sessionStatus != -1) {
															importTest = false;
															importMessage[0] = Switch.resolveSecuredSessionResponseCode(sessionStatus);
														}
													}
												} else {
													importTest = false;
													importMessage[0] = ConfigImportExportTool.this.al.bundle.getString("info.txt961");
												}
											}
										} else if (device.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_XML && device.checkDeviceUdpDataFrame("Y") || device.getDeviceType() == DeviceTypeAndStatus.LMMP_DEVICE && device.checkDeviceUdpDataFrame("Y")) {

											String fileName = filesList[0].getName();
											if (fileName.indexOf(".xml") != -1) {

												importTest = importXMLSwitchConfiguration(false, true, device, filesList[0].getAbsolutePath(), portSet, deviceSet, poeSet, prioSet, vlanSet, snmpSet, pacSet, radiusSet, syslogSet,
														stpSet, igmpSet, userInterfacesSet, cdpSet, rtcSet, lacpSet, msp1000Set,snmp_overwriteG6SnmpEngineId);

												// now directly apply the imported configuration to
												// devices
												if (apply && importTest) {

													// Applied only after a successful import. A failed
													// apply marks the device as an error and keeps the
													// generic error text.
													boolean sessionStatus = applyXmlConfiguration(device, null, portSet, deviceSet, poeSet, prioSet, vlanSet, snmpSet, pacSet, radiusSet, syslogSet, stpSet, igmpSet, userInterfacesSet,
															cdpSet, rtcSet, lacpSet, msp1000Set);

													if (!sessionStatus) {
														importTest = false;
													}
												}
											}
										} else if (device.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_G7) {
											String fileName = filesList[0].getName();
											if (fileName.indexOf(".yml") != -1) {
												importTest = importG7DeviceConfiguration(device, filesList[0].getAbsolutePath());
											}
										} else if (device.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_G6s) {
											String fileName = filesList[0].getName();
											if (fileName.indexOf(".g6s") != -1) {
												importTest = importG6sDeviceConfiguration(device, filesList[0].getAbsolutePath());
											}
										} else if ((device.getDeviceType() == DeviceTypeAndStatus.UDP_CONV_24_NEW || device.getDeviceType() == DeviceTypeAndStatus.UDP_CONV_12_NEW) && device.checkDeviceUdpDataFrame("C0")) {

											String fileName = filesList[0].getName();
											if (fileName.indexOf(".bmpccf") != -1) {
												importTest = importBinarySwitchConfiguration(false, true, device, filesList[0].getAbsolutePath(), portSet, deviceSet, poeSet, prioSet, vlanSet, snmpSet, pacSet, radiusSet, syslogSet,
														stpSet, igmpSet, userInterfacesSet, cdpSet, rtcSet);

												// now directly apply the imported configuration to devices
												if (apply) {
													// The result of the apply is not used, so the status
													// shown depends only on the import.
													applyConfiguration(device, portSet, deviceSet, poeSet, prioSet, vlanSet, snmpSet, pacSet, radiusSet, syslogSet, stpSet, igmpSet, userInterfacesSet, cdpSet, rtcSet);
												}
											}
										} else if (device.getDeviceType() == DeviceTypeAndStatus.SNMP_CONV_24_NEW || device.getDeviceType() == DeviceTypeAndStatus.SNMP_CONV_12_NEW) {

											String fileName = filesList[0].getName();
											if (fileName.indexOf(".mpccf") != -1) {
												// Import and optional apply happen inside this one
												// call. The last argument is true whenever more than
												// one device is handled.
												importTest = (new ConverterAdditionalActions()).importConverterConfiguration(device, filesList[0].getAbsolutePath(), apply, !ConfigImportExportTool.this.singleDevice);
											}
										}

										// Status 0 is shown with a green background, 1 with red
										// and 2 with orange in the table update below.
										if (importTest) {
											importStatus[0] = 0;
											importMessage[0] = "ok";
											statusOkCounter[0]++;
										} else {
											statusErrorCounter[0]++;
										}
									} else {
										// Reached when the folder holds no file for this device's
										// address or more than one, or when the file no longer
										// exists.
										importMessage[0] = "cfg file not found";
										statusErrorCounter[0]++;
									}
								} else {
									// Device types outside the supported list get status 2 and are
									// counted separately from errors.
									importStatus[0] = 2;
									importMessage[0] = ConfigImportExportTool.this.al.bundle.getString("info.txt1110");
									statusImpossibleCounter[0]++;
								}
							}

							// The maps are filled from the worker thread. Only the table update
							// reads back the per-device arrays.
							ConfigImportExportTool.this.statusItemList.put(ConfigImportExportTool.this.childDeviceNodesList.get(i), importStatus[0]);
							ConfigImportExportTool.this.messageItemList.put(ConfigImportExportTool.this.childDeviceNodesList.get(i), importMessage[0]);

							// periodically update table
							if (ConfigImportExportTool.this.progressBar != null && !ConfigImportExportTool.this.progressBar.isDisposed()) {
								ConfigImportExportTool.this.progressBar.getDisplay().asyncExec(new Runnable() {
									@Override
									public void run() {
										if (!ConfigImportExportTool.this.progressBar.isDisposed()) {
											// Selection j + 1 makes the bar full once the last
											// device is done.
											ConfigImportExportTool.this.progressBar.setSelection(j + 1);
										}

										// check if still visible
										if (ConfigImportExportTool.this.statusTable.isDisposed() || ConfigImportExportTool.this.statusTable.getItemCount() <= j) {
											return;
										}

										TableItem ti = ConfigImportExportTool.this.tableItemList.get(ConfigImportExportTool.this.childDeviceNodesList.get(j));
										if (ti != null && !ti.isDisposed()) {
											ti.setText(2, importMessage[0]);

											if (importStatus[0] == 0) {
												ti.setBackground(2, GuiApplicationMain.cPastelLightGreen);
											} else if (importStatus[0] == 1) {
												ti.setBackground(2, GuiApplicationMain.cPastelLightRed);
											} else if (importStatus[0] == 2) {
												ti.setBackground(2, GuiApplicationMain.cPastelLightOrange);
											}

											// scroll to table item
											if (!ConfigImportExportTool.this.statusTable.isDisposed()) {
												ConfigImportExportTool.this.statusTable.showItem(ti);
											}

											// pack columns
											for (TableColumn tc : ConfigImportExportTool.this.statusTable.getColumns()) {
												tc.pack();
											}
										}
									}
								});
							}
						}

						if (parentShell != null && !parentShell.isDisposed()) {
							// syncExec blocks the worker until all controls are usable again.
							// Category boxes are enabled only while "select all" is unchecked,
							// since "select all" fixes them. The SNMP engine-id box is always
							// enabled.
							parentShell.getDisplay().syncExec(new Runnable() {
								@Override
								public void run() {
									if (!ConfigImportExportTool.this.selectPathButton.isDisposed()) {
										ConfigImportExportTool.this.selectPathButton.setEnabled(true);
									}
									if (!ConfigImportExportTool.this.selectAllCategoriesBt.isDisposed()) {
										ConfigImportExportTool.this.selectAllCategoriesBt.setEnabled(true);
									}
									if (!ConfigImportExportTool.this.categoryPortSettingsBt.isDisposed()) {
										ConfigImportExportTool.this.categoryPortSettingsBt.setEnabled(!ConfigImportExportTool.this.selectAllCategoriesBt.getSelection());
									}
									if (!ConfigImportExportTool.this.categoryDeviceSettingsBt.isDisposed()) {
										ConfigImportExportTool.this.categoryDeviceSettingsBt.setEnabled(!ConfigImportExportTool.this.selectAllCategoriesBt.getSelection());
									}
									if (!ConfigImportExportTool.this.categoryPoeBt.isDisposed()) {
										ConfigImportExportTool.this.categoryPoeBt.setEnabled(!ConfigImportExportTool.this.selectAllCategoriesBt.getSelection());
									}
									if (!ConfigImportExportTool.this.categoryQosBt.isDisposed()) {
										ConfigImportExportTool.this.categoryQosBt.setEnabled(!ConfigImportExportTool.this.selectAllCategoriesBt.getSelection());
									}
									if (!ConfigImportExportTool.this.categoryVlanBt.isDisposed()) {
										ConfigImportExportTool.this.categoryVlanBt.setEnabled(!ConfigImportExportTool.this.selectAllCategoriesBt.getSelection());
									}
									if (!ConfigImportExportTool.this.categorySnmpBt.isDisposed()) {
										ConfigImportExportTool.this.categorySnmpBt.setEnabled(!ConfigImportExportTool.this.selectAllCategoriesBt.getSelection());
									}
									if (!ConfigImportExportTool.this.categorySnmp_overwriteG6SnmpEngineIdBt.isDisposed()) {
										ConfigImportExportTool.this.categorySnmp_overwriteG6SnmpEngineIdBt.setEnabled(true);
									}
									if (!ConfigImportExportTool.this.categoryPortAccessControlBt.isDisposed()) {
										ConfigImportExportTool.this.categoryPortAccessControlBt.setEnabled(!ConfigImportExportTool.this.selectAllCategoriesBt.getSelection());
									}
									if (!ConfigImportExportTool.this.categoryRadiusBt.isDisposed()) {
										ConfigImportExportTool.this.categoryRadiusBt.setEnabled(!ConfigImportExportTool.this.selectAllCategoriesBt.getSelection());
									}
									if (!ConfigImportExportTool.this.categorySyslogBt.isDisposed()) {
										ConfigImportExportTool.this.categorySyslogBt.setEnabled(!ConfigImportExportTool.this.selectAllCategoriesBt.getSelection());
									}
									if (!ConfigImportExportTool.this.categoryStpBt.isDisposed()) {
										ConfigImportExportTool.this.categoryStpBt.setEnabled(!ConfigImportExportTool.this.selectAllCategoriesBt.getSelection());
									}
									if (!ConfigImportExportTool.this.categoryIgmpBt.isDisposed()) {
										ConfigImportExportTool.this.categoryIgmpBt.setEnabled(!ConfigImportExportTool.this.selectAllCategoriesBt.getSelection());
									}
									if (!ConfigImportExportTool.this.categoryUserInterfacesBt.isDisposed()) {
										ConfigImportExportTool.this.categoryUserInterfacesBt.setEnabled(!ConfigImportExportTool.this.selectAllCategoriesBt.getSelection());
									}
									if (!ConfigImportExportTool.this.categoryCdpBt.isDisposed()) {
										ConfigImportExportTool.this.categoryCdpBt.setEnabled(!ConfigImportExportTool.this.selectAllCategoriesBt.getSelection());
									}
									if (!ConfigImportExportTool.this.categoryRtcBt.isDisposed()) {
										ConfigImportExportTool.this.categoryRtcBt.setEnabled(!ConfigImportExportTool.this.selectAllCategoriesBt.getSelection());
									}
									if (!ConfigImportExportTool.this.categoryLacpBt.isDisposed()) {
										ConfigImportExportTool.this.categoryLacpBt.setEnabled(!ConfigImportExportTool.this.selectAllCategoriesBt.getSelection());
									}
									if (!ConfigImportExportTool.this.categoryMsp1000Bt.isDisposed()) {
										ConfigImportExportTool.this.categoryMsp1000Bt.setEnabled(!ConfigImportExportTool.this.selectAllCategoriesBt.getSelection());
									}
									if (!ConfigImportExportTool.this.importAndApplyButton.isDisposed()) {
										ConfigImportExportTool.this.importAndApplyButton.setEnabled(true);
									}
									if (ConfigImportExportTool.this.importIntoEditorButton != null && !ConfigImportExportTool.this.importIntoEditorButton.isDisposed()) {
										ConfigImportExportTool.this.importIntoEditorButton.setEnabled(true);
									}

									if (!ConfigImportExportTool.this.showAllFilter.isDisposed()) {
										ConfigImportExportTool.this.showAllFilter.setEnabled(true);
									}
									if (!ConfigImportExportTool.this.showErrFilter.isDisposed()) {
										ConfigImportExportTool.this.showErrFilter.setEnabled(true);
									}
									if (!ConfigImportExportTool.this.showImpFilter.isDisposed()) {
										ConfigImportExportTool.this.showImpFilter.setEnabled(true);
									}
								}
							});
						}

					}
				});
				t.start();
			}
		}
	}
	
	/**
	 * The backup chosen in the picker. It stays null until a backup is picked, and goes back to
	 * null when the picker returns nothing.
	 */
	private NmpClientDeviceConfigurationsViewer.SelectedConfigurationBackup masterConfigurationFile = null;
	
	
	
	
	/**
	 * Fills dependentPanel with the source selection and the category checkboxes. al,
	 * dependentPanel and the mode flags must be set before this is called.
	 */
	private void createImportModeDependentPanel_ClientServer() {
		
		GridLayout gl = new GridLayout(2, false);
		gl.marginBottom = 0;
		gl.marginTop = 0;
		gl.marginLeft = 0;
		gl.marginRight = 0;
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		this.dependentPanel.setLayout(gl);
		
		if (this.specificConfigurationFileMode) {
			this.selectPathButton = new Button(this.dependentPanel, SWT.PUSH);
			this.selectPathButton.setText(this.al.bundle.getString("deviceConfigTool.selectConfigToImport"));
			this.selectPathButton.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, true, false, 2, 1));
			
			final Label pathLabel = new Label(this.dependentPanel, SWT.NONE);
			pathLabel.setText(this.al.bundle.getString("deviceConfigTool.configImportFrom") + ": ");
			pathLabel.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false, false, 2, 1));
			
			this.selectPathButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					
					// A null result means no backup was chosen. In that case the label is reset,
					// and the import button refuses to start in this mode.
					masterConfigurationFile = new NmpClientDeviceConfigurationsViewer(true).openToolWindow(dependentPanel.getShell(), null);
					
					if (masterConfigurationFile != null) {
						
						pathLabel.setText(al.bundle.getString("deviceConfigTool.configImportFrom") + ": " + 
								masterConfigurationFile.cfg_name + 
								" (@" + masterConfigurationFile.dev_ip + ")");
						
						// pack() resizes the label to fit the new, longer text. Without it the
						// text would be cut at the old size.
						pathLabel.pack();
					}
					
					else {
						pathLabel.setText(al.bundle.getString("deviceConfigTool.configImportFrom") + ": ");
						pathLabel.pack();
					}
				}
			});
		}
		
		else {
			// In ID mode there is no file picker. The user types a configuration ID instead, and
			// the import does not require masterConfigurationFile.
			final Label pathLabel = new Label(this.dependentPanel, SWT.NONE);
			pathLabel.setText(this.al.bundle.getString("deviceConfigTool.message1"));
			pathLabel.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false, false, 2, 1));
			
			Label l = new Label(this.dependentPanel, SWT.NONE);
			l.setText("Configuration ID");
			l.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false, false, 1, 1));
			
			GridData gd = new GridData(SWT.BEGINNING, GridData.CENTER, false, false, 1, 1);
			gd.widthHint = 150;
			this.txtConfigurationId = new Text(this.dependentPanel, SWT.BORDER);
			this.txtConfigurationId.setText("");
			// The configuration ID is limited to 255 characters.
			this.txtConfigurationId.setTextLimit(255);
			this.txtConfigurationId.setLayoutData(gd);
		}
		
		Label o = new Label(this.dependentPanel, SWT.HORIZONTAL | SWT.SEPARATOR);
		o.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 2, 1));
		
		GridData importCategoryContainerGridData = new GridData(SWT.FILL, GridData.CENTER, true, false, 2, 1);
		Composite importCategoryContainerComposite = new Composite(this.dependentPanel, SWT.NONE);
		importCategoryContainerComposite.setLayoutData(importCategoryContainerGridData);
		// Four columns: headings and the engine-ID row span all four, and each category takes one
		// cell.
		importCategoryContainerComposite.setLayout(new GridLayout(4, false));
		
		this.selectAllCategoriesBt = new Button(importCategoryContainerComposite, SWT.CHECK);
		this.selectAllCategoriesBt.setText(this.al.bundle.getString("info.txt553"));
		this.selectAllCategoriesBt.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false, false, 4, 0));
		
		Label l = new Label(importCategoryContainerComposite, SWT.NONE);
		l.setText(this.al.bundle.getString("info.txt1116"));
		l.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false, false, 4, 0));
		
		// This checkbox is not kept in a field, so the select-all handler, the validation and the
		// import never read it. It is also always disabled.
		if (!this.singleDevice) { // for now the IP settings option is deactivated
			Button categoryIpSettingsBt = new Button(importCategoryContainerComposite, SWT.CHECK);
			categoryIpSettingsBt.setText("IP");
			categoryIpSettingsBt.setLayoutData(new GridData());
			categoryIpSettingsBt.setEnabled(false);
		}
		
		this.categoryPortSettingsBt = new Button(importCategoryContainerComposite, SWT.CHECK);
		this.categoryPortSettingsBt.setText(this.al.bundle.getString("info.txt142"));
		this.categoryPortSettingsBt.setLayoutData(new GridData());
		
		this.categoryDeviceSettingsBt = new Button(importCategoryContainerComposite, SWT.CHECK);
		this.categoryDeviceSettingsBt.setText(this.al.bundle.getString("popup.dev.txt26") + " (User information, SFP, Ring)");
		this.categoryDeviceSettingsBt.setLayoutData(new GridData());
		
		this.categoryPoeBt = new Button(importCategoryContainerComposite, SWT.CHECK);
		this.categoryPoeBt.setText("PoE");
		this.categoryPoeBt.setLayoutData(new GridData());
		
		this.categoryQosBt = new Button(importCategoryContainerComposite, SWT.CHECK);
		this.categoryQosBt.setText("QoS");
		this.categoryQosBt.setLayoutData(new GridData());
		
		this.categoryVlanBt = new Button(importCategoryContainerComposite, SWT.CHECK);
		this.categoryVlanBt.setText("VLAN");
		this.categoryVlanBt.setLayoutData(new GridData());
		
		this.categorySnmpBt = new Button(importCategoryContainerComposite, SWT.CHECK);
		this.categorySnmpBt.setText("SNMP");
		this.categorySnmpBt.setLayoutData(new GridData());
		this.categorySnmpBt.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				
				boolean anyG6orNm3 = false;
				// childDeviceNodesList must be non-null by the time SNMP is toggled, because this
				// loop does not check it. Null entries, non-device nodes and nodes without a
				// device object are skipped.
				for (DevicesLogicTree.TreeNode devNode : childDeviceNodesList) {
					if (devNode != null && devNode.isDevice() && devNode.getDeviceObject() != null) {
						// Either a device of type 110, or an LMMP device whose UDP data frame
						// check passes for "Y", makes the overwrite option applicable. One match
						// is enough, so the loop stops at the first one.
						if (devNode.getDeviceObject().getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_XML) {
							anyG6orNm3 = true;
							break;
						}
						else if (devNode.getDeviceObject().getDeviceType() == DeviceTypeAndStatus.LMMP_DEVICE && devNode.getDeviceObject().checkDeviceUdpDataFrame("Y")) {
							anyG6orNm3 = true;
							break;
						}
					}
				}
				
				categorySnmp_overwriteG6SnmpEngineIdLbl.setVisible(anyG6orNm3 && categorySnmpBt.getSelection());
				// Whenever SNMP is toggled, the overwrite option is reset to unchecked, so it can
				// never stay checked while it is hidden.
				categorySnmp_overwriteG6SnmpEngineIdBt.setSelection(false);
				categorySnmp_overwriteG6SnmpEngineIdBt.setVisible(anyG6orNm3 && categorySnmpBt.getSelection());
			}
		});
		
		this.categoryPortAccessControlBt = new Button(importCategoryContainerComposite, SWT.CHECK);
		this.categoryPortAccessControlBt.setText(this.al.bundle.getString("popup.dev.txt11"));
		this.categoryPortAccessControlBt.setLayoutData(new GridData());
		
		this.categoryRadiusBt = new Button(importCategoryContainerComposite, SWT.CHECK);
		this.categoryRadiusBt.setText("RADIUS");
		this.categoryRadiusBt.setLayoutData(new GridData());
		
		this.categorySyslogBt = new Button(importCategoryContainerComposite, SWT.CHECK);
		this.categorySyslogBt.setText("Syslog/Logging/Events");
		this.categorySyslogBt.setLayoutData(new GridData());
		
		this.categoryStpBt = new Button(importCategoryContainerComposite, SWT.CHECK);
		this.categoryStpBt.setText("STP");
		this.categoryStpBt.setLayoutData(new GridData());
		
		this.categoryIgmpBt = new Button(importCategoryContainerComposite, SWT.CHECK);
		this.categoryIgmpBt.setText("Multicast Snooping");
		this.categoryIgmpBt.setLayoutData(new GridData());
		
		this.categoryUserInterfacesBt = new Button(importCategoryContainerComposite, SWT.CHECK);
		this.categoryUserInterfacesBt.setText(this.al.bundle.getString("info.txt255") + " (Access, CLI, Web, Files)");
		this.categoryUserInterfacesBt.setLayoutData(new GridData());
		
		this.categoryCdpBt = new Button(importCategoryContainerComposite, SWT.CHECK);
		this.categoryCdpBt.setText("CDP/LLDP");
		this.categoryCdpBt.setLayoutData(new GridData());
		
		this.categoryRtcBt = new Button(importCategoryContainerComposite, SWT.CHECK);
		this.categoryRtcBt.setText("RTC");
		this.categoryRtcBt.setLayoutData(new GridData());
		
		this.categoryLacpBt = new Button(importCategoryContainerComposite, SWT.CHECK);
		this.categoryLacpBt.setText("LACP");
		this.categoryLacpBt.setLayoutData(new GridData());
		
		this.categoryMsp1000Bt = new Button(importCategoryContainerComposite, SWT.CHECK);
		this.categoryMsp1000Bt.setText("MSP1000");
		this.categoryMsp1000Bt.setLayoutData(new GridData());
		
		this.selectAllCategoriesBt.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				
				categoryPortSettingsBt.setSelection(((Button) e.widget).getSelection());
				categoryDeviceSettingsBt.setSelection(((Button) e.widget).getSelection());
				categoryPoeBt.setSelection(((Button) e.widget).getSelection());
				categoryQosBt.setSelection(((Button) e.widget).getSelection());
				categoryVlanBt.setSelection(((Button) e.widget).getSelection());
				categorySnmpBt.setSelection(((Button) e.widget).getSelection());
				// setSelection does not raise a Selection event in SWT, so the SNMP listener is
				// fired by hand to keep the engine-ID option's visibility in step with the new
				// SNMP state. The event is null because that listener never reads it.
				categorySnmpBt.notifyListeners(SWT.Selection, null);
				categoryPortAccessControlBt.setSelection(((Button) e.widget).getSelection());
				categoryRadiusBt.setSelection(((Button) e.widget).getSelection());
				categorySyslogBt.setSelection(((Button) e.widget).getSelection());
				categoryStpBt.setSelection(((Button) e.widget).getSelection());
				categoryIgmpBt.setSelection(((Button) e.widget).getSelection());
				categoryUserInterfacesBt.setSelection(((Button) e.widget).getSelection());
				categoryCdpBt.setSelection(((Button) e.widget).getSelection());
				categoryRtcBt.setSelection(((Button) e.widget).getSelection());
				categoryLacpBt.setSelection(((Button) e.widget).getSelection());
				categoryMsp1000Bt.setSelection(((Button) e.widget).getSelection());
				
				// While select-all is checked, the single categories are disabled so none can be
				// unchecked on its own. Unchecking select-all clears all of them and enables them
				// again.
				categoryPortSettingsBt.setEnabled(!((Button) e.widget).getSelection());
				categoryDeviceSettingsBt.setEnabled(!((Button) e.widget).getSelection());
				categoryPoeBt.setEnabled(!((Button) e.widget).getSelection());
				categoryQosBt.setEnabled(!((Button) e.widget).getSelection());
				categoryVlanBt.setEnabled(!((Button) e.widget).getSelection());
				categorySnmpBt.setEnabled(!((Button) e.widget).getSelection());
				categoryPortAccessControlBt.setEnabled(!((Button) e.widget).getSelection());
				categoryRadiusBt.setEnabled(!((Button) e.widget).getSelection());
				categorySyslogBt.setEnabled(!((Button) e.widget).getSelection());
				categoryStpBt.setEnabled(!((Button) e.widget).getSelection());
				categoryIgmpBt.setEnabled(!((Button) e.widget).getSelection());
				categoryUserInterfacesBt.setEnabled(!((Button) e.widget).getSelection());
				categoryCdpBt.setEnabled(!((Button) e.widget).getSelection());
				categoryRtcBt.setEnabled(!((Button) e.widget).getSelection());
				categoryLacpBt.setEnabled(!((Button) e.widget).getSelection());
				categoryMsp1000Bt.setEnabled(!((Button) e.widget).getSelection());
			}
		});
		
		// in case this is a converter, just select all categories by default and hide the category panel
		if (this.specificConfigurationFileMode && this.childDeviceNodesList != null && this.childDeviceNodesList.size() == 1 && this.childDeviceNodesList.get(0) != null) {
			if (this.childDeviceNodesList.get(0).isDevice() && this.childDeviceNodesList.get(0).getDeviceObject() != null) {
				if (this.childDeviceNodesList.get(0).getDeviceObject().getDeviceType() == DeviceTypeAndStatus.SNMP_CONV_12_NEW 
						|| this.childDeviceNodesList.get(0).getDeviceObject().getDeviceType() == DeviceTypeAndStatus.SNMP_CONV_24_NEW 
						|| this.childDeviceNodesList.get(0).getDeviceObject().getDeviceType() == DeviceTypeAndStatus.UDP_CONV_12_NEW 
						|| this.childDeviceNodesList.get(0).getDeviceObject().getDeviceType() == DeviceTypeAndStatus.UDP_CONV_24_NEW) {
					this.selectAllCategoriesBt.setSelection(true);
					// A zero height hint collapses the category container. The layout() call is
					// needed for the collapse to take effect on a panel that has already been laid
					// out. This only applies in specific-file mode with exactly one non-null node
					// whose device is one of the four converter types.
					importCategoryContainerGridData.heightHint = 0;
					this.dependentPanel.layout();
				}
			}
		}
		
		// This label and checkbox are built after the SNMP listener that uses them. This works
		// because the listener only runs on a later click or through the select-all handler, never
		// during construction.
		this.categorySnmp_overwriteG6SnmpEngineIdLbl = new Label(importCategoryContainerComposite,SWT.HORIZONTAL | SWT.SEPARATOR);
		this.categorySnmp_overwriteG6SnmpEngineIdLbl.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 4, 0));
		// The initial visibility follows only the SNMP checkbox. The device-type condition is
		// applied once the SNMP listener runs.
		this.categorySnmp_overwriteG6SnmpEngineIdLbl.setVisible(this.categorySnmpBt.getSelection());
		
		this.categorySnmp_overwriteG6SnmpEngineIdBt = new Button(importCategoryContainerComposite, SWT.CHECK);
		this.categorySnmp_overwriteG6SnmpEngineIdBt.setText("[G6/NM3] " + this.al.bundle.getString("overwriteSnmpEngineIdWithTargetMacAddress"));
		this.categorySnmp_overwriteG6SnmpEngineIdBt.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false, false, 4, 0));
		this.categorySnmp_overwriteG6SnmpEngineIdBt.setVisible(this.categorySnmpBt.getSelection());
	}
	
	
	
	
	/**
	 * Fills buttonBar with the import and close buttons. The import only starts after at least one
	 * category is selected and, in file mode, a backup has been chosen.
	 */
	private void createImportModeButtonBar_ClientServer() {
		
		GridLayout gl = new GridLayout(1, true);
		gl.marginBottom = 0;
		gl.marginTop = 0;
		gl.marginLeft = 0;
		gl.marginRight = 0;
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		this.buttonBar.setLayout(gl);
		
		this.importAndApplyButton = new Button(this.buttonBar, SWT.PUSH);
		this.importAndApplyButton.setText(this.al.bundle.getString("info.txt854"));
		this.importAndApplyButton.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
		this.importAndApplyButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				
				// Every failed check is added to one message, each as its own "- " line, so the
				// user sees all problems at once.
				boolean test = true;
				String message = "";
				
				if (!anyImportCategorySelected()) {
					test = false;
					message = message + "- " + al.bundle.getString("info.txt939") + "\n";
				}
				if (specificConfigurationFileMode && masterConfigurationFile == null) {
					test = false;
					message = message + "- " + al.bundle.getString("info.txt1114") + "\n";
				}
				
				if (test) {
					
					// Every input is frozen before the import starts, so the selection cannot
					// change while it runs. Nothing in this handler enables them again.
					selectAllCategoriesBt.setEnabled(false);
					categoryPortSettingsBt.setEnabled(false);
					categoryDeviceSettingsBt.setEnabled(false);
					categoryPoeBt.setEnabled(false);
					categoryQosBt.setEnabled(false);
					categoryVlanBt.setEnabled(false);
					categorySnmpBt.setEnabled(false);
					categorySnmp_overwriteG6SnmpEngineIdBt.setEnabled(false);
					categoryPortAccessControlBt.setEnabled(false);
					categoryRadiusBt.setEnabled(false);
					categorySyslogBt.setEnabled(false);
					categoryStpBt.setEnabled(false);
					categoryIgmpBt.setEnabled(false);
					categoryUserInterfacesBt.setEnabled(false);
					categoryCdpBt.setEnabled(false);
					categoryRtcBt.setEnabled(false);
					categoryLacpBt.setEnabled(false);
					categoryMsp1000Bt.setEnabled(false);
					
					importAndApplyButton.setEnabled(false);
					
					// The filter buttons are not created in this class part, so they must exist
					// before the import button is pressed.
					showAllFilter.setEnabled(false);
					showErrFilter.setEnabled(false);
					showImpFilter.setEnabled(false);
					
					// txtConfigurationId is only created in ID mode, so it may be null here.
					if (txtConfigurationId != null && !txtConfigurationId.isDisposed()) {
						txtConfigurationId.setEnabled(false);
					}
					
					importConfigurationFiles_ClientServer(true,toolShell);
				}
				
				else {
					MessageBox mb = new MessageBox(toolShell, SWT.ICON_ERROR);
					mb.setText(al.bundle.getString("global.error"));
					mb.setMessage(message);
					mb.open();
				}
			}
		});
		
		this.closeButton = new Button(this.buttonBar, SWT.PUSH);
		this.closeButton.setText(this.al.bundle.getString("global.buttonClose"));
		this.closeButton.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 1, 1));
		this.closeButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Closing the shell also disposes all widgets created here.
				toolShell.close();
			}
		});
	}
	
	/**
	 * Must be called on the SWT UI thread, because it reads widget state before starting the
	 * worker thread. Widgets are touched from the worker only through the Display. The controls
	 * are enabled again when the loop ends.
	 */
	private void importConfigurationFiles_ClientServer(final boolean apply, final Shell parentShell){

		// Replaced on every run, so the status and message maps hold only the results of the
		// latest import.
		statusItemList = new HashMap<>();
		messageItemList = new HashMap<>();
		
		// Single-element arrays let the anonymous Runnables change these counters, since captured
		// locals must be effectively final.
		final int[] statusOkCounter = new int[1];
		final int[] statusErrorCounter = new int[1];
		final int[] statusImpossibleCounter = new int[1];
		
		if(progressBar != null && !progressBar.isDisposed()) progressBar.setMaximum(childDeviceNodesList.size());
		
		// null when the text field is missing or disposed. A field that is empty or only spaces
		// falls back to SCHEDULED_BACKUP_CFG_NAME; otherwise the text is passed unchanged, so " a
		// b " stays " a b ".
		final String specifigConfigName = txtConfigurationId != null && !txtConfigurationId.isDisposed() ? txtConfigurationId.getText().replaceAll(" ", "").equals("") ? DeviceConfigurationLoadSave.SCHEDULED_BACKUP_CFG_NAME : txtConfigurationId.getText() : null; 

		// The selections are copied here on the UI thread because the worker thread cannot read
		// SWT widgets.
		boolean portSet, deviceSet, poeSet, prioSet, vlanSet, snmpSet, pacSet, radiusSet, syslogSet, stpSet, igmpSet, userInterfacesSet, cdpSet, rtcSet, lacpSet, msp1000Set, snmp_overwriteG6SnmpEngineId;
		portSet = categoryPortSettingsBt.getSelection();
		deviceSet = categoryDeviceSettingsBt.getSelection();
		poeSet = categoryPoeBt.getSelection();
		prioSet = categoryQosBt.getSelection();
		vlanSet = categoryVlanBt.getSelection();
		snmpSet = categorySnmpBt.getSelection();
		pacSet = categoryPortAccessControlBt.getSelection();
		radiusSet = categoryRadiusBt.getSelection();
		syslogSet = categorySyslogBt.getSelection();
		stpSet = categoryStpBt.getSelection();
		igmpSet = categoryIgmpBt.getSelection();
		userInterfacesSet = categoryUserInterfacesBt.getSelection();
		cdpSet = categoryCdpBt.getSelection();
		rtcSet = categoryRtcBt.getSelection();
		lacpSet = categoryLacpBt.getSelection();
		msp1000Set = categoryMsp1000Bt.getSelection();
		snmp_overwriteG6SnmpEngineId = categorySnmp_overwriteG6SnmpEngineIdBt.getSelection();
		
		new Thread(new Runnable() {

			@Override
			public void run() {

				for(int i=0;i<childDeviceNodesList.size();i++){
					
					// A new flag is created for each device. asyncExec returns without waiting, so
					// the UI-thread check writes the flag later. Only the else branch sets it
					// before the check below.
					final boolean[] stopLoop = new boolean[1]; 
					
					if(importAndApplyButton != null && !importAndApplyButton.isDisposed()) {
						importAndApplyButton.getDisplay().asyncExec(new Runnable() {

							@Override
							public void run() {

								//Stop when the button is gone or enabled again
								if(importAndApplyButton.isDisposed() || (!importAndApplyButton.isDisposed() && importAndApplyButton.isEnabled())){
									stopLoop[0] = true;
								}
							}
						});
					} else stopLoop[0] = true;
					
					
					// With no parent shell the loop stops before any device is processed, and no
					// status is recorded.
					if(stopLoop[0] || parentShell == null) break;	//Stop loop
					
					final int j = i;
					final DeviceObject dO = childDeviceNodesList.get(i).getDeviceObject();
					boolean importTest = false;

					// Defaults to error (status 1, localized error text). Success sets 0 and an
					// unsupported device sets 2, which match the green, red and orange cell
					// colours below.
					final int[] importStatus = new int[]{1};
					final String[] importMessage = new String[]{al.bundle.getString("global.error")};

					// A missing device object, or device status 0 or 2, is counted as an error
					// without any import attempt.
					if(dO == null || dO.getDeviceStatus() == DeviceTypeAndStatus.STATUS_UNAVAILABLE || dO.getDeviceStatus() == DeviceTypeAndStatus.STATUS_NO_STATUS){
						statusErrorCounter[0]++;
					} else {

						String ipAddress = dO.getDeviceAddress();
						// Only these type and UDP-frame combinations are imported. Every other
						// device is marked as impossible with info.txt1110.
						if(dO.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_G7 || dO.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_G6s 
								|| (dO.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_XML && dO.checkDeviceUdpDataFrame("Y"))
								|| (dO.getDeviceType() == DeviceTypeAndStatus.LMMP_DEVICE && dO.checkDeviceUdpDataFrame("Y"))
								|| (dO.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_UDP && dO.checkDeviceUdpDataFrame("M"))
								|| dO.getDeviceType() == DeviceTypeAndStatus.SNMP_CONV_24_NEW || dO.getDeviceType() == DeviceTypeAndStatus.SNMP_CONV_12_NEW){
							
							if(statusTable != null && !statusTable.isDisposed()) {
								statusTable.getDisplay().asyncExec(new Runnable() {

									@Override
									public void run() {
										//Set status message
										if(!statusTable.isDisposed() && statusTable.getItemCount() > j){
											TableItem ti = tableItemList.get(childDeviceNodesList.get(j));
											if(ti != null && !ti.isDisposed()){
												ti.setText(2, "In progress, please wait....");
												if(!statusTable.isDisposed()) statusTable.showItem(ti);
											}
										}
									}
								});
							}

							try{
								// The type 100 "M" branch and the SNMP_CONV branch always pass
								// false as the last flag. The other branches pass the SNMP
								// engine-id checkbox. Each import is followed by a poll of the
								// device.
								if(dO.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_UDP && dO.checkDeviceUdpDataFrame("M")){
									// -1 is sent as the master configuration id when no master
									// file is selected.
									importTest = ClientCommands.getClientCommands().getDeviceConfigurationOperations().importSingleDeviceConfiguration((masterConfigurationFile != null ? masterConfigurationFile.id : -1), specifigConfigName, ipAddress, ClientLoginManager.getInstance().getUser(), false, portSet, deviceSet, poeSet, prioSet, vlanSet, snmpSet, pacSet, radiusSet, syslogSet, stpSet, igmpSet, userInterfacesSet, cdpSet, rtcSet, lacpSet, msp1000Set, false);
									GuiActions.getGuiActionsInstance().devicePollAction(dO, false, false);
								} else if((dO.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_XML && dO.checkDeviceUdpDataFrame("Y"))|| (dO.getDeviceType() == DeviceTypeAndStatus.LMMP_DEVICE && dO.checkDeviceUdpDataFrame("Y"))){
									importTest = ClientCommands.getClientCommands().getDeviceConfigurationOperations().importSingleDeviceConfiguration((masterConfigurationFile != null ? masterConfigurationFile.id : -1), specifigConfigName, ipAddress, ClientLoginManager.getInstance().getUser(), false, portSet, deviceSet, poeSet, prioSet, vlanSet, snmpSet, pacSet, radiusSet, syslogSet, stpSet, igmpSet, userInterfacesSet, cdpSet, rtcSet, lacpSet, msp1000Set, snmp_overwriteG6SnmpEngineId);
									GuiActions.getGuiActionsInstance().devicePollAction(dO, false, false);
								} else if(dO.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_G7){

									importTest = ClientCommands.getClientCommands().getDeviceConfigurationOperations().importSingleDeviceConfiguration((masterConfigurationFile != null ? masterConfigurationFile.id : -1), specifigConfigName, ipAddress, ClientLoginManager.getInstance().getUser(), false, portSet, deviceSet, poeSet, prioSet, vlanSet, snmpSet, pacSet, radiusSet, syslogSet, stpSet, igmpSet, userInterfacesSet, cdpSet, rtcSet, lacpSet, msp1000Set, snmp_overwriteG6SnmpEngineId);
									GuiActions.getGuiActionsInstance().devicePollAction(dO, false, false);
								} else if(dO.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_G6s){
									
									importTest = ClientCommands.getClientCommands().getDeviceConfigurationOperations().importSingleDeviceConfiguration((masterConfigurationFile != null ? masterConfigurationFile.id : -1), specifigConfigName, ipAddress, ClientLoginManager.getInstance().getUser(), false, portSet, deviceSet, poeSet, prioSet, vlanSet, snmpSet, pacSet, radiusSet, syslogSet, stpSet, igmpSet, userInterfacesSet, cdpSet, rtcSet, lacpSet, msp1000Set, snmp_overwriteG6SnmpEngineId);
									GuiActions.getGuiActionsInstance().devicePollAction(dO, false, false);
								} else if(dO.getDeviceType() == DeviceTypeAndStatus.SNMP_CONV_24_NEW || dO.getDeviceType() == DeviceTypeAndStatus.SNMP_CONV_12_NEW){
									
									importTest = ClientCommands.getClientCommands().getDeviceConfigurationOperations().importSingleDeviceConfiguration((masterConfigurationFile != null ? masterConfigurationFile.id : -1), specifigConfigName, ipAddress, ClientLoginManager.getInstance().getUser(), false, portSet, deviceSet, poeSet, prioSet, vlanSet, snmpSet, pacSet, radiusSet, syslogSet, stpSet, igmpSet, userInterfacesSet, cdpSet, rtcSet, lacpSet, msp1000Set, false);
									GuiActions.getGuiActionsInstance().devicePollAction(dO, false, false);
								}
							} catch(Exception E){
								MsgBox.displayBox(parentShell, 8, "NMP Client", "NMP Client-Server connection error.\nRestart NMP Client and check NMP Server status.");
							}
							if(importTest) {
								importStatus[0] = 0;
								importMessage[0] = "ok";
								statusOkCounter[0]++;
							} else statusErrorCounter[0]++;
						} else {
							importStatus[0] = 2;
							statusImpossibleCounter[0]++;
							importMessage[0] = al.bundle.getString("info.txt1110");
						}
					}

					// Written after every device, whether it was skipped, failed or succeeded, so
					// each processed node has one status and one message.
					statusItemList.put(childDeviceNodesList.get(i), importStatus[0]);
					messageItemList.put(childDeviceNodesList.get(i), importMessage[0]);
					
					if(progressBar != null && !progressBar.isDisposed()) {
						progressBar.getDisplay().asyncExec(new Runnable() {

							@Override
							public void run() {

								// Progress is one-based against the maximum set from the list
								// size. With 5 devices, finishing the third sets 3.
								if(!progressBar.isDisposed()) progressBar.setSelection(j+1);
								
								//Set status message
								if(!statusTable.isDisposed() && statusTable.getItemCount() > j){
									TableItem ti = tableItemList.get(childDeviceNodesList.get(j));
									if(ti != null && !ti.isDisposed()){
										ti.setText(2, importMessage[0]);
										if(importStatus[0] == 0) ti.setBackground(2, GuiApplicationMain.cPastelLightGreen);
										else if(importStatus[0] == 1) ti.setBackground(2, GuiApplicationMain.cPastelLightRed); 
										else if(importStatus[0] == 2) ti.setBackground(2, GuiApplicationMain.cPastelLightOrange);
										if(!statusTable.isDisposed()) statusTable.showItem(ti);
									}
								}
							}
						});
					}
				}

				if(parentShell != null && !parentShell.isDisposed()){
					// syncExec blocks until the controls are enabled again, so the thread ends
					// only after the UI is usable. The single category buttons are enabled only
					// while "select all" is unchecked.
					parentShell.getDisplay().syncExec(new Runnable() {

						@Override
						public void run() {
							if(!selectAllCategoriesBt.isDisposed()) selectAllCategoriesBt.setEnabled(true);
							if(!categoryPortSettingsBt.isDisposed()) categoryPortSettingsBt.setEnabled(!selectAllCategoriesBt.getSelection());
							if(!categoryDeviceSettingsBt.isDisposed()) categoryDeviceSettingsBt.setEnabled(!selectAllCategoriesBt.getSelection());
							if(!categoryPoeBt.isDisposed()) categoryPoeBt.setEnabled(!selectAllCategoriesBt.getSelection());
							if(!categoryQosBt.isDisposed()) categoryQosBt.setEnabled(!selectAllCategoriesBt.getSelection());
							if(!categoryVlanBt.isDisposed()) categoryVlanBt.setEnabled(!selectAllCategoriesBt.getSelection());
							if(!categorySnmpBt.isDisposed()) categorySnmpBt.setEnabled(!selectAllCategoriesBt.getSelection());
							if(!categoryPortAccessControlBt.isDisposed()) categoryPortAccessControlBt.setEnabled(!selectAllCategoriesBt.getSelection());
							if(!categoryRadiusBt.isDisposed()) categoryRadiusBt.setEnabled(!selectAllCategoriesBt.getSelection());
							if(!categorySyslogBt.isDisposed()) categorySyslogBt.setEnabled(!selectAllCategoriesBt.getSelection());
							if(!categoryStpBt.isDisposed()) categoryStpBt.setEnabled(!selectAllCategoriesBt.getSelection());
							if(!categoryIgmpBt.isDisposed()) categoryIgmpBt.setEnabled(!selectAllCategoriesBt.getSelection());
							if(!categoryUserInterfacesBt.isDisposed()) categoryUserInterfacesBt.setEnabled(!selectAllCategoriesBt.getSelection());
							if(!categoryCdpBt.isDisposed()) categoryCdpBt.setEnabled(!selectAllCategoriesBt.getSelection());
							if(!categoryRtcBt.isDisposed()) categoryRtcBt.setEnabled(!selectAllCategoriesBt.getSelection());
							if(!categoryLacpBt.isDisposed()) categoryLacpBt.setEnabled(!selectAllCategoriesBt.getSelection());
							if(!categoryMsp1000Bt.isDisposed()) categoryMsp1000Bt.setEnabled(!selectAllCategoriesBt.getSelection());
							if(!importAndApplyButton.isDisposed()) importAndApplyButton.setEnabled(true);
							if(!showAllFilter.isDisposed()) showAllFilter.setEnabled(true);
							if(!showErrFilter.isDisposed()) showErrFilter.setEnabled(true);
							if(!showImpFilter.isDisposed()) showImpFilter.setEnabled(true);
							if(txtConfigurationId != null && !txtConfigurationId.isDisposed()) txtConfigurationId.setEnabled(true);
						}
					});
				}
			}
		}).start();
	}
	
	//FilenameFilter implementation - file extension
	private class FileNameFilter implements FilenameFilter{

		private String oldMsSwitchCfgFormatExtension = ".mscf";
		private String newMsSwitchCfgFormatExtension = ".bmscf";
		private String mpcCfgExtension = ".mpccf";
		private String newMpcCfgExtension = ".bmpccf";
		private String xmlG6Devices = ".xml";
		private String ymlG7Devices = ".yml";
		private String cfgG6sDevices = ".g6s";
		
		private String ipAddress = "0.0.0.0";
				
		public FileNameFilter() {
		}
		
		public void setIpAddress(String ipAddress){
			this.ipAddress = ipAddress;
		}
		
		@Override
		public boolean accept(File dir, String name) {
			//Check if file is a supported configuration file
			
			if((name.startsWith(ipAddress + ".") || name.startsWith(ipAddress + "_") || name.contains("_" + ipAddress + ".")) && (name.endsWith(cfgG6sDevices) || name.endsWith(ymlG7Devices) || name.endsWith(xmlG6Devices) || name.endsWith(oldMsSwitchCfgFormatExtension) || name.endsWith(newMsSwitchCfgFormatExtension) || name.endsWith(mpcCfgExtension) || name.endsWith(newMpcCfgExtension))) return true;
			
			return false;
		}
	};

    /**
     * Reads a saved switch configuration file and writes its values into the device's UDP data
     * frames, section by section.
     */
    public boolean importSwitchConfiguration(DeviceObject device, String path, boolean port, boolean device_settings,
                                             boolean poe,
                                             boolean qos, boolean vlan,
                                             boolean snmp, boolean pac,
                                             boolean radius,
                                             boolean syslog, boolean rstp, boolean igmp,
                                             boolean interfaces, boolean cdp, boolean walk) {

        // file with configuration
        File file = new File(path);
        String data_file = null;
        // A path that does not exist skips reading, leaves data_file null, and ends in return
        // false.
        if (file.exists()) {
            try {
                //otwarcie pliku
                InputStream str = null;
                byte[] bufor = null;
                // 20,480,000 bytes is 20000 × 1024. This buffer is allocated on every call
                // whatever the file size. A single read may return fewer bytes than asked, which
                // is why the loop collects chunks.
                int rozmiar = 20480000;

                str = new BufferedInputStream(
                        new FileInputStream(file));
                bufor = new byte[rozmiar];
                byte[] temp = null;
                // bufor pomocniczy
                int odczytano = 0;
                // Each chunk is copied out of the shared buffer because the next read overwrites
                // it. The capacity of 24 is only a starting size; the list grows as needed.
                List<byte[]> lista = new ArrayList<byte[]>(24);
                // odczyt do bufora
                while ((odczytano = str.read(bufor, 0, rozmiar)) != -1) {
                    temp = new byte[odczytano];
                    System.arraycopy(bufor, 0, temp, 0, odczytano);
                    lista.add(temp);
                }
                str.close();
                // The chunk lengths are summed so the joined array can be sized exactly. This
                // reuses odczytano as a running total, and it is reset again before the copy.
                odczytano = 0;
                for (int x = 0; x < lista.size(); x++) {
                    odczytano += lista.get(x).length;
                }
                bufor = new byte[odczytano];
                odczytano = 0;
                for (int x = 0; x < lista.size(); x++) {
                    temp = lista.get(x);
                    System.arraycopy(temp, 0, bufor, odczytano, temp.length);
                    odczytano += temp.length;
                }
                // new String(byte[]) decodes with the platform default charset. The text fields
                // below are encoded back with getBytes(), which uses the same default. Their byte
                // limits count bytes, not characters, so a multi-byte character can be cut at a
                // field's end.
                data_file = new String(bufor);
            } catch (Exception blad) {
            }
        }

        // data_file is non-null only when the file existed and was read without an exception. A
        // missing or unreadable file returns false. An empty file gives "", matches no tag, and
        // still returns true, so true does not mean anything was written.
        if (data_file != null && !data_file.equals(null)) {
            HashMap<String, String[]> list = new HashMap<String, String[]>();
            // Either port or device_settings adds the whole hardware list. That list mixes port
            // settings with the group name, contact, location and similar fields, so either flag
            // imports both kinds.
            if (port || device_settings) {
                list.put("hardware", new String[]{"portStat", "portAutoNegSett",
                        "portPrio", "portSpeedSett", "portFdxSett",
                        "desc",
                        "alarmSett", "autoMdiSett", "autoMdiStat",
                        "prioSchem", "ringMode", "ringCfg",
                        "ringNo1", "ringNo2", "portPrio4q",
                        "portSpeedSettG", "portStatExt",
                        "portAutoNegSettExt", "portSpeedSettExt",
                        "portFdxSettExt", "portPrioExt", "autoMdiSettExt",
                        "autoMdiStatExt", "portPrio4qExt", "portSpeedSettExtG", "monitoringMode", "monitorFromPort", "monitoringPort",
                        "grpName", "contact",
                        "location", "prompt", "consoleTime",
                        "redUplinkMode", "redUplinkIp","inventory_string"
                });
            }
            if (port) {
                list.put("port", new String[]{"portAlias1", "portAlias2",
                        "portAlias3", "portAlias4", "portAlias5",
                        "portAlias6", "portAlias7", "portAlias8",
                        "portAlias9", "portAlias10", "portAlias11",
                        "portAlias12", "portAlias13", "portAlias14",
                        "portAlias15", "portAlias16", "flowCntSett",
                        "farEndSett", "advGigaFlags"
                });
            }
            if (poe) {
                list.put("poe", new String[]{"poeTotalPow",
                        "maxPowLoad1", "maxPowLoad2", "maxPowLoad3",
                        "maxPowLoad4", "maxPowLoad5", "maxPowLoad6",
                        "maxPowLoad7", "maxPowLoad8",
                        "poePortMode1", "poePortMode2",
                        "poePortMode3", "poePortMode4", "poePortMode5",
                        "poePortMode6", "poePortMode7", "poePortMode8",
                        "maxPowClass1", "maxPowClass2",
                        "maxPowClass3", "maxPowClass4", "maxPowClass5",
                        "maxPowClass6", "maxPowClass7", "maxPowClass8"
                });
            }
            if (qos) {
                list.put("qosl3", new String[]{"vlanPrio", "prioIeee",
                        "prioIeeeExt", "diffSrvPrio", "diffSrvCode1",
                        "diffSrvCode2", "diffSrvCode3", "diffSrvCode4",
                        "diffSrvCode5", "diffSrvCode6", "diffSrvCode7",
                        "diffSrvCode8", "45x45DiffSrvCode1",
                        "45x45DiffSrvCode2", "45x45DiffSrvCode3",
                        "45x45DiffSrvCode4", "45x45DiffSrvCode5",
                        "45x45DiffSrvCode6", "45x45DiffSrvCode7",
                        "45x45DiffSrvCode8"
                });
            }
            if (vlan) {
                // The "W" entry is removed from the device's UDP data map whenever the vlan flag
                // is set. This happens before any tag is looked up, even if the file has no VLAN
                // tags.
                device.getDeviceUdpDataMap().remove("W");
                list.put("vlan", new String[]{"vid1", "vid2", "vid3",
                        "vid4", "vid5", "vid6", "vid7", "vid8",
                        "vid9", "vid10", "vid11", "vid12", "vid13",
                        "vid14", "vid15", "vid16",

                        "pm1", "pm2", "pm3", "pm4", "pm5", "pm6",
                        "pm7", "pm8", "pm9", "pm10", "pm11", "pm12",
                        "pm13", "pm14", "pm15", "pm16",

                        "flag1", "flag2", "onOffV", "repNullVid",
                        "tagIns", "tagRem", "ingFilt", "nonPvidDis",
                        "defVidPort1", "defVidPort2", "defVidPort3",
                        "defVidPort4", "defVidPort5", "defVidPort6",
                        "defVidPort7", "defVidPort8", "defVidPort9",
                        "defVidPort10", "defVidPort11",
                        "defVidPort12", "defVidPort13",
                        "defVidPort14", "defVidPort15",
                        "defVidPort16",
                        "pmExt1", "pmExt2", "pmExt3", "pmExt4",
                        "pmExt5", "pmExt6", "pmExt7", "pmExt8",
                        "pmExt9", "pmExt10", "pmExt11", "pmExt12",
                        "pmExt13", "pmExt14", "pmExt15", "pmExt16",
                        "tagInsExt", "tagRemExt", "ingFiltExt",
                        "nonPvidDisExt",
                        "avid1", "avid2", "avid3",
                        "avid4", "avid5", "avid6", "avid7", "avid8",
                        "avid9", "avid10", "avid11", "avid12", "avid13",
                        "avid14", "avid15", "avid16",
                        "voice_vlan", "rstp_vlan", "unauthorized_vlan"
                });
            }
            if (snmp) {
                list.put("snmp", new String[]{"getComm", "setComm",
                        "trapDest1", "trapComm1", "trapFilt",
                        "trapDest2", "trapComm2", "trapDestEn"
                });

                // The snmp flag adds two lists: "snmp" for frame P and "trap" for frame T.
                list.put("trap", new String[]{"trapEn1", "trapEn2",
                        "trapEn3", "trapEn4", "trapDestAlias1",
                        "trapDestAlias2", "trapDestAlias3",
                        "trapDestAlias4", "trapDestAlias5",
                        "trapDestAlias6", "trapDestAlias7",
                        "trapDestAlias8", "trapFlags1", "trapFlags2",
                        "trapFlags3", "trapFlags4", "trapFlags5",
                        "trapFlags6", "trapFlags7", "trapFlags8",
                        "trapDestIP1", "trapDestIP2",
                        "trapDestIP3", "trapDestIP4", "trapDestIP5",
                        "trapDestIP6", "trapDestIP7", "trapDestIP8",
                        "trapDestPort1", "trapDestPort2",
                        "trapDestPort3", "trapDestPort4",
                        "trapDestPort5", "trapDestPort6",
                        "trapDestPort7", "trapDestPort8",
                        "trapCommunity1", "trapCommunity2",
                        "trapCommunity3", "trapCommunity4",
                        "trapCommunity5", "trapCommunity6",
                        "trapCommunity7", "trapCommunity8",
                        "trapEvent1", "trapEvent2",
                        "trapEvent3", "trapEvent4",
                        "trapEvent5", "trapEvent6",
                        "trapEvent7", "trapEvent8",
                        "trapSuppEvent"});
            }
            if (pac) {
                list.put("auth", new String[]{"enAuth",
                        "authPortMode1", "authPortMode2",
                        "authPortMode3", "authPortMode4", "authPortMode5",
                        "authPortMode6", "authPortMode7", "authPortMode8",
                        "authPortMode9", "authPortMode10",
                        "authPortMode11", "authPortMode12",
                        "authPortMode13", "authPortMode14",
                        "authPortMode15", "authPortMode16",
                        "radiusIp", "radiusPort", "radiusSecret",
                        "authFlags", "authReAuth", "authQuietPer",
                        "authReTrans", "authRadTimeout", "authModUnauth",
                        "authDefUnauthVlan", "portMaxMac1",
                        "portMaxMac2", "portMaxMac3", "portMaxMac4",
                        "portMaxMac5", "portMaxMac6", "portMaxMac7",
                        "portMaxMac8", "portMaxMac9", "portMaxMac10",
                        "portMaxMac11", "portMaxMac12", "portMaxMac13",
                        "portMaxMac14", "portMaxMac15", "portMaxMac16",
                        "portMacLocEn1", "portMacLocEn2", "portMacLocEn3", "portMacLocEn4",
                        "portMacLocEn5", "portMacLocEn6", "portMacLocEn7", "portMacLocEn8",
                        "portMacLocEn9", "portMacLocEn10",
                        "portMacLocEn11", "portMacLocEn12", "portMacLocEn13",
                        "portMacLocEn14", "portMacLocEn15", "portMacLocEn16",
                        "portMacLocLe1", "portMacLocLe2", "portMacLocLe3", "portMacLocLe4",
                        "portMacLocLe5", "portMacLocLe6", "portMacLocLe7", "portMacLocLe8",
                        "portMacLocLe9", "portMacLocLe10",
                        "portMacLocLe11", "portMacLocLe12", "portMacLocLe13",
                        "portMacLocLe14", "portMacLocLe15", "portMacLocLe16",
                        "macLoc1port1", "macLoc1port2", "macLoc1port3", "macLoc1port4", "macLoc1port5", "macLoc1port6", "macLoc1port7",
                        "macLoc1port8", "macLoc1port9", "macLoc1port10", "macLoc1port11", "macLoc1port12", "macLoc1port13",
                        "macLoc1port14", "macLoc1port15", "macLoc1port16",
                        "macLoc2port1", "macLoc2port2", "macLoc2port3", "macLoc2port4", "macLoc2port5", "macLoc2port6", "macLoc2port7",
                        "macLoc2port8", "macLoc2port9", "macLoc2port10", "macLoc2port11", "macLoc2port12", "macLoc2port13",
                        "macLoc2port14", "macLoc2port15", "macLoc2port16",
                        "macLoc3port1", "macLoc3port2", "macLoc3port3", "macLoc3port4", "macLoc3port5", "macLoc3port6", "macLoc3port7",
                        "macLoc3port8", "macLoc3port9", "macLoc3port10", "macLoc3port11", "macLoc3port12", "macLoc3port13",
                        "macLoc3port14", "macLoc3port15", "macLoc3port16",
                        "macLoc4port1", "macLoc4port2", "macLoc4port3", "macLoc4port4", "macLoc4port5", "macLoc4port6", "macLoc4port7",
                        "macLoc4port8", "macLoc4port9", "macLoc4port10", "macLoc4port11", "macLoc4port12", "macLoc4port13",
                        "macLoc4port14", "macLoc4port15", "macLoc4port16",
                        "macLoc5port1", "macLoc5port2", "macLoc5port3", "macLoc5port4", "macLoc5port5", "macLoc5port6", "macLoc5port7",
                        "macLoc5port8", "macLoc5port9", "macLoc5port10", "macLoc5port11", "macLoc5port12", "macLoc5port13",
                        "macLoc5port14", "macLoc5port15", "macLoc5port16",
                        "macLoc6port1", "macLoc6port2", "macLoc6port3", "macLoc6port4", "macLoc6port5", "macLoc6port6", "macLoc6port7",
                        "macLoc6port8", "macLoc6port9", "macLoc6port10", "macLoc6port11", "macLoc6port12", "macLoc6port13",
                        "macLoc6port14", "macLoc6port15", "macLoc6port16",
                        "macLoc7port1", "macLoc7port2", "macLoc7port3", "macLoc7port4", "macLoc7port5", "macLoc7port6", "macLoc7port7",
                        "macLoc7port8", "macLoc7port9", "macLoc7port10", "macLoc7port11", "macLoc7port12", "macLoc7port13",
                        "macLoc7port14", "macLoc7port15", "macLoc7port16",
                        "macLoc8port1", "macLoc8port2", "macLoc8port3", "macLoc8port4", "macLoc8port5", "macLoc8port6", "macLoc8port7",
                        "macLoc8port8", "macLoc8port9", "macLoc8port10", "macLoc8port11", "macLoc8port12", "macLoc8port13",
                        "macLoc8port14", "macLoc8port15", "macLoc8port16"
                });
            }
            if (radius) {
                list.put("radius", new String[]{"radEn1", "radEn2", "radEn3", "radEn4",
                        "radSrvAlias1", "radSrvAlias2", "radSrvAlias3", "radSrvAlias4", "radSrvAlias5", "radSrvAlias6", "radSrvAlias7", "radSrvAlias8",
                        "radSrvFlags1", "radSrvFlags2", "radSrvFlags3", "radSrvFlags4", "radSrvFlags5", "radSrvFlags6", "radSrvFlags7", "radSrvFlags8",
                        "radSrvIP1", "radSrvIP2", "radSrvIP3", "radSrvIP4", "radSrvIP5", "radSrvIP6", "radSrvIP7", "radSrvIP8",
                        "radPortAccess1", "radPortAccess2", "radPortAccess3", "radPortAccess4", "radPortAccess5", "radPortAccess6", "radPortAccess7",
                        "radPortAccess8",
                        "radPortAccount1", "radPortAccount2", "radPortAccount3", "radPortAccount4", "radPortAccount5", "radPortAccount6", "radPortAccount7",
                        "radPortAccount8",
                        "radSecret1", "radSecret2", "radSecret3", "radSecret4", "radSecret5", "radSecret6", "radSecret7",
                        "radSecret8",
                        "radTimeout1", "radTimeout2", "radTimeout3", "radTimeout4", "radTimeout5", "radTimeout6", "radTimeout7",
                        "radTimeout8", "radMacPass"
                });
            }
            if (syslog) {
                list.put("syslog", new String[]{
                        "syslogEn1", "syslogEn2", "syslogEn3", "syslogEn4",
                        "syslogSrvAlias1", "syslogSrvAlias2", "syslogSrvAlias3", "syslogSrvAlias4",
                        "syslogSrvAlias5", "syslogSrvAlias6", "syslogSrvAlias7", "syslogSrvAlias8",
                        "syslogSrvFlags1", "syslogSrvFlags2", "syslogSrvFlags3", "syslogSrvFlags4",
                        "syslogSrvFlags5", "syslogSrvFlags6", "syslogSrvFlags7", "syslogSrvFlags8",
                        "syslogSrvIP1", "syslogSrvIP2", "syslogSrvIP3", "syslogSrvIP4",
                        "syslogSrvIP5", "syslogSrvIP6", "syslogSrvIP7", "syslogSrvIP8",
                        "syslogPort1", "syslogPort2", "syslogPort3", "syslogPort4",
                        "syslogPort5", "syslogPort6", "syslogPort7", "syslogPort8",
                        "syslogEvent1", "syslogEvent2", "syslogEvent3", "syslogEvent4",
                        "syslogEvent5", "syslogEvent6", "syslogEvent7", "syslogEvent8"
                });
            }
            if (interfaces) {
                list.put("admin", new String[]{"uiEn1", "uiEn2", "uiEn3", "uiEn4"});
            }
            if (rstp) {
                // The array holds 7 global names, then 5 names for each of 16 ports: 7 + 80 = 87
                // entries. PortN fields sit at 7+5(N-1) through 11+5(N-1), so Port16 takes 82
                // through 86. Every slot is filled by the loop.
                String[] rstp_args = new String[7 + 16 * 5];
                rstp_args[0] = "STPMode";
                rstp_args[1] = "STPEn";
                rstp_args[2] = "BridgePrio";
                rstp_args[3] = "HelloTime";
                rstp_args[4] = "MaxAge";
                rstp_args[5] = "ForwardDelay";
                rstp_args[6] = "TxHoldCount";

                for (int xxx = 0; xxx < 16; xxx++) {
                    rstp_args[7 + xxx * 5] = "Port" + (xxx + 1) + "_PathCost";
                    rstp_args[8 + xxx * 5] = "Port" + (xxx + 1) + "_Prio";
                    rstp_args[9 + xxx * 5] = "Port" + (xxx + 1) + "_EnableStp";
                    rstp_args[10 + xxx * 5] = "Port" + (xxx + 1) + "_EdgePort";
                    rstp_args[11 + xxx * 5] = "Port" + (xxx + 1) + "_PtoP";
                }

                list.put("rstp", rstp_args);
            }
            if (igmp) {

                // The array holds 11 global names, then a pair for each of 16 ports: 11 + 32 = 43
                // entries. PortEnableN sits at 11+2(N-1) and StaticRouterPortN at 12+2(N-1), so
                // Port16's pair is at 41 and 42.
                String[] igmp_args = new String[11 + 2 * 16];
                igmp_args[0] = "IGMPEnable";
                igmp_args[1] = "FastLeave";
                igmp_args[2] = "FloodingUnregPkts";
                igmp_args[3] = "ReportAggregation";
                igmp_args[4] = "RouterDetection";
                igmp_args[5] = "GroupLimit";
                igmp_args[6] = "GroupMembershipInt";
                igmp_args[7] = "MaxResponseTime";
                igmp_args[8] = "LastMemberQueryTime";
                igmp_args[9] = "NeighbourDeadInt";
                igmp_args[10] = "RouterAgingTime";

                for (int xxx = 0; xxx < 16; xxx++) {
                    igmp_args[11 + xxx * 2] = "PortEnable" + (xxx + 1);
                    igmp_args[12 + xxx * 2] = "StaticRouterPort" + (xxx + 1);
                }


                list.put("igmp", igmp_args);
            }
            if (cdp) {
                list.put("cdp", new String[]{"CDPF1", "CDPF2",
                        "CDPF3", "CDPF4", "CDPPM1", "CDPPM2", "CDPPM3",
                        "CDPPM4", "CDPMP", "CDPTTL"});
            }

            // HashMap gives no fixed key order, so sections are applied in no fixed order. The
            // sections shown write disjoint fields, even the three that share frame M, so the
            // result does not depend on that order. Within a section, names are applied in array
            // order, which the STPMode/STPEn pair relies on.
            Object[] klucze = list.keySet().toArray();
            for (int j = 0; j < klucze.length; j++) {
                String[] config = list.get(klucze[j]);
                // Only consoleTime catches its own parse error. Any other malformed number, IP or
                // VID value throws out of the method. Fields written earlier stay written, so an
                // import can stop part way and never reach return true.
                for (int i = 0; i < config.length; i++) {
                    String open = "<" + config[i] + ">",
                            close = "</" + config[i] + ">";
                    // Only the first <name> and the first </name> in the file are used, so later
                    // duplicates are ignored. The angle brackets stop vid1 from matching inside
                    // <vid10>. This is plain text search, not XML parsing: attributes, entities
                    // and nesting are not handled, and whitespace between the tags stays in data.
                    // Padded numbers like " 5" then fail Integer.parseInt. If the close tag comes
                    // before the open tag, substring throws StringIndexOutOfBoundsException.
                    if (data_file.indexOf(open) != -1
                            && data_file.indexOf(close) != -1) {
                        String data = data_file.substring(
                                data_file.indexOf(open) + open.length(),
                                data_file.indexOf(close));

                        // hardware, poe and qosl3 all write frame M, and every name of these lists
                        // runs through the whole chain below. Each name matches at most one check.
                        // If M is absent, these sections are skipped silently, and
                        // inventory_string is skipped too even when L exists.
                        if ((klucze[j].toString().equals("hardware") ||
                                klucze[j].toString().equals("poe") ||
                                klucze[j].toString().equals("qosl2") ||
                                klucze[j].toString().equals("qosl3"))
                                && device.checkDeviceUdpDataFrame("M")) { // if first frame exists

                            byte[] buforOut = device
                                    .getDeviceUdpDataFrame("M");

                            // Two kinds of value are parsed here. Names handled with bin2decimal
                            // are expected as binary digit strings. Names handled with
                            // Integer.parseInt (prioIeee, alarmSett, prioSchem, the ring values,
                            // and the PoE counts and modes) are expected as decimal. A cast to
                            // byte keeps the low 8 bits, so decimal 200 is stored as -56 and 300
                            // as 44.
                            if (config[i].equals("portStat")) {
                                buforOut[28] = (byte) DeviceSelvevioUdpGetSetData.bin2decimal(data);
                            }
                            if (config[i].equals("portAutoNegSett")) {
                                buforOut[32] = (byte) DeviceSelvevioUdpGetSetData.bin2decimal(data);
                            }
                            if (config[i].equals("portSpeedSett")) {
                                buforOut[34] = (byte) DeviceSelvevioUdpGetSetData.bin2decimal(data);
                            }
                            if (config[i].equals("portFdxSett")) {
                                buforOut[35] = (byte) DeviceSelvevioUdpGetSetData.bin2decimal(data);
                            }
                            if (config[i].equals("portPrio")) {
                                buforOut[33] = (byte) DeviceSelvevioUdpGetSetData.bin2decimal(data);
                            }
                            if (config[i].equals("vlanPrio")) {
                                buforOut[36] = (byte) DeviceSelvevioUdpGetSetData.bin2decimal(data);
                            }
                            if (config[i].equals("diffSrvPrio")) {
                                buforOut[37] = (byte) DeviceSelvevioUdpGetSetData.bin2decimal(data);
                            }
                            // desc takes a fixed 25 bytes, [38] through [62]. It is zeroed first
                            // so a shorter text leaves no old bytes, and longer text is cut at 25
                            // bytes. prioIeee follows at [63], so the width cannot grow.
                            if (config[i].equals("desc")) {
                                byte[] buf = data.getBytes();
                                for (int x = 0; x < 25; x++) {
                                    buforOut[38 + x] = 0;
                                }
                                for (int x = 38; x < Math.min(buf.length, 25) + 38; x++) {
                                    buforOut[x] = buf[x - 38];
                                }
                            }
                            if (config[i].equals("prioIeee")) {
                                buforOut[63] = (byte) Integer.parseInt(data);
                            }
                            if (config[i].equals("prioIeeeExt")) {
                                buforOut[314] = (byte) Integer.parseInt(data);
                            }
                            // diffSrvCode1 through diffSrvCode8 are stored at [64] through [71],
                            // as binary digit strings.
                            for (int x = 0; x < 8; x++) {
                                if (config[i].equals("diffSrvCode" + (x + 1))) {
                                    buforOut[64 + x] = (byte) DeviceSelvevioUdpGetSetData.bin2decimal(data);
                                }
                            }
                            if (config[i].equals("alarmSett")) {
                                buforOut[94] = (byte) Integer.parseInt(data);
                            }
                            if (config[i].equals("autoMdiSett")) {
                                buforOut[96] = (byte) DeviceSelvevioUdpGetSetData.bin2decimal(data);
                            }
                            if (config[i].equals("autoMdiStat")) {
                                buforOut[97] = (byte) DeviceSelvevioUdpGetSetData.bin2decimal(data);
                            }

                            if (config[i].equals("prioSchem")) {
                                buforOut[98] = (byte) Integer.parseInt(data);
                            }
                            if (config[i].equals("ringMode")) {
                                buforOut[99] = (byte) Integer.parseInt(data);
                            }
                            if (config[i].equals("ringCfg")) {
                                buforOut[100] = (byte) Integer.parseInt(data);
                            }
                            if (config[i].equals("ringNo1")) {
                                buforOut[101] = (byte) Integer.parseInt(data);
                            }
                            if (config[i].equals("ringNo2")) {
                                buforOut[102] = (byte) Integer.parseInt(data);
                            }
                            // poePortMode x is stored at [102+x], which is 103 through 110.
                            // maxPowClass uses 164 through 171 and maxPowLoad uses 172 through
                            // 179, both decimal.
                            for (int x = 0; x < 8; x++) {
                                if (config[i].equals("poePortMode" + (x + 1))) {
                                    buforOut[103 + x] = (byte) Integer.parseInt(data);
                                }
                            }
                            for (int x = 0; x < 8; x++) {
                                if (config[i].equals("maxPowClass" + (x + 1))) {
                                    buforOut[164 + x] = (byte) Integer.parseInt(data);
                                }
                            }
                            // 45x45DiffSrvCode1 through 45x45DiffSrvCode8 are stored at [135]
                            // through [142], and portPrio4q follows at [143].
                            for (int x = 0; x < 8; x++) {
                                if (config[i].equals("45x45DiffSrvCode" + (x + 1))) {
                                    buforOut[135 + x] = (byte) DeviceSelvevioUdpGetSetData.bin2decimal(data);
                                }
                            }
                            if (config[i].equals("portPrio4q")) {
                                buforOut[143] = (byte) DeviceSelvevioUdpGetSetData.bin2decimal(data);
                            }
                            if (config[i].equals("portSpeedSettG")) {
                                buforOut[146] = (byte) DeviceSelvevioUdpGetSetData.bin2decimal(data);
                            }
                            if (config[i].equals("portStatExt")) {
                                buforOut[149] = (byte) DeviceSelvevioUdpGetSetData.bin2decimal(data);
                            }
                            if (config[i].equals("portAutoNegSettExt")) {
                                buforOut[153] = (byte) DeviceSelvevioUdpGetSetData.bin2decimal(data);
                            }
                            if (config[i].equals("portSpeedSettExt")) {
                                buforOut[155] = (byte) DeviceSelvevioUdpGetSetData.bin2decimal(data);
                            }
                            if (config[i].equals("portFdxSettExt")) {
                                buforOut[156] = (byte) DeviceSelvevioUdpGetSetData.bin2decimal(data);
                            }
                            if (config[i].equals("portPrioExt")) {
                                buforOut[154] = (byte) DeviceSelvevioUdpGetSetData.bin2decimal(data);
                            }
                            if (config[i].equals("autoMdiSettExt")) {
                                buforOut[157] = (byte) DeviceSelvevioUdpGetSetData.bin2decimal(data);
                            }
                            if (config[i].equals("autoMdiStatExt")) {
                                buforOut[158] = (byte) DeviceSelvevioUdpGetSetData.bin2decimal(data);
                            }
                            if (config[i].equals("portPrio4qExt")) {
                                buforOut[159] = (byte) DeviceSelvevioUdpGetSetData.bin2decimal(data);
                            }
                            if (config[i].equals("portSpeedSettExtG")) {
                                buforOut[161] = (byte) DeviceSelvevioUdpGetSetData.bin2decimal(data);
                            }

                            // poeTotalPow is decimal and sits at [163], right before maxPowClass1
                            // at [164].
                            if (config[i].equals("poeTotalPow")) {
                                buforOut[163] = (byte) Integer.parseInt(data);
                            }

                            for (int x = 0; x < 8; x++) {
                                if (config[i].equals("maxPowLoad"
                                        + (x + 1))) {
                                    buforOut[172 + x] = (byte) Integer.parseInt(data);
                                }
                            }

                            if (config[i].equals("monitoringMode")) {
                                buforOut[181] = (byte) DeviceSelvevioUdpGetSetData.bin2decimal(data);
                            }
                            if (config[i].equals("monitorFromPort")) {
                                buforOut[182] = (byte) Integer.parseInt(data);
                            }
                            if (config[i].equals("monitoringPort")) {
                                buforOut[183] = (byte) Integer.parseInt(data);
                            }
                            if (config[i].equals("redUplinkMode")) {
                                buforOut[184] = (byte) DeviceSelvevioUdpGetSetData.bin2decimal(data);
                            }

                            String pom = "", ip_ = "0.0.0.0";
                            // redUplinkIp is stored in forward order, unlike the SNMP, trap,
                            // syslog and RADIUS addresses: the first octet goes to [185] and the
                            // last to [188].
                            if (config[i].equals("redUplinkIp")) {
                                ip_ = data;
                                pom = ip_.substring(0, ip_.indexOf("."));
                                buforOut[185] = (byte) Integer.parseInt(pom);

                                ip_ = ip_.substring(ip_.indexOf(".") + 1);
                                pom = ip_.substring(0, ip_.indexOf("."));
                                buforOut[186] = (byte) Integer.parseInt(pom);

                                ip_ = ip_.substring(ip_.indexOf(".") + 1);
                                pom = ip_.substring(0, ip_.indexOf("."));
                                buforOut[187] = (byte) Integer.parseInt(pom);

                                ip_ = ip_.substring(ip_.indexOf(".") + 1);
                                buforOut[188] = (byte) Integer.parseInt(ip_);
                            }

                            // The text fields sit back to back: grpName at 210 through 235,
                            // contact at 236 through 261, location at 262 through 287, prompt at
                            // 288 through 303, and consoleTime at 304 and 305. Changing one width
                            // would overwrite the next field.
                            if (config[i].equals("grpName")) {
                                byte[] buf = data.getBytes();
                                for (int x = 0; x < 26; x++) {
                                    buforOut[210 + x] = 0;
                                }
                                for (int x = 210; x < Math.min(buf.length, 26) + 210; x++) {
                                    buforOut[x] = buf[x - 210];
                                }
                            }

                            if (config[i].equals("contact")) {
                                byte[] buf = data.getBytes();
                                for (int x = 0; x < 26; x++) {
                                    buforOut[236 + x] = 0;
                                }
                                for (int x = 236; x < Math.min(buf.length, 26) + 236; x++) {
                                    buforOut[x] = buf[x - 236];
                                }
                            }
                            if (config[i].equals("location")) {
                                byte[] buf = data.getBytes();
                                for (int x = 0; x < 26; x++) {
                                    buforOut[262 + x] = 0;
                                }
                                for (int x = 262; x < Math.min(buf.length, 26) + 262; x++) {
                                    buforOut[x] = buf[x - 262];
                                }
                            }
                            if (config[i].equals("prompt")) {
                                byte[] buf = data.getBytes();
                                for (int x = 0; x < 16; x++) {
                                    buforOut[288 + x] = 0;
                                }
                                for (int x = 288; x < Math.min(buf.length, 16) + 288; x++) {
                                    buforOut[x] = buf[x - 288];
                                }
                            }

                            // consoleTime is decimal and stored high byte first. With the padded
                            // string 0000000100101100 for 300, [304] gets 1 and [305] gets 44. A
                            // non-numeric value is ignored here and leaves both bytes unchanged.
                            if (config[i].equals("consoleTime")) {
                                String tmp = data;
                                try {
                                    tmp = Integer.toBinaryString(Integer.parseInt(tmp));
                                    tmp = DeviceSelvevioUdpGetSetData.fillToX(tmp, 16);
                                    buforOut[304] = (byte) DeviceSelvevioUdpGetSetData.bin2decimal(tmp.substring(0, 8));
                                    buforOut[305] = (byte) DeviceSelvevioUdpGetSetData.bin2decimal(tmp.substring(8));
                                } catch (NumberFormatException e) {
                                }
                            }
                            // inventory_string needs frame L as well as frame M. It is passed on
                            // as the raw tag text.
                            if (device.checkDeviceUdpDataFrame("L")) {
                                if (config[i].equals("inventory_string")) {
                                    device.setDeviceUdpData("L", "IS", data);
                                }
                            }
                        } else if (klucze[j].toString().equals("vlan") &&
                                device.checkDeviceUdpDataFrame("V")) {

                            byte[] buforOut = device
                                    .getDeviceUdpDataFrame("V");
                            String tmp0 = "", tmp1 = "", tmp2 = "";

                            for (int x = 1; x <= 16; x++) {
                                if (config[i].equals("vid" + x)) {
                                    // tab[x-1] is always {2x-1, 2x}. Each 16-bit VID is stored low
                                    // byte first: the last 8 padded digits go to the lower index.
                                    // For vid1 = 4094, the padded string 0000111111111110 puts
                                    // 11111110 = 254 (byte -2) at [1] and 00001111 = 15 at [2].
                                    // vid16 ends at [32], just before the pm bytes at [33].
                                    int[][] tab = {{1, 2}, {3, 4}, {5, 6}, {7, 8},
                                            {9, 10}, {11, 12}, {13, 14}, {15, 16},
                                            {17, 18}, {19, 20}, {21, 22}, {23, 24},
                                            {25, 26}, {27, 28}, {29, 30}, {31, 32}};

                                    tmp0 = data;
                                    tmp0 = Integer.toBinaryString(Integer.parseInt(tmp0));
                                    tmp0 = DeviceSelvevioUdpGetSetData.fillToX(tmp0, 16);

                                    tmp2 = tmp0.substring(0, 8);
                                    tmp1 = tmp0.substring(8);
                                    buforOut[tab[x - 1][0]] = (byte) DeviceSelvevioUdpGetSetData.bin2decimal(tmp1);
                                    buforOut[tab[x - 1][1]] = (byte) DeviceSelvevioUdpGetSetData.bin2decimal(tmp2);
                                }
                            }
                            // pm x is stored at [32+x], which is 33 through 48. flag1 and flag2
                            // follow at [49] and [50]. onOffV and repNullVid are decimal at [51]
                            // and [52]. tagIns through nonPvidDis are binary at [53] through [56].
                            // Each loop only picks the fixed index for its name.
                            for (int x = 33; x <= 48; x++) {
                                if (config[i].equals("pm"
                                        + (x - 32))) {
                                    buforOut[x] = (byte) DeviceSelvevioUdpGetSetData.bin2decimal(data);
                                }
                            }
                            for (int x = 49; x <= 50; x++) {
                                if (config[i].equals("flag"
                                        + (x - 48))) {
                                    buforOut[x] = (byte) DeviceSelvevioUdpGetSetData.bin2decimal(data);
                                }
                            }
                            for (int x = 51; x <= 52; x++) {
                                if (x == 51) {
                                    if (config[i].equals("onOffV")) {
                                        buforOut[x] = (byte) Integer.parseInt(data);
                                    }
                                } else if (x == 52) {
                                    if (config[i].equals("repNullVid")) {
                                        buforOut[x] = (byte) Integer.parseInt(data);
                                    }
                                }
                            }
                            for (int x = 53; x <= 56; x++) {
                                if (x == 53) {
                                    if (config[i].equals("tagIns")) {
                                        buforOut[x] = (byte) DeviceSelvevioUdpGetSetData.bin2decimal(data);
                                    }
                                } else if (x == 54) {
                                    if (config[i].equals("tagRem")) {
                                        buforOut[x] = (byte) DeviceSelvevioUdpGetSetData.bin2decimal(data);
                                    }
                                } else if (x == 55) {
                                    if (config[i].equals("ingFilt")) {
                                        buforOut[x] = (byte) DeviceSelvevioUdpGetSetData.bin2decimal(data);
                                    }
                                } else if (x == 56) {
                                    if (config[i].equals("nonPvidDis")) {
                                        buforOut[x] = (byte) DeviceSelvevioUdpGetSetData.bin2decimal(data);
                                    }
                                }
                            }

                            for (int x = 1; x <= 16; x++) {
                                String x1 = "", x2 = "";
                                // Each defVidPort value has the form "vid+prio". The VID is padded
                                // to 12 binary digits and the priority to 3. The second byte is
                                // built as the priority bits, then one zero bit, then the top 4
                                // VID bits. The first byte holds the low 8 VID bits. This is the
                                // 802.1Q tag control layout, stored low byte first. For port 1 and
                                // "100+5", the padded VID 000001100100 puts 01100100 = 100 at
                                // [57]. The second byte is 101 0 0000 = 160, stored as byte -96 at
                                // [58].
                                if (config[i].equals("defVidPort" + x)) {
                                    int[][] tab = {{57, 58}, {59, 60}, {61, 62}, {63, 64},
                                            {65, 66}, {67, 68}, {69, 70}, {71, 72},
                                            {73, 74}, {75, 76}, {77, 78}, {79, 80},
                                            {81, 82}, {83, 84}, {85, 86}, {87, 88}};

                                    tmp0 = data;
                                    tmp2 = tmp0.substring(0, tmp0.indexOf("+"));
                                    tmp1 = tmp0.substring(tmp0.indexOf("+") + 1);

                                    // An empty VID before the plus sign is read as 0, but the
                                    // priority after it gets no such default, so "100+" throws
                                    // NumberFormatException. A value with no plus sign makes
                                    // indexOf return -1, and substring then throws
                                    // StringIndexOutOfBoundsException.
                                    if (tmp2.equals("")) tmp2 = "0";
                                    tmp2 = Integer.toBinaryString(Integer.parseInt(tmp2));
                                    tmp2 = DeviceSelvevioUdpGetSetData.fillToX(tmp2, 12);

                                    tmp1 = Integer.toBinaryString(Integer.parseInt(tmp1));
                                    tmp1 = DeviceSelvevioUdpGetSetData.fillToX(tmp1, 3);

                                    x1 = tmp2.substring(4);
                                    x2 = tmp2.substring(0, 4);
                                    x2 = tmp1 + "0" + x2;

                                    buforOut[tab[x - 1][0]] = (byte) DeviceSelvevioUdpGetSetData.bin2decimal(x1);
                                    buforOut[tab[x - 1][1]] = (byte) DeviceSelvevioUdpGetSetData.bin2decimal(x2);
                                }
                            }

                            // pmExt x is stored at [88+x], which is 89 through 104, right after
                            // the default VID pairs end at [88]. The Ext flags follow at [105]
                            // through [108].
                            for (int x = 89; x <= 104; x++) {
                                if (config[i].equals("pmExt"
                                        + (x - 88))) {
                                    buforOut[x] = (byte) DeviceSelvevioUdpGetSetData.bin2decimal(data);
                                }
                            }

                            for (int x = 105; x <= 108; x++) {
                                if (x == 105) {
                                    if (config[i].equals("tagInsExt")) {
                                        buforOut[x] = (byte) DeviceSelvevioUdpGetSetData.bin2decimal(data);
                                    }
                                } else if (x == 106) {
                                    if (config[i].equals("tagRemExt")) {
                                        buforOut[x] = (byte) DeviceSelvevioUdpGetSetData.bin2decimal(data);
                                    }
                                } else if (x == 107) {
                                    if (config[i].equals("ingFiltExt")) {
                                        buforOut[x] = (byte) DeviceSelvevioUdpGetSetData.bin2decimal(data);
                                    }
                                } else if (x == 108) {
                                    if (config[i].equals("nonPvidDisExt")) {
                                        buforOut[x] = (byte) DeviceSelvevioUdpGetSetData.bin2decimal(data);
                                    }
                                }
                            }
                            // avid values are not parsed here. The raw tag text goes to keys AVID1
                            // through AVID16.
                            for (int x = 1; x <= 16; x++) {
                                if (config[i].equals("avid" + x)) {
                                    device.setDeviceUdpData("V", "AVID" + x, data);
                                }
                            }
                            // Voice, RSTP and unauthorized VLAN IDs are written only when frame L
                            // exists. Without L they are skipped, while the other VLAN fields
                            // still apply.
                            if (device.checkDeviceUdpDataFrame("L")) {
                                if (config[i].equals("voice_vlan") || config[i].equals("rstp_vlan") || config[i].equals("unauthorized_vlan")) {
                                    if (config[i].equals("voice_vlan")) device.setDeviceUdpData("L", "VVID", data);
                                    if (config[i].equals("rstp_vlan")) device.setDeviceUdpData("L", "RSTPVID", data);
                                    if (config[i].equals("unauthorized_vlan")) device.setDeviceUdpData("L", "UVID", data);
                                }
                            }
                        } else if (klucze[j].toString().equals("snmp")
                                && device.checkDeviceUdpDataFrame("P")) {

                            // Community strings are cut at 16 bytes. getComm is copied starting at
                            // [1]. setComm has [17] through [32] zeroed and then filled.
                            byte[] buf = null;
                            byte[] buforOut = device
                                    .getDeviceUdpDataFrame("P");
                            // ustawienia tylko przy istnieniu pierwszej ramki

                            if (config[i].equals("getComm")) {
                                buf = data.getBytes();
                                if (buf != null) {
                                    for (int x = 1; x < 16; x++) {
                                        buforOut[x] = 0;
                                    }
                                    for (int x = 1; x < Math.min(buf.length, 16) + 1; x++) {
                                        buforOut[x] = buf[x - 1];
                                    }
                                }
                            }
                            if (config[i].equals("setComm")) {
                                buf = data.getBytes();
                                if (buf != null) {
                                    for (int x = 17; x < 33; x++) {
                                        buforOut[x] = 0;
                                    }
                                    for (int x = 17; x < Math.min(buf.length, 16) + 17; x++) {
                                        buforOut[x] = buf[x - 17];
                                    }
                                }
                            }
                            if (config[i].equals("trapDest1")) {
                                String pom = "", ip_ = "0.0.0.0";
                                ip_ = data.toString();
                                pom = ip_.substring(0, ip_.indexOf("."));
                                buforOut[36] = (byte) Integer.parseInt(pom);
                                ip_ = ip_.substring(ip_.indexOf(".") + 1);
                                pom = ip_.substring(0, ip_.indexOf("."));
                                buforOut[35] = (byte) Integer.parseInt(pom);
                                ip_ = ip_.substring(ip_.indexOf(".") + 1);
                                pom = ip_.substring(0, ip_.indexOf("."));
                                buforOut[34] = (byte) Integer.parseInt(pom);
                                ip_ = ip_.substring(ip_.indexOf(".") + 1);
                                buforOut[33] = (byte) Integer.parseInt(ip_);
                            }
                            if (config[i].equals("trapComm1")) {
                                buf = data.getBytes();
                                if (buf != null) {
                                    for (int x = 37; x < 53; x++) {
                                        buforOut[x] = 0;
                                    }
                                    for (int x = 37; x < Math.min(buf.length, 16) + 37; x++) {
                                        buforOut[x] = buf[x - 37];
                                    }
                                }
                            }
                            // trapFilt is written only when it has exactly 8 digits. Any other
                            // length is ignored, and [53] keeps its previous value.
                            if (config[i].equals("trapFilt")) {
                                if (data.length() == 8)
                                    buforOut[53] = (byte) DeviceSelvevioUdpGetSetData.bin2decimal(data);
                            }
                            // trapDest2 is stored in reverse like trapDest1: the first octet at
                            // [57] and the last at [54]. trapComm2 follows at [58].
                            if (config[i].equals("trapDest2")) {
                                String pom = "", ip_ = "0.0.0.0";
                                ip_ = data;
                                pom = ip_.substring(0, ip_.indexOf("."));
                                buforOut[57] = (byte) Integer.parseInt(pom);
                                ip_ = ip_.substring(ip_.indexOf(".") + 1);
                                pom = ip_.substring(0, ip_.indexOf("."));
                                buforOut[56] = (byte) Integer.parseInt(pom);
                                ip_ = ip_.substring(ip_.indexOf(".") + 1);
                                pom = ip_.substring(0, ip_.indexOf("."));
                                buforOut[55] = (byte) Integer.parseInt(pom);
                                ip_ = ip_.substring(ip_.indexOf(".") + 1);
                                buforOut[54] = (byte) Integer.parseInt(ip_);
                            }
                            if (config[i].equals("trapComm2")) {
                                buf = data.getBytes();
                                if (buf != null) {
                                    for (int x = 58; x < 74; x++) {
                                        buforOut[x] = 0;
                                    }
                                    for (int x = 58; x < Math.min(buf.length, 16) + 58; x++) {
                                        buforOut[x] = buf[x - 58];
                                    }
                                }
                            }
                            // trapDestEn is a binary digit string stored at [74], right after
                            // trapComm2 ends at [73].
                            if (config[i].equals("trapDestEn")) {
                                buforOut[74] = (byte) DeviceSelvevioUdpGetSetData.bin2decimal(data);
                            }
                        } else if (klucze[j].toString().equals("trap")
                                && device.checkDeviceUdpDataFrame("T")) {

                            byte[] buf = null;
                            byte[] buforOut = device
                                    .getDeviceUdpDataFrame("T");

                            if (config[i].equals("trapEn1")) {
                                buforOut[5] = (byte) DeviceSelvevioUdpGetSetData.bin2decimal(data);
                            }
                            if (config[i].equals("trapEn2")) {
                                buforOut[6] = (byte) DeviceSelvevioUdpGetSetData.bin2decimal(data);
                            }
                            if (config[i].equals("trapEn3")) {
                                buforOut[7] = (byte) DeviceSelvevioUdpGetSetData.bin2decimal(data);
                            }
                            if (config[i].equals("trapEn4")) {
                                buforOut[8] = (byte) DeviceSelvevioUdpGetSetData.bin2decimal(data);
                            }
                            // Each alias takes 16 bytes at 9+16(x-1), zeroed first and cut at 16
                            // bytes. x=8 takes [121] through [136], and the flags follow at [137]
                            // through [144].
                            for (int x = 1; x <= 8; x++) {
                                if (config[i].equals("trapDestAlias"
                                        + x)) {
                                    buf = data.getBytes();
                                    for (int y = 9 + 16 * (x - 1); y < 25 + 16 * (x - 1); y++) {
                                        buforOut[y] = 0;
                                    }
                                    for (int y = 9 + 16 * (x - 1); y < Math.min(buf.length, 16) + (9 + 16 * (x - 1)); y++) {
                                        buforOut[y] = buf[y - (9 + 16 * (x - 1))];
                                    }
                                }
                            }
                            for (int x = 1; x <= 8; x++) {
                                if (config[i].equals("trapFlags"
                                        + x)) {
                                    buforOut[137 + (x - 1)] = (byte) DeviceSelvevioUdpGetSetData.bin2decimal(data);
                                }
                            }
                            // trapDestIP x takes 145+4(x-1) through 148+4(x-1), with the first
                            // octet at the highest index. x=1 puts the first octet at [148] and
                            // the last at [145]. x=8 ends at [176], just before the port slots at
                            // [177].
                            for (int x = 1; x <= 8; x++) {
                                String pom = "", ip_ = "0.0.0.0";
                                if (config[i].equals("trapDestIP"
                                        + x)) {
                                    ip_ = data;
                                    pom = ip_.substring(0, ip_.indexOf("."));
                                    buforOut[148 + (x - 1) * 4] = (byte) Integer.parseInt(pom);
                                    ip_ = ip_.substring(ip_.indexOf(".") + 1);
                                    pom = ip_.substring(0, ip_.indexOf("."));
                                    buforOut[147 + (x - 1) * 4] = (byte) Integer.parseInt(pom);
                                    ip_ = ip_.substring(ip_.indexOf(".") + 1);
                                    pom = ip_.substring(0, ip_.indexOf("."));
                                    buforOut[146 + (x - 1) * 4] = (byte) Integer.parseInt(pom);
                                    ip_ = ip_.substring(ip_.indexOf(".") + 1);
                                    buforOut[145 + (x - 1) * 4] = (byte) Integer.parseInt(ip_);
                                }
                            }
                            // Ports are 16-bit, and the first 8 of the 16 padded digits go to the
                            // lower index. This is the opposite byte order to the VLAN IDs in
                            // frame V. Port x uses 177+2(x-1) and 178+2(x-1), so port 8 ends at
                            // [192], right before the communities at [193]. The padded string
                            // 0000001000000010 gives 2 at both bytes.
                            for (int x = 1; x <= 8; x++) {
                                if (config[i].equals("trapDestPort"
                                        + x)) {
                                    String tmp0 = data;
                                    tmp0 = Integer.toBinaryString(Integer.parseInt(tmp0));
                                    tmp0 = DeviceSelvevioUdpGetSetData.fillToX(tmp0, 16);
                                    buforOut[177 + (x - 1) * 2] = (byte) DeviceSelvevioUdpGetSetData
                                            .bin2decimal(tmp0.substring(0, 8));
                                    buforOut[178 + (x - 1) * 2] = (byte) DeviceSelvevioUdpGetSetData
                                            .bin2decimal(tmp0.substring(8));
                                }
                            }
                            // Each community takes 16 bytes at 193+16(x-1), zeroed first and cut
                            // at 16 bytes. x=8 takes [305] through [320], and the event slots
                            // follow at [321].
                            for (int x = 1; x <= 8; x++) {
                                if (config[i].equals("trapCommunity"
                                        + x)) {
                                    buf = data.getBytes();
                                    for (int y = 193 + 16 * (x - 1); y < 209 + 16 * (x - 1); y++) {
                                        buforOut[y] = 0;
                                    }
                                    for (int y = 193 + 16 * (x - 1); y < Math.min(buf.length, 16) + (193 + 16 * (x - 1)); y++) {
                                        buforOut[y] = buf[y - (193 + 16 * (x - 1))];
                                    }
                                }
                            }
                            // trapEvent is parsed with Integer.parseInt, so values above
                            // 2147483647 throw NumberFormatException; syslogEvent below uses
                            // Long.parseLong. The 64 padded digits are split into 8 bytes, with
                            // the first 8 digits at the lowest index. Event x takes 321+8(x-1)
                            // onward, so x=8 uses [377] through [384]. A negative int gives a
                            // 32-digit two's-complement string from Integer.toBinaryString.
                            for (int x = 1; x <= 8; x++) {
                                if (config[i].equals("trapEvent"
                                        + (x))) {
                                    String tmp0 = data;
                                    tmp0 = Integer.toBinaryString(Integer.parseInt(tmp0));
                                    tmp0 = DeviceSelvevioUdpGetSetData.fillToX(tmp0, 64);
                                    buforOut[321 + (x - 1) * 8] = (byte) Integer.parseInt(""
                                            + DeviceSelvevioUdpGetSetData.bin2decimal(tmp0
                                            .substring(0, 8)));
                                    buforOut[322 + (x - 1) * 8] = (byte) Integer.parseInt(""
                                            + DeviceSelvevioUdpGetSetData.bin2decimal(tmp0
                                            .substring(8, 16)));
                                    buforOut[323 + (x - 1) * 8] = (byte) Integer.parseInt(""
                                            + DeviceSelvevioUdpGetSetData.bin2decimal(tmp0
                                            .substring(16, 24)));
                                    buforOut[324 + (x - 1) * 8] = (byte) Integer.parseInt(""
                                            + DeviceSelvevioUdpGetSetData.bin2decimal(tmp0
                                            .substring(24, 32)));
                                    buforOut[325 + (x - 1) * 8] = (byte) Integer.parseInt(""
                                            + DeviceSelvevioUdpGetSetData.bin2decimal(tmp0
                                            .substring(32, 40)));
                                    buforOut[326 + (x - 1) * 8] = (byte) Integer.parseInt(""
                                            + DeviceSelvevioUdpGetSetData.bin2decimal(tmp0
                                            .substring(40, 48)));
                                    buforOut[327 + (x - 1) * 8] = (byte) Integer.parseInt(""
                                            + DeviceSelvevioUdpGetSetData.bin2decimal(tmp0
                                            .substring(48, 56)));
                                    buforOut[328 + (x - 1) * 8] = (byte) Integer.parseInt(""
                                            + DeviceSelvevioUdpGetSetData.bin2decimal(tmp0
                                            .substring(56)));
                                }
                            }
                        } else if (klucze[j].toString().equals("syslog")
                                && device.checkDeviceUdpDataFrame("D")) {

                            byte[] buf = null;
                            byte[] buforOut = device
                                    .getDeviceUdpDataFrame("D");

                            if (config[i].equals("syslogEn1")) {
                                buforOut[5] = (byte) DeviceSelvevioUdpGetSetData.bin2decimal(data);
                            }
                            if (config[i].equals("syslogEn2")) {
                                buforOut[6] = (byte) DeviceSelvevioUdpGetSetData.bin2decimal(data);
                            }
                            if (config[i].equals("syslogEn3")) {
                                buforOut[7] = (byte) DeviceSelvevioUdpGetSetData.bin2decimal(data);
                            }
                            if (config[i].equals("syslogEn4")) {
                                buforOut[8] = (byte) DeviceSelvevioUdpGetSetData.bin2decimal(data);
                            }
                            // Syslog aliases, flags, IPs and ports use the same offsets as the
                            // trap frame: aliases at 9 through 136, flags at 137 through 144,
                            // reversed IPs at 145 through 176, and ports at 177 through 192.
                            for (int x = 1; x <= 8; x++) {
                                if (config[i].equals("syslogSrvAlias"
                                        + x)) {
                                    buf = data.getBytes();
                                    for (int y = 9 + 16 * (x - 1); y < 25 + 16 * (x - 1); y++) {
                                        buforOut[y] = 0;
                                    }
                                    for (int y = 9 + 16 * (x - 1); y < Math.min(buf.length, 16) + (9 + 16 * (x - 1)); y++) {
                                        buforOut[y] = buf[y - (9 + 16 * (x - 1))];
                                    }
                                }
                            }
                            for (int x = 1; x <= 8; x++) {
                                if (config[i].equals("syslogSrvFlags"
                                        + x)) {
                                    buforOut[137 + (x - 1)] = (byte) DeviceSelvevioUdpGetSetData.bin2decimal(data);
                                }
                            }
                            for (int x = 1; x <= 8; x++) {
                                String pom = "", ip_ = "0.0.0.0";
                                if (config[i].equals("syslogSrvIP"
                                        + x)) {
                                    ip_ = data;
                                    pom = ip_.substring(0, ip_.indexOf("."));
                                    buforOut[148 + (x - 1) * 4] = (byte) Integer.parseInt(pom);
                                    ip_ = ip_.substring(ip_.indexOf(".") + 1);
                                    pom = ip_.substring(0, ip_.indexOf("."));
                                    buforOut[147 + (x - 1) * 4] = (byte) Integer.parseInt(pom);
                                    ip_ = ip_.substring(ip_.indexOf(".") + 1);
                                    pom = ip_.substring(0, ip_.indexOf("."));
                                    buforOut[146 + (x - 1) * 4] = (byte) Integer.parseInt(pom);
                                    ip_ = ip_.substring(ip_.indexOf(".") + 1);
                                    buforOut[145 + (x - 1) * 4] = (byte) Integer.parseInt(ip_);
                                }
                            }
                            for (int x = 1; x <= 8; x++) {
                                if (config[i].equals("syslogPort"
                                        + x)) {
                                    String tmp0 = data;
                                    tmp0 = Integer.toBinaryString(Integer.parseInt(tmp0));
                                    tmp0 = DeviceSelvevioUdpGetSetData.fillToX(tmp0, 16);
                                    buforOut[177 + (x - 1) * 2] = (byte) DeviceSelvevioUdpGetSetData
                                            .bin2decimal(tmp0.substring(0, 8));
                                    buforOut[178 + (x - 1) * 2] = (byte) DeviceSelvevioUdpGetSetData
                                            .bin2decimal(tmp0.substring(8));
                                }
                            }
                            // The syslog frame has no community block, so the event slots start at
                            // [193], right after the port slots that end at [192]. x=8 uses [249]
                            // through [256]. Long.toBinaryString of a negative value is already 64
                            // digits long.
                            for (int x = 1; x <= 8; x++) {
                                if (config[i].equals("syslogEvent"
                                        + (x))) {
                                    String tmp0 = data;
                                    tmp0 = Long.toBinaryString(Long.parseLong(tmp0));
                                    tmp0 = DeviceSelvevioUdpGetSetData.fillToX(tmp0, 64);
                                    buforOut[193 + (x - 1) * 8] = (byte) Long
                                            .parseLong(""
                                                    + DeviceSelvevioUdpGetSetData
                                                    .bin2decimal(tmp0.substring(0, 8)));
                                    buforOut[194 + (x - 1) * 8] = (byte) Long
                                            .parseLong(""
                                                    + DeviceSelvevioUdpGetSetData
                                                    .bin2decimal(tmp0.substring(8, 16)));
                                    buforOut[195 + (x - 1) * 8] = (byte) Long
                                            .parseLong(""
                                                    + DeviceSelvevioUdpGetSetData
                                                    .bin2decimal(tmp0.substring(16, 24)));
                                    buforOut[196 + (x - 1) * 8] = (byte) Long
                                            .parseLong(""
                                                    + DeviceSelvevioUdpGetSetData
                                                    .bin2decimal(tmp0.substring(24, 32)));
                                    buforOut[197 + (x - 1) * 8] = (byte) Long
                                            .parseLong(""
                                                    + DeviceSelvevioUdpGetSetData
                                                    .bin2decimal(tmp0.substring(32, 40)));
                                    buforOut[198 + (x - 1) * 8] = (byte) Long
                                            .parseLong(""
                                                    + DeviceSelvevioUdpGetSetData
                                                    .bin2decimal(tmp0.substring(40, 48)));
                                    buforOut[199 + (x - 1) * 8] = (byte) Long
                                            .parseLong(""
                                                    + DeviceSelvevioUdpGetSetData
                                                    .bin2decimal(tmp0.substring(48, 56)));
                                    buforOut[200 + (x - 1) * 8] = (byte) Long
                                            .parseLong(""
                                                    + DeviceSelvevioUdpGetSetData
                                                    .bin2decimal(tmp0.substring(56)));
                                }
                            }
                        } else if (klucze[j].toString().equals("radius")
                                && device.checkDeviceUdpDataFrame("C")) {

                            byte[] buf = null;
                            byte[] buforOut = device
                                    .getDeviceUdpDataFrame("C");

                            if (config[i].equals("radEn1")) {
                                buforOut[5] = (byte) DeviceSelvevioUdpGetSetData.bin2decimal(data);
                            }
                            if (config[i].equals("radEn2")) {
                                buforOut[6] = (byte) DeviceSelvevioUdpGetSetData.bin2decimal(data);
                            }
                            if (config[i].equals("radEn3")) {
                                buforOut[7] = (byte) DeviceSelvevioUdpGetSetData.bin2decimal(data);
                            }
                            if (config[i].equals("radEn4")) {
                                buforOut[8] = (byte) DeviceSelvevioUdpGetSetData.bin2decimal(data);
                            }
                            // RADIUS aliases, flags, IPs and access ports reuse the trap frame
                            // offsets, from 9 through 192.
                            for (int x = 1; x <= 8; x++) {
                                if (config[i].equals("radSrvAlias"
                                        + x)) {
                                    buf = data.getBytes();
                                    for (int y = 9 + 16 * (x - 1); y < 25 + 16 * (x - 1); y++) {
                                        buforOut[y] = 0;
                                    }
                                    for (int y = 9 + 16 * (x - 1); y < Math.min(buf.length, 16) + (9 + 16 * (x - 1)); y++) {
                                        buforOut[y] = buf[y - (9 + 16 * (x - 1))];
                                    }
                                }
                            }
                            for (int x = 1; x <= 8; x++) {
                                if (config[i].equals("radSrvFlags"
                                        + x)) {
                                    buforOut[137 + (x - 1)] = (byte) DeviceSelvevioUdpGetSetData.bin2decimal(data);
                                }
                            }
                            for (int x = 1; x <= 8; x++) {
                                String pom = "", ip_ = "0.0.0.0";
                                if (config[i].equals("radSrvIP"
                                        + x)) {
                                    ip_ = data;
                                    pom = ip_.substring(0, ip_.indexOf("."));
                                    buforOut[148 + (x - 1) * 4] = (byte) Integer.parseInt(pom);
                                    ip_ = ip_.substring(ip_.indexOf(".") + 1);
                                    pom = ip_.substring(0, ip_.indexOf("."));
                                    buforOut[147 + (x - 1) * 4] = (byte) Integer.parseInt(pom);
                                    ip_ = ip_.substring(ip_.indexOf(".") + 1);
                                    pom = ip_.substring(0, ip_.indexOf("."));
                                    buforOut[146 + (x - 1) * 4] = (byte) Integer.parseInt(pom);
                                    ip_ = ip_.substring(ip_.indexOf(".") + 1);
                                    buforOut[145 + (x - 1) * 4] = (byte) Integer.parseInt(ip_);
                                }
                            }
                            for (int x = 1; x <= 8; x++) {
                                if (config[i].equals("radPortAccess"
                                        + x)) {
                                    String tmp0 = data;
                                    tmp0 = Integer.toBinaryString(Integer.parseInt(tmp0));
                                    tmp0 = DeviceSelvevioUdpGetSetData.fillToX(tmp0, 16);
                                    buforOut[177 + (x - 1) * 2] = (byte) DeviceSelvevioUdpGetSetData
                                            .bin2decimal(tmp0.substring(0, 8));
                                    buforOut[178 + (x - 1) * 2] = (byte) DeviceSelvevioUdpGetSetData
                                            .bin2decimal(tmp0.substring(8));
                                }
                            }
                            // Accounting ports follow the access ports, at 193+2(x-1), high byte
                            // first. x=8 ends at [208], just before the secrets at [209].
                            for (int x = 1; x <= 8; x++) {
                                if (config[i].equals("radPortAccount"
                                        + x)) {
                                    String tmp0 = data;
                                    tmp0 = Integer.toBinaryString(Integer.parseInt(tmp0));
                                    tmp0 = DeviceSelvevioUdpGetSetData.fillToX(tmp0, 16);
                                    buforOut[193 + (x - 1) * 2] = (byte) DeviceSelvevioUdpGetSetData
                                            .bin2decimal(tmp0.substring(0, 8));
                                    buforOut[194 + (x - 1) * 2] = (byte) DeviceSelvevioUdpGetSetData
                                            .bin2decimal(tmp0.substring(8));
                                }
                            }
                            // Each secret takes 20 bytes at 209+20(x-1): x=1 takes 209 through
                            // 228, and x=8 takes 349 through 368. The timeouts follow at
                            // 369+2(x-1), ending at [384], and radMacPass takes [385] through
                            // [404].
                            for (int x = 1; x <= 8; x++) {
                                if (config[i].equals("radSecret"
                                        + x)) {
                                    buf = data.getBytes();
                                    for (int y = 209 + (x - 1) * 20; y < 229 + (x - 1) * 20; y++) {
                                        buforOut[y] = 0;
                                    }
                                    for (int y = 209 + (x - 1) * 20; y < Math.min(buf.length, 20) + (209 + (x - 1) * 20); y++) {
                                        buforOut[y] = buf[y - (209 + (x - 1) * 20)];
                                    }
                                }
                            }
                            for (int x = 1; x <= 8; x++) {
                                if (config[i].equals("radTimeout"
                                        + x)) {
                                    String tmp0 = data;
                                    tmp0 = Integer.toBinaryString(Integer.parseInt(tmp0));
                                    tmp0 = DeviceSelvevioUdpGetSetData.fillToX(tmp0, 16);
                                    buforOut[369 + (x - 1) * 2] = (byte) DeviceSelvevioUdpGetSetData
                                            .bin2decimal(tmp0.substring(0, 8));
                                    buforOut[370 + (x - 1) * 2] = (byte) DeviceSelvevioUdpGetSetData
                                            .bin2decimal(tmp0.substring(8));
                                }
                            }
                            if (config[i].equals("radMacPass")) {
                                buf = data.getBytes();
                                for (int y = 385; y < 405; y++) {
                                    buforOut[y] = 0;
                                }
                                for (int y = 385; y < 385 + Math.min(buf.length, 20); y++) {
                                    buforOut[y] = buf[y - 385];
                                }
                            }
                        } else if (klucze[j].toString().equals("auth")
                                && device.checkDeviceUdpDataFrame("A")) {


                            byte[] buf = null;
                            byte[] buforOut = device
                                    .getDeviceUdpDataFrame("A");

                            if (config[i].equals("enAuth")) {
                                buforOut[5] = (byte) Integer.parseInt(data);
                            }
                            // The loop runs from 2 to 17, so the port number is x-1 and the index
                            // is x+4. authPortMode1 lands at [6] and authPortMode16 at [21]. [5]
                            // holds enAuth.
                            for (int x = 2; x <= 17; x++) {
                                if (config[i].equals("authPortMode"
                                        + (x - 1))) {
                                    buforOut[(x + 4)] = (byte) Integer.parseInt(data);
                                }
                            }

                            // radiusIp is stored in reverse: the first octet at [41] and the last
                            // at [38]. The port follows at [42] and [43], high byte first.
                            String pom = "", ip_ = "0.0.0.0";
                            if (config[i].equals("radiusIp")) {
                                ip_ = data;
                                pom = ip_.substring(0, ip_.indexOf("."));
                                buforOut[41] = (byte) Integer.parseInt(pom);
                                ip_ = ip_.substring(ip_.indexOf(".") + 1);
                                pom = ip_.substring(0, ip_.indexOf("."));
                                buforOut[40] = (byte) Integer.parseInt(pom);
                                ip_ = ip_.substring(ip_.indexOf(".") + 1);
                                pom = ip_.substring(0, ip_.indexOf("."));
                                buforOut[39] = (byte) Integer.parseInt(pom);
                                ip_ = ip_.substring(ip_.indexOf(".") + 1);
                                buforOut[38] = (byte) Integer.parseInt(ip_);
                            }

                            if (config[i].equals("radiusPort")) {
                                String tmp0 = data;
                                tmp0 = Integer.toBinaryString(Integer.parseInt(tmp0));
                                tmp0 = DeviceSelvevioUdpGetSetData.fillToX(tmp0, 16);
                                buforOut[42] = (byte) Integer.parseInt(""
                                        + DeviceSelvevioUdpGetSetData.bin2decimal(tmp0.substring(
                                        0, 8)));
                                buforOut[43] = (byte) Integer.parseInt(""
                                        + DeviceSelvevioUdpGetSetData.bin2decimal(tmp0.substring(8)));
                            }

                            // The shared secret takes a fixed 20 bytes, [44] through [63]. It is
                            // zeroed first so a shorter value leaves no old bytes, and it is cut
                            // at 20 bytes. authFlags starts right after, at [64].
                            if (config[i].equals("radiusSecret")) {
                                buf = data.getBytes();
                                for (int x = 44; x < 64; x++) {
                                    buforOut[x] = 0;
                                }
                                for (int x = 44; x < Math.min(buf.length, 20) + 44; x++) {
                                    buforOut[x] = buf[x - 44];
                                }
                            }
                            // authFlags, authReAuth, authQuietPer and authReTrans are taken as
                            // binary digit strings and go straight to fillToX without
                            // Integer.toBinaryString. authRadTimeout and authDefUnauthVlan are
                            // decimal and are converted first. In all six, the first 8 digits go
                            // to the lower index.
                            if (config[i].equals("authFlags")) {
                                String tmp0 = data;
                                tmp0 = DeviceSelvevioUdpGetSetData.fillToX(tmp0, 16);
                                buforOut[64] = (byte) Integer.parseInt(""
                                        + DeviceSelvevioUdpGetSetData.bin2decimal(tmp0.substring(
                                        0, 8)));
                                buforOut[65] = (byte) Integer.parseInt(""
                                        + DeviceSelvevioUdpGetSetData.bin2decimal(tmp0.substring(8)));
                            }
                            if (config[i].equals("authReAuth")) {
                                String tmp0 = data;
                                tmp0 = DeviceSelvevioUdpGetSetData.fillToX(tmp0, 16);
                                buforOut[66] = (byte) Integer.parseInt(""
                                        + DeviceSelvevioUdpGetSetData.bin2decimal(tmp0.substring(
                                        0, 8)));
                                buforOut[67] = (byte) Integer.parseInt(""
                                        + DeviceSelvevioUdpGetSetData.bin2decimal(tmp0.substring(8)));
                            }
                            if (config[i].equals("authQuietPer")) {
                                String tmp0 = data;
                                tmp0 = DeviceSelvevioUdpGetSetData.fillToX(tmp0, 16);
                                buforOut[68] = (byte) Integer.parseInt(""
                                        + DeviceSelvevioUdpGetSetData.bin2decimal(tmp0.substring(
                                        0, 8)));
                                buforOut[69] = (byte) Integer.parseInt(""
                                        + DeviceSelvevioUdpGetSetData.bin2decimal(tmp0.substring(8)));
                            }
                            if (config[i].equals("authReTrans")) {
                                String tmp0 = data;
                                tmp0 = DeviceSelvevioUdpGetSetData.fillToX(tmp0, 16);
                                buforOut[70] = (byte) Integer.parseInt(""
                                        + DeviceSelvevioUdpGetSetData.bin2decimal(tmp0.substring(
                                        0, 8)));
                                buforOut[71] = (byte) Integer.parseInt(""
                                        + DeviceSelvevioUdpGetSetData.bin2decimal(tmp0.substring(8)));
                            }
                            if (config[i].equals("authRadTimeout")) {
                                String tmp0 = data;
                                tmp0 = Integer.toBinaryString(Integer.parseInt(tmp0));
                                tmp0 = DeviceSelvevioUdpGetSetData.fillToX(tmp0, 16);
                                buforOut[72] = (byte) Integer.parseInt(""
                                        + DeviceSelvevioUdpGetSetData.bin2decimal(tmp0.substring(
                                        0, 8)));
                                buforOut[73] = (byte) Integer.parseInt(""
                                        + DeviceSelvevioUdpGetSetData.bin2decimal(tmp0.substring(8)));
                            }
                            if (config[i].equals("authModUnauth")) {
                                buforOut[74] = (byte) Integer.parseInt(""
                                        + DeviceSelvevioUdpGetSetData.bin2decimal(data));
                            }
                            if (config[i].equals("authDefUnauthVlan")) {
                                String tmp0 = data;
                                tmp0 = Integer.toBinaryString(Integer.parseInt(tmp0));
                                tmp0 = DeviceSelvevioUdpGetSetData.fillToX(tmp0, 16);
                                buforOut[75] = (byte) Integer.parseInt(""
                                        + DeviceSelvevioUdpGetSetData.bin2decimal(tmp0.substring(
                                        0, 8)));
                                buforOut[76] = (byte) Integer.parseInt(""
                                        + DeviceSelvevioUdpGetSetData.bin2decimal(tmp0.substring(8)));
                            }
                            // portMaxMac x is stored at [76+x], which is 77 through 92.
                            // portMacLocEn follows at 93 through 108 and portMacLocLe at 109
                            // through 124, ending right before the MAC table at [125].
                            for (int x = 1; x <= 16; x++) {
                                if (config[i].equals("portMaxMac"
                                        + x)) {
                                    buforOut[(76 + x)] = (byte) Integer.parseInt(data);
                                }
                            }

                            for (int x = 1; x <= 16; x++) {
                                if (config[i].equals("portMacLocEn"
                                        + (x))) {
                                    buforOut[(92 + x)] = (byte) DeviceSelvevioUdpGetSetData.bin2decimal(data);
                                }
                            }
                            for (int x = 1; x <= 16; x++) {
                                if (config[i].equals("portMacLocLe"
                                        + (x))) {
                                    buforOut[(108 + x)] = (byte) DeviceSelvevioUdpGetSetData.bin2decimal(data);
                                }
                            }
                            // Each MAC takes 6 bytes at 125 + 6(y-1) + 96(x-1). The 96 is 16 ports
                            // × 6 bytes, so all 16 ports of one macLoc index sit together.
                            // macLoc2port3 fills [233] through [238], and macLoc8port16 ends at
                            // [892]. Only the first 6 bytes of the returned array are copied.
                            for (int x = 1; x <= 8; x++) {
                                for (int y = 1; y <= 16; y++) {
                                    if (config[i].equals("macLoc" + x + "port" + y)) {
                                        byte[] tab = UdpDatagramOperations.getBytesFromMac(data);
                                        for (int k = 0; k < 6; k++) {
                                            buforOut[125 + k + (y - 1) * 6 + (x - 1) * 16 * 6] = tab[k];
                                        }
                                    }
                                }
                            }
                        } else if (klucze[j].toString().equals("admin")
                                && device.checkDeviceUdpDataFrame("G")) {

                            byte[] buforOut = device
                                    .getDeviceUdpDataFrame("G");

                            // uiEn1 through uiEn4 are binary digit strings stored at [9] through
                            // [12].
                            if (config[i].equals("uiEn1")) {
                                buforOut[9] = (byte) DeviceSelvevioUdpGetSetData.bin2decimal(data);
                            }
                            if (config[i].equals("uiEn2")) {
                                buforOut[10] = (byte) DeviceSelvevioUdpGetSetData.bin2decimal(data);
                            }
                            if (config[i].equals("uiEn3")) {
                                buforOut[11] = (byte) DeviceSelvevioUdpGetSetData.bin2decimal(data);
                            }
                            if (config[i].equals("uiEn4")) {
                                buforOut[12] = (byte) DeviceSelvevioUdpGetSetData.bin2decimal(data);
                            }
                        } else if (klucze[j].toString().equals("port")
                                && device.checkDeviceUdpDataFrame("U")) {

                            byte[] buforOut = device
                                    .getDeviceUdpDataFrame("U");
                            byte[] buf;
                            // Each port alias takes 21 bytes at 5+21(x-1). Port 1 takes 5 through
                            // 25 and port 16 takes 320 through 340. Each is zeroed first and cut
                            // at 21 bytes.
                            for (int x = 1; x <= 16; x++) {
                                if (config[i].equals("portAlias"
                                        + x)) {
                                    buf = data.getBytes();
                                    for (int y = 5 + 21 * (x - 1); y < 26 + 21 * (x - 1); y++) {
                                        buforOut[y] = 0;
                                    }
                                    for (int y = 5 + 21 * (x - 1); y < Math.min(buf.length, 21) + (5 + 21 * (x - 1)); y++) {
                                        buforOut[y] = buf[y - (5 + 21 * (x - 1))];
                                    }
                                }
                            }
                            // flowCntSett, farEndSett and advGigaFlags are accepted only as
                            // exactly 16 binary digits, with the first 8 at the lower index. Any
                            // other length is ignored silently.
                            if (config[i].equals("flowCntSett")) {
                                String tmp0 = data;
                                if (tmp0.length() == 16) {
                                    buforOut[343] = (byte) DeviceSelvevioUdpGetSetData.bin2decimal(tmp0.substring(0, 8));
                                    buforOut[344] = (byte) DeviceSelvevioUdpGetSetData.bin2decimal(tmp0.substring(8));
                                }
                            }
                            if (config[i].equals("farEndSett")) {
                                String tmp0 = data;
                                if (tmp0.length() == 16) {
                                    buforOut[347] = (byte) DeviceSelvevioUdpGetSetData.bin2decimal(tmp0.substring(0, 8));
                                    buforOut[348] = (byte) DeviceSelvevioUdpGetSetData.bin2decimal(tmp0.substring(8));
                                }
                            }
                            if (config[i].equals("advGigaFlags")) {
                                String tmp0 = data;
                                if (tmp0.length() == 16) {
                                    buforOut[349] = (byte) DeviceSelvevioUdpGetSetData.bin2decimal(tmp0.substring(0, 8));
                                    buforOut[350] = (byte) DeviceSelvevioUdpGetSetData.bin2decimal(tmp0.substring(8));
                                }
                            }
                        } else if (klucze[j].toString().equals("rstp") &&
                                device.checkDeviceUdpDataFrame("B")) {
                            // STPMode is first in rstp_args and STPEn second, and each section's
                            // names are handled in array order. So a file that holds both tags
                            // applies STPEn after this branch, and STPEn overwrites the EN4 value
                            // set here. When the current EN6 value is "0", only EN0 changes.
                            // Otherwise a mode of "0" is stored as EN0 "1" with EN4 "0", and any
                            // other mode is copied to EN0 with EN4 set to "1".
                            if (config[i].equals("STPMode")) {
                                if (device.getUdpData("B", "EN6").equals("0")) {
                                    device.setDeviceUdpData("B", "EN0", data);
                                } else {
                                    if (data.equals("0")) {
                                        device.setDeviceUdpData("B", "EN0", "1");
                                        device.setDeviceUdpData("B", "EN4", "0");
                                    } else {
                                        device.setDeviceUdpData("B", "EN0", data);
                                        device.setDeviceUdpData("B", "EN4", "1");
                                    }
                                }
                            } else if (config[i].equals("STPEn")) {
                                device.setDeviceUdpData("B", "EN4", data);
                            } else if (config[i].equals("BridgePrio")) {
                                device.setDeviceUdpData("B", "BP", data);
                            } else if (config[i].equals("HelloTime")) {
                                device.setDeviceUdpData("B", "BHT", data);
                            } else if (config[i].equals("MaxAge")) {
                                device.setDeviceUdpData("B", "BMA", data);
                            } else if (config[i].equals("ForwardDelay")) {
                                device.setDeviceUdpData("B", "BFD", data);
                            } else if (config[i].equals("TxHoldCount")) {
                                device.setDeviceUdpData("B", "THC", data);
                            } else if (config[i].startsWith("Port")) {
                                // File port numbers are one-based but the B keys are zero-based.
                                // Port1_PathCost goes to S0_CPC and Port16_Prio goes to S15_PP.
                                // The IGMP keys below keep the one-based number, so these two
                                // offsets must not be aligned with each other.
                                for (int xxx = 0; xxx < 16; xxx++) {
                                    if (config[i].equals("Port" + (xxx + 1) + "_PathCost")) {
                                        device.setDeviceUdpData("B", "S" + xxx + "_CPC", data);
                                    } else if (config[i].equals("Port" + (xxx + 1) + "_Prio")) {
                                        device.setDeviceUdpData("B", "S" + xxx + "_PP", data);
                                    } else if (config[i].equals("Port" + (xxx + 1) + "_EnableStp")) {
                                        device.setDeviceUdpData("B", "S" + xxx + "_ENEP2", data);
                                    } else if (config[i].equals("Port" + (xxx + 1) + "_EdgePort")) {
                                        device.setDeviceUdpData("B", "S" + xxx + "_ENEP0", data);
                                    } else if (config[i].equals("Port" + (xxx + 1) + "_PtoP")) {
                                        device.setDeviceUdpData("B", "S" + xxx + "_PTP0", data);
                                    }
                                }
                            }
                        } else if (klucze[j].toString().equals("igmp") &&
                                device.checkDeviceUdpDataFrame("J")) {
                            // IGMP values are passed on as the raw tag text, with no parsing in
                            // this method.
                            if (config[i].equals("IGMPEnable")) {
                                device.setDeviceUdpData("J", "GF0", data);
                            } else if (config[i].equals("FastLeave")) {
                                device.setDeviceUdpData("J", "GF1", data);
                            } else if (config[i].equals("FloodingUnregPkts")) {
                                device.setDeviceUdpData("J", "GF2", data);
                            } else if (config[i].equals("ReportAggregation")) {
                                device.setDeviceUdpData("J", "GF3", data);
                            } else if (config[i].equals("RouterDetection")) {
                                device.setDeviceUdpData("J", "GF4", data);
                            } else if (config[i].equals("GroupLimit")) {
                                device.setDeviceUdpData("J", "IGL", data);
                            } else if (config[i].equals("GroupMembershipInt")) {
                                device.setDeviceUdpData("J", "GMI", data);
                            } else if (config[i].equals("MaxResponseTime")) {
                                device.setDeviceUdpData("J", "MRT", data);
                            } else if (config[i].equals("LastMemberQueryTime")) {
                                device.setDeviceUdpData("J", "LMQT", data);
                            } else if (config[i].equals("NeighbourDeadInt")) {
                                device.setDeviceUdpData("J", "NDI", data);
                            } else if (config[i].equals("RouterAgingTime")) {
                                device.setDeviceUdpData("J", "RATBQ", data);
                            } else if (config[i].startsWith("PortEnable") || config[i].startsWith("StaticRouterPort")) {
                                for (int xxx = 0; xxx < 16; xxx++) {
                                    if (config[i].equals("PortEnable" + (xxx + 1))) {
                                        device.setDeviceUdpData("J", "PEM" + (xxx + 1), data);
                                    } else if (config[i].equals("StaticRouterPort" + (xxx + 1))) {
                                        device.setDeviceUdpData("J", "SRPM" + (xxx + 1), data);
                                    }
                                }
                            }
                        } else if (klucze[j].toString().equals("cdp")
                                && device.checkDeviceUdpDataFrame("H")) {

                            byte[] buforOut = device
                                    .getDeviceUdpDataFrame("H");

                            // CDPF1 through CDPF4 and CDPPM1 through CDPPM4 are binary digit
                            // strings stored at [5] through [12]. CDPMP and CDPTTL below are
                            // passed on as raw text.
                            if (config[i].equals("CDPF1")) {
                                buforOut[5] = (byte) DeviceSelvevioUdpGetSetData.bin2decimal(data);
                            }
                            if (config[i].equals("CDPF2")) {
                                buforOut[6] = (byte) DeviceSelvevioUdpGetSetData.bin2decimal(data);
                            }
                            if (config[i].equals("CDPF3")) {
                                buforOut[7] = (byte) DeviceSelvevioUdpGetSetData.bin2decimal(data);
                            }
                            if (config[i].equals("CDPF4")) {
                                buforOut[8] = (byte) DeviceSelvevioUdpGetSetData.bin2decimal(data);
                            }
                            if (config[i].equals("CDPPM1")) {
                                buforOut[9] = (byte) DeviceSelvevioUdpGetSetData.bin2decimal(data);
                            }
                            if (config[i].equals("CDPPM2")) {
                                buforOut[10] = (byte) DeviceSelvevioUdpGetSetData.bin2decimal(data);
                            }
                            if (config[i].equals("CDPPM3")) {
                                buforOut[11] = (byte) DeviceSelvevioUdpGetSetData.bin2decimal(data);
                            }
                            if (config[i].equals("CDPPM4")) {
                                buforOut[12] = (byte) DeviceSelvevioUdpGetSetData.bin2decimal(data);
                            }
                            if (config[i].equals("CDPMP")) {
                                device.setDeviceUdpData("H", "MSGP", data);
                            }
                            if (config[i].equals("CDPTTL")) {
                                device.setDeviceUdpData("H", "TTL", data);
                            }
                        }
                    }
                }
            }
            // true only means the file was read and every value found parsed without an exception.
            // A section whose frame is absent is skipped without any sign in the result.
            return true;
        }
        return false;
    }

	/**
	 * Reads a serialized map of UDP data frames from the given file and copies the selected
	 * byte ranges of each frame into the device's frames.
	 */
	public boolean importBinarySwitchConfiguration(boolean swModelSpecific, boolean deviceSeries,
			DeviceObject device, String filepath, boolean portConfig, boolean deviceSet, boolean poeConfig,
			boolean prioConfig, boolean vlanConfig, boolean snmpConfig, boolean pacConfig, boolean radiusConfig,
			boolean syslogConfig, boolean stpConfig, boolean igmpConfig, boolean userInterfacesConfig,
			boolean cdpConfig, boolean rtcConfig) {

		boolean test = true;
		try{
			FileInputStream fis = new FileInputStream(filepath);
			ObjectInputStream ois = null;
			// Deserialisation accepts only HashMap, String and byte[]; any other class in the
			// stream throws InvalidClassException, the outer catch logs it, and the method returns
			// false.
			ois = new ObjectInputStream(fis){
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					String name = desc.getName();
					if(!name.equals(HashMap.class.getName()) && !name.equals(String.class.getName())
							&& !name.equals(byte[].class.getName()))
						throw new InvalidClassException(name, "Unsupported class in configuration file");
					return super.resolveClass(desc);
				}

				// Proxy classes are always rejected, whatever interfaces they list.
				@Override
				protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
					throw new InvalidClassException("Unsupported proxy class in configuration file");
				}
			};
			Object config = ois.readObject();
			fis.close();
			ois.close();
			// Any other top-level object ends the import with false and changes nothing.
			if(config instanceof HashMap){
				HashMap<?,?> deviceConfig = (HashMap<?,?>) config;
				if(portConfig){
					if(deviceConfig.containsKey("M")
							&& device.checkDeviceUdpDataFrame("M")){
						// A map value that is a String instead of byte[] throws ClassCastException
						// here, which ends the import with false.
						byte[] frame_config = (byte[]) deviceConfig.get("M");
						byte[] frame_device = device.getDeviceUdpDataFrame("M");
						int[][] config_bytes = {{28, 1},{149, 1},{32, 1},{153, 1},{34, 1},{155, 1},
								{146, 1},{161, 1},{35, 1},{156, 1},{96, 1},{97, 1}};
						// Every range uses the same offset in both frames; a frame too short for a
						// range throws, which aborts the rest of the import with false, while
						// frames already set stay set.
						for(int i = 0; i < config_bytes.length; i++)
							System.arraycopy(frame_config, config_bytes[i][0], frame_device, config_bytes[i][0], config_bytes[i][1]);
						device.setDeviceUdpDataFrame("M", frame_device, true);
					}
					if(deviceConfig.containsKey("U") && device.checkDeviceUdpDataFrame("U")){
						byte[] frame_device = device.getDeviceUdpDataFrame("U");
						byte[] frame_config = (byte[]) deviceConfig.get("U");
						// Bytes 5..340 in one run, then 343..344, 347..350 for mirroring; 341..342
						// and 345..346 are not copied.
						int[][] config_bytes = {
								{5, 336}, // Port, Media, Trunk, Forward, Ingress Filtering, STP, 802.1x, Port Security, DHCP Snooping,...
								{349, 2}, {343, 2}, {347, 2}}; // Mirroring
						for(int i = 0; i < config_bytes.length; i++)
							System.arraycopy(frame_config, config_bytes[i][0], frame_device, config_bytes[i][0], config_bytes[i][1]);

						// 727, 32: only copy, when device supports priorityset again for ports 9 to 16
						// 759, 64: only copy, when device supports pvid's for all ports
						String tmpIndex = device.checkDeviceUdpDataFrame("U") ? device.getUdpData("U", "PVIDX") : "0";
						int pvidx = 0;
						// On a parse failure pvidx stays 0, and neither optional range below is
						// copied.
						try{
							pvidx = Integer.parseInt(tmpIndex);
						}catch(Exception e){} // unknown number format
						// Bytes 727..758 are copied only if PVIDX is at least 2 and flag SF2_21 of
						// frame L is "1".
						if(pvidx >= 2){
							if(device.checkDeviceUdpDataFrame("L") && device.getUdpData("L", "SF2_21").equals("1")){
								config_bytes = new int[][]{{727, 32}};
								for(int i = 0; i < config_bytes.length; i++)
									System.arraycopy(frame_config, config_bytes[i][0], frame_device, config_bytes[i][0], config_bytes[i][1]);
							}
						}
						// Bytes 759..822 need PVIDX 3 or more; no L flag is checked.
						if(pvidx >= 3){
							config_bytes = new int[][]{{759, 64}};
							for(int i = 0; i < config_bytes.length; i++)
								System.arraycopy(frame_config, config_bytes[i][0], frame_device, config_bytes[i][0], config_bytes[i][1]);
						}
						device.setDeviceUdpDataFrame("U", frame_device, true);
					}
					// Frame L port data is imported only if flag SF2_23 of the device frame is
					// "1".
					if(deviceConfig.containsKey("L") && device.checkDeviceUdpDataFrame("L")
							&& device.getUdpData("L", "SF2_23").equals("1")){
						byte[] frame_device = device.getDeviceUdpDataFrame("L");
						byte[] frame_config = (byte[]) deviceConfig.get("L");
						int[][] config_bytes = {{75,1}, {76,2}, {78, 2}}; // signal, L2 filter, Software-Ports
						for(int i = 0; i < config_bytes.length; i++)
							System.arraycopy(frame_config, config_bytes[i][0], frame_device, config_bytes[i][0], config_bytes[i][1]);
						device.setDeviceUdpDataFrame("L", frame_device, true);
					}
				}
				if(deviceSet){
					// Several option blocks rewrite frame M; each reads the current device frame
					// first, so ranges written by earlier blocks are kept.
					if(deviceConfig.containsKey("M") && device.checkDeviceUdpDataFrame("M")){
						byte[] frame_config = (byte[]) deviceConfig.get("M");
						byte[] frame_device = device.getDeviceUdpDataFrame("M");
						int[][] config_bytes = {{210,26},{236,26},{262,26},{99,1},{100,1},{101,1},{102,1},{184,1},
								{185,4},{181,1},{182,1},{183,1}, {94,1}};
						// Outside the series, bytes 38..62 are copied as well.
						if(!deviceSeries)
							config_bytes = new int[][]{{38,25},{210,26},{236,26},{262,26},{99,1},{100,1},{101,1},{102,1},{184,1},
								{185,4},{181,1},{182,1},{183,1}, {94,1}};
						for(int i = 0; i < config_bytes.length; i++)
							System.arraycopy(frame_config, config_bytes[i][0], frame_device, config_bytes[i][0], config_bytes[i][1]);
						device.setDeviceUdpDataFrame("M", frame_device, true);
					}
					if(deviceConfig.containsKey("L") && device.checkDeviceUdpDataFrame("L")){
						byte[] frame_config = (byte[]) deviceConfig.get("L");
						byte[] frame_device = device.getDeviceUdpDataFrame("L");
						int[][] config_bytes = null;
						// Same as !deviceSeries || !swModelSpecific; only then is byte 80 copied.
						if(!deviceSeries || (deviceSeries && !swModelSpecific))
							config_bytes = new int[][]{{19,21},{80,1}};
						else
							config_bytes = new int[][]{{19,21}};
						for(int i = 0; i < config_bytes.length; i++){
							// Each range has its own catch, so a config frame too short for byte
							// 80 still gets 19..39 copied.
							try{
								System.arraycopy(frame_config, config_bytes[i][0], frame_device, config_bytes[i][0], config_bytes[i][1]);
							}catch(Exception e){}
						}
						device.setDeviceUdpDataFrame("L", frame_device, true);
					}
				}
				if(poeConfig && deviceConfig.containsKey("M") && device.checkDeviceUdpDataFrame("M")){
					byte[] frame_config = (byte[]) deviceConfig.get("M");
					byte[] frame_device = device.getDeviceUdpDataFrame("M");
					int[][] config_bytes = {{163,1},{103,8},{172,8},{164,8}}; // poe settings
					for(int i = 0; i < config_bytes.length; i++)
						System.arraycopy(frame_config, config_bytes[i][0], frame_device, config_bytes[i][0], config_bytes[i][1]);
					device.setDeviceUdpDataFrame("M", frame_device, true);
				}
				if(prioConfig && deviceConfig.containsKey("M") && device.checkDeviceUdpDataFrame("M")){
					byte[] frame_config = (byte[]) deviceConfig.get("M");
					byte[] frame_device = device.getDeviceUdpDataFrame("M");
					int[][] config_bytes = {{98,1},{33,1},{143,1},{154,1},{159,1},{36,1},{63,1},{314,1},
							{37,1},{64,8},{135,8}}; // priority stuff
					for(int i = 0; i < config_bytes.length; i++)
						System.arraycopy(frame_config, config_bytes[i][0], frame_device, config_bytes[i][0], config_bytes[i][1]);
					device.setDeviceUdpDataFrame("M", frame_device, true);
				}
				if(vlanConfig){
					if(deviceConfig.containsKey("V") && device.checkDeviceUdpDataFrame("V")){
						byte[] frame_config = (byte[]) deviceConfig.get("V");
						byte[] frame_device = device.getDeviceUdpDataFrame("V");
						int[][] config_bytes = {{51,1},{52,1},{49,2},{1,32},{109,256},{33,16},{89,16},{53,1},{54,1},
								{105,1},{106,1},{57,32},{365,2},{367,2}}; // voice and vlan settings
						for(int i = 0; i < config_bytes.length; i++)
							System.arraycopy(frame_config, config_bytes[i][0], frame_device, config_bytes[i][0], config_bytes[i][1]);
						device.setDeviceUdpDataFrame("V", frame_device, true);
					}
					if(deviceConfig.containsKey("L") && device.checkDeviceUdpDataFrame("L")){
						byte[] frame_config = (byte[]) deviceConfig.get("L");
						byte[] frame_device = device.getDeviceUdpDataFrame("L");
						int[][] config_bytes = {{41,2},{43,2},{45,2}};
						for(int i = 0; i < config_bytes.length; i++)
							System.arraycopy(frame_config, config_bytes[i][0], frame_device, config_bytes[i][0], config_bytes[i][1]);
						device.setDeviceUdpDataFrame("L", frame_device, true);
					}
					// The imported array is passed for the whole frame, with no range selection,
					// as for P, 6 and C.
					if(deviceConfig.containsKey("W") && device.checkDeviceUdpDataFrame("W")){
						byte[] frame_config = (byte[]) deviceConfig.get("W");
						device.setDeviceUdpDataFrame("W", frame_config, true);
					}
				}
				if(snmpConfig){
					if(deviceConfig.containsKey("P") && device.checkDeviceUdpDataFrame("P")){
						byte[] frame_config = (byte[]) deviceConfig.get("P");
						device.setDeviceUdpDataFrame("P", frame_config, true);
					}
					if(deviceConfig.containsKey("T") && device.checkDeviceUdpDataFrame("T")){
						byte[] frame_config = (byte[]) deviceConfig.get("T");
						byte[] frame_device = device.getDeviceUdpDataFrame("T");
						// Offsets 0..384 are copied, from the frame start.
						System.arraycopy(frame_config, 0, frame_device, 0, 385);
						device.setDeviceUdpDataFrame("T", frame_device, true);
					}
					if(deviceConfig.containsKey("6") && device.checkDeviceUdpDataFrame("6")){
						byte[] frame_config = (byte[]) deviceConfig.get("6");
						device.setDeviceUdpDataFrame("6", frame_config, true);
					}
					if(deviceConfig.containsKey("G") && device.checkDeviceUdpDataFrame("G")){
						byte[] frame_config = (byte[]) deviceConfig.get("G");
						byte[] frame_device = device.getDeviceUdpDataFrame("G");
						DeviceSelvevioUdpGetSetData gsd = new DeviceSelvevioUdpGetSetData(device);
						// Only fields UIEM0, UIEM7 and UIEM8 are moved from the config frame into
						// the device frame.
						gsd.setDataTo_ADMIN_G_frame("UIEM0", frame_device, gsd.getDataFrom_ADMIN_G_frame("UIEM0", frame_config));
						gsd.setDataTo_ADMIN_G_frame("UIEM7", frame_device, gsd.getDataFrom_ADMIN_G_frame("UIEM7", frame_config));
						gsd.setDataTo_ADMIN_G_frame("UIEM8", frame_device, gsd.getDataFrom_ADMIN_G_frame("UIEM8", frame_config));
					}
				}
				if(pacConfig && deviceConfig.containsKey("A") && device.checkDeviceUdpDataFrame("A")){
					byte[] frame_config = (byte[]) deviceConfig.get("A");
					byte[] frame_device = device.getDeviceUdpDataFrame("A");
					int[][] config_bytes = {};
					// A 896-byte frame is copied from 125 up to its last byte (125 + 771 = 896);
					// any other length copies only 768 bytes, so it must hold at least 893.
					if(frame_config.length == 896) {
						config_bytes = new int[][] {{5,1},{38,4},{42,2},{44,20},{6,16},{74,1},{75,2},{77,16},{93,16},{109,16},{125,771}};
					}else {
						config_bytes = new int[][] {{5,1},{38,4},{42,2},{44,20},{6,16},{74,1},{75,2},{77,16},{93,16},{109,16},{125,768}};
					}
					for(int i = 0; i < config_bytes.length; i++)
						System.arraycopy(frame_config, config_bytes[i][0], frame_device, config_bytes[i][0], config_bytes[i][1]);
					device.setDeviceUdpDataFrame("A", frame_device, true);
				}
				if(radiusConfig && deviceConfig.containsKey("C") && device.checkDeviceUdpDataFrame("C")){
					byte[] frame_config = (byte[]) deviceConfig.get("C");
					device.setDeviceUdpDataFrame("C", frame_config, true);
				}
				if(syslogConfig && deviceConfig.containsKey("D") && device.checkDeviceUdpDataFrame("D")){
					byte[] frame_config = (byte[]) deviceConfig.get("D");
					byte[] frame_device = device.getDeviceUdpDataFrame("D");
					// Offsets 0..256 are copied, from the frame start.
					System.arraycopy(frame_config, 0, frame_device, 0, 257);
					device.setDeviceUdpDataFrame("D", frame_device, true);
				}
				if(stpConfig && deviceConfig.containsKey("B") && device.checkDeviceUdpDataFrame("B")){
					byte[] frame_config = (byte[]) deviceConfig.get("B");
					byte[] frame_device = device.getDeviceUdpDataFrame("B");
					// Header bytes 5..8, 10, 12 and 14..15.
					System.arraycopy(frame_config, 5, frame_device, 5, 4);
					System.arraycopy(frame_config, 10, frame_device, 10, 1);
					System.arraycopy(frame_config, 12, frame_device, 12, 1);
					System.arraycopy(frame_config, 14, frame_device, 14, 2);
					// Sixteen 33-byte blocks start at offset 33; from each, bytes +2..+5 and
					// +10..+12 are copied, e.g. block 1 gives 68..71 and 76..78, and block 15
					// needs frames of at least 541 bytes.
					for(int i = 0; i < 16; i++){
						System.arraycopy(frame_config, 33 + 0 + 33 * i + 2, frame_device, 33 + 0 + 33 * i + 2, 4);
						System.arraycopy(frame_config, 33 + 0 + 33 * i + 10, frame_device, 33 + 0 + 33 * i + 10, 3);
					}
					// Bit 0x80 of the device byte is kept, and the low seven bits are taken from
					// the config; config 0x05 with device 0x82 gives 0x85.
					frame_device[1] = (byte) ((frame_config[1] & 0x7F) | (frame_device[1] & 0x80));
					device.setDeviceUdpDataFrame("B", frame_device, true);
				}
				if(igmpConfig && deviceConfig.containsKey("J") && device.checkDeviceUdpDataFrame("J")){
					byte[] frame_config = (byte[]) deviceConfig.get("J");
					byte[] frame_device = device.getDeviceUdpDataFrame("J");
					System.arraycopy(frame_config, 5, frame_device, 5, 12);
					System.arraycopy(frame_config, 19, frame_device, 19, 9);
					// Bytes 69..84 need flag SF2_17 and both frames of at least 121 bytes; without
					// them only 5..16 and 19..27 are taken.
					if(device.checkDeviceUdpDataFrame("L") && device.getUdpData("L", "SF2_17").equals("1") && frame_config.length >= 121 && frame_device.length >= 121)
						System.arraycopy(frame_config, 69, frame_device, 69, 16);
					device.setDeviceUdpDataFrame("J", frame_device, true);
				}
				if(userInterfacesConfig){
					if(deviceConfig.containsKey("G") && device.checkDeviceUdpDataFrame("G")){
						byte[] frame_config = (byte[]) deviceConfig.get("G");
						byte[] frame_device = device.getDeviceUdpDataFrame("G");
						System.arraycopy(frame_config, 9, frame_device, 9, 4);
						device.setDeviceUdpDataFrame("G", frame_device, true);
					}
					if(deviceConfig.containsKey("L") && device.checkDeviceUdpDataFrame("L")){
						byte[] frame_config = (byte[]) deviceConfig.get("L");
						byte[] frame_device = device.getDeviceUdpDataFrame("L");
						// 75 bytes are enough for range 71..74 in the config frame; the device
						// frame's length is not checked.
						if(frame_config.length >= 75){
							int[][] config_bytes = {{71, 4}};
							for(int i = 0; i < config_bytes.length; i++)
								System.arraycopy(frame_config, config_bytes[i][0], frame_device, config_bytes[i][0], config_bytes[i][1]);
							device.setDeviceUdpDataFrame("L", frame_device, true);
						}
					}
					if(deviceConfig.containsKey("M") && device.checkDeviceUdpDataFrame("M")){
						byte[] frame_config = (byte[]) deviceConfig.get("M");
						byte[] frame_device = device.getDeviceUdpDataFrame("M");
						int[][] config_bytes = {{288,16},{304,2}}; // cli access
						for(int i = 0; i < config_bytes.length; i++)
							System.arraycopy(frame_config, config_bytes[i][0], frame_device, config_bytes[i][0], config_bytes[i][1]);
						device.setDeviceUdpDataFrame("M", frame_device, true);
					}
				}
				if(cdpConfig && deviceConfig.containsKey("H") && device.checkDeviceUdpDataFrame("H")){
					byte[] frame_config = (byte[]) deviceConfig.get("H");
					byte[] frame_device = device.getDeviceUdpDataFrame("H");
					System.arraycopy(frame_config, 5, frame_device, 5, 16);
					device.setDeviceUdpDataFrame("H", frame_device, true);
				}
				if(rtcConfig && deviceConfig.containsKey("X") && device.checkDeviceUdpDataFrame("X")){
					byte[] frame_config = (byte[]) deviceConfig.get("X");
					byte[] frame_device = device.getDeviceUdpDataFrame("X");
					// Byte 5 and the runs 11..23, 26..30, 32..36, 38..42, 44..48.
					System.arraycopy(frame_config, 5, frame_device, 5, 1);
					System.arraycopy(frame_config, 11, frame_device, 11, 13);
					System.arraycopy(frame_config, 26, frame_device, 26, 5);
					System.arraycopy(frame_config, 32, frame_device, 32, 5);
					System.arraycopy(frame_config, 38, frame_device, 38, 5);
					System.arraycopy(frame_config, 44, frame_device, 44, 5);
					device.setDeviceUdpDataFrame("X", frame_device, true);
				}
			}else
				test = false;
		}catch(Exception e){
			NmpLogManager.getLogManager().debugLog(e);
			test = false;
		}
		return test;
	}


	/**
	 * Turns the option flags into a list of XML config group names and restores only those groups;
	 * returns false if the restore reports failure or anything throws.
	 */
	public boolean importXMLSwitchConfiguration(boolean swModelSpecific, boolean deviceSeries,
			DeviceObject device, String filepath, boolean portConfig, boolean deviceConfig, boolean poeConfig,
			boolean prioConfig, boolean vlanConfig, boolean snmpConfig, boolean pacConfig, boolean radiusConfig, 
			boolean syslogConfig, boolean stpConfig, boolean igmpConfig, boolean userInterfacesConfig,
			boolean cdpConfig, boolean rtcConfig, boolean lacpConfig, boolean msp1000Config, boolean snmp_overwriteG6SnmpEngineId)
	{
		boolean test = true;
		try {
			
			ArrayList<String> groups = new ArrayList<>();
			
			if( portConfig ) {
				groups.add("port_config");
			}
			
			if( deviceConfig ) {
				// snmp_config goes in only once, whether selected here, by snmpConfig, or both.
				if(!groups.contains("snmp_config")) {
					groups.add("snmp_config");
				}
				groups.add("system_config");
				groups.add("sfp_config");
				groups.add("ring_config");
				groups.add("scriptdata_config");
			}
			
			if( userInterfacesConfig ) {
				groups.add("access_config");
				groups.add("cli_config");
				groups.add("web_config");
				groups.add("files_config");
				groups.add("acl_config");
			}
			
			if( poeConfig ) {
				groups.add("poe_config");
			}
			if( prioConfig ) {
				groups.add("qos_config");
			}
			
			if( vlanConfig ) {
				groups.add("vlan_config");
			}

			// Skips a second snmp_config entry when deviceConfig already added it.
			if( snmpConfig && !groups.contains("snmp_config") ) {
				groups.add("snmp_config");
			}
			if( pacConfig ) {
				groups.add("pacc_config");
			}
			if( radiusConfig ) {
				groups.add("radius_config");
			}
			if( syslogConfig ) {
				groups.add("event_config");
				groups.add("logging_config");
			}
			if( stpConfig ) {
				groups.add("stp_config");
			}
			if( igmpConfig ) {
				groups.add("igmp_config");
			}
			if( cdpConfig ) {
				groups.add("lldp_config");
			}
			if( rtcConfig ) {
				groups.add("ntp_config");
			}
			if( lacpConfig ) {
				groups.add("lacp_config");
			}
			if( msp1000Config ) {
				groups.add("msp1000_config");
			}
			
			test = ConfigHandler.restoreXmlConfiguration(device, filepath, groups);
			// the SNMP engine id is derived from the device MAC without separators
			if ( snmpConfig && snmp_overwriteG6SnmpEngineId )
				XmlHandler.getXmlHandlerInstance().setValue(device, "snmp_config", XmlHandler.xpath_config_snmp_v3_config_snmp_engine_id, device.getDeviceMac().replaceAll(":", "").replaceAll("-", ""));
			// Reached only if no exception was thrown above.
			device.unlockAllFrames();
		}catch(Exception e){
			NmpLogManager.getLogManager().debugLog(e);
			test = false;
		}
		return test;
	}
  /**
   * Load a binary MPC configuration
   * @param binary
   * @param G6sXML
   * @param device
   * @param file
   * @return whether the import succeeded
   */
  public boolean importBinaryMpcConfiguration(boolean binary, boolean G6sXML, DeviceObject device, String file)
  {
    boolean test = true;
    try
    {
      FileInputStream f_in = new FileInputStream(file);
      ObjectInputStream obj_in = new ObjectInputStream(f_in);
      // Only java.lang and java.util classes pass this filter; any other class makes readObject
      // throw, so the method returns false.
      obj_in.setObjectInputFilter(ObjectInputFilter.Config.createFilter("java.lang.*;java.util.*;!*"));
      Object obj = obj_in.readObject();
      f_in.close();
      obj_in.close();
      // A map without a C0 frame, or a device without one, still returns true and leaves the
      // device unchanged.
      if(obj instanceof HashMap<?, ?>)
      {
        HashMap<?, ?> deviceConfig = (HashMap<?, ?>) obj;
        if (deviceConfig.containsKey("C0") && device.checkDeviceUdpDataFrame("C0"))
        {
          // A C0 value that is not a byte array throws here and the import returns false.
          byte[] frame_config = (byte[]) deviceConfig.get("C0");
          byte[] frame_device = device.getDeviceUdpDataFrame("C0");
          // offset and length of each configuration field copied from the file into the device frame
          int[][] config_bytes={
              {28,1},//1C
              {149,1},//95
              {32,1},//20
              {153,1},//99
              {34,1},//22
              {155,1},//9B
              {146,1},//92
              {161,1},//A1
              {35,1},//23
              {156,1},//9C
              {96,1},//60
              {97,1}//61
          };
          // The highest offset is 161 with length 1, so both frames need at least 162 bytes; a
          // shorter frame throws and the import returns false.
          for(int i = 0;i < config_bytes.length;i++)
          {
            System.arraycopy(frame_config,config_bytes[i][0],frame_device,
                config_bytes[i][0],config_bytes[i][1]);
          }
          // This is reached only after every listed field has been copied.
          device.setDeviceUdpDataFrame("M",frame_device,true);
        }
      }
      else
      {
        test = false;
      }
    }
    catch (Exception e)
    {
      NmpLogManager.getLogManager().debugLog(e);
      test = false;
    }
    return test;
  }

  /**
   * Any exception is reported as false, without being logged.
   */
  public boolean importG7DeviceConfiguration(DeviceObject device, String file)
  {
    try
    {
      boolean test = JsonApiActions.getJsonApiActions(device).configImportFromFile(file,true);
      return test;
    }
    catch (Exception e)
    {
      return false;
    }
  }

  public boolean importG6sDeviceConfiguration(DeviceObject device, String file)
  {
    try
    {
      boolean test = JsonApiActions.getJsonApiActions(device).configImportFromFile(file,true);
      return test;
    }
    catch (Exception e)
    {
      return false;
    }
  }



  /**
   * @param device
   * @param deviceConfigFile
   * @return the status of the export
   */
  public boolean exportBinaryUdpDeviceConfiguration(DeviceObject device, String deviceConfigFile)
  {
    try
    {
      // An existing file at this path is overwritten.
      FileOutputStream f_out = new FileOutputStream(deviceConfigFile);
      ObjectOutputStream obj_out = new ObjectOutputStream(f_out);
      // The importer reads this map back, but only through its java.lang and java.util filter.
      obj_out.writeObject(device.getDeviceUdpDataMap());
      obj_out.close();
      f_out.close();
      return true;
    }
    catch (Exception e)
    {
      return false;
    }
  }

  public boolean exportXMLDeviceConfiguration(DeviceObject device,  String deviceConfigFile)
  {
    try
    {
      boolean test = ConfigHandler.backupXmlConfiguration(device, deviceConfigFile, false);
      return test;
    }
    catch (Exception e)
    {
      return false;
    }
  }

  public boolean exportG7DeviceConfiguration(DeviceObject device, String deviceConfigFile)
  {
    try
    {
      boolean test = JsonApiActions.getJsonApiActions(device).configExportToFile(deviceConfigFile);
      return test;
    }
    catch (Exception e)
    {
      return false;
    }
  }

  public boolean exportG6sDeviceConfiguration(DeviceObject device, String deviceConfigFile)
  {
    try
    {
      boolean test = JsonApiActions.getJsonApiActions(device).configExportToFile(deviceConfigFile);
      return test;
    }
    catch (Exception e)
    {
      return false;
    }
  }

  /**
   * The directory and the file name are passed separately to the LMMP manager.
   */
  public boolean exportLmmpDeviceConfiguration(DeviceObject device, String path, String fileName)
  {
    try
    {
      LmmpConfigurationManager configManager = new LmmpConfigurationManager(device, path, fileName);
      boolean test = configManager.backupConfiguration(false);
      return test;
    }
    catch (Exception e)
    {
      return false;
    }
  }

    /**
     * Each boolean selects one or more "<name>_config" frames to upload; a selected frame that the
     * DeviceObject does not hold is skipped without an event. Returns true only if the backup
     * succeeded, the backup wait succeeded (on firmware other than 10.3), every attempted upload
     * answered positively and, on firmware other than 10.3, the restore and its wait succeeded.
     * With every flag false or no matching frames, nothing is uploaded and the result depends only
     * on backup, commit and restore.
     */
    public boolean applyXmlConfiguration(DeviceObject device, UserData userData, boolean portSet, boolean deviceSet,
                                         boolean poeSet, boolean prioSet, boolean vlanSet,
                                         boolean snmpSet, boolean pacSet, boolean radiusSet,
                                         boolean syslogSet, boolean stpSet, boolean igmpSet,
                                         boolean userInterfacesSet, boolean cdpSet,
                                         boolean rtcSet, boolean lacpSet,
                                         boolean msp1000Set) {
        // This stays false, and is returned as false, when the backup action or the wait for it
        // does not succeed.
        boolean uploadTest = false;
        try {
            // A single instance serves every upload and every progress wait, all aimed at this
            // device.
            DeviceHttpGetSetData deviceHttpGetSetData = new DeviceHttpGetSetData(device);

            //backup device config into folder
            String tmp_folder = "nmp_restore";
            G6Actions g6Actions = new G6Actions(device);
            // The backup runs before any upload, so the uploads target the copy in tmp_folder. If
            // it returns false, nothing is uploaded and the method returns false.
            boolean test = g6Actions.fireAction_backup_to_folder(tmp_folder);

            if ( test ) {
                String fw_version = device.getDeviceFirmwareVersion();
                // Firmware whose version starts with "10.3" skips waiting for the backup action.
                // The same prefix test later skips the commit and the restore.
                if ( fw_version.startsWith("10.3") == false ) {
                    // wait for action end
                    G6ActionProgressTester g6ActionProgressTester =
                            new G6ActionProgressTester(null, device, "files.configuration.backup_to_folder");
                    // A false result here stops the method before any upload, so the return value
                    // stays false.
                    test = g6ActionProgressTester.waitForEndOfAction(deviceHttpGetSetData, false);
                }

                if ( test ) {
                    // From this point the flag starts true and is only ANDed with upload results.
                    // When no section is selected or present, it stays true into the commit and
                    // restore step.
                    uploadTest = true;

                    if (portSet && device.checkDeviceXmlDataFrame("port_config")) {
                        byte[] config_bytes = device.getDeviceXmlByteArray("port_config");
                        // The event is attributed to the current user name when userData is null,
                        // otherwise to "name surname". Code 7 is logged before each upload, 8
                        // after a positive result and 9 otherwise.
                        EventManager.getEventManager().userDeviceEvent((userData == null ? EventManager.getCurrentUserName() : userData.getUserName() + " " + userData.getUserSurname()),
                                                                       device, EventsConfig.TYPE_DEVICE_CONFIG_SEND,
                                                                       al.bundle.getString("msg.txt10") + " [port_config]", false);
                        // The resource name is the frame key without the "_config" suffix, here
                        // "port" for "port_config". It is uploaded into tmp_folder, not applied
                        // directly.
                        G6XmlResponse g6XmlResponse = deviceHttpGetSetData.uploadResource(device.getDeviceAddress(), "port", config_bytes, tmp_folder);
                        // This uses &= rather than assignment, so one negative response keeps
                        // uploadTest false for every later section. There is no early exit, and
                        // the remaining selected sections are still uploaded after a failure.
                        uploadTest &= g6XmlResponse.isPositiveResponse();
                        // This branch tests the accumulated flag, not this section's own response.
                        // After any earlier failure, this section is reported with code 9 and
                        // msg.txt41 even when its own response was positive; the appended response
                        // message is still this section's own.
                        if (uploadTest)
                            EventManager.getEventManager().userDeviceEvent((userData == null ? EventManager.getCurrentUserName() : userData.getUserName() + " " + userData.getUserSurname()),
                                                                           device, EventsConfig.TYPE_DEVICE_CONFIG_ACCEPTED,
                                                                           al.bundle.getString("msg.txt37") + " " + al.bundle.getString("msg.txt40") + " [port_config]", false);
                        else
                            EventManager.getEventManager().userDeviceEvent((userData == null ? EventManager.getCurrentUserName() : userData.getUserName() + " " + userData.getUserSurname()),
                                                                           device, EventsConfig.TYPE_DEVICE_CONFIG_ERROR,
                                                                           al.bundle.getString("msg.txt37") + " " + al.bundle.getString("msg.txt41") + " [port_config] (" + g6XmlResponse.getResponseMessage() + ")", false);
                    }

                    // This uploads the "poe" resource from the "poe_config" frame, using the same
                    // logging and flag rules as the port section.
                    if (poeSet && device.checkDeviceXmlDataFrame("poe_config")) {
                        byte[] config_bytes = device.getDeviceXmlByteArray("poe_config");
                        EventManager.getEventManager().userDeviceEvent((userData == null ? EventManager.getCurrentUserName() : userData.getUserName() + " " + userData.getUserSurname()),
                                device, EventsConfig.TYPE_DEVICE_CONFIG_SEND,
                                al.bundle.getString("msg.txt10") + " [poe_config]", false);
                        G6XmlResponse g6XmlResponse = deviceHttpGetSetData.uploadResource(device.getDeviceAddress(), "poe", config_bytes, tmp_folder);
                        uploadTest &= g6XmlResponse.isPositiveResponse();
                        if (uploadTest)
                            EventManager.getEventManager().userDeviceEvent((userData == null ? EventManager.getCurrentUserName() : userData.getUserName() + " " + userData.getUserSurname()),
                                                                           device, EventsConfig.TYPE_DEVICE_CONFIG_ACCEPTED,
                                                                           al.bundle.getString("msg.txt37") + " " + al.bundle.getString("msg.txt40") + " [poe_config]", false);
                        else
                            EventManager.getEventManager().userDeviceEvent((userData == null ? EventManager.getCurrentUserName() : userData.getUserName() + " " + userData.getUserSurname()),
                                                                           device, EventsConfig.TYPE_DEVICE_CONFIG_ERROR,
                                                                           al.bundle.getString("msg.txt37") + " " + al.bundle.getString("msg.txt41") + " [poe_config] (" + g6XmlResponse.getResponseMessage() + ")", false);
                    }

                    // prioSet selects the "qos_config" frame, which is uploaded as resource "qos".
                    if (prioSet && device.checkDeviceXmlDataFrame("qos_config")) {
                        byte[] config_bytes = device.getDeviceXmlByteArray("qos_config");
                        EventManager.getEventManager().userDeviceEvent((userData == null ? EventManager.getCurrentUserName() : userData.getUserName() + " " + userData.getUserSurname()),
                                device, EventsConfig.TYPE_DEVICE_CONFIG_SEND,
                                al.bundle.getString("msg.txt10") + " [qos_config]", false);
                        G6XmlResponse g6XmlResponse = deviceHttpGetSetData.uploadResource(device.getDeviceAddress(), "qos", config_bytes, tmp_folder);
                        uploadTest &= g6XmlResponse.isPositiveResponse();
                        if (uploadTest)
                            EventManager.getEventManager().userDeviceEvent((userData == null ? EventManager.getCurrentUserName() : userData.getUserName() + " " + userData.getUserSurname()),
                                                                           device, EventsConfig.TYPE_DEVICE_CONFIG_ACCEPTED,
                                                                           al.bundle.getString("msg.txt37") + " " + al.bundle.getString("msg.txt40") + " [qos_config]", false);
                        else
                            EventManager.getEventManager().userDeviceEvent((userData == null ? EventManager.getCurrentUserName() : userData.getUserName() + " " + userData.getUserSurname()),
                                                                           device, EventsConfig.TYPE_DEVICE_CONFIG_ERROR,
                                                                           al.bundle.getString("msg.txt37") + " " + al.bundle.getString("msg.txt41") + " [qos_config] (" + g6XmlResponse.getResponseMessage() + ")", false);
                    }

                    // This uploads "stp" from "stp_config" when stpSet is given.
                    if (stpSet && device.checkDeviceXmlDataFrame("stp_config")) {
                        byte[] config_bytes = device.getDeviceXmlByteArray("stp_config");
                        EventManager.getEventManager().userDeviceEvent((userData == null ? EventManager.getCurrentUserName() : userData.getUserName() + " " + userData.getUserSurname()),
                                device, EventsConfig.TYPE_DEVICE_CONFIG_SEND,
                                al.bundle.getString("msg.txt10") + " [stp_config]", false);
                        G6XmlResponse g6XmlResponse = deviceHttpGetSetData.uploadResource(device.getDeviceAddress(), "stp", config_bytes, tmp_folder);
                        uploadTest &= g6XmlResponse.isPositiveResponse();
                        if (uploadTest)
                            EventManager.getEventManager().userDeviceEvent((userData == null ? EventManager.getCurrentUserName() : userData.getUserName() + " " + userData.getUserSurname()),
                                                                           device, EventsConfig.TYPE_DEVICE_CONFIG_ACCEPTED,
                                                                           al.bundle.getString("msg.txt37") + " " + al.bundle.getString("msg.txt40") + " [stp_config]", false);
                        else
                            EventManager.getEventManager().userDeviceEvent((userData == null ? EventManager.getCurrentUserName() : userData.getUserName() + " " + userData.getUserSurname()),
                                                                           device, EventsConfig.TYPE_DEVICE_CONFIG_ERROR,
                                                                           al.bundle.getString("msg.txt37") + " " + al.bundle.getString("msg.txt41") + " [stp_config] (" + g6XmlResponse.getResponseMessage() + ")", false);
                    }

                    // pacSet selects the "pacc_config" frame, which is uploaded as resource
                    // "pacc".
                    if (pacSet && device.checkDeviceXmlDataFrame("pacc_config")) {
                        byte[] config_bytes = device.getDeviceXmlByteArray("pacc_config");
                        EventManager.getEventManager().userDeviceEvent((userData == null ? EventManager.getCurrentUserName() : userData.getUserName() + " " + userData.getUserSurname()),
                                device, EventsConfig.TYPE_DEVICE_CONFIG_SEND,
                                al.bundle.getString("msg.txt10") + " [pacc_config]", false);
                        G6XmlResponse g6XmlResponse = deviceHttpGetSetData.uploadResource(device.getDeviceAddress(), "pacc", config_bytes, tmp_folder);
                        uploadTest &= g6XmlResponse.isPositiveResponse();
                        if (uploadTest)
                            EventManager.getEventManager().userDeviceEvent((userData == null ? EventManager.getCurrentUserName() : userData.getUserName() + " " + userData.getUserSurname()),
                                                                           device, EventsConfig.TYPE_DEVICE_CONFIG_ACCEPTED,
                                                                           al.bundle.getString("msg.txt37") + " " + al.bundle.getString("msg.txt40") + " [pacc_config]", false);
                        else
                            EventManager.getEventManager().userDeviceEvent((userData == null ? EventManager.getCurrentUserName() : userData.getUserName() + " " + userData.getUserSurname()),
                                                                           device, EventsConfig.TYPE_DEVICE_CONFIG_ERROR,
                                                                           al.bundle.getString("msg.txt37") + " " + al.bundle.getString("msg.txt41") + " [pacc_config] (" + g6XmlResponse.getResponseMessage() + ")", false);
                    }

                    // This uploads "igmp" from "igmp_config" when igmpSet is given.
                    if (igmpSet && device.checkDeviceXmlDataFrame("igmp_config")) {
                        byte[] config_bytes = device.getDeviceXmlByteArray("igmp_config");
                        EventManager.getEventManager().userDeviceEvent((userData == null ? EventManager.getCurrentUserName() : userData.getUserName() + " " + userData.getUserSurname()),
                                device, EventsConfig.TYPE_DEVICE_CONFIG_SEND,
                                al.bundle.getString("msg.txt10") + " [igmp_config]", false);
                        G6XmlResponse g6XmlResponse = deviceHttpGetSetData.uploadResource(device.getDeviceAddress(), "igmp", config_bytes, tmp_folder);
                        uploadTest &= g6XmlResponse.isPositiveResponse();
                        if (uploadTest)
                            EventManager.getEventManager().userDeviceEvent((userData == null ? EventManager.getCurrentUserName() : userData.getUserName() + " " + userData.getUserSurname()),
                                                                           device, EventsConfig.TYPE_DEVICE_CONFIG_ACCEPTED,
                                                                           al.bundle.getString("msg.txt37") + " " + al.bundle.getString("msg.txt40") + " [igmp_config]", false);
                        else
                            EventManager.getEventManager().userDeviceEvent((userData == null ? EventManager.getCurrentUserName() : userData.getUserName() + " " + userData.getUserSurname()),
                                                                           device, EventsConfig.TYPE_DEVICE_CONFIG_ERROR,
                                                                           al.bundle.getString("msg.txt37") + " " + al.bundle.getString("msg.txt41") + " [igmp_config] (" + g6XmlResponse.getResponseMessage() + ")", false);
                    }

                    // rtcSet selects the "ntp_config" frame, which is uploaded as resource "ntp".
                    if (rtcSet && device.checkDeviceXmlDataFrame("ntp_config")) {
                        byte[] config_bytes = device.getDeviceXmlByteArray("ntp_config");
                        EventManager.getEventManager().userDeviceEvent((userData == null ? EventManager.getCurrentUserName() : userData.getUserName() + " " + userData.getUserSurname()),
                                device, EventsConfig.TYPE_DEVICE_CONFIG_SEND,
                                al.bundle.getString("msg.txt10") + " [ntp_config]", false);
                        G6XmlResponse g6XmlResponse = deviceHttpGetSetData.uploadResource(device.getDeviceAddress(), "ntp", config_bytes, tmp_folder);
                        uploadTest &= g6XmlResponse.isPositiveResponse();
                        if (uploadTest)
                            EventManager.getEventManager().userDeviceEvent((userData == null ? EventManager.getCurrentUserName() : userData.getUserName() + " " + userData.getUserSurname()),
                                                                           device, EventsConfig.TYPE_DEVICE_CONFIG_ACCEPTED,
                                                                           al.bundle.getString("msg.txt37") + " " + al.bundle.getString("msg.txt40") + " [ntp_config]", false);
                        else
                            EventManager.getEventManager().userDeviceEvent((userData == null ? EventManager.getCurrentUserName() : userData.getUserName() + " " + userData.getUserSurname()),
                                                                           device, EventsConfig.TYPE_DEVICE_CONFIG_ERROR,
                                                                           al.bundle.getString("msg.txt37") + " " + al.bundle.getString("msg.txt41") + " [ntp_config] (" + g6XmlResponse.getResponseMessage() + ")", false);
                    }

                    // This uploads "lacp" from "lacp_config" when lacpSet is given.
                    if (lacpSet && device.checkDeviceXmlDataFrame("lacp_config")) {
                        byte[] config_bytes = device.getDeviceXmlByteArray("lacp_config");
                        EventManager.getEventManager().userDeviceEvent((userData == null ? EventManager.getCurrentUserName() : userData.getUserName() + " " + userData.getUserSurname()),
                                device, EventsConfig.TYPE_DEVICE_CONFIG_SEND,
                                al.bundle.getString("msg.txt10") + " [lacp_config]", false);
                        G6XmlResponse g6XmlResponse = deviceHttpGetSetData.uploadResource(device.getDeviceAddress(), "lacp", config_bytes, tmp_folder);
                        uploadTest &= g6XmlResponse.isPositiveResponse();
                        if (uploadTest)
                            EventManager.getEventManager().userDeviceEvent((userData == null ? EventManager.getCurrentUserName() : userData.getUserName() + " " + userData.getUserSurname()),
                                                                           device, EventsConfig.TYPE_DEVICE_CONFIG_ACCEPTED,
                                                                           al.bundle.getString("msg.txt37") + " " + al.bundle.getString("msg.txt40") + " [lacp_config]", false);
                        else
                            EventManager.getEventManager().userDeviceEvent((userData == null ? EventManager.getCurrentUserName() : userData.getUserName() + " " + userData.getUserSurname()),
                                                                           device, EventsConfig.TYPE_DEVICE_CONFIG_ERROR,
                                                                           al.bundle.getString("msg.txt37") + " " + al.bundle.getString("msg.txt41") + " [lacp_config] (" + g6XmlResponse.getResponseMessage() + ")", false);
                    }

                    // This uploads "msp1000" from "msp1000_config" when msp1000Set is given.
                    if (msp1000Set && device.checkDeviceXmlDataFrame("msp1000_config")) {
                        byte[] config_bytes = device.getDeviceXmlByteArray("msp1000_config");
                        EventManager.getEventManager().userDeviceEvent((userData == null ? EventManager.getCurrentUserName() : userData.getUserName() + " " + userData.getUserSurname()),
                                device, EventsConfig.TYPE_DEVICE_CONFIG_SEND,
                                al.bundle.getString("msg.txt10") + " [msp1000_config]", false);
                        G6XmlResponse g6XmlResponse = deviceHttpGetSetData.uploadResource(device.getDeviceAddress(), "msp1000", config_bytes, tmp_folder);
                        uploadTest &= g6XmlResponse.isPositiveResponse();
                        if (uploadTest)
                            EventManager.getEventManager().userDeviceEvent((userData == null ? EventManager.getCurrentUserName() : userData.getUserName() + " " + userData.getUserSurname()),
                                                                             device, EventsConfig.TYPE_DEVICE_CONFIG_ACCEPTED,
                                                                             al.bundle.getString("msg.txt37") + " " + al.bundle.getString("msg.txt40") + " [msp1000_config]", false);
                        else
                            EventManager.getEventManager().userDeviceEvent((userData == null ? EventManager.getCurrentUserName() : userData.getUserName() + " " + userData.getUserSurname()),
                                                                             device, EventsConfig.TYPE_DEVICE_CONFIG_ERROR,
                                                                             al.bundle.getString("msg.txt37") + " " + al.bundle.getString("msg.txt41") + " [msp1000_config] (" + g6XmlResponse.getResponseMessage() + ")", false);
                    }

                    // cdpSet selects the "lldp_config" frame, which is uploaded as resource
                    // "lldp".
                    if (cdpSet && device.checkDeviceXmlDataFrame("lldp_config")) {
                        byte[] config_bytes = device.getDeviceXmlByteArray("lldp_config");
                        EventManager.getEventManager().userDeviceEvent((userData == null ? EventManager.getCurrentUserName() : userData.getUserName() + " " + userData.getUserSurname()),
                                                                       device, EventsConfig.TYPE_DEVICE_CONFIG_SEND,
                                                                       al.bundle.getString("msg.txt10") + " [lldp_config]", false);
                        G6XmlResponse g6XmlResponse = deviceHttpGetSetData.uploadResource(device.getDeviceAddress(), "lldp", config_bytes, tmp_folder);
                        uploadTest &= g6XmlResponse.isPositiveResponse();
                        if (uploadTest)
                            EventManager.getEventManager().userDeviceEvent((userData == null ? EventManager.getCurrentUserName() : userData.getUserName() + " " + userData.getUserSurname()),
                                                                           device, EventsConfig.TYPE_DEVICE_CONFIG_ACCEPTED,
                                                                           al.bundle.getString("msg.txt37") + " " + al.bundle.getString("msg.txt40") + " [lldp_config]", false);
                        else
                            EventManager.getEventManager().userDeviceEvent((userData == null ? EventManager.getCurrentUserName() : userData.getUserName() + " " + userData.getUserSurname()),
                                                                           device, EventsConfig.TYPE_DEVICE_CONFIG_ERROR,
                                                                           al.bundle.getString("msg.txt37") + " " + al.bundle.getString("msg.txt41") + " [lldp_config] (" + g6XmlResponse.getResponseMessage() + ")", false);
                    }

                    // snmp_config is uploaded when either snmpSet or deviceSet is given. It is
                    // sent only once even when both are true.
                    if ((snmpSet || deviceSet) && device.checkDeviceXmlDataFrame("snmp_config")) {
                        byte[] config_bytes = device.getDeviceXmlByteArray("snmp_config");
                        EventManager.getEventManager().userDeviceEvent((userData == null ? EventManager.getCurrentUserName() : userData.getUserName() + " " + userData.getUserSurname()),
                                device, EventsConfig.TYPE_DEVICE_CONFIG_SEND,
                                al.bundle.getString("msg.txt10") + " [snmp_config]", false);
                        G6XmlResponse g6XmlResponse = deviceHttpGetSetData.uploadResource(device.getDeviceAddress(), "snmp", config_bytes, tmp_folder);
                        uploadTest &= g6XmlResponse.isPositiveResponse();
                        if (uploadTest)
                            EventManager.getEventManager().userDeviceEvent((userData == null ? EventManager.getCurrentUserName() : userData.getUserName() + " " + userData.getUserSurname()),
                                                                           device, EventsConfig.TYPE_DEVICE_CONFIG_ACCEPTED,
                                                                           al.bundle.getString("msg.txt37") + " " + al.bundle.getString("msg.txt40") + " [snmp_config]", false);
                        else
                            EventManager.getEventManager().userDeviceEvent((userData == null ? EventManager.getCurrentUserName() : userData.getUserName() + " " + userData.getUserSurname()),
                                                                           device, EventsConfig.TYPE_DEVICE_CONFIG_ERROR,
                                                                           al.bundle.getString("msg.txt37") + " " + al.bundle.getString("msg.txt41") + " [snmp_config] (" + g6XmlResponse.getResponseMessage() + ")", false);
                    }

                    // This uploads "radius" from "radius_config" when radiusSet is given.
                    if (radiusSet && device.checkDeviceXmlDataFrame("radius_config")) {
                        byte[] config_bytes = device.getDeviceXmlByteArray("radius_config");
                        EventManager.getEventManager().userDeviceEvent((userData == null ? EventManager.getCurrentUserName() : userData.getUserName() + " " + userData.getUserSurname()),
                                device, EventsConfig.TYPE_DEVICE_CONFIG_SEND,
                                al.bundle.getString("msg.txt10") + " [radius_config]", false);
                        G6XmlResponse g6XmlResponse = deviceHttpGetSetData.uploadResource(device.getDeviceAddress(), "radius", config_bytes, tmp_folder);
                        uploadTest &= g6XmlResponse.isPositiveResponse();
                        if (uploadTest)
                            EventManager.getEventManager().userDeviceEvent((userData == null ? EventManager.getCurrentUserName() : userData.getUserName() + " " + userData.getUserSurname()),
                                                                           device, EventsConfig.TYPE_DEVICE_CONFIG_ACCEPTED,
                                                                           al.bundle.getString("msg.txt37") + " " + al.bundle.getString("msg.txt40") + " [radius_config]", false);
                        else
                            EventManager.getEventManager().userDeviceEvent((userData == null ? EventManager.getCurrentUserName() : userData.getUserName() + " " + userData.getUserSurname()),
                                                                           device, EventsConfig.TYPE_DEVICE_CONFIG_ERROR,
                                                                           al.bundle.getString("msg.txt37") + " " + al.bundle.getString("msg.txt41") + " [radius_config] (" + g6XmlResponse.getResponseMessage() + ")", false);
                    }

                    // syslogSet covers two frames, event_config and logging_config, each uploaded
                    // only if present. They go in that order, and each feeds the same combined
                    // flag.
                    if (syslogSet) {
                        if (device.checkDeviceXmlDataFrame("event_config")) {
                            byte[] config_bytes = device.getDeviceXmlByteArray("event_config");
                            EventManager.getEventManager().userDeviceEvent((userData == null ? EventManager.getCurrentUserName() : userData.getUserName() + " " + userData.getUserSurname()),
                                                                           device, EventsConfig.TYPE_DEVICE_CONFIG_SEND, al.bundle.getString("msg.txt10") + " [event_config]", false);
                            G6XmlResponse g6XmlResponse = deviceHttpGetSetData.uploadResource(device.getDeviceAddress(), "event", config_bytes, tmp_folder);
                            uploadTest &= g6XmlResponse.isPositiveResponse();
                            if (uploadTest)
                                EventManager.getEventManager().userDeviceEvent((userData == null ? EventManager.getCurrentUserName() : userData.getUserName() + " " + userData.getUserSurname()),
                                                                               device, EventsConfig.TYPE_DEVICE_CONFIG_ACCEPTED, al.bundle.getString("msg.txt37") + " " + al.bundle.getString("msg.txt40") + " [event_config]", false);
                            else
                                EventManager.getEventManager().userDeviceEvent((userData == null ? EventManager.getCurrentUserName() : userData.getUserName() + " " + userData.getUserSurname()),
                                                                               device, EventsConfig.TYPE_DEVICE_CONFIG_ERROR, al.bundle.getString("msg.txt37") + " " + al.bundle.getString("msg.txt41") + " [event_config] (" + g6XmlResponse.getResponseMessage() + ")", false);
                        }

                        if (device.checkDeviceXmlDataFrame("logging_config")) {
                            byte[] config_bytes = device.getDeviceXmlByteArray("logging_config");
                            EventManager.getEventManager().userDeviceEvent((userData == null ? EventManager.getCurrentUserName() : userData.getUserName() + " " + userData.getUserSurname()),
                                                                           device, EventsConfig.TYPE_DEVICE_CONFIG_SEND, al.bundle.getString("msg.txt10") + " [logging_config]", false);
                            G6XmlResponse g6XmlResponse = deviceHttpGetSetData.uploadResource(device.getDeviceAddress(), "logging", config_bytes, tmp_folder);
                            uploadTest &= g6XmlResponse.isPositiveResponse();
                            if (uploadTest)
                                EventManager.getEventManager().userDeviceEvent((userData == null ? EventManager.getCurrentUserName() : userData.getUserName() + " " + userData.getUserSurname()),
                                                                               device, EventsConfig.TYPE_DEVICE_CONFIG_ACCEPTED, al.bundle.getString("msg.txt37") + " " + al.bundle.getString("msg.txt40") + " [logging_config]", false);
                            else
                                EventManager.getEventManager().userDeviceEvent((userData == null ? EventManager.getCurrentUserName() : userData.getUserName() + " " + userData.getUserSurname()),
                                                                               device, EventsConfig.TYPE_DEVICE_CONFIG_ERROR, al.bundle.getString("msg.txt37") + " " + al.bundle.getString("msg.txt41") + " [logging_config] (" + g6XmlResponse.getResponseMessage() + ")", false);
                        }
                    }

                    // deviceSet covers system, scriptdata, sfp, ring and dhcp, each uploaded only
                    // if its frame is present, in the order written. It also triggers the snmp
                    // upload above.
                    if ( deviceSet ) {
                        if (device.checkDeviceXmlDataFrame("system_config")) {
                            byte[] config_bytes = device.getDeviceXmlByteArray("system_config");
                            EventManager.getEventManager().userDeviceEvent((userData == null ? EventManager.getCurrentUserName() : userData.getUserName() + " " + userData.getUserSurname()),
                                    device, EventsConfig.TYPE_DEVICE_CONFIG_SEND,
                                    al.bundle.getString("msg.txt10") + " [system_config]", false);
                            G6XmlResponse g6XmlResponse = deviceHttpGetSetData.uploadResource(device.getDeviceAddress(), "system", config_bytes, tmp_folder);
                            uploadTest &= g6XmlResponse.isPositiveResponse();
                            if (uploadTest)
                                EventManager.getEventManager().userDeviceEvent((userData == null ? EventManager.getCurrentUserName() : userData.getUserName() + " " + userData.getUserSurname()),
                                                                               device, EventsConfig.TYPE_DEVICE_CONFIG_ACCEPTED,
                                                                               al.bundle.getString("msg.txt37") + " " + al.bundle.getString("msg.txt40") + " [system_config]", false);
                            else
                                EventManager.getEventManager().userDeviceEvent((userData == null ? EventManager.getCurrentUserName() : userData.getUserName() + " " + userData.getUserSurname()),
                                                                               device, EventsConfig.TYPE_DEVICE_CONFIG_ERROR,
                                                                               al.bundle.getString("msg.txt37") + " " + al.bundle.getString("msg.txt41") + " [system_config] (" + g6XmlResponse.getResponseMessage() + ")", false);
                        }

                        if (device.checkDeviceXmlDataFrame("scriptdata_config")) {
                            byte[] config_bytes = device.getDeviceXmlByteArray("scriptdata_config");
                            EventManager.getEventManager().userDeviceEvent((userData == null ? EventManager.getCurrentUserName() : userData.getUserName() + " " + userData.getUserSurname()),
                                    device, EventsConfig.TYPE_DEVICE_CONFIG_SEND,
                                    al.bundle.getString("msg.txt10") + " [scriptdata_config]", false);
                            G6XmlResponse g6XmlResponse = deviceHttpGetSetData.uploadResource(device.getDeviceAddress(), "scriptdata", config_bytes, tmp_folder);
                            uploadTest &= g6XmlResponse.isPositiveResponse();
                            if (uploadTest)
                                EventManager.getEventManager().userDeviceEvent((userData == null ? EventManager.getCurrentUserName() : userData.getUserName() + " " + userData.getUserSurname()),
                                                                               device, EventsConfig.TYPE_DEVICE_CONFIG_ACCEPTED,
                                                                               al.bundle.getString("msg.txt37") + " " + al.bundle.getString("msg.txt40") + " [scriptdata_config]", false);
                            else
                                EventManager.getEventManager().userDeviceEvent((userData == null ? EventManager.getCurrentUserName() : userData.getUserName() + " " + userData.getUserSurname()),
                                                                               device, EventsConfig.TYPE_DEVICE_CONFIG_ERROR,
                                                                               al.bundle.getString("msg.txt37") + " " + al.bundle.getString("msg.txt41") + " [scriptdata_config] (" + g6XmlResponse.getResponseMessage() + ")", false);
                        }

                        if (device.checkDeviceXmlDataFrame("sfp_config")) {
                            byte[] config_bytes = device.getDeviceXmlByteArray("sfp_config");
                            EventManager.getEventManager().userDeviceEvent((userData == null ? EventManager.getCurrentUserName() : userData.getUserName() + " " + userData.getUserSurname()),
                                    device, EventsConfig.TYPE_DEVICE_CONFIG_SEND,
                                    al.bundle.getString("msg.txt10") + " [sfp_config]", false);
                            G6XmlResponse g6XmlResponse = deviceHttpGetSetData.uploadResource(device.getDeviceAddress(), "sfp", config_bytes, tmp_folder);
                            uploadTest &= g6XmlResponse.isPositiveResponse();
                            if (uploadTest)
                                EventManager.getEventManager().userDeviceEvent((userData == null ? EventManager.getCurrentUserName() : userData.getUserName() + " " + userData.getUserSurname()),
                                                                               device, EventsConfig.TYPE_DEVICE_CONFIG_ACCEPTED,
                                                                               al.bundle.getString("msg.txt37") + " " + al.bundle.getString("msg.txt40") + " [sfp_config]", false);
                            else
                                EventManager.getEventManager().userDeviceEvent((userData == null ? EventManager.getCurrentUserName() : userData.getUserName() + " " + userData.getUserSurname()),
                                                                               device, EventsConfig.TYPE_DEVICE_CONFIG_ERROR,
                                                                               al.bundle.getString("msg.txt37") + " " + al.bundle.getString("msg.txt41") + " [sfp_config] (" + g6XmlResponse.getResponseMessage() + ")", false);
                        }

                        if (device.checkDeviceXmlDataFrame("ring_config")) {
                            byte[] config_bytes = device.getDeviceXmlByteArray("ring_config");
                            EventManager.getEventManager().userDeviceEvent((userData == null ? EventManager.getCurrentUserName() : userData.getUserName() + " " + userData.getUserSurname()),
                                    device, EventsConfig.TYPE_DEVICE_CONFIG_SEND,
                                    al.bundle.getString("msg.txt10") + " [ring_config]", false);
                            G6XmlResponse g6XmlResponse = deviceHttpGetSetData.uploadResource(device.getDeviceAddress(), "ring", config_bytes, tmp_folder);
                            uploadTest &= g6XmlResponse.isPositiveResponse();
                            if (uploadTest)
                                EventManager.getEventManager().userDeviceEvent((userData == null ? EventManager.getCurrentUserName() : userData.getUserName() + " " + userData.getUserSurname()),
                                                                               device, EventsConfig.TYPE_DEVICE_CONFIG_ACCEPTED,
                                                                               al.bundle.getString("msg.txt37") + " " + al.bundle.getString("msg.txt40") + " [ring_config]", false);
                            else
                                EventManager.getEventManager().userDeviceEvent((userData == null ? EventManager.getCurrentUserName() : userData.getUserName() + " " + userData.getUserSurname()),
                                                                               device, EventsConfig.TYPE_DEVICE_CONFIG_ERROR,
                                                                               al.bundle.getString("msg.txt37") + " " + al.bundle.getString("msg.txt41") + " [ring_config] (" + g6XmlResponse.getResponseMessage() + ")", false);
                        }

                        if (device.checkDeviceXmlDataFrame("dhcp_config")) {
                            byte[] config_bytes = device.getDeviceXmlByteArray("dhcp_config");
                            EventManager.getEventManager().userDeviceEvent((userData == null ? EventManager.getCurrentUserName() : userData.getUserName() + " " + userData.getUserSurname()),
                                    device, EventsConfig.TYPE_DEVICE_CONFIG_SEND,
                                    al.bundle.getString("msg.txt10") + " [dhcp_config]", false);
                            G6XmlResponse g6XmlResponse = deviceHttpGetSetData.uploadResource(device.getDeviceAddress(), "dhcp", config_bytes, tmp_folder);
                            uploadTest &= g6XmlResponse.isPositiveResponse();
                            if (uploadTest)
                                EventManager.getEventManager().userDeviceEvent((userData == null ? EventManager.getCurrentUserName() : userData.getUserName() + " " + userData.getUserSurname()),
                                                                               device, EventsConfig.TYPE_DEVICE_CONFIG_ACCEPTED,
                                                                               al.bundle.getString("msg.txt37") + " " + al.bundle.getString("msg.txt40") + " [dhcp_config]", false);
                            else
                                EventManager.getEventManager().userDeviceEvent((userData == null ? EventManager.getCurrentUserName() : userData.getUserName() + " " + userData.getUserSurname()),
                                                                               device, EventsConfig.TYPE_DEVICE_CONFIG_ERROR,
                                                                               al.bundle.getString("msg.txt37") + " " + al.bundle.getString("msg.txt41") + " [dhcp_config] (" + g6XmlResponse.getResponseMessage() + ")", false);
                        }
                    }

                    // userInterfacesSet covers access, acl, web and files here. The cli frame
                    // selected by the same flag is uploaded separately, after vlan.
                    if ( userInterfacesSet ) {
                        if (device.checkDeviceXmlDataFrame("access_config")) {
                            byte[] config_bytes = device.getDeviceXmlByteArray("access_config");
                            EventManager.getEventManager().userDeviceEvent((userData == null ? EventManager.getCurrentUserName() : userData.getUserName() + " " + userData.getUserSurname()),
                                                                           device, EventsConfig.TYPE_DEVICE_CONFIG_SEND,
                                                                           al.bundle.getString("msg.txt10") + " [access_config]", false);
                            G6XmlResponse g6XmlResponse = deviceHttpGetSetData.uploadResource(device.getDeviceAddress(), "access", config_bytes, tmp_folder);
                            uploadTest &= g6XmlResponse.isPositiveResponse();
                            if (uploadTest)
                                EventManager.getEventManager().userDeviceEvent((userData == null ? EventManager.getCurrentUserName() : userData.getUserName() + " " + userData.getUserSurname()),
                                        device, EventsConfig.TYPE_DEVICE_CONFIG_ACCEPTED, al.bundle.getString("msg.txt37") + " " + al.bundle.getString("msg.txt40") + " [access_config]", false);
                            else
                                EventManager.getEventManager().userDeviceEvent((userData == null ? EventManager.getCurrentUserName() : userData.getUserName() + " " + userData.getUserSurname()),
                                        device, EventsConfig.TYPE_DEVICE_CONFIG_ERROR, al.bundle.getString("msg.txt37") + " " + al.bundle.getString("msg.txt41") + " [access_config] (" + g6XmlResponse.getResponseMessage() + ")", false);
                        }

                        if (device.checkDeviceXmlDataFrame("acl_config")) {
                            byte[] config_bytes = device.getDeviceXmlByteArray("acl_config");
                            EventManager.getEventManager().userDeviceEvent((userData == null ? EventManager.getCurrentUserName() : userData.getUserName() + " " + userData.getUserSurname()),
                                                                           device, EventsConfig.TYPE_DEVICE_CONFIG_SEND,
                                                                           al.bundle.getString("msg.txt10") + " [acl_config]", false);
                            G6XmlResponse g6XmlResponse = deviceHttpGetSetData.uploadResource(device.getDeviceAddress(), "acl", config_bytes, tmp_folder);
                            uploadTest &= g6XmlResponse.isPositiveResponse();
                            if (uploadTest)
                                EventManager.getEventManager().userDeviceEvent((userData == null ? EventManager.getCurrentUserName() : userData.getUserName() + " " + userData.getUserSurname()),
                                        device, EventsConfig.TYPE_DEVICE_CONFIG_ACCEPTED, al.bundle.getString("msg.txt37") + " " + al.bundle.getString("msg.txt40") + " [acl_config]", false);
                            else
                                EventManager.getEventManager().userDeviceEvent((userData == null ? EventManager.getCurrentUserName() : userData.getUserName() + " " + userData.getUserSurname()),
                                        device, EventsConfig.TYPE_DEVICE_CONFIG_ERROR, al.bundle.getString("msg.txt37") + " " + al.bundle.getString("msg.txt41") + " [acl_config] (" + g6XmlResponse.getResponseMessage() + ")", false);
                        }

                        if (device.checkDeviceXmlDataFrame("web_config")) {
                            byte[] config_bytes = device.getDeviceXmlByteArray("web_config");
                            EventManager.getEventManager().userDeviceEvent((userData == null ? EventManager.getCurrentUserName() : userData.getUserName() + " " + userData.getUserSurname()),
                                                                           device, EventsConfig.TYPE_DEVICE_CONFIG_SEND,
                                                                           al.bundle.getString("msg.txt10") + " [web_config]", false);
                            G6XmlResponse g6XmlResponse = deviceHttpGetSetData.uploadResource(device.getDeviceAddress(), "web", config_bytes, tmp_folder);
                            uploadTest &= g6XmlResponse.isPositiveResponse();
                            if (uploadTest)
                                EventManager.getEventManager().userDeviceEvent((userData == null ? EventManager.getCurrentUserName() : userData.getUserName() + " " + userData.getUserSurname()),
                                        device, EventsConfig.TYPE_DEVICE_CONFIG_ACCEPTED, al.bundle.getString("msg.txt37") + " " + al.bundle.getString("msg.txt40") + " [web_config]", false);
                            else
                                EventManager.getEventManager().userDeviceEvent((userData == null ? EventManager.getCurrentUserName() : userData.getUserName() + " " + userData.getUserSurname()),
                                        device, EventsConfig.TYPE_DEVICE_CONFIG_ERROR, al.bundle.getString("msg.txt37") + " " + al.bundle.getString("msg.txt41") + " [web_config] (" + g6XmlResponse.getResponseMessage() + ")", false);
                        }

                        if (device.checkDeviceXmlDataFrame("files_config")) {
                            byte[] config_bytes = device.getDeviceXmlByteArray("files_config");
                            EventManager.getEventManager().userDeviceEvent((userData == null ? EventManager.getCurrentUserName() : userData.getUserName() + " " + userData.getUserSurname()),
                                    device, EventsConfig.TYPE_DEVICE_CONFIG_SEND, al.bundle.getString("msg.txt10") + " [files_config]", false);
                            G6XmlResponse g6XmlResponse = deviceHttpGetSetData.uploadResource(device.getDeviceAddress(), "files", config_bytes, tmp_folder);
                            uploadTest &= g6XmlResponse.isPositiveResponse();
                            if (uploadTest)
                                EventManager.getEventManager().userDeviceEvent((userData == null ? EventManager.getCurrentUserName() : userData.getUserName() + " " + userData.getUserSurname()),
                                        device, EventsConfig.TYPE_DEVICE_CONFIG_ACCEPTED, al.bundle.getString("msg.txt37") + " " + al.bundle.getString("msg.txt40") + " [files_config]", false);
                            else
                                EventManager.getEventManager().userDeviceEvent((userData == null ? EventManager.getCurrentUserName() : userData.getUserName() + " " + userData.getUserSurname()),
                                        device, EventsConfig.TYPE_DEVICE_CONFIG_ERROR, al.bundle.getString("msg.txt37") + " " + al.bundle.getString("msg.txt41") + " [files_config] (" + g6XmlResponse.getResponseMessage() + ")", false);
                        }
                    }

                    // This uploads "vlan" from "vlan_config" when vlanSet is given. In the order
                    // written, it comes after the user interface frames and before cli.
                    if (vlanSet && device.checkDeviceXmlDataFrame("vlan_config")) {
                        byte[] config_bytes = device.getDeviceXmlByteArray("vlan_config");
                        EventManager.getEventManager().userDeviceEvent((userData == null ? EventManager.getCurrentUserName() : userData.getUserName() + " " + userData.getUserSurname()),
                                                                       device, EventsConfig.TYPE_DEVICE_CONFIG_SEND, al.bundle.getString("msg.txt10") + " [vlan_config]", false);
                        G6XmlResponse g6XmlResponse = deviceHttpGetSetData.uploadResource(device.getDeviceAddress(), "vlan", config_bytes, tmp_folder);
                        uploadTest &= g6XmlResponse.isPositiveResponse();
                        if (uploadTest)
                            EventManager.getEventManager().userDeviceEvent((userData == null ? EventManager.getCurrentUserName() : userData.getUserName() + " " + userData.getUserSurname()),
                                                                           device, EventsConfig.TYPE_DEVICE_CONFIG_ACCEPTED, al.bundle.getString("msg.txt37") + " " + al.bundle.getString("msg.txt40") + " [vlan_config]", false);
                        else
                            EventManager.getEventManager().userDeviceEvent((userData == null ? EventManager.getCurrentUserName() : userData.getUserName() + " " + userData.getUserSurname()),
                                                                           device, EventsConfig.TYPE_DEVICE_CONFIG_ERROR, al.bundle.getString("msg.txt37") + " " + al.bundle.getString("msg.txt41") + " [vlan_config] (" + g6XmlResponse.getResponseMessage() + ")", false);
                    }


                    // This is the last upload and the second frame group selected by
                    // userInterfacesSet. It runs after vlan, not together with access, acl, web
                    // and files.
                    if (userInterfacesSet && device.checkDeviceXmlDataFrame("cli_config")) {
                        byte[] config_bytes = device.getDeviceXmlByteArray("cli_config");
                        EventManager.getEventManager().userDeviceEvent((userData == null ? EventManager.getCurrentUserName() : userData.getUserName() + " " + userData.getUserSurname()),
                                                                       device, EventsConfig.TYPE_DEVICE_CONFIG_SEND,
                                                                       al.bundle.getString("msg.txt10") + " [cli_config]", false);
                        G6XmlResponse g6XmlResponse = deviceHttpGetSetData.uploadResource(device.getDeviceAddress(), "cli", config_bytes, tmp_folder);
                        uploadTest &= g6XmlResponse.isPositiveResponse();
                        if (uploadTest)
                            EventManager.getEventManager().userDeviceEvent((userData == null ? EventManager.getCurrentUserName() : userData.getUserName() + " " + userData.getUserSurname()),
                                                                           device, EventsConfig.TYPE_DEVICE_CONFIG_ACCEPTED, al.bundle.getString("msg.txt37") + " " + al.bundle.getString("msg.txt40") + " [cli_config]", false);
                        else
                            EventManager.getEventManager().userDeviceEvent((userData == null ? EventManager.getCurrentUserName() : userData.getUserName() + " " + userData.getUserSurname()),
                                                                           device, EventsConfig.TYPE_DEVICE_CONFIG_ERROR, al.bundle.getString("msg.txt37") + " " + al.bundle.getString("msg.txt41") + " [cli_config] (" + g6XmlResponse.getResponseMessage() + ")", false);


                    }

                    // This step runs only when no upload failed and the firmware version does not
                    // start with "10.3". On 10.3 the method ends after the uploads, with no commit
                    // and no restore, so the result is just the combined upload outcome.
                    if (uploadTest && fw_version.startsWith("10.3") == false ) {
                        // commit config
                        uploadTest = new G6Actions(device).fireAction_commit_config(tmp_folder);
                        // wait for action end
                        G6ActionProgressTester g6ActionProgressTester =
                                new G6ActionProgressTester(null, device, "files.configuration.commit_config");
                        // The wait runs only when the commit was fired, and the restore below is
                        // fired only when the commit and its wait succeeded.
                        if (uploadTest)
                            uploadTest = g6ActionProgressTester.waitForEndOfAction(deviceHttpGetSetData, false);

                        // restore device config from folder
                        if (uploadTest)
                            uploadTest = new G6Actions(device).fireAction_restore_from_folder(tmp_folder);

                        // The restore wait runs only when firing the restore succeeded. Otherwise
                        // uploadTest stays false and the failure event follows.
                        if (uploadTest) {
                            // wait for action end
                            g6ActionProgressTester =
                                    new G6ActionProgressTester(null, device, "files.configuration.restore_from_folder");
                            // The outcome of this wait becomes the overall result on firmware
                            // other than 10.3.
                            uploadTest = g6ActionProgressTester.waitForEndOfAction(deviceHttpGetSetData, false);
                        }
                    }

                    // The final event uses fixed English text rather than the resource bundle. It
                    // reports code 8 or 9 from the overall result: on 10.3 that is only the
                    // uploads, otherwise it is the restore.
                    if (uploadTest)
                        EventManager.getEventManager().userDeviceEvent((userData == null ? EventManager.getCurrentUserName() : userData.getUserName() + " " + userData.getUserSurname()),
                                                                       device, EventsConfig.TYPE_DEVICE_CONFIG_ACCEPTED, "Configuration restored!", false);
                    else
                        EventManager.getEventManager().userDeviceEvent((userData == null ? EventManager.getCurrentUserName() : userData.getUserName() + " " + userData.getUserSurname()),
                                                                       device, EventsConfig.TYPE_DEVICE_CONFIG_ERROR, "Configuration not restored!", false);

                }
            }

        } catch (Exception e) {
            // Any exception, including one thrown by the backup, an upload or an event call, is
            // logged at debug level and the method then returns false.
            NmpLogManager.getLogManager().debugLog(e);
            uploadTest = false;
        }

        // The value returned is true only on the paths described for the method.
        return uploadTest;
    }

    public int applyConfiguration(DeviceObject device, boolean portSet, boolean deviceSet, 
    		boolean poeSet, boolean prioSet, boolean vlanSet, boolean snmpSet, boolean pacSet, 
    	    boolean radiusSet, boolean syslogSet,  boolean stpSet, boolean igmpSet, boolean userInterfacesSet, 
    	    boolean cdpSet, boolean rtcSet) {
    	
    	// The address is removed before anything is sent, so it stays removed even if the device
    	// is gone or a send fails.
    	childDeviceIpsList.remove(device.getDeviceAddress());
        int sessionStatus = applyConfigurationAction(device, portSet, deviceSet, poeSet, prioSet, vlanSet,
                snmpSet, pacSet, radiusSet, syslogSet, stpSet, igmpSet, userInterfacesSet, cdpSet, rtcSet);
        return sessionStatus;
    }

    public int applyConfigurationAction(DeviceObject device, boolean portSet, boolean deviceSet,
            boolean poeSet, boolean prioSet, boolean vlanSet, boolean snmpSet, boolean pacSet,
            boolean radiusSet, boolean syslogSet, boolean stpSet, boolean igmpSet,
            boolean userInterfacesSet, boolean cdpSet, boolean rtcSet) {
        int sessionStatus = -1;
        // Only devices still in the device list get any frames; otherwise nothing is sent, no
        // event is logged and -1 is returned.
        if(DevicesList.getDevicesListInstance().getDeviceObject(device.getDeviceAddress()) != null){
            DeviceSelvevioUdpGetSetData deviceAction = new DeviceSelvevioUdpGetSetData(device);
            if (snmpSet) {
                if (device.checkDeviceUdpDataFrame("P")) {
                    EventManager.getEventManager().userDeviceEvent(EventManager.getCurrentUserName(), device, EventsConfig.TYPE_DEVICE_CONFIG_SEND,
                            al.bundle.getString("msg.txt10") +" [SNMP]", false);
                    // sessionStatus stays -1 until a send returns something else; from then on
                    // every later ternary keeps that value, so no further frame is sent and that
                    // first result is returned.
                    sessionStatus = (sessionStatus == -1) ? deviceAction.sendDeviceFrameSettings("P", device.getDeviceUdpDataSendFrame("P")) : sessionStatus;
                    // An interrupt cuts the pause short and is dropped; sending goes on with the
                    // next frame.
                    try { Thread.sleep(1000); } catch (InterruptedException e) {}
                }
                if (device.checkDeviceUdpDataFrame("T")) {
                    sessionStatus = (sessionStatus == -1) ? deviceAction.sendDeviceFrameSettings("T", device.getDeviceUdpDataSendFrame("T")) : sessionStatus;
                    // The G frame is also sent here under SNMP, so with both SNMP and user
                    // interfaces selected it can be sent twice.
                    sessionStatus = (sessionStatus == -1) ? deviceAction.sendDeviceFrameSettings("G", device.getDeviceUdpDataSendFrame("G")) : sessionStatus;
                    try { Thread.sleep(1000); } catch (InterruptedException e) {}
                }
            }
            if (pacSet) {
                if (device.checkDeviceUdpDataFrame("A")) {
                    // The event is recorded before the send, so it is logged even when an earlier
                    // result has already stopped all sending.
                    EventManager.getEventManager().userDeviceEvent(EventManager.getCurrentUserName(), device, EventsConfig.TYPE_DEVICE_CONFIG_SEND,
                            al.bundle.getString("msg.txt10") +" [Port Access Control]", false);
                    sessionStatus = (sessionStatus == -1) ? deviceAction.sendDeviceFrameSettings("A", device.getDeviceUdpDataSendFrame("A")) : sessionStatus;
                    try { Thread.sleep(1000); } catch (InterruptedException e) {}

                }
            }
            if (radiusSet) {
                if (device.checkDeviceUdpDataFrame("C")) {
                    EventManager.getEventManager().userDeviceEvent(EventManager.getCurrentUserName(), device, EventsConfig.TYPE_DEVICE_CONFIG_SEND,
                            al.bundle.getString("msg.txt10") +" [RADIUS]", false);
                    sessionStatus = (sessionStatus == -1) ? deviceAction.sendDeviceFrameSettings("C", device.getDeviceUdpDataSendFrame("C")) : sessionStatus;
                    try { Thread.sleep(1000); } catch (InterruptedException e) {}

                }
            }
            if (syslogSet) {
                if (device.checkDeviceUdpDataFrame("D")) {
                    EventManager.getEventManager().userDeviceEvent(EventManager.getCurrentUserName(), device, EventsConfig.TYPE_DEVICE_CONFIG_SEND,
                            al.bundle.getString("msg.txt10") +" [Syslog]", false);
                    sessionStatus = (sessionStatus == -1) ? deviceAction.sendDeviceFrameSettings("D", device.getDeviceUdpDataSendFrame("D")) : sessionStatus;
                    try { Thread.sleep(1000); } catch (InterruptedException e) {}
                }
            }
            if (userInterfacesSet) {
                if (device.checkDeviceUdpDataFrame("G")) {
                    EventManager.getEventManager().userDeviceEvent(EventManager.getCurrentUserName(), device, EventsConfig.TYPE_DEVICE_CONFIG_SEND,
                            al.bundle.getString("msg.txt10") +" [User Interfaces]", false);
                    sessionStatus = (sessionStatus == -1) ? deviceAction.sendDeviceFrameSettings("G", device.getDeviceUdpDataSendFrame("G")) : sessionStatus;
                    try { Thread.sleep(1000); } catch (InterruptedException e) {}
                }
            }
            if (portSet) {
                if (device.checkDeviceUdpDataFrame("U")) {
                    EventManager.getEventManager().userDeviceEvent(EventManager.getCurrentUserName(), device, EventsConfig.TYPE_DEVICE_CONFIG_SEND,
                            al.bundle.getString("msg.txt10") +" [Device, Port]", false);
                    sessionStatus = (sessionStatus == -1) ? deviceAction.sendDeviceFrameSettings("U", device.getDeviceUdpDataSendFrame("U")) : sessionStatus;
                    try { Thread.sleep(1000); } catch (InterruptedException e) {}
                }
            }
            if (igmpSet) {
                if (device.checkDeviceUdpDataFrame("J")) {
                    EventManager.getEventManager().userDeviceEvent(EventManager.getCurrentUserName(), device, EventsConfig.TYPE_DEVICE_CONFIG_SEND,
                            al.bundle.getString("msg.txt10") +" [Multicast Snooping]", false);
                    sessionStatus = (sessionStatus == -1) ? deviceAction.sendDeviceFrameSettings("J", device.getDeviceUdpDataSendFrame("J")) : sessionStatus;
                    try { Thread.sleep(1000); } catch (InterruptedException e) {}
                }
            }
            if (cdpSet) {
                if (device.checkDeviceUdpDataFrame("H")) {
                    EventManager.getEventManager().userDeviceEvent(EventManager.getCurrentUserName(), device, EventsConfig.TYPE_DEVICE_CONFIG_SEND,
                            al.bundle.getString("msg.txt10") +" [CDP]", false);
                    sessionStatus = (sessionStatus == -1) ? deviceAction.sendDeviceFrameSettings("H", device.getDeviceUdpDataSendFrame("H")) : sessionStatus;
                    try { Thread.sleep(1000); } catch (InterruptedException e) {}
                }
            }
            if (rtcSet) {
                if (device.checkDeviceUdpDataFrame("X")) {
                    EventManager.getEventManager().userDeviceEvent(EventManager.getCurrentUserName(), device, EventsConfig.TYPE_DEVICE_CONFIG_SEND,
                            al.bundle.getString("msg.txt10") + " [RTC]", false);
                    sessionStatus = (sessionStatus == -1) ? deviceAction.sendDeviceFrameSettings("X", device.getDeviceUdpDataSendFrame("X")) : sessionStatus;
                    try { Thread.sleep(1000); } catch (InterruptedException e) {}
                }
            }


            if (vlanSet) {
                if (device.checkDeviceUdpDataFrame("V")) {
                    EventManager.getEventManager().userDeviceEvent(EventManager.getCurrentUserName(), device, EventsConfig.TYPE_DEVICE_CONFIG_SEND,
                            al.bundle.getString("msg.txt10") +" [VLAN]", false);
                    sessionStatus = (sessionStatus == -1) ? deviceAction.sendDeviceFrameSettings("V", device.getDeviceUdpDataSendFrame("V")) : sessionStatus;
                    try { Thread.sleep(1000); } catch (InterruptedException e) {}
                    // The W frames are only sent when a V frame exists, because this check sits
                    // inside the V branch.
                    if (device.checkDeviceUdpDataFrame("W")) {
                        // the stored frames W0..W3 are all sent as "W" frames
                        for (int x = 0; x < 4; x++) {
                            // The four stored frames W0 to W3 go out back to back with no pause
                            // between them; the one second wait comes only after all four.
                            sessionStatus = (sessionStatus == -1) ? deviceAction.sendDeviceFrameSettings("W", device.getDeviceUdpDataSendFrame("W" + x)) : sessionStatus;
                        }
                        try { Thread.sleep(1000); } catch (InterruptedException e) {}
                    }
                }
            }
            // The L frame is sent whatever flags are set, after any VLAN frames and before the M
            // frame.
            sessionStatus = (sessionStatus == -1) ? deviceAction.sendDeviceFrameSettings("L", device.getDeviceUdpDataSendFrame("L")) : sessionStatus;
            // The device, PoE and QoS flags only record events here; none of them sends a frame of
            // its own.
            if (deviceSet) {
                EventManager.getEventManager().userDeviceEvent(EventManager.getCurrentUserName(), device, EventsConfig.TYPE_DEVICE_CONFIG_SEND,
                        al.bundle.getString("msg.txt10") +" [Device]", false);
            }
            if (poeSet) {
                if(device.checkDeviceUdpDataFrame("M")){
                    // The PoE event is logged only when the article number in the M frame maps to
                    // at least one PoE port.
                    if(Switch.getPoePortCount(device.getUdpData("M", "ARTNO")) > 0){
                        EventManager.getEventManager().userDeviceEvent(EventManager.getCurrentUserName(), device, EventsConfig.TYPE_DEVICE_CONFIG_SEND,
                                al.bundle.getString("msg.txt10") + " [PoE]", false);
                    }
                }
            }
            if (prioSet) {
            	EventManager.getEventManager().userDeviceEvent(EventManager.getCurrentUserName(), device, EventsConfig.TYPE_DEVICE_CONFIG_SEND,
                        al.bundle.getString("msg.txt10") + " [L2 QoS, L3 QoS]", false);
            }
            if (stpSet) {
                if (device.checkDeviceUdpDataFrame("B")) {
                    EventManager.getEventManager().userDeviceEvent(EventManager.getCurrentUserName(), device, EventsConfig.TYPE_DEVICE_CONFIG_SEND,
                            al.bundle.getString("msg.txt10") +" [STP]", false);
                    sessionStatus = (sessionStatus == -1) ? deviceAction.sendDeviceFrameSettings("B", device.getDeviceUdpDataSendFrame("B")) : sessionStatus;
                    // STP waits 30 seconds after its frame instead of the one second used for the
                    // other frames.
                    try { Thread.sleep(30000); } catch (InterruptedException e) {}
                }
            }
            // The M frame is always sent last, whatever flags are set, unless an earlier result
            // stopped sending.
            sessionStatus = (sessionStatus == -1) ? deviceAction.sendDeviceFrameSettings("M", device.getDeviceUdpDataSendFrame("M")) : sessionStatus;
        }

        // Event 6 is logged only when some send returned a status other than -1.
        if (sessionStatus != -1) {
            EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_ACCESS_ERROR,
                    Switch.resolveSecuredSessionResponseCode(sessionStatus), false);
        }
        return sessionStatus;
    }

    public int getMsSwitchConfigurationFileType(String path) {
        try {
            FileInputStream fis = new FileInputStream(path);
            ObjectInputStream ois = new ObjectInputStream(fis);
            ois.setObjectInputFilter(configurationFileFilter());
            Object o = ois.readObject();
            fis.close();
            ois.close();
            // the file holds a serialized map of frame ids to frame data
            int type = -1;
            if (o instanceof HashMap<?, ?>) {
            	HashMap<?, ?> deviceConfig = (HashMap<?, ?>)o;
                if (deviceConfig.containsKey("M")) {
                    byte[] mFrame = (byte[])deviceConfig.get("M");
                    DeviceSelvevioUdpGetSetData tmp = new DeviceSelvevioUdpGetSetData(null);
                    String artNo = tmp.getDataFrom_HARDWARE_M_frame("ARTNO", mFrame);
                    // A value under "M" that is not a byte[] throws in the cast above and ends in
                    // -1 through the catch.
                    type = Switch.getSwitchType(artNo);
                }
            }
            return type;
        } catch (Exception e) {
            // Any failure, a non-map object or a map without an "M" entry gives -1.
            return -1;
        }
    }

    public HashMap<String, byte[]> getBinaryConfiguration(String path) {
		try {
			FileInputStream fis = new FileInputStream(path);
			ObjectInputStream ois = new ObjectInputStream(fis);
			ois.setObjectInputFilter(configurationFileFilter());
			Object o = ois.readObject();
			fis.close();
			ois.close();
			// the file holds a serialized map of frame ids to frame data
			if (o instanceof HashMap<?, ?>) {
				// The filter admits String and byte[] anywhere in the map, so keys and values are
				// not checked against this cast here.
				@SuppressWarnings("unchecked")
				HashMap<String, byte[]> deviceConfig = (HashMap<String, byte[]>)o;
				return deviceConfig;
			}
		} catch (Exception e) {
		}
		// Null means the file could not be read, was rejected by the filter, or did not hold a
		// HashMap.
		return null;
    }
    
	private static ObjectInputFilter configurationFileFilter() {
		// a configuration file contains only a map of frame ids to frame data
		return ObjectInputFilter.Config.createFilter("java.util.HashMap;java.lang.String;[B;!*");
	}

	private boolean anyImportCategorySelected(){
		boolean categorySelected = false;
		// The select-all button counts as a selection on its own; getSelection must run on the SWT
		// UI thread.
		if(selectAllCategoriesBt.getSelection() ||
				 categoryPortSettingsBt.getSelection() ||
				 categoryDeviceSettingsBt.getSelection() || 
				 categoryPoeBt.getSelection() ||
				 categoryQosBt.getSelection() || 
				 categoryVlanBt.getSelection() ||
				 categorySnmpBt.getSelection() || 
				 categoryPortAccessControlBt.getSelection() || 
				 categoryRadiusBt.getSelection() || 
				 categorySyslogBt.getSelection() || 
				 categoryStpBt.getSelection() || 
				 categoryIgmpBt.getSelection() || 
				 categoryUserInterfacesBt.getSelection() || 
				 categoryCdpBt.getSelection() || 
				 categoryRtcBt.getSelection() || 
				 categoryLacpBt.getSelection() ||
				 categoryMsp1000Bt.getSelection()){
			categorySelected = true;
		}
		return categorySelected;
	}
}
