/*
 * Holds the in-memory session record for one logged-in user: identity and contact fields copied
 * from the users row, the client IP, login and last-activity timestamps in epoch milliseconds, and
 * per-session view state for the smart office pages. The constructor stamps the login time, and it
 * stamps the last-activity time only for clients flagged as nmp clients, so for other clients that
 * time stays 0. The rights code drives three permission checks and a text label, each a fixed
 * lookup on the codes 0 to 8, where any other value yields false or an empty label.
 * UserManager.registerUser creates these records and stores them keyed by login.
 */
package com.selvevio.client_server.server.userManager;

import com.selvevio.applicationLogic.model.Users;
import com.selvevio.smartOffice.model.smartOfficeModel.RoomNode;

import java.util.Date;

public class UserData {

	
	/**
	 * Primary key of the users row; registerUser passes it to UsersController.getUserById to load
	 * the matching Users object.
	 */
	private int userDbId;
	/**
	 * Rights code matching the UserManager.RIGHT_ID_* constants; a value outside 0..8 gets false
	 * from every permission check and an empty label.
	 */
	private int userRights;
	private String login;
	private String userName;
	private String userSurname;
	private String userEmail;
	private String userIP;
	
	/**
	 * Only records with this flag set are checked and removed by UserManager's inactivity timer.
	 */
	private boolean nmpClient = false;
	/**
	 * Epoch milliseconds; it stays 0 for non-nmp clients unless setLastActiveTime is called later.
	 */
	private long lastActiveTime = 0;
	private long loginTime = 0;
	
	// UsersUser object
	private Users user;
	
	/**
	 * Constructor
	 */
	public UserData(int userDbId, int userRights, String login, String userName, String userSurname, String email, String ip, boolean nmpClient)
	{
		this.userDbId = userDbId;
		this.userRights = userRights;
		this.login = login;
		this.userName = userName;
		this.userSurname = userSurname;
		this.userEmail = email;
		this.userIP = ip;
		this.nmpClient = nmpClient;

		// Stamping here gives a new nmp client a full five minutes before the timer can drop it.
		// Without it lastActiveTime would be 0, and the first sweep 100 ms later would count the
		// client as inactive since the epoch and unregister it.
		if (this.isNmpClient())
			setLastActiveTime();
		setLoginTime();
	}

	
	public int getUserDbId()
	{
		return userDbId;
	}
	
	public void setUserDbId(int userDbId)
	{
		this.userDbId = userDbId;
	}
	
	public int getUserRights()
	{
		return userRights;
	}
	
	public void setUserRights(int userRights)
	{
		this.userRights = userRights;
	}
	
	/**
	 * Compares against the UserManager constants in turn; e.g. code 4 gives "Smart Office Admin",
	 * and an unknown code such as 9 gives an empty string rather than null.
	 */
	public String getUserRightsText()
	{
		if(userRights == UserManager.RIGHT_ID_SYSADMIN) // '0'
			return "System Administrator";	
		else if(userRights == UserManager.RIGHT_ID_ADMIN) // '1'
			return "Administrator";	
		else if(userRights == UserManager.RIGHT_ID_MANAGER) // '2'
			return "Manager";	
		else if(userRights == UserManager.RIGHT_ID_USER) // '3'
			return "User";
		else if(userRights == UserManager.RIGHT_ID_SO_ADMIN) // '4'
			return "Smart Office Admin";
		else if(userRights == UserManager.RIGHT_ID_SO_USER) // '5'
			return "Smart Office User";
		else if (userRights == UserManager.RIGHT_ID_SO_SYSADMIN) // '6'
			return "Smart Office Sysadmin";
		else if (userRights == UserManager.RIGHT_ID_SUPER_ADMIN) // '7'
			return "Super Admin";
		else if (userRights == UserManager.RIGHT_ID_SO_WEB_USER) // '8'
			return "Smart Office Web User";
		else
			return "";
	}

	/**
	 * Switches on the raw numeric code rather than the named constants; any value outside 0..8
	 * reaches default and is denied.
	 */
	public boolean getDeviceListEditRights()
	{
		// Only System Administrator (0), Administrator (1) and Super Admin (7) may edit the device list
		switch(userRights)
		{
			case 0:
				return true;
			case 1:
				return true;
			case 2:
				return false;
			case 3:
				return false;
			case 4: 
				return false;
			case 5:
				return false;
			case 6: 
				return false;
            case 7: 
                return true;
            case 8: 
                return false;
			default:
				return false;
		}
	}

	/**
	 * Only codes 6 and 7 get true; any other code, known or not, gets false.
	 */
	public boolean getMenuManagmentRights()
	{
		switch(userRights)
		{
			case 0:   //System Administrator
				return false;
			case 1: //Administrator
				return false;
			case 2: //Manager
				return false;
			case 3: //User
				return false;
			case 4: // Smart Office Admin
                return false;
			case 5: // Smart Office User
                return false;
			case 6: // Smart Office Sysadmin
				return true;
			case 7: // Super Admin
		    	return true;
			case 8:// Smart Office Web User
				return false;
			default:
				return false;
		}
	}
	
	/**
	 * True for codes 4, 6 and 7 only, so codes 0 and 1 get false here although UserManager.isAdmin
	 * counts them as admins.
	 */
	public boolean isSbmAdmin()
	{
        switch(userRights)
        {
            case 0:   //System Administrator
                return false;
            case 1: //Administrator
                return false;
            case 2: //Manager
                return false;
            case 3: //User
                return false;
            case 4: // Smart Office Admin
                return true;
            case 5: // Smart Office User
                return false;
			case 6: // Smart Office Sysadmin
				return true;
			case 7: // Super Admin
				return true;
			case 8: // Smart Office Web User
				return false;
            default:
                return false;
        }
	}
	
	public String getUserName()
	{
		return userName;
	}
	
	public void setUserName(String userName)
	{
		this.userName = userName;
	}
	
	public String getUserSurname()
	{
		return userSurname;
	}
	
	public void setUserSurname(String userSurname)
	{
		this.userSurname = userSurname;
	}

	public String getUserEmail()
	{
		return userEmail;
	}
	
	public void setUserEmail(String userEmail)
	{
		this.userEmail = userEmail;
	}
	
	public String getUserIp()
	{
		return userIP;
	}
	
	public void setUserIp(String userIp)
	{
		this.userIP = userIp;
	}

	public String getLogin()
	{
		return this.login;
	}
	
	public void setLogin(String login)
	{
		this.login = login;
	}
	
	public long getLastActiveTime()
	{
		return this.lastActiveTime;
	}
	
	/**
	 * Takes no argument and always stores the current clock time;
	 * UserManager.setActiveNmpClientUser calls it to refresh a session.
	 */
	public void setLastActiveTime()
	{
		this.lastActiveTime = System.currentTimeMillis();
	}
	
	public long getLoginTime()
	{
		return this.loginTime;
	}
	
	/**
	 * Date.toString formats in the JVM default time zone.
	 */
	public String getLoginTimeText()
	{
		Date date = new Date(this.loginTime);
		return date.toString();
	}
	
	/**
	 * The constructor calls this, so a constructed record always has a non-zero login time.
	 */
	public void setLoginTime()
	{
		this.loginTime = System.currentTimeMillis();
	}

	public boolean isNmpClient()
	{
		return nmpClient;
	}
	
	public void setNmpClient(boolean nmpClient)
	{
		this.nmpClient = nmpClient;
	}

	
	///////////////////////////////////////SMART OFFICE getters & setters////////////////////////////////////////////	
	
	private int summaryViewType = 1;
	
	/**
	 * Null until a caller sets it; this class never assigns it.
	 */
	private RoomNode registeredRoomNode;
	private String currentTitle;
	private String currentUrlPage;
	
	public int getSummaryViewType()
	{
		return summaryViewType;
	}
	
	public void setSummaryViewType(int summaryViewType)
	{
		this.summaryViewType = summaryViewType;
	}
	
	public RoomNode getRegisteredRoomNode()
	{
		return registeredRoomNode;
	}
	
	public void setRegisteredRoomNode(RoomNode registeredRoomNode)
	{
		this.registeredRoomNode = registeredRoomNode;
	}
	
	public String getCurrentTitle()
	{
		return currentTitle;
	}

	public void setCurrentTitle(String currentTitle)
	{
		this.currentTitle = currentTitle;
	}
	
	public String getCurrentUrlPage() 
	{
		return currentUrlPage;
	}

	public void setCurrentUrlPage(String currentUrlPage) 
	{
		this.currentUrlPage = currentUrlPage;
	}
	
	/**
	 * Starts at 0 for each new session and changes only through the setter below.
	 */
	private int chartsSelectedTab = 0;

	public int getChartsSelectedTab()
	{
		return chartsSelectedTab;
	}
	
	public void setChartsSelectedTab(int chartsSelectedTab)
	{
		this.chartsSelectedTab = chartsSelectedTab;
	}
	
	private int selectedTableViewState = 0;

	public int getSelectedTableViewState()
	{
		return selectedTableViewState;
	}
	
	public void setSelectedTableViewState(int selectedTableViewState)
	{
		this.selectedTableViewState = selectedTableViewState;
	}
	
	private int floorViewType = 0;
	
	public int getFloorViewType()
	{
		return floorViewType;
	}
	
	public void setFloorViewType(int floorViewType)
	{
		this.floorViewType = floorViewType;
	}
	
	private boolean isRoomWindowOpen;

    	public boolean isRoomWindowOpen() {
		return isRoomWindowOpen;
	}

	public void setRoomWindowOpen(boolean isRoomWindowOpen) {
		this.isRoomWindowOpen = isRoomWindowOpen;
	}
    
	///////////////////////////////////////SMART OFFICE getters & setters////////////////////////////////////////////
	public Users getUsersUser() {
		return user;
	}


	public void setUsersUser(Users user) {
		this.user = user;
	}

}
