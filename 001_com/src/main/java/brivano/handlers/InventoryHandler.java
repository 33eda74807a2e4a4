package brivano.handlers;

import com.selvevio.gui.GuiLogicAndAdditionalWindows;

import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.swt.widgets.Shell;

/**
 * Menu and tool handler that opens the inventory (stock taking) window.
 */
public class InventoryHandler {

	@Execute
	public void execute(Shell shell) {
		// The injected shell is passed on to the stock taking window.
		GuiLogicAndAdditionalWindows.getInstance().displayStockTakingListWindow(shell);
	}
}
