/*
 * Opens a modal dialog for creating a building below the location selected in the tree, asking for
 * its name, the number of floors, the rooms on each floor and one room type. On OK the values go
 * to the web topology controller, which does the creating. The tree then expands the location and
 * the dialog closes. If the creation fails, the error is shown and the dialog stays open so the
 * input can be changed. The dialog opens only when the selected tree node is a location.
 */
package com.selvevio.smartOffice.views.smartOfficeTree;

import com.selvevio.log.NmpLogManager;
import com.selvevio.smartOffice.controller.SmartOfficeModelController;
import com.selvevio.smartOffice.controller.SmartOfficeTreeController;
import com.selvevio.smartOffice.model.smartOfficeModel.LocationNode;
import com.selvevio.smartOffice.model.smartOfficeModel.RoomType;
import com.selvevio.smartOffice.model.smartOfficeModel.SmartOfficeNode;
import com.selvevio.smartOfficeWeb.controller.buildingCustomization.SmartOfficeWebTopologyController;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;

/**
 * Creates a whole building below the selected location: its folders, the given number of floors
 * and of rooms on each floor, all rooms of one room type.
 */
public class SmartOfficeBuildingGenerator {

	public void createGUI(Shell parent) {
		SmartOfficeNode location = SmartOfficeTreeController.getSmartOfficeTreeController().getSelectedTreeNode();
		// Any other selection, null included, returns without opening a dialog.
		if (!(location instanceof LocationNode))
			return;
		Shell shell = new Shell(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setText(location.getLabel());
		shell.setLayout(new GridLayout(2, false));

		new Label(shell, SWT.NONE).setText("Building");
		Text name = new Text(shell, SWT.BORDER);
		name.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		new Label(shell, SWT.NONE).setText("Floors");
		Spinner floors = new Spinner(shell, SWT.BORDER);
		// Selection 1, range 0 to 99, no decimal digits, step 1 and page step 5.
		floors.setValues(1, 0, 99, 0, 1, 5);
		new Label(shell, SWT.NONE).setText("Rooms on each floor");
		Spinner rooms = new Spinner(shell, SWT.BORDER);
		rooms.setValues(1, 0, 99, 0, 1, 5);
		new Label(shell, SWT.NONE).setText("Room type");
		Combo roomType = new Combo(shell, SWT.READ_ONLY);
		// Filled in the order the model controller returns the room types; the first one is
		// preselected when there are any.
		for (RoomType type : SmartOfficeModelController.getSmartOfficeModelController().getRoomTypes())
			roomType.add(type.getLabel());
		if (roomType.getItemCount() > 0)
			roomType.select(0);

		Button ok = new Button(shell, SWT.PUSH);
		ok.setText("OK");
		Button cancel = new Button(shell, SWT.PUSH);
		cancel.setText("Cancel");
		ok.addListener(SWT.Selection, event -> {
			// Without a name or a room type, OK does nothing and the dialog stays open.
			if (name.getText().trim().isEmpty() || roomType.getSelectionIndex() < 0)
				return;
			try {
				// The room type is passed by its label text, not as a RoomType object.
				SmartOfficeWebTopologyController.getSmartOfficeWebTopologyController().buildingCreatorAutomatically(location,
						name.getText().trim(), floors.getSelection(), rooms.getSelection(), roomType.getText());
				// Expanding the location shows the new building in the tree.
				SmartOfficeTreeView.getSmartOfficeTreeView().expandNode(location);
				shell.close();
			} catch (Exception e) {
				// a building of that name exists already
				NmpLogManager.getLogManager().debugLog(e);
				// String.valueOf shows "null" for an exception without a message instead of
				// failing.
				MessageDialog.openError(shell, shell.getText(), String.valueOf(e.getMessage()));
			}
		});
		cancel.addListener(SWT.Selection, event -> shell.close());
		// Enter in the name field triggers OK.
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
}
