/*
 * Watches individual regular files for modification and notifies registered observers by running a
 * background loop over the default file-system WatchService. Callers obtain the shared instance,
 * then call watchFile, which registers the file's parent folder with the watch service and records
 * the observer under the file's absolute path. The loop blocks for signaled keys, maps each key
 * back to its folder, and calls every observer listed for a modified path. The running flag and
 * the key and observer maps are shared between the caller threads and the background loop.
 */
package com.selvevio.applicationLogic;

import com.selvevio.log.NmpLogManager;
import com.selvevio.taskExecutorService.NmpThreadExecutorService;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class FileWatcher implements Runnable {

	private static FileWatcher fileWatcher = null;

	private WatchService watcher;
	/**
	 * Maps each WatchKey to the folder it was registered for, so that event names, which are
	 * relative, can be resolved to full paths.
	 */
	private ConcurrentHashMap<WatchKey, Path> keys;
	/**
	 * Keyed by the absolute path string built from folder plus file name, which must match the
	 * string the loop builds from the key's folder plus the event name.
	 */
	private ConcurrentHashMap<String, ArrayList<FileObserver>> observers = null;
	private AtomicBoolean isRunning;

	/**
	 * ENTRY_MODIFY events on a folder carry a Path context, which makes this unchecked cast usable
	 * in the loop.
	 */
	static <T> WatchEvent<T> cast(WatchEvent<?> event) {
		return (WatchEvent<T>) event;
	}

	/**
	 * Hands this instance to a background task that runs the loop; if any step throws, the flag
	 * stays false so watchFile rejects every later call.
	 */
	private FileWatcher() {
		try {
			this.watcher = FileSystems.getDefault().newWatchService();
			this.keys = new ConcurrentHashMap<WatchKey, Path>();
			this.observers = new ConcurrentHashMap<String, ArrayList<FileObserver>>();
			this.isRunning = new AtomicBoolean(true);
			NmpThreadExecutorService.getNmpThreadExecutorService().executeSingleBackgroundTask(this);
		} catch (Exception e) {
			this.isRunning = new AtomicBoolean(false);
		}
	}

	public static FileWatcher getFileWatcherInstance() throws IOException {
		if (fileWatcher == null) {
			fileWatcher = new FileWatcher();
		}
		return fileWatcher;
	}

	public static void stop() {
		if (fileWatcher != null) {
			fileWatcher.stopFileWatcher();
		}
	}

	public void watchFile(FileObserver observer, String file) throws Exception {

		if (this.isRunning.get() != true) {
			throw new Exception("FileWatcher not running!");
		}

		final Path filePath = Paths.get(file);
		final boolean isRegularFile = Files.isRegularFile(filePath);

		if (isRegularFile != true) {
			throw new IllegalArgumentException(file + " is not a regular file");
		}

		// Made absolute so the stored key matches the loop's lookup, e.g. relative "conf/a.txt"
		// becomes the absolute folder path plus "a.txt".
		final Path folderPath = filePath.toAbsolutePath().getParent();

		// extract the file name from file path
		final String observedFileName = filePath.getFileName().toString();

		registerObserver(observer, folderPath, observedFileName);
	}

	private void registerObserver(FileObserver observer, Path observedFileFolder, String observedFileName)
			throws IOException {

		// add other observers to this file if are present
		ArrayList<FileObserver> fileObservers = observers.get(observedFileFolder.resolve(observedFileName).toString());
		if (fileObservers == null) {
			fileObservers = new ArrayList<FileObserver>();
			observers.put(observedFileFolder.resolve(observedFileName).toString(), fileObservers);
		}

		// only add if this is not already an observer of this file
		if (!fileObservers.contains(observer)) {
			fileObservers.add(observer);
		}

		// register a folder in WatchService to listen on file modifications
		WatchKey key = observedFileFolder.register(this.watcher, StandardWatchEventKinds.ENTRY_MODIFY);
		this.keys.put(key, observedFileFolder);
	}

	@Override
	public void run() {
		// wait for key to be signaled
		WatchKey key;
		try {
			while (this.isRunning.get()) {
				// Blocks until a key is signaled; closing the watcher makes this throw, which ends
				// the loop through the outer catch.
				key = this.watcher.take();
				Path dir = this.keys.get(key);
				if (dir == null) {
					continue;
				}

				for (WatchEvent<?> event : key.pollEvents()) {
					WatchEvent.Kind<?> kind = event.kind();

					// OVERFLOW means events were lost and carries no file name, so it cannot be
					// matched to an observer.
					if (kind == StandardWatchEventKinds.OVERFLOW) {
						continue;
					}

					WatchEvent<Path> ev = cast(event);
					Path name = ev.context();
					Path child = dir.resolve(name);

					// Modifications to unwatched files in a watched folder are ignored; observers
					// receive only the bare file name.
					if (Files.isRegularFile(child) && observers.containsKey(child.toString())) {
						ArrayList<FileObserver> fileObservers = observers.get(child.toString());
						if (fileObservers != null)
							for (FileObserver fileObserver : fileObservers) {
								// Each observer's exception is logged separately so the remaining
								// observers are still notified.
								try {
									fileObserver.onModified(name.toString());
								} catch (Exception e) {
									NmpLogManager.getLogManager().debugLog(e);
								}
							}
					}
				}

				// Reset key to receive further events
				key.reset();
			}
		} catch (Exception e2) {
			this.isRunning.set(false);
			NmpLogManager.getLogManager().debugLog(e2);
		}
	}

	private void stopFileWatcher() {
		// The flag is cleared before closing, so the loop does not continue once its blocked take
		// is released.
		this.isRunning.set(false);
		if (this.watcher != null) {
			try {
				this.watcher.close();
			} catch (Exception e) {
				NmpLogManager.getLogManager().debugLog(e);
			}
		}
	}
}
