/*
 * Shows a floating-point JSON field either as read-only text with a unit suffix or as an editable
 * bordered text box, and checks the entry by parsing it as a double. testRange colors the text and
 * the caption label red or black. isModified compares the parsed entry against the original node
 * text, with read-only fields read from the node itself.
 */
package com.selvevio.device.jsonApiSwitches.jsonGui.widgets;

import com.fasterxml.jackson.databind.JsonNode;
import com.selvevio.gui.GuiLogicAndAdditionalWindows;
import com.selvevio.tools.helpers.CustomToolTip;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

public class JsonNodeWidget_Number extends JsonNodeWidget {
	private Control text = null;
	
	public JsonNodeWidget_Number(String json_path, String jsonFieldName, JsonNode value_json_node, String parent_api_url, JsonNode metaJsonNode) {
		super(json_path, jsonFieldName, value_json_node, parent_api_url, metaJsonNode);
	}
	
	@Override
	public Control createControl(Composite parent, boolean status) {
		// Read-only display is used for status display or a READONLY field; an empty value shows
		// "-", and otherwise the value is shown with its unit, for example "12.5 MB".
		if (status || isReadOnly()) {
			text = new Text(parent, SWT.READ_ONLY);
			text.setFont(GuiLogicAndAdditionalWindows.getInstance().textInfoFont);
			text.setBackground(parent.getBackground());
			new CustomToolTip(text, getTooltipText());
			((Text) text).setText((jsonNode.asText().length()==0) ? "-" : jsonNode.asText()+((unit!=null && unit != Unit.UNKNOWN) ? " "+unit.toString(): ""));
		}
		else {
			// The editable box holds the bare value so that it parses, and stores this widget
			// under "jsonNode" so that code holding only the Control can find it.
			text = new Text(parent, SWT.BORDER);
			new CustomToolTip((Text) text, getTooltipText());
			((Text) text).setText(jsonNode.asText());
			((Text) text).setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_WHITE));
			((Text) text).setData("jsonNode", this);
		}
		return text;
	}
	
	@Override
	public Control getControl() {
		return text;
	}

	@Override
	public boolean testRange() {
		// Double.parseDouble also accepts forms such as "1e3", text with surrounding spaces, "NaN"
		// and "Infinity", so these pass. Empty or non-numeric text turns the field red.
		if (text!=null && !text.isDisposed()) {
			boolean test = true;
			try {
				Double.parseDouble(((Text) text).getText());
				test = true;
			}
			catch(Exception e) {
				test = false;
			}
			
			if (test) text.setForeground(text.getDisplay().getSystemColor(SWT.COLOR_BLACK));
			else text.setForeground(text.getDisplay().getSystemColor(SWT.COLOR_RED));
			
			if (fieldNameLabel != null && !fieldNameLabel.isDisposed()) {
				fieldNameLabel.setForeground((test) ? fieldNameLabel.getDisplay().getSystemColor(SWT.COLOR_BLACK): fieldNameLabel.getDisplay().getSystemColor(SWT.COLOR_RED));
			}
			
			return test;
		}
		else {
			return true;
		}
	}
	
	
	public Double getValue() {
		try {
			// A read-only control may hold a unit suffix or "-", so the value is taken from the
			// original node instead.
			if (isReadOnly()) {
				return Double.parseDouble(jsonNode.asText());
			}
			return (text != null && !text.isDisposed()) ?  Double.parseDouble(((Text) text).getText()) : null;
		}
		catch(Exception e) {
			return null;
		}
	}

	@Override
	public boolean isModified() {
		// The comparison is made on parsed doubles, so original "5" and entry "5.0" are equal and
		// count as unmodified. Double.equals also treats NaN as equal to NaN. An unparseable
		// original with a valid entry counts as modified.
		Double newVal = getValue();
		if (newVal != null) {
			Double oldVal = null;
			try {
				oldVal = Double.parseDouble(jsonNode.asText());
			}
			catch(NumberFormatException e) {
				return true;
			}
			if (oldVal != null) {
				if (!oldVal.equals(newVal)) {
					return true;
				}
			}
		}
		return false;
	}

}
