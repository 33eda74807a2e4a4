package com.selvevio.userAccess.control;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.applicationLogic.controller.UsersController;
import com.selvevio.applicationLogic.model.Users;
import com.selvevio.client_server.server.AdditionalFunctions;
import com.selvevio.gui.MsgBox;
import com.selvevio.log.NmpLogManager;
import com.selvevio.smartOffice.controller.SmartOfficeModelJpaEntityManagerFactory;
import com.selvevio.smartOffice.model.smartAccess.SmartAdminGroup;
import com.selvevio.smartOffice.model.smartAccess.SmartUserGroup;
import com.selvevio.smartOffice.model.smartOfficeModel.SmartOfficeNode;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.persistence.TypedQuery;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

/**
 * Static JPA operations for SmartAdminGroup on the common EntityManager. Each write opens and
 * commits its own transaction on it.
 */
public class SmartAdminGroupController {

	// ****************************************************//
	// Get GROUP LIST
	// ****************************************************//
	public static List<SmartAdminGroup> getGroupList() {
		EntityManager em = SmartOfficeModelJpaEntityManagerFactory.getSmartTopologyEntityManagerFactory().getCommonEntityManager();

		TypedQuery<SmartAdminGroup> q = em.createQuery("SELECT e FROM SmartAdminGroup e", SmartAdminGroup.class); //$NON-NLS-1$
		List<SmartAdminGroup> list = q.getResultList();
		return list;
	}

	/**
	 * Deletes child user groups, detaches members and nodes, then removes the group. Each child
	 * deletion and user update commits on its own, so an exception part way leaves the earlier
	 * steps in place. Exceptions are shown in a dialog, not thrown.
	 */
	public static void deleteGroup(SmartAdminGroup saGroup, Shell shell, ApplicationLogic al) {

		EntityManager em = SmartOfficeModelJpaEntityManagerFactory.getSmartTopologyEntityManagerFactory().getCommonEntityManager();

		try {

			// 1 - Process its Smart User Groups
			for (SmartUserGroup suGroup : saGroup.getSmartUserGroup()) {
				// Child groups are deleted first, through the overload that takes the shell.
				SmartUserGroupController.deleteGroup(suGroup, shell, al);
			}

			// 2 - Nulify its Users memebrs
			for (Users userMember : saGroup.getUserMembers()) {
				// A member loses every user-group membership as well as the admin group.
				userMember.getUserGroups().clear();
				userMember.setSmartAdminGroup(null);
				UsersController.updateUser(userMember); 
			}

			// 3 - Remove all references from nodes
			for (SmartOfficeNode smartOfficeNode : saGroup.getSmartOfficeNodes()) {
				// Only this group is removed from the node's admin-group list, matched by id. No merge is
				// called, so the change is written only if the node is managed by em at the commit
				// below.
				smartOfficeNode.getSmartAdminGroups().removeIf(g -> Objects.equals(g.getId(), saGroup.getId()));
			}

			// 4 - remove the group completely
			em.getTransaction().begin();
			em.remove(saGroup);
			em.getTransaction().commit();

		} catch (Exception e) {
			MsgBox.displayBox(shell, SWT.ICON_ERROR, al.bundle.getString("info.txt1150"), al.bundle.getString("nmpClient.dbConnectionError") + "\n\n" + e.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}

	}
	/**
	 * Same steps as the overload above, but any exception reaches the caller.
	 */
	public static void deleteGroup(SmartAdminGroup saGroup) {

		EntityManager em = SmartOfficeModelJpaEntityManagerFactory.getSmartTopologyEntityManagerFactory().getCommonEntityManager();

		// 1 - Process its Smart User Groups
		for (SmartUserGroup suGroup : saGroup.getSmartUserGroup()) {
			SmartUserGroupController.deleteGroup(suGroup);
		}

		// 2 - Nulify its Users memebrs
		for (Users userMember : saGroup.getUserMembers()) {
			userMember.getUserGroups().clear();
			userMember.setSmartAdminGroup(null);
			UsersController.updateUser(userMember); 
		}

		// 3 - Remove all references from nodes
		for (SmartOfficeNode smartOfficeNode : saGroup.getSmartOfficeNodes()) {
			smartOfficeNode.getSmartAdminGroups().removeIf(g -> Objects.equals(g.getId(), saGroup.getId()));
		}

		// 4 - remove the group completely
		em.getTransaction().begin();
		em.remove(saGroup);
		em.getTransaction().commit();
	}

	/**
	 * Returns the persisted instance, or null after logging on failure.
	 */
	public static SmartAdminGroup addGroup(SmartAdminGroup saGroup) {
		EntityManager em = SmartOfficeModelJpaEntityManagerFactory.getSmartTopologyEntityManagerFactory().getCommonEntityManager();
		try {
			em.getTransaction().begin();
			em.persist(saGroup);
			em.flush();
			em.getTransaction().commit();
		} catch (Exception e) {
			if (em.getTransaction().isActive())
				em.getTransaction().rollback();
			NmpLogManager.getLogManager().debugLog(e);
			return null;
		}
		return saGroup;
	}

	public static void updateGroup(SmartAdminGroup saGroup) {
		EntityManager em = SmartOfficeModelJpaEntityManagerFactory.getSmartTopologyEntityManagerFactory().getCommonEntityManager();
		try {
			em.getTransaction().begin();
			em.merge(saGroup);
			em.flush();
			em.getTransaction().commit();
		} catch (Exception e) {
			if (em.getTransaction().isActive())
				em.getTransaction().rollback();
			NmpLogManager.getLogManager().debugLog(e);
		}
	}

	/**
	 * 1- take all nodes from oldNodes list which are not containing newNodes ids, than reset them group 2- take grNodes list from saGroup,
	 * check each node by existence into DB, if exists - update it, if no - insert to DB and append to the saGroup as well 3 - take all users
	 * from oldUsers list which are not containing newUsers ids, than reset them group 4- take grUsers list from saGroup, check each user
	 * by existence into DB, if exists - update it, if no - insert to DB the saGroup
	 * 
	 * @param saGroup
	 * @param oldNodes
	 * @param oldUsers
	 * @return
	 */
	public static SmartAdminGroup updateGroup(SmartAdminGroup saGroup, List<SmartOfficeNode> oldNodes, List<Users> oldUsers) {
		EntityManager em = SmartOfficeModelJpaEntityManagerFactory.getSmartTopologyEntityManagerFactory().getCommonEntityManager();
		SmartAdminGroup updated;
		try {
			// All four steps and the final merge share one transaction. Orphans are detached
			// before current members are assigned. oldNodes and oldUsers are the lists before
			// editing, matched by id. Example: old user ids 1, 2, 3 with current members 2, 4
			// clear the admin group of users 1 and 3, then set it on 2 and 4.
			em.getTransaction().begin();
			unassignOrphanNodes(oldNodes, saGroup, em);
			updateNodes(saGroup, em);
			unassignOrphanUsers(oldUsers, saGroup, em);
			updateUsers(saGroup, em);
			// The managed copy from merge is returned. On failure the result is null after
			// logging.
			updated = em.merge(saGroup);
			em.flush();
			em.getTransaction().commit();

		} catch (Exception e) {
			if (em.getTransaction().isActive())
				em.getTransaction().rollback();
			NmpLogManager.getLogManager().debugLog(e);
			return null;
		}
		return updated;
	}

	private static void unassignOrphanUsers(List<Users> oldUsers, SmartAdminGroup saGroup, EntityManager em) {
		List<Integer> newUsersIds = saGroup.getUserMembers().stream().map(e -> e.getId()).collect(Collectors.toList());
		List<Users> orphantUsers = oldUsers.stream().filter(user -> !newUsersIds.contains(user.getId())).collect(Collectors.toList());
		orphantUsers.forEach(user -> {
			user.setSmartAdminGroup(null);
			em.merge(user);
		});
	}

	private static void unassignOrphanNodes(List<SmartOfficeNode> oldNodes, SmartAdminGroup saGroup, EntityManager em) {
		List<Integer> newNodesIds = saGroup.getSmartOfficeNodes().stream().map(e -> e.getId()).collect(Collectors.toList());
		List<SmartOfficeNode> orphantNodes = oldNodes.stream().filter(node -> !newNodesIds.contains(node.getId())).collect(Collectors.toList());
		orphantNodes.forEach(node -> {
			// If the node does not hold this group, foundGroup is null and the list is left
			// unchanged.
			SmartAdminGroup foundGroup = node.getSmartAdminGroups().stream().filter(group2 -> group2.getId() == saGroup.getId()).findFirst()
					.orElse(null);
			node.getSmartAdminGroups().remove(foundGroup);
			em.merge(node);
		});
	}

	private static void updateUsers(SmartAdminGroup saGroup, EntityManager em) {
		List<Users> users = saGroup.getUserMembers();
		users.forEach(user -> {
			user.setSmartAdminGroup(saGroup);
			em.merge(user);
		});
	}

	public static void updateNodes(SmartAdminGroup saGroup, EntityManager em) {
		List<SmartOfficeNode> smartOfficeNodes = saGroup.getSmartOfficeNodes();
		smartOfficeNodes.forEach(node -> {
			addGroupToNode(node, saGroup, em);
			em.merge(node);
		});
	}

	private static void addGroupToNode(SmartOfficeNode soNode, SmartAdminGroup saGroup, EntityManager em) {
		List<SmartAdminGroup> smartAdminGroups = soNode.getSmartAdminGroups();
		// Matched by id, so a node never lists the same group twice even when it holds another
		// instance of it.
		SmartAdminGroup foundGroup = smartAdminGroups.stream().filter(gr -> gr.getId() == saGroup.getId()).findFirst().orElse(null);
		if (foundGroup == null) {
			smartAdminGroups.add(saGroup);
		}
		soNode.setSmartAdminGroups(smartAdminGroups);
	}

	

	/**
	 * Check to see if the user group is empty If it is empty, return true, otherwise, return false
	 * 
	 * @param saGroup
	 * @return
	 */
	public static boolean isGroupEmpty(SmartAdminGroup saGroup) {

		// Only user members count; child groups and nodes are ignored. A null list counts as
		// empty, and an exception yields false.
		boolean isGroupEmpty = false;

		try {
			if (saGroup.getUserMembers() == null || saGroup.getUserMembers().size() == 0) {
				isGroupEmpty = true;
			}
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
		}
		return isGroupEmpty;
	}


	/**
	 * Check if the group name that will be saved already exits for any of the saved smart admin groups
	 * 
	 * @param name
	 * @return
	 */
	public static boolean thatGroupNameExist(String name) {
		EntityManager em = SmartOfficeModelJpaEntityManagerFactory.getSmartTopologyEntityManagerFactory().getCommonEntityManager();

		// Starts true, so a failed query reports the name as taken.
		boolean existGroupName = true;
		try {
			// The stored name is compared with the value after remoweMySQLSpecialCharacters, not
			// with the raw input.
			Query query = em.createQuery("SELECT COUNT(e) FROM SmartAdminGroup e WHERE e.name = :name") //$NON-NLS-1$
					.setParameter("name", AdditionalFunctions.remoweMySQLSpecialCharacters(name)); //$NON-NLS-1$
			if (((Number) query.getSingleResult()).intValue() == 0)
				existGroupName = false;

		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);

		}

		return existGroupName;
	}

	public static SmartAdminGroup getGroupById(Integer groupId) {
		EntityManager em = SmartOfficeModelJpaEntityManagerFactory.getSmartTopologyEntityManagerFactory().getCommonEntityManager();

		try {
			// getSingleResult throws when no row matches, so an unknown id also returns null.
			SmartAdminGroup group = em.createNamedQuery("SA_group.findById", SmartAdminGroup.class) //$NON-NLS-1$
					.setParameter("id", groupId).getSingleResult(); //$NON-NLS-1$
			return group;

		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
			return null;
		}

	}

	/**
	 * Removes the group with the id as deleteGroup does; false when there is no such group or the
	 * removal fails.
	 */
	public static Boolean removeGroupById(Integer groupId) {
		SmartAdminGroup group = getGroupById(groupId);
		if (group == null)
			return false;
		try {
			deleteGroup(group);
			return true;
		} catch (Exception e) {
			EntityManager em = SmartOfficeModelJpaEntityManagerFactory.getSmartTopologyEntityManagerFactory().getCommonEntityManager();
			if (em.getTransaction().isActive())
				em.getTransaction().rollback();
			NmpLogManager.getLogManager().debugLog(e);
			return false;
		}
	}
}
