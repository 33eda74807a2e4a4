package com.selvevio.device.fisecFm100;

import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.log.NmpLogManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;

/**
 * Tab showing the web interface of the FiSec FM100 (http://device address/). The browser of the
 * tab shown last is reloaded when a trap of the device arrives in client mode.
 */
public class FisecFm100CTabBrowser {

	/**
	 * Only the browser created last is kept, so refreshBrowser reloads only that tab.
	 */
	private static Browser browser = null;

	public void createTextInfo(DeviceObject device, CTabFolder cTabFolder) {
		CTabItem cTabFolderItem = new CTabItem(cTabFolder, SWT.NONE);
		cTabFolderItem.setText("Web Interface");
		try {
			// Without a browser engine the constructor can throw SWTError, which is not an
			// Exception; hence the two catches.
			browser = new Browser(cTabFolder, SWT.NONE);
			browser.setUrl("http://" + device.getDeviceAddress() + "/");
			cTabFolderItem.setControl(browser);
		} catch (Exception e) {
			// no browser engine on this system: the tab stays empty
			NmpLogManager.getLogManager().debugLog(e);
		} catch (SWTError e) {
			// no browser engine on this system: the tab stays empty
			NmpLogManager.getLogManager().debugLog(new Exception(e));
		}
	}

	/** Reloads the open web interface (from any thread). */
	public static void refreshBrowser() {
		// Read once into a local, so the same browser is checked and refreshed even if another tab
		// replaces the field meanwhile.
		final Browser b = browser;
		if (b == null || b.isDisposed()) return;
		b.getDisplay().asyncExec(() -> {
			// Checked again on the UI thread, since the tab may be closed between asyncExec and
			// the run.
			if (!b.isDisposed()) b.refresh();
		});
	}
}
