/*
 * Shows a modal window that checks the smart directors of the selected part of the office tree and
 * reports on each one. The constructor first checks the user's rights and collects the rooms. It
 * then builds the window and runs its own event loop, so it returns only after the window is
 * closed. Pressing Start launches a worker thread that validates every room's director in two
 * passes. The worker pushes its progress back to the UI thread through UpdateTableItem. Each
 * UpdateTableItem is keyed by director IP address and pairs one status-table row with its
 * ReportSummary.
 */
package com.selvevio.smartOffice.views.smartNode;

import com.selvevio.applicationLogic.controller.UsersController;
import com.selvevio.applicationLogic.model.Users;
import com.selvevio.client_server.client.ClientLoginManager;
import com.selvevio.gui.GuiActions;
import com.selvevio.gui.GuiApplicationMain;
import com.selvevio.gui.MsgBox;
import com.selvevio.smartOffice.controller.SmartOfficeModelController;
import com.selvevio.smartOffice.controller.SmartOfficeStructureController;
import com.selvevio.smartOffice.controller.SmartOfficeTreeController;
import com.selvevio.smartOffice.controller.VerificationController;
import com.selvevio.smartOffice.model.smartDevices.ReportPoint;
import com.selvevio.smartOffice.model.smartDevices.ReportSummary;
import com.selvevio.smartOffice.model.smartOfficeModel.RoomNode;
import com.selvevio.smartOffice.model.smartOfficeModel.SmartDirectorNode;
import com.selvevio.smartOffice.model.smartOfficeModel.SmartOfficeNode;
import com.selvevio.tools.helpers.SwtHelper;
import com.selvevio.tools.services.view.ServicesMainTab;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

import resources.Localization;

public class VerificationWindow {

	/**
	 * Created only in createGui, so it stays null when checkConfiguration rejects the user or
	 * finds no rooms.
	 */
	private Shell shell;
	/**
	 * Images created by getImage, kept here so the shell-close listener can dispose them.
	 */
	private ArrayList<Image> arrayImages;
	private Button btnStart;
	private Button btnClose;
	/**
	 * Holds the tree node picked in checkConfiguration, in the state
	 * SmartOfficeStructureController.getRoomsListWithDirectors leaves it; only RoomNode entries
	 * get a row or are validated.
	 */
	private LinkedList<SmartOfficeNode> selectedList;
	/**
	 * Maps a director's IP address to its row controller; its size is the progress-bar maximum and
	 * the total in getStatusText.
	 */
	private HashMap<String, UpdateTableItem> tableItemsController;
	private Table statusTable;
	private Table detailsTable;
	private ProgressBar totalBar;
	private Label lUpdateStatus;
	/**
	 * True from Start until stopVerificationProcedure runs; it decides whether the Start button
	 * stops instead and whether closing needs confirmation.
	 */
	private boolean inProgress;
	private Thread verificationMainThread;
	private VerificationController verificationController;

	
	private VerificationWindow() {
		this.arrayImages = new ArrayList<>();
		this.selectedList = new LinkedList<>();
		this.inProgress = false;
		this.verificationController = new VerificationController();
	}


	/**
	 * Blocks until the window is closed, because createGui runs a dispatch loop; when
	 * checkConfiguration fails, no window is built and only an error box is shown.
	 */
	public VerificationWindow(Shell parentShell) {
		this();
		
		if (this.checkConfiguration(parentShell)) {
			this.createGui(parentShell);	
		}
	}
	
	
	/**
	 * Returns true only for an existing user holding SUPER_ADMIN or SO_SYSADMIN rights and a
	 * non-empty room list; each false path shows its own error box first.
	 */
	private boolean checkConfiguration(Shell parentShell) {
		int userRights = ClientLoginManager.getInstance().getRights();
		int userId = ClientLoginManager.getInstance().getUserDbId();
		Users userObj = UsersController.getUserById(userId);
		
		if ( userObj != null && 
				( UsersController.isActivityPermitted(userRights, UsersController.ActivityDefinitions.SUPER_ADMIN) ||
				  UsersController.isActivityPermitted(userRights, UsersController.ActivityDefinitions.SO_SYSADMIN) ) )
		{
			SmartOfficeNode selected = SmartOfficeTreeController.getSmartOfficeTreeController().getSelectedTreeNode();
	    	// A selected director is replaced by its parent, so the room lookup starts from the
	    	// node that holds it.
	    	if (selected instanceof SmartDirectorNode) {
	    		selected = selected.getParent();
	    	}
	    	// With nothing selected in the tree, the whole model root is checked.
	    	if (selected == null) {
	    		selected = SmartOfficeModelController.getSmartOfficeModelController().getRoot();
	    	}
	    	selectedList.add(selected);
	    	SmartOfficeStructureController.getRoomsListWithDirectors(selectedList);
	    	
	    	// The list held one node before the call, so an empty list here means the controller
	    	// found no rooms to check.
	    	if (selectedList.isEmpty()) {
	    		MsgBox.displayBox(parentShell, SWT.ICON_ERROR, Localization.VerificationWindow_2, Localization.VerificationWindow_3);
	    		return false;
	    	}
	    	return true;
		}
		MsgBox.displayBox(parentShell, SWT.ICON_ERROR, Localization.VerificationWindow_0, Localization.VerificationWindow_1);
		return false;
	}

	
	/**
	 * The report table must be built before the progress group, because createReportTable creates
	 * tableItemsController, which setMaximum and getStatusText below read.
	 */
	private void createGui(Shell parentShell) {
		this.shell = new Shell(parentShell, SWT.SHELL_TRIM | SWT.APPLICATION_MODAL);
		shell.setLayout(new GridLayout(2, false));
		shell.setText(Localization.VerificationWindow_4);
		shell.setImage(parentShell.getImage());

		// Raport table
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.heightHint = 400;
		Group groupRaport = new Group(shell, SWT.SHADOW_ETCHED_IN);
		groupRaport.setText(Localization.VerificationWindow_7);
		groupRaport.setLayoutData(gd);
		groupRaport.setLayout(new FillLayout());
		
		this.createReportTable(groupRaport);	// create & fill list

		// Details table
		Group groupDetails = new Group(shell, SWT.SHADOW_ETCHED_IN);
		groupDetails.setText(Localization.VerificationWindow_20);
		groupDetails.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true) );
		groupDetails.setLayout(new FillLayout());
		
		this.createDetailsTable(groupDetails, null);
		
		// progress bar
		// status bar

		Group groupProgress = new Group(shell, SWT.SHADOW_ETCHED_IN);
		groupProgress.setText(Localization.VerificationWindow_8);
		groupProgress.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, 2, 1));
		groupProgress.setLayout(new GridLayout(1, false));
		
		this.lUpdateStatus = new Label(groupProgress, SWT.NONE);
		lUpdateStatus.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false) );
		
		this.totalBar = new ProgressBar(groupProgress, SWT.SMOOTH );
		totalBar.setSelection(0);
		totalBar.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		// The bar counts finished first-pass rooms, so its maximum is the number of distinct
		// director rows.
		totalBar.setMaximum(this.tableItemsController.size());
		lUpdateStatus.setText(getStatusText());

		Label label = new Label(shell, SWT.SEPARATOR|SWT.HORIZONTAL);
		label.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, 2, 1) );
		
		Composite compositeButtons = new Composite(shell, SWT.NONE);
		compositeButtons.setLayout(new GridLayout(2, false) );
		compositeButtons.setLayoutData(new GridData(SWT.END, SWT.BEGINNING, false, false, 2, 1) );

		btnStart = new Button(compositeButtons, SWT.PUSH );
		btnStart.setText(Localization.VerificationWindow_5);
		btnStart.setImage(getImage("hand_touch.png", arrayImages));
		btnStart.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false) );
		
		btnClose = new Button(compositeButtons, SWT.PUSH );
		btnClose.setText(Localization.VerificationWindow_9);
		btnClose.setImage(getImage("exit.png",arrayImages));
		btnClose.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false) );

		this.guiListeners();
		
		shell.pack();
		Rectangle rect = GuiActions.calculateWindowSizeAndPosition(shell);
		if (rect != null) {
			shell.setBounds(rect);
		}
		shell.open();

		// A local dispatch loop keeps the parent blocked while this modal shell is open.
		while (!shell.isDisposed()) {
			if (!shell.getDisplay().readAndDispatch())
				shell.getDisplay().sleep();
		}

		shell.dispose();
	}

	
	/**
	 * Seven columns are created, but only the first six get a title and width; columns 3 to 5 are
	 * later filled with status, warnings and errors by UpdateTableItem.
	 */
	private void createReportTable(Composite parent) {
		this.statusTable = new Table(parent, SWT.FULL_SELECTION | SWT.BORDER);
		this.statusTable.setHeaderVisible(true);
		statusTable.setLinesVisible(true);

		// create columns
		for (int i = 0; i < 7; i++) {
			new TableColumn(statusTable, SWT.NONE);
		}
		statusTable.getColumn(0).setText(Localization.VerificationWindow_11);
		statusTable.getColumn(1).setText(Localization.VerificationWindow_12);
		statusTable.getColumn(2).setText(Localization.VerificationWindow_27);
		statusTable.getColumn(3).setText(Localization.VerificationWindow_13);
		statusTable.getColumn(4).setText(Localization.VerificationWindow_14);
		statusTable.getColumn(5).setText(Localization.VerificationWindow_15);

		statusTable.getColumn(0).setWidth(100);
		statusTable.getColumn(1).setWidth(100);
		statusTable.getColumn(2).setWidth(100);
		statusTable.getColumn(3).setWidth(120);
		statusTable.getColumn(4).setWidth(60);
		statusTable.getColumn(5).setWidth(60);
		
		this.fillTable();
	}

	
	/**
	 * Rebuilds every row from selectedList and replaces the map with a fresh one; it returns
	 * without work when the table is gone.
	 */
	private void fillTable() {
		if (this.statusTable == null || this.statusTable.isDisposed())
			return;
		this.tableItemsController = new HashMap<String, UpdateTableItem>(this.selectedList.size());

		Runnable task = () -> {
			statusTable.removeAll();
			for (SmartOfficeNode node : selectedList) {
				if (node instanceof RoomNode) {
					RoomNode roomNode = (RoomNode) node;
					SmartDirectorNode directorObj = roomNode.getAssignedSmartDirector();
					TableItem item = new TableItem(statusTable, SWT.NONE);
					UpdateTableItem updateTableItem = new UpdateTableItem();
					
					// The row keeps its director as data, so the selection listener can find the
					// row's report through the IP key.
					item.setData(directorObj);
					item.setText(0, directorObj.getDeviceIpAddress() );
					item.setText(1, roomNode.getLabel() );
					item.setText(2, directorObj.getParent().getNodeLocationPath() );	// location path of Room
					
					updateTableItem.setTableItem(item);
					updateTableItem.updateItemDefault();	// mark colors for first time/
					
					// If two rooms share a director IP, both rows are created, but the map keeps
					// only the later one.
					tableItemsController.put(directorObj.getDeviceIpAddress(), updateTableItem );
				}
			}
		};
		// syncExec runs the task on the display thread; here the caller is already that thread, so
		// the task runs before fillTable returns.
		this.statusTable.getDisplay().syncExec(task);
	}
	
	
	/**
	 * Builds only the empty column layout; rows are added by the status-table selection listener.
	 */
	private void createDetailsTable(Composite parent, UpdateTableItem updateTableItem) {
		this.detailsTable = new Table(parent, SWT.BORDER);
		this.detailsTable.setHeaderVisible(true);
		this.detailsTable.setLinesVisible(true);

		// create columns
		for (int i = 0; i < 3; i++) {
			new TableColumn(detailsTable, SWT.NONE);
		}
		this.detailsTable.getColumn(0).setText(Localization.VerificationWindow_29);
		this.detailsTable.getColumn(1).setText(Localization.VerificationWindow_30);
		this.detailsTable.getColumn(2).setText(Localization.VerificationWindow_31);

		this.detailsTable.getColumn(0).setWidth(100);
		this.detailsTable.getColumn(1).setWidth(70);
		this.detailsTable.getColumn(2).setWidth(420);
	}

	
	private void guiListeners() {
		this.shell.addShellListener(new ShellAdapter() {
			// While a run is active, answering No sets doit to false and keeps the window open.
			// Answering Yes interrupts the worker before the images are disposed.
			public void shellClosed(ShellEvent e) {
				if (inProgress) {
					MessageBox mb = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO);
					mb.setMessage(Localization.VerificationWindow_34 + "\n" + Localization.VerificationWindow_36);
					int response = mb.open();
					if (response == SWT.NO) {
						e.doit = false;
						return;
					}
					else {
						e.doit = true;
						stopVerificationProcedure();
					}
				}
				for (Image img : arrayImages) {
					img.dispose();
				}
			}
		});

		this.btnStart.addSelectionListener(new SelectionAdapter() {
		    @Override
		    public void widgetSelected(SelectionEvent e) {
		    	if (!inProgress) {
		    		startVerificationProcedure();
		    	}
		    	else {
		    		stopVerificationProcedure();
		    	}
		    }
		});
		
		this.btnClose.addSelectionListener(new SelectionAdapter() {
		    @Override
		    public void widgetSelected(SelectionEvent e) {
		    	shell.close();
		    }
		});
		
		// Refills the details table with the report points of the selected director's summary.
		// ERROR rows are coloured red, WARNING rows orange, and every other status green.
		this.statusTable.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event e) {
				final Color clrOK = GuiApplicationMain.cPastelLightGreen;
				final Color clrWarn = GuiApplicationMain.cPastelLightOrange;
				final Color clrErr = GuiApplicationMain.cPastelLightRed;
				TableItem[] selItem = statusTable.getSelection();
				SmartDirectorNode directorObj = (SmartDirectorNode)selItem[0].getData();
				detailsTable.removeAll();
				UpdateTableItem updateTableItem = tableItemsController.get(directorObj.getDeviceIpAddress());
				ReportSummary reportSummary = updateTableItem.getReportSummary();
				for (ReportPoint rp : reportSummary.getReportResults() ) {
					TableItem item = new TableItem(detailsTable, SWT.NONE);
					item.setText(0, rp.getTitle() );
					item.setText(1, rp.getStatus().toString());
					Color statusClr = (rp.getStatus() == ServicesMainTab.ServiceStatus.WARNING) ? clrWarn : clrOK;
					item.setBackground(1, (rp.getStatus() == ServicesMainTab.ServiceStatus.ERROR) ? clrErr : statusClr );
					item.setText(2, rp.getMsg());
				}
			}
		});
	}
	

	/**
	 * Joins any earlier worker first, so two workers never write to the same summaries. Because
	 * stop only interrupts, this call blocks the UI until the old worker returns.
	 */
	protected void startVerificationProcedure() {
		if (this.verificationMainThread != null) {
			try {
				this.verificationMainThread.join();
			} catch (InterruptedException ex) {
				Thread.currentThread().interrupt();
			}
		}
		this.inProgress = true;
		this.btnStart.setText(Localization.VerificationWindow_37);
		this.btnClose.setEnabled(false);
		this.totalBar.setSelection(0);
		this.lUpdateStatus.setText(getStatusText());
		this.verificationController.resetData();
		
		// Runs on the UI thread, and each row's updateItemDefault uses syncExec. So every summary
		// is cleared and every row is grey before the worker starts.
		this.prepareTableToProcedure();

		this.verificationMainThread = new Thread(	// create new thread to handle verification
			new Runnable() {
				@Override
				public void run() {
					// First pass: each room's director gets a device validation. Interruption is
					// only checked between rooms, so a validation already running is not cut short
					// here.
					for (SmartOfficeNode node : selectedList) {
						if (Thread.currentThread().isInterrupted()) return;
						if (node instanceof RoomNode) {
							RoomNode roomNode = (RoomNode) node;
							SmartDirectorNode directorObj = roomNode.getAssignedSmartDirector();
							UpdateTableItem updateTableItem = tableItemsController.get(directorObj.getDeviceIpAddress());
							
							updateTableItem.updateItemInprogress();
							verificationController.runDeviceValidation(updateTableItem.getReportSummary(), directorObj.getDeviceObject() );
							updateTableItem.updateItemSetStatus(false);
						}
					}
					// Second pass starts only after every device check, and passes the total row
					// count into each global validation.
					for (SmartOfficeNode node : selectedList) {
						if (Thread.currentThread().isInterrupted()) return;
						if (node instanceof RoomNode) {
							RoomNode roomNode = (RoomNode) node;
							SmartDirectorNode directorObj = roomNode.getAssignedSmartDirector();
							UpdateTableItem updateTableItem = tableItemsController.get(directorObj.getDeviceIpAddress());
							verificationController.runGlobalValidation(updateTableItem.getReportSummary(), directorObj.getDeviceObject(), tableItemsController.size() );
							updateTableItem.updateItemSetStatus(true);
						}
					}
					// Posted with asyncExec because button and label changes must run on the UI
					// thread.
					shell.getDisplay().asyncExec(new Runnable() {
						@Override
						public void run() {
							stopVerificationProcedure();
						}
					});
				}
			});
		this.verificationMainThread.setName("verification thread");
		this.verificationMainThread.start();

	}

	
	/**
	 * Resets every mapped row to the grey "not started" look and clears its report before a new
	 * run.
	 */
	private void prepareTableToProcedure() {
		for (Map.Entry<String, UpdateTableItem> entry : this.tableItemsController.entrySet() ) {
			entry.getValue().updateItemDefault();
		}
	}


	/**
	 * Called from Start, from a confirmed close, and by the worker at its end; it interrupts any
	 * live worker and puts the buttons back into their idle state.
	 */
	protected void stopVerificationProcedure() {
		if (this.verificationMainThread != null) {
			this.verificationMainThread.interrupt();
		}
		this.inProgress = false;
		this.btnStart.setText(Localization.VerificationWindow_39);
		this.btnClose.setEnabled(true);
	}

	
	/**
	 * Counts pending as rows minus bar position, OK as bar position minus error rows, and errors
	 * as the rows whose summary status is ERROR. For example, 5 rows, bar at 3 and 1 error give 2
	 * pending, 2 OK and 1 error.
	 */
	private String getStatusText() {
		long errorsCounter = this.tableItemsController.values().stream().filter(item-> item.getReportSummary().getStatus() == ServicesMainTab.ServiceStatus.ERROR).count();
		return Localization.VerificationWindow_40 + ": " + 
				(this.tableItemsController.size() - this.totalBar.getSelection() ) + " " + Localization.VerificationWindow_43 + ", " +
				(this.totalBar.getSelection() - errorsCounter) + " " + Localization.VerificationWindow_46 + ", " +
				errorsCounter + " " + Localization.VerificationWindow_49 + ".";
	}
	
	
	/**
	 * Loads a 16x16 icon from the bundle that holds SwtHelper; non-null images are recorded in the
	 * given list for disposal when the window closes.
	 */
	private Image getImage(final String imgName, ArrayList<Image> arrayImages) {
		Bundle bundle = FrameworkUtil.getBundle(SwtHelper.class);
		URL url = FileLocator.find(bundle, new Path(
				"icons/o_collection_office/16x16/" + imgName),
				null);
		ImageDescriptor descriptor = ImageDescriptor.createFromURL(url);
		Image img = descriptor.createImage();
		if (img != null) {
			arrayImages.add(img);
			return img;
		} else {
			return img;
		}
	}
	
	
	/**
	 * Links one status row with the ReportSummary the validations write to; its update methods
	 * marshal row changes onto the UI thread.
	 */
	final class UpdateTableItem {
		
		private TableItem tableItem;
		private Link logLink;
		private ReportSummary reportSummary;

		public UpdateTableItem() {
			super();
			this.reportSummary = new ReportSummary();
		}

		public Link getLogLink() {
			return logLink;
		}

		public void setLogLink(Link logLink) {
			this.logLink = logLink;
		}

		public TableItem getTableItem() {
			return tableItem;
		}

		public void setTableItem(TableItem tableItem) {
			this.tableItem = tableItem;
		}

		public ReportSummary getReportSummary() {
			return reportSummary;
		}

		/**
		 * The summary is cleared even when the shell is already gone. The display work uses
		 * syncExec, so the caller waits until the row shows the defaults.
		 */
		public UpdateTableItem updateItemDefault() {
			this.reportSummary.clear();

			if (this.isDisposed()) return this;	// shell is disposed

			Runnable task = () -> {
				if (this.tableItem != null && !this.tableItem.isDisposed() ) {
					Color clrGrey = GuiApplicationMain.cPastelLightGray;

					// Columns 3, 4 and 5 get the initial status text, a warning count of 0 and an
					// error count of 0, all on grey.
					this.tableItem.setText(3, Localization.VerificationWindow_52);
					this.tableItem.setBackground(3, clrGrey);
					this.tableItem.setText(4, "0");
					this.tableItem.setBackground(4, clrGrey);
					this.tableItem.setText(5, "0");
					this.tableItem.setBackground(5, clrGrey);
				}
				if (this.logLink != null && !this.logLink.isDisposed() ) {
					this.logLink.setEnabled(false);
				}
			};
			shell.getDisplay().syncExec(task);
			return this;
		}
		
		/**
		 * Called from the worker; asyncExec lets validation go on without waiting for the row to
		 * repaint.
		 */
		public UpdateTableItem updateItemInprogress() {
			if (this.isDisposed()) return this;	// shell is disposed
			
			Runnable task = () -> {
				if (this.tableItem != null && !this.tableItem.isDisposed() ) {
					this.tableItem.setText(3, Localization.VerificationWindow_55);
					this.tableItem.setBackground(3, this.tableItem.getDisplay().getSystemColor(SWT.COLOR_WHITE) );
				}
			};
			shell.getDisplay().asyncExec(task);
			return this;
		}

		/**
		 * lastSep is false after the device pass and true after the global pass. Only the first
		 * pass moves the bar, so after both passes the bar equals the row count. Only the second
		 * pass refreshes the status label and colours the row.
		 */
		public UpdateTableItem updateItemSetStatus(boolean lastSep) {
			if (this.isDisposed()) return this;	// shell is disposed
			
			Runnable task = () -> {
				if (this.logLink != null && !this.logLink.isDisposed() ) {
					this.logLink.setEnabled(lastSep);
				}
				if (totalBar != null && !totalBar.isDisposed() ) {
					totalBar.setSelection(totalBar.getSelection() + (lastSep ? 0 : 1));
					if (lastSep) {
						lUpdateStatus.setText(getStatusText() );
					}
				}
				if (this.tableItem != null && !this.tableItem.isDisposed() ) {	
					int countWarn = this.reportSummary.countWarnings();
					int countErr = this.reportSummary.countErrors();
					
					if (lastSep) {
						final Color clrOK = GuiApplicationMain.cPastelLightGreen;
						final Color clrWarn = GuiApplicationMain.cPastelLightOrange;
						final Color clrErr = GuiApplicationMain.cPastelLightRed;
						// With 2 warnings and 0 errors, columns 3 and 4 turn orange and column 5
						// green; any error turns columns 3 and 5 red.
						Color statusClr = (countWarn > 0) ? clrWarn : clrOK;
	
						this.tableItem.setBackground(3, (countErr > 0) ? clrErr : statusClr);
						this.tableItem.setBackground(4, statusClr );
						this.tableItem.setBackground(5, (countErr > 0) ? clrErr : clrOK );
					}
					this.tableItem.setText(4, String.format("%d", countWarn));
					this.tableItem.setText(5, String.format("%d", countErr));
					this.tableItem.setText(3, lastSep ? this.reportSummary.getStatus().toString() : Localization.VerificationWindow_58 );
					
					// Selecting the first row and firing Selection makes the details table show
					// that row's current report after each update.
					if (statusTable.getItemCount() > 0) {
						statusTable.setSelection(0);
						statusTable.notifyListeners(SWT.Selection, null);
					}
				}
			};
			shell.getDisplay().asyncExec(task);
			return this;
		}
		
		/**
		 * The worker checks this before posting UI tasks, so nothing is queued for a window that
		 * has been closed.
		 */
		private boolean isDisposed() {
			return ((VerificationWindow.this.shell == null || VerificationWindow.this.shell.isDisposed() ) ? true : false);
		}
		
	}	// class UpdateTableItem

}	// class VerificationWindow
