/*
 * Fetches a snapshot of server data through ClientCommands' remote configuration and, when both
 * the server properties and the replication status arrive non-null, shows it in a modal window
 * with three tabs. The constructor fills the five data fields once; createWindow then builds the
 * shell and tab folder and calls the three tab builders, which only read those fields. The tabs
 * are created in order: status, replication, then settings. The status tab can also end a selected
 * client's session by calling the login manager and removing that row from the table.
 */
package com.selvevio.gui;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.client_server.client.ClientCommands;
import com.selvevio.client_server.client.ClientLoginManager;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class NmpClientServerStatusViewer {
	
	private ApplicationLogic al = null;

	/**
	 * Filled by the constructor. It is null-checked before window creation and again in the
	 * settings and replication tab builders.
	 */
	private Properties serverProperties = null;
	/**
	 * Map of status strings read by the keys localRepMode, localRepStatus, remoteStatus,
	 * remoteRepMode and remoteRepStatus. Along with the properties, it decides whether the window
	 * opens at all.
	 */
	private HashMap<String, String> replicationStatus = null;
	/**
	 * Read only when it has exactly two entries: index 0 is passed to Date as the start time in
	 * epoch milliseconds, and index 1 is the uptime in milliseconds.
	 */
	private long[] serverUptime = null;
	/**
	 * Keyed by login; each inner map must hold name, surname, rights, ip, app and loginTime, or
	 * that client is left out of the table.
	 */
	private HashMap<String, HashMap<String, String>> connectedClients = null;
	/**
	 * Only the dbSize key is read from this map.
	 */
	private HashMap<String, String> dbInfo = null;

	/**
	 * create server status window
	 * 
	 * @param parentShell
	 */
	public NmpClientServerStatusViewer(Shell parentShell) {
		this.al = ApplicationLogic.getApplicationLogicInstance();

		// fetch data from server
		try {
			// The five fetches run in sequence. An exception in any of them skips the remaining
			// fetches and the window, and the catch block shows the error box with the exception
			// message.
			this.serverProperties = ClientCommands.getClientCommands().getRemoteConfiguration().getServerProperties(true, true);
			this.replicationStatus = ClientCommands.getClientCommands().getRemoteConfiguration().getServerReplicationStatus();
			this.serverUptime = ClientCommands.getClientCommands().getRemoteConfiguration().getServerUptime();
			this.connectedClients = ClientCommands.getClientCommands().getRemoteConfiguration().getConnectedClients();
			this.dbInfo = ClientCommands.getClientCommands().getRemoteConfiguration().getDatabaseInfo();

			// Only properties and replication status are needed to open the window. Uptime,
			// clients and database info may be null, and the status tab then shows fallback text
			// for them.
			if (this.serverProperties != null && this.replicationStatus != null) {
				this.createWindow(parentShell);
			} else {
				MsgBox.displayBox(parentShell, SWT.ICON_ERROR | SWT.OK, "NMP Server - " + this.al.bundle.getString("global.status"), "Error: Could not get status from server.");
			}
		} catch (Exception e) {
			MsgBox.displayBox(parentShell, SWT.ICON_ERROR | SWT.OK, "NMP Server - " + this.al.bundle.getString("global.status"), "Error: Could not get status from server.\n" + e.getMessage());
		}
	}


	/**
	 * Both are assigned in createWindow and shared with the tab builders. tabFolder must exist
	 * before any builder runs, because every TabItem and ScrolledComposite is created inside it.
	 */
	private Shell shell = null;
	private TabFolder tabFolder = null;

	private void createWindow(Shell parentShell) {
		// The shell is application-modal and has trim, so other windows of the application are
		// blocked while it is open.
		this.shell = new Shell(parentShell, SWT.SHELL_TRIM | SWT.TOOL | SWT.APPLICATION_MODAL);
		this.shell.setImage(parentShell.getImage());
		this.shell.setText("NMP Server - " + this.al.bundle.getString("global.status"));

		GridLayout gridLayout = new GridLayout(1, true);
		this.shell.setLayout(gridLayout);

		this.tabFolder = new TabFolder(this.shell, SWT.BORDER);
		// The tab folder grabs all spare space in the one-column shell, so the separator and the
		// button below keep their packed height.
		this.tabFolder.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));

		// create server status tab
		this.createServerStatusTab();

		// create server replication status tab
		this.createServerReplicationStatusTab();

		// create server settings tab
		this.createServerSettingsTab();

		// horizontal spacer
		new Label(this.shell, SWT.HORIZONTAL | SWT.SEPARATOR).setLayoutData(new GridData(GridData.FILL, GridData.BEGINNING, true, false));

		// create Close-Button
		Button btClose = new Button(this.shell, SWT.PUSH);
		btClose.setText(this.al.bundle.getString("global.buttonClose"));
		btClose.setLayoutData(new GridData(GridData.CENTER, GridData.BEGINNING, false, false));
		btClose.setFocus();
		// The Close button only closes this status shell; it sends no command to the server.
		btClose.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				NmpClientServerStatusViewer.this.shell.close();
			}

		});

		// Making Close the default button means pressing Enter in the window also closes it.
		this.shell.setDefaultButton(btClose);

		// pack gives the preferred size first; GuiActions.calculateWindowSizeAndPosition then
		// receives the packed shell, and the rectangle it returns becomes the final bounds before
		// open.
		this.shell.pack();
		this.shell.setBounds(GuiActions.calculateWindowSizeAndPosition(this.shell));
		this.shell.open();
	}

	/**
	 * Tab to display basic server settings information
	 */
	private void createServerSettingsTab() {
		TabItem tabItem_ServerSettings = new TabItem(this.tabFolder, SWT.NONE);
		tabItem_ServerSettings.setText("NMP Server - " + this.al.bundle.getString("info.txt369_1"));

		// The same scrolling pattern is used in all three tabs. A plain Composite is the content,
		// it expands both ways, and its preferred size becomes the minimum size, so scrollbars
		// appear only when the window is smaller than that.
		ScrolledComposite scrollComposite = new ScrolledComposite(this.tabFolder, SWT.V_SCROLL | SWT.H_SCROLL);

		Composite parent = new Composite(scrollComposite, SWT.NONE);
		parent.setLayout(new GridLayout(1, true));

		// Group
		Group serverConfigGroup = new Group(parent, SWT.NONE);
		serverConfigGroup.setText("");
		serverConfigGroup.setLayoutData(new GridData(GridData.FILL, GridData.BEGINNING, true, false));

		GridLayout serverGroupGridLayout = new GridLayout();
		serverGroupGridLayout.numColumns = 2;
		serverGroupGridLayout.makeColumnsEqualWidth = false;
		serverGroupGridLayout.horizontalSpacing = 20;
		serverGroupGridLayout.verticalSpacing = 10;
		serverConfigGroup.setLayout(serverGroupGridLayout);

		if (this.serverProperties != null) {
			// Properties keys are Objects, so they are copied to an array, sorted for a stable
			// alphabetical display, and turned into text with toString. For example,
			// replicationMode sorts after replication.
			Object[] setArray = this.serverProperties.keySet().toArray();
			Arrays.sort(setArray);

			Label l;
			for (int i = 0; i < setArray.length; i++) {
				l = new Label(serverConfigGroup, SWT.NONE);
				l.setText(setArray[i].toString() + " = ");

				l = new Label(serverConfigGroup, SWT.NONE);
				// getProperty returns the fallback "unknown" when the key has no value, or when
				// the stored value is not a String.
				l.setText(this.serverProperties.getProperty(setArray[i].toString(), "unknown"));
			}
		}

		// finished...
		scrollComposite.setContent(parent);
		scrollComposite.setExpandVertical(true);
		scrollComposite.setExpandHorizontal(true);
		// The minimum size must be computed after all labels are added, or the scrolled area would
		// be too small to reach the last rows.
		scrollComposite.setMinSize(parent.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		tabItem_ServerSettings.setControl(scrollComposite);
	}

	/**
	 * Builds two sections in a four-column grid. The first shows the replication settings from the
	 * server properties as disabled controls; the second shows the local and remote status from
	 * the replicationStatus map.
	 */
	private void createServerReplicationStatusTab() {
		TabItem tabItem_ReplicationStatus = new TabItem(this.tabFolder, SWT.NONE);
		tabItem_ReplicationStatus.setText(this.al.bundle.getString("nmpServerStatus.dbReplicationStatus"));

		ScrolledComposite scrollComposite = new ScrolledComposite(this.tabFolder, SWT.V_SCROLL | SWT.H_SCROLL);

		Composite parent = new Composite(scrollComposite, SWT.NONE);
		parent.setLayout(new GridLayout(1, true));

		// Group
		Group replicationStatusGroup = new Group(parent, SWT.NONE);
		replicationStatusGroup.setText("");
		replicationStatusGroup.setLayoutData(new GridData(GridData.FILL, GridData.BEGINNING, true, false));

		GridLayout replicationStatusGroupGridLayout = new GridLayout();
		// Four columns: a caption plus up to three controls. Wider rows use horizontalSpan 3 or 4
		// to fill the row.
		replicationStatusGroupGridLayout.numColumns = 4;
		replicationStatusGroupGridLayout.makeColumnsEqualWidth = false;
		replicationStatusGroupGridLayout.horizontalSpacing = 20;
		replicationStatusGroupGridLayout.verticalSpacing = 10;
		replicationStatusGroup.setLayout(replicationStatusGroupGridLayout);

		// An exception thrown part-way through leaves the widgets built so far in place and adds
		// the red error label after them.
		try {
			if (this.serverProperties != null) {
				Label l;

				GridData replicationGroupGridData = new GridData();

				l = new Label(replicationStatusGroup, SWT.NONE);
				l.setText(this.al.bundle.getString("nmpServerStatus.dbReplicationMode") + ": ");
				l.setLayoutData(replicationGroupGridData);

				replicationGroupGridData = new GridData();
				Button btReplicationDisabled = new Button(replicationStatusGroup, SWT.CHECK);
				btReplicationDisabled.setText(this.al.bundle.getString("nmpServerReplication"));
				// The check box is ticked only when the property is exactly "enable"; if it is
				// absent, the fallback "disable" leaves it unticked. All these controls are
				// disabled, so the user can see them but not edit them.
				boolean select = this.serverProperties.getProperty("replication", "disable").equals("enable");
				btReplicationDisabled.setSelection(select);
				btReplicationDisabled.setEnabled(false);
				btReplicationDisabled.setLayoutData(replicationGroupGridData);

				replicationGroupGridData = new GridData();
				Button btReplicationMaster = new Button(replicationStatusGroup, SWT.RADIO);
				btReplicationMaster.setText(this.al.bundle.getString("nmpServerReplication.masterMode"));
				// A missing replicationMode counts as master. The slave radio is selected only for
				// "slave", so any other value, such as "backup", leaves both radios unselected.
				select = this.serverProperties.getProperty("replicationMode", "master").equals("master");
				btReplicationMaster.setSelection(select);
				btReplicationMaster.setEnabled(false);
				btReplicationMaster.setLayoutData(replicationGroupGridData);

				replicationGroupGridData = new GridData();
				Button btReplicationSlave = new Button(replicationStatusGroup, SWT.RADIO);
				btReplicationSlave.setText(this.al.bundle.getString("nmpServerReplication.slaveMode"));
				select = this.serverProperties.getProperty("replicationMode", "master").equals("slave");
				btReplicationSlave.setSelection(select);
				btReplicationSlave.setEnabled(false);
				btReplicationSlave.setLayoutData(replicationGroupGridData);

				// horizontal spacer
				replicationGroupGridData = new GridData();
				// The separator spans all four columns and fills horizontally, so it draws a line
				// across the full group width.
				replicationGroupGridData.horizontalSpan = 4;
				replicationGroupGridData.grabExcessHorizontalSpace = true;
				replicationGroupGridData.horizontalAlignment = GridData.FILL;
				new Label(replicationStatusGroup, SWT.HORIZONTAL | SWT.SEPARATOR).setLayoutData(replicationGroupGridData);

				// local replication interface
				replicationGroupGridData = new GridData();
				l = new Label(replicationStatusGroup, SWT.NONE);
				l.setText(this.al.bundle.getString("nmpServerReplication.localReplicationInterface") + ":");
				l.setLayoutData(replicationGroupGridData);

				replicationGroupGridData = new GridData();
				// A span of 3 lets the text field take the rest of the row after its caption;
				// widthHint sets its preferred width in pixels.
				replicationGroupGridData.horizontalSpan = 3;
				replicationGroupGridData.widthHint = 150;
				Text txtLocalReplicationInterface = new Text(replicationStatusGroup, SWT.BORDER | SWT.READ_ONLY);
				// Each field falls back to a fixed default when the property is absent, so the
				// field is never empty.
				txtLocalReplicationInterface.setText(this.serverProperties.getProperty("clientServerCommunicationInterface", "127.0.0.1"));
				txtLocalReplicationInterface.setLayoutData(replicationGroupGridData);
				txtLocalReplicationInterface.setEnabled(false);

				// remote replication serverIp
				replicationGroupGridData = new GridData();
				Label replicationSecondServerHostLabel = new Label(replicationStatusGroup, SWT.NONE);
				replicationSecondServerHostLabel.setText(this.al.bundle.getString("nmpServerReplication.remoteReplicationPartner") + ":");
				replicationSecondServerHostLabel.setLayoutData(replicationGroupGridData);

				replicationGroupGridData = new GridData();
				replicationGroupGridData.horizontalSpan = 3;
				replicationGroupGridData.widthHint = 150;
				Text txtReplicationServerIp = new Text(replicationStatusGroup, SWT.BORDER);
				txtReplicationServerIp.setText(this.serverProperties.getProperty("remoteReplicationServerIp", "127.0.0.1"));
				txtReplicationServerIp.setLayoutData(replicationGroupGridData);
				txtReplicationServerIp.setEnabled(false);

				// remote replication port
				replicationGroupGridData = new GridData();
				l = new Label(replicationStatusGroup, SWT.NONE);
				l.setText(this.al.bundle.getString("nmpServerReplication.serverPort") + ":");
				l.setLayoutData(replicationGroupGridData);

				replicationGroupGridData = new GridData();
				replicationGroupGridData.horizontalSpan = 3;
				replicationGroupGridData.widthHint = 50;
				Text txtReplicationPort = new Text(replicationStatusGroup, SWT.BORDER);
				txtReplicationPort.setText(this.serverProperties.getProperty("replicationServerPort", "4177"));
				txtReplicationPort.setLayoutData(replicationGroupGridData);
				txtReplicationPort.setEnabled(false);

				// horizontal spacer
				replicationGroupGridData = new GridData();
				replicationGroupGridData.horizontalSpan = 4;
				replicationGroupGridData.grabExcessHorizontalSpace = true;
				replicationGroupGridData.horizontalAlignment = GridData.FILL;
				new Label(replicationStatusGroup, SWT.HORIZONTAL | SWT.SEPARATOR).setLayoutData(replicationGroupGridData);

				// failover server mode
				replicationGroupGridData = new GridData();
				l = new Label(replicationStatusGroup, SWT.NONE);
				l.setText(this.al.bundle.getString("nmpServerReplication.failoverMode") + ":");
				l.setLayoutData(replicationGroupGridData);

				replicationGroupGridData = new GridData(GridData.BEGINNING, GridData.CENTER, false, false, 3, 1);
				Combo replicationFailoverMode = new Combo(replicationStatusGroup, SWT.BORDER | SWT.READ_ONLY);
				replicationFailoverMode.setLayoutData(replicationGroupGridData);
				// The list position of each entry matches the mode number, because the parsed
				// value is used directly as the index for select.
				replicationFailoverMode.add("[0] use the most recent database after the failover as a new master databas");
				replicationFailoverMode.add("[1] use master database after the failover as a new master databas");
				replicationFailoverMode.add("[2] use slave database after the failover as a new master databas");
				replicationFailoverMode.setEnabled(false);
				try {
					// For example, "2" selects the third entry, "5" fails the range check and
					// selects index 0, and "x" throws NumberFormatException, which also selects
					// index 0.
					int dbFailoverMode = Integer.parseInt(this.serverProperties.getProperty("replicationDbFailoverMode", "0"));

					if (dbFailoverMode >= 0 && dbFailoverMode <= 2) {
						replicationFailoverMode.select(dbFailoverMode);
					} else {
						replicationFailoverMode.select(0);
					}
				} catch (Exception e) {
					replicationFailoverMode.select(0);
				}
			}

			// The status table has a header row (a blank cell, "local", and "remote" spanning two
			// columns), followed by three rows, each with a caption, a local cell and a remote
			// cell. The text and colour are filled in afterwards.
			if (this.replicationStatus != null) {
				// horizontal spacer
				GridData replicationGroupGridData = new GridData();
				replicationGroupGridData.horizontalSpan = 4;
				replicationGroupGridData.grabExcessHorizontalSpace = true;
				replicationGroupGridData.horizontalAlignment = GridData.FILL;
				new Label(replicationStatusGroup, SWT.HORIZONTAL | SWT.SEPARATOR).setLayoutData(replicationGroupGridData);

				/**
				 * Server status informations
				 */
				Label l;

				// header
				replicationGroupGridData = new GridData();
				l = new Label(replicationStatusGroup, SWT.NONE);
				l.setText("");
				l.setLayoutData(replicationGroupGridData);

				replicationGroupGridData = new GridData();
				l = new Label(replicationStatusGroup, SWT.NONE);
				l.setText(this.al.bundle.getString("nmpServer.local"));
				l.setLayoutData(replicationGroupGridData);

				replicationGroupGridData = new GridData();
				replicationGroupGridData.horizontalSpan = 2;
				l = new Label(replicationStatusGroup, SWT.NONE);
				l.setText(this.al.bundle.getString("nmpServer.remote"));
				l.setLayoutData(replicationGroupGridData);

				// status row
				replicationGroupGridData = new GridData();
				l = new Label(replicationStatusGroup, SWT.NONE);
				l.setText(this.al.bundle.getString("nmpServerStatus"));
				l.setLayoutData(replicationGroupGridData);

				replicationGroupGridData = new GridData();
				Label localStatus = new Label(replicationStatusGroup, SWT.NONE);
				localStatus.setLayoutData(replicationGroupGridData);

				replicationGroupGridData = new GridData();
				replicationGroupGridData.horizontalSpan = 2;
				Label remoteStatus = new Label(replicationStatusGroup, SWT.NONE);
				remoteStatus.setLayoutData(replicationGroupGridData);

				// replication mode row
				replicationGroupGridData = new GridData();
				l = new Label(replicationStatusGroup, SWT.NONE);
				l.setText(this.al.bundle.getString("nmpServerStatus.dbReplicationMode"));
				l.setLayoutData(replicationGroupGridData);

				replicationGroupGridData = new GridData();
				Label localRepMode = new Label(replicationStatusGroup, SWT.NONE);
				localRepMode.setLayoutData(replicationGroupGridData);

				replicationGroupGridData = new GridData();
				replicationGroupGridData.horizontalSpan = 2;
				Label remoteRepMode = new Label(replicationStatusGroup, SWT.NONE);
				remoteRepMode.setLayoutData(replicationGroupGridData);

				// replication status row
				replicationGroupGridData = new GridData();
				l = new Label(replicationStatusGroup, SWT.NONE);
				l.setText(this.al.bundle.getString("nmpServerStatus.replicationStatus"));
				l.setLayoutData(replicationGroupGridData);

				replicationGroupGridData = new GridData();
				Label localRepStatus = new Label(replicationStatusGroup, SWT.NONE);
				localRepStatus.setLayoutData(replicationGroupGridData);

				replicationGroupGridData = new GridData();
				replicationGroupGridData.horizontalSpan = 2;
				Label remoteRepStatus = new Label(replicationStatusGroup, SWT.NONE);
				remoteRepStatus.setLayoutData(replicationGroupGridData);

				// set status text and color
				localStatus.setText("Up");
				localStatus.setForeground(localStatus.getDisplay().getSystemColor(SWT.COLOR_DARK_GREEN));

				// If a key is absent, get returns null and setText receives null; SWT throws on a
				// null argument, and the catch block adds the error label.
				localRepMode.setText(this.replicationStatus.get("localRepMode"));

				localRepStatus.setText(this.replicationStatus.get("localRepStatus"));
				// Colour rule: "Unknown" or "Disabled" gives black, "Ok" gives dark green, and any
				// other text gives red. For example, "Error" is shown in red.
				localRepStatus.setForeground(localRepStatus.getDisplay().getSystemColor( (!localRepStatus.getText().equals("Unknown") && !localRepStatus.getText().equals("Disabled")) ? ((localRepStatus.getText().equals("Ok")) ? SWT.COLOR_DARK_GREEN : SWT.COLOR_RED) : SWT.COLOR_BLACK));

				remoteStatus.setText(this.replicationStatus.get("remoteStatus"));
				// "Unknown" gives black, "Up" gives dark green, and any other remote status gives
				// red.
				remoteStatus.setForeground(remoteStatus.getDisplay().getSystemColor((remoteStatus.getText().equals("Unknown")) ? SWT.COLOR_BLACK : ((this.replicationStatus.get("remoteStatus").equals("Up")) ? SWT.COLOR_DARK_GREEN : SWT.COLOR_RED)));

				remoteRepMode.setText(this.replicationStatus.get("remoteRepMode"));

				remoteRepStatus.setText(this.replicationStatus.get("remoteRepStatus"));
				// Unlike the local status, "Disabled" has no black case here, so it is shown in
				// red; only "Unknown" gives black and "Ok" gives dark green.
				remoteRepStatus.setForeground(remoteRepStatus.getDisplay().getSystemColor(remoteRepStatus.getText().equals("Unknown") ? SWT.COLOR_BLACK : (remoteRepStatus.getText().equals("Ok") ? SWT.COLOR_DARK_GREEN : SWT.COLOR_RED)));
			} else {
				// no replication status information
				Label l = new Label(replicationStatusGroup, SWT.NONE);
				l.setForeground(parent.getDisplay().getSystemColor(SWT.COLOR_RED));
				l.setText(this.al.bundle.getString("nmpClient.serverStatusError"));
				// The label spans all four columns and is centred.
				l.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, false, false, 4, 1));
			}
		} catch (Exception e) {
			Label l = new Label(replicationStatusGroup, SWT.NONE);
			l.setForeground(parent.getDisplay().getSystemColor(SWT.COLOR_RED));
			// The exception message goes on a second line below the bundle text.
			l.setText(this.al.bundle.getString("nmpClient.serverStatusError") + "\n" + e.getMessage());
			l.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, false, false, 4, 1));
		}

		// finished...
		scrollComposite.setContent(parent);
		scrollComposite.setExpandVertical(true);
		scrollComposite.setExpandHorizontal(true);
		scrollComposite.setMinSize(parent.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		tabItem_ReplicationStatus.setControl(scrollComposite);
	}

	/**
	 * Tab to display basic server status information
	 */
	private void createServerStatusTab() {
		// Lays out start time, uptime, database size and a table of connected clients in a
		// two-column group, with a button that ends the selected client's session.
		TabItem tabItem_ServerStatus = new TabItem(this.tabFolder, SWT.NONE);
		tabItem_ServerStatus.setText("NMP Server - " + this.al.bundle.getString("global.status"));

		ScrolledComposite scrollComposite = new ScrolledComposite(this.tabFolder, SWT.V_SCROLL | SWT.H_SCROLL);

		Composite parent = new Composite(scrollComposite, SWT.NONE);
		parent.setLayout(new GridLayout(1, true));

		// Group
		Group serverStatusGroup = new Group(parent, SWT.NONE);
		serverStatusGroup.setText("");
		serverStatusGroup.setLayoutData(new GridData(GridData.FILL, GridData.BEGINNING, true, false));

		GridLayout serverGroupGridLayout = new GridLayout();
		serverGroupGridLayout.numColumns = 2;
		serverGroupGridLayout.makeColumnsEqualWidth = false;
		serverGroupGridLayout.horizontalSpacing = 20;
		serverGroupGridLayout.verticalSpacing = 10;
		serverStatusGroup.setLayout(serverGroupGridLayout);

		/**
		 * Server start time and uptime in miliseconds
		 */
		Label l;

		l = new Label(serverStatusGroup, SWT.NONE);
		l.setText(this.al.bundle.getString("nmpServerStatus.startTimestamp") + ":");

		l = new Label(serverStatusGroup, SWT.NONE);
		// The start time and uptime both need a two-entry array; otherwise both show the same
		// bundle text taken from info.txt67.
		l.setText(((this.serverUptime != null && this.serverUptime.length == 2) ? new Date(this.serverUptime[0]).toString() : this.al.bundle.getString("info.txt67")));

		l = new Label(serverStatusGroup, SWT.NONE);
		l.setText(this.al.bundle.getString("nmpServerStatus.uptime") + ":");

		l = new Label(serverStatusGroup, SWT.NONE);
		// The uptime in milliseconds is turned into text by
		// ApplicationLogic.milisecondsToHumanReadableUptime.
		l.setText(((this.serverUptime != null && this.serverUptime.length == 2) ? ApplicationLogic.milisecondsToHumanReadableUptime(this.serverUptime[1]) : this.al.bundle.getString("info.txt67")));

		// horizontal spacer
		new Label(serverStatusGroup, SWT.HORIZONTAL | SWT.SEPARATOR).setLayoutData(new GridData(GridData.FILL, GridData.BEGINNING, true, true, 2, 1));

		/**
		 * database size
		 */
		l = new Label(serverStatusGroup, SWT.NONE);
		l.setText(this.al.bundle.getString("nmpServerStatus.dbSize") + ":");

		l = new Label(serverStatusGroup, SWT.NONE);
		// The size value is shown with a leading "~ ", for example "~ " followed by the dbSize
		// string.
		l.setText(((this.dbInfo != null && this.dbInfo.containsKey("dbSize")) ? "~ " + this.dbInfo.get("dbSize") : this.al.bundle.getString("info.txt67")));

		// horizontal spacer
		new Label(serverStatusGroup, SWT.HORIZONTAL | SWT.SEPARATOR).setLayoutData(new GridData(GridData.FILL, GridData.BEGINNING, true, true, 2, 1));

		/**
		 * Connected clients
		 */
		l = new Label(serverStatusGroup, SWT.NONE);
		l.setText(this.al.bundle.getString("nmpServerStatus.clientCount") + ":");
		l.setLayoutData(new GridData(GridData.BEGINNING, GridData.BEGINNING, false, false, 2, 1));

		// list of clients
		final Table t = new Table(serverStatusGroup, SWT.SINGLE | SWT.BORDER | SWT.FULL_SELECTION);
		GridData gd = new GridData(GridData.FILL, GridData.BEGINNING, true, true, 2, 1);
		// The table spans both columns, with at least 250 pixels of height even when there are few
		// rows.
		gd.minimumHeight = 250;
		t.setLayoutData(gd);
		t.setHeaderVisible(true);
		t.setLinesVisible(true);

		// The column order must match the order of the String array given to item.setText below.
		String[] columns = new String[] { "Login", "First name", "Last name", "Rights", "Client IP", "Application", "Login time" };
		for (String columnName : columns) {
			TableColumn tc = new TableColumn(t, SWT.LEFT);
			tc.setText(columnName);
			// The columns are packed once here to fit the header text, then packed again after the
			// rows are added so they also fit the longest cell.
			tc.pack();
		}

		if (this.connectedClients != null) {
			// HashMap iteration order is unspecified, so rows do not appear in any sorted order.
			Iterator<String> iterator = this.connectedClients.keySet().iterator();

			while (iterator.hasNext()) {
				String login = iterator.next();
				HashMap<String, String> userData = this.connectedClients.get(login);

				// A client entry missing any of the six keys, or mapped to null, is skipped with
				// no placeholder row.
				if (userData != null && userData.containsKey("name") && userData.containsKey("surname") && userData.containsKey("rights") && userData.containsKey("ip") && userData.containsKey("app") && userData.containsKey("loginTime")) {
					TableItem item = new TableItem(t, SWT.NONE);
					item.setText(new String[] { login, userData.get("name"), userData.get("surname"), userData.get("rights"), userData.get("ip"), userData.get("app"), userData.get("loginTime") });
					// The login is stored as item data, so the terminate handler reads it from the
					// data rather than from the cell text.
					item.setData("login", login);
				}
			}

			for (int i = 0; i < t.getColumnCount(); i++) {
				t.getColumn(i).pack();
			}
		}

		final Button btTerminateSession = new Button(serverStatusGroup, SWT.PUSH);
		btTerminateSession.setText(this.al.bundle.getString("terminateUserSession"));
		btTerminateSession.setLayoutData(new GridData(GridData.END, GridData.BEGINNING, false, false, 2, 1));
		// The button starts disabled and is enabled only by the table selection listener below.
		btTerminateSession.setEnabled(false);
		btTerminateSession.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// The user must confirm with Yes before anything is sent.
				int response = MsgBox.displayBox(btTerminateSession.getShell(), SWT.ICON_WARNING | SWT.YES | SWT.NO, NmpClientServerStatusViewer.this.al.bundle.getString("terminateUserSession"), NmpClientServerStatusViewer.this.al.bundle.getString("terminateUserSessionWarning"));

				// The session is ended only after Yes, with exactly one selected row that has
				// login data.
				if (response == SWT.YES && t.getSelectionCount() == 1 && t.getSelection()[0].getData("login") != null) {
					// Logout is requested through the login manager, and the row is then removed
					// from the table only; the other server data in the window is not fetched
					// again.
					ClientCommands.getClientCommands().getNmpClientLoginManager().logout((String) t.getSelection()[0].getData("login"));
					t.remove(t.getSelectionIndex());

					// After the row is removed nothing is selected, so the button is disabled
					// until the next selection.
					btTerminateSession.setEnabled(false);
				}
			}
		});
		t.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// only users with rights level 0, 6 or 7 may terminate sessions
				if (ClientLoginManager.getInstance().getRights() == 0 || ClientLoginManager.getInstance().getRights() == 6 || ClientLoginManager.getInstance().getRights() == 7) {
					// Because the table uses SWT.SINGLE, the count is 0 or 1, so the button tracks
					// whether a row is selected.
					btTerminateSession.setEnabled((t.getSelectionCount() == 1));
				}
			}
		});

		// finished...
		scrollComposite.setContent(parent);
		scrollComposite.setExpandVertical(true);
		scrollComposite.setExpandHorizontal(true);
		scrollComposite.setMinSize(parent.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		tabItem_ServerStatus.setControl(scrollComposite);
	}

}
