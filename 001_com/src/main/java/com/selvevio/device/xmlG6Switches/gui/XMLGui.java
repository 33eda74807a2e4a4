/*
 * Turns a switch's XML config or status document into an SWT panel of parameter widgets, and sends
 * edited configs back to one or many devices. initXmlDocuments must run first: it parses the
 * device's document, the version-matched template and the hardware status, and fills the shared
 * XPath factory, documents and port count. createControlsPanel then walks the template's first
 * group. It creates a Par for each template par, whose values live in document_xml, and lays them
 * out as plain rows, struct groups, config grids with add and delete rows, or status tables; each
 * widget that gets a control goes into par_list. apply_action checks par_list, serializes
 * document_xml and a changes-only copy, and runs the uploads on a thread pool tracked by
 * pendingTasks.
 */
package com.selvevio.device.xmlG6Switches.gui;

import com.selvevio.eventManager.EventsConfig;
import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.client_server.client.ClientLoginManager;
import com.selvevio.device.xmlG6Switches.gui.widgets.Par;
import com.selvevio.device.xmlG6Switches.gui.widgets.Par_Action;
import com.selvevio.device.xmlG6Switches.gui.widgets.Par_Bool;
import com.selvevio.device.xmlG6Switches.gui.widgets.Par_Flags;
import com.selvevio.device.xmlG6Switches.gui.widgets.Par_IPv4;
import com.selvevio.device.xmlG6Switches.gui.widgets.Par_IPv6;
import com.selvevio.device.xmlG6Switches.gui.widgets.Par_List;
import com.selvevio.device.xmlG6Switches.gui.widgets.Par_Mac;
import com.selvevio.device.xmlG6Switches.gui.widgets.Par_Par;
import com.selvevio.device.xmlG6Switches.gui.widgets.Par_Period;
import com.selvevio.device.xmlG6Switches.gui.widgets.Par_Port;
import com.selvevio.device.xmlG6Switches.gui.widgets.Par_Portmask;
import com.selvevio.device.xmlG6Switches.gui.widgets.Par_String;
import com.selvevio.device.xmlG6Switches.gui.widgets.Par_TimeStamp;
import com.selvevio.device.xmlG6Switches.gui.widgets.Par_Unknown;
import com.selvevio.device.xmlG6Switches.gui.widgets.Par_Unsigned;
import com.selvevio.device.xmlG6Switches.utilities.G6Actions;
import com.selvevio.device.xmlG6Switches.utilities.G6XmlResponse;
import com.selvevio.device.xmlG6Switches.utilities.XmlAccessRights;
import com.selvevio.device.xmlG6Switches.utilities.XmlHandler;
import com.selvevio.device.xmlG6Switches.utilities.XmlTemplateCache;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceList.DevicesLogicTree;
import com.selvevio.deviceOperationLogic.DeviceHttpGetSetData;
import com.selvevio.deviceOperationLogic.DeviceTypeAndStatus;
import com.selvevio.eventManager.EventManager;
import com.selvevio.gui.DevicesGuiTree;
import com.selvevio.gui.GuiActions;
import com.selvevio.gui.GuiApplicationMain;
import com.selvevio.gui.GuiDisplay;
import com.selvevio.gui.GuiLogicAndAdditionalWindows;
import com.selvevio.gui.MsgBox;
import com.selvevio.log.NmpLogManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.lang.WordUtils;
import org.apache.commons.lang3.SystemUtils;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.jdom2.Attribute;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.filter.Filters;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;
import org.jdom2.xpath.XPathExpression;
import org.jdom2.xpath.XPathFactory;

public class XMLGui {

	/**
	 * Each constructor call sets this, so it always points at the instance created last.
	 */
	public static XMLGui xmlGui = null;
	/**
	 * Values for document_type. They pick the _status or _config byte array and the top tag under
	 * xml. They also decide whether arrays become editable grids with add and delete buttons or
	 * read-only tables.
	 */
	public static int DOCUMENT_STATUS = 0;
	public static int DOCUMENT_CONFIG = 1;	
	
	/**
	 * Global display switches read by every instance. Underscores in struct, array and column
	 * titles become spaces. With ARRAY_HEADER_MULTIPLE_LINES set, config grid headers split at
	 * underscores into separate lines instead.
	 */
	public static boolean REPLACE_UNDERSCORES = true;
	public static boolean ARRAY_HEADER_MULTIPLE_LINES = false;
	
	/**
	 * Layout role passed to create_par_object and add_par_control. STRUCTURE_NULL marks a par
	 * directly under the group, STRUCTURE a par in a struct or in a single-row form, and
	 * STRUCTURE_INDEXED a par in an array row. create_document_with_changes_only reads it back
	 * from the Par to decide how far up the tree to prune.
	 */
	public static int STRUCTURE_NULL = 0;
	public static int STRUCTURE = 1;
	public static int STRUCTURE_INDEXED = 2;
	
	protected int document_type = -1;
	/**
	 * Base pixel width for name labels and most value controls; the two diff fields below add to
	 * it for buttons and text fields and are 0 here. Example: on Linux an indexed string field
	 * gets (160+0)/2 = 80 px, elsewhere (150+0)/2 = 75 px.
	 */
	protected int STANDARD_GRID_DATA_WIDTH = (SystemUtils.IS_OS_LINUX) ? 160 : 150;
	protected int BT_GRID_DATA_WIDTH_DIFF = 0;
	protected int TXT_GRID_DATA_WIDTH_DIFF = 0;
	
	protected ApplicationLogic al = null;		
	
	protected DeviceObject device = null;	
	/**
	 * Base document name. The _config or _status suffix selects the stored byte array, and the
	 * plain name is the resource sent to the device.
	 */
	protected String xml_name = null;
	
	/**
	 * Must run on the SWT UI thread: the par_name_fg_color field initializer calls
	 * Display.getCurrent(), which returns null on any other thread. The instance also registers
	 * itself in the static xmlGui field.
	 */
	public XMLGui (DeviceObject device, String xml_name, int document_type) {
		this.al = ApplicationLogic.getApplicationLogicInstance();		
		this.device = device;
		this.document_type = document_type;
		this.xml_name = xml_name;	
		
		xmlGui = this;				
		
		try {
			// A missing image leaves icon_true or icon_false null, and an IOException while
			// closing is ignored. Both icons are disposed together with the controls panel, not
			// here.
			InputStream is = this.getClass().getResourceAsStream("/images/app_img/true.png");
			if (is != null) {
				icon_true = new Image(GuiDisplay.getDisplayInstance(), is);
				is.close();
			}				
			is = this.getClass().getResourceAsStream("/images/app_img/false.png");
			if (is != null) {
				icon_false = new Image(GuiDisplay.getDisplayInstance(), is);	
				is.close();
			}
			
		} catch (IOException e) { }		
	}
	
	
	
	
	/*
	 * 	INIT XML DOCUMENTS + 
	 * 	APPLY EXCEPTIONS + 
	 * 	INIT HARDWARE INFO
	 * */
	
	
	
	
	protected XPathFactory xpathfactory = null;	
	
	/**
	 * Raw bytes as stored on the DeviceObject; they are only kept so the parsed trees below can be
	 * built from them.
	 */
	private byte[] xml_hardware_status = null;
	private byte[] xml_template = null;
	private byte[] xml_cmpct = null;
		
	private Document document_xml_status_hardware = null;	
	protected Document document_xml_template = null;	
	/**
	 * document_xml is extended in place by create_par_object and by row insertion, and is what
	 * prepare_xml serializes at apply time. The template only supplies structure, attributes and
	 * default values.
	 */
	protected Document document_xml = null;	
		
	/**
	 * Returns {Boolean init, String errorMessage}. init is true only when the device document, its
	 * template and the hardware port count all loaded. Messages pile up, each with a leading
	 * newline. Example: a missing template yields "\nCould not get XML template file for <name>
	 * version <v>" followed by "\nXML Template not available!".
	 */
	protected Object[] initXmlDocuments () {
		String errorMessage = "";
		boolean init = false;
		
		// An unknown document_type leaves xml_cmpct null, so the method returns false with an
		// empty message.
		if (document_type == DOCUMENT_CONFIG) {
			xml_cmpct = device.getDeviceXmlByteArray(xml_name+"_config");
					
		} else if (document_type == DOCUMENT_STATUS) {
			xml_cmpct = device.getDeviceXmlByteArray(xml_name+"_status");
		}
		
		if (xml_cmpct != null) {			
			// The factory is shared by every later XPath lookup in this class, so no other method
			// works unless this branch ran.
			xpathfactory = XPathFactory.instance();	
			
			SAXBuilder builder = new SAXBuilder();
			// Device files must not pull in external entities
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			
			try {
				xml_hardware_status = device.getDeviceXmlByteArray("hardware_status");
				if (xml_hardware_status == null) errorMessage = "File not found: hardware_status";					
				document_xml_status_hardware = builder.build (new ByteArrayInputStream(xml_hardware_status));				
				if (document_xml_status_hardware == null) errorMessage += "\nXML file parse error: hardware_status";
				
				document_xml = builder.build (new ByteArrayInputStream(xml_cmpct));
				if (document_xml == null) errorMessage += "\nXML file parse error: "+xml_name;
					
				// The version group element is looked up at one path and, if absent, at a second
				// one. Its text, together with the tool version, selects the template from the
				// cache.
				XPathExpression<Element> xpathexpr = xpathfactory.compile(XmlHandler.xpath_status_version, Filters.element());
				Element element_version_group = xpathexpr.evaluateFirst(document_xml);
				if (element_version_group == null) {
					xpathexpr = xpathfactory.compile(XmlHandler.xpath_status_version_group, Filters.element());
					element_version_group = xpathexpr.evaluateFirst(document_xml);
				}
				
				xpathexpr = xpathfactory.compile(XmlHandler.xpath_status_version_tool, Filters.element());
				Element element_version_tool = xpathexpr.evaluateFirst(document_xml);
				// A missing tool version becomes the empty string rather than null for the cache
				// key.
				String element_version_tool_val = (element_version_tool != null) ? element_version_tool.getValue() : "";			
				
				if (element_version_group != null) {						
					xml_template = null;		
					// Config templates are keyed by name, tool version and version group, while
					// status templates use only name and version group.
					if (document_type == DOCUMENT_CONFIG && XmlTemplateCache.getXmlTemplateCache().containsConfigTemplate (xml_name, element_version_tool_val, element_version_group.getValue(), false)) {
						xml_template = XmlTemplateCache.getXmlTemplateCache().getConfigTemplate(xml_name, element_version_tool_val, element_version_group.getValue()); 
					} else if (document_type == DOCUMENT_STATUS && XmlTemplateCache.getXmlTemplateCache().containsStatusTemplate (xml_name, element_version_group.getValue(), false)) {
						xml_template = XmlTemplateCache.getXmlTemplateCache().getStatusTemplate(xml_name, element_version_group.getValue()); 
					}						
					if (xml_template != null) {
						document_xml_template = builder.build (new ByteArrayInputStream(xml_template));		
						
					} else {
						errorMessage += "\nCould not get XML template file for "+xml_name+" version "+element_version_group.getValue();
					} 					
				} else {
					errorMessage += "\nCould not get XML file version";
				} 
				
				// apply_exceptions has to run here, before createControlsPanel builds controls
				// from the template, so the stripped pars never get widgets.
				if (document_xml_template != null) {	
					apply_exceptions();
					
					// init_hardware_info returns null on success; any text it returns is appended
					// and keeps init false.
					String status = init_hardware_info();	
					if (status == null) {
						init = true; 
					} else {
						errorMessage += "\nInit hardware info error!";
						errorMessage += "\n"+status;
					}
					
				} else {
					errorMessage += "\nXML Template not available!";
				}	
				
			} catch (Exception e) {
				// Any parse, lookup or cache failure lands here; init stays false and the
				// exception text is appended to the message.
				NmpLogManager.getLogManager().debugLog(e);
				errorMessage += "\nError: "+e.getMessage();
			}
			
		} else {
			if (document_type == DOCUMENT_CONFIG) errorMessage += "\nFile not found: "+xml_name+"_config";
			else if (document_type == DOCUMENT_STATUS) errorMessage += "\nFile not found: "+xml_name+"_status";
		} 
		
		return new Object[] { init, errorMessage} ;		
	}	
	
	

	/*
	 * Removes the encrypted password parameters of the user structure 
	 * from both the access template and the access document.
	 * */	
	private void apply_exceptions () {
		// Only the access config document is changed, and only its user struct in the DYN_STRUCT
		// array.
		if (document_type == DOCUMENT_CONFIG && xml_name.equals("access")) {			
			XPathExpression<Element> xparthexpr = null;
			Element element = null;
			List<Element> pars = null;
			
			// Each of the three passes removes at most one matching par from the template's user
			// struct and stops at the first match. The third pass accepts either privacy password
			// name.
			xparthexpr = xpathfactory.compile("/xml/config/group[@name='access']/array[@name='DYN_STRUCT']/struct[@name='user']", Filters.element());
			element = xparthexpr.evaluateFirst(document_xml_template);
			if (element != null) {
				pars = element.getChildren("par");
				if (pars != null)
					for (int i = 0; i < pars.size(); i++) {
					   Element par = pars.get(i);					    
					    if (par.getAttribute("name") != null && par.getAttributeValue("name").equals("encrypted_auth_password")) {
					        element.removeContent(par);
					        break;			        
					    }
					}
				
				// The child list is re-read after a removal, so each pass scans the struct's
				// current pars.
				pars = element.getChildren("par");
				if (pars != null)
					for (int i = 0; i < pars.size(); i++) {
					   Element par = pars.get(i);				    
					    if (par.getAttribute("name") != null && par.getAttributeValue("name").equals("encrypted_snmp_auth_password")) {
					        element.removeContent(par);
					        break;			        
					    }
					}
				
				pars = element.getChildren("par");
				if (pars != null)
					for (int i = 0; i < pars.size(); i++) {
					   Element par = pars.get(i);					    
					    if (par.getAttribute("name") != null && (par.getAttributeValue("name").equals("encrypted_privacy_password") || par.getAttributeValue("name").equals("encrypted_snmp_privacy_password"))) {
					        element.removeContent(par);
					        break;			        
					    }
					}			
			}
			
			xparthexpr = null;
			element = null;
			pars = null;
			
			// Repeating the removals on the device document keeps these pars out of the bytes that
			// prepare_xml later builds from document_xml.
			xparthexpr = xpathfactory.compile("/xml/config/group[@name='access']/array[@name='DYN_STRUCT']/struct[@name='user']", Filters.element());
			element = xparthexpr.evaluateFirst(document_xml);
			if (element != null) {
				pars = element.getChildren("par");
				if (pars != null)
					for (int i = 0; i < pars.size(); i++) {
					   Element par = pars.get(i);				    
					    if (par.getAttribute("name") != null && par.getAttributeValue("name").equals("encrypted_auth_password")) {
					        element.removeContent(par);
					        break;			        
					    }
					}
				
				pars = element.getChildren("par");
				if (pars != null)
					for (int i = 0; i < pars.size(); i++) {
					   Element par = pars.get(i);					    
					    if (par.getAttribute("name") != null && par.getAttributeValue("name").equals("encrypted_snmp_auth_password")) {
					        element.removeContent(par);
					        break;				        
					    }
					}
				
				pars = element.getChildren("par");
				if (pars != null)
					for (int i = 0; i < pars.size(); i++) {
					   Element par = pars.get(i);				    
					    if (par.getAttribute("name") != null && (par.getAttributeValue("name").equals("encrypted_privacy_password") || par.getAttributeValue("name").equals("encrypted_snmp_privacy_password"))) {
					        element.removeContent(par);
					        return;			        
					    }
					}			
			}
		}		
	}	
	
	
	/*
	 * Number of ports, read from the hardware status file and needed later during parsing.
	 * */
	protected int num_of_ports = 25; 
	
	/**
	 * Returns null on success or an error text. The count comes from the val of the num_of_ports
	 * par in the hardware status file. A non-numeric value throws NumberFormatException, which is
	 * caught below, and num_of_ports then keeps its previous value (25 by default). The count
	 * replaces the length of DEVICE_NO_OF_PORTS and MAX_NO_OF_PORTS arrays, and PORT and PORTMASK
	 * widgets need it to be above 0.
	 */
	private String init_hardware_info () {	
		String error = null;		
		try {
			// init NUM_OF_PORTS -------------------------------------------------------------------------------------------
			XPathExpression<Element> par_xpath_expr = xpathfactory.compile(XmlHandler.xpath_status_hardware_num_of_ports, Filters.element());
			Element par_num_of_ports = par_xpath_expr.evaluateFirst(document_xml_status_hardware);
			if (par_num_of_ports != null && par_num_of_ports.getChild("val") != null) {			
				num_of_ports = Integer.parseInt(par_num_of_ports.getChild("val").getValue());				
				error = null;
				
			} else {
				error = "Could not get num_of_ports from hardware info file.";
			}
			
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog (e);
			error = "init_hardware_info: "+e.getMessage();			
		}
		
		return error;		
	}
	
	
	
	
	/*
	 * 	CREATE CONTROLS PANEL +
	 * 	INIT STATUS A CONFIG GUIS +
	 * 	ADD CONTROL +
	 * 	VISUALISATION SETTINGS
	 * */
	
	
	// Visualisation settings:	
	public Color struct_bg_color = GuiApplicationMain.cPastelLightGray;	
	/**
	 * Display.getCurrent() is null off the UI thread, which is why instances must be built on it.
	 */
	public Color par_name_fg_color = Display.getCurrent().getSystemColor(SWT.COLOR_BLUE);	
	
	
	/**
	 * While both are false, pars whose trait is HIDDEN or INOP get no control and no array header
	 * column.
	 */
	protected boolean show_hidden_par = false;
	protected boolean show_inop_par = false;
	
	
	public Image icon_true = null;
	public Image icon_false = null;
	
	
	/**
	 * Fonts are created lazily from textInfoFont's first FontData, with the height raised by the
	 * offset and the style bold. They are shared by all groups of this instance and disposed with
	 * the controls panel.
	 */
	private Font windowTitleFont = null;
	private int windowTitleFontSizeOffset = 1;	
	private Font groupTitleFont = null;
	private int groupTitleFontSizeOffset = 3;
	private Font groupDescriptionFont = null;
	private int groupDescriptionFontSizeOffset = 0;
	
	

	
	
	/**
	 * Each Par that got a control, in creation order. apply_action validates this list and
	 * start_apply_action pushes new values from it. It stays null until createControlsPanel finds
	 * a usable group.
	 */
	protected ArrayList<Par> par_list = null;
	/**
	 * Set when only one named struct is shown; an apply then also builds and sends a short
	 * document holding just the modified pars.
	 */
	private boolean selectedStructureOnly = false;
	
	/**
	 * When false, ACTION controls in config documents are hidden and excluded from layout. The
	 * keyed-array branch sets it back to true when a new-row request finds the array full.
	 */
	private boolean show_actions = true;
	
	
	/**
	 * Needs a successful initXmlDocuments. selectedStructureName restricts the view to the array
	 * that holds that struct, and selectedArrayIndex limits the rows. A single index shows that
	 * row as a vertical form unless displayArrayAsTable is set, and a single -1 asks a dynamic
	 * config array for a new row. Returns null when the template lacks the top tag or a non-empty
	 * first group, or when building throws (the exception is only logged).
	 */
	protected Composite createControlsPanel (Composite parent_control, String selectedStructureName, List<Integer> selectedArrayIndex, 
		boolean displayArrayAsTable, boolean show_actions) {
		
		this.show_actions = show_actions;
		
		Composite mainControlsContainer = null;
		
		try {	
			String top_xml_tag = null;
			if (document_type == DOCUMENT_CONFIG) {
				top_xml_tag = "config";
			} else if (document_type == DOCUMENT_STATUS) {
				top_xml_tag = "status";
			}	
			
			// Only the first group under config or status is used for the panel.
			Element config_template_element = document_xml_template.getRootElement().getChild(top_xml_tag);
			if (config_template_element != null) {
				String xpath = "/xml/"+top_xml_tag;
				
				Element group_template_element = config_template_element.getChild("group");
				if (group_template_element != null && "group".equals(group_template_element.getName())  
					&& group_template_element.getChildren().size() > 0) {					
			
					// Example: a group named vlan turns the path into
					// /xml/config/group[@name='vlan'], the prefix of every par lookup below.
					xpath = update_xpath(xpath, group_template_element);
					
					par_list = new ArrayList<Par>();
					
					mainControlsContainer = new Composite(parent_control, SWT.NONE);		
					GridLayout controlsLayout = new GridLayout(2, false);
					controlsLayout.horizontalSpacing = 15;
					controlsLayout.verticalSpacing = 10;
					mainControlsContainer.setLayout(controlsLayout);
					
					if (selectedStructureName == null) {
						// With an index selection only array children are walked, so top-level
						// pars, descriptions and structs are left out.
						List<Element> group_template_element_children_list = (selectedArrayIndex != null) ? group_template_element.getChildren("array") : group_template_element.getChildren();			
						addXmlControls (mainControlsContainer, xpath, group_template_element_children_list, selectedArrayIndex, displayArrayAsTable);	
					} else {				
						selectedStructureOnly = true;
						
						// Finds the named struct in the first matching array of the group. The
						// whole enclosing array is passed on, so array attributes such as len, max
						// and key still apply.
						String array_struct_key_par_xpath = xpath+"/array/struct[@name='"+selectedStructureName+"']";
						XPathExpression<Element> array_struct_key_par_xpath_expr = xpathfactory.compile(array_struct_key_par_xpath, Filters.element());				
						Element config_array_struct_values_key_par = array_struct_key_par_xpath_expr.evaluateFirst(document_xml_template);
						if (config_array_struct_values_key_par != null && config_array_struct_values_key_par.getParentElement().getName().equals("array")) {							
							List<Element> structure = Arrays.asList(config_array_struct_values_key_par.getParentElement());
							addXmlControls (mainControlsContainer, xpath, structure, selectedArrayIndex, displayArrayAsTable);									
						}						
					}					
					
					// Packing here sizes the container to the controls just added, before the
					// caller places it.
					mainControlsContainer.pack();	
					mainControlsContainer.setFocus();	
					
					// Frees the constructor's icons and the lazily created fonts. The Color fields
					// come from the application or the system and are not disposed here.
					mainControlsContainer.addDisposeListener(new DisposeListener() {						
						@Override
						public void widgetDisposed(DisposeEvent e) {	
							if (icon_true != null && !icon_true.isDisposed()) icon_true.dispose();
							if (icon_false != null && !icon_false.isDisposed()) icon_false.dispose();
							
							if (windowTitleFont != null && !windowTitleFont.isDisposed())
								windowTitleFont.dispose();
							if (groupTitleFont != null && !groupTitleFont.isDisposed())
								groupTitleFont.dispose();
							if (groupDescriptionFont != null && !groupDescriptionFont.isDisposed())
								groupDescriptionFont.dispose();
						}
					}); 
					
					
					// In status views a right-click menu offers the matching config window. The
					// item is enabled only with more than read-only rights to the config group,
					// and then only with edit rights in client mode or an admin login otherwise.
					// Without an access-rights object the rights count as read-only.
					if (document_type == DOCUMENT_STATUS) {						
						boolean enable_apply = false;
						int access_rights = (device.getXmlAccessRights() != null) ? device.getXmlAccessRights().checkConfigGroupAccessRights(device.getSecuredSessionUserNameG6(), xml_name) : XmlAccessRights.READ_ONLY;
						if (access_rights == XmlAccessRights.READ_ONLY || access_rights == XmlAccessRights.NO_ACCESS) {
							enable_apply = false;		
							
						} else {
							if (al.nmpClientMode) {
								enable_apply = ClientLoginManager.getInstance().getDeviceDataEditRights();
								
							} else {
								enable_apply = al.getAdminLoggedStatus();
							}							
						}						
						
						// Context menu opening the config window											
						Menu menu = new Menu(parent_control.getShell(), SWT.POP_UP);
						// The config window opened from the menu is set to single-device apply
						// only.
						MenuItem item = new MenuItem(menu, SWT.PUSH);
						item.setText(xml_name+" config");												
						item.addSelectionListener(new SelectionAdapter() {							
							@Override
							public void widgetSelected(SelectionEvent e) {									
								XMLGui_ConfigWindow xml_window = new XMLGui_ConfigWindow(device, xml_name);
								xml_window.setShow_apply_to_many(false);
								xml_window.config_window (parent_control.getShell(), false);								
							}
						});	
						item.setEnabled(enable_apply);
						
						// Set menu for a window							
						mainControlsContainer.setMenu(menu);
						parent_control.setMenu(menu);
						parent_control.getParent().setMenu(menu);
					}
					
				}			
				
			} else {
				MsgBox.displayBox(parent_control.getShell(), SWT.ICON_ERROR, "NMP", "Could not find document template for "+xml_name);
			}		
			
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);				
		}		
		
		return mainControlsContainer;
	}
	

	
	/**
	 * Walks the given template children in order and adds controls to the two-column main grid. An
	 * array with a struct takes one of two routes. A fixed-length array without a key attribute
	 * shows one row per index. A keyed array (DYN_STRUCT in config, any keyed array in status)
	 * shows one row per key val in document_xml. Arrays of other shapes add nothing.
	 */
	private void addXmlControls (Composite mainControlsContainer, String root_xpath, 
		List<Element> group_template_element_children_list, List<Integer> selectedArrayIndex, boolean displayArrayAsTable) {
		
		for (Element group_template_element_child : group_template_element_children_list) {
			if (group_template_element_child != null) {
				String group_child_xpath = update_xpath (root_xpath, group_template_element_child);
				
				if ("desc".equals(group_template_element_child.getName())) {
					add_desc(group_template_element_child, mainControlsContainer);
					
				} else if ("define".equals(group_template_element_child.getName())) {
					init_define (group_template_element_child);
					
				} else if ("par".equals(group_template_element_child.getName())) {
					Par par = create_par_object (group_child_xpath, group_template_element_child, STRUCTURE_NULL, false, -1);
					// The trait test reads: no trait, or (not HIDDEN or hidden shown) and (not
					// INOP or inop shown), since && binds tighter than ||. The same filter is
					// repeated for each par below.
					if (par != null && (par.getTrait() == null || (!par.getTrait().equals("HIDDEN") || show_hidden_par) && (!par.getTrait().equals("INOP") || show_inop_par))) { 
						add_par_control (STRUCTURE_NULL, false, false, -1, par, mainControlsContainer, null);		
					}
					
				} else if ("struct".equals(group_template_element_child.getName())) {
					// All structs share one row container that lays them out side by side and
					// wraps; only the first call creates it.
					initStructControlsContainer(mainControlsContainer, false);
					
					String struct_description = (group_template_element_child.getChild("desc") != null) ? group_template_element_child.getChildText("desc") : null;
					Group group = add_struct_group(structsControlsContainer, 
						(group_template_element_child.getAttributeValue("name") != null) ? group_template_element_child.getAttributeValue("name") : null, struct_description, false);
										
					// Only par children of a struct become controls; its desc child was already
					// used as the group description.
					List<Element> element_template_struct_children_list = group_template_element_child.getChildren("par");					
					int visible_counter = 0;
					for (Element struct_par_child : element_template_struct_children_list) {
						String struct_child_par_xpath = update_xpath (group_child_xpath, struct_par_child);
						Par par = create_par_object (struct_child_par_xpath, struct_par_child, STRUCTURE, false, -1);
						if (par != null && (par.getTrait() == null || (!par.getTrait().equals("HIDDEN") || show_hidden_par) && (!par.getTrait().equals("INOP") || show_inop_par))) { 
							add_par_control (STRUCTURE, false, false, -1, par, group, null);	
							visible_counter++;					
						}
					}
					
					// A struct whose pars were all filtered out keeps its Group but is excluded
					// from layout, so it takes no space.
					if (visible_counter == 0) {
						if (group.getLayoutData() instanceof GridData) {
							((GridData) group.getLayoutData()).exclude = true;
							
						} else if (group.getLayoutData() instanceof RowData) {
							((RowData) group.getLayoutData()).exclude = true;
						}
					}
					
					structsControlsContainer.pack();
					
				} else if ("array".equals(group_template_element_child.getName()) && group_template_element_child.getChild("struct") != null) {
					
					// len and max fall back to -1 when missing or not numeric. range only has to
					// be present; its value is not read.
					String array_name = (group_template_element_child.getAttribute("name") != null) ? group_template_element_child.getAttributeValue("name") : null;
					int array_len = -1;
					try {
						array_len = (group_template_element_child.getAttribute("len") != null) ? Integer.parseInt(group_template_element_child.getAttributeValue("len")) : -1;
					} catch (Exception e) {}
					int array_max = -1;
					try {
						array_max = (group_template_element_child.getAttribute("max") != null) ? Integer.parseInt(group_template_element_child.getAttributeValue("max")) : -1;
					} catch (Exception e) {}
					boolean array_range = false;
					try {
						array_range = (group_template_element_child.getAttribute("range") != null) ? true : false;
					} catch (Exception e) {}
					
					// Only the array's first struct child describes its rows.
					Element array_struct_element_template = group_template_element_child.getChild("struct");
					String array_struct_xpath = update_xpath (group_child_xpath, array_struct_element_template);
					String array_struct_name = (array_struct_element_template.getAttribute("name") != null) ? array_struct_element_template.getAttributeValue("name") : null;
					String array_key = (array_struct_element_template.getAttribute("key") != null) ? array_struct_element_template.getAttributeValue("key") : null;
					String struct_description = (array_struct_element_template.getChild("desc") != null) ? array_struct_element_template.getChildText("desc") : null;
					List<Element> array_struct_children = array_struct_element_template.getChildren("par");
					// Header names skip HIDDEN and INOP pars unless shown, matching the filter on
					// row controls, so header and row cells line up. A par without a name is
					// labelled unknown.
					ArrayList<String> array_struct_children_names = null;
					if (array_struct_children != null && array_struct_children.size() > 0) {
						array_struct_children_names = new ArrayList<String>();
						for (Element child : array_struct_children) {
							if (child.getAttribute("trait") != null && child.getAttributeValue("trait") != null && 
								(( (child.getAttributeValue("trait").toUpperCase().equals("HIDDEN") && !show_hidden_par) || (child.getAttributeValue("trait").toUpperCase().equals("INOP") && !show_inop_par) ) )) {
								
								continue;
								
							} 									
							array_struct_children_names.add((child.getAttribute("name") != null) ? child.getAttributeValue("name") : "unknown");							
						}
					}
						
					// Fixed-length branch: it needs a len, at least one visible par and no key, so
					// DYN_STRUCT arrays never come here.
					if (array_name != null && !array_name.equals("DYN_STRUCT") && array_len != -1 && array_struct_children_names != null && array_struct_children_names.size() > 0 && array_key == null) {
						
						Group group = null;						
						// A single selected index without table mode shows that row as a form in a
						// struct group. Otherwise an array grid (config) or a table holder
						// (status) is used.
						if (selectedArrayIndex != null && selectedArrayIndex.size() == 1 && !displayArrayAsTable) {	
							initStructControlsContainer(mainControlsContainer, (selectedArrayIndex != null));								
							group = add_struct_group(structsControlsContainer, array_struct_name, struct_description, (selectedArrayIndex != null));
							
						} else {
							group = add_array_group(mainControlsContainer, array_struct_name, struct_description, array_struct_children_names, false, -1);
						}						
						
						// Port-sized arrays take their length from hardware info, e.g. 10 rows on
						// a 10-port switch whatever len says.
						array_len = (array_name.equals("DEVICE_NO_OF_PORTS") || array_name.equals("MAX_NO_OF_PORTS")) ? num_of_ports : array_len; 
						if (document_type == DOCUMENT_CONFIG) {
							
							// Form view of one row: the pars still read the val with this row's
							// idx but are laid out as STRUCTURE, so each gets a name label.
							if (selectedArrayIndex != null && selectedArrayIndex.size() == 1 && !displayArrayAsTable) {
								int visible_counter = 0;
								for (int array_index = 0; array_index < array_len; array_index++) {
									if (selectedArrayIndex.contains(array_index)) {
										for (int par_index = 0; par_index < array_struct_children.size(); par_index++) {
											String array_struct_par_xpath = update_xpath(array_struct_xpath, array_struct_children.get(par_index));
											Par par = create_par_object (array_struct_par_xpath, array_struct_children.get(par_index), STRUCTURE_INDEXED, false, array_index);
											if (par != null && (par.getTrait() == null || (!par.getTrait().equals("HIDDEN") || show_hidden_par) && (!par.getTrait().equals("INOP") || show_inop_par))) { 
												add_par_control (STRUCTURE, false, false, -1, par, group, null);	
												visible_counter++;							
											}
										}									
									}
								}
								
								if (visible_counter == 0) {
									if (group.getLayoutData() instanceof GridData) {
										((GridData) group.getLayoutData()).exclude = true;
										
									} else if (group.getLayoutData() instanceof RowData) {
										((RowData) group.getLayoutData()).exclude = true;
									}
								}
								
							} else {
								int visible_counter = 0;
								for (int array_index = 0; array_index < array_len; array_index++) {								
									// An empty or missing selection shows every index; otherwise
									// only the listed indexes are shown.
									if (selectedArrayIndex == null || selectedArrayIndex.size() < 1 || selectedArrayIndex.contains(array_index)) {
										add_static_array_index(group, 
											array_index, (array_name.equals("DEVICE_NO_OF_PORTS") || array_name.equals("MAX_NO_OF_PORTS")), array_range);
										
										for (int par_index = 0; par_index < array_struct_children.size(); par_index++) {
											String array_struct_par_xpath = update_xpath(array_struct_xpath, array_struct_children.get(par_index));
											Par par = create_par_object (array_struct_par_xpath, array_struct_children.get(par_index), STRUCTURE_INDEXED, false, array_index);
											if (par != null && (par.getTrait() == null || (!par.getTrait().equals("HIDDEN") || show_hidden_par) && (!par.getTrait().equals("INOP") || show_inop_par))) { 
												// Grid cells get no name label because the header
												// row supplies the column names; dynamic_array is
												// false, so no idx data is stored.
												add_par_control (STRUCTURE_INDEXED, true, false, -1, par, group, null);	
												visible_counter++;												
											}
										}
									}							
								}
								
								if (visible_counter == 0) {
									if (group.getLayoutData() instanceof GridData) {
										((GridData) group.getLayoutData()).exclude = true;
										
									} else if (group.getLayoutData() instanceof RowData) {
										((RowData) group.getLayoutData()).exclude = true;
									}
								}
								
							}						
							
						} else { // document_type == DOCUMENT_STATUS							
							// Status form view: the pars are tagged STRUCTURE but still read the
							// val for this row's idx.
							if (selectedArrayIndex != null && selectedArrayIndex.size() == 1 && !displayArrayAsTable) {
								int visible_counter = 0;
								for (int array_index = 0; array_index < array_len; array_index++) {
									if (selectedArrayIndex.contains(array_index)) {
										for (int par_index = 0; par_index < array_struct_children.size(); par_index++) {
											String array_struct_par_xpath = update_xpath(array_struct_xpath, array_struct_children.get(par_index));
											Par par = create_par_object (array_struct_par_xpath, array_struct_children.get(par_index), STRUCTURE, false, array_index);
											if (par != null && (par.getTrait() == null || (!par.getTrait().equals("HIDDEN") || show_hidden_par) && (!par.getTrait().equals("INOP") || show_inop_par))) { 
												add_par_control (STRUCTURE, false, false, -1, par, group, null);	
												visible_counter++;												
											}
										}									
									}
								}
								
								if (visible_counter == 0) {
									if (group.getLayoutData() instanceof GridData) {
										((GridData) group.getLayoutData()).exclude = true;
										
									} else if (group.getLayoutData() instanceof RowData) {
										((RowData) group.getLayoutData()).exclude = true;
									}
								}
								
							} else {
								// Status rows go into a read-only table: column 0 holds the index
								// label, and column par_index+1 holds each par's value.
								Table table = add_status_table(group, array_struct_children_names);
								for (int array_index = 0; array_index < array_len; array_index++) {
									if (selectedArrayIndex == null || selectedArrayIndex.size() < 1 || selectedArrayIndex.contains(array_index)) {
										
										// Port arrays show slot/port here, exactly as in the
										// config grid.
										TableItem row = add_status_table_row (table, array_index, (array_name.equals("DEVICE_NO_OF_PORTS") || array_name.equals("MAX_NO_OF_PORTS")), array_range);

										for (int par_index = 0; par_index < array_struct_children.size(); par_index++) {
											String array_struct_par_xpath = update_xpath(array_struct_xpath, array_struct_children.get(par_index));
											Par par = create_par_object (array_struct_par_xpath, array_struct_children.get(par_index), STRUCTURE_INDEXED, false, array_index);
											if (par != null && (par.getTrait() == null || (!par.getTrait().equals("HIDDEN") || show_hidden_par) && (!par.getTrait().equals("INOP") || show_inop_par))) { 
												set_status_table_cell(row, par_index, par);		
											}
										}									
									}							
								}
								pack_status_table(table);
							}								
						}
						
					} else if (array_name != null && 
							(( (document_type == DOCUMENT_CONFIG && array_name.equals("DYN_STRUCT") && array_len == 1 && array_max != -1) || document_type == DOCUMENT_STATUS) ) && 
							array_key != null && 
							array_struct_children_names != null && array_struct_children_names.contains(array_key)
						) {
						
						// Keyed branch: config needs DYN_STRUCT with len 1 and a max, while status
						// accepts any keyed array, and in both the key must be a visible par. Each
						// row is one val of the key par, found at array_struct_xpath +
						// /par[@name='<key>']/val.
						String array_struct_key_par_xpath = array_struct_xpath+"/par[@name='"+array_key+"']/val";
						// A single index of -1 requests a new entry: the row is first written into
						// document_xml, and the caller's list is set to the new index, so that
						// list must support set. If the array is full, the whole array is shown
						// instead and action buttons are turned back on.
						if (selectedArrayIndex != null && selectedArrayIndex.size() == 1 && selectedArrayIndex.get(0) == -1) {
							int newIndex = insert_dynamic_xml_array_row(array_struct_xpath, array_struct_name, array_struct_key_par_xpath, array_key, mainControlsContainer, array_struct_children, array_max);
							if (newIndex != -1) {
								selectedArrayIndex.set(0, newIndex);	
								
							} else {
								show_actions = true;
								selectedArrayIndex = null;								
							}
						}
						
						// The same choice as for fixed arrays, except the array group also gets a
						// delete column and keeps the maximum.
						Group group = null;
						if (selectedArrayIndex != null && selectedArrayIndex.size() == 1 && !displayArrayAsTable) {	
							initStructControlsContainer(mainControlsContainer, (selectedArrayIndex != null));
							group = add_struct_group(structsControlsContainer, array_struct_name, struct_description, (selectedArrayIndex != null));	
							
						} else {
							group = add_array_group(mainControlsContainer, array_struct_name, struct_description, array_struct_children_names, true, array_max);
						}
					
						
						// Each key val is one possible row; an empty key value marks a free slot.
						XPathExpression<Element> array_struct_key_par_xpath_expr = xpathfactory.compile(array_struct_key_par_xpath, Filters.element());
						List<Element> array_struct_values_key_par = array_struct_key_par_xpath_expr.evaluate(document_xml);
						if (array_struct_values_key_par != null) {
							if (document_type == DOCUMENT_CONFIG) {
								boolean addDisabled = false;
								// Form view of one dynamic row: the selected number is compared
								// with the position in the key val list and used as idx, not the
								// idx attribute.
								if (selectedArrayIndex != null && selectedArrayIndex.size() == 1 && !displayArrayAsTable) {
									int visible_counter = 0;
									for (int array_index = 0; array_index < array_struct_values_key_par.size(); array_index++) {
										if (selectedArrayIndex.contains(array_index)) {
											for (int par_index = 0; par_index < array_struct_children.size(); par_index++) {												
												String array_struct_par_xpath = update_xpath(array_struct_xpath, array_struct_children.get(par_index));
												Par par = create_par_object (array_struct_par_xpath, array_struct_children.get(par_index), STRUCTURE_INDEXED, false, array_index);
												if (par != null && (par.getTrait() == null || (!par.getTrait().equals("HIDDEN") || show_hidden_par) && (!par.getTrait().equals("INOP") || show_inop_par))) { 
													add_par_control (STRUCTURE, false, false, -1, par, group, null);	
													visible_counter++;													
												}
											}									
										} 
									}
									
									if (visible_counter == 0) {
										if (group.getLayoutData() instanceof GridData) {
											((GridData) group.getLayoutData()).exclude = true;
											
										} else if (group.getLayoutData() instanceof RowData) {
											((RowData) group.getLayoutData()).exclude = true;
										}
									}
									
								} else {
									for (int array_index = 0; array_index < array_struct_values_key_par.size(); array_index++) {									
										if (selectedArrayIndex == null || selectedArrayIndex.size() < 1 || selectedArrayIndex.contains(array_index)) {
											// Grid rows use the val's idx attribute. A missing or
											// invalid idx gives -1 and, like an empty key, hides
											// the row.
											int idx = -1;
											try {
												idx = (array_struct_values_key_par.get(array_index).getAttribute("idx") != null) ? Integer.parseInt(array_struct_values_key_par.get(array_index).getAttributeValue("idx")) : -1;
											} catch (Exception e) {}
											
											// Example: key vals "admin" (idx 0), "" (idx 1) and
											// "guest" (idx 2) show rows 0 and 2; slot 1 is free
											// for the add button.
											if (!array_struct_values_key_par.get(array_index).getValue().equals("") && idx >= 0) {
												boolean delDisabled = false;
												
												add_dynamic_array_index(group, array_struct_name, idx, null, array_range);
												
												for (int par_index = 0; par_index < array_struct_children.size(); par_index++) {
													String par_name = (array_struct_children.get(par_index).getAttribute("name") != null) ? array_struct_children.get(par_index).getAttributeValue("name") : null;
													String array_struct_par_xpath = update_xpath (array_struct_xpath, array_struct_children.get(par_index));
													Par par = create_par_object (array_struct_par_xpath, array_struct_children.get(par_index), STRUCTURE_INDEXED, (array_key.equals(par_name)) ? true : false, idx);
													if (par != null) {
														// Delete and add are both disabled when the user
														// cannot write the key par, or when its trait is
														// READONLY or STATUS. READONLY_0 only locks deleting
														// row 0. Once any row sets addDisabled, it stays set
														// for the whole array's add button.
														int key_par_access_rights = (device.getXmlAccessRights() != null) ? device.getXmlAccessRights().checkParameterAccessRights(device.getSecuredSessionUserNameG6(), array_struct_key_par_xpath) : XmlAccessRights.READ_ONLY;
														if (key_par_access_rights == XmlAccessRights.NO_ACCESS || key_par_access_rights == XmlAccessRights.READ_ONLY) {
															delDisabled = true;
															addDisabled = true;
													    	
														} 
														
														if (par.isArrayKey() && par.getTrait() != null) {
															if (par.getTrait().equals("READONLY") || par.getTrait().equals("STATUS")) {		
																delDisabled = true;
																addDisabled = true;
																
															} else if (par.getTrait().equals("READONLY_0")) {
																if (idx == 0) {
																	delDisabled = true;
																}
															}
														} 										
														
														if (par.getTrait() == null || (!par.getTrait().equals("HIDDEN") || show_hidden_par) && (!par.getTrait().equals("INOP") || show_inop_par)) {
															// dynamic_array true stores idx on each control, so
															// the row's delete button can find and dispose it.
															add_par_control (STRUCTURE_INDEXED, true, true, idx, par, group, null);	
														}
													}
												}
												
												// The delete button closes the row in its own grid
												// column, so the row fills 1 + visible pars + 1
												// cells.
												if (document_type == DOCUMENT_CONFIG) {
													add_dynamic_array_delete(group, array_struct_name, idx, delDisabled, null);												
												}
											}										
										}
									}
									
									// The add button goes after all existing rows; rows added
									// later are moved above it through their markers.
									if (document_type == DOCUMENT_CONFIG) {
										add_dynamic_array_add(group, 
											array_struct_xpath, array_struct_name, array_struct_key_par_xpath, array_key, array_struct_children, array_max, addDisabled, array_range);										
									}
								}

							} else { // document_type == DOCUMENT_STATUS								
								if (selectedArrayIndex != null && selectedArrayIndex.size() == 1 && !displayArrayAsTable) {
									int visible_counter = 0;
									// Status form view counts up to the array's len attribute
									// rather than the number of key vals.
									for (int array_index = 0; array_index < array_len; array_index++) {
										if (selectedArrayIndex.contains(array_index)) {
											for (int par_index = 0; par_index < array_struct_children.size(); par_index++) {
												String array_struct_par_xpath = update_xpath(array_struct_xpath, array_struct_children.get(par_index));
												Par par = create_par_object (array_struct_par_xpath, array_struct_children.get(par_index), STRUCTURE, false, array_index);
												if (par != null && (par.getTrait() == null || (!par.getTrait().equals("HIDDEN") || show_hidden_par) && (!par.getTrait().equals("INOP") || show_inop_par))) { 
													add_par_control (STRUCTURE, false, false, -1, par, group, null);
													visible_counter++;													
												}
											}									
										}
									}
									
									if (visible_counter == 0) {
										if (group.getLayoutData() instanceof GridData) {
											((GridData) group.getLayoutData()).exclude = true;
											
										} else if (group.getLayoutData() instanceof RowData) {
											((RowData) group.getLayoutData()).exclude = true;
										}
									}
									
								} else {
									Table table = add_status_table(group, array_struct_children_names);
									for (int array_index = 0; array_index < array_struct_values_key_par.size(); array_index++) {
										if (selectedArrayIndex == null || selectedArrayIndex.size() < 1 || selectedArrayIndex.contains(array_index)) {											
											
											int idx = -1;
											try {
												idx = (array_struct_values_key_par.get(array_index).getAttribute("idx") != null) ? Integer.parseInt(array_struct_values_key_par.get(array_index).getAttributeValue("idx")) : -1;
											} catch (Exception e) {}
											
											if (!array_struct_values_key_par.get(array_index).getValue().equals("") && idx >= 0) {
												
												// The index label uses the position in the key val
												// list, and the pars below read the val whose idx
												// equals that position.
												TableItem row = add_status_table_row (table, array_index, (array_name.equals("DEVICE_NO_OF_PORTS") || array_name.equals("MAX_NO_OF_PORTS")), array_range);
												
												for (int par_index = 0; par_index < array_struct_children.size(); par_index++) {
													String array_struct_par_xpath = update_xpath(array_struct_xpath, array_struct_children.get(par_index));
													Par par = create_par_object (array_struct_par_xpath, array_struct_children.get(par_index), STRUCTURE_INDEXED, false, array_index);
													if (par != null && (par.getTrait() == null || (!par.getTrait().equals("HIDDEN") || show_hidden_par) && (!par.getTrait().equals("INOP") || show_inop_par))) { 
														set_status_table_cell(row, par_index, par);		
													}
												}									
											}										
										}							
									}
									
									pack_status_table(table);
									
									// On Linux the group is packed and its height hint raised by
									// 50 px; add_array_group gave it GridData, so the cast holds.
									if (SystemUtils.IS_OS_LINUX) {
										group.pack();
										GridData gd = (GridData) group.getLayoutData();
										gd.heightHint += 50;
									}
								}								
							}
						}						
					}							
				}
			}
		}
	}
	
	
	/**
	 * Adds the group description as a bold dark gray label across both columns, wrapped at 150
	 * characters, with a separator line under it.
	 */
	private void add_desc (Element desc, Composite parentComposite) {
		if (desc != null) {
			if (windowTitleFont == null) {
				windowTitleFont = new Font(parentComposite.getDisplay(), GuiLogicAndAdditionalWindows.getInstance().textInfoFont.getFontData()[0].getName(), 
					GuiLogicAndAdditionalWindows.getInstance().textInfoFont.getFontData()[0].getHeight()+windowTitleFontSizeOffset, SWT.BOLD);				
			}
			
			Label descLabel = new Label(parentComposite, SWT.NONE);
			descLabel.setText (WordUtils.wrap(desc.getValue(), 150));
			descLabel.setForeground(descLabel.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
			descLabel.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false, 2, 1));			
			descLabel.setFont ((windowTitleFont != null) ? windowTitleFont : GuiLogicAndAdditionalWindows.getInstance().textInfoFont);

			Label anchorLabel = new Label(parentComposite, SWT.HORIZONTAL | SWT.SEPARATOR);
			anchorLabel.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false, 2, 1));
		}		
	}	
	
	
	/**
	 * Adds a name label (outside array rows) and the par's own control, then records the par in
	 * par_list. Rights decide the state. NO_ACCESS creates a hidden label and control, READ_ONLY
	 * disabled ones, and any other right enabled ones. Without an access-rights object everything
	 * is read-only. A given marker_control places the new control right after it, and the control
	 * is returned so the next insertion can follow it.
	 */
	private Control add_par_control (int parent_structure, boolean array_par, boolean dynamic_array, int array_index, Par parWidget, Composite parentComposite, Control marker_control) {
		int par_access_rights = (device.getXmlAccessRights() != null) ? device.getXmlAccessRights().checkParameterAccessRights(device.getSecuredSessionUserNameG6(), parWidget.getXpath()) : XmlAccessRights.READ_ONLY;		

		boolean enable_control = false;
		boolean show_control = true;
		
		if (par_access_rights == XmlAccessRights.NO_ACCESS) {
			enable_control = false;
			show_control = false;
			
		} else if (par_access_rights == XmlAccessRights.READ_ONLY) {
			enable_control = false;
			show_control = true;
			
		} else {
			enable_control = true;
			show_control = true;
		}			
		
		Control control = null;
		
		if (parWidget != null) {
			if (!array_par) {
				GridData name_gd = new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false);
				name_gd.widthHint = STANDARD_GRID_DATA_WIDTH; 					
				Label name = parWidget.createNameLabel(parentComposite);
				name.setBackground(name.getParent().getBackground());			
				name.setForeground(par_name_fg_color);			
				name.setLayoutData(name_gd);
				name.setVisible(show_control);
			}
			
			// The second argument tells the widget whether it shows a status document.
			control = parWidget.createControl(parentComposite, (document_type == DOCUMENT_STATUS), enable_control, show_control);
			if (control != null) {
				
				GridData gd = new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false);	
				
				// Width rules apply only to config documents; status controls keep their default
				// size.
				if (document_type == DOCUMENT_CONFIG) {
					if (parWidget instanceof Par_String) { 
						if (parWidget.isEnabled()) {
							// Strings: a top-level string longer than 64 fills the row and is 40
							// px high. A string of length 15 or more outside array rows gets the
							// standard width, and an indexed string gets half, e.g. 75 px at width
							// 150. Shorter non-indexed strings keep their natural size.
							if (parent_structure == STRUCTURE_NULL && ((Par_String) parWidget).getLen() > 64) {							
								gd.horizontalAlignment	= GridData.FILL;	
								gd.grabExcessHorizontalSpace = true;							
								gd.heightHint = 40;
								
							} else if ( (parent_structure == STRUCTURE_NULL || parent_structure == STRUCTURE) && ((Par_String) parWidget).getLen() >= 15) {
								gd.widthHint = STANDARD_GRID_DATA_WIDTH+TXT_GRID_DATA_WIDTH_DIFF;
								
							} else if (parent_structure == STRUCTURE_INDEXED) {
								gd.widthHint = (STANDARD_GRID_DATA_WIDTH+TXT_GRID_DATA_WIDTH_DIFF)/2 ;
							}
							
						} else { // disabled
							// Disabled strings stretch across the remaining cell width whatever
							// their length.
							gd.horizontalAlignment	= GridData.FILL;	
							gd.grabExcessHorizontalSpace = true;							
						}	
						
					} else if (parWidget instanceof Par_IPv4 || parWidget instanceof Par_IPv6 || parWidget instanceof Par_Mac) {
						if (parent_structure == STRUCTURE_NULL || parent_structure == STRUCTURE) {
							gd.widthHint = STANDARD_GRID_DATA_WIDTH+TXT_GRID_DATA_WIDTH_DIFF;
							
						} else if (parent_structure == STRUCTURE_INDEXED) {
							gd.widthHint = (STANDARD_GRID_DATA_WIDTH+TXT_GRID_DATA_WIDTH_DIFF)/2 ;
						}						
						
					} else if (parWidget instanceof Par_Unsigned) {
						// Unsigned values get full width at top level and a quarter in structs and
						// rows, e.g. 150/4 = 37 px with integer division.
						if (parent_structure == STRUCTURE_NULL) {
							gd.widthHint = STANDARD_GRID_DATA_WIDTH+TXT_GRID_DATA_WIDTH_DIFF;
							
						} else if (parent_structure == STRUCTURE || parent_structure == STRUCTURE_INDEXED) {
							gd.widthHint = (STANDARD_GRID_DATA_WIDTH+TXT_GRID_DATA_WIDTH_DIFF)/4;
						}							
						
					} else if (parWidget instanceof Par_Bool) {
						
					} else if (parWidget instanceof Par_Par) {
						if (parent_structure == STRUCTURE_NULL || parent_structure == STRUCTURE) {
							// Par_Par and Par_Action controls must carry a Boolean under
							// gdFullSize. Unboxing a missing value throws and stops the walk. Full
							// size gives the standard width, otherwise half.
							boolean fullSize = ((boolean) ((Combo) control).getData("gdFullSize"));							
							if (fullSize) 
								gd.widthHint = STANDARD_GRID_DATA_WIDTH;
							else
								gd.widthHint = STANDARD_GRID_DATA_WIDTH/2;
						}						
						
					} else if (parWidget instanceof Par_Action) {
						if (parent_structure == STRUCTURE_NULL || parent_structure == STRUCTURE) {
							boolean fullSize = ((boolean) ((Button) control).getData("gdFullSize"));
							if (fullSize) 
								gd.widthHint = STANDARD_GRID_DATA_WIDTH+BT_GRID_DATA_WIDTH_DIFF;
							else
								gd.widthHint = (STANDARD_GRID_DATA_WIDTH+BT_GRID_DATA_WIDTH_DIFF)/2;
						}
						
						// Excluding the hidden action also frees its grid cell, so the next
						// control moves into it.
						gd.exclude = !show_actions;
						control.setVisible(show_actions);
					}					
				} 
				
				control.setLayoutData(gd);
				// moveBelow keeps an inserted row's controls together in the grid's child order
				// instead of after the add button.
				if (marker_control != null) control.moveBelow(marker_control);				
				// The idx data is what the row's delete button matches on.
				if (array_par && dynamic_array) control.setData("idx", array_index);		
				
				// par_list must already exist; createControlsPanel creates it before the walk
				// starts.
				par_list.add(parWidget);	
				
			} else {
				// A par without a control still takes an empty label cell, so later grid cells
				// stay in their columns.
				GridData fakeGd = new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false);					
				Label fakeLabel = new Label(parentComposite, SWT.NONE);	
				fakeLabel.setLayoutData(fakeGd);	
			}
		}
		
		return control;
	}	
	
	
	/**
	 * Created once per instance, inside the first main container that needs it.
	 */
	private Composite structsControlsContainer = null;
	
	/**
	 * The RowLayout is vertical when a single array row is shown, so the form stacks; otherwise
	 * struct groups flow horizontally and wrap.
	 */
	private void initStructControlsContainer (Composite mainControlsContainer, boolean selectedArrayIndexOnly) {		
		if (structsControlsContainer == null) {
			GridData gd = new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false, 2, 1);
			structsControlsContainer = new Composite(mainControlsContainer, SWT.NONE);
			structsControlsContainer.setLayoutData(gd);		
			RowLayout rl = new RowLayout((selectedArrayIndexOnly) ? SWT.VERTICAL : SWT.HORIZONTAL); 
			rl.wrap = true;
			rl.fill = true;
			structsControlsContainer.setLayout(rl);			
			
			// On each resize of the panel's parent, the first measured width is stored once under
			// "width". A narrower client area clamps the width hint so the row layout wraps; a
			// wider one restores the stored width. Example: stored 900 with a client width of 600
			// gives widthHint 600 and more rows of groups.
			mainControlsContainer.getParent().addControlListener(new ControlAdapter() {		
				@Override
				public void controlResized(ControlEvent e) {
					if (structsControlsContainer != null) {
						if (structsControlsContainer.getData("width") == null) structsControlsContainer.setData("width", structsControlsContainer.getSize().x);							
							
						Rectangle r = mainControlsContainer.getParent().getClientArea();
						if (r.width < (int) structsControlsContainer.getData("width")) {
							((GridData) structsControlsContainer.getLayoutData()).widthHint = r.width;
							structsControlsContainer.getParent().layout();													
							
						} else {
							((GridData) structsControlsContainer.getLayoutData()).widthHint = (int) structsControlsContainer.getData("width");
							structsControlsContainer.getParent().layout();
						}	
						mainControlsContainer.pack();					
					}
				}
			});
		}
	}
	
	
	/**
	 * Creates a dotted-border group for a struct inside the row container, hence RowData. An
	 * optional description spans all columns, wraps at twice the standard width and is followed by
	 * a separator.
	 */
	private Group add_struct_group (Composite parentComposite, String structName, String structDescription, boolean selectedArrayIndexOnly) {
		if (groupTitleFont == null) {
			groupTitleFont = new Font(parentComposite.getDisplay(), GuiLogicAndAdditionalWindows.getInstance().textInfoFont.getFontData()[0].getName(), 
				GuiLogicAndAdditionalWindows.getInstance().textInfoFont.getFontData()[0].getHeight()+groupTitleFontSizeOffset, SWT.BOLD);				
		}
		
		RowData rd = new RowData();
		
		Group struct = new Group(parentComposite, SWT.BORDER_DOT);
		
		struct.setLayoutData(rd);
				
		// A null name gives an empty title; with REPLACE_UNDERSCORES, port_config is shown as port
		// config.
		struct.setText ((structName != null) ? (REPLACE_UNDERSCORES) ? structName.replaceAll("_", " ") : structName : "");		
		struct.setFont ((groupTitleFont != null) ? groupTitleFont : GuiLogicAndAdditionalWindows.getInstance().textInfoFont);
		struct.setBackground (struct_bg_color);
		
		// Two columns (name and value), or six for a single row shown in a status document.
		int numOfColumns = (selectedArrayIndexOnly) ? ((document_type == DOCUMENT_CONFIG) ? 2 : 2+4) : 2;
		GridLayout controlsLayout = new GridLayout(numOfColumns, false);
		controlsLayout.horizontalSpacing = 10;
		struct.setLayout(controlsLayout);	
		
		if (structDescription != null) {
			if (groupDescriptionFont == null) {
				groupDescriptionFont = new Font(parentComposite.getDisplay(), GuiLogicAndAdditionalWindows.getInstance().textInfoFont.getFontData()[0].getName(), 
					GuiLogicAndAdditionalWindows.getInstance().textInfoFont.getFontData()[0].getHeight()+groupDescriptionFontSizeOffset, SWT.BOLD);				
			}
			
			GridData gd = new GridData(GridData.BEGINNING, GridData.CENTER, false, false, numOfColumns, 1);
			gd.widthHint = STANDARD_GRID_DATA_WIDTH*2;
			Label descLabel = new Label(struct, SWT.WRAP | 1);
			descLabel.setLayoutData(gd);
			descLabel.setText (structDescription);
			descLabel.setForeground(descLabel.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
			descLabel.setFont ((groupDescriptionFont != null) ? groupDescriptionFont : GuiLogicAndAdditionalWindows.getInstance().textInfoFont);
			descLabel.setBackground (struct_bg_color);
			
			Label anchorLabel = new Label(struct, SWT.HORIZONTAL | SWT.SEPARATOR);
			anchorLabel.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false, numOfColumns, 1));
			
		}
		
		return struct;
	}
	
	
	/**
	 * Creates the group that holds one array. Config arrays get a grid: an idx column, one column
	 * per visible par and, for dynamic arrays, one for delete buttons, followed by a header row
	 * and a separator. Status arrays get a FillLayout, so the single table fills the group.
	 */
	private Group add_array_group (Composite parentComposite, String structName, String structDescription, ArrayList<String> par_name_list, boolean dynamic_array, int dynamic_array_max) {		
		if (groupTitleFont == null) {
			groupTitleFont = new Font(parentComposite.getDisplay(), GuiLogicAndAdditionalWindows.getInstance().textInfoFont.getFontData()[0].getName(), 
				GuiLogicAndAdditionalWindows.getInstance().textInfoFont.getFontData()[0].getHeight()+groupTitleFontSizeOffset, SWT.BOLD);				
		}
		
		Group struct = new Group(parentComposite, SWT.SHADOW_OUT);
		GridData gd = new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false, 2, 1);		
		struct.setLayoutData(gd);		
		struct.setText ((structName != null) ? (REPLACE_UNDERSCORES) ? structName.replaceAll("_", " ") : structName : "");	
		struct.setFont ((groupTitleFont != null) ? groupTitleFont : GuiLogicAndAdditionalWindows.getInstance().textInfoFont);
		struct.setBackground (struct_bg_color);	
		
		if (document_type == DOCUMENT_CONFIG) {
			// Example: three visible pars in a DYN_STRUCT give 1 + 3 + 1 = 5 columns.
			int num_of_columns = 1+par_name_list.size()+((dynamic_array && document_type == DOCUMENT_CONFIG) ? 1 : 0);
			struct.setData("array_max", dynamic_array_max);		
			
			GridLayout controlsLayout = new GridLayout(num_of_columns, false);
			controlsLayout.horizontalSpacing = 15;
			struct.setLayout(controlsLayout);	
			
			if (structDescription != null) {
				
				if (groupDescriptionFont == null) {
					groupDescriptionFont = new Font(parentComposite.getDisplay(), GuiLogicAndAdditionalWindows.getInstance().textInfoFont.getFontData()[0].getName(), 
						GuiLogicAndAdditionalWindows.getInstance().textInfoFont.getFontData()[0].getHeight()+groupDescriptionFontSizeOffset, SWT.BOLD);				
				}
				
				gd = new GridData(GridData.BEGINNING, GridData.CENTER, false, false, 2, 1);
				gd.widthHint = STANDARD_GRID_DATA_WIDTH*2;
				Label descLabel = new Label(struct, SWT.NONE);
				descLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false, num_of_columns, 1));
				descLabel.setText (WordUtils.wrap(structDescription, 120));
				descLabel.setBackground (struct.getBackground());
				descLabel.setForeground(descLabel.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
				descLabel.setFont ((groupDescriptionFont != null) ? groupDescriptionFont : GuiLogicAndAdditionalWindows.getInstance().textInfoFont);				
				
				Label anchorLabel = new Label(struct, SWT.HORIZONTAL | SWT.SEPARATOR);
				anchorLabel.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false, num_of_columns, 1));
			}
			
			Label l = new Label(struct, SWT.NONE);
			l.setText ("idx");
			l.setFont (GuiLogicAndAdditionalWindows.getInstance().textInfoFont);
			l.setBackground(struct.getBackground());
			l.setForeground(par_name_fg_color);			
			l.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false, 1, 1));
			
			for (String string : par_name_list) {
				l = new Label(struct, SWT.NONE);				
				// Multiple-line headers take precedence: with both switches set, my_par_name is
				// shown on three lines.
				l.setText ((ARRAY_HEADER_MULTIPLE_LINES) ? string.replaceAll("_", "\n") : (REPLACE_UNDERSCORES) ? string.replaceAll("_", " ") : string);
				l.setFont (GuiLogicAndAdditionalWindows.getInstance().textInfoFont);
				l.setBackground(struct.getBackground());
				l.setForeground(par_name_fg_color);				
				l.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false, 1, 1));
			}
			
			// Blank header over the delete button column.
			if (dynamic_array && document_type == DOCUMENT_CONFIG) {
				l = new Label(struct, SWT.NONE);				
				l.setText ("");				
				l.setFont (GuiLogicAndAdditionalWindows.getInstance().textInfoFont);
				l.setBackground(struct.getBackground());
				l.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false, 1, 1));
			}	
			
			Label separator = new Label(struct, SWT.HORIZONTAL | SWT.SEPARATOR);
			separator.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, false, false, num_of_columns, 1));
			// The separator's marker of -1 lets find_dynamic_array_gui_marker place a new row 0
			// directly under the header, because it looks for marker freeIndex-1.
			separator.setData("marker", -1);
		} else {
			struct.setLayout(new FillLayout());	
		}
		
		return struct;
	}
	
	
	
	/**
	 * Index labels: port arrays show slot/port from hardware info, range arrays the raw index, and
	 * others the index plus one. Example: index 0 shows 1, or 0 with range.
	 */
	private void add_static_array_index (Composite parentComposite, int arrayIndex, boolean resolve_port_index, boolean index_with_range) {		
		Label l = new Label(parentComposite, SWT.NONE);				
		l.setText ((resolve_port_index) ? resolve_port_index(arrayIndex) : (index_with_range) ? arrayIndex+"" : ((arrayIndex+1)+""));				
		l.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false, 1, 1));
		l.setFont (GuiLogicAndAdditionalWindows.getInstance().textInfoFont);
		l.setBackground(parentComposite.getBackground());			
	}	
	
	
	@SuppressWarnings("deprecation")
	private Label add_dynamic_array_index (Composite parentComposite, String array_name, int arrayIndex, Control marker_control, boolean index_with_range) {		
		// A -1 index shows "-". The idx data ties the label to its row's delete button, and
		// marker_control places it within an inserted row.
		Label l = new Label(parentComposite, SWT.NONE);		
		l.setText ((arrayIndex != -1) ? (index_with_range) ? arrayIndex+"" : ((arrayIndex+1)+"") : "-");	
		l.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false, 1, 1));
		l.setData("idx", arrayIndex);
		l.setFont (GuiLogicAndAdditionalWindows.getInstance().textInfoFont);
		l.setBackground(parentComposite.getBackground());
		if (marker_control != null) l.moveBelow(marker_control);
		
		return l;
	}
	
	
	
	/**
	 * Table for status arrays: column 0 is ID, followed by one column per visible par name.
	 * Underscores in column names become spaces whenever either switch is set, and are kept when
	 * both are false.
	 */
	private Table add_status_table (Composite parentComposite, ArrayList<String> par_name_list) {		
		
		Table status_table = new Table(parentComposite, SWT.SINGLE | SWT.FULL_SELECTION); // FULL_SELECTION highlights the whole row
		status_table.setLinesVisible(true);
		status_table.setHeaderVisible(true);	
		
		// EraseItem and PaintItem act only on columns whose "image" data is true. When that data
		// is missing, unboxing null throws and the empty catch leaves the default drawing.
		status_table.addListener(SWT.EraseItem, new Listener() {					
			@Override
			public void handleEvent(Event event) {		
				try {
					if ((boolean) status_table.getColumn(event.index).getData("image")) {
						if (event.type == SWT.EraseItem) {
							event.detail &= 0x7fffffef;
						}			
					}					
				} catch (Exception ex) {}
			}
		});
		
		status_table.addListener(SWT.PaintItem, new Listener() {					
			@Override
			public void handleEvent(Event event) {
				try {
					if ((boolean) status_table.getColumn(event.index).getData("image")) {		
						if (event.type == SWT.PaintItem) {
							TableItem item = (TableItem)event.item;
							Image img = item.getImage(event.index);				
							if (img != null) {
								Rectangle size = img.getBounds();
								Table tbl = (Table)event.widget;
								// Centers the cell image, e.g. a 16 px image in a 60 px column
								// starts 22 px from the cell's left edge.
								event.gc.drawImage(img, event.x+(tbl.getColumn(event.index).getWidth()-size.width)/2, event.y+ (tbl.getItemHeight()-size.height)/2);
							}
						}			
					}					
				} catch (Exception ex) {}
			}
		});
		
		TableColumn tc;				
		
		tc = new TableColumn(status_table, SWT.NONE);
		tc.setText("ID");
		tc.pack();				
		
		for (String column_name : par_name_list) {
			tc = new TableColumn(status_table, SWT.NONE);
			
			tc.setText((ARRAY_HEADER_MULTIPLE_LINES) ? column_name.replaceAll("_", " ") : (REPLACE_UNDERSCORES) ? column_name.replaceAll("_", " ") : column_name);
			tc.pack();
		}		
		
		return status_table;		
	}		
	
	
	/**
	 * Sizes each column to its content. The Linux block adds 20 px per column and sets the parent
	 * group's height hint to the table height plus 40. That parent must have GridData, which
	 * add_array_group gives it.
	 */
	private void pack_status_table (Table status_table) {
		if (status_table != null && !status_table.isDisposed()) {
			for (TableColumn column : status_table.getColumns()) column.pack();
			
			if (SystemUtils.IS_OS_LINUX) {
				for (TableColumn column : status_table.getColumns()) column.setWidth(column.getWidth()+20);
				
				status_table.pack();
				status_table.getParent().pack();						
				
				GridData gd = (GridData) status_table.getParent().getLayoutData();
				gd.heightHint = status_table.getSize().y + 40;
			}
		}		
	}
	
	
	/**
	 * Column 0 of each status row gets the index label, with the same rules as static grid rows.
	 */
	private TableItem add_status_table_row (Table parent_table, int arrayIndex, boolean resolve_port_index, boolean index_with_range) {
		TableItem table_row = new TableItem (parent_table, SWT.NONE);
		table_row.setText(0, (resolve_port_index) ? resolve_port_index(arrayIndex) : (index_with_range) ? arrayIndex+"" : ((arrayIndex+1)+""));		
		
		return table_row;
	}
	
	
	// @in: int columnIndex => number of column -> counting from 0
	private void set_status_table_cell (TableItem parent_table_item, int columnIndex, Par par) {
		
		// Rights only decide whether the cell is filled: NO_ACCESS leaves it empty and any other
		// right shows the value. The cell is columnIndex+1, because column 0 holds the index.
		int par_access_rights = (device.getXmlAccessRights() != null) ? device.getXmlAccessRights().checkParameterAccessRights(device.getSecuredSessionUserNameG6(), par.getXpath()) : XmlAccessRights.READ_ONLY;		

		boolean show_control = true;
		
		if (par_access_rights == XmlAccessRights.NO_ACCESS) {			
			show_control = false;
		}		
		
		try {	
			if (show_control) {
				if (par instanceof Par_Bool) {				
					// Bools show YES only for the value 1 and NO for anything else, in the par's
					// own colours.
					parent_table_item.setText(columnIndex+1, (par.getStringValue().equals("1")) ? "YES" : "NO");
					parent_table_item.setBackground(columnIndex+1, ((Par_Bool) par).getBgColor());
					parent_table_item.setForeground(columnIndex+1, ((Par_Bool) par).getFgColor());
					
				} else if (par instanceof Par_Par) { 	
					parent_table_item.setText(columnIndex+1, par.getStringValue());	
					parent_table_item.setBackground(columnIndex+1, ((Par_Par) par).getBgColor());
					parent_table_item.setForeground(columnIndex+1, ((Par_Par) par).getFgColor());
					
				} else if (par instanceof Par_Flags) { 					
					parent_table_item.setText(columnIndex+1, par.getStringValue());
					
					// Flags need a real control: it is created on the table and laid over the cell
					// with a TableEditor sized to the control.
					Control control = par.createControl(parent_table_item.getParent(), true, true, true);
					control.computeSize(-1, parent_table_item.getParent().getItemHeight());
					
					TableEditor editor = new TableEditor(parent_table_item.getParent()); 
					editor.grabHorizontal = true;
					editor.minimumHeight = control.getSize().y;
					editor.minimumWidth = control.getSize().x; 
					editor.setEditor(control, parent_table_item, columnIndex+1);				
					
				} else {
					parent_table_item.setText(columnIndex+1, par.getStringValue());				
				}
								
			} else {
				parent_table_item.setText(columnIndex+1, "");				
			}			 		
			
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
		}		
	}
	
	
	
	@SuppressWarnings("deprecation")
	private void add_dynamic_array_delete (Composite parentComposite, String array_name, int arrayIndex, boolean disable, Control marker_control) {		
		// Delete button for one dynamic row. Its idx lets it be disposed with its row, and its
		// marker lets a new row with the next index be placed after it.
		Button btDelete = new Button(parentComposite, SWT.PUSH);
		btDelete.setText(al.bundle.getString("deleteEntry"));	
		btDelete.setFont (GuiLogicAndAdditionalWindows.getInstance().textInfoFont);
		btDelete.setBackground(parentComposite.getBackground());
		btDelete.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false, 1, 1));		
		btDelete.setData("idx", arrayIndex);
		btDelete.setData("marker", arrayIndex);
		btDelete.setEnabled(!disable);
		
		btDelete.addSelectionListener(new SelectionAdapter() {								
			@Override
			public void widgetSelected(SelectionEvent e) {					
				// Disposes every child of the group whose idx matches: the index label, the row's
				// controls and this button. A control that carries a Par under "par" has that Par
				// marked deleted first, and apply_action's checks skip deleted pars.
				Control[] controls = parentComposite.getChildren();
				if (controls != null) {
					for (Control control : controls) 
						if (control != null && !control.isDisposed() && 
							control.getData("idx") != null && (int) control.getData("idx") == arrayIndex) {
							
							if (control.getData("par") != null && control.getData("par") instanceof Par) ((Par) control.getData("par")).setDeleted();
							control.dispose();
						}					
					parentComposite.layout();
					parentComposite.getParent().layout();
				}
			}
		});	
		
		if (marker_control != null) btDelete.moveBelow(marker_control);
	}
	
	
	/**
	 * Adds a separator and a centred add button spanning 1 + all struct pars + 1 columns.
	 */
	private void add_dynamic_array_add (Composite parentComposite, String array_struct_xpath, String array_struct_name, String key_par_xpath, String array_key_name, List<Element> struct_children, int dynamic_array_max, boolean disable, boolean array_range) {		
		int num_of_columns = 1+struct_children.size()+1;
		
		Label anchor = new Label(parentComposite, SWT.HORIZONTAL | SWT.SEPARATOR);
		anchor.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, false, false, num_of_columns, 1));		
		
		Button btAdd = new Button(parentComposite, SWT.PUSH);
		btAdd.setText(al.bundle.getString("addEntry"));
		btAdd.setFont (GuiLogicAndAdditionalWindows.getInstance().textInfoFont);
		btAdd.setBackground(parentComposite.getBackground());
		btAdd.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, false, false, num_of_columns, 1));	
		btAdd.setEnabled(!disable);		
			
		btAdd.addSelectionListener(new SelectionAdapter() {								
			@Override
			public void widgetSelected(SelectionEvent e) {											
				// Exceptions from inserting or applying are swallowed, so a failed add shows no
				// message here.
				try {			      
					Format format = Format.getPrettyFormat();			   
					format.setEncoding("ISO-8859-1");
					format.setOmitDeclaration(true);
					format.setOmitEncoding(true);			
					
					insert_dynamic_array_row(array_struct_xpath, array_struct_name, key_par_xpath, array_key_name, parentComposite, struct_children, dynamic_array_max, array_range);
					
					if (xml_name.equals("access")) apply_action(parentComposite.getShell(), true, null); // Apply the access config automatically when a new user is added
										
				} catch (Exception e1) {}
			}
		});
	}
	
	
	/**
	 * Adds a new row to both document_xml and the grid. The free index must be below
	 * dynamic_array_max, otherwise a warning box is shown. New controls are chained after the
	 * control marked freeIndex-1, so the row appears in index order.
	 */
	private void insert_dynamic_array_row (String array_struct_xpath, String array_struct_name, String key_par_xpath, String array_key_name, Composite parentComposite, 
		List<Element> array_struct_children, int dynamic_array_max, boolean array_range) {
					
		// Example: key vals admin, "" and guest with idx 0 to 2 give 1; with admin and guest only,
		// the result is 2.
		int freeIndex = find_dynamic_array_free_index (key_par_xpath);		
		
		if (freeIndex < dynamic_array_max) {	
			// Either the previous row's delete button or, for index 0, the header separator.
			Control markerControl = find_dynamic_array_gui_marker (parentComposite, freeIndex);
			boolean delDisabled = false;
			// Each new control is then moved below the previous one, so the chain starts with the
			// index label.
			markerControl = add_dynamic_array_index(parentComposite, array_struct_name, freeIndex, markerControl, array_range);
			
			for (int par_index = 0; par_index < array_struct_children.size(); par_index++) {			
				String par_name = (array_struct_children.get(par_index).getAttribute("name") != null) ? array_struct_children.get(par_index).getAttributeValue("name") : null;
				String array_struct_par_xpath = update_xpath (array_struct_xpath, array_struct_children.get(par_index));
				
				XPathExpression<Element> template_par_xpath_expr = xpathfactory.compile(array_struct_par_xpath, Filters.element());
				Element element_template_par = template_par_xpath_expr.evaluateFirst(document_xml_template);	
				boolean list = (element_template_par.getAttribute("list") != null) ? true : false;
				
				XPathExpression<Element> template_val_xpath_expr = xpathfactory.compile(array_struct_par_xpath+"/val", Filters.element());
				List<Element> element_template_val_list = template_val_xpath_expr.evaluate(document_xml_template);				
				String[] default_val = null;
				if (element_template_val_list != null) {
					default_val = new String[element_template_val_list.size()];
					for (int i = 0; i < element_template_val_list.size(); i++) {
						default_val[i] = element_template_val_list.get(i).getValue();			
					}
				}		
				
				// Looks for vals of this par already at freeIndex, such as those left by an
				// emptied key.
				String expression = array_struct_par_xpath+"/val[@idx='"+freeIndex+"']";
				XPathExpression<Element> config_val_xpath_expr = xpathfactory.compile(expression, Filters.element());	
				ArrayList<Element> element_config_new_val_list = new ArrayList<Element>(config_val_xpath_expr.evaluate(document_xml));
			
				XPathExpression<Element> config_par_xpath_expr = xpathfactory.compile(array_struct_par_xpath, Filters.element());	
				Element element_config_par = config_par_xpath_expr.evaluateFirst(document_xml);
				
				if (element_config_par != null) {
					// With no val yet, one is appended with idx=freeIndex (and li=0 for lists)
					// holding the first template default. The key par gets _freeIndex appended,
					// e.g. default user at index 2 becomes user_2, which makes the key non-empty
					// so the slot counts as taken. The template par needs at least one val, since
					// get(0) on an empty list throws.
					if (element_config_new_val_list.size() == 0) {
						Element element_config_new_val = new Element("val");		
						element_config_new_val.setAttribute("idx", freeIndex+"");			
						if (list) element_config_new_val.setAttribute("li", "0");
						element_config_new_val.setText(element_template_val_list.get(0).getText()+((array_key_name.equals(par_name)) ? "_"+freeIndex : ""));			
						
						element_config_par.addContent(element_config_new_val);	
						element_config_new_val_list.add(element_config_new_val);
						
					} else {
						// Existing vals are reused: for lists all are cleared and the li=0 entry
						// gets the default; otherwise the first val gets it.
						if (list) {
							for (Element element : element_config_new_val_list) {
								element.setText("");
								if (element.getAttribute("li") != null && element.getAttributeValue("li").equals("0")) {
									element.setText(element_template_val_list.get(0).getText()+((array_key_name.equals(par_name)) ? "_"+freeIndex : ""));
								}
							}
							
						} else {
							element_config_new_val_list.get(0).setText(element_template_val_list.get(0).getText()+((array_key_name.equals(par_name)) ? "_"+freeIndex : ""));
						}
					}				
				}				
				
				Par par = create_par_object (array_struct_par_xpath, array_struct_children.get(par_index), STRUCTURE_INDEXED, (array_key_name.equals(par_name)) ? true : false, freeIndex);
				if (par != null) {
					if (par.isArrayKey() && par.getTrait() != null) {
						if (par.getTrait().equals("READONLY") || par.getTrait().equals("STATUS")) {
							delDisabled = true;
							
						} else if (par.getTrait().equals("READONLY_0")) {
							if (freeIndex == 0) {
								delDisabled = true;
							}
						}
					}
					
					if (par.getTrait() == null || (!par.getTrait().equals("HIDDEN") || show_hidden_par) && (!par.getTrait().equals("INOP") || show_inop_par)) {						
						markerControl = add_par_control (STRUCTURE_INDEXED, true, true, freeIndex, par, parentComposite, markerControl);	
					}
					
					// Marked modified, so the changes-only and short documents keep the new row's
					// values.
					par.setModified(true);
				}			
			}
			
			// The delete button ends the row and becomes the marker for a later row at
			// freeIndex+1.
			add_dynamic_array_delete(parentComposite, array_struct_name, freeIndex, delDisabled, markerControl);
			
			parentComposite.layout();
			parentComposite.pack();
			parentComposite.getParent().layout();
			parentComposite.getParent().pack();			
			
		} else {
			MessageBox mb = new MessageBox(parentComposite.getShell(), SWT.ICON_WARNING | SWT.OK);
			mb.setText("Number of entries limit exceeded");
			mb.setMessage("Maximum number of entries = "+dynamic_array_max);
			mb.open();				
		}
	}
	
	
	/**
	 * The same XML insertion as insert_dynamic_array_row, but without any controls. It returns the
	 * new index, or -1 after a warning when the free index reaches the maximum. It serves the -1
	 * new-entry request before a single-row form is built.
	 */
	private int insert_dynamic_xml_array_row (String array_struct_xpath, String array_struct_name, String key_par_xpath, String array_key_name, Composite parentComposite, 
		List<Element> array_struct_children, int dynamic_array_max) {
		
		int freeIndex = find_dynamic_array_free_index (key_par_xpath);			
		
		if (freeIndex < dynamic_array_max) {	
			for (int par_index = 0; par_index < array_struct_children.size(); par_index++) {			
				String par_name = (array_struct_children.get(par_index).getAttribute("name") != null) ? array_struct_children.get(par_index).getAttributeValue("name") : null;
				String array_struct_par_xpath = update_xpath (array_struct_xpath, array_struct_children.get(par_index));
				
				XPathExpression<Element> template_par_xpath_expr = xpathfactory.compile(array_struct_par_xpath, Filters.element());
				Element element_template_par = template_par_xpath_expr.evaluateFirst(document_xml_template);	
				boolean list = (element_template_par.getAttribute("list") != null) ? true : false;
				
				XPathExpression<Element> template_val_xpath_expr = xpathfactory.compile(array_struct_par_xpath+"/val", Filters.element());
				List<Element> element_template_val_list = template_val_xpath_expr.evaluate(document_xml_template);				
				String[] default_val = null;
				if (element_template_val_list != null) {
					default_val = new String[element_template_val_list.size()];
					for (int i = 0; i < element_template_val_list.size(); i++) {
						default_val[i] = element_template_val_list.get(i).getValue();			
					}
				}		
				
				String expression = array_struct_par_xpath+"/val[@idx='"+freeIndex+"']";
				XPathExpression<Element> config_val_xpath_expr = xpathfactory.compile(expression, Filters.element());	
				ArrayList<Element> element_config_new_val_list = new ArrayList<Element>(config_val_xpath_expr.evaluate(document_xml));
			
				XPathExpression<Element> config_par_xpath_expr = xpathfactory.compile(array_struct_par_xpath, Filters.element());	
				Element element_config_par = config_par_xpath_expr.evaluateFirst(document_xml);
				
				if (element_config_par != null) {
					if (element_config_new_val_list.size() == 0) {
						Element element_config_new_val = new Element("val");		
						element_config_new_val.setAttribute("idx", freeIndex+"");			
						if (list) element_config_new_val.setAttribute("li", "0");
						element_config_new_val.setText(element_template_val_list.get(0).getText()+((array_key_name.equals(par_name)) ? "_"+freeIndex : ""));			
						
						element_config_par.addContent(element_config_new_val);	
						element_config_new_val_list.add(element_config_new_val);
						
					} else {
						if (list) {
							for (Element element : element_config_new_val_list) {
								element.setText("");
								if (element.getAttribute("li") != null && element.getAttributeValue("li").equals("0")) {
									element.setText(element_template_val_list.get(0).getText()+((array_key_name.equals(par_name)) ? "_"+freeIndex : ""));
								}
							}
							
						} else {
							element_config_new_val_list.get(0).setText(element_template_val_list.get(0).getText()+((array_key_name.equals(par_name)) ? "_"+freeIndex : ""));
						}
					}				
				}				
				
			}
			
			return freeIndex;
			
		} else {
			MessageBox mb = new MessageBox(parentComposite.getShell(), SWT.ICON_WARNING | SWT.OK);
			mb.setText("Number of entries limit exceeded");
			mb.setMessage("Maximum number of entries = "+dynamic_array_max);
			mb.open();				
		}		
		
		return -1;
	}
	
	
	/**
	 * Returns the idx of the first key val that is empty and has a valid idx, or else the number
	 * of key vals. With no vals at all the result is 0.
	 */
	protected int find_dynamic_array_free_index (String key_par_xpath) {		
		XPathExpression<Element> key_par_xpath_expr = xpathfactory.compile(key_par_xpath, Filters.element());			
		List<Element> values_config_key_par = key_par_xpath_expr.evaluate(document_xml);		
		
		int index = values_config_key_par.size();
		
		for (int array_index = 0; array_index < values_config_key_par.size(); array_index++) {
			int idx = -1;
			try {
				idx = (values_config_key_par.get(array_index).getAttribute("idx") != null) ? Integer.parseInt(values_config_key_par.get(array_index).getAttributeValue("idx")) : -1;
			} catch (Exception e) {}
			
			// Vals with a missing or unparsable idx are never chosen, even when empty.
			if (values_config_key_par.get(array_index).getValue().equals("") && idx >= 0) {
				index = idx;
				break;
			}
		}
		
		return index;
	}
	
	
	@SuppressWarnings("deprecation")
	private Control find_dynamic_array_gui_marker (Composite parentComposite, int freeIndex) {
		// Returns the last child whose marker equals freeIndex-1, since the loop does not stop at
		// a match. With none found, the new controls stay where they are created, at the end of
		// the group.
		Control marker_control = null;
		
		Control[] controls = parentComposite.getChildren();
		if (controls != null)
			for (Control control : controls) 
				if (control != null && !control.isDisposed() && 
					control.getData("marker") != null && (int) control.getData("marker") == freeIndex-1) {
					
					marker_control = control;						
				}		
		
		return marker_control;
	}
	
	
	/**
	 * Builds the Par for one template par. Attributes come from the template; the values are the
	 * val elements at the same path in document_xml, filtered by idx for array rows. type and
	 * trait are upper-cased, len is -1 when missing or invalid, and list is true only for
	 * list='*'. A par missing from document_xml yields a Par_Unknown with no values, so this
	 * method never returns null.
	 */
	private Par create_par_object (String element_template_par_xpath, Element element_template_par, int parent_structure, boolean array_key, int idx) {
		Par par = null;
		
		String name = (element_template_par.getAttribute("name") != null) ? element_template_par.getAttributeValue("name") : null;
		String type = (element_template_par.getAttribute("type") != null) ? element_template_par.getAttributeValue("type").toUpperCase() : null;
		int len = -1;
		try {
			len = (element_template_par.getAttribute("len") != null) ? Integer.parseInt(element_template_par.getAttributeValue("len")) : -1;
		} catch (Exception e) {}
		String range = (element_template_par.getAttribute("range") != null) ? element_template_par.getAttributeValue("range") : null;
		// Any other list value, or none, counts as a single value.
		boolean list = (element_template_par.getAttribute("list") != null) ? (element_template_par.getAttributeValue("list").equals("*")) ? true : false : false;
		String trait = (element_template_par.getAttribute("trait") != null) ? element_template_par.getAttributeValue("trait").toUpperCase() : null;
		
		String oid = null;
		String oid_name = null;
		if (element_template_par.getChild("snmp") != null) {
			Element snmp_element = element_template_par.getChild("snmp");
			oid = (snmp_element.getAttribute("oid") != null) ? snmp_element.getAttributeValue("oid") : null;
			oid_name = snmp_element.getValue();
		}			
		
		String[] default_val = null;		
		// For array rows only the template's idx 0 vals become defaults; other pars take all their
		// template vals.
		XPathExpression<Element> element_template_val_xpath_expr = xpathfactory.compile(element_template_par_xpath+"/val"+((idx != -1) ? "[@idx='0']" : ""), Filters.element());
		List<Element> element_template_val_list = element_template_val_xpath_expr.evaluate(document_xml_template);
		if (element_template_val_list != null) {
			default_val = new String[element_template_val_list.size()];
			for (int i = 0; i < element_template_val_list.size(); i++) {
				default_val[i] = element_template_val_list.get(i).getValue();			
			}
		}					
		
		String desc = null;
		if (element_template_par.getChild("desc") != null) {
			Element desc_element = element_template_par.getChild("desc");
			desc = desc_element.getValue();
		}		
		
		// Color entries map their formula attribute to a colour name. A colour without a formula
		// is stored under the null key, and a later one with the same formula replaces an earlier
		// one.
		HashMap<String, String> colors = new HashMap<String, String>();
		if (element_template_par.getChildren("color") != null && element_template_par.getChildren("color").size() > 0) {
			List<Element> color_elements = element_template_par.getChildren("color");
			for (Element color_element : color_elements) {
				String color_name = color_element.getValue();
				String color_formula = (color_element.getAttribute("formula") != null) ? color_element.getAttributeValue("formula") : null;					
				colors.put(color_formula, color_name);
			}
		}
		
		
		// Example: row 3 of a struct par reads .../par[@name='x']/val[@idx='3'], while a plain par
		// reads all its vals.
		String element_config_val_xpath = element_template_par_xpath+"/val"+((idx != -1) ? "[@idx='"+idx+"']" : "");	
		XPathExpression<Element> element_config_par_xpath_expr = xpathfactory.compile(element_template_par_xpath, Filters.element());
		Element element_config_par = element_config_par_xpath_expr.evaluateFirst(document_xml);	
		
		if (element_config_par != null) {

			XPathExpression<Element> element_config_val_xpath_expr = xpathfactory.compile(element_template_par_xpath+"/val"+((idx != -1) ? "[@idx='"+idx+"']" : ""), Filters.element());
			List<Element> element_config_val_list = new ArrayList<Element>(element_config_val_xpath_expr.evaluate(document_xml));			
			
			// A par present in document_xml but lacking a val for this idx gets one appended to
			// document_xml, so building the panel can change what is later sent. The idx attribute
			// is written even for non-array pars, where it reads -1. The text is the template
			// default only when the template has exactly one val.
			if (element_config_val_list != null && element_config_val_list.size() == 0) { // Missing <val> tag in config
				Element element_config_new_val = new Element("val");		
				element_config_new_val.setAttribute("idx", idx+"");			
				if (list) element_config_new_val.setAttribute("li", "0");
				element_config_new_val.setText((element_template_val_list.size() == 1) ? element_template_val_list.get(0).getText() : "");			
				
				element_config_par.addContent(element_config_new_val);	
				element_config_val_list.add(element_config_new_val);		
			}			
			
			if (type != null && "BOOL".equals(type)) {					
				par = new Par_Bool(element_config_par, idx, element_config_val_list, element_config_val_xpath, name, type, len, range, list, trait, oid, oid_name, desc, default_val, array_key, colors);				
			
			} else if (type != null && "STRING".equals(type)) {			
				if (list) {
					par = new Par_List(element_config_par, idx, element_config_val_list, element_config_val_xpath, name, type, len, range, list, trait, oid, oid_name, desc, default_val, array_key);					
					
				} else {					
					par = new Par_String(element_config_par, idx, element_config_val_list, element_config_val_xpath, name, type, len, range, list, trait, oid, oid_name, desc, default_val, array_key);					
				}
				
			} else if (type != null && "MAC".equals(type)) {					
				par = new Par_Mac(element_config_par, idx, element_config_val_list, element_config_val_xpath, name, type, len, range, list, trait, oid, oid_name, desc, default_val, array_key);					

			} else if (type != null && "IP_V4".equals(type)) {
				par = new Par_IPv4(element_config_par, idx, element_config_val_list, element_config_val_xpath, name, type, len, range, list, trait, oid, oid_name, desc, default_val, array_key);					

			} else if (type != null && "IP_V6".equals(type)) {
				par = new Par_IPv6(element_config_par, idx, element_config_val_list, element_config_val_xpath, name, type, len, range, list, trait, oid, oid_name, desc, default_val, array_key);

			} else if (type != null && "UNSIGNED".equals(type)) {		
				par = new Par_Unsigned(element_config_par, idx, element_config_val_list, element_config_val_xpath, name, type, len, range, list, trait, oid, oid_name, desc, default_val, array_key);					
				
			} else if (type != null && "PERIOD".equals(type)) {				
				par = new Par_Period(element_config_par, idx, element_config_val_list, element_config_val_xpath, name, type, len, range, list, trait, oid, oid_name, desc, default_val, array_key);					

			} else if (type != null && "TIMESTAMP".equals(type)) {				
				par = new Par_TimeStamp(element_config_par, idx, element_config_val_list, element_config_val_xpath, name, type, len, range, list, trait, oid, oid_name, desc, default_val, array_key);					

			} else if (type != null && "PORTMASK".equals(type) && num_of_ports > 0) {				
				// PORT and PORTMASK need a positive port count; otherwise they fall through to
				// Par_Unknown.
				par = new Par_Portmask(element_config_par, idx, element_config_val_list, element_config_val_xpath, name, type, len, range, list, trait, oid, oid_name, desc, default_val, array_key, num_of_ports);				
				
			} else if (type != null && "PORT".equals(type) && num_of_ports > 0) {				
				par = new Par_Port(element_config_par, idx, element_config_val_list, element_config_val_xpath, name, type, len, range, list, trait, oid, oid_name, desc, default_val, array_key, num_of_ports);					
								
			} else if (type != null && "ACTION".equals(type)) {					
				par = new Par_Action(element_config_par, idx, element_config_val_list, element_config_val_xpath, name, type, len, range, list, trait, oid, oid_name, desc, default_val, array_key);
				((Par_Action) par).setDeviceObject (device);
				
			} else if (type != null && "FLAGS".equals(type)) {				
				par = new Par_Flags(element_config_par, idx, element_config_val_list, element_config_val_xpath, name, type, len, range, list, trait, oid, oid_name, desc, default_val, array_key);				
								
				// Each flag or define child adds one entry with name, mask, description and
				// colour; missing parts are passed as null.
				if (element_template_par.getChildren("flag") != null) {
					List<Element> list_flag = element_template_par.getChildren("flag");
					if (list_flag != null && list_flag.size() > 0) {
						for (Element element_flag : list_flag) {
							String define_name = (element_flag.getAttribute("name") != null) ? element_flag.getAttributeValue("name") : null;
							String define_mask = (element_flag.getChild("mask") != null) ? element_flag.getChild("mask").getValue() : null;
							String define_desc = (element_flag.getChild("desc") != null) ? element_flag.getChild("desc").getValue() : null;
							String define_color = (element_flag.getChild("color") != null) ? element_flag.getChild("color").getValue() : null;
							
							((Par_Flags) par).addParFlag(define_name, define_mask, define_desc, define_color);
						}						
					}					
				}
				
				
			} else if (type != null && "PAR".equals(type)) {				 				
				par = new Par_Par(element_config_par, idx, element_config_val_list, element_config_val_xpath, name, type, len, range, list, trait, oid, oid_name, desc, default_val, array_key);				
								
				if (element_template_par.getChildren("define") != null) {
					List<Element> list_define = element_template_par.getChildren("define");
					if (list_define != null && list_define.size() > 0) {
						for (Element element_define : list_define) {
							String define_name = (element_define.getAttribute("name") != null) ? element_define.getAttributeValue("name") : null;
							String define_mask = (element_define.getChild("mask") != null) ? element_define.getChild("mask").getValue() : null;
							String define_desc = (element_define.getChild("desc") != null) ? element_define.getChild("desc").getValue() : null;
							String define_color = (element_define.getChild("color") != null) ? element_define.getChild("color").getValue() : null;
							
							((Par_Par) par).addParDefine(define_name, define_mask, define_desc, define_color);
						}						
					}					
				}
				
			} else {
				par = new Par_Unknown(element_config_par, idx, element_config_val_list, element_config_val_xpath, name, type, len, range, list, trait, oid, oid_name, desc, default_val, array_key);			
			}
			
			// The stored role is what create_document_with_changes_only reads to prune the copy.
			par.setParentStructure (parent_structure);
			
			return par;
		
		}  else { 
			// Same attribute values, but no document element and an empty value list.
			par = new Par_Unknown(element_config_par, idx, new ArrayList<Element>(), element_config_val_xpath, name, type, len, range, list, trait, oid, oid_name, desc, default_val, array_key);			
			par.setParentStructure (parent_structure);
			
			return par;	
		}		
	}	
	
	
	public ArrayList<Par> get_parameter_widgets () {
		return par_list;
	}
	
	
	protected String update_xpath (String xpath, Element element) {
		xpath += "/"+element.getName()+((element.getAttributeValue("name") != null) ? "[@name='"+element.getAttributeValue("name")+"']" : "");
		if ("val".equals(element.getName())) xpath += ((element.getAttributeValue("idx") != null) ? "[@idx='"+element.getAttributeValue("idx")+"']" : "");
		
		return xpath;
	}
	
	
	private HashMap<String, Integer> defines = null;
	
	/**
	 * Stores a named constant from a define whose const is not empty; bad numbers are logged and
	 * skipped.
	 */
	private void init_define (Element define) {
		if (define != null && define.getAttribute("name") != null && define.getChild("const") != null) {
			Element const_element = define.getChild("const");
			if (!const_element.getValue().equals("")) {
				try {
					// A value containing 0x is parsed as hex after dropping its first two
					// characters, so 0x1F gives 31; others are parsed as decimal.
					int define_value = (const_element.getValue().indexOf("0x") != -1) ? Integer.parseInt(const_element.getValue().substring(2), 16) : Integer.parseInt(const_element.getValue());
					if (defines == null) defines = new HashMap<String, Integer>();
					defines.put(define.getAttributeValue("name"), define_value);
					
				} catch (Exception e) {
					NmpLogManager.getLogManager().debugLog (e);
				}
			}			
		}
	}	
	
	
	/**
	 * Maps an index to slot/port text using the hardware status vals with the same idx, e.g. slot
	 * 1 and port 4 give 1/4.
	 */
	public String resolve_port_index (int port_index) {
		String port_index_string = port_index+"";
		
		try {
			XPathExpression<Element> par_user_slot_xpath_expr = xpathfactory.compile(XmlHandler.xpath_status_hardware_port_info_user_slot+"/val[@idx='"+port_index+"']", Filters.element());
			Element par_user_slot = par_user_slot_xpath_expr.evaluateFirst(document_xml_status_hardware);
			
			XPathExpression<Element> par_user_port_xpath_expr = xpathfactory.compile(XmlHandler.xpath_status_hardware_port_info_user_port+"/val[@idx='"+port_index+"']", Filters.element());
			Element par_user_port = par_user_port_xpath_expr.evaluateFirst(document_xml_status_hardware);
			
			// If either val is missing, or the lookup throws, the plain index is returned, e.g.
			// "7".
			if (par_user_slot != null && par_user_port != null) {
				port_index_string = par_user_slot.getValue()+"/"+par_user_port.getValue();
			}
			
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
		}
		
		return port_index_string;
	}	
	
	
	
	


	/*
	 * 	APPLY ACTION +
	 * 	APPLY TASK +
	 * 	TEST PARAMETERS VALUES FOR ERRORS +
	 * 	APPLY TO MANY VISUAL +
	 * 	APPLY TASK TO MANY
	 * */
	
	private Shell shell = null;
	/**
	 * True sends to this device and reports in message boxes; false sends to devices picked in the
	 * apply-to-many dialog and reports in its table.
	 */
	private boolean single_mode = true;
	
	/**
	 * The save question is asked at most once per instance. When the device's save mode is 0 it is
	 * never asked and save_on_sd stays true, so each successful upload is committed.
	 */
	private boolean save_on_sd_already_asked = false;
	private boolean save_on_sd = true;	
	private XMLAdditionalAction additionalApplyTask = null;
	
	private Thread procedureThread = null;
	/**
	 * Cleared by Cancel or by stop_apply_action; the submitter loop and each task check it before
	 * doing any work.
	 */
	private boolean inProgress = false;	
	/**
	 * 1 in single mode, and 10 (client mode) or 20 for many devices.
	 */
	private int poolSize = 1;
	private ThreadPoolExecutor threadPool = null;
	private LinkedBlockingQueue<Runnable> queue = null;
	/**
	 * Non-user thread limit saved by apply_action and restored in stop_apply_action; 0 means
	 * nothing to restore.
	 */
	private int maxPollThread = 0;
	// Counts the submitter and the tasks of the current run that have not yet ended.
	private AtomicInteger pendingTasks = null;
	
	
	
	/**
	 * Validates the edits and starts an apply. Pars that are not deleted must pass their range and
	 * key uniqueness checks; otherwise error boxes appear and false is returned. A yes to the save
	 * question commits the running config after each successful upload. Returns true also when
	 * par_list is null, without sending anything.
	 */
	protected boolean apply_action (Shell shell, boolean single_mode, XMLAdditionalAction additionalApplyTask) {
		if (!save_on_sd_already_asked) {
			boolean configuration_save_mode_permanently = (XmlHandler.getXmlHandlerInstance().getValue_stax(device, "system_config", XmlHandler.xpath_config_system_configuration_save_mode).equals("0")); 
			if (!configuration_save_mode_permanently) {
				save_on_sd = MessageDialog.open(MessageDialog.QUESTION, shell, shell.getText(), 
					al.bundle.getString("g6XmlGui_msg1")+"\n"+
					al.bundle.getString("g6XmlGui_msg2")+"\n"+
					al.bundle.getString("g6XmlGui_msg3"), SWT.NONE);
				
				save_on_sd_already_asked = true;
			}			
		}	
		this.shell = shell;
		this.single_mode = single_mode;	
		this.additionalApplyTask = additionalApplyTask;
		
		// Apply task			
		boolean rangeTest = true;
		boolean uniqueTest = true;
		
		if (par_list != null) {
			for (Par par : par_list) {
				if (!par.isDeleted()) {
					rangeTest &= par.testRange();
					uniqueTest &= par.isArrayKeyUnique();
				}
			}
			
			if (rangeTest && uniqueTest) {
				// The current limit is saved in both modes; many mode lowers it to 2 while the
				// pool runs its parallel uploads.
				maxPollThread = GuiActions.getGuiActionsInstance().getMaxThreadsNonUser();
				poolSize = 1;
				ArrayList<DevicesLogicTree.TreeNode> nodesList = new ArrayList<DevicesLogicTree.TreeNode>();
				// Single mode starts at once, while many mode only opens the dialog; the run
				// starts from its Apply button.
				if (single_mode) {
					nodesList.add((DevicesLogicTree.TreeNode) device.getTreeNode());
					start_apply_action (nodesList);					
				} else {
					GuiActions.getGuiActionsInstance().setMaxThreadsNonUser(2);
					poolSize = (al.nmpClientMode) ? 10 : 20;
					apply_to_many_window(shell);
				}				
			} else {
				if (!rangeTest) {
					MsgBox.displayBox(shell, SWT.ICON_ERROR | SWT.OK, "Value range error", "Some of the values are out of defined range. Please check the parameters marked with red color.");
				}
				if (!uniqueTest) {
					MsgBox.displayBox(shell, SWT.ICON_ERROR | SWT.OK, "Duplicated entries error", "Some of the key values are duplicated. Please check the parameters marked with red color.");
				}
				return false;
			}			
		}		
					
		return true;
	}	
	
	
	/**
	 * Starts one run over nodesList. The worker builds the full document, the changes-only copy
	 * and, for a single struct view, the short document once, then submits one upload task per
	 * reachable, supported device.
	 */
	private void start_apply_action (ArrayList<DevicesLogicTree.TreeNode> nodesList) {		
		queue =  new LinkedBlockingQueue<Runnable>();
		threadPool = new ThreadPoolExecutor(poolSize, poolSize, 0L, TimeUnit.SECONDS, queue);
		// Example: three devices raise the count to 4. The submitter and the three tasks each
		// decrement, and whichever reaches 0 stops the run. The local copy keeps this run's
		// counter even if a later run replaces the field.
		pendingTasks = new AtomicInteger(1);
		final AtomicInteger runTasks = pendingTasks;
				
		inProgress = true; 
			
		// setNewValue runs on the calling thread for every par, deleted or not, before the worker
		// serializes anything.
		for (Par par : par_list) par.setNewValue();	
		
		procedureThread = new Thread(new Runnable() {		
			@Override
			public void run() {					

				// prepare_xml also stamps the write header into document_xml itself, so the clone
				// made next carries the same header.
				final byte[] configFileBytes_local = prepare_xml(document_xml);					
				final byte[] configFileBytes_toSend = prepare_xml(create_document_with_changes_only());
				byte[] configFileBytes_short = null;				
				
				// A single struct view adds a short document that holds only the modified pars.
				if (selectedStructureOnly) {			
					configFileBytes_short = prepare_short_xml();
				}				
												
				// Stops submitting once Cancel clears inProgress; unavailable devices and other
				// device types are skipped.
				for (int i = 0; i < nodesList.size() && inProgress; i++) {
					DevicesLogicTree.TreeNode deviceNode = nodesList.get(i);						
					if (deviceNode != null && deviceNode.isDevice()) {
						DeviceObject device = deviceNode.getDeviceObject();						
						if (device.getDeviceStatus() != DeviceTypeAndStatus.STATUS_UNAVAILABLE) {
							// && binds tighter than ||: either an XML switch, or an LMMP_DEVICE
							// whose checkDeviceUdpDataFrame("Y") passes.
							if (device.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_XML || device.getDeviceType() == DeviceTypeAndStatus.LMMP_DEVICE && device.checkDeviceUdpDataFrame("Y")) {
								create_apply_task (shell, single_mode, device, configFileBytes_local, configFileBytes_toSend, configFileBytes_short);								
							}						
						}							
					}						
				}				
				if (runTasks.decrementAndGet() == 0) {
					stop_apply_action ();
				}
			}
		});	
		
		procedureThread.start();		
	}
	
	
	/**
	 * Stamps the write header (app NMP, session user, date NOW) into the given document, then
	 * pretty-prints it as ISO-8859-1 without the XML declaration. Returns null on failure.
	 */
	private byte[] prepare_xml(Document document_xml) {
		try {	 			
			update_xml_config_header(document_xml);	
			
			Format format = Format.getPrettyFormat();			   
			format.setEncoding("ISO-8859-1");
			format.setOmitDeclaration(true);
			format.setOmitEncoding(true);			
					
			XMLOutputter xmlOutputter = new XMLOutputter(format);		
			ByteArrayOutputStream baous = new ByteArrayOutputStream();
			xmlOutputter.output(document_xml,baous);		
			byte[] configFileBytes = baous.toByteArray();
			baous.close();			
			
			return configFileBytes;
		
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
			return null;
		}		
	}
	
	
	/**
	 * Builds a document holding only the header and the modified pars with their ancestors. Each
	 * step of a par's path that is missing in the new document is copied from document_xml (name,
	 * attributes and own text) and attached under the step before it, so shared ancestors are
	 * copied once. Example: two modified pars in one struct produce a single
	 * xml/config/group/struct chain with two par branches.
	 */
	private byte[] prepare_short_xml () {
		Document document_xml_short = new Document();			
		Element root = new Element("xml");						
		document_xml_short.setRootElement(root);
		Element header = new Element("header");		
		Element write = new Element("write");
		Element app = new Element("app");
		app.setText("NMP");		
		write.addContent(app);
		Element user = new Element("user");
		user.setText(device.getSecuredSessionUserNameG6());
		write.addContent(user);
		Element date = new Element("date");
		date.setText("NOW");
		write.addContent(date);
		
		header.addContent(write);		
		root.addContent(header);		
		
		try {			
			for (Par par : par_list) {
				if (par.isModified()) {
					
					String xpath = par.getXpath();				
					// Splitting /xml/config/group[@name='ip'] at / gives "", xml, config and
					// group[@name='ip']; the empty first entry is skipped.
					String[] xpathChain = xpath.split("/");
					String xpath_new = "";
					
					for (int i = 0; i < xpathChain.length; i++) {
						String tag = xpathChain[i];
						if (!tag.equals("")) {							
							Element node_parent = null;
							if (!xpath_new.equals("")) {
								XPathExpression<Element> xPathExpression = xpathfactory.compile(xpath_new, Filters.element());
								node_parent = xPathExpression.evaluateFirst(document_xml_short);
							}
							xpath_new += "/"+tag;
							
							XPathExpression<Element> xPathExpression = xpathfactory.compile(xpath_new, Filters.element());
							Element node_new = xPathExpression.evaluateFirst(document_xml_short);
							// Only steps not yet built are copied; the xml root always exists, so
							// its parent lookup being null never matters.
							if (node_new == null) {								
								Element node = xPathExpression.evaluateFirst(document_xml);								
								List<Attribute> attributes = node.getAttributes();
								String name = node.getName();									
								
								node_new = new Element(name);
								node_new.setText(node.getText());
								for (Attribute attribute : attributes) {
									node_new.setAttribute (new Attribute(attribute.getName(), attribute.getValue()));									
								} 
								
								if (node_parent != null) {
									node_parent.addContent(node_new);
								}								
							}							
						}				
					}
				}				
			}
			
			Format format = Format.getPrettyFormat();			   
			format.setEncoding("ISO-8859-1");
			format.setOmitDeclaration(true);
			format.setOmitEncoding(true);			
					
			XMLOutputter xmlOutputter = new XMLOutputter(format);		
			ByteArrayOutputStream baous_short = new ByteArrayOutputStream();
			xmlOutputter.output(document_xml_short, baous_short);		
			byte[] configFileBytes = baous_short.toByteArray();
			baous_short.close();			
			
			return configFileBytes;			
	
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
			return null;
		}		
	}	
	
	
	/**
	 * Queues the upload to one device. The counter is raised before execute, so the run cannot
	 * count as finished while the task waits in the queue. A task that starts after Cancel does
	 * nothing but still counts down.
	 */
	private void create_apply_task (Shell shell,  boolean sinlge_mode, DeviceObject device, byte[] configFileBytes_local, byte[] configFileBytes_toSend, byte[] configFileBytes_short) {
		final AtomicInteger runTasks = pendingTasks;
		runTasks.incrementAndGet();
		Runnable task = new Runnable() {	
			@Override
			public void run() {
				if (inProgress) {
					try {
						if (!sinlge_mode) {
							updateState (device, GuiApplicationMain.cPastelLightGray, al.bundle.getString("info.txt874")+"...", false);
						}									
						
						DeviceHttpGetSetData deviceHttpGetSetData = new DeviceHttpGetSetData(device); 				
						EventManager.getEventManager().userDeviceEvent(EventManager.getCurrentUserName(), device, EventsConfig.TYPE_DEVICE_CONFIG_SEND, al.bundle.getString("msg.txt10")+" ["+xml_name+"]", false);
																
						G6XmlResponse g6XmlResponse = null;
						// Without a short document the changes-only bytes are uploaded; for a
						// single struct view the full local bytes and the short bytes go together.
						if (configFileBytes_short == null) {
							g6XmlResponse = deviceHttpGetSetData.uploadResource(device.getDeviceAddress(), xml_name, configFileBytes_toSend, null);
							
						} else {
							g6XmlResponse = deviceHttpGetSetData.uploadShortXmlConfig(device.getDeviceAddress(), xml_name, configFileBytes_local, configFileBytes_short, null);
						}
						
						if  (g6XmlResponse != null && g6XmlResponse.isPositiveResponse()) {
							// On success the full local bytes become the device's stored _config
							// data, decoded as ISO-8859-1 and stored as UTF-8 bytes.
							device.setDeviceXmlByteDataFrame(xml_name+"_config", new String(configFileBytes_local, StandardCharsets.ISO_8859_1).getBytes(StandardCharsets.UTF_8), false);
							
							if (DevicesGuiTree.getDevicesTreeInstance() != null) 
								DevicesGuiTree.getDevicesTreeInstance().notifySelectedDeviceTreeItem(device);
							
							if (additionalApplyTask != null)
								additionalApplyTask.executeAdditionalAction();
							
							EventManager.getEventManager().deviceEvent (device, EventsConfig.TYPE_DEVICE_CONFIG_ACCEPTED, al.bundle.getString("msg.txt37")+" "+al.bundle.getString("msg.txt40")+" ["+xml_name+"]", false);
							
							// The running config is committed only when save_on_sd is set, and
							// only after the accepted event.
							if (save_on_sd) new G6Actions(device).fireAction_commit_config("running");					
											
							automated_gui_apply_exceptions();
							
					    	// Single mode reports in a message box; many mode colours the device's
					    	// row green or red and advances the progress bar.
					    	if (sinlge_mode && shell != null && !shell.isDisposed()) {
								MsgBox.displayBox(shell, SWT.ICON_INFORMATION | SWT.OK, "", al.bundle.getString("msg.txt37")+" "+al.bundle.getString("msg.txt40")+" ["+xml_name+"]");
								
							} else if (!sinlge_mode) {
								updateState (device, GuiApplicationMain.cPastelLightGreen, al.bundle.getString("msg.txt37")+" "+al.bundle.getString("msg.txt40")+" ["+xml_name+"]", true);
							}
							
						} else {
							// A null response counts as a failure with an empty message in
							// parentheses.
							String responseMessage = (g6XmlResponse != null) ? g6XmlResponse.getResponseMessage() : "";
							EventManager.getEventManager().deviceEvent (device, EventsConfig.TYPE_DEVICE_CONFIG_ERROR, al.bundle.getString("msg.txt37")+" "+al.bundle.getString("msg.txt41")+" ["+xml_name+"] (" + responseMessage +")", false);
							
					    	if (sinlge_mode && shell != null && !shell.isDisposed()) {
					    		MsgBox.displayBox(shell, SWT.ICON_ERROR | SWT.OK, "", al.bundle.getString("msg.txt37")+" "+al.bundle.getString("msg.txt41")+" ["+xml_name+"]"+ " (" + responseMessage +")");
					    		
					    	} else if (!sinlge_mode) {						    		
					    		updateState (device, GuiApplicationMain.cPastelLightRed, al.bundle.getString("msg.txt37")+" "+al.bundle.getString("msg.txt41")+" ["+xml_name+"] ("+ responseMessage +")", true);
					    	}
						}		
									
					} catch (Exception e) {
						// Failures are only logged: the row keeps its "in work" state, the
						// progress bar does not advance and the counter still drops below.
						NmpLogManager.getLogManager().debugLog(e);
					}
					
				}
				// The last task or submitter of the run to end, skipped or not, treats the run as
				// finished. It then restores thread limits and the dialog state.
				if (runTasks.decrementAndGet() == 0) {
					stop_apply_action ();
				}
			}
		};		

		threadPool.execute(task);
	}		
	
	
	/**
	 * Ends a run from whichever thread counted it down to zero. It clears inProgress, restores the
	 * saved thread limit, drops the queue and shuts the pool down with interrupts, then in many
	 * mode re-enables the dialog buttons.
	 */
	private void stop_apply_action () {		
		inProgress = false;		
		if (maxPollThread != 0) 
			GuiActions.getGuiActionsInstance().setMaxThreadsNonUser(maxPollThread);
		
		if (queue != null) {
			queue.clear();
			queue = null;
		}		
		if (threadPool != null) {
			// When the last task itself calls this, shutdownNow only sets that pool thread's
			// interrupt flag and the task finishes normally.
			threadPool.shutdownNow();			
			threadPool = null;
		}		
		// Many mode also relies on this to make the dialog closable again.
		if (!single_mode) {
			setInProgressState(false);
		}		
	}
	
	
	
	/**
	 * Returns a clone of document_xml with the elements of every unmodified Par removed and
	 * emptied containers pruned. Par elements without a Par object, the header and groups stay in
	 * the clone. Example: a struct with two pars, one modified, keeps only that par.
	 */
	private Document create_document_with_changes_only () {
		Document document_xml_copy = document_xml.clone();
		
		for (Par par : par_list) {
			boolean modified = par.isModified();
			
			if (!modified) {
				String xpath = par.getXpath();									
				
				XPathExpression<Element> xpath_expr = xpathfactory.compile(xpath, Filters.element());
				Element par_copy_val = xpath_expr.evaluateFirst(document_xml_copy);			
				if (par_copy_val != null) {
					// Indexed pars remove the element from its par, then an empty par from its
					// struct, an empty struct from its array and an empty array from its group.
					if (par.getParentStructure() == STRUCTURE_INDEXED) {
						Element par_element = par_copy_val.getParentElement();
						if (par_element.getName().equals("par")) {
							par_element.removeContent(par_copy_val);
							
							if (par_element.getChildren().size() == 0 && par_element.getParentElement() != null && par_element.getParentElement().getName().equals("struct")) {
								Element struct_element = par_element.getParentElement();
								struct_element.removeContent(par_element);
								
								if (struct_element.getChildren().size() == 0 && struct_element.getParentElement() != null && struct_element.getParentElement().getName().equals("array")) {
									Element array_element = struct_element.getParentElement();
									array_element.removeContent(struct_element);
									
									if (array_element.getChildren().size() == 0 && array_element.getParentElement() != null && array_element.getParentElement().getName().equals("group")) {
										Element group_element = array_element.getParentElement();
										group_element.removeContent(array_element);
									}
								}
							}
						}
						
					} else if (par.getParentStructure() == STRUCTURE) {
						// Struct pars prune up to the struct, dropping it from its group when it
						// becomes empty.
						Element par_element = par_copy_val.getParentElement();
						if (par_element.getName().equals("par")) {
							par_element.removeContent(par_copy_val);
							
							if (par_element.getChildren().size() == 0 && par_element.getParentElement() != null && par_element.getParentElement().getName().equals("struct")) {
								Element struct_element = par_element.getParentElement();
								struct_element.removeContent(par_element);
								
								if (struct_element.getChildren().size() == 0 && struct_element.getParentElement() != null && struct_element.getParentElement().getName().equals("group")) {
									Element group_element = struct_element.getParentElement();
									group_element.removeContent(struct_element);
								}
							}
						}
						
					} else {
						// Plain pars drop the whole par element, including all of its vals.
						Element par_element = par_copy_val.getParentElement();
						if (par_element.getName().equals("par")) {
							if (par_element.getParentElement() != null) {
								par_element.getParentElement().removeContent(par_element);
							}
						}
					}
				}				
			}			
		}
		
		return document_xml_copy;
	}	
	
	
	/**
	 * Needs header/write with app, user and date children. A missing one throws and is logged, and
	 * any values already set stay.
	 */
	private void update_xml_config_header (Document document) {
		try {    	    	
	    	Element header = document.getRootElement().getChild("header");
	    	Element write = header.getChild("write");
	    	
	    	write.getChild("app").setText("NMP");    	
	    	write.getChild("user").setText(device.getSecuredSessionUserNameG6());
	    	write.getChild("date").setText("NOW");    	
	    	
	    } catch (Exception e) {			
			NmpLogManager.getLogManager().debugLog (e);
		}
	}		
	
	
	
	
	
	private void automated_gui_apply_exceptions () {		
		
	//	SNMP - update the device description from the system name and refresh the tree nodes:
		if (document_type == DOCUMENT_CONFIG && xml_name.equals("snmp")) {
			XPathExpression<Element> xparthexpr = xpathfactory.compile(XmlHandler.xpath_config_snmp_device_info_sys_name, Filters.element());
			Element element = xparthexpr.evaluateFirst(document_xml);
			if (element != null) {
				// Trims leading and trailing whitespace, e.g. "  core 1 " becomes "core 1".
				device.setDeviceDescription(element.getValue().replaceAll("^\\s+","").replaceAll("\\s+$",""));		
				device.refreshTreeNodes(false, true);
			}				
		}		
	}
	
	
	
	/**
	 * False while a many-device run is active; the dialog then refuses to close.
	 */
	private boolean closeAllowed = true;
	private Button btAction = null;
	private Button btCancel = null;
	
	
	/**
	 * Opens the dialog in two stages within the same panel: first a device tree for picking
	 * targets, then the progress table. btAction is reused and relabelled by each stage. Cancel
	 * closes the dialog and is disabled while a run is active.
	 */
	private void apply_to_many_window (Shell parentShell) {
		Shell sh = new Shell(parentShell, SWT.DIALOG_TRIM); 
		sh.setImage(parentShell.getImage());		
		sh.setText("Apply "+xml_name+"_config to many");			
		sh.setLayout(new GridLayout(1, false));
		
		GridData dataPanelGd = new GridData(GridData.FILL, GridData.BEGINNING, true, false);
		Composite dataPanel = new Composite(sh, SWT.BORDER);
		dataPanel.setLayout(new FillLayout());
		dataPanel.setLayoutData(dataPanelGd);
		
		GridData actionPanelGd = new GridData(GridData.END, GridData.BEGINNING, false, false);
		Composite actionPanel = new Composite(sh, SWT.NONE);
		actionPanel.setLayout(new GridLayout(2, false));
		actionPanel.setLayoutData(actionPanelGd);
		
		btAction = new Button(actionPanel, SWT.PUSH);
		btAction.setLayoutData(new GridData(GridData.CENTER, GridData.END, false, false));
		
		btCancel = new Button(actionPanel, SWT.PUSH);	
		btCancel.setText(al.bundle.getString("global.buttonCancel"));
		btCancel.setLayoutData(new GridData(GridData.CENTER, GridData.END, false, false));
		btCancel.addSelectionListener(new SelectionAdapter() {							
			@Override
			public void widgetSelected(SelectionEvent e) {					
				sh.close();				
			}
		});
		
		createTreePanel (dataPanel, dataPanelGd); 
		
		// Vetoing shellClosed also blocks the window's own close button during a run.
		sh.addShellListener(new ShellAdapter() {
			@Override
			public void shellClosed(ShellEvent e) {
				if (closeAllowed) {
					e.doit = true; 
					
				} else {
					e.doit = false;
				}
			}			
		});
		
		sh.pack();	
		sh.open();		
	}	
	

	/**
	 * Fills the dialog with a multi-select copy of the device tree. Next collects the selected
	 * devices and expands folders into their child devices, then replaces the tree with the apply
	 * panel.
	 */
	public void createTreePanel(final Composite panel, final GridData panelGd) {
		panelGd.heightHint = 150;
		panelGd.widthHint = 200;	

		final Tree nmpTree = DevicesGuiTree.getDevicesTreeInstance().createTreeCopy(panel, SWT.MULTI);
		nmpTree.setLayoutData(panelGd);
		
		btAction.setText (al.bundle.getString("button.next"));		
		
		btAction.addSelectionListener(new SelectionAdapter() {								
			@Override
			public void widgetSelected(SelectionEvent e) {					
				int selected = nmpTree.getSelectionCount();
				
				if (selected > 0) {					
					// Get device nodes needed to apply only
					ArrayList<DevicesLogicTree.TreeNode> nodesList = new ArrayList<DevicesLogicTree.TreeNode>();
					
					for (TreeItem treeItem : nmpTree.getSelection()) {
						if (treeItem != null && !treeItem.isDisposed() && treeItem.getData("node") != null) {
							DevicesLogicTree.TreeNode node = (DevicesLogicTree.TreeNode) treeItem.getData("node");
							// A folder contributes its child devices, skipping any already
							// collected.
							if (!node.isDevice()) {								
								ArrayList<DevicesLogicTree.TreeNode> children = new ArrayList<DevicesLogicTree.TreeNode>();
								node.getChildDeviceNodesList(children);
								
								for (DevicesLogicTree.TreeNode treeNode : children) {
									if (!nodesList.contains(treeNode)) {		
										nodesList.add(treeNode);
									}
								}
								
							} else {
								nodesList.add(node);
							}
						}					
					}
			
					// The listener removes itself, so from now on the same button only triggers
					// the apply panel's listener.
					nmpTree.dispose();
					btAction.removeSelectionListener(this);
					createApplyPanel(panel, panelGd, nodesList);					
				} 				
			}
		});	
	}	
	
	
	private ProgressBar progressBar = null;
	private HashMap<DeviceObject, TableItem> tiMap = null;	

	
	/**
	 * Lists each selected device of a supported type with address, name and status. tiMap links
	 * devices to rows for updateState. Apply starts a run; pressing it again during the run clears
	 * inProgress and disables it, so queued tasks skip their work and the last one ends the run.
	 */
	private void createApplyPanel(final Composite panel, final GridData panelGd, final ArrayList<DevicesLogicTree.TreeNode> nodesList) {
	    tiMap = new HashMap<DeviceObject, TableItem>();
		
		panelGd.heightHint = 250;
		panelGd.widthHint = 550;	
		panel.setLayout(new GridLayout(1, true));
		
		Table table = new Table(panel, SWT.HIDE_SELECTION);							
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		
		TableColumn tc;		
		tc = new TableColumn(table, SWT.NONE);
		tc.setText(al.bundle.getString("info.txt1000"));
		tc = new TableColumn(table, SWT.NONE);
		tc.setText(al.bundle.getString("info.txt708"));
		tc = new TableColumn(table, SWT.NONE);
		tc.setText(al.bundle.getString("global.status"));

	    for (DevicesLogicTree.TreeNode treeNode : nodesList) {
	    	DeviceObject device = treeNode.getDeviceObject();
	    	// This matches the submitter's type check, so each device that gets a task also has a
	    	// row.
	    	if (device != null && (device.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_XML || device.getDeviceType() == DeviceTypeAndStatus.LMMP_DEVICE && device.checkDeviceUdpDataFrame("Y"))) {
	    		TableItem ti = new TableItem(table, SWT.NONE);		
	    		ti.setText(new String[]{device.getDeviceAddress(), device.getDeviceName(), ""});
	    		tiMap.put(device, ti);
	    	}	    		
	    }
	    
	    for (TableColumn column : table.getColumns()) 
	    	column.pack();	    
	    
	    table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

	    progressBar = new ProgressBar(panel, SWT.SMOOTH);
	    // One step per row; only final success or failure results advance the bar.
	    progressBar.setMaximum(tiMap.size());
	    progressBar.setLayoutData(new GridData(GridData.FILL, GridData.BEGINNING, true, false));
		
		btAction.setText(al.bundle.getString("global.buttonApply"));		
		btAction.addSelectionListener(new SelectionAdapter() {								
			@Override
			public void widgetSelected(SelectionEvent e) {					
				if (!inProgress) {
					setInProgressState(true);
					start_apply_action (nodesList);
					
				} else {					
					inProgress = false;			
					btAction.setEnabled(false);
				}
			}
		});

	    btAction.pack();
	    btAction.getParent().layout();
	    btAction.getParent().pack();
	    panel.pack();
	    panel.layout();	    
	    panel.getParent().layout();
	    panel.getParent().pack();	    
	}		
	
	/**
	 * Runs on the UI thread via syncExec, so the worker that ends a run can call it; the caller
	 * waits until it is done. Starting relabels Apply, disables Cancel, blocks closing and resets
	 * progress; ending restores them.
	 */
	private void setInProgressState(final boolean inProgress) {
		progressBar.getDisplay().syncExec(new Runnable() {				
			@Override
			public void run() {
				if (inProgress) {
					btAction.setText(al.bundle.getString("info.txt205"));
					btCancel.setEnabled(false);
					closeAllowed = false;
					progressBar.setSelection(0);
					
				} else {
					btAction.setText(al.bundle.getString("global.buttonApply"));					
					btAction.setEnabled(true);
					btCancel.setEnabled(true);
					closeAllowed = true;
				}	
			}
		});	
	}
	
	/**
	 * Does nothing for devices without a row in tiMap. The status text and colour change on the UI
	 * thread while the worker waits.
	 */
	private void updateState (final DeviceObject device, final Color color, final String state, final boolean updatePb) {
		if (tiMap != null && tiMap.containsKey(device)) {
			progressBar.getDisplay().syncExec(new Runnable() {				
				@Override
				public void run() {
					TableItem ti = tiMap.get(device);
					if (ti != null && !ti.isDisposed()) {
						ti.setText(2, state);
						
						ti.setBackground(color);
						
						ti.getParent().getColumn(2).pack();
					}
					
					// Only final results pass updatePb true, so the bar counts finished devices,
					// not started ones.
					if (updatePb) {
						progressBar.setSelection(progressBar.getSelection()+1);
					}										
				}
			});
		}
	}
	
	
	
	
	
	
	
	/**
	 * Same rule as add_par_control: without an access-rights object the answer is READ_ONLY.
	 */
	public int checkXpathAccessRights (Par par) {
		int par_access_rights = (device.getXmlAccessRights() != null) ? device.getXmlAccessRights().checkParameterAccessRights(device.getSecuredSessionUserNameG6(), par.getXpath()) : XmlAccessRights.READ_ONLY;			
		return par_access_rights;
	}
	
	
}
