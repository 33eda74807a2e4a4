/*
 * Groups the widgets of a JSON object's fields. createControl makes a bordered two-column
 * container tagged with this widget. Children come in through addChildWidget, and their range
 * checks and modified states are combined into one result.
 */
package com.selvevio.device.jsonApiSwitches.jsonGui.widgets;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * A JSON object: a container holding a name and a control for each of its fields, in two
 * columns. Its child widgets are the fields that are sent back.
 */
public class JsonNodeWidget_Object extends JsonNodeWidget {
	private Composite container = null;

	public JsonNodeWidget_Object(String json_path, String jsonFieldName, JsonNode value_json_node, String parent_api_url, JsonNode metaJsonNode) {
		super(json_path, jsonFieldName, value_json_node, parent_api_url, metaJsonNode);
		// The list exists from construction, so children can be added before or after
		// createControl.
		jsonNodeWidget_list = new ArrayList<JsonNodeWidget>();
	}

	@Override
	public Control createControl(Composite parent, boolean status) {
		// Each call makes a new container, and getControl returns the latest one.
		container = new Composite(parent, SWT.BORDER);
		container.setLayout(new GridLayout(2, false));
		container.setData("jsonNode", this);
		return container;
	}

	@Override
	public Control getControl() {
		return container;
	}

	@Override
	public boolean testRange() {
		// &= does not short-circuit, so every child's testRange runs even after one fails, and
		// each string child still colors its own field. An object without children passes.
		boolean test = true;
		for (JsonNodeWidget child : jsonNodeWidget_list) {
			test &= child.testRange();
		}
		return test;
	}

	@Override
	public boolean isModified() {
		// Stops at the first modified child; an object without children counts as unmodified.
		for (JsonNodeWidget child : jsonNodeWidget_list) {
			if (child.isModified()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void addChildWidget(JsonNodeWidget widget) {
		jsonNodeWidget_list.add(widget);
	}

	@Override
	public ArrayList<JsonNodeWidget> getChildWidgets() {
		// Returns the live list rather than a copy, so changing it changes this object's children.
		return jsonNodeWidget_list;
	}

}
