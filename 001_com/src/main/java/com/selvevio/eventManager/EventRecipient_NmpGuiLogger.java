/*
 * Shows events from the event manager in an SWT table, with a counter bar above it and a filter
 * bar below it. Every accepted event is kept in a map under a millisecond-based id, so the table
 * can be rebuilt whenever the filter changes. createLoggerTable has to run before events arrive,
 * because event() drops everything while the table is null or disposed. It builds the info bar,
 * then the table with its paint, mouse, dispose and popup-menu listeners, then the filter bar.
 * Each accepted event passes through addEventEntry on the display thread, which trims old rows,
 * stores the event, adds a row when filterEvent passes and raises the matching severity counter.
 * Acknowledging by double click, popup menu or the ACK button marks both the row and the stored
 * event, lowers the counters and reports to the log-file recipient; that recipient also receives
 * unacknowledged events when they are trimmed or when the table is disposed.
 */
package com.selvevio.eventManager;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.client_server.client.ClientLoginManager;
import com.selvevio.deviceList.DevicesList;
import com.selvevio.eventManager.EventsConfig.Relevance;
import com.selvevio.eventManager.EventsConfig.Severity;
import com.selvevio.eventManager.EventsConfig.Source;
import com.selvevio.gui.DevicesGuiTree;
import com.selvevio.gui.GuiApplicationMain;
import com.selvevio.gui.GuiDisplay;
import com.selvevio.gui.MsgBox;
import com.selvevio.log.NmpLogManager;
import com.selvevio.tools.SoundPlayer;
import com.selvevio.tools.helpers.SwtHelper;
import com.selvevio.tools.services.ServicesLogicHandler;
import com.selvevio.tools.services.logic.objects.ServiceObject;
import com.selvevio.tools.services.view.service.ServiceWindow;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.text.Collator;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.ArrayUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * Receives events as an EventRecipient under the recipient_id given to the constructor and
 * register(). The table, the info bar, the filter bar, the stored events and all counters belong
 * to one instance, while the six icon images are static fields loaded once and shared by every
 * instance.
 */
public class EventRecipient_NmpGuiLogger extends EventRecipient {

	// global vars
	private ApplicationLogic al = null;
	/**
	 * Second-precision pattern for the time column. The time-column comparator parses the cell
	 * text back with this same formatter, so a pattern change has to keep formatting and parsing
	 * in step, or time sorting falls back to comparing the raw cell text.
	 */
	private SimpleDateFormat formatterDate = null;
	/**
	 * Minute-precision pattern used for the ACK cell and for the "no event since" times that
	 * updateCounters writes into the three counter fields.
	 */
	private SimpleDateFormat formatterAckDate = null;
	/**
	 * Every stored event, keyed by the id addEventEntry picks. It also holds events that failed
	 * the filter and therefore have no row, which applyFilter and the trimming step depend on. All
	 * walks over it go through keySet().toArray() snapshots instead of the live key view.
	 */
	private ConcurrentHashMap<Long, EventObject> events = null;
	
	// Constructor
	public EventRecipient_NmpGuiLogger(String recipient_id) {
		// superclass call
		super(recipient_id);
		
		// init ApplicationLogic
		this.al = ApplicationLogic.getApplicationLogicInstance();
		
		// SimpleDateFormat (for log file)
		this.formatterDate = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
		this.formatterAckDate = new SimpleDateFormat("dd.MM.yyyy HH:mm");
		
		// init concurrent events hashmap
		this.events = new ConcurrentHashMap<Long, EventObject>();
	}

	// method EVENT
	@Override
	public void event(long timestamp, Source event_source, String source_id, int event_type, Relevance event_relevance, Severity event_severity, long event_mode, String txt) {
		// check SWT items
		if (this.logTable == null || this.logTable.isDisposed()) return;
		
		// general note: for the event source DEVICE only accept these messages, if you have the device in your devices list
		// added exceptions:
		// -> event types 3, 21 and 15 are also accepted
		if (
			event_source != EventsConfig.Source.DEVICE || 
			(
				event_source == EventsConfig.Source.DEVICE &&
				DevicesList.getDevicesListInstance().containsDevice(source_id)
			) ||
			event_type == EventsConfig.TYPE_DEVICE_SNMP_TRAP ||
			event_type == EventsConfig.TYPE_DEVICE_SYSLOG ||
			event_type == EventsConfig.TYPE_DEVICE_RING_ERROR
		) {
			// add event entry...
			this.addEventEntry(timestamp, event_source, source_id, event_type, event_relevance, event_severity, txt);
			
			// sound notification
			this.soundNotification(event_type, event_mode);
		}
	}

	// methods REGISTER/UNREGISTER
	@Override
	public void register() {
		// register recipient (specified recipient_id)
		EventManager.getEventManager().registerRecipient(this.recipient_id, this);
	}
	/**
	 * Empty: the table, the stored events and the counters stay as they are, and event() keeps
	 * adding rows until the table is disposed.
	 */
	@Override
	public void unregister() {
		// nothing to do
	}

	// SWT ELEMENTS SECTION
		// vars
		private int MAX_ENTRIES = 600;
		/**
		 * Trimming starts only once the table holds MAX_ENTRIES + TI_REMOVE_TRESHOLD rows (or the
		 * events container that many events) and then cuts back to MAX_ENTRIES, so the removal runs
		 * once per 20 new rows instead of on every event. Example: at 620 rows, 20 rows are removed
		 * and 600 remain.
		 */
		private int TI_REMOVE_TRESHOLD = 20;
		/**
		 * In client mode the ACK column is absent, but events there are stored with their own
		 * timestamp as ack time, so the unacknowledged checks that style this index do not match.
		 */
		private int ACK_COLUMN_IDX = 2;  // useful definition if a column moves to another index (columnIndex changes)
		/**
		 * Index when the ACK column is present; the sort handler subtracts one in client mode,
		 * where every column after the time column shifts left, so source ids then sit at index 5.
		 */
		private int SRC_ID_COLUMN_IDX = 6; // useful definition if a column moves to another index (columnIndex changes)
		
		// SWT composite
		private Table logTable = null;
		
		// create log table
		public Table createLoggerTable(final Composite parentControl) {
			// INFORMATION BAR
			// create InfoBar before creating logger TABLE
			// It is important for the layout of the logger TABLE, that
			// the InfoBar is rendered before the TABLE is rendered
			this.createInfoBar(parentControl);
			
			// create event icons
			// If they were already created, this method does nothing...
			this.initIcons();
			
			// LOG TABLE
			// create new table (severity icons table)
			this.logTable = new Table(parentControl, SWT.SINGLE | SWT.BORDER | SWT.FULL_SELECTION);
			this.logTable.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
			this.logTable.setBackground(parentControl.getDisplay().getSystemColor(SWT.COLOR_WHITE));
			this.logTable.setHeaderVisible(true);
			this.logTable.setLinesVisible(true);
			
			// table columns
			String[] columnNames = {"", this.al.bundle.getString("info.txt1002"), "ACK (" + this.al.bundle.getString("info.txt1001") + ")", "Relevance", "Severity", "Event source", "Source ID", this.al.bundle.getString("info.txt999")};
			// Widths pair with columnNames by position, so both arrays must keep the same length;
			// the large last entry gives the event text a wide column.
			int[] columnSizes = {25, 145, 145, 100, 100, 100, 180, 4000};
			
			// EXCEPTION !!! NMP CLIENT MODE !!!
			// In case that we are in NMP client mode, the CLIENT NMPS is responsible for the log messages acks.
			// => we do not need any "ACK column" in those cases...
			if (this.al.nmpClientMode) {
				// Dropping the ACK entry shifts every later column left by one. createTableItem,
				// the sort handler and refreshLanguage choose their indices with the same
				// nmpClientMode test, so a column added here needs the matching change in each of
				// them.
				columnNames = new String[] {"", this.al.bundle.getString("info.txt1002"), "Relevance", "Severity", "Event source", "Source ID", this.al.bundle.getString("info.txt999")};
				columnSizes = new int[] {25, 145, 100, 100, 100, 180, 4000};
			}
			// Each column gets its own listener from getListener(), so the column index and the
			// up/down factor are kept per column rather than shared across the table.
			for (int i = 0; i < columnNames.length; i++) {
				// create column
				TableColumn tc = new TableColumn(this.logTable, SWT.NONE);
				tc.setText(columnNames[i]);
				tc.setWidth(columnSizes[i]);
				// add sort listener
				tc.addListener(SWT.Selection, new SortListenerFactory().getListener());
			}
			// set initial sort column
			this.logTable.setSortColumn(this.logTable.getColumn(1));
			this.logTable.setSortDirection( SWT.UP );
			
			// Event resize handler...
			// FOR WINDOWS OS
			// (draws the full text of the last table column...Otherwise it gets truncated)
			Listener paintListener = new Listener() {
			    public void handleEvent(Event event) {
			    	// Only the last column, the event text, is measured and painted here; all
			    	// other cells keep their native drawing.
			    	if (event.index == EventRecipient_NmpGuiLogger.this.logTable.getColumnCount() - 1) {
			    		// handle column
				        switch ( event.type ) {
				          case SWT.EraseItem: {  // text is drawn in PaintItem
				              // Clearing the foreground bit stops the native text draw, so the
				              // text appears only once, from the PaintItem case.
				              event.detail &= ~SWT.FOREGROUND;
				              break;
				            }
				          case SWT.MeasureItem: {  // size
				            // Reporting the full text extent as the cell width lets the cell hold
				            // the whole message instead of a clipped one, and the height keeps the
				            // larger of the row height and the text height.
				            TableItem item = (TableItem) event.item;
				            String text = item.getText( event.index );
				            Point size = event.gc.textExtent( text );
				            event.width = size.x;
				            event.height = Math.max( event.height, size.y );
				            break;
				          }
				          case SWT.PaintItem: {
				            TableItem item = (TableItem) event.item;
				            String text = item.getText( event.index );
				            Point size = event.gc.textExtent( text );
				            int offset2 = event.index == 0 ? Math.max( 0, ( event.height - size.y ) / 2 ) : 0;
				            // The final true draws the text transparently, so the row's severity
				            // background stays visible behind it.
				            event.gc.drawText( text, event.x, event.y + offset2, true );
				            break;
				          }
				        }
			    	}
			    }
			};
			// The three listeners are attached only when the OS name contains "win"; on other
			// systems the text column is drawn natively.
			if ( System.getProperty("os.name").toLowerCase().indexOf("win") >= 0 ) {
		    	this.logTable.addListener(SWT.MeasureItem, paintListener);
		    	this.logTable.addListener(SWT.PaintItem, paintListener);
		    	this.logTable.addListener(SWT.EraseItem, paintListener);
		    }
		    
			// mouse listener
		    this.logTable.addMouseListener(new MouseAdapter() {
		        // Double click acknowledges the selected row; the popup menu's ACK item runs the
		        // same steps.
		        public void mouseDoubleClick(MouseEvent e) {
		        	try {
			        	TableItem[] ti = EventRecipient_NmpGuiLogger.this.logTable.getSelection();
			        	// Proceeds only for a single live selected row whose ackTimestamp data is
			        	// -1, so double clicking an acknowledged row, or a row without that data,
			        	// changes nothing.
			        	if (ti != null && ti.length == 1 && ti[0] != null && !ti[0].isDisposed() && ti[0].getData("ackTimestamp") != null && ((Long)ti[0].getData("ackTimestamp")).longValue() == -1) {
			        		long ackTimestamp = System.currentTimeMillis();
			        		// check message severity for setting the border counters in info bar
			        		long severity = (Long)ti[0].getData("severity");
			        		if (severity == EventsConfig.Severity.CRITICAL.getId() || severity == EventsConfig.Severity.ALERT.getId() || severity == EventsConfig.Severity.EMERGENCY.getId()) {
			        			EventRecipient_NmpGuiLogger.this.criticalAndHigherCounter--;
			        			if (EventRecipient_NmpGuiLogger.this.criticalAndHigherCounter < 0) EventRecipient_NmpGuiLogger.this.criticalAndHigherCounter = 0;
			        			if (EventRecipient_NmpGuiLogger.this.criticalAndHigherCounter == 0) EventRecipient_NmpGuiLogger.this.noCriticalAndHigherSince = ackTimestamp;
			        		}
			        		else if (severity == EventsConfig.Severity.ERROR.getId()) {
			        			EventRecipient_NmpGuiLogger.this.errorCounter--;
			        			if (EventRecipient_NmpGuiLogger.this.errorCounter < 0) EventRecipient_NmpGuiLogger.this.errorCounter = 0;
			        			if (EventRecipient_NmpGuiLogger.this.errorCounter == 0) EventRecipient_NmpGuiLogger.this.noErrorSince = ackTimestamp;
			        		}
			        		else if (severity == EventsConfig.Severity.WARNING.getId()) {
			        			EventRecipient_NmpGuiLogger.this.warningCounter--;
			        			if (EventRecipient_NmpGuiLogger.this.warningCounter < 0) EventRecipient_NmpGuiLogger.this.warningCounter = 0;
			        			if (EventRecipient_NmpGuiLogger.this.warningCounter == 0) EventRecipient_NmpGuiLogger.this.noWarningSince = ackTimestamp;
			        		}
		
			        		// ackEvent updates the row and the stored event and reports to the
			        		// log-file recipient. updateCounters then rewrites the fields from the
			        		// counts just lowered. With the unacknowledged-only filter active the
			        		// row no longer passes, so applyFilter rebuilds the table to drop it.
			        		EventRecipient_NmpGuiLogger.this.ackEvent( ackTimestamp, ti[0] );
			        		EventRecipient_NmpGuiLogger.this.updateCounters();
			        		
			        		// table is visible...set showUnAckOnly if necessary
			        		if (EventRecipient_NmpGuiLogger.this.showUnAckOnly)
			        			EventRecipient_NmpGuiLogger.this.applyFilter();
			        	}
		        	}
		        	catch (Exception ex) { /* nop */ }
		        }
		    });
		    
		    // dispose listener (for dumping all possible non ACK messages on exit...)
		    this.logTable.addDisposeListener(new DisposeListener() {
		    	// Disposing the table hands every stored unacknowledged event to the log-file
		    	// recipient with ack -1, so those events are recorded even though nobody
		    	// acknowledged them.
		    	public void widgetDisposed(DisposeEvent e) {
		    		EventRecipient_NmpGuiLogger.this.logUnAckMessagesOnExit();
		    	}
			});
		    
		    // pop up menu
		    Menu menu = new Menu(this.logTable.getShell(), SWT.POP_UP);
			// pop menu -> SHOW DEVICE (to corresponding info box)
		    final MenuItem menuItem_showObject = new MenuItem(menu, SWT.PUSH);
		    // This text is replaced by the menuShown listener for each selection, with either the
		    // device text or "Show service".
		    menuItem_showObject.setText(this.al.bundle.getString("eventManager.command.showDevice"));
		    menuItem_showObject.addSelectionListener(new SelectionAdapter() {
		        public void widgetSelected(SelectionEvent e) {
		        	try {
		        		TableItem[] ti = EventRecipient_NmpGuiLogger.this.logTable.getSelection();
		        		// An empty selection leaves nothing to show.
		        		if (ti.length <= 0 || ti[0] == null)
		        			return;
		        		// The row keeps the source as its Integer id and sourceId as the raw id,
		        		// not the cell text, which may carry an appended device name.
		        		int source = (Integer)ti[0].getData("source");
		        		String sourceId = (String)ti[0].getData("sourceId");
		        		if (source == EventsConfig.Source.DEVICE.getId()) {
		        			// A device can be reached only when the id is a valid IPv4 or IPv6
		        			// address and the device list holds it. The tree node is then
		        			// selected, and the data tab is brought forward when both tab widgets
		        			// are still alive.
		        			if ((EventRecipient_NmpGuiLogger.this.al.isValidIPv4(sourceId) || EventRecipient_NmpGuiLogger.this.al.isValidIPv6(sourceId))
		        					&& DevicesList.getDevicesListInstance().getDeviceObject(sourceId) != null) {
		        				DevicesGuiTree.getDevicesTreeInstance().selectTreeNode(DevicesList.getDevicesListInstance().getDeviceObject(sourceId));
		        				if (GuiApplicationMain.getGuiApplicationMainInstance().dataTabFolder != null && !GuiApplicationMain.getGuiApplicationMainInstance().dataTabFolder.isDisposed() &&
		        					GuiApplicationMain.getGuiApplicationMainInstance().dataTabItem != null && !GuiApplicationMain.getGuiApplicationMainInstance().dataTabItem.isDisposed()) {
		        					GuiApplicationMain.getGuiApplicationMainInstance().dataTabFolder.setSelection( GuiApplicationMain.getGuiApplicationMainInstance().dataTabItem );
		        				}
		        			}
		        		}
		        		else if (source == EventsConfig.Source.SERVICE.getId()) {
		        			// A service id opens the service window in view mode; an id the
		        			// services handler no longer returns shows a warning box instead.
		        			ServiceObject serviceObj = ServicesLogicHandler.getInstance().getService(sourceId);
		        			if (serviceObj != null) {
		        				ServiceWindow serviceWindow = new ServiceWindow(serviceObj);
		        				serviceWindow.openGUI(EventRecipient_NmpGuiLogger.this.logTable.getShell(), SwtHelper.Mode.VIEW);
		        			} else {
		        				MsgBox.displayBox(EventRecipient_NmpGuiLogger.this.logTable.getShell(), SWT.ICON_WARNING | SWT.OK, "This operation can't be done",
		    							"Service not found!!!");
		        			}
		        		}
		        	} catch (Exception ex) {
		        	}
		        }
		    });
		    // Seperator
	        new MenuItem(menu, SWT.SEPARATOR);
	        // pop menu -> ACK SELECTED
		    final MenuItem menuItem_ackEvent = new MenuItem(menu, SWT.PUSH);
		    // Acknowledges the selected row with the same counter, ack and filter steps as the
		    // double-click handler.
		    menuItem_ackEvent.setText(this.al.bundle.getString("eventManager.command.ackEvent"));
		    menuItem_ackEvent.addSelectionListener(new SelectionAdapter() {
		        public void widgetSelected(SelectionEvent e) {
		        	try {
			        	TableItem[] ti = EventRecipient_NmpGuiLogger.this.logTable.getSelection();
			        	// Same single-unacknowledged-row test as the double click; any exception
			        	// in these steps ends the handler silently.
			        	if (ti != null && ti.length == 1 && ti[0] != null && !ti[0].isDisposed() && ti[0].getData("ackTimestamp") != null && ((Long)ti[0].getData("ackTimestamp")).longValue() == -1) {
			        		long ackTimestamp = System.currentTimeMillis();
			        		// check message severity for setting the border counters in info bar
			        		long severity = (Long)ti[0].getData("severity");
			        		if (severity == EventsConfig.Severity.CRITICAL.getId() || severity == EventsConfig.Severity.ALERT.getId() || severity == EventsConfig.Severity.EMERGENCY.getId()) {
			        			EventRecipient_NmpGuiLogger.this.criticalAndHigherCounter--;
			        			if (EventRecipient_NmpGuiLogger.this.criticalAndHigherCounter < 0) EventRecipient_NmpGuiLogger.this.criticalAndHigherCounter = 0;
			        			if (EventRecipient_NmpGuiLogger.this.criticalAndHigherCounter == 0) EventRecipient_NmpGuiLogger.this.noCriticalAndHigherSince = ackTimestamp;
			        		}
			        		else if (severity == EventsConfig.Severity.ERROR.getId()) {
			        			EventRecipient_NmpGuiLogger.this.errorCounter--;
			        			if (EventRecipient_NmpGuiLogger.this.errorCounter < 0) EventRecipient_NmpGuiLogger.this.errorCounter = 0;
			        			if (EventRecipient_NmpGuiLogger.this.errorCounter == 0) EventRecipient_NmpGuiLogger.this.noErrorSince = ackTimestamp;
			        		}
			        		else if (severity == EventsConfig.Severity.WARNING.getId()) {
			        			EventRecipient_NmpGuiLogger.this.warningCounter--;
			        			if (EventRecipient_NmpGuiLogger.this.warningCounter < 0) EventRecipient_NmpGuiLogger.this.warningCounter = 0;
			        			if (EventRecipient_NmpGuiLogger.this.warningCounter == 0) EventRecipient_NmpGuiLogger.this.noWarningSince = ackTimestamp;
			        		}
		
			        		EventRecipient_NmpGuiLogger.this.ackEvent( ackTimestamp, ti[0] );
			        		EventRecipient_NmpGuiLogger.this.updateCounters();
			        		
			        		// table is visible...set showUnAckOnly if necessary
			        		if (EventRecipient_NmpGuiLogger.this.showUnAckOnly)
			        			EventRecipient_NmpGuiLogger.this.applyFilter();
			        	}
		        	}
		        	catch (Exception ex) { /* nop */ }
		        }
		    });
		    
		    // update text and state of the menu items for the selected entry
		    menu.addMenuListener(new MenuAdapter() {
				// Runs before the menu opens and sets each item's text and enabled state with the
				// tests the handlers use. Device rows are enabled only when the handler can find
				// the device; service rows are always enabled and show the warning box if the
				// service is gone.
				public void menuShown(MenuEvent e) {
					try {
			        	TableItem[] ti = EventRecipient_NmpGuiLogger.this.logTable.getSelection();
			        	if (ti != null && ti.length == 1 && ti[0] != null && !ti[0].isDisposed()) {
			        		int source = (Integer)ti[0].getData("source");
			        		String sourceId = (String)ti[0].getData("sourceId");
			        		if (source == EventsConfig.Source.DEVICE.getId()) {
				        		menuItem_showObject.setText(EventRecipient_NmpGuiLogger.this.al.bundle.getString("eventManager.command.showDevice"));
			        			if ((EventRecipient_NmpGuiLogger.this.al.isValidIPv4(sourceId) || EventRecipient_NmpGuiLogger.this.al.isValidIPv6(sourceId))
				        				&& DevicesList.getDevicesListInstance().getDeviceObject(sourceId) != null)
				        			menuItem_showObject.setEnabled(true);
				        		else
				        			menuItem_showObject.setEnabled(false);
			        		}
			        		else if (source == EventsConfig.Source.SERVICE.getId()) {
				        		menuItem_showObject.setText("Show service");
				        		menuItem_showObject.setEnabled(true);
			        		}
			        		else {
			        			menuItem_showObject.setText(EventRecipient_NmpGuiLogger.this.al.bundle.getString("eventManager.command.showDevice"));
				        		// Sources other than device and service get the device text with
				        		// the item disabled.
				        		menuItem_showObject.setEnabled(false);
			        		}
			        		// ACK EVENT
			        		if (ti[0].getData("ackTimestamp") != null && ((Long)ti[0].getData("ackTimestamp")).longValue() == -1)
			        			menuItem_ackEvent.setEnabled(true);
			        		else
			        			menuItem_ackEvent.setEnabled(false);
			        	}
					} catch (Exception ex) {
					}
				}
			});
		    this.logTable.setMenu(menu);
		    
		    // FILTER BAR
			// create FilterBar after creating logger TABLE
			// Create other elements of GUI
			this.createFilterBar(parentControl);
			
			// return table
			return this.logTable;
		}
		/**
		 * Applies the font to the unacknowledged label, the three counter fields and the table. A
		 * null or disposed font is ignored, and the filter-bar widgets keep their fonts.
		 */
		public void setLogTableFont(final Font logTableFont) {
			// check swt element
			if (logTableFont == null || logTableFont.isDisposed())
				return;
			
			// set font to several text elements/labels
			if (this.labelCounter != null && !this.labelCounter.isDisposed())
				this.labelCounter.setFont(logTableFont);
			if (this.criticalCounterText != null && !this.criticalCounterText.isDisposed())
				this.criticalCounterText.setFont(logTableFont);
			if (this.errorCounterText != null && !this.errorCounterText.isDisposed())
				this.errorCounterText.setFont(logTableFont);
			if (this.warningCounterText != null && !this.warningCounterText.isDisposed())
				this.warningCounterText.setFont(logTableFont);
			
			// set font to log table
			if (this.logTable != null && !this.logTable.isDisposed()) {
				this.logTable.setFont(logTableFont);
				// The parent is laid out again because a new font changes the row and bar heights.
				this.logTable.getParent().layout();
			}
		}
		
		// method for ADDING TABLEITEM
		private void addEventEntry(final long timestamp, final Source event_source, final String source_id, final int event_type, final Relevance event_relevance, final Severity event_severity, final String txt) {
			// syncExec blocks the caller until the runnable has run on the display thread, so
			// every table and map change for a new event happens on that thread, one event at a
			// time.
			this.logTable.getDisplay().syncExec(new Runnable() {
				public void run() {
					// Trimming starts when either the rows or the stored events reach the limit
					// plus the threshold. The map can reach it on its own when many events are
					// hidden by the filter and have no row.
					try {
						// check if table or events container exceeds max entries
						if (!EventRecipient_NmpGuiLogger.this.logTable.isDisposed() && (EventRecipient_NmpGuiLogger.this.logTable.getItemCount() >= EventRecipient_NmpGuiLogger.this.MAX_ENTRIES + EventRecipient_NmpGuiLogger.this.TI_REMOVE_TRESHOLD
								|| EventRecipient_NmpGuiLogger.this.events.size() >= EventRecipient_NmpGuiLogger.this.MAX_ENTRIES + EventRecipient_NmpGuiLogger.this.TI_REMOVE_TRESHOLD)) {
							// remove event entries exceeding threshold
							ArrayList<Integer> indicies_tableitem = new ArrayList<Integer>();
							// Row indices and event ids to remove are collected first and applied
							// afterwards, so the indices stay valid while the loop still reads
							// rows.
							ArrayList<Long> indicies_event = new ArrayList<Long>();
							// collect the entries exceeding MAX_ENTRIES, starting from the end of the table
							// when sortDirection equals SWT.UP, otherwise from the beginning
							for (
								int indexToRemove = (
									(EventRecipient_NmpGuiLogger.this.logTable.getSortDirection() == SWT.UP) ? 
										EventRecipient_NmpGuiLogger.this.logTable.getItemCount() - 1 : 
										0
								);
								(
									EventRecipient_NmpGuiLogger.this.logTable.getItemCount() - indicies_tableitem.size() > 
									EventRecipient_NmpGuiLogger.this.MAX_ENTRIES
									&&
									(indexToRemove >= 0 && indexToRemove < EventRecipient_NmpGuiLogger.this.logTable.getItemCount())
								);
								indexToRemove = ((EventRecipient_NmpGuiLogger.this.logTable.getSortDirection() == SWT.UP) ? indexToRemove - 1 : indexToRemove + 1)
							) {
								// add TABLEITEM index to remove from LOG TABLE
								indicies_tableitem.add(indexToRemove);
								// add EVENT id to remove from EVENTS hashmap
								long event_id = (Long)EventRecipient_NmpGuiLogger.this.logTable.getItem(indexToRemove).getData("eventId");
								// Under SWT.UP the walk starts at the end, otherwise at the start;
								// for 620 rows under SWT.UP it collects indices 619 down to 600.
								// Which rows sit at that end depends on the current sort column,
								// not only on their age.
								indicies_event.add(event_id);
							}
							// events failing the filter have no row: the oldest of them (lowest ids) go as
							// well, until the container holds MAX_ENTRIES events
							Long[] event_ids = EventRecipient_NmpGuiLogger.this.events.keySet().toArray(new Long[0]);
							// Ids come from the clock at insertion, so ascending order puts the
							// earliest stored events first. For example, 640 stored events with 20
							// rows already chosen leave 620 against the limit of 600, so up to 20
							// of the earliest hidden events are added.
							Arrays.sort(event_ids);
							for (int i = 0; i < event_ids.length && EventRecipient_NmpGuiLogger.this.events.size() - indicies_event.size() > EventRecipient_NmpGuiLogger.this.MAX_ENTRIES; i++) {
								if (!EventRecipient_NmpGuiLogger.this.filterEvent(EventRecipient_NmpGuiLogger.this.events.get(event_ids[i])))
									indicies_event.add(event_ids[i]);
							}
							
							// remove from LOG TABLE
							if (indicies_tableitem.size() > 0)
								EventRecipient_NmpGuiLogger.this.logTable.remove(ArrayUtils.toPrimitive(indicies_tableitem.toArray( new Integer[0] )));
							// remove from EVENTS container
							if (indicies_event.size() > 0) {
								EventObject event;
								// Rows for these ids are already gone; the containsKey test skips
								// any id no longer stored.
								for (long event_id : indicies_event) {
									// get EVENT
									if (EventRecipient_NmpGuiLogger.this.events.containsKey(event_id)) {
										event = EventRecipient_NmpGuiLogger.this.events.get(event_id);
										// An unacknowledged event leaving the map lowers its group
										// counter and is reported to the log-file recipient with
										// ack -1 and no user, the same record that is written on
										// dispose.
										if (!event.isAck()) {
											Severity removed_severity = event.getEvent_severity();
					        				if (removed_severity == Severity.CRITICAL || removed_severity == Severity.ALERT || removed_severity == Severity.EMERGENCY)
					        					EventRecipient_NmpGuiLogger.this.criticalAndHigherCounter--;
					        				else if (removed_severity == Severity.ERROR)
					        					EventRecipient_NmpGuiLogger.this.errorCounter--;
					        				else if (removed_severity == Severity.WARNING)
					        					EventRecipient_NmpGuiLogger.this.warningCounter--;
					        				// log the removed unacknowledged event
					        				EventRecipient_NmpLogFile nmpLogFile = (EventRecipient_NmpLogFile)EventManager.getEventManager().getEventRecipient(EventManager.EVENT_RECIPIENT_STANDARD_NMP_LOG_FILE_ID);
					        				if (nmpLogFile != null)
					        					nmpLogFile.eventAck(event.getTimestamp(), -1, null, event.getEvent_source(), event.getSource_id(), event.getEvent_type(), event.getEvent_relevance(), removed_severity, event.getEvent_text());
										}
										
										// remove EVENT
										EventRecipient_NmpGuiLogger.this.events.remove(event_id);
									}
								}
								// UPDATE COUNTERS
								EventRecipient_NmpGuiLogger.this.updateCounters();
							}
						}
						
						// before doing all the work, we have to check if the table still exists after the previous removecheck..
						if (EventRecipient_NmpGuiLogger.this.logTable == null || EventRecipient_NmpGuiLogger.this.logTable.isDisposed()) return;
						
						// new entry
						// check message severity for updating counters
						// ------------------------------------------------------------
						// IN CASE THAT WE ARE IN NMP-CLIENT MODE => the NMPS-SERVER is responsible for ACKing the message
						// => we will auto-acknowledge the message if we are in client-mode...
						// -----> auto acknowledge message?
						boolean ack = ( (EventRecipient_NmpGuiLogger.this.al.nmpClientMode) ? true : EventManager.getEventManager().isAutoAckMessage(event_type, event_severity) );
						// -----> create event object
						EventObject event = new EventObject(timestamp, event_source, source_id, event_type, event_relevance, event_severity, txt, (ack ? timestamp : -1) );
						// -----> add to hash map
						long id = System.currentTimeMillis();
						while ( EventRecipient_NmpGuiLogger.this.events.containsKey(id) ) id++;
						// The id starts at the current millisecond and is bumped until it is free,
						// so two events in the same millisecond get ids such as 1000 and 1001. Ids
						// follow insertion order while the clock does not step back. An
						// auto-acknowledged event, and every event in client mode, is stored with
						// its own timestamp as ack time.
						EventRecipient_NmpGuiLogger.this.events.put(id, event);
						// -------------------------------------------------------------
						// check filter
						boolean focusLogTable = false;
						// Events failing the filter are stored but get no row. They appear when a
						// later filter change rebuilds the table, unless trimmed meanwhile.
						if (EventRecipient_NmpGuiLogger.this.filterEvent(event)) {
							// create new table item at the beginning of the table
							EventRecipient_NmpGuiLogger.this.createTableItem(id, event);
							// update Filter counter...
							EventRecipient_NmpGuiLogger.this.updateFilterCounter(true);
							// update sorting
							Event e = new Event();
							// Sorting again with detail set to the current direction makes the
							// sort handler skip its toggle and only reorder, so the new row moves
							// from index 0 to its sorted place.
							e.detail = EventRecipient_NmpGuiLogger.this.logTable.getSortDirection();
							EventRecipient_NmpGuiLogger.this.logTable.getSortColumn().notifyListeners(SWT.Selection, e);
						}
						//
						if (event_severity == Severity.WARNING) {
							// Counters rise for every stored warning, error or critical-and-higher
							// event, whether or not it got a row. Lower severities change no
							// counter and never bring the log to the front.
							EventRecipient_NmpGuiLogger.this.warningCounter++;
							EventRecipient_NmpGuiLogger.this.updateCounters();
							focusLogTable = true;
						}
						else if (event_severity == Severity.ERROR) {
							EventRecipient_NmpGuiLogger.this.errorCounter++;
							EventRecipient_NmpGuiLogger.this.updateCounters();
							focusLogTable = true;
						}
						else if (event_severity == Severity.CRITICAL || event_severity == Severity.ALERT || event_severity == Severity.EMERGENCY) {
							EventRecipient_NmpGuiLogger.this.criticalAndHigherCounter++;
							EventRecipient_NmpGuiLogger.this.updateCounters();
							focusLogTable = true;
						}
						// depending on application configuration, focus log table instance
						if (focusLogTable) EventRecipient_NmpGuiLogger.this.focusLogRecipient();
                    }
					catch (Exception e) {
						// Any exception goes to the debug log and ends the runnable.
						NmpLogManager.getLogManager().debugLog(e);
					}
				}
			});
		}
		/**
		 * Builds one row at index 0 from a stored event. The data keys set here (eventId, source,
		 * sourceId, ackTimestamp, severity) are what the menu, the ack handlers, refreshTableItems
		 * and the sort handler read back, so every row must carry all of them.
		 */
		private void createTableItem(long id, EventObject event) {
			Severity event_severity = event.getEvent_severity();
			String time = this.formatterDate.format(event.getTimestamp());
			//
			TableItem ti = new TableItem(this.logTable, SWT.NONE, 0);
			ti.setData("eventId", id);
			ti.setData("source", Integer.valueOf(event.getEvent_source().getId()));
			ti.setData("sourceId", event.getSource_id());
			ti.setData("ackTimestamp", event.getAckTimestamp());
			ti.setText(1, time);
			// Only with the ACK column present: "NO ACK" for -1, otherwise the ack time at minute
			// precision.
			if (!this.al.nmpClientMode) ti.setText(2, (event.getAckTimestamp() == -1 ? "NO ACK" : this.formatterAckDate.format(event.getAckTimestamp())));
			// Without the ACK column each later field moves one index to the left.
			ti.setText( (this.al.nmpClientMode ? 2 : 3), event.getEvent_relevance().toString() );
			ti.setText( (this.al.nmpClientMode ? 3 : 4), event_severity.toString() );
			ti.setText( (this.al.nmpClientMode ? 4 : 5), event.getEvent_source().toString() );
			String source_id = event.getSource_id();
			try {
				if (event.getEvent_source() == EventsConfig.Source.DEVICE &&
					DevicesList.getDevicesListInstance().containsDevice(event.getSource_id()) &&
					DevicesList.getDevicesListInstance().getDeviceObject(event.getSource_id()) != null) {
					String deviceName = DevicesList.getDevicesListInstance().getDeviceObject(event.getSource_id()).getDeviceName();
					source_id += (deviceName.replaceAll(" ", "").equals("") ? "" : " (" + deviceName + ")");
				}
			} catch (Exception ee) { }
			ti.setText( (this.al.nmpClientMode ? 5 : 6), source_id );
			ti.setText( (this.al.nmpClientMode ? 6 : 7), event.getEvent_text() );
			// The severity picks the icon and the colors. DEBUG and INFO share the info icon, and
			// CRITICAL, ALERT and EMERGENCY share the critical icon and the red background.
			// refreshTableItems repeats these colors but leaves the icons alone.
			if ( event_severity == Severity.DEBUG ) {
				ti.setImage(0, imgInf);
				ti.setForeground(this.logTable.getDisplay().getSystemColor(SWT.COLOR_BLUE));
			    ti.setBackground(this.logTable.getDisplay().getSystemColor(SWT.COLOR_WHITE));
			}
			else if ( event_severity == Severity.INFO ) {
				ti.setImage(0, imgInf);
				ti.setForeground(this.logTable.getDisplay().getSystemColor(SWT.COLOR_BLACK));
			    ti.setBackground(this.logTable.getDisplay().getSystemColor(SWT.COLOR_WHITE));
			}
			else if ( event_severity == Severity.NOTICE ) {
				ti.setImage(0, imgOk);
				ti.setForeground(this.logTable.getDisplay().getSystemColor(SWT.COLOR_DARK_GREEN));
			    ti.setBackground(this.logTable.getDisplay().getSystemColor(SWT.COLOR_WHITE));
			}
			else if ( event_severity == Severity.WARNING ) {
				ti.setImage(0, imgWrn);
				ti.setForeground(this.logTable.getDisplay().getSystemColor(SWT.COLOR_BLACK));
			    ti.setBackground(this.logTable.getDisplay().getSystemColor(SWT.COLOR_YELLOW));
			}
			else if ( event_severity == Severity.ERROR ) {
				ti.setImage(0, imgErr);
				ti.setForeground(this.logTable.getDisplay().getSystemColor(SWT.COLOR_RED));
				ti.setBackground(GuiApplicationMain.cPastelLightOrange);
			}
			else if ( event_severity == Severity.CRITICAL ) {
				ti.setImage(0, imgCrit);
				ti.setForeground(this.logTable.getDisplay().getSystemColor(SWT.COLOR_BLACK));
			    ti.setBackground(this.logTable.getDisplay().getSystemColor(SWT.COLOR_RED));
			}
			else if ( event_severity == Severity.ALERT ) {
				ti.setImage(0, imgCrit);
				ti.setForeground(this.logTable.getDisplay().getSystemColor(SWT.COLOR_BLACK));
			    ti.setBackground(this.logTable.getDisplay().getSystemColor(SWT.COLOR_RED));
			}
			else if ( event_severity == Severity.EMERGENCY ) {
				ti.setImage(0, imgCrit);
				ti.setForeground(this.logTable.getDisplay().getSystemColor(SWT.COLOR_BLACK));
			    ti.setBackground(this.logTable.getDisplay().getSystemColor(SWT.COLOR_RED));
			}
			// An unacknowledged event marks its ACK cell red on black. Afterwards the icon cell is
			// set to white, so the icon never sits on the severity color.
			if (!event.isAck()) {
				ti.setForeground(this.ACK_COLUMN_IDX, this.logTable.getDisplay().getSystemColor(SWT.COLOR_RED));
				ti.setBackground(this.ACK_COLUMN_IDX, this.logTable.getDisplay().getSystemColor(SWT.COLOR_BLACK));
			}
			// set data for severity
			ti.setData("severity", Long.valueOf(event_severity.getId()));
			// set background colour of first element to white (for not using pastel_orange/pastel_lightorange background for severity errors)
			ti.setBackground(0, this.logTable.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		}
		/**
		 * Brings the log into view only when the focusLogTable config value equals "1".
		 */
		private void focusLogRecipient() {
			// check if setting is configured
			if (!this.al.getApplicationConfigData().get("focusLogTable").equals("1")) return;
			
			// check SWT element
			if (this.logTable == null || this.logTable.isDisposed() || this.logTable.getParent() == null || this.logTable.getParent().isDisposed()) return;
			try {
				// Get log container object
				Composite logComposite = this.logTable.getParent();
				// The parent of the table's container decides how: a Shell or a TabFolder is
				// handled, and any other container leaves the view unchanged.
				if (logComposite.getParent() == null || logComposite.getParent().isDisposed()) return;
				
				// set the log recipient to the foreground...
				// Depending on the parent element type...this differs a little...
				if (logComposite.getParent() instanceof Shell && !this.logTable.isFocusControl()) {
					// A minimized shell is restored by maximizing it and is then activated; this
					// branch is skipped while the table already has focus.
					if (((Shell)logComposite.getParent()).getMinimized())
						((Shell)logComposite.getParent()).setMaximized(true);
					((Shell)logComposite.getParent()).forceActive();
				}
				else if (logComposite.getParent() instanceof TabFolder) {
					// check if logTable instance is visible...
					if (!this.logTable.isVisible()) ( (TabFolder)logComposite.getParent() ).setSelection( ((TabFolder)logComposite.getParent()).getItemCount() - 1);
					// check if active shell is null OR our log recipient shell...
					if (GuiDisplay.getDisplayInstance().getActiveShell() == null || this.logTable.getShell().equals( GuiDisplay.getDisplayInstance().getActiveShell() )) {
						// Reached only when no shell is active or the active shell is the table's
						// own, so another active window keeps focus. Before this, the folder's
						// last tab was selected if the table was not visible.
						if (this.logTable.getShell().getMinimized())
							this.logTable.getShell().setMaximized(true);
						this.logTable.getShell().forceActive();
					}
				}
			}
			catch (Exception e) { /* nop */}
		}
		/**
		 * Reapplies the severity colors to every row from its severity data and reads the ack
		 * state from the stored event instead of the row's ackTimestamp data. Icons and texts stay
		 * as they are, and redraw is off meanwhile so the rows repaint only once.
		 */
		public void refreshTableItems() {
			// check SWT element
			if (this.logTable == null || this.logTable.isDisposed()) return;
			
			// set redraw to false
			this.logTable.setRedraw(false);
			// get table items
			TableItem[] items = this.logTable.getItems();
			// refresh foreground and background colors of table items
			for (int i = 0; i < items.length; i++) {
				TableItem ti = items[i];
				if (ti.getData("severity") != null) {
					long event_severity = ((Long)ti.getData("severity")).longValue();
					if ( event_severity == EventsConfig.Severity.DEBUG.getId() ) {
						ti.setForeground(this.logTable.getDisplay().getSystemColor(SWT.COLOR_BLUE));
					    ti.setBackground(this.logTable.getDisplay().getSystemColor(SWT.COLOR_WHITE));
					}
					else if ( event_severity == EventsConfig.Severity.INFO.getId() ) {
						ti.setForeground(this.logTable.getDisplay().getSystemColor(SWT.COLOR_BLACK));
					    ti.setBackground(this.logTable.getDisplay().getSystemColor(SWT.COLOR_WHITE));
					}
					else if ( event_severity == EventsConfig.Severity.NOTICE.getId() ) {
						ti.setForeground(this.logTable.getDisplay().getSystemColor(SWT.COLOR_DARK_GREEN));
					    ti.setBackground(this.logTable.getDisplay().getSystemColor(SWT.COLOR_WHITE));
					}
					else if ( event_severity == EventsConfig.Severity.WARNING.getId() ) {
						ti.setForeground(this.logTable.getDisplay().getSystemColor(SWT.COLOR_BLACK));
					    ti.setBackground(this.logTable.getDisplay().getSystemColor(SWT.COLOR_YELLOW));
					}
					else if ( event_severity == EventsConfig.Severity.ERROR.getId() ) {
						ti.setForeground(this.logTable.getDisplay().getSystemColor(SWT.COLOR_RED));
						ti.setBackground(GuiApplicationMain.cPastelLightOrange);
					}
					else if ( event_severity == EventsConfig.Severity.CRITICAL.getId() ) {
						ti.setForeground(this.logTable.getDisplay().getSystemColor(SWT.COLOR_BLACK));
					    ti.setBackground(this.logTable.getDisplay().getSystemColor(SWT.COLOR_RED));
					}
					else if ( event_severity == EventsConfig.Severity.ALERT.getId() ) {
						ti.setForeground(this.logTable.getDisplay().getSystemColor(SWT.COLOR_BLACK));
					    ti.setBackground(this.logTable.getDisplay().getSystemColor(SWT.COLOR_RED));
					}
					else if ( event_severity == EventsConfig.Severity.EMERGENCY.getId() ) {
						ti.setForeground(this.logTable.getDisplay().getSystemColor(SWT.COLOR_BLACK));
					    ti.setBackground(this.logTable.getDisplay().getSystemColor(SWT.COLOR_RED));
					}
					// ACK/UNACK MSG handling
					long eventId = (Long)ti.getData("eventId");
					// A row whose event was removed from the map gets no unacknowledged marking.
					if (this.events.containsKey(eventId) && this.events.get(eventId) != null && !this.events.get(eventId).isAck()) {
						ti.setForeground(this.ACK_COLUMN_IDX, this.logTable.getDisplay().getSystemColor(SWT.COLOR_RED));
						ti.setBackground(this.ACK_COLUMN_IDX, this.logTable.getDisplay().getSystemColor(SWT.COLOR_BLACK));
					}
				}
				// Runs for every row, including rows that carry no severity data.
				ti.setBackground(0, this.logTable.getDisplay().getSystemColor(SWT.COLOR_WHITE));
			}
			// set redraw to true again
			this.logTable.setRedraw(true);
		}
		
		// method for acknowledging an event/tableitem
		private void ackEvent(long ackTimestamp, TableItem item) {
			try {
				// Only live rows with ackTimestamp -1 change; the row is updated before the stored
				// event is acknowledged.
				if (item != null && !item.isDisposed() && ((Long)item.getData("ackTimestamp")).longValue() == -1) {
					// Copying column 1's colors onto the ACK cell removes the red-on-black marking
					// and matches the rest of the row.
					item.setForeground(this.ACK_COLUMN_IDX, item.getForeground(1));
					item.setBackground(this.ACK_COLUMN_IDX, item.getBackground(1));
					item.setText(this.ACK_COLUMN_IDX, this.formatterAckDate.format(ackTimestamp));
					// The menu, the sort handler and later ack attempts test this new value, so
					// the same row cannot be acknowledged twice.
					item.setData("ackTimestamp", ackTimestamp);
					
					// get event...and acknowledge it...
					long eventId = (Long)item.getData("eventId");
					if (this.events.containsKey(eventId) && this.events.get(eventId) != null) {
						// A row whose event is no longer in the map is still marked on screen, but
						// nothing is reported.
						this.ackEvent(ackTimestamp, this.events.get(eventId));
					}
				}
			} catch (Exception e) { }
		}
		/**
		 * Sets the ack time once and reports it with the current user name, leaving an already
		 * acknowledged event alone. The ACK button calls this for all stored events before the row
		 * overload, so that overload's inner call finds each event acknowledged, and each event is
		 * reported only once.
		 */
		private void ackEvent(long ackTimestamp, EventObject event) {
			try {
				if (event != null && !event.isAck()) {
					event.setAckTimestamp(ackTimestamp);
					// report the acknowledge to the NMP LOG FILE recipient (if available)
					EventRecipient_NmpLogFile nmpLogFile = (EventRecipient_NmpLogFile)EventManager.getEventManager().getEventRecipient(EventManager.EVENT_RECIPIENT_STANDARD_NMP_LOG_FILE_ID);
					if (nmpLogFile != null)
						nmpLogFile.eventAck(event.getTimestamp(), ackTimestamp, EventManager.getCurrentUserName(), event.getEvent_source(), event.getSource_id(), event.getEvent_type(), event.getEvent_relevance(), event.getEvent_severity(), event.getEvent_text());
				}
			} catch (Exception ee) { }
		}
		/**
		 * Reports every stored unacknowledged event with ack -1 and no user; trimmed events were
		 * already reported when they left the map. Nothing happens when no log-file recipient is
		 * registered.
		 */
		private void logUnAckMessagesOnExit() {
			try {
				// get log file recipient
				EventRecipient_NmpLogFile nmpLogFile = (EventRecipient_NmpLogFile)EventManager.getEventManager().getEventRecipient(EventManager.EVENT_RECIPIENT_STANDARD_NMP_LOG_FILE_ID);
				if (nmpLogFile != null) {
					EventObject event;
					Object[] keySet = this.events.keySet().toArray();
					for (int i = 0; i < keySet.length; i++) {
						// get event object from hashmap
						event = this.events.get(keySet[i]);
						// check if event object exists AND it is not acknowledged...
						if (event != null && !event.isAck())
							nmpLogFile.eventAck(event.getTimestamp(), -1, null, event.getEvent_source(), event.getSource_id(), event.getEvent_type(), event.getEvent_relevance(), event.getEvent_severity(), event.getEvent_text());
					}
				}
			} catch (Exception ee) { }
		}
		
		// header for showing unack messages
		private Composite countersContainer = null;
		/**
		 * Label placed before the three counters; it is excluded from layout in client mode, as
		 * are the counters and the ACK button.
		 */
		private Label labelCounter = null;
		/**
		 * Counts of unacknowledged events per group: raised in addEventEntry, lowered on
		 * acknowledgement and on trimming, and zeroed by the ACK button. isAnyUnAckMessage reads
		 * only these values.
		 */
		private int criticalAndHigherCounter = 0;
		/**
		 * Time the group last reached zero, starting at construction; it is shown only while the
		 * counter is zero.
		 */
		private long noCriticalAndHigherSince = System.currentTimeMillis();
		/**
		 * Each counter field keeps its current color names in the bgcolor and fgcolor data keys,
		 * updated every time its colors change.
		 */
		private Text criticalCounterText = null;
		private int errorCounter = 0;
		private long noErrorSince = System.currentTimeMillis();
		private Text errorCounterText = null;
		private int warningCounter = 0;
		private long noWarningSince = System.currentTimeMillis();
		private Text warningCounterText = null;
		// header for showing filtered messages
		private Label labelFilterUsed = null;
		/**
		 * Shows the row count under a filter; it stays excluded from layout until
		 * updateFilterCounter(false) runs with filterUsed set.
		 */
		private Text filteredMsgCounterText = null;
		
		// method for creating the header for showing the unack,... messages
		private void createInfoBar(Composite parentControl) {
			// set severity style...
			boolean itu_style = ( ApplicationLogic.getApplicationLogicInstance().getApplicationConfigData().get("eventSeverityStyle").equals("ITU") );
			
			// create layout information
			GridLayout gl = new GridLayout(5, false);
			// Five columns hold the label, the three counters and the ACK button. The filter label
			// and the counter text wrap to a second row once they are no longer excluded, with the
			// counter spanning three columns.
			gl.horizontalSpacing = 0;
			gl.verticalSpacing = 0;
			gl.marginWidth = 0;
			gl.marginTop = 0;
			gl.marginRight = 0;
			gl.marginLeft = 0;
			gl.marginHeight = 0;
			gl.marginBottom = 0;

			// create composite
			this.countersContainer = new Composite(parentControl, SWT.BORDER);
			this.countersContainer.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));
			this.countersContainer.setLayout(gl);
			
			// create label for showing text
			this.labelCounter = new Label(this.countersContainer, SWT.NONE);
			this.labelCounter.setText(" " + this.al.bundle.getString("eventManager.unackEventsCount") + ":   ");
			this.labelCounter.setLayoutData(new GridData());
			if (this.al.nmpClientMode) ((GridData)this.labelCounter.getLayoutData()).exclude = true;
			
			// create counter for showing critical events
			this.criticalCounterText = new Text(this.countersContainer, SWT.CENTER | SWT.BORDER | SWT.READ_ONLY);
			// The initial text uses the second-precision formatter, and updateCounters later
			// writes the minute-precision form. ITU style pairs the major-alarm label with
			// critical; otherwise critical is paired with ALERT.
			this.criticalCounterText.setText( 
				(
					itu_style ? 
						this.al.bundle.getString("majorAlarm") + "/" + this.al.bundle.getString("eventManager.event.critical") : 
						this.al.bundle.getString("eventManager.event.critical") + "/ALERT"
				)  + 
				"/EMERGENCY" + ": " + this.criticalAndHigherCounter + " (" + this.al.bundle.getString("eventManager.noEventSince") + " " + this.formatterDate.format(this.noCriticalAndHigherSince) + ")" 
			);
			// Starts light green, the same color updateCounters uses for a zero counter.
			this.criticalCounterText.setBackground(GuiApplicationMain.cPastelLightGreen);
			this.criticalCounterText.setForeground( this.countersContainer.getDisplay().getSystemColor(SWT.COLOR_BLACK) );
			this.criticalCounterText.setData("fgcolor", "black");
			this.criticalCounterText.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, true));
			this.criticalCounterText.setData("bgcolor", "pastel_light_green");
			if (this.al.nmpClientMode) ((GridData)this.criticalCounterText.getLayoutData()).exclude = true;
			
			// create counter for showing error events
			this.errorCounterText = new Text(this.countersContainer, SWT.CENTER | SWT.BORDER | SWT.READ_ONLY);
			this.errorCounterText.setText( 
				(
					itu_style ? 
							this.al.bundle.getString("minorAlarm") : 
							this.al.bundle.getString("eventManager.event.error")
				)  + ": " + this.errorCounter + " (" + this.al.bundle.getString("eventManager.noEventSince") + " " + this.formatterDate.format(this.noErrorSince) + ")" 
			);
			this.errorCounterText.setBackground(GuiApplicationMain.cPastelLightGreen);
			this.errorCounterText.setForeground( this.countersContainer.getDisplay().getSystemColor(SWT.COLOR_BLACK) );
			this.errorCounterText.setData("fgcolor", "black");
			this.errorCounterText.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, true));
			this.errorCounterText.setData("bgcolor", "pastel_light_green");
			if (this.al.nmpClientMode) ((GridData)this.errorCounterText.getLayoutData()).exclude = true;
			
			// create counter for showing warning events
			this.warningCounterText = new Text(this.countersContainer, SWT.CENTER | SWT.BORDER | SWT.READ_ONLY);
			this.warningCounterText.setText( this.al.bundle.getString("eventManager.event.warning") + ": " + this.warningCounter + " (" + this.al.bundle.getString("eventManager.noEventSince") + " " + this.formatterDate.format(this.noWarningSince) + ")" );
			this.warningCounterText.setBackground(GuiApplicationMain.cPastelLightGreen);
			this.warningCounterText.setForeground( this.countersContainer.getDisplay().getSystemColor(SWT.COLOR_BLACK) );
			this.warningCounterText.setData("fgcolor", "black");
			this.warningCounterText.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, true));
			this.warningCounterText.setData("bgcolor", "pastel_light_green");
			if (this.al.nmpClientMode) ((GridData)this.warningCounterText.getLayoutData()).exclude = true;
			
			// create ACK counter border reset button
			Button ackButton = new Button(this.countersContainer, SWT.PUSH);
			ackButton.setText("ACK");
			ackButton.setLayoutData(new GridData(GridData.END, GridData.CENTER, true, true));
			if (this.al.nmpClientMode) ((GridData)ackButton.getLayoutData()).exclude = true;
			// Acknowledges everything at once: stored events first, then rows, then it zeroes the
			// counters and refreshes the fields.
			ackButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					// Nothing happens while all three counters are zero, even if unacknowledged
					// rows of lower severity remain.
					if (EventRecipient_NmpGuiLogger.this.criticalAndHigherCounter > 0 || EventRecipient_NmpGuiLogger.this.errorCounter > 0 || EventRecipient_NmpGuiLogger.this.warningCounter > 0) {
						// reset all unacknowledges messages
						long ackTimestamp = System.currentTimeMillis();
						// ACK ALL EVENTS IN CURRENT EVENTS CONTAINER
						EventObject event;
						// Stored events are acknowledged first, including those without a row, so
						// hidden events are reported too.
						Object[] keySet = EventRecipient_NmpGuiLogger.this.events.keySet().toArray();
						for (int i = 0; i < keySet.length; i++) {
							// get event object from hashmap
							event = EventRecipient_NmpGuiLogger.this.events.get(keySet[i]);
							// check if event object exists AND it is not acknowledged...
							if (event != null && !event.isAck())
								EventRecipient_NmpGuiLogger.this.ackEvent(ackTimestamp, event);
						}
						// ACK ALL EVENTS IN CURRENT TABLE
						TableItem[] items = EventRecipient_NmpGuiLogger.this.logTable.getItems();
						// Then each row still marked -1 is updated on screen; its inner call to
						// the event overload finds the event already acknowledged.
						for (int i = 0; i < items.length; i++) {
							TableItem ti = items[i];
							// check if TABLEITEM exists AND is not acknowledged...
							if (ti != null && !ti.isDisposed() && ((Long)ti.getData("ackTimestamp")).longValue() == -1)
								EventRecipient_NmpGuiLogger.this.ackEvent(ackTimestamp, ti);
						}
						
						// reset counter and since values
						long timestamp = System.currentTimeMillis();
						// Counters are zeroed directly rather than per event, and a since time
						// changes only where its counter was nonzero.
						if (EventRecipient_NmpGuiLogger.this.criticalAndHigherCounter != 0) {
							EventRecipient_NmpGuiLogger.this.criticalAndHigherCounter = 0;
							EventRecipient_NmpGuiLogger.this.noCriticalAndHigherSince = timestamp;
						}
						if (EventRecipient_NmpGuiLogger.this.errorCounter != 0) {
							EventRecipient_NmpGuiLogger.this.errorCounter = 0;
							EventRecipient_NmpGuiLogger.this.noErrorSince = timestamp;
						}
						if (EventRecipient_NmpGuiLogger.this.warningCounter != 0) {
							EventRecipient_NmpGuiLogger.this.warningCounter = 0;
							EventRecipient_NmpGuiLogger.this.noWarningSince = timestamp;
						}
						// --------------------------------------------
						// update counters...
						EventRecipient_NmpGuiLogger.this.updateCounters();
						
						// table is visible...set showUnAckOnly if necessary
		        		if (EventRecipient_NmpGuiLogger.this.showUnAckOnly)
		        			EventRecipient_NmpGuiLogger.this.applyFilter();
					}
				}
			});
			
			// create label shown when a filter is used
			GridData gd = new GridData(SWT.BEGINNING, GridData.CENTER, false, false);
			// The filter label starts hidden and excluded from layout; updateFilterCounter
			// switches both when a filter is in use.
			gd.exclude = true;
			this.labelFilterUsed = new Label(this.countersContainer, SWT.NONE);
			this.labelFilterUsed.setText(" " + this.al.bundle.getString("eventManager.filterUsed") + ":   ");
			this.labelFilterUsed.setLayoutData(gd);
			this.labelFilterUsed.setVisible(false);
			
			// create text for filtered elements counter
			gd = new GridData(GridData.FILL, GridData.CENTER, true, true, 3, 1);
			gd.exclude = true;
			this.filteredMsgCounterText = new Text(this.countersContainer, SWT.BORDER | SWT.READ_ONLY | 1 );
			this.filteredMsgCounterText.setText( this.al.bundle.getString("eventManager.filteredEventsCount") + ": 0" );
			this.filteredMsgCounterText.setBackground(this.filteredMsgCounterText.getDisplay().getSystemColor(SWT.COLOR_WHITE));
			this.filteredMsgCounterText.setForeground(this.filteredMsgCounterText.getDisplay().getSystemColor(SWT.COLOR_BLUE));
			this.filteredMsgCounterText.setLayoutData(gd);
			this.filteredMsgCounterText.setVisible(false);
		}
		/**
		 * Writes the three counter fields from the current counts. A nonzero count is shown alone
		 * on red, pastel orange or yellow; a zero count is shown with its since time at minute
		 * precision on light green. When called from the display thread, as inside addEventEntry,
		 * syncExec runs the runnable at once.
		 */
		private void updateCounters() {
			// check SWT item
			if (this.logTable == null || this.logTable.isDisposed()) return;
			
			// update counters in SWT thread
			this.logTable.getDisplay().syncExec(new Runnable() {
				public void run() {
					// set severity style...
					boolean itu_style = ( ApplicationLogic.getApplicationLogicInstance().getApplicationConfigData().get("eventSeverityStyle").equals("ITU") );
					
					if (EventRecipient_NmpGuiLogger.this.criticalCounterText != null && !EventRecipient_NmpGuiLogger.this.criticalCounterText.isDisposed()) {
						if (EventRecipient_NmpGuiLogger.this.criticalAndHigherCounter != 0) {
							EventRecipient_NmpGuiLogger.this.criticalCounterText.setText( 
								(
									itu_style ? 
										EventRecipient_NmpGuiLogger.this.al.bundle.getString("majorAlarm") + "/" + EventRecipient_NmpGuiLogger.this.al.bundle.getString("eventManager.event.critical") : 
										EventRecipient_NmpGuiLogger.this.al.bundle.getString("eventManager.event.critical") + "/ALERT"
								)  + 
								"/EMERGENCY" + ": " + EventRecipient_NmpGuiLogger.this.criticalAndHigherCounter 
							);
							EventRecipient_NmpGuiLogger.this.criticalCounterText.setBackground(EventRecipient_NmpGuiLogger.this.criticalCounterText.getDisplay().getSystemColor(SWT.COLOR_RED));
							EventRecipient_NmpGuiLogger.this.criticalCounterText.setData("bgcolor", "red");
							EventRecipient_NmpGuiLogger.this.criticalCounterText.setForeground( EventRecipient_NmpGuiLogger.this.criticalCounterText.getDisplay().getSystemColor(SWT.COLOR_BLACK) );
							EventRecipient_NmpGuiLogger.this.criticalCounterText.setData("fgcolor", "black");
						}
						else {
							EventRecipient_NmpGuiLogger.this.criticalCounterText.setText( 
								(
									itu_style ? 
										EventRecipient_NmpGuiLogger.this.al.bundle.getString("majorAlarm") + "/" + EventRecipient_NmpGuiLogger.this.al.bundle.getString("eventManager.event.critical") : 
										EventRecipient_NmpGuiLogger.this.al.bundle.getString("eventManager.event.critical") + "/ALERT"
								)  + 
								"/EMERGENCY" + ": " + EventRecipient_NmpGuiLogger.this.criticalAndHigherCounter + " (" + EventRecipient_NmpGuiLogger.this.al.bundle.getString("eventManager.noEventSince") + " " + EventRecipient_NmpGuiLogger.this.formatterAckDate.format(EventRecipient_NmpGuiLogger.this.noCriticalAndHigherSince) + ")" 
							);
							EventRecipient_NmpGuiLogger.this.criticalCounterText.setBackground(GuiApplicationMain.cPastelLightGreen);
							EventRecipient_NmpGuiLogger.this.criticalCounterText.setData("bgcolor", "pastel_light_green");
							EventRecipient_NmpGuiLogger.this.criticalCounterText.setForeground( EventRecipient_NmpGuiLogger.this.criticalCounterText.getDisplay().getSystemColor(SWT.COLOR_BLACK) );
							EventRecipient_NmpGuiLogger.this.criticalCounterText.setData("fgcolor", "black");
						}
					}
					if (EventRecipient_NmpGuiLogger.this.errorCounterText != null && !EventRecipient_NmpGuiLogger.this.errorCounterText.isDisposed()) {
						if (EventRecipient_NmpGuiLogger.this.errorCounter != 0) {
							EventRecipient_NmpGuiLogger.this.errorCounterText.setText( 
								(
									itu_style ? 
											EventRecipient_NmpGuiLogger.this.al.bundle.getString("minorAlarm") : 
											EventRecipient_NmpGuiLogger.this.al.bundle.getString("eventManager.event.error")
								) + ": " + EventRecipient_NmpGuiLogger.this.errorCounter
							);
							EventRecipient_NmpGuiLogger.this.errorCounterText.setBackground(GuiApplicationMain.cPastelLightOrange);
							EventRecipient_NmpGuiLogger.this.errorCounterText.setData("bgcolor", "pastel_orange");
							EventRecipient_NmpGuiLogger.this.errorCounterText.setForeground( EventRecipient_NmpGuiLogger.this.errorCounterText.getDisplay().getSystemColor(SWT.COLOR_BLACK) );
							EventRecipient_NmpGuiLogger.this.errorCounterText.setData("fgcolor", "black");
						}
						else {
							EventRecipient_NmpGuiLogger.this.errorCounterText.setText( 
								(
									itu_style ? 
											EventRecipient_NmpGuiLogger.this.al.bundle.getString("minorAlarm") : 
											EventRecipient_NmpGuiLogger.this.al.bundle.getString("eventManager.event.error")
								) + ": " + EventRecipient_NmpGuiLogger.this.errorCounter + " (" + EventRecipient_NmpGuiLogger.this.al.bundle.getString("eventManager.noEventSince") + " " + EventRecipient_NmpGuiLogger.this.formatterAckDate.format(EventRecipient_NmpGuiLogger.this.noErrorSince) + ")"
							);
							EventRecipient_NmpGuiLogger.this.errorCounterText.setBackground(GuiApplicationMain.cPastelLightGreen);
							EventRecipient_NmpGuiLogger.this.errorCounterText.setData("bgcolor", "pastel_light_green");
							EventRecipient_NmpGuiLogger.this.errorCounterText.setForeground( EventRecipient_NmpGuiLogger.this.errorCounterText.getDisplay().getSystemColor(SWT.COLOR_BLACK) );
							EventRecipient_NmpGuiLogger.this.errorCounterText.setData("fgcolor", "black");
						}
					}
					if (EventRecipient_NmpGuiLogger.this.warningCounterText != null && !EventRecipient_NmpGuiLogger.this.warningCounterText.isDisposed()) {
						if (EventRecipient_NmpGuiLogger.this.warningCounter != 0) {
							EventRecipient_NmpGuiLogger.this.warningCounterText.setText( EventRecipient_NmpGuiLogger.this.al.bundle.getString("eventManager.event.warning") + ": " + EventRecipient_NmpGuiLogger.this.warningCounter );
							EventRecipient_NmpGuiLogger.this.warningCounterText.setBackground(EventRecipient_NmpGuiLogger.this.warningCounterText.getDisplay().getSystemColor(SWT.COLOR_YELLOW));
							EventRecipient_NmpGuiLogger.this.warningCounterText.setData("bgcolor", "yellow");
							EventRecipient_NmpGuiLogger.this.warningCounterText.setForeground( EventRecipient_NmpGuiLogger.this.warningCounterText.getDisplay().getSystemColor(SWT.COLOR_BLACK) );
							EventRecipient_NmpGuiLogger.this.warningCounterText.setData("fgcolor", "black");
						}
						else {
							EventRecipient_NmpGuiLogger.this.warningCounterText.setText( EventRecipient_NmpGuiLogger.this.al.bundle.getString("eventManager.event.warning") + ": " + EventRecipient_NmpGuiLogger.this.warningCounter + " (" + EventRecipient_NmpGuiLogger.this.al.bundle.getString("eventManager.noEventSince") + " " + EventRecipient_NmpGuiLogger.this.formatterAckDate.format(EventRecipient_NmpGuiLogger.this.noWarningSince) + ")" );
							EventRecipient_NmpGuiLogger.this.warningCounterText.setBackground(GuiApplicationMain.cPastelLightGreen);
							EventRecipient_NmpGuiLogger.this.warningCounterText.setData("bgcolor", "pastel_light_green");
							EventRecipient_NmpGuiLogger.this.warningCounterText.setForeground( EventRecipient_NmpGuiLogger.this.warningCounterText.getDisplay().getSystemColor(SWT.COLOR_BLACK) );
							EventRecipient_NmpGuiLogger.this.warningCounterText.setData("fgcolor", "black");
						}
					}
					// layout
					EventRecipient_NmpGuiLogger.this.countersContainer.layout();
				}
			});
		}
		/**
		 * Sets the counter text from the current row count, so 42 rows give "Filtered Events: 42"
		 * and no rows give the no-entries message. With updateCounterOnly false it also shows or
		 * hides the filter label and counter according to filterUsed, and lays out the container
		 * and its parent.
		 */
		private void updateFilterCounter(final boolean updateCounterOnly) {
			// check SWT element
			if (this.logTable == null || this.logTable.isDisposed()) return;
			
			// run method in SWT display thread
			this.logTable.getDisplay().syncExec(new Runnable() {
				public void run() {
					// get number of available TABLE items
					int cnt = EventRecipient_NmpGuiLogger.this.logTable.getItemCount();
					// prepare output message
					String message = ( (cnt == 0) ? "No log entries available for the selected filter" : "Filtered Events: " + cnt );
					// update text of counter
					if (updateCounterOnly)
						EventRecipient_NmpGuiLogger.this.filteredMsgCounterText.setText( message );
					else {
						EventRecipient_NmpGuiLogger.this.filteredMsgCounterText.setText( message );
						// check if filter used
						if (EventRecipient_NmpGuiLogger.this.filterUsed) {
							// update columns for: 
							// EventRecipient_NmpGuiLogger.this.labelFilterUsed
							// EventRecipient_NmpGuiLogger.this.filteredMsgCounterText
							// EventRecipient_NmpGuiLogger.this.countersContainer
							((GridData)EventRecipient_NmpGuiLogger.this.labelFilterUsed.getLayoutData()).exclude = false;
							EventRecipient_NmpGuiLogger.this.labelFilterUsed.setVisible(true);
							((GridData)EventRecipient_NmpGuiLogger.this.filteredMsgCounterText.getLayoutData()).exclude = false;
							EventRecipient_NmpGuiLogger.this.filteredMsgCounterText.setVisible(true);
							// Both layouts are needed because switching exclude changes how many
							// cells the grid places.
							EventRecipient_NmpGuiLogger.this.countersContainer.layout(false);
							EventRecipient_NmpGuiLogger.this.countersContainer.getParent().layout(true);
						}
						else {
							// update columns for: 
							// EventRecipient_NmpGuiLogger.this.labelFilterUsed
							// EventRecipient_NmpGuiLogger.this.countersContainer
							// EventRecipient_NmpGuiLogger.this.filteredMsgCounterText
							((GridData)EventRecipient_NmpGuiLogger.this.labelFilterUsed.getLayoutData()).exclude = true;
							EventRecipient_NmpGuiLogger.this.labelFilterUsed.setVisible(false);
							((GridData)EventRecipient_NmpGuiLogger.this.filteredMsgCounterText.getLayoutData()).exclude = true;
							EventRecipient_NmpGuiLogger.this.filteredMsgCounterText.setVisible(false);
							EventRecipient_NmpGuiLogger.this.countersContainer.layout(false);
							EventRecipient_NmpGuiLogger.this.countersContainer.getParent().layout(true);
						}
					}
				}
			});
		}
		/**
		 * Based only on the three counters, so unacknowledged events below warning are not
		 * counted.
		 */
		public boolean isAnyUnAckMessage() {
			if (this.warningCounter > 0 || this.errorCounter > 0 || this.criticalAndHigherCounter > 0)
				return true;
			else
				return false;
		}
		
		// ***
		// *** FILTER BAR SECTION
		// ***
		// filter controls
		private boolean filterUsed = false;
		/**
		 * Filter masks: bit i set means entry i of the matching list is shown. 7 selects all three
		 * relevance entries, 255 all eight severities and 15 all four sources.
		 */
		private BigInteger showRelevance = new BigInteger("7");
		private BigInteger showSeverity = new BigInteger("255");
		private BigInteger showSource = new BigInteger("15");
		/**
		 * true tests a prefix and false tests exact equality; with the empty default, every source
		 * id passes the prefix test.
		 */
		private boolean showSourceIdStartsWith = true;
		private String showSourceId = "";
		/**
		 * When set, acknowledging a row triggers a full applyFilter so the row disappears.
		 */
		private boolean showUnAckOnly = false;
		/**
		 * Toggle whose hidden data flag, not its selection state, decides whether the filter area
		 * is hidden or shown.
		 */
		private Button filterHider = null;
		private Button btExportCsv = null;
		private Button btConfigureEvents = null;
		private Label l1, l2, l3, l4, l5;
		private Button sourceIdStartsWith = null;
		private Button sourceIdEquals = null;
		private Button btApplyFilter = null;
		private Button btClearFilter = null;
		private Button btClearUnackEvents = null;
		
		/**
		 * Builds a control row (filter toggle, CSV export, event configuration) and, in a
		 * horizontally scrolled area below it, the filter grid. The list selections, the id text
		 * and the checkbox are read only when Apply is pressed, so the mask fields hold the last
		 * applied values.
		 */
		private void createFilterBar(final Composite parentComposite) {
			// create main filter composite parent
			GridLayout filterCompositeControlLayout = new GridLayout(3, false);
			filterCompositeControlLayout.marginWidth = 0;
			filterCompositeControlLayout.marginTop = 0;
			filterCompositeControlLayout.marginRight = 0;
			filterCompositeControlLayout.marginLeft = 0;
			filterCompositeControlLayout.marginHeight = 0;
			filterCompositeControlLayout.marginBottom = 0;
			
			final Composite filterControlComposite = new Composite(parentComposite, SWT.BORDER);
			filterControlComposite.setLayoutData(new GridData(GridData.FILL, GridData.BEGINNING, true, false));
			filterControlComposite.setLayout(filterCompositeControlLayout);
			
			// HIDE/SHOW BUTTON
			// check configuration value
			boolean showFilter = Boolean.parseBoolean( this.al.getApplicationConfigData().get("showLogFilter") );
			// -----
			this.filterHider = new Button(filterControlComposite, SWT.TOGGLE);
			this.filterHider.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, true, false));
			this.filterHider.setToolTipText( (showFilter ? this.al.bundle.getString("eventManager.command.hideFilter") : this.al.bundle.getString("eventManager.command.showFilter")) );
			// The hidden flag starts as the opposite of showFilter; the toggle listener flips it
			// on each press.
			this.filterHider.setData("hidden", !showFilter);
			this.filterHider.setSelection(showFilter);
			this.filterHider.setImage(filter);
			
			// TABLE EXPORT BUTTON
			this.btExportCsv = new Button(filterControlComposite, SWT.PUSH);
			this.btExportCsv.setText(this.al.bundle.getString("button.exportTable") + " (*.csv)");
			this.btExportCsv.setLayoutData(new GridData(GridData.END, GridData.BEGINNING, false, false));
			// EVENTS CONFIG BUTTON
			this.btConfigureEvents = new Button(filterControlComposite, SWT.PUSH);
			this.btConfigureEvents.setText( this.al.bundle.getString("info.txt508") );
			this.btConfigureEvents.setLayoutData(new GridData(GridData.END, GridData.BEGINNING, false, false));
			// In client mode the login manager's config-edit rights decide; otherwise the admin
			// login status does.
			this.btConfigureEvents.setEnabled((this.al.nmpClientMode) ? ClientLoginManager.getInstance().getNmpsCfgEditRights() : this.al.getAdminLoggedStatus());
			
			// SCROLLED COMPOSITE FOR FILTER CONTROL COMPOSITE
			final ScrolledComposite filterSrolledComposite = new ScrolledComposite(parentComposite, SWT.BORDER|SWT.H_SCROLL);
			filterSrolledComposite.setLayoutData(new GridData(GridData.FILL, GridData.END, true, false));
			
			// FILTER CONTROL COMPOSITE
			GridLayout filterCompositeLayout = new GridLayout(8, false);
			// Eight columns: row one has five labels, with the source-id label spanning two, then
			// a separator and a button column that each span three rows. The three lists span rows
			// two and three, beside the radio buttons, the id text and the checkbox.
			filterCompositeLayout.marginWidth = 0;
			filterCompositeLayout.marginTop = 0;
			filterCompositeLayout.marginRight = 0;
			filterCompositeLayout.marginLeft = 0;
			filterCompositeLayout.marginHeight = 0;
			filterCompositeLayout.marginBottom = 0;
			filterCompositeLayout.horizontalSpacing = 15;
			final Composite filterComposite = new Composite(filterSrolledComposite, SWT.NONE);
			filterComposite.setLayout(filterCompositeLayout);
			
			this.l1 = new Label(filterComposite, SWT.CENTER);
			this.l1.setText( this.al.bundle.getString("eventManager.label.relevance") );
			this.l1.setLayoutData(new GridData());
			this.l2 = new Label(filterComposite, SWT.CENTER);
			this.l2.setText( this.al.bundle.getString("eventManager.label.severity") );
			this.l2.setLayoutData(new GridData());
			this.l3 = new Label(filterComposite, SWT.CENTER);
			this.l3.setText( this.al.bundle.getString("eventManager.label.source") );
			this.l3.setLayoutData(new GridData());
			this.l4 = new Label(filterComposite, SWT.CENTER);
			this.l4.setText( this.al.bundle.getString("eventManager.label.sourceId") );
			this.l4.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, true, false, 2, 1));
			this.l5 = new Label(filterComposite, SWT.CENTER);
			this.l5.setText( this.al.bundle.getString("eventManager.label.unACKOnly") );
			this.l5.setLayoutData(new GridData());
			this.l5.setVisible(!this.al.nmpClientMode);
			
			Label l = new Label(filterComposite, SWT.SEPARATOR | SWT.VERTICAL);
			l.setLayoutData( new GridData(GridData.CENTER, GridData.FILL, false, true, 1, 3) );
			
			Composite buttonContainer = new Composite(filterComposite, SWT.NONE);
			buttonContainer.setLayoutData(new GridData(GridData.CENTER, GridData.BEGINNING, true, false, 1, 3));
			buttonContainer.setLayout(new GridLayout(1, false));
			
			// Entry i sets bit i of showRelevance on apply, and filterEvent tests the bit numbered
			// by the relevance id, so this order must follow the Relevance ids.
			final List relevance = new List(filterComposite, SWT.READ_ONLY|SWT.MULTI|SWT.BORDER);
			relevance.setLayoutData( new GridData(GridData.FILL, GridData.FILL, true, true, 1, 2) );
			relevance.setBackground(relevance.getDisplay().getSystemColor(SWT.COLOR_WHITE));
			relevance.add( "POSITIVE" );
			relevance.add( "NEGATIVE" );
			relevance.add( "INFO" );
			relevance.selectAll();
			// Entry i maps to bit i, and filterEvent takes the bit as the severity id shifted
			// right by four, minus one, so this order must follow those ids; DEBUG is the eighth
			// entry, bit 7.
			final List severity = new List(filterComposite, SWT.READ_ONLY|SWT.MULTI|SWT.BORDER);
			severity.setLayoutData( new GridData(GridData.FILL, GridData.FILL, true, true, 1, 2) );
			severity.setBackground(relevance.getDisplay().getSystemColor(SWT.COLOR_WHITE));
			severity.add( Severity.INFO.toString() );
			severity.add( Severity.NOTICE.toString() );
			severity.add( Severity.WARNING.toString() );
			severity.add( Severity.ERROR.toString() );
			severity.add( Severity.CRITICAL.toString() );
			severity.add( Severity.ALERT.toString() );
			severity.add( Severity.EMERGENCY.toString() );
			severity.add( Severity.DEBUG.toString() );
			severity.selectAll();
			// Entry i maps to bit i, which filterEvent tests against the source id.
			final List source = new List(filterComposite, SWT.READ_ONLY|SWT.MULTI|SWT.BORDER);
			source.setLayoutData( new GridData(GridData.FILL, GridData.FILL, true, true, 1, 2) );
			source.setBackground(relevance.getDisplay().getSystemColor(SWT.COLOR_WHITE));
			source.add( "SYSTEM" );
			source.add( "USER" );
			source.add( "DEVICE" );
			source.add( "SERVICE" );
			source.selectAll();
			
			// sourceIdStartsWith radioButton
			this.sourceIdStartsWith = new Button(filterComposite, SWT.RADIO);
			this.sourceIdStartsWith.setText( this.al.bundle.getString("info.txt710")); 
			this.sourceIdStartsWith.setLayoutData( new GridData(SWT.BEGINNING, GridData.END, false, true) );
			this.sourceIdStartsWith.setSelection( true );
			
			final GridData gd = new GridData(GridData.FILL, GridData.CENTER, true, false, 1, 2);
			gd.widthHint = 100;
			final Text sourceId = new Text(filterComposite, SWT.BORDER);
			sourceId.setBackground( sourceId.getDisplay().getSystemColor(SWT.COLOR_WHITE) );
			sourceId.setLayoutData(gd);
			
			// Hidden in client mode, where events are stored acknowledged and an
			// unacknowledged-only filter would match nothing.
			Button unAckOnly = new Button(filterComposite, SWT.CHECK);
			unAckOnly.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, false, false, 1, 2));
			unAckOnly.setVisible(!this.al.nmpClientMode);
			
			this.sourceIdEquals = new Button(filterComposite, SWT.RADIO);
			this.sourceIdEquals.setText( this.al.bundle.getString("info.txt709") );
			this.sourceIdEquals.setLayoutData(new GridData(SWT.BEGINNING, GridData.BEGINNING, false, true));
			
			this.btApplyFilter = new Button(buttonContainer, SWT.PUSH);
			this.btApplyFilter.setText( this.al.bundle.getString("button.applyFilter") );
			this.btApplyFilter.setLayoutData(new GridData(GridData.FILL, GridData.BEGINNING, true, false));
			this.btClearFilter = new Button(buttonContainer, SWT.PUSH);
			this.btClearFilter.setText( this.al.bundle.getString("info.txt963") );
			this.btClearFilter.setLayoutData(new GridData(GridData.FILL, GridData.BEGINNING, true, false));
			this.btClearUnackEvents = new Button(buttonContainer, SWT.PUSH);
			// Client mode gets fixed English text and otherwise the bundle text; the listener
			// below removes only acknowledged events that are shown.
			this.btClearUnackEvents.setText( (this.al.nmpClientMode) ? "Delete filtered events" : this.al.bundle.getString("eventManager.command.deleteFilteredEvents") );
			this.btClearUnackEvents.setLayoutData(new GridData(GridData.FILL, GridData.BEGINNING, true, false, 1, 2));
			
			// pack filter composite
			filterComposite.pack();
			
			// configure scrolled composite with filter control composite
			filterSrolledComposite.setContent(filterComposite);
			
			// LISTENER
			// apply filter
			this.btApplyFilter.addSelectionListener(new SelectionAdapter() {
				// Rebuilds the three masks from the selected indices; selecting only NEGATIVE and
				// INFO in relevance, for example, sets bits 1 and 2 for a value of 6. filterUsed
				// is false only when every mask is full, prefix mode is on with an empty id, and
				// unacknowledged-only is off.
				public void widgetSelected(SelectionEvent e) {
					// update filter values
					EventRecipient_NmpGuiLogger.this.showRelevance = BigInteger.ZERO;
					for (int i : relevance.getSelectionIndices()) {
						EventRecipient_NmpGuiLogger.this.showRelevance = EventRecipient_NmpGuiLogger.this.showRelevance.setBit(i);
					}
					EventRecipient_NmpGuiLogger.this.showSeverity = BigInteger.ZERO;
					for (int i : severity.getSelectionIndices()) {
						EventRecipient_NmpGuiLogger.this.showSeverity = EventRecipient_NmpGuiLogger.this.showSeverity.setBit(i);
					}
					EventRecipient_NmpGuiLogger.this.showSource = BigInteger.ZERO;
					for (int i : source.getSelectionIndices()) {
						EventRecipient_NmpGuiLogger.this.showSource = EventRecipient_NmpGuiLogger.this.showSource.setBit(i);
					}
					EventRecipient_NmpGuiLogger.this.showSourceIdStartsWith = EventRecipient_NmpGuiLogger.this.sourceIdStartsWith.getSelection();
					EventRecipient_NmpGuiLogger.this.showSourceId = sourceId.getText();
					EventRecipient_NmpGuiLogger.this.showUnAckOnly = unAckOnly.getSelection();
					
					// check if filter is not used...
					if ( 
						EventRecipient_NmpGuiLogger.this.showRelevance.intValue() == 7 &&
						EventRecipient_NmpGuiLogger.this.showSeverity.intValue() == 255 &&
						EventRecipient_NmpGuiLogger.this.showSource.intValue() == 15 &&
						EventRecipient_NmpGuiLogger.this.showSourceIdStartsWith &&
						EventRecipient_NmpGuiLogger.this.showSourceId.equals("") &&
						!EventRecipient_NmpGuiLogger.this.showUnAckOnly
					)
						EventRecipient_NmpGuiLogger.this.filterUsed = false;
					else
						EventRecipient_NmpGuiLogger.this.filterUsed = true;
					
					EventRecipient_NmpGuiLogger.this.applyFilter();
				}
			});
			// clear filter
			this.btClearFilter.addSelectionListener(new SelectionAdapter() {
				// Restores the default selections, then fires the apply listener so the masks and
				// filterUsed are computed again from them.
				public void widgetSelected(SelectionEvent e) {
					relevance.selectAll();
					severity.selectAll();
					source.selectAll();
					EventRecipient_NmpGuiLogger.this.sourceIdStartsWith.setSelection(true);
					EventRecipient_NmpGuiLogger.this.sourceIdEquals.setSelection(false);
					sourceId.setText("");
					unAckOnly.setSelection(false);

					// call apply filter listener
					EventRecipient_NmpGuiLogger.this.btApplyFilter.notifyListeners(SWT.Selection, null);
				}
			});
			// configure event settings
			this.btConfigureEvents.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					// run event configurator
					EventConfigurator ec = new EventConfigurator();
					// Afterwards the severity list is refilled and fully selected, but
					// showSeverity keeps its applied value until Apply is pressed; updateCounters
					// then rewrites the counter labels.
					ec.openConfiguratorWindow(parentComposite.getShell());
					// refill severity list after the configuration
					severity.removeAll();
					severity.add( Severity.INFO.toString() );
					severity.add( Severity.NOTICE.toString() );
					severity.add( Severity.WARNING.toString() );
					severity.add( Severity.ERROR.toString() );
					severity.add( Severity.CRITICAL.toString() );
					severity.add( Severity.ALERT.toString() );
					severity.add( Severity.EMERGENCY.toString() );
					severity.add( Severity.DEBUG.toString() );
					severity.selectAll();
					// pack filter composite with new severity list
					filterComposite.pack();
					// update severity counters
					EventRecipient_NmpGuiLogger.this.updateCounters();
				}
			});
			// clear all filtered events
			this.btClearUnackEvents.addSelectionListener(new SelectionAdapter() {
				// Removes from the map only events that have a row and are acknowledged.
				// Unacknowledged events and events hidden by the filter stay, counters are not
				// touched, and applyFilter then rebuilds the table from what remains.
				public void widgetSelected(SelectionEvent e) {
					TableItem[] items = EventRecipient_NmpGuiLogger.this.logTable.getItems();
					if (items != null && items.length > 0) {
						// remove events
						for (int i=0; i<items.length; i++) {
							long eventId = ((Long)items[i].getData("eventId")).longValue();
							if (EventRecipient_NmpGuiLogger.this.events.containsKey(eventId) && EventRecipient_NmpGuiLogger.this.events.get(eventId) != null && EventRecipient_NmpGuiLogger.this.events.get(eventId).isAck())
								EventRecipient_NmpGuiLogger.this.events.remove(eventId);
						}
						// apply filter to table
						EventRecipient_NmpGuiLogger.this.applyFilter();
					}
				}
			});
			// export current table elements to csv
			this.btExportCsv.addSelectionListener(new SelectionAdapter() {
				// The default name and the filter use *.csv; a cancelled dialog returns null and
				// nothing is written.
				public void widgetSelected(SelectionEvent e) {
					FileDialog fd = new FileDialog(EventRecipient_NmpGuiLogger.this.btExportCsv.getShell(), SWT.SAVE);
		            fd.setText(EventRecipient_NmpGuiLogger.this.al.bundle.getString("global.save"));
		            fd.setFileName("filtered_events.csv");
		            String[] filterExt = { "*.csv" };
		            fd.setFilterExtensions(filterExt);
		            String selected = fd.open();
		            if (selected != null)
		            	EventRecipient_NmpGuiLogger.this.exportFilteredEvents(selected, EventRecipient_NmpGuiLogger.this.logTable);
				}
			});
			// hide/show filter UI
			this.filterHider.addSelectionListener(new SelectionAdapter() {
		        // The hidden flag picks the branch. Excluding the scrolled area from layout and
		        // hiding it collapses its space, and the new state is saved as showLogFilter.
		        public void widgetSelected(SelectionEvent e) {
		        	if (!(Boolean)EventRecipient_NmpGuiLogger.this.filterHider.getData("hidden")) {
		        		// hide filter
		        		GridData gd = (GridData)filterSrolledComposite.getLayoutData();
		        		gd.exclude = true;
		        		filterSrolledComposite.setVisible(false);
		        		EventRecipient_NmpGuiLogger.this.filterHider.setData("hidden", true);
		        		EventRecipient_NmpGuiLogger.this.filterHider.setToolTipText(EventRecipient_NmpGuiLogger.this.al.bundle.getString("eventManager.command.showFilter"));
		        		EventRecipient_NmpGuiLogger.this.filterHider.pack();
		        		parentComposite.layout( true );
		        		// update configuration
		        		EventRecipient_NmpGuiLogger.this.al.getApplicationConfigData().put("showLogFilter", "false");
		        	}
		        	else {
		        		// show filter
		        		GridData gd = (GridData)filterSrolledComposite.getLayoutData();
		        		gd.exclude = false;
		        		filterSrolledComposite.setVisible(true);
		        		EventRecipient_NmpGuiLogger.this.filterHider.setData("hidden", false);
		        		EventRecipient_NmpGuiLogger.this.filterHider.setToolTipText(EventRecipient_NmpGuiLogger.this.al.bundle.getString("eventManager.command.hideFilter"));
		        		EventRecipient_NmpGuiLogger.this.filterHider.pack();
		        		parentComposite.layout( true );
		        		// update configuration
		        		EventRecipient_NmpGuiLogger.this.al.getApplicationConfigData().put("showLogFilter", "true");
		        	}
		        }
			});
			
			// invoke hide/show filter UI, if necessary
			if (!showFilter) {
				// Applies the hidden state at creation when showLogFilter is not true, including
				// when the value is missing.
				GridData gdTmp = (GridData)filterSrolledComposite.getLayoutData();
        		gdTmp.exclude = true;
        		filterSrolledComposite.setVisible(false);
        		this.filterHider.setData("hidden", true);
        		this.filterHider.setToolTipText(this.al.bundle.getString("eventManager.command.showFilter"));
        		this.filterHider.setSelection(false);
        		this.filterHider.pack();
        		parentComposite.layout( true );
			}
		}
		/**
		 * Returns true when the event passes every active filter, checked in this order: relevance
		 * bit, severity bit, source bit, source id, unacknowledged-only. For example, a severity
		 * id of 48 gives (48 >> 4) - 1 = 2, so bit 2 of showSeverity, the third severity entry,
		 * must be set.
		 */
		private boolean filterEvent(EventObject event) {
			// check relevance
			long event_relevance = event.getEvent_relevance().getId();
			// check severity
			// the severity id lies in the upper 4 bits -> shift it right by 4 and subtract 1 to get the bit index of the severity list
			long event_severity = (event.getEvent_severity().getId() >> 4) - 1;
			// boolean test variable for event filtering
			boolean pass = true;
			if (pass) pass &= this.showRelevance.testBit((int)event_relevance);
			if (pass) pass &= this.showSeverity.testBit((int)event_severity);
			if (pass) pass &= this.showSource.testBit(event.getEvent_source().getId());
			if (pass) {
				if (this.showSourceIdStartsWith)
					pass &= event.getSource_id().startsWith(this.showSourceId);
				else
					pass &= event.getSource_id().equals(this.showSourceId);
			}
			// Applies only when showUnAckOnly is set.
			if (pass && this.showUnAckOnly) pass &= (!event.isAck());
			
			return pass;
		}
		/**
		 * Rebuilds all rows: hides and empties the table, creates a row for each stored event that
		 * passes, sorts again by the current column and direction, shows the table and updates the
		 * filter bar. Rows are created in the map's key order, so the sort step sets the visible
		 * order.
		 */
		private void applyFilter() {
			// set table to visible false
			this.logTable.setVisible(false);
			// clear items from table
			this.logTable.removeAll();
			
			// get events
			EventObject event;
			Object[] keySet = this.events.keySet().toArray();
			for (int i = 0; i < keySet.length; i++) {
				// get event object from hashmap
				event = this.events.get(keySet[i]);
				// check if event object exists (not necessary)
				if (event != null) {
					// check if event is filtered
					if (this.filterEvent(event))
						this.createTableItem((Long)keySet[i], event);
				}
			}
			
			// update sorting
			Event e = new Event();
			e.detail = this.logTable.getSortDirection();
			this.logTable.getSortColumn().notifyListeners(SWT.Selection, e);
			
			// table is visible again...
			this.logTable.setVisible(true);
			
			// update filter counter...
			this.updateFilterCounter(false);
		}
		/**
		 * Writes the shown rows in current table order, one line each. An empty table returns
		 * before any file is created, and exceptions go to the debug log.
		 */
		private void exportFilteredEvents(String exportPath, Table logTable) {
			// check SWT element
			if (logTable == null || logTable.isDisposed()) return;
			
			try {
				// get columns and items
				TableColumn[] tableColumns = logTable.getColumns();
				TableItem[] tableItems = logTable.getItems();
				
				// check columns and items
				if (tableColumns == null || tableColumns.length <= 0 || tableItems == null || tableItems.length <= 0) return;
				
				// create BufferedWriter
				BufferedWriter out = new BufferedWriter(new FileWriter(exportPath));
				
				// export table...
				String header = "";
				// Starting at index 1 leaves out the icon column in the header and in every row;
				// each field, the last included, is followed by a semicolon.
				for (int i=1; i<tableColumns.length; i++) {
					header += tableColumns[i].getText() + ";";
				}
				out.write(header + "\n");
				String dataRow;
				for (TableItem tableItem : tableItems) {
					dataRow = "";
					for (int col = 1; col<tableColumns.length; col++) {
						dataRow += tableItem.getText(col) + ";";
					}
					out.write(dataRow  + "\n");
				}
				
				// close write
				out.close();
			} catch (Exception e) {
				NmpLogManager.getLogManager().debugLog(e);
			}
		}

		// REFRESH LANGUAGE
		public void refreshLanguage() {
			// Reads every bundle text again for the info bar, the table columns and the filter
			// bar; any exception ends the refresh silently.
			try {
				// info bar
				this.labelCounter.setText(" " + this.al.bundle.getString("eventManager.unackEventsCount") + ":   ");
				this.updateCounters();
				this.labelFilterUsed.setText(" " + this.al.bundle.getString("eventManager.filterUsed") + ":   ");
				this.updateFilterCounter(true);
				
				// info table...
				String[] columnNames = {"", this.al.bundle.getString("info.txt1002"), "ACK (" + this.al.bundle.getString("info.txt1001") + ")", "Relevance", "Severity", "Event source", "Source ID", this.al.bundle.getString("info.txt999")};
				// EXCEPTION !!! NMP CLIENT MODE !!!
				// No ACK column on SWT LOGGER instance in NMPS CLIENT mode !!!
				if (this.al.nmpClientMode) columnNames = new String[] {"", this.al.bundle.getString("info.txt1002"), "Relevance", "Severity", "Event source", "Source ID", this.al.bundle.getString("info.txt999")};
				// The loop runs over the table's column count with the name array for the current
				// mode, so both have the same length.
				for (int i=0; i<this.logTable.getColumnCount(); i++) {
					TableColumn tc = this.logTable.getColumn(i);
					tc.setText(columnNames[i]);
				}
				
				// filter controls
				boolean showFilter = Boolean.parseBoolean( this.al.getApplicationConfigData().get("showLogFilter") );
				this.filterHider.setText( 
					showFilter ? 
						"<A>" + this.al.bundle.getString("eventManager.command.hideFilter") + "</A>" : 
						"<A>" + this.al.bundle.getString("eventManager.command.showFilter") + "</A>" 
				);
				this.btClearUnackEvents.setText( (this.al.nmpClientMode) ? "Delete filtered events" : this.al.bundle.getString("eventManager.command.deleteFilteredEvents") );
				this.btExportCsv.setText(this.al.bundle.getString("button.exportTable") + " (*.csv)");
				this.btClearFilter.setText( this.al.bundle.getString("info.txt963") );
				this.btConfigureEvents.setText( this.al.bundle.getString("info.txt508") );
				this.btApplyFilter.setText( this.al.bundle.getString("button.applyFilter") );
				this.sourceIdEquals.setText( this.al.bundle.getString("info.txt709") );
				this.sourceIdStartsWith.setText( this.al.bundle.getString("info.txt710") );
				this.l1.setText( this.al.bundle.getString("eventManager.label.relevance") );
				this.l2.setText( this.al.bundle.getString("eventManager.label.severity") );
				this.l3.setText( this.al.bundle.getString("eventManager.label.source") );
				this.l4.setText( this.al.bundle.getString("eventManager.label.sourceId") );
				this.l5.setText( this.al.bundle.getString("eventManager.label.unACKOnly") );
				
				// filter hider text when the filter is hidden
				if (!showFilter) this.filterHider.setText( "<A>" + this.al.bundle.getString("eventManager.command.showFilter") + "</A>" );
				
				// layout
				this.logTable.getParent().layout();
			} catch (Exception e) { }
		}
	// END SWT ELEMENTS SECTION
	//

	// private event object class
	private class EventObject {
		// class members
		private long timestamp = -1;
		/**
		 * These defaults are replaced by the constructor, which is the only place events are built
		 * here.
		 */
		private Source event_source = Source.SYSTEM;
		private String source_id = "";
		private int event_type = -1;
		private Relevance event_relevance = Relevance.INFO;
		private Severity event_severity = Severity.NOTICE;
		private String event_text = "";
		/**
		 * -1 means unacknowledged; any other value is the ack time and makes isAck true.
		 */
		private long ackTimestamp = -1;
		
		// constructor
		public EventObject(long timestamp, Source event_source, String source_id, int event_type, Relevance event_relevance, Severity event_severity, String event_text, long ackTimestamp) {
			this.timestamp = timestamp;
			this.event_source = event_source;
			this.source_id = source_id;
			this.event_type = event_type;
			this.event_relevance = event_relevance;
			this.event_severity = event_severity;
			this.event_text = event_text;
			this.ackTimestamp = ackTimestamp;
		}
		
		// getter + setter for class members
		public long getTimestamp() {
			return timestamp;
		}
		public void setTimestamp(long timestamp) {
			this.timestamp = timestamp;
		}
		public Source getEvent_source() {
			return event_source;
		}
		public void setEvent_source(Source event_source) {
			this.event_source = event_source;
		}
		public String getSource_id() {
			return source_id;
		}
		public void setSource_id(String source_id) {
			this.source_id = source_id;
		}
		public int getEvent_type() {
			return event_type;
		}
		public void setEvent_type(int event_type) {
			this.event_type = event_type;
		}
		public Relevance getEvent_relevance() {
			return event_relevance;
		}
		public void setEvent_relevance(Relevance event_relevance) {
			this.event_relevance = event_relevance;
		}
		public Severity getEvent_severity() {
			return event_severity;
		}
		public void setEvent_severity(Severity event_severity) {
			this.event_severity = event_severity;
		}
		public String getEvent_text() {
			return event_text;
		}
		public void setEvent_text(String event_text) {
			this.event_text = event_text;
		}
		public boolean isAck() {
			if (this.ackTimestamp != -1)
				return true;
			else
				return false;
		}
		public long getAckTimestamp() {
			return this.ackTimestamp;
		}
		public void setAckTimestamp(long ackTimestamp) {
			this.ackTimestamp = ackTimestamp;
		}
	}
	
	// private Sorting Listener Class
	private class SortListenerFactory implements Listener {
		/**
		 * Locale-aware text comparison for the text columns, using the default locale.
		 */
		private Collator col = Collator.getInstance( Locale.getDefault() );
		public SortListenerFactory() { }
		/**
		 * Each column's listener is a fresh instance returned from here, so its colIndex and
		 * updown belong to that column alone; the instance that calls this method is not attached
		 * anywhere.
		 */
		public Listener getListener() {
			return new SortListenerFactory();
		}
		
		// class members
		private int colIndex = 0;
		/**
		 * Factor applied to every comparator result: -1 at the start and flipped on each click on
		 * the column that is already sorted.
		 */
		private int updown = -1;
		private Comparator<TableItem> strComparator = new Comparator<TableItem>() {
			public int compare(TableItem t1, TableItem t2) {
				// The time-column text is parsed back to epoch milliseconds, and the resulting
				// digit strings are compared. If parsing fails, the text not yet converted is
				// compared as it stands.
				if ( SortListenerFactory.this.colIndex == 1 ) {
					// column with event timestamp...sort it correctly...
					String v1 = t1.getText( SortListenerFactory.this.colIndex );
		            String v2 = t2.getText( SortListenerFactory.this.colIndex );
					try {
		            	v1 = EventRecipient_NmpGuiLogger.this.formatterDate.parse(v1).getTime() + "";
		            	v2 = EventRecipient_NmpGuiLogger.this.formatterDate.parse(v2).getTime() + "";
		            }
		            catch (ParseException e) {}
		            return SortListenerFactory.this.col.compare(v1, v2) * SortListenerFactory.this.updown;
				}
				else if ( !EventRecipient_NmpGuiLogger.this.al.nmpClientMode && SortListenerFactory.this.colIndex == EventRecipient_NmpGuiLogger.this.ACK_COLUMN_IDX ) {
					// column with ACK timestamp...sort it correctly...
					long v1 = (Long)t1.getData("ackTimestamp");
		            // The ACK column compares the raw ackTimestamp data, so unacknowledged rows
		            // (-1) come before every acknowledged row when updown is 1, and after them
		            // when it is -1.
		            long v2 = (Long)t2.getData("ackTimestamp");
		            if (v1 > v2)
		            	return 1 * SortListenerFactory.this.updown;
		            else {
		            	if (v1 < v2)
		            		return -1 * SortListenerFactory.this.updown;
		            	else
		            		return 0 * SortListenerFactory.this.updown;
		            }
				}
				else {
					// STRING sorting case...
					String v1 = t1.getText( SortListenerFactory.this.colIndex );
		            String v2 = t2.getText( SortListenerFactory.this.colIndex );
		            return SortListenerFactory.this.col.compare(v1, v2) * SortListenerFactory.this.updown;
				}
			}
		};
		/**
		 * Compares IPv4 source ids numerically. Ids that are missing or not IPv4 sort after valid
		 * ones and are compared as text among themselves; unparseable ids return -1 * updown.
		 */
		private Comparator<TableItem> cIp = new Comparator<TableItem>() {
			public int compare(TableItem t1, TableItem t2) {
				// Reads the raw sourceId data, so an appended device name does not affect the
				// order.
				String ip1 = (String)t1.getData("sourceId");
				String ip2 = (String)t2.getData("sourceId");
				
				if ( (ip1 != null && EventRecipient_NmpGuiLogger.this.al.isValidIPv4(ip1)) &&
					 (ip2 != null && EventRecipient_NmpGuiLogger.this.al.isValidIPv4(ip2)) ) {
					try {
						String[] ipBytesA = ip1.split("\\.");
						String[] ipBytesB = ip2.split("\\.");
						
						long aa = 0L, bb = 0L;
						// i runs from 3 down to 0 with weight 256^(3-i), so the last part counts
						// once and the first part 256^3 times; += converts each double product
						// back into the long sum.
						for ( int i = 3; i >=0; --i ) {
							// it is necessary to use the modulo operator, because we want to
							// prevent values above 255
							aa += Integer.parseInt(ipBytesA[i]) % 256 * Math.pow(256, 3-i);
							bb += Integer.parseInt(ipBytesB[i]) % 256 * Math.pow(256, 3-i);
						}

						if ( aa > bb )
							return 1 * SortListenerFactory.this.updown;
						else if ( aa < bb )
							return -1 * SortListenerFactory.this.updown;
						else
							return 0 * SortListenerFactory.this.updown;
					}
					catch ( NumberFormatException e ) {
						return -1 * SortListenerFactory.this.updown;
					}
				}
				else {
					// When only one id is a valid IPv4 address, that one comes first (multiplied
					// by updown); when neither is valid, null ids count as empty text and the
					// collator decides.
					boolean valid1 = ip1 != null && EventRecipient_NmpGuiLogger.this.al.isValidIPv4(ip1);
					boolean valid2 = ip2 != null && EventRecipient_NmpGuiLogger.this.al.isValidIPv4(ip2);
					if (valid1 != valid2)
						return (valid1 ? -1 : 1) * SortListenerFactory.this.updown;
					return SortListenerFactory.this.col.compare(ip1 == null ? "" : ip1, ip2 == null ? "" : ip2) * SortListenerFactory.this.updown;
				}
			}
		};
		
		// handle event
		public void handleEvent(Event e) {
			// get current Table column
			TableColumn currentColumn = (TableColumn) e.widget;
			// get current Table column parent element
			Table table = currentColumn.getParent();
			// selected event
			if (e.detail == SWT.NONE) {
				// A header click arrives with detail SWT.NONE and toggles. Calls from
				// addEventEntry and applyFilter pass the current direction as detail, so they skip
				// this block and only sort again.
				int sortDirection = table.getSortDirection();
				int newSortDirection;
				if (sortDirection == SWT.UP)
					newSortDirection = SWT.DOWN;
				else
					newSortDirection = SWT.UP;
				// up-down criteria...
				if (currentColumn == table.getSortColumn()) {
					// Clicking the column that is already sorted flips both this listener's factor
					// and the table's arrow; clicking another column keeps the arrow and uses that
					// column's stored factor.
					this.updown = (this.updown == 1) ? -1 : 1;
					// -------------------------------
					table.setSortDirection(newSortDirection);
				}
				else
					table.setSortDirection(sortDirection);
				// callback sort column
				table.setSortColumn(currentColumn);
			}
		    /* Call to search for the current column */
			this.colIndex = this.searchColumnIndex(currentColumn);
			// set redraw on table to false
			table.setRedraw(false);
		    /* Sort the table items based on the new sorted column */
			TableItem[] items = table.getItems();
			// The source-id column, index 5 in client mode and 6 otherwise, uses the IPv4
			// comparator; every other column uses the text and timestamp comparator.
			if ( this.colIndex == (EventRecipient_NmpGuiLogger.this.al.nmpClientMode ? EventRecipient_NmpGuiLogger.this.SRC_ID_COLUMN_IDX - 1 : EventRecipient_NmpGuiLogger.this.SRC_ID_COLUMN_IDX) )
				Arrays.sort(items, this.cIp);
			else
				Arrays.sort(items, this.strComparator);
			//
			table.setItemCount(items.length);
			// Each sorted row is copied into a new item at index i, ahead of the old items, and
			// the old item is then disposed, so once the loop ends only the new items remain, in
			// sorted order. Every data key the other handlers read has to be copied here, or rows
			// lose it after the first sort.
			for (int i = 0; i < items.length; i++) {
				// for each TABLEITEM
				TableItem item = new TableItem(table, SWT.NONE, i);
				
				// Only whole-row colors are copied; the white icon cell and the ACK cell marking
				// are set again separately.
				item.setForeground(items[i].getForeground());
				item.setBackground(items[i].getBackground());
				// set background colour of first element to white (for not using pastel_orange/pastel_lightorange background for severity errors)
				item.setBackground(0, EventRecipient_NmpGuiLogger.this.logTable.getDisplay().getSystemColor(SWT.COLOR_WHITE));
				item.setImage(0, items[i].getImage(0));
				// getData copies every cell's text in one array.
				item.setText(this.getData(items[i]));
				item.setData("eventId", items[i].getData("eventId"));
				item.setData("ackTimestamp", items[i].getData("ackTimestamp"));
				item.setData("source", items[i].getData("source"));
				item.setData("sourceId", items[i].getData("sourceId"));
				item.setData("severity", items[i].getData("severity"));
				// ACK/UNACK MESSAGE
				if ( ((Long)items[i].getData("ackTimestamp")).longValue() == -1 ) {
					item.setForeground(EventRecipient_NmpGuiLogger.this.ACK_COLUMN_IDX, EventRecipient_NmpGuiLogger.this.logTable.getDisplay().getSystemColor(SWT.COLOR_RED));
					item.setBackground(EventRecipient_NmpGuiLogger.this.ACK_COLUMN_IDX, EventRecipient_NmpGuiLogger.this.logTable.getDisplay().getSystemColor(SWT.COLOR_BLACK));
				}

				// Delete TableItem from the Original Table
				items[i].dispose();
			}// end for
			// set redraw back on table
			table.setRedraw(true);
		}
		
		// private methods

		// Method to prepare TableObject
		private String[] getData(TableItem t) {
			Table table = t.getParent();
			int colCount = table.getColumnCount();
			String[] s = new String[colCount];
			for (int i = 0; i < colCount; i++) {
				s[i] = t.getText(i);
			}
			return s;
		}
		
		// Method to search current column number
		private int searchColumnIndex(TableColumn currentColumn) {
			// Matches by identity and returns 0 when the column is not found.
			Table table = currentColumn.getParent();
			int in = 0;
			for (int i = 0; i < table.getColumnCount(); i++) {
				if (table.getColumn(i) == currentColumn) {
					in = i;
				}
			}
			return in;
		}
	}
	
	// event icons (shared by all instances)
	private static Image imgInf = null;
	/**
	 * Shared icons, created by the first initIcons call that finds each one null.
	 */
	private static Image imgOk = null;
	private static Image imgWrn = null;
	private static Image imgErr = null;
	private static Image imgCrit = null;
	private static Image filter = null;
	
	// initialize method for the icons (...necessary for the icon table)
	private void initIcons() {
		// Each icon loads only while its field is null, so later tables reuse it. A missing
		// resource leaves the field null, and an IOException from close skips the icons after it.
		try {
			if (imgOk == null) {
				// get InputStream for the image 
				InputStream is = EventRecipient_NmpGuiLogger.class.getResourceAsStream("/images/app_img/message_ok.png");
				if (is != null) {
					imgOk = new Image(GuiDisplay.getDisplayInstance(), is);
					is.close();
				}
			}
			if (imgErr == null) {
				// get InputStream for the image
				InputStream is = EventRecipient_NmpGuiLogger.class.getResourceAsStream("/images/app_img/message_error.png");
				if (is != null) {
					imgErr = new Image(GuiDisplay.getDisplayInstance(), is);
					is.close();
				}
			}
			if (imgCrit == null) {
				// get InputStream for the image
				InputStream is = EventRecipient_NmpGuiLogger.class.getResourceAsStream("/images/app_img/message_critical.png");
				if (is != null) {
					imgCrit = new Image(GuiDisplay.getDisplayInstance(), is);
					is.close();
				}
			}
			if (imgInf == null) {
				// get InputStream for the image
				InputStream is = EventRecipient_NmpGuiLogger.class.getResourceAsStream("/images/app_img/message_info.png");
				if (is != null) {
					imgInf = new Image(GuiDisplay.getDisplayInstance(), is);
					is.close();
				}
			}
			if (imgWrn == null) {
				// get InputStream for the image
				InputStream is = EventRecipient_NmpGuiLogger.class.getResourceAsStream("/images/app_img/message_trap.png");
				if (is != null) {
					imgWrn = new Image(GuiDisplay.getDisplayInstance(), is);
					is.close();
				}
			}
			// The funnel image becomes the filter toggle's icon in createFilterBar.
			if (filter == null) {
				// get InputStream for the image
				InputStream is = EventRecipient_NmpGuiLogger.class.getResourceAsStream("/icons/o_collection_office/16x16/funnel.png");
				if (is != null) {
					filter = new Image(GuiDisplay.getDisplayInstance(), is);
					is.close();
				}
			}
		} catch (IOException e) { }
	}
	
	// sound notification method
	private void soundNotification(int event_type, long event_mode) {
		//-----------------------
		// SOUND NOTIFICATION (BEEP)
		// check if severity is enabled for this source...and sound notification for this source
		long event_severity = (event_mode & 0xF0);
		// Bits 4 to 7 of event_mode are compared with Severity ids. Sound is wanted only when that
		// value is not DISABLED and every bit of NOTIFY_SOUND_ENABLED is set in event_mode.
		boolean event_sound_notify = ( (event_severity != Severity.DISABLED.getId()) && ((event_mode & EventsConfig.NOTIFY_SOUND_ENABLED) == EventsConfig.NOTIFY_SOUND_ENABLED) );
		// -> if beep enabled, play audio sample
		if ( ApplicationLogic.getApplicationLogicInstance().getApplicationConfigData().get("soundAlarm").equals("1") && event_sound_notify ) {
			// Sound also needs the soundAlarm config value "1". CRITICAL, ERROR and WARNING play
			// the error sample, and every other severity value, ALERT and EMERGENCY included,
			// plays the alarm sample.
			if (event_severity != Severity.CRITICAL.getId() && event_severity != Severity.ERROR.getId() && event_severity != Severity.WARNING.getId())
				SoundPlayer.playAlarm();
			else
				SoundPlayer.playError();
		}
		// END SOUND NOTIFICATION
		//-----------------------
	}
}
