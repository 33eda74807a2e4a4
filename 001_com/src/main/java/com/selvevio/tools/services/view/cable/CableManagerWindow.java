/*
 * Builds an SWT window with a cable table and Add, Edit, Delete and Close buttons, all working on
 * the cable list held by ServicesLogicHandler. fillTableData redraws the table from that list.
 * editCable runs a modal dialog with its own event loop and returns the new or changed cable.
 * Edits change the shared CableObject in place, and deletion is refused while any service holds
 * that object. In client mode, every add, edit or delete first needs edit rights and an unlocked
 * device list.
 */
package com.selvevio.tools.services.view.cable;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.client_server.client.ClientLoginManager;
import com.selvevio.deviceList.DevicesList;
import com.selvevio.gui.MsgBox;
import com.selvevio.tools.helpers.SwtHelper;
import com.selvevio.tools.helpers.SwtHelper.FieldType;
import com.selvevio.tools.services.ServicesLogicHandler;
import com.selvevio.tools.services.logic.objects.CableObject;
import com.selvevio.tools.services.logic.objects.ServiceObject;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * The list of cables the services may use: add, edit and delete cables. A cable in use by a
 * service can't be deleted.
 */
public class CableManagerWindow {

	/**
	 * shell is null before the first open and disposed after Close; windowsFocus checks both
	 * before reopening.
	 */
	private Shell shell;
	private Table table;

	public void openWindows(Shell parent) {
		shell = new Shell(parent, SWT.SHELL_TRIM);
		shell.setText("Cable manager");
		shell.setImage(parent.getImage());
		// The table spans all four grid columns, and the four buttons take one cell each on the
		// row below.
		shell.setLayout(new GridLayout(4, false));

		table = new Table(shell, SWT.BORDER | SWT.SINGLE | SWT.FULL_SELECTION);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1);
		gd.heightHint = 240;
		table.setLayoutData(gd);
		for (String title : new String[] { "Name", "Type", "Length", "Description" }) {
			TableColumn column = new TableColumn(table, SWT.NONE);
			column.setText(title);
			column.setWidth(title.equals("Description") ? 240 : 120);
		}

		Button btnAdd = new Button(shell, SWT.PUSH);
		btnAdd.setText("Add");
		btnAdd.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (checkEditRights()) {
					// editCable(null) builds a new object, and it is appended only here after OK,
					// so Cancel adds nothing to the list.
					CableObject cable = editCable(null);
					if (cable != null) {
						ServicesLogicHandler.getInstance().getArrayCables().add(cable);
						// editCable already redrew the table, but before the cable was added, so
						// this second fill is what shows the new row.
						fillTableData();
					}
				}
			}
		});
		Button btnEdit = new Button(shell, SWT.PUSH);
		btnEdit.setText("Edit");
		btnEdit.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The selection is checked first, so without a selection no rights warning
				// appears. The edited object is the one already in the list, so only the services
				// view needs refreshing here.
				CableObject selected = getSelectedCable();
				if (selected != null && checkEditRights() && editCable(selected) != null) {
					ServicesLogicHandler.getInstance().refreshServicesGUI();
				}
			}
		});
		Button btnDelete = new Button(shell, SWT.PUSH);
		btnDelete.setText("Delete");
		btnDelete.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				CableObject selected = getSelectedCable();
				if (selected != null && checkEditRights()) {
					// Usage is found by object identity across every service's parts. Another
					// cable that only has the same name does not block deletion.
					if (isCableUsed(selected)) {
						MsgBox.displayBox(shell, SWT.ICON_ERROR | SWT.OK, "The cable can't be deleted", "The cable is used as element of services. First, delete it in services.");
					} else {
						ServicesLogicHandler.getInstance().getArrayCables().remove(selected);
						fillTableData();
					}
				}
			}
		});
		Button btnClose = new Button(shell, SWT.PUSH);
		btnClose.setText("Close");
		btnClose.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false));
		btnClose.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				shell.close();
			}
		});

		fillTableData();
		// pack sizes the shell from the 240-pixel table height hint and the column widths: 120
		// each, 240 for Description.
		shell.pack();
		shell.open();
	}

	/** Brings the window to the front, or opens it again once it was closed. */
	public void windowsFocus(Shell parent) {
		// Reopening builds a fresh shell and table, because the old widgets were disposed when the
		// window closed.
		if (shell == null || shell.isDisposed()) {
			openWindows(parent);
		} else {
			shell.setMinimized(false);
			shell.forceActive();
		}
	}

	public void fillTableData() {
		if (table == null || table.isDisposed()) {
			return;
		}
		// syncExec runs the refill on the display thread and waits for it, so this method can be
		// called from other threads too.
		table.getDisplay().syncExec(new Runnable() {
			public void run() {
				table.removeAll();
				for (CableObject cable : ServicesLogicHandler.getInstance().getArrayCables()) {
					TableItem item = new TableItem(table, SWT.NONE);
					item.setData(cable);
					item.setText(new String[] { cable.getName(), cable.getType(), cable.getLength(), cable.getDescription() });
				}
			}
		});
	}

	private CableObject getSelectedCable() {
		TableItem[] selection = table.getSelection();
		// A SINGLE-selection table yields at most one item. Its data is the list's own
		// CableObject, which is why edits reach the services holding it.
		return selection.length > 0 ? (CableObject) selection[0].getData() : null;
	}

	private boolean isCableUsed(CableObject cable) {
		for (ServiceObject service : ServicesLogicHandler.getInstance().getArrayServices()) {
			for (Object part : service.getServiceParts()) {
				if (part == cable) {
					return true;
				}
			}
		}
		return false;
	}

	private boolean checkEditRights() {
		// Outside client mode every change is allowed. In client mode it needs edit rights and an
		// unlocked list: rights with a locked list, for example, is refused with a warning.
		if (ApplicationLogic.getApplicationLogicInstance().nmpClientMode
				&& !(ClientLoginManager.getInstance().getDeviceListEditRights() && !DevicesList.getDevicesListInstance().isDeviceListLocked())) {
			MsgBox.displayBox(shell, SWT.ICON_WARNING | SWT.OK, "This operation can't be done", "The Device list must be unlocked!!!");
			return false;
		}
		return true;
	}

	/** Dialog for a new cable (cable null) or for changing one; returns null when cancelled. */
	private CableObject editCable(final CableObject cable) {
		// APPLICATION_MODAL blocks the cable window. Closing the dialog disposes it, which ends
		// the event loop below.
		final Shell dialog = new Shell(shell, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		dialog.setText(cable == null ? "Add cable" : "Edit cable");
		dialog.setLayout(new GridLayout(2, false));
		final Text txtName = SwtHelper.insertLabelAndText(dialog, "Name: ", FieldType.STRING, 160, "The name can't be empty");
		final Text txtType = SwtHelper.insertLabelAndText(dialog, "Type: ", FieldType.STRINGNULL, 160, null);
		final Text txtLength = SwtHelper.insertLabelAndText(dialog, "Length: ", FieldType.STRINGNULL, 160, null);
		final Text txtDescription = SwtHelper.insertLabelAndText(dialog, "Description: ", FieldType.STRINGNULL, 160, null);
		if (cable != null) {
			txtName.setText(cable.getName());
			txtType.setText(cable.getType());
			txtLength.setText(cable.getLength());
			txtDescription.setText(cable.getDescription());
		}
		final Label lblError = new Label(dialog, SWT.NONE);
		lblError.setForeground(dialog.getDisplay().getSystemColor(SWT.COLOR_RED));
		lblError.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		// The one-element array lets the OK listener hand the result out of the anonymous class.
		// It stays null on Cancel or when the dialog is closed.
		final CableObject[] result = new CableObject[1];
		Button btnOk = new Button(dialog, SWT.PUSH);
		btnOk.setText("OK");
		btnOk.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				String name = txtName.getText().trim();
				// The helper's warning, such as for an empty name, wins. Only when it passes is
				// uniqueness checked, against the trimmed name and skipping the cable being
				// edited. Saving "C1" unchanged is therefore allowed, while adding a second "C1"
				// is refused.
				String warn = SwtHelper.verifyAndGetWarnString(txtName);
				for (CableObject other : ServicesLogicHandler.getInstance().getArrayCables()) {
					if (warn == null && other != cable && other.getName().equals(name)) {
						warn = "Cable name must be unique";
					}
				}
				if (warn != null) {
					lblError.setText(warn);
					return;
				}
				// A new cable's constructor values are overwritten at once. An edited cable is
				// changed in place. Type, length and description are stored untrimmed.
				CableObject target = cable != null ? cable : new CableObject(name, "", "", "");
				target.setName(name);
				target.setType(txtType.getText());
				target.setLength(txtLength.getText());
				target.setDescription(txtDescription.getText());
				result[0] = target;
				dialog.close();
			}
		});
		Button btnCancel = new Button(dialog, SWT.PUSH);
		btnCancel.setText("Cancel");
		btnCancel.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				dialog.close();
			}
		});
		dialog.pack();
		dialog.open();
		// This local event loop keeps editCable from returning until the dialog is disposed, so
		// callers get the result synchronously.
		while (!dialog.isDisposed()) {
			if (!dialog.getDisplay().readAndDispatch()) {
				dialog.getDisplay().sleep();
			}
		}
		// The table is redrawn only after OK; a cancelled dialog leaves it as it was.
		if (result[0] != null) {
			fillTableData();
		}
		return result[0];
	}
}
