package com.selvevio.smartOffice.views.smartNode.director;

import org.eclipse.swt.graphics.Rectangle;

/**
 * One element of a control panel page of a smart director: its index in the director's element
 * list, name, place in the page order and size in percent of the page width. The rectangle is
 * where it was painted last.
 */
public class GuiElement {

	private final int index;
	private final String name;
	private final int order;
	private final int height;
	private final int width;
	/**
	 * Stays null until setRectangle is called, so a reader must allow for an element not yet
	 * painted.
	 */
	private Rectangle rectangle = null;

	/**
	 * The values are stored as given; no range is checked.
	 */
	public GuiElement(int index, String name, int order, int height, int width) {
		this.index = index;
		this.name = name;
		this.order = order;
		this.height = height;
		this.width = width;
	}

	public String getName() {
		return name;
	}

	public int getOrder() {
		return order;
	}

	public int getHeight() {
		return height;
	}

	public int getWidth() {
		return width;
	}

	public Rectangle getRectangle() {
		return rectangle;
	}

	public void setRectangle(Rectangle rectangle) {
		this.rectangle = rectangle;
	}
}
