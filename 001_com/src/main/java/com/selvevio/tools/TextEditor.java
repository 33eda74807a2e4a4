/*
 * Builds an editor window with a text area above a row of four buttons and keeps two pieces of
 * state: the open file and an unsaved-changes flag. Typing sets the flag through the modify
 * listener, opening and saving clear it, and updateTitle shows both in the title bar. Opening
 * another file and closing the window both pass through confirmDiscard first, which may call save.
 */
package com.selvevio.tools;

import com.selvevio.gui.MsgBox;
import com.selvevio.log.NmpLogManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Plain text editor for the CLI script files: open, edit and save a file. Closing with unsaved
 * changes asks first.
 */
public class TextEditor {

	private final Shell shell;
	private final Text text;
	/**
	 * The file is null while the text has never been opened or saved, and that makes Save ask for
	 * a path just as Save as does.
	 */
	private File file = null;
	private boolean modified = false;

	public TextEditor(Shell parentShell) {
		shell = new Shell(parentShell, SWT.SHELL_TRIM);
		shell.setImage(parentShell.getImage());
		// The grid has four columns so the four buttons sit side by side below the text, which
		// spans all four.
		shell.setLayout(new GridLayout(4, false));

		text = new Text(shell, SWT.MULTI | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1);
		gd.widthHint = 640;
		gd.heightHint = 480;
		text.setLayoutData(gd);
		text.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				modified = true;
				updateTitle();
			}
		});

		addButton("Open", new Runnable() {
			public void run() {
				if (confirmDiscard()) {
					FileDialog fd = new FileDialog(shell, SWT.OPEN);
					// The first filter matches both .txt and .cli files, and the second matches
					// all files.
					fd.setFilterExtensions(new String[] { "*.txt;*.cli", "*.*" });
					String path = fd.open();
					if (path != null) {
						open(new File(path));
					}
				}
			}
		});
		addButton("Save", new Runnable() {
			public void run() {
				save(file);
			}
		});
		addButton("Save as", new Runnable() {
			public void run() {
				save(null);
			}
		});
		addButton("Close", new Runnable() {
			public void run() {
				shell.close();
			}
		});
		shell.addShellListener(new ShellAdapter() {
			public void shellClosed(ShellEvent e) {
				// Setting doit to false keeps the window open. This runs for the Close button and
				// for the window's own close control alike.
				e.doit = confirmDiscard();
			}
		});
		updateTitle();
		shell.pack();
		shell.open();
	}

	private void addButton(String label, final Runnable action) {
		Button button = new Button(shell, SWT.PUSH);
		button.setText(label);
		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				action.run();
			}
		});
	}

	private void open(File selected) {
		try {
			// setText fires the modify listener, which sets modified, so modified has to be reset
			// after it. A read failure throws before any state changes.
			text.setText(new String(Files.readAllBytes(selected.toPath()), StandardCharsets.UTF_8));
			file = selected;
			modified = false;
			updateTitle();
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
			MsgBox.displayBox(shell, SWT.ICON_ERROR | SWT.OK, shell.getText(), "The file can't be read: " + e.getMessage());
		}
	}

	/** Saves into target, or into a file the user picks when target is null. */
	private boolean save(File target) {
		if (target == null) {
			FileDialog fd = new FileDialog(shell, SWT.SAVE);
			// This makes the dialog ask before an existing file is overwritten.
			fd.setOverwrite(true);
			String path = fd.open();
			if (path == null) {
				return false;
			}
			target = new File(path);
		}
		try {
			Files.write(target.toPath(), text.getText().getBytes(StandardCharsets.UTF_8));
			file = target;
			modified = false;
			updateTitle();
			return true;
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
			MsgBox.displayBox(shell, SWT.ICON_ERROR | SWT.OK, shell.getText(), "The file can't be written: " + e.getMessage());
			return false;
		}
	}

	/** True when there is nothing unsaved, or the user saved or chose to drop the changes. */
	private boolean confirmDiscard() {
		if (!modified) {
			return true;
		}
		int answer = MsgBox.displayBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO | SWT.CANCEL, shell.getText(), "Save the changes?");
		// Cancel, or Yes followed by a failed or cancelled save, returns false. For example, on a
		// new text, choosing Yes and then closing the file dialog gives save(null) == false, so
		// the window stays open.
		return answer == SWT.NO || (answer == SWT.YES && save(file));
	}

	private void updateTitle() {
		// For example, a changed a.cli gives "*a.cli - Text editor".
		shell.setText((modified ? "*" : "") + (file != null ? file.getName() : "new file") + " - Text editor");
	}
}
