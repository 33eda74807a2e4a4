/*
 * Builds SWT controls that show one JSON array from a device API, either as an editable form or as
 * a read-only status view, and sorts arrays into the shapes listed in ARRAY_TYPE. The static
 * checkArrayType and checkArrayOfObjectsType pick a shape, and the caller passes that shape to the
 * constructor. createControl then runs the matching builder, which takes column names, types and
 * tooltips from the metadata's "_child" entry. Editable table builders record each row's cell
 * widgets in jsonNodeWidget_list, which isModified and getArrayChildWidgets read. getValue reads a
 * list back out of the editable text box. Row values of the fields named in the metadata's
 * "primaryKey" are handed to action widgets.
 */
package com.selvevio.device.jsonApiSwitches.jsonGui.widgets;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeType;
import com.selvevio.device.jsonApiSwitches.JsonHandler;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.gui.GuiLogicAndAdditionalWindows;
import com.selvevio.tools.helpers.CustomToolTip;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * One instance stands for one array and owns the controls it builds. It uses the jsonPath,
 * fieldName, jsonNode and parent_api_url it inherits from JsonNodeWidget, plus the helpers
 * getTooltipText, getParentApiUrl and getEnumOptionName.
 */
public class JsonNodeWidget_Array extends JsonNodeWidget {

	/**
	 * createControl has a builder for EMPTY, LIST and the two TWO_DIMENSIONAL shapes.
	 * LIST_OF_OBJECTS and UNKNOWN both end in the red fallback label.
	 */
	public static enum ARRAY_TYPE {
		EMPTY,
		LIST,
		TWO_DIMENSIONAL_VALUE_NODES_ARRAY,
		TWO_DIMENSIONAL_VALUE_NODES_WITH_LISTS_ARRAY,
		LIST_OF_OBJECTS,
		UNKNOWN
	}
	
	/**
	 * The constructor always overwrites this EMPTY default with the caller's value. The value
	 * decides which builder createControl runs and how getChildTooltipText reads the child
	 * metadata.
	 */
	private ARRAY_TYPE arrayType = ARRAY_TYPE.EMPTY;

	/**
	 * This is the metadata under "/_child". For the table shapes its field names, in their
	 * iteration order, become the column names. For LIST it describes every list element as a
	 * whole.
	 */
	private JsonNode childMetaJsonNode;
	
	/**
	 * This stays null unless the metadata holds a non-empty "primaryKey" array. Action cells get a
	 * key map only when it is set.
	 */
	private ArrayList<String> primaryKeys = null;
	
	/**
	 * This holds the control from the last createControl call. getControl returns null before the
	 * first build, and getValue checks whatever kind of control was built last.
	 */
	private Control c = null;
	
	/**
	 * Each inner list holds one array row and is added only by the editable table builders. Status
	 * tables and red placeholder labels add nothing, so an inner list can be shorter than the
	 * column count.
	 */
	protected ArrayList<ArrayList<JsonNodeWidget>> jsonNodeWidget_list = null;
	
	/**
	 * The device is passed on to action widgets and to nested list arrays so they work on the same
	 * device.
	 */
	private DeviceObject device = null;

	/**
	 * These width hints in pixels are applied by createValueNode: 150 for text cells that are not
	 * enums, and 50 for number cells (the next field).
	 */
	protected int STANDARD_GRID_DATA_WIDTH_TEXT = 150;
	protected int STANDARD_GRID_DATA_WIDTH_NUMBER = 50;

	/**
	 * metaJsonNode must not be null, because has is called on it directly below.
	 */
	public JsonNodeWidget_Array(String jsonPath, String fieldName, JsonNode valueJsonNode, String parent_api_url, ARRAY_TYPE arrayType, JsonNode metaJsonNode, DeviceObject device) {
		super(jsonPath, fieldName, valueJsonNode, parent_api_url, metaJsonNode);

		this.arrayType = arrayType;
		
		childMetaJsonNode = JsonHandler.getJsonHandler().getMetaJsonNode(metaJsonNode, "/_child");
		
		// Each entry is stored as text; for example {"primaryKey":["id","slot"]} gives
		// ["id","slot"]. A "primaryKey" that is not an array, or that is empty, leaves primaryKeys
		// null.
		if (metaJsonNode.has("primaryKey")) {
			JsonNode primaryKeysNode = metaJsonNode.get("primaryKey");
			if (primaryKeysNode.isArray() && primaryKeysNode.size()  >= 1) {
				primaryKeys = new ArrayList<String>();
				for (JsonNode primaryKeyNode: primaryKeysNode) {
					primaryKeys.add(primaryKeyNode.asText());
				}
			}
		}
		
		this.device = device;
		
	}
	
	public ARRAY_TYPE getArrayType() {
		return arrayType;
	}

	/**
	 * The built control is stored in c before it is returned, so getControl and getValue can see
	 * it. isStatus chooses the read-only status form over the editable form in every builder
	 * except the unknown fallback, which ignores it.
	 */
	@Override
	public Control createControl(Composite parentContainer, boolean isStatus) {

		if (arrayType == ARRAY_TYPE.EMPTY) {
			
			c = createEmptyArrayControl(parentContainer, isStatus);
			return c;
			
		} else if (arrayType == ARRAY_TYPE.LIST) {
			
			c = createListArrayControl(parentContainer, isStatus);
			return c;
			
		} else if (arrayType == ARRAY_TYPE.TWO_DIMENSIONAL_VALUE_NODES_ARRAY) {
			
			c = createTwoDimensionalValueNodesArrayControl(parentContainer, isStatus);
			return c;

		} else if (arrayType == ARRAY_TYPE.TWO_DIMENSIONAL_VALUE_NODES_WITH_LISTS_ARRAY) {
			
			c = createTwoDimensionalValueNodesWithListsArrayControl(parentContainer, isStatus);
			return c;
			
		}
		
		// LIST_OF_OBJECTS and UNKNOWN both reach this fallback.
		c = createUnknownArrayControl(parentContainer, isStatus);
		return c;

	}

	/**
	 * Only headers are built, because there are no rows. The editable form is a grid with a "#"
	 * column and one label per child field. The status form is a table with one column per
	 * non-action field and no items.
	 */
	private Control createEmptyArrayControl(Composite parentContainer, boolean isStatus) {
		
		if (!isStatus) {
			
			Composite c = new Composite(parentContainer, SWT.NONE);
			
			//tooltip
			new CustomToolTip(c, getTooltipText());
			
			// The names are copied into a list first because the column count must be known before
			// the GridLayout is created.
			Iterator<String> fieldNames = childMetaJsonNode.fieldNames();
			
			if (fieldNames != null) {

				ArrayList<String> fieldNamesList = new ArrayList<>();
				
				while (fieldNames.hasNext()) {
					String fieldName = fieldNames.next();
					fieldNamesList.add(fieldName);
				}

				Label l;

				int columnsNo = fieldNamesList.size();
				
				// One extra column holds the "#" row-index header, so three child fields give a
				// four-column grid.
				GridLayout gl = new GridLayout(columnsNo + 1, false);
				gl.marginWidth = 0;
				gl.marginTop = 0;
				gl.marginRight = 0;
				gl.marginLeft = 0;
				gl.marginHeight = 0;
				gl.marginBottom = 0;
				c.setLayout(gl);
				
				l = new Label(c, SWT.NONE);
				l.setText("#");
				l.setForeground(l.getDisplay().getSystemColor(SWT.COLOR_BLUE));

				for (String fieldName : fieldNamesList) {

					l = new Label(c, SWT.NONE);
					l.setText(fieldName);
					l.setForeground(l.getDisplay().getSystemColor(SWT.COLOR_BLUE));
					l.setToolTipText(getChildTooltipText(fieldName));

				}
				
				Label separator = new Label(c, SWT.SEPARATOR | SWT.HORIZONTAL);
				// The separator spans all columnsNo + 1 columns with a height hint of 0, so it
				// sits as a full-width line under the header labels.
				separator.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, columnsNo + 1, 0));

			
			}
				
			return c;
				
				
		// create status field
		} else {
			
			Table table = new Table(parentContainer, SWT.BORDER);
			
			table.setHeaderVisible(true);
			table.setLinesVisible(true);

			TableColumn tc;
			
			Iterator<String> fieldNames = childMetaJsonNode.fieldNames();
			if (fieldNames != null) {
				
				while (fieldNames.hasNext()) {
					String fieldName = fieldNames.next();
					
					JsonNode arrayItemMetaJsonNode = JsonHandler.getJsonHandler().getMetaJsonNode(childMetaJsonNode, "/" + fieldName);
				
					JsonNodeWidget.Type type = (arrayItemMetaJsonNode != null && arrayItemMetaJsonNode.has("type") && arrayItemMetaJsonNode.get("type").isValueNode()) ? JsonNodeWidget.Type.fromString(arrayItemMetaJsonNode.get("type").textValue()) : JsonNodeWidget.Type.UNKNOWN;

					// An action field would only be a button on an existing row, and an empty
					// array has no rows.
					if (type == JsonNodeWidget.Type.ACTION) {
						
						// actions get no column in empty array status fields
						
						continue;
					}
					tc = new TableColumn(table, SWT.NONE);
					tc.setText(fieldName);
					
					tc.setToolTipText(getChildTooltipText(fieldName));
					
					// Each column is sized to its header text, since no items will widen it.
					tc.pack();
					
				}
				
			}
			
			return table;
		}

	}

	/**
	 * Joins a list of scalars into one comma-separated string and skips elements whose text is
	 * empty. The editable form is a Text box whose content getValue later splits back into items.
	 * The status form is a read-only StyledText.
	 */
	private Control createListArrayControl(Composite parentContainer, boolean isStatus) {
		
		// create meta message field
		if (!isStatus) {
			String value = "";
			Iterator<JsonNode> arrayListItemElements = jsonNode.elements();
			while (arrayListItemElements.hasNext()) {
				JsonNode element = arrayListItemElements.next();

				String elementText = element.asText();

				// Empty-text elements are dropped entirely. ["a","","b"] becomes "a, b", and
				// getValue then reads back two items, not three.
				if (elementText.equals("")) {
					continue;
				}
				value = value + (value.isEmpty() ? "" : ", ") + elementText;
			}
			
			GridData gd = new GridData();
			// The box has a fixed width hint of 120 pixels whatever the content length.
			gd.widthHint = 120;
			
			Text text = new Text(parentContainer, SWT.BORDER);
			text.setLayoutData(gd);
			text.setText(value);

			//tooltip
			new CustomToolTip(text, getChildTooltipText(fieldName));
			
			return text;
			
		
		// create status field
		} else {
			
			StyledText text = new StyledText(parentContainer, SWT.NONE);
			text.setEditable(false);
			text.setFont(GuiLogicAndAdditionalWindows.getInstance().textInfoFont);
			text.setBackground(text.getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));

			//tooltip
			new CustomToolTip(text, getChildTooltipText(fieldName));
			
			String value = "";
			
			StyleRange styleRange;
			ArrayList<StyleRange> styleRangesList = new ArrayList<StyleRange>();
			// This tracks where the next element starts in the joined string. Each kept element
			// moves it forward by its own length plus 2 for the ", " separator.
			int cursor_position = 0;
			
			Iterator<JsonNode> elements = jsonNode.elements();
			while (elements.hasNext()) {
				JsonNode element = elements.next();
				String elementText = element.asText();
				
				if (elementText.equals("")) {
					continue;
				}
				value = value + (value.isEmpty() ? "" : ", ") + elementText;

				styleRange = new StyleRange();
	  			styleRange.start = cursor_position;
	  			styleRange.length = elementText.length();
	  			styleRange.background = text.getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND);
	  			styleRange.foreground = text.getDisplay().getSystemColor(SWT.COLOR_BLACK);
	  			styleRangesList.add(styleRange);

	  			// For example, ["a","","bc"] gives the ranges (start 0, length 1) and (start 3,
	  			// length 2) in "a, bc". The skipped empty element does not move the cursor, so the
	  			// ranges stay matched to the text.
	  			cursor_position += elementText.length() + 2;
			}
			
			// The text must be set before the style ranges are applied, because StyledText rejects
			// ranges that fall outside its current content.
			text.setText(value);
			
			for (StyleRange theStyleRange: styleRangesList) {
				text.setStyleRange(theStyleRange);
			}
			
			return text;
		}
		
	}

	/**
	 * Shows an array of objects whose fields are all scalars as rows and columns. The editable
	 * form is a grid: an index label, then one child widget per field, with each row's widgets
	 * recorded for isModified. The status form is a read-only table, with action buttons placed
	 * inside cells.
	 */
	private Control createTwoDimensionalValueNodesArrayControl(Composite parentContainer, boolean isStatus) {
		
		// create meta message field
		if (!isStatus) {
			
			Composite c = new Composite(parentContainer, SWT.NONE);
			
			//tooltip
			new CustomToolTip(c, getTooltipText());
			
			Iterator<String> fieldNames = childMetaJsonNode.fieldNames();
			
			if (fieldNames != null) {

				ArrayList<String> fieldNamesList = new ArrayList<>();
				
				while (fieldNames.hasNext()) {
					String fieldName = fieldNames.next();
					fieldNamesList.add(fieldName);
				}

				Iterator<JsonNode> elements = jsonNode.elements();
				
				int columnsNo = fieldNamesList.size();
				
				GridLayout gl = new GridLayout(columnsNo + 1, false);
				gl.marginWidth = 0;
				gl.marginTop = 0;
				gl.marginRight = 0;
				gl.marginLeft = 0;
				gl.marginHeight = 0;
				gl.marginBottom = 0;
				c.setLayout(gl);

				Label l;
				
				l = new Label(c, SWT.NONE);
				l.setText("#");
				l.setForeground(l.getDisplay().getSystemColor(SWT.COLOR_BLUE));
				
				for (String fieldName : fieldNamesList) {

					l = new Label(c, SWT.NONE);
					l.setText(fieldName);
					l.setForeground(l.getDisplay().getSystemColor(SWT.COLOR_BLUE));
					l.setToolTipText(getChildTooltipText(fieldName));

				}
				
				Label separator = new Label(c, SWT.SEPARATOR | SWT.HORIZONTAL);
				separator.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, columnsNo + 1, 0));

				// The row numbers shown in the "#" column start at 1.
				int rowIdx = 1;
				
				elements = jsonNode.elements();
				while (elements.hasNext()) {

					l = new Label(c, SWT.NONE);
					l.setText(Integer.toString(rowIdx));
					l.setForeground(l.getDisplay().getSystemColor(SWT.COLOR_BLUE));
					rowIdx++;

					JsonNode arrayItem = elements.next();
					
					ArrayList<JsonNodeWidget> rowJsonNodeWidgetsList = new ArrayList<>();
					
					for (String fieldName : fieldNamesList) {

						JsonNode arrayItemJsonNode = arrayItem.get(fieldName);
						// A null jsonPath is treated as empty. Field "speed" under "/ports" gives
						// "/ports/speed", and under null gives "/speed". Every row shares the same
						// path for a given field.
						String childJsonPath = (jsonPath == null ? "" : jsonPath) + "/" + fieldName;

						JsonNode arrayItemMetaJsonNode = JsonHandler.getJsonHandler().getMetaJsonNode(childMetaJsonNode, "/" + fieldName);
						
						JsonNodeWidget.Type type = (arrayItemMetaJsonNode != null && arrayItemMetaJsonNode.has("type") && arrayItemMetaJsonNode.get("type").isValueNode()) ? JsonNodeWidget.Type.fromString(arrayItemMetaJsonNode.get("type").textValue()) : JsonNodeWidget.Type.UNKNOWN;
	
						// Each field produces exactly one grid cell, either a widget or a red
						// label, so every row fills the columnsNo + 1 layout. A missing field
						// shows "no value". A nested container shows its asText value in red and
						// gets no widget.
						if (arrayItemJsonNode != null && arrayItemJsonNode.isValueNode()) {
		
							JsonNodeWidget jsonNodeWidget = createValueNode(c, this, parent_api_url, childJsonPath, fieldName, arrayItemJsonNode, arrayItemMetaJsonNode);
							
							// The cast to JsonNodeWidget_Action below relies on createValueNode
							// having built an action widget for this same metadata.
							if (type == JsonNodeWidget.Type.ACTION) {
								if (primaryKeys != null) {
									// Each primary key value is read as text from the same row.
									// For example, primaryKey ["id"] with the row {"id":7,...}
									// gives {"id":"7"}, which is passed to the action through
									// setIndexed. Each key field is read without a presence check,
									// so it is expected in every row.
									HashMap<String, String> pKey = new HashMap<String, String>();
									for (String primaryKey: primaryKeys) {
										JsonNode primaryKeyItemJsonNode = arrayItem.get(primaryKey);
										String primaryKeyValue = primaryKeyItemJsonNode.asText();
										pKey.put(primaryKey, primaryKeyValue);
									}
									
									((JsonNodeWidget_Action) jsonNodeWidget).setIndexed(pKey);
								}

								// Only the field named editEntry receives the whole row object,
								// through setEditValues.
								if (fieldName.equals("editEntry")) {
									((JsonNodeWidget_Action) jsonNodeWidget).setEditValues(arrayItem);
								}

							}

							rowJsonNodeWidgetsList.add(jsonNodeWidget); 
							
						} else {
							l = new Label(c, SWT.NONE);
							l.setText(arrayItemJsonNode != null ? arrayItemJsonNode.asText() : "no value");
							l.setForeground(l.getDisplay().getSystemColor(SWT.COLOR_RED));
						}
						
					}
					
					// The row list is stored even when every cell was a label and the list is
					// empty.
					addArrayRowChildWidgetsList(rowJsonNodeWidgetsList);
					
				}
				
			}
				
			return c;
				
				
		// create status field
		} else {
			
			Table table = new Table(parentContainer, SWT.BORDER);
			
			table.setHeaderVisible(true);
			table.setLinesVisible(true);

			TableColumn tc;
			
			Iterator<String> fieldNames = childMetaJsonNode.fieldNames();
			if (fieldNames != null) {
				
				ArrayList<String> fieldNamesList = new ArrayList<>();
				
				while (fieldNames.hasNext()) {
					String fieldName = fieldNames.next();

					JsonNode arrayItemMetaJsonNode = JsonHandler.getJsonHandler().getMetaJsonNode(childMetaJsonNode, "/" + fieldName);
				
					JsonNodeWidget.Type type = (arrayItemMetaJsonNode != null && arrayItemMetaJsonNode.has("type") && arrayItemMetaJsonNode.get("type").isValueNode()) ? JsonNodeWidget.Type.fromString(arrayItemMetaJsonNode.get("type").textValue()) : JsonNodeWidget.Type.UNKNOWN;

					if (type == JsonNodeWidget.Type.ACTION) {
						
						// editEntry and deleteEntry actions get no column in the status table.
						// Every other action field becomes a column holding a button.
						if (fieldName.equals("editEntry") || fieldName.equals("deleteEntry")) {
							continue;
						}
						
					}
					
					// fieldNamesList keeps only the fields that got a column. Walking it below
					// writes cell indexes 0 to n-1, which match the table's columns.
					fieldNamesList.add(fieldName);
					
					tc = new TableColumn(table, SWT.NONE);
					tc.setText(fieldName);
					
					tc.setToolTipText(getChildTooltipText(fieldName));
					
				}

				TableItem ti;
				Iterator<JsonNode> elements = jsonNode.elements();
				while (elements.hasNext()) {
					
					JsonNode arrayItem = elements.next();

					ti = new TableItem(table, SWT.NONE);
					
					int colIdx = 0;
					
					for (String fieldName : fieldNamesList) {

						JsonNode arrayItemMetaJsonNode = JsonHandler.getJsonHandler().getMetaJsonNode(childMetaJsonNode, "/" + fieldName);
						
						JsonNodeWidget.Type type = (arrayItemMetaJsonNode != null && arrayItemMetaJsonNode.has("type") && arrayItemMetaJsonNode.get("type").isValueNode()) ? JsonNodeWidget.Type.fromString(arrayItemMetaJsonNode.get("type").textValue()) : JsonNodeWidget.Type.UNKNOWN;
						
						// A field missing from a row shows "-" in its cell.
						String valueText = arrayItem.has(fieldName) ? arrayItem.get(fieldName).asText() : "-";

						 if (type == JsonNodeWidget.Type.ACTION) {
							 
							JsonNode arrayItemJsonNode = arrayItem.get(fieldName);
							String childJsonPath = (jsonPath == null ? "" : jsonPath) + "/" + fieldName;
							
							// The widget is created with the table as its parent so a TableEditor
							// can place its button. It is not added to jsonNodeWidget_list, so
							// status tables play no part in isModified.
							JsonNodeWidget jsonNodeWidget = createValueNode(table, this, parent_api_url, childJsonPath, fieldName, arrayItemJsonNode, JsonHandler.getJsonHandler().getMetaJsonNode(childMetaJsonNode, "/" + fieldName));

							if (primaryKeys != null) {
								HashMap<String, String> pKey = new HashMap<String, String>();
								for (String primaryKey: primaryKeys) {
									JsonNode primaryKeyItemJsonNode = arrayItem.get(primaryKey);
									String primaryKeyValue = primaryKeyItemJsonNode.asText();
									pKey.put(primaryKey, primaryKeyValue);
								}
								
								((JsonNodeWidget_Action) jsonNodeWidget).setIndexed(pKey);
							}

							// The cast expects the action widget's control to be a Button. pack
							// gives the button its preferred size before the editor stretches it
							// over the cell.
							Button actionButton = (Button) jsonNodeWidget.getControl();
							actionButton.pack();
							
							TableEditor editor = new TableEditor(table);
							editor.grabHorizontal = true;
							editor.grabVertical = true;
							editor.horizontalAlignment = SWT.CENTER;
							editor.verticalAlignment = SWT.CENTER;
							// colIdx moves forward here just as in the text branch, so later cells
							// stay in their own columns.
							editor.setEditor(actionButton, ti, colIdx++);
							
						} else {
							
							// An enum cell shows the option name from the field's metadata when
							// getEnumOptionName finds one, and the raw value otherwise.
							if (type == JsonNodeWidget.Type.ENUM) {
								String enumOptionName = getEnumOptionName(valueText, arrayItemMetaJsonNode);
								valueText = enumOptionName != null ? enumOptionName : valueText;
							}

							ti.setText(colIdx++, valueText);
						
						}
						
					}
					
				}
				
				// Columns are packed after all rows are filled, so each width fits its widest cell
				// as well as its header.
				for (TableColumn column: table.getColumns()) {
					column.pack();
				}
				
			}
			
			return table;
		}

	}

	/**
	 * Works like the value-nodes builder, but a field may also hold a list of scalars. In the
	 * editable grid such a field becomes a nested LIST array widget. In the status table its
	 * elements are joined with ", ".
	 */
	private Control createTwoDimensionalValueNodesWithListsArrayControl(Composite parentContainer, boolean isStatus) {
		
		// create meta message field
		if (!isStatus) {
			
			Composite c = new Composite(parentContainer, SWT.NONE);
			
			//tooltip
			new CustomToolTip(c, getTooltipText());
			
			Iterator<String> fieldNames = childMetaJsonNode.fieldNames();
			
			if (fieldNames != null) {

				ArrayList<String> fieldNamesList = new ArrayList<>();
				
				while (fieldNames.hasNext()) {
					String fieldName = fieldNames.next();
					fieldNamesList.add(fieldName);
				}

				Label l;
				
				int columnsNo = fieldNamesList.size();
				
				GridLayout gl = new GridLayout(columnsNo + 1, false);
				gl.marginWidth = 0;
				gl.marginTop = 0;
				gl.marginRight = 0;
				gl.marginLeft = 0;
				gl.marginHeight = 0;
				gl.marginBottom = 0;
				c.setLayout(gl);
				
				l = new Label(c, SWT.NONE);
				l.setText("#");
				l.setForeground(l.getDisplay().getSystemColor(SWT.COLOR_BLUE));

				for (String fieldName : fieldNamesList) {

					l = new Label(c, SWT.NONE);
					l.setText(fieldName);
					l.setForeground(l.getDisplay().getSystemColor(SWT.COLOR_BLUE));
					l.setToolTipText(getChildTooltipText(fieldName));

				}
				
				Label separator = new Label(c, SWT.SEPARATOR | SWT.HORIZONTAL);
				separator.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, columnsNo + 1, 0));

				int rowIdx = 1;
				
				Iterator<JsonNode> elements = jsonNode.elements();
				while (elements.hasNext()) {

					l = new Label(c, SWT.NONE);
					l.setText(Integer.toString(rowIdx));
					l.setForeground(l.getDisplay().getSystemColor(SWT.COLOR_BLUE));
					rowIdx++;

					JsonNode arrayItem = elements.next();
					
					ArrayList<JsonNodeWidget> rowJsonNodeWidgetsList = new ArrayList<>();
					
					for (String fieldName : fieldNamesList) {

						JsonNode arrayItemJsonNode = arrayItem.get(fieldName);
						String childJsonPath = (jsonPath == null ? "" : jsonPath) + "/" + fieldName;
						
						JsonNode arrayItemMetaJsonNode = JsonHandler.getJsonHandler().getMetaJsonNode(childMetaJsonNode, "/" + fieldName);
						
						JsonNodeWidget.Type type = (arrayItemMetaJsonNode != null && arrayItemMetaJsonNode.has("type") && arrayItemMetaJsonNode.get("type").isValueNode()) ? JsonNodeWidget.Type.fromString(arrayItemMetaJsonNode.get("type").textValue()) : JsonNodeWidget.Type.UNKNOWN;
	
						if (arrayItemJsonNode != null && arrayItemJsonNode.isValueNode()) {
		
							JsonNodeWidget jsonNodeWidget = createValueNode(c, this, parent_api_url, childJsonPath, fieldName, arrayItemJsonNode, arrayItemMetaJsonNode);
							
							if (type == JsonNodeWidget.Type.ACTION) {
								if (primaryKeys != null) {
									HashMap<String, String> pKey = new HashMap<String, String>();
									for (String primaryKey: primaryKeys) {
										JsonNode primaryKeyItemJsonNode = arrayItem.get(primaryKey);
										String primaryKeyValue = primaryKeyItemJsonNode.asText();
										pKey.put(primaryKey, primaryKeyValue);
									}
									
									((JsonNodeWidget_Action) jsonNodeWidget).setIndexed(pKey);
								}

								if (fieldName.equals("editEntry")) {
									((JsonNodeWidget_Action) jsonNodeWidget).setEditValues(arrayItem);
								}
							}

							rowJsonNodeWidgetsList.add(jsonNodeWidget); 

						} else if (arrayItemJsonNode != null && arrayItemJsonNode.isArray()) {
							
							// arrayItemMetaJsonNode becomes the nested widget's metadata, so it
							// must not be null here. Its own "_child" then describes the list
							// elements, and the nested widget's tooltips follow the LIST rules.
							JsonNodeWidget_Array jsonNodeWidget = new JsonNodeWidget_Array(childJsonPath, fieldName, arrayItemJsonNode, parent_api_url, ARRAY_TYPE.LIST, arrayItemMetaJsonNode, device);
							// isStatus is false in this branch, so the nested list is built in its
							// editable Text form and stored in the row like any value widget.
							jsonNodeWidget.createControl(c, isStatus);
							rowJsonNodeWidgetsList.add(jsonNodeWidget);

						} else {
							l = new Label(c, SWT.NONE);
							l.setText(arrayItemJsonNode != null ? arrayItemJsonNode.asText() : "no value");
							l.setForeground(l.getDisplay().getSystemColor(SWT.COLOR_RED));
						} 
						
					}
					
					addArrayRowChildWidgetsList(rowJsonNodeWidgetsList);
					
				}
				
			}
				
			return c;
				
		// create status field
		} else {
			
			Table table = new Table(parentContainer, SWT.BORDER);
			
			table.setHeaderVisible(true);
			table.setLinesVisible(true);

			TableColumn tc;
			
			Iterator<String> fieldNames = childMetaJsonNode.fieldNames();
			if (fieldNames != null) {
				
				ArrayList<String> fieldNamesList = new ArrayList<>();
				
				while (fieldNames.hasNext()) {
					String fieldName = fieldNames.next();

					JsonNode arrayItemMetaJsonNode = JsonHandler.getJsonHandler().getMetaJsonNode(childMetaJsonNode, "/" + fieldName);
				
					JsonNodeWidget.Type type = (arrayItemMetaJsonNode != null && arrayItemMetaJsonNode.has("type") && arrayItemMetaJsonNode.get("type").isValueNode()) ? JsonNodeWidget.Type.fromString(arrayItemMetaJsonNode.get("type").textValue()) : JsonNodeWidget.Type.UNKNOWN;

					if (type == JsonNodeWidget.Type.ACTION) {
						
						if (fieldName.equals("editEntry") || fieldName.equals("deleteEntry")) {
							continue;
						}
						
					}
					
					fieldNamesList.add(fieldName);
					
					tc = new TableColumn(table, SWT.NONE);
					tc.setText(fieldName);
					
					tc.setToolTipText(getChildTooltipText(fieldName));
					
				}
				
				TableItem ti;
				String value;
				Iterator<JsonNode> elements = jsonNode.elements();
				while (elements.hasNext()) {
					
					JsonNode arrayItem = elements.next();
					
					ti = new TableItem(table, SWT.NONE);
					
					int colIdx = 0;
					
					for (String fieldName : fieldNamesList) {

						// Unlike the value-nodes table, action fields other than editEntry and
						// deleteEntry appear here as plain text, not as buttons.
						if (arrayItem.has(fieldName)) {
							
							if (arrayItem.get(fieldName).isValueNode()) {
								
								JsonNode arrayItemMetaJsonNode = JsonHandler.getJsonHandler().getMetaJsonNode(childMetaJsonNode, "/" + fieldName);
								
								JsonNodeWidget.Type type = (arrayItemMetaJsonNode != null && arrayItemMetaJsonNode.has("type") && arrayItemMetaJsonNode.get("type").isValueNode()) ? JsonNodeWidget.Type.fromString(arrayItemMetaJsonNode.get("type").textValue()) : JsonNodeWidget.Type.UNKNOWN;
								
								String valueText = arrayItem.get(fieldName).asText();

								if (type == JsonNodeWidget.Type.ENUM) {
									String enumOptionName = getEnumOptionName(valueText, arrayItemMetaJsonNode);
									valueText = enumOptionName != null ? enumOptionName : valueText;
								}
								
								ti.setText(colIdx++, valueText);
								
							} else if (arrayItem.get(fieldName).isArray()) {

								// The list is joined the same way as in createListArrayControl:
								// empty elements are skipped, so ["a","","b"] gives "a, b".
								value = "";
								Iterator<JsonNode> arrayListItemElements = arrayItem.get(fieldName).elements();
								while (arrayListItemElements.hasNext()) {
									JsonNode element = arrayListItemElements.next();

									String elementText = element.asText();

									if (elementText.equals("")) {
										continue;
									}
									value = value + (value.isEmpty() ? "" : ", ") + elementText;
								}
								ti.setText(colIdx++, value);
								
							}
							
						} else {
							
							// A field missing from the row shows "-".
							ti.setText(colIdx++, "-");
							
						}
						
					}
					
				}
				
				for (TableColumn column: table.getColumns()) {
					column.pack();
				}
				
			}
			
			return table;
		}

	}

		
	/**
	 * Shows the array's raw JSON text in red, with the array's own tooltip. The same label is used
	 * for LIST_OF_OBJECTS and UNKNOWN in both status and editable mode.
	 */
	private Control createUnknownArrayControl(Composite parentContainer, boolean isStatus) {

		Label l = new Label(parentContainer, SWT.NONE);
		l.setText("(unknown array) " + jsonNode.toString());
		l.setForeground(l.getDisplay().getSystemColor(SWT.COLOR_RED));
		
		//tooltip
		new CustomToolTip(l, getTooltipText());
		
		return l;
	}


	/**
	 * Picks the widget class for one scalar cell and builds its editable control inside
	 * parentContainer. Action metadata is checked first, so an action field becomes an action
	 * widget whatever its value type. Otherwise the JSON node type decides: text, number, boolean,
	 * or a red unknown widget for anything else, such as a JSON null.
	 */
	private JsonNodeWidget createValueNode(Composite parentContainer, JsonNodeWidget parentJsonNodeWidget, String api_json_id, String jsonPath, String key, JsonNode valueJsonNode, JsonNode metaJsonNode) {

		JsonNodeWidget widget = null;
		
		// The metadata's type text is compared with "action" ignoring case.
		if (metaJsonNode != null && metaJsonNode.has("type") && metaJsonNode.get("type").asText().equalsIgnoreCase("action")) {

			// action node
			JsonNodeWidget_Action jsonNodeWidget = new JsonNodeWidget_Action(jsonPath, key, valueJsonNode, api_json_id, metaJsonNode, device);
			// An action control is always built in its editable form, even inside a status table.
			jsonNodeWidget.createControl(parentContainer, false);
			widget = jsonNodeWidget;
	
		} else if (valueJsonNode.isTextual()) {
			
			JsonNodeWidget.Type type = (metaJsonNode != null && metaJsonNode.has("type") && metaJsonNode.get("type").isValueNode()) ? JsonNodeWidget.Type.fromString(metaJsonNode.get("type").textValue()) : JsonNodeWidget.Type.UNKNOWN;
			
			JsonNodeWidget_String jsonNodeWidget = new JsonNodeWidget_String(jsonPath, key, valueJsonNode, api_json_id, metaJsonNode);

			Control control = jsonNodeWidget.createControl(parentContainer, false);
			// Enum controls keep their natural width. Other text controls get the 150-pixel hint.
			if (type == JsonNodeWidget.Type.ENUM) {
				GridData gd = new GridData();
				control.setLayoutData(gd);
			} else {
				GridData gd = new GridData();
				gd.widthHint = STANDARD_GRID_DATA_WIDTH_TEXT;
				control.setLayoutData(gd);
			}
			
			widget = jsonNodeWidget;
	
		} else if (valueJsonNode.isNumber()) {

			JsonNodeWidget.Type type = (metaJsonNode != null && metaJsonNode.has("type") && metaJsonNode.get("type").isValueNode()) ? JsonNodeWidget.Type.fromString(metaJsonNode.get("type").textValue()) : JsonNodeWidget.Type.UNKNOWN;

			JsonNodeWidget jsonNodeWidget = null;
			
			// Only the metadata type INTEGER selects the integer widget. A number with any other
			// type, or with no type, uses the general number widget.
			if (type == JsonNodeWidget.Type.INTEGER) {
				jsonNodeWidget = new JsonNodeWidget_Integer(jsonPath, key, valueJsonNode, api_json_id, metaJsonNode);
			} else {
				jsonNodeWidget = new JsonNodeWidget_Number(jsonPath, key, valueJsonNode, api_json_id, metaJsonNode);
			}
			
			Control control = jsonNodeWidget.createControl(parentContainer, false);
			GridData gd = new GridData();
			gd.widthHint = STANDARD_GRID_DATA_WIDTH_NUMBER;
			((Text) control).setLayoutData(gd);
			widget = jsonNodeWidget;
	
		} else if (valueJsonNode.isBoolean()) {
			JsonNodeWidget_Boolean jsonNodeWidget = new JsonNodeWidget_Boolean(jsonPath, key, valueJsonNode, api_json_id, metaJsonNode);
			jsonNodeWidget.createControl(parentContainer, false);
			widget = jsonNodeWidget;

		} else {
			JsonNodeWidget_Unknown jsonNodeWidget = new JsonNodeWidget_Unknown(jsonPath, key, valueJsonNode, api_json_id);
			jsonNodeWidget.setFontColor(SWT.COLOR_RED);
			jsonNodeWidget.createControl(parentContainer, false);
			widget = jsonNodeWidget;
		}
		
		return widget;
	}


	/**
	 * Builds the multi-line tooltip for one child field. For LIST arrays the whole "_child"
	 * metadata describes each element. For the two table shapes, the field's own entry is read
	 * with a JSON Pointer, which returns a missing node rather than null when the field is absent,
	 * so the type and access mode become UNKNOWN. For EMPTY and the remaining shapes, the type and
	 * access lines stay blank and no field is added to the path.
	 */
	private String getChildTooltipText(String fieldName) {
		
		String childJsonPath = jsonPath;
		if (arrayType == ARRAY_TYPE.TWO_DIMENSIONAL_VALUE_NODES_WITH_LISTS_ARRAY || arrayType == ARRAY_TYPE.TWO_DIMENSIONAL_VALUE_NODES_ARRAY) {
			// For example, jsonPath "/ports" with field "speed" gives "/ports/speed".
			childJsonPath += "/" + fieldName;
		}

		String childTypeString = "";
		if (arrayType == ARRAY_TYPE.LIST) {
			
			JsonNodeWidget.Type childType = getChildType(childMetaJsonNode);
			String childDatetimeformat = getChildDatetimeformat(childMetaJsonNode);
			
			// A DATETIME child that has a "datetimeformat" entry gets " (format = X)" added, where
			// X is that entry. Other types show only their name.
			childTypeString = childType.toString() + (childType == JsonNodeWidget.Type.DATETIME && childDatetimeformat != null ? " (format = " + childDatetimeformat + ")" : "");

		} else if (arrayType == ARRAY_TYPE.TWO_DIMENSIONAL_VALUE_NODES_WITH_LISTS_ARRAY || arrayType == ARRAY_TYPE.TWO_DIMENSIONAL_VALUE_NODES_ARRAY) {

			JsonNodeWidget.Type childType = getChildType(childMetaJsonNode != null ? childMetaJsonNode.at("/"+ fieldName) : null);
			String childDatetimeformat = getChildDatetimeformat(childMetaJsonNode != null ? childMetaJsonNode.at("/"+ fieldName) : null);
			
			childTypeString = childType.toString() + (childType == JsonNodeWidget.Type.DATETIME && childDatetimeformat != null ? " (format = " + childDatetimeformat + ")" : "");

		}
		
		String childAccessModeString = "";
		if (arrayType == ARRAY_TYPE.LIST) {
			
			JsonNodeWidget.AccessMode childAccessMode = getChildAccessMode(childMetaJsonNode);
			
			childAccessModeString = childAccessMode.toString();

		} else if (arrayType == ARRAY_TYPE.TWO_DIMENSIONAL_VALUE_NODES_WITH_LISTS_ARRAY || arrayType == ARRAY_TYPE.TWO_DIMENSIONAL_VALUE_NODES_ARRAY) {

			JsonNodeWidget.AccessMode childAccessMode = getChildAccessMode(childMetaJsonNode != null ? childMetaJsonNode.at("/"+ fieldName) : null);
			
			childAccessModeString = childAccessMode.toString();

		}

		String tooltipText = 	  "API URL: " + getParentApiUrl()
								+ "\nJson Path: " + (childJsonPath != null ? childJsonPath : "null")
								+ "\nField Name: " + fieldName
								+ "\nArray Child Type: " + childTypeString
								+ "\nArray Child Access mode: " + childAccessModeString;

		return tooltipText;
	}

	
	@Override
	public Control getControl() {
		return c;
	}

	/**
	 * Always returns true, because no range is checked for an array here.
	 */
	@Override
	public boolean testRange() {
		return true;
	}

	/**
	 * Returns null unless this is a LIST whose last built control is the editable Text; a status
	 * build makes a StyledText, which is not a Text. All spaces are removed before splitting, so
	 * "a, b c" gives ["a","bc"], and an empty box gives one empty string.
	 */
	public String[] getValue() {
		
		String[] value = null;
		
		if (arrayType == ARRAY_TYPE.LIST && c != null && c instanceof Text) {
			value = ((Text) c).getText().replaceAll(" ", "").split(",");
		}
		
		return value;
	}

	/**
	 * Returns true as soon as any recorded row widget reports a change, and stops looking there.
	 * With no recorded rows, as after an EMPTY, LIST or status build, it returns false.
	 */
	@Override
	public boolean isModified() {
		boolean isModified = false;

		// no row widgets have been created
		if (jsonNodeWidget_list == null) {
			return isModified;
		}

		for (ArrayList<JsonNodeWidget> rowJsonNodeWidget_list: jsonNodeWidget_list) {
			for (JsonNodeWidget rowJsonNodeWidget: rowJsonNodeWidget_list) {
				isModified |= rowJsonNodeWidget.isModified();
				if (isModified) {
					return true;
				}
			}
		}
		
		return isModified;
	}

	/**
	 * The outer list is created on first use, so jsonNodeWidget_list stays null until an editable
	 * table builder has produced a row.
	 */
	private void addArrayRowChildWidgetsList(ArrayList<JsonNodeWidget> rowArrayJsonWidgetsList) {
		if (jsonNodeWidget_list == null) {
			jsonNodeWidget_list = new ArrayList<>();
		}
		jsonNodeWidget_list.add(rowArrayJsonWidgetsList);
	}

	/**
	 * Returns the live list itself. It is null when no rows were recorded.
	 */
	public ArrayList<ArrayList<JsonNodeWidget>> getArrayChildWidgets() {
		return jsonNodeWidget_list;
	}
	
	/**
	 * Returns UNKNOWN when the metadata or its "type" entry is missing.
	 */
	protected Type getChildType(JsonNode childMetaJsonNode) {
		
		Type childType = childMetaJsonNode != null && childMetaJsonNode.has("type") ? JsonNodeWidget.Type.fromString(childMetaJsonNode.get("type").textValue()) : Type.UNKNOWN;

		return childType;
	}
	
	/**
	 * Follows the same pattern for "accessmode", with UNKNOWN as the default.
	 */
	protected AccessMode getChildAccessMode(JsonNode childMetaJsonNode) {
		AccessMode childAccessMode = childMetaJsonNode != null && childMetaJsonNode.has("accessmode") ? JsonNodeWidget.AccessMode.fromString(childMetaJsonNode.get("accessmode").textValue()) : AccessMode.UNKNOWN;
		return childAccessMode;
	}
	
	protected Unit getChildUnit(JsonNode childMetaJsonNode) {
		Unit childUnit = childMetaJsonNode != null && childMetaJsonNode.has("unit") ? JsonNodeWidget.Unit.fromString(childMetaJsonNode.get("unit").textValue()) : Unit.UNKNOWN;
		return childUnit;
	}
	
	/**
	 * Returns null when there is no "datetimeformat" entry. getChildTooltipText uses it to show
	 * the format of DATETIME children.
	 */
	protected String getChildDatetimeformat(JsonNode childMetaJsonNode) {
		String childDatetimeformat = childMetaJsonNode != null && childMetaJsonNode.has("datetimeformat") ? childMetaJsonNode.get("datetimeformat").textValue() : null;
       
		return childDatetimeformat;
	}
	
	/**
	 * Classifies an array by the kinds of its elements. All scalars give LIST, and all objects are
	 * passed to checkArrayOfObjectsType. Arrays of arrays and mixed kinds give UNKNOWN, and size 0
	 * gives EMPTY. For example, [1,"x",true] gives LIST, [[1],[2]] gives UNKNOWN, and [1,{"a":1}]
	 * gives UNKNOWN. JSON null elements count as scalars here.
	 */
	public static ARRAY_TYPE checkArrayType(JsonNode jsonNode) {
		
		ARRAY_TYPE arrayType = ARRAY_TYPE.UNKNOWN;
		
		if (jsonNode.size() > 0) {
			
			// Each flag starts true and is and-ed with every element, so it stays true only if all
			// elements are of that kind.
			boolean allValueNodes = true;
			boolean allArrayNodes = true;
			boolean allObjectNodes = true;
			
			Iterator<JsonNode> elements = jsonNode.elements();
			while (elements.hasNext()) {
				JsonNode element = elements.next();

				allValueNodes &= element.isValueNode();
				allArrayNodes &= element.isArray();
				allObjectNodes &= element.isObject();
			}
			
			if (allValueNodes && !allArrayNodes && !allObjectNodes) {
				arrayType = ARRAY_TYPE.LIST;
				
			} else if (!allValueNodes && !allArrayNodes && allObjectNodes) {
				
				arrayType = checkArrayOfObjectsType(jsonNode);
				
			} else if (!allValueNodes && allArrayNodes && !allObjectNodes) {
				// array of arrays
				arrayType = ARRAY_TYPE.UNKNOWN;
		
			} else {
				// mixed element types
				arrayType = ARRAY_TYPE.UNKNOWN;
			}
			
		} else {
			arrayType = ARRAY_TYPE.EMPTY;
		}
		
		return arrayType;
	}

	/**
	 * Refines an array of objects, using the first object as the reference. Every object must have
	 * the same field count, contain each of the first object's field names, and use the same JSON
	 * node type for each. The counts of value, list, other-array and object fields come only from
	 * the first object. The scan stops on the object after names or types first differ.
	 */
	public static ARRAY_TYPE checkArrayOfObjectsType(JsonNode jsonNode) {
		
		ARRAY_TYPE arrayType = ARRAY_TYPE.UNKNOWN;
		
		Iterator<JsonNode> elements = jsonNode.elements();
		
		// -1 marks that no object has been seen yet.
		int objectNodeSize = -1;
		boolean allObjectsSizeEqual = true;
		
		ArrayList<String> objectNodeFieldsList = null;
		HashMap<String,JsonNodeType> objectNodeFieldTypesList = null;
		
		boolean allObjectsFieldNamesTheSame = true;
		boolean allObjectsFieldTypesTheSame = true;
		
		boolean allObjectsFieldsAreValueNodes = true;
		int numOfValueNodes = 0;
		int numOfListArrayNodes = 0;
		int numOfOtherArrayNodes = 0;
		int numOfObjectNodes = 0;
		
		while (elements.hasNext()) {

			JsonNode objectNode = elements.next();

			if (allObjectsSizeEqual) {
				if (objectNodeSize == -1) {
					objectNodeSize = objectNode.size();
				} else if (allObjectsSizeEqual && objectNodeSize != objectNode.size()) {
					allObjectsSizeEqual = false;
				}
			}
			
			if (allObjectsFieldNamesTheSame && allObjectsFieldTypesTheSame) {
				if (objectNodeFieldsList == null && objectNodeFieldTypesList == null) {
					
					// field names and types of the first object are the reference for all others
					Iterator<String> objectNodeFieldNames = objectNode.fieldNames();
					
					objectNodeFieldsList = new ArrayList<String>();
					objectNodeFieldTypesList = new HashMap<String,JsonNodeType>();
					
					while (objectNodeFieldNames.hasNext()) {
						
						String objectNodeFieldName = objectNodeFieldNames.next();
						objectNodeFieldsList.add(objectNodeFieldName);
						// Node types are compared exactly. {"a":"x"} followed by {"a":null} counts
						// as different types (STRING against NULL), and the array becomes UNKNOWN.
						objectNodeFieldTypesList.put(objectNodeFieldName, objectNode.get(objectNodeFieldName).getNodeType());
						
						boolean isValueNode = objectNode.get(objectNodeFieldName).isValueNode();
						allObjectsFieldsAreValueNodes &= isValueNode;
						if (isValueNode) {
							numOfValueNodes++;
						}
						
						ARRAY_TYPE objectNodeFieldArrayType = ARRAY_TYPE.UNKNOWN;
						if (objectNode.get(objectNodeFieldName).isArray()) {
							// A field that is an array is classified recursively. An empty or
							// scalar-list field counts as a list column; any other array counts as
							// an other-array field.
							objectNodeFieldArrayType = checkArrayType(objectNode.get(objectNodeFieldName));
						}
						
						if (objectNodeFieldArrayType == ARRAY_TYPE.LIST || objectNodeFieldArrayType == ARRAY_TYPE.EMPTY) {
							numOfListArrayNodes++;
						}

						if (objectNode.get(objectNodeFieldName).isArray() && objectNodeFieldArrayType != ARRAY_TYPE.LIST && objectNodeFieldArrayType != ARRAY_TYPE.EMPTY) {
							numOfOtherArrayNodes++;
						}

						if (objectNode.get(objectNodeFieldName).isObject()) {
							numOfObjectNodes++;
						}
					}
					
				} else {

					for (String fieldName: objectNodeFieldsList) {
					
						// Only the first object's names are looked up. Since the field counts are
						// also compared, a missing name shows that the name sets differ.
						boolean hasFieldName = objectNode.has(fieldName);
						
						if (!hasFieldName) {
							allObjectsFieldNamesTheSame = false;
							break;
						}
					
						if (!objectNode.get(fieldName).getNodeType().equals(objectNodeFieldTypesList.get(fieldName))) {
							allObjectsFieldTypesTheSame = false;
							break;
						}
						
					}
				
				}
				
			} else {

				// break in case fieldnames and objects are different
				break;
			}
			
		}
		
		// For example, [{"id":1,"on":true},{"id":2,"on":false}] has equal sizes, the same names
		// and types, and only scalars, so it gives TWO_DIMENSIONAL_VALUE_NODES_ARRAY. Objects that
		// are all empty, as in [{},{}], give EMPTY because objectNodeSize is 0.
		if (allObjectsSizeEqual && allObjectsFieldNamesTheSame && allObjectsFieldTypesTheSame && allObjectsFieldsAreValueNodes) {
			
			// two dimensional array of value fields (row->cols)
			arrayType = objectNodeSize > 0 ? ARRAY_TYPE.TWO_DIMENSIONAL_VALUE_NODES_ARRAY : ARRAY_TYPE.EMPTY;
		
		} else {
			
			if (allObjectsSizeEqual && allObjectsFieldNamesTheSame && allObjectsFieldTypesTheSame && !allObjectsFieldsAreValueNodes) {
		
				// For example, [{"id":1,"tags":["a"]},{"id":2,"tags":["b"]}] counts one value
				// field and one list field and nothing else, so it gives
				// TWO_DIMENSIONAL_VALUE_NODES_WITH_LISTS_ARRAY.
				if (numOfListArrayNodes > 0 && numOfOtherArrayNodes == 0 && numOfObjectNodes == 0) {
					
					// two dimensional array of value fields and lists (row->cols, col is either value field or list)
					arrayType = objectNodeSize > 0 ? ARRAY_TYPE.TWO_DIMENSIONAL_VALUE_NODES_WITH_LISTS_ARRAY : ARRAY_TYPE.EMPTY;
					
				} else if (numOfValueNodes >= 1 && numOfListArrayNodes >= 0 && numOfOtherArrayNodes >= 0 && numOfObjectNodes >= 0) {
					
					// This is reached when at least one scalar field sits beside an object field
					// or a non-list array. For example, [{"id":1,"cfg":{"x":1}}] gives
					// LIST_OF_OBJECTS. With no scalar field at all the result is UNKNOWN.
					arrayType = objectNodeSize > 0 ? ARRAY_TYPE.LIST_OF_OBJECTS : ARRAY_TYPE.EMPTY;
					
				} else {
					
					// array of objects
					arrayType = ARRAY_TYPE.UNKNOWN;
					
				}
				
			} else {
				
				// array of objects
				arrayType = ARRAY_TYPE.UNKNOWN;
				
			}
			
		}
		
		return arrayType;
	}

	//
	// utility functions
	//
	public static JsonNodeWidget.AccessMode checkArrayAccessMode(JsonNode arrayMetaJsonNode) {

		// The array's own "accessmode" is checked first. Without one, the array counts as
		// READWRITE if any field under "_child" declares READWRITE. Otherwise, including when the
		// metadata is null, the result is READONLY.
		if (arrayMetaJsonNode != null) {
			if (arrayMetaJsonNode.has("accessmode") && arrayMetaJsonNode.get("accessmode").isValueNode()) {
				return JsonNodeWidget.AccessMode.fromString(arrayMetaJsonNode.get("accessmode").textValue());
			} else if (arrayMetaJsonNode.has("_child")) {
				JsonNode childMetaJsonNode = arrayMetaJsonNode.get("_child");
				if (childMetaJsonNode != null) {
					// Each direct entry of "_child" is checked for its own "accessmode". The first
					// READWRITE found ends the search.
					Iterator<String> childNames = childMetaJsonNode.fieldNames();
					while (childNames.hasNext()) {
						String childName = childNames.next();
						JsonNode childItemMetaJsonNode = childMetaJsonNode.get(childName);
						if (childItemMetaJsonNode.has("accessmode")) {
							JsonNodeWidget.AccessMode childItemAccessMode = JsonNodeWidget.AccessMode.fromString(childItemMetaJsonNode.get("accessmode").textValue());
							if (childItemAccessMode == JsonNodeWidget.AccessMode.READWRITE) {
								return JsonNodeWidget.AccessMode.READWRITE;
							}
						}
					}
				}
			}
		}
		
		return JsonNodeWidget.AccessMode.READONLY;
	}

}
