/*
 * Renders one API action from a metadata JSON node as an SWT push button and runs that action
 * against a device when the button is pressed. The label, url, method and body keys of the
 * metadata pick the route. An empty body sends the request at once. A body whose single field is a
 * form-data path or file opens a file chooser and uploads the file. Any other body opens a modal
 * form whose widgets write into an ObjectNode that Apply sends. Uploads run on a worker thread
 * while the calling method spins the SWT event loop behind a progress dialog, and the replies are
 * shown through processResponseData, which can also re-poll and refresh the surrounding view.
 */
package com.selvevio.device.jsonApiSwitches.jsonGui.widgets;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.util.RawValue;
import com.selvevio.device.jsonApiSwitches.JsonApiActions;
import com.selvevio.device.jsonApiSwitches.JsonHandler;
import com.selvevio.device.jsonApiSwitches.StaticJsonApiUrls;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceOperationLogic.JsonApiCommunicationController;
import com.selvevio.deviceOperationLogic.JsonApiResponseData;
import com.selvevio.gui.GuiDisplay;
import com.selvevio.log.NmpLogManager;
import com.selvevio.network.JsonApiHttpClient;
import com.selvevio.tools.helpers.CustomToolTip;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Carries no editable value of its own. The inherited metaJsonNode describes the request,
 * fieldName is the fallback label and chooses the refresh behaviour after a reply, and
 * parent_api_url is re-polled after entry changes.
 */
public class JsonNodeWidget_Action extends JsonNodeWidget {

	/**
	 * getActionMethod returns null when the metadata has no method key, and UNKNOWN when the key
	 * holds text that matches none of these names, so callers can tell a missing method from an
	 * unrecognised one.
	 */
	private enum ActionMethod {

		PUT, POST, DELETE, UNKNOWN;

		/**
		 * Matches without regard to case, so "post" and "Post" both give POST, while null or "GET"
		 * give UNKNOWN.
		 */
		public static ActionMethod fromString(final String value) {

			if (value != null) {

				for (final ActionMethod method : values()) {
					if (method.name().toLowerCase().equals(value.toLowerCase())) {
						return method;
					}
				}

			}

			return UNKNOWN;
		}
	}

	/**
	 * Typed as Control but always holds the Button made in createControl. It stays null until
	 * then, so getControl, the dialogs parented on its shell and the refresh notifications all
	 * need createControl to have run first.
	 */
	private Control button = null;

	/**
	 * Captured in createControl and used as the parent of response, warning and numeric-error
	 * dialogs.
	 */
	private Shell parentShell = null;

	private DeviceObject device = null;

	public JsonNodeWidget_Action(final String jsonPath, final String fieldName, final JsonNode valueJsonNode, final String parent_api_url, final JsonNode metaJsonNode, final DeviceObject device) {
		super(jsonPath, fieldName, valueJsonNode, parent_api_url, metaJsonNode);
		this.device = device;
	}

	/**
	 * Set only together with arrayIndexes by setIndexed. When true, text fields whose body name is
	 * a key of arrayIndexes are disabled and prefilled with the mapped value.
	 */
	private boolean indexed = false;

	private HashMap<String, String> arrayIndexes = null;

	/**
	 * The form reads these values when it is built on a button press, so this must be called
	 * before the user presses the button for it to take effect.
	 */
	public void setIndexed(final HashMap<String, String> arrayIndexes) {
		indexed = true;
		this.arrayIndexes = arrayIndexes;
	}

	/**
	 * Set only together with editArrayItem by setEditValues. In edit mode every form widget starts
	 * from the matching field of editArrayItem instead of its default.
	 */
	private boolean edit = false;

	private JsonNode editArrayItem = null;

	/**
	 * Like setIndexed, this only affects forms opened after the call, because actionPromptWindow
	 * reads the fields at build time.
	 */
	public void setEditValues(final JsonNode editArrayItem) {
		edit = true;
		this.editArrayItem = editArrayItem;
	}

	@Override
	public Control createControl(final Composite parentContainer, final boolean isStatus) {

		// Stored so that processResponseData has a parent shell even on routes that never open the
		// form.
		parentShell = parentContainer.getShell();

		button = new Button(parentContainer, SWT.PUSH);
		((Button) button).setText(getActionLabel());
		new CustomToolTip(button, getTooltipText());
		((Button) button).addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(final SelectionEvent e) {

				// Three routes follow: an empty body sends immediately, a lone form-data field
				// uploads directly, and everything else, including a missing body, goes to the
				// form. With a missing body the form shows "Cannot perform action!".
				final JsonNode actionBodyMetaJsonNode = getActionBodyJson();

				// An empty object body means there is nothing to ask the user for, so the request
				// is sent with "{}" as its text.
				if (actionBodyMetaJsonNode != null && actionBodyMetaJsonNode.size() == 0) {

					final String actionUrl = getActionURL();
					if (actionUrl != null) {

						final JsonApiResponseData responseData = JsonApiActions.getJsonApiActions(device).executeAction(actionUrl, fieldName, metaJsonNode, actionBodyMetaJsonNode.toString());

						// A null reply and a reply that is not valid both show the same generic
						// error here, and processResponseData is not called for them.
						final boolean test = responseData != null && responseData.isValid();

						if (!test) {
							MessageDialog.openError(parentContainer.getShell(), device.getDeviceAddressx(), "Action execution error!");
						} else {
							processResponseData(responseData);
						}

					} else {
						MessageDialog.openError(parentContainer.getShell(), device.getDeviceAddressx(), "No Action URL!");
					}

				} else if (actionBodyMetaJsonNode != null && actionBodyMetaJsonNode.size() == 1 && (actionBodyMetaJsonNode.has("path") && actionBodyMetaJsonNode.get("path").has("type") && actionBodyMetaJsonNode.get("path").get("type").asText().equals("form-data")
						|| actionBodyMetaJsonNode.has("file") && actionBodyMetaJsonNode.get("file").has("type") && actionBodyMetaJsonNode.get("file").get("type").asText().equals("form-data"))) {

					// Reached when the body has exactly one field, named path or file, whose type
					// is form-data. The user is then taken straight to a file chooser without a
					// form.
					final String actionUrl = getActionURL();
					final ActionMethod actionMethod = getActionMethod();

					// Because the body has only one field, exactly one of the tests below matches.
					// The resulting key name becomes the multipart part name used for the uploaded
					// file.
					String formDataKey = "file";
					if (actionBodyMetaJsonNode.has("path") && actionBodyMetaJsonNode.get("path").has("type") && actionBodyMetaJsonNode.get("path").get("type").asText().equals("form-data")) {
						formDataKey = "path";
					} else if (actionBodyMetaJsonNode.has("file") && actionBodyMetaJsonNode.get("file").has("type") && actionBodyMetaJsonNode.get("file").get("type").asText().equals("form-data")) {
						formDataKey = "file";
					}

					formDataAction(actionUrl, actionMethod, formDataKey);

				} else {
					// Builds and opens the modal form, which then sends the request itself from
					// its Apply button.
					actionPromptWindow();
				}
			}

		});

		return button;
	}

	private String getActionLabel() {
		return metaJsonNode != null && metaJsonNode.has("label") ? metaJsonNode.get("label").asText() : fieldName;
	}

	private String getActionURL() {
		return metaJsonNode != null && metaJsonNode.has("url") ? metaJsonNode.get("url").asText() : null;
	}

	private ActionMethod getActionMethod() {
		return metaJsonNode != null && metaJsonNode.has("method") ? ActionMethod.fromString(metaJsonNode.get("method").asText()) : null;
	}

	private JsonNode getActionBodyJson() {
		return metaJsonNode != null && metaJsonNode.has("body") ? metaJsonNode.get("body") : null;
	}

	private void actionPromptWindow() {

		// Application-modal child of the button's shell, so the rest of the window is blocked
		// while the form is open.
		final Shell shell = new Shell(button.getShell(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setText("Action: " + getActionLabel());
		shell.setImage(button.getShell().getImage());
		shell.setLayout(new GridLayout(2, false));

		// Cleared only when the metadata lacks a body or url or names an UNKNOWN method. It
		// disables Apply.
		boolean actionCanBePerformed = true;

		final JsonNode actionBodyMetaJsonNode = getActionBodyJson();

		// Every widget listener below writes its field straight into this node, so at Apply time
		// it already holds the whole request body. No separate read-back pass is needed.
		final ObjectNode actionBodyObjectNode = JsonNodeFactory.instance.objectNode();

		final ActionMethod actionMethod = getActionMethod();
		final String actionUrl = getActionURL();

		// Only UNKNOWN is rejected here. A missing method (null) still builds the form, and Apply
		// checks for it later on the file-upload path.
		if (actionBodyMetaJsonNode != null && actionMethod != ActionMethod.UNKNOWN && actionUrl != null) {

			Label fieldLabel = null;

			final Iterator<Map.Entry<String, JsonNode>> bodyFields = actionBodyMetaJsonNode.fields();
			while (bodyFields.hasNext()) {

				final Map.Entry<String, JsonNode> bodyFieldEntry = bodyFields.next();

				final JsonNode bodyFieldEntryJsonNode = bodyFieldEntry.getValue();
				final String bodyFieldName = bodyFieldEntry.getKey();

				// The "(optional)" suffix appears only when required is literally the text
				// "false". A field without a required key is shown without the suffix.
				fieldLabel = new Label(shell, SWT.NONE);
				fieldLabel.setText(bodyFieldName + (bodyFieldEntryJsonNode.has("required") && bodyFieldEntryJsonNode.get("required").asText().equals("false") ? " (optional)" : ""));

				final GridData gd = new GridData();
				// Shared by the plain text inputs of this field. The scalar-array branch widens it
				// to 250 for the longer comma separated input.
				gd.widthHint = 150;

				// Each field is routed by its metadata type. The order is boolean, enum with
				// options, form-data path or file, number, array with _child, and finally plain
				// text for everything else.
				if (bodyFieldEntryJsonNode.has("type") && Type.fromString(bodyFieldEntryJsonNode.get("type").asText()).equals(Type.BOOLEAN)) {

					final Button btValueBool = new Button(shell, SWT.CHECK);
					btValueBool.addSelectionListener(new SelectionAdapter() {

						@Override
						public void widgetSelected(final SelectionEvent e) {
							// putRawValue stores the literal true or false unquoted, so the
							// serialized body holds a JSON boolean rather than the string "true".
							actionBodyObjectNode.putRawValue(bodyFieldEntry.getKey(), new RawValue(Boolean.valueOf(btValueBool.getSelection()).toString()));
						}

					});

					// Records the unchecked state up front, so the field is sent as false even if
					// the user never touches the box.
					actionBodyObjectNode.putRawValue(bodyFieldName, new RawValue(Boolean.valueOf(btValueBool.getSelection()).toString()));

					if (edit) {
						btValueBool.setSelection(editArrayItem != null && editArrayItem.has(bodyFieldName) && editArrayItem.get(bodyFieldName).isBoolean() ? editArrayItem.get(bodyFieldName).asBoolean() : false);
						// SWT's setSelection does not fire Selection events, so the listener is
						// invoked by hand to copy the edit value into the body.
						btValueBool.notifyListeners(SWT.Selection, null);
					}

				} else if (bodyFieldEntryJsonNode.has("type") && Type.fromString(bodyFieldEntryJsonNode.get("type").asText()).equals(Type.ENUM)
						&& bodyFieldEntryJsonNode.has("enumOptions")) {

					final JsonNode enumOptionsJsonNode = bodyFieldEntryJsonNode.get("enumOptions");
					final Iterator<String> enumOptionsJsonNodeFildNames = enumOptionsJsonNode.fieldNames();

					// The option keys are the values that are sent and the option values are the
					// labels that are shown, held in two parallel arrays by index. For example,
					// {"0":"Off","1":"On"} shows Off and On and sends "0" or "1" as a string.
					final String[] enumOptionsNames = new String[enumOptionsJsonNode.size()];
					final String[] enumOptionsValues = new String[enumOptionsJsonNode.size()];
					String optionValue;
					String optionName;
					int idx = 0;
					while (enumOptionsJsonNodeFildNames.hasNext()) {
						optionValue = enumOptionsJsonNodeFildNames.next();
						enumOptionsValues[idx] = optionValue;
						optionName = enumOptionsJsonNode.get(optionValue).asText();
						enumOptionsNames[idx] = optionName;
						idx++;
					}

					final Combo cbValueEnum = new Combo(shell, SWT.READ_ONLY);
					cbValueEnum.setItems(enumOptionsNames);
					// Preselects the first option so that getSelectionIndex is valid for the
					// initial body value recorded below.
					cbValueEnum.select(0);
					cbValueEnum.addSelectionListener(new SelectionAdapter() {

						@Override
						public void widgetSelected(final SelectionEvent e) {
							actionBodyObjectNode.put(bodyFieldEntry.getKey(), enumOptionsValues[cbValueEnum.getSelectionIndex()]);
						}

					});

					actionBodyObjectNode.put(bodyFieldName, enumOptionsValues[cbValueEnum.getSelectionIndex()]);

					if (edit) {
						// Falls back to the first option when the edit item lacks the field or
						// holds a value that is not one of the option keys. Combo.select fires no
						// event, so the next line notifies the listener.
						cbValueEnum.select(editArrayItem != null && editArrayItem.has(bodyFieldName) && ArrayUtils.contains(enumOptionsValues, editArrayItem.get(bodyFieldName).asText())
								? ArrayUtils.indexOf(enumOptionsValues, editArrayItem.get(bodyFieldName).asText())
								: 0);
						cbValueEnum.notifyListeners(SWT.Selection, null);
					}

				} else if (bodyFieldEntryJsonNode.has("type") && bodyFieldEntryJsonNode.get("type").asText().equals("form-data") && (bodyFieldName.equals("path") || bodyFieldName.equals("file"))) {

					// A file field inside a larger form. Choosing a file only records its path,
					// and the actual upload happens on Apply.
					final Button btValueFileSelect = new Button(shell, SWT.PUSH);
					btValueFileSelect.setText("Select file");
					btValueFileSelect.addSelectionListener(new SelectionAdapter() {

						@Override
						public void widgetSelected(final SelectionEvent e) {
							final FileDialog fd = new FileDialog(button.getShell(), SWT.OPEN);
							final String filePath = fd.open();
							if (filePath != null) {
								// Overwrites the placeholder path. A cancelled chooser returns
								// null and leaves any earlier choice in place.
								actionBodyObjectNode.put("file-path", filePath);
							}
						}
					});

					// markers that make the Apply button upload the selected file
					actionBodyObjectNode.put("file-path", "null");
					// Apply looks for both keys, and the literal text "null" set just above is
					// what makes it warn that no file was chosen. This key keeps the part name,
					// path or file, for the upload.
					actionBodyObjectNode.put("form-data-key", bodyFieldName);

				} else if (bodyFieldEntryJsonNode.has("type")
						&& (bodyFieldEntryJsonNode.get("type").asText().equals("integer") || bodyFieldEntryJsonNode.get("type").asText().equals("unsignedinteger") || bodyFieldEntryJsonNode.get("type").asText().equals("double")
								|| bodyFieldEntryJsonNode.get("type").asText().equals("float"))) {

					final boolean hasMin = bodyFieldEntryJsonNode.has("min");
					final boolean hasMax = bodyFieldEntryJsonNode.has("max");

					// Stays at -255.0 when min is absent or does not parse. The bounds are only
					// shown in the hint text and are never checked against the input.
					double minVal = -255.0;

					if (hasMin) {
						try {
							minVal = Double.parseDouble(bodyFieldEntryJsonNode.get("min").asText());
						} catch (final Exception ex) {
							NmpLogManager.getLogManager().debugLog(ex);
						}
					}

					double maxVal = -255.0;

					if (hasMax) {
						try {
							maxVal = Double.parseDouble(bodyFieldEntryJsonNode.get("max").asText());
						} catch (final Exception ex) {
							NmpLogManager.getLogManager().debugLog(ex);
						}
					}

					// Builds the range hint. For example, min 0 and max 10 give "min = 0.0 max =
					// 10.0", and with only max the hint is "max = 10.0".
					final String rangeInfo = (hasMin ? "min = " + minVal : "") + (hasMax ? (hasMin ? " " : "") + "max = " + maxVal : "");

					final Text txtValue = new Text(shell, SWT.BORDER);
					// The placeholder prefers the mustbe text over the type name and then appends
					// the range, for example "integer min = 0.0 max = 10.0".
					txtValue.setMessage((bodyFieldEntryJsonNode.has("mustbe") ? bodyFieldEntryJsonNode.get("mustbe").asText() : (bodyFieldEntryJsonNode.has("type") ? bodyFieldEntryJsonNode.get("type").asText() : ""))
							+ (!rangeInfo.equals("") ? " " + rangeInfo : ""));
					if (bodyFieldEntryJsonNode.isValueNode()) {
						txtValue.setText(bodyFieldEntryJsonNode.asText());
					}

					// The locked value is set before the modify listener exists. The block after
					// the listener then parses it into the body.
					if (indexed && arrayIndexes.containsKey(bodyFieldName)) {
						txtValue.setEnabled(false);
						txtValue.setText(arrayIndexes.get(bodyFieldName));
					}

					txtValue.setLayoutData(gd);
					txtValue.addModifyListener(new ModifyListener() {

						@Override
						public void modifyText(final ModifyEvent e) {

							// Runs on every change, so each non-numeric keystroke shows an error
							// dialog. The body keeps the last value that parsed.
							try {

								if (bodyFieldEntryJsonNode.get("type").asText().equals("integer") || bodyFieldEntryJsonNode.get("type").asText().equals("unsignedinteger")) {

									// An unsignedinteger is parsed as a signed int, so a negative
									// value is accepted here as well.
									final int value = Integer.parseInt(txtValue.getText());

									actionBodyObjectNode.put(bodyFieldName, value);

								} else if (bodyFieldEntryJsonNode.get("type").asText().equals("double") || bodyFieldEntryJsonNode.get("type").asText().equals("float")) {

									final double value = Double.parseDouble(txtValue.getText());

									actionBodyObjectNode.put(bodyFieldName, value);

								}

							} catch (final Exception e1) {
								MessageDialog.openError(parentShell, device.getDeviceAddress(), "Numeric value only! (" + bodyFieldName + ")");
							}
						}

					});

					// The edit value is applied, or cleared to "" when the edit item lacks the
					// field. The listener is then run so that the value reaches the body.
					if (edit) {
						txtValue.setText(editArrayItem != null && editArrayItem.has(bodyFieldName) ? editArrayItem.get(bodyFieldName).asText() : "");
						txtValue.notifyListeners(SWT.Modify, null);
					}

					// Sets the initial body value from whatever text the field now holds. Blank or
					// unparseable text gives -1, so an untouched empty field is sent as -1, while
					// "12" is sent as 12.
					if (bodyFieldEntryJsonNode.get("type").asText().equals("integer") || bodyFieldEntryJsonNode.get("type").asText().equals("unsignedinteger")) {

						try {
							if (!txtValue.getText().isBlank()) {

								final int value = Integer.parseInt(txtValue.getText());
								actionBodyObjectNode.put(bodyFieldName, value);

							} else {
								actionBodyObjectNode.put(bodyFieldName, -1);
							}
						} catch (final Exception e2) {
							actionBodyObjectNode.put(bodyFieldName, -1);
						}

					} else if (bodyFieldEntryJsonNode.get("type").asText().equals("double") || bodyFieldEntryJsonNode.get("type").asText().equals("float")) {

						try {
							if (!txtValue.getText().isBlank()) {

								final double value = Double.parseDouble(txtValue.getText());
								actionBodyObjectNode.put(bodyFieldName, value);

							} else {
								actionBodyObjectNode.put(bodyFieldName, -1);
							}
						} catch (final Exception e2) {
							actionBodyObjectNode.put(bodyFieldName, -1);
						}

					}

				} else if (bodyFieldEntryJsonNode.has("type") && bodyFieldEntryJsonNode.get("type").asText().equals("array") && bodyFieldEntryJsonNode.has("_child")) {

					// The _child metadata describes the type of a single element of the array.
					final JsonNode arrayChildJsonNode = bodyFieldEntryJsonNode.get("_child");

					// A child object holding only type, or only type and format, such as
					// {"type":"integer"}, means an array of scalars. Such an array is edited as a
					// single comma separated text field.
					if (!arrayChildJsonNode.isArray() && arrayChildJsonNode.isObject() && (arrayChildJsonNode.size() == 1 && arrayChildJsonNode.has("type") || arrayChildJsonNode.size() == 2 && arrayChildJsonNode.has("type") && arrayChildJsonNode.has("format"))) {

						final boolean hasMin = bodyFieldEntryJsonNode.has("min");
						final boolean hasMax = bodyFieldEntryJsonNode.has("max");

						// As with the scalar numbers, -255.0 remains when min or max is missing or
						// unparseable, and the values only feed the hint text.
						double minVal = -255.0;

						if (hasMin) {
							try {
								minVal = Double.parseDouble(bodyFieldEntryJsonNode.get("min").asText());
							} catch (final Exception ex) {
								NmpLogManager.getLogManager().debugLog(ex);
							}
						}

						double maxVal = -255.0;

						if (hasMax) {
							try {
								maxVal = Double.parseDouble(bodyFieldEntryJsonNode.get("max").asText());
							} catch (final Exception ex) {
								NmpLogManager.getLogManager().debugLog(ex);
							}
						}

						final String rangeInfo = (hasMin ? "min = " + minVal : "") + (hasMax ? (hasMin ? " " : "") + "max = " + maxVal : "");

						gd.widthHint = 250;
						final Text txtValue = new Text(shell, SWT.BORDER);
						// The hint names the element type, then the format in square brackets when
						// there is one, then any range.
						txtValue.setMessage("comma separated list of "
								+ (arrayChildJsonNode.has("type") ? arrayChildJsonNode.get("type").asText() + (arrayChildJsonNode.has("format") ? " [" + arrayChildJsonNode.get("format").asText() + "]" : "") : "?")
								+ (!rangeInfo.equals("") ? " " + rangeInfo : ""));
						txtValue.setLayoutData(gd);
						txtValue.addModifyListener(new ModifyListener() {

							@Override
							public void modifyText(final ModifyEvent e) {

								final String arrayValue = txtValue.getText();
								// While the text ends with a comma the body is left unchanged.
								// This lets the user type the separator before the next item.
								if (!arrayValue.endsWith(",")) {
									// Reuses the array that is already in the body. The cast holds
									// because this branch is the only code that writes this key,
									// and it always writes an array.
									final ArrayNode arrayNode = actionBodyObjectNode.has(bodyFieldEntry.getKey()) ? (ArrayNode) actionBodyObjectNode.get(bodyFieldEntry.getKey()) : actionBodyObjectNode.putArray(bodyFieldEntry.getKey());
									// The whole list is cleared and rebuilt on each edit, so the
									// body always mirrors the current text.
									arrayNode.removeAll();
									// String.split keeps inner empty items, so "1,,3" with an
									// integer child gives [1,"",3]. An empty text gives a single
									// "" element, because "".split(",") returns one empty string.
									final String[] items = arrayValue.split(",");
									if (items != null && items.length > 0) {
										for (final String item : items) {
											if (item.equals("")) {
												arrayNode.add(item);
											} else if (arrayChildJsonNode.has("type") && (arrayChildJsonNode.get("type").asText().equalsIgnoreCase("integer") || arrayChildJsonNode.get("type").asText().equalsIgnoreCase("unsignedinteger"))) {
												try {
													// An item that does not parse is left out of the
													// array and an error dialog is shown.
													arrayNode.add(Integer.parseInt(item));
												} catch (final Exception e1) {
													MessageDialog.openError(parentShell, device.getDeviceAddress(), "Numeric value only! (" + bodyFieldName + ")");
												}
											} else if (arrayChildJsonNode.has("type") && (arrayChildJsonNode.get("type").asText().equalsIgnoreCase("double") || arrayChildJsonNode.get("type").asText().equalsIgnoreCase("float"))) {
												try {
													arrayNode.add(Double.parseDouble(item));
												} catch (final Exception e1) {
													MessageDialog.openError(parentShell, device.getDeviceAddress(), "Numeric value only! (" + bodyFieldName + ")");
												}
											} else {
												arrayNode.add(item);
											}
										}
									}

								}
							}

						});

						// An existing array is joined with commas and the last comma is trimmed,
						// so [1,2] becomes "1,2". The modify listener is then triggered to refill
						// the body.
						if (edit && editArrayItem != null && editArrayItem.has(bodyFieldName)) {
							if (editArrayItem.get(bodyFieldName).isArray()) {
								final JsonNode arrayNode = editArrayItem.get(bodyFieldName);
								final Iterator<JsonNode> arrayElements = arrayNode.elements();
								String val = "";
								while (arrayElements.hasNext()) {
									val += arrayElements.next().asText() + ",";
								}
								val = val.length() > 0 ? val.substring(0, val.length() - 1) : val;
								txtValue.setText(val);
								txtValue.notifyListeners(SWT.Modify, null);
							}
						}

						// Makes sure the field is sent as an empty array when nothing was typed
						// and nothing was prefilled.
						if (!actionBodyObjectNode.has(bodyFieldName)) {
							actionBodyObjectNode.putArray(bodyFieldName);
						}

					} else if (arrayChildJsonNode.isArray() || !arrayChildJsonNode.isObject() || arrayChildJsonNode.size() < 1) {
						// not supported structure for action with array type
						fieldLabel = new Label(shell, SWT.NONE);
						fieldLabel.setForeground(fieldLabel.getDisplay().getSystemColor(SWT.COLOR_RED));
						fieldLabel.setText("Unsupported action array type!");
					} else {

						// A one-element array gives the Add listener a counter it can change. It
						// counts the rows created so far and is used as the index into the edit
						// item's array.
						final int[] rowId = new int[1];

						// The array is placed in the body once. Each Add click appends one object
						// to it.
						final ArrayNode actionBodyArrayNode = actionBodyObjectNode.putArray(bodyFieldName);
						final Composite actionArrayComposite = new Composite(shell, SWT.NONE);
						// There is one grid column per child field, so the header labels fill the
						// first row and each Add click fills exactly one further row in the same
						// field order.
						actionArrayComposite.setLayout(new GridLayout(arrayChildJsonNode.size(), false));

						final Iterator<String> arrayChildJsonNodeFieldNames = arrayChildJsonNode.fieldNames();
						while (arrayChildJsonNodeFieldNames.hasNext()) {

							final String fieldName = arrayChildJsonNodeFieldNames.next();

							fieldLabel = new Label(actionArrayComposite, SWT.NONE);
							fieldLabel.setText(fieldName);
						}

						// Two separators frame the rows. New row widgets are moved above
						// separatorEnd, so rows appear between the two lines and the Add button
						// stays at the bottom.
						final Label separatorStart = new Label(actionArrayComposite, SWT.SEPARATOR | SWT.HORIZONTAL);
						separatorStart.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, arrayChildJsonNode.size(), 1));

						final Label separatorEnd = new Label(actionArrayComposite, SWT.SEPARATOR | SWT.HORIZONTAL);
						separatorEnd.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, arrayChildJsonNode.size(), 1));

						final Button btAddArrayEntry = new Button(actionArrayComposite, SWT.PUSH);
						btAddArrayEntry.setText("Add " + bodyFieldName);
						btAddArrayEntry.setLayoutData(new GridData(GridData.END, GridData.CENTER, true, false, arrayChildJsonNode.size(), 1));
						btAddArrayEntry.addSelectionListener(new SelectionAdapter() {
							@Override
							public void widgetSelected(final SelectionEvent e) {

								// The row object is appended before its widgets are built, so
								// their listeners write into the right element.
								final ObjectNode actionBodyArrayNodeItemNone = actionBodyArrayNode.addObject();

								final Iterator<Map.Entry<String, JsonNode>> arrayChildJsonNodeFields = arrayChildJsonNode.fields();

								while (arrayChildJsonNodeFields.hasNext()) {

									final Map.Entry<String, JsonNode> arrayChildJsonNodeField = arrayChildJsonNodeFields.next();

									final String arrayChildJsonNodeFieldName = arrayChildJsonNodeField.getKey();
									final JsonNode arrayChildJsonNodeFieldJsonNode = arrayChildJsonNodeField.getValue();

									// Inside a row only boolean and enum fields get dedicated
									// widgets. Every other child type, including numbers, becomes
									// a text field whose value is sent as a string.
									if (arrayChildJsonNodeFieldJsonNode.has("type") && Type.fromString(arrayChildJsonNodeFieldJsonNode.get("type").asText()).equals(Type.BOOLEAN)) {

										final Button btValueBool = new Button(actionArrayComposite, SWT.CHECK);
										btValueBool.moveAbove(separatorEnd);
										btValueBool.addSelectionListener(new SelectionAdapter() {

											@Override
											public void widgetSelected(final SelectionEvent e) {
												actionBodyArrayNodeItemNone.putRawValue(arrayChildJsonNodeFieldName, new RawValue(Boolean.valueOf(btValueBool.getSelection()).toString()));
											}

										});

										if (edit) {
											// path() returns a missing node for an absent row or
											// field, so isBoolean is false and the checkbox stays
											// unchecked. An edit array that is shorter than the
											// number of rows therefore yields default values.
											btValueBool.setSelection(editArrayItem != null && editArrayItem.has(bodyFieldName) && editArrayItem.get(bodyFieldName).isArray() && editArrayItem.get(bodyFieldName).path(rowId[0])
													.path(arrayChildJsonNodeFieldName).isBoolean() ? editArrayItem.get(bodyFieldName).get(rowId[0]).get(arrayChildJsonNodeFieldName).asBoolean() : false);
											btValueBool.notifyListeners(SWT.Selection, null);
										}

										// The row's boolean is recorded after any edit prefill, so
										// a row with an untouched checkbox is still sent as false.
										actionBodyArrayNodeItemNone.putRawValue(arrayChildJsonNodeFieldName, new RawValue(Boolean.valueOf(btValueBool.getSelection()).toString()));

									} else if (arrayChildJsonNodeFieldJsonNode.has("type") && Type.fromString(arrayChildJsonNodeFieldJsonNode.get("type").asText()).equals(Type.ENUM)
											&& arrayChildJsonNodeFieldJsonNode.has("enumOptions")) {

										final JsonNode enumOptionsJsonNode = arrayChildJsonNodeFieldJsonNode.get("enumOptions");
										final Iterator<String> enumOptionsJsonNodeFildNames = enumOptionsJsonNode.fieldNames();

										final String[] enumOptionsNames = new String[enumOptionsJsonNode.size()];
										final String[] enumOptionsValues = new String[enumOptionsJsonNode.size()];
										String optionValue;
										String optionName;
										int idx = 0;
										while (enumOptionsJsonNodeFildNames.hasNext()) {
											optionValue = enumOptionsJsonNodeFildNames.next();
											enumOptionsValues[idx] = optionValue;
											optionName = enumOptionsJsonNode.get(optionValue).asText();
											enumOptionsNames[idx] = optionName;
											idx++;
										}

										final Combo cbValueEnum = new Combo(actionArrayComposite, SWT.READ_ONLY);
										cbValueEnum.setItems(enumOptionsNames);
										cbValueEnum.select(0);
										cbValueEnum.moveAbove(separatorEnd);
										cbValueEnum.addSelectionListener(new SelectionAdapter() {

											@Override
											public void widgetSelected(final SelectionEvent e) {
												actionBodyArrayNodeItemNone.put(arrayChildJsonNodeFieldName, enumOptionsValues[cbValueEnum.getSelectionIndex()]);
											}

										});

										if (edit) {
											// Selects the edit value for this row when it matches
											// an option key, and otherwise the first option.
											cbValueEnum.select(editArrayItem != null && editArrayItem.has(bodyFieldName) && editArrayItem.get(bodyFieldName).isArray() && ArrayUtils.contains(enumOptionsValues, editArrayItem.get(bodyFieldName).path(rowId[0])
													.path(arrayChildJsonNodeFieldName).asText())
															? ArrayUtils.indexOf(enumOptionsValues, editArrayItem.get(bodyFieldName).path(rowId[0]).path(arrayChildJsonNodeFieldName).asText())
															: 0);
											cbValueEnum.notifyListeners(SWT.Selection, null);
										}

										actionBodyArrayNodeItemNone.put(arrayChildJsonNodeFieldName, enumOptionsValues[cbValueEnum.getSelectionIndex()]);

									} else {

										final boolean hasMinlen = arrayChildJsonNodeFieldJsonNode.has("minlen");
										final boolean hasMaxlen = arrayChildJsonNodeFieldJsonNode.has("maxlen");

										// Held in an array because the value is reassigned inside
										// the try block. A reassigned local could not be captured
										// by the focus listener below.
										final double[] minLen = new double[] { -255 };

										if (hasMinlen) {
											try {
												minLen[0] = Double.parseDouble(arrayChildJsonNodeFieldJsonNode.get("minlen").asText());
											} catch (final Exception ex) {
												NmpLogManager.getLogManager().debugLog(ex);
											}
										}

										final double[] maxLen = new double[] { -255 };

										if (hasMaxlen) {
											try {
												maxLen[0] = Double.parseDouble(arrayChildJsonNodeFieldJsonNode.get("maxlen").asText());
											} catch (final Exception ex) {
												NmpLogManager.getLogManager().debugLog(ex);
											}
										}

										final String rangeInfo = (hasMinlen ? "minlen = " + minLen[0] : "") + (hasMaxlen ? (hasMinlen ? " " : "") + "maxlen = " + maxLen[0] : "");

										// A password type masks the input. The field is still sent
										// as plain text in the body.
										final Text txtValue = new Text(actionArrayComposite,
												SWT.BORDER | (arrayChildJsonNodeFieldJsonNode.has("type") && arrayChildJsonNodeFieldJsonNode.get("type").asText().equals("password") ? SWT.PASSWORD : SWT.NONE));
										txtValue.setMessage((arrayChildJsonNodeFieldJsonNode.has("mustbe") ? arrayChildJsonNodeFieldJsonNode.get("mustbe").asText()
												: (arrayChildJsonNodeFieldJsonNode.has("type") ? arrayChildJsonNodeFieldJsonNode.get("type").asText() : "")) + (!rangeInfo.equals("") ? " " + rangeInfo : "")
												+ (arrayChildJsonNodeFieldJsonNode.has("mustmatch") ? " RegExp: " + arrayChildJsonNodeFieldJsonNode.get("mustmatch").asText() : ""));
										// The tooltip repeats the placeholder hint, because SWT
										// hides the placeholder once the field holds text.
										txtValue.setToolTipText(txtValue.getMessage());
										txtValue.moveAbove(separatorEnd);
										if (arrayChildJsonNodeFieldJsonNode.isValueNode()) {
											txtValue.setText(arrayChildJsonNodeFieldJsonNode.asText());
										}

										// The lookup uses the array's body field name, so every
										// text column in every row of this array is locked to the
										// same mapped value.
										if (indexed && arrayIndexes.containsKey(bodyFieldName)) {
											txtValue.setEnabled(false);
											txtValue.setText(arrayIndexes.get(bodyFieldName));
										}

										txtValue.setLayoutData(gd);
										txtValue.addModifyListener(new ModifyListener() {

											@Override
											public void modifyText(final ModifyEvent e) {
												actionBodyArrayNodeItemNone.put(arrayChildJsonNodeFieldName, txtValue.getText());
											}

										});

										txtValue.addFocusListener(new FocusAdapter() {

											@Override
											public void focusLost(final FocusEvent e) {

												final String newValue = txtValue.getText();

												// Length and pattern checks run only when focus
												// leaves the field and only show an error. The text
												// has already been stored in the row by the modify
												// listener.
												if (hasMinlen && newValue.length() < minLen[0] || hasMaxlen && newValue.length() > maxLen[0]) {

													MessageDialog.openError(shell, shell.getText(), "Wrong text length");

												} else if (arrayChildJsonNodeFieldJsonNode.has("mustmatch")) {

													try {

														// String.matches must match the whole text. A
														// pattern that is not valid throws, and that
														// exception is logged without a dialog.
														final boolean regExpTest = newValue.matches(arrayChildJsonNodeFieldJsonNode.get("mustmatch").textValue());

														if (!regExpTest)
															MessageDialog.openError(shell, shell.getText(), "Text must match: " + arrayChildJsonNodeFieldJsonNode.get("mustmatch").textValue());

													} catch (final Exception ex) {
														NmpLogManager.getLogManager().debugLog(ex);
													}

												}
											}

										});

										if (edit) {
											// Reads field rowId of the edit array. Missing rows or
											// fields give "", because asText of a missing node is
											// empty.
											txtValue.setText(
													editArrayItem != null && editArrayItem.has(bodyFieldName) && editArrayItem.get(bodyFieldName).isArray() ? editArrayItem.get(bodyFieldName).path(rowId[0]).path(arrayChildJsonNodeFieldName)
															.asText() : "");
											txtValue.notifyListeners(SWT.Modify, null);
										}

										actionBodyArrayNodeItemNone.put(arrayChildJsonNodeFieldName, txtValue.getText());

									}

								}

								// The row container and the shell are laid out and packed again
								// after each row, so the dialog grows to fit the new widgets.
								actionArrayComposite.layout();
								actionArrayComposite.pack();
								shell.layout();
								shell.pack();

								// The counter is incremented after the row is built, so the Nth
								// click reads element N-1 of the edit array.
								rowId[0]++;

							}
						});

						// In edit mode Add is clicked once per existing element, which rebuilds
						// every row, and an empty array yields no rows. Otherwise one blank row is
						// created.
						if (edit && editArrayItem != null && editArrayItem.has(bodyFieldName) && editArrayItem.get(bodyFieldName).size() >= 0) {
							for (int i = 0; i < editArrayItem.get(bodyFieldName).size(); i++) {
								btAddArrayEntry.notifyListeners(SWT.Selection, null);
							}
						} else {
							btAddArrayEntry.notifyListeners(SWT.Selection, null);
						}

					}

				} else {

					// The fallback branch covers string, password and unknown types, as well as
					// metadata entries without any type key.
					final boolean hasMinlen = bodyFieldEntryJsonNode.has("minlen");
					final boolean hasMaxlen = bodyFieldEntryJsonNode.has("maxlen");

					// Held in an array for the same capture reason as in the row fields. It stays
					// -255 when absent or unparseable, and is then only used when hasMinlen is
					// true.
					final double[] minLen = new double[] { -255 };

					if (hasMinlen) {
						try {
							minLen[0] = Double.parseDouble(bodyFieldEntryJsonNode.get("minlen").asText());
						} catch (final Exception ex) {
							NmpLogManager.getLogManager().debugLog(ex);
						}
					}

					final double[] maxLen = new double[] { -255 };

					if (hasMaxlen) {
						try {
							maxLen[0] = Double.parseDouble(bodyFieldEntryJsonNode.get("maxlen").asText());
						} catch (final Exception ex) {
							NmpLogManager.getLogManager().debugLog(ex);
						}
					}

					final String rangeInfo = (hasMinlen ? "minlen = " + minLen[0] : "") + (hasMaxlen ? (hasMinlen ? " " : "") + "maxlen = " + maxLen[0] : "");

					final Text txtValue = new Text(shell,
							SWT.BORDER | (bodyFieldEntryJsonNode.has("type") && bodyFieldEntryJsonNode.get("type").asText().equals("password") ? SWT.PASSWORD : SWT.NONE));
					txtValue.setMessage((bodyFieldEntryJsonNode.has("mustbe") ? bodyFieldEntryJsonNode.get("mustbe").asText()
							: (bodyFieldEntryJsonNode.has("type") ? bodyFieldEntryJsonNode.get("type").asText() : "")) + (!rangeInfo.equals("") ? " " + rangeInfo : "")
							+ (bodyFieldEntryJsonNode.has("mustmatch") ? " RegExp: " + bodyFieldEntryJsonNode.get("mustmatch").asText() : ""));
					txtValue.setToolTipText(txtValue.getMessage());
					// A metadata entry that is a bare scalar rather than an object reaches this
					// branch because it has no type key. Its own text becomes the default value of
					// the field.
					if (bodyFieldEntryJsonNode.isValueNode()) {
						txtValue.setText(bodyFieldEntryJsonNode.asText());
					}

					if (indexed && arrayIndexes.containsKey(bodyFieldName)) {
						txtValue.setEnabled(false);
						txtValue.setText(arrayIndexes.get(bodyFieldName));
					}

					txtValue.setLayoutData(gd);
					txtValue.addModifyListener(new ModifyListener() {

						@Override
						public void modifyText(final ModifyEvent e) {
							actionBodyObjectNode.put(bodyFieldEntry.getKey(), txtValue.getText());
						}

					});

					txtValue.addFocusListener(new FocusAdapter() {

						@Override
						public void focusLost(final FocusEvent e) {

							final String newValue = txtValue.getText();

							// A length outside minlen..maxlen is reported before the pattern is
							// checked, so only one error dialog appears per focus loss.
							if (hasMinlen && newValue.length() < minLen[0] || hasMaxlen && newValue.length() > maxLen[0]) {

								MessageDialog.openError(shell, shell.getText(), "Wrong text length");

							} else if (bodyFieldEntryJsonNode.has("mustmatch")) {

								try {

									final boolean regExpTest = newValue.matches(bodyFieldEntryJsonNode.get("mustmatch").textValue());

									if (!regExpTest)
										MessageDialog.openError(shell, shell.getText(), "Text must match: " + bodyFieldEntryJsonNode.get("mustmatch").textValue());

								} catch (final Exception ex) {
									NmpLogManager.getLogManager().debugLog(ex);
								}

							}
						}

					});

					if (edit) {
						// Clears the field when the edit item lacks the key. The Modify listener
						// is then invoked so the body follows the text.
						txtValue.setText(editArrayItem != null && editArrayItem.has(bodyFieldName) ? editArrayItem.get(bodyFieldName).asText() : "");
						txtValue.notifyListeners(SWT.Modify, null);
					}

					// Stores the final initial text, so the field is present in the body even if
					// the user never edits it. A blank field is sent as "".
					actionBodyObjectNode.put(bodyFieldName, txtValue.getText());
				}

			}

		} else {

			// Reached when the body, the url or a recognised method is missing. The form then
			// shows only this message, and Apply stays disabled.
			actionCanBePerformed = false;

			final Label label = new Label(shell, SWT.NONE);
			label.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, true, false, 2, 1));
			label.setText("Cannot perform action!");
			label.setForeground(label.getDisplay().getSystemColor(SWT.COLOR_RED));
		}

		final Label separator = new Label(shell, SWT.HORIZONTAL | SWT.SEPARATOR);
		separator.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 2, 1));

		final Composite cmpActions = new Composite(shell, SWT.NONE);
		cmpActions.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 2, 1));
		final GridLayout glCmpActions = new GridLayout(2, false);
		glCmpActions.marginWidth = 0;
		glCmpActions.marginTop = 0;
		glCmpActions.marginRight = 0;
		glCmpActions.marginLeft = 0;
		glCmpActions.marginHeight = 0;
		glCmpActions.marginBottom = 0;
		cmpActions.setLayout(glCmpActions);

		final Button btApply = new Button(cmpActions, SWT.NONE);
		btApply.setText("Apply");
		btApply.setLayoutData(new GridData(GridData.END, GridData.CENTER, true, false));
		// With no usable metadata only Cancel can be used.
		btApply.setEnabled(actionCanBePerformed);
		btApply.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(final SelectionEvent e) {

				// Both marker keys exist only when the form contained a form-data path or file
				// field. That is what sends Apply into the upload branch.
				if (actionBodyObjectNode.has("file-path") && actionBodyObjectNode.has("form-data-key")) {

					final HashMap<String, String> params = new HashMap<>();

					final String filePath = actionBodyObjectNode.get("file-path").textValue();
					final String formDataKey = actionBodyObjectNode.get("form-data-key").textValue();

					// The placeholder "null" is still in place, meaning no file was chosen. The
					// form stays open so the user can choose one.
					if (filePath.equals("null")) {
						MessageDialog.openWarning(parentShell, device.getDeviceAddressx(), "File not selected!");
						return;
					}

					// A missing method is tolerated only for the local config import URL, because
					// that route calls configImportFromFile and never uses the method.
					if (actionMethod == null && !actionUrl.equals(StaticJsonApiUrls.getStaticJsonApiUrls(device).api_url_maintenance_systemconfig_import_local)) {
						MessageDialog.openError(parentShell, device.getDeviceAddressx(), "No Action method!");
						return;
					}

					final JsonFactory factory = new JsonFactory();
					final StringWriter jsonObjectWriter = new StringWriter();
					JsonGenerator generator = null;
					try {
						generator = factory.createGenerator(jsonObjectWriter);
						generator.setCodec(new ObjectMapper());
						generator.writeObject(actionBodyObjectNode);
					} catch (final IOException e1) {
						NmpLogManager.getLogManager().debugLog(e1);
					}

					final JsonNode node = JsonHandler.getJsonHandler().resourceToJson(jsonObjectWriter.toString().getBytes());

					// Every body field except the two markers becomes a text parameter of the
					// upload.
					for (final Iterator<String> fieldNames = node.fieldNames(); fieldNames.hasNext();) {

						final String fieldName = fieldNames.next();

						if (fieldName.equals("file-path") || fieldName.equals("form-data-key")) {
							continue;
						}

						// asText turns the raw boolean values into "true" or "false". Nested
						// arrays and objects become "", since Jackson's asText returns an empty
						// string for container nodes.
						params.put(fieldName, node.get(fieldName).asText());

					}

					final JsonApiCommunicationController client = new JsonApiCommunicationController(device);

					// The progress dialog opens at the button's screen position. It has no cancel
					// control, so it only closes when the worker finishes.
					final Shell shellProgress = new Shell(button.getShell(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
					shellProgress.setText(getActionLabel());
					shellProgress.setLayout(new GridLayout(1, false));

					final Label progressLabel = new Label(shellProgress, SWT.NONE);
					progressLabel.setText("Uploading file. Please wait...");

					final ProgressBar bar = new ProgressBar(shellProgress, SWT.SMOOTH | SWT.INDETERMINATE);
					bar.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));

					shellProgress.pack();
					shellProgress.setLocation(button.toDisplay(0, 0));
					shellProgress.open();

					// The worker thread keeps the blocking upload off the UI thread. Every path
					// through it ends in a syncExec that closes the dialog and shows a result.
					new Thread() {

						@Override
						public void run() {
							try {

								final JsonApiResponseData[] responseData = new JsonApiResponseData[1];

								if (actionUrl.equals(StaticJsonApiUrls.getStaticJsonApiUrls(device).api_url_maintenance_systemconfig_import_local)) {
									// Auto reboot is requested only when that parameter is present
									// and its text is exactly "true", as produced by a checked
									// boolean field.
									final boolean test = JsonApiActions.getJsonApiActions(device).configImportFromFile(filePath,
											params != null && params.containsKey(StaticJsonApiUrls.getStaticJsonApiUrls(device).api_action_key_auto_reboot) && params.get(StaticJsonApiUrls.getStaticJsonApiUrls(device).api_action_key_auto_reboot).equals("true"));
									// A result that is only true or false is wrapped as a 200 or
									// 500 reply holding a small result object, so
									// processResponseData can treat it like any server reply.
									responseData[0] = new JsonApiResponseData(test ? 200 : 500, new String(test ? "{\"result\":\"ok\"}" : "{\"result\":\"error\"}").getBytes());
								} else {
									final File file = new File(filePath);
									// Empty params are passed as null, so the upload then carries
									// only the file part. formDataKey names that part, and the
									// file's own name is sent as the file name.
									responseData[0] = client.uploadFile(actionUrl, JsonApiHttpClient.HttpMethod.fromString(actionMethod.name()), file, formDataKey, file.getName(), params != null && params.size() > 0 ? params : null);
								}

								// SWT widgets may only be touched on the UI thread, so closing the
								// dialog and showing the reply are handed to the display with
								// syncExec.
								GuiDisplay.getDisplayInstance().syncExec(new Runnable() {

									@Override
									public void run() {
										if (shell != null && !shell.isDisposed())
											shellProgress.close();

										processResponseData(responseData[0]);
									}

								});

							} catch (final Exception e) {
								NmpLogManager.getLogManager().debugLog(e);
								GuiDisplay.getDisplayInstance().syncExec(new Runnable() {

									@Override
									public void run() {
										if (!shellProgress.isDisposed())
											shellProgress.close();

										// Passing null makes processResponseData show the generic
										// "Action execution error!" message.
										processResponseData(null);
									}

								});
							}
						}

					}.start();

					// This nested event loop keeps the UI responsive but does not return until one
					// of the worker's runnables disposes the progress shell. Only then is the form
					// closed.
					while (!shellProgress.isDisposed()) {
						if (!shellProgress.getDisplay().readAndDispatch())
							shellProgress.getDisplay().sleep();
					}

					shell.close();

					return;

				}

				// The non-upload route runs synchronously on the UI thread. The serialized body is
				// sent as the request text.
				final JsonFactory factory = new JsonFactory();
				final StringWriter jsonObjectWriter = new StringWriter();
				JsonGenerator generator = null;
				try {
					generator = factory.createGenerator(jsonObjectWriter);
					generator.setCodec(new ObjectMapper());
					generator.writeObject(actionBodyObjectNode);
				} catch (final IOException e1) {
					NmpLogManager.getLogManager().debugLog(e1);
				}

				final JsonApiResponseData responseData = JsonApiActions.getJsonApiActions(device).executeAction(actionUrl, fieldName, metaJsonNode, jsonObjectWriter.toString());

				processResponseData(responseData);

				// The form closes after the reply has been processed, whatever the outcome.
				shell.close();
			}

		});

		final Button btCancel = new Button(cmpActions, SWT.NONE);
		btCancel.setText("Cancel");
		btCancel.setLayoutData(new GridData(GridData.END, GridData.CENTER, false, false));
		btCancel.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(final SelectionEvent e) {
				shell.close();
			}

		});

		// Pressing Enter in the form triggers Apply.
		shell.setDefaultButton(btApply);

		shell.pack();
		shell.setLocation(button.toDisplay(0, 0));
		shell.open();

		// Focus starts on Cancel, so an accidental keypress is less likely to start the action.
		btCancel.setFocus();
	}

	/**
	 * Needs both a url and a method. An UNKNOWN method passes this check, and only null is
	 * rejected.
	 */
	private void formDataAction(final String actionUrl, final ActionMethod actionMethod, final String formDataKey) {

		if (actionUrl != null && actionMethod != null) {

			final FileDialog fd = new FileDialog(button.getShell(), SWT.OPEN);
			final String filePath = fd.open();

			// A cancelled file chooser returns null, and then nothing happens and no message is
			// shown.
			if (filePath != null) {

				final JsonApiCommunicationController client = new JsonApiCommunicationController(device);

				final Shell shell = new Shell(button.getShell(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
				shell.setText(getActionLabel());
				shell.setLayout(new GridLayout(1, false));

				final Label progressLabel = new Label(shell, SWT.NONE);
				progressLabel.setText("Uploading file. Please wait...");

				final ProgressBar bar = new ProgressBar(shell, SWT.SMOOTH | SWT.INDETERMINATE);
				bar.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));

				shell.pack();
				shell.setLocation(button.toDisplay(0, 0));
				shell.open();

				new Thread() {

					@Override
					public void run() {
						try {
							final File file = new File(filePath);

							// The upload sends only the file part under formDataKey, with no extra
							// parameters.
							final JsonApiResponseData responseData = client.uploadFile(actionUrl, JsonApiHttpClient.HttpMethod.fromString(actionMethod.name()), file, formDataKey, file.getName(), null);

							GuiDisplay.getDisplayInstance().syncExec(new Runnable() {

								@Override
								public void run() {
									if (shell != null && !shell.isDisposed())
										shell.close();

									processResponseData(responseData);
								}

							});

						} catch (final Exception e) {
							NmpLogManager.getLogManager().debugLog(e);
							GuiDisplay.getDisplayInstance().syncExec(new Runnable() {

								@Override
								public void run() {
									if (!shell.isDisposed())
										shell.close();

									processResponseData(null);
								}

							});
						}
					}

				}.start();

				// Blocks the caller in a nested event loop until the worker's runnable closes the
				// progress shell.
				while (!shell.isDisposed()) {
					if (!shell.getDisplay().readAndDispatch())
						shell.getDisplay().sleep();
				}

			}

		} else {
			// The message names whichever of the two is missing, checking the url first.
			MessageDialog.openError(button.getShell(), device.getDeviceAddressx(), actionUrl == null ? "No Action URL!" : "No Action method!");
		}
	}

	private void processResponseData(final JsonApiResponseData responseData) {

		// Valid replies are shown, a 404 reply gets its own message, and everything else,
		// including a null reply, gets the generic error.
		final boolean test = responseData != null && responseData.isValid();

		if (test) {

			// When the reply data cannot be turned into JSON the result is null, and then no
			// dialog is shown at all.
			final JsonNode responseJsonNode = JsonHandler.getJsonHandler().resourceToJson(responseData.getData());

			if (responseJsonNode != null) {

				String reply = "";
				final Iterator<Map.Entry<String, JsonNode>> iter = responseJsonNode.fields();
				while (iter.hasNext()) {
					final Map.Entry<String, JsonNode> entry = iter.next();
					// These link, embedded and meta keys are left out of the message so that only
					// result fields are listed.
					if (entry.getKey().equals("_links") || entry.getKey().equals("_embedded") || entry.getKey().equals("_meta")) {
						continue;
					}
					// Builds one line per field. For example, {"result":"ok"} gives "result: ok"
					// followed by a newline, and nested values are shown as their JSON text.
					reply += entry.getKey() + ": " + (entry.getValue().isValueNode() ? entry.getValue().asText() : entry.getValue().toString()) + "\n";
				}

				final JsonApiCommunicationController jsonApiCommunicationController = new JsonApiCommunicationController(device);

				// URLs listed as having long responses get a resizable, scrollable read-only
				// dialog instead. This return also skips the entry refresh and the information
				// box.
				if (ArrayUtils.contains(jsonApiCommunicationController.staticJsonApiUrls.actions_with_long_response, getActionURL())) {

					final Shell responseDialog = new Shell(parentShell, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL | SWT.RESIZE);
					responseDialog.setText(device.getDeviceAddressx());
					responseDialog.setImage(parentShell.getImage());
					responseDialog.setLayout(new GridLayout(1, false));

					final GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
					gd.widthHint = 250;
					gd.heightHint = 300;

					final Text txt = new Text(responseDialog, SWT.BORDER | SWT.READ_ONLY | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
					txt.setLayoutData(gd);
					// Falls back to the raw JSON when every field was filtered out and the reply
					// text is empty.
					txt.setText(reply.equals("") ? responseJsonNode.toString() : reply);

					new Label(responseDialog, SWT.HORIZONTAL | SWT.SEPARATOR);

					final Button btClose = new Button(responseDialog, SWT.PUSH);
					btClose.setText("Close");
					btClose.setLayoutData(new GridData(GridData.END, SWT.BEGINNING, true, false));
					btClose.addSelectionListener(new SelectionAdapter() {

						@Override
						public void widgetSelected(final SelectionEvent e) {
							responseDialog.close();
						}

					});

					responseDialog.pack();
					responseDialog.open();

					return;
				}

				// Only these three field names cause a refresh. The parent URL is polled again
				// before the surrounding widgets are told to redraw.
				if (fieldName.equals("addEntry") || fieldName.equals("editEntry") || fieldName.equals("deleteEntry")) {
					jsonApiCommunicationController.pollJson(parent_api_url);

					// tells the surrounding view to refresh its content
					final Event e = new Event();
					e.data = "actionRrefresh";

					if (fieldName.equals("addEntry")) {
						// For addEntry the marker event goes to the button's direct parent. For
						// editEntry and deleteEntry it goes one level further up.
						button.getParent().notifyListeners(SWT.Paint, e);
					} else if (fieldName.equals("editEntry") || fieldName.equals("deleteEntry")) {
						button.getParent().getParent().notifyListeners(SWT.Paint, e);
					}
				}

				// The message box is shown after any refresh, and like the long-response dialog it
				// falls back to the raw JSON when the reply text is empty.
				MessageDialog.openInformation(parentShell, device.getDeviceAddressx(), reply.equals("") ? responseJsonNode.toString() : reply);

			}

		} else if (responseData != null && responseData.getResponseCode() == 404) {

			// A 404 reply gets its own message, but only when it is not valid, since valid replies
			// are handled above.
			MessageDialog.openError(parentShell, device.getDeviceAddressx(), "Not Found (404)");

		} else {

			MessageDialog.openError(parentShell, device.getDeviceAddressx(), "Action execution error!");

		}

	}

	@Override
	public Control getControl() {
		// Returns null until createControl has run.
		return button;
	}

	@Override
	public boolean testRange() {
		// There is no input range to check, so an action never fails validation.
		return true;
	}

	public String getValue() {
		// An action contributes no value of its own. Its request is sent from its own dialogs.
		return null;
	}

	@Override
	public boolean isModified() {
		// Always reports false, because the button never holds a changed value.
		return false;
	}

}
