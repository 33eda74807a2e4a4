/*
 * Keeps cached data for each device in one process-wide store keyed by IP address string, each
 * entry a DeviceData holding separate maps for SNMP key/value pairs, nested LMMP messages, and
 * XML, JSON and UDP byte payloads. Callers take the shared instance from getDeviceDataContainer,
 * fetch or lazily create an entry with getDeviceDataStorageEntry, then read and write its maps
 * through the DeviceData accessors. XML and JSON payloads are gzip-compressed through
 * GZipCompressor when stored and decompressed only by the ByteArray getters.
 * updateDeviceDataStorage empties the maps of an entry that the given device type does not keep.
 */
package com.selvevio.deviceDataBeans;

import com.selvevio.applicationLogic.GZipCompressor;
import com.selvevio.deviceOperationLogic.DeviceTypeAndStatus;
import com.selvevio.lmmpProcessor.LmmpMsg;
import com.selvevio.log.NmpLogManager;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Instances come only from getDeviceDataContainer, because the constructor is private.
 */
public class DeviceDataStorage {
	
	/**
	 * The one shared store, created on the first call to getDeviceDataContainer and then returned
	 * to every later caller.
	 */
	private static DeviceDataStorage dataStorage = null;
	
	private ConcurrentHashMap<String, DeviceData> storage = null;
	
	private DeviceDataStorage() {
		this.storage = new ConcurrentHashMap<String, DeviceData>();
	}
	
	
	/**
	 * Creates the store on the first call and returns that same object on each later call.
	 */
	public static DeviceDataStorage getDeviceDataContainer() {
		
		if(dataStorage == null) {
			dataStorage = new DeviceDataStorage();
		}
		return dataStorage;
	}
	
	public DeviceData getDeviceDataStorageEntry(String ip) {
		
		if(!this.storage.containsKey(ip)) {
			DeviceData deviceData = new DeviceData();
			this.storage.put(ip, deviceData);
            
			return deviceData;
		}
		return this.storage.get(ip);
	}
	
	public boolean containsDeviceDataStorageEntry(String ip) {
		return this.storage.containsKey(ip);
	}
	
	/**
	 * An ip with no entry is a no-op. The removed DeviceData stays usable by anyone still holding
	 * it, but the store no longer reaches it.
	 */
	public void deleteDeviceDataStorageEntry(String ip) {
		
		if(this.storage.containsKey(ip)) {
			this.storage.remove(ip);
		}
	}
	
	/**
	 * An ip with no entry, or a type matched by no branch, changes nothing. LMMP_DEVICE matches a
	 * branch that clears nothing. No branch touches jsonData, so JSON payloads always survive this
	 * call.
	 */
	public void updateDeviceDataStorage(String ip, int deviceType) {
		
		if(this.storage.containsKey(ip)) {
			
			// The clears below act on the live maps of this shared DeviceData, so a caller that
			// earlier took one of its maps through a getter sees it emptied too.
			DeviceData deviceStorage = this.storage.get(ip);
			
			/******** SNMP NON-SELVEVIO DEVICES **********/
			if(deviceType == DeviceTypeAndStatus.SNMP_NON_SELVEVIO) {

				// Null checks are needed because the setters can replace any map with null.
				if(deviceStorage.teraMileDeviceData != null) {
					deviceStorage.teraMileDeviceData.clear();
				}
				if(deviceStorage.udpData != null) {
					deviceStorage.udpData.clear();
				}
				if(deviceStorage.xmlData != null) {
					deviceStorage.xmlData.clear();
				}
			}
			/******** SNMP DEVICES 2, 3, 14, 28 **********/
			else if(deviceType == DeviceTypeAndStatus.SNMP_2 || 
					deviceType == DeviceTypeAndStatus.SNMP_3 || 
					deviceType == DeviceTypeAndStatus.SNMP_14 || 
					deviceType == DeviceTypeAndStatus.SNMP_28) {
				
				if(deviceStorage.teraMileDeviceData != null) {
					deviceStorage.teraMileDeviceData.clear();
				}
				if(deviceStorage.udpData != null) {
					deviceStorage.udpData.clear();
				}
				if(deviceStorage.xmlData != null) {
					deviceStorage.xmlData.clear();
				}
			}

			/******** CWDM 8 CHANNEL DEVICE **********/
			else if(deviceType == DeviceTypeAndStatus.CWDM_8) {
				
				if(deviceStorage.teraMileDeviceData != null) {
					deviceStorage.teraMileDeviceData.clear();
				}
				if(deviceStorage.udpData != null) {
					deviceStorage.udpData.clear();
				}
				if(deviceStorage.xmlData != null) {
					deviceStorage.xmlData.clear();
				}
			}
			/******** SMART IO MODULE, FISEC FM 100 **********/
			else if(deviceType == DeviceTypeAndStatus.SMART_IO_MODULE || deviceType == DeviceTypeAndStatus.FISEC_FM_100) {
				
				if(deviceStorage.teraMileDeviceData != null) {
					deviceStorage.teraMileDeviceData.clear();
				}
				if(deviceStorage.udpData != null) {
					deviceStorage.udpData.clear();
				}
				if(deviceStorage.xmlData != null) {
					deviceStorage.xmlData.clear();
				}
			}
			/******** IP MULTIPLEXER 1 CHANNEL & 4 CHANNELS **********/
			else if(deviceType == DeviceTypeAndStatus.IP_MUX_1 || deviceType == DeviceTypeAndStatus.IP_MUX_4) {
				
				if(deviceStorage.teraMileDeviceData != null) {
					deviceStorage.teraMileDeviceData.clear();
				}
				if(deviceStorage.udpData != null) {
					deviceStorage.udpData.clear();
				}
				if(deviceStorage.xmlData != null) {
					deviceStorage.xmlData.clear();
				}
			}
			/******** GTDM MULTIPLEXER 2, 4 & 8 CHANNELS **********/
			else if(deviceType == DeviceTypeAndStatus.GTDM_MUX_2 || deviceType == DeviceTypeAndStatus.GTDM_MUX_4 || deviceType == DeviceTypeAndStatus.GTDM_MUX_8) {
				
				if(deviceStorage.teraMileDeviceData != null) {
					deviceStorage.teraMileDeviceData.clear();
				}
				if(deviceStorage.udpData != null) {
					deviceStorage.udpData.clear();
				}
				if(deviceStorage.xmlData != null) {
					deviceStorage.xmlData.clear();
				}
			}
			/******** SNMP MANAGED SWITCH MS453522M / MS453490M DEVICE **********/
			else if(deviceType == DeviceTypeAndStatus.SNMP_SWITCH_MS453522M || deviceType == DeviceTypeAndStatus.SNMP_SWITCH_MS453490M) {
				
				if(deviceStorage.teraMileDeviceData != null) {
					deviceStorage.teraMileDeviceData.clear();
				}
				if(deviceStorage.udpData != null) {
					deviceStorage.udpData.clear();
				}
				if(deviceStorage.xmlData != null) {
					deviceStorage.xmlData.clear();
				}
			}
			/******** SNMP MANAGED SWITCH EXPERT DEVICE **********/
			else if(deviceType == DeviceTypeAndStatus.SNMP_SWITCH_EXPERT_8TX_OLD || 
					deviceType == DeviceTypeAndStatus.SNMP_SWITCH_EXPERT_8TX || 
					deviceType == DeviceTypeAndStatus.SNMP_SWITCH_EXPERT_6TX || 
					deviceType == DeviceTypeAndStatus.SNMP_SWITCH_EXPERT_16TX) {
				
				if(deviceStorage.teraMileDeviceData != null) {
					deviceStorage.teraMileDeviceData.clear();
				}
				if(deviceStorage.udpData != null) {
					deviceStorage.udpData.clear();
				}
				if(deviceStorage.xmlData != null) {
					deviceStorage.xmlData.clear();
				}
			}
			/******** SNMP MANAGED MODULAR SWITCH 3 DEVICE **********/
			else if(deviceType == DeviceTypeAndStatus.SNMP_SWITCH_MODULAR_3) {
				
				if(deviceStorage.teraMileDeviceData != null) {
					deviceStorage.teraMileDeviceData.clear();
				}
				if(deviceStorage.udpData != null) {
					deviceStorage.udpData.clear();
				}
				if(deviceStorage.xmlData != null) {
					deviceStorage.xmlData.clear();
				}
			}
			/******** SNMP CONVERTER 24 CHANNELS DEVICE **********/
			else if(deviceType == DeviceTypeAndStatus.SNMP_CONV_24_OLD) {

				if(deviceStorage.teraMileDeviceData != null) {
					deviceStorage.teraMileDeviceData.clear();
				}
				if(deviceStorage.udpData != null) {
					deviceStorage.udpData.clear();
				}
				if(deviceStorage.xmlData != null) {
					deviceStorage.xmlData.clear();
				}
			}
			/******** SNMP CONVERTER 12/24 CHANNELS DEVICE **********/
			else if(deviceType == DeviceTypeAndStatus.SNMP_CONV_24_NEW || deviceType == DeviceTypeAndStatus.SNMP_CONV_12_NEW) {
				
				// These converter types keep udpData and deviceHashMapDataSNMP and clear only the
				// LMMP and XML maps.
				if(deviceStorage.teraMileDeviceData != null) {
					deviceStorage.teraMileDeviceData.clear();
				}
				if(deviceStorage.xmlData != null) {
					deviceStorage.xmlData.clear();
				}
			}
			/********* GIGA10 SMALL AND BIG, GIGA100 DEVICE **********/
			else if(deviceType == DeviceTypeAndStatus.GIGA10_SMALL || 
					deviceType == DeviceTypeAndStatus.GIGA10_SMALL_8SLOT || 
					deviceType == DeviceTypeAndStatus.GIGA10_BIG_6HU || 
					deviceType == DeviceTypeAndStatus.GIGA10_BIG_7HU || 
					deviceType == DeviceTypeAndStatus.GIGA100_1HU) {
				
				if(deviceStorage.teraMileDeviceData != null) {
					deviceStorage.teraMileDeviceData.clear();
				}
				if(deviceStorage.udpData != null) {
					deviceStorage.udpData.clear();
				}
				if(deviceStorage.xmlData != null) {
					deviceStorage.xmlData.clear();
				}
			}
			/********* RAMAN DEVICE **********/
			else if(deviceType == DeviceTypeAndStatus.RAMAN) {
				
				if(deviceStorage.teraMileDeviceData != null) {
					deviceStorage.teraMileDeviceData.clear();
				}
				if(deviceStorage.udpData != null) {
					deviceStorage.udpData.clear();
				}
				if(deviceStorage.xmlData != null) {
					deviceStorage.xmlData.clear();
				}
			}
			/******** UDP CONVERTER 12/24 CHANNELS DEVICE **********/
			else if(deviceType == DeviceTypeAndStatus.UDP_CONV_12_NEW || deviceType == DeviceTypeAndStatus.UDP_CONV_24_NEW) {
				
				// UDP converter types clear the SNMP map instead of udpData, so their UDP frames
				// are kept.
				if(deviceStorage.deviceHashMapDataSNMP != null) {
					deviceStorage.deviceHashMapDataSNMP.clear();
				}
				if(deviceStorage.teraMileDeviceData != null) {
					deviceStorage.teraMileDeviceData.clear();
				}
				if(deviceStorage.xmlData != null) {
					deviceStorage.xmlData.clear();
				}
			}
			/******** LMMP DEVICE: collected data is kept **********/
			else if(deviceType == DeviceTypeAndStatus.LMMP_DEVICE) {
				
			}
			else if(deviceType == DeviceTypeAndStatus.SWITCH_SELVEVIO_UDP) {
				
				// SWITCH_SELVEVIO_UDP clears the same three maps as the UDP converters and keeps
				// udpData.
				if(deviceStorage.deviceHashMapDataSNMP != null) {
					deviceStorage.deviceHashMapDataSNMP.clear();
				}
				if(deviceStorage.teraMileDeviceData != null) {
					deviceStorage.teraMileDeviceData.clear();
				}
				if(deviceStorage.xmlData != null) {
					deviceStorage.xmlData.clear();
				}
			}
			else if(deviceType == DeviceTypeAndStatus.SWITCH_SELVEVIO_XML || deviceType == DeviceTypeAndStatus.SWITCH_SELVEVIO_XML_UNAUTHORIZED) {
				
				// The XML switch types keep both xmlData and udpData and clear only the SNMP and
				// LMMP maps.
				if(deviceStorage.deviceHashMapDataSNMP != null) {
					deviceStorage.deviceHashMapDataSNMP.clear();
				}
				if(deviceStorage.teraMileDeviceData != null) {
					deviceStorage.teraMileDeviceData.clear();
				}
			}
		}
	}
	
	/**
	 * Drops every entry at once. The next getDeviceDataStorageEntry for any ip builds a fresh,
	 * empty DeviceData.
	 */
	public void clearDeviceDataStorage() {
		this.storage.clear();
	}
	
	
	/**
	 * An inner class, so each instance is bound to the enclosing DeviceDataStorage that created
	 * it.
	 */
	protected class DeviceData {
		
		private HashMap<String, String> deviceHashMapDataSNMP = null;
        /**
         * Four levels of Integer keys ending in an LmmpMsg. The keys are filled and read by the
         * code that calls getDeviceLmmpDataMap, not here.
         */
        private HashMap<Integer, HashMap<Integer, HashMap<Integer, HashMap<Integer, LmmpMsg>>>> teraMileDeviceData = null;        
		private HashMap<String, byte[]> xmlData = null;
		private HashMap<String, byte[]> jsonData = null;
		private HashMap<String, byte[]> udpData = null;
		
		/**
		 * Every map starts non-null and empty. Only the setters can later make one null, and the
		 * accessors guard against that.
		 */
		public DeviceData() {
			
			this.deviceHashMapDataSNMP = new HashMap<String, String>();
			
			this.xmlData = new HashMap<String, byte[]>();
			
			this.jsonData = new HashMap<String, byte[]>();
			
			this.udpData = new HashMap<String, byte[]>();
						
			this.teraMileDeviceData = new HashMap<Integer, HashMap<Integer, HashMap<Integer, HashMap<Integer, LmmpMsg>>>>();
		}
		
		/**
		 * Returns the live map, not a copy. Changes through it show up in the entry.
		 */
		public HashMap<String, String> getDeviceHashMapDataSNMP() {
			return deviceHashMapDataSNMP;
		}

		public void setDeviceHashMapDataSNMP(HashMap<String, String> deviceHashMapData) {
			this.deviceHashMapDataSNMP = deviceHashMapData;
		}	
		
		/**
		 * Replaces the contents rather than adding to them. With {a=1} stored, passing {b=2}
		 * leaves {b=2}. The argument must not be null, because putAll runs after clear. Returns
		 * the internal map.
		 */
		public HashMap<String, String> appendDeviceHashMapDataSNMP(HashMap<String, String> deviceHashMapData) {
			
			if(this.deviceHashMapDataSNMP == null) {
				this.deviceHashMapDataSNMP = new HashMap<String, String>();
			}
			this.deviceHashMapDataSNMP.clear();

			this.deviceHashMapDataSNMP.putAll(deviceHashMapData);
			return this.deviceHashMapDataSNMP;
		}
		
		public HashMap<String, byte[]> getDeviceUdpDataMap() {
			return this.udpData;
		}
		
		public void setDeviceUdpDataMap(HashMap<String, byte[]> dataMap) {
			
			this.udpData = dataMap;
		}
		
		/**
		 * True only when the key is present and its value is non-null. A key mapped to null counts
		 * as absent.
		 */
		public boolean checkDeviceUdpDataFrame(String dataIdentifier) {
			if(this.udpData != null && this.udpData.containsKey(dataIdentifier) && this.udpData.get(dataIdentifier) != null) {
				return true;
			} else {
				return false;
			}
			
		}
		
		/**
		 * Returns null both for a missing key and for a key stored with a null value, so callers
		 * cannot tell the two apart.
		 */
		public byte[] getUdpData(String dataIdentifier) {
			if(this.udpData != null && this.udpData.containsKey(dataIdentifier)) {
				return this.udpData.get(dataIdentifier);
			}
			return null;
		}
		
		/**
		 * Only overwrites an identifier that is already a key. If "status" is not in udpData, the
		 * call stores nothing, even right after an empty map is created here. UDP frames are
		 * stored as given, without compression.
		 */
		public void setDeviceUdpDataFrame(String dataIdentifier, byte[] data) {
			
			if(this.udpData == null) {
				this.udpData = new HashMap<String, byte[]>();
			}
			if(this.udpData != null && this.udpData.containsKey(dataIdentifier)) {
				this.udpData.put(dataIdentifier, data);
			}
		}
		
		
		public HashMap<String, byte[]> getDeviceXmlDataMap() {
			return xmlData;
		}

		/**
		 * Installs the caller's map by reference, so the caller and this entry then share it.
		 * Passing null is allowed and makes later XML lookups return null or false.
		 */
		public void setDeviceXmlDataMap(HashMap<String, byte[]> xmlData) {
			try {
				this.xmlData = xmlData;
			} catch(Exception exception) {
				
			}
		}
		
		public boolean checkDeviceXmlDataFrame(String dataIdentifier) {
			if(this.xmlData != null && this.xmlData.containsKey(dataIdentifier) && this.xmlData.get(dataIdentifier) != null) {
				return true;
			} else {
				return false;
			}
			
		}
		
		/********** XML DATA COMPRESSION **********/
		public byte[] getDeviceXmlByteArray(String resource_name) {
			// Expects the stored bytes to be gzip data, as written by setDeviceXmlByteDataFrame,
			// and returns the decompressed result. Returns null for a missing key or a null value.
			byte[] byte_array = null;
			
			if(this.xmlData != null && this.xmlData.containsKey(resource_name) && this.xmlData.get(resource_name) != null) {
				
				byte_array = this.xmlData.get(resource_name);
				byte_array = GZipCompressor.decompress(byte_array);
				
				return byte_array;
			} else {
				return null;
			}
		}
		
		/**
		 * Returns the stored bytes as they are, which is the compressed form when they came
		 * through setDeviceXmlByteDataFrame.
		 */
		public byte[] getDeviceXmlByteArray_not_compressed(String resource_name) {
			byte[] byte_array = null;
			
			if(this.xmlData != null && this.xmlData.containsKey(resource_name) && this.xmlData.get(resource_name) != null) {
				
				byte_array = this.xmlData.get(resource_name);
				
				return byte_array;
			} else {
				return null;
			}
		}
		
		/**
		 * Yields the same stored bytes as getDeviceXmlByteArray_not_compressed. If the lookup
		 * throws, the exception is logged and null is returned.
		 */
		public byte[] getDeviceXmlDataFrame(String resource_name) {
			byte[] byte_array = null;
			
			if(this.xmlData != null && this.xmlData.containsKey(resource_name) && this.xmlData.get(resource_name) != null) {

				try {
					byte_array = this.xmlData.get(resource_name);
				} catch(Exception exception) {
					NmpLogManager.getLogManager().debugLog(exception);
				}
				
				return byte_array;
			} else {
				return null;
			}
		}
		
		/**
		 * Stores the gzip-compressed copy under resource_name. A null byte_array is ignored and
		 * leaves any previous entry in place. If compression throws, the exception is logged and
		 * the previous entry is kept.
		 */
		public void setDeviceXmlByteDataFrame(String resource_name, byte[] byte_array) {
			
			if(this.xmlData == null) {
				this.xmlData = new HashMap<String, byte[]>();
			}
			if(this.xmlData != null && byte_array != null) {

				try {
					this.xmlData.put(resource_name, GZipCompressor.compress(byte_array));
				} catch(Exception exception) {
					NmpLogManager.getLogManager().debugLog(exception);
				}
			}
		}
		
		
		/********** JSON DATA **********/
		public HashMap<String, byte[]> getDeviceJsonDataMap() {
			// Returns the live JSON map. Its accessors mirror the XML ones, except that
			// updateDeviceDataStorage never clears this map.
			return jsonData;
		}
		
		/**
		 * Shares the caller's map by reference. A null map makes the JSON checks return false and
		 * the getters return null.
		 */
		public void setDeviceJsonDataMap(HashMap<String, byte[]> jsonData) {
			try {
				this.jsonData = jsonData;
			} catch(Exception exception) {
				
			}
		}
		
		/**
		 * True only for a present key with a non-null value.
		 */
		public boolean checkDeviceJsonDataFrame(String dataIdentifier) {
			if(this.jsonData != null && this.jsonData.containsKey(dataIdentifier) && this.jsonData.get(dataIdentifier) != null) {
				return true;
			} else {
				return false;
			}
			
		}
		
		/********** JSON DATA COMPRESSION **********/
		public byte[] getDeviceJsonByteArray(String resource_name) {
			// Decompresses the bytes written by setDeviceJsonByteDataFrame and returns null for a
			// missing key or a null value.
			byte[] byte_array = null;
			
			if(this.jsonData != null && this.jsonData.containsKey(resource_name) && this.jsonData.get(resource_name) != null) {
				
				byte_array = this.jsonData.get(resource_name);
				byte_array = GZipCompressor.decompress(byte_array);
				
				return byte_array;
			} else {
				return null;
			}
		}
		
		/**
		 * Returns the stored bytes without decompressing them.
		 */
		public byte[] getDeviceJsonByteArray_not_compressed(String resource_name) {
			byte[] byte_array = null;
			
			if(this.jsonData != null && this.jsonData.containsKey(resource_name) && this.jsonData.get(resource_name) != null) {
				
				byte_array = this.jsonData.get(resource_name);
				
				return byte_array;
			} else {
				return null;
			}
		}
		
		/**
		 * Returns the same bytes as getDeviceJsonByteArray_not_compressed. An exception from the
		 * lookup is logged and gives null.
		 */
		public byte[] getDeviceJsonDataFrame(String resource_name) {
			byte[] byte_array = null;
			
			if(this.jsonData != null && this.jsonData.containsKey(resource_name) && this.jsonData.get(resource_name) != null) {

				try {
					byte_array = this.jsonData.get(resource_name);
				} catch(Exception exception) {
					NmpLogManager.getLogManager().debugLog(exception);
				}
				
				return byte_array;
			} else {
				return null;
			}
		}
		
		/**
		 * Compresses before storing, as the XML variant does. A null array or a compression
		 * failure leaves the previous value for resource_name unchanged.
		 */
		public void setDeviceJsonByteDataFrame(String resource_name, byte[] byte_array) {
			
			if(this.jsonData == null) {
				this.jsonData = new HashMap<String, byte[]>();
			}
			if(this.jsonData != null && byte_array != null) {
				try {
					this.jsonData.put(resource_name, GZipCompressor.compress(byte_array));
				} catch(Exception exception) {
					NmpLogManager.getLogManager().debugLog(exception);
				}
			}
		}
		
		/** LMMP data **/
        public HashMap<Integer, HashMap<Integer, HashMap<Integer, HashMap<Integer, LmmpMsg>>>> getDeviceLmmpDataMap() {
        	// Returns the live nested map, which updateDeviceDataStorage clears for most device
        	// types but not for LMMP_DEVICE.
        	return teraMileDeviceData;
        }
		/**
		 * Replaces the map by reference and returns the new reference, so passing null returns
		 * null and later reads of the LMMP map see null.
		 */
		public HashMap<Integer, HashMap<Integer, HashMap<Integer, HashMap<Integer, LmmpMsg>>>> setDeviceLmmpDataMap(HashMap<Integer, HashMap<Integer, HashMap<Integer, HashMap<Integer, LmmpMsg>>>> data) {
			
			this.teraMileDeviceData = data;
			return teraMileDeviceData;
		}

	}

}
