/*
 * Opens a modal dialog listing every data point definition of the node's modbus device in a table
 * with a check box on each row. Each row carries its definition as item data. On OK the checked
 * definitions are collected in table order and handed to the node, while Cancel closes the dialog
 * without touching the node. The method returns only after the dialog is closed.
 */
package com.selvevio.smartOffice.views.smartNode.modbusController;

import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceDataBeans.ModBusDeviceObject;
import com.selvevio.deviceDataBeans.ModBusDeviceObject.ModBusDataPointDefinition;
import com.selvevio.smartOffice.model.smartOfficeModel.ModbusControllerNode;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * Chooses which data point definitions of a modbus device become data points of its modbus
 * controller node. Definitions that are data points already are left as they are.
 */
public class ModbusControllerNodeDataPointDefinition {

	/**
	 * The controller node whose device is listed and which receives the chosen definitions.
	 */
	private final ModbusControllerNode node;

	public ModbusControllerNodeDataPointDefinition(ModbusControllerNode node) {
		this.node = node;
	}

	public void open(Shell parent) {
		DeviceObject deviceObject = node.getDeviceObject();
		// instanceof is false for null as well, so a node with no device object also gets the
		// warning and no dialog.
		if (!(deviceObject instanceof ModBusDeviceObject)) {
			MessageDialog.openWarning(parent, node.getLabel(), "The modbus device of this node is not in the device list.");
			return;
		}
		List<ModBusDataPointDefinition> definitions = ((ModBusDeviceObject) deviceObject).getModBusDataPointDefinitionList();
		// APPLICATION_MODAL blocks the other windows of the application while the definitions are
		// being chosen.
		Shell shell = new Shell(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL | SWT.RESIZE);
		shell.setText(node.getLabel());
		shell.setLayout(new GridLayout(2, false));
		Table table = new Table(shell, SWT.CHECK | SWT.BORDER | SWT.FULL_SELECTION);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		// The table spans both grid columns, so the two buttons below share the row under it.
		GridData tableData = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		tableData.heightHint = 300;
		table.setLayoutData(tableData);
		for (String title : new String[] { "Name", "Type", "Register", "Bit", "Description" }) {
			TableColumn column = new TableColumn(table, SWT.NONE);
			column.setText(title);
		}
		// A null definition list leaves the table empty, so OK then adds an empty list.
		if (definitions != null) {
			for (ModBusDataPointDefinition definition : definitions) {
				TableItem item = new TableItem(table, SWT.NONE);
				// String.valueOf keeps a null type or description from failing and shows it as
				// "null".
				item.setText(new String[] { definition.getName(), String.valueOf(definition.getType()), Integer.toString(definition.getRegister_no()),
						Integer.toString(definition.getBit_no()), String.valueOf(definition.getDescription()) });
				// The definition itself is kept on the row so that OK can read it back without
				// matching text.
				item.setData(definition);
			}
		}
		// Packing after the rows are filled sizes each column to its widest cell.
		for (TableColumn column : table.getColumns())
			column.pack();

		Button ok = new Button(shell, SWT.PUSH);
		ok.setText("OK");
		Button cancel = new Button(shell, SWT.PUSH);
		cancel.setText("Cancel");
		ok.addListener(SWT.Selection, event -> {
			ArrayList<ModBusDataPointDefinition> chosen = new ArrayList<>();
			for (TableItem item : table.getItems()) {
				if (item.getChecked())
					chosen.add((ModBusDataPointDefinition) item.getData());
			}
			// All checked rows are passed in a single call.
			node.addDataPoints(chosen);
			shell.close();
		});
		cancel.addListener(SWT.Selection, event -> shell.close());
		shell.pack();
		shell.open();
		Display display = shell.getDisplay();
		// Runs the event loop here until the shell is disposed by OK, Cancel or the window close
		// button.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
	}
}
