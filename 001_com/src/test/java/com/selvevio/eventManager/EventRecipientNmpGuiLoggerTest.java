/*
 * Builds the desktop event log table in a fresh SWT shell before each test and disposes the shell
 * afterwards, so every test starts with an empty table. One test applies a source id filter
 * through the filter bar's own widgets, sends 700 events that the filter hides, clears the filter
 * and checks that between 600 and 620 rows remain. The other sends one alert event with no filter
 * applied and expects exactly one row.
 */
package com.selvevio.eventManager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.eventManager.EventsConfig.Relevance;
import com.selvevio.eventManager.EventsConfig.Severity;
import com.selvevio.eventManager.EventsConfig.Source;
import com.selvevio.gui.GuiDisplay;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The desktop program's event log table with its filter bar. */
class EventRecipientNmpGuiLoggerTest {

	private Shell shell;
	private EventRecipient_NmpGuiLogger logger;
	private Table table;

	@BeforeEach
	void createTheLogTable() {
		// The shared application config is changed before the logger is created, so the table is
		// built with the value already in place.
		ApplicationLogic.getApplicationLogicInstance().getApplicationConfigData().put("soundAlarm", "0");
		shell = new Shell(GuiDisplay.getDisplayInstance());
		shell.setLayout(new GridLayout());
		logger = new EventRecipient_NmpGuiLogger("guiLoggerTest");
		// The returned table is the widget whose row count the tests check.
		table = logger.createLoggerTable(shell);
	}

	@AfterEach
	void disposeTheLogTable() {
		shell.dispose();
	}

	/** Events that a narrow filter hides are kept only up to the table's limit, as shown events are. */
	@Test
	void eventsHiddenByTheFilterAreTrimmedLikeTheShownOnes() {
		List<Control> controls = new ArrayList<>();
		// Widgets of the filter bar can sit inside nested composites, so the whole tree under the
		// shell is collected.
		collect(shell, controls);
		// the source id field is the filter bar's only editable text
		Text sourceId = (Text) controls.stream().filter(c -> c instanceof Text && (c.getStyle() & SWT.READ_ONLY) == 0).findFirst().get();
		// Buttons are found by their label from the application's resource bundle, so the lookup
		// follows whatever locale that bundle was loaded for.
		String applyText = ApplicationLogic.getApplicationLogicInstance().bundle.getString("button.applyFilter");
		String clearText = ApplicationLogic.getApplicationLogicInstance().bundle.getString("info.txt963");
		Button apply = (Button) controls.stream().filter(c -> c instanceof Button && applyText.equals(((Button) c).getText())).findFirst().get();
		Button clear = (Button) controls.stream().filter(c -> c instanceof Button && clearText.equals(((Button) c).getText())).findFirst().get();

		sourceId.setText("10.0.0.1");
		// notifyListeners runs the button's selection listeners as a click would, without any real
		// input event.
		apply.notifyListeners(SWT.Selection, null);
		// Each event's source id is "server", which does not match the filter text, so all 700
		// events stay hidden while the filter is active.
		for (int i = 0; i < 700; i++)
			logger.event(System.currentTimeMillis(), Source.SYSTEM, "server", EventsConfig.TYPE_DEVICE_SYSLOG,
					Relevance.INFO, Severity.INFO, 0, "event " + i);
		clear.notifyListeners(SWT.Selection, null);

		// Of 700 events, at most 620 rows may show, which proves hidden events were trimmed; at
		// least 600 must show, so trimming did not drop them all.
		assertTrue(table.getItemCount() <= 620, "rows after clearing the filter: " + table.getItemCount());
		assertTrue(table.getItemCount() >= 600, "rows after clearing the filter: " + table.getItemCount());
	}

	/** Before any filter is applied, the table shows the events of every severity the filter lists. */
	@Test
	void anAlertEventHasItsRowBeforeAnyFilterIsApplied() {
		logger.event(System.currentTimeMillis(), Source.SYSTEM, "server", EventsConfig.TYPE_DEVICE_SYSLOG,
				Relevance.NEGATIVE, Severity.ALERT, 0, "power supply lost");

		// The table is recreated for each test, so this one event is the only row.
		assertEquals(1, table.getItemCount());
	}

	/**
	 * Depth-first: each child is added before the children inside it.
	 */
	private static void collect(Composite parent, List<Control> controls) {
		for (Control child : parent.getChildren()) {
			controls.add(child);
			if (child instanceof Composite)
				collect((Composite) child, controls);
		}
	}
}
