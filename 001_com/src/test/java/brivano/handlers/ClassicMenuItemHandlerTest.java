package brivano.handlers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvevio.gui.GuiApplicationMain;
import com.selvevio.gui.GuiDisplay;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

/**
 * The Eclipse 4 main menu's items run the items of the classic menu bar that the main window builds for them.
 */
class ClassicMenuItemHandlerTest {

	@Test
	void itemOpensTheClassicItemsWindowAndItemsOfTheOtherModeStayDisabled() {
		Shell shell = new Shell(GuiDisplay.getDisplayInstance());
		try {
			// Building the main window builds the classic menu bar whose items the handler runs.
			// Without it, canExecute finds no item.
			new GuiApplicationMain(shell);
			ClassicMenuItemHandler handler = new ClassicMenuItemHandler();

			assertTrue(handler.canExecute("menu.edit.detectDuplicatedDevices"));
			// the tool's window runs until it is closed: the timer notes the open windows and closes them
			List<String> opened = new ArrayList<String>();
			// execute blocks while the tool's window is open. The timer fires from inside that
			// loop, and closing every shell lets execute return.
			shell.getDisplay().timerExec(500, () -> Arrays.stream(shell.getShells()).forEach(window -> {
				opened.add(window.getText());
				window.close();
			}));
			handler.execute("menu.edit.detectDuplicatedDevices");
			assertEquals(List.of("Detect duplicated devices"), opened);

			// the standalone program's menu bar has no client tools
			assertFalse(handler.canExecute("nmpClient.tool.userManager"));
		} finally {
			// Disposing the shell also disposes the main window built on it, so the next test
			// starts without it.
			shell.dispose();
		}
	}
}
