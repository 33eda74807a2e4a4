/*
 * Lists, creates, edits and deletes two kinds of building groups, user groups and admin groups,
 * chosen by the {type} path variable. Create and edit both go through checkFields. It checks the
 * body, looks up the user named in it and applies a rule for admin-level users. It also requires
 * at least one node. Failures are thrown as CustomException with a code and an HTTP status.
 * handleSaveNew and handleEdit then copy the request onto group entities, store them through the
 * group controllers and return the stored group as JSON.
 */
package com.selvevio.client_server.server.restApi.controller.server.users;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.selvevio.applicationLogic.controller.UserAccessLevelsController;
import com.selvevio.applicationLogic.controller.UsersController;
import com.selvevio.applicationLogic.model.Users;
import com.selvevio.client_server.server.restApi.exceptions.CustomException;
import com.selvevio.client_server.server.restApi.exceptions.ExceptionCode;
import com.selvevio.client_server.server.restApi.model.sbm.SmartBuildingGroup;
import com.selvevio.client_server.server.restApi.model.sbm.SmartBuildingGroupType;
import com.selvevio.smartOffice.controller.SmartOfficeModelController;
import com.selvevio.smartOffice.model.smartAccess.SmartAdminGroup;
import com.selvevio.smartOffice.model.smartAccess.SmartUserGroup;
import com.selvevio.smartOffice.model.smartOfficeModel.SmartOfficeNode;
import com.selvevio.userAccess.control.SmartAdminGroupController;
import com.selvevio.userAccess.control.SmartUserGroupController;

import java.util.List;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

import io.swagger.annotations.ApiOperation;

@RestController
@RequestMapping("/server/users/building-permissions/")
public class BuildingPermissions {

	/**
	 * Used only to build the array returned by the list endpoint.
	 */
	private ObjectMapper mapper = new ObjectMapper();

	BuildingPermissions() {
	}

	@GetMapping("/building-groups/{type}")
	public String getAllBuildingGroups(HttpServletRequest req, HttpServletResponse res,
					@PathVariable(required = true) SmartBuildingGroupType type) {

		// Only USER_GROUP and ADMIN_GROUP have branches; any other type gets a null body.
		if (type.equals(SmartBuildingGroupType.USER_GROUP)) {
			String queryDeatils = "";
			res.setStatus(HttpServletResponse.SC_OK);
			// The user-group lookup is given an empty query details string.
			List<SmartUserGroup> suGroups = SmartUserGroupController.getGroupList(queryDeatils);
			ArrayNode array = mapper.createArrayNode();
			suGroups.forEach(e -> array.add(e.getAsJsonObjectNode()));
			return array.toString();
		} else if (type.equals(SmartBuildingGroupType.ADMIN_GROUP)) {
			res.setStatus(HttpServletResponse.SC_OK);
			List<SmartAdminGroup> saGroups = SmartAdminGroupController.getGroupList();
			ArrayNode array = mapper.createArrayNode();
			saGroups.forEach(e -> array.add(e.getAsJsonObjectNode()));
			return array.toString();
		}

		return null;
	}

	private void checkBody(SmartBuildingGroup wrapper) {
		if (wrapper == null) {
			// A missing body fails with BP001 and status 204.
			throw new CustomException(ExceptionCode.BP001, HttpStatus.NO_CONTENT);
		}
	}

	private Users checkUser(SmartBuildingGroup wrapper) {
		// The user comes from the id in the body, not from the authenticated session; an unknown
		// id fails with BP002 and status 404.
		Users user = UsersController.getUserById(wrapper.getUserId());
		if (user == null) {
			throw new CustomException(ExceptionCode.BP002, HttpStatus.NOT_FOUND);
		}
		return user;
	}

	/**
	 * Checks run in order: body, then user, then the admin rule, then the nodes. The first failure
	 * is the one reported.
	 */
	private Users checkFields(SmartBuildingGroup wrapper, SmartBuildingGroupType type) {
		checkBody(wrapper);

		Users user = checkUser(wrapper);

		// A user whose access level has the predefined admin name is rejected with BP004 if no
		// parent group is given or if the type is ADMIN_GROUP. Such a user creating a USER_GROUP
		// with parentGroupId 5 passes; the same request without a parent fails.
		if (user.getUserAccessLevel().getName().equals(UserAccessLevelsController.getUserAccessLevelsController().PREDEFINED_LEVEL_NAME_ADMIN)
						&& (wrapper.getParentGroupId() == null || type.equals(SmartBuildingGroupType.ADMIN_GROUP))) {
			throw new CustomException(ExceptionCode.BP004, HttpStatus.NOT_ACCEPTABLE);
		}

		// Both a null list and an empty list of node ids fail with BP005.
		if (wrapper.getSmartOfficeNodesIds() == null || wrapper.getSmartOfficeNodesIds().isEmpty()) {
			throw new CustomException(ExceptionCode.BP005, HttpStatus.NOT_ACCEPTABLE);
		}

		return user;
	}

	private String handleSaveNew(HttpServletResponse res, Users user, SmartBuildingGroup wrapper,
					SmartBuildingGroupType type) {
		if (type.equals(SmartBuildingGroupType.USER_GROUP)) {
			SmartUserGroup suGroup = new SmartUserGroup();
			suGroup.setName(wrapper.getName());
			// Members are found by filtering all users by the requested ids. Ids with no user are
			// dropped, and repeated ids add the user only once: ids 3, 3, 99 against users 1 to 5
			// give one member, id 3.
			List<Users> users = UsersController.getUsers().stream()
							.filter(usr -> wrapper.getUserMembersIds().contains(usr.getId())).collect(Collectors.toList());
			suGroup.setUserMembers(users);
			List<SmartOfficeNode> nodes = SmartOfficeModelController.getSmartOfficeModelController()
							.findNodesByIds(wrapper.getSmartOfficeNodesIds());
			suGroup.setSmartOfficeNodes(nodes);
			// Only user groups get a parent admin group and pass the checked user to addGroup.
			SmartAdminGroup parentGroup = SmartAdminGroupController.getGroupById(wrapper.getParentGroupId());
			suGroup.setParentGroup(parentGroup);

			SmartUserGroup persistedSuGroup = SmartUserGroupController.addGroup(suGroup, user);
			res.setStatus(HttpServletResponse.SC_OK);
			return persistedSuGroup.getAsJsonObjectNode().toString();

		} else if (type.equals(SmartBuildingGroupType.ADMIN_GROUP)) {
			SmartAdminGroup saGroup = new SmartAdminGroup();
			saGroup.setName(wrapper.getName());
			List<Users> users = UsersController.getUsers().stream()
							.filter(usr -> wrapper.getUserMembersIds().contains(usr.getId())).collect(Collectors.toList());
			saGroup.setUserMembers(users);
			List<SmartOfficeNode> nodes = SmartOfficeModelController.getSmartOfficeModelController()
							.findNodesByIds(wrapper.getSmartOfficeNodesIds());
			saGroup.setSmartOfficeNodes(nodes);

			SmartAdminGroup persistedSaGroup = SmartAdminGroupController.addGroup(saGroup);
			res.setStatus(HttpServletResponse.SC_OK);
			return persistedSaGroup.getAsJsonObjectNode().toString();
		}

		return null;
	}

	private String handleEdit(HttpServletResponse res, Users user, SmartBuildingGroup wrapper,
					SmartBuildingGroupType type) {
		if (type.equals(SmartBuildingGroupType.USER_GROUP)) {
			SmartUserGroup suGroup = SmartUserGroupController.getUserGroupById(wrapper.getId());
			suGroup.setName(wrapper.getName());
			// The old members and nodes must be read before the setters replace them, because
			// updateGroup receives both the old and the new lists.
			List<Users> oldUsers = suGroup.getUserMembers();
			List<Users> users = UsersController.getUsers().stream()
							.filter(usr -> wrapper.getUserMembersIds().contains(usr.getId())).collect(Collectors.toList());
			suGroup.setUserMembers(users);
			List<SmartOfficeNode> oldNodes = suGroup.getSmartOfficeNodes();
			List<SmartOfficeNode> nodes = SmartOfficeModelController.getSmartOfficeModelController()
							.findNodesByIds(wrapper.getSmartOfficeNodesIds());
			suGroup.setSmartOfficeNodes(nodes);

			SmartUserGroup mergedSuGroup = SmartUserGroupController.updateGroup(suGroup, oldNodes, oldUsers);
			res.setStatus(HttpServletResponse.SC_OK);
			return mergedSuGroup.getAsJsonObjectNode().toString();

		} else if (type.equals(SmartBuildingGroupType.ADMIN_GROUP)) {
			// Admin groups are edited the same way as user groups, but they have no parent group
			// and the user is not passed on.
			SmartAdminGroup saGroup = SmartAdminGroupController.getGroupById(wrapper.getId());
			saGroup.setName(wrapper.getName());
			List<Users> oldUsers = saGroup.getUserMembers();
			List<Users> users = UsersController.getUsers().stream()
							.filter(usr -> wrapper.getUserMembersIds().contains(usr.getId())).collect(Collectors.toList());
			saGroup.setUserMembers(users);
			List<SmartOfficeNode> oldNodes = saGroup.getSmartOfficeNodes();
			List<SmartOfficeNode> newNodes = SmartOfficeModelController.getSmartOfficeModelController()
							.findNodesByIds(wrapper.getSmartOfficeNodesIds());
			saGroup.setSmartOfficeNodes(newNodes);

			SmartAdminGroup mergedSaGroup = SmartAdminGroupController.updateGroup(saGroup, oldNodes, oldUsers);
			res.setStatus(HttpServletResponse.SC_OK);
			return mergedSaGroup.getAsJsonObjectNode().toString();
		}

		return null;
	}

	@PostMapping("/building-group/{type}")
	@ApiOperation("Add new building group")
	public String addNewBuildingGroup(HttpServletRequest request, HttpServletResponse response,
					@RequestBody SmartBuildingGroup group, @PathVariable(required = true) SmartBuildingGroupType type) {

		// The user returned by checkFields is the one named in the body, and it is handed to the
		// save.
		Users user = checkFields(group, type);

		return handleSaveNew(response, user, group, type);
	}

	@PutMapping("/building-group/{type}")
	@ApiOperation("Edit building group")
	public String editBuildingGroup(HttpServletRequest request, HttpServletResponse response,
					@RequestBody SmartBuildingGroup group, @PathVariable(required = true) SmartBuildingGroupType type) {

		Users user = checkFields(group, type);
		// The id is checked only after checkFields passes, so a request with no id and invalid
		// fields reports the field error first; a missing id gives BP007 with status 204.
		if (group.getId() != null) {
			return handleEdit(response, user, group, type);
		} else {
			throw new CustomException(ExceptionCode.BP007, HttpStatus.NO_CONTENT);
		}

	}

	@DeleteMapping("/building-group/{type}")
	@ApiOperation("Remove building group by id")
	public void removeBuildingGroupById(HttpServletRequest request, HttpServletResponse response,
					@RequestParam(required = true) Integer id,  @PathVariable(required = true) SmartBuildingGroupType type) {
		if (type.equals(SmartBuildingGroupType.USER_GROUP)) {
			// A false result from the removal fails with BP006 and status 404. A type matching
			// neither branch does nothing and leaves the default status.
			Boolean deleted = SmartUserGroupController.removeGroupById(id);
			if (deleted) {
				response.setStatus(HttpServletResponse.SC_OK);
			} else {
				throw new CustomException(ExceptionCode.BP006, HttpStatus.NOT_FOUND);
			}
		} else 
			
		if (type.equals(SmartBuildingGroupType.ADMIN_GROUP)) {
			Boolean deleted = SmartAdminGroupController.removeGroupById(id);

			if (deleted) {
				response.setStatus(HttpServletResponse.SC_OK);
			} else {
				throw new CustomException(ExceptionCode.BP006, HttpStatus.NOT_FOUND);
			}
			
		}
	}
}
