/*
 * Builds a modal SWT dialog that edits one JSON API resource of a device and sends the edited
 * values back. config_window opens the shell and calls createPanel, which puts the controls from
 * createControlsPanel into a scrolled area and adds Apply, optional Apply To Many and Cancel
 * buttons. createControlsPanel hands jsonNode and metaJsonNode to the inherited processJsonNode
 * and can rebuild itself on a refresh paint event. apply_action range-checks every entry of
 * jsonNodeWidget_list and rebuilds a JSON object from the widget tree via buildJsonObject. It then
 * PUTs that object, reports the outcome as a device event and a message box, and re-polls the
 * resource.
 */
package com.selvevio.device.jsonApiSwitches.jsonGui;

import com.selvevio.eventManager.EventsConfig;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.client_server.client.ClientLoginManager;
import com.selvevio.device.jsonApiSwitches.JsonApiActions;
import com.selvevio.device.jsonApiSwitches.JsonHandler;
import com.selvevio.device.jsonApiSwitches.jsonGui.widgets.JsonNodeWidget;
import com.selvevio.device.jsonApiSwitches.jsonGui.widgets.JsonNodeWidget_Array;
import com.selvevio.device.jsonApiSwitches.jsonGui.widgets.JsonNodeWidget_Boolean;
import com.selvevio.device.jsonApiSwitches.jsonGui.widgets.JsonNodeWidget_Integer;
import com.selvevio.device.jsonApiSwitches.jsonGui.widgets.JsonNodeWidget_Number;
import com.selvevio.device.jsonApiSwitches.jsonGui.widgets.JsonNodeWidget_Object;
import com.selvevio.device.jsonApiSwitches.jsonGui.widgets.JsonNodeWidget_String;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceOperationLogic.JsonApiCommunicationController;
import com.selvevio.deviceOperationLogic.JsonApiResponseData;
import com.selvevio.eventManager.EventManager;
import com.selvevio.gui.GuiActions;
import com.selvevio.gui.GuiLogicAndAdditionalWindows;
import com.selvevio.gui.MsgBox;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class JsonGui_ConfigWindow extends JsonGui {

	/**
	 * Application singleton, used for the client-mode and rights checks and for the localized
	 * message texts.
	 */
	private ApplicationLogic al = null;
	
	//used by createControlsPanel
	private JsonNode jsonNode = null;
	/**
	 * Metadata node passed to processJsonNode beside jsonNode; unlike jsonNode it is not reloaded
	 * when the panel is refreshed.
	 */
	private JsonNode metaJsonNode = null;

	/**
	 * Read by createPanel while the buttons are built, so it must be set before config_window;
	 * JsonGui_Menu sets it to false.
	 */
	private boolean show_apply_to_many = true;
	
	public void setShow_apply_to_many(boolean show_apply_to_many) {
		this.show_apply_to_many = show_apply_to_many;
	}

	/**
	 * Read by createPanel together with shell when it decides whether to add Cancel; set it before
	 * config_window.
	 */
	private boolean show_cancel = true;

	public void setShow_cancel(boolean show_cancel) {
		this.show_cancel = show_cancel;
	}

	/**
	 * Each window starts with its own empty jsonNodeWidget_list, which apply_action later walks.
	 */
	public JsonGui_ConfigWindow(DeviceObject device, String api_json_id, JsonNode jsonNode, JsonNode metaJsonNode){
		super(device, false, api_json_id);
		this.al = ApplicationLogic.getApplicationLogicInstance();
		this.jsonNode = jsonNode;
		this.metaJsonNode = metaJsonNode;
		jsonNodeWidget_list = new ArrayList<JsonNodeWidget>();
	}
	
	/**
	 * Set by config_window before createPanel runs; the button handlers and the refresh listener
	 * close or relayout through it.
	 */
	private Shell shell = null;
	private ScrolledComposite sc = null;

	/**
	 * createPanel runs before pack so the packed size includes the controls; if
	 * calculateWindowSizeAndPosition returns null the packed size and default position stay.
	 */
	public void config_window(Shell parentShell) {
		shell = new Shell(parentShell, SWT.SHELL_TRIM | SWT.APPLICATION_MODAL);
		shell.setText(JsonHandler.getNameFromApiUrl(api_json_id) + " - " + device.getDeviceAddress() + " (" + device.getDeviceName() + ")");
		shell.setImage(parentShell.getImage());
		
		// Two equal columns; the scroll area, the separator and the button row each span both.
		GridLayout shellLayout = new GridLayout(2,true);
		shell.setLayout(shellLayout);
		
		createPanel(shell);
		shell.layout();
		shell.pack();
	    Rectangle rect = GuiActions.calculateWindowSizeAndPosition(shell);
		if (rect != null) {
			shell.setBounds(rect);
		}
		shell.open();
	}
	

	/**
	 * If createControlsPanel returns null, no separator or buttons are added and false is
	 * returned.
	 */
	private boolean createPanel(Composite top_container) {
		
		sc = new ScrolledComposite(top_container, SWT.H_SCROLL | SWT.V_SCROLL);
		// Grabs space in both directions so extra window size goes to the scrolled controls, not
		// the button row.
		final GridData shellGd= new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		sc.setLayoutData(shellGd);
		
		final Composite mainControlsContainer = createControlsPanel(sc);
		
		if (mainControlsContainer != null) {
			
			sc.setContent(mainControlsContainer);
			
			Label ls = new Label(top_container, SWT.HORIZONTAL | SWT.SEPARATOR);
			GridData gd = new GridData(SWT.FILL, GridData.CENTER, true, false, 2, 1);
			ls.setLayoutData(gd);
			
			Composite actionButtonsComposite = new Composite(top_container, SWT.NONE);
			// Three columns, one for each button that may be added.
			GridLayout td_content_layout = new GridLayout(3,false);
			actionButtonsComposite.setLayout(td_content_layout);
			GridData tabControlsGridData = new GridData(GridData.END, GridData.CENTER, true, false, 2, 1);
			actionButtonsComposite.setLayoutData(tabControlsGridData);
			
			//create buttons
			boolean enable_apply = true;
			// In client mode the edit right comes from the client login, otherwise from the admin
			// login; without it both Apply buttons are disabled but Cancel still works.
			if (al.nmpClientMode) { 
				enable_apply = ClientLoginManager.getInstance().getDeviceDataEditRights();
			} else {
				enable_apply = al.getAdminLoggedStatus();
			}

			//apply button
			Button btApply = new Button(actionButtonsComposite, SWT.NONE);
			btApply.setText("Apply");
			btApply.setFont(GuiLogicAndAdditionalWindows.getInstance().textInfoFont);
			GridData tmpGd = new GridData(GridData.END, GridData.CENTER, false, false);		
			btApply.setLayoutData(tmpGd);
			btApply.setEnabled(enable_apply);
			btApply.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					// The window closes only when apply_action returns true, so after a range or
					// send failure the user can correct the values in place.
					boolean result = apply_action(shell, true);
					if (result) {
						shell.close();
					}
				}
			});

			if (show_apply_to_many) {
				//apply to many button
				Button btApplyToMany = new Button(actionButtonsComposite, SWT.NONE);
				btApplyToMany.setText("Apply To Many");
				btApplyToMany.setFont(GuiLogicAndAdditionalWindows.getInstance().textInfoFont);
				tmpGd = new GridData(GridData.END, GridData.CENTER, false, false);		
				btApplyToMany.setLayoutData(tmpGd);
				btApplyToMany.setEnabled(enable_apply);
				btApplyToMany.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						// The result is ignored, so this window stays open after each attempt.
						apply_action(shell, false);
					}
				});
			}
			
			// config_window assigns shell before calling createPanel, so when opened that way
			// Cancel is added whatever show_cancel is.
			if (show_cancel || shell != null) {
				//cancel button
				Button btCancel = new Button(actionButtonsComposite, SWT.NONE);
				btCancel.setText("Cancel");
				btCancel.setFont(GuiLogicAndAdditionalWindows.getInstance().textInfoFont);
				tmpGd = new GridData(GridData.END, GridData.CENTER, false, false);		
				btCancel.setLayoutData(tmpGd);

				//cancel button action
				btCancel.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						// Closes this window's own shell while it is alive; otherwise it closes
						// the container, but only if that container is itself a Shell.
						if ((shell != null) && (!shell.isDisposed())) {
							shell.close();
						} else {
							if (top_container instanceof Shell) {
								((Shell)top_container).close();
							}
						}
					}
				});

				// With Cancel as the default button, pressing Enter dismisses the dialog without
				// sending anything.
				if (shell != null) {
					//cancel is the default button
					shell.setDefaultButton(btCancel);
				}
			}
			
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Lays the controls out in two columns with 15 pixels between them and returns the container
	 * that the scrolled composite will show.
	 */
	protected Composite createControlsPanel(Composite parent_control) {
		
		//layout for content pane
		GridLayout contentLayout = new GridLayout(2, false); 
		contentLayout.horizontalSpacing = 15;
		final Composite mainControlsContainer = new Composite(parent_control, SWT.NONE);
		mainControlsContainer.setLayout(contentLayout);
		
		//process entry data and create panels
		processJsonNode(mainControlsContainer, null, api_json_id, null, jsonNode, metaJsonNode, false, null, null);

		// The scrolled composite shows its content at the content's own size, so packing here
		// gives the scroll area its extent.
		mainControlsContainer.pack();

		//add Paint Listener for action
		mainControlsContainer.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				// A paint event whose data is "actionRrefresh" asks for a rebuild: the container
				// disposes itself, jsonNode is re-read from JsonHandler, and a fresh panel
				// replaces it in sc.
				if ((e.data != null) && (e.data.equals("actionRrefresh"))) {
					mainControlsContainer.dispose();

					//update json node data
					jsonNode = JsonHandler.getJsonHandler().getDeviceJsonNode(device, api_json_id); 
					
					//create new panel
					Composite refreshedControlsContainer = createControlsPanel(sc);
					//replace panel in scrolled composite
					sc.setContent(refreshedControlsContainer);
					sc.update();
					shell.layout();
				}
			}
		});
		return mainControlsContainer;
	}

	
	/**
	 * Returns true only when every range test passes, the PUT is accepted and, for non-IP
	 * resources, saveConfig also succeeds; with a null widget list it sends nothing and returns
	 * true.
	 */
	private boolean apply_action(Shell shell, boolean single_mode) {
		boolean applyTest = true;
		
		//check nodes and send values
		if (jsonNodeWidget_list != null) {
			//test ranges
			boolean rangeTest = true;
			for (JsonNodeWidget jsonNodeWidget : jsonNodeWidget_list) {
				// The non-short-circuit & runs testRange on every widget even after one fails.
				rangeTest = rangeTest & jsonNodeWidget.testRange();
			}
			if (rangeTest) {
				//Build
				ObjectNode jsonNode = JsonNodeFactory.instance.objectNode();
				// The local jsonNode shadows the field: it is the outgoing request body, not the
				// displayed data.
				buildJsonObject(jsonNode, jsonNodeWidget_list);

				//Send
				JsonApiCommunicationController g7CommunicationController = new JsonApiCommunicationController(device);
				JsonApiResponseData responseData = g7CommunicationController.putData(api_json_id, jsonNode);
				boolean ipChange = false;
				// For any resource other than IPv4 or IPv6 configuration, a valid response is
				// needed first and then the configuration must be saved on the device.
				if (!api_json_id.endsWith("/ip/v4/configuration") && !api_json_id.endsWith("/ip/v6/configuration")) {
					//validate response and save configuration
					applyTest = (responseData != null) && (responseData.isValid());
					if (applyTest) {
						applyTest = JsonApiActions.getJsonApiActions(device).saveConfig();
					}
				} else {
					//IP configuration: a response timeout is accepted as success
					applyTest = (responseData != null) && (responseData.isValid()
							|| ((responseData.getResponseCode() == -255) && (responseData.getData() != null)
							&& new String(responseData.getData()).equals("TIMEOUT")));
					// ipChange is set when an IPv4 configuration carries an ipAddress unlike the
					// device's current address; the IP branch does not call saveConfig.
					if (api_json_id.endsWith("/ip/v4/configuration") && jsonNode.has("ipAddress")
							&& !jsonNode.get("ipAddress").asText().equals(device.getDeviceAddress())) {
						ipChange = true;
					}
				}
				if (applyTest) {
					// On success the device event and the message box carry the same localized
					// text with the resource name in brackets.
					EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_CONFIG_ACCEPTED, al.bundle.getString("msg.txt37") +" "+ al.bundle.getString("msg.txt40") +" ["+ JsonHandler.getNameFromApiUrl(api_json_id) + "]", false);
					if ((shell != null) && (!shell.isDisposed())) {
						MsgBox.displayBox(shell, 34, "", al.bundle.getString("msg.txt37") +" "+ al.bundle.getString("msg.txt40") +" ["+ JsonHandler.getNameFromApiUrl(api_json_id) + "]");
					}
					//no poll when the device address was changed
					if (!ipChange) {
						// Re-polls the resource after a successful apply; this is skipped when the
						// address was changed by this request.
						g7CommunicationController.pollJson(api_json_id);
					}
				} else {
					EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_CONFIG_ERROR, al.bundle.getString("msg.txt37") +" "+ al.bundle.getString("msg.txt41") +" ["+ JsonHandler.getNameFromApiUrl(api_json_id) + "]", false);
					if ((shell != null) && (!shell.isDisposed())) {
						MsgBox.displayBox(shell, 33, "", al.bundle.getString("msg.txt37") +" "+ al.bundle.getString("msg.txt41") +" ["+ JsonHandler.getNameFromApiUrl(api_json_id) + "]");
					}
				}
				
			} else {
				// Nothing is sent when any value is out of range.
				applyTest = false;
				MsgBox.displayBox(shell, 33, "Value range error", 
						"Some of the values are out of defined range. Please check the parameters marked with red color.");
			}
		}
		return applyTest;
	}


	/**
	 * Recursively maps the widget tree onto parentJsonObjectNode by field name, and widgets whose
	 * getValue returns null leave their field out. For an array widget, each row of a
	 * two-dimensional type becomes one object. A LIST becomes a string array without empty
	 * entries, so "a", "" and "b" give ["a","b"]. EMPTY becomes []. Any other widget or array type
	 * is reported on stderr and skipped.
	 */
	private void buildJsonObject(ObjectNode parentJsonObjectNode, ArrayList<JsonNodeWidget> jsonNodeWidget_list) {
		if (jsonNodeWidget_list != null) {
			for(JsonNodeWidget jsonNodeWidget:jsonNodeWidget_list) {
				if (jsonNodeWidget instanceof JsonNodeWidget_String) {
					String newValue = ((JsonNodeWidget_String) jsonNodeWidget).getValue();
					if ((newValue != null)) {
						parentJsonObjectNode.put(jsonNodeWidget.getFieldName(), newValue);
					}
				} else if (jsonNodeWidget instanceof JsonNodeWidget_Integer) {
					Integer newValue = ((JsonNodeWidget_Integer) jsonNodeWidget).getValue();
					if (newValue != null) {
						parentJsonObjectNode.put(jsonNodeWidget.getFieldName(), newValue);
					}
				} else if (jsonNodeWidget instanceof JsonNodeWidget_Number) {
					Double newValue = ((JsonNodeWidget_Number) jsonNodeWidget).getValue();
					if (newValue != null) {
						parentJsonObjectNode.put(jsonNodeWidget.getFieldName(), newValue);
					}
				} else if (jsonNodeWidget instanceof JsonNodeWidget_Boolean) {
					Boolean newValue = ((JsonNodeWidget_Boolean) jsonNodeWidget).getValue();
					if (newValue != null) {
						parentJsonObjectNode.put(jsonNodeWidget.getFieldName(), newValue);
					}
				} else if (jsonNodeWidget instanceof JsonNodeWidget_Object) {
					// The child object is created before recursing, so an object widget whose
					// children give no values still yields {}.
					ObjectNode objectNode = parentJsonObjectNode.putObject(jsonNodeWidget.getFieldName());
					buildJsonObject(objectNode, ((JsonNodeWidget_Object) jsonNodeWidget).getChildWidgets());
				} else if (jsonNodeWidget instanceof JsonNodeWidget_Array) {
					
					if (((JsonNodeWidget_Array) jsonNodeWidget).getArrayType() == JsonNodeWidget_Array.ARRAY_TYPE.TWO_DIMENSIONAL_VALUE_NODES_ARRAY || ((JsonNodeWidget_Array) jsonNodeWidget).getArrayType() == JsonNodeWidget_Array.ARRAY_TYPE.TWO_DIMENSIONAL_VALUE_NODES_WITH_LISTS_ARRAY) {
						ArrayNode arrayNode = parentJsonObjectNode.putArray(jsonNodeWidget.getFieldName());
						ArrayList<ArrayList<JsonNodeWidget>> arrayJsonNodeWidget_list = ((JsonNodeWidget_Array) jsonNodeWidget).getArrayChildWidgets();
						if (arrayJsonNodeWidget_list != null) {
							for(ArrayList<JsonNodeWidget> arrayRowJsonNodeWidget:arrayJsonNodeWidget_list) {
								ObjectNode objectNode = arrayNode.addObject();
								buildJsonObject(objectNode, arrayRowJsonNodeWidget);
							}
						}
					} else if (((JsonNodeWidget_Array) jsonNodeWidget).getArrayType() == JsonNodeWidget_Array.ARRAY_TYPE.LIST) {
						ArrayNode arrayNode = parentJsonObjectNode.putArray(jsonNodeWidget.getFieldName());
						String[] newValue = ((JsonNodeWidget_Array) jsonNodeWidget).getValue();
						if (newValue != null) {
							for(String value:newValue) {
								// Blank list entries are skipped rather than sent as empty
								// strings.
								if (value.length() != 0) {
									arrayNode.add(value);
								}
							}
						}
					} else if (((JsonNodeWidget_Array) jsonNodeWidget).getArrayType() == JsonNodeWidget_Array.ARRAY_TYPE.EMPTY) {
						parentJsonObjectNode.putArray(jsonNodeWidget.getFieldName());
					} else {
						System.err.println("buildJsonObject: unsupported array type ("+jsonNodeWidget.getFieldName()+", "+jsonNodeWidget.getJsonPath()+", "+((JsonNodeWidget_Array) jsonNodeWidget).getArrayType()+")");
					}
				} else {
					System.err.println("buildJsonObject: unsupported widget ("+jsonNodeWidget.getFieldName()+")");
				}
			}
		} else {
			System.err.println("child widget list is null");
		}
	}

}
