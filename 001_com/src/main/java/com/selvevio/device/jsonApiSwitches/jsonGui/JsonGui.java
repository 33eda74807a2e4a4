/*
 * Builds an SWT form from a device's JSON documents by walking each object's fields and creating a
 * labelled widget for each value. It also nests a container for each object, builds array widgets
 * or one group per element for arrays, and adds a group for each linked sub-document fetched
 * through JsonHandler. The isStatus flag picks the mode: status mode shows values without
 * collecting widgets, while the other mode shows mostly READWRITE fields and collects their
 * widgets. Collected widgets go into jsonNodeWidget_list at top level or into their parent widget
 * through addChildWidget. Containers use a two-column grid, with the label on the left and the
 * control on the right.
 */
package com.selvevio.device.jsonApiSwitches.jsonGui;

import com.fasterxml.jackson.databind.JsonNode;
import com.selvevio.device.jsonApiSwitches.JsonHandler;
import com.selvevio.device.jsonApiSwitches.jsonGui.widgets.JsonNodeWidget;
import com.selvevio.device.jsonApiSwitches.jsonGui.widgets.JsonNodeWidget.AccessMode;
import com.selvevio.device.jsonApiSwitches.jsonGui.widgets.JsonNodeWidget.Type;
import com.selvevio.device.jsonApiSwitches.jsonGui.widgets.JsonNodeWidget_Action;
import com.selvevio.device.jsonApiSwitches.jsonGui.widgets.JsonNodeWidget_Array;
import com.selvevio.device.jsonApiSwitches.jsonGui.widgets.JsonNodeWidget_Array.ARRAY_TYPE;
import com.selvevio.device.jsonApiSwitches.jsonGui.widgets.JsonNodeWidget_Boolean;
import com.selvevio.device.jsonApiSwitches.jsonGui.widgets.JsonNodeWidget_Integer;
import com.selvevio.device.jsonApiSwitches.jsonGui.widgets.JsonNodeWidget_Number;
import com.selvevio.device.jsonApiSwitches.jsonGui.widgets.JsonNodeWidget_Object;
import com.selvevio.device.jsonApiSwitches.jsonGui.widgets.JsonNodeWidget_String;
import com.selvevio.device.jsonApiSwitches.jsonGui.widgets.JsonNodeWidget_Unknown;
import com.selvevio.deviceDataBeans.DeviceObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Holds the device and mode shared by the whole recursive build, plus the list that gathers
 * top-level editable widgets.
 */
public class JsonGui {
	/**
	 * Passed to array and action widgets and used to fetch linked documents.
	 */
	protected DeviceObject device;
	/**
	 * True renders a read-only status view; false renders an edit view that registers widgets.
	 */
	protected boolean isStatus = true;
	protected String api_json_id = null;

	/**
	 * Width hints in pixels, applied only in edit mode to text fields and numeric fields.
	 */
	protected int STANDARD_GRID_DATA_WIDTH_TEXT = 150;
	protected int STANDARD_GRID_DATA_WIDTH_NUMBER = 50;

	/**
	 * Starts null, and neither the constructor nor this class assigns it, so it must be set before
	 * an edit-mode build adds a top-level widget.
	 */
	protected ArrayList<JsonNodeWidget> jsonNodeWidget_list = null;
	
	/**
	 * Only stores its arguments; no widgets are built until processJsonNode is called.
	 */
	public JsonGui(DeviceObject device, boolean isStatus, String api_json_id) {
		this.device = device;
		this.isStatus = isStatus;
		this.api_json_id = api_json_id;

	}
	
	
	/**
	 * Renders every field of jsonNode into parentContainer, recursing into objects and linked
	 * documents. jsonPath grows by "/key" per level, and metaJsonNode is the matching meta subtree
	 * or null. arrayChild, arrayPrimaryKeyMap and arrayElement are set only below an
	 * array-of-objects element and are handed unchanged to nested calls.
	 */
	protected void processJsonNode(Composite parentContainer, JsonNodeWidget parentJsonNodeWidget, String api_json_id, String jsonPath, JsonNode jsonNode, JsonNode metaJsonNode, boolean arrayChild, HashMap<String, String> arrayPrimaryKeyMap, JsonNode arrayElement) {
		
		// A missing document produces one red error label in place of its fields.
		if (jsonNode == null) {
			setErrorMessage(parentContainer, "JSON init error! ("+api_json_id+")");
			return;
		}
		
		Iterator<String> fieldNames = null;
		
		// field order follows the meta node if present
		if (metaJsonNode != null) {
			// With a meta node, only keys named in the meta are rendered, so data keys absent from
			// the meta never appear.
			fieldNames = metaJsonNode.fieldNames();
		} else {
			fieldNames = jsonNode.fieldNames();
		}		
		
		// Links are expanded before the field loop, so linked groups sit above this object's own
		// fields.
		if (jsonNode.has("_links")) {
			processLinksItem(parentContainer, api_json_id, jsonNode.get("_links"));
		}
		
		
		
		while (fieldNames.hasNext()) {
			String key = fieldNames.next();

            if (key.equals("_links")) {
                // already handled links node
                continue;
            }

            // Embedded content is skipped entirely and never rendered.
            if (key.equals("_embedded")) {
                continue;
            }

            if (key.equals("_meta")) {
                // not interessted in _meta here
                continue;
            }
            
            
            JsonNode entryValueJsonNode = null;
	
			if (jsonNode.has(key)) {
				entryValueJsonNode = jsonNode.get(key);					
			}
			
			// This can only happen when the meta drives the order and names a key the data lacks,
			// so metaJsonNode is non-null here. A JSON null value still yields a node, not Java
			// null.
			if (entryValueJsonNode == null) {
				System.err.println("no node for key "+key+": " + jsonPath + " : " + jsonNode.toString() + " " + metaJsonNode.toString());
				continue;
			} else {
				
				
				// For example, a null path with key "wifi" gives "/wifi", and its child "ssid"
				// then gives "/wifi/ssid".
				String childJsonPath = (jsonPath == null ? "" : jsonPath) + "/" + key;
				
				// A JSON null also counts as a value node, so it reaches createValueNode and ends
				// in its unknown branch.
				if (entryValueJsonNode.isValueNode()) { // basic type: textNode, numberNode or booleanNode
					createValueNode(parentContainer, parentJsonNodeWidget, api_json_id, childJsonPath, key, entryValueJsonNode, JsonHandler.getJsonHandler().getMetaJsonNode(metaJsonNode, "/" + key), arrayChild, arrayPrimaryKeyMap, arrayElement);
				} else if (entryValueJsonNode.isObject()) {					
					
					JsonNode objectMetaJsonNode = JsonHandler.getJsonHandler().getMetaJsonNode(metaJsonNode, "/" + key);
										
					JsonNodeWidget_Object jsonNodeWidget = new JsonNodeWidget_Object(childJsonPath, key, entryValueJsonNode, api_json_id, objectMetaJsonNode);
					jsonNodeWidget.createFieldNameLabel(parentContainer);
					
					// The object's children are created inside this container and registered on
					// jsonNodeWidget before the object itself is registered below.
					Composite objectContainer = (Composite) jsonNodeWidget.createControl(parentContainer, isStatus);
					
					processJsonNode(objectContainer, jsonNodeWidget, api_json_id, childJsonPath, entryValueJsonNode, objectMetaJsonNode, arrayChild, arrayPrimaryKeyMap, arrayElement);
					
					if (!isStatus) {
						if (parentJsonNodeWidget == null) {
							jsonNodeWidget_list.add(jsonNodeWidget);
						} else {
							parentJsonNodeWidget.addChildWidget(jsonNodeWidget);
						}
					}
					
				} else if (entryValueJsonNode.isArray()) {
					
					JsonNode arrayMetaJsonNode = JsonHandler.getJsonHandler().getMetaJsonNode(metaJsonNode, "/" + key);
					
					// In edit mode, an array whose meta is not READWRITE gets no label or control
					// at all.
					AccessMode accessMode = JsonNodeWidget_Array.checkArrayAccessMode(arrayMetaJsonNode);
					
					ARRAY_TYPE arrayType = JsonNodeWidget_Array.checkArrayType(entryValueJsonNode);
					
					
					
					if (isStatus || (!isStatus && accessMode == AccessMode.READWRITE)) {
						if (arrayType == ARRAY_TYPE.EMPTY 
								|| arrayType == ARRAY_TYPE.LIST
								|| arrayType == ARRAY_TYPE.TWO_DIMENSIONAL_VALUE_NODES_ARRAY
								|| arrayType == ARRAY_TYPE.TWO_DIMENSIONAL_VALUE_NODES_WITH_LISTS_ARRAY
								|| arrayType == ARRAY_TYPE.UNKNOWN) {
							JsonNodeWidget_Array jsonNodeWidget = new JsonNodeWidget_Array(childJsonPath, key, entryValueJsonNode, api_json_id, arrayType, arrayMetaJsonNode, device);
							jsonNodeWidget.createFieldNameLabel(parentContainer);
							jsonNodeWidget.createControl(parentContainer, isStatus);
							if (!isStatus) {
								if (parentJsonNodeWidget == null) {
									jsonNodeWidget_list.add(jsonNodeWidget);
								} else {
									parentJsonNodeWidget.addChildWidget(jsonNodeWidget);
								}
							}
						} else if (arrayType == ARRAY_TYPE.LIST_OF_OBJECTS) {
							// Elements register with this call's parent widget, not with a widget
							// for the array, because no array widget is created in this case.
							processListOfObjects(parentContainer, parentJsonNodeWidget, api_json_id, childJsonPath, key, entryValueJsonNode, arrayMetaJsonNode);						
						} else { // should never happen
							// Only array kinds not listed above reach this point; they are shown
							// in dark red and never registered.
							JsonNodeWidget_Unknown jsonNodeWidget = new JsonNodeWidget_Unknown(childJsonPath, key, entryValueJsonNode, api_json_id);
							jsonNodeWidget.setFontColor(SWT.COLOR_DARK_RED);
							jsonNodeWidget.createFieldNameLabel(parentContainer);
							jsonNodeWidget.createControl(parentContainer, isStatus);
						}
					}
					
				} else { // should never happen
					JsonNodeWidget_Unknown jsonNodeWidget = new JsonNodeWidget_Unknown(childJsonPath, key, entryValueJsonNode, api_json_id);
					jsonNodeWidget.setFontColor(SWT.COLOR_DARK_RED);
					jsonNodeWidget.createFieldNameLabel(parentContainer);
					jsonNodeWidget.createControl(parentContainer, isStatus);
				}
				
			}

			
			
		}
	}
	
	
	

	
	/**
	 * Adds a red label as the single feedback for a failed document.
	 */
	private void setErrorMessage(Composite parentContainer, String errorMsg) {
		
		Label label = new Label(parentContainer, SWT.NONE);
		label.setText(errorMsg);
		label.setForeground(label.getDisplay().getSystemColor(SWT.COLOR_RED));
		
	} // end setErrorMessage
	
	
	
	/**
	 * For each entry of "items" that has an href, fetches that document and its meta from the
	 * device and renders it in a titled group. The recursion starts with a null parent widget and
	 * null path, so its editable widgets go to the top-level list. For example, id "/api/x" with
	 * href "wifi" or "/wifi" both give "/api/x/wifi".
	 */
	private void processLinksItem(Composite parentContainer, String api_json_id, JsonNode linksJsonNode) {
		if (linksJsonNode != null && linksJsonNode.has("items")) {
			JsonNode itemsJsonNode = linksJsonNode.get("items");
			if (itemsJsonNode != null && itemsJsonNode.isArray()) {
				Consumer<JsonNode> itemsConsumer = (JsonNode node) -> {
					if (node.has("href")) {
						
						String href = node.get("href").textValue();
						
						String href_api_url = api_json_id + (href.startsWith("/") ? "" : "/") + href;
						Group group = createGroup(parentContainer, JsonHandler.getNameFromJsonHrefItem(href));
						JsonNode hrefJsonNode = JsonHandler.getJsonHandler().getDeviceJsonNode(device, href_api_url);
						JsonNode hrefJsonNodeMeta = JsonHandler.getJsonHandler().getMetaJsonNode(hrefJsonNode);
							
						processJsonNode(group, null, href_api_url, null, hrefJsonNode, hrefJsonNodeMeta, false, null, null);
					}
				}; // end items consumer
				itemsJsonNode.forEach(itemsConsumer);
			}
		}
	} // end processLinksItem
	
	
	
	/**
	 * The group spans both columns of its parent's grid and lays out its own children in a new
	 * two-column grid.
	 */
	private Group createGroup(Composite parentContainer, String name) {
		
		Group grp = new Group(parentContainer, SWT.NONE);
		grp.setText(name);
		
        GridData grpLayoutData = new GridData(SWT.FILL, SWT.BEGINNING, true, false, 2, 1);
		grp.setLayoutData(grpLayoutData);
		grp.setLayout(new GridLayout(2, false));
		
		return grp;
	}
	
	
	
	/**
	 * Chooses the widget for one scalar value: an action button if the meta type is "action",
	 * otherwise a string, integer, number or boolean field based on the JSON node type. Missing
	 * meta yields type UNKNOWN and access READONLY, which hides the field in edit mode unless the
	 * exception for strings applies.
	 */
	public void createValueNode(Composite parentContainer, JsonNodeWidget parentJsonNodeWidget, String api_json_id, String jsonPath, String key, JsonNode valueJsonNode, JsonNode metaJsonNode, boolean arrayChild, HashMap<String, String> arrayPrimaryKeyMap, JsonNode arrayElement) {
		Type type = Type.UNKNOWN;
        
		
		if (metaJsonNode != null && metaJsonNode.has("type") && metaJsonNode.get("type").asText().equalsIgnoreCase("action")) {
			
			// In status mode, the entry-editing actions named here are hidden, while any other
			// action is shown in both modes.
			if (!isStatus || (isStatus && !(key.equals("addEntry") || key.equals("deleteEntry") || key.equals("editEntry")))) {
				JsonNodeWidget_Action jsonNodeWidget = new JsonNodeWidget_Action(jsonPath, key, valueJsonNode, api_json_id, metaJsonNode, device);
				
				// Inside an array of objects, the action receives the element's primary key values
				// so it targets that element.
				if (arrayChild && arrayPrimaryKeyMap != null) {
					jsonNodeWidget.setIndexed(arrayPrimaryKeyMap);
				}
				
				// Only editEntry receives the whole element; other actions inside arrays get just
				// the key map.
				if (arrayElement != null) {
					if (key.equals("editEntry")) {
						jsonNodeWidget.setEditValues(arrayElement);
					}
				}
				
				// Actions have no name label, so the button spans both grid columns to keep the
				// label and control pairs aligned.
				Control control = jsonNodeWidget.createControl(parentContainer, isStatus);
				GridData gd = new GridData();
				gd.horizontalSpan = 2; // button spans over both columns of griddata
				control.setLayoutData(gd);
				
				if (!isStatus) {
					if (parentJsonNodeWidget == null) {
						jsonNodeWidget_list.add(jsonNodeWidget);
					} else {
						parentJsonNodeWidget.addChildWidget(jsonNodeWidget);
					}
				}
			}
			
		} else {
			
			if (valueJsonNode.isTextual()) {
				
				type = metaJsonNode != null && metaJsonNode.has("type") && metaJsonNode.get("type").isValueNode() ? Type.fromString(metaJsonNode.get("type").textValue()) : Type.UNKNOWN;
				AccessMode accessMode =  metaJsonNode != null && metaJsonNode.has("accessmode") && metaJsonNode.get("accessmode").isValueNode() ? AccessMode.fromString(metaJsonNode.get("accessmode").textValue()) : AccessMode.READONLY;
				
				// Strings inside array-of-objects elements appear in edit mode even when
				// read-only; numbers and booleans do not get this exception.
				if (isStatus || (!isStatus && accessMode == AccessMode.READWRITE) || (arrayChild)) {
				
					JsonNodeWidget_String jsonNodeWidget = new JsonNodeWidget_String(jsonPath, key, valueJsonNode, api_json_id, metaJsonNode);
					jsonNodeWidget.createFieldNameLabel(parentContainer);
					Control control = jsonNodeWidget.createControl(parentContainer, isStatus);
					
					if (!isStatus) {
						
						// The casts below depend on createControl returning a Combo for a writable
						// enum and a Text for every other string in edit mode.
						if (type == Type.ENUM && accessMode == AccessMode.READWRITE) {
							GridData gd = new GridData();
							((Combo)control).setLayoutData(gd);
						} else {
							GridData gd = new GridData();
							gd.widthHint = STANDARD_GRID_DATA_WIDTH_TEXT;
							((Text)control).setLayoutData(gd);
						}
						
						if (parentJsonNodeWidget == null) {
							jsonNodeWidget_list.add(jsonNodeWidget);
						} else {
							parentJsonNodeWidget.addChildWidget(jsonNodeWidget);
						}
					}
				}
				
			} else if (valueJsonNode.isNumber()) {
				
				type = metaJsonNode != null && metaJsonNode.has("type") && metaJsonNode.get("type").isValueNode() ? Type.fromString(metaJsonNode.get("type").textValue()) : Type.UNKNOWN;
				AccessMode accessMode =  metaJsonNode != null && metaJsonNode.has("accessmode") && metaJsonNode.get("accessmode").isValueNode() ? AccessMode.fromString(metaJsonNode.get("accessmode").textValue()) : AccessMode.READONLY;
				
				if (isStatus || (!isStatus && accessMode == AccessMode.READWRITE)) {
				
					JsonNodeWidget jsonNodeWidget = null;
					// Only an explicit INTEGER meta type gives an integer widget; a missing or
					// other type falls back to the general number widget.
					if (type == Type.INTEGER) {
						jsonNodeWidget = new JsonNodeWidget_Integer(jsonPath, key, valueJsonNode, api_json_id, metaJsonNode);
					} else {
						jsonNodeWidget = new JsonNodeWidget_Number(jsonPath, key, valueJsonNode, api_json_id, metaJsonNode);
					}
					jsonNodeWidget.createFieldNameLabel(parentContainer);
					
					Control control = jsonNodeWidget.createControl(parentContainer, isStatus);
					// Numeric controls are cast to Text in edit mode and given the narrower width
					// hint.
					if (!isStatus) {
						GridData gd = new GridData();
						gd.widthHint = STANDARD_GRID_DATA_WIDTH_NUMBER;
						((Text)control).setLayoutData(gd);
						
						if (parentJsonNodeWidget == null) {
							jsonNodeWidget_list.add(jsonNodeWidget);
						} else {
							parentJsonNodeWidget.addChildWidget(jsonNodeWidget);
						}
					}
				
				}
				
			} else if (valueJsonNode.isBoolean()) {
				
				AccessMode accessMode =  metaJsonNode != null && metaJsonNode.has("accessmode") && metaJsonNode.get("accessmode").isValueNode() ? AccessMode.fromString(metaJsonNode.get("accessmode").textValue()) : AccessMode.READONLY;
				
				if (isStatus || (!isStatus && accessMode == AccessMode.READWRITE)) {
					
					JsonNodeWidget_Boolean jsonNodeWidget = new JsonNodeWidget_Boolean(jsonPath, key, valueJsonNode, api_json_id, metaJsonNode);
					jsonNodeWidget.createFieldNameLabel(parentContainer);
					jsonNodeWidget.createControl(parentContainer, isStatus);
					
					if (!isStatus) {
						if (parentJsonNodeWidget == null) {
							jsonNodeWidget_list.add(jsonNodeWidget);
						} else {
							parentJsonNodeWidget.addChildWidget(jsonNodeWidget);
						}
					}
					
				}
				
			} else { // should never happen
				
				// Reached by JSON nulls and other non-text, non-number, non-boolean values, which
				// are shown in red and never registered.
				JsonNodeWidget_Unknown jsonNodeWidget = new JsonNodeWidget_Unknown(jsonPath, key, valueJsonNode, api_json_id);
				jsonNodeWidget.setFontColor(SWT.COLOR_RED);
				jsonNodeWidget.createFieldNameLabel(parentContainer);
				jsonNodeWidget.createControl(parentContainer, isStatus);		
			}
			
			
			
		}
		
	} // end createValueNode
	
	
	
	/**
	 * Renders each element of an array of objects as its own untitled group. metaJsonNode may be
	 * null; when present, its "_child" node describes the element fields.
	 */
	private void processListOfObjects(Composite parentContainer, JsonNodeWidget parentJsonNodeWidget, String api_json_id, String jsonPath, String key, JsonNode listOfObjectsJsonNode, JsonNode metaJsonNode) {
		
		// The blue field name label fills the left column, and each element group is stacked
		// inside the composite in the right column.
		Composite cmpListOfObjects = createListOfObjectsComposite(parentContainer, key);
		
		Iterator<JsonNode> iterArrayElements = listOfObjectsJsonNode.elements();
		while (iterArrayElements.hasNext()) {
			
			// The group is created before the element is read, so an empty array leaves only the
			// label and an empty composite.
			Group grpArrayElement = createGroup(cmpListOfObjects, "");
				
			JsonNode arrayElement = iterArrayElements.next();
			
			// Stays null when there is no meta, no "primaryKey", or an empty or non-array
			// "primaryKey". In that case nested actions are not indexed.
			HashMap<String, String> pKey = null;
			
			if (metaJsonNode != null && metaJsonNode.has("primaryKey")) {
				
				JsonNode primaryKeysNode = metaJsonNode.get("primaryKey"); 
				if (primaryKeysNode.isArray() && primaryKeysNode.size() >= 1) {
					ArrayList<String> primaryKeys = new ArrayList<String>();
					for (JsonNode primaryKeyNode : primaryKeysNode) {
						primaryKeys.add(primaryKeyNode.asText());
					}
					
					if (primaryKeys.size() >= 1) {
						pKey = new HashMap<String, String>();
						for (String primaryKey : primaryKeys) {
							JsonNode primaryKeyItemJsonNode = arrayElement.get(primaryKey);
							// For example, primaryKey ["id"] with the element {"id":3,"name":"a"}
							// gives the map {"id":"3"}, because asText turns the number into its
							// text form.
							String primaryKeyValue = primaryKeyItemJsonNode.asText();
							pKey.put(primaryKey, primaryKeyValue);
						}
					}
				}
			}
			
			// Every element reuses the array's own jsonPath with no index added, so elements are
			// told apart only by the primary key map.
			processJsonNode(grpArrayElement, parentJsonNodeWidget, api_json_id, jsonPath, arrayElement, metaJsonNode == null ? null : metaJsonNode.get("_child"), true, pKey, arrayElement);
		}	
	}
	
	
	
	/**
	 * Creates the left-column label and a right-column composite that fills the width and has all
	 * margins set to zero. The zero margins keep the nested element groups flush with the
	 * surrounding grid.
	 */
	private Composite createListOfObjectsComposite(Composite parentContainer, String fieldName) {
		
		Label fieldNameLabel = new Label(parentContainer, SWT.NONE);
		fieldNameLabel.setText(fieldName);
		

		fieldNameLabel.setForeground(fieldNameLabel.getDisplay().getSystemColor(SWT.COLOR_BLUE));
		
		GridData fieldNamelayoutData = new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false);
		fieldNameLabel.setLayoutData(fieldNamelayoutData);
		
		
		GridLayout contentLayout = new GridLayout(2, false);
		contentLayout.marginWidth = 0;
		contentLayout.marginTop = 0;
		contentLayout.marginRight = 0;
		contentLayout.marginLeft = 0;
		contentLayout.marginHeight = 0;
		contentLayout.marginBottom = 0;
		
		Composite cmp = new Composite(parentContainer, SWT.NONE);
		cmp.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		cmp.setLayout(contentLayout);
		
		return cmp;
	}
	
}
