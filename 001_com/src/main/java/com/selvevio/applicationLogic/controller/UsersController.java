/*
 * Static helpers over the Users entity: lookups, counts, create, update and delete, a table
 * mapping numeric rights to permitted activities, and saving per-user table column layouts. Every
 * database call gets the same common EntityManager from the smart topology factory, so writes join
 * a transaction already active on it and begin one only when none is. Logins and passwords are
 * passed through AESUtil.encrypt before they are compared in queries, so lookups work against the
 * stored encrypted values. The deletion guard combines isActivityPermitted with getCountUsers to
 * keep the last administrator in place. The column-layout methods read the current user's name
 * from the Spring Security context, load that user by login, change its UserSelections and save it
 * through updateUser.
 */
package com.selvevio.applicationLogic.controller;

import com.selvevio.ReleaseInfo;
import com.selvevio.applicationLogic.AESUtil;
import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.applicationLogic.model.UserSelections;
import com.selvevio.applicationLogic.model.Users;
import com.selvevio.client_server.client.ClientLoginManager;
import com.selvevio.client_server.server.AdditionalFunctions;
import com.selvevio.client_server.server.launcher.websockets.alarmsEventsCenter.AECServletController;
import com.selvevio.client_server.server.restApi.model.common.TableColumnsSelection;
import com.selvevio.gui.MsgBox;
import com.selvevio.log.NmpLogManager;
import com.selvevio.smartOffice.controller.SmartOfficeModelJpaEntityManagerFactory;
import com.selvevio.smartOffice.model.smartAccess.SmartAdminGroup;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.EntityTransaction;
import javax.persistence.NoResultException;
import javax.persistence.Query;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;

import org.eclipse.swt.widgets.Shell;
import org.springframework.security.core.context.SecurityContextHolder;

import resources.Localization;

public class UsersController {
	
	/**
	 * Activities checked by isActivityPermitted: ACCOUNT_NETWORK and ACCOUNT_SMART ask which
	 * account family a rights value belongs to, and the rest ask whether that value grants a
	 * single capability.
	 */
	public static enum ActivityDefinitions
	{
		ACCOUNT_SMART,
		ACCOUNT_NETWORK,
		SO_USER,
		SO_ADMIN,
		SO_SYSADMIN,
		SYSADMIN,
		SUPER_ADMIN,
		SO_WEB_USER,
		CONFIG_LOCK,
		CONFIG_LOCK_TOPOLOGY,
		VIEW_SMARTUSERS_PART,
		VIEW_SMARTACCESSTREE_PART,
		VIEW_SMARTDIRECTOR_DEVICES_PART,
		VIEW_SMARTDIRECTOR_SENSORS_PART,
		VIEW_SMARTDIRECTOR_ACTORS_PART,
		VIEW_SMARTDIRECTOR_STATUS_PART,
		VIEW_SMARTDIRECTOR_CONFIG_PART,
		VIEW_STASTIC_PART,
		CONTAIN_SMARTADMINGROUP,
		SMARTOFFICE_MODEL_EDIT,
		CLIENT_APPLICATION_LOGIN_POSSIBLE
	}
	
	/**
	 * Logins that unvalidateLogin rejects; they are matched exactly and case-sensitively after
	 * special characters are removed.
	 */
	private static String[] prohibitedLogins = {"admin", "user", "public",  "snmptrap", "root"};
	
	@SuppressWarnings("unchecked")
	public static List<Users> getUserList(final String whereQuery) {
		
		final EntityManager em = SmartOfficeModelJpaEntityManagerFactory.getSmartTopologyEntityManagerFactory().getCommonEntityManager();
		// The caller's fragment goes between the FROM clause and the ordering, so it may hold a
		// WHERE or a JOIN; an empty string gives every user, highest id first.
		final Query query = em.createQuery("SELECT e FROM Users e " + whereQuery + " ORDER BY e.id DESC");
		final List<Users> list = query.getResultList();
		return list;
	}
	
	public static List<Users> getUsers() {
		
		final EntityManager em = SmartOfficeModelJpaEntityManagerFactory.getSmartTopologyEntityManagerFactory().getCommonEntityManager();
		
		final CriteriaBuilder builder = em.getCriteriaBuilder();
		final CriteriaQuery<Users> criteriaQuery = builder.createQuery(Users.class);
		
		return em.createQuery(criteriaQuery).getResultList();
	}
	
	public static void refresh(final Object obj) {
		final EntityManager em = SmartOfficeModelJpaEntityManagerFactory.getSmartTopologyEntityManagerFactory().getCommonEntityManager();
		// Reloads the entity's state from the database, overwriting unsaved in-memory changes on
		// the object passed in.
		em.refresh(obj);
	}
	
	public static void deleteUser(final Users user, final Shell shell, final ApplicationLogic al) {
		
		final EntityManager em = SmartOfficeModelJpaEntityManagerFactory.getSmartTopologyEntityManagerFactory().getCommonEntityManager();
		
		try {
			final EntityTransaction tx = em.getTransaction();
			// Because the entity manager is shared, a transaction that is already open is reused
			// and then committed here, so any other work pending in it is committed at the same
			// moment.
			if (!tx.isActive())
				tx.begin();
			
			em.remove(user);
			tx.commit();
		} catch (final Exception e) {
			// A failed delete is reported to the user in a dialog rather than thrown, so callers
			// cannot tell from the return whether the removal happened.
			MsgBox.displayBox(shell, 1, al.bundle.getString("info.txt1150"), al.bundle.getString("nmpClient.dbConnectionError") + "\n\n" + e.getMessage());
		}
	}
	
	public static Users getUserById(final int id) {
		
		final EntityManager em = SmartOfficeModelJpaEntityManagerFactory.getSmartTopologyEntityManagerFactory().getCommonEntityManager();
		try {
			final Users selectedUser = (Users) em.createNamedQuery("Users.findById").setParameter("id", id).getSingleResult();
			return selectedUser;
		} catch (final Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
			return null;
		}
	}
	
	public static Users getUserByLogin(final String login) {
		
		// The named query compares against the encrypted login, so a match needs the stored column
		// to hold exactly the value encrypt produces for this login.
		final String encryptedLogin = AESUtil.encrypt(login);
		
		final EntityManager em = SmartOfficeModelJpaEntityManagerFactory.getSmartTopologyEntityManagerFactory().getCommonEntityManager();
		try {
			final Users selectedUser = (Users) em.createNamedQuery("Users.findByLogin").setParameter("login", encryptedLogin).getSingleResult();
			return selectedUser;
		} catch (final NoResultException e) {
			return null;
		}
	}
	
	public static Users getUserByLoginAndPassword(final String login, final String password) {
		
		final String encryptedLogin = AESUtil.encrypt(login);
		final String encryptedPassword = AESUtil.encrypt(password);
		
		final EntityManager em = SmartOfficeModelJpaEntityManagerFactory.getSmartTopologyEntityManagerFactory().getCommonEntityManager();
		try {
			final Users selectedUser = (Users) em.createNamedQuery("Users.findByLoginAndPassword").setParameter("login", encryptedLogin)
					.setParameter("password", encryptedPassword).getSingleResult();
			return selectedUser;
		} catch (final NoResultException e) {
			return null;
		}
	}
	
	public static int numOfSysadmins() {
		final EntityManager em = SmartOfficeModelJpaEntityManagerFactory.getSmartTopologyEntityManagerFactory().getCommonEntityManager();
		try {
			// Counts users whose rights value is 0, the value that isActivityPermitted maps to
			// SYSADMIN.
			return em.createNamedQuery("Users.findByRights").setParameter("rights", 0).getResultList().size();
		} catch (final NoResultException e) {
			return 0;
		}
	}
	
	public static void addUser(final Users user, final SmartAdminGroup saGroup) {
		final EntityManager em = SmartOfficeModelJpaEntityManagerFactory.getSmartTopologyEntityManagerFactory().getCommonEntityManager();
		final EntityTransaction tx = em.getTransaction();
		// A missing rights value becomes -1, which matches no branch of isActivityPermitted, so
		// such a user is denied every activity.
		if (user.getRights() == null)
			user.setRights(-1);
		// the predefined access level of its rights, which the server's start gives a user without one
		UserAccessLevelsController.getUserAccessLevelsController().assignToUserSpecificLevelByRightsId(user,
				UserAccessLevelsController.getUserAccessLevelsController().getPredefinedUserAccessLevels());
		
		if (!tx.isActive())
			tx.begin();
		
		em.persist(user);
		// The group is set after persist but before flush and commit, so the managed entity still
		// writes it in this transaction.
		if (saGroup != null)
			user.setSmartAdminGroup(saGroup);
		
		em.flush();
		tx.commit();
	}
	
	public static boolean updateUser(final Users user) {
		
		final EntityManager em = SmartOfficeModelJpaEntityManagerFactory.getSmartTopologyEntityManagerFactory().getCommonEntityManager();
		try {
			final EntityTransaction tx = em.getTransaction();
			if (user.getRights() == null)
				user.setRights(-1);
			
			if (!tx.isActive())
				tx.begin();
			
			em.persist(user);
			em.flush();
			tx.commit();
			return true;
		} catch (final Exception e) {
			// Rollback runs only if the transaction is still open, because a failure inside commit
			// may already have ended it.
			if (em.getTransaction().isActive())
				em.getTransaction().rollback();
			NmpLogManager.getLogManager().debugLog(e);
			return false;
		}
	}
	
	public static int getCountUsers(final String whereQuery) {
		
		final EntityManager em = SmartOfficeModelJpaEntityManagerFactory.getSmartTopologyEntityManagerFactory().getCommonEntityManager();
		try {
			// The fragment is appended after the entity alias, so it can start with JOIN as in
			// thisUserCanBeDeleted; an empty fragment counts every user.
			final Query query = em.createQuery("SELECT COUNT(e) FROM Users e " + whereQuery);
			return ((Number) query.getSingleResult()).intValue();
		} catch (final NoResultException e) {
			return -1;
		}
	}
	
	public static boolean isUserLoginUnique(final String login) {
		// Special characters are removed before encrypting, so two logins that differ only in
		// those characters count as the same login.
		final String formLogin = AdditionalFunctions.remoweMySQLSpecialCharacters(login);
		final String encryptedFormLogin = AESUtil.encrypt(formLogin);
		
		final EntityManager em = SmartOfficeModelJpaEntityManagerFactory.getSmartTopologyEntityManagerFactory().getCommonEntityManager();
		try {
			final Query query = em.createQuery("SELECT COUNT(e) FROM Users e WHERE e.login = :login").setParameter("login", encryptedFormLogin);
			// Any existing row with the same encrypted login makes the login non-unique; a count
			// of 0 means it is free.
			if (((Number) query.getSingleResult()).intValue() != 0)
				return false;
			return true;
			
		} catch (final NoResultException e) {
			return false;
		}
	}
	
	public static boolean thisUserCanBeDeleted(final int userId, final Shell shell, final ApplicationLogic al) {
//		deleteUser enabled if this user is not logged or this user do have at least one administrator in the system or group 
		final int logUserId = ClientLoginManager.getInstance().getUserDbId();
				
		// The logged-in user's own account can never be deleted, whatever its rights.
		if (userId == logUserId) {
			MsgBox.displayBox(shell, 1, al.bundle.getString("info.txt1150"), Localization.UsersController_16);
			return false;
		}

		// second condition
		// System admin
		ActivityDefinitions ad = ActivityDefinitions.SYSADMIN;
		// On SBM releases the protected top role is SUPER_ADMIN (rights 7) instead of SYSADMIN
		// (rights 0).
		if (ReleaseInfo.getReleaseInfo().isSBM()) ad = ActivityDefinitions.SUPER_ADMIN;

		final Users user = UsersController.getUserById(userId);
		if (UsersController.isActivityPermitted(user.getRights(), ad)) {
			// Example: deleting the only user with rights 0 on a non-SBM release gives a count of
			// 1, so the dialog is shown and false is returned; with two such users deletion is
			// allowed.
			final int countAdmins = UsersController.getCountUsers("WHERE e.rights=" + user.getRights());
			if (countAdmins == 1) {
				MsgBox.displayBox(shell, 1, al.bundle.getString("info.txt1150"), al.bundle.getString("message.addUser_3"));
				return false;
			}
		}
		// SO Admin
		if (UsersController.isActivityPermitted(user.getRights(), ActivityDefinitions.SO_ADMIN) && user.getSmartAdminGroup() != null) {
			final int countAdmins = UsersController
					.getCountUsers("JOIN e.smartAdminGroup sa WHERE e.rights=" + user.getRights() + " AND sa.id = " + user.getSmartAdminGroup().getId());
			if (countAdmins == 1) {
				MsgBox.displayBox(shell, 1, al.bundle.getString("info.txt1150"),
						Localization.UsersController_23 + " (" + user.getSmartAdminGroup().getName() + ")");
				return false;
			}
		}
		return true;
	}
	
	public static boolean unvalidateLogin(final String login, final int rigthsValue) {
		final String formLogin = AdditionalFunctions.remoweMySQLSpecialCharacters(login);
		// Logins are checked only for rights that can hold a smart admin group (4, 5 and 8); for
		// every other rights value this returns false, meaning not rejected.
		if (!UsersController.isActivityPermitted(rigthsValue, ActivityDefinitions.CONTAIN_SMARTADMINGROUP))
			return false;
		// Returns true when the login is invalid: empty after cleaning, longer than 32 characters,
		// or one of the prohibited names. Example: "root" with rights 5 gives true, but "root"
		// with rights 0 gives false.
		if (formLogin.isEmpty() || formLogin.length() > 32)
			return true;
		for (final String prohLogin : prohibitedLogins)
			if (formLogin.equals(prohLogin))
				return true;
		return false;
	}
	
	public static boolean isSOSuperOrSysAdmin(final int userRight) {
		// True only for rights 6 and 7, the same values that grant CONFIG_LOCK_TOPOLOGY and
		// SMARTOFFICE_MODEL_EDIT below.
		if (userRight != 6 && userRight != 7)
			return false;
		return true;
	}
	
	public static boolean isActivityPermitted(final int userRight, final ActivityDefinitions activity) {
		boolean isNetworkAccount = false, isSmartOfficeAccount = false;
		
		// Rights 7 is both a network and a smart-office account; values outside 0 to 8, such as
		// -1, are neither.
		if (userRight == 0 || userRight == 1 || userRight == 2 || userRight == 3 || userRight == 7)
			isNetworkAccount = true;
		if (userRight == 4 || userRight == 5 || userRight == 6 || userRight == 7 || userRight == 8)
			isSmartOfficeAccount = true;
		
		// The checks run in order and the first match returns. Example: rights 4 with CONFIG_LOCK
		// is a smart account that is neither 5 nor 8, so true; rights 5 with the same activity
		// falls through every branch to false.
		if (activity == ActivityDefinitions.ACCOUNT_NETWORK)
			return isNetworkAccount;
		else if (activity == ActivityDefinitions.ACCOUNT_SMART)
			return isSmartOfficeAccount;
		else if (activity == ActivityDefinitions.SO_USER && userRight == 5)
			return true;
		else if (activity == ActivityDefinitions.SO_ADMIN && userRight == 4)
			return true;
		else if (activity == ActivityDefinitions.SO_SYSADMIN && userRight == 6)
			return true;
		else if (activity == ActivityDefinitions.SYSADMIN && userRight == 0)
			return true;
		else if (activity == ActivityDefinitions.SUPER_ADMIN && userRight == 7)
			return true;
		else if (activity == ActivityDefinitions.SO_WEB_USER && userRight == 8)
			return true;
		else if (activity == ActivityDefinitions.CONFIG_LOCK && isSmartOfficeAccount && userRight != 5 && userRight != 8)
			return true;
		else if (activity == ActivityDefinitions.CONFIG_LOCK_TOPOLOGY && isSmartOfficeAccount && (userRight == 6 || userRight == 7))
			return true;
		else if (activity == ActivityDefinitions.SMARTOFFICE_MODEL_EDIT && isSmartOfficeAccount && (userRight == 7 || userRight == 6))
			return true;
		else if (activity == ActivityDefinitions.VIEW_SMARTACCESSTREE_PART && isSmartOfficeAccount && userRight != 5 && userRight != 8)
			return true;
		else if (activity == ActivityDefinitions.VIEW_SMARTUSERS_PART && isSmartOfficeAccount && userRight != 5 && userRight != 8)
			return true;
		else if (activity == ActivityDefinitions.VIEW_SMARTDIRECTOR_STATUS_PART && isSmartOfficeAccount && userRight != 5 && userRight != 8)
			return true;
		else if (activity == ActivityDefinitions.VIEW_SMARTDIRECTOR_CONFIG_PART && isSmartOfficeAccount && userRight != 5 && userRight != 8)
			return true;
		else if (activity == ActivityDefinitions.VIEW_SMARTDIRECTOR_DEVICES_PART && isSmartOfficeAccount && userRight != 5 && userRight != 8)
			return true;
		else if (activity == ActivityDefinitions.VIEW_SMARTDIRECTOR_SENSORS_PART && isSmartOfficeAccount && userRight != 5 && userRight != 8)
			return true;
		else if (activity == ActivityDefinitions.VIEW_SMARTDIRECTOR_ACTORS_PART && isSmartOfficeAccount && userRight != 5 && userRight != 8)
			return true;
		else if (activity == ActivityDefinitions.VIEW_STASTIC_PART && isSmartOfficeAccount)
			return true;
		else if (activity == ActivityDefinitions.CONTAIN_SMARTADMINGROUP && isSmartOfficeAccount
				&& (userRight == 4 || userRight == 5 || userRight == 8))
			return true;
		else if (activity == ActivityDefinitions.CLIENT_APPLICATION_LOGIN_POSSIBLE	&& (userRight == 0
						|| userRight == 1	|| userRight == 2	|| userRight == 3
						|| userRight == 4 || userRight == 5 || userRight == 6 || userRight == 7))
			return true;
		
		// Any activity not granted by a branch above, or any unknown rights value, ends here as
		// not permitted.
		return false;
	}
	
	public static int getUserAccessLevel(final String rightName) {
		
		// Reverse lookup in the login manager's rights map: the first key whose name equals
		// rightName is returned, and -1 if none does; if two keys share a name, which one wins
		// depends on HashMap iteration order.
		final HashMap<Integer, String> userRightsMap = ClientLoginManager.getInstance().userRights;
		
		for (final Map.Entry<Integer, String> entry : userRightsMap.entrySet())
			if (entry.getValue().equals(rightName))
				return entry.getKey();
		
		return -1;
	}
	
	public static void setColumnsOrderAndVisibilityAEC(final List<TableColumnsSelection> tableColumnsSelection, final int pageType) {
		
		// The user is found by the authenticated principal's name, which getUserByLogin encrypts
		// before searching.
		final Users user = getUserByLogin((SecurityContextHolder.getContext().getAuthentication()).getName());
		if (user.getUserSelections() != null) {
			final LinkedHashMap<Integer, Boolean> orderVisibility = new LinkedHashMap<>();
			// LinkedHashMap keeps the list order, so the saved map records column order as well as
			// visibility. If a column id appears twice, the later visibility wins but the column
			// keeps its first position.
			tableColumnsSelection.forEach(e -> orderVisibility.put(e.getColumnId(), e.isColumnVisibility()));
			
			// Only CLIENT_ALARMS writes the alarms layout; any other pageType value writes the
			// events layout.
			if (pageType == AECServletController.CLIENT_ALARMS) {
				user.getUserSelections().setAlarmsTableColumnsSelectionAEC(orderVisibility);
			} else {
				user.getUserSelections().setEventsTableColumnsSelectionAEC(orderVisibility);
			}
			
		} else {
			// A user with no selections yet gets a new UserSelections object that holds only this
			// one layout.
			final UserSelections userSelections = new UserSelections();
			final LinkedHashMap<Integer, Boolean> orderVisibility = new LinkedHashMap<>();
			tableColumnsSelection.forEach(e -> orderVisibility.put(e.getColumnId(), e.isColumnVisibility()));
			
			if (pageType == AECServletController.CLIENT_ALARMS) {
				userSelections.setAlarmsTableColumnsSelectionAEC(orderVisibility);
			} else {
				userSelections.setEventsTableColumnsSelectionAEC(orderVisibility);
			}
			user.setUserSelections(userSelections);
		}
		
		UsersController.updateUser(user);
	}
	
	/*
	 * ********************************************************
	 * 				DEVICES SUMMARY COLUMNS
	 ********************************************************/
	
	/**
	 * @param tableColumnsSelection
	 * save columns order to database
	 */
	public static void setDevicesSummaryColumnsOrder(List<TableColumnsSelection> tableColumnsSelection) {
		
		// get the logged-in user from db
		String contextUser = (SecurityContextHolder.getContext().getAuthentication()).getName();
		final Users user = getUserByLogin(contextUser);
		
		// A null list leaves the stored layout unchanged and writes nothing to the database.
		if (tableColumnsSelection != null) {
			
			if (user.getUserSelections() != null) {
				
				final LinkedHashMap<Integer, Boolean> orderVisibility = new LinkedHashMap<>();
				tableColumnsSelection.forEach(e -> orderVisibility.put(e.getColumnId(), e.isColumnVisibility()));
				user.getUserSelections().setDevicesSummaryTableColumnsSelection(orderVisibility);

			} else {
				final UserSelections userSelections = new UserSelections();
				
				final LinkedHashMap<Integer, Boolean> orderVisibility = new LinkedHashMap<>();
				tableColumnsSelection.forEach(e -> orderVisibility.put(e.getColumnId(), e.isColumnVisibility()));
				
				userSelections.setDevicesSummaryTableColumnsSelection(orderVisibility);
				user.setUserSelections(userSelections);
			}
			UsersController.updateUser(user);
		}
	}
	
	/**
	 * Resets the lockout state (last failed time, failure count and lock flag) and saves it; the
	 * same instance that was passed in is returned.
	 */
	public static Users clearFailedAttempts(final Users user) {
		user.setLastFailedLoginAttempt(null);
		user.setFailedLoginAttempts(0);
		user.setAccessLocked(false);
		UsersController.updateUser(user);
		return user;
	}
	
}
