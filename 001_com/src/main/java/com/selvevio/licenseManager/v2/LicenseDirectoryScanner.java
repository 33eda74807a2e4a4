/*
 * Watches one folder for files that are created, deleted or modified, and reports each change to
 * the licence manager singleton. The constructor registers the watch and throws if the folder
 * can't be watched. run is meant for its own thread: it blocks for events and maps each event kind
 * to the manager's update mode. It stops on interrupt, on a closed watch service, or when the
 * folder's key becomes invalid.
 */
package com.selvevio.licenseManager.v2;

import com.selvevio.log.NmpLogManager;

import java.io.IOException;
import java.nio.file.ClosedWatchServiceException;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;

/**
 * Watches the licences folder and hands each licence file that is added, changed or removed to
 * the licence manager (updateLicensesContainer), until the watch is closed.
 */
public class LicenseDirectoryScanner implements Runnable {

	private final Path folder;
	private final WatchService watcher;

	public LicenseDirectoryScanner(String folderPath) throws IOException {
		this.folder = Paths.get(folderPath);
		this.watcher = FileSystems.getDefault().newWatchService();
		folder.register(watcher, StandardWatchEventKinds.ENTRY_CREATE, StandardWatchEventKinds.ENTRY_DELETE,
				StandardWatchEventKinds.ENTRY_MODIFY);
	}

	@Override
	public void run() {
		try {
			while (true) {
				// Blocks until at least one event is queued.
				WatchKey key = watcher.take();
				for (WatchEvent<?> event : key.pollEvents()) {
					// An overflow means events were lost. It is skipped and no rescan of the
					// folder follows.
					if (event.kind() == StandardWatchEventKinds.OVERFLOW)
						continue;
					// The event context is a name relative to the watched folder.
					Path file = folder.resolve((Path) event.context());
					Nmpv2LicenseManager.Definitions.LICENSE_ENTRY_UPDATE_MODE mode;
					if (event.kind() == StandardWatchEventKinds.ENTRY_CREATE)
						mode = Nmpv2LicenseManager.Definitions.LICENSE_ENTRY_UPDATE_MODE.ENTRY_CREATE;
					else if (event.kind() == StandardWatchEventKinds.ENTRY_DELETE)
						mode = Nmpv2LicenseManager.Definitions.LICENSE_ENTRY_UPDATE_MODE.ENTRY_DELETE;
					else
						mode = Nmpv2LicenseManager.Definitions.LICENSE_ENTRY_UPDATE_MODE.ENTRY_MODIFY;
					// Deletions are always forwarded, since the file no longer exists to test.
					// Creations and changes are forwarded only for regular files, so directories
					// and files already gone are ignored.
					if (mode == Nmpv2LicenseManager.Definitions.LICENSE_ENTRY_UPDATE_MODE.ENTRY_DELETE || file.toFile().isFile())
						Nmpv2LicenseManager.getLicenseManager().updateLicensesContainer(file, mode);
				}
				// Without reset the key delivers no further events. It returns false once the key
				// is invalid, for example when the folder is removed.
				if (!key.reset())
					break;
			}
		} catch (InterruptedException | ClosedWatchServiceException e) {
			// watch ended
		} catch (Exception e) {
			// Any other failure is logged and ends the thread; the watch is not restarted.
			NmpLogManager.getLogManager().debugLog(e);
		}
	}
}
