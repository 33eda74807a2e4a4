package brivano.handlers;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.gui.GuiApplicationMain;

import java.util.ResourceBundle;

import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;

/**
 * Menu handler that runs an item of the classic main window's menu bar (GuiApplicationMain.createMenuBar, built for
 * the Eclipse 4 window but not shown), as a click on it does: the item whose text holds the text of the parameter,
 * a key of the application's texts or the text itself. An item the classic menu disables is disabled here too.
 */
public class ClassicMenuItemHandler {

	@CanExecute
	public boolean canExecute(@Named("brivano.commandparameter.classicMenuItem") String text) {
		// No GuiApplicationMain yet, or no item with that text, disables the command, so execute
		// only runs with a found item.
		MenuItem item = getMenuBarItem(text);
		return item != null && item.isEnabled();
	}

	@Execute
	public void execute(@Named("brivano.commandparameter.classicMenuItem") String text) {
		// Only the item's selection listeners run; the item's own selection state is not changed.
		getMenuBarItem(text).notifyListeners(SWT.Selection, new Event());
	}

	private MenuItem getMenuBarItem(String text) {
		ResourceBundle bundle = ApplicationLogic.getApplicationLogicInstance().bundle;
		GuiApplicationMain gui = GuiApplicationMain.getGuiApplicationMainInstance();
		// The parameter is tried as a key first, so one key matches the item in every language;
		// text that is no key is matched as given.
		return gui == null ? null : gui.getMenuBarItem(bundle.containsKey(text) ? bundle.getString(text) : text);
	}
}
