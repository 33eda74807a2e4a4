package com.selvevio.device.xmlG6Switches.gui;

import com.selvevio.deviceOperationLogic.DeviceTypeAndStatus;
import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.deviceDataBeans.DeviceObject;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Event;

/**
 * The information tabs of a G6 switch (device type 110): one tab per status group of its XML data,
 * built by XMLGui_StatusTabFactory. A switch the user is not authorized for (type 111) has no XML
 * data and shows its discovery frame "Y" instead. The tab whose text equals selectedTab is
 * selected, otherwise the first one.
 */
public class G6SwitchCTabInfo {

	public void createTextInfo(DeviceObject device, CTabFolder cTabFolder, Font textInfoFont, String selectedTab) {
		if (cTabFolder == null || cTabFolder.isDisposed()) {
			return;
		}
		// The font is stored on the folder under "font" before any tab is built.
		cTabFolder.setData("font", textInfoFont);
		// Without a "__config" XML frame the switch is treated like an unauthorized one. Without a
		// "Y" frame either, the folder stays empty.
		if (device.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_XML_UNAUTHORIZED || !device.checkDeviceXmlDataFrame("__config")) {
			if (device.checkDeviceUdpDataFrame("Y")) {
				new StatusYTab(cTabFolder, ApplicationLogic.getApplicationLogicInstance().bundle.getString("info.txt1"), device).displayStatusData();
			}
			return;
		}
		new XMLGui_StatusTabFactory(cTabFolder, device).createStatusTabs();
		int selection = 0;
		// No break, so with duplicate tab names the last match is selected. With no match the
		// first tab is selected.
		for (int i = 0; i < cTabFolder.getItemCount(); i++) {
			if (cTabFolder.getItem(i).getText().equals(selectedTab)) {
				selection = i;
			}
		}
		if (cTabFolder.getItemCount() > 0) {
			cTabFolder.setSelection(selection);
			// setSelection sends no event; the factory builds a tab's content on selection
			Event event = new Event();
			event.item = cTabFolder.getItem(selection);
			cTabFolder.notifyListeners(SWT.Selection, event);
		}
	}
}
