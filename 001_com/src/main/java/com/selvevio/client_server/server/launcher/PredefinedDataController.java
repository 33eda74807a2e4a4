/*
 * Seeds and reconciles the predefined data the application needs at start: navigation views with
 * their user access levels, dashboards and global configuration, a first administrator, missing
 * user levels and default user access settings. managePredefinedData runs the full sequence, while
 * initNmpData runs only the navigation and user part. beforeRootSelection opens a JDBC connection
 * into the dbConnection field, deletes aggregate data point rows, drops unique constraints on the
 * navigation item table and closes the connection again. The SQL helpers act only while that field
 * is set. A one-time migration also handles power consumption global summary charts that carry no
 * version.
 */
package com.selvevio.client_server.server.launcher;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.applicationLogic.controller.UserAccessLevelsController;
import com.selvevio.applicationLogic.controller.UsersAccessConfigController;
import com.selvevio.applicationLogic.controller.UsersController;
import com.selvevio.applicationLogic.model.Users;
import com.selvevio.applicationLogic.model.UsersAccessConfiguration;
import com.selvevio.applicationLogic.model.accessLevel.UserAccessLevel;
import com.selvevio.client_server.dbConnection.DbConnector;
import com.selvevio.client_server.server.ServerSettings;
import com.selvevio.client_server.server.userManager.LoginManager;
import com.selvevio.log.NmpLogManager;
import com.selvevio.smartOffice.model.smartOfficeModel.dataPointClass.DataPointClass;
import com.selvevio.smartOfficeWeb.controller.buildingCustomization.GlobalConfigController;
import com.selvevio.smartOfficeWeb.controller.chart.ChartsEntityController;
import com.selvevio.smartOfficeWeb.controller.chart.GlobalHistoryDBController;
import com.selvevio.smartOfficeWeb.controller.dashboards.DashboardController;
import com.selvevio.smartOfficeWeb.controller.navigation.NavigationItemsController;
import com.selvevio.smartOfficeWeb.model.chart.global.GlobalChartHistoryModel;
import com.selvevio.smartOfficeWeb.model.chart.global.GlobalSummaryChart;
import com.selvevio.smartOfficeWeb.model.navigation.NavigationItem;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;

public class PredefinedDataController {
    /**
     * Set only by openDBConnection and cleared by closeDBConnection. While it is null, the SQL
     * helpers do nothing, so deleteOldAggregates removes rows only if it is called while the
     * connection is open.
     */
    private Connection dbConnection;

    public PredefinedDataController() {
    }

    public void beforeRootSelection() {
        deleteStuff();
    }

    /**
     * Access levels are stored before users are checked for a missing level (a database without users
     * gets its first one before that check), and the user access defaults are written last.
     */
    public void managePredefinedData() {
        // Runs with remove set, so unversioned power consumption charts have their history removed
        // rather than converted to running sums.
        cleanBadPowerConsumptionGlobalChartsData(true);
        initNavigationViewsAndUserAccessLevels();
        initDashboardsData();
        initFirstUser();
        chceckUserAccessLevels();
        initUserAccessConfigurationData();
    }

    private void initUserAccessConfigurationData() {
        // Defaults are written only when no configuration is stored, so any stored values survive
        // later starts.
        UsersAccessConfiguration uac = UsersAccessConfigController.getUsersAccessConfigController().getAccessConfiguration();
        if (uac == null) {
            uac = new UsersAccessConfiguration();
            uac.setSessionTime(900);
            uac.setLockAdmins(true);
            uac.setLockUsers(true);
            uac.setAdminsLockTime(3600);
            uac.setAutoLogoutActive(true);
            uac.setUsersPossibleAttempts(3);
            uac.setAdminsPossibleAttempts(3);

            UsersAccessConfigController.getUsersAccessConfigController().storeUsersAccessConfiguration(uac);
        }
    }

    /**
     * Same order as managePredefinedData, without the chart migration and dashboard loading.
     * Navigation views and access levels come first so that the levels exist when users are
     * checked.
     */
    public void initNmpData() {
        initNavigationViewsAndUserAccessLevels();
        initFirstUser();
        chceckUserAccessLevels();
        initUserAccessConfigurationData();
    }

    /**
     * A database without any user gets its first system administrator (rights 0), with the login and
     * password of the settings firstUserLogin and firstUserPassword; its access level is given right
     * after, as to any user without one.
     */
    private void initFirstUser() {
        if (UsersController.getUsers().isEmpty()) {
            Properties settings = ServerSettings.getServerSettingsInstance().getConfiguration();
            new LoginManager().addUser(settings.getProperty("firstUserLogin"), settings.getProperty("firstUserPassword"), 0, "", "", "");
        }
    }

    private void chceckUserAccessLevels() {
        // Users lacking a level are collected first; then each gets the predefined level matching
        // its rights id and is saved. The predefined level list is read again for every user, and
        // an empty selection does nothing.
        List<Users> anyWithoutUAL = UsersController.getUsers().stream().filter(user -> user.getUserAccessLevel() == null).collect(Collectors.toList());
        if (!anyWithoutUAL.isEmpty()) {
            anyWithoutUAL.forEach(user -> {
                List<UserAccessLevel> list = UserAccessLevelsController.getUserAccessLevelsController().getPredefinedUserAccessLevels();
                UserAccessLevelsController.getUserAccessLevelsController().assignToUserSpecificLevelByRightsId(user, list);
                UsersController.updateUser(user);
            });
        }
    }

    private void initNavigationViewsAndUserAccessLevels() {
        List<NavigationItem> items = NavigationItemsController.getNaviItemsController().getNavigationItems();
        // Finding any predefined navigation item marks the database as already seeded.
        NavigationItem anyPredefined = items.stream().filter(item -> item.isPredefined()).findAny().orElse(null);
        if (anyPredefined == null) {
            // First run: the predefined views are loaded and stored, access levels are built from
            // them and stored, and the returned levels are assigned to users.
            List<NavigationItem> naviItems = NavigationItemsController.getNaviItemsController().loadAndStorePredefinedViews();
            List<UserAccessLevel> levels = UserAccessLevelsController.getUserAccessLevelsController().storePredefinedAccessLevels(naviItems);
            UserAccessLevelsController.getUserAccessLevelsController().assignToUsersPredefinedAccessLevels(levels);
        }
        else {
            // Later runs check the stored predefined views and access levels for changes and
            // updates instead of recreating them.
            NavigationItemsController.getNaviItemsController().checkForChangesInPredefinedViews();
            UserAccessLevelsController.getUserAccessLevelsController().checkForUpdatesInPredefinedUserAccessLevels();
        }
    }

    private void initDashboardsData() {
        // Nothing here guards against repeated runs; each call loads the predefined dashboards
        // from file and sets the predefined global config.
        DashboardController.getDashboardController().loadPredefinedDashboardsFromFile();
        GlobalConfigController gcc = new GlobalConfigController();
        gcc.setPredefinedGlobalConfig();
    }

    public void cleanBadPowerConsumptionGlobalChartsData(boolean remove) {
        List<GlobalSummaryChart> globalCharts = ChartsEntityController.getChartsController().getAllGlobalSummaryChartModels();

        // Selects only charts with no version whose class is PowerConsumption. The version set
        // below keeps a chart from being selected again.
        List<GlobalSummaryChart> toUpdate = globalCharts.stream().filter(gc -> ((gc.getVersion() == null)) && (gc.getChartClass().equals(DataPointClass.DataPointClassName.PowerConsumption.name()))).collect(Collectors.toList());
        if (toUpdate != null && !toUpdate.isEmpty()) {
            toUpdate.forEach(chart -> {
                GlobalHistoryDBController dbController = new GlobalHistoryDBController();
                ArrayList<GlobalChartHistoryModel> chartData = new ArrayList<>();
                // removeHistoryData receives a new, empty list and the chart id. The aggregate
                // rows are deleted only if dbConnection is open at that moment.
                if (remove) {
                    deleteOldAggregates();
                    dbController.removeHistoryData(chartData,chart.getGlobalSummaryChartID());
                }
                else {
                    // turn the stored values into running sums
                    dbController.getDbValuesNoTimeSlot(chartData, chart.getGlobalSummaryChartID());
                    // A one-element array lets the lambda accumulate, because a captured local
                    // must be effectively final. Stored values 2, 3 and 5 become 2, 5 and 10, so
                    // each record holds its own value plus all earlier ones, in the order they
                    // were returned.
                    double[] value = {0};
                    chartData.forEach(dataRecord -> dataRecord.setSumValue(value[0] += dataRecord.getSumValue()));
                    dbController.updateValues(chartData, chart.getGlobalSummaryChartID());
                }
                // Marking the chart as version 1.0.0 makes the migration run at most once per
                // chart.
                chart.setVersion("1.0.0");
                ChartsEntityController.getChartsController().updateGlobalSummaryChartModel(chart, null);
            });
        }
    }

    private void openDBConnection() {
        // Server mode uses the local connection; any other mode uses the remote one.
        if (ApplicationLogic.getApplicationLogicInstance().nmpServerMode) {
            dbConnection = DbConnector.getDbConnectorInstance().getDbConnection();
        } else {
            dbConnection = DbConnector.getDbConnectorInstance().getRemoteDbConnection();
        }
    }

    private void closeDBConnection() {
        // Errors on close are swallowed, and the field is reset only after a close that succeeds.
        try {
            if (dbConnection != null) {
                dbConnection.close();

                dbConnection = null;
            }
        } catch (Exception ignored) {
        }
    }

    private void deleteStuff() {
        // Opening comes first because both helpers skip their work while dbConnection is null.
        openDBConnection();
        deleteOldAggregates();
        deleteUniqueIndexFromNavigationItem();
        closeDBConnection();
    }

    private void deleteOldAggregates() {
        if (dbConnection != null) {
            try {
                PreparedStatement x;
                // Removes every data point row whose OBJECT_TYPE starts with AGGREGATE. An
                // SQLException is debug-logged and not rethrown.
                x = dbConnection.prepareStatement("DELETE from APP.DATAPOINT where OBJECT_TYPE like 'AGGREGATE%'");
                x.executeUpdate();
                x.close();

            } catch (SQLException e) {
                NmpLogManager.getLogManager().debugLog(e);
            }
        }
    }

    private void deleteUniqueIndexFromNavigationItem() {
        if (dbConnection != null) {
            try {
                // Reads the system catalog for constraints of type U on the NAVIGATIONITEM table,
                // joined through the table id.
                String selectQuery = "SELECT * FROM sys.sysconstraints c, sys.systables s where s.tablename ='NAVIGATIONITEM' and c.tableid = s.tableid and c.type='U'";

                Statement stmt = dbConnection.createStatement();
                ResultSet rs = stmt.executeQuery(selectQuery);
                // Each unique constraint found is dropped in turn. An SQLException on any drop is
                // logged and stops the remaining drops.
                while (rs.next()) {
                    String constraintName = rs.getString("constraintname");
                    if (constraintName != null) {
                        StringBuilder qb = new StringBuilder();
                        qb.append("ALTER TABLE NavigationItem DROP CONSTRAINT ");
                        // The name is double-quoted so that it is treated as a delimited
                        // identifier and matched exactly as stored in the catalog.
                        qb.append("\"" + constraintName + "\"");
                        PreparedStatement stm = dbConnection.prepareStatement(qb.toString());
                        stm.executeUpdate();
                        stm.close();
                    }
                }
            } catch (SQLException e) {
                NmpLogManager.getLogManager().debugLog(e);
            }
        }
    }
}
