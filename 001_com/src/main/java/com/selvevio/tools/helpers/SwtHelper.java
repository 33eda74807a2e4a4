package com.selvevio.tools.helpers;

import java.io.InputStream;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Small SWT helpers shared by the tool windows: text fields that carry their own input rule and
 * warning, images kept in a list for disposal, and a read-only view of a form.
 */
public class SwtHelper {

	/** How a window is opened: to add a new item, to edit one or only to view it. */
	public enum Mode {
		ADD, EDIT, VIEW
	}

	/** The rule a text field's value must follow. STRINGNULL accepts anything, empty included. */
	public enum FieldType {
		STRING, STRINGNULL, DOUBLE
	}

	/**
	 * Keys under which setTextData stores the field's rule, warning and pattern on the widget.
	 */
	private static final String DATA_FIELD_TYPE = "fieldType";
	private static final String DATA_WARN = "warnString";
	private static final String DATA_REGEX = "regex";

	/**
	 * With zero margins and spacing, nested composites line up with the surrounding grid.
	 */
	public static GridLayout gridLayoutNoSpacing(int numColumns, boolean makeColumnsEqualWidth) {
		GridLayout layout = new GridLayout(numColumns, makeColumnsEqualWidth);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		return layout;
	}

	/**
	 * Stores the rule, the warning shown when the value breaks it and an optional pattern the
	 * value must also match, for verifyAndGetWarnString.
	 */
	public static void setTextData(Text text, FieldType fieldType, String warnString, String regex) {
		text.setData(DATA_FIELD_TYPE, fieldType);
		text.setData(DATA_WARN, warnString);
		text.setData(DATA_REGEX, regex);
	}

	/** A bordered text field with the given content, width and rule. */
	public static Text insertText(Composite parent, String content, FieldType fieldType, int width, String warnString, String regex) {
		Text text = new Text(parent, SWT.BORDER);
		GridData gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		gd.widthHint = width;
		text.setLayoutData(gd);
		if (content != null) {
			text.setText(content);
		}
		setTextData(text, fieldType, warnString, regex);
		return text;
	}

	/** A label followed by an empty text field (for a two-column layout). */
	public static Text insertLabelAndText(Composite parent, String labelText, FieldType fieldType, int width, String warnString) {
		Label label = new Label(parent, SWT.NONE);
		label.setText(labelText);
		// Only the text field is returned. No pattern is set.
		return insertText(parent, null, fieldType, width, warnString, null);
	}

	/**
	 * Checks the field's value against the rule set by setTextData. Returns null when it passes,
	 * else the field's warning.
	 */
	public static String verifyAndGetWarnString(Text text) {
		String value = text.getText();
		// A field never passed to setTextData has no rule or pattern and accepts any value.
		FieldType fieldType = (FieldType) text.getData(DATA_FIELD_TYPE);
		String warnString = (String) text.getData(DATA_WARN);
		String regex = (String) text.getData(DATA_REGEX);
		boolean valid = true;
		if (fieldType == FieldType.STRING) {
			// Text made only of whitespace counts as empty.
			valid = value.trim().length() > 0;
		} else if (fieldType == FieldType.DOUBLE) {
			try {
				// Accepts whatever parseDouble accepts after trimming, e.g. " 2.5 ", "1e3" or
				// "NaN".
				Double.parseDouble(value.trim());
			} catch (NumberFormatException e) {
				valid = false;
			}
		}
		if (valid && regex != null) {
			// The pattern must match the whole untrimmed value.
			valid = value.matches(regex);
		}
		if (valid) {
			return null;
		}
		return (warnString != null) ? warnString : "Invalid value: " + value;
	}

	/**
	 * Loads an image from the class path and adds it to images, whose owner disposes them.
	 * Returns null when there is no such image.
	 */
	public static Image addImage(String path, List<Image> images) {
		// Any load failure, an unreadable image included, gives null. The stream is closed either
		// way.
		try (InputStream in = SwtHelper.class.getResourceAsStream(path)) {
			if (in == null) {
				return null;
			}
			// The image is bound to the default display. The caller disposes it through the list.
			Image image = new Image(Display.getDefault(), in);
			images.add(image);
			return image;
		} catch (Exception e) {
			return null;
		}
	}

	/** Makes a form read-only: texts stop being editable, buttons and lists are disabled. */
	public static void swtViewMode(Control[] controls) {
		// Combo is a Composite, so it must be tested before the recursive branch, or its children
		// would be walked instead.
		for (Control control : controls) {
			if (control instanceof Text) {
				((Text) control).setEditable(false);
			} else if (control instanceof Button || control instanceof Combo) {
				control.setEnabled(false);
			} else if (control instanceof Composite) {
				swtViewMode(((Composite) control).getChildren());
			}
		}
	}

	/** Selects the item with the given text; in VIEW mode the combo cannot be changed. */
	public static void findAndSelect(Combo combo, String item, Mode mode) {
		// A null or unknown item leaves the selection as it is. The enabled state is set anyway.
		int index = (item != null) ? combo.indexOf(item) : -1;
		if (index >= 0) {
			combo.select(index);
		}
		combo.setEnabled(mode != Mode.VIEW);
	}
}
