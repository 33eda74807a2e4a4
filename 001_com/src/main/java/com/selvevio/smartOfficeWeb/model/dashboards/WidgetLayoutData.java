package com.selvevio.smartOfficeWeb.model.dashboards;

import javax.persistence.Embeddable;

/**
 * Place and size of a widget in its card's grid (column, row, width, height, in grid units) and
 * the smallest size it may be shrunk to. Embedded into the widget's table.
 */
@Embeddable
public class WidgetLayoutData {

	/**
	 * A new layout is all zeros, and none of the values is checked against a range.
	 */
	private int x;
	private int y;
	private int w;
	private int h;
	/**
	 * minH and minW are only stored; nothing here keeps w or h from being set below them.
	 */
	private int minH;
	private int minW;

	public WidgetLayoutData() {
	}

	public int getX() { return x; }

	public void setX(int x) { this.x = x; }

	public int getY() { return y; }

	public void setY(int y) { this.y = y; }

	public int getW() { return w; }

	public void setW(int w) { this.w = w; }

	public int getH() { return h; }

	public void setH(int h) { this.h = h; }

	public int getMinH() { return minH; }

	public void setMinH(int minH) { this.minH = minH; }

	public int getMinW() { return minW; }

	public void setMinW(int minW) { this.minW = minW; }
}
