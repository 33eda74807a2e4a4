/*
 * Moves a device's XML configuration groups between the byte map held by DeviceObject and files on
 * disk. backupXmlConfiguration streams selected groups into one ISO-8859-1 backup document,
 * copying each group event by event through write. restoreXmlConfiguration reads that document
 * back and replaces only the named groups the device already holds. loadG6XmlSnapshot unpacks a
 * gzip-compressed tar archive instead: it stores status and config data on the device, caches
 * status and config templates in XmlTemplateCache, and builds a "__config" group that lists the
 * loaded config groups by category. validateXmlBytes and readXmlWord trim a group's bytes to its
 * closing </xml> tag before backup, and the three file-handling methods log exceptions and report
 * failure through their boolean result.
 */
package com.selvevio.device.xmlG6Switches.utilities;

import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.log.NmpLogManager;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;
import javax.xml.stream.events.XMLEvent;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream;
import org.jdom2.filter.Filters;
import org.jdom2.input.SAXBuilder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class ConfigHandler {
	
	/**
	 * Returns true only when the whole document is written and both streams are closed. A group
	 * that fails to read or parse is logged and left out, and this does not change the result. The
	 * uncompressed flag picks which DeviceObject getter supplies each group's bytes. A null
	 * device, or a null or empty data map, writes no file and returns false.
	 */
	public static boolean backupXmlConfiguration(DeviceObject device,String path, boolean uncompressed){
		boolean backup_test = false;
		if(device != null){
			HashMap<String, byte[]> deviceData = device.getDeviceXmlDataMap();
			if(deviceData != null && deviceData.size() != 0){
				try{
					// Opening the stream creates or truncates the file at path, so whatever is
					// written before a later exception remains in it.
					FileOutputStream outputWriter=new FileOutputStream(path);
					
					XMLOutputFactory xmlOutFactory = XMLOutputFactory.newInstance();
					// The writer encoding and the declaration below both use ISO-8859-1, the same
					// charset restoreXmlConfiguration decodes with.
					XMLStreamWriter xmlStreamWriter = xmlOutFactory.createXMLStreamWriter(outputWriter, "ISO-8859-1");
					
					xmlStreamWriter.writeStartDocument("ISO-8859-1", "1.0");
					
					// Start config_backup
					xmlStreamWriter.writeStartElement("config_backup");
					
					// Start device_info
					xmlStreamWriter.writeStartElement("device_info");
					
					// Device Name
					xmlStreamWriter.writeStartElement("name");
					xmlStreamWriter.writeCharacters(device.getDeviceName());
					xmlStreamWriter.writeEndElement();
					
					// Article No
					xmlStreamWriter.writeStartElement("article_no");
					xmlStreamWriter.writeCharacters(device.getDeviceArticleNo());
					xmlStreamWriter.writeEndElement();
					
					// Device Serial No
					xmlStreamWriter.writeStartElement("serial_no");
					xmlStreamWriter.writeCharacters(device.getDeviceSerialNo());
					xmlStreamWriter.writeEndElement();
					
					// Firmware Version
					xmlStreamWriter.writeStartElement("firmware_version");
					xmlStreamWriter.writeCharacters(device.getDeviceFirmwareVersion());
					xmlStreamWriter.writeEndElement();
					
					// Hardware Version
					xmlStreamWriter.writeStartElement("hardware_version");
					xmlStreamWriter.writeCharacters(device.getDeviceHardwareVersion());
					xmlStreamWriter.writeEndElement();
					
					// IPv4 Address
					xmlStreamWriter.writeStartElement("ipv4_address");
					xmlStreamWriter.writeCharacters(device.getDeviceAddress());
					xmlStreamWriter.writeEndElement();

					// Mac Address
					xmlStreamWriter.writeStartElement("mac_address");
					xmlStreamWriter.writeCharacters(device.getDeviceMac());
					xmlStreamWriter.writeEndElement();
					
					// End device_info
					xmlStreamWriter.writeEndElement();
					
					// Date.toString gives the text in the JVM's default time zone;
					// restoreXmlConfiguration never reads this element.
					xmlStreamWriter.writeStartElement("backup_time");
					xmlStreamWriter.writeCharacters(new Date().toString());
					xmlStreamWriter.writeEndElement();
										
					// Start config_groups 
					xmlStreamWriter.writeStartElement("config_groups");
					
					// One input factory serves both the check pass and the copy pass of every
					// group.
					XMLInputFactory xmlInFactory = XMLInputFactory.newInstance();
					// Do not resolve external entities
					xmlInFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
					
					// Groups are visited in HashMap key order, so their order in the file is not
					// fixed from run to run.
					Object[] keySet = deviceData.keySet().toArray(); 
					for(int j=0 ; j < keySet.length ; j++){
						XMLStreamReader xmlStreamReader;
						try{
							String config_name = (String) keySet[j];
							// Keeps keys containing "_config" except factory ones and the
							// "__config" index built by loadG6XmlSnapshot; e.g. "vlan_config" is
							// kept, while "factory_config" and "__config" are skipped.
							if(config_name.contains("_config") && !config_name.startsWith("factory") && !config_name.startsWith("__config")){
								byte[] config = null;
								if(uncompressed){
									config = device.getDeviceXmlByteArray_not_compressed(config_name);
								}else{
									config = device.getDeviceXmlByteArray(config_name);
								}
								if(config != null){
									
									// Parse the group once before writing, so a bad group is skipped
									// without leaving an open config_group element.
									byte[] xmlBytes = validateXmlBytes(config);
									// If validateXmlBytes finds no </xml> it returns null, the
									// ByteArrayInputStream constructor then throws, and the catch
									// below drops the group.
									XMLStreamReader checkReader = xmlInFactory.createXMLStreamReader(new ByteArrayInputStream(xmlBytes));
									while (checkReader.hasNext()) {
										checkReader.next();
									}
									checkReader.close();
									
									// Start config_group <config_group name = "">
									xmlStreamWriter.writeStartElement("config_group");
									// The map key becomes the name attribute that
									// restoreXmlConfiguration matches on.
									xmlStreamWriter.writeAttribute("name", config_name);
									
									// Start reading the xml file
									xmlStreamReader = xmlInFactory.createXMLStreamReader(new ByteArrayInputStream(xmlBytes));
									// Each event goes to write before the reader advances, and
									// hasNext turns false once END_DOCUMENT is current. The
									// group's START_DOCUMENT, which write ignores, and its
									// END_DOCUMENT therefore never reach the backup, so the
									// group's elements nest inside config_group.
									while (xmlStreamReader.hasNext()) {
										write(xmlStreamReader, xmlStreamWriter);
										xmlStreamReader.next();
									}
									xmlStreamReader.close();
									
									xmlStreamWriter.writeEndElement();
								}
							}
						}catch(Exception e){
							// A failing group is only logged, and the loop moves on to the next
							// key.
							NmpLogManager.getLogManager().debugLog(e);
						}
					}
					
					// End config_groups
					xmlStreamWriter.writeEndElement();
					
					// Closing the document (also closes config_backup)
					xmlStreamWriter.writeEndDocument();
					
					// Closing an XMLStreamWriter does not close the stream beneath it, hence the
					// separate close of the file stream.
					xmlStreamWriter.close();
					outputWriter.close();
					
					backup_test = true;
				}catch(Exception e){
					// Any failure outside a single group, such as opening the file or writing the
					// header, makes the method return false.
					NmpLogManager.getLogManager().debugLog(e);
					backup_test = false;
				}
			}
		}
		return backup_test;
	}
	
	/**
	 * Reads a file in the format backupXmlConfiguration writes. For each requested name it
	 * serializes the first child of every matching config_group and stores the bytes on the
	 * device. Returns false when the file does not exist or any step throws, and groups stored
	 * before the exception stay stored. Names absent from the file are passed over and still yield
	 * true.
	 */
	public static boolean restoreXmlConfiguration(DeviceObject device,String path, ArrayList<String> groups){
		boolean restore_test = true;
		try{
			File fXmlFile = new File(path);
			if(fXmlFile != null && fXmlFile.exists()){
				InputStream inputStream= new FileInputStream(fXmlFile);
				// Decoding as ISO-8859-1 matches the charset the backup is written in.
				Reader reader = new InputStreamReader(inputStream,"ISO-8859-1");
				InputSource is = new InputSource(reader);
				is.setEncoding("ISO-8859-1");
				
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				// Do not resolve external entities
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				factory.setXIncludeAware(false);
				factory.setExpandEntityReferences(false);
				DocumentBuilder builder = factory.newDocumentBuilder();
				Document doc = builder.parse(is);
				
				XPathFactory xpathfactory = XPathFactory.newInstance();
				XPath xpath = xpathfactory.newXPath();
				
				for(int x=0;x<groups.size();x++){
					// Selects config_group elements anywhere in the document whose name attribute
					// equals the requested name, e.g. //config_group[@name = 'vlan_config'].
					XPathExpression expr = xpath.compile("//config_group[@name = '"+groups.get(x)+"']");
					NodeList list = (NodeList) expr.evaluate(doc,XPathConstants.NODESET);
					for (int i = 0; i < list.getLength(); i++) {
						Node node = list.item(i);
						// Expects the first child to be the group's root element, as
						// backupXmlConfiguration writes it directly after the config_group start
						// tag.
						Element cfgXml = (Element)node.getFirstChild();
						
						ByteArrayOutputStream buffer = new ByteArrayOutputStream();
						StreamResult result = new StreamResult(buffer);
						DOMSource source = new DOMSource(cfgXml);
						// An identity Transformer turns the element subtree back into bytes.
						TransformerFactory.newInstance().newTransformer().transform(source, result);
						byte[] byte_array = buffer.toByteArray();
						
						// Only names the device already has a frame for are overwritten; any other
						// name is ignored without error.
						if(device.checkDeviceXmlDataFrame(groups.get(x))){
							device.setDeviceXmlByteDataFrame(groups.get(x),byte_array,true);
						}
						buffer.close();
					}
				}
			}
			else{
				restore_test = false;
			}
		}catch(Exception e){
			NmpLogManager.getLogManager().debugLog(e);
			restore_test = false;
		}
		return restore_test;
	}
	
	/**
	 * Writes the reader's current event to writer without advancing the reader, so callers invoke
	 * it once per event between next() calls. Event types with no case here, such as
	 * START_DOCUMENT and SPACE, produce no output.
	 */
	public static void write(XMLStreamReader xmlr, XMLStreamWriter writer) throws XMLStreamException {
		switch (xmlr.getEventType()) {
		case XMLEvent.START_ELEMENT:
			String localName = xmlr.getLocalName();
			String namespaceURI = xmlr.getNamespaceURI();
			// A non-empty namespace URI uses the prefixed form when the reader reports a prefix
			// and the (namespaceURI, localName) form otherwise. An element without a namespace is
			// written by local name only.
			if (namespaceURI != null && namespaceURI.length() > 0) {
				final String prefix  = xmlr.getPrefix();
				if(prefix != null) {
					writer.writeStartElement(prefix, localName, namespaceURI);
				} else {
					writer.writeStartElement(namespaceURI,localName);
				}
			} else {
				writer.writeStartElement(localName);
			}
			// Namespace declarations and attributes must follow the start element before any
			// content, as XMLStreamWriter requires.
			int len = xmlr.getNamespaceCount();
			for (int i = 0; i < len; i++) {
				writer.writeNamespace(xmlr.getNamespacePrefix(i), xmlr.getNamespaceURI(i));
			}
			int len1 = xmlr.getAttributeCount();
			for (int i = 0; i < len1; i++) {
				String attUri = xmlr.getAttributeNamespace(i);
				if(attUri!=null && !attUri.equals("")) {
					writer.writeAttribute(attUri, xmlr.getAttributeLocalName(i),xmlr.getAttributeValue(i));
				} else {
					writer.writeAttribute(xmlr.getAttributeLocalName(i),xmlr.getAttributeValue(i));
				}
			}
			break;
		case XMLEvent.CHARACTERS:
			// Copies the text straight from the reader's character buffer using start and length,
			// without building a String.
			writer.writeCharacters(xmlr.getTextCharacters(),xmlr.getTextStart(), xmlr.getTextLength());
			break;
		case XMLEvent.CDATA:
			writer.writeCData(xmlr.getText());
			break;
		case XMLEvent.COMMENT:
			writer.writeComment(xmlr.getText());
			break;
		case XMLEvent.DTD:
			writer.writeDTD(xmlr.getText());
			break;
		case XMLEvent.END_ELEMENT:
			writer.writeEndElement();
			break;

		case XMLEvent.ENTITY_REFERENCE:
			writer.writeEntityRef(xmlr.getLocalName());
			break;

		case XMLEvent.PROCESSING_INSTRUCTION:
			writer.writeProcessingInstruction(xmlr.getPITarget(), xmlr.getPIData());
			break;

		case XMLEvent.END_DOCUMENT:
			// Not reached from the loops in this class, which stop once END_DOCUMENT is the
			// current event.
			writer.writeEndDocument();
			break;
		}

	}

	/**
	 * Loads the .tar.gz snapshot at path into the device and the template cache, then stores a
	 * generated "__config" index. Returns false when the file is missing or any step throws. In
	 * that case the entries handled before the failure stay applied and "__config" is not stored.
	 */
	@SuppressWarnings("resource")
	public static boolean loadG6XmlSnapshot(DeviceObject device,String path){
		boolean restore_test = true;
		try{
			File fXmlFile = new File(path);
			if(fXmlFile != null && fXmlFile.exists()){
				org.jdom2.input.SAXBuilder builder = new SAXBuilder();
				// Do not resolve external entities
				builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
				builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				org.jdom2.xpath.XPathFactory xpathfactory = org.jdom2.xpath.XPathFactory.instance();
				
				// Fixed header of the generated "__config" document. The three category strings
				// below grow as config entries arrive and are appended to it after the whole
				// archive is read.
				String __config_xml = "<xml>"+
				                      "<header>"+
				                      "<creation>"+
				                      "<company>Sample Switch Company</company>"+
				                      "<version_tool>V194</version_tool>"+
				                      "<date>2015-05-22 10:59:28</date>"+
				                      "</creation>"+
				                      "<write>"+
				         	          "<id>1</id>"+
				  	                  "<app>Excel</app>"+
				        		      "<user>Alex</user>"+
				        		      "<date>2015-05-22 10:59:28</date>"+
				        		      "</write>"+
				        		      "</header>";
				
				String category_device = "<category name=\"Device\">";
				String category_protocol = "<category name=\"Protocol\">";
				String category_management = "<category name=\"Management\">";
				
				FileInputStream fin = new FileInputStream(fXmlFile);
				BufferedInputStream in = new BufferedInputStream(fin);
				GzipCompressorInputStream gzIn = new GzipCompressorInputStream(in);
				// Streams are stacked as file, buffer, gzip and tar, and entries are read one at a
				// time in archive order.
				TarArchiveInputStream tarIn = new TarArchiveInputStream(gzIn);
				
				TarArchiveEntry entry = null;
				while((entry = tarIn.getNextEntry()) != null){
					// Only regular files ending in .xml under the four directories are read;
					// getNextEntry passes over the data of every other entry.
					if(entry.isFile() && (entry.getName().startsWith("./status/") || entry.getName().startsWith("./status_t/") || entry.getName().startsWith("./config/") || entry.getName().startsWith("./config_t/")) && entry.getName().endsWith(".xml")){
						byte[] data = new byte[2048];
						ByteArrayOutputStream bos = new ByteArrayOutputStream();
						int count;
			            // TarArchiveInputStream.read returns -1 at the end of the current entry,
			            // so this loop collects exactly one entry's bytes in 2048-byte chunks.
			            while ((count = tarIn.read(data)) != -1) {
			            	bos.write(data, 0, count);
			            }
			            bos.close();
			            byte[] xmlData = bos.toByteArray();
			            // data_id is the file name between the last '/' and "_cmpct.xml" if that
			            // occurs, else ".xml". For example, "./config/vlan_config_cmpct.xml" gives
			            // "vlan_config" and "./status/port_status.xml" gives "port_status".
			            String data_id = entry.getName().substring(entry.getName().lastIndexOf("/")+1,((entry.getName().indexOf("_cmpct.xml")!=-1)?entry.getName().indexOf("_cmpct.xml"):entry.getName().indexOf(".xml")));
			            
			            //If its status Data
			            if(entry.getName().startsWith("./status/")){
			            	// Status data is stored only when the first status group element has
			            	// at least one child.
			            	org.jdom2.Document document_xml_status = builder.build(new ByteArrayInputStream(xmlData));
			            	org.jdom2.xpath.XPathExpression<org.jdom2.Element> xparthexpr = xpathfactory.compile("//xml//status//group",Filters.element());
			            	org.jdom2.Element element = xparthexpr.evaluateFirst(document_xml_status);
			            	if(element.getChildren() != null && element.getChildren().size()>0){
			            		device.setDeviceXmlByteDataFrame(data_id, xmlData, true);
			            	}
			            }
			            else if(entry.getName().startsWith("./status_t/")){
			            	// A status template whose first status group has no children is not
			            	// cached.
			            	org.jdom2.Document document_xml_status_template = builder.build(new ByteArrayInputStream(xmlData));
			            	org.jdom2.xpath.XPathExpression<org.jdom2.Element> xparthexpr = xpathfactory.compile("//xml//status//group",Filters.element());
			            	org.jdom2.Element element = xparthexpr.evaluateFirst(document_xml_status_template);
			            	if(element.getChildren() != null && element.getChildren().size()>0){
			            		//Getting the FIRMWARE VERSION
			            		xparthexpr = xpathfactory.compile("//xml//header//version",Filters.element());
			            		element = xparthexpr.evaluateFirst(document_xml_status_template);
			            		if(element != null){
			            			// The key is the id before "_status" together with the header
			            			// version text, and the template is added only when the cache
			            			// lacks that pair; e.g. "port_status" is keyed as "port".
			            			if(!XmlTemplateCache.getXmlTemplateCache().containsStatusTemplate(data_id.substring(0,data_id.indexOf("_status")),element.getValue(),true)){
			            				XmlTemplateCache.getXmlTemplateCache().addStatusTemplate(data_id.substring(0,data_id.indexOf("_status")),element.getValue(),xmlData);
			            			}
			            		}
			            	}
			            }
			            
			          //If its config Data
			            else if(entry.getName().startsWith("./config/")){
			            	
			               //Setting Config Data
			            	device.setDeviceXmlByteDataFrame(data_id, xmlData, true);
			            	
			            	// The entry is stored under its full id before "_config" is removed to
			            	// get the short name; e.g. "vlan_config" becomes "vlan".
			            	data_id = data_id.replaceAll("_config","");
			              /*******************DEVICE CATEGORY******************************/
			                if(data_id.equals("factory") || data_id.equals("system") || data_id.equals("hardware") ||
			                	data_id.equals("ip") || data_id.equals("port") || data_id.equals("sfp") || data_id.equals("poe") 
			                    || data_id.equals("mac") || data_id.equals("msp1000") || data_id.equals("wifi")){
			                	// Each known short name adds one empty group element with code_id
			                	// 0 to its category. Names in none of the three lists are stored
			                	// on the device but do not appear in "__config".
			                	category_device += "<group name=\""+data_id+"\" code_id=\"0\"/>";
			                }
			              /*******************PROTOCOL CATEGORY******************************/
			                else if(data_id.equals("vlan") || data_id.equals("qos") || data_id.equals("stp") ||
		                			data_id.equals("pacc") || data_id.equals("igmp") || data_id.equals("dhcp") ||
		                			data_id.equals("lldp") || data_id.equals("ring") || data_id.equals("synce")){
			                	category_protocol += "<group name=\""+data_id+"\" code_id=\"0\"/>";
			                }
		                  /*******************MANAGEMENT CATEGORY******************************/
			                else if(data_id.equals("cli") || data_id.equals("access") || data_id.equals("acl") ||
			                		data_id.equals("web") || data_id.equals("snmp") || data_id.equals("radius") ||
			                		data_id.equals("ntp") || data_id.equals("files") || data_id.equals("scriptdata") ||
			                		data_id.equals("logging") || data_id.equals("event")){
			                	category_management += "<group name=\""+data_id+"\" code_id=\"0\"/>";
			                }
			            }
			          //If its config template Data
			            else if(entry.getName().startsWith("./config_t/")){
			            	//Getting the FIRMWARE VERSION
			            	org.jdom2.Document document_xml_config_template = builder.build(new ByteArrayInputStream(xmlData));
			            	// A config template is cached only when its header has a
			            	// version_group, and a missing version_tool counts as the empty
			            	// string. It is keyed by the id before "_config" together with both
			            	// values, and added only if the cache lacks that combination.
			            	org.jdom2.xpath.XPathExpression<org.jdom2.Element> xparthexpr = xpathfactory.compile("//xml//header//creation//version_group",Filters.element());
		            		org.jdom2.Element element_version_group = xparthexpr.evaluateFirst(document_xml_config_template);
		            		String element_version_group_val = (element_version_group != null)?element_version_group.getValue():null;
		            		xparthexpr = xpathfactory.compile("//xml//header//creation//version_tool",Filters.element());
		            		org.jdom2.Element element_version_tool = xparthexpr.evaluateFirst(document_xml_config_template);
		            		String element_version_tool_val = (element_version_tool != null)?element_version_tool.getValue():"";
		            		if(element_version_group_val != null){
	            				if(!XmlTemplateCache.getXmlTemplateCache().containsConfigTemplate(data_id.substring(0,data_id.indexOf("_config")),element_version_tool_val,element_version_group_val,true)){
	            					XmlTemplateCache.getXmlTemplateCache().addConfigTemplate(data_id.substring(0,data_id.indexOf("_config")),element_version_tool_val,element_version_group_val,xmlData);
	            				}
	            			}
			            }
			            
					}
				}
				fin.close();
	            in.close();
	            gzIn.close();
	            tarIn.close();
			    
			    category_device += "</category>";
			    category_protocol += "</category>";
			    category_management += "</category>";
			    // Built after all entries are read, so it lists every recognised config group in
			    // the archive, in the order Device, Protocol, Management.
			    __config_xml = __config_xml+category_device+category_protocol+category_management+"</xml>";
			    // Stored under "__config", the key backupXmlConfiguration skips. getBytes uses the
			    // platform default charset.
			    device.setDeviceXmlByteDataFrame("__config", __config_xml.getBytes(), true);
			}
			else{
				restore_test = false;
			}
		}catch(Exception e){
			NmpLogManager.getLogManager().debugLog(e);
			restore_test = false;
		}
		return restore_test;
	}
	
	// Cuts the data after the closing </xml> tag; returns null if no such tag is found
	private static byte[] validateXmlBytes(byte[] bytes){
		// Rebuilds the input one char at a time, decoding and later re-encoding with the platform
		// default charset.
		StringBuffer xmlFile = new StringBuffer();
		
		int ch = 0;
		BufferedReader bReader = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(bytes)));
		
		String xmlEndTag = "";
		
		try{
			while ((ch = bReader.read()) != -1){
				xmlFile.append((char)ch);
				// 47 is '/'. The next three characters are read ahead to see whether this slash
				// begins an </xml> end tag.
				if(ch == 47){
					// The mark limit of 3 matches the three characters readXmlWord consumes, so
					// reset can always return to this point.
					bReader.mark(3);
					xmlEndTag = readXmlWord(bReader);
					if("xml".equals(xmlEndTag)){
						// Everything after the three letters is dropped and "xml>" closes the tag;
						// e.g. "<xml><a/></xml>junk" becomes "<xml><a/></xml>".
						xmlFile.append("xml>");
						bReader.close();
						return xmlFile.toString().getBytes();
					}else{
						// The three characters are put back and rescanned, so a '/' among them
						// is still treated as a tag start.
						bReader.reset();
					}
				}
			}
			
			// Reached when the input ends without any </xml>, such as data cut short.
			return null;
		}catch(IOException e){
			NmpLogManager.getLogManager().debugLog(e);
			return null;
		}
	}
	
	private static String readXmlWord(BufferedReader bReader){
		StringBuffer value = new StringBuffer();
		
		int wordLen = 3;
		
		for (int i = 0; i < wordLen; i++){
			char val = 0;
		  
			try{
				val = (char)bReader.read();
			    value.append(val);
			}catch(IOException e){
				NmpLogManager.getLogManager().debugLog(e);
			}
		}
		
		return value.toString();
	}
}
