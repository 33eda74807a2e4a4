/*
 * Builds a modal login dialog and runs its own SWT event loop until the dialog is gone, so the
 * constructor blocks its caller. The constructor clears the application status, builds the shell,
 * then pumps events. The OK button asks ApplicationLogic.checkLogin. On success it sets the status
 * to true and closes the shell; on failure it shows an error box and clears the password. The
 * Close button only closes, so the status stays false.
 */
package com.selvevio.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import com.selvevio.applicationLogic.ApplicationLogic;

/**
 * Login prompt of the stand-alone application. The user picks the access level (admin or user)
 * and types its password, which ApplicationLogic.checkLogin verifies against the configuration.
 * The constructor blocks until the prompt is closed; the application status is true only after
 * an accepted login.
 */
public class GuiLogin {

	private final ApplicationLogic al;
	/**
	 * Set by createLoginWindow. The constructor's loop reads it, so the window must be built
	 * first.
	 */
	private Shell shell = null;

	public GuiLogin(Shell parentShell, ApplicationLogic applicationLogic) {
		this.al = applicationLogic;
		// Reset before the prompt opens, so a cancelled prompt leaves false even after an earlier
		// successful login.
		al.setCurrentApplicationStatus(false);
		createLoginWindow(parentShell);
		Display display = shell.getDisplay();
		// Must run on the display's thread. Closing the shell disposes it, which ends the loop.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}

	private void createLoginWindow(Shell parentShell) {
		// A parent that is null or already disposed is not used; the dialog then becomes a
		// top-level shell on the application display.
		shell = (parentShell != null && !parentShell.isDisposed())
				? new Shell(parentShell, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL)
				: new Shell(GuiDisplay.getDisplayInstance(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setText(al.bundle.getString("login.title"));
		shell.setLayout(new GridLayout(2, false));

		Label l = new Label(shell, SWT.NONE);
		l.setText(al.bundle.getString("login.level") + ":");
		final Combo userCombo = new Combo(shell, SWT.READ_ONLY);
		// The selected item's text goes to checkLogin as the level; index 0 preselects admin.
		userCombo.setItems(new String[] { "admin", "user" });
		userCombo.select(0);
		userCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		l = new Label(shell, SWT.NONE);
		l.setText(al.bundle.getString("login.password") + ":");
		final Text passText = new Text(shell, SWT.BORDER | SWT.PASSWORD);
		GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gd.widthHint = 180;
		passText.setLayoutData(gd);
		passText.setFocus();

		Button btOk = new Button(shell, SWT.PUSH);
		btOk.setText("OK");
		btOk.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		btOk.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (al.checkLogin(userCombo.getText(), passText.getText())) {
					al.setCurrentApplicationStatus(true);
					shell.close();
				} else {
					// The same bundle key supplies both the title and the message.
					MsgBox.displayBox(shell, SWT.ICON_ERROR | SWT.OK, al.bundle.getString("login.errorTitle"),
							al.bundle.getString("login.errorTitle"));
					passText.setText("");
					passText.setFocus();
				}
			}
		});
		// Pressing Enter in the password field triggers OK.
		shell.setDefaultButton(btOk);

		Button btClose = new Button(shell, SWT.PUSH);
		btClose.setText(al.bundle.getString("global.buttonClose"));
		btClose.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		btClose.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				shell.close();
			}
		});

		shell.pack();
		// Centres the dialog over its parent. For example, a parent at x 100 and width 800 with a
		// dialog 200 wide gives x = 100 + (800 - 200) / 2 = 400. A top-level shell has no parent
		// and keeps its default place.
		if (shell.getParent() != null) {
			org.eclipse.swt.graphics.Rectangle p = shell.getParent().getBounds();
			shell.setLocation(p.x + (p.width - shell.getSize().x) / 2, p.y + (p.height - shell.getSize().y) / 2);
		}
		shell.open();
	}
}
