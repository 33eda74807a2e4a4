/*
 * Reports whether the local network interface that owns a given address is up, and restarts
 * selected network services on request. These services are the SNMP session, the trap listener,
 * the BootP and ring error frame listeners, the discovery threads and the per-device datagram
 * sockets. Both methods are static and keep no state of their own; the restart reads mode flags
 * and configuration from the application logic singleton. Each service is stopped before it is
 * started again.
 */
package com.selvevio.network;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceList.DevicesList;
import com.selvevio.log.NmpLogManager;
import com.selvevio.tools.deviceDiscovery.DeviceDiscovery;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

public class NetworkInterfaces {

	/**
	 * @param usedInterfaceAddress Address of interface to be tested
	 * @return <code>true</code> if the interface owning this address is up, or if no such interface was found
	 */
	public static boolean isInterfaceUp( String usedInterfaceAddress ) {

		// Starts as true, so an address that matches no interface, or a failed enumeration,
		// reports the interface as up.
		boolean interfaceTest = true;	// Rückgabewert
		boolean interfaceFound = false;		// Interface war in der Liste enthalten

		try{
			Enumeration<NetworkInterface> ni = NetworkInterface.getNetworkInterfaces();
			NetworkInterface interf;
			InetAddress address;
			Enumeration<InetAddress> ia;

			while (ni.hasMoreElements()) {
				interf = ni.nextElement();
				if (interf.getInetAddresses().hasMoreElements()) {
					ia = interf.getInetAddresses();
					while(ia.hasMoreElements()){
						address = ia.nextElement();
						if(address.getHostAddress().equals(usedInterfaceAddress)){
							interfaceTest = interf.isUp();
							interfaceFound = true;
							break;
						}
					}
				}
				// The inner break only leaves the address loop; this one ends the interface scan
				// once a match is found.
				if (interfaceFound) {
					break;
				}
			}	// end of [while (ni.hasMoreElements()) ]
		} catch(Exception ex) {
			// interface state cannot be determined, keep the default result
		}
		return interfaceTest;
	}
	
	
	public static void restartNmpProfessionalNetworkServices(boolean restartDeviceCommunicationInterface,
							boolean restartSnmpTrapListener, boolean restartBootPListener,
							boolean restartDeviceDiscoveryListeners) {
		try {
			ApplicationLogic al = ApplicationLogic.getApplicationLogicInstance();
			// Client or server mode skips every restart.
			if(al.nmpClientMode || al.nmpServerMode)
				return;
			
			//SNMP Communication and TRAP Listener
			if(restartDeviceCommunicationInterface || restartSnmpTrapListener) {
				SnmpSession.stopSnmpSession();
				// Stopping first means this call creates a fresh session.
				SnmpSession.getInstance();
				SnmpTrapReceiver trapReceiver = SnmpTrapReceiver.getTrapReceiverInstance(false);
				if(trapReceiver != null)
					trapReceiver.stopSnmpTrapListener();

				// A missing "defSnmpTrapStart" key throws a NullPointerException, which the catch
				// below logs, skipping all later restarts.
				if(al.getApplicationConfigData().get("defSnmpTrapStart").equals("1")) {
					Thread.sleep(1000);
					trapReceiver = SnmpTrapReceiver.getTrapReceiverInstance(true);
					if(trapReceiver != null)
						trapReceiver.startSnmpTrapListener();
				}
			}
			
			//SwitchBootP and ring error frame listener
			UdpDatagramOperations udp = new UdpDatagramOperations();
			if(restartDeviceCommunicationInterface || restartBootPListener) {
				UdpDatagramOperations.stopSwitchBootPThread();
				udp.startSwitchBootPThread(DeviceDiscovery.getInstance());
				
				UdpDatagramOperations.closeRingErrorFrameSocket();
				udp.startSwitchRingErrorFrameListener();
			}
					
			//Devices Discovery
			if(restartDeviceDiscoveryListeners) {
				UdpDatagramOperations.closeDiscoverySockets();
				udp.startSwitchIpRequestThread(DeviceDiscovery.getInstance());
				udp.startUtepoDiscoveryThread(DeviceDiscovery.getInstance());
			}
			
			if(restartDeviceCommunicationInterface) {
				// Iterates over an array copy of the keys, not over the live key set.
				for(Object ipKey:DevicesList.getDevicesListInstance().getLogicTree().getDevicesList().keySet().toArray()) {
					if(ipKey != null) {
						DeviceObject device = DevicesList.getDevicesListInstance().getDeviceObject((String)ipKey);
						if(device != null) {
							device.closeDatagramSocket();
						}
					}
				}
			}
		}catch(Exception e) {
			// Any failure stops the remaining steps and is only logged.
			NmpLogManager.getLogManager().debugLog(e);
		}
	}
	
}
