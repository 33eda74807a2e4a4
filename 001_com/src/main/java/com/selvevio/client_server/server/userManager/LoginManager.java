/*
 * Checks a login and password and reports the result in a CheckLoginStatus. Configuration picks
 * one of three paths: RADIUS with fallback to the local database, RADIUS alone, or the local
 * database alone. Each RADIUS path turns the reply's Service-Type attribute into a numeric rights
 * level and reads name, surname and e-mail from Reply-Message. It then creates or refreshes the
 * matching local Users row through addUser or updateUser, which also stamp the login time. The
 * local path compares the DES-encrypted password with the stored one.
 */
package com.selvevio.client_server.server.userManager;

import com.selvevio.eventManager.EventsConfig;
import com.selvevio.applicationLogic.DesEncrypter;
import com.selvevio.applicationLogic.controller.UserAccessLevelsController;
import com.selvevio.applicationLogic.controller.UsersController;
import com.selvevio.applicationLogic.model.Users;
import com.selvevio.client_server.server.AdditionalFunctions;
import com.selvevio.client_server.server.ServerSettings;
import com.selvevio.client_server.server.loggers.NmpServerLogger;
import com.selvevio.eventManager.EventManager;
import com.selvevio.licenseManager.v2.Nmpv2LicenseManager;
import com.selvevio.log.NmpLogManager;

import java.sql.Timestamp;
import java.util.Date;

import org.tinyradius.attribute.RadiusAttribute;
import org.tinyradius.packet.AccessRequest;
import org.tinyradius.packet.RadiusPacket;
import org.tinyradius.util.RadiusClient;

public class LoginManager {

	/**
	 * The result starts with loginStatus false, so any path that rejects or throws leaves the
	 * login denied; only an explicit assignment sets it true. Name, rights and other fields may
	 * still be filled when loginStatus ends false.
	 */
	public CheckLoginStatus checkLogin(String login, String password) {
		CheckLoginStatus cls = new CheckLoginStatus();
		cls.loginStatus = false;
		cls.login = login;
		try {
			// By default local authentication is used, since useAuthenticationServer defaults to
			// false and useLocalAuthentication to true. With the server enabled, a
			// useLocalAuthentication value other than exactly true or false falls through to the
			// local branch.
			if (ServerSettings.getServerSettingsInstance().getConfiguration()
					.getProperty("useAuthenticationServer", "false").equals("true")
					&& ServerSettings.getServerSettingsInstance().getConfiguration()
							.getProperty("useLocalAuthentication", "true").equals("true")) {

				RadiusClient rc = new RadiusClient(ServerSettings.getServerSettingsInstance().getConfiguration()
						.getProperty("radiusServerIp"), ServerSettings.getServerSettingsInstance()
						.getConfiguration().getProperty("radiusServerSharedSecret"));
				// A missing or non-numeric radiusServerAuthPort makes parseInt throw here, outside
				// the inner try, so the outer catch handles it and no local fallback takes place.
				rc.setAuthPort(Integer.parseInt(ServerSettings.getServerSettingsInstance().getConfiguration()
						.getProperty("radiusServerAuthPort")));

				AccessRequest ar = new AccessRequest(login, password);
				// Only the exact value CHAP selects chap; any other value, including lower-case
				// chap, selects pap.
				ar.setAuthProtocol(ServerSettings.getServerSettingsInstance().getConfiguration()
						.getProperty("radiusServerAuthProtocol").equals("CHAP") ? "chap" : "pap");

				try {
					// Any exception from here on, including from the database calls below, lands
					// in the catch that falls back to localAuthentication.
					RadiusPacket response = rc.authenticate(ar);
					if (response.getPacketType() == RadiusPacket.ACCESS_ACCEPT) {

						RadiusAttribute ra = response.getAttribute("Service-Type");
						String user_rights = ra.getAttributeValue();
						// Service-Type is matched by substring on the lower-cased value, and the
						// first match wins. Login-User gives 3, NAS-Prompt-User gives 2,
						// Callback-Administrative gives 0 and Administrative-User gives 1. A value
						// containing login is 3 even if it also contains administrative, and an
						// unmatched value keeps the default 3 in this branch.
						int radiusRights = 3;
						if (user_rights.toLowerCase().indexOf("login") != -1) {
							radiusRights = 3;
						} else if (user_rights.toLowerCase().indexOf("nas") != -1	&& user_rights.toLowerCase().indexOf("prompt") != -1) {
							radiusRights = 2;
						} else if (user_rights.toLowerCase().indexOf("callback") != -1 && user_rights.toLowerCase().indexOf("administrative") != -1) {
							radiusRights = 0;
						} else if (user_rights.toLowerCase().indexOf("administrative") != -1) {
							radiusRights = 1;
						}
						// For a user already in the database, the stored name, surname and e-mail
						// stand unless Reply-Message supplies all three.
						Users user = UsersController.getUserByLogin(login);
						if (user != null) {
							// User successfully authenticated. Also user exists in local database.
							// Synchronize local database with user_data received from AAA server.
							
							String name = user.getName();
							String surname = user.getSurname();
							String email = user.getEmail();
							int localRights = user.getRights();
							int db_id = user.getId();

							RadiusAttribute reply_message = response.getAttribute("Reply-Message");
							try {
								if (reply_message != null) {
									String user_data = reply_message.getAttributeValue();
									// Example: UserData:Ann|Lee|mail splits into three parts,
									// which replace the stored values. split drops trailing empty
									// strings, so UserData:Ann|Lee| gives only two parts and is
									// rejected; a value without the UserData: prefix gives null.
									String user_data_array[] = user_data.startsWith("UserData:") ? user_data.substring("UserData:".length()).split("\\|") : null;
									// Correct format of user_data: Reply-Message		= "UserData:first_name|surname|e-mail"
									if (user_data_array != null && user_data_array.length == 3) {
										name = user_data_array[0];
										surname = user_data_array[1];
										email = user_data_array[2];
									} else {
										EventManager.getEventManager()
												.systemEvent(
														EventsConfig.TYPE_SYSTEM_ERROR,
														"No user data at the RADIUS reply or wrong format. Check "
																+ "RADIUS Reply-Message attribute (Correct format: Reply-Message = UserData:name|last_name|email");
									}
								}
							} catch (Exception e) {
								EventManager.getEventManager()
										.systemEvent(
												EventsConfig.TYPE_SYSTEM_ERROR,
												"No user data at the RADIUS reply or wrong format. Check "
														+ "RADIUS Reply-Message attribute (Correct format: Reply-Message = UserData:name|last_name|email");
							}
							
							// When the user holds rights 0 locally and RADIUS maps to another
							// level, rights 0 is kept if numOfSysadmins reports one or fewer. The
							// count of such users therefore cannot drop to zero this way.
							// cls.rights still reports radiusRights.
							boolean updateLocalRights = true;
							if ((localRights != radiusRights) && (localRights == 0)) {
								int sysadmins = UsersController.numOfSysadmins();
								if (sysadmins <= 1) {
									updateLocalRights = false;
								}
							}
							
							// The password is stored encrypted in the same way localAuthentication
							// checks it, so a later fallback to the local database accepts the
							// same credentials.
							updateUser(user, password, updateLocalRights ? radiusRights : localRights, name, surname, email);
							
							// Under the NMP software class, rights 4, 5, 6 and 8 are refused, even
							// though the user record was already updated above.
							if (Nmpv2LicenseManager
									.getLicenseManager()
									.getSoftwareClass()
									.equals(Nmpv2LicenseManager.Definitions.SOFTWARE_CLASS.NMP)
									&& (radiusRights == 4
											|| radiusRights == 5
											|| radiusRights == 6
											|| radiusRights == 8)) {
	
								// Software class NMP -> these access levels are not allowed
								cls.loginStatus = false;
	
							} else {
								cls.loginStatus = true;
							}
	
							cls.login = login;
							cls.name = name;
							cls.last_name = surname;
							cls.email = email;
							cls.rights = radiusRights;
							cls.db_id = db_id;
							
						} else {	// User does not exist in local database. Create a new one.
	
							// For a new user, the license check runs before anything is saved, so
							// a refused level creates no local row.
							if (Nmpv2LicenseManager
									.getLicenseManager()
									.getSoftwareClass()
									.equals(Nmpv2LicenseManager.Definitions.SOFTWARE_CLASS.NMP)
									&& (radiusRights == 4
											|| radiusRights == 5
											|| radiusRights == 6
											|| radiusRights == 8)) {
	
								// Software class NMP -> these access levels are not allowed
								cls.loginStatus = false;
	
							} else {
								// Save user data in local database
								RadiusAttribute reply_message = response
										.getAttribute("Reply-Message");
								try {
									if (reply_message != null) {
										String user_data = reply_message
												.getAttributeValue();
										String user_data_array[] = user_data.startsWith("UserData:") ? user_data
												.substring("UserData:".length())
												.split("\\|") : null;
										// Correct format of user_data:
										// Reply-Message		= "UserData:first_name|surname|e-mail"
										if (user_data_array != null
												&& user_data_array.length == 3) {
											cls.name = user_data_array[0];
											cls.last_name = user_data_array[1];
											cls.email = user_data_array[2];
										}
									} else {
										// With no Reply-Message the names become empty strings. A
										// Reply-Message in the wrong format leaves them null and
										// logs no event.
										cls.name = "";
										cls.last_name = "";
										cls.email = "";
										EventManager
												.getEventManager()
												.systemEvent(
														EventsConfig.TYPE_SYSTEM_ERROR,
														"No user data at the RADIUS reply or wrong format. Check "
																+ "RADIUS Reply-Message attribute (Correct format: Reply-Message = UserData:name|last_name|email");
									}
								} catch (Exception e) {
									EventManager
											.getEventManager()
											.systemEvent(
													EventsConfig.TYPE_SYSTEM_ERROR,
													"No user data at the RADIUS reply or wrong format. Check "
															+ "RADIUS Reply-Message attribute (Correct format: Reply-Message = UserData:name|last_name|email");
								}
	
								// addUser returns null when the insert gives no positive id; the
								// login is then denied and db_id is reported as -1.
								user = addUser(login, password, radiusRights, cls.name, cls.last_name, cls.email);
								cls.loginStatus = user != null ? true : false;
								cls.db_id = user != null ? user.getId() : -1;
							}
	
							cls.login = login;
							cls.rights = radiusRights;
						}

					} else {
						cls.loginStatus = false;
					}

				} catch (Exception e) {
					// Any failure while talking to the RADIUS server or reading its reply falls
					// back to the local database. One such failure is a missing Service-Type
					// attribute, because getAttributeValue is then called on null.
					EventManager.getEventManager().systemEvent(
							EventsConfig.TYPE_SYSTEM_ERROR,
							"Problem with Radius authentication... Fallback to local authenticator... (" + e.getMessage()
									+ ")");
					NmpLogManager.getLogManager().debugLog(e);
					localAuthentication(cls, login, password);
				}

			} else if (ServerSettings.getServerSettingsInstance().getConfiguration()
					.getProperty("useAuthenticationServer", "false").equals("true")
					&& ServerSettings.getServerSettingsInstance().getConfiguration()
							.getProperty("useLocalAuthentication", "true").equals("false")) {
				// RADIUS server only, no fallback to local authentication
				RadiusClient rc = new RadiusClient(ServerSettings.getServerSettingsInstance().getConfiguration()
						.getProperty("radiusServerIp"), ServerSettings.getServerSettingsInstance()
						.getConfiguration().getProperty("radiusServerSharedSecret"));
				// In RADIUS-only mode, every failure below ends in a denied login and never in
				// local authentication.
				rc.setAuthPort(Integer.parseInt(ServerSettings.getServerSettingsInstance().getConfiguration()
						.getProperty("radiusServerAuthPort")));
				AccessRequest ar = new AccessRequest(login, password);
				ar.setAuthProtocol(ServerSettings.getServerSettingsInstance().getConfiguration()
						.getProperty("radiusServerAuthProtocol").equals("CHAP") ? "chap" : "pap");
				try {
					RadiusPacket response = rc.authenticate(ar);
					if (response.getPacketType() == RadiusPacket.ACCESS_ACCEPT) {

						RadiusAttribute service_type = response.getAttribute("Service-Type");
						String user_rights = service_type.getAttributeValue();
						RadiusAttribute reply_message = response.getAttribute("Reply-Message");
						// Here an unmatched Service-Type keeps -1, and the range test below then
						// refuses the login, whereas the first branch defaults to 3.
						int radiusRights = -1;
						boolean userDataReceived = false;

						if (user_rights.toLowerCase().indexOf("login") != -1) {
							radiusRights = 3;
						} else if (user_rights.toLowerCase().indexOf("nas") != -1	&& user_rights.toLowerCase().indexOf("prompt") != -1) {
							radiusRights = 2;
						} else if (user_rights.toLowerCase().indexOf("callback") != -1 && user_rights.toLowerCase().indexOf("administrative") != -1) {
							radiusRights = 0;
						} else if (user_rights.toLowerCase().indexOf("administrative") != -1) {
							radiusRights = 1;
						}

						if (radiusRights >= 0 && radiusRights <= 3) {
							cls.loginStatus = true;
							cls.login = login;
							cls.rights = radiusRights;
							try {
								if (reply_message != null) {
									String user_data = reply_message.getAttributeValue();
									String user_data_array[] = user_data.startsWith("UserData:") ? 
											user_data.substring("UserData:".length()).split("\\|") : null;
									// Correct format of user_data:
									// Reply-Message		= "UserData:first_name|surname|e-mail"
									if (user_data_array != null && user_data_array.length == 3) {
										cls.name = user_data_array[0];
										cls.last_name = user_data_array[1];
										cls.email = user_data_array[2];
										userDataReceived = true;
									}
								} else {
									cls.name = "";
									cls.last_name = "";
									cls.email = "";
									EventManager.getEventManager().systemEvent(
											EventsConfig.TYPE_SYSTEM_ERROR,
													"No user data at the RADIUS reply or wrong format. Check RADIUS Reply-Message attribute (Correct format: Reply-Message = UserData:name|last_name|email");
								}
							} catch (Exception e) {
								EventManager.getEventManager().systemEvent(
										EventsConfig.TYPE_SYSTEM_ERROR,
												"No user data at the RADIUS reply or wrong format. Check RADIUS Reply-Message attribute (Correct format: Reply-Message = UserData:name|last_name|email");
							}

							Users user = UsersController.getUserByLogin(login);
							
							if (user != null) {
								cls.db_id = user.getId();
								// Without valid user data from RADIUS, the stored name, surname
								// and e-mail are reported and written back unchanged.
								if (!userDataReceived) {
									cls.name = user.getName();
									cls.last_name = user.getSurname();
									cls.email = user.getEmail();
								}
								// The null password leaves the stored local password as it is;
								// only names, rights and login time change.
								updateUser(user, null, radiusRights, cls.name, cls.last_name, cls.email);
							} else {
								// addUser receives null as the password, so the new row gets its
								// fixed placeholder instead of an encrypted password.
								user = addUser(login, null, radiusRights, cls.name, cls.last_name, cls.email);
								cls.loginStatus = user != null ? true : false;
								cls.login = login;
								cls.rights = radiusRights;
								cls.db_id = user != null ? user.getId() : -1;
							}
						} else {
							cls.loginStatus = false;
						}
						
					} else {
						cls.loginStatus = false;
					}
				} catch (Exception e) {
					// Unlike the first branch, an exception here denies the login outright.
					EventManager.getEventManager().systemEvent(
							EventsConfig.TYPE_SYSTEM_ERROR,
							"Problem with Radius authentication... (" + e.getMessage() + ")");
					cls.loginStatus = false;
					NmpLogManager.getLogManager().debugLog(e);
				}
			} else {
				// This branch covers the disabled server (the default) and any
				// useLocalAuthentication value other than true or false.
				localAuthentication(cls, login, password);
			}
		} catch (Exception ex) {
			// Errors outside the inner handlers, such as a bad port number, are only logged, and
			// cls is returned as filled so far.
			NmpServerLogger.getNmpServerLoggerInstance().logDbMessage(ex, NmpServerLogger.SEVERE);
			NmpLogManager.getLogManager().debugLog(ex);
		}
		return cls;
	}
	
	
	/**
	 * An empty password is refused before any lookup. Otherwise the password is encrypted with the
	 * same DesEncrypter key that addUser and updateUser use, and the user is looked up by login
	 * and that encrypted value. A match therefore needs the encryption to reproduce the stored
	 * string.
	 */
	private void localAuthentication(CheckLoginStatus cls, String login, String password) {
		if (!password.equals("")) {
			// Check credentials with local database
			DesEncrypter des = new DesEncrypter("nmp_server");
			String password_encrypted = des.encrypt(password);
			Users user = UsersController.getUserByLoginAndPassword(login, password_encrypted);

			if (user != null) {
				String name = user.getName();
				String surname = user.getSurname();
				String email = user.getEmail();
				int rights = user.getRights();
				int db_id = user.getId();

				// Software class filtering
				if (Nmpv2LicenseManager
						.getLicenseManager()
						.getSoftwareClass()
						.equals(Nmpv2LicenseManager.Definitions.SOFTWARE_CLASS.NMP)
						&& (rights == 4 || rights == 5
								|| rights == 6 || rights == 8)) {

					// Software class NMP -> these access levels are not allowed
					cls.loginStatus = false;

				} else {
					cls.loginStatus = true;
				}

				cls.login = login;
				cls.name = name;
				cls.last_name = surname;
				cls.email = email;
				cls.rights = rights;
				cls.db_id = db_id;

				// A user without a predefined access level is denied
				int userRightId = UserAccessLevelsController.getUserAccessLevelsController().getRightIdByPredefinedAccessLevel(user);
				if (userRightId == -1) {
					cls.loginStatus = false;
				}

				// Only a successful login refreshes the stored login time and details; the null
				// password leaves the stored password untouched.
				if (cls.loginStatus) {
					updateUser(user, null, rights, cls.name, cls.last_name, cls.email);
				}

			} else {
				cls.loginStatus = false;
			}
		} else 
			cls.loginStatus = false;
	}

	/** Stores a new user; the password (null: none, for users of the authentication server) DES encrypted as localAuthentication checks it. */
	public Users addUser(String login, String password, int rights, String name, String last_name, String email) {
		try {
			Users user = new Users();
			// Login, name, surname and e-mail each pass through remoweMySQLSpecialCharacters
			// before they are stored.
			user.setLogin(AdditionalFunctions.remoweMySQLSpecialCharacters(login));
			if (password != null) {
				DesEncrypter des = new DesEncrypter("nmp_server");
				password = des.encrypt(password);
				user.setPassword(password);
			} else {
				user.setPassword("no_local_password");
			}
			user.setName(AdditionalFunctions.remoweMySQLSpecialCharacters(name));
			user.setSurname(AdditionalFunctions.remoweMySQLSpecialCharacters(last_name));
			user.setEmail(AdditionalFunctions.remoweMySQLSpecialCharacters(email));
			user.setRights(rights);
			Timestamp time = new Timestamp(new Date().getTime());
			user.setLogin_time(time);

			UsersController.addUser(user, null);
			// The id is read back from the object after UsersController.addUser. A value of 0 or
			// less counts as a failed insert and is reported as null, as is any exception.
			int id = user.getId();

			return (id > 0) ? user : null;
		} catch (Exception ex) {
			NmpLogManager.getLogManager().debugLog(ex);
			return null;
		}
	}

	/**
	 * Overwrites name, surname, e-mail, rights and login time on the given user and saves it; a
	 * null password keeps the stored one. Returns the controller's result, which the callers in
	 * this class ignore.
	 */
	private boolean updateUser(Users user, String password, int rights, String name, String last_name, String email) {
		user.setName(AdditionalFunctions.remoweMySQLSpecialCharacters(name));
		user.setSurname(AdditionalFunctions.remoweMySQLSpecialCharacters(last_name));
		user.setEmail(AdditionalFunctions.remoweMySQLSpecialCharacters(email));
		if (password != null) {
			DesEncrypter des = new DesEncrypter("nmp_server");
			password = des.encrypt(password);
			user.setPassword(password);
		}
		user.setRights(rights);
		Timestamp time = new Timestamp(new Date().getTime());
		user.setLogin_time(time);

		return UsersController.updateUser(user);
	}

	
	/**
	 * An inner, non-static class, so each instance belongs to a LoginManager instance. The
	 * defaults false and -1 stand for a refused login and for no database row.
	 */
	public class CheckLoginStatus {
		public boolean loginStatus = false;
		public String login = null;
		public String name = null;
		public String last_name = null;
		public String email = null;
		public int rights = -1;
		public int db_id = -1;
	}
}
