/*
 * Starts a background thread on construction that reads the source IDs of all events with no
 * acknowledgement time from a remote database. For each one it sets the alarm indicator on the
 * matching device in the device list. When at least one such row exists and the user's rights are
 * not 4, it shows a message box with the count. The connection and statement fields are filled by
 * initDbConnection before the thread runs the query.
 */
package com.selvevio.client_server.client;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.client_server.dbConnection.DbConnector;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceList.DevicesList;
import com.selvevio.gui.MsgBox;
import com.selvevio.log.NmpLogManager;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.eclipse.swt.widgets.Shell;

/**
 * This class checks if there are unaccepted device messages in the database and informs the user about them.
 * 
 */
public class UnacceptedDbDeviceMessagesChecker {

    /** The connection with the database */
    private Connection dbConnection = null;

    /** The statement to execute database commands */
    private Statement dbStatement = null;

    /** The shell */
    private Shell shell = null;

    /**
     * The default constructor.
     * 
     * @param parentShell
     *            The parent shell
     */
    public UnacceptedDbDeviceMessagesChecker(final Shell parentShell) {
        shell = parentShell;

        // Called last so that the shell is already assigned when the thread shows its message box.
        run();
    }

    /**
     * Runs a new thread.
     */
    private void run() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // When this returns false, the thread ends without querying or showing anything.
                final boolean test = initDbConnection();
                if (test) {
                    try {
                        final String query = "SELECT EVENT_SRC_ID FROM APP.EVENTS WHERE EVENT_ACK_TIME IS NULL";
                        final ResultSet rs = dbStatement.executeQuery(query);
                        if (rs != null) {
                            int counter = 0;
                            while (rs.next()) {
                                final String devAddress = rs.getString("EVENT_SRC_ID");
                                // The device list is keyed by the same source ID the event row
                                // holds, so only known devices get the alarm indicator.
                                if (DevicesList.getDevicesListInstance().containsDevice(devAddress)) {
                                    final DeviceObject tmp = DevicesList.getDevicesListInstance().getDeviceObject(devAddress);
                                    if (tmp != null) {
                                        tmp.setAlarmIndicator(true);
                                    }
                                }
                                // Every row is counted, matched device or not; with three
                                // unacknowledged rows and two known devices, counter is 3 and two
                                // indicators are set.
                                counter++;
                            }
                            rs.close();
                            if ((counter > 0) && (ClientLoginManager.getInstance().getRights() != 4)) {
                                final ApplicationLogic al = ApplicationLogic.getApplicationLogicInstance();
                                // The message ends with the count in parentheses, for example "
                                // (3)".
                                MsgBox.displayBox(shell, 8, al.bundle.getString("info.txt1150"), al.bundle.getString("nmpClient.unacceptedMessagesMsg") + " ("
                                        + counter + ")");
                            }
                        }
                        dbStatement.close();
                        dbConnection.close();
                    } catch (final Exception e) {
                    }
                }
            };
        }).start();
    }

    /**
     * Initialize the database connection and statement.
     * 
     * @return True if no exceptions occurred, else false
     */
    private boolean initDbConnection() {
        final DbConnector conector = DbConnector.getDbConnectorInstance();
        if (conector != null) {
            dbConnection = conector.getRemoteDbConnection();
        }
        if (dbConnection != null) {
            try {
                dbStatement = dbConnection.createStatement();
                return true;
            } catch (final Exception e) {
                NmpLogManager.getLogManager().debugLog(e);
            }
        }
        // Returned when there is no connector, the connector gives no connection, or
        // createStatement throws.
        return false;
    }
}
