/*
 * Loads a device's access configuration XML and the template that matches its version, lets
 * callers write rows into the template-defined dynamic array of structs, and turns the edited
 * document back into bytes. The constructor runs initXmlDocuments, which fills xpathfactory and
 * the parsed documents. Any error text it produces sets noErrors to false. The template is only
 * read, to learn which parameters a struct has, their order, whether each is a list, and the
 * array's max size. Only document_xml is edited, by addUsers or addConfig, and prepare_xml stamps
 * its header and serializes it. All editing methods compile XPath through xpathfactory and read
 * both documents, so they depend on initialization having got that far.
 */
package com.selvevio.smartOffice.controller;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.applicationLogic.DesEncrypter;
import com.selvevio.applicationLogic.model.Users;
import com.selvevio.device.xmlG6Switches.utilities.MD5Encrypter;
import com.selvevio.device.xmlG6Switches.utilities.XmlHandler;
import com.selvevio.device.xmlG6Switches.utilities.XmlTemplateCache;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.log.NmpLogManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.Parent;
import org.jdom2.filter.Filters;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;
import org.jdom2.xpath.XPathExpression;
import org.jdom2.xpath.XPathFactory;

public class XMLSmartAccessConfig
{
	private ApplicationLogic al;
	/**
	 * Supplies the stored config and hardware-status bytes and the session user name written into
	 * the header.
	 */
	private DeviceObject device;
	/**
	 * Base name used both for the device byte lookup ("access_config") and as the template cache
	 * key.
	 */
	private static final String xml_name = "access";
	private XPathFactory xpathfactory = null;  
	private byte[] xml_hardware_status = null;
	private byte[] xml_template = null;
	private byte[] xml_cmpct = null;
	private Document document_xml_status_hardware = null;
	private Document document_xml_template = null;
	/**
	 * The only document that is changed and serialized. The template and hardware-status documents
	 * are parsed alongside it but not written.
	 */
	private Document document_xml = null;
	/**
	 * Decrypts stored user passwords in getUserData before they are hashed for the config.
	 */
	private DesEncrypter des = new DesEncrypter("nmp_server");
	/**
	 * Starts true, and only the constructor can set it to false. Callers read it through
	 * getNoErrors.
	 */
	private Boolean noErrors = true;
	
	public XMLSmartAccessConfig(DeviceObject device)
	{
		this.al = ApplicationLogic.getApplicationLogicInstance();
		this.device = device;
		String errorMsg = initXmlDocuments();
		// Only the presence of a message matters here. Its text is dropped, so details of a
		// failure survive only in the debug log written from the catch block.
		if (errorMsg.length() != 0)
			setNoErrors(false);
	}
	
	private String initXmlDocuments()
	{
		String errorMessage = "";
		// When the device has no stored access config, nothing else is parsed and xpathfactory
		// stays null.
		this.xml_cmpct = device.getDeviceXmlByteArray(xml_name+"_config");
		if (xml_cmpct != null)
		{
			this.xpathfactory = XPathFactory.instance();
			SAXBuilder builder = new SAXBuilder();
			try
			{
				// do not resolve external entities or DTDs of the parsed files
				builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
				builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				this.xml_hardware_status = device.getDeviceXmlByteArray("hardware_status");
				if (this.xml_hardware_status == null)
					errorMessage = "File not found: hardware_status";
				this.document_xml_status_hardware = builder.build(new ByteArrayInputStream(this.xml_hardware_status));
				if (this.document_xml_status_hardware == null)
					errorMessage += "\nXML file parse error: hardware_status";

				this.document_xml = builder.build(new ByteArrayInputStream(this.xml_cmpct));
				if (this.document_xml == null)
					errorMessage += "\nXML file parse error: "+xml_name;
				
				// The version group is looked up under one XPath first, with a second XPath as a
				// fallback when the first finds nothing.
				XPathExpression<Element> xpathexpr = this.xpathfactory.compile(XmlHandler.xpath_status_version, Filters.element());
				Element element_version_group = xpathexpr.evaluateFirst(this.document_xml);
				if (element_version_group == null)
				{
					xpathexpr = this.xpathfactory.compile(XmlHandler.xpath_status_version_group, Filters.element());
					element_version_group = xpathexpr.evaluateFirst(this.document_xml);					
				}
				xpathexpr = this.xpathfactory.compile(XmlHandler.xpath_status_version_tool, Filters.element());
				Element element_version_tool = xpathexpr.evaluateFirst(this.document_xml);
				// A missing tool version becomes the empty string and is still used as part of the
				// template cache key.
				String element_version_tool_val = (element_version_tool != null ? element_version_tool.getValue() : "");
				if (element_version_group != null)
				{
					this.xml_template = null;
					// The template is fetched only after the cache reports it holds one for this
					// tool/group pair. Otherwise xml_template stays null and an error is recorded.
					if (XmlTemplateCache.getXmlTemplateCache().containsConfigTemplate(xml_name, element_version_tool_val, element_version_group.getValue(), false))
						this.xml_template = XmlTemplateCache.getXmlTemplateCache().getConfigTemplate(xml_name, element_version_tool_val, element_version_group.getValue());
					if (this.xml_template != null)
						this.document_xml_template = builder.build(new ByteArrayInputStream(this.xml_template));
					else
						errorMessage += "\nCould not get XML template file for "+xml_name+" version "+element_version_group.getValue();
				}
				else
					errorMessage += "\nCould not get XML file version";
				
				// Reaching here without a template is an error even if earlier steps added no
				// message, since getChilds and the editing methods read document_xml_template.
				if (this.document_xml_template != null)
					this.setNoErrors(true);
				else
					errorMessage += "\nXML Template not available!";
			}
			catch (Exception e) 
			{
				NmpLogManager.getLogManager().debugLog(e);
				// Parse failures and exceptions from the feature settings end up here. Appending
				// the message keeps errorMessage non-empty, so the constructor clears noErrors.
				errorMessage += "\nError: "+e.getMessage();
			}
		}
		else
			errorMessage += "\nFile not found: "+xml_name+"_config";	// no config xml available for this device
		// An empty string means every document and the template were loaded.
		return errorMessage;
	}
	
	public boolean addUsers(ArrayList<Users> usersList, List<Users> allUsersList)
	{	// add users to xml document
		// Selects the "user" struct inside the DYN_STRUCT array of the access group. par_xpath
		// below matches the name value of every row in that array.
		String struct_xpath = "/xml/config/group[@name='"+xml_name+"']/array[@name='DYN_STRUCT']/struct[@name='user']";
		String struct_name = "user";
		String key_name = "name";
		String par_xpath = struct_xpath+"/par[@name='"+key_name+"']/val";
		return addUsersConfig(struct_xpath, struct_name, par_xpath, key_name, usersList, allUsersList);
	}

	/**
	 * values holds one inner list per template parameter of the struct, in template order, each
	 * with the values for that parameter. values.get(0).get(0) is taken as the row's key value.
	 */
	public boolean addConfig(String array_struct_xpath, String array_struct_name, String array_key_name, LinkedList<LinkedList<String>> values)
	{
		// get keyparameter xpath 
		String key_par_xpath = array_struct_xpath+"/par[@name='"+array_key_name+"']/val"; // xpath to id value of dynamic_array
		// look for an already existing entry with the same key value in dynamic_array
		HashMap<Integer, String> currentValues = XmlHandler.getXmlHandlerInstance().getIndexValueMap_stax(device, "access_config", array_struct_xpath+"/par[@name='"+array_key_name+"']");
		List<Element> array_struct_children = getChilds(array_struct_xpath);
		
		// max is read two levels above a template parameter (par, then struct, then array). An
		// empty struct makes get(0) throw, and a missing max makes parseInt throw.
		int dynamic_array_max = Integer.parseInt(array_struct_children.get(0).getParentElement().getParentElement().getAttributeValue("max"));

		int freeIndex = -1;
		// A row whose key already equals the new key is overwritten in place. For example, with
		// {0:"admin", 1:"guest"} and key "guest", freeIndex becomes 1.
		for (Map.Entry<Integer, String> entry : currentValues.entrySet()) 
		{
			if (entry.getValue().equals(values.get(0).get(0)))
    		{
				freeIndex = entry.getKey();
				break;
    		}
		}
		if (freeIndex == -1)
			freeIndex = find_dynamic_array_free_index(key_par_xpath);
		
		// Returns false without touching the document when the value lists don't line up one per
		// parameter or the index is at or beyond max. For example, with max 16, index 16 is
		// rejected.
		if ((array_struct_children.size() == values.size()) && (freeIndex < dynamic_array_max))
		{
			for (int par_index = 0; par_index < array_struct_children.size(); par_index++) 
			{
				LinkedList<String> insertValues = values.get(par_index);
				String array_struct_par_xpath = array_struct_xpath;
				array_struct_par_xpath = update_xpath(array_struct_par_xpath, array_struct_children.get(par_index));
				XPathExpression<Element> template_par_xpath_expr = this.xpathfactory.compile(array_struct_par_xpath, Filters.element());
				Element element_template_par = template_par_xpath_expr.evaluateFirst(this.document_xml_template);				
				// A "list" attribute on the template parameter means its values get li numbering.
				boolean list = (element_template_par.getAttribute("list") != null);
				String xpath_temp = array_struct_par_xpath+"/val[@idx='"+freeIndex+"']";
				XPathExpression<Element> config_val_xpath_expr = this.xpathfactory.compile(xpath_temp, Filters.element());
				ArrayList<Element> element_config_new_val_list = new ArrayList<Element>(config_val_xpath_expr.evaluate(this.document_xml));
				XPathExpression<Element> config_par_xpath_expr = this.xpathfactory.compile(array_struct_par_xpath, Filters.element());
				Element element_config_par = config_par_xpath_expr.evaluateFirst(this.document_xml);
				// A parameter that the config document lacks is skipped silently for this row.
				if (element_config_par != null)
				{
					if (element_config_new_val_list.size() != 0)
					{	// elements with this index already exist in config xml
						// -> remove all elements from this list from config xml file
						Parent parent = element_config_new_val_list.get(0).getParent();
						for (Element ele : element_config_new_val_list)
							parent.removeContent(ele);
					}					
					// List values are numbered from 0 in insertion order. Two values for one
					// parameter get li 0 and li 1.
					int i = 0;
					for (String insertValue : insertValues) 
	    			{	// create new element of template parameter in config xml
						Element element_config_new_val = new Element("val");
						element_config_new_val.setAttribute("idx", ""+freeIndex); 			// get idx of new val element from free index of array
						if(list == true)
							element_config_new_val.setAttribute("li", String.format("%d", i));	// set li to index of specified list
						element_config_new_val.setText(insertValue);				// set value of element
						element_config_par.addContent(element_config_new_val);				// create element in config document
						element_config_new_val_list.add(element_config_new_val);			// add new element to list
						i++;
	    			}	
				}
			}
		}
		else 
			return false; // value count mismatch or not enough space in dynamic_array of config document
		return true;
	}

	/**
	 * Works in two passes. First, every user in allUsersList whose name appears on the device has
	 * its row blanked, and those indexes are collected. Second, each user in usersList is written
	 * into a collected index if any remain, otherwise into the next free slot.
	 */
	private boolean addUsersConfig(String array_struct_xpath, String array_struct_name, String key_par_xpath, String array_key_name, ArrayList<Users> usersList, List<Users> allUsersList)
	{
		List<Element> array_struct_children = getChilds(array_struct_xpath);
		int dynamic_array_max = Integer.parseInt(array_struct_children.get(0).getParentElement().getParentElement().getAttributeValue("max"));	
		
		HashMap<Integer, String> currentUsers = XmlHandler.getXmlHandlerInstance().getIndexValueMap_stax(device, "access_config", XmlHandler.xpath_config_access_user_name);
		List<Integer> deletedRows = new ArrayList<Integer>();
		// clear the config rows of all known users found on the device and remember their indexes for reuse
    	for(Users user: allUsersList ) {
    		for (Map.Entry<Integer, String> entry : currentUsers.entrySet()) {
    			if (entry.getValue().equals(user.getName()))
    	    	{
    				// One name can occupy several rows, and each one is blanked and queued. For
    				// example, "bob" at idx 3 and 5 gives deletedRows [3, 5].
    				deleteRow(entry.getKey(), array_struct_xpath, array_struct_name, key_par_xpath, array_key_name, array_struct_children);
    				deletedRows.add(entry.getKey());
    	    	} 
    		}        		    	  
    	}
		
    	
		int freeIndex;
		
    	for(Users user: usersList ) {
    		
    		freeIndex = -1;
    		
    		if(!deletedRows.isEmpty()) {
    			// Freed indexes are reused in the order they were cleared.
    			freeIndex = deletedRows.remove(0);
    		}
    		
    		if (freeIndex == -1) {
    			// The name written for each user makes its row non-empty, so the next search moves
    			// past it. Rows blanked by deleteRow can also be found here once deletedRows runs
    			// out.
    			freeIndex = find_dynamic_array_free_index(key_par_xpath);
    		}
    		
    		// Returning false here leaves any users already written in the document, so a failure
    		// part-way through can leave it partly updated.
    		if (freeIndex < dynamic_array_max)
			{
				for (int par_index = 0; par_index < array_struct_children.size(); par_index++) 
				{
					LinkedList<String> insertValues = getUserData(array_struct_children.get(par_index) , user, freeIndex);
					// Returning null skips the parameter, so its old values at this index remain,
					// such as an ACTION parameter. A non-null empty list still removes the old
					// values and adds none.
					if(insertValues == null) { // parameter is not filled from user data
						continue;
					}
					String array_struct_par_xpath = array_struct_xpath;
					array_struct_par_xpath = update_xpath(array_struct_par_xpath, array_struct_children.get(par_index));
					XPathExpression<Element> template_par_xpath_expr = this.xpathfactory.compile(array_struct_par_xpath, Filters.element());
					Element element_template_par = template_par_xpath_expr.evaluateFirst(this.document_xml_template);				
					boolean list = (element_template_par.getAttribute("list") != null);
					String xpath_temp = array_struct_par_xpath+"/val[@idx='"+freeIndex+"']";
					XPathExpression<Element> config_val_xpath_expr = this.xpathfactory.compile(xpath_temp, Filters.element());
					ArrayList<Element> element_config_new_val_list = new ArrayList<Element>(config_val_xpath_expr.evaluate(this.document_xml));
					XPathExpression<Element> config_par_xpath_expr = this.xpathfactory.compile(array_struct_par_xpath, Filters.element());
					Element element_config_par = config_par_xpath_expr.evaluateFirst(this.document_xml);
					if (element_config_par != null)
					{
						if (element_config_new_val_list.size() != 0)
						{	// elements with this index already exist in config xml
							// -> remove all elements from this list from config xml file
							Parent parent = element_config_new_val_list.get(0).getParent();
							for (Element ele : element_config_new_val_list)
								parent.removeContent(ele);
						}					
						int i = 0;
						for (String insertValue : insertValues) 
		    			{	// create new element of template parameter in config xml
							Element element_config_new_val = new Element("val");
							element_config_new_val.setAttribute("idx", ""+freeIndex); 			// get idx of new val element from free index of array
							if(list == true)
								element_config_new_val.setAttribute("li", String.format("%d", i));	// set li to index of specified list
							element_config_new_val.setText(insertValue);				// set value of element
							element_config_par.addContent(element_config_new_val);				// create element in config document
							element_config_new_val_list.add(element_config_new_val);			// add new element to list
							i++;
		    			}	
					}
				}						
			}
			else 
				return false; // not enough space in dynamic_array of config document
	    	
    	}
		return true;
	}
	
	
	/**
	 * Only the "name" parameter of the row is touched. Its first value is set to empty text and
	 * its other values are removed, and all remaining parameters of the row keep their values. The
	 * empty name is what find_dynamic_array_free_index treats as a free slot.
	 */
	private void deleteRow(int idx, String array_struct_xpath, String array_struct_name, String key_par_xpath, String array_key_name, List<Element> array_struct_children) {
		
		for (int par_index = 0; par_index < array_struct_children.size(); par_index++) 
		{
			if(array_struct_children.get(par_index).getAttributeValue("name").equals("name")) {
				
				String array_struct_par_xpath = array_struct_xpath;
				array_struct_par_xpath = update_xpath(array_struct_par_xpath, array_struct_children.get(par_index));

				String xpath_temp = array_struct_par_xpath+"/val[@idx='"+idx+"']";
				XPathExpression<Element> config_val_xpath_expr = this.xpathfactory.compile(xpath_temp, Filters.element());
				ArrayList<Element> element_config_new_val_list = new ArrayList<Element>(config_val_xpath_expr.evaluate(this.document_xml));
				if (element_config_new_val_list.size() != 0) {
					// clear the first name value of this row and remove the other values
					Parent parent = element_config_new_val_list.get(0).getParent();
					
					element_config_new_val_list.get(0).setText("");
			 
					for (int i = 1; i < element_config_new_val_list.size(); i++)
						parent.removeContent(element_config_new_val_list.get(i));		
	    		}
			}
		}	
	}
	
	/**
	 * Returns the struct's parameter elements from the template in document order, which defines
	 * the order addConfig expects its values in. The struct must exist in the template, or element
	 * is null.
	 */
	private List<Element> getChilds(String struct_xpath)
	{
		XPathExpression<Element> par_xpath_expr = this.xpathfactory.compile(struct_xpath, Filters.element());
		Element element = par_xpath_expr.evaluateFirst(this.document_xml_template);
		List<Element> template_element_children_list = element.getChildren();
		return template_element_children_list;
	}

	
	/**
	 * Maps a template parameter name to the values written for a user. Unknown parameters that
	 * pass the first check get an empty list.
	 */
	private LinkedList<String> getUserData(Element element, Users user, int idx) {
		LinkedList<String> insertValues = new LinkedList<String>();
		String elementName = element.getAttributeValue("name");
		String elementAction = element.getAttributeValue("type");
		
		
		// Parameters without a name or type, or of type ACTION, are not filled from user data.
		if(elementName == null || elementAction == null || elementAction.equals("ACTION")) {		
			return null;
		} else if(elementName.equals("name")) {
			insertValues.add(user.getLogin());
		} else if(elementName.equals("associated_groups")) { 
			insertValues.add("SO_GROUP");
			insertValues.add("public group");
		} else if(elementName.equals("general_access_rights")) {
			// general_access_rights and enable_snmp_access both contain "_access", so they must be
			// tested before the generic "_access" branch. Otherwise they would get "1" as well.
			insertValues.add("2");
		} else if (elementName.equals("enable_snmp_access")) {
			insertValues.add("0");
		} else if(elementName.equals("encrypted_auth_password")) {					
			// The stored password is decrypted and then MD5-crypted with a salt that includes the
			// row index. At idx 4 the salt is "MSG64", so moving a user to another row changes the
			// hash.
			String password = des.decrypt(user.getPassword());
			insertValues.add(new MD5Encrypter().md5CryptWithSalt(password, "MSG6"+idx));
		} else if (elementName.contains("_access")) {
			insertValues.add("1");
		}
		return insertValues;
	}	

	/**
	 * Returns the idx of the first key value that has empty text and a parseable non-negative idx.
	 * Otherwise it returns the count of key values. For example, values "a", "", "c" at idx 0, 1,
	 * 2 give 1, and three non-empty values give 3. The count fallback is only a new slot if
	 * indexes run 0 to n-1 with no gaps.
	 */
	protected int find_dynamic_array_free_index(String key_par_xpath)
	{
		XPathExpression<Element> key_par_xpath_expr = this.xpathfactory.compile(key_par_xpath, Filters.element());
		List<Element> values_config_key_par = key_par_xpath_expr.evaluate(this.document_xml);
		int index = values_config_key_par.size();
		for(int array_index = 0; array_index < values_config_key_par.size(); array_index++) {
			int idx = -1;
			try
			{	// an unparsable idx is ignored
				idx = (values_config_key_par.get(array_index).getAttribute("idx") != null ? Integer.parseInt(values_config_key_par.get(array_index).getAttributeValue("idx")) : -1);
			} 
			catch (Exception e) {}
			if ((values_config_key_par.get(array_index).getValue().equals("")) && (idx >= 0))
			{
				index = idx; // found non used item in already existing array
				break;
			}
		}
		return index;
	}
	
	private String update_xpath(String xpath, Element element)
	{	
		// append the element step (with name and idx predicates) to the xpath
		xpath += "/"+element.getName()+((element.getAttributeValue("name") != null) ? "[@name='"+element.getAttributeValue("name")+"']" : "");
		if ("val".equals(element.getName()))
			xpath += ((element.getAttributeValue("idx") != null) ? "[@idx='"+element.getAttributeValue("idx")+"']" : "");
		return xpath;
	}
	
	/**
	 * Prints document_xml in the same format as prepare_xml, but without updating the header
	 * first.
	 */
	public void printXMLConfig()
	{
		Format format = Format.getPrettyFormat();
		format.setEncoding("ISO-8859-1");
		format.setOmitDeclaration(true);
		format.setOmitEncoding(true);
		XMLOutputter xmlOutputter = new XMLOutputter(format);
		try { xmlOutputter.output(this.document_xml, System.out); }
		catch (IOException e) 
		{ 
			NmpLogManager.getLogManager().debugLog(e);
		}
	}

	public byte[] prepare_xml()
	{	// convert xml document to byte array
		try
		{
			// The header is stamped before serializing so the returned bytes carry it. The output
			// is ISO-8859-1 with no XML declaration, and null is returned after any failure.
			this.update_xml_config_header();
			Format format = Format.getPrettyFormat();
			format.setEncoding("ISO-8859-1");
			format.setOmitDeclaration(true);
			format.setOmitEncoding(true);
			XMLOutputter xmlOutputter = new XMLOutputter(format);
			ByteArrayOutputStream baous = new ByteArrayOutputStream();
			xmlOutputter.output(this.document_xml, baous);
			byte[] uploadConfigBytes = baous.toByteArray();
			baous.close();
			return uploadConfigBytes;
		}
		catch (Exception e) 
		{ 
			NmpLogManager.getLogManager().debugLog(e);
		}
		return null;
	}

	/**
	 * Sets the app, user and date children of header/write. If any element on that path is
	 * missing, the exception is only logged, so children set before it keep their new text.
	 */
	private void update_xml_config_header()
	{
		try
		{
			Element header = this.document_xml.getRootElement().getChild("header");
			Element write = header.getChild("write");
			write.getChild("app").setText("NMP");
			write.getChild("user").setText(this.device.getSecuredSessionUserNameG6());
			write.getChild("date").setText("NOW");
		}
		catch (Exception e) 
		{ 
			NmpLogManager.getLogManager().debugLog(e);
		}
	}
	
	/**
	 * Reports false only when initXmlDocuments returned error text in the constructor.
	 */
	public Boolean getNoErrors() {
		return this.noErrors;
	}
	
	private void setNoErrors(Boolean noErrors) {
		this.noErrors = noErrors;
	}
}
