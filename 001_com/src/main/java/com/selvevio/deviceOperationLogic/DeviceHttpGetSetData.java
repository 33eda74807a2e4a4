/*
 * Fetches a device's XML configuration and status data, their templates, log and script files, app
 * lists and icons, and uploads resources and scripts. It does this either directly through the
 * shared HttpClient or, when ApplicationLogic is in client mode, by forwarding each request to the
 * ServerDevice bean from ClientCommands. poolData walks the category/group tree of the device's
 * "__config" and "__appconfig" templates, downloads each group's status and config documents, adds
 * templates for versions not yet in XmlTemplateCache, and stores the raw bytes on the
 * DeviceObject. poolSpecifiedData repeats that for one group and depends on frames that poolData
 * stored earlier. The HTTPS port is shared state: the constructor copies it from the device,
 * checkRemotePort may replace it by probing, and login() sets the device session flags that
 * uploads and the app list read.
 */
package com.selvevio.deviceOperationLogic;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.client_server.beans.ServerDevice;
import com.selvevio.client_server.client.ClientCommands;
import com.selvevio.device.xmlG6Switches.utilities.G6XmlResponse;
import com.selvevio.device.xmlG6Switches.utilities.XmlTemplateCache;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.log.NmpLogManager;
import com.selvevio.network.HttpClient;

import java.io.ByteArrayInputStream;
import java.net.Socket;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Logger;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.filter.Filters;
import org.jdom2.input.SAXBuilder;
import org.jdom2.xpath.XPathExpression;
import org.jdom2.xpath.XPathFactory;

/**
 * Each instance serves one DeviceObject. The mode flag is read again on every call, but httpClient
 * is only assigned when the instance is built outside client mode, so an instance created in
 * client mode throws "HttpClient not initialized!" on any local-mode call.
 */
public class DeviceHttpGetSetData {
	
	private static Logger loggerDevicePoll =  NmpLogManager.getLogManager().getLogger(NmpLogManager.DefaultLogger.DevicePoll);
	private static Logger loggerDeviceCommunication =  NmpLogManager.getLogManager().getLogger(NmpLogManager.DefaultLogger.DeviceCommunication);
	
	private DeviceObject device=null;	
	/**
	 * The value 1025 only lasts until the constructor replaces it with the device's stored port.
	 * Every local and remote call passes this field, and checkRemotePort can overwrite it later.
	 */
	private int httpsPort=1025;
	
	/**
	 * Stays null in client mode. Every local-mode method tests it first and throws instead of
	 * dereferencing it.
	 */
	private HttpClient httpClient=null;
	
	public DeviceHttpGetSetData(DeviceObject device){
		if (ApplicationLogic.getApplicationLogicInstance().nmpClientMode==false)
			httpClient=HttpClient.getHttpClientInstace();
		this.device=device;
		// Copies the port once; later changes made through device.setHttpsCommunicationPort
		// elsewhere are not seen here unless checkRemotePort runs on this instance.
		httpsPort=device.getHttpsCommunicationPort();
	}
	
	public void poolData(){
		
			
		loggerDevicePoll.info(device.getDeviceAddress()+": loading G6 XMLs");
		// The outer try catches anything not handled per group, such as a parse failure of
		// "__config" itself. Whatever happens, control still reaches the final log line.
		try {
			
			// "__config" is requested first because, in local mode, downloadDeviceConfigTemplate
			// calls login() for that name only, so the session is set up before "__appconfig" and
			// every group download. A null result in client mode skips the whole config branch
			// below.
			byte [] __config=downloadDeviceConfigTemplate(device.getDeviceAddress(),"__config");
			byte [] __appconfig=downloadDeviceConfigTemplate(device.getDeviceAddress(),"__appconfig");
			
			// One builder and one XPath factory are reused for every document parsed in this poll.
			SAXBuilder builder = createSAXBuilder();
			XPathFactory xpathfactory = XPathFactory.instance();
			
			// load device data 
					
			if (__config!=null){
				Document document_xml_config_template = builder.build(new ByteArrayInputStream(__config));
				// Only direct "category" children of the root that carry a name attribute are
				// visited, and only their direct "group" children; deeper nesting is ignored.
				List<Element> categories = document_xml_config_template.getRootElement().getChildren("category");
				for (Element category : categories) {
					if (category.getAttribute("name")!=null) {
						List<Element> groups = category.getChildren("group");
						
						for(Element group: groups) {
							
							// The trait is compared in lower case, so "Hidden" or "HIDDEN" also
							// skips the group. A missing trait means the group is polled. The
							// "__appconfig" loop below has no such check.
							boolean hidden = (group.getAttribute("trait") == null) ? false : group.getAttributeValue("trait").toLowerCase().equals("hidden");
							if (!hidden && group.getAttribute("name")!=null) {
								// The lower-cased name is suffixed to form resource and frame
								// keys; for example, a group named "Network" is fetched as
								// "network_status" and "network_config".
								String group_name=group.getAttributeValue("name").toLowerCase();
								
								Element element_version_group=null;
								Element element_version_tool=null;
								
								// download status
								try {
									// The status step has its own try, so a failure here is logged
									// and the config step for the same group, and all later
									// groups, still run.
									byte[] xmlData_Status=downloadDeviceStatusResource(device.getDeviceAddress(),(group_name+"_status"));
									if (xmlData_Status!=null){
										Document document_xml_status = builder.build(new ByteArrayInputStream(xmlData_Status));
										XPathExpression<Element> xparthexpr = xpathfactory.compile("//xml//status//group",Filters.element());
										element_version_group=xparthexpr.evaluateFirst(document_xml_status);
										// Status bytes are only cached and stored when the first
										// status/group element has at least one child. An empty
										// group leaves the "_status" frame unset on the device.
										if (element_version_group.getChildren()!=null && element_version_group.getChildren().size()>0 ) {										
											xparthexpr = xpathfactory.compile("//xml//header//version",Filters.element());
											element_version_group=xparthexpr.evaluateFirst(document_xml_status);
											// Status templates are cached by group name and header
											// version. The template is fetched only when the cache
											// lacks that pair; without a version element, the data
											// is still stored but no template is requested.
											if (element_version_group!=null && XmlTemplateCache.getXmlTemplateCache().containsStatusTemplate(group_name, element_version_group.getValue(), true)==false) {
												byte[] xmlData_StatusTemplate=downloadDeviceStatusTemplate(device.getDeviceAddress(),(group_name+"_status"));
												if (xmlData_StatusTemplate!=null){
													// If the template download returns null, nothing is
													// cached, so the next poll tries again for the same
													// version.
													XmlTemplateCache.getXmlTemplateCache().addStatusTemplate(group_name, element_version_group.getValue(), xmlData_StatusTemplate);
												}
											} 
											device.setDeviceXmlByteDataFrame((group_name+"_status"),xmlData_Status,false);
										}
									}							
								}
								catch (Exception e) {
									loggerDeviceCommunication.severe(device.getDeviceAddress()+": poolData->Status="+group_name+" : "+e.getMessage());
								}
								// download config									
								try {
									byte[] xmlData_Config=downloadDeviceConfigResource(device.getDeviceAddress(),(group_name+"_config"));
									if (xmlData_Config!=null){
										Document document_xml_config = builder.build(new ByteArrayInputStream(xmlData_Config));
										XPathExpression<Element> xparthexpr = xpathfactory.compile("//xml//header//version_group",Filters.element());
										element_version_group=xparthexpr.evaluateFirst(document_xml_config);
										// A missing version_group makes the value null, which
										// skips the template lookup entirely while the config
										// bytes are still stored.
										String element_version_group_val=(element_version_group!=null) ? element_version_group.getValue() : null;
										xparthexpr = xpathfactory.compile("//xml//header//version_tool",Filters.element());
										element_version_tool=xparthexpr.evaluateFirst(document_xml_config);
										// A missing version_tool becomes an empty string, so the
										// cache key still forms. For example, version_group "3"
										// with no version_tool checks containsConfigTemplate(name,
										// "", "3").
										String element_version_tool_val=(element_version_tool!=null) ? element_version_tool.getValue() : "";
										if (element_version_group_val!=null && XmlTemplateCache.getXmlTemplateCache().containsConfigTemplate(group_name, element_version_tool_val, element_version_group_val, true)==false) {
											byte[] xmlData_ConfigTemplate=downloadDeviceConfigTemplate(device.getDeviceAddress(),(group_name+"_config"));
											if (xmlData_ConfigTemplate!=null) {
												XmlTemplateCache.getXmlTemplateCache().addConfigTemplate(group_name, element_version_tool_val,element_version_group_val, xmlData_ConfigTemplate);
											}
										}
										// The config frame is stored whether or not a template was
										// fetched or cached.
										device.setDeviceXmlByteDataFrame((group_name+"_config"),xmlData_Config,false);
									}
								}
								catch (Exception e) {
									loggerDeviceCommunication.severe(device.getDeviceAddress()+": poolData->Config="+group_name+" : "+e.getMessage());
								}
								
							}
						}
					}
				}
				// The "__config" frame itself is stored only after all of its groups have been
				// processed.
				device.setDeviceXmlByteDataFrame("__config",__config,false);
			}
			
			if (__appconfig!=null){
				// Unlike the "__config" path, the "__appconfig" loop downloads only config
				// documents, ignores the hidden trait and has no per-group try. An exception from
				// one group goes to the outer catch, which skips the remaining groups, the
				// "__appconfig" frame and the access-rights step for this poll.
				Document document_xml_appconfig_template = builder.build(new ByteArrayInputStream(__appconfig));
				List<Element> categories = document_xml_appconfig_template.getRootElement().getChildren("category");
				for (Element category : categories) {
					if (category.getAttribute("name")!=null) {
						List<Element> groups = category.getChildren("group");
						
						for(Element group: groups) {
							
							if (group.getAttribute("name")!=null) {
								String group_name=group.getAttributeValue("name").toLowerCase();
								
								Element element_version_group=null;
								Element element_version_tool=null;
								
								// download config	
								byte[] xmlData_Config=downloadDeviceConfigResource(device.getDeviceAddress(),(group_name+"_config"));
								if (xmlData_Config!=null){
									Document document_xml_config = builder.build(new ByteArrayInputStream(xmlData_Config));
									XPathExpression<Element> xparthexpr = xpathfactory.compile("//xml//header//version_group",Filters.element());
									element_version_group=xparthexpr.evaluateFirst(document_xml_config);
									String element_version_group_val=(element_version_group!=null) ? element_version_group.getValue() : null;
									xparthexpr = xpathfactory.compile("//xml//header//version_tool",Filters.element());
									element_version_tool=xparthexpr.evaluateFirst(document_xml_config);
									String element_version_tool_val=(element_version_tool!=null) ? element_version_tool.getValue() : "";
									if (element_version_group_val!=null && XmlTemplateCache.getXmlTemplateCache().containsConfigTemplate(group_name, element_version_tool_val, element_version_group_val, true)==false) {
										byte[] xmlData_ConfigTemplate=downloadDeviceConfigTemplate(device.getDeviceAddress(),(group_name+"_config"));
										if (xmlData_ConfigTemplate!=null) {
											XmlTemplateCache.getXmlTemplateCache().addConfigTemplate(group_name, element_version_tool_val,element_version_group_val, xmlData_ConfigTemplate);
										}
									}
									device.setDeviceXmlByteDataFrame((group_name+"_config"),xmlData_Config,false);
								}
							}
						}
					}
				}
				// Stored after its groups, as with "__config".
				device.setDeviceXmlByteDataFrame("__appconfig",__appconfig,false);
			}		
			
			// Access rights are set only when "__config" arrived and the application is not in
			// server mode. This runs after every frame of this poll has been stored.
			if (__config!=null)
				if (ApplicationLogic.getApplicationLogicInstance().nmpServerMode==false)
					device.setXmlAccessRights();		
			} 
		catch (Exception e) {
			loggerDeviceCommunication.severe(device.getDeviceAddress()+": poolData: "+e.getMessage());
		}
		
		// The count is the size of the device's whole XML data map, not just the frames stored in
		// this call.
		loggerDevicePoll.info(device.getDeviceAddress()+": loaded "+device.getDeviceXmlDataMap().size()+" XMLs");	
	}
	/**
	 * Refreshes the status and config frames of one group, named by xml_id, using the same
	 * per-group steps as poolData.
	 */
	public HashMap<String, Object> poolSpecifiedData(String xml_id){
		
			
		loggerDevicePoll.info(device.getDeviceAddress()+": load "+xml_id+" XML");	
		HashMap<String,Object> deviceData=new HashMap<String,Object>();
		try {
					
			// Precondition: both "__config" and the group's "_config" frame must already be on the
			// device, normally from an earlier poolData. For xml_id "network", it checks
			// "__config" and "network_config"; otherwise nothing is downloaded.
			if (device.checkDeviceXmlDataFrame("__config")==true && device.checkDeviceXmlDataFrame(xml_id+"_config")==true) {
				SAXBuilder builder = createSAXBuilder();			
				XPathFactory xpathfactory = XPathFactory.instance();
				
				// Parses the cached "__config" bytes instead of downloading the template again.
				Document document_xml_config_template = builder.build(new ByteArrayInputStream(device.getDeviceXmlByteArray("__config")));
				List<Element> categories = document_xml_config_template.getRootElement().getChildren("category");
				for (Element category : categories) {
					if (category.getAttribute("name")!=null) {
						
						List<Element> groups = category.getChildren("group");
						// only the first matching group of each category is loaded
						boolean done=false;
						
						for(Element group: groups) {
							
							// The same hidden-trait rule as in poolData applies, so a hidden group
							// is never refreshed here even if its frames exist.
							boolean hidden = (group.getAttribute("trait") == null) ? false : group.getAttributeValue("trait").toLowerCase().equals("hidden");
							if (done==false && !hidden && group.getAttribute("name")!=null) {
								String group_name=group.getAttributeValue("name").toLowerCase();
								// Group names are lower-cased before this case-sensitive
								// comparison, so an xml_id containing capitals never matches.
								if (group_name.equals(xml_id)) {
									
									Element element_version_group=null;
									Element element_version_tool=null;
									
									// download status
									try {
										byte[] xmlData_Status=downloadDeviceStatusResource(device.getDeviceAddress(),(group_name+"_status"));
										if (xmlData_Status!=null){
											Document document_xml_status = builder.build(new ByteArrayInputStream(xmlData_Status));
											XPathExpression<Element> xparthexpr = xpathfactory.compile("//xml//status//group",Filters.element());
											Element element=xparthexpr.evaluateFirst(document_xml_status);
											// As in poolData, the status frame is replaced only
											// when the status group has children.
											if (element.getChildren()!=null && element.getChildren().size()>0 ) {										
												xparthexpr = xpathfactory.compile("//xml//header//version",Filters.element());
												element=xparthexpr.evaluateFirst(document_xml_status);
												if (element!=null && XmlTemplateCache.getXmlTemplateCache().containsStatusTemplate(group_name, element.getValue(), true)==false) {
													byte[] xmlData_StatusTemplate=downloadDeviceStatusTemplate(device.getDeviceAddress(),(group_name+"_status"));
													if (xmlData_StatusTemplate!=null)
														XmlTemplateCache.getXmlTemplateCache().addStatusTemplate(group_name, element.getValue(), xmlData_StatusTemplate);
												}
												device.setDeviceXmlByteDataFrame((group_name+"_status"),xmlData_Status,false);
											}
										}										
									}
									catch (Exception e) {
										loggerDeviceCommunication.severe(device.getDeviceAddress()+": poolSpecifiedData->Status="+group_name+" : "+e.getMessage());
									}
									// download config									
									try {
										byte[] xmlData_Config=downloadDeviceConfigResource(device.getDeviceAddress(),(group_name+"_config"));
										if (xmlData_Config!=null){
											Document document_xml_config = builder.build(new ByteArrayInputStream(xmlData_Config));
											XPathExpression<Element> xparthexpr = xpathfactory.compile("//xml//header//version_group",Filters.element());
											element_version_group=xparthexpr.evaluateFirst(document_xml_config);
											String element_version_group_val=(element_version_group!=null) ? element_version_group.getValue() : null;
											xparthexpr = xpathfactory.compile("//xml//header//version_tool",Filters.element());
											element_version_tool=xparthexpr.evaluateFirst(document_xml_config);
											String element_version_tool_val=(element_version_tool!=null) ? element_version_tool.getValue() : "";
											// The config template cache key is formed the same way
											// as in poolData: group name, tool version (empty if
											// absent) and group version.
											if (element_version_group_val!=null && XmlTemplateCache.getXmlTemplateCache().containsConfigTemplate(group_name, element_version_tool_val, element_version_group_val, true)==false) {
												byte[] xmlData_ConfigTemplate=downloadDeviceConfigTemplate(device.getDeviceAddress(),(group_name+"_config"));
												if (xmlData_ConfigTemplate!=null) {
													XmlTemplateCache.getXmlTemplateCache().addConfigTemplate(group_name, element_version_tool_val,element_version_group_val, xmlData_ConfigTemplate);
												}
											}
											device.setDeviceXmlByteDataFrame((group_name+"_config"),xmlData_Config,false);
										}										
									}
									catch (Exception e) {
										loggerDeviceCommunication.severe(device.getDeviceAddress()+": poolSpecifiedData->Config="+group_name+" : "+e.getMessage());
									}
									// done is set after both try blocks whether or not the
									// downloads succeeded, so a failed match is not retried with a
									// later same-named group in this category.
									done=true;
								}
								
							}
						}
					}
				}
			}
			
		} 
		catch (Exception e1) {
			loggerDeviceCommunication.severe(device.getDeviceAddress()+": "+e1.getMessage());
		}
		
		loggerDevicePoll.info(device.getDeviceAddress()+": loaded "+deviceData.size()+" XMLs");	
		return deviceData;
	}	
	/**
	 * In local mode, this passes true to downloadResource, where the config variant passes false.
	 * Local errors from HttpClient propagate to the caller. In client mode, a missing ServerDevice
	 * bean or any exception gives null after logging.
	 */
	public byte[] downloadDeviceStatusResource(String ipAddress,String resource) throws Exception {
		
		if (ApplicationLogic.getApplicationLogicInstance().nmpClientMode==false && httpClient==null)
			throw new Exception("HttpClient not initialized!");
		// This check and the httpClient check come before the mode branch, so they throw in both
		// modes.
		if (resource==null)
			throw new Exception("Resource string is null.");
		
		if (ApplicationLogic.getApplicationLogicInstance().nmpClientMode==false) {
			byte[] resourceData = httpClient.downloadResource(ipAddress, httpsPort, resource, true);
			return resourceData;
		}
		else {
			try {
				ServerDevice serverDeviceBean = ClientCommands.getClientCommands().getRemoteDevice();
				if (serverDeviceBean!=null) {
					return serverDeviceBean.downloadXmlResourceData(ipAddress, httpsPort,resource,true);							
				}
				else
					return null;
			} 
			catch (Exception e) {
				loggerDeviceCommunication.severe(device.getDeviceAddress()+": "+e.getMessage());
				return null;
			}					
		}		
	}	
	public byte[] downloadDeviceConfigResource(String ipAddress,String resource) throws Exception {
		
		if (ApplicationLogic.getApplicationLogicInstance().nmpClientMode==false && httpClient==null)
			throw new Exception("HttpClient not initialized!");
		if (resource==null)
			throw new Exception("Resource string is null.");
		
		if (ApplicationLogic.getApplicationLogicInstance().nmpClientMode==false) {
			// Only "system_config" triggers login() before the download; other config resources
			// reuse the existing session state.
			if (resource.equals("system_config")==true)
				login();
			byte[] resourceData = httpClient.downloadResource(ipAddress, httpsPort, resource, false);
			return resourceData;
		}
		else {
			try {
				ServerDevice serverDeviceBean = ClientCommands.getClientCommands().getRemoteDevice();
				if (serverDeviceBean!=null) {
					return serverDeviceBean.downloadXmlResourceData(ipAddress, httpsPort,resource, false);						
				}
				else
					return null;
			} 
			catch (Exception e) {
				loggerDeviceCommunication.severe(device.getDeviceAddress()+": "+e.getMessage());
				return null;
			}					
		}
		
	}	
	/**
	 * Used both for the top-level "__config" and "__appconfig" templates and for per-group
	 * "_config" templates. Only "__config" causes a login first in local mode.
	 */
	public byte[] downloadDeviceConfigTemplate(String ipAddress,String resource) throws Exception {
		
		if (ApplicationLogic.getApplicationLogicInstance().nmpClientMode==false && httpClient==null)
			throw new Exception("HttpClient not initialized!");
		if (resource==null)
			throw new Exception("Resource string is null.");
		
		if (ApplicationLogic.getApplicationLogicInstance().nmpClientMode==false) {
			if (resource.equals("__config")==true)
				login();
			byte[] resourceData = httpClient.downloadTemplate(ipAddress, httpsPort, resource, false);
			return resourceData;
		}
		else {
			try {
				ServerDevice serverDeviceBean = ClientCommands.getClientCommands().getRemoteDevice();
				if (serverDeviceBean!=null) {
					return serverDeviceBean.downloadXmlTemplateData(ipAddress, httpsPort,resource, false);
				}
				else
					return null;
			} 
			catch (Exception e) {
				loggerDeviceCommunication.severe(device.getDeviceAddress()+": "+e.getMessage());
				return null;
			}					
		}	
	}
	/**
	 * Passes true to downloadTemplate, the status counterpart of downloadDeviceConfigTemplate.
	 * Client mode forwards the same flag to downloadXmlTemplateData.
	 */
	public byte[] downloadDeviceStatusTemplate(String ipAddress,String resource) throws Exception {
		
		if (ApplicationLogic.getApplicationLogicInstance().nmpClientMode==false && httpClient==null)
			throw new Exception("HttpClient not initialized!");
		if (resource==null)
			throw new Exception("Resource string is null.");
		
		if (ApplicationLogic.getApplicationLogicInstance().nmpClientMode==false) {
			if (resource.equals("__config")==true)
				login();
			byte[] resourceData = httpClient.downloadTemplate(ipAddress, httpsPort, resource, true);
			return resourceData;
		}
		else {
			try {
				ServerDevice serverDeviceBean = ClientCommands.getClientCommands().getRemoteDevice();
				if (serverDeviceBean!=null) {
					return serverDeviceBean.downloadXmlTemplateData(ipAddress, httpsPort,resource, true);
				}
				else
					return null;
			} 
			catch (Exception e) {
				loggerDeviceCommunication.severe(device.getDeviceAddress()+": "+e.getMessage());
				return null;
			}					
		}
	
	}

	/**
	 * Returns the Object[] produced by HttpClient.checkAccessRights in local mode. In client mode,
	 * it returns null without contacting the server, so callers must handle null.
	 */
	public Object[] checkDeviceAccessRights(String ipAddress,String resource) throws Exception {
		
		if (ApplicationLogic.getApplicationLogicInstance().nmpClientMode==false && httpClient==null)
			throw new Exception("HttpClient not initialized!");
		if (resource==null)
			throw new Exception("Resource string is null.");
		
		if (ApplicationLogic.getApplicationLogicInstance().nmpClientMode==false) {
			// As with config resources, "system_config" logs in before the check.
			if (resource.equals("system_config")==true)
				login();
			Object[] resourceData = httpClient.checkAccessRights(ipAddress, httpsPort, resource, false);
			return resourceData;
		}
		else {
			return null;
		}				
	}	
	/**
	 * Downloads a log text file with no login step. The local and remote paths take the same
	 * address, port and resource name.
	 */
	public byte[] downloadLogTextFile(String ipAddress,String resource) throws Exception {
		
		if (ApplicationLogic.getApplicationLogicInstance().nmpClientMode==false && httpClient==null)
			throw new Exception("HttpClient not initialized!");
		if (resource==null)
			throw new Exception("Resource string is null.");
		
		if (ApplicationLogic.getApplicationLogicInstance().nmpClientMode==false) {			
			byte[] resourceData = httpClient.downloadLogTextFile(ipAddress, httpsPort, resource);
			return resourceData;
		}
		else {
			try {
				ServerDevice serverDeviceBean = ClientCommands.getClientCommands().getRemoteDevice();
				if (serverDeviceBean!=null) {
					return serverDeviceBean.downloadLogTextFile(ipAddress, httpsPort,resource);
				}
				else
					return null;
			} 
			catch (Exception e) {
				loggerDeviceCommunication.severe(device.getDeviceAddress()+": "+e.getMessage());
				return null;
			}					
		}	
	}
	/**
	 * Same two-mode pattern as downloadLogTextFile, for the log history file.
	 */
	public byte[] downloadLogHistoryTextFile(String ipAddress,String resource) throws Exception {
		
		if (ApplicationLogic.getApplicationLogicInstance().nmpClientMode==false && httpClient==null)
			throw new Exception("HttpClient not initialized!");
		if (resource==null)
			throw new Exception("Resource string is null.");
		
		if (ApplicationLogic.getApplicationLogicInstance().nmpClientMode==false) {			
			byte[] resourceData = httpClient.downloadLogHistoryTextFile(ipAddress, httpsPort, resource);
			return resourceData;
		}
		else {
			try {
				ServerDevice serverDeviceBean = ClientCommands.getClientCommands().getRemoteDevice();
				if (serverDeviceBean!=null) {
					return serverDeviceBean.downloadLogHistoryTextFile(ipAddress, httpsPort,resource);
				}
				else
					return null;
			} 
			catch (Exception e) {
				loggerDeviceCommunication.severe(device.getDeviceAddress()+": "+e.getMessage());
				return null;
			}					
		}	
	}
	/**
	 * Same two-mode pattern for a CLI script file; no login is attempted first.
	 */
	public byte[] downloadCliScriptFile(String ipAddress,String resource) throws Exception {
		
		if (ApplicationLogic.getApplicationLogicInstance().nmpClientMode==false && httpClient==null)
			throw new Exception("HttpClient not initialized!");
		if (resource==null)
			throw new Exception("Resource string is null.");
		
		if (ApplicationLogic.getApplicationLogicInstance().nmpClientMode==false) {			
			byte[] resourceData = httpClient.downloadCliScriptFile(ipAddress, httpsPort, resource);
			return resourceData;
		}
		else {
			try {
				ServerDevice serverDeviceBean = ClientCommands.getClientCommands().getRemoteDevice();
				if (serverDeviceBean!=null) {
					return serverDeviceBean.downloadCliScriptFile(ipAddress, httpsPort,resource);
				}
				else
					return null;
			} 
			catch (Exception e) {
				loggerDeviceCommunication.severe(device.getDeviceAddress()+": "+e.getMessage());
				return null;
			}					
		}	
	}
	public byte[] downloadScriptLogsTextFile(String ipAddress,String resource) throws Exception {
		
		if (ApplicationLogic.getApplicationLogicInstance().nmpClientMode==false && httpClient==null)
			throw new Exception("HttpClient not initialized!");
		if (resource==null)
			throw new Exception("Resource string is null.");
		
		if (ApplicationLogic.getApplicationLogicInstance().nmpClientMode==false) {			
			// Passes false as the last argument; downloadScriptLogsTextFile_short_timeout differs
			// only by passing true.
			byte[] resourceData = httpClient.downloadScriptLogsTextFile(ipAddress, httpsPort, resource, false);
			return resourceData;
		}
		else {
			try {
				ServerDevice serverDeviceBean = ClientCommands.getClientCommands().getRemoteDevice();
				if (serverDeviceBean!=null) {
					return serverDeviceBean.downloadScriptLogsTextFile(ipAddress, httpsPort,resource);
				}
				else
					return null;
			} 
			catch (Exception e) {
				loggerDeviceCommunication.severe(device.getDeviceAddress()+": "+e.getMessage());
				return null;
			}					
		}	
	}	
	/**
	 * Locally, only the boolean passed to HttpClient differs from downloadScriptLogsTextFile. The
	 * client-mode call is the same one that method makes.
	 */
	public byte[] downloadScriptLogsTextFile_short_timeout(String ipAddress,String resource) throws Exception {
		
		if (ApplicationLogic.getApplicationLogicInstance().nmpClientMode==false && httpClient==null)
			throw new Exception("HttpClient not initialized!");
		if (resource==null)
			throw new Exception("Resource string is null.");
		
		if (ApplicationLogic.getApplicationLogicInstance().nmpClientMode==false) {			
			byte[] resourceData = httpClient.downloadScriptLogsTextFile(ipAddress, httpsPort, resource, true);
			return resourceData;
		}
		else {
			try {
				ServerDevice serverDeviceBean = ClientCommands.getClientCommands().getRemoteDevice();
				if (serverDeviceBean!=null) {
					return serverDeviceBean.downloadScriptLogsTextFile(ipAddress, httpsPort,resource);
				}
				else
					return null;
			} 
			catch (Exception e) {
				loggerDeviceCommunication.severe(device.getDeviceAddress()+": "+e.getMessage());
				return null;
			}					
		}	
	}
	/**
	 * There is no resource argument, so only the HttpClient check can throw before the mode
	 * branch.
	 */
	public byte[] downloadAppsList(String ipAddress) throws Exception {
		
		if (ApplicationLogic.getApplicationLogicInstance().nmpClientMode==false && httpClient==null)
			throw new Exception("HttpClient not initialized!");
		
		if (ApplicationLogic.getApplicationLogicInstance().nmpClientMode==false) {			
			// The local call uses httpsPort and sends the session user name and login level.
			byte[] resourceData = httpClient.getListOfApps(device.getSecuredSessionUserNameG6(), ipAddress, httpsPort, device.loginLevel);
			return resourceData;
		}
		else {
			try {
				ServerDevice serverDeviceBean = ClientCommands.getClientCommands().getRemoteDevice();
				if (serverDeviceBean!=null) {
					// The remote request carries only address and port; the user name and login
					// level are not sent.
					return serverDeviceBean.getListOfApps(ipAddress, httpsPort);
				}
				else
					return null;
			} 
			catch (Exception e) {
				loggerDeviceCommunication.severe(device.getDeviceAddress()+": "+e.getMessage());
				return null;
			}					
		}	
	}
	/**
	 * installed, app_fname and app_iname are passed through unchanged in both modes.
	 */
	public byte[] downloadAppIcon(String ipAddress,boolean installed,String app_fname,String app_iname) throws Exception {
		
		if (ApplicationLogic.getApplicationLogicInstance().nmpClientMode==false && httpClient==null)
			throw new Exception("HttpClient not initialized!");
		
		if (ApplicationLogic.getApplicationLogicInstance().nmpClientMode==false) {			
			byte[] resourceData = httpClient.downloadAppIcon(ipAddress, httpsPort, installed, app_fname, app_iname);
			return resourceData;
		}
		else {
			try {
				ServerDevice serverDeviceBean = ClientCommands.getClientCommands().getRemoteDevice();
				if (serverDeviceBean!=null) {
					return serverDeviceBean.downloadAppIcon(ipAddress, httpsPort, installed, app_fname, app_iname);
				}
				else
					return null;
			} 
			catch (Exception e) {
				loggerDeviceCommunication.severe(device.getDeviceAddress()+": "+e.getMessage());
				return null;
			}					
		}	
	}		
	/**
	 * An empty or null array throws before the mode branch, in both modes. Locally, the upload
	 * carries the session user name and device.loginLevel, as last set by login() or reset to 0 by
	 * logout().
	 */
	public G6XmlResponse  uploadResource(String ipAddress,String resourceName,byte[] resource,String destination_dir)throws Exception {
		
		if (ApplicationLogic.getApplicationLogicInstance().nmpClientMode==false && httpClient==null)
			throw new Exception("HttpClient not initialized!");
		
		if (resource==null || resource.length==0)
			throw new Exception("Resource  is null or resource length is 0!");
		
		if (ApplicationLogic.getApplicationLogicInstance().nmpClientMode==false) {	
			G6XmlResponse g6XmlResponse = httpClient.uploadResource(device.getSecuredSessionUserNameG6 (),ipAddress, httpsPort, resourceName, resource, device.loginLevel, destination_dir);
			return g6XmlResponse;
		}
		else {
			// Client mode never returns null: the caller gets either the server's response or a
			// new G6XmlResponse whose message carries the error text.
			G6XmlResponse g6XmlResponse=new G6XmlResponse();
			try {
				ServerDevice serverDeviceBean = ClientCommands.getClientCommands().getRemoteDevice();
				if (serverDeviceBean!=null) {
					g6XmlResponse=serverDeviceBean.uploadXmlResourceData(ipAddress, httpsPort, resourceName, resource, destination_dir);
				}
				else
					g6XmlResponse.setResponseMessage("Client-Server communication error!");
			} 
			catch (Exception e) {
				loggerDeviceCommunication.severe(device.getDeviceAddress()+": "+e.getMessage());
				g6XmlResponse.setResponseMessage(e.getMessage());
			}
			return g6XmlResponse;
		}	
	}	
	/**
	 * Both arrays must be non-empty even though the local path uploads only resource_short; the
	 * client-mode path hands both arrays to the server.
	 */
	public G6XmlResponse  uploadShortXmlConfig(String ipAddress,String resourceName,byte[] resource,byte[] resource_short,String destination_dir)throws Exception {
		
		if (ApplicationLogic.getApplicationLogicInstance().nmpClientMode==false && httpClient==null)
			throw new Exception("HttpClient not initialized!");
		
		if (resource==null || resource.length==0 || resource_short==null || resource_short.length==0)
			throw new Exception("Resource  is null or resource length is 0!");
		
		if (ApplicationLogic.getApplicationLogicInstance().nmpClientMode==false) {	
			G6XmlResponse g6XmlResponse = httpClient.uploadResource(device.getSecuredSessionUserNameG6 (),ipAddress, httpsPort, resourceName, resource_short, device.loginLevel, destination_dir);
			return g6XmlResponse;
		}
		else {
			G6XmlResponse g6XmlResponse=new G6XmlResponse();
			try {
				ServerDevice serverDeviceBean = ClientCommands.getClientCommands().getRemoteDevice();
				if (serverDeviceBean!=null) {
					g6XmlResponse=serverDeviceBean.uploadShortXmlResourceData(ipAddress, httpsPort, resourceName, resource, resource_short,destination_dir);
				}
				else
					g6XmlResponse.setResponseMessage("Client-Server communication error!");
			} 
			catch (Exception e) {
				loggerDeviceCommunication.severe(device.getDeviceAddress()+": "+e.getMessage());
				g6XmlResponse.setResponseMessage(e.getMessage());
			}
			return g6XmlResponse;
		}	
	}	
	/**
	 * Same checks as uploadResource, but with no destination directory; it uses uploadCliScript
	 * with the session user name and login level.
	 */
	public G6XmlResponse  uploadCliScriptFile(String ipAddress,String resourceName,byte[] resource)throws Exception {
		
		if (ApplicationLogic.getApplicationLogicInstance().nmpClientMode==false && httpClient==null)
			throw new Exception("HttpClient not initialized!");
		
		if (resource==null || resource.length==0)
			throw new Exception("Resource  is null or resource length is 0!");
		
		if (ApplicationLogic.getApplicationLogicInstance().nmpClientMode==false) {	
			G6XmlResponse g6XmlResponse = httpClient.uploadCliScript(device.getSecuredSessionUserNameG6 (),ipAddress, httpsPort, resourceName, resource, device.loginLevel);		
			return g6XmlResponse;
		}
		else {
			G6XmlResponse g6XmlResponse=new G6XmlResponse();
			try {
				ServerDevice serverDeviceBean = ClientCommands.getClientCommands().getRemoteDevice();
				if (serverDeviceBean!=null) {
					g6XmlResponse=serverDeviceBean.uploadCliScriptResourceData(ipAddress, httpsPort, resourceName, resource);
				}
				else
					g6XmlResponse.setResponseMessage("Client-Server communication error!");
			} 
			catch (Exception e) {
				loggerDeviceCommunication.severe(device.getDeviceAddress()+": "+e.getMessage());
				g6XmlResponse.setResponseMessage(e.getMessage());
			}
			return g6XmlResponse;
		}	
	}	
	/**
	 * Does nothing in client mode. The first call logs in to obtain a level, reports it through
	 * loginUpdateStatus, and records loggedIn and loginLevel on the DeviceObject. Later calls skip
	 * the login and only refresh the status with the stored level.
	 */
	public void login() {		
		if (ApplicationLogic.getApplicationLogicInstance().nmpClientMode==false){
			if (device.loggedIn==false) {
				int loginLevel=httpClient.login(device.getSecuredSessionUserNameG6 (), device.getSecuredSessionUserPasswordG6 (), device.getDeviceAddress(), httpsPort);
				httpClient.loginUpdateStatus(device.getSecuredSessionUserNameG6 (), device.getSecuredSessionUserPasswordG6 (), device.getDeviceAddress(), httpsPort,loginLevel);
				// These flags live on the device, not on this object, so any other instance built
				// for the same DeviceObject sees the same session state.
				device.loggedIn=true;
				device.loginLevel=loginLevel;
			}
			else
				httpClient.loginUpdateStatus(device.getSecuredSessionUserNameG6 (), device.getSecuredSessionUserPasswordG6 (), device.getDeviceAddress(), httpsPort,device.loginLevel);
		}
	}
	
	/**
	 * Ends the device session of the local HttpClient, so that the next login() opens a new one
	 * (e.g. under another user name). Client mode does nothing here.
	 */
	public void logout() {
		// Only acts in local mode with an existing session. Clearing loggedIn makes the next
		// login() take the first-login branch, and loginLevel 0 is what uploads send until then.
		if (ApplicationLogic.getApplicationLogicInstance().nmpClientMode==false && httpClient!=null && device.loggedIn) {
			httpClient.logout(device.getDeviceAddress(), httpsPort);
			device.loggedIn=false;
			device.loginLevel=0;
		}
	};
	
	/**
	 * Every document from the device is parsed with external general and parameter entities
	 * disabled and external DTD loading turned off. Parsing therefore uses only the bytes
	 * received.
	 */
	private static SAXBuilder createSAXBuilder() {
		SAXBuilder builder = new SAXBuilder();
		// Removing these setFeature calls would let the parser resolve external entities and DTDs
		// referenced by device documents.
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return builder;
	}
	
	/**
	 * Chooses the HTTPS port by plain TCP connects in a fixed order: first the port from the UDP
	 * frame "Y" field "HTTPS_PORT", then 1025, then 443. The first port that accepts is written to
	 * both the device and this object; if none does, 443 is set anyway.
	 */
	public void checkRemotePort() {

		// check UDP port
		boolean port_UDP_ok=false;
		try {
			if (device.checkDeviceUdpDataFrame("Y")==true) {
				// A missing or non-numeric HTTPS_PORT makes parseInt throw. The catch turns that
				// into a failed UDP probe, so the 1025 fallback runs.
				int port=Integer.parseInt(device.getUdpData("Y","HTTPS_PORT"));
				// The socket is opened and closed straight away only to test reachability; nothing
				// is sent.
				Socket serverSok = new Socket(device.getDeviceAddress(),port);
				serverSok.close();	
				// set device specific HTTPS port 
				device.setHttpsCommunicationPort(port);	
				httpsPort=port;
				port_UDP_ok=true;
			}
		} 
		catch (Exception e) {			
			port_UDP_ok=false;
		}
		// check port 1025
		boolean port_1025_ok=false;
		// Each later probe runs only if every earlier one failed, so the port found first is never
		// overwritten by a later probe.
		if (port_UDP_ok==false) {
			try {
				Socket serverSok = new Socket(device.getDeviceAddress(),1025);
				serverSok.close();	
				// set device specific HTTPS port 
				device.setHttpsCommunicationPort(1025);	
				httpsPort=1025;
				port_1025_ok=true;
			} 
			catch (Exception e) {			
				port_1025_ok=false;
			}
		}
		// check port 443
		boolean port_443_ok=false;
		if (port_UDP_ok==false && port_1025_ok==false) {
			try {
				Socket serverSok = new Socket(device.getDeviceAddress(),443);
				serverSok.close();	
				// set device specific HTTPS port 
				device.setHttpsCommunicationPort(443);	
				httpsPort=443;
				port_443_ok=true;
			} 
			catch (Exception e) {			
				port_443_ok=false;
			}
		}
		// For example, with no "Y" frame and both 1025 and 443 refusing, this still leaves port
		// 443 on the device and in httpsPort.
		if (port_1025_ok==false && port_443_ok==false && port_UDP_ok==false) {
			device.setHttpsCommunicationPort(443);	
			httpsPort=443;
		}
		
	}

}
