/*
 * Opens a modal dialog that edits a room's number and room type, or a floor's floor type,
 * depending on the node's class. The type combo lists the labels of the model controller's types
 * in list order, so a selection index maps straight back into that list when OK is pressed. If the
 * node has no properties object, one is created and takes over the old names. The node is then
 * persisted and its tree entry updated.
 */
package com.selvevio.smartOffice.views.smartOfficeTree;

import com.selvevio.smartOffice.controller.SmartOfficeModelController;
import com.selvevio.smartOffice.controller.SmartOfficeTreeController;
import com.selvevio.smartOffice.model.smartOfficeModel.FloorNode;
import com.selvevio.smartOffice.model.smartOfficeModel.FloorNodeProperties;
import com.selvevio.smartOffice.model.smartOfficeModel.FloorType;
import com.selvevio.smartOffice.model.smartOfficeModel.NodeProperties;
import com.selvevio.smartOffice.model.smartOfficeModel.RoomNode;
import com.selvevio.smartOffice.model.smartOfficeModel.RoomNodeProperties;
import com.selvevio.smartOffice.model.smartOfficeModel.RoomType;
import com.selvevio.smartOffice.model.smartOfficeModel.SmartOfficeNode;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Edits the properties of a room (room number and room type) or a floor (floor type). Other nodes
 * have none.
 */
public class SmartOfficeRoomProperties {

	public void createGUI(Shell parent, SmartOfficeNode node) {
		if (!(node instanceof RoomNode) && !(node instanceof FloorNode))
			return;
		// Decides which fields are built and which properties class is read and written.
		boolean room = node instanceof RoomNode;
		Shell shell = new Shell(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setText(node.getLabel());
		shell.setLayout(new GridLayout(2, false));

		// Stays null for floors; the room branches are the only ones that read it.
		Text roomNumber = null;
		if (room) {
			new Label(shell, SWT.NONE).setText("Room number");
			roomNumber = new Text(shell, SWT.BORDER);
			roomNumber.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			RoomNodeProperties properties = ((RoomNode) node).getRoomNodeProperties();
			roomNumber.setText(properties != null && properties.getRoomNumber() != null ? properties.getRoomNumber() : "");
		}
		new Label(shell, SWT.NONE).setText(room ? "Room type" : "Floor type");
		Combo type = new Combo(shell, SWT.READ_ONLY);
		type.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		SmartOfficeModelController model = SmartOfficeModelController.getSmartOfficeModelController();
		// Only the list for the node's kind is fetched; the other stays null and is never read.
		List<RoomType> roomTypes = room ? model.getRoomTypes() : null;
		List<FloorType> floorTypes = room ? null : model.getFloorTypes();
		String current = null;
		if (room) {
			RoomNodeProperties properties = ((RoomNode) node).getRoomNodeProperties();
			current = properties != null && properties.getRoomType() != null ? properties.getRoomType().getLabel() : null;
			for (RoomType roomType : roomTypes)
				type.add(roomType.getLabel());
		} else {
			FloorNodeProperties properties = ((FloorNode) node).getFloorNodeProperties();
			current = properties != null && properties.getFloorType() != null ? properties.getFloorType().getLabel() : null;
			for (FloorType floorType : floorTypes)
				type.add(floorType.getLabel());
		}
		// If the stored label is not in the list, indexOf gives -1, which SWT ignores, so nothing
		// is selected.
		if (current != null)
			type.select(type.indexOf(current));

		Button ok = new Button(shell, SWT.PUSH);
		ok.setText("OK");
		Button cancel = new Button(shell, SWT.PUSH);
		cancel.setText("Cancel");
		// A final copy, because roomNumber is reassigned above and a lambda can only capture
		// effectively final locals.
		final Text roomNumberText = roomNumber;
		ok.addListener(SWT.Selection, event -> {
			int selected = type.getSelectionIndex();
			if (room) {
				RoomNodeProperties properties = ((RoomNode) node).getRoomNodeProperties();
				// A room without properties gets new ones, which are attached to the node before
				// any field is set on them.
				if (properties == null) {
					properties = new RoomNodeProperties();
					keepLocalization(node, properties);
					((RoomNode) node).setRoomNodeProperties(properties);
				}
				properties.setRoomNumber(roomNumberText.getText().trim());
				// With nothing selected the type is left as it was, but the room number is still
				// saved.
				if (selected >= 0)
					properties.setRoomType(roomTypes.get(selected));
			} else {
				FloorNodeProperties properties = ((FloorNode) node).getFloorNodeProperties();
				if (properties == null) {
					properties = new FloorNodeProperties();
					keepLocalization(node, properties);
					((FloorNode) node).setFloorNodeProperties(properties);
				}
				if (selected >= 0)
					properties.setFloorType(floorTypes.get(selected));
			}
			// Saved and the tree entry refreshed even when only the number changed or nothing did.
			model.persistNode(node);
			SmartOfficeTreeController.getSmartOfficeTreeController().updateTreeNode(node);
			shell.close();
		});
		cancel.addListener(SWT.Selection, event -> shell.close());
		// Enter triggers OK.
		shell.setDefaultButton(ok);
		shell.pack();
		shell.open();
		Display display = shell.getDisplay();
		// Blocks here until the shell is disposed by OK, Cancel or the window close button.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
	}

	/**
	 * New properties take over the names of the properties they replace.
	 */
	private static void keepLocalization(SmartOfficeNode node, NodeProperties properties) {
		// With no old properties there are no names to take over, and the new properties keep
		// their own.
		if (node.getNodeProperties() != null)
			properties.setLocalization(node.getNodeProperties().getLocalization());
	}
}
