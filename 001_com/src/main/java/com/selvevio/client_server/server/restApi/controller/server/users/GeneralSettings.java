/*
 * Lets clients read and update the users-access configuration kept by the ServerSettings
 * singleton, and clear a user's failed attempts. Updates pass the authenticated login name on to
 * ServerSettings. Reads, including the reply to an update, return whatever ServerSettings holds at
 * that moment.
 */
package com.selvevio.client_server.server.restApi.controller.server.users;

import com.selvevio.applicationLogic.controller.UsersController;
import com.selvevio.applicationLogic.model.UsersAccessConfiguration;
import com.selvevio.client_server.server.ServerSettings;
import com.selvevio.log.NmpLogManager;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

import io.swagger.annotations.ApiOperation;

@RestController
@RequestMapping("/server/users/general-settings/")
public class GeneralSettings {

	/**
	 * Taken once from the log manager in the constructor and used for update failures.
	 */
	private Logger debugLogger;

	public GeneralSettings() {
		this.debugLogger = NmpLogManager.getLogManager().getDebugLogger();
	}
	@GetMapping(value = "users-access-config", produces = "application/json;charset=UTF-8")
    @ResponseBody
    @ApiOperation("Get users access config")
    public UsersAccessConfiguration getUsersAccessConfig(HttpServletRequest request, HttpServletResponse response)  {
        return ServerSettings.getServerSettingsInstance().getUsersAccessConfig();
    }

    @PutMapping(value = "users-access-config", produces = "application/json;charset=UTF-8")
    @ResponseBody
    @ApiOperation("Update users access config")
    public UsersAccessConfiguration updateUsersAccessConfig(@RequestBody UsersAccessConfiguration configuration, HttpServletRequest request, HttpServletResponse response) {
    	// The login name of the caller is passed along with the new configuration.
    	String userLogin = SecurityContextHolder.getContext().getAuthentication().getName();

		try {
    		boolean success = ServerSettings.getServerSettingsInstance().updateUsersAccessConfig(configuration, userLogin);
    		// A false result gives 400, but the configuration is still returned.
    		if(!success) {
    			response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
    		}
		} catch (IOException e) {
			// An IOException is logged at SEVERE and the status stays at its default.
			this.debugLogger.log(Level.SEVERE, e.getMessage(), e);
		}
        return ServerSettings.getServerSettingsInstance().getUsersAccessConfig();
    }
    
    @GetMapping(value = "unlock-user", produces = "application/json;charset=UTF-8")
    @ResponseBody
    @ApiOperation("Unlock user")
    public void unlockUser(@RequestParam(name = "user-id") int userId, HttpServletRequest request, HttpServletResponse response) {
    	// The user is looked up by the id in the query and passed straight to clearFailedAttempts;
    	// the response has no body.
    	UsersController.clearFailedAttempts(UsersController.getUserById(userId));
    }
}
