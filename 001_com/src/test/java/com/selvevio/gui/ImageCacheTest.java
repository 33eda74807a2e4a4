/*
 * Checks the reference counting of the shared SWT image cache. Repeated requests for one name and
 * size return the same Image, each dispose gives back one reference and only the last frees it,
 * disposeAll frees what remains, and an unknown name yields null.
 */
package com.selvevio.gui;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.swt.graphics.Image;
import org.junit.jupiter.api.Test;

class ImageCacheTest {

	@Test
	void sharedIconLivesUntilLastReferenceIsGivenBack() {
		ImageCache cache = ImageCache.getImageCache();
		Image first = cache.getImage("ok.png", 16);
		assertNotNull(first);
		assertSame(first, cache.getImage("ok.png", 16));

		cache.dispose("ok.png", 16);
		assertFalse(first.isDisposed());
		cache.dispose("ok.png", 16);
		assertTrue(first.isDisposed());

		// After the last dispose, a new request must build a fresh image and not hand back the
		// disposed one.
		Image again = cache.getImage("ok.png", 16);
		assertFalse(again.isDisposed());
		cache.disposeAll();
		assertTrue(again.isDisposed());

		assertNull(cache.getImage("no_such_icon.png", 16));
	}
}
