/*
 * Runs client-requested device discovery on the server as a stateful remote bean. deviceDiscovery
 * publishes this bean through the static pointer, creates a fresh result map, starts up to two
 * background threads for the chosen search kinds and returns at once. Found devices are merged
 * into the map by addDiscoveredDeviceEntry, which keeps one entry per device, and the client reads
 * copies through getDiscoveryResults. finishDiscoveryProcedure drops the map and the pointer, so
 * results must be read before it is called.
 */
package com.selvevio.client_server.beans;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.client_server.server.ServerSettings;
import com.selvevio.device.teraMileChassis.utilities.Msp1000IpOperations;
import com.selvevio.deviceOperationLogic.DeviceGetSetDataSNMP;
import com.selvevio.log.NmpLogManager;
import com.selvevio.network.UdpDatagramOperations;

import java.util.HashMap;
import java.util.logging.Logger;

import javax.ejb.Remote;
import javax.ejb.Remove;
import javax.ejb.Stateful;

@Stateful
@Remote
public class ServerDeviceDiscoveryBean implements ServerDeviceDiscovery {

	private static Logger loggerDeviceDiscovery = NmpLogManager.getLogManager().getLogger(NmpLogManager.DefaultLogger.DeviceDiscovery);

	/**
	 * Points at the bean whose discovery started most recently. Each call to deviceDiscovery
	 * overwrites it, and that bean's finishDiscoveryProcedure clears it.
	 */
	public static ServerDeviceDiscoveryBean serverDeviceDiscovery = null;
	/**
	 * Maps device data arrays to the raw response bytes they came from; it is null before
	 * deviceDiscovery and after finishDiscoveryProcedure. Array keys hash and compare by identity,
	 * so a new array never replaces an old entry on its own, which is why addDiscoveredDeviceEntry
	 * scans for duplicates by hand.
	 */
	public HashMap<String[],byte[]> ipRequests = null;

	@Override
	public void deviceDiscovery(final boolean searchForNonMsSnmpDevices, final boolean macDiscovery, final boolean udpDiscovery,
			final boolean utepoDiscovery, final boolean snmpDiscovery, final boolean msp1000Discovery){
		loggerDeviceDiscovery.info("discovery initiated by client");
		try {
			serverDeviceDiscovery = this;
			// A new map per run, so results from an earlier discovery on this bean are not carried
			// over.
			ipRequests = new HashMap<>();

			// The UDP-based searches share one thread and run one after another in the order
			// below, so a slow search delays the ones after it.
			if (macDiscovery || udpDiscovery || utepoDiscovery) {
				new Thread(new Runnable() {
					  @Override
					  public void run() {
						    if(macDiscovery){
					    	  new UdpDatagramOperations().releaseSwitchIpRequest();
						     }
						    if(utepoDiscovery){
					    	  new UdpDatagramOperations().releaseUtepoDiscovery();
						     }
						    if(udpDiscovery){
								new UdpDatagramOperations().autoDiscovery(null);
						     }
					  }
					}).start();
			}

			if (snmpDiscovery || msp1000Discovery) {
				new Thread(new Runnable() {
					  @Override
					  public void run() {
							// Default new-device settings are imported in this thread before
							// either scan starts.
							ApplicationLogic.getApplicationLogicInstance().importServerDefaultNewDeviceSettings(ServerSettings.getServerSettingsInstance().getConfiguration());
						  if(snmpDiscovery) {
						    new DeviceGetSetDataSNMP(null,
									ApplicationLogic.getApplicationLogicInstance().getApplicationConfigData().get("defSnmpGet"),
									ApplicationLogic.getApplicationLogicInstance().getApplicationConfigData().get("defSnmpSet"),
									ApplicationLogic.getApplicationLogicInstance().getApplicationConfigData().get("defSnmpUsmUser"),
									ApplicationLogic.getApplicationLogicInstance().getApplicationConfigData().get("defSnmpAuthAlg"),
									ApplicationLogic.getApplicationLogicInstance().getApplicationConfigData().get("defSnmpAuthPass"),
									ApplicationLogic.getApplicationLogicInstance().getApplicationConfigData().get("defSnmpPrivAlg"),
									ApplicationLogic.getApplicationLogicInstance().getApplicationConfigData().get("defSnmpPrivPass"),
									ApplicationLogic.getApplicationLogicInstance().getApplicationConfigData().get("defSnmpContext"),
									1, 10, ApplicationLogic.getApplicationLogicInstance()).scanForSnmpDevices(null, searchForNonMsSnmpDevices);
						  }
							if(msp1000Discovery) {
							new Msp1000IpOperations().autoDiscovery(null);
							}
					  }
					}).start();
			}

		}catch(Exception e){
		}
	}

	@Override
	public HashMap<String[],byte[]> getDiscoveryResults(){
		try{
			HashMap<String[],byte[]> results = ipRequests;
			// With no discovery started, or after finish, results is null, so the synchronized
			// block throws and the catch returns null.
			synchronized(results){
				loggerDeviceDiscovery.info("discovery found "+results.size()+" devices");
				// A copy is returned so the client gets a fixed snapshot while discovery threads
				// keep adding to the live map.
				return new HashMap<>(results);
			}
		}catch(Exception e){
			return null;
		}
	}

	@Override
	public boolean sendIpRequest(String[] data, byte[] buforIn, String password){
		try{
			new UdpDatagramOperations().sendIpRequest(data, buforIn, password);
			return true;
		}catch(Exception e){
			return false;
		}
	}

	public void addDiscoveredDeviceEntry(byte[] buforIn, String[] device_data){
		// Responses arriving outside a running discovery are dropped.
		if(ipRequests==null) {
			return;
		}
		synchronized(ipRequests){
			boolean alreadyAdded = false;
			try{
					if(ipRequests!=null) {
					// Iterating over an array copy of the keys lets the loop remove and put
					// entries without a concurrent-modification error.
					for (Object data : ipRequests.keySet().toArray()) {
						// A response starting with 'S' counts as a duplicate when any stored key
						// has the same element 1, and is never stored in that case.
						if(buforIn[0] == (byte)'S' && ((String[])data)[1].equals(device_data[1])) {
							alreadyAdded = true;
							break;
						}
						// Otherwise entries match on element 5; only the first match is looked at,
						// and it is kept unless the rule below replaces it. For example, a stored
						// 'S' entry and a new 'Y' response with the same element 5 leave only the
						// new one.
						if(!((String[])data)[5].equals(device_data[5])) continue;
                        alreadyAdded = true;
						// replace the stored entry when the new response type takes precedence over the existing one
						if ( ((ipRequests.get(data)[0] == (byte) 'M') && (buforIn[0] == (byte) 0x04) && (buforIn[1] == (byte) 0xf2) && (buforIn[2] == (byte) 0xd7) && (buforIn[3] == (byte) 92)) ||
                                ((ipRequests.get(data)[0] == (byte) 'S') && (buforIn[0] == (byte) 0x04) && (buforIn[1] == (byte) 0xf2) && (buforIn[2] == (byte) 0xd7) && (buforIn[3] == (byte) 92)) ||
                                ((ipRequests.get(data)[0] == (byte) 'S') && (buforIn[0] == (byte) 'M'))  ||
                                ((ipRequests.get(data)[0] == (byte) 'M') && (buforIn[0] == (byte) 'Y'))  ||
                                ((ipRequests.get(data)[0] == (byte) 'S') && (buforIn[0] == (byte) 'Y'))) {
                            ipRequests.remove(data);
                            ipRequests.put(device_data, buforIn);
                        }
						break;
					}

					if (!alreadyAdded){
						ipRequests.put(device_data, buforIn);
					}
				}
			}catch(Exception e){
				// A short buffer or a short device array throws here and is only logged; the map
				// keeps whatever state it had.
				NmpLogManager.getLogManager().debugLog(e);
			}
		}
	}

	@Remove
	@Override
	public void finishDiscoveryProcedure(){
		try{
			if(ipRequests!=null){
				ipRequests.clear();
			}
			ipRequests = null;
			// The pointer is cleared only if it still points here, so finishing an older bean does
			// not detach a newer running discovery.
			if (serverDeviceDiscovery == this) {
				serverDeviceDiscovery = null;
			}
		}catch(Exception e){

		}
	}

}
