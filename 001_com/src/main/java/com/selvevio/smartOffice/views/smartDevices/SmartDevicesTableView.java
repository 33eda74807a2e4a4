package com.selvevio.smartOffice.views.smartDevices;

import com.selvevio.smartOffice.controller.SmartOfficeModelController;
import com.selvevio.smartOffice.model.smartDevices.SmartDevice;
import com.selvevio.smartOffice.model.smartDevices.SmartDevicesModel;
import com.selvevio.smartOffice.views.SmartNodeDnD;

import java.util.function.Function;

import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

/**
 * The table of the smart devices known to this NMP (smart directors and modbus controllers):
 * name, IP address, location, domain, state, last update, and whether the device is placed in the
 * smart office tree (those not placed are shown grey). Devices are dragged from here into the
 * tree.
 */
public class SmartDevicesTableView {

	public static String partId = "brivano.part.smartOffice.smartDevices";

	/**
	 * This text is the only data SWT transfers on a drag; the dragged device itself travels
	 * through SmartNodeDnD.
	 */
	private static final String DRAG_SOURCE_ID = "SmartDevice";

	private static SmartDevicesTableView smartDevicesTableView = null;

	private Composite parentComposite = null;
	private TableViewer tableViewer = null;

	private SmartDevicesTableView() {
	}

	public static synchronized SmartDevicesTableView getSmartDevicesView() {
		if (smartDevicesTableView == null)
			smartDevicesTableView = new SmartDevicesTableView();
		return smartDevicesTableView;
	}

	public void setParentControl(Composite parent) {
		this.parentComposite = parent;
	}

	/**
	 * Builds the table on first use, then shows the current device list.
	 */
	public void initTable() {
		// The table is built once, and only after setParentControl gave a composite that is not
		// disposed. Later calls only set the input again.
		if (tableViewer == null && parentComposite != null && !parentComposite.isDisposed())
			createTable();
		if (tableViewer != null && !tableViewer.getTable().isDisposed())
			tableViewer.setInput(SmartDevicesModel.getSmartDevicesModelInstance().getSmartDevices());
	}

	/**
	 * Redraws the row of the device, for example after its node was placed or removed.
	 */
	public void refresh(SmartDevice smartDevice) {
		// Reloads the whole device list rather than one row, and does so later on the UI thread.
		if (tableViewer == null || tableViewer.getTable().isDisposed())
			return;
		Display display = tableViewer.getTable().getDisplay();
		display.asyncExec(() -> {
			// The table may have been disposed by the time the posted task runs.
			if (!tableViewer.getTable().isDisposed())
				initTable();
		});
	}

	private void createTable() {
		parentComposite.setLayout(new FillLayout());
		tableViewer = new TableViewer(parentComposite, SWT.FULL_SELECTION | SWT.SINGLE | SWT.BORDER);
		tableViewer.getTable().setHeaderVisible(true);
		tableViewer.getTable().setLinesVisible(true);
		tableViewer.setContentProvider(ArrayContentProvider.getInstance());
		addColumn("Name", 160, SmartDevice::getName);
		addColumn("IP address", 120, SmartDevice::getIpAddress);
		addColumn("Location", 140, SmartDevice::getLocation);
		addColumn("Domain", 120, SmartDevice::getDomain);
		addColumn("State", 100, SmartDevice::getState);
		addColumn("Last update", 140, SmartDevice::getLastUpdate);
		// Resetting the field lets the next initTable build a new table after the part's widgets
		// are gone.
		tableViewer.getTable().addDisposeListener(event -> tableViewer = null);

		DragSource source = new DragSource(tableViewer.getTable(), DND.DROP_MOVE | DND.DROP_COPY);
		source.setTransfer(new Transfer[] { TextTransfer.getInstance() });
		source.addDragListener(new DragSourceAdapter() {
			@Override
			public void dragStart(DragSourceEvent event) {
				// Clearing first drops anything left from an earlier drag that never finished.
				SmartNodeDnD.getSmartNodeDnd().clear();
				IStructuredSelection selection = tableViewer.getStructuredSelection();
				// Only drags of exactly one row start, matching SWT.SINGLE.
				event.doit = selection.size() == 1;
				if (event.doit)
					SmartNodeDnD.getSmartNodeDnd().addDragElement(selection.getFirstElement());
			}

			@Override
			public void dragSetData(DragSourceEvent event) {
				event.data = DRAG_SOURCE_ID;
			}

			@Override
			public void dragFinished(DragSourceEvent event) {
				// This runs whether or not a drop happened, so nothing stays in SmartNodeDnD after
				// the drag.
				SmartNodeDnD.getSmartNodeDnd().clear();
			}
		});
		parentComposite.layout();
	}

	private void addColumn(String title, int width, Function<SmartDevice, String> text) {
		TableViewerColumn column = new TableViewerColumn(tableViewer, SWT.NONE);
		column.getColumn().setText(title);
		column.getColumn().setWidth(width);
		column.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return text.apply((SmartDevice) element);
			}

			@Override
			public Color getForeground(Object element) {
				// A device counts as placed when at least one tree node has its IP address; a null
				// or empty result both mean not placed. A null foreground keeps the default color.
				boolean placed = SmartOfficeModelController.getSmartOfficeModelController().getSmartDeviceNodesByIp(((SmartDevice) element).getIpAddress()) != null
						&& !SmartOfficeModelController.getSmartOfficeModelController().getSmartDeviceNodesByIp(((SmartDevice) element).getIpAddress()).isEmpty();
				// Display.getCurrent is non-null only on the UI thread, where label providers are
				// called.
				return placed ? null : Display.getCurrent().getSystemColor(SWT.COLOR_DARK_GRAY);
			}
		});
	}

	public static void setPartVisibility(EPartService ePartService, boolean visible) {
		if (ePartService == null)
			return;
		MPart part = ePartService.findPart(partId);
		if (part == null)
			return;
		part.setToBeRendered(visible);
		part.setVisible(visible);
		// initTable runs after showPart has created the part if needed.
		if (visible) {
			ePartService.showPart(part, EPartService.PartState.CREATE);
			getSmartDevicesView().initTable();
		}
	}
}
