package com.selvevio.TMv2;

import com.fasterxml.jackson.databind.JsonNode;
import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.device.jsonApiSwitches.JsonHandler;
import com.selvevio.device.xmlG6Switches.utilities.XmlHandler;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceOperationLogic.DeviceSelvevioUdpGetSetData;
import com.selvevio.deviceOperationLogic.DeviceTypeAndStatus;
import com.selvevio.log.NmpLogManager;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class TopologyManager{
	private ApplicationLogic al 			= null;


	/**
	 * @param startDevice
	 *
	 * Function collects neighbouring data of particular device
	 * Information provided by this function will be used in building connectivity of particular device with others based on CDP, LLDP, SNMP  infos
	 *
	 * Returns all neighbours ip address of particular device, each with [local portNo, neighbour portNo]
	 */
	private HashMap<String, int[]> getChildren(DeviceObject startDevice){

		// Keyed by neighbour IP, so a neighbour seen twice keeps only the last ports written.
		// Value is {local port, port at neighbour}.
		HashMap<String, int[]> ip_list = new HashMap<>();  // this map is <ip, [component portNo, neighbour portNo]>

		// Collecting neighbour data from XML data
		if(startDevice.getDeviceType() == 110 || (startDevice.getDeviceType() == DeviceTypeAndStatus.LMMP_DEVICE && startDevice.checkDeviceUdpDataFrame("Y"))){
			if(startDevice.checkDeviceXmlDataFrame("lldp_config") &&
			   (XmlHandler.getXmlHandlerInstance().getValue_stax(startDevice, "lldp_config", XmlHandler.xpath_config_lldp_config_enable_lldp).equals("1") || XmlHandler.getXmlHandlerInstance().getValue_stax(startDevice, "lldp_config", XmlHandler.xpath_config_lldp_config_enable_cdp).equals("1")) &&
			   startDevice.checkDeviceXmlDataFrame("lldp_status")){
				int number_of_ports = 0;

				try {
					// If the port count is missing or not a number it stays 0 and no neighbours
					// are read.
					number_of_ports = Integer.parseInt(XmlHandler.getXmlHandlerInstance().getValue_stax(startDevice, "hardware_status", XmlHandler.xpath_status_hardware_num_of_ports));
				} catch (Exception e) {  }

				// The loop index is the local port number, counting from 0.
				for(int i = 0; i < number_of_ports; i++){
					String remote_ipAddress 	= XmlHandler.getXmlHandlerInstance().getValueIndexed_stax(startDevice, "lldp_status", XmlHandler.xpath_status_lldp_received_overview_mgmt_ip, i);
					String remote_port 			= XmlHandler.getXmlHandlerInstance().getValueIndexed_stax(startDevice, "lldp_status", XmlHandler.xpath_status_lldp_received_overview_port_identification, i);
					int port_address_at_neighbor = resolvePortId(remote_ipAddress, remote_port);

					// Slots without a valid IPv4 management address, such as ports with no
					// neighbour, are skipped.
					if(ApplicationLogic.getApplicationLogicInstance().isValidIPv4(remote_ipAddress)){
						ip_list.put(remote_ipAddress, new int[]{i, port_address_at_neighbor});
					}
				}
			}
		}

		// Collecting neighbour data from JSON data
		else if(startDevice.getDeviceType() == 112){
			try{
				if(startDevice.checkDeviceJsonDataFrame("/api/v1/discovery/cdp/neighbor-information") || startDevice.checkDeviceJsonDataFrame("/api/v1/discovery/lldp/neighbor-information")){
					
					JsonNode node				= null;

					// Collect CDP neighbour info
					node 						= JsonHandler.getJsonHandler().getDeviceJsonNode(startDevice, "/api/v1/discovery/cdp/neighbor-information");

					if(node != null && node.has("list")){
						node = node.get("list");
					
						if(node != null && node.isArray()){
							
							Iterator<JsonNode> nodeIterator = node.elements();
							
							while(nodeIterator.hasNext()){
								JsonNode n = nodeIterator.next();
	
								boolean isValid = true;
	
								isValid &= n.has("address");
								isValid &= n.has("portNo");
								isValid &= n.has("portThroughInterface");
	
								if(!isValid){ continue; }
	
	
								// address
								JsonNode address = n.get("address");
	
								if(address == null || !address.has("ip") || !address.get("ip").isArray()){ continue; }
								
								// Only the first address of the neighbour is used.
								JsonNode ip = address.get("ip").elements().next();
	
								if(!ip.has("addr") || !ApplicationLogic.getApplicationLogicInstance().isValidIPv4(ip.get("addr").asText())){ continue; }
	
								String remote_ip 		= ip.get("addr").asText();
								String local_portId		= n.get("portNo").asText();
								int local_port_no 		= resolvePortId(startDevice.getDeviceAddress(), local_portId);
								String remote_portId 	= n.get("portThroughInterface").asText();	
								int remote_port_no 		= resolvePortId(remote_ip, remote_portId);
	
								ip_list.put(remote_ip, new int[]{local_port_no, remote_port_no});
	
							}
						}
					}

					// Collect LLDP neighbour info
					node 						= JsonHandler.getJsonHandler().getDeviceJsonNode(startDevice, "/api/v1/discovery/lldp/neighbor-information");

					if(node != null && node.has("remote")){
						node = node.get("remote");
					
						if(node != null && node.isArray()){
	
							Iterator<JsonNode> nodeIterator = node.elements();
							
							while(nodeIterator.hasNext()){
								JsonNode n = nodeIterator.next();
	
								boolean isValid = true;
	
								isValid &= n.has("mgmtIP");
								isValid &= n.has("portNo");
								isValid &= n.has("portIdentification");
	
								if(!isValid){ continue; }
	
								// mgmtIP array
								JsonNode mgmtIP_array 	= n.get("mgmtIP");
	
								if(mgmtIP_array == null || !mgmtIP_array.isArray()){ continue; }
	
								JsonNode ip = mgmtIP_array.elements().next();
	
								if(ip == null || !ApplicationLogic.getApplicationLogicInstance().isValidIPv4(ip.asText())){ continue; }
	
			
								String remote_ip 		= ip.asText();
								String local_portId		= n.get("portNo").asText();
								int local_port_no 		= resolvePortId(startDevice.getDeviceAddress(), local_portId);
								String remote_portId 	= n.get("portIdentification").asText();	
								int remote_port_no 		= resolvePortId(remote_ip, remote_portId);
	
								ip_list.put(remote_ip, new int[]{local_port_no, remote_port_no});
							}
						}
					}

				}
			}
			catch(Exception e){
				NmpLogManager.getLogManager().debugLog(e);
			}
		}

		// Collecting neighbour data from JSON data
		else if(startDevice.getDeviceType() == 113){
			try{
				if(startDevice.checkDeviceJsonDataFrame("/api/v1/discovery/lldp/neighbors")){
					
					JsonNode node				= JsonHandler.getJsonHandler().getDeviceJsonNode(startDevice, "/api/v1/discovery/lldp/neighbors");

					if(node != null && node.has("ports")){
						node = node.get("ports");
					
						if(node != null && node.isArray()){
							
							Iterator<JsonNode> nodeIterator = node.elements();
							
							while(nodeIterator.hasNext()){
								JsonNode n = nodeIterator.next();

								boolean isValid = true;
								isValid &= n.has("port");
								isValid &= n.has("neighbourInfo");
	
								if(!isValid){ continue; }
	
								// neighbour data
								JsonNode neighbourInfo = n.get("neighbourInfo");
									
								// asText("") gives an empty string for a non-value node, which
								// fails the IPv4 check instead of passing on other text.
								if(neighbourInfo == null || !neighbourInfo.has("manageIpv4") ||
								   !ApplicationLogic.getApplicationLogicInstance().isValidIPv4(neighbourInfo.get("manageIpv4").asText("")) ||
								   !neighbourInfo.has("portID")){ continue; }
	
								String remote_ip 		= neighbourInfo.get("manageIpv4").asText();
								String local_portId		= n.get("port").asText();
								int local_port_no 		= resolvePortId(startDevice.getDeviceAddress(), local_portId);
								String remote_portId 	= neighbourInfo.get("portID").asText();	
								int remote_port_no 		= resolvePortId(remote_ip, remote_portId);
	
								ip_list.put(remote_ip, new int[]{local_port_no, remote_port_no});
							}
						}
					}

				}
			}
			catch(Exception e){
				NmpLogManager.getLogManager().debugLog(e);
			}
		}

		/// Collecting neighbour data from UDP data using CDP protocol (internal UDP protocol)
		else if(startDevice.getDeviceType() == 100){
			int number_of_available_neighbours 	= 0;
	
			if(startDevice.checkDeviceUdpDataFrame("H")){
				try {
					// The neighbour count is the sum of the three set counters; if any of them
					// fails to parse, the count stays 0 and the loop is skipped.
					number_of_available_neighbours = Integer.parseInt(startDevice.getUdpData("H", "START_SET"))+
														Integer.parseInt(startDevice.getUdpData("H", "USED_SETS"))+
														Integer.parseInt(startDevice.getUdpData("H", "LEFT_SETS"));
				} catch (Exception e) {  }
						
				DeviceSelvevioUdpGetSetData getData	= new DeviceSelvevioUdpGetSetData(startDevice);
	
				// The session is opened once for all entry reads and closed after the loop.
				getData.startSecuredSession(1000, false);
	
				String articleNumber = startDevice.getUdpData("M", "ARTNO");
	
				for(int j = 0; j < number_of_available_neighbours; j++){
					byte[] buforIn = getData.getCdpSwitchEntryInfo(j);
	
					if(buforIn != null){
						// get CDP ip address
						String remote_ip = getData.getDataFrom_CDP_ENTRY_I_frame("IP_ADDRESS", buforIn);
												
						
						// ip conversion: MS450 devices report the address bytes in reverse order
						if(articleNumber.startsWith("MS450")){
							try{
								String new_ip = "";
	
								String[] ip_frg = remote_ip.split("\\.");
	
								if(ip_frg != null && ip_frg.length == 4){
	
									for(int x = 3; x >= 0; x--){
										new_ip += ip_frg[x];
										
										if(x != 0){
											new_ip += ".";
										}
									}

									if(al.isValidIPv4(new_ip)){
										remote_ip = new_ip;
									}
								}
							}
							catch(Exception e){ }
						}	
	
						int local_port_no 	= -1;
	
						try {
							// Subtracting 1 converts the reported port number to a count from 0,
							// so port 1 becomes 0. If parsing fails it stays -1 and the entry is
							// dropped below.
							local_port_no = Integer.parseInt(startDevice.getUdpData("H", "PORT_NUMBER_ENTRY"+j)) - 1;
						} catch (Exception e) { }
	
	
						String remote_port 			= getData.getDataFrom_CDP_ENTRY_I_frame("PORT_ID", buforIn);
						int port_address_at_neighbor = resolvePortId(remote_ip, remote_port);
	
						if(local_port_no != -1 && al.isValidIPv4(remote_ip)){
							ip_list.put(remote_ip, new int[]{local_port_no, port_address_at_neighbor});
						}
					}
				}
	
				getData.closeSecuredSession();
	
			}
		}

		/// Collecting neighbour data from SNMP data
		else if(startDevice.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS657308PMX || 
		        startDevice.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_L2_IND_8x1G_RJ_2x1G_SFP  ||
		        startDevice.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_L2_DESK_8x1G_RJ_2x1G_SFP ||
				startDevice.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400980M ||
				startDevice.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400981M ||
				startDevice.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400990M){
			if(startDevice.getDeviceHashMapDataSNMP() != null){

				Set<String> keys = startDevice.getDeviceHashMapDataSNMP().keySet();

				Iterator<String> keysIterator = keys.iterator();

				while(keysIterator.hasNext()){
					String oid = keysIterator.next();
					
					if(oid.startsWith(".1.0.8802.1.1.2.1.4.1.1.4.")){
						// The try is per key, so one malformed entry is logged and skipped without
						// stopping the others.
						try {
							String index = oid.replaceAll(".1.0.8802.1.1.2.1.4.1.1.4.", "");
							
							// A missing address entry gives "", which fails the IPv4 check below,
							// so no entry is added. Embedded newlines are stripped before
							// validation.
							String ip 		= ((String) startDevice.getDeviceHashMapDataSNMP().getOrDefault(".1.0.8802.1.1.2.1.4.2.1.2." + index, "")).replaceAll("\n", "");
							
							// -1 marks a port that could not be resolved; the entry is still
							// stored if the IP is valid.
							int localPortNo 	= -1;
							int remotePortNo 	= -1;

							// Gets the local port number
							if(startDevice.getDeviceHashMapDataSNMP().containsKey(".1.0.8802.1.1.2.1.3.7.1.3." + index)){
								localPortNo 	= resolvePortId(startDevice.getDeviceAddress(), (String) startDevice.getDeviceHashMapDataSNMP().get(".1.0.8802.1.1.2.1.3.7.1.3." + index));
							}

							// Gets the remote port number
							if(startDevice.getDeviceHashMapDataSNMP().containsKey(".1.0.8802.1.1.2.1.4.1.1.7." + index)){
								remotePortNo 	= resolvePortId(ip, (String) startDevice.getDeviceHashMapDataSNMP().get(".1.0.8802.1.1.2.1.4.1.1.7." + index));
							}
	

							if(ApplicationLogic.getApplicationLogicInstance().isValidIPv4(ip)){
								ip_list.put(ip, new int[]{localPortNo, remotePortNo});
							}
						} catch (Exception e) {
							NmpLogManager.getLogManager().debugLog(e);
						}
					}
				}
			}
		}
		else if(startDevice.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_MS653410MX || 
				startDevice.getDeviceType() == DeviceTypeAndStatus.SNMP_NON_SELVEVIO ){
			if(startDevice.getDeviceHashMapDataSNMP() != null){

				Set<String> keys = startDevice.getDeviceHashMapDataSNMP().keySet();

				Iterator<String> keysIterator = keys.iterator();

				while(keysIterator.hasNext()){
					String oid = keysIterator.next();
					
					if(oid.startsWith(".1.0.8802.1.1.2.1.4.1.1.4.")){
						try {
							String index 					= oid.replaceAll(".1.0.8802.1.1.2.1.4.1.1.4.", "");
							
							int localPortNo 				= -1;
							int remotePortNo 				= -1;
							String ip  						= null;

							Set<String> keys_tmp 			= null;
							Iterator<String> keysIterator_tmp;

							// Gets the IP address, encoded in the OID of the management address entry
							keys_tmp 			= startDevice.getDeviceHashMapDataSNMP().keySet();
							keysIterator_tmp 	= keys_tmp.iterator();

							while(keysIterator_tmp.hasNext()){
								String oid_tmp = keysIterator_tmp.next();

								if(oid_tmp.startsWith(".1.0.8802.1.1.2.1.4.2.1.3." + index + ".1.")){
									String[] tmp = oid_tmp.replaceAll(".1.0.8802.1.1.2.1.4.2.1.3." + index + ".1.", "").split("\\.");

									if(tmp != null && tmp.length == 5 && tmp[0].equals("4")){
										if(startDevice.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_MS653410MX){
											ip = tmp[1] + "." + tmp[2] + "." + tmp[3] + "." + tmp[4];
										}
										else{
											ip = tmp[4] + "." + tmp[3] + "." + tmp[2] + "." + tmp[1];
										}
									}
									// Only the first key with this prefix is examined; if its
									// suffix is not five parts starting with "4", ip stays null
									// and no address is taken from any later key.
									break;
								}
							}

							// Gets the local port number
							if(index.split("\\.").length == 3){
								localPortNo = Integer.parseInt(index.split("\\.")[1]) - 1;
							}

							// Gets the remote port number
							if(startDevice.getDeviceHashMapDataSNMP().containsKey(".1.0.8802.1.1.2.1.4.1.1.7." + index)){
								remotePortNo 				= resolvePortId(ip, (String) startDevice.getDeviceHashMapDataSNMP().get(".1.0.8802.1.1.2.1.4.1.1.7." + index));
							}
	

							if(ApplicationLogic.getApplicationLogicInstance().isValidIPv4(ip)){
								ip_list.put(ip, new int[]{localPortNo, remotePortNo});
							}
						} catch (Exception e) {
							NmpLogManager.getLogManager().debugLog(e);
						}
					}
				}
			}
		}
		
		// Never null. It is empty for device types not handled here or when no neighbour data is
		// present.
		return ip_list;
	}

}
