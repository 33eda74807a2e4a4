package com.selvevio.TMv2;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ScrollBar;

/**
 * Scrollable, zoomable canvas that shows the background image of a topology map. Map elements are
 * child controls whose "location" data holds their position in map (image) coordinates; the
 * canvas places them at mapStart + location * zoom whenever the view changes. The view is a scale
 * and a translation, stored on the tree node as map settings {{scale, 0, tx}, {0, scale, ty}}.
 */
public class MapImageCanvas extends Canvas {

	/**
	 * Each zoom step multiplies or divides the scale by 1.25. The scale is kept within 0.05 and
	 * 20.
	 */
	private static final double ZOOM_FACTOR = 1.25;
	private static final double MIN_SCALE = 0.05;
	private static final double MAX_SCALE = 20.0;

	private final TopologyManager topologyManager;

	private double scale = 1.0;
	private double tx = 0.0;
	private double ty = 0.0;

	/** The background scaled to the current zoom, rebuilt on demand. */
	private Image screenImage = null;
	/**
	 * -1 never equals a valid scale, so this value forces a rebuild on the next paint.
	 */
	private double screenImageScale = -1;

	public MapImageCanvas(Composite parent, TopologyManager topologyManager) {
		// paintBackground fills the whole client area itself, so no background erase is needed.
		// Double buffering avoids flicker.
		super(parent, SWT.H_SCROLL | SWT.V_SCROLL | SWT.NO_BACKGROUND | SWT.DOUBLE_BUFFERED);
		this.topologyManager = topologyManager;

		addListener(SWT.Paint, new Listener() {
			public void handleEvent(Event event) {
				paintBackground(event.gc);
			}
		});
		addListener(SWT.Resize, new Listener() {
			public void handleEvent(Event event) {
				updateView();
			}
		});
		getHorizontalBar().addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				scrollBoth(getHorizontalBar(), getVerticalBar());
			}
		});
		getVerticalBar().addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				scrollBoth(getHorizontalBar(), getVerticalBar());
			}
		});
		addListener(SWT.Dispose, new Listener() {
			public void handleEvent(Event event) {
				disposeScreenImage();
			}
		});
	}

	private Image sourceImage() {
		Image img = topologyManager.getMapBackgroundImage();
		return (img != null && !img.isDisposed()) ? img : null;
	}

	private void paintBackground(GC gc) {
		Rectangle client = getClientArea();
		gc.setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
		gc.fillRectangle(client);
		Image src = sourceImage();
		if (src == null) {
			return;
		}
		// The scaled copy is rebuilt only when the zoom changed or the copy was dropped; scrolling
		// just redraws it at a new offset. Example: an 800x600 image at scale 1.25 gives a
		// 1000x750 copy.
		if (screenImage == null || screenImage.isDisposed() || screenImageScale != scale) {
			disposeScreenImage();
			Rectangle b = src.getBounds();
			// The size is at least 1 pixel, because an SWT Image cannot have a zero width or
			// height.
			int w = Math.max(1, (int) Math.round(b.width * scale));
			int h = Math.max(1, (int) Math.round(b.height * scale));
			screenImage = new Image(getDisplay(), w, h);
			GC igc = new GC(screenImage);
			igc.setInterpolation(SWT.HIGH);
			igc.drawImage(src, 0, 0, b.width, b.height, 0, 0, w, h);
			// The GC holds an OS resource and is released as soon as the copy is drawn.
			igc.dispose();
			screenImageScale = scale;
		}
		Point start = getMapStartPoint();
		gc.drawImage(screenImage, start.x, start.y);
	}

	/** Drops the cached scaled background, so the next paint renders the current image again. */
	public void disposeScreenImage() {
		if (screenImage != null && !screenImage.isDisposed()) {
			screenImage.dispose();
		}
		screenImage = null;
		screenImageScale = -1;
	}

	/** Takes the topology manager's current background and shows it unzoomed from its corner. */
	public void setImage() {
		disposeScreenImage();
		scale = 1.0;
		tx = 0;
		ty = 0;
		updateView();
	}

	/** Canvas point where the top-left corner of the map is drawn. */
	public Point getMapStartPoint() {
		return new Point((int) Math.round(tx), (int) Math.round(ty));
	}

	/** Size of the map on the canvas at the current zoom. */
	public Point getMapSize() {
		Image src = sourceImage();
		if (src == null) {
			return new Point(0, 0);
		}
		Rectangle b = src.getBounds();
		return new Point((int) Math.round(b.width * scale), (int) Math.round(b.height * scale));
	}

	/** Converts a canvas point into map coordinates. */
	public Point transformLocation(Point canvasPoint) {
		// This is the inverse of toCanvas. Example: with scale 2 and tx -100, canvas x 300 becomes
		// map x (300 + 100) / 2 = 200.
		return new Point((int) Math.round((canvasPoint.x - tx) / scale), (int) Math.round((canvasPoint.y - ty) / scale));
	}

	private Point toCanvas(Point mapPoint) {
		return new Point((int) Math.round(mapPoint.x * scale + tx), (int) Math.round(mapPoint.y * scale + ty));
	}

	public Double[][] getMapSettings() {
		return new Double[][] { { scale, 0.0, tx }, { 0.0, scale, ty } };
	}

	public void setMapSettings(Double[][] settings) {
		// Only scale, tx and ty are read. A malformed array leaves the view unchanged.
		if (settings == null || settings.length < 2 || settings[0].length < 3 || settings[1].length < 3
				|| settings[0][0] == null || settings[0][2] == null || settings[1][2] == null) {
			return;
		}
		// The stored translation is taken as it is; updateView then clamps it to the current
		// canvas size.
		scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, settings[0][0]));
		tx = settings[0][2];
		ty = settings[1][2];
		updateView();
	}

	public void zoomIn(Point pt) {
		zoomAt(pt, ZOOM_FACTOR);
	}

	public void zoomOut(Point pt) {
		zoomAt(pt, 1 / ZOOM_FACTOR);
	}

	/** Zooms by factor around pt (canvas coordinates); null means the middle of the canvas. */
	private void zoomAt(Point pt, double factor) {
		if (sourceImage() == null) {
			return;
		}
		Rectangle client = getClientArea();
		double px = (pt != null) ? pt.x : client.width / 2.0;
		double py = (pt != null) ? pt.y : client.height / 2.0;
		// f is the change that remains after clamping, so at a zoom limit the point under pt does
		// not drift.
		double newScale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * factor));
		double f = newScale / scale;
		// Keeps the map point under (px, py) at the same canvas spot. Example: px 200, tx 0 and f
		// 1.25 give tx = 200 - 200 * 1.25 = -50.
		tx = px - (px - tx) * f;
		ty = py - (py - ty) * f;
		scale = newScale;
		updateView();
	}

	/** Scales the whole map into the visible area. */
	public void fitCanvas() {
		Image src = sourceImage();
		if (src == null) {
			return;
		}
		Rectangle b = src.getBounds();
		Rectangle client = getClientArea();
		if (b.width == 0 || b.height == 0 || client.width == 0 || client.height == 0) {
			return;
		}
		// Takes the smaller of the two ratios so that the whole map fits. Example: a 2000x1000
		// image in a 500x400 area gives min(0.25, 0.4) = 0.25.
		scale = Math.max(MIN_SCALE, Math.min((double) client.width / b.width, (double) client.height / b.height));
		tx = 0;
		ty = 0;
		updateView();
	}

	/** Shows the map at its real size from its top-left corner. */
	public void showOriginal() {
		scale = 1.0;
		tx = 0;
		ty = 0;
		updateView();
	}

	/** Moves the view to the scroll bars' selections. */
	public void scrollBoth(ScrollBar hBar, ScrollBar vBar) {
		if (hBar != null && hBar.getEnabled()) {
			// A bar's selection is the distance scrolled, so the translation is its negative.
			tx = -hBar.getSelection();
		}
		if (vBar != null && vBar.getEnabled()) {
			ty = -vBar.getSelection();
		}
		updateView();
	}

	/**
	 * Keeps the map inside the view where it is larger than the view, pins it to the corner where
	 * it is smaller, sets the scroll bars and moves the child controls to their map locations.
	 */
	private void updateView() {
		if (isDisposed()) {
			return;
		}
		Rectangle client = getClientArea();
		Point size = getMapSize();
		// Keeps tx between client width minus map width and 0, so no blank edge shows where the
		// map is wider than the view. Example: a map 1000 wide in a view 600 wide allows tx from
		// -400 to 0.
		tx = clamp(tx, client.width - size.x);
		ty = clamp(ty, client.height - size.y);
		syncBar(getHorizontalBar(), size.x, client.width, tx);
		syncBar(getVerticalBar(), size.y, client.height, ty);
		placeChildren();
		redraw();
	}

	private static double clamp(double t, int min) {
		// A min of 0 or more means the map fits, so it is pinned to the top-left corner.
		if (min >= 0) {
			return 0;
		}
		return Math.max(min, Math.min(0, t));
	}

	private static void syncBar(ScrollBar bar, int mapSize, int viewSize, double t) {
		if (bar == null) {
			return;
		}
		if (mapSize <= viewSize || viewSize <= 0) {
			bar.setEnabled(false);
			// A disabled bar gets a neutral range, so its selection reads 0.
			bar.setValues(0, 0, 1, 1, 1, 1);
			return;
		}
		bar.setEnabled(true);
		// Selection is -t, the range is 0 to mapSize and the thumb is the view size. The increment
		// is 1/20 of the view, at least 1, and a page is one view.
		bar.setValues((int) Math.round(-t), 0, mapSize, viewSize, Math.max(1, viewSize / 20), Math.max(1, viewSize));
	}

	private void placeChildren() {
		for (Control child : getChildren()) {
			// Labels are moved with the element they belong to, not on their own. Controls without
			// a Point location stay where they are.
			if (child instanceof Label || !(child.getData("location") instanceof Point)) {
				continue;
			}
			child.setLocation(toCanvas((Point) child.getData("location")));
			if (child.getData("label") instanceof Label) {
				Label label = (Label) child.getData("label");
				if (!label.isDisposed()) {
					// The label is centred under its element, 5 pixels below it.
					label.setLocation(child.getLocation().x + child.getSize().x / 2 - label.getSize().x / 2,
							child.getLocation().y + child.getSize().y + 5);
				}
			}
		}
	}
}
