package com.selvevio.network;

import com.selvevio.eventManager.EventsConfig;
import com.fasterxml.jackson.databind.JsonNode;
import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.applicationLogic.IpRequestDisplayerInterface;
import com.selvevio.client_server.beans.ServerDeviceDiscoveryBean;
import com.selvevio.client_server.server.ServerSettings;
import com.selvevio.client_server.server.restApi.services.DevicesDiscoveryService;
import com.selvevio.device.jsonApiSwitches.JsonHandler;
import com.selvevio.device.xmlG6Switches.utilities.MD5Encrypter;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceOperationLogic.DeviceSelvevioUdpGetSetData;
import com.selvevio.eventManager.EventManager;
import com.selvevio.log.NmpLogManager;
import com.selvevio.tools.switchDhcpAutoconfig.SwitchDhcpAutoconfig;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Logger;

import org.apache.commons.codec.digest.Crypt;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.net.util.SubnetUtils;

/**
 * The Class UdpDatagramOperations.
 */
public class UdpDatagramOperations {
    
    /** The logger deviceDiscovery */
    private static Logger loggerDeviceDiscovery = NmpLogManager.getLogManager().getLogger(NmpLogManager.DefaultLogger.DeviceDiscovery);
    
    /** The logger deviceCommunication */
    private static Logger loggerDeviceCommunication = NmpLogManager.getLogManager().getLogger(NmpLogManager.DefaultLogger.DeviceCommunication);
    
    /** ipv6_discovery_used variable*/
    private boolean ipv6_discovery_used = false;
	
	/** The local_udp_port_bootp variable */
	private int local_udp_port_bootp = 67;

	/** The remote_udp_port_bootp variable */
	private int remote_udp_port_bootp = 68;
	
	/** The remote_udp_port variable */
	private int remote_udp_port = 1025;
	
	/** The remote_utepo_discovery variable */
	private int remote_utepo_discovery_port = 55000;
	
    /** The local_udp_port_ip_request variable */
    private int local_udp_port_ip_request = 8340;
    
    private int local_utepo_discovery = 55100;

	/** The remote_udp_port_g5_ip_request variable */
	private int remote_udp_port_g5_ip_request = 8341;
	
	/** The local_udp_port_ring_error variable */
	private int local_udp_port_ring_error = 8342;
	
    /** The broadcast_ip variable */
    private String broadcast_ipv4 = "255.255.255.255";
	
	/** The switch UDP socket for sending ip request variable */
	public static DatagramSocket switchIpReqSoc;
	
	/**
	 * This socket is static like the others, so there is one listener per process however many
	 * instances exist.
	 */
	public static DatagramSocket utepoDiscoverySoc;
	
	/** The switch UDP socket for sending bootp comunicate variable */
	public static DatagramSocket switchBootPSoc;
	
	/** The switch UDP socket for sending ring error from switch variable */
	public static DatagramSocket switchRingErrorFrame;
    
    /** The IPv6 multicast address variable */
    private String multicast_ipv6  = "FF02::1";
    
    /** devices discovery service */
    private DevicesDiscoveryService devicesDiscoveryService;


	
	public UdpDatagramOperations (){
        // This is read once here, so a later settings change applies only to objects created after
        // it.
        ipv6_discovery_used = ApplicationLogic.getApplicationLogicInstance().isIPv6ForDeviceDiscoveryUsed();
	}
    
    /**
     * Release switch ip request via UDP protocol.
     */
    public void releaseSwitchIpRequest (){
        // IPv4 always gets the release; IPv6 only when it was enabled at construction.
        releaseSwitchIpRequest_v4();
        if (ipv6_discovery_used) releaseSwitchIpRequest_v6();
	}
    
    /**
     * Release switch IPv4 ip request via UDP protocol.
     */
    private void releaseSwitchIpRequest_v4 () {
        try {
            String selectedInterfaceAddress = "0.0.0.0";
            if (ApplicationLogic.getApplicationLogicInstance().nmpServerMode) {
                // get IPv4 interface address selected in the server mode settings
                selectedInterfaceAddress = ServerSettings.getServerSettingsInstance().getConfiguration().getProperty("deviceDiscoveryIPv4InterfaceAddress", "0.0.0.0");
            } else {
                // get IPv4 interface address selected in the application settings
                selectedInterfaceAddress = ApplicationLogic.getApplicationLogicInstance().getApplicationConfigData().get("ipv4DiscoveryInterface");
            }
            loggerDeviceDiscovery.info("release IPv4 switch IpRequest via " + (selectedInterfaceAddress.equals("0.0.0.0") ? "all interfaces" : selectedInterfaceAddress));
            
			// prepare the payload
			byte[] request = new byte[3];
			request[1] = 5; // NMP request to release
			byte[]  buforOut = request;
			InetAddress remote = null;
            
			// prepare the UDP datagram
			remote = InetAddress.getByName(broadcast_ipv4); // destination address is the broadcast address
			DatagramPacket out = new DatagramPacket(buforOut, buforOut.length);
			out.setPort(remote_udp_port); // destination port
			out.setAddress(remote); // destination address
			out.setLength(buforOut.length);
		
            // send the UDP datagram via all IPv4 interfaces or only interface/IP selected in the server settings
            try {
                java.util.Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
                while (interfaces.hasMoreElements()) {
                    NetworkInterface networkInterface = interfaces.nextElement();
                    if (networkInterface.isLoopback()) continue;    // not use the loopback interface
                    for (InterfaceAddress interfaceAddress : networkInterface.getInterfaceAddresses()) {
                        if (!(interfaceAddress.getAddress() instanceof Inet4Address)) continue;    // not use IPv6 interfaces
                        // use only interface selected in the server settings or all interfaces (if selectedInterfaceAddress == 0.0.0.0)
                        if (!(selectedInterfaceAddress.equals("0.0.0.0") || selectedInterfaceAddress.equals(interfaceAddress.getAddress().getHostAddress()))) continue;
                        // getBroadcast() is null for interfaces without a broadcast address, so
                        // only broadcast-capable IPv4 networks get the request.
                        InetAddress broadcast = interfaceAddress.getBroadcast();
                        if (broadcast == null) continue;    // not use interfaces without broadcast (e.g. point-to-point)
                        // send the UDP datagram via the selected interface
                        try {
                            // Binding to the interface address on an ephemeral port makes the
                            // limited broadcast leave through that interface. Three sends 200 ms
                            // apart take at least 400 ms per address, and addresses are handled
                            // one after another on the caller's thread.
                            DatagramSocket socket = new DatagramSocket(0, interfaceAddress.getAddress());
                            socket.setBroadcast(true);
                            loggerDeviceDiscovery.fine("send UDP request " + ArrayUtils.toString(buforOut) + " via " + interfaceAddress);
                            socket.send(out);
                            // repeat sending the frame three times
                            Thread.sleep(200);
                            socket.send(out);
                            Thread.sleep(200);
                            socket.send(out);
                            socket.close();
                        } catch (Exception e) {
                            loggerDeviceDiscovery.fine("interface = " + interfaceAddress + " -> " + e.getMessage());
                        }
                    }
                }
            } catch (SocketException e){
                 loggerDeviceDiscovery.fine(e.getMessage());
            }
        }
        catch (Exception e) {
            loggerDeviceDiscovery.severe(e.getMessage());
        }
    }
    
    /**
     * Release switch IPv6 ip request via UDP protocol.
     */
    private void releaseSwitchIpRequest_v6 () {
        try {
            String selectedInterfaceAddress = "0:0:0:0:0:0:0:0";
            if (ApplicationLogic.getApplicationLogicInstance().nmpServerMode) {
                // get IPv6 interface address selected in the server mode settings
                selectedInterfaceAddress = ServerSettings.getServerSettingsInstance().getConfiguration().getProperty("deviceDiscoveryIPv6InterfaceAddress", "0:0:0:0:0:0:0:0");
            } else {
                // get IPv6 interface address selected in the application settings
                selectedInterfaceAddress = ApplicationLogic.getApplicationLogicInstance().getApplicationConfigData().get("ipv6DiscoveryInterface");
            }
            loggerDeviceDiscovery.info("release IPv6 switch IpRequest via " + (selectedInterfaceAddress.equals("0:0:0:0:0:0:0:0") ? "all interfaces" : selectedInterfaceAddress));
            
            // prepare the payload
			byte[] request = new byte[3];
			request[1] = 5; // NMP request to release
			byte[]  buforOut = request;
			InetAddress remote = null;
            // prepare the UDP datagram
            remote = InetAddress.getByName(multicast_ipv6); // destination address is the multicast address
            DatagramPacket out = new DatagramPacket(buforOut, buforOut.length);
            out.setPort(remote_udp_port); // destination port
            out.setAddress(remote); // destination address
            out.setLength(buforOut.length);
            // send the UDP datagram via all IPv6 interfaces or only interface/IP selected in the server settings
            try {
                java.util.Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
                while (interfaces.hasMoreElements()) {
                    NetworkInterface networkInterface = interfaces.nextElement();
                    if (networkInterface.isLoopback()) continue;    // not use the loopback interface
                    for (InterfaceAddress interfaceAddress : networkInterface.getInterfaceAddresses()) {
                        if (!(interfaceAddress.getAddress() instanceof Inet6Address)) continue;    // not use IPv4 interfaces
                        String ipv6Address = interfaceAddress.getAddress().getHostAddress();
                        // getHostAddress() appends a scope such as "%eth0" to link-local
                        // addresses, and it is cut off here. The comparison is textual, so the
                        // configured value must use the same uncompressed form,
                        // "fe80:0:0:0:1:2:3:4", not "fe80::1:2:3:4".
                        ipv6Address = (ipv6Address.indexOf("%") != -1 ) ? ipv6Address.substring(0,ipv6Address.indexOf("%")) : ipv6Address;
                        // use only interface selected in the server settings or all interfaces (if selectedInterfaceAddress == 0:0:0:0:0:0:0:0)
                        if (!(selectedInterfaceAddress.equals("0:0:0:0:0:0:0:0") || selectedInterfaceAddress.equals(ipv6Address))) continue;
                        // send the UDP datagram via the selected interface
                        try {
                            DatagramSocket socket = new DatagramSocket(0, interfaceAddress.getAddress());
                            socket.setBroadcast(true);
                            loggerDeviceDiscovery.fine("send UDP request " + ArrayUtils.toString(buforOut) + " via " + interfaceAddress);
                            socket.send(out);
                            // repeat sending the frame three times
                            Thread.sleep(200);
                            socket.send(out);
                            Thread.sleep(200);
                            socket.send(out);
                            socket.close();
                       } catch (Exception e) {
                           loggerDeviceDiscovery.fine("interface = " + interfaceAddress + " -> " + e.getMessage());
                       }
                   }
                }
            } catch (SocketException e){
                loggerDeviceDiscovery.fine(e.getMessage());
                NmpLogManager.getLogManager().debugLog(e);
            }
        }
        catch (Exception e) {
            loggerDeviceDiscovery.severe(e.getMessage());
            NmpLogManager.getLogManager().debugLog(e);
        }
	}
	
	/**
	 * Send ip request via UDP protocol.
	 *
	 * @param data the data
	 */
	public void sendIpRequest (String [] data, byte[] buforIn, String password) {
        loggerDeviceCommunication.info("data = " +ArrayUtils.toString(data));
        // Y-frame queries (first byte 0x59) need a password to build the credentials. With a null
        // password such a query falls through to the G5 signature test, which does not match, so
        // only a warning is logged. buforIn must hold at least 4 bytes for the G5 test.
        if (buforIn[0] == 0x59 && password != null) {
            sendG6IpRequest(data, buforIn, password);
        } else if (buforIn[0] == 0x04 && buforIn[1] == (byte)0xF2 && buforIn[2] == (byte) 0xD7 && buforIn[3] == 0x5C){
            sendG5IpRequest(data, buforIn);
        } else{
            loggerDeviceCommunication.warning("unknown format");
        }
    }
	
	/**
	 * Builds the fixed 92-byte G5 reply. Field offsets: 4–7 transaction ID and 69–70 client ID,
	 * both echoed from the query; 8–11 IP; 12–15 mask; 16–19 gateway; 20–25 MAC; 26–34 article (9
	 * bytes); 35–42 hostname (8); 43–67 switch name (25); 68 DHCP flag; 71–91 article extension
	 * (21). data holds DHCP, IP, mask, gateway, switch name, MAC, article and hostname at indices
	 * 0–7, and the extension at index 12.
	 */
	private void sendG5IpRequest(String [] data, byte[] buforIn){
		int maxSizeOut = 92;
		byte[] buforOut = new byte[maxSizeOut];
		
		// Set header
		buforOut[0] = 0x36;
		buforOut[1] = (byte)0xBD;
		buforOut[2] = (byte)0xC1;
		buforOut[3] = (byte)0x9A;
        
		// Set transaction ID from reference telegram
        for (int i = 4; i < 8; i++)
        {
            buforOut[i] = buforIn[i];
        }

		// Set IP address that user set in device discovery page
		String tmp1 = data[1];
		String tmp2 = tmp1.substring(0, tmp1.indexOf("."));
		buforOut[8] = (byte)Integer.parseInt(tmp2);
		tmp1 = tmp1.substring(tmp1.indexOf(".")+1);
		tmp2 = tmp1.substring(0, tmp1.indexOf("."));
		buforOut[9] = (byte)Integer.parseInt(tmp2);
		tmp1 = tmp1.substring(tmp1.indexOf(".")+1);
		tmp2 = tmp1.substring(0, tmp1.indexOf("."));
		buforOut[10] = (byte)Integer.parseInt(tmp2);
		tmp1 = tmp1.substring(tmp1.indexOf(".")+1);
		buforOut[11] = (byte)Integer.parseInt(tmp1);
		
		// Set subnet mask that user set in device discovery page
		tmp1 = data[2];
		tmp2 = tmp1.substring(0, tmp1.indexOf("."));
		buforOut[12] = (byte)Integer.parseInt(tmp2);
		tmp1 = tmp1.substring(tmp1.indexOf(".")+1);
		tmp2 = tmp1.substring(0, tmp1.indexOf("."));
		buforOut[13] = (byte)Integer.parseInt(tmp2);
		tmp1 = tmp1.substring(tmp1.indexOf(".")+1);
		tmp2 = tmp1.substring(0, tmp1.indexOf("."));
		buforOut[14] = (byte)Integer.parseInt(tmp2);
		tmp1 = tmp1.substring(tmp1.indexOf(".")+1);
		buforOut[15] = (byte)Integer.parseInt(tmp1);
		
		// Set gateway that user set in device discovery page
		tmp1 = data[3];
		tmp2 = tmp1.substring(0, tmp1.indexOf("."));
		buforOut[16] = (byte)Integer.parseInt(tmp2);
		tmp1 = tmp1.substring(tmp1.indexOf(".")+1);
		tmp2 = tmp1.substring(0, tmp1.indexOf("."));
		buforOut[17] = (byte)Integer.parseInt(tmp2);
		tmp1 = tmp1.substring(tmp1.indexOf(".")+1);
		tmp2 = tmp1.substring(0, tmp1.indexOf("."));
		buforOut[18] = (byte)Integer.parseInt(tmp2);
		tmp1 = tmp1.substring(tmp1.indexOf(".")+1);
		buforOut[19] = (byte)Integer.parseInt(tmp1);
		
		// Set MAC address that user set in device discovery page
		byte[] macByte = getBytesFromMac(data[5]);
		
		for (int i = 20; i < 26; i++) {
			buforOut[i] = macByte[i - 20];
		}
		
		// Set device article ID before sending ip request
		byte[] art = data[6].getBytes();
		// Each text field is cleared and then written in ascending offset order. A string longer
		// than its field spills into the next field, and that field's clearing then overwrites the
		// spill, so these blocks must keep this order. A string that runs past byte 91 throws
		// ArrayIndexOutOfBoundsException before anything is sent.
		for (int i = 26; i < 35; i++) {
			buforOut[i] = 0;
		}
		for (int i = 0; i < art.length; i++) {
			buforOut[26 + i] = art[i];
		}
		
		// Set Hostname before sending ip request
		byte[] buf = data[7].getBytes();
		for (int i = 0; i < 8; i++) {
			buforOut[i + 35] = 0;
		}
		for (int i = 35; i < 35 + buf.length; i++) {
			buforOut[i] = buf[i - 35];
		}
		
		// Set Switch Name before sending ip request
		buf = data[4].getBytes();
		for (int i = 0; i < 25; i++) {
			buforOut[i + 43] = 0;
		}
		for (int i = 43; i < buf.length+43; i++) {
			buforOut[i] = buf[i - 43];
		}
		
		// Set DHCP
		if (data[0].equals("1")) {
			// Only "1" enables DHCP here; unlike the Y frame, there is no method 2.
			buforOut[68] = 1;
		} else {
			buforOut[68] = 0;
		}
		
		// Set Client ID From reference telegram
        for (int i = 69; i < 71; i++)
        {
            buforOut[i] = buforIn[i];
        }		
		
		// Set article extension ID (ASCII String)
		byte[] extArt = data[12].getBytes();
		for (int i = 71; i < 92; i++) {
			buforOut[i] = 0;
		}
		for (int i = 0; i < extArt.length; i++) {
			buforOut[71+i] = extArt[i];
		}
		
		try {
			InetAddress remote = InetAddress.getByName(broadcast_ipv4);

			DatagramPacket out = new DatagramPacket(buforOut, buforOut.length);
			out.setPort(remote_udp_port_g5_ip_request);
			out.setAddress(remote);
			out.setLength(92);
			// send via interface/IP selected in the server settings
            String interfaceAddress = "0.0.0.0";
            if (ApplicationLogic.getApplicationLogicInstance().nmpServerMode) {
                interfaceAddress = ServerSettings.getServerSettingsInstance().getConfiguration().getProperty("deviceDiscoveryIPv4InterfaceAddress", "0.0.0.0");
            } else {
                interfaceAddress = ApplicationLogic.getApplicationLogicInstance().getApplicationConfigData().get("ipv4DiscoveryInterface");
            }
            if (interfaceAddress.equals("0.0.0.0")) {
                // send the UDP datagram via all IPv4 interfaces
                loggerDeviceCommunication.fine("send IP Config via all interfaces to "+broadcast_ipv4+":"+remote_udp_port_g5_ip_request);
                java.util.Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
                while (interfaces.hasMoreElements()) {
                    NetworkInterface networkInterface = interfaces.nextElement();
                    if (networkInterface.isLoopback()) continue;    // not use the loopback interface
                    for (InterfaceAddress interfaceAddress2 : networkInterface.getInterfaceAddresses()) {
                        if (!(interfaceAddress2.getAddress() instanceof Inet4Address)) continue;    // not use IPv6 interfaces
                        try {
                            DatagramSocket socket = new DatagramSocket(0, InetAddress.getByName(interfaceAddress2.getAddress().getHostAddress()));
                            socket.send(out);
                            socket.close();
                            loggerDeviceCommunication.fine("send IP Config via interface "+interfaceAddress2.getAddress().getHostAddress());
                        } catch (Exception e) {
                            loggerDeviceDiscovery.fine("interface = " + interfaceAddress + " -> " + e.getMessage());
                        }
                    }
                }
            } else {
                // send only via interface/IP selected in the server settings
                DatagramSocket socket = new DatagramSocket(0, InetAddress.getByName(interfaceAddress));
                socket.send(out);
                socket.close();
                loggerDeviceCommunication.fine("send IP Config via interface "+interfaceAddress+" to "+broadcast_ipv4+":"+remote_udp_port_g5_ip_request);
            }
		} catch (Exception e) {
            loggerDeviceCommunication.severe("send IP Config failed -> "+e.getMessage());
        }
	}
    
    /**
     * Send the IP configuration to a device answering with a Y discovery frame.
     * Frame versions below 4 use MD5, versions 4 and above use SHA-512;
     * from version 5 on the password is hashed with the salt received from the device.
     */
    private void sendG6IpRequest(String [] data, byte[] buforIn, String password) {
        try {
            // determine the frame version/subversion and the checksum length (16 bytes for MD5, 64 bytes for SHA-512)
            int fv = (buforIn[1] & 127);
            // Only the low 7 bits of byte 1 are the version; bit 7 is the reply flag, which the
            // outgoing header sets again. Version 4 already uses SHA-512 but keeps the 12-byte
            // header. Only from version 5 does the header grow to 52 bytes to carry the 40-byte
            // salt, and the size field moves with it.
            boolean sha512_used = (fv >= 4 ? true : false);
            int checksum_length = (sha512_used ? 64 : 16);
            String algorithm = (sha512_used ? "SHA-512" : "MD5");
            DeviceSelvevioUdpGetSetData udp = new DeviceSelvevioUdpGetSetData(null);
            // create header section of the frame
            byte[] section_header = new byte[fv <= 4 ? 12 : 52];
            section_header[0] = (byte)(((buforIn[1] & 127) >= 3) ? 0x79 : 0x59);    // frame ID (79 for ver. >= 3, 59 below)
            section_header[1] = (byte)(buforIn[1] | 128);      // frame version of the query with the reply bit set
            System.arraycopy(buforIn, 2, section_header, 2, 4); // copy bytes 2-5 from the query
            // generate random number and insert it to the section_header:
            SecureRandom sr = new SecureRandom();
            byte[] rndBytes = new byte[4];
            sr.nextBytes(rndBytes);
            System.arraycopy(rndBytes, 0, section_header, 6, 4);   // generated random number
            // Bytes 10–49 exist only in the 52-byte header, so this copy must stay under the same
            // version test that chose that header size. The salt is echoed back unchanged.
            if (fv >= 5) {
                System.arraycopy(buforIn, 10, section_header, 10, 40);  // salt
            }
            // The IP section from the query is edited in place and sent back, so bytes outside
            // offsets 8–20 keep the device's values. The section content must be at least 21 bytes
            // long.
            byte[] ip_bytes = udp.getSectionBytes(buforIn, 0);    // get the content of the IP section from the query
            if (data[0].equals("1")) {     // DHCP method = 1
                ip_bytes[8] = (byte)1;
            } else if (data[0].equals("2")) {
                ip_bytes[8] = (byte)2;
            } else {
                ip_bytes[8] = (byte)0; // static IP method = 0              
            }
            String original_ip = udp.getDataFrom_DISCOVERY_Y_frame("IPv4", buforIn);    //original (previous) IP address of the switch
            // The order here is IP address, then gateway, then subnet mask; in this frame the
            // gateway comes before the mask, unlike the G5 layout. Each string must split into
            // exactly four decimal parts, and each part is cast to a byte, so 256 becomes 0.
            String [] tmp = data[1].split("\\.");                        // IP address inserted by user
            ip_bytes[9] = (byte)Integer.parseInt(tmp[0]);
            ip_bytes[10] = (byte)Integer.parseInt(tmp[1]);
            ip_bytes[11] = (byte)Integer.parseInt(tmp[2]);
            ip_bytes[12] = (byte)Integer.parseInt(tmp[3]); 
            tmp = data[3].split("\\.");                                  // gateway  inserted by user
            ip_bytes[13] = (byte)Integer.parseInt(tmp[0]);
            ip_bytes[14] = (byte)Integer.parseInt(tmp[1]);
            ip_bytes[15] = (byte)Integer.parseInt(tmp[2]);
            ip_bytes[16] = (byte)Integer.parseInt(tmp[3]);
            tmp = data[2].split("\\.");                                  // subnet mask inserted by user
            ip_bytes[17] = (byte)Integer.parseInt(tmp[0]);
            ip_bytes[18] = (byte)Integer.parseInt(tmp[1]);
            ip_bytes[19] = (byte)Integer.parseInt(tmp[2]);
            ip_bytes[20] = (byte)Integer.parseInt(tmp[3]);
            // create the IP section of the frame
            byte[] section_ip = new byte[ip_bytes.length + 3];
            section_ip[0] = 0;  // IP section ID
            // Section lengths are two bytes big-endian, taken from bytes 2–3 of a four-byte int,
            // so lengths above 65535 lose their upper bits. Example: 300 becomes 0x01 0x2C.
            byte[] bytes = ByteBuffer.allocate(4).putInt(ip_bytes.length).array();
            section_ip[1] = bytes[2];
            section_ip[2] = bytes[3];
            System.arraycopy(ip_bytes, 0, section_ip, 3, ip_bytes.length);
            // create the User section of the frame           
            String deviceName = data[4];
            String deviceLocation = udp.getDataFrom_DISCOVERY_Y_frame("LOCATION", buforIn);
            String deviceGroup = udp.getDataFrom_DISCOVERY_Y_frame("GROUP", buforIn);
            // The section holds three length-prefixed strings: one length byte plus the bytes of
            // each. Example: name "sw1", an empty location and group "ab" give 1+3+1+0+1+2 = 8,
            // and the section array is 11 bytes. getBytes() uses the platform default charset, and
            // the lengths come from the same encoding, so the length bytes and contents agree.
            int sectionLenght = 1 + deviceName.getBytes().length + 1 + deviceLocation.getBytes().length + 1 + deviceGroup.getBytes().length;
            byte[] section_user = new byte[3 + sectionLenght];
            section_user[0] = 2;  // User section ID
            bytes = ByteBuffer.allocate(4).putInt(sectionLenght).array();
            section_user[1] = bytes[2];
            section_user[2] = bytes[3];
            int offset = 3;
            // A length byte holds only 0–255. Each string must fit that, since the cast keeps just
            // the low 8 bits while the copy writes every byte.
            section_user[offset] = (byte)deviceName.getBytes().length;
            bytes = deviceName.getBytes(); 
            System.arraycopy(bytes, 0, section_user, offset+1, bytes.length);
            offset = offset + 1 + bytes.length;
            section_user[offset] = (byte)deviceLocation.getBytes().length;
            bytes = deviceLocation.getBytes(); 
            System.arraycopy(bytes, 0, section_user, offset+1, bytes.length);
            offset = offset + 1 + bytes.length;
            section_user[offset] = (byte)deviceGroup.getBytes().length;
            bytes = deviceGroup.getBytes(); 
            System.arraycopy(bytes, 0, section_user, offset+1, bytes.length);
            // create the credentials section of the frame
            byte[] section_credentials = new byte[3 + checksum_length];
            // The credentials section is ID 3, a two-byte length, then the digest of the security
            // string computed below. Its length is the digest size of the chosen algorithm: 16 for
            // MD5, 64 for SHA-512.
            section_credentials[0] = 3;  // credentials section ID
            section_credentials[1] = 0;
            section_credentials[2] = (byte)checksum_length;
            String security = password;
            // encrypt the security password according to the frame version
            if (!sha512_used){  
                // MD5 frames
                String macAddress = data[5];                // MAC address inserted by user
                // The four random bytes in header bytes 6–9 are read back as one big-endian signed
                // int, so the decimal text in the security string may be negative: 0xFF 0xFF 0xFF
                // 0xFE gives "-2". The header and the security string must both come from the same
                // rndBytes.
                ByteBuffer wrapped = ByteBuffer.wrap(rndBytes);
                int rndNum  = wrapped.getInt();             // generated random number
                String md5Pass = new MD5Encrypter().md5CryptWithSalt(password, "MSG60");
                security = macAddress+"_"+rndNum+"_"+md5Pass;
            } else if (fv >= 5) {
                // use the salt received from switch
                String macAddress = data[5];                // MAC address inserted by user
                ByteBuffer wrapped = ByteBuffer.wrap(rndBytes);
                int rndNum  = wrapped.getInt();             // random number
                byte[] saltBytes = new byte[40]; 
                System.arraycopy(buforIn, 10, saltBytes, 0, 40);
                String salt = new String(saltBytes).trim();
                // Crypt.crypt picks the crypt variant from the salt's prefix, so the scheme is set
                // by the salt bytes the device sent, not here. trim() drops the zero padding of
                // the 40-byte field, along with any other characters up to U+0020 at either end.
                String hashedPass = Crypt.crypt(password.getBytes("UTF-8"), salt);
                security = macAddress+"_"+rndNum+"_"+hashedPass;
            } else {
                // use the password entered by user
                security = password;                 
            }
            // calculate the hash
            MessageDigest md = MessageDigest.getInstance(algorithm);
            byte[] thedigest = md.digest(security.getBytes("UTF-8"));
            // generate credentials part of the frame
            System.arraycopy(thedigest, 0, section_credentials, 3, checksum_length);
            // put frame size to the header
            int frame_size = section_header.length + section_ip.length + section_user.length + section_credentials.length;
            // The size field counts the whole datagram, including the trailing frame digest, so
            // checksum_length is added to frame_size. It is written big-endian from the low 16
            // bits of the int, at bytes 10–11 of the 12-byte header or bytes 50–51 of the 52-byte
            // header. Example: a 52-byte header, a 33-byte IP section, an 11-byte user section and
            // a 67-byte credentials section give frame_size 163, and the field holds 227 = 0x00
            // 0xE3.
            bytes = ByteBuffer.allocate(4).putInt(frame_size + checksum_length).array();
            section_header[(fv <= 4 ? 10 : 50)] = bytes[2];
            section_header[(fv <= 4 ? 11 : 51)] = bytes[3];                  
            // create the frame (without the checksum) using header, IP, user and credentials sections as input of the hash
            byte[] y_frame = new byte[frame_size];
            System.arraycopy(section_header, 0, y_frame, 0, section_header.length);
            System.arraycopy(section_ip, 0, y_frame, section_header.length, section_ip.length);
            System.arraycopy(section_user, 0, y_frame, section_header.length + section_ip.length, section_user.length);
            System.arraycopy(section_credentials, 0, y_frame, section_header.length + section_ip.length + section_user.length, section_credentials.length);

            // The size must already be in section_header, and copied into y_frame, before this
            // digest is taken, because the digest covers the header. If it were written later, the
            // appended checksum would not match the bytes sent. MessageDigest.digest resets the
            // instance, so reusing md after the credentials digest starts from a clean state.
            thedigest = md.digest(y_frame);
            // get interface setting
            String interfaceAddress = "0.0.0.0";
            if (ApplicationLogic.getApplicationLogicInstance().nmpServerMode) {
                interfaceAddress = ServerSettings.getServerSettingsInstance().getConfiguration().getProperty("deviceDiscoveryIPv4InterfaceAddress", "0.0.0.0");
            } else {
                interfaceAddress = ApplicationLogic.getApplicationLogicInstance().getApplicationConfigData().get("ipv4DiscoveryInterface");
            }
            // create the final frame = frame (without the checksum) + checksum
            byte[] buforOut = new byte[frame_size + checksum_length];
            System.arraycopy(y_frame, 0, buforOut, 0, y_frame.length);
            System.arraycopy(thedigest, 0, buforOut, y_frame.length, checksum_length);
            
            // check whether the original IP address of the switch is in the subnet of the selected interface
            boolean isInRange = false;
            NetworkInterface networkInterface = NetworkInterface.getByInetAddress(InetAddress.getByName(interfaceAddress));
            if (networkInterface != null) {
                networkInterface.getInterfaceAddresses().get(0).getNetworkPrefixLength();
                for (InterfaceAddress selectedAddress : networkInterface.getInterfaceAddresses()) {
                    if (!selectedAddress.getAddress().equals(InetAddress.getByName(interfaceAddress))) continue;
                    SubnetUtils utils = new SubnetUtils(interfaceAddress+"/"+selectedAddress.getNetworkPrefixLength());
                    SubnetUtils.SubnetInfo info = utils.getInfo();
                    isInRange = info.isInRange(original_ip);
                }
            }
            // select the destination address
            InetAddress remote = InetAddress.getByName(broadcast_ipv4);
            // The frame goes unicast to the switch only for versions below 3, and only when its
            // previous address is a real host address inside the selected interface's subnet.
            // Every other case, including all SHA-512 versions, uses the limited broadcast.
            if ((buforIn[1] & 127) < 3 && !original_ip.equals("0.0.0.0") && !original_ip.equals("255.255.255.255") && isInRange){
                remote = InetAddress.getByName(original_ip); // directly to the switch
            } else {
                remote = InetAddress.getByName(broadcast_ipv4); // to the broadcast
            }
			// send the UDP datagram
			DatagramPacket out = new DatagramPacket(buforOut, buforOut.length);
			out.setPort(remote_udp_port);
			out.setAddress(remote);
			out.setLength(buforOut.length);
			
            // send via interface/IP selected in the server settings
            if (interfaceAddress.equals("0.0.0.0")) {
                // send the UDP datagram via all IPv4 interfaces
                loggerDeviceCommunication.fine("send IP Config via all interfaces to "+ remote+":"+remote_udp_port);
                java.util.Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
                while (interfaces.hasMoreElements()) {
                    networkInterface = interfaces.nextElement();
                    if (networkInterface.isLoopback()) continue;    // not use the loopback interface
                    for (InterfaceAddress interfaceAddress2 : networkInterface.getInterfaceAddresses()) {
                        if (!(interfaceAddress2.getAddress() instanceof Inet4Address)) continue;    // not use IPv6 interfaces
                        try {
                            DatagramSocket socket = new DatagramSocket(0, InetAddress.getByName(interfaceAddress2.getAddress().getHostAddress()));
                            socket.send(out);
                            socket.close();
                            loggerDeviceCommunication.fine("send IP Config via interface "+interfaceAddress2.getAddress().getHostAddress());
                        } catch (Exception e) {
                            loggerDeviceDiscovery.fine("interface = " + interfaceAddress + " -> " + e.getMessage());
                        }
                   }
                }
            } else {
                // send only via interface/IP selected in the server settings
                DatagramSocket socket = new DatagramSocket(0, InetAddress.getByName(interfaceAddress));
                socket.send(out);
                socket.close();
                loggerDeviceCommunication.fine("send IP Config via interface "+interfaceAddress+" to "+remote+":"+remote_udp_port);
            }
        } catch (Exception e) {
            loggerDeviceCommunication.severe("send IP Config failed -> "+e.getMessage());
        }
    }
	
	/** The bootpcheck variable */
	private ArrayList <String> bootPcheck = new ArrayList<String>();
	
	/**
	 * Send boot p.
	 *
	 * @param data the data
	 * @param buforIn the butor in
	 */
	public void sendBootP (String [] data, byte[] buforIn){
		// Builds a 250-byte BOOTP reply from the request: op 2 (reply), with the request bytes
		// echoed except yiaddr 16–19 (data[0]), giaddr 24–27 (data[1]), sname 44–107 (data[4]) and
		// bytes 242–245 (data[2]). The request must be at least 242 bytes long.
		int maxSizeOut = 250;
		byte[] buforOut = new byte[maxSizeOut];
		
		// Set first byte for BOOT Reply
		buforOut[0] = 2;
		
		// Set rest of byte from bootp request up to byte 15
		for (int i = 1; i <= 15; i++){
			buforOut[i] = buforIn[i];
		}
		
		// Set IP address that user set in BOOT Server page
		String tmp1 = data[0];
		String tmp2 = tmp1.substring(0, tmp1.indexOf("."));
		buforOut[16] = (byte)Integer.parseInt(tmp2);
		tmp1 = tmp1.substring(tmp1.indexOf(".")+1);
		tmp2 = tmp1.substring(0, tmp1.indexOf("."));
		buforOut[17] = (byte)Integer.parseInt(tmp2);
		tmp1 = tmp1.substring(tmp1.indexOf(".")+1);
		tmp2 = tmp1.substring(0, tmp1.indexOf("."));
		buforOut[18] = (byte)Integer.parseInt(tmp2);
		tmp1 = tmp1.substring(tmp1.indexOf(".")+1);
		buforOut[19] = (byte)Integer.parseInt(tmp1);
		
		// Set rest of byte from bootp request up to byte 23
		for (int i = 20; i <= 23; i++){
			buforOut[i] = buforIn[i];
		}
		
		// Set gateway that user set in BOOT Server page
		tmp1 = data[1];
		tmp2 = tmp1.substring(0, tmp1.indexOf("."));
		buforOut[24] = (byte)Integer.parseInt(tmp2);
		tmp1 = tmp1.substring(tmp1.indexOf(".")+1);
		tmp2 = tmp1.substring(0, tmp1.indexOf("."));
		buforOut[25] = (byte)Integer.parseInt(tmp2);
		tmp1 = tmp1.substring(tmp1.indexOf(".")+1);
		tmp2 = tmp1.substring(0, tmp1.indexOf("."));
		buforOut[26] = (byte)Integer.parseInt(tmp2);
		tmp1 = tmp1.substring(tmp1.indexOf(".")+1);
		buforOut[27] = (byte)Integer.parseInt(tmp1);
		
		// Set rest of byte from bootp request up to byte 43
		for (int i = 28; i <= 43; i++){
			buforOut[i] = buforIn[i];
		}
		
		// Set name field (bytes 44-107) in BOOT response
		byte[] buf = data[4].getBytes();
		// sname is 64 bytes. A longer name runs into the file field, which the following copy from
		// the request overwrites; a name over 206 bytes throws.
		for (int i = 44; i <= 107; i++) {
			buforOut[i] = 0;
		}
		for (int i = 44; i < buf.length+44; i++) {
			buforOut[i] = buf[i - 44];
		}
		
		// Set rest of byte from bootp request up to byte 241
		for (int i = 108; i <= 241; i++){
			buforOut[i] = buforIn[i];
		}
		
		// Set server IP address that user set in BOOT Server page
		tmp1 = data[2];
		tmp2 = tmp1.substring(0, tmp1.indexOf("."));
		buforOut[242] = (byte)Integer.parseInt(tmp2);
		tmp1 = tmp1.substring(tmp1.indexOf(".")+1);
		tmp2 = tmp1.substring(0, tmp1.indexOf("."));
		buforOut[243] = (byte)Integer.parseInt(tmp2);
		tmp1 = tmp1.substring(tmp1.indexOf(".")+1);
		tmp2 = tmp1.substring(0, tmp1.indexOf("."));
		buforOut[244] = (byte)Integer.parseInt(tmp2);
		tmp1 = tmp1.substring(tmp1.indexOf(".")+1);
		buforOut[245] = (byte)Integer.parseInt(tmp1);
		
		// Set end option fields in response BOOT
		buforOut[(246)] = (byte)0x80;
		buforOut[(247)] = (byte)0x01;
		buforOut[(248)] = (byte)0x00;
		buforOut[(249)] = (byte)0xFF;
		
		try {
			InetAddress remote = InetAddress.getByName(broadcast_ipv4);
			
			DatagramPacket out = new DatagramPacket(buforOut, buforOut.length);
			out.setPort(remote_udp_port_bootp);
			out.setAddress(remote);
			out.setLength(250);
			// switchBootPSoc is set only by startSwitchBootPThread. After stopSwitchBootPThread it
			// is null, and this call throws NullPointerException, which these catch blocks do not
			// cover. I/O failures are dropped without a log.
			switchBootPSoc.send(out);
		} catch (UnknownHostException e) {
 		} catch (SocketException e){
 		}
		catch (IOException e){
		}
	}
	
	/**
	 * Auto discovery.
	 *
	 * @param displayer the displayer can be null, and results are only returned
	 * @return this method return hash map that contain keys (String ip address of founded device),
	 * and can be use to collect from this map founded devices.
	 *
	 */
	public HashMap <String,String[]> autoDiscovery (Object displayer){
		// This map contain informations : IP (String),Device Name (String)
		// Article Number (String)
		HashMap<String, String []> results = new HashMap <String, String []>();
		
		// sending socket
		DatagramSocket socket = null;
		
		InetAddress remote = null;
		
		// Sends one request and collects replies until 12 seconds pass with none. The timeout
		// applies to each receive, so every reply restarts the window. Replies are keyed by IP, so
		// a second reply from the same address replaces the first. The socket is closed only on
		// the timeout path; any other exception ends collection and returns what was gathered so
		// far.
		try	{

			// try to send broadcast
			// get broadcast address
			remote = InetAddress.getByName(broadcast_ipv4);
			byte[] request = new byte[2];
			request[1] = 1;
			byte[]  buforOut = request;
			
			// create packet
			DatagramPacket out = new DatagramPacket(buforOut, buforOut.length);
			out.setPort(remote_udp_port);
			out.setAddress(remote);
			out.setLength(2);
			
			// create data structures for response
			int maxSizeIn = 1024;
			byte[]  buforIn = new byte[maxSizeIn];
			
			// create response packet
			DatagramPacket in = new DatagramPacket(buforIn, buforIn.length);
			
			String interfaceAddress = "0.0.0.0";
			if (ApplicationLogic.getApplicationLogicInstance().nmpServerMode) {
			    interfaceAddress = ServerSettings.getServerSettingsInstance().getConfiguration().getProperty("deviceInterfaceAddress", "0.0.0.0");
			}
			else {
			    interfaceAddress = ApplicationLogic.getApplicationLogicInstance().getApplicationConfigData().get("defSnmpTrapInterface");
			}
			// This socket is bound from the device-interface setting ("deviceInterfaceAddress" in
			// server mode, "defSnmpTrapInterface" otherwise), not from the discovery-interface
			// settings the release methods use.
			socket = new DatagramSocket(0, InetAddress.getByName(interfaceAddress));
			
			// receive response
			socket.setSoTimeout(12000);// after 12 seconds timeout
			socket.send(out);
			while (true) {
				socket.receive(in);
				byte[] buforIn_copy = Arrays.copyOf(buforIn, buforIn.length);
				
				// if frame for G5 and G4 ethernet switch
				if (buforIn_copy[0] == 77){
					// get ip address from response
					String temp = "";
					int counter = 0;
					for (int i = 27; i>23; i--)
					{
						if(counter<3){
							temp += (buforIn_copy[i]&0xFF)+".";
						}
						else{
							temp += (buforIn_copy[i]&0xFF);
						}
						counter++;
					}
					String address, data[];
					address = temp;
					data = new String[2];
					byte[] x;
					
					// get Device Name from response
					int iii = 0;
					x = new byte[25];
					// The name is at 38–62 (25 bytes), the article at 1–9 and the serial at 10–17.
					// deleteNullCharacters cuts each at its first zero byte.
					for (int i = 38; i < 63; i++){
						x[iii++] = buforIn_copy[i];
					}
					data[0] = new String(deleteNullCharacters(x));
					temp = "";
					
					// get Article Number from response
					iii = 0;
					x = new byte[9];
					for (int i = 1; i < 10; i++) {
						x[iii++] = buforIn_copy[i];
					}
					temp = new String (deleteNullCharacters(x));
					
					// When the 9-byte article contains "MSxxx", the 21-byte field at 189–209 is
					// used as the article instead.
					if (temp.indexOf("MSxxx") != -1)
					{
						temp = "";
						iii = 0;
						x = new byte[21];
						for (int i = 189; i < 210; i++){
							x[iii++] = buforIn_copy[i];
						}
						temp = new String(deleteNullCharacters(x));
					}
					data[1] = temp;
					
					// put Device IP, Device Name and Article Number into
					// HashMap results
					results.put(address, data);
					
					// create array for IP requests table model
					String [] tab = new String[13];
					
					for (int i = 0; i < 13; i++){
						tab[i] = "";
					}
					
					// Set DHCP enable or disable
					try {
						 int bitNo = 0;
						 // The DHCP flag is bit 0 of byte 95; the mask is at 85–88, the gateway at
						 // 89–92 and the MAC at 18–23. Each field is read in its own try, so a
						 // failing one leaves "" and the rest still fill.
						 tab[0] = DeviceSelvevioUdpGetSetData.getBitFromByte(buforIn_copy[95],bitNo)?"1":"0";
					 }catch (NumberFormatException e1) {
					 }
					
					// Set Device IP from discovery frame
					tab[1] = in.getAddress().getHostAddress();
				
					// Set Subnetmask IP from discovery frame
					try
					{
						byte[] copy = new byte[4];
						System.arraycopy(buforIn_copy, 85, copy, 0, copy.length);
						tab[2] = DeviceSelvevioUdpGetSetData.getIpStringFromBytes (copy,false);
					}catch(Exception ete)
					{
					}
					
					// Set Gateway IP from discovery frame
					try
					{
						byte[] copy = new byte[4];
						System.arraycopy(buforIn_copy, 89, copy, 0, copy.length);
						tab[3] = DeviceSelvevioUdpGetSetData.getIpStringFromBytes (copy,false);
					}catch(Exception ete){
					}
					
					// Add device name from discovery frame
					tab[4] = data[0];
					
					// Add device device MAC address from discovery frame
					try
					{
						byte[] copy = new byte[6];
						System.arraycopy(buforIn_copy, 18, copy, 0, copy.length);
						tab[5] = getMAC (copy);
					}catch(Exception ete)
					{
					}
					
					// Add device article number into array
					tab[6] = data[1];
					
					// add device serial number into array
					try{
						byte[] copy = new byte[8];
						System.arraycopy(buforIn_copy, 10, copy, 0, copy.length);
						tab[7] = new String(deleteNullCharacters(copy));
					}catch(Exception ete)
					{
					}
					// The displayer is called only in standalone mode (neither server nor client).
					// In client mode the device goes only into results.
					if (ApplicationLogic.getApplicationLogicInstance().nmpServerMode && ServerDeviceDiscoveryBean.serverDeviceDiscovery != null) {
					    ServerDeviceDiscoveryBean.serverDeviceDiscovery.addDiscoveredDeviceEntry(buforIn_copy, tab);
					} else if (!ApplicationLogic.getApplicationLogicInstance().nmpServerMode && !ApplicationLogic.getApplicationLogicInstance().nmpClientMode && displayer != null) {
					    ((IpRequestDisplayerInterface)displayer).displayIpRequest(tab, buforIn_copy, false);
					}
				} else if (buforIn_copy[0] == 89) {
                    DeviceSelvevioUdpGetSetData udp = new DeviceSelvevioUdpGetSetData(null);
                    // get ip address from response
                    String address = in.getAddress().getHostAddress();
                    String data[] = new String[2];
                    // get Device Name from response
                    data[0] = udp.getDataFrom_DISCOVERY_Y_frame("NAME", buforIn_copy);
                    // get Article Number from response
                    data[1] = udp.getDataFrom_DISCOVERY_Y_frame("ARTNO", buforIn_copy);
					// Y (89) replies are only added to results; their checksum is not checked on
					// this path, unlike in the listener.
					results.put(address, data);
				} else if (buforIn_copy[0] == 8) {
                    // get ip address from response
                    String address = in.getAddress().getHostAddress();
                    String data[] = new String[2]; 
                    // get Device Name from response
                    data[0] = "Switch - Secured Session Required";
                    // get Article Number from response
                    data[1] = "";   
                    // Type 8 replies are stored with a fixed placeholder name and an empty
                    // article.
                    results.put (address, data);                    
                }
				// A fresh buffer for each reply also clears bytes left over from a longer earlier
				// reply.
				buforIn = new byte[maxSizeIn];
				in = new DatagramPacket(buforIn, buforIn.length);
			}
		}catch (SocketTimeoutException e) {
			try{
				// close sending socket
				if (socket != null) {
					socket.close();
				}
			}catch (Exception ee){
			}
		}catch (Exception e) {
		}
		return results;
	}
	

	/**
	 * Start switch ip request thread.
	 *
	 * @param displayer the displayer can be null (no GUI and in MSC)
	 * @return true, if successful
	 */
    public boolean startSwitchIpRequestThread (final Object displayer) 
    {
        devicesDiscoveryService = new DevicesDiscoveryService();
		boolean test = false;
		
		try {
			String interfaceAddress = "0.0.0.0";
			// The socket is bound on all addresses to fixed port 8340. A second call while the
			// first socket is open fails to bind and returns false; the static field keeps the
			// running socket and its thread continues.
			switchIpReqSoc = new DatagramSocket(local_udp_port_ip_request, InetAddress.getByName(interfaceAddress));
			test = true;
		}catch (Exception e) {
            debug("startSwitchIpRequestThread (port: "+local_udp_port_ip_request+")", e);
			test = false;
		}
		if (test)
		{
			// The loop runs until switchIpReqSoc is closed. Closing makes receive throw, which
			// ends the thread through the outer catch. Any exception not caught per frame ends the
			// listener the same way, such as a failing displayer cast in the G5 branch.
			Thread thread = new Thread(new Runnable () {
                public void run()
                {
                    try {
                        int maxSizeIn = 1024;
                        byte[] buforIn = new byte[maxSizeIn];
                        
                        DatagramPacket in = new DatagramPacket(buforIn, buforIn.length);
                        String [] tab;
                        byte[] tmp;
                        // The tab layout is shared by all discovery paths: 0 DHCP, 1 IP, 2 mask, 3
                        // gateway, 4 name, 5 MAC, 6 article, 7 host or serial, 8–11 client ID, 12
                        // article extension.
                        tab = new String[13];
                        tmp = new byte[6];
                        // forever loop
                        while (!switchIpReqSoc.isClosed())
                        {
                            switchIpReqSoc.receive(in);
                            loggerDeviceDiscovery.info("received discovery response from "+in.getAddress().getHostAddress());
                            
                            // The address family is decided from the text of the source address.
                            // The G5 and NMP formats are accepted only over IPv4.
                            boolean isIpv4Response = ApplicationLogic.getApplicationLogicInstance().isValidIPv4(in.getAddress().getHostAddress());
                            boolean isIpv6Response = ApplicationLogic.getApplicationLogicInstance().isValidIPv6(in.getAddress().getHostAddress());
                            
                            // filter only IP request frame
                            if (isIpv4Response && buforIn[0] == 4 && buforIn[1] == (byte)242 && buforIn[2] == (byte)215 && buforIn[3] == (byte)92)
                            {
                                // clear array of string
                                for (int i = 0; i< 13; i++){
                                    tab[i] = "";
                                }
                                // get DHCP
                                if (buforIn[68]==(byte)0){
                                    tab[0] = "0"; // disable
                                }
                                else{
                                    tab[0] = "1"; // enable
                                }
                                // get IP
                                tab[1] = "";
                                for (int i = 8; i < 12; i++)
                                {
                                    tab[1] += getStringData(buforIn[i]);
                                    if (i < 11)
                                        tab[1]+=".";
                                }
                                // get SUBNET MASK
                                tab[2]="";
                                for (int i = 12; i < 16; i++)
                                {
                                    tab[2] += getStringData(buforIn[i]);
                                    if (i <15)
                                        tab[2] += ".";
                                }
                                // get GATEWAY
                                tab[3] = "";
                                for (int i = 16; i < 20; i++)
                                {
                                    tab[3] += getStringData(buforIn[i]);
                                    if (i <19)
                                        tab[3] +=".";
                                }
                                // get NAME
                                tab[4] = "";
                                byte[] copy = new byte[25];
                                System.arraycopy(buforIn, 43, copy, 0, copy.length);
                                String data = new String (deleteNullCharacters(copy));
                                tab[4] = data;
                                // get MAC
                                tab[5] = "";
                                for (int i = 20; i < 26; i++)
                                {
                                    tmp[i-20] = buforIn[i];
                                }
                                tab[5] = getMAC (tmp);
                                // get ARTER
                                tab[6] = "";
                                for (int i = 26; i < 35; i++){
                                    // Unlike the name, the article and host fields are taken at
                                    // their full 9 and 8 bytes, zero padding included.
                                    tab[6] = tab[6]+(char)buforIn[i];
                                }
                                // get HOST
                                tab[7] = "";
                                for (int i = 35; i < 43; i++){
                                    tab[7] = tab[7]+(char)buforIn[i];
                                }
                                
                                tab[8] = "";
                                tab[9] = "";
                                tab[10] = "";
                                tab[11] = "";
                                       
                                //CLIENT_ID
                                for (int i = 4; i < 8; i++)
                                {
                                    // tab[8] to tab[11] receive bytes 4–7 as signed decimals, so
                                    // 0xFF becomes "-1".
                                    tab[4+i] = buforIn[i] + "";
                                }
                                       
                                //ARTER_EXTENSION
                                tab[12] = "";
                                for (int i = 71; i < 92; i++)
                                {
                                    tab[12] = tab[12] + (char)(buforIn[i]);
                                }
                                       
                                // With DHCP on and no address yet, the datagram's source address
                                // is shown as the IP.
                                if (tab[0].equals("1") && tab[1].equals("0.0.0.0"))
                                {
                                    tab[1] = in.getAddress().getHostAddress();
                                }
                                if (ApplicationLogic.getApplicationLogicInstance().nmpServerMode) {
                                    // MSC
                                    if (ServerDeviceDiscoveryBean.serverDeviceDiscovery != null) {
                                        ServerDeviceDiscoveryBean.serverDeviceDiscovery.addDiscoveredDeviceEntry(buforIn, tab);
                                    }
                                    HashMap<String[],byte[]> ipRequest = new HashMap<String[],byte[]>();
                                    ipRequest.put(tab, buforIn);
                                }
                                else {
                                    // client
                                    ((IpRequestDisplayerInterface)displayer).displayIpRequest(tab, buforIn, false);
                                }
                                loggerDeviceDiscovery.info("received G5 or older discovery response from "+tab[1]);
                                // tab and the buffer were handed to the displayer or bean. Fresh
                                // arrays stop the next receive from changing what they hold.
                                buforIn = new byte[maxSizeIn];
                                in = new DatagramPacket(buforIn, buforIn.length);
                                tab = new String[13];
                                tmp = new byte[6];
                            }
                                // NMP protocol discovery frame
                            else if (isIpv4Response && buforIn[0] == 5 && buforIn[1] == (byte)242 && buforIn[2] == (byte)215 && buforIn[3] == (byte)92)
                            {
                                // NMP frames are handled only in server mode: MAC at 37–42,
                                // firmware at 86–98, boot file name at 210–338. Only strings are
                                // passed on, so the buffer is reused.
                                if (ApplicationLogic.getApplicationLogicInstance().nmpServerMode)
                                {
                                    byte [] copy = new byte[6];
                                    System.arraycopy(buforIn, 37, copy, 0, copy.length);
                                    String macAddress = getMAC(copy);
                                    copy = new byte [13];
                                    System.arraycopy(buforIn, 86, copy, 0, copy.length);
                                    String currentFirmwareVersion = new String (deleteNullCharacters(copy));
                                    copy = new byte [129];
                                    System.arraycopy(buforIn, 210, copy, 0, copy.length);
                                    String bootFileName = new String (deleteNullCharacters(copy));
                                    SwitchDhcpAutoconfig.getSwitchDhcpAutoconfig().createTask(in.getAddress().getHostAddress(), macAddress, currentFirmwareVersion, bootFileName);
                                }
                            }
                            
                            // IP Configuration version 2 and above discovery response
                            else if ((isIpv4Response || isIpv6Response) && buforIn[0] == 89 && (buforIn[1] & 128) == 128 && (buforIn[1] & 127) >= 2) {
                                // Each Y frame is handled in its own try, so a frame with a bad
                                // size field or a failing displayer is logged and the listener
                                // keeps running. Only versions 2 and above with the reply bit set
                                // reach here.
                                if (isIpv4Response) {
                                    try {
                                        handleIpRequestDiscoveryFrame_v4(displayer, in.getAddress().getHostAddress(), buforIn);
                                    } catch (Exception e) {
                                        debug("handleIpRequestDiscoveryFrame_v4", e);
                                    }
                                }
                                else if (isIpv6Response) {
                                    try {
                                        handleIpRequestDiscoveryFrame_v6(displayer, in.getAddress().getHostAddress(), buforIn);
                                    } catch (Exception e) {
                                        debug("handleIpRequestDiscoveryFrame_v6", e);
                                    }
                                }
                                
                                buforIn = new byte[maxSizeIn];
                                in = new DatagramPacket(buforIn, buforIn.length);
                            }
                        }
                    } catch (Exception e) {
                        debug("startSwitchIpRequestThread_v4", e);
                    }
                }
			});

			thread.setName("SwitchIPRequestsListenerThread");
			// run the thread only if created socket is correct
			thread.start();
		}
		return test;
	}

    /**
     * Handle discovery frame version 2 and above for IPv4.
     *
     * @param displayer the displayer
     * @param srcIp the IPv4 source address of the frame
     * @param buforIn the frame in the byte array
     */
	private void handleIpRequestDiscoveryFrame_v4(Object displayer, String srcIp, byte[] buforIn) throws NoSuchAlgorithmException {
        String[] tab = new String[13];
        for (int i = 0; i < 13; i++) {
            tab[i] = "";
        }
        DeviceSelvevioUdpGetSetData udp = new DeviceSelvevioUdpGetSetData(null);
        // get the frame size
        int fs = Integer.parseInt(udp.getDataFrom_DISCOVERY_Y_frame("FS", buforIn));
        // FS comes from the frame itself and includes the trailing checksum. It must lie between
        // checksum_length and the 1024-byte receive buffer; otherwise the array operations throw
        // and the caller logs the frame as failed.
        byte [] frame = new byte[fs];
        System.arraycopy(buforIn, 0, frame, 0, fs);
        // get frame version/subversion
        int fv = (buforIn[1] & 127);
        // check the frame checksum
        boolean sha512_used = (fv >= 4 ? true : false);
        int checksum_length = (sha512_used ? 64 : 16);
        // Example: version 5 with FS 227 hashes bytes 0–162 with SHA-512 and compares the result
        // with bytes 163–226. Versions below 4 use MD5 and the last 16 bytes.
        byte[] y_frame = new byte[fs - checksum_length]; 
        System.arraycopy(frame, 0, y_frame, 0, fs - checksum_length);
        byte[] checksum = new byte[checksum_length];
        System.arraycopy(frame, frame.length - checksum_length, checksum, 0, checksum_length); // put checksum from the frame
        String algorithm = (sha512_used ? "SHA-512" : "MD5");
        MessageDigest md = MessageDigest.getInstance(algorithm);
        byte[] checksum_calculated = md.digest(y_frame);
        loggerDeviceDiscovery.fine("received IPv4 G6/G7/G6s discovery response: version "+fv +", alg = "+algorithm+", is_checksum_correct = " + Arrays.equals(checksum, checksum_calculated));
        // A frame whose trailing digest does not match is dropped after the fine log line.
        if (Arrays.equals(checksum, checksum_calculated)) {
            // checksum is correct, the frame is correct
            // get DHCP
            tab[0] = udp.getDataFrom_DISCOVERY_Y_frame("DHCP", buforIn);
            // get IP
            tab[1] = udp.getDataFrom_DISCOVERY_Y_frame("IPv4", buforIn);
            // get SUBNET MASK
            tab[2] = udp.getDataFrom_DISCOVERY_Y_frame("MASK", buforIn);
            // get GATEWAY
            tab[3] = udp.getDataFrom_DISCOVERY_Y_frame("GATE", buforIn);
            // get NAME
            tab[4] = udp.getDataFrom_DISCOVERY_Y_frame("NAME", buforIn);
            // get MAC
            tab[5] = udp.getDataFrom_DISCOVERY_Y_frame("MAC", buforIn);
            // get ARTER
            tab[6] = udp.getDataFrom_DISCOVERY_Y_frame("ARTNO", buforIn);
            // get SERIAL NUMBER
            tab[7] = udp.getDataFrom_DISCOVERY_Y_frame("SERNO", buforIn);
            // CLIENT_ID
            tab[8] = udp.getDataFrom_DISCOVERY_Y_frame("TID1", buforIn);
            tab[9] = udp.getDataFrom_DISCOVERY_Y_frame("TID2", buforIn);
            tab[10] = udp.getDataFrom_DISCOVERY_Y_frame("TID3", buforIn);
            tab[11] = udp.getDataFrom_DISCOVERY_Y_frame("TID4", buforIn);
            // ARTER_EXTENSION
            tab[12] = "";   // not used
            // in case of DHCP set ip address from the source of discovery frame
            if ((tab[0].equals("1") || tab[0].equals("2")) && tab[1].equals("0.0.0.0")) {
                tab[1] = srcIp;
            }
            if (ApplicationLogic.getApplicationLogicInstance().nmpServerMode) {
                // devicesDiscoveryService is always set here, because this method runs only on the
                // listener thread, which startSwitchIpRequestThread starts after assigning it.
                // Subscribers are notified before the bean is updated.
                devicesDiscoveryService.sendDataToSubscribers(tab, buforIn);
                // MSC
                if (ServerDeviceDiscoveryBean.serverDeviceDiscovery != null) {
                    ServerDeviceDiscoveryBean.serverDeviceDiscovery.addDiscoveredDeviceEntry(buforIn, tab);
                }
                HashMap<String[], byte[]> ipRequest = new HashMap<String[], byte[]>();
                ipRequest.put(tab, buforIn);
            } else {
                // client
                ((IpRequestDisplayerInterface) displayer).displayIpRequest(tab, buforIn, false);
            }
            loggerDeviceDiscovery.info("received correct IPv4 G6/G7/G6s discovery response from " + tab[1]);
        }
	}
    
    /**
     * Handle discovery frame version 2 and above for IPv6.
     *
     * @param displayer the displayer
     * @param srcIp the IPv6 source address of the frame
     * @param buforIn the frame in the byte array
     */
	private void handleIpRequestDiscoveryFrame_v6(Object displayer, String srcIp, byte[] buforIn) throws NoSuchAlgorithmException {
        String[] tab = new String[13];
        for (int i = 0; i < 13; i++) {
            tab[i] = "";
        }
        DeviceSelvevioUdpGetSetData udp = new DeviceSelvevioUdpGetSetData(null);
        // get the frame size
        int fs = Integer.parseInt(udp.getDataFrom_DISCOVERY_Y_frame("FS", buforIn));
        byte [] frame = new byte[fs];
        System.arraycopy(buforIn, 0, frame, 0, fs);
            // get frame version/subversion and check the frame checksum
        int fv = (buforIn[1] & 127);
        boolean sha512_used = (fv >= 4 ? true : false);
        int checksum_length = (sha512_used ? 64 : 16);
        byte[] y_frame = new byte[fs - checksum_length]; 
        System.arraycopy(frame, 0, y_frame, 0, fs - checksum_length);
        byte[] checksum = new byte[checksum_length];
        System.arraycopy(frame, frame.length - checksum_length, checksum, 0, checksum_length); // put checksum from the frame
        String algorithm = (sha512_used ? "SHA-512" : "MD5");
        MessageDigest md = MessageDigest.getInstance(algorithm);
        byte[] checksum_calculated = md.digest(y_frame);
        loggerDeviceDiscovery.fine("received IPv6 G6/G7/G6s discovery response from "+srcIp+": version "+fv +", alg = "+algorithm+", is_checksum_correct = " + Arrays.equals(checksum, checksum_calculated));
        // Over IPv6 the frame supplies no DHCP, mask or gateway, so "-1" marks them. The IP is the
        // source address with its scope suffix removed, and the MAC gets an "IPv6_" prefix so it
        // never equals the same device's IPv4 entry.
        if (Arrays.equals(checksum, checksum_calculated)) {
            // checksum is correct, the frame is correct
            // get DHCP
            tab[0] = "-1";    // IPv6 IP configuration dhcp not known
            // get IP
            tab[1]= srcIp.indexOf("%") != -1 ? srcIp.substring(0, srcIp.indexOf("%")) : srcIp;
            // get SUBNET MASK
            tab[2] = "-1";    // IPv6 IP subnet mask / prefix not received
            // get GATEWAY
            tab[3] = "-1";   // IPv6 default gateway not received
            // get NAME
            tab[4] = udp.getDataFrom_DISCOVERY_Y_frame("NAME", buforIn);
            // get MAC
            tab[5] = "IPv6_"+udp.getDataFrom_DISCOVERY_Y_frame("MAC", buforIn);
            // get ARTER
            tab[6] = udp.getDataFrom_DISCOVERY_Y_frame("ARTNO", buforIn);
            // get SERIAL NUMBER
            tab[7] = udp.getDataFrom_DISCOVERY_Y_frame("SERNO", buforIn);
            // CLIENT_ID
            tab[8] = udp.getDataFrom_DISCOVERY_Y_frame("TID1", buforIn);
            tab[9] = udp.getDataFrom_DISCOVERY_Y_frame("TID2", buforIn);
            tab[10] = udp.getDataFrom_DISCOVERY_Y_frame("TID3", buforIn);
            tab[11] = udp.getDataFrom_DISCOVERY_Y_frame("TID4", buforIn);
            // ARTER_EXTENSION
            tab[12] = "";   // not used
            if (ApplicationLogic.getApplicationLogicInstance().nmpServerMode) {
                devicesDiscoveryService.sendDataToSubscribers(tab, buforIn);
                // MSC
                if (ServerDeviceDiscoveryBean.serverDeviceDiscovery != null) {
                    ServerDeviceDiscoveryBean.serverDeviceDiscovery.addDiscoveredDeviceEntry(buforIn, tab);
                }
                HashMap<String[], byte[]> ipRequest = new HashMap<String[], byte[]>();
                ipRequest.put(tab, buforIn);
            } else {
                // client
                ((IpRequestDisplayerInterface) displayer).displayIpRequest(tab, buforIn, false);
            }
            loggerDeviceDiscovery.info("received correct IPv6 G6/G7/G6s discovery response from " + tab[1]);
        }
	}
	
	/**
	 * Start boot p thread.
	 *
	 * @param displayer the displayer can be null (no GUI and in MSC)
	 * @return true, if successful
	 */
	public boolean startSwitchBootPThread (final Object displayer)
	{
        // in server or client mode BootP not used
		boolean useBootP = false;
        // BootP listens only in standalone mode, and only when defBootpListenerStart is "1". If
        // the config lacks that key, get returns null and equals throws.
        if (!ApplicationLogic.getApplicationLogicInstance().nmpServerMode && !ApplicationLogic.getApplicationLogicInstance().nmpClientMode) {
            HashMap<String,String> config = ApplicationLogic.getApplicationLogicInstance().getApplicationConfigData();
            useBootP = (config != null && config.get("defBootpListenerStart").equals("1")) ;
        }
        // This check prevents a second bind on port 67 and a second listener. Both "not wanted"
        // and "already running" return true.
        boolean bootPAlreadyStarted = (switchBootPSoc!=null && !switchBootPSoc.isClosed()) ? true : false;
        
        if (useBootP && !bootPAlreadyStarted)
        {
            boolean testBootP = false;
            try {
                // Port 67 is below 1024, so on many systems the bind fails without elevated
                // privileges. Then false is returned and no thread starts.
                switchBootPSoc = new DatagramSocket(local_udp_port_bootp, InetAddress.getByName(ApplicationLogic.getApplicationLogicInstance().getApplicationConfigData().get("defSnmpTrapInterface")));
                testBootP = true;
            } catch (Exception e1) {
                testBootP = false;
            }
			
            Thread thread = new Thread(new Runnable () {
				public void run()
				{
					try {
						int maxSizeIn = 308;
						byte[]  buforIn = new byte[maxSizeIn];
						
						DatagramPacket in = new DatagramPacket(buforIn, buforIn.length);
						String [] tab;
						byte[] tmp;
						tab = new String[5];
						tmp = new byte[6];
						// forever loop
						while (!switchBootPSoc.isClosed())
						{
							// displayer must be non-null: it is called for every matching request,
							// and an exception other than an I/O one ends this thread.
							switchBootPSoc.receive(in);
							
							for (int i = 0; i< tab.length; i++){
								tab[i] = "";
							}
							
							// Only BOOTREQUEST (op 1) with hardware type 1 and the fixed bytes
							// checked at 28–30, 246–247 and 265 are accepted. The 308-byte receive
							// buffer is what makes index 265 valid.
							if (buforIn [0] ==  1 && buforIn[1] ==  1 &&
									buforIn [28] == 0 && buforIn[29] == 96 && buforIn[30] == -89 &&
									buforIn [265] == -1 && buforIn[246] == 12 && buforIn[247] == 17)
							{
								// set Client IP
								for (int i = 12; i <= 15; i++){
									tab[0] = tab[0]+getStringData((buforIn[i]));
									if(i < 15){
										tab[0] = tab[0]+".";
									}
								}
								
								// set GATEWAY IP
								for (int i = 24; i <= 27; i++){
									tab[1] = tab[1]+getStringData((buforIn[i]));
                                    if(i < 27){
										tab[1] = tab[1]+".";
                                    }
								}
								
								// set Server IP
								for (int i = 242; i <= 245; i++){
									tab[2] = tab[2]+getStringData((buforIn[i]));
									if(i < 245){
										tab[2] = tab[2]+".";
									}
								}
								
								// Set MAC address
								for(int i = 28; i <= 33; i++){
									tmp[i - 28] = buforIn[i];
								}
								tab[3] = getMAC (tmp);
								
								// set SWITCH name
								tab[4] = "";
								byte[] copy = new byte[64];
								System.arraycopy(buforIn, 44, copy, 0, copy.length);
								String data = new String (deleteNullCharacters(copy));
								tab[4] = data;
								
								// Requests from one MAC alternate. The first is shown with its
								// frame and remembered; the next is shown as a repeat without a
								// frame and forgotten, so the third counts as new again.
								if (bootPcheck.indexOf(tab[3]) == -1){
									((IpRequestDisplayerInterface)displayer).displayBootPRequest (tab, buforIn, false);
									bootPcheck.add(tab[3]);
								}else{
									((IpRequestDisplayerInterface)displayer).displayBootPRequest (tab, null, true);
									bootPcheck.remove(tab[3]);
								}
							}
							buforIn = new byte[maxSizeIn];
							in = new DatagramPacket(buforIn, buforIn.length);
							tab = new String[5];
							tmp = new byte[6];
						}
					} catch (SocketException e) {
					} catch (IOException e) {
					}
				}
			});
			// run the thread if created socket is correct
			
			if (testBootP)
				thread.start();
			
			return testBootP; // return information about status of thread
        } else {
            return true;
        }
	}
	
	/**
	 * Stop boot p thread.
	 */
	public static void stopSwitchBootPThread (){
		try {
			// Setting the field to null after close lets startSwitchBootPThread bind again. Until
			// then, sendBootP cannot send.
			if (switchBootPSoc != null && !switchBootPSoc.isClosed()) {
				switchBootPSoc.close();
				switchBootPSoc = null;
			}
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
		}
	}
	
	/**
	 * Start switch ring error frame listner.
	 *
	 * @return true, if successful
	 */
	public boolean startSwitchRingErrorFrameListener (){
		boolean test = false;
		try {
			// The thread is built even when binding fails, but it is started only when binding
			// succeeded.
			switchRingErrorFrame = new DatagramSocket(local_udp_port_ring_error,
					InetAddress.getByName(ApplicationLogic.getApplicationLogicInstance().getApplicationConfigData().get("defSnmpTrapInterface")));
			test = true;
		}catch (Exception e1) {
			test = false;
		}
		
		Thread thread = new Thread(new Runnable () {
			public void run() {
				HashMap <String, Calendar> frameTimes = new HashMap <String, Calendar>();
				HashMap <String, Calendar> startTimes = new HashMap <String, Calendar>();
				try {
					// Datagrams are read into a 19-byte buffer, so longer ones are cut to it; byte
					// 18 is the ring number.
					int maxSizeIn = 19;
					byte[]  buforIn = new byte[maxSizeIn];
					
					DatagramPacket in = new DatagramPacket(buforIn, buforIn.length);
					while (!switchRingErrorFrame.isClosed()) {
						switchRingErrorFrame.receive(in);
						
						String frameType = "";
						String ipAddr = in.getAddress().getHostAddress();
						String serNo = "";
						String macAdr = "";
						String ringNo = "";
						byte [] macBuf = null;
						byte [] macByte = null;
						byte [] x = null;
						
						if (buforIn[0] == 0 && buforIn[1] == 69 ||
								buforIn[0] == 0 && buforIn[1] == 70)
						{
							ringNo = (buforIn[18]&0xFF)+"";
							
							// The MAC is rebuilt from bytes 2–5 with fixed first bytes 0x00 and
							// 0x60; the serial comes from bytes 6–13.
							macBuf = new byte[6];
							macBuf[1] = (byte)0x60;
							macBuf[2] = buforIn[2];
							macBuf[3] = buforIn[3];
							macBuf[4] = buforIn[4];
							macBuf[5] = buforIn[5];
							macByte = macBuf;
							macAdr = getMAC (macByte);
							
							x = new byte[] {buforIn[6],buforIn[7],buforIn[8],
									buforIn[9],buforIn[10],buforIn[11],
									buforIn[12],buforIn[13]};
							serNo = new String (deleteNullCharacters(x));
							
							if (buforIn[0] == 0 && buforIn[1] == 69){
								frameType = ApplicationLogic.getApplicationLogicInstance().bundle.getString("info.txt250");
							}else if (buforIn[0] == 0 && buforIn[1] == 70){
								frameType = ApplicationLogic.getApplicationLogicInstance().bundle.getString("info.txt251");
							}
							// State is kept per "address_ring" key. startTimes holds the first
							// frame's time and is never pruned; frameTimes holds the time of the
							// last reported event.
							Calendar newTime = Calendar.getInstance();
							Calendar tmp = frameTimes.containsKey(ipAddr+"_"+ringNo) ? frameTimes.get(ipAddr+"_"+ringNo) : newTime;
							Calendar tmpStart = startTimes.containsKey(ipAddr+"_"+ringNo) ? startTimes.get(ipAddr+"_"+ringNo) : newTime;
							
							if (!frameTimes.containsKey(ipAddr+"_"+ringNo))
								frameTimes.put(ipAddr+"_"+ringNo, newTime);
							if (!startTimes.containsKey(ipAddr+"_"+ringNo)){
								startTimes.put(ipAddr+"_"+ringNo, newTime);
							}
							
							long frames_difference = newTime.getTimeInMillis () - tmp.getTimeInMillis();
							long difference = newTime.getTimeInMillis() - tmpStart.getTimeInMillis();
							String time = "";
							
							// On the first frame both differences are 0, so nothing is reported.
							// From 15 s to 2 min after the first frame, an event goes out at most
							// every 15 s; after that, only once 5 min have passed since the last
							// one. Example: frames every 10 s from t=0 report at t=20, 40, 60 …
							// 120 s, then next at 420 s.
							if (frames_difference >= 5*60*1000
									|| (difference >= 15*1000 && difference <= 2*60*1000 && frames_difference >= 15*1000)) // 15 seconds
							{
								frameTimes.put(ipAddr+"_"+ringNo, newTime);
								
								// Elapsed time since the first frame is shown as hh:mm:ss, and
								// hours are not wrapped. Example: 3725 s gives "01:02:05".
								difference /= 1000;
								time = (difference%60 < 10 ? "0"+(difference%60) : difference%60 ) + "";
								difference /= 60;
								time = (difference%60 < 10 ? "0"+(difference%60)+":"+time : (difference%60)+":"+time ) + "";
								difference /= 60;
								time = (difference < 10 ? "0"+difference+":"+time : difference+":"+time )+"";
								
								time = " (for "+time+" h) ";
								String message = "";
								message = frameType + time + "->  " +
										ApplicationLogic.getApplicationLogicInstance().bundle.getString("info.txt45") + " " +
										ringNo + ", " +
										ApplicationLogic.getApplicationLogicInstance().bundle.getString("info.txt252")+": " +
										ApplicationLogic.getApplicationLogicInstance().bundle.getString("ipReq.ser") + " " +
										serNo + ", " +
										ApplicationLogic.getApplicationLogicInstance().bundle.getString("ipReq.mac") + " " +
										macAdr;
								EventManager.getEventManager().deviceEvent(ipAddr, EventsConfig.TYPE_DEVICE_RING_ERROR, message, true);
							}
							
							Object [] keySet = frameTimes.keySet().toArray();
							
							for (int i = 0; i < keySet.length; i++){
								tmpStart = frameTimes.get(keySet[i]);
								difference = newTime.getTimeInMillis() - tmpStart.getTimeInMillis();
								// An entry whose last report is 20 minutes old is dropped. The
								// next frame for that key starts with a difference of 0 against an
								// old start time, so it waits the full 5 minutes before reporting.
								if (difference >= 20*60*1000){
									frameTimes.remove(keySet[i]);
								}
							}
						}
					}
				}catch (SocketException e) {
				}catch (IOException e) {
				}
			}
		});

		// run the thread if created socket is correct
		if (test)
			thread.start();
		return test; // return information about status of thread
	}
	
	/**
	 * Gets the udp datagram.
	 *
	 * @param device the device
	 * @param buforOut the bufor out
	 * @param frameId the frame ID
	 * @param sizeIn the size in
	 * @param retry the retry
	 * @param timeout the timeout
	 * @return the udp datagram
	 */
	protected byte[] getUdpDatagram (DeviceObject device, byte[]  buforOut, byte[] frameId, int sizeIn, int retry, int timeout)
	{
		// Sends buforOut to the device on port 1025 and waits for a reply whose first bytes equal
		// frameId. Replies with another ID are skipped without using up a retry. Each send whose
		// receive fails, for example on the socket timeout, uses one retry. retry must be at least
		// 1, since the loop stops only when the count reaches exactly 0. The device socket is
		// closed on success and on failure. The result is the whole sizeIn buffer, not trimmed to
		// the datagram length, or null.
		if (device != null)
		{
			DatagramSocket switchSocket = device.getDatagramSocket(timeout);
			String address = device.getDeviceAddress();
			try {

					loggerDeviceCommunication.fine(address+":"+remote_udp_port+": udp request :"+ArrayUtils.toString(buforOut)+", expected fame ID = "+ArrayUtils.toString(frameId));
					InetAddress remote = InetAddress.getByName(address);

					DatagramPacket out = new DatagramPacket(buforOut, buforOut.length, remote, remote_udp_port);
					byte[]  buforIn = new byte[sizeIn];
					DatagramPacket in = new DatagramPacket(buforIn, buforIn.length);
					// loop on retry number if can not receive response
					int retryCount = retry;
					while (true)
					{
						switchSocket.send(out);
						try
						{
                                // loop while incorrect frame id
							boolean idStatus ;
							do
							{
								switchSocket.receive(in);
								idStatus = true;
								for (int i = 0; i < frameId.length; i++)
								{
									if (buforIn[i] != frameId[i])
									{
										idStatus = false; break;
									}
								}
							} while (idStatus == false);
							device.closeDatagramSocket();
							loggerDeviceCommunication.fine(address+":"+remote_udp_port+": received UDP packet with correct ID");
							return buforIn;							
						}catch (Exception ee)
						{
							retryCount--;  // decrement number of tries
							if (retryCount == 0) break; //if there is no have reposnse after retry
						}
					}
			}catch (Exception e) {
				loggerDeviceCommunication.severe(device.getDeviceAddress()+": "+e.getMessage());
			}
		}
		if (device != null){
			device.closeDatagramSocket();
		}
		return null;
	}
	
	/**
	 * Reset switch Initiates a reboot in the switch via UDP protocol.
	 * The switch must reboot when this UDP frame is received
	 * by the switch (thereby keeping the IP address).
	 *
	 * @param device the device
	 */
	protected void resetSwitch (DeviceObject device)
	{
		// Sends 'I' followed by the current IP, gateway and mask (13 bytes) to port 1025, and
		// nothing if any of the three is missing. All three must have the same number of dots,
		// because the loop tests only the IP.
		String ip = device.getUdpData("M", "IP");
		String ga = device.getUdpData("M", "GATE");
		String su = device.getUdpData("M", "MASK");
		if (ip != null && ga != null && su != null) {
			int [] ipDec = new int[4];
			int [] gaDec = new int[4];
			int [] suDec = new int[4];
			for (int i = 0; i < 4; i++) {
				if (ip.indexOf(".") != -1){
					ipDec[i] = Integer.parseInt(ip.substring(0, ip.indexOf(".")));
					gaDec[i] = Integer.parseInt(ga.substring(0, ga.indexOf(".")));
					suDec[i] = Integer.parseInt(su.substring(0, su.indexOf(".")));
				}else{
					ipDec[i] = Integer.parseInt(ip);
					gaDec[i] = Integer.parseInt(ga);
					suDec[i] = Integer.parseInt(su);
				}
				if (ip.indexOf(".") != -1){
					ip = ip.substring(ip.indexOf(".") + 1);
					ga = ga.substring(ga.indexOf(".") + 1);
					su = su.substring(su.indexOf(".") + 1);
				}
			}
			// Protocol via UDP for rebooting G4/G5 Ethernet switch
			DatagramSocket socket = null;
			int maxSizeOut = 13;
			byte[]  buforOut = new byte[maxSizeOut];
			InetAddress remote = null;
			try {
				remote = InetAddress.getByName(device.getDeviceAddress());
			} catch (UnknownHostException e) {
				NmpLogManager.getLogManager().debugLog(e);
			}
			buforOut[0] = 'I';
			buforOut[1] = (byte)ipDec[0];
			buforOut[2] = (byte)ipDec[1];
			buforOut[3] = (byte)ipDec[2];
			buforOut[4] = (byte)ipDec[3];
			buforOut[5] = (byte)gaDec[0];
			buforOut[6] = (byte)gaDec[1];
			buforOut[7] = (byte)gaDec[2];
			buforOut[8] = (byte)gaDec[3];
			buforOut[9] = (byte)suDec[0];
			buforOut[10] = (byte)suDec[1];
			buforOut[11] = (byte)suDec[2];
			buforOut[12] = (byte)suDec[3];
			DatagramPacket out = new DatagramPacket(buforOut, buforOut.length);
			out.setPort(remote_udp_port);
			out.setAddress(remote);
			out.setLength(13);
			try {
				// if server mode, get interface from ServerSettings
			    String interfaceAddress = "0.0.0.0";
				if (ApplicationLogic.getApplicationLogicInstance().nmpServerMode) {
				    interfaceAddress = ServerSettings.getServerSettingsInstance().getConfiguration().getProperty("deviceInterfaceAddress", "0.0.0.0");
				} else {
				    interfaceAddress = ApplicationLogic.getApplicationLogicInstance().getApplicationConfigData().get("defSnmpTrapInterface");
				}
				socket = new DatagramSocket(0, InetAddress.getByName(interfaceAddress));
				socket.send(out);
				socket.close();
			} catch (IOException e) {
				NmpLogManager.getLogManager().debugLog(e);
			}

		}
	}
	
	/**
	 * Reset switch stats. via UDP
	 *
	 * @param device the device
	 */
	protected void resetSwitchStats (DeviceObject device)
	{
		// Protocol via UDP for reset G4/G5 Ethernet switch statistics
		int maxSizeOut = 2;
		byte[]  buforOut = new byte[maxSizeOut];
		InetAddress remote = null;
		try {
			remote = InetAddress.getByName(device.getDeviceAddress());
		} catch (UnknownHostException e) {
		}
		// The request is two bytes, 0x00 0x11; send errors are dropped silently.
		buforOut[0] = 0;
		buforOut[1] = 0x11;
		DatagramPacket out = new DatagramPacket(buforOut, buforOut.length);
		out.setPort(remote_udp_port);
		out.setAddress(remote);
		out.setLength(2);
		try {
			String interfaceAddress = "0.0.0.0";
			if (ApplicationLogic.getApplicationLogicInstance().nmpServerMode) {
			    interfaceAddress = ServerSettings.getServerSettingsInstance().getConfiguration().getProperty("deviceInterfaceAddress", "0.0.0.0");
			} else {
			    interfaceAddress = ApplicationLogic.getApplicationLogicInstance().getApplicationConfigData().get("defSnmpTrapInterface");
			}
			DatagramSocket socket = new DatagramSocket(0, InetAddress.getByName(interfaceAddress));
			socket.send(out);
			socket.close();
		} catch (IOException e) {
		}
	}
    
    /**
     * Release all utepo device discovery via UDP protocol.
     */
    public void releaseUtepoDiscovery (){
        releaseUtepoDiscovery_v4();
        if (ipv6_discovery_used) releaseUtepoDiscovery_v6();
    }
    
    /**
     * Release IPv4 utepo device discovery via UDP protocol.
     */
    private void releaseUtepoDiscovery_v4 () {
        try {
            String selectedInterfaceAddress = "0.0.0.0";
            if (ApplicationLogic.getApplicationLogicInstance().nmpServerMode) {
                // get IPv4 interface address selected in the server mode settings
                selectedInterfaceAddress = ServerSettings.getServerSettingsInstance().getConfiguration().getProperty("deviceDiscoveryIPv4InterfaceAddress", "0.0.0.0");
            } else {
                // get IPv4 interface address selected in the application settings
                selectedInterfaceAddress = ApplicationLogic.getApplicationLogicInstance().getApplicationConfigData().get("ipv4DiscoveryInterface");
            }
            loggerDeviceDiscovery.info("release IPv4 switch UtpDiscovery via " + (selectedInterfaceAddress.equals("0.0.0.0") ? "all interfaces" : selectedInterfaceAddress));
            
            // prepare the payload
            String jsonDiscoveryRequest = "{\"BroadcastVersionCode\": 1,\"Action\": \"DiscoveryRequest\"}";
			// The request is pure ASCII, so the default charset does not change its bytes. It is
			// sent twice on IPv4 and three times on IPv6.
			byte[]  buforOut = jsonDiscoveryRequest.getBytes();
			InetAddress remote = null;
            
			// prepare the UDP datagram
			remote = InetAddress.getByName(broadcast_ipv4); // destination address is the broadcast address
			DatagramPacket out = new DatagramPacket(buforOut, buforOut.length);
			out.setPort(remote_utepo_discovery_port); // destination port
			out.setAddress(remote); // destination address
			out.setLength(buforOut.length);
		
            // send the UDP datagram via all IPv4 interfaces or only interface/IP selected in the server settings
            try {
                java.util.Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
                while (interfaces.hasMoreElements()) {
                    NetworkInterface networkInterface = interfaces.nextElement();
                    if (networkInterface.isLoopback()) continue;    // not use the loopback interface
                    for (InterfaceAddress interfaceAddress : networkInterface.getInterfaceAddresses()) {
                        if (!(interfaceAddress.getAddress() instanceof Inet4Address)) continue;    // not use IPv6 interfaces
                        // use only interface selected in the server settings or all interfaces (if selectedInterfaceAddress == 0.0.0.0)
                        if (!(selectedInterfaceAddress.equals("0.0.0.0") || selectedInterfaceAddress.equals(interfaceAddress.getAddress().getHostAddress()))) continue;
                        InetAddress broadcast = interfaceAddress.getBroadcast();
                        if (broadcast == null) continue;    // not use interfaces without broadcast (e.g. point-to-point)
                        // send the UDP datagram via the selected interface
                        try {
                            DatagramSocket socket = new DatagramSocket(0, interfaceAddress.getAddress());
                            socket.setBroadcast(true);
                            loggerDeviceDiscovery.fine("send UDP request " + jsonDiscoveryRequest + " via " + interfaceAddress);
                            socket.send(out);
                            // repeat sending the request
                            Thread.sleep(200);
                            socket.send(out);
                            socket.close();
                        } catch (Exception e) {
                            loggerDeviceDiscovery.fine("interface = " + interfaceAddress + " -> " + e.getMessage());
                        }
                    }
                }
            } catch (SocketException e){
                 loggerDeviceDiscovery.fine(e.getMessage());
            }
        }
        catch (Exception e) {
            loggerDeviceDiscovery.severe(e.getMessage());
        }
    }
    
    /**
     * Release IPv6 utepo device discovery via UDP protocol.
     */
    private void releaseUtepoDiscovery_v6 () {
        try {
            String selectedInterfaceAddress = "0:0:0:0:0:0:0:0";
            if (ApplicationLogic.getApplicationLogicInstance().nmpServerMode) {
                // get IPv6 interface address selected in the server mode settings
                selectedInterfaceAddress = ServerSettings.getServerSettingsInstance().getConfiguration().getProperty("deviceDiscoveryIPv6InterfaceAddress", "0:0:0:0:0:0:0:0");
            } else {
                // get IPv6 interface address selected in the application settings
                selectedInterfaceAddress = ApplicationLogic.getApplicationLogicInstance().getApplicationConfigData().get("ipv6DiscoveryInterface");
            }
            loggerDeviceDiscovery.info("release IPv6 switch UtpDiscovery via " + (selectedInterfaceAddress.equals("0:0:0:0:0:0:0:0") ? "all interfaces" : selectedInterfaceAddress));
            
            // prepare the payload
			String jsonDiscoveryRequest = "{\"BroadcastVersionCode\": 1,\"Action\": \"DiscoveryRequest\"}";
            byte[]  buforOut = jsonDiscoveryRequest.getBytes();
			InetAddress remote = null;
            // prepare the UDP datagram
            remote = InetAddress.getByName(multicast_ipv6); // destination address is the multicast address
            DatagramPacket out = new DatagramPacket(buforOut, buforOut.length);
            out.setPort(remote_utepo_discovery_port); // destination port
            out.setAddress(remote); // destination address
            out.setLength(buforOut.length);
            // send the UDP datagram via all IPv6 interfaces or only interface/IP selected in the server settings
            try {
                java.util.Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
                while (interfaces.hasMoreElements()) {
                    NetworkInterface networkInterface = interfaces.nextElement();
                    if (networkInterface.isLoopback()) continue;    // not use the loopback interface
                    for (InterfaceAddress interfaceAddress : networkInterface.getInterfaceAddresses()) {
                        if (!(interfaceAddress.getAddress() instanceof Inet6Address)) continue;    // not use IPv4 interfaces
                        String ipv6Address = interfaceAddress.getAddress().getHostAddress();
                        ipv6Address = (ipv6Address.indexOf("%") != -1 ) ? ipv6Address.substring(0,ipv6Address.indexOf("%")) : ipv6Address;
                        // use only interface selected in the server settings or all interfaces (if selectedInterfaceAddress == 0:0:0:0:0:0:0:0)
                        if (!(selectedInterfaceAddress.equals("0:0:0:0:0:0:0:0") || selectedInterfaceAddress.equals(ipv6Address))) continue;
                        // send the UDP datagram via the selected interface
                        try {
                            DatagramSocket socket = new DatagramSocket(0, interfaceAddress.getAddress());
                            socket.setBroadcast(true);
                            loggerDeviceDiscovery.fine("send UDP request " + jsonDiscoveryRequest + " via " + interfaceAddress);
                            socket.send(out);
                            // repeat sending the request three times
                            Thread.sleep(200);
                            socket.send(out);
                            Thread.sleep(200);
                            socket.send(out);
                            socket.close();
                       } catch (Exception e) {
                           loggerDeviceDiscovery.fine("interface = " + interfaceAddress + " -> " + e.getMessage());
                       }
                   }
                }
            } catch (SocketException e){
                loggerDeviceDiscovery.fine(e.getMessage()); 
            }
        }
        catch (Exception e) {
            loggerDeviceDiscovery.severe(e.getMessage());
        }
    }
    
    public boolean startUtepoDiscoveryThread(final Object displayer) 
    {
		boolean test = false;
		
		try {
			String interfaceAddress = "0.0.0.0";
			// The socket is bound on all addresses to fixed port 55100. As with the IP-request
			// listener, a second start while it is open fails and returns false.
			utepoDiscoverySoc = new DatagramSocket(local_utepo_discovery, InetAddress.getByName(interfaceAddress));
			test = true;
		}catch (Exception e) {
            debug("startUtpDiscoveryThread (port: "+local_utepo_discovery+")", e);
			test = false;
		}
		if (test)
		{
			Thread thread = new Thread(new Runnable () {
                public void run()
                {
                    try {
                        int maxSizeIn = 1024;
                        byte[] buforIn = new byte[maxSizeIn];
                        
                        DatagramPacket in = new DatagramPacket(buforIn, buforIn.length);
                        String [] tab;
                        tab = new String[13];
                        // forever loop
                        while (!utepoDiscoverySoc.isClosed())
                        {
                            utepoDiscoverySoc.receive(in);
                            loggerDeviceDiscovery.info("received UTP JSON  discovery response from "+in.getAddress().getHostAddress());
                            
                            boolean isIpv4Response = ApplicationLogic.getApplicationLogicInstance().isValidIPv4(in.getAddress().getHostAddress());
                            boolean isIpv6Response = ApplicationLogic.getApplicationLogicInstance().isValidIPv6(in.getAddress().getHostAddress());
                            
                            // get JSON structure from response 
                            JsonNode discoveryJson = JsonHandler.getJsonHandler().resourceToJson(buforIn);
                            
                            // Datagrams that are not a DiscoveryResponse are ignored, and the
                            // buffer is reused.
                            if (discoveryJson != null && discoveryJson.has("Action") && discoveryJson.get("Action").textValue().equals("DiscoveryResponse")) {
                                // clear array of string
                                for (int i = 0; i< 13; i++){
                                    tab[i] = "";
                                }
                                loggerDeviceDiscovery.fine("UTP JSON discovery response: " + discoveryJson.toString());
                                if (discoveryJson.has("Model") && discoveryJson.has("interfaces") && discoveryJson.get("interfaces").isArray()) {
                                    if (isIpv4Response) {
                                        // filter the interface records and get only the first one with fully set parameters (ipv4, mac, method)
                                        JsonNode interfacesArray = discoveryJson.get("interfaces");
                                        Iterator<JsonNode> interfacesElements = interfacesArray.elements();
                                        String ipv4 = null;
                                        String dhcpMethod = null;
                                        String macAddress = null;
                                        // The first interface entry with a valid address of the
                                        // packet's family plus mac and method wins. "static" maps
                                        // to "0"; any other method maps to "1".
                                        while (interfacesElements.hasNext()) {
                                            JsonNode interfaceElement = interfacesElements.next();
                                            if (interfaceElement.has("ipv4") && ApplicationLogic.getApplicationLogicInstance().isValidIPv4(interfaceElement.get("ipv4").textValue())
                                                    && interfaceElement.has("mac") && interfaceElement.has("method")) {
                                                ipv4 = interfaceElement.get("ipv4").textValue();
                                                macAddress = interfaceElement.get("mac").textValue();
                                                dhcpMethod = interfaceElement.get("method").textValue();
                                                break;
                                            } 
                                        }
                                        if (ipv4 == null || dhcpMethod == null || macAddress == null) {
                                            loggerDeviceDiscovery.severe("received IPv4 UTP JSON discovery response does not contain all needed values");
                                        } else {
                                            // map the discovery response to the GUI parameters
                                            tab[0] = dhcpMethod.equals("static") ? "0" : "1";  // get DHCP
                                            tab[1] = ipv4;                                     // get IP
                                            tab[2] = "";                                        // get SUBNET MASK
                                            tab[3] = "";                                        // get GATEWAY
                                            tab[4] = "";                                        // get NAME
                                            tab[5] = macAddress;                                // get MAC
                                            tab[6] = discoveryJson.get("Model").textValue();    // get ARTICLE NUMBER
                                            tab[7] = "";                                        // get HOST
                                            tab[8] = "";                                        // CLIENT_ID
                                            tab[9] = "";                                        // CLIENT_ID
                                            tab[10] = "";                                       // CLIENT_ID
                                            tab[11] = "";                                       // CLIENT_ID
                                            tab[12] = "!UTEPO!";                                // ARTER_EXTENSION
                                            // The IP shown is the datagram's source address; the
                                            // JSON address only selects the entry. tab[12]
                                            // "!UTEPO!" marks the row as coming from this path.
                                            tab[1] = in.getAddress().getHostAddress();
                                            if (ApplicationLogic.getApplicationLogicInstance().nmpServerMode) {
                                                // MSC
                                                if (ServerDeviceDiscoveryBean.serverDeviceDiscovery != null) {
                                                    ServerDeviceDiscoveryBean.serverDeviceDiscovery.addDiscoveredDeviceEntry(buforIn, tab);
                                                }
                                            } else {
                                                // client
                                                ((IpRequestDisplayerInterface)displayer).displayIpRequest(tab, buforIn, false);
                                            }
                                            loggerDeviceDiscovery.info("received correct IPv4 UTP JSON discovery response from "+tab[1]);
                                        }
                                    } else if (isIpv6Response) {
                                        // filter the interface records and get only the first one with fully set parameters (ipv6, mac, method)
                                        JsonNode interfacesArray = discoveryJson.get("interfaces");
                                        Iterator<JsonNode> interfacesElements = interfacesArray.elements();
                                        String ipv6 = null;
                                        String dhcpMethod = null;
                                        String macAddress = null;
                                        while (interfacesElements.hasNext()) {
                                            JsonNode interfaceElement = interfacesElements.next();
                                            if (interfaceElement.has("ipv6") && ApplicationLogic.getApplicationLogicInstance().isValidIPv6(interfaceElement.get("ipv6").textValue())
                                                    && interfaceElement.has("mac") && interfaceElement.has("method")) {
                                                ipv6 = interfaceElement.get("ipv6").textValue();
                                                macAddress = interfaceElement.get("mac").textValue();
                                                dhcpMethod = interfaceElement.get("method").textValue();
                                                break;
                                            } 
                                        }
                                        if (ipv6 == null || dhcpMethod == null || macAddress == null) {
                                            loggerDeviceDiscovery.severe("received IPv6 UTP JSON discovery response does not contain all needed values");
                                        } else {
                                            // map the discovery response to the GUI parameters
                                            tab[0] = dhcpMethod.equals("static") ? "0" : "1";  // get DHCP
                                            tab[1] = ipv6;                                     // get IP
                                            tab[2] = "";                                        // get SUBNET MASK
                                            tab[3] = "";                                        // get GATEWAY
                                            tab[4] = "";                                        // get NAME
                                            tab[5] = macAddress;                                // get MAC
                                            tab[6] = discoveryJson.get("Model").textValue();    // get ARTICLE NUMBER
                                            tab[7] = "";                                        // get HOST
                                            tab[8] = "";                                        // CLIENT_ID
                                            tab[9] = "";                                        // CLIENT_ID
                                            tab[10] = "";                                       // CLIENT_ID
                                            tab[11] = "";                                       // CLIENT_ID
                                            tab[12] = "!UTEPO!";                                // ARTER_EXTENSION
                                            tab[1] = in.getAddress().getHostAddress();
                                            if (ApplicationLogic.getApplicationLogicInstance().nmpServerMode) {
                                                // MSC
                                                if (ServerDeviceDiscoveryBean.serverDeviceDiscovery != null) {
                                                    ServerDeviceDiscoveryBean.serverDeviceDiscovery.addDiscoveredDeviceEntry(buforIn, tab);
                                                }
                                            } else {
                                                // client
                                                ((IpRequestDisplayerInterface)displayer).displayIpRequest(tab, buforIn, false);
                                            }
                                            loggerDeviceDiscovery.info("received correct IPv6 UTP JSON discovery response from "+tab[1]);
                                        }
                                    }
                                } else {
                                    loggerDeviceDiscovery.severe("received JSON discovery response does not contain all needed values");
                                }
                                buforIn = new byte[maxSizeIn];
                                in = new DatagramPacket(buforIn, buforIn.length); 
                                tab = new String[13];
                            }
                        }
                    } catch (Exception e) {
                        debug("startUtpDiscoveryThread_v4", e);
                    }
                }
			});

			thread.setName("SwitchUtpDiscoveryListenerThread");
			// run the thread only if created socket is correct
			thread.start();
		}
		return test;
	}
	
	/**
	 * Close discovery sockets.
	 */
	public static void closeDiscoverySockets () {
		// Closing makes a blocked receive throw, which ends that listener's thread. The fields
		// keep the closed sockets.
		if (switchIpReqSoc != null && !switchIpReqSoc.isClosed()) {
			switchIpReqSoc.close();
		}
        if (utepoDiscoverySoc != null && !utepoDiscoverySoc.isClosed()) {
            utepoDiscoverySoc.close();
        }
	}
	
	/**
	 * Close ring error frame socket.
	 */
	public static void closeRingErrorFrameSocket () {
		if (switchRingErrorFrame != null && !switchRingErrorFrame.isClosed()) {
			switchRingErrorFrame.close();
		}
	}
	
	/**
	 * Gets the string data.
	 *
	 * @param tmp the tmp
	 * @return the string data
	 */
	public static String getStringData (byte tmp){
		// Returns the byte's unsigned value 0–255 as decimal text: (byte)0xC0 (-64) gives 12*16 +
		// 0 = "192". This is the same as tmp & 0xFF.
		int tmp1 = tmp;
		tmp1 &= 0xF0;
		tmp1 >>= 4;
		int result = tmp1*16;
		tmp1 = tmp;
		tmp1 &= 0x0F;
		result+=tmp1;
		String text = Integer.toString(result);
		return text;
	}
    	
	/**
	 * Gets the mAC.
	 *
	 * @param tmp the tmp
	 * @return the mAC adress of founded device
	 */
	public static String getMAC(byte[] tmp)
	{
		// Returns upper-case hex pairs joined by '-', e.g. "00-1A-2B-3C-4D-5E". The array needs at
		// least 6 bytes; extra bytes are ignored.
		String temp = "";
		for (int i = 0; i < 6; i++)
		{
			int tmp1 = tmp[i];
			tmp1 &= 0xF0;
			tmp1 >>= 4;
            
			temp += toHEX(tmp1);
			tmp1 = tmp[i];
			tmp1 &= 0x0F;
			if (i < 5)
			{
				temp += toHEX(tmp1) + "-";
			}
			else{
				temp += toHEX(tmp1);
			}
		}
        
		return temp;
	}
	
	/**
	 * Gets the bytes from mac.
	 *
	 * @param mac the mac
	 * @return the bytes from mac
	 */
	public static byte [] getBytesFromMac(String mac)
	{
		byte [] macBytes = new byte [6];
		// Expects dash-separated two-digit hex groups in either case. A colon-separated string
		// yields one group, so only the first byte is set and the rest stay 0. More than six
		// groups throw ArrayIndexOutOfBoundsException.
		String [] tabMac = mac.split("-");
		for (int i = 0; i < tabMac.length; i++)
		{
			String char1 = tabMac[i].charAt(0)+"";
			String char2 = tabMac[i].charAt(1)+"";
            
			String binary = fromHex (char1)+fromHex(char2);
			macBytes[i] = (byte)(int)DeviceSelvevioUdpGetSetData.bin2decimal(binary);
		}
		return macBytes;
	}
	
	/**
	 * To hex.
	 *
	 * @param value the value
	 * @return the string
	 */
	private static String toHEX (int value){
		if (value == 0) return "0";
		if (value == 1) return "1";
		if (value == 2) return "2";
		if (value == 3) return "3";
		if (value == 4) return "4";
		if (value == 5) return "5";
		if (value == 6) return "6";
		if (value == 7) return "7";
		if (value == 8) return "8";
		if (value == 9) return "9";
		if (value == 10) return "A";
		if (value == 11) return "B";
		if (value == 12) return "C";
		if (value == 13) return "D";
		if (value == 14) return "E";
		if (value == 15) return "F";
		return null;
	}
	
	/**
	 * From hex.
	 *
	 * @param hex the hex
	 * @return the string
	 */
	private static String fromHex (String hex){
		if (hex.equals("0")) return "0000";
		if (hex.equals("1")) return "0001";
		if (hex.equals("2")) return "0010";
		if (hex.equals("3")) return "0011";
		if (hex.equals("4")) return "0100";
		if (hex.equals("5")) return "0101";
		if (hex.equals("6")) return "0110";
		if (hex.equals("7")) return "0111";
		if (hex.equals("8")) return "1000";
		if (hex.equals("9")) return "1001";
		if (hex.equals("A") || hex.equals("a")) return "1010";
		if (hex.equals("B") || hex.equals("b")) return "1011";
		if (hex.equals("C") || hex.equals("c")) return "1100";
		if (hex.equals("D") || hex.equals("d")) return "1101";
		if (hex.equals("E") || hex.equals("e")) return "1110";
		if (hex.equals("F") || hex.equals("f")) return "1111";
		return null;
	}
	
	/**
	 * Delete null characters (means \000 and return new table. with real values.
	 *
	 * @param oldTab the old tab
	 * @return the byte[]
	 */
	public static byte[] deleteNullCharacters (byte[] oldTab){
		
		// Skips leading bytes 0–31 (negative bytes count as text), then ends at the first zero
		// byte: {0x00, 0x41, 0x42, 0x00, 0x43} gives "AB". If no byte is text, a leading zero
		// gives an empty array; otherwise the bytes up to the first zero are kept. Empty input
		// throws NegativeArraySizeException.
		int endPointer = -1;
		
		int startPointer = 0;
		
		for (int i = 0; i < oldTab.length; i++){
			if (oldTab[i] >= 32 || oldTab[i] < 0) {
				startPointer = i;
				break;
			}
		}
		
		for (int i = startPointer; i < oldTab.length; i++) {
			if(oldTab[i] == 0){
				endPointer = i;
				break;
			}else {
				endPointer = i + 1;
			}
		}
		
		byte[] newTab = new byte[endPointer - startPointer];
		
		for (int i = 0; i < newTab.length; i++) {
			newTab[i] = oldTab[i + startPointer];
		}
		
		return newTab;
	}
    
    /**
     * Only the message is logged, at fine level, without a stack trace.
     */
    private void debug(String function, Exception e) 
    {
        Logger debugLogger = NmpLogManager.getLogManager().getDebugLogger();
        debugLogger.fine("UdpDatagramOperations:"+function+" => "+e.getMessage());
    }
}
