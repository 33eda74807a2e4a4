/*
 * Opens a modal dialog filled with the off-map connection's name and description, showing null as
 * empty. Apply stores both values and then refreshes the connection's element on the map; Close
 * discards the edits. The method returns once the shell is open.
 */
package com.selvevio.TMv2;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.deviceList.DevicesLogicTree.OffMapConnection;

/**
 * Dialog that edits the name and description of an off-map connection. The map element shows the
 * name in its label and the description as the tooltip of its icon; both follow the change.
 */
public class OffMapConnectionParametersWindow {

	public void setupOffMapConnectionParameters(Shell parentShell, final OffMapConnection offMap) {
		if (offMap == null) {
			return;
		}
		ApplicationLogic al = ApplicationLogic.getApplicationLogicInstance();
		final Shell shell = new Shell(parentShell, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setText(al.bundle.getString("topologyManager.editOffMapConn"));
		shell.setImage(parentShell != null ? parentShell.getImage() : null);
		shell.setLayout(new GridLayout(2, false));

		new Label(shell, SWT.NONE).setText("Name:");
		final Text name = new Text(shell, SWT.BORDER);
		GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gd.widthHint = 250;
		name.setLayoutData(gd);
		name.setText(offMap.getName() != null ? offMap.getName() : "");

		new Label(shell, SWT.NONE).setText("Description:");
		final Text description = new Text(shell, SWT.BORDER);
		description.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		description.setText(offMap.getDescription() != null ? offMap.getDescription() : "");

		Button btApply = new Button(shell, SWT.PUSH);
		btApply.setText(al.bundle.getString("global.buttonApply"));
		btApply.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		btApply.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The model is updated before updateMapElement, because that method reads the new
				// name and description back from offMap.
				offMap.setName(name.getText());
				offMap.setDescription(description.getText());
				updateMapElement(offMap);
				shell.close();
			}
		});
		Button btClose = new Button(shell, SWT.PUSH);
		btClose.setText(al.bundle.getString("global.buttonClose"));
		btClose.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		btClose.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				shell.close();
			}
		});

		shell.pack();
		shell.open();
	}

	/**
	 * Does nothing if the map element was never created or is disposed. Every child control of the
	 * element gets the description as its tooltip. The label stored under the "label" data key is
	 * repacked, since a new name changes its width. It is then re-centred 5 px below the element,
	 * the same placement MapImageCanvas uses. For example, with an element at x=100 and width 40
	 * and a label width of 60, x = 100 + 20 - 30 = 90.
	 */
	private static void updateMapElement(OffMapConnection offMap) {
		Composite element = offMap.getOffMapConnectionComposite();
		if (element == null || element.isDisposed()) {
			return;
		}
		for (Control c : element.getChildren()) {
			c.setToolTipText(offMap.getDescription());
		}
		if (element.getData("label") instanceof Label) {
			Label label = (Label) element.getData("label");
			if (!label.isDisposed()) {
				label.setText(offMap.getName());
				label.pack();
				label.setLocation(element.getLocation().x + element.getSize().x / 2 - label.getSize().x / 2,
						element.getLocation().y + element.getSize().y + 5);
			}
		}
	}
}
