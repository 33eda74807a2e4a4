package com.selvevio.userAccess.control;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.applicationLogic.model.Users;
import com.selvevio.client_server.client.ClientLoginManager;
import com.selvevio.client_server.server.AdditionalFunctions;
import com.selvevio.gui.MsgBox;
import com.selvevio.log.NmpLogManager;
import com.selvevio.smartOffice.controller.SmartOfficeModelJpaEntityManagerFactory;
import com.selvevio.smartOffice.model.smartAccess.SmartUserGroup;
import com.selvevio.smartOffice.model.smartOfficeModel.SmartOfficeNode;

import java.util.List;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.persistence.TypedQuery;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

/**
 * Static JPA operations for SmartUserGroup on the common EntityManager. Most writes open and
 * commit their own transaction on it.
 */
public class SmartUserGroupController {

	// ****************************************************//
	// Get GROUP LIST
	// ****************************************************//
	public static List<SmartUserGroup> getGroupList(String queryDeatils) {
		EntityManager em = SmartOfficeModelJpaEntityManagerFactory.getSmartTopologyEntityManagerFactory().getCommonEntityManager();

		// queryDeatils is appended as-is after the alias e. It must be a JPQL fragment using e,
		// such as a WHERE or ORDER BY clause. An empty string returns every group.
		TypedQuery<SmartUserGroup> q = em.createQuery("SELECT e FROM SmartUserGroup e " + queryDeatils, SmartUserGroup.class); //$NON-NLS-1$
		List<SmartUserGroup> list = q.getResultList();
		return list;
	}

	public static List<SmartUserGroup> getGroupBySAGroupId(int saGroupId) {
		EntityManager em = SmartOfficeModelJpaEntityManagerFactory.getSmartTopologyEntityManagerFactory().getCommonEntityManager();

		TypedQuery<SmartUserGroup> q = em
				.createQuery("SELECT e FROM SmartUserGroup e JOIN e.parentGroup sa WHERE sa.id = " + saGroupId, SmartUserGroup.class); //$NON-NLS-1$
		List<SmartUserGroup> list = q.getResultList();
		return list;
	}

	/**
	 * Removes only the group row. Members and node links are not detached here. Exceptions are
	 * shown in a dialog, not thrown.
	 */
	public static void deleteGroup(SmartUserGroup suGroup, Shell shell, ApplicationLogic al) {

		EntityManager em = SmartOfficeModelJpaEntityManagerFactory.getSmartTopologyEntityManagerFactory().getCommonEntityManager();

		try {
			// 1- remove the smart User Group Group completely
			em.getTransaction().begin();
			em.remove(suGroup);
			em.getTransaction().commit();
		} catch (Exception e) {
			if (em.getTransaction().isActive())
				em.getTransaction().rollback();
			MsgBox.displayBox(shell, SWT.ICON_ERROR, al.bundle.getString("info.txt1150"), al.bundle.getString("nmpClient.dbConnectionError") + "\n\n" + e.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}

	}

	// ************************************************************************************************//
	// Add a new group under the logged in user's admin group
	// ************************************************************************************************//
	public static void addGroup(SmartUserGroup suGroup) {
		// The parent is the admin group of the user logged in on this client. Without one the
		// group is not stored, and only a console line reports it.
		EntityManager em = SmartOfficeModelJpaEntityManagerFactory.getSmartTopologyEntityManagerFactory().getCommonEntityManager();

		Users user = ClientLoginManager.getInstance().getUserObject();
		if (user.getSmartAdminGroup() == null) {
			System.out.println("Smart User Group can't be added without Tentity group!!!"); //$NON-NLS-1$
		} else {
			em.getTransaction().begin();
			em.persist(suGroup);

			// a) add its Parent group
			if (user.getSmartAdminGroup() != null) {
				// The parent is set after persist but before flush, so it is written in the same
				// commit.
				suGroup.setParentGroup(user.getSmartAdminGroup());
			}

			em.flush();
			em.getTransaction().commit();
		}

	};

	// **********************************************************************//

	public static SmartUserGroup addGroup(SmartUserGroup suGroup, Users user) {
		// Same as above, but the parent comes from the given user. Returns null when that user has
		// no admin group. Persistence exceptions are not caught here.
		EntityManager em = SmartOfficeModelJpaEntityManagerFactory.getSmartTopologyEntityManagerFactory().getCommonEntityManager();

		if (user.getSmartAdminGroup() == null) {
			System.out.println("Smart User Group can't be added without Tentity group!!!"); //$NON-NLS-1$
			return null;
		} else {
			em.getTransaction().begin();
			em.persist(suGroup);

			// a) add its Parent group
			if (user.getSmartAdminGroup() != null) {
				suGroup.setParentGroup(user.getSmartAdminGroup());
			}

			em.flush();
			em.getTransaction().commit();
			return suGroup;
		}
	};
	// *********************************************************************//

	public static void updateGroup(SmartUserGroup suGroup) {
		EntityManager em = SmartOfficeModelJpaEntityManagerFactory.getSmartTopologyEntityManagerFactory().getCommonEntityManager();
		try {

			// No merge is done here. Only changes already tracked by em are flushed, so edits on a
			// detached suGroup are not written. Exceptions are logged and rolled back, not thrown.
			em.getTransaction().begin();
			em.flush();
			em.getTransaction().commit();
		} catch (Exception e) {
			if (em.getTransaction().isActive())
				em.getTransaction().rollback();
			NmpLogManager.getLogManager().debugLog(e);
		}

	}

	/**
	 * Check to see if the user group is empty If it is empty, return true, otherwise, return false
	 * 
	 * @param suGroup
	 * @return
	 */
	public static boolean isGroupEmpty(SmartUserGroup suGroup) {

		// Only user members count; child groups and nodes are ignored. A null list counts as
		// empty, and an exception yields false.
		boolean isGroupEmpty = false;

		try {
			if (suGroup.getUserMembers() == null || suGroup.getUserMembers().size() == 0) {
				isGroupEmpty = true;
			}
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
		}
		return isGroupEmpty;
	}

	// *******************************************************************//
	// Check if the SmartUserGroup with the same name exists
	// *******************************************************************//
	public static boolean thatGroupNameExist(String name) {
		EntityManager em = SmartOfficeModelJpaEntityManagerFactory.getSmartTopologyEntityManagerFactory().getCommonEntityManager();

		// Starts true, so a failed query reports the name as taken.
		boolean existGroupName = true;
		try {
			Query query = em.createQuery("SELECT COUNT(e) FROM SmartUserGroup e WHERE e.name = :name") //$NON-NLS-1$
					.setParameter("name", AdditionalFunctions.remoweMySQLSpecialCharacters(name)); //$NON-NLS-1$
			if (((Number) query.getSingleResult()).intValue() == 0)
				existGroupName = false;

		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
		}

		return existGroupName;
	}
	// *******************************************************************//

	// *******************************************************************//
	// Get SmartUserGroup by ID
	// *******************************************************************//
	public static SmartUserGroup getUserGroupById(Integer groupId) {
		EntityManager em = SmartOfficeModelJpaEntityManagerFactory.getSmartTopologyEntityManagerFactory().getCommonEntityManager();

		try {
			// getSingleResult throws when no row matches, so an unknown id also returns null.
			SmartUserGroup group = em.createNamedQuery("SU_group.findById", SmartUserGroup.class) //$NON-NLS-1$
					.setParameter("id", groupId).getSingleResult(); //$NON-NLS-1$
			return group;

		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
			return null;
		}
	}

	/**
	 * Removes only the group row, and any exception reaches the caller.
	 */
	public static void deleteGroup(SmartUserGroup suGroup) {

		EntityManager em = SmartOfficeModelJpaEntityManagerFactory.getSmartTopologyEntityManagerFactory().getCommonEntityManager();

		// 1 - remove the group completely
		em.getTransaction().begin();
		em.remove(suGroup);
		em.getTransaction().commit();

	}
	
	
	/**
	 * 1- take all nodes from oldNodes list which are not containing newNodes ids, than reset them group
	 * 2- take grNodes list from suGroup, check each node by existence into DB, if exists - update it, if no - insert to DB and append to the suGroup as well
	 * 3 - take all users from oldUsers list which are not containing newUsers ids, than reset them group
	 * 4- take grUsers list from suGroup, check each user by existence into DB, if exists - update it, if no - insert to DB  the suGroup
	 * @param suGroup
	 * @param oldNodes
	 * @param oldUsers
	 * @return 
	 */
	public static SmartUserGroup updateGroup(SmartUserGroup suGroup, List<SmartOfficeNode> oldNodes, List<Users> oldUsers) {
		EntityManager em = SmartOfficeModelJpaEntityManagerFactory.getSmartTopologyEntityManagerFactory().getCommonEntityManager();
		SmartUserGroup updated;
		try {
			// All four steps and the final merge share one transaction, and orphans are detached
			// before new links are added. Example: old node ids 7, 8 with current nodes 8, 9 drop
			// this group from node 7, then make sure 8 and 9 hold it. Failure returns null without
			// logging.
			em.getTransaction().begin();
			unassignOrphanNodes(oldNodes, suGroup, em);
			updateNodes(suGroup, em);
			unassignOrphanUsers(oldUsers, suGroup, em);
			updateUsers(suGroup, em);
			updated = em.merge(suGroup); 
			em.flush();
			em.getTransaction().commit();
			
		} catch (Exception e) {
			if (em.getTransaction().isActive())
				em.getTransaction().rollback();
			return null;
		}
		return updated;
	}
	
	private static void unassignOrphanUsers(List<Users> oldUsers, SmartUserGroup suGroup, EntityManager em) {
		List<Integer> newUsersIds = suGroup.getUserMembers().stream().map(e -> e.getId()).collect(Collectors.toList());
		List<Users> orphantUsers = oldUsers.stream().filter(user -> !newUsersIds.contains(user.getId())).collect(Collectors.toList());
		orphantUsers.forEach(user -> {
			// Matched by id, because the user's list may hold a different instance of the same
			// group.
			SmartUserGroup groupToUnassign = user.getUserGroups().stream().filter(group2 -> group2.getId() == suGroup.getId()).findFirst()
					.orElse(null);
			if (groupToUnassign != null) {
				user.getUserGroups().remove(groupToUnassign);
			}
			em.merge(user);
		});
	}
	
	private static void unassignOrphanNodes(List<SmartOfficeNode> oldNodes, SmartUserGroup suGroup, EntityManager em) {
		List<Integer> newNodesIds = suGroup.getSmartOfficeNodes().stream().map(e -> e.getId()).collect(Collectors.toList());
		List<SmartOfficeNode> orphantNodes = oldNodes.stream().filter(node -> !newNodesIds.contains(node.getId())).collect(Collectors.toList());
		orphantNodes.forEach(node -> {
			SmartUserGroup foundGroup = node.getSmartUserGroups().stream().filter(group2 -> group2.getId() == suGroup.getId()).findFirst()
					.orElse(null);
			// If the node does not hold this group, foundGroup is null and the list is left
			// unchanged.
			node.getSmartUserGroups().remove(foundGroup);
			em.merge(node);
		});
	}
	
	private static void updateUsers(SmartUserGroup suGroup, EntityManager em) {
		 List<Users> users = suGroup.getUserMembers();
		 users.forEach(user -> {
			 // Any entry with the same id is replaced by suGroup itself. Each member then holds
			 // exactly one entry for this group, and it is the instance being merged. Example: a
			 // list with an older copy of group 5 ends up holding only suGroup, id 5.
			 SmartUserGroup foundGroup = user.getUserGroups().stream().filter(group2 -> group2.getId() == suGroup.getId()).findFirst()
					.orElse(null);
			 if (foundGroup == null) {
				 user.getUserGroups().add(suGroup);
			 } else {
				 user.getUserGroups().remove(foundGroup);
				 user.getUserGroups().add(suGroup);
			 }
						
			 em.merge(user);
		 });
	}
	
	public static void updateNodes(SmartUserGroup suGroup, EntityManager em) {
		List<SmartOfficeNode> smartOfficeNodes = suGroup.getSmartOfficeNodes();
		smartOfficeNodes.forEach(node -> {
			addGroupToNode(node, suGroup, em);
			em.merge(node);
		});
	}
	
	private static void addGroupToNode(SmartOfficeNode soNode, SmartUserGroup saGroup, EntityManager em) {
		List<SmartUserGroup> smartUserGroups = soNode.getSmartUserGroups();
		// Matched by id, so a node never lists the same group twice.
		SmartUserGroup foundGroup = smartUserGroups.stream().filter(gr -> gr.getId() == saGroup.getId()).findFirst().orElse(null);
		if (foundGroup == null) {
			smartUserGroups.add(saGroup);
		}
		soNode.setSmartUserGroups(smartUserGroups);
	}

	/**
	 * Removes the group with the id as deleteGroup does; false when there is no such group or the
	 * removal fails.
	 */
	public static Boolean removeGroupById(Integer groupId) {
		SmartUserGroup group = getUserGroupById(groupId);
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
