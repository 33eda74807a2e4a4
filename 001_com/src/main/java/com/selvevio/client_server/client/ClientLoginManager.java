package com.selvevio.client_server.client;

import com.selvevio.ReleaseInfo;
import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.applicationLogic.controller.UsersController;
import com.selvevio.applicationLogic.model.Users;
import com.selvevio.deviceList.DevicesList;
import com.selvevio.gui.DevicesGuiTree;
import com.selvevio.gui.GuiApplicationMain;
import com.selvevio.log.NmpLogManager;
import com.selvevio.smartOffice.controller.SmartOfficeController;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Logger;

import org.eclipse.swt.widgets.Display;

/**
 * Login manager
 */
public class ClientLoginManager {

    /**
     * The singleton instance of the <code>ClientLoginManager</code>
     */
    private static ClientLoginManager loginManager = null;

    /**
     * The login name of the logged in user (received when the user logs in).
     */
    private String user = null;

    /**
     * Password that was used to login
     */
    private String password = null;

    /**
     * The name of the logged in user (received when the user logs in).
     */
    private String name = "null";

    /**
     * The surname of the logged in user (received when the user logs in).
     */
    private String surname = "null";

    /**
     * The rights of the logged in user (received when the user logs in).
     */
    private int rights = -1;

    /**
     * The user database ID.
     */
    private int userDbId = -1;

    /**
     * boolean (received when the user logs in).
     */
    private boolean loggedIn = false;

    /**
     * The database table object (received as a <code>usersTable</code> database table row object from the database, when
     * the <code>userDbId</code> is received).
     */
    private Users userObject = null;

    /** Smart Office - Only SMART OFFICE SYSADMIN CAN UNLOCK SBM CONFIG is set */
    private boolean onlySmartOfficeSysadminCanUnlockSbmConfig = false;

    /**
     * The debug logger
     */
    private Logger debugLogger = null;

    /**
     * The mapping between rights kode (key int) and the really descriptive user rights (values - string).
     */
    public HashMap<Integer, String> userRights = new HashMap<>();

    /**
     * Creates an instance - the single instance - of the <code>ClientLoginManager</code>
     */
    private ClientLoginManager() {
        // Rights codes 0 to 8 map to labels. Any other code, including the initial -1 before a
        // login, has no entry.
        debugLogger = NmpLogManager.getLogManager().getDebugLogger();
        userRights.put(0, "System Administrator");
        userRights.put(1, "Administrator");
        userRights.put(2, "Manager");
        userRights.put(3, "User");
        userRights.put(4, "Smart Office Admin");
        userRights.put(5, "Smart Office User");
        userRights.put(6, "Smart Office Sysadmin");
        userRights.put(7, "Super Admin");
        userRights.put(8, "Smart Office Web User");
    }

    /**
     * Returns the single instance of the <code>ClientLoginManager</code>
     */
    public static ClientLoginManager getInstance() {
        // This is a lazy singleton that lives for the whole process. logoutUser does not reset
        // user, password, rights or loggedIn.
        if (loginManager == null) {
            loginManager = new ClientLoginManager();
        }

        return loginManager;
    }

    /**
     * Asks the server to login the user. If the server returns <null/null> then the login was successfull. If the server
     * returns a reason why the login failed, then return that. In any case you should check the returned String to find
     * out if everything went fine.
     * 
     * @param user
     *            the user login username
     * @param password
     *            the users login password
     * 
     * @return if the login was successfull then <null/null> is returned, otherwise a <String/> (from the
     *         <code>login()</code> <code>NmpClientLogin</code> bean remote method) explaining the error is returned
     */
    public String loginUser(final String user, final String password) {
        try {
            // connection to the server not existant -> server not running or connection failure
            // do not allow to login and return a login failure message
            if (!ClientCommands.getClientCommands().connectionStatus) {
                return "Server connection error!";
            }

            // These are stored before the server answers. After a rejected login, getUser and
            // getPassword therefore return the rejected credentials.
            this.user = user;
            this.password = password;

            // The configured trap interface is only a fallback. The local host address replaces it
            // whenever it can be resolved.
            String localIp = ApplicationLogic.getApplicationLogicInstance().getApplicationConfigData().get("defSnmpTrapInterface");
            try {
                localIp = InetAddress.getLocalHost().getHostAddress();
            } catch (final Exception e) {
                // keep the configured interface address
            }
            debugLogger.fine("login user " + user + " with password ****** from " + localIp);
            // A null result means the login was accepted. Any non-null string is the server's
            // reason and is returned to the caller unchanged.
            final String loginTest = ClientCommands.getClientCommands().getNmpClientLoginManager().login(user, password, localIp);

            // get the userID
            userDbId = ClientCommands.getClientCommands().getNmpClientLoginManager().getUserDbId(user);
            debugLogger.fine("received user ID: " + userDbId);

            // init the database object with the received user ID
            initUserObject();

            // login successfull -> get the user details
            if (loginTest == null) {
                loggedIn = true;

                // receive the rights
                rights = ClientCommands.getClientCommands().getNmpClientLoginManager().getUserRights(user);
                debugLogger.fine("received user rights: " + rights);

                // receive the name and surname
                final String[] fullName = ClientCommands.getClientCommands().getNmpClientLoginManager().getFullUserName(user);
                // The names change only when exactly two parts arrive. Otherwise the previous
                // values stay, initially the literal "null", so getFullUserName gives "null null"
                // rather than the login name.
                if ((fullName != null) && (fullName.length == 2)) {
                    name = fullName[0];
                    surname = fullName[1];
                    debugLogger.fine("received user name: " + name + "  " + surname);
                }

                // get the only smart office sysadm can unlock sbm config setting
                onlySmartOfficeSysadminCanUnlockSbmConfig =
                        ClientCommands.getClientCommands().getNmpClientLoginManager().isOnlySmartOfficeSysadminCanUnlockSbmConfig();

                // start the active notification timer
                startActiveNotificationTimer();
            }

            return loginTest;
        } catch (final Exception e) {
            // Any exception, including one caused by a bean that was never looked up, is reported
            // as a connection error. Fields set before the exception, loggedIn among them, stay as
            // they are.
            return "Server connection error!";
        }
    }

    /**
     * Asks the server to logout the user, if connected and logged in, and stops the active notification timer.
     */
    public void logoutUser() {
        // The server is asked to log out only when connected and logged in. Errors are swallowed
        // so that the timer below is always stopped.
        try {
            // only logout if the connection to the server exists and the user is logged in
            if (ClientCommands.getClientCommands().connectionStatus) {
                if (loggedIn) {
                    ClientCommands.getClientCommands().getNmpClientLoginManager().logout(user);
                }
            }
        } catch (final Exception e) {
            // ignore logout failures
        }

        // stop the active notification timer
        stopActiveNotificationTimer();
    }

    /**
     * Returns the rights of the database referenced user.
     * 
     * @return the database referenced user rights
     */
    public int getRights() {
        return rights;
    }

    /**
     * Returns the rights of the database referenced user as text.
     * 
     * @return the database referenced user rights
     */
    public String getRightsString() {
        // This returns null for codes outside 0 to 8, for example -1 before any login.
        return userRights.get(rights);
    }

    /**
     * Returns the users database ID (based on which you can get his name, surname from the users table in the database
     * AND know what <code>Users</code> object you expect).
     * 
     * @return the users database ID
     */
    public int getUserDbId() {
        return userDbId;
    }

    /**
     * Returns the login username of the user, that the GUI interface is currently logged in as - so that the user
     * without typing it in can submit the initial request for handshake to the server (to login him).
     * 
     * @return the login username of the user, that the GUI interface is currently logged in as
     */
    public String getUser() {
        return user;
    }

    /**
     * Returns the Login password of the user that the GUI interface is currently logged in as but the application hide
     * it.
     * 
     * @return the Login password of the user that the GUI interface is currently logged in as
     */
    public String getPassword() {
        return password;
    }

    /** A thread lock */
    private final Lock lock = new ReentrantLock();

    /** A thread condition */
    private Condition userObjectReady = lock.newCondition();

    /** False while a login's loader thread looks the user object up */
    private boolean userObjectLoaded = true;

    /**
     * Initializes the <code>Users</code> object for the database referenced login user (referenced by his users
     * database row ID) this object encapsulates the database row for that user.
     */
    private void initUserObject() {
        // a new login looks its user up again
        lock.lock();
        userObject = null;
        userObjectLoaded = false;
        lock.unlock();
        // The load runs on a background thread so the login does not wait for the database. The
        // lock is held while the field is assigned and waiters are signalled.
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                lock.lock();
                try {
                    // call the method to init the userObject --> Class for mapping
                    userObject = UsersController.getUserById(userDbId);
                } finally {
                    userObjectLoaded = true;
                    userObjectReady.signalAll();
                    lock.unlock();
                }
            }
        });
        thread.start();
    }

    /**
     * Returns a <code>Users</code> object for the database referenced login user (referenced by his users
     * database row ID) this object encapsulates the database row for that user.
     * 
     * @return a <code>Users</code> object for the database referenced login user
     */
    public Users getUserObject() {
        // The caller waits until the loader thread has looked the user up; null if it found none.
        if (userObject == null) {
            try {
                lock.lock();
                while (!userObjectLoaded) {
                    userObjectReady.await();
                }
                lock.unlock();
            } catch (final InterruptedException e1) {
                NmpLogManager.getLogManager().debugLog(e1);
            }
        }
        return userObject;
    }

    /**
     * Checks with the <code>Users</code> object for the database referenced login user (referenced by his
     * users database row ID) if the 'change password' IS requested in the database for this user.
     * 
     * @return true if a password change IS requested for this user, false if a password change ISN'T requested for this
     *         user.
     */
    public boolean isPasswordChangeRequested() {
        final Users userObject = getUserObject();
        // A user object that is not available counts as no password change requested.
        return (userObject != null) ? userObject.isPassword_change_request() : false;
    }

    /**
     * Returns the full name of the logged in user (the name accompanied by the surname of the logged in user)
     * 
     * @return the logged user's full name
     */
    public String getFullUserName() {
        // This falls back to the login name only when the name or surname is really null.
        if (((name != null) && (surname != null))) {
            return name + " " + surname;
        } else {
            return user;
        }
    }

    /**
     * Returns the name of the logged in user.
     * 
     * @return the logged users name.
     */
    public String getUserName() {
        return name;
    }

    /**
     * Returns the surname of the logged in user.
     * 
     * @return the logged users surname.
     */
    public String getUserSurname() {
        return surname;
    }

    /**
     * The method checks the users rights (received when the user logs in) and decides whether the user should be given
     * the rights for edit operations on the pool of devices of the NMP server (delete device and add device).
     * 
     * @return true if the user is elegible to edit the devices pool else false.
     */
    public boolean getDeviceListEditRights() {
        // Only codes 0, 1 and 7 may edit the device pool. Every other code gets false, including
        // -1 before login.
        if (rights == 3) {
            return false;
        } else if (rights == 2) {
            return false;
        } else if (rights == 1) {
            return true;
        } else if (rights == 0) {
            return true;
        } else if (rights == 7) {
            return true;
        }
        return false;
    }

    /**
     * The method checks the users rights (received when the user logs in) and decides whether the user has the rights
     * for edit operations on the separate device settings (for example it's name, IP or other configuration).
     * 
     * @return true if the user is elegible to edit the devices detailed configuration else false.
     */
    public boolean getDeviceDataEditRights() {
        // Codes 0, 1, 2, 4, 6 and 7 may edit device settings. Codes 5, 8 and unknown codes get
        // false.
        if (rights == 3) { // User
            return false;
        } else if (rights == 2) { // Manager
            return true;
        } else if (rights == 1) { // Admin
            return true;
        } else if (rights == 0) { // System admin
            return true;
        } else if ((rights == 4) || (rights == 6) || (rights == 7)) { // Smart Office Admin, Smart Office Sysadmin or Super Admin
            return true;
        }
        return false;
    }

    /**
     * The method checks the users rights (received when the user logs in) and decides whether the user has the rights
     * for edit operations on the NMP server configuration.
     * 
     * @return true if the user is elegible to edit the NMP server configuration else false.
     */
    public boolean getNmpsCfgEditRights() {
        // Codes 0, 1, 4, 6 and 7 may edit the server configuration. Codes 2, 3, 5, 8 and unknown
        // codes get false.
        if (rights == 3) { // User
            return false;
        } else if (rights == 2) { // Manager
            return false;
        } else if (rights == 1) { // Admin
            return true;
        } else if (rights == 0) { // System admin
            return true;
        } else if (rights == 7) { // Super Admin
            return true;
        } else if (rights == 6) { // Smart Office Sysadmin
            return true;
        } else if (rights == 4) { // Smart Office Admin
            return true;
        }

        return false;
    }

    /**
     * The method checks the users rights (received when the user logs in) and decides whether the user can insert or
     * change the license key on the NMP server
     * 
     * @return true if the user is eligible to edit the license key else false.
     */
    public boolean getNmpsLicenseEditRights() {
        // Only codes 0, 6 and 7 may change the license key.
        if (rights == 3) { // User
            return false;
        } else if (rights == 2) { // Manager
            return false;
        } else if (rights == 1) { // Admin
            return false;
        } else if (rights == 0) { // System admin
            return true;
        } else if (rights == 7) { // Super Admin
            return true;
        } else if (rights == 6) { // Smart Office Sysadmin
            return true;
        }
        return false;
    }

    /**
     * Smart Office - Only SMART OFFICE SYSADMIN CAN UNLOCK SBM CONFIG is set
     * 
     * @return the onlySmartOfficeSysadminCanUnlockSbmConfig boolean status
     */
    public boolean isOnlySmartOfficeSysadminCanUnlockSbmConfig() {
        return onlySmartOfficeSysadminCanUnlockSbmConfig;
    }
    // ////////////////////////////////////////////////////////////////////////////////////////////
    // Active Notification Timer
    // ////////////////////////////////////////////////////////////////////////////////////////////

    /** The active notification timer */
    private java.util.Timer activeNotificationTimer = null;

    /** The task for the active notification timer */
    private java.util.TimerTask activeNotificationTimerTask = null;

    /** Starts the activeNotificationTimer */
    private void startActiveNotificationTimer() {
        // This guard allows only one timer per manager. A new one can start only after
        // stopActiveNotificationTimer has cleared the field.
        if (activeNotificationTimer == null) {
            activeNotificationTimerTask = new TimerTask() {
                @Override
                public void run() {
                    try {
                        // remote commander not connected
                        if (!ClientCommands.getClientCommands().connectionStatus) {
                            return;
                        }

                        // -1 marks failure. Any other value is also compared with the local device
                        // list ID below.
                        long loginTest = -1;

                        // try up to 5 times
                        for (int i = 0; i < 5; i++) {
                            try {
                                // set active for the user
                                loginTest = ClientCommands.getClientCommands().getNmpClientLoginManager().setActive(user);
                            } catch (final Exception e) {
                                loginTest = -1;
                            }
                            // abort the loop if any succeeded
                            if (loginTest != -1) {
                                break;
                            }
                            // wait a bit till next try
                            Thread.sleep(2000);
                        }

                        // Restart the NMP-Client - if this user is not active according to the NMP-Server
                        if (loginTest == -1) {
                            ClientRestart.getClienRestarter().restartClient();
                            return;
                        }

                        // The locker is stored only when the device tree exists.
                        final String devListLocker = ClientCommands.getClientCommands().getDeviceListExchange().getDeviceListLocker();

                        // Store the device list locker information
                        if (DevicesGuiTree.getDevicesTreeInstance() != null) {
                            DevicesGuiTree.getDevicesTreeInstance().setDeviceListLocker(devListLocker);
                        }

                        // IF this clients list ID is set
                        // AND this clients list ID is DIFFERENT than the NMP Servers device list ID
                        // AND the last sync is NOT in progress
                        // THEN run the sync interface
                        if ((DevicesList.getDevicesListInstance().getDeviceListId() != 0) && (DevicesList.getDevicesListInstance().getDeviceListId() != loginTest)
                                && !ClientDeviceListOperations.syncInProgress) {
                            // open the sync interface
                            Display.getDefault().asyncExec(new Runnable() {
                                @Override
                                public void run() {
                                    if ((GuiApplicationMain.getGuiApplicationMainInstance().getApplicationShell() != null)
                                            && !GuiApplicationMain.getGuiApplicationMainInstance().getApplicationShell().isDisposed()) {
                                        new ClientDeviceListOperations(true, false).openDeviceListSyncInterface(GuiApplicationMain.getGuiApplicationMainInstance()
                                                .getApplicationShell(), true, true, false);
                                    }
                                }
                            });
                        }

                        // check the SMART OFFICE sync state with the server
                        if (ReleaseInfo.getReleaseInfo().isSBM()) {
                            SmartOfficeController.getSmartOfficeController().isInSyncWithServer();
                        }
                    } catch (final Exception e) {
                        // Any other exception during a tick also restarts the client.
                        NmpLogManager.getLogManager().debugLog(e);
                        ClientRestart.getClienRestarter().restartClient();
                    }
                }
            };

            // The first run comes 5 s after login, then one every 60 s. Timer uses a single
            // non-daemon thread, so runs never overlap, and the thread keeps the JVM alive until
            // it is cancelled.
            activeNotificationTimer = new java.util.Timer("ActiveNotificationTimer");
            activeNotificationTimer.scheduleAtFixedRate(activeNotificationTimerTask, 5000, 60000);
        }
    }

    /** Stops the activeNotificationTimer */
    public void stopActiveNotificationTimer() {
        // A cancelled Timer cannot be scheduled again. Clearing both fields lets the next login
        // create a new one.
        if (activeNotificationTimerTask != null) {
            activeNotificationTimerTask.cancel();
            activeNotificationTimerTask = null;
        }

        if (activeNotificationTimer != null) {
            activeNotificationTimer.cancel();
            activeNotificationTimer = null;
        }
    }
}
