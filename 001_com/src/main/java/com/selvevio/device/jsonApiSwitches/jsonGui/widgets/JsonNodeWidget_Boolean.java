/*
 * Shows a JSON boolean field and reports whether the user changed it. createControl picks the
 * control kind for the mode and keeps it in button. getValue reads that control back, and
 * isModified compares the result with the original jsonNode.
 */
package com.selvevio.device.jsonApiSwitches.jsonGui.widgets;

import com.fasterxml.jackson.databind.JsonNode;
import com.selvevio.gui.GuiLogicAndAdditionalWindows;
import com.selvevio.tools.helpers.CustomToolTip;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

/**
 * Boolean field: a check box when editable, "true" or "false" as text in read-only or status
 * mode.
 */
public class JsonNodeWidget_Boolean extends JsonNodeWidget {
	/**
	 * Holds a Text or a Button depending on the mode; it stays null until createControl runs.
	 */
	private Control button = null;

	public JsonNodeWidget_Boolean(String json_path, String jsonFieldName, JsonNode value_json_node, String parent_api_url, JsonNode metaJsonNode) {
		super(json_path, jsonFieldName, value_json_node, parent_api_url, metaJsonNode);
	}

	@Override
	public Control createControl(Composite parent, boolean status) {
		if (status || isReadOnly()) {
			button = new Text(parent, SWT.READ_ONLY);
			button.setFont(GuiLogicAndAdditionalWindows.getInstance().textInfoFont);
			button.setBackground(parent.getBackground());
			((Text) button).setText(String.valueOf(jsonNode.asBoolean()));
		} else {
			button = new Button(parent, SWT.CHECK);
			((Button) button).setSelection(jsonNode.asBoolean());
			// Only the editable check box is tagged with this widget under "jsonNode"; the
			// read-only Text gets no tag.
			button.setData("jsonNode", this);
		}
		new CustomToolTip(button, getTooltipText());
		return button;
	}

	@Override
	public Control getControl() {
		return button;
	}

	@Override
	public boolean testRange() {
		// A check box cannot hold an out-of-range value, so the check always passes.
		return true;
	}

	/**
	 * The JSON value itself when read-only, else the check box's state; null without a live
	 * control.
	 */
	public Boolean getValue() {
		if (isReadOnly()) {
			return jsonNode.asBoolean();
		}
		// In status mode on a writable field the control is a Text, so this yields null and
		// isModified reports no change.
		return (button instanceof Button && !button.isDisposed()) ? ((Button) button).getSelection() : null;
	}

	@Override
	public boolean isModified() {
		Boolean newVal = getValue();
		// A Boolean compared with a boolean is unboxed, so values are compared, not references.
		return newVal != null && newVal != jsonNode.asBoolean();
	}

}
