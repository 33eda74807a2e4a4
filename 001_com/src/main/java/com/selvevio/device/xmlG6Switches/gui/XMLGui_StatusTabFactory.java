/*
 * Fills a tab folder with one tab for each visible, accessible status group of a device and builds
 * a tab's contents only when it is selected. createStatusTabs reads the device's __config document
 * and adds a tab for each named, non-hidden group that has a matching "<name>_status" data frame
 * and is not NO_ACCESS. The constructor's selection listener then disposes the controls of every
 * tab not marked MANUAL and builds a fresh status panel for the selected one. Tabs marked MANUAL,
 * such as the log-files tab, keep their own controls across selections.
 */
package com.selvevio.device.xmlG6Switches.gui;

import com.selvevio.device.xmlG6Switches.utilities.XmlAccessRights;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.log.NmpLogManager;

import java.io.ByteArrayInputStream;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;

public class XMLGui_StatusTabFactory {
	private CTabFolder cTabFolder = null;
	private DeviceObject device = null;
	
	public XMLGui_StatusTabFactory(final CTabFolder cTabFolder, final DeviceObject device) {
		this.cTabFolder = cTabFolder;
		this.device = device;
		
		// Registered once per factory, so every selection rebuilds the chosen tab from fresh
		// device data.
		this.cTabFolder.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				CTabItem[] tabFolderItems = cTabFolder.getItems();
				if (tabFolderItems != null) {
					for (CTabItem cTabItem : tabFolderItems) {
						// Tabs flagged MANUAL own fixed contents and are left untouched.
						if (cTabItem.getData("MANUAL") == null) {
							Control tabItemControl = cTabItem.getControl();
							if (tabItemControl != null && !tabItemControl.isDisposed()) {
								tabItemControl.dispose();
							}
						}
					}
				}
				
				CTabItem selectedItem = cTabFolder.getSelection();
				if (selectedItem != null && !selectedItem.isDisposed()) {
					// The lowercased tab text is the status name, e.g. tab "Ports" gives "ports".
					String xml_status_name = selectedItem.getText().toLowerCase();
					
					if (selectedItem.getData("MANUAL") == null) {
						// Cleared first, because the old control was disposed in the loop above.
						selectedItem.setControl(null);

						Composite parentComposite = new Composite (cTabFolder, SWT.NONE);
						XMLGui_StatusPanel statusPanel = new XMLGui_StatusPanel(device, xml_status_name);
						statusPanel.status_panel(parentComposite, null, null, true);
						selectedItem.setControl(parentComposite);
					}
				}
			}
		});		
	}

	public void createStatusTabs() {
		// Without a __config frame no tabs are created at all.
		if (device.checkDeviceXmlDataFrame("__config")) {
			try {
				byte[] __config = device.getDeviceXmlByteArray("__config");
				
				SAXBuilder builder = new SAXBuilder();
				Document document_xml_config_template = builder.build(new ByteArrayInputStream(__config));
	
				List<Element> categories = document_xml_config_template.getRootElement().getChildren("category");
	
				for (Element category : categories) {
					// Categories without a name attribute are skipped along with all their groups.
					if (category.getAttribute("name") != null) {
	
						List<Element> groups = category.getChildren("group");
						for (Element group : groups) {
							// The trait compares case-insensitively, so "Hidden" or "HIDDEN" also
							// hides the group.
							boolean hidden = (group.getAttribute("trait") == null) ? false : group.getAttributeValue("trait").toLowerCase().equals("hidden");
	
							if (!hidden) {
								if (group.getAttribute("name") != null) {
									if (device.checkDeviceXmlDataFrame(group.getAttributeValue("name").toLowerCase() + "_status")) {
										// With no access-rights object the group defaults to
										// READ_ONLY and so always gets a tab.
										int group_access_rights = (device.getXmlAccessRights() != null) ? device.getXmlAccessRights().checkStatusGroupAccessRights(device.getSecuredSessionUserNameG6(), group.getAttributeValue("name").toLowerCase()) : XmlAccessRights.READ_ONLY;
										
										if (group_access_rights != XmlAccessRights.NO_ACCESS) {
											CTabItem tabItem = new CTabItem(cTabFolder, SWT.NONE);
											tabItem.setText(group.getAttributeValue("name"));
											
											// The "logging" group gets its normal tab and also an
											// extra "Log-Files" tab flagged MANUAL, whose data is
											// shown at once.
											if (group.getAttributeValue("name").toLowerCase().equals("logging")) {
												StatusLogFilesTab files = new StatusLogFilesTab(cTabFolder, "Log-Files", -1, device);
												files.setData("MANUAL", true);
												files.displayStatusData();
											}
										}
									}
								}
							}
						}
					}
				}
				
			} catch (Exception e) {
				// A parse or access failure ends the loop; tabs already added stay in the folder.
				NmpLogManager.getLogManager().debugLog(e);
			}
		}
	}

}
