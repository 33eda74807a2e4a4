/*
 * Handles remote client login and session requests as a stateless EJB. Credential checks go to
 * LoginManager, and session bookkeeping goes to the shared UserManager singleton. login first
 * refuses a slave replication server, then checks credentials, the client-login right and the
 * active-user limit before it registers the session. The other methods read or update that
 * registered session by user name, and they answer with -1 or null when the lookup fails.
 */
package com.selvevio.client_server.beans;

import com.selvevio.applicationLogic.controller.UsersController;
import com.selvevio.client_server.server.ServerSettings;
import com.selvevio.client_server.server.replication.Replication;
import com.selvevio.client_server.server.userManager.LoginManager;
import com.selvevio.client_server.server.userManager.UserData;
import com.selvevio.client_server.server.userManager.UserManager;
import com.selvevio.deviceList.DevicesList;
import com.selvevio.log.NmpLogManager;

import javax.ejb.Remote;
import javax.ejb.Stateless;

/**
 * NmpClientLoginBean.
 * 
 * This class is used for handling NMP Client login/logout requests.
 * 
 */

@Stateless
@Remote
public class NmpClientLoginBean implements NmpClientLogin {

	/**
	 * Returns null on success and a readable message on any refusal. Each refusal text is picked
	 * by index from loginReturnMessage, so reordering that array changes which message each branch
	 * sends.
	 */
	@Override
	public String login(String user, String password, String ip) {
		try {
			
			/*Possible login results and messages:
			 * 1. Incorrect user name or password;
			 * 2. User already logged in from (IP address);
			 * 3. This server is running in slave replication mode and it can not accept user requests;
			 * 4. Maximum number of active users is exceeded;
			 * 5. User can access only via the web browser.
			 */
			
		String[] loginReturnMessage={"Login error!\nIncorrect user name or password.",
		"Login error!\nUser already logged in from",
		"This server is running in slave replication mode and it can not accept user requests.\nConnect with master server please.",
		"Maximum number of active users is exceeded. Please try again in a few minutes.",
		"Login error!%nUser can access only via the web browser."};
		
			
			String additionalInfo="If user was not logged out properly, NMP Server will logout user automatically after 5 minutes of inactivity.";
			
					// A slave is detected only when a controller exists, the replication property
					// is exactly "enable", the mode is 1 and the replication test flag is true. If
					// any part fails, the normal login path runs.
					if((Replication.getReplicationController()!=null && ServerSettings.getServerSettingsInstance()
							.getConfiguration().getProperty("replication", "disable").equals("enable")
							&& Replication.getReplicationController().getReplicationMode() == 1)&& //replication mode slave
							(Replication.getReplicationController().replicationTest == true)) {
						
						String returnMessage = loginReturnMessage[2];
						
						// The master address is appended when the controller knows it; otherwise
						// the reply says it has not arrived yet.
						if(Replication.getReplicationController().getMasterUrl() != null){
							returnMessage += "\n\nThe master server address is " + Replication.getReplicationController().getMasterUrl();
							return returnMessage;
						}
						else{
							returnMessage += "\n\nThe master server did not send his address yet.";
							return returnMessage;
						}
				}
				else{
					
					//Check given user & password using LoginManager
					LoginManager loginManager = new LoginManager();
					LoginManager.CheckLoginStatus cls = loginManager.checkLogin(user, password);
					
					if(cls.loginStatus){
						//Checking if user is not web user with low rights
						if(!UsersController.isActivityPermitted(cls.rights, UsersController.ActivityDefinitions.CLIENT_APPLICATION_LOGIN_POSSIBLE))
						{
							return loginReturnMessage[4];
						}
						else{
							//Trying to add new active user
						boolean loginTest = UserManager.getUserManager().isNewActiveUserPossible();
							// The active-user limit is checked before registerUser is called, so a
							// full server answers with message 3 and registers nothing.
							if(loginTest){
									//Trying to register user
								loginTest = UserManager.getUserManager().registerUser(user, cls.name, cls.last_name, cls.email, cls.rights, cls.db_id, ip, true);
									// A false result from registerUser is reported as a duplicate
									// session, showing the IP already on record for that user name
									// plus the five-minute auto-logout note.
									if(loginTest){
										return null;
									}
									else{
										return (loginReturnMessage[1] + " " + UserManager.getUserManager().getUserData(user).getUserIp() + "\n\n" + additionalInfo);
									}
								}
							else{
								return loginReturnMessage[3];
							}
						}
					
					}
					else{
						return loginReturnMessage[0];
					}
				}
				
			}
		catch(Exception e) {
     			// Any exception, including one raised while building a refusal message, becomes an
     			// "Error occured" text instead of reaching the remote client.
     			NmpLogManager.getLogManager().debugLog(e);
     			return("Error occured: " + e.getMessage());
     		}
	}

	@Override
	public int getUserRights(String user) {
		try {
		
			// Any failure, such as getUserData finding no user, yields -1 instead of a rights
			// value.
			return UserManager.getUserManager().getUserData(user).getUserRights();
		}
		catch(Exception e) {
  			return -1;
  		}
	}



	@Override
	public boolean isOnlySmartOfficeSysadminCanUnlockSbmConfig() {
		// Only the exact text "true" enables the rule; a missing property defaults to "false".
		return (ServerSettings.getServerSettingsInstance().getConfiguration()
				.getProperty("onlySmartOfficeSysadminCanUnlockSbmConfig", "false").equals("true")) ? true : false;
	}


	@Override
	public int getUserDbId(String user) {
		try {
		
			return UserManager.getUserManager().getUserData(user).getUserDbId();
		}
		catch(Exception e) {
  			return -1;
  		}
	}

	@Override
	public String[] getFullUserName(String user) {
		try {
			UserData ud=UserManager.getUserManager().getUserData(user);
			if(ud==null){
				return null;
			}else{
				return new String[]{ud.getUserName(),ud.getUserSurname()};
			}
		}
		catch(Exception e) {
  			return null;
  		}
	}

	@Override
	public void logout(String user) {
		try {
			
			// Errors while unregistering are ignored, so logout never reports failure.
			UserManager.getUserManager().unregisterUser(user);
		}
		catch(Exception e) {
  			
  		}		
	}



	@Override
	public long setActive(String user) {
		try {
		
			boolean userTest=UserManager.getUserManager().setActiveNmpClientUser(user);
			
			if(userTest){
				// A known user receives the current device list id. -1 means the user was not
				// found or the call threw, and a throw is also logged.
				return DevicesList.getDevicesListInstance()
					.getDeviceListId();
			}
			else{ //User not found
				return -1;
			}
			
		}
		catch(Exception e) {
  			NmpLogManager.getLogManager().debugLog(e);
  			return -1;
  		}
	}
	
	
	
}
