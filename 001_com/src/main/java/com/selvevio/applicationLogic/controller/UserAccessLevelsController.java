/*
 * Manages user access levels, which are named sets of per-navigation-item read/write permissions
 * stored through JPA, and links them to users. Instances come only from
 * getUserAccessLevelsController, whose first call also stores the entity manager factory that
 * every database method here uses. storePredefinedAccessLevels builds and persists six predefined
 * levels from the navigation items. assignToUsersPredefinedAccessLevels then maps each user's
 * numeric rights value to one of those levels, and getRightIdByPredefinedAccessLevel maps a level
 * back to a rights value. Level names act as the join key throughout: lookups, the admin checks
 * and the rank comparison all match the predefined name strings.
 */
package com.selvevio.applicationLogic.controller;

import com.selvevio.applicationLogic.model.Users;
import com.selvevio.applicationLogic.model.accessLevel.ReadWritePermission;
import com.selvevio.applicationLogic.model.accessLevel.UserAccessLevel;
import com.selvevio.applicationLogic.model.accessLevel.UserAccessLevelAppsPermissions;
import com.selvevio.client_server.server.gui.NMPUIViewsNames;
import com.selvevio.client_server.server.gui.SBMUIViewsNames;
import com.selvevio.client_server.server.gui.ServerUIViewsNames;
import com.selvevio.client_server.server.launcher.websockets.wholeApp.AppName;
import com.selvevio.log.NmpLogManager;
import com.selvevio.smartOffice.controller.SmartOfficeModelJpaEntityManagerFactory;
import com.selvevio.smartOfficeWeb.controller.navigation.NavigationItemsController;
import com.selvevio.smartOfficeWeb.model.navigation.NavigationItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;
import javax.persistence.EntityTransaction;

/*
 * Controller for user access levels and their app permissions
 */

public class UserAccessLevelsController {
    /**
     * Single shared instance, created on the first call to getUserAccessLevelsController and
     * returned by every later call.
     */
    private static UserAccessLevelsController userAccessLevelsController = null;
    /**
     * Static, but assigned only in the private constructor; every method below that reaches the
     * database reads it, so it is set once any instance exists.
     */
    private static SmartOfficeModelJpaEntityManagerFactory jpaEntityManagerFactory = null;

    /**
     * These final fields are initialised with string literals, which makes them compile-time
     * constants; that is what lets them serve as case labels in the switches below. The exact
     * strings matter, because stored levels are found by comparing their names with these values.
     */
    public final String PREDEFINED_LEVEL_NAME_SUPER_ADMIN = "Super Admin";
    public final String PREDEFINED_LEVEL_NAME_SYS_ADMIN = "System Administrator";
    public final String PREDEFINED_LEVEL_NAME_BUILDING_ADMIN = "Building Administrator";
    public final String PREDEFINED_LEVEL_NAME_ADMIN = "Admin";
    public final String PREDEFINED_LEVEL_NAME_MANAGER = "Manager";
    public final String PREDEFINED_LEVEL_NAME_USER = "User";

    /**
     * Private so that instances come only from getUserAccessLevelsController; it fetches the
     * factory that all persistence calls in this class use.
     */
    private UserAccessLevelsController() {
        jpaEntityManagerFactory = SmartOfficeModelJpaEntityManagerFactory.getSmartTopologyEntityManagerFactory();
    }

    /**
     * Lazily creates the instance, and with it the stored factory, on the first call; later calls
     * return that same instance.
     */
    public static UserAccessLevelsController getUserAccessLevelsController() {
        if (userAccessLevelsController == null) {
            userAccessLevelsController = new UserAccessLevelsController();
        }
        return userAccessLevelsController;
    }

    /**
     * Returns the transaction of the entity manager handed out by the common factory; the writing
     * methods here begin and commit their own transactions on a manager obtained the same way.
     */
    public EntityTransaction getEntityTransaction() {
        EntityManager entitymanager = jpaEntityManagerFactory.getCommonEntityManager();
        return entitymanager.getTransaction();
    }

    /**
     * Saves changes to an existing level and its permissions in one transaction and returns the
     * managed copy from merge, so callers should keep working with the returned object rather than
     * the argument. Each permission's navigation item is swapped for the one loaded by id from
     * NavigationItemsController, so the merged permission references that item rather than the
     * caller's object. Every permission must have a navigation item, and exceptions are not caught
     * here.
     */
    public UserAccessLevel updateUserAccessLevel(UserAccessLevel ual) {
        UserAccessLevel merged;
        EntityManager entitymanager = jpaEntityManagerFactory.getCommonEntityManager();
        entitymanager.getTransaction().begin();
        List<UserAccessLevelAppsPermissions> updatedList = new ArrayList<>();
        // Merge returns managed copies, so they are collected and set back on the level before the
        // level itself is merged, making the level reference the managed permissions.
        ual.getAppsPermissions().forEach(appPermission -> {
            final int naviItemId = appPermission.getNavigationItem().getId();
            final NavigationItem naviItemDB = NavigationItemsController.getNaviItemsController()
                    .getNavigationItemById(naviItemId);
            appPermission.setNavigationItem(naviItemDB);
            UserAccessLevelAppsPermissions updated = entitymanager.merge(appPermission);
            updatedList.add(updated);
        });
        ual.setAppsPermissions(updatedList);
        merged = entitymanager.merge(ual);
        entitymanager.flush();
        entitymanager.getTransaction().commit();

        return merged;
    }

    /**
     * Persists a new level: each permission's navigation item is replaced by the one loaded by its
     * id, each permission is persisted, and only then the level, all in one transaction. Any
     * exception is only written to the debug log, so the caller gets no signal that the level was
     * not stored.
     */
    public void addUserAccessLevel(UserAccessLevel ual) {
        try {
            EntityManager entitymanager = jpaEntityManagerFactory.getCommonEntityManager();
            entitymanager.getTransaction().begin();
            ual.getAppsPermissions().forEach(appPermission -> {
                int id = appPermission.getNavigationItem().getId();
                NavigationItem naviItem = NavigationItemsController.getNaviItemsController()
                        .getNavigationItemById(id);
                appPermission.setNavigationItem(naviItem);
                // Permissions are persisted before the level that lists them, so they are already
                // managed when the level itself is persisted.
                entitymanager.persist(appPermission);
            });
            entitymanager.persist(ual);

            entitymanager.flush();
            entitymanager.getTransaction().commit();
        } catch (Exception e) {
            NmpLogManager.getLogManager().debugLog(e);
        }

    }

    /**
     * Deletes a level after moving its users off it. With clearData true, affected users lose
     * their level and the level's permissions are deleted as well; with false, they are moved to
     * the predefined "User" level and this method deletes no permissions itself. Failures,
     * including a null list from getPredefinedUserAccessLevels making the stream call throw, are
     * only logged at debug level.
     */
    public void removeUserAccessLevel(UserAccessLevel ual, boolean clearData) {
        try {
            List<Users> users = UsersController.getUsers();

            EntityManager entitymanager = jpaEntityManagerFactory.getCommonEntityManager();
            List<UserAccessLevel> array = getPredefinedUserAccessLevels();
            // Fallback level for the clearData false case; it is null if no predefined level is
            // named "User", in which case the affected users are left with no level.
            UserAccessLevel ualDefault = array.stream().filter(e -> e.getName().equals(PREDEFINED_LEVEL_NAME_USER)).findFirst().orElse(null);
            entitymanager.getTransaction().begin();
            List<UserAccessLevelAppsPermissions> usersAppP = new ArrayList<>();
            users.forEach(user -> {
                // Only users whose current level has the removed level's id are changed; users
                // with no level are skipped.
                if (user.getUserAccessLevel() != null && user.getUserAccessLevel().getId() == ual.getId()) {
                    if (clearData) {
                        if (user.getUserAccessLevel() != null && user.getUserAccessLevel().getAppsPermissions() != null) {
                            usersAppP.addAll(user.getUserAccessLevel().getAppsPermissions());
                        }
                        user.setUserAccessLevel(null);
                    } else {
                        user.setUserAccessLevel(ualDefault);
                    }
                    // Each changed user is written in the same transaction as the removal of the
                    // level.
                    entitymanager.persist(user);
                }
            });
            // Each collected permission has its navigation item reference cleared before it is
            // removed, and all of this happens before the level itself is removed.
            usersAppP.forEach(app -> {
                app.setNavigationItem(null);
                entitymanager.remove(app);
            });
            entitymanager.remove(ual);

            entitymanager.flush();
            entitymanager.getTransaction().commit();
        } catch (Exception e) {
            NmpLogManager.getLogManager().debugLog(e);
        }
    }

    /**
     * Returns the level with this id, or null when none matches or the query fails, because
     * getSingleResult throws when there is no result and the exception is swallowed here.
     */
    public UserAccessLevel getUserAccessLevelById(int id) {
        try {
            EntityManager entityManager = jpaEntityManagerFactory.getCommonEntityManager();
            UserAccessLevel ual = (UserAccessLevel) entityManager
                    .createQuery("SELECT e FROM UserAccessLevel e WHERE e.id = :id")
                    .setParameter("id", id).getSingleResult();
            return ual;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns every stored level, an empty list when there are none, or null if the query throws;
     * callers must tell these two cases apart.
     */
    public List<UserAccessLevel> getUserAccessLevels() {
        try {
            EntityManager entityManager = jpaEntityManagerFactory.getCommonEntityManager();
            List<UserAccessLevel> levels = entityManager
                    .createQuery("SELECT e FROM UserAccessLevel e", UserAccessLevel.class).getResultList();
            return levels;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Runs the named query getPredefinedUserAccessLevels; any failure gives null, so a null result
     * means something different from an empty list.
     */
    public List<UserAccessLevel> getPredefinedUserAccessLevels() {
        try {
            final EntityManager entityManager = jpaEntityManagerFactory.getCommonEntityManager();
            final List<UserAccessLevel> userAccessLevels = entityManager
                    .createNamedQuery("getPredefinedUserAccessLevels", UserAccessLevel.class).getResultList();
            return userAccessLevels;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Deletes one permission in its own transaction; exceptions propagate to the caller.
     */
    public void removeAppPermisson(UserAccessLevelAppsPermissions appPermission) {
        EntityManager entitymanager = jpaEntityManagerFactory.getCommonEntityManager();
        entitymanager.getTransaction().begin();
        entitymanager.remove(appPermission);
        entitymanager.flush();
        entitymanager.getTransaction().commit();
    }

    /**
     * Inserts one permission in its own transaction; exceptions propagate to the caller.
     */
    public void persistAppPermission(UserAccessLevelAppsPermissions appPermission) {
        EntityManager entitymanager = jpaEntityManagerFactory.getCommonEntityManager();
        entitymanager.getTransaction().begin();
        entitymanager.persist(appPermission);
        entitymanager.flush();
        entitymanager.getTransaction().commit();
    }

    /**
     * Merges one permission in its own transaction and returns the managed copy, which is the
     * object later changes should be made on.
     */
    public UserAccessLevelAppsPermissions updateAppPermission(UserAccessLevelAppsPermissions appPermission) {
        EntityManager entitymanager = jpaEntityManagerFactory.getCommonEntityManager();
        entitymanager.getTransaction().begin();
        UserAccessLevelAppsPermissions x = entitymanager.merge(appPermission);
        entitymanager.flush();
        entitymanager.getTransaction().commit();
        return x;
    }

    /**
     * Grants READ_WRITE on every navigation item passed in, with no title filter, so Super Admin
     * covers all items in the list, private ones included. The level is only built here;
     * storePredefinedAccessLevels persists it.
     */
    private UserAccessLevel initSuperAdminAccessLevel(List<NavigationItem> items) {
        UserAccessLevel userAccessLevel = new UserAccessLevel();

        List<UserAccessLevelAppsPermissions> appsPermissions = new ArrayList<>();

        items.forEach(item -> appsPermissions.add(new UserAccessLevelAppsPermissions(ReadWritePermission.READ_WRITE, item)));

        userAccessLevel.setPredefined(true);
        userAccessLevel.setAppsPermissions(appsPermissions);
        userAccessLevel.setName(PREDEFINED_LEVEL_NAME_SUPER_ADMIN);
        userAccessLevel.setUseByProduct(Arrays.asList(AppName.SBM, AppName.NMP));

        return userAccessLevel;
    }

    /**
     * Grants READ_WRITE only to items whose title equals one of the enum constant names below.
     * Example: an item titled DEVICES matches NMPUIViewsNames.DEVICES.name(), while one titled
     * Devices matches nothing and gets no permission. USERS_MANAGEMENT is listed from both
     * SBMUIViewsNames and ServerUIViewsNames, but both give the same string, so such an item still
     * gets a single permission.
     */
    private UserAccessLevel initSysadminAccessLevel(List<NavigationItem> items) {
        UserAccessLevel userAccessLevel = new UserAccessLevel();
        List<UserAccessLevelAppsPermissions> appsPermissions = new ArrayList<>();

        String[] views = new String[]{
                // View names for NMP app
                NMPUIViewsNames.DEVICES.name(),
                NMPUIViewsNames.GROUPS.name(),
                NMPUIViewsNames.STATISTICS.name(),
                NMPUIViewsNames.MAINTENANCE.name(),
                NMPUIViewsNames.STORE.name(),
                NMPUIViewsNames.TOPOLOGY.name(),
                NMPUIViewsNames.ALARMS_EVENTS.name(),
                // View names for SBM
                SBMUIViewsNames.DASHBOARDS.name(),
                SBMUIViewsNames.CHARTS.name(),
                SBMUIViewsNames.AEC.name(),
                SBMUIViewsNames.SCHEDULES.name(),
                SBMUIViewsNames.USERS_MANAGEMENT.name(),
                // View names for Server
                ServerUIViewsNames.LICENSE_MANAGER.name(),
                ServerUIViewsNames.SERVER_SETTINGS.name(),
                ServerUIViewsNames.USERS_MANAGEMENT.name(),
        };
        // NMP Views -> NMPUIViewsNames
        // SBM Views -> SBMUIViewsNames
        // Server Views -> ServerUIViewsNames
        items.forEach(item -> {
            // The test is String.equals on the title, so case and spacing must match exactly; each
            // item yields at most one permission however many list entries match it.
            if (Arrays.asList(views).contains(item.getTitle())) {
                appsPermissions.add(new UserAccessLevelAppsPermissions(ReadWritePermission.READ_WRITE, item));
            }
        });
        userAccessLevel.setPredefined(true);
        userAccessLevel.setAppsPermissions(appsPermissions);
        userAccessLevel.setName(PREDEFINED_LEVEL_NAME_SYS_ADMIN);
        userAccessLevel.setUseByProduct(Arrays.asList(AppName.SBM, AppName.NMP));

        return userAccessLevel;
    }

    /**
     * Same title matching as the System Administrator level, with the building-related SBM views
     * BUILDING_STATUS, TECHNICS, BUILDING_CUSTOMIZATION and ZONES added and the Server
     * USERS_MANAGEMENT entry left out; the SBM entry gives the same string, so an item titled
     * USERS_MANAGEMENT is still granted.
     */
    private UserAccessLevel initBuildingAdminAccessLevel(List<NavigationItem> items) {
        UserAccessLevel userAccessLevel = new UserAccessLevel();

        List<UserAccessLevelAppsPermissions> appsPermissions = new ArrayList<>();

        String[] views = new String[]{
                // View names for NMP app
                NMPUIViewsNames.DEVICES.name(),
                NMPUIViewsNames.GROUPS.name(),
                NMPUIViewsNames.STATISTICS.name(),
                NMPUIViewsNames.MAINTENANCE.name(),
                NMPUIViewsNames.STORE.name(),
                NMPUIViewsNames.TOPOLOGY.name(),
                NMPUIViewsNames.ALARMS_EVENTS.name(),
                // View names for SBM
                SBMUIViewsNames.DASHBOARDS.name(),
                SBMUIViewsNames.CHARTS.name(),
                SBMUIViewsNames.AEC.name(),
                SBMUIViewsNames.SCHEDULES.name(),
                SBMUIViewsNames.BUILDING_STATUS.name(),
                SBMUIViewsNames.TECHNICS.name(),
                SBMUIViewsNames.BUILDING_CUSTOMIZATION.name(),
                SBMUIViewsNames.USERS_MANAGEMENT.name(),
                SBMUIViewsNames.ZONES.name(),
                // View names for Server
                ServerUIViewsNames.LICENSE_MANAGER.name(),
                ServerUIViewsNames.SERVER_SETTINGS.name(),
        };
        // NMP Views -> NMPUIViewsNames
        // SBM Views -> SBMUIViewsNames
        // Server Views -> ServerUIViewsNames
        items.forEach(item -> {
            if (Arrays.asList(views).contains(item.getTitle())) {
                appsPermissions.add(new UserAccessLevelAppsPermissions(ReadWritePermission.READ_WRITE, item));
            }
        });
        userAccessLevel.setPredefined(true);
        userAccessLevel.setAppsPermissions(appsPermissions);
        userAccessLevel.setName(PREDEFINED_LEVEL_NAME_BUILDING_ADMIN);
        userAccessLevel.setUseByProduct(Arrays.asList(AppName.SBM, AppName.NMP));

        return userAccessLevel;
    }

    /**
     * Compared with Building Administrator this list drops ALARMS_EVENTS, DASHBOARDS, TECHNICS and
     * USERS_MANAGEMENT, so an item titled USERS_MANAGEMENT gets no permission at this level.
     */
    private UserAccessLevel initAdminAccessLevel(List<NavigationItem> items) {
        UserAccessLevel userAccessLevel = new UserAccessLevel();
        List<UserAccessLevelAppsPermissions> appsPermissions = new ArrayList<>();

        String[] views = new String[]{
                // View names for NMP app
                NMPUIViewsNames.DEVICES.name(),
                NMPUIViewsNames.GROUPS.name(),
                NMPUIViewsNames.STATISTICS.name(),
                NMPUIViewsNames.MAINTENANCE.name(),
                NMPUIViewsNames.STORE.name(),
                NMPUIViewsNames.TOPOLOGY.name(),
                // View names for SBM
                SBMUIViewsNames.BUILDING_STATUS.name(),
                SBMUIViewsNames.CHARTS.name(),
                SBMUIViewsNames.AEC.name(),
                SBMUIViewsNames.SCHEDULES.name(),
                SBMUIViewsNames.BUILDING_CUSTOMIZATION.name(),
                SBMUIViewsNames.ZONES.name(),
                // View names for Server
                ServerUIViewsNames.LICENSE_MANAGER.name(),
                ServerUIViewsNames.SERVER_SETTINGS.name(),
        };
        // NMP Views -> NMPUIViewsNames
        // SBM Views -> SBMUIViewsNames
        // Server Views -> ServerUIViewsNames
        items.forEach(item -> {
            if (Arrays.asList(views).contains(item.getTitle())) {
                appsPermissions.add(new UserAccessLevelAppsPermissions(ReadWritePermission.READ_WRITE, item));
            }
        });

        userAccessLevel.setPredefined(true);
        userAccessLevel.setAppsPermissions(appsPermissions);
        userAccessLevel.setName(PREDEFINED_LEVEL_NAME_ADMIN);
        userAccessLevel.setUseByProduct(Arrays.asList(AppName.SBM, AppName.NMP));

        return userAccessLevel;
    }

    /**
     * Of the title-filtered levels, only Manager lists DENSITY_PLOTS, so the other filtered levels
     * get no permission on that view, while Super Admin has it through its unfiltered grant.
     */
    private UserAccessLevel initManagerAccessLevel(List<NavigationItem> items) {
        UserAccessLevel userAccessLevel = new UserAccessLevel();
        List<UserAccessLevelAppsPermissions> appsPermissions = new ArrayList<>();

        String[] views = new String[]{
                // View names for NMP app
                NMPUIViewsNames.DEVICES.name(),
                NMPUIViewsNames.GROUPS.name(),
                NMPUIViewsNames.STATISTICS.name(),
                // View names for SBM
                SBMUIViewsNames.CHARTS.name(),
                SBMUIViewsNames.DENSITY_PLOTS.name(),
                SBMUIViewsNames.DASHBOARDS.name(),
                // View names for Server
                ServerUIViewsNames.LICENSE_MANAGER.name(),
        };
        // NMP Views -> NMPUIViewsNames
        // SBM Views -> SBMUIViewsNames
        // Server Views -> ServerUIViewsNames
        items.forEach(item -> {
            if (Arrays.asList(views).contains(item.getTitle())) {
                appsPermissions.add(new UserAccessLevelAppsPermissions(ReadWritePermission.READ_WRITE, item));
            }
        });
        userAccessLevel.setPredefined(true);
        userAccessLevel.setAppsPermissions(appsPermissions);
        userAccessLevel.setName(PREDEFINED_LEVEL_NAME_MANAGER);
        userAccessLevel.setUseByProduct(Arrays.asList(AppName.SBM, AppName.NMP));

        return userAccessLevel;
    }

    /**
     * Smallest set, six titles: NMP DEVICES and GROUPS, SBM BUILDING_STATUS, CHARTS and ZONES, and
     * LICENSE_MANAGER. As in every init method here, each granted permission is READ_WRITE; none
     * of them creates a read-only entry.
     */
    private UserAccessLevel initUserAccessLevel(List<NavigationItem> items) {
        UserAccessLevel userAccessLevel = new UserAccessLevel();
        List<UserAccessLevelAppsPermissions> appsPermissions = new ArrayList<>();

        String[] views = new String[]{
                // View names for NMP app
                NMPUIViewsNames.DEVICES.name(),
                NMPUIViewsNames.GROUPS.name(),
                // View names for SBM
                SBMUIViewsNames.BUILDING_STATUS.name(),
                SBMUIViewsNames.CHARTS.name(),
                SBMUIViewsNames.ZONES.name(),
                // View names for Server
                ServerUIViewsNames.LICENSE_MANAGER.name(),
        };
        // NMP Views -> NMPUIViewsNames
        // SBM Views -> SBMUIViewsNames
        // Server Views -> ServerUIViewsNames
        items.forEach(item -> {
            if (Arrays.asList(views).contains(item.getTitle())) {
                appsPermissions.add(new UserAccessLevelAppsPermissions(ReadWritePermission.READ_WRITE, item));
            }
        });

        userAccessLevel.setPredefined(true);
        userAccessLevel.setAppsPermissions(appsPermissions);
        userAccessLevel.setName(PREDEFINED_LEVEL_NAME_USER);
        userAccessLevel.setUseByProduct(Arrays.asList(AppName.SBM, AppName.NMP));

        return userAccessLevel;
    }

    /**
     * Builds all six predefined levels from the same navigation items and persists each in its own
     * transaction through addUserAccessLevel. The returned list holds those same objects, ordered
     * from Super Admin to User, even when a persist failed, since addUserAccessLevel only logs
     * errors. It can be passed to assignToUsersPredefinedAccessLevels, which picks levels by name.
     */
    public List<UserAccessLevel> storePredefinedAccessLevels(List<NavigationItem> naviItems) {
        UserAccessLevel superAdminAL = initSuperAdminAccessLevel(naviItems);
        UserAccessLevel sysadminAL = initSysadminAccessLevel(naviItems);
        UserAccessLevel buildingAdminAL = initBuildingAdminAccessLevel(naviItems);
        UserAccessLevel adminAL = initAdminAccessLevel(naviItems);
        UserAccessLevel managernAL = initManagerAccessLevel(naviItems);
        UserAccessLevel userAL = initUserAccessLevel(naviItems);

        addUserAccessLevel(superAdminAL);
        addUserAccessLevel(sysadminAL);
        addUserAccessLevel(buildingAdminAL);
        addUserAccessLevel(adminAL);
        addUserAccessLevel(managernAL);
        addUserAccessLevel(userAL);

        return Arrays.asList(superAdminAL, sysadminAL, buildingAdminAL, adminAL, managernAL, userAL);
    }

    /**
     * Loads the user and the level by id, sets the level and saves the user through
     * UsersController. An unknown level id yields null from getUserAccessLevelById, so the user's
     * level is cleared.
     */
    public Users assignAccessLevelToUser(int userId, int accessLevelId) {
        // get user from DB
        Users user = UsersController.getUserById(userId);
        // get access level from DB
        UserAccessLevel accessLevel = getUserAccessLevelById(accessLevelId);
        // set access level to user
        user.setUserAccessLevel(accessLevel);
        // update user into DB
        UsersController.updateUser(user);

        return user;
    }

    /**
     * Keeps only loaded users whose id is in usersId; ids with no matching user are ignored, and a
     * repeated id still selects the user once. Each selected user gets the level with
     * accessLevelId, or null if it is not found, and is saved separately.
     */
    public List<Users> assignAccessLevelToUsers(List<Integer> usersId, int accessLevelId) {
        // get users from DB
        List<Users> foundUsers = UsersController.getUsers()
                .stream()
                .filter(user -> usersId.contains(user.getId()))
                .collect(Collectors.toList());

        foundUsers.forEach(user -> {
            // get access level from DB
            final UserAccessLevel accessLevel = getUserAccessLevelById(accessLevelId);
            // set access level to user
            user.setUserAccessLevel(accessLevel);
            // update user into DB
            UsersController.updateUser(user);
        });

        return foundUsers;
    }

    /**
     * Moves the selected users to the predefined "User" level rather than to no level; if that
     * level is not found they get null. A null result from getPredefinedUserAccessLevels makes the
     * stream call throw, and nothing here catches it.
     */
    public List<Users> unassignAccessLevelFromUsers(List<Integer> usersId) {
        // get users from DB
        List<Users> foundUsers = UsersController.getUsers()
                .stream()
                .filter(user -> usersId.contains(user.getId()))
                .collect(Collectors.toList());
        List<UserAccessLevel> array = getPredefinedUserAccessLevels();

        UserAccessLevel ual = array.stream().
                filter(e -> e.getName().equals(PREDEFINED_LEVEL_NAME_USER))
                .findFirst()
                .orElse(null);

        foundUsers.forEach(user -> {
            // set default access level to user
            user.setUserAccessLevel(ual);
            // update user into DB
            UsersController.updateUser(user);
        });

        return foundUsers;
    }

    /**
     * Sets the level matching the user's numeric rights value, looked up by name in levels, but
     * does not save the user. The mapping is: 0 and 6 give System Administrator, 1 gives Admin, 2
     * gives Manager, 3, 5 and 8 give User, 4 gives Building Administrator, and 7 gives Super
     * Admin. Any other value leaves the level unchanged, and a name missing from levels sets null.
     */
    public void assignToUserSpecificLevelByRightsId(Users user, List<UserAccessLevel> levels) {
        switch (user.getRights()) {
            case 0:
                user.setUserAccessLevel(levels.stream()
                        .filter(level -> level.getName().equals(PREDEFINED_LEVEL_NAME_SYS_ADMIN))
                        .findFirst()
                        .orElse(null));
                break;
            case 1:
                user.setUserAccessLevel(levels.stream()
                        .filter(level -> level.getName().equals(PREDEFINED_LEVEL_NAME_ADMIN))
                        .findFirst()
                        .orElse(null));
                break;
            case 2:
                user.setUserAccessLevel(levels.stream()
                        .filter(level -> level.getName().equals(PREDEFINED_LEVEL_NAME_MANAGER))
                        .findFirst()
                        .orElse(null));
                break;
            case 3:
                user.setUserAccessLevel(levels.stream()
                        .filter(level -> level.getName().equals(PREDEFINED_LEVEL_NAME_USER))
                        .findFirst()
                        .orElse(null));
                break;
            case 4:
                user.setUserAccessLevel(levels.stream()
                        .filter(level -> level.getName().equals(PREDEFINED_LEVEL_NAME_BUILDING_ADMIN))
                        .findFirst()
                        .orElse(null));
                break;
            case 5:
                user.setUserAccessLevel(levels.stream()
                        .filter(level -> level.getName().equals(PREDEFINED_LEVEL_NAME_USER))
                        .findFirst()
                        .orElse(null));
                break;
            case 6:
                user.setUserAccessLevel(levels.stream()
                        .filter(level -> level.getName().equals(PREDEFINED_LEVEL_NAME_SYS_ADMIN))
                        .findFirst()
                        .orElse(null));
                break;
            case 7:
                user.setUserAccessLevel(levels.stream()
                        .filter(level -> level.getName().equals(PREDEFINED_LEVEL_NAME_SUPER_ADMIN))
                        .findFirst()
                        .orElse(null));
                break;
            case 8:
                user.setUserAccessLevel(levels.stream()
                        .filter(level -> level.getName().equals(PREDEFINED_LEVEL_NAME_USER))
                        .findFirst()
                        .orElse(null));
                break;
            default:
                break;
        }
    }

    /**
     * Reverse of the rights mapping, producing only 0 to 4 and 7; a user with rights 6, mapped to
     * System Administrator, reads back as 0. Examples: rights 2 with no level returns 2; rights -1
     * with no level returns -1; level Manager returns 2 whatever the rights are; a custom level
     * name returns -1.
     */
    public int getRightIdByPredefinedAccessLevel(Users user) {
        int rightNoFound = -1;
        Integer userRight = user.getRights();
        // a user with a right but no access level keeps its right unchanged
        if(userRight != -1 && user.getUserAccessLevel() == null) {
            return userRight;
        }
        if (user.getUserAccessLevel() == null) {
            return rightNoFound;
        }
        switch (user.getUserAccessLevel().getName()) {
            case PREDEFINED_LEVEL_NAME_SUPER_ADMIN:
                return 7;
            case PREDEFINED_LEVEL_NAME_SYS_ADMIN:
                return 0;
            case PREDEFINED_LEVEL_NAME_ADMIN:
                return 1;
            case PREDEFINED_LEVEL_NAME_BUILDING_ADMIN:
                return 4;
            case PREDEFINED_LEVEL_NAME_MANAGER:
                return 2;
            case PREDEFINED_LEVEL_NAME_USER:
                return 3;
            default:
                return rightNoFound;
        }
    }

    /**
     * Loads every user, applies assignToUserSpecificLevelByRightsId and saves each one, whether or
     * not its level changed.
     */
    public void assignToUsersPredefinedAccessLevels(List<UserAccessLevel> levels) {
        List<Users> users = UsersController.getUsers();
        users.forEach(user -> {
            assignToUserSpecificLevelByRightsId(user, levels);
            UsersController.updateUser(user);
        });
    }

    /**
     * True only for the four admin names; Manager, User, custom names and null all give false.
     */
    public boolean isAdmin(String ualName) {
        return Arrays.asList(
                PREDEFINED_LEVEL_NAME_SUPER_ADMIN,
                PREDEFINED_LEVEL_NAME_SYS_ADMIN,
                PREDEFINED_LEVEL_NAME_BUILDING_ADMIN,
                PREDEFINED_LEVEL_NAME_ADMIN
        ).contains(ualName);
    }

    /**
     * Calling equals on the constant means a null name gives false instead of throwing.
     */
    public boolean isSuperAdmin(String ualName) {
        return PREDEFINED_LEVEL_NAME_SUPER_ADMIN.equals(ualName);
    }

    /**
     * Expected useByProduct list for each predefined name; every case gives SBM and NMP, matching
     * what the init methods set, and any other name gives null.
     */
    private List<AppName> getUseByProductsOfPredefinedName(String name) {
        switch (name) {
            case PREDEFINED_LEVEL_NAME_ADMIN:
                return Arrays.asList(AppName.SBM, AppName.NMP);
            case PREDEFINED_LEVEL_NAME_MANAGER:
                return Arrays.asList(AppName.SBM, AppName.NMP);
            case PREDEFINED_LEVEL_NAME_SYS_ADMIN:
                return Arrays.asList(AppName.SBM, AppName.NMP);
            case PREDEFINED_LEVEL_NAME_SUPER_ADMIN:
                return Arrays.asList(AppName.SBM, AppName.NMP);
            case PREDEFINED_LEVEL_NAME_USER:
                return Arrays.asList(AppName.SBM, AppName.NMP);
            case PREDEFINED_LEVEL_NAME_BUILDING_ADMIN:
                return Arrays.asList(AppName.SBM, AppName.NMP);
            default:
                return null;
        }
    }

    /**
     * Repairs stored predefined levels whose useByProduct is missing or differs in length from the
     * expected list, saving each one through updateUserAccessLevel; nothing happens when the query
     * returns null or no rows. Example: a stored list holding only SBM has size 1, not 2, so it is
     * replaced, while a stored list of two entries is kept as it is, whatever those entries are.
     */
    public void checkForUpdatesInPredefinedUserAccessLevels() {
        // get predefined user access levels from DB
        final List<UserAccessLevel> levels = getPredefinedUserAccessLevels();
        if (levels != null && !levels.isEmpty()) {
            levels.forEach(level -> {
                // getUseByProduct value for predefined access level
                final List<AppName> useByProducts = getUseByProductsOfPredefinedName(level.getName());
                // if predefined access level in DB has not value useByProduct
                // or value in DB is not complete
                if (level.getUseByProduct() == null || level.getUseByProduct()
                        .size() != useByProducts.size()) {
                    // set proper value for useByProduct of predefined access level
                    level.setUseByProduct(useByProducts);
                    // update predefined user access level into DB
                    updateUserAccessLevel(level);
                }
            });
        }
    }

    /**
     * Builds a new UserAccessLevel, not loaded through the entity manager, that carries the user's
     * level id, name, predefined flag and product list. It keeps only the permissions whose
     * navigation item is shared (privateItemUserId 0) or private to this user. Example: for user
     * 12, items with privateItemUserId 0 or 12 are kept and an item with 7 is dropped. The user
     * must have a level, and every permission must have a navigation item.
     */
    public UserAccessLevel getFilteredCopyOfAccessLevel(Users user) {
        // temp copy of the user's access level
        UserAccessLevel copyTempObject = new UserAccessLevel();
        // keep shared items and private items of this user, drop private items of other users
        List<UserAccessLevelAppsPermissions> filteredAppPermissions = user.getUserAccessLevel().getAppsPermissions().stream()
                .filter(e -> e.getNavigationItem().getPrivateItemUserId() == 0 || e.getNavigationItem().getPrivateItemUserId() == user.getId())
                .collect(Collectors.toList());
        // initialize object properties of object with modify AppPermissions field
        copyTempObject.setAppsPermissions(filteredAppPermissions);
        copyTempObject.setName(user.getUserAccessLevel().getName());
        copyTempObject.setPredefined(user.getUserAccessLevel().isPredefined());
        copyTempObject.setUseByProduct(user.getUserAccessLevel().getUseByProduct());
        copyTempObject.setId(user.getUserAccessLevel().getId());
        return copyTempObject;
    }

    /**
     * Ranks names so that a lower number means more rights, from Super Admin at 0 down to User at
     * 4, and returns true when the first name ranks equal to or above the second. Example: Admin
     * (2) against Manager (3) gives true, User (4) against Admin (2) gives false, and System
     * Administrator against Building Administrator, both 1, gives true in either order. If either
     * name is not predefined, the result is true.
     */
    public boolean isFirstAccessLevelGreaterThanSecond(String firstAccessLevelName, String secondAccessLevelName) {
        Map<String, Integer> accessLevelMap = new HashMap<>();
        accessLevelMap.put(PREDEFINED_LEVEL_NAME_SUPER_ADMIN, 0);
        accessLevelMap.put(PREDEFINED_LEVEL_NAME_SYS_ADMIN, 1);
        accessLevelMap.put(PREDEFINED_LEVEL_NAME_BUILDING_ADMIN, 1);
        accessLevelMap.put(PREDEFINED_LEVEL_NAME_ADMIN, 2);
        accessLevelMap.put(PREDEFINED_LEVEL_NAME_MANAGER, 3);
        accessLevelMap.put(PREDEFINED_LEVEL_NAME_USER, 4);

        // Get the values of the two access levels from the map using the input parameters
        Integer firstAccessLevelValue = accessLevelMap.get(firstAccessLevelName);
        Integer secondAccessLevelValue = accessLevelMap.get(secondAccessLevelName);

        // Check if both access level values exist in the map
        if (firstAccessLevelValue != null && secondAccessLevelValue != null) {
            // Compare the numerical value of the first access level with the second access level
            // and return true if the first access level is less than or equal to (lower or equal) the second
            if (firstAccessLevelValue <= secondAccessLevelValue) {
                return true;
            } else {
                return false;
            }
        } else {
            // If one of the access level values doesn't exist in the map, return true
            return true;
        }
    }

}
