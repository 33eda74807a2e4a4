package com.selvevio.device.jsonApiSwitches.jsonGui.widgets;

import com.fasterxml.jackson.databind.JsonNode;
import com.selvevio.gui.GuiLogicAndAdditionalWindows;
import com.selvevio.tools.helpers.CustomToolTip;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

/**
 * Text field. A writable ENUM is a drop-down of the option names; other writable strings are a
 * bordered Text (masked for PASSWORD). In read-only or status mode it shows the value (an enum's
 * option name), or "-" when the value is empty. Input is checked against the metadata's length
 * limits and mustmatch pattern.
 */
public class JsonNodeWidget_String extends JsonNodeWidget {
	private Control text = null;

	public JsonNodeWidget_String(String json_path, String jsonFieldName, JsonNode value_json_node, String parent_api_url, JsonNode metaJsonNode) {
		super(json_path, jsonFieldName, value_json_node, parent_api_url, metaJsonNode);
	}

	@Override
	public Control createControl(Composite parent, boolean status) {
		if (status || isReadOnly()) {
			text = new Text(parent, SWT.READ_ONLY);
			text.setFont(GuiLogicAndAdditionalWindows.getInstance().textInfoFont);
			text.setBackground(parent.getBackground());
			new CustomToolTip(text, getTooltipText());
			String value = jsonNode.asText();
			// The option name replaces the raw value only when the metadata has a matching option.
			// Otherwise the raw value is shown.
			if (type == Type.ENUM && getEnumOptionName(value, metaJsonNode) != null) {
				value = getEnumOptionName(value, metaJsonNode);
			}
			((Text) text).setText((value.length() == 0) ? "-" : value + ((unit != null && unit != Unit.UNKNOWN) ? " " + unit.toString() : ""));
		} else if (type == Type.ENUM) {
			text = new Combo(parent, SWT.READ_ONLY);
			new CustomToolTip(text, getTooltipText());
			((Combo) text).setItems(getEnumOptionsNames(metaJsonNode));
			String name = getEnumOptionName(jsonNode.asText(), metaJsonNode);
			// When the value matches no option, the combo stays blank. getValue then returns the
			// original value, so the field is not counted as modified.
			if (name != null) {
				((Combo) text).setText(name);
			}
			text.setData("jsonNode", this);
		} else {
			text = new Text(parent, SWT.BORDER | ((type == Type.PASSWORD) ? SWT.PASSWORD : SWT.NONE));
			new CustomToolTip(text, getTooltipText());
			((Text) text).setText(jsonNode.asText());
			text.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_WHITE));
			((Text) text).addModifyListener(e -> testRange());
			text.setData("jsonNode", this);
		}
		return text;
	}

	@Override
	public Control getControl() {
		return text;
	}

	@Override
	public boolean testRange() {
		// Only an editable Text is checked. Combo values come from the option list, and read-only
		// or status controls always pass.
		if (text != null && !text.isDisposed() && text instanceof Text && !isReadOnly()) {
			String value = ((Text) text).getText();
			// -255 means no limit. Example: minLength 3 with maxLength -255 rejects "ab" and
			// accepts any longer text.
			boolean test = testRange(value)
					&& (minLength == -255 || value.length() >= minLength)
					&& (maxLength == -255 || value.length() <= maxLength);
			if (test && mustmatch != null) {
				try {
					// String.matches needs the whole text to match, e.g. "[0-9]+" rejects "12a".
					test = value.matches(mustmatch);
				} catch (Exception e) {
					// a pattern the device sends that Java cannot read does not block the input
				}
			}
			// The text and its field name label turn red together on failure and black once the
			// value passes.
			text.setForeground(text.getDisplay().getSystemColor(test ? SWT.COLOR_BLACK : SWT.COLOR_RED));
			if (fieldNameLabel != null && !fieldNameLabel.isDisposed()) {
				fieldNameLabel.setForeground((test) ? fieldNameLabel.getDisplay().getSystemColor(SWT.COLOR_BLACK) : fieldNameLabel.getDisplay().getSystemColor(SWT.COLOR_RED));
			}
			return test;
		}
		return true;
	}

	/**
	 * The value to send: the JSON value itself when read-only, an enum's option key, or the typed
	 * text. Null when there is no live control.
	 */
	public String getValue() {
		if (isReadOnly()) {
			return jsonNode.asText();
		}
		if (text == null || text.isDisposed()) {
			return null;
		}
		if (text instanceof Combo) {
			String name = ((Combo) text).getText();
			// Empty combo text means no option is picked, so the original value is kept.
			return (name.length() == 0) ? jsonNode.asText() : getEnumOptionValue(name, metaJsonNode);
		}
		return ((Text) text).getText();
	}

	@Override
	public boolean isModified() {
		String newVal = getValue();
		return newVal != null && !newVal.equals(jsonNode.asText());
	}

}
