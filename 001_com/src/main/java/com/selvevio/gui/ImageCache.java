package com.selvevio.gui;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.eclipse.swt.graphics.Image;

import com.selvevio.log.NmpLogManager;

/**
 * Shared icons of the application, loaded once from
 * /icons/o_collection_office/&lt;size&gt;x&lt;size&gt;/&lt;name&gt; on the class path. Every getImage
 * takes a reference and every dispose gives one back; the image is disposed when the last
 * reference is returned, or by disposeAll at shutdown.
 */
public class ImageCache {

	/**
	 * Created lazily on first use, under the class lock.
	 */
	private static ImageCache imageCache = null;

	private final HashMap<String, Image> images = new HashMap<String, Image>();
	private final HashMap<String, Integer> references = new HashMap<String, Integer>();

	private ImageCache() {
	}

	public static synchronized ImageCache getImageCache() {
		if (imageCache == null) {
			imageCache = new ImageCache();
		}
		return imageCache;
	}

	private static String key(String name, int size) {
		// E.g. name "save.png" and size 16 give "16x16/save.png", which is also the resource path
		// below the icons folder.
		return size + "x" + size + "/" + name;
	}

	/**
	 * Returns the icon of the given name and size, or null when no such resource exists.
	 */
	public synchronized Image getImage(String name, int size) {
		String key = key(name, size);
		Image image = images.get(key);
		// An image disposed outside the cache is reloaded and its count restarts from 0, so
		// references taken before are no longer counted.
		if (image == null || image.isDisposed()) {
			image = null;
			InputStream is = ImageCache.class.getResourceAsStream("/icons/o_collection_office/" + key);
			if (is == null) {
				// A missing resource is neither cached nor counted.
				return null;
			}
			try {
				// If decoding fails, the stream is still closed and nothing is cached; the
				// exception reaches the caller.
				image = new Image(GuiDisplay.getDisplayInstance(), is);
			} finally {
				try {
					is.close();
				} catch (IOException e) {
					NmpLogManager.getLogManager().debugLog(e);
				}
			}
			images.put(key, image);
			references.put(key, 0);
		}
		// Counted on every call, including the one that loaded the image.
		references.put(key, references.get(key) + 1);
		return image;
	}

	/**
	 * Gives back one reference taken by getImage; the last one disposes the image.
	 */
	public synchronized void dispose(String name, int size) {
		String key = key(name, size);
		Integer count = references.get(key);
		// Does nothing without a prior getImage or after disposeAll.
		if (count == null) {
			return;
		}
		if (count > 1) {
			references.put(key, count - 1);
			return;
		}
		references.remove(key);
		Image image = images.remove(key);
		if (image != null && !image.isDisposed()) {
			image.dispose();
		}
	}

	/** Disposes every cached image, whatever references are still held. */
	public synchronized void disposeAll() {
		for (Image image : images.values()) {
			if (image != null && !image.isDisposed()) {
				image.dispose();
			}
		}
		images.clear();
		references.clear();
	}
}
