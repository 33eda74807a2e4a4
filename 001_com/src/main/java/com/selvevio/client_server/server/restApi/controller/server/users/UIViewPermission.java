/*
 * Spring REST endpoints under /server/users/ui-view-permissions/ for managing user access levels,
 * assigning them to users, and creating, editing, deleting and listing navigation items together
 * with the app permissions that point at them. Handlers reach the access-level, user and
 * navigation-item controllers through their static getters, and identify the caller by the login
 * name in the Spring Security context. Navigation-item writes follow a fixed order: validation
 * helpers, then the navigation-item store, then the permission-sync helpers, then a refreshed
 * user_access_level cookie built from a filtered copy of the caller's level. Most failures are
 * caught and turned into a status code, often 404 whatever the thrown CustomException carries.
 */
package com.selvevio.client_server.server.restApi.controller.server.users;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.selvevio.applicationLogic.controller.UserAccessLevelsController;
import com.selvevio.applicationLogic.controller.UsersController;
import com.selvevio.applicationLogic.model.Users;
import com.selvevio.applicationLogic.model.accessLevel.ReadWritePermission;
import com.selvevio.applicationLogic.model.accessLevel.UserAccessLevel;
import com.selvevio.applicationLogic.model.accessLevel.UserAccessLevelAppsPermissions;
import com.selvevio.client_server.server.launcher.security.CookieUtil;
import com.selvevio.client_server.server.restApi.exceptions.CustomException;
import com.selvevio.client_server.server.restApi.exceptions.ExceptionCode;
import com.selvevio.log.NmpLogManager;
import com.selvevio.smartOfficeWeb.controller.navigation.NavigationItemsController;
import com.selvevio.smartOfficeWeb.model.navigation.NavigationItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

import io.swagger.annotations.ApiOperation;

/**
 * Only the mapper field is instance state; all other state lives in the singleton controllers, so
 * every handler sees the same shared access-level and navigation-item data.
 */
@RestController
@RequestMapping("/server/users/ui-view-permissions/")
public class UIViewPermission {

    /**
     * Used only to build the JSON arrays returned by the list endpoints; getNavigationItems builds
     * its own mapper instead.
     */
    private ObjectMapper mapper = new ObjectMapper();

    /**
     * Validates a new navigation item before it is stored and throws on the first failed check, in
     * this order: missing caller (BP002, 404), missing level (UAL003, 404), title already in the
     * caller's level (409), global item whose title already exists (409), non-admin creating a
     * global item (UAL004, 203). Because of this order, a non-admin who posts a duplicate global
     * item gets 409, not UAL004.
     */
    private void  canItemBePersisted(UserAccessLevelsController ctrl, NavigationItem navigationItem, Users user){
        if(user==null)
            throw new CustomException(ExceptionCode.BP002, HttpStatus.NOT_FOUND);

        UserAccessLevel level = user.getUserAccessLevel();
        if(level == null)
            throw new CustomException(ExceptionCode.UAL003, HttpStatus.NOT_FOUND);

        // A level with a null permission list skips the duplicate check. Titles are compared with
        // equals, so "Reports" and "reports" do not clash.
        if(level.getAppsPermissions()!=null) {
            List<UserAccessLevelAppsPermissions> duplicates = level.getAppsPermissions()
                    .stream()
                    .filter(item -> item.getNavigationItem().getTitle().equals(navigationItem.getTitle()))
                    .collect(Collectors.toList());

            if (!duplicates.isEmpty()) {
                throw new CustomException(ExceptionCode.UAL003, HttpStatus.CONFLICT);
            }
        }

        // The store-wide title lookup blocks only global items, so a private item may reuse a
        // title that exists outside the caller's own level.
        NavigationItem itemAlreadyExist = NavigationItemsController.getNaviItemsController().findByYourField(navigationItem.getTitle(), "title");
        if(itemAlreadyExist != null && navigationItem.isGlobalItem())
            throw new CustomException(ExceptionCode.UAL003, HttpStatus.CONFLICT);

        if(!ctrl.isAdmin(level.getName()) && navigationItem.isGlobalItem())
            throw new CustomException(ExceptionCode.UAL004, HttpStatus.NON_AUTHORITATIVE_INFORMATION);
    }

    /**
     * Same checks as canItemBePersisted, adjusted for an edit: items with the same id as the
     * submitted one are ignored, so an item never clashes with itself.
     */
    private void  canItemBeMerged(UserAccessLevelsController ctrl, NavigationItem navigationItem, Users user){
        if(user==null)
            throw new CustomException(ExceptionCode.BP002, HttpStatus.NOT_FOUND);

        UserAccessLevel level = user.getUserAccessLevel();
        if(level == null)
            throw new CustomException(ExceptionCode.UAL003, HttpStatus.NOT_FOUND);

        if(level.getAppsPermissions()!=null) {
            List<UserAccessLevelAppsPermissions> duplicates = level.getAppsPermissions()
                    .stream()
                    .filter(item -> item.getNavigationItem().getTitle().equals(navigationItem.getTitle())
                            && item.getNavigationItem().getId()!= navigationItem.getId())
                    .collect(Collectors.toList());

            if (!duplicates.isEmpty()) {
                throw new CustomException(ExceptionCode.UAL003, HttpStatus.CONFLICT);
            }
        }

        List<NavigationItem> naviItems = NavigationItemsController.getNaviItemsController().getNavigationItems();

        // The condition reduces to "predefined or global". Example: renaming private item 7 to
        // "Map" fails if predefined item 2 is titled "Map". It passes if only another user's
        // private item 9 has that title and item 9 is not in the caller's level. Unlike the create
        // check, this runs whether or not the submitted item is global.
        List<NavigationItem> duplicates = naviItems
                .stream()
                .filter(item ->
                        item.getId()!= navigationItem.getId()
                                && (
                                    ( item.isPredefined() ||
                                            (!item.isPredefined() && item.isGlobalItem()))
                                                && item.getTitle().equals(navigationItem.getTitle())
                                    ))
                .collect(Collectors.toList());

        if (!duplicates.isEmpty()) {
            throw new CustomException(ExceptionCode.UAL003, HttpStatus.CONFLICT);
        }

        // The admin rule looks at the submitted global flag. Ownership of the stored item is
        // checked separately by canUserChangeItem.
        if(!ctrl.isAdmin(level.getName()) && navigationItem.isGlobalItem())
            throw new CustomException(ExceptionCode.UAL004, HttpStatus.NON_AUTHORITATIVE_INFORMATION);
    }


    /**
     * Decides from the stored item, not the submitted one. Global items need an admin level, and
     * any other item must appear, by id, in the caller's filtered copy of their access level.
     * Reads user.getUserAccessLevel() without a null check, so it expects a caller that already
     * has a level.
     */
    private boolean canUserChangeItem(UserAccessLevelsController ctrl, Users user, NavigationItem dbItem){
        if(dbItem.isGlobalItem())
            return ctrl.isAdmin(user.getUserAccessLevel().getName());
        UserAccessLevel copy = ctrl.getFilteredCopyOfAccessLevel(user);
        return copy.getAppsPermissions() != null && copy.getAppsPermissions().stream()
                .anyMatch(ap -> ap.getNavigationItem().getId() == dbItem.getId());
    }

    /**
     * Must run after the item has been persisted, since the permission wraps that item. It creates
     * a READ_WRITE permission, persists it, and appends it to the caller's level list. For a
     * global item made by a non-super admin, it also appends it to the super admin level. Both
     * lists then hold the same permission object.
     */
    private UserAccessLevelAppsPermissions assignToUsersNewNaviItem(Users user, UserAccessLevelsController ctrl, NavigationItem item){
        //assign to current Logged user's UserAccessLevelPermission new created NavigationItem
        UserAccessLevelAppsPermissions newAppPermission = new UserAccessLevelAppsPermissions(ReadWritePermission.READ_WRITE,item);

        //persist apP
        ctrl.persistAppPermission(newAppPermission);

        //add the new permission to the user's access level
        user.getUserAccessLevel().getAppsPermissions().add(newAppPermission);

        //If item is GlobalItem and is created by an admin other than Super Admin
        //then also add the new permission to the Super Admin access level
        if(item.isGlobalItem() && ctrl.isAdmin(user.getUserAccessLevel().getName())){
            // The super admin level is found by its predefined name among all levels. A super
            // admin caller is skipped, because the permission was already added to their own list
            // just above.
            if(!user.getUserAccessLevel().getName().equals(ctrl.PREDEFINED_LEVEL_NAME_SUPER_ADMIN)){
                UserAccessLevel superAdmin =
                        ctrl.getUserAccessLevels().stream().
                                filter(level -> level.getName().equals(ctrl.PREDEFINED_LEVEL_NAME_SUPER_ADMIN)).findFirst().orElse(null);

                superAdmin.getAppsPermissions().add(newAppPermission);
            }
        }

        return newAppPermission;

    }

    /**
     * Points every stored permission for the edited item at the merged item and persists it. A
     * first pass covers the other levels; a second covers the caller's level, which must hold the
     * item, otherwise UAL002 (404) is thrown. The caller's permission is returned, after being
     * copied into the super admin level when needed.
     */
    private UserAccessLevelAppsPermissions updateAppPermissionsWithUpdatedNaviItem (Users user, UserAccessLevelsController ctrl, NavigationItem item){
        List<UserAccessLevel> uals = ctrl.getUserAccessLevels();

        //do test if need to update user UserAccessLevels
        List<UserAccessLevel> ualsToUpdate = uals.stream().filter(ual ->
                ual.getAppsPermissions().stream()
                        .filter(
                                ap -> ap.getNavigationItem().getId()==item.getId())
                        .collect(Collectors.toList()).size()!=0)
                .collect(Collectors.toList());

        // The caller's level is skipped in the first pass so that its permission is updated only
        // once, in the second pass below.
        int userAl = user.getUserAccessLevel().getId();
        ualsToUpdate.forEach(ual -> {
            if(ual.getId()!=userAl) {
                // Returning inside a forEach lambda ends only the current element, so every
                // matching permission in the level is updated, not just the first.
                ual.getAppsPermissions().forEach(ap -> {
                    if (ap.getNavigationItem().getId() == item.getId()) {
                        ap.setNavigationItem(item);
                        ctrl.updateAppPermission(ap);
                        return;
                    }
                });
            }
         });

        //update user UserAccessLevel
        int[] indexOfUserAppPermission = new int[]{-1};
        user.getUserAccessLevel().getAppsPermissions().forEach(ap -> {
            if(ap.getNavigationItem().getId()==item.getId()){
                ap.setNavigationItem(item);
                // As the loop does not stop at a match, the stored index is the one indexOf
                // reports for the last matching permission.
                indexOfUserAppPermission[0] = user.getUserAccessLevel().getAppsPermissions().indexOf(ap);
                ctrl.updateAppPermission(ap);
                return;
            }
        });

        if(indexOfUserAppPermission[0] == -1)
            throw new CustomException(ExceptionCode.UAL002, HttpStatus.NOT_FOUND);

        UserAccessLevelAppsPermissions apP = user.getUserAccessLevel().getAppsPermissions().get(indexOfUserAppPermission[0]);

       //If a user is admin and the NavigationItem is global - updating SUPER_ADMIN NavigationItem permission too
        if(item.isGlobalItem() && ctrl.isAdmin(user.getUserAccessLevel().getName())) {
           if(!user.getUserAccessLevel().getName().equals(ctrl.PREDEFINED_LEVEL_NAME_SUPER_ADMIN)){
              UserAccessLevel superAdmin=
                      ctrl.getUserAccessLevels().stream()
                               .filter(level -> level.getName().equals(ctrl.PREDEFINED_LEVEL_NAME_SUPER_ADMIN))
                               .findFirst().orElse(null);

              UserAccessLevelAppsPermissions found = superAdmin.getAppsPermissions()
                      .stream()
                      .filter(app -> app.getId() ==  apP.getId())
                      .findFirst()
                      .orElse(null);

               if(found==null){
                   superAdmin.getAppsPermissions().add(apP);
               }
            }
        }

        // Returns the same element as apP.
        return user.getUserAccessLevel().getAppsPermissions().get(indexOfUserAppPermission[0]);
     }

    /**
     * Rejects a null body, a missing name or a null permission list with UAL001 and 406. An empty
     * permission list is accepted.
     */
    public void checkIfCorrectBody(HttpServletResponse res, @RequestBody UserAccessLevel accessLevel) {
        if(accessLevel==null || accessLevel.getName()==null || accessLevel.getAppsPermissions()==null)
            throw new CustomException(ExceptionCode.UAL001, HttpStatus.NOT_ACCEPTABLE);
    }

    /**
     * Returns the caller's level as JSON. Every exception, including the CustomExceptions thrown
     * here, ends as 404 with a null body.
     */
    @ApiOperation("Get user access level")
    @GetMapping(
            value = "access-level",
            produces = {"application/json;charset=UTF-8"})
    @ResponseBody
    public String getUserAccessLevel(HttpServletRequest request, HttpServletResponse response) {
        try {
            Users user = UsersController.getUserByLogin(SecurityContextHolder.getContext().getAuthentication().getName());
            if (user == null)
                throw new CustomException(ExceptionCode.BP002, HttpStatus.NOT_FOUND);
            if (user.getUserAccessLevel() == null)
                throw new CustomException(ExceptionCode.UAL002, HttpStatus.NOT_FOUND);
            // private navigation items of other users are left out
            return UserAccessLevelsController.getUserAccessLevelsController().getFilteredCopyOfAccessLevel(user).getAsJsonObjectNode().toString();
        } catch (Exception e) {
            NmpLogManager.getLogManager().debugLog(e);
            response.setStatus(HttpStatus.NOT_FOUND.value());
            return null;
        }
    }

    /**
     * On success returns the posted level serialized after addUserAccessLevel has processed it. A
     * validation CustomException keeps its own status; any other failure gives 406.
     */
    @ApiOperation("Add user access level")
    @PostMapping(
            value = "access-level",
            produces = MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8",
            consumes = {MediaType.APPLICATION_JSON_VALUE})
    @ResponseBody
    public String addUserAccessLevel(HttpServletRequest request, HttpServletResponse response, @org.springframework.web.bind.annotation.RequestBody UserAccessLevel level) {
        try {
            checkIfCorrectBody(response, level);
            UserAccessLevelsController.getUserAccessLevelsController().addUserAccessLevel(level);
            response.setStatus(HttpStatus.OK.value());
            return level.getAsJsonObjectNode().toString();
        } catch (CustomException e) {
            response.setStatus(e.getStatus().value());
            return null;
        } catch (Exception e) {
            NmpLogManager.getLogManager().debugLog(e);
            response.setStatus(HttpStatus.NOT_ACCEPTABLE.value());
            return null;
        }
    }

    @ApiOperation("Remove user access level")
    @DeleteMapping(
            value = "access-level",
            produces = {"application/json;charset=UTF-8"})
    @ResponseBody
    public void removeUserAccessLevel(HttpServletRequest request, HttpServletResponse response, @org.springframework.web.bind.annotation.RequestBody UserAccessLevel level) {
        try {
            UserAccessLevelsController ctrl = UserAccessLevelsController.getUserAccessLevelsController();
            UserAccessLevel dbLevel = level != null ? ctrl.getUserAccessLevelById(level.getId()) : null;
            if (dbLevel == null) {
                response.setStatus(HttpStatus.NOT_FOUND.value());
                return;
            }
            // users of the removed level fall back to the predefined User level
            ctrl.removeUserAccessLevel(dbLevel, false);
            response.setStatus(HttpStatus.OK.value());
        } catch (Exception e) {
            NmpLogManager.getLogManager().debugLog(e);
            response.setStatus(HttpStatus.NOT_FOUND.value());
        }
    }

    /**
     * Returns the merged level the controller produces rather than the posted one. Validation
     * errors keep their own status; other failures give 404.
     */
    @ApiOperation("Update user access level")
    @PutMapping(
            value = "access-level",
            produces = MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8",
            consumes = {MediaType.APPLICATION_JSON_VALUE})
    @ResponseBody
    public String updateUserAccessLevel(HttpServletRequest request, HttpServletResponse response, @org.springframework.web.bind.annotation.RequestBody UserAccessLevel level) {
        try {
            checkIfCorrectBody(response, level);
            UserAccessLevel merged = UserAccessLevelsController.getUserAccessLevelsController().updateUserAccessLevel(level);
            response.setStatus(HttpStatus.OK.value());
            return merged.getAsJsonObjectNode().toString();
        } catch (CustomException e) {
            response.setStatus(e.getStatus().value());
            return null;
        } catch (Exception e) {
            NmpLogManager.getLogManager().debugLog(e);
            response.setStatus(HttpStatus.NOT_FOUND.value());
            return null;
        }
    }

    /**
     * Has no try/catch, so exceptions reach Spring's own handling. A null list gives 404, and an
     * empty list gives "[]".
     */
    @ApiOperation("Get user access levels")
    @GetMapping(
            value = "access-levels",
            produces = {"application/json;charset=UTF-8"})
    @ResponseBody
    public String getUserAccessLevels(HttpServletRequest request, HttpServletResponse response) {
        List<UserAccessLevel> levels = UserAccessLevelsController.getUserAccessLevelsController().getUserAccessLevels();
        if (levels == null) {
            response.setStatus(HttpStatus.NOT_FOUND.value());
            return null;
        }
        ArrayNode arrayN = mapper.createArrayNode();
        levels.forEach(level -> arrayN.add(level.getAsJsonObjectNode()));
        return arrayN.toString();
    }

    /**
     * Reassigns one user, chosen by the userId and levelId query parameters, and returns that user
     * as JSON. Any failure gives 404 with a null body.
     */
    @ApiOperation("Assign to user access level")
    @PutMapping(
            value = "access-level/assign",
            produces = MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8",
            consumes = {MediaType.APPLICATION_JSON_VALUE})
    @ResponseBody
    public String assignToUserAccessLevel(HttpServletRequest request, HttpServletResponse response, @RequestParam int userId, @RequestParam int levelId) {
        try {
            Users user = UserAccessLevelsController.getUserAccessLevelsController().assignAccessLevelToUser(userId, levelId);
            return user.getAsJsonObjectNode().toString();
        } catch (Exception e) {
            NmpLogManager.getLogManager().debugLog(e);
            response.setStatus(HttpStatus.NOT_FOUND.value());
            return null;
        }
    }

    /**
     * Bulk version of the assign endpoint. It returns the users the controller hands back, and has
     * no catch, so errors propagate to Spring.
     */
    @ApiOperation("Assign to users access level")
    @PutMapping(
            value = "access-level/assign-users",
            produces = MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8")
    @ResponseBody
    public String assignToUsersAccessLevel(HttpServletRequest request, HttpServletResponse response, @RequestParam List<Integer> userIds, @RequestParam int levelId) {
        List<Users> users = UserAccessLevelsController.getUserAccessLevelsController().assignAccessLevelToUsers(userIds, levelId);
        ArrayNode arrayN = mapper.createArrayNode();
        users.forEach(user -> arrayN.add(user.getAsJsonObjectNode()));
        return arrayN.toString();
    }

    @ApiOperation("Unassign users from access level")
    @PutMapping(
            value = "access-level/unassign",
            produces = MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8")
    @ResponseBody
    public String unassignUsersFromAccessLevel(HttpServletRequest request, HttpServletResponse response, @RequestParam List<Integer> userIds) {
        // the users get the predefined User level back
        List<Users> users = UserAccessLevelsController.getUserAccessLevelsController().unassignAccessLevelFromUsers(userIds);
        // Serializes each returned user with the shared mapper, so the result order follows the
        // controller's list.
        ArrayNode arrayN = mapper.createArrayNode();
        users.forEach(user -> arrayN.add(user.getAsJsonObjectNode()));
        return arrayN.toString();
    }

    /**
     * Creates a private or global navigation item. Steps run in this order: validate, stamp the
     * caller as owner of private items, store the item, then create its permission. Any failure
     * gives 404 with the exception message as the body, so the status inside a CustomException is
     * not used.
     */
    @PostMapping(
            value = "navigation-item",
            produces = MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8",
            consumes = {MediaType.APPLICATION_JSON_VALUE})
    @ResponseBody
    public String addNavigationItem(@org.springframework.web.bind.annotation.RequestBody NavigationItem navigationItem, HttpServletRequest req,HttpServletResponse res) {
        try{
            //checks
            UserAccessLevelsController ctrl = UserAccessLevelsController.getUserAccessLevelsController();
            Users user = UsersController.getUserByLogin(SecurityContextHolder.getContext().getAuthentication().getName());
            canItemBePersisted(ctrl,navigationItem,user);

            //set owner
            if(!navigationItem.isGlobalItem())
                navigationItem.setPrivateItemUserId(user.getId());

            //add navigation item
            NavigationItemsController.getNaviItemsController().addNavigationItem(navigationItem);

            //assign the new item's permission to the user's access level
            UserAccessLevelAppsPermissions newAppPermission = assignToUsersNewNaviItem(user,ctrl,navigationItem);

            //update new token with updated ual
            try{
                // The caller is looked up again so that the cookie is built from their level after
                // the new permission was added.
                user = UsersController.getUserByLogin(SecurityContextHolder.getContext().getAuthentication().getName());
                UserAccessLevel copyTempObject = UserAccessLevelsController.getUserAccessLevelsController().getFilteredCopyOfAccessLevel(user);
                // Browsers accept SameSite=None only together with Secure. An IOException while
                // building the cookie is only logged, so the item is still created and the
                // response is 200 without the cookie.
                res.addHeader("Set-Cookie","user_access_level=" + CookieUtil.createCookieStringForUserAppPermissions(copyTempObject.getAsJsonObjectNode().toString()) + "; SameSite=None; Secure; Path=/;");
            }catch (IOException e){
                NmpLogManager.getLogManager().debugLog(e);
            }

            res.setStatus(HttpStatus.OK.value());

            // The response body is the new permission wrapping the item, not the bare item.
            return newAppPermission.getAsJsonObjectNode().toString();
        } catch (Exception e){
            NmpLogManager.getLogManager().debugLog(e);
            res.setStatus(HttpStatus.NOT_FOUND.value());
            return e.getMessage();
        }
    }

    /**
     * Edits an existing item by id. The stored copy must exist, the submitted title must pass
     * canItemBeMerged, and the caller must be allowed to change the stored item. All failures,
     * including 409 and 403 from the checks, are reported as 404 with a null body.
     */
    @PutMapping(
            value = "navigation-item",
            produces = MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8",
            consumes = {MediaType.APPLICATION_JSON_VALUE})
        @ResponseBody
    public String editNavigationItem(@org.springframework.web.bind.annotation.RequestBody NavigationItem navigationItem, HttpServletRequest req,HttpServletResponse res) {
        try{
            //CHECK IF EXIST
            NavigationItem dbItem = NavigationItemsController.getNaviItemsController().findByYourField(navigationItem.getId(),"id");
            if(dbItem==null)
                throw new CustomException(ExceptionCode.UAL002, HttpStatus.NOT_FOUND);

            //checks
            UserAccessLevelsController ctrl = UserAccessLevelsController.getUserAccessLevelsController();
            Users user = UsersController.getUserByLogin(SecurityContextHolder.getContext().getAuthentication().getName());
            canItemBeMerged(ctrl,navigationItem,user);
            // The ownership check uses the stored flags, so a non-admin cannot edit an item stored
            // as global by resubmitting it as private.
            if(!canUserChangeItem(ctrl, user, dbItem))
                throw new CustomException(ExceptionCode.UAL004, HttpStatus.FORBIDDEN);

            //set owner
            if(!navigationItem.isGlobalItem())
            navigationItem.setPrivateItemUserId(user.getId());

            //merge navigationItem
            NavigationItem item = NavigationItemsController.getNaviItemsController().editNavigationItem(navigationItem);

           //Also updates UALs with merged NavigationItem
            UserAccessLevelAppsPermissions updatedAppPermission = updateAppPermissionsWithUpdatedNaviItem(user, ctrl, item);

            //update new token with updated ual
            try{
                // Uses the in-memory user whose level list the sync helper just updated, instead
                // of looking the caller up again as the create endpoint does.
                UserAccessLevel copyTempObject = UserAccessLevelsController.getUserAccessLevelsController().getFilteredCopyOfAccessLevel(user);
            res.addHeader("Set-Cookie","user_access_level=" + CookieUtil.createCookieStringForUserAppPermissions(copyTempObject.getAsJsonObjectNode().toString()) + "; SameSite=None; Secure; Path=/;");
            }catch (IOException e){
                NmpLogManager.getLogManager().debugLog(e);
            }

            res.setStatus(HttpStatus.OK.value());

            return updatedAppPermission.getAsJsonObjectNode().toString();
        } catch (Exception e){
            NmpLogManager.getLogManager().debugLog(e);
            res.setStatus(HttpStatus.NOT_FOUND.value());
            return null;
        }
    }

    /**
     * Deletes an item by id and detaches it from every level. The ownership check runs only when
     * the id matches an existing item. An unknown id still goes through the permission cleanup and
     * the store delete.
     */
    @DeleteMapping(
            value = "navigation-item",
            produces = {"application/json;charset=UTF-8"})
    @ResponseBody
    public void deleteNavigationItem(@RequestParam long itemId, HttpServletRequest req,HttpServletResponse res) {
        try{
            //removes navigationItem from server
            //and updates UAL classes.

            UserAccessLevelsController ctrl = UserAccessLevelsController.getUserAccessLevelsController();
            Users caller = UsersController.getUserByLogin(SecurityContextHolder.getContext().getAuthentication().getName());
            NavigationItem dbItem = NavigationItemsController.getNaviItemsController().getNavigationItems().stream()
                    .filter(item -> item.getId()==itemId).findFirst().orElse(null);
            if(dbItem != null && !canUserChangeItem(ctrl, caller, dbItem))
                throw new CustomException(ExceptionCode.UAL004, HttpStatus.FORBIDDEN);
            List<UserAccessLevel> uals = ctrl.getUserAccessLevels();

            //do test if need to update user UserAccessLevels
            List<UserAccessLevel> ualsToUpdate = uals.stream().filter(ual ->
                    ual.getAppsPermissions().stream()
                            .filter(
                                    ap -> ap.getNavigationItem().getId()==itemId)
                            .collect(Collectors.toList()).size()!=0)
                                .collect(Collectors.toList());
            List<UserAccessLevelAppsPermissions> toRemove = new ArrayList<>();

            ualsToUpdate.forEach( ual -> {
                // An explicit iterator is used so the permission can be removed while looping
                // without a ConcurrentModificationException. The break means only the first
                // matching permission in each level is removed, and each changed level is saved
                // right away.
                Iterator<UserAccessLevelAppsPermissions> iterator = ual.getAppsPermissions().iterator();
                while (iterator.hasNext()) {
                    UserAccessLevelAppsPermissions ap = iterator.next();
                    if (ap.getNavigationItem().getId()==itemId) {
                        toRemove.add(ap);
                        iterator.remove();
                        ctrl.updateUserAccessLevel(ual);
                        break;
                    }
                }
            });

            // Permissions are deleted only after every level has been saved without them, and the
            // navigation item itself is deleted last.
            toRemove.forEach(permission -> ctrl.removeAppPermisson(permission));

            NavigationItemsController.getNaviItemsController().deleteNavigationItem(itemId);

            //update new token with updated ual
            try{
            // The caller is looked up again after the deletes, so the refreshed cookie no longer
            // lists the removed item.
            Users user = UsersController.getUserByLogin(SecurityContextHolder.getContext().getAuthentication().getName());

            UserAccessLevel copyTempObject = UserAccessLevelsController.getUserAccessLevelsController().getFilteredCopyOfAccessLevel(user);
            res.addHeader("Set-Cookie","user_access_level=" + CookieUtil.createCookieStringForUserAppPermissions(copyTempObject.getAsJsonObjectNode().toString()) + "; SameSite=None; Secure; Path=/;");
            }catch (IOException e){
                NmpLogManager.getLogManager().debugLog(e);
            }

            res.setStatus(HttpStatus.OK.value());

        } catch (Exception e){
            NmpLogManager.getLogManager().debugLog(e);
            res.setStatus(HttpStatus.NOT_FOUND.value());
        }
    }

    /**
     * Returns every item the navigation controller holds, without filtering by caller, unlike the
     * access-level endpoint. A null list or any exception gives 404.
     */
    @GetMapping(
            value = "navigation-items",
            produces = {"application/json;charset=UTF-8"})
    @ResponseBody
    public String getNavigationItems(HttpServletRequest req, HttpServletResponse res) {
        try {
            ObjectMapper mapper = new ObjectMapper();
            ArrayNode arrayN = mapper.createArrayNode();
            List<NavigationItem> naviItems = NavigationItemsController.getNaviItemsController().getNavigationItems();
            if(naviItems==null){
                res.setStatus(HttpStatus.NOT_FOUND.value());
                return null;
            }

            for (NavigationItem item : naviItems) {
                arrayN.add(item.getAsJsonObjectNode());
            }

            return arrayN.toString();
        }catch (Exception e){
            NmpLogManager.getLogManager().debugLog(e);
            res.setStatus(HttpStatus.NOT_FOUND.value());
            return null;
        }
    }
}
