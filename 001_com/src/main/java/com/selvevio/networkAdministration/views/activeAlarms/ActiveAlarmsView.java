/*
 * Shows the active alarms of managed devices in an SWT table inside an Eclipse e4 part, and
 * refreshes the table from the server every refreshPeriod seconds. A caller gets the lazily
 * created singleton, passes it the parent composite and the part, then calls initPanel. initPanel
 * lays out the composite and builds the table with its movable and sortable columns, a popup menu
 * and the periodic refresh task. Each refresh runs on an executor thread: it reads the sort state
 * on the UI thread, gathers alarms of supported devices from the remote server device, sorts them,
 * and posts the row rebuild back to the UI thread. Column order is kept in the application config
 * data under "columnsSequence", and the static setPartVisibility shows or hides the part.
 */
package com.selvevio.networkAdministration.views.activeAlarms;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.client_server.beans.ServerDevice;
import com.selvevio.client_server.client.ClientCommands;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceList.DevicesList;
import com.selvevio.deviceOperationLogic.DeviceTypeAndStatus;
import com.selvevio.eventManager.EventsConfig.Severity;
import com.selvevio.gui.DevicesGuiTree;
import com.selvevio.gui.GuiApplicationMain;
import com.selvevio.log.NmpLogManager;
import com.selvevio.networkAdministration.controller.activeAlarms.ActiveAlarm;
import com.selvevio.taskExecutorService.NmpThreadExecutorService;

import java.text.Collator;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import brivano.view.networkElementManager.NetworkElementManagerPerspectiveController;

import org.apache.commons.lang3.ArrayUtils;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.model.application.ui.basic.MWindow;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class ActiveAlarmsView {
	/**
	 * Holds the ten table columns in creation order, each with its header label and initial width.
	 * idx is the column's creation index in the table. The refresh maps the table's sort column
	 * back to a constant through getByIdx, so each idx must match the position at which its column
	 * is created.
	 */
	private static enum ActiveAlarmsTableColumn {
		//**** these values of "id" and "idx" are important !!!!!!!!!!!!!!!!!!!!!!
		FIRST_SEEN_DATE(0, 0, "First Seen", 145),
		LAST_SEEN_DATE(1, 1, "Last Seen", 145),
		COUNT(2, 2, "Count", 60),
		/**
		 * These labels come from the resource bundle of the outer class's al field and are read
		 * once, when the enum constants are initialised.
		 */
		DEVICE_ADDRESS(3, 3, al.bundle.getString("ipReq.ip"), 145),
		DEVICE_NAME(4, 4, al.bundle.getString("info.txt708"), 145),//Alias
		SEVERITY(5, 5, al.bundle.getString("eventManager.label.severity"), 145),//Severity
		MODULE(6, 6, al.bundle.getString("info.txt1199"), 145),//Modul
		PORT(7, 7, al.bundle.getString("info.txt151"), 100),//Port
		PORT_ALIAS(8, 8, al.bundle.getString("info.txt712"), 100),//Port Alias
		/**
		 * On Windows, cells of this last column are measured and drawn by the custom paint
		 * listener in createActiveAlarmsTable.
		 */
		DESCRIPTION(9, 9, al.bundle.getString("config.txt16"), 4000);//Description
		
		/**
		 * Identifier - ***** has to be equal to "idx" value !!!!!!!!!!!
		 */
		private final int id;
	    
		/**
		 * Column index
		 */
	    public int idx = -1;
	    
	    /**
	     * Column label
	     */
	    public final String label;
	    
	    /**
	     * Column width
	     */
	    public int width = -1;
	    
	    private ActiveAlarmsTableColumn(final int id, final int idx, final String label, final int width){
	        this.id = id;
	        this.idx = idx;
	        this.label = label;
	        this.width = width;
	    }
		    
	    /**
	     * Searches the constants in order and returns the first whose idx matches, or null when
	     * none does; the refresh then falls back to the first-seen comparator.
	     */
	    public static ActiveAlarmsTableColumn getByIdx(int idx) {
	        for (ActiveAlarmsTableColumn col : ActiveAlarmsTableColumn.values()) {
	            if (col.idx == idx) {
	                return col;
	            }
	        }
	        return null;
	    }
		
	    public String getLabel() {
	        return label;
	    }
	    
	    public int getIdx() {
	        return idx;
	    }
	    
	    public int getWidth() {
	        return width;
	    }
	}

    /**
     * Element id of the e4 part; setPartVisibility uses it to find the part when none was stored
     * through setPart.
     */
    public static String partId = "brivano.part.activeAlarms";

    private static ActiveAlarmsView activeAlarmsView = null;
    
    /**
     * Shared application logic, used for the resource bundle labels in the enum and in the popup
     * menu.
     */
    private static ApplicationLogic al = ApplicationLogic.getApplicationLogicInstance();
    
    /**
     * Constructor
     */
    private ActiveAlarmsView() {
    }
    
    /**
     * Creates the instance on the first call and returns that same instance afterwards; the
     * private constructor leaves this as the only way to get one.
     */
    public static ActiveAlarmsView getActiveAlarmsView() {
        if(activeAlarmsView == null) {
            activeAlarmsView = new ActiveAlarmsView();
        }
        return activeAlarmsView;
    }
    
    private Composite parentComposite = null;
    
    /**
     * Must be called before initPanel, which does nothing while this is null or disposed.
     */
    public void setParentControl(Composite parent) {
        parentComposite = parent;
    }
    
    /**
     * Static so that the static setPartVisibility can reach the part stored by setPart.
     */
    private static MPart part = null;
    
    public void setPart(MPart mPart) {
        part = mPart;
    }
    
    /**
     * Created in initPanel and used by the UI-thread rebuild to format both timestamp columns as
     * day.month.year hour:minute:second.
     */
    private SimpleDateFormat sdf = null;
      
    /**
     * Initialization of the panel
     */
    public void initPanel() {
        //***** parentComposite not set
        if(parentComposite == null || parentComposite.isDisposed()) { return; }
        
        sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
        
        // A one-column grid with every margin and spacing set to zero, so the table fills the
        // whole composite.
        GridLayout gl = new GridLayout(1, true);
        gl.marginWidth = 0;
        gl.marginTop = 0;
        gl.marginRight = 0;
        gl.marginLeft = 0;
        gl.marginHeight = 0;
        gl.marginBottom = 0;
        gl.horizontalSpacing = 0;
        gl.verticalSpacing = 0;
        parentComposite.setLayout(gl);
        
        createActiveAlarmsTable(parentComposite);
    }

    /**
     * Created once by createActiveAlarmsTable; the refresh task cancels itself when it finds this
     * null or disposed.
     */
    private Table activeAlarmsTable = null;

    /**
     * The saved column order is applied only after the loop has created every column, because
     * setColumnOrder needs an entry for each column. The refresh task is started last, once the
     * table and its sort indicator exist.
     */
    private Table createActiveAlarmsTable(Composite parentControl){

        // SWT.SINGLE allows one selected row, which the menu actions and the stored SELECTED_IDX
        // rely on.
        activeAlarmsTable = new Table(parentControl, SWT.FULL_SELECTION|SWT.BORDER|SWT.SINGLE);
        activeAlarmsTable.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
        activeAlarmsTable.setBackground(parentControl.getDisplay().getSystemColor(SWT.COLOR_WHITE));
        activeAlarmsTable.setHeaderVisible(true);
        activeAlarmsTable.setLinesVisible(true);
        
      	//listener for moving columns in the table
        Listener moveListener = new Listener(){
            // Runs after a column is dragged and stores the visual order as creation indexes, each
            // followed by a dash. For example, moving Count to the front gives
            // "2-0-1-3-4-5-6-7-8-9-". The next table creation reads this string back.
            public void handleEvent(Event event){
                //save column order - assign actual column order
                String newColumnOrder = "";
                int columnIter = 0;
                for (int orderIter : activeAlarmsTable.getColumnOrder()) {  
                    newColumnOrder = (newColumnOrder + orderIter + "-");
                    columnIter = columnIter + 1;
                }
                ApplicationLogic.getApplicationLogicInstance().getApplicationConfigData().put("columnsSequence", newColumnOrder);
            }
        };    
        
        
        //apply column order
        int[] order = new int[ActiveAlarmsTableColumn.values().length];
        //get saved column order
        String savedColumnsOrder = ApplicationLogic.getApplicationLogicInstance().getApplicationConfigData().get("columnsSequence");
        String[] savedOrderParts = savedColumnsOrder != null ? savedColumnsOrder.split("-") : null;
        // Parts beyond the column count are ignored, since only the first values().length parts
        // are read.
        boolean useSavedOrder = savedOrderParts != null && savedOrderParts.length >= ActiveAlarmsTableColumn.values().length;
        
        for(int columnIndex = 0; columnIndex < ActiveAlarmsTableColumn.values().length; columnIndex++) {
            // The saved value is expected to hold at least one integer per column, each separated
            // by "-". For example, "0-1-2-3-4-5-6-7-8-9-" gives order {0,...,9}, and split drops
            // the trailing empty part. A missing or shorter value falls back to creation order.
            int nVal = useSavedOrder ? Integer.parseInt(savedOrderParts[columnIndex]) : columnIndex;
            // order[position] holds the creation index shown at that visual position.
            // setColumnOrder later needs a permutation of 0 to 9. A non-numeric part makes
            // parseInt throw NumberFormatException, which is not caught in this method.
            order[columnIndex] = nVal; //idx
        }
        
        
        
        // Columns are created in enum order, so each column's creation index equals its constant's
        // idx.
        for (ActiveAlarmsTableColumn column : ActiveAlarmsTableColumn.values()) {
            TableColumn tc = new TableColumn(activeAlarmsTable, SWT.NONE);
            tc.setText(column.getLabel());
            tc.setWidth(column.getWidth());
            // A movable column fires SWT.Move when dragged, which triggers moveListener to save
            // the order.
            tc.setMoveable(true);
            tc.addListener(SWT.Move, moveListener);
            // Sorts the rows already in the table when a header is clicked. Each column gets its
            // own instance, so updown is kept separately for each column.
            final class SortListenerFactory implements Listener {
                private Collator col = Collator.getInstance(Locale.getDefault());
                /**
                 * Returns a new instance with default state, not this one.
                 */
                public Listener getListener() {
                    return  new SortListenerFactory();
                }
                private int colIndex = 0;
                //Ascending = -1 and Descending = 1
                private int updown = -1;//Ascending
                
                /**
                 * Compares the texts at colIndex with a collator for the default locale, so
                 * letters follow locale rules rather than character codes.
                 */
                private Comparator<TableItem> strComparator = new Comparator<TableItem>() {
                    public int compare(TableItem t1, TableItem t2) {
                        String v1 = t1.getText(colIndex);
                        String v2 = t2.getText(colIndex);
                        return (col.compare(v1, v2) * updown);
                    }
                };
                
                //compare IP addresses
                private Comparator<TableItem> cIp = new Comparator<TableItem>() {
                    public int compare(TableItem t1, TableItem t2) {
                        ApplicationLogic al = ApplicationLogic.getApplicationLogicInstance();
                        if(al.isValidIPv4(t1.getText(colIndex)) && al.isValidIPv4(t2.getText(colIndex))) {
                            try{
                                String[] ipBytesA = t1.getText(colIndex).split("\\.");
                                String[] ipBytesB = t2.getText(colIndex).split("\\.");
                        
                                long aa = 0;
                                long bb = 0;
                            
                                for(int i=3; i>=0; --i){
                                    //each octet as a base-256 digit
                                    aa += (Integer.parseInt(ipBytesA[i]) % 256 * Math.pow(256,(3-i)));
                                    bb += (Integer.parseInt(ipBytesB[i]) % 256 * Math.pow(256,(3-i)));
                                }
                            
                                if(aa > bb)
                                    return 1 * updown;
                                else if(aa < bb)
                                    return -1 * updown;
                                else
                                    return 0 * updown;
                            }catch(NumberFormatException e){
                                return -1 * updown;
                            }
                        }
                        else if(al.isValidIPv4(t1.getText(colIndex)) == true && al.isValidIPv4(t2.getText(colIndex)) == false) {
                            return 1 * updown;
                        }
                        else if(al.isValidIPv4(t1.getText(colIndex)) == false && al.isValidIPv4(t2.getText(colIndex)) == true) {
                            return -1 * updown;
                        }
                        return -1 * updown;
                    }
                };
                @Override
                public void handleEvent(Event e) {
                    // The widget is the clicked header. The selection is captured before the rows
                    // are recreated, so it can be restored on the new items.
                    TableColumn currentColumn = (TableColumn) e.widget;
                    Table table = currentColumn.getParent();
                    TableItem[] selected = table.getSelection();
                    // Direction and sort column change only when detail is 0. A repeat click on
                    // the current sort column flips both the arrow and updown. A different column
                    // keeps the table's arrow and its own updown.
                    if(e.detail == 0) {
                        int sortDirection = table.getSortDirection();
                        int newSortDirection = (sortDirection == SWT.UP) ? SWT.DOWN : SWT.UP;
                        if(currentColumn == table.getSortColumn()) {
                            updown = updown == 1 ? -1 : 1;
                            table.setSortDirection(newSortDirection);
                        }
                        else {
                            table.setSortDirection(sortDirection);
                        }   
                        table.setSortColumn(currentColumn); 
                   }
                   // getText expects the creation index, so this is independent of the visual
                   // column order.
                   colIndex = searchColumnIndex(currentColumn);
                   table.setRedraw(false);
                   TableItem[] items = table.getItems();
                   
                   if(colIndex == ActiveAlarmsTableColumn.DEVICE_ADDRESS.getIdx()) {//column Device Address
                       Arrays.sort(items, cIp);
                   }
                   else {
                       Arrays.sort(items, strComparator);
                   }
                   // Each copy is inserted at index i, ahead of the old rows, and each old row is
                   // disposed once copied. After the loop the table holds only the sorted copies.
                   table.setItemCount(items.length);
                   ArrayList<TableItem> select = new ArrayList<TableItem>();
                   for(int i = 0; i < items.length; i++) {
                       TableItem item = new TableItem(table, SWT.NONE, i);
                       // The ActiveAlarm data is copied as well, because the remove-alarm menu
                       // reads it from the row.
                       item.setText(getData(items[i]));
                       item.setBackground(items[i].getBackground());
                       item.setForeground(items[i].getForeground());
                       item.setData("ActiveAlarm", items[i].getData("ActiveAlarm"));
                       // New rows are matched by identity against the previously selected items,
                       // before those items are disposed.
                       if(selected != null && selected.length > 0 && ArrayUtils.contains(selected, items[i])) {
                           select.add(item);
                       }
                       items[i].dispose();
                   }
                   if(select != null && select.size() > 0) {
                       selected = new TableItem[select.size()];
                       table.setSelection(select.toArray(selected));
                   }
                   table.setRedraw(true);
                }
                
                //texts of all columns of the item
                private String[] getData(TableItem t) {
                    Table table = t.getParent();
                    int colCount = table.getColumnCount();
                    String[] s = new String[colCount];
                    for (int i = 0; i < colCount; i++) {
                        s[i] = t.getText(i);
                    }
                    return s;
                }
                
                //returns the index of the column
                private int searchColumnIndex(TableColumn currentColumn) {
                    // Compares columns by identity and returns the creation index of the match, or
                    // 0 when the column is not in the table.
                    Table table = currentColumn.getParent();
                    int foundIndex = 0;
                    for (int i = 0; i < table.getColumnCount(); i++) {
                        if(table.getColumn(i) == currentColumn) {
                            foundIndex = i;
                        }
                    }
                    return foundIndex;
                }
            }
            // The object created here acts only as a factory; the table gets the fresh instance it
            // returns.
            tc.addListener(SWT.Selection, new SortListenerFactory().getListener());
        }
        
        //set column order 
        activeAlarmsTable.setColumnOrder(order);
        
        // The initial indicator is First Seen with SWT.UP, which the first refresh reads to choose
        // the comparator and direction.
        activeAlarmsTable.setSortColumn(activeAlarmsTable.getColumn(0));
        activeAlarmsTable.setSortDirection(SWT.UP);
        
        //Resizable table Part
        //-------------------------------------------------------------------
        
        Listener paintListener = new Listener() {
            // Handles only cells of the last column by creation index. MeasureItem widens and
            // heightens the cell to fit its text. PaintItem draws the text without clipping to the
            // column. EraseItem clears the foreground flag so the default text is not drawn as
            // well. The vertical offset applies only at index 0, so with ten columns the text is
            // drawn at event.y.
            public void handleEvent(Event event) {
                 if(event.index == activeAlarmsTable.getColumnCount()-1) {
                     switch(event.type) {
                         case SWT.MeasureItem: {
                             TableItem item = (TableItem)event.item;
                             String text = item.getText(event.index);
                             Point size = event.gc.textExtent(text);
                             event.width = size.x;
                             event.height = Math.max(event.height, size.y);
                             break;
                         }
                         case SWT.PaintItem: {
                             TableItem item = (TableItem)event.item;
                             String text = item.getText(event.index);
                             Point size = event.gc.textExtent(text);
                             int offset2 = event.index == 0 ? Math.max(0, (event.height - size.y) / 2) : 0;
                             event.gc.drawText(text, event.x, event.y+offset2, true);
                             break;
                         }
                         case SWT.EraseItem: {
                             event.detail &= ~SWT.FOREGROUND;
                             break;
                         }
                         default: break;
                     }
                 }
            }
        };
        
        // The custom drawing is registered only when the os.name property contains "win", ignoring
        // case.
        if(System.getProperty("os.name").toLowerCase().indexOf("win") >= 0) {//for Win only
            activeAlarmsTable.addListener(SWT.MeasureItem, paintListener);
            activeAlarmsTable.addListener(SWT.PaintItem, paintListener);
            activeAlarmsTable.addListener(SWT.EraseItem, paintListener);
        }
           
        //----------------------------------------------------------------
        activeAlarmsTable.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseDoubleClick(MouseEvent e) {
                //Nothing
            }
        });
        activeAlarmsTable.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Stores the selected row position in the table's data so each refresh can select
                // it again. It is a position, so after a refresh with other rows it can mark a
                // different alarm.
                activeAlarmsTable.setData("SELECTED_IDX", activeAlarmsTable.getSelectionIndex());
            }
        });
        
        //Popup menu
        Menu menu = new Menu(activeAlarmsTable.getShell(), SWT.POP_UP);
        
        //Show Device
        MenuItem menuItem_showObject = new MenuItem(menu, SWT.PUSH);
        menuItem_showObject.setText(al.bundle.getString("eventManager.command.showDevice"));
        // Looks up the device whose address is in the selected row. If the device is known, it is
        // selected in the device tree and the device status part is brought up. Any exception is
        // swallowed.
        menuItem_showObject.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                try {
                    TableItem[] ti = activeAlarmsTable.getSelection();
                    if(ti.length > 0 && ti[0] != null) {
                        // Reads by creation index, so the visual column order does not matter.
                        String sourceId = ti[0].getText(ActiveAlarmsTableColumn.DEVICE_ADDRESS.getIdx());
                        if(DevicesList.getDevicesListInstance().getDeviceObject(sourceId) != null) {
                            //Show selected node in the tree
                            DevicesGuiTree.getDevicesTreeInstance().selectTreeNode(DevicesList.getDevicesListInstance().getDeviceObject(sourceId));
                            //Show the device status part
                            NetworkElementManagerPerspectiveController.getNetworkElementManagerPerspectiveController().selectPart("brivano.part.deviceStatus");
                        }
                    }
                }
                catch(Exception ex) {
                    
                }
            }
        });
        
        //separator
        new MenuItem(menu, SWT.SEPARATOR);
        
        //Remove Active Alarm
        MenuItem menuItem_removeActiveAlarm = new MenuItem(menu, SWT.PUSH);
        menuItem_removeActiveAlarm.setText("Remove active alarm");
        // Asks the server to remove the alarm identified by the fields of the row's ActiveAlarm.
        // The row is removed only if the server reports success. Without a remote device nothing
        // is removed, and exceptions are swallowed.
        menuItem_removeActiveAlarm.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent event) {
                try {
                    int selected = activeAlarmsTable.getSelectionIndex();
                    if(selected != -1) {
                        TableItem ti = activeAlarmsTable.getItem(selected);
                        ActiveAlarm aa = (ActiveAlarm)ti.getData("ActiveAlarm");
                        if(aa != null) {
                            boolean removed = false;
                            ServerDevice remoteDevice = ClientCommands.getClientCommands().getRemoteDevice();
                            if(remoteDevice != null) {
                                removed = remoteDevice.removeActiveAlarm(aa.getDeviceIpAddress(), aa.getFirstSeenTimestamp(), aa.getEventGroup(), aa.getObjSource(), aa.getObjPortId(), aa.getObjObjectId(), aa.getPortStatusSubcode());
                            }
                            if(removed) {
                                // The next refresh rebuilds all rows from the server, so this only
                                // updates the view early.
                                activeAlarmsTable.remove(selected);
                            }
                        }
                    }
                }
                catch(Exception e) {
                    //Nothing                    
                }
            }
        });
        
        activeAlarmsTable.setMenu(menu);
        
        initDataRefreshTask();
        
        return activeAlarmsTable;
    }
    
    
    
    
    /**
     * Seconds between refreshes; the first run starts one second after scheduling.
     */
    private int refreshPeriod = 15; // in seconds
    
    private TimerTask timerTask_dataRefresh = null;
    
    /**
     * Schedules the periodic refresh of the table data
     */
    private void initDataRefreshTask() {
        // Runs on an executor thread, not the UI thread. It cancels itself once the table is gone,
        // and skips a run while an earlier setTableData is still marked as in progress.
        timerTask_dataRefresh = new TimerTask() {
            @Override
            public void run() {
                if(activeAlarmsTable == null || activeAlarmsTable.isDisposed()) {
                    timerTask_dataRefresh.cancel();
                    timerTask_dataRefresh = null;
                    return;
                }
                
                if(setDataInProgress == false)
                    setTableData();
            }
        };
        
        NmpThreadExecutorService.getNmpThreadExecutorService().scheduleAtFixedRate(timerTask_dataRefresh, 1, refreshPeriod, TimeUnit.SECONDS);
    }
    
    /**
     * Set while setTableData gathers and sorts data. It is cleared once the UI rebuild has been
     * posted, not when that rebuild has run.
     */
    private boolean setDataInProgress = false;
    
    /**
     * This will set data from the list "activeAlarmsList"
     */
    private void setTableData() {
        if(setDataInProgress == true || activeAlarmsTable == null || activeAlarmsTable.isDisposed())
            return;
        
        setDataInProgress = true;
        
        if(activeAlarmsTable == null || activeAlarmsTable.isDisposed()) {
            setDataInProgress = false;
            return;
        }
        
        try {
            // One-element arrays let the UI-thread runnable hand values back. The defaults, First
            // Seen and SWT.UP, remain if the table was disposed before the runnable ran.
            final int sortDirection[] = new int[] { SWT.UP };
            final ActiveAlarmsTableColumn sortCol[] = new ActiveAlarmsTableColumn[] { ActiveAlarmsTableColumn.FIRST_SEEN_DATE };
            
            // Display.syncExec waits until the UI thread has read the sort state, so it is set
            // before the list is sorted below.
            activeAlarmsTable.getDisplay().syncExec(new Runnable() {
                public void run() {
                    if(activeAlarmsTable.isDisposed())
                        return;
                    
                    sortDirection[0] = activeAlarmsTable.getSortDirection();
                    // indexOf returns the creation index, which getByIdx turns into the enum
                    // constant; a null result selects the first-seen comparator below.
                    sortCol[0] = ActiveAlarmsTableColumn.getByIdx(activeAlarmsTable.indexOf(activeAlarmsTable.getSortColumn())); 
                }
            });
            
            // The device map is a ConcurrentHashMap, so its iterator does not throw when devices
            // are added or removed during the loop.
            ConcurrentHashMap<String, DeviceObject> devList = DevicesList.getDevicesListInstance().getLogicTree().getDevicesList();
            Iterator<DeviceObject> devices = devList.values().iterator();
            ArrayList<ActiveAlarm> activeAlarmsList = new ArrayList<ActiveAlarm>();
            DeviceObject device;
            while(devices.hasNext()) {
                device = devices.next();
                // Only these device types contribute alarms. An LMMP device counts only when
                // checkDeviceUdpDataFrame("Y") returns true.
                if(device.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_XML || device.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_XML_UNAUTHORIZED || (device.getDeviceType() == DeviceTypeAndStatus.LMMP_DEVICE && device.checkDeviceUdpDataFrame("Y") == true) ||
                        device.getDeviceType() == DeviceTypeAndStatus.GIGA10_SMALL_8SLOT || 
                        device.getDeviceType() == DeviceTypeAndStatus.GIGA10_SMALL ||
                        device.getDeviceType() == DeviceTypeAndStatus.GIGA10_BIG_7HU ||
                        device.getDeviceType() == DeviceTypeAndStatus.GIGA10_BIG_6HU ||
                        device.getDeviceType() == DeviceTypeAndStatus.GIGA100_1HU) {
                    //Take Device active alarms list from the Server
                    ServerDevice remoteDevice = ClientCommands.getClientCommands().getRemoteDevice();
                    // Alarms are fetched per device address from the server device object. A null
                    // list or a missing remote device adds nothing for that device.
                    ArrayList<ActiveAlarm> deviceActiveAlarmsList = remoteDevice != null ? remoteDevice.getActiveAlarmsList(device.getDeviceAddress()) : null;
                    if(deviceActiveAlarmsList != null)
                        activeAlarmsList.addAll(deviceActiveAlarmsList);
                }
            }
            
            //Sort list
            Comparator<ActiveAlarm> comparator = null;
            
            // Maps the sort column to the matching ActiveAlarm comparator. Each refresh reorders
            // the rows by the chosen header, replacing whatever order an earlier header click left
            // in the table.
            if(sortCol[0] == ActiveAlarmsTableColumn.FIRST_SEEN_DATE) {
                comparator = ActiveAlarm.compareByFirstSeenTimestamp();
            }
            else if(sortCol[0] == ActiveAlarmsTableColumn.LAST_SEEN_DATE) {
                comparator = ActiveAlarm.compareByLastSeenTimestamp();
            }
            else if(sortCol[0] == ActiveAlarmsTableColumn.COUNT) {
                comparator = ActiveAlarm.compareByCount();
            }
            else if(sortCol[0] == ActiveAlarmsTableColumn.DEVICE_ADDRESS) {
                comparator = ActiveAlarm.compareByDeviceIpAddress();
            }
            else if(sortCol[0] == ActiveAlarmsTableColumn.DEVICE_NAME) {
                comparator = ActiveAlarm.compareByDeviceName();
            }
            else if(sortCol[0] == ActiveAlarmsTableColumn.SEVERITY) {
                comparator = ActiveAlarm.compareBySeverity();
            }
            else if(sortCol[0] == ActiveAlarmsTableColumn.MODULE) {
                comparator = ActiveAlarm.compareByModule();
            }
            else if(sortCol[0] == ActiveAlarmsTableColumn.PORT) {
                comparator = ActiveAlarm.compareByPort();
            }
            else if(sortCol[0] == ActiveAlarmsTableColumn.PORT_ALIAS) {
                comparator = ActiveAlarm.compareByPortAlias();
            }
            else if(sortCol[0] == ActiveAlarmsTableColumn.DESCRIPTION) {
                comparator = ActiveAlarm.compareByDescription();
            }
            else {
                comparator = ActiveAlarm.compareByFirstSeenTimestamp();
            }
            
            if(comparator != null) {
                // SWT.UP reverses the comparator, so under the up arrow the alarms the comparator
                // ranks last come first.
                if(sortDirection[0] == SWT.UP) {
                    comparator = comparator.reversed();
                }
                
                Collections.sort(activeAlarmsList, comparator);
            }
            
            
            // asyncExec returns at once, so the rows are replaced later on the UI thread. Redraw
            // stays off while all rows are removed and recreated.
            activeAlarmsTable.getDisplay().asyncExec(new Runnable() {
                public void run() {
                    if(activeAlarmsTable.isDisposed())
                        return;
                    
                    activeAlarmsTable.setRedraw(false);
                    activeAlarmsTable.removeAll();
                    
                    if(activeAlarmsList != null) {
                        ActiveAlarm aa = null;
                        TableItem item = null;
                        
                        for(int i=0; i < activeAlarmsList.size(); i++) {
                            // Stops if the table is disposed during the rebuild; redraw is not
                            // re-enabled in that case, since the table is gone.
                            if(activeAlarmsTable.isDisposed())
                                return;
                            
                            aa = activeAlarmsList.get(i);
                        
                            item = new TableItem(activeAlarmsTable, SWT.NONE);
                            // Texts must follow the enum's creation order. Both timestamps are
                            // millisecond values formatted with sdf, and Count becomes text by
                            // string concatenation.
                            item.setText(new String[] { sdf.format(Long.valueOf(aa.getFirstSeenTimestamp())),
                                    sdf.format(Long.valueOf(aa.getLastSeenTimestamp())),
                                    aa.getCount() + "",
                                    aa.getDeviceIpAddress(),
                                    aa.getDeviceName(),//Alias
                                    Severity.valueOf(aa.getEventSeverity()).toString(),
                                    aa.getModule(),
                                    aa.getPort(),
                                    aa.getPortAlias(),
                                    aa.getDescription()
                            });
                            item.setData("ActiveAlarm", aa);
                        
                            // Colours by severity id: Debug blue on white, Info black on white,
                            // Notice dark green on white, Warning black on yellow, Error red on
                            // pastel orange, and Critical, Alert and Emergency black on red. Any
                            // other id keeps the table defaults.
                            if(aa.getEventSeverity() == Severity.DEBUG.getId()) {//Debug
                                item.setForeground(activeAlarmsTable.getDisplay().getSystemColor(SWT.COLOR_BLUE));
                                item.setBackground(activeAlarmsTable.getDisplay().getSystemColor(SWT.COLOR_WHITE));
                            }
                            else if(aa.getEventSeverity() == Severity.INFO.getId()) {//Informational
                                item.setForeground(activeAlarmsTable.getDisplay().getSystemColor(SWT.COLOR_BLACK));
                                item.setBackground(activeAlarmsTable.getDisplay().getSystemColor(SWT.COLOR_WHITE));
                            }
                            else if(aa.getEventSeverity() == Severity.NOTICE.getId()) {//Notice
                                item.setForeground(activeAlarmsTable.getDisplay().getSystemColor(SWT.COLOR_DARK_GREEN));
                                item.setBackground(activeAlarmsTable.getDisplay().getSystemColor(SWT.COLOR_WHITE));
                            }
                            else if(aa.getEventSeverity() == Severity.WARNING.getId()) {//Warning
                                item.setForeground(activeAlarmsTable.getDisplay().getSystemColor(SWT.COLOR_BLACK));
                                item.setBackground(activeAlarmsTable.getDisplay().getSystemColor(SWT.COLOR_YELLOW));
                            }
                            else if(aa.getEventSeverity() == Severity.ERROR.getId()) {//Error
                                item.setForeground(activeAlarmsTable.getDisplay().getSystemColor(SWT.COLOR_RED));
                                item.setBackground(GuiApplicationMain.cPastelLightOrange);
                            }
                            else if(aa.getEventSeverity() == Severity.CRITICAL.getId()) {//Critical
                                item.setForeground(activeAlarmsTable.getDisplay().getSystemColor(SWT.COLOR_BLACK));
                                item.setBackground(activeAlarmsTable.getDisplay().getSystemColor(SWT.COLOR_RED));
                            }
                            else if(aa.getEventSeverity() == Severity.ALERT.getId()) {//Alert
                                item.setForeground(activeAlarmsTable.getDisplay().getSystemColor(SWT.COLOR_BLACK));
                                item.setBackground(activeAlarmsTable.getDisplay().getSystemColor(SWT.COLOR_RED));
                            }
                            else if(aa.getEventSeverity() == Severity.EMERGENCY.getId()) {//Emergency
                                item.setForeground(activeAlarmsTable.getDisplay().getSystemColor(SWT.COLOR_BLACK));
                                item.setBackground(activeAlarmsTable.getDisplay().getSystemColor(SWT.COLOR_RED));
                            }
                        }
                    }
                    
                    //Selection Restore
                    if(activeAlarmsTable.getData("SELECTED_IDX") != null) {
                        // Re-selects the stored position only if it is still within the new item
                        // count. For example, index 7 is dropped when only five alarms remain.
                        int sel_idx = (int)activeAlarmsTable.getData("SELECTED_IDX");
                        if(sel_idx >= 0 && sel_idx < activeAlarmsTable.getItemCount()) {
                            activeAlarmsTable.setSelection(sel_idx);
                        }
                    }
                    
                    // Re-enables the redraw that was turned off at the start of this runnable.
                    activeAlarmsTable.setRedraw(true);
                }
            });
            
        }
        catch(Exception e) {
            NmpLogManager.getLogManager().debugLog(e);
        }
        
        // Reached after the catch as well, so an exception also releases the guard for the next
        // run.
        setDataInProgress = false;
    }
    
    /**
     * This method will "hide" or "show" the active alarms part
     * 
     * @param eModelService
     * @param ePartService
     * @param mWindow
     * @param visible
     */
    public static void setPartVisibility(EModelService eModelService, EPartService ePartService, MWindow mWindow, boolean visible) {
        // Uses the part stored through setPart if there is one, otherwise looks the part up by
        // partId.
        try {
            MPart mPart = null;
            
            if(part != null) {
                mPart = part;
            }
            else if(ePartService != null) {
                mPart = ePartService.findPart(partId);
            }

            if(mPart != null) {
                // Changes the rendering flag only when it differs from the requested visibility.
                // Exceptions are swallowed, so a failure leaves the part as it was.
                if(visible == true && mPart.isToBeRendered() == false) {//Show
                    mPart.setToBeRendered(true);
                }
                else if(visible == false && mPart.isToBeRendered() == true) {//Hide
                    mPart.setToBeRendered(false);
                }
            }
        }
        catch(Exception e) {
            
        }
    }
}
