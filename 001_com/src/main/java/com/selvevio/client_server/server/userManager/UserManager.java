/*
 * Keeps the server-wide registry of logged-in sessions, a HashMap from login to UserData reached
 * through a lazily created singleton, and wraps the database operations on the users table.
 * Registering creates the UserData, attaches the Users object that UsersController loads, and logs
 * a login event. Unregistering first releases the device list lock and the smart office config
 * lock if this login holds them, then logs a logout event and removes the entry. The map is read
 * and written inside synchronized methods or blocks on the instance. Once started, a background
 * timer removes nmp clients that have shown no activity for five minutes. Each DB helper opens a
 * connection from DbConnector, runs its statements, closes the connection and reports problems as
 * a message string or a -1 id.
 */
package com.selvevio.client_server.server.userManager;

import com.selvevio.applicationLogic.DesEncrypter;
import com.selvevio.applicationLogic.controller.UsersController;
import com.selvevio.client_server.dbConnection.DbConnector;
import com.selvevio.client_server.server.AdditionalFunctions;
import com.selvevio.client_server.server.launcher.websockets.wholeApp.AppName;
import com.selvevio.client_server.server.loggers.NmpServerLogger;
import com.selvevio.deviceList.DevicesList;
import com.selvevio.eventManager.EventManager;
import com.selvevio.log.NmpLogManager;
import com.selvevio.smartOffice.controller.SmartOfficeController;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

public class UserManager {

	// Users manager
	private static UserManager userManager = null;
	
	// HashMap with users data
	private HashMap<String, UserData> userDataMap;
	
	// Maximum number of concurrent users
	private int MAX_NUMBER_OF_CONCURRENT_USERS = 20;
	
	// Constant users types
	public static final int RIGHT_ID_ADMIN = 1;
	public static final int RIGHT_ID_MANAGER = 2;
	public static final int RIGHT_ID_USER = 3;
	
	public static final int RIGHT_ID_SO_USER = 5;
	public static final int RIGHT_ID_SO_ADMIN = 4;
	public static final int RIGHT_ID_SO_SYSADMIN = 6; 
	
	/**
	 * Code 0 is the value that deleteDbUsers and editDbLoginUsers count when they require at least
	 * one admin to remain.
	 */
	public static final int RIGHT_ID_SYSADMIN = 0;
	
	public static final int RIGHT_ID_SUPER_ADMIN = 7;
	
	public static final int RIGHT_ID_SO_WEB_USER = 8;


	/**
	 * Private, so the instance can only be obtained through getUserManager.
	 */
	private UserManager()
	{
		userDataMap = new HashMap<String, UserData>();
	}

	/**
	 * Creates the instance on the first call and returns that same instance on every later call.
	 */
	public static UserManager getUserManager()
	{
		if(userManager == null)
			userManager = new UserManager();
		
		return userManager;
	}
	
	// RIGHTS CONSTANTS - begin //
	public static final Integer[] adminsRights = {RIGHT_ID_SYSADMIN, RIGHT_ID_ADMIN, RIGHT_ID_SO_ADMIN, RIGHT_ID_SO_SYSADMIN, RIGHT_ID_SUPER_ADMIN};

	/**
	 * Smart office codes 4..8; they share 4, 6 and 7 with adminsRights.
	 */
	public static final Integer[] sbmUsersRights = {RIGHT_ID_SO_ADMIN, RIGHT_ID_SO_USER, RIGHT_ID_SO_SYSADMIN, RIGHT_ID_SUPER_ADMIN, RIGHT_ID_SO_WEB_USER} ;

	/**
	 * Codes 0..3; no code appears both here and in sbmUsersRights.
	 */
	public static final Integer[] nmpUsersRights = {RIGHT_ID_SYSADMIN, RIGHT_ID_ADMIN, RIGHT_ID_MANAGER, RIGHT_ID_USER};	

	public static final Integer superAdminRights = RIGHT_ID_SUPER_ADMIN;

	
	/**
	 * Returned by getUserAccessType when a user has both applications.
	 */
	private final String ACCES_TYPE_ALL = "ALL";	
	
	// RIGHTS CONSTANTS - end //
	
	public synchronized boolean isUserRegistered(String login)
	{
		if(userDataMap.containsKey(login))
			return true;
		else
			return false;
	}
	
	/**
	 * Returns false and changes nothing if the login already has a session, so a second login with
	 * the same name is rejected rather than replacing the first. The logged identity is "name
	 * surname" when both are non-null, otherwise the login. The event type is 0, or 23 when
	 * UsersController permits ACCOUNT_SMART for these rights.
	 */
	public synchronized boolean registerUser(String login, String name, String last_name, String email, int rights, int db_id, String ip, boolean nmpClient)
	{
		if(!userDataMap.containsKey(login))
		{
			// create new user
			UserData userData = new UserData(db_id, rights, login, name, last_name, email, ip, nmpClient);
			// The loaded Users object is passed to UsersController.refresh before the entry is
			// stored in the map.
			userData.setUsersUser(UsersController.getUserById(userData.getUserDbId()));
			UsersController.refresh(userData.getUsersUser());
			userDataMap.put(login, userData);
			String user_id;
			if(name != null && last_name != null)
				user_id = name + " " + last_name;
			else
				user_id = login;
			int event_type = 0;
			if (UsersController.isActivityPermitted(rights, UsersController.ActivityDefinitions.ACCOUNT_SMART))
				event_type = 23;
			EventManager.getEventManager().userEvent(user_id, event_type, "User login (client IP: " + ip + ")");
			return true;
		}
		else
			return false;
	}
	
	/**
	 * Does nothing for a login with no session. Locks held by this login are released before
	 * removal so that another user can take them afterwards.
	 */
	public synchronized void unregisterUser(String login)
	{
		// if used logs out - session finished
		if(userDataMap.containsKey(login))
		{
			UserData badClient = DevicesList.getDevicesListInstance().getDeviceListLocker();
			if (badClient != null && badClient.getLogin().equals(login)) {
				DevicesList.getDevicesListInstance().unlockDeviceList();
			}
			badClient = SmartOfficeController.getSmartOfficeController().getConfigLocker();
			if (badClient != null && badClient.getLogin().equals(login)) {
				SmartOfficeController.getSmartOfficeController().unlockConfig();
			}
			 
			UserData userData;
			String user_id;
			// registerUser is the only place that puts into the map and never puts null, so the
			// key checked above has a non-null entry.
			userData = userDataMap.get(login);
			user_id = userData != null ? 
					(userData.getUserName() != null && userData.getUserSurname() != null ? 
							userData.getUserName() + " " + userData.getUserSurname() : login) : "unknown";
			int event_type = 0;
			if (UsersController.isActivityPermitted(userData.getUserRights(), UsersController.ActivityDefinitions.ACCOUNT_SMART))
				event_type = 23; 
			EventManager.getEventManager().userEvent(user_id, event_type, "User logout" + (userData != null ? " (client IP: " + userData.getUserIp() + ")": ""));
			userDataMap.remove(login);
		}
	}
	/**
	 * Performs exactly the same steps as unregisterUser.
	 */
	public synchronized void unregisterWebUser(String login)
	{
		// if used logs out - session finished
		if(userDataMap.containsKey(login))
		{
			UserData badClient = DevicesList.getDevicesListInstance().getDeviceListLocker();
			if (badClient != null && badClient.getLogin().equals(login)) {
				DevicesList.getDevicesListInstance().unlockDeviceList();
			}
			badClient = SmartOfficeController.getSmartOfficeController().getConfigLocker();
			if (badClient != null && badClient.getLogin().equals(login)) {
				SmartOfficeController.getSmartOfficeController().unlockConfig();
			}
			 
			UserData userData;
			String user_id;
			userData = userDataMap.get(login);
			user_id = userData != null ? 
					(userData.getUserName() != null && userData.getUserSurname() != null ? 
							userData.getUserName() + " " + userData.getUserSurname() : login) : "unknown";
			int event_type = 0;
			if (UsersController.isActivityPermitted(userData.getUserRights(), UsersController.ActivityDefinitions.ACCOUNT_SMART))
				event_type = 23; 
			EventManager.getEventManager().userEvent(user_id, event_type, "User logout" + (userData != null ? " (client IP: " + userData.getUserIp() + ")": ""));
			userDataMap.remove(login);
		}
	}
	/**
	 * Empties the map without releasing locks or logging logout events.
	 */
	public synchronized void unregisterAllUsers()
	{
		userDataMap.clear();
	}
	
	/**
	 * True while fewer than 20 sessions exist; with exactly 20 it returns false.
	 */
	public synchronized boolean isNewActiveUserPossible()
	{
		if(userDataMap.size() < MAX_NUMBER_OF_CONCURRENT_USERS)
			return true;
		else
			return false;
	}
	
	public synchronized UserData getUserData(String login)
	{
		return userDataMap.get(login);
	}
	
	/**
	 * HashMap's copy constructor makes a shallow copy: callers can iterate it without the lock,
	 * but the UserData objects are the live ones.
	 */
	public synchronized HashMap<String, UserData> getUsersData()
	{
		return new HashMap<String, UserData>(userDataMap);
	}
	
	/**
	 * Returns false for an unknown login. The stamp is refreshed for any session, but the timer
	 * reads it only for nmp clients.
	 */
	public synchronized boolean setActiveNmpClientUser(String login)
	{
		if(userDataMap.containsKey(login))
		{
			UserData userData = userDataMap.get(login);
			if(userData != null)
			{
				userData.setLastActiveTime();
				return true;
			}
			else
				return false;
		}
		else
			return false;
	}
	
	public int getMAX_NUMBER_OF_CONCURRENT_USERS()
	{
		return this.MAX_NUMBER_OF_CONCURRENT_USERS;
	}

	private Timer nmpClientsTimer = null;
	private TimerTask nmpClientsTimerTask = null;
	
	/**
	 * Does nothing while a timer already exists; after stopNmpClientTimer a call creates a new
	 * one.
	 */
	public void startNmpClientTimer()
	{
		if(nmpClientsTimer == null)
		{
			// task definition
			nmpClientsTimerTask = new TimerTask() {
				@Override
				public void run()
				{
					Object[] keySet;
					// Copies the keys under the manager's lock so the loop never iterates the live
					// map; each later lookup and removal takes the lock again on its own.
					synchronized(UserManager.this) {
						keySet = userDataMap.keySet().toArray();
					}
					for(Object key : keySet)
					{
						// Null when another thread removed this login after the keys were copied.
						UserData userData = getUserData((String) key);
						if(userData != null && userData.isNmpClient() == true)
						{
							// time since the client's last activity
							long unactivity = System.currentTimeMillis() - userData.getLastActiveTime();

							// inactive for more than 5 minutes
							if(unactivity > (60 * 5 * 1000))
							{
								// Example: with lastActiveTime t, a sweep at t+301000 ms finds
								// 301000 > 300000 and removes the session, while a sweep at
								// t+299000 keeps it.
								unregisterUser(userData.getLogin());
							}
						}
					}
				}
			};

			// timer definition
			nmpClientsTimer = new Timer("nmpClientsTimer");
			// First sweep after 100 ms, then every five minutes, so an idle client may stay
			// registered for almost ten minutes before a sweep catches it.
			nmpClientsTimer.scheduleAtFixedRate(nmpClientsTimerTask, 100, (60 * 5 * 1000));
		}
	}
	
	/**
	 * Cancels the task and the timer, then nulls both so that startNmpClientTimer can create new
	 * ones.
	 */
	public void stopNmpClientTimer()
	{
		if(nmpClientsTimerTask != null)
		{
			nmpClientsTimerTask.cancel();
			nmpClientsTimerTask = null;
		}
		
		if(nmpClientsTimer != null)
		{
			nmpClientsTimer.cancel();
			nmpClientsTimer = null;
		}
	}
	
	/**
	 * Returns null on success or when no connection was obtained, otherwise a message. With check
	 * set, the delete is refused while at most one row has RIGHTS=0; e.g. a count of 1 blocks it
	 * and 2 lets it run. The count covers all rows, whether or not userId is itself an admin.
	 */
	public String deleteDbUsers(int userId, boolean check)
	{
		String message  = null;
		
		Connection connection = DbConnector.getDbConnectorInstance().getDbConnection();
		if (connection != null)
		{
			try {
				Statement s = connection.createStatement();
				int countAdmins;
				s.executeQuery("SELECT COUNT(ID) FROM users WHERE RIGHTS=0");
				ResultSet rs = s.getResultSet();
				if (rs.next())
				{
					countAdmins = rs.getInt(1);
					if (check && (countAdmins <= 1)) {
						message = "At least one user with admin rights must stay at the database.";
					} else {
						s.executeUpdate("DELETE FROM users WHERE ID=" + userId);
					}
				}
				rs.close();
				s.close();
				connection.close();
			} catch (Exception e) {
				NmpLogManager.getLogManager().debugLog(e);
				message = "Some error has occured.";
			}
		}
		return message;
	}

	/**
	 * Returns a message when any row already uses this login; returns null when the login is free
	 * or no connection was obtained.
	 */
	public String checkDbLoginUsers(String login)
	{
		String message  = null;
		
		Connection connection = DbConnector.getDbConnectorInstance().getDbConnection();
		if (connection != null)
		{
			try {
				PreparedStatement s = connection.prepareStatement("SELECT COUNT(ID) FROM users WHERE LOGIN=?");
				int countLogin;
				s.setString(1, login);
				ResultSet rs = s.executeQuery();
				if (rs.next())
				{
					countLogin = rs.getInt(1);
					if (countLogin != 0) {
						message = "User with such a login already at database! Choose different login.";
					}
				}
				rs.close();
				s.close();
				connection.close();
			} catch (Exception e) {
				NmpServerLogger.getNmpServerLoggerInstance().logDbMessage(e, NmpServerLogger.SEVERE);
				NmpLogManager.getLogManager().debugLog(e);
				message = "Some error has occured.";
			}
		}
		return message;
	}

	/**
	 * Returns the new row's generated ID, or -1 when no connection was obtained, the insert threw,
	 * or no key came back. The password is stored as DesEncrypter output, not as the plain value.
	 */
	public int addDbLoginUsers(String login, String password, String name, String surname, String email, int rights)
	{
		int generatedId = -1;
		
		Connection connection = DbConnector.getDbConnectorInstance().getDbConnection();
		if (connection != null)
		{
			try {
				Statement s = connection.createStatement();
				DesEncrypter des = new DesEncrypter("nmp_server");
				password = des.encrypt(password);
				// Text fields go through AdditionalFunctions.remoweMySQLSpecialCharacters before
				// they are joined into the SQL; rights is an int and is appended as is.
				s.executeUpdate("INSERT INTO users " +
									"(LOGIN, PASSWORD, NAME, SURNAME, EMAIL, RIGHTS)" +
									" VALUES " + 
									"('" + AdditionalFunctions.remoweMySQLSpecialCharacters(login) + "'," +
									" '" + password + "'," +
									" '" + AdditionalFunctions.remoweMySQLSpecialCharacters(name) + "'," +
									" '" + AdditionalFunctions.remoweMySQLSpecialCharacters(surname) + "'," +
									" '" + AdditionalFunctions.remoweMySQLSpecialCharacters(email) + "'," +
									" " + rights + ")"
									, Statement.RETURN_GENERATED_KEYS);
				ResultSet rs = s.getGeneratedKeys();
				if (rs.next())
					generatedId = rs.getInt(1);
				rs.close();
				s.close();
				connection.close();
			} catch (Exception e) {
				NmpServerLogger.getNmpServerLoggerInstance().logDbMessage(e, NmpServerLogger.SEVERE);
				NmpLogManager.getLogManager().debugLog(e);
			}
		}
		return generatedId;
	}
	
	/**
	 * Overwrites every column of row userDbId, including the password, which is encrypted again
	 * from the value passed in. The guard counts the RIGHTS=0 rows, subtracts one if this user
	 * moves from 0 to another code, and refuses when fewer than one would remain; e.g. a sole
	 * admin demoting itself gives 1-1=0 and the message. It returns null on success and also after
	 * a logged exception.
	 */
	public String editDbLoginUsers(int userDbId, String login, String password, String name, String surname, String email, int rights, boolean check, int oldRightsId)
	{
		String message  = null;
		
		Connection connection = DbConnector.getDbConnectorInstance().getDbConnection();
		if (connection != null)
		{
			try {
				Statement s = connection.createStatement();
				int countAdmins;
				s.executeQuery("SELECT COUNT(ID) FROM users WHERE RIGHTS=0");
				ResultSet rs = s.getResultSet();
				if (rs.next())
				{
					countAdmins = rs.getInt(1);
					if(oldRightsId == 0 && rights != 0)
						countAdmins--;
					if (countAdmins >= 1) {
						DesEncrypter des = new DesEncrypter("nmp_server");
						password = des.encrypt(password);
						s.executeUpdate("UPDATE users SET LOGIN='" + AdditionalFunctions.remoweMySQLSpecialCharacters(login) + "',"
								+ " PASSWORD='" + password + "',"
								+ " NAME='" + AdditionalFunctions.remoweMySQLSpecialCharacters(name) + "',"
								+ " SURNAME='" + AdditionalFunctions.remoweMySQLSpecialCharacters(surname) + "',"
								+ " EMAIL='" + AdditionalFunctions.remoweMySQLSpecialCharacters(email) + "',"
								+ " RIGHTS=" + rights
								+ " WHERE ID=" +  userDbId
								, Statement.RETURN_GENERATED_KEYS);
					} else {
						message = "At least one user with admin rights must stay at the database.";
					}
				}
				rs.close();
				s.close();
				connection.close();
			} catch (Exception e) {
				NmpServerLogger.getNmpServerLoggerInstance().logDbMessage(e, NmpServerLogger.SEVERE);
				NmpLogManager.getLogManager().debugLog(e);
			}
		}
		return message;
	}

	/**
	 * Joins the non-blank EMAIL values that match the pattern with commas, in result order; e.g.
	 * two valid rows and one blank give "first,second". It returns an empty string when no
	 * connection is obtained or no row qualifies, and after an exception it returns whatever was
	 * collected so far.
	 */
	public String getUserEmailRecipients()
	{
		String rcps = "";
		
		Connection connection = DbConnector.getDbConnectorInstance().getDbConnection();
		if (connection != null) {
			try {
				String query = "SELECT EMAIL FROM users";
				Statement dbStatement = connection.createStatement();
				ResultSet rs = dbStatement.executeQuery(query);
				if(rs != null) {
					final String EMAIL_PATTERN =
							"^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
					Pattern pattern = Pattern.compile(EMAIL_PATTERN); 
					while (rs.next()) {
						String email = rs.getString("EMAIL");
						// Spaces are stripped before the blank test, so an all-space value is
						// skipped before the regex runs.
						if(!email.replaceAll(" ", "").equals("") && pattern.matcher(email).matches())
							rcps += (rcps.equals("") ? "" : ",") + email;
					}
					rs.close();
				}
				dbStatement.close();
				connection.close();
			} catch (Exception e) {
				NmpLogManager.getLogManager().debugLog(e);
			}
		}
		
		return rcps;
	}

	/**
	 * Returns the static array itself, not a copy, so isAdmin sees any change a caller makes to
	 * its elements.
	 */
	public Integer[] getAdminsRights(){
		return this.adminsRights;
	}
	
	public Integer[] getSbmUsersRights(){
		return this.sbmUsersRights;
	}
	
	public Integer[] getNmpUsersRights(){
		return this.nmpUsersRights;
	}
	
	public Integer getSuperAdminRights(){
		return this.superAdminRights;
	}
	
	public String getACCES_TYPE_ALL()
	{
		return this.ACCES_TYPE_ALL;
	}
	
	public String getACCES_TYPE_SBM()
	{
		return AppName.SBM.name();
	}
	public String getACCES_TYPE_NMP()
	{
		return AppName.NMP.name();
	}
	
	/**
	 * Null gives ""; a list holding both SBM and NMP gives "ALL", and SBM alone gives "SBM". Any
	 * other list, including an empty one, gives "NMP".
	 */
	public String getUserAccessType(List<AppName> types)
	{
		if (null == types)
			return "";
		else if (types.contains(AppName.SBM) && types.contains(AppName.NMP))
			return this.ACCES_TYPE_ALL;
		else if (types.contains(AppName.SBM))
			return this.getACCES_TYPE_SBM();
		else
			return this.getACCES_TYPE_NMP();
	}
	
	/**
	 * True for codes 0, 1, 4, 6 and 7; the int is autoboxed, so contains compares Integer values.
	 */
	public boolean isAdmin(int userRightId)
	{
		List<Integer> adminRightsList = Arrays.asList(this.getAdminsRights());
		return adminRightsList.contains(userRightId);
	}
}
