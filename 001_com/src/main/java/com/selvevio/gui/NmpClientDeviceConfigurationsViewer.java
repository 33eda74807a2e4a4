/*
 * Shows stored device configuration backups from the remote database in a paged, sortable SWT
 * table that can be filtered by config ID, device address or MAC. openToolWindow builds a modal
 * window, runs its event loop until the window is disposed, then closes the database handles and
 * returns the backup chosen in import-selection mode. Every reload goes through setTableData,
 * which uses shared state: the OFFSET value kept on the table, columnFilter, the device
 * restriction in querySearchIn, the sort fields and filterCounter. In normal mode the user can
 * instead export one backup to a file, export the filtered list as CSV, or delete one backup.
 */
package com.selvevio.gui;

import com.selvevio.eventManager.EventsConfig;
import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.client_server.dbConnection.DbConnector;
import com.selvevio.device.xmlG6Switches.utilities.ConfigHandler;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceList.AclView;
import com.selvevio.deviceList.DevicesList;
import com.selvevio.deviceList.DevicesLogicTree;
import com.selvevio.eventManager.EventManager;
import com.selvevio.eventManager.EventRecipient_NmpClientGuiLogger;
import com.selvevio.log.NmpLogManager;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;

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
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * In import-selection mode the window offers OK and Cancel, which pick a backup. In normal mode it
 * offers export-selected, CSV export, delete and Close.
 */
public class NmpClientDeviceConfigurationsViewer {

	/**
	 * Shared application logic; its resource bundle supplies every localized text in the window.
	 */
	ApplicationLogic al=null;
	/**
	 * When true, the delete button becomes an OK button that records the selected row, and the two
	 * export buttons are never created.
	 */
	private boolean cfgImportSelectionMode=false;
	
	/**
	 * Konstruktor
	 */
	public NmpClientDeviceConfigurationsViewer(boolean cfgImportSelectionMode) {
		// Takes the application-wide instance so the bundle is ready before any widget is built.
		al=ApplicationLogic.getApplicationLogicInstance();
		this.cfgImportSelectionMode=cfgImportSelectionMode;
	}

	
	/**
	 * SQL condition that limits rows to device addresses with read-write access. It is built once
	 * by setTableData and then reused by later loads and by the CSV export.
	 */
	private String querySearchIn=null;
	
	/** 
	 * zur Auswahl von Geräten deren Konfigurationen gefiltert werden sollen.
	 * Standardmässig soll nach Konfigurationen aus allen möglichen Quellen verfügbarer Geräteliste gesucht werden
	 */
	private boolean querySearchInInitialized=false;
		
	/**
	 * SQL condition from the filter bar, or null when no filter is active; setTableData and
	 * exportCsvData join it to querySearchIn with AND.
	 */
	private String columnFilter=null;
	/**
	 * Replaced on every initDbConnection call; queryExecutor and updateQueryExecutor run all SQL
	 * on the latest statement.
	 */
	private Connection dbConnection=null;
	private Statement dbStatement=null;
	/**
	 * Row count returned by the last COUNT query; the paging buttons and the navigation label use
	 * it as the total.
	 */
	private int filterCounter=0;
	
	/**
	 * Rows per page, and also the number of table items created up front, so each page is shown in
	 * a fixed set of items.
	 */
	private int PAGE_SIZE=200;
	
	/**
	 * These defaults (TIME, DESC) match the initial sort indicator on the time column with
	 * direction UP, which the sort listener maps to DESC.
	 */
	private String SELECT_ORDER_BY_COLUMN="TIME";
	private String SELECT_ORDER_BY_ASC_DESC="DESC";
	
	
	/**
	 * im Auswahlmodus gewählte Konfigurationssicherung
	 */
	private SelectedConfigurationBackup deviceCfgSelection=null;
	
	/**
	 * Blocks until the dialog is disposed, because displayCfgViewerWindow runs its own event loop.
	 */
	public SelectedConfigurationBackup openToolWindow(Shell parentShell, String deviceIpAddress) {
		
		displayCfgViewerWindow(parentShell, deviceIpAddress);
		try {
			// Runs only after the window is gone, so no reload can still need the connection or
			// statement.
			if (dbConnection != null) dbConnection.close();
			if (dbStatement != null) dbStatement.close();
		} catch (Exception e){
			NmpLogManager.getLogManager().debugLog(e);
		}
		
		// Null unless OK was pressed in selection mode with a row that carries an ID; Cancel and
		// Close reset it to null.
		return deviceCfgSelection;
	}//public void openToolWindow()
	
	
	//<<<<<<<<<<<<<<<<<<<<< Fenster aufbauen
	
	/**
	 * Diese Klasse ermöglicht dynamische Sortierung von Elemente innerhalb der Table 
	 */
	final class SortListenerFactory implements Listener {

		private SortListenerFactory() {}

        /**
         * Hands out a fresh listener for each column; all of them share the table and sort fields
         * of the outer viewer.
         */
        public Listener getListener() {
        	return new SortListenerFactory();
	    }

	    public void handleEvent(Event e) {
	    	TableColumn sortColumn = table.getSortColumn ();
            TableColumn currentColumn = (TableColumn) e.widget;
            int dir = table.getSortDirection ();
            
            // Clicking the current sort column toggles its direction. Clicking another column
            // makes that column the sort column with direction UP.
            if (sortColumn == currentColumn) {
                dir = dir == SWT.UP ? SWT.DOWN : SWT.UP;
            } else {
                table.setSortColumn (currentColumn);
                dir = SWT.UP;
            }
            
            // SWT direction UP is turned into SQL DESC and DOWN into ASC. For example, the first
            // click on the ID column gives ORDER BY CONFIG_ID DESC, and a second click gives
            // CONFIG_ID ASC.
            SELECT_ORDER_BY_ASC_DESC=(dir==SWT.UP?"DESC":"ASC");
            // Takes the database column name stored on the header; only the four columns that have
            // this listener can reach this line.
            SELECT_ORDER_BY_COLUMN=(String)currentColumn.getData("column_db_id");
            
            table.setSortDirection (dir);
            table.setRedraw(false);
            // Reloads directly, not through startDataLoadingThread, and keeps the current OFFSET,
            // so the same page position is re-read in the new order.
            setTableData();
            table.setRedraw(true);
            
	    }
	}
		
	private Table table=null;
	private Shell shell=null;
	
	private boolean closeAllowed=true;
	private Label labelNavigationCounter=null;
	private Button exportCfg=null;
	private Button exportCsv=null;
	private Button deleteChoose=null;
	private Button closeButton=null;
	/**
	 * baut das Fenster des Konfigurationsviewers auf
	 */
	private void displayCfgViewerWindow(Shell parentShell, String deviceIpAddress) {
		
		// Must run before the navigation buttons are created, since they take these images.
		initIcons();
		
		//--------------- Dialogfenster erzeugen
		shell = new Shell(parentShell, SWT.DIALOG_TRIM | SWT.RESIZE | SWT.MAX | SWT.APPLICATION_MODAL);
		shell.setLayout(new GridLayout(1,true));
		shell.setText(al.bundle.getString("nmpClient.tool.devConfigurationsViewer"));
		shell.setSize (800, 600);
		shell.setImage(parentShell.getImage());
 
		shell.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				
				// The navigation images were created by this class, so they are disposed here
				// together with the window.
				if (navigateStart!=null && !navigateStart.isDisposed()) navigateStart.dispose();
				if (navigateLeft!=null && !navigateLeft.isDisposed()) navigateLeft.dispose();
				if (navigateRight!=null && !navigateRight.isDisposed()) navigateRight.dispose();
				if (navigateEnd!=null && !navigateEnd.isDisposed()) navigateEnd.dispose();
			}
		});
		
		//------- Filterfenster		
		GridLayout filterCompositeLayout=new GridLayout(5, false);
		filterCompositeLayout.marginWidth=0;
		filterCompositeLayout.marginTop=0;
		filterCompositeLayout.marginRight=0;
		filterCompositeLayout.marginLeft=0;
		filterCompositeLayout.marginHeight=0;
		filterCompositeLayout.marginBottom=0;
		
		// Filter bar: label, search text, column chooser and the show and clear buttons, laid out
		// in five columns.
		Composite filterComposite=new Composite(shell, SWT.NONE);
		filterComposite.setLayout(filterCompositeLayout);
		
		Label l=new Label(filterComposite,SWT.NONE);
		l.setText(al.bundle.getString("info.txt1065")+": ");

		GridData gd= new GridData();
		gd.widthHint=150;
		final Text filterInput=new Text(filterComposite,SWT.BORDER);
		filterInput.setLayoutData(gd);
		final Combo cbFilterType=new Combo(filterComposite,SWT.READ_ONLY);		
		cbFilterType.add("ID");
		cbFilterType.add(al.bundle.getString("info.txt1000"));
		cbFilterType.add(al.bundle.getString("ipReq.mac"));
		cbFilterType.select(0);
		// Indexed in parallel with the combo entries: index 0 is CONFIG_ID, 1 is DEV_ID, 2 is MAC.
		// All three use the equality operator.
		final String[] db_ids={"CONFIG_ID", "DEV_ID", "MAC"};		
		final String[] operator={"=", "=", "="};
		
		Button btShowResults=new Button(filterComposite, SWT.PUSH);
		btShowResults.setText(al.bundle.getString("info.txt720"));		
		
		btShowResults.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {							
				
				// A new filter always starts again at the first page.
				table.setData("OFFSET", 0);
				//Filterstring zusammensetzen, Hochkommas im Suchtext maskieren
		    	columnFilter="APP.device_config."+
					db_ids[cbFilterType.getSelectionIndex()]+
					" "+operator[cbFilterType.getSelectionIndex()]+ 
					" '"+
					filterInput.getText().replace("'", "''")+
					"'";
				
				// The filter text has its single quotes doubled. For example, O'B becomes 'O''B'
				// in the condition APP.device_config.MAC = 'O''B'.
				startDataLoadingThread();
			}
		});
		
		Button btClearFilter=new Button(filterComposite, SWT.PUSH);		
		btClearFilter.setText(al.bundle.getString("info.txt963"));
		btClearFilter.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				//Filtereinträge löschen:		    	
				table.setData("OFFSET", 0);
				// Removing the filter leaves only the device restriction in querySearchIn.
				columnFilter=null;
		    	filterInput.setText("");

				startDataLoadingThread();
			}
		});
						
		// The table is created with SINGLE selection, so the handlers below only ever act on one
		// selected row.
		table = new Table (shell, SWT.SINGLE | SWT.BORDER | SWT.FULL_SELECTION | SWT.VIRTUAL);
		table.setHeaderVisible(true);	
		table.setLinesVisible (true);
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));	//true: expandHorizontal, true: expandVertical
		// The current page offset is kept as an Integer in the table's data. The navigation
		// handlers and setTableData read it from there.
		table.setData("OFFSET", 0);
		

		TableColumn tblclmn = new TableColumn(table, SWT.NONE);
		tblclmn.setWidth(150);
		tblclmn.setText("ID");	
		// column_db_id links each header to its database column; the sort listener uses it as the
		// ORDER BY column.
		tblclmn.setData("column_db_id", "CONFIG_ID");
		tblclmn.addListener(SWT.Selection, new SortListenerFactory().getListener());
		
		tblclmn = new TableColumn(table, SWT.NONE);
		tblclmn.setWidth(100);
		tblclmn.setText(al.bundle.getString("info.txt1000"));
		tblclmn.setData("column_db_id", "DEV_ID");
		tblclmn.addListener(SWT.Selection, new SortListenerFactory().getListener());
		
		tblclmn = new TableColumn(table, SWT.NONE);
		tblclmn.setWidth(150);
		tblclmn.setText(al.bundle.getString("ipReq.mac"));
		tblclmn.setData("column_db_id", "MAC");
		tblclmn.addListener(SWT.Selection, new SortListenerFactory().getListener());
		
		tblclmn = new TableColumn(table, SWT.NONE);
		tblclmn.setWidth(200);
		tblclmn.setText(al.bundle.getString("nmpClient.tool.configurationBackupTime"));
		tblclmn.setData("column_db_id", "TIME");
		tblclmn.addListener(SWT.Selection, new SortListenerFactory().getListener());
			
		// The columns from here on get no sort listener, so only ID, device, MAC and time can be
		// sorted.
		tblclmn = new TableColumn(table, SWT.NONE);
		tblclmn.setWidth(150);
		tblclmn.setText(al.bundle.getString("info.txt708"));
		tblclmn.setData("column_db_id", "DEV_NAME");
		tblclmn = new TableColumn(table, SWT.NONE);
		
		tblclmn.setWidth(90);
		tblclmn.setText(al.bundle.getString("ipReq.art"));	
		tblclmn.setData("column_db_id", "ARTICLE_NO");
		tblclmn = new TableColumn(table, SWT.NONE);
		
		tblclmn.setWidth(90);
		tblclmn.setText(al.bundle.getString("ipReq.ser"));
		tblclmn.setData("column_db_id", "SERIAL_NO");
		
		tblclmn = new TableColumn(table, SWT.NONE);
		tblclmn.setWidth(90);
		tblclmn.setText(al.bundle.getString("info.txt37"));	
		tblclmn.setData("column_db_id", "FV_VER");
		
		tblclmn = new TableColumn(table, SWT.NONE);
		tblclmn.setWidth(80);
		tblclmn.setText(al.bundle.getString("info.txt17"));
		tblclmn.setData("column_db_id", "DHCP");
		tblclmn = new TableColumn(table, SWT.NONE);
		
		tblclmn.setWidth(100);
		tblclmn.setText(al.bundle.getString("ipReq.gate"));	
		tblclmn.setData("column_db_id", "GATE");
		tblclmn = new TableColumn(table, SWT.NONE);
		
		tblclmn.setWidth(100);
		tblclmn.setText(al.bundle.getString("ipReq.mask"));
		tblclmn.setData("column_db_id", "SUBNETMASK");
		
		// Creates one empty item per page row. setTableData fills items by index and never adds or
		// removes items.
		for (int i = 0; i < PAGE_SIZE; i++) {
			new TableItem (table, SWT.NONE);
		}
		
		// Column 3 is the backup time, matching the default ORDER BY TIME DESC.
		table.setSortColumn(table.getColumn(3));
		table.setSortDirection(SWT.UP);
		
		
		GridLayout glNaviContainer=new GridLayout(5, false);
		glNaviContainer.horizontalSpacing=0;
		glNaviContainer.verticalSpacing=0;
		glNaviContainer.marginWidth=0;
		glNaviContainer.marginTop=0;
		glNaviContainer.marginRight=0;
		glNaviContainer.marginLeft=0;
		glNaviContainer.marginHeight=0;
		glNaviContainer.marginBottom=0;
		
		Composite naviContainer=new Composite(shell, SWT.NONE);
		naviContainer.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));	//true: expandHorizontal, true: expandVertical
		naviContainer.setLayout(glNaviContainer);
		
		Button btRew=new Button(naviContainer, SWT.PUSH);
		btRew.setImage(navigateStart);
		btRew.setToolTipText("Show first "+PAGE_SIZE+" messages");
		btRew.setLayoutData(new GridData(GridData.END, GridData.CENTER, true, false));	//true: expandHorizontal, true: expandVertical
		btRew.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Jumps to the first page whatever the current offset is.
				int offset=0;				
				table.setData("OFFSET", offset);
				startDataLoadingThread();
				updateNavigationBarLabel();
				table.setTopIndex(0);
			}
		});
		
		Button btPrev=new Button(naviContainer, SWT.PUSH);		
		btPrev.setImage(navigateLeft);
		btPrev.setToolTipText("Show previous "+PAGE_SIZE+" messages");
		btPrev.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, false, false));	//true: expandHorizontal, true: expandVertical
		btPrev.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				int start=(Integer) table.getData("OFFSET");
				// Steps back one page without going below zero. For example, offset 150 becomes 0
				// and offset 400 becomes 200.
				int offset=(start-PAGE_SIZE)>=0?start-PAGE_SIZE:0;
				table.setData("OFFSET", offset);
				startDataLoadingThread();
				updateNavigationBarLabel();
				table.setTopIndex(0);
			}
		});
		
		labelNavigationCounter=new Label(naviContainer, SWT.NONE);
		// Shows the offset, the end of the page limited to the total, and the total. Before the
		// first load the total is 0, so it reads " [current: 0 ... 0, total: 0] ".
		labelNavigationCounter.setText(" [current: "+((Integer)table.getData("OFFSET"))+" ... "+((((Integer)table.getData("OFFSET"))+PAGE_SIZE)>filterCounter?filterCounter:(((Integer)table.getData("OFFSET"))+PAGE_SIZE))+", total:  "+filterCounter+"] ");
		labelNavigationCounter.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, false, false));
		
		Button btNext=new Button(naviContainer, SWT.PUSH);
		btNext.setImage(navigateRight);
		btNext.setToolTipText("Show next "+PAGE_SIZE+" messages");
		btNext.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, false, false));	//true: expandHorizontal, true: expandVertical
		btNext.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				int start=(Integer) table.getData("OFFSET");
				int offset=start+PAGE_SIZE;				
				
				// The page moves forward only while the new offset does not pass the total. For
				// example, with 450 rows, offset 200 moves to 400, while offset 400 would give 600
				// and stays.
				if (offset<=filterCounter) {
					table.setData("OFFSET", offset);
					startDataLoadingThread();
					updateNavigationBarLabel();
					table.setTopIndex(0);
				}
			}
		});
		
		
		Button btFwd=new Button(naviContainer, SWT.PUSH);		
		btFwd.setImage(navigateEnd);
		btFwd.setToolTipText("Show last "+PAGE_SIZE+" messages");
		btFwd.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, true, false));	//true: expandHorizontal, true: expandVertical
		btFwd.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The last page starts one page before the total. For example, 450 rows give
				// offset 250, and 150 rows give 0.
				int offset=((filterCounter-PAGE_SIZE)>0)?(filterCounter-PAGE_SIZE):0;
				table.setData("OFFSET", offset);
				startDataLoadingThread();
				updateNavigationBarLabel();
				table.setTopIndex(0);
			}
		});
					
		new Label(shell, SWT.SEPARATOR| SWT.HORIZONTAL).setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));	//true: expandHorizontal, true: expandVertical
		
		Composite c=new Composite(shell, SWT.NONE);
		c.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));	//true: expandHorizontal, true: expandVertical
		c.setLayout(new GridLayout(3,true));
				
		// Export buttons exist only in normal mode; in selection mode the exportCfg and exportCsv
		// fields stay null.
		if (!cfgImportSelectionMode) {
			
			exportCfg=new Button(c, SWT.PUSH);
			exportCfg.setText(al.bundle.getString("nmpClient.deviceConfigViewer.exportSelected"));
			exportCfg.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, true, false));	//true: expandHorizontal, true: expandVertical
			exportCfg.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					TableItem[] items=table.getSelection();
					
					// Nothing happens unless exactly one row is selected.
					if (items!=null && items.length==1) {
									
						DirectoryDialog dlg=new DirectoryDialog(shell);
						dlg.setText(shell.getText());
						dlg.setMessage(al.bundle.getString("info.txt805"));
						String dir=dlg.open();
						if (dir !=null) {
							try {
								// The row's database ID is stored on the item by setTableData; a
								// row without it gives -1, and exportDeviceCfg is then skipped and
								// reported as failed.
								int id=items[0].getData("ID")!=null?(Integer)items[0].getData("ID"):-1;
								String cfg_id=items[0].getText(0);
								String deviceAddress=items[0].getText(1);
								// Column 0 holds the CONFIG_ID text and column 1 the device
								// address; both go into the exported file name.
								boolean test=id!=-1?exportDeviceCfg(id, cfg_id, deviceAddress, dir):false;
								if (!test) {
									MsgBox.displayBox(shell, SWT.ICON_ERROR, al.bundle.getString("global.error"), al.bundle.getString("init.configError4"));
								}
							} catch (Exception ex) {
								MsgBox.displayBox(shell, SWT.ICON_ERROR, al.bundle.getString("info.txt1150"), ex.getMessage());
							}
						}
					}
				}
			});
			
			exportCsv=new Button(c, SWT.PUSH);
			exportCsv.setText(al.bundle.getString("exportData.csvFormat"));
			exportCsv.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, true, false));	//true: expandHorizontal, true: expandVertical
			exportCsv.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					FileDialog fd=new FileDialog(parentShell, SWT.SAVE);
					fd.setText(al.bundle.getString("global.save"));
					fd.setFileName("stored_device_configurations.csv");
					String[] filterExt = {"*.csv"};
					fd.setFilterExtensions(filterExt);
					final String selected=fd.open();
					
					if (selected!=null) {
						// Disables the buttons and blocks closing while the CSV file is written,
						// so the window and its statement stay in place.
						closeAllowed=false;
						exportCfg.setEnabled(false);
						exportCsv.setEnabled(false);
						deleteChoose.setEnabled(false);
						closeButton.setEnabled(false);
						
						Runnable r=new Runnable(){
							public void run(){
								exportCsvData(selected);
							}
						};
						// BusyIndicator.showWhile runs the export on this thread and returns only
						// when it has finished, so the re-enabling below happens after the file is
						// written.
						BusyIndicator.showWhile(shell.getDisplay(), r);
						
						exportCfg.setEnabled(true);
						exportCsv.setEnabled(true);
						deleteChoose.setEnabled(true);
						closeButton.setEnabled(true);
						closeAllowed=true;
					}
				}
			});
			
		}	
		
		deleteChoose=new Button(c, SWT.PUSH);
		// The same button serves as OK in selection mode and as Delete in normal mode. In
		// selection mode it spans all three columns, because the export buttons are not there.
		deleteChoose.setText(cfgImportSelectionMode?"OK":al.bundle.getString("button.deleteSelected"));
		deleteChoose.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, true, false, cfgImportSelectionMode?3:1, 1));	//true: expandHorizontal, true: expandVertical
		deleteChoose.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				TableItem[] items=table.getSelection();
				
				if (cfgImportSelectionMode){
					if (items!=null && items.length==1) {
						try {
							// A row without an ID clears any earlier choice, so openToolWindow
							// returns null.
							int id=items[0].getData("ID")!=null?(Integer)items[0].getData("ID"):-1;
							if (id!=-1) {
								String cfg_id=items[0].getText(0);
								String deviceAddress=items[0].getText(1);
								deviceCfgSelection=new SelectedConfigurationBackup(id, cfg_id, deviceAddress);
							} else {
								deviceCfgSelection=null;
							}
						} catch (Exception ex) {
							MsgBox.displayBox(shell, SWT.ICON_ERROR, al.bundle.getString("info.txt1150"), ex.getMessage());
						}
						// The window closes after any attempt with one selected row, so the caller
						// receives whatever choice was stored.
						shell.close();
					} else {
						// With no selection, the choice is cleared and the window stays open with
						// a warning.
						deviceCfgSelection=null;
						MsgBox.displayBox(shell, SWT.ICON_WARNING, al.bundle.getString("info.txt1150"), al.bundle.getString("messageBox.chooseConfigurationToImport"));
					}
					
				} else {
					
					if (items!=null && items.length==1) {
						try {				
							int id=items[0].getData("ID")!=null?(Integer)items[0].getData("ID"):-1;
							String cfg_id=items[0].getText(0);
							String deviceAddress=items[0].getText(1);
							// The page is reloaded only when deleteDeviceCfg reports that exactly
							// one row was removed.
							boolean test=id!=-1?deleteDeviceCfg(id,cfg_id, deviceAddress):false;					
							if (test) startDataLoadingThread();
						} catch (Exception ex) {
							MsgBox.displayBox(shell, SWT.ICON_ERROR, al.bundle.getString("info.txt1150"), ex.getMessage());
						}
					}	
				}				
			}
		});	
		c.pack();
	
		new Label(shell, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));	//true: expandHorizontal, true: expandVertical
		closeButton=new Button(shell, SWT.PUSH);			
		closeButton.setText(cfgImportSelectionMode?al.bundle.getString("global.buttonCancel"):al.bundle.getString("global.buttonClose"));
		closeButton.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, false, false));	//true: expandHorizontal, true: expandVertical
		closeButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					// While a CSV export is running, Close does nothing.
					if (closeAllowed) {
						deviceCfgSelection=null;
						shell.close();
					}
				}
		});
		
		
		shell.addShellListener(new ShellAdapter() {
			
			public void shellClosed(ShellEvent e) {
				// Vetoes closing from the title bar as well while an export is running.
				if (closeAllowed) e.doit=true;
				else e.doit=false;
			}
		});
		
		shell.open();
		
		// The first load runs after the shell is open, so any error box has a visible parent.
		startDataLoadingThread();
		
		// Local event loop; it keeps displayCfgViewerWindow, and with it openToolWindow, blocked
		// until the shell is disposed.
		while (!shell.isDisposed ()) {
			if (!shell.getDisplay ().readAndDispatch ()) shell.getDisplay ().sleep ();
		}
					
	}
	//<<<<<<<<<<<<<<<<<<<<< Fenster aufbauen	
	
	
	private Image navigateStart=null;
	private Image navigateLeft=null;
	private Image navigateRight=null;
	private Image navigateEnd=null;
	
	/** 
	 * initialisiere Navigations-Icons, falls nötig
	 */
	private void initIcons() {
		// Each image is loaded only when its field is still null. A missing resource leaves the
		// field null, and the button then has no image.
		try {
			if (navigateStart==null) {
				// Images are looked up as classpath resources through another class's loader, so
				// these paths are absolute.
				InputStream is=EventRecipient_NmpClientGuiLogger.class.getResourceAsStream("/images/app_img/navigate_beginning.png");
				if (is!=null) {
					navigateStart=new Image(GuiDisplay.getDisplayInstance(), is);
					is.close();	
				}
			}
			
			if (navigateLeft==null) {
				InputStream is=EventRecipient_NmpClientGuiLogger.class.getResourceAsStream("/images/app_img/navigate_left.png");
				if (is!=null) {
					navigateLeft=new Image(GuiDisplay.getDisplayInstance(), is);
					is.close();	
				}
			}
			
			if (navigateRight==null) {
				InputStream is=EventRecipient_NmpClientGuiLogger.class.getResourceAsStream("/images/app_img/navigate_right.png");
				if (is!=null) {
					navigateRight=new Image(GuiDisplay.getDisplayInstance(), is);
					is.close();	
				}
			}
			
			if (navigateEnd==null) {
				InputStream is=EventRecipient_NmpClientGuiLogger.class.getResourceAsStream("/images/app_img/navigate_end.png");
				if (is!=null) {
					navigateEnd=new Image(GuiDisplay.getDisplayInstance(), is);
					is.close();	
				}
			}
						
		} catch  (IOException e) {
		}
		
	}
	
	/** 
	 * Label mit der Angabe über die aktuelle Position in der gesamten Menge der Konfigurationszeilen
	 */
	private void updateNavigationBarLabel() {
		// Guarded because setTableData may call this after the window is gone.
		if (labelNavigationCounter!=null && !labelNavigationCounter.isDisposed()) {
			labelNavigationCounter.setText(" [current: "+((Integer)table.getData("OFFSET"))+" ... "+((((Integer)table.getData("OFFSET"))+PAGE_SIZE)>filterCounter?filterCounter:(((Integer)table.getData("OFFSET"))+PAGE_SIZE))+", total:  "+filterCounter+"] ");
			labelNavigationCounter.pack();

			// Lays out the parent again so a longer counter text is not cut off.
			labelNavigationCounter.getParent().layout();
		}
	}
	
	
	private boolean setDataInProgress=false;
	
	/**
	 * The Thread is never started. BusyIndicator.showWhile calls its run method directly, so
	 * setTableData runs on the calling UI thread while the busy cursor shows.
	 */
	private void startDataLoadingThread() {
		Thread refreshDataThread=new Thread(
			new Runnable() {
				@Override
				public void run() {				
					setTableData();
				}
			}
		);
		BusyIndicator.showWhile(Display.getDefault(), refreshDataThread);
	}
		
	/**
	 * holt Daten aus der Datenbank und speichert diese in die Tabellenobjekt
	 */	
	private void setTableData() {
				
		// setDataInProgress stops a second load from starting while one is running, and it is
		// cleared again at the end whether or not the load failed.
		if (!setDataInProgress && table!=null && !table.isDisposed()) {
			setDataInProgress=true;	
			
			if (table!=null && !table.isDisposed()) {
				
				try {
					boolean test=initDbConnection();
					if (test) {
						String whereClausule=null;
						
						// The read-write device list is collected only on the first load of this
						// viewer instance.
						if (!querySearchInInitialized){
														
							ArrayList<DevicesLogicTree.TreeNode> deviceNodes=new ArrayList<DevicesLogicTree.TreeNode>();
							DevicesList.getDevicesListInstance().getLogicTree().getChildDeviceNodesList_Full(deviceNodes);
							
							for (DevicesLogicTree.TreeNode treeNode:deviceNodes) {
								if (treeNode.getAccessMode()==AclView.ACCESS_MODE_READ_WRITE) {
									
									if (querySearchIn==null) querySearchIn="";
									
									// Builds a quoted, comma-separated list. For example, two
									// read-write devices give 'addr1','addr2'.
									querySearchIn+=(!querySearchIn.equals("")?",":"")+"'"+treeNode.getDeviceObject().getDeviceAddress()+"'";
								}
							}
							
							// With no read-write device the condition becomes 1=0, which matches
							// no rows, so the table stays empty and the total is 0.
							querySearchIn=(querySearchIn!=null)?"APP.device_config.DEV_ID IN ("+querySearchIn+")":"1=0";
							
							querySearchInInitialized=true;
						}
						
						//WHERE
						if (columnFilter!=null || querySearchIn!=null) whereClausule="WHERE "+(columnFilter!=null?columnFilter:"")+(querySearchIn!=null?(columnFilter!=null?" AND ":"")+querySearchIn:"");
						
						//COUNT(*)
						String query="SELECT COUNT(*) FROM APP.device_config"+(whereClausule!=null?" "+whereClausule:"");
						// Counting uses the same condition as the page query, so the paging limits
						// agree with the rows that can be fetched.
						ResultSet rsCnt=queryExecutor(query);
						if (rsCnt!=null && rsCnt.next()) {
							                                           
							int prevFilterCounter=filterCounter;
							filterCounter=rsCnt.getInt(1);
							// Closed before the page query, since running another query on the
							// same Statement closes its open ResultSet under JDBC.
							rsCnt.close();  
							// The label is refreshed here only when the total changed; the
							// navigation buttons refresh it themselves after changing the offset.
							if (filterCounter!=prevFilterCounter) updateNavigationBarLabel();
						}
						
						//	-- Datenbank Daten einholen und in die Table setzen
						final int[] start=new int[1];
						// Clears every item and reads the offset on the display thread; the
						// one-element array carries the offset out of the Runnable.
						table.getDisplay().syncExec (new Runnable () {	public void run () {
							table.clearAll();
							start[0]=((Integer)table.getData("OFFSET"));
						}});
						if (filterCounter>0) {
							
							// The fetch is reduced on the last partial page. For example, with 450
							// rows, offset 400 gives 450 % 200 = 50 rows, and offset 200 gives the
							// full 200.
							int fetchSize=((start[0])+PAGE_SIZE)>(filterCounter)?(filterCounter)%PAGE_SIZE:PAGE_SIZE;
							
							// Uses the Derby-style OFFSET ... FETCH NEXT ... ROWS ONLY clause. The
							// order comes from the sort fields, and the offset comes from the
							// table data.
							String SELECT_QUERY="SELECT APP.device_config.ID, APP.device_config.CONFIG_ID, APP.device_config.SAVE_TYPE, APP.device_config.DEV_ID, " +
									"APP.device_config.TIME, APP.device_config.SUBNETMASK, APP.device_config.GATE, APP.device_config.DHCP, APP.device_config.MAC, APP.device_config.DEV_NAME, " +
									"APP.device_config.ARTICLE_NO, APP.device_config.SERIAL_NO, APP.device_config.FV_VER FROM APP.device_config"+(whereClausule!=null?" "+whereClausule:"")+" ORDER BY "+SELECT_ORDER_BY_COLUMN+" "+SELECT_ORDER_BY_ASC_DESC+" OFFSET "+start[0]+" ROWS FETCH NEXT "+fetchSize+" ROWS ONLY";
							ResultSet rs= queryExecutor(SELECT_QUERY);	
			
							if (rs!=null && table!=null && !table.isDisposed()) {
													
								table.getDisplay().syncExec (new Runnable () {	public void run () {
									try	{
									try {
										
										// Fills items from index 0 in result order and stops at
										// the first missing row. Later items stay empty after
										// clearAll.
										for (int i=0; i<PAGE_SIZE; i++){
											boolean test=rs.next();
											if (!test) {
												return;
											}											
											
											int id=rs.getInt("ID");
											String configId=rs.getString("CONFIG_ID");
											String devAddress=rs.getString("DEV_ID");									
											String time=rs.getString("TIME");
											// DHCP values 1 and 2 are both shown as enabled; any
											// other value is shown as disabled.
											String dhcp=(rs.getInt("DHCP")==1||rs.getInt("DHCP")==2)?"enabled":"disabled";																						
											String mask=rs.getString("SUBNETMASK");
											String gate=rs.getString("GATE");
											String mac=rs.getString("MAC");
											String name=rs.getString("DEV_NAME");
											String artNo=rs.getString("ARTICLE_NO");
											String serNo=rs.getString("SERIAL_NO");
											String fvVer=rs.getString("FV_VER");
											
											TableItem item=table.getItem(i);
											// The order of the texts must match the header
											// columns: ID, device, MAC, time, name, article,
											// serial, firmware, DHCP, gateway, mask.
											String[] texts={configId,devAddress,mac, time, name, artNo, serNo, fvVer, dhcp,gate,mask};
											item.setText(texts);
											item.setData("ID", id);
											// Scrolls back to the first item while the page is
											// filled.
											table.showItem(table.getItem(0));
										}										
										return;
										
									} catch (Exception e) {
										NmpLogManager.getLogManager().debugLog(e);
										if (shell!=null && !shell.isDisposed()) MsgBox.displayBox(shell, SWT.ICON_ERROR, al.bundle.getString("info.txt1150"), e.getMessage());
									}
									} catch (Exception e) {
										NmpLogManager.getLogManager().debugLog(e);
										if (shell!=null && !shell.isDisposed()) MsgBox.displayBox(shell, SWT.ICON_ERROR, al.bundle.getString("info.txt1150"), e.getMessage());
									}
								}});
							}
							// The page ResultSet is closed only after syncExec has returned, so
							// the fill loop has finished reading it.
							if (rs!=null) rs.close();
						}											
						
					} else {
						// Shown when no connection or statement could be obtained; the table is
						// left unchanged.
						MsgBox.displayBox(shell, SWT.ICON_ERROR, al.bundle.getString("info.txt1150"), al.bundle.getString("nmpClient.dbConnectionError"));
					}
				} catch (Exception e) {
					NmpLogManager.getLogManager().debugLog(e);
				}				
			}
			setDataInProgress=false;
		}
	}
	
	/**
	 * initialisiere Datenbankzugang
	 * @return true, wenn Datenbankverbindung hergestellt wurde
	 */
	private boolean initDbConnection() {
		
		// A new connection and statement are obtained on every load, export and delete path that
		// calls this.
		DbConnector conector=DbConnector.getDbConnectorInstance();		
		if (conector!=null) dbConnection=conector.getRemoteDbConnection();
		
		//diese Statement muss vorhanden sein, um die queryExecutor aufrufen zu können:
		if (dbConnection!=null) {
			try {
				// A statement is required because queryExecutor and updateQueryExecutor never
				// check it for null.
				dbStatement=dbConnection.createStatement();
				return true;
			} catch (Exception e){
				NmpLogManager.getLogManager().debugLog(e);
				return false;
			}				
		} else {
			return false;
		}		
	}
	
	/**
	 * Löschfunktion für Gerätekonfigurationen
	 */
	private boolean deleteDeviceCfg(int id, String cfg_id, String deviceAddress){
		try {

			// Deletes by the numeric primary ID, not by the CONFIG_ID shown in the table.
			String query="DELETE FROM device_config WHERE ID="+id;
			
			int tmp=updateQueryExecutor(query);
			
			// Success means exactly one row was affected. Zero rows, or -1 for a closed connection
			// or an SQLException, shows the database error box instead.
			if (tmp==1) {
				// Records the deletion as a user event for the device, with the CONFIG_ID in
				// brackets.
				EventManager.getEventManager().userDeviceEvent(EventManager.getCurrentUserName(), deviceAddress, EventsConfig.TYPE_DEVICE_CONFIG_BACKUP_DELETE, al.bundle.getString("message.deviceConfigurationDelete")+" ["+cfg_id+"]", false);
				
				return true;
			}
			
			MsgBox.displayBox(shell, SWT.ICON_ERROR, al.bundle.getString("info.txt1150"), al.bundle.getString("nmpClient.dbConnectionError"));
			return false;
		} catch (Exception e){
			MsgBox.displayBox(shell, SWT.ICON_ERROR, al.bundle.getString("info.txt1150"), al.bundle.getString("nmpClient.dbConnectionError")+"\n\n"+e.getMessage()+"\n"+e.getCause());
			return false;
		}	
		
	}
	
	private boolean exportDeviceCfg(int id, String cfg_id, String deviceAddress, String dirPath){
		
		boolean result=false;
		
		try {
			// Reads the CONFIG column, a byte array holding a Java-serialized object, for the
			// selected row.
			String query="SELECT CONFIG FROM device_config WHERE ID = "+id;
			byte[] buf=null;
			
			ResultSet rs=queryExecutor(query);
			
			if (rs!=null){
		           
		           if (rs.next()){	
		        	     buf = rs.getBytes(1);
		        	     // Deserializes the stored configuration; what it contains decides the
		        	     // output format below.
		        	     ObjectInput in = new ObjectInputStream(new ByteArrayInputStream(buf));
		        	     
					    Object deviceConfig=in.readObject();
					    // The map keys are checked in order and the first match wins. A map with
					    // none of these keys leaves the result false.
					    if (deviceConfig instanceof HashMap && ((HashMap)deviceConfig).containsKey("M")){
					    	
					    	FileOutputStream fos= new FileOutputStream(dirPath+"/"+deviceAddress+(cfg_id!=null&&!cfg_id.equals("")?"_"+cfg_id:"")+".bmscf");
							ObjectOutputStream oos= new ObjectOutputStream(fos);						
							oos.writeObject(deviceConfig);
							oos.close();
							fos.close(); 
							result=true;
					    
					    } else if (deviceConfig instanceof HashMap && ((HashMap)deviceConfig).containsKey("factory_config")) {
					    	// A placeholder DeviceObject only carries the XML data map into
					    	// ConfigHandler.backupXmlConfiguration, whose return value becomes the
					    	// result.
					    	DeviceObject tmp=new DeviceObject("0.0.0.0", al);
					    	tmp.setDeviceXmlDataMap((HashMap<String, byte[]>) deviceConfig);
					    	result=ConfigHandler.backupXmlConfiguration(tmp, dirPath+"/"+deviceAddress+(cfg_id!=null&&!cfg_id.equals("")?"_"+cfg_id:"")+".xml", true);
							tmp=null;
						} else if (deviceConfig instanceof HashMap && ((HashMap)deviceConfig).containsKey("g7_yaml")){
				
							// The YAML bytes are written to the file unchanged; a null entry
							// writes no file and returns false.
							byte[] yaml_configuration=(byte[]) ((HashMap)deviceConfig).get("g7_yaml");
							if (yaml_configuration!=null){
								
								FileOutputStream fos= new FileOutputStream(dirPath+"/"+deviceAddress+(cfg_id!=null&&!cfg_id.equals("")?"_"+cfg_id:"")+".yaml");
								fos.write(yaml_configuration);
								fos.flush();
								fos.close();
								result=true;
							} else {
								result=false;
							}
							
						} else if (deviceConfig instanceof HashMap && ((HashMap)deviceConfig).containsKey("CONFIG_TYPE_MSP1000")){ 
							
							// Written as a serialized map, like the first branch, but with a
							// different file extension.
							FileOutputStream fos= new FileOutputStream(dirPath+"/"+deviceAddress+(cfg_id!=null&&!cfg_id.equals("")?"_"+cfg_id:"")+".bmapcf");
							ObjectOutputStream oos= new ObjectOutputStream(fos);						
							oos.writeObject(deviceConfig);
							oos.close();
							fos.close(); 
							result=true;
							
						} else if (deviceConfig instanceof HashMap && ((HashMap)deviceConfig).containsKey("CONFIG_TYPE") && ((String)((HashMap)deviceConfig).get("CONFIG_TYPE")).equals("MPC_NEW")){
							
							//Export für Multi Port Converter ist nicht implementiert
							MsgBox.displayBox(shell, SWT.ICON_ERROR, al.bundle.getString("info.txt1150"), "Function not implemented for Multi Port Converters");
							// Returns false after its own message, so the caller also shows its
							// generic export error.
							result=false;					
						}					    
					    // Closed only when a row was found; with no row the result stays false.
					    in.close();	           		          
			      }
		           
		           rs.close();		           
		          
		    } else {
		    	MsgBox.displayBox(shell, SWT.ICON_ERROR, al.bundle.getString("info.txt1150"), al.bundle.getString("nmpClient.dbConnectionError"));
		    }				
			
		} catch (Exception e) {			
			NmpLogManager.getLogManager().debugLog(e);
			MsgBox.displayBox(shell, SWT.ICON_ERROR, al.bundle.getString("info.txt1150"), al.bundle.getString("nmpClient.dbConnectionError")+"\n\n"+e.getMessage()+"\n"+e.getCause());
			result=false;
		}
		
		// True only when one of the branches wrote or produced a file.
		return result;
		
	}
	
	/**
	 * Query für das Ausführen von Lesebefehlen
	 */
	private ResultSet queryExecutor(String query) {
		ResultSet rs=null;
		try {
			// Returns null instead of throwing when the connection is missing or closed, or when
			// the query fails; callers treat null as a connection error.
			if (dbConnection==null || dbConnection.isClosed()) {
				return null;
			}
			// Runs on the shared dbStatement, so it closes any ResultSet still open from an
			// earlier query on that statement.
			rs=dbStatement.executeQuery(query);
			return rs;
		} catch (SQLException e) {
			return null;
		}
	}
	
	private int updateQueryExecutor(String query) {
		int rs=-1;
		try {
			// Uses -1 for both a missing or closed connection and an SQLException, so callers
			// cannot tell these cases apart.
			if (dbConnection==null || dbConnection.isClosed()) {
				return -1;
			}
			rs=dbStatement.executeUpdate(query);
			return rs;
		} catch (SQLException e) {
			return -1;
		}
	}
	
		
	/**
	 * Exportiere Gerätekonfigurationsdaten in eine csv- Datei
	 */
	private void exportCsvData(String exportPath) {
		try {
			
			String whereClausule=null;
			
			// Uses the same filter and device restriction as the table, but without ORDER BY or
			// paging, so every matching row is written.
			if (columnFilter!=null || querySearchIn!=null) {			
				whereClausule="WHERE "+(columnFilter!=null?columnFilter:"")+(querySearchIn!=null?(columnFilter!=null?" AND ":"")+querySearchIn:"");
			}
					
			String query="SELECT device_config.CONFIG_ID, device_config.DEV_ID, device_config.TIME, " +
					"device_config.SUBNETMASK, device_config.GATE, device_config.DHCP, device_config.MAC, " +
					"device_config.DEV_NAME, device_config.ARTICLE_NO, device_config.SERIAL_NO, device_config.FV_VER FROM device_config"+(whereClausule!=null?" "+whereClausule:"");
			
			ResultSet rs=queryExecutor(query);
			
			if (rs!=null) {				
				
				// Writes a new file at the chosen path, replacing any file already there.
				BufferedWriter out = new BufferedWriter(new FileWriter(exportPath));
				
				String header="";
				// The header order matches the table columns and the row fields written below;
				// each field, including the last, ends with a semicolon.
				String[] header_labels={"Config ID","Device IP","Device MAC", "Save time", "Device name", "Device article no", "Device serial no", "Device firmware version","DHCP mode", "Gateway", "Subnet mask"};
				
				for (int i=0;i<header_labels.length;i++) {
					header+=header_labels[i]+";";
				}
				
				out.write(header+"\n");
				
		        while (rs.next()) { 
					
					String configId=rs.getString("CONFIG_ID");
					String devAddress=rs.getString("DEV_ID");									
					String time=rs.getString("TIME");
					// Here only DHCP value 1 is written as enabled; every other value becomes
					// disabled.
					String dhcp=rs.getInt("DHCP")==1?"enabled":"disabled";																						
					String mask=rs.getString("SUBNETMASK");
					String gate=rs.getString("GATE");
					String mac=rs.getString("MAC");
					String name=rs.getString("DEV_NAME");
					String artNo=rs.getString("ARTICLE_NO");
					String serNo=rs.getString("SERIAL_NO");
					String fvVer=rs.getString("FV_VER");
	        	
	            // Values are joined with semicolons as they come from the database, so a null
	            // column is written as the text null.
	            String dataRow=configId+";"+devAddress+";"+mac+";"+time+";"+name+";"+artNo+";"+serNo+";"+fvVer+";"+dhcp+";"+gate+";"+mask+";";
				
				out.write(dataRow+"\n");
		          
		        }
		        
		        // Reached only when the loop finishes; an exception skips it and goes to the error
		        // box below.
		        out.close();
		        rs.close();
		    }
						
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
			if (shell!=null && !shell.isDisposed()) MsgBox.displayBox(shell, SWT.ICON_ERROR, al.bundle.getString("info.txt1150"), al.bundle.getString("nmpClient.dbConnectionError")+"\n\n"+e.getMessage());
		}
	}
	
	/**
	 * Result handed back by openToolWindow: the database row ID, the CONFIG_ID text and the device
	 * address of the chosen backup.
	 */
	public class SelectedConfigurationBackup{
		
		public int id=-1;
		public String cfg_name=null;
		public String dev_ip=null;
		
		public SelectedConfigurationBackup(int id, String cfg_name, String dev_ip){			
			this.id=id;
			this.cfg_name=cfg_name;
			this.dev_ip=dev_ip;
		}
	}
}
