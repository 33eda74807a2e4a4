/*
 * Restores chosen parts of a switch configuration into a DeviceObject from a saved file. The file
 * is either a serialized map of raw UDP data frames or an XML file. On the binary path, each
 * enabled flag copies fixed byte ranges from a stored frame into the same offsets of the device's
 * current frame, then writes that frame back, so bytes outside those ranges keep the device's
 * values. On the XML path, the flags become a list of group names for ConfigHandler, followed by
 * an optional SNMP engine-id rewrite and unlockAllFrames. Both methods catch exceptions, log them
 * at debug level and return false instead of throwing.
 */
package com.selvevio.tools;
import com.selvevio.device.xmlG6Switches.utilities.ConfigHandler;
import com.selvevio.device.xmlG6Switches.utilities.XmlHandler;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceOperationLogic.DeviceSelvevioUdpGetSetData;
import com.selvevio.log.NmpLogManager;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds no fields, so both methods work only through their arguments and the device they are
 * given.
 */
public class ConfigImportExportTool {

	/**
	 * Reads a serialized map of UDP data frames from the given file and copies the selected
	 * byte ranges of each frame into the device's frames.
	 */
	public boolean importBinarySwitchConfiguration(boolean swModelSpecific, boolean deviceSeries,
			DeviceObject device, String filepath, boolean portConfig, boolean deviceSet, boolean poeConfig,
			boolean prioConfig, boolean vlanConfig, boolean snmpConfig, boolean pacConfig, boolean radiusConfig,
			boolean syslogConfig, boolean stpConfig, boolean igmpConfig, boolean userInterfacesConfig,
			boolean cdpConfig, boolean rtcConfig) {

		// Set to false only when the file's top object is not a HashMap or an exception is caught;
		// a section skipped for a missing key or device frame leaves it true.
		boolean test = true;
		try{
			FileInputStream fis = new FileInputStream(filepath);
			ObjectInputStream ois = null;
			// Restricts deserialization to the class names of HashMap, String and byte[]; any
			// other class name throws InvalidClassException, which the outer catch logs and turns
			// into false.
			ois = new ObjectInputStream(fis){
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					String name = desc.getName();
					if(!name.equals(HashMap.class.getName()) && !name.equals(String.class.getName())
							&& !name.equals(byte[].class.getName()))
						throw new InvalidClassException(name, "Unsupported class in configuration file");
					return super.resolveClass(desc);
				}

				@Override
				protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
					// Proxy classes are refused outright, whatever interfaces they list.
					throw new InvalidClassException("Unsupported proxy class in configuration file");
				}
			};
			Object config = ois.readObject();
			fis.close();
			ois.close();
			// A file whose top object is not a HashMap returns false without touching the device.
			if(config instanceof HashMap){
				// Keys name frames by single strings such as "M". Values are cast to byte[] only
				// when used, so a value of another type throws ClassCastException and ends the
				// import with false, while sections already written stay on the device.
				HashMap<?,?> deviceConfig = (HashMap<?,?>) config;
				if(portConfig){
					// Every section below needs the frame both in the file and reported present by
					// checkDeviceUdpDataFrame; otherwise it is skipped silently.
					if(deviceConfig.containsKey("M")
							&& device.checkDeviceUdpDataFrame("M")){
						byte[] frame_config = (byte[]) deviceConfig.get("M");
						byte[] frame_device = device.getDeviceUdpDataFrame("M");
						// Each pair is {offset, length}, and arraycopy copies length bytes to the
						// same offset in the device frame, so {28, 1} replaces only byte 28. A
						// file frame shorter than offset plus length throws
						// IndexOutOfBoundsException and aborts the whole import.
						int[][] config_bytes = {{28, 1},{149, 1},{32, 1},{153, 1},{34, 1},{155, 1},
								{146, 1},{161, 1},{35, 1},{156, 1},{96, 1},{97, 1}};
						for(int i = 0; i < config_bytes.length; i++)
							System.arraycopy(frame_config, config_bytes[i][0], frame_device, config_bytes[i][0], config_bytes[i][1]);
						device.setDeviceUdpDataFrame("M", frame_device, true);
					}
					if(deviceConfig.containsKey("U") && device.checkDeviceUdpDataFrame("U")){
						byte[] frame_device = device.getDeviceUdpDataFrame("U");
						byte[] frame_config = (byte[]) deviceConfig.get("U");
						// {5, 336} copies bytes 5 through 340 as one block; the mirroring pairs
						// then copy 349..350, 343..344 and 347..348.
						int[][] config_bytes = {
								{5, 336}, // Port, Media, Trunk, Forward, Ingress Filtering, STP, 802.1x, Port Security, DHCP Snooping,...
								{349, 2}, {343, 2}, {347, 2}}; // Mirroring
						for(int i = 0; i < config_bytes.length; i++)
							System.arraycopy(frame_config, config_bytes[i][0], frame_device, config_bytes[i][0], config_bytes[i][1]);

						// 727, 32: only copy, when device supports priorityset again for ports 9 to 16
						// 759, 64: only copy, when device supports pvid's for all ports
						String tmpIndex = device.checkDeviceUdpDataFrame("U") ? device.getUdpData("U", "PVIDX") : "0";
						// PVIDX comes from the device's own U frame, not the file, so the extra
						// blocks depend on the target device. A non-numeric value leaves pvidx at
						// 0, and then neither block is copied. With "3", bytes 759..822 are
						// copied, and 727..758 too if SF2_21 is "1".
						int pvidx = 0;
						try{
							pvidx = Integer.parseInt(tmpIndex);
						}catch(Exception e){} // unknown number format
						if(pvidx >= 2){
							// With pvidx 2, bytes 727..758 are copied only when the device's L
							// frame reports SF2_21 as "1".
							if(device.checkDeviceUdpDataFrame("L") && device.getUdpData("L", "SF2_21").equals("1")){
								config_bytes = new int[][]{{727, 32}};
								for(int i = 0; i < config_bytes.length; i++)
									System.arraycopy(frame_config, config_bytes[i][0], frame_device, config_bytes[i][0], config_bytes[i][1]);
							}
						}
						if(pvidx >= 3){
							config_bytes = new int[][]{{759, 64}};
							for(int i = 0; i < config_bytes.length; i++)
								System.arraycopy(frame_config, config_bytes[i][0], frame_device, config_bytes[i][0], config_bytes[i][1]);
						}
						// The U frame is written once, after the optional blocks, so one write
						// carries every U change.
						device.setDeviceUdpDataFrame("U", frame_device, true);
					}
					// Port bytes of the L frame (75, 76..77, 78..79) also require the device flag
					// SF2_23 to be "1".
					if(deviceConfig.containsKey("L") && device.checkDeviceUdpDataFrame("L")
							&& device.getUdpData("L", "SF2_23").equals("1")){
						byte[] frame_device = device.getDeviceUdpDataFrame("L");
						byte[] frame_config = (byte[]) deviceConfig.get("L");
						int[][] config_bytes = {{75,1}, {76,2}, {78, 2}}; // signal, L2 filter, Software-Ports
						for(int i = 0; i < config_bytes.length; i++)
							System.arraycopy(frame_config, config_bytes[i][0], frame_device, config_bytes[i][0], config_bytes[i][1]);
						device.setDeviceUdpDataFrame("L", frame_device, true);
					}
				}
				// Device settings touch the M and L frames; the M list depends on deviceSeries.
				if(deviceSet){
					if(deviceConfig.containsKey("M") && device.checkDeviceUdpDataFrame("M")){
						byte[] frame_config = (byte[]) deviceConfig.get("M");
						byte[] frame_device = device.getDeviceUdpDataFrame("M");
						int[][] config_bytes = {{210,26},{236,26},{262,26},{99,1},{100,1},{101,1},{102,1},{184,1},
								{185,4},{181,1},{182,1},{183,1}, {94,1}};
						// When deviceSeries is false, the list gains {38,25} at its head, so bytes
						// 38..62 also come from the file; the other ranges are the same.
						if(!deviceSeries)
							config_bytes = new int[][]{{38,25},{210,26},{236,26},{262,26},{99,1},{100,1},{101,1},{102,1},{184,1},
								{185,4},{181,1},{182,1},{183,1}, {94,1}};
						for(int i = 0; i < config_bytes.length; i++)
							System.arraycopy(frame_config, config_bytes[i][0], frame_device, config_bytes[i][0], config_bytes[i][1]);
						device.setDeviceUdpDataFrame("M", frame_device, true);
					}
					if(deviceConfig.containsKey("L") && device.checkDeviceUdpDataFrame("L")){
						byte[] frame_config = (byte[]) deviceConfig.get("L");
						byte[] frame_device = device.getDeviceUdpDataFrame("L");
						int[][] config_bytes = null;
						// The condition reduces to !deviceSeries || !swModelSpecific: only when
						// both flags are true is byte 80 left at the device's value, while bytes
						// 19..39 are copied in both cases.
						if(!deviceSeries || (deviceSeries && !swModelSpecific))
							config_bytes = new int[][]{{19,21},{80,1}};
						else
							config_bytes = new int[][]{{19,21}};
						for(int i = 0; i < config_bytes.length; i++){
							// Each copy has its own try, so a file L frame too short for a range
							// leaves that range unchanged and the loop goes on, unlike the other
							// sections, where the exception aborts the import.
							try{
								System.arraycopy(frame_config, config_bytes[i][0], frame_device, config_bytes[i][0], config_bytes[i][1]);
							}catch(Exception e){}
						}
						device.setDeviceUdpDataFrame("L", frame_device, true);
					}
				}
				// The PoE and priority sections each fetch the M frame again before copying their
				// own ranges into it.
				if(poeConfig && deviceConfig.containsKey("M") && device.checkDeviceUdpDataFrame("M")){
					byte[] frame_config = (byte[]) deviceConfig.get("M");
					byte[] frame_device = device.getDeviceUdpDataFrame("M");
					int[][] config_bytes = {{163,1},{103,8},{172,8},{164,8}}; // poe settings
					for(int i = 0; i < config_bytes.length; i++)
						System.arraycopy(frame_config, config_bytes[i][0], frame_device, config_bytes[i][0], config_bytes[i][1]);
					device.setDeviceUdpDataFrame("M", frame_device, true);
				}
				if(prioConfig && deviceConfig.containsKey("M") && device.checkDeviceUdpDataFrame("M")){
					byte[] frame_config = (byte[]) deviceConfig.get("M");
					byte[] frame_device = device.getDeviceUdpDataFrame("M");
					int[][] config_bytes = {{98,1},{33,1},{143,1},{154,1},{159,1},{36,1},{63,1},{314,1},
							{37,1},{64,8},{135,8}}; // priority stuff
					for(int i = 0; i < config_bytes.length; i++)
						System.arraycopy(frame_config, config_bytes[i][0], frame_device, config_bytes[i][0], config_bytes[i][1]);
					device.setDeviceUdpDataFrame("M", frame_device, true);
				}
				if(vlanConfig){
					if(deviceConfig.containsKey("V") && device.checkDeviceUdpDataFrame("V")){
						byte[] frame_config = (byte[]) deviceConfig.get("V");
						byte[] frame_device = device.getDeviceUdpDataFrame("V");
						// Fourteen ranges of the V frame, from one byte up to the 256-byte block
						// at 109..364.
						int[][] config_bytes = {{51,1},{52,1},{49,2},{1,32},{109,256},{33,16},{89,16},{53,1},{54,1},
								{105,1},{106,1},{57,32},{365,2},{367,2}}; // voice and vlan settings
						for(int i = 0; i < config_bytes.length; i++)
							System.arraycopy(frame_config, config_bytes[i][0], frame_device, config_bytes[i][0], config_bytes[i][1]);
						device.setDeviceUdpDataFrame("V", frame_device, true);
					}
					if(deviceConfig.containsKey("L") && device.checkDeviceUdpDataFrame("L")){
						byte[] frame_config = (byte[]) deviceConfig.get("L");
						byte[] frame_device = device.getDeviceUdpDataFrame("L");
						// VLAN-related L frame bytes: 41..42, 43..44 and 45..46.
						int[][] config_bytes = {{41,2},{43,2},{45,2}};
						for(int i = 0; i < config_bytes.length; i++)
							System.arraycopy(frame_config, config_bytes[i][0], frame_device, config_bytes[i][0], config_bytes[i][1]);
						device.setDeviceUdpDataFrame("L", frame_device, true);
					}
					// The W frame is replaced by the file's array as a whole, with no merge with
					// the device frame.
					if(deviceConfig.containsKey("W") && device.checkDeviceUdpDataFrame("W")){
						byte[] frame_config = (byte[]) deviceConfig.get("W");
						device.setDeviceUdpDataFrame("W", frame_config, true);
					}
				}
				// The P and 6 frames are replaced whole, the T frame takes its first 385 bytes,
				// and the G frame takes only three named fields.
				if(snmpConfig){
					if(deviceConfig.containsKey("P") && device.checkDeviceUdpDataFrame("P")){
						byte[] frame_config = (byte[]) deviceConfig.get("P");
						device.setDeviceUdpDataFrame("P", frame_config, true);
					}
					if(deviceConfig.containsKey("T") && device.checkDeviceUdpDataFrame("T")){
						byte[] frame_config = (byte[]) deviceConfig.get("T");
						byte[] frame_device = device.getDeviceUdpDataFrame("T");
						// Copies from offset 0, so bytes 0..384 come from the file; both frames
						// must hold at least 385 bytes.
						System.arraycopy(frame_config, 0, frame_device, 0, 385);
						device.setDeviceUdpDataFrame("T", frame_device, true);
					}
					if(deviceConfig.containsKey("6") && device.checkDeviceUdpDataFrame("6")){
						byte[] frame_config = (byte[]) deviceConfig.get("6");
						device.setDeviceUdpDataFrame("6", frame_config, true);
					}
					if(deviceConfig.containsKey("G") && device.checkDeviceUdpDataFrame("G")){
						byte[] frame_config = (byte[]) deviceConfig.get("G");
						byte[] frame_device = device.getDeviceUdpDataFrame("G");
						// Each named field is read from the file's G frame and written into the
						// device's G array in place by the helper.
						DeviceSelvevioUdpGetSetData gsd = new DeviceSelvevioUdpGetSetData(device);
						gsd.setDataTo_ADMIN_G_frame("UIEM0", frame_device, gsd.getDataFrom_ADMIN_G_frame("UIEM0", frame_config));
						gsd.setDataTo_ADMIN_G_frame("UIEM7", frame_device, gsd.getDataFrom_ADMIN_G_frame("UIEM7", frame_config));
						gsd.setDataTo_ADMIN_G_frame("UIEM8", frame_device, gsd.getDataFrom_ADMIN_G_frame("UIEM8", frame_config));
					}
				}
				if(pacConfig && deviceConfig.containsKey("A") && device.checkDeviceUdpDataFrame("A")){
					byte[] frame_config = (byte[]) deviceConfig.get("A");
					byte[] frame_device = device.getDeviceUdpDataFrame("A");
					int[][] config_bytes = {};
					// The range list depends on the file frame's length. For 896 bytes, the last
					// range copies 771 bytes from 125, up to byte 895, the end of the frame; any
					// other length copies 768 bytes, 125..892.
					if(frame_config.length == 896) {
						config_bytes = new int[][] {{5,1},{38,4},{42,2},{44,20},{6,16},{74,1},{75,2},{77,16},{93,16},{109,16},{125,771}};
					}else {
						config_bytes = new int[][] {{5,1},{38,4},{42,2},{44,20},{6,16},{74,1},{75,2},{77,16},{93,16},{109,16},{125,768}};
					}
					for(int i = 0; i < config_bytes.length; i++)
						System.arraycopy(frame_config, config_bytes[i][0], frame_device, config_bytes[i][0], config_bytes[i][1]);
					device.setDeviceUdpDataFrame("A", frame_device, true);
				}
				// The C frame is replaced whole by the file's array.
				if(radiusConfig && deviceConfig.containsKey("C") && device.checkDeviceUdpDataFrame("C")){
					byte[] frame_config = (byte[]) deviceConfig.get("C");
					device.setDeviceUdpDataFrame("C", frame_config, true);
				}
				if(syslogConfig && deviceConfig.containsKey("D") && device.checkDeviceUdpDataFrame("D")){
					byte[] frame_config = (byte[]) deviceConfig.get("D");
					byte[] frame_device = device.getDeviceUdpDataFrame("D");
					// Bytes 0..256 of the D frame come from the file; both frames need at least
					// 257 bytes.
					System.arraycopy(frame_config, 0, frame_device, 0, 257);
					device.setDeviceUdpDataFrame("D", frame_device, true);
				}
				if(stpConfig && deviceConfig.containsKey("B") && device.checkDeviceUdpDataFrame("B")){
					byte[] frame_config = (byte[]) deviceConfig.get("B");
					byte[] frame_device = device.getDeviceUdpDataFrame("B");
					// Header ranges copied from the B frame: 5..8, 10, 12 and 14..15.
					System.arraycopy(frame_config, 5, frame_device, 5, 4);
					System.arraycopy(frame_config, 10, frame_device, 10, 1);
					System.arraycopy(frame_config, 12, frame_device, 12, 1);
					System.arraycopy(frame_config, 14, frame_device, 14, 2);
					// Sixteen 33-byte blocks start at offset 33. Block i copies 4 bytes at 35+33i
					// and 3 bytes at 43+33i, so i=0 gives 35..38 and 43..45, and i=15 gives
					// 530..533 and 538..540. Both frames therefore need at least 541 bytes.
					for(int i = 0; i < 16; i++){
						System.arraycopy(frame_config, 33 + 0 + 33 * i + 2, frame_device, 33 + 0 + 33 * i + 2, 4);
						System.arraycopy(frame_config, 33 + 0 + 33 * i + 10, frame_device, 33 + 0 + 33 * i + 10, 3);
					}
					// Bit 0x80 of the device byte is kept, and the low seven bits are taken from
					// the config; config 0x05 with device 0x82 gives
					// 0x85.
					frame_device[1] = (byte) ((frame_config[1] & 0x7F) | (frame_device[1] & 0x80));
					// Written only after the per-block copies and the bit merge on byte 1.
					device.setDeviceUdpDataFrame("B", frame_device, true);
				}
				if(igmpConfig && deviceConfig.containsKey("J") && device.checkDeviceUdpDataFrame("J")){
					byte[] frame_config = (byte[]) deviceConfig.get("J");
					byte[] frame_device = device.getDeviceUdpDataFrame("J");
					// IGMP bytes copied from the J frame: 5..16 and 19..27.
					System.arraycopy(frame_config, 5, frame_device, 5, 12);
					System.arraycopy(frame_config, 19, frame_device, 19, 9);
					// Bytes 69..84 are copied only when the device's L frame reports SF2_17 as "1"
					// and both J frames hold at least 121 bytes; otherwise the device keeps them.
					if(device.checkDeviceUdpDataFrame("L") && device.getUdpData("L", "SF2_17").equals("1") && frame_config.length >= 121 && frame_device.length >= 121)
						System.arraycopy(frame_config, 69, frame_device, 69, 16);
					device.setDeviceUdpDataFrame("J", frame_device, true);
				}
				if(userInterfacesConfig){
					if(deviceConfig.containsKey("G") && device.checkDeviceUdpDataFrame("G")){
						byte[] frame_config = (byte[]) deviceConfig.get("G");
						byte[] frame_device = device.getDeviceUdpDataFrame("G");
						// User-interface bytes 9..12 of the G frame.
						System.arraycopy(frame_config, 9, frame_device, 9, 4);
						device.setDeviceUdpDataFrame("G", frame_device, true);
					}
					if(deviceConfig.containsKey("L") && device.checkDeviceUdpDataFrame("L")){
						byte[] frame_config = (byte[]) deviceConfig.get("L");
						byte[] frame_device = device.getDeviceUdpDataFrame("L");
						// A file L frame shorter than 75 bytes (71 plus 4) skips this range, and
						// the L frame is not rewritten.
						if(frame_config.length >= 75){
							int[][] config_bytes = {{71, 4}};
							for(int i = 0; i < config_bytes.length; i++)
								System.arraycopy(frame_config, config_bytes[i][0], frame_device, config_bytes[i][0], config_bytes[i][1]);
							device.setDeviceUdpDataFrame("L", frame_device, true);
						}
					}
					if(deviceConfig.containsKey("M") && device.checkDeviceUdpDataFrame("M")){
						byte[] frame_config = (byte[]) deviceConfig.get("M");
						byte[] frame_device = device.getDeviceUdpDataFrame("M");
						// The two ranges together cover bytes 288..305 of the M frame.
						int[][] config_bytes = {{288,16},{304,2}}; // cli access
						for(int i = 0; i < config_bytes.length; i++)
							System.arraycopy(frame_config, config_bytes[i][0], frame_device, config_bytes[i][0], config_bytes[i][1]);
						device.setDeviceUdpDataFrame("M", frame_device, true);
					}
				}
				if(cdpConfig && deviceConfig.containsKey("H") && device.checkDeviceUdpDataFrame("H")){
					byte[] frame_config = (byte[]) deviceConfig.get("H");
					byte[] frame_device = device.getDeviceUdpDataFrame("H");
					// CDP bytes 5..20 of the H frame.
					System.arraycopy(frame_config, 5, frame_device, 5, 16);
					device.setDeviceUdpDataFrame("H", frame_device, true);
				}
				if(rtcConfig && deviceConfig.containsKey("X") && device.checkDeviceUdpDataFrame("X")){
					byte[] frame_config = (byte[]) deviceConfig.get("X");
					byte[] frame_device = device.getDeviceUdpDataFrame("X");
					// RTC bytes copied from the X frame: 5, 11..23, 26..30, 32..36, 38..42 and
					// 44..48; the bytes between them keep the device's values.
					System.arraycopy(frame_config, 5, frame_device, 5, 1);
					System.arraycopy(frame_config, 11, frame_device, 11, 13);
					System.arraycopy(frame_config, 26, frame_device, 26, 5);
					System.arraycopy(frame_config, 32, frame_device, 32, 5);
					System.arraycopy(frame_config, 38, frame_device, 38, 5);
					System.arraycopy(frame_config, 44, frame_device, 44, 5);
					device.setDeviceUdpDataFrame("X", frame_device, true);
				}
			}else
				test = false;
		}catch(Exception e){
			// Logs the exception at debug level; sections written before the failure remain on the
			// device.
			NmpLogManager.getLogManager().debugLog(e);
			test = false;
		}
		return test;
	}


	/**
	 * Maps each enabled flag to one or more XML group names and restores only those groups from
	 * the file. Here deviceConfig is a boolean that selects device-level groups, not a map.
	 */
	public boolean importXMLSwitchConfiguration(boolean swModelSpecific, boolean deviceSeries,
			DeviceObject device, String filepath, boolean portConfig, boolean deviceConfig, boolean poeConfig,
			boolean prioConfig, boolean vlanConfig, boolean snmpConfig, boolean pacConfig, boolean radiusConfig, 
			boolean syslogConfig, boolean stpConfig, boolean igmpConfig, boolean userInterfacesConfig,
			boolean cdpConfig, boolean rtcConfig, boolean lacpConfig, boolean msp1000Config, boolean snmp_overwriteG6SnmpEngineId)
	{
		boolean test = true;
		try {
			
			// ArrayList keeps insertion order, so groups reach ConfigHandler in the order the
			// flags are checked below.
			ArrayList<String> groups = new ArrayList<>();
			
			if( portConfig ) {
				groups.add("port_config");
			}
			
			// Device settings also pull in snmp_config, added at most once whether requested here,
			// through snmpConfig, or both.
			if( deviceConfig ) {
				if(!groups.contains("snmp_config")) {
					groups.add("snmp_config");
				}
				groups.add("system_config");
				groups.add("sfp_config");
				groups.add("ring_config");
				groups.add("scriptdata_config");
			}
			
			if( userInterfacesConfig ) {
				groups.add("access_config");
				groups.add("cli_config");
				groups.add("web_config");
				groups.add("files_config");
				groups.add("acl_config");
			}
			
			if( poeConfig ) {
				groups.add("poe_config");
			}
			// Priority settings map to the qos_config group.
			if( prioConfig ) {
				groups.add("qos_config");
			}
			
			if( vlanConfig ) {
				groups.add("vlan_config");
			}

			if( snmpConfig && !groups.contains("snmp_config") ) {
				groups.add("snmp_config");
			}
			// The PAC flag maps to the group name pacc_config.
			if( pacConfig ) {
				groups.add("pacc_config");
			}
			if( radiusConfig ) {
				groups.add("radius_config");
			}
			// Syslog settings cover two groups, event_config and logging_config.
			if( syslogConfig ) {
				groups.add("event_config");
				groups.add("logging_config");
			}
			if( stpConfig ) {
				groups.add("stp_config");
			}
			if( igmpConfig ) {
				groups.add("igmp_config");
			}
			// The CDP flag restores lldp_config, and rtcConfig below restores ntp_config.
			if( cdpConfig ) {
				groups.add("lldp_config");
			}
			if( rtcConfig ) {
				groups.add("ntp_config");
			}
			if( lacpConfig ) {
				groups.add("lacp_config");
			}
			if( msp1000Config ) {
				groups.add("msp1000_config");
			}
			
			// The restore result becomes the return value; a false result still lets the engine-id
			// step and unlockAllFrames run. The engine id is rewritten only when snmpConfig itself
			// is set, not when snmp_config came in through deviceConfig. A MAC 00-1A-2B-3C-4D-5E
			// gives 001A2B3C4D5E.
			test = ConfigHandler.restoreXmlConfiguration(device, filepath, groups);
			// the SNMP engine id is derived from the device MAC without separators
			if ( snmpConfig && snmp_overwriteG6SnmpEngineId )
				XmlHandler.getXmlHandlerInstance().setValue(device, "snmp_config", XmlHandler.xpath_config_snmp_v3_config_snmp_engine_id, device.getDeviceMac().replaceAll(":", "").replaceAll("-", ""));
			// Runs after the restore and the engine-id write; if either throws, the catch skips it
			// and the frames stay locked.
			device.unlockAllFrames();
		}catch(Exception e){
			// Any exception from the restore or the value write is logged and turns the result to
			// false.
			NmpLogManager.getLogManager().debugLog(e);
			test = false;
		}
		return test;
	}
}
