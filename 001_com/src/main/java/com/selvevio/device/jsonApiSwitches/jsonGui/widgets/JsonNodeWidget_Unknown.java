/*
 * Fallback widget for a field whose JSON has no supported type. It shows a wrapped message with
 * the API URL, field name, node type and raw JSON, always passes testRange, and never reports a
 * change.
 */
package com.selvevio.device.jsonApiSwitches.jsonGui.widgets;

import com.fasterxml.jackson.databind.JsonNode;
import com.selvevio.gui.GuiLogicAndAdditionalWindows;
import com.selvevio.tools.helpers.CustomToolTip;

import org.apache.commons.lang.WordUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public class JsonNodeWidget_Unknown extends JsonNodeWidget {
	private Control text = null;
	
	public JsonNodeWidget_Unknown(String json_path, String jsonFieldName, JsonNode value_json_node, String parent_api_url) {
		// No metadata is passed, so setMetaInformation only logs a message and the caption label
		// gets its dark red background.
		super(json_path, jsonFieldName, value_json_node, parent_api_url, null);
	}
	
	/**
	 * This SWT system color id is read only when createControl builds the label, so changing it
	 * afterwards does not recolor a label that already exists.
	 */
	private int color = 3;
	public void setFontColor(int color) {
		this.color = color;
	}
	
	@Override
	public Control createControl(Composite parent, boolean status) {
		String message = "";
		// WordUtils.wrap breaks the message at spaces near 70 characters. Long words, such as a
		// URL without spaces, are not split.
		int maxLineLength = 70;		
		
		message = "UnsupportedType: "+parent_api_url+ " -> " + fieldName +" (" +jsonNode.getNodeType().toString()+": "+jsonNode.toString()+")"+")";
		
		text = new Label(parent, SWT.READ_ONLY);
		text.setFont(GuiLogicAndAdditionalWindows.getInstance().textInfoFont);
		text.setBackground(parent.getBackground());
		new CustomToolTip(text, getTooltipText());
		((Label) text).setText(WordUtils.wrap(message, maxLineLength));
		text.setForeground(text.getDisplay().getSystemColor(color));
		return text;
	}
	
	@Override
	public Control getControl() {
		return text;
	}

	@Override
	public boolean testRange() {
		return true;
	}
	
	@Override
	public boolean isModified() {
		return false;
	}

}
