/*
 * Builds a modal dialog that edits three entries of the application configuration map: the script
 * folder, how a device's script is identified and a delete flag. The fields are filled from the
 * map when the dialog opens. Apply puts the values back into that map and calls
 * saveApplicationConfigData, while Close leaves the map untouched. openConfigurator runs its own
 * event loop, so it returns only once the dialog is disposed.
 */
package com.selvevio.tools.production;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.gui.MsgBox;
import com.selvevio.tools.production.cfgScriptExecutor.Production_CfgScriptExecutor;

import java.io.File;
import java.util.HashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Settings of the production configuration script executor: the folder holding the scripts, what
 * identifies a device's script (MAC address, serial number or a user input) and whether a script
 * is deleted once executed. They are kept in the application configuration.
 */
public class ProductionToolsConfigurator {

	/**
	 * Keys in the application configuration map, whose values are strings: the script id is stored
	 * as a combo index and the delete flag as "1" or "0".
	 */
	static final String KEY_FOLDER = "PRODUCTION_CFGSCREXEC_scriptFolder";
	static final String KEY_SCRIPT_ID = "PRODUCTION_CFGSCREXEC_scriptId";
	static final String KEY_DELETE = "PRODUCTION_CFGSCREXEC_deleteScript";

	public void openConfigurator(Shell parentShell) {
		final HashMap<String, String> config = ApplicationLogic.getApplicationLogicInstance().getApplicationConfigData();
		final Shell shell = new Shell(parentShell, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setText("Production tools configuration");
		shell.setImage(parentShell.getImage());
		// Three columns: the folder label, the text field and the browse button fill the first
		// row, and later widgets span columns to fill their rows.
		shell.setLayout(new GridLayout(3, false));

		new Label(shell, SWT.NONE).setText("Script folder:");
		final Text txtFolder = new Text(shell, SWT.BORDER);
		GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gd.widthHint = 260;
		txtFolder.setLayoutData(gd);
		txtFolder.setText(config.get(KEY_FOLDER) != null ? config.get(KEY_FOLDER) : "");
		Button btFolder = new Button(shell, SWT.PUSH);
		btFolder.setText("...");
		btFolder.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				DirectoryDialog dd = new DirectoryDialog(shell);
				// The dialog opens in the folder typed so far; cancelling returns null and the
				// text stays as it was.
				dd.setFilterPath(txtFolder.getText());
				String selected = dd.open();
				if (selected != null) {
					txtFolder.setText(selected);
				}
			}
		});

		new Label(shell, SWT.NONE).setText("Script file name:");
		final Combo cmbScriptId = new Combo(shell, SWT.READ_ONLY);
		// indexes as Production_CfgScriptExecutor.SCRIPT_ID_MAC, _SN and _USER_INPUT
		cmbScriptId.setItems(new String[] { "MAC address", "Serial number", "User input" });
		cmbScriptId.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		// A missing key makes parseInt throw, because null is not a number, so the MAC choice
		// stays selected.
		int scriptId = Production_CfgScriptExecutor.SCRIPT_ID_MAC;
		try {
			scriptId = Integer.parseInt(config.get(KEY_SCRIPT_ID));
		} catch (Exception e) {
			// not configured yet
		}
		cmbScriptId.select(scriptId);

		final Button btDelete = new Button(shell, SWT.CHECK);
		btDelete.setText("Delete script after execution");
		btDelete.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 3, 1));
		// Only the exact string "1" ticks the box; a missing key or any other value leaves it
		// clear.
		btDelete.setSelection("1".equals(config.get(KEY_DELETE)));

		Button btSave = new Button(shell, SWT.PUSH);
		btSave.setText(ApplicationLogic.getApplicationLogicInstance().bundle.getString("global.buttonApply"));
		btSave.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false, 2, 1));
		btSave.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// An empty path, a file or a missing folder is refused; the dialog stays open and
				// nothing is saved.
				if (!new File(txtFolder.getText()).isDirectory()) {
					MsgBox.displayBox(shell, SWT.ICON_ERROR, shell.getText(), "The script folder does not exist.");
					return;
				}
				config.put(KEY_FOLDER, txtFolder.getText());
				// Stores the selected row's index, 0, 1 or 2, which the order of the combo's items
				// ties to the executor's SCRIPT_ID constants.
				config.put(KEY_SCRIPT_ID, String.valueOf(cmbScriptId.getSelectionIndex()));
				config.put(KEY_DELETE, btDelete.getSelection() ? "1" : "0");
				ApplicationLogic.getApplicationLogicInstance().saveApplicationConfigData();
				shell.close();
			}
		});
		Button btClose = new Button(shell, SWT.PUSH);
		btClose.setText(ApplicationLogic.getApplicationLogicInstance().bundle.getString("global.buttonClose"));
		btClose.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				shell.close();
			}
		});
		shell.pack();
		shell.open();
		// Blocks the caller until the dialog closes, sleeping whenever no event is waiting.
		while (!shell.isDisposed()) {
			if (!shell.getDisplay().readAndDispatch()) {
				shell.getDisplay().sleep();
			}
		}
	}
}
