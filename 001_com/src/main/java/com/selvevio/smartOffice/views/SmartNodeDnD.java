package com.selvevio.smartOffice.views;

import java.util.ArrayList;

/**
 * The objects being dragged inside the smart office views. SWT transfers only a marker text, so
 * the drag source puts the dragged objects here and the drop target takes them from here.
 */
public final class SmartNodeDnD {

	/**
	 * Created on the first call to getSmartNodeDnd; the one instance is shared by every drag
	 * source and drop target.
	 */
	private static SmartNodeDnD smartNodeDnD = null;

	private final ArrayList<Object> dragElements = new ArrayList<>();

	private SmartNodeDnD() {
	}

	public static synchronized SmartNodeDnD getSmartNodeDnd() {
		if (smartNodeDnD == null)
			smartNodeDnD = new SmartNodeDnD();
		return smartNodeDnD;
	}

	public void clear() {
		dragElements.clear();
	}

	public void addDragElement(Object element) {
		// Null elements are ignored, so the list never holds null.
		if (element != null)
			dragElements.add(element);
	}

	/**
	 * A copy of the dragged objects.
	 */
	public ArrayList<Object> getDragElements() {
		return new ArrayList<>(dragElements);
	}
}
