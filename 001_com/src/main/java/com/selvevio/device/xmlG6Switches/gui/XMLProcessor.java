/*
 * Loads a device's status or config XML, together with the template that matches its version, and
 * lets a GUI read, edit, add and clear rows of indexed array values in the config document through
 * XPath. Edits change only the in-memory document. The apply methods serialize the whole document
 * plus a short XML that holds just the path to the changed values, then upload both on a
 * background thread. On a positive response the device's cached config bytes are replaced, the
 * tree, an optional extra action and the event log are notified, a running-config commit is fired
 * and a message box is shown if a shell is set. The constructor does all the loading, so check
 * getInitResult before other calls: the XPath factory and documents stay null when loading fails
 * early.
 */
package com.selvevio.device.xmlG6Switches.gui;

import com.selvevio.eventManager.EventsConfig;
import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.device.xmlG6Switches.utilities.G6Actions;
import com.selvevio.device.xmlG6Switches.utilities.G6XmlResponse;
import com.selvevio.device.xmlG6Switches.utilities.XmlHandler;
import com.selvevio.device.xmlG6Switches.utilities.XmlTemplateCache;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceOperationLogic.DeviceHttpGetSetData;
import com.selvevio.deviceOperationLogic.DeviceTypeAndStatus;
import com.selvevio.eventManager.EventManager;
import com.selvevio.gui.DevicesGuiTree;
import com.selvevio.gui.MsgBox;
import com.selvevio.log.NmpLogManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.jdom2.Attribute;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.filter.Filters;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;
import org.jdom2.xpath.XPathExpression;
import org.jdom2.xpath.XPathFactory;

public class XMLProcessor {
	
	/**
	 * Values for document_type, which picks the "_status" or "_config" suffix used to fetch the
	 * device bytes and the matching kind of template.
	 */
	public static int DOCUMENT_STATUS = 0;
	public static int DOCUMENT_CONFIG = 1;
	
	private DeviceObject device = null;
	private String xml_name = null;
	/**
	 * -1 matches neither constant, so no bytes are fetched and initialisation reports failure.
	 */
	private int document_type = -1;

	public XMLProcessor(DeviceObject _deviceObject, String _xml_name, int _document_type) {
		this.device = _deviceObject;
		this.xml_name = _xml_name;
		this.document_type = _document_type;
		
		// initXmlDocuments returns {Boolean success, String error text}, and the success flag
		// becomes initResult.
		Object[] result = initXmlDocuments();
		initResult = (boolean)result[0];
	}

	//
	// Common XML Processing Utilities
	//
	protected XPathFactory xpathfactory = null;
	/**
	 * Parsed template that supplies array structure, key parameter names, max sizes and default
	 * values for addArrayRow and deleteArrayIndex.
	 */
	private Document document_xml_template = null;
	/**
	 * Parsed device data; every get, set, add and delete works on it, and it is what gets
	 * serialized and uploaded.
	 */
	private Document document_xml = null;
	
	/**
	 * True only when both the device XML and a version-matched template were parsed.
	 */
	private boolean initResult = false;

	//
	// Need device and XML default filename (ID XML) e.g. "init"
	// Get from device the required XML data and the matching XML template from the template cache
	//
	@SuppressWarnings("unchecked")
	private Object[] initXmlDocuments() {
		String errorMessage = "";
		boolean init = false;
		
		byte[] xml_cmpct = null;
		// The XML id is combined with a suffix, so "init" becomes "init_config" or "init_status"
		// as the key for the device's stored bytes.
		if (document_type == DOCUMENT_CONFIG) {
			xml_cmpct = device.getDeviceXmlByteArray(xml_name + "_config");
		} else if  (document_type == DOCUMENT_STATUS)  {
			xml_cmpct = device.getDeviceXmlByteArray(xml_name + "_status");
		}
		
		if(xml_cmpct!=null) {
			xpathfactory = XPathFactory.instance();
			SAXBuilder builder = new SAXBuilder();
			
			try {
				// Turns off resolution of external general and parameter entities, so parsing the
				// device bytes does not expand external content; the same builder later parses the
				// template.
				builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
				builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				document_xml = builder.build(new ByteArrayInputStream(xml_cmpct));
				if(document_xml==null) {
					errorMessage = errorMessage + "\nXML file parse error: "+xml_name;
				}
				
				// The version group is looked up first through xpath_status_version and, if that
				// finds nothing, through xpath_status_version_group.
				XPathExpression<Element> xpathexpr = xpathfactory.compile(XmlHandler.xpath_status_version, Filters.element());
				Element element_version_group = xpathexpr.evaluateFirst(document_xml);
				if(element_version_group==null)  {
					xpathexpr = xpathfactory.compile(XmlHandler.xpath_status_version_group, Filters.element());
					element_version_group = xpathexpr.evaluateFirst(document_xml);
				}
				xpathexpr = xpathfactory.compile(XmlHandler.xpath_status_version_tool, Filters.element());
				Element element_version_tool = xpathexpr.evaluateFirst(document_xml);
				// The tool version is empty when absent and only takes part in the config template
				// lookup.
				String element_version_tool_val = (element_version_tool!=null) ? element_version_tool.getValue() : "";
				
				
				if (element_version_group!=null)  {
					byte[] xml_template = null;
					// Config templates are keyed by name, tool version and group version, while
					// status templates use only name and group version.
					if (document_type == DOCUMENT_CONFIG && XmlTemplateCache.getXmlTemplateCache().containsConfigTemplate(xml_name, element_version_tool_val, element_version_group.getValue(), false)) {
						xml_template = XmlTemplateCache.getXmlTemplateCache().getConfigTemplate(xml_name, element_version_tool_val, element_version_group.getValue());
					} else if  (document_type == DOCUMENT_STATUS && XmlTemplateCache.getXmlTemplateCache().containsStatusTemplate(xml_name, element_version_group.getValue(), false))  {
						xml_template = XmlTemplateCache.getXmlTemplateCache().getStatusTemplate(xml_name, element_version_group.getValue());
					}					
					
					if(xml_template!=null) {
						document_xml_template = builder.build(new ByteArrayInputStream(xml_template));
						// Success requires the template to parse as well; a cache miss leaves init
						// false and records the name and version in the message.
						init = true;
					} else {
						errorMessage = errorMessage + "\nCould not get XML template file for " + xml_name + " version " + element_version_group.getValue();
					}
				} else {
					errorMessage = errorMessage + "\nCould not get XML file version";
				}
			} catch(Exception e) {
				NmpLogManager.getLogManager().debugLog(e);
				errorMessage = errorMessage + "\nError: " + e.getMessage();
			}
		} else {
			if (document_type == DOCUMENT_CONFIG) {
				errorMessage = errorMessage + "\nFile not found: "+xml_name + "_config";
			} else if  (document_type == DOCUMENT_STATUS)  {
				errorMessage = errorMessage + "\nFile not found: "+xml_name + "_status";
			}
		}
		
		return new Object[] {init, errorMessage};
	}

	/**
	 * When set and not disposed, upload results are also shown in a message box; otherwise they
	 * only go to the event log.
	 */
	private Shell shell = null;
	public void setShell(Shell shell) {
		this.shell = shell;
	}
	
	/**
	 * Runs after a positive upload response, before the accepted event is logged.
	 */
	private XMLAdditionalAction additionalApplyTask = null;
	public void setXMLAdditionalAction(XMLAdditionalAction additionalApplyTask) {
		this.additionalApplyTask = additionalApplyTask;
	}
	
	//
	// If the document (xml_name) was initialized correctly
	//
	public boolean getInitResult() {
		return initResult;
	}

	
	//
	// Get the index of the array structure (in config) e.g. arp entry
	//
	public int getArrayKeyIndex(String key_par_xpath, String key_value) {
		try {
			String xpath = key_par_xpath + "/*[text()=$key_value]";
			XPathExpression<Element> xpathexpr = xpathfactory.compile(xpath, Filters.element(),
					Collections.<String, Object>singletonMap("key_value", String.valueOf(key_value)));
			Element element = xpathexpr.evaluateFirst(document_xml);
	
			// Returns -1 when nothing matches, the match is not a val or has no idx; an unparsable
			// idx throws and also ends in -1.
			if(element!=null && element.getName().equals("val") && element.getAttribute("idx")!=null) {
				return Integer.parseInt(element.getAttribute("idx").getValue());
			} else {
				return -1;
			}
			
		} catch(Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
		}
		
		return -1;
	}

	//
	// Get the par value of the array structure (in config) e.g. arp entry
	//
	public String getArrayParValue(String par_xpath, int idx) {
		// -1 is the not-found result of getArrayKeyIndex, so the two calls can be chained without
		// a separate check.
		if (idx==-1) {
			return null;
		}
		
		try {
			String val_xpath = par_xpath+"/val[@idx='"+idx+"']";

			XPathExpression<Element> xpathexpr = xpathfactory.compile(val_xpath, Filters.element());
			Element element = xpathexpr.evaluateFirst(document_xml);

			if(element==null) {
				return null;
			}
			return element.getText();
		} catch(Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
		}
		
		return null;
	}
	
	//
	// Set the new value of the array structure (in config) e.g. arp entry
	//
	public void setArrayIndexValue(String par_xpath, int idx, String new_value) {
        // The index is written as a literal attribute value, so only a val whose idx text equals
        // the decimal number matches.
        String val_xpath = par_xpath+"/val[@idx='"+idx+"']";
		try {
			XPathExpression<Element> xpathexpr = xpathfactory.compile(val_xpath, Filters.element());
			Element element = xpathexpr.evaluateFirst(document_xml);

			// A missing val is silently ignored; no new element is created here.
			if(element!=null) {
				element.setText(new_value);
			}
		} catch(Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
		}
	}
	
	@SuppressWarnings("unchecked")
	public int addArrayRow(String array_struct_xpath) {
		try {
	        XPathExpression<Element> xpathexpr = xpathfactory.compile(array_struct_xpath, Filters.element());
	        // The struct is resolved in the template, not the data, because the template carries
	        // the max, the key name and the default values.
	        Element array_struct_template = xpathexpr.evaluateFirst(document_xml_template);        

			int max_array_size = -1;
			// A max is taken only when the struct's parent is an <array> element with a max
			// attribute; otherwise max_array_size stays -1.
			if (array_struct_template.getParentElement()!=null && array_struct_template.getParentElement().getName().equals("array") && array_struct_template.getParentElement().getAttribute("max")!=null && array_struct_template.getParentElement().getAttributeValue("max")!=null ) {
				max_array_size = Integer.parseInt(array_struct_template.getParentElement().getAttributeValue("max"));
			}
	        String array_key_parameter = array_struct_template.getAttributeValue("key");
	        
	        // Points at the key parameter's vals in the data document; an empty key val marks a
	        // free row slot.
	        String key_par_val_xpath = array_struct_xpath + "/par[@name='" + array_key_parameter + "']/val";

	        // Returns the row index that was filled, or -1 when the array is full or no max was
	        // found.
	        int newIndex = insert_dynamic_xml_array_row(array_struct_xpath, key_par_val_xpath, array_key_parameter, array_struct_template.getChildren(), max_array_size);
	        
			return newIndex;
		} catch(Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
		}

        return -1;
     }
	
	@SuppressWarnings("unchecked")
	public void deleteArrayIndex(String array_struct_xpath, int idx) {
		try	{
	        XPathExpression<Element> xpathexpr = xpathfactory.compile(array_struct_xpath, Filters.element());
	        // A row is never removed. It is cleared by blanking its key value and resetting every
	        // other parameter to its template default, which lets find_dynamic_array_free_index
	        // reuse the slot.
	        Element array_struct_template = xpathexpr.evaluateFirst(document_xml_template);        

			String array_key_parameter = array_struct_template.getAttributeValue("key");
			List<Element> pars_template = array_struct_template.getChildren();
			
			for(Element par_template : pars_template) {
				// Parameters typed ACTION hold no row data and are left untouched.
				if(par_template.getAttributeValue("type")!=null && par_template.getAttributeValue("type").equals("ACTION")) {
					continue;
				}
				
				String par_name = (par_template.getAttributeValue("name")!=null) ? par_template.getAttributeValue("name") : null;
				// Rebuilds the data path from the template child's tag and optional name, e.g.
				// struct + "/par[@name='mac']".
				String par_xpath = array_struct_xpath+"/"+par_template.getName()+(par_name!=null ? "[@name='"+par_name+"']" : "");
				
				if(par_name!=null && par_name.equals(array_key_parameter)) {
					setArrayIndexValue(par_xpath, idx, "");
				} else {
					// Only the template's first val serves as the default; a parameter without one
					// keeps its current value.
					Element val_template = par_template.getChild("val");
					if(val_template!=null) {
						setArrayIndexValue(par_xpath, idx, val_template.getText());
					}
				}
			}
			
		} catch(Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
		}
	}
	
	@SuppressWarnings("unchecked")
	private int insert_dynamic_xml_array_row(String array_struct_xpath,
			String key_par_xpath, String array_key_name, List<Element> array_struct_children,
			int dynamic_array_max) {

		// The free index is either a reused blank slot or the count of existing key vals. The row
		// is written only when that index is below dynamic_array_max, so a max of -1 always ends
		// in -1.
		int freeIndex = find_dynamic_array_free_index(key_par_xpath);

		//
		// Insert the new data to the corresponding xml document
		//
		if(freeIndex<dynamic_array_max) {

			for (int par_index=0; par_index<array_struct_children.size(); par_index++) {
				String par_name = (array_struct_children.get(par_index).getAttribute("name")!=null) ? array_struct_children.get(par_index).getAttributeValue("name") : null;
				
				// Each template child of the struct becomes a path usable in both the template and
				// the data document.
				String array_struct_par_xpath = update_xpath(array_struct_xpath, array_struct_children.get(par_index));
	        	XPathExpression<Element> template_par_xpath_expr = xpathfactory.compile(array_struct_par_xpath, Filters.element());
	        	Element element_template_par = template_par_xpath_expr.evaluateFirst(document_xml_template);
	        	// A list attribute marks a multi-value parameter; its new val gets li="0" so it
	        	// can be found as the first list item.
	        	boolean list = element_template_par.getAttribute("list")!=null;
	        	
	        	//Get default value from template
	        	XPathExpression<Element> template_val_xpath_expr = xpathfactory.compile(array_struct_par_xpath+"/val", Filters.element());
	        	List<Element> element_template_val_list = template_val_xpath_expr.evaluate(document_xml_template);
	        	// All template defaults are collected, but only the first one is written below.
	        	String[] default_val = null;
	        	if (element_template_val_list != null) {
	        		default_val = new String[element_template_val_list.size()];
	        		for (int i = 0; i < element_template_val_list.size(); i++) {
	        			default_val[i] = element_template_val_list.get(i).getValue();
					}
	        	}
	        	
	        	String expression = array_struct_par_xpath + "/val[@idx='"+freeIndex+"']";
	        	XPathExpression<Element> config_val_xpath_expr = xpathfactory.compile(expression, Filters.element());
	        	// Data vals already at the free index are copied into a modifiable list so a newly
	        	// created val can be appended to it.
	        	ArrayList<Element> element_config_new_val_list = new ArrayList<Element>(config_val_xpath_expr.evaluate(document_xml));
	        	
				
				//add new values
				XPathExpression<Element> config_par_xpath_expr = xpathfactory.compile(array_struct_par_xpath, Filters.element());
				Element element_config_par = config_par_xpath_expr.evaluateFirst(document_xml);
	        	
				// A parameter present in the template but missing from the data document gets no
				// value.
				if (element_config_par!=null) {

					if (element_config_new_val_list.size()==0) {
						
						Element element_config_new_val = new Element("val");
						element_config_new_val.setAttribute("idx", ""+freeIndex);
						if(list) {
							element_config_new_val.setAttribute("li", "0");
						}
						// The key parameter's default gets "_" plus the index so the new row has a
						// non-empty key; a default "new" at free index 4 becomes "new_4".
						element_config_new_val.setText(element_template_val_list.get(0).getText() + (array_key_name.equals(par_name) ? "_" + freeIndex : ""));
						element_config_par.addContent(element_config_new_val);
						element_config_new_val_list.add(element_config_new_val);
						
					} else {
					
						//
						// element exists - overwrite
						//
						if(list) {
							
							// For list parameters every existing val at this index is blanked, and
							// only the li="0" item is refilled with the default.
							for (Element element : element_config_new_val_list) {
								element.setText("");
                                if(element.getAttribute("li")!=null && element.getAttributeValue("li").equals("0")) {
                                	element.setText(element_template_val_list.get(0).getText() + (array_key_name.equals(par_name) ? "_" + freeIndex : ""));
                                }
							}
							
						} else {
	        				// For a non-list parameter only the first val at the index is
	        				// overwritten.
	        				element_config_new_val_list.get(0).setText(element_template_val_list.get(0).getText() + (array_key_name.equals(par_name) ? "_" + freeIndex : ""));
						}
	        			
					}
				}
			}
		} else {
			freeIndex = -1;
		}

		return freeIndex;
	}
	
	@SuppressWarnings("unchecked")
	private int find_dynamic_array_free_index(String key_par_xpath) {
		//
		// Where to insert the new data to the corresponding xml document
		//
		XPathExpression<Element> key_par_xpath_expr = xpathfactory.compile(key_par_xpath, Filters.element());
    	// Evaluates the key parameter's vals in the data document, in document order.
    	List<Element> values_config_key_par = key_par_xpath_expr.evaluate(document_xml);
    	
    	// The count is the fallback index. With three filled vals idx 0..2 the result is 3,
    	// appending after the last.
    	int index = values_config_key_par.size();
    	for (int array_index=0; array_index<values_config_key_par.size(); array_index++) {
    		int idx = -1;
    		try {
    			// An idx that is missing or not a number becomes -1, so that val can never be
    			// chosen as free.
    			idx = (values_config_key_par.get(array_index).getAttribute("idx")!=null) ? Integer.parseInt(values_config_key_par.get(array_index).getAttributeValue("idx")) : -1;
    		} catch (Exception e) {}
    		// The first val with empty text and a valid idx wins. For vals 0="a", 1="", 2="c" the
    		// result is 1.
    		if (values_config_key_par.get(array_index).getValue().equals("") && idx>=0) {
    			index = idx;
    			break;
    		}
    	}
		
		return index;
	}
	
	//
	// Append the element to the XPATH, e.g. /par[@name='ipaddr'] or /val[@idx='0']
	//
	protected String update_xpath(String xpath, Element element) {
		// A named element adds a name predicate, e.g. /par[@name='ipaddr']; an element without a
		// name attribute adds only its tag.
		xpath = xpath + "/" + element.getName() + (element.getAttributeValue("name")!=null ? "[@name='"+element.getAttributeValue("name")+"']" : "");
		// Only val elements get an idx predicate, e.g. /val[@idx='0'].
		if ("val".equals(element.getName())) xpath = xpath + (element.getAttributeValue("idx")!=null ? "[@idx='"+element.getAttributeValue("idx")+"']" : "");
		return xpath;
	}
	
	public void applyArraySingleParIndex(String par_xpath, int idx) {
		// The short XML carries just the path down to this single val of one parameter.
		String val_xpath = par_xpath+"/val[@idx='"+idx+"']";
		byte[] short_xml_byte_array = prepare_single_val_short_xml(val_xpath);
		start_apply_action(short_xml_byte_array);
	}

	public void applyArrayRowIndex(String struct_xpath, int idx) {
		ArrayList<String> index = new ArrayList<String>();
		index.add(""+idx);
		// Wraps the single index in a list so the row path shares the multi-row builder.
		byte[] short_xml_byte_array = prepare_array_row_short_xml(struct_xpath, index);
		start_apply_action(short_xml_byte_array);
	}

	public void applyArrayRowIndexes(String struct_xpath, ArrayList<String> idx) {
		// Indexes are matched as strings against idx attributes, so "3" matches idx="3" but "03"
		// does not.
		byte[] short_xml_byte_array = prepare_array_row_short_xml(struct_xpath, idx);
		start_apply_action(short_xml_byte_array);
	}

	private void start_apply_action(final byte[] short_xml_byte_array) {
		// The full document is serialized on the calling thread before the thread starts, so later
		// edits do not change what is uploaded. As a side effect the write header is rewritten in
		// place.
		final byte[] xml_byte_array = prepare_xml();
		
		Thread procedureThread = new Thread(
				new Runnable() {
					public void run() {
						// An unavailable device or an unsupported type ends the thread silently,
						// with no event and no message box.
						if (device.getDeviceStatus() != DeviceTypeAndStatus.STATUS_UNAVAILABLE) {
							// && binds tighter than ||, so this accepts the XML switch type, or an
							// LMMP_DEVICE only when checkDeviceUdpDataFrame("Y") holds.
							if(device.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_XML || device.getDeviceType() == DeviceTypeAndStatus.LMMP_DEVICE && device.checkDeviceUdpDataFrame("Y")) {
								try {
									DeviceHttpGetSetData deviceHttpGetSetData = new DeviceHttpGetSetData(device);
									
									// A user event for the config send is logged before the
									// upload, whatever its outcome.
									EventManager.getEventManager().userDeviceEvent(
											EventManager.getCurrentUserName(), 
											device, 
											EventsConfig.TYPE_DEVICE_CONFIG_SEND, 
											 ApplicationLogic.getApplicationLogicInstance().bundle.getString("msg.txt10")+" ["+xml_name+"]", 
											false);
									
									G6XmlResponse g6XmlResponse = null;
									// The full document goes alone through uploadResource only
									// when the short XML could not be built; otherwise both are
									// sent through uploadShortXmlConfig.
									if (short_xml_byte_array == null) {
										g6XmlResponse = deviceHttpGetSetData.uploadResource(device.getDeviceAddress(), xml_name, xml_byte_array, null);
									} else {
										g6XmlResponse = deviceHttpGetSetData.uploadShortXmlConfig(device.getDeviceAddress(), xml_name, xml_byte_array, short_xml_byte_array, null);
									}
									
									// A null response counts as a failure.
									if (g6XmlResponse!=null && g6XmlResponse.isPositiveResponse())  {
										//
										// set the new byte array as config data after a successful upload
										//
										device.setDeviceXmlByteDataFrame(xml_name+"_config", new String(xml_byte_array, StandardCharsets.ISO_8859_1).getBytes(StandardCharsets.UTF_8), false);

										if (DevicesGuiTree.getDevicesTreeInstance() != null) {
											DevicesGuiTree.getDevicesTreeInstance().notifySelectedDeviceTreeItem(device);
										}

										if (additionalApplyTask!=null) {
											additionalApplyTask.executeAdditionalAction();
										}
										
										EventManager.getEventManager().deviceEvent(
												device, 
												EventsConfig.TYPE_DEVICE_CONFIG_ACCEPTED,
												ApplicationLogic.getApplicationLogicInstance().bundle.getString("msg.txt37")+" "+
												ApplicationLogic.getApplicationLogicInstance().bundle.getString("msg.txt40")+""+" ["+xml_name+"]",
												false);
										
										G6Actions actions = new G6Actions(device);
										// After acceptance the device is asked to commit the
										// configuration under the "running" argument.
										actions.fireAction_commit_config("running");
										
										if (shell!=null && !shell.isDisposed()) {
											MsgBox.displayBox(shell, 
													SWT.ICON_INFORMATION | SWT.OK, 
													"",
													ApplicationLogic.getApplicationLogicInstance().bundle.getString("msg.txt37")+" "+
													ApplicationLogic.getApplicationLogicInstance().bundle.getString("msg.txt40")+""+" ["+xml_name+"]");
										}
									} else {
										// The failure text includes the device's response message,
										// or empty parentheses when there was no response.
										EventManager.getEventManager().deviceEvent(
												device, 
												EventsConfig.TYPE_DEVICE_CONFIG_ERROR,
												ApplicationLogic.getApplicationLogicInstance().bundle.getString("msg.txt37")+" "+
												ApplicationLogic.getApplicationLogicInstance().bundle.getString("msg.txt41")+" ["+xml_name+"]"+" ("+(g6XmlResponse!=null ? g6XmlResponse.getResponseMessage() : "")+")",
												false);
										
										if (shell!=null && !shell.isDisposed()) {
											MsgBox.displayBox(shell,
													SWT.ICON_ERROR | SWT.OK,
													"",
													ApplicationLogic.getApplicationLogicInstance().bundle.getString("msg.txt37")+" "+
													ApplicationLogic.getApplicationLogicInstance().bundle.getString("msg.txt41")+" ["+xml_name+"]"+" ("+(g6XmlResponse!=null ? g6XmlResponse.getResponseMessage() : "")+")");
										}
									}
								} catch (Exception e) {
									// Exceptions inside the thread are only logged, so the user
									// sees no message box in that case.
									NmpLogManager.getLogManager().debugLog(e);
								} 
							}
						}
					}
				});
		procedureThread.start();
	}
	
	private byte[] prepare_xml() {
		try {
			// The write header is refreshed first so the upload carries the app, the session user
			// and "NOW".
			update_xml_config_header();
			
			// Pretty-printed, ISO-8859-1 encoded, without an XML declaration; both short-XML
			// builders use the same format.
			Format format = Format.getPrettyFormat();
			format.setEncoding("ISO-8859-1");
			format.setOmitDeclaration(true);
			format.setOmitEncoding(true);
			XMLOutputter xmlOutputter = new XMLOutputter(format);
			ByteArrayOutputStream baous = new ByteArrayOutputStream();

			xmlOutputter.output(document_xml, baous);
			byte[] configFileBytes = baous.toByteArray();
			baous.close();
			
			return configFileBytes;
		} catch(Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
		}
		return null;
	}
	
	private byte[] prepare_single_val_short_xml(String val_xpath) {
		try {
	        // "/xml/cfg/par[@name='x']/val[@idx='2']" splits into "", "xml", "cfg",
	        // "par[@name='x']" and "val[@idx='2']". A predicate containing a slash would be split
	        // apart, so path steps must not contain one.
	        String[] xpathChain = val_xpath.split("/");
	        
	        String tmp_xpath = "";
	     
	        Document document_xml_short = new Document();
	        Element parent_node = null;
	        for (int i = 0; i < xpathChain.length; i++) {
	        	String tag = xpathChain[i];
	        	
	        	if (tag.equals("")) continue;
	        	
	        	//create xpath
	        	tmp_xpath = tmp_xpath + ("/" + tag);
	        	
	        	//
	        	// Create copy of original node
	        	//
	        	XPathExpression<Element> xPathExpression = xpathfactory.compile(tmp_xpath, Filters.element());
	        	// Each growing prefix is evaluated in the data document. The first match is copied
	        	// with its text and attributes but no children, so the short document holds only
	        	// the chain down to the target. A prefix with no match throws, and the method
	        	// returns null.
	        	Element original_node = xPathExpression.evaluateFirst(document_xml);
	        	Element copy_node = new Element(original_node.getName());
	        	copy_node.setText(original_node.getText());
	        	for(Attribute attribute : original_node.getAttributes()) {
	        		copy_node.setAttribute(new Attribute(attribute.getName(), attribute.getValue()));
	        	}
	        	
	        	if(parent_node!=null) {
	        		//
	        		// set the new node as child node to the parent node
	        		//
	        		parent_node.addContent(copy_node);
	        		parent_node = copy_node;
	        	} else {
	        		//
	        		// first element (<xml>) only
	        		//
	        		parent_node = copy_node;
	        		// A root named xml gets a new header with write/app, user and date, added
	        		// before the next path step so it is the root's first child.
	        		if(parent_node.getName().equals("xml")) {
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
	        			parent_node.addContent(header);
	        		}
	        		// The first step becomes the root; later steps nest beneath it one level each.
	        		document_xml_short.setRootElement(parent_node);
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
		} catch(Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
		}
		return null;
	}
	
	private byte[] prepare_array_row_short_xml(String struct_xpath, ArrayList<String> idxs) {

		try {
	        String[] xpathChain = struct_xpath.split("/");
	        
	        String tmp_xpath = "";
	     
	        Document document_xml_short = new Document();
	        Element parent_node = null;
	        for (int i = 0; i < xpathChain.length; i++) {
	        	String tag = xpathChain[i];
	        	
	        	if(tag.equals("")) continue;
	        	
	        	//create xpath
	        	tmp_xpath = tmp_xpath + ("/" + tag);
	        	
	        	//
	        	// Create copy of original node
	        	//
	        	XPathExpression<Element> xPathExpression = xpathfactory.compile(tmp_xpath, Filters.element());
	        	Element original_node = xPathExpression.evaluateFirst(document_xml);
	        	Element copy_node = new Element(original_node.getName());
	        	copy_node.setText(original_node.getText());
	        	for(Attribute attribute : original_node.getAttributes()) {
	        		copy_node.setAttribute(new Attribute(attribute.getName(), attribute.getValue()));
	        	}

	        	if(parent_node!=null) {
	        		//
	        		// set the new node as child node to the parent node
	        		//
	        		parent_node.addContent(copy_node);
	        		parent_node = copy_node;
	        	} else {
	        		//
	        		// first element (<xml>) only
	        		//
	        		parent_node = copy_node;
	        		if(parent_node.getName().equals("xml")) {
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
	        			parent_node.addContent(header);
	        		}
	        		document_xml_short.setRootElement(parent_node);
	        	}
	        } 
	        
        	XPathExpression<Element> xPathExpression = xpathfactory.compile(struct_xpath, Filters.element());
        	Element original_struct_node = xPathExpression.evaluateFirst(document_xml);
        	// After the loop parent_node is the copied struct node, which receives the filtered
        	// parameters.
        	Element copy_struct_node = parent_node;
        	List<Element> original_pars = original_struct_node.getChildren();
        	for (Element original_par : original_pars) {
        		Element copy_par_node = new Element(original_par.getName());
	        	copy_par_node.setText(original_par.getText());
	        	for(Attribute attribute : original_par.getAttributes()) {
	        		copy_par_node.setAttribute(new Attribute(attribute.getName(), attribute.getValue()));
	        	}
	        	
	        	// Only direct val children are examined, in document order.
	        	List<Element> original_vals = original_par.getChildren("val");
	        	for (Element original_val : original_vals) {
	        		// A val is kept only if its idx attribute text appears in idxs.
	        		if(original_val.getAttributeValue("idx")!=null && idxs.contains(original_val.getAttributeValue("idx"))) {
	        			Element copy_val_node = new Element(original_val.getName());
	        			copy_val_node.setText(original_val.getText());
	        			for(Attribute attribute : original_val.getAttributes()) {
	        				copy_val_node.setAttribute(new Attribute(attribute.getName(), attribute.getValue()));
	        			}
	        			copy_par_node.addContent(copy_val_node);
	        			// With a single index a non-list parameter needs only its first matching val.
	        			if(idxs.size()==1 && original_val.getAttribute("li")==null) {
	        				break;
	        			}
	        		}
	        	}
	        	// A parameter with no matching val is still added, as an empty copy with its
	        	// attributes.
	        	copy_struct_node.addContent(copy_par_node);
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
		} catch(Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
		}
		return null;
	}
	
	private void update_xml_config_header() {
		try {
			// Expects root/header/write with app, user and date children; the first missing one
			// throws, which is logged, and the remaining fields are left as they were.
			Element header = document_xml.getRootElement().getChild("header");
			Element write = header.getChild("write");
			write.getChild("app").setText("NMP");
			write.getChild("user").setText(device.getSecuredSessionUserNameG6());
			write.getChild("date").setText("NOW");
		} catch(Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
		}
	}

}
