/*
 * Shows every service from the shared ServicesLogicHandler list in an SWT table and lets the user
 * filter, sort, inspect, add, copy, edit, delete, poll and export them. The constructor registers
 * this tab with the handler first and then builds the widgets, and refresh requests come back
 * through refreshData. fillTableData rebuilds all rows from the list and clears selectedService.
 * searchTrigger rebuilds the rows and then removes those that fail the alarm and text filters.
 * selectedService, set by table selection, drives the enabled buttons, the context menu and the
 * row highlight drawn in the EraseItem listener.
 */
package com.selvevio.tools.services.view;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.client_server.client.ClientLoginManager;
import com.selvevio.deviceList.DevicesList;
import com.selvevio.gui.MsgBox;
import com.selvevio.tools.helpers.SwtHelper;
import com.selvevio.tools.services.ServicesLogicHandler;
import com.selvevio.tools.services.logic.PairServiceDevice;
import com.selvevio.tools.services.logic.VerifyServiceDevice;
import com.selvevio.tools.services.logic.deviceSupport.ServicePoll;
import com.selvevio.tools.services.logic.objects.ActiveDeviceObject;
import com.selvevio.tools.services.logic.objects.CableObject;
import com.selvevio.tools.services.logic.objects.ServiceObject;
import com.selvevio.tools.services.view.cable.CableManagerWindow;
import com.selvevio.tools.services.view.service.ServiceWindow;

import java.text.Collator;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class ServicesMainTab
{
	private Text textSearch;
	private Composite tableComposite;
	private Table table;
	private TableColumn serviceNameColumn;
	private TableColumn serviceDevicesColumn;
	private TableColumn serviceStatusColumn;
	private TableColumn indexColumn;
	private Button viewBtn;
	private Button editBtn;
	private Button deleteBtn;
	private Button addBtn;
	private Button refreshBtn;
	
	/**
	 * Status sets the row colour in getTableItemColor and the alarm filter; that filter keeps only
	 * ERROR rows.
	 */
	public enum ServiceStatus  {UNDEFINED, OK, ERROR, WARNING};	
	/**
	 * Mode sets the status text: ACTIVE rows show the status after the word, INACTIVE rows show
	 * only INACTIVE, and any other value shows question marks.
	 */
	public enum ServiceMode  {ACTIVE, INACTIVE};
	

	/**
	 * Current table selection, or null; every fillTableData run resets it to null, so any rebuild
	 * disables the selection-dependent buttons.
	 */
	private ServiceObject selectedService = null;
	private CableManagerWindow cableManager;
	private ServicesLogicHandler serviceLogicCtrl;
	private Button showOnlyAlarmsBtn;
	/**
	 * Mirrors the Only Alarms check box so Return in the search field and the Search button apply
	 * the same filter.
	 */
	private boolean onlyAlarms = false;
	private Color clrCyan;
	private Color clrYellow;
	private Color clrWhite;
	private Color clrRed;
	private Color clrBlack;
	/**
	 * Row last seen under the mouse; the MouseMove listener skips work while the pointer stays on
	 * one row, and MouseExit clears it.
	 */
	private Object lastItem;
	private Button copyBtn;
	private Button exportBtn;

	/**
	 * init runs before openGUI, so this tab is registered with the handler before any widget
	 * exists; refreshData and fillTableData check for missing widgets for that reason.
	 */
	public ServicesMainTab(Composite composite)
	{
		init();
		openGUI(composite);
	}
	
	/**
	 * Refresh data in the List
	 */
	public void refreshData()
	{
		// Until openGUI has created the search field there is nothing to fill, so a refresh that
		// arrives this early does nothing.
		if(textSearch == null) {
			return;
		}
		
		// searchTrigger rebuilds the rows again and then reapplies the check box and search text,
		// so the visible list keeps its filter after a refresh.
		fillTableData();
		searchTrigger(onlyAlarms);
		
		// Set only once the cable manager window has been opened from this tab; its table is then
		// refreshed together with this one.
		if(cableManager != null) {
			cableManager.fillTableData();
		}	
	}	

	private void init()
	{
		// The handler is a single shared instance; addService and dbDeleteID change its service
		// list directly.
		serviceLogicCtrl = ServicesLogicHandler.getInstance();
		
		// set for read this object for other tasks for get data from servicesLogicCtrl for any task
		serviceLogicCtrl.setServicesMainTab(this);		
	}

	/**
	 * Fills one row of eleven grid cells: search field, search group, check box, seven buttons and
	 * the cable manager group; the table then spans all eleven cells on the next row.
	 */
	public void openGUI(Composite composite)
	{
		// main composite layout
		composite.setLayout(new GridLayout(11, false));
	
		// search text	
		textSearch = new Text(composite, SWT.BORDER);
		textSearch.setMessage("Search service name, device IP address[:module] or cable name");
		textSearch.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		textSearch.setBackground(textSearch.getDisplay().getSystemColor(SWT.COLOR_WHITE));			
		textSearch.addListener (SWT.Traverse, new Listener()
		{
			public void handleEvent(Event event)
			{
				// Only the Return key starts a search; the listener leaves other traversal keys
				// alone.
				if(event.detail == SWT.TRAVERSE_RETURN)
				{
					searchTrigger(onlyAlarms);					
				} 
			}
		});

		// search button
		final Composite compositeSearch = new Composite(composite, SWT.NONE);
		GridLayout gridSearch = new GridLayout(2, false);
		gridSearch.horizontalSpacing = 12;
		compositeSearch.setLayout(gridSearch);
		compositeSearch.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		final Button searchBtn = new Button(compositeSearch, SWT.PUSH);
		searchBtn.setText("Search");

		searchBtn.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				searchTrigger(onlyAlarms);
			}
		});
		
		// Empty label fills the second cell of this two-column group as a spacer.
		new Label(compositeSearch, SWT.NONE);
		
		showOnlyAlarmsBtn = new Button(composite, SWT.CHECK);
		showOnlyAlarmsBtn.setText("Only Alarms");
		showOnlyAlarmsBtn.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				// The field is updated before the search so that later searches from the text
				// field use the same choice.
				onlyAlarms = showOnlyAlarmsBtn.getSelection();
				searchTrigger(onlyAlarms);
			}
		});
		
		
		

		addBtn = new Button(composite, SWT.PUSH);
		addBtn.setText("Add");
		addBtn.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				// addService returns at once if the window hands back null, so nothing is logged
				// or added then.
				if(checkEditRights()) {
					ServiceWindow serviceWindow = new ServiceWindow(null);
					ServiceObject addService = serviceWindow.openGUI(composite.getShell(), SwtHelper.Mode.ADD);				
					addService(addService);
				}
			}
		});
		
		viewBtn = new Button(composite, SWT.PUSH);
		viewBtn.setText("View");
		viewBtn.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				// Viewing needs no edit rights; buttonState enables this button only while a
				// service is selected.
				ServiceWindow serviceWindow = new ServiceWindow(selectedService);
				serviceWindow.openGUI(composite.getShell(), SwtHelper.Mode.VIEW);
			}
		});
		
		refreshBtn = new Button(composite, SWT.PUSH);
		refreshBtn.setText("Refresh");
		refreshBtn.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				ServicePoll.pollServiceDevices(selectedService);
			}
		});
		
		editBtn = new Button(composite, SWT.PUSH);
		editBtn.setText("Edit");
		editBtn.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				if(checkEditRights()) {
					ServiceWindow serviceWindow = new ServiceWindow(selectedService);
					// After openGUI returns, the table is rebuilt from the list, which shows all
					// services again without the search filter and clears the selection.
					serviceWindow.openGUI(composite.getShell(), SwtHelper.Mode.EDIT);
					fillTableData();
				}
			}
		});
		
		copyBtn = new Button(composite, SWT.PUSH);
		copyBtn.setText("Copy");
		copyBtn.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				if(checkEditRights()) {
					// The copy is built from the selected service and goes through addService, so
					// it is logged and appended like a new service.
					addService(new ServiceObject(selectedService));
				}
			}
		});

		deleteBtn = new Button(composite, SWT.PUSH);
		deleteBtn.setText("Delete");
		deleteBtn.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				if(checkEditRights()) {
					// dbDeleteID may refuse the delete; the table is rebuilt either way, which
					// also clears the selection.
					dbDeleteID(selectedService);
					fillTableData();	
				}
			}
		});		
		
		exportBtn = new Button(composite, SWT.PUSH);
		exportBtn.setText("Export to CSV");
		exportBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				exportToCsv();			
			}
		});
		
		
		Composite composite_buttons = new Composite(composite, SWT.NONE);
		GridLayout gridBtn = new GridLayout(2, false);
		gridBtn.horizontalSpacing = 25;
		composite_buttons.setLayout(gridBtn);
		composite_buttons.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		new Label(composite_buttons, SWT.NONE);
				
		Button cableManagerBtn = new Button(composite_buttons, SWT.PUSH);
		cableManagerBtn.setText("Cable manager");
		cableManagerBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e){
				// The window is created once and kept, so later clicks only bring it to the front,
				// and refreshData can refresh it.
				if(cableManager == null) {
					cableManager = new CableManagerWindow();
					cableManager.openWindows(composite.getShell());
				} else {
					cableManager.windowsFocus(composite.getShell());
				}
			}
		});

		/////// table showing all services
		tableComposite = new Composite(composite, SWT.NONE);
		// Spans all eleven columns and takes the spare space, so the table sits on its own row
		// below the controls.
		tableComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 11, 1));
		FillLayout fillLayout = new FillLayout();
		tableComposite.setLayout(fillLayout);
		
		createTable();
	}
	
	
	protected void exportToCsv()
	{
		// An empty table, including one emptied by the filters, only gets a warning.
		if(table.getItemCount() <= 0) {
			MsgBox.displayBox(addBtn.getShell(), SWT.ICON_WARNING | SWT.OK, "This operation can't be done", "The table is empty!!!");
		}
		else {
			
			String[] filterExtensions = {"*.csv"};
			FileDialog fileDialog = new FileDialog(table.getShell(), SWT.SAVE);
			fileDialog.setText("Export List of Services to CSV");
			
			// generate default export name with actual timestamp
			Date date = new Date();
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm");
			// The default name comes from the current time in year-month-day_hour-minute form; the
			// extension is added further down.
			fileDialog.setFileName("service_list " + dateFormat.format(date));
					
			fileDialog.setFilterExtensions(filterExtensions);
			fileDialog.open();
			final String fileName = fileDialog.getFileName();
			final String path = fileDialog.getFilterPath();
			
			// Both the file name and the directory must be non-empty; otherwise nothing is
			// exported.
			if( fileName != null && !(fileName.equals("")) && path != null && !(path.equals("")) ) {
				// run the export on the display thread
				table.getDisplay().syncExec(new Runnable() {
				
					@Override
					public void run() {
						// The extension is appended only when ".csv" appears nowhere in the name:
						// "list" becomes "list.csv", while "list.csv" stays as it is.
						if (fileName.indexOf(".csv") == -1) {
							serviceLogicCtrl.exportServicesToCsv(path + "/" + fileName + ".csv", table);	
						} else {
							serviceLogicCtrl.exportServicesToCsv(path + "/" + fileName, table);
						}
					}
				});		
			}			
		}	
	}

	private void createTable()
	{
		// Titles are in display order, but the columns are created as Name, Description, Status,
		// Index, so setText columns 0 to 3 mean name, description, status and index.
		final String[] titles = {"Index", "Name", "Description", "Status"};
		table = new Table(tableComposite, SWT.SINGLE | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER);
		
		// System colours belong to the display and are shared by all rows and listeners; they are
		// never disposed here.
		clrCyan = table.getDisplay().getSystemColor(SWT.COLOR_CYAN);
		clrYellow = table.getDisplay().getSystemColor(SWT.COLOR_YELLOW);
		clrWhite = table.getDisplay().getSystemColor(SWT.COLOR_WHITE);
		clrRed= table.getDisplay().getSystemColor(SWT.COLOR_RED);
		clrBlack = table.getDisplay().getSystemColor(SWT.COLOR_BLACK);
		
		table.setBounds(10, 10, 350, 150);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		table.setBackground(clrWhite);

		serviceNameColumn = new TableColumn(table, SWT.NONE);
		serviceNameColumn.setText(titles[1]);
		// Each column gets its own sort listener instance, so each keeps its own ascending or
		// descending state.
		serviceNameColumn.addListener(SWT.Selection, new TableSortListenerFactory().getListener());

		serviceDevicesColumn = new TableColumn(table, SWT.NONE);
		serviceDevicesColumn.setText(titles[2]);
		serviceDevicesColumn.addListener(SWT.Selection, new TableSortListenerFactory().getListener());

		serviceStatusColumn = new TableColumn(table, SWT.NONE);
		serviceStatusColumn.setText(titles[3]);
		serviceStatusColumn.addListener(SWT.Selection, new TableSortListenerFactory().getListener());

		indexColumn = new TableColumn(table, SWT.CENTER);
		indexColumn.setText(titles[0]);
		indexColumn.setWidth(40);
		indexColumn.addListener(SWT.Selection, new TableSortListenerFactory().getListener());


		// show the index column first
		table.setColumnOrder(new int[] {3,0,1,2});
		// buttonState, called from fillTableData, needs the buttons that openGUI created before
		// this method ran.
		fillTableData();
		
		// add listener for item selection
		table.addListener(SWT.Selection, new Listener()
		{
			public void handleEvent(Event event)
			{
				tableSelection();
			}
		});

		// Column widths are recomputed whenever the surrounding composite changes size.
		tableComposite.addControlListener(new ControlAdapter()
		{
			public void controlResized(ControlEvent e)
			{ 
				tableResize();
			}
		});

		/////// Menu
		final Menu contextMenu = new Menu(table);
		// The menu is not attached with setMenu; the MouseDown listener below shows it only on a
		// right click while a service is selected.
		MenuItem mItemView = new MenuItem(contextMenu, SWT.NONE);
		mItemView.setText("View");
		mItemView.addListener(SWT.Selection, new Listener()
		{
			public void handleEvent(Event event)
			{
				ServiceWindow serviceWindow = new ServiceWindow(selectedService);
				serviceWindow.openGUI(table.getShell(), SwtHelper.Mode.VIEW);
			}
		});
		
		MenuItem mItemRefresh = new MenuItem(contextMenu, SWT.NONE);
		mItemRefresh.setText("Refresh");
		mItemRefresh.addListener(SWT.Selection, new Listener()
		{
			public void handleEvent(Event event)
			{
				ServicePoll.pollServiceDevices(selectedService);
			}
		});
		
		new MenuItem(contextMenu, SWT.SEPARATOR);
		
		MenuItem mItemEdit = new MenuItem(contextMenu, SWT.NONE);
		mItemEdit.setText("Edit");
		mItemEdit.addListener(SWT.Selection, new Listener()
		{
			public void handleEvent(Event event)
			{
				if(checkEditRights()) {
					ServiceWindow serviceWindow = new ServiceWindow(selectedService);
					serviceWindow.openGUI(table.getShell(), SwtHelper.Mode.EDIT);
					fillTableData();
				}
			}
		});
	
		MenuItem mItemCopy = new MenuItem(contextMenu, SWT.NONE);
		mItemCopy.setText("Copy");
		mItemCopy.addListener(SWT.Selection, new Listener()
		{
			public void handleEvent(Event event)
			{
				if(checkEditRights()) {
					addService(new ServiceObject(selectedService));
				}
			}
		});

		MenuItem mItemDelete = new MenuItem(contextMenu, SWT.NONE);
		mItemDelete.setText("Delete");
		mItemDelete.addListener(SWT.Selection, new Listener()
		{
			public void handleEvent(Event event)
			{
				if(checkEditRights()) {
					dbDeleteID(selectedService);
					fillTableData();
				}
			}
		});
		
		
		////////// create selected item
		final Rectangle[] selectionBounds = new Rectangle[1];
		// remember the bounds of the clicked row and open the context menu on right click
		table.addListener(SWT.MouseDown, new Listener()
		{
			public void handleEvent(Event event)
			{
				// selectionBounds is a one-element array because an anonymous listener can only
				// capture final locals; this listener writes it and the EraseItem listener reads
				// it.
				TableItem[] selection = table.getSelection();
				TableItem item = table.getItem(new Point(event.x, event.y));
				
				if (item != null)
				{
					// - 1 need for exclude index of number
					int count = table.getColumnCount() - 1; 
					// Starts from the Index column, which is displayed first, and adds the widths
					// of the other three columns so the rectangle covers the whole row.
					selectionBounds[0] = item.getBounds(3);
					
					for (int i = 0; i < count; i++)
					{
						selectionBounds[0].width += item.getBounds(i).width;
						selectionBounds[0].height += item.getBounds(i).height;
					}
				}
				
				// right mouse button opens the context menu
				if(selection.length != 0 && event.button == 3) {
					// The menu opens only when the selection holds a service and selectedService
					// is set; a right click with nothing selected does nothing.
					if(selection[0].getData() instanceof ServiceObject) {
						if(selectedService != null) {
							contextMenu.setVisible(true);
						}	
					}
				}
			}
		});	
		
		///// mouseMove listener
		lastItem = null;
		table.addListener(SWT.MouseMove, new Listener() {
			@Override
			public void handleEvent(Event event) {
				// remember last item so the same item is not handled again
				TableItem item = table.getItem(new Point(event.x, event.y));
					
				// Work happens only when the pointer reaches another row; moving over empty space
				// resets the text colours but leaves lastItem unchanged.
				if(lastItem != item) {
					// reset foreground of all unselected items
					for(TableItem tItem : table.getItems()){
						if((ServiceObject)tItem.getData() != selectedService)
							tItem.setForeground(clrBlack);	 
					}
						
					if(item != null) {
						lastItem = item;
		
						// The selected row keeps the contrast colour set in tableSelection.
						if((ServiceObject)item.getData() == selectedService)
							return;
							                            
						// The hovered row of an ERROR service gets red text; other rows get black.
						item.setForeground((((ServiceObject)item.getData()).getStatus() == ServiceStatus.ERROR) ? clrRed : clrBlack);
					}
				}
			}
		});
		
		///// mouseExit listener
		table.addListener(SWT.MouseExit, new Listener() {
			@Override
			public void handleEvent(Event e) {
				// Leaving the table restores black text on every row except the selected one.
				for(TableItem tItem : table.getItems()){
					if((ServiceObject)tItem.getData() != selectedService)
						tItem.setForeground(clrBlack);
				}
				// Cleared so that the first move after re-entering repaints again.
				lastItem = null;
			}
		});
		
		// Clearing SWT.SELECTED stops the native selection
		// highlight from being drawn, and the stored row bounds are filled with the service's
		// status colour instead, so a selected row keeps its red, yellow, cyan or white
		// background.
		table.addListener(SWT.EraseItem, new Listener()
				{
					public void handleEvent(Event event)
					{
						if ((event.detail & SWT.SELECTED) != 0)
						{
							// With no MouseDown over a row, selectionBounds stays null and nothing
							// is filled, but the native highlight is still removed below.
							if (selectionBounds[0] != null && selectedService != null)
							{
								GC gc = event.gc;
			
								// The previous GC background is restored after the fill so the
								// rest of this paint keeps its usual colour.
								Color background = gc.getBackground();
								gc.setBackground(getTableItemColor(selectedService));
								gc.fillRectangle(selectionBounds[0].x, selectionBounds[0].y, selectionBounds[0].width, selectionBounds[0].height);
								gc.setBackground(background);
							}
			
							event.detail &= ~SWT.SELECTED;
						}
					}
				});
	
		// Nothing is selected at this point, so the selection buttons start disabled.
		buttonState();
	}
	
	private void tableResize()
	{
		Rectangle area = tableComposite.getClientArea();
		Point size = table.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		ScrollBar vBar = table.getVerticalBar();
		// Width shared by Name, Description and Status: client width minus table trim and the
		// Index column, with the scroll bar width added back and then taken off only when rows
		// overflow; e.g. 800 - 4 - 40 + 17 = 773, or 756 with a scroll bar.
		int width = area.width - table.computeTrim(0, 0, 0, 0).width - indexColumn.getWidth() + vBar.getSize().x;
		if (size.y > area.height + table.getHeaderHeight())
		{
			width -= vBar.getSize().x;
		}
		Point oldSize = table.getSize();
		// When shrinking, the columns are narrowed before the table; when growing, the table is
		// enlarged first, so the columns never get wider than the table during the change.
		if (oldSize.x > area.width)
		{
			// Name gets a third (756 / 3 = 252), Status a fixed 110, and Description the rest, 756
			// - 252 - 110 = 394.
			serviceNameColumn.setWidth(width / 3);
			serviceStatusColumn.setWidth(110);
			serviceDevicesColumn.setWidth(width - serviceNameColumn.getWidth() - serviceStatusColumn.getWidth());
			table.setSize(area.width, area.height);
		}
		else
		{
			table.setSize(area.width, area.height);
			serviceNameColumn.setWidth(width / 3);
			serviceStatusColumn.setWidth(110);
			serviceDevicesColumn.setWidth(width - serviceNameColumn.getWidth() - serviceStatusColumn.getWidth());
		}
	}

	private void tableSelection()
	{
		TableItem[] selection = table.getSelection();
		if (selection.length != 0)
		{
			selectedService = (ServiceObject) selection[0].getData();
			
			// Text colour contrasts with the painted row colour: black on white rows, white on
			// red, yellow or cyan rows.
			selection[0].setForeground((getTableItemColor(selectedService) == clrWhite) ? clrBlack : clrWhite);
		}
		else
		{
			selectedService = null;
		}
		
		buttonState();
	}

	private void buttonState()
	{
		boolean state;
	
		// Add and export stay enabled; only the actions that need a selected service follow the
		// selection.
		if (selectedService != null){
			state = true;
		}
		else {
			state = false;
		}
		
		viewBtn.setEnabled(state);
		editBtn.setEnabled(state);
		deleteBtn.setEnabled(state);
		refreshBtn.setEnabled(state);
		copyBtn.setEnabled(state);
	}
	
	private boolean checkEditRights() {
		ApplicationLogic appLogic = ApplicationLogic.getApplicationLogicInstance();
		
		// In client mode an edit needs both edit rights from the login and an unlocked device
		// list; otherwise a logged-in administrator is required.
		if(appLogic.nmpClientMode) {
			if(ClientLoginManager.getInstance().getDeviceDataEditRights() && !DevicesList.getDevicesListInstance().isDeviceListLocked()){
				return true;
			}
		} else if(appLogic.getAdminLoggedStatus() == true)
			return true;
		
		// In client mode the unlock message appears even when the edit right is what is missing.
		String message =  "The Device list must be unlocked!!!";
		
		if(!appLogic.nmpClientMode)
			message =  "No permission to perform the action";
		
		MsgBox.displayBox(addBtn.getShell(), SWT.ICON_WARNING | SWT.OK, "This operation can't be done", message);
		return false;
	}

	private void findItems(String findName)
	{
		// The index advances only when a row is kept, because remove shifts the following rows up
		// by one.
		for(int i = 0; i < table.getItemCount(); )
		{
			TableItem item = table.getItem(i);
			ServiceObject serviceObj = (ServiceObject) item.getData();
			if(findItemInServiceParts(serviceObj,findName)) {			
				i++;
			} else {
				table.remove(i);
			}			
		}
	}


	private boolean findItemInServiceParts(ServiceObject serviceObj,	String findName)
	{
		// Case-sensitive substring match over name, description and status name joined by spaces,
		// so "WARN" matches any WARNING service.
		String serviceName = serviceObj.getName() + " " + serviceObj.getDescription() + " " + serviceObj.getStatus().toString();
		if(serviceName.contains(findName)) {
			return true;
		}
		
		for(Object parts : serviceObj.getServiceParts()) {
			if(parts instanceof CableObject) {
				CableObject cableObj = (CableObject) parts;
				String cablename = cableObj.getName();
				if(cablename.contains(findName)) {
					return true;
				}
			} else if(parts instanceof ActiveDeviceObject) {
				ActiveDeviceObject activeDev = (ActiveDeviceObject) parts;
				// The IP address and module details are joined with nothing between them before
				// the substring test.
				String compare = activeDev.getIpAddress() + activeDev.getModuleDetials();
				if(compare.contains(findName)) {
					return true;
				}					
			} else if(parts instanceof ServiceObject) {				
				// run recursive
				ServiceObject service = (ServiceObject) parts;
				// Nested services are searched the same way, so a match deep inside a part also
				// keeps the outer service.
				if(findItemInServiceParts(service,findName)) {
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * The alarm filter runs first and the text filter then works on what remains, so a row must
	 * pass both.
	 */
	private void searchTrigger(final boolean onlyErrors) {
		if (table.isDisposed())
			return;
		
		table.getDisplay().syncExec(new Runnable()
		{
			public void run()
			{
				// Redraw is paused while rows are rebuilt and removed, and turned back on before
				// the resize.
				table.setRedraw(false);
				fillTableData();
				
				if(onlyErrors == true) {
					// delete every item that is not ERROR
					for(int i = 0; i < table.getItemCount(); ) {
						TableItem item = table.getItem(i);
						ServiceObject serviceObj = (ServiceObject) item.getData();
						// Only ERROR counts as an alarm here; WARNING and UNDEFINED rows are
						// removed.
						if(serviceObj.getStatus() == ServiceStatus.ERROR) {
							i++;					
						} else {
							table.remove(i);
						}
					}
				}
				String name = textSearch.getText();
		
				if (!name.isEmpty())
				{
					findItems(name);
				}
				table.setRedraw(true);
				tableResize();
			}
		});
		
	}

	private void fillTableData()
	{		
		if (table == null || table.isDisposed()) return;
		
		table.getDisplay().syncExec(new Runnable()
		{
			public void run()
			{
				// Every call starts from an empty table, so an earlier filter is gone until
				// searchTrigger runs again.
				table.removeAll();
				table.redraw();
				int i = 1;
				for(ServiceObject serviceObj : serviceLogicCtrl.getArrayServices()) {
					TableItem item = new TableItem(table, SWT.NONE);
					item.setData(serviceObj);
					// The number is the position in the service list, so after filtering the
					// visible numbers keep gaps, e.g. 1., 3., 7.
					item.setText(3, i + ".");
					item.setText(0, serviceObj.getName());
					item.setText(1, serviceObj.getDescription());
					if(serviceObj.getMode() == ServiceMode.ACTIVE) {
						// Produces text such as "ACTIVE ERROR" from the enum name.
						item.setText(2, "ACTIVE " + serviceObj.getStatus());
					} else if(serviceObj.getMode() == ServiceMode.INACTIVE) {
						item.setText(2, "INACTIVE");
					} else {
						item.setText(2, "?????");
					}
					item.setBackground(getTableItemColor(serviceObj));							
					
					i++;
				}
				
				
				// clean selection and set buttons
				selectedService = null;
				// selectedService was just cleared because the rows it pointed to are gone, so
				// this disables the selection buttons.
				buttonState();
			}
		});
	}
	
	/**
	 * Active OK or UNDEFINED is white, ERROR red, WARNING yellow; inactive is always white;
	 * anything else falls through to cyan.
	 */
	private Color getTableItemColor(ServiceObject serviceObj) {

			if(serviceObj.getMode() == ServiceMode.ACTIVE) {
				if(serviceObj.getStatus() == ServiceStatus.OK || serviceObj.getStatus() == ServiceStatus.UNDEFINED) {
					return clrWhite;
				} else if (serviceObj.getStatus() == ServiceStatus.ERROR) {
					return clrRed;
				} else if(serviceObj.getStatus() == ServiceStatus.WARNING) {
					return clrYellow;
				}					
			} else if(serviceObj.getMode() == ServiceMode.INACTIVE) {
				return clrWhite;
			}
		return clrCyan;
				
	}

	private void addService(ServiceObject service) {
		// A null service, as passed on from the add window, is ignored.
		if(service == null)
			return;

		// The event is written before the list changes; the device-to-service pairing is then
		// rebuilt from the whole list.
		VerifyServiceDevice.writeEventUser(service, service.getName() + " was added", false);
		serviceLogicCtrl.getArrayServices().add(service);
		PairServiceDevice.fillDeviceObjectsServicesListFromServices(serviceLogicCtrl.getArrayServices());
		fillTableData();
	}

	private void dbDeleteID(ServiceObject selected)
	{
		// A service used as a part of another service is kept, and the user is told to remove it
		// from there first.
		if(isServicePartOfService(selected)) {
			MessageBox dialog = new MessageBox(tableComposite.getShell(), SWT.ICON_ERROR);
			dialog.setText("The service can't be delete ");
			dialog.setMessage("The service is used as element of services. First, delete it in services.");
			dialog.open();
		} else {
			VerifyServiceDevice.writeEventUser(selected, selected.getName() + " was deleted", false);
			serviceLogicCtrl.getArrayServices().remove(selected);
			PairServiceDevice.fillDeviceObjectsServicesListFromServices(serviceLogicCtrl.getArrayServices());
		}		
	}

	private boolean isServicePartOfService(ServiceObject selected) {
		// controls every service is used as part of other service
		for(ServiceObject service : serviceLogicCtrl.getArrayServices()) {
			ArrayList<Object> parts = service.getServiceParts();
			for(Object part : parts) {
				// Compared by reference, so only that exact object counts, not an equal copy.
				if(part == selected)
					return true;
			}			
		}
		return false;
	}

	
	/**
	 * Sort listener for one header: sorts the rows by collator on the clicked column's text and
	 * rebuilds them in that order, with Arrays.sort keeping equal rows in their order.
	 */
	final class TableSortListenerFactory implements Listener
	{
		private Collator col = Collator.getInstance(Locale.getDefault());
	
		private TableSortListenerFactory() { }
		
		public Listener getListener() {
			// Returns another new instance, so every column registered through it gets its own
			// colIndex and updown.
			return new TableSortListenerFactory();
		}
		
		private int colIndex = 0;
		/**
		 * Sign applied to the collator result: -1 sorts descending and 1 ascending; it starts at
		 * -1.
		 */
		private int updown = -1;
		private Comparator<TableItem> strComparator = new Comparator<TableItem>() {
			@Override public int
			compare(TableItem t1, TableItem t2) {
				String v1 = t1.getText(colIndex);
				String v2 = t2.getText(colIndex);
				// Compares display text, so the Index column sorts as strings: "10." comes before
				// "2." in ascending order.
				return col.compare(v1,v2)*updown;
				}};
		
		@Override public void
		handleEvent(Event e) {
			// click on table header
			TableColumn currentColumn = (TableColumn) e.widget;
			Table table = currentColumn.getParent();
			// Sort column and direction change only when detail is 0; the direction flips only
			// when the same column is clicked again, otherwise the table's previous direction is
			// kept for the new column.
			if (e.detail == 0) {
				int sortDirection = table.getSortDirection();
				int newSortDirection = (sortDirection == SWT.UP) ? SWT.DOWN : SWT.UP;
				if (currentColumn == table.getSortColumn()) {
					// swap order
					updown = (updown == 1) ? -1 : 1;
					table.setSortDirection(newSortDirection);
				} else {
					table.setSortDirection(sortDirection);
				}					
				table.setSortColumn(currentColumn );
			}
			colIndex = searchColumnIndex(currentColumn);
			// end of click on table header
			// now lets sort the table...
			table.setRedraw(false);
			// collect info
			TableItem[] items = table.getItems();

			Arrays.sort(items, strComparator);
			
	        // The count equals the current count; the loop below does the reordering.
	        table.setItemCount(items.length);

	        for (int i = 0; i < items.length; i++) {
	            // Inserting at i pushes the unsorted items below the sorted ones; each old item is
	            // disposed right after its text, data and background are copied, while its
	            // foreground colour is not copied.
	            TableItem item = new TableItem(table, 0, i);
	            item.setText(getData(items[i]));
	            item.setData(items[i].getData());
	            item.setBackground(items[i].getBackground());
	            items[i].dispose();
	         }

	        table.setRedraw(true);    
		} // end of handleEvent

		/**
		 * Copies every column's text, Index included, so the row number stays with its service.
		 */
		private String[] getData(TableItem t) {
			Table table = t.getParent();
			int colCount = table.getColumnCount();
			String [] s = new String[colCount];

			for(int i=0; i < colCount; i++) {
				s[i] = t.getText(i);
			}
			
			return s;
		}
		
		/**
		 * Returns the column's position in creation order, which getText uses; 0 if no column
		 * matches.
		 */
		private int searchColumnIndex(TableColumn currentColumn) {
			Table table = currentColumn.getParent();
			int in = 0;
			
			for (int i = 0; i < table.getColumnCount(); i++) {					 
				if (table.getColumn(i) == currentColumn) {
					in = i ;
				}
			}
			
			return in;
		} // end of searchColumnIndex
	}
}
