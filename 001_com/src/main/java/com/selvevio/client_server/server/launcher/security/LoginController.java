/*
 * Handles login and logout over HTTP for a Spring MVC server. A POST to "login" clears the
 * caller's cookies, encrypts the submitted password, and rejects locked accounts. It then looks
 * the user up by login and encrypted password. On success it clears failed attempts, registers the
 * session with UserManager, issues a JWT and sets the session cookies; on failure it counts the
 * attempt and may lock the account. A GET to "logout_user" delegates the cookie removal to
 * CookieUtil.
 */
package com.selvevio.client_server.server.launcher.security;

import com.selvevio.ReleaseInfo;
import com.selvevio.applicationLogic.DesEncrypter;
import com.selvevio.applicationLogic.controller.UserAccessLevelsController;
import com.selvevio.applicationLogic.controller.UsersAccessConfigController;
import com.selvevio.applicationLogic.controller.UsersController;
import com.selvevio.applicationLogic.model.Users;
import com.selvevio.applicationLogic.model.UsersAccessConfiguration;
import com.selvevio.applicationLogic.model.accessLevel.UserAccessLevel;
import com.selvevio.client_server.server.userManager.UserManager;
import com.selvevio.log.NmpLogManager;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Date;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
public class LoginController {

    /**
     * Passed as the key argument to JwtUtil.generateToken for every token issued by login.
     */
    public static final String signingKey = "signingKey";
    /**
     * Shared generator for the random session_tk cookie value set on each successful login.
     */
    private static final SecureRandom SECURE_RANDOM = new SecureRandom();
    private Logger debugLogger = NmpLogManager.getLogManager().getDebugLogger();
    @Autowired
    public AuthenticationManager authenticationManager2;

    /**
     * Works from the stored count plus one. Example: lockUsers on, usersPossibleAttempts 3, stored
     * count 2 for a non-admin gives 3, 3 >= 3, so the account is locked and the stored count stays
     * 2. Otherwise the incremented count is saved.
     */
    private void handleFailedAttempts(Users user, UsersAccessConfiguration uac){
        
        int failedAttemptsAmount = user.getFailedLoginAttempts() + 1;
        // A user with no access level is always treated as non-admin here.
        boolean isAdmin = user.getUserAccessLevel() != null && UserAccessLevelsController.getUserAccessLevelsController().isAdmin(user.getUserAccessLevel().getName());

        // Admin and non-admin thresholds are independent, so with lockAdmins off an admin is never
        // locked however many attempts fail.
        if ((uac.isLockUsers() && failedAttemptsAmount >= uac.getUsersPossibleAttempts() && !isAdmin) ||
                (uac.isLockAdmins() && failedAttemptsAmount >= uac.getAdminsPossibleAttempts() && isAdmin)) {
            debugLogger.fine("Access for user: " + user.getName() + " has been locked!");
            user.setAccessLocked(true);
        } else {
            debugLogger.fine("User: " + user.getName() + " login failed");
            user.setFailedLoginAttempts(failedAttemptsAmount);
        }

        // The timestamp is set in both branches, and the single updateUser call persists it
        // together with the lock or counter change.
        user.setLastFailedLoginAttempt(new Date());
        UsersController.updateUser(user);

    }

    @RequestMapping(value = "login", method = RequestMethod.POST)
    public ResponseEntity<?> login(HttpServletRequest req, HttpServletResponse resp,
            @RequestBody LoginPasswordWrapper creditentials) {

        // Clearing first means a rejected or failed attempt also leaves the client without its
        // previous session cookies.
        CookieUtil.removeAllUserCookies(req, resp);// remove in any case

        String login = creditentials.getLogin();
        String password = creditentials.getPassword();

        // Null or empty fields get 403 with no lookup and no attempt counted.
        if (login == null || login.equals("") || password == null || password.equals("")) {

            return new ResponseEntity<>(HttpStatus.FORBIDDEN);

        } else {

            DesEncrypter des = new DesEncrypter("nmp_server");
            // Stored passwords are matched in encrypted form, so the lookup below receives the
            // encrypted string.
            String password_encrypted = des.encrypt(password);

            Users userFoundByLogin = UsersController.getUserByLogin(login);

            // A locked account gets 423 before the password is checked, so even a correct password
            // neither logs in nor adds to the count.
            if (userFoundByLogin != null && userFoundByLogin.isAccessLocked()){
                debugLogger.fine("Attempt to login by user: " + userFoundByLogin.getName() + ", but account is locked!");
                return new ResponseEntity<>(HttpStatus.LOCKED);
            }

            Users user = UsersController.getUserByLoginAndPassword(login, password_encrypted);
            // Read before branching because success needs the session time and failure needs the
            // lock thresholds.
            UsersAccessConfiguration uac = UsersAccessConfigController.getUsersAccessConfigController().getAccessConfiguration();

            if (user != null) {
                debugLogger.fine("User: " + user.getName() + " login successfully");
                UsersController.clearFailedAttempts(user);

                // Device system registered
                String ipAddress = req.getHeader("X-FORWARDED-FOR");
                // The forwarded-for header takes priority; the socket address is used only when
                // the header is absent.
                if (ipAddress == null) {
                    ipAddress = req.getRemoteAddr();
                }

                UserManager userManager = UserManager.getUserManager();
                userManager.registerUser(user.getLogin(), user.getName(), user.getSurname(), user.getEmail(), 
                        user.getRights(), user.getId(), ipAddress, false);
        
                // The token carries the login string as submitted and the user id narrowed to int;
                // it is both set as a cookie and returned as the response body.
                String token = JwtUtil.generateToken(signingKey, login, -1, user.getId().intValue());
                boolean isAdmin = user.getUserAccessLevel() != null && UserAccessLevelsController.getUserAccessLevelsController().isAdmin(user.getUserAccessLevel().getName());
                boolean userPasswordRequest = user.isPassword_change_request();

                // --------------------------------------------- COOKIES ---------------------------------------------

                resp.addHeader("Set-Cookie",
                        "user_id=" + user.getId() + "; SameSite=None; Secure; Path=/;");
                // addHeader appends a separate Set-Cookie per value; only the token cookie is
                // marked HttpOnly, so the others stay readable by client script.
                resp.addHeader("Set-Cookie",
                        "user_login=" + user.getLogin() + "; SameSite=None; Secure; Path=/;");
                resp.addHeader("Set-Cookie",
                        "user_request_change=" + userPasswordRequest + "; SameSite=None; Secure; Path=/;");
                resp.addHeader("Set-Cookie",
                        "token=" + token + "; HttpOnly; SameSite=None; Secure; Path=/;");
                resp.addHeader("Set-Cookie",
                        "session_tk=" + SECURE_RANDOM.nextDouble() + "; SameSite=None; Secure; Path=/;");
                resp.addHeader("Set-Cookie",
                        "user_admin=" + isAdmin + "; SameSite=None; Secure; Path=/;");

                /*
                 * Cookies for appliaction selection and product auth
                 */

                resp.addHeader("Set-Cookie",
                "is_product_type_sbm=" + ReleaseInfo.getReleaseInfo().isSBM()
                        + "; SameSite=None; Secure; Path=/;");

                // Holds the configured session time when auto logout is active, otherwise the
                // literal text false.
                resp.addHeader("Set-Cookie",
                "session_time="
                        + (uac.isAutoLogoutActive() ? uac.getSessionTime() : false)
                        + "; SameSite=None; Secure; Path=/;");

                // If any step here throws IOException it is only logged: the login still returns
                // 200 with the token, and the access-level cookies from the failing step onward
                // are not set.
                try {

                    // Filtered copy of the user's access level
                    UserAccessLevel copyTempObject = UserAccessLevelsController.getUserAccessLevelsController()
                            .getFilteredCopyOfAccessLevel(user);
                    // Added user specific json object with access level (App access rights)
                    resp.addHeader("Set-Cookie",
                            "user_access_level=" + CookieUtil.createCookieStringForUserAppPermissions(copyTempObject.getAsJsonObjectNode().toString())
                                    + "; SameSite=None; Secure; Path=/;");

                    // Added type of user
                    String userAccessType = userManager.getUserAccessType(copyTempObject.getUseByProduct());
                    resp.addHeader("Set-Cookie",
                            "user_access_type=" + userAccessType + "; SameSite=None; Secure; Path=/;");

                } catch (IOException e) {
                    NmpLogManager.getLogManager().debugLog(e);
                }

                // --------------------------------------------- END ---------------------------------------------

                return new ResponseEntity<>(token, HttpStatus.OK);
            }
             
            // A wrong password for an existing login is counted, while an unknown login records
            // nothing; both cases then return the same 404.
            if (userFoundByLogin != null){
                handleFailedAttempts(userFoundByLogin, uac);
            }

            return new ResponseEntity<>(HttpStatus.NOT_FOUND);

        }

    }

    /**
     * Returns 200 with the credentials CORS header when CookieUtil reports the user was logged
     * out, otherwise 406.
     */
    @RequestMapping(value = "logout_user", method = RequestMethod.GET)
    public ResponseEntity<?> logout(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) {
        if (CookieUtil.logoutUserByRemoveCookies(httpServletRequest)) {
            httpServletResponse.setHeader("Access-Control-Allow-Credentials", "true");
            return new ResponseEntity<>(HttpStatus.OK);
        } else {
            return new ResponseEntity<>(HttpStatus.NOT_ACCEPTABLE);
        }
    }

}
