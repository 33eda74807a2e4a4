/*
 * Builds a modal SWT dialog with one table row for each event type the event manager supports.
 * Each row is filled from that type's current configuration value and has a relevance combo, a
 * severity combo and four check boxes for the notification flags. The widgets of each row go into
 * lists kept in the same order as the type list, so entry i of every list belongs to types.get(i).
 * OK rebuilds each value from the widgets, stores it and closes the dialog; Cancel closes it
 * without storing. The caller's thread runs the SWT event loop until the dialog is disposed.
 */
package com.selvevio.eventManager;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * Dialog in which the user sets, for each supported event type, its relevance, its severity and
 * whether it sounds and is sent by e-mail, syslog and SNMP trap. OK stores the configurations in
 * the event manager (EventManager.setEventConfiguration); the dialog blocks until it is closed.
 */
public class EventConfigurator {

	/**
	 * Notification flag bits, in the order of their check-box columns; flag f sits in column 3 +
	 * f, so the syslog flag (f = 2) lands in column 5.
	 */
	private static final int[] FLAGS = { EventsConfig.NOTIFY_SOUND_ENABLED, EventsConfig.NOTIFY_EMAIL_ENABLED,
			EventsConfig.NOTIFY_SYSLOG_ENABLED, EventsConfig.NOTIFY_SNMPTRAP_ENABLED };
	private static final String[] FLAG_NAMES = { "Sound", "E-mail", "Syslog", "SNMP trap" };
	/** the bits of the relevance and the severity in a configuration value */
	private static final long RELEVANCE_MASK = 0x0F;
	private static final long SEVERITY_MASK = 0xF0;

	/** Opens the dialog over the parent and returns when it is closed. */
	public void openConfiguratorWindow(Shell parent) {
		final EventManager em = EventManager.getEventManager();
		final Shell shell = new Shell(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL | SWT.RESIZE);
		shell.setText("Event configuration");
		shell.setLayout(new GridLayout(2, false));

		final Table table = new Table(shell, SWT.BORDER | SWT.FULL_SELECTION);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		gd.heightHint = 400;
		table.setLayoutData(gd);
		for (String title : new String[] { "Event", "Relevance", "Severity", FLAG_NAMES[0], FLAG_NAMES[1], FLAG_NAMES[2], FLAG_NAMES[3] }) {
			new TableColumn(table, SWT.NONE).setText(title);
		}

		// Copied into a list so the OK handler can index the types in the same order as the widget
		// lists.
		final List<Integer> types = new ArrayList<Integer>(em.getSupportedEventsList());
		final List<CCombo> relevanceCombos = new ArrayList<CCombo>();
		final List<CCombo> severityCombos = new ArrayList<CCombo>();
		final List<Button[]> flagButtons = new ArrayList<Button[]>();
		for (int type : types) {
			long mode = em.getEventConfiguration(type);
			TableItem item = new TableItem(table, SWT.NONE);
			item.setText(0, EventsConfig.getEventTypeString(type));

			CCombo relevance = new CCombo(table, SWT.READ_ONLY);
			for (EventsConfig.Relevance r : EventsConfig.Relevance.values()) {
				relevance.add(r.toString());
				// The combo selects the relevance whose id equals the low four bits of the value;
				// when none matches, it keeps no selection (index -1).
				if (r.getId() == (mode & RELEVANCE_MASK)) {
					relevance.select(relevance.getItemCount() - 1);
				}
			}
			editor(table, item, 1, relevance);
			relevanceCombos.add(relevance);

			CCombo severity = new CCombo(table, SWT.READ_ONLY);
			for (EventsConfig.Severity s : EventsConfig.Severity.values()) {
				severity.add(s.toString());
				// The severity is matched the same way, against bits 4 to 7 of the value.
				if (s.getId() == (mode & SEVERITY_MASK)) {
					severity.select(severity.getItemCount() - 1);
				}
			}
			editor(table, item, 2, severity);
			severityCombos.add(severity);

			Button[] buttons = new Button[FLAGS.length];
			for (int f = 0; f < FLAGS.length; f++) {
				buttons[f] = new Button(table, SWT.CHECK);
				buttons[f].setSelection((mode & FLAGS[f]) != 0);
				editor(table, item, 3 + f, buttons[f]);
			}
			flagButtons.add(buttons);
		}
		for (TableColumn column : table.getColumns()) {
			column.pack();
			// Keeps every column at least 90 pixels wide after it is packed to its content.
			column.setWidth(Math.max(column.getWidth(), 90));
		}

		Button ok = new Button(shell, SWT.PUSH);
		ok.setText("OK");
		ok.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false));
		Button cancel = new Button(shell, SWT.PUSH);
		cancel.setText("Cancel");
		ok.addListener(SWT.Selection, e -> {
			for (int i = 0; i < types.size(); i++) {
				// The value starts from zero, so only the chosen relevance, severity and flags end
				// up stored; a combo with no selection adds nothing.
				long mode = 0;
				int r = relevanceCombos.get(i).getSelectionIndex();
				if (r >= 0) {
					mode += EventsConfig.Relevance.values()[r].getId();
				}
				int s = severityCombos.get(i).getSelectionIndex();
				if (s >= 0) {
					mode += EventsConfig.Severity.values()[s].getId();
				}
				for (int f = 0; f < FLAGS.length; f++) {
					if (flagButtons.get(i)[f].getSelection()) {
						mode += FLAGS[f];
					}
				}
				em.setEventConfiguration(types.get(i), mode);
			}
			shell.close();
		});
		cancel.addListener(SWT.Selection, e -> shell.close());

		shell.pack();
		shell.open();
		Display display = shell.getDisplay();
		// Blocks the caller here until close disposes the shell, which ends the loop.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}

	private static void editor(Table table, TableItem item, int column, org.eclipse.swt.widgets.Control control) {
		TableEditor editor = new TableEditor(table);
		// The control fills the width of its cell instead of keeping its preferred size.
		editor.grabHorizontal = true;
		editor.setEditor(control, item, column);
	}
}
