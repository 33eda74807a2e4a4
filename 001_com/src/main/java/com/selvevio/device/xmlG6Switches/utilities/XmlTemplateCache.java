/*
 * Process-wide singleton that caches G6 configuration and status XML templates, gzip-compressed,
 * together with single looked-up values. Keys are built by joining the group name, "_config" or
 * "_status", the version strings and, for values, the value name with underscores. In client mode
 * the contains methods fetch the template from the remote device through ClientCommands and store
 * it before answering. In server mode they only report what is cached, and can reserve a key with
 * a null entry.
 */
package com.selvevio.device.xmlG6Switches.utilities;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.applicationLogic.GZipCompressor;
import com.selvevio.client_server.client.ClientCommands;
import com.selvevio.log.NmpLogManager;

import java.util.HashMap;

public class XmlTemplateCache {
	
	private static XmlTemplateCache cache = null;
	/**
	 * Holds compressed template bytes, or null for a key reserved by a contains call with
	 * initIfNull.
	 */
	private HashMap<String, byte[]> cache_map = null;
	/**
	 * Plain string cache, separate from templates; e.g. group "vlan", versions "1" and "2", value
	 * "id" use key "vlan_config_1_2_id".
	 */
	private HashMap<String, String> cache_values_map = null;
	
	private XmlTemplateCache() {
		cache_map = new HashMap<String, byte[]>();
		cache_values_map = new HashMap<String, String>();
	}
	
	public static XmlTemplateCache getXmlTemplateCache() {
		if (cache == null)
			cache = new XmlTemplateCache();
		return cache;
	}
	
	/**
	 * In client mode every call goes to the remote device and refreshes the cached copy; any
	 * exception is logged and reported as false.
	 */
	public synchronized boolean containsConfigTemplate(String group_name, String version_tool, String version_group, boolean initIfNull) {
		String group_key = group_name + "_config" + "_" + version_tool + "_" + version_group;
		
		if (ApplicationLogic.getApplicationLogicInstance().nmpClientMode) {
			try {
				byte[] config_template = ClientCommands.getClientCommands().getRemoteDevice().
						getXmlConfigurationTemplate(group_name, version_tool, version_group);
				
				if (config_template != null) {
					addConfigTemplate(group_name, version_tool, version_group, config_template);
					return true;
				} else {
					return false;
				}
				
			} catch (Exception e) {
				NmpLogManager.getLogManager().debugLog(e);
			}
			return false;
		} else { 
			// The first call with initIfNull reserves the key and returns false; later calls then
			// return true even though the stored value is still null.
			if (initIfNull && !cache_map.containsKey(group_key)) {
				cache_map.put(group_key, null);
				return false;
			} else {
				return cache_map.containsKey(group_key);
			}
		}
	}
	
	public void addConfigTemplate(String group_name, String version_tool, String version_group, byte[] template) {
		String group_key = group_name + "_config" + "_" + version_tool + "_" + version_group;
		// Stored compressed; getConfigTemplate decompresses on each read, so callers get the
		// original bytes.
		cache_map.put(group_key, GZipCompressor.compress(template));
	}
	
	public byte[] getConfigTemplate(String group_name, String version_tool, String version_group) {
		String group_key = group_name + "_config" + "_" + version_tool + "_" + version_group;
		// Returns null both for an unknown key and for a key only reserved by initIfNull.
		return ((cache_map.containsKey(group_key) && cache_map.get(group_key) != null) ? 
				GZipCompressor.decompress(cache_map.get(group_key)) : null);
	}
	
	public String getConfigCachedValue(String group_name, String version_tool, String version_group, String val) {
		String group_key = group_name + "_config" + "_" + version_tool + "_" + version_group + "_" + val;
		return cache_values_map.get(group_key);
	}
	
	public void putConfigCachedValue(String group_name, String version_tool, String version_group, String val, String mapped_value) {
		String group_key = group_name + "_config" + "_" + version_tool + "_" + version_group + "_" + val;
		cache_values_map.put(group_key, mapped_value);
	}
	
	public boolean containsStatusTemplate(String group_name, String version, boolean initIfNull) {
		// The status key has one version part, e.g. "vlan_status_3", and cannot clash with a
		// config key because of the "_status" marker.
		String group_key = group_name + "_status" + "_" + version;
		
		if (ApplicationLogic.getApplicationLogicInstance().nmpClientMode) {
			try {
				byte[] status_template = ClientCommands.getClientCommands().getRemoteDevice().
						getXmlStatusTemplate(group_name, version);
				
				if (status_template != null) {
					addStatusTemplate(group_name, version, status_template);
					return true;
				} else {
					return false;
				}
				
			} catch (Exception e) {
				NmpLogManager.getLogManager().debugLog(e);
			}
			return false;
		} else {
			if (initIfNull && !cache_map.containsKey(group_key)) {
				cache_map.put(group_key, null);
				return false;
			} else {
				return cache_map.containsKey(group_key);
			}
		}
	}
	
	public void addStatusTemplate(String group_name, String version, byte[] template) {
		String group_key = group_name + "_status" + "_" + version;
		cache_map.put(group_key, GZipCompressor.compress(template));
	}
	
	public byte[] getStatusTemplate(String group_name, String version) {
		String group_key = group_name + "_status" + "_" + version;
		return ((cache_map.containsKey(group_key) && cache_map.get(group_key) != null) ? 
				GZipCompressor.decompress(cache_map.get(group_key)) : null);
	}
	
	public String getStatusCachedValue(String group_name, String version, String val) {
		String group_key = group_name + "_status" + "_" + version + "_" + val;
		return cache_values_map.get(group_key);
	}
	
	public void putStatusCachedValue(String group_name, String version, String val, String mapped_value) {
		String group_key = group_name + "_status" + "_" + version + "_" + val;
		cache_values_map.put(group_key, mapped_value);
	}
}
