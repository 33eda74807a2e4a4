package com.selvevio.client_server.server.zoneApp.shape;

import java.util.ArrayList;
import java.util.List;

/**
 * Request body of the zones view's "add and edit shapes": all shapes of a location as the web
 * client has them (new ones with temporary ids) and the ids of the shapes it removed.
 */
public class ShapesWrapper {

	/**
	 * Both lists start empty, so a request body that leaves out a key gives an empty list rather
	 * than null.
	 */
	private List<Shape> shapes = new ArrayList<>();
	private List<Integer> shapesRemoved = new ArrayList<>();

	public List<Shape> getShapes() {
		return shapes;
	}

	public void setShapes(List<Shape> shapes) {
		this.shapes = shapes;
	}

	public List<Integer> getShapesRemoved() {
		return shapesRemoved;
	}

	public void setShapesRemoved(List<Integer> shapesRemoved) {
		this.shapesRemoved = shapesRemoved;
	}
}
