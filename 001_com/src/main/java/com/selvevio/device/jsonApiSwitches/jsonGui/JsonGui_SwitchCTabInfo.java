/*
 * Builds one tab per API root item of the device inside the given folder, then selects a tab by
 * its text. For each root item it checks that the device holds a data frame for it and fetches its
 * JSON node. It hands the node and its metadata node to a JsonGui, which renders them into a
 * scrolling composite. Items that fail any step are skipped, so the folder can end up with fewer
 * tabs than root items, or none.
 */
package com.selvevio.device.jsonApiSwitches.jsonGui;

import com.selvevio.device.jsonApiSwitches.JsonHandler;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceOperationLogic.JsonApiCommunicationController;
import com.selvevio.log.NmpLogManager;

import com.fasterxml.jackson.databind.JsonNode;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * The information tabs of a JSON API switch (G7 type 112, G6s type 113): one tab per API root item
 * the device data holds, showing its JSON data read-only through JsonGui. The tab whose text equals
 * selectedTab is selected, otherwise the first one.
 */
public class JsonGui_SwitchCTabInfo {

	public void createTextInfo(DeviceObject device, CTabFolder cTabFolder, Font textInfoFont, String selectedTab) {
		// Widgets cannot be created in a missing or disposed folder, so nothing is built.
		if (cTabFolder == null || cTabFolder.isDisposed()) {
			return;
		}
		for (String api_root_element : JsonApiCommunicationController.getApiRootItems(device)) {
			try {
				// A root item without a data frame, or without a JSON node below, gets no tab at
				// all.
				if (!device.checkDeviceJsonDataFrame(api_root_element)) {
					continue;
				}
				JsonNode jsonNode = JsonHandler.getJsonHandler().getDeviceJsonNode(device, api_root_element);
				if (jsonNode == null) {
					continue;
				}
				CTabItem tabItem = new CTabItem(cTabFolder, SWT.NONE);
				tabItem.setText(JsonHandler.getNameFromApiUrl(api_root_element));
				// The scrolled composite becomes the tab's control, so it is made as a child of
				// the folder.
				ScrolledComposite scrolled = new ScrolledComposite(cTabFolder, SWT.H_SCROLL | SWT.V_SCROLL);
				Composite content = new Composite(scrolled, SWT.NONE);
				content.setLayout(new GridLayout(1, false));
				if (textInfoFont != null) {
					content.setFont(textInfoFont);
				}
				new JsonGui(device, true, api_root_element).processJsonNode(content, null, api_root_element, null, jsonNode,
						JsonHandler.getJsonHandler().getMetaJsonNode(jsonNode), false, null, null);
				scrolled.setContent(content);
				scrolled.setExpandHorizontal(true);
				scrolled.setExpandVertical(true);
				// The minimum size is the content's natural size, so scroll bars appear once the
				// tab is smaller than the rendered JSON.
				scrolled.setMinSize(content.computeSize(SWT.DEFAULT, SWT.DEFAULT));
				tabItem.setControl(scrolled);
			} catch (Exception e) {
				// An exception in one item is only logged at debug level and the loop goes on; a
				// tab item created before the failure stays in the folder.
				NmpLogManager.getLogManager().debugLog(e);
			}
		}
		// Index 0 is kept when no tab text matches, including when selectedTab is null. With
		// duplicate texts the last one wins: for tabs A, B, A and selectedTab "A", index 2 is
		// selected.
		int selection = 0;
		for (int i = 0; i < cTabFolder.getItemCount(); i++) {
			if (cTabFolder.getItem(i).getText().equals(selectedTab)) {
				selection = i;
			}
		}
		// setSelection runs only when at least one tab exists.
		if (cTabFolder.getItemCount() > 0) {
			cTabFolder.setSelection(selection);
		}
	}
}
