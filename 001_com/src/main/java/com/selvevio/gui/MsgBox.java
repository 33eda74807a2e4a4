package com.selvevio.gui;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

/**
 * Modal message boxes that may be opened from any thread: a call from a worker thread is run on
 * the user interface thread and waits for the answer.
 */
public class MsgBox {

	/** Answers of displayYesToAllQuestionBox: the index of the pressed button. */
	public static final int YES = 0;
	public static final int YES_TO_ALL = 1;
	public static final int NO = 2;

	/**
	 * Shows an SWT MessageBox with the given style (icon and button bits of SWT) and returns the
	 * SWT id of the pressed button, e.g. SWT.YES. With a null or disposed shell the box gets its
	 * own top-level shell.
	 */
	public static int displayBox(final Shell shell, final int style, final String title, final String message) {
		// A one-element array, so the runnable can hand back the answer even when it runs on the
		// UI thread; syncExec returns only after it has run.
		final int[] response = { -1 };
		runOnUiThread(shell, new Runnable() {
			public void run() {
				Shell parent = usableShell(shell);
				boolean own = parent == null;
				if (own) {
					// The temporary shell is disposed in finally, even when the box fails to open.
					parent = new Shell(GuiDisplay.getDisplayInstance());
				}
				try {
					MessageBox mb = new MessageBox(parent, style);
					// MessageBox is given empty text in place of a null title or message.
					mb.setText(title != null ? title : "");
					mb.setMessage(message != null ? message : "");
					response[0] = mb.open();
				} finally {
					if (own) {
						parent.dispose();
					}
				}
			}
		});
		return response[0];
	}

	/**
	 * Asks a question with the buttons Yes, Yes to all and No. Returns YES, YES_TO_ALL or NO
	 * (closing the box counts as NO).
	 */
	public static int displayYesToAllQuestionBox(final Shell shell, final String title, final String message) {
		final int[] response = { NO };
		runOnUiThread(shell, new Runnable() {
			public void run() {
				MessageDialog dialog = new MessageDialog(usableShell(shell), title, null, message, MessageDialog.QUESTION,
						new String[] { IDialogConstants.YES_LABEL, IDialogConstants.YES_TO_ALL_LABEL, IDialogConstants.NO_LABEL }, 0);
				int pressed = dialog.open();
				// Any other return value, such as from closing the box, becomes NO.
				response[0] = (pressed == YES || pressed == YES_TO_ALL) ? pressed : NO;
			}
		});
		return response[0];
	}

	private static Shell usableShell(Shell shell) {
		return (shell != null && !shell.isDisposed()) ? shell : null;
	}

	private static void runOnUiThread(Shell shell, Runnable r) {
		// Uses the shell's display while the shell is alive, otherwise the application display.
		Display display = (shell != null && !shell.isDisposed()) ? shell.getDisplay() : GuiDisplay.getDisplayInstance();
		// On the UI thread the box runs at once; from any other thread syncExec blocks the caller
		// until the box is closed.
		if (display.getThread() == Thread.currentThread()) {
			r.run();
		} else {
			display.syncExec(r);
		}
	}
}
