package com.selvevio.tools;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.client_server.client.ClientCommands;
import com.selvevio.gui.GuiApplicationMain;
import com.selvevio.gui.NmpClientLoginPrompt;

import brivano.NmpV2GuiController;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;

/**
 * NMP Client: logs in as another user without restarting. The login prompt logs the current user
 * out once the new credentials are sent; closing it before leaves the current user logged in.
 */
public class ChangeNmpClientUser {

	/**
	 * This must run on the SWT UI thread, because it opens a prompt and notifies menu listeners.
	 */
	public static void changeUser(Shell mainShell) {
		ApplicationLogic al = ApplicationLogic.getApplicationLogicInstance();
		// The checks below read the login state after this constructor returns, so they see the
		// outcome of the prompt.
		new NmpClientLoginPrompt(mainShell, true);
		if (al.getCurrentApplicationStatus()) {
			// a user logged in: the classic Tools menu sets its items for the new rights as when it opens (the Eclipse 4
			// menu runs them), and the window's title, menus, tool bars and perspective follow the new user
			GuiApplicationMain.getGuiApplicationMainInstance().getMenuBarItem(al.bundle.getString("nmpClient.tool.userManager"))
					.getParent().notifyListeners(SWT.Show, new Event());
			NmpV2GuiController.getNmpV2GuiController().updateGuiModelOnUserLogin();
		}
		if (ClientCommands.getClientCommands().connectionStatus) {
			// logged in: the new user, or the current one when the prompt was closed unused
			al.setCurrentApplicationStatus(true);
		} else if (!mainShell.isDisposed()) {
			// the old user is logged out and nobody logged in: the client can't go on
			mainShell.close();
		}
	}
}
