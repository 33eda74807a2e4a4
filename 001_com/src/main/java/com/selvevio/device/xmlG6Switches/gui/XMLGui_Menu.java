/*
 * Builds drop-down submenus for a device from XML templates held in the device's data frames:
 * "__config" for settings and status, "__appconfig" for applications. Each public entry point
 * reads the frame bytes, parses them with a builder from createBuilder and hands the document to
 * createMenu or createMenu_Status. Those methods add a disabled header item and a separator for
 * each named category, then one item for each named group the user may access. Choosing an item
 * opens a config window or a status panel for the device stored in the field by the latest display
 * call.
 */
package com.selvevio.device.xmlG6Switches.gui;

import com.selvevio.device.xmlG6Switches.utilities.XmlAccessRights;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.log.NmpLogManager;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class XMLGui_Menu {
	/**
	 * Set by each display call and read again when a menu item is clicked, so items open windows
	 * for the most recently passed device.
	 */
	private DeviceObject device = null;

	public XMLGui_Menu() {
		
	}

	/**
	 * External general and parameter entities are turned off, and any entity the parser still
	 * looks up resolves to empty input, so parsing reads only the given bytes.
	 */
	private static SAXBuilder createBuilder() {
		SAXBuilder builder = new SAXBuilder();
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		builder.setEntityResolver(new EntityResolver() {
			public InputSource resolveEntity(String publicId, String systemId) {
				return new InputSource(new StringReader(""));
			}
		});
		return builder;
	}

	/**
	 * Does nothing when the device lacks the "__config" frame. A read or parse failure is logged
	 * and the parent item keeps whatever menu it had before.
	 */
	public void displayMenu(DeviceObject deviceObject, 
			Shell parentShell, 
			MenuItem parent_menu_item) {
		device = deviceObject;
		if( device.checkDeviceXmlDataFrame("__config") ) {
			try {
				byte[] __config = device.getDeviceXmlByteArray("__config");
				
				SAXBuilder builder = createBuilder();
				Document document_xml_config_template = builder.build(new ByteArrayInputStream(__config));
				createMenu(document_xml_config_template, parentShell, parent_menu_item);
			}
			catch (Exception e) {
				NmpLogManager.getLogManager().debugLog(e);
			}
		}
	}

	
	/**
	 * Same flow as displayMenu, but uses the "__appconfig" frame as the template.
	 */
	public void displayMenu_Apps(final  DeviceObject deviceObject, 
			Shell parentShell, 
			MenuItem parent_menu_item) {
		device = deviceObject;
		if( device.checkDeviceXmlDataFrame("__appconfig") ) {
			try {
				byte[] __appconfig = device.getDeviceXmlByteArray("__appconfig");
				
				SAXBuilder builder = createBuilder();
				Document document_xml_config_template = builder.build(new ByteArrayInputStream(__appconfig));
				createMenu(document_xml_config_template, parentShell, parent_menu_item);
			}
			catch (Exception e) {
				NmpLogManager.getLogManager().debugLog(e);
			}
		}
	}

	/**
	 * Uses the same "__config" template but builds status entries instead of config entries.
	 */
	public void displayMenu_Status(final  DeviceObject deviceObject, 
			Shell parentShell, 
			MenuItem parent_menu_item) {
		device = deviceObject;
		if( device.checkDeviceXmlDataFrame("__config") ) {
			try {
				byte[] __config = device.getDeviceXmlByteArray("__config");
				
				SAXBuilder builder = createBuilder();
				Document document_xml_config_template = builder.build(new ByteArrayInputStream(__config));
				createMenu_Status(document_xml_config_template, parentShell, parent_menu_item);
			}
			catch (Exception e) {
				NmpLogManager.getLogManager().debugLog(e);
			}
		}
	}

	
	/**
	 * Expects "category" children of the root, each holding "group" children. Categories without a
	 * name are skipped entirely, along with their groups. If an exception occurs partway through,
	 * it is logged and the menu is still attached with the items built so far.
	 */
	private void createMenu(Document document_xml_config_template, final Shell parentShell, MenuItem parent_menu_item) {
		Menu settingsSubMenu = new Menu(parentShell, SWT.DROP_DOWN);
		try {
			List<Element> categories = document_xml_config_template.getRootElement().getChildren("category");
			
			for(final Element category: categories) {
				if( category.getAttribute("name") != null ) {
					MenuItem separatorItem = new MenuItem(settingsSubMenu, SWT.PUSH);
					separatorItem.setEnabled(false);
					separatorItem.setText(category.getAttributeValue("name"));
					new MenuItem(settingsSubMenu,SWT.SEPARATOR);
					
					List<Element> groups = category.getChildren("group");
					
					for(final Element group: groups){
						// The comparison ignores case, so "Hidden" or "HIDDEN" also hides the
						// group.
						boolean hidden = (group.getAttribute("trait") == null ? false : 
							group.getAttributeValue("trait").toLowerCase().equals("hidden"));

						if( hidden == false ) {
							// group name
							if( group.getAttribute("name") != null ) {
								// Rights are checked by the lowercased group name; a missing
								// rights table counts as READ_ONLY, so the item is still shown.
								int group_access_rights = (device.getXmlAccessRights() != null ? device.getXmlAccessRights().checkConfigGroupAccessRights(device.getSecuredSessionUserNameG6(), group.getAttributeValue("name").toLowerCase()) : XmlAccessRights.READ_ONLY);
								if( group_access_rights != XmlAccessRights.NO_ACCESS ) {
									MenuItem groupItem = new MenuItem(settingsSubMenu,SWT.PUSH);
									groupItem.setText(group.getAttributeValue("name"));
									groupItem.addSelectionListener(new SelectionAdapter() {
				
										public void widgetSelected(SelectionEvent e) {
											// The lowercased group name becomes the config name
											// for the window.
											menuItemAction(parentShell, group.getAttributeValue("name").toLowerCase());					
										}
									});
								}
							}
						}
					}
					
					// Closes each category with a separator, so consecutive categories are
					// separated twice.
					new MenuItem(settingsSubMenu,SWT.SEPARATOR);
				}
			}
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
		}
		parent_menu_item.setMenu(settingsSubMenu);
	}

	private void createMenu_Status(Document document_xml_config_template, final Shell parentShell, MenuItem parent_menu_item) {
		Menu settingsSubMenu = new Menu(parentShell, SWT.DROP_DOWN);
		try {
			List<Element> categories = document_xml_config_template.getRootElement().getChildren("category");
			
			for(final Element category: categories) {
				if( category.getAttribute("name") != null ) {
					MenuItem separatorItem = new MenuItem(settingsSubMenu, SWT.PUSH);
					separatorItem.setEnabled(false);
					separatorItem.setText(category.getAttributeValue("name"));
					new MenuItem(settingsSubMenu,SWT.SEPARATOR);

					List<Element> groups = category.getChildren("group");
					
					for(final Element group: groups) {
						// group name
						if( group.getAttribute("name") != null ) {
							// Unlike createMenu, access is checked by the lowercased category
							// name, so every group in one category is shown or hidden together.
							// The hidden trait is not checked here.
							int group_access_rights = (device.getXmlAccessRights() != null ? device.getXmlAccessRights().checkStatusGroupAccessRights(device.getSecuredSessionUserNameG6(), category.getAttributeValue("name").toLowerCase()) : XmlAccessRights.READ_ONLY);
							if( group_access_rights != XmlAccessRights.NO_ACCESS ) {
								MenuItem statusItem = new MenuItem(settingsSubMenu,SWT.PUSH);
								statusItem.setText(group.getAttributeValue("name"));
								statusItem.addSelectionListener(new SelectionAdapter() {
			
									public void widgetSelected(SelectionEvent e) {
										XMLGui_StatusPanel xml_window = new XMLGui_StatusPanel(device, group.getAttributeValue("name").toLowerCase());
										xml_window.status_window(parentShell);
									}
								});
							}
						}
					}
					
					new MenuItem(settingsSubMenu,SWT.SEPARATOR);
				}
			}
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
		}
		parent_menu_item.setMenu(settingsSubMenu);
	}
	
	
	/**
	 * Opens a non-modal config window; Apply To Many is offered only for the "event" group.
	 */
	private void menuItemAction(Shell parentShell, String config_name) {
		XMLGui_ConfigWindow xml_window = new XMLGui_ConfigWindow(device, config_name);
		xml_window.setShow_apply_to_many(config_name.equals("event"));
		xml_window.config_window(parentShell, false);
	}
	
}
