/*
 * Opens a modal two-column dialog filled from a MapLink and, on Apply, writes all six edited
 * values back to the link together. Close discards the edits. Length and attenuations are stored
 * as the typed text, without conversion to numbers.
 */
package com.selvevio.TMv2;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.deviceList.DevicesLogicTree.MapLink;

/**
 * Dialog that edits the fibre parameters of a map link: description, fibre type, length in km
 * and the attenuation of the three optical windows in dB/km, the values the link tooltip shows.
 */
public class LinkParametersWindow {

	/**
	 * A null link opens nothing. The method returns as soon as the shell is open, without waiting
	 * for the dialog to close, so the caller goes on while the dialog is shown.
	 */
	public void setupLinkParameters(Shell parentShell, final MapLink link) {
		if (link == null) {
			return;
		}
		ApplicationLogic al = ApplicationLogic.getApplicationLogicInstance();
		final Shell shell = new Shell(parentShell, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		// parentShell may be null; the dialog then gets an empty title and no icon.
		shell.setText(parentShell != null ? parentShell.getText() : "");
		shell.setImage(parentShell != null ? parentShell.getImage() : null);
		shell.setLayout(new GridLayout(2, false));

		final Text description = addText(shell, "Description:", link.getLinkDescription());
		new Label(shell, SWT.NONE).setText("Fiber type:");
		final Combo fiberType = new Combo(shell, SWT.READ_ONLY);
		fiberType.setItems(new String[] { "Single-mode", "Multi-mode" });
		// Combo index 0 means single-mode and index 1 means multi-mode; the Apply handler reads
		// the selection back with the same mapping.
		fiberType.select(link.isSingleMode() ? 0 : 1);
		fiberType.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		final Text length = addText(shell, "Length [km]:", link.getLinkLength());
		final Text windowI = addText(shell, "Window I [dB\\km]:", link.getIWindowAtt());
		final Text windowII = addText(shell, "Window II [dB\\km]:", link.getIIWindowAtt());
		final Text windowIII = addText(shell, "Window III [dB\\km]:", link.getIIIWindowAtt());

		Button btApply = new Button(shell, SWT.PUSH);
		btApply.setText(al.bundle.getString("global.buttonApply"));
		btApply.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		btApply.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The link changes only here, so closing the dialog any other way leaves it
				// untouched.
				link.setLinkDescription(description.getText());
				link.setSingleMode(fiberType.getSelectionIndex() == 0);
				link.setLinkLength(length.getText());
				link.setIWindowAtt(windowI.getText());
				link.setIIWindowAtt(windowII.getText());
				link.setIIIWindowAtt(windowIII.getText());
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
	 * Adds the label before the field so the two-column GridLayout puts both in one row. A null
	 * value is shown as an empty field, and the 200 px width hint sets the field width when the
	 * shell is packed.
	 */
	private static Text addText(Shell shell, String label, String value) {
		new Label(shell, SWT.NONE).setText(label);
		Text text = new Text(shell, SWT.BORDER);
		GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gd.widthHint = 200;
		text.setLayoutData(gd);
		text.setText(value != null ? value : "");
		return text;
	}
}
