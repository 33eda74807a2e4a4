/*
 * Builds a device settings menu from its JSON API tree, starting from each root resource that
 * passes checkDeviceJsonDataFrame and has a cached node. A resource whose "_links" holds "items"
 * becomes a cascade whose children are built recursively from each item's href. Other resources
 * become push items that open JsonGui_ConfigWindow without Apply To Many. Push items are made only
 * when metadata exists and holds a read-write element, and cascades left empty are disposed, so
 * branches with nothing editable vanish.
 */
package com.selvevio.device.jsonApiSwitches.jsonGui;

import com.fasterxml.jackson.databind.JsonNode;
import com.selvevio.device.jsonApiSwitches.JsonHandler;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceOperationLogic.JsonApiCommunicationController;
import com.selvevio.log.NmpLogManager;

import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

public class JsonGui_Menu {

	public void createSettingsMenu(DeviceObject device, Menu parentMenu) {
		String[] apiRootItems = JsonApiCommunicationController.getApiRootItems(device);
		for(String api_root_element:apiRootItems) {
			if (device.checkDeviceJsonDataFrame(api_root_element)) {
				JsonNode jsonNode = JsonHandler.getJsonHandler().getDeviceJsonNode(device, api_root_element);
				if (jsonNode != null) {
					createJsonNodeMenu(device, api_root_element, JsonHandler.getNameFromApiUrl(api_root_element), jsonNode, parentMenu);
				}
			}
		}
	}

	
	/**
	 * Any exception, such as an item without "href" making textValue run on null, is logged at
	 * debug level and ends the building of that subtree.
	 */
	private void createJsonNodeMenu(DeviceObject device, String api_url, String itemName, JsonNode jsonNode, Menu parentMenu) {
		try {

			JsonNode linksJsonNode = null;
			if (jsonNode.has("_links")) {
				linksJsonNode = jsonNode.get("_links");
			}
			if ((linksJsonNode != null) && (linksJsonNode.has("items"))) {
				//container
				MenuItem settingsMenuItem = new MenuItem(parentMenu, SWT.CASCADE);
				settingsMenuItem.setText(itemName);
				final Menu childSettingsSubMenu = new Menu(parentMenu.getShell(), SWT.DROP_DOWN);
				settingsMenuItem.setMenu(childSettingsSubMenu);
				

				JsonNode itemsJsonNode = linksJsonNode.get("items");
				if ((itemsJsonNode != null) && (itemsJsonNode.isArray())) {
					Consumer<JsonNode> itemsConsumer = node -> {
						String href = node.get("href").textValue();
						// Adds a slash only when neither side has one at the join: "/api/x" and
						// "y" give "/api/x/y", "/api/x/" and "y" give "/api/x/y".
						String href_api_url = api_url + ((api_url.endsWith("/") || href.startsWith("/"))?"":"/") + href;
						JsonNode hrefJsonNode = JsonHandler.getJsonHandler().getDeviceJsonNode(device, href_api_url);
						if (hrefJsonNode != null) {
							createJsonNodeMenu(device, href_api_url, JsonHandler.getNameFromJsonHrefItem(href), hrefJsonNode, childSettingsSubMenu);
						}
					};
					itemsJsonNode.forEach(itemsConsumer);
				}
				// A cascade whose items all lacked cached data or editable elements is removed
				// rather than shown empty.
				if (childSettingsSubMenu.getItemCount() == 0) {
					settingsMenuItem.dispose();
				}
			} else {
				createJsonNodeMenuItem(api_url, itemName, device, parentMenu, jsonNode);
			}
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
		}
	}

	
	private void createJsonNodeMenuItem(String api_url, String itemText, DeviceObject device, Menu parentMenu, JsonNode jsonNode) {
		//Get Meta JsonNode
		JsonNode metaJsonNode = JsonHandler.getJsonHandler().getMetaJsonNode(jsonNode);
		if ((metaJsonNode != null) && JsonHandler.getJsonHandler().hasAnyReadWriteElement(metaJsonNode)) {
			MenuItem settingsMenuItem = new MenuItem(parentMenu, SWT.PUSH);
			settingsMenuItem.setText(itemText);
			settingsMenuItem.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					// A new window is built on every click from the nodes captured when the menu
					// was created.
					JsonGui_ConfigWindow cfgWin = new JsonGui_ConfigWindow(device, api_url, jsonNode, metaJsonNode);
					cfgWin.setShow_apply_to_many(false);
					cfgWin.config_window(parentMenu.getShell());
				}
			});
		}
		
	}
	
}
