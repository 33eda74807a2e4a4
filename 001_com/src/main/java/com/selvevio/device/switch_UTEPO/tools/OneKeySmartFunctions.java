/*
 * Static helpers for four on/off switch features, each with a setter, an enabled check and an
 * availability check. Each setter sends one SNMP set with the enable or disable constant, prefixed
 * with "i", to the OID that UtepoHelper resolves for the device. It returns whether the set
 * succeeded. The checks only read the device's cached SNMP map, so they reflect the last fetched
 * data.
 */
package com.selvevio.device.switch_UTEPO.tools;

import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceOperationLogic.DeviceGetSetDataSNMP;

import java.util.HashMap;

public class OneKeySmartFunctions {

	/** oneKeySmart_cctvMode **/
	public static boolean enableCctvMode(DeviceObject device, boolean enable) {				
		DeviceGetSetDataSNMP snmpClient = new DeviceGetSetDataSNMP(device);	
		HashMap<String, String> action = new HashMap<String, String>();		
		action.put(UtepoHelper.DEFINED_OID.oneKeySmart_cctvMode.getOid(device), "i"+(enable?UtepoHelper.snmp_value_enable:UtepoHelper.snmp_value_disable));						
		boolean test = snmpClient.setSELVEVIODeviceData(action, device.getSnmpVersionNo());
		return test;
	}	
	public static boolean isEnabledCctvMode(DeviceObject device) {
		if (device.getDeviceHashMapDataSNMP()==null) return false;
		// A missing OID defaults to the disable value and so reads as off; the stored string must
		// equal Integer.toString of the enable constant exactly.
		if (device.getDeviceHashMapDataSNMP().getOrDefault(UtepoHelper.DEFINED_OID.oneKeySmart_cctvMode.getOid(device),Integer.toString(UtepoHelper.snmp_value_disable)).equals(Integer.toString(UtepoHelper.snmp_value_enable))) return true;
		else return false;
	}
	/**
	 * Availability means the OID was present in the fetched data, whatever its value; a null map
	 * means not available.
	 */
	public static boolean isAvailableCctvMode(DeviceObject device) {		
		if (device.getDeviceHashMapDataSNMP()==null) return false;
		if (device.getDeviceHashMapDataSNMP().containsKey(UtepoHelper.DEFINED_OID.oneKeySmart_cctvMode.getOid(device))) return true;
		else return false;		
	}
	
	/**
	 * Same pattern as enableCctvMode, aimed at the device-lock OID.
	 */
	public static boolean enableDeviceLock(DeviceObject device, boolean enable) {		
		DeviceGetSetDataSNMP snmpClient = new DeviceGetSetDataSNMP(device);	
		HashMap<String, String> action = new HashMap<String, String>();
		action.put(UtepoHelper.DEFINED_OID.oneKeySmart_deviceLock.getOid(device), "i"+(enable?UtepoHelper.snmp_value_enable:UtepoHelper.snmp_value_disable));						
		boolean test = snmpClient.setSELVEVIODeviceData(action, device.getSnmpVersionNo());
		return test;
	}	
	/**
	 * A null map or a missing entry both give false.
	 */
	public static boolean isEnabledDeviceLock(DeviceObject device) {
		if (device.getDeviceHashMapDataSNMP()==null) return false;
		else if (device.getDeviceHashMapDataSNMP().getOrDefault(UtepoHelper.DEFINED_OID.oneKeySmart_deviceLock.getOid(device),Integer.toString(UtepoHelper.snmp_value_disable)).equals(Integer.toString(UtepoHelper.snmp_value_enable))) return true;
		else return false;
	}
	/**
	 * True only when the device-lock OID appears in the cached map.
	 */
	public static boolean isAvailableDeviceLock(DeviceObject device) {
		if (device.getDeviceHashMapDataSNMP()==null) return false;
		else if (device.getDeviceHashMapDataSNMP().containsKey(UtepoHelper.DEFINED_OID.oneKeySmart_deviceLock.getOid(device))) return true;
		else return false;
	}
	
	/**
	 * Same pattern as enableCctvMode, aimed at the fast-ring OID.
	 */
	public static boolean enableFastRing(DeviceObject device, boolean enable) {		
		DeviceGetSetDataSNMP snmpClient = new DeviceGetSetDataSNMP(device);	
		HashMap<String, String> action = new HashMap<String, String>();
		action.put(UtepoHelper.DEFINED_OID.oneKeySmart_fastRing.getOid(device), "i"+(enable?UtepoHelper.snmp_value_enable:UtepoHelper.snmp_value_disable));						
		boolean test = snmpClient.setSELVEVIODeviceData(action, device.getSnmpVersionNo());
		return test;
	}	
	/**
	 * Any stored value other than the enable string, including the disable default, gives false.
	 */
	public static boolean isEnabledFastRing(DeviceObject device) {
		if (device.getDeviceHashMapDataSNMP()==null) return false;
		else if (device.getDeviceHashMapDataSNMP().getOrDefault(UtepoHelper.DEFINED_OID.oneKeySmart_fastRing.getOid(device),Integer.toString(UtepoHelper.snmp_value_disable)).equals(Integer.toString(UtepoHelper.snmp_value_enable))) return true;
		else return false;		
	}
	/**
	 * True only when the fast-ring OID appears in the cached map.
	 */
	public static boolean isAvailableFastRing(DeviceObject device) {
		if (device.getDeviceHashMapDataSNMP()==null) return false;
		else if (device.getDeviceHashMapDataSNMP().containsKey(UtepoHelper.DEFINED_OID.oneKeySmart_fastRing.getOid(device))) return true;
		else return false;		
	}
	
	/**
	 * Same pattern as enableCctvMode, aimed at the device-online OID.
	 */
	public static boolean enableDeviceOnline(DeviceObject device, boolean enable) {		
		DeviceGetSetDataSNMP snmpClient = new DeviceGetSetDataSNMP(device);	
		HashMap<String, String> action = new HashMap<String, String>();
		action.put(UtepoHelper.DEFINED_OID.oneKeySmart_deviceOnline.getOid(device), "i"+(enable?UtepoHelper.snmp_value_enable:UtepoHelper.snmp_value_disable));						
		boolean test = snmpClient.setSELVEVIODeviceData(action, device.getSnmpVersionNo());
		return test;
	}	
	/**
	 * Reads only the cached value, so a successful enableDeviceOnline shows here only once that
	 * map holds the new value.
	 */
	public static boolean isEnabledDeviceOnline(DeviceObject device) {
		if (device.getDeviceHashMapDataSNMP()==null) return false;
		else if (device.getDeviceHashMapDataSNMP().getOrDefault(UtepoHelper.DEFINED_OID.oneKeySmart_deviceOnline.getOid(device),Integer.toString(UtepoHelper.snmp_value_disable)).equals(Integer.toString(UtepoHelper.snmp_value_enable))) return true;
		else return false;
	}
	/**
	 * True only when the device-online OID appears in the cached map.
	 */
	public static boolean isAvailableDeviceOnline(DeviceObject device) {
		if (device.getDeviceHashMapDataSNMP()==null) return false;
		else if (device.getDeviceHashMapDataSNMP().containsKey(UtepoHelper.DEFINED_OID.oneKeySmart_deviceOnline.getOid(device))) return true;
		else return false;
	}
	
}
