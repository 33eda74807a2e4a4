/*
 * Shows the data points of the smart office node selected in the tree as a virtual, filterable,
 * sortable and editable SWT table inside an e4 part. A single shared instance receives its parent
 * composite through setParentControl, and initDataPointsPanel builds the search bar, table,
 * columns and context menu whenever the selected node changes. setPartVisibility shows or hides
 * the part and then builds or disposes that content. Every fill of the table goes through
 * listDataPoints, which filters and sorts the node's points into an array that a lazy content
 * provider hands out row by row. The inner editing-support classes write cell edits back to the
 * DataPoint and persist or send them through the model controller, and most of them allow editing
 * only while isConfigLocked() returns true.
 */
package com.selvevio.smartOffice.views.smartNode;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.client_server.client.ClientCommands;
import com.selvevio.deviceDataBeans.ModBusDeviceObject.ModBusDataPointDefinition;
import com.selvevio.eventManager.EventManager;
import com.selvevio.gui.GuiApplicationMain;
import com.selvevio.gui.ImageCache;
import com.selvevio.gui.MsgBox;
import com.selvevio.log.NmpLogManager;
import com.selvevio.smartOffice.controller.DataPointFilter;
import com.selvevio.smartOffice.controller.SmartOfficeController;
import com.selvevio.smartOffice.controller.SmartOfficeModelController;
import com.selvevio.smartOffice.controller.SmartOfficeTreeController;
import com.selvevio.smartOffice.model.smartOfficeModel.DataPoint;
import com.selvevio.smartOffice.model.smartOfficeModel.DataPoint.State;
import com.selvevio.smartOffice.model.smartOfficeModel.DataPointModBus;
import com.selvevio.smartOffice.model.smartOfficeModel.DataPointModBusCs;
import com.selvevio.smartOffice.model.smartOfficeModel.DataPointModBusHr;
import com.selvevio.smartOffice.model.smartOfficeModel.DataPointSmartDirectorActor;
import com.selvevio.smartOffice.model.smartOfficeModel.DataPointSmartDirectorActor.ActorState;
import com.selvevio.smartOffice.model.smartOfficeModel.DataPointSmartDirectorActorGroup;
import com.selvevio.smartOffice.model.smartOfficeModel.DataPointSmartDirectorActorGroup.ActorGroupState;
import com.selvevio.smartOffice.model.smartOfficeModel.DataPointSmartDirectorSensor;
import com.selvevio.smartOffice.model.smartOfficeModel.DataPointSmartDirectorSensor.SensorState;
import com.selvevio.smartOffice.model.smartOfficeModel.DataPointSmartDirectorSensorGroup;
import com.selvevio.smartOffice.model.smartOfficeModel.DataPointSmartDirectorSensorGroup.SensorGroupState;
import com.selvevio.smartOffice.model.smartOfficeModel.SmartOfficeNode;
import com.selvevio.smartOffice.model.smartOfficeModel.dataPointClass.DataPointClass;
import com.selvevio.tools.helpers.SwtHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.model.application.ui.basic.MWindow;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxCellEditor;
import org.eclipse.jface.viewers.ColumnViewerEditor;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationEvent;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationStrategy;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.DialogCellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ILazyContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableColorProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.OwnerDrawLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TableViewerEditor;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

import resources.Localization;

/**
 * Holds all view state in instance fields of one shared object, so the table, filter, clipboard
 * and sort settings belong to whichever node was built last.
 */
public class DataPointsView {
	
	/**
	 * Id looked up by setPartVisibility to find this part and to test whether it is among the
	 * selected parts.
	 */
	public static String partId = "brivano.part.smartOffice.nodeDatapoints";

	/**
	 * Created on the first call to getDataPointsView and then reused, so the static
	 * setPartVisibility and the instance methods work on the same state.
	 */
	private static DataPointsView dataPointsView = null;

	private DataPointsView() {}

	public static DataPointsView getDataPointsView() {
		if (dataPointsView == null)
			dataPointsView = new DataPointsView();
		return dataPointsView;
	}

	private Composite parentComposite = null;

	/**
	 * Must be called before initDataPointsPanel. If the parent is still null, init records the
	 * node but builds nothing, and a later call for the same node sees no change and builds
	 * nothing either.
	 */
	public void setParentControl(Composite parent) {
		this.parentComposite  = parent;
	}

	/**
	 * Node whose points are listed. initDataPointsPanel compares the tree selection against it to
	 * decide whether to rebuild, and disposeCurrentView clears it.
	 */
	private SmartOfficeNode currentSmartOfficeNode = null;

	/**
	 * Rebuilds the whole panel only when the tree selection differs from the node already shown,
	 * so repeated calls for the same node keep the existing table, filter and scroll position.
	 */
	public void initDataPointsPanel() {
		SmartOfficeNode sone = SmartOfficeTreeController.getSmartOfficeTreeController().
				getSelectedSmartOfficeNode();

		// A null selection leaves the current view untouched. Only a new, non-null node triggers
		// disposal and a rebuild.
		if(sone!=null && (currentSmartOfficeNode == null || !currentSmartOfficeNode.equals(sone))) {
			disposeCurrentView();
			currentSmartOfficeNode = sone;
			if(parentComposite != null && !(parentComposite.isDisposed()) && 
					currentSmartOfficeNode != null) {
				parentComposite.setLayout(new FillLayout(SWT.VERTICAL));
				// A fresh filter is created for each node, so search text from the previous node
				// is dropped along with the old search box.
				singleDPFilter = new DataPointFilter();
				createSingleDataPointsPanel(parentComposite);
				parentComposite.layout();
			}
		}
	}

	/**
	 * Set only while the queued refresh runs. A refreshPanel call that arrives during that time is
	 * skipped entirely, including its refreshNode request.
	 */
	private boolean refreshInProgress = false;
	private Clipboard clipboard;

	/**
	 * Asks the model controller to refresh the node, then schedules a re-listing of the table with
	 * the current filter. It does nothing until a panel has been built for some node, or when sone
	 * is null.
	 */
	public void refreshPanel(SmartOfficeNode sone) {
		if(!refreshInProgress && 
				currentSmartOfficeNode != null && sone != null) {
			// Runs on the calling thread before any UI work is queued. Only the table update is
			// deferred.
			SmartOfficeModelController.getSmartOfficeModelController().refreshNode(sone);
			if(parentComposite != null && !(parentComposite.isDisposed())) {
				// SWT widgets may only be touched on the display thread, and asyncExec queues the
				// re-listing there whatever thread called refreshPanel.
				parentComposite.getDisplay().asyncExec(new Runnable() {

					@Override
					public void run() {
						refreshInProgress = true;

						// The table may have been disposed between queuing and running, for
						// example after the part was hidden, so it is checked again here.
						if(singleTableViewer != null &&
								!singleTableViewer.getTable().isDisposed()) {
							listDataPoints(true,-1);
						}

						refreshInProgress = false;
					}

				});
			}
		}
	}

	/**
	 * Tears down everything createSingleDataPointsPanel built: the clipboard, all child controls
	 * of the parent, the viewer reference and the current node. It leaves the sort fields asc and
	 * columnIdx as they are.
	 */
	private void disposeCurrentView() {
		if(clipboard!=null && !clipboard.isDisposed()) clipboard.dispose();
		if(parentComposite != null && !(parentComposite.isDisposed())) {
			for(Control c:parentComposite.getChildren()) {
				c.dispose();
			}
		}
		singleTableViewer = null;
		currentSmartOfficeNode = null;	
	}

	/**
	 * Sort direction flag passed to the filter's sortColumn. It is flipped on every header click
	 * and kept across node changes.
	 */
	private boolean asc = true;
	/**
	 * Last clicked column index, -1 until a header is clicked. It is passed to sortColumn next to
	 * the requested column.
	 */
	private int columnIdx = -1;

	/**
	 * Builds a bordered white row with a text box and a magnifier button. Both feed the search
	 * text into singleDPFilter and re-list the table.
	 */
	private void createSearch(Composite parent) {

		Composite containter = new Composite(parent, SWT.BORDER);
		containter.setLayout(SwtHelper.gridLayoutNoSpacing(2, false));
		containter.setLayoutData(new GridData(SWT.FILL, GridData.END, true, false, 3, 1));
		containter.setBackground(containter.getDisplay().getSystemColor(SWT.COLOR_WHITE));

		final Text searchBox = new Text(containter, SWT.NONE);
		searchBox.setMessage(Localization.SmartOfficeTreeView_1);
		searchBox.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, true));
		searchBox.addKeyListener(new KeyAdapter() {

			@Override
			public void keyPressed(KeyEvent e) {
				// Typing alone does not filter. Only Enter applies the text, which avoids
				// re-listing on every keystroke.
				if(e.keyCode != SWT.CR) 
					return;

				singleDPFilter.setSearchText(searchBox.getText());
				listDataPoints(true,-1);
			}

		});

		// Reacts only when the box becomes empty, so clearing the text brings back the unfiltered
		// list without pressing Enter. Non-empty changes are ignored here.
		searchBox.addModifyListener(e -> {

			if (!searchBox.getText().isEmpty())
				return;

			singleDPFilter.setSearchText(searchBox.getText());
			listDataPoints(true, -1);

		});

		// Does the same as pressing Enter, applying whatever text is currently in the box.
		Button btSearch = new Button(containter, SWT.FLAT);
		btSearch.setToolTipText(Localization.SmartOfficeTreeView_2);
		btSearch.setLayoutData(new GridData(GridData.END, SWT.FILL, false, true, 1, 2));
		btSearch.setImage(ImageCache.getImageCache().getImage("magnifying_glass.png", 16));
		btSearch.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				String searchFor = searchBox.getText();
				singleDPFilter.setSearchText(searchFor);
				listDataPoints(true,-1);
			}
		});
	}

	/**
	 * Created per node in createSingleDataPointsPanel and nulled by disposeCurrentView. Every
	 * method that uses it checks for null or disposal first.
	 */
	private TableViewer singleTableViewer = null;
	/**
	 * Holds the search text and performs both the per-point match and the sort used by
	 * listDataPoints.
	 */
	private DataPointFilter singleDPFilter = null;

	/**
	 * Lays out the search row above the table, creates the fifteen columns with their editors, the
	 * shared label provider, the lazy content provider, the context menu and the header sort
	 * listeners, and then fills the table once.
	 */
	private void createSingleDataPointsPanel(Composite composite) {
		GridLayout layout = new GridLayout(1, false);
		layout.verticalSpacing = 0;
		layout.horizontalSpacing = 1;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		composite.setLayout(layout);

		createSearch(composite);

		// Clipboard used by the copy action. disposeCurrentView releases it with the rest of the
		// panel.
		clipboard = new Clipboard(composite.getDisplay());
		// SWT.VIRTUAL together with the lazy content provider creates rows only when they become
		// visible. Hash lookup lets update and remove find a row from its DataPoint without a
		// linear search.
		singleTableViewer = new TableViewer(composite, SWT.SINGLE | SWT.FULL_SELECTION | SWT.VIRTUAL);
		singleTableViewer.getTable().setHeaderVisible(true);
		singleTableViewer.getTable().setLinesVisible(true);
		singleTableViewer.setUseHashlookup(true);
		
		singleTableViewer.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// Opens a cell editor on a single click on a selected cell, on tab traversal or when
		// triggered programmatically. Double clicks and other key presses do not open editors.
		ColumnViewerEditorActivationStrategy actSupport = new ColumnViewerEditorActivationStrategy(singleTableViewer) {
			@Override
			protected boolean isEditorActivationEvent(ColumnViewerEditorActivationEvent event) {		
				if (event.eventType == ColumnViewerEditorActivationEvent.TRAVERSAL ||
						event.eventType == ColumnViewerEditorActivationEvent.MOUSE_CLICK_SELECTION ||
						event.eventType == ColumnViewerEditorActivationEvent.PROGRAMMATIC)
					return true;
				return false;
			}
		};
		// Tab moves across cells and rows and wraps within a row.
		int feature = ColumnViewerEditor.TABBING_HORIZONTAL | ColumnViewerEditor.TABBING_VERTICAL
				| ColumnViewerEditor.TABBING_CYCLE_IN_ROW | ColumnViewerEditor.KEYBOARD_ACTIVATION;
		TableViewerEditor.create(singleTableViewer, actSupport, feature);
		// Built before the columns because its constructor registers the checkbox images that the
		// checkbox columns draw. It is attached to the viewer and to the three image columns after
		// all columns exist.
		SingleDataPointsLabelProvider labelProvider = new SingleDataPointsLabelProvider(singleTableViewer);

		// The creation order below fixes the column indices 0 to 14 that getColumnText,
		// getColumnImage, getBackground and both sorting paths switch on. Inserting or moving a
		// column shifts every one of those mappings.
		TableViewerColumn viewerColumn = new TableViewerColumn(singleTableViewer, SWT.NONE);
		viewerColumn.getColumn().setText(Localization.DataPointsView_0); // ID
		viewerColumn.getColumn().setWidth(45);

		viewerColumn = new TableViewerColumn(singleTableViewer, SWT.NONE);
		viewerColumn.getColumn().setText("Custom ID"); // Custom ID
		viewerColumn.setEditingSupport(new DataPointCustomIdEditingSupport(singleTableViewer));
		viewerColumn.getColumn().setWidth(70);
		
		viewerColumn = new TableViewerColumn(singleTableViewer, SWT.NONE);
		viewerColumn.getColumn().setText("Custom name"); // Custom name
		viewerColumn.setEditingSupport(new DataPointCustomNameEditingSupport(singleTableViewer));
		viewerColumn.getColumn().setWidth(90);
		
		viewerColumn = new TableViewerColumn(singleTableViewer, SWT.NONE);
		viewerColumn.getColumn().setText(Localization.DataPointsView_1); // Data path
		viewerColumn.getColumn().setWidth(350);

		viewerColumn = new TableViewerColumn(singleTableViewer, SWT.NONE);
		viewerColumn.getColumn().setText(Localization.DataPointsView_2); // Class
		viewerColumn.setEditingSupport(new DataPointClassEditingSupport(singleTableViewer));
		viewerColumn.getColumn().setWidth(100);
		
		viewerColumn = new TableViewerColumn(singleTableViewer, SWT.NONE);
		viewerColumn.getColumn().setText(Localization.DataPointsView_3); // Value
		viewerColumn.setEditingSupport(new DataPointValueEditingSupport(singleTableViewer));
		viewerColumn.getColumn().setWidth(50);

		viewerColumn = new TableViewerColumn(singleTableViewer, SWT.NONE);
		viewerColumn.getColumn().setText(Localization.DataPointsView_3 + " min"); // Value min
		viewerColumn.setEditingSupport(new DataPointMinValueEditingSupport(singleTableViewer));
		viewerColumn.getColumn().setWidth(70);

		viewerColumn = new TableViewerColumn(singleTableViewer, SWT.NONE);
		viewerColumn.getColumn().setText(Localization.DataPointsView_3 + " max"); // Value max
		viewerColumn.setEditingSupport(new DataPointMaxValueEditingSupport(singleTableViewer));
		viewerColumn.getColumn().setWidth(70);
		
		viewerColumn = new TableViewerColumn(singleTableViewer, SWT.NONE);
		viewerColumn.getColumn().setText(Localization.DataPointsView_4); // Unit
		viewerColumn.getColumn().setWidth(40);

		viewerColumn = new TableViewerColumn(singleTableViewer, SWT.NONE);
		viewerColumn.getColumn().setText(Localization.DataPointsView_5); // State
		viewerColumn.getColumn().setWidth(100);
		
		viewerColumn = new TableViewerColumn(singleTableViewer, SWT.NONE);
		viewerColumn.getColumn().setText(Localization.DataPointsView_8); // Write
		viewerColumn.getColumn().setWidth(100);
		
		viewerColumn = new TableViewerColumn(singleTableViewer, SWT.NONE);
		viewerColumn.getColumn().setText(Localization.DataPointsView_6); // TS
		viewerColumn.getColumn().setWidth(120);

		TableViewerColumn viewerLogOnValueChange = new TableViewerColumn(singleTableViewer, SWT.NONE);
		viewerLogOnValueChange.getColumn().setText("Log On Value Change");
		viewerLogOnValueChange.setEditingSupport(new DataPointLogOnValueChangeEditingSupport(singleTableViewer));
		viewerLogOnValueChange.getColumn().setWidth(80);

		TableViewerColumn viewerColumnHistory = new TableViewerColumn(singleTableViewer, SWT.NONE);
		viewerColumnHistory.getColumn().setText(Localization.DataPointsView_7); //History
		viewerColumnHistory.setEditingSupport(new DataPointHistoryEditingSupport(singleTableViewer));
		viewerColumnHistory.getColumn().setWidth(80);

		TableViewerColumn viewerColumnDelete = new TableViewerColumn(singleTableViewer, SWT.CENTER);
		viewerColumnDelete.getColumn().setText(Localization.DataPointsView_9); //Delete
		viewerColumnDelete.setEditingSupport(new DataPointDeleteEditingSupport(singleTableViewer));
		viewerColumnDelete.getColumn().setWidth(60);

		// The viewer-level provider serves text, images and colours for columns without their own
		// provider. The log, history and delete columns get the same object directly, so their
		// images are drawn by its paint method, centred in the cell.
		singleTableViewer.setLabelProvider(labelProvider);
		viewerLogOnValueChange.setLabelProvider(labelProvider);
		viewerColumnHistory.setLabelProvider(labelProvider);
		viewerColumnDelete.setLabelProvider(labelProvider);

		DataPointsSingleContentProvider contentProvider = new DataPointsSingleContentProvider(singleTableViewer);
		singleTableViewer.setContentProvider(contentProvider);

		MenuManager mgr = new MenuManager();
		
		// Copies the selected point's REST API URL to the clipboard as text. If building the URL
		// throws, the exception message is copied instead.
		Action actionCopyRestApiUrl = new Action(Localization.DataPointsView_10) {
			public void run() {
				IStructuredSelection selection = singleTableViewer.getStructuredSelection();
				if(selection.size()==1) {
					try {
						DataPoint dp = (DataPoint)selection.getFirstElement();
						clipboard.setContents(new Object[] { dp.getRestApiUrl() }, 
								new Transfer[] { TextTransfer.getInstance() });
					} catch(Exception e) {
						clipboard.setContents(new Object[] { e.getMessage() }, 
								new Transfer[] { TextTransfer.getInstance() });
					}
				}
			}
		};
		mgr.add(actionCopyRestApiUrl);
		
		// Opens the configuration window for the single selected point, but only while
		// isConfigLocked() is true. Otherwise it shows a warning. Exceptions while opening are
		// swallowed.
		Action actionEditDataPoint = new Action("Edit DataPoint") {
			public void run() {
				if(SmartOfficeController.getSmartOfficeController().isConfigLocked()) {
					IStructuredSelection selection = singleTableViewer.getStructuredSelection();
					if(selection.size()==1) {
						try {
							DataPoint dp = (DataPoint)selection.getFirstElement();
							DataPointConfigurationWindow window = new DataPointConfigurationWindow(dp);
							window.open(singleTableViewer.getTable().getShell());
						} catch(Exception e) {}
					}
				} else {
					MsgBox.displayBox(singleTableViewer.getTable().getShell(), 2, "Data Point configuration", "Unlock configuration first!");
				}
			}
		};
		mgr.add(actionEditDataPoint);
		
		// Removes the selected point from the model and its row from the viewer. The lazy
		// provider's array and item count are not rebuilt here.
		Action actionDeletePoint = new Action("Delete DataPoint") {
			public void run() {
				if(SmartOfficeController.getSmartOfficeController().isConfigLocked()) {
					IStructuredSelection selection = singleTableViewer.getStructuredSelection();
					if(selection.size()==1) {
						try {
							DataPoint dp = (DataPoint)selection.getFirstElement();
							SmartOfficeModelController.getSmartOfficeModelController().removeDataPoint(dp);
							singleTableViewer.remove(dp);
						} catch(Exception e) {}
					}
				} else {
					MsgBox.displayBox(singleTableViewer.getTable().getShell(), 2, "Data Point configuration", "Unlock configuration first!");
				}
			}
		};
		mgr.add(actionDeletePoint);
		
		mgr.add(new Separator());
		
		// Turns history on for every point of the node and persists only the points that actually
		// changed. If all points already save history, an empty list is passed to
		// persistDatapoints.
		Action actionSaveHistoryAllOn = new Action("Save History - All On") {
			public void run() {
				if(SmartOfficeController.getSmartOfficeController().isConfigLocked()) {
					
					List<DataPoint> dps = currentSmartOfficeNode.getDataPoints();
					
					List<DataPoint> dps_persist = new ArrayList<DataPoint>();
					
					for(DataPoint dp:dps) {
						if(!dp.isSaveHistory()) {
							dp.setSaveHistory(true);
							dps_persist.add(dp);
						}
					}
					
					SmartOfficeModelController.getSmartOfficeModelController().persistDatapoints(dps_persist);
					
					singleTableViewer.refresh();
					
				} else {
					MsgBox.displayBox(singleTableViewer.getTable().getShell(), 2, "Data Point configuration", "Unlock configuration first!");
				}
			}
		};
		mgr.add(actionSaveHistoryAllOn);
		
		// Mirror of the action above: it turns history off and persists only the points that were
		// on.
		Action actionSaveHistoryAllOff = new Action("Save History - All Off") {
			public void run() {
				if(SmartOfficeController.getSmartOfficeController().isConfigLocked()) {
					
					List<DataPoint> dps = currentSmartOfficeNode.getDataPoints();
					
					List<DataPoint> dps_persist = new ArrayList<DataPoint>();
					
					for(DataPoint dp:dps) {
						if(dp.isSaveHistory()) {
							dp.setSaveHistory(false);
							dps_persist.add(dp);
						}
					}
					
					SmartOfficeModelController.getSmartOfficeModelController().persistDatapoints(dps_persist);
					
					singleTableViewer.refresh();
					
				} else {
					MsgBox.displayBox(singleTableViewer.getTable().getShell(), 2, "Data Point configuration", "Unlock configuration first!");
				}
			}
		};
		mgr.add(actionSaveHistoryAllOff);
		
		// Recomputes enablement each time the menu opens, so the entries track the current
		// selection and the isConfigLocked() state without separate listeners.
		mgr.addMenuListener(new IMenuListener() {
			
			@Override
			public void menuAboutToShow(IMenuManager manager) {
				actionCopyRestApiUrl.setEnabled(!singleTableViewer.getSelection().isEmpty());
				
				actionEditDataPoint.setEnabled(!singleTableViewer.getSelection().isEmpty() && 
						SmartOfficeController.getSmartOfficeController().isConfigLocked());
				actionDeletePoint.setEnabled(!singleTableViewer.getSelection().isEmpty() && 
						SmartOfficeController.getSmartOfficeController().isConfigLocked());
				
				actionSaveHistoryAllOn.setEnabled(SmartOfficeController.getSmartOfficeController().isConfigLocked());
				actionSaveHistoryAllOff.setEnabled(SmartOfficeController.getSmartOfficeController().isConfigLocked());
			}
			
		});
		
		singleTableViewer.getControl().setMenu(mgr.createContextMenu(singleTableViewer.getControl()));

		// Gives each header a listener that captures its own index, matching the indices used by
		// the label provider and sorting.
		int colIndex = 0;

		for (TableColumn column : singleTableViewer.getTable().getColumns()) {

			final int columnIndex = colIndex;

			column.addSelectionListener(new SelectionAdapter() {

				@Override
				public void widgetSelected(SelectionEvent e) {

					// The direction flips on every click, including a click on a different column.
					// Starting from asc true, clicking column 3 sorts with asc false, and then
					// clicking column 5 sorts with asc true.
					asc  = !asc;
					DataPointsView.this.columnIdx = columnIndex;

					listDataPoints(true,columnIndex);
				}
			});

			colIndex++;
		}		

		// First fill skips the filter because the new filter has no search text yet. It still goes
		// through sortColumn with column -1.
		listDataPoints(false,-1);

		composite.layout();
	}

	/**
	 * Rebuilds the table input: it takes the node's points, keeps those the filter selects when
	 * filter is true, sorts them through sortColumn, and hands the result to the lazy viewer as an
	 * array. colIdx is the clicked header or -1 when only re-listing.
	 */
	private void listDataPoints(boolean filter, int colIdx) {
		if(singleTableViewer != null &&
				singleTableViewer.getTable() != null &&
				!singleTableViewer.getTable().isDisposed()) {
			
			// Redraw is suspended so the input swap and item count change show up as one repaint
			// instead of flickering.
			singleTableViewer.getTable().setRedraw(false);
			
			if(currentSmartOfficeNode!=null) {

				DataPoint[] dpArray = null;
				List<DataPoint> dataPoints = currentSmartOfficeNode.getDataPoints();
				if(dataPoints!=null) {

					List<DataPoint> filteredDataPoints = null;

					if(filter) {
						filteredDataPoints = new ArrayList<DataPoint>();

						for(DataPoint dp:dataPoints) {
							if(
									singleDPFilter.select(dp)
									) {
								filteredDataPoints.add(dp);
							}
						}
					} else {
						// Without filtering, the node's own list object is passed straight to
						// sortColumn.
						filteredDataPoints = dataPoints;
					}

					// A null result from sortColumn leaves dpArray null, which empties the table.
					filteredDataPoints = singleDPFilter.sortColumn(colIdx, 
							filteredDataPoints, asc, columnIdx);

					if(filteredDataPoints!=null) {
						dpArray = new DataPoint[filteredDataPoints!=null?filteredDataPoints.size():0];
						filteredDataPoints.toArray(dpArray);
					}

				}
				// Setting the input hands the array to the lazy provider via inputChanged. The
				// item count must follow because a virtual table learns its row count only from
				// setItemCount. Without it the table keeps the old count and asks for wrong
				// indices.
				singleTableViewer.setInput(dpArray);

				singleTableViewer.setItemCount(dpArray!=null?dpArray.length:0);

			} else
				singleTableViewer.setInput(null);
			
			singleTableViewer.getTable().setRedraw(true);
		}
	}

	/**
	 * Lazy provider for the virtual table. It keeps the current input array and gives the viewer
	 * one element per row index when that row becomes visible.
	 */
	class DataPointsSingleContentProvider implements ILazyContentProvider {

		protected TableViewer viewer;

		private DataPoint[] elements;

		public DataPointsSingleContentProvider(TableViewer viewer) {
			this.viewer = viewer;
		}

		@Override
		public void dispose() {

		}

		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			// The input is always a DataPoint array, or null, as set by listDataPoints and the
			// delete editor.
			if (newInput != null)
				elements = (DataPoint[])newInput;
			else
				elements = null;
		}

		@Override
		public void updateElement(int index) {
			// Indices at or beyond the array length are ignored, which covers a stale item count
			// briefly exceeding a shorter new input.
			if (elements != null && index < elements.length) {
				viewer.replace(elements[index], index);
			}
		}

	}

	/**
	 * Provides cell text, checkbox and garbage-can images, grey text for orphaned points and state
	 * colours for the State column, and owner-draws the image columns.
	 */
	class SingleDataPointsLabelProvider extends OwnerDrawLabelProvider implements ITableLabelProvider,
	ITableColorProvider  {

		/**
		 * Registry keys for the two checkbox images, which are created once and shared through the
		 * JFace image registry.
		 */
		private static final String CHECKED_KEY = "CHECKED";
		private static final String UNCHECK_KEY = "UNCHECKED";

		public SingleDataPointsLabelProvider(TableViewer viewer) {
			super();
			// Images are generated only if the checked one is not yet registered, so a second
			// provider reuses the existing pair until dispose removes them.
			if (JFaceResources.getImageRegistry().getDescriptor(CHECKED_KEY) == null) {
				JFaceResources.getImageRegistry().put(UNCHECK_KEY, makeShot(viewer.getControl(), SWT.CHECK, false, null));
				JFaceResources.getImageRegistry().put(CHECKED_KEY, makeShot(viewer.getControl(), SWT.CHECK, true, null));
			}
		}

		@Override
		public void addListener(ILabelProviderListener listener) {

		}
		/**
		 * Removes both checkbox images and releases the cached garbage-can image, so the next
		 * provider created for another node regenerates the checkboxes.
		 */
		@Override
		public void dispose() {

			JFaceResources.getImageRegistry().remove(CHECKED_KEY);
			JFaceResources.getImageRegistry().remove(UNCHECK_KEY);
			ImageCache.getImageCache().dispose("garbage_can.png", 16);
		}
		@Override
		public boolean isLabelProperty(Object element, String property) {
			return false;
		}
		@Override
		public void removeListener(ILabelProviderListener listener) {

		}

		@Override
		public Image getColumnImage(Object element, int columnIndex) {

			// Column 12 is Log On Value Change, 13 is History and 14 is Delete, following the
			// order in which createSingleDataPointsPanel creates the columns.
			if(columnIndex==12) {
				if(isLogOnVlaueChangeChecked(element))
					return JFaceResources.getImageRegistry().get(CHECKED_KEY);
				else
					return JFaceResources.getImageRegistry().get(UNCHECK_KEY);
			} else if(columnIndex==13) {
				if(isHistoryChecked(element))
					return JFaceResources.getImageRegistry().get(CHECKED_KEY);
				else
					return JFaceResources.getImageRegistry().get(UNCHECK_KEY);
			} else if(columnIndex==14) {
				if(element instanceof DataPoint) {
					// Only orphaned points show the garbage can. Other rows leave the Delete cell
					// blank, although the delete editor itself is not limited to orphans.
					if(((DataPoint)element).getState()==DataPoint.State.ORPHAN) {
						return ImageCache.getImageCache().getImage("garbage_can.png", 16);
					} else
						return null;
				} else
					return null;
			} else 
				return null;
		}

		/**
		 * Returns the text for one cell. The live value, state and last-update time come from the
		 * remote interface when it supplies them, otherwise from the local DataPoint.
		 */
		@Override
		public String getColumnText(Object element, int columnIndex) {
			
			HashMap<String,String> remoteDpData = null;
			// The remote map is fetched on every call, for whichever column is asked. Any failure
			// is only debug-logged and leaves the map null, so the local fallbacks are used.
			try {
				remoteDpData = ClientCommands.getClientCommands().getSmartOfficeRemoteInterface().
						getDataPointData(((DataPoint) element).getId());
			} catch(Exception e) {
				NmpLogManager.getLogManager().debugLog(e);
			}
			
			String columnText = "";
			switch (columnIndex) {
			case 0:
				columnText = Long.toString(((DataPoint) element).getId());
				break;
			case 1:
				columnText = ((DataPoint) element).getCustomId();
				break;
			case 2:
				columnText = ((DataPoint) element).getName();
				break;
			case 3:
				columnText = ((DataPoint) element).getDataPath();
				break;
			case 4:
				columnText = ((DataPoint) element).getDataPointClassName().getName();
				break;
			case 5:
				// The remote "value" entry wins when present. For example, a map containing
				// value=21.5 shows 21.5 whatever the local value is.
				columnText =  remoteDpData!=null&&remoteDpData.containsKey("value")?
						remoteDpData.get("value"):((DataPoint) element).getValue();
				break;
			case 6:
				// A minimum of exactly -255 is shown as an empty cell. Any other value is shown
				// through Double.toString, for example 0 as 0.0.
				columnText =  ((DataPoint) element).getMinValue()!=-255?
						Double.toString(((DataPoint) element).getMinValue()):"";
				break;
			case 7:
				columnText =  ((DataPoint) element).getMaxValue()!=-255?
						Double.toString(((DataPoint) element).getMaxValue()):"";
				break;
			case 8:
				columnText = ((DataPoint) element).getUnit();
				break;
			case 9:
				columnText = remoteDpData!=null&&remoteDpData.containsKey("state")?
						remoteDpData.get("state"):((DataPoint) element).getStateName();
				break;
			case 10:
				// Shows one of two localized labels depending on whether the point is read-write.
				columnText = ((DataPoint) element).isReadWrite()?Localization.DataPointsView_15:
					Localization.DataPointsView_16;
				break;
			case 11:
				columnText = remoteDpData!=null&&remoteDpData.containsKey("lastUpdate")?
				remoteDpData.get("lastUpdate"):((DataPoint) element).getLastUpdateDateTime();
				break;
			case 12:
				// The image columns return null text so that only the owner-drawn checkbox or icon
				// appears.
				columnText = null;
				break;
			case 13:
				columnText = null;
				break;
			case 14:
				columnText = null;
				break;
			default:
				break;
			}
			return columnText;
		}

		@Override
		public Color getForeground(Object element, int columnIndex) {
			// Orphaned points are greyed in every column. All other rows keep the table's default
			// text colour.
			if(element instanceof DataPoint) {
				if(((DataPoint)element).getState()==DataPoint.State.ORPHAN) {
					return parentComposite.getDisplay().getSystemColor(SWT.COLOR_GRAY);
				} else
					return null;
			} else
				return null;

		}

		@Override
		public Color getBackground(Object element, int columnIndex) {
			// Only the State column (index 9) is coloured. The branch is picked by the concrete
			// point type, and a null colour keeps the default background.
			if(columnIndex==9) {
				if(element instanceof DataPointSmartDirectorActor) {
					State dpState = ((DataPointSmartDirectorActor)element).getState();

					// For the SmartDirector types, an ALARM on the general state turns the cell
					// red before the type-specific state is consulted.
					if(dpState!=null && dpState==State.ALARM)
						return GuiApplicationMain.cPastelLightRed;

					ActorState state = ((DataPointSmartDirectorActor)element).getActorState();
					if(state!=null) {
						switch(state) {
						case UNKNOWN : return GuiApplicationMain.cPastelLightGray;
						case OK: return GuiApplicationMain.cPastelLightGreen;
						case FAILED: return GuiApplicationMain.cPastelLightRed;
						default : return null;
						}
					} else
						return null;
				} else if(element instanceof DataPointSmartDirectorActorGroup) {
					State dpState = ((DataPointSmartDirectorActorGroup)element).getState();

					if(dpState!=null && dpState==State.ALARM)
						return GuiApplicationMain.cPastelLightRed;

					ActorGroupState state = ((DataPointSmartDirectorActorGroup)element).getActorGroupState();
					if(state!=null) {
						switch(state) {
						case UNKNOWN : return GuiApplicationMain.cPastelLightGray;
						case OK: return GuiApplicationMain.cPastelLightGreen;
						case UNRELIABLE: return GuiApplicationMain.cPastelLightRed;
						default : return null;
						}
					} else
						return null;
				} else if(element instanceof DataPointSmartDirectorSensor) {
					State dpState = ((DataPointSmartDirectorSensor)element).getState();

					if(dpState!=null && dpState==State.ALARM)
						return GuiApplicationMain.cPastelLightRed;

					SensorState state = ((DataPointSmartDirectorSensor)element).getSensorState();
					if(state!=null) {
						switch(state) {
						case UNKNOWN : return GuiApplicationMain.cPastelLightGray;
						case OK: return GuiApplicationMain.cPastelLightGreen;
						case LOW_BATT: return GuiApplicationMain.cPastelLightOrange;
						case COMM_FAILED: return GuiApplicationMain.cPastelLightRed;
						case DEVICE_FAILED: return GuiApplicationMain.cPastelLightRed;
						default : return null;
						}
					} else
						return null;
				} else  if(element instanceof DataPointSmartDirectorSensorGroup) {
					State dpState = ((DataPointSmartDirectorSensorGroup)element).getState();

					if(dpState!=null && dpState==State.ALARM)
						return GuiApplicationMain.cPastelLightRed;

					SensorGroupState state = ((DataPointSmartDirectorSensorGroup)element).getSensorGroupState();
					if(state!=null) {
						switch(state) {
						case UNKNOWN : return GuiApplicationMain.cPastelLightGray;
						case OK: return GuiApplicationMain.cPastelLightGreen;
						case UNRELIABLE: return GuiApplicationMain.cPastelLightRed;
						default : return null;
						}
					} else
						return null;
				} else if(element instanceof DataPointModBus) {
					State state = ((DataPointModBus)element).getState();

					if(state!=null) {
						switch(state) {
						case UNKNOWN : 
							return GuiApplicationMain.cPastelLightGray;
						case OK: 
							// For ModBus points, OK and ALARM are coloured only when the
							// definition generates alarms. Without that, both keep the default
							// background, while UNKNOWN and NO_DATA are always grey.
							return (((DataPointModBus) element).getDefinition()).isAlarmGeneration()?GuiApplicationMain.cPastelLightGreen:null;
						case ALARM: 
							return (((DataPointModBus) element).getDefinition()).isAlarmGeneration()?GuiApplicationMain.cPastelLightRed:null;
						case NO_DATA: 
							return GuiApplicationMain.cPastelLightGray;
						default : return null;
						}
					} else
						return null;
				}  else {
					// Any other point type is coloured from its general state alone: grey for
					// UNKNOWN and NO_DATA, green for OK, red for ALARM.
					State state = ((DataPoint)element).getState();

					if(state!=null) {
						switch(state) {
						case UNKNOWN : return GuiApplicationMain.cPastelLightGray;
						case OK: return GuiApplicationMain.cPastelLightGreen;
						case ALARM: return GuiApplicationMain.cPastelLightRed;
						case NO_DATA: return GuiApplicationMain.cPastelLightGray;
						default : return null;
						}
					} else
						return null;}


			} else
				return null;
		}

		/**
		 * Builds a checkbox image by rendering a real SWT button of the given type in a borderless
		 * shell, copying its pixels and making the shell's background colour transparent, so the
		 * image matches the platform's native checkbox.
		 */
		private Image makeShot(Control control, int type, boolean selection, String text) {
			Color greenScreen = new Color(control.getDisplay(), 0xDE, 0xDF, 0xE0);
			Shell shell = new Shell(control.getShell(), SWT.NO_TRIM);
			shell.setBackground(greenScreen);
			Button button = new Button(shell, type);
			button.setBackground(greenScreen);
			button.setSelection(selection);
			button.setText(text != null ? text : "");
			button.setLocation(1, 1);
			Point bsize = button.computeSize(-1, -1);
			// Trims the computed size by one pixel and keeps both sides at least size minus one. A
			// computed 15x13 becomes 14 wide, then max(14-1, 12) = 13 high.
			bsize.x = Math.max(bsize.x - 1, bsize.y - 1);
			bsize.y = Math.max(bsize.x - 1, bsize.y - 1);
			button.setSize(bsize);
			shell.setSize(bsize);
			// The shell has to be open and painted for copyArea to capture the button's pixels.
			shell.open();
			GC gc = new GC(shell);
			Image image = new Image(control.getDisplay(), bsize.x, bsize.y);
			gc.copyArea(image, 0, 0);
			gc.dispose();
			shell.close();
			ImageData id = image.getImageData();
			// The pixel whose colour equals the background becomes transparent, leaving only the
			// checkbox itself visible.
			id.transparentPixel = id.palette.getPixel(greenScreen.getRGB());
			// The screen-copied image and the colour are released here. The returned image is a
			// new one built from the transparent image data, and the registry owns it from then
			// on.
			image.dispose();
			greenScreen.dispose();
			return new Image(control.getDisplay(), id);
		}

		/**
		 * Cast without a check, so every element reaching the image columns must be a DataPoint.
		 */
		private boolean isLogOnVlaueChangeChecked(Object element) {
			DataPoint dp = (DataPoint)element;
			return dp.isLogOnValueChange();
		}

		private boolean isHistoryChecked(Object element) {
			DataPoint dp = (DataPoint)element;
			return dp.isSaveHistory();
		}

		/**
		 * Left empty, so rows keep the table's default height.
		 */
		@Override
		protected void measure(Event event, Object element) {

		}

		/**
		 * Draws the column image centred in its cell. Text for these columns is null, so only the
		 * image appears.
		 */
		@Override
		protected void paint(Event event, Object element) {

			TableItem item = (TableItem)event.item;
			Rectangle itemBounds = item.getBounds(event.index);
			GC gc = event.gc;

			Image image = getColumnImage(element, event.index);
			if (image != null) {

				Rectangle imageBounds = image.getBounds();
				int x, y;
				// Centering example: a cell 80 wide and an image 13 wide give an offset of
				// (80-13)/2 = 33. Math.max stops the offset from going negative when the image is
				// larger than the cell.
				x = event.x + Math.max(0, (itemBounds.width - imageBounds.width) / 2);
				y = event.y + Math.max(0, (itemBounds.height - imageBounds.height) / 2);
				gc.drawImage(image, x, y);

			}


		}

	}

	/**
	 * Comparator by column index with a toggling direction, using the same column numbering as the
	 * table.
	 */
	class DataPointsViewerComparator extends ViewerComparator {

		private int propertyIndex;
		private static final int DESCENDING = 1;
		/**
		 * 1 means descending and 0 ascending. A new comparator starts descending on column 0.
		 */
		private int direction = DESCENDING;

		public DataPointsViewerComparator() {
			this.propertyIndex = 0;
			direction = DESCENDING;
		}

		public int getDirection() {
			// Maps the direction onto the SWT sort-arrow constants for a column header.
			return direction == 1 ? SWT.DOWN : SWT.UP;
		}

		/**
		 * Clicking the same column toggles between descending and ascending via 1 - direction. A
		 * different column always starts descending. For example, column 2, column 2, column 4
		 * gives descending, ascending, descending.
		 */
		public void setColumn(int column) {
			if (column == this.propertyIndex) {
				// Same column as last sort; toggle the direction
				direction = 1 - direction;
			} else {
				// New column; do a descending sort
				this.propertyIndex = column;
				direction = DESCENDING;
			}
		}

		@Override
		public int compare(Viewer viewer, Object e1, Object e2) {

			// Elements are cast directly, and the string columns call compareTo on the getter
			// results, so each compared point must be a DataPoint.
			DataPoint p1 = (DataPoint) e1;
			DataPoint p2 = (DataPoint) e2;

			int rc = 0;
			switch (propertyIndex) {
			case 0:
				rc = Long.compare(p1.getId(), p2.getId());
				break;
			case 1:
				rc = p1.getCustomId().compareTo(p2.getCustomId());
				break;
			case 2:
				rc = p1.getName().compareTo(p2.getName());
				break;
			case 3:
				rc = p1.getDataPath().compareTo(p2.getDataPath());
				break;
			case 4:
				rc = p1.getDataPointClassName().getName().compareTo(p2.getDataPointClassName().getName());
				break;
			case 5:
				rc = p1.getValue().compareTo(p2.getValue());
				break;
			case 6:
				rc = Double.compare(p1.getMinValue(), p2.getMinValue());
				break;
			case 7:
				rc = Double.compare(p1.getMaxValue(), p2.getMaxValue());
				break;
			case 8:
				rc = p1.getUnit().compareTo(p2.getUnit());
				break;
			case 9:
				rc = p1.getStateName().compareTo(p2.getStateName());
				break;
			case 10:
				rc = Boolean.compare(p1.isReadWrite(), p2.isReadWrite());
				break;
			case 11:
				rc = Long.compare(p1.getLastUpdateTimestamp(), p2.getLastUpdateTimestamp());
				break;
			case 12:
				rc = Boolean.compare(p1.isLogOnValueChange(), p2.isLogOnValueChange());
				break;
			case 13:
				rc = Boolean.compare(p1.isSaveHistory(), p2.isSaveHistory());
				break;
			case 14:
				// The Delete column has no content to order by, so all rows compare equal.
				rc = 0;
				break;
			default:
				rc = 0;
			}

			// If descending order, flip the direction
			if (direction == 1) {
				// Descending order is produced by negating the ascending result, so equal elements
				// stay equal.
				rc = -rc;
			}

			return rc;
		}
	}

	/**
	 * Edits the Class column through a read-only-style combo of names. The chosen index is stored
	 * as a DataPointClassName ordinal and persisted.
	 */
	class DataPointClassEditingSupport extends EditingSupport {

		private final TableViewer viewer;

		public DataPointClassEditingSupport(TableViewer viewer) {
			super(viewer);
			this.viewer = viewer;
		}

		@Override
		protected CellEditor getCellEditor(Object element) {
			// Combo items come from DataPoint.Attribute.getNames(), and the selected index is used
			// directly as an index into DataPointClassName.values() in setValue.
			return new ComboBoxCellEditor((Composite) getViewer().getControl(), DataPoint.Attribute.getNames());
		}

		@Override
		protected boolean canEdit(Object element) {
			// Only ModBus points can change class, and only while isConfigLocked() is true.
			if(element instanceof DataPoint) {
				if(SmartOfficeController.getSmartOfficeController().isConfigLocked()) {
					if(element instanceof DataPointModBus) {
						return true;
					} else
						return false;
				}
				else
					return false;
			} else
				return false;
		}

		@Override
		protected Object getValue(Object element) {
			// A missing class shows as the ordinal of Other, so the combo always has a valid
			// preselection.
			return ((DataPoint) element).getDataPointClassName() != null ? ((DataPoint) element)
					.getDataPointClassName().ordinal() : DataPointClass.DataPointClassName.Other.ordinal();
		}

		@Override
		protected void setValue(Object element, Object value) {
			try {
				DataPoint dp = (DataPoint) element;
				// The viewer row is refreshed before persisting. A bad index or a persistence
				// error is caught and only debug-logged.
				dp.setDataPointClassName(DataPointClass.DataPointClassName.values()[(Integer) value]);
				viewer.update(element, null);
				SmartOfficeModelController.getSmartOfficeModelController().persistDatapoint(dp);
			} catch (Exception e) {
				NmpLogManager.getLogManager().debugLog(e);
			}
		}

	}
	
	/**
	 * Edits the custom id as free text and persists it immediately after each edit.
	 */
	class DataPointCustomIdEditingSupport extends EditingSupport {

		private final TableViewer viewer;

		public DataPointCustomIdEditingSupport(TableViewer viewer) {
			super(viewer);
			this.viewer = viewer;
		}

		@Override
		protected CellEditor getCellEditor(Object element) {
			return new TextCellEditor((Composite) getViewer().getControl());
		}

		@Override
		protected boolean canEdit(Object element) {
			return SmartOfficeController.getSmartOfficeController().isConfigLocked();
		}

		@Override
		protected Object getValue(Object element) {
			return ((DataPoint) element).getCustomId();
		}

		@Override
		protected void setValue(Object element, Object value) {
			((DataPoint) element).setCustomId((String) value);
			// Persisted before the row is refreshed. There is no validation, so any string,
			// including an empty one, is stored.
			SmartOfficeModelController.getSmartOfficeModelController().persistDatapoint((DataPoint) element);
			viewer.update(element, null);
		}

	}
	
	/**
	 * Edits the display name as free text. It behaves like the custom id editor but writes through
	 * setName.
	 */
	class DataPointCustomNameEditingSupport extends EditingSupport {

		private final TableViewer viewer;

		public DataPointCustomNameEditingSupport(TableViewer viewer) {
			super(viewer);
			this.viewer = viewer;
		}

		@Override
		protected CellEditor getCellEditor(Object element) {
			return new TextCellEditor((Composite) getViewer().getControl());
		}

		@Override
		protected boolean canEdit(Object element) {
			return SmartOfficeController.getSmartOfficeController().isConfigLocked();
		}

		@Override
		protected Object getValue(Object element) {
			return ((DataPoint) element).getName();
		}

		@Override
		protected void setValue(Object element, Object value) {
			((DataPoint) element).setName((String) value);
			SmartOfficeModelController.getSmartOfficeModelController().persistDatapoint((DataPoint) element);
			viewer.update(element, null);
		}

	}

	/**
	 * Edits the live value of read-write points. ModBus coils and single-bit registers use a 0/1
	 * combo, enumerated holding registers use a combo of mapped values, and everything else uses
	 * free text. The result is written to the device rather than persisted.
	 */
	class DataPointValueEditingSupport extends EditingSupport {

		private final TableViewer viewer;

		public DataPointValueEditingSupport(TableViewer viewer) {
			super(viewer);
			this.viewer = viewer;
		}

		@Override
		protected CellEditor getCellEditor(Object element) {
			// For ModBus points the editor depends on the definition. Without a definition no
			// editor is returned, so the cell cannot be edited.
			if (element instanceof DataPointModBus) {
				ModBusDataPointDefinition dpDef = ((DataPointModBus)element).getDefinition();

				if (dpDef != null) {
					if (element instanceof DataPointModBusCs ||
							(element instanceof DataPointModBusHr 
							 && dpDef.isSingleBitRegister())) {

						// Two fixed items whose index equals the bit value, labelled with the
						// mapped description when the map has that key. For example, a map
						// {0:"Off", 1:"On"} gives "Off (0)" and "On (1)".
						String[] items = new String[2];
						items[0] = dpDef.getValueMap() != null && !dpDef.getValueMap().isEmpty() && 
								dpDef.getValueMap().containsKey(0) ? 
										dpDef.getValueDescription( 0) + " (0)" : "0";
										items[1] = dpDef.getValueMap() != null && !dpDef.getValueMap().isEmpty() && 
												dpDef.getValueMap().containsKey(1) ? 
														dpDef.getValueDescription(1) + " (1)" : "1";

														ComboBoxCellEditor editor = new ComboBoxCellEditor(viewer.getTable(), items, SWT.READ_ONLY);
														return editor;

					} else if (element instanceof DataPointModBusHr
							&& dpDef.getValueMap() != null && !dpDef.getValueMap().isEmpty()) {
						// Items are listed in the map's key-set iteration order. getValue and
						// setValue rely on that same order to translate between combo index and
						// raw value.
						Iterator<Integer> values = dpDef.getValueMap().keySet().iterator();
						String[] items = new String[dpDef.getValueMap().size()];

						int idx = 0;
						while (values.hasNext()) {
							int value = values.next();
							String desc = dpDef.getValueMap().get(value);
							items[idx++] = desc + " (" + value + ")";
						}

						ComboBoxCellEditor editor = new ComboBoxCellEditor(viewer.getTable(), items, SWT.READ_ONLY);
						return editor;

					} else {
						TextCellEditor editor =  new TextCellEditor((Composite) getViewer().getControl());
						return editor;
					}
				} else
					return null;

			} else
				return new TextCellEditor((Composite) getViewer().getControl());
		}

		@Override
		protected boolean canEdit(Object element) {
			// Only read-write points are editable. Unlike the configuration columns, this one does
			// not check isConfigLocked().
			if (element instanceof DataPoint) 

				return ((DataPoint) element).isReadWrite();

			else
				return false;
		}

		@Override
		protected Object getValue(Object element) {

			// Returns what the chosen editor expects: a combo index (Integer) for combo editors, a
			// string for text editors.
			if(element instanceof DataPointModBus) {
				ModBusDataPointDefinition dpDef= ((DataPointModBus)element).getDefinition();

				if (dpDef != null) {
					if (element instanceof DataPointModBusCs ||
							(element instanceof DataPointModBusHr
							&& dpDef.isSingleBitRegister())) {
						
						try {
							// The bit value doubles as the combo index, so a stored "1.0" becomes
							// 1. Unparseable values fall back to index 0.
							return (int) Double.parseDouble(((DataPointModBus) element).getStringValue(""));
						} catch(Exception e) {
							return 0;
						}
						
					} else if (element instanceof DataPointModBusHr) {

						double currentDpValue = ((DataPointModBusHr) element).getNumericValue();
						if(dpDef!=null && dpDef.getValueMap()!=null && 
								!dpDef.getValueMap().isEmpty()) {	
							try {
								// Returns the combo index of the current raw value, not the value
								// itself. With keys 0, 2, 5 and a raw value of 5 this gives 2. A
								// raw value missing from the map gives -1, and any exception
								// gives 0.
								return ArrayUtils.indexOf(dpDef.getValueMap().keySet().toArray(), 
										dpDef.getRawValueOf(currentDpValue));
							} catch(Exception e) {
								return 0;
							}
						} else {
							// A holding register without a value map is edited as text, starting
							// from its current string value.
							return ((DataPointModBusHr) element).getStringValue("");
						}
					} else {
						return "";
					}
				} else
					return "";

			} else

				return ((DataPoint) element).getStringValue("");
		}

		/**
		 * Turns the editor's result back into a raw value and writes it to the device under the
		 * current user's name. Input errors show a dialog, other failures are debug-logged, and
		 * the row is refreshed in every case.
		 */
		@Override
		protected void setValue(Object element, Object value) {
			try {
				if(element instanceof DataPointModBus) {
					ModBusDataPointDefinition dpDef = ((DataPointModBus)element).getDefinition();

					if (element instanceof DataPointModBusCs ||
							(element instanceof DataPointModBusHr 
							 && dpDef.isSingleBitRegister())) {
						
						// The combo index is written as the value itself, "0" or "1", because
						// index and bit value coincide.
						if(value instanceof Integer) {

							((DataPointModBus) element).writeValue(Integer.toString((Integer) value), true, EventManager.getCurrentUserName());

						}

					} else if (element instanceof DataPointModBusHr) {

						if(value instanceof Integer && dpDef!=null && dpDef.getValueMap()!=null && 
								!dpDef.getValueMap().isEmpty()) { // enumeration

							// Maps the combo index back to the key at that position in the key-set
							// order. With keys 0, 2, 5, index 2 writes "5". An index outside the
							// keys throws and ends in the outer catch, which only logs.
							Integer[] values = new Integer[dpDef.getValueMap().size()];
							int newValue = dpDef.getValueMap().keySet().toArray(values)[(Integer)value];

							((DataPointModBusHr) element).writeValue(Integer.toString(newValue), true, EventManager.getCurrentUserName());

						} else { // limit
							try {
								// A text value must parse as a number and lie within the
								// definition's min and max, unless both equal -255, in which case
								// any number is accepted. With min 0 and max 100, an entry of 150
								// is rejected.
								double newValue = Double.parseDouble((String) value);
								if((dpDef.getMinValue()==-255 && dpDef.getMaxValue()==-255) ||
										(newValue>=dpDef.getMinValue() && newValue<=dpDef.getMaxValue())	) {

									((DataPointModBusHr) element).writeValue(Double.toString(newValue), true, EventManager.getCurrentUserName());

								} else {
	
									// The error text gets a " min=..., max=..." suffix, for
									// example " min=0.0, max=100.0", except when min and max are
									// both 0.
									MessageDialog.openError(parentComposite.getShell(), 
											ApplicationLogic.getApplicationLogicInstance().bundle.getString("global.error"),
											ApplicationLogic.getApplicationLogicInstance().bundle.getString("wrongInputMessage") + 
											((dpDef.getMinValue()==dpDef.getMaxValue() && dpDef.getMinValue()==0) ? "" : (	" min=" + 
													dpDef.getMinValue() +
													", max=" + 
													dpDef.getMaxValue()))
											);
								}
							} catch(Exception e) {

								MessageDialog.openError(parentComposite.getShell(), 
										ApplicationLogic.getApplicationLogicInstance().bundle.getString("global.error"),
										ApplicationLogic.getApplicationLogicInstance().bundle.getString("wrongInputMessage") + 
										((dpDef.getMinValue()==dpDef.getMaxValue() && dpDef.getMinValue()==0) ? "" : (	" min=" + 
												dpDef.getMinValue() +
												", max=" + 
												dpDef.getMaxValue()))
										);
							}
						}
					}

				} else { 

					// Non-ModBus points take the text as is. Any failure to write is reported with
					// the generic wrong-input message.
					try {
						((DataPoint) element).writeValue((String) value, true, EventManager.getCurrentUserName());
					} catch (Exception e) {
						MessageDialog.openError(parentComposite.getShell(), 
								ApplicationLogic.getApplicationLogicInstance().bundle.getString("global.error"),
								ApplicationLogic.getApplicationLogicInstance().bundle.getString("wrongInputMessage")
								);
					}
				}
			} catch (Exception e) {
				NmpLogManager.getLogManager().debugLog(e);
			}
			// Refreshes the row after every attempt, including rejected ones, so the cell shows
			// the model's current value again.
			viewer.update(element, null);
		}

	}

	/**
	 * Edits the stored minimum of non-ModBus points while isConfigLocked() is true. The text must
	 * parse as a double and is persisted immediately.
	 */
	class DataPointMinValueEditingSupport extends EditingSupport {

		private final TableViewer viewer;

		public DataPointMinValueEditingSupport(TableViewer viewer) {
			super(viewer);
			this.viewer = viewer;
		}

		@Override
		protected CellEditor getCellEditor(Object element) {
			return new TextCellEditor((Composite) getViewer().getControl());
		}

		@Override
		protected boolean canEdit(Object element) {
			if (element instanceof DataPoint && !(element instanceof DataPointModBus))
				return SmartOfficeController.getSmartOfficeController().isConfigLocked();
			else
				return false;
		}

		@Override
		protected Object getValue(Object element) {
			// The editor shows the raw double, so a minimum of -255 appears as "-255.0" here even
			// though the table cell shows it empty.
			return Double.toString(((DataPoint) element).getMinValue());
		}

		@Override
		protected void setValue(Object element, Object value) {

			try {
				try {
					// A parse failure shows the wrong-input dialog and leaves both the point and
					// the store unchanged.
					double newValue = Double.parseDouble((String) value);
					((DataPoint) element).setMinValue(newValue);
					SmartOfficeModelController.getSmartOfficeModelController().persistDatapoint((DataPoint) element);
				} catch (Exception e) {

					MessageDialog.openError(parentComposite.getShell(), 
							ApplicationLogic.getApplicationLogicInstance().bundle.getString("global.error"),
							ApplicationLogic.getApplicationLogicInstance().bundle.getString("wrongInputMessage")
							);
				}
			} catch (Exception e) {
				NmpLogManager.getLogManager().debugLog(e);
			}
			viewer.update(element, null);
		}

	}

	/**
	 * Counterpart of the minimum editor for the stored maximum, with the same conditions, parsing
	 * and error dialog.
	 */
	class DataPointMaxValueEditingSupport extends EditingSupport {

		private final TableViewer viewer;

		public DataPointMaxValueEditingSupport(TableViewer viewer) {
			super(viewer);
			this.viewer = viewer;
		}

		@Override
		protected CellEditor getCellEditor(Object element) {
			return new TextCellEditor((Composite) getViewer().getControl());
		}

		@Override
		protected boolean canEdit(Object element) {
			if (element instanceof DataPoint && !(element instanceof DataPointModBus))
				return SmartOfficeController.getSmartOfficeController().isConfigLocked();
			else
				return false;
		}

		@Override
		protected Object getValue(Object element) {
			return Double.toString(((DataPoint) element).getMaxValue());
		}

		@Override
		protected void setValue(Object element, Object value) {

			try {
				try {
					double newValue = Double.parseDouble((String) value);
					((DataPoint) element).setMaxValue(newValue);
					SmartOfficeModelController.getSmartOfficeModelController().persistDatapoint((DataPoint) element);
				} catch (Exception e) {

					MessageDialog.openError(parentComposite.getShell(), 
							ApplicationLogic.getApplicationLogicInstance().bundle.getString("global.error"),
							ApplicationLogic.getApplicationLogicInstance().bundle.getString("wrongInputMessage")
							);
				}
			} catch (Exception e) {
				NmpLogManager.getLogManager().debugLog(e);
			}

			viewer.update(element, null);
		}

	}

	/**
	 * Toggles whether the point logs value changes, with a checkbox editor that has no control of
	 * its own.
	 */
	class DataPointLogOnValueChangeEditingSupport extends EditingSupport {

		private final TableViewer viewer;

		public DataPointLogOnValueChangeEditingSupport(TableViewer viewer) {
			super(viewer);
			this.viewer = viewer;
		}

		@Override
		protected CellEditor getCellEditor(Object element) {
			// With a null parent the checkbox editor creates no widget and only flips the boolean
			// when activated, so one click toggles the cell.
			return new CheckboxCellEditor(null, SWT.CHECK | SWT.READ_ONLY);
		}

		@Override
		protected boolean canEdit(Object element) {
			return SmartOfficeController.getSmartOfficeController().isConfigLocked();
		}

		@Override
		protected Object getValue(Object element) {
			DataPoint dp = (DataPoint)element;
			return dp.isLogOnValueChange();

		}

		@Override
		protected void setValue(Object element, Object value) {
			DataPoint dp = (DataPoint)element;
			// The Boolean from the checkbox editor is unboxed. The row is refreshed before the
			// change is persisted.
			dp.setLogOnValueChange((boolean)value);
			viewer.update(element, null);
			SmartOfficeModelController.getSmartOfficeModelController().persistDatapoint(dp);

		}

	}

	/**
	 * Toggles history saving for a single point. It works like the log-on-change editor but writes
	 * through setSaveHistory.
	 */
	class DataPointHistoryEditingSupport extends EditingSupport {

		private final TableViewer viewer;

		public DataPointHistoryEditingSupport(TableViewer viewer) {
			super(viewer);
			this.viewer = viewer;
		}

		@Override
		protected CellEditor getCellEditor(Object element) {

			return new CheckboxCellEditor(null, SWT.CHECK | SWT.READ_ONLY);
		}

		@Override
		protected boolean canEdit(Object element) {
			return SmartOfficeController.getSmartOfficeController().isConfigLocked();
		}

		@Override
		protected Object getValue(Object element) {
			DataPoint dp = (DataPoint)element;
			return dp.isSaveHistory();
		}

		@Override
		protected void setValue(Object element, Object value) {
			DataPoint dp = (DataPoint)element;
			dp.setSaveHistory((boolean)value);
			viewer.update(element, null);
			SmartOfficeModelController.getSmartOfficeModelController().persistDatapoint(dp);

		}

	}

	/**
	 * Uses a dialog cell editor only as a hook: activating the Delete cell immediately asks for
	 * confirmation and deletes the point. No value is ever edited.
	 */
	class DataPointDeleteEditingSupport extends EditingSupport {

		private final TableViewer viewer;

		public DataPointDeleteEditingSupport(TableViewer viewer) {
			super(viewer);
			this.viewer = viewer;
		}

		@Override
		protected CellEditor getCellEditor(Object element) {
			// The editor is built per activation and captures the element, so the confirmation
			// applies to the row that was clicked.
			DialogCellEditor dce = new DialogCellEditor(viewer.getTable()) {
				@Override
				protected Button createControl(Composite parent) {
					// Creating the editor's control opens the dialog right away, so the
					// confirmation appears on the first click. Returning null means no button is
					// shown.
					openDialogBox(viewer.getTable());
					return null;
				}

				protected Object openDialogBox(Control cellEditorWindow) {
					boolean result = MessageDialog.
							openConfirm(cellEditorWindow.getShell(), 
									Localization.DataPointsView_34, 
									Localization.DataPointsView_35);
					if(result) {
						// After removing the point from the model and its row from the viewer, the
						// input array is rebuilt without it and the item count reset. Otherwise
						// the lazy provider would still index the old array.
						SmartOfficeModelController.getSmartOfficeModelController().removeDataPoint((DataPoint) element);
						viewer.remove(element);	
						DataPoint[] remaining = ArrayUtils.removeElement((DataPoint[]) viewer.getInput(), element);
						viewer.setInput(remaining);
						viewer.setItemCount(remaining != null ? remaining.length : 0);
					}
					return null;
				}
			};

			return dce;
		}

		@Override
		protected boolean canEdit(Object element) {
			return SmartOfficeController.getSmartOfficeController().isConfigLocked();
		}

		@Override
		protected Object getValue(Object element) {
			// Nothing is edited here. The whole effect happens in the dialog, so getValue and
			// setValue do nothing.
			return null;
		}

		@Override
		protected void setValue(Object element, Object value) {

		}

	}

	/**
	 * Shows or hides this part in the workbench model. On show, the panel is built only if the
	 * part is among selectedParts. On hide, the content is disposed so it is rebuilt on the next
	 * show.
	 */
	public static void setPartVisibility(EModelService eModelService, EPartService ePartService, MWindow mWindow, 
			boolean visible, List<String> selectedParts,
			SmartOfficeNode selectedNode) {

		if (ePartService != null) {
			MPart part = ePartService.findPart(partId);
			if (part != null) {
				if (visible) {
					part.setToBeRendered(true);
					part.setVisible(true);
					// PartState.CREATE creates the part if needed, which sets up its parent
					// composite before initDataPointsPanel uses it.
					ePartService.showPart(part, EPartService.PartState.CREATE);
					// selectedParts is dereferenced only on this visible path, so it must be
					// non-null whenever visible is true.
					if(selectedParts.contains(partId)) {
						getDataPointsView().initDataPointsPanel();
					}
				} else {
					part.setToBeRendered(false);
					part.setVisible(false);
					// Disposing also clears the current node, so the next initDataPointsPanel
					// rebuilds even for the same selection.
					getDataPointsView().disposeCurrentView();
				}
			}
		}

	}

}
