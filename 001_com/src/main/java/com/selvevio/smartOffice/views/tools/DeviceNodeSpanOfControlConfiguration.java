/*
 * Opens a modal dialog that picks a device node's span of control from the model's buildings,
 * floors and rooms, or none. The combo entries and the candidates list run in parallel, index for
 * index. OK writes the choice into the device properties, persists the node and refreshes its tree
 * entry. open returns only when the dialog closes.
 */
package com.selvevio.smartOffice.views.tools;

import com.selvevio.smartOffice.controller.SmartOfficeModelController;
import com.selvevio.smartOffice.controller.SmartOfficeTreeController;
import com.selvevio.smartOffice.model.smartOfficeModel.BuildingNode;
import com.selvevio.smartOffice.model.smartOfficeModel.DeviceNode;
import com.selvevio.smartOffice.model.smartOfficeModel.DeviceNodeProperties;
import com.selvevio.smartOffice.model.smartOfficeModel.FloorNode;
import com.selvevio.smartOffice.model.smartOfficeModel.RoomNode;
import com.selvevio.smartOffice.model.smartOfficeModel.SmartOfficeNode;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Chooses the span of control of a device node: the building, floor or room the device controls,
 * or none.
 */
public class DeviceNodeSpanOfControlConfiguration {

	private final DeviceNode deviceNode;

	public DeviceNodeSpanOfControlConfiguration(DeviceNode deviceNode) {
		this.deviceNode = deviceNode;
	}

	public void open(Shell parent) {
		Shell shell = new Shell(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setText(deviceNode.getLabel());
		shell.setLayout(new GridLayout(2, false));
		new Label(shell, SWT.NONE).setText("Span of control");
		Combo combo = new Combo(shell, SWT.READ_ONLY);
		combo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		List<SmartOfficeNode> candidates = new ArrayList<>();
		// The null at index 0 means no span and shows as "-"; it keeps combo index i equal to
		// candidates index i.
		candidates.add(null);
		collect(SmartOfficeModelController.getSmartOfficeModelController().getRoot(), candidates);
		DeviceNodeProperties properties = deviceNode.getDeviceNodeProperties();
		SmartOfficeNode current = properties != null ? properties.getSpan_of_control_node() : null;
		for (SmartOfficeNode candidate : candidates) {
			// Entry text is the location path, a slash and the label, e.g. path "Site/Hall" and
			// label "Floor 1" give "Site/Hall/Floor 1".
			combo.add(candidate == null ? "-" : candidate.getNodeLocationPath() + "/" + candidate.getLabel());
			// Selects the entry just added, whose index is the last one.
			if (candidate != null && candidate.equals(current))
				combo.select(combo.getItemCount() - 1);
		}
		// When no span is stored, or the stored node is not among the candidates, the dialog
		// starts on "-".
		if (combo.getSelectionIndex() < 0)
			combo.select(0);

		Button ok = new Button(shell, SWT.PUSH);
		ok.setText("OK");
		Button cancel = new Button(shell, SWT.PUSH);
		cancel.setText("Cancel");
		ok.addListener(SWT.Selection, event -> {
			DeviceNodeProperties nodeProperties = deviceNode.getDeviceNodeProperties();
			// A device without device properties gets new ones, taking over the localization of
			// its current node properties so that value survives the replacement.
			if (nodeProperties == null) {
				nodeProperties = new DeviceNodeProperties();
				if (deviceNode.getNodeProperties() != null)
					nodeProperties.setLocalization(deviceNode.getNodeProperties().getLocalization());
				deviceNode.setNodeProperties(nodeProperties);
			}
			// Math.max turns a missing selection (-1) into 0, which stores no span.
			nodeProperties.setSpan_of_control_node(candidates.get(Math.max(0, combo.getSelectionIndex())));
			SmartOfficeModelController.getSmartOfficeModelController().persistNode(deviceNode);
			SmartOfficeTreeController.getSmartOfficeTreeController().updateTreeNode(deviceNode);
			shell.close();
		});
		cancel.addListener(SWT.Selection, event -> shell.close());
		shell.setDefaultButton(ok);
		shell.pack();
		shell.open();
		Display display = shell.getDisplay();
		// Runs the event loop until OK, Cancel or closing disposes the shell, so the caller is
		// blocked until then.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
	}

	/**
	 * The buildings, floors and rooms below node, in tree order.
	 */
	private static void collect(SmartOfficeNode node, List<SmartOfficeNode> candidates) {
		if (node == null)
			return;
		for (SmartOfficeNode child : node.getChildren()) {
			if (child instanceof BuildingNode || child instanceof FloorNode || child instanceof RoomNode)
				candidates.add(child);
			// Device nodes are not descended into, so nodes below a device never become
			// candidates; every other child is searched whether or not it is a candidate, keeping
			// tree order.
			if (!(child instanceof DeviceNode))
				collect(child, candidates);
		}
	}
}
