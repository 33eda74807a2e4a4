/*
 * Works out how much access a user has on a G6 switch from the switch's own access configuration
 * and login status. The constructor reads both once from the device through XmlHandler. It
 * resolves each configured user through groups, views and patterns into a UserRights object
 * holding a general level and a list of dot-string rules. The public check methods first map a
 * logged-in name to its authentication name. They then combine the general level with a dot-string
 * or group level by taking the minimum. Any user not found in the configuration gets READ_ONLY.
 */
package com.selvevio.device.xmlG6Switches.utilities;

import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.log.NmpLogManager;

import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class XmlAccessRights {
	
	/**
	 * The levels rise from no access to debug, so Math.min over two levels always picks the more
	 * restrictive one; the numbers parsed from the device configuration are compared on this same
	 * scale.
	 */
	public static int NO_ACCESS = 0;
	public static int READ_ONLY = 1;
	public static int READ_WRITE = 2;
	public static int DEBUG_LEVEL = 3;
	
	/**
	 * Keyed by configured user name; stays null when the device reports no users, and then every
	 * check method falls through to READ_ONLY.
	 */
	private HashMap<String, UserRights> user_rights_map = null;
	/**
	 * Maps a logged-in user name to the authentication name used as the key into user_rights_map;
	 * null when the login status lists no users.
	 */
	private HashMap<String, String> user_auth_name_map = null;
	
	/**
	 * Both maps are built once here, so the rights are a snapshot of the device state at
	 * construction time.
	 */
	public XmlAccessRights(DeviceObject device) {
		initAccessRights(device);
		initUserAuthNameMapping(device);
	}
	
	/**
	 * Each read returns a map keyed by entry index; user, group, view and pattern entries are
	 * linked only by name, so matching is done by comparing names across these maps.
	 */
	private void initAccessRights(DeviceObject device) {
		// Initialize the users along with their rights...
		HashMap<Integer, String> user = 					XmlHandler.getXmlHandlerInstance().getIndexValueMap_stax(device,
				"access_config", XmlHandler.xpath_config_access_user_name);
		
		HashMap<Integer, HashMap<Integer, String>> associated_groups = 	XmlHandler.getXmlHandlerInstance().getIndexListValueMap_stax(device,
				"access_config", XmlHandler.xpath_config_access_user_associated_groups);
		
		HashMap<Integer, String> general_access_rights = 	XmlHandler.getXmlHandlerInstance().getIndexValueMap_stax(device,
				"access_config", XmlHandler.xpath_config_access_user_general_access_rights);
		
		HashMap<Integer, String> group = 							XmlHandler.getXmlHandlerInstance().getIndexValueMap_stax(device,
				"access_config", XmlHandler.xpath_config_access_group_name);
		
		HashMap<Integer, HashMap<Integer, String>> associated_views = 	XmlHandler.getXmlHandlerInstance().getIndexListValueMap_stax(device,
				"access_config", XmlHandler.xpath_config_access_group_associated_views);
		
		HashMap<Integer, String> view = 							XmlHandler.getXmlHandlerInstance().getIndexValueMap_stax(device,
				"access_config", XmlHandler.xpath_config_access_view_name);
		
		HashMap<Integer, HashMap<Integer, String>> associated_pattern = 	XmlHandler.getXmlHandlerInstance().getIndexListValueMap_stax(device,
				"access_config", XmlHandler.xpath_config_access_view_associated_pattern);
		
		HashMap<Integer, String> pattern = 						XmlHandler.getXmlHandlerInstance().getIndexValueMap_stax(device,
				"access_config", XmlHandler.xpath_config_access_pattern_name);
		
		HashMap<Integer, String> dotstring = 						XmlHandler.getXmlHandlerInstance().getIndexValueMap_stax(device,
				"access_config", XmlHandler.xpath_config_access_pattern_dotstring);
		
		HashMap<Integer, String> access_rights = 					XmlHandler.getXmlHandlerInstance().getIndexValueMap_stax(device,
				"access_config", XmlHandler.xpath_config_access_pattern_access_rights);
		
		if (user == null || user.size() <= 0)
			return;
		
		user_rights_map = new HashMap<String, XmlAccessRights.UserRights>();
		
		// For each user the chain is user -> associated group names -> group entry -> associated
		// view names -> view entry -> associated pattern names -> pattern entry, ending in one
		// dot-string rule per pattern reached.
		Iterator<Integer> idxs_user = user.keySet().iterator();
		while (idxs_user.hasNext()) {
			int idx_user = idxs_user.next();
			String user_name = user.get(idx_user);
			
			int user_general_access_rights = NO_ACCESS;
			// A user with no general rights entry gets NO_ACCESS, which through Math.min caps
			// every later check at NO_ACCESS. A non-numeric entry throws, and the user is then
			// left out of the map because the put below sits inside the same try.
			try {
				user_general_access_rights = (general_access_rights != null && general_access_rights.containsKey(idx_user)) ? 
						Integer.parseInt(general_access_rights.get(idx_user)) : NO_ACCESS;
			
				UserRights user_rigths = new UserRights();
				user_rigths.setUserGeneralAccessRights(user_general_access_rights);
				
				HashMap<Integer, String> user_associated_groups = associated_groups.get(idx_user);
				if (user_associated_groups != null) {
					
					Iterator<String> user_groups = user_associated_groups.values().iterator();
					while (user_groups.hasNext()) {
						String user_group_name = user_groups.next();
						
						Iterator<Integer> idxs_group = group.keySet().iterator();
						while (idxs_group.hasNext()) {
							int idx_group = idxs_group.next();
							String group_name = group.get(idx_group);
							
							// Only the first group entry with this name is followed; the break
							// further down stops the search once it has been handled.
							if (group_name.equals(user_group_name)) {
								HashMap<Integer, String> group_associated_views = associated_views.get(idx_group);
								if (group_associated_views != null) {
									Iterator<String> user_group_views = group_associated_views.values().iterator();
									while (user_group_views.hasNext()) {
										String group_view_name = user_group_views.next();
										
										Iterator<Integer> idxs_view = view.keySet().iterator();
										while (idxs_view.hasNext()) {
											int idx_view = idxs_view.next();
											String view_name = view.get(idx_view);
											
											// As with groups, only the first view with a matching
											// name is used, even when it has no associated
											// patterns.
											if (view_name.equals(group_view_name)) {
												HashMap<Integer, String> view_associated_patterns = associated_pattern.get(idx_view);
												if (view_associated_patterns != null) {
													Iterator<String> user_view_patterns = view_associated_patterns.values().iterator();
													while (user_view_patterns.hasNext()) {
														String view_pattern_name = user_view_patterns.next();
														
														Iterator<Integer> idxs_pattern = pattern.keySet().iterator();
														while (idxs_pattern.hasNext()) {
															int idx_pattern = idxs_pattern.next();
															String pattern_name = pattern.get(idx_pattern);
															
															// Take the first pattern of this name that has a dot string and rights
															if (pattern_name.equals(view_pattern_name)
																	&& dotstring.get(idx_pattern) != null && access_rights.get(idx_pattern) != null) {
																// For example, a pattern with dot string "vlan.*"
																// and access rights "1" adds the rule ("vlan.*", 1)
																// for this user.
																user_rigths.addDotStringRights(dotstring.get(idx_pattern),
																	Integer.parseInt(access_rights.get(idx_pattern)));
																break;
															}
														}
													}
												}
												break;
											}
										}
									}
								}
								break;
							}
						}
					}
				}
				
				// A later user entry with the same name replaces an earlier one.
				user_rights_map.put(user_name, user_rigths);
			} catch (Exception e) {
				NmpLogManager.getLogManager().debugLog(e);
			}
		}
	}
	
	/**
	 * Login status entries pair a user name and an authentication name under the same index; an
	 * index missing from auth_name is skipped.
	 */
	private void initUserAuthNameMapping(DeviceObject device) {
		// Initialize the mapping of logged in user names to their authentication names...
		HashMap<Integer, String> user_name = 	XmlHandler.getXmlHandlerInstance().getIndexValueMap_stax(device,
				"access_status", XmlHandler.xpath_status_access_login_status_user_name);
		HashMap<Integer, String> auth_name = 	XmlHandler.getXmlHandlerInstance().getIndexValueMap_stax(device,
				"access_status", XmlHandler.xpath_status_access_login_status_auth_name);
		
		if (user_name == null || user_name.size() <= 0)
			return;
		
		user_auth_name_map = new HashMap<String, String>();
		
		Iterator<Integer> idxs_user_name = user_name.keySet().iterator();
		while (idxs_user_name.hasNext()) {
			int idx_user = idxs_user_name.next();
			
			if (auth_name != null && auth_name.containsKey(idx_user)) {
				String user_name_val = user_name.get(idx_user);
				String auth_name_val = auth_name.get(idx_user);
				
				// When one user name appears several times, the first authentication name seen is
				// the one kept.
				if (!user_auth_name_map.containsKey(user_name_val)) {
					user_auth_name_map.put(user_name_val, auth_name_val);			
				}
			}
		}
	}
	
	/**
	 * Dot-string rules are kept in insertion order, and that order matters: the lookups below take
	 * the first exact match, or the last "*" entry or the last matching status entry.
	 */
	class UserRights {
		
		private int general_access_rights = 0;
		private ArrayList<SimpleEntry<String, Integer>> dotstring_rights = new ArrayList<SimpleEntry<String, Integer>>();
		
		public UserRights() {
			
		}
		
		public void setUserGeneralAccessRights(int general_access_rights) {
			this.general_access_rights = general_access_rights;
		}
		
		public int getUserGeneralAccessRights() {
			return general_access_rights;
		}
		
		public void addDotStringRights(String dotString, int rights) {
			dotstring_rights.add(new SimpleEntry<String, Integer>(dotString, rights));
		}
		
		/**
		 * Tries the full dot string first, then drops the last segment on each pass. With rules
		 * [("a.b.*",2),("*",1)] and "a.b.c", the first pass finds no match but sees "*" and sets
		 * 1. The next pass checks "a.b" and matches "a.b.*", so it returns 2.
		 */
		public int getDotStringRights(String dot_string) {
			if (dotstring_rights == null)
				return READ_ONLY;
				
			int rights = NO_ACCESS;
			
			// Check more specific first...
			boolean got_it = false;
			String[] str = dot_string.split("\\.");
			if (str == null || str.length < 1)
				return rights;
			
			String check = dot_string;
			for (int i=0; i<str.length; i++) {
				Iterator<SimpleEntry<String, Integer>> it = dotstring_rights.iterator();
				while (it.hasNext()) {
					SimpleEntry<String, Integer> sim = it.next();
					
					// A rule matches either the exact path or the path followed by ".*", so
					// "a.b.*" covers "a.b" itself as well as anything below it.
					if (check.equals(sim.getKey()) || (check + ".*").equals(sim.getKey())) {
						rights = sim.getValue();
						got_it = true;
						break;
					}
					// Check only whether the last global wildcard implies any rights
					if (sim.getKey().equals("*")) {
						// Not a match: it only records the wildcard level, which is returned when
						// no more specific rule matches at any level.
						rights = sim.getValue();
					}
				}
				
				// At the first match break further detail checking of the same rigths...
				if (got_it)
					break;
						
				// Cuts at the last dot, e.g. "a.b.c" becomes "a.b". Once no dot is left the string
				// stays the same, so the remaining passes simply re-check it.
				check = check.substring(0, ((check.indexOf(".") != -1) ? check.lastIndexOf(".") : check.length()));
			}
			
			return rights;
		}
		
		/**
		 * Takes the highest level among rules that start with the group name but not with group +
		 * ".status". For example, ("vlan.config.x",1) and ("vlan.config.y",2) give 2. The "*"
		 * level is used only when no such rule exists.
		 */
		public int getGroupConfigRights(String group) {
			if (dotstring_rights == null)
				return READ_ONLY;
			
			boolean test = false;
			int rights = NO_ACCESS;
			int rights_wildcard = NO_ACCESS;

			Iterator<SimpleEntry<String, Integer>> it = dotstring_rights.iterator();
			while (it.hasNext()) {
				SimpleEntry<String, Integer> sim = it.next();
				if (sim.getKey().startsWith(group) 
						&& !sim.getKey().startsWith(group + ".status")) {
					rights = Math.max(rights, sim.getValue());
					test = true;
				} else if (sim.getKey().equals("*")) {
					rights_wildcard = sim.getValue();
				}
			}	
			
			// If no explicit rights are defined 'for any config' then also look at group global wildcards as applied rights,
			// which are given covering group config and status at the same time by the general group '*'.
			// If a similar rights record for this group config is already existed, suppress the wildcard.
			if (!test) {
				rights = rights_wildcard;
			}
			
			return rights;
		}
		
		public int getGroupStatusRights(String group) {
			if (dotstring_rights == null)
				return READ_ONLY;
			
			boolean test = false;
			int rights = NO_ACCESS;
			int rights_wildcard = NO_ACCESS;

			Iterator<SimpleEntry<String, Integer>> it = dotstring_rights.iterator();
			while (it.hasNext()) {
				SimpleEntry<String, Integer> sim = it.next();
				if (sim.getKey().startsWith(group) 
						&& !sim.getKey().startsWith(group + ".config")) {
					// Unlike the config variant, this keeps the value of the last matching rule in
					// list order rather than the highest one.
					rights = sim.getValue();
					test = true;
				} else if (sim.getKey().equals("*")) {
					rights_wildcard = sim.getValue();
				}
			}	
			
			// If no explicit rights are defined 'for any status' then also look at group global wildcards as applied rights,
			// which are given covering group config and status at the same time by the general group '*'.
			// If a similar rights record for this group status is already existed, suppress the wildcard.
			if (!test) {
				rights = rights_wildcard;
			}
			
			return rights;
		}
	}
	
	public int checkParameterAccessRights(String user, String xpath) {
		if (user_auth_name_map != null && user_auth_name_map.containsKey(user)) {
			user = user_auth_name_map.get(user);
		}
		
		Pattern p = Pattern.compile("\\[@name='(.*?)\\']");
		Matcher m = p.matcher(xpath);
		String dot_string = "";
		while(m.find()) {
			// These names are left out of the dot string, so paths that differ only in these
			// segments map to the same rule.
			if (!m.group(1).equals("DYN_STRUCT") &&
				!m.group(1).equals("DEVICE_NO_OF_PORTS") &&
				!m.group(1).equals("MAX_NO_OF_PORTS") &&
				!m.group(1).equals("MAX_NUM_MODULES") &&
				!m.group(1).equals("MAX_NUM_SLOTS") &&
				!m.group(1).equals("MAX_MSP1000_SLOTS") &&
				!m.group(1).equals("MSP1000_PORTS_PER_SLOT"))
				dot_string += m.group(1) + ".";
		}
		// Drops the trailing dot left by the loop; an xpath without @name predicates yields an
		// empty dot string.
		dot_string = (dot_string.endsWith(".")) ? dot_string.substring(0, (dot_string.length() - 1)) : dot_string;

		if (user_rights_map != null && user_rights_map.containsKey(user)) {
			UserRights user_rights = user_rights_map.get(user);
			
			int general_rights = user_rights.getUserGeneralAccessRights();
			int dot_string_rights = user_rights.getDotStringRights(dot_string);
			
			// The effective level can never exceed the user's general level, e.g. general 1 with
			// rule level 2 gives 1.
			return Math.min(general_rights, dot_string_rights);
		}
		
		// Users unknown to the configuration, or a device without access configuration, get
		// READ_ONLY rather than NO_ACCESS.
		return READ_ONLY;
	}

	/**
	 * Same name mapping and minimum as checkParameterAccessRights, but compares against the
	 * group's config rules instead of a single parameter path.
	 */
	public int checkConfigGroupAccessRights(String user, String group) {
		if (user_auth_name_map != null && user_auth_name_map.containsKey(user)) {
			user = user_auth_name_map.get(user);
		}
		
		if (user_rights_map != null && user_rights_map.containsKey(user)) {
			UserRights user_rights = user_rights_map.get(user);
			
			int general_rights = user_rights.getUserGeneralAccessRights();
			int dot_string_rights = user_rights.getGroupConfigRights(group);
			return Math.min(general_rights, dot_string_rights);
		}
		
		return READ_ONLY;
	}
	
	/**
	 * Same as checkConfigGroupAccessRights, except that it is matched against the group's status
	 * rules.
	 */
	public int checkStatusGroupAccessRights(String user, String group) {
		if (user_auth_name_map != null && user_auth_name_map.containsKey(user)) {
			user = user_auth_name_map.get(user);
		}
		
		if (user_rights_map != null && user_rights_map.containsKey(user)) {
			UserRights user_rights = user_rights_map.get(user);
			
			int general_rights = user_rights.getUserGeneralAccessRights();
			int dot_string_rights = user_rights.getGroupStatusRights(group);
			return Math.min(general_rights, dot_string_rights);
		}
		
		return READ_ONLY;
	}
}
