/*
 * Shows users in a sortable, searchable table whose rows come from a query clause chosen once from
 * the logged-in user's rights. The constructor runs the steps in a fixed order: prepareData picks
 * the clause, createSearch builds the search bar, createTable builds the viewer and loads rows,
 * and only then is the composite registered with the shared selector. Search text flows into the
 * filter, notifies an optional observer and refreshes the viewer. Shared-selector callbacks either
 * re-run the query or just refresh the rows already loaded.
 */
package com.selvevio.userAccess.view.composite;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.applicationLogic.controller.UsersController;
import com.selvevio.applicationLogic.model.Users;
import com.selvevio.client_server.client.ClientLoginManager;
import com.selvevio.gui.ImageCache;
import com.selvevio.gui.MsgBox;
import com.selvevio.tools.helpers.SwtHelper;
import com.selvevio.userAccess.control.userList.UsersComparator;
import com.selvevio.userAccess.control.userList.UsersLabelProvider;
import com.selvevio.userAccess.control.userManager.UsersFilter;
import com.selvevio.userAccess.model.IObserverSelector;
import com.selvevio.userAccess.model.IObserverUserListChange;
import com.selvevio.userAccess.model.SharedSelector;
import com.selvevio.userAccess.view.window.SmartUserDetails;

import java.util.List;

import brivano.view.userManagement.UserManagementPerspectiveController;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.ColumnViewerEditor;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationEvent;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationStrategy;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TableViewerEditor;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;

import resources.Localization;

public class BuildingUsersTable extends Composite implements
		IObserverSelector, IObserverUserListChange {

	private TableViewer viewer;
	private ApplicationLogic al = ApplicationLogic.getApplicationLogicInstance();
	private UsersComparator comparator = new UsersComparator();
	private UsersFilter filter = new UsersFilter();
	/**
	 * Query clause appended by UsersController.getUserList; set once in prepareData and reused by
	 * every reload, including the refresh button and structure changes.
	 */
	private String getQueryWhere;
	private SharedSelector sharedSelector = UserManagementPerspectiveController
			.getUserManagementPerspectiveController().getSharedSelector();
	/**
	 * Optional listener; while null, searches notify no one.
	 */
	private IObserverSelector observer;

	public BuildingUsersTable(Composite parent) {
		super(parent, SWT.NONE);

		setLayout(new GridLayout(1, false));
		setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		// Must run before createTable, because createTable reaches listUsers, which reads
		// getQueryWhere.
		prepareData();
		createSearch();

		createTable();
		// Registered last, so selector callbacks never reach this composite before the viewer
		// exists.
		sharedSelector.registerObserver(this);
	}

	private void prepareData() {

		// Checks run in order and the first permitted activity wins, so a user holding several
		// rights gets the clause of the earliest matching branch.
		if (UsersController.isActivityPermitted(ClientLoginManager
				.getInstance().getRights(),
				UsersController.ActivityDefinitions.SUPER_ADMIN)) {
			getQueryWhere = "WHERE e.rights IN (4,5,8)";
		} else if (UsersController.isActivityPermitted(ClientLoginManager
				.getInstance().getRights(),
				UsersController.ActivityDefinitions.SO_SYSADMIN)) {
			getQueryWhere = "WHERE e.rights IN (4,5,8)";
		} else if (UsersController.isActivityPermitted(ClientLoginManager
				.getInstance().getRights(),
				UsersController.ActivityDefinitions.SO_ADMIN)) {

			Users user = ClientLoginManager.getInstance().getUserObject();
			// Stays 0 when the user has no admin group, so the clause becomes "... AND sa.id = 0";
			// with group id 12 it ends "AND sa.id = 12".
			int groupId = 0;
			if(user.getSmartAdminGroup() != null)
				 groupId = user.getSmartAdminGroup().getId();
			getQueryWhere = "JOIN e.smartAdminGroup sa WHERE e.rights IN (5,8) AND sa.id = "
					+ groupId;
		} else {
			// A clause that matches no rows, so the table is still built but stays empty after the
			// message box.
			getQueryWhere = "WHERE 1=0";
			MsgBox.displayBox(this.getShell(), 1,
					al.bundle.getString("info.txt1150"),
					Localization.UserManager_30);
			return;
		}
		
	}

	private void createSearch() {

		Composite containter = new Composite(this, SWT.BORDER);
		containter.setLayout(SwtHelper.gridLayoutNoSpacing(3, false));
		containter.setLayoutData(new GridData(SWT.FILL, GridData.END, true, false));
		containter.setBackground(containter.getDisplay().getSystemColor(
				SWT.COLOR_WHITE));

		final Text searchBox = new Text(containter, SWT.NONE);
		searchBox.setMessage(Localization.SmartOfficeTreeView_1);
		searchBox.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, true));
		searchBox.addKeyListener(new KeyAdapter() {

			@Override
			public void keyPressed(KeyEvent e) {

				// Only the Enter key triggers a search; other keystrokes just edit the text.
				if (e.keyCode != 13)
					return;

				searchText(searchBox.getText());
			}
		});

		// Acts only when the box becomes empty, so clearing it resets the filter at once, while
		// typed text waits for Enter or the search button.
		searchBox.addModifyListener(e -> {

				if (!searchBox.getText().isEmpty())
					return;

				searchText(searchBox.getText());
		});

		Button btSearch = new Button(containter, SWT.FLAT);
		btSearch.setToolTipText(Localization.SmartOfficeTreeView_2);
		btSearch.setLayoutData(new GridData(GridData.END, SWT.FILL, false, true));
		btSearch.setImage(ImageCache.getImageCache().getImage(
				"magnifying_glass.png", 16));
		btSearch.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				searchText(searchBox.getText());
			}
		});

		Button btRefresh = new Button(containter, SWT.FLAT);
		btRefresh.setToolTipText(Localization.SmartOfficeTreeView_27);
		btRefresh.setLayoutData(new GridData(GridData.END, SWT.FILL, false, true));
		btRefresh.setImage(ImageCache.getImageCache().getImage("refresh.png",
				16));
		btRefresh.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Disposes only the table control and builds a fresh viewer, which re-runs the
				// query and re-attaches columns, comparator and filter; the viewer field is
				// replaced by createTable.
				viewer.getTable().dispose();
				createTable();
			}
		});

	}

	private void searchText(String searchText) {

		// The filter text is set before the refresh so that refresh re-filters the existing rows
		// against it.
		filter.setSearchText(searchText);
		updateObservator();
		viewer.refresh();

	}

	private void createTable() {

		viewer = new TableViewer(this, SWT.V_SCROLL | SWT.H_SCROLL
				| SWT.FULL_SELECTION | SWT.BORDER);
		viewer.getTable().setHeaderVisible(true);
		viewer.getTable().setLinesVisible(true);
		viewer.setUseHashlookup(true);
		viewer.getControl().setLayoutData(
				new GridData(SWT.FILL, SWT.FILL, true, true));

		// Cell editing starts on traversal, mouse-click selection or programmatic activation;
		// keyboard activation and tabbing come from the feature flags below.
		ColumnViewerEditorActivationStrategy actSupport = new ColumnViewerEditorActivationStrategy(
				viewer) {
			@Override
			protected boolean isEditorActivationEvent(
					ColumnViewerEditorActivationEvent event) {
				return event.eventType == ColumnViewerEditorActivationEvent.TRAVERSAL
						|| event.eventType == ColumnViewerEditorActivationEvent.MOUSE_CLICK_SELECTION
						|| event.eventType == ColumnViewerEditorActivationEvent.PROGRAMMATIC;
			}
		};

		int feature = ColumnViewerEditor.TABBING_HORIZONTAL
				| ColumnViewerEditor.TABBING_MOVE_TO_ROW_NEIGHBOR
				| ColumnViewerEditor.TABBING_VERTICAL
				| ColumnViewerEditor.KEYBOARD_ACTIVATION;

		TableViewerEditor.create(viewer, actSupport, feature);

		// Columns must exist before the loop below, which attaches a sort listener to each by
		// position.
		createColumns();

		viewer.setContentProvider(new UsersContentProvider(viewer));
		viewer.setComparator(comparator);
		viewer.addFilter(filter);

		int colIndex = 0;
		for (final TableColumn column : viewer.getTable().getColumns()) {
			// Each listener captures its own final copy; positions 0 to 2 match the
			// UsersLabelProvider indexes used in createColumns.
			final int columnIndex = colIndex;
			column.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {

					comparator.setColumn(columnIndex);
					// The direction is read after setColumn, so the header arrow shows whatever
					// direction the comparator holds after this click.
					int dir = comparator.getDirection();
					viewer.getTable().setSortDirection(dir);
					viewer.getTable().setSortColumn(column);
					viewer.refresh();

				}
			});
			colIndex++;
		}

		// Replaces the layout data set earlier with equivalent fill-and-grab settings.
		GridData gridData = new GridData();

		gridData.verticalAlignment = GridData.FILL;
		gridData.grabExcessVerticalSpace = true;
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;

		viewer.getControl().setLayoutData(gridData);

		// Layout the viewer
		listUsers();
		// Lays the composite out again so a table recreated by the refresh button gets placed and
		// sized.
		layout();

	}

	/**
	 * The details action is added only while a user is selected, and it reads the selection again
	 * when run to open SmartUserDetails with that user's id.
	 */
	protected void fillContextMenu(IMenuManager menu) {

		Action actionUserDetails = new Action(Localization.SmartUsers_8) {

			@Override
			public void run() {
				new SmartUserDetails(BuildingUsersTable.this.getShell(),sharedSelector.getSelectedUser().getId());
			}
		};

		if (sharedSelector.getSelectedUser() != null)
			menu.add(actionUserDetails);

	}

	private void createColumns() {

		// Title order must match the label-provider indexes 0, 1 and 2 below.
		String[] titles = { al.bundle.getString("label.userName"),
				al.bundle.getString("label.userLastName"),
				al.bundle.getString("login.level") };

		TableViewerColumn col;

		col = new TableViewerColumn(viewer, SWT.NONE);
		col.getColumn().setText(titles[0]);
		col.setLabelProvider(new UsersLabelProvider(0));

		col = new TableViewerColumn(viewer, SWT.CENTER);
		col.getColumn().setText(titles[1]);
		col.setLabelProvider(new UsersLabelProvider(1));

		col = new TableViewerColumn(viewer, SWT.CENTER);
		col.getColumn().setText(titles[2]);
		col.setLabelProvider(new UsersLabelProvider(2));

	}

	private void listUsers() {

		// Returns without loading when the viewer or its table is missing or disposed.
		if (viewer == null || viewer.getTable() == null
				|| viewer.getTable().isDisposed())
			return;

		if (viewer != null) {
			viewer.setInput(UsersController.getUserList(getQueryWhere));
		} else {
			viewer.setInput(null);
		}

		// Columns are packed after the input is set, so their widths fit the loaded rows.
		for (TableColumn col : viewer.getTable().getColumns())
			col.pack();

	}

	/**
	 * Registers the single listener told about searches; a later call replaces the earlier one.
	 */
	public void setObservator(IObserverSelector observer) {
		this.observer = observer;

	}

	private void updateObservator() {
		if (observer == null)
			return;

		observer.updateData();

	}

	/**
	 * Turns the List input from UsersController into the array the viewer shows; any other input
	 * yields null.
	 */
	class UsersContentProvider implements IStructuredContentProvider {

		protected TableViewer viewer;

		public UsersContentProvider(TableViewer viewer) {
			this.viewer = viewer;
		}

		public Object[] getElements(Object inputElement) {
			if (inputElement != null && inputElement instanceof List<?>) {
				List<Users> users = (List<Users>) inputElement;
				return users.toArray();
			} else {
				return null;
			}
		}

		@Override
		public void dispose() {
		}

		@Override
		public void inputChanged(Viewer viewer, Object oldInput,
				Object newInput) {
		}

	}

	@Override
	public void updateData() {
		// Re-applies the current filter and sort to the rows already loaded, without querying
		// again.
		viewer.refresh();

	}

	@Override
	public void updateUserList(Users user, boolean isStructureChange) {

		// The shared selection is cleared before the list changes; a structure change re-runs the
		// query with the same clause, anything else only refreshes the rows.
		sharedSelector.setSelectedUser(null);

		if (isStructureChange) {  
			viewer.setInput(UsersController.getUserList(getQueryWhere));
		} else
			viewer.refresh();

	}
}
