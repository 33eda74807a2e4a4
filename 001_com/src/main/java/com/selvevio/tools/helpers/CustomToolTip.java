package com.selvevio.tools.helpers;

import org.eclipse.jface.window.DefaultToolTip;
import org.eclipse.swt.widgets.Control;

/**
 * Tooltip shown over a control with the given text; it stays while the pointer is on the control,
 * so long descriptions can be read.
 */
public class CustomToolTip extends DefaultToolTip {

	/**
	 * The text is fixed at construction. Calling setText later replaces it.
	 */
	public CustomToolTip(Control control, String text) {
		super(control);
		setText(text);
	}
}
