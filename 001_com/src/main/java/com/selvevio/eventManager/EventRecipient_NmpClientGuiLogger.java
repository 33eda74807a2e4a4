/*
 * Shows the events stored in the server's APP.events table in a paged, sortable and filterable SWT
 * table. Above the table sit counters of unacknowledged events. Users can acknowledge, export or
 * delete events. createLoggerTable builds the info bar, the table, the control bar and the filter
 * bar in that order. It then starts a Timer task that calls setTableData every 15 seconds; each
 * call refreshes the counters through the remote event manager and reloads the current 300-row
 * page with an OFFSET/FETCH query. The filter bar, setSelectWhereSearchIn, the column headers and
 * the paging buttons all share the WHERE strings, the sort fields and the table's "OFFSET" data
 * value. Each of them rewrites these and then triggers a reload. Database work runs on the timer
 * thread or on the calling thread, and widget updates go through Display.syncExec.
 * Acknowledgements are queued and sent in batches by a one-shot timer task, and events pushed
 * through event() are ignored in favour of polling.
 */
package com.selvevio.eventManager;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.applicationLogic.ApplicationLogic.NmpMode;
import com.selvevio.client_server.beans.RemoteEventManager;
import com.selvevio.client_server.client.ClientCommands;
import com.selvevio.client_server.client.ClientLoginManager;
import com.selvevio.client_server.client.ServerConfigurations;
import com.selvevio.client_server.dbConnection.DbConnectionPool_NmpClient;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceList.DevicesList;
import com.selvevio.eventManager.EventsConfig.Relevance;
import com.selvevio.eventManager.EventsConfig.Severity;
import com.selvevio.eventManager.EventsConfig.Source;
import com.selvevio.gui.DevicesGuiTree;
import com.selvevio.gui.GuiApplicationMain;
import com.selvevio.gui.GuiDisplay;
import com.selvevio.gui.MsgBox;
import com.selvevio.log.NmpLogManager;
import com.selvevio.smartOffice.controller.SmartOfficeModelController;
import com.selvevio.smartOffice.controller.SmartOfficeTreeController;
import com.selvevio.smartOffice.model.smartOfficeModel.DeviceNode;
import com.selvevio.smartOffice.model.smartOfficeModel.SmartDirectorNode;
import com.selvevio.smartOffice.views.events.EventsView;
import com.selvevio.smartOffice.views.smartOfficeTopology.SmartTopologyView;
import com.selvevio.tools.SoundPlayer;
import com.selvevio.tools.helpers.SwtHelper;
import com.selvevio.tools.services.ServicesLogicHandler;
import com.selvevio.tools.services.logic.objects.ServiceObject;
import com.selvevio.tools.services.view.service.ServiceWindow;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingQueue;

import javax.sql.DataSource;

import brivano.view.networkElementManager.NetworkElementManagerPerspectiveController;
import brivano.view.smartOffice.SmartOfficePerspectiveController;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.custom.ScrolledComposite;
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
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * EventRecipient_NmpClientGuiLogger displays the events stored in the server database in a paged, filterable table.
 */
public class EventRecipient_NmpClientGuiLogger extends EventRecipient {

	//-------------------------------------------------------------------------------------------------------
	//command, constants, variables
	//-------------------------------------------------------------------------------------------------------

	private ApplicationLogic al = null;

	/**
	 * Formats the "no event since" timestamps in the counter texts as day.month.year
	 * hours:minutes:seconds.
	 */
	private SimpleDateFormat formatterDate = null;

	/**
	 * Owns the client-side pool; setUp in the constructor yields the DataSource used by every
	 * direct SQL query here.
	 */
	private DbConnectionPool_NmpClient dbConnectionPool = null;

	/**
	 * Stays null if pool setup fails, in which case each getConnection call throws and the
	 * surrounding catch logs it.
	 */
	private DataSource dataSource = null;

	/**
	 * Database column name taken from the clicked header's "column_db_id" data and placed verbatim
	 * after ORDER BY in the page query.
	 */
	private String SELECT_ORDER_BY_COLUMN = "EVENT_TIME";

	/**
	 * Holds "DESC" or "ASC"; the sort listener maps SWT.UP to "DESC", so the default state lists
	 * the newest events first.
	 */
	private String SELECT_ORDER_BY_ASC_DESC = "DESC";

	/**
	 * Either empty or a full clause starting with "WHERE". It is shared by the page query, the
	 * COUNT query, the CSV export and the bulk delete, so all four see the same rows.
	 */
	private String SELECT_WHERE = "";

	/**
	 * Starts with the unacknowledged-user condition in every branch that assigns it, and is handed
	 * to the server for the bulk acknowledge, so that operation only ever targets rows without an
	 * acknowledging user.
	 */
	private String UPDATE_WHERE = "WHERE EVENT_ACK_USER_ID IS NULL";

	/**
	 * A bare condition without the WHERE keyword, set from outside through setSelectWhereSearchIn.
	 * It is ANDed into every filter and passed alone to getEventCounters, so the counters follow
	 * this scope and not the filter bar.
	 */
	private String SELECT_SEARCH_IN = "";

	/**
	 * Event ids acknowledged in the GUI but not yet sent to the server; the ack timer task drains
	 * it in batches.
	 */
	private LinkedBlockingQueue<Long> ackEventsQueue = null;

	/**
	 * A single java.util.Timer runs the periodic refresh, the ack batches, the export and the bulk
	 * operations one after another on its background thread, so a long export delays the next
	 * refresh.
	 */
	private Timer timer = null;

	/**
	 * Multiplied by 1000 when scheduled, so the table reloads every 15 000 ms.
	 */
	private int refreshPeriod = 15; // [s]

	/**
	 * Kept so unregister can cancel it; the task also cancels itself once the table is disposed.
	 */
	private TimerTask timerTask_dataRefresh = null;

	/**
	 * Delay before queued acknowledgements are sent, giving further clicks time to join the same
	 * batch.
	 */
	private int ackEventPeriod = 5; // [s]

	/**
	 * Non-null only while an ack batch is scheduled; ackEvent uses this to avoid scheduling a
	 * second task.
	 */
	private TimerTask timerTask_ackEvent = null;

	/**
	 * Fetched once in the constructor and used for acks, bulk acks and deletes; getEventCounters
	 * fetches its own fresh reference instead.
	 */
	private RemoteEventManager remoteEventManager = null;

	/**
	 * Only sets up non-GUI state (formatter, queue, timer thread, DB pool, remote manager);
	 * widgets are built later by createLoggerTable.
	 */
	public EventRecipient_NmpClientGuiLogger(String recipient_id) {
		super(recipient_id);

		al = ApplicationLogic.getApplicationLogicInstance();

		formatterDate = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");

		ackEventsQueue = new LinkedBlockingQueue<Long>();

		timer = new Timer("Timer: EventRecipient_NmpClientGuiLogger");

		dbConnectionPool = new DbConnectionPool_NmpClient();

		// Pool setup and remote lookup share one try, so a pool failure also skips the remote
		// lookup and leaves both fields null; the exception is only logged.
		try {
			dataSource = dbConnectionPool.setUp();

			remoteEventManager = ClientCommands.getClientCommands().getRemoteEventManager();

		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
		}
	}

	/**
	 * Sets the outer search scope and replaces any filter-bar conditions with it alone; an empty
	 * string removes the scope. The argument must not be null because equals is called on it.
	 * Example: "EVENT_SRC = 2" gives SELECT_WHERE "WHERE EVENT_SRC = 2" and UPDATE_WHERE "WHERE
	 * EVENT_ACK_USER_ID IS NULL AND EVENT_SRC = 2".
	 */
	public void setSelectWhereSearchIn(String where) {
		this.SELECT_SEARCH_IN = where;

		if (!where.equals("")) {
			this.SELECT_WHERE = "WHERE " + this.SELECT_SEARCH_IN;

			this.UPDATE_WHERE = "WHERE EVENT_ACK_USER_ID IS NULL AND " + this.SELECT_SEARCH_IN;
		} else {
			this.SELECT_WHERE = "";

			this.UPDATE_WHERE = "WHERE EVENT_ACK_USER_ID IS NULL";
		}

		// Before createLoggerTable has run there is no table, so only the strings change and the
		// first refresh picks them up; otherwise the view jumps to the first page and reloads with
		// counters.
		if (this.logTable != null && !this.logTable.isDisposed()) {
			this.logTable.setData("OFFSET", 0);

			setTableData_BussyIndicator(true);
		}
	}

	/**
	 * Left empty because this recipient shows what the server stored, read by polling the
	 * database, not events pushed to it.
	 */
	@Override
	public void event(long timestamp, Source event_source, String source_id, int event_type,
			Relevance event_relevance, Severity event_severity, long event_mode, String event_text) {
	}

	/**
	 * Registers under the id given to the constructor, so a second instance with the same id takes
	 * the same key in the event manager.
	 */
	@Override
	public void register() {
		EventManager.getEventManager().registerRecipient(this.recipient_id, this);
	}

	/**
	 * Each cancel sits in its own try with ignored exceptions, so a failure cancelling the task
	 * still lets the timer thread be stopped.
	 */
	@Override
	public void unregister() {
		try {
			if (this.timerTask_dataRefresh != null) {
				this.timerTask_dataRefresh.cancel();
				this.timerTask_dataRefresh = null;
			}
		} catch (Exception e) {
		}

		try {
			if (this.timer != null) {
				this.timer.cancel();
				this.timer = null;
			}
		} catch (Exception e) {
		}
	}

	//-------------------------------------------------------------------------------------------------------
	//logTable table
	//-------------------------------------------------------------------------------------------------------

	private int ACK_COLUMN_IDX = 2;

	/**
	 * ACK_COLUMN_IDX (2) and this index (3) point at the acknowledge time and acknowledging-user
	 * columns of the header arrays in createLoggerTable; changing the column order requires
	 * changing both.
	 */
	private int ACK_USER_COLUMN_IDX = 3;

	/**
	 * Index of the "Source ID" column, read as a fallback when a row has no "source_id_raw" data.
	 */
	private int SRC_ID_COLUMN_IDX = 7;

	/**
	 * Rows per page. It sets the number of pre-created table items, the FETCH size, the paging
	 * step and the loop bound in setTableData.
	 */
	private int PAGE_SIZE = 300;

	/**
	 * Created by createLoggerTable; every method checks it for null or disposal before use because
	 * the timer can outlive the widget.
	 */
	private Table logTable = null;

	/**
	 * Table for displaying log messages
	 *
	 * @param parentControl
	 */
	public Table createLoggerTable(Composite parentControl) {
		// The info bar is created first so it sits above the table in the parent's grid. The icons
		// must be loaded before the control bar, whose buttons use them.
		createInfoBar(parentControl);

		initIcons();

		// SWT.SINGLE limits the selection to one row, which the ack and show-object handlers rely
		// on when they read element 0.
		this.logTable = new Table(parentControl, SWT.SINGLE | SWT.FULL_SELECTION | SWT.BORDER);
		this.logTable.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		this.logTable.setBackground(parentControl.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		this.logTable.setHeaderVisible(true);
		this.logTable.setLinesVisible(true);

		//start with the first page

		this.logTable.setData("OFFSET", 0);

		//create log table header columns

		String[] columnNames = { "", this.al.bundle.getString("info.txt1002"),
				"ACK (" + this.al.bundle.getString("info.txt1001") + ")", "ACK (user)", "Relevance",
				"Severity", "Event source", "Source ID", this.al.bundle.getString("info.txt999") };

		// The 4000-pixel message column lets long messages run on horizontally instead of being
		// cut at the table edge.
		int[] columnSizes = { 25, 145, 145, 100, 100, 100, 100, 180, 4000 };

		// Index-aligned with columnNames; each entry is stored on its column as "column_db_id" and
		// becomes the ORDER BY column when that header is clicked.
		String[] columnDbId = { "EVENT_ID", "EVENT_TIME", "EVENT_ACK_TIME", "EVENT_ACK_USER_ID",
				"EVENT_RELEVANCE", "EVENT_SEVERITY", "EVENT_SRC", "EVENT_SRC_ID", "EVENT_MESSAGE" };

		for (int i = 0; i < columnNames.length; i++) {
			TableColumn tc = new TableColumn(this.logTable, SWT.NONE);
			tc.setText(columnNames[i]);
			tc.setWidth(columnSizes[i]);
			tc.setData("column_db_id", columnDbId[i]);

			// The icon column (0) and the message column (last) get no sort listener, so clicking
			// them does nothing.
			if ((i == 0) || (i == columnNames.length - 1)) {
				continue;
			}

			// Each header gets its own listener instance. getListener returns a fresh instance,
			// and the handler works only through the enclosing object's fields.
			final class SortListenerFactory implements Listener {
				private SortListenerFactory() {
				}

				public Listener getListener() {
					return new SortListenerFactory();
				}

				@Override
				public void handleEvent(Event e) {
					TableColumn sortColumn = EventRecipient_NmpClientGuiLogger.this.logTable.getSortColumn();
					TableColumn currentColumn = (TableColumn) e.widget;
					int dir = EventRecipient_NmpClientGuiLogger.this.logTable.getSortDirection();

					// Clicking the current sort column flips the direction; clicking another
					// column makes it the sort column and starts at SWT.UP.
					if (sortColumn == currentColumn) {
						dir = dir == SWT.UP ? SWT.DOWN : SWT.UP;
					} else {
						EventRecipient_NmpClientGuiLogger.this.logTable.setSortColumn(currentColumn);

						dir = SWT.UP;
					}

					// SWT.UP is sent as "DESC" and SWT.DOWN as "ASC", matching the initial state
					// of time column plus SWT.UP showing newest first.
					EventRecipient_NmpClientGuiLogger.this.SELECT_ORDER_BY_ASC_DESC = dir == SWT.UP ? "DESC"
							: "ASC";

					EventRecipient_NmpClientGuiLogger.this.SELECT_ORDER_BY_COLUMN = (String) currentColumn
							.getData("column_db_id");

					EventRecipient_NmpClientGuiLogger.this.logTable.setSortDirection(dir);

					// Reloads only the current page, without counters, using the new ORDER BY;
					// redraw is suspended so rows are not repainted one by one during the fill.
					EventRecipient_NmpClientGuiLogger.this.logTable.setRedraw(false);

					setTableData(false);

					EventRecipient_NmpClientGuiLogger.this.logTable.setRedraw(true);
				}
			}

			tc.addListener(SWT.Selection, new SortListenerFactory().getListener());
		}

		//set default sort column

		this.logTable.setSortColumn(this.logTable.getColumn(1));
		// Marks the time column with an up arrow to match the initial SELECT_ORDER_BY_COLUMN
		// "EVENT_TIME" and SELECT_ORDER_BY_ASC_DESC "DESC".
		this.logTable.setSortDirection(SWT.UP);

		//custom drawing of the last (message) column

		Listener paintListener = new Listener() {
			// Owner-draws the message column only. MeasureItem widens the cell to the text's full
			// extent, EraseItem suppresses native text drawing, and PaintItem draws the text
			// itself with a transparent background.
			@Override
			public void handleEvent(Event event) {
				// last column
				if (event.index == EventRecipient_NmpClientGuiLogger.this.logTable.getColumnCount() - 1) {
					switch (event.type) {
					// Reports the full text width and at least the text height, so the row is tall
					// enough and the cell is not clipped to the column's nominal width.
					case SWT.MeasureItem: {
						TableItem item = (TableItem) event.item;
						String text = item.getText(event.index);
						Point size = event.gc.textExtent(text);
						event.width = size.x;
						event.height = Math.max(event.height, size.y);
						break;
					}
					case SWT.PaintItem: {
						TableItem item = (TableItem) event.item;
						String text = item.getText(event.index);
						Point size = event.gc.textExtent(text);
						int offset2 = event.index == 0 ? Math.max(0, (event.height - size.y) / 2) : 0;
						event.gc.drawText(text, event.x, event.y + offset2, true);
						break;
					}
					// Clearing SWT.FOREGROUND stops the platform from drawing the text, which
					// would otherwise be drawn twice together with the PaintItem output.
					case SWT.EraseItem: {
						event.detail &= ~SWT.FOREGROUND;
						break;
					}
					}
				}

			}
		};

		//custom drawing is used on Windows only

		if (System.getProperty("os.name").toLowerCase().indexOf("win") >= 0) {
			// All three listeners are needed together: without EraseItem the text appears twice,
			// and without MeasureItem the extent is not reported.
			this.logTable.addListener(SWT.MeasureItem, paintListener);
			this.logTable.addListener(SWT.PaintItem, paintListener);
			this.logTable.addListener(SWT.EraseItem, paintListener);
		}

		//create empty table items for page size

		for (int i = 0; i < this.PAGE_SIZE; i++) {
			// The table keeps exactly PAGE_SIZE items. setTableData overwrites them by index and
			// clears the rest, so it never adds or removes rows.
			new TableItem(this.logTable, SWT.NONE);
		}

		//add mouse listener

		this.logTable.addMouseListener(new MouseAdapter() {
			// A double-click acknowledges only when one row is selected, the row is marked
			// unacknowledged, it carries an event id, and it is not a hidden-device row.
			public void mouseDoubleClick(MouseEvent e) {
				TableItem[] ti = EventRecipient_NmpClientGuiLogger.this.logTable.getSelection();
				if ((ti != null) && (ti.length == 1) && (ti[0] != null) && !ti[0].isDisposed()
						&& (ti[0].getData("event_ack") != null) && !(Boolean) ti[0].getData("event_ack")
						&& (ti[0].getData("event_id") != null)) {
					// A missing "event_visible" counts as visible; rows whose device is hidden in
					// the tree are set to false by setTableData and cannot be acknowledged.
					if ((ti[0].getData("event_visible") == null) || (Boolean) ti[0].getData("event_visible")) {
						ackEvent((Long) ti[0].getData("event_id"), ti[0]);
					}
				}
			}
		});

		//-------------------------------------------------------------------------------------------------------
		//Log table menu
		//-------------------------------------------------------------------------------------------------------

		final Menu menu = new Menu(this.logTable.getShell(), SWT.POP_UP);

		// The label and enabled state of this item are changed in menuShown according to the
		// selected row's source type.
		final MenuItem menuItem_showObject = new MenuItem(menu, SWT.PUSH);
		menuItem_showObject.setText(this.al.bundle.getString("eventManager.command.showDevice"));
		menuItem_showObject.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				try {
					TableItem[] ti = EventRecipient_NmpClientGuiLogger.this.logTable.getSelection();

					if (ti.length <= 0) {
						return;
					}

					if (ti[0] == null) {
						return;
					}

					// Rows never filled by setTableData have no "source" data, so this cast throws
					// and the catch below ends the handler silently.
					int source = (Integer) ti[0].getData("source");
					// The displayed source id may have " (device name)" appended, so the raw id is
					// preferred for lookups, with the cell text only as a fallback.
					String sourceId = (ti[0].getData("source_id_raw") != null)
							? (String) ti[0].getData("source_id_raw")
							: ti[0].getText(EventRecipient_NmpClientGuiLogger.this.SRC_ID_COLUMN_IDX);

					// For device events the raw id must be a valid IPv4 or IPv6 address that the
					// local device list knows; otherwise nothing happens.
					if (source == Source.DEVICE.getId()) {

						//for device object only

						if (!(EventRecipient_NmpClientGuiLogger.this.al.isValidIPv4(sourceId) || EventRecipient_NmpClientGuiLogger.this.al.isValidIPv6(sourceId))
								|| (DevicesList.getDevicesListInstance().getDeviceObject(sourceId) == null)) {
							return;
						}

						// What "showing" means depends on the application mode: in
						// network-management mode the device tree node and the status part are
						// selected.
						if (ApplicationLogic.getApplicationLogicInstance().currentNmpMode == NmpMode.NETMGNT) {
							DevicesGuiTree.getDevicesTreeInstance().selectTreeNode(
									DevicesList.getDevicesListInstance().getDeviceObject(sourceId));

							NetworkElementManagerPerspectiveController.getNetworkElementManagerPerspectiveController()
									.selectPart("brivano.part.deviceStatus");

						} else if (ApplicationLogic.getApplicationLogicInstance().currentNmpMode == NmpMode.SMARTOFFICE) {
							// In smart-office mode the view is only switched when the IP maps to
							// exactly one node and that node is a director node; zero or several
							// matches do nothing.
							java.util.List<DeviceNode> directorNodes = SmartOfficeModelController
									.getSmartOfficeModelController().getSmartDeviceNodesByIp(sourceId);

							if ((directorNodes != null) && (directorNodes.size() == 1)
									&& (directorNodes.get(0) instanceof SmartDirectorNode)) {
								SmartOfficeTreeController.getSmartOfficeTreeController()
										.selectTreeNode(directorNodes.get(0));

								SmartOfficePerspectiveController.getSmartOfficePerspectiveController()
										.selectPart(SmartTopologyView.partId);
							}

						}

					} else if (source == Source.SERVICE.getId()) {

						// Service events open the service's window read-only. A service unknown to
						// the services handler produces a warning box instead.
						ServiceObject serviceObj = ServicesLogicHandler.getInstance().getService(sourceId);

						if (serviceObj != null) {
							ServiceWindow serviceWindow = new ServiceWindow(serviceObj);
							serviceWindow.openGUI(EventRecipient_NmpClientGuiLogger.this.logTable.getShell(),
									SwtHelper.Mode.VIEW);

						} else {
							MsgBox.displayBox(EventRecipient_NmpClientGuiLogger.this.logTable.getShell(),
									SWT.ICON_WARNING | SWT.OK, "This operation can't be done", "Service not found!!!");
							return;
						}
					}

				} catch (Exception e1) {
				}
			}
		});

		new MenuItem(menu, SWT.SEPARATOR);

		// This runs the same checks as the double-click handler, so menu and mouse acknowledge the
		// same set of rows.
		final MenuItem menuItem_ackEvent = new MenuItem(menu, SWT.PUSH);
		menuItem_ackEvent.setText(this.al.bundle.getString("eventManager.command.ackEvent"));
		menuItem_ackEvent.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				try {
					TableItem[] ti = EventRecipient_NmpClientGuiLogger.this.logTable.getSelection();
					if ((ti != null) && (ti.length == 1) && (ti[0] != null) && !ti[0].isDisposed()
							&& (ti[0].getData("event_ack") != null) && !(Boolean) ti[0].getData("event_ack")
							&& (ti[0].getData("event_id") != null)) {
						if ((ti[0].getData("event_visible") == null) || (Boolean) ti[0].getData("event_visible")) {
							ackEvent((Long) ti[0].getData("event_id"), ti[0]);
						}
					}
				} catch (Exception e1) {
				}
			}
		});

		// Enables and relabels the two items each time the menu opens, based on the selected row.
		// If no single row is selected, the items keep their previous state.
		menu.addMenuListener(new MenuAdapter() {
			@Override
			public void menuShown(MenuEvent e) {
				try {
					TableItem[] ti = EventRecipient_NmpClientGuiLogger.this.logTable.getSelection();
					if ((ti != null) && (ti.length == 1) && (ti[0] != null) && !ti[0].isDisposed()) {
						if ((ti[0].getData("event_ack") != null) && !(Boolean) ti[0].getData("event_ack")) {
							// An unacknowledged row can be acknowledged unless it is marked
							// invisible; already acknowledged or empty rows disable the item.
							menuItem_ackEvent
									.setEnabled(ti[0].getData("event_visible") != null
											? (Boolean) ti[0].getData("event_visible") : true);
						} else {
							menuItem_ackEvent.setEnabled(false);
						}

						int source = (Integer) ti[0].getData("source");
						String ipAddr = (ti[0].getData("source_id_raw") != null)
								? (String) ti[0].getData("source_id_raw")
								: ti[0].getText(EventRecipient_NmpClientGuiLogger.this.SRC_ID_COLUMN_IDX);

						if (source == Source.DEVICE.getId()) {

							//for device object only

							menuItem_showObject
									.setText(EventRecipient_NmpClientGuiLogger.this.al.bundle
											.getString("eventManager.command.showDevice"));

							DeviceObject device = DevicesList.getDevicesListInstance().getDeviceObject(ipAddr);

							boolean validIP = EventRecipient_NmpClientGuiLogger.this.al.isValidIPv4(ipAddr)
									|| EventRecipient_NmpClientGuiLogger.this.al.isValidIPv6(ipAddr);
							if ((!validIP) || (device == null)) {
								menuItem_showObject.setEnabled(false);
							} else {
								menuItem_showObject
										.setEnabled(ti[0].getData("event_visible") != null
												? (Boolean) ti[0].getData("event_visible") : true);
							}

						} else if (source == Source.SERVICE.getId()) {

							// When the services feature is inactive, the item gets an empty label
							// and is disabled instead of being removed.
							menuItem_showObject
									.setText(ServicesLogicHandler.getInstance().getServicesActiveFlag()
											? "Show service" : "");
							menuItem_showObject
									.setEnabled(ServicesLogicHandler.getInstance().getServicesActiveFlag());

						} else {
							menuItem_showObject
									.setText(EventRecipient_NmpClientGuiLogger.this.al.bundle
											.getString("eventManager.command.showDevice"));
							menuItem_showObject.setEnabled(false);
						}
					}
				} catch (Exception e1) {
				}
			}
		});

		// The control bar and the filter bar are created after the table, so they appear below it
		// in the parent grid.
		this.logTable.setMenu(menu);

		//create control bar

		createControlBar(parentControl);

		//create filter bar

		createFilterBar(parentControl);

		// The refresh task starts last because its first run, 500 ms later, needs the table, the
		// counters and the navigation label to exist.
		initDataRefreshTask();

		return this.logTable;
	}

	/**
	 * Applies one font to the counter widgets and the table; a null or disposed font is ignored.
	 */
	public void setLogTableFont(Font logTableFont) {
		if ((logTableFont == null) || logTableFont.isDisposed()) {
			return;
		}

		if ((this.labelCounter != null) && !this.labelCounter.isDisposed()) {
			this.labelCounter.setFont(logTableFont);
		}

		if ((this.criticalCounterText != null) && !this.criticalCounterText.isDisposed()) {
			this.criticalCounterText.setFont(logTableFont);
		}

		if ((this.errorCounterText != null) && !this.errorCounterText.isDisposed()) {
			this.errorCounterText.setFont(logTableFont);
		}

		if ((this.warningCounterText != null) && !this.warningCounterText.isDisposed()) {
			this.warningCounterText.setFont(logTableFont);
		}

		if ((this.logTable != null) && !this.logTable.isDisposed()) {
			this.logTable.setFont(logTableFont);

			// Re-lays out the parent so the bars and the table take their new heights after the
			// font change.
			this.logTable.getParent().layout();
		}
	}

	/**
	 * Brings the events part to the front only when the "focusLogTable" setting is "1" or the
	 * caller forces it; updateCounters calls it unforced when a counter rises.
	 */
	public void focusLogRecipient(boolean force) {
		if (this.al.getApplicationConfigData().get("focusLogTable").equals("1") || force) {

			if ((this.logTable != null) && !this.logTable.isDisposed() && (this.logTable.getParent() != null)
					&& !this.logTable.getParent().isDisposed()) {

				try {
					if (ApplicationLogic.getApplicationLogicInstance().currentNmpMode == NmpMode.NETMGNT) {
						NetworkElementManagerPerspectiveController.getNetworkElementManagerPerspectiveController()
								.selectPart("brivano.part.events");

					} else if (ApplicationLogic.getApplicationLogicInstance().currentNmpMode == NmpMode.SMARTOFFICE) {
						SmartOfficePerspectiveController.getSmartOfficePerspectiveController()
								.selectPart(EventsView.partId);
					}
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Reapplies the colours from the "severity" and "event_ack" data stored on each item, without
	 * querying the database. Items never filled have no such data and keep their colours.
	 */
	public void refreshTableItems() {
		if ((this.logTable == null) || this.logTable.isDisposed()) {
			return;
		}

		this.logTable.setRedraw(false);

		TableItem[] items = this.logTable.getItems();

		for (int i = 0; i < items.length; i++) {
			TableItem ti = items[i];

			// Uses the same severity-to-colour mapping as setTableData, so a refresh here and a
			// reload give the same look.
			if (ti.getData("severity") != null) {
				long event_severity = (Long) ti.getData("severity");

				if (event_severity == Severity.DEBUG.getId()) {
					ti.setForeground(this.logTable.getDisplay().getSystemColor(SWT.COLOR_BLUE));
					ti.setBackground(this.logTable.getDisplay().getSystemColor(SWT.COLOR_WHITE));
				} else if (event_severity == Severity.INFO.getId()) {
					ti.setForeground(this.logTable.getDisplay().getSystemColor(SWT.COLOR_BLACK));
					ti.setBackground(this.logTable.getDisplay().getSystemColor(SWT.COLOR_WHITE));
				} else if (event_severity == Severity.NOTICE.getId()) {
					ti.setForeground(this.logTable.getDisplay().getSystemColor(SWT.COLOR_DARK_GREEN));
					ti.setBackground(this.logTable.getDisplay().getSystemColor(SWT.COLOR_WHITE));
				} else if (event_severity == Severity.WARNING.getId()) {
					ti.setForeground(this.logTable.getDisplay().getSystemColor(SWT.COLOR_BLACK));
					ti.setBackground(this.logTable.getDisplay().getSystemColor(SWT.COLOR_YELLOW));
				} else if (event_severity == Severity.ERROR.getId()) {
					ti.setForeground(this.logTable.getDisplay().getSystemColor(SWT.COLOR_RED));
					ti.setBackground(GuiApplicationMain.cPastelLightOrange);
				} else if (event_severity == Severity.CRITICAL.getId()) {
					ti.setForeground(this.logTable.getDisplay().getSystemColor(SWT.COLOR_BLACK));
					ti.setBackground(this.logTable.getDisplay().getSystemColor(SWT.COLOR_RED));
				} else if (event_severity == Severity.ALERT.getId()) {
					ti.setForeground(this.logTable.getDisplay().getSystemColor(SWT.COLOR_BLACK));
					ti.setBackground(this.logTable.getDisplay().getSystemColor(SWT.COLOR_RED));
				} else if (event_severity == Severity.EMERGENCY.getId()) {
					ti.setForeground(this.logTable.getDisplay().getSystemColor(SWT.COLOR_BLACK));
					ti.setBackground(this.logTable.getDisplay().getSystemColor(SWT.COLOR_RED));
				}
			}

			// An unacknowledged row gets a red-on-black acknowledge cell. An acknowledged row
			// shows the acknowledging user in blue when it is the current user and in black
			// otherwise.
			if (ti.getData("event_ack") != null) {
				boolean eventAck = (Boolean) ti.getData("event_ack");

				if (!eventAck) {
					ti.setForeground(this.ACK_COLUMN_IDX,
							this.logTable.getDisplay().getSystemColor(SWT.COLOR_RED));
					ti.setBackground(this.ACK_COLUMN_IDX,
							this.logTable.getDisplay().getSystemColor(SWT.COLOR_BLACK));
				} else {
					String EVENT_ACK_USER_ID = ti.getText(this.ACK_USER_COLUMN_IDX);

					if (EVENT_ACK_USER_ID.equals(EventManager.getCurrentUserName())) {
						ti.setForeground(this.ACK_USER_COLUMN_IDX,
								this.logTable.getDisplay().getSystemColor(SWT.COLOR_BLUE));
					} else {
						ti.setForeground(this.ACK_USER_COLUMN_IDX,
								this.logTable.getDisplay().getSystemColor(SWT.COLOR_BLACK));
					}

					ti.setForeground(this.ACK_COLUMN_IDX,
							this.logTable.getDisplay().getSystemColor(SWT.COLOR_BLACK));
					// Copies the row background from the user column so the acknowledge cell loses
					// the black highlight it had while unacknowledged.
					ti.setBackground(this.ACK_COLUMN_IDX, ti.getBackground(this.ACK_USER_COLUMN_IDX));
				}
			}

			// Keeps the icon column white whatever the row colour is.
			ti.setBackground(0, this.logTable.getDisplay().getSystemColor(SWT.COLOR_WHITE));

			ti.setData("event_visible", true);

			boolean eventVisible = (Boolean) ti.getData("event_visible");

			if (!eventVisible) {
				ti.setForeground(this.logTable.getDisplay().getSystemColor(SWT.COLOR_GRAY));
				ti.setBackground(GuiApplicationMain.cPastelLightGray);

				ti.setForeground(this.ACK_COLUMN_IDX,
						this.logTable.getDisplay().getSystemColor(SWT.COLOR_GRAY));
				ti.setBackground(this.ACK_COLUMN_IDX, GuiApplicationMain.cPastelLightGray);

				ti.setForeground(this.ACK_USER_COLUMN_IDX,
						this.logTable.getDisplay().getSystemColor(SWT.COLOR_GRAY));
			}
		}

		this.logTable.setRedraw(true);
	}

	//-------------------------------------------------------------------------------------------------------
	//info bar
	//-------------------------------------------------------------------------------------------------------

	private int messageCounter = 0;

	/**
	 * Holds the first-row labels and counters plus the filter-status widgets. updateCounters
	 * re-lays it out when the filter widgets are shown or hidden.
	 */
	private Composite countersContainer = null;

	private Label labelCounter = null;

	/**
	 * Unacknowledged events at critical level or above, as reported by the server; -1 after a
	 * failed fetch.
	 */
	private int criticalAndHigherCounter = 0;

	/**
	 * Epoch milliseconds shown as "no event since"; it starts at construction time and is replaced
	 * by the server value on each fetch.
	 */
	private long noCriticalAndHigherSince = System.currentTimeMillis();

	private Text criticalCounterText = null;

	private int errorCounter = 0;

	private long noErrorSince = System.currentTimeMillis();

	private Text errorCounterText = null;

	private int warningCounter = 0;

	private long noWarningSince = System.currentTimeMillis();

	private Text warningCounterText = null;

	/**
	 * Number of rows matching SELECT_WHERE. It bounds the paging buttons and fills the navigation
	 * label and the filtered-count text.
	 */
	private int filterCounter = 0;

	private Label labelFilterUsed = null;

	private Text filteredMsgCounterText = null;

	/**
	 * Per event type, the number of rows of that type seen on the first page at the last reload.
	 * It is compared with each new reload to decide on sound alerts.
	 */
	private HashMap<Integer, Integer> event_type_counters = null;

	/**
	 * Counter values from before the latest fetch. updateCounters compares them with the new
	 * values to decide whether to focus the events view.
	 */
	private int criticalAndHigherCounter_old = 0;

	private int errorCounter_old = 0;

	private int warningCounter_old = 0;

	/**
	 * Info bar shows the counters of unacknowledged events and the time since which no such event occurred
	 *
	 * @param parentControl
	 */
	private void createInfoBar(Composite parentControl) {
		// In "ITU" style the counters are labelled with the major/minor alarm texts instead of the
		// critical/error texts.
		boolean itu_style = ServerConfigurations.eventSeverityStyle.equals("ITU");

		//this is to limit widget height

		GridLayout gl = new GridLayout(5, false);
		gl.horizontalSpacing = 0;
		gl.verticalSpacing = 0;
		gl.marginWidth = 0;
		gl.marginTop = 0;
		gl.marginRight = 0;
		gl.marginLeft = 0;
		gl.marginHeight = 0;
		gl.marginBottom = 0;

		// Five columns: label, three counter fields and the ACK button. The two filter-status
		// widgets start excluded, so they use no space until a filter is applied.
		this.countersContainer = new Composite(parentControl, SWT.BORDER);
		this.countersContainer.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));
		this.countersContainer.setLayout(gl);

		this.labelCounter = new Label(this.countersContainer, SWT.NONE);
		this.labelCounter.setText(" " + this.al.bundle.getString("eventManager.unackEventsCount") + ":   ");
		this.labelCounter.setLayoutData(new GridData());

		this.criticalCounterText = new Text(
				this.countersContainer,
				SWT.CENTER | SWT.READ_ONLY | SWT.BORDER);
		// The initial text uses the construction-time counters (0 and now); updateCounters
		// rewrites it after the first fetch.
		this.criticalCounterText.setText((itu_style
				? this.al.bundle.getString("majorAlarm")
						+ "/" + this.al.bundle.getString("eventManager.event.critical")
				: this.al.bundle.getString("eventManager.event.critical") + "/ALERT") + "/EMERGENCY" + ": " +
				this.criticalAndHigherCounter +
				" (" + this.al.bundle.getString("eventManager.noEventSince") + " " +
				this.formatterDate.format(this.noCriticalAndHigherSince) + ")");
		this.criticalCounterText.setBackground(GuiApplicationMain.cPastelLightGreen);
		this.criticalCounterText.setForeground(this.countersContainer.getDisplay().getSystemColor(SWT.COLOR_BLACK));
		this.criticalCounterText.setData("fgcolor", "black");
		this.criticalCounterText.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, true));
		this.criticalCounterText.setData("bgcolor", "pastel_light_green");

		this.errorCounterText = new Text(
				this.countersContainer,
				SWT.CENTER | SWT.READ_ONLY | SWT.BORDER);
		this.errorCounterText.setText((itu_style
				? this.al.bundle.getString("minorAlarm")
				: this.al.bundle.getString("eventManager.event.error")) + ": " + this.errorCounter + " ("
				+ this.al.bundle.getString("eventManager.noEventSince") + " "
				+ this.formatterDate.format(this.noErrorSince) + ")");
		this.errorCounterText.setBackground(GuiApplicationMain.cPastelLightGreen);
		this.errorCounterText.setForeground(this.countersContainer.getDisplay().getSystemColor(SWT.COLOR_BLACK));
		this.errorCounterText.setData("fgcolor", "black");
		this.errorCounterText.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, true));
		this.errorCounterText.setData("bgcolor", "pastel_light_green");

		this.warningCounterText = new Text(
				this.countersContainer,
				SWT.CENTER | SWT.READ_ONLY | SWT.BORDER);
		this.warningCounterText.setText(this.al.bundle.getString("eventManager.event.warning") + ": " + this.warningCounter
				+ " (" + this.al.bundle.getString("eventManager.noEventSince") + " "
				+ this.formatterDate.format(this.noWarningSince) + ")");
		this.warningCounterText.setBackground(GuiApplicationMain.cPastelLightGreen);
		this.warningCounterText.setForeground(this.countersContainer.getDisplay().getSystemColor(SWT.COLOR_BLACK));
		this.warningCounterText.setData("fgcolor", "black");
		this.warningCounterText.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, true));
		this.warningCounterText.setData("bgcolor", "pastel_light_green");

		//add ACK button

		Button ackButton = new Button(this.countersContainer, SWT.PUSH);
		ackButton.setText("ACK");
		ackButton.setLayoutData(new GridData(GridData.END, GridData.CENTER, true, true));
		// The button is shown and enabled only for rights codes 0, 7, 6, 1 and 4; other users do
		// not see it.
		ackButton
				.setEnabled(ClientLoginManager.getInstance().getRights() == 0
						|| ClientLoginManager.getInstance().getRights() == 7
						|| ClientLoginManager.getInstance().getRights() == 6
						|| ClientLoginManager.getInstance().getRights() == 1
						|| ClientLoginManager.getInstance().getRights() == 4);
		ackButton
				.setVisible(ClientLoginManager.getInstance().getRights() == 0
						|| ClientLoginManager.getInstance().getRights() == 7
						|| ClientLoginManager.getInstance().getRights() == 6
						|| ClientLoginManager.getInstance().getRights() == 1
						|| ClientLoginManager.getInstance().getRights() == 4);
		ackButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				// Asks for confirmation because the bulk acknowledge applies to every
				// unacknowledged row matching UPDATE_WHERE, not just the visible page.
				int response = MsgBox.displayBox(EventRecipient_NmpClientGuiLogger.this.logTable.getShell(),
						SWT.ICON_QUESTION | SWT.YES | SWT.NO, "ACK All Filtered Events",
						"Do You really want to acknowledge all currently filtered events that are not acknowledged so far?"
								+ "\nThis operation cannot be reversed.");

				if (response == SWT.YES) {
					ackAllFilteredEvents();
				}
			}
		});

		// exclude plus setVisible(false) hides the label without leaving a gap. updateCounters
		// flips both together.
		GridData gd = new GridData(GridData.BEGINNING, GridData.CENTER, false, false);
		gd.exclude = true;

		this.labelFilterUsed = new Label(this.countersContainer, SWT.NONE);

		this.labelFilterUsed
				.setText(" " + this.al.bundle.getString("eventManager.filterUsed") + ":   ");
		this.labelFilterUsed.setLayoutData(gd);
		this.labelFilterUsed.setVisible(false);

		// Spans three columns so the filtered-count text lines up under the counter fields once
		// shown.
		gd = new GridData(GridData.FILL, GridData.CENTER, true, true, 3, 1);
		gd.exclude = true;

		this.filteredMsgCounterText = new Text(
				this.countersContainer,
				2057);
		this.filteredMsgCounterText.setText(this.al.bundle.getString("eventManager.filteredEventsCount") + ": 0");
		this.filteredMsgCounterText
				.setBackground(this.filteredMsgCounterText.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		this.filteredMsgCounterText
				.setForeground(this.filteredMsgCounterText.getDisplay().getSystemColor(SWT.COLOR_BLUE));
		this.filteredMsgCounterText.setLayoutData(gd);
		this.filteredMsgCounterText.setVisible(false);
	}

	/**
	 * Pushes the counter fields and the filter-status widgets onto the UI. It can be called from
	 * the timer thread, so all widget access is done inside syncExec.
	 */
	private void updateCounters() {
		if ((this.logTable == null) || this.logTable.isDisposed()) {
			return;
		}

		// syncExec blocks the calling thread until the UI thread has run the block, so the
		// counters read here are the values just fetched.
		this.logTable.getDisplay().syncExec(new Runnable() {
			@Override
			public void run() {
				boolean itu_style = ServerConfigurations.eventSeverityStyle.equals("ITU");

				try {
					if ((EventRecipient_NmpClientGuiLogger.this.criticalCounterText != null)
							&& !EventRecipient_NmpClientGuiLogger.this.criticalCounterText.isDisposed()) {
						// A non-zero count, including -1 after a failed fetch, turns the field
						// red. Zero returns it to pastel green. The "bgcolor" and "fgcolor" data
						// strings are kept in step with the real colours.
						if (EventRecipient_NmpClientGuiLogger.this.criticalAndHigherCounter != 0) {
							EventRecipient_NmpClientGuiLogger.this.criticalCounterText
									.setText((itu_style
											? EventRecipient_NmpClientGuiLogger.this.al.bundle
													.getString("majorAlarm")
													+ "/" + EventRecipient_NmpClientGuiLogger.this.al.bundle
															.getString("eventManager.event.critical")
											: EventRecipient_NmpClientGuiLogger.this.al.bundle
													.getString("eventManager.event.critical") + "/ALERT") +
											"/EMERGENCY" + ": " +
											EventRecipient_NmpClientGuiLogger.this.criticalAndHigherCounter + " ("
											+ EventRecipient_NmpClientGuiLogger.this.al.bundle
													.getString("eventManager.noEventSince")
											+ " "
											+ EventRecipient_NmpClientGuiLogger.this.formatterDate.format(
													EventRecipient_NmpClientGuiLogger.this.noCriticalAndHigherSince)
											+ ")");
							EventRecipient_NmpClientGuiLogger.this.criticalCounterText
									.setBackground(EventRecipient_NmpClientGuiLogger.this.criticalCounterText
											.getDisplay().getSystemColor(SWT.COLOR_RED));
							EventRecipient_NmpClientGuiLogger.this.criticalCounterText.setData("bgcolor", "red");
							EventRecipient_NmpClientGuiLogger.this.criticalCounterText
									.setForeground(EventRecipient_NmpClientGuiLogger.this.criticalCounterText
											.getDisplay().getSystemColor(SWT.COLOR_BLACK));
							EventRecipient_NmpClientGuiLogger.this.criticalCounterText.setData("fgcolor", "black");
						} else {
							EventRecipient_NmpClientGuiLogger.this.criticalCounterText
									.setText((itu_style
											? EventRecipient_NmpClientGuiLogger.this.al.bundle
													.getString("majorAlarm")
													+ "/" + EventRecipient_NmpClientGuiLogger.this.al.bundle
															.getString("eventManager.event.critical")
											: EventRecipient_NmpClientGuiLogger.this.al.bundle
													.getString("eventManager.event.critical") + "/ALERT") +
											"/EMERGENCY" + ": " +
											EventRecipient_NmpClientGuiLogger.this.criticalAndHigherCounter + " ("
											+ EventRecipient_NmpClientGuiLogger.this.al.bundle
													.getString("eventManager.noEventSince")
											+ " "
											+ EventRecipient_NmpClientGuiLogger.this.formatterDate.format(
													EventRecipient_NmpClientGuiLogger.this.noCriticalAndHigherSince)
											+ ")");
							EventRecipient_NmpClientGuiLogger.this.criticalCounterText
									.setBackground(GuiApplicationMain.cPastelLightGreen);
							EventRecipient_NmpClientGuiLogger.this.criticalCounterText.setData("bgcolor",
									"pastel_light_green");
							EventRecipient_NmpClientGuiLogger.this.criticalCounterText
									.setForeground(EventRecipient_NmpClientGuiLogger.this.criticalCounterText
											.getDisplay().getSystemColor(SWT.COLOR_BLACK));
							EventRecipient_NmpClientGuiLogger.this.criticalCounterText.setData("fgcolor", "black");
						}
					}

					if ((EventRecipient_NmpClientGuiLogger.this.errorCounterText != null)
							&& !EventRecipient_NmpClientGuiLogger.this.errorCounterText.isDisposed()) {
						// Errors use pastel orange when non-zero; the text is rebuilt the same way
						// in both branches.
						if (EventRecipient_NmpClientGuiLogger.this.errorCounter != 0) {
							EventRecipient_NmpClientGuiLogger.this.errorCounterText
									.setText((itu_style
											? EventRecipient_NmpClientGuiLogger.this.al.bundle
													.getString("minorAlarm")
											: EventRecipient_NmpClientGuiLogger.this.al.bundle
													.getString("eventManager.event.error")) + ": "
											+ EventRecipient_NmpClientGuiLogger.this.errorCounter
											+ " (" + EventRecipient_NmpClientGuiLogger.this.al.bundle
													.getString("eventManager.noEventSince")
											+ " "
											+ EventRecipient_NmpClientGuiLogger.this.formatterDate.format(
													EventRecipient_NmpClientGuiLogger.this.noErrorSince) + ")");
							EventRecipient_NmpClientGuiLogger.this.errorCounterText
									.setBackground(GuiApplicationMain.cPastelLightOrange);
							EventRecipient_NmpClientGuiLogger.this.errorCounterText.setData("bgcolor",
									"pastel_orange");
							EventRecipient_NmpClientGuiLogger.this.errorCounterText
									.setForeground(EventRecipient_NmpClientGuiLogger.this.errorCounterText.getDisplay()
											.getSystemColor(SWT.COLOR_BLACK));
							EventRecipient_NmpClientGuiLogger.this.errorCounterText.setData("fgcolor", "black");
						} else {
							EventRecipient_NmpClientGuiLogger.this.errorCounterText
									.setText((itu_style
											? EventRecipient_NmpClientGuiLogger.this.al.bundle
													.getString("minorAlarm")
											: EventRecipient_NmpClientGuiLogger.this.al.bundle
													.getString("eventManager.event.error")) + ": "
											+ EventRecipient_NmpClientGuiLogger.this.errorCounter
											+ " (" + EventRecipient_NmpClientGuiLogger.this.al.bundle
													.getString("eventManager.noEventSince")
											+ " "
											+ EventRecipient_NmpClientGuiLogger.this.formatterDate.format(
													EventRecipient_NmpClientGuiLogger.this.noErrorSince) + ")");
							EventRecipient_NmpClientGuiLogger.this.errorCounterText
									.setBackground(GuiApplicationMain.cPastelLightGreen);
							EventRecipient_NmpClientGuiLogger.this.errorCounterText.setData("bgcolor",
									"pastel_light_green");
							EventRecipient_NmpClientGuiLogger.this.errorCounterText
									.setForeground(EventRecipient_NmpClientGuiLogger.this.errorCounterText.getDisplay()
											.getSystemColor(SWT.COLOR_BLACK));
							EventRecipient_NmpClientGuiLogger.this.errorCounterText.setData("fgcolor", "black");
						}
					}

					if ((EventRecipient_NmpClientGuiLogger.this.warningCounterText != null)
							&& !EventRecipient_NmpClientGuiLogger.this.warningCounterText.isDisposed()) {
						// A non-zero warning count shows only the number, without the "no event
						// since" part that the zero case includes.
						if (EventRecipient_NmpClientGuiLogger.this.warningCounter != 0) {
							EventRecipient_NmpClientGuiLogger.this.warningCounterText
									.setText(EventRecipient_NmpClientGuiLogger.this.al.bundle
											.getString("eventManager.event.warning")
											+ ": " + EventRecipient_NmpClientGuiLogger.this.warningCounter);
							EventRecipient_NmpClientGuiLogger.this.warningCounterText
									.setBackground(EventRecipient_NmpClientGuiLogger.this.warningCounterText
											.getDisplay().getSystemColor(SWT.COLOR_YELLOW));
							EventRecipient_NmpClientGuiLogger.this.warningCounterText.setData("bgcolor", "yellow");
							EventRecipient_NmpClientGuiLogger.this.warningCounterText
									.setForeground(
											EventRecipient_NmpClientGuiLogger.this.warningCounterText.getDisplay()
													.getSystemColor(SWT.COLOR_BLACK));
							EventRecipient_NmpClientGuiLogger.this.warningCounterText.setData("fgcolor", "black");
						} else {
							EventRecipient_NmpClientGuiLogger.this.warningCounterText
									.setText(EventRecipient_NmpClientGuiLogger.this.al.bundle
											.getString("eventManager.event.warning")
											+ ": " + EventRecipient_NmpClientGuiLogger.this.warningCounter
											+ " (" + EventRecipient_NmpClientGuiLogger.this.al.bundle
													.getString("eventManager.noEventSince")
											+ " "
											+ EventRecipient_NmpClientGuiLogger.this.formatterDate.format(
													EventRecipient_NmpClientGuiLogger.this.noWarningSince) + ")");
							EventRecipient_NmpClientGuiLogger.this.warningCounterText
									.setBackground(GuiApplicationMain.cPastelLightGreen);
							EventRecipient_NmpClientGuiLogger.this.warningCounterText.setData("bgcolor",
									"pastel_light_green");
							EventRecipient_NmpClientGuiLogger.this.warningCounterText
									.setForeground(
											EventRecipient_NmpClientGuiLogger.this.warningCounterText.getDisplay()
													.getSystemColor(SWT.COLOR_BLACK));
							EventRecipient_NmpClientGuiLogger.this.warningCounterText.setData("fgcolor", "black");
						}
					}

					// Zero shows a no-entries message; any other value shows "Filtered Events =
					// n".
					int cnt = EventRecipient_NmpClientGuiLogger.this.filterCounter;

					if ((EventRecipient_NmpClientGuiLogger.this.filteredMsgCounterText != null)
							&& !EventRecipient_NmpClientGuiLogger.this.filteredMsgCounterText.isDisposed()) {
						String message = cnt == 0
								? "No log entries available for the selected filter"
								: "Filtered Events = " + cnt;

						EventRecipient_NmpClientGuiLogger.this.filteredMsgCounterText.setText(message);

						// Visibility is switched only on a change of filterUsed, so each periodic
						// refresh does not trigger a full parent layout.
						if (EventRecipient_NmpClientGuiLogger.this.filterUsed &&
								((GridData) EventRecipient_NmpClientGuiLogger.this.labelFilterUsed.getLayoutData()).exclude) {
							((GridData) EventRecipient_NmpClientGuiLogger.this.labelFilterUsed
									.getLayoutData()).exclude = false;
							EventRecipient_NmpClientGuiLogger.this.labelFilterUsed.setVisible(true);

							((GridData) EventRecipient_NmpClientGuiLogger.this.filteredMsgCounterText
									.getLayoutData()).exclude = false;
							EventRecipient_NmpClientGuiLogger.this.filteredMsgCounterText.setVisible(true);

							EventRecipient_NmpClientGuiLogger.this.countersContainer.layout(false);

							EventRecipient_NmpClientGuiLogger.this.countersContainer.getParent().layout(true);

						} else if (!EventRecipient_NmpClientGuiLogger.this.filterUsed &&
								!((GridData) EventRecipient_NmpClientGuiLogger.this.labelFilterUsed.getLayoutData()).exclude) {

							((GridData) EventRecipient_NmpClientGuiLogger.this.labelFilterUsed
									.getLayoutData()).exclude = true;
							EventRecipient_NmpClientGuiLogger.this.labelFilterUsed.setVisible(false);

							((GridData) EventRecipient_NmpClientGuiLogger.this.filteredMsgCounterText
									.getLayoutData()).exclude = true;
							EventRecipient_NmpClientGuiLogger.this.filteredMsgCounterText.setVisible(false);

							EventRecipient_NmpClientGuiLogger.this.countersContainer.layout(false);

							EventRecipient_NmpClientGuiLogger.this.countersContainer.getParent().layout(true);
						}

						EventRecipient_NmpClientGuiLogger.this.countersContainer.layout();

						// Focus is requested when any counter rose since the previous fetch.
						// Example: errors going from 2 to 3 calls focusLogRecipient(false), which
						// still depends on the "focusLogTable" setting.
						if ((EventRecipient_NmpClientGuiLogger.this.criticalAndHigherCounter > EventRecipient_NmpClientGuiLogger.this.criticalAndHigherCounter_old) ||
								(EventRecipient_NmpClientGuiLogger.this.errorCounter > EventRecipient_NmpClientGuiLogger.this.errorCounter_old) ||
								(EventRecipient_NmpClientGuiLogger.this.warningCounter > EventRecipient_NmpClientGuiLogger.this.warningCounter_old)) {
							focusLogRecipient(false);
						}
					}

					// The navigation label depends on filterCounter, which the fetch may have
					// changed, so it is refreshed in the same UI pass.
					updateNavigationBarLabel();
				} catch (Exception e) {
					NmpLogManager.getLogManager().debugLog(e);
				}
			}
		});

	}

	/**
	 * Counts of -1 from a failed fetch are not above zero, so a fetch error reports no
	 * unacknowledged events here.
	 */
	public boolean isAnyUnAckMessage() {
		if ((this.warningCounter > 0) || (this.errorCounter > 0) || (this.criticalAndHigherCounter > 0)) {
			return true;
		}

		return false;
	}

	//-------------------------------------------------------------------------------------------------------
	//navigation and export bar : filter hider/shower and navigation (pages browser)
	//-------------------------------------------------------------------------------------------------------

	private Button filterHider = null;

	/**
	 * Shows the current range and the total; it is rewritten by updateNavigationBarLabel after
	 * every page change and counter update.
	 */
	private Label labelNavigationCounter = null;

	/**
	 * Its handler writes the whole filtered result to a CSV file through exportFilteredEvents.
	 */
	private Button btExportCsv = null;

	private void createControlBar(Composite parentControl) {
		//this is to limit widget height

		//add filter hider/shower

		GridLayout glControlContainer = new GridLayout(3, true);
		glControlContainer.horizontalSpacing = 0;
		glControlContainer.verticalSpacing = 0;
		glControlContainer.marginWidth = 0;
		glControlContainer.marginTop = 0;
		glControlContainer.marginRight = 0;
		glControlContainer.marginLeft = 0;
		glControlContainer.marginHeight = 0;
		glControlContainer.marginBottom = 0;

		Composite controlContainer = new Composite(parentControl, SWT.BORDER);
		controlContainer.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));
		controlContainer.setLayout(glControlContainer);

		// The "showLogFilter" setting decides the toggle's initial state. createFilterBar reads
		// the same setting to hide the bar at start.
		boolean showFilter = Boolean
				.parseBoolean(this.al.getApplicationConfigData().get("showLogFilter"));

		this.filterHider = new Button(controlContainer, SWT.TOGGLE);
		this.filterHider.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, true, false));

		this.filterHider.setToolTipText(showFilter
				? this.al.bundle.getString("eventManager.command.hideFilter")
				: this.al.bundle.getString("eventManager.command.showFilter"));

		// The "hidden" data value is what the handler checks, not the button's selection state.
		this.filterHider.setData("hidden", Boolean.valueOf(!showFilter));
		this.filterHider.setSelection(showFilter);
		this.filterHider.setImage(filter);

		this.filterHider.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Showing or hiding the filter bar switches the GridData exclude flag together
				// with visibility. The new state is written back to the "showLogFilter" setting so
				// it survives a restart.
				if (!(Boolean) EventRecipient_NmpClientGuiLogger.this.filterHider.getData("hidden")) {
					GridData gd = (GridData) EventRecipient_NmpClientGuiLogger.this.filterSrolledComposite
							.getLayoutData();
					gd.exclude = true;

					EventRecipient_NmpClientGuiLogger.this.filterSrolledComposite.setVisible(false);

					EventRecipient_NmpClientGuiLogger.this.filterHider.setData("hidden", true);
					EventRecipient_NmpClientGuiLogger.this.filterHider
							.setToolTipText(EventRecipient_NmpClientGuiLogger.this.al.bundle
									.getString("eventManager.command.showFilter"));
					EventRecipient_NmpClientGuiLogger.this.filterHider.pack();

					// parentControl is the createControlBar parameter; the listener captures it to
					// re-lay out the whole view.
					parentControl.layout(true);

					EventRecipient_NmpClientGuiLogger.this.al.getApplicationConfigData()
							.put("showLogFilter", "false");
				} else {
					GridData gd = (GridData) EventRecipient_NmpClientGuiLogger.this.filterSrolledComposite
							.getLayoutData();
					gd.exclude = false;

					EventRecipient_NmpClientGuiLogger.this.filterSrolledComposite.setVisible(true);

					EventRecipient_NmpClientGuiLogger.this.filterHider.setData("hidden", false);
					EventRecipient_NmpClientGuiLogger.this.filterHider
							.setToolTipText(EventRecipient_NmpClientGuiLogger.this.al.bundle
									.getString("eventManager.command.hideFilter"));
					EventRecipient_NmpClientGuiLogger.this.filterHider.pack();

					parentControl.layout(true);

					EventRecipient_NmpClientGuiLogger.this.al.getApplicationConfigData()
							.put("showLogFilter", "true");
				}
			}
		});

		//add navigation

		GridLayout glNaviContainer = new GridLayout(5, false);
		glNaviContainer.horizontalSpacing = 0;
		glNaviContainer.verticalSpacing = 0;
		glNaviContainer.marginWidth = 0;
		glNaviContainer.marginTop = 0;
		glNaviContainer.marginRight = 0;
		glNaviContainer.marginLeft = 0;
		glNaviContainer.marginHeight = 0;
		glNaviContainer.marginBottom = 0;

		Composite naviContainer = new Composite(controlContainer, SWT.NONE);
		naviContainer.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));
		naviContainer.setLayout(glNaviContainer);

		// Jumps to offset 0 and reloads without counters, then scrolls to the top of the refilled
		// items.
		Button btRew = new Button(naviContainer, SWT.PUSH);
		btRew.setImage(navigateStart);
		btRew.setToolTipText("Show first " + this.PAGE_SIZE + " messages");
		btRew.setLayoutData(new GridData(GridData.END, GridData.CENTER, true, false));
		btRew.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				int offset = 0;

				EventRecipient_NmpClientGuiLogger.this.logTable.setData("OFFSET", offset);

				setTableData_BussyIndicator(false);

				updateNavigationBarLabel();

				EventRecipient_NmpClientGuiLogger.this.logTable.setTopIndex(0);
			}
		});

		Button btPrev = new Button(naviContainer, SWT.PUSH);
		btPrev.setImage(navigateLeft);
		btPrev.setToolTipText("Show previous " + this.PAGE_SIZE + " messages");
		btPrev.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, false, false));
		btPrev.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Moves back one page, clamping at 0. Example: offset 300 gives 0, and offset 100
				// also gives 0 rather than -200.
				int start = (Integer) EventRecipient_NmpClientGuiLogger.this.logTable.getData("OFFSET");

				int offset = (start - EventRecipient_NmpClientGuiLogger.this.PAGE_SIZE >= 0)
						? (start - EventRecipient_NmpClientGuiLogger.this.PAGE_SIZE) : 0;

				EventRecipient_NmpClientGuiLogger.this.logTable.setData("OFFSET", offset);

				setTableData_BussyIndicator(false);

				updateNavigationBarLabel();

				EventRecipient_NmpClientGuiLogger.this.logTable.setTopIndex(0);
			}
		});

		// Reads "OFFSET", so createLoggerTable must have set it before this bar is built. Example:
		// offset 300 with 450 matches shows "[current: 300 ... 450, total:  450]".
		this.labelNavigationCounter = new Label(naviContainer, SWT.NONE);
		this.labelNavigationCounter.setText(" [current: " + (Integer) this.logTable.getData("OFFSET") + " ... " +
				(((Integer) this.logTable.getData("OFFSET") + this.PAGE_SIZE > this.filterCounter)
						? this.filterCounter
						: ((Integer) this.logTable.getData("OFFSET")) + this.PAGE_SIZE)
				+ ", total:  " + this.filterCounter + "] ");
		this.labelNavigationCounter.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, false, false));

		Button btNext = new Button(naviContainer, SWT.PUSH);
		btNext.setImage(navigateRight);
		btNext.setToolTipText("Show next " + this.PAGE_SIZE + " messages");
		btNext.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, false, false));
		btNext.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Advances one page only while the new offset does not exceed filterCounter.
				// Example: 450 matches with offset 300 gives 600, so nothing happens.
				int start = (Integer) EventRecipient_NmpClientGuiLogger.this.logTable.getData("OFFSET");

				int offset = start + EventRecipient_NmpClientGuiLogger.this.PAGE_SIZE;

				if (offset <= EventRecipient_NmpClientGuiLogger.this.filterCounter) {
					EventRecipient_NmpClientGuiLogger.this.logTable.setData("OFFSET", offset);

					setTableData_BussyIndicator(false);

					updateNavigationBarLabel();

					EventRecipient_NmpClientGuiLogger.this.logTable.setTopIndex(0);
				}
			}
		});

		Button btFwd = new Button(naviContainer, SWT.PUSH);
		btFwd.setImage(navigateEnd);
		btFwd.setToolTipText("Show last " + this.PAGE_SIZE + " messages");
		btFwd.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, true, false));
		btFwd.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {

				// Shows the final page-sized window. Example: 1000 matches gives offset 700, and
				// 200 matches gives 0.
				int offset = EventRecipient_NmpClientGuiLogger.this.filterCounter
						- EventRecipient_NmpClientGuiLogger.this.PAGE_SIZE > 0
								? EventRecipient_NmpClientGuiLogger.this.filterCounter
										- EventRecipient_NmpClientGuiLogger.this.PAGE_SIZE
								: 0;

				EventRecipient_NmpClientGuiLogger.this.logTable.setData("OFFSET", offset);

				setTableData_BussyIndicator(false);

				updateNavigationBarLabel();

				EventRecipient_NmpClientGuiLogger.this.logTable.setTopIndex(0);
			}
		});

		//add export to CSV button

		this.btExportCsv = new Button(controlContainer, SWT.PUSH);
		this.btExportCsv.setText(this.al.bundle.getString("button.exportTable") + " (*.csv)");
		this.btExportCsv.setLayoutData(new GridData(GridData.END, GridData.BEGINNING, true, false));

		this.btExportCsv.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				// The dialog suggests "filtered_events.csv"; a cancelled dialog returns null and
				// nothing is exported.
				FileDialog fd = new FileDialog(EventRecipient_NmpClientGuiLogger.this.btExportCsv.getShell(),
						SWT.SAVE);
				fd.setText(EventRecipient_NmpClientGuiLogger.this.al.bundle.getString("global.save"));
				fd.setFileName("filtered_events.csv");
				String[] filterExt = { "*.csv" };
				fd.setFilterExtensions(filterExt);
				String selected = fd.open();

				if (selected != null) {

					// The information box is modal, so the export is only scheduled after the user
					// dismisses it.
					MsgBox.displayBox(EventRecipient_NmpClientGuiLogger.this.logTable.getShell(), SWT.ICON_INFORMATION
							| SWT.OK, "NMP Client",
							"The filtered log entries will be exported to " + fd.getFileName()
									+ " file.\nThis operation may take some time (depends on number of log entries).");

					exportFilteredEvents(selected);
				}

			}
		});
	}

	/**
	 * Same range text as the initial label. pack and the parent layout let the label grow as the
	 * numbers get longer.
	 */
	private void updateNavigationBarLabel() {
		if ((this.labelNavigationCounter != null) && !this.labelNavigationCounter.isDisposed()) {
			this.labelNavigationCounter.setText(" [current: " + (Integer) this.logTable.getData("OFFSET") +
					" ... " +
					(((Integer) this.logTable.getData("OFFSET") + this.PAGE_SIZE > this.filterCounter)
							? this.filterCounter
							: ((Integer) this.logTable.getData("OFFSET")) + this.PAGE_SIZE)
					+ ", total:  " + this.filterCounter + "] ");
			this.labelNavigationCounter.pack();
			this.labelNavigationCounter.getParent().layout();
		}
	}

	//-------------------------------------------------------------------------------------------------------
	//filter bar
	//-------------------------------------------------------------------------------------------------------

	private ScrolledComposite filterSrolledComposite = null;

	private Combo event_time = null;

	private org.eclipse.swt.widgets.List relevance = null;

	private org.eclipse.swt.widgets.List severity = null;

	private org.eclipse.swt.widgets.List source = null;

	private Button sourceIdStartsWith = null;

	private Button sourceIdEquals = null;

	private Text sourceId = null;

	private Button unAckOnly = null;

	private Button btApplyFilter = null;

	/**
	 * Set by Apply Filter when any condition is built and cleared by Clear Filter. It drives the
	 * filter-status widgets in updateCounters and is not changed by setSelectWhereSearchIn.
	 */
	private boolean filterUsed = false;

	private Label labelEventTime;

	private Label labelRelevance;

	private Label labelSeverity;

	private Label labelSource;

	private Label labelSourceId;

	private Label labelUnAckOnly;

	private Button btConfigureEvents = null;

	private Button btClearFilter = null;

	private Button btDeleteUnackEvents = null;

	private void createFilterBar(Composite parentComposite) {

		// Only horizontal scrolling is offered, so the wide filter row can be reached in a narrow
		// window.
		this.filterSrolledComposite = new ScrolledComposite(parentComposite, SWT.BORDER | SWT.H_SCROLL);
		this.filterSrolledComposite.setLayoutData(new GridData(GridData.FILL, GridData.END, true, false));

		// Nine columns: six filter labels (source id spans two), a vertical separator and the
		// button column. The widgets created afterwards fill the next rows in creation order.
		GridLayout filterCompositeLayout = new GridLayout(9, false);
		filterCompositeLayout.marginWidth = 0;
		filterCompositeLayout.marginTop = 0;
		filterCompositeLayout.marginRight = 0;
		filterCompositeLayout.marginLeft = 0;
		filterCompositeLayout.marginHeight = 0;
		filterCompositeLayout.marginBottom = 0;
		filterCompositeLayout.horizontalSpacing = 15;

		Composite filterComposite = new Composite(this.filterSrolledComposite, SWT.NONE);
		filterComposite.setLayout(filterCompositeLayout);

		this.labelEventTime = new Label(filterComposite, SWT.CENTER);
		this.labelEventTime.setText(this.al.bundle.getString("eventManager.label.eventTime"));
		this.labelEventTime.setLayoutData(new GridData());

		this.labelRelevance = new Label(filterComposite, SWT.CENTER);
		this.labelRelevance.setText(this.al.bundle.getString("eventManager.label.relevance"));
		this.labelRelevance.setLayoutData(new GridData());

		this.labelSeverity = new Label(filterComposite, SWT.CENTER);
		this.labelSeverity.setText(this.al.bundle.getString("eventManager.label.severity"));
		this.labelSeverity.setLayoutData(new GridData());

		this.labelSource = new Label(filterComposite, SWT.CENTER);
		this.labelSource.setText(this.al.bundle.getString("eventManager.label.source"));
		this.labelSource.setLayoutData(new GridData());

		this.labelSourceId = new Label(filterComposite, SWT.CENTER);
		this.labelSourceId.setText(this.al.bundle.getString("eventManager.label.sourceId"));
		this.labelSourceId.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, true, false, 2, 1));

		this.labelUnAckOnly = new Label(filterComposite, SWT.CENTER);
		this.labelUnAckOnly.setText(this.al.bundle.getString("eventManager.label.unACKOnly"));
		this.labelUnAckOnly.setLayoutData(new GridData());

		// The separator and the button container span three rows so the Apply, Clear and Delete
		// buttons sit beside all the filter inputs.
		Label separator = new Label(filterComposite, SWT.SEPARATOR | SWT.VERTICAL);
		separator.setLayoutData(new GridData(GridData.CENTER, GridData.FILL, false, true, 1, 3));

		Composite buttonContainer = new Composite(filterComposite, SWT.NONE);
		buttonContainer.setLayoutData(new GridData(GridData.BEGINNING, GridData.BEGINNING, false, false, 1, 3));
		buttonContainer.setLayout(new GridLayout(1, false));

		// Item indices must stay aligned with the SQL_TSI array in the Apply handler; index 0
		// ("ALL") adds no time condition.
		this.event_time = new Combo(filterComposite, SWT.READ_ONLY | SWT.BORDER);
		this.event_time.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, false, false, 1, 2));
		this.event_time.add("ALL");
		this.event_time.add("LAST HOUR");
		this.event_time.add("LAST DAY");
		this.event_time.add("LAST WEEK");
		this.event_time.add("LAST MONTH");
		this.event_time.add("LAST QUARTER");
		this.event_time.add("LAST YEAR");
		this.event_time.select(0);

		// The Apply handler uses the selected indices themselves as EVENT_RELEVANCE values, so
		// reordering these items changes the query.
		this.relevance = new org.eclipse.swt.widgets.List(filterComposite, SWT.BORDER | SWT.READ_ONLY | SWT.MULTI);
		this.relevance.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 2));
		this.relevance.setBackground(this.relevance.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		this.relevance.add("POSITIVE");
		this.relevance.add("NEGATIVE");
		this.relevance.add("INFO");
		this.relevance.selectAll();

		// The Apply handler encodes each selected index i as (i + 1) << 4, so this insertion order
		// determines the values queried.
		this.severity = new org.eclipse.swt.widgets.List(filterComposite, SWT.BORDER | SWT.READ_ONLY | SWT.MULTI);
		this.severity.setLayoutData(new GridData(SWT.FILL, GridData.FILL, true, true, 1, 2));
		this.severity.setBackground(this.relevance.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		this.severity.add(Severity.INFO.toString());
		this.severity.add(Severity.NOTICE.toString());
		this.severity.add(Severity.WARNING.toString());
		this.severity.add(Severity.ERROR.toString());
		this.severity.add(Severity.CRITICAL.toString());
		this.severity.add(Severity.ALERT.toString());
		this.severity.add(Severity.EMERGENCY.toString());
		this.severity.add(Severity.DEBUG.toString());
		this.severity.selectAll();

		// Selected indices are used directly as EVENT_SRC values. DEVICE at index 2 is also what
		// applyExternalDeviceFilter selects.
		this.source = new org.eclipse.swt.widgets.List(filterComposite, SWT.BORDER | SWT.READ_ONLY | SWT.MULTI);
		this.source.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 2));
		this.source.setBackground(this.relevance.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		this.source.add("SYSTEM");
		this.source.add("USER");
		this.source.add("DEVICE");

		this.source.add("SERVICE");

		// The two smart-office sources are added only in that mode, so the item count, and with it
		// the "all selected" test, differs between modes.
		if (this.al.currentNmpMode == NmpMode.SMARTOFFICE) {
			this.source.add("SMARTDIRECTOR");
			this.source.add("SMARTOFFICE");
		}

		this.source.selectAll();

		// Starts-with is the default match mode. Starts-with and equals are radio buttons, so
		// selecting one clears the other.
		this.sourceIdStartsWith = new Button(filterComposite, SWT.RADIO);
		this.sourceIdStartsWith.setText(this.al.bundle.getString("info.txt710"));
		this.sourceIdStartsWith.setLayoutData(new GridData(GridData.BEGINNING, GridData.END, false, true));
		this.sourceIdStartsWith.setSelection(true);

		GridData gd = new GridData(GridData.FILL, GridData.CENTER, true, false, 1, 2);
		gd.widthHint = 100;

		this.sourceId = new Text(filterComposite, SWT.BORDER);
		this.sourceId.setBackground(this.sourceId.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		this.sourceId.setLayoutData(gd);

		this.unAckOnly = new Button(filterComposite, SWT.CHECK);
		this.unAckOnly.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, false, false, 1, 2));

		this.sourceIdEquals = new Button(filterComposite, SWT.RADIO);
		this.sourceIdEquals.setText(this.al.bundle.getString("info.txt709"));
		this.sourceIdEquals.setLayoutData(new GridData(GridData.BEGINNING, GridData.BEGINNING, false, true));

		this.btApplyFilter = new Button(buttonContainer, SWT.PUSH);
		this.btApplyFilter.setText(this.al.bundle.getString("button.applyFilter"));
		this.btApplyFilter.setLayoutData(new GridData(SWT.FILL, GridData.BEGINNING, true, false));

		this.btClearFilter = new Button(buttonContainer, SWT.PUSH);
		this.btClearFilter.setText(this.al.bundle.getString("info.txt963"));
		this.btClearFilter.setLayoutData(new GridData(SWT.FILL, GridData.BEGINNING, true, false));

		this.btDeleteUnackEvents = new Button(buttonContainer, SWT.PUSH);
		this.btDeleteUnackEvents.setText(this.al.bundle.getString("eventManager.command.deleteFilteredEvents"));
		this.btDeleteUnackEvents.setLayoutData(new GridData(SWT.FILL, GridData.BEGINNING, true, false));
		// Delete is offered only for rights codes 0, 7 and 6, and is disabled while
		// "unacknowledged only" is ticked; the unAckOnly listener keeps this in step.
		this.btDeleteUnackEvents.setEnabled(
				(ClientLoginManager.getInstance().getRights() == 0
						|| ClientLoginManager.getInstance().getRights() == 7
						|| ClientLoginManager.getInstance().getRights() == 6)
						&& !this.unAckOnly.getSelection());

		this.btDeleteUnackEvents.setVisible(
				ClientLoginManager.getInstance().getRights() == 0
						|| ClientLoginManager.getInstance().getRights() == 7
						|| ClientLoginManager.getInstance().getRights() == 6);

		// The content composite must be packed before setContent, because the scrolled composite
		// uses its current size as the scrollable area.
		filterComposite.pack();
		this.filterSrolledComposite.setContent(filterComposite);

		//disable/enable delete filter button on select

		this.unAckOnly.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				EventRecipient_NmpClientGuiLogger.this.btDeleteUnackEvents.setEnabled(
						(ClientLoginManager.getInstance()
								.getRights() == 0
								|| ClientLoginManager.getInstance()
										.getRights() == 7
								|| ClientLoginManager.getInstance()
										.getRights() == 6)
								&& !EventRecipient_NmpClientGuiLogger.this.unAckOnly.getSelection());
			}
		});

		//select for Apply Filter

		this.btApplyFilter.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				// Each condition appended here starts with a space, and " AND" is inserted between
				// them, so the parts join into one valid clause after "WHERE".
				String SELECT_WHERE_TMP = "";

				//event_time
				if (EventRecipient_NmpClientGuiLogger.this.event_time.getSelectionIndex() > 0) {

					// Indexed by the combo selection. Index 0 is never read because that branch
					// requires an index above 0.
					String[] SQL_TSI = { "", "SQL_TSI_HOUR", "SQL_TSI_DAY", "SQL_TSI_WEEK", "SQL_TSI_MONTH", "SQL_TSI_QUARTER",
							"SQL_TSI_YEAR" };

					if (!SELECT_WHERE_TMP.equals("")) {
						SELECT_WHERE_TMP += " AND";
					}

					// Example: "LAST WEEK" (index 3) appends " EVENT_TIME > {fn
					// TIMESTAMPADD(SQL_TSI_WEEK, -1, CURRENT_TIMESTAMP)}", the JDBC escape for one
					// week before now.
					SELECT_WHERE_TMP += " EVENT_TIME > {fn TIMESTAMPADD(" + SQL_TSI[EventRecipient_NmpClientGuiLogger.this.event_time
							.getSelectionIndex()] + ", -1, CURRENT_TIMESTAMP)}";
				} else {
					//all events - nothing to do
				}

				//relevance
				int[] tmp = EventRecipient_NmpClientGuiLogger.this.relevance.getSelectionIndices();

				// When nothing or everything is selected, the list adds no condition. Example:
				// selecting only NEGATIVE gives " EVENT_RELEVANCE IN (1)".
				if ((tmp.length > 0) && (tmp.length != EventRecipient_NmpClientGuiLogger.this.relevance.getItemCount())) {
					if (!SELECT_WHERE_TMP.equals("")) {
						SELECT_WHERE_TMP += " AND";
					}

					SELECT_WHERE_TMP += " EVENT_RELEVANCE IN (";

					for (int i = 0; i < tmp.length; i++) {
						SELECT_WHERE_TMP += tmp[i];

						if (i < tmp.length - 1) {
							SELECT_WHERE_TMP += ", ";
						}
					}

					SELECT_WHERE_TMP += ")";
				}

				//severity
				tmp = EventRecipient_NmpClientGuiLogger.this.severity.getSelectionIndices();

				if ((tmp.length > 0) && (tmp.length != EventRecipient_NmpClientGuiLogger.this.severity.getItemCount())) {
					if (!SELECT_WHERE_TMP.equals("")) {
						SELECT_WHERE_TMP += " AND";
					}

					SELECT_WHERE_TMP += " EVENT_SEVERITY IN (";

					for (int i = 0; i < tmp.length; i++) {
						// Example: selecting the first and third entries (indices 0 and 2) gives
						// (0+1)<<4 = 16 and (2+1)<<4 = 48, so " EVENT_SEVERITY IN (16, 48)"; the
						// last entry, index 7, gives 128.
						SELECT_WHERE_TMP += ((tmp[i] + 1) << 4);

						if (i < tmp.length - 1) {
							SELECT_WHERE_TMP += ", ";
						}
					}

					SELECT_WHERE_TMP += ")";
				}

				//source
				tmp = EventRecipient_NmpClientGuiLogger.this.source.getSelectionIndices();

				// Same rule as relevance. With the smart-office items present, there are six
				// sources and all six selected means no condition.
				if ((tmp.length > 0) && (tmp.length != EventRecipient_NmpClientGuiLogger.this.source.getItemCount())) {
					if (!SELECT_WHERE_TMP.equals("")) {
						SELECT_WHERE_TMP += " AND";
					}

					SELECT_WHERE_TMP += " EVENT_SRC IN (";

					for (int i = 0; i < tmp.length; i++) {
						SELECT_WHERE_TMP += tmp[i];

						if (i < tmp.length - 1) {
							SELECT_WHERE_TMP += ", ";
						}
					}

					SELECT_WHERE_TMP += ")";
				}

				//source_id (single quotes escaped for the SQL literal)
				if (!EventRecipient_NmpClientGuiLogger.this.sourceId.getText().replaceAll(" ", "")
						.equals("")) {
					if (!SELECT_WHERE_TMP.equals("")) {
						SELECT_WHERE_TMP += " AND";
					}

					// Doubling single quotes keeps an apostrophe in the typed text from ending the
					// SQL string literal. A text consisting only of spaces adds no condition.
					String sourceIdText = EventRecipient_NmpClientGuiLogger.this.sourceId.getText().replace("'", "''");

					// Equals mode still uses LIKE, just without a wildcard. Example: starts-with
					// on "10.0" gives " EVENT_SRC_ID LIKE '10.0%'".
					SELECT_WHERE_TMP += " EVENT_SRC_ID LIKE '" +
							(EventRecipient_NmpClientGuiLogger.this.sourceIdEquals.getSelection()
									? sourceIdText
									: (sourceIdText + "%"))
							+ "'";
				}

				//unacknowledged only

				if (EventRecipient_NmpClientGuiLogger.this.unAckOnly.getSelection()) {
					if (!SELECT_WHERE_TMP.equals("")) {
						SELECT_WHERE_TMP += " AND";
					}

					// This tests the acknowledge time, while UPDATE_WHERE and the bulk delete test
					// the acknowledging user column.
					SELECT_WHERE_TMP += " EVENT_ACK_TIME IS NULL";
				}

				// The outer search scope is ANDed last, so a filter can only narrow what
				// setSelectWhereSearchIn allows.
				if (!EventRecipient_NmpClientGuiLogger.this.SELECT_SEARCH_IN.equals("")) {
					if (!SELECT_WHERE_TMP.equals("")) {
						SELECT_WHERE_TMP += " AND";
					}

					SELECT_WHERE_TMP += " " + EventRecipient_NmpClientGuiLogger.this.SELECT_SEARCH_IN;
				}

				// Example: with only "unacknowledged only" ticked, SELECT_WHERE becomes "WHERE
				// EVENT_ACK_TIME IS NULL" and UPDATE_WHERE becomes "WHERE EVENT_ACK_USER_ID IS
				// NULL AND EVENT_ACK_TIME IS NULL".
				if (!SELECT_WHERE_TMP.equals("")) {
					EventRecipient_NmpClientGuiLogger.this.SELECT_WHERE = "WHERE" + SELECT_WHERE_TMP;

					EventRecipient_NmpClientGuiLogger.this.UPDATE_WHERE = "WHERE EVENT_ACK_USER_ID IS NULL AND" + SELECT_WHERE_TMP;

					EventRecipient_NmpClientGuiLogger.this.filterUsed = true;
				} else {
					EventRecipient_NmpClientGuiLogger.this.SELECT_WHERE = "";

					EventRecipient_NmpClientGuiLogger.this.UPDATE_WHERE = "WHERE EVENT_ACK_USER_ID IS NULL";

					EventRecipient_NmpClientGuiLogger.this.filterUsed = false;
				}

				// A new filter can shrink the result, so the view returns to the first page before
				// the reload with counters.
				EventRecipient_NmpClientGuiLogger.this.logTable.setData("OFFSET", 0);

				setTableData_BussyIndicator(true);
			}
		});

		this.btClearFilter.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				// The previous state is saved so the reload below happens only if a filter was
				// actually in effect.
				boolean filterWasUsed = EventRecipient_NmpClientGuiLogger.this.filterUsed;

				EventRecipient_NmpClientGuiLogger.this.filterUsed = false;

				EventRecipient_NmpClientGuiLogger.this.event_time.select(0);
				EventRecipient_NmpClientGuiLogger.this.relevance.selectAll();
				EventRecipient_NmpClientGuiLogger.this.severity.selectAll();
				EventRecipient_NmpClientGuiLogger.this.source.selectAll();
				EventRecipient_NmpClientGuiLogger.this.sourceIdStartsWith.setSelection(true);
				EventRecipient_NmpClientGuiLogger.this.sourceIdEquals.setSelection(false);
				EventRecipient_NmpClientGuiLogger.this.sourceId.setText("");
				EventRecipient_NmpClientGuiLogger.this.unAckOnly.setSelection(false);

				// Clearing resets the widgets to their defaults but keeps the outer search scope,
				// rebuilding both WHERE strings from it alone.
				if (!EventRecipient_NmpClientGuiLogger.this.SELECT_SEARCH_IN.equals("")) {
					EventRecipient_NmpClientGuiLogger.this.SELECT_WHERE = "WHERE " + EventRecipient_NmpClientGuiLogger.this.SELECT_SEARCH_IN;

					EventRecipient_NmpClientGuiLogger.this.UPDATE_WHERE = "WHERE EVENT_ACK_USER_ID IS NULL AND " + EventRecipient_NmpClientGuiLogger.this.SELECT_SEARCH_IN;
				} else {
					EventRecipient_NmpClientGuiLogger.this.SELECT_WHERE = "";

					EventRecipient_NmpClientGuiLogger.this.UPDATE_WHERE = "WHERE EVENT_ACK_USER_ID IS NULL";
				}

				// If no filter was applied, the strings are unchanged and no reload is needed.
				if (filterWasUsed) {
					EventRecipient_NmpClientGuiLogger.this.logTable.setData("OFFSET", 0);

					setTableData_BussyIndicator(true);
				}
			}
		});

		this.btDeleteUnackEvents.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				// Asks for confirmation; deleteAllFilteredEvents then sends the DELETE built from
				// SELECT_WHERE to the server.
				int response = MsgBox.displayBox(EventRecipient_NmpClientGuiLogger.this.logTable.getShell(),
						SWT.ICON_QUESTION | SWT.YES | SWT.NO, "Delete Filtered Events",
						"Do You really want to delete all currently filtered events that are not acknowledged?"
								+ "\nThe filtered events will be permanently removed from NMP Server database! "
								+ "This operation cannot be reversed.");

				if (response == SWT.YES) {
					deleteAllFilteredEvents();
				}
			}
		});

		//set initial filter bar status

		boolean showFilter = Boolean
				.parseBoolean(this.al.getApplicationConfigData().get("showLogFilter"));
		// Applies the saved "hidden" state at start-up, mirroring the toggle handler, so the bar
		// does not flash visible.
		if (!showFilter) {
			GridData gdTmp = (GridData) this.filterSrolledComposite.getLayoutData();
			gdTmp.exclude = true;

			this.filterSrolledComposite.setVisible(false);

			this.filterHider.setData("hidden", true);
			this.filterHider.setToolTipText(this.al.bundle.getString("eventManager.command.showFilter"));
			this.filterHider.setSelection(false);
			this.filterHider.pack();

			parentComposite.layout(true);
		}
	}

	/**
	 * Writes every row matching SELECT_WHERE, with no paging and always newest first, as
	 * semicolon-separated lines. The work runs on the timer thread, and success or failure is
	 * reported in a dialog on the UI thread.
	 */
	private void exportFilteredEvents(final String exportPath) {
		if ((this.logTable == null) || this.logTable.isDisposed()) {
			return;
		}

		//invoke operation asynchronously via timer

		TimerTask oneShotTimerTask = new TimerTask() {

			@Override
			public void run() {
				Connection conn = null;
				Statement stmt = null;

				try {
					// The sort order is fixed, so the export ignores the column the table is
					// currently sorted by.
					String SELECT_QUERY = "SELECT * FROM APP.events " +
							EventRecipient_NmpClientGuiLogger.this.SELECT_WHERE +
							" ORDER BY EVENT_TIME DESC";

					conn = EventRecipient_NmpClientGuiLogger.this.dataSource.getConnection();
					stmt = conn.createStatement();

					//query Timeout for data fetch is set to 10 seconds
					stmt.setQueryTimeout(10);

					// The 10-second timeout set above applies to this query, so a very large
					// result may fail and end in the error dialog.
					ResultSet rs = stmt.executeQuery(SELECT_QUERY);

					BufferedWriter out = null;

					if (rs != null) {
						// FileWriter replaces an existing file at the chosen path; the header
						// names the nine columns in table order.
						out = new BufferedWriter(new FileWriter(exportPath));

						//header
						out.write(
								"EVENT_ID" + ";" +
										"EVENT_TIME" + ";" +
										"EVENT_ACK_TIME" + ";" +
										"EVENT_ACK_USER_ID" + ";" +
										"EVENT_RELEVANCE" + ";" +
										"EVENT_SEVERITY" + ";" +
										"EVENT_SRC" + ";" +
										"EVENT_SRC_ID" + ";" +
										"EVENT_MESSAGE" + "\n");

						while (rs.next()) {
							long EVENT_ID = rs.getLong("EVENT_ID");

							// Event time is written as day.month.year hours:minutes:seconds. A
							// null time becomes an empty field.
							String EVENT_TIME = (rs.getTimestamp("EVENT_TIME") != null)
									? String.format("%1$td.%1$tm.%1$tY %1$TT", rs.getTimestamp("EVENT_TIME")) : "";

							// The acknowledge time uses %TR, hours:minutes without seconds, and a
							// missing one is written as "NO ACK", the same as in the table.
							String EVENT_ACK_TIME = (rs.getTimestamp("EVENT_ACK_TIME") != null)
									? String.format("%1$td.%1$tm.%1$tY %1$TR", rs.getTimestamp("EVENT_ACK_TIME"))
									: "NO ACK";

							String EVENT_ACK_USER_ID = (rs.getString("EVENT_ACK_USER_ID") != null)
									? rs.getString("EVENT_ACK_USER_ID") : "";

							long EVENT_RELEVANCE = rs.getLong("EVENT_RELEVANCE");
							long EVENT_SEVERITY = rs.getLong("EVENT_SEVERITY");
							int EVENT_SRC = rs.getInt("EVENT_SRC");
							String EVENT_SRC_ID = rs.getString("EVENT_SRC_ID");
							String EVENT_MESSAGE = rs.getString("EVENT_MESSAGE");

							// Relevance, severity and source are written as their enum names, not
							// as stored numbers. Message text is written as is, so a semicolon in
							// it adds a field.
							out.write(
									EVENT_ID + ";" +
											EVENT_TIME + ";" +
											EVENT_ACK_TIME + ";" +
											EVENT_ACK_USER_ID + ";" +
											EventsConfig.Relevance.valueOf(EVENT_RELEVANCE).toString() + ";" +
											EventsConfig.Severity.valueOf(EVENT_SEVERITY).toString() + ";" +
											EventsConfig.Source.valueOf(EVENT_SRC).toString() + ";" +
											EVENT_SRC_ID + ";" +
											EVENT_MESSAGE + "\n");
						}

						out.close();
						rs.close();
					}

					stmt.close();
					conn.close();

					// The display is reached through logTable, so the table must still exist for
					// the dialog to appear.
					EventRecipient_NmpClientGuiLogger.this.logTable.getDisplay().syncExec(
							new Runnable() {
								@Override
								public void run() {

									MsgBox.displayBox(
											EventRecipient_NmpClientGuiLogger.this.logTable.getShell(),
											SWT.ICON_INFORMATION | SWT.OK, "NMP Client",
											"Log entries exported successfully!");
								}
							});

				} catch (final Exception e) {
					// The exception message is copied into a final local so the UI runnable can
					// show it.
					final String e_message = e.getMessage();

					EventRecipient_NmpClientGuiLogger.this.logTable.getDisplay().syncExec(
							new Runnable() {
								@Override
								public void run() {
									MsgBox.displayBox(
											EventRecipient_NmpClientGuiLogger.this.logTable.getShell(),
											SWT.ICON_ERROR | SWT.OK, "NMP Client",
											"Log entries not exported!" +
													"\n\n" + e_message);
								}
							});
				} finally {
					try {
						if (stmt != null) {
							stmt.close();
						}
					} catch (Exception e) {
						NmpLogManager.getLogManager().debugLog(e);
					}

					try {
						if (conn != null) {
							conn.close();
						}
					} catch (Exception e) {
						NmpLogManager.getLogManager().debugLog(e);
					}
				}
			}
		};

		// The 500 ms delay lets the modal information box close before the timer thread starts the
		// query.
		this.timer.schedule(oneShotTimerTask, 500);
	}

	/**
	 * Sets the filter bar to show every event whose source id equals deviceIp among DEVICE events
	 * and applies it. It does nothing until the filter widgets exist.
	 */
	public void applyExternalDeviceFilter(String deviceIp) {
		if ((this.logTable == null) || this.logTable.isDisposed()) {
			return;
		}

		if ((this.sourceIdStartsWith == null) || this.sourceIdStartsWith.isDisposed()) {
			return;
		}

		if ((this.sourceIdEquals == null) || this.sourceIdEquals.isDisposed()) {
			return;
		}

		if ((this.sourceId == null) || this.sourceId.isDisposed()) {
			return;
		}

		if ((this.btApplyFilter == null) || this.btApplyFilter.isDisposed()) {
			return;
		}

		this.event_time.select(0);
		this.relevance.selectAll();
		this.severity.selectAll();
		this.source.deselectAll();
		// Index 2 is the "DEVICE" entry in the source list's insertion order.
		this.source.select(2);
		this.unAckOnly.setSelection(false);
		this.sourceIdStartsWith.setSelection(false);
		this.sourceIdEquals.setSelection(true);

		this.sourceId.setText(deviceIp);

		// Firing the Apply button's listeners runs the same WHERE building, offset reset and
		// reload as a user click.
		this.btApplyFilter.notifyListeners(SWT.Selection, null);
	}

	//-------------------------------------------------------------------------------------------------------
	//refresh data section
	//-------------------------------------------------------------------------------------------------------

	private void getEventCounters() {
		try {

			// Fetches a fresh remote manager on each call; if it is null, the counters keep their
			// previous values and only filterCounter is recomputed.
			RemoteEventManager remoteEventManager = ClientCommands.getClientCommands().getRemoteEventManager();

			if (remoteEventManager != null) {
				// The old values are saved before the fetch, so updateCounters can detect a rise
				// between two consecutive refreshes.
				this.criticalAndHigherCounter_old = this.criticalAndHigherCounter;
				this.errorCounter_old = this.errorCounter;
				this.warningCounter_old = this.warningCounter;

				// Counters are computed by the server over the outer search scope only, so
				// filter-bar settings never change the red/orange/yellow counts.
				HashMap<Integer, Long> counters = remoteEventManager.getEventCounters(this.SELECT_SEARCH_IN);

				this.messageCounter = counters.get(EventRecipient_Database.MESSAGE_COUNTER).intValue();
				this.criticalAndHigherCounter = counters.get(EventRecipient_Database.CRITICAL_AND_HIGHER_COUNTER)
						.intValue();
				this.noCriticalAndHigherSince = counters.get(
						EventRecipient_Database.NO_CRITICAL_SINCE).longValue();

				this.errorCounter = counters.get(EventRecipient_Database.ERROR_COUNTER).intValue();
				this.noErrorSince = counters.get(EventRecipient_Database.NO_ERROR_SINCE).longValue();

				this.warningCounter = counters.get(EventRecipient_Database.WARNING_COUNTER).intValue();
				this.noWarningSince = counters.get(EventRecipient_Database.NO_WARNING_SINCE).longValue();
			}

			// Without a filter the total message count from the server is reused. Otherwise a
			// COUNT(*) over the same WHERE clause as the page query gives the paging total.
			if (this.SELECT_WHERE.equals("")) {
				this.filterCounter = this.messageCounter;
			} else {
				String query = "SELECT COUNT(*) FROM APP.events " + this.SELECT_WHERE;

				Connection conn = this.dataSource.getConnection();
				Statement stmt = null;

				try {
					stmt = conn.createStatement();

					//query Timeout for data fetch is set to 10 sec
					stmt.setQueryTimeout(10);

					ResultSet rs = stmt.executeQuery(query);

					// No result set gives 0; a result set with no row leaves the old
					// filterCounter.
					if (rs != null) {
						if (rs.next()) {
							this.filterCounter = rs.getInt(1);
						}

						rs.close();
					} else {
						this.filterCounter = 0;
					}
				} finally {
					try {
						if (stmt != null) {
							stmt.close();
						}
					} finally {
						conn.close();
					}
				}
			}

		} catch (Exception e) {
			// -1 marks a failed fetch. The counters then show -1 in alarm colours, and the "since"
			// values format as just before the epoch.
			this.criticalAndHigherCounter = -1;
			this.errorCounter = -1;
			this.warningCounter = -1;

			this.noCriticalAndHigherSince = (long) -1;
			this.noErrorSince = -1;
			this.noWarningSince = -1;

			NmpLogManager.getLogManager().debugLog(e);
		}
	}

	/**
	 * Fixed-rate scheduling starts 500 ms after creation and then fires every refreshPeriod
	 * seconds on the timer thread.
	 */
	private void initDataRefreshTask() {
		this.timerTask_dataRefresh = new TimerTask() {

			@Override
			public void run() {
				if ((EventRecipient_NmpClientGuiLogger.this.logTable == null)
						|| EventRecipient_NmpClientGuiLogger.this.logTable.isDisposed()) {
					// Once the table is gone the task cancels itself, so the timer stops polling
					// the database for a closed view.
					EventRecipient_NmpClientGuiLogger.this.timerTask_dataRefresh.cancel();
					EventRecipient_NmpClientGuiLogger.this.timerTask_dataRefresh = null;
				} else {
					// A tick that arrives while another load is running is skipped rather than
					// queued.
					if (!EventRecipient_NmpClientGuiLogger.this.setDataInProgress) {
						setTableData(true);
					}
				}
			}
		};

		if (this.timer != null) {
			// After unregister the timer is null and no refresh task is scheduled.
			this.timer.scheduleAtFixedRate(this.timerTask_dataRefresh, 500, 1000 * this.refreshPeriod);
		}
	}

	/**
	 * Set at the start and cleared at the end of setTableData. It makes overlapping calls return
	 * immediately, so only one load runs at a time.
	 */
	private boolean setDataInProgress = false;

	/**
	 * BusyIndicator.showWhile calls run() on the given object on the calling thread. The Thread is
	 * never started, so setTableData runs synchronously under a busy cursor.
	 */
	private void setTableData_BussyIndicator(final boolean updateCounters) {
		Thread refreshDataThread = new Thread(new Runnable() {
			@Override
			public void run() {
				setTableData(updateCounters);
			}
		});

		// Display.getDefault() is used here, while the rest of the class uses the table's own
		// display.
		BusyIndicator.showWhile(Display.getDefault(), refreshDataThread);
	}

	/**
	 * Reloads the page at "OFFSET" with the current WHERE and ORDER BY, and optionally refreshes
	 * the counters first. The query runs on the calling thread, and all item updates happen inside
	 * syncExec.
	 */
	private void setTableData(boolean updateCounters) {
		if (this.setDataInProgress || (this.logTable == null) || this.logTable.isDisposed()) {
			return;
		}

		this.setDataInProgress = true;

		//update counters

		if (updateCounters) {
			// Counters are fetched first so that filterCounter is current before the navigation
			// label is updated.
			getEventCounters();
			updateCounters();
		}

		//fill the table

		if ((this.logTable == null) || this.logTable.isDisposed()) {
			// The table may have been disposed while the counters were being fetched, so the check
			// is repeated and the in-progress flag released.
			this.setDataInProgress = false;
			return;
		}

		Connection conn = null;

		Statement stmt = null;

		try {

			// A one-element array lets the UI runnable hand the offset back to this thread; OFFSET
			// is widget data and must be read on the UI thread.
			final int[] start = new int[1];

			this.logTable.getDisplay().syncExec(new Runnable() {
				@Override
				public void run() {

					start[0] = (Integer) EventRecipient_NmpClientGuiLogger.this.logTable.getData("OFFSET");
				}
			});

			// Example: offset 300 with no filter and the default sort gives "SELECT * FROM
			// APP.events  ORDER BY EVENT_TIME DESC OFFSET 300 ROWS FETCH NEXT 300 ROWS ONLY".
			String SELECT_QUERY = "SELECT * FROM APP.events " + this.SELECT_WHERE +
					" ORDER BY " + this.SELECT_ORDER_BY_COLUMN + " " + this.SELECT_ORDER_BY_ASC_DESC +
					" OFFSET " + start[0] + " ROWS FETCH NEXT " + this.PAGE_SIZE + " ROWS ONLY";

			conn = this.dataSource.getConnection();

			stmt = conn.createStatement();

			//query Timeout for data fetch is set to 10 sec
			stmt.setQueryTimeout(10);

			ResultSet rs = stmt.executeQuery(SELECT_QUERY);

			if (rs != null) {

				this.logTable.getDisplay().syncExec(new Runnable() {

					@Override
					public void run() {
						try {

							// clearAll resets the texts of all PAGE_SIZE items. Rows beyond the
							// result stay blank, and the keys cleared below stop them from being
							// acknowledged.
							EventRecipient_NmpClientGuiLogger.this.logTable.clearAll();

							// Clearing "event_id", "event_ack" and "source_id_raw" makes the ack
							// checks fail on blank rows; other data keys keep their old values.
							for (TableItem clearedItem : EventRecipient_NmpClientGuiLogger.this.logTable.getItems()) {
								clearedItem.setData("event_id", null);
								clearedItem.setData("event_ack", null);
								clearedItem.setData("source_id_raw", null);
							}

							//this is for updating sound counters
							try {
								// Counts rows per event type on this page only; the counts are
								// used only when the first page is loaded.
								HashMap<Integer, Integer> event_type_counters_tmp = new HashMap<Integer, Integer>();

								// Fills item i from row i until the result set ends, so a short
								// last page leaves the remaining items blank.
								for (int i = 0; i < EventRecipient_NmpClientGuiLogger.this.PAGE_SIZE; i++) {

									boolean test = rs.next();

									if (!test) {
										break;
									}

									long EVENT_ID = rs.getLong("EVENT_ID");

									String EVENT_TIME = "";
									try {
										EVENT_TIME = (rs.getTimestamp("EVENT_TIME") != null)
												? String.format("%1$td.%1$tm.%1$tY %1$TT",
														rs.getTimestamp("EVENT_TIME"))
												: "";
									} catch (Exception e) {
									}

									String EVENT_ACK_TIME = (rs.getTimestamp("EVENT_ACK_TIME") != null)
											? String.format("%1$td.%1$tm.%1$tY %1$TR",
													rs.getTimestamp("EVENT_ACK_TIME"))
											: "NO ACK";

									String EVENT_ACK_USER_ID = rs.getString("EVENT_ACK_USER_ID");

									long EVENT_RELEVANCE = rs.getLong("EVENT_RELEVANCE");
									long EVENT_SEVERITY = rs.getLong("EVENT_SEVERITY");
									int EVENT_SRC = rs.getInt("EVENT_SRC");

									String EVENT_SRC_ID = rs.getString("EVENT_SRC_ID");
									// Kept before the device name is appended, so lookups and the
									// context menu use the bare id.
									String EVENT_SRC_ID_RAW = EVENT_SRC_ID;
									int EVENT_TYPE = rs.getInt("EVENT_TYPE");
									String EVENT_MESSAGE = rs.getString("EVENT_MESSAGE");

									//get device specified by EVENT_SRC.IP (if exists/valid)
									//and check its name
									try {
										// For a known device with a non-blank name the cell shows
										// "id (name)". Lookup errors are swallowed, leaving the
										// bare id.
										if ((EVENT_SRC == EventsConfig.Source.DEVICE.getId()) &&
												DevicesList.getDevicesListInstance().containsDevice(EVENT_SRC_ID) &&
												(DevicesList.getDevicesListInstance().getDeviceObject(EVENT_SRC_ID) != null)) {
											String deviceName = DevicesList.getDevicesListInstance()
													.getDeviceObject(EVENT_SRC_ID)
													.getDeviceName();

											EVENT_SRC_ID += deviceName.replaceAll(" ", "").equals("") ? ""
													: (" (" + deviceName + ")");
										}
									} catch (Exception e) {
									}

									// The row index maps directly onto the pre-created item of the
									// same index.
									TableItem item = EventRecipient_NmpClientGuiLogger.this.logTable.getItem(i);

									// Column 0 stays empty because it shows the severity icon set
									// below.
									item.setText(new String[] {
											"", //severity icon column
											EVENT_TIME,
											EVENT_ACK_TIME,
											EVENT_ACK_USER_ID,
											EventsConfig.Relevance.valueOf(EVENT_RELEVANCE).toString(),
											EventsConfig.Severity.valueOf(EVENT_SEVERITY).toString(),
											EventsConfig.Source.valueOf(EVENT_SRC).toString(),
											EVENT_SRC_ID,
											EVENT_MESSAGE });

									// Each severity sets icon, text colour and row background.
									// DEBUG and INFO share the info icon, and CRITICAL, ALERT and
									// EMERGENCY share one style.
									if (EVENT_SEVERITY == EventsConfig.Severity.DEBUG.getId()) {
										item.setImage(0, EventRecipient_NmpClientGuiLogger.imgInf);
										item.setForeground(
												EventRecipient_NmpClientGuiLogger.this.logTable.getDisplay()
														.getSystemColor(SWT.COLOR_BLUE));
										item.setBackground(
												EventRecipient_NmpClientGuiLogger.this.logTable.getDisplay()
														.getSystemColor(SWT.COLOR_WHITE));
									} else if (EVENT_SEVERITY == EventsConfig.Severity.INFO.getId()) {
										item.setImage(0, EventRecipient_NmpClientGuiLogger.imgInf);
										item.setForeground(
												EventRecipient_NmpClientGuiLogger.this.logTable.getDisplay()
														.getSystemColor(SWT.COLOR_BLACK));
										item.setBackground(
												EventRecipient_NmpClientGuiLogger.this.logTable.getDisplay()
														.getSystemColor(SWT.COLOR_WHITE));
									} else if (EVENT_SEVERITY == EventsConfig.Severity.NOTICE.getId()) {
										item.setImage(0, EventRecipient_NmpClientGuiLogger.imgOk);
										item.setForeground(
												EventRecipient_NmpClientGuiLogger.this.logTable.getDisplay()
														.getSystemColor(SWT.COLOR_DARK_GREEN));
										item.setBackground(
												EventRecipient_NmpClientGuiLogger.this.logTable.getDisplay()
														.getSystemColor(SWT.COLOR_WHITE));
									} else if (EVENT_SEVERITY == EventsConfig.Severity.WARNING.getId()) {
										item.setImage(0, EventRecipient_NmpClientGuiLogger.imgWrn);
										item.setForeground(
												EventRecipient_NmpClientGuiLogger.this.logTable.getDisplay()
														.getSystemColor(SWT.COLOR_BLACK));
										item.setBackground(
												EventRecipient_NmpClientGuiLogger.this.logTable.getDisplay()
														.getSystemColor(SWT.COLOR_YELLOW));
									} else if (EVENT_SEVERITY == EventsConfig.Severity.ERROR.getId()) {
										item.setImage(0, EventRecipient_NmpClientGuiLogger.imgErr);
										item.setForeground(
												EventRecipient_NmpClientGuiLogger.this.logTable.getDisplay()
														.getSystemColor(SWT.COLOR_RED));
										item.setBackground(GuiApplicationMain.cPastelLightOrange);

									} else if (EVENT_SEVERITY == EventsConfig.Severity.CRITICAL.getId()) {
										item.setImage(0, EventRecipient_NmpClientGuiLogger.imgCrit);
										item.setForeground(
												EventRecipient_NmpClientGuiLogger.this.logTable.getDisplay()
														.getSystemColor(SWT.COLOR_BLACK));
										item.setBackground(
												EventRecipient_NmpClientGuiLogger.this.logTable.getDisplay()
														.getSystemColor(SWT.COLOR_RED));
									} else if (EVENT_SEVERITY == EventsConfig.Severity.ALERT.getId()) {
										item.setImage(0, EventRecipient_NmpClientGuiLogger.imgCrit);
										item.setForeground(
												EventRecipient_NmpClientGuiLogger.this.logTable.getDisplay()
														.getSystemColor(SWT.COLOR_BLACK));
										item.setBackground(
												EventRecipient_NmpClientGuiLogger.this.logTable.getDisplay()
														.getSystemColor(SWT.COLOR_RED));
									} else if (EVENT_SEVERITY == EventsConfig.Severity.EMERGENCY.getId()) {
										item.setImage(0, EventRecipient_NmpClientGuiLogger.imgCrit);
										item.setForeground(
												EventRecipient_NmpClientGuiLogger.this.logTable.getDisplay()
														.getSystemColor(SWT.COLOR_BLACK));
										item.setBackground(
												EventRecipient_NmpClientGuiLogger.this.logTable.getDisplay()
														.getSystemColor(SWT.COLOR_RED));
									}

									//ackowledge event
									if (EVENT_ACK_USER_ID == null) {
										item.setForeground(
												EventRecipient_NmpClientGuiLogger.this.ACK_COLUMN_IDX,
												EventRecipient_NmpClientGuiLogger.this.logTable.getDisplay()
														.getSystemColor(SWT.COLOR_RED));
										item.setBackground(
												EventRecipient_NmpClientGuiLogger.this.ACK_COLUMN_IDX,
												EventRecipient_NmpClientGuiLogger.this.logTable.getDisplay()
														.getSystemColor(SWT.COLOR_BLACK));
										// "event_ack" false is what makes the row eligible for
										// double-click and menu acknowledgement.
										item.setData("event_ack", false);

									} else {
										// Rows acknowledged by the current user get a blue user
										// cell, matching refreshTableItems.
										if (EVENT_ACK_USER_ID.equals(EventManager.getCurrentUserName())) {
											item.setForeground(
													EventRecipient_NmpClientGuiLogger.this.ACK_USER_COLUMN_IDX,
													EventRecipient_NmpClientGuiLogger.this.logTable.getDisplay()
															.getSystemColor(SWT.COLOR_BLUE));
										} else {
											item.setForeground(
													EventRecipient_NmpClientGuiLogger.this.ACK_USER_COLUMN_IDX,
													EventRecipient_NmpClientGuiLogger.this.logTable.getDisplay()
															.getSystemColor(SWT.COLOR_BLACK));

										}

										item.setForeground(
												EventRecipient_NmpClientGuiLogger.this.ACK_COLUMN_IDX,
												EventRecipient_NmpClientGuiLogger.this.logTable.getDisplay()
														.getSystemColor(SWT.COLOR_BLACK));

										// Copies the row background into the acknowledge cell,
										// replacing the black background used for unacknowledged
										// rows.
										item.setBackground(
												EventRecipient_NmpClientGuiLogger.this.ACK_COLUMN_IDX,
												item.getBackground(EventRecipient_NmpClientGuiLogger.this.ACK_USER_COLUMN_IDX));

										item.setData("event_ack", true);
									}

									// The stored severity, id, source and raw id are what
									// refreshTableItems and the menu handlers read later, without
									// going back to the database.
									item.setData("severity", EVENT_SEVERITY);
									item.setData("event_id", EVENT_ID);
									item.setData("source", EVENT_SRC);
									item.setData("sourceId", EVENT_SRC_ID);
									item.setData("source_id_raw", EVENT_SRC_ID_RAW);
									//default values - this is to handle events related to device not visible on device tree
									item.setData("event_visible", true);

									item.setBackground(0,
											EventRecipient_NmpClientGuiLogger.this.logTable.getDisplay()
													.getSystemColor(SWT.COLOR_WHITE));

									// A device event whose device is hidden in the device tree is
									// greyed out and marked invisible, which disables
									// acknowledging and showing it.
									if (EVENT_SRC == EventsConfig.Source.DEVICE.getId()) {
										DeviceObject device = DevicesList.getDevicesListInstance().getDeviceObject(EVENT_SRC_ID_RAW);

										if ((device != null)
												&& !device.isDeviceTreeNodeVisible()) {
											item.setForeground(
													EventRecipient_NmpClientGuiLogger.this.logTable.getDisplay()
															.getSystemColor(SWT.COLOR_GRAY));
											item.setBackground(GuiApplicationMain.cPastelLightGray);

											item.setForeground(
													EventRecipient_NmpClientGuiLogger.this.ACK_COLUMN_IDX,
													EventRecipient_NmpClientGuiLogger.this.logTable.getDisplay()
															.getSystemColor(SWT.COLOR_GRAY));
											item.setBackground(
													EventRecipient_NmpClientGuiLogger.this.ACK_COLUMN_IDX,
													GuiApplicationMain.cPastelLightGray);

											item.setForeground(
													EventRecipient_NmpClientGuiLogger.this.ACK_USER_COLUMN_IDX,
													EventRecipient_NmpClientGuiLogger.this.logTable.getDisplay()
															.getSystemColor(SWT.COLOR_GRAY));

											item.setData("event_visible", false);
										}
									}

									//update event counters for sound notifications
									if (start[0] == 0) {
										// Counts only on the first page, so paging through older
										// events never triggers sounds.
										if (!event_type_counters_tmp.containsKey(EVENT_TYPE)) {
											event_type_counters_tmp.put(EVENT_TYPE, 0);
										}

										int newValue = event_type_counters_tmp.get(EVENT_TYPE).intValue() + 1;

										event_type_counters_tmp.put(EVENT_TYPE, newValue);
									}
								}

								//update event counters for sound notifications

								if (start[0] == 0) {

									// On the first load the map is empty, so every event type on
									// the first page counts as a rise and can play a sound.
									if (EventRecipient_NmpClientGuiLogger.this.event_type_counters == null) {
										EventRecipient_NmpClientGuiLogger.this.event_type_counters =
												new HashMap<Integer, Integer>();
									}

									// A sound plays once per event type whose row count on the
									// first page grew. Example: three rows of a type last time and
									// four now.
									Object[] last_event_types = event_type_counters_tmp.keySet().toArray();

									for (Object last_event_type : last_event_types) {
										if (!EventRecipient_NmpClientGuiLogger.this.event_type_counters.containsKey(
												last_event_type)) {
											EventRecipient_NmpClientGuiLogger.this.event_type_counters.put(
													(Integer) last_event_type, 0);
										}

										int old_counter = EventRecipient_NmpClientGuiLogger.this.event_type_counters.get(
												last_event_type).intValue();

										int present_counter = event_type_counters_tmp.get(last_event_type).intValue();

										if (present_counter > old_counter) {
											soundNotification((Integer) last_event_type);
										}

										// Only types present now are updated; a type that drops
										// off the first page keeps its last count.
										EventRecipient_NmpClientGuiLogger.this.event_type_counters.put(
												(Integer) last_event_type, present_counter);
									}
								}
							} catch (Exception e) {
								NmpLogManager.getLogManager().debugLog(e);
							}

						} catch (Exception e) {
							NmpLogManager.getLogManager().debugLog(e);
						}
					}
				});
			}

			// The result set is closed after syncExec returns, since the UI runnable reads it
			// while the caller waits.
			rs.close();

		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);

		} finally {
			try {
				if (stmt != null) {
					stmt.close();
				}

			} catch (Exception e) {
				NmpLogManager.getLogManager().debugLog(e);
			}

			try {
				if (conn != null) {
					conn.close();
				}

			} catch (Exception e) {
				NmpLogManager.getLogManager().debugLog(e);
			}
		}

		// Cleared after the finally block so the next timer tick can load again.
		this.setDataInProgress = false;
	}

	//-------------------------------------------------------------------------------------------------------
	//refresh language
	//-------------------------------------------------------------------------------------------------------

	public void refreshLanguage() {
		// Re-reads every localized text after a language switch. It depends on the widgets from
		// createLoggerTable, and any exception, including one from widgets not yet built, is
		// ignored.
		try {

			this.labelCounter.setText(" " + this.al.bundle.getString("eventManager.unackEventsCount") + ":   ");
			this.labelFilterUsed.setText(" " + this.al.bundle.getString("eventManager.filterUsed") + ":   ");

			// Rebuilds the counter texts in the new language, which also runs the focus and
			// navigation-label logic.
			updateCounters();

			//create log table header columns

			String[] columnNames = { "", this.al.bundle.getString("info.txt1002"),
					"ACK (" + this.al.bundle.getString("info.txt1001") + ")", "ACK (user)", "Relevance",
					"Severity", "Event source", "Source ID", this.al.bundle.getString("info.txt999") };

			// Relies on the table having exactly as many columns as columnNames has entries, nine.
			for (int i = 0; i < this.logTable.getColumnCount(); i++) {
				TableColumn tc = this.logTable.getColumn(i);
				tc.setText(columnNames[i]);
			}

			boolean showFilter = Boolean
					.parseBoolean(this.al.getApplicationConfigData().get("showLogFilter"));

			this.filterHider.setToolTipText(showFilter
					? this.al.bundle.getString("eventManager.command.hideFilter")
					: this.al.bundle.getString("eventManager.command.showFilter"));

			this.btDeleteUnackEvents.setText(this.al.bundle.getString("eventManager.command.deleteFilteredEvents"));

			this.btExportCsv.setText(this.al.bundle.getString("button.exportTable") + " (*.csv)");

			this.btClearFilter.setText(this.al.bundle.getString("info.txt963"));

			if (this.btConfigureEvents != null) {
				this.btConfigureEvents.setText(this.al.bundle.getString("info.txt508"));
			}

			this.btApplyFilter.setText(this.al.bundle.getString("button.applyFilter"));

			this.sourceIdEquals.setText(this.al.bundle.getString("info.txt709"));

			this.sourceIdStartsWith.setText(this.al.bundle.getString("info.txt710"));

			this.labelEventTime.setText(this.al.bundle.getString("eventManager.label.eventTime"));
			this.labelRelevance.setText(this.al.bundle.getString("eventManager.label.relevance"));
			this.labelSeverity.setText(this.al.bundle.getString("eventManager.label.severity"));
			this.labelSource.setText(this.al.bundle.getString("eventManager.label.source"));
			this.labelSourceId.setText(this.al.bundle.getString("eventManager.label.sourceId"));
			this.labelUnAckOnly.setText(this.al.bundle.getString("eventManager.label.unACKOnly"));

			// The tooltip is set again here for the hidden-filter case, giving the same result as
			// the ternary above.
			if (!showFilter) {
				this.filterHider.setToolTipText(this.al.bundle.getString("eventManager.command.showFilter"));
			}

			this.logTable.getParent().layout();
		} catch (Exception e) {
		}
	}

	//-------------------------------------------------------------------------------------------------------
	//ack event
	//
	// Acks a single event
	//
	//-------------------------------------------------------------------------------------------------------

	private void ackEvent(long event_id, TableItem ti) {
		// Marks the row as "ACK IN PROGRESS" at once and sets "event_ack" to true, so the row
		// cannot be acknowledged twice. The real state arrives with the next reload.
		if ((ti != null) && !ti.isDisposed()) {
			ti.setForeground(this.ACK_COLUMN_IDX,
					this.logTable.getDisplay().getSystemColor(SWT.COLOR_BLACK));

			ti.setForeground(this.ACK_USER_COLUMN_IDX,
					this.logTable.getDisplay().getSystemColor(SWT.COLOR_BLACK));

			ti.setBackground(this.ACK_COLUMN_IDX,
					this.logTable.getDisplay().getSystemColor(SWT.COLOR_GRAY));
			ti.setBackground(this.ACK_USER_COLUMN_IDX,
					this.logTable.getDisplay().getSystemColor(SWT.COLOR_GRAY));

			ti.setText(this.ACK_COLUMN_IDX, "ACK IN PROGRESS");
			ti.setText(this.ACK_USER_COLUMN_IDX, "ACK IN PROGRESS");

			// The id is queued even if the item is already disposed; the flag here only guards the
			// GUI.
			ti.setData("event_ack", true);
		}

		//put event to queue
		this.ackEventsQueue.add(event_id);

		//invoke operation asynchronously via timer
		if ((this.timerTask_ackEvent == null) && (this.logTable != null) && !this.logTable.isDisposed()) {
			// Only one batch task exists at a time. Acks made during the 5-second wait only join
			// the queue and are sent by that task.
			this.timerTask_ackEvent = new TimerTask() {
				@Override
				public void run() {

					try {

						ArrayList<Long> ackEventList = new ArrayList<Long>();

						// Drains the queue in batches of five. Example: 12 queued ids become
						// remote calls with 5, 5 and 2 ids.
						while (EventRecipient_NmpClientGuiLogger.this.ackEventsQueue.size() > 0) {
							Long ackEventData = EventRecipient_NmpClientGuiLogger.this.ackEventsQueue.poll();

							long event_id = ackEventData.longValue();

							ackEventList.add(event_id);

							// If the remote manager is null the batch is dropped, but the list is
							// still cleared.
							if (ackEventList.size() >= 5) {
								Long[] ackEventListTmp = new Long[ackEventList.size()];

								ackEventList.toArray(ackEventListTmp);

								if (EventRecipient_NmpClientGuiLogger.this.remoteEventManager != null) {
									EventRecipient_NmpClientGuiLogger.this.remoteEventManager.ackEvents(
											ackEventListTmp, EventManager.getCurrentUserName());
								}

								ackEventList.clear();
							}
						}

						// Sends the remainder that did not fill a batch of five.
						if (ackEventList.size() > 0) {
							Long[] ackEventListTmp = new Long[ackEventList.size()];

							ackEventList.toArray(ackEventListTmp);

							if (EventRecipient_NmpClientGuiLogger.this.remoteEventManager != null) {
								EventRecipient_NmpClientGuiLogger.this.remoteEventManager.ackEvents(ackEventListTmp,
										EventManager.getCurrentUserName());
							}

							ackEventList.clear();
						}

					} catch (Exception e) {
						NmpLogManager.getLogManager().debugLog(e);
					}

					// Nulling the field after the run lets the next ackEvent schedule a new batch
					// task.
					EventRecipient_NmpClientGuiLogger.this.timerTask_ackEvent.cancel();
					EventRecipient_NmpClientGuiLogger.this.timerTask_ackEvent = null;
				}
			};

			// Runs after ackEventPeriod seconds, 5000 ms, on the shared timer thread.
			this.timer.schedule(this.timerTask_ackEvent, 1000 * this.ackEventPeriod);
		}
	}

	/**
	 * Sends UPDATE_WHERE and the current user name to the server in a one-shot timer task; the
	 * table shows the result on the next periodic reload.
	 */
	private void ackAllFilteredEvents() {
		if ((this.logTable == null) || this.logTable.isDisposed()) {
			return;
		}

		//invoke operation asynchronously via timer

		TimerTask oneShotTimerTask = new TimerTask() {

			@Override
			public void run() {
				try {
					if (EventRecipient_NmpClientGuiLogger.this.remoteEventManager != null) {
						// UPDATE_WHERE always starts with the unacknowledged-user condition, so
						// rows already acknowledged keep their original user and time.
						EventRecipient_NmpClientGuiLogger.this.remoteEventManager.ackFilteredEvents(
								EventRecipient_NmpClientGuiLogger.this.UPDATE_WHERE, EventManager.getCurrentUserName());
					}

				} catch (Exception e) {
					NmpLogManager.getLogManager().debugLog(e);
				}
			}
		};

		// The short delay runs the remote call off the UI thread after the confirmation dialog
		// closes.
		this.timer.schedule(oneShotTimerTask, 500);
	}

	/**
	 * Builds a DELETE from SELECT_WHERE and hands it to the server with the user name. The table
	 * changes only with the next periodic reload.
	 */
	private void deleteAllFilteredEvents() {
		if ((this.logTable == null) || this.logTable.isDisposed()) {
			return;
		}

		//invoke operation asynchronously via timer

		TimerTask oneShotTimerTask = new TimerTask() {

			@Override
			public void run() {

				try {
					String query = "";

					// The statement adds the condition that an acknowledging user is set, so only
					// acknowledged rows within the filter are removed.
					if (EventRecipient_NmpClientGuiLogger.this.SELECT_WHERE.equals("")) {
						query = "DELETE FROM  APP.events WHERE EVENT_ACK_USER_ID IS NOT NULL";
					} else {
						query = "DELETE FROM  APP.events " + EventRecipient_NmpClientGuiLogger.this.SELECT_WHERE +
								" AND EVENT_ACK_USER_ID IS NOT NULL";
					}

					// A null remote manager silently skips the delete.
					if (EventRecipient_NmpClientGuiLogger.this.remoteEventManager != null) {
						EventRecipient_NmpClientGuiLogger.this.remoteEventManager.deleteFilteredEvents(query,
								EventManager.getCurrentUserName());
					}
				} catch (Exception e) {
					NmpLogManager.getLogManager().debugLog(e);
				}
			}
		};

		this.timer.schedule(oneShotTimerTask, 500);
	}

	//-------------------------------------------------------------------------------------------------------
	//images and icons
	//-------------------------------------------------------------------------------------------------------

	private static Image imgInf = null;

	private static Image imgOk = null;

	private static Image imgWrn = null;

	private static Image imgErr = null;

	private static Image imgCrit = null;

	private static Image filter = null;

	private static Image navigateStart = null;

	private static Image navigateLeft = null;

	private static Image navigateRight = null;

	private static Image navigateEnd = null;

	/**
	 * The images are static and loaded once per class, so every instance shares them. A resource
	 * that is not found leaves its image null, and an IOException stops the loading of the
	 * remaining images.
	 */
	private void initIcons() {
		try {
			if (imgOk == null) {
				InputStream is = EventRecipient_NmpClientGuiLogger.class
						.getResourceAsStream("/images/app_img/message_ok.png");
				// The stream is closed right after the Image reads it; the Image itself is never
				// disposed here.
				if (is != null) {
					imgOk = new org.eclipse.swt.graphics.Image(GuiDisplay.getDisplayInstance(), is);
					is.close();
				}
			}

			if (imgErr == null) {
				InputStream is = EventRecipient_NmpClientGuiLogger.class
						.getResourceAsStream("/images/app_img/message_error.png");
				if (is != null) {
					imgErr = new org.eclipse.swt.graphics.Image(GuiDisplay.getDisplayInstance(), is);
					is.close();
				}
			}

			if (imgCrit == null) {
				InputStream is = EventRecipient_NmpClientGuiLogger.class
						.getResourceAsStream("/images/app_img/message_critical.png");
				if (is != null) {
					imgCrit = new org.eclipse.swt.graphics.Image(GuiDisplay.getDisplayInstance(), is);
					is.close();
				}
			}

			if (imgInf == null) {
				InputStream is = EventRecipient_NmpClientGuiLogger.class
						.getResourceAsStream("/images/app_img/message_info.png");
				if (is != null) {
					imgInf = new org.eclipse.swt.graphics.Image(GuiDisplay.getDisplayInstance(), is);
					is.close();
				}
			}

			if (imgWrn == null) {
				InputStream is = EventRecipient_NmpClientGuiLogger.class
						.getResourceAsStream("/images/app_img/message_trap.png");
				if (is != null) {
					imgWrn = new org.eclipse.swt.graphics.Image(GuiDisplay.getDisplayInstance(), is);
					is.close();
				}
			}

			if (filter == null) {
				InputStream is = EventRecipient_NmpGuiLogger.class
						.getResourceAsStream("/icons/o_collection_office/16x16/funnel.png");
				if (is != null) {
					filter = new Image(GuiDisplay.getDisplayInstance(), is);
					is.close();
				}
			}

			if (navigateStart == null) {
				InputStream is = EventRecipient_NmpClientGuiLogger.class
						.getResourceAsStream("/images/app_img/navigate_beginning.png");
				if (is != null) {
					navigateStart = new Image(GuiDisplay.getDisplayInstance(), is);
					is.close();
				}
			}

			if (navigateLeft == null) {
				InputStream is = EventRecipient_NmpClientGuiLogger.class
						.getResourceAsStream("/images/app_img/navigate_left.png");
				if (is != null) {
					navigateLeft = new Image(GuiDisplay.getDisplayInstance(), is);
					is.close();
				}
			}

			if (navigateRight == null) {
				InputStream is = EventRecipient_NmpClientGuiLogger.class
						.getResourceAsStream("/images/app_img/navigate_right.png");
				if (is != null) {
					navigateRight = new Image(GuiDisplay.getDisplayInstance(), is);
					is.close();
				}
			}

			if (navigateEnd == null) {
				InputStream is = EventRecipient_NmpClientGuiLogger.class
						.getResourceAsStream("/images/app_img/navigate_end.png");
				if (is != null) {
					navigateEnd = new Image(GuiDisplay.getDisplayInstance(), is);
					is.close();
				}
			}
		} catch (IOException e) {
		}
	}

	//-------------------------------------------------------------------------------------------------------
	//sound notification
	//-------------------------------------------------------------------------------------------------------
	private void soundNotification(int event_type) {
		// Looks up the configured mode of the event type and plays a sound only when the severity
		// bits are not DISABLED, the sound flag is set, and the "soundAlarm" setting is "1".
		long event_mode = EventManager.getEventManager().getEventConfiguration(event_type);

		// Masking with 0xf0 keeps bits 4 to 7. Example: a mode of 0x3A leaves 0x30, compared with
		// the Severity ids below.
		long event_severity = event_mode & 0xf0L;

		// The mode is ANDed with NOTIFY_SOUND_ENABLED and compared with it, which tests that the
		// flag's bits are set.
		boolean event_sound_notify = (event_severity != EventsConfig.Severity.DISABLED.getId()) &&
				((event_mode & EventsConfig.NOTIFY_SOUND_ENABLED) == EventsConfig.NOTIFY_SOUND_ENABLED);

		if (ApplicationLogic.getApplicationLogicInstance().getApplicationConfigData()
				.get("soundAlarm").equals("1")
				&& event_sound_notify) {
			// Critical, error and warning play the error sound; every other severity, including
			// ALERT and EMERGENCY, plays the alarm sound.
			if ((event_severity == EventsConfig.Severity.CRITICAL.getId()) ||
					(event_severity == EventsConfig.Severity.ERROR.getId()) ||
					(event_severity == EventsConfig.Severity.WARNING.getId())) {
				SoundPlayer.playError();
			} else {
				SoundPlayer.playAlarm();
			}
		}
	}

}
